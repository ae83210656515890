/*
 * Shared static fixture for the finance tests. connect() must run first: it sets the connection,
 * the full-time care type and the billing run, and every other helper reads these from static
 * fields. The builders create and save master data (accounts, services, residents, payers) through
 * save, which passes everything to TransactionHandler on the shared connection. rechnung inserts
 * an invoice and its positions directly in one transaction. gutschrift deletes an invoice and
 * reads back the credit note. The first connect also starts a daemon thread that disposes modal
 * dialogs left open.
 */
package dan.finanz;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

import dan.application.Application;
import dan.database.DanConnection;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bank;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.MandantAdresse;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsVersion;
import dan.stammdaten.businessObjects.Rechnungslauf;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.Transaction;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.test.CareMasken;
import dan.test.DanTestDatabase;
import dan.util.AngebrocheneZeitraumBehandlung;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.Personentyp;
import dan.util.RechnungArt;
import dan.util.logging.DanLogger;

/** Testdaten der Finanztests: die Verbindung der Anwendung und Bewohner, Kostentraeger, Leistungen und Rechnungen */
public final class FinanzTestDaten {

	/**
	 * Set by the first connect and reused afterwards. Until connect has run it is null, so save,
	 * euro and the builders all depend on that call.
	 */
	private static DanConnection sConnection;
	/**
	 * The single care type created in connect. Services, admissions and invoices built here all
	 * refer to it.
	 */
	private static Pflegeart sStationaer;
	/**
	 * Billing run created in connect and assigned to each service built by leistung.
	 */
	private static Rechnungslauf sLauf;
	/**
	 * Next invoice number handed out by rechnung. It starts at 5000, grows by one per invoice and
	 * is shared by every test that uses this class.
	 */
	private static long sNummer = 5000;

	private FinanzTestDaten() {
	}

