/*
 * Builds a two-column table model (field, content) from a KIM message and prints it as a report
 * titled with the subject. Header rows come first: sender, recipients, Cc only when set, date,
 * subject and, when the message has parts, their display names. After them comes one row per text
 * line, with an empty field column. Any exception, including one from reading the parts, is shown
 * by the controller instead of propagating.
 */
package dan.zippzapp.telematik;

import dan.controlling.basic.BasicController;
import dan.rreport.DanRReportTable;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessage;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessagePart;
import dan.util.DanUtil;

import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.swing.table.DefaultTableModel;

/** Druckt eine KIM-Nachricht (Kopfdaten, Anhaenge und Text zeilenweise) mit Vorschau */
public final class MDKimMailReportHandler
{
    private MDKimMailReportHandler()
    {
    }

    public static void printMail(TiKimMessage pMail, BasicController pController)
    {
        try
        {
            DefaultTableModel lModel = new DefaultTableModel(new Object[] { "Feld", "Inhalt" }, 0);
            lModel.addRow(new Object[] { "Von", pMail.getAbsender() });
            lModel.addRow(new Object[] { "An", pMail.getEmpfaenger() });
            if (!DanUtil.isEmpty(pMail.getEmpfaengerCC()))
            {
                lModel.addRow(new Object[] { "Cc", pMail.getEmpfaengerCC() });
            }
            // A missing date gives an empty cell.
            lModel.addRow(new Object[] { "Datum", pMail.getDate() == null ? "" : pMail.getDate().toDateTimeString() });
            lModel.addRow(new Object[] { "Betreff", pMail.getBetreff() });
            // The parts are read from the database through the controller's connection.
            ArrayList<TiKimMessagePart> lTeile = TiKimMessagePart.queryMessagesShort(pMail, pController.getDanConnection());
            if (!DanUtil.isEmpty(lTeile))
            {
                lModel.addRow(new Object[] { "Anhänge", lTeile.stream().map(TiKimMessagePart::buildFilenameAnhangDisplay).collect(Collectors.joining(", ")) });
            }
            String lText = pMail.getText() == null ? "" : pMail.getText();
            // The pattern handles both "\r\n" and "\n" line ends, and the limit -1 keeps trailing
            // empty lines; example: "a\r\n\r\nb\n" gives the rows "a", "", "b", "".
            for (String lZeile : lText.split("\r?\n", -1))
            {
                lModel.addRow(new Object[] { "", lZeile });
            }
            DanRReportTable lReport = new DanRReportTable(pController.getBasicWindow(), lModel, "KIM-Nachricht");
            // The report name is "KIM-Nachricht", followed by ": " and the subject when there is
            // one.
            lReport.setBezeichnung("KIM-Nachricht" + (DanUtil.isEmpty(pMail.getBetreff()) ? "" : ": " + pMail.getBetreff()));
            lReport.print(null, true, null, false, null, false, false, null);
        }
        catch (Exception pEx)
        {
            pController.findAndShowErrorMessage(pEx);
        }
    }
}
