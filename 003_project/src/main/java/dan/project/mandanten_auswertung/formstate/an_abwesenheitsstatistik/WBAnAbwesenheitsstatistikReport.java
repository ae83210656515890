/*
 * Builds a presence and absence statistics report per Mandant, split by Pflegeart and Pflegestufe
 * and laid out month by month over the filter's date range. loadAllCache runs a BelegungStatistik
 * per selected Mandant once and stores present, absent and, when the extra columns are on,
 * social-assistance counts in a WBDoubleCacheContainer under string keys built from month,
 * Pflegestufe and Pflegeart. setData cuts the range into blocks of iMONATE_PRO_ZEILE months and
 * hands each block to the base class. doAuswertung and createSummenZeilen then read those keys
 * back through addToModel and addPflegeart into a three-level nested model (Mandant, Pflegeart,
 * Pflegestufe). For Excel export, transformToExcelModel flattens that nested model into one wide
 * sheet model, and setDoExtraSpaltenId324774 switches on the Sozial and Anteil columns throughout.
 */
package dan.project.mandanten_auswertung.formstate.an_abwesenheitsstatistik;

import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.module.DanModuleMandantenAuswertung;
import dan.project.mandanten_auswertung.formstate.allgemein.WBMandantenAuswertungFilterContainer;
import dan.project.mandanten_auswertung.formstate.allgemein.gruppe.WBMandantenGruppierungObject;
import dan.project.mandanten_auswertung.formstate.allgemein.report.WBCacheContainerList;
import dan.project.mandanten_auswertung.formstate.allgemein.report.WBDoubleCacheContainer;
import dan.project.mandanten_auswertung.formstate.allgemein.report.WBMandantenAuswertungReport;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBPflegearten;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBPflegestufen;
import dan.project.mandanten_auswertung.resources.MessagesAnAbwesenheitsstatistik;
import dan.project.reporter.core.model.implementation.DanRColumnDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.project.reporter.export.ExcelExportContainer;
import dan.rreport.belegungstatistik.BelegungStatistik;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.DanNumberFormat;
import dan.util.KostentraegerArt;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The report class supplies title, XML file name and month-name constants, and its inner builder
 * does the data work; the unchecked casts of map and model values are why warnings are suppressed.
 */
@SuppressWarnings("unchecked")
public class WBAnAbwesenheitsstatistikReport extends WBMandantenAuswertungReport<WBAnAbwesenheitsstatistikFilterContainer>
{
    /**
     * Off by default and switched on only by setDoExtraSpaltenId324774; it is read while columns
     * are defined, data is loaded and the Excel model is built, so it has to be set before the
     * builder runs these steps, otherwise the Sozial and Anteil arrays stay null.
     */
    private boolean iExtraSpalte324774;

    public WBAnAbwesenheitsstatistikReport(WBAnAbwesenheitsstatistikFilterContainer pFilterContainer, ExcelExportContainer pExport)
    {
        super(pFilterContainer, pExport);
    }

    @Override
    protected WBReportBuilderMandantenAuswertung getBuilder()
    {
        // Each call creates a new builder, whose constructor fixes the months per row from iExport
        // as it stands at that moment.
        return new WBReportBuilderAnAbwesenheitsstatistik();
    }

    @Override
    protected String getReportTitel()
    {
        return MessagesAnAbwesenheitsstatistik.getString("WBAnAbwesenheitsstatistikReport.report.title");
    }

    @Override
    protected String getReportXMLFilename()
    {
        return DanModuleMandantenAuswertung.sREPORT_AN_ABWESENHEITSSTATISTIK;
    }

    @Override
    protected void addConstants(DanRReportDocumentClassicDefault pDocument)
    {
        // Registers one constant Monat_i per month of the filter range with the month name, so the
        // report layout can show month headings for the printed columns.
        DanDate lVonDatum = iFilterContainer.getVonDatum();
        DanDate lBisDatum = iFilterContainer.getBisDatum();
        int lMonate = getAnzahlMonate(lVonDatum, lBisDatum);

        for (int i = 0; i < lMonate; i++)
        {
            // Stops at the first month that starts after the end date, so no heading is added for
            // a month beyond the range.
            if (lVonDatum.getNextMonth(i).isSmallerThanOrEqualTo(lBisDatum) == false)
            {
                break;
            }
            pDocument.addConstance("Monat_" + i, DanDateUtil.getMonatName(lVonDatum.getNextMonth(i)));
        }
    }

    /**
     * Counts the calendar months touched by the range, starting at 1 and stepping month by month
     * from the start date until it reaches the month of the day before the end date; for a
     * mid-January start and a mid-March end this gives 3, while a range from 1 January to 1
     * February gives 1, because the day before the end lies in January.
     */
    private int getAnzahlMonate(DanDate pVonDatum, DanDate pBisDatum)
    {
        int lMonate = 1;
        // Works on a clone, so stepping through the months does not move the caller's start date.
        DanDate lVonMonat = pVonDatum.clone();

        if (DanDate.isGleicherMonat(lVonMonat, pBisDatum) == false)
        {
            while (DanDate.isGleicherMonat(lVonMonat, pBisDatum.getPreviousDay()) == false)
            {
                lMonate++;
                lVonMonat = lVonMonat.getNextMonth();
            }
        }
        return lMonate;
    }

    /**
     * Builder that fills the report models; it reads the enclosing report's filter container,
     * export container and extra-column flag directly.
     */
    private class WBReportBuilderAnAbwesenheitsstatistik extends WBReportBuilderMandantenAuswertung
    {
        private final String ABW = "ABW#"; // Abwesend
        private final String ANW = "ANW#"; // Anwesend
        private final String SOZ = "SOZ#"; // Sozialhilfeempfänger

        /**
         * Number of month column groups per report row: all months of the range in one row when
         * exporting (iExport set), otherwise six, so printed output is split into blocks of six
         * months.
         */
        private final int iMONATE_PRO_ZEILE;

