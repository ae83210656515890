/*
 * Table panel of one resident's measures that overlap the chosen period, reduced to the single
 * column MASS_PFLEGE_MASSN. Three extra buttons below the table act through the
 * PflegeDokController, but only while a business object is current. They confirm the measures,
 * open the history from the start of the selection (or from now) and print the plausibility check.
 * printReport reuses the inherited table print.
 */
package dan.zippzapp.pflegedok.pflegeplanungUebersicht;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.application.Application;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.database.QueryDefinition;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.zippzapp.pflegedok.PflegeDokController;
import dan.zippzapp.pflegedok.PflegeDokuTabModify;
import dan.zippzapp.pflegedok.PflegeDokuTabellenPanel;

/**
 * Register "Pflegeplanung": die im Zeitraum gueltigen Massnahmen des Bewohners. "Evaluierung"
 * bestaetigt die Aktualitaet aller Massnahmen, "Historie" zeigt die Massnahmenhistorie des Monats,
 * "Plausibilität" druckt die Plausibilitaetspruefung.
 */
public class PflegeDokuPflegeplanungPanel extends PflegeDokuTabellenPanel implements PflegeDokuTabModify {

	public PflegeDokuPflegeplanungPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources, PflegedokuRegister.PFLEGEPLANUNG.toString(), "PFLEGEDOK_PFLEGEPLANUNG", spalten(), 1);
		// The cast requires this panel to be built with a PflegeDokController; the button lambdas
		// capture that reference.
		PflegeDokController lController = (PflegeDokController) pController;
		DanPanel lKnoepfe = GUIFactory.getPanelSub();
		lKnoepfe.addToPanel(GUIFactory.getButtonText("Evaluierung", pEvent -> {
			if (controller.getCurrentBusinessObject() != null) {
				lController.showMassAktualitaetBestaetigenMessageBox();
			}
		}), 0, 0);
		lKnoepfe.addToPanel(GUIFactory.getButtonText("Historie", pEvent -> {
			if (controller.getCurrentBusinessObject() != null) {
				// Without a selection start, the history is opened for the current time.
				lController.showMassnahmenHistorieGesamtDialog(getSelectionVon() == null ? Uhr.getTime() : getSelectionVon());
			}
		}), 1, 0);
		lKnoepfe.addToPanel(GUIFactory.getButtonText("Plausibilität", pEvent -> {
			if (controller.getCurrentBusinessObject() != null) {
				lController.printPlausibilitaetsPruefung();
			}
		}), 2, 0);
		iTabelle.addAfterButtonPanel(lKnoepfe);
	}

	/** Die Spalten der Massnahmenliste der Maske "Pflegeplanung": der Text der Massnahme */
	private static ArrayList spalten() {
		try {
			// The method is static because it is evaluated in the super call, before the instance
			// exists. For the same reason, checked exceptions are wrapped in an
			// IllegalStateException.
			ArrayList<BasicTablePanelColumnDef> lSpalten = buildSpalten(Massnahme.class, "MASS_PERSCLIENT_ID");
			// removeIf keeps only the column whose unique name equals MASS_PFLEGE_MASSN and drops
			// every other built column.
			lSpalten.removeIf(pSpalte -> !Massnahme.MASS_PFLEGE_MASSN.equals(pSpalte.getUniqueName()));
			return lSpalten;
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	/** Die Massnahmen, die im Zeitraum gueltig sind */
	@Override
	protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Massnahme.class);
		// Overlap test: a measure counts if it starts before pBis and ends on or after pVon, where
		// null means open. Example with a period from March 1 to March 31: a measure valid from
		// February 15 to March 5 is included, but one valid from March 31 is not, because its
		// start must be strictly before pBis. The arguments follow placeholder order: resident,
		// pBis, pVon.
		lQuery.setWhereClause("MASS_PERSCLIENT_ID = ? AND (MASS_GUELTIG_VON IS NULL OR MASS_GUELTIG_VON < ?)"
				+ " AND (MASS_GUELTIG_BIS IS NULL OR MASS_GUELTIG_BIS >= ?)", pBewohner, pBis, pVon);
		lQuery.setOrderByClause(" ORDER BY MASS_ID");
		// The query runs on the application's global connection.
		return lQuery.executeQuery(Application.getInstance().getDanConnection());
	}

	/** Druckt die Pflegeplanung (die angezeigten Massnahmen) */
	public void printReport() throws Exception {
		printDetailData();
	}

	@Override
	public PflegedokuRegister getRegister() {
		return PflegedokuRegister.PFLEGEPLANUNG;
	}
}
