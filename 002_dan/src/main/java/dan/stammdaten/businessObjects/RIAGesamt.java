package dan.stammdaten.businessObjects;

/** Ein Datensatz, der in der Risikoeinschaetzung (RIA) erscheint; RIA_TYPE_... nennt seine Art. */
public interface RIAGesamt {

	/**
	 * Constants of an interface are implicitly public, static and final.
	 */
	String RIA_TYPE_BTM = "BTM";
	String RIA_TYPE_PFLEGESTUFEN = "PFLEGESTUFEN";
	String RIA_TYPE_SCHMERZ = "SCHMERZ";
}
