/*
 * Swing tab panel that shows and edits one resident's (Bewohner) relationship to a Krankenkasse:
 * the selected fund with its address, validity dates, two Bearbeiter contacts, insurance card
 * data, yes/no flags and remarks. setBusinessObject copies the Bewohner's KrankenkassenBeziehung
 * into the fields, and getSaveDetailData builds a new KrankenkassenBeziehung from them, reusing
 * the id and timestamp remembered at load time. newDetailData, clearAll and updatePanel switch
 * between the new, empty and edit states, muting save events through the controller while fields
 * are reset. Choosing a fund by name or by Fibu number keeps both combo boxes, the address panel
 * and both Bearbeiter models in step, with ignoreActionEvent stopping the two selections from
 * re-triggering each other. Edits in the listened fields end in actionPerformed, which flags
 * unsaved data and refreshes the mask; printing builds a flexible report model from the current
 * relationship.
 */
package dan.bewegungsdaten.bewohner;

import dan.application.ApplicationProgrammLauncher;
import dan.bewegungsdaten.bewohner.dialogs.BewohnerKrankenkassenHistorieDialog;
import dan.bewegungsdaten.bewohner.dialogs.zuzahlung.KKBewohnerZuzahlungController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicOldHistorieDialog;
import dan.controlling.systemproperties.customids.CustomID259479;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.ColumnNames;
import dan.exceptionHandling.DanException;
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
import dan.gui.DanScrollerHandler;
import dan.gui.DanTextField;
import dan.gui.DanYesNoOptionGroup;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailSaveButtonPanel;
import dan.gui.comboBox.DanComboBox2;
import dan.project.ambulant.DanAmbulant;
import dan.project.licence.WBModuleLicenceTypes;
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
import dan.stammdaten.businessObjects.Krankenkasse;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.stammdaten.shared.BearbeiterComboBoxModel;
import dan.stammdaten.shared.KrankenkassenComboBoxModel;
import dan.stammdaten.shared.KrankenkassenFibunummernComboBoxModel;
import dan.util.DanDate;
import dan.util.DanMethod;
import dan.util.HelpIdRetrieval;
import dan.util.LongString;
import dan.util.Uhr;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * The controller passed in is cast to BewohnerController throughout, so this panel can only be
 * used under that controller type; all form state lives in the Swing fields below, plus the few
 * ids and flags that carry data between loading, editing and saving.
 */
