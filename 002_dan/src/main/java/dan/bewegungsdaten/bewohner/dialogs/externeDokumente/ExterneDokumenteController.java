package dan.bewegungsdaten.bewohner.dialogs.externeDokumente;

import java.util.ResourceBundle;

/** Die externen Dokumente eines Bewohners: Texte der Dokumentablage. */
public class ExterneDokumenteController
{
	public static ResourceBundle getResources()
	{
		// Looked up on every call; ResourceBundle caches loaded bundles itself.
		return ResourceBundle.getBundle("dan.resources.externeDokumente");
	}
}
