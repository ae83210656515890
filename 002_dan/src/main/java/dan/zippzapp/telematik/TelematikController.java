package dan.zippzapp.telematik;

import dan.application.Application;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.telematik.TiServiceConfiguration;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessageRecipient;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.stammdaten.businessObjects.telematik.konnektor.TiKonnektorConfiguration;
import dan.util.DanUtil;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Die Telematik des Mandanten in Registern: TI-Service, Konnektor, Aufrufkontexte, PIN-Status,
 * KIM-Postfaecher und KIM-Mail. Haelt fuer die Register, ob sich ein TI-Service angemeldet hat,
 * und die Konnektor-Konfiguration des Mandanten.
 */
public class TelematikController extends BasicController
{
	/**
	 * Index i here, in REGISTER and in the panel array of buildPanel refers to the same tab, so
	 * the three must keep the same order and length. Three tabs share TAB_TELEAMTIK.
	 */
	private static final StatPflegeRechte[] REGISTER_RECHTE = { StatPflegeRechte.TAB_TELEAMTIK, StatPflegeRechte.TAB_TELEAMTIK,
			StatPflegeRechte.TAB_TELEAMTIK, StatPflegeRechte.TAB_PINSTATUS, StatPflegeRechte.TAB_TELEAMTIK, StatPflegeRechte.TAB_KIM };
	private static final String[] REGISTER = { "tab.tiservice", "tab.konnektor", "tab.aufrufkontext", "tab.pinstatus", "tab.kimkonfiguration",
			"tab.kimmail" };

	private boolean iTiServiceAvailable;
	private TiKonnektorConfiguration iKonnektorConfiguration;
	private ArrayList<TiAufrufKontext> iAufrufKontextList = new ArrayList<>();
	private TiAufrufKontext iAufrufktxFromDialog;

	public TelematikController()
	{
		super(ResourceBundle.getBundle("dan.resources.telematik"));
		setBasicRecht(StatPflegeRechte.TAB_TELEAMTIK);
		// The tab rights are passed in tab order.
		setBasicRegisterRecht(getRechte());
	}

	/** Die Rechte der Register (in ihrer Reihenfolge) */
	public static ArrayList getRechte()
	{
		return DanUtil.buildArrayList(REGISTER_RECHTE);
	}

	@Override
	protected BasicModel buildModel() throws Exception
	{
		// Der Datensatz der Maske ist der aktuelle Mandant
		return new BasicModel(this, resources)
		{
			@Override
			public ArrayList queryData() throws Exception
			{
				// The mask's only row is the current mandant.
				return DanUtil.buildArrayList(getDanConnection().getCurrentMandant());
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception
	{
		// Inside the anonymous class below, this would be the panel, so the controller is captured
		// here.
		TelematikController lController = this;
		return new BasicPanel(this, resources)
		{
			{
				BasicPanel[] lPanels = { new TiServiceConfigurationPanel(lController, resources), new KonnektorConfigurationPanel(lController, resources),
						new KonnektorAufrufKontextPanel(lController, resources), new PinStatusPanel(lController, resources),
						new KimConfigurationPanel(lController, resources), new KIMMailAnzeigePanel(lController, resources) };
				for (int i = 0; i < lPanels.length; i++)
				{
					// The number is set even for panels that are not added, so it always equals
					// the index into REGISTER_RECHTE.
					lPanels[i].setRegisterNr(i);
					if (Application.hasReadRights(REGISTER_RECHTE[i]))
					{
						addTabPanel(resources.getString(REGISTER[i]), lPanels[i]);
					}
					else
					{
						// Panels without read rights are cleaned up and never shown.
						lPanels[i].cleanUp();
					}
				}
				// Geoeffnet wegen ungelesener KIM-Mails: das Register KIM-Mail
				if (Application.hasReadRights(StatPflegeRechte.TAB_KIM) && !DanUtil.isEmpty(
						TiKimMessageRecipient.queryUnreadMessagesForUser(getDanConnection(), (Mitarbeiter) getDanConnection().getCurrentUser())))
				{
					// The KIM mail tab is preselected only with read rights and when the current
					// user has unread messages.
					setTabSelected(resources.getString("tab.kimmail"));
				}
			}

			@Override
			public void setBusinessObject(BusinessObject pBusinessObject)
			{
				try
				{
					// Reread on every setBusinessObject, before super, so the tabs see fresh
					// values. If the second query fails, the service flag is new but the
					// configuration is old.
					iTiServiceAvailable = TiServiceConfiguration.queryTiServiceConfiguration() != null;
					iKonnektorConfiguration = TiKonnektorConfiguration.queryKonnektorConfiguration(getDanConnection());
				}
				catch (Exception pEx)
				{
					findAndShowErrorMessage(pEx);
				}
				super.setBusinessObject(pBusinessObject);
			}
		};
	}

	@Override
	protected String buildFrameTitle()
	{
		return resources.getString("maske.titel");
	}

	@Override
	public boolean hasNavigation()
	{
		return false;
	}

	/** Speichert das Register selbst (Konnektor, KIM-Postfach: ueber den TI-Service), sonst wie jede Maske */
	@Override
	public void save(boolean pWhileClosing)
	{
		try
		{
			// The tab saves itself when doTransactionSaving returns true; then only the save
			// buttons are reset. On an exception nothing is saved at all.
			if (getBasicPanel().getTabSelected().doTransactionSaving())
			{
				clearAllSaveButtonStatus();
				return;
			}
		}
		catch (Exception pEx)
		{
			findAndShowErrorMessage(pEx);
			return;
		}
		super.save(pWhileClosing);
	}

	/** Ob sich ein TI-Service bei der Datenbank angemeldet hat */
	public boolean isTISerivceAvailabe()
	{
		return iTiServiceAvailable;
	}

	public TiKonnektorConfiguration getKonnektorConfiguration()
	{
		return iKonnektorConfiguration;
	}

	public void setKonnektorConfiguration(TiKonnektorConfiguration pKonnektorConfiguration)
	{
		iKonnektorConfiguration = pKonnektorConfiguration;
	}

	/** Die Aufrufkontexte der Konnektor-Konfiguration, wie das Register Konnektor sie gelesen hat */
	public void setAufrufKontextList(ArrayList<TiAufrufKontext> pAufrufKontextList)
	{
		// Keeps the caller's list, not a copy.
		iAufrufKontextList = pAufrufKontextList;
	}

	/** Ob die Konnektor-Konfiguration angelegt ist (erst dann gibt es Aufrufkontexte und KIM-Postfaecher) */
	public boolean isModifyAllowedKonnektorConf()
	{
		// An id of null means the configuration has not been stored yet.
		return iKonnektorConfiguration != null && iKonnektorConfiguration.getId() != null;
	}

	/** Der im Dialog bestaetigte Aufrufkontext; null, wenn der Dialog abgebrochen wurde */
	public TiAufrufKontext getAufrufktxFromDialog()
	{
		return iAufrufktxFromDialog;
	}

	void setAufrufktxFromDialog(TiAufrufKontext pAufrufKontext)
	{
		iAufrufktxFromDialog = pAufrufKontext;
	}
}
