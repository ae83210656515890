/*
 * Lays a report document out as printable pages in two phases. First, generate measures the fonts
 * on an off-screen image. Then writeBody, writeModel, writeLine and writeTableHeader move the
 * shared cursor iY down and add drawing steps (Op objects) to the last page in iPages, opening a
 * new page whenever the next step would pass iBottom. Footers are added only after the whole body
 * is laid out, because each one states the total page count. Each page's step list then becomes an
 * OpPage that replays the steps when printed, and the layout fields are only meaningful during a
 * generate call.
 */
package dan.project.reporter.core.page;

import dan.project.reporter.core.builder.DanRGeneralSettings;
import dan.project.reporter.core.data.DanRAreaData;
import dan.project.reporter.core.data.DanRDocumentData;
import dan.project.reporter.core.definition.DanRDocumentDef;
import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.util.DanRReportDocument;
import dan.util.DanDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Setzt ein Dokument auf Seiten: Titel, Kopfzeilen und Konstanten, dann Kopf- und Hauptmodell.
 * Kopf- oder Hauptmodell mit genau einer Zeile wird als Liste "Spalte: Wert" gesetzt, sonst als Tabelle mit
 * Spaltenkoepfen, die auf jeder Folgeseite wiederholt werden. Untermodelle stehen eingerueckt
 * unter ihrer Zeile. Jede Seite bekommt einen Fuss mit Titel, Bewohner und Seitenzahl.
 */
public class DanRBookGenerator {

	/**
	 * Indent, in points, for each nesting level of sub-models; each level of recursion also
	 * narrows the available width by this amount.
	 */
	private static final double fEINRUECKUNG = 12;
	/**
	 * Padding inside table cells: text is inset by it on both sides, so the wrap width is the
	 * column width minus twice this value.
	 */
	private static final double fZELLRAND = 2;

	private final DanRReportDocument iDocument;
	private final DanRGeneralSettings iSettings;

	// waehrend generate()
	private PageFormat iFormat;
	protected Font iFont;
	protected Font iBold;
	private FontMetrics iMetrics;
	private FontMetrics iBoldMetrics;
	/**
	 * One list of drawing steps per page; the last list is the page being filled and is the one
	 * page() returns.
	 */
	private ArrayList<ArrayList<Op>> iPages;
	/**
	 * Vertical cursor where the next content starts; newPage resets it to the top of the imageable
	 * area.
	 */
	private double iY;
	/**
	 * Lowest y that body content may reach; the two line heights below it are kept free for the
	 * footer.
	 */
	private double iBottom;

	public DanRBookGenerator(DanRReportDocument pDocument, DanRGeneralSettings pSettings) {
		iDocument = pDocument;
		iSettings = pSettings;
	}

	public DanRReportDocument getDocument() {
		return iDocument;
	}

	public DanRBook generate() throws Exception {
		iFormat = iSettings.getPageFormat();
		iFont = iSettings.getFont();
		iBold = iFont.deriveFont(Font.BOLD);
		// Measuring on a 1x1 image gives font metrics before any printer Graphics exists; the
		// graphics is disposed as soon as both metrics are taken.
		Graphics2D lMeasure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		iMetrics = lMeasure.getFontMetrics(iFont);
		iBoldMetrics = lMeasure.getFontMetrics(iBold);
		lMeasure.dispose();
		iPages = new ArrayList<ArrayList<Op>>();
		// Example: with imageable Y 36, height 720 and line height 14, body content stops at 728,
		// which leaves 28 points for the footer rule and text.
		iBottom = iFormat.getImageableY() + iFormat.getImageableHeight() - 2 * iMetrics.getHeight();

		DanRDocumentData lDocumentData = new DanRDocumentData(new DanRDocumentDef(iDocument.getReportName(), this));
		// Must run before writeBody, because page() reads the last entry of iPages and would fail
		// on an empty list.
		newPage();
		writeBody(iFormat.getImageableX(), iFormat.getImageableWidth(), lDocumentData);

		DanRBook lBook = new DanRBook();
		// Footers are written only now, since "Seite i von n" needs the final page count n.
		for (int i = 0; i < iPages.size(); i++) {
			ArrayList<Op> lOps = iPages.get(i);
			writeFooter(lOps, i + 1, iPages.size());
			lBook.addPage(iFormat, new OpPage(lOps), lDocumentData);
		}
		return lBook;
	}

