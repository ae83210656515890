/*
 * Turns the application's exception types into localized error dialogs and decides which
 * throwables are written to the log. Each showErrorMessage overload first runs checkDanSoftware,
 * then builds a title and body from keys in the shared abstractResources bundle, often via
 * getExceptionMessage, and passes both with the exception to AbstractController.showErrorMessage.
 * Row validation errors also act on the calling controller by refreshing, removing or focusing
 * data. The private printStackTraceOfException does the logging, and its public overloads only fix
 * the extra message and two flags passed on. getErrorInfoString separately builds a one-line
 * summary of version, time, host, user and window.
 */
package dan.controlling.errorInfoHandling;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.DanController;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.DanConnection;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.exceptionHandling.DanDateException;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanIllegalUserOperationException;
import dan.exceptionHandling.DanNumberFormatException;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.WBExceptionIgnoreForStacktrace;
import dan.exceptionHandling.WBExceptionMessageOnlyNoStacktrace;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.exceptionHandling.database.DanAbortException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanQueryException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.exceptionHandling.database.DanSQLException;
import dan.exceptionHandling.database.DanTableValidationException;
import dan.gui.DanDialogReal;
import dan.gui.DanTimeField;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Angebot;
import dan.stammdaten.businessObjects.Behandlungspflege;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Grundpflege;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.MandantAuswertung_Tree;
import dan.stammdaten.businessObjects.Therapie;
import dan.stammdaten.businessObjects.transmandant.TableDescriptionTransmandant;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanFile;
import dan.util.DanFilePath;
import dan.util.DanNetwork;
import dan.util.DanString;
import dan.util.DanUtil;
import dan.util.Version;
import dan.util.logging.DanLogger;
import dan.util.telematik.TIServiceRestException;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.logging.log4j.Logger;
import org.postgresql.util.PSQLException;

/**
 * Stellt die Methoden f\u00fcr die Fehlerbehandlung bereit
 */
public class ErrorHandling {

  // ######################################################
  // ------> Konstanten und Membervariablen <-------------
  // ######################################################

  /**
   * Liste der Nachrichtentexte, Titel und evtl. Icons in
   * der ausgew\u00e4hlten (oder defaultm\u00e4ssigen) Sprache.
   */
  protected static ResourceBundle abstractResources;
  
  static {
    // Loaded once when the class is initialized, and every title and body below is looked up here;
    // ResourceBundle.getString throws MissingResourceException for an absent key, so each key used
    // here must exist in the bundle.
    abstractResources = AbstractController.getResourcesAbstract(); 
  }


