/*
 * Entry form with the single field TRBI_EINFUHR for a TrinkplanBilanzierung record. The resident
 * is kept in a field, and the base panel always starts a new record. On saving, vorbelegen fills
 * in the resident, the current time and the user's Handzeichen.
 */
package dan.zippzapp.pflegedok.dialogs;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TrinkplanBilanzierung;
import dan.util.Uhr;

/**
 * Schnellerfassung einer Trinkmenge fuer den Bewohner (BusinessObject des Dialogs) jetzt; zeigt die
 * geplante Trinkmenge (Parameter) dazu an.
 */
public class TrinkmengenProtokollierungPanel extends PflegeDokuDialogPanel {

	private BusinessObject iBewohner;

	public TrinkmengenProtokollierungPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	@Override
	protected void initDialogPanel(BasicInputDialog pDialog, BusinessObject pBewohner, Object pGeplanteTrinkmenge) throws Exception {
		// The resident is stored before the base call because the base panel receives null
		// instead, which makes it begin with a new record; vorbelegen reads the resident from here
		// when saving.
		iBewohner = pBewohner;
		super.initDialogPanel(pDialog, null, pGeplanteTrinkmenge);
		// Row 99 places the label below the single field in row 0, across two columns. A null plan
		// is shown as "keine".
		addToPanel(GUIFactory.getLabel("Geplante Trinkmenge: " + (pGeplanteTrinkmenge == null ? "keine" : pGeplanteTrinkmenge)), 0, 99, 2,
				HORIZONTAL);
	}

	/** Nach dem Speichern (der Dialog zeigt den gespeicherten Datensatz) wird die naechste Trinkmenge neu erfasst */
	@Override
	public void setDetailData(BusinessObject pGespeichert) {
		// The saved object is ignored and newDetailData replaces it, so each save is followed by a
		// blank record with no id, and vorbelegen runs again on the next save.
		newDetailData();
	}

	@Override
	protected Class<? extends BusinessObject> getDatenClass() {
		return TrinkplanBilanzierung.class;
	}

	@Override
	protected String[] getSpalten() {
		return new String[] {"TRBI_EINFUHR"};
	}

	@Override
	protected void vorbelegen(BusinessObject pNeu) throws Exception {
		pNeu.setValue("TRBI_PERSCLIENT_ID", iBewohner);
		pNeu.setValue("TRBI_DATUM", Uhr.getTime());
		pNeu.setValue("TRBI_FIRST_USER", controller.getDanConnection().getHandzeichen());
	}
}
