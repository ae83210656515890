package dan.database.metaData;

import dan.database.DanPersistentEnum;
import dan.database.implementation.DanResultSet;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.util.Version;

import java.lang.reflect.Method;
import java.util.ResourceBundle;
import java.util.UUID;

/**
 * Eine Spalte einer Tabelle: Name, Datentyp (Java-Klasse des Werts), Laenge, Pflicht und die
 * Eigenschaften, die Validierung, Abfragen und das Anlegen der Tabelle lesen.
 */
public class ColumnDescription implements ColumnInterface {

	/** Bit-Spalte (wahr/falsch), z.B. ISDELETED */
	public enum DanBoolBit {
		/**
		 * FALSE has ordinal 0 and TRUE has ordinal 1. booleanValue returns true only for TRUE.
		 */
		FALSE, TRUE;

		public boolean booleanValue() {
			return this == TRUE;
		}
	}

	/** Bit-Spalte fuer ein Merkmal, das aktiviert ist oder nicht */
	public enum DanConfractionBit {
		DEACTIVATED, ACTIVATED;
	}

	/** Datentyp fuer Unicode-Texte; die Werte sind Strings */
	public static final class DanNVarChar {
		/**
		 * Never instantiated. The class is used only as the value of getDatentyp for Unicode text
		 * columns.
		 */
		private DanNVarChar() {
		}
	}

	/** Eine UUID, neu und zufaellig oder die gespeicherte */
	public static class DanUUID {
		private final UUID iUUID;

		public DanUUID() {
			iUUID = UUID.randomUUID();
		}

		public DanUUID(String pUUID) {
			// Throws IllegalArgumentException if the text is not in UUID form.
			iUUID = UUID.fromString(pUUID);
		}

		@Override
		public String toString() {
			return iUUID.toString();
		}
	}

	private final String iName;
	private final TableDescription iTableDescription;
	private boolean iCanBeNull;
	private final int iLength;
	private Class<?> iDatentyp;
	private final String iLabelKey;
	private final ResourceBundle iResources;
	private int iFieldWidth;
	private int iNumberOfDecimals;
	private boolean iInReportAnzeigen = true;
	private Number iMinimumLimit;
	private Object iDefaultValue;
	private boolean iZeitSpeichern;
	private boolean iIstZippZappRelevant;
	private boolean iRechnungsrelevant;
	private boolean iRechnungsrelevantBis;
	private Number iMaximumLimit;
	private boolean iIngoreTimeForTest;
	private String[] iPflichtfeldProgrammGruppen;
	private String iGeoconName;
	private Version iSince;

	/**
	 * All other constructors end here. The field width starts out equal to the length. The table's
	 * bundle is fetched now, so a bundle set on the table later does not change this column's
	 * label. With a null table there is no bundle, and the display name is the column name.
	 */
	public ColumnDescription(String pName, TableDescription pTable, boolean pCanBeNull, int pLength, Class<?> pDatentyp, String pLabelKey) {
		iName = pName;
		iTableDescription = pTable;
		iCanBeNull = pCanBeNull;
		iLength = pLength;
		iDatentyp = pDatentyp;
		iLabelKey = pLabelKey;
		iResources = pTable == null ? null : pTable.getResources();
		iFieldWidth = pLength;
	}

	/** Kopie von pOriginal fuer die Tabelle pTable mit der Beschriftung pLabelKey */
	public ColumnDescription(ColumnDescription pOriginal, TableDescription pTable, String pLabelKey) {
		// Copies every property except the table, the label key and the bundle, which come from
		// pTable. The default value and the group array are the same objects as in pOriginal, not
		// copies. The nullability copied is pOriginal's current value.
		this(pOriginal.iName, pTable, pOriginal.iCanBeNull, pOriginal.iLength, pOriginal.iDatentyp, pLabelKey);
		iDefaultValue = pOriginal.iDefaultValue;
		iZeitSpeichern = pOriginal.iZeitSpeichern;
		iIstZippZappRelevant = pOriginal.iIstZippZappRelevant;
		iRechnungsrelevant = pOriginal.iRechnungsrelevant;
		iRechnungsrelevantBis = pOriginal.iRechnungsrelevantBis;
		iMaximumLimit = pOriginal.iMaximumLimit;
		iMinimumLimit = pOriginal.iMinimumLimit;
		iIngoreTimeForTest = pOriginal.iIngoreTimeForTest;
		iPflichtfeldProgrammGruppen = pOriginal.iPflichtfeldProgrammGruppen;
		iGeoconName = pOriginal.iGeoconName;
		iFieldWidth = pOriginal.iFieldWidth;
		iNumberOfDecimals = pOriginal.iNumberOfDecimals;
		iInReportAnzeigen = pOriginal.iInReportAnzeigen;
		iSince = pOriginal.iSince;
	}

