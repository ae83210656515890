/*
 * Counts the residents occupying a bed on one day, optionally narrowed to a Wohnbereich and to a
 * named agreed Leistung. The inherited Bettenbelegung query runs with a single-day period.
 * Residents are keyed by id and then filtered by the Wohnbereich of their complete assignments. A
 * last filter keeps those with a VereinbarteLeistung valid that day whose Leistung Bezeichnung
 * equals the third parameter. outln prints only the size of the resulting list, together with the
 * date and entityID.
 */
package dan.application.appServer.server;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.util.DanDate;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Die Zahl der Bewohner, die am Tag ein Bett belegen: Parameter (Datum, entityID[, Leistung]); entityID ist der
 * Wohnbereich, 0 alle. Mit einer Leistung zaehlen nur Bewohner, fuer die eine so bezeichnete vereinbarte Leistung an
 * dem Tag laeuft. Beispiel: getBewohnerNumber(23.10.2013, 0, §87b).
 */
public class ResponseGetBewohnerNumber extends ResponseBusinessObject {

	public ResponseGetBewohnerNumber(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData, Integer pDanInstallId) {
		super(Bettenbelegung.class, pSocket, pAppServer, pData, pDanInstallId);
	}

	@Override
	protected ArrayList<BusinessObject> queryBusinessObjects(ArrayList<ColumnDescription> pGeoconColumns, TableDescription pTable,
			ColumnDescription pMandColumn, DanConnection pDanConnection) throws Exception {
		DanDate lTag = getDatumParameter(0);
		Long lEntityId = getLongParameter(1, "entityID");
		// The same day is both bounds, so any assignment overlapping that day counts, and this
		// condition is set as the where clause before the inherited query runs.
		WhereBedingung lBelegt = new WhereBedingung().addZeitraum(Bettenbelegung.BEBE_BELEGT_VON, Bettenbelegung.BEBE_BELEGT_BIS, lTag, lTag);
		setWhereClause(lBelegt.getText(), lBelegt.getWerte());
		HashMap<Long, Bewohner> lBewohner = new HashMap<Long, Bewohner>();
		for (BusinessObject lBelegung : super.queryBusinessObjects(pGeoconColumns, pTable, pMandColumn, pDanConnection)) {
			// Keyed by resident id, so a resident with several assignments that day is counted
			// once.
			lBewohner.put(((Bettenbelegung) lBelegung).getBewohner().getId(), ((Bettenbelegung) lBelegung).getBewohner());
		}
		// entityID 0 skips this filter; with e.g. 718, only residents with a complete assignment
		// that day in the Wohnbereich with id 718 remain, and beds without a Wohnbereich drop out.
		if (lEntityId.longValue() != 0 && !lBewohner.isEmpty()) {
			HashMap<Long, Bewohner> lImWohnbereich = new HashMap<Long, Bewohner>();
			for (Bettenbelegung lBelegung : Bettenbelegung.queryBettenbelegungenKomplett(new ArrayList<Bewohner>(lBewohner.values()), lTag, lTag)) {
				if (lBelegung.getGgfWohnbereich() != null && lEntityId.equals(lBelegung.getGgfWohnbereich().getId())) {
					lImWohnbereich.put(lBelegung.getBewohner().getId(), lBelegung.getBewohner());
				}
			}
			lBewohner = lImWohnbereich;
		}
		// A third parameter turns on the Leistung filter, matched by exact equality with
		// Leistung.getBezeichnung, e.g. "§87b".
		if (iData.getParameter().size() > 2 && !lBewohner.isEmpty()) {
			String lLeistung = iData.getParameter().get(2);
			QueryDefinition lQuery = new QueryDefinition(VereinbarteLeistung.class);
			lQuery.addJoinQuery(VereinbarteLeistung.VELE_LEIS_ID, new QueryDefinition(Leistung.class));
			new WhereBedingung().addZeitraum("VELE." + VereinbarteLeistung.VELE_GUELTIG_VON, "VELE." + VereinbarteLeistung.VELE_GUELTIG_BIS, lTag, lTag)
					.setzeIn(lQuery);
			HashMap<Long, Bewohner> lMitLeistung = new HashMap<Long, Bewohner>();
			// Agreements are read only for the residents still left, joined with Leistung and
			// limited to those valid on the day.
			for (VereinbarteLeistung lVereinbart : lQuery.<VereinbarteLeistung>executeQuery(pDanConnection, VereinbarteLeistung.VELE_PERSCLIENT_ID,
					new ArrayList<Bewohner>(lBewohner.values()))) {
				Leistung lArt = (Leistung) lVereinbart.getValue(VereinbarteLeistung.VELE_LEIS_ID);
				Long lBewohnerId = ((BusinessObject) lVereinbart.getValue(VereinbarteLeistung.VELE_PERSCLIENT_ID)).getId();
				// An agreement without a Leistung, or with a different Bezeichnung, contributes
				// nothing; a resident with several matching agreements still appears once.
				if (lArt != null && lLeistung.equals(lArt.getBezeichnung())) {
					lMitLeistung.put(lBewohnerId, lBewohner.get(lBewohnerId));
				}
			}
			lBewohner = lMitLeistung;
		}
		return new ArrayList<BusinessObject>(lBewohner.values());
	}

	@Override
	protected void outln(ArrayList<ColumnDescription> pGeoconColumns, ArrayList<? extends BusinessObject> pBOListe, TableDescription pTable,
			ColumnDescription pMandColumn) throws Exception {
		// number is pBOListe.size(), e.g. three distinct residents give number=3, however many
		// assignments they have.
		outln("<bewohnerNumber date=" + getValueString(false, getDatumParameter(0)) + " entityID=" + getValueString(false, getLongParameter(1, "entityID"))
				+ " number=" + getValueString(false, pBOListe.size()) + " />");
	}
}
