/*
 * Builds the SLLA_V19 message layout as a tree of constant objects, with a NachrichtZusatz header
 * on UNB created with "SLLA_V19" and the Sammelgruppe.A key. Each segment, group and field
 * receives its parent as its last constructor argument. Because interface constants are
 * initialised in declaration order and cannot be forward-referenced, every parent is declared
 * above its children. All names here repeat those in SLLA_A, so a class implementing both
 * interfaces cannot refer to any of them by simple name without a compile error for ambiguity.
 */
package dan.finanz.dta.syntax;

import dan.util.Sammelgruppe;

/**
 * Syntax fuer SLLA v.19 (Rechnung elektronisch).
 */
public interface SLLA_A_V19 extends EDI, Konstanten {

    // **********************************************************************
    // UNH - Nachrichtenkopfsegment

    Segment UNH = new NachrichtZusatz(-1, UNB, "SLLA_V19", Sammelgruppe.A
            .getSchluessel());

    /**
     * Uses the same arguments as UNT_Nachrichtenreferenz further down, but it is a separate
     * object, so a change must be made in both places to keep them alike.
     */
    Datenfeld UNH_Nachrichtenreferenz = new Datenfeld(1, 5, 11, UNH);

    /**
     * The group is a UNH child that carries the next four fields one level below the header.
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
     * FKT has no group, so every field passes FKT itself as its parent.
     */
    Datenfeld FKT_Verarbeitungskennzeichen = new Datenfeld(1, 2, 10, FKT);

    Datenfeld FKT_Freifeld = new Datenfeld(2, 1, 11, FKT);

    /**
     * This IK field and the two that follow share the arguments (1, 9, 10) and are distinguished
     * only by their names.
     */
    Datenfeld FKT_IK_Leistungserbringer = new Datenfeld(1, 9, 10, FKT);

    Datenfeld FKT_IK_Kostentraeger = new Datenfeld(1, 9, 10, FKT);

    Datenfeld FKT_IK_Krankenkasse = new Datenfeld(1, 9, 10, FKT);

    Datenfeld FKT_IK_Rechnungssteller = new Datenfeld(2, 9, 10, FKT);

    // **********************************************************************
    // REC - Rechnung

    Segment REC = new Segment(1, 1, UNH);

    /**
     * The group wraps just the two number fields, while the date and invoice-type fields attach to
     * REC directly.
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
     * INV is created with -1 as its second argument, like HIL. NAD, IMG, HIL, ZHI and BES all
     * attach to INV.
     */
    Datenfeld INV_Versicherten_Nr = new Datenfeld(2, 12, 11, INV);

    Datenfeld INV_Versicherten_Status = new Datenfeld(2, 5, 11, INV);

    Datenfeld INV_Freifeld = new Datenfeld(2, 1, 10, INV);

    Datenfeld INV_Belegnummer = new Datenfeld(1, 10, 10, INV);

    Datenfeld INV_BesondereVersorgung = new Datenfeld(2, 25, 11, INV);

    // **********************************************************************
    // NAD - Adresse

    Segment NAD = new Segment(1, 1, INV);

    /**
     * Parented by INV, so these name and address fields sit inside an insured-person block.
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

    /**
     * Year and IK use 10 as their third argument, and the month between them uses 11.
     */
    Datenfeld IMG_Abrechnungsjahr = new Datenfeld(1, 4, 10, IMG);

    Datenfeld IMG_Abrechnungsmonat = new Datenfeld(1, 2, 11, IMG);

    Datenfeld IMG_IK_KZ_Image = new Datenfeld(1, 9, 10, IMG);

    // **********************************************************************
    // HIL - Hilfsmittel

    Segment HIL = new Segment(1, -1, INV);

    /**
     * HIL is parent of EHI, ZUH and MEH. EHI in turn is parent of TXT and MWS, so the deepest path
     * is UNH, INV, HIL, EHI and then TXT or MWS.
     */
    Datenfeld HIL_Ident_Nummer = new Datenfeld(1, 3, 10, HIL);

    // **********************************************************************
    // EHI - Einzelpositionen Hilfsmittel

    Segment EHI = new Segment(1, 1, HIL);

    /**
     * Only the billing code and tariff field belong to this group, and the other EHI fields take
     * EHI directly.
     */
    Gruppe EHI_Leistungserbringer = new Gruppe(1, 1, EHI);

    Datenfeld EHI_Abrechnungscode = new Datenfeld(1, 2, 11,
            EHI_Leistungserbringer);

    Datenfeld EHI_Tarif_Kz = new Datenfeld(1, 5, 11, EHI_Leistungserbringer);

    Datenfeld EHI_Art_Leistung = new Datenfeld(1, 10, 11, EHI);

    Datenfeld EHI_Anzahl_Menge = new Datenfeld(1, 6, 10, EHI);

    /**
     * The single amount follows the quantity directly, and this interface declares no
     * EHI_Anzahl_Mengeneinheit.
     */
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
     * TXT and MWS take EHI as their parent, so they sit one level below ZUH and MEH.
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
     * ZUH is a HIL child, so it sits next to EHI rather than inside it.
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
     * ZHI hangs on INV beside HIL, and DIA and SKZ below take ZHI as their parent.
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
     * All DIA fields here have 2 as their first argument, whereas the SKZ fields have 1.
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
     * Brutto and Mehrkosten use 1 as their first argument, and the two totals between them use 2.
     */
    Datenfeld BES_Gesamtbetrag_Brutto = new Datenfeld(1, 12, 10, BES);

    Datenfeld BES_Gesamtbetrag_Ges_Zuzahlung = new Datenfeld(2, 12, 10, BES);

    Datenfeld BES_Gesamtbetrag_Eigenanteil = new Datenfeld(2, 12, 10, BES);

    Datenfeld BES_Gesamtbetrag_Mehrkosten = new Datenfeld(1, 12, 10, BES);

    // **********************************************************************
    // UNT - Nachrichtenendesegment

    Segment UNT = new Segment(1, 1, UNH);

    /**
     * UNT attaches to UNH like FKT, REC and INV, not to INV.
     */
    Datenfeld UNT_Anzahl_Segmente = new Datenfeld(1, 6, 10, UNT);

    Datenfeld UNT_Nachrichtenreferenz = new Datenfeld(1, 5, 11, UNT);
}
