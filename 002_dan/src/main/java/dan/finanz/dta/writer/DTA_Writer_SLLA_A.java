/*
 * Writes the per-invoice extra segments of an SLLA_A record into the caller's buffer: for each
 * billing position a HIL, EHI and MEH segment, plus a ZUH segment when the position has a
 * co-payment or extra costs; after the loop come a ZHI segment, an optional SKZ segment and a
 * closing BES total. The segment counter passed to the constructor is advanced by every write
 * method, and writeSLLAZusatzSegmente returns it so the caller can go on counting. Incontinence
 * extra-cost positions are linked to the billing positions they belong to, and each one is
 * assigned to exactly one of them. Their sums go into MEH, ZUH and BES. Many data gaps are
 * recorded through iContainer.addFehler instead of being thrown, while failed tariff lookups are
 * thrown wrapped.
 */
package dan.finanz.dta.writer;

import dan.application.Application;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.finanz.dta.syntax.SLLA_A;
import dan.finanz.rechnungReport.RechnungRModel;
import dan.shared.DTAVerordnungInterface;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.DtaSondertarifHistorie;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.Papierannahmestelle;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;
import dan.util.DanNumberFormat;
import dan.util.DanString;
import dan.util.DanUtil;
import dan.util.Money;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

/**
 * Every private write method appends one segment to the shared StringBuffer and raises
 * iAnzahlSegmenteUNH_UNT, so the order of calls in writeSLLAZusatzSegmente is the segment order in
 * the output.
 */
public class DTA_Writer_SLLA_A implements DTA_Writer_Konstanten, DTA_WriterNummernHandler
{
    private final DTA_Container iContainer;
    /**
     * Starts at the count handed in by the caller and grows by one per segment method call; the
     * value after writeSLLAZusatzSegmente is what the caller continues with.
     */
    private int iAnzahlSegmenteUNH_UNT;
    /**
     * When its GueltigVon is set, positions with an original amount or unit are skipped, and
     * isNeueZuzahlung uses it to decide whether the co-payment counts toward gross amounts.
     */
    private final KostenaufteilungID47370_GueltigVon iKostenaufteilungID47370_GueltigVon;

    private boolean iAbVersion19;
    private boolean iAbVersion20;

    public DTA_Writer_SLLA_A(DTA_Container pContainer, KostenaufteilungID47370_GueltigVon pKostenaufteilungID47370_GueltigVon,
                             int pAnzahlSegmenteUNH_UNT)
    {
        iContainer = pContainer;
        iKostenaufteilungID47370_GueltigVon = pKostenaufteilungID47370_GueltigVon;
        iAnzahlSegmenteUNH_UNT = pAnzahlSegmenteUNH_UNT;
        // The version number string is parsed as an integer, so for version "19" only iAbVersion19
        // is true, and for "20" or higher both flags are true; a non-numeric version makes
        // Integer.valueOf throw.
        iAbVersion19 = Integer.valueOf(iContainer.getDTA_Version().getVersionsnummer()) >= 19;
        iAbVersion20 = Integer.valueOf(iContainer.getDTA_Version().getVersionsnummer()) >= 20;
    }

