package dan.gui.klapbarebereich;

import dan.gui.DanPanel;

/** Klappbare Bereiche untereinander */
public class DanKlapbareSammelBereichDefault {

	private final DanPanel iSammelBereich = new DanPanel();
	/**
	 * The next free row; areas are stacked in the order they are added.
	 */
	private int iAnzahl;

	public DanKlapbareSammelBereichDefault() {
		iSammelBereich.setSubPanel();
	}

	public void add(DanKlapbareEinzelnBereich pBereich) {
		iSammelBereich.addToPanel(pBereich, 0, iAnzahl++, 1, DanPanel.HORIZONTAL);
	}

	/** Fuellt den Rest des Bereichs unten (pAlsoHorizontal: und rechts) auf */
	public void finishPanelVertically(boolean pAlsoHorizontal) {
		// Call this after the last add, so the filler comes below all areas.
		iSammelBereich.finishPanelVertically(pAlsoHorizontal);
	}

	public DanPanel getSammelBereich() {
		return iSammelBereich;
	}
}
