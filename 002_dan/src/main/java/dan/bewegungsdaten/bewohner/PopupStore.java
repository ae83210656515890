package dan.bewegungsdaten.bewohner;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;

/**
 * Kontextmenue eines Registers: eine Kopfzeile (Funktion, Kategorie) und die Funktionen, die andere
 * Bestandteile beisteuern.
 */
public class PopupStore {

	private final BasicController iController;
	private final String iFunktionsnummer;
	/**
	 * Head lines are shown disabled above a separator. Functions follow in the order they were
	 * added.
	 */
	private final ArrayList<String> iKopf = new ArrayList<>();
	private final ArrayList<JMenuItem> iFunktionen = new ArrayList<>();

	/** pMitKopf: die Funktionsnummer steht als Kopfzeile im Menue */
	public PopupStore(BasicController pController, BasicPanel pRegister, String pFunktionsnummer, boolean pMitKopf) {
		iController = pController;
		iFunktionsnummer = pFunktionsnummer;
		if (pMitKopf) {
			iKopf.add(pFunktionsnummer);
		}
	}

	/** Die Tabelle, auf die sich die Funktionen beziehen, als Kopfzeile */
	public void featureCategoryAddFknr(String pTabelle) {
		// Example: number "BEWOHNER_ANGEHOERIGE" and table "X" give the line "BEWOHNER_ANGEHOERIGE
		// / X".
		iKopf.add(iFunktionsnummer + " / " + pTabelle);
	}

	/** Die Kategorie der Daten (z.B. "Angehörige") als Kopfzeile */
	public void featureCatogoryText(String pText) {
		iKopf.add(pText);
	}

	/** Eine Funktion des Menues */
	public void addFunktion(String pText, Runnable pFunktion) {
		JMenuItem lItem = new JMenuItem(pText);
		// A RuntimeException from the function is shown through the controller instead of escaping
		// into the Swing event thread.
		lItem.addActionListener(pEvent -> {
			try {
				pFunktion.run();
			} catch (RuntimeException pEx) {
				iController.findAndShowErrorMessage(pEx);
			}
		});
		iFunktionen.add(lItem);
	}

	/** Uebernimmt die Funktionen eines anderen Menues */
	public void add(PopupStore pAndere) {
		// Takes over the same menu item objects, not new ones.
		iFunktionen.addAll(pAndere.iFunktionen);
	}

	/** Ohne Auswahl gibt es keine Funktionen: das Menue sagt es */
	public void featureEmpty() {
		JMenuItem lLeer = new JMenuItem("(keine Funktionen)");
		lLeer.setEnabled(false);
		iFunktionen.add(lLeer);
	}

	/** Zeigt das Menue an der Stelle des Mausklicks */
	public void buildAndShow(MouseEvent pEvent) {
		JPopupMenu lMenue = new JPopupMenu();
		for (String lKopf : iKopf) {
			JMenuItem lZeile = new JMenuItem(lKopf);
			lZeile.setEnabled(false);
			lMenue.add(lZeile);
		}
		// The separator appears only when there is at least one head line.
		if (!iKopf.isEmpty()) {
			lMenue.addSeparator();
		}
		for (JMenuItem lFunktion : iFunktionen) {
			lMenue.add(lFunktion);
		}
		lMenue.show(pEvent.getComponent(), pEvent.getX(), pEvent.getY());
	}
}
