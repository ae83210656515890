package dan.stammdaten.shared;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import dan.stammdaten.businessObjects.Person;

/** Die Fibu-Kontonummern einer Liste von Personen, aufsteigend und ohne leere */
final class Fibunummern {

	private Fibunummern() {
	}

	static List<Long> von(List<?> pPersonen) {
		return pPersonen.stream().map(pPerson -> ((Person) pPerson).getFibuKontoNr()).filter(Objects::nonNull).distinct().sorted()
				.collect(Collectors.toList());
	}
}
