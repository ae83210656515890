package dan.stammdaten.businessObjects.util;

import dan.stammdaten.businessObjects.DTA_Kostentraeger;
import dan.stammdaten.businessObjects.Papierannahmestelle;

/**
 * Eine von Hand hinterlegte Papierannahmestelle, die an Stelle der Papierannahmestelle aus der Kostentraegerdatei
 * gilt; ihr Institutionskennzeichen kann fehlen.
 */
public class DTA_AlternativePapierstelleKostentraeger extends DTA_Kostentraeger
{
	private final Papierannahmestelle iPapierannahmestelle;

	public DTA_AlternativePapierstelleKostentraeger(Papierannahmestelle pPapierannahmestelle)
	{
		iPapierannahmestelle = pPapierannahmestelle;
	}

	@Override
	public String getVerknuepfung()
	{
		// Always "09" for this type, whatever Papierannahmestelle it wraps.
		return "09";
	}

	@Override
	public String getInstituskennzeichen()
	{
		// May be null, because the Papierannahmestelle need not carry one.
		return iPapierannahmestelle.getInstitutionskennzeichen();
	}
}
