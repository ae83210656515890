package dan.stammdaten.businessObjects;

/** Ein Knoten im Auswertungsbaum des Mandanten; sein Typ nennt die Auswertung, zu der er gehoert. */
public class MandantAuswertung_Tree extends BusinessObject {

	public static final String MATR_TYP = "MATR_TYP";

	public enum AuswertungsTyp {
		/**
		 * "BC" is the tag stored for this type, so stored rows depend on it staying unchanged.
		 */
		BELEGUNGSCONTROLLING("BC");

		private final String iDatabaseTag;

		AuswertungsTyp(String pDatabaseTag) {
			iDatabaseTag = pDatabaseTag;
		}

		public String getDatabaseTag() {
			return iDatabaseTag;
		}
	}

	public AuswertungsTyp getTyp() {
		// A null value passes the cast and is returned as null.
		return (AuswertungsTyp) getValue(MATR_TYP);
	}
}
