package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.archivierung.PDFInArchiv;
import dan.finanz.rechnungReport.RechnungQueryCache;
import dan.stammdaten.businessObjects.util.Mahnbar;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Money;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Invoice business object; can be cancelled, dunned, records who captured it and when, and keeps
 * its PDF in the archive.
 */
public class Rechnung extends BusinessObject implements Stornierbar, Mahnbar, ErfasstAmVon, PDFInArchiv
{
	/**
	 * When set, getZahlungsziel answers from this cache instead of a database lookup.
	 */
	private RechnungsEinstellung.ZahlungszielCache iZahlungszielCache = null;

    /**
     *
     * @return Liste der offenen Rechnungen des aktuellen Mandanten, jeweils mit Empfänger.<br>
     * Die Rechnungen werden nicht sortiert.
     */
    public static ArrayList<Rechnung> queryOffeneRechnungenFuerCurrentMandant() throws Exception
	{
	    // Each result carries its recipient (Person) through the join on RECG_EMPFAENGER_ID.
	    QueryDefinition lRechnungQuery = new QueryDefinition(Rechnung.class);
	    QueryDefinition lEmpfaengerQuery = new QueryDefinition(Person.class);
	    lRechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", lEmpfaengerQuery);
	    
	    // An invoice counts as open while it is not settled, or while at least one payment on it
	    // is neither settled nor cancelled. Invoices without a number are left out.
	    String lWhereClause = 
	    	// aktueller Mandant
	        BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Rechnung.class) + 
	        " AND " +  
	        // Rechnungsnummer vergeben
	        "RECG_NUMMER" + " IS NOT NULL " +   
	        " AND " + 
	        "(" + 
		        // Rechnung nicht ausgeziffert oder nicht ausgezifferte, nicht stornierte Zahlung vorhanden
		        BusinessObjectUtil.getFormat().formatWhereBoolean("RECG_AUSGEZIFFERT_KZ", Boolean.FALSE) + 
		        " OR " + 
		        " EXISTS " + 
		        	"(" + 
		        	" SELECT " + "ZAHL_ID" + " FROM " + "ZAHLUNGEN" + 
		        	" WHERE " + BusinessObjectUtil.getFormat().formatWhereColumnsMatch("ZAHL_RECG_ID", "RECG_ID") +
		        	" AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("ZAHL_AUSGEZIFFERT_KZ", Boolean.FALSE) + 
		        	" AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("ZAHL_STORNIERT_KZ", Boolean.FALSE) +
		        	") " +
		    ")";
	    
	    lRechnungQuery.setWhereClause(lWhereClause);
	    
