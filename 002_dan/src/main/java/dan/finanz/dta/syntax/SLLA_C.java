/*
 * Declares the SLLA message frame for Sammelgruppe C as interface constants: the UNH header with
 * its reference and identifier group, and the closing UNT segment. Each element gets the element
 * it belongs to as its last constructor argument.
 */
package dan.finanz.dta.syntax;

import dan.util.Sammelgruppe;

/** Syntax fuer SLLA der Sammelgruppe C: Nachrichtenrahmen UNH/UNT */
public interface SLLA_C extends EDI, Konstanten
{
	/**
	 * Only this Sammelgruppe key sets the frame apart from SLLA_P, SLLA_Q and SLLA_R.
	 */
	Segment UNH = new NachrichtZusatz(-1, UNB, NACHRICHT_TYPE_SLLA, Sammelgruppe.C.getSchluessel());
	Datenfeld UNH_Nachrichtenreferenz = new Datenfeld(1, 5, TYP_ZEICHEN, UNH);
	Gruppe UNH_Nachrichtenkennung = new Gruppe(1, 1, UNH);
	Datenfeld UNH_Typ = new Datenfeld(1, 4, TYP_ZEICHEN, UNH_Nachrichtenkennung);
	Datenfeld UNH_Version = new Datenfeld(1, 2, TYP_ZEICHEN, UNH_Nachrichtenkennung);
	Datenfeld UNH_Freigabenummer = new Datenfeld(1, 3, TYP_ZEICHEN, UNH_Nachrichtenkennung);
	Datenfeld UNH_Verw_Organisation = new Datenfeld(1, 2, TYP_ZEICHEN, UNH_Nachrichtenkennung);

	Segment UNT = new Segment(1, 1, UNH);
	Datenfeld UNT_Anzahl_Segmente = new Datenfeld(1, 6, TYP_NUMERISCH, UNT);
	Datenfeld UNT_Nachrichtenreferenz = new Datenfeld(1, 5, TYP_ZEICHEN, UNT);
}
