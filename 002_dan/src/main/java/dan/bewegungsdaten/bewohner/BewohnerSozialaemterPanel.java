/*
 * Shows and edits the link between the current resident (Bewohner) and one Sozialamt as a single
 * detail tab. setBusinessObject copies a SozialamtBeziehung into the fields and caches its id,
 * timestamp and Sozialamt keys, and getSaveDetailData later builds a fresh SozialamtBeziehung from
 * the fields plus those cached keys. Choosing a Sozialamt by name or by Fibu number keeps the
 * other combo box, the address panel and the Bearbeiter list in step, and the ignoreActionEvent
 * flag stops the handlers from re-triggering each other. Every user edit ends in actionPerformed,
 * which switches the tab to edit mode, while newDetailData enters create mode through isNewData, a
 * flag that updatePanel respects and clearAll resets.
 */
package dan.bewegungsdaten.bewohner;

import dan.bewegungsdaten.bewohner.dialogs.BewohnerSozialaemterHistorieDialog;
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
import dan.gui.comboBox.DanComboBoxRenderer;
import dan.project.ambulant.DanAmbulant;
import dan.rreport.DanRReportTable;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.ClipboardHandler;
import dan.stammdaten.adressen.SerienbriefHandler;
import dan.stammdaten.adressen.WBMailSendHandler;
import dan.stammdaten.businessObjects.Bearbeiter;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.shared.BearbeiterComboBoxModel;
import dan.stammdaten.shared.SozialaemterComboBoxModel;
import dan.stammdaten.shared.SozialaemterFibunummernComboBoxModel;
import dan.util.DanDate;
import dan.util.HelpIdRetrieval;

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
 * The panel is its own ActionListener: every plain input field registers this instance, so any
 * change to one of them runs through actionPerformed below and marks the tab as edited.
 */
public class BewohnerSozialaemterPanel extends BasicPanel implements ColumnNames, ActionListener, HelpIdRetrieval {
	private GridBagLayout gridBagLayout = new GridBagLayout();
	private DanDetailSaveButtonPanel buttonPanel = null;
	private DanBorderTiteledPanel panelSozialaemter = null;
	private GridBagLayout gridbagSozialaemter = new GridBagLayout();
	private DanLabel labelNameFibunummer = new DanLabel();
	private DanComboBox2 comboboxName = null;
	private DanComboBox2 comboboxFibuNummer = null;
	private DanButton buttonHistorie = null;
	private DanInstitutionsAdressdatenPanel panelAllgemeineDaten = null;
	private DanBorderTiteledPanel panelPersonenbezogenDaten = null;
	private GridBagLayout gridbagPersonenbezogenDaten = new GridBagLayout();
	private DanLabel labelFibunummerBewohnerbeziehung = new DanLabel();
	private DanDigitField digitFieldFibunummerBewohnerbeziehung = new DanDigitField();
	private DanLabel labelBearbeiterDurchwahl = new DanLabel();
	private DanTextField textfieldBearbeiterAnrede = new DanTextField();
	private DanTextField textfieldBearbeiterVorname = new DanTextField();
	private DanComboBox2 comboboxBearbeiterNachname = null;
	/**
	 * Kept as a field because both loading and the combo handlers call setKostentraegerID on it
	 * whenever the chosen Sozialamt changes, passing the Sozialamt id or null.
	 */
	private BearbeiterComboBoxModel comboboxModelBearbeiter = null;
	private DanTextField textfieldBearbeiterDurchwahl1 = new DanTextField();
	private DanTextField textfieldBearbeiterDurchwahl2 = new DanTextField();
	private DanTextField textfieldBearbeiterEMail = new DanTextField();
    /**
     * Panel built by WBMailSendHandler around the e-mail field; this panel, not the e-mail field
     * itself, is what goes into the grid.
     */
    private JComponent iMailPanel;
	private DanLabel labelAktenzeichen = new DanLabel();
	private DanTextField textfieldAktenzeichen = new DanTextField();
	private DanLabel labelSozialhilfeBeantragtAm = new DanLabel();
	private DanDateCalendarFieldPanel datefieldSozialhilfeBeantragtAm = GUIFactory.getFieldDateCalendarPanel(100, null);
	private DanLabel labelSozialhilfeBewilligtVonBis = new DanLabel();
	private DanDateCalendarFieldPanel datefieldSozialhilfeBewilligtVon = GUIFactory.getFieldDateCalendarPanel(100, null);
	private DanDateCalendarFieldPanel datefieldSozialhilfeBewilligtBis = GUIFactory.getFieldDateCalendarPanel(100, null);
	private DanLabel labelAbwesenheitsmeldungen = new DanLabel();
	private DanYesNoOptionGroup optionGroupAbwesenheitsmeldungen = new DanYesNoOptionGroup();
	private DanLabel labelBemerkungen = new DanLabel();
	private DanMultilineTextField multilineTextfieldBemerkungen = new DanMultilineTextFieldScroll();
	private DanMultilineTextField iMultilineTextfieldBemerkungenRechnung = new DanMultilineTextFieldScroll();
	/**
	 * Panel built by SerienbriefHandler around the surname combo box; it takes the combo's grid
	 * cell, so the combo is never added to the layout directly.
	 */
	private DanPanel iPanelBearbeiterSerienbrief = null;
	/**
	 * Id and timestamp of the relation last loaded by setBusinessObject, copied unchanged into
	 * every object built by getSaveDetailData; newDetailData sets both to null.
	 */
	private Long actualSozialamtbeziehungsId = null;
	private DanDate actualSozialamtbeziehungsTimestamp = null;
	/**
	 * Id of the loaded Sozialamt and the database tag of its Personentyp, handed to the clipboard
	 * on a right click; both are null when the resident has no relation or the relation has no
	 * Sozialamt.
	 */
	private Long actualSozialamtId = null;
	private Long actualSozialamtPerstypId = null;
	/**
	 * Re-entry guard: while one Sozialamt combo handler changes the other combo box in code, this
	 * is true, so the other handler and actionPerformed return at once.
	 */
	private boolean ignoreActionEvent = false;
	/**
	 * True only between newDetailData and the next clearAll or setBusinessObject; updatePanel then
	 * keeps the create-mode enable states, and getSaveDetailData may derive the relation Fibu
	 * number under the custom ID.
	 */
	private boolean isNewData = false;
	private MouseListener lMouse;
	/**
	 * Relation Fibu number as it was loaded, null when the resident has no relation;
	 * restoreLastFibuNr writes it back into the digit field.
	 */
	private Long lastFibuNr;
	/**
	 * Holds the last built relation, but only when getSaveDetailData runs with the ambulant
	 * program active and a valid ambulant billing licence; otherwise it keeps whatever value it
	 * had before.
	 */
	private SozialamtBeziehung iNewKostentraegerBeziehung;

