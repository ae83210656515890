/*
 * Prints a wound anamnesis as label and value rows, one for each column in the WundAnamnese table
 * description apart from the standard columns and WDAE_PERSCLIENT_ID. Labels are the columns'
 * display names. With no WundAnamnese set, only the labels are printed and every value is empty,
 * which is the blank form.
 */
package dan.zippzapp.manuelleDok.wundanamnese;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.print.builder.DanRGeneralPreferencesClassic;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.project.reporter.core.util.DanRReportDocument;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.WundAnamnese;

/** Druck einer Wundanamnese: je Angabe eine Zeile (Bezeichnung, Wert). */
public class MDWundanamneseReportHandler {

	private Bewohner iBewohner;
	private WundAnamnese iWundAnamnese;

	public MDWundanamneseReportHandler(Bewohner pBewohner) {
		iBewohner = pBewohner;
	}

	/** pLeer: ein leeres Formular (ohne Werte) drucken */
	public void setData(Bewohner pBewohner, DanConnection pDanConnection, boolean pLeer) {
		iBewohner = pBewohner;
		// pLeer clears any record set earlier; with false the record from setWundAnamnese stays,
		// and a later setWundAnamnese fills the form again.
		if (pLeer) {
			iWundAnamnese = null;
		}
	}

	public void setWundAnamnese(WundAnamnese pWundAnamnese) {
		iWundAnamnese = pWundAnamnese;
	}

	public DanRReportDocument buildDocument() throws Exception {
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef("WUNDANAMNESE");
		lDef.addColumnDef(new DanRFlexibleColumnDef("Angabe", String.class, true, 6, null, "ANGABE"));
		lDef.addColumnDef(new DanRFlexibleColumnDef("Wert", String.class, true, 10, null, "WERT"));
		DanRFlexibleModel lModel = new DanRFlexibleModel(lDef);
		int lRow = 0;
		for (ColumnDescription lColumn : BusinessObject.getTableDescription(WundAnamnese.class).getColumnsWithoutStandardColumns()) {
			// The resident column is skipped; the resident is set on the document instead.
			if (!lColumn.getName().equals("WDAE_PERSCLIENT_ID")) {
				Object lWert = iWundAnamnese == null ? null : iWundAnamnese.getValue(lColumn.getName());
				lModel.setValueAt(lColumn.getDisplayName(), lRow, 0);
				// Null values print as empty strings; lRow advances only for printed rows, so no
				// gaps are left.
				lModel.setValueAt(lWert == null ? "" : lWert.toString(), lRow++, 1);
			}
		}
		DanRReportDocumentClassicDefault lDocument = new DanRReportDocumentClassicDefault(new DanRGeneralPreferencesClassic(), lModel, null, 2,
				true, "MD_WUNDANAMNESE", "Wundanamnese");
		lDocument.setBewohner(iBewohner);
		return lDocument;
	}
}
