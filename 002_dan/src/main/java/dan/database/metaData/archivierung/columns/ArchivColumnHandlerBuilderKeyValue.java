package dan.database.metaData.archivierung.columns;

import dan.stammdaten.businessObjects.BusinessObject;

import java.util.List;

/**
 * Die Zeilen der Tabelle von pClass, die ueber pFkSpalte auf die archivierte Zeile verweisen, kommen
 * als Spalten (Schluessel und Wert) dieser Zeile ins Archiv; die Unterklasse bildet sie aus den
 * nach pGruppierung gruppierten Zeilen.
 */
public abstract class ArchivColumnHandlerBuilderKeyValue extends ArchivColumnHandlerBuilder {

	private final Class<? extends BusinessObject> iClass;
	private final String iFkSpalte;
	private final String[] iGruppierung;

	public ArchivColumnHandlerBuilderKeyValue(Class<? extends BusinessObject> pClass, String pFkSpalte, String[] pGruppierung) {
		iClass = pClass;
		iFkSpalte = pFkSpalte;
		iGruppierung = pGruppierung;
	}

	/**
	 * Gets the rows of one group (equal values in the pGruppierung columns) and may return several
	 * archive columns for them.
	 */
	protected abstract List<ArchivSingleColumnHandler> buildColumns(List<BusinessObject> pGroupedBOs);
}
