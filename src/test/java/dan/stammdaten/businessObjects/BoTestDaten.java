package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.test.DanTestDatabase;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Personentyp;

import java.util.List;

/** Testdaten der Bewohner-, Rechnungs- und Leistungstests: Verbindung der Anwendung, Pflegeart, Bewohner mit Aufenthalt. */
final class BoTestDaten {

	private static DanConnection sConnection;

	private BoTestDaten() {
	}

	/** Die Verbindung zur Testdatenbank, als Verbindung der Anwendung (ohne Oberflaeche) */
	static synchronized DanConnection connect() throws Exception {
		if (sConnection == null) {
			sConnection = DanTestDatabase.connect();
			if (DanProgram.getActivatedProgram() != DanProgram.TulZZ2) {
				DanProgram.TulZZ2.setUp();
				new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.TulZZ2);
				DanProgram.TulZZ2.activate();
			}
			Application.getInstance(sConnection);
		}
		return sConnection;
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
		lBewohner.setNachname(pNachname);
		lBewohner.setVorname("Erna");
		lBewohner.setGeburtsdatum(new DanDate(3, 4, 1935));
		lBewohner.setValue("PERS_GESCHLECHT", dan.util.Geschlecht.WEIBLICH);
		lBewohner.setValue("PERS_LASTSCHR_KZ", Boolean.FALSE);
		save(lBewohner);
		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(lBewohner);
		lAufnahme.setPflegeart(pPflegeart);
		lAufnahme.setGueltigVon(pAufnahme);
		lAufnahme.setValue(Aufnahmehistorie.AUHI_BEWERBER_KZ, Boolean.FALSE);
		save(lAufnahme);
		return lBewohner;
	}

	/** Eine gespeicherte Kranken-/Pflegekasse */
	static <T extends KrankenPflegeKasse> T kasse(T pKasse, String pName) throws Exception {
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
		TransactionHandler.save(connect(), List.of(pObjekte), null);
	}

	static KostentraegerArt pflegekasse() {
		return KostentraegerArt.createPflegekasseKostentraegerArt();
	}
}
