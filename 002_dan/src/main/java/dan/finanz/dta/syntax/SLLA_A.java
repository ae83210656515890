/*
 * Defines the SLLA message layout as a tree of constant objects. The header is a NachrichtZusatz
 * attached to UNB and built with the message name "SLLA" and the key from Sammelgruppe.A. Every
 * segment, group and data field takes its parent node as its last constructor argument. Interface
 * fields are implicitly static final and are initialised in textual order, and a field may not be
 * referenced before its declaration, so each parent must be declared above its children. The whole
 * tree is built once when the interface is initialised and is shared by every class that
 * implements it.
 */
package dan.finanz.dta.syntax;

import dan.util.Sammelgruppe;

/**
 * Syntax fuer SLLA_A (Rechnung elektronisch).
 */
public interface SLLA_A extends EDI, Konstanten {

    // **********************************************************************
    // UNH - Nachrichtenkopfsegment

    Segment UNH = new NachrichtZusatz(-1, UNB, "SLLA", Sammelgruppe.A
            .getSchluessel());

    /**
     * Built with the same arguments (1, 5, 11) as UNT_Nachrichtenreferenz at the end of the file,
     * but the two are separate objects, so editing one leaves the other unchanged.
     */
    Datenfeld UNH_Nachrichtenreferenz = new Datenfeld(1, 5, 11, UNH);

    /**
     * The group is parented by UNH, and the four fields after it take the group rather than UNH,
     * which nests them one level below UNH_Nachrichtenreferenz.
     */
    Gruppe UNH_Nachrichtenkennung = new Gruppe(1, 1, UNH);

    Datenfeld UNH_Typ = new Datenfeld(1, 4, 11, UNH_Nachrichtenkennung);

    Datenfeld UNH_Version = new Datenfeld(1, 2, 11, UNH_Nachrichtenkennung);

    Datenfeld UNH_Freigabenummer = new Datenfeld(1, 3, 11,
            UNH_Nachrichtenkennung);

    Datenfeld UNH_Verw_Organisation = new Datenfeld(1, 2, 11,
            UNH_Nachrichtenkennung);

    // **********************************************************************
    // FKT - Funktion/Transport

    Segment FKT = new Segment(1, 1, UNH);

    /**
     * FKT has no group, so all of its fields hang directly on the segment.
     */
    Datenfeld FKT_Verarbeitungskennzeichen = new Datenfeld(1, 2, 10, FKT);

    /**
     * FKT_Freifeld and FKT_IK_Rechnungssteller are the only FKT fields whose first argument is 2
     * rather than 1.
     */
    Datenfeld FKT_Freifeld = new Datenfeld(2, 1, 11, FKT);

    /**
     * This field and the two IK fields after it use identical arguments (1, 9, 10) and are told
     * apart only by name and declaration position.
     */
    Datenfeld FKT_IK_Leistungserbringer = new Datenfeld(1, 9, 10, FKT);

    Datenfeld FKT_IK_Kostentraeger = new Datenfeld(1, 9, 10, FKT);

    Datenfeld FKT_IK_Krankenkasse = new Datenfeld(1, 9, 10, FKT);

    Datenfeld FKT_IK_Rechnungssteller = new Datenfeld(2, 9, 10, FKT);

    // **********************************************************************
    // REC - Rechnung

    Segment REC = new Segment(1, 1, UNH);

    /**
     * Only the two number fields belong to this group, while REC_Datum and REC_Rechnungsart take
     * the REC segment directly.
     */
    Gruppe REC_Nummer = new Gruppe(1, 1, REC);

    Datenfeld REC_Sammel_Nummer = new Datenfeld(1, 14, 11, REC_Nummer);

    Datenfeld REC_Einzel_Nummer = new Datenfeld(1, 6, 11, REC_Nummer);

    Datenfeld REC_Datum = new Datenfeld(1, 8, 10, REC);

    Datenfeld REC_Rechnungsart = new Datenfeld(1, 1, 10, REC);

    // **********************************************************************
    // INV - Identifikation Versicherter

    Segment INV = new Segment(1, -1, UNH);

    /**
     * INV and HIL are the only segments built with -1 as the second argument. NAD, IMG, HIL, ZHI
     * and BES all take INV as their parent, so they sit beneath each INV entry rather than
     * directly under UNH.
     */
    Datenfeld INV_Versicherten_Nr = new Datenfeld(2, 12, 11, INV);

    Datenfeld INV_Versicherten_Status = new Datenfeld(2, 5, 11, INV);

    Datenfeld INV_Freifeld = new Datenfeld(2, 1, 10, INV);

    /**
     * INV_Belegnummer is the only INV field whose first argument is 1.
     */
    Datenfeld INV_Belegnummer = new Datenfeld(1, 10, 10, INV);

