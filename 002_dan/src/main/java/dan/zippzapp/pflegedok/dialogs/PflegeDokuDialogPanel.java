package dan.zippzapp.pflegedok.dialogs;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Dialog der Pflegedokumentation, der einen Datensatz einer Klasse mit einigen Spalten bearbeitet.
 * Kommt statt eines Datensatzes dieser Klasse ein anderer (z.B. der Bewohner), wird ein neuer
 * angelegt; vorbelegen fuellt einen neuen vor dem Speichern.
 */
public abstract class PflegeDokuDialogPanel extends BasicInputDialogPanel {

	public PflegeDokuDialogPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	/** Die Klasse der bearbeiteten Datensaetze */
	protected abstract Class<? extends BusinessObject> getDatenClass();

	/** Die bearbeiteten Spalten */
	protected abstract String[] getSpalten();

	/** Belegt einen neuen Datensatz vor dem Speichern vor (Bewohner, Datum, Handzeichen) */
	protected abstract void vorbelegen(BusinessObject pNeu) throws Exception;

	/**
	 * An object of another class is passed on as null, so the base class starts a new record.
	 * Subclasses must take what they need from the object before calling this.
	 */
	@Override
	protected void initDialogPanel(BasicInputDialog pDialog, BusinessObject pBusinessObject, Object pParameter) throws Exception {
		super.initDialogPanel(pDialog, getDatenClass().isInstance(pBusinessObject) ? pBusinessObject : null, pParameter);
		finishPanelVertically(true);
	}

	@Override
	protected BasicTable getBasicDetailTable() {
		return new BasicTable(controller, getDatenClass());
	}

	@Override
	protected ArrayList<BasicComponent> getBasicDetailFields() throws Exception {
		ArrayList<BasicComponent> lFelder = new ArrayList<>();
		BasicTable lTable = getBasicDetailTable();
		String[] lSpalten = getSpalten();
		// One row per column, in the order getSpalten returns.
		for (int i = 0; i < lSpalten.length; i++) {
			BasicComponent lFeld = new BasicComponent(lTable, lSpalten[i], false, this);
			lFeld.setGridbag(null, 0, i, 1, 1, HORIZONTAL);
			lFelder.add(lFeld);
		}
		return lFelder;
	}

	@Override
	public void getSaveDetailData(BusinessObject pBusinessObject) throws Exception {
		super.getSaveDetailData(pBusinessObject);
		// Only records without an id are pre-filled. vorbelegen runs after the field values are
		// written, so it can keep values the user entered.
		if (pBusinessObject.getId() == null) {
			vorbelegen(pBusinessObject);
		}
	}
}
