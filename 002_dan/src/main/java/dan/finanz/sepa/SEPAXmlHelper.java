package dan.finanz.sepa;

import dan.finanz.sepa.xml.SEPAXmlBase;
import dan.finanz.sepa.xml.payment.SEPAXmlPain;

/** Hängt verschachtelte pain-Elemente mit einem Wert im innersten Element an */
public class SEPAXmlHelper
{
	/** Die Tags vom äußeren zum inneren Element, als letzter Parameter der Wert */
	public static void addPainTag(SEPAXmlBase pParent, String... pTagsUndWert)
	{
		// At least one argument is needed, because the last one is always the value. An empty call
		// fails here with a negative array size.
		String[] lTags = new String[pTagsUndWert.length - 1];
		System.arraycopy(pTagsUndWert, 0, lTags, 0, lTags.length);
		addPainTagDyn(pParent, pTagsUndWert[pTagsUndWert.length - 1], lTags);
	}

	public static void addPainTagDyn(SEPAXmlBase pParent, String pWert, String[] pTags)
	{
		SEPAXmlBase lParent = pParent;
		for (String lTag : pTags)
		{
			SEPAXmlBase lChild = new SEPAXmlPain(lTag);
			lParent.addChild(lChild);
			lParent = lChild;
		}
		// With no tags the value goes into pParent itself. Otherwise it goes into the innermost
		// new element.
		lParent.setContent(pWert);
	}
}
