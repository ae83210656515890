/*
 * Element tagged with SEPATagNameMapper.MessageIdentification, whose message reference is set
 * later through setContent.
 */
package dan.finanz.sepa.xml.header;

import dan.finanz.sepa.SEPATagNameMapper;
import dan.finanz.sepa.xml.SEPAXmlBase;

/** Referenz der Nachricht (MsgId) */
public class SEPAXmlMessageIdent extends SEPAXmlBase
{
	public SEPAXmlMessageIdent()
	{
		super(SEPATagNameMapper.MessageIdentification);
	}
}
