package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.implementation.DMLCommand;
import dan.database.implementation.UpdateReturn;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.PreTransactionZustandCache;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.util.DanDataObject;
import dan.stammdaten.businessObjects.util.DanTulipanDataObject;
import dan.util.DanDate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Basis aller Business-Objekte: eine Zeile einer Tabelle. Die Werte stehen unter dem
 * Spaltennamen (getValue/setValue); ID, letzter Benutzer und Zeitstempel sind die
 * Standardspalten. Eine Unterklasse beschreibt ihre Tabelle in einer statischen Methode
 * getTableDescription() und bietet Getter/Setter ueber getValue/setValue an.
 * <p>
 * Gespeichert wird mit save() in der laufenden Transaktion (TransactionHandler): insert, update
 * und delete sind die Hooks, die Unterklassen ueberschreiben.
 */
public class BusinessObject implements DanTulipanDataObject, Cloneable {

	/** Rueckgabe von TableDescription.getOnlyStandardItemDeposit(): nur standardisiert ablegen */
	public static final String STORE_ONLY_STANDARDIZED = "STORE_ONLY_STANDARDIZED";

	/** Ein Objekt mit verknuepften Massnahmen, die vor seinem Storno geprueft werden */
	public interface StornoMassnahmeBeziehung {
		/** false: der Anwender bricht das Storno ab */
		boolean checkVerknuepfteMassnahmen() throws Exception;
	}

	/** Storniert abhaengige Objekte zusammen mit dem Objekt, das storniert wird, mit dessen Stornogrund */
	public static class WBStornoChainHandler<T extends BusinessObject> {
		/**
		 * The object whose storno triggers the chain. Its Stornogrund is copied to each dependent
		 * object.
		 */
		private final BusinessObject iAusloeser;

		public WBStornoChainHandler(BusinessObject pAusloeser) {
			iAusloeser = pAusloeser;
		}

		/** Setzt das Stornokennzeichen und den Stornogrund von pBusinessObject und speichert es. */
		public void storno(T pBusinessObject, TransactionParameter pTransPara) throws Exception {
			String lAlias = pBusinessObject.getMyTableDescription().getAlias();
			// Column names are built from the alias, e.g. BUPO_STORNIERT_KZ. Both tables must
			// follow this naming. A Stornogrund missing on the trigger copies as null.
			pBusinessObject.setValue(lAlias + "_STORNIERT_KZ", Boolean.TRUE);
			pBusinessObject.setValue(lAlias + "_STORNOGRUND", iAusloeser.getValue(iAusloeser.getMyTableDescription().getAlias() + "_STORNOGRUND"));
			pBusinessObject.save(pTransPara);
		}
	}

	/**
	 * Filled on first use per class. Two threads asking at once may each build a description, and
	 * the later put replaces the earlier one.
	 */
	private static final Map<Class<?>, TableDescription> sTableDescriptions = new ConcurrentHashMap<>();
	private static final AtomicLong sInterimIds = new AtomicLong();

	private Long iId;
	private String iLastUser;
	private DanDate iTimestamp;
	/**
	 * A key that is present with a null value counts as set, both for getValue and for
	 * readFallsSpalteNull.
	 */
	private HashMap<String, Object> iValues = new HashMap<>();
	private boolean iValueChanged;
	private boolean iShouldBeDeleted;
	private Boolean iSelected;
	/**
	 * Numbered from 1 per created instance. The copy constructor and clone keep the number, so
	 * copies share it.
	 */
	private Long iInterimId = Long.valueOf(sInterimIds.incrementAndGet());

	public BusinessObject() {
	}

	public BusinessObject(Long pId) {
		iId = pId;
	}

	/** Kopie: gleiche ID, gleiche Werte (die Werte selbst werden nicht kopiert) */
	protected BusinessObject(BusinessObject pBusinessObject) {
		iId = pBusinessObject.iId;
		iLastUser = pBusinessObject.iLastUser;
		iTimestamp = pBusinessObject.iTimestamp;
		iValues = new HashMap<>(pBusinessObject.iValues);
		iValueChanged = pBusinessObject.iValueChanged;
		iShouldBeDeleted = pBusinessObject.iShouldBeDeleted;
		iSelected = pBusinessObject.iSelected;
		iInterimId = pBusinessObject.iInterimId;
	}

	/** Kopie ohne die Werte der Spalten in pExclude */
	protected BusinessObject(BusinessObject pBusinessObject, java.util.List<String> pExclude) {
		this(pBusinessObject);
		for (String lColumnName : pExclude) {
			iValues.remove(lColumnName);
		}
	}

