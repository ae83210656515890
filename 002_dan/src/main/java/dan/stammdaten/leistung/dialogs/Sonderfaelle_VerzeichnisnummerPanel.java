/*
 * Shows and edits the Verzeichnisnummer rows of one Leistung, which is taken from the controller's
 * filter, in an editable table with new, save, cancel and delete buttons. The row list is held in
 * iListe: the inner table panel fills it lazily through getModelData, the new button appends to
 * it, and getSaveDetailDataList hands the same list to the controller for saving. Cell edits go
 * through generic containers whose listeners write the value back into the row object, flag the
 * row as changed, repaint the table and send a CHANGED event to actionPerformed. That event
 * enables saving and switches the buttons into edit mode. The filter must be read before the
 * description field is filled, and setBusinessObject sets iListe to null so that the next model
 * update queries the rows again.
 */
package dan.stammdaten.leistung.dialogs;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefValueAdapter;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.gui.DanGuiEditElement;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanTable;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailButtonPanel;
import dan.gui.buttonpanel.DanDetailDefaultAdapter;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.editor.DanAbstractGuiEditElementEditor;
import dan.gui.editor.DanEditableColumnFactory;
import dan.project.general.util.genericData.WBGenericContainerDefault;
import dan.project.general.util.genericData.WBGenericContainerEvent;
import dan.project.general.util.genericData.WBGenericContainerListener;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Leistung_Verzeichnisnummer;
import dan.stammdaten.businessObjects.util.DanDataObject;
import dan.stammdaten.businessObjects.util.SonderfaelleTyp;
import dan.stammdaten.shared.KrankenkassenComboBoxModel;
import dan.stammdaten.shared.SonderfallComboBoxModel;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.util.WBErfasstAmVonBusinessObjectHandler;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

//##################################################

