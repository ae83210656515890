package dan.database.metaData;

import dan.danReport.wizard.filter.DanRFilter;
import dan.database.metaData.archivierung.ArchivDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Stornierbar;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Beschreibung einer Tabelle fuer ein Business-Objekt. Mit dem Alias entstehen die
 * Standardspalten ALIAS_ID, ALIAS_LAST_USER und ALIAS_TIMESTAMP sowie die Mandantenspalte
 * ALIAS_MAND_ID; ist die Klasse Stornierbar, zusaetzlich ALIAS_STORNIERT_KZ und ALIAS_STORNOGRUND.
 */
public class TableDescription implements TableInterface {

	/** Welche Sperre beim Bearbeiten einer Zeile gilt */
	public enum SPERRE_CLASS {
		DURCHFUEHRUNG
	}

	private final String iTableName;
	private final ArrayList<DanUserAuthorization> iReadRights = new ArrayList<>();
	private DanUserAuthorization iUpdateRight;
	private final String iResourceName;
	private final String iDisplayKey;
	private String iAlias;
	private Class<?> iCorrespondingClass;
	private final ArrayList<ColumnDescription> iColumns = new ArrayList<>();
	private final ArrayList<ColumnDescription> iStandardColumns = new ArrayList<>();
	private final ArrayList<FunctionColumn> iFunctionColumns = new ArrayList<>();
	private final ArrayList<UniqueKeyDescription> iUniqueKeys = new ArrayList<>();
	private final ArrayList<IndexDescription> iIndexes = new ArrayList<>();
	private final ArrayList<DependendTable> iDependedTables = new ArrayList<>();
	private final ArrayList<Ueberschneidungspruefung> iUeberschneidungspruefungen = new ArrayList<>();
	private Validator<?> iValidator;
	/**
	 * setAlias reads iMandantVorbelegt and iStandardColumnsPflicht. Their setters also adjust the
	 * columns that already exist.
	 */
	private boolean iMandantVorbelegt = true;
	private boolean iStandardColumnsPflicht = true;
	private boolean iInReportAnzeigen = true;
	private boolean iTiServiceTable;
	private boolean iCopyWithMandant = true;
	private boolean iStammdatenUebernahme = true;
	private String iGeoconName;
	private String iGeoconNameForId;
	private ResourceBundle iResources;
	private boolean iResourcesGeladen;
	private SPERRE_CLASS iSperreClass;
	private int iPctfree;
	private int iPurpose;
	private ArchivDescription iArchivDescription;
	/**
	 * Empty, not null, until setDefaultFilter is called.
	 */
	private DanRFilter[] iDefaultFilter = new DanRFilter[0];

	public TableDescription(String pTableName, DanUserAuthorization pReadRight, String pResourceName, String pDisplayKey) {
		iTableName = pTableName;
		// A null read right adds nothing, and the list of rights stays empty.
		if (pReadRight != null) {
			iReadRights.add(pReadRight);
		}
		iResourceName = pResourceName;
		iDisplayKey = pDisplayKey;
	}

	public TableDescription(String pTableName, ArrayList<? extends DanUserAuthorization> pReadRights, String pResourceName, String pDisplayKey) {
		iTableName = pTableName;
		if (pReadRights != null) {
			// The rights are copied into this table's own list, so later changes to pReadRights do
			// not reach it.
			iReadRights.addAll(pReadRights);
		}
		iResourceName = pResourceName;
		iDisplayKey = pDisplayKey;
	}

