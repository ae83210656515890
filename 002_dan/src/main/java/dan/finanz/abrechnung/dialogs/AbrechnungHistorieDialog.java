/*
 * Lists the invoices of the record the owning controller currently shows. For a resident it runs a
 * join query on the invoice's resident column; for any other person it uses what
 * Rechnung.queryRechnungsHistorie returns for that id. The table model reads the same list
 * iRechnungen that updatePanelData clears and refills, and each reload ends with
 * fireTableDataChanged so the table redraws. The selected rows can be printed or sent by e-mail,
 * and show() always reloads before the dialog appears.
 */
package dan.finanz.abrechnung.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicDialog;
import dan.database.QueryDefinition;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.finanz.abrechnung.email.RechnungenPerMailVersendenThread;
import dan.finanz.rechnungReport.RechnungReport2;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.gui.dantable.DanBusinessObjectTableModel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;

/**
 * Die Rechnungen des aktuellen Datensatzes der Maske: eines Bewohners oder eines Empfaengers (Kasse,
 * Amt ...), mit Nummer, Datum, Zeitraum, Empfaenger und Betrag.
 */
public class AbrechnungHistorieDialog extends BasicDialog {

	/**
	 * Field names of the Rechnung columns shown; each position pairs with the heading at the same
	 * index in UEBERSCHRIFTEN, so both arrays must keep the same length and order.
	 */
	private static final String[] SPALTEN = { "RECG_NUMMER", "RECG_DATUM", "RECG_GUELTIG_VON", "RECG_GUELTIG_BIS", "RECG_EMPFAENGER_ID",
			"RECG_GESAMT_SUMME", "RECG_STORNIERT_KZ" };
	private static final String[] UEBERSCHRIFTEN = { "Nummer", "Datum", "von", "bis", "Empfänger", "Betrag", "storniert" };

	/**
	 * Backing list of the table model; it is changed in place and never replaced, because the
	 * model was built on this instance.
	 */
	private final ArrayList<Rechnung> iRechnungen = new ArrayList<>();
	private final AbstractTableModel iModell = new DanBusinessObjectTableModel(iRechnungen, SPALTEN, UEBERSCHRIFTEN);

	public AbrechnungHistorieDialog(BasicController pController) {
		super(pController.getBasicWindow(), pController, "Rechnungen");
		DanTable lTabelle = new DanTable(iModell);
		lTabelle.setName("Rechnungen");
		DanButton lSchliessen = GUIFactory.getButtonText("Schließen", pEvent -> closeDialog());
		// die markierten Rechnungen in die Vorschau oder an die Empfaenger mit "Rechnung per Mail"
		DanButton lDrucken = GUIFactory.getButtonText("Drucken", pEvent -> drucken(markierte(lTabelle)));
		DanButton lPerMail = GUIFactory.getButtonText("Per E-Mail versenden",
				pEvent -> RechnungenPerMailVersendenThread.startSendRechnungen(iController, markierte(lTabelle), "dialog.email.versenden.frage"));
		DanPanel lKnoepfe = new DanPanel(new FlowLayout(FlowLayout.RIGHT));
		lKnoepfe.add(lDrucken);
		lKnoepfe.add(lPerMail);
		lKnoepfe.add(lSchliessen);
		DanPanel lInhalt = new DanPanel(new BorderLayout());
		lInhalt.add(new DanScrollPane(lTabelle), BorderLayout.CENTER);
		lInhalt.add(lKnoepfe, BorderLayout.SOUTH);
		setContentPane(lInhalt);
		// Closing only hides the dialog, so the same instance can be shown again and show()
		// reloads its data.
		getDialog().setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		getDialog().setSize(750, 350);
	}

	/**
	 * Maps each selected view row to its model row before reading iRechnungen, because a sorted or
	 * filtered table would otherwise return the wrong invoice; the result follows the order of the
	 * selected rows and is empty when nothing is selected.
	 */
	private ArrayList<Rechnung> markierte(DanTable pTabelle) {
		ArrayList<Rechnung> lMarkierte = new ArrayList<>();
		for (int lZeile : pTabelle.getSelectedRows()) {
			lMarkierte.add(iRechnungen.get(pTabelle.convertRowIndexToModel(lZeile)));
		}
		return lMarkierte;
	}

	private void drucken(ArrayList<Rechnung> pRechnungen) {
		// A failure while printing is shown through the controller instead of escaping into the
		// button's event handler.
		try {
			RechnungReport2.printRechnungen(iController, this, pRechnungen, false, getDialog(), null, false, false, false, null, null, false, null, null, false);
		} catch (Exception pEx) {
			iController.findAndShowErrorMessage(pEx);
		}
	}

	/** Zeigt die Rechnungen zum aktuellen Datensatz der Maske */
	@Override
	public void show() {
		updatePanelData();
		center();
		super.show();
	}

	/** Liest die Rechnungen neu */
	@Override
	public void updatePanelData() {
		// Cleared first, so an unsaved record, an unsupported type or a failed query leaves an
		// empty table rather than stale rows.
		iRechnungen.clear();
		BusinessObject lAktuell = iController.getCurrentBusinessObject();
		try {
			if (lAktuell instanceof Bewohner && lAktuell.getId() != null) {
				QueryDefinition lQuery = new QueryDefinition(Rechnung.class);
				lQuery.addJoinQuery("RECG_EMPFAENGER_ID", new QueryDefinition(Person.class), false);
				QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
				// Gives the resident join its own alias next to the Person join on the recipient.
				lBewohner.setAlternativeAlias('B');
				lQuery.addJoinQuery("RECG_PERSCLIENT_ID", lBewohner, false);
				lQuery.setWhereClause("RECG_PERSCLIENT_ID = ?", lAktuell.getId());
				// Oldest invoice first; invoices of the same date are ordered by number.
				lQuery.setOrderByClause(" ORDER BY RECG_DATUM, RECG_NUMMER");
				iRechnungen.addAll(lQuery.executeQuery(iController.getDanConnection()));
			} else if (lAktuell instanceof Person && lAktuell.getId() != null) {
				iRechnungen.addAll(Rechnung.queryRechnungsHistorie(lAktuell.getId()));
			}
		} catch (Exception pEx) {
			iController.findAndShowErrorMessage(pEx);
		}
		iModell.fireTableDataChanged();
	}

	/** Nach einer Aenderung dieser Rechnungen (z.B. dem Versand per Mail): ihre neuen Staende anzeigen */
	public void updatePanelData(List<Rechnung> pRechnungen) {
		for (Rechnung lRechnung : pRechnungen) {
			// indexOf compares with equals, so only invoices already listed are replaced by their
			// new state; others are ignored and no rows are added.
			int lIndex = iRechnungen.indexOf(lRechnung);
			if (lIndex >= 0) {
				iRechnungen.set(lIndex, lRechnung);
			}
		}
		iModell.fireTableDataChanged();
	}

	/**
	 * The dialog has no record of its own.
	 */
	@Override
	public BusinessObject getCurrentBusinessObject() {
		return null;
	}

	/** Die Historie zeigt nur an */
	@Override
	public BusinessObject getSaveBusinessObject() {
		return null;
	}

	/**
	 * Nothing to save, returned as an empty list rather than null.
	 */
	@Override
	public ArrayList<? extends BusinessObject> getSaveDetailDataList() {
		return new ArrayList<>();
	}

	/**
	 * The column named by the validation error is returned as the field to focus.
	 */
	@Override
	public String requestFieldFocus(DanFieldValidationException pEx) {
		return pEx.getColumnName();
	}
}
