/*
 * Returns Bettenbelegung rows for the requested period, each enriched with Wohngruppe and
 * Wohnbereich. The inherited query runs first with the period condition. The distinct residents of
 * its rows are then read again through Bettenbelegung.queryBettenbelegungenKomplett, and complete
 * rows with the same id replace the plain ones. getZusatzAttribute adds wogrID and wobeID to each
 * output entry.
 */
package dan.application.appServer.server;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Die Bettenbelegungen; mit den Parametern (von[, bis]) die, die diesen Zeitraum beruehren. Jede nennt auch Wohngruppe
 * und Wohnbereich ihres Betts.
 */
public class ResponseGetBettenbelegung extends ResponseBusinessObject {

	public ResponseGetBettenbelegung(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData, Integer pDanInstallId) {
		super(Bettenbelegung.class, pSocket, pAppServer, pData, pDanInstallId);
	}

	@Override
	protected ArrayList<BusinessObject> queryBusinessObjects(ArrayList<ColumnDescription> pGeoconColumns, TableDescription pTable,
			ColumnDescription pMandColumn, DanConnection pDanConnection) throws Exception {
		setWhereZeitraum(Bettenbelegung.BEBE_BELEGT_VON, Bettenbelegung.BEBE_BELEGT_BIS, pDanConnection);
		ArrayList<BusinessObject> lListe = super.queryBusinessObjects(pGeoconColumns, pTable, pMandColumn, pDanConnection);
		// Collects distinct residents with List.contains, so Bewohner equality decides duplicates.
		ArrayList<Bewohner> lBewohner = new ArrayList<Bewohner>();
		for (BusinessObject lBelegung : lListe) {
			if (!lBewohner.contains(((Bettenbelegung) lBelegung).getBewohner())) {
				lBewohner.add(((Bettenbelegung) lBelegung).getBewohner());
			}
		}
		// Noch einmal mit Bett, Wohneinheit, Wohngruppe und Wohnbereich gelesen
		HashMap<Long, Bettenbelegung> lKomplett = new HashMap<Long, Bettenbelegung>();
		// With no rows from the first query, the complete query is never called with an empty
		// resident list.
		if (!lBewohner.isEmpty()) {
			for (Bettenbelegung lBelegung : Bettenbelegung.queryBettenbelegungenKomplett(lBewohner, getDatumParameter(0), getDatumParameter(1))) {
				lKomplett.put(lBelegung.getId(), lBelegung);
			}
		}
		// A row without a complete counterpart of the same id keeps its original object, so the
		// list keeps its length and order.
		lListe.replaceAll(pBelegung -> lKomplett.getOrDefault(pBelegung.getId(), (Bettenbelegung) pBelegung));
		return lListe;
	}

	@Override
	protected String getZusatzAttribute(BusinessObject pBO) {
		Bettenbelegung lBelegung = (Bettenbelegung) pBO;
		return " wogrID=" + getValueString(true, lBelegung.getGgfWohngruppe()) + " wobeID=" + getValueString(true, lBelegung.getGgfWohnbereich());
	}
}