        /**
         * Keyed by Mandant id; filled once per selected Mandant in loadAllCache and only read
         * afterwards in doAuswertung, which gets null for a Mandant that was not loaded.
         */
        private final HashMap<Long, WBDoubleCacheContainer> iMandantenAbwesenheitenMap = new HashMap<Long, WBDoubleCacheContainer>();
        /**
         * Holds the containers that sum up the Mandant values for the sum rows; setData clears it
         * and adds a fresh entry at the start of every month block, so totals never mix values
         * from two blocks.
         */
        private WBCacheContainerList<WBDoubleCacheContainer> iGesamtValueMap = new WBCacheContainerList<WBDoubleCacheContainer>(WBDoubleCacheContainer.class, iCacheList);

        private DanRColumnDefDefault[] iColMandantenMonat;

        private DanRModelDefDefault iPflegeartenModelDef;
        private DanRColumnDefDefault iColPflegeart;
        private DanRColumnDefDefault[] iColPflegeartAnw;
        private DanRColumnDefDefault[] iColPflegeartAbw;
        private DanRColumnDefDefault[] iColPflegeartSumme;

        private DanRModelDefDefault iPflegestufenModelDef;
        private DanRColumnDefDefault iColPflegestufe;
        private DanRColumnDefDefault[] iColPflegestufeAnw;
        private DanRColumnDefDefault[] iColPflegestufeAbw;
        private DanRColumnDefDefault[] iColPflegestufeSozial;
        private DanRColumnDefDefault[] iColPflegestufeAnteil;
        private DanRColumnDefDefault[] iColPflegeartSozial;
        private DanRColumnDefDefault[] iColPflegeartAnteil;
        private DanRColumnDefDefault[] iColPflegestufeSumme;

        public WBReportBuilderAnAbwesenheitsstatistik()
        {
            super(WBAnAbwesenheitsstatistikReport.this);
            if (iExport != null)
            {
                // In export mode every month is placed in one row, for example 14 columns groups
                // for a 14-month range, instead of the fixed six.
                iMONATE_PRO_ZEILE = getAnzahlMonate(iFilterContainer.getVonDatum(), iFilterContainer.getBisDatum());
            }
            else
            {
                iMONATE_PRO_ZEILE = 6;
            }
        }

