/*
 * Builds the start form of a quality-indicator survey record: a combo box for the
 * Einrichtungskennung, date fields for the Stichtag and the start of the Erhebungszeitraum, a
 * disabled Zyklus field and a version combo box, laid out row by row in init. setBusinessObject
 * fills the fields from a QIErhebung and stores its Stichtag in iLastStichtag, so later focus-lost
 * or change events only re-evaluate when the date really differs. fireZeitraumChanged is the
 * central path: it looks up an exact or nearest QIStichtag, fills Zyklus, Erhebungszeitraum and
 * version from it, shows a red version hint, and calls empty protected hooks that subclasses can
 * override. The controller's ignoreSaveEvents flag is the shared state that suppresses this logic
 * while values are set by code.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.exceptionHandling.DanDateException;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanAmpelButton;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanLabel;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;
import dan.shared.DanProgram;
import dan.shared.DanProgramFont;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Einrichtungskennung;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.util.DanDate;
import dan.util.versions.qi.QIVersion;
import dan.util.versions.qi.stichtage.QIStichtag;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Optional;
import java.util.ResourceBundle;

/**
 Basis Panel für die Startdaten einer Erhebung (Einrichtungskennung, Stichtag, Zyklus, Erhebungszeitraum und Version),
 welches von Unterklassen über die leeren Helfermethoden erweitert werden kann
 */
public class QualitaetsindikatorenPanel_ErhebungIntern_Start extends BasicPanel
{

    /**
     * Einrichtungskennung der Einrichtung
     */
    protected DanComboBox2 iFieldEinrichtungskennung;

    /**
     * Erhebungsstichtag
     */
    protected DanDateCalendarFieldPanel iFieldErhebungsstichtag;

    /**
     * Erhebungszyklus des Erhebungsstichtages
     */
    protected DanTextField iFieldErhebungszyklus;

    /**
     * Beginn des Erhebungszeitraums
     */
    protected DanDateCalendarFieldPanel iFieldErhebungszeitraum;

    /**
     * DAS-Version, nach der die Schnittstellen bzw. die Erhebung aufgebaut sind
     */
    protected DanComboBox2 iFieldSchnittstellenVersion;

    /**
     * Label für den Erhebungszeitraum
     */
    protected DanLabel iLabelErhebungszeitraum;

    /**
     * Label für den Hinweis, dass ggf. die Schnittstellenversion nicht der aktuellen Version entspricht
     */
    protected DanLabel iLabelHinweisVersion;

    /**
     * Der Erhebung-Datensatz für den die Daten gerade angezeigt werden
     */
    protected QIErhebung iCurrentAngezeigterStand;

    /**
     * Sagt dem Panel bescheid, daß sich die Zeiträume geändert haben, wird gefeuert wenn das Feld für den Erhebungsstichtag
     * oder den Erhebungszyklus verlassen wird und bei einer Änderung im Feld für den Erhebungszeitraum
     */
    protected ActionListener iZeitraumChangedListener;

    /**
     * Label um darauf hinzuweisen, dass keine QI-Übermittlung per Web-Service möglich ist.
     * Wird angezeigt, wenn die Version des Stands der QI-Version 0 entspricht.
     */
    private DanLabel iLabelKeineUebermittlung;

    /**
     * Zuletzt behandelter Stichtag, damit ein Stichtag nur bei einer Änderung neu ausgewertet wird
     */
    protected DanDate iLastStichtag;

    /*------------------------------------------------------------------------------------------------------------------
     * Konstruktoren
     *----------------------------------------------------------------------------------------------------------------*/
    /**
     Standardkonstruktor

     @param pController Kann nicht null sein
     @param pResources Kann nicht null sein
     */
    public QualitaetsindikatorenPanel_ErhebungIntern_Start(BasicController pController, ResourceBundle pResources)
    {
        super(pController, pResources);
        setRegisterNr(QualitaetsindikatorenPanel.REG_NR_ERHEBUNG_INTERN);
        try
        {
            // init runs inside the constructor, so a subclass override of init or of the layout
            // hooks executes before the subclass's own field initializers have run.
            init();
        }
        catch (Exception pEx)
        {
            // If building the layout fails, every component added so far is removed and the error
            // is reported through the controller instead of leaving the constructor; the field
            // references may then stay null.
            this.removeAll();
            controller.findAndShowErrorMessage(pEx);
        }
    }