  // ######################################################
  // ------> Fehlerbehandlung <-------------
  // ######################################################
  public static void showErrorMessage(DanFieldValidationException ex, String pFieldName, Window owner) {
    
    // Shows a field-level validation error whose title names the field and whose body depends on
    // the exception's reason code; a caller-supplied field name takes precedence over the column
    // name carried by the exception.
    String lFieldName = pFieldName; //Wenn DanFieldValidationException mit Feldnamen geworfen wurde, wird dieser hier \u00fcbergeben.
    
    // Runs first, so a missing program jar ends the program before any dialog is built.
    checkDanSoftware();

    if (lFieldName == null) {
      // Hier den Feldnamen vom Constraint Namen holen
      lFieldName = ex.getColumnName(); //dadurch wird der Feldname vom Constraintnamen ermittelt.
    }
    // The == compares references, so this holds when lFieldName was just taken from getColumnName
    // above (or the caller passed that very String object); only then is the raw column name
    // swapped for the business object's display text.
    if (ex.getBusinessObject() != null && ex.getColumnName() != null && ex.getColumnName() == lFieldName) {

      //Machen wir aber NUR wenn der Feldname wirklich zustande kam durch eine ermittlung vom ColumnName. Ansonsten
      //hat die Exception das BusinessObject vielleicht beim werfen zuf\u00e4llig erhalten, sodass hier nicht der Feldname noch mal ermittelt werden muss.

      // Hier den Feldnamen, braucht kein toLongDisplayText zu sein
      String lDisplayText = BusinessObjectUtil.getDisplayTextNoException(ex.getBusinessObject().getClass(), lFieldName);
      // A null display text keeps the column name as the label.
      if (lDisplayText != null)
        lFieldName = lDisplayText;
    }

    // Eventuelles HTML wegfiltern
    lFieldName = DanUtil.removeHTML(lFieldName);
    String messageTitle = abstractResources.getString("messagebox.error.danFieldValidationException.title") + " \"" + lFieldName + "\".";
    String messageBody = getExceptionMessage(ex);
    // Each matching reason overwrites the default body; read from the keys, 4 is foreign key, 1
    // missing value, 2 unique key, 5 forbidden value, 6 negative value and 9 zero not allowed, and
    // any other reason keeps getExceptionMessage's text.
    if (ex.getReason() == 4) {
      messageBody = abstractResources.getString("messagebox.error.danFieldValidationException.FOREIGN_KEY_VIOLATED.body");
    }
    if (ex.getReason() == 1) {
      messageBody = abstractResources.getString("messagebox.error.danFieldValidationException.MISSING_VALUE.body");
    }
    if (ex.getReason() == 2) {
      messageBody = abstractResources.getString("messagebox.error.danFieldValidationException.UNIQUE_KEY_VIOLATED.body");
    }
    if (ex.getReason() == 5) {
      // Without a format the generic forbidden-value text is used; otherwise the template's
      // "<FORMAT>" placeholder is replaced, so a format of "dd.MM.yyyy" appears verbatim in the
      // body.
      if (ex.getFormat() == null) {
        messageBody = abstractResources.getString("messagebox.error.danFieldValidationException.FORBIDDEN_VALUE.body");
      } else {
        messageBody = abstractResources.getString("messagebox.error.danFieldValidationException.FORBIDDEN_VALUE.format.body");
        messageBody = messageBody.replace("<FORMAT>", ex.getFormat());
      }
    }
    if (ex.getReason() == 6) {
      messageBody = abstractResources.getString("messagebox.error.danFieldValidationException.NEGATIVE_VALUE.body");
    }
    if (ex.getReason() == 9) {
      messageBody = abstractResources.getString("messagebox.error.danFieldValidationException.ZERO_NOT_ALLOWED.body");
    }
    String lExtraMessage = "";
    // Each extra message is followed by a newline, so a list ["a", "b"] gives "a\nb\n"; a null
    // list leaves the extra text empty.
    if (ex.getExtraMessageList() != null) {
      StringBuilder lBuilder = new StringBuilder();
      for (String lMessage :ex.getExtraMessageList() ) {
        lBuilder.append(lMessage);
        lBuilder.append("\n");
      }
      lExtraMessage = lBuilder.toString();
    } 

    // With extraMessageOnly the extra lines replace the body entirely; otherwise they follow it
    // after a line break, and with no extras the body just gains a trailing newline.
    if (ex.isExtraMessageOnly()) {
      messageBody = lExtraMessage;
    } else {
      messageBody = messageBody + "\n" + lExtraMessage;
    }
    AbstractController.showErrorMessage(messageBody, messageTitle, owner,ex);
  }


