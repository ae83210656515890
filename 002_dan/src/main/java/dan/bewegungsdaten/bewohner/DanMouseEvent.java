/*
 * Wraps a Swing MouseEvent, copying all of its fields, and records once whether it was a single or
 * double click.
 */
package dan.bewegungsdaten.bewohner;

import java.awt.event.MouseEvent;

/** Ein Mausereignis mit seiner Art (einfacher oder doppelter Klick) */
public class DanMouseEvent extends MouseEvent {

	public static final int MOUSEEVENT_SINGLE_CLICK = 1;
	public static final int MOUSEEVENT_DOUBLE_CLICK = 2;

	private final int iMouseEventType;

	public DanMouseEvent(MouseEvent pEvent) {
		super(pEvent.getComponent(), pEvent.getID(), pEvent.getWhen(), pEvent.getModifiersEx(), pEvent.getX(), pEvent.getY(),
				pEvent.getClickCount(), pEvent.isPopupTrigger(), pEvent.getButton());
		// A click count of two or more counts as a double click, so a triple click (count 3) is
		// also DOUBLE_CLICK. A count of 1, or 0, counts as single.
		iMouseEventType = pEvent.getClickCount() >= 2 ? MOUSEEVENT_DOUBLE_CLICK : MOUSEEVENT_SINGLE_CLICK;
	}

	public int getMouseEventType() {
		return iMouseEventType;
	}

	public boolean isDoubleClick() {
		return iMouseEventType == MOUSEEVENT_DOUBLE_CLICK;
	}
}
