package dan.gui;

import java.util.ResourceBundle;

import dan.controlling.AbstractController;

/**
 * Knoepfe an Feldern, deren Angaben in die Erhebung der Qualitaetsindikatoren eingehen: der Knopf traegt den Hinweis
 * pTextKey aus dan.resources.qualitaetsindikatoren und zeigt ihn auf Klick als Meldung.
 */
public final class QISchaltflaechenFactory {

	private QISchaltflaechenFactory() {
	}

	public static DanButton getButtonQuali(AbstractController pController, String pTextKey, int pBreite) {
		// An unknown key throws MissingResourceException; the button cannot be built without its
		// text.
		String lText = ResourceBundle.getBundle("dan.resources.qualitaetsindikatoren").getString(pTextKey);
		// The hint text serves as label, tooltip and message at once.
		DanButton lButton = GUIFactory.getButtonText(lText, lText, pEvent -> pController.showInformationMessageBox("Qualitätsindikatoren", lText));
		// The key becomes the component name, so the button can be found by its key.
		lButton.setName(pTextKey);
		// Fixes the width to pBreite at the standard height of 21 px.
		GUIFactory.setComponentSize(lButton, pBreite);
		return lButton;
	}
}