  /**
   * Shows a row-level validation error and, by reason, acts on pController: reason 1 refreshes its
   * business object, reason 2 removes the deleted object, and reasons 3 and 6 move focus to the
   * offending field. The body defaults to the exception's raw message, not getExceptionMessage.
   */
  public static void showErrorMessage(DanController pController, DanRowValidationException ex, Window owner) {

    checkDanSoftware();

    TableDescription lTableDescription = null;
    // If the table description cannot be determined the error is only logged, and the branches
    // below fall back to texts without a table name.
    try {
      if (ex.getBusinessObject() != null) {
        lTableDescription = BusinessObject.getTableDescription(ex.getBusinessObject().getClass());
      }
    } catch (Exception e) {
      printStackTraceOfException(e);
    }  // Egal

    String messageTitle = abstractResources.getString("messagebox.error.danValidationException.title");
    String messageBody = ex.getMessage();
    //Default
    int reason = ex.getReason();
    // 4: Loeschen, 58: Storno, 67: Aenderung durch abhaengige Daten verhindert
    if (reason == 4 || 
        reason == 58 || 
        reason == 67   ) {
      // Only the title differs between the three reasons; the keys name them delete, storno and
      // update restrictions.
      if (reason == 4) {
        messageTitle = abstractResources.getString("messagebox.error.DanRowValidationException.DELETE_RESTRICTION_VIOLATED.title");
      }
      else if (reason == 58) {
        messageTitle = abstractResources.getString("messagebox.error.DanRowValidationException.STORNO_RESTRICTION_VIOLATED.title");
      }
      else if (reason == 67) {
        messageTitle = abstractResources.getString("messagebox.error.DanRowValidationException.UPDATE_RESTRICTION_VIOLATED.title");
      }
      // Only FACHGEBIETE gets a filled-in body naming the table and dependent table; other tables
      // with a known dependent table keep the exception's message. Without a description or
      // dependent table, the DELETE_RESTRICTION body serves all three reasons.
      if (lTableDescription != null && ex.getDependendTable() != null) {
        if (lTableDescription.getTableName().equals("FACHGEBIETE")) {
          messageBody = abstractResources.getString("messagebox.error.DELETE_RESTRICTION_VIOLATED.fill.in.body");
          messageBody = DanString.flexibleErrorMessageReplaceAll(messageBody, abstractResources, "Table", lTableDescription.getTableName());
          messageBody = DanString.flexibleErrorMessageReplaceAll(messageBody, abstractResources, "DependandTable", "PERSONEN.AERZTE");
        }
      } 
      else {
        messageBody = abstractResources.getString("messagebox.error.DanRowValidationException.DELETE_RESTRICTION_VIOLATED.body");        
      }
    }
    // Reason 109 only sets the changed-by-another-user title and keeps the exception's message as
    // body.
    if (ex.getReason() == 109) {
      messageTitle = abstractResources.getString("messagebox.error.DanRowValidationException.ROW_CHANGED_BY_ANOTHER_USER.title");
    }
    // Reason 1 fills the table name and business object into the body and has the controller
    // reload its object; this refresh happens before the dialog is shown.
    if (ex.getReason() == 1) {
      messageTitle = abstractResources.getString("messagebox.error.DanRowValidationException.ROW_CHANGED_BY_ANOTHER_USER.title");
      if (lTableDescription == null) {
        messageBody = abstractResources.getString("messagebox.error.DanRowValidationException.ROW_CHANGED_BY_ANOTHER_USER.body");
      } else {
        messageBody = abstractResources.getString("messagebox.error.ROW_CHANGED_BY_ANOTHER_USER.fill.in.body");
        messageBody = DanString.flexibleErrorMessageReplaceAll(messageBody, abstractResources, "Table", lTableDescription.getTableName(), ex.getBusinessObject());
      }
      pController.refreshBusinessObject();
    }
    // Reason 2 builds its own body and extra lines, shows the dialog, and only after that removes
    // the object from the controller.
    if (ex.getReason() == 2) {
      messageTitle = abstractResources.getString("messagebox.error.DanRowValidationException.ROW_DELETED_BY_ANOTHER_USER.title");
      if (lTableDescription == null) {
        messageBody = abstractResources.getString("messagebox.error.DanRowValidationException.ROW_DELETED_BY_ANOTHER_USER.body");
      } else {
        messageBody = abstractResources.getString("messagebox.error.ROW_DELETED_BY_ANOTHER_USER.fill.in.body");
        messageBody = DanString.flexibleErrorMessageReplaceAll(messageBody, abstractResources, "Table", lTableDescription.getTableName(), ex.getBusinessObject());
      }
      String lExtraMessage = "";
      if (ex.getExtraMessageList() != null) {
        StringBuilder lBuilder = new StringBuilder();
        for (String lMessage :ex.getExtraMessageList() ) {
          lBuilder.append(lMessage);
          lBuilder.append("\n");
        }
        lExtraMessage = lBuilder.toString();
      } 
      if (ex.isExtraMessageOnly()) {
        messageBody = lExtraMessage;
      } else {
        messageBody = messageBody + "\n" + lExtraMessage;
      }

      AbstractController.showErrorMessage(messageBody, messageTitle, owner,ex);
      pController.removeDeletedBusinessObject(ex.getBusinessObject());
      return; // Wichtig!! Es muss hier return aufgerufen werden, da sonst die showErrorMessage-Methode zweimal aufgerufen wird!
    }

    // Reason 3 expects the business object; without it the assert fires when assertions are
    // enabled, and otherwise a generic body without table name is shown.
    if (ex.getReason() == 3) {
      messageTitle = abstractResources.getString("messagebox.error.DanRowValidationException.UNIQUE_KEY_VIOLATED.title");
      if (lTableDescription == null) {
        // inkonsistenter Programmstatus
        assert (false) : "BusinessObject muss an die DanRowValidationException übergeben werden!";
        messageBody = abstractResources.getString("messagebox.error.UNIQUE_KEY_VIOLATED.body");
      } else {
        
        String lTableName = lTableDescription.getTableName();
        Class lCorrespondingClass = lTableDescription.getCorrespondingClass();
        
        // For these classes the displayed table name is replaced by a fixed qualified name; for
        // MandantAuswertung_Tree the type's database tag is appended unless the type is null or
        // BELEGUNGSCONTROLLING.
        if (lCorrespondingClass == Angebot.class) {
          lTableName = "PFLEGEAUFGABEN.ANGEBOT";
        }
        else if (lCorrespondingClass == Behandlungspflege.class) {
          lTableName = "PFLEGEAUFGABEN.BEHANDLUNGSPFLEGE";
        }
        else if (lCorrespondingClass == Grundpflege.class) {
          lTableName = "PFLEGEAUFGABEN.GRUNDPFLEGE";
        }
        else if (lCorrespondingClass == Therapie.class) {
          lTableName = "PFLEGEAUFGABEN.THERAPIE";
        }
        else if (lCorrespondingClass == MandantAuswertung_Tree.class) {
        
          if ((ex.getBusinessObject() instanceof MandantAuswertung_Tree)) {
            MandantAuswertung_Tree.AuswertungsTyp lTyp = ((MandantAuswertung_Tree)ex.getBusinessObject()).getTyp();
           
            if (lTyp != null && !lTyp.equals(MandantAuswertung_Tree.AuswertungsTyp.BELEGUNGSCONTROLLING)) {
              lTableName = lTableName+"."+lTyp.getDatabaseTag();
            }
          }
        }
        
        messageBody = abstractResources.getString("messagebox.error.UNIQUE_KEY_VIOLATED.fill.in.body");
        messageBody = DanString.flexibleErrorMessageReplaceAll(messageBody, abstractResources, "Table", lTableName);

        // Erste Spalte des Unique Keys suchen, die nicht die Mandanten-ID ist
        ArrayList lUnique = lTableDescription.getUniqueKeys();
        // Picks the first column, across unique keys in order, whose name does not end in
        // "_MAND_ID"; e.g. a key [X_MAND_ID, X_NAME] yields X_NAME. If every column ends so,
        // lField stays null.
        String lField = null;
        for (int i = 0; lUnique != null && i < lUnique.size() && lField == null; i++) {
          UniqueKeyDescription lKey = (UniqueKeyDescription) lUnique.get(i);
          for (int j = 0; j < lKey.getColumnNames().size() && lField == null; j++) {
            if (((String) lKey.getColumnNames().get(j)).endsWith("_MAND_ID") == false) {
              lField = (String) lKey.getColumnNames().get(j);
            }
          }
        }
        // Only when there is no unique key list at all and the description is transmandant are its
        // eindeutige Spalten scanned, with the same "_MAND_ID" skip rule.
        if (lUnique == null && lTableDescription instanceof TableDescriptionTransmandant) {
          String[] lEindeutigeSpalten = ((TableDescriptionTransmandant)lTableDescription).getEindeutigeSpalten();
          
          if (lEindeutigeSpalten != null) {
            for (String lColumn : lEindeutigeSpalten) {
              if (lColumn.endsWith("_MAND_ID") == true) {
                continue;
              }
              lField = lColumn;
              break;
            }
          }
        }
        

        // The new DanFieldValidationException only carries column and object so the controller can
        // focus the matching panel field; the dialog is still shown below.
        pController.requestFocusOnPanel(new DanFieldValidationException(lField, ex.getBusinessObject()));
      }
    }
    // Reason 6 changes title and focus only when both the table description and column/value pairs
    // exist; focus goes to the first pair's column.
    if (ex.getReason() == 6) {
      if (lTableDescription != null && ex.getColumnValuePairs() != null) {
        messageTitle = getTitleVonGroesserBis(ex.getColumnValuePairs(), lTableDescription);
        pController.requestFocusOnPanel(new DanFieldValidationException(ex.getColumnValuePairs()[0][0], ex.getBusinessObject()));
      }
    }
    // Same extra-message merge as for field errors; reason 2 did this itself and returned earlier.
    String lExtraMessage = "";
    if (ex.getExtraMessageList() != null) {
      StringBuilder lBuilder = new StringBuilder();
      for (String lMessage :ex.getExtraMessageList() ) {
        lBuilder.append(lMessage);
        lBuilder.append("\n");
      }
      lExtraMessage = lBuilder.toString();
    } 

    if (ex.isExtraMessageOnly()) {
      messageBody = lExtraMessage;
    } else {
      messageBody = messageBody + "\n" + lExtraMessage;
    }

    AbstractController.showErrorMessage(messageBody, messageTitle, owner,ex);
  }

