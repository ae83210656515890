package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.bewegungsdaten.bewohner.dialogs.BewohnerAbwBenachrichtigungUebersichtDialog;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.finanz.abrechnung.dialogs.AbrechnungHistorieDialog;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.zippzapp.signale.SignaleController;

/**
 * Maske "Bewohner": die aktuellen Bewohner in der Navigation, rechts ihre Register (persoenliche Daten,
 * Leistungen, Abwesenheiten, Angehoerige, Betreuer, Kassen, Aemter, sonstige Adressen ...).
 */
public class BewohnerController extends SignaleController implements VertreterController {

	public static final WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_BUDGETS = new WBNewFrameworkPanelHandlerInit("Budgets", false);
	public static final WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_AUFGABENTEILUNG_ANGEHOERIGE = new WBNewFrameworkPanelHandlerInit(
			"AufgabenteilungAngehoerige", false);

	/** Titel der Register, mit denen getCurrentActivatedTab verglichen wird */
	public final String ANGEHOERIGE_TAB;
	public final String BETREUER_TAB;
	public final String DOKUMENTE_FRISTEN_TAB;
	public final String SONSTIGE_ADRESSEN_TAB;

	private BewohnerAbwBenachrichtigungUebersichtDialog iDialogAbwBenachrichtigungAngehoerige;
	private BewohnerAbwBenachrichtigungUebersichtDialog iDialogAbwBenachrichtigungBetreuer;
	private AbrechnungHistorieDialog iDialogAbrechnungshistorie;

	public BewohnerController() {
		super(ResourceBundle.getBundle("dan.resources.bewohner"));
		setBasicRecht(getStartAutomaticRecht());
		// Read after the super constructor has set resources. The keys must match the register
		// titles used by the panels.
		ANGEHOERIGE_TAB = resources.getString("register.angehoehrige");
		BETREUER_TAB = resources.getString("register.betreuer");
		DOKUMENTE_FRISTEN_TAB = resources.getString("register.dokumente_fristen");
		SONSTIGE_ADRESSEN_TAB = resources.getString("register.sonstigeadressen");
		// Set after the titles. The list order defines the register numbers.
		setBasicRegisterRecht(getRegisterRechte());
	}

	/** Recht, mit dem die Maske (auch automatisch beim Anmelden) startet */
	public static Object getStartAutomaticRecht() {
		return StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN;
	}

	/** Die Rechte der Register in der Nummerierung von BewohnerPanelAbstract (isDisplayAllowed(n)) */
	protected ArrayList<Object> getRegisterRechte() {
		// The index is the register number. Inserting or moving an entry shifts the rights of
		// every later register. Several registers share the personal-data right, and budgets share
		// the services right.
		ArrayList<Object> lRechte = new ArrayList<>();
		StatPflegeRechte lPersDaten = StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN;
		lRechte.add(lPersDaten); // 0 persoenliche Daten
		lRechte.add(StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN); // 1 Leistungen
		lRechte.add(StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN); // 2 Budgets
		lRechte.add(lPersDaten); // 3 Gericht/Forderungsmanagement
		lRechte.add(StatPflegeRechte.TAB_BEWOHNER_ANTRAGSMANAGEMENT); // 4 Antraege
		lRechte.add(lPersDaten); // 5 Abwesenheiten
		lRechte.add(lPersDaten); // 6 Angehoerige
		lRechte.add(lPersDaten); // 7 Betreuer
		lRechte.add(lPersDaten); // 8 Aerzte
		lRechte.add(lPersDaten); // 9 Krankenkassen
		lRechte.add(StatPflegeRechte.TAB_BEWOHNER_PFLEGEKASSEN); // 10 Pflegekassen
		lRechte.add(lPersDaten); // 11 Sozialaemter
		lRechte.add(StatPflegeRechte.TAB_BEWOHNER_RENTENSTELLEN); // 12 Rentenstellen
		lRechte.add(lPersDaten); // 13 Dokumente/Fristen
		lRechte.add(lPersDaten); // 14 Eigentum/Leihstellung
		lRechte.add(StatPflegeRechte.TAB_AMABR_ABRECHNUNG_EINSTELLUNGEN); // 15 Aufgabenteilung Angehoerige (ambulant)
		lRechte.add(lPersDaten); // 16 sonstige Adressen
		lRechte.add(StatPflegeRechte.TAB_TAGESPFLEGE); // 17 Tagespflege
		return lRechte;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BewohnerModel(this, resources);
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		// der Aufbau der Register (Vorgabewerte ihrer Felder) ist keine Aenderung des Anwenders
		setIgnoreSaveEvents(true);
		try {
			return new BewohnerPanel(this, resources);
		} finally {
			// The finally block turns save events back on even when building the panel throws.
			setIgnoreSaveEvents(false);
		}
	}

	@Override
	protected String buildFrameTitle() {
		return resources.getString("bewohner.titel");
	}

	@Override
	public BasicTable getBasicTable() {
		// Returns a new table object on every call.
		return new BasicTable(this, Bewohner.class);
	}

	public BewohnerModel getBewohnerModel() {
		return (BewohnerModel) getModel();
	}

	/** Bewerber statt Bewohner? (BewerberController) */
	public boolean isBewerber() {
		return false;
	}

	/** Angehoerige der ambulanten Klienten (eigene Maske der ambulanten Abrechnung)? */
	public boolean isAmbulantAengehoerige() {
		return false;
	}

	/** Tabelle der Angehoerigen-Beziehungen dieser Maske */
	public String getTableAngehoerigenBeziehungen() {
		return AngehoerigenBeziehung.CLIENT_ANGEHOERIGE;
	}

	public boolean isAngehoerigeManipulierenErlaubt() {
		return isModifyAllowed(StatPflegeRechte.TAB_ADRESSEN_ANGEHOERIGE);
	}

