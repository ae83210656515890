package dan.database.batch;

import java.util.ArrayList;

/** Die Fehler und Hinweise einer Leistungsplanung bzw. eines Abrechnungslaufs. */
public class FehlermeldungenListe extends ArrayList<Fehlermeldung>
{
	private static final long serialVersionUID = 1L;

	/** Ist unter den Meldungen ein Fehler (nicht nur Hinweise)? */
	public boolean hasFehler()
	{
		return stream().anyMatch(Fehlermeldung::isFehler);
	}
}
