package dan.project.mandanten_auswertung.formstate.allgemein.gruppe;

import dan.stammdaten.businessObjects.Mandant;

import java.util.ArrayList;

/** Die Mandanten, die eine Mandantenauswertung zusammen mit ihrer Summenzeile ausgibt. */
public class WBMandantenGruppierungObject
{
	private final ArrayList<Mandant> iMandanten;

	public WBMandantenGruppierungObject(ArrayList<Mandant> pMandanten)
	{
		// Keeps the given list, not a copy. build passes the filter's own selection list.
		iMandanten = pMandanten;
	}

	public ArrayList<Mandant> getMandanten()
	{
		return iMandanten;
	}
}
