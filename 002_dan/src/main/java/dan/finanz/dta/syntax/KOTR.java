/*
 * Describes the layout of a KOTR message as a tree of constants: the UNH message under UNB,
 * segments under UNH, and data fields under their segment or under a group. Each node gets its
 * parent as the last constructor argument, so a parent must be declared above its children, since
 * Java rejects a simple-name forward reference in these initializers. The LinkedSegment constants
 * pair VDT with the segments that follow it. Names such as TYP_ZEICHEN, UNB and
 * NACHRICHT_TYPE_KOTR are reached through EDI.
 */
package dan.finanz.dta.syntax;

public interface KOTR extends EDI {

  Segment UNH = new Nachricht(-1, UNB, NACHRICHT_TYPE_KOTR);

  Datenfeld UNH_Nachrichtenreferenz = new Datenfeld(1, 5, TYP_ZEICHEN, UNH);

  /**
   * The message identifier is a composite: its four fields hang off this group rather than off UNH
   * directly.
   */
  Gruppe UNH_Nachrichtenkennung = new Gruppe(1, 1, UNH);
  Datenfeld UNH_Typ = new Datenfeld(1, 4, TYP_ZEICHEN, UNH_Nachrichtenkennung);
  Datenfeld UNH_Version = new Datenfeld(1, 2, TYP_ZEICHEN, UNH_Nachrichtenkennung);
  /**
   * The empty braces create anonymous subclasses of Datenfeld, so these two fields have their own
   * runtime classes, unlike the other fields here.
   */
  Datenfeld UNH_Freigabenummer = new Datenfeld(1, 3, TYP_ZEICHEN, UNH_Nachrichtenkennung) {
  };
  Datenfeld UNH_Verw_Organisation = new Datenfeld(1, 2, TYP_ZEICHEN, UNH_Nachrichtenkennung) {
  };

  /**
   * The first argument of every segment and field below is 1 or 2, the values Konstanten defines
   * as ART_MUSS and ART_KANN.
   */
  Segment IDK = new Segment(1, 1, UNH);
  Datenfeld IDK_Instituts_KZ = new Datenfeld(1, 9, TYP_NUMERISCH, IDK);
  Datenfeld IDK_Art = new Datenfeld(1, 2, TYP_NUMERISCH, IDK);
  Datenfeld IDK_Kurzbezeichnung = new Datenfeld(1, 30, TYP_ZEICHEN, IDK);
  Datenfeld IDK_VKNR = new Datenfeld(2, 5, TYP_NUMERISCH, IDK);

  Segment VDT = new Segment(2, 1, UNH);
  Datenfeld VDT_Gueltig_ab = new Datenfeld(1, 8, TYP_NUMERISCH, VDT);
  Datenfeld VDT_Gueltig_bis = new Datenfeld(2, 8, TYP_NUMERISCH, VDT);

  Segment FKT = new Segment(1, 1, UNH);
  Datenfeld FKT_Verarbeitungs_KZ = new Datenfeld(1, 2, TYP_ZEICHEN, FKT);

  Segment KTO = new Segment(2, 1, UNH);
  Datenfeld KTO_Kontonummer = new Datenfeld(1, 10, TYP_NUMERISCH, KTO);
  Datenfeld KTO_Bankleitzahl = new Datenfeld(1, 8, TYP_NUMERISCH, KTO);
  Datenfeld KTO_Bezeichnung = new Datenfeld(1, 30, TYP_ZEICHEN, KTO);
  Datenfeld KTO_Kontoinhaber = new Datenfeld(2, 30, TYP_ZEICHEN, KTO);

  /**
   * DUMMY_VDT links VDT to KTO. The other LinkedSegment constants below link VDT to VKG, NAM, ANS,
   * ASP, UEM and DFU, while IDK and FKT get no link.
   */
  LinkedSegment DUMMY_VDT = new LinkedSegment(VDT, KTO);

  Segment VKG = new Segment(2, -1, UNH);
  Datenfeld VKG_Art_Verknuepfung = new Datenfeld(1, 2, TYP_NUMERISCH, VKG);
  Datenfeld VKG_IK_Partner = new Datenfeld(1, 9, TYP_NUMERISCH, VKG);
  Datenfeld VKG_LE_Gruppe = new Datenfeld(2, 1, TYP_NUMERISCH, VKG);
  Datenfeld VKG_IK_Abrechnungsstelle = new Datenfeld(2, 9, TYP_NUMERISCH, VKG);
  Datenfeld VKG_Art_Datenlieferung = new Datenfeld(2, 2, TYP_NUMERISCH, VKG);
  Datenfeld VKG_Art_Uebermittlungsmedium = new Datenfeld(2, 1, TYP_NUMERISCH, VKG);
  Datenfeld VKG_Standort_LE_Bundesland = new Datenfeld(2, 2, TYP_NUMERISCH, VKG);
  Datenfeld VKG_Standort_LE_KV_Bezirk = new Datenfeld(2, 2, TYP_NUMERISCH, VKG);
  Datenfeld VKG_Abrechnungscode = new Datenfeld(2, 2, TYP_ZEICHEN, VKG);

