/*
 * Builds the Pflegekennzahlen categories and their tiles. Each tile is a MandantAuswertungLogik
 * with an ID, a sort number and a text from the pflegekennzahlen resource bundle. The constructor
 * loads the Dauersignal rows of the given Mandanten and builds the single category,
 * SonstigeFaktoren. That category's constructor turns flagged Dauersignale into tiles and adds
 * fixed tiles depending on two customizing switches. Because the switches are read while the
 * handler is built, a later change needs a new handler. getKategorien and getLogiken hand out
 * sorted copies, so edits to the returned lists do not reach the stored ones.
 */
package dan.project.mandanten_auswertung.formstate.pflegekennzahlen;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogik;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikAnzahlBewohner;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikBehandlungspflege;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikBehandlungspflegeVorwoche;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikBewohnerMitNBIHoeherstufungOhneAntrag;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikBewohnerOhneBINach14Tagen;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikBewohnerOhneInaugenscheinahme;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikBewohnerOhneInaugenscheinahmeVorwoche;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikBewohnerOhneNBI;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikBewohnerOhneNBIBeiEinzug;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikBewohnerOhneSIS;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikBewohnerOhneSISAnzahl7Tage;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikBewohnerOhneSISAnzahl;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikBewohnerRisikoOhneInaugenscheinahme30Tage;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikBewohnerRisikoOhneInaugenscheinahme7Tage;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikDauersignal;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikMassnahmenEvaluierende;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikVerstorbenInEinrichtung;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikVerstorbenNichtInEinrichtung;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikVerweildauerMin;
import dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik.MandantAuswertungLogikWundenBehandlungspflege;
import dan.stammdaten.businessObjects.Dauersignal;
import dan.stammdaten.businessObjects.Mandant;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.ResourceBundle;

/** Die Kategorien der Pflegekennzahlen mit ihren Kacheln (Logiken), die je Mandant einen Wert liefern. */
public class WBPflegekennzahlenLogicHandler {
    /**
     * Loaded once when the class is initialized. A missing bundle makes class initialization fail
     * with MissingResourceException, and a missing key fails at getString.
     */
    private static final ResourceBundle sResources = ResourceBundle.getBundle("dan.resources.pflegekennzahlen");
    /** Die Kacheln der Dauersignale bekommen als ID diesen Wert plus die ID des Dauersignals. */
    private static final long DAUERSIGNAL_ID_OFFSET = 1000L;

    /**
     * Filled only in the constructor; getKategorien sorts a copy, so the insertion order here has
     * no effect on callers.
     */
    private final ArrayList<PflegekennzahlenKategorieAbstract> iKategorien = new ArrayList<PflegekennzahlenKategorieAbstract>();

    /** Die Kategorien fuer die Mandanten pMandanten (ihre Dauersignale werden Kacheln) */
    public WBPflegekennzahlenLogicHandler(DanConnection pDanConnection, ArrayList<Mandant> pMandanten) throws Exception {
        // The ids drive the Dauersignal query; an empty Mandant list gives an empty id list.
        ArrayList<Long> lMandantIds = new ArrayList<Long>();
        for (Mandant lMandant : pMandanten) {
            lMandantIds.add(lMandant.getId());
        }
        QueryDefinition lQuery = new QueryDefinition(Dauersignal.class);
        // Sorting by Bezeichnung in SQL makes the Dauersignal tiles come out alphabetically.
        // addDauersignaleList keeps row order, all these tiles share sort number 0, and the later
        // stable sort preserves that order.
        lQuery.setOrderByClause(" ORDER BY " + Dauersignal.DASG_BEZEICHNUNG);
        // pDanConnection is used as given, without the null fallback of the other handlers; the
        // report builder passes an already resolved connection. The query is given the Mandant
        // column and the id list.
        ArrayList<Dauersignal> lDauersignale = lQuery.executeQuery(pDanConnection, lQuery.getTableDescription().getMandantColumn(), lMandantIds);
        // ID 1 and sort number 1. The whole Dauersignal list is handed over, and the category
        // picks the flagged rows itself.
        iKategorien.add(new SonstigeFaktoren(1L, 1L, lDauersignale));
    }

    /** Die Kategorien nach ihrer Sortiernummer */
    public ArrayList<PflegekennzahlenKategorieAbstract> getKategorien() {
        // Builds a new list on each call, so sorting leaves iKategorien untouched; the report
        // builder calls this once per Mandant.
        ArrayList<PflegekennzahlenKategorieAbstract> lListe = new ArrayList<PflegekennzahlenKategorieAbstract>(iKategorien);
        lListe.sort(Comparator.comparingLong(PflegekennzahlenKategorieAbstract::getSortNr));
        return lListe;
    }

    /** Die Texte der Kacheln (Zugriff der Kategorien) */
    static ResourceBundle _access$000() {
        // Lets SonstigeFaktoren read its category and tile texts from the shared bundle.
        return sResources;
    }

