package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.StammdatenQueryHandler;
import dan.database.batch.abrechnung.Abrechnung;
import dan.database.batch.abrechnung.budget.WBBudgetVerlaufHandler;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.StammdatenInsert;
import dan.database.implementation.Validation;
import dan.database.metaData.archivierung.PDFInArchiv;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.businessObjects.util.Mahnbar;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.RechnungArt;
import dan.util.ZeitPeriode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Rechnung extends BusinessObject implements Stornierbar, Mahnbar, ErfasstAmVon, PDFInArchiv {
	
	/**
	 * Database tags of the Rechnung type, used in the queries and in the check for cancelling a
	 * Storno.
	 */
	public static final String RECHNUNG = (String) RechnungArt.RECHNUNG.getDatabaseTag();
    
	public static final String STORNO = (String) RechnungArt.STORNO.getDatabaseTag();

    private ArrayList<?> iZuordnungen_Enwa_Repo;

    /**
     * Diese Methode sucht alle Rechnungen eines Mandanten, deren Rechnungsdatum bis zum Stichtag reicht
     * und die noch nicht an die Fibu uebergeben sind, INKLUSIVE Stornorechnungen.
     */
    public static ArrayList<Rechnung> queryRechnungenFuerFibuUebergabe(Mandant pMandant, DanDate pBisStichtag)
        throws Exception
    {
        DatabaseFormatter lFormatter = BusinessObjectUtil.getFormat();
        QueryDefinition lRechnungenQuery = new QueryDefinition(Rechnung.class);

        // This selects Rechnungen dated up to the cutoff date, of this client, and not yet linked
        // to a Fibu transfer, ordered by number.
        String lWhere = Validation.getWhereFuerUeberschneidungsPruefung(Rechnung.class,
                "RECG_DATUM", "RECG_DATUM", null, pBisStichtag, lFormatter, false, true) + " AND "
                + lFormatter.formatWhereLong("RECG_MAND_ID", pMandant) + " AND "
                + lFormatter.formatWhereLong("RECG_FIUE_ID", (Long) null);

        lRechnungenQuery.addWantedColumns(new ArrayList<>(Arrays.asList("RECG_DATUM",
        	"RECG_NUMMER", "RECG_GUELTIG_VON", "RECG_GUELTIG_BIS")));
        lRechnungenQuery.setWhereClause(lWhere);
        lRechnungenQuery.setOrderByClause(" ORDER BY RECG_NUMMER");

        return lRechnungenQuery.executeQuery();
    }

    @Override
    protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception
    {
    	// Version der Rechnung abhaengig von der Kostenaufteilung setzen
    	if (!this.isStornoRechnung())
    	{
    		KostenaufteilungID47370_GueltigVon lKostenaufteilungID47370_GueltigVon = new KostenaufteilungID47370_GueltigVon();
    		// The version depends on the Rechnung end date. If the Kostenaufteilung setting has no
    		// start date, the version is left unchanged. Storno Rechnungen are never versioned
    		// here.
    		if (lKostenaufteilungID47370_GueltigVon.isActive(this.getGueltigBis()))
    		{
    			this.setValue("RECG_VERSION", RechnungsVersion.VERSION_6);
    		}
    		else if (lKostenaufteilungID47370_GueltigVon.getGueltigVon() != null)
    		{
    			this.setValue("RECG_VERSION", RechnungsVersion.VERSION_1);
    		}
    	}

    	// A Rechnung that is already ausgeziffert may not be inserted.
    	if (Boolean.TRUE.equals(this.getAusgeziffertKZ()))
    	{
    		throw new DanValidationException("Fehler ID82762. Bitte DAN-Support informieren.");
    	}

    	preInsert();
    	return super.insert(pTransPara);
    }

    @Override
    protected void delete(final TransactionParameter transPara) throws Exception
    {
    	boolean lAmbulant = DanAmbulant.isLicenceAmbulantAbrechnungValid();
		// With a valid ambulant licence, an unnumbered Rechnung counts as never issued: its
		// dependent data and the Rechnung itself are deleted, and no Gutschrift is created.
		if (lAmbulant && ((Rechnung) this.readFallsSpalteNull()).getNummer() == null)
	    {
			DanNewFrameworkReference.getInstance().getAmAbrBridge().deleteOldDependentDataRechnung(transPara, this);
			super.delete(transPara);
	    }
		else
		{
			DanConnection danConnection = Application.getInstance().getDanConnection();
			StammdatenQueryHandler query = BusinessObjectUtil.getQueryHandler();
			StammdatenInsert insert = BusinessObjectUtil.getInsertHandler();

			// Bei Storno einer Rechnung muss geschaut werden, ob die Flag erste PK Rechnung bei anderer Rechnung gesetzt werden soll
			if (this.isErstePKRechnung())
			{
				this.setValue("RECG_ERSTE_PK_RECHNUNG_KZ", false);
				this.setOtherErstePKRechnung();
			}
	
			// This throws if the Rechnung is already cancelled or is itself a Storno, before any
			// Gutschrift is created.
			DanDate timestamp = getStornoTimeStamp(transPara);
	
			// Bei CustomID5182 oder einem spaeteren Rechnungsdatum gilt das Rechnungsdatum als Gutschriftdatum
			if (( CustomID5182.isAktive() && timestamp != null) ||
				( timestamp != null && this.getDatum().isGreaterThan(timestamp)))
			{
				timestamp = this.getDatum();
			}
			
			// es wird ermittelt, ob der Mandant bereits Gutschriften angelegt hat oder ob nicht
			long gutschriftNr = getGutschriftNummer(danConnection);
		
			// The Gutschrift takes the current number, and the counter then moves on by one. For
			// example, a start number of 7 gives the Gutschrift number 7 and stores 8 as the next
			// start number.
			Rechnung gutschrift = createGutschrift(timestamp, gutschriftNr);
			gutschriftNr++;
		
			HashMap steuernCache = createStornoSteuern(transPara, insert, gutschrift);
		
			HashMap lNeuePositionen = createStornoPositionen(danConnection, insert, gutschrift, steuernCache, transPara);
		
			if (!lAmbulant)
			{
				copyAbwesenheiten(transPara, query, insert, gutschrift);
				copyRechnungPflegestufen(transPara, insert, gutschrift);
			}
			else 
			{
				DanNewFrameworkReference.getInstance().getAmAbrBridge().createNewStornoRechnung(transPara, insert, this, gutschrift, lNeuePositionen);
			}
			
			// gueltige Gutschriftnummer und in der Mandantentabelle speichern
			if (danConnection.getCurrentMandant().isStandortMandant())
			{
				Mandant lMandant = danConnection.getCurrentMandant().getZuordnungStandortMandant().getHauptmandant();
				lMandant.setGutschriftStartNr(new Long(gutschriftNr));
				lMandant.setTimestamp(lMandant.update(null).getTimestamp());
			}
			else
			{
				danConnection.getCurrentMandant().setGutschriftStartNr(new Long(gutschriftNr));
				danConnection.getCurrentMandant().setTimestamp(danConnection.getCurrentMandant().update(null).getTimestamp());
			}
		}
    }

    /**
	 * Wenn diese Rechnung storniert wird muss eine andere Rechnung gefunden werden, in der die Flag erste PK Rechnung gesetzt werden muss
	 * 
	 * @throws Exception - wenn ein Fehler auftritt
	 */
	private void setOtherErstePKRechnung() throws Exception
	{
		// Aufnahmehistorie im Rechnungszeitraum ermitteln
		ArrayList<Aufnahmehistorie> lAufnahmehistorie = Aufnahmehistorie.queryAufnahmehistorie(this.getBewohnerIdNICHTSammelrechnung(), false, this.getGueltigVon(), this.getGueltigBis(), true);
		
		for (Aufnahmehistorie lAufnahme : lAufnahmehistorie)
		{
			// Wenn der Aufnahmetag im Rechnungszeitraum liegt und die Aufnahme vollstationaer ist
			if (ZeitPeriode.hatUeberschneidung(lAufnahme.getGueltigVon(), lAufnahme.getGueltigVon().getEndOfDay(), this.getGueltigVon(), this.getGueltigBis()) 
					&& PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(lAufnahme.getPflegeart().getTyp()))
			{
				// The search range runs from the admission day to the end of that month, or to the
				// discharge day if the discharge falls in the same month.
				DanDate lBis = lAufnahme.getGueltigVon().getMonatsende();
				if (lAufnahme.getGueltigBis() != null && DanDate.isGleicherMonat(lAufnahme.getGueltigVon(), lAufnahme.getGueltigBis()))
				{
					lBis = lAufnahme.getGueltigBis();
				}
				
				Rechnung lErstePKRechnung = this.queryErstePKRechnung(lAufnahme.getGueltigVon(), lBis);
				if (lErstePKRechnung != null)
				{
					lErstePKRechnung.setValue("RECG_ERSTE_PK_RECHNUNG_KZ", true);
					lErstePKRechnung.save(null);
				}
			}
		}
	}
	
	/**
	 * Erste PK Rechnung im Monat suchen
	 * @param pVon - Beginn
	 * @param pBis - Ende
	 * @return erste PK Rechnung im Monat
	 * @throws Exception - Datenbankfehler
	 */
	private Rechnung queryErstePKRechnung(DanDate pVon, DanDate pBis) throws Exception 
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQueryDefinition = new QueryDefinition(Rechnung.class);
		lQueryDefinition.setWhereClause(
					lFormat.formatWhereLong("RECG_PERSCLIENT_ID", this.getBewohnerIdNICHTSammelrechnung()) + " AND "
				+	lFormat.formatWhereNotLong("RECG_ID", this.getId()) + " AND "
				+	lFormat.formatWhereLong("RECG_EMPFAENGER_ID", this.getEmpfaenger()) + " AND "
				+	lFormat.formatWhereString(lQueryDefinition.getColumnDescription("RECG_KOSTENTRAEGER"), (String) KostentraegerArt.createPflegekasseKostentraegerArt().getDatabaseTag()) + " AND "
				+	lFormat.formatWhereBoolean("RECG_STORNIERT_KZ", false) + " AND "
				+ lFormat.formatWhereString(lQueryDefinition.getColumnDescription("RECG_ART"), RECHNUNG) + " AND "
				+   Validation.getWhereFuerUeberschneidungsPruefung(Rechnung.class, "RECG_GUELTIG_VON", "RECG_GUELTIG_BIS", pVon, pBis, lFormat, false, true));
		// Sorting by number makes the lowest-numbered Rechnung with an uncancelled full inpatient
		// flat-rate position win.
		lQueryDefinition.setOrderByClause(" ORDER BY RECG_NUMMER");
		
		ArrayList<Rechnung> lExecuteQuery = lQueryDefinition.executeQuery();
		for (Rechnung lRechnung : lExecuteQuery)
		{
			ArrayList<RechnungsPosition> lPositionen = RechnungsPosition.queryPositionenFuerRechnungsReport(lRechnung.getId());
			if (lPositionen.stream().anyMatch(p -> p.getLeistung().getPflegeart() != null &&
											 	PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(p.getLeistung().getPflegeart().getTyp())
												&& p.getLeistung().getLeistungstyp() != null
												&& Leistungstyp.getPflegepauchalenFuerAutomatischesMax().contains(p.getLeistung().getLeistungstyp())
												&& p.getStornoVon() == null))
			{
				return lRechnung;
			}
		}
		
		return null;
	}

	/**
     * Zifferung ausgebuchter Rechnung und korrespondierender Gutschrift im
     * System
     */
    public void ziffereMitStornoRechnungAus(Rechnung pStornoRechnung) throws Exception
    {
		if (pStornoRechnung == null)
		{
		    return;
		}
		// Zifferung only applies when the Storno is the Gutschrift for this very Rechnung, the
		// Rechnung is not yet ausgeziffert, and it has no payments. Otherwise the method returns
		// without any change.
		if (!this.getId().equals(pStornoRechnung.getGutschriftFuerRechnung().getId()))
		{
		    return;
		}
		if (Boolean.TRUE.equals(this.getAusgeziffertKZ()))
		{
		    return;
		}
		ArrayList<Zahlung> lZahlungen = Zahlung.queryZahlungenFuerRechnung(this, false);
		if (!lZahlungen.isEmpty())
		{
		    return;
		}

		DanDate lAusgeziffertTimestamp = DanProgram.getActivatedProgram().getUhrHandler().getTime();
		String lAusgeziffertUser = Application.getDanConnectionWhenInstance().getCurrentUser().getHandzeichen();

		ArrayList<Rechnung> lRechnungenToSave = new ArrayList<>();
		ArrayList<TransactionParameter> lListTransPara = new ArrayList<>(lRechnungenToSave.size());

		this.setAusgeziffertKzTRUE(lAusgeziffertTimestamp, lAusgeziffertUser);
		lRechnungenToSave.add(this);
		// Only this Rechnung skips the Stornierbar validation and keeps its last user and
		// timestamp. The Storno Rechnung is saved with a null parameter, and both are saved in one
		// call.
		TransactionParameter lTransactionParameter = TransactionParameter.skipValidationStornierbar();
		TransactionParameter.keepLastUserTimestamp(lTransactionParameter);
		lListTransPara.add(lTransactionParameter);

		pStornoRechnung.setAusgeziffertKzTRUE(lAusgeziffertTimestamp, lAusgeziffertUser);
		lRechnungenToSave.add(pStornoRechnung);
		lListTransPara.add(null);

		TransactionHandler.save(lRechnungenToSave, lListTransPara, null);
    }

    private DanDate getStornoTimeStamp(TransactionParameter transPara) throws DanRowValidationException, Exception
    {
    	DanDate timestamp = null;
    	
    	// Rechnung bereits storniert
    	if (getStorniert())
    	{
    		throw new DanRowValidationException(28, this);
    	}

    	// Stornierung einer Stornorechnung nicht moeglich
    	if (getRechnungsArt().equals(STORNO))
    	{
    		throw new DanRowValidationException(29, this);
    	}
    	
    	timestamp = storniere(transPara);
    	
    	return timestamp;
    }

    private long getGutschriftNummer(DanConnection danConnection)
    	throws Exception 
	{
		// es wird ermittelt, ob der Mandant bereits Gutschriften angelegt hat oder ob nicht
		long gutschriftNr = 1;
		// The client is reloaded so the number comes from the stored value and not a cached copy.
		// When no start number exists, numbering begins at 1.
		danConnection.refreshMandant();

		Mandant mandant = danConnection.getCurrentMandant();
		
		if (mandant.isStandortMandant()) 
		{
			mandant = mandant.getZuordnungStandortMandant().getHauptmandant();
		}

		if (mandant.getGutschriftStartNr() != null) 
		{
			gutschriftNr = mandant.getGutschriftStartNr();
		}

		return gutschriftNr;
	}
        
    private Rechnung createGutschrift(DanDate timestamp, long gutschriftNr) 
    	throws Exception 
	{
		Rechnung gutschrift = erzeugeGutschrift(this);
	
		gutschrift.setNummer(new Long(gutschriftNr));
		gutschrift.setDatum(timestamp);
		gutschrift.setTransactionIdentification(gutschrift.insert(null));
	
		return gutschrift;
	}

    private HashMap createStornoSteuern(TransactionParameter transPara,
			StammdatenInsert insert, Rechnung gutschrift)
			throws Exception {

		HashMap steuernCache = new HashMap();
		ArrayList steuern = RechnungsSteuer.querySteuern(this);
		
		for (int i = 0; i < steuern.size(); i++) {
			RechnungsSteuer rechSteuer = (RechnungsSteuer) steuern.get(i);
			Long oldId = rechSteuer.getId();
			rechSteuer.setRechnung(gutschrift);
	
			// convert Positive to Negative and vise versa
			rechSteuer.setGesamtSumme(rechSteuer.getGesamtSumme().negate());
			rechSteuer.setNettoSumme(rechSteuer.getNettoSumme().negate());
			rechSteuer.setErfasstAm(DanProgram.getActivatedProgram().getUhrHandler().getTime());
			rechSteuer.setErfasstVon(DanProgram.getActivatedProgram().getDatabaseDataHandler().getCurrentUser().getHandzeichen());

			rechSteuer.setTransactionIdentification(insert.insertTable(rechSteuer, transPara));
	
			steuernCache.put(oldId, rechSteuer);
		}
	
		return steuernCache;
	}
	
    /**
     * Methode erzeugt die Stornopositionen
     * 
     * @param pDanConnection - Datenbankverbindung
     * @param pInsert - Insert-Handler
     * @param pGutschrift - Gutschrift, der die Positionen zugeordnet werden
     * @param pSteuernCache - Steuern der Gutschrift, nach alter Steuer-ID
     * @param pTransPara - Transaktionparameter
     * @return positionenCache;
     * @throws Exception - falls Fehler
     */
    private HashMap createStornoPositionen(final DanConnection pDanConnection, final StammdatenInsert pInsert, final Rechnung pGutschrift,
	    final HashMap pSteuernCache, final TransactionParameter pTransPara) throws Exception 
    {
		boolean lAmbulant = DanAmbulant.isLicenceAmbulantAbrechnungValid();

    	HashMap<Long, RechnungsPosition> positionenCache = new HashMap<>();
		ArrayList positionen = RechnungsPosition.queryRechnungsPositionenMitLeistungen(this.getId(), pDanConnection);
	
		// Verwahrgeld
		ArrayList verwahrgeldPositionen = new ArrayList(positionen.size());
		
		// Budget
		ArrayList<BudgetPosition> lBudgetPositionen = BudgetPosition.queryPositionen(positionen);
		// A Rechnung with budget positions takes the same path as ambulant billing: every position
		// is inserted singly, so positionenCache holds each new position for the BUPO_REPO_ID
		// links made further down.
		lAmbulant = (lAmbulant) ? true : !lBudgetPositionen.isEmpty();
		for (int i=0; i < positionen.size(); i++) 
		{
			RechnungsPosition position = (RechnungsPosition)positionen.get(i);
			Long oldId = position.getId();
			
			// reset the position so that it can be recognized as a new object from now on
			position.setTransactionIdentification(null);
			position.setErfasstAm(null);
			position.setErfasstVon(null);
			
			// set the FK onto the new parent
			position.setRechnung(pGutschrift);
	
			// convert Positions Positive to Negative and vise versa
			position.setBetrag(position.getBetrag().negate());
			
			Money zuzahlung = position.getZuzahlung();
			if (zuzahlung != null) 
			{
				position.setZuzahlung(zuzahlung.negate());
			}
			position.setGesamtSumme(position.getGesamtSumme().negate());
			position.setInLeistungsplanungAnzeigen(Boolean.FALSE);
	
			// copy the steuer for the position
			RechnungsSteuer oldSteuer = position.getRechnungsSteuer();
			if (oldSteuer != null) 
			{
				// The tax is looked up by the old tax ID in the cache filled by
				// createStornoSteuern, so this step must come after the taxes are copied. If the
				// old tax is not in the cache, the position gets null.
				position.setRechnungsSteuer((RechnungsSteuer)pSteuernCache.get(oldSteuer.getId()));
			}
	
			// fuer alle Verwahrgeld-Positionen wird eine Buchung in der Kasse angelegt,
			// diese wird nicht in die Positionsliste aufgenommen
			boolean lVerwahrgeld = false;
			
			if (Leistungstyp.createTypVerwahrgeld()
				.equals(position.getLeistung().getLeistungstyp())
				||
					
				Leistungstyp.createTypVerwahrgeldAusgleich()
					.equals(position.getLeistung().getLeistungstyp())
					)
			{
				VerwahrgeldkassePosition lVerwahrgeldkassenPosition = 
					Abrechnung.erzeugeVerwahrgeldkassenPosition(position, pGutschrift, oldId);

				lVerwahrgeld = (lVerwahrgeldkassenPosition != null);
				if (lVerwahrgeld)
				{
					verwahrgeldPositionen.add(lVerwahrgeldkassenPosition);
					// Removing the current element shifts later ones left, so i is stepped back to
					// avoid skipping the next position; a removed Verwahrgeld position is stored
					// only on its own and never through the bulk insert below.
					positionen.remove(position);
					i--;
				}
			}
			if (lAmbulant || lVerwahrgeld) 
			{
				// Each single insert works on its own copy of the parameters, so the added
				// SKIP_VALIDATION key never reaches the caller's pTransPara.
				TransactionParameter lTempPara = new TransactionParameter(1);
				if (pTransPara != null) 
				{
					lTempPara = (TransactionParameter)pTransPara.clone();
				}
				lTempPara.put("SKIP_VALIDATION", "SKIP_VALIDATION");
				
				position.setTransactionIdentification(position.insert(lTempPara));
				positionenCache.put(oldId, position);
			}
		}
		
		// Positionen, die nicht bereits einzeln gespeichert wurden, gesammelt persistieren
		if (!lAmbulant)
		{
			// Without ambulant billing or budget positions, the remaining non-Verwahrgeld
			// positions are stored in one bulk insert.
			pInsert.insertRechnungspositionen(positionen);
		}
	
		// fuer alle Verwahrgeld-Positionen wird eine Buchung in der Kasse angelegt,
		for (int i=0; i < verwahrgeldPositionen.size(); i++) 
		{
			VerwahrgeldkassePosition vwPosition = (VerwahrgeldkassePosition)verwahrgeldPositionen.get(i);
	
			// Cash-box entries are inserted only after all positions exist.
			vwPosition.setzeGgfBuchungstext();
			vwPosition.insert(null);
		}
	
		// alle Budget-Positionen werden als Rueckgaengig-Positionen angelegt,
		if (!lBudgetPositionen.isEmpty())
		{
			for (BudgetPosition lPos : lBudgetPositionen)
			{
				BudgetPosition lPositionen_XI_45b = new BudgetPosition();
				lPositionen_XI_45b.setValue("BUPO_BETRAG", lPos.getBetrag().negate());
				lPositionen_XI_45b.setValue("BUPO_BEZEICHNUNG", lPos.getValue("BUPO_BEZEICHNUNG"));
				lPositionen_XI_45b.setValue("BUPO_GUELTIG_VON", lPos.getGueltigVon());
				lPositionen_XI_45b.setValue("BUPO_GUELTIG_BIS", lPos.getGueltigBis());
				lPositionen_XI_45b.setValue("BUPO_PERSCLIENT_ID", lPos.getBewohner());
				lPositionen_XI_45b.setValue("BUPO_CLBU_ID", lPos.getBewohnerBudget());
				Long lTage = lPos.getTage();
				if (lTage != null)
				{
					// Days are negated the same way as the amount, for example 3 becomes -3. Null
					// days stay unset.
					lPositionen_XI_45b.setValue("BUPO_TAGE", lTage * -1);
				}
				// Links the reversal to the negated copy of the original position. If that
				// position was not stored singly, the lookup yields null.
				lPositionen_XI_45b.setValue("BUPO_REPO_ID", 
					positionenCache.get(lPos.getRechnungsPosition().getId()));		
				// An expiry date is set only when the reversed entry adds to the budget, as with a
				// positive amount or positive days. For example, an original of -50 becomes +50
				// and gets an expiry date.
				if (lPositionen_XI_45b.getBetrag().isPositiv() || (lTage != null && lTage > 0))
				{
					lPositionen_XI_45b.setValue("BUPO_VERFAELLT_AM", WBBudgetVerlaufHandler.getVerfallsDatum(lPositionen_XI_45b.getGueltigVon(), lPos.getBewohnerBudget().getBudget(), false));
				}
				lPositionen_XI_45b.save(null);
			}
		}
		
		return positionenCache;
    }

    private void copyAbwesenheiten(TransactionParameter transPara,
			StammdatenQueryHandler query, StammdatenInsert insert,
			Rechnung gutschrift) throws Exception {

		ArrayList abwesenheiten = query.queryRechnungsAbwesenheiten(this.getId());
	
		if (abwesenheiten != null) {
			for (int i = 0; i < abwesenheiten.size(); i++) {
				RechnungsAbwesenheit abwesenheit = (RechnungsAbwesenheit) abwesenheiten.get(i);
				abwesenheit.setRechnung(gutschrift);
	
				insert.insertTable(abwesenheit, transPara);
			}
		}
	}

    private void copyRechnungPflegestufen(TransactionParameter pTransPara,
			StammdatenInsert pInsert, Rechnung pGutschrift) throws Exception {

		ArrayList lPflegestufen = RechnungPflegestufen.queryRechnungPflegestufen(this.getId());
	
		if (lPflegestufen != null) {
			for (int i = 0; i < lPflegestufen.size(); i++) {
				RechnungPflegestufen lStufe = (RechnungPflegestufen) lPflegestufen.get(i);
				lStufe.setRechnung(pGutschrift);
	
				pInsert.insertTable(lStufe, pTransPara);
			}
		}
	}

    public boolean isStornierenErlaubt()
    {
        return Application.hasModifyRights(StatPflegeRechte.EXEC_ABRECHNUNGS_RECHNUNGEN_STORNIEREN);
    }

    public String getStornoObjectName()
    {
        return null;
    }

    public void setZuordnungen_Enwa_Repo(ArrayList<?> zuordnungen_Enwa_Repo)
    {
        iZuordnungen_Enwa_Repo = zuordnungen_Enwa_Repo;
    }

    public ArrayList<?> getZuordnungen_Enwa_Repo()
    {
        return iZuordnungen_Enwa_Repo;
    }

}