        @Override
        protected void loadAllCache()
        {
            // Runs the base loading first; the per-Mandant statistics below are added on top of
            // it.
            super.loadAllCache();

            try
            {
                // Any failure here, including a cast failure if the module found under that name
                // has another type, ends in the catch below and is rethrown as
                // DanWrappedRunTimeException.
                DanModuleRegister.WBModuleVSoft lFind = (DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT");
                // The period passed to the holiday cache runs from the start of the from-year to
                // the end of the to-year, so it covers whole years around the filter range for the
                // selected Mandanten.
                lFind.getFeiertageBridge().getFeiertageCache().reject(new ZeitPeriode(iFilterContainer.getVonDatum().getJahresanfang(), iFilterContainer.getBisDatum().getJahresende().getEndOfDay()), iFilterContainer.getSelektierteMandanten());

                Long lKeyAnwesend = BelegungStatistik.ANWESENT;
                Long lKeyAbwesend = BelegungStatistik.ABWESENT;
                // With the billing-based calculation basis, the present and absent values are read
                // under the billing keys of BelegungStatistik instead of the occupancy keys.
                if (WBMandantenAuswertungFilterContainer.MandantenAuswertungBerechnungsbasis.LAUT_ABRECHNUNG.equals(iFilterContainer.getBerechnungsbasis()))
                {
                    lKeyAnwesend = BelegungStatistik.RECHNUNG_ANWESENT;
                    lKeyAbwesend = BelegungStatistik.RECHNUNG_ABWESENT;
                }

                int i = 1;
                for (Mandant lMandant : iFilterContainer.getSelektierteMandanten())
                {
                    // Passes the running count of the Mandant being processed, starting at 1, to
                    // setValue before its data is loaded.
                    setValue(i++);

                    ArrayList<Bewohner> lBewohnerList = loadBewohner(lMandant, iFilterContainer.getVonDatum(), iFilterContainer.getBisDatum());

                    // One statistic per Mandant over the exact filter range, limited to the
                    // Pflegearten selected for that Mandant; the remaining positional flags are
                    // explained by the inline notes.
                    BelegungStatistik lBelegungStatistik = new BelegungStatistik(null,                                          // Standort
                                                                                 lBewohnerList,                                 // Bewohnerlist
                                                                                 new ZeitPeriode(iFilterContainer.getVonDatum(),iFilterContainer.getBisDatum()),     // von - bis
                                                                                 true,                                          // Monate überlappen berücksichtigen
                                                                                 iFilterContainer.getSelektiertePflegearten(lMandant),
                                                                                 true,                                          // überträgt von 31. auf 1. des Folgemonats
                                                                                 null,                                          // Objektliste auf der die Belegungsstatistik laufen soll
                                                                                 null,                                          // DienstleisterZpeWisched
                                                                                 false,                                         // Bedarfsstufen
                                                                                 false,                                         // Jahr
                                                                                 false,                                         // Monat
                                                                                 false,                                         // Buchungsgruppe
                                                                                 false,                                         // Gesamt
                                                                                 false,                                         // Sozialhilfempf
                                                                                 iFilterContainer.getBerechnungsbasis().toString());

                    // Only with the extra columns are Dauersignal and social-assistance
                    // Kostentraeger data loaded, so the per-record lookups of
                    // KostentraegerBeziehung and DAUERSIGNAL_BOOLEAN further down can find
                    // anything.
                    if (iExtraSpalte324774)
                    {
                        //Die Spalte mit den Sozialempfaengern
                        lBelegungStatistik.loadAndIncludeDauersignale("Sonstiger Sozialhilfeempfänger"); //nicht mehr userdefiniert
                        //Die Spalte mit den Sozialhilfetraegern
                        lBelegungStatistik.loadAndIncludeKostentraeger(KostentraegerArt.createSozialhilfeKostentraegerArt(), true);
                    }
                    HashMap<Long, ArrayList<Map<Object, Object>>> lBewohnerProMonth = lBelegungStatistik.getBewohnerProMonth();
                    WBDoubleCacheContainer lCacheContainer = new WBDoubleCacheContainer();
                    // Set when any selected Pflegestufe is the "none" entry; records without a
                    // Pflegestufe are then counted under a separate key instead of being dropped.
                    boolean pFilterFuerKeinePflegestufe = false;
                    for (WBPflegestufen lPflegeStufe : iFilterContainer.getSelektiertePflegestufen())
                    {
                        if (lPflegeStufe.isKeine())
                        {
                            pFilterFuerKeinePflegestufe = true;
                        }
                    }
                    for (ArrayList<Map<Object, Object>> lArrayList : lBewohnerProMonth.values())
                    {
                        if (lArrayList != null)
                        {
                            for (Map<Object, Object> lMap : lArrayList)
                            {
                                // Because && binds tighter than ||, the check below keeps a record
                                // when its Pflegestufe is selected for this Mandant, or when it
                                // has no Pflegestufe and the "none" entry was selected; every
                                // other record is ignored.
                                Pflegestufe lPflegestufe = (Pflegestufe) lMap.get(Pflegestufe.class);
                                // Nur die Pflegestufen beachten, die im Filter ausgewaehlt wurden
                                if (lPflegestufe != null && iFilterContainer.getSelektiertePflegestufen(lMandant).contains(lPflegestufe) || pFilterFuerKeinePflegestufe && lPflegestufe == null)
                                {
                                    DanDate lVonMap = (DanDate) lMap.get(BelegungStatistik.VON);
                                    // The key starts with the month-year string of the record's
                                    // start date, then gets "#" plus number, type tag and current
                                    // flag of the Pflegestufe, or "<ohne#true" for records without
                                    // one; addPflegeart rebuilds the same format to read the
                                    // values back.
                                    String lKeyAlle = lVonMap.toMonthYearString();
                                    if (pFilterFuerKeinePflegestufe && lPflegestufe == null)
                                    {
                                        lKeyAlle += "#" + "<ohne" + "#" + true;
                                    }
                                    else
                                    {
                                        lKeyAlle += "#" + ((Pflegestufe) lMap.get(Pflegestufe.class)).getNummer()
                                                    + "#" + ((Pflegestufe) lMap.get(Pflegestufe.class)).getTyp().getDatabaseTag()
                                                    + "#" + ((Pflegestufe) lMap.get(Pflegestufe.class)).getIsAktuell().toString();
                                    }
                                    // The Pflegeart key adds "#" and the Pflegeart name to the
                                    // general key, so every value is stored twice: once per
                                    // Pflegeart and once summed over all Pflegearten for the
                                    // Gesamt row.
                                    String lKeyPflegeart = lKeyAlle + "#" + ((Pflegeart) lMap.get(Pflegeart.class)).getBezeichnung();

                                    // Wenn der Client auf Sozialhilfeempaenger filten will und das Record 
                                    // **NEIN** an einem Dauersignal oder einen Entgelltraeger
                                    // der Typs von der Spalte Sozialhilfempfaenger haengt
                                    // dann wird er nicht gezaehlt

                                    // Noetig ist der Mehraufwand aus folgenden Grund:
                                    // Die Belegungsstatistik zaehlt - wenn sie nach dem Kriterium
                                    // fuer die Berechnung fuer Kostentraeger laeuft - nur ein Entgelltraeger z.b. Ukras
                                    // Wenn aber - was sehr oft vorkommt - ein Dauersignal auch noch dazu gehoert, dann 
                                    // wird die befreiung aufgrund dieses Merkmals nicht mehr ermittelt. Genauso vice versa.
                                    // Also eine Praezise Feststellung ob Sozialhilfeempaenger wird erst dann gemacht

                                    // Loesung:
                                    // Per KEY feststellen ob der eine oder der andere vorhanden ist.
                                    if (iExtraSpalte324774)
                                    {
                                        Object lBeziehung = lMap.get(KostentraegerBeziehung.class);
                                        Object lDauersignal = lMap.get(BelegungStatistik.DAUERSIGNAL_BOOLEAN);

                                        // A record counts as one social-assistance case when
                                        // either a Kostentraeger relation or a Dauersignal is
                                        // present on it, checked by key as the note above
                                        // explains.
                                        if (lBeziehung != null || lDauersignal != null)
                                        {
                                            lCacheContainer.addToCache(SOZ + lKeyPflegeart, 1.0d);
                                            lCacheContainer.addToCache(SOZ + lKeyAlle, 1.0d);
                                        }
                                    }

                                    // Both values are taken with the keys chosen from the
                                    // calculation basis and added under the ABW and ANW prefixes
                                    // for both keys.
                                    Double lAbwesend = (Double) lMap.get(lKeyAbwesend);
                                    lCacheContainer.addToCache(ABW + lKeyPflegeart, lAbwesend);
                                    lCacheContainer.addToCache(ABW + lKeyAlle, lAbwesend);

                                    Double lAnwesend = (Double) lMap.get(lKeyAnwesend);
                                    lCacheContainer.addToCache(ANW + lKeyPflegeart, lAnwesend);
                                    lCacheContainer.addToCache(ANW + lKeyAlle, lAnwesend);
                                }
                            }
                        }
                    }
                    // The container is stored even when no record passed the filter, so
                    // doAuswertung always finds an entry for a selected Mandant.
                    iMandantenAbwesenheitenMap.put(lMandant.getId(), lCacheContainer);
                }
            }
            catch (Exception lEx)
            {
                throw new DanWrappedRunTimeException(lEx);
            }
        }

        /**
         * Defines the nested model: PflegeartenModel hangs below the Mandanten model and
         * PflegestufenModel below it, and each level gets one column per month slot i named with
         * the suffix _i.
         */
        protected void addZusatzModelDefs()
        {
            iPflegeartenModelDef = new DanRModelDefDefault("PflegeartenModel");
            iMandantenModelDef.addColumnDef(iPflegeartenModelDef);
            iColPflegeart = new DanRColumnDefDefault("Pflegeart", String.class);
            iPflegeartenModelDef.addColumnDef(iColPflegeart);

            iPflegestufenModelDef = new DanRModelDefDefault("PflegestufenModel");
            iPflegeartenModelDef.addColumnDef(iPflegestufenModelDef);
            iColPflegestufe = new DanRColumnDefDefault("Pflegestufe", String.class);
            iPflegestufenModelDef.addColumnDef(iColPflegestufe);

            // All arrays have one slot per month of a row; the Sozial and Anteil arrays exist only
            // with the extra columns, so every later access to them sits behind the same flag.
            iColMandantenMonat = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
            iColPflegeartAnw = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
            iColPflegeartAbw = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
            iColPflegeartSumme = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
            iColPflegestufeAnw = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
            iColPflegestufeAbw = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
            if (iExtraSpalte324774)
            {
                iColPflegestufeSozial = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
                iColPflegestufeAnteil = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
                iColPflegeartSozial = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
                iColPflegeartAnteil = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
            }
            iColPflegestufeSumme = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];

            for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
            {
                iColMandantenMonat[i] = new DanRColumnDefDefault("Monat_" + i, String.class);
                iMandantenModelDef.addColumnDef(iColMandantenMonat[i]);

                // The Pflegeart columns are declared as String because they hold the row labels
                // (Anwesend, Abwesend, Summe) written in addPflegeart, not numbers.
                iColPflegeartAnw[i] = new DanRColumnDefDefault("Pflegeart_Anw_" + i, String.class);
                iPflegeartenModelDef.addColumnDef(iColPflegeartAnw[i]);
                iColPflegeartAbw[i] = new DanRColumnDefDefault("Pflegeart_Abw_" + i, String.class);
                iPflegeartenModelDef.addColumnDef(iColPflegeartAbw[i]);
                iColPflegeartSumme[i] = new DanRColumnDefDefault("Pflegeart_Summe_" + i, String.class);
                iPflegeartenModelDef.addColumnDef(iColPflegeartSumme[i]);

                if (iExtraSpalte324774)
                {
                    iColPflegeartSozial[i] = new DanRColumnDefDefault("Pflegeart_Sozial_" + i, Double.class); //WICHTIG fuer Excel ist immer Double;
                    iPflegeartenModelDef.addColumnDef(iColPflegeartSozial[i]);

                    iColPflegeartAnteil[i] = new DanRColumnDefDefault("Pflegeart_Anzeil_" + i, Double.class); //WICHTIG fuer Excel ist immer Double;
                    iPflegeartenModelDef.addColumnDef(iColPflegeartAnteil[i]);
                }

                // The Pflegestufe columns carry the rounded Double values; their unique names are
                // the keys addPflegeart uses when it fills a row from its map.
                iColPflegestufeAnw[i] = new DanRColumnDefDefault("Pflegestufe_Anw_" + i, Double.class);
                iPflegestufenModelDef.addColumnDef(iColPflegestufeAnw[i]);
                iColPflegestufeAbw[i] = new DanRColumnDefDefault("Pflegestufe_Abw_" + i, Double.class);
                iPflegestufenModelDef.addColumnDef(iColPflegestufeAbw[i]);
                iColPflegestufeSumme[i] = new DanRColumnDefDefault("Pflegestufe_Summe_" + i, Double.class);
                iPflegestufenModelDef.addColumnDef(iColPflegestufeSumme[i]);

                if (iExtraSpalte324774)
                {
                    iColPflegestufeSozial[i] = new DanRColumnDefDefault("Pflegestufe_Sozial_" + i, Double.class);
                    iPflegestufenModelDef.addColumnDef(iColPflegestufeSozial[i]);

                    iColPflegestufeAnteil[i] = new DanRColumnDefDefault("Pflegestufe_Anzeil_" + i, Double.class);
                    iPflegestufenModelDef.addColumnDef(iColPflegestufeAnteil[i]);
                }
            }
        }

