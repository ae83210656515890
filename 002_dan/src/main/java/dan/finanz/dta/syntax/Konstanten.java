/*
 * Shared constants for the DTA syntax: field kinds, data type codes, message type names and string
 * key values grouped by prefix.
 */
package dan.finanz.dta.syntax;

public interface Konstanten {
  /** Länge der Segmentkennung */
  int SEGMENT_KENNUNG_LAENGE = 3;

  /** Muss-Feld ({@value}) */
  int ART_MUSS = 1;

  /** Kann-Feld ({@value}) */
  int ART_KANN = 2;

  /** bedingtes Muss-Feld ({@value}) */
  int ART_BED_MUSS = 3;

  /** Kennung für Datentyp numerisch ({@value}) */
  int TYP_NUMERISCH = 10;

  /** Kennung für Datentyp alphanumerisch ({@value}) */
  int TYP_ZEICHEN = 11;


  /**
   * KOTR passes NACHRICHT_TYPE_KOTR when it builds its UNH message.
   */
  String NACHRICHT_TYPE_KOTR = "KOTR";
  String NACHRICHT_TYPE_SLGA = "SLGA";
  String NACHRICHT_TYPE_SLLA = "SLLA";
  String NACHRICHT_TYPE_SLLA_V19 = "SLLA_V19";


  String KASSENART_AOK = "AO";

  String KASSENART_AOK_EMAIL = "da@dta.aok.de";

  /**
   * Procedure codes are kept as two-digit strings, so their leading zeros survive.
   */
  String KOSTENTRAEGER_VERFAHREN_PFLEGEKASSE = "06";
  String KOSTENTRAEGER_VERFAHREN_KRANKENKASSE = "05";

  String SCHLUESSEL_DAN_INTERN_ALLGEMEIN = "9999";
  /**
   * Link-type keys, two characters wide, matching the 2 given as the second argument of KOTR's
   * VKG_Art_Verknuepfung.
   */
  String SCHLUESSEL_ART_VERKNUEPFUNG_IK_KOSTENTRAEGER = "01";
  String SCHLUESSEL_ART_VERKNUEPFUNG_DAV_OHNE_EB = "02";
  String SCHLUESSEL_ART_VERKNUEPFUNG_DAV_MIT_EB = "03";
  String SCHLUESSEL_ART_VERKNUEPFUNG_DAV_PAPIER = "09";
  String SCHLUESSEL_ABRECHNUNGSCODE_SAMMEL = "00";

  /** SLGA, SLLA */
  String SCHLUESSEL_ART_DATENLIEFERUNG_SLGA_SLLA = "07";
  String SCHLUESSEL_ART_DATENLIEFERUNG_RECHNUNG = "21";
  String SCHLUESSEL_ART_DATENLIEFERUNG_VERORDNUNG = "26";
  String SCHLUESSEL_ART_DATENLIEFERUNG_GRUPPE = "28";


  /**
   * Single-character medium keys, just as KOTR's VKG_Art_Uebermittlungsmedium is declared with 1.
   */
  String SCHLUESSEL_UEBERMITTLUNGSMEDIUM_DFUE = "1";
  String SCHLUESSEL_UEBERMITTLUNGSMEDIUM_NICHT_MASCHINEN_BELEG = "6";


  /**
   * A three-digit protocol key, in line with the 3 given for KOTR's DFU_Uebertragungsprotokoll.
   */
  String SCHLUESSEL_UEBERTRAGUNGSPROTOKOLL_EMAIL = "070";


  /**
   * Address-type keys, one character each, like KOTR's ANS_Art_Anschrift.
   */
  String SCHLUESSEL_ART_ANSCHRIFT_HAUSANSCHRIFT = "1";
  String SCHLUESSEL_ART_ANSCHRIFT_POSTANSCHRIFT = "2";
  String SCHLUESSEL_ART_ANSCHRIFT_GROSSKUNDENANSCHRIFT = "3";

}
