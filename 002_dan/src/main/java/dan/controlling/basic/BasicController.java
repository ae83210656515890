/*
 * Abstract base controller that ties together a BasicModel holding the list of business objects, a
 * BasicPanel that edits the current one, an optional BasicNavigationTablePanel and a BasicDisplay
 * window. initBasicVerwalten builds these through overridable build hooks. showBasicVerwalten then
 * picks a starting record and shows the display, and displayClose ends with cleanUp. Navigation,
 * save, delete, filter and refresh follow one cycle: settle unsaved changes and rights, update the
 * model, push the current object into the panel, sync the table selection, then call updateMask to
 * recompute toolbar buttons and title. A stack of open BasicDialogs sends saves, deletes and field
 * focus to the topmost dialog.
 */
package dan.controlling.basic;

import dan.application.Application;
import dan.application.ApplicationControllerMessageHandler;
import dan.application.ApplicationToolbarStatus;
import dan.application.DefaultControllerManager;
import dan.application.frame.DanAppFrameControllerHandler;
import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.bewegungsdaten.uebernahme.DanUebernahmeListener;
import dan.bewegungsdaten.wbkalender.WBKalenderController;
import dan.controlling.AbstractController;
import dan.controlling.DanController;
import dan.controlling.DanGarbageCollect;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.dialog.BasicDialog;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.controlling.basic.dialog.BasicOldHistorieDialog;
import dan.controlling.basic.dialog.BasicStornoDialog;
import dan.controlling.basic.display.BasicDisplay;
import dan.controlling.basic.display.BasicDisplayDialog;
import dan.controlling.basic.display.BasicDisplayFrame;
import dan.controlling.basic.display.BasicDisplayPanel;
import dan.controlling.errorInfoHandling.DefaultDanDialogOptionsNotSavedYesNoCancel;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.TableNames;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanNoSelectException;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.exceptionHandling.database.DanAbortException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.gui.BasicControllerRequeryListener;
import dan.gui.DanDauersignalHistorieDialog;
import dan.gui.DanDialog;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanSplitPane;
import dan.gui.DanTabModify;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.gui.progressbar.DanProgressRunner;
import dan.gui.renderer.BewohnerNavigationSignaleRenderer;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Liste;
import dan.stammdaten.businessObjects.ListenParameter;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.Signal;
import dan.stammdaten.businessObjects.Stornierbar;
import dan.stammdaten.businessObjects.StornierbareHistorie;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.stammdaten.shared.FilterComboBoxModel;
import dan.util.DanDate;
import dan.util.DanMethod;
import dan.util.DanMouseListener;
import dan.util.NeueWertErfasser;
import dan.util.Uhr;
import dan.util.datenuebernahme.WBDatenUebernahmeEvent;
import dan.util.datenuebernahme.WBDatenUebernahmeHandler;
import dan.util.logging.DanLogger;
import dan.util.thread.SwingInvokerException;
import dan.util.thread.SwingInvokerSetBO;
import dan.zippzapp.pflegedok.dialogs.BerichteAbstractPanel;
import dan.zippzapp.pflegedok.dialogs.ErledigungPanel;
import dan.zippzapp.pflegevisite.checkup.dialogs.PflegevisiteChecklisteDialog;
import dan.zippzapp.signale.SignaleController;
import dan.zippzapp.signale.dialogs.SignaleUebersichtDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class BasicController extends AbstractController implements TableNames, ColumnNames, DanController {

  private static final boolean DEBUG_PERFORMANCE = false;

  /**
   * Edit-state codes passed to updateFrameTitleModusString(int), where each one maps to a setTitle
   * code; UNCHANGED_MODUS has no case of its own and falls through to the default code 100.
   */
  public static final int UNCHANGED_MODUS = 0;

  public static final int READ_ONLY_MODUS = 1;

  public static final int NEW_MODUS = 2;

  public static final int EDIT_MODUS = 3;

  public static final int NEW_EDIT_MODUS = 4;

  /**
   * Sentinels for dialogFinished, compared by identity: ALLWAYS forces refreshBusinessObject,
   * NORMAL reloads only when nothing is unsaved, and the two NEVER variants cause no reload there.
   */
  public static final Object DIALOG_CLOSE_REFRESH_NORMAL = new Object();

  public static final Object DIALOG_CLOSE_REFRESH_ALLWAYS = new Object();

  public static final Object DIALOG_CLOSE_REFRESH_NEVER = new Object();

  public static final Object DIALOG_CLOSE_REFRESH_NEVER_KEEP_SAVE_STATUS = new Object();

  /**
   * Handed to every display built in buildFrame; cleanUp sets it to null, so it is not available
   * after the mask is closed.
   */
  public ResourceBundle resources;

  /**
   * Created lazily by checkNewFrameworkPanelHandlerList and set back to null once the last handler
   * is removed, so every reader checks for null before iterating.
   */
  private HashMap<String, WBNewFrameworkPanelHandler> iNewFrameworkPanelHandlerMap;

  /**
   * One-shot flag set by cancelFirstSave: the next call to save, saveDialog, saveDetailData,
   * saveDetailDataList or saveStornierbareHistorie consumes it by resetting it to false and
   * skipping its own work.
   */
  private boolean iCancelFirstSave = false;

  /**
   * When true, externalNewData does not call selectFirstElement on the panel.
   */
  private boolean iIgnoreSelectingFirstElement = false;

  /**
   * When false, detail deletions skip the confirmation: getDeleteDetailData treats the user as
   * having agreed and deleteDetailDataList deletes at once.
   */
  private boolean iShowDetailQuestionDelete = true;

  protected BasicModel iBasicModel = null;

  protected BasicNavigationTablePanel iBasicNavigation = null;

  protected BasicPanel iBasicPanel = null;

  protected BasicDisplay iBasicDisplay = null;

  /**
   * Decides which BasicDisplay subclass buildFrame creates and whether getSplitpaneName adds the
   * dialog suffix.
   */
  protected DISPLAY_TYPE iType;

  /**
   * Read only when buildFrame creates a BasicDisplayDialog, so setBasicDisplayDialogModel must be
   * called before initBasicVerwalten for it to take effect.
   */
  protected boolean iUseModalDialog = true;

  /**
   * Stack of open dialogs with the topmost last; getCurrentDialog reads the last entry, and
   * cleanUp replaces the list with null, which the getters and removeCurrentDialog() check for.
   */
  protected ArrayList<BasicDialog> iCurrentDialog = new ArrayList<>();

  /**
   * Lets dialogFinished skip exactly one call; that call only clears the flag and leaves the
   * dialog stack and the detail copy untouched.
   */
  protected boolean iIgnoreFirstClearCurrentDialog = false;

  /**
   * Right object passed to Application.hasModifyRights and hasReadRights when the whole mask is
   * checked.
   */
  private Object basicRecht = null;

  /**
   * Per-register rights indexed by register number; an entry may itself be an ArrayList holding
   * the rights of sub-registers, which the two-index lookups read.
   */
  protected ArrayList basicRegisterRecht = null;

  /**
   * When false, every isModifyAllowed overload and the WBModifyAllowed check refuse, whatever the
   * rights say.
   */
  private boolean basicRechtManipulieren = true;

  /**
   * When set and it has a window, findAndShowErrorMessage shows errors over that window instead of
   * the one the caller passed.
   */
  private DanProgressRunner iActiveProgressThread;

  /**
   * When true, deletes first ask the model for dependent data through checkForDependendData, which
   * can throw and so stop the deletion.
   */
  protected boolean iCheckDeleteDependancy = true;

  /**
   * While true, updateMask returns at once; showBasicVerwalten and the filter activators set it
   * around bulk changes and clear it afterwards.
   */
  protected boolean iIgnoreUpdateMaske = false;

  /**
   * Preferred owner for messages and child dialogs in getBasicWindow, but only while it is both
   * active and visible.
   */
  protected Window currentWindow = null;

  /**
   * Record that was current when newData started; it feeds the back tooltip of the requery button
   * and is selected again by reloadAndRequeryMaske when the mask was on a new record.
   */
  private BusinessObject iObjectBeforeNewData = null;

  /**
   * Parent window for a dialog display; initBasicVerwalten falls back to the application frame
   * when null is passed.
   */
  protected Window iOwner;

  /**
   * If set and automatic capture is on, displayClose hands it the current business object before
   * the mask closes.
   */
  protected NeueWertErfasser iNeueWertErfasser;
  
  /**
   * While true, updateButtonStatusNewAllowed keeps the New button disabled.
   */
  private boolean iNeuerWert;

  /**
   * Filter box placed in the navigation by one of the activate...Filter methods; while it exists,
   * reloadAndRequeryMaske reloads the filter instead of doing a complete refresh.
   */
  protected DanComboBox2 iComboBoxFilter = null;

  /**
   * Suppresses the filter box action listeners while setFilterComboBox changes the value from
   * code.
   */
  protected boolean iComboboxFilterEventsIgnore = false;

  /**
   * Set by reloadAndRequeryMaske so that the next reloadBusinessObjectWhenNoChange rereads all
   * data instead of only resyncing the selection; cleared after a successful reread.
   */
  private boolean iCompleteRefresh;

  /**
   * Created lazily by getBewohnerSignaleRenderer and shared by buildNavigationFrame and
   * setSignaleInNavigationStatus.
   */
  protected BewohnerNavigationSignaleRenderer iBewohnerSignaleRenderer;;

  /**
   * Derived from the current Liste filter by setSignaleInNavigationStatus; while either of these
   * flags is set, setCurrentBusinessObjectIndex also refreshes the signals of a SignaleController.
   */
  protected boolean iSignaleInNavigationsStatus = false;

  protected boolean iDauerSignaleInNavigationsStatus = false;

  /**
   * Maximum count handed to the renderer; it is zero whenever iDauerSignaleInNavigationsStatus is
   * false.
   */
  protected long iAnzahlDauerSignaleInNavigation = 0;

  protected DanDate iSignaleTimestamp = null;

  protected DanDate iDauerSignaleTimestamp = null;

  /**
   * Id selected when the mask is first shown and tried after a filter change, if that record is in
   * the model.
   */
  protected Long iDefaultId;

  protected Class iDefaultRegister;

  private boolean iIsDeleteWithProgress = false;

  /**
   * Non-null only after setUebernahmeSelection; displayClose then asks for confirmation before it
   * drops a changed, unfinished selection.
   */
  private BasicUebernahmeSelection iUebernahmeSelection;

  /**
   * Takes precedence over iUebernahmeSelection in doUebernahme; setUebernahmeHandler and
   * showBasicVerwalten run its activation hooks before and after the mask is shown.
   */
  private WBDatenUebernahmeHandler iUebernahmeHandler;

  /**
   * Created by the first addRequeryListener; every listener gets requeryDone after
   * reloadAndRequeryMaske gets past the save question.
   */
  private ArrayList<BasicControllerRequeryListener> iRequeryListenerList;

  private DanAppFrameControllerHandler iControllerHandler;

  /**
   * Applied to the frame only when buildFrame creates a ONE_FRAME display.
   */
  protected Rectangle iStartFrameBounds;

  public DanAppFrameControllerHandler getControllerHandler() {
    return iControllerHandler;
  }

  /**
   * pControllerHandler must not be null. Any handler whose class is not exactly
   * DefaultControllerManager, subclasses included, removes all toolbars from this controller's
   * toolbar status.
   */
  public void setControllerHandler(DanAppFrameControllerHandler pControllerHandler) {
    iControllerHandler = pControllerHandler;
    if (!iControllerHandler.getClass().equals(DefaultControllerManager.class)) {
      iToolbarStatus.removeAllToolbars();
    }
  }

  /**
   * Only stores the resource bundle; the model, panel and display are built later by
   * initBasicVerwalten.
   */
  public BasicController(ResourceBundle pResources, boolean pShowProgress) {
    resources = pResources;
  }

  public BasicController(ResourceBundle pResources) {
    this(pResources, false);
  }

  /**
   * Set once by cleanUp and never cleared; isCleanUp lets late callbacks such as save-button
   * updates and modify checks detect a closed controller.
   */
  private final AtomicBoolean iCleanup = new AtomicBoolean();

  /**
   * Releases the model, panel, display and navigation in that order and drops the other
   * references. Most methods use iBasicModel or iBasicPanel without a null check, so this has to
   * be the last step of closing, as in displayClose.
   */
  public void cleanUp() {
    // The assertion only runs when assertions are enabled, and threadCheckEventqueue always
    // returns true, so a wrong thread is logged instead of failing.
    assert threadCheckEventqueue();
    iCleanup.set(true);
    if (iToolbarStatus != null) {
      iToolbarStatus.cleanup();
    }
    if (iBasicModel != null) {
      iBasicModel.cleanUp();
      iBasicModel = null;
    }
    if (iBasicPanel != null) {
      iBasicPanel.cleanUp();
      iBasicPanel = null;
    }
    if (iBasicDisplay != null) {
      iBasicDisplay.cleanUp();
      iBasicDisplay = null;
    }
    if (iBasicNavigation != null) {
      iBasicNavigation.cleanUp();
      iBasicNavigation = null;
    }
    resources = null;
    iCurrentDialog = null;
    basicRecht = null;
    basicRegisterRecht = null;
    setActiveProgressThread(null);
    currentWindow = null;
    iObjectBeforeNewData = null;
    iOwner = null;
    iNeueWertErfasser = null;
    iComboBoxFilter = null;
  }
  
  public boolean isCleanUp() {
    return iCleanup.get();
  }

  /**
   * In developer builds, logs an error with a stack trace when it is called off the Swing event
   * dispatch thread; it returns true in every case so that it can sit inside an assert.
   */
  private boolean threadCheckEventqueue() {
    if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper() == true) {
      if (EventQueue.isDispatchThread() == false) {
        DanLogger.getLogger().error("Threading Problem", new Exception("Asynchrone verarbeitung auf BasicController"));
      }
    }
    return true;
  }

  public Window getOwner() {
    return iOwner;
  }

  /**
   * First of the two setup calls; showBasicVerwalten must follow to select a record and show the
   * display. Toolbar restores are held until the finally block. Data refresh on frame activation
   * stays off until showBasicVerwalten turns it back on. Build errors are reported, not thrown, so
   * the caller cannot tell whether the mask was built.
   */
  public void initBasicVerwalten(Window pOwner, NeueWertErfasser pNeueWertErfasser, DISPLAY_TYPE pType, ArrayList<DanMethod> pMethods, Rectangle pBounds) {
    try {
      iToolbarStatus.holdRestore();
      iOwner = pOwner;
      iType = pType;
      if (iOwner == null) {
        iOwner = Application.getInstance().getApplicationFrame();
      }
      iNeueWertErfasser = pNeueWertErfasser;
      iStartFrameBounds = pBounds;
      Application.getInstance().setAllowDataRefreshOnActivateFrame(false);
      setActiveProgressThread(null);
      try {
        initModelAndMaske(pMethods);
        updateMask();

        // Loads signal data into the shared cache once the model exists; it only acts for a
        // BasicBewohnerModel.
        refreshSignalen();
      } catch (Exception ex) {
        findAndShowErrorMessage(ex);
      }
    } finally {
      iToolbarStatus.freeRestore();
    }
  }

  /**
   * Runs the hooks in a fixed order: pre methods, buildInitialize, buildModel, buildPanel,
   * buildFrame, the title, buildFinish, post methods. iBasicModel and iBasicPanel are assigned
   * before buildFrame runs, so the display can already reach them through the getters.
   */
  protected final void initModelAndMaske(ArrayList<DanMethod> pMethods) throws Exception {
    DanMethod.invoke(this, getBasicWindow(), DanMethod.STATUS_INIT_PRE, this, pMethods);
    buildInitialize();
    iBasicModel = buildModel();
    iBasicPanel = buildPanel();
    iBasicDisplay = buildFrame();
    // Code 100 is the same title code that updateFrameTitleModusString uses for the unchanged
    // mode.
    iBasicDisplay.setTitle(buildFrameTitle(), 100);
    buildFinish();
    DanMethod.invoke(this, getBasicWindow(), DanMethod.STATUS_INIT_POST, this, pMethods);
  }

  /**
   * Closes whichever controller the handler shows until this one is current, asking each about
   * unsaved changes; then settles this controller's own changes and closes it. Returns false when
   * the user cancels a save question or a save fails, and true once this display was closed.
   */
  public boolean reinitBasicFrame(ArrayList<DanMethod> pMethods) {
    while (!iControllerHandler.getController().equals(this)) {
      if (iControllerHandler.getController().showNotSavedWarningDialogWithSaveYesNoCancel() == false) {
        return false;
      }
      try {
        // The other controller's display is cast to a dialog. Its window listeners are read before
        // displayClose, because cleanUp drops that display; they are then sent a WINDOW_CLOSED
        // event by hand. A DanAbbruchException from the close is swallowed, and the loop asks the
        // handler again.
        BasicDisplayDialog lBasicDisplay = (BasicDisplayDialog)iControllerHandler.getController().getBasicDisplay();
        WindowListener[] lWindowListeners = lBasicDisplay.getDialog().getWindowListeners();
        iControllerHandler.getController().displayClose();

        for (WindowListener lListener : lWindowListeners) {
          lListener.windowClosed(new WindowEvent(getOwner(), WindowEvent.WINDOW_CLOSED));
        }
      } catch (DanAbbruchException e) {
      }
    }
    // No closes without saving, Cancel aborts with false, and Yes saves and aborts when the save
    // did not succeed.
    if (getSaveButtonStatus()) {
      String lOption = (String) ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptionsNotSavedYesNoCancel(this));
      if (lOption.equals(AbstractController.YES_OPTION) == false) {
        if (lOption.equals(AbstractController.CANCEL_OPTION)) {
          return false;
        } else {
          try {
            displayClose();
          } catch (DanAbbruchException e) {
          }
          return true;
        }
      }
      save(false);
      if (getSaveStatus() == false) {
        return false;
      }
    }
    try {
      displayClose();
    } catch (DanAbbruchException e) {
    }
    return true;
  }

  /**
   * Empty hook run before the model is built.
   */
  protected void buildInitialize() throws Exception {
  }

  /**
   * Empty hook run after the display exists and its title is set.
   */
  protected void buildFinish() throws Exception {
  }

  /**
   * Subclasses supply the model here; showBasicVerwalten and the navigation methods use the result
   * without a null check.
   */
  protected BasicModel buildModel() throws Exception {
    return null;
  }

  protected BasicPanel buildPanel() throws Exception {
    return null;
  }

  /**
   * Used for the first display title and by getFrameTitle.
   */
  protected String buildFrameTitle() {
    return "";
  }

  public FIXED_TAG getFixedTab() {
    return null;
  }

  @Override
  protected String getCurrentFrameTitle() {
    // The topmost dialog's title wins when it is a DanDialog; otherwise the display's title is
    // used.
    final BasicDialog lDialog = getCurrentDialog();
    if (lDialog instanceof DanDialog) {
      return ((DanDialog)lDialog).getTitle();
    }
    return iBasicDisplay.getTitle();
  }

  /**
   * Maps iType to a display. DIALOG uses the owner and modality, ONE_FRAME applies the start
   * bounds if given, and PANEL and REGISTER need neither. An unknown or null type throws only in
   * developer mode; otherwise it falls back to a tab display.
   */
  protected BasicDisplay buildFrame() throws Exception {
    if (iType == DISPLAY_TYPE.DIALOG) {
      return new BasicDisplayDialog(this, resources, getOwner(), iUseModalDialog);
    } else if (iType == DISPLAY_TYPE.PANEL) {
      return new BasicDisplayPanel(this, resources);
    } else if (iType == DISPLAY_TYPE.REGISTER) {
      return new BasicDisplayTab(this, resources);
    } else if (iType == DISPLAY_TYPE.ONE_FRAME) {
      BasicDisplayFrame lBasicDisplayFrame = new BasicDisplayFrame(this, resources);
      if (iStartFrameBounds != null) {
        lBasicDisplayFrame.getFrame().setBounds(iStartFrameBounds);
      }
      return lBasicDisplayFrame;
    } else {
      if (Application.isDeveloper()) {
        throw new Exception("Unknown type");
      } else {
        return new BasicDisplayTab(this, resources);
      }
    }
  }

  public String getFrameTitle() {
    return buildFrameTitle();
  }

  /**
   * Overridable layout switch read by buildGuiPanel, updateButtonStatus and
   * updateFrameTitleModusString; without navigation, the title always uses code 100.
   */
  public boolean hasNavigation() {
    return true;
  }

  /**
   * The navigation can exist, with its table built and listener attached, but not be shown;
   * buildGuiPanel then returns only the detail panel.
   */
  public boolean hasVisibleNavigationFrame() {
    return hasNavigation();
  }

  public boolean hasBasicPanel() {
    return true;
  }

  public boolean hasToolbarWhenNoNavigation() {
    return false;
  }

  public boolean hasToolbarWhenNavigation() {
    return true;
  }

  /**
   * For a BasicBewohnerModel, the shared signal renderer starts with standard and Dauer signals
   * off and a maximum of zero; setSignaleInNavigationStatus turns them on later from the filter.
   */
  protected BasicNavigationTablePanel buildNavigationFrame() {
    BasicNavigationTablePanel navigator = new BasicNavigationTablePanel(this);
    if (getModel() instanceof BasicBewohnerModel) {
      BewohnerNavigationSignaleRenderer renderer = (BewohnerNavigationSignaleRenderer)getBewohnerSignaleRenderer();
      renderer.setShowStandardSignale(false);
      renderer.setShowDauerSignale(false);
      renderer.setMaxAnzahlDauersignale(0L);
      navigator.setDefaultTableRenderer(Bewohner.class, renderer);
    }
    navigator.setName("Navigation");
    navigator.getDanTable().setName("NavigationTable");
    return navigator;
  }

  public boolean hasSuche() {
    return true;
  }

  /**
   * Without a scroll pane; the height of -1 is only read when scrolling is requested.
   */
  public DanPanel buildGuiPanel() throws Exception {
    return buildGuiPanel(false, -1);
  }

  /**
   * Returns the root component of the display: a split pane of navigation and detail when both are
   * shown, otherwise only the navigation or only the detail panel. The navigation is built
   * whenever hasNavigation is true, even if it stays hidden, so the index methods and
   * getNavigationPanel still work.
   */
  public DanPanel buildGuiPanel(boolean pPanelWithScroll, int pHeightForScrolling) throws Exception {
    DanPanel lBase;

    if (hasNavigation()) {
      iBasicNavigation = buildNavigationFrame();
      iBasicNavigation.addMouseListenerToTable(new DanNavigationMouseListener());
      if (hasVisibleNavigationFrame()) {
        if (hasBasicPanel()) {
          // makeNavigationNonVisible only takes effect here, after the table has already been
          // built.
          if (!isNavigationVisible()) {
            return iBasicPanel;
          }
          // Keeps the navigation at least 150 by 100 pixels when the split divider is moved.
          iBasicNavigation.setMinimumSize(new Dimension(150, 100));
          lBase = GUIFactory.getPanelSub();
          lBase.setMargin(0);
          Component lDetail;
          // With scrolling, the panel is sized to 200 by pHeightForScrolling through GUIFactory
          // and wrapped in a DanScrollPane.
          if (pPanelWithScroll) {
            lDetail = new DanScrollPane(iBasicPanel);
            GUIFactory.setComponentSize(iBasicPanel, 200, pHeightForScrolling);
          } else {
            lDetail = iBasicPanel;
          }

          DanSplitPane lSplit = buildSplitPane(iBasicNavigation, lDetail);
          lSplit.setSplitPaneName(getSplitpaneName());
          lBase.addToPanel(lSplit, 0, 0, 1, 1, DanPanel.BOTH);

          return lBase;
        } else {
          return iBasicNavigation;
        }
      } else {
        return iBasicPanel;
      }
    } else {
      return iBasicPanel;
    }
  }
  
  /**
   * Name given to the split pane: the class name, plus .Dialog for dialog displays, cut to its
   * last 175 characters. Example: a 180-character name keeps characters 5 to 179, so the end of
   * the name, including the suffix, survives.
   */
  public String getSplitpaneName() {
    String lName = this.getClass().getName();
    if(DISPLAY_TYPE.DIALOG.equals(iType)) {
      lName += ".Dialog";
    }
    if(lName.length() > 175) {
      lName = lName.substring(lName.length() - 175);
    }
    return lName;
  }

  /**
   * Navigation on the left, detail on the right, no border; subclasses can override this to change
   * the layout.
   */
  protected DanSplitPane buildSplitPane(JComponent pNavigation, Component pDetail) {
    DanSplitPane lSplit = new DanSplitPane();
    lSplit.setBorder(null);
    lSplit.setLeftComponent(pNavigation);
    lSplit.setRightComponent(pDetail);
    return lSplit;
  }

  @Override
  protected String requestFieldFocus(DanFieldValidationException ex) {
    // Sends a field validation error to the topmost dialog if one is open, else to the detail
    // panel, and returns the field name they report; with neither, it returns null.
    if (getCurrentDialog() != null) {
      return ((BasicDialog)getCurrentDialog()).requestFieldFocus(ex);
    } else if (iBasicPanel != null) {
      return iBasicPanel.requestFieldFocus(ex);
    }
    return null;
  }

  @Override
  public void updateMask() {
    // Skipped while a bulk operation holds the ignore flag; the caller calls updateMask itself
    // once the flag is cleared, as showBasicVerwalten does.
    if (isIgnoreUpdateMaske()) {
      return;
    }
    // Toolbar first, then the panel's editable state, then the title; the panel and the title each
    // compute isModifyAllowed again.
    updateButtonStatus();
    if (iBasicPanel != null) {
      iBasicPanel.updatePanel(isModifyAllowed());
    }
    // the title follows the state: it reads "(bearbeitet)" only while there are unsaved changes
    updateFrameTitleModusString(isModifyAllowed());
  }

  @Override
  public void restoreFibuNr() {
  }

  /**
   * Second setup step after initBasicVerwalten. With save events and mask updates muted, it picks
   * the first record: the model's current index if set, else the default id, else a new empty
   * record when the model is empty. It then clears Save, recomputes the mask and allows refresh on
   * activation. Dialog and frame displays are made visible last, outside the try block.
   */
  public void showBasicVerwalten(ArrayList pMethods) {
    try {
      Application.startWaitCursor();
      iToolbarStatus.holdRestore();
      setIgnoreSaveEvents(true);
      setIgnoreUpdateMaske(true);
      DanMethod.invoke(this, getBasicWindow(), DanMethod.STATUS_SHOW_PRE, this, pMethods);
      // Worked cases: with 5 rows, no default id and index -1, first() runs. With index 3 and a
      // navigation, the row is loaded only if the navigation is not already on 3. With a default
      // id, that id is selected, or row 0 if it is missing.
      if (iBasicModel.getModelSize() > 0) {
         if (getDefaultId() == null) {
        int lIndex = getCurrentBusinessObjectIndex();
        if (lIndex == -1) {
          first();
        } else {
          if (hasNavigation()) {
            if (iBasicNavigation.getModelBusinessObjectIndex() != lIndex) {
              setCurrentBusinessObjectIndex(lIndex);
            }
          } else {
            setCurrentBusinessObjectIndex(lIndex);
          }
        }
        } else {
          selektiereIdOderSelectiereErsteWannNichtDa(getDefaultId());
        }
      } else {
        initialNewData();
      }
      DanMethod.invoke(this, getBasicWindow(), DanMethod.STATUS_SHOW_MID, this, pMethods);
      setIgnoreSaveEvents(false);
      setIgnoreUpdateMaske(false);
      setSaveButtonStatus(false);
      // An empty model leaves the mask on a fresh record, so the title is set to the new mode once
      // updates are allowed again.
      if (iBasicModel.getModelSize() == 0) {
        updateFrameTitleModusString(NEW_MODUS);
      }
      updateMask();
      Application.getInstance().setAllowDataRefreshOnActivateFrame(true);
      // Tab displays are shown as an MDI child of the application frame instead of through
      // setMaskVisible.
      if (iBasicDisplay instanceof BasicDisplayTab) {
        showInternalTab();
      }
      DanMethod.invoke(this, getBasicWindow(), DanMethod.STATUS_SHOW_POST, this, pMethods);
      if (iUebernahmeHandler != null) {
        iUebernahmeHandler.getUebernahmeActivationHandler().activateUebernahmePost(this);
      }
    } finally {
      iToolbarStatus.freeRestore();
      Application.stopWaitCursor();

    }
    setMaskVisible();
  }

  /**
   * Only dialog and frame displays are made visible here; tab displays go through showInternalTab.
   */
  protected void setMaskVisible() {
    if (iBasicDisplay instanceof BasicDisplayDialog) {
      ((BasicDisplayDialog)iBasicDisplay).setVisible(true);
    }
    if (iBasicDisplay instanceof BasicDisplayFrame) {
      ((BasicDisplayFrame)iBasicDisplay).setVisible(true);
    }
  }

  protected void showInternalTab() {
    Application.getInstance().getApplicationFrame().showMDIChild((BasicDisplayTab)iBasicDisplay);
  }

  protected ApplicationControllerMessageHandler getControllerMessageHandler() {
    return Application.getInstance().getApplicationFrame().getControllerMessageHandler();
  }

  @Override
  public void printDetailData() {
    // Prints what is in front: the detail panel when no dialog is open, the panel of an input
    // dialog, or an old-history dialog; any other dialog gets an information box built from a
    // resource text.
    try {
      BasicDialog lCurrentDialog = getCurrentDialog();
      if (lCurrentDialog == null) {
        iBasicPanel.printDetailData();
      } else if (lCurrentDialog instanceof BasicInputDialog) {
        BasicInputDialogPanel lBasicPanel = ((BasicInputDialog)lCurrentDialog).getPanel();
        lBasicPanel.printDetailData();
      } else if (lCurrentDialog instanceof BasicOldHistorieDialog) {
        ((BasicOldHistorieDialog)lCurrentDialog).printDetailData();
      } else {
        showInformationMessageBox(GUIFactory.getResourceString("keine.druck.funktion"), getBasicWindow());
      }
    } catch (Exception pEx) {
      findAndShowErrorMessage(pEx);
    }
  }

  public void print() throws Exception {
  }

  public BasicModel getModel() {
    return iBasicModel;
  }

  /**
   * Pushes a dialog; it stays the current dialog until it is removed again.
   */
  public synchronized void addCurrentDialog(BasicDialog pDialog) {
    iCurrentDialog.add(pDialog);
  }

  public ArrayList<BasicDialog> getCurrentDialogListForError() {
    return iCurrentDialog;
  }

  /**
   * Returns the last pushed dialog without checking that it is visible; the assertion flags a
   * stale entry only when assertions are enabled. Use getTopVisibleDialog when a visible window is
   * needed.
   */
  public synchronized BasicDialog getCurrentDialog() {
    if ((iCurrentDialog == null) || (iCurrentDialog.size() == 0)) {
      return null;
    }
    BasicDialog lBasicDialog = iCurrentDialog.get(iCurrentDialog.size() - 1);
    assert ((lBasicDialog.getDialog() != null) && lBasicDialog.getDialog().isVisible()) : "Missing dialog in reference";
    return lBasicDialog;
  }

  /**
   * Walks down from the top and returns the first dialog whose window exists and is visible,
   * passing over hidden entries that are still on the stack.
   */
  public synchronized BasicDialog getTopVisibleDialog() {
    if ((iCurrentDialog == null) || (iCurrentDialog.size() == 0)) {
      return null;
    }
    for (int lIndex = iCurrentDialog.size() - 1; lIndex >= 0; --lIndex) {
      BasicDialog lBasicDialog = iCurrentDialog.get(lIndex);
      if ((lBasicDialog.getDialog() != null) && lBasicDialog.getDialog().isVisible()) {
        return lBasicDialog;
      }
    }
    return null;
  }

  @Deprecated
  public synchronized void removeCurrentDialog() {
    if ((iCurrentDialog == null) || (iCurrentDialog.size() == 0)) {
      return;
    }
    iCurrentDialog.remove(iCurrentDialog.size() - 1);
  }

  /**
   * Removes the given dialog by equality wherever it sits in the stack; nothing happens if it is
   * not there.
   */
  public synchronized void removeCurrentDialog(BasicDialog pDialog) {
    iCurrentDialog.remove(pDialog);
  }

  @Override
  public boolean isModifyAllowed() {
    if (Boolean.TRUE.equals(iMaskReadOnly)) {
       return false;
    }
    if (isBasicRechtManipulieren() == false) {
      return false;
    }
    try {
      if (getBasicTable() != null) {
        TableDescription table = getBasicTable().getTableDescription();
        if ((table != null) && getDanConnection().getCurrentMandant().isVonMastermandantAbhaengig(table)) {
          return false;
        }
      }
    } catch (Exception ex) {
      findAndShowErrorMessage(ex);
    }
    return Application.hasModifyRights(getBasicRecht());
  }

  /**
   * Register -1 means the whole mask; a missing rights list or an index at or past its end
   * refuses. A second index of -1 uses the register's own entry, otherwise that entry must be a
   * nested ArrayList. Example: rights [A, [B, C]] with (1, 1) checks C, and with (0, 1) refuses
   * because A is not a list.
   */
  public boolean isModifyAllowed(int pRegisterNr, int pRegisterNr2) {
    if (isBasicRechtManipulieren() == false) {
      return false;
    }
    if (pRegisterNr == -1) {
      return Application.hasModifyRights(getBasicRecht());
    }
    if ((basicRegisterRecht == null) || (pRegisterNr >= basicRegisterRecht.size())) {
      return false;
    }
    Object lRecht = basicRegisterRecht.get(pRegisterNr);
    if (pRegisterNr2 == -1) {
      return Application.hasModifyRights(lRecht);
    } else {
      if (lRecht instanceof ArrayList) {
        Object lRecht2 = ((ArrayList)lRecht).get(pRegisterNr2);
        return Application.hasModifyRights(lRecht2);
      }
      return false;
    }
  }

  /**
   * There is no -1 shortcut here: the number is used directly as an index, and any index at or
   * past the list size refuses.
   */
  public boolean isModifyAllowed(int pRegisterNr) {
    if (Boolean.TRUE.equals(iMaskReadOnly)) {
       return false;
    }
    if (isBasicRechtManipulieren() == false) {
      return false;
    }
    if ((basicRegisterRecht == null) || (pRegisterNr >= basicRegisterRecht.size())) {
      return false;
    }
    return Application.hasModifyRights(basicRegisterRecht.get(pRegisterNr));
  }

  protected Object getBasicRecht() {
    return basicRecht;
  }

  /**
   * Read-right counterpart of isModifyAllowed() for the whole mask.
   */
  public boolean isDisplayAllowed() {
    return Application.hasReadRights(getBasicRecht());
  }

  public boolean isDisplayAllowed(int pRegisterNr) {
    if ((basicRegisterRecht == null) || (pRegisterNr >= basicRegisterRecht.size())) {
      return false;
    }
    return Application.hasReadRights(basicRegisterRecht.get(pRegisterNr));
  }

  /**
   * Same index rules as isModifyAllowed(int, int), applied to read rights.
   */
  public boolean isDisplayAllowed(int pRegisterNr, int pRegisterNr2) {
    if (pRegisterNr == -1) {
      return Application.hasReadRights(getBasicRecht());
    }
    if ((basicRegisterRecht == null) || (pRegisterNr >= basicRegisterRecht.size())) {
      return false;
    }
    Object lRecht = basicRegisterRecht.get(pRegisterNr);
    if (pRegisterNr2 == -1) {
      return Application.hasReadRights(lRecht);
    } else {
      if (lRecht instanceof ArrayList) {
        Object lRecht2 = ((ArrayList)lRecht).get(pRegisterNr2);
        return Application.hasReadRights(lRecht2);
      }
      return false;
    }
  }

  /**
   * Asks about unsaved changes through isBasicChangeAllowed with a navigation listener; true means
   * navigation may go on.
   */
  public boolean checkSaveAndContinue() {
    return isBasicChangeAllowed(new BasicChangeAllowedListenerNavigationController(this));
  }

  @Override
  public void first() {
    Runnable lContinue = new Runnable() {
      @Override
      public void run() {
        if ( !isAllowedToChangeForDialog()) {
          return;
        }
        int index = getAbsoluteBusinessObjectIndex();
        // index is the navigation's absolute row. At row 0, or at -1 without a navigation, nothing
        // moves, but the mask and the save and detail events are still reset.
        if (index > 0) {
          setIgnoringNavigationEvents(true);
          // The model row is set through the navigation; then the current object is requeried,
          // readDetailData runs and the panel is filled, in that order.
          setModelBusinessObjectIndex(0);
          try {
            iBasicModel.requeryBusinessObject();
            readDetailData();
            iBasicPanel.setBusinessObject(iBasicModel.getCurrentBusinessObject());
          } catch (Exception ex) {
            setNavigationPanelSelection(index);
            findAndShowErrorMessage(ex);
          }
          setNavigationPanelSelection(0);
          setIgnoringNavigationEvents(false);
        }
        updateMask();
        resetSaveAndDetailEvents();
      }
    };
    WBNewFrameworkPanelHandler lNewFrameworkPanelHandlerActive = getNewFrameworkPanelHandlerActive();
    if (lNewFrameworkPanelHandlerActive != null) {
      lNewFrameworkPanelHandlerActive.getPanel().requestForChange(lContinue);
    } else {
      if (checkSaveAndContinue()) {
        lContinue.run();
      }
    }
  }

  @Override
  public void next() {
    Runnable lContinue = new Runnable() {
      @Override
      public void run() {
        if ( !isAllowedToChangeForDialog()) {
          return;
        }
        int index = getAbsoluteBusinessObjectIndex();
        int sizeMinusOne = iBasicModel.getModelSize() - 1;
        if (index < sizeMinusOne) {
          setIgnoringNavigationEvents(true);
          setModelBusinessObjectIndex(index + 1);
          try {
            iBasicModel.requeryBusinessObject();
            readDetailData();
            iBasicPanel.setBusinessObject(iBasicModel.getCurrentBusinessObject());
          } catch (Exception ex) {
            setNavigationPanelSelection(index);
            findAndShowErrorMessage(ex);
          }
          setNavigationPanelSelection(index + 1);
          setIgnoringNavigationEvents(false);
        }
        updateMask();
        resetSaveAndDetailEvents();
      }
    };
    WBNewFrameworkPanelHandler lNewFrameworkPanelHandlerActive = getNewFrameworkPanelHandlerActive();
    if (lNewFrameworkPanelHandlerActive != null) {
      lNewFrameworkPanelHandlerActive.getPanel().requestForChange(lContinue);
    } else {
      if (checkSaveAndContinue()) {
        lContinue.run();
      }
    }
  }

  @Override
  public void previous() {
    Runnable lContinue = new Runnable() {
      @Override
      public void run() {
        if ( !isAllowedToChangeForDialog()) {
          return;
        }
        int index = getAbsoluteBusinessObjectIndex();
        if (index > 0) {
          setIgnoringNavigationEvents(true);
          setModelBusinessObjectIndex(index - 1);
          try {
            iBasicModel.requeryBusinessObject();
            readDetailData();
            iBasicPanel.setBusinessObject(iBasicModel.getCurrentBusinessObject());
          } catch (Exception ex) {
            setNavigationPanelSelection(index);
            findAndShowErrorMessage(ex);
          }
          setIgnoringNavigationEvents(false);
          setNavigationPanelSelection(index - 1);
        }
        updateMask();
        resetSaveAndDetailEvents();
      }
    };
    WBNewFrameworkPanelHandler lNewFrameworkPanelHandlerActive = getNewFrameworkPanelHandlerActive();
    if (lNewFrameworkPanelHandlerActive != null) {
      lNewFrameworkPanelHandlerActive.getPanel().requestForChange(lContinue);
    } else {
      if (checkSaveAndContinue()) {
        lContinue.run();
      }
    }
  }

  @Override
  public void last() {
    Runnable lContinue = new Runnable() {
      @Override
      public void run() {
        if ( !isAllowedToChangeForDialog()) {
          return;
        }
        int index = getAbsoluteBusinessObjectIndex();
        int sizeMinusOne = iBasicModel.getModelSize() - 1;
        if (index < sizeMinusOne) {
          setIgnoringNavigationEvents(true);
          setModelBusinessObjectIndex(sizeMinusOne);
          try {
            iBasicModel.requeryBusinessObject();
            readDetailData();
            iBasicPanel.setBusinessObject(iBasicModel.getCurrentBusinessObject());
          } catch (Exception ex) {
            setNavigationPanelSelection(index);
            findAndShowErrorMessage(ex);
          }
          setNavigationPanelSelection(sizeMinusOne);
          setIgnoringNavigationEvents(false);
        }
        updateMask();
        resetSaveAndDetailEvents();
      }
    };
    WBNewFrameworkPanelHandler lNewFrameworkPanelHandlerActive = getNewFrameworkPanelHandlerActive();
    if (lNewFrameworkPanelHandlerActive != null) {
      lNewFrameworkPanelHandlerActive.getPanel().requestForChange(lContinue);
    } else {
      if (checkSaveAndContinue()) {
        lContinue.run();
      }
    }
  }

  @Override
  public void newData() {
    setIgnoreSaveEvents(true);
    iObjectBeforeNewData = iBasicModel.getCurrentBusinessObject();
    iBasicModel.setCurrentBusinessObjectIndex(-1);
    if (hasNavigation()) {
      iBasicNavigation.getDanTable().removeRowSelection();
    }
    iBasicPanel.newBusinessObject();
    iToolbarStatus.setNewButtonEnabled(false);
    iToolbarStatus.setFirstButtonEnabled(false);
    iToolbarStatus.setNextButtonEnabled(false);
    iToolbarStatus.setPreviousButtonEnabled(false);
    iToolbarStatus.setLastButtonEnabled(false);
    iToolbarStatus.setDeleteButtonEnabled(false);
    if (iObjectBeforeNewData != null) {
      iToolbarStatus.setRequeryButtonEnabled(true);
      iToolbarStatus.setRequeryButtonTooltip(ApplicationToolbarStatus.TT_ZURUECK, iObjectBeforeNewData);
    } else {
      iToolbarStatus.setRequeryButtonEnabled(false);
    }
    updateMask();
    resetSaveAndDetailEvents();
  }

  @Override
  public void cancel() {
    refreshBusinessObject();
    updateMask();
  }

  @Override
  public void newDetailData() {
    isWorkingWithNewDetailData = true;
    setIgnoreSaveEvents(true);
    iBasicPanel.newDetailData();
    updateMask();
    resetSaveAndDetailEvents();
  }

  public boolean isSaveWithWaitCursor() {
    return false;
  }

  @Override
  public void save(boolean pWhileClosing) {
    if (iCancelFirstSave == false) {
      try {
        BusinessObject lBO = null;
        try {
          Application.startWaitCursor();
          // Throws after cleanUp or without modify rights, which skips every save path.
          isModifyForSaveAllowed();
          if (getSaveAllButtonStatus()) {
            BusinessObject lSave = iBasicPanel.getBusinessObject();
            TransactionParameter lSaveParam = iBasicPanel.getSaveBusinessObjectTransParameter();
            checkCurrentRegister(lSave, lSaveParam, null);
            ArrayList<? extends BusinessObject> lSaveList = iBasicPanel.getSaveDetailDataList();
            ArrayList<TransactionParameter> lSaveParamList = iBasicPanel.getSaveDetailTransParameterList();
            checkCurrentRegister(lSaveList, lSaveParamList, null);
            iBasicModel.saveAll(lSave, lSaveParam, lSaveList, lSaveParamList);
          } else if (getSaveDetailDataListButtonStatus()) {
            ArrayList<? extends BusinessObject> lSaveList = iBasicPanel.getSaveDetailDataList();
            ArrayList lSaveParamList = iBasicPanel.getSaveDetailTransParameterList();
            checkCurrentRegister(lSaveList, lSaveParamList, null);
            saveDetailDataList(lSaveList,  lSaveParamList);
          } else if (getSaveDetailDataButtonStatus()) {
            BusinessObject lSave = iBasicPanel.getSaveDetailData();
            checkCurrentRegister(lSave, null, null);
            lBO = lSave;
            saveDetailData(lBO);
          } else if (getSaveButtonStatus()) {
            BusinessObject lSave = iBasicPanel.getBusinessObject();
            checkCurrentRegister(lSave, null, null);
            iBasicModel.save(lSave);
          }
        } finally {
          Application.stopWaitCursor();
        }
        // While the mask is closing, the reload after saving and the clearing of save flags are
        // both skipped.
        if (pWhileClosing == false) {
          clearAllSaveButtonStatus();
          // Only the single-detail path sets lBO, so only it triggers the panel's before- and
          // after-refresh hooks.
          if (lBO != null) {
            iBasicPanel.activateSavedDataBeforeRefresh(lBO);
          }
          refreshBusinessObject();
          if (lBO != null) {
            iBasicPanel.activateSavedDataAfterRefresh(lBO);
          }
          clearAllSaveButtonStatus();
          iBasicPanel.updatePanel(isModifyAllowed());
          updateMask();
        }
        saveStatus = true;
      } catch (Exception ex) {
        findAndShowErrorMessage(ex);
        saveStatus = false;
      }
    } else {
      iCancelFirstSave = false;
    }
  }

  /**
   * Validates each object with validierungMaske, then lets the given dialog, or the detail panel
   * when pDialog is null, check the data against its current register; either step stops the save
   * by throwing.
   */
  protected void checkCurrentRegister(Object pData, Object pTransactionParameter, BasicDialog pDialog) throws Exception {
    validateBO(pData, pTransactionParameter);
    if (pDialog != null) {
      pDialog.checkCurrentRegister(pData, pTransactionParameter);
    } else {
      iBasicPanel.checkCurrentRegister(pData, pTransactionParameter);
    }
  }

  /**
   * Takes one object or a list. List entries are paired by position with the parameter list;
   * entries past its end, or all entries when it is null, get null. Any other type passes without
   * validation.
   */
  protected void validateBO(Object pData, Object pTransactionParameter) throws Exception {
    if (pData instanceof BusinessObject) {
      validateBO((BusinessObject)pData, (TransactionParameter)pTransactionParameter);
    } else if (pData instanceof ArrayList) {
      ArrayList<? extends BusinessObject> lSaveList = (ArrayList)pData;
      ArrayList<TransactionParameter> lSaveParamList = (ArrayList)pTransactionParameter;
      for (int i = 0; i < lSaveList.size(); i++) {
        if ((lSaveParamList != null) && (lSaveParamList.size() > i)) {
          validateBO(lSaveList.get(i), lSaveParamList.get(i));
        } else {
          validateBO(lSaveList.get(i), null);
        }
      }
    }
  }

  private void validateBO(BusinessObject pBO, TransactionParameter pParam) throws Exception {
    pBO.validierungMaske();
  }
  
  /**
   * Cancellable StornierbareHistorie objects go through saveStornierbareHistorie, except
   * Bettenbelegung always and Aufnahmehistorie while getIsCustomizingId4424 or CustomID5182 is
   * active; everything else goes straight to the model.
   */
  protected void saveDetailData(BusinessObject pBusinessObject) throws Exception {
    if (iCancelFirstSave == false) {
      if (pBusinessObject instanceof StornierbareHistorie && ((pBusinessObject instanceof Bettenbelegung) == false) && ((pBusinessObject instanceof Aufnahmehistorie) == false || (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive() == false && CustomID5182.isAktive() == false))) {
        saveStornierbareHistorie((StornierbareHistorie)pBusinessObject);
      } else {
        iBasicModel.saveDetailData(pBusinessObject);
      }
    } else {
      iCancelFirstSave = false;
    }
  }

  protected void saveDetailDataList(ArrayList pBusinessObjects, ArrayList pListTransPara) throws Exception {
    if (iCancelFirstSave == false) {
      iBasicModel.saveDetailDataList(pBusinessObjects, pListTransPara);
    } else {
      iCancelFirstSave = false;
    }
  }

  /**
   * Reads the history entries the new one affects. With none and no extra text, it saves at once.
   * Otherwise a Yes/No box lists each old entry's validity and any extra text, and any answer but
   * Yes throws DanAbbruchException, so the calling save reports failure.
   */
  private void saveStornierbareHistorie(StornierbareHistorie saveHistorie) throws Exception {
    if (iCancelFirstSave == false) {
      ArrayList alteHistorien = iBasicModel.readStornierbareHistorie(saveHistorie);
      if (saveHistorie.getExtraTextFuerStorno(alteHistorien) == null && alteHistorien.size() <= 0) {
        iBasicModel.saveStornierbareHistorie(saveHistorie, alteHistorien);
      } else {
        // abstractResources is inherited from AbstractController.
        String messageBody = abstractResources.getString("messagebox.question.update.body") + "\n";
        String messageTitle = abstractResources.getString("messagebox.question.update.title");
        for (int i = 0; i < alteHistorien.size(); i++) {
          StornierbareHistorie historie = (StornierbareHistorie)alteHistorien.get(i);
          messageBody += "\n" + historie.toGueltigkeitsString();
        }
        String lExtraTextFuerStorno = saveHistorie.getExtraTextFuerStorno(alteHistorien);
        if (lExtraTextFuerStorno != null) {
          messageBody += "\n" + lExtraTextFuerStorno;
        }
        String antwort = showYesNoMessageBox(messageBody, messageTitle);
        if (antwort.equals(AbstractController.YES_OPTION) == false) {
          throw new DanAbbruchException();
        }
        iBasicModel.saveStornierbareHistorie(saveHistorie, alteHistorien);
      }
    } else {
      iCancelFirstSave = false;
    }
  }

  /**
   * Saves the data of the topmost dialog instead of the main mask. A panel that saves by itself is
   * only run under the wait cursor. Otherwise the detail list or the single object is validated,
   * saved and handed back to the dialog, which then refreshes. Returns saveStatus; it returns
   * false with no dialog, when the one-shot cancel flag is consumed, or on error.
   */
  public boolean saveDialog() {
    // ErledigungPanel dialogs write begin and end entries to the Durchfuehrungs log;
    // ErledigungPanel and BerichteAbstractPanel dialogs also log the objects being saved.
    boolean lLogDurchfuehrung = (getCurrentDialog() != null) && (getCurrentDialog() instanceof BasicInputDialog) && (((BasicInputDialog)getCurrentDialog()).getPanel() instanceof ErledigungPanel);
    boolean lLogEinfacheDurchfuehrung = (getCurrentDialog() != null) && (getCurrentDialog() instanceof BasicInputDialog) && ((((BasicInputDialog)getCurrentDialog()).getPanel() instanceof ErledigungPanel) || (((BasicInputDialog)getCurrentDialog()).getPanel() instanceof BerichteAbstractPanel));
    try {
      if (lLogDurchfuehrung) {

        Application.getInstance().getDanConnection().getDurchfuehrungsLogger().log(this.getClass().getSimpleName() + ".saveDialog() ErledigungPanel - Beginn");
      }

      if ((getCurrentDialog() instanceof BasicInputDialog) && ((BasicInputDialog)getCurrentDialog()).getPanel().doOwnSave()) {
        // saveStatus is preset to true and changes only if performSave, or something it calls,
        // resets it.
        saveStatus = true;
        try {
          Application.startWaitCursor();
          ((BasicInputDialog)getCurrentDialog()).getPanel().performSave();
        } finally {
          Application.stopWaitCursor();
        }
        return saveStatus;
      } else if (getCurrentDialog() != null) {
        if (iCancelFirstSave == false) {
          saveStatus = true;
          try {
            Application.startWaitCursor();
            isModifyForSaveAllowed();
            if (getSaveDetailDataListButtonStatus()) {
              ArrayList<? extends BusinessObject> lList = getCurrentDialog().getSaveDetailDataList();
              if (lLogEinfacheDurchfuehrung) {
                DanConnection lDanConnection = Application.getInstance().getDanConnection();
                if (lDanConnection != null) {
                  lDanConnection.getDurchfuehrungsEinfachLogger().log(this.getClass().getSimpleName() + ".saveDialog() " + ((BasicInputDialog)getCurrentDialog()).getPanel().getClass().getSimpleName(), lList, false);
                }
              }
              ArrayList<TransactionParameter> lTransactionParameterList = null;
              if (getCurrentDialog() instanceof BasicInputDialog) {
                lTransactionParameterList = ((BasicInputDialog)getCurrentDialog()).getPanel().getSaveDetailTransParameterList();
              }
              checkCurrentRegister(lList, lTransactionParameterList, getCurrentDialog());
              saveDetailDataList(lList, lTransactionParameterList);
              getCurrentDialog().setSaveList(lList);
            } else {
              BusinessObject lBO = getCurrentDialog().getSaveBusinessObject();
              if (lLogEinfacheDurchfuehrung) {
                ArrayList<BusinessObject> lBOList = new ArrayList<>();
                lBOList.add(lBO);
                Application.getInstance().getDanConnection().getDurchfuehrungsEinfachLogger().log(this.getClass().getSimpleName() + ".saveDialog() " + ((BasicInputDialog)getCurrentDialog()).getPanel().getClass().getSimpleName(), lBOList, false);
              }

              checkCurrentRegister(lBO, null, getCurrentDialog());
              saveDetailData(lBO);
              getCurrentDialog().setSaveBO(lBO);
            }
          } finally {
            Application.stopWaitCursor();
          }
          getCurrentDialog().updatePanelData();
          return saveStatus;
        } else {
          iCancelFirstSave = false;
        }
      }
      return false;
    } catch (Exception ex) {
      findAndShowErrorMessage(ex);
      saveStatus = false;
      return false;
    } finally {
      if (lLogDurchfuehrung) {
        Application.getInstance().getDanConnection().getDurchfuehrungsLogger().log(this.getClass().getSimpleName() + ".saveDialog() ErledigungPanel - Ende");
      }
    }
  }

  @Override
  public void deleteDetailData() {
    // With a dialog open, deletes its current record, then runs an input dialog's after-delete
    // action or reloads the other dialog's data. Without a dialog, the panel's current detail
    // record is deleted. A null record is logged here and then rejected with DanNoSelectException,
    // which is reported.
    if (getCurrentDialog() != null) {
      BasicDialog lDialog = getCurrentDialog();
      deleteDetailData(lDialog.getCurrentBusinessObject());
      if (lDialog instanceof BasicInputDialog) {
        ((BasicInputDialog)lDialog).actionAfterDelete();
      } else {
        lDialog.updatePanelData();
      }
    } else {
      BusinessObject lCurrentDetailData = iBasicPanel.getCurrentDetailData();
      if(lCurrentDetailData == null) {
        DanLogger.getLogger().error("BasicController.deleteDetailData(): " + this.getClass().getCanonicalName() + " - " + iBasicPanel.getClass().getCanonicalName());
      }
      deleteDetailData(lCurrentDetailData);
    }
  }

  /**
   * Deletion is done by flagging each object and saving the list. There is one confirmation for
   * the whole list, unless it is turned off; the superclass delete must return true to go on.
   */
  public void deleteDetailDataList(ArrayList<? extends BusinessObject> pDeleteBOs) {
    if ((iShowDetailQuestionDelete == false) || (super.delete() == true)) {
      try {
        for (BusinessObject bo : pDeleteBOs) {
          bo.setShouldBeDeleted(true);
        }
        getModel().saveDetailDataList(pDeleteBOs, null);
        refreshBusinessObject();
      } catch (Exception e) {
        findAndShowErrorMessage(e);
      }
    }
  }

  @Override
  public boolean delete() {
    try {
      // Reset first, so a failed rights check returns false.
      lastUserReactionOnDelete = false;
      isModifyForDeleteAllowed();
      if (iBasicModel.getCurrentBusinessObject() instanceof Stornierbar) {
        BusinessObject lBO = iBasicModel.getCurrentBusinessObject();
        storniere(lBO, false);
      } else {
        if (iCheckDeleteDependancy) {
          try {
            Application.startWaitCursor();
            iBasicModel.checkForDependendData(iBasicModel.getCurrentBusinessObject());
          } finally {
            Application.stopWaitCursor();
          }
        }
        super.delete();
      }
      if (lastUserReactionOnDelete) {
        setSaveButtonStatus(false);
        setSaveDetailDataButtonStatus(false);
        try {
          Application.startWaitCursor();
          if (iBasicModel.getCurrentBusinessObject() instanceof Stornierbar) {
            iBasicModel.storniere(iBasicModel.getCurrentBusinessObject());
            iBasicModel.requeryBusinessObject();
            updateMask();
          } else {
            iBasicModel.delete(iBasicModel.getCurrentBusinessObject());
          }
        } finally {
          Application.stopWaitCursor();
        }
      }
    } catch (Exception ex) {
      // Off the event thread, the error box is shown through invokeAndWait, so it appears on the
      // event thread and delete still waits for it.
      if (EventQueue.isDispatchThread()) {
        findAndShowErrorMessage(ex);
      } else {
        SwingInvokerException lInvoker = new SwingInvokerException(this, ex);
        lInvoker.invokeAndWait();
      }
    }
    return lastUserReactionOnDelete;
  }

  /**
   * Shows the storno dialog, records whether the user confirmed, and passes pGegenzeichnen on to
   * the dialog unchanged.
   */
  public boolean storniere(BusinessObject pBO, boolean pGegenzeichnen) throws Exception {
    BasicStornoDialog lDialog = new BasicStornoDialog(getBasicWindow(), this, pBO, pGegenzeichnen);
    lDialog.show();
    lastUserReactionOnDelete = lDialog.getStorno();
    return lastUserReactionOnDelete;
  }

  public boolean deleteDetailData(BusinessObject pBusinessObject) {
    return deleteDetailData(pBusinessObject, false);
  }

  /**
   * True only when a confirmed copy was deleted and the object reloaded; a null from
   * getDeleteDetailData means the user declined or cancelled the save question.
   */
  public boolean deleteDetailData(BusinessObject pBusinessObject, boolean pGegenzeichnen) {
    try {
      BusinessObject lBO = getDeleteDetailData(pBusinessObject, pGegenzeichnen);
      if (lBO == null) {
        return false;
      }
      iBasicModel.deleteDetailData(lBO);
      refreshBusinessObject();
      return true;
    } catch (Exception ex) {
      findAndShowErrorMessage(ex);
      return false;
    }
  }

  /**
   * The object is cloned first, and the clone is what gets cancelled or returned. Stornierbar
   * clones that allow storno go through storniere. Others are checked for dependent data and
   * confirmed unless the question is off. Returns the clone on agreement, else null; a null
   * argument throws DanNoSelectException.
   */
  public BusinessObject getDeleteDetailData(BusinessObject pBusinessObject, boolean pGegenzeichnen) throws Exception {
    if (pBusinessObject == null) {
      throw new DanNoSelectException();
    }
    // Unsaved changes on the mask are settled first; a refusal there returns null without asking
    // about the deletion.
    if (!checkSaveAndContinue()) {
      return null;
    }
    isModifyForDeleteAllowed();
    BusinessObject lBO = (BusinessObject)pBusinessObject.clone();
    if ((lBO instanceof Stornierbar) && lBO.allowStorno()) {
      storniere(lBO, pGegenzeichnen);
    } else {
      if (iCheckDeleteDependancy) {
        iBasicModel.checkForDependendData(lBO);
      }
      if (iShowDetailQuestionDelete) {
        super.delete();
      } else {
        lastUserReactionOnDelete = true;
      }
    }
    if (lastUserReactionOnDelete) {
      return lBO;
    } else {
      return null;
    }
  }

  @Override
  public boolean copyDetailData() {
    if (getCurrentDialog() != null) {
      return copyDetailData(getCurrentDialog().getCurrentBusinessObject());
    } else {
      return copyDetailData(iBasicPanel.getCurrentDetailData());
    }
  }

  /**
   * Errors are shown over the mask window and reported as false.
   */
  public boolean copyDetailData(BusinessObject pBusinessObject) {
    try {
      return iBasicModel.copyDetailData(pBusinessObject);
    } catch (Exception e) {
      showErrorMessage(e, getBasicWindow());
      return false;
    }
  }

  public BusinessObject getCopyDetailData() {
    return iBasicModel.getCopyDetailData();
  }

  public void freeDetailDataCopy() {
    if (iBasicModel != null) {
      iBasicModel.freeDetailDataCopy();
    }
  }

  @Override
  public void refreshBusinessObject() {
    if (Application.getUnconditionalLogout()) {
      return;
    }
    if ((iBasicPanel == null) || (iBasicModel == null)) {
      return;
    }
    if ((getCurrentDialog() != null) && ((getCurrentDialog() instanceof PflegevisiteChecklisteDialog) == false)) {
      return;
    }
    try {
      // Save flags are cleared before save events are muted; in the other order, the setters would
      // ignore the clear.
      clearAllSaveButtonStatus();
      setIgnoreSaveEvents(true);
      if (iBasicModel.getModelSize() > 0) {
        if (iBasicModel.getCurrentBusinessObject() == null) {
          // A non-empty model without a current object falls back to row 0, for example after
          // newData set the index to -1.
          iBasicModel.setCurrentBusinessObjectIndex(0);
        }
        iBasicModel.requeryBusinessObject();
        readDetailData();
        iBasicPanel.setBusinessObject(iBasicModel.getCurrentBusinessObject());
      } else {
        iBasicPanel.newBusinessObject();
      }
      if (iBasicNavigation != null) {
        iBasicNavigation.updateNavigationPanelModel();
      }
      updateMask();
      if (this instanceof SignaleController) {
        refreshSignalen();
      }
      resetSaveAndDetailEvents();
    } catch (Exception ex) {
      findAndShowErrorMessage(ex);
    }
  }

  /**
   * Only a BasicBewohnerModel triggers a reload, and the list overload reloads standard and Dauer
   * signals for the whole model in the shared BasicBewohnerCache.
   */
  public void refreshSignalen() throws Exception {
    if (iBasicModel instanceof BasicBewohnerModel) {
      refreshSignalen(iBasicModel.getCurrentBusinessObjectList());
    }

  }

  public void refreshSignalen(ArrayList pBewohner) throws Exception {
    if (getModel() instanceof BasicBewohnerModel) {
      BasicBewohnerCache.getInstance().reloadSignals((BasicBewohnerModel)getModel());
      BasicBewohnerCache.getInstance().reloadDauerSignals((BasicBewohnerModel)getModel());
    }
  }

  /**
   * Hook called after each requery and before the panel receives the object; subclasses load their
   * detail data here.
   */
  protected void readDetailData() {
  }

  @Override
  public void removeDeletedBusinessObject(BusinessObject pBusinessObject) {
    setSaveButtonStatus(false);
    setSaveDetailDataButtonStatus(false);
    try {
      iBasicModel.updateModelAfterDatabaseDelete(pBusinessObject);
    } catch (Exception e) {
      findAndShowErrorMessage(e);
    }
  }

  @Override
  public void requestFocusOnPanel(DanFieldValidationException pEx) {
    if (iBasicPanel != null) {
      iBasicPanel.requestFieldFocus(pEx);
    }
  }

  /**
   * Row in the navigation's absolute order, or -1 without a navigation; navigation and button
   * logic compare it with the model size.
   */
  public int getAbsoluteBusinessObjectIndex() {
    if (iBasicNavigation == null) {
      return -1;
    }
    return iBasicNavigation.getAbsoluteBusinessObjectIndex();
  }

  /**
   * No-op until both the display and the navigation exist.
   */
  public void setAbsoluteBusinessObjectIndex(int pIndex) {
    if ((iBasicDisplay == null) || (iBasicNavigation == null)) {
      return;
    }
    iBasicNavigation.setAbsoluteBusinessObjectIndex(pIndex);
  }

  /**
   * No-op until both the display and the navigation exist; the navigation maps the model index to
   * its own row.
   */
  public void setModelBusinessObjectIndex(int pIndex) {
    if ((iBasicDisplay == null) || (iBasicNavigation == null)) {
      return;
    }
    iBasicNavigation.setModelBusinessObjectIndex(pIndex);
  }

  public void setNavigationPanelSelection(int pRow) {
    if (iBasicNavigation != null) {
      iBasicNavigation.setSelectedBusinessObject(pRow);
    }
  }

  public int getCurrentBusinessObjectIndex() {
    if (iBasicModel != null) {
      return iBasicModel.getCurrentBusinessObjectIndex();
    } else {
      return -1;
    }
  }

  public BusinessObject getCurrentBusinessObject() {
    if (iBasicModel != null) {
      return iBasicModel.getCurrentBusinessObject();
    } else {
      return null;
    }
  }

  /**
   * Loads row newIndex from the model, reads detail data and fills the panel; from another thread,
   * the panel update is run on the event thread with invokeAndWait. A -1 index, a missing model or
   * a missing display are ignored. Then the table selection and mask follow, and the signals do
   * too when signal columns are shown.
   */
  protected void setCurrentBusinessObjectIndex(int newIndex) {
    try {
      if ((iBasicModel == null) || (newIndex == -1)) {
        return;
      }
      if (iBasicDisplay == null) {
        return;
      }
      BusinessObject lBusinessObject = iBasicModel.requeryBusinessObject(newIndex);
      readDetailData();
      if (EventQueue.isDispatchThread()) {
        iBasicPanel.setBusinessObject(lBusinessObject);
      } else {
        SwingInvokerSetBO lInvoker = new SwingInvokerSetBO(iBasicPanel, lBusinessObject);
        lInvoker.invokeAndWait();
      }
      setNavigationPanelSelection(newIndex);
      updateMask();
      if (((iSignaleInNavigationsStatus || iDauerSignaleInNavigationsStatus) && (iBasicNavigation != null))) {
        if (this instanceof SignaleController) {
          refreshSignalen();
        }
      }
      resetSaveAndDetailEvents();
    } catch (Exception ex) {
      findAndShowErrorMessage(ex);
    }
  }

  @Override
  public void setSaveAllButtonStatus(boolean flag) {
    if (ignoreSaveEvents()) {
      return;
    }
    setSaveButtonStatus(flag);
    saveAllButtonEnabled = flag;
  }
  
  /**
   * Snapshot of the save flags that restoreSaveButtonStatus can apply again later; any other
   * object passed to restore is ignored.
   */
  public Object captureSaveButtonStatus() {
    return new BasicControllerSaveButtonStatus(this);
  }
  
  public void restoreSaveButtonStatus(Object pStatus) {
    if (pStatus instanceof BasicControllerSaveButtonStatus) {
      ((BasicControllerSaveButtonStatus)pStatus).restoreStatus();
    }
  }

  /**
   * The first three setters return early while save events are muted, so calling this then leaves
   * those flags unchanged.
   */
  public void clearAllSaveButtonStatus() {
    setSaveButtonStatus(false);
    setSaveAllButtonStatus(false);
    setSaveDetailDataButtonStatus(false);
    setSaveDetailDataListButtonStatus(false);
  }

  @Override
  public void setSaveButtonStatus(boolean flag) {
    if (isCleanUp()) {
      return;
    }
    if (ignoreSaveEvents()) {
      return;
    }
    iToolbarStatus.setSaveButtonEnabled(flag);
    if (flag) {
      updateFrameTitleModusString(true);
      iToolbarStatus.setNewButtonEnabled(false);
    }
  }

  /**
   * Sets the toolbar button directly, without the cleanup and ignore checks or the title update.
   */
  public void setSaveButtonEnabled(boolean pEnabled) {
    iToolbarStatus.setSaveButtonEnabled(pEnabled);
  }

  @Override
  public void setSaveDetailDataButtonStatus(boolean flag) {
    if (ignoreSaveEvents()) {
      return;
    }
    if (ignoreSaveDetailDataEvents()) {
      return;
    }
    saveDetailDataButtonEnabled = flag;
    if (flag) {
      updateFrameTitleModusString(true);
    } else {
      isWorkingWithNewDetailData = false;
    }
  }

  @Override
  protected void updateButtonStatus() {
    if (iBasicModel == null) {
      return;
    }
    try {
      iToolbarStatus.holdRestore();
      boolean lNavigation = isModifyAllowedNavigation();
      // A mask without navigation that still shows a toolbar keeps its navigation buttons off.
      if ((! hasNavigation()) && hasToolbarWhenNoNavigation()) {
        lNavigation = false;
      }
      iToolbarStatus.setNewButtonEnabled(updateButtonStatusNewAllowed());
      iToolbarStatus.setDeleteButtonEnabled(updateButtonStatusDeleteAllowed());
      if (isModifyAllowed() == false) {
        iToolbarStatus.setAmpelEnabled(false);
      }
      int index = getAbsoluteBusinessObjectIndex();
      if (index > 0) {
        iToolbarStatus.setFirstButtonEnabled(lNavigation);
        iToolbarStatus.setPreviousButtonEnabled(lNavigation);
      } else {
        iToolbarStatus.setFirstButtonEnabled(false);
        iToolbarStatus.setPreviousButtonEnabled(false);
      }
      if (index < (iBasicModel.getModelSize() - 1)) {
        iToolbarStatus.setNextButtonEnabled(lNavigation);
        iToolbarStatus.setLastButtonEnabled(lNavigation);
      } else {
        iToolbarStatus.setNextButtonEnabled(false);
        iToolbarStatus.setLastButtonEnabled(false);
      }
      if (updateButtonStatusRequeryAllowed()) {
        if (isNewData()) {
          if (iObjectBeforeNewData != null) {
            iToolbarStatus.setRequeryButtonEnabled(true);
            iToolbarStatus.setRequeryButtonTooltip(ApplicationToolbarStatus.TT_ZURUECK, iObjectBeforeNewData);
          } else {
            iToolbarStatus.setRequeryButtonEnabled(false);
          }
        } else {
          iToolbarStatus.setRequeryButtonEnabled(true);
          iToolbarStatus.setRequeryButtonTooltip(ApplicationToolbarStatus.TT_NORMAL);
        }
      }
    } finally {
      iToolbarStatus.freeRestore();
    }
  }

  /**
   * New needs modify rights, no active new-value capture and nothing unsaved; both parts of the
   * first clause reduce to not being in new mode, so New stays off at index -1.
   */
  protected boolean updateButtonStatusNewAllowed() {
    if (isModifyAllowedNewButton()) {
      return (((iBasicModel.getCurrentBusinessObjectIndex() != -1) || (isNewData() == false)) && (isNeuerWert() == false) && (getSaveButtonStatus() == false));
    }
    return false;
  }

  /**
   * Subclasses return false to take over the requery button themselves, for example through
   * updateButtonStatusRequeryAllowedOnSave, which enables it only while something is unsaved and
   * returns false.
   */
  protected boolean updateButtonStatusRequeryAllowed() {
    return true;
  }

  protected boolean updateButtonStatusRequeryAllowedOnSave() {
    if (getSaveButtonStatusAny()) {
      iToolbarStatus.setRequeryButtonEnabled(true);
      iToolbarStatus.setRequeryButtonTooltip(ApplicationToolbarStatus.TT_NORMAL);
    } else {
      iToolbarStatus.setRequeryButtonEnabled(false);
    }
    return false;
  }

  protected boolean isModifyAllowedNewButton() {
    return isModifyAllowed();
  }

  /**
   * Delete needs modify rights and a current object; a Stornierbar object must also have
   * getStorniert false.
   */
  protected boolean updateButtonStatusDeleteAllowed() {
    if (isModifyAllowedDeleteButton()) {
      BusinessObject lBO = getCurrentBusinessObject();
      if (lBO != null) {
        if (lBO instanceof Stornierbar) {
          if (((Stornierbar)lBO).getStorniert()) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  protected boolean isModifyAllowedDeleteButton() {
    return isModifyAllowed();
  }

  protected boolean isModifyAllowedNavigation() {
    if (isNavigationVisible() == false) {
      return false;
    }
    return true;
  }

  /**
   * Called when a dialog closes: pops the top dialog, frees any copied detail data and reloads as
   * the sentinel says. With the ignore flag set, the call only clears that flag.
   */
  public void dialogFinished(Object pRefresh) {
    if (isIgnoreFirstClearCurrentDialog()) {
      setIgnoreFirstClearCurrentDialog(false);
      return;

    }
    removeCurrentDialog();
    freeDetailDataCopy();

    if (pRefresh == DIALOG_CLOSE_REFRESH_ALLWAYS) {
      refreshBusinessObject();
    } else if (pRefresh == DIALOG_CLOSE_REFRESH_NORMAL) {
      reloadBusinessObjectWhenNoChange(null);
    }
  }

  public void setIgnoringNavigationEvents(boolean ignoringEvents) {
    if (iBasicDisplay != null) {
      iBasicNavigation.setIgnoringSelectionEvents(ignoringEvents);
    }
  }

  /**
   * New-record mode means only that the model's current index is -1, as set by newData.
   */
  public boolean isNewData() {
    if (iBasicModel == null) {
      return false;
    }
    return iBasicModel.getCurrentBusinessObjectIndex() == -1;
  }

  /**
   * Full reload asked for by the user. Unsaved changes are settled first: Cancel aborts, and Yes
   * aborts if the save fails. Then the filter is reloaded if a filter box exists; otherwise all
   * data is reread, selecting pNewId or the current record. Requery listeners are notified after
   * either reload. If the mask was on a new record, the record current before newData is selected
   * again.
   */
  public void reloadAndRequeryMaske(Long pNewId) {
    boolean lIsNewData = isNewData();
    try {
      boolean lContinue = false;
      if (getSaveButtonStatus()) {
        String lOption = showNotSavedWarningDialogYesNoCancel();
        if (lOption.equals(YES_OPTION)) {
          save(false);
          if (getSaveStatus()) {
            lContinue = true;
          }
        } else if (lOption.equals(NO_OPTION)) {
          lContinue = true;
        } else if (lOption.equals(AbstractController.CANCEL_OPTION)) {
          return;
        }
      } else {
        lContinue = true;
      }
      if (lContinue) {
        if (iComboBoxFilter != null) {
          iBasicModel.reloadFilter();
        } else {
          clearAllSaveButtonStatus();
          setCompleteRefresh(true);
          reloadBusinessObjectWhenNoChange(pNewId);

        }
        if (iRequeryListenerList != null) {
          for (BasicControllerRequeryListener lListener : iRequeryListenerList) {
            lListener.requeryDone();
          }
        }
      }
    } catch (Exception ex) {
      findAndShowErrorMessage(ex);
    }
    // lIsNewData was captured before the reload, which can change the model index.
    if (lIsNewData && (iObjectBeforeNewData != null) && (iObjectBeforeNewData.getId() != null)) {
      selektiereIdOderSelectiereErsteWannNichtDa(iObjectBeforeNewData.getId());
    }
  }

  /**
   * Never throws away unsaved main or detail changes. In complete-refresh mode, it rereads the
   * model and selects pNewId, else the current id, else row 0 or a new record. Otherwise it asks
   * the navigation to reselect the model's current index, and reloads the object only when that
   * call returns false.
   */
  public void reloadBusinessObjectWhenNoChange(Long pNewId) {
    if (iBasicModel == null) {
      return;
    }
    if (getSaveButtonStatus() || getSaveDetailDataButtonStatus()) {
      return;
    }
    if (isCompleteRefresh()) {
      try {
        Long lNewId = null;
        if (pNewId != null) {
          lNewId = pNewId;
        } else {
          BusinessObject lCurrentBO = getCurrentBusinessObject();
          if (lCurrentBO != null) {
            lNewId = lCurrentBO.getId();
          }
        }
        iBasicModel.readData();
        selektiereIdOderSelectiereErsteWannNichtDa(lNewId);
        setCompleteRefresh(false);
      } catch (Exception e) {
        findAndShowErrorMessage(e);
      }
    } else if (iBasicNavigation != null && iBasicModel != null && !iBasicNavigation.setModelBusinessObjectIndex(iBasicModel.getCurrentBusinessObjectIndex())) {
      reloadBusinessObject();
    }
  }

  public void reloadBusinessObject() {
    refreshBusinessObject();
  }

  /**
   * Yes performs the Uebernahme before closing, No closes without it, and any other answer throws
   * DanAbbruchException so the close stops.
   */
  public void checkCancelUebernahme() throws DanAbbruchException {
    String lAntword = showYesNoCancelMessageBox(GUIFactory.getResourceString("uebernahme.cancel.warnung.body"), GUIFactory.getResourceString("uebernahme.cancel.warnung.title"), NO_OPTION);
    if (lAntword == YES_OPTION) {
      doUebernahme();
      return;
    } else if (lAntword == NO_OPTION) {
      return;
    }
    throw new DanAbbruchException();
  }

  public void basicDisplayDialogClosingEvent() {
  }

  /**
   * Wraps the checked cancellation in the unchecked DanWrappedRunTimeException for callers that
   * cannot declare it.
   */
  public void displayCloseWithWrappedException() {
    try {
      displayClose();
    } catch (DanAbbruchException pEx) {
      throw new DanWrappedRunTimeException(pEx);

    }
  }

  /**
   * Closing sequence: confirm a changed, unfinished Uebernahme selection, flush modified values,
   * hand the current object to an automatic NeueWertErfasser, disable the toolbar if this is the
   * frame's controller, close the display, remove workspaces, cleanUp, then the garbage-collect
   * helper. A refused Uebernahme question throws DanAbbruchException before anything is closed.
   */
  public void displayClose() throws DanAbbruchException {
    if (iUebernahmeSelection != null && !iUebernahmeSelection.isUebernahmeSelectionDone() && iUebernahmeSelection.isUebernahmeSelectionChanged()) {
      checkCancelUebernahme();
      iUebernahmeSelection.cancelUebernahmeSelectionInternal();
    }
    Application.flushModifiedValues();
    if ((iNeueWertErfasser != null) && (iNeueWertErfasser.getAutomatischNeueWertErfassen() == true)) {
      iNeueWertErfasser.neueWertErfast(iBasicModel.getCurrentBusinessObject());
    }
    if (Application.getInstance().getApplicationFrame().getController() == this) {
      iToolbarStatus.disableStatus();
    }
    if (iBasicDisplay != null) {
      iBasicDisplay.closeDisplay();
    }
    closeWorkspaces();
    cleanUp();
    DanGarbageCollect.garbageCollectOld();
  }

  /**
   * Removes the workspace of each registered new-framework panel that still has a panel.
   */
  public void closeWorkspaces() {
  if (iNewFrameworkPanelHandlerMap != null) {
      for (WBNewFrameworkPanelHandler lHandler : iNewFrameworkPanelHandlerMap.values()) {
        if (lHandler.getPanel() != null) {
          lHandler.getPanel().removeWorkspace();
        }
      }
    }
  }
  
  /**
   * Used when activation is refused: puts the navigation back on the model's current row.
   */
  public void displayActivateNotAllowed() {
    setModelBusinessObjectIndex(iBasicModel.getCurrentBusinessObjectIndex());
  }

  /**
   * Activation in three steps: make this the frame's controller and restore its toolbar; reload
   * data unless a dialog is open or refresh on activation is off; then notify the panel.
   */
  public void displayActivate() {
    displayActivateOhneRefresh();
    displayActivateOnlyRefresh();
    displayActivatePanelInternal();
  }

  protected void displayActivatePanelInternal() {
    BasicPanel lBasicPanel = getBasicPanel();
    if (lBasicPanel != null) {
      lBasicPanel.panelAktivate();
    }
  }

  /**
   * Skipped after unconditional logout or once cleanUp has dropped the panel.
   */
  public void displayActivateOhneRefresh() {
    if (Application.getUnconditionalLogout()) {
      return;
    }
    if (iBasicPanel == null) {
      return;
    }
    Application.getInstance().getApplicationFrame().setController(this);
    iToolbarStatus.restore();
    updateMask();
  }

  public void displayActivateOnlyRefresh() {
    if (iBasicModel == null) {
      return;
    }
    if ((getCurrentDialog() == null) && Application.getInstance().isAllowDataRefreshOnActivateFrame()) {
      reloadBusinessObjectWhenNoChange(null);
    }
  }

  public void displayDeactivate() {
    BasicPanel lBasicPanel = getBasicPanel();
    if (lBasicPanel != null) {
      lBasicPanel.panelDeaktivate();
    }
  }

  /**
   * One-shot: when set, the next selection of an id that is already current returns false instead
   * of reloading, and the flag is cleared.
   */
  private boolean iIgnoreFirstEqualSelektiereId = false;

  public void setIgnoreFirstEqualSelektiereId() {
    iIgnoreFirstEqualSelektiereId = true;
  }

  /**
   * Falls back to row 0, or to a new record when the model is empty, if the id is not found, the
   * save question is refused, or the one-shot equal-id skip applies. Example: id 7 missing from 3
   * rows selects row 0.
   */
  public void selektiereIdOderSelectiereErsteWannNichtDa(Long pId) {
    if (selektiereId(pId) == false) {
      if (iBasicModel.getRowCount() > 0) {
        setCurrentBusinessObjectIndex(0);
      } else {
        newData();
      }
    }
  }

  /**
   * Asks about unsaved changes first; a refusal returns false just like a missing id.
   */
  public boolean selektiereId(Long id) {
    if (showNotSavedWarningDialogWithSaveYesNoCancel()) {
      return selektiereIDOhneFrage(id);
    }
    return false;
  }

  /**
   * Linear search over the model rows; a null id matches the first row whose id is also null.
   * Errors are reported and give false.
   */
  public boolean selektiereIDOhneFrage(Long id) {
    try {
      for (int i = 0; i < iBasicModel.getRowCount(); i++) {
        Long lId = iBasicModel.getBusinessObject(i).getId();
        if (id == null) {
          if (id == lId) {
            return selektiereIndex(i);
          }
        } else {
          if (id.equals(lId)) {
            return selektiereIndex(i);
          }
        }
      }
      return false;
    } catch (Exception ex) {
      findAndShowErrorMessage(ex);
      return false;
    }
  }

  /**
   * Selecting the current index again still reloads it, unless the one-shot flag says to skip it
   * once.
   */
  private boolean selektiereIndex(int pIndex) {
    if (getCurrentBusinessObjectIndex() != pIndex) {
      setCurrentBusinessObjectIndex(pIndex);
      return true;
    } else {
      if ( !iIgnoreFirstEqualSelektiereId) {
        setCurrentBusinessObjectIndex(pIndex);
        return true;
      } else {
        iIgnoreFirstEqualSelektiereId = false;
        return false;
      }
    }
  }

  @Override
  protected void showErrorMessage(DanFieldValidationException ex, String fieldName, Window owner) {
    // With a dialog open, the dialog decides which field gets focus, and its field name replaces
    // the given one in the message.
    if (getCurrentDialog() != null) {
      fieldName = ((BasicDialog)getCurrentDialog()).requestFieldFocus(ex);
    }
    super.showErrorMessage(ex, fieldName, owner);
  }

  @Override
  protected void showErrorMessage(DanRowValidationException ex, Window owner) {
    ErrorHandling.showErrorMessage(this, ex, owner);
  }

  public BasicDisplay getBasicMaske() {
    return iBasicDisplay;
  }

  public ApplicationToolbarStatus getToolbarStatus() {
    return iToolbarStatus;
  }

  /**
   * Shows the Uebernahme button, enabled only with modify rights, and disables the Benutzerwechsel
   * and mail buttons.
   */
  public void setDatenuebernahmeButtonVisible() {
    iToolbarStatus.setBenutzerwechselButtonEnabled(false);
    iToolbarStatus.setMailButtonEnabled(false);
    iToolbarStatus.setUebernahmebuttonVisible(true);
    iToolbarStatus.setUebernahmebuttonEnabled(isModifyAllowed());
  }

  @Override
  public void findAndShowErrorMessage(Exception ex, Window owner) {
    try {
      Window ich = owner;
      if (getActiveProgressThread() != null && getActiveProgressThread().getWindow() != null) {
        if (owner != getActiveProgressThread().getWindow()) {
          ich = getActiveProgressThread().getWindow();
        }
      }
      super.findAndShowErrorMessage(ex, ich);
    } catch (DanAbortException e) {
      throw e;
    } catch (RuntimeException e) {
      System.err.println("***** Error in error reporting:");
      e.printStackTrace();
      System.err.println("***** Reporting error:");
      ex.printStackTrace();
      System.err.println("***** End.");
    }
  }

  /**
   * Builds a filter box of saved Liste filters of pFilterArt and adds it to the navigation. The
   * stored filter is loaded and selected while the model's filter saving is off; saving is
   * switched on only after that first selection.
   */
  public void activateListFilter(Long pFilterArt, String pSystemParameter) {
    setIgnoreUpdateMaske(true);
    iBasicModel.setSaveFilter(false);
    iBasicModel.setFilterClass(Liste.class);
    Object lFilter = null;
    try {
      lFilter = iBasicModel.loadFilter(pFilterArt, pSystemParameter);
    } catch (Exception e) {
      findAndShowErrorMessage(e);
    }
    FilterComboBoxModel lFilterModel = new FilterComboBoxModel(this, true, true, false, pFilterArt);
    iComboBoxFilter = GUIFactory.getFieldComboBox2(lFilterModel, 100, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if ( !iComboboxFilterEventsIgnore) {
          try {
            if (iComboBoxFilter != null) {
              // getSelectedFullList resolves the selected entry to a complete Liste before it is
              // applied.
              Liste lListe = (Liste)FilterComboBoxModel.getSelectedFullList(iComboBoxFilter.getSelectedItemFull());
              setFilter(lListe);
            }
          } catch (Exception e1) {
            findAndShowErrorMessage(e1);
          }
        }
      }
    });

    if (iBasicNavigation != null) {
      iBasicNavigation.addToPanel(iComboBoxFilter, 10, 5, 5, DanPanel.HORIZONTAL);
    }

    iComboBoxFilter.setSelectedItem(lFilter);
    iBasicModel.setSaveFilter(true);
    setIgnoreUpdateMaske(false);
  }

  /**
   * Fills a new mutable model from pModelData and delegates to the model-based overload.
   */
  public void activateComboBoxFilter(Class pClassTyp, ArrayList pModelData, String pSystemParameter, boolean pAllowNull) {
    DanMutableComboBoxModel lModel = new DanMutableComboBoxModel(this, false, pAllowNull, false);
    lModel.addAllElements(pModelData);           
    activateComboBoxFilter(pClassTyp, lModel, pSystemParameter);
  }
  
  /**
   * Same flow as activateListFilter for any filter class; the box is placed with explicit GridBag
   * constraints at column 10, row 5, two columns wide.
   */
  public void activateComboBoxFilter(Class pClassTyp, DanMutableComboBoxModel pModel, String pSystemParameter) {
    setIgnoreUpdateMaske(true);
    iBasicModel.setSaveFilter(false);
    iBasicModel.setFilterClass(pClassTyp);
    Object lFilter = null;
    try {
      lFilter = iBasicModel.loadFilter(null, pSystemParameter);
    } catch (Exception e) {
      findAndShowErrorMessage(e);
    }
    iComboBoxFilter = GUIFactory.getFieldComboBox2(pModel, 100, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if ( !iComboboxFilterEventsIgnore) {
          setFilter(iComboBoxFilter.getSelectedItemFull());
        }
      }
    });
    if (iBasicNavigation != null) {
      iBasicNavigation.add(iComboBoxFilter, new GridBagConstraints(10, 5, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    iComboBoxFilter.setSelectedItem(lFilter);
    iBasicModel.setSaveFilter(true);
    setIgnoreUpdateMaske(false);
  }

  /**
   * Changes the box from code without starting setFilter; the flag is reset in finally even if
   * setting the value fails.
   */
  public void setFilterComboBox(Object pFilter) {
    try {
      iComboboxFilterEventsIgnore = true;
      if (iComboBoxFilter != null) {
        iComboBoxFilter.setPreferredValue(pFilter);
      }
    } finally {
      iComboboxFilterEventsIgnore = false;
    }
  }

  /**
   * Saves the filter, clears the navigation search and rereads the model. An empty result starts a
   * new record when a display exists and isNewDataOnFilterChange allows it.
   */
  public void setFilter(Object pFilter) {
    try {
      Long lOldId = null;
      if (iBasicModel.getCurrentBusinessObject() != null) {
        lOldId = iBasicModel.getCurrentBusinessObject().getId();
      }
      iBasicModel.saveFilter(pFilter);
      if (iBasicNavigation != null) {
        iBasicNavigation.clearSuche();
      }
      iBasicModel.readData();
      if (iBasicModel.getRowCount() > 0) {
        // keep the previous selection if possible, otherwise try the default id
        if ((lOldId == null) || (selektiereId(lOldId) == false)) {
          Long lDefaultId = getDefaultId();
          if ((lDefaultId == null) || (selektiereId(lDefaultId) == false)) {
            // When neither id is found: if the old index is past the new row count, for example
            // index 5 after 10 rows shrink to 2, the selection resets to row 0; otherwise the
            // navigation moves to the unchanged model index.
            if (iBasicModel.getRowCount() <= iBasicModel.getCurrentBusinessObjectIndex()) {
              setAbsoluteBusinessObjectIndex(0);
            } else {
              setModelBusinessObjectIndex(iBasicModel.getCurrentBusinessObjectIndex());
            }
          }
        }
      } else if ((iBasicDisplay != null) && isNewDataOnFilterChange()) {
        newData();
      }
    } catch (Exception e) {
      findAndShowErrorMessage(e);
    }
  }

  /**
   * Subclasses return false to leave the mask as it is when a filter gives no rows.
   */
  protected boolean isNewDataOnFilterChange() {
    return true;
  }

  /**
   * Adds a filter box that starts at AktuellComboBoxModel.AKTUELLE; each choice goes through
   * setFilterSpecial, which can undo it if the save question is refused. The navigation panel must
   * exist here.
   */
  protected void activateAktuellFilter() {
    iComboBoxFilter = GUIFactory.getFieldComboBox2(new AktuellComboBoxModel(this), 100, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent pEvent) {
        setFilterSpecial(iComboBoxFilter, iComboBoxFilter.getSelectedItemFull());
        updateMask();
      }
    });
    iComboBoxFilter.setSelectedItem(AktuellComboBoxModel.AKTUELLE);
    iComboBoxFilter.setName("Filter");
    getNavigationPanel().addToPanel(iComboBoxFilter, 10, 5, 5, DanPanel.HORIZONTAL);
  }

  /**
   * Null when the box shows its null entry, otherwise the selected item; a filter box must have
   * been activated.
   */
  public Object getFilterMyLocal() {
    if (iComboBoxFilter.isNullWert()) {
      return null;
    }
    return iComboBoxFilter.getSelectedItem();
  }

  public void setComboboxFilterEnabled(boolean pEnable) {
    iComboBoxFilter.setEnabled(pEnable);
  }
  
  /**
   * Same unsaved-change question as navigation, with the filter listener deciding the outcome.
   */
  protected boolean isFilterChangeAllowed() {
    return isBasicChangeAllowed(new BasicChangeAllowedListenerFilterController(this));
  }

    /**
     * With unsaved changes, asks Yes/No/Cancel and lets the listener decide for each answer, which
     * is where saving or discarding happens; with nothing unsaved, the change is allowed at once.
     */
    public boolean isBasicChangeAllowed(BasicChangeAllowedListener pListener) {
      if (getSaveButtonStatus()) {
        String lOption = showNotSavedWarningDialogYesNoCancel();
        if (lOption.equals(YES_OPTION)) {
          return pListener.allowedYes();
        } else if (lOption.equals(CANCEL_OPTION)) {
          return pListener.allowedCancel();
        }
        return pListener.allowedNo();
      }
      return true;
    }

    /**
     * Runs pSuccess when both the save question and any active new-framework panel agree; a
     * refusal from the panel runs the listener's cancel handling and then pCancel. Either runnable
     * may be null.
     */
    public void isBasicChangeAllowedWithNewFrameWork(BasicChangeAllowedListener pListener, Runnable pSuccess, final Runnable pCancel) {
      if (isBasicChangeAllowed(pListener)) {
        WBNewFrameworkPanelHandler lActiveNewFrameworkPanelHandler = getNewFrameworkPanelHandlerActive();
        if (lActiveNewFrameworkPanelHandler != null) {
          lActiveNewFrameworkPanelHandler.getPanel().requestBasicChange(pSuccess, new Runnable() {

            @Override
            public void run() {
              pListener.allowedCancel();
              if (pCancel != null) {
                pCancel.run();
              }
            }
          });
        } else {
          if (pSuccess != null) {
            pSuccess.run();
          }
        }
      } else {
        if (pCancel != null) {
          pCancel.run();
        }
      }
    }

  /**
   * Read by buildGuiPanel and isModifyAllowedNavigation; it must be cleared through
   * makeNavigationNonVisible before the GUI is built to hide the navigation.
   */
  private boolean iNavigationVisible = true;
  
  public void makeNavigationNonVisible() {
    iNavigationVisible = false;
  }
  
  public boolean isNavigationVisible() {
    return iNavigationVisible;
  }

  /**
   * Null or FALSE means editable; setMaskReadOnly is the only method here that sets it.
   */
  private Boolean iMaskReadOnly;
  
  /**
   * Posted to the event queue to put the special filter box back on the last accepted value; the
   * ignore flag keeps the resulting box event from re-entering setFilterSpecial. Errors are only
   * printed.
   */
  private class WBFilterSpecialReset implements Runnable {

    private final DanComboBox2 iFilterComboBox;

    public WBFilterSpecialReset(DanComboBox2 pFilterComboBox) {
      iFilterComboBox = pFilterComboBox;
    }

    @Override
    public void run() {
      try {
        try {
          iIgnoreFilterSpecialComboboxEvent = true;
          iFilterComboBox.setPreferredValue(iLastFilterSpecial);
        } finally {
          iIgnoreFilterSpecialComboboxEvent = false;
        }
      } catch (Throwable pEx) {
        pEx.printStackTrace();
      }
    }

  }
  
  /**
   * iLastFilterSpecial is the last filter value that got past the save question and was applied to
   * the model.
   */
  private boolean iIgnoreFilterSpecialComboboxEvent;
  private Object iLastFilterSpecial;

  /**
   * Applies a special filter chosen in a box. The popup is closed before the save question. On
   * Cancel, or on Yes with a failed save, the box is reset later on the event queue. If
   * isBasicChangeAllowed returns false, the filter is not applied. Otherwise the model is filtered
   * and reread, then the first record is shown. A null box skips the question.
   */
  public void setFilterSpecial(final DanComboBox2 pCombobox, Object pFilterObject) {
    if (iIgnoreFilterSpecialComboboxEvent) {
      return;
    }

    if (pCombobox != null) {
      pCombobox.setPopupVisible(false);

      BasicChangeAllowedListenerFilterController lListener = new BasicChangeAllowedListenerFilterController(this) {
        @Override
        public boolean allowedYes() {
          boolean lAllowedYes = super.allowedYes();
          if (BasicController.this.getSaveStatus() == false) {
            EventQueue.invokeLater(new WBFilterSpecialReset(pCombobox));
          }
          return lAllowedYes;
        }

        @Override
        public boolean allowedCancel() {
          EventQueue.invokeLater(new WBFilterSpecialReset(pCombobox));
          return super.allowedCancel();
        }
      };

      if (isBasicChangeAllowed(lListener) == false) {
        return;
      }

    }
    iLastFilterSpecial = pFilterObject;

    if (getModel() == null) {
      return;
    }
    getModel().setFilterSpecial(iLastFilterSpecial);
    try {
      getModel().readData();
      // isNewData is checked after readData, so a mask that was on a new record starts a fresh
      // one.
      if (isNewData() == false) {
        first();
      } else {
        newData();
      }
    } catch (Exception ex) {
      findAndShowErrorMessage(ex);
    }
  }

  /**
   * Default hook returning null; subclasses that describe their fields override it.
   */
  public ArrayList<BasicComponent> getBasicFields(ActionListener pActionListener) throws Exception {
    return null;
  }

  public ArrayList<BasicComponent> getBasicOtherFields() throws Exception {
    return null;
  }

  /**
   * A null table skips the master-Mandant check in isModifyAllowed.
   */
  public BasicTable getBasicTable() {
    return null;
  }

  /**
   * A configured handler builds the event, hands it to its listener and runs its finish step.
   * Without a handler, the selection, if any, is applied and then doUebernahmeInternal runs.
   * Errors are reported, not thrown.
   */
  public final void doUebernahme() {
    try {
      if (iUebernahmeHandler != null) {
        WBDatenUebernahmeEvent lEvent = iUebernahmeHandler.getEventBuilder().buildEvent(this);
        iUebernahmeHandler.getListener().doDatenUebernahme(lEvent);
        iUebernahmeHandler.getFinishHandler().doAfterUebernahme(this);
      } else {
        if (iUebernahmeSelection != null) {
          iUebernahmeSelection.doUebernahmeSelectionInternal();
        }
        doUebernahmeInternal();
      }
    } catch (Exception pEx) {
      findAndShowErrorMessage(pEx);
    }
  }
  
  public WBDatenUebernahmeHandler getUebernahmeHandler() {
    return iUebernahmeHandler;
  }

  /**
   * Subclass hook run by doUebernahme when no handler is set.
   */
  protected void doUebernahmeInternal() throws Exception {
  }

  public void doUebernahmeMulti() throws Exception {
  }

  /**
   * Both checks create a fresh WBModifyAllowed that throws on refusal; subclasses can override
   * either one to use other rules for delete or save.
   */
  protected void isModifyForDeleteAllowed() throws Exception {
    new WBModifyAllowed().isModifyAllowed();
  }

  protected void isModifyForSaveAllowed() throws Exception {
    new WBModifyAllowed().isModifyAllowed();
  }

  /**
   * Throws DanAbbruchException after cleanUp and DanValidationException when changes are not
   * allowed. The right comes from the topmost dialog; else the selected register tab, using its
   * own rule for DanTabModify and otherwise its register number, with -1 meaning the whole mask;
   * else the whole mask. With rights manipulation off, it always refuses.
   */
  protected class WBModifyAllowed {

    private void isModifyAllowed() throws Exception {
      if (isCleanUp()) {
        throw new DanAbbruchException();
      }
      boolean lModify = false;
      if (isBasicRechtManipulieren()) {
        if (getCurrentDialog() != null) {
          lModify = getCurrentDialog().isDialogModifyAllowed();
        } else if (iBasicPanel.basicRegisterPane != null) {
          BasicPanel lRegPanel = iBasicPanel.getTabSelected();
          if (lRegPanel instanceof DanTabModify) {
            lModify = ((DanTabModify)lRegPanel).isTabModifyAllowed();
          } else {
            if (lRegPanel.getRegisterNr() != -1) {
              lModify = BasicController.this.isModifyAllowed(lRegPanel.getRegisterNr());
            } else {
              lModify = BasicController.this.isModifyAllowed();
            }
          }
        } else {
          lModify = BasicController.this.isModifyAllowed();
        }
      }
      if (lModify == false) {
        throw new DanValidationException(GUIFactory.getResourceString("basicController.kein.recht.body"));
      }
    }
  }

  /**
   * Arms the one-shot flag that makes the next save call skip its work.
   */
  public void cancelFirstSave() {
    iCancelFirstSave = true;
  }

  public void setBasicRecht(Object pBasicRecht) {
    basicRecht = pBasicRecht;
  }

  /**
   * True once setBasicRegisterRecht has been called, even with a null or empty list.
   */
  public boolean isBasicRegisterRecht() {
    if (basicRegisterRecht == null) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * The entries go into a new list, so later changes to the caller's list do not alter the rights;
   * null gives an empty list, which refuses every register.
   */
  public void setBasicRegisterRecht(ArrayList pBasicRechte) {
    basicRegisterRecht = new ArrayList();
    if (pBasicRechte != null) {
      for (int i = 0; i < pBasicRechte.size(); i++) {
        basicRegisterRecht.add(pBasicRechte.get(i));
      }
    }
  }
  
  /**
   * Returns the whole list for -1, the register's entry, or a sub-entry when that entry is an
   * ArrayList; null when the list is missing, the index is too large, or a sub-entry is asked for
   * from a non-list.
   */
  public Object getBasicRegisterRecht(int pRegister, int pRegister2) {
    if ((basicRegisterRecht != null) && (basicRegisterRecht.size() > pRegister)) {
      if (pRegister == -1) {
        return basicRegisterRecht;
      }
      Object lRecht = basicRegisterRecht.get(pRegister);
      if (pRegister2 == -1) {
        return lRecht;
      } else {
        if (lRecht instanceof ArrayList) {
          return ((ArrayList)lRecht).get(pRegister2);
        }
      }
    }
    return null;
  }

  public boolean isIgnoreFirstClearCurrentDialog() {
    return iIgnoreFirstClearCurrentDialog;
  }

  public void setIgnoreFirstClearCurrentDialog(boolean pB) {
    iIgnoreFirstClearCurrentDialog = pB;
  }

  public BasicPanel getBasicPanel() {
    return iBasicPanel;
  }

  public BasicNavigationTablePanel getNavigationPanel() {
    return iBasicNavigation;
  }

  /**
   * Column 0 of the navigation table is searched unless a subclass overrides this.
   */
  public int getNavigationPanelSucheColumnNr() {
    return 0;
  }

  /**
   * Selects the tab with the given title, then reloads the object into the panel.
   */
  public final void activateRegister(String pRegisterTitle) {
    iBasicPanel.setTabSelected(pRegisterTitle);
    refreshBusinessObject();
  }

  /**
   * Called by showBasicVerwalten for an empty model; subclasses can replace the initial new
   * record.
   */
  protected void initialNewData() {
    externalNewData();
  }

  /**
   * selectFirstElement runs both before and after newData, unless setIgnoreSelectionFirstElement
   * turned it off.
   */
  public void externalNewData() {
    if ( !getIgnoreSelectingFirstElement()) {
      iBasicPanel.selectFirstElement();
    }
    newData();
    if ( !getIgnoreSelectingFirstElement()) {
      iBasicPanel.selectFirstElement();
    }
  }

  /**
   * With unsaved changes, the mode is EDIT_MODUS on an existing record and NEW_EDIT_MODUS on a new
   * record or new detail record. Without changes, it is UNCHANGED_MODUS, READ_ONLY_MODUS without
   * modify rights, or NEW_MODUS in new mode. Example: an existing record with Save enabled gives
   * EDIT_MODUS.
   */
  public void updateFrameTitleModusString(boolean modifyAllowed) {
    if (getSaveButtonStatus()) {
      if ((isNewData() == false) && (isNewDetailData() == false)) {
        updateFrameTitleModusString(EDIT_MODUS);
      } else {
        updateFrameTitleModusString(NEW_EDIT_MODUS);
      }
    } else if ((isNewData() == false) && (isNewDetailData() == false)) {
      if (modifyAllowed) {
        updateFrameTitleModusString(UNCHANGED_MODUS);
      } else {
        updateFrameTitleModusString(READ_ONLY_MODUS);
      }
    } else {
      updateFrameTitleModusString(NEW_MODUS);
    }
  }

  /**
   * Maps the mode to a title code: READ_ONLY 104, NEW 101, EDIT 102, NEW_EDIT 103, anything else
   * 100; masks without navigation always get 100.
   */
  public void updateFrameTitleModusString(int newModusString) {
    if (iBasicDisplay == null) {
      return;
    }
    if ( !hasNavigation()) {
      iBasicDisplay.setTitle(100);
    } else {
      switch (newModusString) {
        case READ_ONLY_MODUS:
          iBasicDisplay.setTitle(104);
          break;
        case NEW_MODUS:
          iBasicDisplay.setTitle(101);
          break;
        case EDIT_MODUS:
          iBasicDisplay.setTitle(102);
          break;
        case NEW_EDIT_MODUS:
          iBasicDisplay.setTitle(103);
          break;
        default:
          iBasicDisplay.setTitle(100);
          break;
      }
    }
  }

  @Override
  public BasicDisplay getBasicDisplay() {
    return iBasicDisplay;
  }

  @Override
  public Window getBasicWindow() {
    return getBasicWindow(true);
  }

  /**
   * Picks the window for messages and child dialogs: the current window if it is active and
   * visible, else the topmost visible dialog, else the dialog or frame display, else an
   * application window chosen by pNotFromApplication.
   */
  public Window getBasicWindow(boolean pNotFromApplication) {
    if ((currentWindow != null) && currentWindow.isActive() && currentWindow.isVisible()) {
      return currentWindow;
    }

    BasicDialog lBasicDialog = getTopVisibleDialog();
    if (lBasicDialog != null) {
      return ((DanDialog)lBasicDialog).getWindow();
    }

    if (iBasicDisplay instanceof BasicDisplayDialog) {
      return ((BasicDisplayDialog)iBasicDisplay).getDialog();
    }
    if (iBasicDisplay instanceof BasicDisplayFrame) {
      return ((BasicDisplayFrame)iBasicDisplay).getWindow();
    }
    if (pNotFromApplication) {
      return Application.getInstance().getOwner();
    } else {
      return Application.getActiveMainFrame();
    }
  }

  /**
   * Null means modal; this only affects a dialog display built afterwards.
   */
  public void setBasicDisplayDialogModel(Boolean pModal) {
    if (pModal == null) {
      iUseModalDialog = true;
    } else {
      iUseModalDialog = pModal.booleanValue();
    }
  }

  /**
   * Size applies to dialog and panel displays; tab and frame displays ignore it.
   */
  public void setDialogSize(Dimension pSize) {
    if (iBasicDisplay instanceof BasicDisplayDialog) {
      ((BasicDisplayDialog)iBasicDisplay).setSize(pSize);
    } else if (iBasicDisplay instanceof BasicDisplayPanel) {
      ((BasicDisplayPanel)iBasicDisplay).setSize(pSize);
    }
  }

  /**
   * Minimum size is applied only to dialog displays.
   */
  public void setDialogMinimumSize(Dimension pSize) {
    if (iBasicDisplay instanceof BasicDisplayDialog) {
      ((BasicDisplayDialog)iBasicDisplay).setMinimumSize(pSize);
    } else if (iBasicDisplay instanceof BasicDisplayPanel) {
    }
  }

  public void setDialogLocation(Point pLocation) {
    if (iBasicDisplay instanceof BasicDisplayDialog) {
      ((BasicDisplayDialog)iBasicDisplay).setLocation(pLocation.x, pLocation.y);
    }
  }

  /**
   * Dialogs are centred at once; panel displays are only marked for centring.
   */
  public void centerDialog() {
    if (iBasicDisplay instanceof BasicDisplayDialog) {
      ((BasicDisplayDialog)iBasicDisplay).center();
    } else if (iBasicDisplay instanceof BasicDisplayPanel) {
      ((BasicDisplayPanel)iBasicDisplay).setCenter(true);
    }
  }

  public void removeModalFromDialog() {
    if (getBasicDisplay() instanceof BasicDisplayDialog) {
      ((BasicDisplayDialog)getBasicDisplay()).setModal(false);
    }
  }

  public boolean isIgnoreUpdateMaske() {
    return iIgnoreUpdateMaske;
  }

  public void setIgnoreUpdateMaske(boolean pIgnoreUpdateMaske) {
    iIgnoreUpdateMaske = pIgnoreUpdateMaske;
  }

  public boolean isBasicRechtManipulieren() {
    return basicRechtManipulieren;
  }

  public void setBasicRechtManipulieren(boolean pBasicRechtManipulieren) {
    basicRechtManipulieren = pBasicRechtManipulieren;
  }

  public boolean isNeuerWert() {
    return iNeuerWert;
  }

  public void setNeuerWert(boolean pNeuerWert) {
    iNeuerWert = pNeuerWert;
  }

  public boolean getIgnoreSelectingFirstElement() {
    return iIgnoreSelectingFirstElement;
  }

  public void setIgnoreSelectionFirstElement(boolean pFlag) {
    iIgnoreSelectingFirstElement = pFlag;
  }

  public DanProgressRunner getActiveProgressThread() {
    return iActiveProgressThread;
  }

  public void setActiveProgressThread(DanProgressRunner pDanProgressThread) {
    iActiveProgressThread = pDanProgressThread;
  }

  public boolean isCompleteRefresh() {
    return iCompleteRefresh;
  }

  public void setCompleteRefresh(boolean pCompleteRefresh) {
    iCompleteRefresh = pCompleteRefresh;
  }

  /**
   * Reads the signal options from the current Liste filter: FILTER_SIGNALE enables standard
   * signals, and FILTER_DAUERSIGNALE_ANZAHL above zero enables Dauer signals with that maximum.
   * Without a Liste filter, everything is off. For a BasicBewohnerModel, the shared renderer is
   * updated and installed again.
   */
  public void setSignaleInNavigationStatus() {
    if (iBasicNavigation != null) {
      Object filter = iBasicModel.getFilter();
      if (filter instanceof Liste) {
        ListenParameter parameter = ((Liste)filter).getParameter("FILTER_SIGNALE");
        if (parameter != null) {
          if (parameter.getBooleanWert()) {
            iSignaleInNavigationsStatus = true;
          }
        } else {
          iSignaleInNavigationsStatus = false;
        }
        parameter = ((Liste)filter).getParameter("FILTER_DAUERSIGNALE_ANZAHL");
        if (parameter != null) {
          if (parameter.getLongWert() > 0) {
            iDauerSignaleInNavigationsStatus = true;
            iAnzahlDauerSignaleInNavigation = parameter.getLongWert();
          } else {
            iDauerSignaleInNavigationsStatus = false;
            iAnzahlDauerSignaleInNavigation = 0;
          }
        } else {
          iDauerSignaleInNavigationsStatus = false;
          iAnzahlDauerSignaleInNavigation = 0;
        }
      } else {
        iSignaleInNavigationsStatus = false;
        iDauerSignaleInNavigationsStatus = false;
        iAnzahlDauerSignaleInNavigation = 0;
      }
      if (getModel() instanceof BasicBewohnerModel) {
        BewohnerNavigationSignaleRenderer renderer = (BewohnerNavigationSignaleRenderer)getBewohnerSignaleRenderer();
        renderer.setShowStandardSignale(iSignaleInNavigationsStatus);
        renderer.setShowDauerSignale(iDauerSignaleInNavigationsStatus);
        renderer.setMaxAnzahlDauersignale(iAnzahlDauerSignaleInNavigation);
        iBasicNavigation.setDefaultTableRenderer(Bewohner.class, renderer);
      }
    }
  }

  /**
   * Opens the signal overview only when the Liste filter enables FILTER_SIGNALE and unsaved
   * changes are settled. For BewohnerController and WBKalenderController, the current Bewohner's
   * signals are loaded into the controller first. The casts require this to be a
   * SignaleController.
   */
  public void showStandardSignaleUebersicht() {
    if (iBasicNavigation != null) {
      Object filter = iBasicModel.getFilter();
      if (filter instanceof Liste) {
        ListenParameter parameter = ((Liste)filter).getParameter("FILTER_SIGNALE");
        if (parameter != null) {
          if (parameter.getBooleanWert() == true && showNotSavedWarningDialogWithSaveYesNoCancel()) {
            SignaleUebersichtDialog lDialog = ((SignaleController)this).getDialogSignaleUebersicht();
            if ((this instanceof BewohnerController) || (this instanceof WBKalenderController)) {
              ((SignaleController)this).setActualSignalListe(((Bewohner)getCurrentBusinessObject()).getBewohnersignalList());
              ((SignaleController)this).getSignaleModifyHandler().initModifiedSignalListe();
            }
            lDialog.setDefaultAndActualSignale();
            lDialog.show();
          }
        }
      }
    }
  }

  /**
   * Opens DanDauersignalHistorieDialog for the current record without the unsaved-change question;
   * this must be a SignaleController.
   */
  public void showDauerSignaleUebersicht() {
    BasicInputDialog.startOhneSaveCheck(this, DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.pflegedok"), DanDauersignalHistorieDialog.class, ((SignaleController)this).getCurrentBusinessObject(), null, null);
  }
  
  /**
   * Signal master list from the cache when a Mandant is set; errors are printed and give an empty
   * list.
   */
  private ArrayList<Signal> getDefaultSignalen() {
    try {
      if (getCurrentMandant() != null) {
        return BasicBewohnerCache.getInstance().getSignalStammdatenListe();
      }
    } catch (Exception e) {
      ErrorHandling.printStackTraceOfException(e);
    }
    return new ArrayList<>();
  }
  
  /**
   * Created once and reused, so the settings from setSignaleInNavigationStatus stay in place
   * across calls.
   */
  protected DefaultTableCellRenderer getBewohnerSignaleRenderer() {
    if (iBewohnerSignaleRenderer == null) {
      iBewohnerSignaleRenderer = new BewohnerNavigationSignaleRenderer(this, getDefaultSignalen());
    }
    return iBewohnerSignaleRenderer;
  }

  /**
   * Change and close share getSaveQuestion; only change reloads the object when the user discards
   * the edits.
   */
  public boolean isAllowedToChange() {
    return getSaveQuestion(true);
  }

  public boolean isAllowedToChangeForDialog() {
    return getSaveQuestionYesCancel();
  }

  public boolean isAllowedToClose() {
    return getSaveQuestion(false);
  }

  /**
   * True when nothing is unsaved, when Yes saved successfully, or when No was chosen; Cancel or a
   * failed save gives false.
   */
  private boolean getSaveQuestion(boolean lChange) {
    boolean lClose = false;

    if (getSaveButtonStatus()) {
      String lOption = showNotSavedWarningDialogYesNoCancel();
      if (lOption.equals(AbstractController.YES_OPTION)) {
        save(false);
        if (getSaveStatus()) {
          lClose = true;
        }
      } else if (lOption.equals(AbstractController.NO_OPTION)) {
        if (lChange) {
          refreshBusinessObject();
        }
        lClose = true;
      }
    } else {
      lClose = true;
    }
    return lClose;
  }
  
  /**
   * Two-button variant used before dialog navigation: only Yes with a successful save continues,
   * and there is no discard choice.
   */
  private boolean getSaveQuestionYesCancel() {
    boolean lClose = false;

    if (getSaveButtonStatus()) {
      String lOption = showNotSavedWarningDialogYesCancel();
      if (lOption.equals(AbstractController.YES_OPTION)) {
        save(false);
        if (getSaveStatus()) {
          lClose = true;
        }
      }
    } else {
      lClose = true;
    }
    return lClose;
  }

  public Long getDefaultId() {
    return iDefaultId;
  }
  
  public  void setDefaultId(Long pDefaultId) {
    iDefaultId = pDefaultId;
  }
  
  public  void setDefaultRegister(Class pDefaultRegister) {
    iDefaultRegister = pDefaultRegister;
  }
  
  public Class getDefaultRegister() {
    return iDefaultRegister;
  }

  public void setShowDetailQuestionDelete(boolean pFlag) {
    iShowDetailQuestionDelete = pFlag;
  }

  protected boolean isDeleteWithProgress() {
    return iIsDeleteWithProgress;
  }

  protected void setDeleteWithProgress(boolean pIsDeleteWithProgress) {
    iIsDeleteWithProgress = pIsDeleteWithProgress;
  }
  
  public BasicUebernahmeSelection getBasicUebernahmeSelection() {
    return iUebernahmeSelection;
  }
  
  public void clickDeleteButtonWhenUsable() {
    Application.getInstance().getApplicationFrame().getToolbar().clickDeleteButtonWhenUsable();
  }
  
  /**
   * Replaces any earlier selection; the original list is passed on as a raw ArrayList.
   */
  public void setUebernahmeSelection(boolean pUebernahmeSelectionSingle, ArrayList<? extends BusinessObject> pOrgList, DanUebernahmeListener pListener, Object pRight) {
    iUebernahmeSelection  = new BasicUebernahmeSelection(this, pUebernahmeSelectionSingle, (ArrayList)pOrgList, pListener, pRight);      
  }
  
  /**
   * Setting a handler runs its pre-activation hook at once; showBasicVerwalten runs the post hook.
   */
  public void setUebernahmeHandler(WBDatenUebernahmeHandler pHandler) {
    iUebernahmeHandler = pHandler; 
    if (iUebernahmeHandler != null) {
      iUebernahmeHandler.getUebernahmeActivationHandler().activateUebernahmePre(this);
    }
  }
  

  /**
   * Attached to the navigation table in buildGuiPanel. A plain click on another row first selects
   * that row in the table, so the current object changes before the model's click actions run;
   * single and double clicks then go to the model with the row, model column and current object.
   */
  public class DanNavigationMouseListener extends DanMouseListener {

    public void danMouseClicked(MouseEvent e) {
      if (iBasicModel == null) {
        return;
      }
      int lCol = iBasicNavigation.getDanTable().getModelColumnAtPoint(e.getPoint());
      boolean lDoubleClickHandled = false;
      
      int lRowNr = iBasicNavigation.getDanTable().getRowNr(iBasicNavigation.getDanTable().rowAtPoint(e.getPoint()));
      boolean lChangeCurrentRow = lRowNr != getCurrentBusinessObjectIndex();
      BusinessObject lCurrentObject = getCurrentBusinessObject();
      
      // clicks with Ctrl or Shift held are left to the table's own multi-selection handling
      if (((e.getModifiers() & Event.CTRL_MASK) != Event.CTRL_MASK) && ((e.getModifiers() & Event.SHIFT_MASK) != Event.SHIFT_MASK)) {
        if (lChangeCurrentRow) {
          iBasicNavigation.getDanTable().setRowSelection(lRowNr);
          lCurrentObject = getCurrentBusinessObject();
        }
        if (e.getClickCount() == 1) {
          iBasicModel.actionOnSingleClickInternal(lRowNr, lCol, lCurrentObject, e);
        } else if ((e.getClickCount() > 1) && (lDoubleClickHandled == false)) {
          iBasicModel.actionOnDoubleClickInternal(lRowNr, lCol, lCurrentObject);
        }
      }
    }
  }
  
  
    private boolean isNewFrameworkPanelHandlerList() {
      return iNewFrameworkPanelHandlerMap != null;
    }
  
    /**
     * Creates the handler map on first use.
     */
    private void checkNewFrameworkPanelHandlerList() {
      if (iNewFrameworkPanelHandlerMap == null) {
        iNewFrameworkPanelHandlerMap = new HashMap<String, WBNewFrameworkPanelHandler>();
      }
    }
  
  /**
   * Asks about unsaved changes only when Save is enabled, then lets an active new-framework panel
   * approve before pRunnable runs; a refusal at either step skips it.
   */
  public void requestForClose(final Runnable pRunnable) {
    if (getSaveButtonStatus()) {
      if (isAllowedToClose() == false) {
        return;
      }
    }
    WBNewFrameworkPanelHandler lActiveNewFrameworkPanelHandler = getNewFrameworkPanelHandlerActive();  
    if (lActiveNewFrameworkPanelHandler != null) {
      lActiveNewFrameworkPanelHandler.getPanel().requestForClose(pRunnable);
    } else {
      pRunnable.run();
    }
  }
  
  
  /**
   * Same as requestForClose, except that discarding the changes reloads the object.
   */
  public void requestForChange(final Runnable pRunnable) {
    if (getSaveButtonStatus()) { 
      if (isAllowedToChange() == false) {
        return;
      }
    }  
    WBNewFrameworkPanelHandler lActiveNewFrameworkPanelHandler = getNewFrameworkPanelHandlerActive();  
    if (lActiveNewFrameworkPanelHandler != null) { 
      lActiveNewFrameworkPanelHandler.getPanel().requestForChange(pRunnable);
    } else {
      pRunnable.run();
    }
  } 
  
  /**
   * Uses getSaveButtonStatusAny. Returns false when that reports nothing unsaved, leaving the
   * caller to go on. Otherwise it handles the question itself and returns true, running pRunnable
   * after a successful save or after discarding. Saving uses saveDialog when a dialog is open.
   */
  public boolean requestForChangeTable(final Runnable pRunnable) {
    if (getSaveButtonStatusAny()) { 
      String lOption =  showNotSavedWarningDialogYesNoCancel(); 
      if (lOption.equals(YES_OPTION)) {
        if (getCurrentDialog() != null) {
          saveDialog();   
          clearAllSaveButtonStatus();
        } else {
          save(false);
        }
        if (getSaveStatus()) {
          pRunnable.run();
        } 
      } else if (lOption.equals(NO_OPTION)) {
        clearAllSaveButtonStatus();
        pRunnable.run();
      }
    } else {
      return false;
    }
    return true;
  }
  
  /**
   * True means stopping is held back: a WBNewFrameworkFormStateController handles the question
   * with pRunnable, Cancel refuses, and a failed save refuses. False means nothing unsaved, No, or
   * a successful save.
   */
  public boolean requestForStopApp(final Runnable pRunnable) {
    if (getSaveButtonStatus() == false) {
      return false;
    }
    if (this instanceof WBNewFrameworkFormStateController) {
      ((WBNewFrameworkFormStateController)this).isFormStateChangeAllowed(pRunnable, null);
      return true;
    } else {
      String lOption =  showNotSavedWarningDialogYesNoCancel(); 
      if (lOption.equals(YES_OPTION)) {
        save(false);
        if (getSaveStatus() == false) {
          return true;
        }
      } else if (lOption.equals(CANCEL_OPTION)) {
        return true;
      }
    }
    return false;
  }

  
  /**
   * Returns the first handler whose panel exists, has data for saving and is active; HashMap order
   * is unspecified, so with several such handlers any one may be returned.
   */
  public WBNewFrameworkPanelHandler getNewFrameworkPanelHandlerActive() {
    if (iNewFrameworkPanelHandlerMap != null) {
      for (WBNewFrameworkPanelHandler lWbNewFrameworkPanelHandler : iNewFrameworkPanelHandlerMap.values()) {
        if ((lWbNewFrameworkPanelHandler.getPanel() != null) && (lWbNewFrameworkPanelHandler.hasDataForSaving()) && lWbNewFrameworkPanelHandler.getPanel().isActive()) {
          return lWbNewFrameworkPanelHandler;
        }
      }
    }
    return null;
  }
  
  
  
  /**
   * Returns the handler stored under the key's name, creating and storing one with the key's
   * hasDataForSaving setting on first request.
   */
  public WBNewFrameworkPanelHandler getNewFrameworkPanelHandler(WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit pKey) {
    checkNewFrameworkPanelHandlerList();

    WBNewFrameworkPanelHandler lWbNewFrameworkPanelHandler = iNewFrameworkPanelHandlerMap.get(pKey.getName());
    if (lWbNewFrameworkPanelHandler == null) {
      lWbNewFrameworkPanelHandler = new WBNewFrameworkPanelHandler();
      lWbNewFrameworkPanelHandler.setHasDataForSaving(pKey.hasDataForSaving());
      iNewFrameworkPanelHandlerMap.put(pKey.getName(), lWbNewFrameworkPanelHandler);
    }
    
    return lWbNewFrameworkPanelHandler;
  }
  
  
  /**
   * Drops the map when it becomes empty, so the null checks elsewhere treat it as absent.
   */
  public void removeNewFrameworkPanelHandler(String pKey) {
    checkNewFrameworkPanelHandlerList();

    iNewFrameworkPanelHandlerMap.remove(pKey);
    
    if (iNewFrameworkPanelHandlerMap.isEmpty()) {
      iNewFrameworkPanelHandlerMap = null;
    }
  }

  
  /**
   * Listeners are called in registration order after each reloadAndRequeryMaske.
   */
  public void addRequeryListener(BasicControllerRequeryListener pRequeryListener) {
    if (iRequeryListenerList == null) {
      iRequeryListenerList = new ArrayList<>();
    }
    iRequeryListenerList.add(pRequeryListener);
  }
  
  public void removeRequeryListener(BasicControllerRequeryListener pRequeryListener) {
    if (iRequeryListenerList != null) {
      iRequeryListenerList.remove(pRequeryListener);
    }
  }
  
  /**
   * Yes/No delete confirmation built from the AbstractController resource texts; only Yes gives
   * true.
   */
  public boolean showAskForDeleteMessageBox() {
    ResourceBundle abstractResources = AbstractController.getResourcesAbstract();  
    String messageBody = abstractResources.getString("messagebox.question.delete.body");
    String messageTitle = abstractResources.getString("messagebox.question.delete.title");
    String antwort = showYesNoMessageBox(messageBody, messageTitle);
    if (antwort.equals(AbstractController.YES_OPTION)) {
      return true;
    }
    return false;
  }
  
  /**
   * Modus, in dem die Maske Adressen oder Bewohner an ein anderes Programm uebertraegt. Dieses Programm
   * uebertraegt an keines: es gibt keinen Modus (null).
   */
  public String getTransmissionMode() {
    return null;
  }

  public boolean isAmbulantGestartet() {
    return DanAmbulant.isAnyLicenceAmbulantValid();
  }
  
  /**
   * Adds each extra message on its own line. Example: body B with extras X and Y gives B, a
   * newline, then X and Y each followed by a newline; with extra-only set, only the X and Y lines
   * remain. No extras give the body plus one newline, or an empty string with extra-only.
   */
  protected String addExtraMessage(DanRowValidationException ex, String messageBody ) {
    String lExtraMessage = "";
    if(ex.getExtraMessageList() != null) {
      StringBuilder lBuilder = new StringBuilder();
      for(String lMessage : ex.getExtraMessageList()) {
        lBuilder.append(lMessage);
        lBuilder.append("\n");
      }
      lExtraMessage = lBuilder.toString();
    }
    
    String lReturnMessage = "";
    if(ex.isExtraMessageOnly()) {
      lReturnMessage = lExtraMessage;
    } else {
      lReturnMessage = messageBody + "\n" + lExtraMessage;
    }
    
    return lReturnMessage;
  }
  
  /**
   * Ctrl+S saves only when the toolbar's Save button is enabled.
   */
  public void doActionKeyCtrlS() {
    if (getToolbarStatus().isSaveButtonEnabled()) {
      save(false);
    }
  }
  
  public BasicDisplayTabNameChangeHandler buildBasicDisplayTabNameChangeHandler() {
    return null;
  }

  /**
   * Once set, isModifyAllowed() and isModifyAllowed(int) return false.
   */
  public void setMaskReadOnly() {
    iMaskReadOnly = Boolean.TRUE;
  }
  
  public Boolean getReadOnly() {
    return iMaskReadOnly;
  }
  
  /**
   * Caches the answer of the first successful call. The result is true when Rahmenstruktur
   * Tagespflege Massnahme entries exist, or else when at least one group Massnahme is valid at the
   * start of today. If the query throws, nothing is cached and the next call queries again.
   */
  public static class RahmenstrukturTagespflegeVisibility {

    private Boolean iCanBeVisible;
    
    public boolean canBeVisible() throws Exception {
      if(iCanBeVisible == null) {
        iCanBeVisible = canBeVisibleInternal();
      }
      return iCanBeVisible;
    }
    
    private boolean canBeVisibleInternal() throws Exception {
      ArrayList<Massnahme> lRahmenstrukturTagespflege = Massnahme.queryRahmenstrukturTagespflege(false);
      if(lRahmenstrukturTagespflege.isEmpty()) {
        ArrayList<Massnahme> lGruppenMassnahmen = Massnahme.queryGruppenMassnahmen(false);
        if(!lGruppenMassnahmen.stream().anyMatch(lMassnahme -> DanDate.liegtZwischen(Uhr.getTime().getStartOfDay(), lMassnahme.getGueltigVon(), lMassnahme.getGueltigBis()))) {
          return false;
        }
      }
      return true;
    }
  }
  
  private RahmenstrukturTagespflegeVisibility iRahmenstrukturTagespflegeVisibility;
  
  /**
   * Created lazily and kept per controller, so the cached answer is reused by later calls.
   */
  public RahmenstrukturTagespflegeVisibility getRahmenstrukturTagespflegeVisibility() {
    if(iRahmenstrukturTagespflegeVisibility == null) {
      iRahmenstrukturTagespflegeVisibility = new RahmenstrukturTagespflegeVisibility();
    }
    return iRahmenstrukturTagespflegeVisibility;
  }

}
