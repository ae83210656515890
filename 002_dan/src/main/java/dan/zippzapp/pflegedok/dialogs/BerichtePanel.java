/*
 * Edits a Bericht in an input dialog. initDialogPanel decides from the type of the object passed
 * in whether an existing report is edited, a report is made for a Durchfuehrung, or a report is
 * made for a resident. On saving, a new report gets its author, times and resident, and for a
 * Durchfuehrung also its measure data. getSaveDetailDataList then adds a copy of the Durchfuehrung
 * that points to the new report.
 */
package dan.zippzapp.pflegedok.dialogs;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.stammdaten.businessObjects.Bericht;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.util.Uhr;

/**
 * Berichte-Dialog: ein Bericht zum Bewohner oder zu einer Durchfuehrung (dann mit deren
 * Massnahmenart, Kurzbezeichnung und Problemnummer und mit ihr verknuepft) oder ein vorhandener Bericht.
 */
public class BerichtePanel extends BerichteAbstractPanel {

	/**
	 * Set only when the dialog is opened for a Durchfuehrung; otherwise it stays null and no
	 * measure data is copied.
	 */
	private MassnahmenDurchfuehrung iDurchfuehrung;
	/**
	 * Stays null when an existing Bericht is opened; it is only read for new reports.
	 */
	private Bewohner iBewohner;

	public BerichtePanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
	}

	@Override
	protected void initDialogPanel(BasicInputDialog pDialog, BusinessObject pBusinessObject, Object pParameter) throws Exception {
		Bericht lBericht = null;
		if (pBusinessObject instanceof Bericht) {
			lBericht = (Bericht) pBusinessObject;
		} else if (pBusinessObject instanceof MassnahmenDurchfuehrung) {
			iDurchfuehrung = (MassnahmenDurchfuehrung) pBusinessObject;
			// The resident of the Durchfuehrung's Massnahme is preferred, and the Durchfuehrung's
			// own resident is used when there is no Massnahme or it has no resident.
			iBewohner = iDurchfuehrung.getMassnahme() != null && iDurchfuehrung.getMassnahme().getBewohner() != null
					? iDurchfuehrung.getMassnahme().getBewohner() : iDurchfuehrung.getBewohner();
			// If the Durchfuehrung has no report yet, this is null and the panel starts a new one.
			lBericht = iDurchfuehrung.getBericht();
		} else {
			// Any object that is neither a Bericht nor a Durchfuehrung is taken as the resident.
			iBewohner = (Bewohner) pBusinessObject;
		}
		super.initDialogPanel(pDialog, lBericht, pParameter);
		finishPanelVertically(true);
		// Only a BerichtePanelParameter that denies modify rights makes the panel read-only; any
		// other parameter, or none, leaves it editable.
		if (pParameter instanceof BerichtePanelParameter && !((BerichtePanelParameter) pParameter).isModifyRights()) {
			updatePanel(false);
		}
	}

	@Override
	protected BasicTable getBasicDetailTable() {
		return new BasicTable(controller, Bericht.class);
	}

	@Override
	protected ArrayList<BasicComponent> getBasicDetailFields() throws Exception {
		ArrayList<BasicComponent> lFelder = new ArrayList<>();
		BasicTable lTable = getBasicDetailTable();
		lFelder.add(new BasicComponent(lTable, "BERI_EREIGNISDATUM", false, this));
		lFelder.add(new BasicComponent(lTable, "BERI_EINTRAGUNG", true, this));
		lFelder.add(new BasicComponent(lTable, "BERI_UEBERGABE_KZ", false, this));
		for (int i = 0; i < lFelder.size(); i++) {
			// Only the entry text at index 1 stretches both ways; the date and the handover flag
			// fill horizontally.
			lFelder.get(i).setGridbag(null, 0, i, 1, 1, i == 1 ? BOTH : HORIZONTAL);
		}
		return lFelder;
	}

	@Override
	public void getSaveDetailData(BusinessObject pBusinessObject) throws Exception {
		super.getSaveDetailData(pBusinessObject);
		// Creation data is written only for a report without an id; editing keeps author, resident
		// and creation time.
		if (pBusinessObject.getId() == null) {
			pBusinessObject.setValue("BERI_PERSCLIENT_ID", iBewohner);
			pBusinessObject.setValue("BERI_DATUM", Uhr.getTime());
			// An event date left empty defaults to the same "now" as the creation time.
			if (pBusinessObject.getValue("BERI_EREIGNISDATUM") == null) {
				pBusinessObject.setValue("BERI_EREIGNISDATUM", Uhr.getTime());
			}
			pBusinessObject.setValue("BERI_FIRST_USER", controller.getDanConnection().getHandzeichen());
			if (iDurchfuehrung != null) {
				// The Massnahme-specific short name and problem number are copied only if the
				// Durchfuehrung has a Massnahme.
				pBusinessObject.setValue("BERI_MASSNAHMEART", iDurchfuehrung.getMassnahmenArtMitMassnahme());
				if (iDurchfuehrung.getMassnahme() != null) {
					pBusinessObject.setValue("BERI_KURZBEZEICHNUNG", iDurchfuehrung.getMassnahme().getKurzbezeichnung());
					pBusinessObject.setValue("BERI_PROBLEM_NR", iDurchfuehrung.getMassnahme().getProblemNummer());
				}
			}
		}
	}

	/** Der Bericht; ein neuer Bericht zu einer Durchfuehrung wird mit ihr zusammen gespeichert */
	@Override
	public ArrayList getSaveDetailDataList() throws Exception {
		ArrayList<BusinessObject> lListe = new ArrayList<>();
		Bericht lBericht = (Bericht) getSaveDetailData();
		lListe.add(lBericht);
		// Only a new report for a Durchfuehrung is linked. The link is set on a clone rather than
		// on iDurchfuehrung itself, and the clone is saved after the report.
		if (iDurchfuehrung != null && lBericht.getId() == null) {
			MassnahmenDurchfuehrung lDurchf = (MassnahmenDurchfuehrung) iDurchfuehrung.clone();
			lDurchf.setBericht(lBericht);
			lListe.add(lDurchf);
		}
		return lListe;
	}
}
