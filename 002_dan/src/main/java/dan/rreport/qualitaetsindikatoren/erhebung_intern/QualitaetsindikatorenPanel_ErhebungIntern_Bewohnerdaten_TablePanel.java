/*
 * Shows the residents of one survey as a five-column Swing table. An inner AbstractTableModel
 * reads everything from the list of TableRow objects. The owning panel passes in whole lists
 * through setRows and refreshes single rows through updateRow after setting their check text.
 * Columns 0–2 come from the resident and the stored variables, column 3 from the row's editable
 * release flag, and column 4 from the check text. Editing the release cell changes only the row
 * object and notifies the owning panel. A double click asks the owning panel to open the survey
 * form for that row.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.util.versions.qi.QIFeldTyp;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Die Bewohner einer Erhebung (eine Zeile je Bewohner mit Variablen): Bewohnercode, Ausschlussgrund, Freigabe (aenderbar)
 * und das Ergebnis der Pruefung (Vollzaehligkeit, Plausibilitaet), das im Hintergrund ermittelt wird.
 */
public class QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten_TablePanel extends DanPanel {

	/** Ein Bewohner der Erhebung mit seinen gespeicherten Variablen */
	public static class TableRow {

		private final Bewohner iBewohner;
		private final QIErhebung iErhebung;
		private final HashMap<QIFeldTyp, QIVariable> iVariablen;
		private Boolean iFreigabe;
		private String iPruefung;

		TableRow(Bewohner pBewohner, QIErhebung pErhebung, HashMap<QIFeldTyp, QIVariable> pVariablen) {
			iBewohner = pBewohner;
			iErhebung = pErhebung;
			iVariablen = pVariablen;
			// The editable release flag starts as the stored release, so the table shows the saved
			// state until the user toggles the check box.
			iFreigabe = isGespeichertFreigegeben();
		}

		public Bewohner getBewohner() {
			return iBewohner;
		}

		public QIErhebung getQIErhebung() {
			return iErhebung;
		}

		HashMap<QIFeldTyp, QIVariable> getVariablen() {
			return iVariablen;
		}

		Boolean getFreigabe() {
			return iFreigabe;
		}

		public boolean isGespeichertFreigegeben() {
			QIVariable lFreigabe = iVariablen.get(QIFeldTyp_MetaData.FREIGABE);
			// A missing release variable counts as not released, and so does any stored value
			// other than Boolean.TRUE, null included.
			return lFreigabe != null && Boolean.TRUE.equals(lFreigabe.getWertAuto());
		}

		private Object getWert(QIFeldTyp pTyp) {
			// Returns null both when the variable is not stored and when its stored value is null;
			// getValueAt turns either case into an empty cell.
			return iVariablen.containsKey(pTyp) ? iVariablen.get(pTyp).getWertAuto() : null;
		}

		/**
		 * Only stores the text; the table shows it after updateRow fires an update for this row.
		 */
		void setPruefung(String pPruefung) {
			iPruefung = pPruefung;
		}
	}

	private final QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten iPanel;
	private final ResourceBundle iResources;
	private final Model iModel = new Model();
	private final DanTable iTable;
	/**
	 * Replaced as a whole by setRows, which keeps the caller's list rather than a copy, so the
	 * caller and this panel share the list.
	 */
	private ArrayList<TableRow> iRows = new ArrayList<>();

	QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten_TablePanel(QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten pPanel, ResourceBundle pResources) {
		iPanel = pPanel;
		iResources = pResources;
		iTable = new DanTable(iModel);
		setSubPanel();
		iTable.setName("QI_BEWOHNER");
		iTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent pEvent) {
				// A negative row number, meaning no selection, is ignored, so a double click with
				// nothing selected opens nothing.
				if (pEvent.getClickCount() == 2 && iTable.getRowNr(iTable.getSelectedRow()) >= 0) {
					iPanel.oeffneErhebungsbogen(iTable.getRowNr(iTable.getSelectedRow()));
				}
			}
		});
		addToPanel(new DanScrollPane(iTable), 0, 0, 1, 1, BOTH);
	}

	void setRows(ArrayList<TableRow> pRows) {
		iRows = pRows;
		// A full data-changed event is needed because the new list may have a different row count.
		iModel.fireTableDataChanged();
	}

	ArrayList<TableRow> getRows() {
		return iRows;
	}

	/** Die gewaehlte Zeile, -1 ohne */
	int getSelectedRowNr() {
		return iTable.getRowNr(iTable.getSelectedRow());
	}

	void updateRow(TableRow pRow) {
		// TableRow does not override equals, so indexOf finds the row by identity; a row that is
		// not in the current list, e.g. after setRows replaced it, fires nothing.
		int lIndex = iRows.indexOf(pRow);
		if (lIndex >= 0) {
			iModel.fireTableRowsUpdated(lIndex, lIndex);
		}
	}

	private class Model extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return iRows.size();
		}

		@Override
		public int getColumnCount() {
			return 5;
		}

		@Override
		public String getColumnName(int pColumn) {
			return iResources.getString("erhebung.bewohnerdaten.spalte." + pColumn);
		}

		@Override
		public Class<?> getColumnClass(int pColumn) {
			// Declaring column 3 as Boolean makes the table render and edit the release as a check
			// box.
			return pColumn == 3 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int pRow, int pColumn) {
			// Only the release column is editable, and only while the owning panel allows
			// releases.
			return pColumn == 3 && iPanel.isFreigabeErlaubt();
		}

		@Override
		public Object getValueAt(int pRow, int pColumn) {
			TableRow lRow = iRows.get(pRow);
			switch (pColumn) {
				case 0:
					return lRow.getBewohner().getNachnameVorname();
				case 1:
					Object lCode = lRow.getWert(QIFeldTyp_Variable.BEWOHNERCODE_PSEUDONYM);
					return lCode == null ? "" : lCode.toString();
				case 2:
					Object lAusschluss = lRow.getWert(QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM);
					return lAusschluss == null ? "" : lAusschluss.toString();
				case 3:
					return lRow.getFreigabe();
				default:
					return lRow.iPruefung == null ? "" : lRow.iPruefung;
			}
		}

		@Override
		public void setValueAt(Object pValue, int pRow, int pColumn) {
			// Only column 3 is editable, so every edit is a release change, arriving as a Boolean
			// because of getColumnClass; the owning panel is then told so it can react.
			iRows.get(pRow).iFreigabe = (Boolean) pValue;
			iPanel.freigabeGeaendert();
		}
	}
}
