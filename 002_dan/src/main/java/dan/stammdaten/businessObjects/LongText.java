package dan.stammdaten.businessObjects;

import java.util.HashMap;

/** Lange Texte eines Datensatzes, die unter einem Namen gespeichert sind. */
public interface LongText {

	/** Alle Texte unter ihrem Namen */
	HashMap getTextAll();

	String getText(String pTextName);

	/**
	 * setText stores the text that getText reads back under the same name.
	 */
	void setText(String pTextName, String pText);

	/** Ob beim Lesen der Texte ein Fehler auftrat */
	boolean isErrorReadFromDB();
}
