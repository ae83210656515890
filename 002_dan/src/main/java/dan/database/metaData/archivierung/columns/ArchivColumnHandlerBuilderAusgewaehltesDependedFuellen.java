package dan.database.metaData.archivierung.columns;

import dan.stammdaten.businessObjects.BusinessObject;

/** Die Zeilen der Tabelle von pClass, die ueber pFkSpalte auf die archivierte Zeile verweisen, werden mit ihr (nach pGruppierung) ins Archiv gefuellt */
public class ArchivColumnHandlerBuilderAusgewaehltesDependedFuellen extends ArchivColumnHandlerBuilder {

	private final Class<? extends BusinessObject> iClass;
	private final String iFkSpalte;
	private final String[] iGruppierung;

	/**
	 * pGruppierung is kept as the same array, not copied; later changes by the caller are seen
	 * here.
	 */
	public ArchivColumnHandlerBuilderAusgewaehltesDependedFuellen(Class<? extends BusinessObject> pClass, String pFkSpalte, String[] pGruppierung) {
		iClass = pClass;
		iFkSpalte = pFkSpalte;
		iGruppierung = pGruppierung;
	}
}
