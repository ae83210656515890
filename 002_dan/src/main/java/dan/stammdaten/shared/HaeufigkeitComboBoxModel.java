package dan.stammdaten.shared;

import java.util.ArrayList;
import java.util.List;

import dan.util.Einheit;
import dan.util.UtilTypAdapter;
import dan.util.UtilTyp;

/** Die Haeufigkeiten eines Besuchs ("taeglich", "monatlich" ...); gewaehlt wird der Text, gespeichert die Einheit */
public class HaeufigkeitComboBoxModel extends StammdatenComboBoxModel {

	public HaeufigkeitComboBoxModel(Object pController, boolean pNullWert) {
		super(pController, false, pNullWert);
		requery();
	}

	@Override
	protected List<?> queryEintraege() {
		ArrayList<String> lTexte = new ArrayList<>();
		for (UtilTyp<?> lEinheit : UtilTypAdapter.getAllObjects(Einheit.class).values()) {
			// Only Einheiten with an Xlich text appear; the texts themselves are the entries.
			if (((Einheit) lEinheit).getXlich() != null) {
				lTexte.add(((Einheit) lEinheit).getXlich());
			}
		}
		return lTexte;
	}

	/** Die Einheit der gewaehlten Haeufigkeit, null ohne Wahl */
	public Einheit getSelectedEinheit() {
		for (UtilTyp<?> lEinheit : UtilTypAdapter.getAllObjects(Einheit.class).values()) {
			// The selected text is mapped back by comparing it with each Einheit's text, and the
			// first Einheit with that text is returned.
			if (((Einheit) lEinheit).getXlich() != null && ((Einheit) lEinheit).getXlich().equals(getSelectedItem())) {
				return (Einheit) lEinheit;
			}
		}
		return null;
	}
}
