package dan.gui.buttonpanel;

import java.util.EventObject;

/** Ereignis des Knopfleiste eines Detailbereichs (Quelle: die Knopfleiste) */
public class DanDetailEditEvent extends EventObject {

	/**
	 * pSource is the button panel. DanDetailSaveButtonListener casts it back, and EventObject
	 * rejects null.
	 */
	public DanDetailEditEvent(Object pSource) {
		super(pSource);
	}
}
