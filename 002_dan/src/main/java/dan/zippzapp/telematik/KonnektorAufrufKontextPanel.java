/*
 * Shows the TiAufrufKontext rows of the controller's current connector configuration in an
 * editable table, along with the smartcard and card terminal found for each row. The inner table's
 * getModelData loads the rows from the database and fills two maps, iKtxCardMap and iTerminalMap,
 * from the terminals linked to each row's ARBEITSPLATZ. The column value adapters then read those
 * maps. Rows are edited through KonnektorAufrufKontextDialog (new button or double click), the PIN
 * status combo or SmartCardEditor. Each of these marks the row changed and fires actionPerformed,
 * which puts the button panel into edit mode. getSaveDetailDataList hands clones of the changed
 * rows to the controller for saving.
 */
package dan.zippzapp.telematik;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTablePanelActionOnDoubleClick;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapter;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefValueAdapter;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.database.ColumnNames;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.DanButton;
import dan.gui.DanGuiEditElement;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailDefaultAdapter;
import dan.gui.buttonpanel.DanDetailSaveButtonPanel;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.editor.DanAbstractEditor;
import dan.gui.editor.DanAbstractGuiEditElementEditor;
import dan.gui.editor.DanEditableColumnFactory;
import dan.gui.progressbar.DanProgressRunner;
import dan.gui.renderer.DanComboPopupRenderer;
import dan.gui.renderer.DanDefaultTableRenderer;
import dan.gui.renderer.DanIconLabelRenderer;
import dan.gui.renderer.textfield.DanTextFieldRenderer;
import dan.project.general.util.genericData.WBGenericContainerDefault;
import dan.project.general.util.genericData.WBGenericContainerEvent;
import dan.project.general.util.genericData.WBGenericContainerListener;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.telematik.CardType;
import dan.stammdaten.businessObjects.telematik.TiCard;
import dan.stammdaten.businessObjects.telematik.TiCardTerminal;
import dan.stammdaten.businessObjects.telematik.TiCardTerminalWorkplace;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailbox;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxConfiguration;
import dan.stammdaten.businessObjects.telematik.konnektor.PinStatusCheckType;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.stammdaten.businessObjects.telematik.konnektor.TiKonnektorConfiguration;
import dan.stammdaten.businessObjects.util.DanDataObject;
import dan.util.DanIconLabel;
import dan.util.DanNetwork;
import dan.util.DanUtil;
import dan.util.telematik.CardTerminalUpdateHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JTable;

/**
 * The main sub-panel holds a refresh button and, on grid row 2, both the table and a hint label;
 * the save button panel is added separately at grid position 0,0.
 */
public class KonnektorAufrufKontextPanel extends BasicPanel implements ColumnNames
{
  /**
   * Every BasicComponent of this panel is placed into the sub-panel with this name.
   */
  private final static String PANEL_MAIN = "PANEL_MAIN";


  private Mandant iMandant;

  private AufrufKontextTable iAufrufKontextTable;

  /**
   * Holds the table rows. getModelData refills it from the database unless iSoftModelData is set.
   * createNewAufrufKTx either appends to it or replaces it with a new list, and
   * getSaveDetailDataList scans it for changed rows.
   */
  private ArrayList<TiAufrufKontext> iAufrufKontextList = new ArrayList<>();
  /**
   * Maps each row to the cards found on all terminals of its workplace, with at most one card per
   * ICCSN. A row gets no entry when its workplace has no terminal link, so readers must handle a
   * missing key.
   */
  private HashMap<TiAufrufKontext , ArrayList<TiCard>> iKtxCardMap = new HashMap<>();

  private BasicComponent iLabelHinweis;
  private BasicComponent iTable;
  private BasicComponent iRefreshButton;

  private DanDetailSaveButtonPanel iDanButtonPanel;

  private ArrayList<TiKimMailbox> iKimMailboxList;

  /**
   * Maps a row to the terminal holding the card whose ICCSN equals the row's ICCSN; the card
   * terminal column reads its label from here.
   */
  private HashMap<TiAufrufKontext, TiCardTerminal> iTerminalMap = new HashMap<>();
  /**
   * While true, getModelData returns the in-memory list without querying. This lets a row coming
   * from the dialog, not yet saved, survive a table refresh.
   */
  private boolean iSoftModelData = false;

