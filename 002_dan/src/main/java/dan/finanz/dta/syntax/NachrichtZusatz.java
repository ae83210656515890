package dan.finanz.dta.syntax;

import dan.util.DanUtil;

/** Nachricht, die nur für einen Schlüssel aus dem UNB gilt (z.B. SLLA der Sammelgruppe A) */
public class NachrichtZusatz extends Nachricht
{
	private final String iSchluessel;

	public NachrichtZusatz(int pMaxAnzahl, Segment pParent, String pNachrichtentyp, String pSchluessel)
	{
		super(pMaxAnzahl, pParent, pNachrichtentyp);
		iSchluessel = pSchluessel;
	}

	@Override
	boolean isFuer(String pNachrichtentyp, String pSchluessel)
	{
		// The type and the UNB key must both match. The message of one Sammelgruppe is never
		// chosen for a file of another.
		return super.isFuer(pNachrichtentyp, pSchluessel) && DanUtil.equals(iSchluessel, pSchluessel);
	}
}
