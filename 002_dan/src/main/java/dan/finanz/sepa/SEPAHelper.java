package dan.finanz.sepa;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Hilfsfunktionen für die Werte in SEPA-Dokumenten */
public class SEPAHelper
{
	/** Umlaute und ß in ihre Umschreibung, da der SEPA-Zeichensatz sie nicht sicher zulässt */
	public static String replaceUmlaute(String pText)
	{
		if (pText == null)
		{
			return null;
		}
		// Only these seven characters are rewritten. Other non-ASCII characters stay as they are.
		return pText.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("Ä", "Ae").replace("Ö", "Oe")
			.replace("Ü", "Ue").replace("ß", "ss");
	}

	public static boolean isEmtpy(String pText)
	{
		// Text made only of whitespace counts as empty.
		return (pText == null) || pText.trim().isEmpty();
	}

	/** Betrag im XML-Format: Punkt als Dezimaltrenner, zwei Nachkommastellen */
	static String toBetragString(BigDecimal pBetrag)
	{
		// Rounding is HALF_UP with a dot as decimal separator: 10.005 becomes "10.01", and 7
		// becomes "7.00".
		return pBetrag.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
