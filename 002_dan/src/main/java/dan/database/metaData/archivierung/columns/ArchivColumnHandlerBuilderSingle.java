package dan.database.metaData.archivierung.columns;

import dan.bewegungsdaten.bewohner.archivierung.ArchivFileWriteHandler;
import dan.stammdaten.businessObjects.BusinessObject;

/** Die Spalte kommt als ein eigener Wert ins Archiv, den die Unterklasse bildet */
public abstract class ArchivColumnHandlerBuilderSingle extends ArchivColumnHandlerBuilder {

	/**
	 * Builds exactly one archive column from the row pBusinessObject, unlike the key-value
	 * builder, which may return several.
	 */
	public abstract ArchivSingleColumnHandler buildSingleColumnHandler(BusinessObject pBusinessObject, ArchivFileWriteHandler pFileHandler) throws Exception;
}
