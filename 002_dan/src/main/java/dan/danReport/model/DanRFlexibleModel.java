package dan.danReport.model;

import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.model.implementation.DanRModelDefault;

/** Modell zu einer frei zusammengestellten Definition; Werte werden nach Index oder Namen gesetzt. */
public class DanRFlexibleModel extends DanRModelDefault {

	/**
	 * Creates the model without a definition.
	 */
	public DanRFlexibleModel() {
	}

	/**
	 * Values are stored against the columns of the given definition.
	 */
	public DanRFlexibleModel(DanRModelDef pModelDef) {
		super(pModelDef);
	}
}
