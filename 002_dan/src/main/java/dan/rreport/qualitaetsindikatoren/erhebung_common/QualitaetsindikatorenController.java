package dan.rreport.qualitaetsindikatoren.erhebung_common;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.SwingWorker;

/**
 * Maske "Qualitätsindikatoren": Register Einstellungen, interne und externe Erhebung. Die Erhebungen speichern selbst
 * (setOwnSaveStatus); eine Pruefung der Bewohnerdaten laeuft im Hintergrund, bis sie gestoppt wird.
 */
public class QualitaetsindikatorenController extends BasicController {

	private boolean iOwnSaveStatus;
	/**
	 * At most one check runs at a time; starting a new one cancels the previous.
	 */
	private SwingWorker<?, ?> iPlausibleWorker;

	public QualitaetsindikatorenController() {
		super(getResources());
		setBasicRecht(StatPflegeRechte.TAB_QUALITAETSINDIKATOREN_ERHEBUNG);
		ArrayList<StatPflegeRechte> lRechte = new ArrayList<>();
		lRechte.add(StatPflegeRechte.TAB_QUALITAETSINDIKATOREN_EINSTELLUNGEN);
		lRechte.add(StatPflegeRechte.TAB_QUALITAETSINDIKATOREN_ERHEBUNG);
		lRechte.add(StatPflegeRechte.TAB_QUALITAETSINDIKATOREN_ERHEBUNG);
		setBasicRegisterRecht(lRechte);
	}

	public static ResourceBundle getResources() {
		return DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.qualitaetsindikatoren");
	}

	/** Die Maske hat keine Datensaetze zum Blaettern: die Register laden ihre Daten selbst */
	@Override
	protected BasicModel buildModel() throws Exception {
		return new BasicModel(this, resources) {
			@Override
			public ArrayList queryData() {
				return new ArrayList<>();
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return new QualitaetsindikatorenPanel(this, resources);
	}

	@Override
	protected String buildFrameTitle() {
		return resources.getString("qi.titel");
	}

	@Override
	public boolean hasNavigation() {
		return false;
	}

	@Override
	public void save(boolean pWhileClosing) {
		// Reset before the normal save so that an earlier own save of a register does not count as
		// success for this save.
		iOwnSaveStatus = false;
		super.save(pWhileClosing);
	}

	/** Auch erfolgreich, wenn ein Register selbst gespeichert hat */
	@Override
	public boolean getSaveStatus() {
		return super.getSaveStatus() || iOwnSaveStatus;
	}

	/** Ein Register meldet, ob es die Daten selbst gespeichert hat */
	public void setOwnSaveStatus(boolean pStatus) {
		iOwnSaveStatus = pStatus;
	}

	/** Startet eine Pruefung im Hintergrund; eine laufende wird gestoppt */
	public void startPlausibleWorker(SwingWorker<?, ?> pWorker) {
		// Stopping first matters: the old worker would otherwise keep running with no reference
		// left to cancel it.
		stopPlausibleWorker();
		iPlausibleWorker = pWorker;
		pWorker.execute();
	}

	public void stopPlausibleWorker() {
		if (iPlausibleWorker != null) {
			// true interrupts the worker's thread if it is running; the work itself has to react
			// to cancellation.
			iPlausibleWorker.cancel(true);
			iPlausibleWorker = null;
		}
	}

	@Override
	public void cleanUp() {
		// Stopped before the mask is cleaned up so no check keeps running on a closed mask.
		stopPlausibleWorker();
		super.cleanUp();
	}
}
