package dan.database.metaData.archivierung.columns;

/** Eine Spalte im Archiv mit ihrem Namen und Wert (vom Typ pTyp; pHTML: der Wert ist HTML) */
public class ArchivSingleColumnValueHandler extends ArchivSingleColumnHandler {

	private final String iName;
	private final Object iWert;
	private final Class<?> iTyp;
	private final boolean iHTML;

	public ArchivSingleColumnValueHandler(String pName, Object pWert, Class<?> pTyp, boolean pHTML) {
		iName = pName;
		iWert = pWert;
		iTyp = pTyp;
		iHTML = pHTML;
	}

	/** Ein Ja/Nein-Wert */
	public ArchivSingleColumnValueHandler(String pName, boolean pWert) {
		// Boxes the flag as Boolean with type Boolean.class and never marks it as HTML.
		this(pName, Boolean.valueOf(pWert), Boolean.class, false);
	}
}
