/*
 * Edits the date and text of a Termine record for one resident. openErinnerungstermin starts the
 * dialog with the appointment (null for a new one) and passes the defaults as an Object array of
 * resident, type, text and date; getVorgabe reads them by index. newDetailData fills in text and
 * date for a blank form. On saving a new record, vorbelegen sets the resident, the type and the
 * all-day flag.
 */
package dan.zippzapp.pflegedok.util;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Termine;
import dan.util.DanDate;
import dan.util.TerminTyp;
import dan.util.Uhr;
import dan.zippzapp.pflegedok.PflegeDokController;
import dan.zippzapp.pflegedok.dialogs.PflegeDokuDialogPanel;

import java.util.ResourceBundle;

/** Dialog eines Erinnerungstermins eines Bewohners (ganztaegig): Datum und Text; ein neuer bekommt Art und Vorgaben des Aufrufers. */
public class ErinnerungsterminSetzenPanel extends PflegeDokuDialogPanel {

	private static final long serialVersionUID = 1L;

	public ErinnerungsterminSetzenPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	/**
	 * Oeffnet den Termin pTermin, ohne ihn einen neuen der Art pTerminTyp mit dem Text pBezeichnung (sonst dem der Art) am
	 * Tag pDatum (sonst in vier Wochen).
	 */
	public static void openErinnerungstermin(Bewohner pBewohner, TerminTyp pTerminTyp, String pBezeichnung, DanDate pDatum, Termine pTermin,
			BasicController pController) {
		// A pTermin of null reaches the base panel as null, so the dialog opens a new appointment.
		BasicInputDialog.start(pController, PflegeDokController.getResources(), ErinnerungsterminSetzenPanel.class, pTermin,
				new Object[] { pBewohner, pTerminTyp, pBezeichnung, pDatum }, BasicController.DIALOG_CLOSE_REFRESH_NEVER, "Erinnerungstermin");
	}

	/**
	 * Indexes 0 to 3 are resident, type, text and date, in the order openErinnerungstermin builds
	 * the array.
	 */
	private Object getVorgabe(int pIndex) {
		return ((Object[]) getParameter())[pIndex];
	}

	@Override
	protected Class<? extends BusinessObject> getDatenClass() {
		return Termine.class;
	}

	@Override
	protected String[] getSpalten() {
		return new String[] { Termine.TERM_GUELTIG_VON, Termine.TERM_BEZEICHNUNG };
	}

	@Override
	public void newDetailData() {
		super.newDetailData();
		TerminTyp lTyp = (TerminTyp) getVorgabe(1);
		// A given text wins; otherwise the type's toString is used, so when no text is passed the
		// type must be set.
		setBasicFieldsPreferredValue(Termine.TERM_BEZEICHNUNG, getVorgabe(2) != null ? getVorgabe(2) : lTyp.toString());
		// Default date example: when called at 14:30 on some day, the start of that day plus 28
		// days gives midnight four weeks later.
		setBasicFieldsPreferredValue(Termine.TERM_GUELTIG_VON, getVorgabe(3) != null ? getVorgabe(3) : Uhr.getTime().getStartOfDay().addDays(28));
	}

	@Override
	protected void vorbelegen(BusinessObject pNeu) throws Exception {
		// Runs only for records without an id, so an existing appointment keeps its resident and
		// type.
		pNeu.setValue(Termine.TERM_PERS_ID, getVorgabe(0));
		pNeu.setValue(Termine.TERM_TYP, getVorgabe(1));
		pNeu.setValue(Termine.TERM_GANZTAEGIG_KZ, Boolean.TRUE);
	}
}