	/**
	 * Die Beschreibung fuer pClass, begonnen mit der ihrer Oberklasse (Tabelle, Rechte, Alias,
	 * Mandantenspalte): pMitSpalten uebernimmt deren Spalten und Funktionsspalten, pMitUniqueKeys
	 * ihre eindeutigen Schluessel, pMitDependedTables ihre abhaengigen Tabellen.
	 */
	public static TableDescription copyFromSuperclass(Class<? extends BusinessObject> pClass, String pDisplayKey, boolean pMitSpalten,
			boolean pMitUniqueKeys, boolean pMitDependedTables) throws Exception {
		// The superclass must have a table description. The new description keeps its table and
		// resource name, so both describe the same table.
		TableDescription lSuper = BusinessObject.getTableDescription(pClass.getSuperclass());
		TableDescription lTable = new TableDescription(lSuper.iTableName, lSuper.iReadRights, lSuper.iResourceName, pDisplayKey);
		lTable.iUpdateRight = lSuper.iUpdateRight;
		// Copied before setAlias, which reads both flags to decide nullability and whether to add
		// the mandant column.
		lTable.iStandardColumnsPflicht = lSuper.iStandardColumnsPflicht;
		lTable.iMandantVorbelegt = lSuper.iMandantVorbelegt;
		lTable.setAlias(lSuper.iAlias);
		if (pMitSpalten) {
			for (ColumnDescription lColumn : lSuper.getColumnsWithoutStandardColumns()) {
				// Skips columns that setAlias already created, such as ALIAS_MAND_ID, so none
				// appears twice.
				if (lTable.getColumn(lColumn.getName()) == null) {
					// Each column is copied so that it belongs to the new table and uses that
					// table's bundle. Changing the copy leaves the superclass alone.
					lTable.addColumn(new ColumnDescription(lColumn, lTable, lColumn.getLabelKey()));
				}
			}
			// Function columns, unique keys and dependent tables are shared instances, not copies.
			// The function columns keep the superclass description as their table.
			lTable.iFunctionColumns.addAll(lSuper.iFunctionColumns);
		}
		if (pMitUniqueKeys) {
			lTable.iUniqueKeys.addAll(lSuper.iUniqueKeys);
		}
		if (pMitDependedTables) {
			lTable.iDependedTables.addAll(lSuper.iDependedTables);
		}
		// Runs last so that storno columns already copied from the superclass are found and not
		// added again.
		lTable.setCorrespondingClass(pClass);
		return lTable;
	}

	public String getTableName() {
		return iTableName;
	}

	public String getAlias() {
		return iAlias;
	}

	/** Legt den Alias fest und damit die Standardspalten (und die Mandantenspalte). */
	public void setAlias(String pAlias) {
		iAlias = pAlias;
		// Every call appends the three standard columns, so call this once per table. The ID
		// column is never nullable.
		addStandardColumn(new ColumnDescription(pAlias + "_ID", this, false, 15, Long.class, true));
		addStandardColumn(new ColumnDescription(pAlias + "_LAST_USER", this, !iStandardColumnsPflicht, 30, String.class, true));
		ColumnDescription lTimestamp = new ColumnDescription(pAlias + "_TIMESTAMP", this, !iStandardColumnsPflicht, DanDate.class, true);
		lTimestamp.setZeitSpeichern(true);
		addStandardColumn(lTimestamp);
		if (iMandantVorbelegt) {
			// The mandant column is a plain column, not a standard one, so
			// getColumnsWithoutStandardColumns includes it.
			addColumn(new ColumnDescription(pAlias + "_MAND_ID", this, false, 15, Mandant.class, true));
		}
	}

	private void addStandardColumn(ColumnDescription pColumn) {
		iStandardColumns.add(pColumn);
		iColumns.add(pColumn);
	}

	public Class<?> getCorrespondingClass() {
		return iCorrespondingClass;
	}

	/** Stornierbare Klassen erhalten die Spalten ALIAS_STORNIERT_KZ und ALIAS_STORNOGRUND. */
	public void setCorrespondingClass(Class<?> pClass) {
		iCorrespondingClass = pClass;
		// Needs the alias to be set first, because the column names are built from it.
		if (Stornierbar.class.isAssignableFrom(pClass) && getColumn(iAlias + "_STORNIERT_KZ") == null) {
			ColumnDescription lStorniert = new ColumnDescription(iAlias + "_STORNIERT_KZ", this, false, Boolean.class, true);
			lStorniert.setDefaultValue(Boolean.FALSE);
			addColumn(lStorniert);
			addColumn(new ColumnDescription(iAlias + "_STORNOGRUND", this, true, 254, String.class, true));
		}
	}

	public void addColumn(ColumnDescription pColumn) {
		iColumns.add(pColumn);
	}