        /**
         * Splits the range into blocks of iMONATE_PRO_ZEILE months and passes each block to the
         * base implementation, continuing with the row index it returns; a 14-month range with six
         * months per row runs ceil(14 / 6.0) = 3 blocks covering months 0-5, 6-11 and 12-13.
         */
        @Override
        protected int setData(int pMandantIndex, DanDate pVonDatum, DanDate pBisDatum, WBMandantenGruppierungObject pMandantenGruppierungObject)
            throws Exception
        {
            int lMandantIndex = pMandantIndex;
            int lMonate = getAnzahlMonate(pVonDatum, pBisDatum);

            for (int i = 0; i < Math.ceil(lMonate / (double) iMONATE_PRO_ZEILE); i++)
            {
                iGesamtValueMap.clear();
                iGesamtValueMap.addNew();

                DanDate lVon = pVonDatum.getNextMonth(i * iMONATE_PRO_ZEILE);
                // The block end is the start of its last month slot, clipped to the filter end
                // date, so the final block stops at the real end of the range.
                DanDate lBis = lVon.getNextMonth(iMONATE_PRO_ZEILE - 1);
                if (lBis.isGreaterThan(pBisDatum))
                {
                    lBis = pBisDatum;
                }
                // iOffset is set to the row after the current one before each block, so the base
                // class starts every block from the row index reached so far.
                iOffset = lMandantIndex + 1;
                lMandantIndex = super.setData(lMandantIndex, lVon, lBis, pMandantenGruppierungObject);
            }
            return lMandantIndex;
        }

