/*
 * Shows and edits the relatives linked to one resident: a navigation table on the left lists the
 * relationships, and a scrollable detail area on the right holds the relative's address panel plus
 * the relationship data such as kinship, priority, heir, notification, invoicing, direct debit,
 * bank and SEPA fields. setBusinessObject receives the resident and either shows the selected
 * relationship or switches to new entry. setAngehoerigenBeziehung copies one relationship into the
 * fields and into the actual* snapshot fields, and getSaveDetailDataList builds a fresh
 * AngehoerigenBeziehung from the fields, optionally followed by an invoice-recipient history
 * entry. updatePanel derives which fields are editable from the modify flag, isNewData and the
 * navigation selection. Writes made by the panel itself are bracketed by setIgnoreSaveEvents(true)
 * and setIgnoreSaveEvents(false), so actionPerformed does not treat them as user edits.
 */
package dan.bewegungsdaten.bewohner;

import dan.bewegungsdaten.bewohner.dialogs.BewohnerAngehoerigeVollmachtenDialog;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.dialog.BasicOldInputDialog;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.controlling.systemproperties.customids.CustomID95139;
import dan.controlling.systemproperties.customids.CustomID95294;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.ColumnNames;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.finanz.dtaus.util.WBIBANValidatorHandler;
import dan.gui.DanBorderTiteledPanel;
import dan.gui.DanCheckBox;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanDigitField;
import dan.gui.DanIBANField;
import dan.gui.DanLabel;
import dan.gui.DanMultilineTextField;
import dan.gui.DanMultilineTextFieldScroll;
import dan.gui.DanPanel;
import dan.gui.DanScrollerHandler;
import dan.gui.DanTextField;
import dan.gui.DanYesNoOptionGroup;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailSaveButtonPanel;
import dan.gui.comboBox.DanComboBox2;
import dan.project.ambulant.DanAmbulant;
import dan.project.behindertenhilfe.DanBehindertenhilfe;
import dan.rreport.DanRReportTable;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Angehoeriger;
import dan.stammdaten.businessObjects.Bank;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Bezugsperson;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.stammdaten.businessObjects.Verwandtschaftsgrad;
import dan.stammdaten.businessObjects.Vollmacht;
import dan.stammdaten.shared.BankenComboBoxModel;
import dan.stammdaten.shared.LastschrifttypenModel;
import dan.stammdaten.shared.PrioritaetenstufenComboBoxModel;
import dan.stammdaten.shared.VerwandschaftsgradeComboBoxModel;
import dan.util.DanDate;
import dan.util.DanScreenSize;
import dan.util.DanUtil;
import dan.util.HelpIdRetrieval;
import dan.util.lastschrift.LastschriftTyp;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Panel für die Verwaltung von Angehoerigen - Beziehungen eines Bewohners.
 */

