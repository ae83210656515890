/*
 * Exports MassnahmenDurchfuehrung entries for the residents who occupy a bed in the requested
 * period. queryBewohner gathers the ids of non-cancelled bed assignments in the period. It then
 * keeps the Bewohner-type persons among them whose Mandant passes checkDienstplanInstallIds.
 * queryDurchfuehrungen switches the shared connection to each resident's Mandant and runs the
 * GEOCON export filter over all shifts plus the done marker. The outln override writes one
 * durchfuehrung element per entry and derives the time of day and minutes itself.
 */
package dan.application.appServer.server;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.gui.filterpanel.SchichtenFilterPanel;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.stammdaten.businessObjects.WhereBedingung;
import dan.util.DanDate;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.Personentyp;
import dan.util.Tageszeit;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Die geplanten und erledigten Durchfuehrungen der Bewohner, die im Zeitraum (von, bis) ein Bett belegen, je Bewohner
 * ueber MassnahmenDurchfuehrung.Filter (Export fuer GEOCON), z.B. getBewohnerDurchfuehrungen(01.04.2024, 02.04.2024).
 */
public class ResponseGetBewohnerDurchfuehrungen extends ResponseBusinessObject {

	public ResponseGetBewohnerDurchfuehrungen(Socket pSocket, DanAppServerGeocon pAppServer, ResponseData pData) {
		super(MassnahmenDurchfuehrung.class, pSocket, pAppServer, pData);
	}

	@Override
	protected ArrayList<BusinessObject> queryBusinessObjects(ArrayList<ColumnDescription> pGeoconColumns, TableDescription pTable,
			ColumnDescription pMandColumn, DanConnection pDanConnection) throws Exception {
		ArrayList<BusinessObject> lReturn = new ArrayList<BusinessObject>();
		// Residents are handled one by one because queryDurchfuehrungen changes the connection's
		// current Mandant per resident; results are concatenated in PERS_ID order, which removeIf
		// preserves.
		for (Bewohner lBewohner : queryBewohner(pDanConnection)) {
			lReturn.addAll(queryDurchfuehrungen(lBewohner, pDanConnection));
		}
		return lReturn;
	}

	/** Die Bewohner, die im Zeitraum der Parameter ein Bett belegen und deren Mandant zur Dienstplan-Installation passt */
	protected ArrayList<Bewohner> queryBewohner(DanConnection pDanConnection) throws Exception {
		QueryDefinition lBelegungen = new QueryDefinition(Bettenbelegung.class);
		// Only assignments with BEBE_STORNIERT_KZ false that overlap von..bis count, and getVon
		// and getBis widen the dates to whole days.
		new WhereBedingung().add("BEBE_STORNIERT_KZ = ?", Boolean.FALSE)
				.addZeitraum(Bettenbelegung.BEBE_BELEGT_VON, Bettenbelegung.BEBE_BELEGT_BIS, getVon(), getBis()).setzeIn(lBelegungen);
		HashSet<Long> lBelegt = new HashSet<Long>();
		// Only resident ids are kept, so several assignments of one resident collapse into one
		// entry.
		for (Bettenbelegung lBelegung : lBelegungen.<Bettenbelegung>executeQuery(pDanConnection)) {
			lBelegt.add(lBelegung.getBewohner().getId());
		}
		QueryDefinition lQuery = new QueryDefinition(Bewohner.class);
		lQuery.setWhereClause("PERS_PTYP_ID = ?", Personentyp.BEWOHNER.getDatabaseTag());
		lQuery.setOrderByClause(" ORDER BY PERS_ID");
		// All persons of type Bewohner are read and filtered in memory.
		ArrayList<Bewohner> lBewohner = lQuery.executeQuery(pDanConnection);
		ColumnDescription lMandColumn = Bewohner.getTableDescription(Bewohner.class).getColumn("PERS_MAND_ID");
		// A resident is dropped unless an assignment found above names them and
		// checkDienstplanInstallIds accepts their Mandant id.
		lBewohner.removeIf(pBewohner -> !lBelegt.contains(pBewohner.getId()) || !checkDienstplanInstallIds(getMandId(pBewohner, lMandColumn), pDanConnection));
		return lBewohner;
	}

