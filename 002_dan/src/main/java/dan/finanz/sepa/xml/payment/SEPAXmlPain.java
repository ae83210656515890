package dan.finanz.sepa.xml.payment;

import dan.finanz.sepa.xml.SEPAXmlBase;

/** Element des pain-Teils mit frei gewähltem Tag (siehe SEPATagNameMapper) */
public class SEPAXmlPain extends SEPAXmlBase
{
	public SEPAXmlPain(String pTagName)
	{
		// The tag name is used as given. appendXml writes it without escaping.
		super(pTagName);
	}
}
