/*
 * Reads its rows only once, in the constructor. It splits the column/header pairs, joins
 * referenced objects, filters by the current Bewohner plus an optional condition and sorts by the
 * second column. The table model wraps iZeilen, so updatePanelData only redraws and never queries
 * again. The save-related overrides return null or an empty list, and Drucken prints the same
 * model.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicOldHistorieDialog;
import dan.database.QueryDefinition;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.gui.GUIFactory;
import dan.gui.dantable.DanBusinessObjectTableModel;
import dan.rreport.DanRReportTable;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Historie eines Registers: alle Datensaetze des aktuellen Bewohners (auch stornierte) in zeitlicher
 * Reihenfolge, zum Ansehen und Drucken.
 */
public abstract class BewohnerHistorieDialog extends BasicOldHistorieDialog {

	private final String iTitel;
	private final String[] iSpalten;
	private final String[] iUeberschriften;
	private final ArrayList<BusinessObject> iZeilen = new ArrayList<>();
	private final AbstractTableModel iModell;

	/**
	 * @param pBewohnerSpalte Spalte mit dem Bewohner
	 * @param pBedingung weitere Bedingung mit Platzhaltern (oder null) und deren Werte
	 * @param pSpalten je Spalte: Spaltenname und Ueberschrift im Wechsel
	 */
	protected BewohnerHistorieDialog(Window pOwner, BasicController pController, ResourceBundle pResources, String pTitel,
			Class<? extends BusinessObject> pKlasse, String pBewohnerSpalte, String pBedingung, Object pBedingungWert, String... pSpalten)
			throws Exception {
		super(pOwner, pController, pResources, pTitel);
		iTitel = pTitel;
		// The pairs are split in halves: the six entries {A, a, B, b, C, c} give iSpalten {A, B,
		// C} and iUeberschriften {a, b, c}. With an odd count the last entry is dropped, since 7 /
		// 2 = 3.
		iSpalten = new String[pSpalten.length / 2];
		iUeberschriften = new String[pSpalten.length / 2];
		for (int i = 0; i < iSpalten.length; i++) {
			iSpalten[i] = pSpalten[2 * i];
			iUeberschriften[i] = pSpalten[2 * i + 1];
		}
		iModell = new DanBusinessObjectTableModel(iZeilen, iSpalten, iUeberschriften);
		// Without a current Bewohner nothing is queried and the table stays empty.
		BusinessObject lBewohner = pController.getCurrentBusinessObject();
		if (lBewohner != null) {
			QueryDefinition lQuery = new QueryDefinition(pKlasse);
			// Verweise (Kasse, Grund ...) werden mitgelesen, damit ihr Name angezeigt wird
			for (String lSpalte : iSpalten) {
				Class<?> lTyp = lQuery.getColumnDescription(lSpalte).getDatentyp();
				if (BusinessObject.class.isAssignableFrom(lTyp)) {
					lQuery.addJoinQuery(lSpalte, new QueryDefinition(lTyp.asSubclass(BusinessObject.class)), false);
				}
			}
			if (pBedingung == null) {
				lQuery.setWhereClause(pBewohnerSpalte + " = ?", lBewohner.getId());
			} else {
				// The condition gets exactly one value, so pBedingung may hold only one
				// placeholder.
				lQuery.setWhereClause(pBewohnerSpalte + " = ? AND " + pBedingung, lBewohner.getId(), pBedingungWert);
			}
			// Needs at least two columns, or iSpalten[1] throws; the Abwesenheit dialog puts
			// ABWE_ABWESEND_VON in this position.
			lQuery.setOrderByClause(" ORDER BY " + iSpalten[1]);
			iZeilen.addAll(lQuery.executeQuery(pController.getDanConnection()));
		}
		DanTable lTabelle = new DanTable(iModell);
		lTabelle.setName("Historie");
		DanButton lDrucken = GUIFactory.getButtonImage("print.gif", "Drucken", pEvent -> drucke());
		DanButton lSchliessen = GUIFactory.getButtonText("Schließen", pEvent -> closeDialog());
		DanPanel lKnoepfe = GUIFactory.getPanel();
		lKnoepfe.addToPanel(lDrucken, 0, 0);
		lKnoepfe.addToPanel(lSchliessen, 1, 0);
		DanPanel lInhalt = new DanPanel(new BorderLayout());
		lInhalt.add(new DanScrollPane(lTabelle), BorderLayout.CENTER);
		lInhalt.add(lKnoepfe, BorderLayout.SOUTH);
		setContentPane(lInhalt);
		// Closing disposes the window. Since rows are read only in the constructor, current data
		// needs a new instance.
		getDialog().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getDialog().setSize(700, 350);
		center();
	}

	private void drucke() {
		try {
			printDetailData();
		} catch (Exception pEx) {
			iController.findAndShowErrorMessage(pEx);
		}
	}

	@Override
	public void printDetailData() throws Exception {
		DanRReportTable lReport = new DanRReportTable(getDialog(), iModell, iTitel);
		// The header and the Bewohner come from the controller, because this dialog's own
		// getCurrentBusinessObject returns null.
		lReport.addHeaderObject(iController.getCurrentBusinessObject());
		lReport.setBewohner(iController.getCurrentBusinessObject());
		lReport.setBezeichnung(iTitel);
		lReport.print(null, true, null, false, null, false, false, null);
	}

	@Override
	public BusinessObject getCurrentBusinessObject() {
		return null;
	}

	@Override
	public BusinessObject getSaveBusinessObject() {
		return null;
	}

	@Override
	public ArrayList<? extends BusinessObject> getSaveDetailDataList() {
		return new ArrayList<>();
	}

	@Override
	public void updatePanelData() {
		iModell.fireTableDataChanged();
	}

	@Override
	public String requestFieldFocus(DanFieldValidationException pEx) {
		return pEx.getColumnName();
	}
}