        /**
         * Takes the Mandant's precomputed container, adds it into the block totals for the later
         * sum rows and writes the Mandant's rows.
         */
        @Override
        protected void doAuswertung(int pMandantIndex, Mandant pMandant, DanDate pVonDatum, DanDate pBisDatum)
            throws Exception
        {
            WBDoubleCacheContainer lWbDoubleCacheContainer = iMandantenAbwesenheitenMap.get(pMandant.getId());
            // Must happen before the sum rows of the block are created, since createSummenZeilen
            // reads these totals.
            iGesamtValueMap.addToCache(lWbDoubleCacheContainer);

            addToModel(pMandantIndex, pVonDatum, pBisDatum, lWbDoubleCacheContainer);
        }

        /**
         * Used for both Mandant rows and sum rows: writes the month names into the Mandant row,
         * then one Pflegeart row "Gesamt" followed by one row per selected Pflegeart.
         */
        private void addToModel(int pMandantIndex, DanDate pVonDatum, DanDate pBisDatum, WBDoubleCacheContainer lWbDoubleCacheContainer)
            throws Exception
        {
            for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
            {
                if (pVonDatum.getNextMonth(i).isSmallerThanOrEqualTo(pBisDatum) == false)
                {
                    break;
                }
                iMandantenModel.setValueAt(DanDateUtil.getMonatName(pVonDatum.getNextMonth(i)), pMandantIndex, iColMandantenMonat[i]);
            }

            DanRModelDefault lPflegeartModel = new DanRModelDefault(iPflegeartenModelDef);
            iMandantenModel.setValueAt(lPflegeartModel, pMandantIndex, iPflegeartenModelDef);

            int lArtIndex = 0;
            // A null Pflegeart makes addPflegeart read the keys summed over all Pflegearten, which
            // yields the Gesamt row; the rows of the selected Pflegearten follow it.
            lArtIndex = addPflegeart(pVonDatum, pBisDatum, lWbDoubleCacheContainer, lPflegeartModel, lArtIndex, null);

            for (WBPflegearten lArt : iFilterContainer.getSelektiertePflegearten())
            {
                lArtIndex = addPflegeart(pVonDatum, pBisDatum, lWbDoubleCacheContainer, lPflegeartModel, lArtIndex, lArt);
            }
        }

        /**
         * Builds the Pflegestufe rows for one Pflegeart and, if any exist, a Pflegeart row holding
         * them; returns the next free Pflegeart row index, unchanged when nothing was added.
         */
        private int addPflegeart(DanDate pVonDatum, DanDate pBisDatum, WBDoubleCacheContainer lWbDoubleCacheContainer,
            DanRModelDefault lPflegeartModel, int lArtIndex, WBPflegearten lArt) throws Exception
        {
            DanRModelDefault lPflegestufenModel = new DanRModelDefault(iPflegestufenModelDef);

            // lStufenIndex only grows for Pflegestufen that actually get a row, so hidden rows
            // leave no gaps in the model.
            int lStufenIndex = 0;
            // zeile Pflegestufe
            for (WBPflegestufen lStufe : iFilterContainer.getSelektiertePflegestufen())
            {
                HashMap<String, Double> lHashMap = new HashMap<String, Double>();
                for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
                {
                    if (pVonDatum.getNextMonth(i).isSmallerThanOrEqualTo(pBisDatum) == false)
                    {
                        break;
                    }
                    DanDate lMonth = pVonDatum.getNextMonth(i);
                    // Rebuilds the key format of loadAllCache: month-year, number, type tag when a
                    // type exists, current flag and, for a real Pflegeart, its name.
                    String lKey = lMonth.toMonthYearString() + "#" + lStufe.getNummer() + (lStufe.getTyp() != null ? "#" + lStufe.getTyp().getDatabaseTag() : "") + "#" + ((Boolean) lStufe.isAktuell()).toString();
                    if (lArt != null)
                    {
                        lKey += "#" + lArt.getBezeichnung();
                    }
                    // A month is skipped when neither value exists or both are exactly 0; if only
                    // one exists, the missing one is shown as 0 and treated as 0 in the sum.
                    Double lAnwesend = (Double) lWbDoubleCacheContainer.get(ANW + lKey);
                    Double lAbwesend = (Double) lWbDoubleCacheContainer.get(ABW + lKey);
                    // keine Werte vorhanden oder beide 0 -> keine Werte anzeigen
                    if ((lAnwesend == null && lAbwesend == null) || lAnwesend != null && lAbwesend != null && lAnwesend == 0 && lAbwesend == 0)
                    {
                        continue;
                    }
                    // getErgebnisGerundet with divisor 1 only rounds to one decimal and turns null
                    // or 0 into 0.
                    lHashMap.put(iColPflegestufeAnw[i].getUniqueName(), getErgebnisGerundet(lAnwesend, 1));
                    lHashMap.put(iColPflegestufeAbw[i].getUniqueName(), getErgebnisGerundet(lAbwesend, 1));
                    if (lAnwesend == null)
                    {
                        lAnwesend = 0d;
                    }
                    if (lAbwesend == null)
                    {
                        lAbwesend = 0d;
                    }
                    lHashMap.put(iColPflegestufeSumme[i].getUniqueName(), getErgebnisGerundet(lAnwesend + lAbwesend, 1));

                    if (iExtraSpalte324774)
                    {
                        //Sozialhilfempfänger
                        Double lSoziEmpf = (Double) lWbDoubleCacheContainer.get(SOZ + lKey);
                        if (lSoziEmpf == null)
                        {
                            lSoziEmpf = 0d;
                        }
                        lHashMap.put(iColPflegestufeSozial[i].getUniqueName(), getErgebnisGerundet(lSoziEmpf, 1));
                        // The share is social-assistance count times 100 divided by present plus
                        // absent, rounded to whole numbers; with 3 cases, 25 present and 5 absent
                        // this gives 3 * 100 / 30 = 10.
                        lHashMap.put(iColPflegestufeAnteil[i].getUniqueName(), DanNumberFormat.round(lSoziEmpf * 100d / (lAnwesend + lAbwesend), 0));
                    }
                }
                // Nullzeilen ausblenden, wenn dies ausgewaehlt worden ist (nicht im Excel-Modus)
                if (iExcelMode == false && iFilterContainer.isNullzeilenAusblenden() == true && lHashMap.isEmpty())
                {
                    // A Pflegestufe without any month values is left out only outside Excel mode
                    // and only when hiding zero rows was chosen; in Excel mode such rows stay.
                    continue;
                }

                // The Pflegestufe label and all collected month values go into the same row index
                // of the Pflegestufen model.
                lPflegestufenModel.setValueAt(lStufe.toString(), lStufenIndex, iColPflegestufe);

                for (String lKey : lHashMap.keySet())
                {
                    lPflegestufenModel.setValueAt(lHashMap.get(lKey), lStufenIndex, lKey);
                }
                lStufenIndex++;
            }
            // Pflegestufen Model nur setzen, wenn auch Daten enthalten sind, oder Summen zeile
            if (lStufenIndex > 0 || lArt == null)
            {
                // Reached when at least one Pflegestufe row was written or when this is the Gesamt
                // row, so the Gesamt row appears even without any values while empty Pflegeart
                // rows are dropped.
                lPflegeartModel.setValueAt(lArt != null ? lArt.toString() : "Gesamt", lArtIndex, iColPflegeart);
                for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
                {
                    if (pVonDatum.getNextMonth(i).isSmallerThanOrEqualTo(pBisDatum) == false)
                    {
                        break;
                    }
                    // In print mode the labels are written with a hyphen ("Abwe-send",
                    // "Anwe-send"), in Excel mode as one word; the labels are set for every month
                    // in the block.
                    lPflegeartModel.setValueAt("Abwe" + (iExcelMode ? "" : "-") + "send", lArtIndex, iColPflegeartAbw[i]);
                    lPflegeartModel.setValueAt("Anwe" + (iExcelMode ? "" : "-") + "send", lArtIndex, iColPflegeartAnw[i]);
                    lPflegeartModel.setValueAt("Summe", lArtIndex, iColPflegeartSumme[i]);
                    if (iExtraSpalte324774)
                    {
                        lPflegeartModel.setValueAt("Sozi-Empfänger", lArtIndex, iColPflegeartSozial[i]);
                        lPflegeartModel.setValueAt("Anteil %", lArtIndex, iColPflegeartAnteil[i]);
                    }
                }
                lPflegeartModel.setValueAt(lPflegestufenModel, lArtIndex, iPflegestufenModelDef);
                return lArtIndex + 1;
            }
            return lArtIndex;
        }

