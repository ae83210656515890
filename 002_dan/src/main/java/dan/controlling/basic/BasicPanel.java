package dan.controlling.basic;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

import javax.swing.JTabbedPane;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.event.ChangeEvent;


import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.database.DanConnection;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanGuiEditElement;
import dan.gui.DanPanel;
import dan.shared.DanProgramFont;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailButtonPanel;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.HelpIdRetrieval;

/**
 * Inhalt einer Maske. Die Felder (BasicComponent) kommen aus getBasicFields (Hauptdatensatz) und
 * getBasicDetailFields (Detaildatensatz); sie werden aus den Datensaetzen gefuellt und in sie
 * zurueckgeschrieben. Register (addTabPanel) sind wiederum BasicPanels.
 */
public abstract class BasicPanel extends DanPanel implements ActionListener, HelpIdRetrieval {

	/** Art der Felder fuer setData / getData: Hauptdatensatz, Detaildatensatz */
	public static final int COMP_NORMAL = 0;
	public static final int COMP_DETAIL = 1;

	protected BasicController controller;
	protected ResourceBundle resources;
	protected BasicRegisterPane basicRegisterPane;
	/** Das Panel, in dem dieses (als Register) liegt */
	private BasicPanel iParentPanel;
	/** Waehrend Register programmatisch gewaehlt werden, wird stateChanged nicht gerufen */
	protected boolean ignoreStateChange;
	private int iRegisterNr = -1;
	private final LinkedHashMap<String, BasicComponent> iFields = new LinkedHashMap<>();
	private final ArrayList<BasicComponent> iMainFields = new ArrayList<>();
	private final ArrayList<BasicComponent> iDetailFields = new ArrayList<>();
	private final ArrayList<BasicComponent> iOtherFields = new ArrayList<>();
	private final LinkedHashMap<String, BasicComponent> iPanels = new LinkedHashMap<>();
	/** Alle Teilpanels in ihrer Reihenfolge (auch mehrere unter einem Namen) */
	private final ArrayList<BasicComponent> iPanelList = new ArrayList<>();
	private final ArrayList<ActionListener> iActionListeners = new ArrayList<>();
	private BusinessObject iBusinessObject;
	private BusinessObject iDetailData;

	public BasicPanel(BasicController pController, ResourceBundle pResources) {
		super();
		controller = pController;
		resources = pResources;
	}

	// ------------------------------------------------------------ Felder

	/** Felder des Hauptdatensatzes */
	protected ArrayList getBasicFields() throws Exception {
		return null;
	}

	/** Tabelle des Hauptdatensatzes */
	protected BasicTable getBasicTable() {
		return null;
	}

	/** Felder des Detaildatensatzes */
	protected ArrayList<BasicComponent> getBasicDetailFields() throws Exception {
		return null;
	}

	/** Tabelle des Detaildatensatzes */
	protected BasicTable getBasicDetailTable() {
		return null;
	}

	/** Weitere Felder, die nur angezeigt und nicht gespeichert werden */
	protected ArrayList getBasicOtherFields() throws Exception {
		return null;
	}

	/** Tabelle der weiteren Felder */
	protected BasicTable getBasicOtherTable() {
		return null;
	}

	/** Benannte Teilpanels, in die Felder mit setGridbag(Panelname, ...) gelegt werden */
	protected ArrayList<BasicComponent> getBasicPanels() throws Exception {
		return null;
	}

