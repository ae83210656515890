/*
 * Forms a small XML tree in which each element keeps its tag, its attributes in insertion order,
 * its text content and its ordered children. toXmlString serialises the tree recursively,
 * indenting two spaces per level.
 */
package dan.finanz.sepa.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Element eines SEPA-XML-Dokuments: Tag, Attribute, Inhalt und Kindelemente in Reihenfolge */
public class SEPAXmlBase
{
	private final String iTagName;
	private String iContent;
	private final LinkedHashMap<String, String> iAttributes = new LinkedHashMap<String, String>();
	private final ArrayList<SEPAXmlBase> iChildren = new ArrayList<SEPAXmlBase>();

	public SEPAXmlBase(String pTagName)
	{
		iTagName = pTagName;
	}

	public void setContent(String pContent)
	{
		iContent = pContent;
	}

	public void addChild(SEPAXmlBase pChild)
	{
		iChildren.add(pChild);
	}

	public void addAttribute(String pName, String pValue)
	{
		iAttributes.put(pName, pValue);
	}

	/** Das Element mit allen Kindelementen als eingerückter XML-Text */
	public String toXmlString()
	{
		StringBuilder lXml = new StringBuilder();
		appendXml(lXml, 0);
		return lXml.toString();
	}

	private void appendXml(StringBuilder pXml, int pEbene)
	{
		String lEinzug = "  ".repeat(pEbene);
		pXml.append(lEinzug).append('<').append(iTagName);
		for (Map.Entry<String, String> lAttribut : iAttributes.entrySet())
		{
			pXml.append(' ').append(lAttribut.getKey()).append("=\"").append(escape(lAttribut.getValue())).append('"');
		}
		pXml.append('>');
		// An element with children writes only the children and ignores any content set on it,
		// while an element without content writes an empty open/close pair.
		if (iChildren.isEmpty())
		{
			pXml.append(escape(iContent == null ? "" : iContent));
		}
		else
		{
			pXml.append('\n');
			for (SEPAXmlBase lChild : iChildren)
			{
				lChild.appendXml(pXml, pEbene + 1);
			}
			// The closing tag is indented to match the opening tag only when children have pushed
			// it onto its own line.
			pXml.append(lEinzug);
		}
		pXml.append("</").append(iTagName).append(">\n");
	}

	private static String escape(String pText)
	{
		// The & must be replaced first; otherwise the & of the entities added afterwards would be
		// escaped again, turning < into &amp;lt;.
		return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
