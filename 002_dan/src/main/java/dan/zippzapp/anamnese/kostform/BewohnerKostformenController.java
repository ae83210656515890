/*
 * Dialog controller that lists a resident's BewohnerKostform rows in a table panel. The resident
 * must be set through setBewohner, which stores it as the filter value, before the panel is built.
 */
package dan.zippzapp.anamnese.kostform;

import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerKostform;
import dan.zippzapp.pflegedok.controller.PflegeDokuDialogControllerAbstract;

/** Maske "Kostformen" eines Bewohners (vor dem Start mit setBewohner gesetzt): seine Staende im Zeitraum. */
public class BewohnerKostformenController extends PflegeDokuDialogControllerAbstract {

	public BewohnerKostformenController() {
		super(getRechte());
	}

	/**
	 * Static so the right can be checked without an instance; the constructor hands it to the base
	 * class.
	 */
	public static StatPflegeRechte getRechte() {
		return StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG;
	}

	public void setBewohner(Bewohner pBewohner) {
		setFilterValues(pBewohner);
	}

	@Override
	protected String getTitel() {
		return "Kostformen";
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return buildTabellenPanel(BewohnerKostform.class, BewohnerKostform.CLKF_PERSCLIENT_ID, BewohnerKostform.CLKF_ERFASST_AM);
	}
}
