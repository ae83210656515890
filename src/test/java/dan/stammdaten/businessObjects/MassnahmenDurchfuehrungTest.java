/*
 * Checks measure executions against the database. The helper heute builds a filter for one
 * resident, one measure type and the current day over all shifts of the connection, optionally
 * adding the completed filter entry, and runs the query. The tests cover three cases: planned
 * executions that come from appointments and are then all completed, the rule that a completed
 * execution needs a completion time, and a pain execution. In the pain case a finger test above
 * the maximum acceptable pain level yields a handover report, while a background thread closes the
 * dialogs that the save shows.
 */
package dan.stammdaten.businessObjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.database.DanConnection;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.filterpanel.SchichtenFilterPanel;
import dan.util.DanDate;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.stammdaten.businessObjects.util.Schmerz_Frage_Key;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Durchfuehrungen von Massnahmen auf PostgreSQL: geplante aus den Terminen, Pruefung, alles erledigen, Schmerzbericht */
class MassnahmenDurchfuehrungTest {

	/**
	 * Obtained from BoTestDaten.pflege, shared by all tests and opened once.
	 */
	private static DanConnection sConnection;

	@BeforeAll
	static void anmelden() throws Exception {
		sConnection = BoTestDaten.pflege();
	}

	/**
	 * Queries the executions of pBewohner of type pArt from the start of today to the start of the
	 * next day; the tests below show that completed ones drop out unless pMitErledigten adds
	 * FILTER_ERLEDIGT to the shift list.
	 */
	private static ArrayList<MassnahmenDurchfuehrung> heute(Bewohner pBewohner, MassnahmeArt pArt, boolean pMitErledigten) throws Exception {
		DanDate lHeute = Uhr.getTime().getStartOfDay();
		// The shifts are copied into a list of Object so that the completed-filter entry, which is
		// not a shift, can be added to it.
		ArrayList<Object> lSchichten = new ArrayList<>(sConnection.getSchichten());
		if (pMitErledigten) {
			lSchichten.add(SchichtenFilterPanel.FILTER_ERLEDIGT);
		}
		MassnahmenDurchfuehrung.Filter lFilter = new MassnahmenDurchfuehrung.Filter(pBewohner, lHeute, lHeute.getNextDay(), lSchichten,
			new ArrayList<>(List.of(pArt)), sConnection, true);
		return MassnahmenDurchfuehrung.queryMassnahmenDurchfuehrung(lFilter, sConnection);
	}

	@Test
	void termineErgebenGeplanteDurchfuehrungenDieAllesErledigenAbschliesst() throws Exception {
		Bewohner lBewohner = BoTestDaten.bewohner("Termin");
		Massnahme lMassnahme = BoTestDaten.massnahme(lBewohner, MassnahmeArt.BEHANDLUNGSPFLEGE, "Blutdruck messen");
		// Two appointments, at 8 and at 18 hours and valid since yesterday, so today yields
		// exactly two planned executions.
		for (int lStunde : new int[] { 8, 18 }) {
			MassnahmenTermin lTermin = new MassnahmenTermin();
			lTermin.setMassnahme(lMassnahme);
			lTermin.setGueltigVon(Uhr.getTime().getPreviousDay());
			lTermin.setValue(MassnahmenTermin.MSTE_UHRZEIT, Uhr.getTime().getStartOfDay().getNextHour(lStunde));
			TransactionHandler.save(sConnection, List.of(lTermin), null);
		}

		ArrayList<MassnahmenDurchfuehrung> lGeplant = heute(lBewohner, MassnahmeArt.BEHANDLUNGSPFLEGE, false);
		assertEquals(2, lGeplant.size());
		// Planned executions come only from the query: their ID is null because nothing has been
		// stored for them yet.
		assertTrue(lGeplant.stream().allMatch(pDurchf -> DurchfuehrungsStatus.GEPLANT.equals(pDurchf.getStatus()) && pDurchf.getId() == null));

		// allesErledigen turns the planned list into what is saved; afterwards the plain query is
		// empty, and the query with completed ones returns both with a completion time.
		TransactionHandler.save(MassnahmenDurchfuehrung.allesErledigen(lGeplant), sConnection);

		assertTrue(heute(lBewohner, MassnahmeArt.BEHANDLUNGSPFLEGE, false).isEmpty());
		ArrayList<MassnahmenDurchfuehrung> lErledigt = heute(lBewohner, MassnahmeArt.BEHANDLUNGSPFLEGE, true);
		assertEquals(2, lErledigt.size());
		assertTrue(lErledigt.stream().allMatch(pDurchf -> DurchfuehrungsStatus.ERLEDIGT.equals(pDurchf.getStatus()) && pDurchf.getErledigtAmUm() != null));
	}

	@Test
	void erledigtBrauchtEineErledigungszeit() throws Exception {
		Bewohner lBewohner = BoTestDaten.bewohner("Pruefung");
		MassnahmenDurchfuehrung lDurchf = new MassnahmenDurchfuehrung();
		lDurchf.setBewohner(lBewohner);
		lDurchf.setMassnahmenArt(MassnahmeArt.UNVORHERGESEHEN);
		lDurchf.setStatus(DurchfuehrungsStatus.ERLEDIGT);
		// The execution is completed but has no completion time, so saving fails with a validation
		// error that names the column MSDU_ERLEDIGT_UM.
		DanFieldValidationException lFehler = assertThrows(DanFieldValidationException.class,
			() -> TransactionHandler.save(sConnection, List.of(lDurchf), null));
		assertEquals("MSDU_ERLEDIGT_UM", lFehler.getColumnName());
	}