    /**
     * Schreibt die SLLA-Zusatzsegmente (ohne UNH/UNT).
     * @return der fortgeschriebene Segmentzaehler
     */
    public int writeSLLAZusatzSegmente(Rechnung pRechnung, StringBuffer pRechnungBuffer, Bewohner lBewohner,
                                       ArrayList<RechnungsPosition> lRechPositionen, boolean pFasseMonateZusammen) throws Exception
    {
        // Running totals for the BES segment: lBESWert is the gross total and lBESZuz the total
        // statutory co-payment over all positions.
        Money lBESWert = Money.createMoneyMitBetragNull();
        Money lBESZuz = Money.createMoneyMitBetragNull();

        ArrayList<Zuzahlungs_Historie> lZuzahlungsHistorieList = Zuzahlungs_Historie.queryHistorieDTA(lBewohner, pRechnung.getGueltigVon(), pRechnung.getGueltigBis());
        // Sorted by start date so that the last entry is used as the current history for ZHI, and
        // EHI takes the first overlapping entry in date order.
        lZuzahlungsHistorieList.sort(DanUtil.comparingNullSafe(Zuzahlungs_Historie::getGueltigVon, true));

        //verordnung, welche in der rechnung exportiert wird
        DTAVerordnungInterface lVerordnung = getVerordnung(lRechPositionen, lBewohner);
        // Without a prescription nothing is written for this invoice; the error is recorded and
        // the counter goes back unchanged.
        if(lVerordnung == null)
        {
            String lExceptionMessage = iContainer.getResource().getString("error.export.bewohner.verordnung");
            lExceptionMessage = lExceptionMessage.replace("<BEWOHNER>", lBewohner.toString());
            lExceptionMessage = lExceptionMessage.replace("<pfad>", getExceptionMessageBewohnerPfad("button.verordnungen.fehlt"));

            iContainer.addFehler(lExceptionMessage);

            return iAnzahlSegmenteUNH_UNT;
        }

        if(iKostenaufteilungID47370_GueltigVon.getGueltigVon() != null)
        {
            //positionen mit originalbetrag oder -einheit werden ausgelassen
            lRechPositionen = lRechPositionen.stream()
                    .filter(pPos -> pPos.getValue("REPO_ORIG_BETRAG") == null && pPos.getValue("REPO_ORIG_EINHEIT") == null)
                    .collect(Collectors.toCollection(ArrayList::new));
        }

        if(pFasseMonateZusammen)
        {
            //positionen kopieren und ggf. zusammenfassen
            lRechPositionen = lRechPositionen.stream().map(pPos -> (RechnungsPosition)pPos.clone()).collect(Collectors.toCollection(ArrayList::new));
            // The merge runs on the clones, not on the objects in the list that was passed in.
            lRechPositionen = RechnungRModel.fasseGgfRechnungspositionenZusammen(pRechnung, lRechPositionen, true);
        }

        Money lMehrkosten = Money.createMoneyMitBetragNull();

        // zu jeder inkontinenzmittelmehrkosten-position die zugehoerigen rechnungspositionen sammeln
        HashMap<RechnungsPosition, ArrayList<RechnungsPosition>> lMehrkostenMap = new HashMap<RechnungsPosition, ArrayList<RechnungsPosition>>();
        for(RechnungsPosition lPosition : lRechPositionen)
        {
            ArrayList<RechnungsPosition> lMehrkostenPositionen = RechnungsPosition.queryInkontinenzmittelMehrkostenPositionen(lPosition);

            for(RechnungsPosition lMehrkostenPos : lMehrkostenPositionen)
            {
                if(!lMehrkostenMap.containsKey(lMehrkostenPos))
                {
                    lMehrkostenMap.put(lMehrkostenPos, new ArrayList<RechnungsPosition>());
                }

                ArrayList<RechnungsPosition> lPositionenZuMehrkosten = lMehrkostenMap.get(lMehrkostenPos);
                lPositionenZuMehrkosten.add(lPosition);
            }
        }

        // pro mehrkosten-position wird genau eine relevante rechnungsposition gewaehlt:
        // bevorzugt eine mit zuzahlung, sonst eine ohne "valuation" in der bezeichnung, sonst die mit der kleinsten id
        HashMap<RechnungsPosition, ArrayList<RechnungsPosition>> lRelevantePosMap = sucheRelevantePositionFuerMehrkosten(lMehrkostenMap);

        for(int i = 0; i < lRechPositionen.size(); i++)
        {
            //positionen
            RechnungsPosition lPosition = lRechPositionen.get(i);

            Integer lIdentnummer = null;
            // The identification number is the 1-based position index, e.g. the third position
            // gets 3, and is written into both HIL and ZUH.
            lIdentnummer = i + 1;

            DanDate lVerordnungsDatum = lVerordnung.getVerordnetAm();

            writeSLLA_HIL(lIdentnummer, pRechnungBuffer);
            writeSLLA_EHI(pRechnung, lPosition, lVerordnungsDatum, lZuzahlungsHistorieList, pRechnungBuffer);

            // The position total always goes into the gross sum; the co-payment is added below
            // only under the old co-payment rules.
            lBESWert = lBESWert.add(lPosition.getGesamtSumme());

            //inkontinenzmittelmehrkosten wird nur zu einer position exportiert
            Money lBerechneMehrkosten = Money.createMoneyMitBetragNull();
            // ZUH is written only for positions with a co-payment or with assigned extra costs,
            // while MEH follows every position and carries zero when nothing is assigned.
            if(lPosition.getZuzahlung() != null)
            {
                // A position with a co-payment but no assigned extra costs gets null from the map,
                // which berechneInkontinenzmittelMehrkosten turns into zero.
                lBerechneMehrkosten = berechneInkontinenzmittelMehrkosten(lRelevantePosMap.get(lPosition));
                // lRechPositionen.get(lIdentnummer - 1) is the same object as lPosition, since
                // lIdentnummer is i + 1.
                writeSLLA_ZUH(lRechPositionen.get(lIdentnummer - 1), lIdentnummer, pRechnungBuffer, lBerechneMehrkosten);

                // bei neuer Zuzahlung wird der BES-Wert ohne Zuzahlung gebildet, die Zuzahlung wird aber trotzdem summiert
                Money lZuzahlung = lPosition.getZuzahlung().multiply(lPosition.getAnzahl().doubleValue());
                if(!lPosition.isNeueZuzahlung(iKostenaufteilungID47370_GueltigVon))
                {
                    lBESWert = lBESWert.add(lZuzahlung);
                }
                lBESZuz = lBESZuz.add(lZuzahlung);
                lMehrkosten = lMehrkosten.add(lBerechneMehrkosten);
            }
            // position ohne zuzahlung, der aber inkontinenzmittelmehrkosten zugeordnet sind
            else if(lRelevantePosMap.containsKey(lPosition))
            {
                lBerechneMehrkosten = berechneInkontinenzmittelMehrkosten(lRelevantePosMap.get(lPosition));
                writeSLLA_ZUH(lRechPositionen.get(lIdentnummer - 1), lIdentnummer, pRechnungBuffer, lBerechneMehrkosten);
                lMehrkosten = lMehrkosten.add(lBerechneMehrkosten);
            }

            writeSLLA_MEH(pRechnungBuffer, lBerechneMehrkosten);
        }

        // With the list sorted by start date, the last entry is the history with the latest
        // GueltigVon; an empty list passes null, which makes ZHI record an error and write
        // nothing.
        Zuzahlungs_Historie lZuzahlungsHistorie = lZuzahlungsHistorieList.isEmpty() ? null : lZuzahlungsHistorieList.get(lZuzahlungsHistorieList.size() - 1);
        writeSLLA_ZHI(lVerordnung, lBewohner, lZuzahlungsHistorie, pRechnungBuffer);

        // SKZ is written only if an approval number exists and the service is found in the DTA
        // assignments; otherwise an error is recorded and writing continues with BES.
        if(lVerordnung.getGenehmigungsnummer() != null)
        {
            if(isLeistungInDTAZuordnungenVorhanden(lVerordnung, pRechnung, lRechPositionen))
            {
                writeSLLA_SKZ(lVerordnung, pRechnungBuffer);
            }
            else
            {
                String lExceptionMessage = iContainer.getResource().getString("error.export.bewohner.keine.leistung");
                lExceptionMessage = lExceptionMessage.replace("<BEWOHNER>", lBewohner.toString());
                lExceptionMessage = lExceptionMessage.replace("<pfad>", getExceptionMessageBewohnerPfad("button.verordnungen.fehlt"));

                iContainer.addFehler(lExceptionMessage);
            }
        }

        // BES is written even when errors were recorded above, using the totals summed over all
        // positions.
        writeSLLA_BES(lBESWert, lBESZuz, lMehrkosten, pRechnungBuffer, pRechnung);

        return iAnzahlSegmenteUNH_UNT;
    }

