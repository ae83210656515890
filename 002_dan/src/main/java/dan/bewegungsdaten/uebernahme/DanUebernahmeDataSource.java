package dan.bewegungsdaten.uebernahme;

import java.util.ArrayList;

/** Liefert die Zeilen einer Auswahl zur Uebernahme (z.B. die Treffer einer Suche) */
public interface DanUebernahmeDataSource
{
	/**
	 * Rows of any type; each source returns its own list.
	 */
	ArrayList<?> getModelData() throws Exception;
}
