/*
 * Represents one row of EINRICHTUNGS_KENNUNGEN: a Kennung of up to six digits and a Bezeichnung
 * per Mandant, plus two child collections (QualiEinstellung settings grouped by field type, and
 * Pflegeart assignments). getTableDescription declares the columns, a unique key over Mandant and
 * Kennung, and the dependent child tables. insert, update and delete each run the base write first
 * and then reset the Einrichtungskennung state of the connection's current Mandant. loadGGFDaten
 * fills both child collections once, until setReloadDaten clears the flag, and getSaveData then
 * collects the changed children for saving. A pre-commit validator guards Kennung changes and the
 * pairing of the two Stichtage, and getQIStichtage reads QI reference dates through a CSV reader,
 * cached per date pair and Bundesland.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DMLCommand;
import dan.database.implementation.UpdateReturn;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.PreTransactionZustandCache;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.transmandant.TableDescriptionMandantGeladen;
import dan.stammdaten.businessObjects.transmandant.TransmandantHandler;
import dan.stammdaten.businessObjects.util.QIEinstellungFeldTyp;
import dan.util.Bundesland;
import dan.util.DanDate;
import dan.util.DanString;
import dan.util.DanUtil;
import dan.util.versions.qi.stichtage.QIStichtag;
import dan.util.versions.qi.stichtage.QIStichtagCSVReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Einrichtungskennung extends BusinessObject implements ErfasstAmVon {

	///////////////////////////////////////////
	//Konstanten
	/////////////////////////////////////////// 

	public static final String EINRICHTUNGS_KENNUNGEN = "EINRICHTUNGS_KENNUNGEN";
	public static final String EIKE_ID = "EIKE_ID";
	public static final String EIKE_KENNUNG = "EIKE_KENNUNG";
	public static final String EIKE_BEZEICHNUNG = "EIKE_BEZEICHNUNG";
	public static final String EIKE_ERFASST_AM = "EIKE_ERFASST_AM";
	public static final String EIKE_ERFASST_VON = "EIKE_ERFASST_VON";
	public static final String EIKE_MAND_ID = "EIKE_MAND_ID";

	///////////////////////////////////////////
	//Attribute
	/////////////////////////////////////////// 

	private HashMap<QIEinstellungFeldTyp, ArrayList<QualiEinstellung>> iEinstellungenListe;
	/**
	 * Null means the assignments have not been loaded yet, which getPflegeartList uses as its
	 * trigger to call loadGGFDaten.
	 */
	private ArrayList<ZuordnungEinrichtungskennungPflegeart> iZuoPflegeartList;
	/**
	 * Set by loadGGFDaten and cleared by setReloadDaten. While it is true, the child collections
	 * are not queried again.
	 */
	private boolean iLoaded = false;
	/**
	 * Result of the last CSV read, valid only while iStichtageKey matches the key built from the
	 * current dates and Bundesland.
	 */
	private ArrayList<QIStichtag> iStichtageCache;
	private String iStichtageKey;

	///////////////////////////////////////////
	//Konstruktoren
	/////////////////////////////////////////// 

    /**
     * siehe {@link BusinessObject#BusinessObject()}
     */
	public Einrichtungskennung() {
	}	
	
    /**
     * siehe {@link BusinessObject#BusinessObject(Long)}
     */
	public Einrichtungskennung(Long pId) {
		super(pId);
	}

	/**
	 * Copies the child collections by cloning each entry with cloneWithoutKennung and pointing the
	 * clone's foreign key column at the new object, so the copy's children belong to the copy and
	 * not to the source. A null collection in the source stays null here, and iLoaded and the
	 * Stichtage cache start at their defaults.
	 */
	protected Einrichtungskennung(Einrichtungskennung pEinrichtungskennung){
		super(pEinrichtungskennung);
		if(pEinrichtungskennung.getEinstellungenListe() != null){
			setEinstellungenListe(new HashMap<>(pEinrichtungskennung.getEinstellungenListe().size()));
			for (QIEinstellungFeldTyp lTyp : pEinrichtungskennung.getEinstellungenListe().keySet()) {
				getEinstellungenListe().put(lTyp, new ArrayList<>());
				ArrayList<QualiEinstellung> lArrayList = pEinrichtungskennung.getEinstellungenListe().get(lTyp);
				for (QualiEinstellung lFeld : lArrayList) {
					QualiEinstellung lFeldClone = lFeld.cloneWithoutKennung();
					// Rebinds the cloned setting to this copy; without this line it would still
					// carry no parent reference after cloneWithoutKennung.
					lFeldClone.setValue("QVES_EIKE_ID", this);
					getEinstellungenListe().get(lTyp).add(lFeldClone);
				}
			}
		}
		if(pEinrichtungskennung.getZuoPflegeartList() != null){
			setZuoPflegeartList(new ArrayList<>(pEinrichtungskennung.getZuoPflegeartList().size()));
			ArrayList<ZuordnungEinrichtungskennungPflegeart> lArrayList = pEinrichtungskennung.getZuoPflegeartList();
			for (ZuordnungEinrichtungskennungPflegeart lFeld : lArrayList) {
				ZuordnungEinrichtungskennungPflegeart lFeldClone = lFeld.cloneWithoutKennung();
				lFeldClone.setValue("ZEPF_EIKE_ID", this);
				getZuoPflegeartList().add(lFeldClone);
			}
		}
		
	}
	
	@Override
	public Object clone() {
		// Goes through the copy constructor, so clone() yields fresh child objects rather than
		// shared ones.
		return new Einrichtungskennung(this);
	}
	
	///////////////////////////////////////////
	// Datenkonfiguration (vgl. BusinessObject)
	/////////////////////////////////////////// 

    /**
     * siehe {@link BusinessObject#getTableDescription()}
     */
	public static TableDescription getTableDescription() throws Exception {
		ArrayList<DanUserAuthorization> lArrayList = new ArrayList<>();
		lArrayList.add(StatPflegeRechte.TAB_QUALITAETSINDIKATOREN_EINSTELLUNGEN);
		// Registers the table under the TAB_QUALITAETSINDIKATOREN_EINSTELLUNGEN authorization.
		TableDescriptionMandantGeladen lTable = new TableDescriptionMandantGeladen(EINRICHTUNGS_KENNUNGEN, lArrayList, "qualitaetsindikatoren",
				"onlyItem.einrichtungskennung");
		ColumnDescription lColumn = null;

		///////////////////////////////////////////
		//TABLE DESCRIPTION
		/////////////////////////////////////////// 

		lTable.setAlias("EIKE");
		
		lTable.setCorrespondingClass(Einrichtungskennung.class);

		lTable.setStammdatenUebernahme(false); 
		// BEGINN EDITIERBARE DATENBANK OPTIONEN

		UniqueKeyDescription lUK = new UniqueKeyDescription();
		// The unique key combines Mandant and Kennung, so one Kennung may occur once per Mandant
		// but repeat across Mandanten.
		lUK.addColumnName(EIKE_MAND_ID);
		lUK.addColumnName(EIKE_KENNUNG);
		lTable.addUniqueKey(lUK);
		
		//// Wenn die parent Tabelle gelöscht werden soll, muss das auch bei den abhängigen Daten der Fall sein
		lTable.addDependedTable(QualiEinstellung.class, "QVES_EIKE_ID", false,DependendTableOnDeleteRule.CASCADE);
		// Pflegeart assignments are deleted together with their parent, like the settings
		// registered just above.
		lTable.addDependedTable(ZuordnungEinrichtungskennungPflegeart.class, "ZEPF_EIKE_ID", false,DependendTableOnDeleteRule.CASCADE);
		// QIErhebung is registered through the shorter overload, so no explicit CASCADE rule is
		// passed for it. The validator below also reads these rows when the Kennung changes.
		lTable.addDependedTable(QIErhebung.class, "QERH_EIKE_ID");
		// ENDE EDITIERBARE DATENBANK OPTIONEN

		///////////////////////////////////////////
		//COLUMN DESCRIPTIONS
		/////////////////////////////////////////// 

		lColumn = lTable.createAndAddMandantColumn(EIKE_MAND_ID);

		// The Kennung is stored as a Long capped at 999999, so it has at most six digits and
		// getKennung can pad it to a fixed width of six.
		lColumn = new ColumnDescription(EIKE_KENNUNG, lTable, true, 8, Long.class, true);
		lColumn.setMaximumLimit(999999l);
		lTable.addColumn(lColumn);

		lColumn = new ColumnDescription(EIKE_BEZEICHNUNG, lTable, true, 50, String.class, true);
		lTable.addColumn(lColumn);

		// Stores the time of day as well as the date.
		lColumn = new ColumnDescription(EIKE_ERFASST_AM,   lTable, false, DanDate.class, true); 
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);

		lColumn = new ColumnDescription(EIKE_ERFASST_VON,  lTable, false, 30, String.class, true);
		lTable.addColumn(lColumn);

		return lTable;
	}
	
	
	
	
	///////////////////////////////////////////
	//preInsert (vgl. BusinessObject)
	/////////////////////////////////////////// 

    /**
     * siehe {@link BusinessObject#preInsert()}
     */
	@Override
	public void preInsert() throws Exception {
		super.preInsert();
		
		// Fills in the Mandant after the base class's own pre-insert steps and before the row is
		// written.
		TransmandantHandler.getInstance().vorbelegungMandant(this);
	}
	
	
	/**
	 * siehe {@link BusinessObject#insert(TransactionParameter)}
	 */
	@Override
	protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception {
		// The Mandant reset below only runs once the base insert has returned; an exception from
		// the insert skips it.
		TransactionIdentification lInsert = super.insert(pTransPara);
		
		((DanConnection)TransactionParameter.getDanConnection(pTransPara)).getCurrentMandant().resetEinrichtungskennung();
		
		return lInsert;
	}
	
	/**
	 * siehe {@link BusinessObject#update(TransactionParameter)}
	 */
	@Override
	protected UpdateReturn update(TransactionParameter pTransPara) throws Exception {
		// The reset follows the base update for the same reason as in insert, so a Kennung or
		// Bezeichnung change is reflected on the current Mandant.
		UpdateReturn lUpdate = super.update(pTransPara);
		
		((DanConnection)TransactionParameter.getDanConnection(pTransPara)).getCurrentMandant().resetEinrichtungskennung();
		
		return lUpdate;
	}
	
	/**
	 * siehe {@link BusinessObject#delete(TransactionParameter)}
	 */
	@Override
	protected void delete(TransactionParameter pTransPara) throws Exception {
		// After a delete, cascaded to the settings and Pflegeart assignments, the current
		// Mandant's Einrichtungskennung state is reset as well.
		super.delete(pTransPara);
		
		((DanConnection)TransactionParameter.getDanConnection(pTransPara)).getCurrentMandant().resetEinrichtungskennung();
	}
	
	
	
	/**
	 * ÜBERNEHMEN + ÜBERNAHME PRÜFEN
	 */
	@Override
	public PreCommitValidator<?>[] getPreCommitValidatoren(DanConnection pDanConnection, PreTransactionZustandCache pCache, TransactionParameter pTransPara) {
		PreCommitValidator<Einrichtungskennung> lPreCommitValidator;
		// Runs for INSERT and UPDATE only; deletes are not validated here.
		lPreCommitValidator = new PreCommitValidator<Einrichtungskennung>(this, this, new DMLCommand.CMD[] { DMLCommand.CMD.INSERT , DMLCommand.CMD.UPDATE}, pCache, pDanConnection, pTransPara) {
			@Override
			protected boolean beforeCommit(DanConnection pDanConnection, TransactionParameter pTransactionParameter) throws Exception {
				//// Prüfen ob die Einrichtungskennung geändert wurde
				if (getId() != null) {
					// Compares the padded Kennung with the value stored in the database. Once a
					// QIErhebung refers to this record, the Kennung may no longer be changed.
					// a Kennung inserted in this transaction has no earlier state (null) and nothing to compare
					Einrichtungskennung lAusDB = getAusDBAsObject(pDanConnection);
					if (lAusDB != null && !DanUtil.equals(lAusDB.getKennung(), getKennung())) {
						// Only reached when the stored and the current Kennung differ. Any
						// QIErhebung row referring to this record then rejects the commit.
						ArrayList<QIErhebung> lErhebungListe = QIErhebung.queryQIErhebung(pDanConnection, Einrichtungskennung.this);
						if (lErhebungListe.size() > 0) {
							throw new Exception(FrameworkMeldungen.getExceptionMessage(DanMeldungskonstanten.M00393_EIKE_KENNUNG_KANN_NICHT_VERÄNDERT_WERDEN));
						}
					}
				}

				//// Stichtag1 und Stichtag2 werden gleichzeitig benötigt
				boolean lStichtag1Vorhanden = getEinstellungWert(QIEinstellungFeldTyp.STICHTAG1) != null;
				boolean lStichtag2Vorhanden = getEinstellungWert(QIEinstellungFeldTyp.STICHTAG2) != null;
				// Both settings present or both absent passes. Example: STICHTAG1 set and
				// STICHTAG2 null gives true != false and throws M00580.
				if (lStichtag1Vorhanden != lStichtag2Vorhanden) {
					throw new Exception(FrameworkMeldungen.getExceptionMessage(DanMeldungskonstanten.M00580_STICHTAG_1_UND_2_MÜSSEN_ZUSAMMEN_ANGEGEBEN_WERDEN));
				}
				
				return true;
			}
		};
		return new PreCommitValidator<?>[] { lPreCommitValidator };
	}
	

	///////////////////////////////////////////
	//BEGINN EDITIERBARE JAVA AUSLAGERUNG
	/////////////////////////////////////////// 

	
	///////////////////////////////////////////
	//Setter & Getter/Utilities
	/////////////////////////////////////////// 
	        
	/**
	 * setzt EIKE_ERFASST_AM
	 */
	public void setErfasstAm(DanDate pErfassungszeitpunkt){        	
		setValue(EIKE_ERFASST_AM, pErfassungszeitpunkt);
	}
	/**
	 * gibt EIKE_ERFASST_AM zurück
	 */
	public DanDate getErfasstAm() {
		return (DanDate) getValue(EIKE_ERFASST_AM); 
	}
	
	/**
	 * setzt EIKE_ERFASST_VON
	 */
	public void setErfasstVon(String pErfasser){        	
		setValue(EIKE_ERFASST_VON, pErfasser);
	}
	/**
	 * gibt EIKE_ERFASST_VON zurück
	 */
	public String getErfasstVon() {
		return (String) getValue(EIKE_ERFASST_VON); 
	}

	public String getBezeichnung() {
		return (String) getValue(EIKE_BEZEICHNUNG);
	}

	public String getKennung() {
		// Returns the Kennung as zero-padded text rather than as the stored Long, e.g. 42 becomes
		// "000042"; an empty column gives null.
		Long lValue = (Long) getValue(EIKE_KENNUNG);
		if (lValue != null) {
			return DanString.konstantString(lValue.toString(), '0', 6, true);
		}
		return null;
	}

	@Override
	public String toString() {
		// Skips null parts before joining. For example, Kennung 42 with Bezeichnung "Haus A" gives
		// "000042, Haus A", and with Bezeichnung null it gives just "000042".
		String lValue = Stream.of(getKennung(), getBezeichnung()).filter(pString -> pString != null).collect(Collectors.joining(", "));
		if (!DanUtil.isEmpty(lValue)) {
			return lValue;
		}
		return "";
	}

	/**
	 * A persisted record's map is replaced by the database state. A new record without id keeps
	 * whatever map it already has, or gets an empty one.
	 */
	private void loadEinstellungen(DanConnection pDanConnection) throws Exception {
		if (getId() != null) {
			setEinstellungenListe(QualiEinstellung.queryEinstellungen(pDanConnection, this));
		}
		if (getEinstellungenListe() == null) {
			setEinstellungenListe(new HashMap<>());
		}
	}
	
	/**
	 * Returns null before the settings are loaded or set. Otherwise QualiEinstellung derives the
	 * value from that type's rows, which may be null when the type has no entry.
	 */
	public Object getEinstellungWert(QIEinstellungFeldTyp pFeldTyp){
		if(getEinstellungenListe() == null){
			return null;
		}
		return QualiEinstellung.getValueOfFields(pFeldTyp, getEinstellungenListe().get(pFeldTyp));
	}
	
	public void setEinstellungWert(QIEinstellungFeldTyp pFeldTyp, Object pValue){
		if(getEinstellungenListe() == null){
			setEinstellungenListe(new HashMap<>());
		}
		// setValueOfFields receives the current list (possibly null) and its result replaces the
		// list for that field type.
		getEinstellungenListe().put(pFeldTyp, QualiEinstellung.setValueOfFields(this, pFeldTyp, pValue, getEinstellungenListe().get(pFeldTyp)));
	}
	
	public HashMap<QIEinstellungFeldTyp,ArrayList<QualiEinstellung>> getEinstellungenListe() {
		return iEinstellungenListe;
	}

	public void setEinstellungenListe(HashMap<QIEinstellungFeldTyp,ArrayList<QualiEinstellung>> pEinstellungenListe) {
		this.iEinstellungenListe = pEinstellungenListe;
	}

	/**
	 * Follows the same pattern as loadEinstellungen: query only for a persisted record, otherwise
	 * fall back to an empty list.
	 */
	private void loadZuoPflegeart(DanConnection pDanConnection)  throws Exception{
		if(getId() != null){
			setZuoPflegeartList(ZuordnungEinrichtungskennungPflegeart.queryZuo(pDanConnection, this));
		}
		if(getZuoPflegeartList() == null){
			setZuoPflegeartList(new ArrayList<>());
		}
	}
	
	public ArrayList<ZuordnungEinrichtungskennungPflegeart> getZuoPflegeartList() {
		return iZuoPflegeartList;
	}
	
	/**
	 * Loads on demand through the application-wide connection and wraps checked exceptions in
	 * DanWrappedRunTimeException, so callers need not declare them.
	 */
	public ArrayList<Pflegeart> getPflegeartList(){
		if(getZuoPflegeartList() == null){
			try {
				loadGGFDaten(Application.getInstance().getDanConnection());
			} catch (Exception pEx) {
				throw new DanWrappedRunTimeException(pEx); 
			}
		}
		return getZuoPflegeartList().stream().map(ZuordnungEinrichtungskennungPflegeart::getPflegeart).collect(Collectors.toCollection(ArrayList::new));
	}
	
	public void setZuoPflegeartList(ArrayList<ZuordnungEinrichtungskennungPflegeart> pZuoPflegeartList) {
		this.iZuoPflegeartList = pZuoPflegeartList;
	}
	
	
	/**
	 * Collects the settings of every field type and all Pflegeart assignments, then keeps only the
	 * changed ones. An entry marked for deletion is kept only if it has an id, because a new entry
	 * that is also marked deleted has no row to write or remove.
	 */
	public ArrayList<BusinessObject> getSaveData(){
		ArrayList<BusinessObject> lList = new ArrayList<>();
		
		if(getEinstellungenListe() != null && !getEinstellungenListe().isEmpty()){
			for(QIEinstellungFeldTyp lTyp : getEinstellungenListe().keySet()){
				ArrayList<QualiEinstellung> lArrayList = getEinstellungenListe().get(lTyp);
				if(lArrayList != null && !lArrayList.isEmpty()){
					lList.addAll(lArrayList);
				}
			}
		} 

		if(getZuoPflegeartList() != null && !getZuoPflegeartList().isEmpty()){
			lList.addAll(getZuoPflegeartList());
		} 
		
		return lList.stream().filter(pBO -> pBO.isValueChanged() && (!pBO.isShouldBeDeleted() || pBO.getId() != null)).collect(Collectors.toCollection(ArrayList::new));
	}
	
	///////////////////////////////////////////
	//likeABaum
	/////////////////////////////////////////// 

	public static ArrayList<Einrichtungskennung> queryEinrichtungskennungen(DanConnection pDanConnection) throws Exception {
		// Uses the connection's current Mandant.
		return queryEinrichtungskennungen(pDanConnection, pDanConnection.getCurrentMandant()); 
	}
	
	///////////////////////////////////////////
	//Andere Methoden
	/////////////////////////////////////////// 
	
	public static ArrayList<Einrichtungskennung> queryEinrichtungskennungen(DanConnection pDanConnection, Mandant pMandant) throws Exception {
		// A null Mandant falls back to the connection's current one.
		Mandant lMandant = pMandant;
		if(lMandant == null){
			lMandant = pDanConnection.getCurrentMandant();
		}
		QueryDefinition lQueryDefinition = new QueryDefinition(Einrichtungskennung.class);
		lQueryDefinition.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereLong(EIKE_MAND_ID, lMandant)); 
 		ArrayList<Einrichtungskennung> lResultList = (ArrayList<Einrichtungskennung>) lQueryDefinition.<Einrichtungskennung>executeQuery();
		// Sorts by toString, so the zero-padded Kennung comes first; "000042" then sorts before
		// "000100" in the same order as the numbers.
		lResultList.sort(DanUtil.comparingString(Einrichtungskennung::toString, true));
		return lResultList; 
	}
	
	/**
	 * A single flag guards both loads. After the first successful call, edits to the child
	 * collections are kept until setReloadDaten is called.
	 */
	public void loadGGFDaten(DanConnection pDanConnection) throws Exception {
		if(!iLoaded){
			loadEinstellungen(pDanConnection);
			loadZuoPflegeart(pDanConnection);
			iLoaded = true;
		}
	}
	
	/**
	 * Only clears the flag. The collections stay as they are until the next loadGGFDaten queries
	 * them again.
	 */
	public void setReloadDaten(){
		iLoaded = false;
	}
	
	/**
	 * Reads the rows of all given Mandanten in one query and groups them by their EIKE_MAND_ID
	 * value; a Mandant without rows gets no entry in the map.
	 */
	public static Map<Mandant, List<Einrichtungskennung>> queryEinrichtungskennungen(DanConnection pDanConnection, ArrayList<Mandant> pMandantenList) throws Exception {
		QueryDefinition lQueryDefinition = new QueryDefinition(Einrichtungskennung.class);
		ArrayList<Einrichtungskennung> lResultList = lQueryDefinition.executeQuery(pDanConnection, EIKE_MAND_ID, pMandantenList);
		return lResultList.stream().collect( Collectors.groupingBy(pKennung -> (Mandant)pKennung.getValue(EIKE_MAND_ID))); 
	}
	
	
	public ArrayList<QIStichtag> getQIStichtage(DanConnection pDanConnection) throws Exception {
		// Loads the settings first, because the Stichtage are derived from STICHTAG1 and
		// STICHTAG2.
		loadGGFDaten(pDanConnection);
		return getQIStichtage(false);
	}
	
	/**
	 * Passing true swaps the two dates before the lookup, which also changes the cache key. The
	 * public caller passes false.
	 */
	private ArrayList<QIStichtag> getQIStichtage(boolean pVertauscheStichtage) throws Exception {
		DanDate lDate1 = (DanDate) getEinstellungWert(QIEinstellungFeldTyp.STICHTAG1);
		DanDate lDate2 = (DanDate) getEinstellungWert(QIEinstellungFeldTyp.STICHTAG2);
		// If either date is missing, a new empty list is returned and the cache is left untouched.
		if (lDate1 == null || lDate2 == null) {
			return new ArrayList<>();
		}
		if (pVertauscheStichtage) {
			DanDate lTemp = lDate1;
			lDate1 = lDate2;
			lDate2 = lTemp;
		}
		// Stichtage werden nur bei geänderten Datumswerten oder geändertem Bundesland neu eingelesen
		Bundesland lBundesland = ((Mandant) ((Mandant) getValue(EIKE_MAND_ID)).readFallsSpalteNull()).getBundesland();
		String lKey = lDate1 + "-" + lDate2 + "-" + lBundesland;
		// The cache key joins both dates in their current order and the Bundesland of this record's
		// Mandant. When STICHTAG1 or STICHTAG2 or the Bundesland changes, or the dates are swapped,
		// the key differs and the CSV is read again. Otherwise the same cached list instance is
		// returned, so callers share it and should not modify it.
		if (!DanUtil.equals(iStichtageKey,lKey)) {
			iStichtageCache = new QIStichtagCSVReader().getStichtage(lBundesland, lDate1, lDate2);
			iStichtageKey = lKey;
		}
		return iStichtageCache;
	}
	
	public ArrayList<QIStichtag> getQIStichtageByTargetDate(DanConnection pDanConnection, DanDate pTargetDate) throws Exception {
		loadGGFDaten(pDanConnection);
		// Not cached: every call reads the CSV again. The result depends only on the Mandant's
		// Bundesland and pTargetDate, not on the STICHTAG settings.
		ArrayList<QIStichtag> lStichtage = new QIStichtagCSVReader().getStichtageByTargetDate(((Mandant) ((Mandant) getValue(EIKE_MAND_ID)).readFallsSpalteNull(pDanConnection)).getBundesland(), pTargetDate);
		return lStichtage;
	}

	///////////////////////////////////////////
	//ENDE EDITIERBARE JAVA AUSLAGERUNG
	/////////////////////////////////////////// 
}
