package dan.util.xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Ein Element eines XML-Dokuments: Name, Attribute (Properties) und Kind-Elemente. */
public class DanXMLNode {

	private final Element iElement;

	private DanXMLNode(Element pElement) {
		iElement = pElement;
	}

	/** Das Wurzelelement des Dokuments (Kodierung nach der XML-Deklaration) */
	public static DanXMLNode parse(byte[] pXml) throws Exception {
		// Parsing from bytes instead of a String lets the parser take the encoding from the
		// declaration or byte order mark.
		return new DanXMLNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(pXml)).getDocumentElement());
	}

	public String getName() {
		return iElement.getTagName();
	}

	/** Der Wert des Attributs; null, wenn es fehlt */
	public String getProperty(String pName) {
		// DOM getAttribute returns "" for a missing attribute; hasAttribute tells a missing
		// attribute apart from an empty one.
		return iElement.hasAttribute(pName) ? iElement.getAttribute(pName) : null;
	}

	public ArrayList<DanXMLNode> getChildren() {
		ArrayList<DanXMLNode> lChildren = new ArrayList<DanXMLNode>();
		NodeList lNodes = iElement.getChildNodes();
		// Only element children are wrapped; text, comments and processing instructions are
		// skipped. Every call builds a new list.
		for (int i = 0; i < lNodes.getLength(); i++) {
			if (lNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				lChildren.add(new DanXMLNode((Element) lNodes.item(i)));
			}
		}
		return lChildren;
	}
}
