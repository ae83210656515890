/*
 * Lists a resident's pain assessments. buildTabellenPanel selects Schmerzeinschaetzung rows by
 * SCHM_PERSCLIENT_ID, and the period filter uses the column SCHM_TIMESTAMP.
 */
package dan.zippzapp.pflegedok.controller;

import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Schmerzeinschaetzung;

/** Dialog "Schmerzeinschätzung" eines Bewohners: seine Einschaetzungen im Zeitraum. */
public class PflegeDokuSchmerzDialogController extends PflegeDokuDialogControllerAbstract {

	public PflegeDokuSchmerzDialogController() {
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
		return "Schmerzeinschätzung";
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return buildTabellenPanel(Schmerzeinschaetzung.class, Schmerzeinschaetzung.SCHM_PERSCLIENT_ID, "SCHM_TIMESTAMP");
	}
}
