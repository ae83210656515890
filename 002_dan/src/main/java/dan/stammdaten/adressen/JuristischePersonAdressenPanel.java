/*
 * Edits the address data of a legal person. The constructor builds one labelled text field per
 * column in SPALTEN and wraps the e-mail field in a mail panel. When the institution code may be
 * shown, it also adds that field with a search button and a paper-acceptance button.
 * setBusinessObject copies the person's column values into the fields, and fillJuristischePerson
 * writes them back trimmed, with blank text as null. clearAll, updatePanel and requestFieldFocus
 * work on the same set of fields. Subclasses supply the paper-acceptance action and may hide the
 * two buttons.
 */
package dan.stammdaten.adressen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.database.QueryDefinition;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanButton;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.DTA_Kostentraeger;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.Person;
import dan.util.DTA_Verfahren;
import dan.util.Personentyp;
import dan.util.UtilTyp;
import dan.util.UtilTypAdapter;

/**
 * Die Adressdaten einer juristischen Person (Kasse, Amt): Name, Zusatz, Anschrift, Telefon, Fax, E-Mail mit
 * Senden-Knopf, Homepage und, wo erlaubt, das Institutionskennzeichen (SGB V) mit Suche und Papierannahmestelle.
 * Die Felder stehen in den Spalten 10 (Beschriftung) und 20 (Feld) in den Zeilen bis 50; die Unterklasse ergaenzt
 * ab Zeile 51 und in den Spalten 30/40.
 */
public abstract class JuristischePersonAdressenPanel extends BasicPanel {

	/**
	 * Column names in display order; each one is a field's name and grid row, and the key used to
	 * read and write the person.
	 */
	private static final String[] SPALTEN = { Person.PERS_NACHNAME, "PERS_VORNAME", "PERS_STRASSE", "PERS_POSTLEITZAHL", "PERS_ORT",
			"PERS_POSTFACH", "PERS_TELEFON_DIENSTLICH", "PERS_FAX_DIENSTLICH", "PERS_EMAIL", "PERS_HOMEPAGE" };

	protected final ResourceBundle iLocalResources = ResourceBundle.getBundle("dan.resources.adressen");
	protected int leftLabelWidth = 140;
	protected int rightLabelWidth = 140;
	/**
	 * Always created with the panel as listener, but placed on the panel only when the institution
	 * code is allowed.
	 */
	protected final DanTextField textfieldInstitutionsKz = GUIFactory.getFieldText(150, this);
	/**
	 * LinkedHashMap keeps the SPALTEN order; iFelder and iLabels share the same keys, which
	 * requestFieldFocus relies on.
	 */
	private final Map<String, DanTextField> iFelder = new LinkedHashMap<>();
	private final Map<String, DanLabel> iLabels = new LinkedHashMap<>();
	private final DanLabel iLabelInstitutionsKz;
	private final DanButton iButtonIKSuche;
	private final DanButton iButtonPapierannahme;
	/**
	 * The person shown last; it is null after clearAll or for a new person, and it decides how
	 * fillJuristischePerson sets identity and type.
	 */
	private JuristischePerson iAngezeigt;

