package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.basic.BasicBewohnerCache;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.WBBeschraenkteAlltagskompetenzHandler;
import dan.util.AnamneseTyp;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Uhr;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**Bewohnerobjekt Applikation Dan Pflege   */
public class Bewohner extends NatuerlichePerson implements LongText{
	
	private String[] iOffeneAntragString = null;

	private Anamnese_Ordnung iAnamneseOrdnung = null;
	
	private boolean iAnamneseOrdnungGeladen = false;
	
	private Amputation iAmputation = null;
	
	private boolean iAmputationGeladen = false;

	private SGBXI_45A_Historie iAktuelleSGB45aHistorie;
	
	private boolean iAktuelleSGB45aHistorieGeladen;
	
	
	private Map<MassnahmenTermin, List<MassnahmenTerminSortierHistorie>> iMassnahmenTerminSortierungCache;
	
	
	public boolean isBeschraenkteAlltagskompetenz(DanDate pStichtag) throws Exception {
		// Reads through the shared resident cache rather than this instance, so the cached SGB 45a
		// history of the cached object is reused.
		Bewohner lBewohner = BasicBewohnerCache.getInstance().getBewohner(this);
		SGBXI_45A_Historie lAktuelleSGB45aHistorie = lBewohner.getAktuelleSGB45aHistorie(
			Application.getInstance().getDanConnection());
		// The cached history covers the current state only. Its end date is widened to end of day
		// so a reference date later on the last valid day still counts as inside the range; a null
		// end means open-ended.
		if (lAktuelleSGB45aHistorie != null 
				&& DanDate.liegtZwischen(pStichtag, lAktuelleSGB45aHistorie.getGueltigVon(), 
						lAktuelleSGB45aHistorie.getGueltigBis() == null ? null :
							lAktuelleSGB45aHistorie.getGueltigBis().getEndOfDay())) {
			return true;
		}
		// The cached history already answered for today, so the more expensive handler is only
		// used for other reference dates.
		if (Uhr.getTime().equalsDatumOhneZeit(pStichtag)) {
			// Fuer den aktuellen Stichtag muss ja nicht extra gerechnet werden
			return false;
		}
		// The handler is built for a list of residents; a single-element list restricts the
		// calculation to this one.
		ArrayList<Bewohner> lArrayList = new ArrayList<Bewohner>();
		lArrayList.add(this);
		return new WBBeschraenkteAlltagskompetenzHandler(lArrayList, pStichtag)
			.isBeschraenkteAlltagskompetenz(this);
	}
	
	public static ArrayList<Bewohner>queryBewohnerFromRechnung(Rechnung pRechnung) throws Exception {
		QueryDefinition lQDBewohner = new QueryDefinition(Bewohner.class);

		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		
		String lWhere =
			"PERS_ID IN  (  SELECT REPO_PERSCLIENT_ID FROM RECH_POSITIONEN WHERE "+
			lFormat.formatWhereLong("REPO_RECG_ID", pRechnung) + 
			" ) ";
		
		lQDBewohner.setWhereClause(lWhere);
		
		lQDBewohner.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM");
		
		return lQDBewohner.executeQuery();
	}
	