	/** Erzeugt die Felder (Haupt- und Detailfelder) und die Teilpanels */
	@SuppressWarnings("unchecked")
	protected void buildBasicComponents() throws Exception {
		// Everything is rebuilt, so calling this again replaces the previous fields.
		iFields.clear();
		iMainFields.clear();
		iDetailFields.clear();
		iOtherFields.clear();
		iPanels.clear();
		iPanelList.clear();
		ArrayList<BasicComponent> lPanels = getBasicPanels();
		if (lPanels != null) {
			// Placed first in buildBasicComponentsGUI, so fields can be laid into them.
			iPanelList.addAll(lPanels);
			for (BasicComponent lPanel : lPanels) {
				iPanels.put(lPanel.getName(), lPanel);
			}
		}
		ArrayList<BasicComponent> lMain = getBasicFields();
		if (lMain != null) {
			iMainFields.addAll(lMain);
		}
		ArrayList<BasicComponent> lDetail = getBasicDetailFields();
		if (lDetail != null) {
			iDetailFields.addAll(lDetail);
		}
		// Main fields are registered before detail and other fields. With a duplicate name the
		// later field replaces the earlier one under that name but keeps its position in the
		// order.
		for (BasicComponent lComponent : iMainFields) {
			register(lComponent);
		}
		ArrayList<BasicComponent> lOther = getBasicOtherFields();
		if (lOther != null) {
			iOtherFields.addAll(lOther);
		}
		for (BasicComponent lComponent : iDetailFields) {
			register(lComponent);
		}
		for (BasicComponent lComponent : iOtherFields) {
			register(lComponent);
		}
	}

	private void register(BasicComponent pComponent) {
		// Unnamed fields are not looked up by name, but readFrom and writeTo still reach them
		// through the main and detail lists.
		if (pComponent.getName() != null) {
			iFields.put(pComponent.getName(), pComponent);
		}
	}

	/** Legt die Teilpanels und die Felder mit gesetzter Position (setGridbag) auf das Panel */
	protected void buildBasicComponentsGUI() {
		for (BasicComponent lPanel : iPanelList) {
			placeGridbag(lPanel);
		}
		// Iterates in registration order: main, then detail, then other fields.
		for (BasicComponent lComponent : iFields.values()) {
			placeGridbag(lComponent);
		}
		// Unnamed fields are not in iFields, so they are placed here.
		for (BasicComponent lComponent : iMainFields) {
			if (lComponent.getName() == null) {
				placeGridbag(lComponent);
			}
		}
		for (BasicComponent lComponent : iDetailFields) {
			if (lComponent.getName() == null) {
				placeGridbag(lComponent);
			}
		}
	}

	private void placeGridbag(BasicComponent pComponent) {
		// Layout is {x, y, width, height, fill}; null means the field is not placed automatically.
		int[] lGrid = pComponent.getGridbag();
		if (lGrid == null) {
			return;
		}
		// A named gridbag panel must come from getBasicPanels, otherwise this throws a
		// NullPointerException.
		DanPanel lPanel = pComponent.getGridbagPanelName() == null ? this : (DanPanel) iPanels.get(pComponent.getGridbagPanelName()).getComponent();
		int lX = lGrid[0];
		// The label takes column x with width 1 and the field moves one column right. Example: {2,
		// 3, 4, 1, fill} puts the label at 2,3 and the field at 3,3 with width 4.
		if (pComponent.getSecondComponent() != null) {
			lPanel.addToPanel(pComponent.getSecondComponent().getComponent(), lX++, lGrid[1], 1, lGrid[3], NONE);
		}
		lPanel.addToPanel(pComponent.getComponent(), lX, lGrid[1], lGrid[2], lGrid[3], lGrid[4]);
	}

	public BasicComponent getBasicField(String pName) {
		return iFields.get(pName);
	}

	public DanGuiEditElement getBasicEditElement(String pName) {
		BasicComponent lComponent = iFields.get(pName);
		return lComponent == null ? null : (DanGuiEditElement) lComponent.getComponent();
	}

	/** Setzt den Wert des Felds pName; er gilt als Aenderung */
	public void setBasicFieldsPreferredValue(String pName, Object pValue) {
		// pName must name a registered field.
		iFields.get(pName).setPreferredValue(pValue);
	}

	/** Alle Felder zeigen wieder die zuletzt gesetzten Werte */
	public void resetFields() {
		for (BasicComponent lComponent : iFields.values()) {
			lComponent.resetValue();
		}
	}

