package dan.gui;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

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

	/** Der Scrollbereich mit dem Inhalt, der nicht kleiner als pBreite x pHoehe wird; pWaagerecht: auch waagerecht scrollen */
	public JComponent buildWrapper(int pBreite, int pHoehe, boolean pWaagerecht) {
		// Minimum and preferred size are at least pBreite x pHoehe, so scroll bars appear once the
		// viewport is smaller. Example: a preferred size of 300x500 with 400x400 becomes 400x500.
		iInhalt.setMinimumSize(new Dimension(pBreite, pHoehe));
		Dimension lPref = iInhalt.getPreferredSize();
		iInhalt.setPreferredSize(new Dimension(Math.max(lPref.width, pBreite), Math.max(lPref.height, pHoehe)));
		// Reuses the plain wrapper, which has no border.
		JScrollPane lScroll = (JScrollPane) buildWrapper();
		if (!pWaagerecht) {
			// Without horizontal scrolling, no horizontal bar appears even when the content is
			// wider.
			lScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return lScroll;
	}
}
