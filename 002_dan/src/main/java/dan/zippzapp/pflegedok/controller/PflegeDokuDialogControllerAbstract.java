package dan.zippzapp.pflegedok.controller;

import dan.application.ApplicationSimpleController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.zippzapp.pflegedok.PflegeDokController;
import dan.zippzapp.pflegedok.PflegeDokuTabellenPanel;

import java.util.ArrayList;

/**
 * Dialog der Pflegedokumentation fuer einen Bewohner (vor dem Start mit setFilterValues gesetzt), z.B. aus der SIS
 * geoeffnet: seine Eintraege einer Art im Zeitraum.
 */
public abstract class PflegeDokuDialogControllerAbstract extends BasicController implements ApplicationSimpleController {

	/**
	 * Null until setFilterValues is called. The title then has no suffix, and the model holds a
	 * single null.
	 */
	private Bewohner iBewohner;

	protected PflegeDokuDialogControllerAbstract(Object pRecht) {
		super(PflegeDokController.getResources());
		setBasicRecht(pRecht);
	}

	/** Der Bewohner, dessen Eintraege der Dialog zeigt */
	public void setFilterValues(Bewohner pBewohner) {
		iBewohner = pBewohner;
	}

	public Bewohner getBewohner() {
		return iBewohner;
	}

	/** Der Titel des Dialogs */
	protected abstract String getTitel();

	@Override
	public boolean hasNavigation() {
		// No navigation, because the model always holds exactly this one resident.
		return false;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BasicModel(this, resources) {
			@Override
			public ArrayList queryData() {
				ArrayList<Bewohner> lListe = new ArrayList<>();
				lListe.add(iBewohner);
				setCurrentBusinessObjectIndex(0);
				return lListe;
			}
		};
	}

	@Override
	protected String buildFrameTitle() {
		return getTitel() + (iBewohner == null ? "" : ": " + iBewohner);
	}

	/** Die Eintraege der Klasse pClass des Bewohners (Spalte pBewohnerSpalte) mit pDatumSpalte im Zeitraum (Vorgabe: ein Jahr) */
	protected BasicPanel buildTabellenPanel(Class<? extends BusinessObject> pClass, String pBewohnerSpalte, String pDatumSpalte) throws Exception {
		return new PflegeDokuTabellenPanel(this, resources, getTitel(), BusinessObject.getTableDescription(pClass).getTableName(),
				PflegeDokuTabellenPanel.buildSpalten(pClass, pBewohnerSpalte), 365) {
			private static final long serialVersionUID = 1L;

			@Override
			protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
				// The resident and the period come from the panel. The class and column names are
				// those passed to buildTabellenPanel.
				return queryBewohnerZeitraum(pClass, pBewohnerSpalte, pDatumSpalte, pBewohner, pVon, pBis);
			}
		};
	}
}
