package dan.zippzapp.pflegeplanung;

import dan.zippzapp.anamnese.sis.DanScrollablePanel;

import java.awt.Color;
import java.awt.Component;

/** Scrollbares Panel ohne eigenen Hintergrund (durchsichtig), bis ihm eine Hintergrundfarbe gesetzt wird; Schrift wie sein Besitzer. */
public class DanScrollablePanelWithoutBG extends DanScrollablePanel {

	private static final long serialVersionUID = 1L;

	public DanScrollablePanelWithoutBG(Component pBesitzer, boolean pTracksViewportWidth, boolean pTracksViewportHeight) {
		super(pTracksViewportWidth, pTracksViewportHeight);
		// Stays transparent until setBackground is given a colour.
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
