/*
 * Builds CSV text one line at a time, appending fields into StringBuilders that the object keeps
 * between calls. For a header, call getStartModelHeader, then getModelHeaderValue for each column,
 * then getFinishModelHeader. Data lines follow the same pattern with getStartModelDataLine,
 * getModelDataLineValue and getFinishModelDataLine. The start and value methods return null, and
 * only the finish methods return the built text. Each data value goes through an optional handler
 * factory or the default conversion in getValueAsString, which also decides whether the field is
 * wrapped in double quotes.
 */
package dan.project.reporter.export;

import dan.framework.gui.paint_object.VPaintObject;
import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.stammdaten.businessObjects.util.DanDataObjectWL2Local;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanIconContainer;
import dan.util.DanNumberFormat;
import dan.util.DanUtil;
import dan.util.Money;
import dan.util.Prozentsatz;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DanReportExportDataCsv implements DanReportExportData {

	/**
	 * Written between fields, and any value that contains it is quoted.
	 */
	protected final String iFeldTrennzeichen;
	/**
	 * Only the value "." has an effect: numeric text then has its commas turned into points.
	 */
	private final String iDezimalTrennzeichen;
	private String iFinish;
	/**
	 * Nullable: when non-null it decides quoting for every String value outright, and when null
	 * Strings fall through to the content checks.
	 */
	private final Boolean iHochkommaFuerStrings;
	private final boolean iHochkommaFuerSerienbrief;
	private final String iNewLine;
	/**
	 * Optional; when it is null or returns null, the built-in conversion and quoting are used.
	 */
	private WBModuleReportExportBridge.CsvDataHandlerFactory iDataHandlerFactory;

	// temporay
	private StringBuilder iHeaderLine;
	/**
	 * Field counters: a separator is written before every field except the first of a line.
	 */
	private int iHeaderCount;
	private StringBuilder iDataLine;
	private int iDataCount;
	private DecimalFormat iFormat;
	/**
	 * Only stored and read by this class; line endings are not appended here.
	 */
	private boolean iIsWithoutLastEnter;

	public DanReportExportDataCsv(CsvData pData) {
		iFeldTrennzeichen = pData.getFeldTrennzeichen();
		iDezimalTrennzeichen = pData.getDezimalTrennzeichen();
		iFinish = pData.getFinish();
		iHochkommaFuerStrings = pData.getHochkommaFuerStrings();
		iNewLine = pData.getNewLine();
		iDataHandlerFactory = pData.getDataHandlerFactory();
		iHochkommaFuerSerienbrief = pData.isHochkommaFuerSerienbrief();
	}

	public boolean isWithoutLastEnter() {
		return iIsWithoutLastEnter;
	}

	public void setIsWithoutLastEnter(boolean pIsWithoutLastEnter) {
		iIsWithoutLastEnter = pIsWithoutLastEnter;
	}

	/**
	 * Must be called before getModelHeaderValue, because it creates the builder that call appends
	 * to.
	 */
	public String getStartModelHeader() {
		iHeaderLine = new StringBuilder();
		iHeaderCount = 0;
		return null;
	}

	public String getModelHeaderValue(String pColumnName) {
		if (iHeaderCount > 0) {
			iHeaderLine.append(iFeldTrennzeichen);
		}
		iHeaderCount++;
		// The raw name is checked for quoting, but the text written has HTML removed.
		boolean lHochKomma = isHochkommaNotwendig(pColumnName, pColumnName);
		if (lHochKomma) {
			iHeaderLine.append("\"");
		}
		iHeaderLine.append(DanUtil.removeHTML(pColumnName));
		if (lHochKomma) {
			iHeaderLine.append("\"");
		}
		return null;
	}

	/**
	 * Example: with the String flag null, the mail-merge flag false and separator ";", the value
	 * "A-B" is quoted because of "-". Non-String originals never use the String flag.
	 */
	private boolean isHochkommaNotwendig(String pValue, Object pOriginalValue) {
		if (pOriginalValue instanceof String && iHochkommaFuerStrings != null) {
			return iHochkommaFuerStrings;
		} else if (iHochkommaFuerSerienbrief) {
			return pValue.contains(iFeldTrennzeichen) || pValue.contains("\n") || pValue.contains("-") ||
					pValue.contains("\"") || pValue.contains("\\") || pValue.contains("/") || pValue.contains(";") ||
					pValue.contains(",") || pValue.contains(":") || pValue.contains("\t");
		} else {
			return pValue.contains(iFeldTrennzeichen) || pValue.contains("\n") || pValue.contains("-") ||
					pValue.contains("\"");
		}
	}

	/**
	 * Returns only the joined header fields, with neither iFinish nor iNewLine added.
	 */
	public String getFinishModelHeader() {
		return iHeaderLine.toString();
	}

	public String getStartModelDataLine() {
		iDataLine = new StringBuilder();
		iDataCount = 0;
		return null;
	}

	/**
	 * Passed to the handler factory so a custom handler can reuse this exporter's default
	 * conversion and quoting rules.
	 */
	public class CsvDataHandlerParamDefault implements WBModuleReportExportBridge.CsvDataHandlerParam {

		private Object iValue;
		private DanRColumnDef iColumnDef;

		public CsvDataHandlerParamDefault(Object pValue, DanRColumnDef pColumnDef) {
			iValue = pValue;
			iColumnDef = pColumnDef;
		}

		public Object getValue() {
			return iValue;
		}

		public DanRColumnDef getCol() {
			return iColumnDef;
		}

		@Override
		public String getValueAsString() {
			return DanReportExportDataCsv.this.getValueAsString(getValue(), getCol());
		}

		@Override
		public boolean isHochkommaNotwendig(String pValue) {
			return DanReportExportDataCsv.this.isHochkommaNotwendig(pValue, getValue());
		}
	}

	/**
	 * The factory's handler wins when both the factory and its result are non-null.
	 */
	private WBModuleReportExportBridge.ExportDataHandler buildDataHandler(WBModuleReportExportBridge.CsvDataHandlerParam pParam) {
		if (iDataHandlerFactory != null) {
			WBModuleReportExportBridge.ExportDataHandler lDataHandler = iDataHandlerFactory.buildDataHandler(pParam);
			if (lDataHandler != null) {
				return lDataHandler;
			}
		}
		String lValue = pParam.getValueAsString();
		boolean lHochKomma = pParam.isHochkommaNotwendig(lValue);
		return new WBModuleReportExportBridge.ExportDataHandler(lValue, lHochKomma);
	}

	public String getModelDataLineValue(Object pValue, DanRColumnDef lColumnDef) {
		WBModuleReportExportBridge.ExportDataHandler lData = buildDataHandler(new CsvDataHandlerParamDefault(pValue, lColumnDef));

		String lValue = lData.getValue();
		boolean lHochKomma = lData.isHochKomma();

		// Only a whole value of digits in parentheses matches, so "(12)" becomes "[12]" and "()"
		// becomes "[]". The quoting decision was made before this swap.
		if (lValue.matches("[(][0-9]*[)]")) {
			lValue = lValue.replaceAll("[(]", "[");
			lValue = lValue.replaceAll("[)]", "]");
		}

		if (iDataCount > 0) {
			iDataLine.append(iFeldTrennzeichen);
		}
		iDataCount++;
		if (lHochKomma) {
			iDataLine.append("\"");
		}
		iDataLine.append(lValue);
		if (lHochKomma) {
			iDataLine.append("\"");
		}
		return null;
	}

	public String getValueAsString(Object pValue, DanRColumnDef lColumnDef) {
		String lValue;
		// Marks the numeric types whose text may need its decimal separator changed at the end.
		boolean pNumberWithKomma = false;

		if (pValue instanceof DanDate) {
			if (lColumnDef.isZeitSpeichern()) {
				lValue = ((DanDate) pValue).toDateHourMinuteString();
			} else {
				lValue = ((DanDate) pValue).toString();
			}
		} else if (pValue instanceof Money) {
			lValue = DanNumberFormat.moneyFormat((Money) pValue);
			pNumberWithKomma = true;
		} else if (pValue instanceof Prozentsatz) {
			lValue = ((Prozentsatz) pValue).toString();
			pNumberWithKomma = true;
		} else if (pValue instanceof Double) {
			// Rounded to 4 places and then printed with exactly 4 fraction digits, so 1.23456
			// becomes 1.2346 and 2.0 becomes 2.0000.
			lValue = getDoubleFormat().format(DanNumberFormat.round(((Double) pValue).doubleValue(), 4));
			pNumberWithKomma = true;
		} else if (pValue instanceof BigDecimal) {
			lValue = getDoubleFormat().format(DanNumberFormat.round(((BigDecimal) pValue).doubleValue(), 4));
			pNumberWithKomma = true;
		} else if (pValue instanceof Boolean) {
			if (Boolean.TRUE.equals(pValue)) {
				lValue = "ja";
			} else {
				lValue = "nein";
			}
		} else if (pValue != null && isDataTypeValid(pValue.getClass())) {
			lValue = pValue.toString();
		} else {
			lValue = "";
		}
		if (lValue == null) {
			lValue = "";
		} else {
			// Straight quotes are doubled, both typographic quotes become two straight quotes, and
			// the up and down triangles become "^" and "v".
			lValue = DanUtil.replaceAll(lValue, "\"", "\"\"");
			lValue = DanUtil.replaceAll(lValue, "\u201e", "\"\"");
			lValue = DanUtil.replaceAll(lValue, "\u201c", "\"\"");
			lValue = DanUtil.replaceAll(lValue, "\u25B2", "^");
			lValue = DanUtil.replaceAll(lValue, "\u25BC", "v");
		}
		// Every comma in the text is replaced, not only the decimal one.
		if (pNumberWithKomma && !DanUtil.isEmpty(lValue) && iDezimalTrennzeichen.equals(".")) {
			lValue = lValue.replaceAll(",", ".");
		}
		return lValue;
	}

	/**
	 * Created on first use and reused for all Double and BigDecimal values.
	 */
	private DecimalFormat getDoubleFormat() {
		if (iFormat == null) {
			iFormat = DanNumberFormat.buildFormat("###########0.0000");
			iFormat.setMinimumFractionDigits(4);
			iFormat.setMaximumFractionDigits(4);
		}
		return iFormat;
	}

	public String getFinishModelDataLine(String pName) {
		return iDataLine.toString();
	}

	/**
	 * Color, DanBit, icon, paint-object and DanDataObjectWL2Local types export as empty text. A
	 * DanRModel trips the assertion only when assertions are enabled.
	 */
	public boolean isDataTypeValid(Class<?> pColumnClass) {
		assert !DanUtil.isInstanceOf(pColumnClass, DanRModel.class) : "DanRModel darf nicht mit Exportiert werden!!!";
		return !DanUtil.isInstanceOf(pColumnClass, Color.class) &&
				!DanUtil.isInstanceOf(pColumnClass, DanBit.class) &&
				!DanUtil.isInstanceOf(pColumnClass, DanIconContainer.class) &&
				!DanUtil.isInstanceOf(pColumnClass, VPaintObject.class) &&
				!DanUtil.isInstanceOf(pColumnClass, DanDataObjectWL2Local.class);
	}

	public String getFinish() {
		return iFinish;
	}

	/**
	 * iFinish is not final, so this setter can override the value taken from CsvData.
	 */
	public void setFinish(String pFinish) {
		iFinish = pFinish;
	}

	public String getNewLine() {
		return iNewLine;
	}

}
