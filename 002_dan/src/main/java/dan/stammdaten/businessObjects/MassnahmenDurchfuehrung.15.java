package dan.stammdaten.businessObjects;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.framework.DanNewFrameworkReference;
import dan.gui.filterpanel.SchichtenFilterPanel;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.DanDate;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.MassnahmenTerminTyp;
import dan.util.Schichten;
import dan.util.TBedarfsmassnahme;
import dan.util.Tageszeit;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.stream.Collectors;

public class MassnahmenDurchfuehrung extends BusinessObject implements StornierbarExtraText, Schichten, BewohnerAbhaengig, TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface , TransparanzSchaltflaeche
{
    private boolean isDauermassnahme = false;
    private GespeicherteDurchfuehrungen iGespeicherteDurchfuehrungen = new GespeicherteDurchfuehrungen ();
    private boolean iSpecialInGespeichert;
    
    private static ArrayList queryTouchDurchfuehrungen (Filter pFilter,  boolean pNurDauermassnahmen, boolean pMitErledigten, boolean pOhneNachweis,  
    		Long pGruppenBewohnerId, ArrayList<MassnahmenTermin> pMassnahmenTerminFilter, DanConnection pDanConnection) throws Exception
    {
    	// A given appointment list replaces the database query, but it is filtered below like
    	// queried ones.
    	ArrayList<MassnahmenTermin> termine = pMassnahmenTerminFilter;
        if (termine == null)
        {
            termine = MassnahmenTermin.queryTermineMitMassnahmen (pFilter, pOhneNachweis, pGruppenBewohnerId, pDanConnection);
        }
    	termine = doFilterTermine (pFilter, termine);
    	ArrayList<MassnahmenTermin> lTerminFilter = new ArrayList<MassnahmenTermin> ();
    	// A copy of the filtered appointments, group appointments included later, decides which
    	// saved entries stay in the daily filter.
    	lTerminFilter.addAll (termine);
        HashMap<Massnahme, Massnahme> lHashMap = new HashMap<>();
        HashMap durchfMap = new HashMap(termine.size());
        for (MassnahmenTermin termin : termine)
        {
            Massnahme massnahme = termin.getMassnahme ();
            if (! lHashMap.containsKey (massnahme))
            {
	            // Engel der Massnahme vollstaendig nachladen
	            if (massnahme.getEngel () != null)
	            {
	                // Each measure is handled once: its Engel object is loaded completely, and
	                // appointments sharing an equal measure are then given that one instance.
	                massnahme.setEngel ((Engel)pDanConnection.getStammdatenQuery ().getBusinessObject (
	                    massnahme.getEngel().getId(), Engel.class));
	            }
	            lHashMap.put (massnahme, massnahme);
            }
        	massnahme = lHashMap.get (massnahme);
        	termin.setMassnahme (massnahme);
            // putAll overwrites entries with equal keys, so later appointments replace earlier
            // generated entries with the same key.
            durchfMap.putAll (termin.createDurchfuehrungenTouch (pFilter, pNurDauermassnahmen, pGruppenBewohnerId, pDanConnection, false));
        }

        // Bei zusaetzlicher Filterung nach T_ANGEBOTE die Termine fuer Gruppen laden.
        if (pFilter.getMassnahmeArtFilter() != null &&
            (pFilter.getMassnahmeArtFilter().contains (MassnahmeArt.T_ANGEBOT) ||
                pFilter.getMassnahmeArtFilter().contains (MassnahmeArt.T_ANGEBOT_ZUSAETZLICH) ||
                pFilter.getMassnahmeArtFilter().contains(MassnahmeArt.T_COMO_HILFE_ZUR_GESTALTUNG)) && ! pNurDauermassnahmen)
        {
            ArrayList gruppenTermine =  MassnahmenTermin.queryTermineMitMassnahmenFuerGruppen (pFilter, pDanConnection);
            gruppenTermine = doFilterTermine (pFilter, gruppenTermine);
            lTerminFilter.addAll (gruppenTermine);
            for (int i = 0; i < gruppenTermine.size(); i++)
            {
                MassnahmenTermin termin = (MassnahmenTermin)gruppenTermine.get (i);
                durchfMap.putAll (termin.createDurchfuehrungenZZ2 (pFilter, false, pGruppenBewohnerId, pDanConnection));
            }
        }

        ArrayList ergebnis = new ArrayList(30);
        // Gespeicherte Durchfuehrungen aus der Datenbank mit den generierten zusammenfuehren
        if (! pNurDauermassnahmen && (! pFilter.isSuppressReadingDBDurchfuehrungen()))
        {
            ArrayList<MassnahmenDurchfuehrung> dbDurchfListe = queryTouchDurchfuehrungen (pFilter, pMitErledigten, pOhneNachweis, pDanConnection);
            if (pFilter.isTaeglichFilter())
            {
            	// "Planned daily" keeps only saved entries of the filtered appointments; "not
            	// planned daily" also keeps those without an appointment.
            	if (pFilter.getSchichtenFilter().contains (SchichtenFilterPanel.FILTER_TAEGLICH_GEPLANT))
            	{
            		dbDurchfListe = dbDurchfListe.stream ()
                		.filter (lDurchf -> lTerminFilter.contains (lDurchf.getMassnahmenTermin ()))
                		.collect(Collectors.toCollection(ArrayList::new));
            	}
            	else if (pFilter.getSchichtenFilter().contains (SchichtenFilterPanel.FILTER_NICHT_TAEGLICH_GEPLANT))
            	{
            		dbDurchfListe = dbDurchfListe.stream ()
                		.filter (lDurchf -> (lDurchf.getMassnahmenTermin () == null || lTerminFilter.contains (lDurchf.getMassnahmenTermin ())))
                		.collect(Collectors.toCollection(ArrayList::new));
            	}
            }
            if(DanAmbulant.isProgramOrAppServerActive())
            {
            	DanNewFrameworkReference.getInstance().getAmAbrPflBridge().changeWithLuEAndTP(pFilter, durchfMap, dbDurchfListe, termine, pDanConnection);
            }
                        
            ergebnis = new ArrayList (30);
            // Merging runs on the measures of the personal appointments only; group appointments
            // are not part of that list.
            durchfMap = mergeDurchfuehrungen (dbDurchfListe, durchfMap, createMassnahmenListe(termine), pFilter, pGruppenBewohnerId, pDanConnection);
        }
         
        // The result order follows the HashMap and is therefore undefined.
        Iterator iterator = durchfMap.keySet().iterator ();
        while (iterator.hasNext ())
        {
        	ergebnis.add(durchfMap.get(iterator.next()));
        }
        return ergebnis;
    }