	@Test
	void fingertestUeberDemMaximalenSchmerzmassErzeugtEinenUebergabebericht() throws Exception {
		Bewohner lBewohner = BoTestDaten.bewohner("Schmerz");
		Massnahme lMassnahme = BoTestDaten.massnahme(lBewohner, MassnahmeArt.SCHMERZ, "Schmerz beobachten");
		Schmerz lSchmerz = new Schmerz();
		lSchmerz.setValue(Schmerz.SMRZ_PERSCLIENT_ID, lBewohner);
		lSchmerz.setValue(Schmerz.SMRZ_BEZEICHNUNG, "Rückenschmerz");
		Schmerzeinschaetzung lEinschaetzung = new Schmerzeinschaetzung();
		lEinschaetzung.setValue(Schmerzeinschaetzung.SCHM_PERSCLIENT_ID, lBewohner);
		lEinschaetzung.setValue(Schmerzeinschaetzung.SCHM_STAND, Long.valueOf(1));
		ZuordnungMassnahmeSchmerz lZuordnung = new ZuordnungMassnahmeSchmerz();
		lZuordnung.setValue(ZuordnungMassnahmeSchmerz.ZMAS_MASS_ID, lMassnahme);
		lZuordnung.setValue(ZuordnungMassnahmeSchmerz.ZMAS_SMRZ_ID, lSchmerz);
		Schmerz_Frage lMaximum = new Schmerz_Frage();
		lMaximum.setValue(Schmerz_Frage.SMFR_SCHM_ID, lEinschaetzung);
		lMaximum.setValue(Schmerz_Frage.SMFR_SMRZ_ID, lSchmerz);
		// The maximum acceptable pain level for this pain is stored as the question
		// LOKALISATION_MAX_SCHMERZMASS with the value 3.
		lMaximum.setValue(Schmerz_Frage.SMFR_KEY, Schmerz_Frage_Key.LOKALISATION_MAX_SCHMERZMASS);
		lMaximum.setValue(Schmerz_Frage.SMFR_LONG, Long.valueOf(3));
		TransactionHandler.save(sConnection, List.of(lSchmerz, lEinschaetzung, lZuordnung, lMaximum), null);

		Engel lFingertest = new Engel();
		lFingertest.setEngelType(Engel.EngelTyp.SKALA_1_BIS_10);
		// The back value 6 exceeds the maximum 3 and the head value 2 does not, so the expected
		// report text lists only "Rücken: 6".
		lFingertest.setValue("ENGE_RUECKEN", Long.valueOf(6));
		lFingertest.setValue("ENGE_KOPF", Long.valueOf(2));
		MassnahmenDurchfuehrung lDurchf = new MassnahmenDurchfuehrung();
		lDurchf.setBewohner(lBewohner);
		lDurchf.setMassnahme(lMassnahme);
		lDurchf.setMassnahmenArt(MassnahmeArt.SCHMERZ);
		lDurchf.setStatus(DurchfuehrungsStatus.ERLEDIGT);
		lDurchf.setStorniert(Boolean.FALSE);
		lDurchf.setErledigtAmUm(Uhr.getTime());
		lDurchf.setEngel(lFingertest);
		ArrayList<String> lMeldungen = new ArrayList<>();
		// The closing thread starts before the save and is interrupted in finally, so it stops
		// even when the save throws.
		Thread lSchliesser = meldungenSchliessen(lMeldungen);
		try {
			TransactionHandler.save(sConnection, List.of(lDurchf), null);
		} finally {
			lSchliesser.interrupt();
		}

		// The report is read back from the database by the ID the execution holds, so the
		// assertions check what was stored.
		Bericht lBericht = (Bericht) BusinessObjectUtil.getBusinessObject(sConnection, lDurchf.getBericht().getId(), Bericht.class);
		assertTrue(lBericht.getEintragung().startsWith("Maximales, akzeptables Schmerzmaß 3 wurde überschritten:\nRücken: 6\n"), lBericht.getEintragung());
		assertEquals(Boolean.TRUE, lBericht.getValue("BERI_UEBERGABE_KZ"));
		// Exactly one dialog title is expected, because each title is recorded only once however
		// long the dialog stays showing.
		assertEquals(List.of("Schmerzmaß überschritten"), lMeldungen);
	}

	/** Schliesst die Meldungsfenster, die das Speichern zeigt, und merkt sich ihre Titel */
	private static Thread meldungenSchliessen(ArrayList<String> pTitel) {
		// Polls all windows every 200 ms, records the title of each showing dialog once and
		// disposes of it; the thread ends when interrupted, either at the loop check or during
		// sleep.
		Thread lThread = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (java.awt.Window lFenster : java.awt.Window.getWindows()) {
					if (lFenster instanceof java.awt.Dialog && lFenster.isShowing()) {
						if (!pTitel.contains(((java.awt.Dialog) lFenster).getTitle())) {
							pTitel.add(((java.awt.Dialog) lFenster).getTitle());
						}
						// Disposal is queued on the event dispatch thread, so a dialog can still
						// be showing on the next pass; the contains check above keeps its title
						// from being added twice.
						java.awt.EventQueue.invokeLater(lFenster::dispose);
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException lEx) {
					return;
				}
			}
		});
		// As a daemon thread it cannot keep the JVM running if the interrupt never comes.
		lThread.setDaemon(true);
		lThread.start();
		return lThread;
	}
}
