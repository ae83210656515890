package dan.controlling.errorInfoHandling;

import java.awt.Window;

import javax.swing.Icon;

/**
 * Inhalt einer Meldung: Besitzer, Text, Titel, Art (1 Warnung, 2/3 Frage, 4 Fehler, sonst Info),
 * Symbol, Auswahlknoepfe und die zugehoerige Exception.
 */
public interface DanDialogOptions {

	Window getOwner();

	String getMessage();

	String getTitle();

	int getMessageType();

	Icon getIcon();

	/**
	 * Null or empty shows a single OK button in ErrorInfoHandling.
	 */
	Object[] getOptions();

	/**
	 * Null preselects the first option.
	 */
	Object getInitialValue();

	Exception getException();
}