    /*------------------------------------------------------------------------------------------------------------------
     * Allgemeine Methoden
     *----------------------------------------------------------------------------------------------------------------*/
    @Override
    public void actionPerformed(ActionEvent pE)
    {
        // Action events delivered to this panel are not handled here but forwarded to the tab
        // currently selected in the controller's basic panel.
        controller.getBasicPanel().getTabSelected().actionPerformed(pE);
    }

    /*------------------------------------------------------------------------------------------------------------------
     * Ab hier Helfermethoden
     *----------------------------------------------------------------------------------------------------------------*/

    /**
     Initialisiert das Panel
     */
    protected void init()
            throws Exception
    {
        initDefaultLayout();
        setMarginRightColumnNr(3);

        DanProgramFont lFH = DanProgram.getActivatedProgram().getFontHandler();

        // One listener shared by the Stichtag field, the Zyklus field and the Erhebungszeitraum
        // field: it reads both dates and passes them on, and a date that cannot be read becomes
        // null, so fireZeitraumChanged treats an invalid Stichtag like an empty one.
        iZeitraumChangedListener = (pEvent) ->
        {
            DanDate lDate1 = null;
            DanDate lDate2 = null;
            try
            {
                lDate1 = iFieldErhebungsstichtag.getDate();
            }
            catch (Exception e)
            {
                //Wird bei der Zeile drunter automatisch behandelt, ist also momentan egal
            }
            try
            {
                lDate2 = iFieldErhebungszeitraum.getDate();
            }
            catch (Exception e)
            {
                //Wird bei der Zeile drunter automatisch behandelt, ist also momentan egal
            }
            fireZeitraumChanged(lDate1, lDate2);
        };

        //Zeile 0
        int lY = 0;
        {
            addToPanel(GUIFactory.getLabel(resources.getString("erhebung.start.einrichtungskennung")), 0, lY, 1,
                    NONE);
            // On every requery the model first runs reDoBaseRequery and then adds all
            // Einrichtungskennungen from the panel's connection; a failing query shows the error
            // and leaves the list as reDoBaseRequery left it.
            iFieldEinrichtungskennung = GUIFactory.getFieldComboBox2(new DanMutableComboBoxModel(controller, false, false)
            {
                @Override
                protected void requeryInternal()
                {
                    reDoBaseRequery();
                    try
                    {
                        addAllElements(Einrichtungskennung.queryEinrichtungskennungen(
                                QualitaetsindikatorenPanel_ErhebungIntern_Start.this.getDanConnection()));
                    }
                    catch (Exception pEx)
                    {
                        controller.findAndShowErrorMessage(pEx);
                    }
                }
            }, lFH.getWidthMask(300), this);
            // When the user picks another Einrichtungskennung, Zyklus, Stichtag and
            // Erhebungszeitraum are preset from the nearest Stichtag of that Kennung; while the
            // controller ignores save events the selection change does nothing.
            iFieldEinrichtungskennung.addActionListener(pE ->
            {
                if (!controller.ignoreSaveEvents())
                {
                    try
                    {
                        Einrichtungskennung lKennung = (Einrichtungskennung) iFieldEinrichtungskennung.getSelectedBusinessObject();
                        if (lKennung == null)
                        {
                            // An empty selection is turned into a validation message through the
                            // catch below rather than escaping the listener.
                            throw new DanValidationException("Bitte wählen Sie eine Einrichtungskennung aus.");
                        }

                        // The lookup runs on a clone carrying the newly selected
                        // Einrichtungskennung, so the displayed record is not changed before
                        // saving. Without a displayed record there is nothing to clone, so no
                        // lookup takes place then.
                        if (iCurrentAngezeigterStand == null)
                        {
                            return;
                        }
                        QIErhebung lClone = (QIErhebung) iCurrentAngezeigterStand.clone();
                        lClone.setValue("QERH_EIKE_ID", lKennung);

                        // Null as the date is the same reference value setBusinessObject passes
                        // for records without an id.
                        QIStichtag lQiStichtag = QIErhebung.getNaheliegenstenStichtag(lClone, getDanConnection(), null);

                        if (lQiStichtag != null)
                        {
                            iFieldErhebungszyklus.setPreferredValue(lQiStichtag.getZyklusNr());
                            // The Stichtag takes the end (getBis) of the found Erhebung and the
                            // Erhebungszeitraum its start (getVon); unlike in fireZeitraumChanged,
                            // ignoreSaveEvents is not set around these setters.
                            iFieldErhebungsstichtag.setDate(lQiStichtag.getErhebung().getBis());
                            iFieldErhebungszeitraum.setDate(lQiStichtag.getErhebung().getVon());
                        }
                    }
                    catch (Exception pEx)
                    {
                        controller.findAndShowErrorMessage(pEx);
                    }
                }
            });
            iFieldEinrichtungskennung.setName("Einrichtungskennung");
            addToPanel(iFieldEinrichtungskennung, 1, lY, 4, NONE);
        }

        //Zeile 1
        lY++;
        {
            addToPanel(GUIFactory.getLabel(resources.getString("erhebung.start.erhebungsstichtag")), 0, lY, 1, NONE);
            iFieldErhebungsstichtag = GUIFactory.getFieldDateCalendarPanel(lFH.getWidthMask(100), this);
            iFieldErhebungsstichtag.setName("DATE_STICHTAG");
            addToPanel(iFieldErhebungsstichtag, 1, lY, 1, NONE);
            // Leaving the Stichtag field triggers the shared listener; because fireZeitraumChanged
            // compares with iLastStichtag, moving focus away again without a new date does no new
            // lookup.
            iFieldErhebungsstichtag.addFocusListener(new FocusAdapter()
            {
                @Override
                public void focusLost(FocusEvent e)
                {
                    iZeitraumChangedListener.actionPerformed(new ActionEvent(e, 0, "Fokus lost"));
                }
            });
            addToPanel(GUIFactory.getLabel(resources.getString("erhebung.start.erhebungszyklus")), 3, lY, 1, NONE);
            iFieldErhebungszyklus = GUIFactory.getFieldText(lFH.getWidthMask(66), this);
            // Disabled here and not enabled in updatePanel; its value comes from the found
            // QIStichtag, and its focus listener below still triggers the shared listener.
            iFieldErhebungszyklus.setEnabled(false);
            iFieldErhebungszyklus.setName("ZYKLUS");
            addToPanel(iFieldErhebungszyklus, 4, lY, 1, NONE);
            iFieldErhebungszyklus.addFocusListener(new FocusAdapter()
            {
                @Override
                public void focusLost(FocusEvent e)
                {
                    iZeitraumChangedListener.actionPerformed(new ActionEvent(e, 0, "Fokus lost"));
                }
            });
        }

        //Zeile 2
        lY++;
        {
            // Starts visible with a placeholder until fireZeitraumChanged or clearAll hides it; it
            // spans six columns so that long hint texts fit.
            iLabelHinweisVersion = GUIFactory.getLabel("not set");
            iLabelHinweisVersion.setFont(GUIFactory.getFontStandardBoldNormalSized());
            iLabelHinweisVersion.setForeground(Color.red);
            addToPanel(iLabelHinweisVersion, 0, lY, 6, HORIZONTAL);
        }

        //Zeile 3
        lY++;
        {
            // In this class the hook adds nothing, so this row stays empty unless a subclass fills
            // it.
            addZeitstrahlToPanel(lY);
        }

        //Zeile 4
        lY++;
        {
            addToPanel(GUIFactory.getLabel(resources.getString("erhebung.start.erhebungszeitraum")), 0, lY, 1,
                    NONE);
            iFieldErhebungszeitraum = GUIFactory.getFieldDateCalendarPanel(lFH.getWidthMask(100), this);
            iFieldErhebungszeitraum.setName("DATE_ZEITRAUM");
            addToPanel(iFieldErhebungszeitraum, 1, lY, 1, NONE);
            // This field fires on change, not only on focus loss; fireZeitraumChanged therefore
            // sets ignoreSaveEvents around its own setDate calls on it, so any event they cause
            // returns early after the label update.
            iFieldErhebungszeitraum.addActionListener(iZeitraumChangedListener);
            // Receives " -   " followed by the Stichtag, so beside the date field it reads as the
            // range from the start of the Erhebungszeitraum to the Stichtag.
            iLabelErhebungszeitraum = GUIFactory.getLabel("not set");
            addToPanel(iLabelErhebungszeitraum, 2, lY, 4, HORIZONTAL);
        }

        //Zeile 5
        lY++;

        // The hook returns the next free row; the base version returns its input unchanged, and 50
        // is then added as spacing before the version row.
        lY = addZeitrauemeToPanel(lY);

        //nun noch ein wenig Luft nach unten schaffen
        lY += 50;

        //Zeile für die Schnittstellenversion
        {
            addToPanel(GUIFactory.getLabel(resources.getString("erhebung.start.schnittstellen.version")), 0, lY, 1,
                    NONE);
            // Offers every version of the QI storage's adapter list; getFieldVersion reads the
            // choice, and updatePanel enables it only for new records.
            iFieldSchnittstellenVersion = GUIFactory.getFieldComboBox2(new DanMutableComboBoxModel(controller, false, false)
            {
                @Override
                protected void requeryInternal()
                {
                    reDoBaseRequery();
                    try
                    {
                        addAllElements(QIVersion.getStorage().createAllAdapterList(false));
                    }
                    catch (Exception pEx)
                    {
                        controller.findAndShowErrorMessage(pEx);
                    }
                }
            }, lFH.getWidthMask(100), this);
            iFieldSchnittstellenVersion.setName("SCHNITTSTELLEN_VERSION");
            addToPanel(iFieldSchnittstellenVersion, 1, lY, 1, NONE);

            // Shown only when the displayed record's version equals version 0 of the QI storage,
            // decided in setBusinessObject; clearAll and a null record hide it again.
            iLabelKeineUebermittlung = GUIFactory
                    .getLabelWithout("Übermittlung an die DAS per Webservice erst ab Version 01.1 möglich. Bitte neuen Stand anlegen.");
            iLabelKeineUebermittlung.setForeground(Color.red);
            iLabelKeineUebermittlung.setVisible(false);
            addToPanel(iLabelKeineUebermittlung, 2, lY, 10, NONE);
        }

        this.finishPanelVertically();
    }

