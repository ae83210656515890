/*
 * Runs the dialog for one medical order and lists every stored version that shares its root id in
 * the navigation. initHistorieDialog must be called before the model and the frame title are
 * built, because both read iVerordnung. The model's query chooses the starting record, and the
 * panel shows one field per entry in SPALTEN. Saving updates iVerordnung and reports the saved
 * record to the listener.
 */
package dan.zippzapp.pflegedok.aerztlicheVerordnung;

import java.util.ArrayList;

import dan.application.ApplicationSimpleController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.database.QueryDefinition;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.AerztlicheVerordnung;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.zippzapp.pflegedok.PflegeDokController;
import dan.zippzapp.pflegedok.wundDoku.NewAerztlicheVerordnungUebernahmeListener;

/**
 * Dialog "Ärztliche Verordnung": eine Verordnung mit ihrer Historie (alle Staende mit derselben
 * Wurzel) in der Navigation. Nach dem Speichern erfaehrt der Aufrufer davon (Listener).
 */
public class AerztlicheVerordnungController extends BasicController implements ApplicationSimpleController {

	/**
	 * The order sets each field's grid row in the panel: the entry at index i goes to row i.
	 */
	private static final String[] SPALTEN = {"AEVO_BEZEICHNUNG", "AEVO_MEDIKAMENT", "AEVO_WIRKSTOFF", "AEVO_EINZELDOSIS", "AEVO_MORGEN",
			"AEVO_MITTAG", "AEVO_ABENDS", "AEVO_NACHTS", "AEVO_VER_DATUM", "AEVO_ABS_DATUM", "AEVO_BEMERKUNG"};

	private AerztlicheVerordnung iVerordnung;
	private NewAerztlicheVerordnungUebernahmeListener iListener;
	/**
	 * Only switches the window title between "Sonstige Verordnung" and "Ärztliche Verordnung".
	 */
	private boolean iSonstige;

	public AerztlicheVerordnungController() {
		super(PflegeDokController.getResources());
		setBasicRecht(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN);
	}

	/**
	 * Vor dem Start: die Verordnung (mit Bewohner), der Listener, ob es eine sonstige Verordnung ist,
	 * das erste Register und ob nur angezeigt wird
	 */
	public void initHistorieDialog(AerztlicheVerordnung pVerordnung, NewAerztlicheVerordnungUebernahmeListener pListener,
			Boolean pSonstigeVerordnung, Class pDefaultRegister, boolean pStartDisabled) {
		iVerordnung = pVerordnung;
		iListener = pListener;
		// A null flag counts as false.
		iSonstige = Boolean.TRUE.equals(pSonstigeVerordnung);
		setDefaultRegister(pDefaultRegister);
		if (pStartDisabled) {
			// With pStartDisabled, the whole mask is read-only.
			setMaskReadOnly();
		}
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BasicModel(this, resources) {
			@Override
			public ArrayList queryData() throws Exception {
				ArrayList<AerztlicheVerordnung> lListe = new ArrayList<>();
				Object lWurzel = iVerordnung.getValue("AEVO_ROOT_ID");
				// An unsaved order, or one without a root id, is shown as a single record.
				if (iVerordnung.getId() == null || lWurzel == null) {
					lListe.add(iVerordnung);
				} else {
					QueryDefinition lQuery = new QueryDefinition(AerztlicheVerordnung.class);
					lQuery.setWhereClause("AEVO_ROOT_ID = ?", lWurzel);
					// Versions are listed in ascending AEVO_ID order.
					lQuery.setOrderByClause(" ORDER BY AEVO_ID");
					lListe.addAll(lQuery.executeQuery(getDanConnection()));
				}
				// The order is located with indexOf, which uses equals; if it is not found, the
				// last record becomes current, for example index 2 with three versions.
				int lIndex = lListe.indexOf(iVerordnung);
				setCurrentBusinessObjectIndex(lIndex < 0 ? lListe.size() - 1 : lIndex);
				return lListe;
			}

			@Override
			public String getModelColumnName(int pColumn) {
				// Every column header of the navigation reads "Historie".
				return "Historie";
			}

			@Override
			public void save(BusinessObject pBusinessObject) throws Exception {
				super.save(pBusinessObject);
				// After the base save, the saved object becomes the current order, so the title
				// and later queries use it; the listener is called only if one was given.
				iVerordnung = (AerztlicheVerordnung) pBusinessObject;
				if (iListener != null) {
					iListener.verordnungGespeichert(iVerordnung);
				}
			}
		};
	}

	@Override
	public BasicTable getBasicTable() {
		return new BasicTable(this, AerztlicheVerordnung.class);
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return new BasicPanel(this, resources) {
			{
				initDefaultLayout();
				buildBasicComponents();
				buildBasicComponentsGUI();
				finishPanelVertically(true);
			}

			@Override
			protected ArrayList getBasicFields() throws Exception {
				ArrayList<BasicComponent> lFelder = new ArrayList<>();
				for (int i = 0; i < SPALTEN.length; i++) {
					// One field per column name, placed in column 0 at row i.
					BasicComponent lFeld = new BasicComponent(getBasicTable(), SPALTEN[i], false, this);
					lFeld.setGridbag(null, 0, i, 1, 1, HORIZONTAL);
					lFelder.add(lFeld);
				}
				return lFelder;
			}

			@Override
			protected BasicTable getBasicTable() {
				return AerztlicheVerordnungController.this.getBasicTable();
			}
		};
	}

	@Override
	protected String buildFrameTitle() {
		// The resident is appended after a colon only when the order has one.
		return (iSonstige ? "Sonstige Verordnung" : "Ärztliche Verordnung") + (iVerordnung.getBewohner() == null ? "" : ": " + iVerordnung.getBewohner());
	}
}
