/*
 * Asks the activated program's custom-ID handler for a file chooser. It falls back to a plain
 * JFileChooser when no program is active or the handler returns null.
 */
package dan.gui;

import javax.swing.JFileChooser;

import dan.shared.DanProgram;

/** Baut den Dateiauswahldialog: den des Programms (Custom-ID-Handler), sonst den Standarddialog. */
public class DanFileChooserUtil {

	public DanFileChooser buildFileChooser() {
		DanFileChooser lChooser = DanProgram.getActivatedProgram() == null ? null
				: DanProgram.getActivatedProgram().getCustomIdHandler().buildFileChooser();
		return lChooser != null ? lChooser : new StandardFileChooser();
	}

	/**
	 * Needs no body, since JFileChooser already has every interface method.
	 */
	private static class StandardFileChooser extends JFileChooser implements DanFileChooser {
		private static final long serialVersionUID = 1L;
	}
}
