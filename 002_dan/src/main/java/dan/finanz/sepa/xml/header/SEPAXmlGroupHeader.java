/*
 * Element tagged with SEPATagNameMapper.GroupHeader, which receives its header fields later
 * through addChild.
 */
package dan.finanz.sepa.xml.header;

import dan.finanz.sepa.SEPATagNameMapper;
import dan.finanz.sepa.xml.SEPAXmlBase;

/** Kopf der Nachricht (GrpHdr) */
public class SEPAXmlGroupHeader extends SEPAXmlBase
{
	public SEPAXmlGroupHeader()
	{
		super(SEPATagNameMapper.GroupHeader);
	}
}
