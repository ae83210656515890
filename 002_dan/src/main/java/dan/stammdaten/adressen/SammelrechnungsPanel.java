/*
 * Edits four collective-invoice settings held in caller-named columns of a person: two yes/no
 * groups and two number fields, laid out two per row. fillPerson, setBusinessObject and
 * requestFieldFocus map position i of iSpalten to the i-th field, so the constructor's column
 * order must be kept. Every change enables the controller's save button unless the controller
 * ignores save events.
 */
package dan.stammdaten.adressen;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanBorderTiteledPanel;
import dan.gui.DanDigitField;
import dan.gui.DanLabel;
import dan.gui.DanYesNoOptionGroup;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;

/**
 * Die Einstellungen der Sammelrechnung eines Kostentraegers in vier Spalten seiner Person: Sammelrechnung ja/nein,
 * Anzahl der Rechnungskopien, Zahlungsziel (Tage), DTA-Sammelrechnung ja/nein.
 */
public class SammelrechnungsPanel extends DanBorderTiteledPanel {

	/**
	 * Order: collective invoice, copies, payment term, DTA collective invoice; the same index
	 * selects the field and the label in every method.
	 */
	private final String[] iSpalten;
	private final DanLabel[] iLabels = new DanLabel[4];
	private final DanYesNoOptionGroup iSammelrechnung = new DanYesNoOptionGroup();
	private final DanDigitField iKopien;
	private final DanDigitField iZahlungsziel;
	private final DanYesNoOptionGroup iDtaSammel = new DanYesNoOptionGroup();

	public SammelrechnungsPanel(BasicController pController, ResourceBundle pResources, String pTitel, String pSpalteSammelrechnung,
			String pSpalteKopien, String pSpalteZahlungsziel, String pSpalteDtaSammel) throws Exception {
		// Without a class, the field lengths come from Person's table description.
		this(pController, pResources, pTitel, pSpalteSammelrechnung, pSpalteKopien, pSpalteZahlungsziel, pSpalteDtaSammel, Person.class);
	}

	/** pKlasse: die Klasse, deren Tabelle die Spalten beschreibt (Laenge der Zahlenfelder) */
	public SammelrechnungsPanel(BasicController pController, ResourceBundle pResources, String pTitel, String pSpalteSammelrechnung,
			String pSpalteKopien, String pSpalteZahlungsziel, String pSpalteDtaSammel, Class<? extends Person> pKlasse) throws Exception {
		super(pTitel);
		iSpalten = new String[] { pSpalteSammelrechnung, pSpalteKopien, pSpalteZahlungsziel, pSpalteDtaSammel };
		java.awt.event.ActionListener lGeaendert = pEvent -> {
			if (!pController.ignoreSaveEvents()) {
				pController.setSaveButtonStatus(true);
			}
		};
		iKopien = GUIFactory.getFieldDigit(60, lGeaendert);
		iZahlungsziel = GUIFactory.getFieldDigit(60, lGeaendert);
		// The maximum input length is the column's field width in pKlasse's table description.
		iKopien.setMaximumLength(BusinessObject.getTableDescription(pKlasse).getColumn(pSpalteKopien).getFieldWidth());
		iZahlungsziel.setMaximumLength(BusinessObject.getTableDescription(pKlasse).getColumn(pSpalteZahlungsziel).getFieldWidth());
		javax.swing.JComponent[] lFelder = { iSammelrechnung, iKopien, iZahlungsziel, iDtaSammel };
		for (int i = 0; i < 4; i++) {
			lFelder[i].setName(iSpalten[i]);
			// Label texts come from the keys "sammelrechnungsPanel.label.0" to
			// "sammelrechnungsPanel.label.3", in the order of iSpalten.
			iLabels[i] = GUIFactory.getLabel(pResources.getString("sammelrechnungsPanel.label." + i) + ":");
			// Two fields per row: i=0 uses columns 0/1 of row 0, i=1 columns 2/3 of row 0, i=2
			// columns 0/1 of row 1, i=3 columns 2/3 of row 1.
			addToPanel(iLabels[i], (i % 2) * 2, i / 2, 1, 1, NONE);
			addToPanel(lFelder[i], (i % 2) * 2 + 1, i / 2, 1, 1, HORIZONTAL);
		}
		// The yes/no groups get the change listener here, because the digit fields already
		// received it when they were created.
		iSammelrechnung.addActionListener(lGeaendert);
		iDtaSammel.addActionListener(lGeaendert);
	}

	/** Schreibt die Einstellungen in pPerson und liefert sie */
	public Person fillPerson(Person pPerson) {
		pPerson.setValue(iSpalten[0], iSammelrechnung.getValue());
		pPerson.setValue(iSpalten[1], iKopien.getLongNumber());
		pPerson.setValue(iSpalten[2], iZahlungsziel.getLongNumber());
		pPerson.setValue(iSpalten[3], iDtaSammel.getValue());
		return pPerson;
	}

	public void setBusinessObject(Person pPerson) {
		// The casts expect Boolean values in the yes/no columns and Long values in the number
		// columns; any other type throws ClassCastException.
		iSammelrechnung.setValue((Boolean) pPerson.getValue(iSpalten[0]));
		iKopien.setText((Long) pPerson.getValue(iSpalten[1]));
		iZahlungsziel.setText((Long) pPerson.getValue(iSpalten[2]));
		iDtaSammel.setValue((Boolean) pPerson.getValue(iSpalten[3]));
	}

	public void clearAll() {
		iSammelrechnung.clearValue();
		iKopien.setText("");
		iZahlungsziel.setText("");
		iDtaSammel.clearValue();
	}

	public void updatePanel(boolean pModify) {
		iSammelrechnung.setEnabled(pModify);
		iKopien.setEnabled(pModify);
		iZahlungsziel.setEnabled(pModify);
		iDtaSammel.setEnabled(pModify);
	}

	/** Fokus auf das Feld der Spalte des Fehlers und dessen Beschriftung; sonst der Spaltenname des Fehlers */
	public String requestFieldFocus(DanFieldValidationException pEx) {
		javax.swing.JComponent[] lFelder = { iSammelrechnung, iKopien, iZahlungsziel, iDtaSammel };
		for (int i = 0; i < 4; i++) {
			if (iSpalten[i].equals(pEx.getColumnName())) {
				lFelder[i].requestFocus();
				return iLabels[i].getText();
			}
		}
		// A column outside the four returns its raw name, since this panel has no label for it.
		return pEx.getColumnName();
	}
}