public class BewohnerKrankenkassenPanel extends BasicPanel
		implements ColumnNames, ActionListener, HelpIdRetrieval {
	private GridBagLayout gridBagLayout = new GridBagLayout();
	private DanDetailSaveButtonPanel buttonPanel = null;
	private DanBorderTiteledPanel panelKrankenkassen = null;
	private GridBagLayout gridbagKrankenkassen = new GridBagLayout();
	private DanLabel labelNameFibunummer = new DanLabel();
	protected DanComboBox2 comboboxName = null;
	private DanComboBox2 comboboxFibuNummer = null;
	private DanLabel labelGueltigVonBis = new DanLabel();
	/**
	 * The numbers passed to the factory and to the size setters below are layout widths; the two
	 * date fields sit under the name and Fibu combo boxes and share their widths so the columns
	 * line up.
	 */
	private DanDateCalendarFieldPanel datefieldGueltigVon = GUIFactory
			.getFieldDateCalendarPanel(62, null);
	private DanDateCalendarFieldPanel datefieldGueltigBis = GUIFactory
			.getFieldDateCalendarPanel(59, null);
	private DanButton buttonHistorie = null;
	private DanInstitutionsAdressdatenPanel panelAllgemeineDaten = null;
	private DanBorderTiteledPanel panelPersonenbezogenDaten = null;
	private GridBagLayout gridbagPersonenbezogenDaten = new GridBagLayout();
	private DanLabel labelFibunummerBewohnerbeziehung = new DanLabel();
	private DanDigitField digitFieldFibunummerBewohnerbeziehung = new DanDigitField();
	private DanLabel labelPapierannahmestelle = new DanLabel();
	private DanYesNoOptionGroup optionGroupPapierannahmestelle = new DanYesNoOptionGroup();
	private DanBorderTiteledPanel panelBearbeiter = null;
	private GridBagLayout gridbagBearbeiter = new GridBagLayout();
	private DanLabel labelRechnungTelefonFax = new DanLabel();
	private DanTextField textfieldRechnungAnrede = new DanTextField();
	private DanTextField textfieldRechnungVorname = new DanTextField();
	private DanComboBox2 comboboxRechnungNachname = null;
	private BearbeiterComboBoxModel comboboxModelRechnungBearbeiter = null;
	private DanTextField textfieldRechnungTelefon = new DanTextField();
	private DanTextField textfieldRechnungFax = new DanTextField();
	private DanTextField textfieldRechnungEMail = new DanTextField();
	private JComponent panelRechnungEMail;
	private DanLabel labelGenehmigungTelefonFax = new DanLabel();
	private DanTextField textfieldGenehmigungAnrede = new DanTextField();
	private DanTextField textfieldGenehmigungVorname = new DanTextField();
	private DanComboBox2 comboboxGenehmigungNachname = null;
	private BearbeiterComboBoxModel comboboxModelGenehmigungBearbeiter = null;
	private DanTextField textfieldGenehmigungTelefon = new DanTextField();
	private DanTextField textfieldGenehmigungFax = new DanTextField();
	private DanTextField textfieldGenehmigungEMail = new DanTextField();
	private JComponent panelGenehmigungEMail;
	private DanLabel labelVersicherungskarte = new DanLabel();
	private DanPanel panelVersicherungsinfo = new DanPanel();
	private GridBagLayout gridbagVersicherungsinfo = new GridBagLayout();
	private DanTextField textfieldKartennummer = new DanTextField();
	private DanTextField textfieldVersicherungsstatus = new DanTextField();
    private DanLabel labelBesondereVersorgung= new DanLabel();
    private DanTextField textfieldBesondereVersorgung= new DanTextField();
	private DanLabel labelPrivatVersichert = new DanLabel();
	private DanYesNoOptionGroup optionGroupPrivatVersichert = new DanYesNoOptionGroup();


	private DanLabel labelAbwesenheitsmeldungen = new DanLabel();
	private DanYesNoOptionGroup optionGroupAbwesenheitsmeldungen = new DanYesNoOptionGroup();
	private DanLabel labelBemerkungen = new DanLabel();
	/**
	 * Two remark fields are kept apart: the general remark always appears in the layout, while the
	 * invoice remark is added to the layout only when TulZZ2 or the ambulant module is active, yet
	 * both are always loaded, cleared and saved.
	 */
	private DanMultilineTextField multilineTextfieldBemerkungen = new DanMultilineTextFieldScroll();
	private DanMultilineTextField iMultilineTextfieldBemerkungenRechnung = new DanMultilineTextFieldScroll();

	private DanPanel iPanelGenehmigungSerienbrief = null;
	private DanPanel iPanelRechnungSerienbrief = null;
	/**
	 * Id and timestamp of the relationship last loaded by setBusinessObject; getSaveDetailData
	 * copies both into the object it returns, so null in both means the saved object is a new
	 * record.
	 */
	private Long actualKrankenkassenbeziehungsId = null;
	private DanDate actualKrankenkassenbeziehungsTimestamp = null;
	/**
	 * Id and database tag of the person type of the loaded fund, kept for subclasses since both
	 * are protected; they are reset to null when no relationship exists or a new record is
	 * started.
	 */
	protected Long actualKrankenkassenId = null;
	protected Long actualKrankenkassenPerstypId = null;

	/**
	 * Re-entrance guard for the name and Fibu combo handlers: while one of them updates the other
	 * box, this flag makes every guarded handler, including actionPerformed, return at once, so
	 * the two selections cannot ping-pong and the intermediate steps do not mark the form dirty.
	 */
	private boolean ignoreActionEvent = false;
	/**
	 * True only between newDetailData and the next clearAll or setBusinessObject; while it is set,
	 * updatePanel leaves the enable states chosen by newDetailData untouched, and
	 * getSaveDetailData may derive the Fibu number instead of reading the digit field.
	 */
	private boolean isNewData = false;
	private MouseListener lMouse;
	/**
	 * Fibu number of the relationship as loaded, so restoreLastFibuNr can undo edits to the digit
	 * field; null when the Bewohner has no relationship.
	 */
	private Long lastFibuNr;
	/**
	 * Holds the object last returned by getSaveDetailData, but only when the ambulant module and
	 * its billing licence are both valid; callers read it with getNewKostentraegerBeziehung and
	 * clear it with resetNewKostentraegerBeziehung.
	 */
	private KrankenkassenBeziehung iNewKostentraegerBeziehung;

	/**
	 * Button whose caption shows the Zuzahlung state valid now, filled in setBusinessObject;
	 * pressing it opens the Zuzahlung program for the current Bewohner.
	 */
	private DanButton iButtonZuzahlungsHistorie;

	/**
	 * Builds the button bar and address panel before jbInit, because jbInit wires listeners into
	 * the button bar and places the address panel in the layout; the same permission flag decides
	 * both editing options of the address panel.
	 */
	public BewohnerKrankenkassenPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);

		this.setRegisterNr(9);
		lMouse = new BKMouseAdapter();

		buttonPanel = new DanDetailSaveButtonPanel(controller);
		boolean isNeuerfassenErlaubt = ((BewohnerController) controller).isKrankenkassenManipulierenErlaubt();
		panelAllgemeineDaten = new DanInstitutionsAdressdatenPanel(controller, isNeuerfassenErlaubt,
				isNeuerfassenErlaubt, StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE);
		panelAllgemeineDaten.addMouseListener(lMouse);
		// Layout errors are shown to the user through the controller instead of failing
		// construction, so a partly built panel can still appear.
		try {
			jbInit();
		} catch (Exception e) {
			controller.findAndShowErrorMessage(e);
		}

	}

	/**
	 * Builds all fields and the nested layout: the fund block (name, Fibu number, dates, history
	 * button, address), then the person-related block (Fibu number of the relationship, contacts,
	 * insurance card, flags, remarks), all wrapped by a scroller handler under the button bar.
	 * Several rows are added only under licence or display conditions, so the grid can contain
	 * gaps that later code must not assume are filled.
	 */
	private void jbInit() throws Exception {
		this.setFocusCycleRoot(true);
		panelKrankenkassen = new DanBorderTiteledPanel("  " + resources.getString("frame.krankenkasse") + "  ");
		// The scroller handler is created around the fund panel first and asked for its wrapper
		// only at the end, after every child is placed; in extra-scrolling mode several rows
		// switch from filling both directions to horizontal fill with zero vertical weight.
		DanScrollerHandler lDanScrollerHandler = new DanScrollerHandler(panelKrankenkassen);
		buttonPanel.setDeleteButtonToolTipText(resources.getString("button.krankenkasse.buttonpanel.delete.tooltipText"));
		// Delete, save and other button-bar actions are routed to a KrankenkassenListener created
		// with this panel.
		buttonPanel.setDanDetailListener(new KrankenkassenListener(this, null));

		// The label mentions the Fibu number only when Tulipan fields may be displayed, matching
		// the condition under which the Fibu combo box is added to the layout further down.
		if (controller.isTulipanFieldsDisplayAllowed()) {
			labelNameFibunummer.setText(resources.getString("label.krankenkasse.nameFibunummer") + ":");
		} else {
			labelNameFibunummer.setText(resources.getString("label.krankenkasse.name") + ":");
		}
		labelNameFibunummer.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelNameFibunummer.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelNameFibunummer.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));

		// Name selector backed by the fund model; its action handler loads the fund's address,
		// Fibu number, contacts model and, if found, insurance card data taken from the
		// Pflegekasse relationships.
		comboboxName = new DanComboBox2(new KrankenkassenComboBoxModel(
				controller, ((BewohnerController) controller).isKrankenkassenManipulierenErlaubt(),
				false));
		comboboxName.setMaximumSize(new Dimension(62, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxName.setMinimumSize(new Dimension(62, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxName.setPreferredSize(new Dimension(62, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				comboboxName_ActionPerformed(e);
			}
		});
		// The popup shows each Krankenkasse by its toString text; a null entry renders as an empty
		// label.
		comboboxName.setPopupRenderer(new ListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList pList, Object pCellValue, int pIndex, boolean pIsSelected, boolean pCellHasFocus) {
				String lRet = "";
				if (pCellValue != null) {
					Krankenkasse lCurrentKrankenkasse = (Krankenkasse) pCellValue;
					lRet = lCurrentKrankenkasse.toString();
				}
				return GUIFactory.getDefaultListComponentLabel(pList, lRet, pIndex, pIsSelected, pCellHasFocus);
			}
		});
		comboboxName.addMouseListener(lMouse);
		comboboxName.setName("Name");

		// Second way to pick the same fund: selecting a Fibu account number looks up the matching
		// Krankenkasse and selects it in the name box.
		comboboxFibuNummer = new DanComboBox2(new KrankenkassenFibunummernComboBoxModel(
				controller, ((BewohnerController) controller).isKrankenkassenManipulierenErlaubt(),
				false));
		comboboxFibuNummer.setMaximumSize(new Dimension(59, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxFibuNummer.setMinimumSize(new Dimension(59, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxFibuNummer.setPreferredSize(new Dimension(59, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxFibuNummer.setName("Fibu_Nr");
		comboboxFibuNummer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				comboboxFibuNummer_ActionPerformed(e);
			}
		});
		comboboxFibuNummer.addMouseListener(lMouse);

		labelGueltigVonBis.setText(resources.getString("label.krankenkasse.gueltigVonBis") + ":");
		labelGueltigVonBis.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelGueltigVonBis.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelGueltigVonBis.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldGueltigVon.setMaximumSize(new Dimension(62, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldGueltigVon.setMinimumSize(new Dimension(62, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldGueltigVon.setPreferredSize(new Dimension(62, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldGueltigVon.setText("");
		datefieldGueltigVon.setName("GueltigVon");
		datefieldGueltigVon.addActionListener(this);
		datefieldGueltigBis.setMaximumSize(new Dimension(59, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldGueltigBis.setMinimumSize(new Dimension(59, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldGueltigBis.setPreferredSize(new Dimension(59, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldGueltigBis.setText("");
		datefieldGueltigBis.setName("GueltigBis");
		datefieldGueltigBis.addActionListener(this);

		// Opens the relationship history dialog; updatePanel enables it whenever a Bewohner is
		// loaded, whatever the edit state.
		buttonHistorie = GUIFactory.getButtonHistorie(resources.getString("dialog.bewohnerKrankenkassenHistorie.titel"),
				new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						buttonHistorie_ActionPerformed();
					}
				});



		labelFibunummerBewohnerbeziehung.setText(resources.getString("label.krankenkasse.fibunummer") + ":");
		labelFibunummerBewohnerbeziehung.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelFibunummerBewohnerbeziehung.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelFibunummerBewohnerbeziehung.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));

		digitFieldFibunummerBewohnerbeziehung.setMaximumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		digitFieldFibunummerBewohnerbeziehung.setMinimumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		digitFieldFibunummerBewohnerbeziehung.setPreferredSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		// Registering the panel itself as listener routes edits of this and the following fields
		// to actionPerformed, which marks the detail data as changed.
		digitFieldFibunummerBewohnerbeziehung.addActionListener(this);
		digitFieldFibunummerBewohnerbeziehung.setName(resources.getString("label.krankenkasse.fibunummer"));


		labelPapierannahmestelle.setText(resources.getString("label.krankenkasse.papierannahmestelle") + ":");
		labelPapierannahmestelle.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin + 70, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelPapierannahmestelle.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin + 70, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelPapierannahmestelle.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin + 70, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPapierannahmestelle.setMaximumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPapierannahmestelle.setMinimumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPapierannahmestelle.setPreferredSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPapierannahmestelle.addActionListener(this);
		optionGroupPapierannahmestelle.setName(resources.getString("label.krankenkasse.papierannahmestelle"));


		labelRechnungTelefonFax.setText(resources.getString("label.krankenkasse.rechnungTelefonFax") + ":");
		labelRechnungTelefonFax.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth - 5, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelRechnungTelefonFax.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth - 5, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelRechnungTelefonFax.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth - 5, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungAnrede.setMaximumSize(new Dimension(30, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungAnrede.setMinimumSize(new Dimension(30, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungAnrede.setPreferredSize(new Dimension(30, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungAnrede.setText("");
		textfieldRechnungAnrede.setName("RechnungAnrede");
		textfieldRechnungVorname.setMaximumSize(new Dimension(45, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungVorname.setMinimumSize(new Dimension(45, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungVorname.setPreferredSize(new Dimension(45, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungVorname.setText("");
		textfieldRechnungVorname.setName("RechnungVorname");
		// One Bearbeiter model per contact role; both are re-pointed to the selected fund's id
		// whenever the fund changes, so the surname lists only offer contacts of that fund.
		comboboxModelRechnungBearbeiter = new BearbeiterComboBoxModel(controller,
				((BewohnerController) controller).isKrankenkassenManipulierenErlaubt(), true);
		comboboxRechnungNachname = new DanComboBox2(comboboxModelRechnungBearbeiter);
		comboboxRechnungNachname.setMaximumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxRechnungNachname.setMinimumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxRechnungNachname.setPreferredSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxRechnungNachname.setName("RechnungName");
		comboboxRechnungNachname.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				comboboxRechnungNachname_ActionPerformed(e);
			}
		});
		// The closed combo box shows only the contact's surname, centred; a LongString is reduced
		// to its short string first, and an empty selection renders as an empty label.
		comboboxRechnungNachname.setTextFieldRenderer(new ListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList pList, Object pCellValue, int pIndex, boolean pIsSelected,
					boolean pCellHasFocus) {
				DefaultListCellRenderer lRet = (DefaultListCellRenderer) GUIFactory.getDefaultListComponentLabel(pList,
						"", pIndex, pIsSelected, pCellHasFocus);
				if (pCellValue != null) {
					lRet.setHorizontalAlignment(SwingConstants.CENTER);
					if (pCellValue instanceof LongString) {
						pCellValue = ((LongString) pCellValue).getShortString();
					}
					if (pCellValue instanceof Bearbeiter) {
						pCellValue = ((Bearbeiter) pCellValue).getNachname();
					}
					lRet.setText((String) pCellValue);
				}
				return lRet;
			}
		});
		// The serial-letter panel wraps the surname combo box and takes its grid cell, which is
		// why the layout adds this panel rather than the combo box itself.
		iPanelRechnungSerienbrief = new SerienbriefHandler(controller, comboboxRechnungNachname).buildSerienbriefPanel();

		textfieldRechnungTelefon.setMaximumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungTelefon.setMinimumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungTelefon.setPreferredSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungTelefon.setText("");
		textfieldRechnungTelefon.setName("RechTel");
		textfieldRechnungFax.setMaximumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungFax.setMinimumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungFax.setPreferredSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungFax.setText("");
		textfieldRechnungFax.setName("RechFax");
		textfieldRechnungEMail.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungEMail.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungEMail.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldRechnungEMail.setText("");
		textfieldRechnungEMail.setName("Rechnung_EMail");
		// The e-mail field is likewise placed through the panel built by the mail handler, which
		// is what setRechnungVisible hides or shows.
		panelRechnungEMail = new WBMailSendHandler(controller, textfieldRechnungEMail).buildMailPanel();


		labelGenehmigungTelefonFax.setText(resources.getString("label.krankenkasse.genehmigungTelefonFax") + ":");
		labelGenehmigungTelefonFax.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth - 5, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelGenehmigungTelefonFax.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth - 5, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelGenehmigungTelefonFax.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth - 5, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungAnrede.setMaximumSize(new Dimension(30, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungAnrede.setMinimumSize(new Dimension(30, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungAnrede.setPreferredSize(new Dimension(30, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungAnrede.setName("Genehmigung_Anrede");
		textfieldGenehmigungVorname.setMaximumSize(new Dimension(45, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungVorname.setMinimumSize(new Dimension(45, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungVorname.setPreferredSize(new Dimension(45, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungVorname.setText("");
		textfieldGenehmigungVorname.setName("Genehmigung_Vorname");
		comboboxModelGenehmigungBearbeiter = new BearbeiterComboBoxModel(controller,
				((BewohnerController) controller).isKrankenkassenManipulierenErlaubt(), true);
		comboboxGenehmigungNachname = new DanComboBox2(comboboxModelGenehmigungBearbeiter);
		comboboxGenehmigungNachname.setMaximumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxGenehmigungNachname.setMinimumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxGenehmigungNachname.setPreferredSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxGenehmigungNachname.setName(resources.getString("label.krankenkasse.genehmigungTelefonFax"));
		comboboxGenehmigungNachname.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				comboboxGenehmigungNachname_ActionPerformed(e);
			}
		});
		comboboxGenehmigungNachname.setTextFieldRenderer(new ListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList pList, Object pCellValue, int pIndex, boolean pIsSelected,
					boolean pCellHasFocus) {
				DefaultListCellRenderer lRet = (DefaultListCellRenderer) GUIFactory.getDefaultListComponentLabel(pList,
						"", pIndex, pIsSelected, pCellHasFocus);
				if (pCellValue != null) {
					lRet.setHorizontalAlignment(SwingConstants.CENTER);
					if (pCellValue instanceof LongString) {
						pCellValue = ((LongString) pCellValue).getShortString();
					}
					if (pCellValue instanceof Bearbeiter) {
						pCellValue = ((Bearbeiter) pCellValue).getNachname();
					}
					lRet.setText((String) pCellValue);
				}
				return lRet;
			}
		});
		iPanelGenehmigungSerienbrief = new SerienbriefHandler(controller, comboboxGenehmigungNachname)
				.buildSerienbriefPanel();
		textfieldGenehmigungTelefon.setMaximumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungTelefon.setMinimumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungTelefon.setPreferredSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungTelefon.setText("");
		textfieldGenehmigungTelefon.setName("Genehmigung_Tel");
		textfieldGenehmigungFax.setMaximumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungFax.setMinimumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungFax.setPreferredSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));

		textfieldGenehmigungFax.setText("");
		textfieldGenehmigungFax.setName("Genehmigung_Fax");
		textfieldGenehmigungEMail.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungEMail.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungEMail.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldGenehmigungEMail.setText("");
		textfieldGenehmigungEMail.setName("Genehmigung_EMail");
		panelGenehmigungEMail = new WBMailSendHandler(controller, textfieldGenehmigungEMail).buildMailPanel();



		labelVersicherungskarte.setText(resources.getString("label.krankenkasse.versicherungskarte") + ":");

		labelVersicherungskarte.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelVersicherungskarte.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelVersicherungskarte.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		// Widths here go through the font handler's width mask rather than fixed pixels, so the
		// card number and status fields scale with the active font.
		textfieldKartennummer.setMaximumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(110), GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldKartennummer.setMinimumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(110), GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldKartennummer.setPreferredSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(110), GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldKartennummer.setText("");
		textfieldKartennummer.addActionListener(this);
		textfieldKartennummer.setName(resources.getString("label.krankenkasse.versicherungskarte"));

		textfieldVersicherungsstatus.setMaximumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(60), GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldVersicherungsstatus.setMinimumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(60), GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldVersicherungsstatus.setPreferredSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(60), GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldVersicherungsstatus.setText("");
		textfieldVersicherungsstatus.addActionListener(this);
		textfieldVersicherungsstatus.setName("Status");
		// Besides marking the form dirty via the panel listener added above, this second listener
		// writes the typed status straight into the current Bewohner's Pflegekassen relationship
		// that has the actual timestamp; nothing happens when no Bewohner is current.
		textfieldVersicherungsstatus.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent pE) {
				BewohnerModel lBewohnerModel = ((BewohnerController) controller).getBewohnerModel();
				Bewohner lBewohner = lBewohnerModel.getCurrentBewohner();
				if (lBewohner != null) {
					lBewohner.getPflegegassenBeziehungWithActualTimestamp().setVersichertenStatus(textfieldVersicherungsstatus.getText());
				}
			}
		});

        labelBesondereVersorgung.setText(resources.getString("label.CLKO_BESOND_VERSORG_FORM")+":");
        GUIFactory.setComponentSize(labelBesondereVersorgung, new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(170), GUIFactory.STANDARD_FIELD_HEIGHT));
        GUIFactory.setComponentSize(textfieldBesondereVersorgung, new Dimension(40, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBesondereVersorgung.setText("");
		textfieldBesondereVersorgung.addActionListener(this);
		textfieldBesondereVersorgung.setName("BesondereVersorgung");

		labelPrivatVersichert.setText(resources.getString("label.krankenkasse.privatVersichert") + ":");
		labelPrivatVersichert.setMaximumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(100), GUIFactory.STANDARD_FIELD_HEIGHT));
		labelPrivatVersichert.setMinimumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(100), GUIFactory.STANDARD_FIELD_HEIGHT));
		labelPrivatVersichert.setPreferredSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(100), GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPrivatVersichert.setMaximumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPrivatVersichert.setMinimumSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPrivatVersichert.setPreferredSize(new Dimension(20, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupPrivatVersichert.addActionListener(this);
		optionGroupPrivatVersichert.setName("privat_versichert");

		labelAbwesenheitsmeldungen.setText(resources.getString("label.krankenkasse.abwesenheitsmeldungen") + ":");
		labelAbwesenheitsmeldungen.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelAbwesenheitsmeldungen.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelAbwesenheitsmeldungen.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupAbwesenheitsmeldungen.setMaximumSize(new Dimension(50, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupAbwesenheitsmeldungen.setMinimumSize(new Dimension(50, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupAbwesenheitsmeldungen.setPreferredSize(new Dimension(50, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupAbwesenheitsmeldungen.addActionListener(this);
		optionGroupAbwesenheitsmeldungen.setName("Abwesenheitsmeldung");

		// Launching the Zuzahlung program first asks the controller to save or continue; only when
		// that returns true is a DanMethod queued for the init phase that hands the launched
		// controller its current Kostentraeger from run_Retval, cast to Bewohner. Errors are
		// reported through the controller.
		iButtonZuzahlungsHistorie = GUIFactory.getButtonText(resources.getString("button.zuzahlung.fehlt"), e -> {
			try {
				if (controller.checkSaveAndContinue()) {
					ArrayList lMethods = new ArrayList<>();
					lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE, new Object[] { controller.getCurrentBusinessObject() }) {
						@Override
						public void run() throws Exception {
							KKBewohnerZuzahlungController lController = (KKBewohnerZuzahlungController) getControllerAfterInit();
							lController.setCurrentKostentraeger((Bewohner) run_Retval);
						}
					});
					ApplicationProgrammLauncher.start(KKBewohnerZuzahlungController.class, controller.getBasicWindow(), null, lMethods, true);
				}
			} catch (Exception lEx) {
				controller.findAndShowErrorMessage(lEx);
			}
		});


		labelBemerkungen.setText(resources.getString("label.krankenkasse.bemerkungen") + ":");
		labelBemerkungen.setMaximumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelBemerkungen.setMinimumSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelBemerkungen.setPreferredSize(new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		multilineTextfieldBemerkungen.setMaximumSize(new Dimension(140, 28));
		multilineTextfieldBemerkungen.setMinimumSize(new Dimension(140, 28));
		multilineTextfieldBemerkungen.setPreferredSize(new Dimension(140, 28));
		multilineTextfieldBemerkungen.setText("");
		multilineTextfieldBemerkungen.setName("Bemerkung");
		multilineTextfieldBemerkungen.addActionListener(this);

		DanLabel lLabelBemerkungenRechnung = GUIFactory.getLabel(resources.getString("label.CLKO_BEMERKUNG_RECHNUNG") + ":");
		GUIFactory.setComponentSize(lLabelBemerkungenRechnung, new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin, GUIFactory.STANDARD_FIELD_HEIGHT));
		iMultilineTextfieldBemerkungenRechnung.setMaximumSize(new Dimension(140, 28));
		iMultilineTextfieldBemerkungenRechnung.setMinimumSize(new Dimension(140, 28));
		iMultilineTextfieldBemerkungenRechnung.setPreferredSize(new Dimension(140, 28));
		iMultilineTextfieldBemerkungenRechnung.setText("");
		iMultilineTextfieldBemerkungenRechnung.setName("Bemerkung_Rechnung");
		iMultilineTextfieldBemerkungenRechnung.addActionListener(this);


		// Contact grid with two rows of seven columns: row 0 for the invoice contact, row 1 for
		// the approval contact, each as label, salutation, first name, surname with serial letter,
		// phone, fax and mail panel.
		panelBearbeiter = new DanBorderTiteledPanel("  " + resources.getString("frame.krankenkasse.personenbezogeneDaten.bearbeiter") + "  ");
		panelBearbeiter.setLayout(gridbagBearbeiter);

		panelBearbeiter.add(labelRechnungTelefonFax,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(0, 3, 0, 0), 0, 0));
		panelBearbeiter.add(textfieldRechnungAnrede,
				new GridBagConstraints(1, 0, 1, 1, 0.05, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		panelBearbeiter.add(textfieldRechnungVorname,
				new GridBagConstraints(2, 0, 1, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		panelBearbeiter.add(iPanelRechnungSerienbrief,
				new GridBagConstraints(3, 0, 1, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		panelBearbeiter.add(textfieldRechnungTelefon,
				new GridBagConstraints(4, 0, 1, 1, 0.05, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		panelBearbeiter.add(textfieldRechnungFax,
				new GridBagConstraints(5, 0, 1, 1, 0.05, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		panelBearbeiter.add(panelRechnungEMail,
				new GridBagConstraints(6, 0, 1, 1, 0.3, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 2), 0, 0));

		panelBearbeiter.add(labelGenehmigungTelefonFax,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(3, 3, 2, 0), 0, 0));
		panelBearbeiter.add(textfieldGenehmigungAnrede,
				new GridBagConstraints(1, 1, 1, 1, 0.05, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(3, 3, 2, 0), 0, 0));
		panelBearbeiter.add(textfieldGenehmigungVorname,
				new GridBagConstraints(2, 1, 1, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(3, 3, 2, 0), 0, 0));
		panelBearbeiter.add(iPanelGenehmigungSerienbrief,
				new GridBagConstraints(3, 1, 1, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(3, 3, 2, 0), 0, 0));
		panelBearbeiter.add(textfieldGenehmigungTelefon,
				new GridBagConstraints(4, 1, 1, 1, 0.05, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(3, 3, 2, 0), 0, 0));
		panelBearbeiter.add(textfieldGenehmigungFax,
				new GridBagConstraints(5, 1, 1, 1, 0.05, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(3, 3, 2, 0), 0, 0));
		panelBearbeiter.add(panelGenehmigungEMail,
				new GridBagConstraints(6, 1, 1, 1, 0.3, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(3, 3, 2, 2), 0, 0));

		panelVersicherungsinfo.setLayout(gridbagVersicherungsinfo);
		panelVersicherungsinfo.add(textfieldKartennummer,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
		panelVersicherungsinfo.add(textfieldVersicherungsstatus,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(0, 3, 0, 0), 0, 0));


		this.panelPersonenbezogenDaten = new DanBorderTiteledPanel("  "
				+ resources.getString("frame.krankenkasse.personenbezogeneDaten") + "  ");
		this.panelPersonenbezogenDaten.setLayout(gridbagPersonenbezogenDaten);

		// The relationship's own Fibu number is shown only when Tulipan fields may be displayed,
		// and the paper-intake flag only in addition when the ambulant module is not active;
		// otherwise row 0 of this panel stays empty.
		if (controller.isTulipanFieldsDisplayAllowed()) {
			this.panelPersonenbezogenDaten.add(labelFibunummerBewohnerbeziehung,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							new Insets(3, 3, 0, 0), 0, 0));
			this.panelPersonenbezogenDaten.add(digitFieldFibunummerBewohnerbeziehung,
					new GridBagConstraints(1, 0, 1, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, new Insets(3, -3, 0, 0), 0, 0));

			if (!DanAmbulant.isActive()) {
				DanPanel lPanelAbwPapier = GUIFactory.getPanelSub();
				lPanelAbwPapier.addToPanel(labelPapierannahmestelle, 0, 0, 1, 1, NONE);
				lPanelAbwPapier.addToPanel(optionGroupPapierannahmestelle, 1, 0, 1, 1, NONE);
				this.panelPersonenbezogenDaten.add(lPanelAbwPapier,
						new GridBagConstraints(2, 0, 1, 1, 1, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
								new Insets(3, 3, 0, 0), 0, 0));
			}
		}
		this.panelPersonenbezogenDaten.add(panelBearbeiter,
				new GridBagConstraints(0, 1, 10, 1, 0.4, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(-3, 0, 0, 0), 0, 0));

		this.panelPersonenbezogenDaten.add(labelVersicherungskarte,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(3, 3, 0, 0), 0, 0));
		DanPanel lPanelBesondereVersorgung = GUIFactory.getPanelSub();
		panelVersicherungsinfo.setMarginNegative(true);
		lPanelBesondereVersorgung.addToPanel(panelVersicherungsinfo, 0, 0, 1, NONE);

		// Special care form fields appear only with Tulipan display rights; without them the
		// private-insurance option group fills horizontally to take up the gap.
		if (controller.isTulipanFieldsDisplayAllowed()) {
			lPanelBesondereVersorgung.addToPanel(labelBesondereVersorgung, 1, 0, 1, NONE);
			lPanelBesondereVersorgung.addToPanel(textfieldBesondereVersorgung, 2, 0, 1, HORIZONTAL);
		}
		lPanelBesondereVersorgung.addToPanel(labelPrivatVersichert, 3, 0, 1, NONE);
		lPanelBesondereVersorgung.addToPanel(optionGroupPrivatVersichert, 4, 0, 1,
				controller.isTulipanFieldsDisplayAllowed() ? NONE : HORIZONTAL);

		this.panelPersonenbezogenDaten.add(lPanelBesondereVersorgung,
				new GridBagConstraints(1, 2, 4, 1, 0.3, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, -2, 0, 0), 0, 0));

		// Absence notices are offered only when no ambulant licence is valid, and the Zuzahlung
		// button only within that same branch and when TulZZ2 is inactive or its TULIPAN licence
		// is invalid.
		if (!DanAmbulant.isAnyLicenceAmbulantValid()) {
			this.panelPersonenbezogenDaten.add(labelAbwesenheitsmeldungen,
					new GridBagConstraints(0, 3, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							new Insets(3, 3, 0, 0), 0, 0));
			this.panelPersonenbezogenDaten.add(optionGroupAbwesenheitsmeldungen,
					new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							new Insets(3, -6, 0, 2), 0, 0));

			if (!DanProgram.TulZZ2.isActive()
					|| !DanProgram.TulZZ2.getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.TULIPAN).isValid()) {
				this.panelPersonenbezogenDaten.add(iButtonZuzahlungsHistorie,
						new GridBagConstraints(2, 3, 10, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
								new Insets(3, 0, 0, 2), 0, 0));
			}
		}
		this.panelPersonenbezogenDaten.add(labelBemerkungen,
				new GridBagConstraints(0, 4, 1, 1, 0.0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(3, 3, 2, 0), 0, 0));

		// In extra-scrolling mode the remark field gets a fixed size and no vertical weight so the
		// scroller controls height; otherwise it absorbs the remaining space.
		if (lDanScrollerHandler.isExtraScrolling()) {
			GUIFactory.setComponentSize((JComponent) multilineTextfieldBemerkungen, 100, 150);
			this.panelPersonenbezogenDaten.add((JComponent) multilineTextfieldBemerkungen,
					new GridBagConstraints(1, 4, 10, 1, 0.3, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
							new Insets(3, -3, 2, 2), 0, 0));
		} else {
			this.panelPersonenbezogenDaten.add((JComponent) multilineTextfieldBemerkungen,
					new GridBagConstraints(1, 4, 10, 1, 0.3, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
							new Insets(3, -3, 2, 2), 0, 0));
		}
		if (DanProgram.TulZZ2.isActive() || DanAmbulant.isActive()) {
			panelPersonenbezogenDaten.add(lLabelBemerkungenRechnung,
					new GridBagConstraints(0, 5, 1, 1, 0.0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
							new Insets(3, 3, 2, 0), 0, 0));

			if (lDanScrollerHandler.isExtraScrolling()) {
				GUIFactory.setComponentSize((JComponent) iMultilineTextfieldBemerkungenRechnung, 100, 150);
				panelPersonenbezogenDaten.add((JComponent) iMultilineTextfieldBemerkungenRechnung,
						new GridBagConstraints(1, 5, 10, 1, 0.3, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
								new Insets(3, -3, 2, 2), 0, 0));
			} else {
				panelPersonenbezogenDaten.add((JComponent) iMultilineTextfieldBemerkungenRechnung,
						new GridBagConstraints(1, 5, 10, 1, 0.3, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
								new Insets(3, -3, 2, 2), 0, 0));
			}
		}


		panelKrankenkassen.setLayout(gridbagKrankenkassen);
		panelKrankenkassen.add(labelNameFibunummer,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(0, 3, 0, 0), 0, 0));
		panelKrankenkassen.add(comboboxName,
				new GridBagConstraints(1, 0, 2, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		// The Fibu combo box shares the row with the name box only with Tulipan display rights,
		// mirroring the label text chosen at the start of this method.
		if (controller.isTulipanFieldsDisplayAllowed()) {
			panelKrankenkassen.add(comboboxFibuNummer,
					new GridBagConstraints(3, 0, 2, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		}
		panelKrankenkassen.add(buttonHistorie,
				new GridBagConstraints(5, 0, 2, 2, 0.1, 0.1, GridBagConstraints.NORTHEAST,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
		panelKrankenkassen.add(labelGueltigVonBis,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(3, 3, 0, 0), 0, 0));
		panelKrankenkassen.add(datefieldGueltigVon,
				new GridBagConstraints(1, 1, 2, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 0, 0));
		panelKrankenkassen.add(datefieldGueltigBis,
				new GridBagConstraints(3, 1, 2, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(3, 3, 0, 0), 0, 0));
		panelKrankenkassen.add(this.panelAllgemeineDaten,
				new GridBagConstraints(0, 2, 7, 1, 0.4, 0.1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		if (lDanScrollerHandler.isExtraScrolling()) {
			panelKrankenkassen.add(this.panelPersonenbezogenDaten,
					new GridBagConstraints(0, 3, 7, 1, 0.4, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
		} else {
			panelKrankenkassen.add(this.panelPersonenbezogenDaten,
					new GridBagConstraints(0, 3, 7, 1, 0.4, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
		}
		// The wrapper is built last so it contains the finished fund panel; the panel itself then
		// holds only the button bar on top and the scrolling area below.
		JComponent lWrappedScroll = lDanScrollerHandler.buildWrapper(500, 600, false);

		this.setLayout(gridBagLayout);
		this.add(buttonPanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
		this.add(lWrappedScroll,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	/**
	 * Puts back the Fibu number that setBusinessObject loaded; after loading a Bewohner without
	 * relationship this writes null.
	 */
	public void restoreLastFibuNr() {
		digitFieldFibunummerBewohnerbeziehung.setText(lastFibuNr);
	}

	/**
	 * Loads the Bewohner's current relationship into every field: first the Zuzahlung button
	 * caption, then ids and timestamp, then fund, contacts, dates, card data, flags and remarks.
	 * Without a relationship all remembered ids are reset and the form is cleared. isNewData is
	 * set to false before either path, so a pending new-entry state is dropped.
	 */
	@Override
	public void setBusinessObject(BusinessObject businessObject) {
		Bewohner bewohner = (Bewohner) businessObject;


		try {
			// The caption is built from the Zuzahlung history entry valid at the current time, for
			// example kennzeichen plus " vom " and start date, with " bis " and end date appended
			// only when set; with no entry or no kennzeichen it falls back to the missing text
			// from the resources.
			Zuzahlungs_Historie lHistorie = Zuzahlungs_Historie.queryHistorieDatum(bewohner, Uhr.getTime());
			if (lHistorie != null && lHistorie.getZuzahlungsKennzeichen() != null) {
				iButtonZuzahlungsHistorie.setText(lHistorie.getZuzahlungsKennzeichen()
						+ (lHistorie.getGueltigVon() != null ? " vom " + lHistorie.getGueltigVon() : "")
						+ (lHistorie.getGueltigBis() != null ? " bis " + lHistorie.getGueltigBis() : ""));
			} else {
				iButtonZuzahlungsHistorie.setText(resources.getString("button.zuzahlung.fehlt"));
			}
			// The full text also becomes the tooltip, because the button is sized to its text and
			// then capped at a width of 295, so a long caption may be cut off on screen.
			iButtonZuzahlungsHistorie.setToolTipText(iButtonZuzahlungsHistorie.getText());
			GUIFactory.setComponentSize(iButtonZuzahlungsHistorie, 10, 0, iButtonZuzahlungsHistorie.getText());
			if (iButtonZuzahlungsHistorie.getMinimumSize().width > 295) {
				GUIFactory.setComponentSize(iButtonZuzahlungsHistorie, 295);
			}
		} catch (Exception lEx) {
			controller.findAndShowErrorMessage(lEx);
		}
		isNewData = false;
		KrankenkassenBeziehung krankenkassenBeziehung = bewohner.getKrankenkassenBeziehung();
		if (krankenkassenBeziehung == null) {
			this.actualKrankenkassenbeziehungsId = null;
			this.actualKrankenkassenbeziehungsTimestamp = null;
			actualKrankenkassenId = null;
			actualKrankenkassenPerstypId = null;
			lastFibuNr = null;
			this.clearAll();
			return;
		}

		lastFibuNr = krankenkassenBeziehung.getBewohnerbeziehungFibuNummer();
		actualKrankenkassenbeziehungsId = krankenkassenBeziehung.getId();
		this.actualKrankenkassenbeziehungsTimestamp = krankenkassenBeziehung.getTimestamp();
		// getKrankenkasse is dereferenced here before the null check below, so a relationship
		// loaded into this panel must carry a fund.
		actualKrankenkassenId = krankenkassenBeziehung.getKrankenkasse().getId();
		actualKrankenkassenPerstypId = krankenkassenBeziehung.getKrankenkasse().getPersonentyp().getDatabaseTag();

		Krankenkasse krankenkasse = (Krankenkasse) krankenkassenBeziehung.getKrankenkasse();
		if (krankenkasse != null) {
			comboboxName.setSelectedItem(krankenkasse);
			Long fibunummer = krankenkasse.getFibuKontoNr();
			// A fund without Fibu account number leaves the Fibu box empty instead of keeping the
			// previous selection.
			if (fibunummer != null) {
				comboboxFibuNummer.setSelectedItem(fibunummer);
			} else {
				comboboxFibuNummer.clearComboBox();
			}
			panelAllgemeineDaten.setAdressdata(krankenkasse);
			// The contact models are pointed at this fund before the contacts are selected below,
			// so the selected Bearbeiter can be found in their lists.
			comboboxModelRechnungBearbeiter.setKostentraegerID(krankenkasse.getId());
			comboboxModelGenehmigungBearbeiter.setKostentraegerID(krankenkasse.getId());
		} else {
			comboboxName.clearComboBox();
			comboboxFibuNummer.clearComboBox();
			panelAllgemeineDaten.clearAll();
			comboboxModelRechnungBearbeiter.setKostentraegerID(null);
			comboboxModelGenehmigungBearbeiter.setKostentraegerID(null);
		}
		digitFieldFibunummerBewohnerbeziehung.setLongNumber(krankenkassenBeziehung.getBewohnerbeziehungFibuNummer());
		Bearbeiter bearbeiterRechnung = krankenkassenBeziehung.getBearbeiterRechnung();
		if (bearbeiterRechnung != null) {
			if (bearbeiterRechnung.getAnrede() != null) {
				textfieldRechnungAnrede.setText(bearbeiterRechnung.getAnrede().toString());
			} else {
				textfieldRechnungAnrede.setText("");
			}
			textfieldRechnungVorname.setText(bearbeiterRechnung.getVorname());
			comboboxRechnungNachname.setSelectedItem(bearbeiterRechnung);
			textfieldRechnungTelefon.setText(bearbeiterRechnung.getTelefonDienstlich());
			textfieldRechnungFax.setText(bearbeiterRechnung.getFaxDienstlich());
			textfieldRechnungEMail.setText(bearbeiterRechnung.getEmail());
		} else {
			textfieldRechnungAnrede.setText("");
			textfieldRechnungVorname.setText("");
			comboboxRechnungNachname.clearComboBox();
			textfieldRechnungTelefon.setText("");
			textfieldRechnungFax.setText("");
			textfieldRechnungEMail.setText("");
		}
		Bearbeiter bearbeiterGenehmigung = krankenkassenBeziehung.getBearbeiterGenehmigung();
		if (bearbeiterGenehmigung != null) {
			if (bearbeiterGenehmigung.getAnrede() != null) {
				textfieldGenehmigungAnrede.setText(bearbeiterGenehmigung.getAnrede().toString());
			} else {
				textfieldGenehmigungAnrede.setText("");
			}
			textfieldGenehmigungVorname.setText(bearbeiterGenehmigung.getVorname());
			comboboxGenehmigungNachname.setSelectedItem(bearbeiterGenehmigung);
			textfieldGenehmigungTelefon.setText(bearbeiterGenehmigung.getTelefonDienstlich());
			textfieldGenehmigungFax.setText(bearbeiterGenehmigung.getFaxDienstlich());
			textfieldGenehmigungEMail.setText(bearbeiterGenehmigung.getEmail());
		} else {
			textfieldGenehmigungAnrede.setText("");
			textfieldGenehmigungVorname.setText("");
			comboboxGenehmigungNachname.clearComboBox();
			textfieldGenehmigungTelefon.setText("");
			textfieldGenehmigungFax.setText("");
			textfieldGenehmigungEMail.setText("");
		}
		datefieldGueltigVon.setDate(krankenkassenBeziehung.getGueltigVon());
		datefieldGueltigBis.setDate(krankenkassenBeziehung.getGueltigBis());
		textfieldKartennummer.setText(krankenkassenBeziehung.getVersicherungsNr());
		textfieldVersicherungsstatus.setText(krankenkassenBeziehung.getVersichertenStatus());
		// Each of the three flags is tri-state when loading: TRUE selects yes, FALSE selects no,
		// and null clears both buttons.
		if (krankenkassenBeziehung.getPrivatversichert() != null) {
			if (krankenkassenBeziehung.getPrivatversichert().booleanValue()) {
				optionGroupPrivatVersichert.setYesButton();
			} else {
				optionGroupPrivatVersichert.setNoButton();
			}
		} else {
			optionGroupPrivatVersichert.clearOptions();
		}
		if (krankenkassenBeziehung.getAbwesenheitsMeldungDrucken() != null) {
			if (krankenkassenBeziehung.getAbwesenheitsMeldungDrucken().booleanValue()) {
				optionGroupAbwesenheitsmeldungen.setYesButton();
			} else {
				optionGroupAbwesenheitsmeldungen.setNoButton();
			}
		} else {
			optionGroupAbwesenheitsmeldungen.clearOptions();
		}
		if (krankenkassenBeziehung.getPapierIstRechnungsadresse() != null) {
			if (krankenkassenBeziehung.getPapierIstRechnungsadresse().booleanValue()) {
				optionGroupPapierannahmestelle.setYesButton();
			} else {
				optionGroupPapierannahmestelle.setNoButton();
			}
		} else {
			optionGroupPapierannahmestelle.clearOptions();
		}
		multilineTextfieldBemerkungen.setText(krankenkassenBeziehung.getBemerkung());
		iMultilineTextfieldBemerkungenRechnung.setText(krankenkassenBeziehung.getBemerkungRechnung());
        textfieldBesondereVersorgung.setText(krankenkassenBeziehung.getBesondereVersorgungsFormen());
	}

	/**
	 * Builds a new relationship object from the fields instead of editing the loaded one; the id
	 * and timestamp saved at load time decide whether the result is treated as an update or as a
	 * new record. All three flags are written as TRUE only when yes is selected, so a cleared
	 * option group saves as FALSE.
	 */
	@Override
	public BusinessObject getSaveDetailData() throws DanException {
		KrankenkassenBeziehung krankenkassenBeziehung = new KrankenkassenBeziehung();

		krankenkassenBeziehung.setId(this.actualKrankenkassenbeziehungsId);
		krankenkassenBeziehung.setTimestamp(this.actualKrankenkassenbeziehungsTimestamp);
		Bewohner lCurrentBusinessObject = (Bewohner) controller.getModel()
				.getCurrentBusinessObject();
		krankenkassenBeziehung.setBewohner(lCurrentBusinessObject);
		krankenkassenBeziehung.setKrankenkasse((Krankenkasse) comboboxName.getSelectedItemFullFiltered());
		krankenkassenBeziehung.setGueltigVon(datefieldGueltigVon.getDate());
		krankenkassenBeziehung.setGueltigBis(datefieldGueltigBis.getDate());
		// For new data with the custom rule active, the Fibu number is derived from the Bewohner's
		// own Fibu account number and the value "5" instead of the digit field; when that
		// derivation yields null, the number is left unset rather than falling back to the field.
		if (isNewData && CustomID259479.isAktive()) {
			Long lBeziehungDebitorenNummer = CustomID259479.getBeziehungDebitorenNummer(lCurrentBusinessObject.getFibuKontoNr(), "5");
			if (lBeziehungDebitorenNummer != null) {
				krankenkassenBeziehung.setBewohnerbeziehungFibuNummer(lBeziehungDebitorenNummer);
			}
		} else {
			krankenkassenBeziehung.setBewohnerbeziehungFibuNummer(digitFieldFibunummerBewohnerbeziehung.getLongNumber());
		}


		krankenkassenBeziehung.setBearbeiterRechnung((Bearbeiter) comboboxRechnungNachname.getSelectedItemFullFiltered());
		krankenkassenBeziehung.setBearbeiterGenehmigung((Bearbeiter) comboboxGenehmigungNachname.getSelectedItemFullFiltered());
		krankenkassenBeziehung.setVersicherungsNr(textfieldKartennummer.getText());
		krankenkassenBeziehung.setVersichertenStatus(textfieldVersicherungsstatus.getText());
		krankenkassenBeziehung.setValue("CLKO_BESOND_VERSORG_FORM", textfieldBesondereVersorgung.getText());
		if (optionGroupPrivatVersichert.isYesSelected()) {
			krankenkassenBeziehung.setPrivatversichert(Boolean.TRUE);
		} else {
			krankenkassenBeziehung.setPrivatversichert(Boolean.FALSE);
		}
		if (optionGroupAbwesenheitsmeldungen.isYesSelected()) {
			krankenkassenBeziehung.setAbwesenheitsMeldungenDrucken(Boolean.TRUE);
		} else {
			krankenkassenBeziehung.setAbwesenheitsMeldungenDrucken(Boolean.FALSE);
		}

		if (optionGroupPapierannahmestelle.isYesSelected()) {
			krankenkassenBeziehung.setPapierIstRechnungsadresse(Boolean.TRUE);
		} else {
			krankenkassenBeziehung.setPapierIstRechnungsadresse(Boolean.FALSE);
		}

		krankenkassenBeziehung.setBemerkung(multilineTextfieldBemerkungen.getText());
		krankenkassenBeziehung.setBemerkungRechnung(iMultilineTextfieldBemerkungenRechnung.getText());

		// The built object is also remembered for the ambulant billing path only when both the
		// ambulant module and its billing licence are valid; otherwise the previous value stays.
		if (DanAmbulant.isActive() && DanAmbulant.isLicenceAmbulantAbrechnungValid()) {
			iNewKostentraegerBeziehung = krankenkassenBeziehung;
		}

		return krankenkassenBeziehung;
	}

	public KostentraegerBeziehung getNewKostentraegerBeziehung() {
		return iNewKostentraegerBeziehung;
	}

	public void resetNewKostentraegerBeziehung() {
		iNewKostentraegerBeziehung = null;
	}

	/**
	 * Prepares an empty form for a new relationship: save events are muted so clearing fields does
	 * not mark the form dirty, and the finally block restores them even if a step fails. isNewData
	 * must be set after clearAll, since clearAll resets it to false.
	 */
	@Override
	public void newDetailData() {
		try {
			controller.setIgnoreSaveEvents(true);
			actualKrankenkassenbeziehungsId = null;
			this.actualKrankenkassenbeziehungsTimestamp = null;
			actualKrankenkassenId = null;
			this.clearAll();
			isNewData = true;
			comboboxName.setEnabled(true);
			comboboxFibuNummer.setEnabled(true);
			datefieldGueltigVon.setEnabled(true);
			datefieldGueltigBis.setEnabled(true);
			// In new mode the fund selectors, dates, card fields, flags and remarks become
			// editable, while the address panel and the text fields copied from the chosen
			// contacts stay read-only; the Fibu digit field and invoice contact additionally
			// depend on the Tulipan modify right.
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
			textfieldBesondereVersorgung.setEnabled(true);
			optionGroupPrivatVersichert.setEnabled(true);
			optionGroupAbwesenheitsmeldungen.setEnabled(true);
			optionGroupPapierannahmestelle.setEnabled(true);
			multilineTextfieldBemerkungen.setEnabled(true);
			iMultilineTextfieldBemerkungenRechnung.setEnabled(true);
			buttonPanel.setNew();
		} finally {
			controller.setIgnoreSaveEvents(false);
		}
	}

	/**
	 * Empties every field and unbinds both contact models from any fund; the three option groups
	 * end on no rather than cleared, unlike a loaded null flag. It does not touch the remembered
	 * ids, which callers reset themselves where needed.
	 */
	@Override
	public void clearAll() {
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
		textfieldBesondereVersorgung.setText("");
		optionGroupPrivatVersichert.setNoButton();
		optionGroupAbwesenheitsmeldungen.setNoButton();
		optionGroupPapierannahmestelle.setNoButton();
		multilineTextfieldBemerkungen.setText("");
		iMultilineTextfieldBemerkungenRechnung.setText("");
	}

	/**
	 * Sets enable states for view or edit mode; editing requires a current Bewohner, and most
	 * fields additionally require an existing relationship. The button bar is updated first even
	 * in new mode, but the method returns early then so the states set by newDetailData survive.
	 */
	@Override
	public void updatePanel(boolean modify) {
		Bewohner lBewohner = (Bewohner) controller.getModel().getCurrentBusinessObject();
		boolean lModify = modify && lBewohner != null;
		super.updatePanel(lModify);

		boolean lBeziehungVorhanden = lBewohner != null && lBewohner.getKrankenkassenBeziehung() != null;

		updateButtonBarEditInMask(buttonPanel, lModify, lBeziehungVorhanden);
		if (isNewData) {
			return;
		}

		// Printing is possible only for an existing relationship and only while no unsaved changes
		// are pending, as reported by the controller's save button status.
		buttonPanel.setPrintButtonEnabled(lBeziehungVorhanden && !controller.getSaveDetailDataButtonStatus());

		lModify = lModify && lBeziehungVorhanden;
		digitFieldFibunummerBewohnerbeziehung.setEnabled(lModify && controller.isTulipanFieldsModifyAllowed());
		textfieldRechnungAnrede.setEnabled(false);
		textfieldRechnungVorname.setEnabled(false);
		textfieldRechnungTelefon.setEnabled(false);
		textfieldRechnungFax.setEnabled(false);
		textfieldRechnungEMail.setEnabled(false);

		textfieldGenehmigungAnrede.setEnabled(false);
		textfieldGenehmigungVorname.setEnabled(false);

		setRechnungVisible(controller.isTulipanFieldsDisplayAllowed());
		setRechnungEnabled(controller.isTulipanFieldsModifyAllowed() && lModify);
		comboboxGenehmigungNachname.setEnabled(lModify);

		textfieldGenehmigungTelefon.setEnabled(false);
		textfieldGenehmigungFax.setEnabled(false);
		textfieldGenehmigungEMail.setEnabled(false);

		textfieldKartennummer.setEnabled(lModify);
		textfieldVersicherungsstatus.setEnabled(lModify);
		textfieldBesondereVersorgung.setEnabled(lModify);
		optionGroupPrivatVersichert.setEnabled(lModify);

		optionGroupAbwesenheitsmeldungen.setEnabled(lModify);
		optionGroupPapierannahmestelle.setEnabled(lModify);
		multilineTextfieldBemerkungen.setEnabled(lModify);
		iMultilineTextfieldBemerkungenRechnung.setEnabled(lModify);

		// The fund itself cannot be changed by editing an existing relationship; name, Fibu number
		// and address stay disabled here and are enabled only by newDetailData.
		comboboxName.setEnabled(false);
		comboboxFibuNummer.setEnabled(false);
		datefieldGueltigVon.setEnabled(lModify);
		datefieldGueltigBis.setEnabled(lModify);
		panelAllgemeineDaten.setEnabled(false);
		buttonHistorie.setEnabled(lBewohner != null);
	}

	/**
	 * Returns the object last set on the address panel, which is the selected fund, cast to
	 * Kostentraeger.
	 */
	public Kostentraeger getKostentraeger() {
		return (Kostentraeger) panelAllgemeineDaten.getAdressdata();
	}

	/**
	 * Returns the relationship of the current Bewohner, which is null when none exists; the
	 * Bewohner itself is expected to be present.
	 */
	@Override
	public BusinessObject getCurrentDetailData() {
		Bewohner bewohner = (Bewohner) controller.getModel().getCurrentBusinessObject();
		return bewohner.getKrankenkassenBeziehung();
	}

	/**
	 * Maps a validation error's column name to the matching input, moves focus there and returns
	 * that field's label text for the error message. Each label ends with the colon appended in
	 * jbInit, so cutting the last character turns "Name:" into "Name". Unknown columns are
	 * returned unchanged.
	 */
	@Override
	public String requestFieldFocus(DanFieldValidationException ex) {
		String columnName = ex.getColumnName();
		String helper = "";
		if (columnName.equals("CLKO_PERSKOST_ID")) {
			comboboxName.requestFocus();
			helper = labelNameFibunummer.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("MITA_RECHNUNG_ID")) {
			comboboxRechnungNachname.requestFocus();
			helper = labelRechnungTelefonFax.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("MITA_GENEHM_ID")) {
			comboboxGenehmigungNachname.requestFocus();
			helper = labelGenehmigungTelefonFax.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("CLKO_VERSICH_NR_AZ")) {
			textfieldKartennummer.requestFocus();
			helper = labelVersicherungskarte.getText();
			return helper.substring(0, helper.length() - 1);
		}
		// Card number and insurance status share one label, so both columns report the insurance
		// card caption.
		if (columnName.equals("CLKO_VERSICHSTATUS")) {
			textfieldVersicherungsstatus.requestFocus();
			helper = labelVersicherungskarte.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("CLKO_BESOND_VERSORG_FORM")) {
			textfieldBesondereVersorgung.requestFocus();
			helper = labelBesondereVersorgung.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("ABWESENH_MELD_KZ")) {
			optionGroupAbwesenheitsmeldungen.requestFocus();
			helper = labelAbwesenheitsmeldungen.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("CLKO_BEMERKUNG")) {
			multilineTextfieldBemerkungen.requestFocus();
			helper = labelBemerkungen.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("PRIVATVERSICH_KZ")) {
			optionGroupPrivatVersichert.requestFocus();
			helper = labelPrivatVersichert.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("CLKO_GUELTIG_VON")) {
			datefieldGueltigVon.requestFocus();
			helper = labelGueltigVonBis.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("CLKO_GUELTIG_BIS")) {
			datefieldGueltigBis.requestFocus();
			helper = labelGueltigVonBis.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("CLKO_FIBU_KONTO_NR")) {
			digitFieldFibunummerBewohnerbeziehung.requestFocus();
			helper = labelFibunummerBewohnerbeziehung.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("CLKO_PAPIER_IST_RECH_ADR_KZ")) {
			optionGroupPapierannahmestelle.requestFocus();
			helper = labelPapierannahmestelle.getText();
			return helper.substring(0, helper.length() - 1);
		}
		return columnName;
	}

	/**
	 * Applies a new fund chosen by name: selects its Fibu number, copies card number and status
	 * from a matching Pflegekasse relationship, points both contact models to the fund and loads
	 * its address. The guard flag is set for the whole update so events raised by these steps are
	 * ignored, and actionPerformed is called explicitly at the end to mark the form dirty once.
	 */
	public void comboboxName_ActionPerformed(ActionEvent e) {
		if (controller.ignoreSaveEvents() || ignoreActionEvent) {
			return;
		}
		ignoreActionEvent = true;
		Krankenkasse krankenkasse = (Krankenkasse) comboboxName.getSelectedItemFullFiltered();
		Bewohner lBewohner = ((BewohnerController) controller).getBewohnerModel().getCurrentBewohner();

		if (krankenkasse != null) {
			if (krankenkasse.getFibuKontoNr() != null) {
				comboboxFibuNummer.setSelectedItem(krankenkasse.getFibuKontoNr());
			} else {
				comboboxFibuNummer.clearComboBox();
				digitFieldFibunummerBewohnerbeziehung.setText("");
			}
			// The Bewohner's Pflegekassen relationships are reloaded from the database first; a
			// load failure is shown, and the loop then runs over whatever list the Bewohner holds.
			try {
				lBewohner.loadPflegegassenBeziehungen(getDanConnection());
			} catch (Exception pEx) {
				controller.findAndShowErrorMessage(pEx);
			}
			ArrayList<PflegekassenBeziehung> lPflegekassenBeziehungList = lBewohner.getPflegekassenBeziehungen();

			// Takes the first Pflegekassen relationship whose fund has the same text as the chosen
			// Krankenkasse, has an insurance number and is current today; with no match the card
			// fields keep their previous values.
			for (PflegekassenBeziehung lPflegeKaBez : lPflegekassenBeziehungList) {
				if (krankenkasse.toString().equals(lPflegeKaBez.getPflegekasse().toString())
						&& lPflegeKaBez.getVersicherungNr() != null
						&& lPflegeKaBez.isAktuell(Uhr.getTime().getDatumOhneZeit())) {
					textfieldKartennummer.setText(lPflegeKaBez.getVersicherungsNr());
					textfieldVersicherungsstatus.setText(lPflegeKaBez.getVersichertenStatus());
					break;
				}
			}

			comboboxModelRechnungBearbeiter.setKostentraegerID(krankenkasse.getId());
			comboboxModelGenehmigungBearbeiter.setKostentraegerID(krankenkasse.getId());
		} else {
			digitFieldFibunummerBewohnerbeziehung.setText("");
			comboboxFibuNummer.clearComboBox();
			comboboxModelRechnungBearbeiter.setKostentraegerID(null);
			comboboxModelGenehmigungBearbeiter.setKostentraegerID(null);
		}
		// The contact selections are cleared once while the guard is on and again after it is
		// lifted, so the second pair runs with the guard cleared and any action events it raises
		// reach the contact handlers, which empty the dependent name, phone, fax and mail fields.
		comboboxRechnungNachname.setSelectedItem(null); 
		comboboxGenehmigungNachname.setSelectedItem(null); 
		panelAllgemeineDaten.setAdressdata(krankenkasse);
		ignoreActionEvent = false;
		comboboxRechnungNachname.setSelectedItem(null); 
		comboboxGenehmigungNachname.setSelectedItem(null); 
		actionPerformed(e);
	}

	/**
	 * Counterpart of the name handler for a fund chosen by Fibu number: the name model is
	 * requeried first so the lookup by number sees current funds, then the match, or null when
	 * none is found, is selected in the name box and shown in the address panel.
	 */
	public void comboboxFibuNummer_ActionPerformed(ActionEvent e) {
		if (controller.ignoreSaveEvents() || ignoreActionEvent) {
			return;
		}
		ignoreActionEvent = true;
		Long krankenkasseNummer = (Long) comboboxFibuNummer.getSelectedItemFullFiltered();
		KrankenkassenComboBoxModel model = (KrankenkassenComboBoxModel) comboboxName.getDanModel();
		model.requery();
		Krankenkasse krankenkasse = model.getKrankenkasse(krankenkasseNummer);
		comboboxName.setSelectedItem(krankenkasse);
		panelAllgemeineDaten.setAdressdata(krankenkasse);
		if (krankenkasse != null) {
			comboboxModelRechnungBearbeiter.setKostentraegerID(krankenkasse.getId());
			comboboxModelGenehmigungBearbeiter.setKostentraegerID(krankenkasse.getId());
			digitFieldFibunummerBewohnerbeziehung.getText();
		} 
		else {
			comboboxModelRechnungBearbeiter.setKostentraegerID(null);
			comboboxModelGenehmigungBearbeiter.setKostentraegerID(null);
		}
		ignoreActionEvent = false;
		comboboxRechnungNachname.setSelectedItem(null); 
		comboboxGenehmigungNachname.setSelectedItem(null); 
		actionPerformed(e);
	}

	/**
	 * Only the invoice surname box is toggled; the other invoice fields stay disabled because they
	 * are filled from the selected contact.
	 */
	private void setRechnungEnabled(boolean pEnabled) {
		comboboxRechnungNachname.setEnabled(pEnabled);
	}

	/**
	 * Hides or shows the whole invoice contact row, driven by the Tulipan display right in
	 * updatePanel.
	 */
	private void setRechnungVisible(boolean pVisible) {
		labelRechnungTelefonFax.setVisible(pVisible);
		textfieldRechnungAnrede.setVisible(pVisible);
		textfieldRechnungVorname.setVisible(pVisible);
		iPanelRechnungSerienbrief.setVisible(pVisible);
		textfieldRechnungTelefon.setVisible(pVisible);
		textfieldRechnungFax.setVisible(pVisible);
		panelRechnungEMail.setVisible(pVisible);
	}

	/**
	 * Common end point of field edits: unless events are muted by the controller or by the combo
	 * guard, it passes the event to the base panel, flags the detail data as unsaved and asks the
	 * controller to refresh the mask.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (controller.ignoreSaveEvents() || ignoreActionEvent) {
			return;
		}
		super.actionPerformed(e);
		controller.setSaveDetailDataButtonStatus(true);
		controller.updateMask();
	}

	public void buttonHistorie_ActionPerformed() {
		BasicOldHistorieDialog.start(controller.getBasicWindow(), controller, resources,
				BewohnerKrankenkassenHistorieDialog.class, null);
	}

	/**
	 * Fills the read-only invoice contact fields from the chosen Bearbeiter; any other selection,
	 * including null or a plain text entry, empties them. The form is marked dirty before the
	 * fields are filled.
	 */
	public void comboboxRechnungNachname_ActionPerformed(ActionEvent e) {
		if (controller.ignoreSaveEvents() || ignoreActionEvent) {
			return;
		}
		actionPerformed(e);
		if (!(comboboxRechnungNachname.getSelectedItemFull() instanceof Bearbeiter)) {
			textfieldRechnungAnrede.setText("");
			textfieldRechnungVorname.setText("");
			textfieldRechnungTelefon.setText("");
			textfieldRechnungFax.setText("");
			textfieldRechnungEMail.setText("");
			return;
		}
		Bearbeiter bearbeiter = (Bearbeiter) comboboxRechnungNachname.getSelectedItemFull();
		if (bearbeiter.getAnrede() != null) {
			textfieldRechnungAnrede.setText(bearbeiter.getAnrede().toString());
		} else {
			textfieldRechnungAnrede.setText("");
		}
		textfieldRechnungVorname.setText(bearbeiter.getVorname());
		textfieldRechnungTelefon.setText(bearbeiter.getTelefonDienstlich());
		textfieldRechnungFax.setText(bearbeiter.getFaxDienstlich());
		textfieldRechnungEMail.setText(bearbeiter.getEmail());
	}

	/**
	 * Same as the invoice handler, for the approval contact row.
	 */
	public void comboboxGenehmigungNachname_ActionPerformed(ActionEvent e) {
		if (controller.ignoreSaveEvents() || ignoreActionEvent) {
			return;
		}
		actionPerformed(e);
		if (!(comboboxGenehmigungNachname.getSelectedItemFull() instanceof Bearbeiter)) {
			textfieldGenehmigungAnrede.setText("");
			textfieldGenehmigungVorname.setText("");
			textfieldGenehmigungTelefon.setText("");
			textfieldGenehmigungFax.setText("");
			textfieldGenehmigungEMail.setText("");
			return;
		}
		Bearbeiter bearbeiter = (Bearbeiter) comboboxGenehmigungNachname.getSelectedItemFull();
		if (bearbeiter.getAnrede() != null) {
			textfieldGenehmigungAnrede.setText(bearbeiter.getAnrede().toString());
		} else {
			textfieldGenehmigungAnrede.setText("");
		}
		textfieldGenehmigungVorname.setText(bearbeiter.getVorname());
		textfieldGenehmigungTelefon.setText(bearbeiter.getTelefonDienstlich());
		textfieldGenehmigungFax.setText(bearbeiter.getFaxDienstlich());
		textfieldGenehmigungEMail.setText(bearbeiter.getEmail());
	}

	/**
	 * Prints the current relationship through a report table keyed "BEWOHNER_KRANKENKASSEN", with
	 * the current business object as header object and Bewohner; errors while building or printing
	 * are shown to the user.
	 */
	@Override
	public void printDetailData() {

		try {

			DanRReportTable lReport = new DanRReportTable(controller
					.getBasicWindow(), getKrankenkassenFlexibleModel(), null, "BEWOHNER_KRANKENKASSEN");
			lReport.addHeaderObject(controller.getCurrentBusinessObject());
			lReport.setBewohner((dan.stammdaten.businessObjects.BusinessObject) controller.getCurrentBusinessObject());
			lReport.setBezeichnung(resources.getString("frame.krankenkasse"));
			lReport.print(null, true, null, false, null, false, false, null);

		} catch (Exception e) {
			controller.findAndShowErrorMessage(e);
		}
	}

	/**
	 * Builds a main model with six columns plus a nested contact model in the seventh; it holds
	 * one row for the current relationship, or no rows when the Bewohner has none. Column order
	 * matters: values are written by position in the same order as the column definitions are
	 * added.
	 */
	public DanRFlexibleModel getKrankenkassenFlexibleModel()
			throws Exception {

		DanRFlexibleModel lMainModel = new DanRFlexibleModel();
		DanRFlexibleModelDef lMainModelDef = new DanRFlexibleModelDef(
				"Main Report", "Main Report", true, 10, null, "Main Report",
				false);
		lMainModel.setModelDef(lMainModelDef);
		DanRFlexibleColumnDef lColumn = null;

		lColumn = new DanRFlexibleColumnDef("Name", java.lang.String.class,
				true, 25, null, "Name");
		lMainModelDef.addColumnDef(lColumn);

		lColumn = new DanRFlexibleColumnDef("Stra\u00dfe",
				java.lang.String.class, true, 25, null, "Strasse");
		lMainModelDef.addColumnDef(lColumn);

		lColumn = new DanRFlexibleColumnDef("Priv. vers.",
				java.lang.Boolean.class, true, 25, null, "Privat versichert");
		lMainModelDef.addColumnDef(lColumn);

        lColumn = new DanRFlexibleColumnDef("Verischerungskarte",
                java.lang.String.class, true, 25, null, "Verischerungskarte");
        lMainModelDef.addColumnDef(lColumn);

		lColumn = new DanRFlexibleColumnDef("Plz",
				java.lang.String.class, true, 25, null, "Postleitzahl");
		lMainModelDef.addColumnDef(lColumn);

		lColumn = new DanRFlexibleColumnDef("Ort",
				java.lang.String.class, true, 25, null, "Ort");
		lMainModelDef.addColumnDef(lColumn);

		// The nested contact model definition is added as a column of the main definition, so each
		// main row carries its own contact table in that column.
		DanRFlexibleModelDef lSubComModelDef = new DanRFlexibleModelDef(
				"SubCom Report", "SubCom Report", true, 10, null,
				"SubCom Report", false);
		lMainModelDef.addColumnDef(lSubComModelDef);

		// The first contact column has an empty header; each contact row writes its role label
		// there or, for the first row, an empty string.
		lColumn = new DanRFlexibleColumnDef("", java.lang.String.class,
				true, 25, null, "leer");
		lSubComModelDef.addColumnDef(lColumn);

		lColumn = new DanRFlexibleColumnDef("Ansprechpartner",
				java.lang.String.class, true, 25, null, "Ansprechpartner");
		lSubComModelDef.addColumnDef(lColumn);

		lColumn = new DanRFlexibleColumnDef("Telefon",
				java.lang.String.class, true, 25, null, "Telefon");
		lSubComModelDef.addColumnDef(lColumn);

		lColumn = new DanRFlexibleColumnDef("Fax",
				java.lang.String.class, true, 25, null, "Fax");
		lSubComModelDef.addColumnDef(lColumn);

		lColumn = new DanRFlexibleColumnDef("E-Mail",
				java.lang.String.class, true, 25, null, "E-Mail");
		lSubComModelDef.addColumnDef(lColumn);


		Krankenkasse lKrankenkasse = null;
		KrankenkassenBeziehung lKrankenkassenBeziehung = ((Bewohner) controller
				.getModel().getCurrentBusinessObject())
				.getKrankenkassenBeziehung();
		ArrayList lKrankenkassenBeziehungen = new ArrayList();
		if (lKrankenkassenBeziehung != null) {
			lKrankenkassenBeziehungen.add(lKrankenkassenBeziehung);
		}

		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;

		for (i = 0; i < lKrankenkassenBeziehungen.size(); i++) {
			lKrankenkassenBeziehung = (KrankenkassenBeziehung) lKrankenkassenBeziehungen
					.get(i);
			lKrankenkasse = (Krankenkasse) lKrankenkassenBeziehung
					.getKrankenkasse();
			// j counts main columns, so name, street, private flag, card, postcode and town land
			// in 0 to 5 and the contact table in 6.
			j = 0;
			lMainModel
					.setValueAt(lKrankenkasse.getName(), i, j++);
			lMainModel.setValueAt(lKrankenkasse.getStrasse(), i,
					j++);
			lMainModel.setValueAt(lKrankenkassenBeziehung
					.getPrivatversichert(), i, j++);
            lMainModel.setValueAt(getVersicherungskarte(lKrankenkassenBeziehung), i,
                    j++);
			lMainModel.setValueAt(lKrankenkasse
					.getPostleitzahl(), i, j++);
			lMainModel.setValueAt(lKrankenkasse.getOrt(), i, j++);

			DanRFlexibleModel lSubComModel = new DanRFlexibleModel();

			lSubComModel.setModelDef(lSubComModelDef);
			// l counts contact rows: row 0 is the fund's central numbers, row 1 the invoice
			// contact only with Tulipan display rights, then the approval contact, which therefore
			// lands in row 1 or 2.
			l = 0;
			k = 0;
			lSubComModel.setValueAt("", l, k++);
			// In the central row the text "Zentrale" is written into the contact-person column,
			// after the empty first cell.
			lSubComModel.setValueAt("Zentrale", l, k++);
			lSubComModel.setValueAt(lKrankenkasse
					.getTelefonnummerZentrale(), l, k++);
			lSubComModel.setValueAt(lKrankenkasse.getFaxNrZentrale(), l,
					k++);
			lSubComModel.setValueAt(lKrankenkasse.getEmail(), l, k++);
			l++;
			if (controller.isTulipanFieldsDisplayAllowed()) {
				k = 0;
				lSubComModel.setValueAt("Rechnung", l, k++);
				// Without an assigned contact only the role label is written, so that row's other
				// cells stay unset.
				if (lKrankenkassenBeziehung.getBearbeiterRechnung() != null) {
					lSubComModel.setValueAt(
							lKrankenkassenBeziehung.getBearbeiterRechnung(), l,
							k++);
					lSubComModel.setValueAt(lKrankenkassenBeziehung
							.getBearbeiterRechnung().getTelefonDienstlich(), l,
							k++);
					lSubComModel.setValueAt(lKrankenkassenBeziehung
							.getBearbeiterRechnung().getFaxDienstlich(), l, k++);
					lSubComModel.setValueAt(lKrankenkassenBeziehung
							.getBearbeiterRechnung().getEmail(), l, k++);
				}
				l++;
			}
			k = 0;
			lSubComModel.setValueAt("Genehmigung", l, k++);
			if (lKrankenkassenBeziehung.getBearbeiterGenehmigung() != null) {
				lSubComModel.setValueAt(lKrankenkassenBeziehung
						.getBearbeiterGenehmigung(), l, k++);
				lSubComModel.setValueAt(lKrankenkassenBeziehung
						.getBearbeiterGenehmigung().getTelefonDienstlich(), l,
						k++);
				lSubComModel.setValueAt(lKrankenkassenBeziehung
						.getBearbeiterGenehmigung().getFaxDienstlich(), l, k++);
				lSubComModel.setValueAt(lKrankenkassenBeziehung
						.getBearbeiterGenehmigung().getEmail(), l, k++);
			}
			lMainModel.setValueAt(lSubComModel, i, j++);
		}
		return lMainModel;
	}

	/**
	 * Joins card number and status with a space, for example "123456789" and "10000" give
	 * "123456789 10000"; a missing status returns the number alone, and a missing number returns
	 * null even when a status exists.
	 */
	private String getVersicherungskarte(
			KrankenkassenBeziehung pKrankenkassenBeziehung) {
		String lVersicherungskarte = pKrankenkassenBeziehung
				.getVersicherungsNr();
		if (lVersicherungskarte != null
				&& pKrankenkassenBeziehung.getVersichertenStatus() != null) {
			lVersicherungskarte += " "
					+ pKrankenkassenBeziehung.getVersichertenStatus();
		}
		return lVersicherungskarte;
	}

	/**
	 * Help page shown for this tab.
	 */
	@Override
	public String getHelpId() {
		return "register_krankenkassen.htm";
	}
}
