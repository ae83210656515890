package dan.stammdaten.businessObjects;

import dan.database.DanConnection;

import java.util.HashMap;

/**
 * Parameter fuer das Speichern eines Business-Objekts: Schalter (Schluessel, deren Vorhandensein
 * zaehlt) und Werte fuer die Hooks, dazu optional die Verbindung, in der gespeichert wird.
 */
public class TransactionParameter<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private static final String SKIP_VALIDATION_IF_UPDATE_ALLOWED = "SKIP_VALIDATION_IF_UPDATE_ALLOWED";
	private static final String SKIP_VALIDATION_STORNIERBAR = "SKIP_VALIDATION_STORNIERBAR";
	private static final String KEEP_LAST_USER_TIMESTAMP = "KEEP_LAST_USER_TIMESTAMP";
	private static final String SKIP_KLIENT_FIBU_CHANGE_VALIDATION = "SKIP_KLIENT_FIBU_CHANGE_VALIDATION";
	private static final String SKIP_UMZUG_VON_KLIENT = "SKIP_UMZUG_VON_KLIENT";

	/**
	 * Transient: the connection is not serialized with the map. After deserialization
	 * getDanConnection(pTransPara) falls back to the connection of the application.
	 */
	private transient DanConnection iDanConnection;

	public TransactionParameter() {
	}

	public TransactionParameter(int pInitialCapacity) {
		super(pInitialCapacity);
	}

	/** Die Verbindung dieses Parameters; null, wenn keine gesetzt ist */
	public DanConnection getDanConnection() {
		return iDanConnection;
	}

	public void setDanConnection(DanConnection pDanConnection) {
		iDanConnection = pDanConnection;
	}

	/** Die Verbindung des Parameters, sonst die Verbindung der Anwendung */
	public static DanConnection getDanConnection(TransactionParameter<?, ?> pTransPara) {
		if (pTransPara != null && pTransPara.iDanConnection != null) {
			return pTransPara.iDanConnection;
		}
		return BusinessObjectUtil.getDanConnection();
	}

	/** Ein Parameter mit dem einen Eintrag pKey = pValue */
	@SuppressWarnings("unchecked")
	public static <K, V> TransactionParameter<K, V> getInstance(K pKey, V pValue) {
		// Capacity 1 for the single entry.
		TransactionParameter<K, V> lPara = new TransactionParameter<>(1);
		lPara.put(pKey, pValue);
		return lPara;
	}

	private static TransactionParameter<Object, Object> setzeSchalter(TransactionParameter<?, ?> pTransPara, String pSchalter) {
		@SuppressWarnings("unchecked")
		TransactionParameter<Object, Object> lPara = pTransPara == null ? new TransactionParameter<>(1) : (TransactionParameter<Object, Object>) pTransPara;
		// Only the presence of the key counts; the value just repeats the key.
		lPara.put(pSchalter, pSchalter);
		return lPara;
	}

	private static boolean isSchalter(TransactionParameter<?, ?> pTransPara, String pSchalter) {
		return pTransPara != null && pTransPara.containsKey(pSchalter);
	}

	/** Die Pruefungen, die nur dem Schutz vor unerlaubten Aenderungen dienen, entfallen. */
	public static TransactionParameter<Object, Object> skipValidationIfUpdateAllowed(TransactionParameter<?, ?> pTransPara) {
		return setzeSchalter(pTransPara, SKIP_VALIDATION_IF_UPDATE_ALLOWED);
	}

	public static boolean isSkipValidateIfUpdateAllowed(TransactionParameter<?, ?> pTransPara) {
		return isSchalter(pTransPara, SKIP_VALIDATION_IF_UPDATE_ALLOWED);
	}

	/** Auch eine bereits stornierte Zeile darf geaendert werden. */
	public static TransactionParameter<Object, Object> skipValidationStornierbar() {
		// Always a new parameter, so this switch cannot be added to an existing one through this
		// method.
		return setzeSchalter(null, SKIP_VALIDATION_STORNIERBAR);
	}

	/** Benutzer und Zeitstempel der Zeile bleiben beim Aendern, wie sie sind. */
	public static TransactionParameter<Object, Object> keepLastUserTimestamp(TransactionParameter<?, ?> pTransPara) {
		return setzeSchalter(pTransPara, KEEP_LAST_USER_TIMESTAMP);
	}

	public static boolean isKeepLastUserTimestamp(TransactionParameter<?, ?> pTransPara) {
		return isSchalter(pTransPara, KEEP_LAST_USER_TIMESTAMP);
	}

	public static boolean isSkipKlientFibuChangeValidation(TransactionParameter<?, ?> pTransPara) {
		return isSchalter(pTransPara, SKIP_KLIENT_FIBU_CHANGE_VALIDATION);
	}

	public static boolean isSkipUmzugVonKlient(TransactionParameter<?, ?> pTransPara) {
		return isSchalter(pTransPara, SKIP_UMZUG_VON_KLIENT);
	}
}