	    return lRechnungQuery.executeQuery();
	}

	/**
	 * Liefert das minimale <code>gueltigVon</code>-Datum der Rechnungen zum übergebenen Bewohner.
	 * @param pBewohner
	 * @param pDanConnection
	 * @return {@link DanDate} das minimale <code>gueltigVon</code>-Datum oder <code>null</code>, falls kein Bewohner
	 * @throws java.lang.Exception
	 * @see #getMaximalesRechnungsBisDatum(Bewohner, DanConnection)
	 */
	public static DanDate getMinimalesRechnungsVonDatum(Bewohner pBewohner, DanConnection pDanConnection) throws Exception
	{
		return getExtremalesRechnungsDatum(pBewohner, " MIN", "RECG_GUELTIG_VON", pDanConnection);
	}

	/**
	 * Liefert das maximale <code>gueltigBis</code>-Datum der Rechnungen zum übergebenen Bewohner.
	 * @param pBewohner
	 * @param pDanConnection
	 * @return {@link DanDate} das maximale <code>gueltigBis</code>-Datum oder <code>null</code>, falls kein Bewohner
	 * @throws java.lang.Exception
	 * @see #getMinimalesRechnungsVonDatum(Bewohner, DanConnection)
	 */
	public static DanDate getMaximalesRechnungsBisDatum(Bewohner pBewohner, DanConnection pDanConnection) throws Exception
	{
		return getExtremalesRechnungsDatum(pBewohner, " MAX", "RECG_GUELTIG_BIS", pDanConnection);
	}

	/**
	 * A null resident gives null without touching the database, so no query without a resident
	 * condition is run.
	 */
	private static DanDate getExtremalesRechnungsDatum(Bewohner pBewohner, String pFunktion, String pColumn, DanConnection pDanConnection) throws Exception
	{
		if (pBewohner == null)
		{
			return null;
		}
		
		return getExtremalesRechnungsDatum(pDanConnection.getDatabaseFormatter().formatWhereLong("RECG_PERSCLIENT_ID", pBewohner.getId()), pFunktion, pColumn, pDanConnection);
	}

	/**
	 * Führt die Abfrage des extremalen Datums einer Rechnungsspalte zu einer Where-Bedingung aus.
	 * @param pWhere - Where-Bedingung, z.B. mit BusinessObjectUtil.getFormat().formatWhereX erzeugt
	 * @param pFunktion - " MAX" oder z.B. " MIN"
	 * @param pColumn - Datumsspalte der Rechnungen
	 * @param pDanConnection
	 * @return {@link DanDate} das extremale Datum der Spalte oder <code>null</code>, falls keine Rechnung
	 * @throws java.lang.Exception
	 * @see #getMaximalesRechnungsBisDatum(Bewohner, DanConnection)
	 */
	public static DanDate getExtremalesRechnungsDatum(String pWhere, String pFunktion, String pColumn, DanConnection pDanConnection) throws Exception
	{
		// pFunktion and pColumn go into the SQL as they are, so only fixed aggregate and column
		// names may be passed in here.
		DanResultSet danResultSet = null;
		
		String lColumn = pColumn;
		
		// The aggregate is given the column's own name as alias so it can be read back under
		// pColumn. With no matching invoices MIN/MAX yields one row holding NULL, which is
		// returned as null.
		String queryString =
			" SELECT " + pFunktion + "(" + lColumn + ")  " +
			" AS " + lColumn + " FROM " + "RECHNUNGEN" +
			" WHERE " + pWhere;
		
		danResultSet = pDanConnection.executeQuery(queryString);

		try
		{
			// An aggregate without GROUP BY always returns exactly one row, so the return value of
			// next() is not checked.
			danResultSet.next();
	        
	        DanDate date = danResultSet.getDateNull(lColumn);
	        
			return date;
		}
		catch (SQLException ex)
		{
			throw pDanConnection.buildDanSqlException(ex, queryString);
		}
		finally
		{
			danResultSet.close();
		}
	}

	/**
	 * Liefert die Rechnungshistorie zu einer Person als Empfänger.
	 * Inkl. Bewohner, FiBu-Übergabe und DTA-Übergabe.
	 * @param empfaengerId
	 * @return Liste von Rechnung-Objekten
	 * @throws Exception
	 */
	public static ArrayList queryRechnungsHistorie(Long empfaengerId) throws Exception
	{
		// The column is qualified with the invoice alias because the joined tables are part of the
		// same query.
		String recgAlias = getTableDescription(Rechnung.class).getAlias();
		
		QueryDefinition rechnungQuery = new QueryDefinition(Rechnung.class);
		
		QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
		QueryDefinition fibuUbergabeQuery = new QueryDefinition(FibuUebergabe.class);
		QueryDefinition dtauQuery = new QueryDefinition(DTA_Uebergabe.class);
		
		rechnungQuery.addJoinQuery("RECG_PERSCLIENT_ID", bewohnerQuery);
		rechnungQuery.addJoinQuery("RECG_FIUE_ID", fibuUbergabeQuery);
		rechnungQuery.addJoinQuery("RECG_DTAU_ID", dtauQuery);
		
		// Only name and FiBu account of the resident are loaded, not the full person.
		bewohnerQuery.addWantedColumn("PERS_VORNAME");
		bewohnerQuery.addWantedColumn("PERS_NACHNAME");
		bewohnerQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		
		String whereClause = recgAlias + "." + "RECG_EMPFAENGER_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(empfaengerId);
		
		rechnungQuery.setWhereClause(whereClause);
		
		return rechnungQuery.executeQuery();
	}

	/**
	 * Liefert die Rechnungen eines gegebenen Bewohners an einen Empfänger, die zu einem bestimmten Kostentraeger
	 * im Zeitraum gelten.
	 * @param pEmpfaengerId
	 * @param pKostentraegerArt
	 * @param pBewohner
	 * @param pVon 
	 * @param pBis
	 * @return Liste von Rechnung-Objekten
	 * @throws Exception
	 */
	public static ArrayList<Rechnung> queryRechnungenFuerAbrechnungsvergleich(
			Long pEmpfaengerId, 
			KostentraegerArt pKostentraegerArt, 
			Bewohner pBewohner,
			DanDate pVon, 
			DanDate pBis) throws Exception
	{
		// pBewohner and pKostentraegerArt must not be null; both are dereferenced while building
		// the condition.
		TableDescription lTable = getTableDescription(Rechnung.class);
		
		String recgAlias = getTableDescription(Rechnung.class).getAlias();
		
		QueryDefinition rechnungQuery = new QueryDefinition(Rechnung.class);
		
		QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
		QueryDefinition fibuUbergabeQuery = new QueryDefinition(FibuUebergabe.class);
		QueryDefinition dtauQuery = new QueryDefinition(DTA_Uebergabe.class);
		
		rechnungQuery.addJoinQuery("RECG_PERSCLIENT_ID", bewohnerQuery);
		rechnungQuery.addJoinQuery("RECG_FIUE_ID", fibuUbergabeQuery);
		rechnungQuery.addJoinQuery("RECG_DTAU_ID", dtauQuery);
		
		bewohnerQuery.addWantedColumn("PERS_VORNAME");
		bewohnerQuery.addWantedColumn("PERS_NACHNAME");
		bewohnerQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		
		String whereClause = recgAlias + "." + "RECG_EMPFAENGER_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(pEmpfaengerId) + 
			" AND " + recgAlias + "." + "RECG_PERSCLIENT_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(pBewohner.getId()) +
			" AND " + BusinessObjectUtil.getFormat().formatWhereString(lTable.getColumn("RECG_KOSTENTRAEGER"), (String) pKostentraegerArt.getDatabaseTag()) +
			" AND " + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween("RECG_GUELTIG_VON", pVon, pBis, false, true) + 
			" AND " + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween("RECG_GUELTIG_BIS", pVon, pBis, false, true);
		
		rechnungQuery.setWhereClause(whereClause);
		
		return rechnungQuery.executeQuery();
	}

	/**
	 * Liefert die offenen Rechnungen zu einer Person als Empfänger ab einem Rechnungsdatum.
	 * @param empfaengerId
	 * @param abDatum
	 * @return sortierte Liste von Rechnung-Objekten
	 * @throws Exception
	 */
	public static ArrayList queryOffeneRechnungen(Long empfaengerId, DanDate abDatum) throws Exception
	{
		// Alias of the summed payment column, used both in the SQL and when reading the row.
		String GEZAHLTER_BETRAG = "GEZAHLTER_BETRAG";
		
		DanResultSet danResultSet = null;
		
		Rechnung rechnung = null;
		
		ArrayList table = new ArrayList();

		DanConnection danConnection = Application.getInstance().getDanConnection();
		DatabaseFormatter format = BusinessObjectUtil.getFormat();

		ColumnDescription summeColumn = getTableDescription(Rechnung.class).getColumn("RECG_GESAMT_SUMME");

		// Each payment counts +ZAHL_BETRAG when ZAHL_SOLL_HABEN_KZ is 0 and -ZAHL_BETRAG when it
		// is 1, e.g. payments 100 (flag 0) and 30 (flag 1) give 70.
		String gezahlterBetragString = " SUM ( ZAHL_BETRAG * ( 1 - 2 * ZAHL_SOLL_HABEN_KZ ))";
		
		String whereClause = "RECG_EMPFAENGER_ID" + " = " + format.formatLong(empfaengerId) + 
			" AND " + "RECG_DATUM" + " >= " + format.formatDate(abDatum) +
            " AND " + "RECG_NUMMER" + " IS NOT NULL ";

		// The first part groups per invoice and payment currency and keeps only invoices whose
		// total minus the signed payment sum is not zero; the UNION part adds invoices without any
		// non-cancelled payment, with 0 as currency id and paid amount. A fully paid invoice
		// appears in neither part.
		String queryString =
			" SELECT " +
		    "RECG_ID" + " ," +
		    "RECG_ART" + " ," +
		    "RECG_NUMMER" + " ," +
		    "RECG_DATUM" + " ," +
		    "RECG_PERSCLIENT_ID" + " ," +
		    "GUTSCHRIFT_FUER_ID" + " ," +
		    "RECG_WAEH_ID" + " ," +
		    "RECG_GESAMT_SUMME" + " ," +
		    "ZAHL_WAEH_ID" + " ," +
		    gezahlterBetragString + " AS " + GEZAHLTER_BETRAG +
			" FROM " + 
				"RECHNUNGEN" + ", " + "ZAHLUNGEN" + 
			" WHERE " + 
				// Verknüpfung zur Zahlung
				"ZAHL_RECG_ID" + " = " + "RECG_ID" +
				" AND " + whereClause + 
				" AND " + format.formatWhereBoolean("ZAHL_STORNIERT_KZ", Boolean.FALSE) +
			" GROUP BY " +
				"RECG_ID" + 
				" ," + "RECG_ART" + 
				" ," + "RECG_NUMMER" + 
				" ," + "RECG_DATUM" + 
				" ," + "RECG_PERSCLIENT_ID" + 
				" ," + "GUTSCHRIFT_FUER_ID" + 
				" ," + "RECG_WAEH_ID" + 
				" ," + "RECG_GESAMT_SUMME" + 
				" ," + "ZAHL_WAEH_ID" +
			" HAVING " +
				// Rechnungen, die nicht vollständig beglichen sind
				"( " + "RECG_GESAMT_SUMME" + " - " + gezahlterBetragString + " ) != 0 " +

			// Rechnungen ganz ohne nicht stornierte Zahlungen
			" UNION " +
			" SELECT " + 
				"RECG_ID" + " ," +
				"RECG_ART" + " ," +
				"RECG_NUMMER" + " ," +
				"RECG_DATUM" + " ," +
				"RECG_PERSCLIENT_ID" + " ," +
				"GUTSCHRIFT_FUER_ID" + " ," +
				"RECG_WAEH_ID" + " ," +
				"RECG_GESAMT_SUMME" + " , 0  , 0 " +
			" FROM " + 
				"RECHNUNGEN" + 
			" WHERE " + 
				whereClause +
			" AND " +
					 " NOT " + " EXISTS " + 
					 " ( " +
					 " SELECT " +
					 " 1 " +
					 " FROM " + "ZAHLUNGEN" + 
	 				 " WHERE " + 
					 // Verknüpfung zur Zahlung
					 	"ZAHL_RECG_ID" + " = " + "RECG_ID" +
					 " AND " + format.formatWhereBoolean("ZAHL_STORNIERT_KZ", Boolean.FALSE) +
					 " )";
		danResultSet = danConnection.executeQuery(queryString);

		try
		{
			Long zahlWaehId = null;
			Money gezahlterBetrag = null;
			
			Long gutschriftFuerRechnungId = null;
			
			while (danResultSet.next())
			{
				rechnung = new Rechnung();

				rechnung.setId(danResultSet.getLongNotNull("RECG_ID"));
				rechnung.setRechnungsArt(danResultSet.getStringNotNull("RECG_ART"));
				rechnung.setNummer(danResultSet.getLongNull("RECG_NUMMER"));
				rechnung.setDatum(danResultSet.getDateNotNull("RECG_DATUM"));

				Long bewohnerId = danResultSet.getLongNull("RECG_PERSCLIENT_ID");

				if (bewohnerId != null)
				{
					rechnung.setBewohner(Bewohner.getBewohnerShort(bewohnerId));
				}
				
				gutschriftFuerRechnungId = danResultSet.getLongNull("GUTSCHRIFT_FUER_ID");
				
				if (gutschriftFuerRechnungId != null)
				{
					rechnung.setGutschriftFuerRechnung(new Rechnung(gutschriftFuerRechnungId));
				}
				
				rechnung.setGesamtSumme(danResultSet.getMoney(summeColumn, ""));
				
				rechnung.setNummer(danResultSet.getLongNull("RECG_NUMMER"));

				// For rows from the UNION part this reads 0 as currency id, so getWaehrung is
				// called with 0 here.
				zahlWaehId = danResultSet.getLongNotNull("ZAHL_WAEH_ID");
				gezahlterBetrag = new Money(danResultSet.getBigDecimalNotNullForMoney(GEZAHLTER_BETRAG), danConnection.getWaehrung(zahlWaehId));

				// Rows without payments carry a paid amount of 0, which may count as null here;
				// then the whole total is taken as unpaid.
				if (gezahlterBetrag.isNull())
				{
					rechnung.setNichtBezahlterBetrag(rechnung.getGesamtSumme());
				}
				else
				{
					rechnung.setNichtBezahlterBetrag(rechnung.getGesamtSumme().subtract(gezahlterBetrag));
				}
				
				// One invoice can come back in several rows when its payments use different
				// currencies (ZAHL_WAEH_ID is part of the GROUP BY). The unpaid amounts of such
				// rows are summed onto the first object for that id, so each invoice appears once
				// in the result. The linear search makes this quadratic in the number of rows.
				boolean gefunden = false;
				
				for (int i = 0; i < table.size(); i++)
				{
					Rechnung oldRechnung = (Rechnung) table.get(i);
					
					if (oldRechnung.getId().equals(rechnung.getId()))
					{
						// Adding the unpaid amounts of the rows counts the invoice total once per
						// row, e.g. total 100 with payments of 30 and 20 in two currencies gives
						// 70 + 80 = 150.
						Money summe = rechnung.getNichtBezahlterBetrag().add(oldRechnung.getNichtBezahlterBetrag());
						oldRechnung.setNichtBezahlterBetrag(summe);
						gefunden = true;
						break;
					}
				}
				
				if (! gefunden)
				{
					table.add(rechnung);
				}
			}
			
			// Sorting relies on the natural order of Rechnung; the list holds only Rechnung
			// objects.
			Collections.sort(table);
			
			return table;
		}
		catch (SQLException ex)
		{
			throw danConnection.buildDanSqlException(ex, queryString);
		}
			finally
		{
			danResultSet.close();
		}
	}

	/**
	 * 
	 * @param pSammelrechnungen
	 * @return HashMap - Key: {@link Rechnung}, Value: {@link HashSet} von {@link Bewohner}n, die auf der jeweiligen Sammelrechnung aufgeführt sind.
	 * @throws java.lang.Exception
	 */
	public static HashMap<Rechnung, HashSet<Bewohner>> ermittleBewohnerZuSammelrechnungen(ArrayList<Rechnung> pSammelrechnungen) throws Exception
	{
		HashMap<Rechnung, HashSet<Bewohner>> lReturn = new HashMap<Rechnung, HashSet<Bewohner>>();
		
		// An empty input returns an empty map without a query; loading positions for an empty id
		// list would not be possible.
		if (pSammelrechnungen.isEmpty())
		{
			return lReturn;
		}

		DanConnection lDanConnection = Application.getDanConnectionWhenInstance();

		QueryDefinition lQueryRechPositionen = new QueryDefinition(RechnungsPosition.class);
		// Loads all positions of all given invoices in one query over REPO_RECG_ID.
		ArrayList<RechnungsPosition> lAllePositionen = lQueryRechPositionen.executeQuery(lDanConnection, "REPO_RECG_ID", pSammelrechnungen);

		for (RechnungsPosition lPos : lAllePositionen)
		{
			Rechnung lRechnung = lPos.getRechnung();

			// The map relies on equals/hashCode of Rechnung, so the invoice of a position has to
			// match the given collective invoice under those rules.
			HashSet<Bewohner> lBewohnerListeZuRechnung = lReturn.get(lRechnung);

			if (lBewohnerListeZuRechnung == null)
			{
				lBewohnerListeZuRechnung = new HashSet<Bewohner>();
				lReturn.put(lRechnung, lBewohnerListeZuRechnung);
			}

			// A set, so a resident listed on several positions of one invoice is kept once; a
			// position without resident adds null.
			lBewohnerListeZuRechnung.add(lPos.getBewohner());
		}

		return lReturn;
	}


	/**
	 * Setzt zu den angegebenen vollständigen Sammelrechnungen die Liste der Bewohner, die jeweils auf der Sammelrechnung geführt werden.
	 * @param pSammelrechnungen
	 * @throws java.lang.Exception
	 */
	public static void setBewohnerListeFuerSammelrechnungen(ArrayList<Rechnung> pSammelrechnungen) throws Exception
	{
		HashMap<Rechnung, HashSet<Bewohner>> lRechnungBewohnerMap = ermittleBewohnerZuSammelrechnungen(pSammelrechnungen);
		
		for (Rechnung lSammelrechnung : pSammelrechnungen)
		{
			// A collective invoice without positions has no map entry, so get returns null and the
			// ArrayList constructor throws a NullPointerException.
			lSammelrechnung.setBewohnerListe(new ArrayList<Bewohner>(lRechnungBewohnerMap.get(lSammelrechnung)));
		}
	}

	/**
	 * Gibt zu einer stornierten Rechnung die Stornorechnung zurück.
	 * @param stornierteRechnungId
	 * @return Gutschrift-Rechnung
	 * @throws Exception
	 */
	public static Rechnung getStornoRechnung(Long stornierteRechnungId) throws Exception
	{
		String alias = getTableDescription(Rechnung.class).getAlias();
		
		String whereClause = alias + "." + "GUTSCHRIFT_FUER_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(stornierteRechnungId); 

		// If several invoices were credit notes for the same id, only the first one returned is
		// used.
		ArrayList rechnungen = queryRechnungenMitEmpfaengern(whereClause, "", Application.getInstance().getDanConnection());
		
		if (rechnungen.isEmpty())
		{
			return null;
		}
		
		return (Rechnung) rechnungen.get(0);
	}
	
	public static Rechnung getRechnungMitEmpfaenger(Long pRechnungsID) throws Exception
	{
		String alias = getTableDescription(Rechnung.class).getAlias();
		
		String whereClause = alias + "." + "RECG_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(pRechnungsID); 

		ArrayList rechnungen = queryRechnungenMitEmpfaengern(whereClause, "", Application.getInstance().getDanConnection());
		
		if (rechnungen.isEmpty())
		{
			return null;
		}
		
		return (Rechnung) rechnungen.get(0);
	}

	/**
	 * Gibt zu einer Rechnungsposition die Rechnung zurück.
	 * @param pRechnungsPositionId
	 * @return Rechnung
	 * @throws Exception
	 */
	public static Rechnung getRechnung(Long pRechnungsPositionId) throws Exception
	{
		QueryDefinition repoQuery = new QueryDefinition(RechnungsPosition.class);
		QueryDefinition recgQuery = new QueryDefinition(Rechnung.class);
		
		repoQuery.addJoinQuery("REPO_RECG_ID", recgQuery);
		
		repoQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("REPO_ID", pRechnungsPositionId));
		
		ArrayList liste = repoQuery.executeQuery();
		
		if (liste.isEmpty())
		{
			return null;
		}
		
		return ((RechnungsPosition)liste.get(0)).getRechnung();
	}
	
	/**
	 * Gibt aus der Tabelle RechnungsEinstellungen das Zahlungsziel nach Person bzw. Kostenträgerart für die Rechnung zurück.
	 * @return Zahlungsziel (anzahl Tage) oder null.
	 * @throws Exception
	 */
	public Long getZahlungsziel() throws Exception
	{
		return getZahlungsziel(null);
	}
	
	/**
	 * Gibt aus der Tabelle RechnungsEinstellungen das Zahlungsziel nach Person bzw. Kostenträgerart für die Rechnung zurück.
	 * Ist ein Zahlungsziel-Cache gesetzt, wird das Zahlungsziel aus diesem geliefert.
	 * @return Zahlungsziel (anzahl Tage) oder null.
	 * @throws Exception
	 */
	public Long getZahlungsziel(RechnungQueryCache pCache) throws Exception
	{
		Person empfaenger = getEmpfaenger();
		
		// The original recipient, when present, takes precedence over the current recipient when
		// looking up the payment term.
		if (getOriginalEmpfaenger() != null)
		{
			empfaenger = getOriginalEmpfaenger();
		}
		
		// A set cache wins over pCache and over the database lookup; the recipient chosen above is
		// then not used.
		if (iZahlungszielCache != null)
		{
			return iZahlungszielCache.get(this);
		}
		
		return RechnungsEinstellung.getZahlungsziel(empfaenger, getBewohnerNICHTSammelrechnung(), getKostentraegerArt(), pCache);
	}
	
	/**
	 * Setzt den Cache, aus dem das Zahlungsziel statt über eine Datenbankabfrage ermittelt wird.
	 * @param pZahlungszielCache
	 */
	public void setZahlungszielCache(RechnungsEinstellung.ZahlungszielCache pZahlungszielCache)
	{
		iZahlungszielCache = pZahlungszielCache;
	}
	
	/**
	 * Zahlungsziel (aus der Tabelle RechnungsEinstellungen nach Person bzw. Kostenträgerart) für die Rechnung 
	 * @return Zahlungsziel (Datum) oder null.
	 * @throws Exception
	 */
	public DanDate getZahlungszielDatum(RechnungQueryCache pCache) throws Exception
	{
		return getZahlungszielDatum(false, pCache);
	}
	
	/**
	 * Zahlungsziel (aus der Tabelle RechnungsEinstellungen nach Person bzw. Kostenträgerart) für die Rechnung 
	 * @param pLastschrift ist true, wenn Lastschrift akzeptiert werden soll, false sonst
	 * @return Zahlungsziel (Datum) oder null.
	 * @throws Exception
	 */
	public DanDate getZahlungszielDatum(boolean pLastschrift) throws Exception
	{
		return getZahlungszielDatum(pLastschrift, null);
	}
	
	/**
	 * Zahlungsziel (aus der Tabelle RechnungsEinstellungen nach Person bzw. Kostenträgerart) für die Rechnung 
	 * @param pLastschrift ist true, wenn Lastschrift akzeptiert werden soll, false sonst
	 * @return Zahlungsziel (Datum) oder null.
	 * @throws Exception
	 */
	public DanDate getZahlungszielDatum(boolean pLastschrift, RechnungQueryCache pCache) throws Exception
	{
		Long zahlungsziel = getZahlungsziel(pCache);
		
		// Kein Zieldatum ohne Zahlungsziel, bei Abbuchung ohne Lastschrift oder bei nicht positiver Summe
		if (zahlungsziel == null || getAbbuchenVon() != null && !pLastschrift || ! getGesamtSumme().isPositiv())
		{
			return null;
		}
		
		int anzahlTage = zahlungsziel.intValue(); 
		
		// Cloned so that adding the days leaves the invoice date unchanged, e.g. 2 March with a
		// term of 14 gives 16 March.
		DanDate zielDatum = getDatum().clone();
		zielDatum.addDay(anzahlTage);
		
		return zielDatum;
	}
}
