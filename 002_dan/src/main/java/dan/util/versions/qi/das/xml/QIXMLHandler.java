/*
 * Concrete DAS document builder: all loading and XML assembly come from QIXMLHandler_Abstract, and
 * the survey's own version string becomes the root's version attribute.
 */
package dan.util.versions.qi.das.xml;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.QIErhebung;

/** Das Dokument fuer die DAS ab der Version 1.1 */
public class QIXMLHandler extends QIXMLHandler_Abstract
{
	public QIXMLHandler(QIErhebung pErhebung, DanConnection pDanConnection) throws Exception
	{
		super(pErhebung, pDanConnection);
	}

	@Override
	protected String getSchemaVersion()
	{
		return iErhebung.getVersion().toString();
	}
}
