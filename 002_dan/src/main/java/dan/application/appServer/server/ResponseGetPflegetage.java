/*
 * Serves Pflegetag records narrowed to the requested date range, then leaves the query itself to
 * the inherited queryBusinessObjects.
 */
package dan.application.appServer.server;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Pflegetag;

import java.net.Socket;
import java.util.ArrayList;

/** Die Pflegetage der Tagespflege; mit den Parametern (von[, bis]) die dieser Tage. */
public class ResponseGetPflegetage extends ResponseBusinessObject {

	public ResponseGetPflegetage(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData) {
		super(Pflegetag.class, pSocket, pAppServer, pData);
	}

	@Override
	protected ArrayList<BusinessObject> queryBusinessObjects(ArrayList<ColumnDescription> pGeoconColumns, TableDescription pTable,
			ColumnDescription pMandColumn, DanConnection pDanConnection) throws Exception {
		// The range condition uses PFTA_DATUM for both the start bound and the end bound, and it
		// is set before the call to super so that it applies to that query.
		setWhereZeitraum(Pflegetag.PFTA_DATUM, Pflegetag.PFTA_DATUM, pDanConnection);
		return super.queryBusinessObjects(pGeoconColumns, pTable, pMandColumn, pDanConnection);
	}
}
