/*
 * Serves the texts of the presence and absence statistics from one resource bundle, loaded once
 * when the class is initialised.
 */
package dan.project.mandanten_auswertung.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Texte der An- und Abwesenheitsstatistik */
public class MessagesAnAbwesenheitsstatistik
{
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("dan.project.mandanten_auswertung.resources.messagesAnAbwesenheitsstatistik");

	private MessagesAnAbwesenheitsstatistik()
	{
	}

	public static String getString(String pKey)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(pKey);
		}
		catch (MissingResourceException pEx)
		{
			// A missing key "titel" returns "!titel!" instead of throwing.
			return '!' + pKey + '!';
		}
	}
}
