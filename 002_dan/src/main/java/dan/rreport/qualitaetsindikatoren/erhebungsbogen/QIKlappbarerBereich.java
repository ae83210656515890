/*
 * Builds one collapsible section of the survey form for a category. In the general category the
 * constructor first adds rows for the exclusion criterion and the care type, then one row per
 * variable of the form's version, labelled with its number. Each row's edit elements go into
 * iGUIMap, keyed by field type and then by enum value. Source labels and documentation buttons go
 * into separate maps, which the form panel reaches through the getters. Every user edit runs
 * geaendert, which marks the source as manual and has the form panel recompute enabled fields and
 * answered shares. The header suffix shows the share last passed to updateProzentsatzLabel.
 */
package dan.rreport.qualitaetsindikatoren.erhebungsbogen;

import dan.application.ApplicationProgrammLauncher;
import dan.controlling.basic.BasicController;
import dan.gui.DanButton;
import dan.gui.DanGuiEditElement;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.gui.klapbarebereich.DanKlapbareEinzelnBereich;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.QIVariable;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.DanMethod;
import dan.util.Prozentsatz;
import dan.util.versions.qi.QIFeldTyp;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable.QIFeldTypEnum;
import dan.util.versions.qi.QIKategorie;
import dan.zippzapp.pflegedok.kontinenz.BewohnerKontinenzController;
import dan.zippzapp.nba.NBAController;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Ein Abschnitt des Erhebungsbogens: je Frage ihre Nummer und ihr Text, die Eingabe (Auswahl, Datum, Zahl, Text oder je
 * Wert eines Bitfelds ein Kaestchen), die Quelle der Angabe und ggf. Knoepfe zur Dokumentation. Eine Aenderung macht die
 * Angabe zu einer von Hand erfassten. Der Kopf zeigt den Anteil der beantworteten Fragen.
 */
public class QIKlappbarerBereich extends DanKlapbareEinzelnBereich {

	private final BasicController iController;
	private final QualitaetsindikatorenErhebungsbogenPanel iPanel;
	private final QIKategorie iKategorie;
	/**
	 * The inner key is the enum value of a bit field's check box, or null for the single element
	 * of any other field.
	 */
	private final HashMap<QIFeldTyp, HashMap<QIFeldTypEnum, DanGuiEditElement>> iGUIMap = new HashMap<>();
	private final HashMap<QIFeldTyp, DanLabel> iQuellenLabelMap = new HashMap<>();
	private final HashMap<QIFeldTyp, ArrayList<DanButton>> iDokuButtonMap = new HashMap<>();
	private Prozentsatz iProzentsatz;
	/**
	 * Next free grid row of the content panel; each addFeld call uses it and then increments it,
	 * so rows appear in the order the fields are added.
	 */
	private int iZeile;

	public QIKlappbarerBereich(BasicController pController, QualitaetsindikatorenErhebungsbogenPanel pPanel, QIKategorie pKategorie,
			HashMap<QIFeldTyp, QIVariable> pVariablenMap, boolean pIsOpen) {
		super(pKategorie.toString(), pIsOpen);
		iController = pController;
		iPanel = pPanel;
		iKategorie = pKategorie;
		if (pKategorie == QIKategorie.ALLGEMEIN) {
			addFeld("", QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_ENUM, Arrays.asList(QIFeldTyp_MetaData.AUSSCHLUSSKRITERIUM_Enum.values()));
			addFeld("", QIFeldTyp_MetaData.ERFASST_MIT_PFLEGEARTTYP, Arrays.asList(PflegeartTyp.values()));
		}
		// The entry key is the question number, e.g. key 3 becomes the label "3." in column 0.
		for (Map.Entry<Integer, QIFeldTyp_Variable> lEntry : pPanel.getVersion().getKategorienMitVariablen().get(pKategorie).entrySet()) {
			QIFeldTyp_Variable lTyp = lEntry.getValue();
			addFeld(lEntry.getKey() + ".", lTyp, lTyp.getGgfEnumWerteSorted(pPanel.getVersion()));
		}
	}

