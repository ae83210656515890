/*
 * Builds a table dialog of the history entries for all of a resident's measures in one month. The
 * constructor takes a MassnahmenHistorieGesamtDaten object, uses its month in the title, builds
 * the columns from MassnahmenHistorie, and fills the rows with the query below.
 */
package dan.zippzapp.pflegeplanung.dialog;

import java.awt.Window;
import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.MassnahmenHistorie;
import dan.util.DanDate;
import dan.zippzapp.pflegedok.PflegeDokuTabellenPanel;
import dan.zippzapp.pflegedok.dialogs.PflegeDokuAnzeigeDialog;

/**
 * Historie aller Massnahmen eines Bewohners in einem Monat (Aenderungen und Evaluierungen), nur zur
 * Anzeige; "Drucken" druckt sie.
 */
public class MassnahmenHistorieGesamtDialog extends PflegeDokuAnzeigeDialog {

	public MassnahmenHistorieGesamtDialog(Window pOwner, BasicController pController, ResourceBundle pResources, Object pParameter)
			throws Exception {
		// Any other parameter type fails with a ClassCastException while the superclass arguments
		// are built.
		super(pOwner, pController, "Maßnahmenhistorie " + ((MassnahmenHistorieGesamtDaten) pParameter).iMonat.toMonthYearString(),
				PflegeDokuTabellenPanel.buildSpalten(MassnahmenHistorie.class),
				query(pController, (MassnahmenHistorieGesamtDaten) pParameter));
	}

	private static ArrayList<MassnahmenHistorie> query(BasicController pController, MassnahmenHistorieGesamtDaten pDaten) throws Exception {
		// The month window is half-open: for March it runs from 1 March up to, but not including,
		// 1 April, so entries at any time on the last day of the month are included.
		DanDate lVon = pDaten.iMonat.getMonatsanfang();
		QueryDefinition lQuery = new QueryDefinition(MassnahmenHistorie.class);
		// The subquery limits the entries to measures whose MASS_PERSCLIENT_ID is the given
		// resident.
		lQuery.setWhereClause("MAHI_MASS_ID IN (SELECT MASS_ID FROM MASSNAHMEN WHERE MASS_PERSCLIENT_ID = ?) AND MAHI_DATUM >= ? AND MAHI_DATUM < ?",
				pDaten.iBewohner, lVon, lVon.getNextMonth());
		// Oldest entries come first.
		lQuery.setOrderByClause(" ORDER BY MAHI_DATUM");
		return lQuery.executeQuery(pController.getDanConnection());
	}

	/** Bewohner und Monat der Historie; pWohlfuehlText: auch Massnahmen zum Wohlbefinden */
	public static class MassnahmenHistorieGesamtDaten {

		/**
		 * Read directly by the enclosing dialog's constructor and query.
		 */
		private final Bewohner iBewohner;
		private final DanDate iMonat;

		public MassnahmenHistorieGesamtDaten(Bewohner pBewohner, DanDate pMonat, boolean pWohlfuehlText) {
			iBewohner = pBewohner;
			iMonat = pMonat;
		}
	}
}
