/*
 * Hands one fixed business object to one fixed panel; running it through the inherited invoke
 * methods puts setBusinessObject on the Swing event thread.
 */
package dan.util.thread;

import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.BusinessObject;

/** Setzt im EDT den Datensatz eines Panels */
public class SwingInvokerSetBO extends DanSwingInvoker {

	private final BasicPanel iPanel;
	private final BusinessObject iBusinessObject;

	public SwingInvokerSetBO(BasicPanel pPanel, BusinessObject pBusinessObject) {
		iPanel = pPanel;
		iBusinessObject = pBusinessObject;
	}

	@Override
	public void construct() {
		iPanel.setBusinessObject(iBusinessObject);
	}
}
