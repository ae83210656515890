package dan.database;

import dan.stammdaten.businessObjects.Abwesenheitsgrund;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.Arzt;
import dan.util.KostentraegerArt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.RechnungsAbwesenheit;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.Leistungsnachweis;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.finanz.rechnungReport.RechnungQueryCache;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Vollmacht;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.util.DanDate;
import dan.util.Personentyp;
import dan.util.Uhr;

import java.util.ArrayList;

/** Die Abfragen der Stammdaten; umgesetzt von der StammdatenQuery des Datenbanksystems */
public interface StammdatenQueryHandler {

	/** Das Objekt mit der ID (ein fehlendes ist ein Fehler) */
	BusinessObject getBusinessObject(Long pId, Class pBusinessObjectClass) throws Exception;

	BusinessObject getBusinessObject(Long pId, Class pBusinessObjectClass, String... pWantedColumns) throws Exception;

	/** Alle Objekte der Klasse, bei Mandantentabellen die des aktuellen Mandanten */
	ArrayList queryBusinessObjects(Class pBusinessObjectClass) throws Exception;

	ArrayList queryBusinessObjectsConcernType(Class pBusinessObjectClass) throws Exception;

	ArrayList queryAllgemein(QueryDefinition pDefinition) throws Exception;

	Long queryAllgemeinCount(QueryDefinition pDefinition, boolean pPrintQueryString) throws Exception;

	/** Die Zeit der Datenbank */
	DanDate getDatabaseTime() throws Exception;

	/** Die naechste Kontonummer der Finanzbuchhaltung fuer den Personentyp (null: noch keine) */
	Long getNextFibuKontoNr(Class pBusinessObjectClass, String pFibuKontoNrColumnName, Long pPersonTyp, int pSchritt) throws Exception;

	/** Die nicht stornierte Sozialamtbeziehung des Bewohners, die am Stichtag gilt (Bearbeiter nur mit ID); null, wenn keine gilt */
	SozialamtBeziehung getSozialamtBeziehungOhneBearbeiter(Long pBewohnerId, DanDate pStichtag) throws Exception;