        /**
         * Returns 0 for a null or zero sum or a zero divisor, otherwise the sum divided by pTage
         * and rounded to one decimal, for example 12.34 with pTage 1 gives 12.3.
         */
        private Double getErgebnisGerundet(Double pSumme, int pTage)
        {
            if(pSumme == null || pSumme.doubleValue() == 0d || pTage == 0)
            {
                return 0d;
            }
            double lErgebnis = pSumme.doubleValue() / pTage;
            return DanNumberFormat.round(lErgebnis, 1);
        }

        @Override
        protected void createSummenZeilen(int pMandantIndex, DanDate pVonDatum, DanDate pBisDatum, int pCacheIndex) throws Exception
        {
            // Sum rows reuse addToModel with the block totals at pCacheIndex, so they get the same
            // Gesamt, Pflegeart and Pflegestufe layout as a single Mandant.
            addToModel(pMandantIndex, pVonDatum, pBisDatum, (WBDoubleCacheContainer) iGesamtValueMap.get(pCacheIndex));
        }

        @Override
        protected void setFilterValues()
            throws Exception
        {
            DanDate lVonDatum = iFilterContainer.getVonDatum();
            DanDate lBisDatum = iFilterContainer.getBisDatum();
            int lIndex = 0;
            iFilterModel.setValueAt("Zeitraum", lIndex, iColumnDefFilter);
            // The day count includes both ends: the difference in days plus one, for example 1 to
            // 31 January gives 30 + 1 = 31 days.
            iFilterModel.setValueAt(lVonDatum.toString() + " - " + lBisDatum.toString() + " (" + (DanDate.getDifferenzInTagen(lBisDatum, lVonDatum) + 1) + " Tage)", lIndex++, iColumnDefWert);

            // The calculation basis row is omitted when TouchBasis is active; lIndex only advances
            // for rows actually written.
            if (!DanProgram.TouchBasis.isActive())
            {
                iFilterModel.setValueAt("Berechnungsbasis", lIndex, iColumnDefFilter);
                iFilterModel.setValueAt(iFilterContainer.getBerechnungsbasis(), lIndex++, iColumnDefWert);
            }

            iFilterModel.setValueAt("Pflegearten", lIndex, iColumnDefFilter);
            iFilterModel.setValueAt(iFilterContainer.getPflegeartenFilterString(), lIndex++, iColumnDefWert);
            iFilterModel.setValueAt("Pflegestufen", lIndex, iColumnDefFilter);
            iFilterModel.setValueAt(iFilterContainer.getPflegestufenFilterString(), lIndex++, iColumnDefWert);
            if (iFilterContainer.isNullzeilenAusblenden())
            {
                iFilterModel.setValueAt("Nullzeilen", lIndex, iColumnDefFilter);
                iFilterModel.setValueAt("ausblenden", lIndex++, iColumnDefWert);
            }
        }

