/*
 * Builds the tab for the resident's documents and deadlines. It holds a checkbox for whether the
 * resident appears in deadline management, a percentage field for the degree of disability, and a
 * read-only table of the resident's Frist records. setBusinessObject fills all three from the
 * Bewohner, and a null Bewohner gives an unchecked box, an empty field and an empty table. The two
 * getters return the edited values to the code that saves the resident. updatePanel unlocks only
 * the two inputs and never the table.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.gui.DanCheckBox;
import dan.gui.DanProzentField;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Frist;
import dan.util.Prozentsatz;

/** Register "Dokumente / Fristen": Anzeige in der Fristenverwaltung, Behinderungsgrad und die Fristen des Bewohners */
public class BewohnerDokumenteFristenPanel extends BasicPanel {

	private final DanCheckBox iInFristenverwaltung;
	private final DanProzentField iBehinderungsgrad;
	private final BewohnerListe iFristen;

	public BewohnerDokumenteFristenPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		// Register number 13 for this tab. Each register in this package sets its own number in
		// its constructor.
		setRegisterNr(13);
		iInFristenverwaltung = GUIFactory.getFieldCheckBox(resources.getString("label.dokumenteFristen.inFristenverwaltung"), false, this);
		iInFristenverwaltung.setName("TERMIN_ANZEIGEN_KZ");
		iBehinderungsgrad = new DanProzentField();
		iBehinderungsgrad.setName("BEHINDERUNGSGRAD");
		iBehinderungsgrad.addActionListener(this);
		GUIFactory.setComponentSize(iBehinderungsgrad, 60);
		// Deadlines are linked to the resident through Frist.CLFR_PERSCLIENT_ID. The remaining
		// pair gives a single CLFR_ID column with the heading "Frist".
		iFristen = new BewohnerListe(pController, Frist.class, Frist.CLFR_PERSCLIENT_ID, "CLFR_ID", "Frist");
		addToPanel(iInFristenverwaltung, 0, 0, 2, NONE);
		addToPanel(GUIFactory.getLabel(resources.getString("label.dokumenteFristen.behinderungsgrad")), 0, 1);
		addToPanel(iBehinderungsgrad, 1, 1);
		// The table sits in row 2 below the checkbox (row 0) and the disability row (row 1). It
		// spans three grid columns and grows in both directions.
		addToPanel(iFristen, 0, 2, 3, 1, BOTH);
	}

	@Override
	public void setBusinessObject(BusinessObject pBewohner) {
		super.setBusinessObject(pBewohner);
		Bewohner lBewohner = (Bewohner) pBewohner;
		// Boolean.TRUE.equals treats a null flag as unchecked, just like a missing resident.
		iInFristenverwaltung.setSelected(lBewohner != null && Boolean.TRUE.equals(lBewohner.getInFristenverwaltungAnzeigen()));
		iBehinderungsgrad.setProzentsatz(lBewohner == null ? null : lBewohner.getBehinderungsgrad());
		iFristen.zeige(pBewohner);
	}

	public Boolean getInFristenVerwaltungAnzeigen() {
		return iInFristenverwaltung.isSelected();
	}

	public Prozentsatz getBehinderungsgrad() throws Exception {
		return iBehinderungsgrad.getProzentsatz();
	}

	@Override
	public void updatePanel(boolean pModify) {
		super.updatePanel(pModify);
		// With no current business object there is nothing to edit, so both inputs stay locked
		// even in modify mode.
		boolean lModify = pModify && controller.getCurrentBusinessObject() != null;
		iInFristenverwaltung.setEnabled(lModify);
		iBehinderungsgrad.setEditable(lModify);
	}
}