    private static ArrayList<MassnahmenTermin> doFilterTermine (Filter pFilter, ArrayList<MassnahmenTermin> termine)
    {
		if (pFilter.isTaeglichFilter())
        {
        	if (pFilter.getSchichtenFilter().contains (SchichtenFilterPanel.FILTER_TAEGLICH_GEPLANT))
        	{
        		return termine.stream ()
        			.filter (lTermin -> lTermin.isTaeglich())
                	.collect(Collectors.toCollection(ArrayList::new));
        	}
        	else if (pFilter.getSchichtenFilter().contains (SchichtenFilterPanel.FILTER_NICHT_TAEGLICH_GEPLANT))
        	{
        		return termine.stream ()
            		.filter (lTermin -> (! lTermin.isTaeglich ()))
                	.collect(Collectors.toCollection(ArrayList::new));
        	}
        	else
        	{
        		// With the daily filter on but neither daily option selected, no appointment
        		// remains.
        		return new ArrayList<> ();
        	}
        }
        return termine;
	}


	private static ArrayList<Massnahme> createMassnahmenListe(ArrayList<MassnahmenTermin> pTermine)
    {
        ArrayList<Massnahme> massnahmen = new ArrayList<Massnahme>(pTermine.size());
        for (MassnahmenTermin termin : pTermine)
        {
            Massnahme massnahme = termin.getMassnahme();
            // contains keeps the list free of duplicates by equals, at linear cost per
            // appointment.
            if (! massnahmen.contains(massnahme))
            {
                massnahmen.add(massnahme);
            }
        }
        return massnahmen;
    }
 
