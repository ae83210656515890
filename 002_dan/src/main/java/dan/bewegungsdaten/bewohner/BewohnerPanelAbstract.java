package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.WBNewFrameworkPanelHandler;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.database.ColumnNames;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.framework.WBNewFrameworkBasicPanelBridge;
import dan.framework.WBNewFrameworkTabChangeHandler;
import dan.framework.WBNewFrameworkTabChangeListener;
import dan.gui.GUIFactory;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Panel zum Anlegen und Bearbeiten von Bewohnern. Es besteht aus mehreren
 * Registerblättern.
 */
public abstract class BewohnerPanelAbstract extends BasicPanel implements
		ColumnNames, BewohnerAngehoerigeActivePanel,
		BewohnerBetreuerVertreterActivePanel {
	/**
	 * Standard Konstruktor.
	 *
	 * @param pController
	 *            Der Controller
	 * @param pResources
	 *            Der Localizer
	 */
	public BewohnerPanelAbstract(final BewohnerController pController,
			final ResourceBundle pResources) {
		super(pController, pResources);
	}

	/**
	 * Initialisiert das Panel und setzt alle internationalen Bezeichnungen.
	 *
	 * @throws Exception
	 *             Falls irgendetwas schief lauft
	 */
	protected abstract void jbInit() throws Exception;

	/**
	 * Stellt die zuletzt vergebene Fibu-Nr wieder her.
	 */
	public abstract void restoreLastFibuNr();

	/**
	 * Liste für den Export, etc. mit Comps, die in Basic angezeigt werden
	 * sollen
	 *
	 * @return ArrayList mit den zur Anzeige in BasicDaten vorgesehenen
	 *         Attributen (als BasicComponents)
	 * @throws Exception
	 */
	protected ArrayList getBasicFields() throws Exception {
		final BasicTable lTable = this.getBasicTable();
		final ArrayList lList = new ArrayList();

		lList.add(new BasicComponent(lTable, resources
				.getString("bewohner.labelNummer"), "PERS_FIBU_KONTO_NR", this));
		lList.add(new BasicComponent(lTable, resources
				.getString("bewohner.labelVorname"), "PERS_VORNAME", this));
		lList.add(new BasicComponent(lTable, resources
				.getString("bewohner.labelName"), "PERS_NACHNAME", this));
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldText(80, this),
				resources.getString("bewohner.labelTelefonPostfach"),
				"PERS_DURCHWAHL"));
		lList.add(new BasicComponent(lTable, GUIFactory.getFieldText(80, this),
				"PERS_POSTFACH"));

		return lList;
	}

	/**
	 * Liefert die Tabelle, auf der gearbeitet werden soll.
	 *
	 * @return BasicTable, Objekt der Klasse BasicTable
	 */
	protected BasicTable getBasicTable() {
		return new BasicTable(controller, Bewohner.class);
	}

	/**
	 * Builds every register this mask may show, in fixed order: the basic pane first, then
	 * personal data, services, budgets, court claims, applications, absences, day care, and
	 * finally the shared rest. Each register appears only when isDisplayAllowed returns true for
	 * its index, so hidden registers leave no gap in the tab order.
	 */
	protected void buildAllRegisters() throws Exception {
		createBasicRegisterPane(null);

		// In ambulant mode the personal-data register is a panel supplied by the MODULE_VSOFT
		// module, found through the module handler; otherwise the stationary panel class is used.
		// The cast assumes find returns a WBModuleVSoft for that key.
		if (((BewohnerController) controller).isDisplayAllowed(0)) {
			if (controller.isAmbulantGestartet()) {
				final DanModuleRegister.WBModuleVSoft lFind = (DanModuleRegister.WBModuleVSoft) (Object) DanModule
						.getHandler().find("MODULE_VSOFT");
				final BasicPanel lPanel = lFind
						.getKlientPersoenlicheDatenPanelAmbulantBridge()
						.getBasicPanelAmbulant(controller, resources, null);
				addTabPanel(resources.getString("register.persoenlicheDaten"),
						lPanel);
			} else {
				addTabPanel(resources.getString("register.persoenlicheDaten"),
						BewohnerPersoenlicheDatenPanel.class);
			}
		}
		if (((BewohnerController) controller).isDisplayAllowed(1)) {
			addTabPanel(resources.getString("register.leistungen"),
					BewohnerLeistungenPanel.class);
		}
		final Budgets_Util lSGBXI_45B_Util = new Budgets_Util();

		// Budgets register uses the new framework: the panel is registered with its handler, and
		// the handler is hooked into tab changes through both a listener and a handler before the
		// tab is added, so switching to or from this tab reaches the framework panel.
		if (((BewohnerController) controller).isDisplayAllowed(2)) {
			final WBNewFrameworkPanelHandler lNewFrameworkPanelHandler = controller
					.getNewFrameworkPanelHandler(BewohnerController.NEW_FRAMEWORK_BUDGETS);
			final WBNewFrameworkBasicPanelBridge lPanel45bSGBXI = lSGBXI_45B_Util
					.getBasicPanel(controller, resources);
			lNewFrameworkPanelHandler.setPanel(lPanel45bSGBXI);
			final WBNewFrameworkTabChangeListener lTabListener = new WBNewFrameworkTabChangeListener(
					lNewFrameworkPanelHandler);
			basicRegisterPane.addTabChangeListener(lTabListener);
			final WBNewFrameworkTabChangeHandler lTabHandler = new WBNewFrameworkTabChangeHandler(
					lNewFrameworkPanelHandler);
			basicRegisterPane.addTabChangeHandler(lTabHandler);

			addTabPanel(resources.getString("register.budgets"), lPanel45bSGBXI);
		}

		if (((BewohnerController) controller).isDisplayAllowed(3)) {
			addTabPanel(resources.getString("register.gericht.forderung"),
					BewohnerGerichtForderungsmanagementPanel.class);
		}

		if (((BewohnerController) controller).isDisplayAllowed(4)) {
			addTabPanel(resources.getString("register.antrag"),
					BewohnerAntragsmanagementPanel.class);
		}

		if (((BewohnerController) controller).isDisplayAllowed(5)) {
			addTabPanel(resources.getString("register.abwesenheiten"),
					BewohnerAbwesenheitenPanel.class);
		}
		if (((BewohnerController) controller).isDisplayAllowed(17)) {
			addTabPanel(resources.getString("register.tagespflege"),
					BewohnerTagespflegePanel.class);
		}

		// The common registers must come after the mode-specific ones so navigation and shortcut
		// keys stay consistent in every subclass.
		this.buildAllRegisterRest();
		if (this.basicRegisterPane != null) {
			this.basicRegisterPane.setName("KlientenRegisterNavigation");
		}
		// Tells the controller which tab is active right after building, so code that compares
		// getCurrentActivatedTab with a tab key has a value from the start.
		controller.setCurrentActivatedTab(getTabTitleSelected());
	}

	/**
	 * Alle restlichen Register aufbauen. Muss geschehen, damit das
	 * Navigationspanel und die Tastenkombis immer korrekt sind.
	 *
	 * @throws Exception
	 */
	protected final void buildAllRegisterRest() throws Exception {
		if (((BewohnerController) controller).isDisplayAllowed(6)) {
			addTabPanel(resources.getString("register.angehoehrige"),
					BewohnerAngehoerigeRegisterPanel.class);
		}

		if (((BewohnerController) controller).isDisplayAllowed(7)) {
			addTabPanel(resources.getString("register.betreuer"),
					BewohnerBetreuerRegisterPanel.class);
		}

		if (((BewohnerController) controller).isDisplayAllowed(8)) {
			addTabPanel(resources.getString("register.aerzte"),
					BewohnerAerztePanel.class);
		}

		if (((BewohnerController) controller).isDisplayAllowed(9)) {
			addTabPanel(resources.getString("register.krankenkassen"),
					BewohnerKrankenkassenPanel.class);
		}

		if (((BewohnerController) controller).isDisplayAllowed(10)) {
			addTabPanel(resources.getString("register.pflegekassen"),
					BewohnerPflegekassenPanel.class);
		}

		if (((BewohnerController) controller).isDisplayAllowed(11)) {
			addTabPanel(resources.getString("register.sozialaemter"),
					BewohnerSozialaemterPanel.class);
		}

		// Pension offices register needs both display permission and either the TULIPAN module or
		// a valid ambulant billing licence.
		if (((BewohnerController) controller).isDisplayAllowed(12) &&
				(DanModuleRegister.MODULE_TULIPAN.isAllowed() ||
						DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.AMBULANT_ABRECHNUNG).isValid())) {
			addTabPanel(resources.getString("register.rentenstellen"),
					BewohnerRentenstellenPanel.class);
		}

		if (((BewohnerController) controller).isDisplayAllowed(13)) {
			addTabPanel(resources.getString("register.dokumente_fristen"),
					BewohnerDokumenteFristenPanel.class);
		}

		if (((BewohnerController) controller).isDisplayAllowed(14)) {
			addTabPanel(resources.getString("register.eigentum_leihstellung"),
					BewohnerEigentumLeihstellungPanel.class);
		}

		final AmAbrAufgabenteilungAngehoerigeUtil lAufgabenteilungAngehoerigeUtil = new AmAbrAufgabenteilungAngehoerigeUtil();

		// Same new-framework wiring as the budgets register, but createBasicRegisterPane is called
		// again before the listener is attached, so the listener and handler go to the pane it
		// leaves in basicRegisterPane.
		if (((BewohnerController) controller).isDisplayAllowed(15)) {
			final WBNewFrameworkPanelHandler lNewFrameworkPanelHandler = controller
					.getNewFrameworkPanelHandler(BewohnerController.NEW_FRAMEWORK_AUFGABENTEILUNG_ANGEHOERIGE);
			final WBNewFrameworkBasicPanelBridge lPanelAufgabenteilungAngehoerige = lAufgabenteilungAngehoerigeUtil
					.getBasicPanel(controller, resources);
			lNewFrameworkPanelHandler
					.setPanel(lPanelAufgabenteilungAngehoerige);
			final WBNewFrameworkTabChangeListener lTabListener = new WBNewFrameworkTabChangeListener(
					lNewFrameworkPanelHandler);
			createBasicRegisterPane(null);
			basicRegisterPane.addTabChangeListener(lTabListener);

			final WBNewFrameworkTabChangeHandler lTabHandler = new WBNewFrameworkTabChangeHandler(
					lNewFrameworkPanelHandler);
			basicRegisterPane.addTabChangeHandler(lTabHandler);

			addTabPanel(
					resources.getString("register.aufgabenteilung_anghoerige"),
					lPanelAufgabenteilungAngehoerige);
		}

		if (((BewohnerController) controller).isDisplayAllowed(16)) {
			addTabPanel(resources.getString("register.sonstigeadressen"),
					BewohnerSonstigeAdressenPanel.class);
		}
	}

	/**
	 * Liefert die Business Objekte einschließlich der ihnen
	 * untergeordneten Karteireiter zurück.
	 *
	 * @return BusinessObject, Das BusinessObject
	 * @throws Exception
	 * 		Falls das BusinessObject nicht ermittelt werden kann.
	 */
	@Override
	public BusinessObject getBusinessObject() throws Exception {
		Bewohner bewohner = (Bewohner) super.getBusinessObject();

		// With no object from the superclass a new Bewohner is made and given a transaction id
		// before any register fills it.
		if (bewohner == null) {
			bewohner = new Bewohner();
			this.getTransIdForBO(bewohner);
		}

		if ((Object) this.getTabSelected() instanceof BewohnerPersoenlicheDatenPanel) {
			this.getTabSelected().getBusinessObject(bewohner);
		}

		if (this.getTabSelected() instanceof BewohnerAbwesenheitenPanel) {
			this.getTabSelected().getBusinessObject(bewohner);
		}

		if (this.getTabSelected() instanceof BewohnerLeistungenPanel) {
			return this.getTabSelected().getBusinessObject();
		}

		if (this.getTabSelected() instanceof BewohnerTagespflegePanel) {
			return this.getTabSelected().getBusinessObject();
		}

		// These branches go by the controller's active tab key rather than the panel type, and the
		// cast assumes the selected tab really is that panel whenever the key matches.
		if (((BewohnerController) controller).getCurrentActivatedTab().equals(
				((BewohnerController) controller).DOKUMENTE_FRISTEN_TAB)) {
			final BewohnerDokumenteFristenPanel dokumenteFristenPanel = (BewohnerDokumenteFristenPanel) this
					.getTabSelected();
			bewohner.setInFristenverwaltungAnzeigen(dokumenteFristenPanel
					.getInFristenVerwaltungAnzeigen());
			bewohner.setBehinderungsgrad(dokumenteFristenPanel
					.getBehinderungsgrad());
		}

		if (((BewohnerController) controller).getCurrentActivatedTab().equals(
				((BewohnerController) controller).SONSTIGE_ADRESSEN_TAB)) {
			final BewohnerSonstigeAdressenPanel sonstigeAdressenPanel = (BewohnerSonstigeAdressenPanel) this
					.getTabSelected();
			sonstigeAdressenPanel.getBewohner(bewohner);
		}

		// Always marks the record as belonging to resident management.
		bewohner.setAnzeichenBewohnerverwaltung(Boolean.TRUE);

		// An existing record keeps its applicant-management flag from the model's current object;
		// new data, or no current object, gets FALSE.
		if (!controller.isNewData()
				&& (controller.getModel().getCurrentBusinessObject() != null)) {
			bewohner
					.setAnzeichenBewerberverwaltung(((Bewohner) controller
							.getModel().getCurrentBusinessObject())
							.getAnzeichenBewerberverwaltung());
		} else {
			bewohner.setAnzeichenBewerberverwaltung(Boolean.FALSE);
		}

		return bewohner;
	}

	/**
	 * Stichtag für die Leistungsträger an das Leistungen-Register
	 * weitergeben.
	 *
	 * @param pDatum
	 *            Stichtag
	 */
	public void setStichtagLeistungstraeger(final DanDate pDatum) {
		((BewohnerLeistungenPanel) getTab(resources
				.getString("register.leistungen")))
				.setLeistungstraeger(pDatum);
	}

	/**
	 * Überschriebene Methode, um dem auslösenden Panel / Controller das
	 * EnableUpdate zu senden.
	 *
	 * @param e
	 *            das auslösende Ereignis
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		if (controller.ignoreSaveEvents()) {
			return;
		}

		super.actionPerformed(e);
		controller.updateMask();
	}

	/**
	 * Liefert dem Controller das Fälligkeitsdatum, für das die Vorauszahlung
	 * verbucht werden soll bzw. der Bereich (von / bis) für den die
	 * Leistungsliste gedruckt werden soll zurück.
	 *
	 * @return das Vorauszahlungs / Druckdatum je nach Anwendungsbereich.
	 */
	public DanDate getFilterDateOfLeistungenPanel() {
		return ((BewohnerLeistungenPanel) getTab(resources
				.getString("register.leistungen"))).getFilterDate();
	}

	/**
	 * Liefert dem Controller das Von-Datum, von dem ab die Vorauszahlung
	 * verbucht werden soll / bzw. das global für die schnelle Rechnungserstellung gilt, 
	 * zurück.
	 *
	 * @return das Vorauszahlungs-Datum / Global-Datum je nach Anwendung.
	 */
	public DanDate getAbrechnungVon() {
		return ((BewohnerLeistungenPanel) getTab(resources
				.getString("register.leistungen"))).getAbrechnungVon();
	}

	/**
	 * Methode liefert TRUE, wenn es Korrekturbuchungen für die Vorauszahlungen
	 * gibt.
	 *
	 * @return ja / nein
	 */
	public boolean isKorrektur() {
		return ((BewohnerLeistungenPanel) getTab(resources
				.getString("register.leistungen"))).isKorrektur();
	}

	/**
	 * Methode liefert TRUE, wenn es Automatik-Buchungen für die Vorauszahlungen
	 * gibt.
	 *
	 * @return ja / nein
	 */
	public boolean isAutomatik() {
		return ((BewohnerLeistungenPanel) getTab(resources
				.getString("register.leistungen"))).isAutomatik();
	}

	/**
	 * Methode liefert TRUE, wenn es pro Rechnungslauf eine Buchung für die
	 * Vorauszahlungen gibt.
	 *
	 * @return ja / nein
	 */
	public boolean isProRechnungslauf() {
		return ((BewohnerLeistungenPanel) getTab(resources
				.getString("register.leistungen"))).isProRechnungslauf();
	}

	/**
	 * Methode liefert TRUE, wenn es pro Budget (bei den Budgets) eine Buchung
	 * für die Vorauszahlungen gibt.
	 *
	 * @return ja / nein
	 */
	public boolean isProBudget() {
		return ((BewohnerLeistungenPanel) getTab(resources
				.getString("register.leistungen"))).isProBudget();
	}

	/**
	 * Methode liefert TRUE, wenn bei der schnellen Rechnungserstellung für BSHG
	 * sichtbar ist, ob eine separate Rechnung für § 43c erstellt werden soll.
	 *
	 * @return ja / nein
	 */
	public boolean isSeparateRechnungFuer43cSGBXI() {
		return ((BewohnerLeistungenPanel) getTab(resources
				.getString("register.leistungen")))
				.isSeparateRechnungFuer43cSGBXI();
	}

	/**
	 * Schaltet die Karten im Betreuer-Register um, falls dieses das
	 * unterstützt.
	 */
	@Override
	public void flipBewohnerVertreterCards() {
		final BasicPanel lTabSelected = getTab(resources
				.getString("register.betreuer"));
		if (lTabSelected instanceof BewohnerBetreuerVertreterActivePanel) {
			((BewohnerBetreuerVertreterActivePanel) lTabSelected)
					.flipBewohnerVertreterCards();
		}
	}

	/**
	 * Liefert wahr, wenn die Angehoerigenkarte gesetzt ist.
	 *
	 * @return true, wenn das Angehörigen-Register aktiv ist und dessen
	 *         Angehörigenkarte gesetzt ist.
	 */
	@Override
	public boolean isLoadAngehoerige() {
		final String lAngehoerige_TAB = ((BewohnerController) controller).ANGEHOERIGE_TAB;
		if (controller.getCurrentActivatedTab().equals(lAngehoerige_TAB)) {
			final BewohnerAngehoerigeActivePanel angehoerigePanel = (BewohnerAngehoerigeActivePanel) getTab(lAngehoerige_TAB);

			return angehoerigePanel.isLoadAngehoerige();
		}
		return false;
	}

	/**
	 * Liefert wahr, wenn die Betreuer-Karte gesetzt ist.
	 *
	 * @return true, wenn das Betreuer-Register aktiv ist und dessen
	 *         Betreuer-Karte gesetzt ist.
	 */
	@Override
	public boolean isBetreuerActiveCard() {
		final String lBetreuer_TAB = ((BewohnerController) controller).BETREUER_TAB;
		if (controller.getCurrentActivatedTab().equals(lBetreuer_TAB)) {
			final BewohnerBetreuerVertreterActivePanel betreuerVertreterPanel = (BewohnerBetreuerVertreterActivePanel) getTab(lBetreuer_TAB);

			return betreuerVertreterPanel.isBetreuerActiveCard();
		}
		return false;
	}

	/**
	 * Liefert wahr, wenn die Vertreter-Karte gesetzt ist.
	 *
	 * @return true, wenn das Betreuer-Register aktiv ist und dessen
	 *         Vertreter-Karte gesetzt ist.
	 */
	@Override
	public boolean isVertreterActiveCard() {
		final String lBetreuer_TAB = ((BewohnerController) controller).BETREUER_TAB;
		if (controller.getCurrentActivatedTab().equals(lBetreuer_TAB)) {
			final BewohnerBetreuerVertreterActivePanel betreuerVertreterPanel = (BewohnerBetreuerVertreterActivePanel) getTab(lBetreuer_TAB);

			return betreuerVertreterPanel.isVertreterActiveCard();
		}
		return false;
	}

	/**
	 * Da in dieser Maske einige Register ausgeblendet sein können, muss immer
	 * das korrekte Register angezeigt werden.
	 *
	 * @param ex
	 *            DanFieldValidationException
	 * @return Ergebnis der Oberklasse, falls vorhanden und vom Spaltennamen
	 *         verschieden, sonst der Spaltenname des Feldes
	 */
	@Override
	public String requestFieldFocus(final DanFieldValidationException ex) {
		final String columnName = ex.getColumnName();
		final String lReturn = super.requestFieldFocus(ex);
		if ((lReturn == null) || lReturn.equals(columnName) ) {
			return columnName;
		} else {
			return lReturn;
		}
	}

	/**
	 * The given absence is not used here; only the absences register is selected and the
	 * controller reloads the business object.
	 */
	public void sucheAbwesenheit(Abwesenheit pAbwesenheit) {
		this.setTabSelected(resources.getString("register.abwesenheiten"));
		this.controller.refreshBusinessObject();
	}

	/**
	 * Reset Filter in Leistungspanel.
	 */
	public void resetFilter() {
		final BasicPanel currentTab = this.getTabSelected();
		if (currentTab instanceof BewohnerLeistungenPanel) {
			final BewohnerLeistungenPanel bewohnerLeistungenPanel = (BewohnerLeistungenPanel) currentTab;
			bewohnerLeistungenPanel.resetFilter();
		}
	}
}
