/*
 * Controller of the continence view of one resident. The resident is stored as the filter value,
 * and buildPanel creates the shared table panel for Kontinenz records from the columns
 * KONT_PERSCLIENT_ID and KONT_TIMESTAMP.
 */
package dan.zippzapp.pflegedok.kontinenz;

import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Kontinenz;
import dan.zippzapp.pflegedok.controller.PflegeDokuDialogControllerAbstract;

/** Maske "Kontinenz" eines Bewohners (vor dem Start gesetzt): seine Kontinenz-Einschaetzungen im Zeitraum. */
public class BewohnerKontinenzController extends PflegeDokuDialogControllerAbstract {

	public BewohnerKontinenzController() {
		super(getRecht());
	}

	public static StatPflegeRechte getRecht() {
		return StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_MIKTIONSPROTOKOLL;
	}

	/**
	 * Returns the same right as getRecht, so both names give one value.
	 */
	public static StatPflegeRechte getRechte() {
		return getRecht();
	}

	public void setBewohner(Bewohner pBewohner) {
		setFilterValues(pBewohner);
	}

	@Override
	protected String getTitel() {
		return "Kontinenz";
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return buildTabellenPanel(Kontinenz.class, "KONT_PERSCLIENT_ID", "KONT_TIMESTAMP");
	}
}