	/**
	 * Ergänzt die noch nicht gespeicherten Durchführungen (pDurchfMap) mit den gespeicherten (pDbDurchfListe).
	 * @param pDbDurchfListe gespeicherte Durchführungen
	 * @param pDurchfMap generierte Durchführungen
	 * @param pMassnahmenListe Massnahmen der Termine
	 * @param pFilter MulitkriterienFilter
     * @param pGruppenBewohnerId Id des Gruppenbewohners
	 * @param pDanConnection Verbindung zu Dan-Datenbankserver
	 * @return Liste geplanter und gespeicherter Durchführungen
	 * @throws Exception wenn ein Datenbankfehler auftritt
	 */
	private static HashMap<String, MassnahmenDurchfuehrung> mergeDurchfuehrungen (ArrayList<MassnahmenDurchfuehrung> pDbDurchfListe, HashMap<String, MassnahmenDurchfuehrung> pDurchfMap, 
	    ArrayList<Massnahme> pMassnahmenListe, Filter pFilter, 
	    Long pGruppenBewohnerId, DanConnection pDanConnection) throws Exception
    {
        HashMap<String, MassnahmenDurchfuehrung> lDurchfMap = pDurchfMap;
        // Evtl. fehlenden Massnahmen fuellen
        for (MassnahmenDurchfuehrung dbDurchf : pDbDurchfListe)
        {
            String key = dbDurchf.getKennung(pDanConnection);
            MassnahmenDurchfuehrung genDurchf = lDurchfMap.get (key);
            if (genDurchf == null)
            {
            	// Nur Durchfuehrungen im Filterbereich, bei denen der Bewohner anwesend ist
                if (dbDurchf.isZulaessig(pFilter, pGruppenBewohnerId))
                {
                    dbDurchf.setMassnahme (readGgfMassnahme (dbDurchf, pMassnahmenListe, pDanConnection));
                    if (dbDurchf.getMassnahmenTermin() != null)
                    {
                        dbDurchf.setMassnahmenTermin((MassnahmenTermin)dbDurchf.getMassnahmenTermin().readFallsSpalteNull (pDanConnection));
                    }
                    if (dbDurchf.getVaterDurchfuehrung() != null)
                    {
                        dbDurchf.setVaterDurchfuehrung((MassnahmenDurchfuehrung)dbDurchf.getVaterDurchfuehrung().readFallsSpalteNull (pDanConnection));
                    }
                    addToMap (key, dbDurchf, lDurchfMap);
                }
            } 
            else 
            {
                if (dbDurchf.isZulaessig(pFilter, pGruppenBewohnerId))
                {
	                // A saved entry matching a generated one takes over its appointment, measure
	                // and planned count, so later checks on the saved entry use the values of the
	                // current schedule.
	                dbDurchf.setMassnahmenTermin (genDurchf.getMassnahmenTermin());
	                dbDurchf.setMassnahme (genDurchf.getMassnahme());
	                dbDurchf.setAnzahlGeplant(genDurchf.getAnzahlGeplantProTageszeit());
	                
                    // Stornierte ohne Vater werden bei entsprechendem Filter zusaetzlich aufgenommen
	                if (dbDurchf.getStorniert() && pFilter.isMitStornierten() && dbDurchf.getVaterDurchfuehrung() == null)
	                { 
	                    // A cancelled entry without a parent is stored under key plus database id,
	                    // bypassing the parent check of addToMap, so it shows in addition to the
	                    // active ones.
	                    lDurchfMap.put(key + dbDurchf.getId(), dbDurchf);
	                }
	                else
	                {
	                    addToMap (key, dbDurchf, lDurchfMap);
	                }
                }
            }
        }

        // Duplicates are trimmed before the saved entries are assigned, so grouping and the later
        // count only see entries that stay visible.
        lDurchfMap = removeDoppelte (lDurchfMap, pDanConnection);

        //Evtl. bereits gespeicherte Geplante zuordnen
        for (MassnahmenDurchfuehrung durchf : lDurchfMap.values ())
        {
            // Every remaining entry is marked as loaded before assignment, even with no saved
            // entries under its key, which records an empty saved list as a valid result.
            durchf.iGespeicherteDurchfuehrungen.setGeladen (true);
        }
        // Grouping happens on the trimmed map, so each saved entry is added to every remaining
        // entry with the same key, generated and saved alike.
        setzeGespeicherte (pDbDurchfListe, groupByKennung (lDurchfMap, pDanConnection), pDanConnection);
        return removeGenerierte (lDurchfMap);
    }
    