	/** Die Verbindung zur Testdatenbank als Verbindung der Anwendung, angemeldet als ADMIN (ohne Oberflaeche oder ueber den Anmeldedialog) */
	public static synchronized DanConnection connect() throws Exception {
		// Only the first call does the setup; later calls return the stored connection. The care
		// type, billing run and dialog guard are therefore created once per loaded class.
		if (sConnection == null) {
			// If a mask test has already logged in through the login dialog, that connection is
			// reused, so data and masks work on the same connection.
			if (Application.isInstance() && Application.getInstance().getDanConnection() != null) {
				// ueber den Anmeldedialog angemeldet (Tests der Masken)
				sConnection = Application.getInstance().getDanConnection();
			} else {
				DanTestDatabase.connect().disconnect();
				// The program is set up, installed in the old framework and activated only when it
				// is not already the active program.
				if (DanProgram.getActivatedProgram() != DanProgram.TulZZ2) {
					DanProgram.TulZZ2.setUp();
					new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.TulZZ2);
					DanProgram.TulZZ2.activate();
				}
				sConnection = DanConnection.getDanConnection();
				sConnection.connect("ADMIN", "ADMIN");
				Application.getInstance(sConnection);
			}
			// Runs on both paths, so the current client is reloaded before euro or parameter read
			// it.
			sConnection.refreshMandant();
			// The guard thread is started only here, so there is at most one per loaded class.
			dialogWache();
			sStationaer = new Pflegeart();
			sStationaer.setValue(Pflegeart.PFLA_BEZEICHNUNG, "Stationär");
			sStationaer.setValue(Pflegeart.PFLA_ART, PflegeartTyp.VOLLSTATIONAEREPFLEGE);
			sLauf = new Rechnungslauf();
			sLauf.setValue(Rechnungslauf.RLAU_BEZEICHNUNG, "Monatslauf");
			// Both objects are saved in one transaction before any builder links services,
			// admissions or invoices to them.
			save(sStationaer, sLauf);
		}
		return sConnection;
	}

	/**
	 * Schliesst jeden Dialog ohne Fortschrittsanzeige, der 30 s offen ist: ein unerwarteter modaler Dialog hielte den Test
	 * sonst bis zur Zeitueberschreitung an; so scheitert er an seinen Pruefungen. Titel und Text stehen im Log.
	 */
	private static void dialogWache() {
		// The thread polls once per second. A dialog is timed from the first poll that sees it
		// showing, so it is closed between 30 and about 31 seconds after that poll.
		Thread lWache = new Thread(() -> {
			// Weak keys let entries for windows that are no longer referenced elsewhere drop out
			// of the map.
			Map<Window, Long> lOffenSeit = new WeakHashMap<>();
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException pEx) {
					// An interrupt ends the thread; otherwise it runs until the JVM exits.
					return;
				}
				for (Window lWindow : Window.getWindows()) {
					// Non-dialogs, hidden dialogs and dialogs holding a progress bar lose their
					// start time. A dialog that is hidden and shown again therefore gets a fresh
					// 30 seconds.
					if (!(lWindow instanceof JDialog) || !lWindow.isShowing() || CareMasken.suche(lWindow, JProgressBar.class) != null) {
						lOffenSeit.remove(lWindow);
					} else if (System.currentTimeMillis() - lOffenSeit.computeIfAbsent(lWindow, pWindow -> System.currentTimeMillis()) > 30_000) {
						DanLogger.getLogger().error("Test: offener Dialog geschlossen: " + ((JDialog) lWindow).getTitle() + ": " + CareMasken.text(lWindow));
						// The entry is removed before disposal, so the same dialog shown again
						// later starts a new count.
						lOffenSeit.remove(lWindow);
						// dispose is queued on the event dispatch thread, where Swing components
						// must be changed.
						EventQueue.invokeLater(lWindow::dispose);
					}
				}
			}
		}, "Dialogwache");
		// As a daemon the thread does not keep the JVM alive after the tests finish.
		lWache.setDaemon(true);
		lWache.start();
	}

	/** Die Pflegeart der Testdaten (vollstationaer) */
	public static Pflegeart stationaer() {
		return sStationaer;
	}

	public static void save(BusinessObject... pObjekte) throws Exception {
		// All given objects are saved in one TransactionHandler call on the shared connection.
		TransactionHandler.save(sConnection, List.of(pObjekte), null);
	}

	public static Money euro(String pBetrag) {
		// BigDecimal parses the string exactly, e.g. "40.00" keeps two decimals. A non-numeric
		// string throws NumberFormatException. The currency is the current client's home currency.
		return new Money(new BigDecimal(pBetrag), sConnection.getCurrentMandant().getHauswaehrung());
	}

	/** Setzt den Systemparameter pBezeichnung des Mandanten auf pWert */
	public static void parameter(String pBezeichnung, String pWert) throws Exception {
		// An existing parameter for the current client is updated. Only when none exists is a new
		// one created and bound to the client, so repeated calls do not add duplicates.
		SystemParameter lParameter = SystemParameter.getParameterForCurrentMand(pBezeichnung);
		if (lParameter == null) {
			lParameter = new SystemParameter();
			lParameter.setValue("SYPA_BEZEICHNUNG", pBezeichnung);
			lParameter.setValue("SYPA_MAND_ID", sConnection.getCurrentMandant());
		}
		lParameter.setValue("SYPA_WERT", pWert);
		save(lParameter);
	}

	/** Die Adresse des Mandanten (kein Schirm bearbeitet sie): Anschrift, IK, Telefon, E-Mail und Bankverbindung bei pBank */
	public static void mandantAdresse(Bank pBank) throws Exception {
		MandantAdresse lAdresse = new MandantAdresse();
		lAdresse.setPersonentyp(Personentyp.MANDANT);
		lAdresse.setNachname("Haus Sonnenblick");
		lAdresse.setValue("PERS_STRASSE", "Lindenweg 3");
		lAdresse.setValue("PERS_POSTLEITZAHL", "44269");
		lAdresse.setValue("PERS_ORT", "Dortmund");
		lAdresse.setValue("PERS_TELEFON_DIENSTLICH", "0231 123450");
		lAdresse.setValue("PERS_EMAIL", "verwaltung@sonnenblick.de");
		lAdresse.setInstitutionsKennzeichen("260512345");
		lAdresse.setBankIban("DE02120300000000202051");
		lAdresse.setBankverbindung(pBank);
		// The address is saved first so the client can be linked to a stored row.
		save(lAdresse);
		Mandant lMandant = sConnection.getCurrentMandant();
		lMandant.setValue(Mandant.MAND_ADRESSE_ID, lAdresse);
		save(lMandant);
		// Reloads the connection's current client so later reads of getCurrentMandant see the new
		// address.
		sConnection.refreshMandant();
	}

	public static Sachkonto sachkonto(long pNummer) throws Exception {
		Sachkonto lKonto = new Sachkonto();
		lKonto.setValue(Sachkonto.SAKO_NUMMER, pNummer);
		save(lKonto);
		return lKonto;
	}

	public static Leistung leistung(String pNummer, String pBezeichnung, Sachkonto pKonto) throws Exception {
		// A per-day service linked to the shared care type and billing run, valid from 1 Jan 2024.
		Leistung lLeistung = new Leistung();
		lLeistung.setValue("LEIS_NUMMER", pNummer);
		lLeistung.setValue("LEIS_BEZEICHNUNG", pBezeichnung);
		lLeistung.setValue("LEIS_EINHEIT", Einheit.TAG);
		lLeistung.setValue("LEIS_PFLA_ID", sStationaer);
		lLeistung.setValue("LEIS_RLAU_ID", sLauf);
		lLeistung.setValue("LEIS_SAKO_ID", pKonto);
		lLeistung.setValue("LEIS_ANGEBR_MONAT", AngebrocheneZeitraumBehandlung.SEPARAT_PLANEN);
		// All seven flags are set explicitly to false rather than left unset.
		for (String lKennzeichen : new String[] { "LEIS_AUTOBERECH_KZ", "AUFNAHMEMONAT_KZ", "LEIS_ENTLASSMONAT_KZ", "TEXT_AENDERN_KZ", "LEIS_KOST_ZIM_KZ",
				"LEIS_KART_ZIM_KZ", Leistung.LEIS_EINZELNACH_KZ }) {
			lLeistung.setValue(lKennzeichen, Boolean.FALSE);
		}
		lLeistung.setValue("LEIS_GUELTIG_VON", new DanDate(1, 1, 2024));
		save(lLeistung);
		return lLeistung;
	}

	/** Ein gespeicherter Bewohner mit Aufenthalt ab 2023 und (ohne null) Fibu-Kontonummer */
	public static Bewohner bewohner(String pNachname, Long pFibuKontoNr) throws Exception {
		Bewohner lBewohner = new Bewohner();
		lBewohner.setNachname(pNachname);
		lBewohner.setVorname("Erna");
		lBewohner.setGeburtsdatum(new DanDate(3, 4, 1935));
		lBewohner.setValue("PERS_GESCHLECHT", dan.util.Geschlecht.WEIBLICH);
		lBewohner.setValue("PERS_LASTSCHR_KZ", Boolean.FALSE);
		lBewohner.setFibuKontoNr(pFibuKontoNr);
		// The resident is saved first; the admission record that refers to it is saved in a
		// separate call.
		save(lBewohner);
		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(lBewohner);
		lAufnahme.setPflegeart(sStationaer);
		// The admission starts on 1 Jan 2023, a year before the services built by leistung become
		// valid.
		lAufnahme.setGueltigVon(new DanDate(1, 1, 2023));
		lAufnahme.setValue(Aufnahmehistorie.AUHI_BEWERBER_KZ, Boolean.FALSE);
		save(lAufnahme);
		return lBewohner;
	}

	/** Ein gespeicherter Kostentraeger (z.B. Sozialamt) mit Fibu-Kontonummer und der Beziehung des Bewohners zu ihm ab 2023 */
	public static <T extends Kostentraeger> T kostentraeger(T pTraeger, String pName, Long pFibuKontoNr, KostentraegerBeziehung pBeziehung, KostentraegerArt pArt,
			Bewohner pBewohner, String pAktenzeichen) throws Exception {
		// The person type is social office only when pArt equals the social-aid payer type. Any
		// other type, e.g. self-payer, becomes a health or care insurer.
		pTraeger.setPersonentyp(pArt.equals(KostentraegerArt.createSozialhilfeKostentraegerArt()) ? Personentyp.SOZIALAMT : Personentyp.KRANKEN_PFLEGE_KASSE);
		pTraeger.setNachname(pName);
		pTraeger.setFibuKontoNr(pFibuKontoNr);
		// The payer is saved before the relation that points to it through CLKO_PERSKOST_ID.
		save(pTraeger);
		pBeziehung.setKostentraegerArt(pArt);
		pBeziehung.setBewohner(pBewohner);
		pBeziehung.setValue(KostentraegerBeziehung.CLKO_PERSKOST_ID, pTraeger);
		pBeziehung.setValue(KostentraegerBeziehung.CLKO_VERSICH_NR_AZ, pAktenzeichen);
		pBeziehung.setGueltigVon(new DanDate(1, 1, 2023));
		save(pBeziehung);
		return pTraeger;
	}

	/**
	 * Eine eingefuegte Rechnung (wie sie die Abrechnung schreibt) ueber den Monat von pDatum mit je Leistung einer Position
	 * von 30 Tagen zu pTagessatz
	 */
	public static Rechnung rechnung(Bewohner pBewohner, Person pEmpfaenger, KostentraegerArt pArt, DanDate pDatum, String pTagessatz, Leistung... pLeistungen)
			throws Exception {
		Rechnung lRechnung = new Rechnung();
		lRechnung.setRechnungsArt(RechnungArt.RECHNUNG);
		// Post-increment: the first invoice gets 5000, the next 5001.
		lRechnung.setNummer(Long.valueOf(sNummer++));
		lRechnung.setDatum(pDatum);
		lRechnung.setBewohner(pBewohner);
		lRechnung.setEmpfaenger(pEmpfaenger);
		lRechnung.setKostentraegerArt(pArt);
		lRechnung.setPflegeart(sStationaer);
		// The period runs from the first to the last day of pDatum's month; e.g. 31.3.2024 gives
		// 1.3. to 31.3.2024.
		lRechnung.setGueltigVon(pDatum.getMonatsanfang());
		lRechnung.setGueltigBis(pDatum.getMonatsende());
		// Example: a daily rate of "40.00" and two services give 1200.00 per position and a total
		// of 2400.00. With no services the total is zero and no position is written.
		Money lPositionsSumme = euro(pTagessatz).multiply(30d);
		Money lSumme = lPositionsSumme.multiply((double) pLeistungen.length);
		lRechnung.setGesamtSumme(lSumme);
		lRechnung.setNettoSumme(lSumme);
		lRechnung.setValue(Rechnung.RECG_VERSION, RechnungsVersion.VERSION_3);
		// The invoice and its positions are inserted through the insert handler inside one
		// transaction. The invoice is inserted first so each position can refer to it through
		// REPO_RECG_ID.
		TransactionHandler.save(new Transaction() {
			@Override
			public Object save() throws Exception {
				lRechnung.setTransactionIdentification(BusinessObjectUtil.getInsertHandler(sConnection).insertTable(lRechnung, null));
				for (Leistung lLeistung : pLeistungen) {
					RechnungsPosition lPosition = new RechnungsPosition();
					lPosition.setValue(RechnungsPosition.REPO_RECG_ID, lRechnung);
					lPosition.setValue(RechnungsPosition.REPO_PERSCLIENT_ID, pBewohner);
					lPosition.setValue(RechnungsPosition.REPO_LEIS_ID, lLeistung);
					lPosition.setValue("REPO_BEZEICHNUNG", lLeistung.getBezeichnung());
					lPosition.setValue("REPO_KOSTENTRAEGER", pArt);
					lPosition.setValue("REPO_EMPFAENGER_ID", pEmpfaenger);
					lPosition.setGueltigVon(lRechnung.getGueltigVon());
					// Each position covers 30 days from the first of the month (start plus 29),
					// whatever the month's length. For March 2024 that is 1.3. to 30.3.
					lPosition.setGueltigBis(lRechnung.getGueltigVon().addDays(29));
					lPosition.setAnzahl(30d);
					lPosition.setBetrag(euro(pTagessatz));
					lPosition.setGesamtSumme(lPositionsSumme);
					lPosition.setTransactionIdentification(BusinessObjectUtil.getInsertHandler(sConnection).insertTable(lPosition, null));
				}
				return null;
			}
		}, sConnection);
		return lRechnung;
	}

	/** Die Gutschrift, die das Programm beim Storno der Rechnung pRechnung anlegt */
	public static Rechnung gutschrift(Rechnung pRechnung) throws Exception {
		// The invoice is reloaded by id instead of using pRechnung, marked for deletion and saved.
		// The credit note is then looked up by the original id.
		Rechnung lRechnung = (Rechnung) BusinessObjectUtil.getBusinessObject(pRechnung.getId(), Rechnung.class);
		lRechnung.setShouldBeDeleted(true);
		save(lRechnung);
		return Rechnung.getStornoRechnung(pRechnung.getId());
	}
}
