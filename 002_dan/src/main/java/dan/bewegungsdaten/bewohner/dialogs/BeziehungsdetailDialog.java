/*
 * Abstract dialog for one record hanging on a resident's relation. The constructor builds one
 * field per given column, plus Speichern and Schließen buttons. It shows the passed record, or
 * empty fields when that record is null. Any field change re-evaluates whether Speichern is
 * enabled. Saving goes through the controller; the save overrides supply a record built from the
 * fields with the relation column set. After a successful save, updatePanelData takes the saved
 * record as the one shown.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.WindowConstants;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.dialog.BasicOldInputDialog;
import dan.database.QueryDefinition;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Dialog fuer einen Datensatz, der an einer Beziehung des Bewohners haengt (Vollmacht, Betreuungsaufgabe):
 * seine Felder, Speichern und Schliessen. Der Parameter ist die ID der Beziehung.
 */
public abstract class BeziehungsdetailDialog extends BasicOldInputDialog implements ActionListener {

	/**
	 * Instantiated through its public no-argument constructor when a new record is saved. Without
	 * such a constructor, getConstructor throws.
	 */
	private final Class<? extends BusinessObject> iKlasse;
	/**
	 * Column that links the record to its relation; it is set to iBeziehung on every save.
	 */
	private final String iBeziehungSpalte;
	private final BusinessObject iBeziehung;
	/**
	 * One entry per column, in pSpalten order. zeige, getSaveBusinessObject and requestFieldFocus
	 * all walk this list.
	 */
	private final ArrayList<BasicComponent> iFelder = new ArrayList<>();
	private final DanButton iSpeichern;
	/**
	 * Null means a new record. It is replaced by the saved record in updatePanelData.
	 */
	private BusinessObject iDatensatz;

	/**
	 * @param pSpalten die Spalten des Datensatzes, die der Dialog zeigt
	 * @param pBeziehung die Beziehung (nur mit ID), an der der Datensatz haengt
	 */
	protected BeziehungsdetailDialog(Window pOwner, BasicController pController, ResourceBundle pResources, String pTitel,
			BusinessObject pDatensatz, Class<? extends BusinessObject> pKlasse, String pBeziehungSpalte, BusinessObject pBeziehung,
			String... pSpalten) throws Exception {
		super(pOwner, pController, pResources, pTitel);
		iKlasse = pKlasse;
		iBeziehungSpalte = pBeziehungSpalte;
		iBeziehung = pBeziehung;
		iDatensatz = pDatensatz;
		BasicTable lTable = new BasicTable(pController, pKlasse);
		DanPanel lFelder = GUIFactory.getPanel();
		int lY = 0;
		// Fields are stacked in rows 0, 1, 2 and so on, in pSpalten order. For example, three
		// columns fill rows 0 to 2.
		for (String lSpalte : pSpalten) {
			BasicComponent lFeld = buildFeld(lTable, lSpalte);
			iFelder.add(lFeld);
			lFelder.addToPanel(lFeld, 0, lY++, 1, DanPanel.NONE, 1, DanPanel.HORIZONTAL);
		}
		iSpeichern = GUIFactory.getButtonText("Speichern", pEvent -> speichern());
		iSpeichern.setName("Speichern");
		DanButton lSchliessen = GUIFactory.getButtonText("Schließen", pEvent -> closeDialog());
		lSchliessen.setName("Schliessen");
		DanPanel lKnoepfe = GUIFactory.getPanel();
		lKnoepfe.addToPanel(iSpeichern, 0, 0);
		lKnoepfe.addToPanel(lSchliessen, 1, 0);
		DanPanel lInhalt = new DanPanel(new BorderLayout());
		lInhalt.add(lFelder, BorderLayout.CENTER);
		lInhalt.add(lKnoepfe, BorderLayout.SOUTH);
		setContentPane(lInhalt);
		getDialog().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// zeige needs iFelder already filled, so it runs only after every field exists.
		zeige();
		// Disabled after the fields are filled, so the dialog opens with Speichern off whatever
		// zeige did.
		iSpeichern.setEnabled(false);
		getDialog().pack();
		center();
	}

