package dan.stammdaten.businessObjects;

import java.util.ArrayList;

/** Ein stornierbares Objekt, das beim Stornieren einen zusaetzlichen Hinweis geben kann. */
public interface StornierbarExtraText extends Stornierbar {

	/** Der Hinweis zu den mitstornierten Objekten (pAlteHistorien), null ohne Hinweis */
	String getExtraTextFuerStorno(ArrayList pAlteHistorien) throws Exception;
}
