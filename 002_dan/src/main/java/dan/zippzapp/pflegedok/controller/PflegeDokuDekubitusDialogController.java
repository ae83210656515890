/*
 * Lists a resident's Dekubitus risk entries. buildTabellenPanel selects DekubitusRisiko rows by
 * DEKU_PERSCLIENT_ID whose DEKU_ERFASST_AM falls in the chosen period, which defaults to one year.
 */
package dan.zippzapp.pflegedok.controller;

import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.DekubitusRisiko;

/** Dialog "Dekubitusrisiko" eines Bewohners: seine Eintraege im Zeitraum. */
public class PflegeDokuDekubitusDialogController extends PflegeDokuDialogControllerAbstract {

	public PflegeDokuDekubitusDialogController() {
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
		return "Dekubitusrisiko";
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return buildTabellenPanel(DekubitusRisiko.class, DekubitusRisiko.DEKU_PERSCLIENT_ID, DekubitusRisiko.DEKU_ERFASST_AM);
	}
}
