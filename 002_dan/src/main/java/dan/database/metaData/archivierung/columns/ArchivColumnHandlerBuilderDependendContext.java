package dan.database.metaData.archivierung.columns;

import dan.database.metaData.DependendTable;
import dan.database.metaData.TableDescription;

import java.util.ArrayList;

/** Die Tabelle, fuer deren Spalte ein ArchivColumnHandlerBuilderDependend baut, und die abhaengigen Tabellen, die er dabei bearbeitet */
public class ArchivColumnHandlerBuilderDependendContext {

	private final TableDescription iTable;
	/**
	 * Starts empty; only addDependedTablesOnDelete() fills it.
	 */
	private final ArrayList<DependendTable> iDependedTables = new ArrayList<>();

	public ArchivColumnHandlerBuilderDependendContext(TableDescription pTable) {
		iTable = pTable;
	}

	/** Die abhaengigen Tabellen werden nach ihren Regeln beim Loeschen (addDependedTable) archiviert bzw. geloescht. */
	public void addDependedTablesOnDelete() {
		// Appends and never replaces; calling this twice lists each depended table twice.
		iDependedTables.addAll(iTable.getDependedTables());
	}
}
