package dan.finanz.dta.syntax;

import dan.finanz.dta.exception.DTAException;
import dan.finanz.dta.model.DataNode;
import dan.util.DanString;

/** Datenelement eines Segments oder einer Gruppe: Art (Muss/Kann), maximale Länge, Datentyp */
public class Datenfeld extends SyntaxElement
{
	private final int iTyp;

	public Datenfeld(int pArt, int pMaxLaenge, int pTyp, Parent pParent)
	{
		super(pArt, pMaxLaenge);
		iTyp = pTyp;
		pParent.registerChild(this);
	}

	/**
	 * Liest den Wert bis zum nächsten Trennzeichen (in Gruppen auch ':') bzw. Segmentende; beim UNA die festen
	 * Zeichen ohne Trennung.
	 */
	@Override
	public DataNode parse(StringBuffer pDocumentToParse, Dokument pDokument) throws DTAException
	{
		int lStart = pDokument.getParsePosition();
		int lPosition = lStart;
		StringBuilder lWert = new StringBuilder();
		boolean lSegmentEnde = false;

		if (getParent() == EDI.UNA)
		{
			// Takes getMaxAnzahl characters as they stand, fewer at the end of the document. UNA
			// defines the separators, so none are looked for.
			lPosition = Math.min(lStart + getMaxAnzahl(), pDocumentToParse.length());
			lWert.append(pDocumentToParse, lStart, lPosition);
			lSegmentEnde = true;
		}
		else
		{
			boolean lInGruppe = getParent() instanceof Gruppe;
			lSegmentEnde = true;
			while (lPosition < pDocumentToParse.length())
			{
				char lChar = pDocumentToParse.charAt(lPosition++);
				// The character after a release character belongs to the value, even when it is a
				// separator.
				if ((lChar == Dokument.DOK_FREIGABEZEICHEN) && (lPosition < pDocumentToParse.length()))
				{
					lWert.append(pDocumentToParse.charAt(lPosition++));
				}
				else if ((lChar == Dokument.DOK_TZ_DATENELEMENT) || (lInGruppe && (lChar == Dokument.DOK_TZ_DATENELEMENT_INTERN)))
				{
					lSegmentEnde = false;
					break;
				}
				else if (lChar == Dokument.DOK_TZ_SEGMENT)
				{
					break;
				}
				else
				{
					lWert.append(lChar);
				}
			}
		}

		if (lSegmentEnde)
		{
			// Zeilenumbrüche zwischen den Segmenten überspringen
			while ((lPosition < pDocumentToParse.length()) && ((pDocumentToParse.charAt(lPosition) == '\r') || (pDocumentToParse.charAt(lPosition) == '\n')))
			{
				lPosition++;
			}
			// The flag is only ever set here, never cleared.
			Dokument.set_DOK_IS_SEGMENT_ENDE(true);
		}
		pDokument.setParsePosition(lPosition);

		// The position has already moved on, so a missing Muss field still consumes its separator
		// before the exception.
		if ((getArt() == Konstanten.ART_MUSS) && (lWert.length() == 0))
		{
			throw new DTAException("Feld [" + getName() + "] darf nicht fehlen ! " + Parent.getAusschnittDocument(pDocumentToParse, lStart));
		}

		DataNode lNode = new DataNode(this);
		lNode.setValueString(lWert.toString());
		lNode.setStartPosition(lStart);
		// The length includes the separator and skipped line breaks, so toString shows them too.
		lNode.setLaenge(lPosition - lStart);
		return lNode;
	}

	/** @see #write(String, StringBuffer, boolean, DTAFehlerHandlerInterface) */
	public void write(String pWert, StringBuffer pBuffer, DTAFehlerHandlerInterface pFehler)
	{
		write(pWert, pBuffer, false, pFehler);
	}

	/**
	 * Schreibt den Wert mit Freigabezeichen und danach das Datenelement-Trennzeichen bzw. beim letzten Feld das
	 * Segment-Endezeichen. Ein ungültiger Wert wird trotzdem geschrieben, der Fehler geht an den Fehlerhandler.
	 */
	public void write(String pWert, StringBuffer pBuffer, boolean pSegmentEnde, DTAFehlerHandlerInterface pFehler)
	{
		// null is written as an empty field and checked as empty.
		String lWert = DanString.getEmptyStringForNull(pWert);
		String lFehler = pruefe(lWert);
		if (lFehler != null)
		{
			pFehler.addFehler(lFehler);
		}
		pBuffer.append(maskiere(lWert)).append(pSegmentEnde ? Dokument.DOK_TZ_SEGMENT : Dokument.DOK_TZ_DATENELEMENT);
	}

	/** @return die Fehlermeldung, wenn der Wert nicht zum Feld passt, sonst null */
	String pruefe(String pWert)
	{
		if (pWert.isEmpty())
		{
			return (getArt() == Konstanten.ART_MUSS) ? "Feld [" + getName() + "] darf nicht leer sein !" : null;
		}
		// The length counts characters before maskiere, so release characters do not count against
		// the maximum.
		if (pWert.length() > getMaxAnzahl())
		{
			return "Feld [" + getName() + "] darf höchstens " + getMaxAnzahl() + " Zeichen lang sein: '" + pWert + "'";
		}
		// "12,50" and "-3" pass, "12.50" does not. A lone "," or "-" also passes.
		if ((iTyp == Konstanten.TYP_NUMERISCH) && !pWert.matches("-?[0-9]*(,[0-9]*)?"))
		{
			return "Feld [" + getName() + "] muss numerisch sein: '" + pWert + "'";
		}
		return null;
	}

	/**
	 * Puts the release character before each separator and before itself, so parse reads the value
	 * back unchanged.
	 */
	static String maskiere(String pWert)
	{
		StringBuilder lMaskiert = new StringBuilder(pWert.length());
		for (char lChar : pWert.toCharArray())
		{
			if ((lChar == Dokument.DOK_FREIGABEZEICHEN) || (lChar == Dokument.DOK_TZ_DATENELEMENT)
				|| (lChar == Dokument.DOK_TZ_DATENELEMENT_INTERN) || (lChar == Dokument.DOK_TZ_SEGMENT))
			{
				lMaskiert.append(Dokument.DOK_FREIGABEZEICHEN);
			}
			lMaskiert.append(lChar);
		}
		return lMaskiert.toString();
	}
}