	/** Verwirft die Aenderungen: nichts mehr zu speichern, die Felder zeigen wieder die gesetzten Werte */
	public void cancelSaving() {
		// Cleared first; resetting with save events ignored then cannot switch saving back on.
		controller.clearAllSaveButtonStatus();
		controller.setIgnoreSaveEvents(true);
		try {
			resetFields();
		} finally {
			// Always switched off again, even if a reset fails.
			controller.setIgnoreSaveEvents(false);
		}
	}

	/** Feld mit Beschriftung: Beschriftung in Spalte pX, Eingabeelement ab pX+1 */
	public void addToPanel(BasicComponent pComponent, int pX, int pY) {
		addToPanel(pComponent, pX, pY, 1, 1, NONE);
	}

	public void addToPanel(BasicComponent pComponent, int pX, int pY, int pFill) {
		addToPanel(pComponent, pX, pY, 1, 1, pFill);
	}

	public void addToPanel(BasicComponent pComponent, int pX, int pY, int pWidth, int pFill) {
		addToPanel(pComponent, pX, pY, pWidth, 1, pFill);
	}

	public void addToPanel(BasicComponent pComponent, int pX, int pY, int pWidth, int pHeight, int pFill) {
		int lX = pX;
		if (pComponent.getSecondComponent() != null) {
			addToPanel(pComponent.getSecondComponent().getComponent(), lX++, pY, 1, pHeight, NONE);
		}
		addToPanel(pComponent.getComponent(), lX, pY, pWidth, pHeight, pFill);
	}

	/** Zeigt die Werte von pBusinessObject in den Haupt- (COMP_NORMAL) oder Detailfeldern (COMP_DETAIL) */
	public void setData(int pArt, BusinessObject pBusinessObject) {
		// Unlike setBusinessObject, this neither stores the record nor suppresses save events.
		for (BasicComponent lComponent : pArt == COMP_DETAIL ? iDetailFields : iMainFields) {
			lComponent.readFrom(pBusinessObject);
		}
	}

	/** Ein neuer Datensatz der Tabelle pTable mit den Werten der Haupt- oder Detailfelder */
	public BusinessObject getData(int pArt, BasicTable pTable) throws Exception {
		// Always a new object; the displayed record is not used.
		BusinessObject lBO = pTable.newBusinessObject();
		for (BasicComponent lComponent : pArt == COMP_DETAIL ? iDetailFields : iMainFields) {
			lComponent.writeTo(lBO);
		}
		return lBO;
	}

	/** Standard-Layout (GridBagLayout), bevor die Bestandteile angeordnet werden */
	protected void initDefaultLayoutMitGroesse() {
		initDefaultLayout();
	}

	/** Die Schriftgroessen des Programms (Breiten von Masken und Feldern) */
	protected DanProgramFont getProgramFontHandler() {
		return DanProgram.getActivatedProgram().getFontHandler();
	}

	/** Ein neuer Datensatz uebernimmt die Transaktionskennung (ID, Zeitstempel) des angezeigten */
	protected void getTransIdForBO(BusinessObject pBusinessObject) {
		if (iBusinessObject != null) {
			pBusinessObject.setTransactionIdentification(iBusinessObject.getTransactionIdentification());
		}
	}

	/** Hinweis am Reiter dieses Registers (null: keiner) */
	protected void setHilfeTabKommentar(String pKommentar) {
		if (getParent() instanceof JTabbedPane) {
			JTabbedPane lReiter = (JTabbedPane) getParent();
			int lIndex = lReiter.indexOfComponent(this);
			if (lIndex >= 0) {
				lReiter.setToolTipTextAt(lIndex, pKommentar);
			}
		}
	}

	/**
	 * Knopfleiste eines Detailbereichs in der Maske: mit offener Aenderung Speichern/Abbrechen, sonst
	 * Neu sowie Loeschen und Drucken, wenn ein Eintrag gewaehlt ist.
	 */
	protected void updateButtonBarEditInMask(DanDetailButtonPanel pButtons, boolean pModify, boolean pMitAuswahl) {
		pButtons.updatePanel(pModify);
		if (controller.getSaveButtonStatusAny()) {
			pButtons.setEdit();
		} else {
			pButtons.setNormal();
			pButtons.setDeleteButtonEnabled(pModify && pMitAuswahl);
			pButtons.setPrintButtonEnabled(pMitAuswahl);
		}
	}

