package dan.database.metaData.archivierung;

import dan.util.DanDate;

/** Laeuft nach dem Loeschen der archivierten Zeilen; getNewlyArchivedTo() ist der Tag, bis zu dem jetzt archiviert ist. */
public abstract class AbstractBuildAfterDeleteRunnable {

	private DanDate iNewlyArchivedTo;

	public abstract void run() throws Exception;

	/** Laesst run() fuer die bis pNewlyArchivedTo archivierten Zeilen laufen */
	public void run(DanDate pNewlyArchivedTo) throws Exception {
		// Set before run() so that getNewlyArchivedTo() sees the date; the value stays until the
		// next call.
		iNewlyArchivedTo = pNewlyArchivedTo;
		run();
	}

	protected DanDate getNewlyArchivedTo() {
		return iNewlyArchivedTo;
	}
}