	/** Die Spalte oder Funktionsspalte mit diesem Namen, sonst null */
	public ColumnDescription getColumn(String pName) {
		// Table columns are searched before function columns. If names are equal, the first match
		// wins.
		for (ColumnDescription lColumn : iColumns) {
			if (lColumn.getName().equals(pName)) {
				return lColumn;
			}
		}
		return getFunctionColumn(pName);
	}

	/** Alle Spalten der Tabelle einschliesslich der Standardspalten (ohne Funktionsspalten) */
	public ArrayList<ColumnDescription> getColumns() {
		// This is the live list, so a caller's changes change the table.
		return iColumns;
	}

	public ArrayList<ColumnDescription> getStandardColumns() {
		return iStandardColumns;
	}

	public ArrayList<ColumnDescription> getColumnsWithoutStandardColumns() {
		ArrayList<ColumnDescription> lList = new ArrayList<>(iColumns);
		// removeAll compares with equals, which ColumnDescription does not override. Only the
		// exact instances held in iStandardColumns are removed. The result is a new list.
		lList.removeAll(iStandardColumns);
		return lList;
	}

	/** Eine fehlende Spalte (null, etwa aus einer Beschreibung, die sie nicht hat) wird nicht aufgenommen. */
	public void addFunctionColumn(FunctionColumn pColumn) {
		if (pColumn != null) {
			iFunctionColumns.add(pColumn);
		}
	}

	public FunctionColumn getFunctionColumn(String pName) {
		for (FunctionColumn lColumn : iFunctionColumns) {
			if (lColumn.getName().equals(pName)) {
				return lColumn;
			}
		}
		return null;
	}

	/** Legt die Mandantenspalte an, deren Wert der Mandant (als Business-Objekt) ist. */
	public ColumnDescription createAndAddMandantColumn(String pName) {
		ColumnDescription lColumn = new ColumnDescription(pName, this, false, 15, Mandant.class, true);
		addColumn(lColumn);
		return lColumn;
	}

	/**
	 * false: die Tabelle erhaelt keine automatische Mandantenspalte (eine schon angelegte wird
	 * entfernt); die Klasse legt sie bei Bedarf selbst an.
	 */
	public void setMandantVorbelegt(boolean pMandantVorbelegt) {
		iMandantVorbelegt = pMandantVorbelegt;
		// Called after setAlias, this removes the column. Called before it, the flag alone stops
		// the column from being created. If there is no such column, remove does nothing. Setting
		// true does not add the column back.
		if (!pMandantVorbelegt && iAlias != null) {
			iColumns.remove(getColumn(iAlias + "_MAND_ID"));
		}
	}

	/** Ob die Mandantenspalte beim Einfuegen mit dem aktuellen Mandanten vorbelegt wird */
	public boolean isMandantVorbelegt() {
		return iMandantVorbelegt;
	}

	public String getMandantColumn() {
		// Only a column with exactly this name counts for isHatMandantenspalte. A column that
		// createAndAddMandantColumn adds under another name does not count.
		return iAlias + "_MAND_ID";
	}

	public boolean isHatMandantenspalte() {
		return getColumn(getMandantColumn()) != null;
	}

	/** false: LAST_USER und TIMESTAMP duerfen leer sein */
	public void setStandardColumnsPflicht(boolean pPflicht) {
		iStandardColumnsPflicht = pPflicht;
		for (ColumnDescription lColumn : iStandardColumns) {
			// The ID column stays mandatory whatever pPflicht is.
			if (!lColumn.getName().equals(iAlias + "_ID")) {
				lColumn.setCanBeNull(!pPflicht);
			}
		}
	}

	/** Tabellen mit den Standardspalten ID, LAST_USER und TIMESTAMP */
	public boolean isForTulipanZZ2Touch() {
		// True as soon as setAlias has run.
		return !iStandardColumns.isEmpty();
	}

	public void addUniqueKey(UniqueKeyDescription pUniqueKey) {
		iUniqueKeys.add(pUniqueKey);
	}

	public ArrayList<UniqueKeyDescription> getUniqueKeys() {
		return iUniqueKeys;
	}

	public void addIndex(IndexDescription pIndex) {
		iIndexes.add(pIndex);
	}

	public ArrayList<IndexDescription> getIndexes() {
		return iIndexes;
	}