    /**
     * Writes the HIL segment whose only field is the identification number; a null number writes
     * an empty field, though the loop always passes a value.
     */
    private void writeSLLA_HIL(Integer pIdentnummer, StringBuffer pRechnungBuffer)
    {
        iAnzahlSegmenteUNH_UNT++;

        SLLA_A.HIL.write("HIL", pRechnungBuffer, iContainer);
        if(pIdentnummer != null)
        {
            SLLA_A.HIL_Ident_Nummer.write(DanString.getEmptyStringForNull(pIdentnummer), pRechnungBuffer, true, iContainer);
        }
        else
        {
            SLLA_A.HIL_Ident_Nummer.write("", pRechnungBuffer, true, iContainer);
        }
    }

    /**
     * Writes one EHI segment for a position: service code with combined tariff code, quantity,
     * unit price, start date, aid indicator and supply period.
     */
    private void writeSLLA_EHI(Rechnung pRechnung, RechnungsPosition pPosition, DanDate pVerordnungsDatum,
                               ArrayList<Zuzahlungs_Historie> pZuzahlungsHistorieList, StringBuffer pRechnungBuffer) throws Exception
    {
        String tarifkennzeichen = "";

        iAnzahlSegmenteUNH_UNT++;

        SLLA_A.EHI.write("EHI", pRechnungBuffer, iContainer);

        JuristischePerson lEmpfaenger = (JuristischePerson)pRechnung.getEmpfaenger();

        DtaSondertarifHistorie lQueryDtaSondertarifHistorieSGBV;
        try
        {
            // The tariff history is looked up by the month of the position's end date.
            DanDate lAbrechnungsMonat = pPosition.getGueltigBis(); // muss immer bis sein!
            lQueryDtaSondertarifHistorieSGBV = DtaSondertarifHistorie.queryDtaSondertarifHistorieAbrechnungsMonat((Kostentraeger)pRechnung.getEmpfaenger(), lAbrechnungsMonat, DTA_Verfahren.SGB_V, Application.getDanConnectionWhenInstance());
        }
        catch(Exception pEx)
        {
            // The checked exception from the query is wrapped so it leaves the method as a runtime
            // exception.
            throw new DanWrappedRunTimeException(pEx);
        }
        if(lQueryDtaSondertarifHistorieSGBV != null)
        {
            tarifkennzeichen = lQueryDtaSondertarifHistorieSGBV.getTarif();
        }

        // Tariff code and tariff region are brought to fixed widths of 3 and 2 with '0', so the
        // combined value written below is always five characters; a missing tariff becomes a
        // string of zeros.
        tarifkennzeichen = DanString.konstantString(DanString.getEmptyStringForNull(tarifkennzeichen), '0', 3, true);
        String lTarifbereich = DanString.konstantString(DanString.getEmptyStringForNull(lEmpfaenger.getDTATarifbereich()), '0', 2, true);

        SLLA_A.EHI_Leistungserbringer.write(new String[] { pPosition.getLeistung().getAbrechnungscode(), lTarifbereich + tarifkennzeichen }, pRechnungBuffer); //Tarifkennzeichen setzt sich aus Tarifbereich+Tarifkennzeichen zusammen
        SLLA_A.EHI_Art_Leistung.write(pPosition.getLeistung().getVerzeichnisnummer(), pRechnungBuffer, iContainer);
        SLLA_A.EHI_Anzahl_Menge.write(DanNumberFormat.decimalFormat(DanNumberFormat.MONEY_PATTERN, pPosition.getAnzahl()), pRechnungBuffer, iContainer);
        // The quantity unit field exists only from format version 20 on and is written empty.
        if(iAbVersion20)
        {
            SLLA_A.EHI_Anzahl_Mengeneinheit.write("", pRechnungBuffer, iContainer);
        }
        // The unit price includes the per-unit co-payment only under the old rules, e.g. amount
        // 10.00 with co-payment 1.00 gives 11.00, while a new co-payment or none writes 10.00.
        SLLA_A.EHI_Einzelbetrag.write((pPosition.getZuzahlung() == null || pPosition.isNeueZuzahlung(iKostenaufteilungID47370_GueltigVon) ? pPosition.getBetrag() : pPosition.getBetrag().add(pPosition.getZuzahlung())).toStringOhneWaehrung(), pRechnungBuffer, iContainer);
        SLLA_A.EHI_Datum.write(pPosition.getGueltigVon().toFreeFormatString("yyyyMMdd"), pRechnungBuffer, iContainer); //erster tag der position wird exportiert

        // "09" is the default indicator; "08" replaces it when the position overlaps the calendar
        // month of the prescription date, e.g. position 15.03 to 31.03 with prescription on 02.03.
        String lVerordnungKz = "09";

        // 08, wenn der zeitraum der position den monat der verordnung beruehrt
        boolean lInkoErstverordnung = pVerordnungsDatum != null && ZeitPeriode.hatUeberschneidung(pPosition.getGueltigVon(), pPosition.getGueltigBis(), pVerordnungsDatum.getMonatsanfang(), pVerordnungsDatum.getMonatsende());
        if(lInkoErstverordnung)
        {
            lVerordnungKz = "08";
        }

        // kennzeichen aus der ersten ueberschneidenden zuzahlungshistorie uebernehmen, falls dort gesetzt
        for(Zuzahlungs_Historie lHistorie : pZuzahlungsHistorieList)
        {
            if(!ZeitPeriode.hatUeberschneidung(pPosition.getGueltigVon(), pPosition.getGueltigBis(), lHistorie.getGueltigVon(), lHistorie.getGueltigBis()))
            {
                continue;
            }
            if(!DanUtil.isEmpty(lHistorie.getDTA_Hilfsmittel()))
            {
                lVerordnungKz = lHistorie.getDTA_Hilfsmittel();
            }
            break;
        }

        SLLA_A.EHI_Kennzeichen_Hilfsmittel.write(lVerordnungKz, pRechnungBuffer, iContainer);
        SLLA_A.EHI_Inventar_Nr_Wiedereinsatz.write("", pRechnungBuffer, iContainer);
        SLLA_A.EHI_Positions_Nr_Besonderheiten.write("", pRechnungBuffer, iContainer);
        SLLA_A.EHI_Spezifikation_Anwendungsort.write("", pRechnungBuffer, iContainer);
        SLLA_A.EHI_Gefahrene_Kilometer.write("", pRechnungBuffer, iContainer);
        SLLA_A.EHI_Uhrzeit.write("", pRechnungBuffer, iContainer);
        SLLA_A.EHI_Uhrzeit_bis.write("", pRechnungBuffer, iContainer);
        SLLA_A.EHI_Dauer.write("", pRechnungBuffer, iContainer);
        DanDate lGueltigVon = pPosition.getGueltigVon();
        DanDate lGueltigBis = pPosition.getGueltigBis();

        //bei alternativer papierannahmestelle mit versorgungszeitraum werden ganze monate exportiert
        Papierannahmestelle lAlternativePapierannahmestelle = Papierannahmestelle.getAlternativePapierAnnahmestelle(lEmpfaenger, DTA_Verfahren.SGB_V, pPosition.getLeistung().getAbrechnungscode());
        if((lAlternativePapierannahmestelle != null) && (lAlternativePapierannahmestelle.isVersorgunszeitraumHilfsmittel()))
        {
            lGueltigVon = lGueltigVon.getMonatsanfang();
            lGueltigBis = lGueltigBis.getMonatsende();
        }

        SLLA_A.EHI_Versorgungszeitraum_von.write(lGueltigVon.toFreeFormatString("yyyyMMdd"), pRechnungBuffer, iContainer);
        // The extra true argument appears on the last field of every segment written in this
        // class.
        SLLA_A.EHI_Versorgungszeitraum_bis.write(lGueltigBis.toFreeFormatString("yyyyMMdd"), pRechnungBuffer, true, iContainer);
    }