  /**
   * Appends each pair's column display name to the VON_GROESSER_BIS title, comma separated; pairs
   * whose columns display as "Start" and "Ende" give "<title> Start, Ende". Only the first element
   * of each pair is read.
   */
  private static String getTitleVonGroesserBis(String[][] pColumnValuePairs, TableDescription pTable) {
    String message = abstractResources.getString("messagebox.error.DanRowValidationException.VON_GROESSER_BIS.title");
    for (int i = 0; i < pColumnValuePairs.length; i++) {
      if (i > 0) {
        message += ",";
      }
      message += " " + pTable.getColumn(pColumnValuePairs[i][0]).getDisplayName();
    }

    return message;
  }

  /**
   * Table errors show the exception text under a fixed title and are not logged here.
   */
  public static void showErrorMessage(DanTableValidationException ex, Window owner) {
    checkDanSoftware();

    String messageTitle = abstractResources.getString("messagebox.error.danTableValidationException.title");
    String messageBody = getExceptionMessage(ex);
    AbstractController.showErrorMessage(messageBody, messageTitle, owner,ex);
  }

  /**
   * Unlike the validation overloads, this one logs the exception with the flag true before showing
   * the dialog.
   */
  public static void showErrorMessage(DanIllegalUserOperationException ex, Window owner) {
    checkDanSoftware();

    printStackTraceOfException(ex,true);

    String messageTitle = abstractResources.getString("messagebox.error.danIllegalUserOperationException.title");
    String messageBody = getExceptionMessage(ex);

    AbstractController.showErrorMessage(messageBody, messageTitle, owner,ex);
  }

