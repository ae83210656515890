/*
 * Shows the special-case and directory-number screen for exactly one service. If setFilter was not
 * called, buildInitialize asks the user to pick a service and aborts without one. The model's data
 * is that single service, and the panel class shows it. The frame title appends the service's
 * name.
 */
package dan.stammdaten.leistung.dialogs;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Leistung;

/**
 * Maske "Sonderfälle / Verzeichnisnummern" einer Leistung: ihre Verzeichnisnummern je Kasse und Sonderfall
 * mit Erfassungszeit und -benutzer. Die Leistung wird vor dem Aufbau gesetzt (DanMethod STATUS_INIT_PRE setFilter);
 * aus dem Menue "Masken" gestartet waehlt sie der Anwender.
 */
public class Sonderfaelle_VerzeichnisnummerController extends BasicController {

	/**
	 * buildFrameTitle uses it without a null check, so it relies on buildInitialize having set it.
	 */
	private Leistung iLeistung;

	public Sonderfaelle_VerzeichnisnummerController() {
		super(ResourceBundle.getBundle("dan.resources.sonderfaelle_verzeichnisnummern"));
		setBasicRecht(getRecht());
	}

	public static Object getRecht() {
		return StatPflegeRechte.TAB_LEISTUNGSSTAMMDATEN_AENDERN;
	}

	public void setFilter(Leistung pLeistung) {
		iLeistung = pLeistung;
	}

	public Leistung getFilter() {
		return iLeistung;
	}

	@Override
	protected void buildInitialize() throws Exception {
		if (iLeistung == null) {
			// Offers every service from queryLeistungen with a null argument and no preselection;
			// cancelling the dialog returns null.
			iLeistung = (Leistung) JOptionPane.showInputDialog(getOwner(), resources.getString("leistung.waehlen"), resources.getString("titel"),
					JOptionPane.QUESTION_MESSAGE, null, Leistung.queryLeistungen((String) null).toArray(), null);
			if (iLeistung == null) {
				// Aborts instead of going on with a null service.
				throw new DanAbbruchException();
			}
		}
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BasicModel(this, resources) {
			@Override
			public ArrayList queryData() throws Exception {
				// Wraps the single service in a one-element list, the form queryData returns.
				ArrayList<Leistung> lLeistung = new ArrayList<>();
				lLeistung.add(iLeistung);
				return lLeistung;
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return new Sonderfaelle_VerzeichnisnummerPanel(this, resources);
	}

	@Override
	protected String buildFrameTitle() {
		return resources.getString("titel") + " " + iLeistung.getBezeichnung();
	}
}