    Datenfeld INV_BesondereVersorgung = new Datenfeld(2, 25, 11, INV);

    // **********************************************************************
    // NAD - Adresse

    Segment NAD = new Segment(1, 1, INV);

    /**
     * NAD is parented by INV, so these fields belong to one insured-person block and not to the
     * message header.
     */
    Datenfeld NAD_Nachname = new Datenfeld(1, 47, 11, NAD);

    Datenfeld NAD_Vorname = new Datenfeld(1, 30, 11, NAD);

    Datenfeld NAD_Geburtsdatum = new Datenfeld(1, 8, 10, NAD);

    Datenfeld NAD_Strasse_Nr = new Datenfeld(2, 30, 11, NAD);

    Datenfeld NAD_Plz = new Datenfeld(2, 7, 11, NAD);

    Datenfeld NAD_Wohnort = new Datenfeld(2, 25, 11, NAD);

    Datenfeld NAD_Laenderkennzeichen = new Datenfeld(2, 3, 11, NAD);

    // **********************************************************************
    // IMG - Image

    Segment IMG = new Segment(2, 1, INV);

    Datenfeld IMG_Abrechnungsjahr = new Datenfeld(1, 4, 10, IMG);

    /**
     * The month field uses 11 as its third argument, while the year and IK fields on either side
     * use 10.
     */
    Datenfeld IMG_Abrechnungsmonat = new Datenfeld(1, 2, 11, IMG);

    Datenfeld IMG_IK_KZ_Image = new Datenfeld(1, 9, 10, IMG);

    // **********************************************************************
    // HIL - Hilfsmittel

    Segment HIL = new Segment(1, -1, INV);

    /**
     * EHI, ZUH and MEH all take HIL as their parent, giving the chain UNH, INV, HIL, EHI and then
     * TXT or MWS beneath EHI.
     */
    Datenfeld HIL_Ident_Nummer = new Datenfeld(1, 3, 10, HIL);

    // **********************************************************************
    // EHI - Einzelpositionen Hilfsmittel

    Segment EHI = new Segment(1, 1, HIL);

    /**
     * This group holds only the next two fields, and every later EHI field is parented by the EHI
     * segment itself.
     */
    Gruppe EHI_Leistungserbringer = new Gruppe(1, 1, EHI);

    Datenfeld EHI_Abrechnungscode = new Datenfeld(1, 2, 11,
            EHI_Leistungserbringer);

    Datenfeld EHI_Tarif_Kz = new Datenfeld(1, 5, 11, EHI_Leistungserbringer);

    Datenfeld EHI_Art_Leistung = new Datenfeld(1, 10, 11, EHI);

    Datenfeld EHI_Anzahl_Menge = new Datenfeld(1, 6, 10, EHI);

    /**
     * This field sits between the quantity and the single amount. SLLA_A_V19 declares no field
     * with this name.
     */
    Datenfeld EHI_Anzahl_Mengeneinheit = new Datenfeld(2, 2, 11, EHI);

    Datenfeld EHI_Einzelbetrag = new Datenfeld(1, 12, 10, EHI);

    Datenfeld EHI_Datum = new Datenfeld(1, 8, 10, EHI);

    Datenfeld EHI_Kennzeichen_Hilfsmittel = new Datenfeld(1, 2, 11, EHI);

    Datenfeld EHI_Inventar_Nr_Wiedereinsatz = new Datenfeld(2, 20, 11, EHI);

    Datenfeld EHI_Positions_Nr_Besonderheiten = new Datenfeld(2, 10, 11, EHI);

    Datenfeld EHI_Spezifikation_Anwendungsort = new Datenfeld(2, 1, 11, EHI);

    Datenfeld EHI_Gefahrene_Kilometer = new Datenfeld(2, 6, 10, EHI);

    Datenfeld EHI_Uhrzeit = new Datenfeld(2, 4, 10, EHI);

    Datenfeld EHI_Uhrzeit_bis = new Datenfeld(2, 4, 10, EHI);

    Datenfeld EHI_Dauer = new Datenfeld(2, 4, 10, EHI);

    Datenfeld EHI_Versorgungszeitraum_von = new Datenfeld(2, 8, 10, EHI);

    Datenfeld EHI_Versorgungszeitraum_bis = new Datenfeld(2, 8, 10, EHI);

    // **********************************************************************
    // TXT - Freitext Hilfsmittel

    Segment TXT = new Segment(2, 1, EHI);

    /**
     * TXT and MWS hang on EHI, which puts them one level deeper than ZUH and MEH, which hang on
     * HIL.
     */
    Datenfeld TXT_Text = new Datenfeld(1, 70, 11, TXT);

    // **********************************************************************
    // MWS - Mehrwertsteuer Hilfsmittel

    Segment MWS = new Segment(2, 1, EHI);

