package dan.database.batch.abrechnung;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.TableNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.implementation.SQLKeyWords;
import dan.finanz.dta.exception.DTAException;
import dan.shared.DTAVerordnungInterface;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.util.AngebrocheneZeitraumBehandlung;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.Sammelgruppe;
import dan.util.ZeitPeriode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ResourceBundle;

public class Leistungsplanung  implements ColumnNames, TableNames, SQLKeyWords
{

    /**
     * Bezogener Monatsanfang
     */
    private DanDate iMonatsanfang = null;
    /**
     * Bezogenes Monatsende
     */
    private DanDate iMonatsende = null;
    /**
     * Liste zur Aufnahme der Fehlermeldungen
     */
    protected FehlermeldungenListe fehlermeldungen = null;
    /**
     * Der Bewohner, dessen Leistungsplanung gerade bearbeitet wird
     */
    private Bewohner iBewohner = null;
    /**
     * Verbindungsobjekt zur Datenbank
     */
    protected DanConnection danConnection = null;
    /**
     * Liste der Pflegearten im bezogenen Monat
     */
    protected ArrayList iPflegeartenHist = null;

    protected ArrayList iZeitraeume = new ArrayList();

    protected ResourceBundle resources = ResourceBundle.getBundle("dan.resources.abrechnung");
    private ArrayList iPflegeartenZeitraeume = null;
    protected DanDate iSollRechnungsDatum;
    /**
     * Cache
     */
    private LeistungsplanungsCache iCache;

    private AbrechnungsCache iAbrechnungsCache;

