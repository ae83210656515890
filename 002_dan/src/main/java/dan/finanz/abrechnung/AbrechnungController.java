/*
 * Drives the billing mask: the panel supplies an AbrechnungData, showAbrechnungStartenDialog asks
 * for confirmation, runs Abrechnung inside a progress runner and hands the new invoices and
 * messages to the invoice report. getBewohner narrows the residents first by admissions per care
 * type, then by cost-bearer kind and optionally by open review periods. The two history dialogs
 * fill a read-only table model and show it through zeige, which returns the table only when the
 * action button closed the dialog; the caller then acts on the selected rows. getBewohner and the
 * history dialogs catch exceptions and show them with findAndShowErrorMessage instead of passing
 * them on.
 */
package dan.finanz.abrechnung;

import dan.application.Application;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.database.QueryDefinition;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.abrechnung.Abrechnung;
import dan.finanz.rechnungReport.RechnungReport2;
import dan.finanz.sepa.SEPAGutschriftDatei;
import dan.gui.DanButton;
import dan.gui.DanDialog;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.gui.progressbar.DanProgressRunner;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPruefZeitraum;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohngruppe;
import dan.util.DanDate;
import dan.util.KostentraegerSammel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Die Maske Abrechnung: waehlt Bewohner fuer den Abrechnungslauf aus, startet ihn (mit Druck der Rechnungen und der
 * Fehler und Hinweise) und zeigt die bisherigen Rechnungen und die noch zu pruefenden Zeitraeume (Sollstorno).
 */
public class AbrechnungController extends BasicController
{
	public AbrechnungController()
	{
		super(ResourceBundle.getBundle("dan.resources.abrechnung"));
		setBasicRecht(StatPflegeRechte.TAB_ABRECHNUNG_EINSTELLUNGEN);
	}

