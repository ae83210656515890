/*
 * Shows a caller-supplied list of business objects read-only in a table whose columns come from
 * the given column definitions. The anonymous model asks each definition for a row's value at the
 * moment the cell is read, so no values are copied into the table. Printing hands that same model
 * to a report together with the dialog title. The selection is mapped back to an element of the
 * supplied list. The base dialog's save hooks get nothing to save.
 */
package dan.zippzapp.pflegedok.dialogs;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.dialog.BasicOldHistorieDialog;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.gui.GUIFactory;
import dan.rreport.DanRReportTable;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Dialog, der Datensaetze nur anzeigt (Historien): eine Tabelle mit "Drucken" und "Schließen".
 * Er bearbeitet nichts, daher hat er nichts zu speichern.
 */
public abstract class PflegeDokuAnzeigeDialog extends BasicOldHistorieDialog {

	private final ArrayList<BasicTablePanelColumnDef> iSpalten;
	private final ArrayList<? extends BusinessObject> iZeilen;
	private final DanTable iTable;

	public PflegeDokuAnzeigeDialog(Window pOwner, BasicController pController, String pTitel, ArrayList<BasicTablePanelColumnDef> pSpalten,
			ArrayList<? extends BusinessObject> pZeilen) {
		super(pOwner, pController, pController.resources, pTitel);
		iSpalten = pSpalten;
		iZeilen = pZeilen;
		// The fields are assigned before the table is created because the model reads them on
		// every call, and the table may query the model as soon as it is built. Cell (r, c) is the
		// value that column definition c extracts from row object r.
		iTable = new DanTable(new AbstractTableModel() {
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
		iTable.setName(pTitel);
		DanScrollPane lScroll = new DanScrollPane(iTable);
		GUIFactory.setComponentSize(lScroll, 700, 350);
		DanPanel lKnoepfe = GUIFactory.getPanel();
		lKnoepfe.addToPanel(GUIFactory.getButtonText("Drucken", pEvent -> {
			// A print failure is shown through the controller's error message instead of escaping
			// the button listener.
			try {
				printDetailData();
			} catch (Exception pEx) {
				iController.findAndShowErrorMessage(pEx);
			}
		}), 0, 0);
		lKnoepfe.addToPanel(GUIFactory.getButtonText("Schließen", pEvent -> {
			// The dialog is closed and then also removed from the controller's current dialogs;
			// these two steps belong together.
			closeDialog();
			iController.removeCurrentDialog(this);
		}), 1, 0);
		DanPanel lInhalt = new DanPanel(new BorderLayout());
		lInhalt.add(lScroll, BorderLayout.CENTER);
		lInhalt.add(lKnoepfe, BorderLayout.SOUTH);
		setContentPane(lInhalt);
		// pack comes after setContentPane, so the window is sized to the 700 x 350 scroll pane
		// plus the button row.
		getDialog().pack();
		center();
	}

	public DanTable getDanTable() {
		return iTable;
	}

	/** Druckt die angezeigte Tabelle */
	@Override
	public void printDetailData() throws Exception {
		// The report is built from the live table model, so it prints the same rows and columns
		// the dialog shows. The controller's current business object is passed to setBewohner.
		DanRReportTable lReport = new DanRReportTable(getDialog(), iTable.getModel(), getTitle());
		lReport.setBewohner(iController.getCurrentBusinessObject());
		lReport.setBezeichnung(getTitle());
		lReport.print(null, true, null, false, null, false, false, null);
	}

	@Override
	public BusinessObject getCurrentBusinessObject() {
		// getSelectedRow returns -1 when nothing is selected, which gives null. The view index is
		// converted because sorting can reorder rows: with five rows sorted descending, view row 0
		// may be model row 4, and that model index is the one used on the supplied list.
		int lRow = iTable.getSelectedRow();
		return lRow < 0 ? null : iZeilen.get(iTable.convertRowIndexToModel(lRow));
	}

	@Override
	public boolean isDialogModifyAllowed() {
		return false;
	}

	/** Nur Anzeige: kein Datensatz zu speichern */
	@Override
	public BusinessObject getSaveBusinessObject() {
		return null;
	}

	/** Nur Anzeige: keine Datensaetze zu speichern */
	@Override
	public ArrayList<? extends BusinessObject> getSaveDetailDataList() {
		return new ArrayList<>();
	}

	/** Nur Anzeige: nach dem Speichern (der Maske) bleibt die Anzeige */
	@Override
	public void updatePanelData() {
		// repaint makes the table fetch its cell values from the column definitions again; no
		// model event is fired.
		iTable.repaint();
	}

	/** Nur Anzeige: es gibt keine Eingabefelder */
	@Override
	public String requestFieldFocus(DanFieldValidationException pEx) {
		return null;
	}
}