    /**
     * Prueft, ob der Monat der Aufnahme zugehoert
     *
     * @param pAufnahmehistorieList Liste mit Aufnahmehistorien
     * @return boolean, ob es der Aufnahmemonat ist
     */
    private boolean isAufnahmemonatPflegeart(ArrayList pAufnahmehistorieList, Pflegeart pArt)
    {

        for (int i = 0; i < pAufnahmehistorieList.size(); i++)
        {

            Aufnahmehistorie hist = (Aufnahmehistorie) pAufnahmehistorieList.get(i);

            if (pArt == null || hist.getPflegeart().equals(pArt)) {
                DanDate von = hist.getGueltigVon();
                DanDate bis = hist.getGueltigBis();

                if (ZeitPeriode.hatUeberschneidung(von, bis, iMonatsanfang, iMonatsende))
                {
                    if (von.isGreaterThanOrEqualTo(iMonatsanfang))
                    {
                        // The first entry in the list has no predecessor, so a start inside the
                        // month always marks the admission month.
                        if (i == 0)
                            return true;
                        else
                        {
                            // Bei identischen Historieneintraegen muss die Pflegeart geprueft werden.
                            Aufnahmehistorie previousHist = (Aufnahmehistorie) pAufnahmehistorieList.get(i -1);
                            DanDate previousBis = previousHist.getGueltigBis();
                            // A null previous end means the previous entry is open-ended; that
                            // case never counts as a seamless continuation and the month counts as
                            // an admission month.
                            if (previousBis != null && previousBis.getNextDay().equals(von) &&
                                    (pArt == null || previousHist.getPflegeart().equals(pArt)))
                            {
                                return false;
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Prueft, ob der Einzug am letzten Monatstag der Aufenthaltsperiode beendet wurde
     *
     * @return true, wenn der Aufenhalt mit dem Monatsende endet
     */
    public boolean isEntlassmonat() throws Exception
    {
        // Without care types in the month there is nothing to be discharged from; the full history
        // is then not queried at all.
        if (iPflegeartenHist == null || iPflegeartenHist.isEmpty())
            return false;
        ArrayList aufnahmehistorie = iCache.queryAufnahmehistorienAll();
        return isEntlassmonatPflegeart(aufnahmehistorie, null);
    }

    /**
     * Prueft, ob der Einzug am letzten Monatstag der Aufenthaltsperiode beendet wurde
     *
     * @param pAufnahmehistorieList Liste mit Aufnahmehistorien
     * @return true, wenn der Aufenhalt mit dem Monatsende endet
     */
    private boolean isEntlassmonatPflegeart(ArrayList pAufnahmehistorieList, Pflegeart pArt) {
        // Walks backwards so the latest entry overlapping the month decides, mirroring the forward
        // walk in isAufnahmemonatPflegeart.
        for (int i = pAufnahmehistorieList.size() - 1; i >= 0; i--)
        {
            Aufnahmehistorie hist = (Aufnahmehistorie) pAufnahmehistorieList.get(i);
            if (pArt == null || hist.getPflegeart().equals(pArt)) {
                DanDate von = hist.getGueltigVon();
                DanDate bis = hist.getGueltigBis();


                if (ZeitPeriode.hatUeberschneidung(von, bis, iMonatsanfang, iMonatsende))
                {
                    // An open end (bis null) never counts as a discharge; bis must lie on or
                    // before the month end.
                    if (bis != null && iMonatsende.isGreaterThanOrEqualTo(bis))
                    {
                        // The last entry has no successor, so an end inside the month always marks
                        // the discharge month.
                        if (i == pAufnahmehistorieList.size() - 1)
                            return true;
                        else
                        {
                            Aufnahmehistorie nextHist = (Aufnahmehistorie) pAufnahmehistorieList.get(i + 1);
                            DanDate nextVon = nextHist.getGueltigVon();
                            // A following entry of the same care type that starts the day after
                            // bis continues the stay, so the month is then not a discharge month.
                            if (nextVon != null && nextVon.getPreviousDay().equals(bis)
                                    && (pArt == null || nextHist.getPflegeart().equals(pArt))) {
                                return false;
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Uter der Voraussetzung, die Pflegearten sind nicht ueberlappend, liefert die Id der Pflgeart
     * eines Zeitraumes
     */
    public Long getPflegeartId(DanDate gueltigVon, DanDate gueltigBis) throws Exception
    {
        // The merged periods are built once per instance and cached; changes to iZeitraeume after
        // the first call are not seen.
        if (iPflegeartenZeitraeume == null)
            iPflegeartenZeitraeume = getPflegeartenZeitraeume();

        ArrayList<Zeitraum> lUeberschneidenePflegeartenList = new ArrayList<Zeitraum>();
        for (int i = 0; i < iPflegeartenZeitraeume.size(); i++) {
            Zeitraum lZeitraum = (Zeitraum) iPflegeartenZeitraeume.get(i);
            // A period that fully contains the requested range wins at once. Example: period
            // 01.03.–31.03. contains 10.03.–20.03.
            if (gueltigVon.isGreaterThanOrEqualTo(lZeitraum.getGueltigVon()) &&
                lZeitraum.getGueltigBis().isGreaterThanOrEqualTo(gueltigBis))
            {
                return lZeitraum.getPflegeartId();
            }
            else if (ZeitPeriode.hatUeberschneidung(lZeitraum.getGueltigVon(),
                    lZeitraum.getGueltigBis(), gueltigVon, gueltigBis)) {
                lUeberschneidenePflegeartenList.add(lZeitraum);
            }
        }

        // With exactly one partly overlapping period its id is returned; with none, or with two or
        // more (a care type change within the range), the result is null.
        if (lUeberschneidenePflegeartenList.size() == 1)
            return lUeberschneidenePflegeartenList.get(0).getPflegeartId();

        return null;
    }

    /**
     * Errechnet aus den Historien Zeitraeume mit der Pflegeart
     * @throws Exception
     */
    private ArrayList getPflegeartenZeitraeume() throws Exception {
        final String PFLEGEART = "PFLEGEART";
        // Sorting first lets the merge see adjacent periods next to each other, so neighbouring
        // periods with the same care type can be combined.
        Collections.sort(iZeitraeume);
        ArrayList baseListe = new ArrayList(iZeitraeume.size());
        for (int i = 0; i < iZeitraeume.size(); i++) {
            Zeitraum zeitraum = (Zeitraum) iZeitraeume.get(i);
            HashMap baseHashMap = new HashMap(4);
            baseHashMap.put(ZeitPeriode.BEWOHNER_ID, iBewohner.getId());
            baseHashMap.put(ZeitPeriode.VON, zeitraum.getGueltigVon());
            baseHashMap.put(ZeitPeriode.BIS, zeitraum.getGueltigBis());
            baseHashMap.put(PFLEGEART, zeitraum.getPflegeartId());
            baseListe.add(baseHashMap);
        }

        ZeitPeriode.merge(baseListe,
                new ZeitPeriode.ZeitperiodenMergeHelper()
        {
            public boolean checkBasisObject(HashMap map)
            {
                return true;
            }

            public boolean differentBasisDaten(HashMap map1, HashMap map2)
            {
                // Periods are kept apart only when their care type ids differ. A null id in map1
                // would throw a NullPointerException here.
                return !map1.get(PFLEGEART).equals(map2.get(PFLEGEART));
            }

            public HashMap getBasisObject(HashMap bisher, HashMap neu)
            {
                // On merging, the earlier map is kept as the base object.
                return bisher;
            }
        }
        ,null);

        ArrayList pflegeartenZeitraeume = new ArrayList(baseListe.size());
        for (int i = 0; i < baseListe.size(); i++) {
            HashMap map = (HashMap) baseListe.get(i);
            // Merged periods without a care type id are dropped, so getPflegeartId cannot return
            // them.
            if (map.get(PFLEGEART) != null) {
                Zeitraum lZeitraum = new Zeitraum();
                lZeitraum.setGueltigVon((DanDate) map.get(ZeitPeriode.VON));
                lZeitraum.setGueltigBis((DanDate) map.get(ZeitPeriode.BIS));
                lZeitraum.setPflegeartId((Long) map.get(PFLEGEART));
                pflegeartenZeitraeume.add(lZeitraum);
            }
        }
        return pflegeartenZeitraeume;
    }

    /**
     * Erzeugt eine vereinbarte Leistungsposition
     */
    private void erzeugeVereinbarteRechnungsPosition(VereinbarteLeistung pVLeistung, DanDate pGueltigVon, DanDate pGueltigBis, Long pPflegeartId) throws Exception
    {
        Leistung leistung = pVLeistung.getLeistung();
        Einheit einheit = leistung.getEinheit();
        RechnungsPosition position = this.createNewRechnungsPosition(leistung, pPflegeartId);
        position.setRechnungsEmpfaenger(pVLeistung.getRechnungsEmpfaenger());
        position.setKostentraegerArt(pVLeistung.getKostentraegerArt() );
        position.setBezeichnung(buildBezeichnung(pVLeistung));
        position.setIstVerwahrgeldEinnahme(pVLeistung.getIstVerwahrgeldEinnahme());
        position.setVereinbarteLeistung(pVLeistung );
        position.setBewohner(iBewohner);
        position.setGueltigVon(pGueltigVon );
        position.setGueltigBis(pGueltigBis);
        // The unit price is kept before any adjustment; it is later passed to berechneZuzahlung
        // together with the adjusted amount.
        Money oldBetrag = pVLeistung.getEinzelpreis();
        position.setBetrag(oldBetrag);
        position.setBetragPflegekasse( pVLeistung.getEinzelpreisPflegekasse() );
        // For the short-term care own-share type the amount is negated before the incontinence
        // rule runs, so that rule works on the negative value.
        if (Leistungstyp.createTypEigenanteilKurzzeit().equals(position.getLeistung().getLeistungstyp()))
            position.setBetrag(position.getBetrag().negate());
        // Returns the unchanged amount when the service has no incontinence rule.
        position.setBetrag(getBetragAngebrochenerZeitraumInkoRegel(leistung, position));
        position.setAnzahl( getAnzahl(
                einheit,
                position.getGueltigVon(),
                position.getGueltigBis(),
                iMonatsanfang,
                iMonatsende,
                pVLeistung.getAnzahl(),
                null,
                pVLeistung,
                iCache,
                danConnection));
        checkEinzelnachweis(position);
        checkPflegeart(
                leistung,
                position.getGueltigVon(),
                position.getGueltigBis());
        isPflegestufeOK(pVLeistung, true, false);

        checkKostentraegerbeziehung(position);
        checkInkoZuzahlung(position);
        checkInkoLeistungKostenaufteilungZuzahlung( pVLeistung, position);

        // A null amount after the incontinence rule is replaced by zero at the end of this method,
        // so the position is still added.
        if (position.getBetrag() != null) {
            // Incontinence rules and the safekeeping balance type already handle partial periods
            // themselves; other services are prorated only when the resident was absent part of
            // the year, quarter or month of their unit.
            if (!AngebrocheneZeitraumBehandlung.INKONTINENZ_NRW
                    .equals(leistung.getAngebrocheneZeitraumBehandlung())
                    && !AngebrocheneZeitraumBehandlung.INKONTINENZ_BW
                            .equals(leistung.getAngebrocheneZeitraumBehandlung())
                    && !AngebrocheneZeitraumBehandlung.INKONTINENZ_SACHSEN_THUERINGEN
                            .equals(leistung.getAngebrocheneZeitraumBehandlung())
                    && !AngebrocheneZeitraumBehandlung.INKONTINENZ_NS
                            .equals(leistung.getAngebrocheneZeitraumBehandlung())
                    && !Leistungstyp
                            .createTypVerwahrgeldAusgleich().equals(
                                    leistung.getLeistungstyp())
                    && (einheit.equals(Einheit.JAHR)
                            && !bewohnerWarImGanzenJahrAnwesend()
                            || einheit.equals(Einheit.QUARTAL)
                                    && !bewohnerWarImGanzenQuartalAnwesend()
                            || einheit.equals(Einheit.MONAT)
                                    && !bewohnerWarImGanzenMonatAnwesend()))
                position.setBetrag(getBetragImAngebrochenenZeitraum(pVLeistung,
                        einheit, position));

            // With a second recipient the co-payment is split there; otherwise it is computed here
            // against the unit price.
            if ( pVLeistung.getZweitenRechnungsEmpfaenger() != null )
                beruecksichtigeZweitenEmpfaenger(position, pVLeistung.getZuzahlung());
            else {
                position.setZuzahlung(berechneZuzahlung(pVLeistung.getZuzahlung(),
                                                        oldBetrag, position.getBetrag()));
                // When cost sharing is active for this month, the co-payment is added on top of
                // the position amount instead of staying separate.
                if (iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang)
                        && position.getZuzahlung() != null) {
                    position.setBetrag( position.getBetrag().add( position.getZuzahlung() ) );

                }
            }
        }
        else {
            position.setBetrag(Money.createMoneyMitBetragNull());
            position.setZuzahlung(berechneZuzahlung(pVLeistung.getZuzahlung(),oldBetrag, position.getBetrag()));
        }

        // The position is added even when the checks above marked it faulty.
        this.getPositionen().add(position);
    }


    /**
     * Prüft, ob die Leistungsdaten vor dem Rechnungsdatum begonnen haben.
     */
    private void checkDatumFuerInko(RechnungsPosition pPosition)
    {
        // All of this check's messages are suppressed when messages for the service plan are
        // turned off.
        if (!iAbrechnungsCache.isUnterdrueckeMeldungenFuerLeistungsplan())
            if ( Leistungstyp.createTypInkontinenzpauschale().equals(pPosition.getLeistung().getLeistungstyp())
             && pPosition.getGueltigVon().isGreaterThan( iSollRechnungsDatum )) {
                String lText = resources.getString("error.rechnungsdatum.vor.leistungsbeginn");
                lText = lText.replace("<Leistungsbeginn>", pPosition.getGueltigVon().toString());
                lText = lText.replace("<Leistungsende>", pPosition.getGueltigBis().toString());
                lText = lText.replace("<Leistungsbezeichnung>", pPosition.getLeistung().getBezeichnung());
                lText = lText.replace("<Rechnungsdatum>", iSollRechnungsDatum.toString());
                fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 403,
                        lText, iBewohner));
                pPosition.setFehlerhaft();
            }
    }

    private void checkDTAVerordnungen(RechnungsPosition pPosition) throws Exception
    {
        // Pruefe Inko-Leistung sowie Leistungen der Sammelgruppen C und R
        if ( Leistungstyp.createTypInkontinenzpauschale().equals(pPosition.getLeistung().getLeistungstyp())
                || Sammelgruppe.C.getSchluessel().equals(pPosition.getLeistung().getSammelgruppe())
                || Sammelgruppe.R.getSchluessel().equals(pPosition.getLeistung().getSammelgruppe())
                ) {
            ArrayList<DTAVerordnungInterface> lDTAVerordnungen = new ArrayList<DTAVerordnungInterface>();
            // The incontinence flat rate has a single prescription for the period; groups C and R
            // may have several, queried per collective group.
            if (   Sammelgruppe.C.getSchluessel().equals( pPosition.getLeistung().getSammelgruppe()) == false
               &&  Sammelgruppe.R.getSchluessel().equals( pPosition.getLeistung().getSammelgruppe()) == false )
            {
                DanModuleRegister.WBModuleVSoft lFind =  (DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT");
                DTAVerordnungInterface lQueryDTAVerordnung = lFind.getDTAVBridge().queryDTAVerordnung(
                        pPosition.getGueltigVon(),
                        pPosition.getGueltigBis(),
                        iBewohner);
                if (lQueryDTAVerordnung != null) {
                    lDTAVerordnungen.add( lQueryDTAVerordnung );
                }
            }
            else
            {
                // Builds a Rechnung only to carry the period for the query.
                Rechnung lRechnung = new Rechnung(); // Bauhilfe
                lRechnung.setGueltigVon(pPosition.getGueltigVon());
                lRechnung.setGueltigBis(pPosition.getGueltigBis());
                DanModuleRegister.WBModuleVSoft lFind =  (DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT");
                try {
                    lDTAVerordnungen = lFind.getDTAVBridge().queryDTAVerordnungen(lRechnung, iBewohner, DanUtil.buildArrayList(pPosition), Sammelgruppe.getSammelgruppe(pPosition.getLeistung().getSammelgruppe()));
                }
                catch (DTAException lEx) {
                    lDTAVerordnungen = new ArrayList<DTAVerordnungInterface> ();
                }
            }

            for (DTAVerordnungInterface lVerordnung : lDTAVerordnungen) {
                // Without a prescription date both the invoice date check and the birth date check
                // are skipped.
                if (lVerordnung.getVerordnetAm() != null) {
                    // A prescription after the target invoice date gives error 404, unless
                    // messages are suppressed.
                    if (!iAbrechnungsCache.isUnterdrueckeMeldungenFuerLeistungsplan() && lVerordnung.getVerordnetAm().isGreaterThan(iSollRechnungsDatum))
                    {
                        String lText = resources.getString("error.rechnungsdatum.vor.verordnung");
                        lText = lText.replace("<Verordnungsdatum der Verordnung>", lVerordnung.getVerordnetAm().toString());
                        // The placeholder is replaced together with its leading blank and quotes,
                        // so a missing approval number leaves no empty quotes in the text.
                        lText = lText.replace(" \"<Genehmigungsnummer>\"", lVerordnung.getGenehmigungsnummer() == null?
                                "" : " \"" + lVerordnung.getGenehmigungsnummer() + "\"");
                        lText = lText.replace("<Rechnungsdatum>", iSollRechnungsDatum.toString());
                        fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER,
                                                              404,
                                                              lText,
                                                              iBewohner));
                        pPosition.setFehlerhaft();
                    }

                    // A prescription dated before the birth date gives error 406; this check is
                    // not affected by the suppression setting.
                    if (iBewohner.getGeburtsdatum() != null &&  lVerordnung.getVerordnetAm().isSmallerThan(iBewohner.getGeburtsdatum())) {
                        String lText = resources.getString("error.verordnung.vor.geburtsdatum");
                        lText = lText.replace("<Geb. Datum>", iBewohner.getGeburtsdatum().toString());
                        lText = lText.replace("<Name des Klienten>", iBewohner.toString());
                        lText = lText.replace("<Verordnungsdatum der Verordnung>", lVerordnung.getVerordnetAm().toString());
                        lText = lText.replace(" \"<Genehmigungsnummer>\"", lVerordnung.getGenehmigungsnummer() == null?
                                "" : " \"" + lVerordnung.getGenehmigungsnummer() + "\"");
                        fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER,
                                                              406,
                                                              lText,
                                                              iBewohner));
                        pPosition.setFehlerhaft();
                    }
                }

                // An approval after the target invoice date gives error 405; this check runs even
                // when there is no prescription date.
                if (!iAbrechnungsCache.isUnterdrueckeMeldungenFuerLeistungsplan() &&
                    lVerordnung.getGenehmigtAm() != null && lVerordnung.getGenehmigtAm().isGreaterThan(iSollRechnungsDatum))
                {
                    String
                    lText = resources.getString("error.rechnungsdatum.vor.genehmigung");
                    lText = lText.replace("<Genehmigungsdatum der Verordnung>", lVerordnung.getGenehmigtAm() .toString());
                    lText = lText.replace(" \"<Genehmigungsnummer>\"", lVerordnung.getGenehmigungsnummer() == null?
                                "" : " \"" + lVerordnung.getGenehmigungsnummer() + "\"");
                    lText = lText.replace("<Rechnungsdatum>", iSollRechnungsDatum.toString());
                    fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER,
                                                          405,
                                                          lText,
                                                          iBewohner));
                    pPosition.setFehlerhaft();
                }
            }
        }
    }

    /**
     * Ermittelt den Betrag einer Position nach der Inkontinenzregel, die der
     * Behandlung angebrochener Zeitraeume der Leistung entspricht. Ohne
     * passende Regel bleibt der Betrag der Position unveraendert.
     *
     * @throws Exception
     *             Datenbankfehler oder sonstiger
     *             Datenbankverbindungsproblemfehler
     */
    private Money getBetragAngebrochenerZeitraumInkoRegel(Leistung pLeistung,
            RechnungsPosition pPosition) throws Exception
    {

        // NRW and NS share one rule with different day thresholds (1 and 15); BW and
        // Saxony/Thuringia share another (15 and 1).
        if (AngebrocheneZeitraumBehandlung.INKONTINENZ_NRW.equals(pLeistung
                .getAngebrocheneZeitraumBehandlung()))
            return getBetragFuerInkontinenzregelNRW_NS(1, pPosition);
        else if (AngebrocheneZeitraumBehandlung.INKONTINENZ_NS.equals(pLeistung
                .getAngebrocheneZeitraumBehandlung()))
            return getBetragFuerInkontinenzregelNRW_NS(15, pPosition);
        else if (AngebrocheneZeitraumBehandlung.INKONTINENZ_BW
                .equals(pLeistung.getAngebrocheneZeitraumBehandlung()))
            return getBetragFuerInkontinenzregelBW(pPosition, 15);
        else if (AngebrocheneZeitraumBehandlung.KOMPATIBILITAET_INKONTINENZ_NRW
                .equals(pLeistung.getAngebrocheneZeitraumBehandlung()))
            return getBetragFuerInkontinenzregelNRWAlt(pPosition);
        else if (AngebrocheneZeitraumBehandlung.INKONTINENZ_SACHSEN_THUERINGEN
                .equals(pLeistung.getAngebrocheneZeitraumBehandlung()))
            return getBetragFuerInkontinenzregelBW(pPosition, 1);

        return pPosition.getBetrag();
    }

}
