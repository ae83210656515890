package dan.database;

import dan.stammdaten.businessObjects.Arzt;
import dan.util.KostentraegerArt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.RechnungsAbwesenheit;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Leistungsnachweis;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.util.DanDate;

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
		return queryAllgemein(KostentraegerBeziehung.createQuery(PflegekassenBeziehung.class, KostentraegerArt.createPflegekasseKostentraegerArt(),
				pBewohner.getId(), null, null));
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

	/** Die Person mit der ID als natuerliche Person */
	NatuerlichePerson getNatuerlichePerson(Long pId) throws Exception;

	/**
	 * Alle nicht stornierten Kostentraegerbeziehungen des Bewohners, die [pVon, pBis] ueberschneiden, mit Kostentraeger;
	 * als PflegekassenBeziehung gelesen (deren Angaben die Abrechnung bei allen Arten liest)
	 */
	default ArrayList<KostentraegerBeziehung> queryKostentraegerBeziehungen(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception {
		return queryAllgemein(KostentraegerBeziehung.createQuery(PflegekassenBeziehung.class, null, pBewohnerId, pVon, pBis));
	}

	default Sachkonto getSachkonto(Long pId) throws Exception {
		return (Sachkonto) getBusinessObject(pId, Sachkonto.class);
	}

	/** Die Summe der Anzahlen der nicht stornierten Leistungsnachweise zur vereinbarten Leistung pVereinbarteLeistungId in [pVon, pBis] */
	default Long getSummeAnzahlLeistungsnachweise(Long pVereinbarteLeistungId, DanDate pVon, DanDate pBis) throws Exception {
		VereinbarteLeistung lVLeistung = (VereinbarteLeistung) getBusinessObject(pVereinbarteLeistungId, VereinbarteLeistung.class);
		QueryDefinition lQuery = new QueryDefinition(Leistungsnachweis.class);
		lQuery.setWhereClause(Leistungsnachweis.LENA_PERSCLIENT_ID + " = ? AND " + Leistungsnachweis.LENA_LEIS_ID + " = ? AND LENA_STORNIERT_KZ = ? AND "
				+ Leistungsnachweis.LENA_DATUM + " >= ? AND " + Leistungsnachweis.LENA_DATUM + " <= ?", lVLeistung.getBewohner().getId(), lVLeistung.getLeistung().getId(),
				Boolean.FALSE, pVon.getStartOfDay(), pBis.getEndOfDay());
		ArrayList<Leistungsnachweis> lNachweise = queryAllgemein(lQuery);
		return Math.round(lNachweise.stream().mapToDouble(Leistungsnachweis::getAnzahl).sum());
	}

	boolean tableExists(String pTableName) throws Exception;

	boolean columnExists(String pColumnName) throws Exception;
}