	/** pLabelFromColumnName: die Beschriftung ist der Spaltenname ("label." + Name) */
	public ColumnDescription(String pName, TableDescription pTable, boolean pCanBeNull, int pLength, Class<?> pDatentyp, boolean pLabelFromColumnName) {
		this(pName, pTable, pCanBeNull, pLength, pDatentyp, "label." + pName);
	}

	public ColumnDescription(String pName, TableDescription pTable, boolean pCanBeNull, Class<?> pDatentyp, String pLabelKey) {
		// Length 0 is for types without a length. The field width is then 0 as well.
		this(pName, pTable, pCanBeNull, 0, pDatentyp, pLabelKey);
	}

	public ColumnDescription(String pName, TableDescription pTable, boolean pCanBeNull, Class<?> pDatentyp, boolean pLabelFromColumnName) {
		this(pName, pTable, pCanBeNull, 0, pDatentyp, "label." + pName);
	}

	public ColumnDescription(String pName, TableDescription pTable, boolean pCanBeNull, int pLength, Class<?> pDatentyp) {
		this(pName, pTable, pCanBeNull, pLength, pDatentyp, "label." + pName);
	}

	public ColumnDescription(String pName, TableDescription pTable, boolean pCanBeNull, Class<?> pDatentyp) {
		this(pName, pTable, pCanBeNull, 0, pDatentyp, "label." + pName);
	}

	public String getName() {
		return iName;
	}

	public TableDescription getTableDescription() {
		return iTableDescription;
	}

	public boolean isCanBeNull() {
		return iCanBeNull;
	}

	public void setCanBeNull(boolean pCanBeNull) {
		iCanBeNull = pCanBeNull;
	}

	public int getLength() {
		return iLength;
	}

	public Class<?> getDatentyp() {
		return iDatentyp;
	}

	public String getLabelKey() {
		return iLabelKey;
	}

	/** Die Beschriftung aus der Ressource, die die Tabelle beim Anlegen der Spalte hatte; ohne Eintrag der Spaltenname */
	public String getDisplayName() {
		if (iResources == null || !iResources.containsKey(iLabelKey)) {
			return iName;
		}
		return iResources.getString(iLabelKey);
	}

	/** Breite des Eingabefelds in Zeichen (ohne Angabe die Laenge) */
	public int getFieldWidth() {
		return iFieldWidth;
	}

	public void setFieldWidth(int pFieldWidth) {
		iFieldWidth = pFieldWidth;
	}

	/** Nachkommastellen (Geld, Zahlen) */
	public int getNumberOfDecimals() {
		return iNumberOfDecimals;
	}

	public void setNumberOfDecimals(int pNumberOfDecimals) {
		iNumberOfDecimals = pNumberOfDecimals;
	}

	public boolean isInReportAnzeigen() {
		return iInReportAnzeigen;
	}

	public void setInReportAnzeigen(boolean pInReportAnzeigen) {
		iInReportAnzeigen = pInReportAnzeigen;
	}

	/** Texte werden als Unicode gespeichert (Datentyp DanNVarChar). */
	public void setIsUnicode(boolean pUnicode) {
		// Only String columns change. Passing false, or calling this on another type, leaves the
		// type as it is. Nothing switches a column back to String.
		if (pUnicode && iDatentyp == String.class) {
			iDatentyp = DanNVarChar.class;
		}
	}

	public Number getMinimumLimit() {
		return iMinimumLimit;
	}

