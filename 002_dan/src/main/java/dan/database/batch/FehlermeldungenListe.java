package dan.database.batch;

import java.util.ArrayList;

/** Die Fehler und Hinweise einer Leistungsplanung bzw. eines Abrechnungslaufs. */
public class FehlermeldungenListe extends ArrayList<Fehlermeldung>
{
	/**
	 * Entries keep the order in which they were reported.
	 */
	private static final long serialVersionUID = 1L;

}
