/*
 * Element tagged with SEPATagNameMapper.NumberTransactions, whose count text is set later through
 * setContent.
 */
package dan.finanz.sepa.xml.header;

import dan.finanz.sepa.SEPATagNameMapper;
import dan.finanz.sepa.xml.SEPAXmlBase;

/** Anzahl der Transaktionen (NbOfTxs) */
public class SEPAXMLNumberTransactions extends SEPAXmlBase
{
	public SEPAXMLNumberTransactions()
	{
		super(SEPATagNameMapper.NumberTransactions);
	}
}