    /**
     * Liefert die von doppelt geplanten Durchführungen bereinigte Map zurück (nur bei aktivem TulZZ2).
     * Je Kennung bleiben höchstens so viele Durchführungen wie pro Tageszeit geplant.
     */
    private static HashMap<String, MassnahmenDurchfuehrung> removeDoppelte(HashMap<String, MassnahmenDurchfuehrung> pDurchfMap, DanConnection pDanConnection)
    {
    	if (!DanProgram.TulZZ2.isActive())
    	{
    		return pDurchfMap;
    	}
        HashMap<String, Integer> kennungChecker = new HashMap<>(pDurchfMap.size());
        HashMap<String, MassnahmenDurchfuehrung> filtered = new HashMap<>(pDurchfMap.size());
                
        // HashMap iteration order is undefined, so which of the surplus entries are dropped is not
        // fixed.
        for (String key : pDurchfMap.keySet())
        {
            MassnahmenDurchfuehrung durchf = pDurchfMap.get (key);
            
        	if (durchf.isKannMehrfachAngezeigtWerden())
        	{
        		filtered.put (key, durchf);
        	}
            else
            {
                String kennung = durchf.getKennung(pDanConnection);
                Integer anzahlGespeicherte = kennungChecker.get (kennung);
                if (anzahlGespeicherte == null)
                {
                    filtered.put (key, durchf);
                    // Per key, the first entry that cannot be shown several times is always kept;
                    // further ones are kept only while the count stays below that entry's planned
                    // count per time of day.
                    kennungChecker.put(kennung, new Integer(1));
                }
                else if (anzahlGespeicherte.intValue() < durchf.getAnzahlGeplantProTageszeit())
                {
                    filtered.put (key, durchf);   
                    kennungChecker.put(kennung, new Integer(anzahlGespeicherte.intValue() + 1));
                }
            }
        }
        
        return filtered;
    }
    
    /**
     * Liefert die Information zurück, ob die Durchführung unabhängig von anderen mit gleicher Kennung angezeigt werden soll.
     */
    private boolean isKannMehrfachAngezeigtWerden()
    {
    	// Noch nicht gespeichert
    	if (getId() == null)
    	{
    		return true;
    	}
    	
    	if (getStorniert())
    	{
    		return true;
    	}
    	
    	if (getGeplantAmUm() == null)
    	{
    		return true;
    	}
    	
    	if (DurchfuehrungsStatus.GEPLANT.equals (getStatus ()))
    	{
    		return true;
    	}
    	
    	return false;
    }

    private static void addToMap(String pKey, MassnahmenDurchfuehrung pDBDurchf, HashMap<String, MassnahmenDurchfuehrung> pDurchfMap)
    {
        MassnahmenDurchfuehrung vater = pDBDurchf.getVaterDurchfuehrung();
        // A saved entry is added when it has no parent, or when its parent has left status GEPLANT
        // while the entry itself is still GEPLANT; otherwise its parent covers it and it is left
        // out.
        if (vater == null || (! DurchfuehrungsStatus.GEPLANT.equals(vater.getStatus()) && DurchfuehrungsStatus.GEPLANT.equals(pDBDurchf.getStatus())))
        {   
            // The interim id makes the key unique, so several saved entries with the same key
            // coexist next to the generated one stored under the bare key.
            pDurchfMap.put(pKey + "#" + pDBDurchf.getInterimId(), pDBDurchf);
        }
    }

