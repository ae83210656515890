/*
 * Element tagged with SEPATagNameMapper.Erstellungsdatum, whose timestamp text is set later
 * through setContent.
 */
package dan.finanz.sepa.xml.header;

import dan.finanz.sepa.SEPATagNameMapper;
import dan.finanz.sepa.xml.SEPAXmlBase;

/** Zeitpunkt der Erstellung (CreDtTm) */
public class SEPAXmlCreationDateTime extends SEPAXmlBase
{
	public SEPAXmlCreationDateTime()
	{
		super(SEPATagNameMapper.Erstellungsdatum);
	}
}
