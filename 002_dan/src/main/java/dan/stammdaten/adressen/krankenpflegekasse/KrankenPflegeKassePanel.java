/*
 * Edits a combined health and care insurance fund (KrankenPflegeKasse) in a detail panel built on
 * the legal-person address panel. jbInit creates the widgets and places them according to
 * controller flags: Tulipan fields allowed, ambulant started, and the §45b validity check.
 * setBusinessObject copies a loaded record and its current special-tariff history entries for SGB
 * V and SGB XI into the widgets. getBusinessObject builds a fresh record from the widgets.
 * Programmatic updates are wrapped in controller.setIgnoreSaveEvents(true/false). Buttons that
 * open other dialogs first pass controller.checkSaveAndContinue().
 */
package dan.stammdaten.adressen.krankenpflegekasse;

import dan.application.Application;
import dan.application.ApplicationProgrammLauncher;
import dan.controlling.basic.BasicController;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.controlling.systemproperties.customids.CustomID82531;
import dan.database.implementation.Validation;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.finanz.abrechnung.dialogs.AbrechnungHistorieDialog;
import dan.finanz.dta.DTA_KOTR_Handler;
import dan.finanz.dta.DTA_SLLA_A_Handler;
import dan.framework.DanNewFrameworkReference;
import dan.gui.DanButton;
import dan.gui.DanCheckBox;
import dan.gui.DanDigitField;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanTextField;
import dan.gui.DanYesNoOptionGroup;
import dan.gui.GUIFactory;
import dan.project.ambulant.DanAmbulant;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanModule;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.JuristischePersonAdressenPanel;
import dan.stammdaten.adressen.SammelrechnungsPanel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.DTA_Kostentraeger;
import dan.stammdaten.businessObjects.DtaSondertarifHistorie;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Krankenkasse;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.businessObjects.util.SeparateRechnung43cSGBXIproKasse;
import dan.util.DTA_Verfahren;
import dan.util.DanMethod;
import dan.util.DanUtil;
import dan.util.Uhr;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Extends JuristischePersonAdressenPanel. Several methods call the superclass version first and
 * then handle the fund-specific fields: setBusinessObject, clearAll, updatePanel,
 * newBusinessObject and fillJuristischePerson.
 */
public class KrankenPflegeKassePanel extends JuristischePersonAdressenPanel {

	/**
	 * Copied into the inherited rightLabelWidth at the start of jbInit. Most right-column labels
	 * then get their width from getWidthMask(rightLabelWidth).
	 */
	protected static final int fRIGHT_LABEL_WIDTH = 140;

	private DanLabel labelDTATarif;

	private DanTextField digitfieldDTATarifbereich;

	/**
	 * This initial instance is replaced in jbInit before any listener is attached. Only the
	 * replacement carries the SGB V special-tariff listener.
	 */
	private DanButton iSgbVButtonDTATarif = new DanButton();

	/**
	 * Text and tooltip are set only in setDTASondertarif, and only when DanAmbulant is active; its
	 * enabled state follows updatePanel.
	 */
	protected DanButton iSgbVButtonAC = new DanButton();

	

	private DanLabel labelAbwesenheitsmeldung = new DanLabel();

	private DanYesNoOptionGroup yesnooptiongroupAbwesenheitsmeldung = new DanYesNoOptionGroup();

	/**
	 * Bound to the KK column set (SAMMELRECHNUNG_KZ and related columns). The PK panel below uses
	 * the *_PK columns of the same record.
	 */
	private SammelrechnungsPanel iSammelrechPanelKK;

	private SammelrechnungsPanel iSammelrechPanelPK;

	private DanLabel labelFibunummer = new DanLabel();

	private DanDigitField digitfieldFibunummer = new DanDigitField();

	private DanLabel labelAbweichendeFibunummer = new DanLabel();

	/**
	 * Created in jbInit through GUIFactory.getButtonHistorie. It stays hidden when the user has
	 * neither of the two billing rights checked there.
	 */
	private DanButton buttonLeistungenHistorie = null;

	private DanDigitField digitfieldAbweichendeFibunummer = new DanDigitField();

	private DanLabel labelAnzahlTageImMonat = new DanLabel();

	// TULIPAN-spezifische Felder zur Abbildung der Pflegekasse
	private DanLabel labelDTATarif_PK;

	/**
	 * Holds the SGB XI tariff area. Its text reaches the record only through
	 * fillJuristischePerson, and only when Tulipan fields are allowed.
	 */
	private DanTextField digitfieldDTATarifbereich_Pflegekasse;

	private DanButton iSgbXIButtonDTATarif = new DanButton();
	
	protected DanButton iSgbXIButtonAC = new DanButton();

	protected DanButton buttonInstitutionsKzPflegekasse = new DanButton();

	 protected DanLabel labelInstitutionsKzPflegekasse = new DanLabel();

	protected DanTextField textfieldInstitutionsKzPflegekasse = new DanTextField();

	protected DanButton buttonPapierannahmePflegekasse = new DanButton();

	private DanLabel label_45b;

	private DanCheckBox checkbox_45b;

	private DanLabel label_DTA_Gesamtbetrag;

	private DanCheckBox checkbox_DTA_Gesamtbetrag;

	private DanLabel label_DTA_Wachkoma;

	private DanCheckBox checkbox_DTA_Wachkoma;

	private DanLabel label_DTA_Wachkoma_FaktorProTag;

	private DanCheckBox checkbox_DTA_Wachkoma_FaktorProTag;
	
	private DanLabel label_Separate_Rechnung_43c_SGBXI;
	
	private DanCheckBox checkbox_Separate_Rechnung_43c_SGBXI;
	
	private DanLabel label_Separate_Rechnung_84_SGBXI;

	private DanCheckBox checkbox_Separate_Rechnung_84_SGBXI;

	/**
	 * Sub-panel holding the SGB V tariff-area field in column 1 and its special-tariff button in
	 * column 2. iDTASubPanel_PK does the same for SGB XI.
	 */
	protected DanPanel iDTASubPanel = GUIFactory.getPanelSub();
	protected DanPanel iDTASubPanel_PK = GUIFactory.getPanelSub();

	/**
	 * Fibu account number as last loaded by setBusinessObject. restoreLastFibuNr writes it back
	 * into the field.
	 */
	private Long lastKKFibuNr;

	/**
	 * Deviating Fibu number as last loaded by setBusinessObject, restored together with
	 * lastKKFibuNr.
	 */
	private Long lastPKFibuNr;

	/**
	 * No widget shows this value. It is taken from the loaded record, passed back unchanged by
	 * getBusinessObject, and set to null by clearAll.
	 */
	private Double iAnzahlTageImMonat;

