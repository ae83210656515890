/*
 * Shows the approved prescription for an invoice in a single row. For an invoice that is not a
 * collective invoice, it looks up the DTA prescription for the invoice period and the invoice's
 * resident through the module registered as "MODULE_VSOFT". If no prescription is found, or the
 * found one is not approved, the model has no rows.
 */
package dan.finanz.rechnungReport;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.shared.DTAVerordnungInterface;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.stammdaten.businessObjects.Rechnung;
import dan.util.DanDate;

/** Die genehmigte Verordnung des Bewohners fuer den Zeitraum einer Rechnung (ambulant), aus dem Modul der DTA-Verordnungen */
public class GenehmigteVerordnungenRModel extends DanRModelDefault {

	public static DanRModelDef getGenehmigteVerordnungenModelDef() {
		DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("GENEHMIGTE_VERORDNUNGEN_MODEL");
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Verordnet am", DanDate.class, true, 15, null, "VERORDNET_AM"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Genehmigt am", DanDate.class, true, 15, null, "GENEHMIGT_AM"));
		lModelDef.addColumnDef(new DanRFlexibleColumnDef("Genehmigungsnummer", String.class, true, 25, null, "GENEHMIGUNGSNUMMER"));
		return lModelDef;
	}

	public GenehmigteVerordnungenRModel(DanRModelDef pModelDef, Rechnung pRechnung) throws Exception {
		super(pModelDef);
		// A collective invoice has no single resident, and getBewohnerNICHTSammelrechnung is meant
		// for the other case, so the model stays empty here.
		if (!pRechnung.isSammelrechnung()) {
			// The cast assumes that the module registered under this key is a WBModuleVSoft.
			DanModuleRegister.WBModuleVSoft lModul = (DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT");
			DTAVerordnungInterface lVerordnung = lModul.getDTAVBridge().queryDTAVerordnung(pRechnung.getGueltigVon(), pRechnung.getGueltigBis(),
					pRechnung.getBewohnerNICHTSammelrechnung());
			// A prescription without an approval date is not shown at all; all three cells come
			// from the same prescription.
			if (lVerordnung != null && lVerordnung.getGenehmigtAm() != null) {
				setValueAt(lVerordnung.getVerordnetAm(), 0, "VERORDNET_AM");
				setValueAt(lVerordnung.getGenehmigtAm(), 0, "GENEHMIGT_AM");
				setValueAt(lVerordnung.getGenehmigungsnummer(), 0, "GENEHMIGUNGSNUMMER");
			}
		}
	}
}