	public void addDependedTable(Class<? extends BusinessObject> pClass, String pFkColumnName) {
		// RESTRICT: rows of pClass that point to a row block its deletion.
		iDependedTables.add(new DependendTable(pClass, pFkColumnName, DependendTableOnDeleteRule.RESTRICT));
	}

	/** Abhaengige Zeilen, die mit der Zeile geloescht werden (pEinzelnPruefen: ob jede vorher geprueft wird) */
	public void addDependedTable(Class<? extends BusinessObject> pClass, String pFkColumnName, boolean pEinzelnPruefen) {
		iDependedTables.add(new DependendTable(pClass, pFkColumnName, DependendTableOnDeleteRule.CASCADE));
	}

	public void addDependedTable(Class<? extends BusinessObject> pClass, String pFkColumnName, boolean pNullable, DependendTableOnDeleteRule pRule) {
		iDependedTables.add(new DependendTable(pClass, pFkColumnName, pRule));
	}

	public void addDependedTable(Class<? extends BusinessObject> pClass, String pFkColumnName, boolean pNullable, DependendTableOnDeleteRule pRule,
			boolean pArchiv) {
		iDependedTables.add(new DependendTable(pClass, pFkColumnName, pRule));
	}

	public void addDependedTable(Class<? extends BusinessObject> pClass, String pFkColumnName, boolean pNullable, DependendTableOnDeleteRule pRule,
			boolean pArchiv, boolean pUebernahme) {
		iDependedTables.add(new DependendTable(pClass, pFkColumnName, pRule));
	}

	public ArrayList<DependendTable> getDependedTables() {
		return iDependedTables;
	}

	public void addUeberschneidungspruefung(Ueberschneidungspruefung pPruefung) {
		iUeberschneidungspruefungen.add(pPruefung);
	}

	public ArrayList<Ueberschneidungspruefung> getUeberschneidungspruefungen() {
		return iUeberschneidungspruefungen;
	}

	public Validator<?> getValidator() {
		return iValidator;
	}

	public void setValidator(Validator<?> pValidator) {
		iValidator = pValidator;
	}

	public void changeReadRights(ArrayList<? extends DanUserAuthorization> pReadRights) {
		iReadRights.clear();
		iReadRights.addAll(pReadRights);
	}

	public void setUpdateRight(DanUserAuthorization pUpdateRight) {
		iUpdateRight = pUpdateRight;
	}

	public boolean isInReportAnzeigen() {
		return iInReportAnzeigen;
	}

	public void setInReportAnzeigen(boolean pInReportAnzeigen) {
		iInReportAnzeigen = pInReportAnzeigen;
	}

	public void setTiServiceTable(boolean pTiServiceTable) {
		iTiServiceTable = pTiServiceTable;
	}

	public void setCopyWithMandant(boolean pCopyWithMandant) {
		iCopyWithMandant = pCopyWithMandant;
	}

	public boolean isStammdatenUebernahme() {
		return iStammdatenUebernahme;
	}

	public void setStammdatenUebernahme(boolean pStammdatenUebernahme) {
		iStammdatenUebernahme = pStammdatenUebernahme;
	}

	/** GEOCON-Name der ID-Spalte */
	public String getGeoconNameForId() {
		return iGeoconNameForId;
	}

	public void setGeoconNameForId(String pGeoconNameForId) {
		iGeoconNameForId = pGeoconNameForId;
	}

	public String getGeoconName() {
		return iGeoconName;
	}

	public void setGeoconName(String pGeoconName) {
		iGeoconName = pGeoconName;
	}

	/** Der Name der Ressource (dan.resources.&lt;Name&gt;) mit den Texten der Tabelle */
	public String getResourceName() {
		return iResourceName;
	}

	/** Die Texte fuer die Spalten, die ab jetzt angelegt werden; null, wenn es die Ressource nicht gibt */
	public ResourceBundle getResources() {
		// The bundle is looked up only once; a missing one is remembered as null and not looked up
		// again. Each new column reads this in its constructor, so creating the first column
		// triggers the load.
		if (!iResourcesGeladen) {
			iResourcesGeladen = true;
			try {
				iResources = iResourceName == null ? null : ResourceBundle.getBundle("dan.resources." + iResourceName);
			} catch (MissingResourceException pEx) {
				iResources = null;
			}
		}
		return iResources;
	}

