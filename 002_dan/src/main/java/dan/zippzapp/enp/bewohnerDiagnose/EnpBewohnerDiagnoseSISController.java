package dan.zippzapp.enp.bewohnerDiagnose;

import dan.controlling.basic.BasicController;

/** Die ENP-Diagnosen aus der SIS: aendern sich die Diagnosen, wird die SIS-Maske (setController; null, wenn nicht geaendert werden darf) aufgefrischt. */
public class EnpBewohnerDiagnoseSISController extends EnpBewohnerDiagnoseController {

	private BasicController iSISController;

	public void setController(BasicController pSISController) {
		iSISController = pSISController;
	}

	@Override
	protected void diagnosenGeaendert() {
		// A null controller means changes are not passed on to the SIS mask.
		if (iSISController != null) {
			iSISController.updateMask();
		}
	}
}