	/** Ohne Navigation: ein leeres Modell, die Maske zeigt gleich ihre Einstellungen (newBusinessObject) */
	@Override
	protected BasicModel buildModel() throws Exception
	{
		return new BasicModel(this, resources)
		{
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception
	{
		return new AbrechnungPanel(this, resources);
	}

	@Override
	protected String buildFrameTitle()
	{
		return resources.getString("frame.title");
	}

	@Override
	public boolean hasNavigation()
	{
		return false;
	}

	@Override
	public void updateMask()
	{
		super.updateMask();
		// The panel may not exist yet when updateMask runs, hence the null check; the cast holds
		// because buildPanel only ever creates an AbrechnungPanel, which receives the modify
		// permission so it can enable or disable its fields.
		if (getBasicPanel() != null)
			((AbrechnungPanel) getBasicPanel()).updateMask(isModifyAllowed());
	}

	/**
	 * Die Bewohner, die in der Zeit in einer der Pflegearten aufgenommen sind, im Wohnbereich bzw. in der Wohngruppe
	 * (null: alle), mit einem Kostentraeger der Auswahl (Selbstzahler: jeder); pNurPruefBewohner: nur die mit zu
	 * pruefenden Zeitraeumen.
	 */
	public ArrayList getBewohner(ArrayList pPflegearten, DanDate pVon, DanDate pBis, KostentraegerSammel pKostentraeger, Wohnbereich pWohnbereich,
			Wohngruppe pWohngruppe, boolean pNurPruefBewohner)
	{
		try
		{
			// A resident admitted under several of the chosen care types is found once per care
			// type; the set keeps one id for him and keeps the order in which ids were first
			// found.
			LinkedHashSet<Long> lIds = new LinkedHashSet<>();
			for (Object lPflegeart : pPflegearten)
			{
				// The query window starts at the first day of pVon's month rather than at pVon
				// itself, so a start in mid-month still covers the whole month up to pBis.
				for (Aufnahmehistorie lHistorie : Aufnahmehistorie.queryAufnahmeHistorien(getCurrentMandant(), pVon.getMonatsanfang(), pBis, pWohnbereich, pWohngruppe,
						(Pflegeart) lPflegeart))
					lIds.add(lHistorie.getBewohner().getId());
			}
			// Returns early when no admission matched, so the resident query never runs with an
			// empty id list.
			if (lIds.isEmpty())
				return new ArrayList();
			// All collected ids are loaded in a single query on PERS_ID.
			ArrayList<Bewohner> lBewohner = new QueryDefinition(Bewohner.class).executeQuery("PERS_ID", new ArrayList<>(lIds));
			// No cost-bearer filter is applied when no selection is given or the selection
			// contains the self-payer tag "SZ". Otherwise a resident stays only if at least one of
			// his relations in the window has a cost-bearer kind whose database tag is in the
			// selection. A resident with no relation at all gets the empty default list, so
			// noneMatch is true and he is removed.
			if (pKostentraeger != null && !pKostentraeger.getDatabaseTagsAsArrayList().contains("SZ"))
			{
				HashMap<Long, ArrayList<KostentraegerBeziehung>> lBeziehungen = KostentraegerBeziehung.queryAllKostentraegerBeziehungen(lBewohner, pVon.getMonatsanfang(), pBis);
				lBewohner.removeIf(pBewohner -> lBeziehungen.getOrDefault(pBewohner.getId(), new ArrayList<>()).stream()
						.noneMatch(pBeziehung -> pKostentraeger.getDatabaseTagsAsArrayList().contains(pBeziehung.getKostentraegerArt().getDatabaseTag())));
			}
			if (pNurPruefBewohner)
			{
				QueryDefinition lPruef = new QueryDefinition(RechnungsPruefZeitraum.class);
				// Only review periods starting on or before the end of pBis's day count; a period
				// starting later does not keep a resident in the list.
				lPruef.setWhereClause(RechnungsPruefZeitraum.REPZ_GUELTIG_VON + " <= ?", pBis.getEndOfDay());
				ArrayList<RechnungsPruefZeitraum> lZeitraeume = lPruef.executeQuery(RechnungsPruefZeitraum.REPZ_PERSCLIENT_ID, lBewohner);
				// A resident stays if some review period's resident reference equals him.
				lBewohner.removeIf(pBewohner -> lZeitraeume.stream().noneMatch(pZeitraum -> pZeitraum.getValue(RechnungsPruefZeitraum.REPZ_PERSCLIENT_ID).equals(pBewohner)));
			}
			return lBewohner;
		}
		catch (Exception lEx)
		{
			findAndShowErrorMessage(lEx);
			// On failure the caller gets an empty list after the message, never an exception.
			return new ArrayList();
		}
	}

	/**
	 * Fragt nach, ob der Lauf mit den Angaben der Maske starten soll, fuehrt ihn aus und druckt die neuen Rechnungen
	 * mit den Fehlern und Hinweisen des Laufs.
	 */
	public void showAbrechnungStartenDialog()
	{
		AbrechnungData lDaten = ((AbrechnungPanel) getBasicPanel()).getAbrechnungData();
		// Without an invoice date the run does not start, and no message is shown here.
		if (lDaten.getRechnungsDatum() == null)
			return;
		if (lDaten.getBewohner().isEmpty())
		{
			showInformationMessageBox(resources.getString("dialog.start.keineBewohner"), getBasicWindow());
			return;
		}
		// In automatic mode <von> shows the end month as well, because each resident is then
		// billed from his own earliest review period: with the end in March, both <von> and <bis>
		// read March.
		String lText = resources.getString("dialog.start.text").replace("<anzahl>", String.valueOf(lDaten.getBewohner().size()))
				.replace("<von>", (lDaten.isAutomatik() ? lDaten.getAbrechnungBis() : lDaten.getAbrechnungVon()).toMonthYearString())
				.replace("<bis>", lDaten.getAbrechnungBis().toMonthYearString()).replace("<datum>", lDaten.getRechnungsDatum().toString());
		if (!YES_OPTION.equals(showYesNoMessageBox(lText, resources.getString("dialog.start.titel"))))
			return;

		// The Abrechnung is created here, but its work runs in construct, which the runner
		// executes with its progress display.
		Abrechnung lAbrechnung = new Abrechnung(lDaten, getDanConnection());
		DanProgressRunner lLauf = new DanProgressRunner(this, getBasicWindow())
		{
			@Override
			public void construct() throws Exception
			{
				setDisplayText(resources.getString("dialog.start.laeuft"));
				lAbrechnung.fuehreDurch();
			}
		};
		lLauf.startProgress();
		// An exception from fuehreDurch comes back as the runner's return value; it is shown and
		// nothing is printed.
		if (lLauf.getReturn() instanceof Exception)
		{
			findAndShowErrorMessage((Exception) lLauf.getReturn());
			return;
		}
		zeigeErgebnis(lDaten, lAbrechnung);
	}

	private void zeigeErgebnis(AbrechnungData pDaten, Abrechnung pAbrechnung)
	{
		// Three outcomes: no invoices and no messages gives only the no-change notice; messages
		// without invoices appends each message on its own line to that notice; any invoice leads
		// to printing.
		if (pAbrechnung.getRechnungen().isEmpty() && pAbrechnung.getFehlermeldungen().isEmpty())
		{
			showInformationMessageBox(resources.getString("info.leistungsplanung.keineAenderung"), getBasicWindow());
			return;
		}
		if (pAbrechnung.getRechnungen().isEmpty())
		{
			StringBuilder lText = new StringBuilder(resources.getString("info.leistungsplanung.keineAenderung"));
			for (Fehlermeldung lMeldung : pAbrechnung.getFehlermeldungen())
				lText.append('\n').append(lMeldung);
			showInformationMessageBox(lText.toString(), getBasicWindow());
			return;
		}
		try
		{
			// Service records are passed only when the user asked to print them, otherwise null;
			// the messages and the run itself go along so the report can print them with the
			// invoices.
			RechnungReport2.printRechnungen(this, null, pAbrechnung.getRechnungen(), false, getBasicWindow(),
					pDaten.isLeistungsnachweisDruckenErwuenscht() ? pAbrechnung.getRechnungenMitLeistungsnachweisen() : null, false, false, false, null, null, false,
					pAbrechnung.getFehlermeldungen(), pAbrechnung, false);
		}
		catch (Exception lEx)
		{
			findAndShowErrorMessage(lEx);
		}
	}

	/** Zeigt die Rechnungen des Mandanten (die neuesten zuerst) mit Zeitraum, Empfaenger, Betrag und Storno. */
	public void showAbrechnungHistorieDialog()
	{
		try
		{
			QueryDefinition lQuery = new QueryDefinition(Rechnung.class);
			// Only the current client's invoices, newest date first and within a date highest
			// number first, at most 200 rows.
			lQuery.setWhereClause("RECG_MAND_ID = ?", getCurrentMandant().getId());
			lQuery.setOrderByClause(" ORDER BY RECG_DATUM DESC, RECG_NUMMER DESC");
			lQuery.setMaxRowReading(200);
			ArrayList<Rechnung> lRechnungen = lQuery.executeQuery(getDanConnection());
			DefaultTableModel lModel = tabelle("historie.spalten");
			for (Rechnung lRechnung : lRechnungen)
			{
				// Each invoice is loaded again by id to get its recipient, so the dialog makes one
				// extra load per row, up to 200.
				Rechnung lMitEmpfaenger = Rechnung.getRechnungMitEmpfaenger(lRechnung.getId());
				// A null cancel flag counts as not cancelled through Boolean.TRUE.equals, giving
				// an empty cell instead of a reason.
				lModel.addRow(new Object[] { lRechnung.getDatum(), lRechnung.getNummer(), lRechnung.getRechnungsArt(), lMitEmpfaenger.getEmpfaenger(),
						lRechnung.getKostentraegerArt(), lRechnung.getGueltigVon() + " - " + lRechnung.getGueltigBis(), lRechnung.getGesamtSumme(),
						Boolean.TRUE.equals(lRechnung.getStorniert()) ? lRechnung.getStornogrund() : "" });
			}
			// markierte Gutschriften als SEPA-Ueberweisung
			DanTable lTabelle = zeige(resources.getString("historie.titel"), lModel, resources.getString("historie.sepaGutschrift"));
			// The table is returned only when the SEPA button closed the dialog; the selection may
			// still be empty, and the list passed on is then empty.
			if (lTabelle != null)
			{
				ArrayList<Rechnung> lMarkierte = new ArrayList<>();
				for (int lZeile : lTabelle.getSelectedRows())
				{
					// Model row i matches list index i because rows were added in list order;
					// converting the view row keeps that match when the table view is sorted.
					lMarkierte.add(lRechnungen.get(lTabelle.convertRowIndexToModel(lZeile)));
				}
				SEPAGutschriftDatei.starte(this, lMarkierte);
			}
		}
		catch (Exception lEx)
		{
			findAndShowErrorMessage(lEx);
		}
	}

	/**
	 * Zeigt die Zeitraeume, die wegen nachtraeglicher Aenderungen neu abzurechnen sind (Sollstorno); mit dem Recht
	 * auf die Pruefzeiten lassen sich ausgewaehlte loeschen.
	 */
	public void showSollstornoHistorieDialog()
	{
		try
		{
			QueryDefinition lQuery = new QueryDefinition(RechnungsPruefZeitraum.class);
			// The resident is joined so the first column can show the resident object itself.
			lQuery.addJoinQuery(RechnungsPruefZeitraum.REPZ_PERSCLIENT_ID, new QueryDefinition(Bewohner.class));
			lQuery.setWhereClause("REPZ_MAND_ID = ?", getCurrentMandant().getId());
			lQuery.setOrderByClause(" ORDER BY " + RechnungsPruefZeitraum.REPZ_GUELTIG_VON);
			ArrayList<RechnungsPruefZeitraum> lZeitraeume = lQuery.executeQuery(getDanConnection());
			DefaultTableModel lModel = tabelle("sollstorno.spalten");
			for (RechnungsPruefZeitraum lZeitraum : lZeitraeume)
			{
				lModel.addRow(new Object[] { lZeitraum.getValue(RechnungsPruefZeitraum.REPZ_PERSCLIENT_ID), lZeitraum.getGueltigVon(),
						lZeitraum.getValue(RechnungsPruefZeitraum.REPZ_GUELTIG_BIS), lZeitraum.getValue(RechnungsPruefZeitraum.REPZ_GRUND),
						lZeitraum.getValue(RechnungsPruefZeitraum.REPZ_ZEITPUNKT) });
			}
			// Without modify rights on review periods no delete button is offered, so zeige
			// returns null and nothing can be deleted.
			DanTable lTabelle = zeige(resources.getString("sollstorno.titel"),
					lModel, Application.hasModifyRights(StatPflegeRechte.EXEC_ABRECHNUNGS_PRUEF_ZEITEN) ? resources.getString("sollstorno.loeschen") : null);
			// Closing through the delete button with no row selected deletes nothing.
			if (lTabelle != null && lTabelle.getSelectedRowCount() > 0)
			{
				ArrayList<RechnungsPruefZeitraum> lLoeschen = new ArrayList<>();
				for (int lZeile : lTabelle.getSelectedRows())
				{
					RechnungsPruefZeitraum lZeitraum = lZeitraeume.get(lTabelle.convertRowIndexToModel(lZeile));
					// Each selected period is only flagged here; all of them are deleted together
					// by the following save.
					lZeitraum.setShouldBeDeleted(true);
					lLoeschen.add(lZeitraum);
				}
				TransactionHandler.save(lLoeschen);
			}
		}
		catch (Exception lEx)
		{
			findAndShowErrorMessage(lEx);
		}
	}

	/** Ein Tabellenmodell mit den Spaltenueberschriften aus pSpaltenKey (durch ";" getrennt), nicht editierbar */
	private DefaultTableModel tabelle(String pSpaltenKey)
	{
		// The header string is split on ";", so "A;B;C" gives three columns; every row array added
		// later must have as many entries as the header list.
		return new DefaultTableModel(resources.getString(pSpaltenKey).split(";"), 0)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int pRow, int pColumn)
			{
				return false;
			}
		};
	}