        @Override
        protected String getSummenTitel()
        {
            return "Alle Mandanten";
        }

        @Override
        protected String getSummenTitelAnhang()
        {
            return "Gesamt";
        }

        /**
         * Loads the residents of one Mandant with only first name, last name and birth date
         * selected, for use as input of the BelegungStatistik.
         */
        private ArrayList<Bewohner> loadBewohner(Mandant pMandant, DanDate pVon, DanDate pBis) throws Exception
        {
            QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

            lBewohnerShort.addWantedColumn("PERS_VORNAME");
            lBewohnerShort.addWantedColumn("PERS_NACHNAME");
            lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");

            DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
            // Person type and resident flag must match, and an admission history entry must exist
            // that is neither cancelled nor an applicant entry and whose validity is checked
            // against the period by formatWhereDateTimeBetween.
            String lWhere =
                lFormat.formatWhereLong("PERS_MAND_ID", pMandant)
                + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
                + " AND "
                + " EXISTS "
                + " ( "
                + " SELECT "
                + " 1 "
                + " FROM "
                + "AUFNAHMEHISTORIE"
                + " WHERE "
                + "AUHI_PERSCLIENT_ID"
                + " = "
                + "PERS_ID"
                + " AND "
                + lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE)
                + " AND "
                + lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE)
                + " AND "
                + lFormat.formatWhereDateTimeBetween(Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", pVon, pBis, false, true)
                + " ) ";
            lBewohnerShort.setWhereClause(lWhere);

            ArrayList<Bewohner> lExecuteQuery = lBewohnerShort.executeQuery();

            return lExecuteQuery;
        }