	/** Die nicht stornierten Krankenkassenbeziehungen des Bewohners, die [pVon, pBis] ueberschneiden, mit Krankenkasse */
	default ArrayList<KrankenkassenBeziehung> queryKrankenkassenBeziehungen(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception {
		return queryAllgemein(KostentraegerBeziehung.createQuery(KrankenkassenBeziehung.class, KostentraegerArt.createKrankenkasseKostentraegerArt(), pBewohnerId,
				pVon, pBis));
	}

	/** Alle nicht stornierten Pflegekassenbeziehungen des Bewohners, mit Pflegekasse */
	default ArrayList<PflegekassenBeziehung> queryPflegekassenBeziehungen(Bewohner pBewohner) throws Exception {
		// Both date bounds are null, giving all periods, as described above.
		return queryAllgemein(KostentraegerBeziehung.createQuery(PflegekassenBeziehung.class, KostentraegerArt.createPflegekasseKostentraegerArt(),
				pBewohner.getId(), null, null));
	}

	/**
	 * Die nicht stornierten Beziehungen des Bewohners zu Kostentraegern aller Arten, die [pVon, pBis] ueberschneiden; als
	 * PflegekassenBeziehung gelesen, wie die Pruefung der Leistungsplanung sie liest (getPflegekasse: der Kostentraeger)
	 */
	default ArrayList<KostentraegerBeziehung> queryKostentraegerBeziehungen(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception {
		// A null type means cost bearers of every kind.
		return queryAllgemein(KostentraegerBeziehung.createQuery(PflegekassenBeziehung.class, null, pBewohnerId, pVon, pBis));
	}

	NatuerlichePerson getNatuerlichePerson(Long pId) throws Exception;

	Person getPerson(Long pId) throws Exception;

	/** Laedt die persoenlichen Daten des Bewohners (Beziehungen, Anschrift) nach; pCache haelt schon gelesene */
	void fillBewohnerPersoenlicheDaten(Bewohner pBewohner, RechnungQueryCache pCache) throws Exception;

	default Sachkonto getSachkonto(Long pId) throws Exception {
		return (Sachkonto) getBusinessObject(pId, Sachkonto.class);
	}

	/** Die Summe der Anzahlen der nicht stornierten Leistungsnachweise zur vereinbarten Leistung pVLeistungId in [pVon, pBis] */
	default Long getSummeAnzahlLeistungsnachweise(Long pVLeistungId, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Leistungsnachweis.class);
		// Bound in order: false for the cancellation flag, the start of pVon's day, the end of
		// pBis's day, and the ID. The day bounds make both dates inclusive, so pVon = pBis covers
		// one full day. EXISTS matches the agreed service by client and service, not by a direct
		// key.
		lQuery.setWhereClause("LENA_STORNIERT_KZ = ? AND LENA_DATUM >= ? AND LENA_DATUM <= ? AND EXISTS (SELECT 1 FROM " + VereinbarteLeistung.VEREINBARTE_LEISTUNGEN
				+ " WHERE VELE_ID = ? AND VELE_PERSCLIENT_ID = LENA_PERSCLIENT_ID AND VELE_LEIS_ID = LENA_LEIS_ID)", Boolean.FALSE, pVon.getStartOfDay(),
				pBis.getEndOfDay(), pVLeistungId);
		// A missing count adds 0; the sum is rounded half up, for example 1.5 + 1.0 = 2.5 gives 3.
		// An empty result gives 0, never null.
		double lSumme = 0;
		for (Object lNachweis : queryAllgemein(lQuery)) {
			Double lAnzahl = (Double) ((Leistungsnachweis) lNachweis).getValue(Leistungsnachweis.LENA_ANZAHL);
			lSumme += lAnzahl == null ? 0 : lAnzahl.doubleValue();
		}
		return Long.valueOf(Math.round(lSumme));
	}

	/** Die Abwesenheiten, die auf der Rechnung pRechnungId stehen */
	default ArrayList<RechnungsAbwesenheit> queryRechnungsAbwesenheiten(Long pRechnungId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(RechnungsAbwesenheit.class);
		lQuery.setWhereClause("RABW_RECG_ID = ?", pRechnungId);
		return queryAllgemein(lQuery);
	}

	/** Der Arzt mit der ID, mit allen Angaben der Person */
	default Arzt getArzt(Long pId) throws Exception {
		return (Arzt) getBusinessObject(pId, Arzt.class);
	}

	/** Die (nicht stornierte) Beziehung des Bewohners zur Krankenkasse pKasseId, die zuletzt beginnt; null ohne */
	default KrankenkassenBeziehung getKrankenkassenBeziehung(Long pBewohnerId, Long pKasseId) throws Exception {
		return getLetzteBeziehung(KrankenkassenBeziehung.class, KostentraegerArt.createKrankenkasseKostentraegerArt(), pBewohnerId, pKasseId);
	}

	/** Die (nicht stornierte) Beziehung des Bewohners zur Pflegekasse pKasseId, die zuletzt beginnt; null ohne */
	default PflegekassenBeziehung getPflegekassenBeziehung(Long pBewohnerId, Long pKasseId) throws Exception {
		return getLetzteBeziehung(PflegekassenBeziehung.class, KostentraegerArt.createPflegekasseKostentraegerArt(), pBewohnerId, pKasseId);
	}

	/** Die (nicht stornierte) Beziehung des Bewohners zum Sozialamt pSozialamtId, die zuletzt beginnt; null ohne */
	default SozialamtBeziehung getSozialamtBeziehung(Long pBewohnerId, Long pSozialamtId) throws Exception {
		return getLetzteBeziehung(SozialamtBeziehung.class, KostentraegerArt.createSozialhilfeKostentraegerArt(), pBewohnerId, pSozialamtId);
	}

	@SuppressWarnings("unchecked")
	private <T extends KostentraegerBeziehung> T getLetzteBeziehung(Class<T> pClass, KostentraegerArt pArt, Long pBewohnerId, Long pKostentraegerId) throws Exception {
		T lLetzte = null;
		// Read without date bounds; the last match in the returned order wins, so "latest start"
		// depends on the order of that query. pKostentraegerId must not be null.
		for (Object lBeziehung : queryAllgemein(KostentraegerBeziehung.createQuery(pClass, pArt, pBewohnerId, null, null))) {
			if (pKostentraegerId.equals(((T) lBeziehung).getKostentraeger().getId())) {
				lLetzte = (T) lBeziehung;
			}
		}
		return lLetzte;
	}

	default Pflegekasse getPflegekasse(Long pId) throws Exception {
		return (Pflegekasse) getBusinessObject(pId, Pflegekasse.class);
	}

	/** Die Abwesenheiten, die auf der Rechnung pRechnungId stehen, mit ihrem Abwesenheitsgrund */
	default ArrayList<RechnungsAbwesenheit> queryRechnungsAbwesenheitenMitGruenden(Long pRechnungId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(RechnungsAbwesenheit.class);
		// The join fills the RABW_ABGR_ID column of each absence with the whole reason object.
		lQuery.addJoinQuery(RechnungsAbwesenheit.RABW_ABGR_ID, new QueryDefinition(Abwesenheitsgrund.class));
		lQuery.setWhereClause("RABW_RECG_ID = ?", pRechnungId);
		// The clause brings its own ORDER BY keyword and leading space, matching what
		// getOrderByClause returns.
		lQuery.setOrderByClause(" ORDER BY " + RechnungsAbwesenheit.RABW_ABWESEND_VON);
		return queryAllgemein(lQuery);
	}

	/** Die Vollmachten der Angehoerigen-Beziehung pBeziehungId; pNurAktuelle: nur die heute noch gueltigen */
	default ArrayList<Vollmacht> queryVollmachten(Long pBeziehungId, boolean pNurAktuelle) throws Exception {
		WhereBedingung lWhere = new WhereBedingung().add(Vollmacht.VOLL_CLAN_ID + " = ?", pBeziehungId);
		if (pNurAktuelle) {
			// Compared with the start of today, so an authorization ending today still counts as
			// current; no end date means it has no limit.
			lWhere.add("(" + Vollmacht.VOLL_GUELTIG_BIS + " IS NULL OR " + Vollmacht.VOLL_GUELTIG_BIS + " >= ?)", Uhr.getTime().getStartOfDay());
		}
		QueryDefinition lQuery = new QueryDefinition(Vollmacht.class);
		// setzeIn passes both the text and the bound values into the query.
		lWhere.setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY " + Vollmacht.VOLL_ERTEILT_AM);
		return queryAllgemein(lQuery);
	}

	/** Alle Verleiher (von Hilfsmitteln) des Mandanten, nach Namen */
	default ArrayList<Person> queryVerleiher() throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Person.class);
		// Restricted to the current mandant through the alias PERS before the type condition is
		// added.
		new WhereBedingung().addAktuellerMandant("PERS").add(Person.PERS_PTYP_ID + " = ?", Personentyp.VERLEIHER).setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY " + Person.PERS_NACHNAME + ", " + Person.PERS_VORNAME);
		return queryAllgemein(lQuery);
	}

	boolean tableExists(String pTableName) throws Exception;

	boolean columnExists(String pColumnName) throws Exception;
}
