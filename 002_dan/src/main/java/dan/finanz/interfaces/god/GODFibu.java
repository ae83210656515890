/*
 * Exports invoices and payments for bookkeeping as fixed records: a Firmenvorlaufsatz header,
 * account master records SA20, SA21 and SA23, a booking record SA40 with an SA41 supplement, and a
 * Summensatz trailer. Records of the current invoice collect in iObjectOutputBuffer, and only
 * flushRechnung moves them into the inherited outputBuffer, so loescheCurrentRechnung can drop an
 * invoice whole. iActualAnzahl and iActualBetrag hold counts and amounts not yet added to
 * iSummensatz; aktualisiereSummensatz moves them over and zeroes them. With
 * iFirmensatzProRechnungZahlung each invoice and payment gets its own header and trailer;
 * otherwise one header and one trailer frame the whole file. initiateInterface must run before any
 * write method, because it creates iSummensatz and zeroes the counters.
 */
package dan.finanz.interfaces.god;

import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.Bankverbindung;
import dan.finanz.interfaces.ExportException;
import dan.finanz.interfaces.FibuParameter;
import dan.finanz.interfaces.Personenkonto;
import dan.finanz.interfaces.util.FibuInterfacesUtils;
import dan.stammdaten.businessObjects.Bank;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RechnungsEinstellung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Umsatzsteuer;
import dan.util.Buchungsdatum;
import dan.util.DanDate;
import dan.util.DanString;
import dan.util.DanUtil;
import dan.util.Money;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.HashMap;

public class GODFibu extends AbstractFibuInterface
{
    public static final boolean CAN_EXPORT_ZAHLUNGEN = true;

    /**
     * Zero returned by getKompletteKontonummer when the account number is null.
     */
    private final Long NULL = new Long(0);
    /**
     * Holds the records of the current invoice until schreibeCurrentRechnung flushes them or
     * loescheCurrentRechnung discards them.
     */
    private StringBuffer iObjectOutputBuffer = new StringBuffer();

    private String iTeilnehmerNr;
    private String iBuchhaltungNr;
    private String iTextSchluessel;
    /**
     * Each of these flags is switched on only by a parameter whose value is exactly "1".
     */
    private boolean iDebitorenMitUnterkonto = false;
    private boolean iSachkontoMitUnterkonto = false;
    private boolean iFirmensatzProRechnungZahlung = false;
    private boolean isKostentraeger = false;
    private boolean iErfAuswertungAufEndeAbrechnungszeitraum = false;
    private boolean iAbwDebNameBewohnerInName2 = false;

    /**
     * Keyed by getHashMapId, so each account's master records go out at most once while this
     * instance lives, even when the account shows up on several invoices.
     */
    private HashMap<String, Personenkonto> iExportiertePersonenkonten = new HashMap<String, Personenkonto>();

    /**
     * Due date of the current invoice, set at its first position and written into every SA40 of
     * its positions; null means no due date is written.
     */
    private DanDate iFaelligkeitDatum;
    private Summensatz iSummensatz;
    /**
     * Records counted since the last aktualisiereSummensatz or initSummenBuffer.
     */
    private int iActualAnzahl;
    private Money iActualBetrag;

    /**
     * 1-based index of the current position within its invoice, compared with positionen.size() to
     * find the last one.
     */
    private int iIndexRechnungsposition = 0;
    /**
     * Tax records written so far for the current invoice, compared with the invoice's tax count to
     * find the last one.
     */
    private int iIndexSteuerposition = 0;

    public GODFibu(DanConnection pConn, String pUebergabeTyp) throws Exception
    {
        super(pConn, pUebergabeTyp);

        writeOEM = true;
    }

