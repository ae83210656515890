package dan.stammdaten.businessObjects;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.database.metaData.archivierung.Ampel;
import dan.database.metaData.archivierung.PDFInArchiv;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.finanz.dta.DTA_StammdatenHandler;
import dan.framework.DanNewFrameworkReference;
import dan.project.ambulant.DanAmbulant;
import dan.project.reporter.core.model.DanRModel;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.businessObjects.util.Mahnbar;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.RechnungArt;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Rechnung extends BusinessObject implements Stornierbar, Mahnbar, ErfasstAmVon, PDFInArchiv
{
	public static final String RECHNUNG 			= (String) RechnungArt.RECHNUNG.getDatabaseTag();
	
	private ArrayList<RechnungsInformation> iRechnungsInfoList = null;
	
	// ======================= diese Werte sind flüchtig und werden nicht persistiert!!
	private ArrayList<?> iZuordnungen_Rezu_Repo;
	public void setZuordnungen_Rezu_Repo(ArrayList<?> pZuordnungen_Rezu_Repo)	{iZuordnungen_Rezu_Repo = pZuordnungen_Rezu_Repo;}
	public ArrayList<?> getZuordnungen_Rezu_Repo()								{return iZuordnungen_Rezu_Repo;}
	// =========================================================================================================
	public String getAbrechnungscodeDTA(ArrayList<RechnungsPosition> pPositionen) throws Exception		
	{
		// In the ambulant project the code comes only from the bridge, and none of the rules below
		// are applied.
		if (DanAmbulant.isActive()) {
			return DanNewFrameworkReference.getInstance().getAmAbrBridge().getAbrechnungscode(this, pPositionen);
		}
		if (pPositionen != null)
		{
			DTA_StammdatenHandler lDTAHandler = new DTA_StammdatenHandler();
			Map<RechnungsPosition, List<BudgetPosition>> lMap = null;
			// The first position that yields a code decides the result. SGB V returns the
			// service's own billing code, SGB XI the Leistungsart found by the DTA handler.
			// Positions of any other procedure are skipped, and null comes back if no position
			// yields a code.
			for (RechnungsPosition lPosition : pPositionen) {
				Leistung lLeistung = lPosition.getLeistung();
				if (DTA_Verfahren.SGB_V.equals(lLeistung.getDTAVerfahren())) {
					String lAbrechnungscode = lPosition.getLeistung().getAbrechnungscode();
					if (lAbrechnungscode != null) {
						return lAbrechnungscode;
					}
					continue;
				}
				if (DTA_Verfahren.SGB_XI.equals(lLeistung.getDTAVerfahren())) {
					if (lMap == null) {
						ArrayList<BudgetPosition> lDTABudgetPositionen = new ArrayList<BudgetPosition>();
						// The budget positions are gathered once, on the first SGB XI position,
						// and reused for all later ones. An unsaved invoice takes them from the
						// positions in memory; a saved one queries them for the positions that
						// already have an id.
						if (getId() == null) {
							for (RechnungsPosition lPos : pPositionen) {
								if (lPos.getBudgetPosition() != null) {
									// Only budget positions that point back to this same position
									// are kept, so a shared budget position is counted once, under
									// its own position.
									lDTABudgetPositionen.addAll(lPos.getBudgetPosition().stream().filter(lBupo -> (lPos.equals(lBupo.getRechnungsPosition()))).collect(Collectors.toList()));
								}
							}
						} else {
							// Positions without an id are left out of the query; if none have one,
							// the list stays empty and every lookup in the map gives null.
							ArrayList<RechnungsPosition> lCollect = pPositionen.stream().filter(pPosition -> pPosition.getId() != null).collect(Collectors.toCollection(ArrayList::new));
							if (!lCollect.isEmpty()) {
								lDTABudgetPositionen = BudgetPosition.queryPositionenForDTA(lCollect);
							}
						}
						lMap = lDTABudgetPositionen.stream().collect(Collectors.groupingBy(BudgetPosition::getRechnungsPosition));
					}
					String lLeistungsart = lDTAHandler.ermittleLeistungsart(lPosition, lMap.get(lPosition), getGueltigBis());
					if (lLeistungsart != null) {
						return lLeistungsart;
					}
				}
			}
		}
		return null;
	}
	
	private ArrayList<RechnungPflegestufen> 			iRechnungPflegestufen_DTA;
	private ArrayList<RechnungsPosition> 				iPositionenMitAnteilen_DTA;
	public void 										setRechnungsPflegestufen(ArrayList<RechnungPflegestufen> pRechnungPflegestufen_DTA)	{iRechnungPflegestufen_DTA = pRechnungPflegestufen_DTA;}
	public ArrayList<RechnungPflegestufen> 				getRechnungsPflegestufen()												{return iRechnungPflegestufen_DTA;}
	
	public void 										setPositionenMitAnteilen(ArrayList<RechnungsPosition> pPositionenMitAnteilen)	{iPositionenMitAnteilen_DTA = pPositionenMitAnteilen;}
	public ArrayList<RechnungsPosition> 				getPositionenMitAnteilen()												{return iPositionenMitAnteilen_DTA;}
	// =========================================================================================================

    public boolean isVersion2oderGroesser(KostenaufteilungID47370_GueltigVon pCache) {
        // Compares database tags, so this relies on the tags rising with the version number.
        return getVersion(pCache).getDatabaseTag() >= RechnungsVersion.VERSION_2.getDatabaseTag();
    }
    
    public boolean isVersion5oderGroesser(KostenaufteilungID47370_GueltigVon pCache) {
        return getVersion(pCache).getDatabaseTag() >= RechnungsVersion.VERSION_5.getDatabaseTag();
    }
    
    /**
     * A stored version is returned as it is. Without one, an unsaved invoice whose valid-until
     * date the cache reports as active counts as version 6; every other case falls back to version
     * 1.
     */
    public RechnungsVersion getVersion(KostenaufteilungID47370_GueltigVon pCache) {
        RechnungsVersion lValue = (RechnungsVersion) getValue("RECG_VERSION");
        if (lValue == null) {
            if (getId() == null) {
                if (pCache.isActive(getGueltigBis())) {
                    //bei noch nicht gespeicherten Rechnungen kann auch eine Version über lfnd. Nr. 6 möglich sein
                    return RechnungsVersion.VERSION_6;
                }
            }
            
            return RechnungsVersion.VERSION_1;
        } else {
            return lValue;
        }
    }
	
	public void setRechnungsInformationen(ArrayList<RechnungsInformation> pRechnungsInfoList) 
	{ 
		iRechnungsInfoList = pRechnungsInfoList;
		if (iRechnungsInfoList != null)
		{
			// sortieren der List (Pk43 first)
			iRechnungsInfoList.sort(DanUtil.comparingNullSafe(RechnungsInformation::getTypAnteilPK43,false)
					.thenComparing(DanUtil.comparingString(RechnungsInformation::getBezeichnung, true)));
		}
	}

	public ArrayList<RechnungsInformation> getRechnungsInformationen() { return iRechnungsInfoList; }
	
	public ArrayList<Money> findEigenanteileFromInfo(DanDate pMonat, Pflegeart pPflegeart, Bewohner pBewohner)
	{
		// The care type is appended to the name, and that text is used as a prefix match in
		// findAnteileFromInfo.
		return findAnteileFromInfo(pMonat, pBewohner, "Einrichtungseinheitlicher Eigenanteil " +pPflegeart);
	}

	public ArrayList<Money> findAnteileFromInfo(DanDate pMonat, Bewohner pBewohner, String pBezeichnung)
	{
		ArrayList<Money> lAnteile = new ArrayList<Money>();
		
		if (iRechnungsInfoList != null && iRechnungsInfoList.size() > 0)
		{			
			Iterator<RechnungsInformation> lInfos = iRechnungsInfoList.iterator();
			while (lInfos.hasNext())
			{
				RechnungsInformation lInfo = (RechnungsInformation)lInfos.next();
				
				// Infos in dieser Rechnung, die zum gesuchten Bewohner gehören
				if (lInfo.getBewohner().equals(pBewohner))
				{
					// The valid-until date is stretched to the end of its day, so a month that
					// falls on the last valid day still matches. Names are matched by prefix, so
					// one search can return several amounts.
					if (DanDate.liegtZwischen(pMonat, lInfo.getGueltigVon(), lInfo.getGueltigBis().getEndOfDay()) &&
							lInfo.getBezeichnung().startsWith(pBezeichnung))
					{
						lAnteile.add(lInfo.getBetrag());
					}
				}
			}
		}
		return lAnteile;
	}
	
	
	/**
	 * @param pZahlungen	ArrayList of Zahlung
	 * @return			saldo von dieser Rechnung
	 */
	public Money berechneSaldo(ArrayList<Zahlung> pZahlungen)
	{
		Money lSaldo = null;
		
		// A settled invoice starts from zero instead of its total, so only open payments move the
		// balance.
		if (Boolean.TRUE.equals(getAusgeziffertKZ()))
		{
			lSaldo = Money.createMoneyMitBetragNull();
		}
		else
		{
			lSaldo = getGesamtSumme();
		}
		assert (lSaldo != null) : "Das BusinessObject ist nicht vollständig geladen!";
		
		// Only payments that are not cancelled, not settled and belong to this invoice count. A
		// debit-side payment raises the balance and a credit-side one lowers it, e.g. a total of
		// 100 with a 30 credit payment gives 70.
		for (Zahlung lZahlung : pZahlungen)
		{
			if (lZahlung.getStorniert() == false)
			{
				// A payment with no invoice id causes an exception here.
				if (lZahlung.getRechnungsId().equals(getId()))
				{
					if (!Boolean.TRUE.equals(lZahlung.getAusgeziffertKZ()))
					{
						if (lZahlung.isSollKontoseite())
						{
							lSaldo = lSaldo.add(lZahlung.getBetrag());
						}
						else
						{
							lSaldo = lSaldo.subtract(lZahlung.getBetrag());
						}
					}
				}
			}
		}
		
		return lSaldo;
	}
	
	/** Hier kommt immer die Lastschrift-Fälligkeit zurück.
	 */	
	public DanDate getFaelligkeit() throws Exception 
	{ 
		return getZahlungszielDatum(true, null); 
	}

	public ArrayList<Rechnung> getRechnungen()		{return DanUtil.createArrayList(new Rechnung[]{this});}

	public Boolean getAusgeziffertKZ()				{return (Boolean) getValue("RECG_AUSGEZIFFERT_KZ");}
	public String getAusgeziffertVon()				{return (String) getValue("RECG_AUSGEZIFFERT_VON");}
	public DanDate getAusgeziffertAm()				{return (DanDate) getValue("RECG_AUSGEZIFFERT_AM");}

	public void setAusgeziffertKZ(Boolean pAusgeziffertKZ)	{setValue("RECG_AUSGEZIFFERT_KZ", pAusgeziffertKZ);}
	public void setAusgeziffertVon(String pHandzeichen)	{setValue("RECG_AUSGEZIFFERT_VON", pHandzeichen);}
	public void setAusgeziffertAm(DanDate pDate)		{setValue("RECG_AUSGEZIFFERT_AM", pDate);}

	
	public static boolean isV2RechnungVorhanden(Mandant pMandant) throws Exception
	{

		// True once any invoice of this client is at version 2 or higher.
		return Validation.rowExists("RECHNUNGEN", 
				BusinessObjectUtil.getFormat().formatWhereLong("RECG_MAND_ID", pMandant)
				+ " AND " +
				"RECG_VERSION" + " >= " + RechnungsVersion.VERSION_2.getDatabaseTag());
	}

	public static class KostentraegerComparator implements Comparator<Rechnung>{
		@Override
		public int compare(Rechnung pRechnung1, Rechnung pRechnung2) {
			int lCompareResult;
			//compare kostentraegerArt first
			lCompareResult = DanUtil.compareTo(pRechnung1.getKostentraegerArt().getDisplayText(), pRechnung2.getKostentraegerArt().getDisplayText(), false);
			if (lCompareResult != 0){
				return lCompareResult;
			}
			
			//compare nachname then
			lCompareResult = DanUtil.compareString(pRechnung1.getEmpfaenger().getNachname(), pRechnung2.getEmpfaenger().getNachname(), false);
			if (lCompareResult != 0){
				return lCompareResult;
			}
			
			//compare vorname then
			return DanUtil.compareString(pRechnung1.getEmpfaenger().getVorname(), pRechnung2.getEmpfaenger().getVorname(), false);
		}
	}

	// ErfasstAmVon
	public void setErfasstAm(DanDate pErfassungszeitpunkt)
	{
		setValue("RECG_ERFASST_AM", pErfassungszeitpunkt);
	}
	
	public DanDate getErfasstAm()
	{
		return (DanDate) getValue("RECG_ERFASST_AM");
	}

	
	public void setErfasstVon(String pErfasser)
	{
		setValue("RECG_ERFASST_VON", pErfasser);
	}
	
	public String getErfasstVon()
	{
		return (String) getValue("RECG_ERFASST_VON");
	}
	
	@Override
	public Number getStand() {
		return null;
	}

	public Ampel getAmpelArchiv() {
		return null;
	}
	
	public boolean isErstePKRechnung()
	{
		return Boolean.TRUE.equals(getValue("RECG_ERSTE_PK_RECHNUNG_KZ"));
	}
	
	public boolean is132gSGBV()
	{
		return is132gSGBV(null);
	}
	
	/**
	 * With a null month every non-cancelled 132g position counts; otherwise only those starting by
	 * the end of that month.
	 */
	public boolean is132gSGBV(DanDate pInMonat)
	{
		return getRechnungsPositionen().stream()
			.anyMatch(pPosition -> 
				Leistungstyp.createTyp132gSGBV().equals(pPosition.getLeistung().getLeistungstyp())
				&& pPosition.getStornoVon() == null
				&& (pInMonat == null || pPosition.getGueltigVon().isSmallerThanOrEqualTo(pInMonat.getMonatsende())));
	}
	
	public DanDate get132gSGBVFruehstesGueltigVon()
	{
		// Throws if the invoice has no 132g SGB V position. Cancelled positions are included here,
		// unlike in is132gSGBV.
		return getRechnungsPositionen().stream()
			.filter(pPosition -> Leistungstyp.createTyp132gSGBV().equals(pPosition.getLeistung().getLeistungstyp()))
			.map(RechnungsPosition::getGueltigVon)
			.sorted()
			.findFirst()
			.get();
	}
	
	public boolean isOtherErste132gSGBVRechnungInDB() throws Exception
	{
		DanDate lFruehestsGueltigVon = get132gSGBVFruehstesGueltigVon();
		
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		
		// Looks for another non-cancelled invoice of type RECHNUNG for the same resident that
		// overlaps the month of the earliest 132g start and has at least one non-cancelled 132g
		// position. An unsaved invoice has no id, so no row is excluded.
		return Validation.rowExists("RECHNUNGEN",
				lFormat.formatWhereLong("RECG_PERSCLIENT_ID", getBewohnerIdNICHTSammelrechnung())
				+ " AND " + lFormat.formatWhereBoolean("RECG_STORNIERT_KZ", Boolean.FALSE)
				+ (getId() == null ? "" : " AND " + lFormat.formatWhereNotLong("RECG_ID", getId()))
				+ " AND " + lFormat.formatWhereString(BusinessObject.getTableDescription(Rechnung.class).getColumn("RECG_ART"), Rechnung.RECHNUNG)
				+ " AND " + Validation.getWhereFuerUeberschneidungsPruefung(Rechnung.class, "RECG_GUELTIG_VON", "RECG_GUELTIG_BIS", null, lFruehestsGueltigVon.getMonatsende(), lFormat, false, true)
				// ab hier die Prüfung, ob die Rechnung nicht-stornierte Positionen enthält, die Leistungen nutzen, die 132g SGB V sind
				+ " AND " + "RECG_ID" + " IN "
					+ " ( "
					+ " SELECT " + "REPO_RECG_ID"
					+ " FROM " + "RECH_POSITIONEN"
					+ " WHERE " + lFormat.formatWhereLong("REPO_PERSCLIENT_ID", getBewohnerIdNICHTSammelrechnung())
						+ " AND " + Validation.getWhereFuerUeberschneidungsPruefung(RechnungsPosition.class, "REPO_GUELTIG_VON", "REPO_GUELTIG_BIS", null, lFruehestsGueltigVon.getMonatsende(), lFormat, false, true)
						+ " AND " + "REPO_STORNO_VON_ID" + " IS NULL "
						+ " AND " + "REPO_LEIS_ID" + " IN "
						+ " ( "
						+ " SELECT " + "LEIS_ID"
						+ " FROM " + "LEISTUNGEN"
						+ " WHERE " + lFormat.formatWhereCurrentMandant(Leistung.class)
						+ " AND " + lFormat.formatWhereString(BusinessObject.getTableDescription(Leistung.class).getColumn("LEIS_LEISTUNGSTYP"), (String) Leistungstyp.createTyp132gSGBV().getDatabaseTag())
						+ " ) "
					+ " ) ");

	}
	
	public static void setModelValueRechnungslauf(DanRModel pModel, String pFieldName, Rechnung pRechnung) throws Exception
	{
		Rechnungslauf lRechnungslauf = pRechnung.buildRechnungslauf();
		if(lRechnungslauf != null)
		{
			pModel.setValueAt(lRechnungslauf.getValue("RLAU_BEZEICHNUNG"), 0, pModel.getModelDef().getColumnIndex(pFieldName));
		}
		else
		{
			pModel.setValueAt(null, 0, pModel.getModelDef().getColumnIndex(pFieldName));
		}
	}

	private Rechnungslauf buildRechnungslauf() throws Exception
	{
		Rechnungslauf lRechnungslaufAlle = null;
		
	    // A run name is returned only when all positions share one billing run; an empty list or
	    // mixed runs give null.
	    ArrayList<RechnungsPosition> rechnungsPositionen = this.getRechnungsPositionen();
	    if ((rechnungsPositionen != null) && (!rechnungsPositionen.isEmpty()))
	    {
	    	RechnungsPosition elem0 = rechnungsPositionen.get(0);
	    	lRechnungslaufAlle = elem0.getLeistung().getRechnungslauf();
	    	// Prüfung, ob die Rechnungspositionen alle denselben Rechnungslauf besitzen
	        for (RechnungsPosition lPosition : rechnungsPositionen)
	        {
	        	Rechnungslauf lRechnungslaufPos = lPosition.getLeistung().getRechnungslauf();
	        	// Every service is expected to have a run with an id; a missing one causes an
	        	// exception here.
	        	if (lRechnungslaufAlle.getId().longValue() != lRechnungslaufPos.getId().longValue())
	        	{
	        		// abbruch, mindestens zwei Rechnungspositionen haben
	        		// verschiedene Rechnungsläufe
	        		lRechnungslaufAlle = null;
	        		break;
	        	}
	        }
	    }
		
		if (lRechnungslaufAlle != null)
		{
			// The run is loaded again by id, so the caller gets the full object.
			return (Rechnungslauf) BusinessObjectUtil.getBusinessObject(lRechnungslaufAlle.getId(), Rechnungslauf.class);
		}
		else
		{
			return null;
		}
	}

	
	
	/**
	 * Sorts by RechnungsArt and RechnungsNummer 
	 */
 	public static class OrderByArtNummer implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			Rechnung r1 = (Rechnung)o1; 
			Rechnung r2 = (Rechnung)o2;
			
			// Sorts by invoice type first, then by number. Both numbers must be set, since the
			// comparison unboxes them.
			int artVergleich = r1.getRechnungsArt().compareTo(r2.getRechnungsArt());
			
			if (artVergleich == 0)
			{
				return ((Long)r1.getNummer()).compareTo((Long)r2.getNummer());
			}
			else
			{
				return artVergleich;
			}
		}
	}
 	
	public Mandant getMandant() 
	{ 
		return (Mandant) getValue("RECG_MAND_ID"); 
	}
	public void setMandant(Mandant pMandant) 
	{ 
		setValue("RECG_MAND_ID", pMandant); 
	}
	
	public static Long getEmpfaengerDebitorenNummer(Rechnung lRechnung)
	{
		//Debitoren Kontonummer finden
		JuristischePerson lPerson;
		// The checked lookup error is wrapped, so callers see an unchecked exception.
		try { lPerson = (JuristischePerson)Person.getPersonMitFIBUNummern(lRechnung.getEmpfaenger()); } 
		catch (Exception lEx) { throw new DanWrappedRunTimeException(lEx);}
		
		Long lDebitorenNr = null;
		
		if (lPerson != null)
		{	
			lDebitorenNr = (Long) lPerson.getValue("PERS_FIBU_KONTO_NR");
			// Pflegekasse und Beihilfe nutzen die Konto-Nr. 2
			if (lRechnung.getKostentraegerArt().equals(KostentraegerArt.createPflegekasseKostentraegerArt()) ||
					lRechnung.getKostentraegerArt().equals(KostentraegerArt.createBeihilfeKostentraegerArt()))
			{
				lDebitorenNr = (Long) lPerson.getValue("PERS_FIBU_KONTO_2");
			}
		}
		return lDebitorenNr;
	}

}
