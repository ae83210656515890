package dan.database.batch.abrechnung;

import dan.database.ColumnNames;
import dan.database.StammdatenQueryHandler;
import dan.database.TableNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.implementation.SQLKeyWords;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Entlassungsgrund;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Leistungsnachweis;
import dan.stammdaten.businessObjects.Pflegetag;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.ZeitPeriode;
import dan.util.bereiche.BereichHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Leistungsplanung ist ein Handler f&uuml;r die Rechnungspositionen in der Monatsabrechnung.<br><br>
 * 
 * Sie behandelt die enthaltenen Rechnungspositionen und nimmt die Planung vor. Daf&uuml;r verwendet die Klasse
 * die Daten in der Datenbank. Ferner pr&uuml;ft die Klasse die Konsistenz dieser Daten.
 */
public class Leistungsplanung implements ColumnNames, TableNames, SQLKeyWords
{
    private DanDate                         iMonatsanfang      = null;
    private DanDate                         iMonatsende        = null;
    protected FehlermeldungenListe          fehlermeldungen    = null;
    private Bewohner                        iBewohner          = null;
    protected StammdatenQueryHandler        stammdatenQuery    = null;
    private ArrayList<Preis>         automatischePreise = null;

    /**
     * Liste der relevanten Pflegearten, welche in dem Abrechnungsmonat aktiv gewesen sind.
     */
    protected ArrayList                     iPflegeartenHist   = null;

    /**
     * Alle Positionen mit Heimkosten-Leistungstyp.
     */
    protected ArrayList<RechnungsPosition>  iHeimleistungen    = new ArrayList<RechnungsPosition>();

    /**
     * Liste der vereinbarten Leistungen.
     */
    protected ArrayList                     iVereinbarteLeistungen = null;

    /**
     * Liste der bekannten Abwesenheiten.
     */
    private ArrayList                       iAbwesenheiten     = null;

    /**
     * Diese Liste enth&auml;lt alle zus&auml;tzlichen Entlassungsgrund-Zeitr&auml;ume, die vorhanden sind.
     */
    protected ArrayList                     entlassungsZeitraeume = new ArrayList(1);

    //Resourcen
    protected ResourceBundle                resources          = ResourceBundle.getBundle("dan.resources.abrechnung");

    /**
     * Dieses Feld enthält den maximalen Berechnungstag gemäß der Planung (aktive Abrechnung)
     */
    protected DanDate                       iMaximalerBerechnungstag = new DanDate(1, 1, 1900);

    /**
     * Dieses Feld enthält den minimalen Berechnungstag gemäß der Planung (aktive Abrechnung)
     */
    private DanDate                       iMinimalerBerechnungstag = new DanDate(1, 1, 2500);

    /**
     * Flag, um anzuzeigen, ob bei der Einlesen der automatischen Leistungen, die aufgrund der Leistungsnachweise gebucht werden, ein Fehler in der Konfiguration entstanden ist.
     */
    protected boolean                       fehlerInAutomatischenPositionen = false;

    private LeistungsplanungsCache          iCache;
    protected InkonsistenzPruefung          iPruefung;
    private AbrechnungsCache                iAbrechnungsCache;

    protected LeistungsplanungVersion1      iLeistungsplanungV1;