	public String[] getOffeneAntragString () throws Exception{
		// Without read rights on the application management tab for the resident's current role,
		// two empty strings are returned and nothing is queried or cached.
		if (	(isBewohner() != null && isBewohner() && Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_ANTRAGSMANAGEMENT)) ||
				(isBewerber() != null && isBewerber() && Application.hasReadRights(StatPflegeRechte.TAB_BEWERBER_ANTRAGSMANAGEMENT)))
		{
			// Cached until resetOffeneAntragString is called; a null query result is requeried on
			// every call.
			if(iOffeneAntragString == null){
				iOffeneAntragString = Antragsart.queryOffeneAntragString(this);
			}
			return iOffeneAntragString;
		} else {
			return new String[] {"", ""};
		}
	}
	
	/** Setze neu gecachten Wert offene Antraege ungueltig. */
	public void resetOffeneAntragString(){
		iOffeneAntragString = null;
	}
	
	/** Wrapper um {@link Bewohner#isEntbuerokratisierung(DanConnection)}, der Exceptions
	 * als DanWrappedRunTimeException weiterreicht. */
	public boolean isEntbuerokratisierungWrappedException(DanConnection pDanConnection) {
		try {
			return isEntbuerokratisierung(pDanConnection);
		} catch (Exception e) {
			throw new DanWrappedRunTimeException(e);
		}
	}
	
	/** Gib zurueck, ob fuer den Bewohner die Entbürokratisierung (SIS) gilt. */
	public boolean isEntbuerokratisierung(DanConnection pDanConnection) throws Exception {
		// This check comes first, so the last anamnesis type is not even queried in that program.
		if (DanProgram.TulZZ2.isActive()) {
			// In TulZZ2 wird nie entbürokratisiert
			return false;
		}
		return AnamneseTyp.SIS.equals(Anamnese_Ordnung.getLastAnamneseTyp (this, pDanConnection));
	}

	/**Setze neu gecachten Wert aktuelle Anamnese Ordnung ungueltig. 
	 */
	public void resetAnamneseOrdnung() {
		iAnamneseOrdnung = null;
		iAnamneseOrdnungGeladen = false;
	}
	
	
	/**Liefere den letzten Stand der erfassten Anamnese Ordnungen (gecacht).
	 */
	public Anamnese_Ordnung getLetzteAnamnese (DanConnection pDanConnection) throws Exception {
		// A separate loaded flag is kept because null is a valid result (no anamnesis recorded);
		// checking the field for null would query again on every call.
		if (!iAnamneseOrdnungGeladen) {
			iAnamneseOrdnung = Anamnese_Ordnung.getLetztenStand (this, pDanConnection);
			iAnamneseOrdnungGeladen = true;
		}
		return iAnamneseOrdnung;
	}
	
	/** Setze neu gecachten Wert aktuelle Amputation ungueltig. */
	public void resetAmputation() {
		iAmputation = null;
		iAmputationGeladen = false;
	}
	
	/**
	 * @return Liefert den letzten Stand der erfassten Amputation bis heute (gecacht)
	 */
	public Amputation getLetzteAmputationBisHeute(DanConnection pDanConnection) throws Exception {
		// The loaded flag lets a null result (no amputation recorded) stay cached too.
		if(!iAmputationGeladen){
			iAmputation = Amputation.queryLastStandBisHeuteReal(this, pDanConnection);
			iAmputationGeladen = true;
		}
		return iAmputation;
	}
	
	/** Setze neu gecachten Wert aktuelle SGB 45a Historie ungueltig. */
	public void resetSGB45aHistorie() {
		iAktuelleSGB45aHistorie = null;
		iAktuelleSGB45aHistorieGeladen = false;
	}
	
	/**
	 * Cached like the other values, including a null result, until resetSGB45aHistorie is called.
	 */
	public SGBXI_45A_Historie getAktuelleSGB45aHistorie(DanConnection pDanConnection) throws Exception{
		if(!iAktuelleSGB45aHistorieGeladen){
			iAktuelleSGB45aHistorie = SGBXI_45A_Historie.queryAktuelle45bHistorie(this,pDanConnection);
			iAktuelleSGB45aHistorieGeladen = true;
		}
		return iAktuelleSGB45aHistorie;
	}
	
	/**
	 * A null factor is allowed; only negative values are rejected. Zero passes although the
	 * message says greater than 0.
	 */
	private void validateBMIKorrekturFaktor() throws DanRowValidationException {

		Double lFaktor = (Double) getValue("PERS_BMI_KORREKTURFAKTOR");
		
		if (lFaktor != null) {
		
			if (lFaktor < 0) {
				
				DanRowValidationException lDanRowValidationException = new DanRowValidationException(
						128, this);
					
				lDanRowValidationException.setExtraMessageList(
						new String [] {"Der Korrekturfaktor BMI muss größer als " + 0 + " sein."}, true);
					
				throw lDanRowValidationException;
			}
		}
	}
	
	/**
	 * Same rule as the BMI correction factor: null and zero pass, negative values fail.
	 */
	private void validateZusatzGewicht() throws DanRowValidationException {
		
		Double lFaktor = (Double) getValue("PERS_ZUSATZ_GEWICHT");
		
		if (lFaktor != null) {
			if (lFaktor < 0) {
				
				DanRowValidationException lDanRowValidationException = new DanRowValidationException(
						128, this);
					
				lDanRowValidationException.setExtraMessageList(
						new String [] {"Das Zusatzgewicht muss größer als " + 0 + " sein."}, true);
					
				throw lDanRowValidationException;
			}
		}
	}
	
	/**
	 * Same rule: null and zero pass, negative values fail.
	 */
	private void validateBMIBiographisch() throws DanRowValidationException {

		Double lFaktor = (Double) getValue("PERS_BMI_BIOGRAPHISCH");
		
		if (lFaktor != null ) {
		
			if (lFaktor < 0) {
				
				DanRowValidationException lDanRowValidationException = new DanRowValidationException(
						128, this);
					
				lDanRowValidationException.setExtraMessageList(
						new String [] {"Der biographische BMI muss größer als " + 0 + " sein."}, true);
					
				throw lDanRowValidationException;
			}
		}
	}
	
	
	
	/**
	 * Keeps only residents who pay by direct debit themselves or have at least one relative or
	 * carer flagged for direct debit. Only PERS_ID is loaded, and the query is limited to the ids
	 * of the given list.
	 */
	public static ArrayList<Long> queryBewohnerIDsFuerLastschriftEmpfaenger(ArrayList<Bewohner> pArrayList) throws Exception {
		QueryDefinition lQueryDefinition = new QueryDefinition(Bewohner.class);
		
		lQueryDefinition.addWantedColumn("PERS_ID");
		
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		
		String lWhere =
			lFormat.formatWhereLong("PERS_PTYP_ID", Bewohner.PTYP_BEWOHNER) + " AND "+
			lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND "+
			" ( "+
				// Bewohner selbst Lastschrift
				lFormat.formatWhereBoolean("PERS_LASTSCHR_KZ", Boolean.TRUE) + " OR "+ 
				" EXISTS "+
				" ( "+
					" SELECT "+
						" 1 "+ 
					" FROM "+
						"CLIENT_ANGEHOERIGE" +
					" WHERE "+
						"CLAN_PERSCLIENT_ID"+" = "+"PERS_ID" + " AND "+
						lFormat.formatWhereBoolean("CLAN_LASTSCHR_KZ", Boolean.TRUE) + 
					" ) " + " OR "+
					" EXISTS "+
				" ( "+
					" SELECT "+
						" 1 "+ 
					" FROM "+
						"CLIENT_BETREUER" +
					" WHERE "+
						"CLBT_PERSCLIENT_ID"+" = "+"PERS_ID" + " AND "+
						lFormat.formatWhereBoolean("CLBT_LASTSCHR_KZ", Boolean.TRUE) + 
				" )  ) ";
		
		lQueryDefinition.setWhereClause(lWhere);

		ArrayList<Bewohner> lBewohnerMitLastschrift = lQueryDefinition.executeQuery("PERS_ID", pArrayList);
		
		ArrayList<Long> lArrayList = new ArrayList<>();
		
		for (Bewohner lLastSchrift : lBewohnerMitLastschrift ) {
			
			lArrayList.add(lLastSchrift.getId());
		}
		return lArrayList;
	}
	
	/**
	 * A resident qualifies when a non-cancelled social welfare cost carrier relation overlaps the
	 * period from pVon to pBis.
	 */
	public static ArrayList<Long> queryBewohnerIDsFuerSozialhilfeEmpfaenger(ArrayList<Bewohner> pArrayList, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQueryDefinition = new QueryDefinition(Bewohner.class);
		
		lQueryDefinition.addWantedColumn("PERS_ID");
		
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		
		TableDescription lTable = BusinessObject.getTableDescription(SozialamtBeziehung.class);
		ColumnDescription lKostentraegerArtColumn = lTable.getColumn("CLKO_ART");
		
		String lWhere =
			lFormat.formatWhereLong("PERS_PTYP_ID", Bewohner.PTYP_BEWOHNER) + " AND "+
			lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND "+
			
				// Bewohner der ein Sozialamt als Kassenbeziehung hat.
			 	
				" EXISTS "+
				" ( "+
					" SELECT "+
						" 1 "+ 
					" FROM "+ "CLIENT_KOSTENTRAEG" +
					
					" WHERE "+
						"CLKO_PERSCLIENT_ID"+" = "+"PERS_ID" + " AND "+
						
						"CLKO_ART"+" = "+ BusinessObjectUtil.getFormat().formatString
						("SH", lKostentraegerArtColumn) + " AND "+
						
						lFormat.formatWhereBoolean("CLKO_STORNIERT_KZ", Boolean.FALSE) + " AND "+
					   
					Validation.getWhereFuerUeberschneidungsPruefung(
						SozialamtBeziehung.class,
						"CLKO_GUELTIG_VON",
						"CLKO_GUELTIG_BIS",
						pVon,
						pBis,
						lFormat,
						false,
						true
					)
				
					+" ) ";

		lQueryDefinition.setWhereClause(lWhere);
		
		ArrayList<Bewohner> lBewohnerMitSozialamt = lQueryDefinition.executeQuery("PERS_ID", pArrayList);
		
		ArrayList<Long> lArrayList = new ArrayList<Long>();
		
		for (Bewohner lLastSchrift : lBewohnerMitSozialamt ) {
			
			lArrayList.add(lLastSchrift.getId());
		}
		return lArrayList;
	}
	
	/**
	 * Returns residents of the current tenant who are admitted residents (not applicants) at the
	 * reference date but have no valid, non-cancelled social welfare relation on that day.
	 */
	public static ArrayList<Bewohner> queryAktuelleBewohnerOhneSozialamt(DanDate pStichtag) throws Exception {
		QueryDefinition lQueryBewohner = new QueryDefinition(Bewohner.class);
		
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		
		TableDescription lTable = BusinessObject.getTableDescription(SozialamtBeziehung.class);
		ColumnDescription lKostentraegerArtColumn = lTable.getColumn("CLKO_ART");

		String lWhere =
			lFormat.formatWhereLong("PERS_PTYP_ID", Bewohner.PTYP_BEWOHNER) + " AND "+
			lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND "+
			lFormat.formatWhereCurrentMandant(Bewohner.class) + " AND " +
			
			// Bewohner ohne Sozialamt zu pStichtag
			" NOT " +
			" EXISTS "+
			" ( "+
				" SELECT "+
					" 1 "+ 
				" FROM "+ "CLIENT_KOSTENTRAEG" +
				" WHERE "+
					"CLKO_PERSCLIENT_ID"+" = "+"PERS_ID" + " AND "+
					
					"CLKO_ART"+" = "+ BusinessObjectUtil.getFormat().formatString
					("SH", lKostentraegerArtColumn) + " AND "+
					
					lFormat.formatWhereBoolean("CLKO_STORNIERT_KZ", Boolean.FALSE) + " AND "+
				   
				"CLKO_GUELTIG_VON" + " IS NOT NULL " + " AND "+   
				
				lFormat.formatWhereDateTimeBetween(
					SozialamtBeziehung.class,"CLKO_GUELTIG_VON", "CLKO_GUELTIG_BIS",
					pStichtag,
					pStichtag,
					false,
					true
				)
			
				+" ) "+
							
			// Status = Bewohner
			" AND "+
			
			"PERS_ID"+" IN "+
				" ("+
				" SELECT "+
					"AUHI_PERSCLIENT_ID"+
				" FROM "+
					"AUFNAHMEHISTORIE" +
				" WHERE "+
					lFormat.formatWhereCurrentMandant(Aufnahmehistorie.class) + " AND "+
					lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND "+
					lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND "+
					lFormat.formatWhereDateTimeBetween(
						Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", 
						pStichtag, pStichtag, false, true
						)
				+" ) ";

		lQueryBewohner.setWhereClause(lWhere);
		
		
		lQueryBewohner.setOrderByClause(
				" ORDER BY PERS_NACHNAME, PERS_VORNAME"
		);
		
		return lQueryBewohner.executeQuery();

	}
	
	public static ArrayList<Bewohner> queryBewohner(
		String pNachname, String pVorname, DanDate pGeburtsdatum, String pVersichertenNr, DanConnection pDanConnection
	) throws Exception {
		DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();

		final TableDescription lBewohnerTable = BusinessObject.getTableDescription(Bewohner.class);
		ColumnDescription lColNachname = lBewohnerTable.getColumn("PERS_NACHNAME");
		ColumnDescription lColVorname = lBewohnerTable.getColumn("PERS_VORNAME");

		String lWhereNachname = DanUtil.isNotEmpty(pNachname) ? lFormatter.formatWhereString(lColNachname, pNachname) : null;
		String lWhereVorname = DanUtil.isNotEmpty(pVorname) ? lFormatter.formatWhereString(lColVorname, pVorname) : null;
		String lWhereGebdatum = pGeburtsdatum != null ? lFormatter.formatWhereDate("PERS_GEBURTSDATUM", pGeburtsdatum) : null;
		
		String lWhere = "";

		/*
		 * Logik der Suche:
		 * Ohne Versichertennummer muessen Nachname, Vorname und Geburtsdatum passen.
		 * Mit Versichertennummer genuegen zusaetzlich zwei der drei Felder
		 * zusammen mit einer passenden Versichertennummer.
		 */
		if (lWhereNachname != null && lWhereVorname != null && lWhereGebdatum != null) {
			lWhere = "(" + lWhereNachname + " AND " + lWhereVorname + " AND " + lWhereGebdatum + ")";
		}

		// With an insurance number, any two of surname, first name and birth date suffice, each
		// pair combined with a matching, non-cancelled health insurance relation; the full triple
		// match above still applies as an alternative.
		if (DanUtil.isNotEmpty(pVersichertenNr)) {
			TableDescription lKrankenkasseTable = BusinessObject.getTableDescription(KrankenkassenBeziehung.class);
			ColumnDescription lColumnKostentraegerArt = lKrankenkasseTable.getColumn("CLKO_ART");
			ColumnDescription lColumnVersichertenNr = lKrankenkasseTable.getColumn("CLKO_VERSICH_NR_AZ");
			
			String lWhereNr = 
				" EXISTS "
				+" ( "
				+ " SELECT "
				+ " 1 "
				+ " FROM " + "CLIENT_KOSTENTRAEG" + " WHERE "
				+ "CLKO_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
				+ lFormatter.formatWhereKostentraegerArt(KostentraegerArt.createKrankenkasseKostentraegerArt(), lColumnKostentraegerArt) + " AND "
				+ lFormatter.formatWhereBoolean("CLKO_STORNIERT_KZ", Boolean.FALSE) + " AND "
				+ lFormatter.formatWhereString(lColumnVersichertenNr, pVersichertenNr)
				+ " ) ";
			
			if (lWhereNachname != null && lWhereVorname != null) {
				if (!lWhere.isEmpty()) {
					lWhere += " OR ";
				}
				lWhere += "(" + lWhereNr + " AND " + lWhereNachname + " AND " + lWhereVorname + ")";
			}

			if (lWhereNachname != null && lWhereGebdatum != null) {
				if (!lWhere.isEmpty()) {
					lWhere += " OR ";
				}			
				lWhere += "(" + lWhereNr + " AND " + lWhereNachname + " AND " + lWhereGebdatum + ")";
			}

			if (lWhereVorname != null && lWhereGebdatum != null) {
				if (!lWhere.isEmpty()) {
					lWhere += " OR ";
				}
				lWhere += "(" + lWhereNr + " AND " + lWhereVorname + " AND " + lWhereGebdatum + ")";
			}
		}
		
		// An empty where clause would select every resident, so missing criteria (for example only
		// a number without two name/date fields) yields an empty list instead.
		if (lWhere.isEmpty()) {
			// Ohne Suchkriterien keine Treffer liefern
			return new ArrayList<>();
		}
		
		// Every branch above is only a search alternative; tenant, person type and resident flag
		// are ANDed around the whole OR group so none of the alternatives can return rows from
		// another tenant or non-resident persons.
		lWhere = lFormatter.formatWhereCurrentMandant(Bewohner.class, pDanConnection)
		+ " AND " + lFormatter.formatWhereLong("PERS_PTYP_ID", Bewohner.PTYP_BEWOHNER)
		+ " AND " + lFormatter.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
        + " AND "
		+ "(" + lWhere + ")";

		QueryDefinition lQueryBewohner = new QueryDefinition(Bewohner.class);
		lQueryBewohner.setWhereClause(lWhere);
		return lQueryBewohner.executeQuery(pDanConnection);
	}
	
	/**
	 * @param pDate = null : Aktueller Termin wird verwendet
	 * @param pBeachteGanzenMonat : Beachte ganzen Monat und liefere den Wohnbereich des Bewohners im aktuellen Monat zurück
	 * @return Die zum Stichtag gueltige Wohneinheit des Bewohners
	 * @throws Exception
	 */
	public Wohneinheit queryWohneinheitZumStichtag(DanDate pDate, boolean pBeachteGanzenMonat) throws Exception {
		// A null date means the current time.
		DanDate lDate = pDate;
		
		if (lDate == null) {
			lDate = Uhr.getTime();
		}
		
		DanConnection lCon = Application.getDanConnectionWhenInstance();
		DatabaseFormatter lFormat = lCon.getDatabaseFormatter();
		String lFalse = lCon.getDBValues().getSQL_FALSE();
		
		QueryDefinition lBettenBelegung = new QueryDefinition(Bettenbelegung.class);
		QueryDefinition lBett = new QueryDefinition(Bett.class);
		QueryDefinition lWohneinheit = new QueryDefinition(Wohneinheit.class);
		QueryDefinition lWohngruppe = new QueryDefinition(Wohngruppe.class);
		QueryDefinition lWohnbereich = new QueryDefinition(Wohnbereich.class);
		
		lBettenBelegung.addJoinQuery("BEBE_BETT_ID", lBett);

		lBett.addJoinQuery("BETT_WOEI_ID", lWohneinheit);
		lWohneinheit.addJoinQuery("WOEI_WOGR_ID", lWohngruppe);
		lWohngruppe.addJoinQuery("WOGR_WOBE_ID", lWohnbereich);

		
		String whereClause = lBettenBelegung.getTableDescription().getAlias()+"."+ "BEBE_PERSCLIENT_ID" + " = " + lFormat.formatLong(this.getId());
		whereClause += " AND " + lBettenBelegung.getTableDescription().getAlias()+"."+ "BEBE_STORNIERT_KZ" + " = " + lFalse;
		
		// For the whole month any bed assignment overlapping the month counts; otherwise the date
		// must lie inside the assignment, where an open end is replaced by the date itself so it
		// always matches.
		if (pBeachteGanzenMonat) {
			whereClause += " AND " + Validation.getWhereFuerUeberschneidungsPruefung(
				Bettenbelegung.class, "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS",
				lDate.getMonatsanfang(),
				lDate.getMonatsende(),
				lFormat, false, true);
		} else {
			whereClause += " AND " +
				lFormat.formatDate(lDate) +
				" BETWEEN " + "BEBE_BELEGT_VON" + " AND " +  lFormat.ersatzwertFallsNull
					("BEBE_BELEGT_BIS", lFormat.formatDate(lDate));
		}
		
		lBettenBelegung.setWhereClause (whereClause);

		// Newest assignment first, so with several matches, for example a move within the month,
		// the latest one decides.
		lBettenBelegung.setOrderByClause (
				" ORDER BY BEBE_BELEGT_VON DESC "
		);

		ArrayList lList = lBettenBelegung.executeQuery ();

		// Null when the resident has no valid bed assignment in the period.
		if (lList != null && lList.size() > 0) {
			return ((Bettenbelegung) lList.get(0)). getBett ().getWohneinheit();
		}
		
		return null;
	}
	
	public Map<MassnahmenTermin, List<MassnahmenTerminSortierHistorie>> getMassnahmenTerminSortierungCache(
			DanConnection pDanConnection) throws Exception {
		
		// Loaded once per object until rejectMassnahmenTerminSortierungCache is called; unlike the
		// flagged caches a null result would be queried again.
		if (iMassnahmenTerminSortierungCache == null) {
			
			iMassnahmenTerminSortierungCache = MassnahmenTerminSortierHistorie.queryMassnahmenTermine(this, pDanConnection);
		}
		return iMassnahmenTerminSortierungCache;
	}
	
	public void rejectMassnahmenTerminSortierungCache() {
		iMassnahmenTerminSortierungCache = null;
	}
	
	public MassnahmenTerminSortierHistorie getMassnahmenTerminOffset(MassnahmenTermin pTermin, DanDate pSchichtTime,
			DanConnection pDanConnection) throws Exception {
		// Returns the first history entry whose validity, up to end of its last day, contains the
		// shift time; null if the appointment has no entries or none matches.
		List<MassnahmenTerminSortierHistorie> lList = getMassnahmenTerminSortierungCache(pDanConnection).get(pTermin);
		if (lList != null) {
			for (MassnahmenTerminSortierHistorie lSort : lList) {
				if (DanDate.liegtZwischen(pSchichtTime, lSort.getGueltigVon(), lSort.getGueltigBisEndOfDay())) {
					return lSort;
				}
			}
		}
		return null;
	}

}