	/** Feld einer Spalte: Verweise auf Stammdaten als Auswahl, sonst nach dem Spaltentyp */
	private BasicComponent buildFeld(BasicTable pTable, String pSpalte) throws Exception {
		// The column's data type picks the widget. A BusinessObject subtype becomes a combo box;
		// anything else becomes a BasicComponent for that column.
		Class<?> lTyp = pTable.getTableDescription().getColumn(pSpalte).getDatentyp();
		String lBezeichnung = pTable.getTableDescription().getColumn(pSpalte).getDisplayName();
		if (BusinessObject.class.isAssignableFrom(lTyp)) {
			DanMutableComboBoxModel lModel = new DanMutableComboBoxModel(iController, false, true);
			// The query has no where clause, so the combo box offers every record of the
			// referenced class.
			QueryDefinition lQuery = new QueryDefinition(lTyp.asSubclass(BusinessObject.class));
			lModel.addAllElements(lQuery.executeQuery(iController.getDanConnection()));
			// Registers this dialog as listener, so a selection change reaches actionPerformed.
			DanComboBox2 lAuswahl = GUIFactory.getFieldComboBox2(lModel, 200, this);
			lAuswahl.setName(pSpalte);
			return new BasicComponent(pTable, lAuswahl, lBezeichnung, pSpalte);
		}
		BasicComponent lFeld = new BasicComponent(pTable, pSpalte, false, this);
		lFeld.getComponent().setName(pSpalte);
		return lFeld;
	}

	private void zeige() {
		for (BasicComponent lFeld : iFelder) {
			if (iDatensatz == null) {
				lFeld.clearValue();
			} else {
				lFeld.readFrom(iDatensatz);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent pEvent) {
		// Runs on every field change and sets Speichern by isDialogModifyAllowed, so it can turn
		// off again as well as on.
		iSpeichern.setEnabled(isDialogModifyAllowed());
	}

	private void speichern() {
		// Save-button status is cleared before saving. Speichern is disabled only when saveDialog
		// returns true; otherwise it stays enabled for another try.
		iController.clearAllSaveButtonStatus();
		if (iController.saveDialog()) {
			iSpeichern.setEnabled(false);
		}
	}

	@Override
	public BusinessObject getCurrentBusinessObject() {
		return iDatensatz;
	}

	@Override
	public BusinessObject getSaveBusinessObject() throws Exception {
		// A new instance of iKlasse when no record is shown, otherwise a clone of the shown
		// record. The fields then write into that object, not into iDatensatz.
		BusinessObject lDatensatz = iDatensatz == null ? iKlasse.getConstructor().newInstance() : (BusinessObject) iDatensatz.clone();
		// The relation link is set for new and existing records alike, before the field values are
		// written.
		lDatensatz.setValue(iBeziehungSpalte, iBeziehung);
		for (BasicComponent lFeld : iFelder) {
			lFeld.writeTo(lDatensatz);
		}
		return lDatensatz;
	}

	@Override
	public ArrayList<? extends BusinessObject> getSaveDetailDataList() throws Exception {
		ArrayList<BusinessObject> lListe = new ArrayList<>();
		// The list always holds exactly one record, the one from getSaveBusinessObject.
		lListe.add(getSaveBusinessObject());
		return lListe;
	}

	/** Nach dem Speichern zeigt der Dialog den gespeicherten Datensatz */
	@Override
	public void updatePanelData() {
		// When getSaveBO is null the dialog keeps showing its current record.
		if (getSaveBO() != null) {
			iDatensatz = getSaveBO();
			zeige();
		}
	}

	@Override
	public String requestFieldFocus(DanFieldValidationException pEx) {
		for (BasicComponent lFeld : iFelder) {
			// A field matches when its name equals the exception's column. The first match gets
			// focus and its label is returned. Without a match the raw column name comes back.
			if (lFeld.getName().equals(pEx.getColumnName())) {
				lFeld.requestFocus();
				return lFeld.getLabelText();
			}
		}
		return pEx.getColumnName();
	}
}
