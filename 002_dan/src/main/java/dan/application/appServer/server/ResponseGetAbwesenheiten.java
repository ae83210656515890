/*
 * Lists Abwesenheit records through the inherited ResponseBusinessObject query, narrowed to the
 * period given by the date parameters.
 */
package dan.application.appServer.server;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.BusinessObject;

import java.net.Socket;
import java.util.ArrayList;

/** Die Abwesenheiten der Bewohner; mit den Parametern (von[, bis]) die, die diesen Zeitraum beruehren. */
public class ResponseGetAbwesenheiten extends ResponseBusinessObject {

	public ResponseGetAbwesenheiten(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData) {
		super(Abwesenheit.class, pSocket, pAppServer, pData);
	}

	@Override
	protected ArrayList<BusinessObject> queryBusinessObjects(ArrayList<ColumnDescription> pGeoconColumns, TableDescription pTable,
			ColumnDescription pMandColumn, DanConnection pDanConnection) throws Exception {
		// The period condition on ABWE_ABWESEND_VON and ABWE_ABWESEND_BIS is set on this response
		// first, and only then does the inherited query that returns the rows run, so the order of
		// these two lines matters.
		setWhereZeitraum(Abwesenheit.ABWE_ABWESEND_VON, Abwesenheit.ABWE_ABWESEND_BIS, pDanConnection);
		return super.queryBusinessObjects(pGeoconColumns, pTable, pMandColumn, pDanConnection);
	}
}