	public BewohnerSozialaemterPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		setRegisterNr(11);
		// Right-click handler shared by the address panel and both Sozialamt combo boxes.
		lMouse = new MouseAdapter() {
			@Override
            public void mouseClicked(MouseEvent e) {
				// Button 3 equals MouseEvent.BUTTON3; the cached ids are passed as they are, so
				// with nothing loaded both arguments are null.
				if (e.getButton() == 3) {
					ClipboardHandler.putClipBoard(actualSozialamtId, actualSozialamtPerstypId);
				}
			}
		};
		buttonPanel = new DanDetailSaveButtonPanel(controller);
		// The same permission drives both flags of the address panel and, in jbInit, the editing
		// flag of the Sozialamt, Fibu number and Bearbeiter combo models.
		boolean isNeuerfassenErlaubt = ((BewohnerController) controller).isSozialaemterManipulierenErlaubt();
		panelAllgemeineDaten = new DanInstitutionsAdressdatenPanel(controller, isNeuerfassenErlaubt, isNeuerfassenErlaubt,
				StatPflegeRechte.TAB_ADRESSEN_SOZIALAMT);
		panelAllgemeineDaten.addMouseListener(lMouse);
		// Layout failures are reported to the user rather than thrown, so construction always
		// completes, though the panel may then be only partly built.
		try {
			jbInit();
		} catch (Exception e) {
			controller.findAndShowErrorMessage(e);
		}
	}

	private void jbInit() throws Exception {
		setFocusCycleRoot(true);

		//Panel Buttons
		buttonPanel.setDeleteButtonToolTipText(resources.getString("button.sozialamt.buttonpanel.delete.tooltipText"));
		// Detail actions of the button panel are routed to SozialaemterListener.
		buttonPanel.setDanDetailListener(new SozialaemterListener());

		//Panel Sozialaemter
		if (controller.isTulipanFieldsDisplayAllowed()) {
			// Every label text here gets a trailing colon; requestFieldFocus relies on this and
			// cuts off the last character. The combined name-and-Fibu caption is used only when
			// the Fibu combo is actually placed in the layout further down.
			labelNameFibunummer.setText(resources.getString("label.sozialamt.nameFibunummer") + ":");
		} else {
			labelNameFibunummer.setText(resources.getString("label.sozialamt.name") + ":");
		}
		labelNameFibunummer.setMaximumSize(new Dimension(
				DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin + 2,
				GUIFactory.STANDARD_FIELD_HEIGHT));
		labelNameFibunummer.setMinimumSize(new Dimension(
				DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin + 2,
				GUIFactory.STANDARD_FIELD_HEIGHT));
		labelNameFibunummer.setPreferredSize(new Dimension(
				DanAllgemeineAdressdatenPanel.fLeftLabelWidthWithMargin + 2,
				GUIFactory.STANDARD_FIELD_HEIGHT));
		// Name and Fibu number combos show the same set of Sozialämter from two sides; their
		// handlers select the matching entry in the other box.
		comboboxName = new DanComboBox2(new SozialaemterComboBoxModel(controller,
		        ((BewohnerController) controller).isSozialaemterManipulierenErlaubt(), false));
		comboboxName.setMaximumSize(new Dimension(63, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxName.setMinimumSize(new Dimension(63, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxName.setPreferredSize(new Dimension(63, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxName.setName("Name");
		// Anonymous listeners only forward to the named handler methods, which carry the guard
		// logic.
		comboboxName.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				comboboxName_ActionPerformed(e);
			}
		});
		comboboxName.addMouseListener(lMouse);
		comboboxFibuNummer = new DanComboBox2(new SozialaemterFibunummernComboBoxModel(controller,
		        ((BewohnerController) controller).isSozialaemterManipulierenErlaubt(), false));
		comboboxFibuNummer.setMaximumSize(new Dimension(61, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxFibuNummer.setMinimumSize(new Dimension(61, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxFibuNummer.setPreferredSize(new Dimension(61, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxFibuNummer.setName("Fibu_Nr");
		comboboxFibuNummer.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				comboboxFibuNummer_ActionPerformed(e);
			}
		});
		comboboxFibuNummer.addMouseListener(lMouse);
		buttonHistorie = GUIFactory.getButtonHistorie(
				resources.getString("dialog.bewohnerSozialaemterHistorie.titel"),
				new ActionListener() {
					@Override
                    public void actionPerformed(ActionEvent e) {
						buttonHistorie_ActionPerformed();
					}
				});
		// One width for every left label of the person-related panel so that their field column
		// lines up.
		int lLeftlabelwidth = DanAllgemeineAdressdatenPanel.fLeftLabelWidth + 1;
		labelFibunummerBewohnerbeziehung.setText(resources.getString("label.sozialamt.fibunummer") + ":");
		labelFibunummerBewohnerbeziehung.setMaximumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelFibunummerBewohnerbeziehung.setMinimumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelFibunummerBewohnerbeziehung.setPreferredSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		digitFieldFibunummerBewohnerbeziehung.setMaximumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		digitFieldFibunummerBewohnerbeziehung.setMinimumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		digitFieldFibunummerBewohnerbeziehung.setPreferredSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		digitFieldFibunummerBewohnerbeziehung.setName("Fibu");
		// This and the following fields register the panel itself, so edits reach actionPerformed
		// directly without any field-specific handling.
		digitFieldFibunummerBewohnerbeziehung.addActionListener(this);
		labelBearbeiterDurchwahl.setText(resources.getString("label.sozialamt.bearbeiterDurchwahl") + ":");
		labelBearbeiterDurchwahl.setMaximumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelBearbeiterDurchwahl.setMinimumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelBearbeiterDurchwahl.setPreferredSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterAnrede.setMaximumSize(new Dimension(30, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterAnrede.setMinimumSize(new Dimension(30, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterAnrede.setPreferredSize(new Dimension(30, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterAnrede.setText("");
		textfieldBearbeiterAnrede.setName("Anrede");
		textfieldBearbeiterVorname.setMaximumSize(new Dimension(50, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterVorname.setMinimumSize(new Dimension(50, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterVorname.setPreferredSize(new Dimension(50, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterVorname.setText("");
		textfieldBearbeiterVorname.setName("Vorname");
		// The final constructor argument differs from the Sozialamt models, which pass false.
		comboboxModelBearbeiter = new BearbeiterComboBoxModel(controller,
				((BewohnerController) controller).isSozialaemterManipulierenErlaubt(), true);
		comboboxBearbeiterNachname = new DanComboBox2(comboboxModelBearbeiter);
		comboboxBearbeiterNachname.setMaximumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxBearbeiterNachname.setMinimumSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxBearbeiterNachname.setPreferredSize(new Dimension(70, GUIFactory.STANDARD_FIELD_HEIGHT));
		comboboxBearbeiterNachname.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				comboboxBearbeiterNachname_ActionPerformed(e);
			}
		});
		comboboxBearbeiterNachname.setName("Nachname");
		// In the combo's edit field a Bearbeiter is shown by surname only; for any other value the
		// text is left as the renderer already had it.
		comboboxBearbeiterNachname
				.setTextFieldRenderer(new DanComboBoxRenderer(comboboxBearbeiterNachname.getTextField()) {
					@Override
					protected void setText(Object pBusinessObject) {
						if (pBusinessObject instanceof Bearbeiter) {
							text = ((Bearbeiter) pBusinessObject).getNachname();
						}
					}
				});
		// The surname combo is handed to the Serienbrief helper, whose panel then sits in column 3
		// of the Bearbeiter row.
		SerienbriefHandler serienbriefHandler = new SerienbriefHandler(controller, comboboxBearbeiterNachname);
		iPanelBearbeiterSerienbrief = serienbriefHandler.buildSerienbriefPanel();
		textfieldBearbeiterDurchwahl1.setMaximumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterDurchwahl1.setMinimumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterDurchwahl1.setPreferredSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterDurchwahl1.setText("");
		textfieldBearbeiterDurchwahl1.setName("Durchwahl1");
		textfieldBearbeiterDurchwahl2.setMaximumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterDurchwahl2.setMinimumSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterDurchwahl2.setPreferredSize(new Dimension(25, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterDurchwahl2.setText("");
		textfieldBearbeiterDurchwahl2.setName("Durchwahl2");
		textfieldBearbeiterEMail.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterEMail.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterEMail.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldBearbeiterEMail.setText("");
		textfieldBearbeiterEMail.setName("EMail");
		// Same pattern for the e-mail field: the mail panel wraps it and occupies column 6 of the
		// Bearbeiter row.
		WBMailSendHandler mailSendHandler = new WBMailSendHandler(controller, textfieldBearbeiterEMail);
		iMailPanel = mailSendHandler.buildMailPanel();
		labelAktenzeichen.setText(resources.getString("label.sozialamt.aktenzeichen") + ":");
		labelAktenzeichen.setMaximumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelAktenzeichen.setMinimumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelAktenzeichen.setPreferredSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldAktenzeichen.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldAktenzeichen.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldAktenzeichen.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		textfieldAktenzeichen.setText("");
		textfieldAktenzeichen.setName(resources.getString("label.sozialamt.aktenzeichen"));
		textfieldAktenzeichen.addActionListener(this);
		labelSozialhilfeBeantragtAm.setText(resources.getString("label.sozialamt.sozialhilfeBeantragtAm") + ":");
		labelSozialhilfeBeantragtAm.setMaximumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelSozialhilfeBeantragtAm.setMinimumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelSozialhilfeBeantragtAm.setPreferredSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		// The application date and its label start hidden; setBusinessObject shows both only when
		// the loaded relation has such a date, and clearAll hides them again.
		labelSozialhilfeBeantragtAm.setVisible(false);
		datefieldSozialhilfeBeantragtAm.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldSozialhilfeBeantragtAm.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldSozialhilfeBeantragtAm.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldSozialhilfeBeantragtAm.setText("");
		datefieldSozialhilfeBeantragtAm.setName("beantragtAm");
		datefieldSozialhilfeBeantragtAm.addActionListener(this);
		datefieldSozialhilfeBeantragtAm.setVisible(false);
		labelSozialhilfeBewilligtVonBis.setText(resources.getString("label.sozialamt.sozialhilfeBewilligtVonBis") + ":");
		labelSozialhilfeBewilligtVonBis.setMaximumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelSozialhilfeBewilligtVonBis.setMinimumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelSozialhilfeBewilligtVonBis.setPreferredSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldSozialhilfeBewilligtVon.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldSozialhilfeBewilligtVon.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldSozialhilfeBewilligtVon.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldSozialhilfeBewilligtVon.setText("");
		datefieldSozialhilfeBewilligtVon.setName("bewilligtVon");
		datefieldSozialhilfeBewilligtVon.addActionListener(this);
		datefieldSozialhilfeBewilligtBis.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldSozialhilfeBewilligtBis.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldSozialhilfeBewilligtBis.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		datefieldSozialhilfeBewilligtBis.setText("");
		datefieldSozialhilfeBewilligtBis.setName("bewilligtBis");
		datefieldSozialhilfeBewilligtBis.addActionListener(this);
		labelAbwesenheitsmeldungen.setText(resources.getString("label.sozialamt.abwesenheitsmeldungen") + ":");
		labelAbwesenheitsmeldungen.setMaximumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelAbwesenheitsmeldungen.setMinimumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelAbwesenheitsmeldungen.setPreferredSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupAbwesenheitsmeldungen.setMaximumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupAbwesenheitsmeldungen.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupAbwesenheitsmeldungen.setPreferredSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
		optionGroupAbwesenheitsmeldungen.setName(resources.getString("label.sozialamt.abwesenheitsmeldungen"));
		optionGroupAbwesenheitsmeldungen.addActionListener(this);
		labelBemerkungen.setText(resources.getString("label.sozialamt.bemerkungen") + ":");
		labelBemerkungen.setMaximumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelBemerkungen.setMinimumSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		labelBemerkungen.setPreferredSize(new Dimension(lLeftlabelwidth, GUIFactory.STANDARD_FIELD_HEIGHT));
		// Both remark fields get a fixed 140 by 30 size; in the grid they stretch in both
		// directions.
		multilineTextfieldBemerkungen.setMaximumSize(new Dimension(140, 30));
		multilineTextfieldBemerkungen.setMinimumSize(new Dimension(140, 30));
		multilineTextfieldBemerkungen.setPreferredSize(new Dimension(140, 30));
		multilineTextfieldBemerkungen.setText("");
		multilineTextfieldBemerkungen.setName("Bemerkung");
		multilineTextfieldBemerkungen.addActionListener(this);

		iMultilineTextfieldBemerkungenRechnung.setMaximumSize(new Dimension(140, 30));
		iMultilineTextfieldBemerkungenRechnung.setMinimumSize(new Dimension(140, 30));
		iMultilineTextfieldBemerkungenRechnung.setPreferredSize(new Dimension(140, 30));
		iMultilineTextfieldBemerkungenRechnung.setText("");
		iMultilineTextfieldBemerkungenRechnung.setName("Bemerkung_Rechnung");
		iMultilineTextfieldBemerkungenRechnung.addActionListener(this);

		//Panel Personenbezogene Daten
		panelPersonenbezogenDaten = new DanBorderTiteledPanel("  "
				+ resources.getString("frame.sozialamt.personenbezogeneDaten")
				+ "  ");
		// Grid rows of this panel: 0 relation Fibu number, 1 Bearbeiter, 2 Aktenzeichen, 3
		// application date, 4 approval period, 6 absence reports, 7 remark, 8 billing remark; row
		// 5 is never used.
		panelPersonenbezogenDaten.setLayout(gridbagPersonenbezogenDaten);
		// The relation Fibu row is added only when the Tulipan fields may be displayed; otherwise
		// row 0 stays empty and the grid begins with the Bearbeiter row.
		if (controller.isTulipanFieldsDisplayAllowed()) {
			panelPersonenbezogenDaten.add(labelFibunummerBewohnerbeziehung,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
							0, 3, 0, 0), 0, 0));
			panelPersonenbezogenDaten.add(digitFieldFibunummerBewohnerbeziehung, new GridBagConstraints(1, 0, 2, 1, 0.1, 0.1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		}
		// Row 1 holds salutation, first name, the surname inside its Serienbrief panel, the two
		// extension fields (filled from the Bearbeiter's office phone and fax) and the mail panel,
		// in columns 0 to 6.
		panelPersonenbezogenDaten.add(labelBearbeiterDurchwahl, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		panelPersonenbezogenDaten.add(textfieldBearbeiterAnrede, new GridBagConstraints(1, 1, 1, 1, 0.05, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 0, 0));
		panelPersonenbezogenDaten.add(textfieldBearbeiterVorname, new GridBagConstraints(2, 1, 1, 1, 0.1, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 0, 0));
		panelPersonenbezogenDaten.add(iPanelBearbeiterSerienbrief, new GridBagConstraints(3, 1, 1, 1, 0.1, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 0, 0));
		panelPersonenbezogenDaten.add(textfieldBearbeiterDurchwahl1, new GridBagConstraints(4, 1, 1, 1, 0.05, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 0, 0));
		panelPersonenbezogenDaten.add(textfieldBearbeiterDurchwahl2, new GridBagConstraints(5, 1, 1, 1, 0.05, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 2), 0, 0));
		panelPersonenbezogenDaten.add(iMailPanel, new GridBagConstraints(6, 1, 1, 1, 0.3, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 0), 0, 0));
		panelPersonenbezogenDaten.add(labelAktenzeichen, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		panelPersonenbezogenDaten.add(textfieldAktenzeichen, new GridBagConstraints(1, 2, 2, 1, 0.1, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 0, 0));
		panelPersonenbezogenDaten.add(labelSozialhilfeBeantragtAm, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		panelPersonenbezogenDaten.add(datefieldSozialhilfeBeantragtAm, new GridBagConstraints(1, 3, 2, 1, 0.1, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 0, 0));
		panelPersonenbezogenDaten.add(labelSozialhilfeBewilligtVonBis, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
		panelPersonenbezogenDaten.add(datefieldSozialhilfeBewilligtVon, new GridBagConstraints(1, 4, 2, 1, 0.1, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 0, 0));
		panelPersonenbezogenDaten.add(datefieldSozialhilfeBewilligtBis, new GridBagConstraints(3, 4, 2, 1, 0.1, 0.1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 0, 0));
		// The absence-report row is placed only when no ambulant licence is valid; the option
		// group still exists and is still read by getSaveDetailData, where clearAll's default of
		// No becomes FALSE.
		if (!DanAmbulant.isAnyLicenceAmbulantValid()) {
			panelPersonenbezogenDaten.add(labelAbwesenheitsmeldungen, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
			panelPersonenbezogenDaten.add(optionGroupAbwesenheitsmeldungen, new GridBagConstraints(1, 6, 2, 1, 0.1, 0.1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 0, 0));
		}

		// The remark spans columns 1 to 6 so it uses the full width of the Bearbeiter row above.
		panelPersonenbezogenDaten.add(labelBemerkungen, new GridBagConstraints(0, 7, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(3, 3, 2, 0), 0, 0));
		panelPersonenbezogenDaten.add((JComponent) multilineTextfieldBemerkungen, new GridBagConstraints(1, 7, 6, 1, 0.3, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 2, 2), 0, 0));

		// The billing remark row appears only for TulZZ2 or the ambulant program, yet its field is
		// filled, cleared and saved in every case.
		if (DanProgram.TulZZ2.isActive() || DanAmbulant.isActive()) {
			DanLabel lLabel = GUIFactory.getLabel(resources.getString("label.CLKO_BEMERKUNG_RECHNUNG"));
			GUIFactory.setComponentSize(lLabel, new Dimension(DanAllgemeineAdressdatenPanel.fLeftLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
			panelPersonenbezogenDaten.add(lLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(3, 3, 2, 0), 0, 0));
			panelPersonenbezogenDaten.add((JComponent) iMultilineTextfieldBemerkungenRechnung, new GridBagConstraints(1, 8, 6, 1, 0.3, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 2, 2), 0, 0));
		}

		//Panel Sozialaemter (ges.)
		panelSozialaemter = new DanBorderTiteledPanel("  " + resources.getString("frame.sozialamt") + "  ");
		// Row 0 holds label, name combo, Fibu combo or placeholder, and the Historie button; rows
		// 1 and 2 hold the address panel and the person-related panel across all 7 columns.
		panelSozialaemter.setLayout(gridbagSozialaemter);
		panelSozialaemter.add(labelNameFibunummer, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
		panelSozialaemter.add(comboboxName, new GridBagConstraints(1, 0, 2, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		// Without the Fibu combo, a blank label set to width 61, the same width as the combo,
		// fills columns 3 and 4 so row 0 keeps the same layout.
		if (controller.isTulipanFieldsDisplayAllowed()) {
			panelSozialaemter.add(comboboxFibuNummer, new GridBagConstraints(3, 0, 2, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		} else {
			DanLabel lDummy = GUIFactory.getLabelWithout("  ");
			GUIFactory.setComponentSize(lDummy, 61);
			panelSozialaemter.add(lDummy, new GridBagConstraints(3, 0, 2, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
		}
		panelSozialaemter.add(buttonHistorie, new GridBagConstraints(5, 0, 2, 1, 0.1, 0.1, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
		// The negative top inset pulls the address panel 5 pixels up toward the combo row.
		panelSozialaemter.add(panelAllgemeineDaten, new GridBagConstraints(0, 1, 7, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(-5, 0, 0, 0), 0, 0));
		panelSozialaemter.add(panelPersonenbezogenDaten, new GridBagConstraints(0, 2, 7, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// Only the Sozialamt frame scrolls; the button panel gets weighty 0 and stays at the top,
		// while the scroll wrapper takes all extra height.
		final JComponent lWrappedScroll = new DanScrollerHandler(panelSozialaemter).buildWrapper();
		this.setLayout(gridBagLayout);
		add(buttonPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		add(lWrappedScroll, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Resets only the digit field to the number from the last setBusinessObject, which may be
	 * null; no other field is touched.
	 */
	public void restoreLastFibuNr() {
		digitFieldFibunummerBewohnerbeziehung.setText(lastFibuNr);
	}

	/**
	 * Loading always leaves create mode first, so updatePanel returns to its normal enable rules.
	 * With no relation every cached key, including lastFibuNr, becomes null and the fields are
	 * cleared.
	 */
	@Override
    public void setBusinessObject(BusinessObject pBusinessObject) {
		Bewohner bewohner = (Bewohner) pBusinessObject;
		this.isNewData = false;
		SozialamtBeziehung sozialamtBeziehung = bewohner.getSozialamtBeziehung();
		if (sozialamtBeziehung == null) {
			actualSozialamtbeziehungsId = null;
			actualSozialamtbeziehungsTimestamp = null;
			actualSozialamtId = null;
			actualSozialamtPerstypId = null;
			lastFibuNr = null;
			clearAll();
			return;
		}
		// These cached values feed getSaveDetailData, the clipboard handler and restoreLastFibuNr.
		lastFibuNr = sozialamtBeziehung.getBewohnerbeziehungFibuNummer();
		actualSozialamtbeziehungsId = sozialamtBeziehung.getId();
		actualSozialamtbeziehungsTimestamp = sozialamtBeziehung.getTimestamp();
		Sozialamt sozialamt = sozialamtBeziehung.getSozialamt();
		actualSozialamtId = sozialamt != null ? sozialamt.getId() : null;
		actualSozialamtPerstypId = sozialamt != null ? sozialamt.getPersonentyp().getDatabaseTag() : null;
		// A relation without a Sozialamt clears both combos and the address panel and unties the
		// Bearbeiter model; otherwise the Fibu combo gets the account number, or is cleared when
		// the Sozialamt has none.
		if (sozialamt != null) {
			comboboxName.setSelectedItem(sozialamt);
		    Long fibunummer = sozialamt.getFibuKontoNr();
		    if (fibunummer != null) {
				comboboxFibuNummer.setSelectedItem(fibunummer);
		    } else {
				comboboxFibuNummer.clearComboBox();
		    }
			panelAllgemeineDaten.setAdressdata(sozialamt);
			// The Bearbeiter model is tied to the Sozialamt id before the Bearbeiter is selected
			// further down.
			comboboxModelBearbeiter.setKostentraegerID(sozialamt.getId());
		} else {
			comboboxName.clearComboBox();
			comboboxFibuNummer.clearComboBox();
			panelAllgemeineDaten.clearAll();
			comboboxModelBearbeiter.setKostentraegerID(null);
		}
		// Read directly from the relation rather than from lastFibuNr; both hold the same value
		// here.
		digitFieldFibunummerBewohnerbeziehung.setLongNumber(sozialamtBeziehung.getBewohnerbeziehungFibuNummer());
		Bearbeiter bearbeiter = sozialamtBeziehung.getBearbeiter();
		if (bearbeiter != null) {
			// A Bearbeiter without a surname is reloaded with salutation by its id; if that fails
			// the error is shown and the incomplete object is used as it is.
			if (bearbeiter.getNachname() == null) {
				try {
					bearbeiter = Bearbeiter.getBearbeiterMitAnredeOhneDienstherr(bearbeiter.getId());
				} catch (Exception e) {
					controller.findAndShowErrorMessage(e);
				}
			}
			// The salutation is shown through its toString, or as empty text when missing.
			if (bearbeiter.getAnrede() != null) {
				textfieldBearbeiterAnrede.setText(bearbeiter.getAnrede().toString());
			} else {
				textfieldBearbeiterAnrede.setText("");
			}
			textfieldBearbeiterVorname.setText(bearbeiter.getVorname());
			comboboxBearbeiterNachname.setSelectedItem(bearbeiter);
			textfieldBearbeiterDurchwahl1.setText(bearbeiter.getTelefonDienstlich());
			textfieldBearbeiterDurchwahl2.setText(bearbeiter.getFaxDienstlich());
			textfieldBearbeiterEMail.setText(bearbeiter.getEmail());
		} else {
			textfieldBearbeiterAnrede.setText("");
			textfieldBearbeiterVorname.setText("");
			comboboxBearbeiterNachname.clearComboBox();
			textfieldBearbeiterDurchwahl1.setText("");
			textfieldBearbeiterDurchwahl2.setText("");
			textfieldBearbeiterEMail.setText("");
		}
		textfieldAktenzeichen.setText(sozialamtBeziehung.getAktenzeichen());
		datefieldSozialhilfeBeantragtAm.setDate(sozialamtBeziehung.getSozialhilfeBeantragtAm());
		// Field and label are visible exactly when the application date is set, so a relation
		// without one hides the row again.
		datefieldSozialhilfeBeantragtAm.setVisible(sozialamtBeziehung.getSozialhilfeBeantragtAm() != null);
		labelSozialhilfeBeantragtAm.setVisible(sozialamtBeziehung.getSozialhilfeBeantragtAm() != null);
		datefieldSozialhilfeBewilligtVon.setDate(sozialamtBeziehung.getSozialhilfeBewilligtVon());
		datefieldSozialhilfeBewilligtBis.setDate(sozialamtBeziehung.getSozialhilfeBewilligtBis());
		// Three states map to the option group: TRUE selects Yes, FALSE selects No, and null
		// clears both options.
		if (sozialamtBeziehung.getAbwesenheitsMeldungDrucken() != null) {
			if (sozialamtBeziehung.getAbwesenheitsMeldungDrucken().booleanValue()) {
				optionGroupAbwesenheitsmeldungen.setYesButton();
			} else {
				optionGroupAbwesenheitsmeldungen.setNoButton();
			}
		} else {
			optionGroupAbwesenheitsmeldungen.clearOptions();
		}
		multilineTextfieldBemerkungen.setText(sozialamtBeziehung.getBemerkung());
		iMultilineTextfieldBemerkungenRechnung.setText(sozialamtBeziehung.getBemerkungRechnung());
	}

	/**
	 * Builds a new object on every call instead of changing the loaded relation. In create mode
	 * the cached id and timestamp are null, so the object carries neither.
	 */
	@Override
    public BusinessObject getSaveDetailData() throws DanException {
		SozialamtBeziehung sozialamtbeziehung = new SozialamtBeziehung();
		sozialamtbeziehung.setId(actualSozialamtbeziehungsId);
		sozialamtbeziehung.setTimestamp(actualSozialamtbeziehungsTimestamp);
		// The relation is linked to the resident the controller's model currently holds.
		Bewohner lCurrentBusinessObject = (Bewohner) controller.getModel().getCurrentBusinessObject();
		sozialamtbeziehung.setBewohner(lCurrentBusinessObject);
		//Name
		if (comboboxName.getSelectedItemFull() instanceof Sozialamt) {
			// Only a real Sozialamt selection is stored; any other combo content leaves the
			// Sozialamt unset on the new object.
			sozialamtbeziehung.setSozialamt((Sozialamt) comboboxName.getSelectedItemFull());
		}
		//Bewohnerbeziehung Fibu_Nr:
		/*
		 * Bei neuer Beziehung und aktiver Custom-ID wird die Beziehungsfibunummer
		 * aus der Bewohnerfibunummer ermittelt.
		 */
		if (this.isNewData && CustomID259479.isAktive()) {
			// On this path the digit field is not read at all, and a null result leaves the
			// relation Fibu number unset; outside create mode or without the custom ID the digit
			// field's number is used.
			final Long lBeziehungDebitorenNummer = CustomID259479.getBeziehungDebitorenNummer(lCurrentBusinessObject.getFibuKontoNr(), "9");
			if (lBeziehungDebitorenNummer != null) {
				sozialamtbeziehung.setBewohnerbeziehungFibuNummer(lBeziehungDebitorenNummer);
			}
		} else {
			sozialamtbeziehung.setBewohnerbeziehungFibuNummer(digitFieldFibunummerBewohnerbeziehung.getLongNumber());
		}
		//Bearbeiter
		if (comboboxBearbeiterNachname.getSelectedItemFullFiltered() instanceof Bearbeiter) {
			// Anything in the surname combo that is not a Bearbeiter, including an empty
			// selection, is saved as no Bearbeiter.
			sozialamtbeziehung.setBearbeiter((Bearbeiter) comboboxBearbeiterNachname.getSelectedItemFullFiltered());
		} else {
			sozialamtbeziehung.setBearbeiter(null);
		}
		//Aktenzeichen
		sozialamtbeziehung.setAktenzeichen(textfieldAktenzeichen.getText());
		//Sozialhilfe beantragt am
		sozialamtbeziehung.setSozialhilfeBeantragtAm(datefieldSozialhilfeBeantragtAm.getDate());
		//Sozialhilfe bewilligt von/bis
		sozialamtbeziehung.setSozialhilfeBewilligtVon(datefieldSozialhilfeBewilligtVon.getDate());
		// Dates are taken from the fields whether or not those fields are visible or enabled.
		sozialamtbeziehung.setSozialhilfeBewilligtBis(datefieldSozialhilfeBewilligtBis.getDate());
		//Abwesenheitsmeldungen
		if (this.optionGroupAbwesenheitsmeldungen.isYesSelected()) {
			// Anything other than Yes, including a cleared option group, is saved as FALSE, so a
			// loaded null becomes FALSE on save.
			sozialamtbeziehung.setAbwesenheitsMeldungenDrucken(Boolean.TRUE);
		} else {
			sozialamtbeziehung.setAbwesenheitsMeldungenDrucken(Boolean.FALSE);
		}
		//Bemerkung
		sozialamtbeziehung.setBemerkung(multilineTextfieldBemerkungen.getText());
		sozialamtbeziehung.setBemerkungRechnung(iMultilineTextfieldBemerkungenRechnung.getText());
		// Only with the ambulant program active and a valid billing licence is the built relation
		// kept for getNewKostentraegerBeziehung.
		if (DanAmbulant.isActive() && DanAmbulant.isLicenceAmbulantAbrechnungValid()) {
			iNewKostentraegerBeziehung = sozialamtbeziehung;
		}
		return sozialamtbeziehung;
	}

	/**
	 * Returns the relation kept by getSaveDetailData, typed as KostentraegerBeziehung, which
	 * SozialamtBeziehung therefore extends; null until one is kept or after a reset.
	 */
	public KostentraegerBeziehung getNewKostentraegerBeziehung() {
		return iNewKostentraegerBeziehung;
	}

	/**
	 * Drops the kept relation so a later getNewKostentraegerBeziehung returns null until
	 * getSaveDetailData keeps another.
	 */
	public void resetNewKostentraegerBeziehung() {
		iNewKostentraegerBeziehung = null;
	}

	/**
	 * Switches the tab to creating a new relation: cached relation keys are dropped, fields
	 * cleared and enable states set for entry.
	 */
	@Override
    public void newDetailData() {
		try {
			// Save events are ignored while the fields are cleared so that the combo handlers and
			// actionPerformed return at once; the finally block turns this off again even if a
			// step throws.
			controller.setIgnoreSaveEvents(true);
			this.actualSozialamtbeziehungsId = null;
			this.actualSozialamtbeziehungsTimestamp = null;
			// clearAll resets isNewData to false, so the flag must be set after this call or
			// create mode would be lost at once.
			this.clearAll();
			this.isNewData = true;
			// Only in create mode can the Sozialamt be chosen; the address panel and the
			// Bearbeiter contact fields stay read-only because they are filled from the chosen
			// records.
			comboboxName.setEnabled(true);
			comboboxFibuNummer.setEnabled(true);
			panelAllgemeineDaten.setEnabled(false);
			// The relation Fibu number is editable only with the Tulipan modify right.
			digitFieldFibunummerBewohnerbeziehung.setEnabled(controller.isTulipanFieldsModifyAllowed());
			textfieldBearbeiterAnrede.setEnabled(false);
			textfieldBearbeiterVorname.setEnabled(false);
			comboboxBearbeiterNachname.setEnabled(true);
			textfieldBearbeiterDurchwahl1.setEnabled(false);
			textfieldBearbeiterDurchwahl2.setEnabled(false);
			textfieldBearbeiterEMail.setEnabled(false);
			textfieldAktenzeichen.setEnabled(true);
			datefieldSozialhilfeBeantragtAm.setEnabled(true);
			datefieldSozialhilfeBewilligtVon.setEnabled(true);
			datefieldSozialhilfeBewilligtBis.setEnabled(true);
			optionGroupAbwesenheitsmeldungen.setEnabled(true);
			multilineTextfieldBemerkungen.setEnabled(true);
			iMultilineTextfieldBemerkungenRechnung.setEnabled(true);
			// Puts the button panel into its new-record state.
			buttonPanel.setNew();
		} finally {
			controller.setIgnoreSaveEvents(false);
		}
	}

	/**
	 * Empties every field and leaves create mode; the cached keys and lastFibuNr are left for the
	 * callers to set.
	 */
	@Override
    public void clearAll() {
		isNewData = false;
		panelAllgemeineDaten.clearAll();
		comboboxName.clearComboBox();
		comboboxFibuNummer.clearComboBox();
		digitFieldFibunummerBewohnerbeziehung.setText("");
		textfieldBearbeiterAnrede.setText("");
		textfieldBearbeiterVorname.setText("");
		comboboxBearbeiterNachname.clearComboBox();
		// Unties the Bearbeiter model from any Sozialamt, matching the cleared name combo.
		comboboxModelBearbeiter.setKostentraegerID(null);
		textfieldBearbeiterDurchwahl1.setText("");
		textfieldBearbeiterDurchwahl2.setText("");
		textfieldBearbeiterEMail.setText("");
		textfieldAktenzeichen.setText("");
		datefieldSozialhilfeBeantragtAm.setText("");
		labelSozialhilfeBeantragtAm.setVisible(false);
		datefieldSozialhilfeBeantragtAm.setVisible(false);
		datefieldSozialhilfeBewilligtVon.setText("");
		datefieldSozialhilfeBewilligtBis.setText("");
		// The absence-report choice defaults to No rather than to no selection.
		optionGroupAbwesenheitsmeldungen.setNoButton();
		multilineTextfieldBemerkungen.setText("");
		iMultilineTextfieldBemerkungenRechnung.setText("");
	}

	/**
	 * Sets enable states from the edit flag, whether a resident is loaded and whether it has a
	 * relation.
	 */
	@Override
    public void updatePanel(boolean modify) {
		Bewohner lBewohner = (Bewohner) controller.getModel().getCurrentBusinessObject();
		// Editing needs both the caller's flag and a current resident; with no resident, lModify
		// is false whatever was passed.
		boolean lModify = modify && lBewohner != null;
		super.updatePanel(lModify);
		boolean lBeziehungVorhanden = lBewohner != null && lBewohner.getSozialamtBeziehung() != null;
		// The button bar uses lModify before it is narrowed and is updated before the create-mode
		// check, so it also changes in create mode.
		updateButtonBarEditInMask(buttonPanel, lModify, lBeziehungVorhanden);
		// In create mode the enable states chosen by newDetailData must stay, so nothing below
		// runs.
		if (isNewData) {
			return;
		}
		// Printing needs an existing relation, since the report is built from it.
		buttonPanel.setPrintButtonEnabled(lBeziehungVorhanden);
		// Bearbeitbar nur, wenn eine Beziehung vorhanden ist
		lModify = lModify && lBeziehungVorhanden;
		digitFieldFibunummerBewohnerbeziehung.setEnabled(lModify && controller.isTulipanFieldsModifyAllowed());
		textfieldBearbeiterAnrede.setEnabled(false);
		textfieldBearbeiterVorname.setEnabled(false);
		comboboxBearbeiterNachname.setEnabled(lModify);
		textfieldBearbeiterDurchwahl1.setEnabled(false);
		textfieldBearbeiterDurchwahl2.setEnabled(false);
		textfieldBearbeiterEMail.setEnabled(false);
		textfieldAktenzeichen.setEnabled(lModify);
		datefieldSozialhilfeBeantragtAm.setEnabled(lModify);
		optionGroupAbwesenheitsmeldungen.setEnabled(lModify);
		multilineTextfieldBemerkungen.setEnabled(lModify);
		iMultilineTextfieldBemerkungenRechnung.setEnabled(lModify);
		// Outside create mode the Sozialamt can never be changed here; its combos and address
		// panel stay disabled.
		comboboxName.setEnabled(false);
		comboboxFibuNummer.setEnabled(false);
		panelAllgemeineDaten.setEnabled(false);
		datefieldSozialhilfeBewilligtVon.setEnabled(lModify);
		datefieldSozialhilfeBewilligtBis.setEnabled(lModify);
		// The history button needs only a current resident, not a relation.
		buttonHistorie.setEnabled(lBewohner != null);
	}

	/**
	 * Returns the record shown in the address panel as a Kostentraeger.
	 */
	public Kostentraeger getKostentraeger() {
		return (Kostentraeger) panelAllgemeineDaten.getAdressdata();
	}

	/**
	 * Reads the relation from the controller's current resident; null when that resident has none.
	 */
	@Override
    public BusinessObject getCurrentDetailData() {
		return ((Bewohner) controller.getModel().getCurrentBusinessObject()).getSozialamtBeziehung();
	}

	/**
	 * Maps a failed database column to the field that shows it, focuses that field and returns its
	 * label text without the trailing colon; a label reading "X:" yields "X".
	 */
	@Override
    public String requestFieldFocus(DanFieldValidationException ex) {
		String columnName = ex.getColumnName();
		if (columnName.equals("CLKO_PERSKOST_ID")) { //Allgemeine Daten
			comboboxName.requestFocus();
			String helper = labelNameFibunummer.getText();
			return helper.substring(0, helper.length() - 1);
		} else if (columnName.equals("MITA_RECHNUNG_ID")) { //Bearbeiter
			comboboxBearbeiterNachname.requestFocus();
			String helper = labelBearbeiterDurchwahl.getText();
			return helper.substring(0, helper.length() - 1);
		} else if (columnName.equals("CLKO_VERSICH_NR_AZ")) { //Aktenzeichen
			textfieldAktenzeichen.requestFocus();
			String helper = labelAktenzeichen.getText();
			return helper.substring(0, helper.length() - 1);
		} else if (columnName.equals("ABWESENH_MELD_KZ")) {
			optionGroupAbwesenheitsmeldungen.requestFocus();
			String helper = labelAbwesenheitsmeldungen.getText();
			return helper.substring(0, helper.length() - 1);
		} else if (columnName.equals("CLKO_ANTRAGS_DATUM")) {
			datefieldSozialhilfeBeantragtAm.requestFocus();
			String helper = labelSozialhilfeBeantragtAm.getText();
			return helper.substring(0, helper.length() - 1);
		} else if (columnName.equals("CLKO_GUELTIG_VON")) {
			datefieldSozialhilfeBewilligtVon.requestFocus();
			String helper = labelSozialhilfeBewilligtVonBis.getText();
			return helper.substring(0, helper.length() - 1);
		} else if (columnName.equals("CLKO_GUELTIG_BIS")) {
			datefieldSozialhilfeBewilligtBis.requestFocus();
			String helper = labelSozialhilfeBewilligtVonBis.getText();
			return helper.substring(0, helper.length() - 1);
		} else if (columnName.equals("CLKO_BEMERKUNG")) {
			multilineTextfieldBemerkungen.requestFocus();
			String helper = labelBemerkungen.getText();
			return helper.substring(0, helper.length() - 1);
		} else if (columnName.equals("CLKO_FIBU_KONTO_NR")) {
			digitFieldFibunummerBewohnerbeziehung.requestFocus();
			String helper = labelFibunummerBewohnerbeziehung.getText();
			return helper.substring(0, helper.length() - 1);
		} else {
			// Unknown columns focus nothing and return the column name unchanged.
			return columnName;
		}
	}

	/**
	 * Runs when the name combo fires an action event; returns at once while save events are
	 * ignored or another combo handler holds the guard.
	 */
	public void comboboxName_ActionPerformed(ActionEvent e) {
		if (controller.ignoreSaveEvents())
			return;
		if (ignoreActionEvent)
			return;
		// Guard set so that changes to the Fibu combo below do not run its handler back into this
		// one.
		ignoreActionEvent = true;
		Sozialamt sozialamt = (Sozialamt) comboboxName.getSelectedItemFullFiltered();
		// The relation Fibu number is emptied on every name change, even when the same Sozialamt
		// is picked again.
		digitFieldFibunummerBewohnerbeziehung.setText("");
		if (sozialamt != null) {
			comboboxFibuNummer.setSelectedItem(sozialamt);
		    if (sozialamt.getFibuKontoNr() != null) {
				comboboxFibuNummer.setSelectedItem(sozialamt.getFibuKontoNr());
		    } else {
				comboboxFibuNummer.clearComboBox();
		    }
			// The Bearbeiter list is tied to the newly chosen Sozialamt, or untied when the
			// selection is empty.
			comboboxModelBearbeiter.setKostentraegerID(sozialamt.getId());
		} else {
			comboboxFibuNummer.clearComboBox();
			comboboxModelBearbeiter.setKostentraegerID(null);
		}
		// Called with null as well, so an empty selection also reaches the address panel.
		panelAllgemeineDaten.setAdressdata(sozialamt);
		// The guard is lifted first so that any event from resetting the Bearbeiter combo reaches
		// its handler, which empties the contact fields, and so that actionPerformed below does
		// not return early.
		ignoreActionEvent = false;
		comboboxBearbeiterNachname.setSelectedItem(null);
		// Marks the tab as edited with the same event.
		actionPerformed(e);
	}

	/**
	 * Runs when the Fibu combo fires an action event; same two early returns as the name handler.
	 */
	public void comboboxFibuNummer_ActionPerformed(ActionEvent e) {
		if (controller.ignoreSaveEvents())
			return;
		if (ignoreActionEvent)
			return;
		ignoreActionEvent = true;
		// The Fibu combo holds Long account numbers; the name model is requeried before the
		// lookup, and a failed lookup gives null, which clears the name selection and unties the
		// Bearbeiter model.
		Long sozialamtNummer = (Long) comboboxFibuNummer.getSelectedItemFiltered();
		SozialaemterComboBoxModel model = (SozialaemterComboBoxModel) comboboxName.getDanModel();
		model.requery();
		Sozialamt sozialamt = model.getSozialamt(sozialamtNummer);
		comboboxName.setSelectedItem(sozialamt);
		// The address panel is filled from the name combo's current selection after the select
		// call, not from the looked-up object.
		panelAllgemeineDaten.setAdressdata((Sozialamt) comboboxName.getSelectedItemFullFiltered());
		if (sozialamt != null) {
			comboboxModelBearbeiter.setKostentraegerID(sozialamt.getId());
		} else {
			comboboxModelBearbeiter.setKostentraegerID(null);
		}
		// Guard lifted before actionPerformed, which would otherwise return without marking the
		// tab as edited.
		ignoreActionEvent = false;
		actionPerformed(e);
	}

	/**
	 * Opens the Sozialamt history dialog through the shared start method, with null as its last
	 * argument.
	 */
	public void buttonHistorie_ActionPerformed() {
		BasicOldHistorieDialog.start(controller.getBasicWindow(), controller, resources,
				BewohnerSozialaemterHistorieDialog.class, null);
	}

	/**
	 * Runs when the surname combo fires an action event; it does nothing while save events are
	 * ignored or a Sozialamt handler holds the guard.
	 */
	public void comboboxBearbeiterNachname_ActionPerformed(ActionEvent e) {
		if (controller.ignoreSaveEvents())
			return;
		if (ignoreActionEvent)
			return;
		// The tab is marked as edited before the contact fields are refreshed.
		this.actionPerformed(e);
		// The read-only fields are copied from the selected Bearbeiter, or emptied when nothing is
		// selected.
		Bearbeiter bearbeiter = (Bearbeiter) comboboxBearbeiterNachname.getSelectedItemFiltered();
		if (bearbeiter != null) {
			if (bearbeiter.getAnrede() != null) {
				textfieldBearbeiterAnrede.setText(bearbeiter.getAnrede().toString());
			} else {
				textfieldBearbeiterAnrede.setText("");
			}
			textfieldBearbeiterVorname.setText(bearbeiter.getVorname());
			textfieldBearbeiterDurchwahl1.setText(bearbeiter.getTelefonDienstlich());
			textfieldBearbeiterDurchwahl2.setText(bearbeiter.getFaxDienstlich());
			textfieldBearbeiterEMail.setText(bearbeiter.getEmail());
		} else {
			textfieldBearbeiterAnrede.setText("");
			textfieldBearbeiterVorname.setText("");
			textfieldBearbeiterDurchwahl1.setText("");
			textfieldBearbeiterDurchwahl2.setText("");
			textfieldBearbeiterEMail.setText("");
		}
	}

	/**
	 * Common end point for every input field and for the three combo handlers; both guards make it
	 * ignore programmatic changes.
	 */
	@Override
    public void actionPerformed(ActionEvent e) {
		if (controller.ignoreSaveEvents())
			return;
		if (ignoreActionEvent)
			return;
		super.actionPerformed(e);
		// Enables the controller's save button and puts the button panel into edit mode.
		controller.setSaveDetailDataButtonStatus(true);
		buttonPanel.setEdit();
	}

	/**
	 * Prints the relation as a report named BEWOHNER_SOZIALAEMTER with the current resident as
	 * header object; any failure is shown as an error message instead of being thrown.
	 */
	@Override
    public void printDetailData() {
		try {
			DanRReportTable lReport =
					new DanRReportTable(controller.getBasicWindow(), getSozialaemterFlexibleModel(), null, "BEWOHNER_SOZIALAEMTER");
			lReport.addHeaderObject(controller.getCurrentBusinessObject());
			lReport.setBewohner((BusinessObject) controller.getCurrentBusinessObject());
			lReport.setBezeichnung(resources.getString("frame.sozialamt"));
			lReport.print(null, true, null, false, null, false, false, null);
		} catch (Exception e) {
			controller.findAndShowErrorMessage(e);
		}
	}

	/**
	 * Builds the printable model: one main row per relation with name, street, Aktenzeichen,
	 * postcode and place, and a nested model with contact lines in the sixth column.
	 */
	public DanRFlexibleModel getSozialaemterFlexibleModel() throws Exception {
		DanRFlexibleModel lMainModel = new DanRFlexibleModel();
		// The main definition gets its five text columns first and the sub-report definition as a
		// sixth column, which fixes the column order used when filling the rows.
		DanRFlexibleModelDef lMainModelDef = new DanRFlexibleModelDef("Main Report", "Main Report", true, 10, null, "Main Report", false);
		lMainModel.setModelDef(lMainModelDef);
		DanRFlexibleColumnDef lColumn = null;

		lColumn = new DanRFlexibleColumnDef("Name", String.class, true, 25, null, "Name");
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Straße", String.class, true, 25, null, "Strasse");
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Aktenzeichen", String.class, true, 25, null, "Aktenzeichen");
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Plz", String.class, true, 25, null, "Postleitzahl");
		lMainModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Ort", String.class, true, 25, null, "Ort");
		lMainModelDef.addColumnDef(lColumn);

		DanRFlexibleModelDef lSubComModelDef = new DanRFlexibleModelDef("SubCom Report", "SubCom Report", true, 10, null,
				"SubCom Report", false);
		lMainModelDef.addColumnDef(lSubComModelDef);
		lColumn = new DanRFlexibleColumnDef("Bearbeiter", String.class, true, 25, null, "Bearbeiter");
		lSubComModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Telefon", String.class, true, 25, null, "Telefon");
		lSubComModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("Fax", String.class, true, 25, null, "Fax");
		lSubComModelDef.addColumnDef(lColumn);
		lColumn = new DanRFlexibleColumnDef("E-Mail", String.class, true, 25, null, "E-Mail");
		lSubComModelDef.addColumnDef(lColumn);

		Sozialamt lSozialamt = null;
		SozialamtBeziehung lSozialamtBeziehung = ((Bewohner) controller.getModel().getCurrentBusinessObject())
				.getSozialamtBeziehung();
		// The list holds at most one relation; with none, the loop never runs and the model has no
		// rows.
		ArrayList lSozialamtBeziehungen = new ArrayList();
		if (lSozialamtBeziehung != null) {
			lSozialamtBeziehungen.add(lSozialamtBeziehung);
		}

		int row = 0;
		int column = 0;
		int subColumn = 0;
		int subRow = 0;
		for (row = 0; row < lSozialamtBeziehungen.size(); row++) {
			lSozialamtBeziehung = (SozialamtBeziehung) lSozialamtBeziehungen.get(row);
			lSozialamt = lSozialamtBeziehung.getSozialamt();
			column = 0;
			// column runs 0 to 4 over these five values, so the nested model lands at index 5,
			// matching the sub-report added sixth to the definition.
			lMainModel.setValueAt(lSozialamt.getName(), row, column++);
			lMainModel.setValueAt(lSozialamt.getStrasse(), row, column++);
			lMainModel.setValueAt(lSozialamtBeziehung.getAktenzeichen(), row, column++);
			lMainModel.setValueAt(lSozialamt.getPostleitzahl(), row, column++);
			lMainModel.setValueAt(lSozialamt.getOrt(), row, column++);
			DanRFlexibleModel lSubComModel = new DanRFlexibleModel();
			lSubComModel.setModelDef(lSubComModelDef);
			subRow = 0;
			subColumn = 0;
			// Sub-row 0 always lists the Sozialamt's central phone, fax and e-mail under the fixed
			// caption Zentrale.
			lSubComModel.setValueAt("Zentrale", subRow, subColumn++);
			lSubComModel.setValueAt(lSozialamt.getTelefonnummerZentrale(), subRow, subColumn++);
			lSubComModel.setValueAt(lSozialamt.getFaxNrZentrale(), subRow, subColumn++);
			lSubComModel.setValueAt(lSozialamt.getEmail(), subRow, subColumn++);
			subRow++;
			subColumn = 0;
			// Sub-row 1 exists only with a Bearbeiter; its first cell holds the Bearbeiter object
			// itself, not a name string.
			if (lSozialamtBeziehung.getBearbeiter() != null) {
				lSubComModel.setValueAt(lSozialamtBeziehung.getBearbeiter(), subRow, subColumn++);
				lSubComModel.setValueAt(lSozialamtBeziehung.getBearbeiter().getTelefonDienstlich(), subRow, subColumn++);
				lSubComModel.setValueAt(lSozialamtBeziehung.getBearbeiter().getFaxDienstlich(), subRow, subColumn++);
				lSubComModel.setValueAt(lSozialamtBeziehung.getBearbeiter().getEmail(), subRow, subColumn++);
			}
			// Here column is 5, the position of the sub-report column.
			lMainModel.setValueAt(lSubComModel, row, column++);
		}
		return lMainModel;
	}

	/**
	 * Only selects the entry in the name combo; any action event this fires goes through
	 * comboboxName_ActionPerformed, with its guards, to sync the Fibu combo, address panel and
	 * Bearbeiter list.
	 */
	public void setSozialamt(Sozialamt pSozialamt) {
		comboboxName.setSelectedItem(pSozialamt);
	}

	/**
	 * Returns the fixed help page name used for this tab.
	 */
	@Override
	public String getHelpId() {
		return "register_sozial_mter.htm";
	}

}
