/*
 * Base for registers that list MassnahmenDurchfuehrung rows. queryDaten builds a filter from the
 * Bewohner, the range, the connection's shifts plus four extra filter entries, and the subclass's
 * Massnahmenarten. Double-click and the Bericht button hand the selected Durchfuehrung to the
 * handler that the controller supplies, so the controller must implement
 * PflegeDokHandlerController. The static column set accepts both Durchfuehrungen and
 * Bewohnerkalender tasks.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.function.Function;

import dan.application.Application;
import dan.bewegungsdaten.wbkalender.aufgabes.WBKalAufgabeTermine;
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
import dan.util.DanTime;
import dan.util.MassnahmeArt;

/**
 * Register mit den Durchfuehrungen des Bewohners im Zeitraum (geplant, erledigt, bei Bedarf). Ein
 * Doppelklick erledigt die Durchfuehrung, "Bericht" oeffnet ihren Bericht; Loeschen storniert.
 */
public abstract class PflegeDokuDurchfuehrungPanelAbstract extends PflegeDokuTabellenPanel {

	public PflegeDokuDurchfuehrungPanelAbstract(BasicController pController, ResourceBundle pResources, String pTitel, String pTableName) {
		// The time filter default passed here is 1.
		super(pController, pResources, pTitel, pTableName, buildDurchfuehrungSpalten(), 1);
		DanButton lBericht = GUIFactory.getButtonText("Bericht", pEvent -> {
			// The instanceof check skips the action when no row is selected or the row is of
			// another type, such as a calendar task.
			if (iTabelle.getCurrentObject() instanceof MassnahmenDurchfuehrung) {
				getHandler().handleBericht((MassnahmenDurchfuehrung) iTabelle.getCurrentObject());
			}
		});
		iTabelle.addAfterButtonPanel(lBericht);
	}

	/** Die Massnahmenarten, deren Durchfuehrungen das Register zeigt */
	protected abstract ArrayList<MassnahmeArt> getMassnahmeArten();

	private PflegeDokuHandlerAbstract getHandler() {
		// The handler is fetched on each use rather than cached. The cast fails if the controller
		// does not implement PflegeDokHandlerController.
		return ((PflegeDokHandlerController) controller).getPflegeDokuHandler();
	}

	@Override
	protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		DanConnection lConnection = Application.getInstance().getDanConnection();
		// Copied into a new list so that adding the filter entries leaves the connection's own
		// list unchanged.
		ArrayList<Object> lSchichten = new ArrayList<>(lConnection.getSchichten());
		// These four filter values are added next to the shifts, so Durchfuehrungen in each of
		// these categories are also included.
		lSchichten.add(SchichtenFilterPanel.FILTER_TAEGLICH_GEPLANT);
		lSchichten.add(SchichtenFilterPanel.FILTER_NICHT_TAEGLICH_GEPLANT);
		lSchichten.add(SchichtenFilterPanel.FILTER_BEI_BEDARF);
		lSchichten.add(SchichtenFilterPanel.FILTER_ERLEDIGT);
		MassnahmenDurchfuehrung.Filter lFilter = new MassnahmenDurchfuehrung.Filter(pBewohner, pVon, pBis, lSchichten, getMassnahmeArten(), lConnection);
		return MassnahmenDurchfuehrung.queryMassnahmenDurchfuehrung(lFilter, lConnection);
	}

	@Override
	protected void actionOnDoubleClick(Object pRow) {
		// Rows that are not Durchfuehrungen, such as calendar tasks, ignore the double-click.
		if (pRow instanceof MassnahmenDurchfuehrung) {
			getHandler().handleDurchfuehrung((MassnahmenDurchfuehrung) pRow);
		}
	}

	/** Spalten der Durchfuehrungen; Aufgaben aus dem Bewohnerkalender zeigen Datum, Uhrzeit und Aufgabe */
	static ArrayList<BasicTablePanelColumnDef> buildDurchfuehrungSpalten() {
		// One value factory is shared by all column lambdas of this column set.
		final WBDurchfuehrungValueFactory lWerte = new WBDurchfuehrungValueFactory();
		ArrayList<BasicTablePanelColumnDef> lSpalten = new ArrayList<>();
		// Each column takes two extractors, one for Durchfuehrungen and one for calendar tasks. A
		// task without a valid-from value shows an empty date and time.
		lSpalten.add(spalte(80, "Datum", "DATUM", pD -> lWerte.getDatum(pD), pA -> pA.getGueltigVon() == null ? null : pA.getGueltigVon().getDatumOhneZeit()));
		lSpalten.add(spalte(70, "Uhrzeit", "UHRZEIT", pD -> String.valueOf(lWerte.getUhrzeitTouch(pD)),
				pA -> pA.getGueltigVon() == null ? null : DanTime.get(pA.getGueltigVon()).toString()));
		// Columns that only concern Durchfuehrungen return null for tasks.
		lSpalten.add(spalte(50, "Nr.", "MSDU_PROBLEMNR", pD -> String.valueOf(lWerte.getProblemNr(pD)), pA -> null));
		lSpalten.add(spalte(250, "Maßnahme", "MASS_PFLEGE_MASSN", pD -> lWerte.getMassnahmeTextTouch(pD, null), WBKalAufgabeTermine::getAufgabe));
		// A missing status shows as an empty string.
		lSpalten.add(spalte(90, "Status", "MSDU_STATUS", pD -> pD.getStatus() == null ? "" : pD.getStatus().toString(), pA -> null));
		lSpalten.add(spalte(150, "Besonderheit", "MSDU_BESONDERHEIT", MassnahmenDurchfuehrung::getBesonderheit, pA -> null));
		lSpalten.add(spalte(60, "HDZ", "MSDU_HDZ", MassnahmenDurchfuehrung::getHandzeichen, pA -> null));
		// Storno columns are always appended after the seven fixed columns.
		new BasicTablePanelColumnDefStornierbar().addStornierbarColumns(lSpalten);
		return lSpalten;
	}

	/**
	 * Wraps the two extractors in one column definition of type Object, whose getValue picks the
	 * extractor by row type.
	 */
	private static BasicTablePanelColumnDef spalte(int pBreite, String pTitel, String pName, Function<MassnahmenDurchfuehrung, Object> pDurchf,
			Function<WBKalAufgabeTermine, Object> pAufgabe) {
		return new BasicTablePanelColumnDefAdapterOld(pBreite, pTitel, pName, Object.class) {
			@Override
			public Object getValue(Object pRow) {
				if (pRow instanceof MassnahmenDurchfuehrung) {
					return pDurchf.apply((MassnahmenDurchfuehrung) pRow);
				}
				// Any row that is neither a Durchfuehrung nor a task gives null.
				return pRow instanceof WBKalAufgabeTermine ? pAufgabe.apply((WBKalAufgabeTermine) pRow) : null;
			}
		};
	}
}
