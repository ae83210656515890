/*
 * Base for dialog content that shows a read-only table of rows belonging to the dialog's business
 * object. A subclass hands over column definitions and rows through setZeilen. initDialogPanel
 * then places a label with the object's text above a scroll pane holding the table. The anonymous
 * model reads the current lists on each call, so replacing them in setZeilen changes what the
 * table shows.
 */
package dan.zippzapp.pflegedok.dialogs;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.zippzapp.pflegedok.PflegeDokuTabellenPanel;

/**
 * Dialog-Inhalt, der zum Datensatz des Dialogs eine Liste nur anzeigt (Historien). Die Spalten der
 * Tabelle tragen die eindeutigen Namen ihrer Spaltendefinition als Bezeichner (fuer den Druck).
 */
public abstract class PflegeDokuListenDialogPanel extends BasicInputDialogPanel {

	/**
	 * Both lists start empty, so the model reports zero rows and columns until setZeilen runs.
	 * They are not final because setZeilen replaces them.
	 */
	private ArrayList<BasicTablePanelColumnDef> iSpalten = new ArrayList<>();
	private ArrayList<?> iZeilen = new ArrayList<>();
	private final DanTable iTable = new DanTable(new AbstractTableModel() {
		@Override
		public int getRowCount() {
			return iZeilen.size();
		}

		@Override
		public int getColumnCount() {
			return iSpalten.size();
		}

		@Override
		public String getColumnName(int pColumn) {
			return iSpalten.get(pColumn).getDisplayName();
		}

		@Override
		public Class<?> getColumnClass(int pColumn) {
			return iSpalten.get(pColumn).getColumnClass();
		}

		@Override
		public Object getValueAt(int pRow, int pColumn) {
			return iSpalten.get(pColumn).getValue(iZeilen.get(pRow));
		}
	});

	public PflegeDokuListenDialogPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	/**
	 * Passes the call on unchanged to the table panel's column builder, so list dialogs and table
	 * panels build their columns from a business object class in the same way.
	 */
	protected static ArrayList<BasicTablePanelColumnDef> buildSpalten(Class<? extends BusinessObject> pClass, String... pOhne) throws Exception {
		return PflegeDokuTabellenPanel.buildSpalten(pClass, pOhne);
	}

	/** Setzt Spalten und Zeilen der Liste */
	protected void setZeilen(ArrayList<BasicTablePanelColumnDef> pSpalten, ArrayList<?> pZeilen) {
		iSpalten = pSpalten;
		iZeilen = pZeilen;
		((AbstractTableModel) iTable.getModel()).fireTableStructureChanged();
		for (int i = 0; i < iSpalten.size(); i++) {
			iTable.getColumnModel().getColumn(i).setIdentifier(iSpalten.get(i).getUniqueName());
			iTable.getColumnModel().getColumn(i).setPreferredWidth(iSpalten.get(i).getWidth());
		}
	}

	@Override
	protected void initDialogPanel(BasicInputDialog pDialog, BusinessObject pBusinessObject, Object pParameter) throws Exception {
		super.initDialogPanel(pDialog, pBusinessObject, pParameter);
		DanScrollPane lScroll = new DanScrollPane(iTable);
		GUIFactory.setComponentSize(lScroll, 700, 300);
		// A null business object gives an empty label. The label takes row 0, and the table takes
		// row 1 and fills both directions.
		addToPanel(GUIFactory.getLabel(pBusinessObject == null ? "" : pBusinessObject.toString()), 0, 0, 1, HORIZONTAL);
		addToPanel(lScroll, 0, 1, 1, BOTH);
	}

	public DanTable getDanTable() {
		return iTable;
	}
}
