package dan.bewegungsdaten.bewohner;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import dan.gui.DanAllgemeineAdressdatenPanel;
import dan.gui.comboBox.DanComboBox2;
import dan.stammdaten.adressen.ClipboardHandler;
import dan.stammdaten.businessObjects.Person;

/** Rechtsklick auf die Auswahl einer Kasse oder ihre Adressdaten legt die gezeigte Kasse in die Zwischenablage. */
public class BKMouseAdapter extends MouseAdapter {

	@Override
	public void mouseClicked(MouseEvent pEvent) {
		// Only the right button (BUTTON3) acts. Other clicks are ignored here.
		if (pEvent.getButton() != MouseEvent.BUTTON3) {
			return;
		}
		Person lPerson = getPerson(pEvent.getComponent());
		if (lPerson != null) {
			// A person without a type passes a null tag.
			ClipboardHandler.putClipBoard(lPerson.getId(), lPerson.getPersonentyp() == null ? null : lPerson.getPersonentyp().getDatabaseTag());
		}
	}

	/** Die Person, die die Komponente (oder das Adresspanel, in dem sie liegt) zeigt */
	private static Person getPerson(Component pComponent) {
		// Walks outward from the clicked component, so a click on an inner part of a combo or a
		// panel field still finds the person. The nearest match wins.
		for (Component lComponent = pComponent; lComponent != null; lComponent = lComponent.getParent()) {
			// A combo whose selection is not a Person is skipped, and the search continues with
			// its parents.
			if (lComponent instanceof DanComboBox2 && ((DanComboBox2) lComponent).getSelectedItemFullFiltered() instanceof Person) {
				return (Person) ((DanComboBox2) lComponent).getSelectedItemFullFiltered();
			}
			if (lComponent instanceof DanAllgemeineAdressdatenPanel) {
				return ((DanAllgemeineAdressdatenPanel) lComponent).getAdressdata();
			}
		}
		return null;
	}
}
