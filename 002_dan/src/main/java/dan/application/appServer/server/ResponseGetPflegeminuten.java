/*
 * Answers a request with one Bewohner per resident that the shared
 * ResponseGetBewohnerDurchfuehrungen helper returns, each carrying the summed planned effort of
 * its Durchfuehrungen per Tageszeit. queryBusinessObjects builds the sums and stores them on the
 * Bewohner, and getZusatzAttribute later reads them back and renders one attribute per Tageszeit.
 * Both methods key the map by the display texts of Tageszeit.getTageszeiten(), so the lookup when
 * rendering finds an entry for each Tageszeit.
 */
package dan.application.appServer.server;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.util.DurchfuehrungsStatus;
import dan.util.Tageszeit;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Die geplanten Pflegeminuten je Bewohner und Tageszeit im Zeitraum (von[, bis]): die Summe des geplanten Aufwands
 * seiner geplanten Durchfuehrungen, als Attribut je Tageszeit (z.B. morgens="25").
 */
public class ResponseGetPflegeminuten extends ResponseBusinessObject {

	/** Liest Bewohner und Durchfuehrungen zu denselben Parametern */
	private final ResponseGetBewohnerDurchfuehrungen iDurchfuehrungen;

	public ResponseGetPflegeminuten(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData) {
		super(Bewohner.class, pSocket, pAppServer, pData);
		iDurchfuehrungen = new ResponseGetBewohnerDurchfuehrungen(pSocket, pAppServer, pData);
	}

	@Override
	protected ArrayList<BusinessObject> queryBusinessObjects(ArrayList<ColumnDescription> pGeoconColumns, TableDescription pTable,
			ColumnDescription pMandColumn, DanConnection pDanConnection) throws Exception {
		ArrayList<BusinessObject> lReturn = new ArrayList<BusinessObject>();
		for (Bewohner lBewohner : iDurchfuehrungen.queryBewohner(pDanConnection)) {
			// Each Tageszeit starts at a zero sum, so a resident with no counted executions still
			// gets the value 0 for each Tageszeit, and getZusatzAttribute does not meet a missing
			// key.
			HashMap<String, TageszeitenSumme> lSummen = new HashMap<String, TageszeitenSumme>();
			for (Tageszeit lTageszeit : Tageszeit.getTageszeiten()) {
				lSummen.put(lTageszeit.getDisplayText(), new TageszeitenSumme());
			}
			for (MassnahmenDurchfuehrung lDurchf : iDurchfuehrungen.queryDurchfuehrungen(lBewohner, pDanConnection)) {
				Tageszeit lTageszeit = ResponseGetBewohnerDurchfuehrungen.getTageszeit(lDurchf, pDanConnection);
				Long lAufwand = lDurchf.getAufwandGeplant(1);
				// Only executions that are planned, have a known Tageszeit and have a planned
				// effort are counted; e.g. planned efforts 10 and 15 in the morning give
				// morgens=25, while an execution with another status adds nothing.
				if (DurchfuehrungsStatus.GEPLANT.equals(lDurchf.getStatus()) && lTageszeit != null && lAufwand != null) {
					lSummen.get(lTageszeit.getDisplayText()).add(lAufwand);
				}
			}
			lBewohner.setTageszeitenSummen(lSummen);
			lReturn.add(lBewohner);
		}
		return lReturn;
	}

	@Override
	protected String getZusatzAttribute(BusinessObject pBO) {
		StringBuilder lAttribute = new StringBuilder();
		HashMap<String, TageszeitenSumme> lSummen = ((Bewohner) pBO).getTageszeitenSummen();
		for (Tageszeit lTageszeit : Tageszeit.getTageszeiten()) {
			// Appends one name=value pair per Tageszeit in the order of getTageszeiten, each pair
			// starting with a space.
			lAttribute.append(" " + lTageszeit.getDisplayText() + "=" + getValueString(false, lSummen.get(lTageszeit.getDisplayText()).getMinuten()));
		}
		return lAttribute.toString();
	}
}
