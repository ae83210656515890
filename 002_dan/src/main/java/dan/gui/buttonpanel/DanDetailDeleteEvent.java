package dan.gui.buttonpanel;

import java.util.EventObject;

/** Ereignis des Knopfleiste eines Detailbereichs (Quelle: die Knopfleiste) */
public class DanDetailDeleteEvent extends EventObject {

	/**
	 * pSource is the button panel that sent the event. EventObject rejects null.
	 */
	public DanDetailDeleteEvent(Object pSource) {
		super(pSource);
	}
}
