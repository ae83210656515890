package dan.database;

import dan.util.KostentraegerArt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.RechnungsAbwesenheit;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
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

	boolean tableExists(String pTableName) throws Exception;

	boolean columnExists(String pColumnName) throws Exception;
}
