package dan.application.dialogs;

import dan.application.Application;
import dan.gui.DanButton;
import dan.gui.DanDialog;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.DanDate;
import dan.util.Uhr;

/**
 * Datensicherung: zeigt, wann die Datenbank zuletzt gesichert wurde (Systemparameter
 * LETZTE_DATENSICHERUNG, gesetzt von der Sicherung). Ist sie laenger als 7 Tage her, wird beim
 * Anmelden darauf hingewiesen.
 */
public class ApplicationDatensicherungPanel extends DanDialog {

	static final String PARAMETER = "LETZTE_DATENSICHERUNG";
	private static final int TAGE = 7;

	public ApplicationDatensicherungPanel(Application pApplication) {
		super(pApplication.getOwner(), "Datensicherung", true);
		String lDatum;
		try {
			DanDate lLetzte = getDatum(PARAMETER);
			// If reading fails, the exception message is shown in place of the date.
			lDatum = lLetzte == null ? "keine vermerkt" : lLetzte.toDateString();
		} catch (Exception pEx) {
			lDatum = pEx.getMessage();
		}
		DanButton lOk = GUIFactory.getButtonText("OK", pEvent -> closeDialog());
		DanPanel lPanel = GUIFactory.getPanel();
		lPanel.setMarginRightColumnNr(1);
		lPanel.addToPanel(GUIFactory.getLabel("Letzte Datensicherung:"), 0, 0);
		lPanel.addToPanel(GUIFactory.getLabelWithout(lDatum), 1, 0, DanPanel.HORIZONTAL);
		lPanel.setMarginBottomRowNrColumnNr(1);
		lPanel.addToPanel(lOk, 1, 1);
		setContentPane(lPanel);
		getDialog().pack();
		center();
	}

	/** Hinweis, wenn die letzte Sicherung laenger als 7 Tage her ist, sonst null */
	public static String checkBackup() throws Exception {
		return checkDatum(PARAMETER, TAGE, "Die letzte Datensicherung");
	}

	/** Hinweis, wenn das Datum im Systemparameter aelter als pTage ist (kein Datum: kein Hinweis) */
	static String checkDatum(String pParameter, int pTage, String pWas) throws Exception {
		DanDate lDatum = getDatum(pParameter);
		// Only a difference greater than pTage gives a hint; exactly pTage days gives none.
		if (lDatum != null && DanDate.getDifferenzInTagen(Uhr.getTime(), lDatum) > pTage) {
			return pWas + " war am " + lDatum.toDateString() + ", vor mehr als " + pTage + " Tagen.";
		}
		return null;
	}

	private static DanDate getDatum(String pParameter) throws Exception {
		SystemParameter lParameter = SystemParameter.getParameter(pParameter);
		// A missing parameter or a parameter without a value both count as no date.
		return lParameter == null || lParameter.getWert() == null ? null : new DanDate(lParameter.getWert());
	}

	/** Vermerkt das Datum im Systemparameter */
	static void setDatum(String pParameter, DanDate pDatum) throws Exception {
		SystemParameter lParameter = SystemParameter.getParameter(pParameter);
		// On first use the parameter is created under the name pParameter.
		if (lParameter == null) {
			lParameter = new SystemParameter();
			lParameter.setBezeichnung(pParameter);
		}
		// Stored as date text, which getDatum reads back with new DanDate.
		lParameter.setWert(pDatum.toDateString());
		TransactionHandler.save(lParameter);
	}
}
