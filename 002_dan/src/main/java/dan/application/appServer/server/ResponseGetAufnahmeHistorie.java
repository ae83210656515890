/*
 * Lists Aufnahmehistorie records through the inherited ResponseBusinessObject query, narrowed to
 * the period given by the date parameters.
 */
package dan.application.appServer.server;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.BusinessObject;

import java.net.Socket;
import java.util.ArrayList;

/** Die Aufenthalte (Aufnahmehistorie) der Bewohner; mit den Parametern (von[, bis]) die, die diesen Zeitraum beruehren. */
public class ResponseGetAufnahmeHistorie extends ResponseBusinessObject {

	public ResponseGetAufnahmeHistorie(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData) {
		super(Aufnahmehistorie.class, pSocket, pAppServer, pData);
	}

	@Override
	protected ArrayList<BusinessObject> queryBusinessObjects(ArrayList<ColumnDescription> pGeoconColumns, TableDescription pTable,
			ColumnDescription pMandColumn, DanConnection pDanConnection) throws Exception {
		// The period condition on AUHI_GUELTIG_VON and AUHI_GUELTIG_BIS is set on this response
		// before delegating, so the inherited query that returns the rows runs only after it is in
		// place.
		setWhereZeitraum(Aufnahmehistorie.AUHI_GUELTIG_VON, Aufnahmehistorie.AUHI_GUELTIG_BIS, pDanConnection);
		return super.queryBusinessObjects(pGeoconColumns, pTable, pMandColumn, pDanConnection);
	}
}
