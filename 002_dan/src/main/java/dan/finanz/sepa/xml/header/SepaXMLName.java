/*
 * Element tagged with SEPATagNameMapper.InitiatinPartyName, whose name text is set later through
 * setContent.
 */
package dan.finanz.sepa.xml.header;

import dan.finanz.sepa.SEPATagNameMapper;
import dan.finanz.sepa.xml.SEPAXmlBase;

/** Name des Auftraggebers (Nm) */
public class SepaXMLName extends SEPAXmlBase
{
	public SepaXMLName()
	{
		super(SEPATagNameMapper.InitiatinPartyName);
	}
}
