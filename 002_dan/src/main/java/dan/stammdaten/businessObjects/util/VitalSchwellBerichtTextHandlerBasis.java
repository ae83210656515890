package dan.stammdaten.businessObjects.util;

import dan.stammdaten.businessObjects.SchwellenParameter;
import dan.stammdaten.businessObjects.Vitalwert;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/** Baut den Berichtstext zu Vitalwerten, die ihre Schwellen unter- oder ueberschreiten. */
public class VitalSchwellBerichtTextHandlerBasis
{
	/**
	 * Eine Zeile je Wert aus pListe (Spalte, Bezeichnung, Einheit), der unter dem Minimum oder ueber
	 * dem Maximum liegt; leer, wenn keiner oder keine Schwellen vorhanden sind.
	 */
	public String buildSchwellwertBerichtText(List<String[]> pListe, Vitalwert pVitalwert, SchwellenParameter pSchwellen, Locale pLocale)
	{
		// Null thresholds give an empty text before any value is read.
		StringBuilder lText = new StringBuilder();
		if (pSchwellen == null)
			return "";
		NumberFormat lFormat = NumberFormat.getNumberInstance(pLocale);
		for (String[] lWert : pListe)
		{
			// lWert holds the column, the label and the unit. A missing measured value is skipped.
			Number lIst = (Number) pVitalwert.getValue(lWert[0]);
			if (lIst == null)
				continue;
			// Both limit columns are derived from the value column and must hold Double.
			Double lMin = (Double) pSchwellen.getValue(SchwellenParameter.getMinSpalte(lWert[0]));
			Double lMax = (Double) pSchwellen.getValue(SchwellenParameter.getMaxSpalte(lWert[0]));
			String lGrenze = null;
			// Comparisons are strict, so a value equal to a limit is not reported. The minimum is
			// checked first, so at most one limit is named per value.
			if (lMin != null && lIst.doubleValue() < lMin.doubleValue())
				lGrenze = "unter dem Minimum von " + lFormat.format(lMin);
			else if (lMax != null && lIst.doubleValue() > lMax.doubleValue())
				lGrenze = "über dem Maximum von " + lFormat.format(lMax);
			if (lGrenze != null)
			{
				if (lText.length() > 0)
					lText.append("\n");
				// For example: "Puls 45 /min liegt unter dem Minimum von 50 /min."
				lText.append(lWert[1]).append(" ").append(lFormat.format(lIst)).append(" ").append(lWert[2])
					.append(" liegt ").append(lGrenze).append(" ").append(lWert[2]).append(".");
			}
		}
		return lText.toString();
	}
}
