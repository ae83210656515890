/*
 * A settings tab for quality indicators: a navigation list of Einrichtungskennung objects on the
 * left, and on the right a scrollable form with the facility number, description, capacity and
 * four collapsible sections, plus a Bundesland combo box that edits the current Mandant. Selecting
 * an entry leads to setKennung, which copies the selected object into the fields and every
 * collapsible section while save events are suppressed. User edits reach actionPerformed, which
 * switches the button panel to edit mode and enables saving. getSaveDetailDataList then builds the
 * objects to store from the fields and sections. The inner panel's cached
 * iEinrichtungskennungenList is shared state: setBusinessObject clears it to force a reload, and
 * newDetailData appends to it.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_common;

import dan.application.ApplicationProgrammLauncher;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicDetailNavigationTablePanel;
import dan.database.metaData.TableDescription;
import dan.gui.DanButton;
import dan.gui.DanDigitField;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.gui.QISchaltflaechenFactory;
import dan.gui.buttonpanel.DanDetailButtonPanel;
import dan.gui.comboBox.DanComboBox2;
import dan.project.licence.WBModuleLicenceTypes;
import dan.rreport.qualitaetsindikatoren.erhebung_common.pseudonym.BewohnerPseudonymAnpassenController;
import dan.shared.DanProgram;
import dan.shared.DanProgramFont;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Einrichtungskennung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.QualiEinstellung;
import dan.stammdaten.businessObjects.util.QIEinstellungFeldTyp;
import dan.stammdaten.shared.BundeslaenderComboBoxModel;
import dan.util.Bundesland;
import dan.util.DanMethod;
import dan.util.DanUtil;
import dan.util.WBErfasstAmVonBusinessObjectHandler;
import dan.util.thread.DanSwingInvoker;
import dan.util.versions.qi.QIFeldTyp;
import dan.zippzapp.anamnese.sis.DanScrollablePanel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;

public class QualitaetsindikatorenPanel_Einstellungen extends BasicPanel {

    private DanDetailButtonPanel iButtonPanel;
    private DanLabel iFieldErfasstAmVon;
    private DanDigitField iFieldEinrichtungskennung;
    private DanButton iButtonPseudonymAnpassen;
    private DanTextField iFieldBezeichnung;
    private DanDigitField iFieldBelegungskapazitaet;
    /**
     * Collapsible sections in the order init adds them; updatePanel, actionPerformed, setKennung
     * and getSaveDetailDataList all iterate this list, so a new section only has to be added here
     * to be filled, saved and enabled.
     */
    private ArrayList<QIEinstellungenKlappbarBereich> iKlappbarList;
    /**
     * Its selected object is the source of getEinrichtungskennung, so every read and save of the
     * form goes through this panel's selection.
     */
    private EinrichtungskennungNavigationTablePanel iEinrichtungskennungNavigationTablePanel;
    private DanComboBox2 iComboBoxBundesland;
    /**
     * Set only by getSaveDetailDataList when the Bundesland changed; it is run either by its own
     * invokeLater or earlier by setKennung, and construct resets it to null, so the Mandant is
     * reloaded at most once per save.
     */
    private DanSwingInvoker iRefreshMandantInvoker;

    public QualitaetsindikatorenPanel_Einstellungen(final BasicController pController, final ResourceBundle pResources) {
        super(pController, pResources);
        setRegisterNr(QualitaetsindikatorenPanel.REG_NR_EINSTELLUNGEN);
        // If building the layout fails, removeAll leaves an empty panel and the error is shown
        // instead of the constructor throwing.
        try {
            init();
        } catch (final Exception pEx) {
            removeAll();
            controller.findAndShowErrorMessage(pEx);
        }
    }

    public String getHelpId() {
        return "qi_einstellungen.htm";
    }

    @Override
    public void updatePanel(final boolean pModifyRight) {
        super.updatePanel(pModifyRight);
        iButtonPanel.updatePanel(pModifyRight);
        // The Bundesland combo is editable only with modify rights and while the TULIPAN licence
        // is not valid.
        iComboBoxBundesland.setEnabled(pModifyRight && !DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.TULIPAN).isValid());
        iEinrichtungskennungNavigationTablePanel.setEnabled(pModifyRight);
        iFieldEinrichtungskennung.setEnabled(pModifyRight);
        changePseudonymButton(pModifyRight);
        iFieldBezeichnung.setEnabled(pModifyRight);
        for (QIEinstellungenKlappbarBereich lKlapp : iKlappbarList) {
            lKlapp.updatePanel(pModifyRight);
        }
    }

    private void changePseudonymButton(final boolean pModifyRight) {
        // Enabled only when the current Einrichtungskennung has an id (is stored), modify rights
        // exist and controller.getSaveButtonStatusAny() is false, so the pseudonym dialog is never
        // opened on unsaved input.
        iButtonPseudonymAnpassen.setEnabled(getEinrichtungskennung().getId() != null && pModifyRight && !controller.getSaveButtonStatusAny());
    }

    @Override
    public void actionPerformed(final ActionEvent pE) {
        // setKennung sets this flag while it fills the fields, so programmatic changes return here
        // and do not mark the form as edited.
        if (controller.ignoreSaveEvents()) {
            return;
        }
        super.actionPerformed(pE);
        // Every other event switches to edit mode and enables saving; the pseudonym button is then
        // re-checked, and since the save status is now set it becomes disabled.
        iButtonPanel.setEdit();
        controller.setSaveDetailDataListButtonStatus(true);
        changePseudonymButton(isModifyAllowed());
        iKlappbarList.forEach(pBereich -> pBereich.changedSaveButtonStatus());
    }

    private void init() throws Exception {
        initDefaultLayout();
        final DanProgramFont lFH = DanProgram.getActivatedProgram().getFontHandler();
        int lY = 0;
        iButtonPanel = new DanDetailButtonPanel(controller) {
            @Override
            protected void cancelButton_actionPerformed() {
                // Cancel only proceeds if checkSaveAndContinue returns true; after that the save
                // status is reset so the form no longer counts as changed.
                if (QualitaetsindikatorenPanel_Einstellungen.this.controller.checkSaveAndContinue()) {
                    super.cancelButton_actionPerformed();
                    iController.setSaveDetailDataListButtonStatus(false);
                }
            }
        };
        iButtonPanel.setDeleteButtonVisible(true);
        iButtonPanel.setDeleteButtonIcon();
        iButtonPanel.setPrintButtonVisible(false);
        iButtonPanel.setNewButtonVisible(true);
        iButtonPanel.setSaveButtonVisible(true);
        iButtonPanel.setCancelButtonVisible(true);
        addToPanel(iButtonPanel, 0, lY, 1, NONE);

        iFieldErfasstAmVon = GUIFactory.getLabelWithout("");
        addToPanel(iFieldErfasstAmVon, 1, lY, 1, HORIZONTAL);

        // The label comes from the Mandant column MAND_BULA_ID because this combo edits the
        // current Mandant's Bundesland, not the Einrichtungskennung.
        addToPanel(GUIFactory.getLabel(BusinessObject.getTableDescription(Mandant.class).getColumn("MAND_BULA_ID").getDisplayName()), 2, lY, 1, NONE);
        iComboBoxBundesland = GUIFactory.getFieldComboBox2(new BundeslaenderComboBoxModel(controller, false, false), lFH.getWidthMask(200), this);
        addToPanel(iComboBoxBundesland, 3, lY, 1, NONE);

        lY++;
        // Navigation
        iEinrichtungskennungNavigationTablePanel = new EinrichtungskennungNavigationTablePanel(controller, resources);
        GUIFactory.setComponentSize(iEinrichtungskennungNavigationTablePanel, 150);
        // The navigation list sits in column 0 of row 1; the scroll pane added at the end of init
        // fills columns 1 to 3 of the same row.
        addToPanel(iEinrichtungskennungNavigationTablePanel, 0, 1, 1, VERTICAL);

        final DanPanel lPanelRight = new DanScrollablePanel(true, false);
        int lX = 0;

        final TableDescription lTableDescription = BusinessObject.getTableDescription(Einrichtungskennung.class);
        lPanelRight.addToPanel(GUIFactory.getLabel(lTableDescription.getColumn("EIKE_KENNUNG").getDisplayName()), lX++, lY, 1, NONE);
        iFieldEinrichtungskennung = GUIFactory.getFieldDigit(lFH.getWidthMask(123), this);
        iFieldEinrichtungskennung.setName("NR_EINRICHTUNGSKENNUNG");
        // The facility number is limited to six digits.
        iFieldEinrichtungskennung.setMaximumLength(6);
        iFieldEinrichtungskennung.setHorizontalAlignment(SwingConstants.LEFT);
        lPanelRight.addToPanel(iFieldEinrichtungskennung, lX++, lY, 2, NONE);
        // Skips one grid column because the number field spans two: label at 0, field at 1 and 2,
        // so after this step the button lands at column 3.
        lX++;
        iButtonPseudonymAnpassen = GUIFactory.getButtonText(resources.getString("einstellungen.pseudonym.anpassen.button"), pE -> openBewohnerPseudonymAnpassenDialog());
        lPanelRight.addToPanel(iButtonPseudonymAnpassen, lX++, lY++, 4, NONE);

        lX = 0;
        lPanelRight.addToPanel(GUIFactory.getLabel(lTableDescription.getColumn("EIKE_BEZEICHNUNG").getDisplayName()), lX++, lY, 1, NONE);
        iFieldBezeichnung = GUIFactory.getFieldText(100, this);
        iFieldBezeichnung.setName("BEZEICHNUNG");
        // Maximum length follows the database width of EIKE_BEZEICHNUNG, so input cannot exceed
        // what the column stores.
        iFieldBezeichnung.setMaximumLength(lTableDescription.getColumn("EIKE_BEZEICHNUNG").getFieldWidth());
        lPanelRight.addToPanel(iFieldBezeichnung, lX++, lY++, 10, HORIZONTAL);

        lX = 0;

        lPanelRight.addToPanel(GUIFactory.getLabel(QIEinstellungFeldTyp.BELEGUNGSKAPAZITAET.toString()), lX++, lY, 1, NONE);
        iFieldBelegungskapazitaet = GUIFactory.getFieldDigit(lFH.getWidthMask(50), this);
        iFieldBelegungskapazitaet.setName("BELEGUNGSKAPAZITAET");
        // The capacity is kept as a setting value rather than an own column, so its length limit
        // comes from QVES_LONG of QualiEinstellung; getSaveDetailDataList writes it via
        // setEinstellungWert.
        iFieldBelegungskapazitaet.setMaximumLength(BusinessObject.getTableDescription(QualiEinstellung.class).getColumn("QVES_LONG").getFieldWidth());
        lPanelRight.addToPanel(iFieldBelegungskapazitaet, lX++, lY, 1, NONE);
        lPanelRight.addToPanel(GUIFactory.getLabelWithout("Plätze/Betten"), lX++, lY, 1, NONE);

        final DanButton lQIButton = QISchaltflaechenFactory.getButtonQuali(controller,
                QIFeldTyp.QIFeldTyp_MetaData.BELEGUNGSKAPAZITAET.getQIButtonText(),
                250);
        lPanelRight.addToPanel(lQIButton, lX++, lY, 1, NONE);

        lY++;
        lX = 0;
        // Klappbare PAneele bereich Pflegearten
        iKlappbarList = new ArrayList<>();
        // Each section receives this panel; the order of these adds is the order in which setData
        // and setSaveData are called later.
        final QIEinstellungenPflegeartenKlappbarBereich lQiEinstellungenPflegeartenKlappbarBereich = new QIEinstellungenPflegeartenKlappbarBereich(this);
        iKlappbarList.add(lQiEinstellungenPflegeartenKlappbarBereich);
        lPanelRight.addToPanel(lQiEinstellungenPflegeartenKlappbarBereich.getComponent(), lX, lY++, 20, HORIZONTAL);
        // Stichtage
        final QIEinstellungenStichtageKlappbarBereich lQIEinstellungenStichtageKlappbarBereich = new QIEinstellungenStichtageKlappbarBereich(this);
        iKlappbarList.add(lQIEinstellungenStichtageKlappbarBereich);
        lPanelRight.addToPanel(lQIEinstellungenStichtageKlappbarBereich.getComponent(), lX, lY++, 20, HORIZONTAL);
        // BI  
        final QIEinstellungenBIKlappbarBereich lQIEinstellungenBIKlappbarBereich = new QIEinstellungenBIKlappbarBereich(this);
        iKlappbarList.add(lQIEinstellungenBIKlappbarBereich);
        lPanelRight.addToPanel(lQIEinstellungenBIKlappbarBereich.getComponent(), lX, lY++, 20, HORIZONTAL);
        // Datenübermittlung
        final QIEinstellungenDatenuebermittlungKlappbarBereich lQIEinstellungenDatenuebermittlungKlappbarBereich = new QIEinstellungenDatenuebermittlungKlappbarBereich(this);
        iKlappbarList.add(lQIEinstellungenDatenuebermittlungKlappbarBereich);
        lPanelRight.addToPanel(lQIEinstellungenDatenuebermittlungKlappbarBereich.getComponent(), lX, lY++, 20, HORIZONTAL);

        // An empty filler line below the last section.
        lPanelRight.addToPanel(GUIFactory.getDummyEmptyLine(), lX, lY++, 20, HORIZONTAL);

        addToPanel(new DanScrollPane(lPanelRight, 20, 31), 1, 1, 3, BOTH);
    }

    private void openBewohnerPseudonymAnpassenDialog() {
        final ArrayList<DanMethod> lArrayList = new ArrayList<>();
        // The Einrichtungskennung is fetched at click time and passed as argument 0; at
        // STATUS_INIT_PRE the method hands it to the dialog's controller, so the dialog works on
        // the facility selected when the button was pressed.
        lArrayList.add(new DanMethod(DanMethod.STATUS_INIT_PRE, new Object[]{getEinrichtungskennung()}) {
            public void invoke(final Object pObject) throws Exception {
                ((BewohnerPseudonymAnpassenController) pObject).setEinrichtungskennung((Einrichtungskennung) getArgument(0));
            }
        });
        ApplicationProgrammLauncher.startMaske(BewohnerPseudonymAnpassenController.class, controller.getBasicWindow(), null, lArrayList, true);
    }

    @Override
    public void setBusinessObject(final BusinessObject pBusinessObject) {
        // The passed object is ignored; buttons are reset to normal mode and the cached list is
        // cleared so getModelData queries the database again, after which updateNavigationModel
        // calls setKennung to refill the form.
        iButtonPanel.updatePanel(isModifyAllowed());
        iButtonPanel.setNormal();
        iEinrichtungskennungNavigationTablePanel.iEinrichtungskennungenList = null;
        iEinrichtungskennungNavigationTablePanel.updateNavigationModel();
    }

    /**
     * Legt eine neue Einrichtungskennung an, wählt sie aus und aktiviert den Speichern-Button.
     *
     * @see dan.controlling.basic.BasicPanel#newDetailData()
     */
    @Override
    public void newDetailData() {
        super.newDetailData();
        // Requires the list to be loaded already (getModelData has run); otherwise this add throws
        // on a null list.
        iEinrichtungskennungNavigationTablePanel.iEinrichtungskennungenList.add(new Einrichtungskennung());
        iEinrichtungskennungNavigationTablePanel.updateNavigationModel();
        // Selects the appended row: with three stored entries the new one sits at index 3, which
        // is size() - 1.
        iEinrichtungskennungNavigationTablePanel.setSelectedObject(iEinrichtungskennungNavigationTablePanel.iEinrichtungskennungenList.size() - 1);
        // Fills the form with the empty values of the new object while save events are ignored.
        setKennung();
        new DanSwingInvoker() {

            @Override
            public void construct() {
                // A synthetic event passed through actionPerformed, which, as long as
                // ignoreSaveEvents is not set, switches to edit mode and enables the save button
                // for the new entry.
                actionPerformed(new ActionEvent(iEinrichtungskennungNavigationTablePanel, -1, "SpeicherButtonAktivieren"));
            }
        }.invokeLater();
    }

    @Override
    public BusinessObject getCurrentDetailData() {
        return getEinrichtungskennung();
    }

    private void setKennung() {
        try {
            // Suppresses save events during filling; the finally block always clears the flag
            // again, even after an exception.
            controller.setIgnoreSaveEvents(true);
            if (iRefreshMandantInvoker != null) {
                // A pending Mandant reload is run right away so the combo below reads the
                // Bundesland of the reloaded Mandant after a save.
                iRefreshMandantInvoker.construct();
            }
            iComboBoxBundesland.setSelectedItem(getDanConnection().getCurrentMandant().getBundesland());
            final Einrichtungskennung lEinrichtungskennung = getEinrichtungskennung();
            iFieldEinrichtungskennung.setText(lEinrichtungskennung.getKennung());
            iFieldBezeichnung.setText(lEinrichtungskennung.getBezeichnung());
            // The capacity setting is read as a Long; a null value leaves the field empty
            // according to setLongNumber.
            iFieldBelegungskapazitaet.setLongNumber((Long) lEinrichtungskennung.getEinstellungWert(QIEinstellungFeldTyp.BELEGUNGSKAPAZITAET));
            iFieldErfasstAmVon.setText(new WBErfasstAmVonBusinessObjectHandler().buildErfasstAmVonGeaendertAmVonString(lEinrichtungskennung, "EIKE_ERFASST_AM", "EIKE_ERFASST_VON", false));

            for (final QIEinstellungenKlappbarBereich lBereich : iKlappbarList) {
                lBereich.setData(lEinrichtungskennung);
            }
            // Re-evaluated here because the selected object may have changed between stored (id
            // set) and new.
            changePseudonymButton(isModifyAllowed());

            // Update Settings for the buttons
            iButtonPanel.setDeleteButtonEnabled(iEinrichtungskennungNavigationTablePanel.getSelectedObject() != null
                    && !iButtonPanel.isSaveButtonEnabled());

            // Fokus auf das erste Feld setzen
            new DanSwingInvoker() {

                @Override
                public void construct() {
                    iFieldEinrichtungskennung.requestFocus();
                }
            }.invokeLater();
        } catch (final Exception pEx) {
            controller.findAndShowErrorMessage(pEx);
        } finally {
            controller.setIgnoreSaveEvents(false);
        }
    }

    @Override
    public void newBusinessObject() {
        setBusinessObject(null);
    }

    @Override
    public ArrayList<? extends BusinessObject> getSaveDetailDataList() throws Exception {
        final ArrayList<BusinessObject> lReturn = new ArrayList<>();
        final Bundesland lBundesland = (Bundesland) iComboBoxBundesland.getSelectedItem();
        // A Mandant is saved only when the selected Bundesland differs from the current one,
        // compared with DanUtil.equals.
        if (!DanUtil.equals(lBundesland, getDanConnection().getCurrentMandant().getBundesland())) {
            final Mandant lMandant = (Mandant) getDanConnection().getCurrentMandant().clone();
            lMandant.setBundesland(lBundesland);
            lReturn.add(lMandant);
            // Mandant nach erfolgreichem Speichern neu laden
            iRefreshMandantInvoker = new DanSwingInvoker() {

                @Override
                public void construct() {
                    // The reload happens only if saving succeeded according to getSaveStatus; the
                    // field is cleared either way so setKennung does not run it again.
                    if (iRefreshMandantInvoker != null && controller.getSaveStatus()) {
                        try {
                            getDanConnection().refreshMandant();
                        } catch (Exception pEx) {
                            controller.findAndShowErrorMessage(pEx);
                        }
                    }
                    iRefreshMandantInvoker = null;
                }
            };
            iRefreshMandantInvoker.invokeLater();
        }
        Einrichtungskennung lKennung = getEinrichtungskennung();
        // A stored entry (id set) is replaced by its clone() before the field values are written;
        // a new entry is written directly.
        if (lKennung.getId() != null) {
            lKennung = (Einrichtungskennung) lKennung.clone();
        }
        lKennung.setValueChanged(true);
        lKennung.setValue("EIKE_KENNUNG", iFieldEinrichtungskennung.getLongNumber());
        lKennung.setValue("EIKE_BEZEICHNUNG", iFieldBezeichnung.getText());
        lKennung.setEinstellungWert(QIEinstellungFeldTyp.BELEGUNGSKAPAZITAET, iFieldBelegungskapazitaet.getLongNumber());
        // Each section adds its own values to the same object before it is collected.
        for (final QIEinstellungenKlappbarBereich lBereich : iKlappbarList) {
            lBereich.setSaveData(lKennung);
        }
        lReturn.add(lKennung);
        // Order of the result: the Mandant if changed, then the Einrichtungskennung, then its
        // dependent save data.
        lReturn.addAll(lKennung.getSaveData());
        return lReturn;
    }

    /**
     * Liefert die einzelnen Klappbaren Bereiche
     *
     * @return die klappbaren Bereiche
     */
    public ArrayList<QIEinstellungenKlappbarBereich> getKlappbarList() {
        return iKlappbarList;
    }

    /**
     * Liefert die ausgewählte Einrichtungskennung oder, wenn keine ausgewählt ist, eine neue.
     *
     * @return die Einrichtungskennung
     */
    public Einrichtungskennung getEinrichtungskennung() {
        // With a selection, that object is returned after loadGGFDaten; a load error is shown but
        // the object is still returned.
        final Einrichtungskennung lSelectedObject = (Einrichtungskennung) iEinrichtungskennungNavigationTablePanel.getSelectedObject();
        if (lSelectedObject != null) {
            try {
                lSelectedObject.loadGGFDaten(getDanConnection());
            } catch (Exception pEx) {
                controller.findAndShowErrorMessage(pEx);
            }
            return lSelectedObject;
        }
        // Without a selection each call creates a new instance, so two calls return different
        // objects.
        final Einrichtungskennung lEinrichtungskennung = new Einrichtungskennung();
        try {
            lEinrichtungskennung.loadGGFDaten(getDanConnection());
        } catch (Exception pEx) {
            controller.findAndShowErrorMessage(pEx);
        }
        return lEinrichtungskennung;
    }

    private class EinrichtungskennungNavigationTablePanel extends BasicDetailNavigationTablePanel {

        /**
         * Cache of the navigation rows; null means the next getModelData queries the database.
         */
        private ArrayList<Einrichtungskennung> iEinrichtungskennungenList;

        public EinrichtungskennungNavigationTablePanel(final BasicController pController, final ResourceBundle pResources) {
            super(pController, pResources);
        }

        protected void setObject(final Object pObject) {
            // The passed object is ignored; setKennung reads the selection itself through
            // getEinrichtungskennung.
            setKennung();
        }

        protected void updateAfterNavigationChange() {
            // Only an empty selection needs a refill here, so the form shows a blank entry.
            if (getSelectedObject() == null) {
                setKennung();
            }
        }

        public ArrayList getModelData() {
            try {
                // Queried once and cached until setBusinessObject sets the list to null.
                if (iEinrichtungskennungenList == null) {
                    iEinrichtungskennungenList = Einrichtungskennung.queryEinrichtungskennungen(getDanConnection());
                }
                return iEinrichtungskennungenList;
            } catch (final Exception lEx) {
                controller.findAndShowErrorMessage(lEx);
            }
            // On failure an empty list is returned while the cache stays null, so the next call
            // queries again.
            return new ArrayList<>();
        }

        @Override
        public void updateNavigationModel() {
            super.updateNavigationModel();
            // After each rebuild of the model the form is refilled from the current selection.
            setKennung();
        }

        public String getModelColumnName(final int column) {
            String lWert = "";
            // The table has a title only for column 0; every other column gets an empty name.
            switch (column) {
                case 0:
                    lWert = "Einrichtungskennung";
                    break;
                default:
                    lWert = "";
                    break;
            }
            return lWert;
        }
    }

}