  /**
   * Focus moves to the offending component before the dialog opens. A DanTimeField gets the
   * exception message as body; any other or a null component gets the incorrect input followed by
   * the date error text.
   */
  public static void showErrorMessage(DanDateException ex, Window owner) {
    checkDanSoftware();
    if (ex.getComponent() != null) {
      ex.getComponent().requestFocus();
    }
    String messageTitle = abstractResources.getString("messagebox.error.danDateException.title");
    String messageBody = "";
    if (ex.getComponent() instanceof DanTimeField) {
      messageBody = getExceptionMessage(ex);
    } else {
      // Text bei falscher Datumsangabe
      messageBody = ex.getIncorrectDateString() + " " + abstractResources.getString("messagebox.error.danDateException.body");
    }
    AbstractController.showErrorMessage(messageBody, messageTitle, owner,ex);
  }

  /**
   * When both the double and long flags are set the long text wins because it is checked last;
   * with neither, the general text stays. The type name ends both title and body.
   */
  public static void showErrorMessage(DanNumberFormatException ex, Window owner) {
    checkDanSoftware();

    String zahlTyp = abstractResources.getString("messagebox.error.danNumberFormatException.zahltyp.general");
    if (ex.isDoubleFormatException()) {
      zahlTyp = abstractResources.getString("messagebox.error.danNumberFormatException.zahltyp.double");
    }
    if (ex.isLongFormatException()) {
      zahlTyp = abstractResources.getString("messagebox.error.danNumberFormatException.zahltyp.long");
    }

    String messageTitle = abstractResources.getString("messagebox.error.danNumberFormatException.title") + " " + zahlTyp;
    String messageBody = getExceptionMessage(ex) + " " + abstractResources.getString("messagebox.error.danNumberFormatException.body") + " " + zahlTyp;
    AbstractController.showErrorMessage(messageBody, messageTitle, owner,ex);
  }


  /**
   * Logging follows the exception's own isPrintStackTrace flag.
   */
  public static void showErrorMessage(DanSQLException ex, Window owner) {
    checkDanSoftware();
    printStackTraceOfException(ex,ex.isPrintStackTrace());

    String messageTitle = abstractResources.getString("messagebox.error.danSQLException.title");
    String messageBody = "";

    // A native code 1801 with message "x" gives "1801: x"; -1 means no code and adds no prefix.
    if (ex.getErrorCode() != -1) { // Wenn Native Errorcode da dann diesen an den Anfang der Ausgabe anhängen
      messageBody += ex.getErrorCode() + ": ";
    }

    messageBody += getExceptionMessage(ex);

    DanConnection lDanConnection = Application.getInstance().getDanConnection();
    // On a Centura connection codes 1801 and 1805 replace the whole body, code prefix included,
    // with the deadlock or timeout text plus a try-again hint.
    if (lDanConnection != null && lDanConnection.isCentura() == true) {
      if (ex.getErrorCode() == 1801) {
        messageBody = abstractResources.getString("messagebox.error.danSQLException.body.deadlock") + "\n" + abstractResources.getString("messagebox.error.danSQLException.body.tryAgain");
      }
      if (ex.getErrorCode() == 1805) {
        messageBody = abstractResources.getString("messagebox.error.danSQLException.body.timeout") + "\n" + abstractResources.getString("messagebox.error.danSQLException.body.tryAgain");
      }
    }
    if (lDanConnection != null && lDanConnection.isSybase() && ex.getErrorCode() == 1205 && ex.getMessage().contains("-306:")) {
      // Bei Sybase ist der Deadlockfehler genau 1205, aber mit dem Nachsatz -306
      messageBody = abstractResources.getString("messagebox.error.danSQLException.body.deadlock") + "\n" + abstractResources.getString("messagebox.error.danSQLException.body.tryAgain");
    }
    
    AbstractController.showErrorMessage(messageBody, messageTitle, owner,ex);
  }


