package dan.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import dan.controlling.basic.BasicController;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.Person;

/**
 * Die Adressdaten einer Person (Name, Anschrift, Telefon, E-Mail). Eine vorhandene Person wird aus der
 * Auswahl uebernommen; ist Neuerfassen erlaubt, entsteht aus den eingegebenen Feldern eine neue Person.
 */
public abstract class DanAllgemeineAdressdatenPanel extends DanPanel implements ActionListener {

	public static final int fLeftLabelWidth = 120;
	public static final int fLeftLabelWidthWithMargin = fLeftLabelWidth + 2 * DEFAULT_MARGIN;

	/**
	 * The order of FELDER is the order of iFelder and of the rows on screen, so index i means the
	 * same field in both. Column names are the value keys of Person.
	 */
	private static final String[][] FELDER = { { "PERS_NACHNAME", "Name" }, { "PERS_VORNAME", "Vorname" }, { "PERS_STRASSE", "Straße" },
			{ "PERS_POSTLEITZAHL", "PLZ" }, { "PERS_ORT", "Ort" }, { "PERS_EMAIL", "E-Mail" } };

	protected final BasicController controller;
	private final boolean iNeuerfassenErlaubt;
	private final boolean iAendernErlaubt;
	private final DanComboBox2 iAuswahl;
	private final ArrayList<DanTextField> iFelder = new ArrayList<>();
	private final ArrayList<ActionListener> iListener = new ArrayList<>();
	private Person iPerson;
	/**
	 * True while the panel itself changes the selection or the fields, so actionPerformed ignores
	 * the events this causes.
	 */
	private boolean iSetzen;

	/**
	 * @param pNeuerfassenErlaubt neue Personen duerfen erfasst werden
	 * @param pAendernErlaubt die Daten einer Person duerfen geaendert werden
	 */
	protected DanAllgemeineAdressdatenPanel(BasicController pController, boolean pNeuerfassenErlaubt, boolean pAendernErlaubt) {
		this(pController, pNeuerfassenErlaubt, pAendernErlaubt, true);
	}

	/** pMitAuswahl: ohne Auswahl vorhandener Personen zeigt das Panel nur die gesetzte Person */
	protected DanAllgemeineAdressdatenPanel(BasicController pController, boolean pNeuerfassenErlaubt, boolean pAendernErlaubt,
			boolean pMitAuswahl) {
		super();
		setSubPanel();
		controller = pController;
		iNeuerfassenErlaubt = pNeuerfassenErlaubt;
		iAendernErlaubt = pAendernErlaubt;
		iAuswahl = GUIFactory.getFieldComboBox2(new DanMutableComboBoxModel(pController, false, true), 250, this);
		iAuswahl.setName("Adressauswahl");
		if (pMitAuswahl) {
			addToPanel(GUIFactory.getLabel(fLeftLabelWidth, getAuswahlBezeichnung() + ":"), 0, 0);
			addToPanel(iAuswahl, 1, 0, 3, HORIZONTAL);
		}
		// Field rows always start at 1, so row 0 stays empty when there is no selection.
		int lY = 1;
		for (String[] lFeld : FELDER) {
			DanTextField lText = GUIFactory.getFieldText(150, this);
			lText.setName(lFeld[0]);
			iFelder.add(lText);
			addToPanel(GUIFactory.getLabel(fLeftLabelWidth, lFeld[1] + ":"), 0, lY);
			addToPanel(lText, 1, lY++, 3, HORIZONTAL);
		}
	}

	/** Beschriftung der Auswahl vorhandener Personen */
	protected abstract String getAuswahlBezeichnung();

	/** Die Personen, aus denen gewaehlt werden kann */
	protected abstract ArrayList<? extends Person> queryPersonen() throws Exception;

	/** Eine neue, leere Person der Art dieses Panels */
	protected abstract Person newPerson();

	/** Liest die Auswahl neu */
	public void requeryAuswahl() {
		DanMutableComboBoxModel lModel = iAuswahl.getDanModel();
		iSetzen = true;
		try {
			lModel.removeAllElements();
			// NULL_WERT is always the first entry and stands for no person.
			lModel.addElement(DanMutableComboBoxModel.NULL_WERT);
			lModel.addAllElements(queryPersonen());
			lModel.setSelectedItem(iPerson == null ? DanMutableComboBoxModel.NULL_WERT : iPerson);
		} catch (Exception pEx) {
			// After an error the list may be partly filled. iSetzen is still reset in finally.
			controller.findAndShowErrorMessage(pEx);
		} finally {
			iSetzen = false;
		}
	}

	/** Zeigt die Person (null: leer) */
	public void setAdressdata(Person pPerson) {
		iPerson = pPerson;
		if (pPerson != null) {
			// die gezeigte Person gilt als unveraendert, bis ein Feld geaendert wird (getAdressdata)
			pPerson.setValueChanged(false);
		}
		iSetzen = true;
		try {
			for (int i = 0; i < FELDER.length; i++) {
				Object lWert = pPerson == null ? null : pPerson.getValue(FELDER[i][0]);
				iFelder.get(i).setText(lWert == null ? "" : lWert.toString());
			}
			// A person that is not in the list is added so the combo box can show it as selected.
			if (pPerson != null && iAuswahl.getDanModel().getIndexOf(pPerson) < 0) {
				iAuswahl.getDanModel().addElement(pPerson);
			}
			iAuswahl.setSelectedItem(pPerson == null ? DanMutableComboBoxModel.NULL_WERT : pPerson);
		} finally {
			iSetzen = false;
		}
	}

