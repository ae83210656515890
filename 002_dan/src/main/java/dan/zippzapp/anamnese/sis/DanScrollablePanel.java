/*
 * Swing Scrollable panel whose constructor flags decide whether the viewport forces the panel's
 * width or height to the visible area, which removes scrolling in that direction.
 */
package dan.zippzapp.anamnese.sis;

import dan.gui.DanPanel;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Scrollable;

/** Panel in einer Scrollpane, das sich wahlweise der Breite und/oder Hoehe des sichtbaren Bereichs anpasst. */
public class DanScrollablePanel extends DanPanel implements Scrollable {

	private static final long serialVersionUID = 1L;

	private final boolean iTracksWidth;
	private final boolean iTracksHeight;

	public DanScrollablePanel(boolean pTracksViewportWidth, boolean pTracksViewportHeight) {
		iTracksWidth = pTracksViewportWidth;
		iTracksHeight = pTracksViewportHeight;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle pVisibleRect, int pOrientation, int pDirection) {
		// A unit scroll moves a fixed 16 pixels, whatever the orientation or direction.
		return 16;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle pVisibleRect, int pOrientation, int pDirection) {
		// A block scroll moves by one full visible extent; for example, vertical scrolling with a
		// visible rectangle 300 pixels high moves 300 pixels.
		return pOrientation == javax.swing.SwingConstants.VERTICAL ? pVisibleRect.height : pVisibleRect.width;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return iTracksWidth;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return iTracksHeight;
	}
}
