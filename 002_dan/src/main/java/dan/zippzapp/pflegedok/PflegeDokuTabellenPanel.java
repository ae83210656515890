/*
 * Base of the table registers. The constructor places a required from/to time filter above a
 * column table, whose getModelData asks the subclass's queryDaten for rows of the current Bewohner
 * in the selected range. A filter change, a new business object or updateModel re-reads the table,
 * and double-clicks and row changes go to overridable hooks. Static helpers build columns from a
 * table description and run the common resident-and-date query. For printing, the shown cells are
 * copied into a report model and paired with a header holding the Bewohner and the range.
 */
package dan.zippzapp.pflegedok;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.application.Application;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapterOld;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefStornierbar;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.gui.DanTable;
import dan.gui.filterpanel.ZeitFilterPanel;
import dan.project.reporter.core.model.DanRModel;
import dan.rreport.DanRReportTable;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;

/**
 * Register der Pflegedokumentation: die Datensaetze des aktuellen Bewohners in einem Zeitraum als
 * Tabelle (Zeitfilter oben). Gedruckt wird die Tabelle mit Bewohner und Zeitraum im Kopf.
 */
public abstract class PflegeDokuTabellenPanel extends BasicPanel {

	/**
	 * Protected so that subclasses can read the range.
	 */
	protected final ZeitFilterPanel iZeitFilter;
	/**
	 * Protected so that subclasses can add buttons through addAfterButtonPanel and read the
	 * selected row.
	 */
	protected final BasicTablePanelWithColumns iTabelle;
	/**
	 * Used as the report description in printDetailData.
	 */
	private final String iTitel;

	public PflegeDokuTabellenPanel(BasicController pController, ResourceBundle pResources, String pTitel, String pTableName,
			ArrayList<BasicTablePanelColumnDef> pColumns, int pTageVorgabe) {
		super(pController, pResources);
		iTitel = pTitel;
		iZeitFilter = new ZeitFilterPanel(pController, false, true);
		// Both bounds are required, and pTageVorgabe is passed to setDefault.
		iZeitFilter.setVonPflicht(true);
		iZeitFilter.setBisPflicht(true);
		iZeitFilter.setDefault(pTageVorgabe);
		iZeitFilter.clearAll();
		// The panel registers itself as listener, so a changed range reaches actionPerformed.
		iZeitFilter.addActionListener(this);
		iTabelle = new BasicTablePanelWithColumns(pController, pResources, pTableName, pColumns) {
			@Override
			public ArrayList getModelData() throws Exception {
				Bewohner lBewohner = (Bewohner) controller.getCurrentBusinessObject();
				// With no Bewohner or an incomplete range, the table is empty and no query runs;
				// the cast requires the controller's current object to be a Bewohner.
				if (lBewohner == null || iZeitFilter == null || getSelectionVon() == null || getSelectionBis() == null) {
					return new ArrayList<>();
				}
				return queryDaten(lBewohner, getSelectionVon(), getSelectionBis());
			}

			@Override
			public void actionOnDoubleClick(int pRowNr, int pColumnNr, Object pObject) {
				// Only the row object is passed on; the row and column numbers are dropped.
				PflegeDokuTabellenPanel.this.actionOnDoubleClick(pObject);
			}

			@Override
			public void updateAfterRowChangeGuiFollowUp() {
				super.updateAfterRowChangeGuiFollowUp();
				// The base follow-up runs first, then the subclass hook.
				updateAfterRowChange();
			}
		};
		iTabelle.doJbInit();
		initDefaultLayout();
		// The filter sits in row 0 and stretches horizontally; the table sits in row 1 and fills
		// both directions.
		addToPanel(iZeitFilter, 0, 0, 1, HORIZONTAL);
		addToPanel(iTabelle, 0, 1, 1, BOTH);
	}

	/** Die Zeilen fuer den Bewohner im Zeitraum [pVon, pBis) */
	protected abstract ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception;

	/** Nach dem Wechsel der gewaehlten Zeile */
	protected void updateAfterRowChange() {
	}

	/** Doppelklick auf eine Zeile */
	protected void actionOnDoubleClick(Object pRow) {
	}

	/** Spalten fuer alle Felder der Tabelle von pClass ausser pOhne (mit Storno-Spalten, wenn stornierbar) */
	public static ArrayList<BasicTablePanelColumnDef> buildSpalten(Class<? extends BusinessObject> pClass, String... pOhne) throws Exception {
		ArrayList<BasicTablePanelColumnDef> lSpalten = new ArrayList<>();
		java.util.List<String> lOhne = java.util.Arrays.asList(pOhne);
		boolean lStornierbar = false;
		// Storno columns are recorded for later. Excluded names and columns ending in _MAND_ID are
		// skipped.
		for (ColumnDescription lColumn : BusinessObject.getTableDescription(pClass).getColumnsWithoutStandardColumns()) {
			final String lName = lColumn.getName();
			// Storno columns are not shown one by one; finding one turns on the common storno
			// columns added after the loop.
			if (lName.endsWith("_STORNIERT_KZ") || lName.endsWith("_STORNOGRUND")) {
				lStornierbar = true;
				continue;
			}
			if (lOhne.contains(lName) || lName.endsWith("_MAND_ID")) {
				continue;
			}
			// Reference columns are typed as String, because getValue shows the referenced object
			// through its toString.
			Class<?> lTyp = BusinessObject.class.isAssignableFrom(lColumn.getDatentyp()) ? String.class : lColumn.getDatentyp();
			// ein Datum ist breiter als 60
			lSpalten.add(new BasicTablePanelColumnDefAdapterOld(Math.max(lTyp == DanDate.class ? 90 : 60, Math.min(200, lColumn.getLength() * 4)), lColumn.getDisplayName(), lName, lTyp) {
				@Override
				public Object getValue(Object pRow) {
					// Rows that are not business objects give null.
					Object lWert = pRow instanceof BusinessObject ? ((BusinessObject) pRow).getValue(lName) : null;
					return lWert instanceof BusinessObject ? lWert.toString() : lWert;
				}
			});
		}
		if (lStornierbar) {
			new BasicTablePanelColumnDefStornierbar().addStornierbarColumns(lSpalten);
		}
		return lSpalten;
	}

