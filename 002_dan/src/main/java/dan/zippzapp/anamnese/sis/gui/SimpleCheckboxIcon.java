/*
 * Paints a fixed 14×14 icon, a square outline with a tick inside, in the color given to the
 * constructor.
 */
package dan.zippzapp.anamnese.sis.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/** Ein Haken in einem Kaestchen in der gegebenen Farbe. */
public class SimpleCheckboxIcon implements Icon {

	private static final int GROESSE = 14;
	private final Color iFarbe;

	public SimpleCheckboxIcon(Color pFarbe) {
		iFarbe = pFarbe;
	}

	@Override
	public void paintIcon(Component pComponent, Graphics pGraphics, int pX, int pY) {
		// Drawing uses a copy of the Graphics, so antialiasing and the thicker stroke do not leak
		// to the caller, and the copy is disposed at the end.
		Graphics2D lGraphics = (Graphics2D) pGraphics.create();
		lGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		lGraphics.setColor(iFarbe);
		// Size minus one keeps the outline inside the icon: from pX to pX+13.
		lGraphics.drawRect(pX, pY, GROESSE - 1, GROESSE - 1);
		lGraphics.setStroke(new BasicStroke(2f));
		// The tick runs down from (3,7) to (6,10) and then up to (11,3), relative to the icon
		// origin, with a two-pixel stroke.
		lGraphics.drawLine(pX + 3, pY + 7, pX + 6, pY + 10);
		lGraphics.drawLine(pX + 6, pY + 10, pX + 11, pY + 3);
		lGraphics.dispose();
	}

	@Override
	public int getIconWidth() {
		return GROESSE;
	}

	@Override
	public int getIconHeight() {
		return GROESSE;
	}
}
