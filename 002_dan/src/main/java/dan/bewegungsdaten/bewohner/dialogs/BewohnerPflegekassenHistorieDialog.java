/*
 * Panel with one table listing a resident's Pflegekasse relations, including expired and cancelled
 * ones. The table model reads the shared list iZeilen directly. setDetailData refills that list
 * from a query for the given resident, then tells the model that its data changed. Until the first
 * setDetailData call the table is empty.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.database.QueryDefinition;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.gui.dantable.DanBusinessObjectTableModel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.util.KostentraegerArt;

/** Alle Beziehungen des Bewohners (Datensatz des Dialogs) zu Pflegekassen, auch abgelaufene und stornierte */
public class BewohnerPflegekassenHistorieDialog extends BasicInputDialogPanel {

	/**
	 * Index-parallel to UEBERSCHRIFTEN: both hold six entries, and entry n here is the column
	 * shown under heading n.
	 */
	private static final String[] SPALTEN = { KostentraegerBeziehung.CLKO_PERSKOST_ID, KostentraegerBeziehung.CLKO_GUELTIG_VON,
			KostentraegerBeziehung.CLKO_GUELTIG_BIS, KostentraegerBeziehung.CLKO_VERSICH_NR_AZ, KostentraegerBeziehung.CLKO_FIBU_KONTO_NR,
			"CLKO_STORNIERT_KZ" };
	private static final String[] UEBERSCHRIFTEN = { "Pflegekasse", "gültig von", "gültig bis", "Versichertennr.", "Fibu-Nr.", "storniert" };

	/**
	 * The model holds this list itself rather than a copy, so every change must be followed by
	 * fireTableDataChanged.
	 */
	private final ArrayList<PflegekassenBeziehung> iZeilen = new ArrayList<>();
	private final AbstractTableModel iModell = new DanBusinessObjectTableModel(iZeilen, SPALTEN, UEBERSCHRIFTEN);

	public BewohnerPflegekassenHistorieDialog(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		DanTable lTabelle = new DanTable(iModell);
		lTabelle.setName("Historie");
		addToPanel(new DanScrollPane(lTabelle), 0, 0, 1, 1, BOTH);
	}

	/** pBewohner: der Bewohner, dessen Pflegekassen gezeigt werden */
	@Override
	public void setDetailData(BusinessObject pBewohner) {
		super.setDetailData(pBewohner);
		// Cleared before querying, so a failed query leaves an empty table instead of the previous
		// resident's rows.
		iZeilen.clear();
		try {
			QueryDefinition lQuery = new QueryDefinition(PflegekassenBeziehung.class);
			// Joins the payer column to Pflegekasse so each row brings its Pflegekasse along.
			lQuery.addJoinQuery(KostentraegerBeziehung.CLKO_PERSKOST_ID, new QueryDefinition(Pflegekasse.class), false);
			// The two placeholders are bound in order: first the resident's id, then the
			// Pflegekasse kind. Relations of other payer kinds are excluded.
			lQuery.setWhereClause(KostentraegerBeziehung.CLKO_PERSCLIENT_ID + " = ? AND " + KostentraegerBeziehung.CLKO_ART + " = ?",
					pBewohner.getId(), KostentraegerArt.createPflegekasseKostentraegerArt());
			lQuery.setOrderByClause(" ORDER BY " + KostentraegerBeziehung.CLKO_GUELTIG_VON);
			iZeilen.addAll(lQuery.executeQuery(getDanConnection()));
		} catch (Exception pEx) {
			// The error is shown, not rethrown, and the method still reaches the model
			// notification below.
			controller.findAndShowErrorMessage(pEx);
		}
		// Runs after both success and failure, so the table always shows the current list content.
		iModell.fireTableDataChanged();
	}
}
