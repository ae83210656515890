package dan.stammdaten.businessObjects;

import dan.database.DanConnection;

import java.util.HashMap;

/** Die langen Texte eines Datensatzes, im Speicher gehalten. */
public class LongTextImplementor implements LongText {

	private final HashMap<String, String> iTexte;

	/** Fuer pOwner, mit einer Kopie der Texte von pVorlage (ohne Vorlage leer) */
	public LongTextImplementor(BusinessObject pOwner, LongTextImplementor pVorlage) {
		// The map is copied, so later setText calls on either object do not reach the other.
		iTexte = pVorlage == null ? new HashMap<>() : new HashMap<>(pVorlage.iTexte);
	}

	@Override
	public HashMap getTextAll() {
		// This is the live map; changes made through it change these texts.
		return iTexte;
	}

	@Override
	public String getText(String pTextName) {
		return iTexte.get(pTextName);
	}

	/** Der Text pTextName; die Texte stehen schon im Speicher, die Verbindung wird nicht gebraucht. */
	public String getText(String pTextName, DanConnection pDanConnection) {
		return getText(pTextName);
	}

	@Override
	public void setText(String pTextName, String pText) {
		iTexte.put(pTextName, pText);
	}

	@Override
	public boolean isErrorReadFromDB() {
		// Always false, because these texts are held in memory and are never read here.
		return false;
	}
}
