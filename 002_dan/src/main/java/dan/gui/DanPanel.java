package dan.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel mit GridBagLayout; Komponenten werden ueber addToPanel in ein Raster gelegt.
 */
public class DanPanel extends JPanel {

	public static final int NONE = GridBagConstraints.NONE;
	public static final int HORIZONTAL = GridBagConstraints.HORIZONTAL;
	public static final int VERTICAL = GridBagConstraints.VERTICAL;
	public static final int BOTH = GridBagConstraints.BOTH;

	public static final int DEFAULT_MARGIN = 3;

	/**
	 * Margin applied as top and left inset of every component, DEFAULT_MARGIN 3 unless changed.
	 */
	private int iMargin = DEFAULT_MARGIN;
	/**
	 * Non-null only until the next addToPanel. buildInsets resets both one-time margins.
	 */
	private Integer iMarginLeftOnce;
	private Integer iMarginTopOnce;
	/**
	 * -1 matches no column or row, so no right or bottom margin by default.
	 */
	private int iMarginRightColumnNr = -1;
	private int iMarginBottomRowNr = -1;
	private boolean iMarginNegative;
	/**
	 * Highest row occupied so far. finishPanelVertically places its filler below it.
	 */
	private int iMaxRow = -1;

	public DanPanel() {
		super(new GridBagLayout());
	}

	public DanPanel(LayoutManager pLayout) {
		super(pLayout);
	}

	/** Setzt wieder das Standard-GridBagLayout */
	public void initDefaultLayout() {
		setLayout(new GridBagLayout());
	}

	/** Unterpanel: Komponenten ohne Abstand zum Rand */
	public void setSubPanel() {
		iMargin = 0;
	}

	public void setMargin(int pMargin) {
		iMargin = pMargin;
	}

	/** Linker Abstand nur fuer das naechste addToPanel */
	public DanPanel setMarginLeftOnce(int pMargin) {
		iMarginLeftOnce = pMargin;
		return this;
	}

	/** Oberer Abstand nur fuer das naechste addToPanel */
	public DanPanel setMarginTopOnce(int pMargin) {
		iMarginTopOnce = pMargin;
		return this;
	}

	/** Komponenten dieser Spalte erhalten auch rechts einen Abstand */
	public void setMarginRightColumnNr(int pColumnNr) {
		iMarginRightColumnNr = pColumnNr;
	}

	/** Komponenten dieser Zeile erhalten auch unten einen Abstand */
	public void setMarginBottomRowNrColumnNr(int pRowNr) {
		iMarginBottomRowNr = pRowNr;
	}

	/** Negativer Rand: Komponenten ruecken um den Abstand zusammen */
	public void setMarginNegative(boolean pNegative) {
		iMarginNegative = pNegative;
	}

	public void addToPanel(Component pComponent, int pX, int pY) {
		addToPanel(pComponent, pX, pY, 1, 1, NONE);
	}

	public void addToPanel(Component pComponent, int pX, int pY, int pFill) {
		addToPanel(pComponent, pX, pY, 1, 1, pFill);
	}

	public void addToPanel(Component pComponent, int pX, int pY, int pWidth, int pFill) {
		addToPanel(pComponent, pX, pY, pWidth, 1, pFill);
	}

	public void addToPanel(Component pComponent, int pX, int pY, int pWidth, int pHeight, int pFill) {
		// A direction that is filled also gets weight 1.0, so the component takes spare space in
		// that direction. With NONE, both weights are 0.
		double lWeightX = (pFill == HORIZONTAL || pFill == BOTH) ? 1.0 : 0.0;
		double lWeightY = (pFill == VERTICAL || pFill == BOTH) ? 1.0 : 0.0;
		add(pComponent, new GridBagConstraints(pX, pY, pWidth, pHeight, lWeightX, lWeightY, GridBagConstraints.NORTHWEST, pFill,
				buildInsets(pX, pY), 0, 0));
		// A component spanning several rows counts with its last row. Example: pY 2, height 3
		// gives row 4.
		iMaxRow = Math.max(iMaxRow, pY + pHeight - 1);
	}

	/** Ein Eingabeelement mit Beschriftung (ohne Beschriftung null) */
	public interface LabeledField {
		Component getFieldComponent();

		Component getLabelComponent();
	}

	/** Beschriftung (Breite, Fuellung) in Spalte pX, Eingabeelement (Breite, Fuellung) rechts daneben */
	public void addToPanel(LabeledField pField, int pX, int pY, int pLabelWidth, int pLabelFill, int pFieldWidth, int pFieldFill) {
		addToPanel(pField, pX, pY, pLabelWidth, 1, pLabelFill, pFieldWidth, 1, pFieldFill);
	}

	/** Beschriftung und Eingabeelement mit je eigener Breite, Hoehe und Fuellung */
	public void addToPanel(LabeledField pField, int pX, int pY, int pLabelWidth, int pLabelHeight, int pLabelFill, int pFieldWidth,
			int pFieldHeight, int pFieldFill) {
		int lX = pX;
		// Without a label, the field starts directly at pX. Otherwise it starts pLabelWidth
		// columns further right.
		if (pField.getLabelComponent() != null) {
			addToPanel(pField.getLabelComponent(), lX, pY, pLabelWidth, pLabelHeight, pLabelFill);
			lX += pLabelWidth;
		}
		addToPanel(pField.getFieldComponent(), lX, pY, pFieldWidth, pFieldHeight, pFieldFill);
	}

	private Insets buildInsets(int pX, int pY) {
		// With a negative margin, insets become negative. Example: margin 3 gives -3, so
		// components overlap by that amount.
		int lMargin = iMarginNegative ? -iMargin : iMargin;
		int lTop = iMarginTopOnce != null ? iMarginTopOnce : lMargin;
		int lLeft = iMarginLeftOnce != null ? iMarginLeftOnce : lMargin;
		// Right and bottom margins apply only in the column and row chosen by the setters.
		int lRight = pX == iMarginRightColumnNr ? lMargin : 0;
		int lBottom = pY == iMarginBottomRowNr ? lMargin : 0;
		// Cleared after every add, so a one-time margin affects exactly one component.
		iMarginTopOnce = null;
		iMarginLeftOnce = null;
		return new Insets(lTop, lLeft, lBottom, lRight);
	}

	/** Fuellt den Rest des Panels nach unten auf, damit die Komponenten oben stehen */
	public void finishPanelVertically() {
		finishPanelVertically(false);
	}

	public void finishPanelVertically(boolean pAlsoHorizontal) {
		// Filler with vertical weight 1.0 below the last row takes the spare height, so the
		// components stay at the top.
		add(new DanLabel(), new GridBagConstraints(0, iMaxRow + 1, 1, 1, pAlsoHorizontal ? 1.0 : 0.0, 1.0,
				GridBagConstraints.NORTHWEST, pAlsoHorizontal ? BOTH : VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		// Each call adds another filler row below the previous one.
		iMaxRow++;
	}

	public boolean isEmpty() {
		return getComponentCount() == 0;
	}
}