	public void setResources(ResourceBundle pResources) {
		// Only columns created after this call see the new bundle. Earlier columns keep the one
		// they got.
		iResourcesGeladen = true;
		iResources = pResources;
	}

	public void setSperreClass(SPERRE_CLASS pSperreClass) {
		iSperreClass = pSperreClass;
	}

	/** Prozent freier Platz je Datenblock (PostgreSQL: fillfactor = 100 - pctfree) */
	public int getPctfree() {
		// Example: pctfree 10 gives fillfactor 90, and the default 0 gives 100.
		return iPctfree;
	}

	public void setPctfree(int pPctfree) {
		iPctfree = pPctfree;
	}

	/** Zweck der Tabelle; -1: ihre Zeilen bleiben beim Loeschen und Archivieren eines Bewohners */
	public int getPurpose() {
		return iPurpose;
	}

	/** Die Filter, mit denen eine Auswertung ueber diese Tabelle beginnt (z.B. nur Bewohner, keine Bewerber) */
	public DanRFilter[] getDefaultFilter() {
		return iDefaultFilter;
	}

	public void setDefaultFilter(DanRFilter[] pDefaultFilter) {
		iDefaultFilter = pDefaultFilter;
	}

	/** Wie die Zeilen beim Archivieren eines Bewohners ins Archiv kommen; null: die Tabelle wird nicht archiviert */
	public ArchivDescription getArchivDescription() {
		return iArchivDescription;
	}

	public void setArchivDescription(ArchivDescription pArchivDescription) {
		iArchivDescription = pArchivDescription;
	}

	public ColumnInterface getColumnInterface(String pName) {
		// The same lookup as getColumn, including function columns. Returns null if there is no
		// match.
		return getColumn(pName);
	}

	/** Die Spalte muss gefuellt sein. */
	public void changeToNotNull(String pColumnName) {
		// The column must exist. An unknown name throws NullPointerException, and the same holds
		// for the other change methods.
		getColumn(pColumnName).setCanBeNull(false);
	}

	/** Uebernimmt eine Kopie der Spalte aus pTable als Pflichtspalte. */
	public void addWithNotNull(TableDescription pTable, String pColumnName) {
		ColumnDescription lColumn = pTable.getColumn(pColumnName);
		// The copy belongs to this table and keeps its label key. The column in pTable is not
		// changed.
		ColumnDescription lKopie = new ColumnDescription(lColumn, this, lColumn.getLabelKey());
		lKopie.setCanBeNull(false);
		addColumn(lKopie);
	}

	public void changeToZippZappRelevant(String pColumnName) {
		getColumn(pColumnName).setIstZippZappRelevant(true);
	}

	public void changeToNotInReportAnzeigen(String pColumnName) {
		getColumn(pColumnName).setInReportAnzeigen(false);
	}

	/** Die Spalte erhaelt die Beschriftung pLabelKey aus den Texten der Tabelle. */
	public void changeDisplayName(String pColumnName, String pLabelKey) {
		ColumnDescription lAlt = getColumn(pColumnName);
		// Replaced in place so the column order stays the same. The column must be in getColumns;
		// otherwise this throws.
		iColumns.set(iColumns.indexOf(lAlt), new ColumnDescription(lAlt, this, pLabelKey));
	}

	/** Anzeigename aus den Texten der Tabelle; ohne Eintrag der Tabellenname */
	public String getDisplayName() {
		ResourceBundle lResources = getResources();
		if (lResources == null || !lResources.containsKey(iDisplayKey)) {
			return iTableName;
		}
		return lResources.getString(iDisplayKey);
	}

	/** Filter der Zeilen, die beim Ueberschreiben ersetzt werden: die des aktuellen Mandanten */
	protected String getOverwriteFilterString() throws Exception {
		// A single placeholder, to be bound with the mandant.
		return getMandantColumn() + " = ?";
	}

	/** null: Daten werden wie eingegeben abgelegt; sonst BusinessObject.STORE_ONLY_STANDARDIZED */
	public String getOnlyStandardItemDeposit() {
		return null;
	}

	@Override
	public String toString() {
		return iTableName;
	}
}
