package dan.zippzapp.anamnese.sis.logik;

import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.util.DanDate;

import java.util.ArrayList;

/** Das Datum des neuesten Assessments einer Art, je nach Risikozeilen und sonstigem Risiko. */
public interface SISAssessmentDateContainer {

	/**
	 * The date depends on both the risk rows and the other risk passed with them.
	 */
	DanDate getLastDatum(ArrayList<AnamneseFeldTyp> pRisikoFelder, Sonstiges_Risiko pRisiko);
}
