package dan.touch.gui;

import dan.gui.DanFrame;
import dan.touch.TController;

/** Vollbild-Fenster der Touch-Oberflaeche; zeigt jeweils eine Maske */
public class TFrame extends DanFrame {

	private TController iMaskeCurrent;

	public TController getMaskeCurrent() {
		return iMaskeCurrent;
	}

}
