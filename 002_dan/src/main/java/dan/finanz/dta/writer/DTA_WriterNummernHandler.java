package dan.finanz.dta.writer;

import dan.stammdaten.businessObjects.Arzt;
import dan.util.DanUtil;

/** Pruefung der Nummern eines Arztes (Vertragsarzt-, Betriebsstaettennummer) fuer die DTA-Felder */
public interface DTA_WriterNummernHandler
{
	/**
	 * Die Nummer ohne Leerzeichen; null ohne Nummer. Ist sie laenger als das Feld, kommt eine Fehlermeldung mit Arzt
	 * und Bezeichnung der Nummer in den Container und die Nummer wird nicht verwendet (null).
	 */
	default String getArztNummer(String pNummer, int pMaxLaenge, DTA_Container pContainer, Arzt pArzt, String pBezeichnung)
	{
		if (DanUtil.isEmpty(pNummer))
		{
			return null;
		}
		// Only spaces are removed before the length check: "123 456 78" becomes "12345678", length
		// 8.
		String lNummer = pNummer.replace(" ", "");
		if (lNummer.length() > pMaxLaenge)
		{
			// Fills the placeholders <ARZT>, <NUMMER> and <LAENGE> of the resource text. A missing
			// key throws MissingResourceException.
			pContainer.addFehler(pContainer.getResource().getString("error.export.arzt.nummer").replace("<ARZT>", String.valueOf(pArzt))
				.replace("<NUMMER>", pBezeichnung + " " + lNummer).replace("<LAENGE>", String.valueOf(pMaxLaenge)));
			return null;
		}
		return lNummer;
	}
}