	@Override
	public Object clone() {
		try {
			BusinessObject lClone = (BusinessObject) super.clone();
			// super.clone copies only the map reference. The new map keeps setValue on the clone
			// from changing the original. The values inside it are shared.
			lClone.iValues = new HashMap<>(iValues);
			return lClone;
		} catch (CloneNotSupportedException pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	/** Kopie, in der die Werte, die Business-Objekte sind, nur noch ihre ID tragen */
	public Object cloneWithoutReferences() {
		BusinessObject lClone = (BusinessObject) clone();
		for (Map.Entry<String, Object> lEntry : lClone.iValues.entrySet()) {
			if (lEntry.getValue() instanceof BusinessObject) {
				BusinessObject lReferenz = (BusinessObject) lEntry.getValue();
				// Replacing an entry's value is not a structural change, so this is allowed while
				// iterating. The referenced class needs a public no-argument constructor.
				lEntry.setValue(BusinessObjectUtil.createBOInstance(lReferenz.getClass(), lReferenz.getId()));
			}
		}
		return lClone;
	}

	///////////////////////////////////////////
	// Tabellenbeschreibung
	///////////////////////////////////////////

	/**
	 * Die Tabellenbeschreibung der Klasse aus ihrer statischen Methode getTableDescription()
	 * (bei anonymen oder abgeleiteten Klassen die der naechsten Oberklasse, die eine hat).
	 */
	public static TableDescription getTableDescription(Class<?> pClass) throws Exception {
		TableDescription lTable = sTableDescriptions.get(pClass);
		if (lTable == null) {
			Method lMethod = findTableDescriptionMethod(pClass);
			try {
				lTable = (TableDescription) lMethod.invoke(null);
			} catch (InvocationTargetException pEx) {
				// The cause is unwrapped so callers see the exception thrown by
				// getTableDescription itself. Errors stay wrapped.
				if (pEx.getCause() instanceof Exception) {
					throw (Exception) pEx.getCause();
				}
				throw pEx;
			}
			sTableDescriptions.put(pClass, lTable);
		}
		return lTable;
	}

	private static Method findTableDescriptionMethod(Class<?> pClass) throws DanException {
		// The search stops before BusinessObject. A class with no static getTableDescription up to
		// there ends in a DanException. An instance method of the same name is skipped.
		for (Class<?> lClass = pClass; lClass != null && lClass != BusinessObject.class; lClass = lClass.getSuperclass()) {
			try {
				Method lMethod = lClass.getDeclaredMethod("getTableDescription");
				if (Modifier.isStatic(lMethod.getModifiers())) {
					// Needed so that non-public static methods can be invoked.
					lMethod.setAccessible(true);
					return lMethod;
				}
			} catch (NoSuchMethodException pEx) {
				// weiter bei der Oberklasse
			}
		}
		throw new DanException("Keine Tabellenbeschreibung fuer " + pClass.getName());
	}

	public TableDescription getMyTableDescription() throws Exception {
		return getTableDescription(getClass());
	}

	///////////////////////////////////////////
	// Werte
	///////////////////////////////////////////

	@Override
	public Long getId() {
		return iId;
	}

	public void setId(Long pId) {
		iId = pId;
	}

	public String getLastUser() {
		return iLastUser;
	}

	public void setLastUser(String pLastUser) {
		iLastUser = pLastUser;
	}

	public DanDate getTimestamp() {
		return iTimestamp;
	}

	public void setTimestamp(DanDate pTimestamp) {
		iTimestamp = pTimestamp;
	}

	/** Unterscheidet auch Objekte ohne ID; Kopien (clone) behalten sie. */
	@Override
	public Comparable<?> getInterimId() {
		return iInterimId;
	}

	/** Der Wert der Spalte; fuer die Standardspalten ALIAS_ID, _LAST_USER, _TIMESTAMP deren Wert */
	public Object getValue(String pColumnName) {
		// An explicitly set value wins, even for a standard column.
		if (iValues.containsKey(pColumnName)) {
			return iValues.get(pColumnName);
		}
		// The cheap suffix test avoids the table lookup. Example for alias BUAN: "BUAN_ID" returns
		// iId, while "BUAN_BUDG_ID" also ends in _ID but is not BUAN_ID and returns null when not
		// set.
		if (pColumnName.endsWith("_ID") || pColumnName.endsWith("_LAST_USER") || pColumnName.endsWith("_TIMESTAMP")) {
			try {
				String lAlias = getMyTableDescription().getAlias();
				if (pColumnName.equals(lAlias + "_ID")) {
					return iId;
				} else if (pColumnName.equals(lAlias + "_LAST_USER")) {
					return iLastUser;
				} else if (pColumnName.equals(lAlias + "_TIMESTAMP")) {
					return iTimestamp;
				}
			} catch (Exception pEx) {
				// Wrapped because getValue declares no checked exceptions.
				throw new IllegalStateException(pEx);
			}
		}
		return null;
	}

	public void setValue(String pColumnName, Object pValue) {
		iValues.put(pColumnName, pValue);
		// Marks the object changed even when the same value is set again.
		iValueChanged = true;
	}

	/** Entfernt den gesetzten Wert der Spalte (beim Speichern gilt sie dann als nicht gesetzt) */
	public void removeColumnValue(String pColumnName) {
		// Does not mark the object as changed.
		iValues.remove(pColumnName);
	}

	/** Setzt den Betrag in pColumnName und seine Waehrung in pWaehrungColumnName */
	public void setMoney(String pColumnName, String pWaehrungColumnName, dan.util.Money pMoney) {
		setValue(pColumnName, pMoney);
		// A null amount leaves the currency column as it was.
		if (pMoney != null) {
			setValue(pWaehrungColumnName, pMoney.getWaehrung());
		}
	}

	/** Die Spaltennamen, fuer die ein Wert gesetzt ist */
	public java.util.Set<String> getValueNames() {
		// This is the live key set of the values; removing from it removes the values.
		return iValues.keySet();
	}

	/** Der berechnete Wert der Funktionsspalte pName der Tabelle */
	public Object getValueOfFunctionColumn(String pName) throws Exception {
		FunctionColumn lColumn = getMyTableDescription().getFunctionColumn(pName);
		if (lColumn == null) {
			throw new DanException("Keine Funktionsspalte " + pName + " in " + getMyTableDescription().getTableName());
		}
		return lColumn.getValue(this, null, null);
	}

	public boolean isValueChanged() {
		return iValueChanged;
	}

	public void setValueChanged(boolean pValueChanged) {
		iValueChanged = pValueChanged;
	}

	public boolean isShouldBeDeleted() {
		return iShouldBeDeleted;
	}

	/** true: beim naechsten Speichern wird die Zeile geloescht */
	public void setShouldBeDeleted(boolean pShouldBeDeleted) {
		iShouldBeDeleted = pShouldBeDeleted;
	}

	/** Auswahl in Listen (Haken) */
	public Boolean getSelected() {
		return iSelected;
	}

	public void setSelected(Boolean pSelected) {
		iSelected = pSelected;
	}

	public TransactionIdentification getTransactionIdentification() {
		return new TransactionIdentification(iId, iLastUser, iTimestamp);
	}

	/** Uebernimmt ID, Benutzer und Zeitstempel; null macht das Objekt wieder zu einem neuen. */
	public void setTransactionIdentification(TransactionIdentification pTransId) {
		if (pTransId == null) {
			iId = null;
			iLastUser = null;
			iTimestamp = null;
		} else {
			iId = pTransId.getId();
			iLastUser = pTransId.getLastUser();
			iTimestamp = pTransId.getTimestamp();
		}
	}

	/** Liest das Objekt aus der Datenbank nach, wenn ein Wert fehlt (z.B. nur die ID gelesen wurde). */
	public BusinessObject readFallsSpalteNull() throws Exception {
		return readFallsSpalteNull(BusinessObjectUtil.getDanConnection());
	}

	public BusinessObject readFallsSpalteNull(DanConnection pDanConnection) throws Exception {
		if (iId == null) {
			return this;
		}
		for (ColumnDescription lColumn : getMyTableDescription().getColumnsWithoutStandardColumns()) {
			// One missing column is enough to reread the whole row. The result is a new object;
			// this one is left unchanged.
			if (!iValues.containsKey(lColumn.getName())) {
				return BusinessObjectUtil.getBusinessObject(pDanConnection, iId, getClass());
			}
		}
		return this;
	}

	///////////////////////////////////////////
	// Pruefungen
	///////////////////////////////////////////

	/** Pruefung der Eingaben in der Maske vor dem Speichern: Pflichtfelder und Grenzen (ein neues Objekt mit den Vorbelegungen von preInsert) */
	public void validierungMaske() throws Exception {
		BusinessObject lPruefling = this;
		// A new object is checked on a clone, so the defaults of preInsert do not land in the
		// object being edited.
		if (iId == null) {
			lPruefling = (BusinessObject) clone();
			lPruefling.preInsert();
		}
		Validation.validateMaske(getMyTableDescription(), lPruefling);
	}

	/** Ob das Objekt storniert ist */
	public boolean isStorniert() {
		// Objects that are not Stornierbar are never storniert. A null flag counts as not
		// storniert.
		return this instanceof Stornierbar && Boolean.TRUE.equals(((Stornierbar) this).getStorniert());
	}

	/** Ob das Objekt storniert werden darf (statt geloescht zu werden) */
	public boolean allowStorno() {
		return this instanceof Stornierbar && !Boolean.TRUE.equals(((Stornierbar) this).getStorniert());
	}

	/**
	 * Pruefungen, die erst vor dem Commit laufen, wenn alle Objekte der Transaktion geschrieben
	 * sind. Sie werden vor dem Schreiben erzeugt, damit sie den Stand davor kennen.
	 */
	public PreCommitValidator<?>[] getPreCommitValidatoren(DanConnection pDanConnection, PreTransactionZustandCache pCache, TransactionParameter pTransPara) {
		return new PreCommitValidator<?>[0];
	}

	///////////////////////////////////////////
	// Speichern
	///////////////////////////////////////////

	/**
	 * Speichert das Objekt in der laufenden Transaktion der Verbindung (ohne laufende Transaktion
	 * in einer eigenen): loeschen, wenn es geloescht werden soll, einfuegen ohne ID, sonst aendern.
	 */
	public void save(TransactionParameter pTransPara) throws Exception {
		DanConnection lConnection = TransactionParameter.getDanConnection(pTransPara);
		// Without a transaction, TransactionHandler takes over. The steps below run only inside a
		// transaction.
		if (!lConnection.isInTransaction()) {
			TransactionHandler.save(this, pTransPara, lConnection);
			return;
		}
		// The state is recorded before anything is written.
		TransactionHandler.merkeZustand(lConnection, this);
		PreTransactionZustandCache lCache = lConnection.getPreTransactionZustandCache();
		if (iShouldBeDeleted) {
			// An object that has no ID and should be deleted is ignored. Deleting skips
			// Validation.
			if (iId != null) {
				// Validators are created before the delete so they still see the state before it.
				PreCommitValidator<?>[] lValidatoren = getPreCommitValidatoren(lConnection, lCache, pTransPara);
				delete(pTransPara);
				lConnection.addPreCommitValidatoren(lValidatoren, DMLCommand.CMD.DELETE);
			}
			return;
		}
		if (iId == null) {
			// Vorbelegungen der Klasse (Mandant, Art, erfasst am/von ...) vor der Pruefung der Pflichtspalten; insert ruft es erneut (ohne Wirkung)
			preInsert();
		}
		// Only the presence of the key matters, not its value.
		if (pTransPara == null || !pTransPara.containsKey("SKIP_VALIDATION")) {
			Validation.validate(lConnection, getMyTableDescription(), this, pTransPara, lConnection.getDatabaseFormatter());
		}
		// Created after validation and before the write, so they know the previous state.
		PreCommitValidator<?>[] lValidatoren = getPreCommitValidatoren(lConnection, lCache, pTransPara);
		if (iId == null) {
			setTransactionIdentification(insert(pTransPara));
			lConnection.addPreCommitValidatoren(lValidatoren, DMLCommand.CMD.INSERT);
		} else {
			UpdateReturn lReturn = update(pTransPara);
			// With isKeepLastUserTimestamp, the user and timestamp read earlier are kept.
			if (!TransactionParameter.isKeepLastUserTimestamp(pTransPara)) {
				iLastUser = lConnection.getHandzeichen();
				iTimestamp = lReturn.getTimestamp();
			}
			lConnection.addPreCommitValidatoren(lValidatoren, DMLCommand.CMD.UPDATE);
		}
		// Reached only after a successful write. An exception leaves the flag set, and the delete
		// path returns before this point.
		iValueChanged = false;
	}

	/**
	 * Vor dem Einfuegen: leere Spalten mit Vorgabewert erhalten diesen. save ruft es vor der
	 * Pruefung, insert noch einmal: Ueberschreibungen muessen wiederholt aufgerufen werden koennen.
	 */
	public void preInsert() throws Exception {
		for (ColumnDescription lColumn : getMyTableDescription().getColumns()) {
			// Only empty columns get their default, so a repeated call changes nothing. An
			// explicit null also receives the default.
			if (lColumn.getDefaultValue() != null && getValue(lColumn.getName()) == null) {
				iValues.put(lColumn.getName(), lColumn.getDefaultValue());
			}
		}
		if (this instanceof ErfasstAmVon && ((ErfasstAmVon) this).getErfasstAm() == null) {
			((ErfasstAmVon) this).setErfasstAm(dan.util.Uhr.getTime());
		}
		if (this instanceof ErfasstAmVon && ((ErfasstAmVon) this).getErfasstVon() == null) {
			((ErfasstAmVon) this).setErfasstVon(getDanConnection().getHandzeichen());
		}
	}

	/** Fuegt die Zeile ein und liefert ID, Benutzer und Zeitstempel der neuen Zeile. */
	protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception {
		// Repeated here for callers that insert without save. It has no effect after save has
		// already called it.
		preInsert();
		return BusinessObjectUtil.getInsertHandler(TransactionParameter.getDanConnection(pTransPara)).insertTable(this, pTransPara);
	}

	/** Schreibt alle Werte in die Zeile mit der ID des Objekts. */
	protected UpdateReturn update(TransactionParameter pTransPara) throws Exception {
		return BusinessObjectUtil.getUpdateHandler(TransactionParameter.getDanConnection(pTransPara)).updateTable(this, pTransPara);
	}

	/** Loescht die Zeile, nach den Regeln der abhaengigen Tabellen (mitloeschen oder verweigern). */
	protected void delete(TransactionParameter pTransPara) throws Exception {
		BusinessObjectUtil.getUpdateHandler(TransactionParameter.getDanConnection(pTransPara)).deleteTable(this, pTransPara);
	}

	/**
	 * Storniert das Objekt (Stornierbar) statt es zu loeschen: setzt das Stornokennzeichen, schreibt
	 * die Zeile und liefert ihren neuen Zeitstempel.
	 */
	protected DanDate storniere(TransactionParameter pTransPara) throws Exception {
		((Stornierbar) this).setStorniert(Boolean.TRUE);
		DanConnection lConnection = TransactionParameter.getDanConnection(pTransPara);
		// Writes directly, without Validation or pre-commit validators. The object must be
		// Stornierbar, or the cast above fails.
		UpdateReturn lReturn = BusinessObjectUtil.getUpdateHandler(lConnection).updateTable(this, pTransPara);
		if (!TransactionParameter.isKeepLastUserTimestamp(pTransPara)) {
			iLastUser = lConnection.getHandzeichen();
			iTimestamp = lReturn.getTimestamp();
		}
		iValueChanged = false;
		return lReturn.getTimestamp();
	}

	/** Die Verbindung, in der mit diesem Parameter gespeichert wird */
	protected static DanConnection getDanConnection(TransactionParameter pTransPara) {
		return TransactionParameter.getDanConnection(pTransPara);
	}

	/** Die Verbindung der Anwendung */
	protected DanConnection getDanConnection() {
		return BusinessObjectUtil.getDanConnection();
	}

	///////////////////////////////////////////
	// Vergleich
	///////////////////////////////////////////

	/** Gleich sind Objekte derselben Tabelle mit derselben ID; ohne ID nur dasselbe Objekt. */
	@Override
	public boolean equals(Object pObject) {
		if (this == pObject) {
			return true;
		}
		// An object without an ID equals only itself.
		if (!(pObject instanceof BusinessObject) || iId == null) {
			return false;
		}
		BusinessObject lOther = (BusinessObject) pObject;
		// Equality requires a subclass relation in either direction, so two objects with the same
		// ID from unrelated tables are not equal.
		return iId.equals(lOther.iId)
				&& (getClass().isAssignableFrom(lOther.getClass()) || lOther.getClass().isAssignableFrom(getClass()));
	}

	@Override
	public int hashCode() {
		// Assigning an ID later changes the hash code. An object stored in a hashed collection
		// while still new must be put in again.
		return iId == null ? System.identityHashCode(this) : iId.hashCode();
	}

	/** Ordnet nach der ID; Objekte ohne ID stehen vorn. */
	@Override
	public int compareTo(DanDataObject pObject) {
		Long lOtherId = ((DanTulipanDataObject) pObject).getId();
		if (iId == null) {
			// Example: no ID compared with ID 5 gives -1. Two objects without an ID compare as 0.
			return lOtherId == null ? 0 : -1;
		}
		return lOtherId == null ? 1 : iId.compareTo(lOtherId);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + iId + "]";
	}

	/** Der Text des Objekts im Archiv */
	public String toArchivString() {
		return toString();
	}
}
