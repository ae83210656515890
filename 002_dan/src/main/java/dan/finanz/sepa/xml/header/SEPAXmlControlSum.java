/*
 * Element tagged with SEPATagNameMapper.ControlSum, whose amount text is set later through
 * setContent.
 */
package dan.finanz.sepa.xml.header;

import dan.finanz.sepa.SEPATagNameMapper;
import dan.finanz.sepa.xml.SEPAXmlBase;

/** Summe der Beträge (CtrlSum) */
public class SEPAXmlControlSum extends SEPAXmlBase
{
	public SEPAXmlControlSum()
	{
		super(SEPATagNameMapper.ControlSum);
	}
}