    /**
     Möglichkeit einen Zeitstrahl anzuzeigen

     @param pY vertikale Position zum anfügen
     */
    protected void addZeitstrahlToPanel(int pY)
    {
    }

    /**
     Möglichkeit weitere Zeiträume unterhalb des Erhebungszeitraums anzuzeigen

     @param pY vertikale Position zum anfügen
     @return neue vertikale Position
     */
    protected int addZeitrauemeToPanel(int pY)
    {
        // An override must return the row following its last added row, otherwise the version row
        // would be placed over its components.
        return pY;
    }

    /**
     Erzwingt eine erneute Auswertung des Stichtags, auch wenn er sich nicht geändert hat
     */
    public void fireForceZeitraumChanged()
            throws DanDateException
    {
        // Clearing iLastStichtag defeats the equality check in fireZeitraumChanged, so the lookup
        // runs even for an unchanged date; unlike the listener, an unreadable date here throws
        // DanDateException to the caller instead of becoming null.
        iLastStichtag = null;
        fireZeitraumChanged(iFieldErhebungsstichtag.getDate(), iFieldErhebungszeitraum.getDate());
    }

    /**
     wird von {@link #iZeitraumChangedListener} aufgerufen
     */
    protected void fireZeitraumChanged(DanDate pStichtag, DanDate pErhebungszeitraum)
    {
        //Hinweis zur Version zunächst ausblenden
        iLabelHinweisVersion.setVisible(false);

        //Hinweis wie die Erhebung sich aufbauen WIRD!
        if (pStichtag == null)
        {
            // The range label and the hidden hint are updated even while events are ignored,
            // because the early return comes only afterwards.
            iLabelErhebungszeitraum.clearValue();
        }
        else
        {
            iLabelErhebungszeitraum.setText(" -   " + pStichtag.toDateString());
        }

        //Bei programmatisch gesetzten Werten die anderen Felder nicht anpassen
        if (controller.ignoreSaveEvents())
        {
            return;
        }
        if (pStichtag == null)
        {
            // With no Stichtag only this hook runs, and iLastStichtag becomes null, so the next
            // date entered is always evaluated.
            setGUIZeitraeumeStichtagLeer();
        }
        //Nur neu behandeln wenn was anderes kommt als das alte Datum
        else if (!pStichtag.equals(iLastStichtag))
        {
            // Example: setBusinessObject stored the record's Stichtag in iLastStichtag; tabbing
            // out of the unchanged field passes the same date, equals is true and neither lookup
            // nor hooks run.
            QIVersion lCurrentVersion;
            QIStichtag lNaheliegenstenStichtag;
            String lZyklusNr;
            // Stays true unless a Stichtag is taken over or no Kennung is selected; while true,
            // setGUIZeitraeumeStichtagDefault runs after the lookups.
            boolean lSetDefaultZeitraeume = true;
            // Dates before QIErhebung.sSTART_PFLICHT_ERHEBUNG skip every lookup: no hint, no
            // Zyklus or version change, only the default and Erhebungstag hooks run.
            if (pStichtag.isGreaterThanOrEqualTo(QIErhebung.sSTART_PFLICHT_ERHEBUNG))
            {
                Einrichtungskennung lKennung = (Einrichtungskennung) iFieldEinrichtungskennung.getSelectedBusinessObject();
                try
                {
                    if (lKennung == null)
                    {
                        // The flag is cleared before throwing, so the default hook is skipped; the
                        // outer catch shows the message, yet setGUIZeitraeumeErhebungstag still
                        // runs and iLastStichtag is still updated.
                        lSetDefaultZeitraeume = false;
                        throw new DanValidationException("Bitte wählen Sie eine Einrichtungskennung aus.");
                    }
                    // Exact match: the first QIStichtag of the selected Kennung whose date equals
                    // the entered one.
                    Optional<QIStichtag> lStichtag = lKennung.getQIStichtage(getDanConnection()).stream()
                            .filter((pQIStichtag) -> pQIStichtag.getStichtag().equals(pStichtag)).findFirst();
                    if (lStichtag.isPresent())
                    {
                        setGUIZeitraeumeStichtag(lStichtag.get());

                        lSetDefaultZeitraeume = false;
                        //Stichtag gefunden: Erhebungszeitraum übernehmen, ohne dabei erneut Events auszulösen
                        controller.setIgnoreSaveEvents(true);
                        iFieldErhebungszeitraum.setDate(lStichtag.get().getErhebung().getVon());
                        controller.setIgnoreSaveEvents(false);

                        iFieldErhebungszyklus.setPreferredValue(lStichtag.get().getZyklusNr());
                        // The version is derived from the Zyklus of the exact match; the hint
                        // label stays hidden in this branch, as it was hidden at the start of the
                        // method.
                        iFieldSchnittstellenVersion.setPreferredValue(QIVersion.getCurrentVersion(lStichtag.get().getZyklusNr()));
                    }
                    else
                    {
                        // No exact match: the nearest Stichtag is looked up for the displayed
                        // record itself, not for a clone carrying the currently selected Kennung
                        // as in the Kennung listener.
                        try
                        {
                            //Ist der naheliegendste Stichtag für uns interessant?
                            lNaheliegenstenStichtag = QIErhebung.getNaheliegenstenStichtag(iCurrentAngezeigterStand,
                                    getDanConnection(), pStichtag);

                            // Both start as null so that, when no nearest Stichtag exists, the
                            // Zyklus and version fields are set to null at the end of this block.
                            lZyklusNr = null;
                            lCurrentVersion = null;
                            if (lNaheliegenstenStichtag != null)
                            {
                                //Version wird immer an den Zyklus gebunden
                                lZyklusNr = lNaheliegenstenStichtag.getZyklusNr();
                                lCurrentVersion = QIVersion.getCurrentVersion(lZyklusNr);
                                setGUIZeitraeumeStichtag(lNaheliegenstenStichtag);

                                //Beginn des Erhebungszeitraums übernehmen, ohne dabei erneut Events auszulösen
                                controller.setIgnoreSaveEvents(true);
                                iFieldErhebungszeitraum.setDate(lNaheliegenstenStichtag.getErhebung().getVon());
                                controller.setIgnoreSaveEvents(false);
                                //Nun kann ein Zeitraum gesetzt worden sein
                                lSetDefaultZeitraeume = false;
                            }

                            // For a saved record (id set), a missing version shows the Stichtag
                            // hint without addition, and a version differing from the record's
                            // shows the version hint and then sets the version field to null. For
                            // an unsaved record only a missing version shows a hint. Example:
                            // saved record with version A, nearest Zyklus maps to version B, the
                            // label names B and the version field is emptied.
                            boolean lVisible = false;
                            String lMessage = "";
                            //Hinweis wie die Erhebung sich aufbauen WIRD!
                            if (iCurrentAngezeigterStand != null && iCurrentAngezeigterStand.getId() != null)
                            {
                                if (lCurrentVersion == null)
                                {
                                    lVisible = true;
                                    lMessage = setHinweisDASStichtag(false);
                                }
                                //Passt der aktuelle Stand zur bisherigen Version?
                                else if (!lCurrentVersion.equals(iCurrentAngezeigterStand.getVersion()))
                                {
                                    //Dann einen Text anzeigen, welche Version die richtige wäre!
                                    lVisible = true;
                                    lMessage = setHinweisVersion(lCurrentVersion);
                                    lCurrentVersion = null;
                                }
                                iLabelHinweisVersion.setText(lMessage);
                                iLabelHinweisVersion.setVisible(lVisible);
                            }
                            else if (lCurrentVersion == null)
                            {
                                lVisible = true;
                                lMessage = setHinweisDASStichtag(true);
                                iLabelHinweisVersion.setText(lMessage);
                                iLabelHinweisVersion.setVisible(lVisible);

                            }
                            iFieldErhebungszyklus.setPreferredValue(lZyklusNr);
                            iFieldSchnittstellenVersion.setPreferredValue(lCurrentVersion);
                        }
                        catch (Exception pEx)
                        {
                            // Errors of the nearest lookup are shown here; lSetDefaultZeitraeume
                            // keeps whatever value it had when the error occurred.
                            this.controller.findAndShowErrorMessage(pEx);
                        }
                    }
                }
                catch (Exception pEx)
                {
                    this.controller.findAndShowErrorMessage(pEx);
                }
            }
            if (lSetDefaultZeitraeume)
            {
                // Runs when no Stichtag was taken over, including dates before the mandatory start
                // and lookups that failed before a match was applied.
                setGUIZeitraeumeStichtagDefault(pStichtag);
            }
            setGUIZeitraeumeErhebungstag(pStichtag);
        }
        // Stored even after a null or failed evaluation, so the same value is not evaluated again
        // until it changes or fireForceZeitraumChanged clears it; not reached while events are
        // ignored.
        iLastStichtag = pStichtag;
    }

