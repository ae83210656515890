/*
 * Looks up billing texts from one bundle, loaded once for the default locale; an unknown key
 * throws MissingResourceException.
 */
package dan.resources;

import java.util.ResourceBundle;

/** Die Texte der Abrechnung (dan/resources/abrechnung.properties). */
public class Messages_Abrechnung
{
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("dan.resources.abrechnung");

	private Messages_Abrechnung()
	{
	}

	public static String getString(String pKey)
	{
		return RESOURCE_BUNDLE.getString(pKey);
	}
}
