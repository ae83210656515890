/*
 * Holds one node of the tree built while a DTA file is parsed: the syntax element that matched,
 * the value read for a data field, child nodes for groups and segments, and the span of the
 * document it consumed. Parsers such as Datenfeld and Gruppe fill these fields, and toString turns
 * a node into a display label.
 */
package dan.finanz.dta.model;

import dan.finanz.dta.syntax.SyntaxElement;

import java.util.ArrayList;

/** Knoten des beim Parsen entstehenden Baums: Element der Syntax, gelesener Wert und Kindknoten */
public class DataNode
{
	private SyntaxElement iElement;
	private String iValueString;
	private final ArrayList<DataNode> iChildrenNodes = new ArrayList<DataNode>();
	/**
	 * Offset in the parsed buffer where this node's text begins. Together with iLaenge it spans
	 * the characters consumed, including a data field's trailing separator. For example, "ABC+"
	 * read from offset 10 gives 10 and 4.
	 */
	private int iStartPosition;
	private int iLaenge;
	private StringBuffer iDokumentBuffer;
	private String iBezeichnung;

	public DataNode(SyntaxElement pElement)
	{
		iElement = pElement;
	}

	public SyntaxElement getElement()
	{
		return iElement;
	}

	public void setElement(SyntaxElement pElement)
	{
		iElement = pElement;
	}

	public String getValueString()
	{
		return iValueString;
	}

	public void setValueString(String pValueString)
	{
		iValueString = pValueString;
	}

	public void addChildrenNode(DataNode pNode)
	{
		iChildrenNodes.add(pNode);
	}

	public ArrayList<DataNode> getChildrenNodes()
	{
		return iChildrenNodes;
	}

	public int getStartPosition()
	{
		return iStartPosition;
	}

	public void setStartPosition(int pStartPosition)
	{
		iStartPosition = pStartPosition;
	}

	public int getLaenge()
	{
		return iLaenge;
	}

	public void setLaenge(int pLaenge)
	{
		iLaenge = pLaenge;
	}

	public void setDokumentBuffer(StringBuffer pDokumentBuffer)
	{
		iDokumentBuffer = pDokumentBuffer;
	}

	public void setBezeichnung(String pBezeichnung)
	{
		iBezeichnung = pBezeichnung;
	}

	/** Anzeigetext: Bezeichnung, sonst Elementname und Wert bzw. der Segmenttext aus dem Dokument */
	@Override
	public String toString()
	{
		if (iBezeichnung != null)
		{
			return iBezeichnung;
		}
		if (iValueString != null)
		{
			return iElement.getName() + ": " + iValueString;
		}
		if (iDokumentBuffer != null && iLaenge > 0)
		{
			return iDokumentBuffer.substring(iStartPosition, iStartPosition + iLaenge);
		}
		return String.valueOf(iElement.getName());
	}
}