	/** Der Inhalt der Seiten: Titel, Kopfzeilen und Konstanten, dann Kopf- und Hauptmodell; eine Vorlage setzt ihren eigenen Aufbau */
	protected void writeBody(double pX, double pWidth, DanRDocumentData pDocumentData) throws Exception {
		if (iDocument.getTitle() != null) {
			// The title is 5 points larger than the bold body font; 1.2 times its size is reserved
			// above the baseline and 0.6 times below.
			Font lTitleFont = iBold.deriveFont(iBold.getSize2D() + 5);
			iY += lTitleFont.getSize2D() * 1.2;
			page().add(new TextOp(pX, iY, lTitleFont, iDocument.getTitle()));
			iY += lTitleFont.getSize2D() * 0.6;
		}
		for (Object lHeaderObject : iDocument.getHeaderObjects()) {
			writeLine(pX, pWidth, iBold, String.valueOf(lHeaderObject));
		}
		for (Map.Entry<String, Object> lConstant : iDocument.getConstants().entrySet()) {
			writeLine(pX, pWidth, iFont, lConstant.getKey() + ": " + toText(lConstant.getValue()));
		}
		iY += iMetrics.getHeight() / 2d;
		// The header model comes first, then the main model; each drawn model is followed by a
		// full-line gap, and a null model is skipped.
		for (DanRModel lModel : new DanRModel[] { iDocument.getHeaderModel(), iDocument.getMainModel() }) {
			if (lModel != null) {
				writeModel(lModel, pX, pWidth, pDocumentData, true);
				iY += iMetrics.getHeight();
			}
		}
	}

	/**
	 * Precondition: newPage has run at least once in this generate call.
	 */
	private ArrayList<Op> page() {
		return iPages.get(iPages.size() - 1);
	}

	private void newPage() {
		iPages.add(new ArrayList<Op>());
		iY = iFormat.getImageableY();
	}

	private void writeFooter(ArrayList<Op> pOps, int pPage, int pPages) {
		// The footer baseline sits one descent above the bottom of the imageable area, and the
		// gray rule one line height above that, both inside the space that iBottom leaves free.
		double lY = iFormat.getImageableY() + iFormat.getImageableHeight() - iMetrics.getDescent();
		double lX = iFormat.getImageableX();
		double lRight = lX + iFormat.getImageableWidth();
		pOps.add(new LineOp(lX, lY - iMetrics.getHeight(), lRight, lY - iMetrics.getHeight(), Color.GRAY));
		// The left footer text is the title, the resident, or both joined by " - "; with neither
		// it stays empty, and TextOp then draws nothing.
		String lLeft = (iDocument.getTitle() == null) ? "" : iDocument.getTitle();
		if (iDocument.getBewohner() != null) {
			lLeft += (lLeft.isEmpty() ? "" : " - ") + iDocument.getBewohner();
		}
		pOps.add(new TextOp(lX, lY, iFont, lLeft));
		String lSeite = "Seite " + pPage + " von " + pPages;
		// Right-aligned: the text starts its own measured width before the right edge.
		pOps.add(new TextOp(lRight - iMetrics.stringWidth(lSeite), lY, iFont, lSeite));
	}

	/** Eine umbrochene Zeile Text, bei Bedarf auf einer neuen Seite. */
	protected void writeLine(double pX, double pWidth, Font pFont, String pText) {
		// An identity check: only the exact iBold instance gets the bold metrics, and every other
		// font is measured with the regular ones.
		FontMetrics lMetrics = (pFont == iBold) ? iBoldMetrics : iMetrics;
		for (String lLine : wrap(pText, lMetrics, pWidth)) {
			// The page break is checked for each wrapped line, so a long text can continue on the
			// next page.
			if (iY + lMetrics.getHeight() > iBottom) {
				newPage();
			}
			iY += lMetrics.getHeight();
			// TextOp takes a baseline: the cursor moves down a full line height, and the text is
			// then placed one descent above the new cursor.
			page().add(new TextOp(pX, iY - lMetrics.getDescent(), pFont, lLine));
		}
	}

