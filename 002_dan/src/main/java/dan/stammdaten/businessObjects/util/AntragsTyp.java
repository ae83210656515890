/*
 * Defines the persisted application types, each bound to a numeric database tag and to a display
 * name read from the "dan.resources.antrag" bundle under "AntragsTyp." plus the constant name.
 * toString returns that display name. Two static methods build selection lists in a fixed order,
 * and getAntragsTyp maps a stored tag back to its constant.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.DanPersistentEnum;
import dan.shared.DanProgram;

import java.util.ResourceBundle;

public enum AntragsTyp implements DanPersistentEnum<AntragsTyp>
{
	ERSTANTRAG (1),

	HOEHERSTUFUNG (2),

	RUECKSTUFUNG (3),

	SONSTIGES (4),
	
	EXTERN_GESTELLT(5),

	FOLGEANTRAG(6),;

	private final java.lang.Long iDatabaseTag;

	private final String iDisplayName;	

	/**
	 * Runs once per constant while the enum class initializes, so an activated DanProgram must
	 * already exist. A missing bundle key makes getString throw, and the whole enum then fails to
	 * load.
	 */
	private AntragsTyp(long pDatabaseTag)
	{
		iDatabaseTag = new java.lang.Long(pDatabaseTag);
		ResourceBundle lResources = DanProgram.getActivatedProgram().getResourceHandler().getResource(Resources);
		iDisplayName = lResources.getString("AntragsTyp." + name());
	}

	/**
	 * @see dan.database.DanPersistentEnum#getDatabaseTag()
	 */
	public java.lang.Long getDatabaseTag()
	{
		return iDatabaseTag;
	}

	/**
	 * The interim id is the database tag itself, so both identify a constant the same way.
	 */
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
	 * FOLGEANTRAG is placed second although its tag is 6, so list order is not tag order. A new
	 * list is built on every call.
	 */
	public static java.util.ArrayList<AntragsTyp> getAntragsTypList()
	{
		java.util.ArrayList<AntragsTyp> lArrayList = new java.util.ArrayList<AntragsTyp>(); 
		lArrayList.add(ERSTANTRAG);		
		lArrayList.add(FOLGEANTRAG);
		lArrayList.add(HOEHERSTUFUNG);
		lArrayList.add(RUECKSTUFUNG);
		lArrayList.add(SONSTIGES);
		lArrayList.add(EXTERN_GESTELLT);
	    return lArrayList;
	}
	
	/**
	 * Offers only three of the six types; ERSTANTRAG, FOLGEANTRAG and EXTERN_GESTELLT are left
	 * out.
	 */
	public static java.util.ArrayList<AntragsTyp> getAntragsTypListPflegegrad()
	{
		java.util.ArrayList<AntragsTyp> lArrayList = new java.util.ArrayList<AntragsTyp>(); 
		lArrayList.add(HOEHERSTUFUNG);
		lArrayList.add(RUECKSTUFUNG);
		lArrayList.add(SONSTIGES);
		
	    return lArrayList;
	}

	
	/**
	 * Linear scan over values(); for example 6L yields FOLGEANTRAG. An unknown tag or a null
	 * argument yields null, because equals(null) is false.
	 */
	public static AntragsTyp getAntragsTyp(java.lang.Long pDatabaseTag)
	{
		for (AntragsTyp lTyp : values())
		{
			if (lTyp.getDatabaseTag().equals(pDatabaseTag)) {
				return lTyp;
				}
		}
		return null;
	}

	/**
	 * Must stay a compile-time constant, because the constructor reads it while the constants are
	 * being created, before other static fields are set.
	 */
	private static final String Resources = "dan.resources.antrag";
}