    /**
     * Entfernt alle generierten Objekte, zu denen schon ausreichend viele gespeicherte,
     * nicht stornierte Durchführungen existieren.
     */
    private static HashMap<String, MassnahmenDurchfuehrung> removeGenerierte (HashMap<String, MassnahmenDurchfuehrung> pDurchfMap)
    {
        HashMap<String, MassnahmenDurchfuehrung> filtered = new HashMap<String, MassnahmenDurchfuehrung>(pDurchfMap.size());
        
        for (String key : pDurchfMap.keySet ())
        {
            // Generated entries have no id yet; one is dropped when the saved, non-cancelled
            // entries sharing its key cover planned count times carers. Example: 2 per time of day
            // and 2 carers need 4 saved entries before the generated one disappears.
            MassnahmenDurchfuehrung durchf = pDurchfMap.get (key);
            if (durchf.getId() == null && durchf.getGeplantAmUm() != null && !isSpecialInGespeichert (durchf))
            {
                // The product is recomputed per entry; a carer count of zero makes the left side
                // zero, so any generated entry with a planned time is then removed.
                if (durchf.getAnzahlGeplantProTageszeit() * durchf.getMassnahme().getAnzahlPflegepersonen() <= durchf.iGespeicherteDurchfuehrungen.getAnzahlNichtStornierte())
                {
                    continue;
                }
            }
            filtered.put (key, durchf);
        }
        
        return filtered;
    }