	/**
	 * Registers area data for every model, including sub-models. Columns whose definition is
	 * itself a DanRModelDef are treated as sub-models and drawn below their row; all other visible
	 * columns become table columns, weighted by their widths.
	 */
	protected void writeModel(DanRModel pModel, double pX, double pWidth, DanRDocumentData pDocumentData, boolean pOberstes) throws Exception {
		pDocumentData.addAreaData(new DanRAreaData(pModel));
		DanRModelDef lModelDef = pModel.getModelDef();
		ArrayList<Integer> lColumns = new ArrayList<Integer>();
		ArrayList<Integer> lSubModels = new ArrayList<Integer>();
		double lSum = 0;
		for (int i = 0; i < lModelDef.getColumnCount(); i++) {
			DanRColumnDef lColumnDef = lModelDef.getColumnDef(i);
			if (lColumnDef instanceof DanRModelDef) {
				lSubModels.add(i);
			} else if (lColumnDef.isVisible()) {
				lColumns.add(i);
				lSum += lColumnDef.getWidth();
			}
		}
		// Example: a top-level model with one row and the columns Name and Zimmer prints "Name:
		// ..." and "Zimmer: ..." as separate lines, skipping null values; a column with an empty
		// name prints only its value.
		if (pOberstes && pModel.getRowCount() == 1 && !lColumns.isEmpty()) {
			for (int lColumn : lColumns) {
				Object lValue = pModel.getValueAt(0, lColumn);
				if (lValue != null) {
					String lName = lModelDef.getColumnDef(lColumn).getName();
					writeLine(pX, pWidth, iFont, (lName.isEmpty() ? "" : lName + ": ") + toText(lValue, lModelDef.getColumnDef(lColumn)));
				}
			}
			writeSubModels(pModel, 0, lSubModels, pX, pWidth, pDocumentData);
			return;
		}
		double[] lWidths = new double[lColumns.size()];
		for (int i = 0; i < lWidths.length; i++) {
			double lColumnWidth = lModelDef.getColumnDef(lColumns.get(i)).getWidth();
			// Example: column widths 10 and 30 on a width of 400 give 100 and 300; if the widths
			// sum to 0, each of the n columns gets 400/n.
			lWidths[i] = pWidth * ((lSum > 0) ? lColumnWidth / lSum : 1d / lWidths.length);
		}
		if (!lColumns.isEmpty()) {
			writeTableHeader(lModelDef, lColumns, lWidths, pX, pWidth);
		}
		for (int lRow = 0; lRow < pModel.getRowCount(); lRow++) {
			// A model with no visible columns draws no header and no row lines, only the
			// sub-models of each row.
			if (!lColumns.isEmpty()) {
				ArrayList<ArrayList<String>> lCells = new ArrayList<ArrayList<String>>();
				ArrayList<Icon> lIcons = new ArrayList<Icon>();
				int lLines = 1;
				double lIconHeight = 0;
				// Every cell is wrapped before drawing, because the row height and the page break
				// depend on the tallest cell.
				for (int i = 0; i < lWidths.length; i++) {
					Object lValue = pModel.getValueAt(lRow, lColumns.get(i));
					Icon lIcon = toIcon(lValue);
					lIcons.add(lIcon);
					lIconHeight = Math.max(lIconHeight, (lIcon == null) ? 0 : lIcon.getIconHeight());
					ArrayList<String> lCell = wrap(toText(lValue, lModelDef.getColumnDef(lColumns.get(i))), iMetrics, lWidths[i] - 2 * fZELLRAND);
					lCells.add(lCell);
					lLines = Math.max(lLines, lCell.size());
				}
				// Example: three wrapped lines at line height 14 and no icon give 3 × 14 + 2 = 44
				// points.
				double lHeight = Math.max(lLines * iMetrics.getHeight(), lIconHeight) + fZELLRAND;
				if (iY + lHeight > iBottom) {
					// The column headers are repeated on the new page so the continued table stays
					// labelled.
					newPage();
					writeTableHeader(lModelDef, lColumns, lWidths, pX, pWidth);
				}
				double lCellX = pX;
				for (int i = 0; i < lWidths.length; i++) {
					Object lValue = pModel.getValueAt(lRow, lColumns.get(i));
					double lTextX = lCellX + fZELLRAND;
					if (lIcons.get(i) != null) {
						// An icon sits at the left of its cell, and the text moves right by the
						// icon's width plus the padding.
						page().add(new IconOp(lTextX, iY + fZELLRAND / 2, lIcons.get(i)));
						lTextX += lIcons.get(i).getIconWidth() + fZELLRAND;
					}
					ArrayList<String> lCell = lCells.get(i);
					for (int lLine = 0; lLine < lCell.size(); lLine++) {
						double lX = lTextX;
						// Numbers are right-aligned line by line against the cell's right padding;
						// other values stay left-aligned.
						if (lValue instanceof Number) {
							lX = lCellX + lWidths[i] - fZELLRAND - iMetrics.stringWidth(lCell.get(lLine));
						}
						page().add(new TextOp(lX, iY + (lLine + 1) * iMetrics.getHeight() - iMetrics.getDescent(), iFont, lCell.get(lLine)));
					}
					lCellX += lWidths[i];
				}
				iY += lHeight;
				// A light rule under every row separates it from the next row or from its
				// sub-models.
				page().add(new LineOp(pX, iY, pX + pWidth, iY, Color.LIGHT_GRAY));
			}
			writeSubModels(pModel, lRow, lSubModels, pX, pWidth, pDocumentData);
		}
	}

