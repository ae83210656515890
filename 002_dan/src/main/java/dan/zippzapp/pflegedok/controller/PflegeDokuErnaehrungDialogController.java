/*
 * Lists a resident's malnutrition assessments. buildTabellenPanel selects
 * BewohnerMangelernaehrungAssessment rows by MAAS_PERSCLIENT_ID whose MAAS_ERFASST_AM falls in the
 * chosen period, one year by default.
 */
package dan.zippzapp.pflegedok.controller;

import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BewohnerMangelernaehrungAssessment;

/** Dialog "Ernährung" eines Bewohners: seine Eintraege im Zeitraum. */
public class PflegeDokuErnaehrungDialogController extends PflegeDokuDialogControllerAbstract {

	public PflegeDokuErnaehrungDialogController() {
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
		return "Ernährung";
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return buildTabellenPanel(BewohnerMangelernaehrungAssessment.class, BewohnerMangelernaehrungAssessment.MAAS_PERSCLIENT_ID, BewohnerMangelernaehrungAssessment.MAAS_ERFASST_AM);
	}
}