    /**
     * Prüft bei einer ungespeicherten Durchführung mit gesetztem Special-Kennzeichen,
     * ob sie unter den gespeicherten Durchführungen enthalten ist.
     */
    private static boolean isSpecialInGespeichert (MassnahmenDurchfuehrung pDurchf)
    {
        if (pDurchf.iSpecialInGespeichert && pDurchf.getId () == null)
        {
            for (MassnahmenDurchfuehrung lDurch : pDurchf.iGespeicherteDurchfuehrungen.iGespeicherte)
            {
                if (pDurchf.equals(lDurch))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSpecialInGespeichert (boolean pValue)
    {
        iSpecialInGespeichert = pValue;
    }

    private static void setzeGespeicherte (ArrayList<MassnahmenDurchfuehrung> pDbDurchfListe, HashMap<String, ArrayList<MassnahmenDurchfuehrung>> pGroupByKennungMap, DanConnection pDanConnection)
    {
        for (MassnahmenDurchfuehrung dbDurchf : pDbDurchfListe)
        {
            ArrayList<MassnahmenDurchfuehrung> ergebnisListe = pGroupByKennungMap.get (dbDurchf.getKennung (pDanConnection));
            if (ergebnisListe != null)
            {
                for (MassnahmenDurchfuehrung ergebnis : ergebnisListe)
                {
                    ergebnis.addGespeicherteDurchfuehrung (dbDurchf);
                }
            }
        }
    }

    private static HashMap<String, ArrayList<MassnahmenDurchfuehrung>> groupByKennung (HashMap<String, MassnahmenDurchfuehrung> pDurchfMap, DanConnection pDanConnection)
    {
        HashMap<String, ArrayList<MassnahmenDurchfuehrung>> groupByListe = new HashMap<String, ArrayList<MassnahmenDurchfuehrung>>();
        for (MassnahmenDurchfuehrung durchf : pDurchfMap.values())
        {
            String kennung = durchf.getKennung (pDanConnection);
            ArrayList<MassnahmenDurchfuehrung> durchfListe = groupByListe.get (kennung);
            if (durchfListe == null)
            {
                durchfListe = new ArrayList<MassnahmenDurchfuehrung>();
                groupByListe.put (kennung, durchfListe);
            }
            durchfListe.add (durchf);
        }
        return groupByListe;
    }

    private static Massnahme readGgfMassnahme (MassnahmenDurchfuehrung pDbDurchf, ArrayList pMassnahmenListe, DanConnection pDanConnection) throws Exception
    {
        Massnahme massnahme = pDbDurchf.getMassnahme();
        if (massnahme == null)
            return null;
        int massIndex = pMassnahmenListe.indexOf (massnahme);
        if (massIndex != -1)
            return (Massnahme)pMassnahmenListe.get (massIndex);
        // A measure not among the appointments is reloaded only for touch measure types; otherwise
        // the partly loaded object is kept.
        if (MassnahmeArt.getTouchArten ().contains (pDbDurchf.getMassnahmenArt()))
            return (Massnahme)pDanConnection.getStammdatenQuery().getBusinessObject (pDbDurchf.getMassnahme().getId(), Massnahme.class);
        else
            return massnahme;
    }

    /**
     * Liefert <code>false</code>, wenn das Planungsdatum (Status GEPLANT) bzw. das Erledigungsdatum
     * (andere Status) ausserhalb des Filterzeitraums liegt. Ist der Status weder ERLEDIGT noch
     * NICHT DURCHGEFUEHRT und ein Planungsdatum gesetzt, wird zusaetzlich geprueft, ob der
     * Bewohner an diesem Tag anwesend ist.
     */
    public boolean isZulaessig(Filter pFilter, Long pGruppenBewohnerId) throws Exception
    {
        DurchfuehrungsStatus status = getStatus ();
        DanDate geplantAmUm = getGeplantAmUm ();
        // For status GEPLANT the filter range is half-open: from is inclusive and to exclusive. A
        // GEPLANT entry needs a planned time here, otherwise this line fails.
        if (DurchfuehrungsStatus.GEPLANT.equals(status) && (geplantAmUm.isGreaterThanOrEqualTo (pFilter.getBis()) ||
            pFilter.getVon().isGreaterThan(geplantAmUm)))
        {
            return false;
        }
        DanDate erledigtAmUm = getErledigtAmUm ();
        // Every other status is checked against the completion time instead, so those entries need
        // a completion time set.
        if (! DurchfuehrungsStatus.GEPLANT.equals(status) && (erledigtAmUm.isGreaterThanOrEqualTo (pFilter.getBis()) ||
            pFilter.getVon().isGreaterThan(erledigtAmUm)))
        {
            return false;
        }
        // Finished and not-performed entries count as valid whether or not the resident is
        // present.
        if (DurchfuehrungsStatus.ERLEDIGT.equals(status) || DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(status))
        {
            return true;
        }
        // Presence is checked only for the day of the planned time; the clock time is dropped.
        DanDate tag = getGeplantAmUm ();
        if (tag == null)
        {
            return true;
        }
        return MassnahmenTermin.isAnwesend (getBewohner(), tag.getDatumOhneZeit(), pFilter.getAbwesenheiten(), pFilter.getAufnahmehistorie(),
            pFilter.getPflegetage(), pFilter.getErlaubteTagen(), pGruppenBewohnerId);
    }

    private ArrayList<MassnahmenDurchfuehrung> readGespeicherte (DanConnection pDanConnection) throws Exception
    {
        // Group work with an on-demand appointment is never matched against saved entries; the
        // result is an empty list.
        if (isGruppenarbeit (pDanConnection) && MassnahmenTerminTyp.BEI_BEDARF.equals (getMassnahmenTermin().getTyp()))
            return new ArrayList<MassnahmenDurchfuehrung>();
        DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
        String whereClause = lFormat.formatWhereBoolean ("MSDU_STORNIERT_KZ", Boolean.FALSE) + " AND " +
                lFormat.formatWhereLong ("MSDU_PERSCLIENT_ID", getBewohner());
        // With touch basis, and not for group work, saved entries are looked up by measure;
        // otherwise by appointment, and with no appointment the result is empty.
        if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed (pDanConnection) &&
            ! isGruppenarbeit(pDanConnection))
        {
            whereClause += " AND " + lFormat.formatWhereLong ("MSDU_MASS_ID", getMassnahme());
        }
        else
        {
            MassnahmenTermin termin = getMassnahmenTermin();
            if (termin == null)
            {
                return new ArrayList<>(0);
            }
            whereClause += " AND " + lFormat.formatWhereLong ("MSDU_MSTE_ID", termin);

        }
        if (getTageszeit() == null)
        {
            if (getOriginalGeplantAmUm() != null)
            {
                whereClause += " AND " + lFormat.formatWhereGleichSekunden("MSDU_ORIG_GEPLANT", getOriginalGeplantAmUm());
            }
        }
        else
        {
            // With a time of day, the search covers the whole calendar day of the original planned
            // time, from midnight up to but excluding the next day, for the same time of day; this
            // branch needs an original planned time.
            whereClause += " AND " +
                    lFormat.formatWhereLong ("MSDU_TAGESZEIT", getTageszeit().getDatabaseTag()) + " AND " +
                    "MSDU_ORIG_GEPLANT" + " >= " + lFormat.formatDate(getOriginalGeplantAmUm()) + " AND " +
                    "MSDU_ORIG_GEPLANT" + " <  " + lFormat.formatDate(getOriginalGeplantAmUm().getNextDay()) ;
        }
        Long id = getId ();
        if (id != null)
        {
            // The entry itself is excluded from its own saved entries once it has a database id.
            whereClause += " AND MSDU_ID != " + lFormat.formatLong (id);
        }

        QueryDefinition query = new QueryDefinition (MassnahmenDurchfuehrung.class);
        query.setWhereClause (whereClause);
        return (ArrayList<MassnahmenDurchfuehrung>)query.executeQuery (pDanConnection);
    }

    private String getTouchHash(DanConnection pDanConnection)
    {
        Massnahme massnahme = getMassnahme();
        if (massnahme == null)
        {
            return "#";
        }
        
        Long massId = massnahme.getId();
        
        if (massId == null)
        {
            // Measures not yet saved fall back to the interim id, which is assumed to be a Long
            // here.
            massId = (Long) massnahme.getInterimId();
        }

        // Standing and spontaneous nutrition measures use just the measure id as key, so all their
        // entries share one key per measure.
        if (isDauermassnahme || isErnaehrungSpontan ())
        {
            return massId.toString ();
        }
            
        Tageszeit lTageszeit = getTageszeit ();
        if (lTageszeit != null)
        {
            // The time-of-day key uses the full string form of the original planned time, while
            // the default key below uses only date, hour and minute.
            return massId.toString() + "#" + getOriginalGeplantAmUm().toString() + "#" + lTageszeit.getDatabaseTag().toString();
        }
        // Entries of a group, or of the current tenant's group resident, use the appointment-based
        // key so they match the entries created for groups.
        if (getGruppenDurchfuehrung () != null || getBewohner().getId().equals(pDanConnection.getCurrentMandant().getGruppenBewohner().getId()))
        {   // Objekt fuer Gruppe (TUL ZZ2)
            return getZZ2Hash();
        }
        return massId.toString() + "#" + getOriginalGeplantAmUm().toDateHourMinuteString();
    }

    public String getKennung(DanConnection pDanConnection)
    {
        if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed (pDanConnection))
        {
        	return getTouchHash (pDanConnection);
        }
        else
        {
        	return getZZ2Hash();
        }
    }

    private String getZZ2Hash()
    {
        if (getMassnahmenTermin() == null)
        {
            // Without an appointment the key is just "#", so all such entries share one key.
            return "#";
        }
        DanDate geplantAmUm = getOriginalGeplantAmUm();
        if (geplantAmUm == null)
        {
            return getMassnahmenTermin().getId().toString();
        }
        // The "T" prefix keeps appointment keys apart from the measure-id keys of the touch
        // scheme.
        return "T" + getMassnahmenTermin().getId() + "#" + geplantAmUm.toDateHourMinuteString();
    }

    public static String getTouchErnaehrungKey(Long pMassnahmeId, Tageszeit pTageszeit, DanDate pGeplantAmUm)
    {
        if (pTageszeit != null)
        {
            // Unlike the other keys this one holds only hour and minute, so it matches the same
            // slot on any day.
            return pMassnahmeId.toString() + "#" + pGeplantAmUm.toHourMinuteString() + "#" + pTageszeit.getDatabaseTag().toString();
        }
        else
        {
            return pMassnahmeId.toString() + "#" + pGeplantAmUm.toHourMinuteString();
        }
    }

    public boolean isErnaehrungSpontan ()
    {
        // Without brackets the AND binds first: supplementary enrichment always counts as
        // spontaneous, while nutrition counts only when it has no planned time.
        return (TBedarfsmassnahme.ZUSAETZ_ANREICHUNG.equals( getTBedarfsmassnahme()) ||
            MassnahmeArt.ERNAEHRUNG.equals(getMassnahmenArt()) && getGeplantAmUm() == null);
    }
    
    /**
     * Liefert die Information, ob es sich um eine geplante Ernährung handelt.
     */
    public boolean isErnaehrungGeplant ()
    {
        // The AND binds first here as well: touch nutrition other than supplementary enrichment,
        // or nutrition with a planned time.
        return (! TBedarfsmassnahme.ZUSAETZ_ANREICHUNG.equals(getTBedarfsmassnahme()) && MassnahmeArt.T_ERNAEHRUNG.equals(getMassnahmenArt()) ||
                MassnahmeArt.ERNAEHRUNG.equals(getMassnahmenArt()) && getGeplantAmUm() != null);
    }
}
