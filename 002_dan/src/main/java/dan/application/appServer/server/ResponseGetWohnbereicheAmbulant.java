/*
 * Presents each Mandant as a Wohnbereich element for the ambulant module by overriding only the
 * output step of ResponseBusinessObject.
 */
package dan.application.appServer.server;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Wohnbereich;

import java.net.Socket;
import java.util.ArrayList;

/** Im ambulanten Modul gibt es keine Wohnbereiche: jeder Mandant (Pflegedienst) ist einer, mit seiner ID. */
public class ResponseGetWohnbereicheAmbulant extends ResponseBusinessObject {

	public ResponseGetWohnbereicheAmbulant(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData, Integer pDanInstallId) {
		super(Mandant.class, pSocket, pAppServer, pData, pDanInstallId);
	}

	@Override
	protected void outln(ArrayList<ColumnDescription> pGeoconColumns, ArrayList<? extends BusinessObject> pBOListe, TableDescription pTable,
			ColumnDescription pMandColumn) throws Exception {
		// The tag name and the id attribute name come from the Wohnbereich table description,
		// while the rows themselves are Mandant objects.
		TableDescription lWohnbereich = BusinessObject.getTableDescription(Wohnbereich.class);
		for (BusinessObject lMandant : pBOListe) {
			// The Mandant id is written twice, as Wohnbereich id and as MAND_ID; e.g. a Mandant
			// with id 3 yields a Wohnbereich with id 3 that belongs to Mandant 3.
			outln("<" + lWohnbereich.getGeoconName() + " " + lWohnbereich.getGeoconNameForId() + "=" + getValueString(false, lMandant.getId()) + " "
					+ MAND_ID + "=" + getValueString(false, lMandant.getId()) + " />");
		}
	}
}