	public boolean isBetreuerManipulierenErlaubt() {
		// Guardians use the same right as relatives.
		return isModifyAllowed(StatPflegeRechte.TAB_ADRESSEN_ANGEHOERIGE);
	}

	public boolean isKrankenkassenManipulierenErlaubt() {
		return isModifyAllowed(StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE);
	}

	public boolean isPflegekassenManipulierenErlaubt() {
		// Nursing-care funds share the health-fund right.
		return isModifyAllowed(StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE);
	}

	public boolean isSozialaemterManipulierenErlaubt() {
		return isModifyAllowed(StatPflegeRechte.TAB_ADRESSEN_SOZIALAMT);
	}

	public boolean isRentenstellenManipulierenErlaubt() {
		return isModifyAllowed(StatPflegeRechte.TAB_BEWOHNER_RENTENSTELLEN);
	}

	public boolean isSonstigeAdressenManipulierenErlaubt() {
		// Other addresses also use the relatives right.
		return isModifyAllowed(StatPflegeRechte.TAB_ADRESSEN_ANGEHOERIGE);
	}

	/** Der Filter der Leistungen (Monat) hat sich geaendert: das Register neu anzeigen */
	public void filterHasChanged() {
		// Reloads only when checkSaveAndContinue returns true. Otherwise the data is not refreshed
		// for the new filter.
		if (checkSaveAndContinue()) {
			refreshBusinessObject();
		}
	}

	/** Hinweis nach dem Wechsel des Rechnungsempfaengers */
	public void rechnungsempfaengerChangedInformationMessage() {
		showInformationMessageBox(resources.getString("message.rechnungsempfaenger.geaendert"));
	}

	/** Nach einem Eingabedialog aus einem Register: die Aenderung kann verworfen werden */
	public void enableCancelButtonAfterInputDialog() {
		updateMask();
	}

	/** Zeigt im Betreuer-Register die Vertreter des gewaehlten Betreuers */
	public void showDialogBetreuervertreter() {
		BasicPanel lPanel = getBasicPanel();
		// Only a register with both cards can switch. For any other register nothing happens.
		if (lPanel instanceof BewohnerBetreuerVertreterActivePanel) {
			((BewohnerBetreuerVertreterActivePanel) lPanel).flipBewohnerVertreterCards();
		}
	}

	/** Uebersicht der Angehoerigen, die bei Abwesenheit benachrichtigt werden */
	public BewohnerAbwBenachrichtigungUebersichtDialog getDialogAbwBenachrichtigungUebersichtAngehoerige() {
		// Created on first use and kept by this controller. Later calls return the same dialog.
		if (iDialogAbwBenachrichtigungAngehoerige == null) {
			iDialogAbwBenachrichtigungAngehoerige = new BewohnerAbwBenachrichtigungUebersichtDialog(this, resources,
					AngehoerigenBeziehung.class);
		}
		return iDialogAbwBenachrichtigungAngehoerige;
	}

	/** Uebersicht der Betreuer, die bei Abwesenheit benachrichtigt werden */
	public BewohnerAbwBenachrichtigungUebersichtDialog getDialogAbwBenachrichtigungUebersichtBetreuer() {
		if (iDialogAbwBenachrichtigungBetreuer == null) {
			iDialogAbwBenachrichtigungBetreuer = new BewohnerAbwBenachrichtigungUebersichtDialog(this, resources,
					BetreuerBeziehung.class);
		}
		return iDialogAbwBenachrichtigungBetreuer;
	}

	/** Die Rechnungen des aktuellen Bewohners */
	public AbrechnungHistorieDialog getDialogAbrechnungshistorie() {
		if (iDialogAbrechnungshistorie == null) {
			iDialogAbrechnungshistorie = new AbrechnungHistorieDialog(this);
		}
		return iDialogAbrechnungshistorie;
	}

	@Override
	public void restoreFibuNr() {
		BasicPanel lPanel = getBasicPanel();
		// Only the full resident panel restores the last Fibu number. For any other panel nothing
		// happens.
		if (lPanel instanceof BewohnerPanelAbstract) {
			((BewohnerPanelAbstract) lPanel).restoreLastFibuNr();
		}
	}

	/** Name, Vorname und Geburtsdatum eines Bewohners; fuer Masken, die nur die Personalien zeigen */
	public static class PersonalienPanel extends BasicPanel {

		public PersonalienPanel(BasicController pController, ResourceBundle pResources) throws Exception {
			// Labels come from the bewohner bundle, whatever pResources is passed.
			super(pController, ResourceBundle.getBundle("dan.resources.bewohner"));
			// Fields are built before their layout, and the layout before the panel is finished.
			buildBasicComponents();
			buildBasicComponentsGUI();
			finishPanelVertically();
		}

		@Override
		protected ArrayList getBasicFields() throws Exception {
			BasicTable lTable = getBasicTable();
			ArrayList<BasicComponent> lList = new ArrayList<>();
			lList.add(new BasicComponent(lTable, resources.getString("bewohner.labelName"), "PERS_NACHNAME", this));
			lList.add(new BasicComponent(lTable, resources.getString("bewohner.labelVorname"), "PERS_VORNAME", this));
			lList.add(new BasicComponent(lTable, resources.getString("bewohner.labelGeburtsdatum"), "PERS_GEBURTSDATUM", this));
			for (int i = 0; i < lList.size(); i++) {
				// One field per row: row i, column 0.
				lList.get(i).setGridbag(null, 0, i, 1, 1, HORIZONTAL);
			}
			return lList;
		}

		@Override
		protected BasicTable getBasicTable() {
			return new BasicTable(controller, Bewohner.class);
		}
	}
}
