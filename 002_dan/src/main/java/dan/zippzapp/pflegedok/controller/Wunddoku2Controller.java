/*
 * Lists a resident's wounds. buildTabellenPanel selects WundVerhaeltnis rows by
 * WDVH_PERSCLIENT_ID, and the period filter uses WDVH_ENTSTANDEN_AM, the date the wound arose.
 */
package dan.zippzapp.pflegedok.controller;

import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.WundVerhaeltnis;

/** Dialog "Wunddokumentation" eines Bewohners: seine Eintraege im Zeitraum. */
public class Wunddoku2Controller extends PflegeDokuDialogControllerAbstract {

	public Wunddoku2Controller() {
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
		return "Wunddokumentation";
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return buildTabellenPanel(WundVerhaeltnis.class, WundVerhaeltnis.WDVH_PERSCLIENT_ID, WundVerhaeltnis.WDVH_ENTSTANDEN_AM);
	}
}
