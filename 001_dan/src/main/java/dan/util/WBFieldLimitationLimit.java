package dan.util;

/** Die hoechste Zahl an Zeichen eines Feldes. */
public interface WBFieldLimitationLimit {

	/**
	 * The most characters the field accepts.
	 */
	int retrieveLimit();
}