public class Sonderfaelle_VerzeichnisnummerPanel 
                       extends BasicPanel
{
   //##################################################
  	
   private VerzeichnisnummerTablePanel 					 iTablePanel;
   /**
    * Leistung from the controller's filter; it fills the description field, is the query key for
    * the rows and becomes the parent of each new row.
    */
   private Leistung 										 iLeistung;
   /**
    * Row list shared by the table model, the new button and saving; null means not loaded yet, and
    * getModelData queries it on the next request.
    */
   private ArrayList<Leistung_Verzeichnisnummer> 	 iListe;
   /**
    * Shows when and by whom the selected row was recorded, or nothing when no row is selected.
    */
   private DanLabel  									 	 iErfasstLabel;   
   /**
    * Read-only display of the Leistung's description, filled once while the panel is built.
    */
   private DanTextField 													 iFieldBezeichnung;
   
   //##################################################

   public Sonderfaelle_VerzeichnisnummerPanel(BasicController pController,
                                      ResourceBundle  pResources)
   {
      super(pController, pResources);
      try
      {
         // Any exception while building the layout is reported through the controller's error
         // display instead of leaving the constructor.
         jbInit();
      }
      catch(Exception pEx)
      {
         controller.findAndShowErrorMessage(pEx);
      }
   }
   
   //--------------------------------------------------
   
   public DanDetailButtonPanel getDanDetailButtonPanel()
   {   
      // iTablePanel is assigned in jbInit, so this delegation depends on the panel having been
      // built.
      return iTablePanel.getButtonPanel();   	
   }
   
   //--------------------------------------------------
   
   private void jbInit()
              throws Exception
   {
      initDefaultLayout();
      
      // Must run before the description field below is filled, because that step reads iLeistung.
      setVerzeichnisnummeFilter();
      
      //get the default sub panel
      DanPanel lPanelSub = GUIFactory.getPanelSubIgnoreDel();
      
      iFieldBezeichnung = GUIFactory.getFieldText(80, null);
      iFieldBezeichnung.setEnabled(false);
      iFieldBezeichnung.setText(iLeistung.getBezeichnung());
      iFieldBezeichnung.setName("BEZEICHNUNG");
      // Column 0, row 0 of the sub panel; the recorded-by label goes directly beneath it in row 1.
      lPanelSub.addToPanel(iFieldBezeichnung, 0, 0, 1, 1, HORIZONTAL);
                 
      iErfasstLabel = GUIFactory.getLabel("");
      lPanelSub.addToPanel(iErfasstLabel, 
             0, 1, 1, 1, HORIZONTAL);

      iTablePanel   =  
    	         new VerzeichnisnummerTablePanel
              (controller, resources, createColumnDefinitions());
      
      // The sub panel with the description and recorded-by label sits below the table's button
      // panel.
      iTablePanel.addBelowButtonPanel(lPanelSub);
            
      //add the table panel
      addToPanel(iTablePanel, 0, 0, 1, 1, BOTH);
   } 
   
   //--------------------------------------------------
   
   public void setBusinessObject(BusinessObject pBusinessObject)
   {
      super.setBusinessObject(pBusinessObject);
      
      //reset the list, in order that the table panel will init the model
      iListe = null;
      // Buttons go back to normal mode, so an edit state left from the previous object does not
      // carry over.
      iTablePanel.getButtonPanel().setNormal();
      // Because iListe is now null, the next getModelData call queries the rows for the current
      // iLeistung again.
      iTablePanel.updateModel();
   }
   
   //--------------------------------------------------
   
   public ArrayList<? extends BusinessObject> getSaveDetailDataList()
                                                 throws Exception
   {
      // Returns the same list the table shows, including rows added with the new button and not
      // yet saved; it is null if the table has not loaded it yet.
      return iListe;
   }
   
   //--------------------------------------------------
   
   private String buildErfasstLabel(DanDate pErfasstAm, String pErfasstVon)
   {
      StringBuilder lStringBuilder = new StringBuilder();
      // The leading html tag makes the label render the text as HTML, e.g. "Erfasst am <date and
      // time>, HDZ: <Handzeichen>".
      lStringBuilder.append("<html>");
      lStringBuilder.append("Erfasst am ");
      lStringBuilder.append(pErfasstAm.toDateHourMinuteString());
      lStringBuilder.append(", HDZ: ");
      lStringBuilder.append(pErfasstVon);
      
      return lStringBuilder.toString();
   }
   
   //--------------------------------------------------
   
   public void setVerzeichnisnummeFilter()
   {
      // Assumes the controller is a Sonderfaelle_VerzeichnisnummerController; any other controller
      // type makes the cast throw ClassCastException.
      Sonderfaelle_VerzeichnisnummerController 
      lController = (Sonderfaelle_VerzeichnisnummerController) controller;
      iLeistung = lController.getFilter();
   }
   
   //--------------------------------------------------

   private ArrayList<BasicTablePanelColumnDef> createColumnDefinitions()
           throws Exception
   { 
      ArrayList<BasicTablePanelColumnDef> lColumns = 
                                     new ArrayList<BasicTablePanelColumnDef>();
      
      // One factory builds all three columns, so the three definitions share its column settings.
      DanEditableColumnFactory lFactory = new DanEditableColumnFactory();
      
      //Verzeichnisnummer
      DanEditableColumnFactory.EditableColumn lColumnNr = 
    	         lFactory.buildColumn(
    	        		 this,
   		    	                 200, 
   		    	                 resources.getString("label.LEVN_VERZEICH_NR"),
   		    	                 "LEVN_VERZEICH_NR",
   		    	                 String.class);
      
      // The cell value is a container rather than a plain string, so that an edit made in the
      // table flows back into the row object through the listener. Each getValue call builds a
      // fresh container with its own listener.
      lColumnNr.setValueRetriever(new BasicTablePanelColumnDefValueAdapter()
      {
         public Object getValue(BasicTablePanelColumnDef pColDef, 
        		                Object                   pRowObject)
         {
            //basing on the business object create a generic container
            //so that a listener is attached to the value of the cell
            //which corresponds to the value of the business object
            final WBGenericContainerDefault<String> 
                                                   lContainer = 
                new WBGenericContainerDefault<String>();

            final Leistung_Verzeichnisnummer 
                                         lBO = (Leistung_Verzeichnisnummer) pRowObject;

            // The container starts with the row's current number, so the editor opens with the
            // stored value.
            lContainer.setValue(lBO.getVerzeichnisnummer());
            
            lContainer.addListener(new WBGenericContainerListener<String>()
            {
               public boolean valueChanged(WBGenericContainerEvent<String> pEvent)
               {
                  //change the value in the business object
            	  lBO.setVerzeichnisnummer((String)pEvent.getChangedValue());
            	  
                  // Flags the row as modified after its value is written.
                  lBO.setValueChanged(true);
                  
                  //redraw the table in order to show the values correctly
                  iTablePanel.repaint();
                  
                  //sent the info to the controller, so that BasicPanel knows 
                  //that something changed
                  actionPerformed(new ActionEvent(this, 0, "CHANGED"));
                  
                  //values different
                  return true;
               }
            });
            
            // The container itself is the cell value the table and its editor work with.
            return lContainer;  
         }      
         
         public boolean isEditable(BasicTablePanelColumnDef pColDef, 
                                   Object                   pRowObject)
         {
            // Every row's number can be edited, whatever its state.
            return true;
         }
      });
     
      lColumns.add(lColumnNr);
      
      
      //combobox
      DanEditableColumnFactory.EditableColumn lColumnArt = 
  	         lFactory.buildColumn(
  	        		 this,
 		    	                 300, 
 		    	                 resources.getString("label.LEVN_TYP"),
 		    	                 "CMB_SONDERFALL",
 		    	                 SonderfaelleTyp.class);
    
    // Same container pattern as the number column, but for the SonderfaelleTyp value. That column
    // type selects the Sonderfall combo box editor registered in the table panel.
    lColumnArt.setValueRetriever(new BasicTablePanelColumnDefValueAdapter()
    {
       public Object getValue(BasicTablePanelColumnDef pColDef, 
      		   Object                   pRowObject)
       {
          //basing on the business object create a generic container
          //so that a listener is attached to the value of the cell
          //which corresponds to the value of the business object
          final WBGenericContainerDefault<SonderfaelleTyp> 
                                                 lContainer = 
              new WBGenericContainerDefault<SonderfaelleTyp>();

          final Leistung_Verzeichnisnummer 
                                       lBO = (Leistung_Verzeichnisnummer) pRowObject;

          // Seeds the container with the row's current type, so the combo box opens on the stored
          // value.
          lContainer.setValue(lBO.getTyp());
          
          lContainer.addListener(new WBGenericContainerListener<SonderfaelleTyp>()
          {
             public boolean valueChanged(WBGenericContainerEvent<SonderfaelleTyp> pEvent)
             {
                //change the value in the business object
                lBO.setTyp((SonderfaelleTyp)pEvent.getChangedValue());
                
                // Flags the row as modified after its type is written.
                lBO.setValueChanged(true);
                
                //redraw the table in order to show the values correctly
                iTablePanel.repaint();
                
                //sent the info to the controller, so that BasicPanel knows 
                //that something changed
                actionPerformed(new ActionEvent(this, 0, "CHANGED"));
                
                //values different
                return true;
             }
          });
          
          // The container becomes the cell value, just as for the number column.
          return lContainer;  
       }      
       
       public boolean isEditable(BasicTablePanelColumnDef pColDef, 
                                 Object                   pRowObject)
       {
          // The type is editable in every row.
          return true;
       }
    });
   
    // Column order sets the column indices: the number column is index 0, which the new button
    // opens for editing.
    lColumns.add(lColumnArt);
    
    //take the general values of PersonenkOstenID as it is.
    lColumns.add(
     lFactory.buildColumn(this,
   		                -1, 
   		                resources.getString("label.LEVN_PERSKOST_ID"),
   		                "LEVN_PERSKOST_ID",
   		                KrankenPflegeKasse.class));

    // Third column: width -1 and type KrankenPflegeKasse, with no value retriever set here. Its
    // editor comes from the Krankenkassen combo box registered for that type in the table panel.
    return lColumns;
   }
   
   //--------------------------------------------------
   
   public void newBusinessObject()
   {
      super.newBusinessObject();
      
      // Refreshes the table first. The label then shows the current time and the current user's
      // Handzeichen as the recording data for the new object.
      iTablePanel.updateModel();
      
      iErfasstLabel.setText(buildErfasstLabel(
                                  Uhr.getTime(), 
                                  Application.getInstance().
                                  getDanConnection().getCurrentUser().
                                  getHandzeichen()));
   }
   
   //--------------------------------------------------
   
   public void actionPerformed(ActionEvent pE)
   {
      // Any event, whatever its command, enables the save button and puts the buttons into edit
      // mode; both the CHANGED events from cell edits and the empty-command event from the new
      // button come through here.
      super.actionPerformed(pE);
      
      //something changed, enable saving
      controller.setSaveDetailDataListButtonStatus(true);
      
      //also the buttons have to change
      iTablePanel.getButtonPanel().setEdit();
      
   }

   //--------------------------------------------------
   
   //overwrite to create a virtual "right to modify" business object
   //depending also from the status of the detail table panel
   public void updatePanel(boolean pModifyRight)
   {
      //normal behaviour
      super.updatePanel(pModifyRight);
      
      //update also the detail table panel
      iTablePanel.updatePanel(pModifyRight && 
        Application.hasModifyRights(Sonderfaelle_VerzeichnisnummerController.getRecht()));      
   }
   
   //--------------------------------------------------
   
   public void clearAll()
   {
      super.clearAll();
      
      // iListe is not reset here, so the model is rebuilt from the list already held.
      iTablePanel.updateModel();
   }
   
   //##################################################
   
   @SuppressWarnings("serial")
   private class VerzeichnisnummerTablePanel 
                  extends BasicTablePanelWithColumns
   {
      //--------------------------------------------------
      
      public VerzeichnisnummerTablePanel(
        		             BasicController                     pController,
        		             ResourceBundle                      pResources,
                             ArrayList<BasicTablePanelColumnDef> pColumns)
      {
         // The string key identifies this table to the base class; the column definitions passed
         // in fix the column layout.
         super(pController, pResources, "LEIS_VERZEICHNIS_NUMMERN", pColumns);
         
         //enable the right(s) on this panel depending from getRecht
         //and configured *_rights in resources
         setRightsPanelTableConnected(true);
   
         //do the standard initialization
         doJbInit();
         
         //set the new, save and cancel button visible
         getButtonPanel().setNewButtonVisible(true);
         // New, save and cancel buttons are shown and print is hidden, because this table is
         // edited and saved directly.
         getButtonPanel().setSaveButtonVisible(true);
         getButtonPanel().setCancelButtonVisible(true);
         getButtonPanel().setPrintButtonVisible(false);
         
         //use the default icon for deleting
         getButtonPanel().setDeleteButtonIcon();
         
         //define the editors for the single fields
         //init all the known special editors for the columns
         new DanEditableColumnFactory().initKnownEditors(
                 this, controller);
         
         //Krankenpflegekasse
         DanAbstractGuiEditElementEditor<DanDataObject> lKrankenKasseEditor = 
            new DanAbstractGuiEditElementEditor<DanDataObject>(controller)
            {
               protected DanGuiEditElement buildGuiEditElement()
               {
                  DanComboBox2 lComboBox =   
                	  GUIFactory.getFieldComboBox2(new KrankenkassenComboBoxModel(
                              controller, false, true), 100, null);
                  return lComboBox;
               }
            };
         // Editors are chosen by column type: any column of type KrankenPflegeKasse gets this
         // Krankenkassen combo box.
         setDefaultEditor(KrankenPflegeKasse.class, lKrankenKasseEditor); 

         //Sonderfall
         DanAbstractGuiEditElementEditor<DanDataObject> lSonderEditor = 
            new DanAbstractGuiEditElementEditor<DanDataObject>(controller)
            {
               protected DanGuiEditElement buildGuiEditElement()
               {
                  DanComboBox2 lComboBox =   
                	  GUIFactory.getFieldComboBox2(new SonderfallComboBoxModel(
                              SonderfaelleTyp.getComboboxValues()), 100, null);
                  return lComboBox;
               }
            };
         // Columns of type SonderfaelleTyp get a combo box listing
         // SonderfaelleTyp.getComboboxValues().
         setDefaultEditor(SonderfaelleTyp.class, lSonderEditor);
         
         //special overwritings for the buttons
         getButtonPanel().setDanDetailListener(new DanDetailDefaultAdapter()
         {
            public void newButton_ActionPerformed()
            {
               //create a new verzeichnisnummer which is empty in the config
               //list
               Leistung_Verzeichnisnummer lNew = new Leistung_Verzeichnisnummer();
               // A new row starts with the panel's Leistung as parent and type LEER. Adding it
               // relies on iListe already being loaded by getModelData.
               lNew.setLeistung(iLeistung);
               lNew.setTyp(SonderfaelleTyp.LEER);
               // The new row goes to the end, so its index is iListe.size() - 1. For example, with
               // 3 existing rows it is row 3, which is selected and opened for editing in column 0
               // below.
               iListe.add(lNew);
               
               //update the GUI
               fireTableDataChanged();

               // Routes through the outer actionPerformed so the new, unsaved row enables saving
               // and edit mode.
               Sonderfaelle_VerzeichnisnummerPanel.this.actionPerformed(new ActionEvent(this, 0, ""));
     	    	  	            
               //select the created object
               DanTable lDanTable = getDanTable();
      	       
      	       //select the new line
               lDanTable.setRowSelection(iListe.size() - 1);
      	       
      	       //start editing the new line in column 0
      	       lDanTable.editCellAt(iListe.size() - 1, 0);

      	       //set focus into the table
      	       lDanTable.requestFocus();
            }
            
            public boolean saveButton_actionPerformed()
            {
               //simulate pushing the button of the controller
               controller.save(false);
               // Tells the button panel whether the controller's save succeeded.
               return controller.getSaveStatus();
            }

            public void cancelButton_actionPerformed()
            {
               //do the normal (old) cancel
               ResourceBundle lResource = AbstractController.getResourcesAbstract();
               String lTitle = lResource.getString("messagebox.warning.notSaved.title");
               // Asks whether to save the unsaved changes, with NO as the default answer.
               String lBody = lResource.getString("messagebox.warning.notSaved.body");
               
               //show the body
               String lAnswer = controller.showYesNoCancelMessageBox(lBody, lTitle, BasicController.NO_OPTION);
               
               // YES saves and reloads the object only if the save succeeded, so a failed save
               // keeps the edits. NO discards them by reloading, and CANCEL leaves everything as
               // it is.
               if ( BasicController.YES_OPTION.equals(lAnswer))
               {
                  //call the save method
                  controller.save(false);
                  
                  if(controller.getSaveStatus() )
                  {
                     controller.refreshBusinessObject();
                  }
               } 
               else
               if (BasicController.NO_OPTION.equals(lAnswer))
               {
                  //discard the changes
                  controller.refreshBusinessObject();
               }
               else
               if(BasicController.CANCEL_OPTION.equals(lAnswer))
               {
                  //do nothing if you click on cancel            
                  return;
               } 
            }
            
            public void deleteButton_ActionPerformed()
            {
               // Any open cell editor is closed before the selected row is taken and passed on for
               // deletion.
               closeEditors();
               
               Leistung_Verzeichnisnummer lCurrentDetailData =  
                                           (Leistung_Verzeichnisnummer) getCurrentDetailData();
               
               // Deletion itself is left to the controller.
               controller.deleteDetailData(lCurrentDetailData);
            }
         });  
      }
      
      //--------------------------------------------------
      
      public ArrayList<?> getModelData() throws Exception
      {
         //the list is read from the DB only one time
         if(iListe == null)
         {
            // The rows are queried only while iListe is null. Later calls return the same list,
            // including unsaved additions, until setBusinessObject resets it.
            iListe = Leistung_Verzeichnisnummer.queryHistorieKomplett(iLeistung);
         }
         
         return iListe;
      }
      
      //--------------------------------------------------
      
      public BusinessObject getCurrentDetailData()
      {
         // Reads the selection through the outer field iTablePanel, which refers to this same
         // table panel once construction has finished.
         return (BusinessObject) iTablePanel.getCurrentObject();
      }
      
      //--------------------------------------------------
      
      public void actionOnDoubleClick(int    pRowNr, 
                                      int    pColumnNr, 
                                      Object pObject)
      {
         setBusinessObject((Leistung_Verzeichnisnummer) pObject);
      }
      
      //--------------------------------------------------
      
      public void updateAfterRowChangeGuiFollowUp()
      {
         super.updateAfterRowChangeGuiFollowUp();
         
         // After the selection changes, the label is updated from the selected row's recording
         // date and user.
         Leistung_Verzeichnisnummer lList = (Leistung_Verzeichnisnummer)getCurrentDetailData();
         
         if (lList != null)
         {
            WBErfasstAmVonBusinessObjectHandler lb = 
                                 new WBErfasstAmVonBusinessObjectHandler(true);
            // The handler turns the selected row's recording date and user into the label text.
            iErfasstLabel.setText(lb.buildErfasstAmVonStringNew(
                       lList.getErfasstAm(), 
                       lList.getErfasstVon(),
                       false));
         }
         else
         {
             // No selected row means the recorded-by label is cleared.
             iErfasstLabel.setText("");  
         }
      }
   }
}
