/*
 * Reads a year, loads that year's invoice positions of the current Mandant with the invoice,
 * service, tax, client and recipient joined, and groups them by client, recipient and debtor
 * number. Each group becomes one row of a main model whose last column holds a nested model of
 * amounts, with one row per Bezeichnung and one column per month plus a total.
 * MDDanReporterReportHandler turns the main model into a document, which MDReportHandler prints.
 */
package dan.danReport.util.jahresabrechnung;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.util.allergienKostform.MDDanReporterReportHandler;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.exceptionHandling.DanValidationException;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.util.AusbildungsumlageImEEE;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.Money;
import dan.util.Uhr;
import dan.zippzapp.manuelleDok.util.MDReportHandler;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

/**
 * Startet die Jahresuebersicht der Rechnungspositionen (Menue "Berichte"): die Positionen der im
 * eingegebenen Jahr datierten Rechnungen des aktuellen Mandanten, je Bewohner und Empfaenger (mit
 * Debitor) eine Zeile und darunter die Betraege je Bezeichnung und Monat (getBetraegeMap) mit ihrer
 * Summe, in der Druckvorschau.
 */
public class BewohnerEmpfaengerPositionenReport {

	private static final String TITEL = "Jahresübersicht Rechnungspositionen";

	public static void start() {
		Window lOwner = Application.getInstance().getOwner();
		try {
			String lJahr = JOptionPane.showInputDialog(lOwner, "Jahr", String.valueOf(Uhr.getTime().getYear()));
			if (lJahr != null) {
				int lJahrZahl;
				try {
					lJahrZahl = Integer.parseInt(lJahr.trim());
				} catch (NumberFormatException pEx) {
					// A non-numeric entry becomes a validation error and is shown by the catch
					// below like any other failure.
					throw new DanValidationException("Ungültiges Jahr: " + lJahr);
				}
				print(lJahrZahl);
			}
		} catch (Exception pEx) {
			AbstractController.showErrorMessage(pEx, lOwner);
		}
	}

