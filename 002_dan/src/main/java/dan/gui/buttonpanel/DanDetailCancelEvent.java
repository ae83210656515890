package dan.gui.buttonpanel;

import java.util.EventObject;

/** Ereignis des Knopfleiste eines Detailbereichs (Quelle: die Knopfleiste) */
public class DanDetailCancelEvent extends EventObject {

	/**
	 * pSource is the button panel. DanDetailSaveButtonListener casts it back, and EventObject
	 * rejects null.
	 */
	public DanDetailCancelEvent(Object pSource) {
		super(pSource);
	}
}
