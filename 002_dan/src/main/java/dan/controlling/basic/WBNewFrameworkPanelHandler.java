package dan.controlling.basic;

import dan.framework.WBNewFrameworkBasicPanelBridge;

/**
 * Verbindung einer Maske zu einem Register des neuen Frameworks.
 */
public class WBNewFrameworkPanelHandler {

	private WBNewFrameworkBasicPanelBridge iPanel;
	/**
	 * A tab counts as having data to save until this is set to false.
	 */
	private boolean iHasDataForSaving = true;

	public WBNewFrameworkBasicPanelBridge getPanel() {
		return iPanel;
	}

	public void setPanel(WBNewFrameworkBasicPanelBridge pPanel) {
		iPanel = pPanel;
	}

	/** Hat das Register eigene Daten, die vor einem Wechsel gespeichert werden muessen? */
	public boolean hasDataForSaving() {
		return iHasDataForSaving;
	}

	public void setHasDataForSaving(boolean pHasDataForSaving) {
		iHasDataForSaving = pHasDataForSaving;
	}

	/** Schluessel eines Registers des neuen Frameworks in einer Maske */
	public static class WBNewFrameworkPanelHandlerInit {

		private final String iName;
		private final boolean iHasDataForSaving;

		/**
		 * The short form marks the tab as having data to save.
		 */
		public WBNewFrameworkPanelHandlerInit(String pName) {
			this(pName, true);
		}

		public WBNewFrameworkPanelHandlerInit(String pName, boolean pHasDataForSaving) {
			iName = pName;
			iHasDataForSaving = pHasDataForSaving;
		}

		public String getName() {
			return iName;
		}

		public boolean hasDataForSaving() {
			return iHasDataForSaving;
		}
	}
}
