package dan.bewegungsdaten.bewohner;

import dan.application.Application;
import dan.bewegungsdaten.bewohner.dialogs.BewohnerAbwBenachrichtigungUebersichtDialog;
import dan.bewegungsdaten.bewohner.dialogs.BewohnerAbwesenheitenHistorieDialog;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.dialog.BasicOldHistorieDialog;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.ColumnNames;
import dan.exceptionHandling.DanDateException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanBorderTiteledPanel;
import dan.gui.DanButton;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanMultilineTextField;
import dan.gui.DanPanel;
import dan.gui.DanScrollerHandler;
import dan.gui.DanTextField;
import dan.gui.DanTimeField;
import dan.gui.DanYesNoOptionGroup;
import dan.gui.GUIFactory;
import dan.gui.QISchaltflaechenFactory;
import dan.gui.buttonpanel.DanDetailSaveButtonPanel;
import dan.gui.comboBox.DanComboBox2;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Abwesenheitsgrund;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Einlieferungsgrund;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.shared.AbwesenheitsgruendeComboBoxModel;
import dan.stammdaten.shared.AufenthaltsorteComboBoxModel;
import dan.stammdaten.shared.EinlieferungsgruendeComboBoxModel;
import dan.util.DanDate;
import dan.util.DanMemoFieldExtendOnlyDocument;
import dan.util.DanScreenSize;
import dan.util.HelpIdRetrieval;
import dan.util.Uhr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Description:  Das Panel zu den Abwesenheiten eines Bewohners.<p>
 * 		Befüllt werden die Stammdaten des Bewohners und die Daten aus
 * 		der Tabelle ABWE zur letzten Abwesenheit.
 */
public class BewohnerAbwesenheitenPanel extends BasicPanel implements ColumnNames, ActionListener, HelpIdRetrieval {
	
	
	/**
	 * Das Button-Panel zum Speichern der Abwesenheitsdaten
	 */
	protected DanDetailSaveButtonPanel buttonPanel = null;
	

	public static final String LOCAL_ABWESENHEIT_ZEIT_VON = "LOCAL_ABWESENHEIT_ZEIT_VON";
	public static final String LOCAL_ABWESENHEIT_ZEIT_BIS = "LOCAL_ABWESENHEIT_ZEIT_BIS";

	/**
	 * Der Button, um eine Historie der Abwesenheitsdaten anzeigen zu lassen.
	 */
	protected DanButton buttonAbwesenheitenHistorie = null;
	/**
	 * Der Button, um die Übersicht über Angehörige, die verständigt werden
	 * können, aufzurufen.
	 */
	protected DanButton buttonUebersichtAngehoerige = null;
	/**
	 * Der Button, um die Übersicht über Betreuer, die verständigt werden
	 * können, aufzurufen.
	 */
	protected DanButton buttonUebersichtBetreuer = null;
	/**
	 * Der Button für Bemerkungen.
	 */
	protected DanButton buttonBemerkung;

	
	/**
	 * Das Text-Edit-Feld zum Erfassen von Bemerkungen zur Abwesenheit.
	 */
	protected DanMultilineTextField iMultilineTextFieldBemerkung;
	
	
	/**
	 * Wir merken uns die Id des aktuellen Abwesenheitsobjekts
	 */
	private Long actualAbwesenheitsId = null;
	/**
	 * Wir merken uns den Timestamp des aktuellen Abwesenheitsobjekts
	 */
	private DanDate actualAbwesenheitsTimestamp = null;
	
	/**
	 * Wir merken uns, ob neue Abwesenheitsdaten eingetragen wurden.
	 */
	private boolean isNewData = false;
	
	
	// Konstruktoren -----------------------------------------------------------
	
	public BewohnerAbwesenheitenPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		// Register index of this panel within the resident window.
		setRegisterNr(5);
		
