package dan.zippzapp.anamnese.sis;

import java.awt.Color;

/** Farben der SIS: Kopf der Risikomatrix und die Haken der Assessment-Schaltflaechen (aktuell bzw. aelter als der Stand). */
public class SIS_Konstanten {

	/**
	 * Background of the risk matrix header.
	 */
	public static final Color sRisiken = new Color(0xE4, 0xE4, 0xF0);
	public static final Color sCheckbox = new Color(0x2E, 0x9E, 0x3C);
	/**
	 * Tick for assessments older than the Stand.
	 */
	public static final Color sCheckboxOrangeGelb = new Color(0xF0, 0xA8, 0x20);
}