    /**
     * Writes the ZUH segment; co-payment type "03", the statutory co-payment and period "1" are
     * filled only when the position has a co-payment, otherwise these fields stay empty.
     */
    private void writeSLLA_ZUH(RechnungsPosition pPosition, Integer pIdentnummer, StringBuffer pRechnungBuffer, Money pMehrkosten)
    {
        iAnzahlSegmenteUNH_UNT++;

        SLLA_A.ZUH.write("ZUH", pRechnungBuffer, iContainer);
        SLLA_A.ZUH_Identifikations_Nr.write(DanString.getEmptyStringForNull(pIdentnummer), pRechnungBuffer, iContainer);

        Money lBruttobetrag = Money.createMoneyMitBetragNull();
        // bei neuer Zuzahlung wird der Bruttobetrag ohne Zuzahlung exportiert
        if(pPosition.getZuzahlung() != null && !pPosition.isNeueZuzahlung(iKostenaufteilungID47370_GueltigVon))
        {
            // Under the old rules the gross amount is the total plus co-payment times quantity,
            // e.g. 30.00 + 1.00 × 3 = 33.00; under the new rules it is the total alone.
            lBruttobetrag = pPosition.getGesamtSumme().add(pPosition.getZuzahlung().multiply(pPosition.getAnzahl().doubleValue()));
        }
        else
        {
            lBruttobetrag = pPosition.getGesamtSumme();
        }
        SLLA_A.ZUH_Bruttobetrag.write(lBruttobetrag.toStringOhneWaehrung(), pRechnungBuffer, iContainer);
        SLLA_A.ZUH_Zuzahlungsart.write(pPosition.getZuzahlung() != null ? "03" : "", pRechnungBuffer, iContainer);
        SLLA_A.ZUH_Betrag_Gesetz_Zuzahlung.write(pPosition.getZuzahlung() != null ? pPosition.getZuzahlung().multiply(pPosition.getAnzahl().doubleValue()).toStringOhneWaehrung() : "", pRechnungBuffer, iContainer);
        SLLA_A.ZUH_Betrag_Eigenanteil.write("", pRechnungBuffer, iContainer);
        SLLA_A.ZUH_Versorgunszeitraum.write(pPosition.getZuzahlung() != null ? "1" : "", pRechnungBuffer, true, iContainer);
    }

