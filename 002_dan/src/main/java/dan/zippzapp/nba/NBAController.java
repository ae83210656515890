package dan.zippzapp.nba;

import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.NBA_Stand;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.zippzapp.pflegedok.controller.PflegeDokuDialogControllerAbstract;

import java.util.ArrayList;
import java.util.stream.Collectors;

/** Dialog "Neues Begutachtungsassessment" eines Bewohners, aus der SIS zu den Modulen eines Themenfelds (setSIS): seine Staende. */
public class NBAController extends PflegeDokuDialogControllerAbstract {

	private ArrayList<AnamneseFeldTyp> iModule = new ArrayList<>();

	public NBAController() {
		super(StatPflegeRechte.EXEC_NBA);
	}

	/** Bewohner und die Module des Begutachtungsinstruments, um die es geht (AnamneseFeldTyp.getNBAForFeld) */
	public void setSIS(Bewohner pBewohner, ArrayList<AnamneseFeldTyp> pModule) {
		// pModule must not be null, because getTitel calls isEmpty on it.
		setFilterValues(pBewohner);
		iModule = pModule;
	}

	@Override
	protected String getTitel() {
		// With modules A and B the title is "Neues Begutachtungsassessment (A, B)". Without
		// modules the parentheses are left out.
		return "Neues Begutachtungsassessment" + (iModule.isEmpty() ? "" : " (" + iModule.stream().map(AnamneseFeldTyp::toString).collect(Collectors.joining(", ")) + ")");
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		// The table holds NBA_Stand rows, tied to the Bewohner by NBAS_PERSCLIENT_ID, with
		// NBAS_TIMESTAMP as the second argument.
		return buildTabellenPanel(NBA_Stand.class, NBA_Stand.NBAS_PERSCLIENT_ID, "NBAS_TIMESTAMP");
	}
}
