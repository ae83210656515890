package dan.finanz.dta.syntax;

import dan.finanz.dta.exception.DTAException;
import dan.finanz.dta.model.DataNode;

/**
 * Lässt ein schon definiertes Segment (z.B. VDT) zusätzlich direkt vor einem anderen Segment zu: es wird beim
 * Parent des Nachfolgers vor diesem registriert und parst wie das verknüpfte Segment.
 */
public class LinkedSegment extends Segment
{
	private final Segment iSegment;

	public LinkedSegment(Segment pSegment, Segment pNachfolger)
	{
		// It has no Art or MaxAnzahl of its own; the getters below return those of the linked
		// segment.
		super();
		iSegment = pSegment;
		// pNachfolger must already be registered. Otherwise indexOf returns -1 and the insert
		// throws IndexOutOfBoundsException.
		pNachfolger.getParent().registerChildVor(this, pNachfolger);
	}

	@Override
	public String getName()
	{
		return iSegment.getName();
	}

	@Override
	public int getArt()
	{
		return iSegment.getArt();
	}

	@Override
	public int getMaxAnzahl()
	{
		return iSegment.getMaxAnzahl();
	}

	@Override
	public DataNode parse(StringBuffer pDocumentToParse, Dokument pDokument) throws DTAException
	{
		return iSegment.parse(pDocumentToParse, pDokument);
	}
}
