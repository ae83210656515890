/*
 * Builds the page format and font for a report: an A4 sheet with the same margin on all four
 * sides, turned to landscape when the flag is set, and a plain sans-serif font in the configured
 * size.
 */
package dan.project.reporter.core.builder;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

/** Allgemeine Einstellungen fuer den Aufbau eines Reports: Seite, Raender und Schrift. */
public class DanRGeneralSettings {

	/** A4 in Punkt (1/72 Zoll). */
	private static final double fA4_BREITE = 595.28;
	private static final double fA4_HOEHE = 841.89;

	private boolean iQuerformat;
	private double iRand = 42.5;
	private int iSchriftgroesse = 9;

	public void setQuerformat(boolean pQuerformat) {
		iQuerformat = pQuerformat;
	}

	public Font getFont() {
		return new Font(Font.SANS_SERIF, Font.PLAIN, iSchriftgroesse);
	}

	public PageFormat getPageFormat() {
		Paper lPaper = new Paper();
		lPaper.setSize(fA4_BREITE, fA4_HOEHE);
		// With the margin of 42.5 the printable area starts at (42.5, 42.5) and is 510.28 wide and
		// 756.89 high. The paper keeps its portrait size, and only the orientation set below turns
		// it.
		lPaper.setImageableArea(iRand, iRand, fA4_BREITE - 2 * iRand, fA4_HOEHE - 2 * iRand);
		PageFormat lFormat = new PageFormat();
		lFormat.setPaper(lPaper);
		lFormat.setOrientation(iQuerformat ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		return lFormat;
	}
}