    /**
     * Writes the MEH segment holding the extra-cost sum assigned to the current position, which
     * may be zero.
     */
    private void writeSLLA_MEH(StringBuffer pRechnungBuffer, Money pMehrkosten)
    {
        iAnzahlSegmenteUNH_UNT++;

        SLLA_A.MEH.write("MEH", pRechnungBuffer, iContainer);
        SLLA_A.MEH_Betrag_Mehrkosten.write(pMehrkosten.toStringOhneWaehrung(), pRechnungBuffer, true, iContainer);
    }

    /**
     * Writes the ZHI segment with doctor numbers, prescription date and co-payment indicator; a
     * missing date or doctor number is recorded as an error but the segment is still written,
     * while a missing co-payment history stops before anything is appended.
     */
    private void writeSLLA_ZHI(DTAVerordnungInterface pVerordnung, Bewohner pBewohner, Zuzahlungs_Historie pZuzahlungsHistorie, StringBuffer pRechnungBuffer) throws Exception
    {
        iAnzahlSegmenteUNH_UNT++;
        String lVertragsarztnummer = null;
        String lBetriebsnummer = null;

        if(pVerordnung.getArzt() != null)
        {
            // Both numbers are limited by the maximum field lengths from the syntax definition;
            // without a doctor both stay null, which triggers the doctor error below.
            lVertragsarztnummer = getArztNummer(pVerordnung.getArzt().getVertragsarztNr(), SLLA_A.ZHI_Vertragsarzt_Nr.getMaxAnzahl(), iContainer, pVerordnung.getArzt(), "Vertragsarztnummer");
            lBetriebsnummer = getArztNummer(pVerordnung.getArzt().getBetriebsNr(), SLLA_A.ZHI_Betriebsstaettennummer.getMaxAnzahl(), iContainer, pVerordnung.getArzt(), "Betriebsstättennummer");
        }

        String lVerordnungsdatum = "";
        if(pVerordnung.getVerordnetAm() != null)
        {
            lVerordnungsdatum = pVerordnung.getVerordnetAm().toFreeFormatString("yyyyMMdd");
        }
        else
        {
            String lExceptionMessage = iContainer.getResource().getString("error.export.bewohner.verordnungsdatum");
            lExceptionMessage = lExceptionMessage.replace("<BEWOHNER>", pBewohner.toString());
            lExceptionMessage = lExceptionMessage.replace("<pfad>", getExceptionMessageBewohnerPfad("button.verordnungen.fehlt"));
            iContainer.addFehler(lExceptionMessage);
        }

        if(lVertragsarztnummer == null)
        {
            String lExceptionMessage = iContainer.getResource().getString("error.export.bewohner.verordnungsarzt");
            lExceptionMessage = lExceptionMessage.replace("<BEWOHNER>", pBewohner.toString());
            lExceptionMessage = lExceptionMessage.replace("<pfad>", getExceptionMessageBewohnerPfad("button.verordnungen.fehlt"));
            iContainer.addFehler(lExceptionMessage);
        }

        String zuzahlungskennzeichen = "";
        if(pZuzahlungsHistorie == null)
        {
            String lExceptionMessage = iContainer.getResource().getString("error.export.bewohner.zuzahlungsart");
            lExceptionMessage = lExceptionMessage.replace("<BEWOHNER>", pBewohner.toString());
            lExceptionMessage = lExceptionMessage.replace("<pfad>", getExceptionMessageBewohnerPfad("button.zuzahlung.fehlt"));
            iContainer.addFehler(lExceptionMessage);
            return;
        }
        else
        {
            // The co-payment indicator comes from the database tag of the latest history entry.
            zuzahlungskennzeichen = pZuzahlungsHistorie.getZuzahlungsKennzeichen().getDatabaseTag().toString();
        }

        SLLA_A.ZHI.write("ZHI", pRechnungBuffer, iContainer);
        SLLA_A.ZHI_Betriebsstaettennummer.write(lBetriebsnummer, pRechnungBuffer, iContainer);
        SLLA_A.ZHI_Vertragsarzt_Nr.write(lVertragsarztnummer, pRechnungBuffer, iContainer);
        SLLA_A.ZHI_Verordnungs_Datum.write(lVerordnungsdatum, pRechnungBuffer, iContainer);
        SLLA_A.ZHI_Zuzahlung_Kz.write(zuzahlungskennzeichen, pRechnungBuffer, iContainer);
        SLLA_A.ZHI_Unfall_Kz.write("", pRechnungBuffer, iContainer);
        SLLA_A.ZHI_BVG_Sonstige_Kz.write("", pRechnungBuffer, iContainer);

        // From version 19 on, the institution code is the last field and gets the end flag; older
        // versions end the segment at the employment number.
        if(iAbVersion19)
        {
            SLLA_A.ZHI_Verord_Besonderheiten_Kz.write("", pRechnungBuffer, iContainer);
            SLLA_A.ZHI_Beschaeftigungsnummer.write("", pRechnungBuffer, iContainer);
            SLLA_A.ZHI_Institutionskennzeichen.write("", pRechnungBuffer, true, iContainer);
        }
        else
        {
            SLLA_A.ZHI_Verord_Besonderheiten_Kz.write("", pRechnungBuffer, iContainer);
            SLLA_A.ZHI_Beschaeftigungsnummer.write("", pRechnungBuffer, true, iContainer);
        }
    }

