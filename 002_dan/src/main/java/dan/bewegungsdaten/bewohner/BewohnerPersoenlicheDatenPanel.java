/*
 * Builds the personal-data tab from column names. It has ten Bewohner text fields and a gender
 * choice, followed by admission date, care type and care level fields bound to the
 * Aufnahmehistorie and Pflegestufenhistorie tables. For an existing resident these three fields
 * only show the current history records and stay locked. For a new resident they can be edited.
 * getBusinessObject then turns them into new history objects on the Bewohner, and
 * checkCurrentRegister rejects the save when the admission date or care type is missing.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.shared.StammdatenComboBoxModel;
import dan.util.Geschlecht;
import dan.util.UtilTypAdapter;

/**
 * Register "Persoenliche Daten": Name, Geschlecht, Geburtsdatum, Anschrift und Erreichbarkeit des Bewohners; ein neuer
 * Bewohner wird mit seiner Aufnahme (Datum, Pflegeart) und seinem Pflegegrad angelegt (Bewohner.insert), ein bestehender
 * zeigt die aktuellen.
 */
public class BewohnerPersoenlicheDatenPanel extends BasicPanel {

	private static final String[] SPALTEN = { "PERS_NACHNAME", "PERS_VORNAME", "PERS_GEBURTSDATUM", "PERS_GEBURTSNAME", "PERS_STRASSE",
			"PERS_POSTLEITZAHL", "PERS_ORT", "PERS_TELEFON_PRIVAT", "PERS_EMAIL", "PERS_FIBU_KONTO_NR" };
	/**
	 * The order of entries matters. Entries 0 and 1 belong to Aufnahmehistorie and are required
	 * for a new resident; entry 2 belongs to Pflegestufenhistorie and is optional.
	 */
	private static final String[] AUFNAHME = { "AUHI_GUELTIG_VON", "AUHI_PFLA_ID", "PFLH_PFST_ID" };

	public BewohnerPersoenlicheDatenPanel(BasicController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
		setRegisterNr(0);
		buildBasicComponents();
		buildBasicComponentsGUI();
		finishPanelVertically();
	}

	@Override
	protected ArrayList getBasicFields() throws Exception {
		BasicTable lTable = getBasicTable();
		ArrayList<BasicComponent> lFelder = new ArrayList<>();
		for (int i = 0; i < SPALTEN.length; i++) {
			lFelder.add(new BasicComponent(lTable, SPALTEN[i], false, this));
		}
		// No sort column is given, so Auswahl offers the values of the Geschlecht type instead of
		// querying a table.
		lFelder.add(new BasicComponent(lTable, GUIFactory.getFieldComboBox2(new Auswahl(controller, Geschlecht.class, null), 150, this),
				"PERS_GESCHLECHT"));
		// Rows 0 to 10: the ten text fields, then gender.
		return platziere(lFelder, 0);
	}

	@Override
	protected ArrayList getBasicOtherFields() throws Exception {
		BasicTable lAufnahme = new BasicTable(controller, Aufnahmehistorie.class);
		ArrayList<BasicComponent> lFelder = new ArrayList<>();
		lFelder.add(new BasicComponent(lAufnahme, AUFNAHME[0], false, this));
		lFelder.add(new BasicComponent(lAufnahme, GUIFactory.getFieldComboBox2(new Auswahl(controller, Pflegeart.class,
				Pflegeart.PFLA_BEZEICHNUNG), 300, this), AUFNAHME[1]));
		lFelder.add(new BasicComponent(new BasicTable(controller, Pflegestufenhistorie.class), GUIFactory.getFieldComboBox2(
				new Auswahl(controller, Pflegestufe.class, Pflegestufe.PFST_NUMMER), 300, this), AUFNAHME[2]));
		// Starts at row 11 (ten columns plus the gender row), so the admission fields occupy rows
		// 11 to 13 directly below.
		return platziere(lFelder, SPALTEN.length + 1);
	}

	/** Die Felder untereinander ab Zeile pZeile, mit dem Spaltennamen als Komponentenname */
	private static ArrayList<BasicComponent> platziere(ArrayList<BasicComponent> pFelder, int pZeile) {
		for (int i = 0; i < pFelder.size(); i++) {
			// Each component is named after its column.
			pFelder.get(i).getComponent().setName(pFelder.get(i).getName());
			pFelder.get(i).setGridbag(null, 0, pZeile + i, 1, 1, HORIZONTAL);
		}
		return pFelder;
	}