	private void writeSubModels(DanRModel pModel, int pRow, ArrayList<Integer> pSubModels, double pX, double pWidth,
			DanRDocumentData pDocumentData) throws Exception {
		// Sub-model values that are not models, or that have no rows, are skipped. The recursion
		// passes false for pOberstes, so even a one-row sub-model is drawn as a table.
		for (int lColumn : pSubModels) {
			Object lValue = pModel.getValueAt(pRow, lColumn);
			if (lValue instanceof DanRModel && ((DanRModel) lValue).getRowCount() > 0) {
				writeModel((DanRModel) lValue, pX + fEINRUECKUNG, pWidth - fEINRUECKUNG, pDocumentData, false);
			}
		}
	}

	private void writeTableHeader(DanRModelDef pModelDef, ArrayList<Integer> pColumns, double[] pWidths, double pX, double pWidth) {
		ArrayList<ArrayList<String>> lCells = new ArrayList<ArrayList<String>>();
		int lLines = 1;
		for (int i = 0; i < pWidths.length; i++) {
			ArrayList<String> lCell = wrap(pModelDef.getColumnDef(pColumns.get(i)).getName(), iBoldMetrics, pWidths[i] - 2 * fZELLRAND);
			lCells.add(lCell);
			lLines = Math.max(lLines, lCell.size());
		}
		double lHeight = lLines * iBoldMetrics.getHeight() + fZELLRAND;
		// Room is required for the header plus one body line, so a header is never left alone at
		// the bottom of a page.
		if (iY + lHeight + iMetrics.getHeight() > iBottom) {
			newPage();
		}
		// The background is added before the header texts; steps paint in list order, so the text
		// ends up on top of it.
		page().add(new RectOp(pX, iY, pWidth, lHeight, new Color(230, 230, 230)));
		double lCellX = pX;
		for (int i = 0; i < pWidths.length; i++) {
			for (int lLine = 0; lLine < lCells.get(i).size(); lLine++) {
				page().add(new TextOp(lCellX + fZELLRAND, iY + (lLine + 1) * iBoldMetrics.getHeight() - iBoldMetrics.getDescent(), iBold,
						lCells.get(i).get(lLine)));
			}
			lCellX += pWidths[i];
		}
		iY += lHeight;
	}

	private static Icon toIcon(Object pValue) {
		if (pValue instanceof Icon) {
			return (Icon) pValue;
		}
		if (pValue instanceof JLabel) {
			return ((JLabel) pValue).getIcon();
		}
		return null;
	}

	/** Der Text eines Werts der Spalte: in einer Datumsspalte das Datum, auch wenn der Wert eine Uhrzeit ist (DanTime), mit Uhrzeit, wenn die Spalte sie speichert */
	static String toText(Object pValue, DanRColumnDef pColumnDef) {
		// Only a DanDate value in a DanDate column gets date formatting; every other combination
		// goes to toText(Object).
		return pColumnDef.getColumnClass() == DanDate.class && pValue instanceof DanDate
				? (pColumnDef.isZeitSpeichern() ? ((DanDate) pValue).toDateHourMinuteString() : ((DanDate) pValue).toDateString()) : toText(pValue);
	}

	/** Der Text eines Werts im Ausdruck; HTML-Auszeichnungen fallen weg. */
	static String toText(Object pValue) {
		// Icons and models give empty text because they are drawn in other ways: icons as IconOp,
		// models as indented sub-models.
		if (pValue == null || pValue instanceof Icon || pValue instanceof DanRModel) {
			return "";
		}
		if (pValue instanceof JLabel) {
			// Tags are removed by a regex; for example, a label text of "<html><b>neu</b></html>"
			// prints as "neu".
			return (((JLabel) pValue).getText() == null) ? "" : ((JLabel) pValue).getText().replaceAll("<[^>]*>", "");
		}
		if (pValue instanceof Boolean) {
			return ((Boolean) pValue) ? "ja" : "nein";
		}
		if (pValue instanceof Double) {
			// Only Double gets German formatting, so 1234.5 prints as "1.234,5"; other number
			// types go through String.valueOf.
			return NumberFormat.getInstance(Locale.GERMANY).format(pValue);
		}
		return String.valueOf(pValue).replaceAll("<[^>]*>", "");
	}

