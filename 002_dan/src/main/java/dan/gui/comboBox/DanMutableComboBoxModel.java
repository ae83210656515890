package dan.gui.comboBox;

import java.util.Collection;

import javax.swing.DefaultComboBoxModel;

/**
 * ComboBox-Model mit optionalem Leer-Eintrag ("keine Auswahl") und "Alle"-Eintrag.
 * Unterklassen laden ihre Eintraege in requeryInternal().
 */
public class DanMutableComboBoxModel extends DefaultComboBoxModel<Object> {

	/** Eintrag fuer "kein Wert" */
	public static final Object NULL_WERT = new Object() {
		// Markers are compared with ==. toString is only the text shown for the entry.
		@Override
		public String toString() {
			return "";
		}
	};

	/** Eintrag fuer "alle Werte" */
	public static final Object ALLE_WERT = new Object() {
		@Override
		public String toString() {
			return "<Alle>";
		}
	};

	private final Object iController;
	private final boolean iAlleWert;
	private final boolean iNullWert;

	public DanMutableComboBoxModel() {
		this(null, false, false);
	}

	public DanMutableComboBoxModel(Object pController, boolean pAlleWert, boolean pNullWert) {
		iController = pController;
		iAlleWert = pAlleWert;
		iNullWert = pNullWert;
		// Only the empty and Alle entries are set here. Subclass data loads only with pRequery
		// true or a later requery().
		reDoBaseRequery();
	}

	public DanMutableComboBoxModel(Object pController, boolean pAlleWert, boolean pNullWert, boolean pRequery) {
		this(pController, pAlleWert, pNullWert);
		if (pRequery) {
			requery();
		}
	}

	public Object getController() {
		return iController;
	}

	public boolean hasAlleWert() {
		return iAlleWert;
	}

	public boolean hasNullWert() {
		return iNullWert;
	}

	/** Laedt die Eintraege neu */
	public void requery() {
		// If the selected item is gone after the reload, the first entry added stays selected,
		// because DefaultComboBoxModel selects the first element added to an empty model.
		Object lSelected = getSelectedItem();
		requeryInternal();
		// getIndexOf matches by equals, but the old instance is reselected, not the newly loaded
		// equal one.
		if (lSelected != null && getIndexOf(lSelected) >= 0) {
			setSelectedItem(lSelected);
		}
	}

	/** Standard: nur die Basis-Eintraege; Unterklassen fuegen ihre Daten hinzu */
	protected void requeryInternal() {
		reDoBaseRequery();
	}

	/** Leert das Model und setzt die Basis-Eintraege (Leer / Alle) */
	protected void reDoBaseRequery() {
		removeAllElements();
		// Entry order: the empty entry first, then Alle, then the subclass data.
		if (iNullWert) {
			addElement(NULL_WERT);
		}
		if (iAlleWert) {
			addElement(ALLE_WERT);
		}
	}

	public void addAllElements(Collection<?> pElements) {
		// A null collection adds nothing.
		if (pElements != null) {
			for (Object lElement : pElements) {
				addElement(lElement);
			}
		}
	}

	/** Ist pItem der "Alle"-Eintrag? */
	public boolean isAlleWert(Object pItem) {
		return pItem == ALLE_WERT;
	}

	public static boolean isMarker(Object pItem) {
		return pItem == NULL_WERT || pItem == ALLE_WERT;
	}
}
