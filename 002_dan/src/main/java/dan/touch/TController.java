package dan.touch;

import javax.swing.JPanel;

/** Maske der Touch-Oberflaeche: liefert ihr Panel fuer das Touch-Fenster */
public abstract class TController {

	public abstract JPanel getPanel();
}
