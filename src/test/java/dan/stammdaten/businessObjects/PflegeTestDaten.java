package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.test.DanTestDatabase;
import dan.util.DanDate;
import dan.util.MassnahmeArt;

import java.util.List;

/** Gemeinsame Daten der Pflege-Tests: Anmeldung als ADMIN, Gruppenbewohner und Tagschicht des Mandanten, Bewohner mit Aufenthalt. */
final class PflegeTestDaten {

	private static DanConnection sConnection;

	private PflegeTestDaten() {
	}

	static synchronized DanConnection anmelden() throws Exception {
		if (sConnection == null) {
			DanTestDatabase.connect().disconnect();
			if (DanProgram.getActivatedProgram() != DanProgram.TulZZ2) {
				DanProgram.TulZZ2.setUp();
				new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.TulZZ2);
				DanProgram.TulZZ2.activate();
			}
			DanConnection lConnection = DanConnection.getDanConnection();
			lConnection.connect("ADMIN", "ADMIN");
			Application.getInstance(lConnection);
			GruppenBewohner lGruppe = new GruppenBewohner();
			person(lGruppe, "Gruppe");
			Schicht lTag = new Schicht();
			lTag.setValue(Schicht.SCHI_BEZEICHNUNG, "Tag");
			lTag.setValue(Schicht.SCHI_BEGINN, "00:00");
			lTag.setValue(Schicht.SCHI_ENDE, "23:59");
			TransactionHandler.save(lConnection, List.of(lGruppe, lTag), null);
			Mandant lMandant = lConnection.getCurrentMandant();
			lMandant.setValue(Mandant.MAND_GRUPPENBEWOHNER_ID, lGruppe);
			TransactionHandler.save(lConnection, List.of(lMandant), null);
			lConnection.refreshMandant();
			sConnection = lConnection;
		}
		return sConnection;
	}

	/** Die Pflichtangaben eines Bewohners in der Maske */
	private static void person(Bewohner pBewohner, String pName) {
		pBewohner.setNachname(pName);
		pBewohner.setVorname("Anna");
		pBewohner.setValue("PERS_GESCHLECHT", dan.util.Geschlecht.WEIBLICH);
		pBewohner.setValue("PERS_LASTSCHR_KZ", Boolean.FALSE);
	}

	/** Ein Bewohner, vollstationaer aufgenommen seit 2020 */
	static Bewohner bewohner(String pName) throws Exception {
		Bewohner lBewohner = new Bewohner();
		person(lBewohner, pName);
		Pflegeart lPflegeart = new Pflegeart();
		lPflegeart.setValue(Pflegeart.PFLA_BEZEICHNUNG, "Vollstationär");
		lPflegeart.setValue(Pflegeart.PFLA_ART, PflegeartTyp.VOLLSTATIONAEREPFLEGE);
		TransactionHandler.save(sConnection, List.of(lBewohner, lPflegeart), null);
		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(lBewohner);
		lAufnahme.setPflegeart(lPflegeart);
		lAufnahme.setGueltigVon(new DanDate(1, 1, 2020));
		TransactionHandler.save(sConnection, List.of(lAufnahme), null);
		return lBewohner;
	}

	/** Eine Massnahme des Bewohners seit gestern */
	static Massnahme massnahme(Bewohner pBewohner, MassnahmeArt pArt, String pText) throws Exception {
		Massnahme lMassnahme = new Massnahme();
		lMassnahme.setBewohner(pBewohner);
		lMassnahme.setMassnahmenArt(pArt);
		lMassnahme.setPflegemassnahme(pText);
		lMassnahme.setProblemNummer(Long.valueOf(1));
		lMassnahme.setVariantenNummer(Long.valueOf(1));
		lMassnahme.setGueltigVonMitZeit(dan.util.Uhr.getTime().getPreviousDay().getStartOfDay());
		TransactionHandler.save(sConnection, List.of(lMassnahme), null);
		return lMassnahme;
	}
}
