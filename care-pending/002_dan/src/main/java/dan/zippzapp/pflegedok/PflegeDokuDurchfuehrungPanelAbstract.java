package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.application.Application;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapterOld;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefStornierbar;
import dan.database.DanConnection;
import dan.gui.DanButton;
import dan.gui.GUIFactory;
import dan.gui.filterpanel.SchichtenFilterPanel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.util.DanDate;
import dan.util.MassnahmeArt;

/**
 * Register mit den Durchfuehrungen des Bewohners im Zeitraum (geplant, erledigt, bei Bedarf). Ein
 * Doppelklick erledigt die Durchfuehrung, "Bericht" oeffnet ihren Bericht; Loeschen storniert.
 */
public abstract class PflegeDokuDurchfuehrungPanelAbstract extends PflegeDokuTabellenPanel {

	public PflegeDokuDurchfuehrungPanelAbstract(BasicController pController, ResourceBundle pResources, String pTitel, String pTableName) {
		super(pController, pResources, pTitel, pTableName, buildDurchfuehrungSpalten(), 1);
		DanButton lBericht = GUIFactory.getButtonText("Bericht", pEvent -> {
			if (iTabelle.getCurrentObject() instanceof MassnahmenDurchfuehrung) {
				getHandler().handleBericht((MassnahmenDurchfuehrung) iTabelle.getCurrentObject());
			}
		});
		iTabelle.addAfterButtonPanel(lBericht);
	}

	/** Die Massnahmenarten, deren Durchfuehrungen das Register zeigt */
	protected abstract ArrayList<MassnahmeArt> getMassnahmeArten();

	private PflegeDokuHandlerAbstract getHandler() {
		return ((PflegeDokHandlerController) controller).getPflegeDokuHandler();
	}

	@Override
	protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		DanConnection lConnection = Application.getInstance().getDanConnection();
		ArrayList<Object> lSchichten = new ArrayList<>(lConnection.getSchichten());
		lSchichten.add(SchichtenFilterPanel.FILTER_TAEGLICH_GEPLANT);
		lSchichten.add(SchichtenFilterPanel.FILTER_NICHT_TAEGLICH_GEPLANT);
		lSchichten.add(SchichtenFilterPanel.FILTER_BEI_BEDARF);
		lSchichten.add(SchichtenFilterPanel.FILTER_ERLEDIGT);
		MassnahmenDurchfuehrung.Filter lFilter = new MassnahmenDurchfuehrung.Filter(pBewohner, pVon, pBis, lSchichten, getMassnahmeArten(), lConnection);
		return MassnahmenDurchfuehrung.queryMassnahmenDurchfuehrung(lFilter, lConnection);
	}

	@Override
	protected void actionOnDoubleClick(Object pRow) {
		if (pRow instanceof MassnahmenDurchfuehrung) {
			getHandler().handleDurchfuehrung((MassnahmenDurchfuehrung) pRow);
		}
	}

	static ArrayList<BasicTablePanelColumnDef> buildDurchfuehrungSpalten() {
		final WBDurchfuehrungValueFactory lWerte = new WBDurchfuehrungValueFactory();
		ArrayList<BasicTablePanelColumnDef> lSpalten = new ArrayList<>();
		lSpalten.add(new BasicTablePanelColumnDefAdapterOld(80, "Datum", "DATUM", Object.class) {
			@Override
			public Object getValue(Object pRow) {
				return lWerte.getDatum((MassnahmenDurchfuehrung) pRow);
			}
		});
		lSpalten.add(new BasicTablePanelColumnDefAdapterOld(70, "Uhrzeit", "UHRZEIT", String.class) {
			@Override
			public Object getValue(Object pRow) {
				return String.valueOf(lWerte.getUhrzeitTouch((MassnahmenDurchfuehrung) pRow));
			}
		});
		lSpalten.add(new BasicTablePanelColumnDefAdapterOld(50, "Nr.", "MSDU_PROBLEMNR", String.class) {
			@Override
			public Object getValue(Object pRow) {
				return String.valueOf(lWerte.getProblemNr((MassnahmenDurchfuehrung) pRow));
			}
		});
		lSpalten.add(new BasicTablePanelColumnDefAdapterOld(250, "Maßnahme", "MASS_PFLEGE_MASSN", String.class) {
			@Override
			public Object getValue(Object pRow) {
				return lWerte.getMassnahmeTextTouch((MassnahmenDurchfuehrung) pRow, null);
			}
		});
		lSpalten.add(new BasicTablePanelColumnDefAdapterOld(90, "Status", "MSDU_STATUS", String.class) {
			@Override
			public Object getValue(Object pRow) {
				Object lStatus = ((MassnahmenDurchfuehrung) pRow).getStatus();
				return lStatus == null ? "" : lStatus.toString();
			}
		});
		lSpalten.add(new BasicTablePanelColumnDefAdapterOld(150, "Besonderheit", "MSDU_BESONDERHEIT", String.class) {
			@Override
			public Object getValue(Object pRow) {
				return ((MassnahmenDurchfuehrung) pRow).getBesonderheit();
			}
		});
		lSpalten.add(new BasicTablePanelColumnDefAdapterOld(60, "HDZ", "MSDU_HDZ", String.class) {
			@Override
			public Object getValue(Object pRow) {
				return ((MassnahmenDurchfuehrung) pRow).getHandzeichen();
			}
		});
		new BasicTablePanelColumnDefStornierbar().addStornierbarColumns(lSpalten);
		return lSpalten;
	}
}