    /** Eine Kategorie mit ihren Kacheln */
    public abstract static class PflegekennzahlenKategorieAbstract {
        /**
         * ID, sort number and name are fixed at construction; only the tile list grows, through
         * addZugehoerigeLogik.
         */
        private final long iID;
        private final long iSortNr;
        private final String iBezeichnung;
        /**
         * Filled by subclass constructors. Duplicates are not checked, so adding the same tile
         * twice yields two report rows per Mandant.
         */
        private final ArrayList<MandantAuswertungLogik> iLogiken = new ArrayList<MandantAuswertungLogik>();

        protected PflegekennzahlenKategorieAbstract(long pID, long pSortNr, String pBezeichnung) {
            iID = pID;
            iSortNr = pSortNr;
            iBezeichnung = pBezeichnung;
        }

        public long getID() {
            return iID;
        }

        public long getSortNr() {
            return iSortNr;
        }

        public String getBezeichnung() {
            return iBezeichnung;
        }

        /** Die Kacheln nach ihrer Sortiernummer (die der Dauersignale, 0, zuerst) */
        public ArrayList<MandantAuswertungLogik> getLogiken() {
            // Copies before sorting, so each call sorts afresh and the stored list keeps its
            // insertion order.
            ArrayList<MandantAuswertungLogik> lListe = new ArrayList<MandantAuswertungLogik>(iLogiken);
            // Stable sort, so tiles with an equal sort number, such as all Dauersignal tiles with
            // 0, keep their insertion order. For example, two Dauersignal tiles plus fixed tiles 1
            // and 2 come out as the two Dauersignale, then 1, then 2.
            lListe.sort(Comparator.comparingLong(MandantAuswertungLogik::getSortNr));
            return lListe;
        }

        /**
         * Protected, so only categories add tiles; the list keeps the order of the calls.
         */
        protected void addZugehoerigeLogik(MandantAuswertungLogik pLogik) {
            iLogiken.add(pLogik);
        }