	/** Eine Zeile des Abschnitts (pWerte: die Auswahl- oder Bitwerte, sonst null) */
	private void addFeld(String pNr, QIFeldTyp pTyp, Collection<?> pWerte) {
		DanPanel lInhalt = getInhalt();
		lInhalt.addToPanel(GUIFactory.getLabelWithout(pNr), 0, iZeile, 1, NONE);
		lInhalt.addToPanel(GUIFactory.getLabelWithout(pTyp.getDisplayText()), 1, iZeile, 1, NONE);
		HashMap<QIFeldTypEnum, DanGuiEditElement> lElemente = new HashMap<>();
		ActionListener lAenderung = pEvent -> geaendert(pTyp, pEvent);
		DanPanel lEingabe = GUIFactory.getPanelSub();
		// A bit field gets one check box per value, and all of them share one listener that
		// enforces the exclusion between the zero value and the others.
		if (pTyp.isBits()) {
			GiltAlsBeantwortetListenerDanBit lBitListener = new GiltAlsBeantwortetListenerDanBit();
			int lX = 0;
			for (Object lWert : pWerte) {
				QICheckboxTrifftZu lCheckBox = new QICheckboxTrifftZu((QIFeldTypEnum) lWert);
				// The component name joins the enum names of field and value with an underscore,
				// so each check box gets a distinct name.
				lCheckBox.setName(((Enum<?>) pTyp).name() + "_" + ((Enum<?>) lWert).name());
				lCheckBox.addActionListener(lBitListener);
				lCheckBox.addActionListener(lAenderung);
				lBitListener.iCheckBoxen.add(lCheckBox);
				lElemente.put((QIFeldTypEnum) lWert, lCheckBox);
				lEingabe.addToPanel(lCheckBox, lX++, 0);
			}
		} else {
			DanGuiEditElement lElement;
			// A non-null value list means a selection field; otherwise the field's value class
			// chooses a date, number or text field.
			if (pWerte != null) {
				DanMutableComboBoxModel lModel = new DanMutableComboBoxModel(iController, false, true);
				lModel.addAllElements(pWerte);
				lElement = GUIFactory.getFieldComboBox2(lModel, 300, null);
			} else if (pTyp.getWertClass() == DanDate.class) {
				lElement = GUIFactory.getFieldDateCalendarPanel(100, null);
			} else if (pTyp.getWertClass() == Long.class) {
				lElement = GUIFactory.getFieldDigit(60, null);
			} else {
				lElement = GUIFactory.getFieldText(150, null);
			}
			((Component) lElement).setName(((Enum<?>) pTyp).name());
			lElement.addActionListener(lAenderung);
			lElemente.put(null, lElement);
			lEingabe.addToPanel((Component) lElement, 0, 0);
		}
		lInhalt.addToPanel(lEingabe, 2, iZeile, 1, NONE);
		// Only variables get a source label, so the metadata rows of the general section have
		// none, and geaendert skips the label update for them.
		if (pTyp instanceof QIFeldTyp_Variable) {
			DanLabel lQuelle = GUIFactory.getLabelWithout("");
			lQuelle.setName("QUELLE_" + ((Enum<?>) pTyp).name());
			iQuellenLabelMap.put(pTyp, lQuelle);
			lInhalt.addToPanel(lQuelle, 3, iZeile, 1, HORIZONTAL);
			if (pTyp == QIFeldTyp_Variable.BLASENKONTROLLE || pTyp == QIFeldTyp_Variable.DARMKONTROLLE) {
				// ab Version 4 des BI steht die Kontinenz im BI, davor im Kontinenzprofil
				ArrayList<DanButton> lButtons = new ArrayList<>();
				lButtons.add(GUIFactory.getButtonText(iController.resources.getString("erhebungsbogen.doku.bi"), pEvent -> oeffneDoku(NBAController.class)));
				lButtons.add(GUIFactory.getButtonText(iController.resources.getString("erhebungsbogen.doku.kontinenz"), pEvent -> oeffneDoku(BewohnerKontinenzController.class)));
				// Stored so the form panel can reach these buttons through getDokuButtonMap; the
				// two buttons take columns 4 and 5 of the row.
				iDokuButtonMap.put(pTyp, lButtons);
				lInhalt.addToPanel(lButtons.get(0), 4, iZeile, 1, NONE);
				lInhalt.addToPanel(lButtons.get(1), 5, iZeile, 1, NONE);
			}
		}
		// Registered per field type; a type added twice would replace its earlier elements in the
		// map.
		iGUIMap.put(pTyp, lElemente);
		iZeile++;
	}

	/** Oeffnet die Dokumentation (BI oder Kontinenzprofil) des Bewohners */
	private void oeffneDoku(Class<?> pController) {
		ArrayList<DanMethod> lMethoden = new ArrayList<>();
		// The resident is read from the controller's current row when the button is pressed, so
		// the button follows browsing to another resident; the cast requires the section to belong
		// to the survey form controller.
		lMethoden.add(new DanMethod(DanMethod.STATUS_INIT_PRE, new Object[] { ((QualitaetsindikatorenErhebungsbogenController) iController).getRow().getBewohner() }) {
			@Override
			public void invoke(Object pObject) throws Exception {
				// Any controller other than NBAController is treated as
				// BewohnerKontinenzController, which matches the only two classes the buttons pass
				// in.
				if (pObject instanceof NBAController) {
					((NBAController) pObject).setSIS((Bewohner) getArgument(0), new ArrayList<>());
				} else {
					((BewohnerKontinenzController) pObject).setBewohner((Bewohner) getArgument(0));
				}
			}
		});
		ApplicationProgrammLauncher.startMaske(pController, iController.getBasicWindow(), null, lMethoden, true);
	}