	/** Die Durchfuehrungen des Bewohners im Zeitraum der Parameter (geplante und erledigte, alle Arten und Schichten) */
	protected ArrayList<MassnahmenDurchfuehrung> queryDurchfuehrungen(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		ColumnDescription lMandColumn = Bewohner.getTableDescription(Bewohner.class).getColumn("PERS_MAND_ID");
		// The current Mandant is set on the connection before getSchichten and the query below use
		// it, and it stays set after this method returns.
		pDanConnection.setCurrentMandant((Mandant) BusinessObjectUtil.getBusinessObject(pDanConnection, getMandId(pBewohner, lMandColumn), Mandant.class));
		// Copying the shift list lets FILTER_ERLEDIGT be added without changing the list the
		// connection returned.
		ArrayList<Object> lSchichten = new ArrayList<Object>(pDanConnection.getSchichten());
		lSchichten.add(SchichtenFilterPanel.FILTER_ERLEDIGT);
		MassnahmenDurchfuehrung.Filter lFilter = new MassnahmenDurchfuehrung.Filter(pBewohner, getVon(), getBis(), lSchichten,
				MassnahmeArt.getAllMassnahmeArten(), pDanConnection, true);
		lFilter.setExportGeocon(true);
		return MassnahmenDurchfuehrung.queryMassnahmenDurchfuehrung(lFilter, pDanConnection);
	}

	protected DanDate getVon() throws Exception {
		// Widened to the start of the day, e.g. a parameter of 01.04.2024 yields the beginning of
		// 01.04.2024.
		return getDatumParameter(0).getStartOfDay();
	}

	protected DanDate getBis() throws Exception {
		DanDate lBis = getDatumParameter(1);
		// Without a second parameter the period is the single von day: getBis then yields the end
		// of that same day, e.g. 01.04.2024 to the end of 01.04.2024.
		return (lBis == null ? getVon() : lBis).getEndOfDay();
	}

	/** Die Tageszeit der Durchfuehrung, ohne eigene die ihres geplanten Zeitpunkts */
	protected static Tageszeit getTageszeit(MassnahmenDurchfuehrung pDurchfuehrung, DanConnection pDanConnection) {
		// An entry's own Tageszeit wins, and with neither a Tageszeit nor a planned time the
		// result is null.
		if (pDurchfuehrung.getTageszeit() != null || pDurchfuehrung.getGeplantAmUm() == null) {
			return pDurchfuehrung.getTageszeit();
		}
		return Tageszeit.getTageszeit(pDurchfuehrung.getGeplantAmUm(), pDanConnection);
	}

	@Override
	protected void outln(ArrayList<ColumnDescription> pGeoconColumns, ArrayList<? extends BusinessObject> pBOListe, TableDescription pTable,
			ColumnDescription pMandColumn) throws Exception {
		// The connection comes from BusinessObjectUtil because this override receives none as a
		// parameter.
		DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
		for (BusinessObject lBO : pBOListe) {
			MassnahmenDurchfuehrung lDurchf = (MassnahmenDurchfuehrung) lBO;
			Tageszeit lTageszeit = getTageszeit(lDurchf, lDanConnection);
			// Planned entries report getAufwandGeplant(1) as minutes and all others the recorded
			// getAufwand, while userName comes from the MSDU_HDZ column.
			outln("<durchfuehrung msduID=" + getValueString(false, lDurchf.getId()) + " bewoID=" + getValueString(true, lDurchf.getBewohner())
					+ " massID=" + getValueString(true, lDurchf.getMassnahme()) + " art=" + getValueString(false, lDurchf.getMassnahmenArt())
					+ " status=" + getValueString(false, lDurchf.getStatus()) + " planned=" + getZeitpunkt(lDurchf.getGeplantAmUm())
					+ " done=" + getZeitpunkt(lDurchf.getErledigtAmUm()) + " tageszeit=" + getValueString(false, lTageszeit)
					+ " minutes=" + getValueString(false, DurchfuehrungsStatus.GEPLANT.equals(lDurchf.getStatus()) ? lDurchf.getAufwandGeplant(1) : lDurchf.getAufwand())
					+ " userName=" + getValueString(false, lDurchf.getValue(MassnahmenDurchfuehrung.MSDU_HDZ)) + " />");
		}
	}

	private String getZeitpunkt(DanDate pZeitpunkt) {
		// A missing time is passed on as null, and getValueString decides how it is rendered.
		return getValueString(false, pZeitpunkt == null ? null : pZeitpunkt.toDateHourMinuteString());
	}
}