  /**
   * Query errors are always logged before the dialog.
   */
  public static void showErrorMessage(DanQueryException ex, Window owner) {
    checkDanSoftware();

    printStackTraceOfException(ex,true);
    
    String messageTitle = abstractResources.getString("messagebox.error.danQueryException.title");
    String messageBody = getExceptionMessage(ex);
    
    AbstractController.showErrorMessage(messageBody, messageTitle, owner,ex);
  }

  /**
   * Validation errors, like TI service errors below, show getExceptionMessage under their own
   * title and are not logged here.
   */
  public static void showErrorMessage(DanValidationException ex, Window owner) {
    checkDanSoftware();
    String messageTitle = abstractResources.getString("messagebox.error.danValidationException.title");
    AbstractController.showErrorMessage(getExceptionMessage(ex), messageTitle, owner,ex);
  }

  public static void showErrorMessage(TIServiceRestException ex, Window owner) {
    checkDanSoftware();
    String messageTitle = abstractResources.getString("messagebox.error.tiServiceRestException.title");
    AbstractController.showErrorMessage(getExceptionMessage(ex), messageTitle, owner,ex);
  }

  /**
   * General fallback for DanException: logs, then puts a generic body line, a colon and a line
   * break before the message.
   */
  public static void showErrorMessage(DanException ex, Window owner) {
    checkDanSoftware();
    printStackTraceOfException(ex,true);
    
    String messageTitle = abstractResources.getString("messagebox.error.danException.title");
    String messageBody = abstractResources.getString("messagebox.error.danException.body") + ": \n" + getExceptionMessage(ex);
    AbstractController.showErrorMessage(messageBody, messageTitle, owner,ex);
  }


