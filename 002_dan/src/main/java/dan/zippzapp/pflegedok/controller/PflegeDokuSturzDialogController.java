/*
 * Lists a resident's fall risk entries. buildTabellenPanel selects SturzprotokollRisiko rows by
 * STPR_PERSCLIENT_ID whose STPR_ERFASST_AM falls in the chosen period, one year by default.
 */
package dan.zippzapp.pflegedok.controller;

import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.SturzprotokollRisiko;

/** Dialog "Sturzrisiko" eines Bewohners: seine Eintraege im Zeitraum. */
public class PflegeDokuSturzDialogController extends PflegeDokuDialogControllerAbstract {

	public PflegeDokuSturzDialogController() {
		super(getRechte());
	}

	/**
	 * The base constructor registers this rights object with setBasicRecht.
	 */
	public static StatPflegeRechte getRechte() {
		return StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG;
	}

	@Override
	protected String getTitel() {
		return "Sturzrisiko";
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return buildTabellenPanel(SturzprotokollRisiko.class, SturzprotokollRisiko.STPR_PERSCLIENT_ID, SturzprotokollRisiko.STPR_ERFASST_AM);
	}
}
