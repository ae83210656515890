package dan.bewegungsdaten.bewohner;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import dan.application.ApplicationFrame;
import dan.controlling.basic.BasicController;
import dan.database.DanConnection;
import dan.gui.DanGuiEditElement;
import dan.gui.buttonpanel.DanDetailButtonPanel;
import dan.stammdaten.businessObjects.Benutzergruppe;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.util.BenutzergruppenAutostartBit;
import dan.test.CareMasken;
import dan.util.DanBit;

/**
 * Fuer die Tests der Masken, ueber CareMasken (Anmeldung als ADMIN ueber den echten Dialog, Menue "Masken",
 * Ereignis-Thread, Rueckfragen): nach der Anmeldung startet die Maske Bewohner; dazu die Knopfleiste und die
 * Eingabefelder einer Maske.
 */
final class MaskenTest {

	/**
	 * Set once group 1 has been saved, so the autostart change is written only once per test JVM.
	 */
	private static boolean sAutostart;

	private MaskenTest() {
	}

	/** Anmelden (ADMIN), Mandant bestaetigen, Hauptfenster; die Gruppe des ADMIN (die erste) startet danach die Maske Bewohner (Stammblatt) */
	static synchronized ApplicationFrame anmelden() throws Exception {
		// The method is synchronized, so two callers cannot both save the group before the flag is
		// set.
		if (!sAutostart) {
			DanConnection lOwner = CareMasken.datenbank();
			Benutzergruppe lGruppe = (Benutzergruppe) BusinessObjectUtil.getBusinessObject(lOwner, Long.valueOf(1), Benutzergruppe.class);
			// A new DanBit of sTouch + 1 bits with sStammblatt switched on replaces the stored
			// autostart value of group 1.
			lGruppe.setValue(Benutzergruppe.BEGR_AUTOSTART, new DanBit(BenutzergruppenAutostartBit.sTouch + 1).getDanBit(BenutzergruppenAutostartBit.sStammblatt, true));
			TransactionHandler.save(lOwner, List.of(lGruppe), null);
			sAutostart = true;
		}
		// Login runs on every call. After the first call, only the group change is skipped.
		return CareMasken.anmelden();
	}

	/** Waehlt das Register pTitel des Hauptfensters (eine schon offene Maske) und liefert ihren Controller */
	static <C extends BasicController> C waehle(String pTitel, Class<C> pKlasse) throws Exception {
		ApplicationFrame lFrame = anmelden();
		// The lambda yields null while the current controller is not a pKlasse.
		return pKlasse.cast(CareMasken.warte(() -> {
			try {
				return CareMasken.im(() -> {
					for (int i = 0; i < lFrame.getDanBasicDisplayTab().getTabCount(); i++) {
						// Titles are matched by prefix. When several tabs match, the last one
						// stays selected.
						if (lFrame.getDanBasicDisplayTab().getTitleAt(i).startsWith(pTitel)) {
							lFrame.getDanBasicDisplayTab().setSelectedIndex(i);
						}
					}
					return pKlasse.isInstance(lFrame.getController()) ? lFrame.getController() : null;
				});
			} catch (Exception pEx) {
				// The checked exception from im cannot leave the lambda, so it is wrapped
				// unchecked.
				throw new IllegalStateException(pEx);
			}
		}));
	}

	/** Oeffnet die Maske pTitel aus dem Menue "Masken" und liefert ihren Controller */
	static <C extends BasicController> C oeffne(String pTitel, Class<C> pKlasse) throws Exception {
		anmelden();
		return CareMasken.oeffne(pTitel, pKlasse);
	}

	/** Der Knopf pNr (0 Neu, 1 Speichern, 2 Abbrechen, 3 Loeschen, 4 Drucken) der ersten Knopfleiste in pContainer */
	static AbstractButton knopf(Container pContainer, int pNr) {
		DanDetailButtonPanel lLeiste = CareMasken.suche(pContainer, DanDetailButtonPanel.class);
		if (lLeiste == null) {
			throw new AssertionError("Keine Knopfleiste");
		}
		ArrayList<AbstractButton> lKnoepfe = new ArrayList<>();
		for (Component lComponent : lLeiste.getComponents()) {
			if (lComponent instanceof AbstractButton) {
				lKnoepfe.add((AbstractButton) lComponent);
			}
		}
		// The index follows the component order of the strip. A strip with fewer buttons throws
		// IndexOutOfBoundsException.
		return lKnoepfe.get(pNr);
	}

	/** Klickt pKnopf im Ereignis-Thread (Rueckfragen beantwortet CareMasken) */
	static void klicke(AbstractButton pKnopf) throws Exception {
		CareMasken.im(() -> {
			pKnopf.doClick();
			return null;
		});
	}

	/** Setzt den Wert des Eingabeelements pName (Text oder DanGuiEditElement) in pContainer */
	static void wert(Container pContainer, String pName, Object pWert) throws Exception {
		CareMasken.im(() -> {
			Component lFeld = CareMasken.finde(pContainer, pName);
			// Edit elements take pWert as it is. Text components get String.valueOf(pWert), so
			// null becomes "null".
			if (lFeld instanceof DanGuiEditElement) {
				((DanGuiEditElement) lFeld).setPreferredValue(pWert);
			} else if (lFeld instanceof JTextComponent) {
				((JTextComponent) lFeld).setText(String.valueOf(pWert));
			} else {
				// Also reached when finde yields null, since instanceof is false for null.
				throw new AssertionError("Kein Feld " + pName);
			}
			return null;
		});
	}
}