	// ------------------------------------------------------------ Hauptdatensatz

	/** Zeigt den Datensatz (auch in den Registern); das Lesen in die Felder ist keine Aenderung des Anwenders */
	public void setBusinessObject(BusinessObject pBusinessObject) {
		iBusinessObject = pBusinessObject;
		// Reading values into the fields must not count as a user change, so save events are
		// suppressed.
		controller.ignoreSaveEvents(() -> {
			for (BasicComponent lComponent : iMainFields) {
				lComponent.readFrom(pBusinessObject);
			}
			if (basicRegisterPane != null) {
				basicRegisterPane.setBusinessObject(pBusinessObject);
			}
		});
	}

	/** Der zu speichernde Hauptdatensatz: eine Kopie des angezeigten mit den Feldwerten */
	public BusinessObject getBusinessObject() throws Exception {
		BusinessObject lBO;
		if (iBusinessObject != null) {
			// A clone, so the displayed record stays unchanged if the save fails.
			lBO = (BusinessObject) iBusinessObject.clone();
		} else if (getBasicTable() != null) {
			lBO = getBasicTable().newBusinessObject();
		} else {
			// Null when there is neither a displayed record nor a table to create one.
			return null;
		}
		getBusinessObject(lBO);
		return lBO;
	}

	/** Schreibt die Feldwerte in pBusinessObject */
	public void getBusinessObject(BusinessObject pBusinessObject) throws Exception {
		for (BasicComponent lComponent : iMainFields) {
			lComponent.writeTo(pBusinessObject);
		}
	}

	public void newBusinessObject() {
		iBusinessObject = null;
		iDetailData = null;
		clearAll();
	}

	public TransactionParameter getSaveBusinessObjectTransParameter() {
		return null;
	}

	// ------------------------------------------------------------ Detaildaten

	public void setDetailData(BusinessObject pDetailData) {
		iDetailData = pDetailData;
		controller.ignoreSaveEvents(() -> {
			for (BasicComponent lComponent : iDetailFields) {
				lComponent.readFrom(pDetailData);
			}
		});
	}

	public BusinessObject getCurrentDetailData() {
		// With registers, the detail data belong to the selected register.
		if (getSelectedRegister() != null) {
			return getSelectedRegister().getCurrentDetailData();
		}
		return iDetailData;
	}

	/** Das gewaehlte Register, null ohne Register; Detaildaten einer Maske mit Registern sind die seinen */
	private BasicPanel getSelectedRegister() {
		return basicRegisterPane == null ? null : basicRegisterPane.getSelectedBasicPanel();
	}

	/** Schreibt die Werte der Detailfelder in pBusinessObject */
	public void getSaveDetailData(BusinessObject pBusinessObject) throws Exception {
		for (BasicComponent lComponent : iDetailFields) {
			lComponent.writeTo(pBusinessObject);
		}
	}

	/** Der zu speichernde Detaildatensatz: Kopie des angezeigten (oder neuer) mit den Feldwerten */
	public BusinessObject getSaveDetailData() throws Exception {
		// The selected register delivers its own record; otherwise the same clone-or-new rule as
		// getBusinessObject applies.
		if (getSelectedRegister() != null) {
			return getSelectedRegister().getSaveDetailData();
		}
		BusinessObject lBO;
		if (iDetailData != null) {
			lBO = (BusinessObject) iDetailData.clone();
		} else if (getBasicDetailTable() != null) {
			lBO = getBasicDetailTable().newBusinessObject();
		} else {
			return null;
		}
		getSaveDetailData(lBO);
		return lBO;
	}

	/** Zu speichernde Detaildaten: die des gewaehlten Registers, sonst der eine Detaildatensatz */
	public ArrayList getSaveDetailDataList() throws Exception {
		if (basicRegisterPane != null) {
			return basicRegisterPane.getSaveDetailDataList();
		}
		ArrayList<BusinessObject> lList = new ArrayList<>();
		BusinessObject lBO = getSaveDetailData();
		if (lBO != null) {
			lList.add(lBO);
		}
		return lList;
	}