    /**
     * Writes the SKZ segment; only called when an approval number exists, so the length check
     * cannot meet null here.
     */
    private void writeSLLA_SKZ(DTAVerordnungInterface pVerordnung, StringBuffer pRechnungBuffer)
    {
        iAnzahlSegmenteUNH_UNT++;

        String lGenehmigungsKz = pVerordnung.getGenehmigungsnummer();
        DanDate lGenehmigungsDatum = pVerordnung.getGenehmigtAm();

        // An approval number longer than the field allows is cut to the maximum length, keeping
        // its leading characters.
        if(lGenehmigungsKz.length() > (SLLA_A.SKZ_Genehmigung_Kz.getMaxAnzahl()))
        {
            lGenehmigungsKz = lGenehmigungsKz.substring(0, SLLA_A.SKZ_Genehmigung_Kz.getMaxAnzahl());
        }

        SLLA_A.SKZ.write("SKZ", pRechnungBuffer, iContainer);
        SLLA_A.SKZ_Genehmigung_Kz.write(lGenehmigungsKz, pRechnungBuffer, iContainer);
        // A missing approval date is written as an empty field.
        SLLA_A.SKZ_Genehmigung_Datum.write(lGenehmigungsDatum != null ? lGenehmigungsDatum.toFreeFormatString("yyyyMMdd") : "", pRechnungBuffer, iContainer);
        SLLA_A.SKZ_Genehmigung_Art.write(pVerordnung.getGenehmigungsArt(), pRechnungBuffer, true, iContainer);
    }

