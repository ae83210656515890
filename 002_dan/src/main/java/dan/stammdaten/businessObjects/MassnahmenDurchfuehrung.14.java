package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.gui.filterpanel.SchichtenFilterPanel;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanDate;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.Schichten;
import dan.util.TBedarfsmassnahme;
import dan.util.ZeitPeriode;
import dan.util.comparator.MassnahmenDurchfuehrungTimeComparator;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;
import java.util.Iterator;

public class MassnahmenDurchfuehrung extends BusinessObject implements StornierbarExtraText, Schichten, BewohnerAbhaengig, TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface, TransparanzSchaltflaeche
{
	private GespeicherteDurchfuehrungen iGespeicherteDurchfuehrungen = new GespeicherteDurchfuehrungen();
		
    
    /**
     * Finds executions that are not cancelled, whose original plan date falls in the month of
     * pMonthYear, and whose completion time falls outside that month. The month range is
     * half-open: from the first day at 00:00 up to (but not including) 00:00 of the day after the
     * last day.
     */
    public static ArrayList<MassnahmenDurchfuehrung> queryErledigteDurchfuehrungenDurchfKontrolle(
        DanDate pMonthYear, ArrayList<Massnahme> pMassnahmenList) throws Exception
    {
        QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
        DatabaseFormatter format = BusinessObjectUtil.getFormat();
        String lStart = format.formatDate(pMonthYear.getMonatsanfang().getStartOfDay());
        String lEnd   = format.formatDate(pMonthYear.getMonatsende()  .getNextDay().getStartOfDay());

        // The null fallback to the month start keeps both expressions comparable. For the original
        // plan date, the IS NOT NULL conditions below already exclude nulls.
        String lColOrgGeplant = format.ersatzwertFallsNull("MSDU_ORIG_GEPLANT", lStart);
        String lColErledigtUm = format.ersatzwertFallsNull("MSDU_ERLEDIGT_UM"  , lStart);

        // Erledigungszeitpunkt liegt ausserhalb des Monats der urspruenglichen Planung
        String whereClause = BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) +
             " AND " + "MSDU_ORIG_GEPLANT" + " IS NOT NULL " +
             " AND " + lColOrgGeplant + " >= " + lStart +
             " AND " + lColOrgGeplant  + " < " + lEnd +
             " AND " + "MSDU_ERLEDIGT_UM" + " IS NOT NULL " +
             " AND " + " ( " +
                       lColErledigtUm + " < " + lStart +
                       " OR " + lColErledigtUm + " >= " + lEnd +
                       " ) ";

        query.setWhereClause(whereClause);

