/*
 * Lists persons of type Mitarbeiter, optionally only those of one Mandant in one Wohnbereich. The
 * PERS_PTYP_ID condition is fixed in the constructor. With parameters, the full inherited result
 * is filtered in memory afterwards.
 */
package dan.application.appServer.server;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.util.Personentyp;

import java.net.Socket;
import java.util.ArrayList;

/**
 * Die Mitarbeiter; mit den Parametern (mandID, entityID) die des Mandanten im Wohnbereich entityID (Spalte mit dem
 * GEOCON-Namen wobeID), z.B. getMitarbeiter(301, 718).
 */
public class ResponseGetMitarbeiter extends ResponseBusinessObject {

	public ResponseGetMitarbeiter(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData, Integer pDanInstallId) {
		super(Mitarbeiter.class, pSocket, pAppServer, pData, pDanInstallId);
		setWhereClause("PERS_PTYP_ID = ?", Personentyp.MITARBEITER.getDatabaseTag());
	}

	@Override
	protected ArrayList<BusinessObject> queryBusinessObjects(ArrayList<ColumnDescription> pGeoconColumns, TableDescription pTable,
			ColumnDescription pMandColumn, DanConnection pDanConnection) throws Exception {
		// Without parameters the inherited result is returned unfiltered.
		if (iData.getParameter().isEmpty()) {
			return super.queryBusinessObjects(pGeoconColumns, pTable, pMandColumn, pDanConnection);
		}
		Long lMandId = getLongParameter(0, "mandID");
		Long lEntityId = getLongParameter(1, "entityID");
		ColumnDescription lWohnbereich = getGeoconColumn(pTable, "wobeID");
		ArrayList<BusinessObject> lListe = super.queryBusinessObjects(pGeoconColumns, pTable, pMandColumn, pDanConnection);
		// An employee stays only if their Mandant id equals mandID and the column with the GEOCON
		// name wobeID holds a business object with id entityID; if no such column exists, every
		// employee is removed.
		lListe.removeIf(pBO -> !lMandId.equals(getMandId(pBO, pMandColumn)) || lWohnbereich == null
				|| pBO.getValue(lWohnbereich.getName()) == null || !lEntityId.equals(((BusinessObject) pBO.getValue(lWohnbereich.getName())).getId()));
		return lListe;
	}
}