    protected String setHinweisVersion(QIVersion pQiVersion)
    {
        // Fills both placeholders of the resource text: the short DAS version name and the fixed
        // word "angelegt".
        String lMessage = resources.getString("erhebung.start.schnittstellen.version.hinweis");
        lMessage = lMessage.replace("<passende Version>", pQiVersion.getDASVersionKurz());
        lMessage = lMessage.replace("<intern_extern>", "angelegt");
        return lMessage;
    }

    /**
     * The <zusatz> placeholder gets a request to choose the version for unsaved records, and is
     * removed for saved ones.
     */
    private String setHinweisDASStichtag(boolean pMitZusatz)
    {
        String lMessage = resources.getString("erhebung.start.schnittstellen.version.hinweis.stichtag");
        if (pMitZusatz)
        {
            return lMessage.replace("<zusatz>", "Bitte wählen Sie die Version aus.");
        }
        else
        {
            return lMessage.replace("<zusatz>", "");
        }
    }

    /**
     * Wird aufgerufen, wenn kein Stichtag gesetzt ist
     */
    protected void setGUIZeitraeumeStichtagLeer()
    {
    }

    /**
     * Wird nach jeder Auswertung eines geänderten Stichtags aufgerufen
     */
    protected void setGUIZeitraeumeErhebungstag(DanDate pStichtag)
    {
    }