	public ArrayList<TransactionParameter> getSaveDetailTransParameterList() {
		return getSelectedRegister() == null ? null : getSelectedRegister().getSaveDetailTransParameterList();
	}

	public void newDetailData() {
		if (getSelectedRegister() != null) {
			getSelectedRegister().newDetailData();
			return;
		}
		iDetailData = null;
		for (BasicComponent lComponent : iDetailFields) {
			lComponent.clearValue();
		}
	}

	/** Vor dem Neuladen nach dem Speichern eines Detaildatensatzes */
	public void activateSavedDataBeforeRefresh(BusinessObject pBusinessObject) {
		if (getSelectedRegister() != null) {
			getSelectedRegister().activateSavedDataBeforeRefresh(pBusinessObject);
		}
	}

	/** Nach dem Neuladen: der gespeicherte Detaildatensatz bleibt gewaehlt */
	public void activateSavedDataAfterRefresh(BusinessObject pBusinessObject) {
		if (getSelectedRegister() != null) {
			getSelectedRegister().activateSavedDataAfterRefresh(pBusinessObject);
			return;
		}
		// Selects the saved record only when none is selected and it has an ID.
		if (iDetailData == null && pBusinessObject != null && pBusinessObject.getId() != null) {
			setDetailData(pBusinessObject);
		}
	}

	// ------------------------------------------------------------ Anzeige

	public void clearAll() {
		for (BasicComponent lComponent : iFields.values()) {
			lComponent.clearValue();
		}
		if (basicRegisterPane != null) {
			basicRegisterPane.clearAll();
		}
	}

	/** Felder bearbeitbar oder gesperrt */
	public void updatePanel(boolean pModify) {
		for (BasicComponent lComponent : iFields.values()) {
			lComponent.setModify(pModify);
		}
		if (basicRegisterPane != null) {
			basicRegisterPane.updatePanel(pModify);
		}
	}

	public boolean isModifyAllowed() {
		// A register may never allow more than its parent panel.
		if (iParentPanel != null && !iParentPanel.isModifyAllowed()) {
			return false;
		}
		// Register-specific rights apply only when the controller uses them and this panel has a
		// register number.
		return controller.isBasicRegisterRecht() && iRegisterNr >= 0 ? controller.isModifyAllowed(iRegisterNr)
				: controller.isModifyAllowed();
	}

	/** Setzt den Fokus auf das Feld der Exception und liefert dessen Beschriftung */
	public String requestFieldFocus(DanFieldValidationException pEx) {
		// Falls back to the selected register; null when no field with that column name is found.
		BasicComponent lComponent = pEx.getColumnName() == null ? null : iFields.get(pEx.getColumnName());
		if (lComponent != null) {
			lComponent.requestFocus();
			return lComponent.getLabelText();
		}
		if (basicRegisterPane != null && basicRegisterPane.getSelectedBasicPanel() != null) {
			return basicRegisterPane.getSelectedBasicPanel().requestFieldFocus(pEx);
		}
		return null;
	}

	/** Fokus auf das erste Feld */
	public void selectFirstElement() {
		for (BasicComponent lComponent : iFields.values()) {
			// The first field in registration order that is showing and enabled.
			if (lComponent.getComponent().isShowing() && lComponent.getComponent().isEnabled()) {
				lComponent.requestFocus();
				return;
			}
		}
	}

	public void printDetailData() throws Exception {
		if (basicRegisterPane != null && basicRegisterPane.getSelectedBasicPanel() != null) {
			basicRegisterPane.getSelectedBasicPanel().printDetailData();
		} else {
			controller.showInformationMessageBox(GUIFactory.getResourceString("keine.druck.funktion"));
		}
	}

