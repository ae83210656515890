/*
 * Declares the message frame for PLAA version 2 as constants that register into the shared syntax
 * tree in declaration order, so the field order here is the order of parsing and writing. UNT is
 * registered under UNH rather than under UNB.
 */
package dan.finanz.dta.syntax.SGB_XI;

import dan.finanz.dta.syntax.Datenfeld;
import dan.finanz.dta.syntax.EDI;
import dan.finanz.dta.syntax.Gruppe;
import dan.finanz.dta.syntax.Konstanten;
import dan.finanz.dta.syntax.Nachricht;
import dan.finanz.dta.syntax.Segment;

/** Syntax fuer PLAA Version 2 (Abrechnungsdaten, SGB XI): Nachrichtenrahmen UNH/UNT */
public interface PLAA_V2 extends EDI, Konstanten
{
	/**
	 * Its own type string "PLAA_V2" keeps this header apart from the other PLAA frames.
	 */
	Segment UNH = new Nachricht(-1, UNB, "PLAA_V2");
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