    @Override
    protected void initiateInterface() throws Exception
    {
        super.initiateInterface();

        // GOD_Metadata marks Teilnehmer and Buchhaltung as required; the Storno text key is
        // optional and is used only when it is non-null.
        iTeilnehmerNr = getFiBuParameterValue("MANDANT_FIBU_GOD_TEILNEHMER");
        iBuchhaltungNr = getFiBuParameterValue("MANDANT_FIBU_GOD_BUCHHALTUNG");
        iTextSchluessel = getFiBuParameterValue("MANDANT_FIBU_GOD_TEXTSCHLUESSEL_STORNO");

        // A missing parameter or any value other than "1" leaves the flag false.
        FibuParameter lFibuParam = parameters.get("MANDANT_FIBU_GOD_DEB_UNTERKONTO_KZ");
        if (lFibuParam != null && "1".equals(lFibuParam.getParameterValue()))
        {
            iDebitorenMitUnterkonto = true;
        }

        lFibuParam = parameters.get("MANDANT_FIBU_GOD_SACH_UNTERKONTO_KZ");
        if (lFibuParam != null && "1".equals(lFibuParam.getParameterValue()))
        {
            iSachkontoMitUnterkonto = true;
        }

        lFibuParam = parameters.get("MANDANT_FIBU_GOD_FIRMENSATZ_PRO_RECH");
        if (lFibuParam != null && "1".equals(lFibuParam.getParameterValue()))
        {
            iFirmensatzProRechnungZahlung = true;
        }

        lFibuParam = parameters.get("MANDANT_FIBU_GOD_KOSTENTRAEGER");
        if (lFibuParam != null && "1".equals(lFibuParam.getParameterValue()))
        {
            isKostentraeger = true;
        }

        lFibuParam = parameters.get("MANDANT_FIBU_GOD_ERF_AUSW_ABRECHNUNGZEIT");
        if (lFibuParam != null && "1".equals(lFibuParam.getParameterValue()))
        {
            iErfAuswertungAufEndeAbrechnungszeitraum = true;
        }

        lFibuParam = parameters.get("MANDANT_FIBU_GOD_ERF_ABW_DEB_NAME2");
        if (lFibuParam != null && "1".equals(lFibuParam.getParameterValue()))
        {
            iAbwDebNameBewohnerInName2 = true;
        }

        // Starts the export with an empty trailer and zeroed counters.
        iSummensatz = new Summensatz();
        iActualAnzahl = 0;
        iActualBetrag = Money.createMoneyMitBetragNull();
    }

    /**
     * Writes the single header of non-per-invoice mode while outputBuffer is still empty. The
     * header lands in iObjectOutputBuffer, so if that invoice is discarded, outputBuffer stays
     * empty and the next invoice writes the header again.
     */
    private void writeTeilnehmerSatzAnfang()
    {
        if ((outputBuffer.length() < 1) && (!iFirmensatzProRechnungZahlung))
        {
            writeTeilnehmersatz(new DanDate(System.currentTimeMillis()));
        }
    }

    /**
     * Builds the path from file name, date suffix and extension; it is null when the Mandant has
     * no Fibu path.
     */
    @Override
    protected String getExportDateiPfad()
    {
        if (mandant.getFibuDateiPfad() == null)
        {
            return null;
        }
        String lFileName = getNameOfExportFileWithoutExtension();
        String lDatumZusatz = createDatumFileName();
        String lExtension = getNameOfExportFileExtension();

        return lFileName + lDatumZusatz + lExtension;
    }

    /**
     * With the Abrechnungszeitraum flag and a current invoice, both dates become the month end of
     * the invoice's GueltigBis, e.g. a GueltigBis in mid-month gives the last day of that month.
     * Otherwise the evaluation date is the argument and the entry date is now. The header counts
     * as one record.
     */
    private void writeTeilnehmersatz(DanDate pAuswPerDatum)
    {
        Firmenvorlaufsatz lVorlaufsatz = new Firmenvorlaufsatz();
        lVorlaufsatz.setTeilnehmerNr(iTeilnehmerNr);
        lVorlaufsatz.setBuchhaltungsNr(iBuchhaltungNr);
        if (iErfAuswertungAufEndeAbrechnungszeitraum && (currentRechnung != null))
        {
            DanDate lMonatsende = currentRechnung.getGueltigBis().getMonatsende();
            lVorlaufsatz.setAuswPerDatum(lMonatsende);
            lVorlaufsatz.setErfDatum(lMonatsende);
        }
        else
        {
            lVorlaufsatz.setAuswPerDatum(pAuswPerDatum);
            lVorlaufsatz.setErfDatum(new DanDate(System.currentTimeMillis()));
        }
        lVorlaufsatz.writeSatz(iObjectOutputBuffer);

        iActualAnzahl++;
    }

