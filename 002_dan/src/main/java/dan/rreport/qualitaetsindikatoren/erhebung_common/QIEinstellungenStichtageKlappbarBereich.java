/*
 * Edits the two reference dates of the facility identifier, whose day and month apply every year.
 * A button lists the reference dates computed from the stored settings. The date fields follow the
 * modify right. The button needs a saved identifier and no unsaved changes, because its list comes
 * from the database through getQIStichtage, not from the fields.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_common;

import java.util.ArrayList;

import dan.gui.DanButton;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Einrichtungskennung;
import dan.stammdaten.businessObjects.util.QIEinstellungFeldTyp;
import dan.util.DanDate;
import dan.util.versions.qi.stichtage.QIStichtag;

/** Die beiden Stichtage der Einrichtungskennung (Tag und Monat gelten jedes Jahr) und die Anzeige der Stichtage */
public class QIEinstellungenStichtageKlappbarBereich extends QIEinstellungenKlappbarBereich {

	private final DanDateCalendarFieldPanel iStichtag1;
	private final DanDateCalendarFieldPanel iStichtag2;
	private final DanButton iButtonAnzeigen;

	public QIEinstellungenStichtageKlappbarBereich(QualitaetsindikatorenPanel_Einstellungen pPanel) {
		super(pPanel, pPanel.getController().resources.getString("einstellungen.bereich.stichtage"));
		iStichtag1 = GUIFactory.getFieldDateCalendarPanel(100, pPanel);
		iStichtag1.setName("STICHTAG1");
		iStichtag2 = GUIFactory.getFieldDateCalendarPanel(100, pPanel);
		iStichtag2.setName("STICHTAG2");
		// The button runs zeigeStichtage in its action listener.
		iButtonAnzeigen = GUIFactory.getButtonText(pPanel.getController().resources.getString("einstellungen.stichtage.anzeigen"), pEvent -> zeigeStichtage());
		iButtonAnzeigen.setName("STICHTAGE_ANZEIGEN");
		getInhalt().addToPanel(GUIFactory.getLabel(QIEinstellungFeldTyp.STICHTAG1.toString()), 0, 0);
		getInhalt().addToPanel(iStichtag1, 1, 0);
		getInhalt().addToPanel(GUIFactory.getLabel(QIEinstellungFeldTyp.STICHTAG2.toString()), 2, 0);
		getInhalt().addToPanel(iStichtag2, 3, 0);
		getInhalt().addToPanel(iButtonAnzeigen, 4, 0);
	}

	@Override
	protected void updateEnabled(boolean pModify, boolean pGespeichert) {
		iStichtag1.setEnabled(pModify);
		iStichtag2.setEnabled(pModify);
		// Disabled while changes are unsaved or while the identifier has no id yet, since the list
		// would then not match the fields or could not be loaded.
		iButtonAnzeigen.setEnabled(pGespeichert && iPanel.getEinrichtungskennung().getId() != null);
	}

	@Override
	public void setData(Einrichtungskennung pKennung) {
		iStichtag1.setDate((DanDate) pKennung.getEinstellungWert(QIEinstellungFeldTyp.STICHTAG1));
		iStichtag2.setDate((DanDate) pKennung.getEinstellungWert(QIEinstellungFeldTyp.STICHTAG2));
	}

	@Override
	public void setSaveData(Einrichtungskennung pKennung) throws Exception {
		pKennung.setEinstellungWert(QIEinstellungFeldTyp.STICHTAG1, iStichtag1.getDate());
		pKennung.setEinstellungWert(QIEinstellungFeldTyp.STICHTAG2, iStichtag2.getDate());
	}

	/** Die Stichtage der gespeicherten Einstellungen */
	private void zeigeStichtage() {
		try {
			ArrayList<String> lZeilen = new ArrayList<>();
			// The reference dates come from the stored identifier through the panel's connection.
			for (QIStichtag lStichtag : iPanel.getEinrichtungskennung().getQIStichtage(iPanel.getDanConnection())) {
				lZeilen.add(lStichtag.toString());
			}
			// An empty result shows the "none" text; otherwise one date per line.
			iPanel.getController().showInformationMessageBox(iPanel.getController().resources.getString("einstellungen.bereich.stichtage"),
					lZeilen.isEmpty() ? iPanel.getController().resources.getString("einstellungen.stichtage.keine") : String.join("\n", lZeilen));
		} catch (Exception pEx) {
			// Loading errors go to the controller's error message, so the action listener does not
			// throw.
			iPanel.getController().findAndShowErrorMessage(pEx);
		}
	}
}
