package dan.rreport.qualitaetsindikatoren.erhebung_common;

import javax.swing.JComponent;

import dan.gui.DanPanel;
import dan.gui.klapbarebereich.DanKlapbareEinzelnBereich;
import dan.stammdaten.businessObjects.Einrichtungskennung;

/** Ein klappbarer Bereich der Einstellungen einer Einrichtungskennung: zeigt ihre Einstellungen und uebernimmt sie zum Speichern */
public abstract class QIEinstellungenKlappbarBereich {

	protected final QualitaetsindikatorenPanel_Einstellungen iPanel;
	private final DanKlapbareEinzelnBereich iBereich;
	/**
	 * Kept by updatePanel so that changedSaveButtonStatus can apply the same right again.
	 */
	private boolean iModify;

	protected QIEinstellungenKlappbarBereich(QualitaetsindikatorenPanel_Einstellungen pPanel, String pTitel) {
		iPanel = pPanel;
		iBereich = new DanKlapbareEinzelnBereich(pTitel, true);
	}

	public JComponent getComponent() {
		return iBereich;
	}

	protected DanPanel getInhalt() {
		return iBereich.getInhalt();
	}

	public void updatePanel(boolean pModifyRight) {
		iModify = pModifyRight;
		// pGespeichert is true only while no save button of the mask is active.
		updateEnabled(pModifyRight, !iPanel.getController().getSaveButtonStatusAny());
	}

	/** Nach einer Aenderung: Knoepfe, die gespeicherte Einstellungen brauchen, werden gesperrt */
	public void changedSaveButtonStatus() {
		// Uses the right from the last updatePanel; before the first call it is false, so fields
		// stay disabled.
		updateEnabled(iModify, !iPanel.getController().getSaveButtonStatusAny());
	}

	/** pGespeichert: es gibt keine ungespeicherten Aenderungen */
	protected abstract void updateEnabled(boolean pModify, boolean pGespeichert);

	/** Zeigt die Einstellungen der Kennung */
	public abstract void setData(Einrichtungskennung pKennung);

	/** Uebernimmt die Eingaben in die Kennung (ihre Einstellungen werden mit ihr gespeichert) */
	public abstract void setSaveData(Einrichtungskennung pKennung) throws Exception;
}
