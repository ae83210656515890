/*
 * Exports a service catalogue across all Mandanten as one table, and only when CustomID5182 is
 * active. doWork defines a DanRFlexibleModelDef whose column names double as keys for setValueAt.
 * It then loads every Mandant and switches the shared connection to it so that
 * Leistung.queryLeistungenKomplett reads that Mandant's Leistungen. Each non-cancelled Preis of a
 * Leistung becomes one row, and DanReportExportUtil writes the filled model with a header into the
 * container built by SchnittstelleUtil. setDanConnection must run before doWork, because the
 * connection is used without a null check.
 */
package dan.project.mandanten_auswertung.formstate.leistungskatalog;

import dan.controlling.systemproperties.customids.CustomID5182;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.DanConnection;
import dan.project.reporter.export.DanReportExportUtil;
import dan.project.reporter.export.ExcelExportContainer;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Preis;
import dan.util.DanUtil;
import dan.util.schnittstelle.Schnittstelle;
import dan.util.schnittstelle.SchnittstelleUtil;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class Leistungskatalog_Schnittstelle implements Schnittstelle
{
    /**
     * doWork changes this connection's current Mandant and leaves it on the last Mandant of the
     * list once the loop ends.
     */
    private DanConnection iDanConnection;

    public static void main(String[] args)
    {
        SchnittstelleUtil.startUtilityTouchPflege(new Leistungskatalog_Schnittstelle());
    }

    @Override
    public String getUtilityName()
    {
        return getClass().getName();
    }

    @Override
    public void setDanConnection(DanConnection pDanConnection)
    {
        iDanConnection = pDanConnection;
    }

    @Override
    public void doWork() throws Exception
    {
        // When the custom setting is inactive, no model is built and nothing is exported.
        if(!CustomID5182.isAktive())
        {
            return;
        }

        ExcelExportContainer lExport = SchnittstelleUtil.buildExcelExportContainer("LeistungsKatalog");

        // Every column is declared with String.class, and each column name below is the exact key
        // later passed to setValueAt, so renaming one constant renames the key and the header
        // together.
        DanRFlexibleModelDef lModelDef = new DanRFlexibleModelDef("LeistungsKatalog");
        String lColProfitNr = "Profitcenter-Nr";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColProfitNr, String.class));
        String lColPflegarteBez = "Pflegeart.Bezeichnung";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColPflegarteBez, String.class));
        String lColLeistungstyp = "Leistungstyp";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColLeistungstyp, String.class));
        String lColPflegegradBez = "Pflegegrad.Bezeichnung";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColPflegegradBez, String.class));
        String lColLeistungsNr = "Leistungsnummer";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColLeistungsNr, String.class));
        String lColBezeichnung = "Bezeichnung";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColBezeichnung, String.class));
        String lColSachkontoNr = "Sachkonto.Sachkonto Nr.";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColSachkontoNr, String.class));
        String lColKostenstelle = "Kostenstelle";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColKostenstelle, String.class));
        String lColLeistungsträger = "Leistungsträger";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColLeistungsträger, String.class));
        String lColEinheit = "Einheit";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColEinheit, String.class));
        String lColPreis = "Preis";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColPreis, String.class));
        String lColPreisGueltigVon = "Preis gültig von";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColPreisGueltigVon, String.class));
        String lColPreisGueltigBis = "Preis gültig bis";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColPreisGueltigBis, String.class));
        // The trailing space keeps this key distinct from "Preis"; both columns receive the same
        // Betrag value, at the two setValueAt calls for price columns.
        String lColPreis1 = "Preis ";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColPreis1, String.class));
        String lColGueltigVon = "Gültig von";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColGueltigVon, String.class));
        String lColGueltigBis = "Gültig bis";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColGueltigBis, String.class));
        String lColHDZ = "HDZ";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColHDZ, String.class));
        String lColTimestamp = "Timestamp";
        lModelDef.addColumnDef(new DanRFlexibleColumnDef(lColTimestamp, String.class));

        DanRFlexibleModel lModel = new DanRFlexibleModel(lModelDef);

        DanProgram.getActivatedProgram().getUhrHandler().getTime();

        // All Mandanten are loaded first; the rows of every Mandant end up in one model.
        ArrayList<Mandant> lMandantList = BusinessObjectUtil.queryAll(Mandant.class);

        // The row counter is never reset per Mandant, so rows run on across Mandanten. Example:
        // Mandant A has one Leistung with 3 prices and one without, giving rows 0 to 2 and row 3;
        // Mandant B then starts at row 4.
        int lRowNr = 0;
        for(Mandant lMandant : lMandantList)
        {
            // Switching the current Mandant comes before the query, because
            // queryLeistungenKomplett reads through this connection, while Preis.queryPreise below
            // takes only the Leistung id.
            iDanConnection.setCurrentMandant(lMandant);
            ArrayList<Leistung> lLeistungenList = Leistung.queryLeistungenKomplett(iDanConnection);

            for(Leistung lLeistung : lLeistungenList)
            {
                // Boolean.TRUE.equals treats a null storniert flag as not cancelled, so such
                // prices are kept; the result is collected into a mutable ArrayList so that a null
                // entry can be added below.
                ArrayList<Preis> lPreisList = Preis.queryPreise(lLeistung.getId()) //
                                                   .stream()
                                                   .filter(pPreis -> !Boolean.TRUE.equals(pPreis.getStorniert())) //
                                                   .collect(Collectors.toCollection(ArrayList::new));

                // Leistungen ohne gueltigen Preis erhalten trotzdem eine Zeile
                if(DanUtil.isEmpty(lPreisList))
                {
                    // The null entry makes the price loop run once; that row gets only the
                    // Leistung columns, while price, validity, HDZ and Timestamp stay unset.
                    lPreisList.add(null);
                }

                for(Preis lPreis : lPreisList)
                {
                    // The Leistung columns are written again for every price row, so a Leistung
                    // with three prices appears in three rows with identical Leistung data.
                    lModel.setValueAt(lMandant.getAlloheimProfitcenterNummer(), lRowNr, lColProfitNr);
                    // Pflegeart, Pflegestufe and Sachkonto may be null; the ternaries write null
                    // instead of dereferencing them.
                    lModel.setValueAt(lLeistung.getPflegeart() == null ? null
                              : lLeistung.getPflegeart().getBezeichnung(), //
                                      lRowNr, //
                                      lColPflegarteBez);
                    lModel.setValueAt(lLeistung.getLeistungstyp(), lRowNr, lColLeistungstyp);
                    lModel.setValueAt(lLeistung.getPflegestufe() == null ? null
                              : lLeistung.getPflegestufe().getBezeichnung(), //
                                      lRowNr, //
                                      lColPflegegradBez);
                    lModel.setValueAt(lLeistung.getNummer(), lRowNr, lColLeistungsNr);
                    lModel.setValueAt(lLeistung.getBezeichnung(), lRowNr, lColBezeichnung);
                    lModel.setValueAt(lLeistung.getSachkonto() == null ? null
                              : lLeistung.getSachkonto().getSachkontoNr(), //
                                      lRowNr, //
                                      lColSachkontoNr);
                    lModel.setValueAt(lLeistung.getKostenstelle(), lRowNr, lColKostenstelle);
                    lModel.setValueAt(lLeistung.getKostentraegerArt(), lRowNr, lColLeistungsträger);
                    lModel.setValueAt(lLeistung.getEinheit(), lRowNr, lColEinheit);

                    // The Leistung's own validity dates are also inside this branch, so a Leistung
                    // without a price shows no Gültig von or Gültig bis.
                    if(lPreis != null)
                    {
                        lModel.setValueAt(lPreis.getBetrag() == null ? null : lPreis.getBetrag(), //
                                          lRowNr, //
                                          lColPreis);
                        // Dates are written as their toString form, and a missing date stays null.
                        lModel.setValueAt(lPreis.getGueltigVon() == null ? null : lPreis.getGueltigVon().toString(), //
                                          lRowNr, //
                                          lColPreisGueltigVon);
                        lModel.setValueAt(lPreis.getGueltigBis() == null ? null : lPreis.getGueltigBis().toString(), //
                                          lRowNr, //
                                          lColPreisGueltigBis);
                        lModel.setValueAt(lPreis.getBetrag() == null ? null : lPreis.getBetrag(), //
                                          lRowNr, //
                                          lColPreis1);
                        lModel.setValueAt(lLeistung.getGueltigVon() == null ? null
                                  : lLeistung.getGueltigVon().toString(), //
                                          lRowNr, //
                                          lColGueltigVon);
                        lModel.setValueAt(lLeistung.getGueltigBis() == null ? null
                                  : lLeistung.getGueltigBis().toString(), //
                                          lRowNr, //
                                          lColGueltigBis);
                        // The HDZ column takes the price's last user, and Timestamp takes the
                        // price's timestamp.
                        lModel.setValueAt(lPreis.getLastUser(), lRowNr, lColHDZ);
                        lModel.setValueAt(lPreis.getTimestamp(), lRowNr, lColTimestamp);
                    }

                    // Incremented once per price, or once for the null placeholder, so each
                    // iteration of the price loop gets its own row.
                    lRowNr++;
                }
            }
        }

        DanReportExportUtil lUtil = new DanReportExportUtil();

        // The header must be enabled before simpleExport so that the column names are written as
        // the first line.
        lExport.setWithHeader(true);

        lUtil.simpleExport(lModel, lExport);

    }
}