	protected JuristischePersonAdressenPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		initDefaultLayout();
		int lY = 0;
		for (String lSpalte : SPALTEN) {
			DanTextField lFeld = GUIFactory.getFieldText(250, this);
			lFeld.setName(lSpalte);
			// leftLabelWidth is read here, during the constructor, so a value a subclass assigns
			// in its own constructor comes too late for these labels.
			DanLabel lLabel = GUIFactory.getLabel(leftLabelWidth, iLocalResources.getString("JuristischePersonAdressenPanel.label." + lSpalte) + ":");
			iFelder.put(lSpalte, lFeld);
			iLabels.put(lSpalte, lLabel);
			addToPanel(lLabel, 10, lY, 1, 1, NONE);
			// Fields go into grid column 20, rows 0 to 9; the e-mail column puts its mail panel
			// there instead of the bare field.
			addToPanel(lSpalte.equals("PERS_EMAIL") ? new WBMailSendHandler(pController, lFeld).buildMailPanel() : lFeld, 20, lY++, 1, 1, HORIZONTAL);
		}
		textfieldInstitutionsKz.setName("InstitutKz");
		iLabelInstitutionsKz = GUIFactory.getLabel(leftLabelWidth, iLocalResources.getString("JuristischePersonAdressenPanel.label.institutionskz") + ":");
		iButtonIKSuche = GUIFactory.getButtonImage("uebersicht.gif", iLocalResources.getString("JuristischePersonAdressenPanel.button.ikSuche"),
				GUIFactory.STANDARD_FIELD_HEIGHT, pEvent -> openIKNrSuche(DTA_Verfahren.SGB_V, textfieldInstitutionsKz));
		iButtonIKSuche.setName("buttonInstitutionsKz");
		iButtonPapierannahme = GUIFactory.getButtonText(iLocalResources.getString("JuristischePersonAdressenPanel.button.papierannahmestelle"),
				iLocalResources.getString("JuristischePersonAdressenPanel.button.papierannahmestelle.tooltip"),
				pEvent -> openPapierannahmestelle(DTA_Verfahren.SGB_V));
		iButtonPapierannahme.setName("BTN_PAPIERANNAHMESTELLE_KKS");
		// These methods run inside the constructor, so subclass overrides are called before the
		// subclass's own fields are initialised.
		if (getIsKNummerFieldAllowed()) {
			DanPanel lIK = GUIFactory.getPanelSub();
			lIK.addToPanel(textfieldInstitutionsKz, 0, 0, 1, 1, HORIZONTAL);
			if (isButtonIKSuchenVisible()) {
				lIK.addToPanel(iButtonIKSuche, 1, 0, 1, 1, NONE);
			}
			if (isButtonPapierannahmstelleVisible()) {
				lIK.addToPanel(iButtonPapierannahme, 2, 0, 1, 1, NONE);
			}
			addToPanel(iLabelInstitutionsKz, 10, 50, 1, 1, NONE);
			addToPanel(lIK, 20, 50, 1, 1, HORIZONTAL);
		}
	}

	/** Die Papierannahmestelle der Kasse im Verfahren pVerfahren bearbeiten */
	protected abstract void openPapierannahmestelle(DTA_Verfahren pVerfahren);

	protected boolean isButtonIKSuchenVisible() {
		return true;
	}

	protected boolean isButtonPapierannahmstelleVisible() {
		return true;
	}

	/** Duerfen die Institutionskennzeichen (Felder des Datentraegeraustauschs) gesehen werden? */
	public boolean getIsKNummerFieldAllowed() {
		return controller.isTulipanFieldsDisplayAllowed();
	}

	/**
	 * Waehlt das Institutionskennzeichen einer Kasse aus der Kostentraegerdatei des Mandanten (Verknuepfung 01:
	 * Kostentraeger) und traegt es in pFeld ein.
	 */
	protected void openIKNrSuche(DTA_Verfahren pVerfahren, DanTextField pFeld) {
		try {
			QueryDefinition lQuery = new QueryDefinition(DTA_Kostentraeger.class);
			lQuery.addJoinQuery(DTA_Kostentraeger.DTAK_PERS_ID, new QueryDefinition(Person.class));
			// Offers only the entries with link type "01" of the current client, sorted by the
			// institution code.
			lQuery.setWhereClause(DTA_Kostentraeger.DTAK_VERKNUEPFUNG + " = ? AND DTAK_MAND_ID = ?", "01", controller.getCurrentMandant().getId());
			lQuery.setOrderByClause(" ORDER BY " + DTA_Kostentraeger.DTAK_IK);
			ArrayList<String> lAuswahl = new ArrayList<>();
			for (Object lEintrag : lQuery.executeQuery()) {
				DTA_Kostentraeger lKostentraeger = (DTA_Kostentraeger) lEintrag;
				// Each choice reads "<code> <person value>", and the selection is later cut back
				// to the code at the first space.
				lAuswahl.add(lKostentraeger.getIK() + " " + lKostentraeger.getValue(DTA_Kostentraeger.DTAK_PERS_ID));
			}
			// With no entries, an information message appears instead of an empty choice dialog.
			if (lAuswahl.isEmpty()) {
				controller.showInformationMessageBox(iLocalResources.getString("JuristischePersonAdressenPanel.ikSuche.leer"));
				return;
			}
			Object lGewaehlt = JOptionPane.showInputDialog(this, iLocalResources.getString("JuristischePersonAdressenPanel.ikSuche.text"),
					iLocalResources.getString("JuristischePersonAdressenPanel.ikSuche.titel") + " (" + pVerfahren.getDisplayText() + ")",
					JOptionPane.QUESTION_MESSAGE, null, lAuswahl.toArray(), lAuswahl.get(0));
			// The dialog preselects the first entry and returns null on cancel, which leaves the
			// field unchanged.
			if (lGewaehlt != null) {
				// Example: choosing "123456789 Name" puts "123456789" into pFeld.
				pFeld.setText(lGewaehlt.toString().substring(0, lGewaehlt.toString().indexOf(' ')));
				// Passes the change to the panel's own actionPerformed, with pFeld as source and
				// the command "IK", as if the user had edited the field.
				actionPerformed(new java.awt.event.ActionEvent(pFeld, java.awt.event.ActionEvent.ACTION_PERFORMED, "IK"));
			}
		} catch (Exception pEx) {
			// Errors of the query or the dialog are shown to the user, and the field stays as it
			// was.
			controller.findAndShowErrorMessage(pEx);
		}
	}

	@Override
	public void setBusinessObject(BusinessObject pBusinessObject) {
		super.setBusinessObject(pBusinessObject);
		iAngezeigt = (JuristischePerson) pBusinessObject;
		for (Map.Entry<String, DanTextField> lFeld : iFelder.entrySet()) {
			// With a null person every field is emptied; a null column value also shows as empty
			// text.
			Object lWert = iAngezeigt == null ? null : iAngezeigt.getValue(lFeld.getKey());
			lFeld.getValue().setText(lWert == null ? "" : lWert.toString());
		}
		textfieldInstitutionsKz.setText(iAngezeigt == null ? "" : iAngezeigt.getInstitutionsKennzeichen());
	}

	/**
	 * Schreibt die Adressfelder in pJuristischePerson: fuer die angezeigte Person mit deren ID, Version und
	 * Personentyp, fuer eine neue mit dem Personentyp ihrer Klasse.
	 */
	public void fillJuristischePerson(JuristischePerson pJuristischePerson) {
		// A stored person, one with an ID, passes on its transaction identification and its type;
		// a new one gets the type that creates objects of its class.
		if (iAngezeigt != null && iAngezeigt.getId() != null) {
			pJuristischePerson.setTransactionIdentification(iAngezeigt.getTransactionIdentification());
			pJuristischePerson.setPersonentyp(iAngezeigt.getPersonentyp());
		} else {
			pJuristischePerson.setPersonentyp(getPersonentyp(pJuristischePerson));
		}
		for (Map.Entry<String, DanTextField> lFeld : iFelder.entrySet()) {
			String lText = lFeld.getValue().getText();
			// Text is trimmed, and blank text becomes null: "  Ort " is stored as "Ort", "   " as
			// null.
			pJuristischePerson.setValue(lFeld.getKey(), lText == null || lText.trim().isEmpty() ? null : lText.trim());
		}
		// Without permission the institution code in pJuristischePerson is left untouched.
		if (getIsKNummerFieldAllowed()) {
			String lIK = textfieldInstitutionsKz.getText();
			pJuristischePerson.setInstitutionsKennzeichen(lIK == null || lIK.trim().isEmpty() ? null : lIK.trim());
		}
	}

	/** Der Personentyp, dessen neue Personen die Klasse von pPerson haben */
	private static Personentyp getPersonentyp(Person pPerson) {
		// Creates one new person per type and compares its class; the first matching type wins,
		// and no match throws IllegalArgumentException.
		for (UtilTyp<?> lTyp : UtilTypAdapter.getAllObjects(Personentyp.class).values()) {
			if (((Personentyp) lTyp).createNewPerson().getClass() == pPerson.getClass()) {
				return (Personentyp) lTyp;
			}
		}
		throw new IllegalArgumentException("Kein Personentyp fuer " + pPerson.getClass().getName());
	}

	@Override
	public void clearAll() {
		super.clearAll();
		iAngezeigt = null;
		for (DanTextField lFeld : iFelder.values()) {
			lFeld.setText("");
		}
		textfieldInstitutionsKz.setText("");
	}

	@Override
	public void updatePanel(boolean pModify) {
		super.updatePanel(pModify);
		for (DanTextField lFeld : iFelder.values()) {
			// Address fields become read-only, while the code field and both buttons are disabled
			// instead.
			lFeld.setEditable(pModify);
		}
		textfieldInstitutionsKz.setEnabled(pModify);
		iButtonIKSuche.setEnabled(pModify);
		// Paper acceptance also stays disabled for new, unsaved data.
		iButtonPapierannahme.setEnabled(pModify && !controller.isNewData());
	}

	@Override
	public String requestFieldFocus(DanFieldValidationException pEx) {
		// An error on an address column focuses that field and returns its label text; PERS_IK_NR
		// goes to the code field, and any other column falls back to the superclass.
		DanTextField lFeld = iFelder.get(pEx.getColumnName());
		if (lFeld != null) {
			lFeld.requestFocusInWindow();
			return iLabels.get(pEx.getColumnName()).getText();
		}
		if ("PERS_IK_NR".equals(pEx.getColumnName())) {
			textfieldInstitutionsKz.requestFocusInWindow();
			return iLabelInstitutionsKz.getText();
		}
		return super.requestFieldFocus(pEx);
	}
}