  LinkedSegment DUMMY_VKG = new LinkedSegment(VDT, VKG);

  Segment NAM = new Segment(1, 1, UNH);
  Datenfeld NAM_Laufende_Nr = new Datenfeld(1, 2, TYP_NUMERISCH, NAM);
  Datenfeld NAM_Name_1 = new Datenfeld(1, 30, TYP_ZEICHEN, NAM);
  Datenfeld NAM_Name_2 = new Datenfeld(2, 30, TYP_ZEICHEN, NAM);
  Datenfeld NAM_Name_3 = new Datenfeld(2, 30, TYP_ZEICHEN, NAM);
  Datenfeld NAM_Name_4 = new Datenfeld(2, 30, TYP_ZEICHEN, NAM);

  LinkedSegment DUMMY_NAM = new LinkedSegment(VDT, NAM);

  Segment ANS = new Segment(1, 3, UNH);
  Datenfeld ANS_Art_Anschrift = new Datenfeld(1, 1, TYP_NUMERISCH, ANS);
  Datenfeld ANS_Postleitzahl = new Datenfeld(1, 5, TYP_NUMERISCH, ANS);
  Datenfeld ANS_Ort = new Datenfeld(1, 25, TYP_ZEICHEN, ANS);
  Datenfeld ANS_Strasse_HausNr_Postfach = new Datenfeld(2, 30, TYP_ZEICHEN, ANS);

  LinkedSegment DUMMY_ANS = new LinkedSegment(VDT, ANS);

  Segment ASP = new Segment(2, -1, UNH);
  Datenfeld ASP_Laufende_Nr = new Datenfeld(1, 2, TYP_NUMERISCH, ASP);
  Datenfeld ASP_Telefon = new Datenfeld(2, 15, TYP_ZEICHEN, ASP);
  Datenfeld ASP_Fax = new Datenfeld(2, 15, TYP_ZEICHEN, ASP);
  Datenfeld ASP_Name = new Datenfeld(2, 30, TYP_ZEICHEN, ASP);
  Datenfeld ASP_Arbeitsgebiet_AP = new Datenfeld(2, 70, TYP_ZEICHEN, ASP);

  LinkedSegment DUMMY_ASP = new LinkedSegment(VDT, ASP);

  Segment UEM = new Segment(2, -1, UNH);
  Datenfeld UEM_Art_Medium = new Datenfeld(1, 1, TYP_ZEICHEN, UEM);
  Datenfeld UEM_Parameter = new Datenfeld(2, 2, TYP_ZEICHEN, UEM);
  Datenfeld UEM_Zeichensatz = new Datenfeld(1, 2, TYP_ZEICHEN, UEM);
  Datenfeld UEM_Art_Komprimierung = new Datenfeld(2, 2, TYP_ZEICHEN, UEM);

  LinkedSegment DUMMY_UEM = new LinkedSegment(VDT, UEM);

  /**
   * DFU is the only segment whose parent is UEM instead of UNH, so it sits one level below UEM in
   * the tree.
   */
  Segment DFU = new Segment(2, -1, UEM);
  Datenfeld DFU_Laufende_Nr = new Datenfeld(1, 2, TYP_NUMERISCH, DFU);
  Datenfeld DFU_Uebertragungsprotokoll = new Datenfeld(1, 3, TYP_NUMERISCH, DFU);
  Datenfeld DFU_Benutzerkennung = new Datenfeld(2, 8, TYP_ZEICHEN, DFU);
  Datenfeld DFU_Uebertragung_von = new Datenfeld(2, 4, TYP_NUMERISCH, DFU);
  Datenfeld DFU_Uebertragung_bis = new Datenfeld(2, 4, TYP_NUMERISCH, DFU);
  Datenfeld DFU_Uebertragungstage = new Datenfeld(2, 1, TYP_NUMERISCH, DFU);
  Datenfeld DFU_Kommunikationskanal = new Datenfeld(1, 240, TYP_ZEICHEN, DFU);

  LinkedSegment DUMMY_DFU = new LinkedSegment(VDT, DFU);

  /**
   * UNT closes the message. Its reference field is declared with the same arguments as
   * UNH_Nachrichtenreferenz.
   */
  Segment UNT = new Segment(1, 1, UNH);
  Datenfeld UNT_Anzahl_Segmente = new Datenfeld(1, 6, TYP_NUMERISCH, UNT);
  Datenfeld UNT_Nachrichtenreferenz = new Datenfeld(1, 5, TYP_ZEICHEN, UNT);

}
