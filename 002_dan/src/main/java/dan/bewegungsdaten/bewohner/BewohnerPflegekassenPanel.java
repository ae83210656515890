/*
 * Shows and edits the care-insurance relationships (PflegekassenBeziehung) of the resident
 * currently held by the controller. A navigation table on the left selects one relationship. The
 * detail form on the right shows its fund, validity dates, billing and approval contacts,
 * insurance card data, subsidy settings and remarks. setBusinessObject selects the first row and
 * hands it to setPflegekassenBeziehung, which fills the fields. User edits raise action events
 * that end in actionPerformed, which enables saving and refreshes the mask. getSaveDetailData
 * reads the fields back into a new PflegekassenBeziehung. The ignoreActionEvent flag and the
 * controller's ignoreSaveEvents switch are checked by every handler, so field changes made by code
 * are not counted as user edits.
 */
package dan.bewegungsdaten.bewohner;

import dan.bewegungsdaten.bewohner.dialogs.BewohnerPflegekassenHistorieDialog;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.systemproperties.customids.CustomID259479;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.ColumnNames;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanNumberFormatException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanAllgemeineAdressdatenPanel;
import dan.gui.DanBorderTiteledPanel;
import dan.gui.DanButton;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanDigitField;
import dan.gui.DanInstitutionsAdressdatenPanel;
import dan.gui.DanLabel;
import dan.gui.DanMultilineTextField;
import dan.gui.DanMultilineTextFieldScroll;
import dan.gui.DanPanel;
import dan.gui.DanProzentField;
import dan.gui.DanScrollerHandler;
import dan.gui.DanTextField;
import dan.gui.DanYesNoOptionGroup;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailSaveButtonPanel;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanComboBox2Renderer;
import dan.project.ambulant.DanAmbulant;
import dan.rreport.DanRReportTable;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.SerienbriefHandler;
import dan.stammdaten.adressen.WBMailSendHandler;
import dan.stammdaten.businessObjects.Bearbeiter;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.shared.BearbeiterComboBoxModel;
import dan.stammdaten.shared.PflegekassenComboBoxModel;
import dan.stammdaten.shared.PflegekassenFibunummernComboBoxModel;
import dan.util.DanScreenSize;
import dan.util.HelpIdRetrieval;
import dan.util.Uhr;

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
import javax.swing.JLabel;

/**
 * The panel registers itself as the ActionListener of most input fields, so those fields share one
 * path for marking the record as changed. Fields that need extra behaviour get their own listener,
 * which calls actionPerformed after its own checks.
 */
public class BewohnerPflegekassenPanel extends BasicPanel implements ColumnNames, ActionListener, HelpIdRetrieval
{
	private GridBagLayout  		gridBagLayout = new GridBagLayout();
	
	/**
	 * Holds the relationships of the current resident. Its selected object is the record shown in
	 * the form, and getSaveDetailData takes the transaction identification from it. Selecting -1
	 * means no existing row, which is how new-record mode is expressed.
	 */
	protected PflegekassenBeziehungNavigationTablePanel 
								navigationTablePanel = null;
	private DanDetailSaveButtonPanel 
								buttonPanel = null;
	private DanBorderTiteledPanel
								panelPflegekassen = null;
	private GridBagLayout		gridbagPflegekassen = new GridBagLayout();
	private DanLabel			labelNameFibunummer = new DanLabel();
	/**
	 * Selecting a fund here runs comboboxName_ActionPerformed. That handler fills the address
	 * panel and the account-number combo, and narrows both contact lists to the chosen fund. The
	 * field is protected, unlike most others here.
	 */
	protected DanComboBox2 		comboboxName = null;
	/**
	 * A second way to pick the same fund, by its account number.
	 * comboboxFibuNummer_ActionPerformed keeps it in step with comboboxName. It is placed in the
	 * layout only when isTulipanFieldsDisplayAllowed is true, but it is still set and cleared in
	 * every case.
	 */
	private DanComboBox2 		comboboxFibuNummer = null;
	private DanLabel            labelGueltigVonBis = new DanLabel();
	/**
	 * The factory widths 62 and 59 match the widths of comboboxName and comboboxFibuNummer, so the
	 * date fields line up under the two combos in the same grid columns.
	 */
	private DanDateCalendarFieldPanel 
								datefieldGueltigVon = GUIFactory.getFieldDateCalendarPanel(62, null);
	private DanDateCalendarFieldPanel 
								datefieldGueltigBis = GUIFactory.getFieldDateCalendarPanel(59, null);
	private DanButton			buttonHistorie = null;
	private DanInstitutionsAdressdatenPanel 
								panelAllgemeineDaten = null;
	private DanBorderTiteledPanel 
								panelPersonenbezogenDaten = null;
	private GridBagLayout 		gridbagPersonenbezogenDaten = new GridBagLayout();
	private DanLabel			labelFibunummerBewohnerbeziehung = new DanLabel();
	/**
	 * Holds the relationship's own account number. It is loaded from
	 * getBewohnerbeziehungFibuNummer, saved back unless the CustomID259479 branch in
	 * getSaveDetailData supplies the number, and emptied whenever the chosen fund has no account
	 * number.
	 */
	private DanDigitField		digitFieldFibunummerBewohnerbeziehung = new DanDigitField();
	private DanLabel 			labelPapierannahmestelle = new DanLabel();
	private DanYesNoOptionGroup optionGroupPapierannahmestelle = new DanYesNoOptionGroup();
	private DanBorderTiteledPanel 
								panelBearbeiter = null;
	private GridBagLayout 		gridbagBearbeiter = new GridBagLayout();
	private DanLabel            labelRechnungTelefonFax = new DanLabel();
	private DanTextField 		textfieldRechnungAnrede = new DanTextField();
	private DanTextField 		textfieldRechnungVorname = new DanTextField();
	private DanComboBox2 		comboboxRechnungNachname = null;
	/**
	 * The contact list behind comboboxRechnungNachname. setKostentraegerID is called with the
	 * selected fund's id, or with null whenever no fund is selected, so the choices always follow
	 * the fund currently shown.
	 */
	private BearbeiterComboBoxModel
								comboboxModelRechnungBearbeiter = null;
	private DanTextField 		textfieldRechnungTelefon = new DanTextField();
	private DanTextField 		textfieldRechnungFax = new DanTextField();
	private DanTextField	 	textfieldRechnungEMail = new DanTextField();
	/**
	 * The wrapper that WBMailSendHandler builds around textfieldRechnungEMail. The wrapper, not
	 * the bare text field, is placed in the layout and shown or hidden by setRechnungVisible.
	 */
	private JComponent 			iPanelRechnungEMail;
	private DanLabel            labelGenehmigungTelefonFax = new DanLabel();
	private DanTextField 		textfieldGenehmigungAnrede = new DanTextField();
	private DanTextField 		textfieldGenehmigungVorname = new DanTextField();
	private DanComboBox2		comboboxGenehmigungNachname = null;
	private BearbeiterComboBoxModel
								comboboxModelGenehmigungBearbeiter = null;
	private DanTextField 		textfieldGenehmigungTelefon = new DanTextField();
	private DanTextField 		textfieldGenehmigungFax = new DanTextField();
	private DanTextField		textfieldGenehmigungEMail = new DanTextField();
	private JComponent 			iPanelGenehmigungEMail;
	private DanLabel			labelVersicherungskarte = new DanLabel();
	private DanPanel 			panelVersicherungsinfo = new DanPanel();
	private GridBagLayout 		gridbagVersicherungsinfo = new GridBagLayout();
	private DanTextField 		textfieldKartennummer = new DanTextField();
	private DanTextField 		textfieldVersicherungsstatus = new DanTextField();	
	private DanLabel			labelPrivatVersichert = new DanLabel();
	private DanYesNoOptionGroup
								optionGroupPrivatVersichert = new DanYesNoOptionGroup();
	private DanLabel			labelAbwesenheitsmeldungen = new DanLabel();
	private DanYesNoOptionGroup 
								optionGroupAbwesenheitsmeldungen = new DanYesNoOptionGroup();
	private DanLabel 			labelBeihilfe = new DanLabel();
	/**
	 * Stays null until jbInit creates it through GUIFactory.getFieldProzent. No method may use it
	 * before the constructor has finished.
	 */
	private DanProzentField 	prozentfieldBeihilfe = null;
	private DanLabel 			labelBeihilfePlanen = new DanLabel();
	private DanYesNoOptionGroup optionGroupBeihilfeAutomatischPlanen = new DanYesNoOptionGroup();
	private DanLabel 			labelBeihilfetraeger = new DanLabel();
	private DanYesNoOptionGroup optionGroupBeihilfetraeger = new DanYesNoOptionGroup();
	private DanLabel			labelBemerkungen = new DanLabel();
	/**
	 * Declared as DanMultilineTextField but created as the scrolling variant. jbInit casts it to
	 * JComponent when adding it to the layout.
	 */
	private DanMultilineTextField	
								multilineTextfieldBemerkungen = new DanMultilineTextFieldScroll();
	private DanMultilineTextField	
								iMultilineTextfieldBemerkungenRechnung = new DanMultilineTextFieldScroll();
	private DanLabel 			labelSeparateRechnung = new DanLabel();
	private DanYesNoOptionGroup optionGroupSeparateRechnung = new DanYesNoOptionGroup();

	/**
	 * Panels that SerienbriefHandler builds around the two last-name combos. Like the mail
	 * wrappers, these are what the layout holds and what setRechnungVisible toggles.
	 */
	private DanPanel 			iPanelRechnungSerienbrief = null;
	private DanPanel 			iPanelGenehmigungSerienbrief = null;

	/**
	 * Set to true by the two fund-combo handlers while they change other fields themselves. Every
	 * handler that checks it then returns at once, so those changes neither recurse into another
	 * fund lookup nor mark the record as changed.
	 */
	private boolean				ignoreActionEvent = false;
	// Achtung Falle: Ist true, wird auf die leeren GUI gesetzt. Ansonsten nicht !!!!
	private boolean				isNewData = false;
	/**
	 * Attached to the address panel and both fund combos. A press on one of the listed input field
	 * types clears ignoreActionEvent.
	 */
	private MouseListener		lMouse;
	/**
	 * The relationship's account number as last loaded by setPflegekassenBeziehung, or null after
	 * a null relationship. restoreLastFibuNr writes it back into the digit field.
	 */
	private Long				lastFibuNr;
	
	/**
	 * Set only by getSaveDetailData, and only when DanAmbulant is active and its billing licence
	 * is valid. Otherwise it keeps its previous value until resetNewKostentraegerBeziehung sets it
	 * to null.
	 */
	private PflegekassenBeziehung
								iNewKostentraegerBeziehung;

	/**
	 * changeSeparateRechnung acts only while this object's getGueltigVon is not null. Otherwise
	 * the separate-invoice option keeps whatever state the other methods give it.
	 */
	private KostenaufteilungID47370_GueltigVon
								iKostenaufteilungID47370_GueltigVon;

	/**
	 * Builds the panel for register 10. The navigation table, the button panel and the address
	 * panel are created before jbInit because jbInit configures them and places them in the
	 * layout. An exception from jbInit is shown through the controller and not rethrown, so
	 * construction still returns.
	 */
	public BewohnerPflegekassenPanel(BasicController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		
		// changeSeparateRechnung reads this number back through getRegisterNr to check the modify
		// right.
		setRegisterNr(10);
		
		// When the pressed component is a text, multiline, digit, percent or date field,
		// ignoreActionEvent is cleared, so the user's next edit in that field is handled as a
		// change again.
		lMouse = new MouseAdapter()
		{
			public void mousePressed(MouseEvent pEvent)
			{
				if (pEvent.getSource() instanceof DanTextField
						|| pEvent.getSource() instanceof DanMultilineTextField
						|| pEvent.getSource() instanceof DanDigitField
						|| pEvent.getSource() instanceof DanProzentField
						|| pEvent.getSource() instanceof DanDateCalendarFieldPanel)
					BewohnerPflegekassenPanel.this.ignoreActionEvent = false;
			}
		};

		// The controller is cast to BewohnerController here and in several handlers, so this panel
		// works only with that controller type.
		navigationTablePanel = new PflegekassenBeziehungNavigationTablePanel(this, (BewohnerController)controller, resources);
		buttonPanel = new DanDetailSaveButtonPanel(controller);
		// The save buttons start from the modify right of this tab. updatePanel refines their
		// state later.
		buttonPanel.updatePanel(controller.isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_PFLEGEKASSEN));
		// The same permission controls whether the address panel may create and change entries,
		// and it is passed into every combo model built in jbInit.
		boolean isNeuerfassenErlaubt = ((BewohnerController)controller).isPflegekassenManipulierenErlaubt();
		panelAllgemeineDaten = new DanInstitutionsAdressdatenPanel(controller,
			isNeuerfassenErlaubt, isNeuerfassenErlaubt,
			StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE);
		panelAllgemeineDaten.addMouseListener(lMouse);

