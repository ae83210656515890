package dan.finanz.dta.syntax;

/** Nachrichtenkopf (UNH) eines Nachrichtentyps, z.B. KOTR; wird unter dem UNB registriert */
public class Nachricht extends Segment
{
	private final String iNachrichtentyp;

	public Nachricht(int pMaxAnzahl, Segment pParent, String pNachrichtentyp)
	{
		// Message headers are always Muss.
		super(ART_MUSS, pMaxAnzahl, pParent);
		iNachrichtentyp = pNachrichtentyp;
	}

	boolean isFuer(String pNachrichtentyp, String pSchluessel)
	{
		// pSchluessel is ignored here, so the message applies to any UNB key.
		return iNachrichtentyp.equals(pNachrichtentyp);
	}
}
