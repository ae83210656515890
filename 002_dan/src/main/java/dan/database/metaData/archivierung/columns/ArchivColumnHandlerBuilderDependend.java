package dan.database.metaData.archivierung.columns;

/** Waehlt seine Spalten selbst (handle) und baut fuer jede den Umgang mit abhaengigen Tabellen (build) */
public abstract class ArchivColumnHandlerBuilderDependend extends ArchivColumnHandlerBuilder {

	/** Ob der Builder die Spalte pSpalteName uebernimmt */
	public abstract boolean handle(String pSpalteName);

	/**
	 * Gets the table through pContext; it may add that table's depended tables with
	 * addDependedTablesOnDelete().
	 */
	public abstract void build(ArchivColumnHandlerBuilderDependendContext pContext) throws Exception;
}
