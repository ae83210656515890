package dan.stammdaten.shared;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.database.QueryDefinition;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Maske ueber die Datensaetze einer Klasse, die zu festen Werten gehoeren (z.B. die Historie eines Bewohners): die
 * Navigation zeigt diese Datensaetze, die Felder ihre Spalten; ein neuer Datensatz erhaelt die festen Werte. Die
 * Beschriftungen stehen in der Ressource unter "spalte.SPALTE", der Titel unter "KLASSENNAME.titel". Wird die Maske
 * geschlossen, liest der Controller, der sie geoeffnet hat (setRefreshController), seine Daten neu.
 */
public abstract class GefilterteListeController extends BasicController {

	private final Class<? extends BusinessObject> iKlasse;
	private final String iSortierung;
	private final String[] iSpalten;
	/**
	 * LinkedHashMap keeps the order of setFestWert calls. Keys and values iterate in the same
	 * order, so each placeholder gets its own value.
	 */
	private final Map<String, Object> iFestWerte = new LinkedHashMap<>();
	private BasicController iRefreshController;

	protected GefilterteListeController(ResourceBundle pResources, Object pRecht, Class<? extends BusinessObject> pKlasse, String pSortierung,
			String... pSpalten) {
		super(pResources);
		setBasicRecht(pRecht);
		iKlasse = pKlasse;
		iSortierung = pSortierung;
		iSpalten = pSpalten;
	}

	/** Die Datensaetze der Maske haben in pSpalte den Wert pWert */
	protected void setFestWert(String pSpalte, Object pWert) {
		// Setting a column again replaces its value; on a mask that is already built, neuLesen
		// applies it.
		iFestWerte.put(pSpalte, pWert);
	}

	/** Liest die Datensaetze nach geaenderten festen Werten neu (wenn die Maske schon aufgebaut ist) */
	protected void neuLesen() throws Exception {
		getModel().readData();
		// Without navigation only the model is read again.
		if (iBasicNavigation != null) {
			iBasicNavigation.updateNavigationPanelModel();
		}
	}

	/** Nach dem Schliessen der Maske liest pController seine Daten neu */
	public void setRefreshController(BasicController pController) {
		iRefreshController = pController;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BasicModel(this, resources) {
			@Override
			public ArrayList queryData() throws Exception {
				QueryDefinition lQuery = new QueryDefinition(iKlasse);
				// Example: fixed values A = 1 and B = 2 give "A = ? AND B = ?" with parameters 1,
				// 2.
				lQuery.setWhereClause(String.join(" AND ", iFestWerte.keySet().stream().map(pSpalte -> pSpalte + " = ?").toArray(String[]::new)),
						iFestWerte.values().toArray());
				// iSortierung goes into the SQL as given.
				lQuery.setOrderByClause(" ORDER BY " + iSortierung);
				return lQuery.executeQuery(controller.getDanConnection());
			}

			@Override
			public String getModelColumnName(int pColumn) {
				return buildFrameTitle();
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return new BasicPanel(this, resources) {
			{
				buildBasicComponents();
				buildBasicComponentsGUI();
				finishPanelVertically();
			}

			@Override
			protected ArrayList getBasicFields() throws Exception {
				ArrayList<BasicComponent> lFelder = new ArrayList<>();
				BasicTable lTable = getBasicTable();
				int lY = 0;
				for (String lSpalte : iSpalten) {
					String lLabel = resources.getString("spalte." + lSpalte) + ":";
					// A component from buildFeld replaces the default field for this column; the
					// label stays the same.
					Component lEigenes = buildFeld(lSpalte, this);
					BasicComponent lFeld = lEigenes == null ? new BasicComponent(lTable, lLabel, lSpalte, this)
							: new BasicComponent(lTable, lEigenes, lLabel, lSpalte);
					// One grid row per column, in the order of iSpalten.
					lFeld.setGridbag(null, 0, lY++, 1, 1, HORIZONTAL);
					lFelder.add(lFeld);
				}
				return lFelder;
			}

			@Override
			protected BasicTable getBasicTable() {
				// The panel uses the controller's table, so an override of getBasicTable applies
				// to both.
				return GefilterteListeController.this.getBasicTable();
			}

			@Override
			public BusinessObject getBusinessObject() throws Exception {
				BusinessObject lBO = super.getBusinessObject();
				// Every object the panel hands out carries the fixed values, which overwrite
				// anything entered in the same columns.
				for (Map.Entry<String, Object> lFest : iFestWerte.entrySet()) {
					lBO.setValue(lFest.getKey(), lFest.getValue());
				}
				return lBO;
			}
		};
	}

	/** Ein eigenes Eingabeelement fuer pSpalte (Aenderungen an pListener); null: das Element zum Spaltentyp */
	protected Component buildFeld(String pSpalte, ActionListener pListener) throws Exception {
		return null;
	}

	@Override
	public BasicTable getBasicTable() {
		return new BasicTable(this, iKlasse);
	}

	@Override
	protected String buildFrameTitle() {
		// The key is the simple name of the concrete subclass, e.g. "HistorieController.titel" for
		// a class HistorieController.
		return resources.getString(getClass().getSimpleName() + ".titel");
	}

	@Override
	public void displayClose() throws DanAbbruchException {
		// The other controller is refreshed only after a successful close; if closing throws
		// DanAbbruchException, it is not refreshed.
		super.displayClose();
		if (iRefreshController != null) {
			iRefreshController.refreshBusinessObject();
		}
	}
}