		try {
			jbInit();
		}
		catch (Exception e) {
			controller.findAndShowErrorMessage(e);
		}
		
	}
	
	// Methode zur Initialisierung ---------------------------------------------

	/**
	 * Liefert das zugehörige Hauptobjekt.
	 */
	protected BasicTable getBasicTable() {
		return new BasicTable(controller, Bewohner.class);
	}

	/**
	 * Liefert die Tabelle der Detaildaten (Abwesenheit).
	 */
	protected BasicTable getBasicDetailTable() {
		return new BasicTable(controller, Abwesenheit.class);
	}

	/**
	 * Liefert die Tabelle der weiteren Daten (Person).
	 */
	protected BasicTable getBasicOtherTable() {
		return new BasicTable(controller, Person.class);
	}

	/**
	 * Hier definieren wir die Basisfelder, die im BasicPanel zusammen mit obiger
	 * Tabelle verarbeitet werden sollen. In diesem Fall nur eine
	 * Auswahlbox für das Wunschkrankenhaus des Bewohners.
	 */
	protected ArrayList<BasicComponent> getBasicFields() throws Exception {
		BasicTable lTable = getBasicTable();
		ArrayList<BasicComponent> lList = new ArrayList<BasicComponent>();

		// Wunschkrankenhaus
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldComboBox2(
			new AufenthaltsorteComboBoxModel(controller, true, true), 300, this), "PERS_PERSWUNSCH_KH_ID"));

		return lList;
	}

	/**
	 * Liste der Felder des Details (Tabelle ABWE).
	 */
	protected ArrayList getBasicDetailFields() throws Exception {

		BasicTable lTable = getBasicDetailTable();
		ArrayList lList = new ArrayList();

		// Abwesenheitsgrund
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldComboBox2(
			new AbwesenheitsgruendeComboBoxModel(controller, true, true), 100, this),
			resources.getString("label.abwesenheiten.abwesenheitsgrund"), "ABWE_ABGR_ID"));

		// Abwesend von ... Datum
		lList.add(new BasicComponent(lTable, resources.getString("label.abwesenheiten.abwesenheitVonBis"), "ABWESEND_VON", this));

		// Abwesend bis ... Datum
		lList.add(new BasicComponent(lTable, resources.getString("label.abwesenheiten.abwesenheitVonBis"), "ABWESEND_BIS", this));

		// Abwesenheit, Uhrzeit von
		lList.add(new BasicComponent(lTable,
				GUIFactory.getFieldTime(150, this), resources.getString("label.abwesenheiten.uhrzeitVonBis"), LOCAL_ABWESENHEIT_ZEIT_VON));
		
		// Abwesenheit, Uhrzeit bis
		lList.add(new BasicComponent(lTable,
			GUIFactory.getFieldTime(130, this), resources.getString("label.abwesenheiten.uhrzeitVonBis"), LOCAL_ABWESENHEIT_ZEIT_BIS));

		// Aufenthaltsort
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldComboBox2(
			new AufenthaltsorteComboBoxModel(controller, true, true), 150, this),
			resources.getString("label.abwesenheiten.aufenthaltsadresse"), "AUFENTHALTSORT_ID"));

		// Eingabefeld für Bemerkungen
		
		if (isExtraScrolling())
			iMultilineTextFieldBemerkung = GUIFactory.getFieldMultilineText(100, 100, this, isForPrint());
		else
			iMultilineTextFieldBemerkung = GUIFactory.getFieldMultilineText(100, this, isForPrint());

		// This document lets existing text be protected up to a set length, so remarks can only be
		// extended and never rewritten. The field starts disabled and is opened through addEntry
		// or newDetailData.
		iMultilineTextFieldBemerkung.setDocument(new DanMemoFieldExtendOnlyDocument());
		iMultilineTextFieldBemerkung.setEnabled(false);

		lList.add(new BasicComponent(lTable, (JComponent) iMultilineTextFieldBemerkung,
			resources.getString("label.abwesenheiten.bemerkungen"), "ABWE_BEMERKUNG"));

		// Betreuer verständigt
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldYesNoOptionGroup(100, this),
			resources.getString("label.abwesenheiten.betreuerVerstaendigt"), "ABWE_BETREUER_KZ"));

		// Angehörige verständigt
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldYesNoOptionGroup(100, this),
			resources.getString("label.abwesenheiten.angehoerigerVerstaendigt"), "ABWE_ANGEHOER_KZ"));

		// Einlieferungsgrund
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldComboBox2(
			new EinlieferungsgruendeComboBoxModel(controller, true, true), 150, this),
			resources.getString("label.abwesenheiten.einlieferungsgrund"), "ABWE_EIGR_ID"));
		
		// The reporting fields exist only in the Ambulant mode. Every access to them is therefore
		// guarded by the same check, because getBasicEditElement would not find them otherwise.
		if (controller.isAmbulantGestartet()) {
	        // Gemeldet von ... 
	        lList.add(new BasicComponent(lTable, resources.getString("label.abwesenheiten.gemeldetVonAm"), "ABWE_GEMELDET_VON", this));
	        
	        // Gemeldet am ... 
	        lList.add(new BasicComponent(lTable, resources.getString("label.abwesenheiten.gemeldetVonAm"), "ABWE_GEMELDET_AM", this));

		}
		
		return lList;
	}

	/**
	 * Liste der weiteren Felder, die im Panel verwendet werden sollen. In diesem
	 * Fall die optionalen Felder der Tabelle Person.
	 */
	protected ArrayList getBasicOtherFields() throws Exception {
		BasicTable lTable = getBasicOtherTable();
		ArrayList lList = new ArrayList();

		// Zusätzliche Felder, für die keine Speicherung erfolgen soll
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldText(130, null),
			resources.getString("label.abwesenheiten.aufenthaltsadresse"), "PERS_VORNAME"));
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldText(100, null),
			resources.getString("label.abwesenheiten.aufenthaltsadresse"), "PERS_STRASSE"));
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldText(50, null),
			resources.getString("label.abwesenheiten.aufenthaltsadresse"), "PERS_LAND_ID"));
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldText(60, null),
			resources.getString("label.abwesenheiten.aufenthaltsadresse"), "PERS_POSTLEITZAHL"));
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldText(120, null),
			resources.getString("label.abwesenheiten.aufenthaltsadresse"), "PERS_ORT"));
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldText(100, null),
			resources.getString("label.abwesenheiten.telefonDienstlich"), "TELEFON_DIENSTLICH"));
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldText(130, null),
			resources.getString("label.abwesenheiten.telefonDienstlich"), "HANDY_DIENSTLICH"));
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldText(120, null),
			resources.getString("label.abwesenheiten.telefonDienstlich"), "FAX_DIENSTLICH"));

		return lList;
	}

	/**
	 * Komponenten in Panel zusammensetzen.
	 */
	private void jbInit() throws Exception {
		
		// Stammdaten und Detaildaten aufbauen 
		buildBasicComponents();
		
		// While the components are being built, events from the fields are ignored. The flag is
		// reset at the end of jbInit, so an exception in between leaves it set.
		controller.setIgnoreSaveEvents(true);

		// Viele Adressdaten sind nur Anzeigedaten und sollen nicht bearbeitet werden können.
		(getBasicField("PERS_VORNAME")).setModify(false);
		(getBasicField("PERS_STRASSE")).setModify(false);
		(getBasicField("PERS_LAND_ID")).setModify(false);
		(getBasicField("PERS_POSTLEITZAHL")).setModify(false);
		(getBasicField("PERS_ORT")).setModify(false);
		(getBasicField("TELEFON_DIENSTLICH")).setModify(false);
		(getBasicField("HANDY_DIENSTLICH")).setModify(false);
		(getBasicField("FAX_DIENSTLICH")).setModify(false);
		
		getBasicEditElement("ABWESEND_VON").addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent pE) {
					// Changes to the dates only refilter the absence reasons when they come from
					// the user, not when they are filled in during loading.
					if (!controller.ignoreSaveEvents())
						filterGruendeCombobox();
				}
			}); 
			
		getBasicEditElement("ABWESEND_BIS").addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent pE) {
					if (!controller.ignoreSaveEvents())
						filterGruendeCombobox();
				}
			}); 
			
			
		// Button "Abwesenheiten-Historie"
		buttonAbwesenheitenHistorie = GUIFactory.getButtonHistorie(
			resources.getString("dialog.bewohnerAbwesenheitenHistorie.titel"), 
			new ActionListener() { 
				public void actionPerformed(ActionEvent pEvent) {
					buttonAbwesenheitenHistorie_ActionPerformed();
				} 
			});


		// Button Übersicht Angehörige
		buttonUebersichtAngehoerige = GUIFactory.getButtonImage("uebersicht.gif",
			resources.getString("button.abwesenheiten.uebersichtAngehoerige.tooltipText"),
			25,	new ActionListener() {
				public void actionPerformed(ActionEvent pEvent) {
					buttonUebersichtAngehoerige_ActionPerformed();
					}
			});
		buttonUebersichtAngehoerige.setName("Übersicht_Angeh");
	
		// Button Übersicht Betreuer
		buttonUebersichtBetreuer = GUIFactory.getButtonImage("uebersicht.gif",
			resources.getString("button.abwesenheiten.uebersichtBetreuer.tooltipText"), 
			25, new ActionListener() { 
				public void actionPerformed(ActionEvent pEvent) {
					buttonUebersichtBetreuer_ActionPerformed();
				}
			});
		buttonUebersichtBetreuer.setName("Übersicht_Betreuer");
			
		// Button für Bemerkungen
		buttonBemerkung = GUIFactory.getButtonText(
			resources.getString("button.abwesenheiten.bemerkung.eintrag"), new ActionListener() { 
				public void actionPerformed(ActionEvent pEvent) {
					addEintrag();
				} 
					});
		buttonBemerkung.setHorizontalTextPosition(SwingConstants.LEFT);
		
		buttonBemerkung.setIcon(GUIFactory.getIcon("right.gif"));
		
			

		// Anzeigepanel für die letzte Abwesenheit
		DanBorderTiteledPanel lPanelAbwesenheiten = 
			GUIFactory.getPanelBorderTiteled(resources.getString("frame.abwesenheiten.letzteAbwesenheit"));
		
		JComponent lWrappedScroll;
		
		if (isExtraScrolling())
			lWrappedScroll = new DanScrollerHandler(lPanelAbwesenheiten).buildWrapper();
		else
			lWrappedScroll = lPanelAbwesenheiten;
		
		

		// 1. Zeile
		lPanelAbwesenheiten.setMarginRightColumnNr(1);
		
		lPanelAbwesenheiten.addToPanel(getBasicField("ABWE_ABGR_ID"), 0, 0, 1, 
			NONE, 4, HORIZONTAL);

		if (DanProgram.TouchBasis.isActive())
			lPanelAbwesenheiten.addToPanel(QISchaltflaechenFactory.getButtonQuali(controller, "feld.18_22.qi_button_text", 250),
					5, 0, 1, 1, NONE);

		// 2. Zeile
		lPanelAbwesenheiten.addToPanel(getBasicField("ABWESEND_VON"), 0, 1, 1, 
			NONE, 2, HORIZONTAL);

		JComponent lEditComponent = (JComponent) getBasicEditElement("ABWESEND_BIS");
		lEditComponent.setName("ABWES_BIS");
		lPanelAbwesenheiten.addToPanel(lEditComponent, 3, 1, 2, HORIZONTAL);


		// 3. Zeile
		lPanelAbwesenheiten.addToPanel(getBasicField(LOCAL_ABWESENHEIT_ZEIT_VON), 0, 2, 1, 
			NONE, 2, HORIZONTAL);

		lEditComponent = (JComponent) getBasicEditElement(LOCAL_ABWESENHEIT_ZEIT_BIS);
		lEditComponent.setName("ZEIT_BIS");
		lPanelAbwesenheiten.addToPanel(lEditComponent, 3, 2, 2, HORIZONTAL);

		
		// 4. Zeile
		lPanelAbwesenheiten.addToPanel(getBasicField("AUFENTHALTSORT_ID"), 0, 3, 1, 
			NONE, 2, HORIZONTAL);

		lPanelAbwesenheiten.addToPanel((JComponent) getBasicEditElement("PERS_VORNAME"), 3, 3, 2, HORIZONTAL);


		// 5. Zeile (Straße, Land, Plz, Ort)
		lPanelAbwesenheiten.addToPanel((JComponent) getBasicEditElement("PERS_STRASSE"), 1, 4, 2, HORIZONTAL);
		lPanelAbwesenheiten.addToPanel((JComponent) getBasicEditElement("PERS_LAND_ID"), 3, 4, 1, 
			NONE);
		lPanelAbwesenheiten.addToPanel((JComponent) getBasicEditElement("PERS_POSTLEITZAHL"), 4, 4, 1, HORIZONTAL);
		lPanelAbwesenheiten.addToPanel((JComponent) getBasicEditElement("PERS_ORT"), 5, 4, 1, HORIZONTAL);


		// 6. Zeile
		lPanelAbwesenheiten.addToPanel(getBasicField("TELEFON_DIENSTLICH"), 0, 5, 1, 
			NONE, 2, HORIZONTAL);

		lPanelAbwesenheiten.addToPanel((JComponent) getBasicEditElement("HANDY_DIENSTLICH"), 3, 5, 2, HORIZONTAL);

		lPanelAbwesenheiten.addToPanel((JComponent) getBasicEditElement("FAX_DIENSTLICH"), 5, 5, 1, HORIZONTAL);


		// 7. Zeile
		lPanelAbwesenheiten.addToPanel(getBasicField("ABWE_EIGR_ID"), 0, 6, 1, 
			NONE, 4, HORIZONTAL);

		// Outside the Ambulant mode, rows 8 and 9 show the notification flags with their overview
		// buttons in column 2. In the Ambulant mode they show the reporting fields and a
		// half-height spacer instead.
		if (!controller.isAmbulantGestartet()) {
		    // 8. Zeile
		    lPanelAbwesenheiten.addToPanel(getBasicField("ABWE_ANGEHOER_KZ"), 0, 7, 1, 
		        NONE, 1, NONE);
		    
		    // 9. Zeile
		    lPanelAbwesenheiten.addToPanel(getBasicField("ABWE_BETREUER_KZ"), 0, 8, 1, 
		        NONE, 1, NONE);
		}
		else {
		    // 8. Zeile
            lPanelAbwesenheiten.addToPanel(getBasicField("ABWE_GEMELDET_VON"), 0, 7, 1, 
                NONE, 2, HORIZONTAL);
            
            lEditComponent = (JComponent) getBasicEditElement("ABWE_GEMELDET_AM");
            lEditComponent.setName("ABWE_GEMELDET_AM");
            lPanelAbwesenheiten.addToPanel(lEditComponent, 3, 7, 2, HORIZONTAL);
            
            // 9. Zeile
		    JComponent lDummyZeile = GUIFactory.getDummyEmptyLine();
		    // Example: a standard field height of 20 gives a spacer 10 pixels high.
		    GUIFactory.setComponentSize(lDummyZeile, 100, 
		    		new Double(0.5 * GUIFactory.STANDARD_FIELD_HEIGHT).intValue());
            lPanelAbwesenheiten.addToPanel(lDummyZeile,
                1, 8, 1, HORIZONTAL);                
            
		}
		
		// 10.-11. Zeile (Bemerkungen zur letzten Abwesenheit)
		lPanelAbwesenheiten.addToPanel(getBasicField("ABWE_BEMERKUNG"), 0, 9, 1, 
			1, NONE, 5, 2, BOTH);

		// Button für die Abwesenheiten-Historie
		addButtonHistory(lPanelAbwesenheiten);
		
		if (!controller.isAmbulantGestartet()) {
		    // Für die Übersicht Angehörige, 8. Zeile
		    lPanelAbwesenheiten.addToPanel(buttonUebersichtAngehoerige, 2, 7, 1, 1, NONE);
		    
		    // Für die Übersicht Betreuer, 9. Zeile
	        lPanelAbwesenheiten.addToPanel(buttonUebersichtBetreuer, 2, 8, 1, 1, NONE);
		}
            		    	        
		// 11. Zeile
		lPanelAbwesenheiten.addToPanel(buttonBemerkung, 0, 10, 1, 1, NONE);


		// Speicherbutton-Panel
		initDefaultLayoutMitGroesse();
		buttonPanel = new DanDetailSaveButtonPanel(controller);
		buttonPanel.setDeleteButtonToolTipText(resources.getString("button.abwesenheiten.buttonpanel.delete.tooltipText"));
		
		if (controller.isAmbulantGestartet())
            // Im Ambulant Modus erscheint der Drucken-Button nicht
            buttonPanel.setPrintButtonVisible(false);
		
		addButtonPanel();
		addToPanel(lWrappedScroll, 0, 1, 4, BOTH);

		controller.setIgnoreSaveEvents(false);
	}
	
	/**
	 * @return <code>true</code>, wenn Extra-Scrolling vorgesehen ist, sonst <code>false</code>.
	 */
	protected boolean isExtraScrolling() {
		return DanScreenSize.getInstance().isExtraScrolling();
	}

	/**
	 * Fügt dem übergebenen Panel den Button für die Abwesenheiten-Historie hinzu.
	 */
	protected void addButtonHistory(DanPanel pPanelAbwContent) {
		
		pPanelAbwContent.addToPanel(buttonAbwesenheitenHistorie, 5, 1, 1, 2, NONE);
	}

	/**
	 * Fügt das Speichern/Drucken-Button-Panel und die Auswahlbox für das
	 * Wunschkrankenhaus hinzu.
	 * Kann von abgeleiteten Klassen verändert werden.
	 */
	protected void addButtonPanel() {
		// Button-Panel
		addToPanel(this.buttonPanel, 0, 0, 1, 1, NONE);
		// Auswahlbox für das Wunschkrankenhaus
		addToPanel(this.getBasicField("PERS_PERSWUNSCH_KH_ID"), 1, 0, NONE);
		// The stretching dummy in column 3 pushes the button panel and the hospital box to the
		// left.
		addToPanel(GUIFactory.getDummy(), 3, 0, 1, 1, HORIZONTAL);
	}

	
	// ------------- Von BasicPanel geforderte Methoden ----------------------------------
	
	public void setBusinessObject(BusinessObject pBusinessObject) {
		super.setBusinessObject(pBusinessObject);
		Bewohner bewohner = (Bewohner) pBusinessObject;
		if (bewohner != null) {
			((AufenthaltsorteComboBoxModel) 
				((DanComboBox2) getBasicEditElement("AUFENTHALTSORT_ID")).getDanModel()).setBewohner(bewohner);
		}
        
		// ... und jetzt die Detaildaten holen.
		isNewData = false;
		Abwesenheit letzteAbwesenheit = bewohner != null ? bewohner.getLetzteAbwesenheit() : null;

		// With no resident or no last absence, the id and timestamp are cleared so that a later
		// save creates a new record instead of updating the previous one. The comment button is
		// disabled because there is no entry to append to.
		if (letzteAbwesenheit == null) {
			actualAbwesenheitsId = null;
			actualAbwesenheitsTimestamp = null;
			clearAll();
			setData(COMP_NORMAL, pBusinessObject);
			buttonBemerkung.setEnabled(false);	//Der Bewohner besitzt keine letzte Abwesenheit
			return;
		}

		// Es sind Daten in der ABWE vorhanden.
		controller.setIgnoreSaveEvents(true);
		
		// Die Daten der letzen Abwesenheit auslesen und anzeigen.
		actualAbwesenheitsId = letzteAbwesenheit.getId();
		actualAbwesenheitsTimestamp = letzteAbwesenheit.getTimestamp();
		
		try {
			setData(COMP_DETAIL, letzteAbwesenheit);

			// Jetzt noch die im Bewohner angezeigte Adresse und Kommunikationsdaten lesen
			setDetailAdressdaten(letzteAbwesenheit.getAufenthaltsort());

			// Uhrzeit zur letzten Abwesenheit von-bis lesen
			setDetailUhrzeitVonUhrzeitBis(
				letzteAbwesenheit.getAbwesendVon(), letzteAbwesenheit.getAbwesendBis()); 
		}
		catch (IndexOutOfBoundsException ex) {
			// The ignore flag was switched on before the try, so this branch has to switch it off
			// again before returning; otherwise every later action event on the panel would be
			// swallowed and nothing could be edited or saved.
			controller.setIgnoreSaveEvents(false);
			clearAll();
			setData(COMP_NORMAL, pBusinessObject);
			return;
		}
        
        //Es ist eine letzte Abwesenheit vorhanden
        buttonBemerkung.setEnabled(true);

		// The flag must be reset on every path out of this method. An exception other than
		// IndexOutOfBoundsException would skip this line and leave save events ignored.
		controller.setIgnoreSaveEvents(false);
	}

	/**
	 * Erzeugt ein Objekt mit allen wesentlichen aufbereiteten Daten.
	 */
	public BusinessObject getSaveDetailData() throws Exception {
		Abwesenheit abwesenheit = new Abwesenheit();

		// Id um Dublettenanlage zu vermeiden 
		abwesenheit.setId(actualAbwesenheitsId);
		abwesenheit.setTimestamp(actualAbwesenheitsTimestamp);
		
		// Hauptobjekt Bewohner
		abwesenheit.setBewohner(((BewohnerController) controller).getBewohnerModel().getCurrentBewohner());
				
		// Abwesenheitsgrund (Auswahldaten)
		abwesenheit.setAbwesenheitsgrund(
			(Abwesenheitsgrund) ((DanComboBox2) getBasicEditElement("ABWE_ABGR_ID")).getSelectedBOItemFull());

		// Abwesend von-Datum auslesen und zusätzlich noch die Uhrzeit hinzufügen.
		DanDate dateVon = ((DanDateCalendarFieldPanel) getBasicEditElement("ABWESEND_VON")).getDate();
		// The date field holds only the day and the separate time field holds the time, so the two
		// are combined here. If no date is entered, the time is dropped as well. Example: a date
		// of 03.05. plus a time of 14:30 gives a from-value of 03.05. at 14:30.
		if (dateVon != null)
			dateVon.setTime(((DanTimeField) getBasicEditElement(LOCAL_ABWESENHEIT_ZEIT_VON)).getTime());
		abwesenheit.setAbwesendVon(dateVon);

		// Abwesend bis-Datum auslesen und zusätzliche Uhrzeit hinzufügen.
		DanDate dateBis = ((DanDateCalendarFieldPanel) getBasicEditElement("ABWESEND_BIS")).getDate();
		// The same combination is done for the end date. An open absence with no end date is saved
		// with a null end, and the end time is ignored.
		if (dateBis != null)
			dateBis.setTime(((DanTimeField) getBasicEditElement(LOCAL_ABWESENHEIT_ZEIT_BIS)).getTime());
		abwesenheit.setAbwesendBis(dateBis);

		// Der Aufenthaltsort, d.h. entweder Person oder Klinik.
		abwesenheit.setAufenthaltsort(
			(Person)((DanComboBox2) getBasicEditElement("AUFENTHALTSORT_ID")).getSelectedBOItemFull());

		// Angehörige verständigt ja oder nein
		abwesenheit.setAngehoerigeKz(((DanYesNoOptionGroup) getBasicEditElement("ABWE_ANGEHOER_KZ")).getValue());

		abwesenheit.setBetreuerKz(((DanYesNoOptionGroup) getBasicEditElement("ABWE_BETREUER_KZ")).getValue());

		abwesenheit.setEinlieferungsgrund(
			(Einlieferungsgrund) ((DanComboBox2) getBasicEditElement("ABWE_EIGR_ID")).getSelectedBOItemFull());
        
		if (controller.isAmbulantGestartet()) {
            // Im Ambulant wird gemeldet von und am noch erfasst
			abwesenheit.setGemeldetVon(((DanTextField) getBasicEditElement("ABWE_GEMELDET_VON")).getText());
            
			abwesenheit.setGemeldetAm(
                    (DanDate) ((DanDateCalendarFieldPanel) getBasicEditElement("ABWE_GEMELDET_AM")).getDate());            
        }
        
		// Bemerkung
		abwesenheit.setBemerkung(((DanMultilineTextField) getBasicEditElement("ABWE_BEMERKUNG")).getText());

		return abwesenheit;
	}


	/**
	 * Bereitet die Maske für die Erfassung einer neuen Abwesenheit vor.
	 */
	public void newDetailData() {

		// isNewData decides in updatePanel whether all the absence fields become editable or only
		// the few that may be changed on an existing absence.
		isNewData = true;

		// Keine Daten vorhandener Abwesenheit werden angezeigt
		actualAbwesenheitsId = null;
		actualAbwesenheitsTimestamp = null;

		// Alle Daten im Formular löschen
		clearAll();

		// Die Oberfläche über die NewData-Daten der Basicparents updaten.
		setData(COMP_NORMAL, controller.getCurrentBusinessObject());

		// Jetzt die Tabellenfelder neu ermöglichen bzw. gegen Ändern sperren
		((DanComboBox2) getBasicEditElement("ABWE_ABGR_ID")).setEnabled(isModifyAllowed());
		((DanDateCalendarFieldPanel) getBasicEditElement("ABWESEND_VON")).setEnabled(isModifyAllowed());
		((DanDateCalendarFieldPanel) getBasicEditElement("ABWESEND_BIS")).setEnabled(isModifyAllowed());
		((DanTimeField) getBasicEditElement(LOCAL_ABWESENHEIT_ZEIT_VON)).setEnabled(isModifyAllowed());
		((DanTimeField) getBasicEditElement(LOCAL_ABWESENHEIT_ZEIT_BIS)).setEnabled(isModifyAllowed());

		((DanComboBox2) getBasicEditElement("AUFENTHALTSORT_ID")).setEnabled(isModifyAllowed());

		((DanMultilineTextField) getBasicEditElement("ABWE_BEMERKUNG")).setEnabled(isModifyAllowed());
		((DanYesNoOptionGroup) getBasicEditElement("ABWE_ANGEHOER_KZ")).setEnabled(isModifyAllowed());
		((DanYesNoOptionGroup) getBasicEditElement("ABWE_BETREUER_KZ")).setEnabled(isModifyAllowed());
		
		if (controller.isAmbulantGestartet()) {
            ((DanTextField) getBasicEditElement("ABWE_GEMELDET_VON")).setEnabled(isModifyAllowed());		
            ((DanDateCalendarFieldPanel) getBasicEditElement("ABWE_GEMELDET_AM")).setEnabled(isModifyAllowed());
		}
        
        ((DanComboBox2) getBasicEditElement("ABWE_EIGR_ID")).setEnabled(isModifyAllowed());
        
        // A new absence has no saved comment yet, so the button stays off and the old protection
        // length is removed.
        buttonBemerkung.setEnabled(false);	//Es gibt keine letzte Abwesenheit
		iMultilineTextFieldBemerkung.setProtectedLength(0);
		
		((DanComboBox2) getBasicEditElement("ABWE_ABGR_ID")).requestFocus();
	}

	
	/**
	 * Liefert die letzte Abwesenheit des aktuellen Bewohners.
	 */
	public BusinessObject getCurrentDetailData() {
		return ((BewohnerController) controller).getBewohnerModel()
			.getCurrentBewohner().getLetzteAbwesenheit();
	}


	/**
	 * Wir deaktivieren bzw. aktivieren die verschiedenen Komponenten (Masterdaten- wie auch Detaildaten-Felder).
	 */
	public void updatePanel(boolean pModify) {
		// Nothing can be edited unless there is a current resident, whatever the caller passes in.
		boolean lModify = pModify && controller.getCurrentBusinessObject() != null; 

		// Die komplette Panel-Gruppe hängt von der Speichererlaubnis ab.
		buttonPanel.updatePanel(lModify);

		// Only when no save is pending is the button panel reset to normal. A pending edit keeps
		// its edit state across the update.
		if (!controller.getSaveButtonStatus())
			// Beim Normal-Update der Oberfläche setzen wir hier den Buttonpanel-Status 
			// auf normal.
			buttonPanel.setNormal();

		buttonAbwesenheitenHistorie.setEnabled(controller.getCurrentBusinessObject() != null);
		
		super.updatePanel(lModify);
		
		// Zwei Update-Masken: Abwesenheitsgründe und Wunschkrankenhaus...

		boolean lModifyWunschKH = lModify
			&& (!controller.getSaveButtonStatus() || !controller.getSaveDetailDataButtonStatus());

		(getBasicField("PERS_PERSWUNSCH_KH_ID")).setModify(lModifyWunschKH);
		
		
		// This is the other half of the Wunschkrankenhaus rule: once the save button is active,
		// only one side stays editable. Detail edits lock the hospital box, and hospital edits
		// lock the absence fields.
		boolean lModifyAbwesenheit = lModify 
			&& (!controller.getSaveButtonStatus() ||  controller.getSaveDetailDataButtonStatus());
					
		// Wenn wir uns im New-Data-Betrieb befinden, wollen wir natürlich alle Abwesenheitendaten
		// anzeigen und bearbeitbar machen.
		if (isNewData) {
			(getBasicField("ABWE_ABGR_ID")).setModify(lModifyAbwesenheit);
			(getBasicField("ABWESEND_VON")).setModify(lModifyAbwesenheit);
			(getBasicField("ABWESEND_BIS")).setModify(lModifyAbwesenheit);

			(getBasicField(LOCAL_ABWESENHEIT_ZEIT_VON)).setModify(lModifyAbwesenheit);
			(getBasicField(LOCAL_ABWESENHEIT_ZEIT_BIS)).setModify(lModifyAbwesenheit);
			(getBasicField("AUFENTHALTSORT_ID")).setModify(lModifyAbwesenheit);
			(getBasicField("ABWE_BEMERKUNG")).setModify(lModifyAbwesenheit);
			(getBasicField("ABWE_ANGEHOER_KZ")).setModify(lModifyAbwesenheit);
			(getBasicField("ABWE_BETREUER_KZ")).setModify(lModifyAbwesenheit);
            
			(getBasicField("ABWE_EIGR_ID")).setModify(lModifyAbwesenheit);
			
            if (controller.isAmbulantGestartet()) {
                (getBasicField("ABWE_GEMELDET_VON")).setModify(lModifyAbwesenheit);
                (getBasicField("ABWE_GEMELDET_AM")).setModify(lModifyAbwesenheit);
            }
			
 			buttonBemerkung.setEnabled(false);	//Es ist keine letzte Abwesenheit
		}
		else {
			// Bei vorhandener letzter Abwesenheit sind nur einzelne Felder bearbeitbar,
			// das Bis-Datum nur, solange es leer ist.
			boolean lModifyLetzte = lModifyAbwesenheit && 
				((BewohnerController) controller).getBewohnerModel().getCurrentBewohner().
					getLetzteAbwesenheit() != null;
				
			// For an existing absence, the end date and end time stay editable only while the end
			// date is still empty. Once an absence is closed, it cannot be extended again.
			boolean lModifyBis = lModifyLetzte;
			try {
				// If the date cannot be read, lModifyBis keeps the value of lModifyLetzte, so the
				// end fields remain editable.
				lModifyBis = lModifyLetzte && 
					((DanDateCalendarFieldPanel)getBasicEditElement("ABWESEND_BIS")).getDate() == null;
			} catch (DanDateException e) {
				ErrorHandling.printStackTraceOfException(e);
			}

			// Deleting is offered only when a last absence exists and changes are allowed.
			buttonPanel.setDeleteButtonEnabled(lModifyLetzte);
			
			(getBasicField("ABWE_ABGR_ID")).setModify(false);
			(getBasicField("ABWESEND_VON")).setModify(false);
			(getBasicField("ABWESEND_BIS")).setModify(lModifyBis);

			(getBasicField(LOCAL_ABWESENHEIT_ZEIT_VON)).setModify(false);
			(getBasicField(LOCAL_ABWESENHEIT_ZEIT_BIS)).setModify(lModifyBis);
			(getBasicField("AUFENTHALTSORT_ID")).setModify(lModifyLetzte);
			(getBasicField("ABWE_BEMERKUNG")).setModify(false);
			(getBasicField("ABWE_ANGEHOER_KZ")).setModify(lModifyLetzte); 
			(getBasicField("ABWE_BETREUER_KZ")).setModify(lModifyLetzte); 
            
            (getBasicField("ABWE_EIGR_ID")).setModify(lModifyLetzte);            
            if (controller.isAmbulantGestartet()) {
                (getBasicField("ABWE_GEMELDET_VON")).setModify(lModifyLetzte); 
                (getBasicField("ABWE_GEMELDET_AM")).setModify(lModifyLetzte); 
            }
            	
            buttonBemerkung.setEnabled(lModifyLetzte);
		}
		filterGruendeCombobox();
	}


	@Override
	public void clearAll() {
		super.clearAll();
		// Clearing the fields also resets the reason list to match the now empty date range.
		filterGruendeCombobox();
	}

	/**
	 * Schränkt die Abwesenheitsgründe auf den Bewohner und den Zeitraum ein.
	 */
	private void filterGruendeCombobox() {
		// The filter applies only outside the Ambulant mode. It runs only while the combo box is
		// enabled, so locked displays of an existing absence are left as they are.
		if (!DanAmbulant.isActive()) {
			try {
				DanComboBox2 lDanComboBox2 = ((DanComboBox2) getBasicEditElement("ABWE_ABGR_ID"));
				if (lDanComboBox2.isEnabled()) {
					AbwesenheitsgruendeComboBoxModel lModel = (AbwesenheitsgruendeComboBoxModel)lDanComboBox2.getModel();
					lModel.resetPflegeart((Bewohner) controller.getCurrentBusinessObject(),
					((DanDate) getBasicEditElement("ABWESEND_VON").getPreferredValue()),
					((DanDate) getBasicEditElement("ABWESEND_BIS").getPreferredValue()));
				}
			} catch (DanDateException e) {
			} catch (Exception lEx) {
				controller.findAndShowErrorMessage(lEx);
			}
		}
	}

	public String requestFieldFocus(DanFieldValidationException ex) {
		
		if (ex.getColumnName().equals("ABWE_ABGR_ID")) {
			getBasicEditElement("ABWE_ABGR_ID").requestFocus();
			return resources.getString("label.abwesenheiten.abwesenheitsgrund");
		}
		else
			return super.requestFieldFocus(ex);

	}

	/**
	 * Trägt einen Eintrag mit Handzeichen des aktuellen Benutzers und
	 * Uhrzeit in die Bemerkung ein.
	 */
	private void addEintrag() {
		DanMultilineTextField lTextField = (DanMultilineTextField) getBasicEditElement("ABWE_BEMERKUNG");
		String oldText = lTextField.getText();
		String newText = "";
		String eintrag = "";
		int position = 0;

		// Std-Eintrag, der eingefügt wird
		eintrag = Application.getInstance().getCurrentUser().getHandzeichen() + ", " + Uhr.getTime().toString() + ":\n";

		// A new entry always goes after all existing text, separated by a blank line; only in an
		// empty field does it start at position 0. Example: with 40 characters already present,
		// "\n\n" plus the entry is inserted at offset 40.
		if (oldText != null && !oldText.equals("")) {
			newText = "\n\n" + eintrag;
			position = oldText.length();
		}
		else
			newText = eintrag;

		// The protected length is dropped to 0 first so the insert is not refused by the protected
		// document. Afterwards it is raised to the new total length, so the old text and the new
		// header cannot be changed. Example: a total of 62 characters protects offsets 0 to 61.
		lTextField.setProtectedLength(0);
		lTextField.insert(newText, position);
		lTextField.setEnabled(true);

		int lLength = lTextField.getDocument().getLength();
		lTextField.setCaretPosition(lLength);
		lTextField.setProtectedLength(lLength);
		lTextField.requestFocus();
		// The button stays off after one entry so a second header cannot be stacked on top of it
		// before the next save or reload.
		buttonBemerkung.setEnabled(false);
	}
			
	
	// ------------ Listener-Methoden ------------------------------------------------------
	
	/**
	 * Für die Bewohner-Controls und die Auswahlbox des Wunschkrankenhauses.
	 */
	public void actionPerformed(ActionEvent e) {
		if (!controller.ignoreSaveEvents()) {
			super.actionPerformed(e);
	
			// A change to the hospital box counts as a change to the resident, which is the master
			// data; any other field counts as a change to the absence. The flag tells the
			// controller which of the two objects the save applies to.
			if (((Object) getBasicEditElement("PERS_PERSWUNSCH_KH_ID")).equals(e.getSource())) {
					buttonPanel.setEdit();
				controller.setSaveDetailDataButtonStatus(false);
				controller.updateMask();		// Die Bewohner-Update-Maske ist ins Spiel gekommen.
			} else {
				controller.setSaveDetailDataButtonStatus(true);

				// Wir setzen nun das Buttonpanel in den Edit-Status
				buttonPanel.setEdit();
				
				// Es sind die Detaildaten gefragt, d.h. hier die Daten, die für den Eintrag
				// in der ABWE-Tabelle verwendet werden.
				(getBasicField("PERS_PERSWUNSCH_KH_ID")).setModify(false);
			}
		}

		// The address refresh runs even while save events are ignored, so loading a stay location
		// also fills in the read-only address fields.
		DanComboBox2 aufenthaltsort = (DanComboBox2) getBasicEditElement("AUFENTHALTSORT_ID");
	
		// Aktualisierung der Adressdaten bei Änderung des Aufenthaltsortes.
		if (e.getSource() == aufenthaltsort) {

			try {
				Object lOrt = aufenthaltsort.getPreferredValue();
	
				// Only Person values refresh the address. Other selections, such as a null or
				// placeholder entry, leave the previous address in place.
				if (lOrt instanceof Person) {
					setDetailAdressdaten((Person)lOrt);
				}
			}
			catch (Exception ex) {
				controller.findAndShowErrorMessage(ex);
			}
		}
	}
	

	// --------------- Sonstige Hilfsmethoden für das Panel (anstatt BO) -----------------------


	/**
	 * Diese Methode zeigt in der Bewohnermaske nur die Uhrzeit
	 * des Abwesenheitsobjekts an.
	 */
	private void setDetailUhrzeitVonUhrzeitBis(DanDate pDatumUhrzeitVon, DanDate pDatumUhrzeitBis) 
	{
		DanTimeField uhrzeit = (DanTimeField) getBasicEditElement(LOCAL_ABWESENHEIT_ZEIT_VON);
		uhrzeit.setTime(pDatumUhrzeitVon);

		uhrzeit = (DanTimeField) getBasicEditElement(LOCAL_ABWESENHEIT_ZEIT_BIS);
		uhrzeit.setTime(pDatumUhrzeitBis);
	}

	/**
	 * Diese Methode zeigt in der Bewohnermaske nur die notwendigen
	 * Adressdaten des Aufenthaltsortes des Bewohners an.
	 */
	private void setDetailAdressdaten(Person pLetzterAufenthaltsort) {
		DanTextField vorname = (DanTextField) getBasicEditElement("PERS_VORNAME");
		DanTextField strasse = (DanTextField) getBasicEditElement("PERS_STRASSE");
		DanTextField plz = (DanTextField) getBasicEditElement("PERS_POSTLEITZAHL");
		DanTextField ort = (DanTextField) getBasicEditElement("PERS_ORT");
		DanTextField land = (DanTextField) getBasicEditElement("PERS_LAND_ID");

		DanTextField telefon = (DanTextField) getBasicEditElement("TELEFON_DIENSTLICH");
		DanTextField handy = (DanTextField) getBasicEditElement("HANDY_DIENSTLICH");
		DanTextField fax = (DanTextField) getBasicEditElement("FAX_DIENSTLICH");

		// Datenfelder vorbelegen, die Werte werden danach bei evtl. vorhand sein gefüllt..
		vorname.setText("");
		strasse.setText("");
		plz.setText("");
		ort.setText("");
		land.setText("");
		telefon.setText("");
		handy.setText("");
		fax.setText("");

		if (pLetzterAufenthaltsort != null) {

			// Both types fill the same display fields. For a JuristischePerson the mobile field
			// stays empty, and the first field shows the name suffix instead of the surname.
			if (pLetzterAufenthaltsort instanceof NatuerlichePerson) {
				NatuerlichePerson n_aufenthaltsort = (NatuerlichePerson) pLetzterAufenthaltsort;
				vorname.setText(n_aufenthaltsort.getNachname());
				telefon.setText(n_aufenthaltsort.getTelefonDienstlich());
				handy.setText(n_aufenthaltsort.getHandyDienstlich());
				fax.setText(n_aufenthaltsort.getFaxDienstlich());
				strasse.setText(n_aufenthaltsort.getStrasse());
			}

			if (pLetzterAufenthaltsort instanceof JuristischePerson) {
				JuristischePerson j_aufenthaltsort = (JuristischePerson) pLetzterAufenthaltsort;
				vorname.setText(j_aufenthaltsort.getNamensZusatz());
				telefon.setText(j_aufenthaltsort.getTelefonnummerZentrale());
				handy.setText("");
				fax.setText(j_aufenthaltsort.getFaxNrZentrale());
				strasse.setText(j_aufenthaltsort.getStrasse());
			}

			if (pLetzterAufenthaltsort.getLand() != null) {
				land.setText(pLetzterAufenthaltsort.getLand().getKuerzel());
			}
			else land.setText("");

			plz.setText(pLetzterAufenthaltsort.getPostleitzahl());
			ort.setText(pLetzterAufenthaltsort.getOrt());
		}

	}


	/**
	 * Aktion für den Button buttonAbwesenheitenHistorie.
	 */
	public void buttonAbwesenheitenHistorie_ActionPerformed() {

		BasicOldHistorieDialog.start(
			controller.getBasicWindow(), 
			controller, 
			resources,
			BewohnerAbwesenheitenHistorieDialog.class, 
			null);
	}
	
	/**
	 * Aktion für den Button buttonUebersichtAngehoerige.
	 */
	public void buttonUebersichtAngehoerige_ActionPerformed() {
		// jetzt lassen wir den Dialog anzeigen....
		BewohnerAbwBenachrichtigungUebersichtDialog dialog = 
			((BewohnerController) controller).getDialogAbwBenachrichtigungUebersichtAngehoerige();
				
		dialog.show();
	}
	
	/**
	 * Aktion für den Button buttonUebersichtBetreuer.
	 */
	public void buttonUebersichtBetreuer_ActionPerformed() {
		// jetzt lassen wir den Dialog anzeigen....
		BewohnerAbwBenachrichtigungUebersichtDialog dialog = 
			((BewohnerController) controller).getDialogAbwBenachrichtigungUebersichtBetreuer();
				
		dialog.show();
	}
	
	/**
	 * Diese Methode liefert das Buttonpanel zurück.
	 */
	public DanDetailSaveButtonPanel getButtonPanel () {
		return buttonPanel;
	}


	/**
	 * Setzen, wenn eine neue Abwesenheit von außen angelegt werden soll..
	 * @param pAbwesenheitsgrund 
	 * @param pVon 
	 */
	public void doNewAbwesenheit(Abwesenheitsgrund pAbwesenheitsgrund, DanDate pVon) {
		// newDetailData must run first: it clears the form and resets the id. The preset values
		// set afterwards would otherwise be overwritten.
		newDetailData();
		getBasicField("ABWE_ABGR_ID").setPreferredValue(pAbwesenheitsgrund);
		getBasicField("ABWESEND_VON").setPreferredValue(pVon);
	}

	public String getHelpId() {
		return "register_abwesenheiten.htm";
	}

}
