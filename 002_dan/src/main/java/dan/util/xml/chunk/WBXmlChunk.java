package dan.util.xml.chunk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Ein XML-Element: Tag, Attribute (nach Namen sortiert) und Kind-Elemente in der Reihenfolge des Anhaengens.
 */
public class WBXmlChunk implements Iterable<WBXmlChunk> {

	String iTag;
	/**
	 * Sorted by name, so the writer always emits attributes in name order. Adding a name that
	 * already exists replaces its value.
	 */
	final TreeMap<String, String> iAttribute = new TreeMap<String, String>();
	final ArrayList<WBXmlChunk> iChildren = new ArrayList<WBXmlChunk>();

	public String getTag() {
		return iTag;
	}

	public void setTag(String pTag) {
		iTag = pTag;
	}

	public void addAttribute(String pName, String pValue) {
		iAttribute.put(pName, pValue);
	}

	public String getAttribute(String pName) {
		return iAttribute.get(pName);
	}

	public boolean hasAttribute(String pName) {
		return iAttribute.containsKey(pName);
	}

	/** Haengt pChild an; ohne Element (null) nichts */
	public void addChild(WBXmlChunk pChild) {
		if (pChild != null) {
			iChildren.add(pChild);
		}
	}

	/** Das erste Kind-Element mit dem Tag, sonst null */
	public WBXmlChunk getChild(String pTag) {
		for (WBXmlChunk lChild : iChildren) {
			// pTag must not be null. A child whose tag is null never matches.
			if (pTag.equals(lChild.iTag)) {
				return lChild;
			}
		}
		return null;
	}

	@Override
	public Iterator<WBXmlChunk> iterator() {
		return iChildren.iterator();
	}
}
