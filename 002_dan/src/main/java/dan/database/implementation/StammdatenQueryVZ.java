package dan.database.implementation;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.stammdaten.businessObjects.Kassenbuch;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohneinheit;
import dan.stammdaten.businessObjects.Wohngruppe;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Personentyp;
import dan.util.Uhr;

import java.util.ArrayList;

/**
 * Die Abfragen der Stammdaten, die fuer jedes Datenbanksystem gleich sind und eigene Verknuepfungen
 * brauchen (Personen, Wohneinheiten mit Wohngruppe und Wohnbereich, Kassenbuecher, Verleiher,
 * Sozialamtbeziehungen). Die Verbindung und ihr Formatierer stehen in danConnection und format.
 */
public abstract class StammdatenQueryVZ {

	protected DanConnection danConnection;
	protected DatabaseFormatter format;

	/**
	 * The formatter is taken once from the connection given here.
	 */
	public StammdatenQueryVZ(DanConnection pDanConnection) {
		danConnection = pDanConnection;
		format = pDanConnection.getDatabaseFormatter();
	}

	/** Die Personen (in der Klasse ihres Personentyps), die pWhere erfuellen, geordnet nach pOrderBy (ORDER BY-Klausel, leer oder null) */
	public ArrayList<Person> queryPersonen(String pWhere, String pOrderBy) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Person.class);
		lQuery.setWhereClause(pWhere);
		lQuery.setOrderByClause(pOrderBy);
		// The result rows are typed by QueryDefinition. pWhere and pOrderBy are passed on as text.
		return lQuery.executeQuery(danConnection);
	}

	/** Die Wohneinheit mit Wohngruppe und Wohnbereich; eine fehlende ist ein Fehler */
	public Wohneinheit getWohneinheit(Long pId) throws Exception {
		QueryDefinition lQuery = buildWohneinheitQuery();
		// The aliases WOEI, WOGR and WOBE used here and in the ORDER BY come from the joins built
		// in buildWohneinheitQuery.
		lQuery.setWhereClause("WOEI.WOEI_ID = ?", pId);
		ArrayList<Wohneinheit> lList = lQuery.executeQuery(danConnection);
		if (lList.isEmpty()) {
			// Message number 2 with a Wohneinheit that carries only the requested ID.
			throw new DanRowValidationException(2, new Wohneinheit(pId));
		}
		return lList.get(0);
	}

	/** Die Wohneinheiten des aktuellen Mandanten mit Wohngruppe und Wohnbereich, nach Wohnbereich, Wohngruppe und Nummer */
	public ArrayList<Wohneinheit> queryWohneinheiten(DanConnection pDanConnection) throws Exception {
		// Both the Mandant and the query run on pDanConnection, not on the connection field.
		QueryDefinition lQuery = buildWohneinheitQuery();
		lQuery.setWhereClause("WOEI.WOEI_MAND_ID = ?", pDanConnection.getCurrentMandant());
		lQuery.setOrderByClause(" ORDER BY WOBE.WOBE_BEZEICHNUNG, WOGR.WOGR_BEZEICHNUNG, WOEI.WOEI_NUMMER, WOEI.WOEI_BEZEICHNUNG");
		return lQuery.executeQuery(pDanConnection);
	}

	/**
	 * Chain of joins: Wohneinheit to Wohngruppe over WOEI_WOGR_ID, and Wohngruppe to Wohnbereich
	 * over WOGR_WOBE_ID.
	 */
	private static QueryDefinition buildWohneinheitQuery() throws Exception {
		QueryDefinition lWohneinheit = new QueryDefinition(Wohneinheit.class);
		QueryDefinition lWohngruppe = new QueryDefinition(Wohngruppe.class);
		lWohneinheit.addJoinQuery(Wohneinheit.WOEI_WOGR_ID, lWohngruppe);
		lWohngruppe.addJoinQuery(Wohngruppe.WOGR_WOBE_ID, new QueryDefinition(Wohnbereich.class));
		return lWohneinheit;
	}

	/** Die Kassenbuecher, die pWhere erfuellen, geordnet nach pOrderBy (ORDER BY-Klausel, leer oder null) */
	public ArrayList<Kassenbuch> queryKassenbuecher(String pWhere, String pOrderBy) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Kassenbuch.class);
		lQuery.setWhereClause(pWhere);
		lQuery.setOrderByClause(pOrderBy);
		return lQuery.executeQuery(danConnection);
	}

	/** Die aktuellen Verleiher des Mandanten fuer eine Auswahl, nach Namen */
	public ArrayList<Person> queryVerleiherFuerComboBox() throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Person.class);
		// The column names have no alias because no other table is joined.
		lQuery.setWhereClause("PERS_MAND_ID = ? AND PERS_PTYP_ID = ? AND PERS_AKTUELL_KZ = ?", danConnection.getCurrentMandant(), Personentyp.VERLEIHER, Boolean.TRUE);
		lQuery.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME");
		return lQuery.executeQuery(danConnection);
	}

	/** Die heute gueltige Sozialamtbeziehung des Bewohners (siehe getSozialamtBeziehungOhneBearbeiter) */
	public SozialamtBeziehung getAktuelleSozialamtBeziehungOhneBearbeiter(Long pBewohnerId) throws Exception {
		// Uhr.getTime() is the reference date. The time of day is stripped later.
		return getSozialamtBeziehungOhneBearbeiter(pBewohnerId, Uhr.getTime());
	}

	/**
	 * Die nicht stornierte Sozialamtbeziehung des Bewohners, die am Stichtag gilt, mit ihrem Sozialamt;
	 * die Bearbeiter tragen nur ihre ID. null, wenn keine gilt.
	 */
	public SozialamtBeziehung getSozialamtBeziehungOhneBearbeiter(Long pBewohnerId, DanDate pStichtag) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(SozialamtBeziehung.class);
		lQuery.addJoinQuery("CLKO_PERSKOST_ID", new QueryDefinition(Sozialamt.class));
		// Without the time, validity is compared by day only. A period ending on the reference day
		// still counts.
		DanDate lStichtag = pStichtag.getDatumOhneZeit();
		// A NULL start or end means the period is open on that side. Only relations of the
		// Sozialhilfe kind that are not cancelled are considered.
		lQuery.setWhereClause("CLKO.CLKO_PERSCLIENT_ID = ? AND CLKO.CLKO_ART = ? AND CLKO.CLKO_STORNIERT_KZ = ? AND (CLKO.CLKO_GUELTIG_VON IS NULL OR CLKO.CLKO_GUELTIG_VON <= ?)"
				+ " AND (CLKO.CLKO_GUELTIG_BIS IS NULL OR CLKO.CLKO_GUELTIG_BIS >= ?)", pBewohnerId, KostentraegerArt.createSozialhilfeKostentraegerArt(), Boolean.FALSE,
				lStichtag, lStichtag);
		// If several relations are valid, the one with the latest start wins. In PostgreSQL, DESC
		// places NULL first, so an open start ranks ahead of dated starts.
		lQuery.setOrderByClause(" ORDER BY CLKO.CLKO_GUELTIG_VON DESC");
		ArrayList<SozialamtBeziehung> lList = lQuery.executeQuery(danConnection);
		// null means no relation is valid on that day. This is not an error.
		return lList.isEmpty() ? null : lList.get(0);
	}
}
