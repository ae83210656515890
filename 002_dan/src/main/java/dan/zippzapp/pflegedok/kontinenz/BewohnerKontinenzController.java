package dan.zippzapp.pflegedok.kontinenz;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.application.ApplicationSimpleController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Kontinenz;
import dan.util.DanDate;
import dan.zippzapp.pflegedok.PflegeDokController;
import dan.zippzapp.pflegedok.PflegeDokuTabellenPanel;

/** Maske "Kontinenz" eines Bewohners (vor dem Start gesetzt): seine Kontinenz-Einschaetzungen im Zeitraum. */
public class BewohnerKontinenzController extends BasicController implements ApplicationSimpleController {

	private Bewohner iBewohner;

	public BewohnerKontinenzController() {
		super(PflegeDokController.getResources());
		setBasicRecht(getRecht());
	}

	public static StatPflegeRechte getRecht() {
		return StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_MIKTIONSPROTOKOLL;
	}

	public static StatPflegeRechte getRechte() {
		return getRecht();
	}

	public void setBewohner(Bewohner pBewohner) {
		iBewohner = pBewohner;
	}

	@Override
	public boolean hasNavigation() {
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
	protected BasicPanel buildPanel() throws Exception {
		return new PflegeDokuTabellenPanel(this, resources, "Kontinenz", "BEWOHNER_KONTINENZ",
				PflegeDokuTabellenPanel.buildSpalten(Kontinenz.class, "KONT_PERSCLIENT_ID"), 365) {
			@Override
			protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
				return queryBewohnerZeitraum(Kontinenz.class, "KONT_PERSCLIENT_ID", "KONT_TIMESTAMP", pBewohner, pVon, pBis);
			}
		};
	}

	@Override
	protected String buildFrameTitle() {
		return "Kontinenz" + (iBewohner == null ? "" : ": " + iBewohner);
	}
}
