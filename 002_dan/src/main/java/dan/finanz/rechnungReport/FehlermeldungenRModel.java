/*
 * Builds its own four-column definition and fills one row per message of the billing run, in list
 * order; a null list leaves the table empty.
 */
package dan.finanz.rechnungReport;

import java.util.ArrayList;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.batch.Fehlermeldung;
import dan.project.reporter.core.model.implementation.DanRModelDefault;

/** Die Fehler und Hinweise eines Abrechnungslaufs als Liste nach den Rechnungen */
public class FehlermeldungenRModel extends DanRModelDefault {

	/** pFehlermeldungen: die Meldungen (null: keine); pRechnungen: die gedruckten Rechnungen */
	public FehlermeldungenRModel(ArrayList pFehlermeldungen, ArrayList pRechnungen) {
		DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("FEHLERMELDUNGEN_MODEL");
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Art", String.class, true, 10, null, "ART"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Nr.", Integer.class, true, 6, null, "NUMMER"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Bewohner", String.class, true, 25, null, "BEWOHNER"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Meldung", String.class, true, 60, null, "TEXT"));
		// The definition is set before the rows are filled, because the cells are addressed by
		// column name.
		setModelDef(lModelDef);
		if (pFehlermeldungen != null) {
			for (int i = 0; i < pFehlermeldungen.size(); i++) {
				Fehlermeldung lMeldung = (Fehlermeldung) pFehlermeldungen.get(i);
				// Only isFehler decides the label; every message that is not an error is shown as
				// a note.
				setValueAt(lMeldung.isFehler() ? "Fehler" : "Hinweis", i, "ART");
				setValueAt(lMeldung.getNummer(), i, "NUMMER");
				// A message without a resident gets an empty cell, instead of calling toString on
				// null.
				setValueAt(lMeldung.getBewohner() == null ? null : lMeldung.getBewohner().toString(), i, "BEWOHNER");
				setValueAt(lMeldung.getText(), i, "TEXT");
			}
		}
	}
}
