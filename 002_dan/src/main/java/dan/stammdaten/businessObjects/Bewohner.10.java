package dan.stammdaten.businessObjects;
import dan.database.implementation.Validation;
import dan.exceptionHandling.DanValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.project.amabr.WBModuleAmAbrBridge;
import dan.project.medical.DanComdoxx;
import dan.shared.DanProgram;
import dan.util.DanDate;
import dan.util.DanMedicalUtil;
import dan.util.DanUtil;
import dan.util.Uhr;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class Bewohner extends NatuerlichePerson implements LongText {

    /**
     * Query für alle Bewerber.
     */
    public static ArrayList queryBewerberShort(Liste pFilter) throws Exception {
        // Der Cast auf Mandant[] wählt die Überladung mit dem Varargs-Array, sodass null als Array
        // statt als einzelner Mandant übergeben wird.
        return queryBewohnerBewerberShort(pFilter, true, null,  null, false, (Mandant[])null);
    }

    public static ArrayList queryBewohnerShort(Liste pFilter,DanDate pVon,DanDate pBis,Mandant ...pMandant) throws Exception {
        return queryBewohnerBewerberShort(pFilter, false, pVon, pBis, false, pMandant);
    }

    public static ArrayList queryZentraleBewohnersuche(Liste pFilter, boolean pBewerber, Mandant[] pMandant) throws Exception {
        return queryBewohnerBewerberShort(pFilter, pBewerber, null, null, false, false, pMandant);
    }

    private static class WBQueryBewohnerWithFilterHandler  {

        protected final Mandant iMandant []; 
        protected final Liste iFilter;
        protected final boolean iBewerber;
        protected final DanDate iAktuellVon;
        protected final DanDate iAktuellBis;
        private final boolean iNurBezugsPersonen;


        /**
         * pMandant darf null oder leer sein. getFirstMandantOrNull deckt beide Fälle ab.
         */
        public WBQueryBewohnerWithFilterHandler(Liste pFilter, boolean pBewerber, DanDate pAktuellVon, DanDate pAktuellBis, boolean pNurBezugsPersonen, final Mandant ...pMandant) {
            iFilter = pFilter;

            iBewerber = pBewerber;
            iAktuellVon = pAktuellVon;
            iAktuellBis = pAktuellBis;
            iNurBezugsPersonen = pNurBezugsPersonen;
            iMandant = pMandant;
        }

        protected Mandant getFirstMandantOrNull() {
            // Liefert null sowohl bei fehlendem als auch bei leerem Mandantenarray.
            if (iMandant != null && iMandant.length >= 1) {
                return iMandant[0]; 
            }
            return null; 
        }
        
        public ArrayList query() throws Exception {
            Wohnbereich lWohnbereich = evaluateWohnbereich();
            Wohngruppe lWohngruppe = evaluateWohngruppe();
            ArrayList<Pflegeart> lPflegeart = evaluatePflegeart();
            String lPflegestufeID = evaluatePflegestufe();
            String lExtraWhere = buildExtraWhere();
            ArrayList lOrderBy = buildOrderBy();
            ArrayList lList = execute(lExtraWhere, lOrderBy, lWohnbereich, lWohngruppe, lPflegeart, lPflegestufeID);

            lList = filterCharacters(lList);
            
            // Der Comdoxx-Patientenfilter wirkt nur, wenn Comdoxx aktiv ist und der Parameter
            // gesetzt und wahr ist.
            if (DanComdoxx.isActive() && iFilter.getParameter("FILTER_BEWOHNER_SOLIMED_PATIENT") != null && iFilter.getParameter("FILTER_BEWOHNER_SOLIMED_PATIENT").getBooleanWert()) {
                lList = DanMedicalUtil.getDanBridge().comdoxx_filterBewohnerComdoxxID(lList);
            }

            return lList;
        }

        private Wohnbereich evaluateWohnbereich() throws Exception {
            Wohnbereich lWohnbereich = null;
            ListenParameter lParameter = iFilter.getParameter("FILTER_WOHNBEREICH");
            if (lParameter != null) {
                try {
                    // Eine nicht ladbare Wohnbereichs-ID wirft eine Validierungsausnahme. Sie wird
                    // hier als "kein Wohnbereichsfilter" behandelt, statt die Abfrage abzubrechen.
                    lWohnbereich = (Wohnbereich) BusinessObjectUtil.getBusinessObject(lParameter.getLongWert(), Wohnbereich.class);
                } catch (DanValidationException lEx) {
                    return null;
                }
            }

            return lWohnbereich;
        }

        private Wohngruppe evaluateWohngruppe() {
            Wohngruppe lWohngruppe = null;
            ListenParameter lParameter = iFilter.getParameter("FILTER_WOHNGRUPPE");
            if (lParameter != null) {
                lWohngruppe = new Wohngruppe(lParameter.getLongWert());
            }
            return lWohngruppe;
        }

        private ArrayList<Pflegeart> evaluatePflegeart() {
            ArrayList<Pflegeart> lPflegearten = new ArrayList<>();
            ListenParameter lParameter;
            // Index -1 steht für den unnummerierten Parameter "FILTER_PFLEGEART", danach werden
            // "FILTER_PFLEGEART0", "FILTER_PFLEGEART1" usw. gelesen. Ein fehlender Basisparameter
            // bricht nicht ab, erst die erste Lücke ab Index 0 beendet die Schleife. Bei
            // FILTER_PFLEGEART, FILTER_PFLEGEART0 und FILTER_PFLEGEART1 entstehen also drei
            // Einträge, ein FILTER_PFLEGEART3 hinter einer Lücke bei 2 wird nie gelesen.
            for (int i = -1; i < Integer.MAX_VALUE; i++) {
                if (i == -1) {
                    lParameter = iFilter.getParameter("FILTER_PFLEGEART");
                } else {
                    lParameter = iFilter.getParameter("FILTER_PFLEGEART" + i);
                }
                if (lParameter != null) {
                    lPflegearten.add(new Pflegeart(lParameter.getLongWert()));
                }
                if (i != -1 && lParameter == null) {
                    break;
                }
            }
            return lPflegearten;
        }

        private String evaluatePflegestufe() {
            String lPflegestufeID = null;
            if (iFilter.getParameter("FILTER_PFLEGESTUFE") != null) {
                lPflegestufeID = iFilter.getParameter("FILTER_PFLEGESTUFE").getWert();
            }
            return lPflegestufeID;
        }

        private String buildExtraWhere() throws Exception {
            StringBuilder lExtraWhere = new StringBuilder("");
            lExtraWhere.append(buildExtraWhereKostenträger());
            lExtraWhere.append(buildExtraWhereVerwahrgeld());                                           
            lExtraWhere.append(buildExtraWhereDauersignal());                        
            lExtraWhere.append(buildExtraWhereNurBezugspflegepersonen());        
            lExtraWhere.append(buildExtraWhereCRMNichtAktiviert());
            return lExtraWhere.toString();
        }

      };

      private static class WBQueryBewohnerWithFilterHandlerAmbulant extends WBQueryBewohnerWithFilterHandler {

        private final boolean iInteressenten; 
        private final boolean iIntensivPflege;
        
        public WBQueryBewohnerWithFilterHandlerAmbulant(Liste pFilter, boolean pBewerber, DanDate pAktuellVon, DanDate pAktuellBis, boolean pNurBezugsPersonen, boolean pIntensivPflege, final Mandant ...pMandant)  {
            super(pFilter, pBewerber, pAktuellVon, pAktuellBis, pNurBezugsPersonen, pMandant);
            // Das Bewerber-Flag bestimmt hier, ob ausschließlich Interessenten statt Klienten
            // abgefragt werden.
            iInteressenten = pBewerber; 
            iIntensivPflege = pIntensivPflege;
        }


        @Override
        public ArrayList query() throws Exception {
            boolean lWithInteressenten = evaluateInteressenten();
            String lExtraWhere = buildExtraWhere();
            ArrayList lOrderBy = buildOrderBy();
            ArrayList lList = execute(lExtraWhere, lOrderBy, lWithInteressenten);
            // Die Entwicklerfunktion kann den Namensfilter in iFilter ändern, bevor
            // filterCharacters ihn liest. Deshalb muss der Aufruf vor filterCharacters stehen.
            DanUtil.callDeveloperFunction("changeCannylineBewohnerNameFilter", new Class[] {Liste.class}, new Object[] {iFilter});
            lList = filterCharacters(lList);

            // Die Filter nach Stammtour, Leistungsgrundlagen sowie Aufträgen und Angeboten laufen
            // nur, wenn die Bridge vorhanden ist. Ohne sie werden diese Filterparameter ignoriert.
            WBModuleAmAbrBridge lFilterBridge = DanNewFrameworkReference.getInstance().getAmAbrBridge();
            if (lFilterBridge != null) {
                lList = filterStammtouren(lList, lFilterBridge);
                lList = filterLeistungsgrundlagen(lList, lFilterBridge);
                lList = filterAuftraegeUndAngebote(lList, lFilterBridge);
            }
                        
            return lList;
        }

        private String buildExtraWhere() throws Exception {
            StringBuilder lExtraWhere = new StringBuilder("");

            WBModuleAmAbrBridge lFilterBridge = DanNewFrameworkReference.getInstance().getAmAbrBridge();
            if (lFilterBridge != null) {
                lExtraWhere.append(lFilterBridge.buildExtraWhereRZZusammenhang(iFilter, iMandant));
            }

            lExtraWhere.append(buildExtraWhereDauersignal());                        
            lExtraWhere.append(buildExtraWherePflegeunterbrechung());        
            lExtraWhere.append(buildExtraWhereInteressentAktiv());        
            lExtraWhere.append(buildExtraWhereInteressentenLeistungsgrundlage());
            lExtraWhere.append(buildExtraWhereIntensivPflege());
            lExtraWhere.append(buildExtraWhereBewohnerOffenePosten());
            lExtraWhere.append(buildExtraWhereBewohnerWohnregion());
            
            return lExtraWhere.toString();
        }


        private ArrayList buildOrderBy() {
            ArrayList lOrderBy = new ArrayList();
            lOrderBy.add(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
            lOrderBy.add(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
            return lOrderBy;
        }

        private boolean evaluateInteressenten() {
            ListenParameter lInteressentenParameter = iFilter.getParameter("FILTER_INTERESSENTEN");
            // FILTER_INTERESSENTEN nimmt Interessenten zusätzlich in die Klientenabfragen auf.
            // Ohne gewählten Status werden dann nur sie geladen.
            return lInteressentenParameter != null && Boolean.TRUE.equals(lInteressentenParameter.getBooleanWert());
        }

        private ArrayList execute(String pExtraWhere, ArrayList pOrderBy, boolean pWithInteressenten) throws Exception {
            // Ein HashSet entfernt Personen, die von mehreren Statusabfragen geliefert werden, zum
            // Beispiel aktuell und zukünftig. Dadurch geht die Reihenfolge verloren, weshalb unten
            // neu sortiert wird.
            HashSet lList = new HashSet();

            boolean lAktuelle =  getBoolean(iFilter.getAktuelleBewohnerReport()  );
            boolean lEhemalige = getBoolean(iFilter.getEhemaligeBewohnerReport()  );
            boolean lAlle = getBoolean(iFilter.getAlleBewohnerReport()  );
            boolean lZukuenftige = getBoolean(iFilter.getZukuenftigeBewohnerReport()  );

            DanDate lAktuellVon = iAktuellVon;
            DanDate lAktuellBis = iAktuellBis;

            // Ohne übergebenen Zeitraum gilt der aktuelle Zeitpunkt als Stichtag. Die Abfragen für
            // ehemalige und zukünftige Klienten nutzen nur das Von-Datum, deshalb wird hier nur
            // dieses gesetzt.
            if ( lAktuellVon == null && lAktuellBis == null ) {
                lAktuellVon = Uhr.getTime();
            }

            if (iInteressenten) {
                lList.addAll(queryInteressentenShort(pExtraWhere, pOrderBy, lEhemalige, iMandant));
            } else {

                // Keine Statusauswahl oder "alle" bzw. alle drei Status gleichzeitig lädt alle
                // Klienten in einer Abfrage, statt drei Teilmengen zusammenzuführen.
                if (lAlle || (lAktuelle && lEhemalige && lZukuenftige)) {
                    lList.addAll(queryKlientenShort(pWithInteressenten, pExtraWhere, pOrderBy, iMandant));
                } else {

                    if (lAktuelle) {
                        // Geprüft werden die Felder, nicht die lokalen Variablen. lAktuellVon ist
                        // hier bereits auf jetzt gesetzt, also ergibt ein fehlender Zeitraum das
                        // Intervall von jetzt bis jetzt. Ein vom Aufrufer gesetztes, aber offenes
                        // Bis bleibt null.
                        if (iAktuellVon == null && iAktuellBis == null) {
                            lAktuellBis =  Uhr.getTime();
                        }
                        lList.addAll(queryKlientenShortAktuelle(pWithInteressenten,  lAktuellVon, lAktuellBis, pOrderBy, pExtraWhere, iMandant));
                    }

                    if (lEhemalige) {
                        ArrayList lQueryKlientenShortEhemalige = queryKlientenShortEhemalige(pWithInteressenten, lAktuellVon, pExtraWhere, pOrderBy, iMandant);
                        lList.addAll(lQueryKlientenShortEhemalige);
                    }
                    if (lZukuenftige) {
                        lList.addAll(queryKlientenShortZukuenftige(pWithInteressenten, lAktuellVon, pExtraWhere, pOrderBy, iMandant));
                    }

                    // wenn nur bewerber AUSgewaehlt
                    if (!lAktuelle && !lEhemalige && !lZukuenftige) {
                        if (pWithInteressenten) {
                            lList.addAll(queryInteressentenShort(pExtraWhere, pOrderBy, false, iMandant));
                        }
                    }

                }
            }

            // Die Sortierung nach den ORDER-BY-Spalten stellt die Reihenfolge wieder her, die das
            // HashSet aufgelöst hat.
            ArrayList<Bewohner> lArrayList = new ArrayList<>(lList);
            BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
            lComparator.addColumns(pOrderBy);
            Collections.sort(lArrayList,lComparator);
            
            
            return lArrayList;
        }



        private ArrayList filterStammtouren(ArrayList pKlienten, WBModuleAmAbrBridge pFilterBridge) throws Exception {
            ListenParameter lStammtourenParameter = iFilter.getParameter("FILTER_STAMMTOUREN");
            if (lStammtourenParameter != null) {
                return pFilterBridge.filterKlientenNachStammtour(lStammtourenParameter.getLongWert(), pKlienten, getFirstMandantOrNull() );
            }
            return pKlienten;
        }

        private ArrayList filterLeistungsgrundlagen(ArrayList pKlienten, WBModuleAmAbrBridge pFilterBridge) throws Exception {
            ListenParameter lGrundlagenParameter; 
            ArrayList <Long> lLeistungsgrundlagenList = new ArrayList<Long>();
            // Liest "FILTER_LEISTUNGSGRUNDLAGEN0", "...1" usw. bis zur ersten Lücke. Fehlt Index
            // 0, bleibt die Liste leer und der Filter wird übersprungen, auch wenn höhere Indizes
            // gesetzt sind.
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                lGrundlagenParameter = iFilter.getParameter("FILTER_LEISTUNGSGRUNDLAGEN" + i);
                if (lGrundlagenParameter != null) {
                    lLeistungsgrundlagenList.add(lGrundlagenParameter.getLongWert());
                }
                if (lGrundlagenParameter == null) {
                    break;
                }
            }

            if (!lLeistungsgrundlagenList.isEmpty()) {
                ListenParameter lGrundlagenUnd = iFilter.getParameter("FILTER_UND_LEISTUNGSGRUNDLAGEN");
                boolean lAnd = lGrundlagenUnd != null && Boolean.TRUE.equals(lGrundlagenUnd.getBooleanWert());

                // Es wird nur der erste Mandant übergeben, bei mehreren Mandanten werden die
                // übrigen hier nicht berücksichtigt.
                return pFilterBridge.filterKlientenNachLeistungsgrundlagen(lLeistungsgrundlagenList, pKlienten, lAnd, getFirstMandantOrNull());
            }

            return pKlienten;
        }

        private ArrayList filterAuftraegeUndAngebote(ArrayList pKlienten, WBModuleAmAbrBridge pFilterBridge) throws Exception {
            ArrayList<String> lSelectedFilterList = new ArrayList<>();
            addNotNullParameter(lSelectedFilterList, "FILTER_VERTRAG_BEENDET");
            addNotNullParameter(lSelectedFilterList, "FILTER_VERTRAG_GEDRUCKT");
            addNotNullParameter(lSelectedFilterList, "FILTER_VERTRAG_ERSTELLT");
            addNotNullParameter(lSelectedFilterList, "FILTER_KEIN_VERTRAG");
            addNotNullParameter(lSelectedFilterList, "FILTER_ANGEBOT_ABGELEHNT");
            addNotNullParameter(lSelectedFilterList, "FILTER_PFLEGEVERTRAG_ERSTELLT");
            addNotNullParameter(lSelectedFilterList, "FILTER_ANGEBOT_GEDRUCKT");
            addNotNullParameter(lSelectedFilterList, "FILTER_ANGEBOT_ERSTELLT");
            addNotNullParameter(lSelectedFilterList, "FILTER_KEIN_ANGEBOT");

            if (!lSelectedFilterList.isEmpty()) {
                return pFilterBridge.filterKlientenNachAuftraegenUndAngeboten(lSelectedFilterList, pKlienten);
            }
            return pKlienten;
        }

        private void addNotNullParameter(ArrayList<String> pFilterList, String pFilterBezeichnung) {
            ListenParameter lParameter = iFilter.getParameter(pFilterBezeichnung);
            // Ein Parameter zählt nur, wenn sein Wert TRUE ist. Ein vorhandener Parameter mit
            // false oder null wird übergangen.
            if (lParameter != null && Boolean.TRUE.equals(lParameter.getBooleanWert())) {
                pFilterList.add(pFilterBezeichnung);
            }
        }

        private String buildExtraWherePflegeunterbrechung() throws Exception {
            String lExtraWhere = "";
            ListenParameter lPflegeunterbrechung = iFilter.getParameter("FILTER_PFLEGEUNTERBRECHUNG");
            if (lPflegeunterbrechung != null && Boolean.TRUE.equals(lPflegeunterbrechung.getBooleanWert())) {
                // Es zählen Abwesenheiten, die sich mit dem heutigen Tag von 0 Uhr bis Tagesende
                // überschneiden. Stornierte Abwesenheiten sind ausgeschlossen.
                DanDate lJetzt = DanProgram.getActivatedProgram().getUhrHandler().getTime();
                DanDate lVon = lJetzt.getStartOfDay();
                DanDate lBis = lJetzt.getEndOfDay();
                lExtraWhere =  lExtraWhere +  " AND "
                    + " EXISTS " 
                    + " ( " 
                    +   " SELECT  1 "
                    + " FROM ABWESENHEITEN"
                    + " WHERE ABWE_PERSCLIENT_ID = PERS_ID AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("ABWE_STORNIERT_KZ", Boolean.FALSE) + " AND " + ( Validation.getWhereFuerUeberschneidungsPruefung(Abwesenheit.class, "ABWESEND_VON", "ABWESEND_BIS", lVon, lBis, BusinessObjectUtil.getFormat(), true, true)) 
                    + " ) ";
            }

            return lExtraWhere;
        }

        private String buildExtraWhereInteressentAktiv() {
            ListenParameter lParamAlle = iFilter.getParameter("FILTER_INTERESSENTEN_ALLE");
            ListenParameter lParamAktiv = iFilter.getParameter("FILTER_INTERESSENTEN_AKTIV");
            ListenParameter lParamNichtAktiv = iFilter.getParameter("FILTER_INTERESSENTEN_NICHT_AKTIV");

            final boolean lAlle = lParamAlle != null && Boolean.TRUE.equals(lParamAlle.getBooleanWert());
            final boolean lAktiv = lParamAktiv != null && Boolean.TRUE.equals(lParamAktiv.getBooleanWert());
            final boolean lNichtAktiv = lParamNichtAktiv != null && Boolean.TRUE.equals(lParamNichtAktiv.getBooleanWert());

            // Nur wenn genau eine der beiden Optionen gesetzt und "alle" nicht gewählt ist, wird
            // nach PERS_AKTUELL_KZ eingeschränkt.
            if (!lAlle && lAktiv && !lNichtAktiv) {
                return " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_AKTUELL_KZ", Boolean.TRUE);
            }
            if (!lAlle && !lAktiv && lNichtAktiv) {
                return " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_AKTUELL_KZ", Boolean.FALSE);
            }
            // Werden Interessenten abgefragt und ist keine der drei Aktiv-Optionen gewählt,
            // liefert die Bedingung PERS_ID IS NULL bewusst keine Treffer. Sind "aktiv" und "nicht
            // aktiv" beide gewählt, bleibt der Filter leer.
            if (iInteressenten && !lAlle && !lAktiv && !lNichtAktiv) {
                return " AND PERS_ID IS NULL ";
            }
            return "";
        }

        private String buildExtraWhereInteressentenLeistungsgrundlage() {
            String lExtraWhere = "";
            // Die gewählten Kennzeichen werden mit UND verknüpft, wenn
            // FILTER_UND_LEISTUNGSGRUNDLAGEN gesetzt ist, sonst mit ODER. Das Ganze wird
            // geklammert, damit ein ODER die übrigen AND-Bedingungen der Abfrage nicht aufbricht.
            // Beispiel mit SGB V und SGB XI ohne UND ergibt "AND ( SGB_V OR SGB_XI )".
            String lAndOr;
            ListenParameter lParam = iFilter.getParameter("FILTER_UND_LEISTUNGSGRUNDLAGEN");
            if (lParam != null && Boolean.TRUE.equals(lParam.getBooleanWert())) {
                lAndOr = " AND ";
            } else {
                lAndOr = " OR ";
            }

            lParam = iFilter.getParameter("FILTER_INTERESSENTEN_SGB_V_KZ");
            if (lParam != null && Boolean.TRUE.equals(lParam.getBooleanWert())) {
                lExtraWhere = lExtraWhere + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_SGB_V_KZ", Boolean.TRUE);
            }

            lParam = iFilter.getParameter("FILTER_INTERESSENTEN_SGB_XI_KZ");
            if (lParam != null && Boolean.TRUE.equals(lParam.getBooleanWert())) {
                // Der Verknüpfer wird nur zwischen zwei Bedingungen gesetzt, nie vor der ersten.
                if (lExtraWhere.length() > 0) {
                    lExtraWhere = lExtraWhere + lAndOr;
                }
                lExtraWhere = lExtraWhere + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_SGB_XI_KZ", Boolean.TRUE);
            }

            lParam = iFilter.getParameter("FILTER_INTERESSENTEN_HAUSWIRTSCHAFT_KZ");
            if (lParam != null && Boolean.TRUE.equals(lParam.getBooleanWert())) {
                if (lExtraWhere.length() > 0) {
                    lExtraWhere = lExtraWhere + lAndOr;
                }
                lExtraWhere = lExtraWhere + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_HAUSWIRTSCHAFT_KZ", Boolean.TRUE);
            }

            lParam = iFilter.getParameter("FILTER_INTERESSENTEN_SONSTIGE_LEIST_KZ");
            if (lParam != null && Boolean.TRUE.equals(lParam.getBooleanWert())) {
                if (lExtraWhere.length() > 0) {
                    lExtraWhere = lExtraWhere + lAndOr;
                }
                lExtraWhere = lExtraWhere + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_SONSTIGE_LEIST_KZ", Boolean.TRUE);
            }

            if (lExtraWhere.length() > 0) {
                lExtraWhere = " AND  ( " + lExtraWhere + " ) ";
            }

            return lExtraWhere;
        }


        private String buildExtraWhereIntensivPflege() throws Exception {
            String lExtraWhere = "";

            if (iIntensivPflege) {
                @SuppressWarnings("unchecked")
                ArrayList<Bewohner> lIntensivPflegeKlientList = DanNewFrameworkReference.getInstance().getAmAbrBridge().getIntensivPflegeKlientList();
                // Eine leere Liste ergibt keine IN-Bedingung, der Intensivpflegefilter schränkt
                // dann gar nicht ein. Auf die Bridge wird hier ohne Null-Prüfung zugegriffen.
                if ( ! lIntensivPflegeKlientList.isEmpty() ) {
                    lExtraWhere =   lExtraWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", lIntensivPflegeKlientList ); 
                }
            }

            return lExtraWhere;

        }
        
        private String buildExtraWhereBewohnerWohnregion() throws Exception {
            ListenParameter lWohnregion = iFilter.getParameter("FILTER_WOHNREGIONEN");
            if (lWohnregion != null && lWohnregion.getWert() != null) {
                return " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_WORE_ID", lWohnregion.getLongWert());
            }
            return "";
        }
    };

}
