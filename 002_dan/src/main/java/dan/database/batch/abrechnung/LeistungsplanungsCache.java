package dan.database.batch.abrechnung;

import dan.application.Application;
import dan.bewegungsdaten.bewohner.dialogs.AnzahlAufnahmeMonateHandler;
import dan.database.QueryDefinition;
import dan.database.batch.abrechnung.kostenaufteilung.WBAutomatikKostenaufteilungHandler;
import dan.framework.DanNewFrameworkReference;
import dan.project.amabr.CannylineLeistungsplanungCache;
import dan.stammdaten.businessObjects.Abwesenheitsgrund;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.AutomatikHistorie;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Intensivpflege_Historie;
import dan.stammdaten.businessObjects.KostenaufteilungStationaer;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Leistungsnachweis;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Pflegetag;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.stammdaten.businessObjects.Veraenderungsgrund;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.VerminderteLeistung;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.stammdaten.businessObjects.util.AutomatikHistorieTyp;
import dan.stammdaten.businessObjects.util.WBLeistungsWrapper;
import dan.stammdaten.veraenderungen.VerminderteLeistungsTyp;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.ZeitPeriode;
import dan.util.bereiche.BereichHandler;
import dan.util.bereiche.BereichHandler.Bereich;
import dan.util.bereiche.BereichHandler.WBBereich;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LeistungsplanungsCache {

    /**
     * Ist der Bewohner im Bewerberstatus?
     */
    private final boolean isBewerber;
    /**
     * Der betroffene Bewohner
     */
    private final Bewohner iBewohner;
    /**
     * Der Abrechnungsmonatsanfang
     */
    private final DanDate iVonMonat;
    /**
     * Das Abrechnungsmonatsende
     */
    private final DanDate iBisMonat;
    /**
     * Der AbrechnungsCache
     */
    private final AbrechnungsCache iCache;
    /**
     * Handler für die Berechnung der Anzahl reservierungsfähiger Monate
     */
    private AnzahlAufnahmeMonateHandler iMonateHandler;
    /**
     * Die Aufnahmehistorien
     */
    private ArrayList<Aufnahmehistorie> iAufnahmehistorie;
    /**
     * Bettenbelegungen des Bewohners mit den entsprechenden Wohneinheiten
     */
    private ArrayList<Bettenbelegung> iBettenbelegung;
    /**
     * Hier werden die verminderten Leistungen mit der Id des Veränderungsgrundes als Schlüssel abgelegt.
     */
    private HashMap<Long, ArrayList<VerminderteLeistung>> iVerminderteLeistungen = null;

    /** Enthält die Kostenaufteilungen des Bewohners */
    private ArrayList<KostenaufteilungStationaer> iQueryKostenaufteilungen;
    /** Enthält die Zuzahlungshistorie */
    private ArrayList<Zuzahlungs_Historie> iQueryZuzahlungsHistorie;
    /** Enthält alle Pflegetage für Abwesenheiten */
    private HashMap<String, ArrayList<Pflegetag>> iPflegetageAbwesenheiten = new HashMap<>();
    /** Enthält die Selbstzahler */
    private HashMap<String, Person> iSelbstzahlerMap;
    /** Enthält die Kostenträgerbeziehungen des Bewohners */
    private ArrayList<KostentraegerBeziehung> iKostentraegerBeziehungen;
    /** Enthält die Leistungen für die Kostenaufteilung */
    private ArrayList<Leistung> iOtherKostenaufteilungLeistungenList;
    
    /** Liste, die alle Pflegestufenhistorien des Bewohners enthält */
    private ArrayList<Pflegestufenhistorie> iPflegestufenhistorieEinfach;
    /** Liste, die alle Leistungsnachweise für den Zeitraum enthält */
    private ArrayList<Leistungsnachweis> iLeistungsnachweiseList;
    /** Merkt sich je Empfänger-Id, ob eine Bezugspersonbeziehung besteht */
    private HashMap<Long, Boolean> iBezugsPersonMap;
    /** Liste, die alle vereinbarten Leistungen enthält */
    private ArrayList<VereinbarteLeistung> iVereinbarteLeistungenList;
    /** enthält die Bereiche, in denen die Kostenaufteilungsautomatik ausgeschaltet ist */
    private ArrayList<Bereich<DanDate>> iKostenaufteilungAutomatikHistorienAusList;
    /** Liste, die alle Rechnungsempfaengerhistorien enthält */
    private ArrayList<RechnungsempfaengerHistorie> iRechnungsempfaengerHistorie;
    /** Ref auf Canny Cache */
    private CannylineLeistungsplanungCache iCannylineCache;
    /** Liste mit der Intensivpflegehistorie */
    private ArrayList<Intensivpflege_Historie> iIntensivhistorie;

    /**
     * Konstruktor
     * @param pBewohner der Bewohner
     * @param pIsBewerber true, wenn es sich um einen Bewerber handelt
     * @param pVonMonat   der Abrechnungsmonatsanfang
     * @param pBisMonat   das Abrechnungsmonatsende
     * @param pCache      der AbrechnungsCache
     */
    public LeistungsplanungsCache(final Bewohner pBewohner, final boolean pIsBewerber, final DanDate pVonMonat, final DanDate pBisMonat,
            final AbrechnungsCache pCache) {
        isBewerber = pIsBewerber;
        iBewohner = pBewohner;
        iVonMonat = pVonMonat;
        iBisMonat = pBisMonat;
        iCache = pCache;
    }

    /**
     * Conveniencefunktion, um an den Bewohner direkt ran zu kommen
     * @return der Bewohner
     */
    public Bewohner getBewohner() {
        return iBewohner;
    }

    /**
     * Liest ggf. die Aufnahmehistorien des Bewohners von DB ein
     * @throws Exception, falls das Lesen von der DB fehlgeschlagen ist
     */
    private void queryGgfAufnahmehistorie() throws Exception {
        if (iAufnahmehistorie == null) {
            iAufnahmehistorie = Aufnahmehistorie.queryAufnahmehistorieKomplettAscending(iBewohner, isBewerber);
        }
    }

    /**
     * Instanziiert ggf. den AnzahlAufnahmeMonateHandler
     * @return der AnzahlAufnahmeMonateHandler
     */
    public AnzahlAufnahmeMonateHandler getAnzahlAufnahmeMonateHandler() {
        if (iMonateHandler == null) {
            // Created lazily with this cache, so the handler can use the cached histories.
            iMonateHandler = new AnzahlAufnahmeMonateHandler(this);
        }

        return iMonateHandler;
    }

    /**
     * Liest ggf. die Intensivpflegehistorien des Bewohners von DB ein
     * @throws Exception, falls das Lesen von der DB fehlgeschlagen ist
     */
    private void queryGgfIntensivhistorie(DanDate pGueltigVon, DanDate pGueltigBis) throws Exception {
        if (iIntensivhistorie == null) {
            iIntensivhistorie = Intensivpflege_Historie.queryHistoriePeriode(iBewohner, pGueltigVon, pGueltigBis);
        }
    }

    /**
     * Sucht rückwärts in der Historie des Bewohners und gibt - sofern vorhanden - den ersten Eintrag mit einem nicht
     * null Entlassungsgrund zurück, die vor dem übergebenen Datum liegt
     * @param pMonatsanfang das Datum, vor dem der Entlassungsgrund liegen muss
     * @return der letzte Aufnahmehistorieneintrag mit einem nicht nullwertigen Entlassungsgrund vor dem übergebenen
     * Datum
     * @throws Exception, falls das Lesen von der DB fehlgeschlagen ist
     */
    public Aufnahmehistorie getAufnahmehistorieVorherMitGrund(final DanDate pMonatsanfang) throws Exception {
        queryGgfAufnahmehistorie();

        // The search runs from the newest entry backwards, since the list is loaded in ascending
        // order. The first match is therefore the latest closed entry with a discharge reason that
        // ends before pMonatsanfang.
        for (int i = iAufnahmehistorie.size() - 1; i >= 0; i--) {
            final Aufnahmehistorie hist = iAufnahmehistorie.get(i);
            final DanDate bis = hist.getGueltigBis();

            // Open entries with no end date are skipped, and so are entries ending on or after
            // pMonatsanfang.
            if ((bis != null) && pMonatsanfang.isGreaterThan(bis) && (hist.getEntlassungsgrund() != null)) {
                return hist;
            }
        }

        return null;
    }

    /**
     * Liest die Aufnahmehistorien die sich mit dem übergebenen Zeitraum spiegeln aus dem Speicher, der ggf. von der DB
     * gefüllt wird
     * @param pGueltigVon der von Datum des Zeitraums
     * @param pGueltigBis das bis Datum des Zeitraum
     * @return die Menge der Aufnahmehistorien, die sich mit dem Zeitraum spiegeln
     * @throws Exception, falls das Lesen von DB fehlgeschlagen ist
     */
    public ArrayList<Aufnahmehistorie> queryAufnahmehistorien(final DanDate pGueltigVon, final DanDate pGueltigBis)
            throws Exception {
        queryGgfAufnahmehistorie();

        final ArrayList<Aufnahmehistorie> result = new ArrayList<Aufnahmehistorie>(iAufnahmehistorie.size());

        for (final Aufnahmehistorie hist : iAufnahmehistorie) {
            if (ZeitPeriode.hatUeberschneidung(pGueltigVon, pGueltigBis, hist.getGueltigVon(), hist.getGueltigBis())) {
                result.add(hist);
            }
        }

        return result;
    }
    
    /**
     * Liest die Intensivpflegehistorien die sich mit dem übergebenen Zeitraum überschneiden aus dem Speicher, der ggf. von der DB
     * gefüllt wird
     * @param pGueltigVon der von Datum des Zeitraums
     * @param pGueltigBis das bis Datum des Zeitraum
     * @return die Menge der Intensivpflegehistorien, die sich mit dem Zeitraum spiegeln
     * @throws Exception, falls das Lesen von DB fehlgeschlagen ist
     */
    public ArrayList<Intensivpflege_Historie> queryIntensivhistorien(final DanDate pGueltigVon, final DanDate pGueltigBis)
    		throws Exception {
    	// The cache is always filled for the billing period, whatever the arguments are. Requested
    	// ranges outside that period can only match histories that were loaded for it.
    	queryGgfIntensivhistorie(iVonMonat, iBisMonat);

    	final ArrayList<Intensivpflege_Historie> result = new ArrayList<Intensivpflege_Historie>(iIntensivhistorie.size());

    	for (final Intensivpflege_Historie historie : iIntensivhistorie) {
    		if (ZeitPeriode.hatUeberschneidung(pGueltigVon, pGueltigBis, historie.getGueltigVon(), historie.getGueltigBis())) {
    			result.add(historie);
    		}
    	}

    	return result;
    }

    /**
     * Liest alle Aufnahmehistorien des aktuellen Cacheinhalts
     * @return die Menge der Aufnahmehistorien des Cacheinhalts
     * @throws Exception, falls das Lesen von DB fehlgeschlagen ist
     */
    public ArrayList<Aufnahmehistorie> queryAufnahmehistorienAll() throws Exception {
        queryGgfAufnahmehistorie();
        // A copy of the list is returned, so callers cannot change the cached order or contents,
        // although the entries themselves are shared.
        final ArrayList<Aufnahmehistorie> result = new ArrayList<Aufnahmehistorie>(iAufnahmehistorie);

        return result;
    }

    /**
     * Liest die Bettenbelegungen des Bewohners aus dem Cache und liefert die überschneidenden in einer neuen Liste
     * zurück
     * @param pVon der von Zeitpunkt
     * @param pBis der bis Zeitpunkt
     * @return die Menge von überschneidenden Bettenbelegungen
     * @throws Exception, falls das Lesen der Bettenbelegungen von der DB fehlgeschlagen ist
     */
    public ArrayList<Bettenbelegung> queryBettenbelegungen(final DanDate pVon, final DanDate pBis) throws Exception {
        queryGgfBettenbelegung();

        final ArrayList<Bettenbelegung> result = new ArrayList<Bettenbelegung>(iBettenbelegung.size());

        for (Bettenbelegung belegung : iBettenbelegung) {
            if (ZeitPeriode.hatUeberschneidung(pVon, pBis, belegung.getGueltigVon(), belegung.getGueltigBis())) {
                result.add(belegung);
            }
        }

        return result;
    }

    /**
     * Liest ggf. die Bettenbelegungen von DB
     * @throws Exception, falls das Lesen von der DB fehlgeschlagen ist
     */
    private void queryGgfBettenbelegung() throws Exception {
        if (iBettenbelegung == null) {
            iBettenbelegung = Bettenbelegung.queryBettenbelegungenMitWohneinheiten(iBewohner);
        }
    }

    /**
     * Liest alle VerminderteLeistungen des übergebenen VeraenderungsGrundes
     * @param pGrund der Veränderungsgrund
     * @param pTyp der Typ, auf den die verminderten Leistungen gefiltert werden
     * @return die verminderten Leistungen des Veränderungsgrundes mit dem übergebenen Typ
     * @throws Exception, falls das Lesen von der DB fehlgeschlagen ist
     */
    public ArrayList<VerminderteLeistung> queryVerminderteLeistungen(final Veraenderungsgrund pGrund,
    		final VerminderteLeistungsTyp pTyp)
            throws Exception {
        if (iVerminderteLeistungen == null) {
            iVerminderteLeistungen = new HashMap<Long, ArrayList<VerminderteLeistung>>();
        }

        // The cache key is the reason's Id. Every type for that reason is loaded once, and each
        // call filters by pTyp.
        ArrayList<VerminderteLeistung> alleLeistungen = iVerminderteLeistungen.get(pGrund.getId());

        if (alleLeistungen == null) {
            alleLeistungen = VerminderteLeistung.queryAlleMitLeistung(pGrund);
            iVerminderteLeistungen.put(pGrund.getId(), alleLeistungen);
        }

        final ArrayList<VerminderteLeistung> returnListe = new ArrayList<VerminderteLeistung>(alleLeistungen.size());

        for (final VerminderteLeistung verminderteLeistung : alleLeistungen) {
            // The types are compared by reference, so only the same type instance matches.
            if (pTyp == verminderteLeistung.getTyp()) {
                returnListe.add(verminderteLeistung);
            }
        }

        return returnListe;
    }

    /**
     * Liest die Kostenaufteilungen. Bei JUE Änderungen wird die neue Kostenaufteilung zur Berechnung herangezogen, 
     * wenn sich die Gültigkeitsdauer für KostenaufteilungLeistungen mit dem Abrechnungszeitraums überschneidet 
     * Der bestehende Abrechnungszeitraum wird dann in abgrenzbare Zeiträume (vor, während, nach JUE - unter Berücksichtigung von 
     * nicht aktiven Automatik Historien) aufgeteilt
      * @param pLeistungsplanung Leistungsplanung, mit der die Leistungen für die Kostenaufteilungen ermittelt werden können
     * @return die Kostenaufteilungen des Bewohners
     * @throws Exception, falls die Daten nicht aus der DB gelesen werden konnten
     */
    public ArrayList<KostenaufteilungStationaer> queryKostenaufteilung(final Leistungsplanung pLeistungsplanung)
    		throws Exception {
        // Built only once per instance: the first call's pLeistungsplanung decides the result, and
        // later calls get the cached list no matter which planning they pass.
        if (iQueryKostenaufteilungen == null) {
            DanDate lGueltigVon = getAbrechnungsCache().getKostenaufteilung().getGueltigVon();
            // Wenn kein JUE durchgeführt wurde, oder die JUE nach dem Ende des Zeitraums liegt, 
            // wird die Kostenaufteilung über alle Leistungen ermittelt
        	if (lGueltigVon == null || lGueltigVon.getMonatsanfang().isGreaterThan(iBisMonat)) {
        		// With no JUE date, or with a JUE whose month starts after iBisMonat, the whole
        		// billing period is read with the old logic in one query.
        		iQueryKostenaufteilungen = KostenaufteilungStationaer.queryKostenaufteilungenMitLeistungen(iBewohner, iVonMonat, iBisMonat, true);
        	}
        	// sonst wird Kostenaufteilung nach JUE Zeitraum ermittelt
        	else {
	        	iQueryKostenaufteilungen = new ArrayList<>();
	        	// Die Bereiche, die zur neuen Kostenaufteilungslogik führt
	        	ArrayList<Bereich<DanDate>> lAbrechnungszeitraum = new ArrayList<>();
	        	// The JUE case splits the billing period in two. Parts before the JUE month, or
	        	// with the automation switched off, use the stored cost splits. The remaining
	        	// parts are built by WBAutomatikKostenaufteilungHandler.
	        	lAbrechnungszeitraum.add(new WBBereich(iVonMonat, iBisMonat));
	        	ArrayList<Bereich<DanDate>> lNeueLogikZeitraum = new ArrayList<>();
	        	// The new-logic range starts at the first day of the JUE month and has no end. For
	        	// example, a JUE on the 15th of March yields a range from March 1st onward.
	        	lNeueLogikZeitraum.add(new WBBereich(lGueltigVon.getMonatsanfang(), null));
	        	BereichHandler<DanDate> lBereichHandler = new BereichHandler<>();
        		BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
        		BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
        		BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<>();
	        	// Clipping the open-ended range to the billing period leaves exactly one range.
	        	// lNeueLogikZeitraum.get(0) below depends on this, and the else branch is only
	        	// entered when that range is not empty.
	        	lNeueLogikZeitraum = lBereichHandler.getLogicalAND(lAbrechnungszeitraum , lNeueLogikZeitraum, 
	        														lComparator, lChanger, lMergeHandler);
	        	ArrayList<Bereich<DanDate>> lAutomatikHistorienAus = getKostenaufteilungAutomatikAus();
	        	// The gaps left by the new-logic range inside the billing period are the parts
	        	// before the JUE month.
	        	ArrayList<Bereich<DanDate>> lAlteLogikBereiche = lBereichHandler.sucheLeereBereiche(iVonMonat, iBisMonat, lNeueLogikZeitraum,
	        																					lComparator, lChanger, lMergeHandler);
	        	// Ranges with the automation switched off also fall under the old logic, even when
	        	// they lie after the JUE.
	        	lAlteLogikBereiche.addAll(lAutomatikHistorienAus);
	        	// Zusammenführen der Bereiche ohne aktive Automatik, also außerhalb des JUE Zeitraums oder
	        	// mit ausgeschalteter Automatik Historie
	    		lAlteLogikBereiche = lBereichHandler.zusammenfuegenAlleNachbarn(lBereichHandler.sort(lAlteLogikBereiche , lComparator), 
	    					lComparator, lChanger, lMergeHandler);
	    		// The automation-off ranges may reach past the billing period, so the merged
	    		// result is clipped back to iVonMonat..iBisMonat.
	    		lAlteLogikBereiche = lBereichHandler.getLogicalAND(lAbrechnungszeitraum , lAlteLogikBereiche, 
	    																		lComparator, lChanger, lMergeHandler);
	    		for (Bereich<DanDate> lBereich : lAlteLogikBereiche) {
	    			iQueryKostenaufteilungen.addAll(KostenaufteilungStationaer.queryKostenaufteilungenMitLeistungen
	    					(iBewohner, lBereich.getVon(), lBereich.getBis(), true));
	    		}
	    		// hier ermitteln der Automatik Bereiche
	    		// Da innerhalb des JUE Zeitraums Automatik Kostenaufteilung nur erfolgt, wenn die AutomatikHistorie dafür nicht außer 
	    		// Kraft gesetzt wurde, können die selben Zeiträume verwendet werden
	    		ArrayList<Bereich<DanDate>> lAutomatikBereiche = lBereichHandler.sucheLeereBereiche(lNeueLogikZeitraum.get(0).getVon(), 
	    				lNeueLogikZeitraum.get(0).getBis(), lAutomatikHistorienAus, lComparator, lChanger, lMergeHandler);
	    		lAutomatikBereiche = lBereichHandler.zusammenfuegenAlleNachbarn(lBereichHandler.sort(lAutomatikBereiche, lComparator), 
																								lComparator, lChanger, lMergeHandler);
	    		lAutomatikBereiche = lBereichHandler.getLogicalAND(lAbrechnungszeitraum , lAutomatikBereiche, 
										lComparator, lChanger, lMergeHandler);
	    		// Automatik mit aktiv Historie ermitteln
	            for (Bereich<DanDate> lBereich : lAutomatikBereiche) {
	            	// One handler is used per contiguous automatic range, and each one builds its
	            	// cost splits only for its own range.
	            	WBAutomatikKostenaufteilungHandler lHandler = 
								new WBAutomatikKostenaufteilungHandler(this, pLeistungsplanung, lBereich);
	            	iQueryKostenaufteilungen.addAll(lHandler.buildKostenaufteilung());
	            }
        	}
        }

        return iQueryKostenaufteilungen;
    }

    /**
     * Liest ggf. die Bereiche, in denen die Kostenaufteilungsautomatik ausgeschaltet ist
     * @return die Bereiche mit ausgeschalteter Kostenaufteilungsautomatik
     * @throws Exception, falls das Lesen von der DB fehlgeschlagen ist
     */
    public ArrayList<Bereich<DanDate>> getKostenaufteilungAutomatikAus() throws Exception {
    	if (iKostenaufteilungAutomatikHistorienAusList == null) {
    		// Only automation-off histories of type KOSTENAUFTEILUNG that fall within the billing
    		// period are loaded.
    		iKostenaufteilungAutomatikHistorienAusList = AutomatikHistorie.queryAutomatikHistorienAus(iBewohner, 
    				new WBBereich(iVonMonat, iBisMonat), AutomatikHistorieTyp.KOSTENAUFTEILUNG);
    	}
    	
    	return iKostenaufteilungAutomatikHistorienAusList;
    }
    
    /**
     * Liefert den AbrechnungsCache zurück
     * @return der AbrechnungsCache
     */
    public AbrechnungsCache getAbrechnungsCache() {
        return iCache;
    }

    /**
     * Liefert das bis Datum des Abrechnungsmonats
     * @return das bis Datum des Abrechnungsmonats / das Abrechnungsmonatsende
     */
    public DanDate getBisMonat() {
        return iBisMonat;
    }

    /**
     * Liefert das von Datum des Abrechnungsmonats
     * @return das von Datum des Abrechnungsmonats / der Abrechnungsmonatsanfang
     */
    public DanDate getVonMonat() {
        return iVonMonat;
    }

    /**
     * Liest die Zuzahlungshistorie ein (ggf. einmalig) und erzeugt ggf. zusätzliche Zuzahlungsabweichungen
     * @return die Zuzahlungshistorie
     * @throws Exception, falls das Lesen von DB oder das Erzeugen der Abweichungen fehlgeschlagen ist
     */
    public ArrayList<Zuzahlungs_Historie> getZuzahlungsHistorie() throws Exception {
        if (iQueryZuzahlungsHistorie == null) {
            iQueryZuzahlungsHistorie = Zuzahlungs_Historie.queryHistoriePeriode(iBewohner, iVonMonat, iBisMonat);
            // The deviation payments are generated into the loaded list once, on the first call.
            // Later calls return the same list with them already included.
            Zuzahlungs_Historie.generiereAbweichungsZuzahlungen(iBewohner, iQueryZuzahlungsHistorie,
                    Stream.of(new ZeitPeriode(iVonMonat, iBisMonat)).collect(Collectors.toCollection(ArrayList::new)));
        }

        return iQueryZuzahlungsHistorie;
    }

    /**
     * Liest alle Pflegetage, die innerhalb des übergebenen Zeitraums liegen
     * @param pAbwesendVon der von Zeitpunkt
     * @param pAbwesendBis der bis Zeitpunkt
     * @param pAbwesenheitsgrund besonderer Abwesenheitsgrund mit dem die Selektion erfolgen soll
     * @return die Menge der Pflegetage, die innerhalb des übergebenen Zeitraums liegen
     * @throws Exception, falls das Lesen von der DB fehlschlägt
     */
    public ArrayList<Pflegetag> getPflegetageAbwesenheiten(final DanDate pAbwesendVon, final DanDate pAbwesendBis,
    		final Abwesenheitsgrund pAbwesenheitsgrund) throws Exception {
    	// Der Key steht für die Zeiträume, die vor dem Jahresanfang des Abrechnungsmonats beginnen
    	String lKey = null;
        // Periods that start before January 1st of the billing year change from call to call. They
        // are cached under a "von-bis" key and queried exactly as requested.
        if (pAbwesendVon.isSmallerThan(getVonMonat().getJahresanfang())) {
        	// Die Pflegetage werden mit Key gespeichert, weil der Zeitraum in diesem Fall je Aufruf
        	// unterschiedlich sein kann.
        	lKey = pAbwesendVon.toString() + "-" + pAbwesendBis.toString();
	        if (!iPflegetageAbwesenheiten.containsKey(lKey)) {
	        	iPflegetageAbwesenheiten.put(lKey, Pflegetag.queryPflegetageAbwesenheiten(getBewohner(), pAbwesendVon, pAbwesendBis));
	        }
        }
        else {
	        // All other periods share a single entry under the null key. That entry covers the
	        // billing year's January 1st through the end of the billing month, and it is filtered
	        // below for each request.
	        if (!iPflegetageAbwesenheiten.containsKey(lKey)) {
	        	iPflegetageAbwesenheiten.put(lKey, Pflegetag.queryPflegetageAbwesenheiten(getBewohner(), 
	        			getVonMonat().getJahresanfang(), iBisMonat.getMonatsende()));
	        }
        }
        // A day is kept if its date falls inside the requested period. If a reason is given, the
        // day's absence reason must also match in getEinheitMaxTage and getMaximaleTageBerechnen.
        return iPflegetageAbwesenheiten.get(lKey).stream()
        		.filter(lTag -> ZeitPeriode.hatUeberschneidungTag(lTag.getDatum(), lTag.getDatum(), pAbwesendVon, pAbwesendBis) && 
        				(pAbwesenheitsgrund == null || 
        				DanUtil.equals(lTag.getAbwesenheitsgrund().getEinheitMaxTage(), pAbwesenheitsgrund.getEinheitMaxTage()) &&
        				DanUtil.equals(lTag.getAbwesenheitsgrund().getMaximaleTageBerechnen(), pAbwesenheitsgrund.getMaximaleTageBerechnen()))).
        		collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Liefert den Selbstzahler des Bewohners
     * @param pMonat der entsprechende Monat
     * @return der Selbstzahler des Bewohners / der Bewohner selbst, wenn er selbst der Selbstzahler ist
     * @throws Exception, falls das Lesen fehlgeschlagen ist
     */
    public Person getSelbszahler(final DanDate pMonat) throws Exception {
    	// Es ist zu beachten, dass null eine gültige Antwort ist
        if (iSelbstzahlerMap == null) {
            iSelbstzahlerMap = new HashMap<String, Person>();
        }

        // The key is month plus year, so any date within the same month hits the same entry.
        final String lKey = pMonat.toMonthYearString();

        if (!iSelbstzahlerMap.containsKey(lKey)) {
            final ArrayList<RechnungsempfaengerHistorie> lSelbstzahleHistorien = 
            		querySelbstzahleHistorien(new WBBereich(pMonat.getMonatsanfang(), 
            												pMonat.getMonatsende()));
            // When no invoice-recipient history overlaps the month, the resident counts as the
            // self-payer.
            Person lSelbstzahler = getBewohner();

            if (!lSelbstzahleHistorien.isEmpty()) {
                // When several histories overlap the month, the first one in query order wins.
                lSelbstzahler = lSelbstzahleHistorien.get(0).getRechnungsempfaenger();
            }

            iSelbstzahlerMap.put(lKey, lSelbstzahler);
        }

        return iSelbstzahlerMap.get(lKey);
    }

	/**
	 * Methode, die alle Kostenträger-Beziehungen des Bewohners sucht
	 * (ohne Rücksicht auf Kostentraegerart)
	 * @return alle Kostenträger-Beziehungen des Bewohners
	 * @throws Exception, falls der query schiefgeht
	 */
	public ArrayList<KostentraegerBeziehung> queryKostentraegerBeziehungen()
			throws Exception  {
		// Passing null for both bounds asks for every loaded relation, with no time filter beyond
		// the billing period used in the load.
		return queryKostentraegerBeziehungen(null, null);
	}

	/**
	 * Methode, die alle Kostenträger-Beziehungen des Bewohners sucht, die sich mit dem angegebenen Zeitraum überschneiden
	 * (ohne Rücksicht auf Kostentraegerart)
	 * @return alle Kostenträger-Beziehungen des Bewohners im Zeitraum
	 * @throws Exception, falls der query schiefgeht
	 */
	public ArrayList<KostentraegerBeziehung> queryKostentraegerBeziehungen(DanDate pVon, DanDate pBis)
			throws Exception  {
		// Loaded only once, for the billing period. Requests for a range outside
		// iVonMonat..iBisMonat can only see relations that were loaded for that period.
		if (iKostentraegerBeziehungen == null) {
			iKostentraegerBeziehungen =
					Application.getInstance().getDanConnection().getStammdatenQuery().
					queryKostentraegerBeziehungen(iBewohner.getId(), iVonMonat,
											iBisMonat);
		}
		ArrayList<KostentraegerBeziehung> lArrayList = new ArrayList<>();
		for (KostentraegerBeziehung lEmpfaenger : iKostentraegerBeziehungen) {
			// Nur wenn der Zeitraum des Eintrags sich mit den Zeiten deckt, wird der Empfänger mitgenommen
			if (ZeitPeriode.hatUeberschneidung(lEmpfaenger.getGueltigVon(), lEmpfaenger.getGueltigBis(),
					pVon, pBis)) {
				// Kopie zurückgeben, damit der gecachte Eintrag unverändert bleibt
				lArrayList.add((KostentraegerBeziehung)lEmpfaenger.clone());
			}
		}
		return lArrayList;
	}

    /**
     * Liest die Pflegekassen-Leistungen (Typ 43b und 84 Abs. 9 SGB XI) des Bewohners für die automatische
     * Kostenaufteilung
     * @return die Leistungen des Bewohners für die automatische Kostenaufteilung
     * @throws Exception, falls das Lesen von der DB fehlgeschlagen ist
     */
    public ArrayList<Leistung> queryAutoPKKostenaufteilungLeistungen() throws Exception {
        if (iOtherKostenaufteilungLeistungenList == null) {
        	// Entsprechende Kostentraegerarten und Leistungstypen die betroffen sind
            final HashSet<String> lKostentraegerArten = new HashSet<>();
            lKostentraegerArten.add(KostentraegerArt.createPflegekasseKostentraegerArt().
            													getDatabaseTag());
            final ArrayList<Leistungstyp> lTypenList = new ArrayList<>();
            lTypenList.add(Leistungstyp.createTyp43bSGBXI());
            lTypenList.add(Leistungstyp.createTyp84Abs9SGBXI());
            final QueryDefinition lQueryDefinition = new QueryDefinition(Leistung.class);
            lQueryDefinition.setWhereClause(
            				WBAutomatikKostenaufteilungHandler.buildKostenaufteilungLeistungenWhere(
            				BusinessObjectUtil.getFormat(), iVonMonat,
                            iBisMonat, iBewohner.getId(), lKostentraegerArten,
            				lTypenList, true, isBewerber));
            // The first call fixes the list for the billing period. It holds care-insurance
            // services of type 43b and 84 Abs. 9 SGB XI.
            iOtherKostenaufteilungLeistungenList = lQueryDefinition.executeQuery();            
        }

        return iOtherKostenaufteilungLeistungenList;
    }

    /**
     * Liest ggf. die Pflegestufenhistorie des Bewohners (einfach als Liste) und filtert sie auf den übergebenen
     * Zeitraum
     * @param pMonatsanfang der Anfang des Monats
     * @param pMonatsende   das Ende des Monats
     * @return die Pflegestufenhistorie als Liste, gefiltert auf den übergebenen Monat
     * @throws Exception, falls das Lesen fehlgeschlagen ist
     */
    public ArrayList<Pflegestufenhistorie> queryPflegestufenhistorie(final DanDate pMonatsanfang,
            final DanDate pMonatsende)
            throws Exception {
        if (iPflegestufenhistorieEinfach == null) {
            // The history is loaded with no date bounds, so any month can be filtered from the
            // same list.
            iPflegestufenhistorieEinfach = Pflegestufenhistorie.queryPflegestufenhistorieEinfach(iBewohner.getId(),
                    null, null, Application.getInstance().getDanConnection());
        }

        final ArrayList<Pflegestufenhistorie> lArrayList = new ArrayList<>();

        for (final Pflegestufenhistorie lHistorie : iPflegestufenhistorieEinfach) {
            if (ZeitPeriode.hatUeberschneidung(lHistorie.getGueltigVon(), lHistorie.getGueltigBis(), pMonatsanfang,
                    pMonatsende)) {
            	// This replaces the care level on the cached entry itself with the instance from
            	// AbrechnungsCache before cloning. Every caller therefore shares those care-level
            	// objects.
            	lHistorie.setPflegestufe(getAbrechnungsCache().getPflegestufe(lHistorie.getPflegestufe().getId()));
                // Each caller gets a clone, so changes to the returned history leave the cached
                // list unchanged.
                lArrayList.add((Pflegestufenhistorie) lHistorie.clone());
            }
        }

        return lArrayList;
    }

    /**
     * Liest ggf. die Leistungsnachweise des Bewohners und filtert sie auf den übergebenen Zeitraum
     * @param pList die Leistungen, für die der Leistungsnachweis gefiltert wird (kann null sein)
     * @param pVon  der von Zeitpunkt des Zeitraums
     * @param pBis  der bis Zeitpunkt des Zeitraums
     * @return die Leistungsnachweise des Bewohners, gefiltert auf die Leistungen und den Zeitraum
     * @throws Exception, falls das Lesen von der DB fehlgeschlagen ist
     */
    public ArrayList<Leistungsnachweis> queryLeistungsnachweise(final ArrayList<WBLeistungsWrapper> pList,
            final DanDate pVon, final DanDate pBis) throws Exception {
        if (iLeistungsnachweiseList == null) {
            iLeistungsnachweiseList = Leistungsnachweis.queryLeistungsnachweise(iBewohner, iVonMonat, iBisMonat);
        }

        ArrayList<Leistungsnachweis> lArrayList = new ArrayList<>();

        for (final Leistungsnachweis lNachweis : iLeistungsnachweiseList) {
            // A service record is a single day, so overlap here means its date lies within
            // pVon..pBis.
            if (ZeitPeriode.hatUeberschneidung(lNachweis.getDatum(), lNachweis.getDatum(), pVon, pBis)) {
                if ((pList == null) || lNachweis.isForLeistungen(pList)) {
                    // A clone is returned so that the cached proof entries stay as they are. A
                    // null pList skips the service filter.
                    lArrayList.add((Leistungsnachweis) lNachweis.clone());
                }
            }
        }

        return lArrayList;
    }

    /**
     * Liefert zurueck, ob zwischen dem Bewohner und diesem Empfängerobjekt eine BezugspersonBeziehung besteht
     * @param pEmpfaengerId Id der zu suchenden Person
     * @return boolscher Wert, ob eine Beziehung besteht oder nicht
     * @throws Exception kommt bei Fehlern in der DB zurück
     */
    public boolean isBezugspersonBeziehung(final Long pEmpfaengerId) throws Exception {
        // The resident counts as their own reference person, and no database query is made for
        // that.
        if (iBewohner.getId().equals(pEmpfaengerId)) {
            return true;
        }

        if (iBezugsPersonMap == null) {
            iBezugsPersonMap = new HashMap<>();
        }

        if (!iBezugsPersonMap.containsKey(pEmpfaengerId)) {
            // A caretaker relation is enough; the relative relation is only queried when no
            // caretaker is found. The answer is cached per Id, whether it is true or false.
            boolean lHasBeziehung = true;
            BetreuerBeziehung pBetreuerBeziehung = BetreuerBeziehung.getBetreuerBeziehung(iBewohner, pEmpfaengerId);

            if (pBetreuerBeziehung == null) {
                AngehoerigenBeziehung pAngehoerigenBeziehung = AngehoerigenBeziehung.getAngehoerigenBeziehung(iBewohner,
                        pEmpfaengerId);

                if (pAngehoerigenBeziehung == null) {
                    lHasBeziehung = false;
                }
            }

            iBezugsPersonMap.put(pEmpfaengerId, lHasBeziehung);
        }

        return iBezugsPersonMap.get(pEmpfaengerId);
    }

    /**
     * Liest die vereinbarten Leistungen des Bewohners vor und liefert alle vereinbarten Leistungen des Bewohners, die
     * sich mit dem übergebenen Zeitraum überschneiden
     * @param pVon der von Zeitpunkt des Überschneidungszeitraums
     * @param pBis der bis Zeitpunkt des Überschneidungszeitraums
     * @return die Menge der vereinbarten Leistungen des Bewohners, die sich mit dem übergebenen Zeitraum überschneiden
     * @throws Exception, falls das Lesen von DB fehlgeschlagen ist
     */
    public ArrayList<VereinbarteLeistung> getVereinbarteLeistungen(final DanDate pVon, final DanDate pBis)
            throws Exception {
        if (iVereinbarteLeistungenList == null) {
            iVereinbarteLeistungenList = VereinbarteLeistung.queryVereinbarteLeistungen(iBewohner.getId(), isBewerber,
                    iVonMonat, iBisMonat, true, Application.getInstance().getDanConnection());
        }

        ArrayList<VereinbarteLeistung> lArrayList = new ArrayList<>();

        for (VereinbarteLeistung lVereinbarteLeistung : iVereinbarteLeistungenList) {
            if (ZeitPeriode.hatUeberschneidung(lVereinbarteLeistung.getGueltigVon(),
                    lVereinbarteLeistung.getGueltigBis(), pVon, pBis)) {
                // The cached objects themselves are returned, not clones, so changes made by
                // callers show up in later calls.
                lArrayList.add(lVereinbarteLeistung);
            }
        }

        return lArrayList;
    }

    /**
     * Liest die RechnungsempfaengerHistorien des Bewohners und liefert alle überschneidenden Werte dieser Menge zurück
     * @param pBereich der Überschneidungszeitraum, gegen den gefiltert wird
     * @return die Menge der RechnungsempfaengerHistorien des Bewohners, die sich mit dem übergebenen Zeitraum
     * überschneiden
     * @throws Exception, falls das Lesen von DB fehlgeschlagen ist
     */
    public ArrayList<RechnungsempfaengerHistorie> querySelbstzahleHistorien(final Bereich<DanDate> pBereich) throws Exception {
        if (iRechnungsempfaengerHistorie == null) {
            // Loaded only once, for the billing period. Any pBereich is filtered only within that
            // loaded set.
            iRechnungsempfaengerHistorie = RechnungsempfaengerHistorie.queryHistorie(getBewohner().getId(), new ZeitPeriode(iVonMonat, iBisMonat));
        }

        final ArrayList<RechnungsempfaengerHistorie> lArrayList = new ArrayList<>();

        for (final RechnungsempfaengerHistorie lRechnungsempfaenger : iRechnungsempfaengerHistorie) {
            if (ZeitPeriode.hatUeberschneidung(pBereich.getVon(), pBereich.getBis(),
                    lRechnungsempfaenger.getGueltigVon(),
                    lRechnungsempfaenger.getGueltigBis())) {
                // These are cached objects and are not copied. getSelbszahler reads the first
                // entry of this list.
                lArrayList.add(lRechnungsempfaenger);
            }
        }

        return lArrayList;
    }

    /**
     * Rückgabe der Referenz auf den Canny Cache
     * @return Cache auf Leistungsplanungsebene
     */
	public CannylineLeistungsplanungCache getCannylineCache() {
		if (iCannylineCache == null) {
			// Fetched once through the framework bridge and then reused for as long as this cache
			// exists.
			iCannylineCache = DanNewFrameworkReference.getInstance().getAmAbrBridge().getCannylineCache(this);	
		}
		return iCannylineCache;
	}
}
