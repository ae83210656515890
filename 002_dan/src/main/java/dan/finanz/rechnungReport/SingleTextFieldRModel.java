package dan.finanz.rechnungReport;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.model.implementation.DanRModelDefault;

/** Ein Text einer Rechnung (z.B. Bemerkung) als Untermodell mit einer Zeile und einer Spalte TEXT */
public class SingleTextFieldRModel extends DanRModelDefault {

	public static DanRModelDef getSingleTextFieldModelDef(String pUniqueName) {
		DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef(pUniqueName);
		// The column has an empty title and width 100, so only the text itself shows.
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("", String.class, true, 100, null, "TEXT"));
		return lModelDef;
	}

	public SingleTextFieldRModel(DanRModelDef pModelDef, String pText) {
		super(pModelDef);
		// The text always goes into row 0; the model never gets a second row.
		setValueAt(pText, 0, "TEXT");
	}
}
