package dan.util;

/** Die Zahl der Zeichen, die ein Feld gerade enthaelt. */
public interface WBFieldLimitationValue {

	/**
	 * The number of characters the field currently contains.
	 */
	int retrieveLength();
}
