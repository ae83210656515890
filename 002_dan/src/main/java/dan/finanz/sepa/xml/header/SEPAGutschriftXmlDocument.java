/*
 * Forms the root Document element. Its default namespace and schemaLocation come from the pain
 * format chosen for the SEPA version, and its text starts with a UTF-8 XML declaration.
 */
package dan.finanz.sepa.xml.header;

import dan.finanz.sepa.SEPA_Version;
import dan.finanz.sepa.xml.SEPAXmlBase;

/** Dokument einer SEPA-Überweisung mit dem Namensraum des pain-Formats der Version */
public class SEPAGutschriftXmlDocument extends SEPAXmlBase
{
	public SEPAGutschriftXmlDocument(SEPA_Version pVersion)
	{
		super("Document");
		String lNamespace = "urn:iso:std:iso:20022:tech:xsd:" + getPainFormat(pVersion);
		addAttribute("xmlns", lNamespace);
		addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		addAttribute("xsi:schemaLocation", lNamespace + " " + getPainFormat(pVersion) + ".xsd");
	}

	/** 2.9: deutsches Format pain.001.003.03; 3.0 und 3.6: pain.001.001.03; 3.7: pain.001.001.09 */
	private static String getPainFormat(SEPA_Version pVersion)
	{
		// Every version other than VERSION_2_9 and VERSION_3_7 falls through to the default
		// pain.001.001.03.
		switch (pVersion)
		{
			case VERSION_2_9:
				return "pain.001.003.03";
			case VERSION_3_7:
				return "pain.001.001.09";
			default:
				return "pain.001.001.03";
		}
	}

	@Override
	public String toXmlString()
	{
		// Only the root adds the declaration, because child elements are serialised through
		// appendXml and not through toXmlString.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + super.toXmlString();
	}
}