	@Override
	protected BasicTable getBasicTable() {
		return new BasicTable(controller, Bewohner.class);
	}

	@Override
	public void setBusinessObject(BusinessObject pBusinessObject) {
		super.setBusinessObject(pBusinessObject);
		Bewohner lBewohner = (Bewohner) pBusinessObject;
		controller.ignoreSaveEvents(() -> {
			// The history fields are not Bewohner columns, so they are read from the current
			// history objects. A null resident clears them.
			getBasicField(AUFNAHME[0]).readFrom(lBewohner == null ? null : lBewohner.getAktuelleAufnahmehistorie());
			getBasicField(AUFNAHME[1]).readFrom(lBewohner == null ? null : lBewohner.getAktuelleAufnahmehistorie());
			getBasicField(AUFNAHME[2]).readFrom(lBewohner == null ? null : lBewohner.getAktuellePflegestufenhistorie());
		});
	}

	@Override
	public void updatePanel(boolean pModify) {
		super.updatePanel(pModify);
		for (String lSpalte : AUFNAHME) {
			// Editable only while a new resident is being created. An existing resident's
			// admission and care level stay read-only here.
			getBasicField(lSpalte).setModify(pModify && controller.isNewData());
		}
	}

	/** Ein neuer Bewohner erhaelt die Aufnahme und, wenn gewaehlt, den Pflegegrad ab dem Aufnahmetag */
	@Override
	public void getBusinessObject(BusinessObject pBusinessObject) throws Exception {
		super.getBusinessObject(pBusinessObject);
		Bewohner lBewohner = (Bewohner) pBusinessObject;
		// A null id marks a resident not yet saved. For a saved resident, the history objects stay
		// as they were loaded.
		if (lBewohner.getId() == null) {
			Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
			getBasicField(AUFNAHME[0]).writeTo(lAufnahme);
			getBasicField(AUFNAHME[1]).writeTo(lAufnahme);
			lBewohner.setAktuelleAufnahmehistorie(lAufnahme);
			Pflegestufenhistorie lGrad = null;
			// If no care level is chosen, the history is set to null and the new resident starts
			// without one.
			if (getBasicField(AUFNAHME[2]).getValue() != null) {
				lGrad = new Pflegestufenhistorie();
				lGrad.setPflegestufe((Pflegestufe) getBasicField(AUFNAHME[2]).getValue());
				// The care level starts on the admission day. For example, an admission on the 1st
				// gives a care level valid from the 1st.
				lGrad.setGueltigVon(lAufnahme.getGueltigVon());
			}
			lBewohner.setAktuellePflegestufenhistorie(lGrad);
		}
	}

	/** Ein neuer Bewohner braucht den Aufnahmetag und die Pflegeart (die Pflege und die Abrechnung lesen sie) */
	@Override
	public void checkCurrentRegister(Object pData, Object pTransactionParameter) throws Exception {
		if (pData instanceof Bewohner && ((Bewohner) pData).getId() == null) {
			Aufnahmehistorie lAufnahme = ((Bewohner) pData).getAktuelleAufnahmehistorie();
			// Only entries 0 and 1 are checked, so the care level may stay empty. The first
			// missing field raises the exception.
			for (int i = 0; i < 2; i++) {
				if (lAufnahme.getValue(AUFNAHME[i]) == null) {
					throw new DanFieldValidationException(1, AUFNAHME[i], lAufnahme);
				}
			}
		}
	}

	/** Auswahl aus den Stammdaten der Klasse, nach pSortierung; ohne Sortierung aus den Werten eines Auswahltyps */
	private static class Auswahl extends StammdatenComboBoxModel {

		private final Class iKlasse;
		private final String iSortierung;

		Auswahl(Object pController, Class pKlasse, String pSortierung) {
			super(pController, false, true);
			iKlasse = pKlasse;
			iSortierung = pSortierung;
			// requery runs only after both fields are set, because queryEintraege reads them.
			requery();
		}

		@Override
		protected List<?> queryEintraege() throws Exception {
			// Without a sort column, all objects UtilTypAdapter holds for the class are copied
			// into a list. Otherwise the inherited query reads the class sorted by that column.
			return iSortierung == null ? new ArrayList<>(UtilTypAdapter.getAllObjects(iKlasse).values()) : query(iKlasse, iSortierung, null);
		}
	}
}
