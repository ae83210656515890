package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicDialog;
import dan.gui.buttonpanel.DanDetailAdapter;

/**
 * Knopfleiste eines Registers mit Beziehungen des Bewohners: Neu, Speichern, Abbrechen, Loeschen und
 * Drucken wirken auf die im Register gewaehlte Beziehung. Steht das Register in einem Dialog, wird ueber
 * den Dialog gespeichert.
 */
public class BeziehungenListener extends DanDetailAdapter {

	/** Was der Speichern-Knopf speichert: die Detailliste, den Detaildatensatz oder was das Register vorgemerkt hat */
	protected enum Speichern {
		DETAILLISTE, DETAIL, VORGEMERKT
	}

	protected final BasicPanel iRegister;
	protected final BasicDialog iDialog;
	private final Speichern iSpeichern;

	protected BeziehungenListener(BasicPanel pRegister, BasicDialog pDialog, Speichern pSpeichern) {
		iRegister = pRegister;
		iDialog = pDialog;
		iSpeichern = pSpeichern;
	}

	private BasicController controller() {
		return iRegister.getController();
	}

	@Override
	public void newButton_ActionPerformed() {
		controller().newDetailData();
	}

	@Override
	public void cancelButton_actionPerformed() {
		controller().clearAllSaveButtonStatus();
		controller().cancel();
	}

	@Override
	public boolean saveButton_actionPerformed() {
		BasicController lController = controller();
		if (iSpeichern == Speichern.DETAILLISTE) {
			lController.setSaveDetailDataListButtonStatus(true);
		} else if (iSpeichern == Speichern.DETAIL) {
			lController.setSaveDetailDataButtonStatus(true);
		}
		if (iDialog != null) {
			return lController.saveDialog();
		}
		lController.save(false);
		return lController.getSaveStatus();
	}

	@Override
	public void deleteButton_ActionPerformed() {
		controller().deleteDetailData(iRegister.getCurrentDetailData());
	}

	@Override
	public void printButton_ActionPerformed() {
		iRegister.printDetailData();
	}
}
