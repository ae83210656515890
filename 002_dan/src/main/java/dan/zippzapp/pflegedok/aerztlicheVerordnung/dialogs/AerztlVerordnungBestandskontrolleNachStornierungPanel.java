package dan.zippzapp.pflegedok.aerztlicheVerordnung.dialogs;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.stammdaten.businessObjects.Bestellung;
import dan.zippzapp.pflegedok.BTMSaveControll;

/**
 * Bestandskorrektur nach dem Storno einer Lieferung oder Gabe (BTM): Datum und neuer Bestand der
 * Korrektur; gespeichert wird sie zusammen mit dem Storno (Parameter BTMSaveControll).
 */
public class AerztlVerordnungBestandskontrolleNachStornierungPanel extends BasicInputDialogPanel {

	public AerztlVerordnungBestandskontrolleNachStornierungPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	@Override
	protected BasicTable getBasicDetailTable() {
		return new BasicTable(controller, Bestellung.class);
	}

	@Override
	protected ArrayList<BasicComponent> getBasicDetailFields() throws Exception {
		ArrayList<BasicComponent> lFelder = new ArrayList<>();
		// Field order sets the rows: delivery date in row 0, new stock in row 1.
		lFelder.add(new BasicComponent(getBasicDetailTable(), "BSTL_GELIEFERT", false, this));
		lFelder.add(new BasicComponent(getBasicDetailTable(), "BSTL_BESTAND", false, this));
		for (int i = 0; i < lFelder.size(); i++) {
			lFelder.get(i).setGridbag(null, 0, i, 1, 1, HORIZONTAL);
		}
		return lFelder;
	}

	/** Storno und Korrektur in einer Transaktion */
	@Override
	public ArrayList getSaveDetailDataList() throws Exception {
		// The dialog parameter must be a BTMSaveControll, or the cast fails. That object builds
		// the list to save from the entered correction.
		return ((BTMSaveControll) getParameter()).buildSaveList(getSaveDetailData());
	}
}
