package dan.gui;

import javax.swing.JComponent;

import dan.util.DanScreenSize;

/** Legt den Inhalt einer Maske in einen Scrollbereich (auf kleinen Bildschirmen mit festen Groessen). */
public class DanScrollerHandler {

	private final JComponent iInhalt;

	public DanScrollerHandler(JComponent pInhalt) {
		iInhalt = pInhalt;
	}

	public boolean isExtraScrolling() {
		return DanScreenSize.getInstance().isExtraScrolling();
	}

	/** Der Scrollbereich mit dem Inhalt */
	public JComponent buildWrapper() {
		DanScrollPane lScroll = new DanScrollPane(iInhalt);
		lScroll.setBorder(null);
		return lScroll;
	}
}
