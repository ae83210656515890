package dan.zippzapp.pflegeplanung;

import dan.gui.DanPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

/** Panel ohne eigenen Hintergrund (durchsichtig), bis ihm eine Hintergrundfarbe gesetzt wird; Schrift wie sein Besitzer. */
public class DanPanelWithoutBG extends DanPanel {

	private static final long serialVersionUID = 1L;

	public DanPanelWithoutBG(Component pBesitzer, LayoutManager pLayout) {
		// A null layout becomes a GridBagLayout.
		super(pLayout == null ? new GridBagLayout() : pLayout);
		setOpaque(false);
		setFont(pBesitzer.getFont());
	}

	@Override
	public void setBackground(Color pFarbe) {
		super.setBackground(pFarbe);
		// Null makes the panel transparent again; any colour makes it opaque.
		setOpaque(pFarbe != null);
	}
}
