package dan.project.general.util.genericData;

/** Erfaehrt die Aenderung des Werts eines WBGenericContainerDefault */
public interface WBGenericContainerListener<T> {

	/** @return true, wenn der neue Wert uebernommen wird */
	boolean valueChanged(WBGenericContainerEvent<T> pEvent);
}
