package dan.gui;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class DanButton extends JButton {

	private Color iDefaultBackground;

	public DanButton() {
		super();
	}

	public DanButton(String pText) {
		super(pText);
	}

	public DanButton(Icon pIcon) {
		super(pIcon);
	}

	public DanButton(String pText, Icon pIcon) {
		super(pText, pIcon);
	}

	/** Haken-Symbol links vom Text anzeigen (oder entfernen) */
	public void setzeHakenLinks(boolean pHaken) {
		setIcon(pHaken ? GUIFactory.getIconNoException("haken.gif") : null);
		setHorizontalTextPosition(SwingConstants.RIGHT);
	}

	/** Hinterlegt den Button farbig (oder setzt die Standardfarbe zurueck) */
	public void activateColor(boolean pActivate) {
		// Only the first call stores the original background, before any colouring, so later
		// resets return to it.
		if (iDefaultBackground == null) {
			iDefaultBackground = getBackground();
		}
		setBackground(pActivate ? GUIFactory.FORMULAR_COLOR_GELB_DUNKEL : iDefaultBackground);
	}

	/** Hinterlegt den Button in pHintergrund mit Schrift in pSchrift (pActivate) oder setzt die Standardfarben zurueck */
	public void activateColor(Color pHintergrund, Color pSchrift, boolean pActivate) {
		// Only the background is restored here. A foreground set by an earlier call stays.
		activateColor(false);
		if (pActivate) {
			setBackground(pHintergrund);
			setForeground(pSchrift);
		}
	}
}
