package dan.project.general.util.genericData;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Haelt einen Wert und meldet seine Aenderung den Listenern; lehnt einer ab (valueChanged liefert
 * false), bleibt der bisherige Wert.
 */
public class WBGenericContainerDefault<T> {

	private T iValue;
	private final ArrayList<WBGenericContainerListener<T>> iListeners = new ArrayList<>();

	public T getValue() {
		return iValue;
	}

	public void setValue(T pValue) {
		// Equal values, or both null, raise no event.
		if (Objects.equals(iValue, pValue)) {
			return;
		}
		WBGenericContainerEvent<T> lEvent = new WBGenericContainerEvent<>(pValue);
		// Iterates over a copy, so a listener may add listeners while being notified. Listeners
		// added that way are not asked this round.
		for (WBGenericContainerListener<T> lListener : new ArrayList<>(iListeners)) {
			// Listeners before the rejecting one have already seen the event. The value is set
			// only after all accept, so getValue still gives the old value while they are
			// notified.
			if (!lListener.valueChanged(lEvent)) {
				return;
			}
		}
		iValue = pValue;
	}

	public void addListener(WBGenericContainerListener<T> pListener) {
		iListeners.add(pListener);
	}

	/** Der Text des Werts (so zeigt ihn eine Tabellenzelle) */
	@Override
	public String toString() {
		return iValue == null ? "" : iValue.toString();
	}
}
