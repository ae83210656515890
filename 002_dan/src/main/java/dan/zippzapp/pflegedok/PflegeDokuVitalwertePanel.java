/*
 * Lists a resident's vital signs for the chosen period, queried through the inherited
 * queryBewohnerZeitraum by the resident column VITA_PERSCLIENT_ID and the date column VITA_DATUM.
 * The "Vitalwerte erfassen" button opens an empty vital-sign dialog only when a resident is
 * selected, and a double click opens the dialog for the clicked row.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Vitalwert;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.DanDate;

/** Register "Vitalwerte": die Vitalwerte des Bewohners; "Neu" und Doppelklick oeffnen den Vitalwert-Dialog. */
public class PflegeDokuVitalwertePanel extends PflegeDokuTabellenPanel implements PflegeDokuTabModify {

	public PflegeDokuVitalwertePanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources, "Vitalwerte", "PFLEGEDOK_VITALWERTE", spalten(), 30);
		iTabelle.addAfterButtonPanel(GUIFactory.getButtonText("Vitalwerte erfassen", pEvent -> {
			if (controller.getCurrentBusinessObject() != null) {
				((PflegeDokController) controller).showVitalwertDialog();
			}
		}));
	}

	private static ArrayList spalten() {
		try {
			// A failure while building the columns becomes an unchecked IllegalStateException,
			// since it happens inside the super constructor call.
			return buildSpalten(Vitalwert.class, "VITA_PERSCLIENT_ID");
		} catch (Exception pEx) {
			throw new IllegalStateException(pEx);
		}
	}

	@Override
	protected ArrayList queryDaten(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return queryBewohnerZeitraum(Vitalwert.class, "VITA_PERSCLIENT_ID", "VITA_DATUM", pBewohner, pVon, pBis);
	}

	@Override
	protected void actionOnDoubleClick(Object pRow) {
		((PflegeDokController) controller).showVitalwertDialog((Vitalwert) pRow);
	}

	@Override
	public PflegedokuRegister getRegister() {
		// Identifies this tab as the VITALWERTE register.
		return PflegedokuRegister.VITALWERTE;
	}
}
