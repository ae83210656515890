/*
 * Frames a content panel and a footer on a white background with a light gray line border; both
 * children are made non-opaque so the white shows through, with the footer placed below the
 * content.
 */
package dan.zippzapp.pflegeplanung;

import dan.gui.DanPanel;

import java.awt.Color;

import javax.swing.BorderFactory;

/** Weisser, umrandeter Rahmen um einen Inhalt, darunter eine Fusszeile. */
public class WBWhiteContainerPanel extends DanPanel {

	private static final long serialVersionUID = 1L;

	public WBWhiteContainerPanel(DanPanel pInhalt, DanPanel pFusszeile) {
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		setSubPanel();
		pInhalt.setOpaque(false);
		pFusszeile.setOpaque(false);
		addToPanel(pInhalt, 0, 0, 1, 1, BOTH);
		addToPanel(pFusszeile, 0, 1, 1, 1, HORIZONTAL);
	}
}
