package dan.stammdaten.businessObjects.util;

import java.text.DecimalFormat;

/** Der Text eines Intervalls "alle X Stunden", ab 24 Stunden in Tagen und Stunden. */
public class WBAlleXStundenHandler
{
	/** z. B. 8 -> "alle 8 Std. ", 36 -> "alle 1 Tag(e) und 12 Std. " */
	public static String getAlleXTageUndStundenText(Double pAlleXStunden)
	{
		// Uses the default locale's decimal separator, with at most two decimals.
		DecimalFormat lFormat = new DecimalFormat("0.##");
		double lStunden = pAlleXStunden.doubleValue();
		// The cast truncates. 50.5 gives 2 days and a rest of 2.5, and 48 gives "alle 2 Tag(e) ".
		// A null argument throws.
		int lTage = (int) (lStunden / 24);
		double lRest = lStunden - lTage * 24;
		if (lTage == 0)
			return "alle " + lFormat.format(lRest) + " Std. ";
		return "alle " + lTage + " Tag(e)" + (lRest > 0 ? " und " + lFormat.format(lRest) + " Std." : "") + " ";
	}
}
