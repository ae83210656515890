package dan.project.reporter.core.script.util;

import dan.util.DanDate;
import dan.util.Money;
import dan.util.Prozentsatz;

/** Die Typen der Werte, die ein Report ausgibt, mit ihren Klassen. */
public enum DanRScriptTyp {

	TEXT(String.class), GANZZAHL(Long.class), ZAHL(Double.class), DATUM(DanDate.class), BETRAG(Money.class), PROZENT(Prozentsatz.class),
	JA_NEIN(Boolean.class);

	private final Class<?> iKlasse;

	DanRScriptTyp(Class<?> pKlasse) {
		iKlasse = pKlasse;
	}

	/** Laedt und initialisiert die Klassen aller Typen beim Programmstart, damit der erste Report nicht darauf wartet. */
	public static void preloadTypes() {
		for (DanRScriptTyp lTyp : values()) {
			try {
				// initialize=true runs the static initializers now. String, Long, Double and
				// Boolean have a null class loader, which forName takes as the bootstrap loader.
				Class.forName(lTyp.iKlasse.getName(), true, lTyp.iKlasse.getClassLoader());
			} catch (ClassNotFoundException lEx) {
				throw new IllegalStateException(lEx);
			}
		}
	}
}