	/** Prueft vor dem Speichern die Daten des gewaehlten Registers */
	public void checkCurrentRegister(Object pData, Object pTransactionParameter) throws Exception {
		if (basicRegisterPane != null && basicRegisterPane.getSelectedBasicPanel() != null) {
			basicRegisterPane.getSelectedBasicPanel().checkCurrentRegister(pData, pTransactionParameter);
		}
	}

	public void panelAktivate() {
		if (basicRegisterPane != null && basicRegisterPane.getSelectedBasicPanel() != null) {
			basicRegisterPane.getSelectedBasicPanel().panelAktivate();
		}
	}

	public void panelDeaktivate() {
		if (basicRegisterPane != null && basicRegisterPane.getSelectedBasicPanel() != null) {
			basicRegisterPane.getSelectedBasicPanel().panelDeaktivate();
		}
	}

	/** Panel fuer eine Druckansicht? */
	protected boolean isForPrint() {
		return false;
	}

	public BasicController getController() {
		return controller;
	}

	public DanConnection getDanConnection() {
		return controller.getDanConnection();
	}

	/** Eine Aenderung in einem Feld aktiviert das Speichern und wird den Listenern gemeldet */
	@Override
	public void actionPerformed(ActionEvent pEvent) {
		// The save status is set only for user edits; listeners are told either way.
		if (!controller.ignoreSaveEvents()) {
			controller.setSaveButtonStatus(true);
		}
		// Iterates a copy, so a listener may add listeners without a
		// ConcurrentModificationException.
		for (ActionListener lListener : new ArrayList<>(iActionListeners)) {
			lListener.actionPerformed(pEvent);
		}
	}

	/** pListener erfaehrt jede Aenderung in den Feldern dieses Panels */
	public void addActionListener(ActionListener pListener) {
		iActionListeners.add(pListener);
	}

	/** Hilfe-ID der Maske fuer die Online-Hilfe: die des gewaehlten Registers, ohne eigene keine */
	@Override
	public String getHelpId() {
		// Without registers getTabSelected returns this panel, giving null; otherwise the selected
		// register answers, recursively.
		return getTabSelected() == this ? null : getTabSelected().getHelpId();
	}

	/** Speichert das Panel selbst (eigene Transaktion)? false: der Controller speichert wie bei jeder Maske */
	public boolean doTransactionSaving() throws Exception {
		return false;
	}

	// ------------------------------------------------------------ Register

