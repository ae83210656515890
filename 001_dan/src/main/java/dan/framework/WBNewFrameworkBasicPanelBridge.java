package dan.framework;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;

/**
 * Register einer Maske, dessen Inhalt aus dem neuen Framework kommt. Wechsel und Schliessen fragt die
 * Maske hier an: das Register entscheidet (z.B. nach eigener Speichern-Rueckfrage), ob pContinue laeuft.
 */
public abstract class WBNewFrameworkBasicPanelBridge extends BasicPanel {

	public WBNewFrameworkBasicPanelBridge(BasicController pController, ResourceBundle pResources) {
		// The controller and resources pass through to BasicPanel unchanged.
		super(pController, pResources);
	}

	/** Ist das Register gerade aktiv? */
	public abstract boolean isActive();

	/** Vor einem Datensatzwechsel: pContinue ausfuehren, wenn der Wechsel erlaubt ist */
	public abstract void requestForChange(Runnable pContinue);

	/** Vor einem Wechsel (Filter u.ae.): pSuccess bei Erlaubnis, sonst pCancel */
	public abstract void requestBasicChange(Runnable pSuccess, Runnable pCancel);

	/** Vor dem Schliessen der Maske: pContinue ausfuehren, wenn geschlossen werden darf */
	public abstract void requestForClose(Runnable pContinue);

	/** Zeigt das Register auch ausserhalb eines Registerreiters (z.B. in einem Dialog) */
	public void activate() {
		// First made visible, then revalidated, so the layout is computed for the shown panel. A
		// tab pane would otherwise do both itself.
		setVisible(true);
		revalidate();
	}

	/** Gibt den Arbeitsbereich des neuen Frameworks frei */
	public abstract void removeWorkspace();
}
