package dan.database.metaData.archivierung.columns;

/** Die Spalte nennt eine Bilddatei; ins Archiv kommt die Datei selbst (pPflicht: sie muss vorhanden sein). */
public class ArchivColumnHandlerBuilderImage extends ArchivColumnHandlerBuilder {

	private final String iSpalte;
	private final boolean iPflicht;

	/**
	 * pSpalte names the column holding the file name, not the file content.
	 */
	public ArchivColumnHandlerBuilderImage(String pSpalte, boolean pPflicht) {
		iSpalte = pSpalte;
		iPflicht = pPflicht;
	}
}