	/** Bricht den Text an Leerzeichen und Zeilenenden um, zu lange Woerter zeichenweise. */
	static ArrayList<String> wrap(String pText, FontMetrics pMetrics, double pWidth) {
		ArrayList<String> lLines = new ArrayList<String>();
		// The limit -1 keeps trailing empty parts, so "a\n" gives two lines, the second one empty.
		for (String lParagraph : pText.split("\r?\n", -1)) {
			StringBuilder lLine = new StringBuilder();
			for (String lWord : lParagraph.split(" ")) {
				// Greedy filling: a word joins the current line as long as the joined text fits
				// the width.
				String lCandidate = (lLine.length() == 0) ? lWord : lLine + " " + lWord;
				if (pMetrics.stringWidth(lCandidate) <= pWidth) {
					lLine.setLength(0);
					lLine.append(lCandidate);
					continue;
				}
				// A word that does not fit closes the current line and is then added character by
				// character. Example, with each character one unit wide and a width of 4: "ab
				// cdefg" gives "ab", then "cdef", and "g" stays open for the next word.
				if (lLine.length() > 0) {
					lLines.add(lLine.toString());
					lLine.setLength(0);
				}
				for (char lChar : lWord.toCharArray()) {
					// The length check lets a single character wider than pWidth still be placed
					// alone, instead of producing endless empty lines.
					if (lLine.length() > 0 && pMetrics.stringWidth(lLine.toString() + lChar) > pWidth) {
						lLines.add(lLine.toString());
						lLine.setLength(0);
					}
					lLine.append(lChar);
				}
			}
			// Each paragraph adds its last line even when it is empty, so the result is never
			// empty: "" gives one empty line.
			lLines.add(lLine.toString());
		}
		return lLines;
	}

	private interface Op {
		void paint(Graphics2D pGraphics);
	}

	private static class TextOp implements Op {
		private final double iX;
		private final double iY;
		private final Font iFont;
		private final String iText;

		TextOp(double pX, double pY, Font pFont, String pText) {
			iX = pX;
			iY = pY;
			iFont = pFont;
			iText = pText;
		}

		@Override
		public void paint(Graphics2D pGraphics) {
			// Empty texts are skipped, such as the left footer of a document with neither a title
			// nor a resident.
			if (!iText.isEmpty()) {
				pGraphics.setColor(Color.BLACK);
				pGraphics.setFont(iFont);
				pGraphics.drawString(iText, (float) iX, (float) iY);
			}
		}
	}

	private static class LineOp implements Op {
		private final double iX1;
		private final double iY1;
		private final double iX2;
		private final double iY2;
		private final Color iColor;

		LineOp(double pX1, double pY1, double pX2, double pY2, Color pColor) {
			iX1 = pX1;
			iY1 = pY1;
			iX2 = pX2;
			iY2 = pY2;
			iColor = pColor;
		}

		@Override
		public void paint(Graphics2D pGraphics) {
			pGraphics.setColor(iColor);
			pGraphics.draw(new java.awt.geom.Line2D.Double(iX1, iY1, iX2, iY2));
		}
	}

	private static class RectOp implements Op {
		private final java.awt.geom.Rectangle2D iRect;
		private final Color iColor;

		RectOp(double pX, double pY, double pWidth, double pHeight, Color pColor) {
			iRect = new java.awt.geom.Rectangle2D.Double(pX, pY, pWidth, pHeight);
			iColor = pColor;
		}

		@Override
		public void paint(Graphics2D pGraphics) {
			pGraphics.setColor(iColor);
			pGraphics.fill(iRect);
		}
	}

	private static class IconOp implements Op {
		private final double iX;
		private final double iY;
		private final Icon iIcon;

		IconOp(double pX, double pY, Icon pIcon) {
			iX = pX;
			iY = pY;
			iIcon = pIcon;
		}

		@Override
		public void paint(Graphics2D pGraphics) {
			// The copy keeps the translation from affecting the steps painted after this one.
			Graphics2D lGraphics = (Graphics2D) pGraphics.create();
			lGraphics.translate(iX, iY);
			iIcon.paintIcon(null, lGraphics, 0, 0);
			lGraphics.dispose();
		}
	}

	/** Eine gesetzte Seite, die beim Drucken ihre Zeichenschritte wiederholt. */
	private static class OpPage implements Printable {
		private final ArrayList<Op> iOps;

		OpPage(ArrayList<Op> pOps) {
			iOps = pOps;
		}

		@Override
		public int print(java.awt.Graphics pGraphics, PageFormat pFormat, int pPageIndex) {
			Graphics2D lGraphics = (Graphics2D) pGraphics;
			lGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			lGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			for (Op lOp : iOps) {
				lOp.paint(lGraphics);
			}
			// Returns PAGE_EXISTS for any index, because each OpPage holds exactly one laid-out
			// page.
			return PAGE_EXISTS;
		}
	}
}