    /**
     * The trailer counts itself, so one is added before it is written.
     */
    private void writeSummensatz()
    {
        iSummensatz.addAnzahl(1);
        iSummensatz.writeSatz(iObjectOutputBuffer);
    }

    /**
     * Writes one invoice position; it returns false on an ExportException and rethrows any other
     * exception.
     */
    @Override
    protected boolean schreibeCurrentRechnungsPosition() throws Exception
    {
        try
        {
            // First position of a new invoice: header, reset indices, due date, and in per-invoice
            // mode a fresh trailer.
            if (isNewRechnung)
            {
                // Anfangssätze der Vorlaufdatei
                writeTeilnehmerSatzAnfang();

                iIndexRechnungsposition = 1;
                iIndexSteuerposition = 0;

                // Fälligkeitsdatum berechnen
                iFaelligkeitDatum = null;
                // Zahlungsziel
                Long lZahlungsziel = RechnungsEinstellung.getZahlungsziel(currentEmpfaenger, currentPosition.getBewohner(), null);
                // The due date is the invoice date plus the Zahlungsziel in days, e.g. an invoice
                // dated the 10th with 14 days is due on the 24th.
                if (lZahlungsziel != null)
                {
                    iFaelligkeitDatum = currentRechnung.getDatum().clone().addDays(lZahlungsziel.intValue());
                }

                if (iFirmensatzProRechnungZahlung)
                {
                    // The header's evaluation date comes from getBuchungsdatum with GueltigVon, or
                    // with GueltigBis when the Mandant books on the last day of the month.
                    DanDate relevantesDatum = currentRechnung.getGueltigVon();
                    if (mandant.getBuchungsdatum().equals(Buchungsdatum.createBuchungsdatumPositionLetzterDesMonats()))
                    {
                        relevantesDatum = currentRechnung.getGueltigBis();
                    }
                    writeTeilnehmersatz(getBuchungsdatum(currentRechnung.getDatum(), relevantesDatum));

                    // Created after writeTeilnehmersatz; the header's count stays in iActualAnzahl
                    // and reaches this trailer through aktualisiereSummensatz.
                    iSummensatz = new Summensatz();
                }
            }
            else
            {
                iIndexRechnungsposition++;
            }

            schreibeBuchungssatz();

            // In per-invoice mode the trailer follows the last position only when no position
            // carries tax, e.g. after position 3 of 3. With tax, schreibeSteuerPosition writes the
            // trailer after the last tax record.
            if (iFirmensatzProRechnungZahlung && isSchreibeSummensatzPositionen())
            {
                aktualisiereSummensatz();
                writeSummensatz();
            }

            return true;
        }
        catch (ExportException ex)
        {
            return false;
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    private boolean isSchreibeSummensatzPositionen()
    {
        if (isSteuerPositionVorhanden())
        {
            return false;
        }

        // True only for the last position, since iIndexRechnungsposition counts from 1.
        return (positionen.size() == iIndexRechnungsposition);
    }

    private boolean isSteuerPositionVorhanden()
    {
        // The elements of positionen are cast to RechnungsPosition.
        for (Object position : positionen)
        {
            if (((RechnungsPosition) position).getRechnungsSteuer() != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes master records for pending accounts, then the SA40 and SA41 of currentPosition.
     */
    private void schreibeBuchungssatz() throws Exception
    {
        // Personenkontensätze
        if (personen.size() > 0 && mandant.getPersonenkontenExportieren())
        {
            for (Personenkonto lPersKonto : personen.values())
            {
                Person lPerson = lPersKonto.getPerson();
                Bankverbindung lBankverbindung = getBankverbindung(lPersKonto);
                Long lZahlziel = null;
                if (lPerson instanceof Bewohner)
                {
                    Bewohner lBewohner = (Bewohner) lPerson;
                    // Only a Bewohner gets a Zahlungsziel here; for other persons it stays null
                    // and SA23 depends on the bank connection alone.
                    lZahlziel = RechnungsEinstellung.getZahlungsziel(lBewohner, lBewohner, null);
                }
                // Skips accounts whose master records were already written in this export.
                if (iExportiertePersonenkonten.get(lPersKonto.getHashMapId()) == null)
                {
                    // Stammsatz 1 (Name)
                    Kontenstammdatensatz_SA20 personenkonto_SA20 = new Kontenstammdatensatz_SA20();
                    personenkonto_SA20.setKontoNr(getKompletteDebitorenNummer(lPersKonto.getKontonummer()));
                    personenkonto_SA20.setMatchcode(lPerson.getNachname().toUpperCase());
                    personenkonto_SA20.setBezeichnung(lPerson.getNachnameVorname());
                    personenkonto_SA20.writeSatz(iObjectOutputBuffer);

                    // Stammsatz 2 (Adresse)
                    Kontenstammdatensatz_SA21 personenkonto_SA21 = new Kontenstammdatensatz_SA21();

                    Person adressPerson = lPersKonto.getAdressPerson();
                    // With the flag set and a differing debtor number, Name2 carries the
                    // resident's name, while the address comes from the account's address person.
                    if (iAbwDebNameBewohnerInName2 && lPersKonto.isAbweichendeDebitorenNummer())
                    {
                        personenkonto_SA21.setNameZusatz(Bewohner.getBewohnerShort(lPersKonto.getBewohnerId()).getNachnameVorname());
                    }
                    personenkonto_SA21.setWohnstrasse(adressPerson.getStrasse());
                    personenkonto_SA21.setPostleitzahl(adressPerson.getPostleitzahl());
                    personenkonto_SA21.setWohnort(adressPerson.getOrt());
                    personenkonto_SA21.writeSatz(iObjectOutputBuffer);

                    // Counts SA20 and SA21.
                    iActualAnzahl += 2;

                    // Zusatzsatz für Bankverbindung und Zahlungskonditionen, aber nur, wenn nötig
                    Kontenstammdatensatz_SA23 personenkonto_SA23 = new Kontenstammdatensatz_SA23();
                    // SA23 is written only when there is a bank connection or a Zahlungsziel. The
                    // bank account number is set to null; the bank code is set only when a Bank
                    // exists.
                    if ((lBankverbindung != null) || (lZahlziel != null))
                    {
                        if (lBankverbindung != null)
                        {
                            personenkonto_SA23.setBankkontoNr(null);

                            Bank bank = lBankverbindung.getBank();
                            if (bank != null)
                            {
                                personenkonto_SA23.setBankleitzahl(bank.getBlzFibu_AsLongKeepNull());
                            }
                            personenkonto_SA23.setAbweichenderKontoinhaber(lBankverbindung.getKontoinhaber());
                        }
                        personenkonto_SA23.setZieltage(lZahlziel);
                        personenkonto_SA23.writeSatz(iObjectOutputBuffer);

                        iActualAnzahl++;
                    }

                    // Person als exportiert markieren
                    lPerson = lPersKonto.getPerson();
                    // Marks the person as exported and keeps it in exportiertePersonen, which
                    // finishPersonenkontenInterface saves.
                    lPerson.setFibuExportStatus(Person.EXPORT_STATUS_EXPORTIERT);
                    lPerson.setFibuTimestamp(Uhr.getTime());
                    exportiertePersonen.put(lPerson.getId(), lPerson);

                    iExportiertePersonenkonten.put(lPersKonto.getHashMapId(), lPersKonto);
                }
            }

            // Cleared so that the next position does not go over the same accounts again.
            personen.clear();
        }

        // Buchungssatz
        Buchungssatz_SA40 lBuchungssatz = new Buchungssatz_SA40();

        Money lBetrag = currentPosition.getGesamtSumme();

        // Stammsatz 4 (Buchungssatz)
        lBuchungssatz.setKontoNr(getKompletteDebitorenNummer(currentDebitorNummer));
        lBuchungssatz.setBetrag(FibuInterfacesUtils.getWertAbsolutOhneDezimaltrennzeichen(lBetrag.getWert()));
        // The amount is passed through FibuInterfacesUtils, and its sign is set separately from
        // the Soll side (true) and the booking type Rechnung.
        lBuchungssatz.setVorzeichen(Buchungssatz_SA40.getVorzeichen(lBetrag, true, Buchungssatz_SA40.BUCHUNGSART_RECHNUNG));

        RechnungsSteuer lSteuer = currentPosition.getRechnungsSteuer();
        if (lSteuer != null)
        {
            lBuchungssatz.setSteuerschluessel(lSteuer.getUmsatzsteuer().getSteuerSchluessel());
        }

        lBuchungssatz.setBelegNr(currentRechnung.getNummer().toString());
        lBuchungssatz.setBelegDatum(currentRechnung.getDatum());
        // The offset account is the revenue account derived from the position's Sachkonto.
        lBuchungssatz.setGegenkontoNr(getKompletteSachkontoNummer(getErloeskonto(getSachkonto().getSachkontoNr())));

        Leistung leistung = currentPosition.getLeistung();
        // getKostentraegerNummer is called in every case, so each position needs a Leistung.
        Long kostentraegerNr = leistung.getKostentraegerNummer();
        // With the Kostentraeger flag, the Leistung's Kostentraeger number takes the Kostenstelle
        // field when it is set; otherwise the position's Kostenstelle is used.
        if (isKostentraeger)
        {
            if (kostentraegerNr == null)
            {
                lBuchungssatz.setKostenstelle(currentPosition.getKostenstelle());
            }
            else
            {
                lBuchungssatz.setKostenstelle(kostentraegerNr);
            }
        }
        else
        {
            lBuchungssatz.setKostenstelle(currentPosition.getKostenstelle());
        }

        if (iFaelligkeitDatum != null)
        {
            lBuchungssatz.setFaelligkeitDatum(iFaelligkeitDatum);
        }

        // Storno invoices carry the optional text key in the filler field.
        if (currentRechnung.isStornoRechnung() && iTextSchluessel != null)
        {
            lBuchungssatz.setFiller(iTextSchluessel);
        }
        lBuchungssatz.writeSatz(iObjectOutputBuffer);

        // Ergänzungssatz
        Buchungssatz_SA41 lBuchungErgaenzung = new Buchungssatz_SA41();
        lBuchungErgaenzung.setBuchungstext(getBuchungstextPosition());
        // When a Kostentraeger number took the Kostenstelle field, SA41 carries ZBV number "09"
        // and the position's Kostenstelle as data. A null Kostenstelle becomes an empty string,
        // and fillWith fills it with "0" to 11 characters.
        if (isKostentraeger && (kostentraegerNr != null))
        {
            lBuchungErgaenzung.setZBVNummer("09");

            String kostenstelleString = null;
            if (currentPosition.getKostenstelle() != null)
            {
                kostenstelleString = currentPosition.getKostenstelle().toString();
            }
            String dateninhalt = DanUtil.fillWith(DanString.getEmptyStringForNull(kostenstelleString), 11, "0", true);

            lBuchungErgaenzung.setDateninhalt(dateninhalt);
        }
        lBuchungErgaenzung.writeSatz(iObjectOutputBuffer);

        // Counts SA40 and SA41 and adds the signed amount of the position.
        iActualAnzahl += 2;
        iActualBetrag = iActualBetrag.add(lBetrag);
    }

    @Override
    protected boolean schreibeCurrentRechnung() throws Exception
    {
        // Skips the flush when the invoice wrote nothing.
        if (iObjectOutputBuffer.length() > 0)
            flushRechnung();

        return true;
    }

    private void flushRechnung() throws Exception
    {
        // In per-invoice mode writeSummensatz has already moved and zeroed the counters, so
        // nothing is added twice here.
        aktualisiereSummensatz();

        outputBuffer.append(iObjectOutputBuffer);

        iObjectOutputBuffer.setLength(0);
    }

    private void aktualisiereSummensatz()
    {
        iSummensatz.addAnzahl(iActualAnzahl);
        iSummensatz.addBetrag(iActualBetrag);

        initSummenBuffer();
    }

    @Override
    protected boolean loescheCurrentRechnung() throws Exception
    {
        // Drops the buffered records and counters; totals already moved into iSummensatz stay.
        iObjectOutputBuffer.setLength(0);

        initSummenBuffer();

        return true;
    }

    private void initSummenBuffer()
    {
        iActualAnzahl = 0;
        iActualBetrag = Money.createMoneyMitBetragNull();
    }

    /**
     * Writes a payment straight through to outputBuffer, including any records still in
     * iObjectOutputBuffer, and leaves the counters reset.
     */
    @Override
    protected boolean schreibeCurrentZahlung() throws Exception
    {
        writeTeilnehmerSatzAnfang();

        Buchungssatz_SA40 lBuchungssatz = new Buchungssatz_SA40();
        Money lBetrag = currentZahlung.getBetrag();

        if (iFirmensatzProRechnungZahlung)
        {
            writeTeilnehmersatz(currentZahlung.getBelegDatum());

            iSummensatz = new Summensatz();
            // Counts the header just written in per-invoice mode.
            iActualAnzahl = 1;
        }
        // Adds the pending count: the header when one was just written, otherwise whatever is
        // still pending.
        iSummensatz.addAnzahl(iActualAnzahl);

        // Stammsatz 4 (Buchungssatz)
        lBuchungssatz.setKontoNr(getKompletteDebitorenNummer(currentDebitorNummer));
        lBuchungssatz.setBetrag(FibuInterfacesUtils.getWertAbsolutOhneDezimaltrennzeichen(lBetrag.getWert()));
        // The sign follows the payment's side, and the offset account is the bank account's Fibu
        // number.
        lBuchungssatz.setVorzeichen(Buchungssatz_SA40.getVorzeichen(lBetrag, currentZahlung.isSollKontoseite(), Buchungssatz_SA40.BUCHUNGSART_ZAHLUNG));
        lBuchungssatz.setBelegNr(currentZahlung.getRechnung().getNummer().toString());
        lBuchungssatz.setBelegDatum(currentZahlung.getBelegDatum());

        lBuchungssatz.setGegenkontoNr(getKompletteSachkontoNummer(currentBankkontoFibuNummer));

        lBuchungssatz.writeSatz(iObjectOutputBuffer);

        // Ergänzungssatz
        Buchungssatz_SA41 lBuchungErgaenzung = new Buchungssatz_SA41();
        lBuchungErgaenzung.setBuchungstext(currentZahlung.getBuchungsText());
        lBuchungErgaenzung.writeSatz(iObjectOutputBuffer);

        iSummensatz.addAnzahl(2);

        // Haben-side payments are subtracted from the total, e.g. 100 on the Haben side adds -100.
        if (!currentZahlung.isSollKontoseite())
            lBetrag = lBetrag.negate();
        iSummensatz.addBetrag(lBetrag);

        if (iFirmensatzProRechnungZahlung)
        {
            writeSummensatz();
        }

        outputBuffer.append(iObjectOutputBuffer);

        iObjectOutputBuffer.setLength(0);

        initSummenBuffer();

        return true;
    }

    @Override
    protected boolean schreibeSteuerPosition(RechnungsSteuer pSteuerposition) throws Exception
    {
        // Tax record: debtor account with the tax's Steuerschlüssel against the tax's Sachkonto.
        Buchungssatz_SA40 lBuchungssatz = new Buchungssatz_SA40();

        Money lBetrag = pSteuerposition.getGesamtSumme();
        Umsatzsteuer lUmsatzsteuer = pSteuerposition.getUmsatzsteuer();

        // Stammsatz 4 (Buchungssatz)
        lBuchungssatz.setKontoNr(getKompletteDebitorenNummer(currentDebitorNummer));
        lBuchungssatz.setBetrag(FibuInterfacesUtils.getWertAbsolutOhneDezimaltrennzeichen(lBetrag.getWert()));
        lBuchungssatz.setVorzeichen(Buchungssatz_SA40.getVorzeichen(lBetrag, true, Buchungssatz_SA40.BUCHUNGSART_RECHNUNG));

        lBuchungssatz.setSteuerschluessel(lUmsatzsteuer.getSteuerSchluessel());

        lBuchungssatz.setBelegNr(currentRechnung.getNummer().toString());
        lBuchungssatz.setBelegDatum(currentRechnung.getDatum());

        lBuchungssatz.setGegenkontoNr(getKompletteSachkontoNummer(lUmsatzsteuer.getSachkonto().getSachkontoNr()));

        if (currentRechnung.isStornoRechnung() && iTextSchluessel != null)
        {
            lBuchungssatz.setFiller(iTextSchluessel);
        }
        lBuchungssatz.writeSatz(iObjectOutputBuffer);

        // Ergänzungssatz
        Buchungssatz_SA41 lBuchungErgaenzung = new Buchungssatz_SA41();
        lBuchungErgaenzung.setBuchungstext(getBuchungstextSteuerPosition(pSteuerposition));
        lBuchungErgaenzung.writeSatz(iObjectOutputBuffer);

        iIndexSteuerposition++;
        iActualAnzahl += 2;
        iActualBetrag = iActualBetrag.add(lBetrag);

        // In per-invoice mode the trailer follows the last tax record, e.g. after the second of
        // two tax rates.
        if (iFirmensatzProRechnungZahlung && iIndexSteuerposition == currentRechnung.getRechnungsSteuern().size())
        {
            aktualisiereSummensatz();
            writeSummensatz();
        }

        return true;
    }

    @Override
    protected void finishPersonenkontenInterface() throws Exception
    {
        // Saves the persons marked as exported, then the Mandant with its last export time.
        TransactionHandler.save(new ArrayList(exportiertePersonen.values()));
        // update Mandant
        mandant.setLastFibuExport(Uhr.getTime());
        TransactionHandler.save(mandant);
    }

    @Override
    protected void finishInterface() throws Exception
    {
        // Non-per-invoice mode writes its single trailer here.
        if (!iFirmensatzProRechnungZahlung)
        {
            writeSummensatz();
        }

        // Appended before super.finishInterface, so the records still buffered are in outputBuffer
        // when the base class finishes.
        outputBuffer.append(iObjectOutputBuffer);

        super.finishInterface();

        finishPersonenkontenInterface();
    }

    @Override
    public boolean canExportSteuerPositionen()
    {
        return true;
    }

    /**
     * With the Unterkonto flag the number goes out as stored; otherwise it is multiplied by 100.
     */
    private Long getKompletteDebitorenNummer(Long pKontonummer)
    {
        if (iDebitorenMitUnterkonto)
        {
            return pKontonummer;
        }
        else
        {
            return getKompletteKontonummer(pKontonummer);
        }
    }

    private Long getKompletteSachkontoNummer(Long pKontonummer)
    {
        if (iSachkontoMitUnterkonto)
        {
            return pKontonummer;
        }
        else
        {
            return getKompletteKontonummer(pKontonummer);
        }
    }

    /**
     * E.g. 12345 becomes 1234500, and null becomes 0.
     */
    private Long getKompletteKontonummer(Long pKontonummer)
    {
        if (pKontonummer != null)
        {
            return new Long((pKontonummer.longValue() * 100));
        }
        else
        {
            return NULL;
        }
    }

    @Override
    public boolean canExportZahlungen() throws Exception
    {
        return CAN_EXPORT_ZAHLUNGEN;
    }

}
