/*
 * Read-only list of the Durchfuehrungen recorded on the reports of one wound. initDialogPanel
 * first loads the Wundberichte of the wound passed in, then the Durchfuehrungen that reference
 * those reports. It hands these rows and the column definitions to the list panel before the base
 * class initialises with the wound. Each column reads its value from the row through a function.
 */
package dan.zippzapp.pflegedok.dialogs;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapterOld;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.stammdaten.businessObjects.Wundbericht;
import dan.util.DanDate;
import dan.util.DanTime;

/** Die Durchfuehrungen zu den Wundberichten einer Wunde (BusinessObject des Dialogs), nur zur Anzeige. */
public class DurchfuehrungHistorieDialog extends PflegeDokuListenDialogPanel {

	public DurchfuehrungHistorieDialog(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	@Override
	protected void initDialogPanel(BasicInputDialog pDialog, BusinessObject pWunde, Object pParameter) throws Exception {
		QueryDefinition lBerichte = new QueryDefinition(Wundbericht.class);
		// The wound is bound as the parameter of WDBE_WDVH_ID, so only reports of this wound are
		// loaded.
		lBerichte.setWhereClause("WDBE_WDVH_ID = ?", pWunde);
		ArrayList<Wundbericht> lWundberichte = lBerichte.executeQuery(controller.getDanConnection());
		// With no reports an empty list is used and the second query, on MSDU_WDBE_ID over the
		// reports, is not run at all.
		ArrayList<MassnahmenDurchfuehrung> lDurchf = lWundberichte.isEmpty() ? new ArrayList<>()
				: new QueryDefinition(MassnahmenDurchfuehrung.class).executeQuery(controller.getDanConnection(), "MSDU_WDBE_ID", lWundberichte);
		// The rows are set before the base initialisation, which receives the wound as its detail
		// data.
		setZeilen(spalten(), lDurchf);
		super.initDialogPanel(pDialog, pWunde, pParameter);
	}

	/** Spalten mit den Bezeichnern, nach denen der Druck sie waehlt */
	private static ArrayList<BasicTablePanelColumnDef> spalten() {
		ArrayList<BasicTablePanelColumnDef> lSpalten = new ArrayList<>();
		// Date and time are split from the same erledigtAmUm value; a Durchfuehrung not yet done
		// shows empty cells in both columns.
		lSpalten.add(spalte(80, "Datum", "DATUM.Date", DanDate.class, pD -> pD.getErledigtAmUm() == null ? null : pD.getErledigtAmUm().getDatumOhneZeit()));
		lSpalten.add(spalte(60, "Uhrzeit", "DATUM.Time", Object.class, pD -> pD.getErledigtAmUm() == null ? null : DanTime.get(pD.getErledigtAmUm())));
		// Number and measure come from the Massnahme and stay empty for a Durchfuehrung without
		// one.
		lSpalten.add(spalte(40, "Nr.", "MSDU_PROBLEMNR", Object.class, pD -> pD.getMassnahme() == null ? null : pD.getMassnahme().getProblemNummer()));
		lSpalten.add(spalte(200, "Maßnahme", "MASS_PFLEGE_MASSN", String.class, pD -> pD.getMassnahme() == null ? null : pD.getMassnahme().getPflegemassnahme()));
		lSpalten.add(spalte(150, "Besonderheit", "MSDU_BESONDERHEIT", String.class, MassnahmenDurchfuehrung::getBesonderheit));
		lSpalten.add(spalte(50, "Aufwand", "MSDU_AUFWAND", Long.class, MassnahmenDurchfuehrung::getAufwand));
		lSpalten.add(spalte(80, "Status", "MSDU_STATUS", Object.class, MassnahmenDurchfuehrung::getStatus));
		lSpalten.add(spalte(50, "HDZ", "MSDU_HDZ", String.class, MassnahmenDurchfuehrung::getHandzeichen));
		lSpalten.add(spalte(200, "Bericht", "MSDU_BERICHT", Object.class, MassnahmenDurchfuehrung::getBericht));
		return lSpalten;
	}

	/**
	 * Builds a column whose getValue casts the row to MassnahmenDurchfuehrung and applies pWert,
	 * so every row must be of that type.
	 */
	private static BasicTablePanelColumnDef spalte(int pBreite, String pTitel, String pName, Class<?> pClass,
			java.util.function.Function<MassnahmenDurchfuehrung, Object> pWert) {
		return new BasicTablePanelColumnDefAdapterOld(pBreite, pTitel, pName, pClass) {
			@Override
			public Object getValue(Object pRow) {
				return pWert.apply((MassnahmenDurchfuehrung) pRow);
			}
		};
	}

	/** Die Wunde des Dialogs */
	public BusinessObject getCurrentWunde() {
		// Returns the detail data that initDialogPanel set from the wound passed in.
		return getCurrentDetailData();
	}
}