    /**
     Wird aufgerufen, wenn zum Stichtag kein passender Stichtag der Einrichtungskennung übernommen wurde

     @param pStichtag Datum welches als Stichtag auf jeden Fall genommen wird, daher definitiv nicht leer
     */
    protected void setGUIZeitraeumeStichtagDefault(DanDate pStichtag)
    {
    }

    /**
     Wird aufgerufen, wenn ein passender Stichtag übernommen wird

     @param pQiStichtag Stichtag mit zugehöriger Einrichtungskennung
     */
    protected void setGUIZeitraeumeStichtag(QIStichtag pQiStichtag)
    {
    }

    protected void setHinweisText(QIStichtag pQiStichtag)
    {
    }

    @Override
    public void setBusinessObject(BusinessObject pBusinessObject)
    {
        iCurrentAngezeigterStand = (QIErhebung) pBusinessObject;
        // The cast above admits only QIErhebung or null; null clears every field and resets
        // iLastStichtag so the next entered date is evaluated.
        if (iCurrentAngezeigterStand == null)
        {
            iFieldErhebungsstichtag.clearValue();
            iFieldErhebungszeitraum.clearValue();
            iFieldErhebungszyklus.clearValue();
            iFieldEinrichtungskennung.clearValue();

            iFieldSchnittstellenVersion.clearValue();
            iLabelKeineUebermittlung.setVisible(false);
            iLastStichtag = null;
        }
        else
        {
            QIStichtag lQIStichtag = null;
            //Naheliegendsten Stichtag suchen, um den Zyklus zu setzen
            try
            {
                // Saved records search near their own Stichtag, unsaved ones pass null; only the
                // Zyklus is taken from the result, the dates come from the record itself.
                lQIStichtag = QIErhebung.getNaheliegenstenStichtag(iCurrentAngezeigterStand, getDanConnection(),
                        iCurrentAngezeigterStand.getId() == null ? null : iCurrentAngezeigterStand.getStichtag());
                //Zyklus immer eintragen
                if (lQIStichtag != null)
                {
                    iFieldErhebungszyklus.setPreferredValue(lQIStichtag.getZyklusNr());
                }
            }
            catch (Exception pEx)
            {
                controller.findAndShowErrorMessage(pEx);
            }

            // If these setters reach the field listeners while events are not ignored,
            // fireZeitraumChanged still compares against the previous iLastStichtag, because the
            // new one is stored only at the end.
            iFieldErhebungsstichtag.setDate(iCurrentAngezeigterStand.getStichtag());
            iFieldErhebungszeitraum.setDate(iCurrentAngezeigterStand.getErhebungVon());
            iFieldEinrichtungskennung.setSelectedItem(iCurrentAngezeigterStand.getEinrichtungskennung());

            iFieldSchnittstellenVersion.setPreferredValue(iCurrentAngezeigterStand.getVersion());
            iLabelKeineUebermittlung.setVisible(QIVersion.getStorage().getVersion_0().equals(iCurrentAngezeigterStand.getVersion()));
            //Stichtag merken, damit er nicht sofort neu ausgewertet wird
            iLastStichtag = iCurrentAngezeigterStand.getStichtag();
        }
    }