  /**
   * Errors from building the GUI are shown by the controller instead of being thrown, so
   * construction completes even if jbInit fails part way.
   */
  public KonnektorAufrufKontextPanel(TelematikController pController, ResourceBundle pResources)
  {
    super(pController, pResources);
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      controller.findAndShowErrorMessage(e);
    }
  }

  public String getHelpId()
  {
    return "telematik.htm";
  }


  /**
   * Returns the components in the order refresh button, table, hint label. The label shares grid
   * row 2 with the table and starts hidden; updatePanel shows it when the connector configuration
   * cannot be modified.
   */
  protected ArrayList getBasicPanels() throws Exception
  {
    ArrayList lList = new ArrayList();

    // Button, um die erreichbaren Kartenterminals neu zu suchen
    DanButton lButtonImage = GUIFactory.getButtonImage("refresh.png", resources.getString("tableHeader.refresh"),
      p -> {
        try
        {
          // Rescans the card terminals and reloads; a listener lambda cannot throw checked
          // exceptions, so failures are shown through the controller.
          getCardTerminal();
        }
        catch (Exception pEx)
        {
          controller.findAndShowErrorMessage(pEx);
        }
      });

    iRefreshButton = new BasicComponent(lButtonImage,
      resources.getString("tableHeader.refresh"), PANEL_MAIN);
    iRefreshButton.setGridbag(null, 0, 1, 1, 1, NONE);
    iRefreshButton.setLabelAlignment(30, 0);

    // Tabelle der KonnektorAufrufKontext Liste
    iAufrufKontextTable = new AufrufKontextTable(controller, resources,
      createColumnDefinitions());
    iTable = new BasicComponent(iAufrufKontextTable, null, PANEL_MAIN);
    iTable.setGridbag(null, 0, 2, 10, 1, HORIZONTAL);
    iTable.setVisible(true);

    lList.add(iRefreshButton);
    lList.add(iTable);

    iLabelHinweis = new BasicComponent(
      GUIFactory.getLabel(GUIFactory.getFontStandardBoldLargeSized(), resources.getString("tableHeader.nokonnektor")),
      null, PANEL_MAIN);
    iLabelHinweis.setGridbag(null, 0, 2, 1, 1, HORIZONTAL);
    iLabelHinweis.setVisible(false);
    lList.add(iLabelHinweis);

    return lList;
  }

  /**
   * Builds seven columns. The column class given to each adapter selects the renderer and editor
   * registered in AufrufKontextTable, for example PinStatusCheckType and SmartCardData. Only the
   * three plain text columns open the dialog on double click.
   */
  private ArrayList<BasicTablePanelColumnDef> createColumnDefinitions()
  {
    ArrayList<BasicTablePanelColumnDef> lColumns = new ArrayList<>();
    // Passes the clicked row, so createNewAufrufKTx edits that existing object instead of building
    // a new one with default values.
    BasicTablePanelActionOnDoubleClick lDoubleClick =
      (pTable, pPanel, pObject) -> {
          try
          {
            createNewAufrufKTx(((TelematikController) controller).getKonnektorConfiguration(), (TiAufrufKontext) pObject);
          }
          catch (Exception lEx)
          {
            controller.findAndShowErrorMessage(lEx);
          }
      };

    lColumns.add(new BasicTablePanelColumnDefAdapter(75, resources.getString("label.CLIENTSYSTEM"),
      "CLIENTSYSTEM", String.class, new BasicTablePanelColumnDefValueAdapter()
    {
      @Override
      public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow)
      {
        if (pRow instanceof TiAufrufKontext)
        {
          return ((TiAufrufKontext) pRow).getValue("CLIENTSYSTEM");
        }

        // Rows that are not TiAufrufKontext show an empty cell.
        return "";
      }
    }).setActionOnDoubleClick(lDoubleClick));

    lColumns.add(new BasicTablePanelColumnDefAdapter(75, resources.getString("label.MANDANT"),
      "MANDANT", String.class, new BasicTablePanelColumnDefValueAdapter()
    {
      @Override
      public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow)
      {
        if (pRow instanceof TiAufrufKontext)
        {
          return ((TiAufrufKontext) pRow).getValue("MANDANT");
        }

        return "";
      }
    }).setActionOnDoubleClick(lDoubleClick));

    lColumns.add(new BasicTablePanelColumnDefAdapter(75, resources.getString("label.ARBEITSPLATZ"),
      "ARBEITSPLATZ", String.class, new BasicTablePanelColumnDefValueAdapter()
    {
      @Override
      public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow)
      {
        if (pRow instanceof TiAufrufKontext)
        {
          return ((TiAufrufKontext) pRow).getValue("ARBEITSPLATZ");
        }

        return "";
      }
    }).setActionOnDoubleClick(lDoubleClick));

    lColumns.add(new BasicTablePanelColumnDefAdapter(100, resources.getString("tableHeader.Mail"),
      resources.getString("tableHeader.Mail"),
      String.class, new BasicTablePanelColumnDefValueAdapter()
    {
      @Override
      public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject)
      {
        // Unlike the text columns, this cast has no instanceof check, so every row must be a
        // TiAufrufKontext. The mailbox is queried again on each getValue call.
        TiAufrufKontext lBO = (TiAufrufKontext) pRowObject;
        TiKimMailboxConfiguration lConf = (TiKimMailboxConfiguration) lBO.getValue("KCTX_KMCF_ID");
        if (lConf != null)
        {
          TiKimMailbox lMailbox;
          try
          {
            lMailbox = TiKimMailbox.queryKimMailBoxByConfId(lConf.getId());
          }
          catch (Exception pEx)
          {
            // getValue cannot throw checked exceptions, so the query failure is wrapped in a
            // runtime exception.
            throw new DanWrappedRunTimeException(pEx);
          }
          if (lMailbox != null)
          {
            return lMailbox.getLabel();
          }
        }

        // Null when the row has no linked mailbox configuration or no mailbox is found for it.
        return null;
      }
    }));

    lColumns.add(new BasicTablePanelColumnDefAdapter(50, resources.getString("label.PINSTATUSCHECK"),
      "PINSTATUSCHECK", PinStatusCheckType.class, new BasicTablePanelColumnDefValueAdapter()
    {
      @Override
      public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject)
      {
        // Each call wraps the row's current value in a new container. Its listener writes an
        // edited value back into the row, marks the row changed and fires a GENERIC action, so the
        // button panel switches to edit mode. The PinStatusCheckType renderer unwraps the
        // container for display.
        WBGenericContainerDefault lContainer = new WBGenericContainerDefault();
        TiAufrufKontext lBO = (TiAufrufKontext) pRowObject;
        lContainer.setValue((PinStatusCheckType) lBO.getValue("PINSTATUSCHECK"));
        lContainer.addListener(new WBGenericContainerListener()
        {
          @Override
          public boolean valueChanged(WBGenericContainerEvent pEvent)
          {
            try
            {
              lBO.setValue("PINSTATUSCHECK", pEvent.getChangedValue());
              lBO.setValueChanged(true);
              KonnektorAufrufKontextPanel.this.actionPerformed(new ActionEvent(this, 0, "GENERIC"));
            }
            catch (Exception pEx)
            {
              controller.findAndShowErrorMessage(pEx);
            }

            return true;
          }
        });

        return lContainer;
      }

      @Override
      public boolean isEditable(BasicTablePanelColumnDef pColDef, Object pRowObject)
      {
        // Same gate as the smartcard column: the TI service must be available, connector
        // configuration changes allowed and the panel modifiable.
        return ((TelematikController) controller).isTISerivceAvailabe() &&
          ((TelematikController) controller).isModifyAllowedKonnektorConf() &&
          KonnektorAufrufKontextPanel.this.isModifyAllowed();
      }

    }));

    lColumns.add(new BasicTablePanelColumnDefAdapter(200, resources.getString("label.CARD_ID"),
      resources.getString("label.CARD_ID"), SmartCardData.class, new BasicTablePanelColumnDefValueAdapter()
    {
      @Override
      public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow)
      {
        // Bundles the label shown in the cell, the card list offered by SmartCardEditor and the
        // row the editor writes its selection into.
        SmartCardData lSmartCardData = new SmartCardData();
        if (pRow instanceof TiAufrufKontext)
        {
          TiAufrufKontext lAufrufKtx = (TiAufrufKontext) pRow;
          ImageIcon lIcon;
          try
          {
            lIcon = GUIFactory.getIcon("refresh.png");
          }
          catch (IOException pEx)
          {
            throw new DanWrappedRunTimeException(pEx);
          }

          String lName = "";

          ArrayList<TiCard> lCards = iKtxCardMap.get(lAufrufKtx);

          // The row's ICCSN chooses the starting label. An empty ICCSN gives the "no smartcard
          // selected" text; otherwise the not-found text is used, which the loop below replaces
          // when a matching card exists.
          String lICCS = (String) lAufrufKtx.getValue("ICCSN");
          if (DanUtil.isEmpty(lICCS)) {
            lSmartCardData.setDanIconLabel(new DanIconLabel(lIcon, "Keine Smartcard ausgewählt", "Keine Smartcard ausgewählt"));
          }
          else {
            lSmartCardData.setDanIconLabel(new DanIconLabel(lIcon, resources.getString("tableHeader.nosmartcard"), "Keine Smartcard gefunden"));
          }

          lSmartCardData.setAufrufKtx((TiAufrufKontext) pRow);
          // When the workplace yields no cards, the cell keeps the starting label and the editor
          // receives a null card list.
          if (DanUtil.isEmpty(lCards))
          {
            return lSmartCardData;
          }
          lSmartCardData.setCards(lCards);
          // The first card whose ICCSN equals the row's ICCSN wins. For example, holder "X" with
          // status text "OK" gives the label "X  ( OK )", plus an HTML tooltip listing handle,
          // holder, card type and slot.
          for (int i = 0; i <= lCards.size() - 1; i++)
          {
            if (lCards.get(i).getValue("ICCSN").equals(lICCS))
            {
              String lStatusText = CardTerminalUpdateHandler.getStatusTextByICCSN(lICCS);
              String lToolTip = "<html>";
              lName = lName + (String) lCards.get(i).getValue("HOLDERNAME") + "  ( " + lStatusText + " )";
              lToolTip = lToolTip
                + "<p>Name des Handle der Smartcard: " + (String) lCards.get(i).getValue("HANDLE")
                + "<br>Name des Besitzers der Smartcard: " + (String) lCards.get(i).getValue("HOLDERNAME")
                + "<br>Typ der Smartcard: " + ((CardType) lCards.get(i).getValue("_TYPE")).toString()
                + "<br>Steckplatz am Terminal: " + (String) lCards.get(i).getValue("SLOTID")
                + "</p>";
              lToolTip = lToolTip + "</html>";

              lSmartCardData.setDanIconLabel(new DanIconLabel(lIcon, lName, lToolTip));
              return lSmartCardData;
            }
          }

          return lSmartCardData;
        }

        // Non-context rows get no SmartCardData.
        return null;
      }

      @Override
      public boolean isEditable(BasicTablePanelColumnDef pColDef, Object pRowObject)
      {
        return ((TelematikController) controller).isTISerivceAvailabe() &&
          ((TelematikController) controller).isModifyAllowedKonnektorConf() &&
          KonnektorAufrufKontextPanel.this.isModifyAllowed();
      }
    }));

    lColumns.add(new BasicTablePanelColumnDefAdapter(100, resources.getString("label.CARDTERMINAL"),
      resources.getString("label.CARDTERMINAL"), DanIconLabel.class, new BasicTablePanelColumnDefValueAdapter()
    {
      @Override
      public Object getValue(BasicTablePanelColumnDef pColDef, Object pRow)
      {
        if (pRow instanceof TiAufrufKontext)
        {
          TiAufrufKontext lAufrufKtx = (TiAufrufKontext) pRow;
          ImageIcon lIcon;
          try
          {
            lIcon = GUIFactory.getIcon("refresh.png");

            // iTerminalMap is filled only by getModelData, so a row added through the dialog shows
            // "Kein Terminal gefunden" until the next full reload.
            TiCardTerminal lTerminal = iTerminalMap.get(lAufrufKtx);
            if (lTerminal != null)
            {
              return new DanIconLabel(lIcon, (String) lTerminal.getValue("PRODUCTCODE"), "Name des Terminal");
            }

            return new DanIconLabel(lIcon, "Kein Terminal gefunden", "Kein Terminal gefunden");
          }
          catch (Exception pEx1)
          {
            throw new DanWrappedRunTimeException(pEx1);
          }
        }

        return null;
      }
    }));
    return lColumns;
  }


  /**
   * Init GUI.
   * @throws Exception
   */
  private void jbInit() throws Exception
  {
    // Order matters: the layout comes first, then the button panel and its listener, then the
    // components. The button panel is added last at grid position 0,0.
    initDefaultLayout();

    // initialize buttonPanel
    iDanButtonPanel = new DanDetailSaveButtonPanel(controller);
    iDanButtonPanel.setDeleteButtonIcon();
    iDanButtonPanel.setDanDetailListener(new DanDetailDefaultAdapter()
    {
      @Override
      public void newButton_ActionPerformed()
      {
        // Passing null makes createNewAufrufKTx build a fresh row filled with default values.
        KonnektorAufrufKontextPanel.this.createNewAufrufKTx(((TelematikController) controller).getKonnektorConfiguration(), null);
      }

      @Override
      public boolean saveButton_actionPerformed()
      {
        controller.save(false);
        return true;
      }

      @Override
      public void cancelButton_actionPerformed()
      {
        // Asks yes, no or cancel. Yes saves and reloads only if the save succeeded, no discards
        // the edits by reloading, and cancel leaves the edits in place.
        ResourceBundle lResource = AbstractController.getResourcesAbstract();
        String lTitle = lResource.getString("messagebox.warning.notSaved.title");
        String lBody = lResource.getString("messagebox.warning.notSaved.body");
        String lAnswer = controller.showYesNoCancelMessageBox(lBody, lTitle, BasicController.NO_OPTION);

        if (BasicController.YES_OPTION.equals(lAnswer))
        {
          controller.save(false);
          if (controller.getSaveStatus())
          {
            controller.refreshBusinessObject();
          }
        }
        else if (BasicController.NO_OPTION.equals(lAnswer))
        {
          controller.refreshBusinessObject();
        }
        else if (BasicController.CANCEL_OPTION.equals(lAnswer))
        {
          return;
        }
      }

      @Override
      public void deleteButton_ActionPerformed()
      {
        super.deleteButton_ActionPerformed();
      }

      private int findIndex(TiAufrufKontext pData)
      {
        for (int i = 0; i < iAufrufKontextList.size(); i++)
        {
          if (iAufrufKontextList.get(i) == pData)
          {
            return i;
          }
        }

        return -1;
      }

      @Override
      public void printButton_ActionPerformed()
      {
      }

      @Override
      public void copyButton_actionPerformed()
      {
      }

    });

    iDanButtonPanel.setPrintButtonVisible(false);
    iDanButtonPanel.setDeleteButtonVisible(true);
    iDanButtonPanel.setNewButtonVisible(true);
    iDanButtonPanel.setSaveButtonEnabled(true);
    // The button panel starts in normal mode; actionPerformed switches it to edit mode on the
    // first change.
    iDanButtonPanel.setNormal();

    buildBasicComponents();
    buildBasicComponentsGUI();

    addToPanel(iDanButtonPanel, 0, 0, 1, 1, NONE);
  }


    /**
     * Update panel.
     * Update FieldComponents from data consistency and system- or authorization view.
     *
     * @param pModifyRight True, if user has modify right.
     */
  @Override
  public void updatePanel(boolean pModifyRight)
  {
    // The effective modify right requires the caller's right, TI service availability and
    // permission to modify the connector configuration. Without that permission, the hint label is
    // shown.
    boolean lKonConfCreated = ((TelematikController) controller).isModifyAllowedKonnektorConf();
    final boolean lModifyRight = pModifyRight && ((TelematikController) controller).isTISerivceAvailabe() && lKonConfCreated;

    iLabelHinweis.setVisible(!lKonConfCreated);
    iDanButtonPanel.updatePanel(lModifyRight);
    iDanButtonPanel.setVisible(lModifyRight);
    iDanButtonPanel.setEnabled(lModifyRight);
    iRefreshButton.setModify(lModifyRight);

    // When the controller reports no pending detail changes, the button panel is reset to normal
    // mode.
    if (!controller.getSaveDetailDataListButtonStatus())
    {
      iDanButtonPanel.setNormal();
    }

    // The parent receives the narrowed right, so the inherited components follow all three
    // conditions.
    super.updatePanel(lModifyRight);
  }


  /**
   * Save button
   * actionPerformed.
   * @param pE  Event.
   */
  @Override
  public void actionPerformed(java.awt.event.ActionEvent pE)
  {
    // Every editor in this panel ends up here. The parent handles the event first; then, unless
    // the controller is ignoring save events, as it does while setBusinessObject rebuilds the
    // table, the detail data is flagged unsaved and the buttons enter edit mode.
    super.actionPerformed(pE);

    if (!controller.ignoreSaveEvents())
    {
      controller.setSaveDetailDataListButtonStatus(true);
      iDanButtonPanel.setEdit();
    }
  }


    /**
     * Update current detail data/business objects and return it.
     *
     * @return ArrayList - list of updated detail data/business objects.
     */
    public ArrayList getSaveDetailDataList()
    {
      // Returns clones of the rows whose changed flag is set; an empty list when no row has
      // changed or there are no rows.
      ArrayList<BusinessObject> lList = new ArrayList<>();

      if (DanUtil.isNotEmpty(iAufrufKontextList))
      {
        for(TiAufrufKontext lKtx : iAufrufKontextList)
        {
          TiAufrufKontext lClone = (TiAufrufKontext)lKtx.clone();
          if (lClone.isValueChanged())
          {
            lList.add(lClone);
          }
        }
      }

      return lList;
    }


    /**
     * Return current detail object
     *
     * @return BusinessObject current detail data
     */
    public BusinessObject getCurrentDetailData()
    {
        // Delegates to the table, which returns the object of the selected row.
        return iAufrufKontextTable.getCurrentDetailData();
    }

    /**
     * Mit Mandant und Arbeitsplaztname den Aufrufkontext erzeugen
     *
     */
    private TiAufrufKontext createNewAufrufKTx(TiKonnektorConfiguration pConf, TiAufrufKontext pAufrufKontext)
    {
      // Opens the dialog on the given or a new row, then reads the result from the controller
      // right after start. This relies on start returning only once the dialog is done. The result
      // is merged into the list and shown without a database reload. Returns the dialog's object,
      // or null when there is no result or an error was shown.
      try
      {
        Mandant lMandant = controller.getCurrentMandant();
        TiAufrufKontext lAufktx = pAufrufKontext;

        if (lAufktx == null) {
          lAufktx = new TiAufrufKontext();
          // Defaults for a new row: the current mandant's Telematik customer number, the program
          // name, the local host name and the given connector configuration.
          lAufktx.setValue("MANDANT", lMandant.getKundennummerTelematik());
          lAufktx.setValue("CLIENTSYSTEM", Application.getProgramName());
          lAufktx.setValue("ARBEITSPLATZ", DanNetwork.getHostName());
          lAufktx.setValue("KCTX_KNCF_ID", pConf);
        }

        BasicInputDialog.start(controller, resources, KonnektorAufrufKontextDialog.class, lAufktx, null, null, null);

        TiAufrufKontext lAufrufktxFromDialog = ((TelematikController) controller).getAufrufktxFromDialog();

        // No result from the dialog leaves the list and the button panel unchanged.
        if (lAufrufktxFromDialog == null)
        {
          return null;
        }

        lAufrufktxFromDialog.setValueChanged(true);

        // Wenn das BO schon in der Liste ist, dann muss der alte Eintrag durch das BO von Dialog ersetzt werden
        if (lAufrufktxFromDialog.getId() != null) {
          // Replaces the entry with the same id, so the list stays the same length. For example,
          // ids [1, 2] with a dialog result of id 2 become [1, result]; with id 3 nothing is
          // added.
          ArrayList<TiAufrufKontext> lNew = iAufrufKontextList.stream()
            .map(x -> Objects.equals(x.getId(), lAufrufktxFromDialog.getId()) ? lAufrufktxFromDialog : x)
            .collect(Collectors.toCollection(ArrayList::new));

          iAufrufKontextList = lNew;
        }
        else {
          // A row without an id has never been saved, so it is appended as a new entry.
          iAufrufKontextList.add(lAufrufktxFromDialog);
        }

        iDanButtonPanel.setEdit();
        // Fires the same path as other edits, so the detail data is flagged unsaved.
        actionPerformed(new ActionEvent(this, 0, "new AufrufKontext"));
        // The soft flag stops getModelData from reloading, which would clear the unsaved row from
        // the list. It is reset right after the refresh.
        iSoftModelData = true;
        iAufrufKontextTable.updateModel();
        iSoftModelData = false;

        return lAufrufktxFromDialog;
      }
      catch (Exception pEx)
      {
        controller.findAndShowErrorMessage(pEx);
      }

      return null;
    }


    /**
     * Aktualisiert den Inhalt der Tabelle mit Cardterminals
     * @throws Exception
     */
    public void getCardTerminal() throws Exception
    {
      // Runs the terminal update on the panel's connection inside a progress runner. The business
      // object is reloaded afterwards so that getModelData picks up the new cards and terminals.
      DanProgressRunner lRunner = new DanProgressRunner(controller, controller.getOwner())
      {
        @Override
        public void construct() throws Exception
        {
          CardTerminalUpdateHandler.update(KonnektorAufrufKontextPanel.this.getDanConnection(), null);
        }
      };
      lRunner.startProgress();

      // Liste mit Smartcards neu laden
      controller.refreshBusinessObject();
    }


    public void clearAll()
    {
        super.clearAll();
    }

    /**
     * Init components with business object
     *
     * @param pBusinessObject Business Object.
     */
    public void setBusinessObject(BusinessObject pBusinessObject)
    {
      // The business object is expected to be a Mandant; any other type fails this cast.
      iMandant = (Mandant)pBusinessObject;

      super.setBusinessObject(pBusinessObject);

      try
      {
        // Ignoring save events while the model is rebuilt keeps the load from marking the panel
        // unsaved. The finally block restores the flag even when updateModel fails, and the
        // failure is rethrown wrapped.
        controller.setIgnoreSaveEvents(true);

        try
        {
          iAufrufKontextTable.updateModel();
        }
        finally
        {
          controller.setIgnoreSaveEvents(false);
        }
      }
      catch (Exception pEx)
      {
        throw new DanWrappedRunTimeException(pEx);
      }
    }


  /**
   * The table's own button panel is hidden; renderers and editors are registered per column class
   * after the known editors from DanEditableColumnFactory.
   */
  protected class AufrufKontextTable extends BasicTablePanelWithColumns
  {
    public AufrufKontextTable(BasicController pController, ResourceBundle pResources, ArrayList<BasicTablePanelColumnDef> pColumns)
    {
      super(pController, pResources, pResources.getString("table.aufrufkontext"), pColumns);
      setName(getClass().getSimpleName());
      getButtonPanel().setVisible(false);
      doJbInit();

      /**
       * Set up editors
       * Supported editors are described in javadoc from DanEditableColumnFactory.
       */
      DanEditableColumnFactory factory = new DanEditableColumnFactory();
      factory.initKnownEditors(this, controller);

      // defaultrenderer für PinStatusCheckType anmelden
      setDefaultRenderer(PinStatusCheckType.class, new DanDefaultTableRenderer()
      {
        @Override
        protected void setValue(Object pValue)
        {
          // A container is unwrapped and rendered through its inner value by recursion. A
          // PinStatusCheckType is shown by its toString, and any other value goes to the default
          // renderer.
          if (pValue != null && pValue instanceof WBGenericContainerDefault)
          {
            setValue(((WBGenericContainerDefault) pValue).getValue());

            return;
          }
          else if (pValue != null && pValue instanceof PinStatusCheckType)
          {
            try
            {
              setText(((PinStatusCheckType) pValue).toString());
            }
            catch (Exception pEx)
            {
              throw new DanWrappedRunTimeException(pEx);
            }

            return;
          }

          super.setValue(pValue);
        }
      });

      // defaulteditor für PinStatusCheckType anmelden
      DanAbstractGuiEditElementEditor<DanDataObject> lTiAufrufKontextPinStatusEditor =
        new DanAbstractGuiEditElementEditor<DanDataObject>(controller)
      {
        @Override
        protected DanGuiEditElement buildGuiEditElement()
        {
          try
          {
            // The panel itself is the combo's action listener, so choosing a value runs
            // actionPerformed and switches to edit mode.
            DanComboBox2 lFieldComboBox2 = GUIFactory.getFieldComboBox2(new PinstatusCheckTypeModel(), 50, KonnektorAufrufKontextPanel.this);

            return lFieldComboBox2;
          }
          catch (Exception pEx)
          {
            throw new DanWrappedRunTimeException(pEx);
          }
        }
      };

      setDefaultEditor(PinStatusCheckType.class, lTiAufrufKontextPinStatusEditor);

      // Defaultrenderer anmelden
      setDefaultRenderer(SmartCardData.class, new DanIconLabelRenderer() {

        @Override
        protected void setValue(Object pObject) {
          try {
            super.setValue(((SmartCardData)pObject).getDanIconLabel());
          } catch (Exception pEx) {

          }
        }
      });

      // The smartcard column uses SmartCardEditor; its combo selection, not the editor value,
      // changes the row.
      setDefaultEditor(SmartCardData.class, new SmartCardEditor());
    }

    @Override
    protected void init() throws Exception
    {
      setMouseClickActivated(true);
    }

    @Override
    public ArrayList getModelData() throws Exception
    {
      // Full reload: both lists are cleared, and rows are queried only when the configuration has
      // an id. For each row, the cards of every terminal linked to its workplace are collected by
      // ICCSN. Example: terminal T1 with cards A and B plus T2 with card B2, where B2 has the same
      // ICCSN as B, leaves A and B2.
      if (! iSoftModelData)
      {
        iAufrufKontextList.clear();
        iKtxCardMap.clear();

        TiKonnektorConfiguration lConf = ((TelematikController)controller).getKonnektorConfiguration();
        if (lConf != null && lConf.getId() != null)
        {
          iAufrufKontextList.addAll(TiAufrufKontext.queryTiKimAufrufKontextWhereKonnektorConf(getDanConnection(), lConf.getId()));
        }

        if (DanUtil.isNotEmpty(iAufrufKontextList))
        {
          for (TiAufrufKontext lKtx : iAufrufKontextList)
          {
            HashMap<String, TiCard> lAllCards = new HashMap<>();
            ArrayList<TiCardTerminalWorkplace> lTerminalWorkplaceList = TiCardTerminalWorkplace.queryTerminalWorkplace(getDanConnection(), (String) lKtx.getValue("ARBEITSPLATZ"));
            // A row whose workplace has no terminal link gets no card map entry.
            if (!DanUtil.isEmpty(lTerminalWorkplaceList)) {
              for (TiCardTerminalWorkplace lTerminalWorkplace: lTerminalWorkplaceList) {
                // The terminal referenced by the workplace link is resolved; a null result skips
                // the link.
                TiCardTerminal lTerminal = (TiCardTerminal) ((TiCardTerminal) lTerminalWorkplace.getValue("CATW_CATL_ID")).readFallsSpalteNull();
                if (lTerminal != null)
                {
                  ArrayList<TiCard> lCards = TiCard.queryCardByTerminal(getDanConnection(), (String) lTerminal.getValue("_CTID"));
                  for (TiCard lCard : lCards) {
                    String lICCSN = (String) lCard.getValue("ICCSN");
                    lAllCards.put(lICCSN, lCard);
                    // Terminal zum Aufrufkontext ermitteln
                    if (lICCSN.equals(lKtx.getValue("ICCSN")))
                    {
                      iTerminalMap.put(lKtx, lTerminal);
                    }
                  }
                }
              }

              // HashMap value order is not defined, so the card order offered in the editor may
              // vary between loads.
              iKtxCardMap.put(lKtx, new ArrayList<TiCard>(lAllCards.values()));
            }

          }
        }
      }
      // Returns the field itself, so the table shows the same objects that the editors modify and
      // getSaveDetailDataList scans.
      return iAufrufKontextList;
    }

    @Override
    public void actionOnDoubleClick(int pRowNr, int pColumnNr, Object pObject)
    {
      super.actionOnDoubleClick(pRowNr, pColumnNr, pObject);
    }

    public void updateStornoButton()
    {
      super.updateStornoButton();
    }
  }

  /**
   * Cell value of the smartcard column, read by its renderer and by SmartCardEditor.
   */
  private class SmartCardData {
    private DanIconLabel iDanIconLabel;
    private ArrayList<TiCard> iCards;
    private TiAufrufKontext iRow;

    public void setDanIconLabel(DanIconLabel pDanIconLabel) { iDanIconLabel = pDanIconLabel; }
    public DanIconLabel getDanIconLabel() { return iDanIconLabel; }

    public void setCards(ArrayList<TiCard> pCards) { iCards = pCards; }
    public ArrayList<TiCard> getCards() { return iCards; }

    public void setAufrufKtx(TiAufrufKontext pRow) { iRow = pRow; }
    public TiAufrufKontext getRow() { return iRow; }
  }

  /**
   * A single combo box serves every row. iCards is the list handed to TiCardModel and is refilled
   * from the edited cell's SmartCardData each time editing starts.
   */
  private class SmartCardEditor extends DanAbstractEditor {
    private DanComboBox2 iFieldComboBox2;
    private Object iValue;
    private TiCardModel iModel;
    private ArrayList<TiCard> iCards = new ArrayList<>();

    public SmartCardEditor  () {
      try {
        iModel = new TiCardModel(iCards);
        iFieldComboBox2 = GUIFactory.getFieldComboBox2(iModel, 50, new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent pE) {
            // The panel action comes first (edit mode). Then the row taken from the stored cell
            // value gets the selected card's ICCSN, or null when nothing is selected, and is
            // marked changed.
            KonnektorAufrufKontextPanel.this.actionPerformed(pE);

            BusinessObject lSelectedBusinessObject = iFieldComboBox2.getSelectedBusinessObject();
            ((SmartCardData) iValue).getRow().setValue("ICCSN", lSelectedBusinessObject == null ? null : lSelectedBusinessObject.getValue("ICCSN"));
            ((SmartCardData) iValue).getRow().setValueChanged(true);
          }
        });

        // The text field shows a card's holder name and passes strings through unchanged.
        iFieldComboBox2.setTextFieldRenderer(new DanTextFieldRenderer() {
          @Override
          public String getValue(Object pValue) {
            if (pValue instanceof TiCard) {
              return (String) ((TiCard) pValue).getValue("HOLDERNAME");
            }
            else if (pValue instanceof String) {
              return (String) pValue;
            }

            return null;
          }

        });

        iFieldComboBox2.setPopupRenderer(new DanComboPopupRenderer() {

          @Override
          protected String getTextForList(Object pValue)
          {
            // Shows the holder name in the popup list; every list entry is cast to TiCard.
            return super.getTextForList(((TiCard) pValue).getValue("HOLDERNAME"));
          }
        });
      }
      catch (Exception pEx) {
        throw new DanWrappedRunTimeException(pEx);
      }

    }

    @Override
    public Object getCellEditorValue() {
      // The selection reaches the row through the combo listener, not through this value.
      return null;
    }

    @Override
    public Component getTableCellEditorComponentInternal(JTable pTable, Object pValue, boolean pIsSelected, int pRow, int pColumn) {
      // Keeps the cell value so the listener knows which row to update. The shared card list is
      // cleared before refilling so that cards from the previously edited row do not remain.
      iValue = pValue;

      iCards.clear();
      if (pValue instanceof SmartCardData) {
        SmartCardData lCardData = (SmartCardData) pValue;
        if (lCardData.getCards() != null) {
          iCards.addAll(((SmartCardData) pValue).getCards());
        }

      }
      // The same combo instance is returned for every row; only its card list changes.
      return iFieldComboBox2;
    }
  }
}