@SuppressWarnings("serial")
public class BewohnerAngehoerigePanel extends BasicPanel implements ColumnNames, ActionListener,
																	BewohnerAngehoerigeActivePanel, HelpIdRetrieval {

	/**
	 * Both resource texts are used only as the category caption of the context popup; in address
	 * read mode for non-ambulant relatives they are joined as "BEWOHNER, ANGEHOERIGE".
	 */
	private static final String ANGEHOERIGE = GUIFactory.getResourceString("combobox.angehoerige.persontyp");
	private static final String BEWOHNER = GUIFactory.getResourceString("combobox.bewohner.persontyp");

	private GridBagLayout gridBagLayout = new GridBagLayout();

	// Button-Leiste
	private DanDetailSaveButtonPanel buttonPanel = null;

	// Üebersicht über vorhandene Angehoerige.
	protected AngehoerigeNavigationTablePanel angehoerigeNavigationpanel = null;

	// Maske fuer detaillierte Sicht auf den am Bewohner gewaehlten Angehoerigen.
	protected DanBorderTiteledPanel detailPanel = null;
	private GridBagLayout gridBagLayoutDetailPanel = new GridBagLayout();

	// Maske für die natuerlichen Daten des Angehoerigen.
	protected AngehoerigePanel panelAllgemeineDaten = null;

	// Maske für die Daten der Beziehung zum Bewohner
	protected DanBorderTiteledPanel panelPersoenlicheDaten = null;

	private GridBagLayout gridBagLayoutPersoenlicheDaten = new GridBagLayout();

	/**
	 * Field for the resident-relationship fibu number; setAngehoerigenBeziehung also keeps the
	 * loaded value in lastFibuNr so that restoreLastFibuNr can put it back.
	 */
	protected DanLabel labelFibunummerBewohnerbeziehung;
	protected DanDigitField digitFieldFibunummerBewohnerbeziehung = new DanDigitField();

	protected DanLabel labelVerwandschaftsgrad;
	protected DanComboBox2 comboboxVerwandschaftsgrad = null;

	protected DanLabel labelErbe;
	protected DanYesNoOptionGroup optionGroupErbe = new DanYesNoOptionGroup();

	private VollmachtenTablePanel panelVollmachten = null;

	private DanLabel labelAngehoerigenBenachrichtigen;
	private DanYesNoOptionGroup optionGroupAngehoerigenBenachrichtigen = new DanYesNoOptionGroup();

	protected DanLabel labelPrioritaet;
	protected DanComboBox2 comboboxPrioritaet = null;

	private DanLabel labelRechnungskopie = null;
	/**
	 * Unlike most option groups, this one starts as null and is created by the factory in jbInit,
	 * so it must not be touched before jbInit has run.
	 */
	private DanYesNoOptionGroup optionGroupRechnungskopie = null;

	private DanLabel labelRechnungsanschrift;
	private DanYesNoOptionGroup optionGroupRechnungsanschrift = new DanYesNoOptionGroup();
	/**
	 * Wraps the invoice-address option group to track whether that choice changed;
	 * getSaveDetailDataList adds a RechnungsempfaengerHistorie only when this wrapper reports a
	 * change, and setBusinessObject and newDetailData reset its flag.
	 */
	private BasicComponent iRechnungsanschrift;

	private DanLabel labelLastschrifteinzug;
	private DanYesNoOptionGroup optionGroupLastschrifteinzug = new DanYesNoOptionGroup();

	private DanLabel labelBlzBezeichnungKonto;
	private DanLabel labelKontoinhaber;

	private DanComboBox2 comboboxBlz = null;
	private DanTextField textfieldKontoinhaber = new DanTextField();
	private DanTextField textfieldMandatsReferenz;
	private DanDateCalendarFieldPanel datefieldsepaMandatsdatum = GUIFactory.getFieldDateCalendarPanel(130, this);
	private DanIBANField textfieldIban;

	private DanLabel labelBemerkung;
	private DanMultilineTextField multilineTextfieldBemerkung = new DanMultilineTextFieldScroll();

	private DanLabel labelPflegebogen;
	protected DanYesNoOptionGroup optionGroupPflegebogen;

	private DanLabel iLabelRechnungsFormat;
	private DanYesNoOptionGroup iRechnungsFormatOptionGroup = new DanYesNoOptionGroup();

	private DanLabel iLabelVerwahrgeldEmpfaenger;
	/**
	 * Created in jbInit only when CustomID95139 is active, Tulipan fields may be shown and the
	 * runtime class is exactly this class; each later use checks it for null first.
	 */
	private DanCheckBox iVerwahrgeldEmpfaenger;

	private DanComboBox2 iComboBoxLastschriftTyp;
	private DanLabel iLabelLastschriftTyp;

	/**
	 * Read by newDetailData and getCurrentDetailData; each of them sets it back to false after
	 * using it, so a true value redirects just one of those calls to the Vollmachten handling.
	 */
	private boolean isWorkingWithVollmachten = false;
	/**
	 * Flipped on every event of the invoice-address group; the information message is shown only
	 * while it is false before the flip, so the message appears on every other event.
	 * setBusinessObject sets it back to false.
	 */
	private boolean rechnungsempfaengerNotReallyChanged = false;

	// actual values vor Change, um diese Daten fuer Lastschriftzeugs bei Bedarf aus
	// Bewohner zu fuellen
	private Angehoeriger actualAngehoeriger = null;
	/**
	 * Snapshot taken by setAngehoerigenBeziehung; the direct-debit handler uses the bank, IBAN,
	 * holder and SEPA values to refill empty fields, and getSaveDetailDataList copies the ZippZapp
	 * id into the relationship it builds.
	 */
	private Long actualAngehoerigePerstypId = null;
	private Bank actualBank = null;
	private String actualBankIban = null;
	private String actualKontoinhaber = null;
	private String actualSepaMandatsreferenz = null;
	private DanDate actualSepaMandatsDatum = null;
	private LastschriftTyp actualLastschriftTyp;
	private Long actualAngehoerigenBeziehungZippZappId = null;

	/**
	 * True only after newAngehoerigenBeziehung; every selection and setBusinessObject set it back
	 * to false. updatePanel enables the address panel only while it is true.
	 */
	private boolean isNewData = false;

	/**
	 * Fibu number of the relationship last shown; null after setAngehoerigenBeziehung(null).
	 */
	private Long lastFibuNr;

	/**
	 * Resident passed to setBusinessObject; setAngehoerigenBeziehung reads its custodian-recipient
	 * value to set the checkbox.
	 */
	private Bewohner iCurrentBewohner;

	/**
	 * Clone handed out by getBusinessObject; getSaveDetailDataList changes its custodian-recipient
	 * value. It is null again after each setBusinessObject, so that change only happens when
	 * getBusinessObject ran since the last resident change.
	 */
	private Bewohner iCurrentSavingClone;

	/**
	 * Column indices 0 to 3 of the Vollmachten table, with COL_NR_VOLLMACHTEN giving the column
	 * count of 4.
	 */
	private static final int COL_VOLLMACHT = 0;
	private static final int COL_VON = 1;
	private static final int COL_BIS = 2;
	private static final int COL_BEMERKUNG = 3;

	private static final int COL_NR_VOLLMACHTEN = 4;

	/**
	 * @parameter pController der BewohnerController
	 */
	public BewohnerAngehoerigePanel(BasicController pController, ResourceBundle pResources) {
		// Passes controller and resources to BasicPanel, which must happen before resources and
		// controller are used below; the panel registers as register number 6.
		super(pController, pResources);
		setRegisterNr(6);
		// Context listener: clicks on the navigation panel go on unless they are a DanMouseEvent
		// that is not a double click, the address panel reacts only to a DanMouseEvent double
		// click, and any other component only to the right button. Events that pass build and show
		// a popup.
		MouseListener lMouse = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Component component = e.getComponent();
				// das Navigations-Panel nur fuer DoubleClick.
				if (component == angehoerigeNavigationpanel) {
					// A plain MouseEvent on the navigation panel is not filtered here and goes
					// straight on to the popup.
					if (e instanceof DanMouseEvent) {
						if (((DanMouseEvent) e).isDoubleClick() == false) {
							return;
						}
					}
				}
				// Doppelklick im Adress-Panel: Navigation fokussieren und die gewaehlte
				// Beziehung anzeigen.
				else if (component == panelAllgemeineDaten) {
					// A double click on the address panel first moves focus to the navigation
					// table and reloads the selected relationship into the fields, then still
					// opens the popup.
					if (e instanceof DanMouseEvent) {
						if (((DanMouseEvent) e).getMouseEventType() == DanMouseEvent.MOUSEEVENT_DOUBLE_CLICK) {
							angehoerigeNavigationpanel.requestFocus();
							setAngehoerigenBeziehung((AngehoerigenBeziehung) angehoerigeNavigationpanel
									.getSelectedObject());
						} else {
							return;
						}
					} else {
						return;
					}
				}
				// fuer alle anderen Komponenten nur bei rechter Maustaste
				else if (e.getButton() == MouseEvent.BUTTON3) {
				} else {
					return;
				}

				PopupStore popupStore = new PopupStore(controller, BewohnerAngehoerigePanel.this, RegisterData.AMOS_TABLE_BEWOHNERDATEN_REGISTER_BEWOHNER_ANGEHOERIGE_FUKTIONSNUMMER, false);

				// The popup's function numbers come from the relationship table name supplied by
				// the BewohnerController, so the controller must be of that type.
				String table = ((BewohnerController) controller).getTableAngehoerigenBeziehungen();
				popupStore.featureCategoryAddFknr(table);
				// Caption choice: non-ambulant relatives in address read mode get both captions,
				// non-ambulant in resident read mode only BEWOHNER, and every other case (ambulant
				// relatives or another mode) only ANGEHOERIGE.
				if ( ! ((BewohnerController) controller).isAmbulantAengehoerige() && RegisterData.TRANSMODI_READ_ADRESSE.equals(controller.getTransmissionMode())) {
					popupStore.featureCatogoryText(BEWOHNER + ", " + ANGEHOERIGE);
				} else if ( ! ((BewohnerController) controller).isAmbulantAengehoerige() && RegisterData.TRANSMODI_READ_BEWOHNER.equals(controller.getTransmissionMode())) {
					popupStore.featureCatogoryText(BEWOHNER);
				} else {
					popupStore.featureCatogoryText(ANGEHOERIGE);
				}

				// For the navigation and address panels the popup gets the active-resident entries
				// when a relationship is selected and an empty marker otherwise; right clicks on
				// other components add neither.
				if (e.getComponent() == angehoerigeNavigationpanel) {
					if (angehoerigeNavigationpanel.getSelectedObject() != null) {
						popupStore.add(panelAllgemeineDaten.getPopupStoreAktivBewohner());
					} else {
						popupStore.featureEmpty();
					}
				} else if (e.getComponent() == panelAllgemeineDaten) {
					if (angehoerigeNavigationpanel.getSelectedObject() != null) {
						popupStore.add(panelAllgemeineDaten.getPopupStoreAktivBewohner());
					} else {
						popupStore.featureEmpty();
					}
				}

				popupStore.buildAndShow(e);
			}
		};

		buttonPanel = new DanDetailSaveButtonPanel(controller);
		angehoerigeNavigationpanel = new AngehoerigeNavigationTablePanel(this, controller, resources);

		// The same right to modify relatives is passed for both boolean flags of AngehoerigePanel.
		boolean isNeuerfassenErlaubt = controller.isModifyAllowed(StatPflegeRechte.TAB_ADRESSEN_ANGEHOERIGE);
		this.panelAllgemeineDaten = new AngehoerigePanel(this, controller, isNeuerfassenErlaubt, isNeuerfassenErlaubt);
		this.panelAllgemeineDaten.addActionListener(this);
		this.panelAllgemeineDaten.addMouseListener(lMouse);
		panelVollmachten = new VollmachtenTablePanel(this, controller, resources);

		// A failing jbInit is reported through the controller instead of being thrown, so
		// construction completes even if the layout is only partly built.
		try {
			jbInit();
		} catch (Exception e) {

			controller.findAndShowErrorMessage(e);
		}
	}

	@Override
	public String getHelpId() {
		return "register_angeh_rige.htm";
	}

	/**
	 * Builds all components and places them; the visible field set depends on whether Tulipan
	 * fields may be shown, on the active program modules and on CustomID95139.
	 */
	private void jbInit() throws Exception {

		this.setFocusCycleRoot(true);
		// Makes this panel its own focus cycle so the custom policy controls tab order inside it.
		this.setFocusTraversalPolicy(new AngehoerigeFocusPolicy(this, null));

		buttonPanel.setDeleteButtonToolTipText(resources.getString("button.angehoerige.buttonpanel.delete.tooltipText"));
		buttonPanel.setDeleteButtonIcon(GUIFactory.getIcon("delrec.png"));
		buttonPanel.setMinimumSize();
		buttonPanel.setName("AngehButtonPanel");
		buttonPanel.setDanDetailListener(new AngehoerigeListener(this, null));

		// Setting minimum, maximum and preferred size to the same 130 x 400 keeps the GridBag
		// layout from resizing the navigation table.
		angehoerigeNavigationpanel.setMaximumSize(new Dimension(130, 400));
		angehoerigeNavigationpanel.setMinimumSize(new Dimension(130, 400));
		angehoerigeNavigationpanel.setPreferredSize(new Dimension(130, 400));

		// Label für Bewohner Fibunr
		labelFibunummerBewohnerbeziehung = GUIFactory.getLabel(resources.getString("label.angehoerige.fibunummer"));

		GUIFactory.setComponentSize(digitFieldFibunummerBewohnerbeziehung, 100);
		digitFieldFibunummerBewohnerbeziehung.addActionListener(this);
		digitFieldFibunummerBewohnerbeziehung.setName("Abweichende Debitorennr");

		labelVerwandschaftsgrad = GUIFactory.getLabel(resources.getString("label.angehoerige.verwandschaftsgrad"));
		// Combobox fuer Verwandschaftsgrad
		comboboxVerwandschaftsgrad = new DanComboBox2(
				new VerwandschaftsgradeComboBoxModel(controller, 
									  ((BewohnerController) controller).isAngehoerigeManipulierenErlaubt(),
									  true));
		GUIFactory.setComponentSize(comboboxVerwandschaftsgrad, 100);
		comboboxVerwandschaftsgrad.addActionListener(this);
		comboboxVerwandschaftsgrad.setName(resources.getString("label.angehoerige.verwandschaftsgrad"));
		// Auswahl für Erbe
		labelErbe = GUIFactory.getLabel(resources.getString("label.angehoerige.erbe"));
		// Replaces the instance created by the field initializer with a factory-built one, so
		// listeners must be added after this assignment.
		optionGroupErbe = GUIFactory.getFieldYesNoOptionGroup(30, this);
		optionGroupErbe.addActionListener(this);
		optionGroupErbe.setName("CHK_ERBE");

		labelAngehoerigenBenachrichtigen = GUIFactory.getLabel(resources
				.getString("label.angehoerige.angehoerigenBenachrichtigen"));
		labelAngehoerigenBenachrichtigen.setToolTipText(resources
				.getString("label.angehoerige.angehoerigenBenachrichtigen"));
		optionGroupAngehoerigenBenachrichtigen.addActionListener(this);

		// Combobox fuer Prioritaet
		labelPrioritaet = GUIFactory.getLabel(resources.getString("label.angehoerige.prioritaet"));
		// The priority model supplies Long values; getSaveDetailDataList accepts the selection
		// only when it is a Long.
		comboboxPrioritaet = new DanComboBox2(new PrioritaetenstufenComboBoxModel(controller,
						  true));
		comboboxPrioritaet.addActionListener(this);
		comboboxPrioritaet.setName(resources.getString("label.angehoerige.prioritaet"));

		GUIFactory.setComponentSize(comboboxPrioritaet, 50);

		// Auswahl für Rechnungskopie fuer Angehoerige

		labelRechnungskopie = GUIFactory.getLabel(resources.getString("label.angehoerige.rechnungskopie"));
		// The invoice-copy group gets no action listener here, so changing it alone does not call
		// actionPerformed.
		optionGroupRechnungskopie = GUIFactory.getFieldYesNoOptionGroupSpecialMargin(40, this);
		optionGroupRechnungskopie.setName("CHK_RECHNUNGSKOPIE");

		labelRechnungsanschrift = GUIFactory.getLabel(DanProgram.getActivatedProgram().getFontHandler()
				.getWidthMask(140), resources.getString("label.angehoerige.rechnunganschrift"));
		// The invoice-address and direct-debit groups use dedicated handlers, which call
		// actionPerformed themselves before their extra logic.
		optionGroupRechnungsanschrift.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				optionGroupRechnungsanschrift_ActionPerformed(e);
			}
		});
		optionGroupRechnungsanschrift.setName("optionGroupRechnungsanschrift");

		iRechnungsanschrift = new BasicComponent(optionGroupRechnungsanschrift, null);

		labelLastschrifteinzug = GUIFactory.getLabel(DanProgram.getActivatedProgram().getFontHandler()
				.getWidthMask(140), resources.getString("label.angehoerige.lastschrifteinzug"));
		optionGroupLastschrifteinzug.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				optionGroupLastschrifteinzug_ActionPerformed(e);
			}
		});
		optionGroupLastschrifteinzug.setName("Lastschrifteinzug");

		labelBlzBezeichnungKonto = GUIFactory.getLabel(resources.getString("label.angehoerige.blzBezeichnungKonto"));
		labelKontoinhaber = GUIFactory.getLabel(resources.getString("label.kontoinfo"));

		iLabelRechnungsFormat = GUIFactory.getLabel(DanProgram.getActivatedProgram().getFontHandler()
				.getWidthMask(240), resources.getString("label.CLAN_RECH_FORMAT_CO_KZ"));
		iRechnungsFormatOptionGroup.addActionListener(this);
		iRechnungsFormatOptionGroup.setName("Format Klient Angehoeriger");

		// Combobox Banken
		comboboxBlz = new DanComboBox2(new BankenComboBoxModel(controller, 
		                     ((BewohnerController) controller).isAngehoerigeManipulierenErlaubt(),
		                     true));
		comboboxBlz.addActionListener(this);
		comboboxBlz.setName("BankName");
		((BankenComboBoxModel) comboboxBlz.getModel()).requeryInternal();
		GUIFactory.setComponentSize(comboboxBlz, 300);

		textfieldKontoinhaber.addActionListener(this);
		textfieldKontoinhaber.setText("");
		textfieldKontoinhaber.setName("TXT_KONTOINHABER");
		GUIFactory.setComponentSize(textfieldKontoinhaber, 100);

		textfieldMandatsReferenz = GUIFactory.getFieldText(110, this);
		textfieldMandatsReferenz.setText("");
		textfieldMandatsReferenz.setName("TXT_SEPA_MANDATS_REFERENZ");

		textfieldIban = GUIFactory.getFieldIBAN(280, this);
		textfieldIban.setText("");
		textfieldIban.setName("TXT_IBAN");

		labelBemerkung = GUIFactory.getLabel(resources.getString("label.angehoerige.bemerkung"));
		multilineTextfieldBemerkung.setText("");
		multilineTextfieldBemerkung.setName("Bemerkung");
		multilineTextfieldBemerkung.addActionListener(this);

		labelPflegebogen = GUIFactory.getLabel(resources.getString("label.angehoerige.pflegeuberleitungsbogen"));
		labelPflegebogen.setToolTipText(resources.getString("label.angehoerige.pflegeuberleitungsbogen.tooltip"));

		optionGroupPflegebogen = GUIFactory.getFieldYesNoOptionGroup(30, this);
		optionGroupPflegebogen
				.setToolTipText(resources.getString("label.angehoerige.pflegeuberleitungsbogen.tooltip"));
		optionGroupPflegebogen.setName("CHK_PFLEGEUEBERLEITUNG");

		iComboBoxLastschriftTyp = GUIFactory.getFieldComboBox2(
				new LastschrifttypenModel(controller, true), 150, this);
		iComboBoxLastschriftTyp.setName("Lastschrifttyp");
		iLabelLastschriftTyp = GUIFactory.getLabel(resources.getString("label.angehoerige.lastschrifttyp"));
		// Verwahrgeld-Empfaenger nur in dieser Klasse selbst, nicht in Unterklassen
		if (CustomID95139.isAktive() && controller.isTulipanFieldsDisplayAllowed()
				&& getClass() == BewohnerAngehoerigePanel.class) {
			iLabelVerwahrgeldEmpfaenger = GUIFactory
					.getLabel(BusinessObjectUtil.getDisplayText(Bewohner.class, "PERS_VERWAHRGELD_EMPF_ID"));
			iVerwahrgeldEmpfaenger = GUIFactory.getFieldCheckBox(false, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent pArg0) {
					BewohnerAngehoerigePanel.this.actionPerformed(pArg0);
				}
			});
		}

		// *** Panel assemble -----------------------------------------------------------------------------------

		panelPersoenlicheDaten = new DanBorderTiteledPanel("  "
				+ resources.getString("frame.angehoerige.persoenlicheDaten") + "  ");
		panelPersoenlicheDaten.setLayout(gridBagLayoutPersoenlicheDaten);
		DanPanel lPanel = GUIFactory.getPanelSub();
		// With Tulipan fields the first row holds fibu number (columns 0 to 2), priority (3 to 4)
		// and the care-transfer option (5 to 6); without them priority moves to columns 0 to 1 and
		// the care-transfer option to 3 to 4.
		if (controller.isTulipanFieldsDisplayAllowed()) {
			lPanel.addToPanel(labelFibunummerBewohnerbeziehung, 0, 0, 1, NONE);
			lPanel.addToPanel(digitFieldFibunummerBewohnerbeziehung, 1, 0, 2, HORIZONTAL);
			lPanel.addToPanel(labelPrioritaet, 3, 0, 1, NONE);
			lPanel.addToPanel(comboboxPrioritaet, 4, 0, 1, HORIZONTAL);
			// The care-transfer option is placed only for TouchBasis, Behindertenhilfe or a valid
			// ambulant care licence; updatePanel checks its visibility before enabling it.
			if (DanProgram.TouchBasis.isActive() || DanBehindertenhilfe.isProgramActive()
					|| DanAmbulant.isLicenceAmbulantPflegeValid()) { // optionGroupPflegebogen
				lPanel.addToPanel(labelPflegebogen, 5, 0, 1, NONE);
				lPanel.addToPanel(optionGroupPflegebogen, 6, 0, 1, NONE);
			}
		} else {
			lPanel.addToPanel(labelPrioritaet, 0, 0, 1, NONE);
			lPanel.addToPanel(comboboxPrioritaet, 1, 0, 1, HORIZONTAL);

			if (DanProgram.TouchBasis.isActive() || DanBehindertenhilfe.isProgramActive()
					|| DanAmbulant.isLicenceAmbulantPflegeValid()) { // optionGroupPflegebogen
				lPanel.addToPanel(labelPflegebogen, 3, 0, 1, NONE);
				lPanel.addToPanel(optionGroupPflegebogen, 4, 0, 1, NONE);
			}
		}
		lPanel.addToPanel(labelVerwandschaftsgrad, 0, 1, 1, NONE);
		lPanel.addToPanel(comboboxVerwandschaftsgrad, 1, 1, 2, HORIZONTAL);
		lPanel.addToPanel(labelErbe, 3, 1, 1, NONE);
		lPanel.addToPanel(optionGroupErbe, 4, 1, 2, HORIZONTAL);
		// The notification option goes in the kinship row only when the program was not started as
		// ambulant.
		if (! controller.isAmbulantGestartet()) {
			lPanel.addToPanel(labelAngehoerigenBenachrichtigen, 5, 1, 1, NONE);
			lPanel.addToPanel(optionGroupAngehoerigenBenachrichtigen, 6, 1, 1, HORIZONTAL);
		}
		// erste Reihe von Daten
		int panelPersoenlicheDatenY = 0;
		// panelPersoenlicheDatenY is the running row counter: each block takes the current row and
		// increments it afterwards, so blocks shown only under some conditions do not leave empty
		// rows.
		panelPersoenlicheDaten.addToPanel(lPanel, 0, panelPersoenlicheDatenY++, 6, HORIZONTAL);
		panelPersoenlicheDaten.addToPanel(panelVollmachten, 0, panelPersoenlicheDatenY++, 6, BOTH);
		if (controller.isTulipanFieldsDisplayAllowed()) {
			// Verwahrgeld-Empfaenger
			if (iVerwahrgeldEmpfaenger != null) {
				DanPanel lPanelRechnung = GUIFactory.getPanelSub();
				lPanelRechnung.addToPanel(iLabelVerwahrgeldEmpfaenger, 0, 0, 1, NONE);
				lPanelRechnung.addToPanel(iVerwahrgeldEmpfaenger, 1, 0, 1, NONE);
				// The custodian row uses its own sub-panel and consumes a row only when the
				// checkbox was created.
				panelPersoenlicheDaten.addToPanel(lPanelRechnung, 0, panelPersoenlicheDatenY, 1, NONE);
				panelPersoenlicheDatenY++;
			}
			// Rechnungsanschrift
			DanPanel lPanelRechnung = GUIFactory.getPanelSub();
			lPanelRechnung.addToPanel(labelRechnungsanschrift, 0, 0, 1, NONE);
			lPanelRechnung.addToPanel(optionGroupRechnungsanschrift, 1, 0, 1, NONE);
			// Invoice address (column 0), invoice format (columns 1 to 3) and invoice copy
			// (columns 4 to 5) share one row; the counter is advanced only after all three.
			panelPersoenlicheDaten.addToPanel(lPanelRechnung, 0, panelPersoenlicheDatenY, 1, NONE);
			// Format der Rechnung
			DanPanel lPanelRechFormat = GUIFactory.getPanelSub();
			lPanelRechFormat.addToPanel(iLabelRechnungsFormat, 0, 0, 1, NONE);
			lPanelRechFormat.addToPanel(iRechnungsFormatOptionGroup, 1, 0, 1, NONE);
			panelPersoenlicheDaten.addToPanel(lPanelRechFormat, 1, panelPersoenlicheDatenY, 3, NONE);
			// Rechnungskopie
			DanPanel lPanelRechKopie = GUIFactory.getPanelSub();
			lPanelRechKopie.addToPanel(labelRechnungskopie, 0, 0, 1, NONE);
			lPanelRechKopie.addToPanel(optionGroupRechnungskopie, 1, 0, 2, NONE);
			lPanelRechKopie.addToPanel(GUIFactory.getDummy(), 2, 0, 3, HORIZONTAL);
			panelPersoenlicheDaten.addToPanel(lPanelRechKopie, 4, panelPersoenlicheDatenY, 2, HORIZONTAL);
			panelPersoenlicheDaten.addToPanel(GUIFactory.getDummy(), 5, panelPersoenlicheDatenY, 1, HORIZONTAL);
			panelPersoenlicheDatenY++;
			// Lastschrifteinzug + Lastschrift_Typ
			DanPanel lPanelLastschr = GUIFactory.getPanelSub();
			lPanelLastschr.addToPanel(labelLastschrifteinzug, 0, 0, 1, NONE);
			lPanelLastschr.addToPanel(optionGroupLastschrifteinzug, 1, 0, 1, NONE);
			panelPersoenlicheDaten.addToPanel(lPanelLastschr, 0, panelPersoenlicheDatenY, 1, NONE);
			panelPersoenlicheDaten.addToPanel(iLabelLastschriftTyp, 1, panelPersoenlicheDatenY, 1, NONE);
			panelPersoenlicheDaten.addToPanel(iComboBoxLastschriftTyp, 2, panelPersoenlicheDatenY, 1, HORIZONTAL);
			panelPersoenlicheDatenY++;

			// Bank und IBAN
			panelPersoenlicheDaten.addToPanel(labelBlzBezeichnungKonto, 0, panelPersoenlicheDatenY, 1, NONE);
			panelPersoenlicheDaten.addToPanel(comboboxBlz, 1, panelPersoenlicheDatenY, 2, HORIZONTAL);
			// Overrides the resource label with a fixed text; requestFieldFocus drops its last
			// character to get the field name, so "Bank/IBAN:" becomes "Bank/IBAN".
			labelBlzBezeichnungKonto.setText("Bank/IBAN:");
			panelPersoenlicheDaten.addToPanel(textfieldIban, 3, panelPersoenlicheDatenY, 3, HORIZONTAL);

			panelPersoenlicheDatenY++;

			// Kontoinhaber und SEPA-Mandat
			panelPersoenlicheDaten.addToPanel(labelKontoinhaber, 0, panelPersoenlicheDatenY, 1, NONE);
			panelPersoenlicheDaten.addToPanel(textfieldKontoinhaber, 1, panelPersoenlicheDatenY, 2, HORIZONTAL);
			panelPersoenlicheDaten.addToPanel(textfieldMandatsReferenz, 3, panelPersoenlicheDatenY, 2, HORIZONTAL);
			panelPersoenlicheDaten.addToPanel(datefieldsepaMandatsdatum, 5, panelPersoenlicheDatenY, 1, HORIZONTAL);

			panelPersoenlicheDatenY++;
		} else {
			// Without Tulipan fields the notification option gets its own row here for TouchBasis
			// and Behindertenhilfe.
			if (DanProgram.TouchBasis.isActive()
					|| DanBehindertenhilfe.isProgramActive()) {
				panelPersoenlicheDaten.addToPanel(labelAngehoerigenBenachrichtigen, 0, panelPersoenlicheDatenY, 1,
						NONE);
				panelPersoenlicheDaten.addToPanel(optionGroupAngehoerigenBenachrichtigen, 1, panelPersoenlicheDatenY, 1,
						HORIZONTAL);
				panelPersoenlicheDatenY++;
			}
		}
		// Bemerkung
		panelPersoenlicheDaten.addToPanel(labelBemerkung, 0, panelPersoenlicheDatenY, 1, NONE);
		panelPersoenlicheDaten.addToPanel((JComponent) multilineTextfieldBemerkung, 1, panelPersoenlicheDatenY, 5,
				BOTH);
		panelPersoenlicheDatenY++;

		detailPanel = new DanBorderTiteledPanel("  " + resources.getString("frame.angehoerige") + "  ");
		detailPanel.setLayout(gridBagLayoutDetailPanel);
		// The address panel gets vertical weight 0.1 and the relationship panel 1.0, so extra
		// height goes mostly to the relationship data.
		detailPanel.add(panelAllgemeineDaten, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(-3, 0, 0, 0), 0, 0));
		detailPanel.add(panelPersoenlicheDaten, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// The detail area is wrapped in a scroll wrapper; on extra-scrolling screens wrapper and
		// detail panel get fixed sizes (690, and 650 x 600).
		JComponent lWrappedScroll = new DanScrollerHandler(detailPanel).buildWrapper();

		if (DanScreenSize.getInstance().isExtraScrolling()) {
			GUIFactory.setComponentSize(lWrappedScroll, 690);
			GUIFactory.setComponentSize(detailPanel, 650, 600);
		}

		this.setLayout(gridBagLayout);
		// Outer layout: button bar top left, navigation table below it, and the scrolled detail
		// area spanning both rows on the right with horizontal weight 1.0.
		this.add(buttonPanel, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(angehoerigeNavigationpanel, new GridBagConstraints(0, 1, 1, 1, 0.1, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.add(lWrappedScroll, new GridBagConstraints(1, 0, 1, 2, 1.0, 1.1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(-5, 0, 0, 0), 0, 0));
	}

	/**
	 * Puts back the fibu number loaded with the current relationship, discarding what the user
	 * typed; after a cleared selection it writes null.
	 */
	public void restoreLastFibuNr() {
		digitFieldFibunummerBewohnerbeziehung.setText(lastFibuNr);
	}

	/**
	 * Throws a validation error with code 1 for the given column when the relative has no value
	 * there.
	 */
	private void validateNotNull(Angehoeriger pAngehoeriger, String columnName) throws DanFieldValidationException {
		if (pAngehoeriger.getValue(columnName) == null) {
			throw new DanFieldValidationException(1, columnName,
					pAngehoeriger);
		}
	}

	/**
	 * Entry point for a new resident: forgets the saving clone and edit state, refreshes the
	 * navigation list, filters the address search by the resident id, then shows the selected
	 * relationship, clears everything when there is no resident, or starts a new entry when the
	 * resident has no relatives.
	 */
	@Override
	public void setBusinessObject(BusinessObject businessObject) {
		iCurrentSavingClone = null;
		iCurrentBewohner = (Bewohner) businessObject;
		isNewData = false;
		rechnungsempfaengerNotReallyChanged = false;

		// The navigation model must be refreshed before the selected object is read below,
		// otherwise a relationship of the previous resident could be shown.
		angehoerigeNavigationpanel.updateNavigationModel();
		// Parameter fuer Suche im Navigation Panel der Angehoerigen Beziehungen setzen
		if (iCurrentBewohner != null)
			panelAllgemeineDaten.setFiltercriterium(iCurrentBewohner.getId());
		// Without a resident no relation is shown and all fields are cleared.
		if (iCurrentBewohner == null) {
			setAngehoerigenBeziehung(null);
		} else if ((iCurrentBewohner.getAngehoerige() != null) && (iCurrentBewohner.getAngehoerige().size() > 0)) {
			// Example: a resident with two relatives shows whichever relationship the refreshed
			// navigation table has selected; with an empty or null relative list the panel
			// switches to new entry instead.
			setAngehoerigenBeziehung((AngehoerigenBeziehung) angehoerigeNavigationpanel.getSelectedObject());
		} else {
			newDetailData();
		}
		// Reset last, because loading the fields may have flagged the invoice-address wrapper as
		// changed.
		iRechnungsanschrift.resetChangedFlag();
	}

	/**
	 * Copies one relationship into all fields and the actual* snapshot; with null it empties the
	 * snapshot, including lastFibuNr, and clears the fields instead.
	 */
	private void setAngehoerigenBeziehung(AngehoerigenBeziehung angehoerigenBeziehung) {
		isNewData = false;

		if (angehoerigenBeziehung == null) {
			// keine Beziehung gewaehlt: alle Werte zuruecksetzen
			actualAngehoeriger = null;
			actualAngehoerigePerstypId = null;
			actualAngehoerigenBeziehungZippZappId = null;
			actualBank = null;
			actualBankIban = null;
			actualKontoinhaber = null;
			lastFibuNr = null;
			actualSepaMandatsreferenz = null;
			actualSepaMandatsDatum = null;
			actualLastschriftTyp = null;
			clearAllFields();
			return;
		}
		lastFibuNr = angehoerigenBeziehung.getBewohnerbeziehungFibuNummer();
		Angehoeriger angehoeriger = angehoerigenBeziehung.getAngehoeriger();
		// *******
		// Adressdaten vom Angehoerigen setzen
		// *******
		panelAllgemeineDaten.setAdressdata(angehoeriger);
		// *******
		// Beziehung setzen
		// *******
		actualAngehoeriger = angehoerigenBeziehung.getAngehoeriger();
		// Assumes the relative has a Personentyp; the database tag is kept as the relative's
		// person-type id.
		actualAngehoerigePerstypId = angehoerigenBeziehung.getAngehoeriger().getPersonentyp().getDatabaseTag();
		actualBank = angehoerigenBeziehung.getBank();
		actualBankIban = angehoerigenBeziehung.getBankIban();
		actualKontoinhaber = angehoerigenBeziehung.getKontoinhaber();
		actualSepaMandatsreferenz = angehoerigenBeziehung.getSepaMandatsReferenz();
		actualSepaMandatsDatum = angehoerigenBeziehung.getSepaMandatsDatum();
		actualLastschriftTyp = angehoerigenBeziehung.getLastschriftTyp();
		digitFieldFibunummerBewohnerbeziehung.setLongNumber(angehoerigenBeziehung.getBewohnerbeziehungFibuNummer());
		// das sind spezielle Daten für eine Bewohnerbeziehung:
		comboboxVerwandschaftsgrad.setSelectedItem(angehoerigenBeziehung.getVerwandtschaftsgrad());
		optionGroupErbe.setValue(angehoerigenBeziehung.isErbe());
		panelVollmachten.updateModel();

		optionGroupAngehoerigenBenachrichtigen.setValue(angehoerigenBeziehung.sollBenachrichtigtWerden());
		comboboxPrioritaet.setSelectedItem(angehoerigenBeziehung.getPrioritaet());
		optionGroupRechnungskopie.setValue(angehoerigenBeziehung.getRechnungskopieErwuenscht());
		// Rechnungsformat
		iRechnungsFormatOptionGroup.setValue(angehoerigenBeziehung.isRechnungsFormat());
		// Rechnungsanschrift auf Selbstzahler setzen
		Person lSelbtZahler = ((Bewohner) controller.getCurrentBusinessObject()).getAktuellenSelbstZahler();
		if (lSelbtZahler != null) {
			if (lSelbtZahler.getId().equals(angehoerigenBeziehung.getAngehoeriger().getId()))
				optionGroupRechnungsanschrift.setYesButton();
			else
				optionGroupRechnungsanschrift.setNoButton();
		} else {
			// kein Selbstzahler: keine Auswahl
			optionGroupRechnungsanschrift.clearOptions();
		}
		// A relationship without bank clears the combo box so the previous relationship's bank
		// does not stay visible.
		Bank bank = angehoerigenBeziehung.getBank();
		if (bank != null) {
			comboboxBlz.setSelectedItem(bank);
		} else {
			comboboxBlz.clearValue();
		}
		textfieldKontoinhaber.setText(angehoerigenBeziehung.getKontoinhaber());
		textfieldIban.setText(angehoerigenBeziehung.getBankIban());

		optionGroupLastschrifteinzug.setValue(angehoerigenBeziehung.getLastschrifteinzugErlaubt());
		optionGroupLastschrifteinzug.setName("LastschriftOption");

		textfieldMandatsReferenz.setText(angehoerigenBeziehung.getSepaMandatsReferenz());

		datefieldsepaMandatsdatum.setDate(angehoerigenBeziehung.getSepaMandatsDatum());

		iComboBoxLastschriftTyp.setSelectedItem(angehoerigenBeziehung.getLastschriftTyp());
		iComboBoxLastschriftTyp.setName("LastschrifttypCombo");
		multilineTextfieldBemerkung.setText(angehoerigenBeziehung.getBemerkung());
		actualAngehoerigenBeziehungZippZappId = angehoerigenBeziehung.getZippZappId();
		optionGroupPflegebogen.setValue(angehoerigenBeziehung.getInPflegeueberleitungsbogenUebernehmen());
		LastschriftTyp lLastschriftTyp = angehoerigenBeziehung.getLastschriftTyp();
		iComboBoxLastschriftTyp.setSelectedItem(lLastschriftTyp);

		// Ticks the custodian checkbox only when the resident's PERS_VERWAHRGELD_EMPF_ID holds a
		// Person with the same id as this relative; any other value, including null, leaves it
		// unticked.
		if (iVerwahrgeldEmpfaenger != null) {
			boolean lSelected = false;
			Object lVerwahrgeldEmpf = iCurrentBewohner.getValue("PERS_VERWAHRGELD_EMPF_ID");
			if (lVerwahrgeldEmpf instanceof Person
					&& DanUtil.equals(((Person) lVerwahrgeldEmpf).getId(), angehoeriger.getId())) {
				lSelected = true;
			}

			iVerwahrgeldEmpfaenger.setSelected(lSelected);
		}

	}

	/**
	 * Only supported with CustomID95139 active, otherwise it throws. It returns a clone of the
	 * resident and remembers it in iCurrentSavingClone, so getSaveDetailDataList changes the
	 * custodian value on that clone instead of on iCurrentBewohner.
	 */
	@Override
	public BusinessObject getBusinessObject() throws Exception {
		if (!CustomID95139.isAktive())
			throw new Exception("Not Implemented");
		iCurrentSavingClone = (Bewohner) iCurrentBewohner.clone();
		return iCurrentSavingClone;
	}

	/**
	 * Builds a new AngehoerigenBeziehung from the field contents on each call; an
	 * invoice-recipient history entry may follow it in the list. Validation errors are thrown
	 * after the list is built, so nothing is returned when they fail.
	 */
	@Override
	public ArrayList<BusinessObject> getSaveDetailDataList() throws Exception {
		ArrayList<BusinessObject> lReturn = new ArrayList<BusinessObject>();
		AngehoerigenBeziehung beziehung = new AngehoerigenBeziehung();
		AngehoerigenBeziehung displayed = getSelectedAngehoerigenBeziehung();
		// Copying the transaction identification from the displayed relationship ties the new
		// object to the selected row; for a new entry nothing is selected and it stays unset.
		if (displayed != null) {
			beziehung.setTransactionIdentification(displayed.getTransactionIdentification());
		}
		Bewohner lBewohner = (Bewohner) controller.getModel().getCurrentBusinessObject();
		beziehung.setBewohner(lBewohner);
		// A natural person from the address panel is wrapped in a new Angehoeriger; any other
		// non-null address keeps the relative loaded with the selection, and an empty address
		// gives a null relative.
		if (panelAllgemeineDaten.getAdressdata() != null) {
			if (panelAllgemeineDaten.getAdressdata() instanceof NatuerlichePerson) {
				beziehung.setAngehoeriger(new Angehoeriger((NatuerlichePerson) panelAllgemeineDaten.getAdressdata()));
			} else {
				beziehung.setAngehoeriger(actualAngehoeriger);
			}
		} else {
			beziehung.setAngehoeriger(null);
		}
		// With the checkbox ticked and a relative present, the clone's recipient becomes this
		// relative; ticked without a relative, or unticked while the clone points to this
		// relative, clears it. Example: clone points to person 7 and the relative is 7, unticked,
		// so it becomes null; with relative 8 unticked it stays 7.
		if (iVerwahrgeldEmpfaenger != null && iCurrentSavingClone != null) {
			Object lVerwahrgeldEmpf = iCurrentSavingClone.getValue("PERS_VERWAHRGELD_EMPF_ID");
			if (iVerwahrgeldEmpfaenger.isSelected() && beziehung.getAngehoeriger() != null) {
				iCurrentSavingClone.setValue("PERS_VERWAHRGELD_EMPF_ID", beziehung.getAngehoeriger());
			} else if (iVerwahrgeldEmpfaenger.isSelected()
					|| (beziehung.getAngehoeriger() != null && lVerwahrgeldEmpf instanceof Person
							&& DanUtil.equals(((Person) lVerwahrgeldEmpf).getId(), beziehung.getAngehoeriger().getId()))) {
				iCurrentSavingClone.setValue("PERS_VERWAHRGELD_EMPF_ID", null);
			}
			// The clone is marked changed whenever this block runs, even when the recipient stayed
			// the same.
			iCurrentSavingClone.setValueChanged(true);
		}
		beziehung.setBewohnerbeziehungFibuNummer(digitFieldFibunummerBewohnerbeziehung.getLongNumber());
		beziehung.setVerwandtschaftsgrad((Verwandtschaftsgrad) comboboxVerwandschaftsgrad.getSelectedBusinessObject());
		beziehung.setIsErbe(optionGroupErbe.getValue());
		beziehung.setSollBenachrichtigtWerden(optionGroupAngehoerigenBenachrichtigen.getValue());
		// A non-Long selection, such as an empty combo box, yields a null priority, which
		// validatePrioritaet rejects when its customizing is active.
		Long pSelected = null;
		if (comboboxPrioritaet.getSelectedItemFull() instanceof Long) {
			pSelected = (Long) comboboxPrioritaet.getSelectedItemFull();
		}
		beziehung.setPrioritaet(pSelected);
		beziehung.setRechnungskopieErwuenscht(optionGroupRechnungskopie.getValue());
		beziehung.setLastschrifteinzugErlaubt(optionGroupLastschrifteinzug.getValue());
		beziehung.setInPflegeueberleitungsbogenUebernehmen(optionGroupPflegebogen.getValue());
		beziehung.setBemerkung(multilineTextfieldBemerkung.getText());
		beziehung.setZippZappId(actualAngehoerigenBeziehungZippZappId);

		// Bankverbindung
		beziehung.setBank((Bank) comboboxBlz.getSelectedBusinessObject());
		beziehung.setBankIban(textfieldIban.getText());
		beziehung.setKontoinhaber(textfieldKontoinhaber.getText());
		// SEPA-Mandat
		beziehung.setSepaMandatsReferenz(textfieldMandatsReferenz.getText());
		beziehung.setSepaMandatsDatum(datefieldsepaMandatsdatum.getDate());
		beziehung.setLastschriftTyp((LastschriftTyp) iComboBoxLastschriftTyp.getSelectedItemFullFiltered());

		beziehung.setRechnungsFormat(iRechnungsFormatOptionGroup.getValue());
		/**
		 * Wenn eine neue Bankverbindung eingetragen wird, der Angehoerige aber nicht
		 * Rechnungsempfänger ist, wird nachgefragt, ob er es werden soll.
		 */
		if (CustomID5182.isAktive() && DanProgram.TulZZ2.isActive()
				&& !optionGroupRechnungsanschrift.isYesSelected()
				&& ((displayed == null
						&& (!DanUtil.isEmpty(beziehung.getBankIban()) || !DanUtil.isEmpty(beziehung.getKontoinhaber())))
						|| (displayed != null && ((!DanUtil.isEmpty(beziehung.getBankIban())
								&& !DanUtil.equals(beziehung.getBankIban(), displayed.getBankIban()))
								|| (!DanUtil.isEmpty(beziehung.getKontoinhaber())
										&& !DanUtil.equals(beziehung.getKontoinhaber(), displayed.getKontoinhaber())))))) {
			java.lang.String lMessage = "Sie haben eine Bankverbindung eingetragen aber der Angehörige erhält keine Rechnung. Soll er Rechnungsempfänger werden?";
			if (AbstractController.YES_OPTION.equals(AbstractController.showYesNoMessageBox(lMessage,
					controller.getBasicWindow()))) {
				this.optionGroupRechnungsanschrift.setYesButton();
				// Notifies the wrapping BasicComponent as a click would, before its isValueChanged
				// check below decides about the history entry.
				iRechnungsanschrift.actionPerformed(null);
			}
		}
		lReturn.add(beziehung);

		// The history entry names the relative as invoice recipient when invoice address is yes,
		// otherwise the resident itself.
		if (iRechnungsanschrift.isValueChanged()) {
			RechnungsempfaengerHistorie rechEmpfHist = new RechnungsempfaengerHistorie();
			rechEmpfHist.setBewohner(lBewohner);
			if (this.optionGroupRechnungsanschrift.isYesSelected()) {
				rechEmpfHist.setRechnungsempfaenger(beziehung.getAngehoeriger());
			} else {
				rechEmpfHist.setRechnungsempfaenger(lBewohner);
			}
			rechEmpfHist.setValueChanged(true);

			lReturn.add(rechEmpfHist);
		}

		// The priority check runs only for customizing 4424 or CustomID95294; it comes after the
		// question dialog, so the user may have answered it before the save is rejected.
		if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive() || CustomID95294.isAktive()) {
			validatePrioritaet(beziehung);
		}

		// Checks the IBAN checksum and passes the field so the handler can refer to it; the
		// Tulipan display flag is passed through to the handler.
		new WBIBANValidatorHandler(controller).validateChecksum(beziehung.getBankIban(), textfieldIban,
				controller.isTulipanFieldsDisplayAllowed());

		// When the custodian handling is active and a clone exists, every returned object is
		// marked changed, not only the ones whose values differ.
		if (iVerwahrgeldEmpfaenger != null && iCurrentSavingClone != null) {
			for (BusinessObject lBO : lReturn) {
				lBO.setValueChanged(true);
			}
		}
		return lReturn;
	}

	/**
	 * Rejects a missing priority with code 1, and with code 2 a priority that another
	 * CLIENT_ANGEHOERIGE row of the same resident already has. The relationship's own CLAN_ID is
	 * excluded when it has an id. Example: relationship 10 holds priority 1, so another
	 * relationship with priority 1 fails, while relationship 10 keeping priority 1 passes.
	 */
	private void validatePrioritaet(AngehoerigenBeziehung pBeziehung) throws Exception {

		Long prioritaet = pBeziehung.getPrioritaet();

		if (prioritaet == null) {
			throw new DanFieldValidationException(1,
					"CLAN_PRIORITAET", pBeziehung);
		}

		// die Prioritaet darf je Bewohner nur einmal vergeben sein
		DatabaseFormatter format = BusinessObjectUtil.getFormat();
		String whereClause = format.formatWhereLong("CLAN_PRIORITAET", prioritaet) + " AND "
				+ format.formatWhereLong("CLAN_PERSCLIENT_ID", pBeziehung.getBewohner());
		Long id = pBeziehung.getId();
		if (id != null) {
			whereClause += " AND " + "CLAN_ID != " + format.formatLong(id);
		}
		if (Validation.rowExists("CLIENT_ANGEHOERIGE", whereClause)) {
			throw new DanFieldValidationException(2,
					"CLAN_PRIORITAET", pBeziehung);
		}
	}

	/**
	 * Returns the relationship selected in the navigation table, or null; the selected object
	 * itself gets the controller's current resident set on it.
	 */
	public AngehoerigenBeziehung getSelectedAngehoerigenBeziehung() {
		AngehoerigenBeziehung beziehung = (AngehoerigenBeziehung) angehoerigeNavigationpanel.getSelectedObject();
		if (beziehung != null) {
			beziehung.setBewohner((Bewohner) controller.getModel().getCurrentBusinessObject());
		}
		return beziehung;
	}

	/**
	 * Setzt das Panel auf Neuerfassung.
	 *
	 */
	@Override
	public void newDetailData() {
		if (isWorkingWithVollmachten) {
			showDialogAngehoerigeVollmachten(null, ((AngehoerigenBeziehung) angehoerigeNavigationpanel
					.getSelectedObject()).getId());
			isWorkingWithVollmachten = false;
			return;
		}
		newAngehoerigenBeziehung();
		buttonPanel.setNew();

		iRechnungsanschrift.resetChangedFlag();
	}

	/**
	 * Opens the Vollmachten input dialog for the given object, null meaning a new one, with the
	 * parameter passed on to the dialog.
	 */
	protected void showDialogAngehoerigeVollmachten(BusinessObject pBusinessObject, Object pParameter) {
		BasicOldInputDialog.start(controller.getBasicWindow(), controller, resources,
				BewohnerAngehoerigeVollmachtenDialog.class, pBusinessObject, pParameter);
	}

	/**
	 * Clears the fields and the navigation selection (index -1), forgets the bank and SEPA
	 * snapshot, and defaults the care-transfer option to yes without counting it as an edit;
	 * updateMask then refreshes the enabled state with isNewData already true.
	 */
	private void newAngehoerigenBeziehung() {
		isNewData = true;
		clearAllFields();
		angehoerigeNavigationpanel.setSelectedObject(-1);
		actualAngehoerigenBeziehungZippZappId = null;
		actualBank = null;
		actualBankIban = null;
		actualKontoinhaber = null;
		actualSepaMandatsreferenz = null;
		actualSepaMandatsDatum = null;
		actualLastschriftTyp = null;
		controller.setIgnoreSaveEvents(true);
		optionGroupPflegebogen.setValue(Boolean.TRUE);
		controller.setIgnoreSaveEvents(false);
		controller.updateMask();
	}

	/**
	 * Empties the navigation list as well, whereas clearAllFields leaves the list and clears only
	 * the detail fields.
	 */
	@Override
	public void clearAll() {
		// auch die Liste leeren
		angehoerigeNavigationpanel.clearModel();
		clearAllFields();
	}

	/**
	 * Resets every detail field while save events are ignored, so clearing does not mark the mask
	 * as edited; yes/no groups are set to no rather than left empty.
	 */
	private void clearAllFields() {
		controller.setIgnoreSaveEvents(true);
		panelAllgemeineDaten.clearAll();
		panelVollmachten.clearModel();
		/* Persoenliche Daten */
		digitFieldFibunummerBewohnerbeziehung.setText("");
		comboboxVerwandschaftsgrad.clearValue();
		optionGroupErbe.setNoButton();
		optionGroupAngehoerigenBenachrichtigen.setNoButton();
		comboboxPrioritaet.clearValue();
		optionGroupRechnungskopie.setNoButton();
		optionGroupRechnungsanschrift.setNoButton();
		iRechnungsFormatOptionGroup.setNoButton();
		optionGroupLastschrifteinzug.setNoButton();
		optionGroupPflegebogen.setNoButton();
		comboboxBlz.clearValue();
		textfieldKontoinhaber.setText("");
		textfieldMandatsReferenz.setText("");
		datefieldsepaMandatsdatum.setDate(null);

		textfieldIban.setText("");
		iComboBoxLastschriftTyp.clearValue();

		multilineTextfieldBemerkung.setText("");
		if (iVerwahrgeldEmpfaenger != null) {
			iVerwahrgeldEmpfaenger.setSelected(false);
		}
		controller.setIgnoreSaveEvents(false);

	}

	/**
	 * Fields are editable only with modify rights and a current resident. The address panel is
	 * editable only for a new entry, and the Vollmachten table only for an existing one. Example:
	 * a resident is loaded, nothing is selected and no new entry exists, so the button bar is
	 * updated as editable but every field is disabled.
	 */
	@Override
	public void updatePanel(boolean modify) {
		boolean lModify = modify && (controller.getCurrentBusinessObject() != null);
		super.updatePanel(lModify);
		// Computed before lModify may be forced to false below, and the Vollmachten update also
		// uses lModify before that point.
		boolean modifyOnlyWhenNew = lModify && isNewData;
		updateButtonBarEditInMask(buttonPanel, lModify, (angehoerigeNavigationpanel.getSelectedObject() != null));
		panelVollmachten.updatePanel(lModify && !isNewData);
		if ((angehoerigeNavigationpanel.getSelectedObject() == null) && (isNewData == false)) {
			lModify = false;
		}

		buttonPanel.setPrintButtonEnabled(angehoerigeNavigationpanel.getSelectedObject() != null);
		panelAllgemeineDaten.setEnabled(modifyOnlyWhenNew);
		panelVollmachten.setEnabled(lModify);
		// Fibu number and direct-debit option additionally need the right to modify Tulipan
		// fields.
		digitFieldFibunummerBewohnerbeziehung.setEnabled(lModify && controller.isTulipanFieldsModifyAllowed());
		comboboxVerwandschaftsgrad.setEnabled(lModify);
		optionGroupErbe.setEnabled(lModify);
		optionGroupAngehoerigenBenachrichtigen.setEnabled(lModify);
		comboboxPrioritaet.setEnabled(lModify);
		optionGroupRechnungskopie.setEnabled(lModify);
		optionGroupRechnungsanschrift.setEnabled(lModify);
		iRechnungsFormatOptionGroup.setEnabled(lModify);
		// Invoice format can only be edited while invoice address is yes, overriding the enable
		// just above.
		if (!optionGroupRechnungsanschrift.isYesSelected())
			iRechnungsFormatOptionGroup.setEnabled(false);
		optionGroupLastschrifteinzug.setEnabled(lModify && controller.isTulipanFieldsModifyAllowed());
		// The care-transfer option is enabled only when editable and ambulant or TouchBasis is
		// active, or Behindertenhilfe with a valid care licence.
		if (optionGroupPflegebogen.isVisible()) {
			boolean lEnabled = false;
			if (lModify
					&& (DanAmbulant.isActive() || DanProgram.TouchBasis.isActive() || (DanBehindertenhilfe.isProgramActive()
							&& DanBehindertenhilfe.isLicencePflegeValid()))) {
				// Es muss eine Lizenz vorhanden sein und modifizierbar sein.
				lEnabled = true;
			}
			optionGroupPflegebogen.setEnabled(lEnabled);
		}
		comboboxBlz.setEnabled(lModify);
		textfieldKontoinhaber.setEnabled(lModify);
		textfieldMandatsReferenz.setEnabled(lModify);
		datefieldsepaMandatsdatum.setEnabled(lModify);

		textfieldIban.setEnabled(lModify);
		iComboBoxLastschriftTyp.setEnabled(lModify);
		multilineTextfieldBemerkung.setEnabled(lModify);
	}

	/**
	 * A pending Vollmachten action returns the Vollmachten table's current row once and clears the
	 * flag; otherwise the selected relationship is returned.
	 */
	@Override
	public BusinessObject getCurrentDetailData() {
		if (isWorkingWithVollmachten) {
			isWorkingWithVollmachten = false;
			return panelVollmachten.getCurrentDetailData();
		}
		return getSelectedAngehoerigenBeziehung();
	}

	// Setzt den Fokus auf das Feld der fehlerhaften Spalte und liefert dessen Bezeichnung
	@Override
	public String requestFieldFocus(DanFieldValidationException ex) {
		// Each known column focuses its field and returns the label text without its last
		// character, which assumes a non-empty label; CLAN_ANGEHOER_ID defers to the address
		// panel's name field, and an unknown column returns the column name unchanged.
		String columnName = ex.getColumnName();
		if (columnName.equals("CLAN_ANGEHOER_ID")) {
			return panelAllgemeineDaten.requestNameFocus();
		} else if (columnName.equals("CLAN_VERW_ID")) {
			comboboxVerwandschaftsgrad.requestFocus();
			String helper = labelVerwandschaftsgrad.getText();
			return helper.substring(0, helper.length() - 1); // cut the ':'
		} else if (columnName.equals("CLAN_IST_ERBE_KZ")) {
			optionGroupErbe.requestFocus();
			String helper = labelErbe.getText();
			return helper.substring(0, helper.length() - 1); // cut the ':'
		} else if (columnName.equals("CLAN_BENACHRICH_KZ")) {
			optionGroupAngehoerigenBenachrichtigen.requestFocus();
			String helper = labelAngehoerigenBenachrichtigen.getText();
			return helper.substring(0, helper.length() - 1); // cut the ':'
		} else if (columnName.equals("CLAN_PRIORITAET")) {
			comboboxPrioritaet.requestFocus();
			String helper = labelPrioritaet.getText();
			return helper.substring(0, helper.length() - 1); // cut the ':'
		} else if (columnName.equals("CLAN_RECHKOPIE_KZ")) {
			optionGroupRechnungskopie.requestFocus();
			String helper = labelRechnungskopie.getText();
			return helper.substring(0, helper.length() - 1); // cut the ':'
		} else if (columnName.equals("CLAN_BANK_ID")) {
			comboboxBlz.requestFocus();
			String helper = labelBlzBezeichnungKonto.getText();
			return helper.substring(0, helper.length() - 1); // cut the ':'
		} else if (columnName.equals("CLAN_BANK_IBAN")) {
			textfieldIban.requestFocus();
			String helper = labelBlzBezeichnungKonto.getText();
			return helper.substring(0, helper.length() - 1); // cut the ':'
		} else if (columnName.equals("CLAN_KONTOINHABER")) {
			textfieldKontoinhaber.requestFocus();
			String helper = labelKontoinhaber.getText();
			return helper.substring(0, helper.length() - 1); // cut the ':'
		} else if (columnName.equals("CLAN_SEPA_MANDATSREFERENZ")) {
			textfieldMandatsReferenz.requestFocus();
			String helper = labelKontoinhaber.getText();
			return helper.substring(0, helper.length() - 1); // cut the ':'
		} else if (columnName.equals("CLAN_SEPA_MANDATS_DATUM")) {
			datefieldsepaMandatsdatum.requestFocus();
			String helper = labelKontoinhaber.getText();
			return helper.substring(0, helper.length() - 1); // cut the ':'
		} else if (columnName.equals("CLAN_BEMERKUNG")) {
			multilineTextfieldBemerkung.requestFocus();
			String helper = labelBemerkung.getText();
			return helper.substring(0, helper.length() - 1); // cut the ':'
		} else if (columnName.equals("CLAN_FIBU_KONTO_NR")) {
			digitFieldFibunummerBewohnerbeziehung.requestFocus();
			String helper = labelFibunummerBewohnerbeziehung.getText();
			return helper.substring(0, helper.length() - 1); // cut the ':'
		} else if (columnName.equals("CLAN_LASTSCHRIFTTYP")) {
			iComboBoxLastschriftTyp.requestFocus();
			String helper = iLabelLastschriftTyp.getText();
			return helper.substring(0, helper.length() - 1); // cut the ':'
		} else {
			return columnName;
		}
	}

	/**
	 * Change-Event der Auswahl Rechnungsanschrift; das Rechnungsformat ist nur bei
	 * gewaehlter Rechnungsanschrift aenderbar.
	 *
	 */
	public void optionGroupRechnungsanschrift_ActionPerformed(ActionEvent e) {
		actionPerformed(e);
		if (!rechnungsempfaengerNotReallyChanged) {
			((BewohnerController) controller).rechnungsempfaengerChangedInformationMessage();
		}
		rechnungsempfaengerNotReallyChanged = !rechnungsempfaengerNotReallyChanged;
		if (optionGroupRechnungsanschrift.isNoSelected()) {
			iRechnungsFormatOptionGroup.clearValue();
			iRechnungsFormatOptionGroup.setEnabled(false);
		} else {
			iRechnungsFormatOptionGroup.setEnabled(true);
		}
	}

	/**
	 * Marks the edit, then, for a present relative with direct debit yes, an empty bank and a null
	 * holder text, fills bank, IBAN and holder from the snapshot. If the snapshot has no bank, all
	 * three come from the relative's person data instead.
	 */
	public void optionGroupLastschrifteinzug_ActionPerformed(ActionEvent e) {
		actionPerformed(e);
		/**
		 * Wenn Lastschrifteinzug dann fehlende Bankdaten aus der Beziehung bzw. den
		 * Personen-Daten einsetzen
		 */
		NatuerlichePerson person = (NatuerlichePerson) panelAllgemeineDaten.getAdressdata();
		if (person != null && optionGroupLastschrifteinzug.isYesSelected()
				&& (comboboxBlz.getSelectedItemFull() == null || "".equals(comboboxBlz.getSelectedItemFull()))
				&& textfieldKontoinhaber.getText() == null) {
			Bank bank = actualBank;
			String bankIban = actualBankIban;
			String kontoinhaber = actualKontoinhaber;
			// Example: a snapshot with bank set but IBAN null keeps the snapshot values and writes
			// an empty IBAN; a snapshot without bank takes bank, IBAN and holder from the person
			// even when the snapshot had an IBAN.
			if (bank == null) {
				bank = person.getBankverbindung();
				// auch wenn frisch eingelesen, sind alle SpaltenWerte auf null gesetzt
				try {
					if (bank != null && bank.getId() != null) {
						bank.readFallsSpalteNull();
					}
				} catch (Exception lEx) {
					controller.findAndShowErrorMessage(lEx);
				}
				bankIban = person.getBankIban();
				kontoinhaber = person.getKontoinhaber();
			}
			if (bank != null) {
				comboboxBlz.setSelectedItem(bank);
			} else {
				comboboxBlz.clearValue();
			}
			if (bankIban != null) {
				textfieldIban.setText(bankIban.toString());
			} else {
				textfieldIban.setText("");
			}
			if (kontoinhaber != null) {
				textfieldKontoinhaber.setText(kontoinhaber);
			} else {
				textfieldKontoinhaber.setText("");
			}
		}
		/**
		 * Wenn Lastschrifteinzug, die gespeicherten SEPA-Daten der Beziehung anzeigen.
		 */
		if (optionGroupLastschrifteinzug.isYesSelected()) {
			textfieldMandatsReferenz.setText(actualSepaMandatsreferenz);
			datefieldsepaMandatsdatum.setDate(actualSepaMandatsDatum);
			iComboBoxLastschriftTyp.setSelectedItem(actualLastschriftTyp);
			// ohne Mandatsreferenz am Angehoerigen einen Vorgabewert setzen
			if (person != null && person.getSepaMandatsReferenz() == null) {
				String lMandatsReferenz = textfieldMandatsReferenz.getText();
				if (lMandatsReferenz == null || lMandatsReferenz.length() == 0) {
					String lDefaultValueMandatsReferenz = getDefaultValueMandatsReferenz();
					textfieldMandatsReferenz.setText(lDefaultValueMandatsReferenz);
				}
			}
		}
	}

	/**
	 * Shared listener for the fields: ignored while the controller suppresses save events,
	 * otherwise it passes the event on and switches save button and button bar into edit state.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (controller.ignoreSaveEvents()) {
			return;
		}
		super.actionPerformed(e);
		// Aenderung merken und Speichern ermoeglichen
		controller.setSaveDetailDataListButtonStatus(true);
		buttonPanel.setEdit();
	}

	/**
	 * Prints all relationships in the navigation list as a report headed by the current resident;
	 * errors are shown through the controller instead of being thrown.
	 */
	@Override
	public void printDetailData() {
		try {
			DanRReportTable lReport = new DanRReportTable(controller.getBasicWindow(), getAngehoerigeFlexibleModel(),
					null, "BEWOHNER_ANGEHOERIGE");
			lReport.addHeaderObject(controller.getCurrentBusinessObject());
			lReport.setBewohner((BusinessObject) controller.getCurrentBusinessObject());
			lReport.setBezeichnung(resources.getString("frame.angehoerige"));
			lReport.print(null, true, null, false, null, false, false, null);
		} catch (Exception e) {
			controller.findAndShowErrorMessage(e);
		}
	}

	/**
	 * Builds the report model: one main row per relationship in navigation order, with six address
	 * columns, a nested contact model in column 6 and a nested Vollmachten model in column 7.
	 * Example: two relationships with three and zero Vollmachten give two main rows and sub-models
	 * of three and zero rows.
	 */
	public DanRFlexibleModel getAngehoerigeFlexibleModel() throws Exception {

		DanRFlexibleModel lMainModel = new DanRFlexibleModel();
		DanRFlexibleModelDef lMainModelDef = new DanRFlexibleModelDef("Main Report", "Main Report", true, 10, null,
				"Main Report", false);
		lMainModel.setModelDef(lMainModelDef);

		DanRFlexibleColumnDef lColumn = null;

		// Main Spalten
		lColumn = new DanRFlexibleColumnDef("Name", String.class, true, 25, null, "Name");
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Straße", String.class, true, 25, null, "Strasse");
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Benachr.", Boolean.class, true, 25, null, "Benachrichtigt");
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Verwandtschaftsgrad", String.class, true, 25, null, "Verwandtschaftsgrad");
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Plz", String.class, true, 25, null, "Postleitzahl");
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Ort", String.class, true, 25, null, "Ort");
		lMainModelDef.addColumnDef(lColumn);
		// Spalten fuer SubComs
		DanRFlexibleModelDef lSubComModelDef = new DanRFlexibleModelDef("SubCom Report", "SubCom Report", true, 10,
				null, "SubCom Report", false);
		lMainModelDef.addColumnDef(lSubComModelDef);
		lColumn = new DanRFlexibleColumnDef("", String.class, true, 25, null, "leer");
		lSubComModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Telefon", String.class, true, 25, null, "Telefon");
		lSubComModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Mobil", String.class, true, 25, null, "Mobil");
		lSubComModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Fax", String.class, true, 25, null, "Fax");
		lSubComModelDef.addColumnDef(lColumn);

		// Spalten fuer SubModel
		DanRFlexibleModelDef lSubModelDef = new DanRFlexibleModelDef("Sub Report", "Sub Report", true, 10, null,
				"Sub Report", false);
		lMainModelDef.addColumnDef(lSubModelDef);
		lColumn = new DanRFlexibleColumnDef("Vollmachten", String.class, true, 25, null, "Vollmachten");
		lSubModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Erteilt von", DanDate.class, true, 25, null, "Erteilt von");
		lSubModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Erteilt bis", DanDate.class, true, 25, null, "Erteilt bis");
		lSubModelDef.addColumnDef(lColumn);

		// Iterieren ueber alle Angehoerige des Bewohners
		Bezugsperson lAngehoerige = null;
		AngehoerigenBeziehung lAngehoerigenBeziehung = null;
		ArrayList lAngehoerigenBeziehungen = angehoerigeNavigationpanel.getModelData();
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		for (i = 0; i < lAngehoerigenBeziehungen.size(); i++) {
			lAngehoerigenBeziehung = (AngehoerigenBeziehung) lAngehoerigenBeziehungen.get(i);
			lAngehoerige = lAngehoerigenBeziehung.getAngehoeriger();
			j = 0;
			StringBuilder lAngehoerigeName = new StringBuilder();
			// A title is prefixed with a trailing space; without one nothing is prefixed.
			lAngehoerigeName.append((lAngehoerige.getTitel() == null) ? "" : lAngehoerige.getTitel().getBezeichnung()
					+ " ");
			lAngehoerigeName.append(lAngehoerige.getNachnameVorname());
			lMainModel.setValueAt(lAngehoerigeName.toString(), i, j++);
			lMainModel.setValueAt(lAngehoerige.getStrasse(), i, j++);
			lMainModel.setValueAt(lAngehoerigenBeziehung.sollBenachrichtigtWerden(), i, j++);
			lMainModel.setValueAt(lAngehoerigenBeziehung.getVerwandtschaftsgrad(), i, j++);
			lMainModel.setValueAt(lAngehoerige.getPostleitzahl(), i, j++);
			lMainModel.setValueAt(lAngehoerige.getOrt(), i, j++);

			// SubCom Daten
			DanRFlexibleModel lSubComModel = new DanRFlexibleModel();
			lSubComModel.setModelDef(lSubComModelDef);
			l = 0;
			k = 0;
			lSubComModel.setValueAt("dienstlich", l, k++);
			lSubComModel.setValueAt(lAngehoerige.getTelefonDienstlich(), l, k++);
			lSubComModel.setValueAt(lAngehoerige.getHandyDienstlich(), l, k++);
			lSubComModel.setValueAt(lAngehoerige.getFaxDienstlich(), l, k++);
			l++;
			k = 0;
			lSubComModel.setValueAt("privat", l, k++);
			lSubComModel.setValueAt(lAngehoerige.getTelefonPrivat(), l, k++);
			lSubComModel.setValueAt(lAngehoerige.getHandyPrivat(), l, k++);
			lSubComModel.setValueAt(lAngehoerige.getFaxPrivat(), l, k++);

			lMainModel.setValueAt(lSubComModel, i, j++);

			// Sub Daten
			DanRFlexibleModel lSubModel = new DanRFlexibleModel();
			lSubModel.setModelDef(lSubModelDef);
			// Vollmachten are read per relationship from the model using the table's
			// expired-entries setting, so the report follows the filter shown on screen.
			ArrayList lVollmachten = getVollmachten(lAngehoerigenBeziehung);

			for (k = 0; k < lVollmachten.size(); k++) {
				Vollmacht lVollmacht = (Vollmacht) lVollmachten.get(k);
				l = 0;
				lSubModel.setValueAt(lVollmacht.getBezeichnung(), k, l);
				l++;
				lSubModel.setValueAt(lVollmacht.getErteiltAm(), k, l);
				l++;
				lSubModel.setValueAt(lVollmacht.getGueltigBis(), k, l);
			}

			lMainModel.setValueAt(lSubModel, i, j++);
		}

		return lMainModel;
	}

	/**
	 * Reads the Vollmachten of one relationship by its id; whether expired ones are included
	 * follows panelVollmachten.
	 */
	public ArrayList getVollmachten(AngehoerigenBeziehung pAngehoerigenBeziehung) throws Exception {
		return ((BewohnerModel) controller.getModel()).readAngehoerigeVollmachten(pAngehoerigenBeziehung.getId(),
				panelVollmachten.getAbgelaufeAnzeigen());
	}

	/**
	 * The default SEPA reference is the fibu number text when that is not null, else the
	 * relative's fibu account number, else an empty string; the fallback assumes the address panel
	 * holds a natural person.
	 */
	private String getDefaultValueMandatsReferenz() {
		String lDefautValueMandant = "";
		String lAbwFibuNr = digitFieldFibunummerBewohnerbeziehung.getText();
		if (lAbwFibuNr != null) {
			lDefautValueMandant = lAbwFibuNr;
		} else {
			NatuerlichePerson person = (NatuerlichePerson) panelAllgemeineDaten.getAdressdata();
			Long lFibuKontoNr = person.getFibuKontoNr();
			if (lFibuKontoNr != null) {
				lDefautValueMandant = lFibuKontoNr.toString();
			}
		}
		return lDefautValueMandant;
	}

	/**
	 * Always true, telling callers that this panel needs the resident's relatives loaded.
	 */
	@Override
	public boolean isLoadAngehoerige() {
		return true;
	}

}
