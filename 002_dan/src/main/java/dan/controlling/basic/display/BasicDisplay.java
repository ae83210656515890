package dan.controlling.basic.display;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;

/**
 * Anzeige einer Maske (Register, Dialog, Fenster oder Panel). Der Titel traegt den Bearbeitungsmodus:
 * 100 unveraendert, 101 neu, 102 bearbeitet, 103 neu und bearbeitet, 104 nur lesen.
 */
public abstract class BasicDisplay {

	protected BasicController iController;
	protected ResourceBundle iResources;
	private String iTitle = "";
	/**
	 * Starts in mode 100, so the title has no suffix until setTitle is called.
	 */
	private int iModus = 100;

	public BasicDisplay(BasicController pController, ResourceBundle pResources) {
		iController = pController;
		iResources = pResources;
	}

	public void setTitle(String pTitle, int pModus) {
		// A null title becomes "", so getTitle never returns "null - Neu".
		iTitle = pTitle == null ? "" : pTitle;
		setTitle(pModus);
	}

	public void setTitle(int pModus) {
		iModus = pModus;
		showTitle(getTitle());
	}

	/** Titel mit Modus-Zusatz */
	public String getTitle() {
		// Unknown modes show the plain title, like 100. Example: "Kunde" with 102 gives "Kunde -
		// Bearbeiten".
		switch (iModus) {
		case 101:
			return iTitle + " - Neu";
		case 102:
			return iTitle + " - Bearbeiten";
		case 103:
			return iTitle + " - Neu (bearbeitet)";
		case 104:
			return iTitle + " - nur Lesen";
		default:
			return iTitle;
		}
	}

	protected abstract void showTitle(String pTitle);

	/** Schliesst die Anzeige */
	public abstract void closeDisplay();

	public void cleanUp() {
		iController = null;
		iResources = null;
	}
}
