package dan.controlling;

import dan.application.Application;
import dan.application.ApplicationFrame;
import dan.application.ApplicationToolbarStatus;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.display.BasicDisplay;
import dan.controlling.errorInfoHandling.DanDialogOptions;
import dan.controlling.errorInfoHandling.DefaultDanDialogOptions;
import dan.controlling.errorInfoHandling.DefaultDanDialogOptionsNotSavedYesCancel;
import dan.controlling.errorInfoHandling.DefaultDanDialogOptionsNotSavedYesNoCancel;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.database.DanConnection;
import dan.database.StammdatenQueryHandler;
import dan.database.User;
import dan.exceptionHandling.DanDateException;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanIllegalUserOperationException;
import dan.exceptionHandling.DanNumberFormatException;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.exceptionHandling.database.DanAbortException;
import dan.exceptionHandling.database.DanFibuException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanQueryException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.exceptionHandling.database.DanSQLException;
import dan.exceptionHandling.database.DanTableValidationException;
import dan.project.behindertenhilfe.DanBehindertenhilfe;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanProgram;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.BooleanFlag;
import dan.util.logging.DanLogger;
import dan.util.telematik.TIServiceRestException;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

/**
 * Mutterklasse der aplikationsspezifischen Controller.
 * 
 */
public abstract class AbstractController implements SystemProperties {

  /**
   * This bundle is loaded while the class is initialized, so the activated program must already be
   * set before AbstractController is first used. The FIBU_* constants below read from it at that
   * same time.
   */
  protected static ResourceBundle abstractResources = getResourcesAbstract();

  public static ResourceBundle getResourcesAbstract() {
    return DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.abstractController");
  }

  public static final String YES_OPTION = ApplicationFrame.YES_OPTION;
  public static final String NO_OPTION = ApplicationFrame.NO_OPTION;
  public static final String OK_OPTION = ApplicationFrame.OK_OPTION;
  public static final String SAVE_OPTION = ApplicationFrame.SAVE_OPTION;
  public static final String CANCEL_OPTION = ApplicationFrame.CANCEL_OPTION;

  public static final String FIBU_NR_CHANGED = abstractResources.getString("messagebox.info.fibuKontoNrChanged.body");

  public static final String FIBU_NR_DELETED = abstractResources.getString("messagebox.info.fibuKontoNrDeleted.body");

  protected String currentActivatedTab = null;

  // Ergebnis des letzten Speicherns, false wenn das Speichern nicht erfolgreich war
  public static boolean saveStatus = true;
  
  
  protected ApplicationToolbarStatus iToolbarStatus;

  /**
   * Letzte Nutzer-Reaktion auf eine Löschen-Anfrage merken
   */
  protected boolean lastUserReactionOnDelete = true;

  protected boolean saveAllButtonEnabled = false;

  protected boolean saveDetailDataButtonEnabled = false;

  protected boolean saveDetailDataListButtonEnabled = false;

  private BooleanFlag ignoreSaveEvents = new BooleanFlag();
  private BooleanFlag ignoreSaveDetailDataEvents = new BooleanFlag();
  private boolean iAllowAllSaveEvent = false;

  /**
   * true, solange an einem neu angelegten DetailData gearbeitet wird
   */
  protected boolean isWorkingWithNewDetailData = false;

  private AbstractController iDialogFromController;
  
  
  /**
   * Erzeugt einen Controller und verbindet den Toolbar-Status mit der Toolbar
   * des Anwendungsfensters, sofern vorhanden.
   */
  public AbstractController() {
    // The connection mode check runs before any toolbar wiring, so every controller is created
    // only after it has passed.
    ApplicationServerDBConnectionMode.getInstance().check();

    ApplicationFrame frame = null;

    if (Application.isInstance()) {
      frame = Application.getInstance().getApplicationFrame();
    }

    // Without an application frame, for example when there is no Application instance, the toolbar
    // status is given a null toolbar. This means iToolbarStatus is never null.
    if (frame != null) {
      iToolbarStatus = new ApplicationToolbarStatus(frame.getToolbar());
    } else {
      iToolbarStatus = new ApplicationToolbarStatus(null);
    }
  }

  public Mandant getCurrentMandant() {
    return Application.getInstance().getCurrentUser().getCurrentMandant();
  }

  public User getCurrentUser() {
    return Application.getInstance().getCurrentUser();
  }
  /**
   * Abfrage ob Ändern erlaubt oder nicht; Wirkung in der konkreten Klasse.
   * 
   * @return <code>true</code>, wenn Ändern erlaubt
   */
  abstract public boolean isModifyAllowed();

  /**
   * Abfrage ob Ändern erlaubt oder nicht
   * 
   * @return <code>true</code>, wenn Ändern erlaubt
   */
  public boolean isModifyAllowed(DanUserAuthorization statPflegeRecht) {
    return Application.hasModifyRights(statPflegeRecht);
  }