  // Prüft, ob die DanSoftware.jar noch vorhanden ist
  public static void checkDanSoftware() {
    if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper() == false) { // bei Entwicklung keine Prüfung
      // The jar is looked up relative to the working directory under lib; if it is gone,
      // getGraveDigger().exitOnError ends the program with code -1, so no dialog or log follows.
      File lFile = new DanFile(new DanFilePath("."+File.separator+"lib"+File.separator+"DanSoftware.jar"));
      if (lFile.exists() == false) {
        DanProgram.getActivatedProgram().getGraveDigger().exitOnError(-1, "Kann auf DanSoftware.jar nicht mehr zugreifen");
      }
    }
  }


  /**
   * Liefert Infos zur Fehlerbehebung, hier Account-Info
   *
   * Format: Version + Datum/Zeit + Host + Benutzer-, Mandanten- und Fensterinfos
   *
   * @return gefilterte Account-und Zeitinfo
   */

  public static String getErrorInfoString() {
    // Any Throwable while assembling is printed and replaced by a fixed text, so callers always
    // get a string back.
    try {
      StringBuffer info = new StringBuffer();

      // Parts are joined as ", Label: value", e.g. "Version: v, Datum/Zeit: t, Host: h"; host,
      // user, Mandant, customer number, driver info, controller and owner are each added only when
      // present.
      info.append("Version: " + Version.CURRENT_DAN_VERSION);
      info.append(", Datum/Zeit: " + DanProgram.getActivatedProgram().getUhrHandler().getTime().toDateTimeString());
      
      String lHostName = DanNetwork.getHostName();
      if (lHostName != null) {
        info.append(", Host: " + lHostName);
      }
      if (Application.isInstance() == true) {
        Application application = Application.getInstance();

        DanConnection danConnection = application.getDanConnection();

        //DBVerbindungsinformationen
        if (danConnection != null) {
          // User, Mandant and driver details need a current user; the customer number additionally
          // needs a current Mandant.
          if(danConnection.getCurrentUser() != null) {
            info.append(", User: " + danConnection.getCurrentUser().getHandzeichen());

            Mandant currentMandant = danConnection.getCurrentUser().getCurrentMandant();
            if (currentMandant != null) {
              info.append(", Mandant: " + currentMandant.getBezeichnung());
              String lKundennummer = currentMandant.getKundennummer();
              if(lKundennummer != null) {
                info.append(", Kundenr: " + lKundennummer);
              }
            }

            if (danConnection.getTreiberInfo() != null)
              info.append(", " + danConnection.getTreiberInfo());
          }
        }


        if (application.getController() != null) {
          //Controller
          info.append(", Controller: " + application.getController().getClass());
        }

        if (application.getOwner() != null) {
          //WindowKomponente
          if (application.getOwner() instanceof DanDialogReal && ((DanDialogReal) application.getOwner()).getDanDialog() != null) {
            info.append(", WindowOwner: " + ((DanDialogReal) application.getOwner()).getDanDialog().getClass());
          } else {
            info.append(", WindowOwner: " + application.getOwner().getClass());
          }
        }
      }

      return info.toString();

    } catch (Throwable pThrowable) {
      pThrowable.printStackTrace();
      return "Error in building ErrorInfoString: ";
    }
  }

  /**
   * ClassCastException, NullPointerException and ArrayIndexOutOfBoundsException always get fixed
   * texts even when they carry a message; a null or empty message becomes the unknown-error text,
   * and any other message is returned unchanged.
   */
  public static String getExceptionMessage(Throwable ex) {
    String lMessage = ex.getMessage();
    if (ex instanceof ClassCastException) {
      lMessage = abstractResources.getString("messagebox.error.ClassCastException.body");
    } else if (ex instanceof NullPointerException) {
      lMessage = abstractResources.getString("messagebox.error.NullPointerException.body");
    } else if (ex instanceof ArrayIndexOutOfBoundsException) {
      lMessage = abstractResources.getString("messagebox.error.ArrayIndexOutOfBoundsException.body");
    } else if (lMessage != null) {
      if ("".equals(lMessage)) {
        lMessage = abstractResources.getString("messagebox.error.UnbekannterFehlertext.body");
      }
    } else {
      lMessage = abstractResources.getString("messagebox.error.UnbekannterFehlertext.body");
    }
    return lMessage;
  }

  /**
   * Central logging routine. pAlways forces output outside developer and test mode;
   * pPrintAllExceptionsStacktraces, like the print-always system property, disables the abort and
   * ignore filters and also forces output. pExtraMessage is logged last when not null.
   */
  private static void printStackTraceOfException(Throwable e, String pExtraMessage, boolean pAlways, boolean pPrintAllExceptionsStacktraces) {
    boolean lAlways = pAlways;
    // On the basis app server the jar check is skipped.
    if (DanProgram.BasisAppServer.isActive() == false) {
      checkDanSoftware();
    }

    // The cause's message goes to both Durchführung loggers before any filtering, so even
    // intentional aborts reach them; this needs an application connection and an inactive
    // application-server DB connection mode.
    if (ApplicationServerDBConnectionMode.getInstance().isNotActive()){
	    // Fehler zusätzlich in die Durchführungslogs schreiben
	    DanConnection lDanConnection = Application.getDanConnectionWhenInstance();
	    if(lDanConnection != null) {
	      String lMessage = DanUtil.getExceptionCause(e).getMessage();

	      lDanConnection.getDurchfuehrungsLogger().logError(lMessage);
	      lDanConnection.getDurchfuehrungsEinfachLogger().logCommit("FEHLER", lMessage);
	    }
    }

    // Filtering and most logging look at the cause from DanUtil.getExceptionCause, not at the
    // wrapper e.
    Throwable lExceptionCause = DanUtil.getExceptionCause(e);


    if (!pPrintAllExceptionsStacktraces && 	   
        !SystemPropertiesHandler.getInstance().getPrintStackTraceAlways().isAktive()) {

      if (lExceptionCause instanceof DanAbbruchException || lExceptionCause instanceof DanAbortException) {
        // Absichtliche Abbrüche werden nicht ausgegeben
        return;
      }

      // Outside developer and test mode, exceptions marked WBExceptionIgnoreForStacktrace are
      // dropped.
      if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper() == false && Application.isTestBetrieb() == false) {
        if (lExceptionCause instanceof WBExceptionIgnoreForStacktrace) {
          //Hier Exceptions die ignoriert werden sollen.
          return;
        }
      }
    }else {
      lAlways = true;
    }

    // Ausgabe ins Log
    if (lAlways || DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper() == true || Application.isTestBetrieb() == true) {
      
      // Reached only when output is forced or in developer or test mode; otherwise nothing further
      // is logged.
      Logger logger = DanLogger.getLogger("DanErrorHandling");


      if (DanProgram.BasisAppServer.isActive()) {
        // Damit sichtbar ist, in welcher Version der Fehler aufgetreten ist.
        logger.error("Version: " + Application.getVersion().toString());
      }

      // For SQL errors, the PostgreSQL driver exception behind the wrapper is sought to log its
      // SQLState and error code.
      if (lExceptionCause instanceof DanSQLException) {
        Throwable lEx = lExceptionCause;
        
        
        if (lExceptionCause instanceof DanSQLException) {
          if (((DanSQLException)lExceptionCause).getSourceException() != null) {
            lEx = ((DanSQLException)lExceptionCause).getSourceException();
          }
        }
        
        // The walk runs only when the driver class can be loaded.
        if (isPostgreSQLThere()) {
          // At each DanSQLException the source exception is taken before the cause, until a
          // PSQLException is reached or no link remains; e.g. DanSQLException, then SQLException,
          // then PSQLException stops at the third.
          while (lEx instanceof PSQLException == false &&
                 (     lEx.getCause() != null 
                    || (lEx instanceof DanSQLException && ((DanSQLException)lEx).getSourceException() != null) )
                 ) {    
            // Evtl. mehrere Exceptions ineinander verschachtelt
            if (lEx instanceof DanSQLException) {
              if (((DanSQLException)lEx).getSourceException() != null) {
                lEx = ((DanSQLException)lEx).getSourceException();
              }
              else {
                lEx = lEx.getCause();
              }
            }
            else {
              lEx = lEx.getCause();
            }
          }

          if (lEx instanceof PSQLException) {
            logger.error ( "PostgreSQL Exception: SQLState: " + ((PSQLException)lEx).getSQLState() + " ErrorCode: " + ((PSQLException)lEx).getErrorCode());
          }
        }
      }
      

      // DanException prints its own trace, message-only exceptions log just their text, and all
      // others log the cause with stack trace plus, when wrapped, the full outer exception.
      if (e instanceof DanException) {
        // Benutzerdefinierte Stacktrace-Ausgabe
        e.printStackTrace();
      } else if (e instanceof WBExceptionMessageOnlyNoStacktrace) {
        logger.error(getExceptionMessage(lExceptionCause));
      } else {
        logger.error(getExceptionMessage(lExceptionCause), lExceptionCause);
        if (e != lExceptionCause) {
          logger.error("Komplett: " + getExceptionMessage(e), e);
        }
      }
      if (pExtraMessage != null) {
        logger.error("Zusatzinfo: " + pExtraMessage);
      }
    }
  }


  /**
   * Reports whether Class.forName can load the PostgreSQL exception class; a thrown exception
   * yields false.
   */
  private static boolean isPostgreSQLThere() {
    try {
      Class<?> lClass = Class.forName("org.postgresql.util.PSQLException");
      // hat er was gefunden?
      if (lClass == null) {
        return false;
      } else {
        return true;
      }
    } catch (Exception e) { // auch wirklich eine allgemeine Exception
      // hat er nicht gefunden
      return false;
    }
  }

  /**
   * The public overloads differ only in what they pass on; this one passes no extra message,
   * pAlways as given and active filters.
   */
  public static void printStackTraceOfException(Throwable pEx, boolean pAlways, Object pUnused) {
    printStackTraceOfException(pEx,null,pAlways,false);
  }

  public static void printStackTraceOfException(Exception pEx, boolean pAlways) {
    printStackTraceOfException(pEx,null,pAlways,false);
  }

  /**
   * Forces output, though aborts and ignorable exceptions are still filtered.
   */
  public static void printStackTraceOfException(Throwable pEx) {
    printStackTraceOfException(pEx,null,true,false);
  }

  /**
   * Passing true also bypasses the abort and ignore filters.
   */
  public static void printStackTraceOfException(Throwable pEx,boolean pPrintAllExceptionsStacktraces) {
    printStackTraceOfException(pEx,null,true,pPrintAllExceptionsStacktraces);
  }

  /**
   * Logs only in developer or test mode or with the print-always property, adding the rejected
   * input as Zusatzinfo.
   */
  public static void printStackTraceOfException(DanDateException pEx) {
    printStackTraceOfException(pEx,pEx.getIncorrectDateString(),false,false);
  }

  /**
   * Forced output with the given extra line.
   */
  public static void printStackTraceOfException(Throwable pEx, String pExtraMessage) {
    printStackTraceOfException(pEx,pExtraMessage,true,false);
  }

}