		try
		{
			// Created inside the try, so a failure here is reported like a layout failure, and
			// jbInit is then skipped.
			iKostenaufteilungID47370_GueltigVon = new KostenaufteilungID47370_GueltigVon();
			jbInit();
		}
		catch(Exception e)
		{
			controller.findAndShowErrorMessage(e);
		}
	}

	/**
	 * Creates every component, wires its listeners and lays out three bordered panels: fund,
	 * personal data and contacts. Which rows appear depends on isTulipanFieldsDisplayAllowed,
	 * isAmbulantGestartet, DanAmbulant's licence and active state, and TulZZ2. A component left
	 * out of the layout still exists and is still loaded and saved. For example,
	 * optionGroupSeparateRechnung is always written by getSaveDetailData.
	 */
	private void jbInit() throws Exception
	{
		setFocusCycleRoot(true);

		// Minimum, maximum and preferred sizes are all set to 135 by 400, so the navigation column
		// keeps a fixed width.
		navigationTablePanel.setMaximumSize(new Dimension(135, 400));
		navigationTablePanel.setMinimumSize(new Dimension(135, 400));
		navigationTablePanel.setPreferredSize(new Dimension(135, 400));
		buttonPanel.setDeleteButtonToolTipText(resources.getString("button.pflegekasse.buttonpanel.delete.tooltipText"));
		// Detail actions from the button panel go to a PflegekassenListener created for this
		// panel.
		buttonPanel.setDanDetailListener(new PflegekassenListener(this,null));

		// The label names the account number only when the same flag also adds comboboxFibuNummer
		// to the layout, further down in jbInit.
		if (controller.isTulipanFieldsDisplayAllowed())
			labelNameFibunummer.setText(resources.getString("label.pflegekasse.nameFibunummer") + ":");
		else
			labelNameFibunummer.setText(resources.getString("label.pflegekasse.name") + ":");

		labelNameFibunummer.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelNameFibunummer.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelNameFibunummer.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));

		// The model receives the manipulate permission from BewohnerController. Its list of funds
		// is reloaded with requery in comboboxFibuNummer_ActionPerformed.
		comboboxName = new DanComboBox2(
				new PflegekassenComboBoxModel(controller, 
					((BewohnerController)controller).isPflegekassenManipulierenErlaubt(), false));
		comboboxName.setMaximumSize(new Dimension(62, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxName.setMinimumSize(new Dimension(62, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxName.setPreferredSize(new Dimension(62, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxName.setName("Name");
		// The ignore checks sit in comboboxName_ActionPerformed, so this listener only forwards
		// the event.
		comboboxName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent pE)
			{
				comboboxName_ActionPerformed(pE);
			}
		});
		comboboxName.addMouseListener(lMouse);
		// In the drop-down list, each fund with an account number is shown with that number in
		// front of the base renderer's text. For example, account 4711 and text "Kasse Nord" give
		// "4711 Kasse Nord". Entries that are not a Pflegekasse, or that have no number, keep the
		// base text.
		comboboxName.setPopupRenderer(new DanComboBox2Renderer()
		{
			protected void setText(JLabel pLabel, Object pValue)
			{
				super.setText(pLabel, pValue);
				// Fibu-Nummer der Pflegekasse vor den Namen stellen
				if (pValue instanceof Pflegekasse && ((Pflegekasse)pValue).getFibuKontoNr() != null)
				{
					pLabel.setText(((Pflegekasse)pValue).getFibuKontoNr() + " " + pLabel.getText());
				}
			}
		});


		comboboxFibuNummer = new DanComboBox2(
				new PflegekassenFibunummernComboBoxModel(controller, 
					((BewohnerController)controller).isPflegekassenManipulierenErlaubt(), false));
		comboboxFibuNummer.setMaximumSize(new Dimension(59, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxFibuNummer.setMinimumSize(new Dimension(59, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxFibuNummer.setPreferredSize(new Dimension(59, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxFibuNummer.setName("Fibu_Nr");
		// The ignore flags are checked both here and inside comboboxFibuNummer_ActionPerformed, so
		// direct calls to the handler are guarded as well.
		comboboxFibuNummer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent pE)
			{
				if (controller.ignoreSaveEvents() ||
					ignoreActionEvent)
				{
					return;
				}
				comboboxFibuNummer_ActionPerformed(pE);
			}
		});
		comboboxFibuNummer.addMouseListener(lMouse);
		
		labelGueltigVonBis.setText(resources.getString("label.pflegekasse.gueltigVonBis") + ":");
		labelGueltigVonBis.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelGueltigVonBis.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelGueltigVonBis.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));

		datefieldGueltigVon.setMaximumSize(new Dimension(62, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldGueltigVon.setMinimumSize(new Dimension(62, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldGueltigVon.setPreferredSize(new Dimension(62, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldGueltigVon.setText("");
		datefieldGueltigVon.setName("Gueltig_von");
		datefieldGueltigVon.addActionListener(this);

		datefieldGueltigBis.setMaximumSize(new Dimension(59, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldGueltigBis.setMinimumSize(new Dimension(59, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldGueltigBis.setPreferredSize(new Dimension(59, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldGueltigBis.setText("");
		datefieldGueltigBis.setName("Gueltig_bis");
		datefieldGueltigBis.addActionListener(this);
		
		// The button opens BewohnerPflegekassenHistorieDialog for the current resident through
		// buttonHistorie_ActionPerformed. updatePanel enables it only while a resident is loaded.
		buttonHistorie = GUIFactory.getButtonHistorie(resources.getString("dialog.bewohnerPflegekassenHistorie.titel"),
			new ActionListener()
		{
			public void actionPerformed(ActionEvent pE)
			{
				buttonHistorie_ActionPerformed();
			}
		});

		// The label is 2 pixels wider than the standard left label width, so it aligns inside the
		// personal-data panel.
		labelFibunummerBewohnerbeziehung.setText(resources.getString("label.pflegekasse.fibunummer") + ":");
		labelFibunummerBewohnerbeziehung.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth + 2, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelFibunummerBewohnerbeziehung.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth + 2, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelFibunummerBewohnerbeziehung.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth + 2, GUIFactory.STANDARD_FIELD_HEIGHT));

		digitFieldFibunummerBewohnerbeziehung.setMaximumSize(new Dimension(60, GUIFactory.STANDARD_FIELD_HEIGHT));
		digitFieldFibunummerBewohnerbeziehung.setMinimumSize(new Dimension(60, GUIFactory.STANDARD_FIELD_HEIGHT));
		digitFieldFibunummerBewohnerbeziehung.setPreferredSize(new Dimension(60, GUIFactory.STANDARD_FIELD_HEIGHT));
		// A typed number counts as an edit only through the shared actionPerformed. This field has
		// no handler of its own.
		digitFieldFibunummerBewohnerbeziehung.addActionListener(this);
		digitFieldFibunummerBewohnerbeziehung.setName(resources.getString("label.pflegekasse.fibunummer"));

		labelPapierannahmestelle.setText(resources.getString("label.pflegekasse.papierannahmestelle") + ":");
		labelPapierannahmestelle.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin + 70, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelPapierannahmestelle.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin + 70, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelPapierannahmestelle.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin + 70, GUIFactory.STANDARD_FIELD_HEIGHT));

		optionGroupPapierannahmestelle.setMaximumSize(new Dimension(60, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPapierannahmestelle.setMinimumSize(new Dimension(60, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPapierannahmestelle.setPreferredSize(new Dimension(60, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPapierannahmestelle.addActionListener(this);
		optionGroupPapierannahmestelle.setName(resources.getString("label.pflegekasse.papierannahmestelle"));

		// The Beihilfeträger label and option group are set up only under a valid ambulant billing
		// licence. Without it they stay empty and out of the layout, but setPflegekassenBeziehung
		// and getSaveDetailData still use them whenever isAmbulantGestartet is true.
		if (DanAmbulant.isLicenceAmbulantAbrechnungValid())
		{
			labelBeihilfetraeger.setText(resources.getString("label.pflegekasse.beihilfetraeger") + ":");
			GUIFactory.setComponentSize(labelBeihilfetraeger);
			optionGroupBeihilfetraeger.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
			optionGroupBeihilfetraeger.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
			optionGroupBeihilfetraeger.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
			// doOptionBeihilfetraeger_ActionPerformed both marks the change and enforces that the
			// option and the subsidy percentage exclude each other.
			optionGroupBeihilfetraeger.addActionListener(pE->doOptionBeihilfetraeger_ActionPerformed(pE));
			optionGroupBeihilfetraeger.setName("Beihilfeträger");
		}

		labelRechnungTelefonFax.setText(resources.getString("label.pflegekasse.rechnungTelefonFax") + ":");
		labelRechnungTelefonFax.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth - 4, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelRechnungTelefonFax.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth - 4, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelRechnungTelefonFax.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth - 4, GUIFactory.STANDARD_FIELD_HEIGHT));

		textfieldRechnungAnrede.setMaximumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungAnrede.setMinimumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungAnrede.setPreferredSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungAnrede.setName("Rechnung_Anrede");
	
		textfieldRechnungVorname.setMaximumSize(new Dimension(58, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungVorname.setMinimumSize(new Dimension(58, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungVorname.setPreferredSize(new Dimension(58, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungVorname.setText("");
		textfieldRechnungVorname.setName("Rechnung_Vorname");

		// The true flag differs from the false passed to the fund models. Both contact models are
		// built the same way, so billing and approval contacts come from the same kind of list.
		comboboxModelRechnungBearbeiter = new BearbeiterComboBoxModel(controller, 
			((BewohnerController)controller).isPflegekassenManipulierenErlaubt(), true);
		comboboxRechnungNachname = new DanComboBox2(comboboxModelRechnungBearbeiter);
		comboboxRechnungNachname.setMaximumSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxRechnungNachname.setMinimumSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxRechnungNachname.setPreferredSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxRechnungNachname.setName("Rechnung_Name");
		comboboxRechnungNachname.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent pE)
			{
				comboboxRechnungNachname_ActionPerformed(pE);
			}
		});
		// Reads the selected last name and, when the full selection is a Bearbeiter, its first
		// name, and writes them into the label. It then calls the base renderer's setText with the
		// value. A selection that is not a Bearbeiter contributes an empty first name.
		comboboxRechnungNachname.setTextFieldRenderer(new DanComboBox2Renderer()
		{
			protected void setText(JLabel pLabel, Object pValue)
			{
				String lValue = (String)comboboxRechnungNachname.getSelectedItem();
				String lPrefix;
				if(comboboxRechnungNachname.getSelectedItemFull() instanceof Bearbeiter)
				{
					lPrefix = ((Bearbeiter)comboboxRechnungNachname.getSelectedItemFull()).getVorname();
				}
				else
				{
					lPrefix = "";
				}
				if (lValue != null && lPrefix != null)
				{
					pLabel.setText(lValue + lPrefix);
				}
				super.setText(pLabel, pValue);
			}
		});

		// The serienbrief wrapper is built around the combo after the combo's renderer and
		// listener are set, so the wrapped component already carries them.
		iPanelRechnungSerienbrief = new SerienbriefHandler(controller, comboboxRechnungNachname)
				.buildSerienbriefPanel();

		textfieldRechnungTelefon.setMaximumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungTelefon.setMinimumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungTelefon.setPreferredSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungTelefon.setText("");
		textfieldRechnungTelefon.setName("Rechnung_Tel");

		textfieldRechnungFax.setMaximumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungFax.setMinimumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungFax.setPreferredSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungFax.setText("");
		textfieldRechnungFax.setName("Rechnung_Fax");

		textfieldRechnungEMail.setMaximumSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungEMail.setMinimumSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungEMail.setPreferredSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungEMail.setText("");
		textfieldRechnungEMail.setName("Rechnung_EMail");
		// The mail wrapper takes the finished text field. Later setText calls on
		// textfieldRechnungEMail still feed the field shown inside the wrapper.
		iPanelRechnungEMail = new WBMailSendHandler(controller, textfieldRechnungEMail)
				.buildMailPanel();

		labelGenehmigungTelefonFax.setText(resources.getString("label.pflegekasse.genehmigungTelefonFax") + ":");
		labelGenehmigungTelefonFax.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth - 4, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelGenehmigungTelefonFax.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth - 4, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelGenehmigungTelefonFax.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth - 4, GUIFactory.STANDARD_FIELD_HEIGHT));

		textfieldGenehmigungAnrede.setMaximumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungAnrede.setMinimumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungAnrede.setPreferredSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungAnrede.setName("Genehmigung_Anrede");
		
		textfieldGenehmigungVorname.setMaximumSize(new Dimension(58, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungVorname.setMinimumSize(new Dimension(58, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungVorname.setPreferredSize(new Dimension(58, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungVorname.setText("");
		textfieldGenehmigungVorname.setName("Genehmigung_Vorname");
		
		comboboxModelGenehmigungBearbeiter = new BearbeiterComboBoxModel(controller, 
			((BewohnerController)controller).isPflegekassenManipulierenErlaubt(), true);
		comboboxGenehmigungNachname = new DanComboBox2(comboboxModelGenehmigungBearbeiter);
		comboboxGenehmigungNachname.setMaximumSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxGenehmigungNachname.setMinimumSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxGenehmigungNachname.setPreferredSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxGenehmigungNachname.setName("Genehmigung_Nachname");
		comboboxGenehmigungNachname.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent pE)
			{
				comboboxGenehmigungNachname_ActionPerformed(pE);
			}
		});
		// Same renderer logic as for the billing contact, applied to the approval contact combo.
		comboboxGenehmigungNachname.setTextFieldRenderer(new DanComboBox2Renderer()
		{
			protected void setText(JLabel pLabel, Object pValue)
			{
				String lValue = (String)comboboxGenehmigungNachname.getSelectedItem();
				String lPrefix;
				if(comboboxGenehmigungNachname.getSelectedItemFull() instanceof Bearbeiter)
				{
					lPrefix = ((Bearbeiter)comboboxGenehmigungNachname.getSelectedItemFull()).getVorname();
				}
				else
				{
					lPrefix = "";
				}
				if (lValue != null && lPrefix != null)
				{
					pLabel.setText(lValue + lPrefix);
				}
				super.setText(pLabel, pValue);
			}
		});
		iPanelGenehmigungSerienbrief = new SerienbriefHandler(controller, comboboxGenehmigungNachname)
				.buildSerienbriefPanel();

		textfieldGenehmigungTelefon.setMaximumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungTelefon.setMinimumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungTelefon.setPreferredSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungTelefon.setText("");
		textfieldGenehmigungTelefon.setName("Genehmigung_Tel");

		textfieldGenehmigungFax.setMaximumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungFax.setMinimumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungFax.setPreferredSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungFax.setText("");
		textfieldGenehmigungFax.setName("Genehmigung_Fax");

		textfieldGenehmigungEMail.setMaximumSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungEMail.setMinimumSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungEMail.setPreferredSize(new Dimension(80, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungEMail.setText("");
		textfieldGenehmigungEMail.setName("Genehmigung_EMail");
		iPanelGenehmigungEMail = new WBMailSendHandler(controller, textfieldGenehmigungEMail)
				.buildMailPanel();

		labelVersicherungskarte.setText(resources.getString("label.pflegekasse.versicherungskarte") + ":");
		labelVersicherungskarte.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelVersicherungskarte.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelVersicherungskarte.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));

		textfieldKartennummer.setMaximumSize(new Dimension(110, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldKartennummer.setMinimumSize(new Dimension(110, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldKartennummer.setPreferredSize(new Dimension(110, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldKartennummer.setText("");
		textfieldKartennummer.setName("Kartennr");
		textfieldKartennummer.addActionListener(this);
		
		// The width comes from the font handler's getWidthMask(72), so this field scales with the
		// active font instead of using a fixed pixel count.
		textfieldVersicherungsstatus.setMaximumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(72), GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldVersicherungsstatus.setMinimumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(72), GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldVersicherungsstatus.setPreferredSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(72), GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldVersicherungsstatus.setText("");
		textfieldVersicherungsstatus.setName("Status");
		textfieldVersicherungsstatus.addActionListener(this);
		// A second listener upper-cases the status text the user types, for example "abc" becomes
		// "ABC". It skips this while ignore flags are set, so text loaded from a relationship is
		// shown as stored.
		textfieldVersicherungsstatus.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent pE)
			{
				if (controller.ignoreSaveEvents() ||
					ignoreActionEvent)
				{
					return;
				}
				textfieldVersicherungsstatus.setText(textfieldVersicherungsstatus.getText().toUpperCase());
			}
		});
		
		labelPrivatVersichert.setText(resources.getString("label.pflegekasse.privatVersichert") + ":");
		GUIFactory.setComponentSize(labelPrivatVersichert);
		int lWidth = 20;
		optionGroupPrivatVersichert.setMaximumSize(new Dimension(lWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPrivatVersichert.setMinimumSize(new Dimension(lWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPrivatVersichert.setPreferredSize(new Dimension(lWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPrivatVersichert.addActionListener(this);
		optionGroupPrivatVersichert.setName("privat_versichert");

		labelAbwesenheitsmeldungen.setText(resources.getString("label.pflegekasse.abwesenheitsmeldungen") + ":");
		GUIFactory.setComponentSize(labelAbwesenheitsmeldungen);
		optionGroupAbwesenheitsmeldungen.setMaximumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupAbwesenheitsmeldungen.setMinimumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupAbwesenheitsmeldungen.setPreferredSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupAbwesenheitsmeldungen.addActionListener(this);
		optionGroupAbwesenheitsmeldungen.setName("Abwesenheitsmeldung");

		// Replaces the label created in the field initializer. From here on labelBeihilfe is the
		// factory label, which is the one placed in the layout and read by requestFieldFocus.
		labelBeihilfe = GUIFactory.getLabel(resources.getString("label.pflegekasse.beihilfe"));
		// The percentage field has its own handler, which calls actionPerformed and then switches
		// the auto-plan and Beihilfeträger options on or off to match.
		prozentfieldBeihilfe = GUIFactory.getFieldProzent(30, new ActionListener()
		{
			public void actionPerformed(ActionEvent pE)
			{
				prozentfieldBeihilfe_ActionPerformed(pE);
			}
		});
		prozentfieldBeihilfe.setName("Beihilfe");
		
		labelBeihilfePlanen.setText(resources.getString("label.pflegekasse.beihilfePlanen") + ":");
		labelBeihilfePlanen.setMaximumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(90), GUIFactory.STANDARD_FIELD_HEIGHT));
		labelBeihilfePlanen.setMinimumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(90), GUIFactory.STANDARD_FIELD_HEIGHT));
		labelBeihilfePlanen.setPreferredSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(90), GUIFactory.STANDARD_FIELD_HEIGHT));
		
		optionGroupBeihilfeAutomatischPlanen.setMaximumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupBeihilfeAutomatischPlanen.setMinimumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupBeihilfeAutomatischPlanen.setPreferredSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupBeihilfeAutomatischPlanen.addActionListener(this);
		optionGroupBeihilfeAutomatischPlanen.setName("Beihilfe");
		
		// Outside the ambulant start, the separate-invoice option is prepared here and starts
		// disabled. Only changeSeparateRechnung enables it, once a subsidy percentage or private
		// insurance is present.
		if ( ! controller.isAmbulantGestartet())
		{
			labelSeparateRechnung.setText(resources.getString("label.CLKO_SEPARATE_RECHNUNG_KZ") + ":");
			GUIFactory.setComponentSize(labelSeparateRechnung);
			optionGroupSeparateRechnung.setMaximumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
			optionGroupSeparateRechnung.setMinimumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
			optionGroupSeparateRechnung.setPreferredSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
			optionGroupSeparateRechnung.addActionListener(this);
			optionGroupSeparateRechnung.setName("SeparateRechnung");
			optionGroupSeparateRechnung.setEnabled(false);
		}

		labelBemerkungen.setText(resources.getString("label.pflegekasse.bemerkungen") + ":");
		labelBemerkungen.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelBemerkungen.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelBemerkungen.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		
		multilineTextfieldBemerkungen.setMaximumSize(new Dimension(140, 50));
		multilineTextfieldBemerkungen.setMinimumSize(new Dimension(140, 50));
		multilineTextfieldBemerkungen.setPreferredSize(new Dimension(140, 50));
		multilineTextfieldBemerkungen.setText("");
		multilineTextfieldBemerkungen.setName("Bemerkung");
		multilineTextfieldBemerkungen.addActionListener(this);

		iMultilineTextfieldBemerkungenRechnung.setMaximumSize(new Dimension(140, 50));
		iMultilineTextfieldBemerkungenRechnung.setMinimumSize(new Dimension(140, 50));
		iMultilineTextfieldBemerkungenRechnung.setPreferredSize(new Dimension(140, 50));
		iMultilineTextfieldBemerkungenRechnung.setText("");
		iMultilineTextfieldBemerkungenRechnung.setName("Bemerkung_Rechnung");
		iMultilineTextfieldBemerkungenRechnung.addActionListener(this);

		// Row 0 holds the billing contact and row 1 the approval contact. The columns are label,
		// salutation, first name, serienbrief wrapper with the last-name combo, phone, fax and
		// mail wrapper. The mail column has weight 0.5 and so takes most of the extra width.
		panelBearbeiter = new DanBorderTiteledPanel("  " + resources.getString("frame.krankenkasse.personenbezogeneDaten.bearbeiter") + "  ");
		panelBearbeiter.setLayout(gridbagBearbeiter);
		panelBearbeiter.add(labelRechnungTelefonFax, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
		panelBearbeiter.add(textfieldRechnungAnrede, new GridBagConstraints(1, 0, 1, 1, 0.05, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		panelBearbeiter.add(textfieldRechnungVorname, new GridBagConstraints(2, 0, 1, 1, 0.1, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		panelBearbeiter.add(iPanelRechnungSerienbrief, new GridBagConstraints(3, 0, 1, 1, 0.1, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		panelBearbeiter.add(textfieldRechnungTelefon, new GridBagConstraints(4, 0, 1, 1, 0.05, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		panelBearbeiter.add(textfieldRechnungFax, new GridBagConstraints(5, 0, 1, 1, 0.05, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 2), 0, 0));
		panelBearbeiter.add(iPanelRechnungEMail, new GridBagConstraints(6, 0, 1, 1, 0.5, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 2), 0, 0));

		panelBearbeiter.add(labelGenehmigungTelefonFax, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 2, 0), 0, 0));
		panelBearbeiter.add(textfieldGenehmigungAnrede, new GridBagConstraints(1, 1, 1, 1, 0.05, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 2, 0), 0, 0));
		panelBearbeiter.add(textfieldGenehmigungVorname, new GridBagConstraints(2, 1, 1, 1, 0.1, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 2, 0), 0, 0));
		panelBearbeiter.add(iPanelGenehmigungSerienbrief, new GridBagConstraints(3, 1, 1, 1, 0.1, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 2, 0), 0, 0));
		panelBearbeiter.add(textfieldGenehmigungTelefon, new GridBagConstraints(4, 1, 1, 1, 0.05, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 2, 0), 0, 0));
		panelBearbeiter.add(textfieldGenehmigungFax, new GridBagConstraints(5, 1, 1, 1, 0.05, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 2, 2), 0, 0));
		panelBearbeiter.add(iPanelGenehmigungEMail, new GridBagConstraints(6, 1, 1, 1, 0.5, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 2, 2), 0, 0));

		// Card number and insurance status sit side by side, which is why requestFieldFocus names
		// the card label for both fields.
		panelVersicherungsinfo.setLayout(gridbagVersicherungsinfo);
		panelVersicherungsinfo.add(textfieldKartennummer, new GridBagConstraints(0, 0, 1, 1, 0.04, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panelVersicherungsinfo.add(textfieldVersicherungsstatus, new GridBagConstraints(1, 0, 1, 1, 0.03, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));

		panelPersonenbezogenDaten = new DanBorderTiteledPanel("  " + resources.getString("frame.pflegekasse.personenbezogeneDaten") + "  ");
		panelPersonenbezogenDaten.setLayout(gridbagPersonenbezogenDaten);

		// Row 0 of the personal-data panel exists only under the Tulipan display flag. It shows
		// the relationship's account number and, when DanAmbulant is not active, the paper-office
		// option next to it.
		if (controller.isTulipanFieldsDisplayAllowed())
		{
			panelPersonenbezogenDaten.add(labelFibunummerBewohnerbeziehung, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
			DanPanel lPanelAbwPapier = GUIFactory.getPanelSub();
			lPanelAbwPapier.add(digitFieldFibunummerBewohnerbeziehung, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			if (!DanAmbulant.isActive())
			{
				lPanelAbwPapier.add(labelPapierannahmestelle, new GridBagConstraints(1, 0, 1, 1, 0.1, 0.1,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				lPanelAbwPapier.add(optionGroupPapierannahmestelle, new GridBagConstraints(2, 0, 1, 1, 0.1, 0.1,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			panelPersonenbezogenDaten.add(lPanelAbwPapier, new GridBagConstraints(1, 0, 4, 1, 1.0, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		}
		panelPersonenbezogenDaten.add(labelVersicherungskarte, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		panelPersonenbezogenDaten.add(panelVersicherungsinfo, new GridBagConstraints(1, 2, 2, 1, 0.1, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 3), 0, 0));

		panelPersonenbezogenDaten.add(labelPrivatVersichert, new GridBagConstraints(3, 2, 2, 1, 0.0, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		panelPersonenbezogenDaten.add(optionGroupPrivatVersichert, new GridBagConstraints(5, 2, 2, 1, 0.2, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 2), 0, 0));
		// Outside the ambulant start, the absence-notice option is in row 3. With the Tulipan flag
		// it moves to columns 3 to 6 and leaves columns 0 to 2 empty; without it, it starts at
		// column 0.
		if (!controller.isAmbulantGestartet())
		{
			if (controller.isTulipanFieldsDisplayAllowed())
			{
				panelPersonenbezogenDaten.add(labelAbwesenheitsmeldungen, new GridBagConstraints(3, 3, 2, 1, 0.0, 0.1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
				panelPersonenbezogenDaten.add(optionGroupAbwesenheitsmeldungen, new GridBagConstraints(5, 3, 2, 1, 0.1, 0.1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 2), 0, 0));
			}
			else
			{
				panelPersonenbezogenDaten.add(labelAbwesenheitsmeldungen, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
				panelPersonenbezogenDaten.add(optionGroupAbwesenheitsmeldungen, new GridBagConstraints(1, 3, 2, 1, 0.1, 0.1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 2), 0, 0));
			}
			// The subsidy sub-panel holds the percentage, the plan label and the auto-plan option.
			// It is placed with the separate-invoice option in row 4.
			if (controller.isTulipanFieldsDisplayAllowed())
			{
				panelPersonenbezogenDaten.add(labelBeihilfe, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
				DanPanel lPanelSub = GUIFactory.getPanelSub();
				lPanelSub.addToPanel(prozentfieldBeihilfe				, 0, 0, 1, HORIZONTAL);
				lPanelSub.addToPanel(labelBeihilfePlanen				, 1, 0, 1, NONE);
				lPanelSub.addToPanel(optionGroupBeihilfeAutomatischPlanen, 2, 0, 1, NONE);
				GUIFactory.setComponentSize(lPanelSub, 200);
				panelPersonenbezogenDaten.add(lPanelSub, new GridBagConstraints(1, 4, 2, 1, 0.1, 0.1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 2), 0, 0));
				
				panelPersonenbezogenDaten.add(labelSeparateRechnung, new GridBagConstraints(3, 4, 2, 1, 0.0, 0.1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
				panelPersonenbezogenDaten.add(optionGroupSeparateRechnung, new GridBagConstraints(5, 4, 2, 1, 0.1, 0.1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 2), 0, 0));
			}
		}
		
		
		// With a valid ambulant billing licence, row 4 gets a new subsidy sub-panel and the
		// Beihilfeträger option in columns 3 to 6. A Swing component has only one parent, so
		// adding labelBeihilfe and the subsidy widgets again moves them out of any sub-panel built
		// in the block above.
		if (DanAmbulant.isLicenceAmbulantAbrechnungValid())
		{
			if (controller.isTulipanFieldsDisplayAllowed())
			{
				panelPersonenbezogenDaten.add(labelBeihilfe, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
				DanPanel lPanelSub = GUIFactory.getPanelSub();
				lPanelSub.addToPanel(prozentfieldBeihilfe				, 0, 0, 1, HORIZONTAL);
				lPanelSub.addToPanel(labelBeihilfePlanen				, 1, 0, 1, NONE);
				lPanelSub.addToPanel(optionGroupBeihilfeAutomatischPlanen, 2, 0, 1, NONE);
				panelPersonenbezogenDaten.add(lPanelSub, new GridBagConstraints(1, 4, 2, 1, 0.1, 0.1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 2), 0, 0));
			}
			panelPersonenbezogenDaten.add(labelBeihilfetraeger, new GridBagConstraints(3, 4, 2, 1, 0.0, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
			panelPersonenbezogenDaten.add(optionGroupBeihilfetraeger, new GridBagConstraints(5, 4, 2, 1, 0.2, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 2), 0, 0));
		}

		// Row 5 has weighty 1.0, so the remarks field takes the spare vertical space of the
		// personal-data panel.
		panelPersonenbezogenDaten.add(labelBemerkungen, new GridBagConstraints(0, 5, 1, 1, 0.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 2, 0), 0, 0));
		panelPersonenbezogenDaten.add((JComponent)multilineTextfieldBemerkungen, new GridBagConstraints(1, 5, 6, 1, 0.3, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 2, 2), 0, 0));
		// The label and field for invoice remarks are shown only for TulZZ2 or an active
		// DanAmbulant. The field is loaded, cleared and saved in every case.
		if (DanProgram.TulZZ2.isActive() ||
				DanAmbulant.isActive())
		{
			DanLabel lLabel = GUIFactory.getLabel(resources.getString("label.CLKO_BEMERKUNG_RECHNUNG"));
			GUIFactory.setComponentSize(lLabel, new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
			panelPersonenbezogenDaten.add(lLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 2, 0), 0, 0));
			panelPersonenbezogenDaten.add((JComponent)iMultilineTextfieldBemerkungenRechnung, new GridBagConstraints(1, 6, 6, 1, 0.3, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 2, 2), 0, 0));
		}

		// The outer fund panel stacks, from top to bottom: name, account and history button;
		// validity dates; the address panel; the personal-data panel.
		panelPflegekassen = new DanBorderTiteledPanel(
				"  " + resources.getString("frame.pflegekasse") + "  ");
		panelPflegekassen.setLayout(gridbagPflegekassen);
		panelPflegekassen.add(labelNameFibunummer, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
		panelPflegekassen.add(comboboxName, new GridBagConstraints(1, 0, 2, 1, 0.1, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		if (controller.isTulipanFieldsDisplayAllowed())
			panelPflegekassen.add(comboboxFibuNummer, new GridBagConstraints(3, 0, 2, 1, 0.1, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		// The history button spans two rows and is anchored to the north-east, so it sits beside
		// both the combo row and the date row.
		panelPflegekassen.add(buttonHistorie, new GridBagConstraints(5, 0, 2, 2, 0.1, 0.1,
			GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
		panelPflegekassen.add(labelGueltigVonBis, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		panelPflegekassen.add(datefieldGueltigVon, new GridBagConstraints(1, 1, 2, 1, 0.1, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 0, 0));
		panelPflegekassen.add(datefieldGueltigBis, new GridBagConstraints(3, 1, 2, 1, 0.1, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 0, 0));
		
		panelPflegekassen.add(panelAllgemeineDaten, new GridBagConstraints(0, 2, 7, 1, 1.0, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panelPflegekassen.add(panelPersonenbezogenDaten, new GridBagConstraints(0, 3, 7, 1, 1.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// The contacts panel goes into row 1 of the personal-data panel. Its negative top inset of
		// 3 pulls it up against row 0.
		panelPersonenbezogenDaten.add(panelBearbeiter, new GridBagConstraints(0, 1, 7, 1, 0.4, 0.1,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
			new Insets(-3, 0, 0, 0), 0, 0));

		// The fund panel is wrapped for scrolling. On screens that need extra scrolling, both the
		// wrapper and the panel get fixed sizes, so the scroll bars appear instead of the content
		// shrinking.
		JComponent lWrappedScroll = new DanScrollerHandler(panelPflegekassen).buildWrapper();
		if (DanScreenSize.getInstance().isExtraScrolling())
		{
			GUIFactory.setComponentSize(lWrappedScroll, 690);
			GUIFactory.setComponentSize(panelPflegekassen, 650, 400);
		}
		
		// Top level grid: the button panel at top left, the navigation table below it, and the
		// scroll wrapper spanning both rows on the right.
		this.setLayout(gridBagLayout);
		this.add(buttonPanel, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
		this.add(navigationTablePanel, new GridBagConstraints(0, 1, 1, 1, 0.1, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
		this.add(lWrappedScroll, new GridBagConstraints(1, 0, 1, 2, 1.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
	}

	/**
	 * Sets the digit field back to the account number of the relationship last loaded. After a
	 * null relationship that value is null.
	 */
	public void restoreLastFibuNr()
	{
		digitFieldFibunummerBewohnerbeziehung.setText(lastFibuNr);
	}
	
	/**
	 * Must be given a Bewohner, because the object is cast without a check. It leaves new-record
	 * mode, rebuilds the navigation model, selects row 0 and shows that row. If the resident has
	 * no relationships, the form and the navigation model are cleared.
	 */
	@Override
	public void setBusinessObject(BusinessObject businessObject)
	{
		Bewohner bewohner = (Bewohner)businessObject;
		isNewData = false;
		navigationTablePanel.updateNavigationModel();
		navigationTablePanel.setSelectedObject(0);
		if(bewohner.getPflegekassenBeziehungen() != null &&
		   bewohner.getPflegekassenBeziehungen().size() > 0)
		{
			setPflegekassenBeziehung((PflegekassenBeziehung)navigationTablePanel.getSelectedObject());
		}
		else
		{
			setPflegekassenBeziehung(null);
		}
	}
	
	/**
	 * Loads one relationship into every field and leaves new-record mode. A null relationship goes
	 * to clearAll, which also empties the navigation model, and lastFibuNr is then set to null.
	 */
	public void setPflegekassenBeziehung(PflegekassenBeziehung pflegekassenBeziehung)
	{
		isNewData = false;
		// Clear all fields
		if (pflegekassenBeziehung == null)
		{
			clearAll();
			lastFibuNr = null;
			return;
		}
		
		Pflegekasse pflegekasse = pflegekassenBeziehung.getPflegekasse();
		// Captured before any field is filled, so restoreLastFibuNr always returns the number
		// stored on the relationship, not what the user typed.
		lastFibuNr = pflegekassenBeziehung.getBewohnerbeziehungFibuNummer();
		if (pflegekasse != null)
		{
			comboboxName.setSelectedItem(pflegekasse);
			Long fibunummer = pflegekasse.getFibuKontoNr();
			if (fibunummer != null)
			{
				comboboxFibuNummer.setSelectedItem(fibunummer);
			}
			else
			{
				comboboxFibuNummer.clearComboBox();
			}
			panelAllgemeineDaten.setAdressdata(pflegekasse);

			// Both contact lists are narrowed to this fund's id before the contacts below are
			// selected, so the selections are made against the lists of the fund shown.
			comboboxModelRechnungBearbeiter.setKostentraegerID(pflegekasse.getId());
			comboboxModelGenehmigungBearbeiter.setKostentraegerID(pflegekasse.getId());
		}
		else
		{
			comboboxName.clearComboBox();
			comboboxFibuNummer.clearComboBox();
			panelAllgemeineDaten.clearAll();
			comboboxModelRechnungBearbeiter.setKostentraegerID(null);
			comboboxModelGenehmigungBearbeiter.setKostentraegerID(null);
		}
		digitFieldFibunummerBewohnerbeziehung.setLongNumber(pflegekassenBeziehung.getBewohnerbeziehungFibuNummer());
		
		// A missing contact blanks the whole row of text fields. A missing salutation blanks only
		// the salutation field; the object's toString is shown otherwise.
		Bearbeiter bearbeiterRechnung = pflegekassenBeziehung.getBearbeiterRechnung();
		if (bearbeiterRechnung != null)
		{
			if (bearbeiterRechnung.getAnrede() != null)
				textfieldRechnungAnrede.setText(bearbeiterRechnung.getAnrede().toString());
			else
				textfieldRechnungAnrede.setText("");
			textfieldRechnungVorname.setText(bearbeiterRechnung.getVorname());
			comboboxRechnungNachname.setSelectedItem(bearbeiterRechnung);
			textfieldRechnungTelefon.setText(bearbeiterRechnung.getTelefonDienstlich());
			textfieldRechnungFax.setText(bearbeiterRechnung.getFaxDienstlich());
			textfieldRechnungEMail.setText(bearbeiterRechnung.getEmail());
		}
		else
		{
			textfieldRechnungAnrede.setText("");
			textfieldRechnungVorname.setText("");
			comboboxRechnungNachname.clearComboBox();
			textfieldRechnungTelefon.setText("");
			textfieldRechnungFax.setText("");
			textfieldRechnungEMail.setText("");
		}
		Bearbeiter bearbeiterGenehmigung = pflegekassenBeziehung.getBearbeiterGenehmigung();
		if (bearbeiterGenehmigung != null)
		{
			if (bearbeiterGenehmigung.getAnrede() != null)
				textfieldGenehmigungAnrede.setText(bearbeiterGenehmigung.getAnrede().toString());
			else
				textfieldGenehmigungAnrede.setText("");
			textfieldGenehmigungVorname.setText(bearbeiterGenehmigung.getVorname());
			comboboxGenehmigungNachname.setSelectedItem(bearbeiterGenehmigung);
			textfieldGenehmigungTelefon.setText(bearbeiterGenehmigung.getTelefonDienstlich());
			textfieldGenehmigungFax.setText(bearbeiterGenehmigung.getFaxDienstlich());
			textfieldGenehmigungEMail.setText(bearbeiterGenehmigung.getEmail());
		}
		else
		{
			textfieldGenehmigungAnrede.setText("");
			textfieldGenehmigungVorname.setText("");
			comboboxGenehmigungNachname.clearComboBox();
			textfieldGenehmigungTelefon.setText("");
			textfieldGenehmigungFax.setText("");
			textfieldGenehmigungEMail.setText("");
		}

		datefieldGueltigVon.setDate(pflegekassenBeziehung.getGueltigVon());
		datefieldGueltigBis.setDate(pflegekassenBeziehung.getGueltigBis());

		textfieldKartennummer.setText(pflegekassenBeziehung.getVersicherungNr());
		textfieldVersicherungsstatus.setText(pflegekassenBeziehung.getVersichertenStatus());

		// The yes/no options here are three-state. A null value clears the selection, true selects
		// yes and false selects no. The same pattern repeats for every option group below.
		if (pflegekassenBeziehung.getPrivatversichert() != null)
		{
			if (pflegekassenBeziehung.getPrivatversichert()) 
				optionGroupPrivatVersichert.setYesButton();
			else
				optionGroupPrivatVersichert.setNoButton();
		}
		else
			optionGroupPrivatVersichert.clearOptions();

		if (pflegekassenBeziehung.getAbwesenheitsMeldungDrucken() != null)
		{
			if (pflegekassenBeziehung.getAbwesenheitsMeldungDrucken()) 
				optionGroupAbwesenheitsmeldungen.setYesButton();
			else
				optionGroupAbwesenheitsmeldungen.setNoButton();
		}
		else
			optionGroupAbwesenheitsmeldungen.clearOptions();

		prozentfieldBeihilfe.setProzentsatz(pflegekassenBeziehung.getBeihilfe());
		// The Beihilfeträger option is loaded only under the ambulant start, which matches the
		// only case in which getSaveDetailData writes it back.
		if (controller.isAmbulantGestartet())
		{
			if (pflegekassenBeziehung.isBeihilfetraeger() != null)
			{
				if (pflegekassenBeziehung.isBeihilfetraeger()) 
					optionGroupBeihilfetraeger.setYesButton();
				else
					optionGroupBeihilfetraeger.setNoButton();
			}
			else
				optionGroupBeihilfetraeger.clearOptions();
		}
		if (pflegekassenBeziehung.getBeihilfeAutomatischPlanen() != null)
		{
			if (pflegekassenBeziehung.getBeihilfeAutomatischPlanen()) 
				optionGroupBeihilfeAutomatischPlanen.setYesButton();
			else
				optionGroupBeihilfeAutomatischPlanen.setNoButton();
		}
		else
			optionGroupBeihilfeAutomatischPlanen.clearOptions();

		if (pflegekassenBeziehung.getSeparateRechnung() != null)
		{
			if (pflegekassenBeziehung.getSeparateRechnung()) 
				optionGroupSeparateRechnung.setYesButton();
			else
				optionGroupSeparateRechnung.setNoButton();
		}
		else
			optionGroupSeparateRechnung.clearOptions();

		if (pflegekassenBeziehung.getPapierIstRechnungsadresse() != null)
		{
			if (pflegekassenBeziehung.getPapierIstRechnungsadresse()) 
				optionGroupPapierannahmestelle.setYesButton();
			else
				optionGroupPapierannahmestelle.setNoButton();
		}
		else
			optionGroupPapierannahmestelle.clearOptions();

		multilineTextfieldBemerkungen.setText(pflegekassenBeziehung.getBemerkung());
		iMultilineTextfieldBemerkungenRechnung.setText(pflegekassenBeziehung.getBemerkungRechnung());
	}
	
	/**
	 * Builds a new PflegekassenBeziehung from the form on every call; no loaded object is changed.
	 * When a navigation row is selected, its transaction identification is copied over so the save
	 * refers to that row. In new-record mode newDetailData has already set the selection to -1.
	 */
	@Override
	public BusinessObject getSaveDetailData() throws DanException
	{
		PflegekassenBeziehung pflegekassenbeziehung = new PflegekassenBeziehung();

		PflegekassenBeziehung selectedBeziehung = (PflegekassenBeziehung)navigationTablePanel.getSelectedObject();

		if(selectedBeziehung!=null) 
		{
			// nur ändern -> TransID von existierender Zeile holen
			pflegekassenbeziehung.setTransactionIdentification(selectedBeziehung.getTransactionIdentification());
		}

		// The relationship is tied to the resident the controller currently holds. Fund and
		// contacts come from the filtered full selection of their combos.
		Bewohner lCurrentBusinessObject = (Bewohner)controller.getModel().getCurrentBusinessObject();
		pflegekassenbeziehung.setBewohner(lCurrentBusinessObject);
		pflegekassenbeziehung.setPflegekasse((Pflegekasse)comboboxName.getSelectedItemFullFiltered());
		pflegekassenbeziehung.setGueltigVon(datefieldGueltigVon.getDate());
		pflegekassenbeziehung.setGueltigBis(datefieldGueltigBis.getDate());
		// For a new relationship while CustomID259479 is active, the typed account number is
		// ignored. The number comes from CustomID259479.getBeziehungDebitorenNummer, given the
		// resident's account number and "8". If that returns null, no number is set. Otherwise the
		// digit field's value is used.
		if (selectedBeziehung == null
			&& CustomID259479.isAktive())
		{
			Long lBeziehungDebitorenNummer = CustomID259479.getBeziehungDebitorenNummer(lCurrentBusinessObject.getFibuKontoNr(), "8");
			if (lBeziehungDebitorenNummer != null)
				pflegekassenbeziehung.setBewohnerbeziehungFibuNummer(lBeziehungDebitorenNummer);
		}
		else
		{
			pflegekassenbeziehung.setBewohnerbeziehungFibuNummer(digitFieldFibunummerBewohnerbeziehung.getLongNumber());
		}
		pflegekassenbeziehung.setBearbeiterRechnung((Bearbeiter)comboboxRechnungNachname.getSelectedItemFullFiltered());
		pflegekassenbeziehung.setBearbeiterGenehmigung((Bearbeiter)comboboxGenehmigungNachname.getSelectedItemFullFiltered());
		pflegekassenbeziehung.setVersicherungsNr(textfieldKartennummer.getText());
		pflegekassenbeziehung.setVersichertenStatus(textfieldVersicherungsstatus.getText());
		// Only a yes selection is saved as TRUE. No, or no selection at all, is saved as FALSE. A
		// relationship loaded with null, shown as an empty option, is therefore stored as FALSE on
		// the next save. The options below follow the same rule.
		if (optionGroupPrivatVersichert.isYesSelected())
			pflegekassenbeziehung.setPrivatversichert(Boolean.TRUE);
		else
			pflegekassenbeziehung.setPrivatversichert(Boolean.FALSE);
		if (optionGroupAbwesenheitsmeldungen.isYesSelected())
			pflegekassenbeziehung.setAbwesenheitsMeldungenDrucken(Boolean.TRUE);
		else
			pflegekassenbeziehung.setAbwesenheitsMeldungenDrucken(Boolean.FALSE);

		pflegekassenbeziehung.setBeihilfe(prozentfieldBeihilfe.getProzentsatz());
		// Outside the ambulant start the Beihilfeträger value is not set on the new object at all.
		if (controller.isAmbulantGestartet())
		{
			if (optionGroupBeihilfetraeger.isYesSelected())
				pflegekassenbeziehung.setBeihilfetraeger(Boolean.TRUE);
			else
				pflegekassenbeziehung.setBeihilfetraeger(Boolean.FALSE);
		}
		if (optionGroupBeihilfeAutomatischPlanen.isYesSelected())
			pflegekassenbeziehung.setBeihilfeAutomatischPlanen(Boolean.TRUE);
		else
			pflegekassenbeziehung.setBeihilfeAutomatischPlanen(Boolean.FALSE);

		// The separate-invoice flag is written through the generic setValue with its column name,
		// not through a typed setter.
		if (optionGroupSeparateRechnung.isYesSelected())
			pflegekassenbeziehung.setValue("CLKO_SEPARATE_RECHNUNG_KZ", Boolean.TRUE);
		else
			pflegekassenbeziehung.setValue("CLKO_SEPARATE_RECHNUNG_KZ", Boolean.FALSE);

		if (optionGroupPapierannahmestelle.isYesSelected())
			pflegekassenbeziehung.setPapierIstRechnungsadresse(Boolean.TRUE);
		else
			pflegekassenbeziehung.setPapierIstRechnungsadresse(Boolean.FALSE);

		pflegekassenbeziehung.setBemerkung(multilineTextfieldBemerkungen.getText());
		pflegekassenbeziehung.setBemerkungRechnung(iMultilineTextfieldBemerkungenRechnung.getText());

		// The object just built is also kept for getNewKostentraegerBeziehung, but only when
		// DanAmbulant is active and its billing licence is valid.
		if (DanAmbulant.isActive() &&
			DanAmbulant.isLicenceAmbulantAbrechnungValid())
		{
			iNewKostentraegerBeziehung = pflegekassenbeziehung;
		}

		return pflegekassenbeziehung;
	}

	public KostentraegerBeziehung getNewKostentraegerBeziehung()
	{
		return iNewKostentraegerBeziehung;
	}

	public void resetNewKostentraegerBeziehung()
	{
		iNewKostentraegerBeziehung = null;
	}

	/**
	 * Switches the form to entry of a new relationship. ignoreSaveEvents is set for the duration,
	 * so clearing and enabling fields does not reach the handlers. The finally block sets it to
	 * false, not to its earlier value, even if a step fails.
	 */
	@Override
	public void newDetailData()
	{
		try
		{
			controller.setIgnoreSaveEvents(true);
			// Deselecting the row makes getSaveDetailData treat the data as new, with no
			// transaction identification.
			navigationTablePanel.setSelectedObject(-1);
			clearAllFields(true);
			// Must come after clearAllFields(true), because that call resets isNewData to false.
			isNewData = true;
			comboboxName.setEnabled(true);
			comboboxFibuNummer.setEnabled(true);
			datefieldGueltigVon.setEnabled(true);
			datefieldGueltigBis.setEnabled(true);
			// The address and contact text fields stay read-only. They are filled only by the fund
			// and contact combos.
			panelAllgemeineDaten.setEnabled(false);
			digitFieldFibunummerBewohnerbeziehung.setEnabled(controller.isTulipanFieldsModifyAllowed());
			textfieldRechnungAnrede.setEnabled(false);
			textfieldRechnungVorname.setEnabled(false);
			setRechnungEnabled(controller.isTulipanFieldsModifyAllowed());
			textfieldRechnungTelefon.setEnabled(false);
			textfieldRechnungFax.setEnabled(false);
			textfieldRechnungEMail.setEnabled(false);
			textfieldGenehmigungAnrede.setEnabled(false);
			textfieldGenehmigungVorname.setEnabled(false);
			comboboxGenehmigungNachname.setEnabled(true);
			textfieldGenehmigungTelefon.setEnabled(false);
			textfieldGenehmigungFax.setEnabled(false);
			textfieldGenehmigungEMail.setEnabled(false);
			textfieldKartennummer.setEnabled(true);
			textfieldVersicherungsstatus.setEnabled(true);
			optionGroupPrivatVersichert.setEnabled(true);
			optionGroupAbwesenheitsmeldungen.setEnabled(true);
			prozentfieldBeihilfe.setEnabled(true);
			if (controller.isAmbulantGestartet())
			{
				optionGroupBeihilfetraeger.setEnabled(true);
			}
			// wird in Abhängigkeit von prozentfieldBeihilfe gesetzt 
			optionGroupBeihilfeAutomatischPlanen.setEnabled(false);
			// Stays off until changeSeparateRechnung finds a subsidy percentage or private
			// insurance.
			optionGroupSeparateRechnung.setEnabled(false);
			optionGroupPapierannahmestelle.setEnabled(true);
			multilineTextfieldBemerkungen.setEnabled(true);
			iMultilineTextfieldBemerkungenRechnung.setEnabled(true);
			// Puts the button panel into its new-record state. updatePanel then keeps the enable
			// states set here, because it returns early while isNewData is true.
			buttonPanel.setNew();
		}
		finally
		{
			controller.setIgnoreSaveEvents(false);
		}
	}

	/**
	 * Unlike clearAllFields, this also empties the navigation table, so no relationship stays
	 * selected.
	 */
	@Override
	public void clearAll()
	{
		navigationTablePanel.clearModel();
		clearAllFields(true);
	}

	/**
	 * Empties every field. pResetNew decides whether new-record mode ends. Option groups are set
	 * to No instead of being cleared, so a save straight after clearing writes FALSE for each of
	 * them. Both contact models lose their fund id.
	 */
	public void clearAllFields(boolean pResetNew)
	{
		if (pResetNew)
			isNewData = false;

		panelAllgemeineDaten.clearAll();
		comboboxName.clearComboBox();
		comboboxFibuNummer.clearComboBox();
		datefieldGueltigVon.setText("");
		datefieldGueltigBis.setText("");
		digitFieldFibunummerBewohnerbeziehung.setText("");
		textfieldRechnungAnrede.setText("");
		textfieldRechnungVorname.setText("");
		comboboxRechnungNachname.clearComboBox();
		comboboxModelRechnungBearbeiter.setKostentraegerID(null); 
		textfieldRechnungTelefon.setText("");
		textfieldRechnungFax.setText("");
		textfieldRechnungEMail.setText("");
		textfieldGenehmigungAnrede.setText("");
		textfieldGenehmigungVorname.setText("");
		comboboxGenehmigungNachname.clearComboBox();
		comboboxModelGenehmigungBearbeiter.setKostentraegerID(null); 
		textfieldGenehmigungTelefon.setText("");
		textfieldGenehmigungFax.setText("");
		textfieldGenehmigungEMail.setText("");
		textfieldKartennummer.setText("");
		textfieldVersicherungsstatus.setText("");
		optionGroupPrivatVersichert.setNoButton();
		optionGroupAbwesenheitsmeldungen.setNoButton();
		prozentfieldBeihilfe.setText("");
		// The Beihilfeträger option is reset only under the ambulant start, the same condition
		// under which it is loaded and saved.
		if (controller.isAmbulantGestartet())
			optionGroupBeihilfetraeger.setNoButton();
		optionGroupBeihilfeAutomatischPlanen.setNoButton();
		optionGroupSeparateRechnung.setNoButton();
		optionGroupPapierannahmestelle.setNoButton();
		multilineTextfieldBemerkungen.setText("");
		iMultilineTextfieldBemerkungenRechnung.setText("");
	}

	/**
	 * Sets the button bar and field editability. pModify is forced to false when no resident is
	 * loaded. Example: a resident with two relationships and no selected row takes the last
	 * branch, which enables only New and Print and makes all fields read-only. In new-record mode
	 * the method stops after the button bar and keeps newDetailData's field states.
	 */
	@Override
	public void updatePanel(boolean pModify)
	{
		Bewohner lBewohner = (Bewohner)controller.getModel().getCurrentBusinessObject();
		pModify = pModify && lBewohner!=null;
		super.updatePanel(pModify);
		
		ArrayList lBeziehungen = (lBewohner==null ) ?null:lBewohner.getPflegekassenBeziehungen();
		
		if(controller != null && controller.getModel() != null)
		{
			// A first button state based only on whether a list exists. The branches below
			// override it in every case.
			updateButtonBarEditInMask(buttonPanel, pModify, lBeziehungen!=null);

			// Inside the controller check, this branch always runs when there is no resident. It
			// also sets pModify to false again for the fields below.
			if (lBewohner==null ) 
			{
				// Kein Bewohner gewählt, Buttons gehen also generell nicht.
				buttonPanel.setDisable();
				pModify = false;
			}
			else if (lBeziehungen!=null &&
					lBeziehungen.size()!=0 &&
					navigationTablePanel.getDanTable().getSelectedRow()!=-1 ||
					isNewData)
			{
				// Because && binds tighter than ||, isNewData alone is enough to reach this
				// branch, even with an empty list or no selected row.
				updateButtonBarEditInMask(buttonPanel, pModify, lBeziehungen!=null && lBeziehungen.size()>0);
			}
			else
			{
				buttonPanel.setDisable(); 
				buttonPanel.setNewButtonEnabled(true);
				buttonPanel.setPrintButtonEnabled(lBeziehungen!=null && lBeziehungen.size()>0);
				pModify = false;
			}
		
			// The field states that newDetailData set must survive, so nothing below runs in
			// new-record mode.
			if (isNewData)
			{
				return;
			}
			
			digitFieldFibunummerBewohnerbeziehung.setEnabled(pModify && controller.isTulipanFieldsModifyAllowed());
			textfieldRechnungAnrede.setEnabled(false);
			textfieldRechnungVorname.setEnabled(false);
			textfieldRechnungTelefon.setEnabled(false);
			textfieldRechnungFax.setEnabled(false);
			textfieldRechnungEMail.setEnabled(false);
			textfieldGenehmigungAnrede.setEnabled(false);
			textfieldGenehmigungVorname.setEnabled(false);
			comboboxGenehmigungNachname.setEnabled(pModify);
			// The billing contact row is hidden entirely without the Tulipan display flag. Its
			// combo is editable only with the Tulipan modify flag and pModify.
			setRechnungVisible(controller.isTulipanFieldsDisplayAllowed());
			setRechnungEnabled(controller.isTulipanFieldsModifyAllowed() && pModify);
			textfieldGenehmigungTelefon.setEnabled(false);
			textfieldGenehmigungFax.setEnabled(false);
			textfieldGenehmigungEMail.setEnabled(false);
			textfieldKartennummer.setEnabled(pModify);
			textfieldVersicherungsstatus.setEnabled(pModify);
			optionGroupPrivatVersichert.setEnabled(pModify);
			optionGroupAbwesenheitsmeldungen.setEnabled(pModify);
			optionGroupPapierannahmestelle.setEnabled(pModify);
			prozentfieldBeihilfe.setEnabled(pModify);
			// The auto-plan option is editable only while a percentage is entered. A number that
			// cannot be parsed is shown through the controller and leaves the option's previous
			// state.
			try
			{
				// hier wird optionGroupBeihilfeAutomatischPlanen in Abhängigkeit von prozentfieldBeihilfe gesetzt 
				optionGroupBeihilfeAutomatischPlanen.setEnabled(pModify && ((prozentfieldBeihilfe.getProzentsatz() != null)));
			}
			catch(DanNumberFormatException ex)
			{
				controller.findAndShowErrorMessage(ex);
			}
			changeSeparateRechnung();
			
			// Under the ambulant start, Beihilfeträger and the subsidy percentage exclude each
			// other. With 50 percent entered, Beihilfeträger is disabled; with Beihilfeträger on
			// yes, the percentage is disabled.
			if (controller.isAmbulantGestartet())
			{
				try
				{
					//	hier wird optionGroupBeihilfetraeger in Abhängigkeit von prozentfieldBeihilfe geändert		
					optionGroupBeihilfetraeger.setEnabled(pModify && (prozentfieldBeihilfe.getProzentsatz() == null));
					prozentfieldBeihilfe.setEnabled(pModify && !optionGroupBeihilfetraeger.isYesSelected());
				}
				catch(DanNumberFormatException pEx)
				{
					controller.findAndShowErrorMessage(pEx);
				}
			}
			multilineTextfieldBemerkungen.setEnabled(pModify);
			iMultilineTextfieldBemerkungenRechnung.setEnabled(pModify);
			// An existing relationship keeps its fund. The name and account combos are enabled
			// only in new-record mode, while the dates stay editable.
			comboboxName.setEnabled(false);
			comboboxFibuNummer.setEnabled(false);
			datefieldGueltigVon.setEnabled(pModify);
			datefieldGueltigBis.setEnabled(pModify);
			panelAllgemeineDaten.setEnabled(false);
			buttonHistorie.setEnabled(lBewohner != null);
		}
	}
	
	/**
	 * Returns the address data object of the address panel, cast to Kostentraeger.
	 */
	public Kostentraeger getKostentraeger()
	{
		return (Kostentraeger)panelAllgemeineDaten.getAdressdata();
	}
	
	/**
	 * Returns the selected navigation row, not the contents of the form, so unsaved edits are not
	 * included.
	 */
	@Override
	public BusinessObject getCurrentDetailData()
	{
		return (BusinessObject)navigationTablePanel.getSelectedObject();
	}

	/**
	 * Maps the column named in a validation error to its field, moves the focus there and returns
	 * the field's label text without its last character. jbInit appends ":" to most labels, so
	 * "Bemerkungen:" is returned as "Bemerkungen". An unknown column name is returned as it is.
	 */
	@Override
	public String requestFieldFocus(DanFieldValidationException ex)
	{
		String columnName = ex.getColumnName();
		if(columnName.equals("CLKO_PERSKOST_ID"))
		{
			comboboxName.requestFocus();
			String helper = labelNameFibunummer.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("MITA_RECHNUNG_ID"))
		{
			comboboxRechnungNachname.requestFocus();
			String helper = labelRechnungTelefonFax.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("MITA_GENEHM_ID"))
		{
			comboboxGenehmigungNachname.requestFocus();
			String helper = labelGenehmigungTelefonFax.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("CLKO_VERSICH_NR_AZ"))
		{
			textfieldKartennummer.requestFocus();
			String helper = labelVersicherungskarte.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("CLKO_VERSICHSTATUS"))
		{
			// The status field has no label of its own; it shares the card-number row, so the card
			// label names it.
			textfieldVersicherungsstatus.requestFocus();
			String helper = labelVersicherungskarte.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("ABWESENH_MELD_KZ"))
		{
			optionGroupAbwesenheitsmeldungen.requestFocus();
			String helper = labelAbwesenheitsmeldungen.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("CLKO_BEIHILFE"))
		{
			prozentfieldBeihilfe.requestFocus();
			String helper = labelBeihilfe.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("AUTOM_BERECH_KZ"))
		{
			optionGroupBeihilfeAutomatischPlanen.requestFocus();
			String helper = labelBeihilfePlanen.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("CLKO_BEIHILFESTELLE_KZ"))
		{
			optionGroupBeihilfetraeger.requestFocus();
			String helper = labelBeihilfetraeger.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("CLKO_BEMERKUNG"))
		{
			multilineTextfieldBemerkungen.requestFocus();
			String helper = labelBemerkungen.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("PRIVATVERSICH_KZ"))
		{
			optionGroupPrivatVersichert.requestFocus();
			String helper = labelPrivatVersichert.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("CLKO_GUELTIG_VON"))
		{
			datefieldGueltigVon.requestFocus();
			String helper = labelGueltigVonBis.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("CLKO_GUELTIG_BIS"))
		{
			datefieldGueltigBis.requestFocus();
			String helper = labelGueltigVonBis.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("CLKO_FIBU_KONTO_NR"))
		{
			digitFieldFibunummerBewohnerbeziehung.requestFocus();
			String helper = labelFibunummerBewohnerbeziehung.getText();
			return helper.substring(0,helper.length() -1);
		}
		else if(columnName.equals("CLKO_PAPIER_IST_RECH_ADR_KZ"))
		{
			optionGroupPapierannahmestelle.requestFocus();
			String helper = labelPapierannahmestelle.getText();
			return helper.substring(0,helper.length() -1);
		}
		return columnName;
	}

	/**
	 * Handles a new choice of fund by name. It fills the account combo and the address panel, and
	 * narrows both contact lists to the fund. It copies the card data from the resident's
	 * health-insurance relationship when that relationship names the same fund by display text, is
	 * current today and has an insurance number. Both contacts are cleared and the change is
	 * marked.
	 */
	public void comboboxName_ActionPerformed(ActionEvent e)
	{
		if (controller.ignoreSaveEvents() ||
			ignoreActionEvent)
		{
			return;
		}
		
		// While this flag is true, the account combo selection and the other field changes below
		// do not start comboboxFibuNummer_ActionPerformed or mark the record as changed.
		ignoreActionEvent = true;
		
		Pflegekasse pflegekasse = (Pflegekasse)comboboxName.getSelectedBOItemFull();
		Bewohner lBewohner = ((BewohnerController)controller).getBewohnerModel().getCurrentBewohner();

		if(pflegekasse != null)
		{
			if(pflegekasse.getFibuKontoNr() != null)
				comboboxFibuNummer.setSelectedItem(pflegekasse.getFibuKontoNr());
			else
			{
				comboboxFibuNummer.clearComboBox();
				digitFieldFibunummerBewohnerbeziehung.setText("");
			}
			
			// The health-insurance relationship is loaded anew each time. A load error is shown,
			// and the method goes on with whatever relationship the resident already holds.
			try{
				lBewohner.loadKrankenkassenBeziehung(getDanConnection());
			}catch(Exception pEx)
			{
				controller.findAndShowErrorMessage(pEx);
			}
			KrankenkassenBeziehung lKrankenkassenBeziehung = lBewohner.getKrankenkassenBeziehung();
			// Example: with care fund "Kasse Nord", and a health relationship for "Kasse Nord"
			// with number 12345 that is current today, the card number becomes 12345 and the
			// status is copied. Any other case leaves the card fields unchanged.
			if (lKrankenkassenBeziehung != null &&
				lKrankenkassenBeziehung.getVersicherungsNr() != null &&
				pflegekasse.toString().equals(
						lKrankenkassenBeziehung.getKrankenkasse().toString())
						&&	lKrankenkassenBeziehung.isAktuell(Uhr.getTime().getDatumOhneZeit()))
			{
				textfieldKartennummer.setText(lKrankenkassenBeziehung.getVersicherungsNr());
				textfieldVersicherungsstatus.setText(lKrankenkassenBeziehung.getVersichertenStatus());
			}
			
			
			comboboxModelRechnungBearbeiter.setKostentraegerID(pflegekasse.getId());
			comboboxModelGenehmigungBearbeiter.setKostentraegerID(pflegekasse.getId());
		}
		else
		{
			digitFieldFibunummerBewohnerbeziehung.setText("");
			comboboxFibuNummer.clearComboBox();
			comboboxModelRechnungBearbeiter.setKostentraegerID(null);
			comboboxModelGenehmigungBearbeiter.setKostentraegerID(null);
		}

		// The contacts belong to the previous fund, so they are reset twice. The second pair runs
		// after the flag is cleared, so any events it raises reach the contact handlers, which
		// blank the contact text fields when no Bearbeiter is selected.
		comboboxRechnungNachname.setSelectedItem(null);
		comboboxGenehmigungNachname.setSelectedItem(null);
		panelAllgemeineDaten.setAdressdata(pflegekasse);
		ignoreActionEvent = false;
		comboboxRechnungNachname.setSelectedItem(null);
		comboboxGenehmigungNachname.setSelectedItem(null);
		// The original combo event is passed on, so the shared handler enables saving and
		// refreshes the mask once.
		actionPerformed(e);
	}

	/**
	 * Handles a choice of fund by account number. The fund model is reloaded with requery and
	 * asked for the fund with that number. The result, possibly null when no fund matches, is
	 * selected in the name combo and shown in the address panel, and both contact lists follow it.
	 */
	public void comboboxFibuNummer_ActionPerformed(ActionEvent e)
	{
		if (controller.ignoreSaveEvents() ||
			ignoreActionEvent)
		{
			return;
		}

		ignoreActionEvent = true;
		Long pflegekasseNummer = (Long)comboboxFibuNummer.getSelectedItemFullFiltered();
		PflegekassenComboBoxModel model = (PflegekassenComboBoxModel)comboboxName.getDanModel();
		model.requery();
		Pflegekasse pflegekasse = model.getPflegekasse(pflegekasseNummer);
		
		comboboxName.setSelectedItem(pflegekasse);
		panelAllgemeineDaten.setAdressdata(pflegekasse);

		if(pflegekasse != null)
		{
			comboboxModelRechnungBearbeiter.setKostentraegerID(pflegekasse.getId());
			comboboxModelGenehmigungBearbeiter.setKostentraegerID(pflegekasse.getId());
			digitFieldFibunummerBewohnerbeziehung.getText();
		}
		else
		{
			comboboxModelRechnungBearbeiter.setKostentraegerID(null);
			comboboxModelGenehmigungBearbeiter.setKostentraegerID(null);
		}
		ignoreActionEvent = false;
		comboboxRechnungNachname.setSelectedItem(null);
		comboboxGenehmigungNachname.setSelectedItem(null);
		actionPerformed(e);
	}
	
	/**
	 * The common end point for edits. Under either ignore flag nothing happens. Otherwise the base
	 * class handles the event. A change to private insurance re-evaluates the separate-invoice
	 * option. Then the save button is enabled and the controller refreshes the mask.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (controller.ignoreSaveEvents() ||
			ignoreActionEvent)
		{
			return;
		}

		super.actionPerformed(e);

		if (e.getSource() == optionGroupPrivatVersichert)
		{
			changeSeparateRechnung();
		}
		controller.setSaveDetailDataButtonStatus(true);
		controller.updateMask();
	}
	
	/**
	 * The dialog is given the controller's current business object, so it shows the history of the
	 * resident loaded in this panel.
	 */
	public void buttonHistorie_ActionPerformed()
	{
		BasicInputDialog.start(controller, resources, BewohnerPflegekassenHistorieDialog.class,
			controller.getCurrentBusinessObject(), null, null, null);
	}

	/**
	 * Marks the change first and then fills the billing contact's salutation, first name, phone,
	 * fax and e-mail from the selected Bearbeiter. Any other selection, such as null after a fund
	 * change, blanks those five fields.
	 */
	public void comboboxRechnungNachname_ActionPerformed(ActionEvent e)
	{
		if (controller.ignoreSaveEvents() ||
			ignoreActionEvent)
		{
			return;
		}

		actionPerformed(e);
		
		if (!(comboboxRechnungNachname.getSelectedItemFull() instanceof Bearbeiter))
		{
			textfieldRechnungAnrede.setText("");
			textfieldRechnungVorname.setText("");
			textfieldRechnungTelefon.setText("");
			textfieldRechnungFax.setText("");
			textfieldRechnungEMail.setText("");
			return;
		}

		Bearbeiter bearbeiter = (Bearbeiter)comboboxRechnungNachname.getSelectedItemFull();
			
		if (bearbeiter.getAnrede() != null)
			textfieldRechnungAnrede.setText(bearbeiter.getAnrede().toString());
		else
			textfieldRechnungAnrede.setText("");
		textfieldRechnungVorname.setText(bearbeiter.getVorname());
		textfieldRechnungTelefon.setText(bearbeiter.getTelefonDienstlich());
		textfieldRechnungFax.setText(bearbeiter.getFaxDienstlich());
		textfieldRechnungEMail.setText(bearbeiter.getEmail());
	}

	/**
	 * Same behaviour as for the billing contact, applied to the approval contact and its five text
	 * fields.
	 */
	public void comboboxGenehmigungNachname_ActionPerformed(ActionEvent e)
	{
		if (controller.ignoreSaveEvents() ||
			ignoreActionEvent)
		{
			return;
		}

		actionPerformed(e);
		
		if (!(comboboxGenehmigungNachname.getSelectedItemFull() instanceof Bearbeiter))
		{
			textfieldGenehmigungAnrede.setText("");
			textfieldGenehmigungVorname.setText("");
			textfieldGenehmigungTelefon.setText("");
			textfieldGenehmigungFax.setText("");
			textfieldGenehmigungEMail.setText("");
			return;
		}

		Bearbeiter bearbeiter = (Bearbeiter)comboboxGenehmigungNachname.getSelectedItemFull();
			
		if (bearbeiter.getAnrede() != null)
			textfieldGenehmigungAnrede.setText(bearbeiter.getAnrede().toString());
		else
			textfieldGenehmigungAnrede.setText("");
		textfieldGenehmigungVorname.setText(bearbeiter.getVorname());
		textfieldGenehmigungTelefon.setText(bearbeiter.getTelefonDienstlich());
		textfieldGenehmigungFax.setText(bearbeiter.getFaxDienstlich());
		textfieldGenehmigungEMail.setText(bearbeiter.getEmail());
	}

	/**
	 * Only the last-name combo is switched. The other billing fields stay read-only in all states
	 * and are filled from the combo.
	 */
	private void setRechnungEnabled(boolean pEnabled)
	{
		comboboxRechnungNachname.setEnabled(pEnabled);
	}

	/**
	 * Hides or shows the billing contact row: the label, the text fields and both wrappers. The
	 * combo itself is inside the serienbrief wrapper.
	 */
	private void setRechnungVisible(boolean pVisible)
	{
		labelRechnungTelefonFax.setVisible(pVisible);
		textfieldRechnungAnrede.setVisible(pVisible);
		textfieldRechnungVorname.setVisible(pVisible);
		iPanelRechnungSerienbrief.setVisible(pVisible);
		textfieldRechnungTelefon.setVisible(pVisible);
		textfieldRechnungFax.setVisible(pVisible);
		iPanelRechnungEMail.setVisible(pVisible);
	}

	/**
	 * Reacts to the subsidy percentage. An entered value, for example 30, enables auto-planning.
	 * Under the ambulant start it also forces Beihilfeträger to No and disables it. An empty value
	 * disables auto-planning, sets it to No and enables Beihilfeträger. The separate-invoice
	 * option is re-evaluated in both cases.
	 */
	public void prozentfieldBeihilfe_ActionPerformed(ActionEvent e)
	{
		if (controller.ignoreSaveEvents() ||
			ignoreActionEvent)
		{
			return;
		}

		actionPerformed(e);

		try
		{
			if (prozentfieldBeihilfe.getProzentsatz() != null)
			{
				optionGroupBeihilfeAutomatischPlanen.setEnabled(true);
				if (controller.isAmbulantGestartet())
				{
					optionGroupBeihilfetraeger.setEnabled(false);
					optionGroupBeihilfetraeger.setNoButton();
				}

				// wenn keine Beziehungen existieren oder bei neuer Beihilfe (noch nicht gespeichert)
				// Ankreuzen -> sicher sinnvoller Default ...
				if (navigationTablePanel.getModelRowCount() <= 0 ||	// erste Beihilfe ?
					(PflegekassenBeziehung) navigationTablePanel.getSelectedObject() != null &&	// bereits gespeichert ?
					((PflegekassenBeziehung)navigationTablePanel.getSelectedObject()).getBeihilfe() == null )
					optionGroupBeihilfeAutomatischPlanen.setYesButton();

			}
			else
			{
				optionGroupBeihilfeAutomatischPlanen.setEnabled(false);
				optionGroupBeihilfeAutomatischPlanen.setNoButton();
				optionGroupBeihilfetraeger.setEnabled(true);
			}
			changeSeparateRechnung();
		}
		catch(DanNumberFormatException ex)
		{
			controller.findAndShowErrorMessage(ex);
		}
	}

	/**
	 * Beihilfeträger on yes empties and disables the percentage and turns off auto-planning. No
	 * makes the percentage editable again. Auto-planning stays off until a percentage is entered.
	 */
	public void doOptionBeihilfetraeger_ActionPerformed(ActionEvent e)
	{
		if (controller.ignoreSaveEvents() ||
				ignoreActionEvent)
		{
			return;
		}

		actionPerformed(e);

		if (optionGroupBeihilfetraeger.isYesSelected())
		{
			optionGroupBeihilfeAutomatischPlanen.setEnabled(false);
			optionGroupBeihilfeAutomatischPlanen.setNoButton();
			prozentfieldBeihilfe.setEnabled(false);
			prozentfieldBeihilfe.clearValue();
		}
		else
		{
			prozentfieldBeihilfe.setEnabled(true);
		}
	}
	
	/**
	 * Acts only when the KostenaufteilungID47370_GueltigVon value is set and DanAmbulant is not
	 * active. The separate-invoice option is editable when register 10 may be modified and a
	 * subsidy percentage or private insurance exists; a yes is reset to no when neither exists. A
	 * percentage that cannot be parsed is rethrown as DanWrappedRunTimeException, so the caller
	 * receives it.
	 */
	private void changeSeparateRechnung()
	{
		if (iKostenaufteilungID47370_GueltigVon.getGueltigVon() != null
			&& !DanAmbulant.isActive())
		{
			try
			{
				boolean lBeihilfePrivat = prozentfieldBeihilfe.getProzentsatz() != null || optionGroupPrivatVersichert.isYesSelected();
				// getRegisterNr() == 10 -> hier implizit rein bei Bearbeitung Register 10 
				optionGroupSeparateRechnung.setEnabled(controller.isModifyAllowed(getRegisterNr()) && lBeihilfePrivat);
				if (!lBeihilfePrivat && optionGroupSeparateRechnung.isYesSelected())
					optionGroupSeparateRechnung.setNoButton();
			}
			catch(DanNumberFormatException lEx)
			{
				throw new DanWrappedRunTimeException(lEx);
			}
		}
		
	}
	
	/**
	 * Prints the rows of the navigation table as a report named "BEWOHNER_PFLEGEKASSEN", with the
	 * current resident as header object. Any error is shown through the controller instead of
	 * being thrown.
	 */
	@Override
	public void printDetailData()
	{
		DanRReportTable lReport;
		
		try
		{
			lReport = new DanRReportTable(controller.getBasicWindow(), getPflegekassenFlexibleModel(), null, "BEWOHNER_PFLEGEKASSEN");
			lReport.addHeaderObject(controller.getCurrentBusinessObject()); 
			lReport.setBewohner((BusinessObject)controller.getCurrentBusinessObject());
			lReport.setBezeichnung(resources.getString("frame.pflegekasse"));
			
			lReport.print(null, true, null, false, null, false, false, null);
		}
		catch(Exception e)
		{
			controller.findAndShowErrorMessage(e);
		}
	}

	/**
	 * Builds the report data. The main model has six columns per relationship plus a sub-report
	 * column. Each sub model holds a "Zentrale" row, a "Rechnung" row under the Tulipan display
	 * flag, and a "Genehmigung" row. With the flag on, Genehmigung is sub row 2; with it off, it
	 * is row 1.
	 */
	public DanRFlexibleModel getPflegekassenFlexibleModel() throws Exception
	{
		DanRFlexibleModel lMainModel = new DanRFlexibleModel();
		DanRFlexibleModelDef lMainModelDef = new DanRFlexibleModelDef("Main Report", "Main Report", true, 10, null, "Main Report", false);
		lMainModel.setModelDef(lMainModelDef);
		
		DanRFlexibleColumnDef lColumn = null;
		
		lColumn = new DanRFlexibleColumnDef("Name", String.class, true, 25, null, "Name"); 
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Straße", String.class, true, 25, null, "Strasse"); 
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Priv. vers.", Boolean.class, true, 25, null, "Privat versichert"); 
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Verischerungskarte", String.class, true, 25, null, "Verischerungskarte"); 
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Plz", String.class, true, 25, null, "Postleitzahl"); 
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Ort", String.class, true, 25, null, "Ort"); 
		lMainModelDef.addColumnDef(lColumn);
		
		DanRFlexibleModelDef lSubComModelDef = new DanRFlexibleModelDef("SubCom Report", "SubCom Report", true, 10, null, "SubCom Report", false);
		lMainModelDef.addColumnDef(lSubComModelDef);
		
		// The blank first sub column holds the role title, "Rechnung" or "Genehmigung". In the
		// central row it stays empty and "Zentrale" goes into the Ansprechpartner column.
		lColumn = new DanRFlexibleColumnDef("", String.class, true, 25, null, "leer");
		lSubComModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Ansprechpartner", String.class, true, 25, null, "Ansprechpartner"); 
		lSubComModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Telefon", String.class, true, 25, null, "Telefon"); 
		lSubComModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Fax", String.class, true, 25, null, "Fax"); 
		lSubComModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("E-Mail", String.class, true, 25, null, "E-Mail"); 
		lSubComModelDef.addColumnDef(lColumn);

		Pflegekasse lPflegekasse = null;
		PflegekassenBeziehung lPflegekassenBeziehung = null;
		// Works on the navigation model's data, so it covers exactly the rows the table shows.
		// Each row needs a Pflegekasse, because its name, street, postcode and city are read
		// directly.
		ArrayList lPflegekassenBeziehungen = navigationTablePanel.getModelData();
		int i = 0, j = 0, k = 0, l = 0;
		for (i = 0; i < lPflegekassenBeziehungen.size(); i++)
		{
			lPflegekassenBeziehung = (PflegekassenBeziehung)lPflegekassenBeziehungen.get(i);
			lPflegekasse = lPflegekassenBeziehung.getPflegekasse();
			j = 0;
			lMainModel.setValueAt(lPflegekasse.getName(), i, j++);
			lMainModel.setValueAt(lPflegekasse.getStrasse(), i, j++);
			lMainModel.setValueAt(lPflegekassenBeziehung.getPrivatversichert(), i, j++);
			lMainModel.setValueAt(getVersicherungskarte(lPflegekassenBeziehung), i, j++);
			lMainModel.setValueAt(lPflegekasse.getPostleitzahl(), i, j++);
			lMainModel.setValueAt(lPflegekasse.getOrt(), i, j++);
			
			DanRFlexibleModel lSubComModel = new DanRFlexibleModel();
			lSubComModel.setModelDef(lSubComModelDef);
			
			l = 0;
			k = 0;
			lSubComModel.setValueAt("", l, k++);
			lSubComModel.setValueAt("Zentrale", l, k++);
			lSubComModel.setValueAt(lPflegekasse.getTelefonnummerZentrale(), l, k++);
			lSubComModel.setValueAt(lPflegekasse.getFaxNrZentrale(), l, k++);
			lSubComModel.setValueAt(lPflegekasse.getEmail(), l, k++);
			l++;
			if (controller.isTulipanFieldsDisplayAllowed())
			{
				k = 0;
				lSubComModel.setValueAt("Rechnung", l, k++);
				if (lPflegekassenBeziehung.getBearbeiterRechnung() != null)
				{
					// The Bearbeiter object itself goes into the contact column. A missing contact
					// leaves the row with only its title.
					lSubComModel.setValueAt(lPflegekassenBeziehung.getBearbeiterRechnung(), l, k++);
					lSubComModel.setValueAt(lPflegekassenBeziehung.getBearbeiterRechnung().getTelefonDienstlich(), l, k++);
					lSubComModel.setValueAt(lPflegekassenBeziehung.getBearbeiterRechnung().getFaxDienstlich(), l, k++);
					lSubComModel.setValueAt(lPflegekassenBeziehung.getBearbeiterRechnung().getEmail(), l, k++);
				}
				l++;
			}
			k = 0;
			lSubComModel.setValueAt("Genehmigung", l, k++);
			if (lPflegekassenBeziehung.getBearbeiterGenehmigung() != null)
			{
				lSubComModel.setValueAt(lPflegekassenBeziehung.getBearbeiterGenehmigung(), l, k++);
				lSubComModel.setValueAt(lPflegekassenBeziehung.getBearbeiterGenehmigung().getTelefonDienstlich(), l, k++);
				lSubComModel.setValueAt(lPflegekassenBeziehung.getBearbeiterGenehmigung().getFaxDienstlich(), l, k++);
				lSubComModel.setValueAt(lPflegekassenBeziehung.getBearbeiterGenehmigung().getEmail(), l, k++);
			}
			
			// After the six main values j is 6, so the sub model lands in the sub-report column
			// that was added after the six columns.
			lMainModel.setValueAt(lSubComModel, i, j++);
		}
		
		return lMainModel; 
	}

	/**
	 * Joins card number and status with a space, for example "12345" and "1" give "12345 1". A
	 * null number returns null even when a status exists, and a null status returns the number
	 * alone.
	 */
	private String getVersicherungskarte(PflegekassenBeziehung pPflegekassenBeziehung)
	{
		String lVersicherungskarte = pPflegekassenBeziehung.getVersicherungNr();
		if (lVersicherungskarte != null
			&& pPflegekassenBeziehung.getVersichertenStatus() != null)
		{
			lVersicherungskarte += " " + pPflegekassenBeziehung.getVersichertenStatus();
		}
		return lVersicherungskarte;
	}
	
	/**
	 * The help page for this register, used by HelpIdRetrieval.
	 */
	@Override
	public String getHelpId() {
		return "register_pflegekassen.htm";
	}
}
