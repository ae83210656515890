/*
 * Adds one column, the Verordnungen, to the Durchfuehrungen print. addSpalten appends a text
 * column VERORDNUNG after the inherited columns, and getWerte appends one matching text value
 * after the inherited values, so each row's values stay aligned with its columns.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.stammdaten.businessObjects.AerztlicheVerordnung;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;

/** Druck der Durchfuehrungen aerztlicher Verordnungen: wie alle Durchfuehrungen, dazu die Verordnungen. */
public class DanRReportDocumentFactoryDurchfuehrungenAerztlicheVerordnungen extends DanRReportDocumentFactoryDurchfuehrungen {

	@Override
	protected void addSpalten(DanRFlexibleModelDef pDef) {
		super.addSpalten(pDef);
		pDef.addColumnDef(new DanRFlexibleColumnDef("Verordnung", String.class, true, 6, null, "VERORDNUNG"));
	}

	@Override
	protected ArrayList<Object> getWerte(MassnahmenDurchfuehrung pDurchf) {
		ArrayList<Object> lWerte = super.getWerte(pDurchf);
		StringBuilder lVerordnungen = new StringBuilder();
		if (pDurchf.getVerordnungen() != null) {
			for (AerztlicheVerordnung lVerordnung : pDurchf.getVerordnungen()) {
				// A separator goes only before the second and later entries, so three Verordnungen
				// give "A, B, C". Each entry is written through its toString. With null or no
				// Verordnungen, the column gets an empty string.
				lVerordnungen.append(lVerordnungen.length() == 0 ? "" : ", ").append(lVerordnung);
			}
		}
		lWerte.add(lVerordnungen.toString());
		return lWerte;
	}
}
