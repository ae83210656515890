package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.DanFactory;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.StammdatenQueryHandler;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.archivierung.PDFInArchiv;
import dan.stammdaten.businessObjects.util.Mahnbar;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.KostentraegerSammel;
import dan.util.Money;
import dan.util.RechnungArt;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

public  class Rechnung extends BusinessObject implements Stornierbar, Mahnbar,ErfasstAmVon, PDFInArchiv
{
	
	public  static final String RECHNUNG =(String)RechnungArt.RECHNUNG.getDatabaseTag();

	
	
    /**
     * Compares invoice type first and the number second; both must be non-null or compare throws
     * NullPointerException.
     */
    public static class OrderByArtNummer implements Comparator
    {
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(Object, Object)
         */
        public int compare(Object o1, Object o2)
        {
            Rechnung r1 = (Rechnung)o1;
            Rechnung r2 = (Rechnung)o2;
            int artVergleich = r1.getRechnungsArt().compareTo(r2.getRechnungsArt());
            if (artVergleich == 0)
            {
                return r1.getNummer().compareTo(r2.getNummer());
            }
            return artVergleich;
        }
    }
    

    
    
    /**
     * Returns the resident's invoices plus collective invoices without a resident that contain at
     * least one of his positions.
     */
    public static ArrayList queryRechnungenOhneStornorechnungen(	Long bewohnerId,
                                                                DanDate gueltigVon,
                                                                DanDate gueltigBis,
                                                                KostentraegerSammel pKostentraegerSammel) 
																throws Exception 
	{
        final TableDescription table = getTableDescription(Rechnung.class);
        final ColumnDescription artColumn = table.getColumn("RECG_ART");

        QueryDefinition recgQuery 							= new QueryDefinition(Rechnung.class);
        QueryDefinition persQuery 							= new QueryDefinition(Person.class);
        recgQuery.addJoinQuery("RECG_EMPFAENGER_ID", persQuery);
        recgQuery.setOrderByClause(" ORDER BY RECG_ID");
        // Only non-cancelled invoices of type RECHNUNG are returned, which leaves out cancellation
        // invoices themselves.
        String whereClause = "RECG_STORNIERT_KZ = " + TulipanSQLKeyWords.getSQL_FALSE()
                           + " AND " 
                           + "RECG_ART" 
                           +  " = " + BusinessObjectUtil.getFormat().formatString(RECHNUNG, artColumn);
        // Overlap test: an invoice whose period runs from 1.3. to 31.3. matches gueltigVon 15.3.
        // because RECG_GUELTIG_BIS 31.3. >= 15.3.; a null bound leaves that side open.
        if (gueltigVon != null)
        {
            whereClause += " AND RECG_GUELTIG_BIS >= " + BusinessObjectUtil.getFormat().formatDate(gueltigVon);
        }
        if (gueltigBis != null)
        {
            whereClause += " AND RECG_GUELTIG_VON <= " + BusinessObjectUtil.getFormat().formatDate(gueltigBis);
        }
        // KostentraegerSammel.ALLE adds no restriction, so it behaves like null.
        if (pKostentraegerSammel != null && !KostentraegerSammel.ALLE.equals(pKostentraegerSammel))
        {
            whereClause+=" AND " + BusinessObjectUtil.getFormat().formatWhereInString(table.getColumn("RECG_KOSTENTRAEGER"),pKostentraegerSammel.getDatabaseTagsAsArrayList());
        }
        
        // The first pass only finds invoices tied directly to the resident; a null bewohnerId is
        // passed to formatWhereLong unchecked here.
        String whereClauseBewohner = whereClause + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("RECG_PERSCLIENT_ID", bewohnerId);
        recgQuery.setWhereClause(whereClauseBewohner);
        ArrayList rechnungen	= recgQuery.executeQuery();

        
        // Sammelrechnungen ohne Bewohner, die Positionen des Bewohners enthalten
        String whereSammel     = whereClause + " AND " + "RECG_PERSCLIENT_ID" + " IS NULL "
                               + " AND "
                               + " EXISTS "
                               + "( " 
                               + " SELECT " 
                               +	" 1 "
                               + " FROM " 
                               +	"RECH_POSITIONEN"
                               + " WHERE " 
                               +	"REPO_RECG_ID" 
                               + " = "
                               + 	"RECG_ID"
                               + " AND " 
                               +	"REPO_PERSCLIENT_ID" 
                               +  " = " 
                               +	BusinessObjectUtil.getFormat().formatLong(bewohnerId)
                               + " )";
        // The Sammelrechnung pass reuses this query with the shared filter but requires
        // RECG_PERSCLIENT_ID IS NULL, so no invoice from the first pass can be returned twice.
        recgQuery.setWhereClause(whereSammel);
 
        // Results are appended in two blocks, each ordered by RECG_ID on its own; the combined
        // list is not re-sorted as a whole.
        rechnungen.addAll(recgQuery.executeQuery());
        
        return rechnungen;
    }