	/** Eine Eingabe des Benutzers: die Angabe gilt als von Hand erfasst; Sperren, Regeln und Anteile werden neu bestimmt */
	private void geaendert(QIFeldTyp pTyp, ActionEvent pEvent) {
		// Programmatic changes, while save events are ignored or while the form sets the exclusion
		// reason itself, must neither mark a source as manual nor trigger recalculation.
		if (iController.ignoreSaveEvents() || iPanel.isIgnoreAusschlussgrund()) {
			return;
		}
		if (iQuellenLabelMap.containsKey(pTyp)) {
			// Only this field's source label changes, and its text becomes the manual-entry source
			// constant.
			iQuellenLabelMap.get(pTyp).setText(QIVariable.QUELLE_VON_HAND);
		}
		// The event is forwarded first, so the form panel sees the change before the enabled
		// states and shares are recalculated.
		iPanel.actionPerformed(pEvent);
		try {
			iPanel.updateEnableAllFields();
			iPanel.updateProzentsatzLabels();
		} catch (Exception pEx) {
			iController.findAndShowErrorMessage(pEx);
		}
	}

	public QIKategorie getKategorie() {
		return iKategorie;
	}

	public HashMap<QIFeldTyp, HashMap<QIFeldTypEnum, DanGuiEditElement>> getGUIMap() {
		return iGUIMap;
	}

	public HashMap<QIFeldTyp, DanLabel> getQuellenLabelMap() {
		return iQuellenLabelMap;
	}

	public HashMap<QIFeldTyp, ArrayList<DanButton>> getDokuButtonMap() {
		return iDokuButtonMap;
	}

	public void updateProzentsatzLabel(Prozentsatz pProzentsatz) {
		iProzentsatz = pProzentsatz;
		updateButtonImage();
	}

	@Override
	protected String getKopfZusatz() {
		// With a share, the header gets " (" + the share's text + " % beantwortet)" appended; with
		// no share yet, nothing is added.
		return iProzentsatz == null ? "" : " (" + iProzentsatz.toStringGgfOhneKomma() + " % beantwortet)";
	}

	/** Ohne Recht zur Aenderung sind alle Eingaben gesperrt; sonst bestimmt der Erhebungsbogen, welche offen sind */
	public void updateKlappBereich(boolean pModify) {
		for (HashMap<QIFeldTypEnum, DanGuiEditElement> lElemente : iGUIMap.values()) {
			// Every element first gets the same state; with pModify the form panel then applies
			// its own rules on top of it.
			lElemente.values().forEach(pElement -> pElement.setEnabled(pModify));
		}
		if (pModify) {
			try {
				iPanel.updateEnableAllFields();
			} catch (Exception pEx) {
				iController.findAndShowErrorMessage(pEx);
			}
		}
	}

	/**
	 * Die Kaestchen eines Bitfelds: "keine" (Wert 0) schliesst die uebrigen Werte aus und umgekehrt; der Listener sperrt die
	 * jeweils ausgeschlossenen.
	 */
	public static class GiltAlsBeantwortetListenerDanBit implements ActionListener {

		private final ArrayList<QICheckboxTrifftZu> iCheckBoxen = new ArrayList<>();

		@Override
		public void actionPerformed(ActionEvent pEvent) {
			enableDisableCheckboxen();
		}

		public void enableDisableCheckboxen() {
			boolean lKeine = false;
			boolean lAndere = false;
			for (QICheckboxTrifftZu lCheckBox : iCheckBoxen) {
				if (lCheckBox.isSelected()) {
					if (lCheckBox.getWert().getDatabaseTag().longValue() == 0) {
						lKeine = true;
					} else {
						lAndere = true;
					}
				}
			}
			// Example: with "none" selected, lKeine is true, so every other box is disabled and
			// "none" stays enabled; with no box selected, all boxes are enabled.
			for (QICheckboxTrifftZu lCheckBox : iCheckBoxen) {
				boolean lIstKeine = lCheckBox.getWert().getDatabaseTag().longValue() == 0;
				lCheckBox.setEnabled(lIstKeine ? !lAndere : !lKeine);
			}
		}
	}
}
