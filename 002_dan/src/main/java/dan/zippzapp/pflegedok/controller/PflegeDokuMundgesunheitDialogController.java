/*
 * Lists a resident's oral health assessments. buildTabellenPanel selects MundgesundheitAssessment
 * rows by MGAS_PERSCLIENT_ID whose MGAS_ERFASST_AM falls in the chosen period, one year by
 * default.
 */
package dan.zippzapp.pflegedok.controller;

import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.MundgesundheitAssessment;

/** Dialog "Mundgesundheit" eines Bewohners: seine Eintraege im Zeitraum. */
public class PflegeDokuMundgesunheitDialogController extends PflegeDokuDialogControllerAbstract {

	public PflegeDokuMundgesunheitDialogController() {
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
		return "Mundgesundheit";
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return buildTabellenPanel(MundgesundheitAssessment.class, MundgesundheitAssessment.MGAS_PERSCLIENT_ID, MundgesundheitAssessment.MGAS_ERFASST_AM);
	}
}
