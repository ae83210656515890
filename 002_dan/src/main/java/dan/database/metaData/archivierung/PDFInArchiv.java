package dan.database.metaData.archivierung;

/** Ein Objekt, dessen PDF im Archiv steht */
public interface PDFInArchiv {

	/** Der Stand (die Fassung) des Objekts im Archiv; null ohne Staende */
	Number getStand();
}