	/**
	 * If jbInit throws, the controller only shows the error and the constructor returns normally,
	 * so the panel may be only partly built.
	 */
	public KrankenPflegeKassePanel(KrankenPflegeKasseController pController, ResourceBundle pResources) {
		super(pController, pResources);
		try {
			jbInit();
		} catch (Exception e) {
			controller.findAndShowErrorMessage(e);
		}
	}

	/**
	 * Builds every widget first and places them afterwards. Placement depends on
	 * isTulipanFieldsDisplayAllowed and isAmbulantGestartet, so hidden-mode widgets still exist
	 * and can be filled, cleared and read by the other methods.
	 */
	private void jbInit() throws Exception {
		controller.setIgnoreSaveEvents(true);
		// Must be set before the getWidthMask(rightLabelWidth) calls below, so those labels use
		// 140 rather than the superclass value.
		super.rightLabelWidth = fRIGHT_LABEL_WIDTH;

		// DTA-Tarif
		labelDTATarif = GUIFactory.getLabel(resources.getString("krankenPflegeKasse.label.dtaTarif"));
		digitfieldDTATarifbereich = GUIFactory.getFieldText(100, this);

		digitfieldDTATarifbereich.setName("DTATarifBereich");

		iSgbVButtonDTATarif = new DanButton();
		// The tooltip stays "Sondertarif", while setBusinessObject and newBusinessObject replace
		// the button text with the current tariff or "000".
		iSgbVButtonDTATarif.setToolTipText("Sondertarif");
		iSgbVButtonDTATarif.setName("DTATarifSGBV");
		iSgbVButtonDTATarif.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openSondertarifHistorie(DTA_Verfahren.SGB_V);
			}
		});
		GUIFactory.setComponentSize(iSgbVButtonDTATarif, GUIFactory.STANDARD_FIELD_HEIGHT, 0, "Sondertarif");

		iDTASubPanel.addToPanel(digitfieldDTATarifbereich, 1, 0, 1, HORIZONTAL);
		iDTASubPanel.addToPanel(iSgbVButtonDTATarif, 2, 0, 1, BOTH);

		// Abwesenheitsmeldungen
		labelAbwesenheitsmeldung.setText(resources.getString("krankenPflegeKasse.label.abwesenheitsmeldung") + ":");
		// Minimum, maximum and preferred sizes are all the same width, so the label column keeps a
		// fixed width when the panel is resized.
		labelAbwesenheitsmeldung.setMaximumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler()
				.getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
		labelAbwesenheitsmeldung.setMinimumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler()
				.getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
		labelAbwesenheitsmeldung.setPreferredSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler()
				.getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));

		yesnooptiongroupAbwesenheitsmeldung.setMaximumSize(new Dimension(200, GUIFactory.STANDARD_FIELD_HEIGHT));
		yesnooptiongroupAbwesenheitsmeldung.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		yesnooptiongroupAbwesenheitsmeldung.setPreferredSize(new Dimension(150, GUIFactory.STANDARD_FIELD_HEIGHT));
		yesnooptiongroupAbwesenheitsmeldung.setYesButton(); // standard wert ist "ja"
		yesnooptiongroupAbwesenheitsmeldung.setName("Abwes");
		// Any change of the yes/no choice enables the save button; the value itself is read only
		// in getBusinessObject.
		yesnooptiongroupAbwesenheitsmeldung.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				controller.setSaveButtonStatus(true);
			}
		});

		// Sammelrechnung KK

		iSammelrechPanelKK = new SammelrechnungsPanel(
				controller,
				resources,
				resources
						.getString("krankenPflegeKasse.title.sammelrechnungsPanel.KK"
								+ (CustomID5182.isAktive() || CustomID82531.isAktive() ? ".5182" : "")),
				"SAMMELRECHNUNG_KZ", "PERS_RECH_KOPIEN", "PERS_ZAHLUNGSZIEL", "PERS_DTASAMMEL_KZ");

		// Sammelrechnung PK
		iSammelrechPanelPK = new SammelrechnungsPanel(
				controller,
				resources,
				resources
						.getString("krankenPflegeKasse.title.sammelrechnungsPanel.PK"
								+ (CustomID5182.isAktive() || CustomID82531.isAktive() ? ".5182" : "")),
				"SAMMELRECH_PK_KZ", "PERS_RECHKOPIEN_PK", "PERS_ZAHLZIEL_PK", "PERS_DTASAMMEL_PK_KZ",
				KrankenPflegeKasse.class);

		// Fibunummer
		labelFibunummer.setText(resources.getString("krankenPflegeKasse.label.fibunummer") + ":");
		labelFibunummer.setMaximumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(
				rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
		labelFibunummer.setMinimumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(
				rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
		labelFibunummer.setPreferredSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(
				rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));

		digitfieldFibunummer.setMaximumSize(new Dimension(200, GUIFactory.STANDARD_FIELD_HEIGHT));
		digitfieldFibunummer.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		digitfieldFibunummer.setPreferredSize(new Dimension(150, GUIFactory.STANDARD_FIELD_HEIGHT));
		// Starts empty. newBusinessObject fills it with the next free account number when Tulipan
		// fields are allowed.
		digitfieldFibunummer.setText("");
		digitfieldFibunummer.setName("Fibu_Nr");
		digitfieldFibunummer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				controller.setSaveButtonStatus(true);
			}
		});

		// Abweichende Fibunummer
		labelAbweichendeFibunummer.setText(resources.getString("krankenPflegeKasse.label.abweichendeFibunummer") + ":");
		labelAbweichendeFibunummer.setMaximumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler()
				.getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
		labelAbweichendeFibunummer.setMinimumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler()
				.getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
		labelAbweichendeFibunummer.setPreferredSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler()
				.getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));

		digitfieldAbweichendeFibunummer.setMaximumSize(new Dimension(200, GUIFactory.STANDARD_FIELD_HEIGHT));
		digitfieldAbweichendeFibunummer.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		digitfieldAbweichendeFibunummer.setPreferredSize(new Dimension(150, GUIFactory.STANDARD_FIELD_HEIGHT));
		digitfieldAbweichendeFibunummer.setText("");
		digitfieldAbweichendeFibunummer.setName("Abweich_Fibu_Nr");
		digitfieldAbweichendeFibunummer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				controller.setSaveButtonStatus(true);
			}
		});

		// Button-Panel für Leistungen_Historie
		buttonLeistungenHistorie = GUIFactory.getButtonHistorie(resources
				.getString("krankenPflegeKasse.button.leistungenHistorie.tooltipText"), new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						buttonLeistungenHistorie_ActionPerformed();
					}
				});

		// The button is hidden only when both EXEC_ABRECHNUNGSINFO and TAB_AMABR_RECHNUNGEN are
		// denied. If either right is granted it stays visible.
		if (!(controller.isDisplayAllowed(StatPflegeRechte.EXEC_ABRECHNUNGSINFO) || controller
				.isDisplayAllowed(StatPflegeRechte.TAB_AMABR_RECHNUNGEN))) {
			/*
			 * wenn User gar nicht abrechnen darf, wird Button in der Maske überhaupt nicht angezeigt.
			 */
			buttonLeistungenHistorie.setVisible(false);
		}
		// Anzahl Tage im Monat
		labelAnzahlTageImMonat.setText(resources.getString("krankenPflegeKasse.label.anzahlTageImMonat") + ":");
		// Unlike the other right-column labels, this width uses rightLabelWidth directly without
		// getWidthMask.
		labelAnzahlTageImMonat.setMaximumSize(new Dimension(rightLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelAnzahlTageImMonat.setMinimumSize(new Dimension(rightLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelAnzahlTageImMonat.setPreferredSize(new Dimension(rightLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));

		// DAVIT
		labelInstitutionsKzPflegekasse.setText(iLocalResources
				.getString("JuristischePersonAdressenPanel.label.institutionskzPflegekasse")
				+ ":");
		textfieldInstitutionsKzPflegekasse.setText("");
		// The panel registers itself as the action listener, so it receives the field's events
		// through its own actionPerformed.
		textfieldInstitutionsKzPflegekasse.addActionListener(this);
		textfieldInstitutionsKzPflegekasse.setName("InstitutKzPflege");
		GUIFactory.setComponentSize(labelInstitutionsKzPflegekasse, leftLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT);
		textfieldInstitutionsKzPflegekasse.setMaximumSize(new Dimension(200, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldInstitutionsKzPflegekasse.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldInstitutionsKzPflegekasse.setPreferredSize(new Dimension(150, GUIFactory.STANDARD_FIELD_HEIGHT));

		try {
			// A failure to load the icon is rethrown unchecked as DanWrappedRunTimeException. The
			// constructor's catch then shows it instead of propagating it.
			buttonInstitutionsKzPflegekasse.setIcon(GUIFactory.getIcon("uebersicht.gif"));
			buttonInstitutionsKzPflegekasse.setName("buttonInstitutionsKzPflegekasse");
		} catch (IOException lEx) {
			throw new DanWrappedRunTimeException(lEx);
		}
		buttonInstitutionsKzPflegekasse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent pE) {
				// Opens the IK number search for procedure SGB_XI; the chosen number goes into the
				// care-fund IK text field.
				openIKNrSuche(DTA_Verfahren.SGB_XI,textfieldInstitutionsKzPflegekasse);
			}
		});
		GUIFactory.setComponentSize(buttonInstitutionsKzPflegekasse, new Dimension(GUIFactory.STANDARD_FIELD_HEIGHT,
				GUIFactory.STANDARD_FIELD_HEIGHT));

		// DAVIT Ende

		labelDTATarif_PK = GUIFactory.getLabel(resources.getString("krankenPflegeKasse.label.dtaTarif.sgbxi"));
		// Like iSgbXIButtonDTATarif, this button opens the SGB XI special-tariff history. Its text
		// and tooltip come from setDTASondertarif.
		iSgbXIButtonAC = new DanButton();
		iSgbXIButtonAC.setToolTipText("Abrechnungscode");
		iSgbXIButtonAC.setName("DTAAbrechnungscodeSGBXI");
		iSgbXIButtonAC.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openSondertarifHistorie(DTA_Verfahren.SGB_XI);
			}
		});
		GUIFactory.setComponentSize(iSgbXIButtonAC, GUIFactory.STANDARD_FIELD_HEIGHT, 0, "Abrechnungscode");

		digitfieldDTATarifbereich_Pflegekasse = GUIFactory.getFieldText(100, this);
		digitfieldDTATarifbereich_Pflegekasse.setName("DTATarifBereichPflegekasse");

		iSgbXIButtonDTATarif = new DanButton();
		iSgbXIButtonDTATarif.setText("Sondertarif");
		iSgbXIButtonDTATarif.setToolTipText("Sondertarif");
		iSgbXIButtonDTATarif.setName("DTATarifPflegekasseSGBXI");
		iSgbXIButtonDTATarif.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openSondertarifHistorie(DTA_Verfahren.SGB_XI);
			}
		});
		GUIFactory.setComponentSize(iSgbXIButtonDTATarif, GUIFactory.STANDARD_FIELD_HEIGHT, 0, "Sondertarif");

		buttonPapierannahmePflegekasse = new DanButton();
		buttonPapierannahmePflegekasse
				.setText(iLocalResources.getString("JuristischePersonAdressenPanel.button.papierannahmestelle"));
		buttonPapierannahmePflegekasse.setToolTipText(iLocalResources
				.getString("JuristischePersonAdressenPanel.button.papierannahmestelle.tooltip"));
		buttonPapierannahmePflegekasse.setName("BTN_PAPIERANNAHMESTELLE_PKS");
		buttonPapierannahmePflegekasse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent pE) {
				openPapierannahmestelle(DTA_Verfahren.SGB_XI);
			}
		});
		buttonPapierannahmePflegekasse.setMargin(new Insets(1, 1, 1, 1));
		// The width is based on the button's resource text, so the button is sized to fit its
		// label.
		GUIFactory.setComponentSize(buttonPapierannahmePflegekasse, GUIFactory.STANDARD_FIELD_HEIGHT, 0, 
				iLocalResources.getString("JuristischePersonAdressenPanel.button.papierannahmestelle"));

				
		// True only when all three hold: the KostenaufteilungID47370 parameter is active for the
		// current time, DanAmbulant is not active, and Tulipan fields are allowed. It sets the
		// visibility of the §45b and Wachkoma labels and checkboxes. getBusinessObject and
		// setBusinessObject later use checkbox_45b.isVisible() as the switch for all four flags.
		boolean lShow45b = (new KostenaufteilungID47370_GueltigVon().isActive(Uhr.getTime()) && !DanAmbulant.isActive() && controller.isTulipanFieldsDisplayAllowed());

		label_45b = GUIFactory.getLabel(resources.getString("krankenPflegeKasse.label.dta.§45b.erlaubt"));
		label_45b.setVisible(lShow45b);

		checkbox_45b = GUIFactory.getFieldCheckBox(false, this);
		checkbox_45b.setName("DTA45bZuschlag");
		checkbox_45b.setVisible(lShow45b);
		
		// One shared width of 230 mask units for the two longer labels placed inside the
		// sub-panels.
		int lLabelWidth = DanProgram.getActivatedProgram().getFontHandler().getWidthMask(230);
		label_DTA_Gesamtbetrag = GUIFactory.getLabel(lLabelWidth, resources.getString("krankenPflegeKasse.label.faktorleistung.als.monatsleistung.erlaubt"));
		label_DTA_Gesamtbetrag.setVisible(lShow45b);

		checkbox_DTA_Gesamtbetrag = GUIFactory.getFieldCheckBox(false, this);
		checkbox_DTA_Gesamtbetrag.setName("DTA Wachkoma: U+V als Gesamtbetrag");
		checkbox_DTA_Gesamtbetrag.setVisible(lShow45b);


		label_DTA_Wachkoma = GUIFactory.getLabel(resources.getString("krankenPflegeKasse.label.dta.Wachkoma.erlaubt"));
		label_DTA_Wachkoma.setVisible(lShow45b);


		checkbox_DTA_Wachkoma = GUIFactory.getFieldCheckBox(false, this);
		checkbox_DTA_Wachkoma.setVisible(lShow45b);
		checkbox_DTA_Wachkoma.setName("FaktorAlsMonat");

		label_DTA_Wachkoma_FaktorProTag = GUIFactory.getLabel(lLabelWidth, resources
				.getString("krankenPflegeKasse.label.dta.Wachkoma.faktor.pro.tag"));
		label_DTA_Wachkoma_FaktorProTag.setVisible(lShow45b);

		checkbox_DTA_Wachkoma_FaktorProTag = GUIFactory.getFieldCheckBox(false, this);
		checkbox_DTA_Wachkoma_FaktorProTag.setVisible(lShow45b);
		checkbox_DTA_Wachkoma_FaktorProTag.setName("FaktorAlsMonatProTag");
		
		
		// No visibility is set here. setBusinessObject sets the 43c label and checkbox from the
		// SeparateRechnung43cSGBXIproKasse parameter on every load, while the §84 pair is never
		// hidden.
		label_Separate_Rechnung_43c_SGBXI = GUIFactory.getLabel(resources.getString("krankenPflegeKasse.label.separateRechnung.43c.SGBXI"));
		checkbox_Separate_Rechnung_43c_SGBXI = GUIFactory.getFieldCheckBox(false, this);
		label_Separate_Rechnung_84_SGBXI = GUIFactory.getLabel(resources.getString("krankenPflegeKasse.label.separateRechnung.84.SGBXI"));
		checkbox_Separate_Rechnung_84_SGBXI = GUIFactory.getFieldCheckBox(false, this);
		
		
		
		// Layout uses (x, y, width, height, fill) grid cells. Columns 10 and 20 hold the left
		// labels and fields, columns 30 and 40 the right ones, and rows 50 to 55 are shared
		// between both sides.
		if (controller.isTulipanFieldsDisplayAllowed()) {
			// DTA-Tarif
			addToPanel(labelDTATarif, 30, 50, 1, 1, NONE);
			addToPanel(iDTASubPanel, 40, 50, 1, 1, HORIZONTAL);
			// FIBU-Nr
			addToPanel(labelFibunummer, 10, 53, 1, 1, NONE);
			addToPanel(digitfieldFibunummer, 20, 53, 1, 1, HORIZONTAL);
			// Abweichende Fibunummer
			addToPanel(labelAbweichendeFibunummer, 10, 54, 1, 1, NONE);
			addToPanel(digitfieldAbweichendeFibunummer, 20, 54, 1, 1, HORIZONTAL);
			
			// DAVIT
			addToPanel(labelInstitutionsKzPflegekasse, 10, 51, 1, 1, NONE);
			// isButtonIKSuchenVisible returns true here, so the IK field is grouped with the
			// search and paper-receiving-office buttons. A subclass returning false gets the bare
			// text field.
			if ( isButtonIKSuchenVisible() ) {
				DanPanel lPanelSub = GUIFactory.getPanelSub();
				lPanelSub.addToPanel(textfieldInstitutionsKzPflegekasse,0,0,1,1,HORIZONTAL);
				lPanelSub.addToPanel(buttonInstitutionsKzPflegekasse,1,0,1,1,NONE);
				lPanelSub.addToPanel(buttonPapierannahmePflegekasse,2,0,1,1,NONE);
				addToPanel(lPanelSub, 20, 51, 1, 1, HORIZONTAL);
			}
			else {
				addToPanel(textfieldInstitutionsKzPflegekasse, 20, 51, 1, 1, HORIZONTAL);
			}
			// DAVIT Ende

			// DTA-Tarif
			iDTASubPanel_PK.addToPanel(digitfieldDTATarifbereich_Pflegekasse, 1, 0, 1, HORIZONTAL);
			iDTASubPanel_PK.addToPanel(iSgbXIButtonDTATarif, 2, 0, 1, HORIZONTAL);
			addToPanel(labelDTATarif_PK, 30, 51, 1, 1, NONE);
			addToPanel(iDTASubPanel_PK, 40, 51, 1, 1, HORIZONTAL);
			// The §45b, Wachkoma and separate-invoice rows are placed only when the controller is
			// not started in ambulant mode.
			if (!controller.isAmbulantGestartet()) {
				addToPanel(label_45b, 30, 53, 1, 2, NONE);
				DanPanel lSub45b = GUIFactory.getPanelSub();
				// setMarginLeftOnce returns the panel, so the one-off margin chains straight into
				// the following addToPanel call. The same pattern places each checkbox sub-panel
				// below.
				setMarginLeftOnce(-1).addToPanel(lSub45b, 40, 53, 1, 1, NONE);
				lSub45b.setMarginRightColumnNr(4);
				lSub45b.setMarginLeftOnce(-3).addToPanel(checkbox_45b, 0, 0, 1, 1, NONE);
				lSub45b.addToPanel(label_DTA_Gesamtbetrag, 1, 0, 1, 1, NONE);
				lSub45b.addToPanel(checkbox_DTA_Gesamtbetrag, 2, 0, 1, 1, NONE);
				
				addToPanel(label_DTA_Wachkoma, 30, 54, 1, 2, NONE);
				setMarginTopOnce(10).addToPanel(label_Separate_Rechnung_43c_SGBXI, 30, 55, 1, 2, NONE);
				DanPanel lSubWachkoma = GUIFactory.getPanelSub();
				setMarginLeftOnce(-1).addToPanel(lSubWachkoma, 40, 54, 1, 1, NONE);
				lSubWachkoma.setMarginRightColumnNr(4);
				lSubWachkoma.setMarginLeftOnce(-3).addToPanel(checkbox_DTA_Wachkoma, 0, 0, 1, 1, NONE);
				lSubWachkoma.addToPanel(label_DTA_Wachkoma_FaktorProTag, 1, 0, 1, 1, NONE);
				lSubWachkoma.addToPanel(checkbox_DTA_Wachkoma_FaktorProTag, 2, 0, 1, 1, NONE);
				
				DanPanel lSub = GUIFactory.getPanelSub();
				setMarginLeftOnce(-1).setMarginTopOnce(10).addToPanel(lSub, 40, 55, 1, 1, NONE);
				lSub.setMarginRightColumnNr(4);
				lSub.setMarginLeftOnce(-3).addToPanel(checkbox_Separate_Rechnung_43c_SGBXI, 0, 0, 1, 1, NONE);
				lSub.addToPanel(label_Separate_Rechnung_84_SGBXI, 1, 0, 1, 1, NONE);
				lSub.setMarginLeftOnce(10).addToPanel(checkbox_Separate_Rechnung_84_SGBXI, 2, 0, 1, 1, NONE);
			}
		}
		// The absence-report row depends only on ambulant mode, not on the Tulipan permission.
		if (!controller.isAmbulantGestartet()) {
			addToPanel(labelAbwesenheitsmeldung, 10, 55, 1, 1, NONE);
			addToPanel(yesnooptiongroupAbwesenheitsmeldung, 20, 55, 1, 1, HORIZONTAL);
		}
		if (controller.isTulipanFieldsDisplayAllowed()) {
			// Buttons
			addToPanel(buttonLeistungenHistorie, 40, 60, 1, 20, NONE);
			// Datentraegeraustausch: Kostentraegerdateien einlesen, DTA-Datei der Rechnungen an die Kasse
			DanPanel lPanelDTA = GUIFactory.getPanelSub();
			lPanelDTA.addToPanel(GUIFactory.getButtonText("Kostenträgerdateien einlesen", pEvent -> kostentraegerdateienEinlesen()), 0, 0, 1, NONE);
			lPanelDTA.addToPanel(GUIFactory.getButtonText("DTA-Datei", pEvent -> {
				// The DTA file is created only after the save check passes and the record is not
				// new. The handler receives the current business object as a Person.
				if (controller.checkSaveAndContinue() && !controller.isNewData()) {
					DTA_SLLA_A_Handler.starte(controller, (Person) controller.getCurrentBusinessObject());
				}
			}), 1, 0, 1, NONE);
			addToPanel(lPanelDTA, 20, 60, 1, 20, NONE);
			// Sammelrechnung
			addToPanel(iSammelrechPanelKK, 20, 140, 21, 3, HORIZONTAL);
			addToPanel(iSammelrechPanelPK, 20, 150, 21, 3, HORIZONTAL);
		}
		setMaximumSize(GUIFactory.STANDARD_DETAILPANEL_MAX_DIMENSION);
		setMinimumSize(GUIFactory.STANDARD_DETAILPANEL_MIN_DIMENSION);
		setPreferredSize(GUIFactory.STANDARD_DETAILPANEL_PREFERRED_DIMENSION);
		// Turns save-event handling back on once building is done, matching the call at the start
		// of jbInit.
		controller.setIgnoreSaveEvents(false);
	}

	
	/**
	 * Puts back the Fibu numbers held from the last setBusinessObject. Before any record has been
	 * loaded, both values are null.
	 */
	public void restoreLastFibuNr() {
		digitfieldFibunummer.setText(lastKKFibuNr);
		digitfieldAbweichendeFibunummer.setText(lastPKFibuNr);
	}

	/**
	 * Creates a new KrankenPflegeKasse on every call rather than updating the loaded one. The
	 * order is fillJuristischePerson (base fields plus the care-fund IK and tariff area), then
	 * this panel's fields, then both invoice panels, then the function columns. The four §45b and
	 * Wachkoma flags are written only when checkbox_45b is visible, and 43c only when its checkbox
	 * is visible. §84 is always written.
	 */
	@Override
	public BusinessObject getBusinessObject() throws Exception {
		KrankenPflegeKasse krankenPflegeKasse = new KrankenPflegeKasse();
		fillJuristischePerson(krankenPflegeKasse);
		krankenPflegeKasse.setDTATarifbereich(digitfieldDTATarifbereich.getText());
		// getLongNumber converts the digit field's text into the Long stored on the record.
		krankenPflegeKasse.setFibuKontoNr(digitfieldFibunummer.getLongNumber());
		krankenPflegeKasse.setAbweichendeFibuNr(digitfieldAbweichendeFibunummer.getLongNumber());
		krankenPflegeKasse.setDurchschnittlicheTageImMonat(iAnzahlTageImMonat);
		krankenPflegeKasse.setAbwesenheitsMeldungenDrucken(yesnooptiongroupAbwesenheitsmeldung.getValue());

		// SammelrechnungsPanel
		krankenPflegeKasse = (KrankenPflegeKasse) iSammelrechPanelKK.fillPerson(krankenPflegeKasse);
		krankenPflegeKasse = (KrankenPflegeKasse) iSammelrechPanelPK.fillPerson(krankenPflegeKasse);

		if (checkbox_45b.isVisible()) // §45b, Wachkoma
		{
			krankenPflegeKasse.setValueOfFunctionColumn("FUNC_COL_DTA_SGBXI_45B_ERLAUBT", checkbox_45b.isSelected());
			krankenPflegeKasse.setValueOfFunctionColumn("FUNC_COL_DTA_WACHKOMA_GESAMTBETRAG", checkbox_DTA_Gesamtbetrag.isSelected());
			krankenPflegeKasse.setValueOfFunctionColumn("FUNC_COL_DTA_WACHKOMA_ERLAUBT", checkbox_DTA_Wachkoma.isSelected());
			krankenPflegeKasse.setValueOfFunctionColumn("FUNC_COL_DTA_WACHKOMA_FAKTOR_PRO_TAG", checkbox_DTA_Wachkoma_FaktorProTag.isSelected());
		}
		if (checkbox_Separate_Rechnung_43c_SGBXI.isVisible()) // Separate Rechnung
		{
			krankenPflegeKasse.setValueOfFunctionColumn("FUNC_COL_SEPARATE_RECHNUNG_SGBXI_43C",checkbox_Separate_Rechnung_43c_SGBXI.isSelected());
		}
		krankenPflegeKasse.setValueOfFunctionColumn("FUNC_COL_SEPARATE_RECHNUNG_SGBXI_84",checkbox_Separate_Rechnung_84_SGBXI.isSelected());

		// Only with CustomID5182 active and a record that has no id: postal code and town are
		// checked with Validation.checkNotNull before the object is returned.
		if(CustomID5182.isAktive() && krankenPflegeKasse.getId() == null){
			Validation.checkNotNull(krankenPflegeKasse, "PERS_POSTLEITZAHL");
			Validation.checkNotNull(krankenPflegeKasse, "PERS_ORT");
		}

		return krankenPflegeKasse;
	}

	/**
	 * Override hook used in jbInit to choose how the care-fund IK field is laid out; the default
	 * returns true.
	 */
	protected boolean isButtonIKSuchenVisible(){
		return true;
	}

	/**
	 * Override hook returning true by default.
	 */
	protected boolean isButtonPapierannahmstelleVisible(){
		return true;
	}
	
	/**
	 * Queries the current SGB V and SGB XI special-tariff history entries before touching any
	 * widget; a query failure is rethrown as DanWrappedRunTimeException. A null record clears the
	 * panel. Otherwise each field is filled, and each tariff button shows the entry's tariff or
	 * "Sondertarif" when there is no entry. Errors in the tooltip and checkbox part are only
	 * shown, and setIgnoreSaveEvents(false) still runs afterwards.
	 */
	@Override
	public void setBusinessObject(BusinessObject businessObject) {
		KrankenPflegeKasse krankenPflegeKasse = (KrankenPflegeKasse) businessObject;
		DtaSondertarifHistorie lQueryDtaSondertarifHistorieSGBV;
		DtaSondertarifHistorie lQueryDtaSondertarifHistorieSGBXI;
		
		try {
			lQueryDtaSondertarifHistorieSGBV = DtaSondertarifHistorie.queryDtaSondertarifHistorieAktuellesElement(krankenPflegeKasse, DTA_Verfahren.SGB_V, getDanConnection());
			lQueryDtaSondertarifHistorieSGBXI = DtaSondertarifHistorie.queryDtaSondertarifHistorieAktuellesElement(krankenPflegeKasse, DTA_Verfahren.SGB_XI, getDanConnection());
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
		
		
		controller.setIgnoreSaveEvents(true);
		if (krankenPflegeKasse == null) {
			clearAll();
		} else {
			super.setBusinessObject(krankenPflegeKasse);
			// Remembered before the fields are filled, so restoreLastFibuNr can return to the
			// loaded values.
			lastKKFibuNr = krankenPflegeKasse.getFibuKontoNr();
			lastPKFibuNr = krankenPflegeKasse.getAbweichendeFibuNr();
			digitfieldDTATarifbereich.setText(krankenPflegeKasse.getDTATarifbereich());
			if (lQueryDtaSondertarifHistorieSGBV != null) {
				iSgbVButtonDTATarif.setText(lQueryDtaSondertarifHistorieSGBV.getTarif());
			}
			else {
				iSgbVButtonDTATarif.setText("Sondertarif");
			}
			
			
			
			setDTASondertarif(lQueryDtaSondertarifHistorieSGBV, lQueryDtaSondertarifHistorieSGBXI);

			// A null account number becomes an empty field rather than a passed null.
			if (krankenPflegeKasse.getFibuKontoNr() != null) {
				digitfieldFibunummer.setLongNumber(krankenPflegeKasse.getFibuKontoNr());
			} else {
				digitfieldFibunummer.setText("");
			}

			if (krankenPflegeKasse.getAbweichendeFibuNr() != null) {
				digitfieldAbweichendeFibunummer.setLongNumber(krankenPflegeKasse.getAbweichendeFibuNr());
			} else {
				digitfieldAbweichendeFibunummer.setText("");
			}

			iAnzahlTageImMonat = krankenPflegeKasse.getDurchschnittlicheTageImMonat();
			yesnooptiongroupAbwesenheitsmeldung.setValue(krankenPflegeKasse.getAbwesenheitsMeldungenDrucken());

			// SammelrechnungsPanel
			iSammelrechPanelKK.setBusinessObject(krankenPflegeKasse);
			iSammelrechPanelPK.setBusinessObject(krankenPflegeKasse);

			digitfieldDTATarifbereich_Pflegekasse.setText(krankenPflegeKasse.getDTATarifbereichPflegekasse());
			
			if(lQueryDtaSondertarifHistorieSGBXI != null){
				iSgbXIButtonDTATarif.setText(lQueryDtaSondertarifHistorieSGBXI.getTarif());				
			}
			else{
				iSgbXIButtonDTATarif.setText("Sondertarif");
			}

			// The care-fund IK is loaded only when getIsKNummerFieldAllowed is true. Otherwise the
			// field keeps its previous text.
			if ( getIsKNummerFieldAllowed() )
				textfieldInstitutionsKzPflegekasse.setText(krankenPflegeKasse.getInstitutionsKennzeichenPflegekasse());

			try {
				if (textfieldInstitutionsKz.getText() != null)
				{
					// The tooltip shows DAV information as HTML for the current mandant: SGB V for
					// the base IK field, and SGB XI for the care-fund field below.
					textfieldInstitutionsKz.setToolTipText(DTA_Kostentraeger.getDAV_Info_as_HTML(krankenPflegeKasse, DTA_Verfahren.SGB_V, textfieldInstitutionsKz, Application.getInstance().getDanConnection().getCurrentMandant()));
				}
				if (textfieldInstitutionsKzPflegekasse.getText() != null)
				{
					String lToolTip = DTA_Kostentraeger.getDAV_Info_as_HTML(krankenPflegeKasse, DTA_Verfahren.SGB_XI, textfieldInstitutionsKzPflegekasse, Application.getInstance().getDanConnection().getCurrentMandant());
					textfieldInstitutionsKzPflegekasse.setToolTipText(lToolTip);
				}
				// Tied to checkbox_45b's visibility, which jbInit fixed from lShow45b. The
				// Gesamtbetrag checkbox is loaded in the same block.
				if (checkbox_45b.isVisible()) // §45b, Wachkoma
				{
					checkbox_45b.setSelected(krankenPflegeKasse.is45bErlaubt());
					checkbox_DTA_Wachkoma.setSelected(krankenPflegeKasse.isWachkomaErlaubt());
					checkbox_DTA_Wachkoma_FaktorProTag.setSelected(krankenPflegeKasse.isWachkomaFaktorProTag());
					checkbox_DTA_Gesamtbetrag.setSelected(krankenPflegeKasse.isWachKomaGesamtbetragErlaubt());
				}
				// The 43c visibility is decided again on each load from the system parameter.
				// getBusinessObject uses that visibility to decide whether the 43c flag is
				// written.
				SeparateRechnung43cSGBXIproKasse lSystemParameterHandler = new SeparateRechnung43cSGBXIproKasse();
				boolean lShow43c = lSystemParameterHandler.isSeparateRechnung43cSGBXIproKasse() ;
				label_Separate_Rechnung_43c_SGBXI.setVisible(lShow43c);
				checkbox_Separate_Rechnung_43c_SGBXI.setVisible(lShow43c);
				
				if(checkbox_Separate_Rechnung_43c_SGBXI.isVisible()){
					checkbox_Separate_Rechnung_43c_SGBXI.setSelected(krankenPflegeKasse.isSeparateRechnungSGBXI43());
				}				
				checkbox_Separate_Rechnung_84_SGBXI.setSelected(krankenPflegeKasse.isSeparateRechnungSGBXI84());
				
			} catch (Exception e) {
				controller.findAndShowErrorMessage(e);
			}
		}
		controller.setIgnoreSaveEvents(false);
	}

	/**
	 * Does something only when DanAmbulant is active. For each procedure it reads the
	 * Abrechnungscode of the history entry; a missing entry leaves it null. If DanUtil.isEmpty
	 * says the code is empty, the button shows the default text from the AmAbr bridge with tooltip
	 * "Abrechnungscode". Otherwise it shows the entry's code with the deviating-code tooltip.
	 * Example: no SGB V entry gives a null code, so iSgbVButtonAC gets the bridge's SGB_V text.
	 */
	protected void setDTASondertarif(DtaSondertarifHistorie pQueryDtaSondertarifHistorieSGBV, DtaSondertarifHistorie pQueryDtaSondertarifHistorieSGBXI) {
		if(DanAmbulant.isActive())
		{
			String lAbrechnungscodeSGBV = null;
			String lAbrechnungscodeSGBXI = null;
			
			if (pQueryDtaSondertarifHistorieSGBV != null){
				lAbrechnungscodeSGBV = pQueryDtaSondertarifHistorieSGBV.getAbrechnungscode();
			}
			if (pQueryDtaSondertarifHistorieSGBXI != null){
				lAbrechnungscodeSGBXI = pQueryDtaSondertarifHistorieSGBXI.getAbrechnungscode();
			}
			
			if(DanUtil.isEmpty(lAbrechnungscodeSGBV))
			{
				DTA_Verfahren lVerfahren = DTA_Verfahren.SGB_V;
				lAbrechnungscodeSGBV = DanNewFrameworkReference.getInstance().getAmAbrBridge().getAbrechnungscodeButtonText(lVerfahren);
				iSgbVButtonAC.setToolTipText("Abrechnungscode");
			}
			else
			{
				iSgbVButtonAC.setToolTipText(" abweichender Abrechnungscode");
			}
			
			if(DanUtil.isEmpty(lAbrechnungscodeSGBXI))
			{
				DTA_Verfahren lVerfahren = DTA_Verfahren.SGB_XI;
				lAbrechnungscodeSGBXI = DanNewFrameworkReference.getInstance().getAmAbrBridge().getAbrechnungscodeButtonText(lVerfahren);
				iSgbXIButtonAC.setToolTipText("Abrechnungscode");
			}
			else
			{
				iSgbXIButtonAC.setToolTipText(" abweichender Abrechnungscode");
			}
			
			iSgbVButtonAC.setText(lAbrechnungscodeSGBV);
			iSgbXIButtonAC.setText(lAbrechnungscodeSGBXI);

		}
	}

	/**
	 * Enables the edit widgets according to modify. The Leistungen-Historie button ignores modify:
	 * it is enabled only when the save button is off and the record is not new. Care-fund widgets
	 * and the §45b, Wachkoma and separate-invoice checkboxes are switched only when Tulipan fields
	 * are allowed.
	 */
	@Override
	public void updatePanel(boolean modify) {
		super.updatePanel(modify);
		digitfieldDTATarifbereich.setEnabled(modify);
		iSgbVButtonAC.setEnabled(modify);
		iSgbVButtonDTATarif.setEnabled(modify);
		digitfieldFibunummer.setEnabled(modify);
		digitfieldAbweichendeFibunummer.setEnabled(modify);
		yesnooptiongroupAbwesenheitsmeldung.setEnabled(modify);
		iSammelrechPanelKK.updatePanel(modify);
		iSammelrechPanelPK.updatePanel(modify);
		buttonLeistungenHistorie.setEnabled(!controller.getSaveButtonStatus() && !controller.isNewData());

		if (controller.isTulipanFieldsDisplayAllowed()) {
			textfieldInstitutionsKzPflegekasse.setEnabled(modify);
			digitfieldDTATarifbereich_Pflegekasse.setEnabled(modify);
			iSgbXIButtonDTATarif.setEnabled(modify);
			buttonPapierannahmePflegekasse.setEnabled(modify);
			checkbox_45b.setEnabled(modify);
			checkbox_DTA_Wachkoma.setEnabled(modify);
			checkbox_DTA_Wachkoma_FaktorProTag.setEnabled(modify);
			checkbox_DTA_Gesamtbetrag.setEnabled(modify);
			checkbox_Separate_Rechnung_43c_SGBXI.setEnabled(modify);
			checkbox_Separate_Rechnung_84_SGBXI.setEnabled(modify);
		}
	}

	/**
	 * Resets every widget, the absence report to "yes", and iAnzahlTageImMonat to null, with save
	 * events ignored. lastKKFibuNr and lastPKFibuNr are left as they were.
	 */
	@Override
	public void clearAll() {
		controller.setIgnoreSaveEvents(true);
		super.clearAll();
		digitfieldDTATarifbereich.setText("");
		digitfieldFibunummer.setText("");
		digitfieldAbweichendeFibunummer.setText("");
		iAnzahlTageImMonat = null;
		yesnooptiongroupAbwesenheitsmeldung.setYesButton(); // standard wert ist "ja"
		iSammelrechPanelKK.clearAll();
		iSammelrechPanelPK.clearAll();

		textfieldInstitutionsKzPflegekasse.setText("");
		digitfieldDTATarifbereich_Pflegekasse.setText("");
		checkbox_45b.setSelected(false);
		checkbox_DTA_Wachkoma.setSelected(false);
		checkbox_DTA_Wachkoma_FaktorProTag.setSelected(false);
		checkbox_DTA_Gesamtbetrag.setSelected(false);
		checkbox_Separate_Rechnung_43c_SGBXI.setSelected(false);
		checkbox_Separate_Rechnung_84_SGBXI.setSelected(false);

		controller.setIgnoreSaveEvents(false);
	}

	/**
	 * After the superclass setup, and only with Tulipan fields allowed, it proposes values. The
	 * next free Fibu numbers come from column PERS_FIBU_KONTO_NR for Krankenkasse and
	 * PERS_FIBU_KONTO_2 for Pflegekasse. Both tariff areas come from the mandant's Bundesland, and
	 * both special-tariff buttons read "000". Errors are shown, and updateMask runs in either
	 * case.
	 */
	@Override
	public void newBusinessObject() {
		super.newBusinessObject();
		try {

			if (controller.isTulipanFieldsDisplayAllowed()) {
				digitfieldFibunummer.setLongNumber((Person.getNextFibuKontoNr(Krankenkasse.class, "PERS_FIBU_KONTO_NR",
						Person.PTYP_KRANKEN_PFLEGE_KASSE)));
				digitfieldAbweichendeFibunummer.setLongNumber(Person.getNextFibuKontoNr(Pflegekasse.class, "PERS_FIBU_KONTO_2",
						Person.PTYP_KRANKEN_PFLEGE_KASSE));
				digitfieldDTATarifbereich.setText(controller.getCurrentMandant().getBundesland().getTarifbereich());
				iSgbVButtonDTATarif.setText("000");
				digitfieldDTATarifbereich_Pflegekasse.setText(controller.getCurrentMandant().getBundesland().getTarifbereich());
				iSgbXIButtonDTATarif.setText("000");
			}
		} catch (Exception ex) {
			controller.findAndShowErrorMessage(ex);
		}
		controller.updateMask();
	}

	/**
	 * Gives each invoice panel the first chance. If the returned string is not the same reference
	 * as the exception's column name, that panel handled the focus and its result is returned.
	 * Otherwise columnName equals ex.getColumnName(), so the branches below map the column to one
	 * field, focus it and return its label text. Unmatched columns go to the superclass.
	 */
	@Override
	public String requestFieldFocus(DanFieldValidationException ex) {
		String columnName = iSammelrechPanelKK.requestFieldFocus(ex);
		if (columnName != ex.getColumnName()) {
			return columnName;
		}

		columnName = iSammelrechPanelPK.requestFieldFocus(ex);
		if (columnName != ex.getColumnName()) {
			return columnName;
		}

		if (columnName == "PERS_FIBU_KONTO_NR") {
			digitfieldFibunummer.requestFocusInWindow();
			return labelFibunummer.getText();
		} else if (columnName == "PERS_FIBU_KONTO_2") {
			digitfieldAbweichendeFibunummer.requestFocusInWindow();
			return labelAbweichendeFibunummer.getText();
		} else if (columnName == "ABW_MELD_DRUCK_KZ") {
			yesnooptiongroupAbwesenheitsmeldung.requestFocusInWindow();
			return labelAbwesenheitsmeldung.getText();
		} else if (columnName == "PERS_DTA_TARIFBEREICH_SCHL") {
			digitfieldDTATarifbereich.requestFocusInWindow();
			return labelDTATarif.getText();
		} else if (ex.getColumnName() == "PERS_IK_NR_PFLEGEKASSE") {
			textfieldInstitutionsKzPflegekasse.requestFocus();
			return labelInstitutionsKzPflegekasse.getText();
		} else if (ex.getColumnName() == "PERS_DTA_TARIFBEREICH_SCHL_PK") {
			digitfieldDTATarifbereich_Pflegekasse.requestFocusInWindow();
			return labelDTATarif_PK.getText();
		} else {
			return super.requestFieldFocus(ex);
		}
	}

	/**
	 * Adds the care-fund IK number and the SGB XI tariff area to the base fields, but only when
	 * Tulipan fields are allowed; otherwise those properties are left as the superclass set them.
	 */
	@Override
	public void fillJuristischePerson(JuristischePerson pJuristischePerson) {
		super.fillJuristischePerson(pJuristischePerson);
		if (controller.isTulipanFieldsDisplayAllowed()) {
			pJuristischePerson.setInstitutionsKennzeichenPflegekasse(textfieldInstitutionsKzPflegekasse.getText());
			pJuristischePerson.setDTATarifbereichPflegekasse(digitfieldDTATarifbereich_Pflegekasse.getText());
		}
	}

	/**
	 * Without a valid ambulant-billing licence, the controller's billing-history dialog is shown.
	 * With the licence, the module MODULE_AMBULANT_ABRECHNUNG is started at entry point
	 * StartRechnungshistorie with the current record's id. A missing entry point is rethrown
	 * unchecked.
	 */
	public void buttonLeistungenHistorie_ActionPerformed() {
		if (!DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.AMBULANT_ABRECHNUNG)
				.isValid()) {
			AbrechnungHistorieDialog dialog = ((KrankenPflegeKasseController) controller).getDialogAbrechnungshistorie();
			dialog.show();
		} else {
			try {
				DanModule.getHandler().find("MODULE_AMBULANT_ABRECHNUNG").start("StartRechnungshistorie",
						controller.getCurrentBusinessObject().getId());
			} catch (DanModule.DanCanNotFindEntryPoint e) {
				throw new RuntimeException(e);
			}
		}
	}

		
	/** Liest die Kostentraegerdateien (KOTR) des Programmordners in die DTA-Eintraege der Kassen und zeigt, was gelesen wurde */
	private void kostentraegerdateienEinlesen() {
		// Runs only after the save check passes. The returned lines are joined with newlines into
		// one message box, errors are shown instead of thrown, and the mask is reloaded and
		// requeried afterwards in either case.
		if (controller.checkSaveAndContinue()) {
			try {
				controller.showInformationMessageBox(String.join("\n", new DTA_KOTR_Handler().einlesen(DTA_KOTR_Handler.getOrdner(), getDanConnection())));
			} catch (Exception pEx) {
				controller.findAndShowErrorMessage(pEx);
			}
			controller.reloadAndRequeryMaske(null);
		}
	}

	/**
	 * The save status is read before checkSaveAndContinue, because that call may store pending
	 * changes. If there were unsaved changes, the business object is refreshed so the filter gets
	 * the stored record. The filter is set through a DanMethod run at STATUS_INIT_PRE, before the
	 * dialog initialises, and the mask is reloaded after start returns.
	 */
	protected void openPapierannahmestelle(final DTA_Verfahren pVerfahren) {
		boolean lSaveButtonStatus = controller.getSaveButtonStatus();
		if (controller.checkSaveAndContinue()) {
			if (lSaveButtonStatus) {
				controller.refreshBusinessObject();
			}
			ArrayList<DanMethod> lMethods = new ArrayList<DanMethod>();
			lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE) {
				public void invoke(Object pMethodObject) throws Exception {
					((AlternativePapierannahmestellenController)pMethodObject).setPapierannahmestelleFilter(pVerfahren, (KrankenPflegeKasse)controller.getCurrentBusinessObject());
				}
				
			});		
			
			ApplicationProgrammLauncher.start(AlternativePapierannahmestellenController.class, controller.getOwner(),
					null, lMethods, BasicController.DISPLAY_TYPE.DIALOG, null);
			controller.reloadAndRequeryMaske(null);
		}
	}

	/**
	 * Same launch pattern as openPapierannahmestelle, but without refreshing first or reloading
	 * afterwards. The filter receives the procedure, the current record as a Kostentraeger, and
	 * this panel's controller.
	 */
	protected void openSondertarifHistorie(final DTA_Verfahren pVerfahren) {
		if (controller.checkSaveAndContinue()) {
			
			ArrayList<DanMethod> lMethods = new ArrayList<DanMethod>();
			lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE) {
				public void invoke(Object pMethodObject) throws Exception {
					((SondertarifHistorieController)pMethodObject).setSondertarifFilter(pVerfahren, (Kostentraeger)controller.getCurrentBusinessObject(), controller);
				}
				
			});		
			
			ApplicationProgrammLauncher.start(SondertarifHistorieController.class, controller.getOwner(),
					null, lMethods, BasicController.DISPLAY_TYPE.DIALOG, null);
		}
	}

}
