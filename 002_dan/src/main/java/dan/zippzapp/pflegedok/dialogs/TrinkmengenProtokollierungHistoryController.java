/*
 * Controller that builds a table panel of daily drink balances for one resident. setBewohner
 * stores the resident as the filter value. buildPanel defines four columns that read from
 * TrinkplanDayData rows, and a panel whose queryDaten loads the resident's TrinkplanBilanzierung
 * records for the range and condenses them with TrinkplanDayData.build. The access right comes
 * from PflegeDokController.
 */
package dan.zippzapp.pflegedok.dialogs;

import java.util.ArrayList;

import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapterOld;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.TrinkplanBilanzierung;
import dan.util.DanDate;
import dan.zippzapp.pflegedok.PflegeDokController;
import dan.zippzapp.pflegedok.PflegeDokuTabellenPanel;
import dan.zippzapp.pflegedok.TrinkplanDayData;
import dan.zippzapp.pflegedok.controller.PflegeDokuDialogControllerAbstract;

/** Historie der Trinkmengen eines Bewohners: Ein- und Ausfuhr je Tag im Zeitraum (Vorgabe 30 Tage). */
public class TrinkmengenProtokollierungHistoryController extends PflegeDokuDialogControllerAbstract {

	public TrinkmengenProtokollierungHistoryController() {
		super(PflegeDokController.getRecht());
	}

	/** Der Bewohner der Historie (vor dem Start gesetzt) */
	public void setBewohner(Bewohner pBewohner) {
		setFilterValues(pBewohner);
	}

	@Override
	protected String getTitel() {
		return "Trinkmengen-Historie";
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		ArrayList<BasicTablePanelColumnDef> lSpalten = new ArrayList<>();
		// Each column casts its row to TrinkplanDayData, so every row of the panel must be of that
		// type; any other row type fails with a ClassCastException when the cell is read.
		lSpalten.add(new BasicTablePanelColumnDefAdapterOld(90, "Tag", "TAG", DanDate.class) {
			@Override
			public Object getValue(Object pRow) {
				return ((TrinkplanDayData) pRow).getTag();
			}
		});
		lSpalten.add(new BasicTablePanelColumnDefAdapterOld(80, "Einfuhr (ml)", "EINFUHR", Long.class) {
			@Override
			public Object getValue(Object pRow) {
				return ((TrinkplanDayData) pRow).getEinfuhr();
			}
		});
		lSpalten.add(new BasicTablePanelColumnDefAdapterOld(80, "Ausfuhr (ml)", "AUSFUHR", Long.class) {
			@Override
			public Object getValue(Object pRow) {
				return ((TrinkplanDayData) pRow).getAusfuhr();
			}
		});
		lSpalten.add(new BasicTablePanelColumnDefAdapterOld(80, "Bilanz (ml)", "BILANZ", Long.class) {
			@Override
			public Object getValue(Object pRow) {
				return ((TrinkplanDayData) pRow).getBilanz();
			}
		});
		return new PflegeDokuTabellenPanel(this, resources, getTitel(), "TRINKMENGEN_HISTORIE", lSpalten, 30) {
			@Override
			protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
				// The query runs on the panel's own connection. The resident and both range bounds
				// come from the panel and are passed through unchanged.
				return TrinkplanDayData.build(TrinkplanBilanzierung.queryTrinkplanBilanzierung(pBewohner, pVon, pBis, getDanConnection()));
			}
		};
	}
}