        /**
         * Replaces the nested Mandanten model in the main model with one flat sheet model and
         * copies every Mandant, Pflegeart and Pflegestufe row into it, turning off the export
         * header.
         */
        @Override
        protected void transformToExcelModel()
            throws Exception
        {
            // The nested definition is removed from the main model definition first, so only the
            // flat MandantenModel added below is part of the export.
            iMainModelDef.removeColumnDef(iMandantenModelDef);

            DanRModelDefDefault lMandantenModelDef = new DanRModelDefDefault("MandantenModel");
            // fuer die Profitcenternummer
            DanRColumnDefDefault lColumnMandant = new DanRColumnDefDefault("Col_MandID", Integer.class);
            lMandantenModelDef.addColumnDef(lColumnMandant);
            // 3 Spalten: Bezeichnung / Pflegeart / Pflegestufe, danach je Monat 3 Spalten
            int lCols = 3 * (iMONATE_PRO_ZEILE + 1);
            // Col_0 holds the Mandant name, Col_1 the Pflegeart and Col_2 the Pflegestufe, and
            // month i uses Col_(3+3i) to Col_(5+3i) for present, absent and sum; with 12 months
            // there are 39 columns and the last month uses Col_36 to Col_38.
            DanRColumnDefDefault[] lColArray = new DanRColumnDefDefault[lCols];
            for (int i = 0; i < lCols; i++)
            {
                lColArray[i] = new DanRColumnDefDefault("Col_" + i, String.class);
                lMandantenModelDef.addColumnDef(lColArray[i]);
            }
            String lExtraSozial = "ID324774_Sozial";
            String lExtraAnteil = "ID324774_Anteil";

            // The extra Sozial and Anteil columns come after all regular columns, one pair per
            // month, and are addressed by name instead of through lColArray.
            if (iExtraSpalte324774)
            {
                for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
                {
                    lMandantenModelDef.addColumnDef(new DanRColumnDefDefault(lExtraSozial + "_" + i, String.class));
                    lMandantenModelDef.addColumnDef(new DanRColumnDefDefault(lExtraAnteil + "_" + i, String.class));
                }
            }

            iMainModelDef.addColumnDef(lMandantenModelDef);

            DanRModelDefault lMainModel = new DanRModelDefault(iMainModelDef);
            DanRModelDefault lMandantenModel = new DanRModelDefault(lMandantenModelDef);
            lMainModel.setValueAt(lMandantenModel, 0, lMandantenModelDef);

            // Rows start at 1: the title goes to row 1, the period to row 3 and the data from row
            // 5 on.
            int lIndexExcelModel = 1;

            iExport.setWithHeader(false);

            //Titel der Ueberschrift.. der eine hat Pflegestufe und andere Pflegegrade im Kopf
            String lTitel = iExtraSpalte324774 ? "An- und Abwesenheitsstatistik pro Pflegegrade" : "An- und Abwesenheitsstatistik pro Pflegestufe";
            // The heading text depends only on the extra-column flag.
            lMandantenModel.setValueAt(lTitel, lIndexExcelModel, lColArray[0]);
            lIndexExcelModel += 2;
            lMandantenModel.setValueAt("Zeitraum", lIndexExcelModel, lColArray[0]);
            DanDate lVonDatum = iFilterContainer.getVonDatum();
            DanDate lBisDatum = iFilterContainer.getBisDatum();
            lMandantenModel.setValueAt(lVonDatum.toString() + " - " + lBisDatum.toString(), lIndexExcelModel, lColArray[1]);
            lIndexExcelModel += 2;

            for (int lIndexMandant = 0; lIndexMandant < iMandantenModel.getRowCount(); lIndexMandant++)
            {
                Integer lMandantProfitcenterNummer;

                Object lBezeichnung = iMandantenModel.getValueAt(lIndexMandant, iColumnDefBezeichnung.getUniqueName());
                // Only ordinary Mandant rows get a profit center number, looked up from the row
                // name; sum and subtotal rows get null.
                if ((iMandantenModel.getValueAt(lIndexMandant, iColumnDefSummeKZ.getUniqueName()) == null) &&
                    (iMandantenModel.getValueAt(lIndexMandant, iColumnDefZwischenSummeKZ.getUniqueName()) == null))
                {
                    lMandantProfitcenterNummer = Mandant.getAlloheimProfitcenterNummer((String) lBezeichnung);
                }
                else
                {
                    lMandantProfitcenterNummer = null;
                }
                
                lMandantenModel.setValueAt(lBezeichnung, lIndexExcelModel, lColArray[0]);

                for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
                {
                    // The Mandant row carries the month names in the present column of each month
                    // group, so they sit above the month values.
                    lMandantenModel.setValueAt(iMandantenModel.getValueAt(lIndexMandant, iColMandantenMonat[i].getUniqueName()),
                                               lIndexExcelModel,
                                               lColArray[3 + 3 * i]);
                }
                lIndexExcelModel++;

                // Pflegearten-Modell auslesen
                DanRModelDefault lPflegeartModel = (DanRModelDefault) iMandantenModel.getValueAt(lIndexMandant, iPflegeartenModelDef.getUniqueName());
                if (lPflegeartModel != null)
                {
                    for (int lIndexArt = 0; lIndexArt < lPflegeartModel.getRowCount(); lIndexArt++)
                    {
                        // The Pflegestufe submodel is read from the same row index, as
                        // addPflegeart stored it next to the Pflegeart label.
                        DanRModelDefault lPflegestufenModel = (DanRModelDefault) lPflegeartModel.getValueAt(lIndexArt, iPflegestufenModelDef.getUniqueName());

                        if (iExtraSpalte324774)
                        {
                            //Sonderfall nur aufnehmen wenn Eintraege vorhanden
                            if (checkValuesProPflegeart(lPflegestufenModel) == false)
                            {
                                continue;
                            }
                        }

                        lMandantenModel.setValueAt(lPflegeartModel.getValueAt(lIndexArt, iColPflegeart.getUniqueName()), lIndexExcelModel, lColArray[1]);

                        for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
                        {
                            // Pflegeart rows copy the labels written by addPflegeart into the same
                            // three columns that the Pflegestufe rows below fill with numbers.
                            lMandantenModel.setValueAt(lPflegeartModel.getValueAt(lIndexArt, iColPflegeartAnw[i].getUniqueName()),   lIndexExcelModel, lColArray[3 + 3 * i]);
                            lMandantenModel.setValueAt(lPflegeartModel.getValueAt(lIndexArt, iColPflegeartAbw[i].getUniqueName()),   lIndexExcelModel, lColArray[4 + 3 * i]);
                            lMandantenModel.setValueAt(lPflegeartModel.getValueAt(lIndexArt, iColPflegeartSumme[i].getUniqueName()), lIndexExcelModel, lColArray[5 + 3 * i]);

                            if (iExtraSpalte324774)
                            {
                                // These cells use one column per month.
                                lMandantenModel.setValueAt(lPflegeartModel.getValueAt(lIndexArt, iColPflegeartSozial[i].getUniqueName()), lIndexExcelModel, lExtraSozial + "_" + i);
                                lMandantenModel.setValueAt(lPflegeartModel.getValueAt(lIndexArt, iColPflegeartAnteil[i].getUniqueName()), lIndexExcelModel, lExtraAnteil + "_" + i);
                            }
                        }
                        lIndexExcelModel++;

                        for (int lIndexStufe = 0; lIndexStufe < lPflegestufenModel.getRowCount(); lIndexStufe++)
                        {
                            lMandantenModel.setValueAt(lPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufe.getUniqueName()),
                                                       lIndexExcelModel,
                                                       lColArray[2]);
                            for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
                            {
                                lMandantenModel.setValueAt(lPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeAnw[i].getUniqueName()),
                                                           lIndexExcelModel,
                                                           lColArray[3 + 3 * i]);
                                lMandantenModel.setValueAt(lPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeAbw[i].getUniqueName()),
                                                           lIndexExcelModel,
                                                           lColArray[4 + 3 * i]);
                                lMandantenModel.setValueAt(lPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeSumme[i].getUniqueName()),
                                                           lIndexExcelModel,
                                                           lColArray[5 + 3 * i]);

                                if (iExtraSpalte324774)
                                {
                                    lMandantenModel.setValueAt(lPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeSozial[i].getUniqueName()),
                                                               lIndexExcelModel,
                                                               lExtraSozial + "_" + i);
                                    lMandantenModel.setValueAt(lPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeAnteil[i].getUniqueName()),
                                                               lIndexExcelModel,
                                                               lExtraAnteil + "_" + i);
                                }
                            }
                            // The profit center number is written only on Pflegestufe rows, not on
                            // Mandant or Pflegeart rows.
                            lMandantenModel.setValueAt(lMandantProfitcenterNummer, lIndexExcelModel, lColumnMandant);
                            lIndexExcelModel++;
                        }
                    }
                }
            }

            // The flat model replaces the nested one as the main model used from here on.
            iMainModel = lMainModel;
        }

        // true, wenn eine Pflegestufe in einem Monat Anwesend-, Abwesend- und Summenwert hat
        private boolean checkValuesProPflegeart(DanRModelDefault pPflegestufenModel) throws Exception
        {
            // Stops at the first Pflegestufe row and month where present, absent and sum are all
            // set; since addPflegeart writes these three together, this means any month with
            // values.
            for (int lIndexStufe = 0; lIndexStufe < pPflegestufenModel.getRowCount(); lIndexStufe++)
            {
                for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
                {
                    if ((pPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeAnw[i].getUniqueName()) != null) &&
                        (pPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeAbw[i].getUniqueName()) != null) &&
                        (pPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeSumme[i].getUniqueName()) != null))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Schaltet die Zusatzspalten Sozialhilfeempfaenger und Anteil ein.
     */
    public void setDoExtraSpaltenId324774()
    {
        // Only switches the flag on; there is no way to switch it off again on the same report.
        iExtraSpalte324774 = true;
    }
}
