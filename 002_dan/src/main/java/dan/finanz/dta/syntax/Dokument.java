package dan.finanz.dta.syntax;

import dan.finanz.dta.exception.DTAException;
import dan.finanz.dta.model.DataNode;

/** Wurzel der Syntax (UNA, UNB, UNZ) und Lesezustand beim Parsen einer DTA-Datei */
public class Dokument extends Parent
{
	/** Trennzeichen Datenelemente */
	public static final char DOK_TZ_DATENELEMENT = '+';
	/** Trennzeichen Gruppendatenelemente */
	public static final char DOK_TZ_DATENELEMENT_INTERN = ':';
	/** Segment-Endezeichen */
	public static final char DOK_TZ_SEGMENT = '\'';
	/** Freigabezeichen: das folgende Zeichen gehört zum Wert */
	public static final char DOK_FREIGABEZEICHEN = '?';

	/**
	 * Static, so one flag is shared by every Dokument and every thread. Gruppe.parse reads it
	 * after each field to tell whether the segment has ended.
	 */
	private static boolean sSegmentEnde;

	private int iParsePosition;

	public static void set_DOK_IS_SEGMENT_ENDE(boolean pSegmentEnde)
	{
		sSegmentEnde = pSegmentEnde;
	}

	public static boolean get_DOK_IS_SEGMENT_ENDE()
	{
		return sSegmentEnde;
	}

	public int getParsePosition()
	{
		return iParsePosition;
	}

	public void setParsePosition(int pParsePosition)
	{
		iParsePosition = pParsePosition;
	}

	/** Parst eine ganze DTA-Datei ab ihrem Anfang; die Syntax muss mit DTA_Handler.initSyntax benannt sein */
	public synchronized DataNode parse(StringBuffer pDocumentToParse) throws DTAException
	{
		// Each parse starts at the first character. synchronized covers only this instance; the
		// segment-end flag above is shared with all others.
		iParsePosition = 0;
		return parse(pDocumentToParse, this);
	}

	@Override
	public DataNode parse(StringBuffer pDocumentToParse, Dokument pDokument) throws DTAException
	{
		DataNode lDokumentNode = new DataNode(this);
		// Segments are read in the order they were registered. A null result means the segment is
		// absent at the current position. That is skipped for a Kann segment; for a Muss segment
		// it stops with the position and the next 60 characters.
		for (Segment lSegment : getChildren())
		{
			DataNode lNode = lSegment.parse(pDocumentToParse, pDokument);
			if (lNode != null)
			{
				lDokumentNode.addChildrenNode(lNode);
			}
			else if (lSegment.getArt() == ART_MUSS)
			{
				throw new DTAException("Segment [" + lSegment.getName() + "] darf nicht fehlen !"
					+ getAusschnittDocument(pDocumentToParse, pDokument.getParsePosition()));
			}
		}
		return lDokumentNode;
	}
}