    /**
     * Writes the BES totals segment; the own-share field stays empty, and the gross and co-payment
     * totals are also stored per invoice in the container's sum cache.
     */
    private void writeSLLA_BES(Money pBESWert, Money pBESZuz, Money pBESMehrkosten, StringBuffer pRechnungBuffer, Rechnung pRechnung)
    {
        iAnzahlSegmenteUNH_UNT++;

        SLLA_A.BES.write("BES", pRechnungBuffer, iContainer);
        SLLA_A.BES_Gesamtbetrag_Brutto.write(pBESWert.toStringOhneWaehrung(), pRechnungBuffer, iContainer);
        SLLA_A.BES_Gesamtbetrag_Ges_Zuzahlung.write(pBESZuz.toStringOhneWaehrung(), pRechnungBuffer, iContainer);
        SLLA_A.BES_Gesamtbetrag_Eigenanteil.write("", pRechnungBuffer, iContainer);
        SLLA_A.BES_Gesamtbetrag_Mehrkosten.write(pBESMehrkosten.toStringOhneWaehrung(), pRechnungBuffer, true, iContainer);

        iContainer.getSummenCache().addBESValues(pRechnung, pBESWert, pBESZuz);
    }

    /**
     * Builds the navigation hint for error messages as three resource texts joined by "->", with
     * pButton choosing the last part.
     */
    private String getExceptionMessageBewohnerPfad(String pButton)
    {
        return ResourceBundle.getBundle("dan.resources.application").getString("menuItem.bewohnerverwaltung") + "->" +
                DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.bewohner").getString("register.leistungen")
                + "->" + DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.bewohner").getString(pButton);
    }

    /**
     * The prescription is queried for the span from the earliest position start to the latest
     * position end; an empty position list makes Optional.get throw NoSuchElementException.
     */
    private DTAVerordnungInterface getVerordnung(ArrayList<RechnungsPosition> pPositionenList, Bewohner pBewohner) throws Exception
    {
        Optional<DanDate> lVon = pPositionenList.stream().map(RechnungsPosition::getGueltigVon).distinct().min(Comparator.naturalOrder());
        Optional<DanDate> lBis = pPositionenList.stream().map(RechnungsPosition::getGueltigBis).distinct().max(Comparator.naturalOrder());

        // Both prescription lookups go through the DTA bridge of the module registered under
        // "MODULE_VSOFT".
        DanModuleRegister.WBModuleVSoft lFind = (DanModuleRegister.WBModuleVSoft)DanModule.getHandler().find("MODULE_VSOFT");

        return lFind.getDTAVBridge().queryDTAVerordnung(lVon.get(), lBis.get(), pBewohner);
    }

