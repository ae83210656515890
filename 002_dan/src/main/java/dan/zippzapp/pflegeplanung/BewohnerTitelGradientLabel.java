/*
 * Title label with white bold text, two points larger than the inherited font, drawn over a
 * horizontal colour gradient.
 */
package dan.zippzapp.pflegeplanung;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;

import dan.gui.DanLabel;

/** Titelzeile mit dem Namen des Bewohners auf einem Farbverlauf */
public class BewohnerTitelGradientLabel extends DanLabel {

	private static final Color FARBE_LINKS = new Color(70, 110, 160);
	private static final Color FARBE_RECHTS = new Color(200, 215, 235);

	public BewohnerTitelGradientLabel() {
		setName("BEWOHNER_TITEL");
		setOpaque(false);
		setForeground(Color.WHITE);
		setFont(getFont().deriveFont(Font.BOLD, getFont().getSize2D() + 2));
		setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 8));
	}

	@Override
	protected void paintComponent(Graphics pGraphics) {
		// Draws on a copy of the graphics and disposes it, so the gradient paint does not carry
		// over into the text painted afterwards by super.
		Graphics2D lGraphics = (Graphics2D) pGraphics.create();
		// The gradient runs from x 0 to the full width; vertically the colour is constant.
		lGraphics.setPaint(new GradientPaint(0, 0, FARBE_LINKS, getWidth(), 0, FARBE_RECHTS));
		lGraphics.fillRect(0, 0, getWidth(), getHeight());
		lGraphics.dispose();
		// Because the label is not opaque, super draws only the text over the gradient.
		super.paintComponent(pGraphics);
	}
}