	/** Legt die Register an (pTitle: Name der Registerleiste oder null) */
	protected void createBasicRegisterPane(String pName) {
		// Created only once; later calls, including those from addTabPanel, reuse it.
		if (basicRegisterPane == null) {
			basicRegisterPane = new BasicRegisterPane(controller);
			if (pName != null) {
				basicRegisterPane.setName(pName);
			}
			// Row 100 and width 100 place the registers below and across fields at smaller rows;
			// weights 1.0 give them the spare space.
			add(basicRegisterPane, new GridBagConstraints(0, 100, 100, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			basicRegisterPane.addTabChangeListener(pEvent -> {
				// Skipped while setTabSelected selects a register programmatically.
				if (!ignoreStateChange) {
					stateChanged(pEvent);
				}
			});
		}
	}

	/** Nach einem Wechsel des Registers durch den Benutzer */
	public void stateChanged(ChangeEvent pEvent) {
	}

	/** Sperrt oder gibt das Register mit der Nummer pIndex frei */
	public void setTabPanelEnabled(int pIndex, boolean pEnabled) {
		// Registers must already exist, otherwise this throws a NullPointerException.
		basicRegisterPane.setEnabledAt(pIndex, pEnabled);
	}

	/** Die Tabulator-Reihenfolge folgt (wieder) der Anordnung der Felder */
	public void resetFocusOrder() {
		setFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
		setFocusTraversalPolicyProvider(true);
	}

	protected void addTabPanel(String pTitle, BasicPanel pPanel) {
		createBasicRegisterPane(null);
		basicRegisterPane.addBasicPanel(pTitle, pPanel);
	}

	/** Erzeugt das Register ueber den Konstruktor (Controller, ResourceBundle) */
	protected void addTabPanel(String pTitle, Class<? extends BasicPanel> pPanelClass) throws Exception {
		// Takes the first public constructor whose first parameter accepts this controller and
		// whose second is exactly ResourceBundle; getConstructors returns them in no fixed order.
		for (java.lang.reflect.Constructor<?> lConstructor : pPanelClass.getConstructors()) {
			Class<?>[] lTypes = lConstructor.getParameterTypes();
			if (lTypes.length == 2 && lTypes[0].isInstance(controller) && lTypes[1] == ResourceBundle.class) {
				addTabPanel(pTitle, (BasicPanel) lConstructor.newInstance(controller, resources));
				return;
			}
		}
		throw new NoSuchMethodException(pPanelClass.getName() + "(Controller, ResourceBundle)");
	}

	public BasicPanel getTab(String pTitle) {
		int lIndex = basicRegisterPane == null ? -1 : basicRegisterPane.indexOfTab(pTitle);
		return lIndex < 0 ? null : basicRegisterPane.getBasicPanelAt(lIndex);
	}

	public BasicPanel getTab(int pIndex) {
		return basicRegisterPane.getBasicPanelAt(pIndex);
	}

	/** Gewaehltes Register, ohne Register das Panel selbst */
	public BasicPanel getTabSelected() {
		if (basicRegisterPane == null || basicRegisterPane.getSelectedBasicPanel() == null) {
			return this;
		}
		return basicRegisterPane.getSelectedBasicPanel();
	}

	public String getTabTitleSelected() {
		if (basicRegisterPane == null || basicRegisterPane.getSelectedIndex() < 0) {
			return null;
		}
		return basicRegisterPane.getTitleAt(basicRegisterPane.getSelectedIndex());
	}

	public void setTabSelected(String pTitle) {
		int lIndex = basicRegisterPane == null ? -1 : basicRegisterPane.indexOfTab(pTitle);
		setTabSelected(lIndex);
	}

	/** Waehlt das Register, ohne dass stateChanged gerufen wird */
	public void setTabSelected(int pIndex) {
		boolean lIgnore = ignoreStateChange;
		// The previous flag is restored in finally, so nested calls keep an outer suppression.
		ignoreStateChange = true;
		try {
			setTabSelectedNoStateChangeIgnore(pIndex);
		} finally {
			ignoreStateChange = lIgnore;
		}
	}

	/** Waehlt das Register mit diesem Titel; stateChanged wird gerufen */
	public void setTabSelectedNoStateChangeIgnore(String pTitle) {
		setTabSelectedNoStateChangeIgnore(basicRegisterPane == null ? -1 : basicRegisterPane.indexOfTab(pTitle));
	}

	private void setTabSelectedNoStateChangeIgnore(int pIndex) {
		// An index that is -1, for example from an unknown title, or out of range changes nothing.
		if (basicRegisterPane != null && pIndex >= 0 && pIndex < basicRegisterPane.getTabCount()) {
			basicRegisterPane.setSelectedIndex(pIndex);
		}
	}

	/** Das Panel, in dem dieses liegt: aendern darf man hier nur, was man dort darf */
	public void setParentPanel(BasicPanel pParentPanel) {
		iParentPanel = pParentPanel;
	}

	public BasicPanel getParentPanel() {
		return iParentPanel;
	}

	/** Nummer dieses Panels in den Registern der Maske (-1: kein Register) */
	public int getRegisterNr() {
		return iRegisterNr;
	}

	public void setRegisterNr(int pRegisterNr) {
		iRegisterNr = pRegisterNr;
	}

	public void cleanUp() {
		iOtherFields.clear();
		if (basicRegisterPane != null) {
			// Registers are cleaned before this panel's own lists are cleared.
			for (int i = 0; i < basicRegisterPane.getTabCount(); i++) {
				basicRegisterPane.getBasicPanelAt(i).cleanUp();
			}
		}
		iFields.clear();
		iMainFields.clear();
		iDetailFields.clear();
		iPanels.clear();
		iPanelList.clear();
		iActionListeners.clear();
		iBusinessObject = null;
		iDetailData = null;
	}
}
