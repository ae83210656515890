package dan.finanz.dta.syntax;

import dan.finanz.dta.exception.DTAException;
import dan.finanz.dta.model.DataNode;

/**
 * Element der DTA-Syntax. Art: 1 Muss, 2 Kann (siehe Konstanten); maximale Anzahl bei Segmenten die
 * Wiederholungen (-1 beliebig), bei Datenfeldern die Länge. Der Name wird von DTA_Handler.initSyntax gesetzt.
 */
public abstract class SyntaxElement
{
	private int iArt;
	private int iMaxAnzahl;
	private String iName;
	private Parent iParent;

	/**
	 * Art and MaxAnzahl stay 0, as for Dokument, which is neither Muss nor Kann.
	 */
	protected SyntaxElement()
	{
	}

	protected SyntaxElement(int pArt, int pMaxAnzahl)
	{
		iArt = pArt;
		iMaxAnzahl = pMaxAnzahl;
	}

	public int getArt()
	{
		return iArt;
	}

	public int getMaxAnzahl()
	{
		return iMaxAnzahl;
	}

	public String getName()
	{
		return iName;
	}

	public void setName(String pName)
	{
		iName = pName;
	}

	Parent getParent()
	{
		return iParent;
	}

	/**
	 * Set by Parent.registerChild; null until the element is registered.
	 */
	void setParent(Parent pParent)
	{
		iParent = pParent;
	}

	/**
	 * Returns null when the element is absent; Dokument.parse treats that as a missing segment.
	 */
	public abstract DataNode parse(StringBuffer pDocumentToParse, Dokument pDokument) throws DTAException;
}