    /**
     * For one Kostenträgerart, evens out the FAKTOR quantities of non-agreed positions split
     * within the month, so that each group of matching positions together carries exactly
     * pDurchschnittlicheTageImMonat. Groups that do not cover the whole month without gaps, or
     * that carry a change reason, are left unchanged.
     */
    private void passeGGFAutoFaktorAnzahlenAn(Double pDurchschnittlicheTageImMonat, KostentraegerArt pKostentraegerart) throws Exception
    {
        ArrayList<Leistung> lErledigteLeistungen = new ArrayList<Leistung>();
        // Only positions without a VereinbarteLeistung are considered; sorting by start date means
        // the earliest position of a group is the one that triggers its handling.
        List<RechnungsPosition> lSortedPositionenList = getPositionen().stream().filter(pPosition -> pPosition.getVereinbarteLeistung() == null).collect(Collectors.toList());
        lSortedPositionenList.sort(Comparator.comparing(RechnungsPosition::getGueltigVon));

        // Iteration über alle nicht vereinbarten Leistungen
        for (RechnungsPosition lPosition : lSortedPositionenList)
        {
            if (pKostentraegerart.equals(lPosition.getKostentraegerArt()) && Einheit.FAKTOR.equals(lPosition.getEinheit()))
            {
                // A single position spanning from the first to the last day of the month needs no
                // adjustment.
                if (!lPosition.getGueltigVon().isMonatsanfang() || !lPosition.getGueltigBis().isMonatsende())
                {
                    // By default a position matches if it has the same Leistung and amount, or if
                    // type, Pflegestufe, Pflegeart, unit and amount are all equal. This lets
                    // different Leistung objects with the same characteristics form one group.
                    Predicate<? super RechnungsPosition> lPredicate = pPosition -> (pPosition.getLeistung().equals(lPosition.getLeistung()) && DanUtil.equals(pPosition.getBetrag(), lPosition.getBetrag())) || (DanUtil.equals(pPosition.getLeistung().getLeistungstyp(), lPosition.getLeistung().getLeistungstyp()) 
                    && DanUtil.equals(pPosition.getLeistung().getPflegestufe(), lPosition.getLeistung().getPflegestufe()) && DanUtil.equals(pPosition.getLeistung().getPflegeart(), lPosition.getLeistung().getPflegeart())
                    && DanUtil.equals(pPosition.getLeistung().getEinheit(), lPosition.getLeistung().getEinheit()) 
                    && DanUtil.equals(pPosition.getBetrag(), lPosition.getBetrag()));
                    
                    // For Sozialhilfe and Pflegekasse the grouping is stricter: same Leistung,
                    // same amount and same Kostenträgerart.
                    if (KostentraegerArt.createSozialhilfeKostentraegerArt().equals(pKostentraegerart) || KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerart))
                    {
                        lPredicate = (pPosition -> pPosition.getLeistung().equals(lPosition.getLeistung()) && DanUtil.equals(pPosition.getBetrag(), lPosition.getBetrag())
                        && pPosition.getKostentraegerArt().equals(lPosition.getKostentraegerArt()));
                    }
                    
                    
                    // Suche alle Leistungen, die ein ähnliches Muster aufweisen
                    List<RechnungsPosition> lPositionenList = lSortedPositionenList.stream().filter(lPredicate).collect(Collectors.toList());
                    
                    
                    // Each group is processed only once. If any member's Leistung has already been
                    // handled, the whole group is skipped, including groups that were recorded as
                    // handled but then left unchanged by a later check.
                    if (lPositionenList.stream().anyMatch(pPosition -> lErledigteLeistungen.contains(pPosition.getLeistung())))
                    {
                        continue;
                    }
                    
                    
                    // Prüfe die vorkommenden Bereiche auf Überschneidungen (nichtüberschneidungsfreie Abdeckung)
                    lErledigteLeistungen.add(lPosition.getLeistung());
                    ArrayList<BereichHandler.Bereich<DanDate>> lBereichList = new ArrayList<>();
                    
                    for (RechnungsPosition lPositionInner : lPositionenList)
                    {
                        // Positions that overlap another member are left out of the coverage
                        // ranges. The month then shows a gap there, and the check that follows
                        // rejects the group.
                        if (lPositionenList.stream().anyMatch(pPosition -> !pPosition.getInterimId().equals(lPositionInner.getInterimId()) && ZeitPeriode.hatUeberschneidung(lPositionInner.getGueltigVon(), lPositionInner.getGueltigBis(), pPosition.getGueltigVon(), pPosition.getGueltigBis())))
                        {
                            continue;
                        }
                        lBereichList.add(new BereichHandler.WBBereich(lPositionInner.getGueltigVon(), lPositionInner.getGueltigBis()));
                    }
                    
                    
                    BereichHandler<DanDate> lBereichHandler = new BereichHandler<>();
                    BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
                    BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
                    BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<>();
                    // Finds the date ranges of the month that no remaining range covers. Days are
                    // compared without the time of day, using the day-based changer and the
                    // default merge handler.
                    ArrayList<BereichHandler.Bereich<DanDate>> lSucheLeereBereiche = lBereichHandler.sucheLeereBereiche(iMonatsanfang, iMonatsende, lBereichHandler.sort(lBereichList, lComparator), lComparator, lChanger, lMergeHandler);
                    
                    
                    // Der Monat muss lückenlos abgedeckt sein
                    if (!lSucheLeereBereiche.isEmpty())
                    {
                        continue;
                    }

                    // Es darf im Suchbereich keine Änderungsgründe geben
                    if (lPositionenList.stream().anyMatch(pPosition -> pPosition.getVeraenderungsgrund() != null))
                    {
                        continue;
                    }
                    
                    // Position bestimmen, welche die Restanzahl erhält
                    RechnungsPosition lPositionMitAnzahl = lPosition;
                    // The remainder goes to the first position of the same Kostenträgerart whose
                    // period has no Pflegekasse ranges. If there is none, the triggering position
                    // keeps it.
                    for (RechnungsPosition lPositionInner : lPositionenList)
                    {
                        if (lPosition.getKostentraegerArt().equals(lPositionInner.getKostentraegerArt()) && getKostentraegerBereiche(new BereichHandler.WBBereich(lPositionInner.getGueltigVon(), lPositionInner.getGueltigBis()), KostentraegerArt.createPflegekasseKostentraegerArt(), true).isEmpty())
                        {
                            lPositionMitAnzahl = lPositionInner;
                            break;
                        }
                    }
                    
                    // The chosen position is removed from the list, so the sum only covers the
                    // other positions. Example: 30.42 average days, with the others summing to 10
                    // + 8, gives the chosen position 12.42.
                    lPositionenList.remove(lPositionMitAnzahl);
                    lPositionMitAnzahl.setAnzahl(pDurchschnittlicheTageImMonat - lPositionenList.stream().mapToDouble(RechnungsPosition::getAnzahl).sum());
                }
            }
        }
    }
    
    /**
     * Creates positions for service records of the month that no existing position with the same
     * Leistung already covers on that date. This only happens when automatic planning is enabled.
     */
    private void createSonstigeNachweisAutoRechnungspositionen(boolean pAutomatischeLeistungsplanung) throws Exception
    {
        if (!pAutomatischeLeistungsplanung)
        {
            return;
        }
        
        
        HashMap<Leistung, ArrayList<DanDate>> lMap = new HashMap<Leistung, ArrayList<DanDate>>();
        
        ArrayList<Leistungsnachweis> lLeistungsnachweise = iCache.queryLeistungsnachweise(null, iMonatsanfang, iMonatsende);
        for (Leistungsnachweis lNachweis : lLeistungsnachweise)
        {
            Leistung lLeistung = lNachweis.getLeistung();
            if (lLeistung != null)
            {
                // The end of day is used as the upper bound, so a record on the last valid day
                // still counts as covered even if it has a time of day.
                if (!getPositionen().stream().anyMatch(lPosition -> lPosition.getLeistung().equals(lLeistung) && DanDate.liegtZwischen(lNachweis.getDatum(), lPosition.getGueltigVon(), lPosition.getGueltigBis().getEndOfDay())))
                {
                    // Each Leistung collects the dates of its uncovered records. The map is only
                    // filled when at least one date exists, so every list has at least one
                    // element.
                    lMap.computeIfAbsent(lLeistung, pLeistung -> new ArrayList<DanDate>()).add(lNachweis.getDatum());
                }
            }
        }
        
        
        // Rechnungspositionen pro Leistung aus den automatischen Preisen erstellen
        for (Leistung lLeistung : lMap.keySet())
        {
            ArrayList<DanDate> lArrayList = lMap.get(lLeistung);
            Collections.sort(lArrayList);
            
            // Only the first and last record date matter. Any gaps between them are covered by the
            // positions created from the prices.
            DanDate lVon = lArrayList.get(0);
            DanDate lBis = lArrayList.get(lArrayList.size() - 1);
            
            
            for (Preis lPreis : automatischePreise)
            {
                if (lLeistung.equals(lPreis.getLeistung()) && ZeitPeriode.hatUeberschneidung(lPreis.getGueltigVon(), lPreis.getGueltigBis(), lVon, lBis))
                {
                     // The price is cloned so that clipping its validity to the record range does
                     // not change the cached automatic price.
                     Preis lPreisClone = (Preis) lPreis.clone();
                     if (lPreisClone.getGueltigVon().isSmallerThan(lVon))
                     {
                         lPreisClone.setGueltigVon(lVon);
                     }
                     if (lPreisClone.getGueltigBis().isGreaterThan(lBis))
                     {
                         lPreisClone.setGueltigBis(lBis);
                     }
                    // A price without an amount creates no position. Instead an error is recorded
                    // and the configuration error flag is set.
                    if (lPreis.getBetrag() != null)
                    {
                        ArrayList<RechnungsPosition> lPositionen = createAutomatischeRechnungspositionen(lPreisClone, new Zeitraum(), false);
                        getPositionen().addAll(lPositionen);
                    }
                    else
                    {
                        addMissingPreisError(lPreis.getLeistung(), lPreisClone.getGueltigVon(), lPreisClone.getGueltigBis());
                        fehlerInAutomatischenPositionen = true;
                    }
                }
            }
        }
    }

    public void loadAufnahmen() throws Exception
    {
        iPflegeartenHist = iCache.queryAufnahmehistorien(iMonatsanfang, iMonatsende);
    }

    /**
     * Issues a notice (code 553) listing the days of care with absence for which no recorded
     * Abwesenheit covers the day. This is checked only when day-care absences are to be considered
     * and day care was active in the month.
     */
    private void checkTagespflegeAbwesenheiten() throws Exception
    {
        ArrayList<Aufnahmehistorie> lAufnahmehistorienList = iCache.queryAufnahmehistorien(iMonatsanfang, iMonatsende);

        if (isBeachteTagespflegeAbwesenheit() && lAufnahmehistorienList.stream().anyMatch(lHistorie -> Boolean.TRUE.equals(lHistorie.getPflegeart().getIstTagespflege())))
        {
            ArrayList<DanDate> lDatumList = new ArrayList<DanDate>();
            
            // Prüfe alle Pflegetage mit Abwesenheit, ob eine passende Abwesenheit erfasst ist
            for (Pflegetag lTag : iCache.getPflegetageAbwesenheiten(iMonatsanfang, iMonatsende, null))
            {
                // Each care day is checked as a one-day range against the recorded absences at day
                // granularity.
                if (!iAbwesenheiten.stream().anyMatch(lAbwesenheit -> ZeitPeriode.hatUeberschneidungTag(lTag.getDatum(), lTag.getDatum(), ((Abwesenheit)lAbwesenheit).getAbwesendVon(), ((Abwesenheit)lAbwesenheit).getAbwesendBis())))
                {
                    lDatumList.add(lTag.getDatum());
                }
            }
            if (!lDatumList.isEmpty())
            {
            // The dates are sorted so the notice lists the days in ascending order, joined by
            // commas.
            Collections.sort(lDatumList);
            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 553, resources
                    .getString("error.tagespflege.pflegetag.abwesenheit.ohne.stammblatt").replace("<Gast>",
                            iBewohner.toString()).replace("<Liste der Tage>", lDatumList.stream().map(DanDate::toString).collect(Collectors.joining(", "))),
                            iBewohner));
            }

        }
    }

    /**
     * Adds rather than replaces, so calling this more than once lists the same position
     * repeatedly.
     */
    private void merkeHeimleistungen()
    {
        for (RechnungsPosition position : getPositionen())
        {
            if (Leistungstyp.isHeimkostenLeistungstyp(position.getLeistung().getLeistungstyp()))
            {
                iHeimleistungen.add(position);
            }
        }
    }

    /**
     * Es wird die Historie nach der Entlassung aus der vorigen Historie konstruiert.<br>
     * Diese Historie verwendet die Pflegeart der vorigen Historie.
     */
    private NachEntlassungsHistorie getNachEntlassungHistorie(DanDate monatsanfang) throws Exception
    {
        // Without a previous admission history that has a discharge reason, there is no
        // post-discharge period.
        Aufnahmehistorie hist = iCache.getAufnahmehistorieVorherMitGrund(monatsanfang);
        if (hist == null)
        {
            return null;
        }
        Entlassungsgrund grund = hist.getEntlassungsgrund();
        DanDate entlasstagVormonat = grund.getLetztenAnwesenheitstag(hist.getGueltigBis());

        // Berechnet wird ab dem Folgetag des letzten Anwesenheitstags.
        iMaximalerBerechnungstag = entlasstagVormonat;
        DanDate berechnungsAnfang = iMaximalerBerechnungstag.getNextDay();
        DanDate berechnungsEnde =  berechnungsAnfang.clone();

        // Ist ein Endedatum angegeben, gilt dieses, sonst die beim Grund angegebene Anzahl von Tagen.
        if (hist.getEndedatumVerminderteLeistungen() == null)
        {
            // Nur berechnen, wenn die Anzahl der Tage angegeben ist!
            if (grund.getMaximaleTageBerechnen() == null)
            {
                return null;
            }
            int berechnungsTage = grund.getMaximaleTageBerechnen().intValue();
            // The count includes the start day: with 3 days starting on the 5th, the period ends
            // on the 7th.
            berechnungsEnde = berechnungsEnde.addDays(berechnungsTage - 1);
        }
        else
        {
            berechnungsEnde = hist.getEndedatumVerminderteLeistungen();
        }
        if (berechnungsEnde.isGreaterThan(iMonatsende))
        {
            // The period is clipped to the current month; an explicit end date takes precedence
            // over the day count.
            berechnungsEnde = iMonatsende;
        }
        if (berechnungsEnde.isGreaterThanOrEqualTo(monatsanfang)) // Nur wenn der Berechnungszeitraum noch in den Monat hineinragt
        {
            NachEntlassungsHistorie histNachEntlassung = new NachEntlassungsHistorie(this, null);
            histNachEntlassung.setBewohner(hist.getBewohner());
            histNachEntlassung.setGueltigVon(berechnungsAnfang);
            histNachEntlassung.setGueltigBis(berechnungsEnde);
            histNachEntlassung.setPflegeart(hist.getPflegeart());
            histNachEntlassung.setIsNachEntlassungHistorie(true);

            histNachEntlassung.iEntlasstagVormonat = entlasstagVormonat;

            // Zeitraum für die weitere Bearbeitung merken
            Zeitraum zusaetzlicherZeitraum = new Zeitraum();
            zusaetzlicherZeitraum.setGueltigVon(berechnungsAnfang);
            zusaetzlicherZeitraum.setGueltigBis(berechnungsEnde);
            zusaetzlicherZeitraum.setEntlassungsgrund(hist.getEntlassungsgrund());
            zusaetzlicherZeitraum.setPflegeartId(hist.getPflegeart().getId());
            // Besides the returned history, the period is also stored in entlassungsZeitraeume, so
            // each call can add one more entry.
            entlassungsZeitraeume.add(zusaetzlicherZeitraum);

            return histNachEntlassung;
        }
        return null;
    }

    private void setzePositionenFehlerhaft()
    {
        for (RechnungsPosition position : getPositionen())
        {
            position.setFehlerhaft();
        }
    }

    /**
     * Diese Methode prüft, ob Zusatzleistungen aus einer Entlassung im Vormonat bestehen, welche hier zu berücksichtigen sind.
     * 
     * @return Der letzte Anwesenheitstag, wenn eine Zusatzleistung angefallen ist, sonst <b>null</b>.
     */
    private DanDate beruecksichtigeEntlassungenVormonat() throws Exception
    {
        Aufnahmehistorie hist = iCache.getAufnahmehistorieVorherMitGrund(iMonatsanfang);
        DanDate entlasstag = null;
        boolean isZusatzleistungAngefallen = false;
        if (hist != null)
        {
            Entlassungsgrund grund = hist.getEntlassungsgrund();
            // Unlike the post-discharge history, the count here is added to the last day of
            // presence itself. With 3 days from the 5th, it ends on the 8th.
            entlasstag = grund.getLetztenAnwesenheitstag(hist.getGueltigBis());

            DanDate berechnungsEnde = entlasstag.clone();

            // Ist ein Endedatum angegeben, gilt dieses, sonst die beim Grund angegebene Anzahl von Tagen.
            if (hist.getEndedatumZusatzleistungen() == null)
            {
                if (grund.getMaximaleTageBerechnenZusatzleistung() != null)
                {
                    int berechnungsTage = grund.getMaximaleTageBerechnenZusatzleistung().intValue();
                    berechnungsEnde = berechnungsEnde.addDays(berechnungsTage);
                }
            }
            else
            {
                berechnungsEnde = hist.getEndedatumZusatzleistungen();
            }
            if (berechnungsEnde.isGreaterThan(iMonatsende))
            {
                berechnungsEnde = iMonatsende;
            }
            if (berechnungsEnde.isGreaterThanOrEqualTo(iMonatsanfang)) // Nur wenn der Berechnungszeitraum noch in den Monat hineinragt
            {
                // The cost bearer is determined only on the first day of the month. Sozialhilfe
                // takes precedence; otherwise Selbstzahler applies.
                ArrayList kostentraegerBeziehungen = stammdatenQuery.queryKostentraegerBeziehungen(iBewohner.getId(), iMonatsanfang, iMonatsanfang);
                KostentraegerArt kostentraegerArt = KostentraegerArt.createSelbstzahlerKostentraegerArt();

                for (int i = 0; i < kostentraegerBeziehungen.size(); i++)
                {
                    KostentraegerBeziehung beziehung = (KostentraegerBeziehung) kostentraegerBeziehungen.get(i);
                    if (beziehung.getKostentraegerArt().equals(KostentraegerArt.createSozialhilfeKostentraegerArt()))
                    {
                        kostentraegerArt = KostentraegerArt.createSozialhilfeKostentraegerArt();
                        break;
                    }
                }
                isZusatzleistungAngefallen = createZusaetzlicheLeistungen(grund, iMonatsanfang, berechnungsEnde,
                        kostentraegerArt, hist.getPflegeart().getId());
            }
        }

        // Returns the last day of presence only if additional services were actually created, not
        // merely because a discharge exists.
        if (isZusatzleistungAngefallen)
        {
            return entlasstag;
        }
        return null;
    }

    /**
     * Methode erzeugt <b>ausschließlich</b> Positionen, welche vereinbarten Leistungen entspringen.
     */
    private void createVereinbarteRechnungspositionen() throws Exception
    {
        for (int i = 0; i < iVereinbarteLeistungen.size(); i++)
        {
            VereinbarteLeistung vLeistung = (VereinbarteLeistung) iVereinbarteLeistungen.get(i);

            // Bei aktiver Kostenaufteilung werden vereinbarte Leistungen mit zweitem Rechnungsempfänger übersprungen.

            if ((!iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)) || vLeistung.getZweitenRechnungsEmpfaenger() == null)
            {
                Leistung leistung = vLeistung.getLeistung();
                Einheit einheit = leistung.getEinheit();

                // In einigen Fällen müssen hier Jahresleistungen oder Quartalsleistungen berücksichtigt werden
                if ((!einheit.equals(Einheit.JAHR) || (vLeistung.getBuchungsmonat().getNummer() == iMonatsanfang.getMonth()) || Leistungstyp.createTypPflegepauschaleKurzzeit().equals(leistung.getLeistungstyp()) || isSonderfallQuartalsJahresleistung(vLeistung.getBuchungsmonat().getNummer(), iMonatsanfang.getMonatImQuartal())))
                {
                    if ((!einheit.equals(Einheit.QUARTAL) || (vLeistung.getBuchungsmonat().getNummer() == iMonatsanfang.getMonatImQuartal()) || isSonderfallQuartalsJahresleistung(vLeistung.getBuchungsmonat().getNummer(), iMonatsanfang.getMonatImQuartal())))
                    {
                        Leistungstyp leistungstyp = leistung.getLeistungstyp();
                        DanDate gueltigVon = iPruefung.setGgfMonatsanfang(vLeistung.getGueltigVon());
                        // The start is raised to the minimum billing day, except for move-out
                        // additional services. Its initial value of 1.1.2500 only takes effect
                        // once it has been lowered.
                        if (iMinimalerBerechnungstag.isGreaterThan(gueltigVon) && !Leistungstyp.createTypZusatzleistungAuszug().equals(leistungstyp))
                        {
                            gueltigVon = iMinimalerBerechnungstag;
                        }
    
                        // Ausschlaggebend ist das Enddatum - wenn gesetzt und nicht nach dem Monatsende, dann dieses.
                        //                                  - sonst das Monatsende
                        DanDate gueltigBis = null;
                        if (vLeistung.getGueltigBis() == null || vLeistung.getGueltigBis().isGreaterThan(iMonatsende))
                        {
                            gueltigBis = iMonatsende;
                        }
                        else
                        {
                            gueltigBis = vLeistung.getGueltigBis();
                        }
                        // Begrenzung auf den maximalen Berechnungstag, außer bei Zusatzleistungen für Ableben oder Auszug.
                        if (gueltigBis.isGreaterThan(iMaximalerBerechnungstag)
                                && !Leistungstyp.createTypZusatzleistungAbleben().equals(leistungstyp)
                                && !Leistungstyp.createTypZusatzleistungAuszug().equals(leistungstyp))
                        {
                            // iMaximalerBerechnungstag starts at 1.1.1900, so without a date set
                            // earlier, all other services end before they start and produce no
                            // position.
                            gueltigBis = iMaximalerBerechnungstag;
                        }
    
                        // The Pflegeart is determined before the empty-range check, so this
                        // happens even for ranges that are then dropped.
                        Long pflegeartId = (getPflegeartId(gueltigVon, gueltigBis));
                        if (gueltigBis.isGreaterThanOrEqualTo(gueltigVon))
                        {
    
                            if (Leistungstyp.isPflegepauschale(leistungstyp)
                                    || Leistungstyp.isEigenanteilSozialhilfe(leistungstyp)) // Pflegepauschalen
                            {
                                // Flat care rates and Sozialhilfe own shares are handled only by
                                // the version 1 special handling, and not at all when cost
                                // splitting is active.
                                if (!iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang))
                                {
                                    iLeistungsplanungV1.sonderbehandlungPflegepauschaleEigenanteil(vLeistung, gueltigVon, gueltigBis, pflegeartId);
                                }
                            }
                            else
                            {
                                erzeugeVereinbarteRechnungsPosition(vLeistung, gueltigVon, gueltigBis, pflegeartId);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The discharge month takes precedence over the admission month when both apply.
     */
    private boolean isSonderfallQuartalsJahresleistung(int pBuchungsMonatNr, int pAbrechnungsMonatNr) throws Exception
    {
        // Im Aufnahmemonat und Entlassmonat gibt es Sonderregelungen:
        // Im Entlassmonat werden Leistungen mit späterem Buchungsmonat berücksichtigt,
        // im Aufnahmemonat Leistungen mit früherem Buchungsmonat.
        if (isEntlassmonat())
        {
            return pBuchungsMonatNr > pAbrechnungsMonatNr;  
        }
        else if (isAufnahmemonat())
        {
            return pBuchungsMonatNr < pAbrechnungsMonatNr;  
        }
        else
        {
            return false;  // Standardfall ohne Sonderregeln!
        }
    }

    /**
     * Diese Methode lädt alle Aufnahmen und prüft dann, ob eine Aufnahme im Monat besteht oder nicht.
     * 
     * @return <b>true</b> wenn der Monat ein regulärer Aufnahmemonat ist.
     */
    public boolean isAufnahmemonat() throws Exception
    {
        // Without histories loaded by loadAufnahmen, the result is always false.
        if (iPflegeartenHist == null || iPflegeartenHist.isEmpty())
        {
            return false;
        }

        // Suche innerhalb der Menge der Aufnahmen nach einer Aufnahme im Monat.
        ArrayList aufnahmehistorie = iCache.queryAufnahmehistorienAll();
        return isAufnahmemonatPflegeart(aufnahmehistorie, null);
    }

}
