/*
 * Lists a resident's diagnosis assignments, ZuordnungKlientenDiagnosen filtered by
 * CLAD_ERFASST_AM, under the rights for the resident's doctor information rather than those of the
 * care documentation.
 */
package dan.zippzapp.pflegedok.controller;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.ZuordnungKlientenDiagnosen;

/**
 * Dialog "Medizinische Daten" eines Bewohners: seine Diagnosen im Zeitraum. Die Maske, die ihn oeffnet (setController),
 * wird beim Schliessen aufgefrischt.
 */
public class PflegeDokuMedizinischesDialogController extends PflegeDokuDialogControllerAbstract {

	/**
	 * Stays null unless setController is called, and then no mask is refreshed on close.
	 */
	private BasicController iAufrufer;

	public PflegeDokuMedizinischesDialogController() {
		super(getRechte());
	}

	public static StatPflegeRechte getRechte() {
		return StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN_ARZT_INFOS;
	}

	public void setController(BasicController pAufrufer) {
		iAufrufer = pAufrufer;
	}

	@Override
	protected String getTitel() {
		return "Medizinische Daten";
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return buildTabellenPanel(ZuordnungKlientenDiagnosen.class, ZuordnungKlientenDiagnosen.CLAD_PERSCLIENT_ID, ZuordnungKlientenDiagnosen.CLAD_ERFASST_AM);
	}

	@Override
	public void displayClose() throws dan.exceptionHandling.database.DanAbbruchException {
		super.displayClose();
		// The calling mask is updated only after the base class has closed this dialog.
		if (iAufrufer != null) {
			iAufrufer.updateMask();
		}
	}
}
