package dan.finanz.dta.syntax;

/**
 * Rahmen jeder DTA-Datei: UNA (Trennzeichen), UNB (Kopf der Datei, darunter die Nachrichten) und UNZ (Ende).
 * Konstruktoren wie in KOTR: (Art, maximale Anzahl bzw. Länge[, Typ], Parent).
 */
public interface EDI extends Konstanten
{
	/**
	 * Every syntax interface registers its elements under this one shared document. Each
	 * initializer registers with its parent at class load, so the declaration order is the parse
	 * order.
	 */
	Dokument DOKUMENT = new Dokument();

	/** UNA hat keinen Separator nach der Kennung: es folgen die sechs Service-Zeichen */
	Segment UNA = new Segment(2, 1, DOKUMENT);
	/**
	 * UNA holds one field of up to six characters, the service characters.
	 */
	Datenfeld UNA_Trennzeichen = new Datenfeld(1, 6, TYP_ZEICHEN, UNA);

	/**
	 * UNB and UNZ are Muss (Art 1) and occur at most once.
	 */
	Segment UNB = new Segment(1, 1, DOKUMENT);
	Gruppe UNB_Syntax = new Gruppe(1, 1, UNB);
	Datenfeld UNB_Syntax_Kennung = new Datenfeld(1, 4, TYP_ZEICHEN, UNB_Syntax);
	Datenfeld UNB_Syntax_Version = new Datenfeld(1, 1, TYP_NUMERISCH, UNB_Syntax);
	Datenfeld UNB_Absender = new Datenfeld(1, 35, TYP_ZEICHEN, UNB);
	Datenfeld UNB_Empfaenger = new Datenfeld(1, 35, TYP_ZEICHEN, UNB);
	Gruppe UNB_Erstellung = new Gruppe(1, 1, UNB);
	Datenfeld UNB_Datum = new Datenfeld(1, 8, TYP_NUMERISCH, UNB_Erstellung);
	Datenfeld UNB_Uhrzeit = new Datenfeld(1, 4, TYP_NUMERISCH, UNB_Erstellung);
	Datenfeld UNB_Referenz = new Datenfeld(1, 14, TYP_ZEICHEN, UNB);
	/**
	 * Art 2: optional (Kann) fields of the header.
	 */
	Datenfeld UNB_Passwort = new Datenfeld(2, 14, TYP_ZEICHEN, UNB);
	Datenfeld UNB_Dateiname = new Datenfeld(2, 14, TYP_ZEICHEN, UNB);
	/** Schlüssel der Sammelgruppe, für den die Nachrichten der Datei gelten (leer bei KOTR) */
	Datenfeld UNB_Schluessel = new Datenfeld(2, 2, TYP_ZEICHEN, UNB);

	Segment UNZ = new Segment(1, 1, DOKUMENT);
	Datenfeld UNZ_Anzahl_Nachrichten = new Datenfeld(1, 6, TYP_NUMERISCH, UNZ);
	Datenfeld UNZ_Referenz = new Datenfeld(1, 14, TYP_ZEICHEN, UNZ);
}