	/** Datensaetze von pClass des Bewohners (Spalte pBewohnerSpalte) mit pDatumSpalte in [pVon, pBis), neueste zuerst */
	public static ArrayList queryBewohnerZeitraum(Class<? extends BusinessObject> pClass, String pBewohnerSpalte, String pDatumSpalte,
			Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(pClass);
		// The range is half-open: from is inclusive and to is exclusive. The Bewohner and both
		// dates are bound as parameters in that order.
		lQuery.setWhereClause(pBewohnerSpalte + " = ? AND " + pDatumSpalte + " >= ? AND " + pDatumSpalte + " < ?", pBewohner, pVon, pBis);
		lQuery.setOrderByClause(" ORDER BY " + pDatumSpalte + " DESC");
		return lQuery.executeQuery(Application.getInstance().getDanConnection());
	}

	public DanDate getSelectionVon() {
		return iZeitFilter.getSelectedVonQuery();
	}

	public DanDate getSelectionBis() {
		return iZeitFilter.getSelectedBisQuery();
	}

	/** Alle angezeigten Zeilen */
	public ArrayList getCurrentBusinessObjects() {
		return iTabelle.getAllObjects();
	}

	public DanTable getDanTable() {
		return iTabelle.getDanTable();
	}

	@Override
	public BusinessObject getCurrentDetailData() {
		return iTabelle.getCurrentDetailData();
	}

	/** Die Tabelle als Report-Modell (die angezeigten Zeilen und Spalten) */
	public DanRModel getReportMainModel() {
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef(iTabelle.getTableName());
		// Each report column is a tenth of the table width, but at least 5. A table width of 80
		// gives 8, and 30 gives 5.
		for (int i = 0; i < iTabelle.getModelColumnCount(); i++) {
			Class<?> lClass = iTabelle.getModelColumnClass(i);
			// Object columns are declared as String in the report.
			lDef.addColumnDef(new DanRFlexibleColumnDef(iTabelle.getModelColumnName(i), lClass == Object.class ? String.class : lClass, true,
					Math.max(5, iTabelle.getModelColumnWidth(i) / 10), null, "SPALTE_" + i));
		}
		DanRFlexibleModel lModel = new DanRFlexibleModel(lDef);
		// Copies the values cell by cell from the table model, so the report holds exactly the
		// rows currently loaded.
		for (int lRow = 0; lRow < iTabelle.getModelRowCount(); lRow++) {
			for (int i = 0; i < iTabelle.getModelColumnCount(); i++) {
				lModel.setValueAt(iTabelle.getModelValueAt(lRow, i), lRow, i);
			}
		}
		return lModel;
	}

	/** Kopf des Ausdrucks: Bewohner und Zeitraum */
	public DanRModel getReportHeaderModel() {
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef("KOPF");
		lDef.addColumnDef(new DanRFlexibleColumnDef("Bewohner", String.class, true, 30, null, "BEWOHNER"));
		lDef.addColumnDef(new DanRFlexibleColumnDef("Zeitraum", String.class, true, 30, null, "ZEITRAUM"));
		DanRFlexibleModel lModel = new DanRFlexibleModel(lDef);
		Object lBewohner = controller.getCurrentBusinessObject();
		// A single header row: column 0 holds the Bewohner text and column 1 holds the range.
		lModel.setValueAt(lBewohner == null ? "" : lBewohner.toString(), 0, 0);
		DanDate lBis = getSelectionBis();
		lModel.setValueAt(getSelectionVon() == null || lBis == null ? ""
				: getSelectionVon().toDateString() + " - " + lBis.getPreviousMinute().toDateString(), 0, 1);
		return lModel;
	}

	/** Druckt die angezeigte Tabelle mit Bewohner und Zeitraum */
	@Override
	public void printDetailData() throws Exception {
		// The filter dates are checked before the header reads them.
		iZeitFilter.checkDates(false);
		DanRReportTable lReport = new DanRReportTable(controller.getBasicWindow(), getReportMainModel(), getReportHeaderModel(), iTabelle.getTableName());
		lReport.setBewohner(controller.getCurrentBusinessObject());
		lReport.setBezeichnung(iTitel);
		lReport.print(null, true, null, false, null, false, false, null);
	}

	public String getTitel() {
		return iTitel;
	}

	/** Liest die Tabelle neu */
	public void updateModel() {
		iTabelle.updateModel();
	}

	@Override
	public void setBusinessObject(BusinessObject pBusinessObject) {
		super.setBusinessObject(pBusinessObject);
		// A new business object always re-reads the table after the super call.
		iTabelle.updateModel();
	}

	@Override
	public void updatePanel(boolean pModify) {
		super.updatePanel(pModify);
		// The modify state is passed on to the table as well.
		iTabelle.updatePanel(pModify);
	}

	/** Aenderung des Zeitfilters: neu lesen */
	@Override
	public void actionPerformed(ActionEvent pEvent) {
		// Filter actions that arrive while the controller ignores save events do not trigger a
		// re-read.
		if (!controller.ignoreSaveEvents()) {
			iTabelle.updateModel();
		}
	}
}