        // Restricted to executions whose MSDU_MASS_ID belongs to one of the given measures. Unlike
        // the other queries, the result is not passed through merge2TePflegeperson.
        return query.executeQuery("MSDU_MASS_ID", pMassnahmenList);
    }

    /**
     * Touch journal of one resident: completed, non-cancelled executions from pJournalLimit
     * onward, restricted to the given measure types. It loads only the listed columns, plus four
     * columns of the joined measure.
     */
    public static ArrayList queryTouchJournal(Bewohner pBewohner, DanDate pJournalLimit,
        ArrayList pMassnahmeArtList, DanConnection pDanConnection) throws Exception
    {
        DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();

        String lWhere =
            lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) +
            " AND " +
            lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) +
            " AND " +
            "MSDU_ERLEDIGT_UM" +
            " >= " +
            lFormat.formatTimestamp(pJournalLimit) +
            " AND " +
            lFormat.formatWhereLong(
                "MSDU_STATUS",
                DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag());

        ArrayList<String> lWantedDurchf = new ArrayList<String>();
        lWantedDurchf.add("MSDU_ERLEDIGT_UM");
        lWantedDurchf.add("MSDU_HDZ");
        lWantedDurchf.add("MSDU_BEDARF_MASSN");
        lWantedDurchf.add("MSDU_ENGE_ID");
        lWantedDurchf.add("MSDU_BESONDERHEIT");
        lWantedDurchf.add("MSDU_MASSNAHM_ART");
        lWantedDurchf.add("MSDU_STATUS");
        lWantedDurchf.add("MSDU_AUSSCHEIDUNG");
        lWantedDurchf.add("MSDU_ERNA_ID");
        lWantedDurchf.add("MSDU_VITA_ID");
        lWantedDurchf.add("MSDU_BESD_ID");
        lWantedDurchf.add("MSDU_TRBI_ID");
        lWantedDurchf.add("MSDU_ERSTE_PPERSON_MSDU_ID");
        lWantedDurchf.add("MSDU_MIKT_VORLAGE");
        lWantedDurchf.add("MSDU_MIKT_MENGE");
        lWantedDurchf.add("MSDU_MIKT_UNTERST");
        lWantedDurchf.add("MSDU_MIKT_BEMERK");
        lWantedDurchf.add("MSDU_PERSCLIENT_ID");
        lWantedDurchf.add("MSDU_UEBERGABE_KZ");
        lWantedDurchf.add("MSDU_WDBE_ID");
        //Massnahme
        ArrayList<String> lWantedMass = new ArrayList<String>();
        lWantedMass.add("MASS_HILFEBEDARF");
        lWantedMass.add("MASS_PFLEGE_MASSN");
        lWantedMass.add("MASS_ERNAE_PROT_KZ");
        lWantedMass.add("MASS_MIKTION_KZ");

        return queryTouchJournal(
                lWhere,
                lWantedDurchf,
                lWantedMass,
                pMassnahmeArtList,
                pDanConnection
            );
    }

    /**
     * Same filter as queryTouchJournal but with a different column set, including the planned
     * time, the group id and the measure's short name and variant, for the digital map in the
     * execution control.
     */
    public static ArrayList<MassnahmenDurchfuehrung> queryDurchfKontrolleDigitaleMap(Bewohner pBewohner, DanDate pJournalLimit,
    	    ArrayList pMassnahmeArtList, DanConnection pDanConnection) throws Exception
        {
            DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();

            String lWhere =
                lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) +
                " AND " +
                lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) +
                " AND " +
                "MSDU_ERLEDIGT_UM" +
                " >= " +
                lFormat.formatTimestamp(pJournalLimit) +
                " AND " +
                lFormat.formatWhereLong(
                    "MSDU_STATUS",
                    DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag());

           ArrayList<String> lWantedDurchf = new ArrayList<String>();
            lWantedDurchf.add("MSDU_ERLEDIGT_UM");
            lWantedDurchf.add("MSDU_HDZ");
            lWantedDurchf.add("MSDU_BEDARF_MASSN");
            lWantedDurchf.add("MSDU_MASSNAHM_ART");
            lWantedDurchf.add("MSDU_STATUS");
            lWantedDurchf.add("MSDU_ERSTE_PPERSON_MSDU_ID");
            lWantedDurchf.add("MSDU_GEPLANT_UM");
            lWantedDurchf.add("MSDU_GRUPPEN_ID");
            lWantedDurchf.add("MSDU_BESONDERHEIT");
            lWantedDurchf.add("MSDU_AUSSCHEIDUNG");

            //Massnahmen Daten
            ArrayList<String> lWantedMass = new  ArrayList<String>();
            lWantedMass.add("MASS_KURZBEZEICHNUNG");
            lWantedMass.add("MASS_VARIANTEN_NR");
            lWantedMass.add("MASS_ERNAE_PROT_KZ");
            lWantedMass.add("MASS_PROBLEM_NR");
            lWantedMass.add("MASS_PFLEGE_MASSN");
            lWantedMass.add("MASS_HILFEBEDARF");
            lWantedMass.add("MASS_ANZAHL_PFLEGE_PERSONEN");

            return queryTouchJournal(
                    lWhere,
                    lWantedDurchf,
                    lWantedMass,
                    pMassnahmeArtList,
                    pDanConnection
                );
        }

    /**
     * Joins each execution to its measure over MSDU_MASS_ID. Only the wanted columns of both
     * tables are filled, so any other field on the returned objects stays unset. The result is
     * filtered by MSDU_MASSNAHM_ART against pMassnahmeArtList and then grouped by parent.
     */
    private static ArrayList<MassnahmenDurchfuehrung> queryTouchJournal(String pWhere,
        ArrayList<String> pWantedDurchf,
        ArrayList<String> pWantedMass,
        ArrayList pMassnahmeArtList,
        DanConnection pDanConnection) throws Exception
        {
            QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
            QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);

            lDurchf.addJoinQuery(
                lDurchf.getTableDescription().getColumn("MSDU_MASS_ID"),
                lMassnahme
                );

            // Raw Iterator with casts: the lists have to hold Strings, otherwise a
            // ClassCastException is thrown here.
            Iterator it = pWantedDurchf.iterator();

            while(it.hasNext())
            {
                lDurchf.addWantedColumn((String)(it.next()));
            }

            it = pWantedMass.iterator();

            while(it.hasNext())
            {
                lMassnahme.addWantedColumn((String)(it.next()));
            }

            lDurchf.setWhereClause(pWhere);

            return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection, "MSDU_MASSNAHM_ART", pMassnahmeArtList));
        }

    /**
     * Groups children under their parent: an entry with a parent is dropped from the result and
     * stored on the parent instead. Only entries without a parent are returned, so the result can
     * be shorter than the input.
     */
    public static ArrayList<MassnahmenDurchfuehrung> merge2TePflegeperson(ArrayList<MassnahmenDurchfuehrung> pDurchfDBListe)
    {
    	ArrayList<MassnahmenDurchfuehrung> returnListe = new ArrayList<MassnahmenDurchfuehrung>(pDurchfDBListe.size());
    	
    	for (MassnahmenDurchfuehrung durchf : pDurchfDBListe)
    	{
    		MassnahmenDurchfuehrung vater = durchf.getVaterDurchfuehrung();
    		
    		if (vater == null)
    		{
    			returnListe.add(durchf);

	    		// A top-level entry stores itself as its own first saved execution, so its list is
	    		// never empty even when it has no children.
	    		durchf.addGespeicherteDurchfuehrung(durchf);
    		} else {	    		
    			// The parent is found with indexOf, so it has to be in the same list (by equals)
    			// to get the child. If the parent is not in the list, the child is silently lost
    			// and appears nowhere in the result.
    			int vaterIndex = pDurchfDBListe.indexOf(vater);
    			
    			if (vaterIndex > -1)
    			{
    				pDurchfDBListe.get(vaterIndex).addGespeicherteDurchfuehrung(durchf);
    			}
    		}
    		
    		// Set on every entry, children included, so the saved-executions list is treated as
    		// loaded and not fetched again.
    		durchf.iGespeicherteDurchfuehrungen.setGeladen(true);
    	}
    	
    	return returnListe;
    }

    public static ArrayList queryErledigteDurchfuehrungen(Bewohner pBewohner,  DanDate pVon,  DanDate pBis, 
            ArrayList pMassnahmeArtList, DanConnection pDanConnection) throws Exception
        {
            return queryErledigteDurchfuehrungen(pBewohner, pVon, pBis, pMassnahmeArtList, null, pDanConnection);
        }

    /**
     * Unlike the Vitalwert variant below, this query does not exclude cancelled executions. Times
     * use a half-open range, pVon inclusive and pBis exclusive.
     */
    public static ArrayList queryErledigteDurchfuehrungen(Bewohner pBewohner,  DanDate pVon,  DanDate pBis,
                        ArrayList pMassnahmeArtList, String pExtraWhereClause, DanConnection pDanConnection) throws Exception
        {
            QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
            QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);

            lDurchf.addJoinQuery(
                lDurchf.getTableDescription().getColumn("MSDU_MASS_ID"),
                lMassnahme
                );

            DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();

            String lWhereClause =
                lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) +
                " AND " +
                "MSDU_ERLEDIGT_UM" +
                " >= " +
                lFormat.formatTimestamp(pVon) +
                " AND " +
                "MSDU_ERLEDIGT_UM" +
                " < " +
                lFormat.formatTimestamp(pBis) +
                " AND " +
                lFormat.formatWhereLong("MSDU_STATUS",
                    DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag());

            // pExtraWhereClause is appended verbatim as SQL, so callers must pass a complete,
            // already formatted condition.
            if (pExtraWhereClause != null)
            {
                lWhereClause += " AND " + pExtraWhereClause;
            }

            lDurchf.setWhereClause(lWhereClause);
            return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection, "MSDU_MASSNAHM_ART", pMassnahmeArtList));
        }

      /**
       * Also joins the vital value over MSDU_VITA_ID, so the vital values come back with the
       * executions.
       */
      public static ArrayList queryErledigteDurchfuehrungenJoinVitalwert(Bewohner pBewohner,  DanDate pVon,
             DanDate pBis, ArrayList pMassnahmeArtList, String pExtraWhereClause, DanConnection pDanConnection) throws Exception
            {
                QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
                QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
                QueryDefinition lVitalwert = new QueryDefinition(Vitalwert.class);
                lDurchf.addJoinQuery(
                    lDurchf.getTableDescription().getColumn("MSDU_MASS_ID"),
                    lMassnahme
                    );
                lDurchf.addJoinQuery(
                    lDurchf.getTableDescription().getColumn("MSDU_VITA_ID"),
                    lVitalwert
                    );

                DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();


                String lWhereClause =
                    lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) +
                    " AND " +
                    lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE)
                      +  " AND " +
                    "MSDU_ERLEDIGT_UM" +
                    " >= " +
                    lFormat.formatTimestamp(pVon) +
                    " AND " +
                    "MSDU_ERLEDIGT_UM" +
                    " < " +
                    lFormat.formatTimestamp(pBis) +
                    " AND " +
                    lFormat.formatWhereLong("MSDU_STATUS",
                        DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag());



                if (pExtraWhereClause != null)
                {
                    lWhereClause += " AND " + pExtraWhereClause;
                }

                lDurchf.setWhereClause(lWhereClause);
                return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection, "MSDU_MASSNAHM_ART", pMassnahmeArtList));
            }

    /**
     * Completed urine bag executions (either of the two bag measure types) in [pVon, pBis). It
     * does not filter on cancellation or on measure type.
     */
    public static ArrayList<MassnahmenDurchfuehrung> queryErledigteUrinBeutelDurchfuehrungen(Bewohner pBewohner,
        DanDate pVon,
        DanDate pBis) throws Exception
    {
        QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);

        String lWhere =
            BusinessObjectUtil.getFormat().formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) +
            " AND " +
            "MSDU_ERLEDIGT_UM" +
            " >= " +
            BusinessObjectUtil.getFormat().formatTimestamp(pVon) +
            " AND " +
            "MSDU_ERLEDIGT_UM" +
            " < " +
            BusinessObjectUtil.getFormat().formatTimestamp(pBis) +
            " AND " +
            BusinessObjectUtil.getFormat().formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag()) +
            " AND " +
            " ( " +
              BusinessObjectUtil.getFormat().formatWhereLong("MSDU_BEDARF_MASSN", TBedarfsmassnahme.URINBEUTEL_L) +
              " OR " +
              BusinessObjectUtil.getFormat().formatWhereLong("MSDU_BEDARF_MASSN", TBedarfsmassnahme.URINBEUTEL_W) +
            " ) ";

        lDurchf.setWhereClause(lWhere);

        return merge2TePflegeperson(lDurchf.executeQuery());
    }

     /**
      * Completed executions in [pVon, pBis) that carry a micturition amount or template.
      */
     public static ArrayList<MassnahmenDurchfuehrung> queryErledigteMiktionDurchfuehrungen(Bewohner pBewohner,
        DanDate pVon,
        DanDate pBis) throws Exception
    {
        QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);

        String lWhere =
            BusinessObjectUtil.getFormat().formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) +
            " AND " +
            "MSDU_ERLEDIGT_UM" +
            " >= " +
            BusinessObjectUtil.getFormat().formatTimestamp(pVon) +
            " AND " +
            "MSDU_ERLEDIGT_UM" +
            " < " +
            BusinessObjectUtil.getFormat().formatTimestamp(pBis) +
            " AND " +
            BusinessObjectUtil.getFormat().formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag()) +
            " AND " +
            " ( " +
              "MSDU_MIKT_MENGE" +
              " IS NOT NULL " +
              " OR " +
              "MSDU_MIKT_VORLAGE" +
              " IS NOT NULL " +
            " ) ";


        // With TulZZ2 active, the measure types are restricted to micturition, incontinence care,
        // drinking plan and balancing. Otherwise only T_ERNAEHRUNG is allowed.
        if(DanProgram.TulZZ2.isActive())
        {
            lDurchf.setWhereClause(lWhere);
            ArrayList<MassnahmeArt> lList = new ArrayList<MassnahmeArt>();
            lList.add(MassnahmeArt.MIKTION);
            lList.add(MassnahmeArt.INKONTINENZVERSORGUNG);
            lList.add(MassnahmeArt.TRINKPLAN);
            lList.add(MassnahmeArt.BILANZIERUNG);
            return merge2TePflegeperson(lDurchf.executeQuery("MSDU_MASSNAHM_ART", lList));
        }
        else
        {
            lWhere +=
                " AND " +
                BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASSNAHM_ART", MassnahmeArt.T_ERNAEHRUNG);

            lDurchf.setWhereClause(lWhere);

            return merge2TePflegeperson(lDurchf.executeQuery());
        }
    }

    /**
     * Counts a resident's extra feedings completed on the day of pErledigtAmUm, from 00:00 up to
     * 00:00 of the next day. Entries with MSDU_ERSTE_PPERSON_MSDU_ID set are second-caregiver
     * entries and are excluded so that each feeding is counted once.
     */
    public static Long queryAnzahlZusatzAnreichungen(Bewohner pBewohner, DanDate pErledigtAmUm, DanConnection pDanConnection) throws Exception
    {
        final QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
        final DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();

        final String lTagAnfang = lFormat.formatTimestamp(pErledigtAmUm.getStartOfDay());
        final String lTagEnde   = lFormat.formatTimestamp(pErledigtAmUm.getNextDay().getStartOfDay());

        // Some conditions are qualified with the table alias and some are not. This mix has to
        // stay consistent with the alias the count query uses.
        final String lAlias = BusinessObject.getTableDescription(MassnahmenDurchfuehrung.class).getAlias();

        String whereClause =
         lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE, lAlias)
         + " AND " +
         lAlias + "." + "MSDU_ERLEDIGT_UM"
         + " >= " +
         lTagAnfang
         + " AND " +
         lAlias + "." + "MSDU_ERLEDIGT_UM"
         + " <  " +
         lTagEnde
         + " AND " +
         lAlias + "." + "MSDU_ERSTE_PPERSON_MSDU_ID"
         + " IS NULL " + " AND " +
            lFormat.formatWhereLong(
                "MSDU_STATUS",
                DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag(),
                lAlias
                )
         + " AND " +
            lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner);

        // With touch basis, extra feedings are recognised by their need-based measure type.
        // Without it, they are nutrition executions without a planned time.
        if(DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection))
        {
            whereClause +=
                " AND " +
                lFormat.formatWhereLong(
                    "MSDU_BEDARF_MASSN",
                    TBedarfsmassnahme.ZUSAETZ_ANREICHUNG
                    );
        }
        else
        {
            whereClause +=
                " AND " +
                lFormat.formatWhereDate("MSDU_GEPLANT_UM", null) +
                " AND " +
                lFormat.formatWhereLong(
                    "MSDU_MASSNAHM_ART",
                    MassnahmeArt.ERNAEHRUNG
                    );
        }

        query.setWhereClause(whereClause);

        return query.executeQueryCount(pDanConnection);
    }

    /**
     * Uses the connection of the running instance and no resident cache.
     */
    public static ArrayList queryAktuelleTouchDurchfuehrungen(Bewohner pBewohner, ArrayList pMassnahmeArten,
                                        ArrayList pAbwesenheiten, ArrayList pAufnahmen,
                                        ArrayList pPflegetage) throws Exception
        {
            return queryAktuelleTouchDurchfuehrungen(Application.getDanConnectionWhenInstance(), pBewohner,
                    pMassnahmeArten, pAbwesenheiten, pAufnahmen, pPflegetage, null);
        }

        public static ArrayList queryAktuelleTouchDurchfuehrungen(DanConnection pDanConnection, 
                Bewohner pBewohner, ArrayList pMassnahmeArten, 
                ArrayList pAbwesenheiten, ArrayList pAufnahmen, 
                ArrayList pPflegetage, 
                MassnahmenDurchfuehrungTimeComparator.BewohnerCacheProvider pBewohnerCache) throws Exception
        {
            // The window covers the current shift plus the previous one. Without a current period
            // the result is an empty list, not null.
            ZeitPeriode lPeriode = Schicht.getCurrentPeriodeWithPreviousSchicht(pDanConnection);

            if (lPeriode == null)
            {
                return new ArrayList(0);
            }

            // The list returned by getSchichten is modified here, because the "without record"
            // filter entry is added to it. Whether this affects the connection depends on whether
            // getSchichten returns a copy.
            ArrayList lSchichten = pDanConnection.getSchichten();
            lSchichten.add(SchichtenFilterPanel.FILTER_OHNE_NACHWEIS);

            MassnahmenDurchfuehrung.Filter filter;

            // Only the application server basis mode passes the user rights handler to the filter.
            if (ApplicationServerDBConnectionMode.getInstance().isActiveBasis())
            {
                filter =
                    new MassnahmenDurchfuehrung.Filter(pBewohner, lPeriode.getVon(), lPeriode.getBis(),
                        lSchichten,
                        pMassnahmeArten, pDanConnection,
                        pDanConnection.getUserRightsHandler());
            }
            else
            {
                filter =
                    new MassnahmenDurchfuehrung.Filter(pBewohner, lPeriode.getVon(), lPeriode.getBis(),  lSchichten, pMassnahmeArten, null);
            }

            filter.setAbwesenheiten(pAbwesenheiten);
            filter.setAufnahmehistorie(pAufnahmen);
            filter.setPflegetage(pPflegetage);
            // Deviations are shown and cancelled executions are hidden for the touch view.
            filter.setShowAbweichungen(true);
            filter.setMitStornierten(false);

            return queryMassnahmenDurchfuehrung(filter, pDanConnection, pBewohnerCache);
        }
}