	public void setMinimumLimit(double pMinimumLimit) {
		// The minimum is stored as a Double and the maximum as a Long. Callers get a Number and
		// must not assume either type.
		iMinimumLimit = Double.valueOf(pMinimumLimit);
	}

	public Object getDefaultValue() {
		return iDefaultValue;
	}

	public void setDefaultValue(Object pDefaultValue) {
		iDefaultValue = pDefaultValue;
	}

	public boolean isZeitSpeichern() {
		return iZeitSpeichern;
	}

	public void setZeitSpeichern(boolean pZeitSpeichern) {
		iZeitSpeichern = pZeitSpeichern;
	}

	public boolean isIstZippZappRelevant() {
		return iIstZippZappRelevant;
	}

	public void setIstZippZappRelevant(boolean pRelevant) {
		iIstZippZappRelevant = pRelevant;
	}

	public boolean isRechnungsrelevant() {
		return iRechnungsrelevant;
	}

	public void setRechnungsrelevant(boolean pRechnungsrelevant) {
		iRechnungsrelevant = pRechnungsrelevant;
	}

	public boolean isRechnungsrelevantBis() {
		return iRechnungsrelevantBis;
	}

	/** Die Bis-Spalte eines Zeitraums ist rechnungsrelevant. */
	public void setRechnungsrelevantBis(boolean pRechnungsrelevantBis) {
		iRechnungsrelevantBis = pRechnungsrelevantBis;
	}

	public Number getMaximumLimit() {
		return iMaximumLimit;
	}

	public void setMaximumLimit(long pMaximumLimit) {
		iMaximumLimit = Long.valueOf(pMaximumLimit);
	}

	public void setIngoreTimeForTest(boolean pIgnore) {
		iIngoreTimeForTest = pIgnore;
	}

	public void setPflichtfeldProgrammGruppen(String[] pGruppen) {
		iPflichtfeldProgrammGruppen = pGruppen;
	}

	public String getGeoconName() {
		return iGeoconName;
	}

	public void setGeoconName(String pGeoconName) {
		iGeoconName = pGeoconName;
	}

	/** Die Version, ab der es die Spalte gibt (null: schon immer) */
	public void setSince(Version pSince) {
		iSince = pSince;
	}

	/** Ob es die Spalte in einer Datenbank der Version pDatabaseVersion gibt (ohne bekannte Version: ja) */
	public boolean istGueltig(Version pDatabaseVersion) {
		// Example: since 5.2 and database 5.1 gives false; database 5.2 or 5.3 gives true. Equal
		// versions count as valid.
		return iSince == null || pDatabaseVersion == null || iSince.compareTo(pDatabaseVersion) <= 0;
	}

	public boolean isDatentypBusinessObject() {
		// iDatentyp must not be null, because isAssignableFrom throws NullPointerException for
		// null.
		return BusinessObject.class.isAssignableFrom(iDatentyp);
	}

	/** Spalten, die nicht in der Tabelle stehen, sondern berechnet werden (FunctionColumn) */
	public boolean isFunctionColumn() {
		return false;
	}

	/**
	 * Die Methode von DanResultSet, die den Wert dieser Spalte liest; sie wird mit (Spalte,
	 * Alias-Praefix) aufgerufen.
	 */
	public Method getResultSetGetter() throws NoSuchMethodException {
		// The order of the checks matters. A BusinessObject type that is also a DanPersistentEnum
		// goes to getBusinessObject. DanDate matches only exactly; a subclass of it falls through
		// to getColumnValue.
		String lName;
		if (isDatentypBusinessObject()) {
			lName = "getBusinessObject";
		} else if (iDatentyp == DanDate.class) {
			lName = "getDanDate";
		} else if (DanPersistentEnum.class.isAssignableFrom(iDatentyp)) {
			lName = "getPersistentEnum";
		} else {
			lName = "getColumnValue";
		}
		// Each named DanResultSet method must be public and take (ColumnDescription, String).
		// Otherwise getMethod throws NoSuchMethodException.
		return DanResultSet.class.getMethod(lName, ColumnDescription.class, String.class);
	}

	@Override
	public String toString() {
		return iName;
	}
}