    private boolean isLeistungInDTAZuordnungenVorhanden(DTAVerordnungInterface pVerordnung, Rechnung pRechnung, ArrayList<RechnungsPosition> pRechPositionen) throws Exception
    {
        DanModuleRegister.WBModuleVSoft lFind = (DanModuleRegister.WBModuleVSoft)DanModule.getHandler().find("MODULE_VSOFT");

        return lFind.getDTAVBridge().queryDTAZuordnungenVorhanden(pVerordnung, pRechnung, pRechPositionen);
    }

    /**
     * Picks one billing position per extra-cost position by scanning its candidate list, starting
     * from the first entry in list order.
     */
    private HashMap<RechnungsPosition, ArrayList<RechnungsPosition>> sucheRelevantePositionFuerMehrkosten(HashMap<RechnungsPosition, ArrayList<RechnungsPosition>> pPositionenMap)
    {
        HashMap<RechnungsPosition, ArrayList<RechnungsPosition>> lReturnMap = new HashMap<>();

        for(RechnungsPosition lMehrkostenPosition : pPositionenMap.keySet())
        {
            ArrayList<RechnungsPosition> lMoeglichePositionenFuerMehrkosten = pPositionenMap.get(lMehrkostenPosition);

            RechnungsPosition lRelevantePosition = lMoeglichePositionenFuerMehrkosten.get(0);

            if(lMoeglichePositionenFuerMehrkosten.size() > 1)
            {
                for(int i = 1; i < lMoeglichePositionenFuerMehrkosten.size(); i++)
                {
                    RechnungsPosition lPosition = lMoeglichePositionenFuerMehrkosten.get(i);

                    // 1. BEIDE OHNE ZUZAHLUNG
                    if((lRelevantePosition.getZuzahlung() == null && (lRelevantePosition.getZuzahlung() != null || lPosition.getZuzahlung() == null)))
                    {
                        // ---- 1.1 die bisherige position hat valuation, diese nicht: diese bevorzugen
                        if(lRelevantePosition.getBezeichnung().contains("valuation") && !lPosition.getBezeichnung().contains("valuation"))
                        {
                            lRelevantePosition = lPosition;
                        }
                        // ---- 1.2 beide mit valuation: die kleinere id gewinnt
                        else if(lRelevantePosition.getBezeichnung().contains("valuation") && lPosition.getBezeichnung().contains("valuation"))
                        {
                            // Ids are compared numerically, e.g. candidates with ids 12 and 7 end
                            // with 7 chosen.
                            if(lPosition.getId() < lRelevantePosition.getId()) //i want a lower one, the first one
                            {
                                lRelevantePosition = lPosition;
                            }
                        }
                        // ---- 1.3 beide ohne valuation: die kleinere id gewinnt
                        else if(!lRelevantePosition.getBezeichnung().contains("valuation") && !lPosition.getBezeichnung().contains("valuation"))
                        {
                            if(lPosition.getId() < lRelevantePosition.getId())
                            {
                                lRelevantePosition = lPosition;
                            }
                        }
                    }

                    // 2. nur diese position hat eine zuzahlung
                    else if((lRelevantePosition.getZuzahlung() == null && lPosition.getZuzahlung() != null))
                    {
                        lRelevantePosition = lPosition;
                    }

                    // 3. BEIDE MIT ZUZAHLUNG (DIE ID MUSS KLEINER SEIN)
                    else if(lRelevantePosition.getZuzahlung() != null && lPosition.getZuzahlung() != null)
                    {
                        if(lPosition.getId() < lRelevantePosition.getId())
                        {
                            lRelevantePosition = lPosition;
                        }
                    }
                }
            }

            // Several extra-cost positions can pick the same billing position, so their list
            // collects all of them and their sums are added together later.
            if(!lReturnMap.containsKey(lRelevantePosition))
            {
                lReturnMap.put(lRelevantePosition, new ArrayList<>());
            }

            ArrayList<RechnungsPosition> lMehrkostenListe = lReturnMap.get(lRelevantePosition);
            lMehrkostenListe.add(lMehrkostenPosition);
        }

        return lReturnMap;
    }

    /**
     * Adds up the totals of the given extra-cost positions; a null list, as returned by the map
     * for unassigned positions, gives zero.
     */
    private Money berechneInkontinenzmittelMehrkosten(ArrayList<RechnungsPosition> pPositionen)
    {
        Money lMehrkosten = Money.createMoneyMitBetragNull();

        if(pPositionen != null)
        {
            for(RechnungsPosition lPosition : pPositionen)
            {
                lMehrkosten = lMehrkosten.add(lPosition.getGesamtSumme());
            }
        }

        return lMehrkosten;
    }
}
