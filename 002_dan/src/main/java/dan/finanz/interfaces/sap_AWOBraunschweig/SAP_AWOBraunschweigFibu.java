/*
 * Turns invoices, payments and debtor master data from the base finance interface into SAP-style
 * text records for one client. The positions of an invoice are staged in their own buffer. The
 * first position of a new invoice or debtor adds an FB01 header and a BBSEG invoice record, and
 * every position adds a BBSEG position record. The base class then either flushes the buffer to
 * the output or drops it. Payments go straight to the output. Personal accounts are exported
 * separately: changed residents are merged in, cost-bearer relations are loaded for accounts with
 * a deviating debtor number, and each account yields a run of XD0x, BKNA1, BKNB1, BKNBK, BKNB5 and
 * SEPA records that is rolled back if that account fails.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.Bankverbindung;
import dan.finanz.interfaces.ExportException;
import dan.finanz.interfaces.Personenkonto;
import dan.finanz.rechnungReport.RechnungQueryCache;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.util.DanFile;
import dan.util.DanUtil;
import dan.util.Uhr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class SAP_AWOBraunschweigFibu extends AbstractFibuInterface
{
    /**
     * DEBI is the account group for the first contact and address records of every account. MAHN
     * is used for BKNB5 and for the second contact and address pair written for residents and
     * deviating debtor numbers.
     */
    protected static final String fKONTENGRUPPE_DEBI = "DEBI";
    protected static final String fKONTENGRUPPE_MAHN = "MAHN";
    /**
     * One writer per record type, each created once and reused. Before every write the caller sets
     * a mode, account group or account on it, so a write reflects the last values set.
     */
    private SAP_AWOBraunschweigBuchungenFB01 iBuchungenFB01;
    private SAP_AWOBraunschweigBuchungenBBSEG iBuchungenBBSEG;
    private SAP_AWOBraunschweigPersonenXD0x iPersonenkontenXD0x;
    private SAP_AWOBraunschweigPersonenBKNA1 iPersonenkontenBKNA1;
    private SAP_AWOBraunschweigPersonenBKNBK iPersonenkontenBKNBK;
    private SAP_AWOBraunschweigPersonenBKNB1 iPersonenkontenBKNB1;
    private SAP_AWOBraunschweigPersonenBKNB5 iPersonenkontenBKNB5;
    private SAP_AWOBraunschweigPersonenSatz3SEPA iPersonenkontenSatz3SEPA;
    /**
     * Holds the records of the invoice being processed until schreibeCurrentRechnung moves them to
     * outputBuffer, or loescheCurrentRechnung or an ExportException drops them.
     */
    private StringBuilder iPositionenBuffer = new StringBuilder();
    private RechnungQueryCache iRechnungQueryCache = new RechnungQueryCache(null);
    /**
     * Invoice id and debtor number of the last position written; a change in either opens a new
     * header block.
     */
    private Long currentRechnungId = new Long(0);
    private Long currentDebitorNr = new Long(0);
    /**
     * Maps a resident id to its non-cancelled cost-bearer relations, newest valid-from first. It
     * is only replaced when an account with a deviating debtor number is found, so otherwise the
     * previous map stays in place.
     */
    private HashMap<Long, ArrayList<KostentraegerBeziehung>> iKostentraegerBeziehungMap = new HashMap<Long, ArrayList<KostentraegerBeziehung>>();

    /**
     * Base setup runs first; each record writer is then handed this interface instance.
     */
    public SAP_AWOBraunschweigFibu(DanConnection danConnection, String uebergabeTyp) throws Exception
    {
        super(danConnection, uebergabeTyp);
        iBuchungenFB01 = new SAP_AWOBraunschweigBuchungenFB01(this);
        iBuchungenBBSEG = new SAP_AWOBraunschweigBuchungenBBSEG(this);
        iPersonenkontenXD0x = new SAP_AWOBraunschweigPersonenXD0x(this);
        iPersonenkontenBKNA1 = new SAP_AWOBraunschweigPersonenBKNA1(this);
        iPersonenkontenBKNBK = new SAP_AWOBraunschweigPersonenBKNBK(this);
        iPersonenkontenBKNB1 = new SAP_AWOBraunschweigPersonenBKNB1(this);
        iPersonenkontenBKNB5 = new SAP_AWOBraunschweigPersonenBKNB5(this);
        iPersonenkontenSatz3SEPA = new SAP_AWOBraunschweigPersonenSatz3SEPA(this);
    }
    /* (non-Javadoc)
     * @see dan.finanz.interfaces.AbstractFibuInterface#initiateInterface()
     */
    @Override
	protected void initiateInterface() throws Exception
    {
        // The check runs before the export directory is emptied, so a rejected run leaves the
        // files of earlier runs in place.
        if (mandant.getAufteilungKennzeichen())
        {
            throw new DanValidationException(resources.getString("exportErrorMessage.keineAufteilungPflegeart"));
        }
        emptyBaseDirectory();
        super.initiateInterface();
    }
    /* (non-Javadoc)
     * @see dan.finanz.interfaces.AbstractFibuInterface#initExportdateiBuchungen()
     */
    @Override
	protected void initExportdateiBuchungen() throws Exception
    {
        // Example: for the export path /exp/buchung and the stamp S, bookings go to
        // /exp/buchungS.txt and personal accounts to /exp/debiS.txt.
        File lExportPfad = createFileAndDirectoryIfNecessary();
        String lFileNameUndTimestamp = lExportPfad.getName() + createDatumFileName();
        String lPfadBuchungen = lExportPfad.getParent() + DanFile.separator + lFileNameUndTimestamp + ".txt";
        // replaceAll reads the folder name as a regular expression and replaces every occurrence
        // of it anywhere in the full path, not only in the file name.
        String lPfadPersonen = lPfadBuchungen.replaceAll(lExportPfad.getName(), "debi");
        setNameOfPersKontoExportFile(lPfadPersonen);
        setNameOfExportFile(lPfadBuchungen);
    }
    /* (non-Javadoc)
     * @see dan.finanz.interfaces.AbstractFibuInterface#schreibeCurrentRechnungsPosition()
     */
    @Override
	protected boolean schreibeCurrentRechnungsPosition() throws Exception
    {
        try
        {
            // Example: positions of invoice 7 for debtor 1000 followed by invoice 7 for debtor
            // 1001 give two header blocks. A new resident flagged by the base class also forces a
            // block.
            if (!currentRechnungId.equals(currentRechnung.getId()) || !currentDebitorNr.equals(currentDebitorNummer) || isNewBewohner)
            {
                isNewRechnung = true;
                currentRechnungId = currentRechnung.getId();
                currentDebitorNr = currentDebitorNummer;
                iPositionenBuffer.append(iBuchungenFB01.getBuchungSatz().write());
                // The BBSEG writer is shared between invoice, position and payment records, so its
                // mode must be set before each getBuchungSatz call.
                iBuchungenBBSEG.setModus(SAP_AWOBraunschweigBuchungenBBSEG.MODUS.RECHNUNG);
                iPositionenBuffer.append(iBuchungenBBSEG.getBuchungSatz().write());
            }
            // Every position, including the first one of a block, gets its own position record
            // after the header records.
            iBuchungenBBSEG.setModus(SAP_AWOBraunschweigBuchungenBBSEG.MODUS.POSITION);
            iPositionenBuffer.append(iBuchungenBBSEG.getBuchungSatz().write());
            return true;
        }
        catch (ExportException ex)
        {
            // A failed position drops every record already staged for the current invoice, so no
            // partial invoice reaches the output.
            clearPositionsBuffer();
            return false;
        }
        catch (Exception ex)
        {
            // Any other failure propagates with the staged records left in the buffer for the base
            // class to flush or drop.
            throw ex;
        }
    }
    /* (non-Javadoc)
     * @see dan.finanz.interfaces.AbstractFibuInterface#schreibeSteuerPosition(RechnungsSteuer)
     */
    @Override
	protected boolean schreibeSteuerPosition(RechnungsSteuer steuerposition) throws Exception
    {
        // Tax positions add no record but count as written.
        return true;
    }
    /* (non-Javadoc)
     * @see dan.finanz.interfaces.AbstractFibuInterface#exportierePersonenkonten()
     */
    @Override
	public void exportierePersonenkonten() throws Exception
    {
		// Residents with finance-relevant changes are merged in first, so they are exported even
		// without invoices in this run.
		addGeaenderteBewohner(personen);
        if (personen.size() > 0)
        {
			// Only accounts with a deviating debtor number need cost-bearer relations, so only
			// their resident ids are collected for the single bulk query.
			ArrayList<Long> lIDList = new ArrayList<Long>(0);
			for (Object debitorNr : personen.keySet())
			{
				Personenkonto persKonto = personen.get(debitorNr);
				if (persKonto.isAbweichendeDebitorenNummer())
				{
					lIDList.add(persKonto.getBewohnerId());
				}
			}
			if (!lIDList.isEmpty())
			{
				ArrayList<Bewohner> lBewohnerList = Bewohner.queryBewohnerShort(lIDList);
				iKostentraegerBeziehungMap = queryAllKostentraegerBeziehungen(lBewohnerList);
			}
            StringBuffer lPersonenBuffer = new StringBuffer();
            for (Object debNr : personen.keySet())
            {
                // The buffer length before this account is kept so the catch block can cut off
                // records that were appended before a failure.
                int lKontoStart = lPersonenBuffer.length();
                try
                {
                    Personenkonto persKonto = personen.get(debNr);
					Person person = persKonto.getPerson();
					// bei passender Kostentraegerbeziehung wird der Kostentraeger als Person uebertragen
					ArrayList<KostentraegerBeziehung> lArrayList = iKostentraegerBeziehungMap.get(persKonto.getBewohnerId());
					if (!DanUtil.isEmpty(lArrayList))
					{
						for (KostentraegerBeziehung lBeziehung : lArrayList)
						{
							// The first relation whose finance account number equals the debtor
							// number wins. Because the lists are sorted newest first, this is the
							// most recent matching relation, and its cost bearer replaces the
							// person.
							if (DanUtil.equals(lBeziehung.getValue("CLKO_FIBU_KONTO_NR"), debNr))
							{
								person = lBeziehung.getKostentraeger();
								boolean lNewKonto = persKonto.isNewKonto();
								if (persKonto.isAbweichendeDebitorenNummer())
								{
									// For a deviating debtor number, "new" is recomputed from
									// invoice history instead of taken from the account.
									lNewKonto = checkIsNewDebitor(debNr, lBeziehung);
								}
								// The account is rebuilt around the cost bearer, keeping the
								// account number, resident id and deviation flags.
								persKonto = new Personenkonto(person, persKonto.getKontonummer(), persKonto.getBewohnerId(),
										lNewKonto, persKonto.isAbweichendeStammdaten(),
										persKonto.isAbweichendeDebitorenNummer());
								break;
							}
						}
					}
                    // Bank data comes from the resident's last self-payer invoice recipient,
                    // looked up by person id.
                    Person lRechnEmpfaenger = RechnungsempfaengerHistorie.getLetztenSelbstzahlerEmpfaenger(persKonto.getBewohnerId());
					Bankverbindung lBankverbindung = getBankverbindung(lRechnEmpfaenger, person.getId(), this);
                    //XD0x Personenkonto_Kontakt
                    iPersonenkontenXD0x.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
                    iPersonenkontenXD0x.setKontengruppe(fKONTENGRUPPE_DEBI);
                    lPersonenBuffer.append(iPersonenkontenXD0x.write());
					//BKNA1 Personenkonto_Adresse
					iPersonenkontenBKNA1.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
					iPersonenkontenBKNA1.setKontengruppe(fKONTENGRUPPE_DEBI);
                    lPersonenBuffer.append(iPersonenkontenBKNA1.write());
					//BKNB1 Personenkonto_Buchungskreis
                    iPersonenkontenBKNB1.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
                    lPersonenBuffer.append(iPersonenkontenBKNB1.write());
                    //BKNBK Personenkonto_Bankverbindung
                    if (person instanceof Bewohner )
                    {
                        iPersonenkontenBKNBK.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
                        lPersonenBuffer.append(iPersonenkontenBKNBK.write());
                    }
					//BKNB5 Personenkonto_Abstimmkonten, immer uebermitteln
					iPersonenkontenBKNB5.setKontengruppe(fKONTENGRUPPE_MAHN);
					iPersonenkontenBKNB5.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
					lPersonenBuffer.append(iPersonenkontenBKNB5.write());
					//Satz3 SEPA Mandat
					// Satz Nur für Bewohner notwendig
					if (person instanceof Bewohner && lBankverbindung != null)
					{
						iPersonenkontenSatz3SEPA.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
						lPersonenBuffer.append(iPersonenkontenSatz3SEPA.write());
					}
					// A second contact and address pair in the MAHN group follows for residents
					// and deviating debtor numbers. For a deviating number, the account's person
					// (possibly the cost bearer set above) replaces the invoice recipient.
					if (person instanceof Bewohner || persKonto.isAbweichendeDebitorenNummer())
					{
						if (persKonto.isAbweichendeDebitorenNummer())
						{
							lRechnEmpfaenger = persKonto.getPerson();
						}
						//XD0x Personenkonto_Kontakt
						iPersonenkontenXD0x.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
						iPersonenkontenXD0x.setKontengruppe(fKONTENGRUPPE_MAHN);
						lPersonenBuffer.append(iPersonenkontenXD0x.write());
						//BKNA1 Personenkonto_Adresse
						iPersonenkontenBKNA1.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
						iPersonenkontenBKNA1.setKontengruppe(fKONTENGRUPPE_MAHN);
						lPersonenBuffer.append(iPersonenkontenBKNA1.write());
					}
                    // A person is marked as exported only when none of its records threw. Records
                    // appended before an ExportException are removed from the buffer, and the message is
                    // collected so the loop continues with the next account.
                    person.setFibuExportStatus(Person.EXPORT_STATUS_EXPORTIERT);
                    person.setFibuTimestamp(Uhr.getTime());
                    exportiertePersonen.put(person.getId(), person);
                }
                catch (ExportException ex)
                {
                    lPersonenBuffer.setLength(lKontoStart);
                    addExportErrorMessage(ex.getMessage());
                }
            }
            // The personal-account file is only opened, filled and closed, in that order, when at
            // least one account produced records.
            if (lPersonenBuffer.length() > 0)
            {
                initiatePersonenkontenInterface();
                persKontoOutputBuffer.append(lPersonenBuffer);
                finishPersonenkontenInterface();
            }
        }
    }
    /* (non-Javadoc)
     * @see dan.finanz.interfaces.AbstractFibuInterface#canExportSteuerPositionen()
     */
    @Override
	public boolean canExportSteuerPositionen()
    {
        return true;
    }
    /* (non-Javadoc)
     * @see dan.finanz.interfaces.AbstractFibuInterface#canExportZahlungen()
     */
    @Override
	public boolean canExportZahlungen() throws Exception
    {
        return true;
    }
    /* (non-Javadoc)
     * @see dan.finanz.interfaces.AbstractFibuInterface#schreibeCurrentZahlung()
     */
    @Override
	protected boolean schreibeCurrentZahlung() throws Exception
    {
        // Payments bypass the invoice staging buffer, so dropping an invoice never removes them.
        // Each payment writes a header, a BBSEG payment record and a BBSEG payment position.
        iBuchungenFB01.setModus(SAP_AWOBraunschweigBuchungenFB01.MODUS.ZAHLUNG);
        outputBuffer.append(iBuchungenFB01.getBuchungSatz().write());
        iBuchungenBBSEG.setModus(dan.finanz.interfaces.sap_AWOBraunschweig.SAP_AWOBraunschweigBuchungenBBSEG.MODUS.ZAHLUNG);
        outputBuffer.append(iBuchungenBBSEG.getBuchungSatz().write());
        iBuchungenBBSEG.setModus(dan.finanz.interfaces.sap_AWOBraunschweig.SAP_AWOBraunschweigBuchungenBBSEG.MODUS.ZAHLUNG_POSITION);
        outputBuffer.append(iBuchungenBBSEG.getBuchungSatz().write());
        return true;
    }
    /* (non-Javadoc)
     * @see dan.finanz.interfaces.AbstractFibuInterface#loescheCurrentRechnung()
     */
    @Override
	protected boolean loescheCurrentRechnung() throws Exception
    {
        // Discarding the current invoice throws away every record staged for it.
        iPositionenBuffer = new StringBuilder();
        return false;
    }
    /* (non-Javadoc)
     * @see dan.finanz.interfaces.AbstractFibuInterface#schreibeCurrentRechnung()
     */
    @Override
	protected boolean schreibeCurrentRechnung() throws Exception
    {
        // The staged text is appended and then replaced by a fresh builder, so the next invoice
        // starts empty.
        outputBuffer.append(iPositionenBuffer);
        clearPositionsBuffer();
        return true;
    }
    private void clearPositionsBuffer()
    {
        iPositionenBuffer = new StringBuilder();
    }
    /**
     * Returns the map object itself. A caller keeps the old map if exportierePersonenkonten later
     * assigns a new one.
     */
    public HashMap<Long, ArrayList<KostentraegerBeziehung>> getKostentraegerBeziehungMap()
    {
        return iKostentraegerBeziehungMap;
    }
    /**
     * Loads the non-cancelled relations of all given residents in one joined query and groups them
     * by resident id. Example: relations valid from 2 and 5 for resident 9 become 9 → [valid-from
     * 5, valid-from 2], because of the descending order.
     */
    private HashMap<Long, ArrayList<KostentraegerBeziehung>> queryAllKostentraegerBeziehungen(ArrayList<Bewohner> pBewohner) throws Exception
    {
        QueryDefinition lBeziehungQuery = new QueryDefinition(KostentraegerBeziehung.class);
        QueryDefinition lKostentraegerQuery = new QueryDefinition(Kostentraeger.class);
        lBeziehungQuery.addJoinQuery("CLKO_PERSKOST_ID", lKostentraegerQuery);
        lBeziehungQuery.setWhereClause(
			BusinessObjectUtil.getFormat().formatWhereBoolean(
				"CLKO_STORNIERT_KZ",
            Boolean.FALSE));
        lBeziehungQuery.setOrderByClause(" ORDER BY CLKO_GUELTIG_VON DESC ");
        ArrayList<KostentraegerBeziehung> lExecuteQuery = lBeziehungQuery.executeQuery("CLKO_PERSCLIENT_ID", pBewohner);
        HashMap<Long, ArrayList<KostentraegerBeziehung>> lHashMap = new HashMap<Long, ArrayList<KostentraegerBeziehung>>();
        for (KostentraegerBeziehung lBeziehung : lExecuteQuery)
        {
            Long lId = lBeziehung.getBewohner().getId();
            if (!lHashMap.containsKey(lId))
            {
                lHashMap.put(lId, new ArrayList<KostentraegerBeziehung>());
            }
            lHashMap.get(lId).add(lBeziehung);
        }
        return lHashMap;
    }
    /**
     * Returns false as soon as any non-cancelled relation of the same resident, with the same
     * cost-bearer type and this finance account number, has an invoice from that resident to its
     * cost bearer with RECG_FIUE_ID set. Otherwise it returns true, which includes the case where
     * no relation matches.
     */
    private boolean checkIsNewDebitor(Object pDebNr, KostentraegerBeziehung pBeziehung) throws Exception
    {
        QueryDefinition lBeziehungQuery = new QueryDefinition(KostentraegerBeziehung.class);
        QueryDefinition lKostentraegerQuery = new QueryDefinition(Kostentraeger.class);
        ColumnDescription lKostentraegerArtColumn = lBeziehungQuery.getTableDescription().getColumn("CLKO_ART");
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        lBeziehungQuery.addJoinQuery("CLKO_PERSKOST_ID", lKostentraegerQuery);
        String lWhere =
            lFormat.formatWhereBoolean("CLKO_STORNIERT_KZ", Boolean.FALSE) + " AND " +
            lFormat.formatWhereLong("CLKO_PERSCLIENT_ID", pBeziehung.getBewohner()) + " AND " +
            lFormat.formatWhereString(lKostentraegerArtColumn, (String) pBeziehung.getKostentraegerArt().getDatabaseTag()) + " AND " +
            "CLKO_FIBU_KONTO_NR" + " = " + pDebNr;
        lBeziehungQuery.setWhereClause(lWhere);
        lBeziehungQuery.setOrderByClause(" ORDER BY CLKO_GUELTIG_VON ASC ");
        ArrayList<KostentraegerBeziehung> lExecuteQuery = lBeziehungQuery.executeQuery();
        for (KostentraegerBeziehung lBeziehung : lExecuteQuery)
        {
            QueryDefinition lRechnungQuery = new QueryDefinition(Rechnung.class);
            lRechnungQuery.setWhereClause(
                lFormat.formatWhereLong("RECG_PERSCLIENT_ID", lBeziehung.getBewohner()) + " AND " +
                lFormat.formatWhereLong("RECG_EMPFAENGER_ID", lBeziehung.getKostentraeger()) + " AND " +
                "RECG_FIUE_ID" + " IS NOT NULL "
            );
            // One exported invoice is enough to treat the debtor as already known, so the loop
            // stops there.
            if (DanUtil.isNotEmpty(lRechnungQuery.executeQuery()))
            {
                return false;
            }
        }
        return true;
    }
    /**
     * Adds every resident with a finance-relevant change and an account number that is not already
     * a key. Existing entries keep precedence. An account counts as new when the resident's export
     * status is false.
     */
    private void addGeaenderteBewohner(Hashtable<Long, Personenkonto> personen)
    {
        try
        {
            for (Bewohner lBewohner : Bewohner.queryBewohnerMitFibuRelevanterAenderung())
            {
                // Residents without a finance account number cannot form a key and are skipped.
                if (lBewohner.getFibuKontoNr() == null)
                {
                    continue;
                }
                if (!personen.containsKey(lBewohner.getFibuKontoNr()))
                {
                    personen.put(
                        lBewohner.getFibuKontoNr(),
                        new Personenkonto(
                            lBewohner,
                            lBewohner.getFibuKontoNr(),
                            lBewohner.getId(),
                            !lBewohner.getFibuExportStatus(),
                            false,
                            false
                        )
                    );
                }
            }
        }
        catch (Exception lEx)
        {
            // A query failure surfaces as an unchecked exception and aborts the whole
            // personal-account export before any record is written.
            throw new DanWrappedRunTimeException(lEx);
        }
    }
}
