/*
 * Shows a resident's fluid-balance entries for the chosen period in the inherited table, with a
 * second table of per-day totals below it. Each time the base class asks queryDaten for rows, the
 * entries are fetched and condensed into iDays by TrinkplanDayData.build, and the totals table is
 * told to redraw. The totals model reads iDays directly, so both tables always reflect the same
 * query. Three buttons below the main table open the entry dialog, the quick drink-amount capture
 * and the history, each only when a resident is selected.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import dan.application.Application;
import dan.controlling.basic.BasicController;
import dan.gui.DanButton;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.TrinkplanBilanzierung;
import dan.util.DanDate;

/**
 * Unterregister "Trinkplan/Bilanzierung": die Ein- und Ausfuhren des Bewohners im Zeitraum und
 * darunter ihre Summen je Tag (iDays). Neue Eintraege ueber "Erfassen" oder die Schnellerfassung
 * der Trinkmenge; "Historie" zeigt die Trinkmengen der letzten Tage.
 */
public class PflegeDokuTrinkplanPanel extends PflegeDokuTabellenPanel {

	/** Die Summen je Tag der angezeigten Eintraege */
	ArrayList<TrinkplanDayData> iDays;
	/**
	 * The totals table; its anonymous model keeps no copy of the data and reads iDays on every
	 * call.
	 */
	private final DanTable iSummierung;

	public PflegeDokuTrinkplanPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources, pResources.getString("ausscheidung.trinkplanBilanzierung.register"), "PFLEGEDOK_TRINKPLAN", spalten(), 3);
		iSummierung = new DanTable(new AbstractTableModel() {
			private final String[] iNamen = {"Tag", "Einfuhr (ml)", "Ausfuhr (ml)", "Bilanz (ml)"};

			@Override
			public int getRowCount() {
				// Before the first query iDays is null, so the table shows no rows instead of
				// failing.
				return iDays == null ? 0 : iDays.size();
			}

			@Override
			public int getColumnCount() {
				return iNamen.length;
			}

			@Override
			public String getColumnName(int pColumn) {
				return iNamen[pColumn];
			}

			@Override
			public Object getValueAt(int pRow, int pColumn) {
				TrinkplanDayData lTag = iDays.get(pRow);
				switch (pColumn) {
					case 0: return lTag.getTag();
					case 1: return lTag.getEinfuhr();
					case 2: return lTag.getAusfuhr();
					// Column 3 and any higher index return the balance, Einfuhr minus Ausfuhr.
					default: return lTag.getBilanz();
				}
			}
		});
		DanScrollPane lScroll = new DanScrollPane(iSummierung);
		GUIFactory.setComponentSize(lScroll, 400, 110);
		// Placed in grid row 2 of the panel, below the inherited content.
		addToPanel(lScroll, 0, 2, 1, HORIZONTAL);
		PflegeDokController lController = (PflegeDokController) pController;
		// A new, empty TrinkplanBilanzierung is handed to the dialog for capture.
		DanButton lErfassen = GUIFactory.getButtonText("Erfassen", pEvent -> {
			if (controller.getCurrentBusinessObject() != null) {
				lController.showTrinkplanDialog(new TrinkplanBilanzierung());
			}
		});
		DanButton lTrinkmenge = GUIFactory.getButtonText("Trinkmenge", pEvent -> {
			try {
				if (controller.getCurrentBusinessObject() != null) {
					// The planned drink amount for the current resident is looked up first; any
					// exception from that lookup or from the dialog is shown as an error message
					// rather than escaping the listener.
					lController.showTrinkmengenprotokollierung(lController.getGeplanteTrinkmenge((Bewohner) controller.getCurrentBusinessObject()));
				}
			} catch (Exception pEx) {
				controller.findAndShowErrorMessage(pEx);
			}
		});
		DanButton lHistorie = GUIFactory.getButtonText("Historie", pEvent -> {
			if (controller.getCurrentBusinessObject() != null) {
				lController.showTrinkmengenprotokollierungHistorie();
			}
		});
		dan.gui.DanPanel lKnoepfe = GUIFactory.getPanelSub();
		lKnoepfe.addToPanel(lErfassen, 0, 0);
		lKnoepfe.addToPanel(lTrinkmenge, 1, 0);
		lKnoepfe.addToPanel(lHistorie, 2, 0);
		iTabelle.addAfterButtonPanel(lKnoepfe);
	}

	private static ArrayList spalten() {
		try {
			// Columns come from TrinkplanBilanzierung with TRBI_PERSCLIENT_ID as the resident
			// column; a checked failure becomes an IllegalStateException because the result is
			// needed as a super constructor argument.
			return buildSpalten(TrinkplanBilanzierung.class, "TRBI_PERSCLIENT_ID");
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	@Override
	protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		ArrayList<TrinkplanBilanzierung> lListe = TrinkplanBilanzierung.queryTrinkplanBilanzierung(pBewohner, pVon, pBis,
				Application.getInstance().getDanConnection());
		// The totals are rebuilt from exactly the list that is returned, so both tables stay in
		// step.
		iDays = TrinkplanDayData.build(lListe);
		// The final field is still null if this runs during the super constructor, before the
		// assignment above.
		if (iSummierung != null) {
			((AbstractTableModel) iSummierung.getModel()).fireTableDataChanged();
		}
		return lListe;
	}

	@Override
	protected void actionOnDoubleClick(Object pRow) {
		((PflegeDokController) controller).showTrinkplanDialog((TrinkplanBilanzierung) pRow);
	}

	/** Der gewaehlte Tag der Summen, null ohne Auswahl */
	public TrinkplanDayData getSummierungTableSelectedObject() {
		int lRow = iSummierung.getSelectedRow();
		// The view row is converted to the model row, so the right day is returned even when the
		// totals table is sorted.
		return lRow < 0 ? null : iDays.get(iSummierung.convertRowIndexToModel(lRow));
	}
}
