/*
 * Prints a table through DanRReportTable, with the resident, an optional related object and an
 * optional period in the header. The constructors take the title from the template path and keep
 * either a JTable, whose model is printed, or a bare TableModel. setColumnNames can then restrict
 * and reorder the columns. buildModel applies that selection only when a JTable was given, because
 * the column identifiers are looked up in its column model. Each print call builds the model anew.
 */
package dan.rreport;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import dan.stammdaten.businessObjects.Bewohner;
import dan.util.ZeitPeriode;

/**
 * Druck einer Tabelle nach einer Vorlage (Name der Vorlagendatei, daraus der Titel) mit Bewohner und
 * einem Bezugsobjekt (z.B. der Wunde) im Kopf. Mit setColumnNames werden nur die genannten Spalten
 * (Bezeichner der Tabellenspalten) in dieser Reihenfolge gedruckt.
 */
public class ReportTable {

	private final String iTitel;
	private final Bewohner iBewohner;
	private final Object iObjekt;
	private final TableModel iModel;
	private final JTable iTable;
	private final Window iOwner;
	private final ZeitPeriode iZeitraum;
	private String[] iSpalten;

	public ReportTable(String pVorlage, boolean pMitKopf, Bewohner pBewohner, Object pObjekt, JTable pTable, boolean pNurAnzeige,
			Window pOwner, Object pIgnoreColumns) {
		this(pVorlage, pBewohner, pObjekt, pTable.getModel(), pTable, pOwner, null);
	}

	public ReportTable(String pVorlage, boolean pMitKopf, Bewohner pBewohner, Object pObjekt, TableModel pModel, Window pOwner,
			ZeitPeriode pZeitraum) {
		this(pVorlage, pBewohner, pObjekt, pModel, null, pOwner, pZeitraum);
	}

	private ReportTable(String pVorlage, Bewohner pBewohner, Object pObjekt, TableModel pModel, JTable pTable, Window pOwner,
			ZeitPeriode pZeitraum) {
		// Backslashes become slashes so that both path styles lose their directories. For example,
		// vorlagen\wunde.rep gives "wunde" and then the title "Wunde". The file name must have at
		// least one character, or charAt(0) throws.
		String lName = pVorlage.replace('\\', '/');
		lName = lName.substring(lName.lastIndexOf('/') + 1).replaceFirst("\\.rep$", "");
		iTitel = Character.toUpperCase(lName.charAt(0)) + lName.substring(1);
		iBewohner = pBewohner;
		iObjekt = pObjekt;
		iModel = pModel;
		iTable = pTable;
		iOwner = pOwner;
		iZeitraum = pZeitraum;
	}

	/** Druckt nur die ersten pAnzahl der genannten Spalten (Bezeichner der Tabellenspalten), in dieser Reihenfolge */
	public void setColumnNames(String[] pNamen, int pAnzahl, boolean pMitKopf, boolean pMitBreite) {
		// Min caps the count at the array length: names {"A","B","C"} with pAnzahl 5 keep all
		// three, and with 2 keep "A","B". A negative count throws.
		iSpalten = new String[Math.min(pAnzahl, pNamen.length)];
		System.arraycopy(pNamen, 0, iSpalten, 0, iSpalten.length);
	}

	public void print() throws Exception {
		// The object goes into the header before the period.
		DanRReportTable lReport = new DanRReportTable(iOwner, buildModel(), iTitel);
		if (iObjekt != null) {
			lReport.addHeaderObject(iObjekt);
		}
		if (iZeitraum != null) {
			lReport.addHeaderObject(iZeitraum);
		}
		lReport.setBewohner(iBewohner);
		lReport.setBezeichnung(iTitel);
		lReport.print(null, true, null, false, null, false, false, null);
	}

	/** Das Modell der zu druckenden Spalten */
	private TableModel buildModel() {
		// With no column selection or no JTable, the whole model is printed unchanged.
		if (iSpalten == null || iTable == null) {
			return iModel;
		}
		final ArrayList<Integer> lIndizes = new ArrayList<>();
		// The outer loop runs over the selected names, so their order is kept, and identifiers not
		// found in the table are skipped. getModelIndex maps each view column back to its model
		// column, so columns the user has moved still read the right data.
		for (String lName : iSpalten) {
			for (int i = 0; i < iTable.getColumnModel().getColumnCount(); i++) {
				if (lName.equals(iTable.getColumnModel().getColumn(i).getIdentifier())) {
					lIndizes.add(iTable.getColumnModel().getColumn(i).getModelIndex());
				}
			}
		}
		// A view over iModel: rows pass through unchanged, and column i reads model column
		// lIndizes.get(i).
		return new AbstractTableModel() {
			@Override
			public int getRowCount() {
				return iModel.getRowCount();
			}

			@Override
			public int getColumnCount() {
				return lIndizes.size();
			}

			@Override
			public String getColumnName(int pColumn) {
				return iModel.getColumnName(lIndizes.get(pColumn));
			}

			@Override
			public Class<?> getColumnClass(int pColumn) {
				return iModel.getColumnClass(lIndizes.get(pColumn));
			}

			@Override
			public Object getValueAt(int pRow, int pColumn) {
				return iModel.getValueAt(pRow, lIndizes.get(pColumn));
			}
		};
	}
}
