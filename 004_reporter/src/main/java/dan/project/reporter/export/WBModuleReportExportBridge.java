package dan.project.reporter.export;

import dan.project.reporter.core.model.DanRColumnDef;

/** Zugang der Module zum Export des Reporters. */
public class WBModuleReportExportBridge {

	/**
	 * Each call builds a new CSV builder that reads its settings from pData.
	 */
	public DanReportExportData getDataCsv(CsvData pData) {
		return new DanReportExportDataCsv(pData);
	}

	/** Ein Wert mit seiner Spalte, wie er in eine CSV-Zeile soll. */
	public interface CsvDataHandlerParam {

		Object getValue();

		DanRColumnDef getCol();

		String getValueAsString();

		boolean isHochkommaNotwendig(String pValue);
	}

	/** Ersetzt fuer einzelne Werte Text und Hochkomma; null laesst den Standard gelten. */
	public interface CsvDataHandlerFactory {

		ExportDataHandler buildDataHandler(CsvDataHandlerParam pParam);
	}

	/** Der Text eines Werts und ob er in Hochkomma steht. */
	public static class ExportDataHandler {

		/**
		 * Immutable: the text and the quote flag are fixed at construction.
		 */
		private final String iValue;
		private final boolean iHochKomma;

		public ExportDataHandler(String pValue, boolean pHochKomma) {
			iValue = pValue;
			iHochKomma = pHochKomma;
		}

		public String getValue() {
			return iValue;
		}

		public boolean isHochKomma() {
			return iHochKomma;
		}
	}
}