	/**
	 * Die angezeigte Person mit den Werten der Felder: die gewaehlte vorhandene, sonst eine neue aus den
	 * Feldern; null, wenn weder gewaehlt noch ein Name eingegeben ist.
	 */
	public Person getAdressdata() {
		Person lPerson = iPerson;
		if (lPerson == null) {
			// Without a surname, or when new entries are not allowed, no person is created and
			// null is returned.
			if (getFeld("PERS_NACHNAME").isEmpty() || !iNeuerfassenErlaubt) {
				return null;
			}
			lPerson = newPerson();
		} else if (!iAendernErlaubt) {
			// When changes are not allowed, the person is returned as set and the field texts are
			// ignored.
			return lPerson;
		}
		for (int i = 0; i < FELDER.length; i++) {
			String lText = iFelder.get(i).getText();
			Object lAlt = lPerson.getValue(FELDER[i][0]);
			// Blank text counts as null, and other text is trimmed. For example, " Meier " is
			// stored as "Meier".
			String lNeu = lText == null || lText.trim().isEmpty() ? null : lText.trim();
			// Values are compared as strings, so a stored value is overwritten only if its
			// toString() differs from the field text.
			if (!java.util.Objects.equals(lAlt == null ? null : lAlt.toString(), lNeu)) {
				lPerson.setValue(FELDER[i][0], lNeu);
				// The flag is set only on a real difference. Unchanged fields keep the false set
				// in setAdressdata.
				lPerson.setValueChanged(true);
			}
		}
		return lPerson;
	}

	private String getFeld(String pSpalte) {
		for (int i = 0; i < FELDER.length; i++) {
			if (FELDER[i][0].equals(pSpalte)) {
				String lText = iFelder.get(i).getText();
				return lText == null ? "" : lText.trim();
			}
		}
		// An unknown column gives "", the same as an empty field.
		return "";
	}

	/**
	 * Ist keine Person gewaehlt und entsprechen Name und Vorname einer vorhandenen Person, wird diese
	 * gewaehlt, statt eine zweite gleiche anzulegen.
	 */
	public void checkSelected() {
		if (iPerson != null || getFeld("PERS_NACHNAME").isEmpty()) {
			return;
		}
		DanMutableComboBoxModel lModel = iAuswahl.getDanModel();
		for (int i = 0; i < lModel.getSize(); i++) {
			Object lEintrag = lModel.getElementAt(i);
			// Surname and first name are compared ignoring case. A null first name matches an
			// empty field. A null surname compares as the text "null".
			if (lEintrag instanceof Person && getFeld("PERS_NACHNAME").equalsIgnoreCase(String.valueOf(((Person) lEintrag).getNachname()))
					&& getFeld("PERS_VORNAME").equalsIgnoreCase(((Person) lEintrag).getVorname() == null ? "" : ((Person) lEintrag).getVorname())) {
				// The first matching entry wins, and the rest of the list is not checked.
				setAdressdata((Person) lEintrag);
				// Listeners get a synthetic event from the combo box with the command
				// "checkSelected".
				melde(new ActionEvent(iAuswahl, ActionEvent.ACTION_PERFORMED, "checkSelected"));
				return;
			}
		}
	}

	public void clearAll() {
		setAdressdata(null);
	}

	/** Fokus auf den Namen; liefert dessen Bezeichnung */
	public String requestNameFocus() {
		iFelder.get(0).requestFocus();
		// The returned label is fixed and must match FELDER[0], whose field gets the focus.
		return "Name";
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		iAuswahl.setEnabled(pEnabled);
		// Fields are editable only when enabled. With no person this also needs new entries
		// allowed; with a person it needs changes allowed.
		boolean lFelder = pEnabled && (iPerson == null ? iNeuerfassenErlaubt : iAendernErlaubt);
		for (DanTextField lFeld : iFelder) {
			lFeld.setEditable(lFelder);
		}
	}

	/** Aenderungen der Adressdaten melden sich bei pListener */
	public void addActionListener(ActionListener pListener) {
		iListener.add(pListener);
	}

	/** Mausklicks auf das Panel und seine Felder */
	@Override
	public synchronized void addMouseListener(MouseListener pListener) {
		super.addMouseListener(pListener);
		iAuswahl.addMouseListener(pListener);
		for (DanTextField lFeld : iFelder) {
			lFeld.addMouseListener(pListener);
		}
	}

	@Override
	public void actionPerformed(ActionEvent pEvent) {
		// Ignores events caused by setAdressdata or requeryAuswahl.
		if (iSetzen) {
			return;
		}
		if (pEvent.getSource() == iAuswahl) {
			Object lGewaehlt = iAuswahl.getSelectedItemFullFiltered();
			setAdressdata(lGewaehlt instanceof Person ? (Person) lGewaehlt : null);
			// Editability depends on whether a person is set, so it is applied again after each
			// selection.
			setEnabled(isEnabled());
		}
		// Every event is passed on, field edits as well as selections.
		melde(pEvent);
	}

	private void melde(ActionEvent pEvent) {
		for (ActionListener lListener : iListener) {
			lListener.actionPerformed(pEvent);
		}
	}
}
