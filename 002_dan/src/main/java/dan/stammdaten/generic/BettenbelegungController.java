/*
 * Screen listing today's bed occupancies. The model loads occupancies with residential units for
 * the current residents at the current clock time. The panel lays out one field for each of the
 * four columns (resident, bed, from, until), one per grid row. The frame title and every column
 * header use the same resource text.
 */
package dan.stammdaten.generic;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.util.Uhr;

/**
 * Maske "Bettenbelegung": die heutigen Belegungen der aktuellen Bewohner (Bewohner, Bett, von, bis).
 */
public class BettenbelegungController extends BasicController {

	public BettenbelegungController() {
		super(ResourceBundle.getBundle("dan.resources.bewohner"));
		// The same right that the static getStartAutomaticRecht gives callers without an instance.
		setBasicRecht(getStartAutomaticRecht());
	}

	public static Object getStartAutomaticRecht() {
		return StatPflegeRechte.TAB_BETTENBELEGUNG;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BasicModel(this, resources) {
			@Override
			public ArrayList queryData() throws Exception {
				// Uhr.getTime() is read on every query, so each reload uses the time at that
				// moment.
				return Bettenbelegung.queryBettenbelegungenMitWohneinheiten(Bewohner.queryBewohnerShortAktuelle(false), Uhr.getTime(), true);
			}

			@Override
			public String getModelColumnName(int pColumn) {
				// Returns the screen title for every column, ignoring pColumn.
				return resources.getString("bettenbelegung.titel");
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return new BasicPanel(this, resources) {
			{
				// Runs in the anonymous panel's instance initializer, after the BasicPanel
				// constructor, in this order: create the components, place them, then close the
				// layout vertically.
				buildBasicComponents();
				buildBasicComponentsGUI();
				finishPanelVertically();
			}

			@Override
			protected ArrayList getBasicFields() throws Exception {
				BasicTable lTable = getBasicTable();
				ArrayList<BasicComponent> lList = new ArrayList<>();
				// Row counter: the four columns land in grid rows 0 to 3 in array order, each one
				// cell wide.
				int lY = 0;
				for (String lColumn : new String[] { Bettenbelegung.BEBE_PERSCLIENT_ID, Bettenbelegung.BEBE_BETT_ID,
						Bettenbelegung.BEBE_BELEGT_VON, Bettenbelegung.BEBE_BELEGT_BIS }) {
					BasicComponent lField = new BasicComponent(lTable, lColumn, false, this);
					lField.setGridbag(null, 0, lY++, 1, 1, HORIZONTAL);
					lList.add(lField);
				}
				return lList;
			}

			@Override
			protected BasicTable getBasicTable() {
				// A new BasicTable on every call, bound to the panel's controller.
				return new BasicTable(controller, Bettenbelegung.class);
			}
		};
	}

	@Override
	protected String buildFrameTitle() {
		return resources.getString("bettenbelegung.titel");
	}

	@Override
	public BasicTable getBasicTable() {
		// A new BasicTable on every call, bound to this controller.
		return new BasicTable(this, Bettenbelegung.class);
	}
}
