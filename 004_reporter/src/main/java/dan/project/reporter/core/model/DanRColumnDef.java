package dan.project.reporter.core.model;

/** Eine Spalte eines Report-Modells. */
public interface DanRColumnDef {

	/** Anzeigename, z.B. die Ueberschrift im Ausdruck und im Export. */
	String getName();

	/** Eindeutiger Name, unter dem die Spalte im Modell gefunden wird. */
	String getUniqueName();

	Class<?> getColumnClass();

	/** Relative Breite im Ausdruck. */
	double getWidth();

	/**
	 * Hidden plain columns are left out of print; submodel columns are printed regardless.
	 */
	boolean isVisible();

	/** Bei Datumsspalten: wird die Uhrzeit mit ausgegeben. */
	boolean isZeitSpeichern();
}
