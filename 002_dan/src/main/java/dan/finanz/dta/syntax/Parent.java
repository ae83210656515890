package dan.finanz.dta.syntax;

import java.util.ArrayList;

/** Syntaxelement mit Kindern: Datenfelder und Gruppen (Felder) sowie Segmente (Kinder) in Reihenfolge der Registrierung */
public abstract class Parent extends SyntaxElement implements EDI
{
	/**
	 * Fields (Datenfeld, Gruppe) and child segments are kept apart. Each list keeps registration
	 * order, which is the parse and write order.
	 */
	private final ArrayList<SyntaxElement> iFields = new ArrayList<SyntaxElement>();
	private final ArrayList<Segment> iChildren = new ArrayList<Segment>();

	protected Parent()
	{
	}

	protected Parent(int pArt, int pMaxAnzahl)
	{
		super(pArt, pMaxAnzahl);
	}

	public void registerChild(SyntaxElement pChild)
	{
		pChild.setParent(this);
		// Nachricht and LinkedSegment are Segments too, so they land in the children.
		if (pChild instanceof Segment)
		{
			iChildren.add((Segment)pChild);
		}
		else
		{
			iFields.add(pChild);
		}
	}

	/** Registriert ein Segment direkt vor einem schon registrierten Kindsegment */
	void registerChildVor(Segment pChild, Segment pNachfolger)
	{
		// pNachfolger must be registered, or indexOf gives -1 and add throws
		// IndexOutOfBoundsException. The parent of pChild is not set here.
		iChildren.add(iChildren.indexOf(pNachfolger), pChild);
	}

	public ArrayList<SyntaxElement> getFields()
	{
		return iFields;
	}

	public ArrayList<Segment> getChildren()
	{
		return iChildren;
	}

	/** Die Nachrichten (UNH-Segmente) unter diesem Segment für Nachrichtentyp und Schlüssel aus dem UNB */
	public ArrayList<Segment> getChildrenForNachrichtentyp(String pNachrichtentyp, String pSchluessel)
	{
		ArrayList<Segment> lChildren = new ArrayList<Segment>();
		for (Segment lChild : iChildren)
		{
			// Only Nachricht children are considered. The result is an empty list when none
			// matches.
			if ((lChild instanceof Nachricht) && ((Nachricht)lChild).isFuer(pNachrichtentyp, pSchluessel))
			{
				lChildren.add(lChild);
			}
		}
		return lChildren;
	}

	/** Position und folgender Text des Dokuments für Fehlermeldungen */
	protected static String getAusschnittDocument(StringBuffer pDocument, int pPosition)
	{
		// The position is clamped to 0..length so substring cannot throw. Position 100 in an
		// 80-character document gives an empty excerpt; otherwise up to 60 characters.
		int lStart = Math.min(Math.max(pPosition, 0), pDocument.length());
		return "\nPosition: " + pPosition + "\n" + pDocument.substring(lStart, Math.min(lStart + 60, pDocument.length()));
	}
}
