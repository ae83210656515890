/*
 * Turns one model into export text. It picks the visible, non-sub-model columns once, writes an
 * optional header line of display names, then writes one line per row, and lets a
 * DanReportExportData supply every piece of text. simpleExport takes that strategy from the
 * container's CSV settings and writes the whole text in a single call.
 */
package dan.project.reporter.export;

import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;

import java.util.ArrayList;

/** Exportiert die Zeilen eines Modells; Untermodelle und unsichtbare Spalten bleiben aussen vor. */
public class DanReportExportUtil {

	public void simpleExport(DanRModel pModel, ExcelExportContainer pExport) throws Exception {
		DanReportExportData lData = new WBModuleReportExportBridge().getDataCsv(pExport.getCsvData());
		pExport.write(buildText(pModel, lData, pExport.isWithHeader()));
	}

	static String buildText(DanRModel pModel, DanReportExportData pData, boolean pWithHeader) throws Exception {
		DanRModelDef lModelDef = pModel.getModelDef();
		// Column indices are collected once, so the header and the data lines use the same columns
		// in the same order.
		ArrayList<Integer> lColumns = new ArrayList<Integer>();
		for (int i = 0; i < lModelDef.getColumnCount(); i++) {
			DanRColumnDef lColumnDef = lModelDef.getColumnDef(i);
			// Sub-model columns hold DanRModel objects rather than plain values, so they are left
			// out here along with hidden columns.
			if (lColumnDef.isVisible() && !(lColumnDef instanceof DanRModelDef)) {
				lColumns.add(i);
			}
		}
		ArrayList<String> lLines = new ArrayList<String>();
		if (pWithHeader) {
			StringBuilder lLine = new StringBuilder();
			append(lLine, pData.getStartModelHeader());
			for (int lColumn : lColumns) {
				append(lLine, pData.getModelHeaderValue(lModelDef.getColumnDef(lColumn).getName()));
			}
			append(lLine, pData.getFinishModelHeader());
			lLines.add(lLine.toString());
		}
		for (int lRow = 0; lRow < pModel.getRowCount(); lRow++) {
			StringBuilder lLine = new StringBuilder();
			append(lLine, pData.getStartModelDataLine());
			for (int lColumn : lColumns) {
				append(lLine, pData.getModelDataLineValue(pModel.getValueAt(lRow, lColumn), lModelDef.getColumnDef(lColumn)));
			}
			// The closing part of a data line receives the model's unique name, not a column name.
			append(lLine, pData.getFinishModelDataLine(lModelDef.getUniqueName()));
			lLines.add(lLine.toString());
		}
		// Example: data lines "a" and "b" with CR LF give "a\r\nb\r\n" followed by the finish
		// text. With isWithoutLastEnter the result is "a\r\nb". With no lines at all, no separator
		// is added and only the finish text remains.
		StringBuilder lText = new StringBuilder(String.join(pData.getNewLine(), lLines));
		if (!lLines.isEmpty() && !pData.isWithoutLastEnter()) {
			lText.append(pData.getNewLine());
		}
		append(lText, pData.getFinish());
		return lText.toString();
	}

	/**
	 * Null parts are simply skipped, so a strategy method returning null adds nothing.
	 */
	private static void append(StringBuilder pText, String pPart) {
		if (pPart != null) {
			pText.append(pPart);
		}
	}
}
