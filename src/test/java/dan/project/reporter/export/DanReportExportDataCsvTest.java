/*
 * Builds a flexible report model with typed columns, one column flagged false and one sub-model
 * column. It exports the model through DanReportExportUtil.simpleExport into an
 * ExcelExportContainer, writing either to a stream or to a file, and compares the exact CSV text.
 * The other tests drive DanReportExportDataCsv line by line with different CsvData options:
 * quoting for serial letters, forced quoting of headers, and a data handler factory that replaces
 * the text of a value.
 */
package dan.project.reporter.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.util.DanDate;
import dan.util.Money;
import dan.util.Prozentsatz;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DanReportExportDataCsvTest {

	/**
	 * Row 0 fills every typed column. Row 1 holds embedded quotes and false, and row 2 holds a
	 * value in parentheses. The INTERN column and the sub-model are filled but do not appear in
	 * the expected output.
	 */
	private static DanRFlexibleModel buildModel() {
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef("Export");
		lDef.addColumnDef(new DanRFlexibleColumnDef("Name", String.class, true, 20, null, "NAME"));
		lDef.addColumnDef(new DanRFlexibleColumnDef("Datum", DanDate.class));
		lDef.addColumnDef(new DanRFlexibleColumnDef("Betrag", Money.class));
		lDef.addColumnDef(new DanRFlexibleColumnDef("Satz", Prozentsatz.class));
		lDef.addColumnDef(new DanRFlexibleColumnDef("Aktiv", Boolean.class));
		lDef.addColumnDef(new DanRFlexibleColumnDef("Anteil", Double.class));
		lDef.addColumnDef(new DanRFlexibleColumnDef("Intern", String.class, false, 5, null, "INTERN"));
		DanRFlexibleModelDef lSubDef = new DanRFlexibleModelDef("Sub");
		lSubDef.addColumnDef(new DanRFlexibleColumnDef("Text", String.class));
		lDef.addColumnDef(lSubDef);
		DanRFlexibleModel lModel = new DanRFlexibleModel(lDef);
		lModel.setValueAt("Müller; Anna", 0, "NAME");
		lModel.setValueAt(new DanDate(5, 3, 2024), 0, "Datum");
		lModel.setValueAt(new Money(new BigDecimal("1234.5"), null), 0, "Betrag");
		lModel.setValueAt(new Prozentsatz(19d), 0, "Satz");
		lModel.setValueAt(Boolean.TRUE, 0, "Aktiv");
		lModel.setValueAt(2.5d, 0, "Anteil");
		lModel.setValueAt("versteckt", 0, "INTERN");
		lModel.setValueAt(new DanRFlexibleModel(lSubDef), 0, "Sub");
		lModel.setValueAt("Sagt \"Hallo\"", 1, "NAME");
		lModel.setValueAt(Boolean.FALSE, 1, "Aktiv");
		lModel.setValueAt("(12)", 2, "NAME");
		return lModel;
	}

	@Test
	void flexibleModelExportsAsCsvThroughTheExcelContainer() throws Exception {
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		ExcelExportContainer lExport = new ExcelExportContainer(lOut, ";", ",");
		new DanReportExportUtil().simpleExport(buildModel(), lExport);
		// The expected output has six header columns and CRLF line ends. The value with a
		// semicolon is quoted, and inner quotes are doubled. "(12)" becomes "[12]". Money and
		// percent get two decimals and the double gets four. Booleans are written as ja or nein,
		// and empty cells stay empty.
		assertEquals("Name;Datum;Betrag;Satz;Aktiv;Anteil\r\n"
				+ "\"Müller; Anna\";05.03.2024;1234,50;19,00;ja;2,5000\r\n"
				+ "\"Sagt \"\"Hallo\"\"\";;;;nein;\r\n"
				+ "[12];;;;;\r\n", lOut.toString(ExcelExportContainer.fCHARSET));
	}

	@Test
	void pointAsDecimalSeparatorAndNoHeaderIntoAFile(@TempDir File pDir) throws Exception {
		File lFile = new File(pDir, "export.csv");
		// The separator is a comma and the decimal sign is a point, with the header switched off.
		// "Müller; Anna" is then expected without quotes, because it no longer contains the
		// separator.
		ExcelExportContainer lExport = new ExcelExportContainer(lFile, ",", ".");
		lExport.setWithHeader(false);
		new DanReportExportUtil().simpleExport(buildModel(), lExport);
		String lText = new String(Files.readAllBytes(lFile.toPath()), "windows-1252");
		// Only the first line is compared, up to and including its first line feed.
		assertEquals("Müller; Anna,05.03.2024,1234.50,19.00,ja,2.5000\r\n", lText.substring(0, lText.indexOf('\n') + 1));
	}

	@Test
	void serialLetterQuotesPunctuationAndTheStringSettingWins() {
		CsvData lData = new CsvData(";", ",", null, null, "\n");
		// With the serial-letter quoting switched on, the expected line quotes "Haus 1/2" but
		// leaves "Bad Kissingen" and the number 12 bare.
		lData.setHochkommaFuerSerienbrief(true);
		DanReportExportDataCsv lCsv = new DanReportExportDataCsv(lData);
		DanRFlexibleColumnDef lColumn = new DanRFlexibleColumnDef("Ort", String.class);
		// The line is opened first, values are added one at a time, and the finish call returns
		// the whole line joined by the separator.
		lCsv.getStartModelDataLine();
		lCsv.getModelDataLineValue("Bad Kissingen", lColumn);
		lCsv.getModelDataLineValue("Haus 1/2", lColumn);
		lCsv.getModelDataLineValue(12L, lColumn);
		assertEquals("Bad Kissingen;\"Haus 1/2\";12", lCsv.getFinishModelDataLine("Export"));

		// With TRUE as the fourth argument, every header value is expected in quotes, and the HTML
		// tags around "Ort" are expected to be removed.
		DanReportExportDataCsv lImmer = new DanReportExportDataCsv(new CsvData(";", ",", null, Boolean.TRUE, null));
		lImmer.getStartModelHeader();
		lImmer.getModelHeaderValue("<b>Ort</b>");
		lImmer.getModelHeaderValue("Nr");
		assertEquals("\"Ort\";\"Nr\"", lImmer.getFinishModelHeader());
	}

	@Test
	void aDataHandlerFactoryReplacesTheDefaultText() {
		CsvData lData = new CsvData(";", ",", null, null, null);
		// The factory returns a handler only for Boolean values, and "1" or "0" replaces the
		// default ja or nein. For other values it returns null, and the string keeps the default
		// handling, under which "a-b" is expected in quotes.
		lData.setDataHandlerFactory(pParam -> pParam.getValue() instanceof Boolean
				? new WBModuleReportExportBridge.ExportDataHandler(((Boolean) pParam.getValue()) ? "1" : "0", false)
				: null);
		DanReportExportDataCsv lCsv = new DanReportExportDataCsv(lData);
		DanRFlexibleColumnDef lColumn = new DanRFlexibleColumnDef("Wert", Object.class);
		lCsv.getStartModelDataLine();
		lCsv.getModelDataLineValue(Boolean.TRUE, lColumn);
		lCsv.getModelDataLineValue("a-b", lColumn);
		assertEquals("1;\"a-b\"", lCsv.getFinishModelDataLine("Export"));
	}
}
