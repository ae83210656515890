/*
 * Shared test data for the business-object tests. connect opens the application's ADMIN connection
 * once. pflege adds, also once, the group resident and day shift the care tests need. The factory
 * methods build master data and residents, and each one saves its object through save, which calls
 * connect. Any factory therefore also establishes the connection when none exists yet.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.test.DanTestDatabase;
import dan.util.DanDate;
import dan.util.Geschlecht;
import dan.util.MassnahmeArt;
import dan.util.Personentyp;
import dan.util.Uhr;

import java.util.List;

/** Testdaten der bo-Tests: Anmeldung als ADMIN (Verbindung der Anwendung, ohne Oberflaeche), Stammdaten, Bewohner mit Aufenthalt. */
final class BoTestDaten {

	/**
	 * Set once by connect and returned to every later caller.
	 */
	private static DanConnection sConnection;
	/**
	 * Becomes true on the first pflege call, so its data is created only once per JVM.
	 */
	private static boolean sPflege;

	private BoTestDaten() {
	}

	/**
	 * synchronized, with a null check, so only the first caller does the setup. TulZZ2 is set up
	 * and activated only when it is not already the active program; DanProgramTest shows that a
	 * second activate throws AssertionError.
	 */
	static synchronized DanConnection connect() throws Exception {
		if (sConnection == null) {
			// Runs before the application connection is opened.
			DanTestDatabase.connect().disconnect();
			if (DanProgram.getActivatedProgram() != DanProgram.TulZZ2) {
				DanProgram.TulZZ2.setUp();
				new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.TulZZ2);
				DanProgram.TulZZ2.activate();
			}
			DanConnection lConnection = DanConnection.getDanConnection();
			lConnection.connect("ADMIN", "ADMIN");
			// Registers the connection with the Application singleton.
			Application.getInstance(lConnection);
			sConnection = lConnection;
		}
		return sConnection;
	}

	/** Was die Pflegedokumentation vom Mandanten braucht: Gruppenbewohner (Gruppenangebote) und eine Tagschicht */
	static synchronized DanConnection pflege() throws Exception {
		DanConnection lConnection = connect();
		if (!sPflege) {
			// The flag is set before the saves.
			sPflege = true;
			GruppenBewohner lGruppe = new GruppenBewohner();
			person(lGruppe, "Gruppe");
			Schicht lTag = new Schicht();
			lTag.setValue(Schicht.SCHI_BEZEICHNUNG, "Tag");
			// The shift runs from 00:00 to 23:59, so it covers any time of day.
			lTag.setValue(Schicht.SCHI_BEGINN, "00:00");
			lTag.setValue(Schicht.SCHI_ENDE, "23:59");
			save(lGruppe, lTag);
			Mandant lMandant = lConnection.getCurrentMandant();
			lMandant.setValue(Mandant.MAND_GRUPPENBEWOHNER_ID, lGruppe);
			save(lMandant);
			// Refreshes the mandant after saving, so the connection sees the newly assigned group
			// resident.
			lConnection.refreshMandant();
		}
		return lConnection;
	}

	/** Die Pflichtangaben eines Bewohners in der Maske */
	private static void person(Bewohner pBewohner, String pNachname) {
		pBewohner.setNachname(pNachname);
		pBewohner.setVorname("Erna");
		pBewohner.setGeburtsdatum(new DanDate(3, 4, 1935));
		pBewohner.setValue("PERS_GESCHLECHT", Geschlecht.WEIBLICH);
		pBewohner.setValue("PERS_LASTSCHR_KZ", Boolean.FALSE);
	}

	static Pflegeart pflegeart(String pBezeichnung, PflegeartTyp pTyp) throws Exception {
		Pflegeart lPflegeart = new Pflegeart();
		lPflegeart.setValue(Pflegeart.PFLA_BEZEICHNUNG, pBezeichnung);
		lPflegeart.setValue(Pflegeart.PFLA_ART, pTyp);
		save(lPflegeart);
		return lPflegeart;
	}

	static Pflegestufe pflegestufe(String pBezeichnung, long pGrad) throws Exception {
		Pflegestufe lStufe = new Pflegestufe();
		lStufe.setValue(Pflegestufe.PFST_BEZEICHNUNG, pBezeichnung);
		lStufe.setValue(Pflegestufe.PFST_GRAD, Long.valueOf(pGrad));
		save(lStufe);
		return lStufe;
	}

	/** Ein gespeicherter Bewohner mit einem Aufenthalt in pPflegeart ab pAufnahme */
	static Bewohner bewohner(String pNachname, Pflegeart pPflegeart, DanDate pAufnahme) throws Exception {
		Bewohner lBewohner = new Bewohner();
		person(lBewohner, pNachname);
		save(lBewohner);
		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(lBewohner);
		lAufnahme.setPflegeart(pPflegeart);
		lAufnahme.setGueltigVon(pAufnahme);
		save(lAufnahme);
		return lBewohner;
	}

	/** Ein Bewohner, vollstationaer aufgenommen seit 2020 */
	static Bewohner bewohner(String pNachname) throws Exception {
		// Creates a new Pflegeart on every call, so the residents made this way each get a
		// distinct one.
		return bewohner(pNachname, pflegeart("Vollstationär", PflegeartTyp.VOLLSTATIONAEREPFLEGE), new DanDate(1, 1, 2020));
	}

	/** Eine Massnahme des Bewohners seit gestern */
	static Massnahme massnahme(Bewohner pBewohner, MassnahmeArt pArt, String pText) throws Exception {
		Massnahme lMassnahme = new Massnahme();
		lMassnahme.setBewohner(pBewohner);
		lMassnahme.setMassnahmenArt(pArt);
		lMassnahme.setPflegemassnahme(pText);
		lMassnahme.setProblemNummer(Long.valueOf(1));
		lMassnahme.setVariantenNummer(Long.valueOf(1));
		lMassnahme.setGueltigVonMitZeit(Uhr.getTime().getPreviousDay().getStartOfDay());
		save(lMassnahme);
		return lMassnahme;
	}

	/** Eine gespeicherte Kranken-/Pflegekasse */
	static <T extends KrankenPflegeKasse> T kasse(T pKasse, String pName) throws Exception {
		// Every insurer is saved with the type KRANKEN_PFLEGE_KASSE, whichever subclass is passed
		// in.
		pKasse.setPersonentyp(Personentyp.KRANKEN_PFLEGE_KASSE);
		pKasse.setNachname(pName);
		save(pKasse);
		return pKasse;
	}

	/** Eine gespeicherte Beziehung des Bewohners zum Kostentraeger pKasse ab pVon */
	static <T extends KostentraegerBeziehung> T beziehung(T pBeziehung, Bewohner pBewohner, Kostentraeger pKasse, DanDate pVon) throws Exception {
		pBeziehung.setBewohner(pBewohner);
		pBeziehung.setValue(KostentraegerBeziehung.CLKO_PERSKOST_ID, pKasse);
		pBeziehung.setGueltigVon(pVon);
		save(pBeziehung);
		return pBeziehung;
	}

	static void save(BusinessObject... pObjekte) throws Exception {
		// All objects are saved in one TransactionHandler call.
		TransactionHandler.save(connect(), List.of(pObjekte), null);
	}
}
