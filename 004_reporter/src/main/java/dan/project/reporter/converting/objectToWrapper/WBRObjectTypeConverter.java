package dan.project.reporter.converting.objectToWrapper;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

/**
 * Bildet die Werte eines Enums der Report-Vorlage auf die gespeicherten Werte ab und zurueck. Ist
 * der gespeicherte Typ Integer, wird die Position in der Liste gespeichert, sonst der Name des
 * Enum-Werts.
 *
 * @param <K> Typ des gespeicherten Werts (Integer oder String)
 * @param <E> der Enum
 */
public abstract class WBRObjectTypeConverter<K, E extends Enum<E>> {

	private ArrayList<E> iList;

	/**
	 * Called once per instance on first use. With Integer keys the list position is the stored
	 * value, so entries may only be appended.
	 */
	protected abstract ArrayList<E> buildList();

	private ArrayList<E> getList() {
		if (iList == null) {
			iList = buildList();
		}
		return iList;
	}

	private boolean isIntegerKey() {
		// Reads K from the direct superclass declaration, so a subclass must extend this class
		// with concrete type arguments, such as WBRObjectTypeConverter<Integer, X>.
		return Integer.class.equals(((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
	}

	/** Der gespeicherte Wert zum Enum-Wert; null bleibt null. */
	@SuppressWarnings("unchecked")
	public K getValue(E pType) {
		if (pType == null) {
			return null;
		}
		int lIndex = getList().indexOf(pType);
		if (lIndex < 0) {
			throw new IllegalArgumentException(pType + " hat keinen gespeicherten Wert");
		}
		// Example: with the list [A, B, C], B is stored as 1 with Integer keys and as "B"
		// otherwise.
		return (K) (isIntegerKey() ? Integer.valueOf(lIndex) : pType.name());
	}

	/** Der Enum-Wert zum gespeicherten Wert; null bleibt null. */
	public E getType(K pValue) {
		if (pValue == null) {
			return null;
		}
		for (int i = 0; i < getList().size(); i++) {
			E lType = getList().get(i);
			if (isIntegerKey() ? pValue.equals(Integer.valueOf(i)) : pValue.equals(lType.name())) {
				return lType;
			}
		}
		throw new IllegalArgumentException(pValue + " ist kein gespeicherter Wert");
	}
}
