package dan.controlling.basic;

import java.awt.Font;

import dan.gui.DanLabel;

/**
 * Beschriftung ueber mehrere Zeilen: ein Text, der mit "&lt;html&gt;" beginnt, darf Zeilenumbrueche (&lt;br&gt;) haben und
 * wird bei fester Breite (pBreite &gt; 0, pUmbrechen) umbrochen; wahlweise fett und mit dem Text als Tooltip.
 */
public class DanLabelMultiLine extends DanLabel {

	private final int iBreite;
	private final boolean iUmbrechen;
	private boolean iTooltipMirror;

	/** pBreite: Breite in Pixeln, -1 ohne feste Breite */
	public DanLabelMultiLine(String pText, int pBreite, boolean pUmbrechen, boolean pFett) {
		iBreite = pBreite;
		iUmbrechen = pUmbrechen;
		setFont(getFont().deriveFont(pFett ? Font.BOLD : Font.PLAIN));
		setTextMultiLine(pText);
	}

	/** Der Tooltip zeigt den Text (fuer Texte, die nicht ganz in das Feld passen) */
	public void setTooltipMirrorEnabled(boolean pEnabled) {
		iTooltipMirror = pEnabled;
		setTextMultiLine(getText());
	}

	public void setTextMultiLine(String pText) {
		String lText = pText == null ? "" : pText;
		// Only HTML text that is not already wrapped gets a div. The second check stops a repeated
		// call, such as from setTooltipMirrorEnabled, from nesting a second div. With width 200,
		// "<html>a<br>b" becomes "<html><div style='width:200px'>a<br>b</div>".
		if (iUmbrechen && iBreite > 0 && lText.startsWith("<html>") && !lText.startsWith("<html><div")) {
			lText = "<html><div style='width:" + iBreite + "px'>" + lText.substring("<html>".length()) + "</div>";
		}
		setText(lText);
		// Empty text sets no tooltip at all.
		setToolTipText(iTooltipMirror && !lText.isEmpty() ? lText : null);
	}
}
