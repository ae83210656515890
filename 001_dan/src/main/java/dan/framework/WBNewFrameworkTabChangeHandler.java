package dan.framework;

import java.awt.Component;

import dan.controlling.basic.WBNewFrameworkPanelHandler;

/** Vor dem Verlassen des Registers des neuen Frameworks entscheidet das Register (z.B. nach Speichern-Rueckfrage), ob gewechselt wird. */
public class WBNewFrameworkTabChangeHandler {

	private final WBNewFrameworkPanelHandler iHandler;

	public WBNewFrameworkTabChangeHandler(WBNewFrameworkPanelHandler pHandler) {
		iHandler = pHandler;
	}

	/** Darf das Register pRegister verlassen werden? Nur das eigene Register mit Daten zum Speichern fragt nach. */
	public boolean isWechselErlaubt(Component pRegister) {
		WBNewFrameworkBasicPanelBridge lPanel = iHandler.getPanel();
		// Identity check: another component, or a panel with nothing to save, is never asked.
		if (lPanel == null || lPanel != pRegister || !iHandler.hasDataForSaving()) {
			return true;
		}
		// An array so the lambda can set the flag. Only a call of pContinue inside
		// requestForChange counts; a later call comes too late, and the change is refused.
		boolean[] lErlaubt = { false };
		lPanel.requestForChange(() -> lErlaubt[0] = true);
		return lErlaubt[0];
	}
}