    @Override
    public void updatePanel(boolean pModifyRight)
    {
        // Dates and Kennung are editable only with modify right and either no record or one whose
        // Ampel is GREEN; the version needs modify right and a new record. Example: with modify
        // right but an Ampel other than GREEN, all four fields stay disabled.
        boolean lErhebungsDatumEnabled = pModifyRight && (iCurrentAngezeigterStand == null || DanAmpelButton.GREEN
                .equals(iCurrentAngezeigterStand.getAmpel()));
        iFieldErhebungsstichtag.setEnabled(lErhebungsDatumEnabled);
        iFieldErhebungszeitraum.setEnabled(lErhebungsDatumEnabled);
        iFieldEinrichtungskennung.setEnabled(lErhebungsDatumEnabled);
        iFieldSchnittstellenVersion.setEnabled(pModifyRight && iCurrentAngezeigterStand != null && iCurrentAngezeigterStand.isNew());
    }

    @Override
    public void clearAll()
    {
        // Unlike setBusinessObject with null, this also hides the version hint but leaves
        // iCurrentAngezeigterStand and iLastStichtag as they were, so re-entering the previous
        // date is not re-evaluated.
        iFieldErhebungsstichtag.clearValue();
        iFieldErhebungszyklus.clearValue();
        iFieldErhebungszeitraum.clearValue();
        iFieldEinrichtungskennung.clearValue();
        iFieldSchnittstellenVersion.clearValue();
        iLabelKeineUebermittlung.setVisible(false);
        iLabelHinweisVersion.setVisible(false);
    }