	private static void print(int pJahr) throws Exception {
		DanConnection lConnection = Application.getInstance().getDanConnection();
		QueryDefinition lQuery = new QueryDefinition(RechnungsPosition.class);
		lQuery.addJoinQuery(RechnungsPosition.REPO_RECG_ID, new QueryDefinition(Rechnung.class));
		lQuery.addJoinQuery(RechnungsPosition.REPO_LEIS_ID, new QueryDefinition(Leistung.class));
		lQuery.addJoinQuery(RechnungsPosition.REPO_REGE_ID, new QueryDefinition(RechnungsSteuer.class));
		QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
		lBewohner.setAlternativeAlias('A');
		lQuery.addJoinQuery(RechnungsPosition.REPO_PERSCLIENT_ID, lBewohner);
		QueryDefinition lEmpfaenger = new QueryDefinition(Person.class);
		lEmpfaenger.setAlternativeAlias('B');
		lQuery.addJoinQuery(RechnungsPosition.REPO_EMPFAENGER_ID, lEmpfaenger);
		// The two date bounds form a half-open range from the start of the year to the start of
		// the next, so the last day counts in full; for 2023 this means dates from 1.1.2023 up to
		// but not including 1.1.2024.
		lQuery.setWhereClause("REPO_RECG_ID IN (SELECT RECG_ID FROM RECHNUNGEN WHERE RECG_MAND_ID = ? AND RECG_DATUM >= ? AND RECG_DATUM < ?)",
				lConnection.getCurrentMandant().getId(), new DanDate(1, 1, pJahr), new DanDate(1, 1, pJahr + 1));
		// Ordering by id gives each group its positions in id order.
		lQuery.setOrderByClause(" ORDER BY REPO_ID");
		HashMap<BewohnerEmpfaengerPositionen, BewohnerEmpfaengerPositionen> lGruppen = new HashMap<>();
		HashMap<Long, Long> lDebitoren = new HashMap<>();
		for (RechnungsPosition lPosition : lQuery.<RechnungsPosition>executeQuery(lConnection)) {
			// The debtor number is looked up once per invoice and reused for that invoice's other
			// positions; computeIfAbsent does not store a null result, so a null is looked up
			// again for every position.
			Long lDebitor = lDebitoren.computeIfAbsent(lPosition.getRechnung().getId(), pId -> Rechnung.getEmpfaengerDebitorenNummer(lPosition.getRechnung()));
			BewohnerEmpfaengerPositionen lGruppe = new BewohnerEmpfaengerPositionen(lPosition.getBewohner(), lDebitor, lPosition.getRechnungsEmpfaenger(),
					lConnection);
			// A new key is built for each position; computeIfAbsent returns the stored group equal
			// to it or stores this one, so the grouping follows the equals and hashCode of
			// BewohnerEmpfaengerPositionen.
			lGruppen.computeIfAbsent(lGruppe, pGruppe -> pGruppe).addPosition(lPosition);
		}
		ArrayList<BewohnerEmpfaengerPositionen> lListe = new ArrayList<>(lGruppen.keySet());
		// The natural order of BewohnerEmpfaengerPositionen sets the row order.
		Collections.sort(lListe);

		// The nested columns add up to 4.5 + 12 * 1.7 + 2 = 26.9 cm, just inside the width of 27
		// given here.
		DanRFlexibleModelDef lBetraegeDef = new DanRFlexibleModelDef("Beträge", "Beträge", true, 27, null, "Beträge", false);
		LinkedHashMap<String, DanRFlexibleColumnDef> lSpalten = new LinkedHashMap<>();
		lSpalten.put("Bezeichnung", spalte(lBetraegeDef, "Bezeichnung", 4.5));
		for (int lMonat = 1; lMonat <= 12; lMonat++) {
			// The columns are named after the months, so the month keys from getBetraegeMap must
			// match DanDateUtil.getMonatName for their amounts to land in a column.
			String lName = DanDateUtil.getMonatName(new DanDate(1, lMonat, pJahr));
			lSpalten.put(lName, spalte(lBetraegeDef, lName, 1.7));
		}
		lSpalten.put("Summe", spalte(lBetraegeDef, "Summe", 2));
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef(TITEL);
		// These three columns alone add up to 19 cm, more than the 18 cm portrait width the
		// handler checks.
		DanRFlexibleColumnDef lBewohnerSpalte = spalte(lDef, "Bewohner", 8);
		DanRFlexibleColumnDef lEmpfaengerSpalte = spalte(lDef, "Empfänger", 8);
		DanRFlexibleColumnDef lDebitorSpalte = spalte(lDef, "Debitor", 3);
		// Added last, the amounts model becomes the final column of each main row.
		lDef.addColumnDef(lBetraegeDef);
		DanRModelDefault lModel = new DanRModelDefault(lDef);
		for (int i = 0; i < lListe.size(); i++) {
			BewohnerEmpfaengerPositionen lGruppe = lListe.get(i);
			lModel.setValueAt(lGruppe.getBewohner().getNachnameVorname(), i, lBewohnerSpalte);
			lModel.setValueAt(lGruppe.getEmpfaenger().getNachnameVorname(), i, lEmpfaengerSpalte);
			// A missing debtor number leaves the cell empty.
			lModel.setValueAt(lGruppe.getEmpfaengerDebitorNr() == null ? null : lGruppe.getEmpfaengerDebitorNr().toString(), i, lDebitorSpalte);
			DanRModelDefault lBetraege = new DanRModelDefault(lBetraegeDef);
			int lZeile = 0;
			// The TreeMap sorts the Bezeichnungen alphabetically, and each one gets its own nested
			// row.
			for (Map.Entry<String, HashMap<String, Money>> lBezeichnung : new TreeMap<>(lGruppe.getBetraegeMap(new AusbildungsumlageImEEE()))
					.entrySet()) {
				lBetraege.setValueAt(lBezeichnung.getKey(), lZeile, lSpalten.get("Bezeichnung"));
				Money lSumme = Money.createMoneyMitBetragNull();
				for (Map.Entry<String, Money> lMonat : lBezeichnung.getValue().entrySet()) {
					lBetraege.setValueAt(lMonat.getValue(), lZeile, lSpalten.get(lMonat.getKey()));
					// The total is reassigned from each add; a Bezeichnung with 100 in January and
					// 50 in March gets 150 under Summe and nothing in the other months.
					lSumme = lSumme.add(lMonat.getValue());
				}
				// The increment after writing the total moves the next Bezeichnung to the next
				// row.
				lBetraege.setValueAt(lSumme, lZeile++, lSpalten.get("Summe"));
			}
			lModel.setValueAt(lBetraege, i, lBetraegeDef);
		}
		MDDanReporterReportHandler lHandler = new MDDanReporterReportHandler();
		// The year goes only into the title; the report name stays the plain title.
		lHandler.setData(null, lModel, TITEL + " " + pJahr, TITEL);
		new MDReportHandler(null).print(lHandler.buildDocument());
	}

	/**
	 * Registers a text-typed column of the given width in cm on the definition and returns it, so
	 * that values can be set by column object instead of by index.
	 */
	private static DanRFlexibleColumnDef spalte(DanRFlexibleModelDef pModelDef, String pName, double pBreiteCm) {
		DanRFlexibleColumnDef lSpalte = new DanRFlexibleColumnDef(pName, String.class);
		lSpalte.setMDSize(pBreiteCm);
		pModelDef.addColumnDef(lSpalte);
		return lSpalte;
	}
}
