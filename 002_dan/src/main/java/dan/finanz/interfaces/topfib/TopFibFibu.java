/*
 * Builds a comma-separated booking file for an accounting export from invoices, invoice positions,
 * tax positions and payments. Each record is filled into an inner Buchungssatz, whose setters cut
 * or reject field values, and whose writeSatz appends one CRLF-terminated line to
 * objectOutputBuffer. For invoices, the first position of a new invoice, debtor or resident first
 * writes a header record on the debtor account and then one record per position. These records
 * wait in objectOutputBuffer until schreibeCurrentRechnung moves them to the inherited
 * outputBuffer, and they are dropped on an ExportException or by loescheCurrentRechnung; payments
 * are moved at once. initiateInterface must run first, because it reads the options and writes the
 * header line. finishInterface saves every person whose master data went into the file, which
 * happens only on the first record for that person.
 */
package dan.finanz.interfaces.topfib;

import dan.controlling.systemproperties.customids.CustomID197366;
import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.Bankverbindung;
import dan.finanz.interfaces.ExportException;
import dan.finanz.interfaces.Personenkonto;
import dan.finanz.interfaces.util.FibuInterfacesUtils;
import dan.stammdaten.businessObjects.Bank;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.Staat;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.DanDate;
import dan.util.DanString;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Uhr;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TopFibFibu extends AbstractFibuInterface
{
    /**
     * Returned by canExportZahlungen, so payment blocks are offered for this interface.
     */
    public static final boolean CAN_EXPORT_ZAHLUNGEN = true;

    /**
     *  Datentrenner des Exportfiles ist Komma
     */
    private final char trennzeichen = ',';

    /** wurden fehler gefunden?*/
    private boolean isRechnungOK = true;
    /**
     * Invoice id and debtor number of the last header record written; both start at 0 so that a
     * first position normally differs from them and gets a header record.
     */
    private Long currentRechnungId = new Long(0);
    private Long currentDebitorNr = new Long(0);


    /**
     * Records of the invoice being built; they reach outputBuffer only through
     * schreibeCurrentRechnung or a payment flush, and are cleared when the invoice fails.
     */
    private StringBuffer objectOutputBuffer = new StringBuffer();

    //Kundenspezifische Parameter aus dem FibuMandant
    private String iFirmennummer;
    /**
     * Option flags set in initiateInterface; each is true only when its parameter is exactly "1".
     */
    private boolean iBewohnernameInBelegNr2;
    private boolean iVersicherNrAktenzeichenInBelegNr2;
    private boolean iSonderbehandlungZahlungen;
    /**
     * Set once a person's master data has been written; finishInterface checks it before saving
     * persons and the mandant.
     */
    private boolean isUpdateMandant = false;
    /**
     * Offset accounts for payments on Sozialhilfe and Pflegekasse invoices; they stay null when
     * the parameter is absent, and payments then keep the bank account.
     */
    private Long iMitbuchKontoSoz;
    private Long iMitbuchKontoPK;



    /**
     * Only passes the arguments on; the firm number and option fields stay unset until
     * initiateInterface reads them.
     */
    public TopFibFibu(DanConnection danConnection, final String pUebergabeTyp)
            throws Exception
    {
        super(danConnection, pUebergabeTyp);
    }

    /**
     *   Inhalt des Buchungssatzes
     **/
    private class Buchungssatz
    {
        /**
         * Every field starts as null, and writeSatz writes a null as an empty or quoted-empty
         * column; only buchungsdatum must be set before writeSatz, because it is dereferenced
         * there.
         */
        private Long   kontonummer = null;
        private DanDate belegdatum = null;
        private String belegnummer = null;
        private String belegnummer2 = null;
        private Long   gegenkonto = null;
        private String buchungstext = null;
        private Long   steuerschluessel = null;
        private BigDecimal   betragBrutto = null;
        private Long   kostenstelle = null;
        private DanDate   buchungsdatum = null;

        private String nachname = null;
        private String vorname = null;
        private String strasse = null;
        private String land = null;
        private String plz = null;
        private String ort = null;
        private String telefon = null;
        private String telefax = null;
        private Long blz = null;
        private String bankkonto = null;
        private String bankname = null;
        private String kurzbez = null;
        private String bezeichnung = null;
        private String zahlungsart = null;
        private String kontoMahnen = null;
        private String email = null;
        private String webadresse = null;

        public void setBetragBrutto(final BigDecimal pBetragBrutto)
        {
            betragBrutto = pBetragBrutto;
        }

        public void setBuchungsdatum(final DanDate pBuchungsdatum)
        {
            buchungsdatum = pBuchungsdatum;
        }

        public void setBelegdatum(final DanDate pBelegdatum)
        {
            belegdatum = pBelegdatum;
        }

        public void setBuchungstext(String pBuchungstext)
        {
            // A null text becomes "", and a text longer than 40 characters is cut to its first 40
            // with a warning; for example, a 45-character text keeps characters 0 to 39, and the
            // record is still written.
            if (pBuchungstext != null)
            {
                if (pBuchungstext.length() > 40)
                {
                    pBuchungstext = pBuchungstext.substring(0, 40);
                    addExportErrorMessage(getBuchungstextCutMessage());
                }
            }
            else
            {
                pBuchungstext = "";
            }
            buchungstext = pBuchungstext;
        }

        public void setSteuerschluessel(final Long pSteuerschluessel)
        {
            // A key above 99 only adds an error message and leaves the field unchanged (null in a
            // fresh record), so the record is written without a key and no exception stops it.
            if ((pSteuerschluessel != null) && (pSteuerschluessel > 99))
            {
                addExportErrorMessage(getSteuerschluesselMessage(pSteuerschluessel));
            }
            else
            {
                steuerschluessel = pSteuerschluessel;
            }
        }

        public void setGegenkonto(final Long pGegenkonto)
                throws ExportException, Exception
        {
            // Account numbers may have at most 15 digits; a longer one adds a message and throws
            // ExportException, which makes schreibeCurrentRechnungsPosition drop the whole pending
            // invoice.
            if (pGegenkonto > 999999999999999L)
            {
                addExportErrorMessage(getKontoNumberTooLongMessage(pGegenkonto));
                throw new ExportException();
            }
            else
            {
                gegenkonto = pGegenkonto;
            }
        }

        public void setKontonummer(final Long pKontonummer)
                throws ExportException, Exception
        {
            if (pKontonummer > 999999999999999L)
            {
                addExportErrorMessage(getKontoNumberTooLongMessage(pKontonummer));
                throw new ExportException();
            }
            else
            {
                kontonummer = pKontonummer;
            }
        }

        public void setBelegnummer(final String pBelegnummer)
                throws ExportException, Exception
        {
            // Unlike belegnummer2, an over-long document number is an error: more than 15
            // characters throws ExportException instead of being cut.
            if (pBelegnummer.length() > 15)
            {
                addExportErrorMessage(getBelegNumberTooLongMessage());
                throw new ExportException();
            }
            else
            {
                belegnummer = pBelegnummer;
            }
        }

        public void setBelegnummer2(String pBelegnummer2)
                throws ExportException, Exception
        {
            // The second document number is cut to 15 characters without any message, for example
            // a resident name or insurance number that is too long.
            if (pBelegnummer2.length() > 15)
            {
                pBelegnummer2 = pBelegnummer2.substring(0, 15);
            }
            belegnummer2 = pBelegnummer2;
        }

        public void setKostenstelle(final Long pKostenstelle)
        {
            kostenstelle = pKostenstelle;
        }

        public String getBankkonto()
        {
            return bankkonto;
        }


        public void setBankkonto(final String pBankkonto)
        {
            bankkonto = pBankkonto;
        }


        public String getBankname()
        {
            return bankname;
        }


        public void setBankname(final String pBankname)
        {
            // The name and address setters cut to the width of their column: 40 for names, street,
            // city and the two descriptions, 3 for country, 8 for postcode and 20 for phone and
            // fax; null passes through unchanged.
            if ((pBankname != null) && (pBankname.length() > 40))
                {
                bankname = pBankname.substring(0, 40);
            }
            else
                {
                bankname = pBankname;
            }
        }


        public String getBezeichnung()
        {
            return bezeichnung;
        }


        public void setBezeichnung(final String pBezeichnung)
        {
            if ((pBezeichnung != null) && (pBezeichnung.length() > 40))
                {
                bezeichnung = pBezeichnung.substring(0, 40);
            }
            else
                {
                bezeichnung = pBezeichnung;
            }
        }


        public Long getBlz()
        {
            return blz;
        }


        public void setBlz(final Long pBlz)
        {
            blz = pBlz;
        }


        public String getEmail()
        {
            return email;
        }


        public void setEmail(final String pEmail)
        {
            email = pEmail;
        }


        public String getKurzbez()
        {
            return kurzbez;
        }


        public void setKurzbez(final String pKurzbez)
        {
            if ((pKurzbez != null) && (pKurzbez.length() > 40))
                {
                kurzbez = pKurzbez.substring(0, 40);
            }
            else
                {
                kurzbez = pKurzbez;
            }
        }


        public String getLand()
        {
            return land;
        }


        public void setLand(final String pLand)
        {
            if ((pLand != null) && (pLand.length() > 3))
                {
                land = pLand.substring(0, 3);
            }
            else
                {
                land = pLand;
            }
        }


        public String getNachname()
        {
            return nachname;
        }


        public void setNachname(final String pNachname)
        {
            if ((pNachname != null) && (pNachname.length() > 40))
                {
                nachname = pNachname.substring(0, 40);
            }
            else
                {
                nachname = pNachname;
            }
        }


        public String getOrt()
        {
            return ort;
        }


        public void setOrt(final String pOrt)
        {
            if ((pOrt != null) && (pOrt.length() > 40))
                {
                ort = pOrt.substring(0, 40);
            }
            else
                {
                ort = pOrt;
            }
        }


        public String getPlz()
        {
            return plz;
        }


        public void setPlz(final String pPlz)
        {
            if ((pPlz != null) && (pPlz.length() > 8))
                {
                plz = pPlz.substring(0, 8);
            }
            else
                {
                plz = pPlz;
            }
        }


        public String getStrasse()
        {
            return strasse;
        }


        public void setStrasse(final String pStrasse)
        {
            if ((pStrasse != null) && (pStrasse.length() > 40))
                {
                strasse = pStrasse.substring(0, 40);
            }
            else
                {
                strasse = pStrasse;
            }
        }


        public String getTelefax()
        {
            return telefax;
        }


        public void setTelefax(final String pTelefax)
        {
            if ((pTelefax != null) && (pTelefax.length() > 20))
                {
                telefax = pTelefax.substring(0, 20);
            }
            else
                {
                telefax = pTelefax;
            }
        }


        public String getTelefon()
        {
            return telefon;
        }


        public void setTelefon(final String pTelefon)
        {
            if ((pTelefon != null) && (pTelefon.length() > 20))
                {
                telefon = pTelefon.substring(0, 20);
            }
            else
                {
                telefon = pTelefon;
            }
        }


        public String getVorname()
        {
            return vorname;
        }


        public void setVorname(final String pVorname)
        {
            if ((pVorname != null) && (pVorname.length() > 40))
                {
                vorname = pVorname.substring(0, 40);
            }
            else
                {
                vorname = pVorname;
            }
        }


        public String getWebadresse()
        {
            return webadresse;
        }


        public void setWebadresse(final String pWebadresse)
        {
            webadresse = pWebadresse;
        }


        public String getZahlungsart()
        {
            return zahlungsart;
        }


        public void setZahlungsart(final String pZahlungsart)
        {
            zahlungsart = pZahlungsart;
        }


        public void setKontoMahnen(final String pKontoMahnen)
        {
            kontoMahnen = pKontoMahnen;
        }

        /**
         * konvertiere Buchungsatz in einen String und haenge ihn an den objectOutputBuffer an
         * @throws Exception
         */
        public void writeSatz()
                throws Exception
        {
            // Columns follow a fixed order, beginning with the firm number; the konstantString
            // calls with trennzeichen sit between the filled fields, so changing any of their
            // counts moves every field that follows.
            objectOutputBuffer.append(iFirmennummer); //Firmennummer im Satz

            objectOutputBuffer.append(trennzeichen); //Hauptkonto
            objectOutputBuffer.append(DanString.getEmptyStringForNull(kontonummer));

            objectOutputBuffer.append(trennzeichen); //Belegdatum
            objectOutputBuffer.append(DanString.getFormattedString(belegdatum, false));

            objectOutputBuffer.append(DanString.konstantString("", trennzeichen, 3, true));

            // Text fields go through getQuotedString, so a null text becomes two quote characters,
            // while numbers, country, postcode and phone are written bare and a null one leaves
            // the column empty.
            objectOutputBuffer.append(DanString.getEmptyStringForNull(getQuotedString(belegnummer)));

            objectOutputBuffer.append(trennzeichen); //Gegenkonto
            objectOutputBuffer.append(DanString.getEmptyStringForNull(gegenkonto));

            objectOutputBuffer.append(DanString.konstantString("", trennzeichen, 2, true));

            objectOutputBuffer.append(DanString.getEmptyStringForNull(getQuotedString(buchungstext)));

            objectOutputBuffer.append(trennzeichen); //Steuerschlüssel
            objectOutputBuffer.append(DanString.getEmptyStringForNull(steuerschluessel));

            objectOutputBuffer.append(trennzeichen); //Betrag
            // getFullCurrency forces two decimals; for example, an amount 12.5 is written as
            // 12.50, and a null amount arrives as "" and is written as .00.
            objectOutputBuffer.append(getFullCurrency(
                    DanString.getEmptyStringForNull(betragBrutto, false)));

            objectOutputBuffer.append(trennzeichen); //Kostenstelle
            objectOutputBuffer.append(DanString.getEmptyStringForNull(kostenstelle));

            objectOutputBuffer.append(DanString.konstantString("", trennzeichen, 8, true));

            // The booking period is written as month and year without a separator; a null
            // buchungsdatum would fail here before the record ends.
            objectOutputBuffer.append(DanString.getEmptyStringForNull(buchungsdatum.toMonthYearNonDelimiterString()));

            objectOutputBuffer.append(DanString.konstantString("", trennzeichen, 15, true));

            objectOutputBuffer.append(DanString.getEmptyStringForNull(getQuotedString(nachname))); //Name und Vorname
            objectOutputBuffer.append(trennzeichen);
            objectOutputBuffer.append(DanString.getEmptyStringForNull(getQuotedString(vorname)));

            objectOutputBuffer.append(DanString.konstantString("", trennzeichen, 2, true));

            objectOutputBuffer.append(DanString.getEmptyStringForNull( getQuotedString(strasse)));

            objectOutputBuffer.append(trennzeichen); //Land, PLZ und Ort
            objectOutputBuffer.append(DanString.getEmptyStringForNull(land));
            objectOutputBuffer.append(trennzeichen);
            objectOutputBuffer.append(DanString.getEmptyStringForNull(plz));
            objectOutputBuffer.append(trennzeichen);
            objectOutputBuffer.append(DanString.getEmptyStringForNull(getQuotedString(ort)));

            objectOutputBuffer.append(DanString.konstantString("", trennzeichen, 4, true));

            objectOutputBuffer.append(DanString.getEmptyStringForNull(telefon));

            objectOutputBuffer.append(DanString.konstantString("", trennzeichen, 3, true));

            objectOutputBuffer.append(DanString.getEmptyStringForNull(getQuotedString(telefax)));

            objectOutputBuffer.append(DanString.konstantString("", trennzeichen, 2, true));
            objectOutputBuffer.append(DanString.getEmptyStringForNull(blz));

            objectOutputBuffer.append(trennzeichen); //Bankkonto
            objectOutputBuffer.append(DanString.getEmptyStringForNull(bankkonto));
            objectOutputBuffer.append(trennzeichen);

            objectOutputBuffer.append(DanString.getEmptyStringForNull(getQuotedString(bankname)));

            objectOutputBuffer.append(DanString.konstantString("", trennzeichen, 2, true));

            objectOutputBuffer.append(DanString.getEmptyStringForNull(getQuotedString(kurzbez)));

            objectOutputBuffer.append(trennzeichen);
            objectOutputBuffer.append(DanString.getEmptyStringForNull(getQuotedString(bezeichnung)));

            objectOutputBuffer.append(DanString.konstantString("", trennzeichen, 2, true));

            objectOutputBuffer.append(DanString.getEmptyStringForNull(zahlungsart));

            objectOutputBuffer.append(trennzeichen);
            objectOutputBuffer.append(DanString.getEmptyStringForNull(getQuotedString(belegnummer2)));

            objectOutputBuffer.append(DanString.konstantString("", trennzeichen, 16, true));

            objectOutputBuffer.append(DanString.getEmptyStringForNull(kontoMahnen));

            objectOutputBuffer.append(trennzeichen);
            objectOutputBuffer.append(DanString.konstantString("", trennzeichen, 21,
                    true));
            //Email
            objectOutputBuffer.append(DanString.getEmptyStringForNull(getQuotedString(email)));

            objectOutputBuffer.append(trennzeichen);
            objectOutputBuffer.append(DanString.getEmptyStringForNull(getQuotedString(webadresse))); //Internet

            objectOutputBuffer.append(DanString.konstantString("", trennzeichen, 2,
                    true));
            // The CRLF ends the line, so each Buchungssatz becomes exactly one line of the file.
            writeSatzendeKennzeichen(objectOutputBuffer);
        }

    }

    /**
     * Schreibe Rechnungsposition. Bei einer neuen Rechnung, einem neuen Debitor oder
     * einem neuen Bewohner wird zuerst der Rechnungssatz geschrieben, danach der
     * Positionssatz. Tritt dabei ein Exportfehler auf, wird der Rechnungspuffer verworfen.
     * @return boolean
     * @throws Exception
     */
    protected boolean schreibeCurrentRechnungsPosition()
            throws Exception
    {
        try
        {
            // A header is needed when the invoice id or the debtor number differs from the last
            // header, or when the resident changed; for example, three positions of the same
            // invoice and debtor give one header and three position records.
            if (!
                    (currentRechnungId.equals(currentRechnung.getId()) &&
                     currentDebitorNr.equals(currentDebitorNummer)
                     ) || isNewBewohner)
            {
                isNewRechnung = true;
                // Clearing the failure flag lets a new invoice be written even if the previous
                // invoice failed.
                isRechnungOK = true;
                if (isRechnungOK)
                {
                    schreibeRechnungsSatz();
                }
            }
            // Reached with false only for further positions of an invoice that failed earlier, so
            // the rest of that invoice is skipped without writing anything.
            if (!isRechnungOK)
            {
                return false;
            }
            schreibePositionsSatz();

            return true;
        }
        catch (ExportException ex)
        {
            // Pending records of this invoice are discarded and the flag marks it as failed. If
            // the header itself failed, currentRechnungId was not yet updated, so the next
            // position tries the header again.
            objectOutputBuffer.setLength(0);
            isRechnungOK = false;
            return false;
        }
        catch (Exception ex)
        {
            // Other exceptions are passed on unchanged, and the pending buffer is kept.
            throw ex;
        }
    }


    /**
     * schreibt den Rechnungssatz entsprechend der Struktur der TOPFIB-Schnittstelle
     * @throws Exception
     */
    private void schreibeRechnungsSatz()
            throws Exception
    {
        //------ Rechnungs-Satz schreiben ----------------

        Buchungssatz buchungssatz = new Buchungssatz();

        // The header books the invoice total on the debtor account against account 0, while the
        // position records book the negated amounts against the debtor.
        buchungssatz.setKontonummer(
                currentDebitorNummer);
        buchungssatz.setBelegdatum(currentRechnung.getDatum());
        buchungssatz.setBelegnummer(currentRechnung.getNummer().toString());

        // When both options are on, a non-empty insurance number replaces the resident name
        // because it is set later; an empty one keeps the resident name.
        if (iBewohnernameInBelegNr2)
        {
            buchungssatz.setBelegnummer2(currentPosition.getBewohner().toString());
        }

        if (iVersicherNrAktenzeichenInBelegNr2)
        {
            String lVers = FibuInterfacesUtils.getVersicherungsNr(currentPosition.getBewohner(),
                    currentRechnung,
                    getVersicherungsNrAktenzeichenMap(),
                    false);
            if (DanUtil.isNotEmpty(lVers))
            {
                buchungssatz.setBelegnummer2(lVers);
            }
        }

        buchungssatz.setGegenkonto(new Long(0));
        buchungssatz.setBuchungstext(getBuchungstextRechnung());

        buchungssatz.setBetragBrutto(currentRechnung.getGesamtSumme().getWert());
        // getBuchungsdatum combines the invoice date with the position's valid-from date; the same
        // rule is used for the position records.
        buchungssatz.setBuchungsdatum(getBuchungsdatum(currentRechnung.getDatum(),
                currentPosition.getGueltigVon()));

        // While this custom setting is active, every header carries "NEIN" in the dunning column.
        if (CustomID197366.isAktive())
            buchungssatz.setKontoMahnen("NEIN");

        // Master data is attached only when the debtor number maps to a Personenkonto whose person
        // is not yet in exportiertePersonen, so only the first record per person in a run carries
        // it.
        if (personen.containsKey(currentDebitorNummer))
        {
            Personenkonto persKonto = personen.get(
                    currentDebitorNummer);

            //Personendaten nur einmal exportieren, auch wenn das Personenkonto mehrfach angesprochen wird
            if (!exportiertePersonen.containsKey(persKonto.getPerson().getId()))
            {
                Person person = persKonto.getPerson();
                Bankverbindung bankverbindung = getBankverbindung(persKonto);

                buchungssatz.setVorname(person.getVorname());
                buchungssatz.setNachname(person.getNachname());

                // The name comes from the account's person, but the address comes from its address
                // person, which may be a different person.
                Person adressPerson = persKonto.getAdressPerson();

                setAdressdaten(buchungssatz, adressPerson);

                //Bei angegebener Bankverbindung diese auch anlegen
                if (bankverbindung != null)
                {
                    // The bank account column stays empty; only the bank code and bank name are
                    // filled, and only when a Bank is present.
                    buchungssatz.setBankkonto(null);
                    Bank bank = bankverbindung.getBank();
                    if (bank != null)
                    {
                        buchungssatz.setBlz(bank.getBlzFibu_AsLongKeepNull());
                        buchungssatz.setBankname(bank.getName());
                    }
                    // "E" is written when direct debit is allowed, and "N" when it is not.
                    if (bankverbindung.isLastschriftErlaubt())
                    {
                        buchungssatz.setZahlungsart("E");
                    }
                    else
                    {
                        buchungssatz.setZahlungsart("N");
                    }

                }

                //Kurzbezeichnung = Nachname, Vorname
                String kurzBez = buchungssatz.getNachname();
                String bezeichnung = "";

                // With Nachname N and Vorname V, kurzbez becomes "N, V" and bezeichnung becomes "V
                // N"; without a first name, both are just N.
                if (buchungssatz.getVorname() != null)
                {
                    kurzBez = kurzBez + ", " + buchungssatz.getVorname();
                    bezeichnung = buchungssatz.getVorname() + " " +
                            buchungssatz.getNachname();
                }
                else
                {
                    bezeichnung = buchungssatz.getNachname();
                }

                buchungssatz.setKurzbez(kurzBez);

                buchungssatz.setBezeichnung(bezeichnung);

                // The person is marked and collected here, but it is saved only in
                // finishInterface.
                person.setFibuExportStatus(Person.EXPORT_STATUS_EXPORTIERT);
                person.setFibuTimestamp(Uhr.getTime());
                exportiertePersonen.put(person.getId(), person);

                isUpdateMandant = true;
            }
        }
        
        //Satz in den Rechnungs-Buffer schreiben
        buchungssatz.writeSatz();

        // These are updated only after writeSatz succeeds, so a header that threw leaves the
        // previous ids in place.
        currentRechnungId = currentRechnung.getId();
        currentDebitorNr = currentDebitorNummer;
    }

    private void setAdressdaten(Buchungssatz buchungssatz, Person pPerson)
    {
        buchungssatz.setStrasse(pPerson.getStrasse());
        // The country is set only when a Staat exists; otherwise the column stays empty.
        Staat land = pPerson.getLand();
        if (land != null)
        {
            buchungssatz.setLand(land.getKuerzel());
        }

        buchungssatz.setPlz(pPerson.getPostleitzahl());

        buchungssatz.setOrt(pPerson.getOrt());

        // The business phone and fax values are preferred, and the private ones are used only when
        // the business value is null.
        if(pPerson.getValue("TELEFON_DIENSTLICH") != null)
        {
            buchungssatz.setTelefon((String)pPerson.getValue("TELEFON_DIENSTLICH"));
        }
        else
        {
            buchungssatz.setTelefon(pPerson.getTelefonPrivat());
        }

        if(pPerson.getValue("FAX_DIENSTLICH") != null)
        {
            buchungssatz.setTelefax((String)pPerson.getValue("FAX_DIENSTLICH"));
        }
        else
            buchungssatz.setTelefax(pPerson.getTelefaxPrivat());


        buchungssatz.setEmail(pPerson.getEmail());
        buchungssatz.setWebadresse(pPerson.getHomepage());
    }

    /**
     * schreibt den Positionssatz der aktuellen Rechnungsposition
     * @throws Exception
     */
    private void schreibePositionsSatz()
            throws Exception
    {

        Buchungssatz buchungssatz = new Buchungssatz();
        //Position
        Sachkonto sachkonto = getSachkonto();
        Long kostenstelle = currentPosition.getKostenstelle();

        // The revenue account comes from the position's Sachkonto number through getErloeskonto,
        // and the debtor is the offset account.
        buchungssatz.setKontonummer(getErloeskonto(sachkonto.getSachkontoNr()));
        buchungssatz.setBelegdatum(currentRechnung.getDatum());
        buchungssatz.setBelegnummer(currentRechnung.getNummer().toString());

        buchungssatz.setGegenkonto(currentDebitorNummer);
        buchungssatz.setBuchungstext(getBuchungstextPosition());

        // The sign is reversed against the header; for example, a single position of 100.00 is
        // written as -100.00 under a header of 100.00.
        buchungssatz.setBetragBrutto(currentPosition.getGesamtSumme().negate().getWert());
        buchungssatz.setBuchungsdatum(getBuchungsdatum(currentRechnung.getDatum(),
                currentPosition.getGueltigVon()));

        // Without a cost centre the column is left empty.
        if (kostenstelle != null)
        {
            buchungssatz.setKostenstelle(kostenstelle);
        }

        buchungssatz.writeSatz();
    }


    protected void initiateInterface()
            throws Exception
    {
        // The superclass runs first, since the parameters and option values read below come from
        // it.
        super.initiateInterface();

        //eindeutige Firmennummer als Id
        iFirmennummer = parameters.get(
                "MANDANT_FIBU_TOPFIB_FIRMENNUMMER").getParameterValue();
        // A firm number longer than 7 characters stops the whole export before the header line is
        // written.
        if ((iFirmennummer != null) && (iFirmennummer.length() > 7))
        {
            throw new ExportException(getMandantNumberTooLongMessage(iFirmennummer));
        }
        //Einlesen der kundenspezifischen Options

        iBewohnernameInBelegNr2 = "1".equals(getFiBuParameterValue(
                "MANDANT_FIBU_TOPFIB_BELEGNR_2_BEW"));
        iVersicherNrAktenzeichenInBelegNr2 =  "1".equals(
                getFiBuParameterValue("MANDANT_FIBU_TOPFIB_BELEGNR_2_VERSICH"));
        iSonderbehandlungZahlungen = "1".equals(getFiBuParameterValue(
                        "MANDANT_FIBU_TOPFIB_SONDERBEHANDLUNG"));

        //Mitbuchkonten fuer Pflegekasse und Sozialhilfe
        String wert;
        // A present value must be numeric, because new Long throws NumberFormatException
        // otherwise.
        wert = getFiBuParameterValue("MANDANT_FIBU_TOPFIB_MITBUCH_PK");
        if (wert != null)
        {
            iMitbuchKontoPK = new Long(wert);
        }
        wert = getFiBuParameterValue("MANDANT_FIBU_TOPFIB_MITBUCH_SOZ");
        if (wert != null)
        {
            iMitbuchKontoSoz = new Long(wert);
        }

        // The header line goes straight into outputBuffer, ahead of every record, so it is never
        // dropped together with an invoice.
        writeUebergabeOptionen();
    }

    protected void finishInterface()
            throws Exception
    {
        super.finishInterface();

        // Nothing is saved unless a person's master data was written; the flag is reset
        // afterwards, so a second call saves nothing more.
        if (isUpdateMandant)
        {
            TransactionHandler.save(new ArrayList(exportiertePersonen.
                    values()));
            mandant.setLastFibuExport(Uhr.getTime());
            TransactionHandler.save(mandant);
            isUpdateMandant = false;
        }
    }

    /**
     * erzeuge ein ENDE - Byte Array und fuege es in diesen String-Buffer ein
     * @param pBuffer StringBuffer wo das ENDE hinzugefuegt werden soll
     * @throws Exception
     */
    private void writeSatzendeKennzeichen(StringBuffer pBuffer)
            throws Exception
    {
        // CR and LF form the line end of every record and of the header line.
        byte[] endezeichen = new byte[] {'\r', '\n'};
        pBuffer.append(new String(endezeichen));
    }

    /**
     * schreibt die Kopfzeile mit den Uebergabeoptionen
     * @throws Exception
     */
    private void writeUebergabeOptionen()
            throws Exception
    {
        // The header line is 0, ANSI and 1, joined by the separator and followed by CRLF.
        outputBuffer.append(
                "0"
                + trennzeichen
                + "ANSI"
                + trennzeichen
                + "1");

        writeSatzendeKennzeichen(outputBuffer);
    }

    /**
     * Setzt den Wert in Anfuehrungszeichen; null wird zu "".
     *
     * @param value String, Ursprungs-String
     * @return String, String in "xxx"
     */
    private String getQuotedString(final String value)
    {
        // Always returns at least two quote characters; the value itself is inserted as it is.
        return "\"" + DanString.getEmptyStringForNull(value) + "\"";
    }


    /**
     * Formatiere auf zwei Nachkommastellen: "" → ".00",
     * "123" → "123.00", "123.1" → "123.10", "123.12" → "123.12"
     */
    private String getFullCurrency(String currency)
    {
        // More decimals are not rounded: "1.234" stays as it is, "-5" becomes "-5.00", and null is
        // returned as null.
        if (currency != null)
            {
             String nachkomma = "";

             int index = currency.indexOf('.');
             if (index != -1)
             {
                  nachkomma = currency.substring(index + 1);

                  if (nachkomma != null)
                  {
                      if (nachkomma.length() == 1)
                      {
                          currency = currency.concat("0");
                      }
                  }
             }
                 else
            {
                 currency = currency.concat(".00");
             }
        }

        return currency;
    }

    protected boolean schreibeCurrentRechnung()
            throws Exception
    {
        // Moves the records of a finished invoice into the file; after a failure the buffer is
        // already empty, so nothing is written.
        if (objectOutputBuffer.length() > 0)
        {
            outputBuffer.append(objectOutputBuffer);
            objectOutputBuffer.setLength(0);
        }
        return true;
    }

    protected boolean loescheCurrentRechnung()
            throws Exception
    {
        // Drops the pending records of the current invoice without writing them.
        objectOutputBuffer.setLength(0);
        return true;
    }

    /**
     * schreibt die aktuelle Zahlung zwischen Debitor und Bank- bzw. Mitbuchkonto
     */
    protected boolean schreibeCurrentZahlung()
            throws Exception
    {
        Buchungssatz buchungssatz = new Buchungssatz();
        // The Kostentraeger kind of the paid invoice can replace the inherited
        // currentBankkontoFibuNummer itself, not a local copy; if both accounts were set, the
        // Sozialhilfe check runs second and wins.
        if( (iMitbuchKontoPK!=null) && (KostentraegerArt.createPflegekasseKostentraegerArt().equals(currentZahlung.getRechnung().getKostentraegerArt())))
        	currentBankkontoFibuNummer = iMitbuchKontoPK;
        if( (iMitbuchKontoSoz!=null) && (KostentraegerArt.createSozialhilfeKostentraegerArt().equals(currentZahlung.getRechnung().getKostentraegerArt())))
        	currentBankkontoFibuNummer = iMitbuchKontoSoz;
        
        
        // Without the special treatment, a debit-side payment books the debtor against the bank
        // account and any other payment books the reverse; with the special treatment, the bank
        // account is always booked against the debtor.
        if (!iSonderbehandlungZahlungen   && currentZahlung.isSollKontoseite())
        {
            buchungssatz.setKontonummer(currentDebitorNummer);
            buchungssatz.setGegenkonto(currentBankkontoFibuNummer);
        }
        else
        {
            buchungssatz.setKontonummer(currentBankkontoFibuNummer);
            buchungssatz.setGegenkonto(currentDebitorNummer);
        }
        buchungssatz.setBelegdatum(currentZahlung.getBelegDatum());
        // The document number is that of the paid invoice, so a number over 15 characters throws
        // here and is not caught in this method.
        buchungssatz.setBelegnummer(currentZahlung.getRechnung().getNummer().toString());

		// With the special treatment the accounts are fixed, so the signed amount carries the
		// direction; otherwise the unsigned amount is used and the account swap above carries it.
		if (iSonderbehandlungZahlungen)
		{
			buchungssatz.setBetragBrutto(currentZahlung.
										 getBetragMitVorzeichen().
										 getWert());
		}
		else
		{
			buchungssatz.setBetragBrutto(currentZahlung.getBetrag().
										 getWert());

		}
        buchungssatz.setBuchungstext(currentZahlung.getBuchungsText());
        buchungssatz.setBuchungsdatum(currentZahlung.getBelegDatum());


        // Master data is attached only on the first record for a person, as in the invoice header,
        // so a payment can be the record that carries it.
        if (personen.containsKey(currentDebitorNummer))
        {
            Personenkonto persKonto = personen.get(
                    currentDebitorNummer);
            //Personendaten nur einmal exportieren, auch wenn das Personenkonto mehrfach angesprochen wird
            if (!exportiertePersonen.containsKey(persKonto.getPerson().getId()))
            {
                Person person = persKonto.getPerson();
                Bankverbindung bankverbindung = getBankverbindung(persKonto);

                buchungssatz.setVorname(person.getVorname());
                buchungssatz.setNachname(person.getNachname());

                Person adressPerson = persKonto.getAdressPerson();

                setAdressdaten(buchungssatz, adressPerson);

                //Bei angegebener Bankverbindung diese auch anlegen
                if (bankverbindung != null)
                {
                    buchungssatz.setBankkonto(null);
                    Bank bank = bankverbindung.getBank();
                    if (bank != null)
                    {
                        buchungssatz.setBlz(bank.getBlzFibu_AsLongKeepNull());
                        buchungssatz.setBankname(bank.getName());
                    }
                    if (bankverbindung.isLastschriftErlaubt())
                    {
                        buchungssatz.setZahlungsart("E");
                    }
                    else
                    {
                        buchungssatz.setZahlungsart("N");
                    }

                }

                //Kurzbezeichnung = Nachname, Vorname
                String kurzBez = buchungssatz.getNachname();
                String bezeichnung = "";

                if (buchungssatz.getVorname() != null)
                {
                    kurzBez = kurzBez + ", " + buchungssatz.getVorname();
                    bezeichnung = buchungssatz.getVorname() + " " +
                            buchungssatz.getNachname();
                }
                else
                {
                    bezeichnung = buchungssatz.getNachname();
                }

                buchungssatz.setKurzbez(kurzBez);

                buchungssatz.setBezeichnung(bezeichnung);

                person.setFibuExportStatus(Person.EXPORT_STATUS_EXPORTIERT);
                person.setFibuTimestamp(Uhr.getTime());
                exportiertePersonen.put(person.getId(), person);

                isUpdateMandant = true;
            }
        }

        // The payment is flushed at once; everything in objectOutputBuffer is appended, including
        // any invoice records still pending.
        buchungssatz.writeSatz();
        if (objectOutputBuffer.length() > 0)
        {
            outputBuffer.append(objectOutputBuffer);
            objectOutputBuffer.setLength(0);
        }

        return true;
    }

    /**
     * erzeuge eine Umsatzsteuer Position
     * @param pSteuerposition
     * @return boolean <b>true</b>: wenn Steuer-Position geschrieben wurde
     * @throws Exception
     */
    protected boolean schreibeSteuerPosition(final RechnungsSteuer pSteuerposition)
            throws Exception
    {
        // The tax record uses the Umsatzsteuer's own Sachkonto number directly rather than
        // getErloeskonto, and it stays pending with its invoice's records.
        Buchungssatz buchungssatz = new Buchungssatz();

        //zusaetzliche Umsatzsteuerposition
              buchungssatz.setKontonummer(
                        pSteuerposition.getUmsatzsteuer().getSachkonto().getSachkontoNr());
              buchungssatz.setBelegdatum(currentRechnung.getDatum());
              buchungssatz.setBelegnummer(currentRechnung.getNummer().toString());

        buchungssatz.setGegenkonto(currentDebitorNummer);
        buchungssatz.setBuchungstext(getBuchungstextSteuerPosition(pSteuerposition));

        //Steuerschlüssel auf konkrete Steuer setzen
        buchungssatz.setSteuerschluessel(pSteuerposition.getUmsatzsteuer().getSteuerSchluessel());

        // The negated tax total is booked against the debtor, and the period comes from the
        // invoice date and the start of the month of the invoice's valid-until date.
        buchungssatz.setBetragBrutto(pSteuerposition.getGesamtSumme().negate().getWert());
        buchungssatz.setBuchungsdatum(getBuchungsdatum(currentRechnung.getDatum(),
                                                       currentRechnung.getGueltigBis().
                                                       getMonatsanfang()));

        buchungssatz.writeSatz();
        return true;
    }


    /**
     * implementiert die Moeglichkeit fuer Schnittstellen, dass Steuerpositionen
     * extra buchbar sind.
     * @return boolean true: Steuerpositionen separat buchbar. false: Steuerpositionen
     * werden zusammen mit Dienstleistungspositionen gebucht.
     */
    public boolean canExportSteuerPositionen()
    {
        // Always true, so tax positions arrive through schreibeSteuerPosition rather than inside
        // the service positions.
        return true;
    }

    /**
     * implementiert die Moeglichkeit fuer Schnittstellen Zahlungsbloecke zu buchen
     * @return boolean true: Zahlungsbloecke buchbar. false: KEINE Zahlungsbloecke buchbar
     */
    public boolean canExportZahlungen() throws Exception
    {
        return CAN_EXPORT_ZAHLUNGEN;
    }

    private String getSteuerschluesselMessage(Long pSteuerschluessel)
    {
        // The message is the two resource texts with the rejected key placed between them.
        return resources.getString("exportErrorMessage.steuerschluesselLong.part1") +
                pSteuerschluessel +
                resources.getString("exportErrorMessage.steuerschluesselLong.part2");
    }

    /**
     * versieht den Namen der Exportdatei mit dem Datum
     * @throws Exception
     */
    protected void initExportdateiBuchungen()
    throws Exception
    {
        // The date part from createDatumFileName is placed between the base name and the
        // extension; for example, a base name "buchungen" with the extension ".csv" gives
        // "buchungen", then the date part, then ".csv".
        createFileAndDirectoryIfNecessary();
        String lFileName = getNameOfExportFileWithoutExtension();
        String lExtension = getNameOfExportFileExtension();
        setNameOfExportFile(lFileName + createDatumFileName() + lExtension);
    }
}
