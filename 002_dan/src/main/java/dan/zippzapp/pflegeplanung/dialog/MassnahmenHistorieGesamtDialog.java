package dan.zippzapp.pflegeplanung.dialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicOldHistorieDialog;
import dan.database.QueryDefinition;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.gui.GUIFactory;
import dan.rreport.DanRReportTable;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.MassnahmenHistorie;
import dan.util.DanDate;
import dan.zippzapp.pflegedok.PflegeDokuTabellenPanel;

/**
 * Historie aller Massnahmen eines Bewohners in einem Monat (Aenderungen und Evaluierungen), nur zur
 * Anzeige; "Drucken" druckt sie.
 */
public class MassnahmenHistorieGesamtDialog extends BasicOldHistorieDialog {

	private final DanTable iTable;
	private final ArrayList<MassnahmenHistorie> iZeilen;

	public MassnahmenHistorieGesamtDialog(Window pOwner, BasicController pController, ResourceBundle pResources, Object pParameter)
			throws Exception {
		super(pOwner, pController, pResources, "Maßnahmenhistorie " + ((MassnahmenHistorieGesamtDaten) pParameter).iMonat.toMonthYearString());
		MassnahmenHistorieGesamtDaten lDaten = (MassnahmenHistorieGesamtDaten) pParameter;
		DanDate lVon = lDaten.iMonat.getMonatsanfang();
		QueryDefinition lQuery = new QueryDefinition(MassnahmenHistorie.class);
		lQuery.setWhereClause("MAHI_PERSCLIENT_ID = ? AND MAHI_TIMESTAMP >= ? AND MAHI_TIMESTAMP < ?", lDaten.iBewohner, lVon, lVon.getNextMonth());
		lQuery.setOrderByClause(" ORDER BY MAHI_TIMESTAMP");
		iZeilen = lQuery.executeQuery(pController.getDanConnection());
		final ArrayList<dan.controlling.basic.detaildata.BasicTablePanelColumnDef> lSpalten = PflegeDokuTabellenPanel.buildSpalten(
				MassnahmenHistorie.class, "MAHI_PERSCLIENT_ID");
		iTable = new DanTable(new javax.swing.table.AbstractTableModel() {
			@Override
			public int getRowCount() {
				return iZeilen.size();
			}

			@Override
			public int getColumnCount() {
				return lSpalten.size();
			}

			@Override
			public String getColumnName(int pColumn) {
				return lSpalten.get(pColumn).getDisplayName();
			}

			@Override
			public Object getValueAt(int pRow, int pColumn) {
				return lSpalten.get(pColumn).getValue(iZeilen.get(pRow));
			}
		});
		DanScrollPane lScroll = new DanScrollPane(iTable);
		GUIFactory.setComponentSize(lScroll, 700, 350);
		DanPanel lKnoepfe = GUIFactory.getPanel();
		lKnoepfe.addToPanel(GUIFactory.getButtonText("Drucken", pEvent -> {
			try {
				printDetailData();
			} catch (Exception pEx) {
				iController.findAndShowErrorMessage(pEx);
			}
		}), 0, 0);
		lKnoepfe.addToPanel(GUIFactory.getButtonText("Schließen", pEvent -> {
			closeDialog();
			iController.removeCurrentDialog(this);
		}), 1, 0);
		DanPanel lInhalt = new DanPanel(new BorderLayout());
		lInhalt.add(lScroll, BorderLayout.CENTER);
		lInhalt.add(lKnoepfe, BorderLayout.SOUTH);
		setContentPane(lInhalt);
		getDialog().pack();
		center();
	}

	@Override
	public void printDetailData() throws Exception {
		DanRReportTable lReport = new DanRReportTable(getDialog(), iTable.getModel(), getTitle());
		lReport.setBewohner(iController.getCurrentBusinessObject());
		lReport.setBezeichnung(getTitle());
		lReport.print(null, true, null, false, null, false, false, null);
	}

	@Override
	public BusinessObject getCurrentBusinessObject() {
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

	@Override
	public void updatePanelData() {
		iTable.repaint();
	}

	/** Nur Anzeige: es gibt keine Eingabefelder */
	@Override
	public String requestFieldFocus(DanFieldValidationException pEx) {
		return null;
	}

	/** Bewohner und Monat der Historie; pWohlfuehlText: auch Massnahmen zum Wohlbefinden */
	public static class MassnahmenHistorieGesamtDaten {

		private final Bewohner iBewohner;
		private final DanDate iMonat;

		public MassnahmenHistorieGesamtDaten(Bewohner pBewohner, DanDate pMonat, boolean pWohlfuehlText) {
			iBewohner = pBewohner;
			iMonat = pMonat;
		}
	}
}
