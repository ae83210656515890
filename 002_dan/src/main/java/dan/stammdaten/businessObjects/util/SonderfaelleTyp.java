/*
 * Defines the persisted special-case types, each with a numeric database tag and a display name
 * from the "dan.resources.sonderfaelle_verzeichnisnummern" bundle. getComboboxValues offers them
 * for selection, and findForID maps a stored tag back to its constant.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;
import dan.shared.DanProgram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

public enum SonderfaelleTyp implements DanPersistentEnum<SonderfaelleTyp>
{
	LEER(1),

	ABWESENHEIT(2),

	BEIHILFE(3),

	BESITZSTANDSSCHUTZ(4),

	PFLEGEKASSENANTEIL(5),

	KASSENANTEIL_NICHT_AUSGESCHOEPFT(6);
	
	private final java.lang.Long iDatabaseTag;

	private final String iDisplayName;	

	/**
	 * Runs per constant during class initialization, so an activated DanProgram and a bundle key
	 * for every constant must exist, or the enum fails to load.
	 */
	private SonderfaelleTyp(long pDatabaseTag)
	{
		iDatabaseTag = new java.lang.Long(pDatabaseTag);
		ResourceBundle lResources = DanProgram.getActivatedProgram().getResourceHandler().getResource(Resources);
		iDisplayName = lResources.getString("SonderfaelleTyp." + name());
	}

	/**
	 * @see dan.database.DanPersistentEnum#getDatabaseTag()
	 */
	public java.lang.Long getDatabaseTag()
	{
		return iDatabaseTag;
	}

	public Comparable<?> getInterimId()
	{
		return iDatabaseTag;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return iDisplayName;
	}
	
	/**
	 * Returns all six types in declaration order, LEER included, as a new list on each call.
	 */
	public static Collection<SonderfaelleTyp> getComboboxValues()
	{
		ArrayList<SonderfaelleTyp> lArrayList = new ArrayList<SonderfaelleTyp>(); 
		lArrayList.add(LEER);
		lArrayList.add(ABWESENHEIT);
		lArrayList.add(BEIHILFE);
		lArrayList.add(BESITZSTANDSSCHUTZ);
		lArrayList.add(PFLEGEKASSENANTEIL);
		lArrayList.add(KASSENANTEIL_NICHT_AUSGESCHOEPFT);
	    return lArrayList;
	}
	
	/**
	 * Scans values(); for example 4L gives BESITZSTANDSSCHUTZ. An unknown tag or null gives null.
	 */
	public static SonderfaelleTyp findForID(java.lang.Long pValueOf)
	{
		for (SonderfaelleTyp lTyp : values())
		{
			if (lTyp.getDatabaseTag().equals(pValueOf)) {
				return lTyp;
				}
		}
		return null;
	}

	/**
	 * Must remain a compile-time constant, because the constructor reads it during constant
	 * creation.
	 */
	private static final String Resources = "dan.resources.sonderfaelle_verzeichnisnummern";
}
