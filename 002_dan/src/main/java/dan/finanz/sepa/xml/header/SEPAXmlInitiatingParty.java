/*
 * Element tagged with SEPATagNameMapper.InitiatingParty, whose content or children are added by
 * the caller after construction.
 */
package dan.finanz.sepa.xml.header;

import dan.finanz.sepa.SEPATagNameMapper;
import dan.finanz.sepa.xml.SEPAXmlBase;

/** Auftraggeber der Nachricht (InitgPty) */
public class SEPAXmlInitiatingParty extends SEPAXmlBase
{
	public SEPAXmlInitiatingParty()
	{
		super(SEPATagNameMapper.InitiatingParty);
	}
}