	/**
	 * Zeigt das Modell modal in einer Tabelle; mit pAktion einen Knopf, der den Dialog schliesst und die Tabelle
	 * (mit ihrer Auswahl) liefert, sonst null.
	 */
	private DanTable zeige(String pTitel, DefaultTableModel pModel, String pAktion)
	{
		DanDialog lDialog = new DanDialog(getBasicWindow(), pTitel, true);
		DanTable lTabelle = new DanTable(pModel);
		DanPanel lPanel = new DanPanel();
		lPanel.setLayout(new BorderLayout());
		lPanel.add(new DanScrollPane(lTabelle), BorderLayout.CENTER);
		DanPanel lKnoepfe = new DanPanel();
		lKnoepfe.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// A one-element array, because the button's lambda can only capture effectively final
		// locals but must record that it was used.
		boolean[] lAusgefuehrt = new boolean[1];
		if (pAktion != null)
		{
			// die Aktion gilt fuer alle markierten Zeilen
			lTabelle.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			DanButton lAktion = new DanButton(pAktion);
			lAktion.addActionListener(pEvent -> {
				lAusgefuehrt[0] = true;
				lDialog.closeDialog();
			});
			lKnoepfe.add(lAktion);
		}
		DanButton lSchliessen = new DanButton(resources.getString("dialog.schliessen"));
		lSchliessen.addActionListener(pEvent -> lDialog.closeDialog());
		lKnoepfe.add(lSchliessen);
		lPanel.add(lKnoepfe, BorderLayout.SOUTH);
		lDialog.setContentPane(lPanel);
		lDialog.setSize(900, 500);
		lDialog.center();
		lDialog.setVisible(true);
		// Reading the flag right after setVisible relies on the dialog being modal, so this line
		// is reached only once the dialog has closed.
		return lAusgefuehrt[0] ? lTabelle : null;
	}
}