  /**
   * Abfrage ob Ansehen erlaubt oder nicht
   * 
   * @return <code>true</code>, wenn Ansehen erlaubt
   */
  public boolean isDisplayAllowed(DanUserAuthorization statPflegeRecht) {
    return Application.hasReadRights(statPflegeRecht);
  }
  
  /**
   * Abfrage, ob die allgemeinen Tulipan-Felder angezeigt werden dürfen.
   * 
   * Rückgabewert:
   * 
   * true: - Tulipan-Version aktiv, oder Abrechnungslizenz vorhanden und Benutzer hat
   * Ansehens-Recht auf Tulipan-Felder
   * 
   * false: - sonst
   */
  public boolean isTulipanFieldsDisplayAllowed() {
    return isTulipanFieldsDisplayAllowedStatic();
  }
  
  public static boolean isTulipanFieldsDisplayAllowedStatic() {
    if (DanProgram.TulZZ2.isActive()) {
      return true;
    }
    
    // The display check also accepts the Behindertenhilfe billing licence. The modify check below
    // accepts only the ambulant billing licence.
    if (!DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.AMBULANT_ABRECHNUNG).isValid() &&
        !DanBehindertenhilfe.isLicenceAbrechnungValid()) {
      return false;
    }
    return Application.hasReadRights(StatPflegeRechte.EXEC_TULIPAN_FELDER);
  }

  /**
   * Abfrage, ob die allgemeinen Tulipan-Felder geändert werden dürfen.
   * 
   * Rückgabewert:
   * 
   * true: - Tulipan-Version aktiv, oder Abrechnungslizenz vorhanden und Benutzer hat
   * Änderungsrecht auf Tulipan-Felder
   * 
   * false: - sonst
   */
  public boolean isTulipanFieldsModifyAllowed() {
    if (DanProgram.TulZZ2.isActive()) {
      return true;
    }
    if (!DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.AMBULANT_ABRECHNUNG).isValid()) {
      return false;
    }
    return Application.hasModifyRights(StatPflegeRechte.EXEC_TULIPAN_FELDER);
  }

  /**
   * zeigt den ersten Datensatz des BusinessObjects im Display
   */
  abstract public void first();

  /**
   * zeigt den nächsten Datensatz des BusinessObjects im Display
   */
  abstract public void next();

  /**
   * zeigt den vorhergehenden Datensatz des BusinessObjects im Display
   */
  abstract public void previous();

  /**
   * zeigt den letzten Datensatz des BusinessObjects im Display
   */
  abstract public void last();

  /**
   * legt neuen Eintrag in Daten-Model an
   */
  abstract protected void newData();

  /**
   * legt ein neues DetailData an
   */
  public abstract void newDetailData();

  /**
   * @return <code>true</code>, wenn an einem neu angelegten DetailData gearbeitet wird, sonst <code>false</code>
   */
  public boolean isNewDetailData() {
    return isWorkingWithNewDetailData;
  }

  /**
   * Überlagerte Methode zum Drucken des aktuellen DetailDatas.
   * 
   * Standardmässig nichts.
   */
  public void printDetailData() {

  }

  /**
   * Überlagerte Methode zum Kopieren des aktuellen DetailDatas.
   * 
   * Standardmässig nichts.
   * 
   * @return <code>true</code> -> wenn DetailData wirklich kopiert wurde, sonst
   *         <code>false</code>
   */
  public boolean copyDetailData() {
    return false;
  }

  /**
   * speichert aktuellen Zustand des Daten-Models
   * 
   * @param isFailOnConfirm
   */
  public abstract void save(final boolean isFailOnConfirm);

  /**
   * nimmt aktuelle Änderungen nicht in Daten-Model auf -> letzter Zustand
   */
  public void cancel() {
  }

  /**
   * Fragt den Benutzer, ob der aktuelle Eintrag gelöscht werden soll.
   * 
   * @return <code>true</code>, wenn der Benutzer mit Ja geantwortet hat
   */
  public boolean delete() {
    String antwort;

    String messageBody = abstractResources.getString("messagebox.question.delete.body");
    String messageTitle = abstractResources.getString("messagebox.question.delete.title");

    antwort = showYesNoMessageBox(messageBody, messageTitle);

    // The answer is remembered in lastUserReactionOnDelete, so later steps can ask for it through
    // getLastUserReactionOnDelete without showing the dialog again.
    if (antwort.equals(YES_OPTION)) {
      lastUserReactionOnDelete = true;
    } else {
      lastUserReactionOnDelete = false;
    }
    return lastUserReactionOnDelete;
  }

  public boolean getLastUserReactionOnDelete() {
    return lastUserReactionOnDelete;
  }

  public abstract void deleteDetailData();

  /**
   * @return Name des aktuell aktiven Tabs
   */
  @Deprecated
  public String getCurrentActivatedTab() {
    return currentActivatedTab;
  }

  /**
   * merkt sich den aktuell aktiven Tab und stößt die Garbage Collection an
   */
  public void setCurrentActivatedTab(String tabName) {
    currentActivatedTab = tabName;
    DanGarbageCollect.garbageCollectOld();
  }

  /**
   * @param tabName
   * @return <code>true</code>, wenn tabName (ohne führende/folgende Leerzeichen) der aktive Tab ist
   */
  public boolean isCurrentActivatedTab(String tabName) {
	 // When no tab has been recorded yet, this returns true only for a null tabName. A non-null
	 // currentActivatedTab together with a null tabName throws a NullPointerException.
	 if (currentActivatedTab != null) {
		 return currentActivatedTab.trim().equals(tabName.trim());
	 } else {
		 return currentActivatedTab == tabName;
	 }
  }

  /**
   * hebt alle Verhinderungen von Save-Events auf, falls pAllow <code>true</code> ist (Sinn:
   * bei komplettem Abbruch von Speicherevents wieder die Speichermöglichkeit bewahren)
   *
   * @param pAllow <code>true</code> erlaubt allem seinen Lauf
   */
  public void setAllowAllSaveEvents(boolean pAllow) {
    iAllowAllSaveEvent = pAllow;
  }

  /**
   * setzt Flag, so dass Save-Events danach (bis <code>false</code>) ignoriert
   * werden. Dieses Flag ist unabhängig von den SaveDetailData-Flags.
   * 
   * Set Ignore save events.
   *
   * @param pFlag the new ignore save events
   */
  public void setIgnoreSaveEvents(boolean pFlag) {
    ignoreSaveEvents.set(pFlag);
  }

  /**
   * Ignore save events.
   *
   * @param pRun the p run
   */
  public void ignoreSaveEvents(RunnableWithException pRun) {
    // The flag is cleared in finally, so it is reset even when the runnable fails. Checked
    // exceptions are rethrown wrapped in DanWrappedRunTimeException, which findAndShowErrorMessage
    // unwraps again.
    try {
      setIgnoreSaveEvents(true);
      pRun.runWrapped();
    } catch (Exception pEx) {
      throw new DanWrappedRunTimeException(pEx);
    } finally {
      setIgnoreSaveEvents(false);
    }
  }

  /**
   * hebt alle Verhinderungen von Save-Events auf, falls iAllowAllSaveEvent <code>true</code> ist
   * (Sinn: bei komplettem Abbruch von Speicherevents wieder die Speichermöglichkeit bewahren)
   *
   * @return <code>false</code> erlaubt allem seinen Lauf
   */
  public boolean ignoreSaveEvents() {
    // When iAllowAllSaveEvent is set, it overrides both ignore flags, so save events go through
    // even while ignoreSaveEvents was set and never reset.
    if (iAllowAllSaveEvent) {
      return false;
    } else {
      return ignoreSaveEvents.isSet();
    }
  }

  /**
   * setzt Flag, so dass SaveDetailData-Events danach (bis <code>false</code>) ignoriert
   * werden.
   *
   * @param pFlag
   */
  public void setIgnoreSaveDetailDataEvents(boolean pFlag) {
    ignoreSaveDetailDataEvents.set(pFlag);
  }

  /**
   * hebt alle Verhinderungen von Save-Events auf, falls iAllowAllSaveEvent <code>true</code> ist
   * (Sinn: bei komplettem Abbruch von Speicherevents wieder die Speichermöglichkeit bewahren)
   *
   * @return <code>false</code> erlaubt allem seinen Lauf
   */
  public boolean ignoreSaveDetailDataEvents() {
    if (iAllowAllSaveEvent) {
      return false;
    } else {
      return ignoreSaveDetailDataEvents.isSet();
    }
  }

  public void resetSaveAndDetailEvents() {
    ignoreSaveEvents.reset();
    ignoreSaveDetailDataEvents.reset();
  }

  /**
   * Sind die Daten akzeptabel für die DB?
   *
   * @return saveStatus
   */
  public boolean getSaveStatus() {
	
    // During an unconditional logout, saving always counts as successful, so the logout is not
    // held back. All the button getters below return false for the same reason.
    if (Application.getUnconditionalLogout()) { 
      return true; 
    }
    
    return saveStatus;
  }

  /**
   * @param newStatus 
   */
  public void setSaveStatus(boolean newStatus) {
    saveStatus = newStatus;
  }
  
  /**
   * Prüft, ob der Speichern-Button der Toolbar aktiv ist.
   * 
   * @return <code>true</code> speichern ist freigegeben 
   */
  public boolean getSaveButtonStatus() {
    if (Application.getUnconditionalLogout()) { 
      return false; 
    }
    
    return iToolbarStatus.isSaveButtonEnabled();
  }

  public abstract void setSaveButtonStatus(boolean enabled);

  public abstract void setSaveAllButtonStatus(boolean enabled);

  /**
   * Gibt zurück, ob der Save all Button im Menü gedrückt werden kann oder nicht.
   *
   * @return <code>true</code> Save all Button ist aktiv
   */
  public boolean getSaveAllButtonStatus() {
    if (Application.getUnconditionalLogout()) { 
      return false; 
    }
    return saveAllButtonEnabled;
  }

  /**
   * Gibt zurück, ob der Save Detaildata List Button im Menü gedrückt werden kann oder nicht.
   *
   * @return <code>true</code> Save Detaildata List Button ist aktiv
   */
  public boolean getSaveDetailDataListButtonStatus() {
    if (Application.getUnconditionalLogout()) { 
      return false; 
    }
    
    return saveDetailDataListButtonEnabled;
  }

  /**
   * Gibt zurück, ob der Save Detaildata Button im Menü gedrückt werden kann oder nicht.
   *
   * @return <code>true</code> Save Detaildata Button ist aktiv
   */
  public boolean getSaveDetailDataButtonStatus() {
    if (Application.getUnconditionalLogout()) { 
      return false; 
    }
    return saveDetailDataButtonEnabled;
  }

  /**
   * Setzt den Flag-Wert saveDetailDataListButtonEnabled und den Status des
   * Save Detaildata Buttons, sofern SaveDetailData-Events nicht ignoriert werden.
   * 
   * @param flag the new save detail data list button status
   * @see {@link AbstractController#setSaveDetailDataButtonStatus}
   */
  public void setSaveDetailDataListButtonStatus(boolean flag) {
    if (ignoreSaveDetailDataEvents()) { 
      return; 
    }
    // When detail events are being ignored, neither the flag nor the detail button changes. If
    // they are not ignored, the list flag is set and the detail button follows the same value.
    saveDetailDataListButtonEnabled = flag;
    setSaveDetailDataButtonStatus(flag);
  }

  /**
   * Regelt, ob Änderungen des aktuellen DetailData abgespeichert werden können.
   * 
   * @param enabled für DetailData, ob abgespeichert nun verfügbar
   * @see {@link AbstractController#setSaveDetailDataListButtonStatus}
   */
  public abstract void setSaveDetailDataButtonStatus(boolean enabled);

  /**
   * Prüft, ob irgendein Speichern-Status aktiv ist.
   * 
   * @return <code>true</code> speichern ist freigegeben
   * 
   * @see {@link AbstractController#getSaveDetailDataListButtonStatus}
   * @see {@link AbstractController#getSaveDetailDataButtonStatus}
   * @see {@link AbstractController#getSaveButtonStatus}
   */
  public boolean getSaveButtonStatusAny() {
    if (Application.getUnconditionalLogout()) { 
      return false; 
    }
    // This is true as soon as one of the three save states is enabled.
    return iToolbarStatus.isSaveButtonEnabled() || getSaveDetailDataButtonStatus() || getSaveDetailDataListButtonStatus();
  }

  /**
   * Prüft, ob alle Speichern-Status aktiv sind.
   * 
   * 
   * @return <code>true</code> speichern ist freigegeben
   * 
   * @see {@link AbstractController#getSaveDetailDataListButtonStatus}
   * @see {@link AbstractController#getSaveDetailDataButtonStatus}
   * @see {@link AbstractController#getSaveButtonStatus}
   */
  public boolean getSaveButtonStatusAll() {
    if (Application.getUnconditionalLogout()) { 
      return false; 
    }
    // This is true only when all three save states are enabled at the same time.
    return iToolbarStatus.isSaveButtonEnabled() && getSaveDetailDataButtonStatus() && getSaveDetailDataListButtonStatus();
  }

  /**
   * Updates Save Buttons Status
   */
  protected abstract void updateButtonStatus();

  public StammdatenQueryHandler getStammdatenQueryHandler() {
    StammdatenQueryHandler lHandler = null;
    // If the factory fails, the error is shown to the user and null is returned, so callers must
    // handle a null handler.
    try {
      lHandler = DanFactory.getStammdatenQueryHandler();
    } catch (Exception ex) {
      this.findAndShowErrorMessage(ex);
    }
    return lHandler;
  }

  /**
   * @return aktuelle Datenbankverbindung der Anwendung
   */
  public DanConnection getDanConnection() {
    return Application.getInstance().getDanConnection();
  }

  public static void showErrorMessage(String messageBody, Window owner, Exception pException) {
    showErrorMessage(messageBody, abstractResources.getString("messagebox.error.exception.title"), owner, pException);
  }

  public static void showErrorMessage(String messageBody, String messageTitle, Window owner, Exception pException) {
    Object[] options = { OK_OPTION };

    ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptions(owner, messageBody, messageTitle, 4, null, options,
        options[0], pException));
  }

  public void findAndShowErrorMessage(Exception pEx) {
    findAndShowErrorMessage(pEx, getBasicWindow());
  }

  public void findAndShowErrorMessage(Exception pEx, Window pOwner) {
    // eingepackte Ursachen auspacken
    while ((pEx instanceof InvocationTargetException && ((InvocationTargetException) pEx).getCause() instanceof Exception) ||
           (pEx instanceof DanWrappedRunTimeException && ((DanWrappedRunTimeException) pEx).getCause() instanceof Exception)) {
      pEx = (Exception)pEx.getCause();
    }

    try {
      // Any ignore flag for save or detail events that was set before the failure is cleared
      // first, so a failed save does not leave the toolbar permanently deaf to later save events.
      resetSaveAndDetailEvents();

      // The order of the branches matters: subclasses must be tested before their supertypes. For
      // example, DanValidationException comes after the field, row and table variants, and
      // DanException comes last but one, so each case gets its own dialog instead of the generic
      // one.
      if (pEx instanceof DanAbbruchException || pEx instanceof DanAbortException) {
        ErrorHandling.printStackTraceOfException(pEx, false);
      } else if (pEx instanceof DanFibuException) {
        ErrorHandling.printStackTraceOfException(pEx, false);

        // Only reason code 1 restores the Fibu number. Every other DanFibuException is only
        // logged, with no dialog.
        if (((DanFibuException) pEx).getReason() == 1) {
          restoreFibuNr();
        }
      } else if (pEx instanceof DanFieldValidationException) {
        ErrorHandling.printStackTraceOfException(pEx, false);
        showErrorMessage((DanFieldValidationException) pEx, requestFieldFocus((DanFieldValidationException) pEx), pOwner);
      } else if (pEx instanceof DanRowValidationException) {
        ErrorHandling.printStackTraceOfException(pEx, false);
        showErrorMessage((DanRowValidationException) pEx, pOwner);
      } else if (pEx instanceof DanTableValidationException) {
        ErrorHandling.printStackTraceOfException(pEx, false);
        showErrorMessage((DanTableValidationException) pEx, pOwner);
      } else if (pEx instanceof DanValidationException) {
        ErrorHandling.printStackTraceOfException(pEx, false);
        showErrorMessage((DanValidationException) pEx, pOwner);
      } else if (pEx instanceof DanIllegalUserOperationException) {
        showErrorMessage((DanIllegalUserOperationException) pEx, pOwner);
      } else if (pEx instanceof DanDateException) {
        ErrorHandling.printStackTraceOfException(pEx, false);
        showErrorMessage((DanDateException) pEx, pOwner);
      } else if (pEx instanceof DanNumberFormatException) {
        ErrorHandling.printStackTraceOfException(pEx, false);
        showErrorMessage((DanNumberFormatException) pEx, pOwner);
      } else if (pEx instanceof DanSQLException) {
        showErrorMessage((DanSQLException) pEx, pOwner);
      } else if (pEx instanceof TIServiceRestException) {
        showErrorMessage((TIServiceRestException) pEx, pOwner);
      } else if (pEx instanceof DanQueryException) {
        showErrorMessage((DanQueryException) pEx, pOwner);
      } else if (pEx instanceof DanException) {
        showErrorMessage((DanException) pEx, pOwner);
      } else {
        showErrorMessage(pEx, pOwner);
      }
    } catch (DanAbortException e) {
      throw e;
    } catch (Exception e) {
      ErrorHandling.printStackTraceOfException(e);
    }
  }

  /**
   * requestFieldFocus - implement whatever is needed to inform user about field in error! Make
   * sure, field name is correct!
   *
   * @param ex the ex
   * @return default field name
   */
  abstract protected String requestFieldFocus(DanFieldValidationException ex);

  /**
   * refreshes current Display
   * (e.g. values are already deleted)
   * only works with current object
   * does not work with DetailData
   */
  public abstract void updateMask();

  abstract public void restoreFibuNr();
  
  public static void showAssertMessageNonBlocking(AssertionError pAssert) {
    DanLogger.getLogger().error(pAssert.getMessage(), pAssert);
    // The message box is only shown outside test operation. In test operation the assertion is
    // only logged.
    if (!DanProgram.isFestTestBetrieb() && !DanProgram.isTestBetrieb()) { 
      ErrorInfoHandling.showDanMessageBoxOk(pAssert.getMessage(), "DEL Taste Problem - QRS melden",null);
    }
  }
  
  public static void showErrorMessage(Exception pEx, Window pOwner) {
    // Validation exceptions are logged without the second flag set, and all other exceptions with
    // it set.
    ErrorHandling.printStackTraceOfException(pEx, !(pEx instanceof DanValidationException));

    String messageTitle = abstractResources.getString("messagebox.error.exception.title");
    String messageBody = abstractResources.getString("messagebox.error.exception.body") + 
      ": \n" + ErrorHandling.getExceptionMessage(pEx);

    showErrorMessage(messageBody, messageTitle, pOwner, pEx);
  }

  private void showErrorMessage(DanException ex, Window owner) {
    ErrorHandling.showErrorMessage(ex, owner);
  }

  private void showErrorMessage(DanValidationException ex, Window owner) {
    ErrorHandling.showErrorMessage(ex, owner);
  }

  protected void showErrorMessage(DanDateException ex, Window owner) {
    ErrorHandling.showErrorMessage(ex, owner);
  }

  protected void showErrorMessage(DanNumberFormatException ex, Window owner) {
    ErrorHandling.showErrorMessage(ex, owner);
  }

  abstract protected void showErrorMessage(DanRowValidationException ex, Window owner);

  protected void showErrorMessage(DanIllegalUserOperationException ex, Window owner) {
    ErrorHandling.showErrorMessage(ex, owner);
  }

  protected void showErrorMessage(DanQueryException ex, Window owner) {
    ErrorHandling.showErrorMessage(ex, owner);
  }

  protected void showErrorMessage(DanTableValidationException ex, Window owner) {
    ErrorHandling.showErrorMessage(ex, owner);
  }

  /**
   * @param ex the ex
   * @param fieldName the field name
   * @param owner the owner
   */
  protected void showErrorMessage(DanFieldValidationException ex, String fieldName, Window owner) {
    ErrorHandling.showErrorMessage(ex, fieldName, owner);
  }

  protected void showErrorMessage(DanSQLException ex, Window owner) {
    ErrorHandling.showErrorMessage(ex, owner);
  }

  protected void showErrorMessage(TIServiceRestException ex, Window owner) {
    ErrorHandling.showErrorMessage(ex, owner);
  }

  /**
   * Gets the current frame title.
   *
   * @return the current frame title
   */
  abstract protected String getCurrentFrameTitle();
  
  /**
   * Gets the basic display.
   *
   * @return the basic display
   */
  abstract public BasicDisplay getBasicDisplay();
  
  /**
   * Zeigt ggf. Warndialog mit Speicheroptionen
   * 
   * @return true, wenn erfolgreich gespeichert wurde und die aktuelle Operation
   *         fortgesetzt werden kann, false, wenn der Benutzer gemerkt hat, dass er
   *         die aktuelle operation noch nicht durchführen kann.
   */
  public final boolean showNotSavedWarningDialogWithSaveYesNoCancel() {
    return showNotSavedWarningDialogWithSaveOptions(new DefaultDanDialogOptionsNotSavedYesNoCancel(this));
  }
  
  /**
   * Zeigt ggf. Warndialog mit Speicheroptionen
   * 
   * @return true, wenn erfolgreich gespeichert wurde und die aktuelle Operation
   *         fortgesetzt werden kann, false, wenn der Benutzer gemerkt hat, dass er
   *         die aktuelle operation noch nicht durchführen kann.
   */
  public final boolean showNotSavedWarningDialogWithSaveOptions(DanDialogOptions pOptions) {
    // A dialog is only shown when there are unsaved changes, that is, when the save button is
    // enabled. Otherwise the operation may continue at once and the method returns true.
    if (getSaveButtonStatus()) {
      String lOption = (String) ErrorInfoHandling.showDanMessageBox(pOptions);
      // Any answer other than yes or cancel, in practice no, discards the changes. The business
      // object is reloaded and save-all is switched off. This cast assumes every controller that
      // reaches this point is a BasicController.
      if (!lOption.equals(YES_OPTION)) {
        if (lOption.equals(CANCEL_OPTION)) {
          return false;
        }
        
        // Daten neu lesen
        ((BasicController)this).refreshBusinessObject();
        this.setSaveAllButtonStatus(false);
        
      } else {
        // The save result is read from saveStatus and not from a return value. That field is
        // static, so it holds the outcome of the last save made by any controller.
        save(false);
        
        // Wenn das Speichern nicht erfolgreich war:
        if (!getSaveStatus()) {
          return false;
        }
      }
    }
    return true;
  }
  
  /**
   * Zeigt den Warndialog "nicht gespeichert" mit ja/nein/abbrechen an.
   * 
   * @return String selektierter Button
   */
  public String showNotSavedWarningDialogYesNoCancel() {
    return (String) ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptionsNotSavedYesNoCancel(this));
  }
  
  /**
   * Zeigt den Warndialog "nicht gespeichert" mit ja/abbrechen an.
   * 
   * @return String selektierter Button
   */
  public final String showNotSavedWarningDialogYesCancel() {
    return (String) ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptionsNotSavedYesCancel(this));
  }
  
  /**
   * @return Titel der Warnung "nicht gespeichert"
   */
  public final String getNotSavedWarningTitle() {
    return abstractResources.getString("messagebox.warning.notSaved.title");
  }
  
  /**
   * @return Text der Warnung "nicht gespeichert" mit dem aktuellen Maskentitel
   */  
  public final String getNotSavedWarningBody() {
    String messageBody = abstractResources.getString("messagebox.warning.notSaved.body2"); 
    
    // Every occurrence of the placeholder <Maske> in the resource text is replaced by the current
    // frame title.
    messageBody = messageBody.replace("<Maske>", getCurrentFrameTitle());
    return messageBody;
  }

  /**
   * Diese Methode zeigt eine Messagebox mit ja/nein/abbrechen - Button an
   */
  public static String showYesNoCancelMessageBox(String messageBody, String messageTitle, Window owner, Object initialButtonText) {
    Object[] options = { YES_OPTION, NO_OPTION, CANCEL_OPTION };

    return (String) ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptions(owner, messageBody, messageTitle, 3, null,
        options, initialButtonText, null));
  }

  /**
   * Shows Yes Cancel Message Box
   *
   * @param messageBody the message body
   * @param messageTitle the message title
   * @param owner the owner
   * @param initialButtonText the initial button text
   * @return [yes, cancel]
   */
  public static String showYesCancelMessageBox(String messageBody, String messageTitle, Window owner, Object initialButtonText) {
    Object[] options = { YES_OPTION, CANCEL_OPTION };

    return (String) ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptions(owner, messageBody, messageTitle, 3, null,
        options, initialButtonText, null));
  }

  /**
   * Diese Methode zeigt eine Messagebox mit den übergebenen Buttons an
   * 
   * @param messageBody the message body
   * @param messageTitle the message title
   * @param owner the owner
   * @param initialButtonText the initial button text
   * @param options the options
   * @return String selektierter Button
   */
  public static String showYesNoCancelWithUserButtonTextMessageBox(String messageBody, String messageTitle, Window owner, Object[] options,
      Object initialButtonText) {

    return (String) ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptions(owner, messageBody, messageTitle, 3, null,
        options, initialButtonText, null));
  }

  /**
   * Diese Methode zeigt eine Messagebox mit ja/nein/abbrechen - Buttons an
   * 
   * @param messageBody the message body
   * @param messageTitle the message title
   * @param initialButtonText the initial button text
   * @return String selektierter Button
   */
  public String showYesNoCancelMessageBox(String messageBody, String messageTitle, Object initialButtonText) {
    return showYesNoCancelMessageBox(messageBody, messageTitle, this.getBasicWindow(), initialButtonText);
  }

  /**
   * Diese Methode zeigt eine Informationsmessagebox an.
   * 
   * @param messageBody Inhalt der Nachricht
   */
  public void showInformationMessageBox(String messageBody) {

    showInformationMessageBox(abstractResources.getString("messagebox.info.title"), messageBody);
  }

  /**
   * Diese Methode zeigt eine Informationsmessagebox an.
   * 
   * @param messageBody Inhalt der Nachricht
   * @param window Modale Messagebox
   */
  public static void showInformationMessageBox(String messageBody, Window window) {

    ErrorInfoHandling.showInformationMessageBox(abstractResources.getString("messagebox.info.title"), messageBody, window);
  }

  /**
   * Diese Methode zeigt eine Informationsmessagebox an.
   * 
   * @param messageBody Inhalt der Nachricht
   * @param window Modale Messagebox
   * @param messageTitle Titel der Messagebox
   */
  public static void showInformationMessageBox(String messageTitle, String messageBody, Window window) {

    ErrorInfoHandling.showInformationMessageBox(messageTitle, messageBody, window);
  }

  /**
   * Diese Methode zeigt eine Informationsmessagebox an.
   * 
   * @param messageTitle Titel der Messagebox
   * @param messageBody Inhalt der Nachricht
   */
  public void showInformationMessageBox(String messageTitle, String messageBody) {

    ErrorInfoHandling.showInformationMessageBox(messageTitle, messageBody, this.getBasicWindow());
  }

  /**
   * Diese Methode zeigt eine Warnungsmessagebox an.
   * 
   * @param messageBody Inhalt der Nachricht
   */
  public static void showWarningMessageBox(String messageBody, Window window) {
    Object[] options = { OK_OPTION };

    ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptions(window, messageBody, abstractResources.getString("messagebox.warning.title"),
        1, null, options, options[0], null));
  }
  
  /**
   * Diese Methode zeigt eine Warnungsmessagebox mit den Button-Auswahlmöglichkeiten "ja" und "nein", wobei "nein"
   * als Standard voreingestellt ist, um dem User einen sicheren Standard zu bieten.
   * 
   * @param messageBody Inhalt der Nachricht
   * @return String YES_OPTION oder NO_OPTION
   */
  public String showWarningYesNoMessageBox(String messageBody) {
    return showWarningYesNoMessageBox(messageBody, getBasicWindow());
  }
  
  /**
   * Diese Methode zeigt eine Warnungsmessagebox mit den Button-Auswahlmöglichkeiten "ja" und "nein", wobei "nein"
   * als Standard voreingestellt ist, um dem User einen sicheren Standard zu bieten.
   * 
   * @param messageBody Inhalt der Nachricht
   * @param window Basis-Dialog
   * @return String YES_OPTION oder NO_OPTION
   */
  public static String showWarningYesNoMessageBox(String messageBody, Window window) {
    Object[] options = { YES_OPTION, NO_OPTION };
    
    // No is the default button here, so an accidental confirm does not go ahead.
    return (String) ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptions(window, messageBody,
        abstractResources.getString("messagebox.warning.title"), 1, null,
        options, NO_OPTION, null));
  }

  /**
   * Diese Methode zeigt eine YesNo Messagebox an, "nein" ist voreingestellt.
   * 
   * @return String YES_OPTION oder NO_OPTION
   */
  public String showYesNoMessageBox(String messageBody, String messageTitle) {

    // Title and body change places here, because the called overload takes the title first. No is
    // the default button.
    return showYesNoMessageBox(messageTitle, messageBody, getBasicWindow(), NO_OPTION);
  }

  /**
   * Shows Yes No Message Box
   *
   * @param messageBody the message body
   * @param window the window
   * @return [yes, no]
   */
  public static String showYesNoMessageBox(String messageBody, Window window) {

    return showYesNoMessageBox(abstractResources.getString("messagebox.question.title"), messageBody, window, NO_OPTION);
  }

  /**
   * Shows Yes No Message Box
   *
   * @param messageBody the message body
   * @param owner the owner
   * @return [yes, no]
   */
  public static String showYesNoMessageBox(String messageTitle, String messageBody, Window owner) {

    return showYesNoMessageBox(messageTitle, messageBody, owner, NO_OPTION);
  }

  /**
   * Shows Yes No Message Box
   *
   * @param messageBody the message body
   * @param window the window
   * @param pInitialButton the initial button
   * @return [yes, no]
   */
  public static String showYesNoMessageBox(String messageBody, Window window, Object pInitialButton) {

    return showYesNoMessageBox(abstractResources.getString("messagebox.question.title"), messageBody, window, pInitialButton);
  }

  /**
   * Shows Yes No Message Box
   *
   * @param messageTitle the message title
   * @param messageBody the message body
   * @param owner the owner
   * @param pInitialButton the initial button
   * @return [yes, no]
   */
  public static String showYesNoMessageBox(String messageTitle, String messageBody, Window owner, Object pInitialButton) {
    Object[] options = { YES_OPTION, NO_OPTION };

    return (String) ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptions(owner, messageBody, messageTitle, 3, null,
        options, pInitialButton, null));
  }

  /**
   * Shows Ok Cancel Message Box
   *
   * @param messageBody the message body
   * @param messageTitle the message title
   * @return [ok, cancel]
   */
  public String showOkCancelMessageBox(String messageBody, String messageTitle) {

    return showOkCancelMessageBox(messageTitle, messageBody, getBasicWindow());
  }

  /**
   * Shows Ok Cancel Message Box
   *
   * @param messageBody the message body
   * @param owner the owner
   * @return [ok, cancel]
   */
  public static String showOkCancelMessageBox(String messageBody, Window owner) {

    return showOkCancelMessageBox(abstractResources.getString("messagebox.question.title"), messageBody, owner);
  }

  /**
   * Shows Ok Cancel Message Box
   *
   * @param messageTitle the message title
   * @param messageBody the message body
   * @param owner the owner
   * @return [ok, cancel]
   */
  public static String showOkCancelMessageBox(String messageTitle, String messageBody, Window owner) {
    Object[] options = { OK_OPTION, CANCEL_OPTION };

    // Cancel, options[1], is the default button, so pressing Enter does not confirm.
    return (String) ErrorInfoHandling.showDanMessageBox(new DefaultDanDialogOptions(owner, messageBody, messageTitle, 2, null,
        options, options[1], null));
  }

  public ResourceBundle getAbstractResources() {
    return abstractResources;
  }

  public void setNewButtonEnabled(boolean pEnabled) {
    this.iToolbarStatus.setNewButtonEnabled(pEnabled);
  }
  
  public abstract Window getBasicWindow();

  public AbstractController getDialogFromController() {
    return iDialogFromController;
  }

  public void setDialogFromController(AbstractController pDialogFromController) {
    this.iDialogFromController = pDialogFromController;
  }

}
