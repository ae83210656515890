package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanel;
import dan.database.batch.abrechnung.AbrechnungsCache;
import dan.database.batch.abrechnung.Leistungsplanung;
import dan.database.batch.abrechnung.LeistungsplanungsCache;
import dan.database.batch.abrechnung.budget.WBBudgetCache;
import dan.gui.filterpanel.DanMonthYearFilterPanel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsPositionen;
import dan.util.DanDate;
import dan.util.Uhr;

/**
 * Die Rechnungspositionen des Bewohners im Monat des Filters, wie sie die Leistungsplanung plant: die
 * automatisch geplanten oder die aus vereinbarten (manuellen) Leistungen. Die Planung eines Monats wird
 * am Bewohner gemerkt und von beiden Tabellen des Registers genutzt.
 */
public class LeistungenTablePanel extends BasicTablePanel {

	private static final String[] SPALTEN = { RechnungsPosition.REPO_BEZEICHNUNG, RechnungsPosition.REPO_GUELTIG_VON,
			RechnungsPosition.REPO_GUELTIG_BIS, RechnungsPosition.REPO_ANZAHL, RechnungsPosition.REPO_BETRAG,
			RechnungsPosition.REPO_GESAMT_SUMME, RechnungsPosition.REPO_EMPFAENGER_ID, RechnungsPosition.REPO_KOSTENTRAEGER };
	private static final int[] BREITEN = { 200, 75, 75, 50, 70, 80, 150, 80 };

	private final boolean iAutomatisch;
	private final DanMonthYearFilterPanel iFilter;

	public LeistungenTablePanel(BasicController pController, ResourceBundle pResources, String pTableName, boolean pAutomatisch,
			DanMonthYearFilterPanel pFilter) {
		super(pController, pResources, pTableName);
		iAutomatisch = pAutomatisch;
		iFilter = pFilter;
	}

	@Override
	public ArrayList getModelData() throws Exception {
		ArrayList<RechnungsPosition> lPositionen = new ArrayList<>();
		Object lAktuell = controller.getCurrentBusinessObject();
		if (!(lAktuell instanceof Bewohner) || ((Bewohner) lAktuell).getId() == null) {
			return lPositionen;
		}
		for (RechnungsPosition lPosition : getPlanung((Bewohner) lAktuell)) {
			if ((lPosition.getVereinbarteLeistung() == null) == iAutomatisch) {
				lPositionen.add(lPosition);
			}
		}
		return lPositionen;
	}

	/** Die Planung des Filtermonats: die am Bewohner gemerkte, sonst eine neue */
	private RechnungsPositionen getPlanung(Bewohner pBewohner) throws Exception {
		DanDate lMonat = iFilter.getDate().getMonatsanfang();
		RechnungsPositionen lPlanung = pBewohner.getRechnungsPositionen();
		if (lPlanung == null || !lMonat.equals(lPlanung.getMonat())) {
			boolean lBewerber = ((BewohnerController) controller).isBewerber();
			AbrechnungsCache lCache = new AbrechnungsCache(controller.getDanConnection(), false);
			Leistungsplanung lLeistungsplanung = new Leistungsplanung(pBewohner, lBewerber, lMonat, Uhr.getTime(),
					new LeistungsplanungsCache(pBewohner, lBewerber, lMonat, lMonat.getMonatsende(), lCache), controller.getDanConnection(), lCache,
					null, new WBBudgetCache(), true, false);
			lPlanung = new RechnungsPositionen();
			lPlanung.setMonat(lMonat);
			lPlanung.addAll(lLeistungsplanung.getPositionen());
			lPlanung.setFehlermeldungen(lLeistungsplanung.getFehlermeldungen());
			pBewohner.setRechnungsPositionen(lPlanung);
		}
		return lPlanung;
	}

	/** Die gewaehlte Position */
	public RechnungsPosition getCurrentPosition() {
		return (RechnungsPosition) getCurrentObject();
	}

	@Override
	public int getModelColumnCount() {
		return SPALTEN.length;
	}

	@Override
	public int getModelColumnWidth(int pColumnNr) {
		return BREITEN[pColumnNr];
	}

	@Override
	public String getModelColumnName(int pColumnNr) {
		return resources.getString("tableheader.leistungen." + SPALTEN[pColumnNr]);
	}

	@Override
	public Class getModelColumnClass(int pColumnNr) {
		return Object.class;
	}

	@Override
	public Object getModelValueAt(int pRowNr, int pColumnNr) {
		Object lWert = ((RechnungsPosition) getObjectForRow(pRowNr)).getValue(SPALTEN[pColumnNr]);
		return lWert == null ? "" : lWert;
	}
}
