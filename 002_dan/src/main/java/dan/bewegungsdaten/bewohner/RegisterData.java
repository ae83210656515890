package dan.bewegungsdaten.bewohner;

/** Kennungen der Register der Bewohner-Maske fuer ihre Kontextmenues */
public final class RegisterData {

	/** Funktionsnummer des Registers Angehoerige */
	public static final String AMOS_TABLE_BEWOHNERDATEN_REGISTER_BEWOHNER_ANGEHOERIGE_FUKTIONSNUMMER = "BEWOHNER_ANGEHOERIGE";

	/** Uebertragungsmodi einer Maske (BasicController.getTransmissionMode) */
	public static final String TRANSMODI_READ_ADRESSE = "READ_ADRESSE";
	public static final String TRANSMODI_READ_BEWOHNER = "READ_BEWOHNER";

	/**
	 * Holds constants only, and the private constructor prevents instances.
	 */
	private RegisterData() {
	}
}
