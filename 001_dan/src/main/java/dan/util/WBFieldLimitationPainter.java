package dan.util;

/** Zeigt an einem Feld, wie viele seiner Zeichen belegt sind. */
public interface WBFieldLimitationPainter {

	/**
	 * pLength of pLimit characters are in use.
	 */
	void paintLimitation(int pLength, int pLimit);
}
