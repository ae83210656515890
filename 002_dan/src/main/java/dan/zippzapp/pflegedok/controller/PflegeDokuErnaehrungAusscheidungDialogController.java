/*
 * Lists a resident's planned drinking amounts. buildTabellenPanel selects GeplanteTrinkmenge rows
 * by GPTM_PERSCLIENT_ID, and the period filter uses the validity start GPTM_GUELTIG_VON instead of
 * a recording date.
 */
package dan.zippzapp.pflegedok.controller;

import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.GeplanteTrinkmenge;

/** Dialog "Ernährung/Ausscheidung" eines Bewohners: seine Eintraege im Zeitraum. */
public class PflegeDokuErnaehrungAusscheidungDialogController extends PflegeDokuDialogControllerAbstract {

	public PflegeDokuErnaehrungAusscheidungDialogController() {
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
		return "Ernährung/Ausscheidung";
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return buildTabellenPanel(GeplanteTrinkmenge.class, GeplanteTrinkmenge.GPTM_PERSCLIENT_ID, GeplanteTrinkmenge.GPTM_GUELTIG_VON);
	}
}
