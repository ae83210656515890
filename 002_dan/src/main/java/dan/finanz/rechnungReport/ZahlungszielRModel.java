/*
 * Wraps one due date as a single-row report model for invoices that show a payment deadline.
 */
package dan.finanz.rechnungReport;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.util.DanDate;

/** Das Zahlungsziel einer Rechnung, die nicht abgebucht wird */
public class ZahlungszielRModel extends DanRModelDefault {

	public static DanRModelDef getZahlungszielModelDef() {
		DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("ZAHLUNGSZIEL_MODEL");
		// The column heading is read from the report's resource bundle.
		lModelDef.addColumnDef(new DanRFlexibleColumnDef(RechnungReport2.iResources.getString("zahlungszielRModel.zahlbarBis"), DanDate.class, true, 20,
				null, "ZAHLUNGSZIEL"));
		return lModelDef;
	}

	public ZahlungszielRModel(DanRModelDef pModelDef, DanDate pZahlungsziel) {
		super(pModelDef);
		// The date must not be null; row 0 stores it without its time part.
		setValueAt(pZahlungsziel.getDatumOhneZeit(), 0, "ZAHLUNGSZIEL");
	}
}