    /**
     * The date filter uses either RECG_DATUM or the validity period, depending on pRechnungsDatum;
     * invoices without a number are never returned.
     */
    public static ArrayList<Rechnung> queryRechnungenFuerOffenePosten(	Long bewohnerId, 
                                                           				Person pEmpfaenger,
                                                           				ArrayList<Rechnung> pRechnungenListe,
                                                           				boolean pRechnungsDatum,
                                                           				DanDate pDatumVon,
                                                           				DanDate pDatumBis) 
                                                           				throws Exception
    {
        DanConnection connection = Application.getInstance().getDanConnection();
        QueryDefinition rechnungQuery 						= new QueryDefinition(Rechnung.class);
        QueryDefinition empfaengerQuery						= new QueryDefinition(Person.class);
        rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID",empfaengerQuery);
        String whereDatum;
        if (pRechnungsDatum)
        {
        	whereDatum 	= BusinessObjectUtil.getFormat().formatWhereDateTimeBetween("RECG_DATUM", pDatumVon, pDatumBis, false, false);
        }
        else
        {
        	whereDatum 	= BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Rechnung.class, "RECG_GUELTIG_VON", "RECG_GUELTIG_BIS", pDatumVon, pDatumBis, false, false);
        }
        String lWhereClause 	= whereDatum 
        						+ " AND " 
        						+ BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Rechnung.class) 
        						+ " AND " 
        						+ "RECG_NUMMER" 
        						+" IS NOT NULL ";
		
        if (bewohnerId != null)
        {
            lWhereClause = lWhereClause + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("RECG_PERSCLIENT_ID", bewohnerId);
        }
        if (pEmpfaenger != null)
        {
        	// The Kostentraeger restriction applies only when the recipient has a role; the
        	// recipient filter itself is always added.
        	KostentraegerArt lRolle 		= pEmpfaenger.getRolle();
        	if (lRolle != null)
        	{
        		ColumnDescription lKostentraegerColumn 	= getTableDescription(Rechnung.class).getColumn("RECG_KOSTENTRAEGER");
	        	lWhereClause=lWhereClause+ " AND " + BusinessObjectUtil.getFormat().formatWhereKostentraegerArt(lRolle,lKostentraegerColumn);
        	}
        	lWhereClause=lWhereClause+ " AND " + BusinessObjectUtil.getFormat().formatWhereLong("RECG_EMPFAENGER_ID", pEmpfaenger);
        }
        rechnungQuery.setWhereClause(lWhereClause);
        ArrayList<Rechnung> alleRechnungen;
        if (pRechnungenListe == null)
        {
            alleRechnungen= rechnungQuery.executeQuery();
        }
        else 
        {
            alleRechnungen=rechnungQuery.executeQuery("RECG_ID", pRechnungenListe);
        }
        
        // Collective invoices carry no resident, so they are found through their positions; this
        // second query skips the mandant and Kostentraeger filters of the first.
        if (bewohnerId != null)
        {
        	String lWhereClauseSammelrechnungen =  whereDatum 
                                           	+ " AND " 
                                           	+ "RECG_PERSCLIENT_ID" 
                                           	+ " IS NULL " 
                                           	+ " AND " 
                                           	+ "RECG_NUMMER" 
											+ " IS NOT NULL "
											+ " AND " 
											+ " EXISTS "
											+ "( " 
                               				+ " SELECT " 
                               				+ " 1 "
                               				+ " FROM " 
                               				+ "RECH_POSITIONEN"
                               				+ " WHERE " 
                               				+ "REPO_RECG_ID" 
                               				+ " = "
                               				+ "RECG_ID"
                               				+ " AND " 
                               				+ "REPO_PERSCLIENT_ID" 
                               				+ " = " 
                               				+ BusinessObjectUtil.getFormat().formatLong(bewohnerId)
                               				+ " )";
        	if (pEmpfaenger!=null)
        	{
        		lWhereClauseSammelrechnungen = lWhereClauseSammelrechnungen+" AND "+BusinessObjectUtil.getFormat().formatWhereLong("RECG_EMPFAENGER_ID", pEmpfaenger);
        	}
            rechnungQuery.setWhereClause(lWhereClauseSammelrechnungen);
            // This variable is never read.
            Rechnung rechnung = null;
           
            ArrayList sammelRechnungen = rechnungQuery.executeQuery();
           
            // The first query may run restricted to pRechnungenListe, but the collective invoices
            // appended here are not limited to that list.
            alleRechnungen.addAll(sammelRechnungen);
        }
        
        // For a collective invoice only the resident's share is stored in the object; with
        // bewohnerId null getBewohnerSumme sums positions with a null resident.
        for (Rechnung lRechnung : alleRechnungen)
        {
            if (lRechnung.isSammelrechnung())
            {
                lRechnung.setVirtualTeilrechnungBetrag(	new Money(getBewohnerSumme(connection,bewohnerId, lRechnung.getId()),
                														Application.getInstance().getCurrentUser().getCurrentMandant().getHauswaehrung())	);
            }
        }
        
        
        // The final order is by type, then by number, independent of the order in which both
        // queries delivered.
        Collections.sort(alleRechnungen,new OrderByArtNummer());
        return alleRechnungen;   
    }

    

	/**
	 * Holds the resident's share of a collective invoice, set only by
	 * queryRechnungenFuerOffenePosten.
	 */
	public void setVirtualTeilrechnungBetrag(Money pTeilrechnungBetrag)
	{
		iVirtualTeilrechnungBetrag = pTeilrechnungBetrag;
	}

	
	/**
	 * Anteil des Bewohners an einer Sammelrechnung; wird in queryRechnungenFuerOffenePosten gesetzt.
	 */
    private Money iVirtualTeilrechnungBetrag;
	/**
	 * Only valid after queryRechnungenFuerOffenePosten has run and only for collective invoices;
	 * otherwise the assertion fails or, without assertions, null is returned.
	 */
	public Money getVirtualTeilBetrag()
	{
	    assert iVirtualTeilrechnungBetrag != null : "Hier wurde der Betrag zu einer Teilrechnung angefordert. Diese Instanzvariable wird aber nur gesetzt, "
	    											+"wenn man die"
	    											+"Rechnung \u00fcber die Query queryRechnungenFuerOffenePosten aufgerufen"
	    											+"hat (und es sich auch wirklich um eine Teilrechnung handelt).";
	    return iVirtualTeilrechnungBetrag;
	}
    
    /**
     * Sums the resident's positions of one invoice, leaving out info positions (REPO_INFO_POS_KZ
     * false); with no matching rows the sum is Money.BD_NULL.
     */
    public static BigDecimal getBewohnerSumme(	DanConnection 	pDanConnection,
    											Long			pBewohnerId,
                                                Long			pRechnungId) 
														throws Exception
	{
    	DanResultSet danResultSet = null;

		String queryString =       " SELECT " 
			                 		+ " SUM( " + "REPO_GESAMT_SUMME" + " ) AS " + "REPO_GESAMT_SUMME"
			                 		+ " FROM " 
			                 		+ "RECHNUNGEN" 
			                 		+ "," + "RECH_POSITIONEN" 
			                 		+ " WHERE " 
			                 		+ "REPO_RECG_ID" + " = " + "RECG_ID"
			                 		+ " AND " 
			                 		+ BusinessObjectUtil.getFormat().formatWhereLong("REPO_RECG_ID", pRechnungId)
			                 		+ " AND " 
			                 		+ BusinessObjectUtil.getFormat().formatWhereLong("REPO_PERSCLIENT_ID", pBewohnerId)
			                 		+ " AND " 
			                 		+ BusinessObjectUtil.getFormat().formatWhereBoolean("REPO_INFO_POS_KZ", Boolean.FALSE);

		danResultSet = pDanConnection.executeQuery(queryString);

		try
		{
			// An aggregate without GROUP BY always yields exactly one row, so the result of next()
			// is not checked.
			danResultSet.next();
			BigDecimal lSumme= danResultSet.getBigDecimalNotNullForMoney("REPO_GESAMT_SUMME");
			if (lSumme!=null)
			{
			    return lSumme;
			}
			else
			{
			    return Money.BD_NULL;
			}
			    
		}
		catch (SQLException ex)
		{
			throw pDanConnection.buildDanSqlException(ex, queryString);
		}
		finally
		{
			// The result set is closed even when reading fails; an SQLException is rethrown with
			// the query text attached.
			danResultSet.close();
		}
	}

    
    /**
	 * 
	 * Liefert alle Rechnungen die einer FibuUebergabe zugeordnet sind. Das
	 * FibuUebergabe-Feld der Rechnungen wird dabei gesetzt.
	 * @param pFibuUebergabe
	 * @return Rechnungen
	 * @throws Exception
	 */
	public static ArrayList<Rechnung> queryRechnungen(FibuUebergabe pFibuUebergabe, DanConnection danConnection) 
														throws Exception
	{
		final String recgAlias = getTableDescription(Rechnung.class).getAlias();
		// Only the alias-qualified column is used, so the condition stays unambiguous once the
		// joined tables are in the query.
		String whereClause = recgAlias+"." + "RECG_FIUE_ID"+ " = "+ BusinessObjectUtil.getFormat().formatLong(pFibuUebergabe.getId());
		String orderByClause = "";
		ArrayList<Rechnung> rechnungen = queryRechnungenMitEmpfaengernUndBank(whereClause, orderByClause, danConnection);
		// Each loaded invoice gets the given FibuUebergabe object set, so callers need not load it
		// again.
		for (Rechnung rechnung : rechnungen)
		{
			rechnung.setFibuUebergabe(pFibuUebergabe);
		}
		
		return rechnungen;
	}

	/**
	 * Queries the invoices for online factoring.
	 * @return ArrayList
	 * @throws Exception
	 */
	public static ArrayList queryRechnungenFuerOnlineFactoring(Long fibuUebergabeId, DanConnection danConnection) 
																throws Exception
	{
		final String recgAlias = getTableDescription(Rechnung.class).getAlias();
		String whereClause = recgAlias+"." + "RECG_ONLINEF_ID"+ " = "+ BusinessObjectUtil.getFormat().formatLong(fibuUebergabeId);
		// Sorted by recipient and then by number, so invoices of one recipient arrive
		// consecutively.
		String orderByClause = " ORDER BY " 	+ recgAlias + "." + "RECG_EMPFAENGER_ID" 
	    										+ "," + recgAlias + "." + "RECG_NUMMER";
		return queryRechnungenMitEmpfaengernUndBank(whereClause, orderByClause, danConnection);
	}

	/**
	 * Queries the invoices for display.
	 * @param pIdColumn the invoice column compared with the given id
	 * @return ArrayList
	 * @throws Exception
	 */
	public static ArrayList queryRechnungenFuerAnzeige(	String 			pIdColumn,
	                                                    Long 			fibuUebergabeId,
														DanConnection 	danConnection)
														throws Exception
	{
		final String recgAlias 						= getTableDescription(Rechnung.class).getAlias();
		// pIdColumn is inserted unchanged as a column name; only the id is formatted.
		String whereClause 							= recgAlias+ "." + pIdColumn + " = "+ BusinessObjectUtil.getFormat().formatLong(fibuUebergabeId);
		String orderByClause 						= "";
		StammdatenQueryHandler 	queryHandler 		= DanFactory.getStammdatenQueryHandler(danConnection);
		QueryDefinition 		rechnungQuery 		= new QueryDefinition(Rechnung.class);
		QueryDefinition			empfaengerQuery		= new QueryDefinition(Person.class);
		QueryDefinition			bewohnerQuery		= new QueryDefinition(Person.class);
		empfaengerQuery.addWantedColumn("PERS_VORNAME");
        empfaengerQuery.addWantedColumn("PERS_NACHNAME");
        // Person is joined twice, once as recipient and once as resident; the distinct aliases E
        // and B keep the two joins apart.
        empfaengerQuery.setAlternativeAlias('E');
        bewohnerQuery.addWantedColumn("PERS_VORNAME");
        bewohnerQuery.addWantedColumn("PERS_NACHNAME");
        bewohnerQuery.setAlternativeAlias('B');
		rechnungQuery.addWantedColumn("RECG_NUMMER");
		rechnungQuery.addWantedColumn("RECG_ART");
		rechnungQuery.addWantedColumn("RECG_KOSTENTRAEGER");
		rechnungQuery.addWantedColumn("RECG_EMPFAENGER_ID");
		rechnungQuery.addWantedColumn("RECG_DATUM");
		rechnungQuery.addWantedColumn("RECG_PERSCLIENT_ID");
		rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", empfaengerQuery);
		rechnungQuery.addJoinQuery("RECG_PERSCLIENT_ID", bewohnerQuery);
		rechnungQuery.setWhereClause(whereClause);
		rechnungQuery.setOrderByClause(orderByClause);
		return queryHandler.queryAllgemein(rechnungQuery);
	}
	
	/**
	 * Liefert die Rechnungen zur Where-Klausel samt Empfaenger und dessen Bank.
	 * @return die gefundenen Rechnungen
	 * @throws Exception
	 */
	private static ArrayList queryRechnungenMitEmpfaengernUndBank(	String whereClause,
	                                                               	String orderByClause,
	                                                               	DanConnection danConnection)throws Exception
	{
	    StammdatenQueryHandler 	queryHandler     			= DanFactory.getStammdatenQueryHandler(danConnection);
	    QueryDefinition 		rechnungQuery       		= new QueryDefinition(Rechnung.class);
	    QueryDefinition			empfaengerQuery				= new QueryDefinition(Person.class);
	    QueryDefinition			bankQuery					= new QueryDefinition(Bank.class);
	    // The bank is joined through the recipient, not through the invoice.
	    empfaengerQuery.addJoinQuery("RECHNUNG_BANK_ID", bankQuery);
	    rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", empfaengerQuery);
		rechnungQuery.setWhereClause(whereClause);
		rechnungQuery.setOrderByClause(orderByClause);
	    return queryHandler.queryAllgemein(rechnungQuery);
	}

	
	/**
	 * Liefert die Rechnungen zur Where-Klausel samt Bewohner und Empfaenger.
	 * @return die gefundenen Rechnungen
	 * @throws Exception
	 */
	private static ArrayList queryRechnungenMitEmpfaengern(	String 			 whereClause,
															String 			 orderByClause,
															DanConnection 	 danConnection)
															throws Exception
	{
		StammdatenQueryHandler 	queryHandler     			= DanFactory.getStammdatenQueryHandler(danConnection);
	    QueryDefinition 		rechnungQuery       		= new QueryDefinition(Rechnung.class);
	    QueryDefinition			bewohnerQuery				= new QueryDefinition(Bewohner.class);
	    QueryDefinition			empfaengerQuery				= new QueryDefinition(Person.class);
	    bewohnerQuery.setAlternativeAlias('B');
	    bewohnerQuery.addWantedColumn("PERS_VORNAME");
	    bewohnerQuery.addWantedColumn("PERS_NACHNAME");
	    rechnungQuery.addJoinQuery("RECG_PERSCLIENT_ID", bewohnerQuery);
	    rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", 		empfaengerQuery);
		rechnungQuery.setWhereClause(whereClause);
		rechnungQuery.setOrderByClause(orderByClause);
	    return queryHandler.queryAllgemein(rechnungQuery);
	}
	
	/**
	 * Liefert alle Empfänger der Rechnungen des aktuellen Mandanten, nach Kostenträgerart gruppiert. <br>
	 * <b>pNurOffenePosten:</b> 	Erzwingt das nur Empfänger geliefert werden, zu denen noch mindestens eine Rechnung offen ist. <br>
	 * @param pNurOffenePosten
	 * @return die gruppierten Empfänger.
	 * @throws Exception
	 */
	public static TreeMap<KostentraegerArt,TreeSet<Person>> queryEmpfaengerGruppiertNachKostentraeger(boolean pNurOffenePosten) 
										throws Exception
	{
	    // All persons of the mandant are loaded up front, so most recipients are resolved from the
	    // map without a query per row.
	    HashMap<Long, Person>  lPersonenDesMandantenMap = 
			BusinessObjectUtil.createIdMap(Person.queryPersonenShort());
		
	    DanConnection lDanConnection  = Application.getDanConnectionWhenInstance();
		String 	lQueryString	= 	" SELECT "
		    						+ " DISTINCT "
									+ "RECG_KOSTENTRAEGER, "
		    						+ "RECG_EMPFAENGER_ID"
		    						+ " FROM "
		    						+ "RECHNUNGEN" 
									+ " WHERE "
		    						+ lDanConnection.getDatabaseFormatter().formatWhereCurrentMandant(Rechnung.class)
		    						+ " AND "
		    						+ "RECG_NUMMER"+" IS NOT NULL ";
			
		// Open means: the invoice is not fully settled, or it has a payment that is neither
		// settled nor cancelled.
		if (pNurOffenePosten)
		{
	    	lQueryString=	lQueryString
							+ " AND ("
	    					+ BusinessObjectUtil.getFormat().formatWhereBoolean("RECG_AUSGEZIFFERT_KZ", Boolean.FALSE)
							+ " OR "
							+ " EXISTS "
	    					+ "(" 
							+ " SELECT "
	    					+ "ZAHL_ID"
	    					+ " FROM "
    						+ "ZAHLUNGEN"	
    						+ " WHERE "
	    					+ lDanConnection.getDatabaseFormatter().formatWhereColumnsMatch("ZAHL_RECG_ID","RECG_ID")
	    					+ " AND "
	    					+ lDanConnection.getDatabaseFormatter().formatWhereBoolean("ZAHL_AUSGEZIFFERT_KZ",Boolean.FALSE)
	    					+ " AND "
	    					+ lDanConnection.getDatabaseFormatter().formatWhereBoolean("ZAHL_STORNIERT_KZ",Boolean.FALSE)
	    					+")"
	    					+" )";
		}
		DanResultSet	lResultSet	= lDanConnection.executeQuery(lQueryString);
		// The map's key order and equality come from the display text, case-insensitive, so two
		// types with the same text share one entry.
		TreeMap<KostentraegerArt,TreeSet<Person>> lKostentraegerArtPersonenMap = new TreeMap<KostentraegerArt,TreeSet<Person>>(
		        //Sortiert die TreeMap nach dem Text der Kostenträger.
		        (pArt1,pArt2)-> pArt1.getDisplayText().compareToIgnoreCase(pArt2.getDisplayText()) );
		try
		{
			while (lResultSet.next())
			{
				KostentraegerArt lKostentraegerArt = KostentraegerArt.createKostentraegerArt(lResultSet.getStringNotNull("RECG_KOSTENTRAEGER"));
				Long lEmpfaengerId = lResultSet.getLongNotNull("RECG_EMPFAENGER_ID");
				Person  lGefundenePerson =   lPersonenDesMandantenMap.get(lEmpfaengerId);
				// A clone is stored, so changes to the returned persons do not touch the shared
				// map entries; persons missing from the map are loaded one at a time.
				Person  lPerson = (lGefundenePerson != null) ? 
				        (Person)lGefundenePerson.clone() : (Person)BusinessObjectUtil.getBusinessObject(lEmpfaengerId,Person.class);
				if (!lKostentraegerArtPersonenMap.containsKey(lKostentraegerArt))
				{
					lKostentraegerArtPersonenMap.put(lKostentraegerArt,new TreeSet<Person>());
				}
				// TreeSet drops duplicate recipients per type according to Person's ordering;
				// DISTINCT in the query already removes repeated pairs.
				lKostentraegerArtPersonenMap.get(lKostentraegerArt).add(lPerson);
			}
		}
		catch (SQLException ex)
		{
			throw lDanConnection.buildDanSqlException(ex, lQueryString);
		}
		finally
		{
			lResultSet.close();
		}
		return lKostentraegerArtPersonenMap;
	}
}
