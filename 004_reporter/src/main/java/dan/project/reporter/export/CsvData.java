/*
 * Holds the settings for one CSV export. The field and decimal separators, closing text, quoting
 * rule and line separator are fixed at construction. The serial-letter quoting flag and a
 * per-value handler factory can be set afterwards.
 */
package dan.project.reporter.export;

/** Die Einstellungen eines CSV-Exports. */
public class CsvData {

	private final String iFeldTrennzeichen;
	private final String iDezimalTrennzeichen;
	/**
	 * Closing text for the end of the export; it may be null.
	 */
	private final String iFinish;
	private final Boolean iHochkommaFuerStrings;
	private final String iNewLine;
	private boolean iHochkommaFuerSerienbrief;
	/**
	 * Null unless setDataHandlerFactory has been called.
	 */
	private WBModuleReportExportBridge.CsvDataHandlerFactory iDataHandlerFactory;

	/**
	 * @param pHochkommaFuerStrings null: Texte nur bei Bedarf in Hochkomma, sonst immer bzw. nie
	 * @param pNewLine null: CR LF
	 */
	public CsvData(String pFeldTrennzeichen, String pDezimalTrennzeichen, String pFinish, Boolean pHochkommaFuerStrings, String pNewLine) {
		iFeldTrennzeichen = pFeldTrennzeichen;
		iDezimalTrennzeichen = pDezimalTrennzeichen;
		iFinish = pFinish;
		iHochkommaFuerStrings = pHochkommaFuerStrings;
		// A null line separator becomes CR LF, so getNewLine never returns null.
		iNewLine = (pNewLine == null) ? "\r\n" : pNewLine;
	}

	public String getFeldTrennzeichen() {
		return iFeldTrennzeichen;
	}

	public String getDezimalTrennzeichen() {
		return iDezimalTrennzeichen;
	}

	public String getFinish() {
		return iFinish;
	}

	public Boolean getHochkommaFuerStrings() {
		return iHochkommaFuerStrings;
	}

	public String getNewLine() {
		return iNewLine;
	}

	public boolean isHochkommaFuerSerienbrief() {
		return iHochkommaFuerSerienbrief;
	}

	/** Serienbrief-Daten: Werte mit Satzzeichen in Hochkomma. */
	public void setHochkommaFuerSerienbrief(boolean pHochkommaFuerSerienbrief) {
		iHochkommaFuerSerienbrief = pHochkommaFuerSerienbrief;
	}

	public WBModuleReportExportBridge.CsvDataHandlerFactory getDataHandlerFactory() {
		return iDataHandlerFactory;
	}

	public void setDataHandlerFactory(WBModuleReportExportBridge.CsvDataHandlerFactory pDataHandlerFactory) {
		iDataHandlerFactory = pDataHandlerFactory;
	}
}