        /** Je Dauersignal, bei dem die Spalte pSpalte gesetzt ist, eine Kachel (gleiche Bezeichnungen einmal) */
        protected void addDauersignaleList(ArrayList<Dauersignal> pDauersignale, String pSpalte) {
            // Remembers names already used, so the same Dauersignal name at several Mandanten
            // yields one tile. The first flagged row of a name wins, and its id forms the tile ID.
            HashSet<String> lBezeichnungen = new HashSet<String>();
            for (Dauersignal lDauersignal : pDauersignale) {
                // Boolean.TRUE.equals treats a null or false column value as not set. HashSet.add
                // returns false for a name seen before. Because the name check runs only for
                // flagged rows, an unflagged row never blocks a later flagged row of the same
                // name.
                if (Boolean.TRUE.equals(lDauersignal.getValue(pSpalte)) && lBezeichnungen.add(lDauersignal.getBezeichnung())) {
                    // The tile ID is DAUERSIGNAL_ID_OFFSET plus the Dauersignal id, so id 42 gives
                    // 1042. Sort number 0 puts these tiles before the fixed ones, which start at
                    // 1.
                    addZugehoerigeLogik(new MandantAuswertungLogikDauersignal(DAUERSIGNAL_ID_OFFSET + lDauersignal.getId(), 0L, lDauersignal.getBezeichnung()));
                }
            }
        }
    }

/**
 * Kategorie fuer Dauersignale: Sonstige Faktoren
 */
class SonstigeFaktoren extends WBPflegekennzahlenLogicHandler.PflegekennzahlenKategorieAbstract {
    /**
     * Adds the Dauersignal tiles first, then the fixed tiles chosen by two customizing switches.
     * lSortNr numbers the fixed tiles in the order they are added, independent of their IDs.
     */
    public SonstigeFaktoren(final long pID, final long pSortNr, final ArrayList<Dauersignal> pDauersignaleList) {
        // The category name comes from the bundle key pflegekennzahlen.logic.sonstige.faktoren; a
        // missing key throws here, and then the handler is not built.
        super(pID, pSortNr,
                WBPflegekennzahlenLogicHandler._access$000().getString("pflegekennzahlen.logic.sonstige.faktoren"));
        // Worked count: with both switches active, the three tiles of the first block get 1 to 3
        // and the fifteen of the second block get 4 to 18. With only the second switch active, its
        // tiles get 1 to 15. With neither active, the two tiles of the else branch get 1 and 2;
        // they get 4 and 5 when only the first switch is active. Tile IDs stay fixed whatever the
        // sort numbers.
        int lSortNr = 1;

        // Fuege die Dauersignale hinzu
        addDauersignaleList(pDauersignaleList, "DASG_RIA_SON_KZ");

        // zusaetzliche Logik bei aktivem Customizing 4424
        if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive()) {
            // Kachel: Sonstige Faktoren - Verstorben in Einrichtung
            addZugehoerigeLogik(new MandantAuswertungLogikVerstorbenInEinrichtung(3L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.verstorben.in")));
            // Kachel: Sonstige Faktoren - Verstorben nicht in Einrichtung
            addZugehoerigeLogik(new MandantAuswertungLogikVerstorbenNichtInEinrichtung(4L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.verstorben.nicht.in")));
            // Kachel: Sonstige Faktoren - Verweildauer < 30 Tage
            addZugehoerigeLogik(new MandantAuswertungLogikVerweildauerMin(5L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.verweildauer.30")));
        }

        // zusaetzliche Logik bei aktivem Customizing 5182
        if (CustomID5182.isAktive()) {
            // Kachel: Behandlungspflege
            addZugehoerigeLogik(new MandantAuswertungLogikBehandlungspflege(1L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.behandlungspflege")));
            // Kachel: Behandlungspflege Vorwoche
            addZugehoerigeLogik(new MandantAuswertungLogikBehandlungspflegeVorwoche(18L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.behandlungspflege.vorwoche")));
            // Kachel: Anzahl Bewohner mit Wunden die Ursache einer Behandlungs pflege sind
            addZugehoerigeLogik(new MandantAuswertungLogikWundenBehandlungspflege(9L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.behandlungspflege.wund")));
            // Kachel: Massnahmen evaluieren
            addZugehoerigeLogik(new MandantAuswertungLogikMassnahmenEvaluierende(2L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.massnahme.evaluierende")));
            // Kachel: Anzahl Bewohner
            addZugehoerigeLogik(new MandantAuswertungLogikAnzahlBewohner(6L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.anzahl.bewohner")));
            // Kachel: Anzahl Bewohner ohne BI nach 14 Tagen
            addZugehoerigeLogik(new MandantAuswertungLogikBewohnerOhneBINach14Tagen(10L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.bewohnerOhneBINach14Tagen")));
            // Kachel: Anzahl Bewohner ohne NBI
            addZugehoerigeLogik(new MandantAuswertungLogikBewohnerOhneNBI(11L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.bewohnerOhneNBI")));
            // Kachel: Anzahl Bewohner mit NBI Hoeherstufung ohne Antrag
            addZugehoerigeLogik(new MandantAuswertungLogikBewohnerMitNBIHoeherstufungOhneAntrag(12L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.bewohnerMitNBIHoeherstufungOhneAntrag")));
            // Kachel: Anzahl Bewohner ohne SIS
            addZugehoerigeLogik(new MandantAuswertungLogikBewohnerOhneSIS(7L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.bewohnerOhneSIS")));
            // Kachel: Anzahl Bewohner ohne SIS
            addZugehoerigeLogik(new MandantAuswertungLogikBewohnerOhneSISAnzahl(15L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.bewohnerOhneSISAnzahl")));
            // Kachel: Anzahl Bewohner ohne SIS (7 Tage)
            addZugehoerigeLogik(new MandantAuswertungLogikBewohnerOhneSISAnzahl7Tage(16L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.bewohnerOhneSISAnzahl7Tage")));
            // Kachel: Anzahl Bewohner ohne Inaugenscheinahme
            addZugehoerigeLogik(new MandantAuswertungLogikBewohnerOhneInaugenscheinahme(8L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.bewohnerOhneInaugenscheinahme")));
            // Kachel: Anzahl Bewohner ohne Inaugenscheinahme Vorwoche
            addZugehoerigeLogik(new MandantAuswertungLogikBewohnerOhneInaugenscheinahmeVorwoche(17L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.bewohnerOhneInaugenscheinahmeVorwoche")));
            // Kachel: Anzahl Bewohner mit Risiko ohne BI seit 7 Tagen
            addZugehoerigeLogik(new MandantAuswertungLogikBewohnerRisikoOhneInaugenscheinahme7Tage(13L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.bewohnerRisikoOhneInaugenscheinahme7Tage")));
            // Kachel: Anzahl Bewohner mit Risiko ohne BI seit 30 Tagen
            addZugehoerigeLogik(new MandantAuswertungLogikBewohnerRisikoOhneInaugenscheinahme30Tage(14L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.bewohnerRisikoOhneInaugenscheinahme30Tage")));
        } else {
            // Kachel: Anzahl Bewohner ohne SIS
            addZugehoerigeLogik(new MandantAuswertungLogikBewohnerOhneSISAnzahl(15L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.bewohnerOhneSISAnzahl")));
            // Kachel: Anzahl Bewohner ohne NBI bei Einzug
            addZugehoerigeLogik(new MandantAuswertungLogikBewohnerOhneNBIBeiEinzug(10L, lSortNr++,
                    WBPflegekennzahlenLogicHandler._access$000()
                    .getString("pflegekennzahlen.logic.sonstige.faktoren.bewohnerOhneNBIBeiEinzug")));
        }
    }
}
}