    public DanDate getFieldErhebungsstichtag()
            throws DanDateException
    {
        // Throws DanDateException when the field content is not a valid date, whereas the shared
        // listener turns that case into null.
        return iFieldErhebungsstichtag.getDate();
    }

    public DanDate getFieldErhebungszeitraum()
            throws DanDateException
    {
        return iFieldErhebungszeitraum.getDate();
    }

    public QIVersion getFieldVersion()
            throws DanException
    {
        // Any preferred value that is not a QIVersion, including null, gives null.
        Object lValue = iFieldSchnittstellenVersion.getPreferredValue();
        if (lValue instanceof QIVersion)
        {
            return (QIVersion) lValue;
        }
        return null;
    }

    public Einrichtungskennung getFieldEinrichtungskennung()
    {
        // Gives null when nothing is selected.
        return (Einrichtungskennung) iFieldEinrichtungskennung.getSelectedBusinessObject();
    }

    @Override
    public String requestFieldFocus(DanFieldValidationException pEx)
    {
        // Moves focus to the field belonging to the failing database column and returns that
        // column name; other columns go to the superclass, and a null column name makes the String
        // switch throw NullPointerException.
        switch (pEx.getColumnName())
        {
            case "QERH_ERHEBUNG_VON":
                iFieldErhebungszeitraum.requestFocus();
                return pEx.getColumnName();
            case "QERH_STICHTAG":
                iFieldErhebungsstichtag.requestFocus();
                return pEx.getColumnName();
            case "QERH_EIKE_ID":
                iFieldEinrichtungskennung.requestFocus();
                return pEx.getColumnName();
        }
        return super.requestFieldFocus(pEx);
    }
}
