package dan.project.general.util.genericData;

/** Aenderung des Werts eines WBGenericContainerDefault */
public class WBGenericContainerEvent<T> {

	private final T iChangedValue;

	/**
	 * Carries the proposed value; the container may still reject it.
	 */
	public WBGenericContainerEvent(T pChangedValue) {
		iChangedValue = pChangedValue;
	}

	/** Der neue Wert */
	public T getChangedValue() {
		return iChangedValue;
	}
}