    Datenfeld MWS_KZ_Mehrwertsteuer = new Datenfeld(2, 7, 11, MWS);

    Datenfeld MWS_Betrag_Mehrwertsteuer = new Datenfeld(2, 12, 11, MWS);

    // **********************************************************************
    // ZUH - Zuzahlung Hilfsmittel

    Segment ZUH = new Segment(2, 1, HIL);

    /**
     * ZUH sits beside EHI under HIL, not inside it.
     */
    Datenfeld ZUH_Identifikations_Nr = new Datenfeld(1, 3, 10, ZUH);

    Datenfeld ZUH_Bruttobetrag = new Datenfeld(1, 12, 10, ZUH);

    Datenfeld ZUH_Zuzahlungsart = new Datenfeld(2, 2, 10, ZUH);

    Datenfeld ZUH_Betrag_Gesetz_Zuzahlung = new Datenfeld(2, 12, 10, ZUH);

    Datenfeld ZUH_Betrag_Eigenanteil = new Datenfeld(2, 12, 10, ZUH);

    Datenfeld ZUH_Versorgunszeitraum = new Datenfeld(2, 2, 10, ZUH);

    // **********************************************************************
    // MEH - Mehrkosten Hilfsmittel

    Segment MEH = new Segment(1, 1, HIL);

    Datenfeld MEH_Betrag_Mehrkosten = new Datenfeld(1, 12, 10, MEH);

    // **********************************************************************
    // ZHI - Zusatzinfos Hilfsmittel

    Segment ZHI = new Segment(1, 1, INV);

    /**
     * ZHI is an INV child next to HIL, and DIA and SKZ below take ZHI as their parent.
     */
    Datenfeld ZHI_Betriebsstaettennummer = new Datenfeld(1, 9, 11, ZHI);

    Datenfeld ZHI_Vertragsarzt_Nr = new Datenfeld(1, 9, 11, ZHI);

    Datenfeld ZHI_Verordnungs_Datum = new Datenfeld(1, 8, 10, ZHI);

    Datenfeld ZHI_Zuzahlung_Kz = new Datenfeld(1, 1, 10, ZHI);

    Datenfeld ZHI_Unfall_Kz = new Datenfeld(2, 1, 10, ZHI);

    Datenfeld ZHI_BVG_Sonstige_Kz = new Datenfeld(2, 1, 10, ZHI);

    Datenfeld ZHI_Verord_Besonderheiten_Kz = new Datenfeld(2, 1, 10, ZHI);

    Datenfeld ZHI_Beschaeftigungsnummer = new Datenfeld(2, 9, 10, ZHI);

    Datenfeld ZHI_Institutionskennzeichen = new Datenfeld(2, 9, 10, ZHI);

    // **********************************************************************
    // DIA - Diagnosen Hilfsmittel

    Segment DIA = new Segment(2, 1, ZHI);

    /**
     * Both DIA fields use 2 as their first argument, whereas all three SKZ fields use 1.
     */
    Datenfeld DIA_Diagnosenschluessel = new Datenfeld(2, 12, 11, DIA);

    Datenfeld DIA_Diagnosetext = new Datenfeld(2, 70, 11, DIA);

    // **********************************************************************
    // SKZ - Genehmigung

    Segment SKZ = new Segment(2, 1, ZHI);

    Datenfeld SKZ_Genehmigung_Kz = new Datenfeld(1, 20, 11, SKZ);

    Datenfeld SKZ_Genehmigung_Datum = new Datenfeld(1, 8, 10, SKZ);

    Datenfeld SKZ_Genehmigung_Art = new Datenfeld(1, 2, 11, SKZ);

    // **********************************************************************
    // BES - Summensatz

    Segment BES = new Segment(1, 1, INV);

    /**
     * Of the four totals, the first and last use 1 as their first argument and the two middle ones
     * use 2.
     */
    Datenfeld BES_Gesamtbetrag_Brutto = new Datenfeld(1, 12, 10, BES);

    Datenfeld BES_Gesamtbetrag_Ges_Zuzahlung = new Datenfeld(2, 12, 10, BES);

    Datenfeld BES_Gesamtbetrag_Eigenanteil = new Datenfeld(2, 12, 10, BES);

    Datenfeld BES_Gesamtbetrag_Mehrkosten = new Datenfeld(1, 12, 10, BES);

    // **********************************************************************
    // UNT - Nachrichtenendesegment

    Segment UNT = new Segment(1, 1, UNH);

    /**
     * UNT takes UNH as its parent, as FKT, REC and INV do.
     */
    Datenfeld UNT_Anzahl_Segmente = new Datenfeld(1, 6, 10, UNT);

    Datenfeld UNT_Nachrichtenreferenz = new Datenfeld(1, 5, 11, UNT);
}
