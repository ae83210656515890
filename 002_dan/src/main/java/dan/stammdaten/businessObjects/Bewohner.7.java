package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanDate;
import dan.util.DanHashtable;
import dan.util.Uhr;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

/**
 * @see NatuerlichePerson
 */

public class Bewohner
		extends NatuerlichePerson implements LongText {


	/**
	 * Builds the shared short resident query. Callers choose the filter through whereClause, the
	 * order through orderByFields and the connection through pDanConnection. Extra columns are
	 * added on top of the fixed set, and pExtraWantedColumns may be null.
	 */
	private static ArrayList queryBewohnerShort(String whereClause, ArrayList orderByFields,
			ArrayList<Bewohner> pFilterBewohner, String[] pExtraWantedColumns,
			DanConnection pDanConnection) throws Exception {

		QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

		lBewohnerShort.addWantedColumn("PERS_VORNAME");
		lBewohnerShort.addWantedColumn("PERS_NACHNAME");
		lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
		lBewohnerShort.addWantedColumn("PERS_QI_PSEUDONYM");
		lBewohnerShort.addWantedColumn("LISTEN_ERLAUBT_KZ");
		
		lBewohnerShort.addWantedColumn("PERS_FIBU_KONTO_NR");
		
		lBewohnerShort.addWantedColumn("PERS_BMI_KORREKTURFAKTOR");
		lBewohnerShort.addWantedColumn("PERS_ZUSATZ_GEWICHT");
		lBewohnerShort.addWantedColumn("PERS_VITALWERTE_FILTER");
		
		lBewohnerShort.addWantedColumn("PERS_BEWERBER_KZ");
		lBewohnerShort.addWantedColumn("PERS_BEWOHNER_KZ");
		lBewohnerShort.addWantedColumn("PERS_ZIPPZAPP_ID");
		lBewohnerShort.addWantedColumn("PERS_LETZTER_STUHLGANG");
		
		// Aber mit Adresse und Mappe anzeigen:
		if (ApplicationServerDBConnectionMode.getInstance().isNotActiveAmbulant()
				&& DanAmbulant.isAmbulantPflegeOhneAbrechnung()) {
			lBewohnerShort.addWantedColumn("PERS_STRASSE");
			lBewohnerShort.addWantedColumn("PERS_POSTLEITZAHL");
			lBewohnerShort.addWantedColumn("PERS_ORT");
		}
		
		// Either condition is enough to load the folder column, so it is present in ambulant mode
		// and whenever DanAmbulant is active.
		if (ApplicationServerDBConnectionMode.getInstance().isActiveAmbulant()
				|| DanAmbulant.isActive()) {
			lBewohnerShort.addWantedColumn("PERS_MAPPE");
		}
		
		// A null array adds nothing. Columns already in the fixed set are passed to
		// addWantedColumn again as they are.
		if (pExtraWantedColumns != null) {
			for (String lWantedColumn : pExtraWantedColumns) {				
				lBewohnerShort.addWantedColumn(lWantedColumn);				
			}
		}

		lBewohnerShort.setWhereClause(whereClause);
		lBewohnerShort.addOrderByFields(orderByFields);

		// Without a resident filter, the result comes back in whatever order the query's ORDER BY
		// fields produce.
		if (pFilterBewohner == null) {
			return lBewohnerShort.executeQuery(pDanConnection);
		}

		// With a filter list, the query is limited to the PERS_ID values of the given residents.
		// The order-by fields are then applied again in memory below, so the caller gets the
		// requested order on this path too.
		ArrayList bewohnerListe = lBewohnerShort.executeQuery(
				pDanConnection, "PERS_ID",
				pFilterBewohner);

		ArrayList lOrderByFields = lBewohnerShort.getOrderByFields();
		// The in-memory sort is skipped when no order-by fields are set. The list then keeps the
		// order in which executeQuery returned it.
		if (lOrderByFields != null && !lOrderByFields.isEmpty()) {
			BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
			lComparator.addColumns(lOrderByFields);

			Collections.sort(bewohnerListe, lComparator);
		}

		return bewohnerListe;
	}

	/**
	 * Loads active residents (type resident and PERS_BEWOHNER_KZ true) of the selected clients
	 * only, matched through PERS_MAND_ID. The client column and the joined country are loaded so
	 * callers can tell the clients apart.
	 */
	public static ArrayList<Bewohner> queryBewohnerShortMitMandant(ArrayList<Mandant> pSelektierteMandanten)
			throws Exception {
		QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

		lBewohnerShort.addWantedColumn("PERS_VORNAME");
		lBewohnerShort.addWantedColumn("PERS_NACHNAME");
		lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
		lBewohnerShort.addWantedColumn("PERS_FIBU_KONTO_NR");
		lBewohnerShort.addWantedColumn("PERS_STRASSE");
		lBewohnerShort.addWantedColumn("PERS_POSTLEITZAHL");
		lBewohnerShort.addWantedColumn("PERS_ORT");
		// The client column name comes from the table description, not a literal, so it follows
		// whatever the description defines.
		lBewohnerShort.addWantedColumn(lBewohnerShort.getTableDescription().getMandantColumn());
		lBewohnerShort.addJoinQuery("PERS_LAND_ID", new QueryDefinition(Staat.class));

		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		lBewohnerShort.setWhereClause(lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
				+ " AND " + lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE));
		return lBewohnerShort.executeQuery("PERS_MAND_ID", pSelektierteMandanten);
	}

	/**
	 * Reloads the full rows of the given residents, sorted by last name, first name and date of
	 * birth.
	 */
	public static ArrayList<Bewohner> queryBewohnerNachladenAusListe(ArrayList<Bewohner> pBewohnerListe) throws Exception {
		QueryDefinition lBewohnerQueryDefinition = new QueryDefinition(Bewohner.class);
		String lOrderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";
		lBewohnerQueryDefinition.setOrderByClause(lOrderByClause);
		return lBewohnerQueryDefinition.executeQuery("PERS_ID", pBewohnerListe);
	}

	/**
	 * Reloads full rows by raw IDs. No ORDER BY is set, so the order is whatever the database
	 * returns.
	 */
	public static ArrayList<Bewohner> queryBewohnerNachladenAusIDListe(ArrayList<Long> pBewohnerIDListe) throws Exception {
		QueryDefinition lBewohnerQueryDefinition = new QueryDefinition(Bewohner.class);
		return lBewohnerQueryDefinition.executeQuery("PERS_ID", pBewohnerIDListe);
	}

	/**
	 * Finds residents of the current client who are due a counselling visit. They are residents
	 * with PERS_BEWOHNER_KZ true, a counselling flag that is true or empty, and an admission of
	 * the current client that is neither cancelled nor an applicant entry and covers the current
	 * program time.
	 */
	public static ArrayList<Bewohner> queryBewohnerBeratungsEinsaetzeFaelligkeit() throws Exception {
		DatabaseFormatter format = Application.getDanConnectionWhenInstance().getDatabaseFormatter();

		QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

		lBewohnerShort.addWantedColumn("PERS_VORNAME");
		lBewohnerShort.addWantedColumn("PERS_NACHNAME");
		lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
		lBewohnerShort.addWantedColumn("PERS_SGBXI37_3_KZ");
		lBewohnerShort.addWantedColumn("PERS_SGBXI37_3_HDZ");
		lBewohnerShort.addWantedColumn("PERS_SGBXI37_3_TIMESTAMP");

		// The current time is taken from the active program's clock, not the system clock, and is
		// used as a formatted literal in the subquery.
		String lNow = format.formatDate(DanProgram.getActivatedProgram().getUhrHandler().getTime());

		// Bewohner des aktuellen Mandanten
		lBewohnerShort.setWhereClause(format.formatWhereCurrentMandant(Bewohner.class)
				+ " AND " + format.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
				+ " AND " + format.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)

				// Beratungskennzeichen "ja" oder leer
				+ " AND "

				+ " ( "

				+ format.formatWhereBoolean("PERS_SGBXI37_3_KZ", Boolean.TRUE)
				+ " OR "
				+ format.formatWhereBoolean("PERS_SGBXI37_3_KZ", null)

				+ " ) "

				// Bewohner hat aktuell eine gültige Aufnahme im aktuellen Mandanten
				+ " AND "

				+ " EXISTS "

				+ " ( "

				+ " SELECT "
				+ "AUHI_ID"
				+ " FROM "
				+ "AUFNAHMEHISTORIE"
				+ " WHERE "
				+ format.formatWhereCurrentMandant(Aufnahmehistorie.class)
				+ " AND "
				+ "AUHI_PERSCLIENT_ID"
				+ " = "
				+ "PERS_ID"
				+ " AND "
				+ format.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE)
				+ " AND "
				+ format.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE)
				+ " AND "
				+ lNow
				+ " BETWEEN "
				+ format.ersatzwertFallsNull("AUHI_GUELTIG_VON", lNow)
				+ " AND "
				+ format.ersatzwertFallsNull("AUHI_GUELTIG_BIS", lNow)

				+ " ) "
		);

		// The subquery's BETWEEN replaces a missing AUHI_GUELTIG_VON or AUHI_GUELTIG_BIS with now.
		// An admission with no end date therefore counts as valid from its start onward, and one
		// with neither bound always counts.
		ArrayList lBewohnerListe = lBewohnerShort.executeQuery();

		// Sortiere Ergebnis
		ArrayList<BusinessObjectFieldsDefinition> lOrderByFields = new ArrayList<BusinessObjectFieldsDefinition>();
		// The counselling flag sorts first, so flagged residents and those with an empty flag form
		// separate blocks. Within each block they are ordered by name and date of birth.
		lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_SGBXI37_3_KZ"));
		lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
		lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
		lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_GEBURTSDATUM"));

		BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
		lComparator.addColumns(lOrderByFields);

		Collections.sort(lBewohnerListe, lComparator);

		return lBewohnerListe;
	}

	/**
	 * Liefert alle Bewohner mit mitgegebener Bewohner-ID, zusammen mit den folgenden Attributen:
	 * PERS_VORNAME, PERS_NACHNAME, PERS_GEBURTSDATUM, PERS_FIBU_KONTO_NR, PERS_QI_PSEUDONYM.<br>
	 * Die betreffenden Objekte werden als Entitäten der Klasse
	 * Bewohner zurückgegeben.
	 *
	 * @param pBewohnerIds Liste mit Bewohner-IDs
	 * @return Liste mit den Bewohnern als Entitäten der Klasse Bewohner
	 * @throws Exception Alle durch die Datenbankschnittstelle verursachten Exceptions
	 */
	public static ArrayList<Bewohner> queryBewohnerShort(ArrayList pBewohnerIds) throws Exception {
		// Uses the default connection, because a null connection is passed on.
		return queryBewohnerShort(pBewohnerIds, null);
	}

	/**
	 * Liefert alle Bewohner mit den mitgegebenen <code>pBewohnerIds</code>,
	 * zusammen mit den folgenden Attributen:
	 * PERS_VORNAME, PERS_NACHNAME, PERS_GEBURTSDATUM, PERS_FIBU_KONTO_NR, PERS_QI_PSEUDONYM.<br>
	 * Die betreffenden Objekte werden als Entitäten der Klasse
	 * Bewohner zurückgegeben.
	 *
	 * @param pBewohnerIds Liste mit Bewohner-IDs
	 * @param pDanConnection Verbindung, die für die Abfrage verwendet werden soll.
	 * @return Liste mit den Bewohnern als Entitäten der Klasse Bewohner
	 * @throws Exception Alle durch die Datenbankschnittstelle verursachten Exceptions
	 */
	public static ArrayList<Bewohner> queryBewohnerShort(ArrayList pBewohnerIds, DanConnection pDanConnection) throws Exception {
		QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);
		lBewohnerShort.addWantedColumn("PERS_VORNAME");
		lBewohnerShort.addWantedColumn("PERS_NACHNAME");
		lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
		lBewohnerShort.addWantedColumn("PERS_FIBU_KONTO_NR");
		lBewohnerShort.addWantedColumn("PERS_QI_PSEUDONYM");

		// A null connection falls back to the executeQuery overload without a connection.
		if(pDanConnection==null){
			return (ArrayList<Bewohner>) lBewohnerShort.executeQuery("PERS_ID", pBewohnerIds);
		}
		else{
			return (ArrayList<Bewohner>) lBewohnerShort.executeQuery(pDanConnection, "PERS_ID", pBewohnerIds);
		}

	}

	/**
	 * Liefert alle Attribute der Bewohner mit mitgegebener Bewohner-ID.
     * Die betreffenden Objekte werden als Entitäten der Klasse
	 * Bewohner zurückgegeben.
     *
	 * @param pBewohnerIds Liste mit Bewohner-IDs
	 * @param pDanConnection Verbindung, die für die Abfrage verwendet werden soll.
	 * @return Liste mit den Bewohnern als Entitäten der Klasse Bewohner
	 * @throws Exception Alle durch die Datenbankschnittstelle verursachten Exceptions
	 */
	public static ArrayList<Bewohner> queryBewohner(ArrayList pBewohnerIds, DanConnection pDanConnection) throws Exception {
		// No wanted columns are added, so all attributes are loaded, unlike queryBewohnerShort.
		QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

		if(pDanConnection==null){
			return (ArrayList<Bewohner>) lBewohnerShort.executeQuery("PERS_ID", pBewohnerIds);
		}
		else{
			return (ArrayList<Bewohner>) lBewohnerShort.executeQuery(pDanConnection, "PERS_ID", pBewohnerIds);
		}

	}


	/**
	 * Liefert alle Bewohner mit eingetragener Tagespflege für den
	 * durch <code>pVon</code> und <code>pBis</code> gegebenen Zeitraum. Die Bewohner
	 * werden als Hashtable zurückgegeben, den Key bilden dabei die Bewohner selbst, als
	 * Value pro Key eine ArrayList mit Entitäten der Klasse Aufnahmehistorie.
	 *
	 * @param pVon Start des Zeitraums
	 * @param pBis Ende des Zeitraums
	 * @return Hashtable mit den Bewohnern und ihren Aufnahmehistorieneinträgen
	 * @throws Exception Alle durch die Datenbankschnittstelle verursachten Exceptions
	 */
	public static Hashtable<Bewohner, ArrayList<Aufnahmehistorie>> queryBewohnerTagespflegeMonatsuebersicht(DanDate pVon,
			DanDate pBis) throws Exception {

		// Queries und Tabellen beschreiben
		QueryDefinition auhiQuery = new QueryDefinition(Aufnahmehistorie.class);
		QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);

		// The resident query is joined through AUHI_PERSCLIENT_ID. Each admission row therefore
		// carries its resident with the columns added below.
		auhiQuery.addJoinQuery("AUHI_PERSCLIENT_ID", bewoQuery);

		bewoQuery.addWantedColumn("PERS_VORNAME");
		bewoQuery.addWantedColumn("PERS_NACHNAME");
		bewoQuery.addWantedColumn("PERS_STRASSE");
		bewoQuery.addWantedColumn("PERS_POSTLEITZAHL");
		bewoQuery.addWantedColumn("PERS_ORT");
		bewoQuery.addWantedColumn("PERS_INFO_FAHRER");
		bewoQuery.addWantedColumn("PERS_FAHRT_ENTFERNUNG");

		auhiQuery.addWantedColumn("AUHI_GUELTIG_VON");
		auhiQuery.addWantedColumn("AUHI_GUELTIG_BIS");

		// The aliases must match those used in the generated FROM clause. The day care subquery
		// uses the care type table's own alias so its columns do not clash with the outer query.
		String auhiAlias = auhiQuery.getTableDescription().getAlias();
		String pflaAlias = BusinessObject.getTableDescription(Pflegeart.class).getAlias();
		String vonString = BusinessObjectUtil.getFormat().formatDate(pVon);
		String bisString = BusinessObjectUtil.getFormat().formatDate(pBis);

		// Where schreiben
		String whereClause =
			BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Aufnahmehistorie.class)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE, auhiAlias)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE, auhiAlias)
				// gültig bis >= pVon
				+ " AND "
				+
				BusinessObjectUtil.getFormat().ersatzwertFallsNull(auhiAlias + "." + "AUHI_GUELTIG_BIS", vonString)
				+ ">= " + vonString
				// gültig von <= pBis
				+ " AND " + auhiAlias + "." + "AUHI_GUELTIG_VON" + "<= " + bisString
				// Tagespflege
				+ " AND "
				+ auhiAlias + "." + "AUHI_PFLA_ID" + " IN "
				+ "("
				+ " SELECT "
				+ pflaAlias + "." + "PFLA_ID"
				+ " FROM "
				+ "PFLEGEARTEN" + " " + pflaAlias
				+ " WHERE "
				+ BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Pflegeart.class)
				+ " AND "
				+ BusinessObjectUtil.getFormat().formatWhereLong("PFLA_ART", PflegeartTyp.TAGESPFLEGE.getDatabaseTag(), pflaAlias)
				+ ")"
				;

		// The filter is an interval overlap. An admission qualifies when it ends on or after pVon
		// and starts on or before pBis, and a missing end is replaced by pVon so it always passes
		// the end test. A missing start compares as NULL in SQL, so such rows are excluded.
		auhiQuery.setWhereClause(whereClause);

		// Query ausführen, Ergebnis verarbeiten
		ArrayList lAufnahmeList = auhiQuery.executeQuery();
		// Groups the admissions by resident, which relies on the equality of Bewohner objects used
		// as keys. A resident with several overlapping day care admissions gets one entry holding
		// all of them, in query order.
		DanHashtable<Bewohner, ArrayList<Aufnahmehistorie>> lBewohnerMap = new DanHashtable<Bewohner, ArrayList<Aufnahmehistorie>>();

		for (int i = 0; i < lAufnahmeList.size(); i++) {
			Aufnahmehistorie lHist = (Aufnahmehistorie) lAufnahmeList.get(i);
			Bewohner lAufnBewohner = lHist.getBewohner();

			ArrayList lBewHistList = lBewohnerMap.get(lAufnBewohner);
			if (lBewHistList == null) {
				lBewHistList = new ArrayList<Aufnahmehistorie>();
				lBewohnerMap.put(lAufnBewohner, lBewHistList);
			}

			lBewHistList.add(lHist);
		}

		return lBewohnerMap;
	}

	/**
	 * Liefert alle Bewohner mit im Zeitraum von <code>pVon</code> bis <code>pBis</code>
	 * eingetragener Tagespflege zurück.<br>
     * Zusammen mit den betreffenden Bewohnern werden die folgenden Attribute geliefert:
     * PERS_VORNAME, PERS_NACHNAME, PERS_QI_PSEUDONYM, PERS_STRASSE, PERS_POSTLEITZAHL, PERS_ORT,
     * PERS_INFO_FAHRER<br>
     * Die betreffenden Objekte werden als Entitäten der Klasse
     * Bewohner zurückgegeben.
	 *
	 * @param pVon
	 *            Start des Zeitraums
	 * @param pBis
	 *            Ende des Zeitraums
	 * @return Liste mit den Bewohnern als
	 *         Entitäten der Klasse Bewohner
	 * @throws Exception
	 *             Alle durch die Datenbankschnittstelle verursachten
	 *             Exceptions
	 */
	public static ArrayList queryBewohnerTagespflege(DanDate pVon,
			DanDate pBis) throws Exception {

		// Queries und Tabellen beschreiben
		QueryDefinition auhiQuery = new QueryDefinition(Aufnahmehistorie.class);
		// Same day care overlap filter as the monthly overview, but it returns each resident only
		// once instead of their admissions.
		QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);

		auhiQuery.addJoinQuery("AUHI_PERSCLIENT_ID", bewoQuery);

		bewoQuery.addWantedColumn("PERS_VORNAME");
		bewoQuery.addWantedColumn("PERS_NACHNAME");
        bewoQuery.addWantedColumn("PERS_QI_PSEUDONYM");
		bewoQuery.addWantedColumn("PERS_STRASSE");
		bewoQuery.addWantedColumn("PERS_POSTLEITZAHL");
		bewoQuery.addWantedColumn("PERS_ORT");
        bewoQuery.addWantedColumn("PERS_INFO_FAHRER");

        // The bed-needed flag is loaded on the admission, although only the residents are returned
        // below.
        auhiQuery.addWantedColumn("AUHI_BETT_NOTW_KZ");

		String auhiAlias = auhiQuery.getTableDescription().getAlias();
		String pflaAlias = BusinessObject.getTableDescription(Pflegeart.class)
				.getAlias();
		String vonString = BusinessObjectUtil.getFormat().formatDate(pVon);
		String bisString = BusinessObjectUtil.getFormat().formatDate(pBis);

		// Where schreiben
		String whereClause = 
			BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Aufnahmehistorie.class)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE, auhiAlias)
			+ " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE, auhiAlias)
				// gültig bis >= pVon
				+ " AND "
				+ 
				BusinessObjectUtil.getFormat().ersatzwertFallsNull(auhiAlias + "." + "AUHI_GUELTIG_BIS", vonString)
				+ ">= " + vonString
				// gültig von <= pBis
				+ " AND " + auhiAlias + "." + "AUHI_GUELTIG_VON" + "<= " + bisString
				// Tagespflege
				+ " AND " + auhiAlias + "." + "AUHI_PFLA_ID" + " IN " + "("
				+ " SELECT " + pflaAlias + "." + "PFLA_ID" + " FROM "
				+ "PFLEGEARTEN" + " " + pflaAlias + " WHERE "
				+
				BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Pflegeart.class)
				+ " AND "
				+
				BusinessObjectUtil
				.getFormat()
				.formatWhereLong("PFLA_ART",
						PflegeartTyp.TAGESPFLEGE.getDatabaseTag(),
						pflaAlias) + ")";

		// The overlap rule is the same: a missing end date counts as open, and a missing start
		// date excludes the row.
		auhiQuery.setWhereClause(whereClause);

		// Query ausführen, Ergebnis verarbeiten
		ArrayList lAufnahmeList = auhiQuery.executeQuery();
		ArrayList<Bewohner> lBewohnerList = new ArrayList<Bewohner>();

		for (int i = 0; i < lAufnahmeList.size(); i++) {
			Aufnahmehistorie lHist = (Aufnahmehistorie) lAufnahmeList.get(i);
			Bewohner lAufnBewohner = lHist.getBewohner();

			// Duplicates are removed with contains, which relies on Bewohner equality and keeps
			// the first occurrence's order. The cost grows with the square of the number of
			// admissions.
			if (!lBewohnerList.contains(lAufnBewohner)) {
				lBewohnerList.add(lAufnBewohner);
			}

		}

		return lBewohnerList;
	}

	/**
	 * Liefert die Bewohner des übergebenen Wohnbereichs zum aktuellen Systemdatum.
	 * Hat der Wohnbereich eine Tagespflege, werden die Bewohner über die
	 * Tagespflege ermittelt.
	 *
	 * @param pWohnbereich zu nutzender Wohnbereich
	 * @param pNurBezugsPersonen true, falls nur die Bezugsbewohner geliefert werden sollen.
	 * @return Liste mit den Bewohnern als
	 *         Entitäten der Klasse Bewohner
	 * @throws Exception Alle durch die Datenbankschnittstelle verursachten
	 *             Exceptions
	 */
	public static ArrayList queryBewohner(Wohnbereich pWohnbereich, boolean pNurBezugsPersonen)
			throws Exception {

		// The start and end of the period are both the current system date, so only residents
		// present today are returned.
		DanDate lSystemdate = Uhr.getTime();

		// A null Wohnbereich skips the day care path and goes to the general query.
		if (pWohnbereich != null && pWohnbereich.getTagespflege() != null) {
			return queryBewohnerMitTagespflege(pWohnbereich, lSystemdate,
					lSystemdate, false, true, pNurBezugsPersonen, false);
		} else {
			return queryBewohner(pWohnbereich, lSystemdate,
					lSystemdate, pNurBezugsPersonen);
		}
	}

}
