package dan.stammdaten.shared;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.Person;

/** Die Fibu-Kontonummern einer Liste von Personen, aufsteigend und ohne leere */
final class Fibunummern {

	private Fibunummern() {
	}

	/** Die Person des Modells mit der Fibu-Kontonummer pNummer, sonst null */
	static Person mitNummer(DanMutableComboBoxModel pModel, Long pNummer) {
		// A null number matches nothing. Entries that are not persons, such as the empty or the
		// all entry, are skipped, and the first match wins.
		for (int i = 0; pNummer != null && i < pModel.getSize(); i++) {
			Object lEintrag = pModel.getElementAt(i);
			if (lEintrag instanceof Person && pNummer.equals(((Person) lEintrag).getFibuKontoNr())) {
				return (Person) lEintrag;
			}
		}
		return null;
	}

	static List<Long> von(List<?> pPersonen) {
		// Every entry must be a Person. Example: numbers 30, null, 10, 30 give 10, 30.
		return pPersonen.stream().map(pPerson -> ((Person) pPerson).getFibuKontoNr()).filter(Objects::nonNull).distinct().sorted()
				.collect(Collectors.toList());
	}
}
