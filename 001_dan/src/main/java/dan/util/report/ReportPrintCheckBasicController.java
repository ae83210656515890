package dan.util.report;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/** Meldet der Druckpruefung, dass ein Report ausgegeben wurde; auf Wunsch fragt er vorher, ob korrekt gedruckt wurde. */
public class ReportPrintCheckBasicController
{
  private final ReportPrintCheck iCheck;
  private final boolean iFragen;

  public ReportPrintCheckBasicController(ReportPrintCheck pCheck, boolean pFragen)
  {
    iCheck = pCheck;
    iFragen = pFragen;
  }

  /** Der Report wurde gedruckt oder als PDF gespeichert. */
  public void gedruckt(Component pOwner)
  {
    ResourceBundle lResources = ResourceBundle.getBundle("dan.resources.danReport");
    // Answering No or closing the dialog leaves the print unmarked, so the waiting action never
    // runs for this report.
    if (!iFragen || JOptionPane.showConfirmDialog(pOwner, lResources.getString("druckpruefung.frage"), lResources.getString("druckpruefung.titel"),
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
      iCheck.setKorrektGedruckt();
  }
}
