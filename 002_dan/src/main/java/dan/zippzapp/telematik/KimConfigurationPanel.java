package dan.zippzapp.telematik;

import static dan.util.telematik.TelematikRestHandler.GETKIMMAILBOXCONFIG;
import static dan.util.telematik.TelematikRestHandler.GETTIRESTSERVCIEPING;
import static dan.util.telematik.TelematikRestHandler.POSTKIMMAILBOXCONFIG;
import static dan.util.telematik.TelematikRestHandler.PUTKIMMAILBOXCONFIG;
import static dan.util.telematik.TelematikRestHandler.SENDANDRECEIVE;
import static dan.util.telematik.TelematikRestHandler.doAnfrage;

import com.fasterxml.jackson.databind.ObjectMapper;

import dan.application.Application;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.ColumnDescription.DanBoolBit;
import dan.database.metaData.ColumnDescription.DanConfractionBit;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.DanBorderTiteledPanel;
import dan.gui.DanButton;
import dan.gui.DanCellRenderer;
import dan.gui.DanCellRendererUniReturn;
import dan.gui.DanCheckBox;
import dan.gui.DanGuiEditElement;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailCancelAndFreeEvent;
import dan.gui.buttonpanel.DanDetailCancelEvent;
import dan.gui.buttonpanel.DanDetailDeleteEvent;
import dan.gui.buttonpanel.DanDetailEditEvent;
import dan.gui.buttonpanel.DanDetailListener;
import dan.gui.buttonpanel.DanDetailPrintEvent;
import dan.gui.buttonpanel.DanDetailSaveButtonPanel;
import dan.gui.buttonpanel.DanDetailSaveEvent;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanComboBoxRendererUniReturn;
import dan.gui.selectionpanel.DanListModel;
import dan.gui.selectionpanel.DanListModelSorted;
import dan.gui.selectionpanel.DanSelectionPanel;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.Transaction;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.stammdaten.businessObjects.telematik.CardType;
import dan.stammdaten.businessObjects.telematik.kim.ReceptionServerType;
import dan.stammdaten.businessObjects.telematik.kim.SendServerType;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailbox;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxConfiguration;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxOwner;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.stammdaten.businessObjects.telematik.konnektor.TiKonnektorConfiguration;
import dan.stammdaten.mitarbeiter.mitarbeiterZuordnung.MitarbeiterSelectionPanel;
import dan.util.DanUtil;
import dan.util.telematik.TIServiceRestException;
import dan.util.telematik.TelematikRestHandler;
import dan.util.telematik.TelematikRestHandler.AbfrageParameter;
import dan.util.telematik.TelematikRestHandler.AbfrageResult;
import dan.util.telematik.dto.TiKimMailboxConfigurationDTO;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

public class KimConfigurationPanel extends BasicPanel
{

	/**
	 * Builds the whole layout through jbInit; a failure there is shown as an error message by the
	 * controller and the constructor still returns normally.
	 */
	public KimConfigurationPanel(TelematikController pController, ResourceBundle pResources)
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
		return ("telematik.htm");
	}

	/** Ob die stornierten Postfaecher angezeigt werden (fuer die Liste der Postfaecher) */
	boolean isStorno()
	{
		return isStorno;
	}

	
	/**
	 * Runs the save, and only when it reports success runs the configuration check; each stage
	 * holds the wait cursor, which the finally blocks release even when a stage throws. Errors are
	 * shown as messages inside the progress classes, so whenever this method returns normally it
	 * returns true, whether or not the save worked.
	 */
	public boolean doTransactionSaving() throws Exception
	{
		boolean lSaveOK = false;
		try
		{
			Application.startWaitCursor();
			// construct returns true only for an OK REST result; any exception during the save has
			// already been shown as a message by then.
			lSaveOK = new SaveConfProgress(iMailbox).construct();
		}
		finally
		{
			Application.stopWaitCursor();
		}
	
		if(lSaveOK)
		{
			try
			{
				Application.startWaitCursor();	
				// The check works on the panel's current iMailbox, as the field holds it after the
				// save.
				new SendConfProgress(iMailbox).construct();
			}
			finally
			{
				Application.stopWaitCursor();
			}
		}

		return true;
	}
	
	
	/**
	 * Puts the stored passwords from the TI-Service back into the configuration for every password that was not changed.
	 */
	public void setGgfDecryptedPW(TiKimMailboxConfiguration pMailboxConfiguration) throws Exception
	{
		// A configuration without an id has never been sent to the TI-Service, so there is nothing
		// stored to restore and no request is made. For an existing one, iMailboxConfigurationOrig
		// must already hold the snapshot taken by setKIMMailbox.
		if (pMailboxConfiguration == null || pMailboxConfiguration.getId() == null)
		{
			return;
		}
	
		// The fields are compared with the copy taken when the mailbox was loaded. An unchanged
		// field still holds what was loaded, not the password the TI-Service keeps. An empty
		// password column counts as equal only to another empty one.
		boolean lReceptionPWChange = !Objects.equals(iMailboxConfigurationOrig.getValue("RECEPTIONSERVERPASSWORD"), pMailboxConfiguration.getValue("RECEPTIONSERVERPASSWORD"));
		boolean lSendPWChange = !Objects.equals(iMailboxConfigurationOrig.getValue("SENDSERVERPASSWORD"), pMailboxConfiguration.getValue("SENDSERVERPASSWORD"));
		// When both passwords were changed, both new values are kept and the TI-Service is not
		// asked.
		if(lReceptionPWChange&& lSendPWChange)
		{
			return;
		}

		// All KIM configurations of the current Mandant are fetched, and the one whose id string
		// equals this configuration's id is picked; for example id 42 matches a DTO whose
		// configuration id is "42".
		AbfrageParameter lParam = new TelematikRestHandler.AbfrageParameter();
		lParam.addParams("mandantId", getDanConnection().getCurrentMandant());
		AbfrageResult lAbfrageResult = doAnfrage(GETKIMMAILBOXCONFIG, lParam, getDanConnection(), controller.getOwner());
		// A failed request, an empty list or no matching DTO leaves both password columns as the
		// form set them, without an error.
		if(lAbfrageResult.isResultOK())
		{
			@SuppressWarnings("unchecked")
			ArrayList<TiKimMailboxConfigurationDTO> lDtos = (ArrayList<TiKimMailboxConfigurationDTO>)lAbfrageResult.getResult();
			if(DanUtil.isNotEmpty(lDtos))
			{
				TiKimMailboxConfigurationDTO lTiKimMailboxConfigurationDTO = lDtos.stream().filter(p-> pMailboxConfiguration.getId().toString().equals(p.getTiKimMailboxConfigurationId())).findAny().orElse(null);
				if(lTiKimMailboxConfigurationDTO != null)
				{
					String lReceptionPWOrig = lTiKimMailboxConfigurationDTO.getReceptionServerPasword();
					String lSendPWOrig = lTiKimMailboxConfigurationDTO.getSendServerPasword();
					// Only the password that was left unchanged is replaced with the value the
					// TI-Service returned; a changed one keeps the new input.
					if(!lReceptionPWChange)
					{
						pMailboxConfiguration.setValue("RECEPTIONSERVERPASSWORD", lReceptionPWOrig);
					}
					
					if(!lSendPWChange)
					{
						pMailboxConfiguration.setValue("SENDSERVERPASSWORD", lSendPWOrig);
					}
				}
			}
		}
	}


	/**
	 * Widths passed to GUIFactory: TEXT_WIDTH for text, password and combo fields, LONG_WIDTH for
	 * the digit fields holding ports.
	 */
	private final int				TEXT_WIDTH 		= 350;
	private final int				LONG_WIDTH 		= 100;
	private final int				BUTTON_WIDTH 	= 150;
	private final static String 	PANEL_MAIN 		= "PANEL_MAIN";
	
	private Mandant 				iMandant;
	private DanDetailSaveButtonPanel 			iDanButtonPanel									= null;
	private KimMailboxNavigationTablePanel 		iMailBoxNavigationTablePanel 					= null;
	private DanBorderTiteledPanel 				iPanelMailboxDetail 							= null;
	private DanLabel 							iLabelNoKonnektor;
	private DanLabel 							iLabelPWCert;
	private DanButton 							iSendServerPW;
	private DanButton 							iReceptionServerPW;
	/**
	 * True while the send password field is open for input; it is true for a mailbox without id
	 * and is reset by updatePanel, setKIMMailbox and newDetailData. When false, sendKimMailboxConf
	 * sends no send password.
	 */
	private boolean 							iIsSendServerPW 								= false;
	/**
	 * Same role as iIsSendServerPW, for the reception server password.
	 */
	private boolean 							iIsReceptionServerPW 							= false;
	/**
	 * Configuration shown in the form and used as the base that SaveConfProgress copies; it is
	 * null after clearAll.
	 */
	private TiKimMailboxConfiguration 			iMailboxConfiguration;
	/**
	 * Mailbox shown in the form; null or an id of null means a new mailbox is being entered.
	 */
	private TiKimMailbox 						iMailbox;
	private BasicComponent 						iMailBoxErrorState;
	private MitarbeiterSelectionPanel 			iMitarbeiterSelectionPanel;
	private DanListModel 						iMitarbeiterSelectionList 						= new DanListModelSorted();
	private DanListModel 						iMitarbeiterSelectedList 						= new DanListModelSorted();
	private DanSelectionPanel 					iAufrufKontextSelectionPanel;
	private DanListModel 						iAufrufKontextSelectionList 					= new DanListModelSorted();
	private DanListModel 						iAufrufKontextSelectedList 						= new DanListModelSorted();
	/**
	 * Owner rows loaded by setMitarbeiterListen for the current mailbox; getMailboxOwnerToSave
	 * compares the employee selection against them to find removals and additions.
	 */
	private ArrayList<TiKimMailboxOwner> 		iMailboxOwner 									= new ArrayList<TiKimMailboxOwner>();
	private BasicComponent 						iSendMailConf;
	/**
	 * Chooses PUT instead of POST when the configuration is sent; setKIMMailbox sets it for a
	 * configuration that has an id, and clearAll resets it.
	 */
	private boolean 							iPUTMethod 										= false;
	private TiKonnektorConfiguration 			iKonnektorConfiguration;
	/**
	 * Call contexts offered for the current configuration, rebuilt by setAufrufKontext;
	 * getAufrufKontextToSave writes one copy of every entry, linked or unlinked.
	 */
	private ArrayList<TiAufrufKontext> 			iAufrufKtxList;
	@SuppressWarnings("unused")
	private ArrayList<TiKimMailbox> 			iMailBoxListByOwner;
	/**
	 * Mirrors the "show cancelled" checkbox after setStorno accepts the change; while true,
	 * updatePanel withholds modify rights and the delete button runs removeStorno.
	 */
	private boolean 							isStorno 										= false;
	private DanCheckBox 						iShowStornoCheckbox;
	/**
	 * Set inside the save transaction once the mailbox row is stored; a non-null value after the
	 * transaction triggers reloading and reselecting the mailbox.
	 */
	private TiKimMailbox 						iLastSave;
	/**
	 * Copy of the configuration as loaded, used by setGgfDecryptedPW to tell which passwords the
	 * user changed.
	 */
	private TiKimMailboxConfiguration 			iMailboxConfigurationOrig;
	/**
	 * Kept so updatePanel can lock the additional-state field, which only shows state and is never
	 * edited.
	 */
	private BasicComponent 						iMailBoxAddState;
	private DanButton 							iButtonUndoStorno;
	
	
	/**
	 * Wraps one save; the outcome, either an exception or the REST result, is stored in iResult
	 * and finished turns it into a message and a boolean. The AtomicReference serves as a holder
	 * that the anonymous Transaction can set.
	 */
	private class SaveConfProgress
	{
		/**
		 * The mailbox to save; null means a new mailbox and configuration are created.
		 */
		private final TiKimMailbox iMailbox;
		private final AtomicReference<Object> iResult = new AtomicReference<>();
	

		protected SaveConfProgress(TiKimMailbox pMailbox) 
		{
			iMailbox = pMailbox;
		}
	
	
		/**
		 * Exceptions from the save are caught and stored instead of propagated, so finished
		 * decides what the user sees and what is returned.
		 */
		public boolean construct() throws Exception
		{
			try
			{
			    saveKimMailboxConfiguration();
			}
			catch (Exception pEx)
			{
				iResult.set(pEx);
			}
	       
			return finished();
	    }

		
		
		public void saveKimMailboxConfiguration() throws Exception 
		{
			// The TI-Service is pinged first; if it is unreachable the save stops before the
			// database or the TI-Service is changed.
			AbfrageResult lResult = doAnfrage(GETTIRESTSERVCIEPING, null, getDanConnection(), controller.getOwner());
			if(!lResult.isResultOK())
			{
				throw new dan.util.telematik.TIServiceRestException("Es konnte keine Konfiguration über Rest angelegt werden, da der TI-Service nicht erreichbar ist.");
			}
			
			TiKimMailbox lMailbox;
			TiKimMailboxConfiguration lMailboxConfiguration;
			// An existing mailbox is cloned and the form values are written into the clone; a
			// mailbox without configuration gets a new, empty configuration.
			if (iMailbox == null)
			{
				lMailbox = new TiKimMailbox();
				lMailboxConfiguration = new TiKimMailboxConfiguration();
			}
			else
			{
				lMailbox = (TiKimMailbox) iMailbox.clone();
				if (iMailboxConfiguration == null)
				{
					lMailboxConfiguration = new TiKimMailboxConfiguration();
				}
				else
				{
					lMailboxConfiguration = (TiKimMailboxConfiguration) iMailboxConfiguration.clone();
				}
			}
			
			// The form is read into the objects before setGgfDecryptedPW runs, because that method
			// compares these form values with the snapshot.
			getSaveDetailData(lMailboxConfiguration);
			getSaveDetailData(lMailbox);

			setGgfDecryptedPW(lMailboxConfiguration);
			
			// These four settings are fixed on every save regardless of the form: authentication
			// on both servers, POP3 for reception and SMTP for sending.
			lMailboxConfiguration.setValue("RECEPTIONUSEAUTHENTICATION", DanBoolBit.TRUE);
			lMailboxConfiguration.setValue("SENDUSEAUTHENTICATION", DanBoolBit.TRUE);
			lMailboxConfiguration.setValue("RECEPTIONSERVERTYPE", ReceptionServerType.POP3);
			lMailboxConfiguration.setValue("SENDSERVERTYPE", SendServerType.SMTP);
			
			// Reset so a value from an earlier save cannot trigger the reload below when this
			// transaction stops before the mailbox is stored.
			iLastSave = null;

			
			Transaction lTransMailConf = new Transaction() 
			{	
				@Override
				public Object save() throws Exception
				{
					// a new mailbox is saved first without configuration so that it gets an id
					if (lMailbox.getId() == null)
					{
						// The configuration reference is removed only for this first insert and
						// restored right after; the link is written once the TI-Service has
						// returned the configuration id.
						Object lOrg = lMailbox.getValue("KMBX_KMCF_ID");
						lMailbox.setValue("KMBX_KMCF_ID", null);
						lMailbox.save(new TransactionParameter(1));
						lMailbox.setValue("KMBX_KMCF_ID", lOrg);
					}
					
					// The REST result is stored at once; if a later step throws, construct
					// replaces it with the exception, so finished reports success only when the
					// whole transaction body completed.
					AbfrageResult lResult = sendKimMailboxConf(lMailboxConfiguration);
					iResult.set(lResult);
					
					// A non-OK answer throws, which ends the transaction before the mailbox,
					// owners or call contexts are saved again; the error text from the result is
					// appended to the message.
					if (lResult.isResultOK() == false)
					{
						String lErrorString = " ";
						lErrorString += lResult.getErrorString();
						throw new dan.util.telematik.TIServiceRestException("Es konnte keine Konfiguration über Rest angelegt werden!\n" + lErrorString);
					}
					
					// For a POST the new configuration id comes back as a Long in the response; it
					// becomes the configuration's id and the mailbox's reference. If no Long is
					// returned, the configuration keeps a null id.
					if (lMailboxConfiguration.getId() == null)
					{
						Long lMailBoxConfId = lResult.getResultLong();
						if (lMailBoxConfId != null)
						{
							lMailboxConfiguration.setId(lMailBoxConfId);
							lMailbox.setValue("KMBX_KMCF_ID", lMailboxConfiguration);
						}
					}
					
					// Saved a second time so the stored row carries the configuration link set
					// above.
					lMailbox.save(new TransactionParameter(1));
	
					iLastSave = lMailbox;
					// Owners and call contexts are written after the mailbox because new owner
					// rows reference this mailbox and linked call contexts reference this
					// configuration.
					ArrayList<TiKimMailboxOwner> lMailboxOwnerToSave = getMailboxOwnerToSave(lMailbox);
					for (TiKimMailboxOwner lTiKimMailboxOwner : lMailboxOwnerToSave)
					{
						lTiKimMailboxOwner.save(new TransactionParameter(1));
					}
					
					ArrayList<TiAufrufKontext> lAufrufKtxToSave = getAufrufKontextToSave(lMailboxConfiguration);
					for (TiAufrufKontext lAufRufKtx : lAufrufKtxToSave)
					{
						lAufRufKtx.save(new TransactionParameter(1));
					}
					
					return null;
				}
	
				// Converts the configuration to a DTO and serialises it with Jackson. Each
				// password whose field was not opened by its change button is set to null in the
				// DTO. The mandantId parameter names the current Mandant, and iPUTMethod selects
				// PUT for an existing configuration or POST for a new one.
				private AbfrageResult sendKimMailboxConf(TiKimMailboxConfiguration pKimMailboxConf) throws Exception
				{
					AbfrageParameter lParam = new TelematikRestHandler.AbfrageParameter();
					AbfrageResult lResult = new TelematikRestHandler.AbfrageResult();
					ObjectMapper lMapper = new ObjectMapper();
					TiKimMailboxConfigurationDTO lConfDTO = new TiKimMailboxConfigurationDTO();
					lConfDTO.convertFromBusinessObject(pKimMailboxConf);
					if (!iIsSendServerPW)
					{
						lConfDTO.setSendServerPasword(null);
					}
					if (!iIsReceptionServerPW)
					{
						lConfDTO.setReceptionServerPasword(null);
					}

					String lConfJsonString =  lMapper.writeValueAsString(lConfDTO);
					lParam.addParams("mandantId", getDanConnection().getCurrentMandant()).setBody(lConfJsonString);
					if(iPUTMethod)
					{
						lResult = doAnfrage(PUTKIMMAILBOXCONFIG, lParam, getDanConnection(), null);
					}
					else
					{
						lResult = doAnfrage(POSTKIMMAILBOXCONFIG, lParam, getDanConnection(), null);
					}
					return lResult;
				}
	
				public void rollback() throws Exception
	            {
	            };
	
			};
			
			// Runs the save method above; any exception it throws propagates to construct.
			TransactionHandler.save(lTransMailConf);
			
			// After the transaction the mailbox is reloaded by its configuration id, selected and
			// shown in the navigation table, and both selection lists are rebuilt from the stored
			// data.
			if (iLastSave != null)
            {
            	iLastSave = TiKimMailbox.queryKimMailBoxByConfId(lMailboxConfiguration.getId());
            	iMailBoxNavigationTablePanel.selectObject(iLastSave);
            	iMailBoxNavigationTablePanel.setObject(iLastSave);
            	setAufrufKontext();
            	setMitarbeiterListen();
            }
	    }


		/**
		 * Maps the stored outcome: an exception gives an error dialog and false, an OK result an
		 * information message and true, a non-OK result a message with its HTTP code and false,
		 * and anything else, including null, a generic failure and false.
		 */
		public boolean finished() throws Exception
	    {
			Object lResult = iResult.get();
			if (lResult instanceof Exception)
			{
				controller.findAndShowErrorMessage((Exception) lResult);
			}
			else
			{
				if (lResult instanceof AbfrageResult)
				{
					AbfrageResult lAbfrageResult = (AbfrageResult) lResult;
					if (lAbfrageResult.isResultOK())
					{
						controller.showInformationMessageBox("Die Konfiguration wurde gespeichert!");
						return true;
					}
					else
					{
						controller.showInformationMessageBox("Die Konfiguration konnte nicht gespeichert werden. (HTTPCode: " + lAbfrageResult.getResponseCode() + ")");
					}
				}
				else
				{
					controller.showInformationMessageBox("Die Konfiguration konnte nicht gespeichert werden.");
				}
			}
			return false;
	    }

	}

	
	/**
	 * Asks the TI-Service to send and receive with a stored mailbox and reports the state the
	 * mailbox row carries afterwards.
	 */
	private class SendConfProgress
	{
		/**
		 * The mailbox must have an id and a configuration with an id, because checkMailConf reads
		 * both.
		 */
		private final TiKimMailbox iMailboxProgress;
		private final AtomicReference<Object> iResult = new AtomicReference<>();


		protected SendConfProgress(TiKimMailbox pMailbox)
		{
			iMailboxProgress = pMailbox;
		}


		/**
		 * Exceptions from the check are stored and shown by finished; nothing is returned or
		 * rethrown here.
		 */
		public void construct() throws Exception
		{
			try
			{
				checkMailConf();
			}
			catch (Exception pEx)
			{
				iResult.set(pEx);
			}

			finished();
		}
		
		/**
		 * Call contexts linked to the mailbox's configuration are looked up first; with none, the
		 * check throws before any request is made. A non-OK answer is stored as a
		 * TIServiceRestException, so finished shows an error dialog with the error string instead
		 * of an HTTP code message.
		 */
		public AbfrageResult checkMailConf() throws Exception
		{
			
			Long lConfId = ((TiKimMailboxConfiguration) iMailboxProgress.getValue("KMBX_KMCF_ID")).getId();
			ArrayList<TiAufrufKontext> lKtxList = TiAufrufKontext.queryTiKimAufrufKontextByKimConfId(controller.getDanConnection(), lConfId);
			if(DanUtil.isEmpty(lKtxList))
			{
				throw new dan.util.telematik.TIServiceRestException("Die Kimmailboxkonfigartion kann nur mit gültigen Aufrufkontexten geprüft werden");
			}
			
			AbfrageParameter lParam = new AbfrageParameter();
			AbfrageResult lResult = new AbfrageResult();	
			// The TI-Service identifies the mailbox by the string form of its database id.
			lParam.addParams("mailboxId", iMailboxProgress.getId().toString());
			lResult = doAnfrage(SENDANDRECEIVE, lParam, controller.getDanConnection(), controller.getOwner());
			
			if(!lResult.isResultOK())
			{
				String lErrorMessage = DanUtil.isNotEmpty(lResult.getErrorString()) ? lResult.getErrorString() : "";
				iResult.set(new TIServiceRestException("Fehler beim Verbindungsversuch zum TI-Service RestServer\n" + lErrorMessage));
			}
			else
			{
				iResult.set(lResult);
			}
			return lResult;
		}
		
		/**
		 * An exception is shown as an error and nothing is refreshed; an AbfrageResult leads to a
		 * message and a controller refresh.
		 */
		public void finished() throws Exception
	    {
			if (iResult.get() instanceof Exception)
			{
				controller.findAndShowErrorMessage((Exception) iResult.get());
			}
			
			if (iResult.get() instanceof AbfrageResult)
			{
				AbfrageResult lAbfrageResult = (AbfrageResult) iResult.get();
				if (lAbfrageResult == null)
				{
					controller.showInformationMessageBox("Die Konfiguration konnte vom TI-Service nicht richtig verarbeitetet werden!");
				}
				else
				{
					if (lAbfrageResult.isResultOK() == false)
					{
						controller.showInformationMessageBox("Die Konfiguration konnte vom TI-Service nicht richtig verarbeitetet werden! (HTTPCode: " + lAbfrageResult.getResponseCode() + ")");
					}
					else
					{
						// The mailbox row is read again to pick up the state fields. For example
						// error "X" and additional "Y" give "X\nY"; with both null the message is
						// empty and success is reported.
						TiKimMailbox lMailBox = TiKimMailbox.queryKimMailBox(iMailboxProgress.getId());
						String lMessage = "";
						lMessage += lMailBox.getValue("STATEERRORMESSAGE") != null ? lMailBox.getValue("STATEERRORMESSAGE") : "";
						lMessage += lMailBox.getValue("STATEADDITIONAL") != null ? "\n" + lMailBox.getValue("STATEADDITIONAL") : "";
						if (DanUtil.isNotEmpty(lMessage))
						{
							controller.showInformationMessageBox("Beim übeprüfen der Konfiguration gab es Probleme. \n " + lMessage);
						}
						else
						{
							controller.showInformationMessageBox("Die Konfiguration wurde erfolgreich überprüft.");
						}
					}
				}
				controller.refreshBusinessObject();
			}
	    }

	}

	
	/**
	 * Marks the mailbox as deleted by setting ISDELETED instead of removing the row, then
	 * refreshes the controller so the table is reloaded.
	 */
	private void deleteMailbox() throws Exception
	{
		Transaction lTransMailConf = new Transaction() 
		{	
			@Override
			public Object save() throws Exception
			{
				iMailbox.setValue("ISDELETED", DanBoolBit.TRUE);
				iMailbox.save(new TransactionParameter(1));
				return null;
			}
			
			public void rollback() throws Exception
            {
            };
			
		};
		
		TransactionHandler.save(lTransMailConf);
		controller.refreshBusinessObject();
	}

	
	/**
	 * Table of configuration columns; getBasicDetailFields adds a second table for mailbox
	 * columns, and each component binds one column of either table.
	 */
	protected BasicTable getBasicDetailTable() 
	{
		return new BasicTable(controller, TiKimMailboxConfiguration.class);
	}

	
	/**
	 * Builds the field components that jbInit later fetches by column name through getBasicField;
	 * the check button is not in the returned list but is kept in iSendMailConf.
	 */
	protected ArrayList<BasicComponent> getBasicDetailFields() throws Exception 
	{
		ArrayList<BasicComponent> lList = new ArrayList<>();
		BasicComponent lComponent;

		BasicTable lTableConfiguration = getBasicDetailTable();
		BasicTable lTableMailBox = new BasicTable(controller, TiKimMailbox.class);
		
		lComponent = new BasicComponent(lTableMailBox, GUIFactory.getFieldText(TEXT_WIDTH, this), "LABEL");
		lList.add(lComponent);

		lComponent = new BasicComponent(lTableConfiguration, GUIFactory.getFieldText(TEXT_WIDTH, this), "RECEPTIONSERVERHOST");
		lList.add(lComponent);
		
		lComponent = new BasicComponent(lTableMailBox, GUIFactory.getFieldText(TEXT_WIDTH, this), "STATEERRORMESSAGE");
		lList.add(lComponent);
		
		lComponent = new BasicComponent(lTableMailBox, GUIFactory.getFieldText(TEXT_WIDTH, this), "STATEADDITIONAL");
		lList.add(lComponent);

		lComponent = new BasicComponent(lTableConfiguration, GUIFactory.getFieldDigit(LONG_WIDTH, this), "RECEPTIONSERVERPORT");
		lList.add(lComponent);

		// Both renderers of this combo show DanConfractionBit.ACTIVATED as "Server-Zertifikat",
		// any other bit or null as "keine", and any other object as an empty string.
		DanComboBox2 lServerValidationComboBox2 = GUIFactory.getFieldComboBox2(new ServerValidationModel(), TEXT_WIDTH, this);
		lServerValidationComboBox2.setPopupRenderer(new DanComboBoxRendererUniReturn() 
		{
			@Override
			public String updateText(Object pArg0)
			{
				String lResult = "";
				if(pArg0 instanceof ColumnDescription.DanConfractionBit)
				{
					if (pArg0.equals(DanConfractionBit.ACTIVATED))
					{
						lResult = "Server-Zertifikat";
					}
					else
					{
						lResult = "keine";
					}
				}
				else if(pArg0 == null)
				{
					lResult = "keine";
				}
				
				return lResult;
			}
		});
		
		lServerValidationComboBox2.setTextFieldRenderer(new DanCellRendererUniReturn() 
		{
			@Override
			public String updateText(Object pArg0) 
			{
				String lResult = "";

				if(pArg0 instanceof ColumnDescription.DanConfractionBit)
				{
					if (pArg0.equals(DanConfractionBit.ACTIVATED))
					{
						lResult = "Server-Zertifikat";
					}
					else
					{
						lResult = "keine";
					}
				}
				else if(pArg0 == null)
				{
					lResult = "keine";
				}
				
				return lResult;
			}
		}
	    );
		lComponent = new BasicComponent(lTableConfiguration, lServerValidationComboBox2, "RECEPTIONSERVERVALIDATION");
		lList.add(lComponent);
		
		// Both renderers of this combo show DanConfractionBit.ACTIVATED as "TLS", any other bit or
		// null as "keine", and any other object as an empty string.
		DanComboBox2 lSSLOptionComboBox2 = GUIFactory.getFieldComboBox2(new SSLOptionModel(), TEXT_WIDTH, this);
		lSSLOptionComboBox2.setPopupRenderer(new DanComboBoxRendererUniReturn() 
		{
			@Override
			public String updateText(Object pArg0)
			{
				String lResult = "";
				if(pArg0 instanceof DanConfractionBit)
				{
					if (pArg0.equals(DanConfractionBit.ACTIVATED))
					{
						lResult = "TLS";
					}
					else
					{
						lResult = "keine";
					}
				}
				else if(pArg0 == null)
				{
					lResult = "keine";
				}
				return lResult;
			}
		});
		
		lSSLOptionComboBox2.setTextFieldRenderer(new DanCellRendererUniReturn() 
		{
			@Override
			public String updateText(Object pArg0) 
			{
				String lResult = "";

				if(pArg0 instanceof DanConfractionBit)
				{
					if (pArg0.equals(DanConfractionBit.ACTIVATED))
					{
						lResult = "TLS";
					}
					else
					{
						lResult = "keine";
					}
				}
				else if(pArg0 == null)
				{
					lResult = "keine";
				}
				return lResult;
			}
		}
	    );
		lComponent = new BasicComponent(lTableConfiguration, lSSLOptionComboBox2, "RECEPTIONSSLOPTION");
		lList.add(lComponent);
		
		lComponent = new BasicComponent(lTableConfiguration, GUIFactory.getFieldText(TEXT_WIDTH, this), "RECEPTIONSERVERUSERNAME");
		lList.add(lComponent);

		// A password field for the reception server; jbInit locks it and pairs it with a change
		// button.
		lComponent = new BasicComponent(lTableConfiguration, GUIFactory.getFieldPasswort(TEXT_WIDTH, this), "RECEPTIONSERVERPASSWORD");
		lList.add(lComponent);

		lComponent = new BasicComponent(lTableConfiguration, "LEAVEMESSAGESONSERVER", this);
		lList.add(lComponent);

		lComponent = new BasicComponent(lTableConfiguration, GUIFactory.getFieldText(TEXT_WIDTH, this), "SENDSERVERHOST");
		lList.add(lComponent);

		lComponent = new BasicComponent(lTableConfiguration, GUIFactory.getFieldDigit(LONG_WIDTH, this), "SENDSERVERPORT");
		lList.add(lComponent);
		
		// A new combo instance is created for the send server because each BasicComponent needs
		// its own widget; its renderers are the same as those of the reception server combo.
		lServerValidationComboBox2 = GUIFactory.getFieldComboBox2(new ServerValidationModel(), TEXT_WIDTH, this);
		lServerValidationComboBox2.setPopupRenderer(new DanComboBoxRendererUniReturn() 
		{
			@Override
			public String updateText(Object pArg0)
			{
				String lResult = "";
				if(pArg0 instanceof ColumnDescription.DanConfractionBit)
				{
					if (pArg0.equals(DanConfractionBit.ACTIVATED))
					{
						lResult = "Server-Zertifikat";
					}
					else
					{
						lResult = "keine";
					}
				}
				else if(pArg0 == null)
				{
					lResult = "keine";
				}
				return lResult;
			}
		});
		
		lServerValidationComboBox2.setTextFieldRenderer(new DanCellRendererUniReturn() 
		{
			@Override
			public String updateText(Object pArg0) 
			{
				String lResult = "";

				if(pArg0 instanceof ColumnDescription.DanConfractionBit)
				{
					if (pArg0.equals(DanConfractionBit.ACTIVATED))
					{
						lResult = "Server-Zertifikat";
					}
					else
					{
						lResult = "keine";
					}
				}
				else if(pArg0 == null)
				{
					lResult = "keine";
				}
				return lResult;
			}
		}
	    );
			
		lComponent = new BasicComponent(lTableConfiguration, lServerValidationComboBox2, "SENDSERVERVALIDATION");
		lList.add(lComponent);

		// A separate combo for the send server SSL option, rendered the same way as the reception
		// one.
		lSSLOptionComboBox2 = GUIFactory.getFieldComboBox2(new SSLOptionModel(), TEXT_WIDTH, this);
		lSSLOptionComboBox2.setPopupRenderer(new DanComboBoxRendererUniReturn() 
		{
			@Override
			public String updateText(Object pArg0)
			{
				String lResult = "";
				if(pArg0 instanceof DanConfractionBit)
				{
					if (pArg0.equals(DanConfractionBit.ACTIVATED))
					{
						lResult = "TLS";
					}
					else
					{
						lResult = "keine";
					}
				}
				else if(pArg0 == null)
				{
					lResult = "keine";
				}
				
				return lResult;
			}
		});
		
		lSSLOptionComboBox2.setTextFieldRenderer(new DanCellRendererUniReturn() 
		{
			@Override
			public String updateText(Object pArg0) 
			{
				String lResult = "";

				if(pArg0 instanceof DanConfractionBit)
				{
					if (pArg0.equals(DanConfractionBit.ACTIVATED))
					{
						lResult = "TLS";
					}
					else
					{
						lResult = "keine";
					}
				}
				else if(pArg0 == null)
				{
					lResult = "keine";
				}
				return lResult;
			}
		}
	    );
		
		lComponent = new BasicComponent(lTableConfiguration, lSSLOptionComboBox2, "SENDSSLOPTION");
		lList.add(lComponent);

		lComponent = new BasicComponent(lTableConfiguration, GUIFactory.getFieldText(TEXT_WIDTH, this), "SENDSERVERUSERNAME");
		lList.add(lComponent);

		lComponent = new BasicComponent(lTableConfiguration, GUIFactory.getFieldPasswort(TEXT_WIDTH, this), "SENDSERVERPASSWORD");
		lList.add(lComponent);
		
		// The check button runs SendConfProgress on the current iMailbox under a wait cursor;
		// errors that escape it are shown by the controller.
		DanButton lButtonImage = GUIFactory.getButtonImage("refresh.png", "Prüfe Konfiguration ", p->
        {
        	try
            {
        		Application.startWaitCursor();	
                new SendConfProgress(iMailbox).construct();
            }
            catch (Exception pEx)
            {
                controller.findAndShowErrorMessage(pEx);
            }
            finally
            {
                Application.stopWaitCursor();
            }
        }
		);
        iSendMailConf = new BasicComponent(lButtonImage, "Prüfe Konfiguration", PANEL_MAIN);	
       return lList;
	}
	
	/**
	 * Runs when the delete button is pressed in the cancelled view. Inside one transaction the
	 * mailbox is reloaded and given a new empty configuration, the current configuration is
	 * flagged deleted and saved, the mailbox is saved, and the connector configuration is linked
	 * to the current configuration and saved. iMailbox, iMailboxConfiguration and
	 * iKonnektorConfiguration must be set.
	 */
	private void removeStorno()
	{
		Transaction lTransMailConf = new Transaction() 
		{	
			@Override
			public Object save() throws Exception
			{
				TiKimMailbox lloadTiKimMailBox = TiKimMailbox.queryKimMailBox(iMailbox.getId());
				TiKimMailboxConfiguration lMailboxConfiguration = new TiKimMailboxConfiguration();
				lloadTiKimMailBox.setValue("KMBX_KMCF_ID", lMailboxConfiguration);
				
				iMailboxConfiguration.setValue("ISDELETED", ColumnDescription.DanBoolBit.TRUE);
				iMailboxConfiguration.save(new TransactionParameter(1));
				
				lloadTiKimMailBox.save(new TransactionParameter(1));
				
				iKonnektorConfiguration.setValue("KOCF_KMCF_ID", iMailboxConfiguration);
				iKonnektorConfiguration.save(new TransactionParameter(1));
				return null;
				
			
			}
			
			public void rollback() throws Exception
            {
            };
			
		};
		
		try
		{
			TransactionHandler.save(lTransMailConf);
		}
		catch (Exception pEx)
		{
			// Failures are rethrown unchecked; the delete button handler catches them and shows
			// them.
			throw new DanWrappedRunTimeException(pEx);
		}
		
		controller.refreshBusinessObject();
	}

	/**
	 * Developer builds throw to signal the call; otherwise null is returned, and the panel uses
	 * the navigation table's selection through getCurrentDetailData instead.
	 */
	@Override
	public BusinessObject getBusinessObject() throws Exception 
	{
		if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper())
		{
			throw new Exception("not implemented");
		}
		return null;
	}

	
	/**
	 * Creates the button panel and its listener, the storno checkbox and the field components,
	 * then lays out the detail form row by row and places the navigation table and detail panel
	 * side by side.
	 */
	private void jbInit() throws Exception	
	{

		iDanButtonPanel = new DanDetailSaveButtonPanel(controller);
		iDanButtonPanel.setDanDetailListener(new DanDetailListener()
		{
			@Override
			public void dan_detailPanelDeleteButtonClicked(DanDetailDeleteEvent pEvent)
			{
				try
				{
					// In the cancelled view the delete button runs removeStorno; otherwise it
					// flags the selected mailbox as deleted.
					if(isStorno)
					{
						removeStorno();
					}
					else
					{
						deleteMailbox();
					}
				}
				catch (Exception pExc)
				{
					controller.findAndShowErrorMessage(pExc);
				}
			}
			
			@Override
			public void dan_detailPanelCancelButtonClicked(DanDetailCancelEvent pEvent)
			{
				cancelSaving();
			}

			@Override
			public void dan_detailPanelPrintButtonClicked(DanDetailPrintEvent pEvent)
			{
			}

			
			@Override
			public void dan_detailPanelCancelAndFreeButtonClicked(DanDetailCancelAndFreeEvent pEvent) 
			{
			}

			
			@Override
			public void dan_detailPanelEditButtonClicked(DanDetailEditEvent pEvent) 
			{
            	try 
            	{
            		if(controller.isEditableWithMessage()) 
            		{
            			controller.setEditing(true);
            		}
				} 
            	catch (Exception pExc) 
            	{
            		controller.findAndShowErrorMessage(pExc);
				}
			}

			@Override
			public void dan_detailPanelSaveButtonClicked(DanDetailSaveEvent pEvent) 
			{
				try
				{
					// Saving goes through the controller, not directly to this panel's save
					// method.
					controller.doTransactionSaving();
				} 
				catch (Exception pExc)
				{
					controller.findAndShowErrorMessage(pExc);
				}
			}
		});
		iDanButtonPanel.setPrintButtonVisible(false);
		iDanButtonPanel.setDeleteButtonToolTipTextStorno(true);
		
		// Toggling the checkbox runs setStorno, which may revert the box when the controller does
		// not allow changes.
		iShowStornoCheckbox = GUIFactory.getFieldCheckBox("Stornierte anzeigen", false, p-> setStorno(), false);
		
		iLabelNoKonnektor = GUIFactory.getLabel("Bitte erst den Konnektor konfigurieren");
		iLabelNoKonnektor.setFont(GUIFactory.getFontStandardBoldLargeSized());
		// The fields from getBasicDetailFields, including iSendMailConf, must exist before the
		// getBasicField calls and the layout below.
		buildBasicComponents();

		iMailBoxNavigationTablePanel = new KimMailboxNavigationTablePanel(this, (TelematikController) controller, resources);
		
		iPanelMailboxDetail = GUIFactory.getPanelBorderTiteled(resources.getString("label.KMSG_KMCF_ID"));
		iPanelMailboxDetail.initDefaultLayout();
		
		// Row counter for the grid; every field row puts the second component in column 0 and the
		// component in column 1, and pY advances once per row.
		int pY = 0;
		
		BasicComponent lComponent;
		iMailBoxErrorState = getBasicField("STATEERRORMESSAGE");
		// The error-state row also holds the check button, so the button sits next to the message
		// it refreshes.
		iPanelMailboxDetail.addToPanel(iMailBoxErrorState.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		DanPanel lPanelSub = GUIFactory.getPanelSub();
		iPanelMailboxDetail.addToPanel(lPanelSub, 1, pY, 1, GridBagConstraints.HORIZONTAL);
		lPanelSub.addToPanel(iMailBoxErrorState.getComponent(), 0, 0, 1, GridBagConstraints.HORIZONTAL );
		lPanelSub.addToPanel(iSendMailConf.getSecondComponent().getComponent(), 1, 0, 1, GridBagConstraints.NONE );
		lPanelSub.setMarginTopOnce(-3).addToPanel(iSendMailConf.getComponent(), 2, 0, 1, GridBagConstraints.NONE );
		pY++;
		
		iMailBoxAddState = getBasicField("STATEADDITIONAL");
		iPanelMailboxDetail.addToPanel(iMailBoxAddState.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(iMailBoxAddState.getComponent(), 1, pY, 1, GridBagConstraints.HORIZONTAL);	
		pY++;
			
		lComponent = getBasicField("LABEL");
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lComponent.getComponent(), 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;

		iPanelMailboxDetail.addToPanel(GUIFactory.getLabel(GUIFactory.getFontStandardBoldNormalSized(), "Eingangsserver"), 0,pY, 2, GridBagConstraints.HORIZONTAL );
		pY++;
		
		lComponent = getBasicField("RECEPTIONSERVERHOST");
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lComponent.getComponent(), 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;
		
		lComponent = getBasicField("RECEPTIONSERVERPORT");
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lComponent.getComponent(), 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;

		lComponent = getBasicField("RECEPTIONSERVERVALIDATION");
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lComponent.getComponent(), 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;

		lComponent = getBasicField("RECEPTIONSSLOPTION");
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lComponent.getComponent(), 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;

		lComponent = getBasicField("RECEPTIONSERVERUSERNAME");
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lComponent.getComponent(), 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;
		
		// The password field is locked here; only setReceptionServerPasswordField opens it for new
		// input.
		lComponent = getBasicField("RECEPTIONSERVERPASSWORD");
		lComponent.setModify(false);
		
		iReceptionServerPW = GUIFactory.getButtonText(resources.getString("mailConf.changePW"), this);

		iReceptionServerPW.addActionListener(p -> 
		{
			setReceptionServerPasswordField();
		});
		
		// The password field spans two grid columns and the change button takes the third, all
		// inside one sub-panel of width 100.
		DanPanel lReceptionServerPWPanel = GUIFactory.getPanelSub();
		GUIFactory.setComponentSize(lReceptionServerPWPanel, 100);

		lReceptionServerPWPanel.addToPanel(lComponent.getComponent(), 0, 0, 2, GridBagConstraints.HORIZONTAL);
		lReceptionServerPWPanel.addToPanel(iReceptionServerPW, 2, 0, 1, GridBagConstraints.NONE);
		
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lReceptionServerPWPanel, 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;
		
		lComponent = getBasicField("LEAVEMESSAGESONSERVER");
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lComponent.getComponent(), 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;
		
		iPanelMailboxDetail.addToPanel(GUIFactory.getLabel(GUIFactory.getFontStandardBoldNormalSized(), "Ausgangsserver"), 0,pY, 2, GridBagConstraints.HORIZONTAL );
		pY++;
		
		lComponent = getBasicField("SENDSERVERHOST");
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lComponent.getComponent(), 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;
		
		lComponent = getBasicField("SENDSERVERPORT");
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lComponent.getComponent(), 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;

		lComponent = getBasicField("SENDSERVERVALIDATION");
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lComponent.getComponent(), 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;

		lComponent = getBasicField("SENDSSLOPTION");
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lComponent.getComponent(), 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;

		lComponent = getBasicField("SENDSERVERUSERNAME");
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lComponent.getComponent(), 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;
		
		// Locked like the reception password; setSendServerPasswordField opens it.
		lComponent = getBasicField("SENDSERVERPASSWORD");
		lComponent.setModify(false);
	
		iSendServerPW = GUIFactory.getButtonText(resources.getString("mailConf.changePW"), this);

		iSendServerPW.addActionListener(p -> 
		{
			setSendServerPasswordField();
		});
		
		DanPanel lSendServerPWPanel = GUIFactory.getPanelSub();
		GUIFactory.setComponentSize(lSendServerPWPanel, 100);

		lSendServerPWPanel.addToPanel(lComponent.getComponent(), 0, 0, 2, GridBagConstraints.HORIZONTAL);
		lSendServerPWPanel.addToPanel(iSendServerPW, 2, 0, 1, GridBagConstraints.NONE);
		
		iPanelMailboxDetail.addToPanel(lComponent.getSecondComponent().getComponent(), 0, pY, 1, GridBagConstraints.NONE);
		iPanelMailboxDetail.addToPanel(lSendServerPWPanel, 1, pY, 1, GridBagConstraints.HORIZONTAL);
		pY++;
		
		// Employees moved to the selected side become mailbox owners on save; the renderer shows
		// an employee's label and any other value's toString.
		iMitarbeiterSelectionPanel = new MitarbeiterSelectionPanel("Mitarbeiter", this, controller);
		iMitarbeiterSelectionPanel.setButtonControll(new ButtonControll(this));
		iMitarbeiterSelectionPanel.setListCellRenderer(new DanCellRenderer()
		{
			@Override
			public String updateText(Object pArg0) 
			{
				if (pArg0 == null)
				{
					return "";
				}
				if (pArg0 instanceof Mitarbeiter)
				{
					return ((Mitarbeiter)pArg0).getLabel();
				}
				return pArg0.toString();
			}
		});
		iPanelMailboxDetail.addToPanel(iMitarbeiterSelectionPanel, 0, pY, 3, GridBagConstraints.HORIZONTAL );
		pY++;
		
		// Call contexts moved to the selected side are linked to this configuration on save.
		iAufrufKontextSelectionPanel = new DanSelectionPanel("AufrufKontext");
		iAufrufKontextSelectionPanel.setButtonControll(new ButtonControll(this));
		iAufrufKontextSelectionPanel.setListCellRenderer(new DanCellRenderer()
		{
			@Override
			public String updateText(Object pArg0) 
			{
				if (pArg0 == null)
				{
					return "";
				}
				if (pArg0 instanceof TiAufrufKontext)
				{
					return ((TiAufrufKontext)pArg0).getLabel();
				}
				return pArg0.toString();
			}
		});
		// The panel listens to the call-context list so that moving entries runs actionPerformed
		// and marks the form as changed.
		iAufrufKontextSelectionPanel.addActionListener(this);
		iPanelMailboxDetail.addToPanel(iAufrufKontextSelectionPanel, 0, pY, 3, GridBagConstraints.HORIZONTAL);
		
		// The undo button is added to the button panel below; updatePanel enables it only in the
		// cancelled view with a selected mailbox.
		iButtonUndoStorno = GUIFactory.getButtonText("Stornierung aufheben", "Stornierung aufheben", p -> undoStorno());
		
		// Showing cancelled entries requires modify rights. The undo button also requires the
		// cancelled view; updatePanel enables it there.
		iShowStornoCheckbox.setEnabled(Application.hasModifyRights(StatPflegeRechte.TAB_TELEAMTIK));
		iButtonUndoStorno.setEnabled(Application.hasModifyRights(StatPflegeRechte.TAB_TELEAMTIK) && iShowStornoCheckbox.isSelected());
		
		iDanButtonPanel.add(iButtonUndoStorno);
		
		this.initDefaultLayout();
		
		// The label and the button panel share cell 0,0. updatePanel shows the label only when the
		// connector configuration may not be modified, and the button panel only when the label is hidden.
		this.addToPanel(iLabelNoKonnektor, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL);
		this.addToPanel(iDanButtonPanel, 0, 0, 1, 1, GridBagConstraints.NONE);
		this.addToPanel(iShowStornoCheckbox, 0, 1, 1, 1,GridBagConstraints.HORIZONTAL);
		// The navigation table takes column 0 and the detail panel column 2, both starting in row
		// 2 and spanning six rows.
		this.addToPanel(iPanelMailboxDetail, 2, 2, 1, 6, GridBagConstraints.BOTH);
		this.addToPanel(iMailBoxNavigationTablePanel, 0, 2, 1, 6, GridBagConstraints.BOTH);
		finishPanelVertically();
	}

	
	/**
	 * Acts on the mailbox selected in the navigation table, which updatePanel requires before
	 * enabling the button. Only a mailbox whose ISDELETED is true is changed; the flag is cleared
	 * and saved directly, then the data and table are refreshed.
	 */
	private void undoStorno()
	{
		TiKimMailbox lSelectedObject = (TiKimMailbox) iMailBoxNavigationTablePanel.getSelectedObject();
		ColumnDescription.DanBoolBit lIsStorniert = (DanBoolBit) lSelectedObject.getValue("ISDELETED");
		if(lIsStorniert.booleanValue())
		{
			lSelectedObject.setValue("ISDELETED", DanBoolBit.FALSE);
			try
			{
				TransactionHandler.save(lSelectedObject);
			}
			catch (Exception pEx)
			{
				// Save failures are rethrown unchecked, not shown here.
				throw new DanWrappedRunTimeException(pEx);
			}
			controller.refreshBusinessObject();
			iMailBoxNavigationTablePanel.updateAfterNavigationChange();
		}
	}

	
	/**
	 * Loads the selected mailbox into the form, then replaces the shown configuration with a clone
	 * of the given mailbox's configuration without id, user names or passwords. The server
	 * settings thus appear as a template that would be stored as a new configuration. The given
	 * mailbox must have a configuration.
	 */
	protected void setLastServerData(TiKimMailbox pKimMailbox)
	{
		setKIMMailbox((TiKimMailbox) iMailBoxNavigationTablePanel.getSelectedObject());
		iMailboxConfiguration = (TiKimMailboxConfiguration) pKimMailbox.getValue("KMBX_KMCF_ID");
		TiKimMailboxConfiguration lKimMailboxConfiguration = (TiKimMailboxConfiguration) iMailboxConfiguration.clone();
		
		lKimMailboxConfiguration.setId(null);
		lKimMailboxConfiguration.setValue("SENDSERVERUSERNAME", null);
		lKimMailboxConfiguration.setValue("RECEPTIONSERVERUSERNAME", null);
		lKimMailboxConfiguration.setValue("SENDSERVERPASSWORD", null);
		lKimMailboxConfiguration.setValue("RECEPTIONSERVERPASSWORD", null);
		
		
		iMailboxConfiguration = lKimMailboxConfiguration;
		setDetailData(iMailboxConfiguration);
	}

	
	/**
	 * Toggles whether the reception password is being re-entered. Opening it clears the field and
	 * enables it when modifying is allowed and the connector and TI-Service are available; closing
	 * it disables the field. For example an existing mailbox starts with the flag false; one click
	 * sets it true, empties the field and disables the change button until updatePanel or a new
	 * load resets the flag.
	 */
	private void setReceptionServerPasswordField()
	{
		DanGuiEditElement lPWField = getBasicEditElement("RECEPTIONSERVERPASSWORD");
		iIsReceptionServerPW = !iIsReceptionServerPW;
	
		if (iIsReceptionServerPW)
		{
			lPWField.setEnabled(isModifyAllowed() && isKonnektorAndTiService());
			lPWField.setPreferredValue(null);
		}
		else
		{
			lPWField.setEnabled(false);
			lPWField.requestFocus();
		}
		iReceptionServerPW.setEnabled(isModifyAllowed() && (!iIsReceptionServerPW));
	}

	
	/**
	 * Same toggle as setReceptionServerPasswordField, for the send server password and its button.
	 */
	private void setSendServerPasswordField()
	{
		DanGuiEditElement lPWField = getBasicEditElement("SENDSERVERPASSWORD");
		iIsSendServerPW = !iIsSendServerPW;
	
		if (iIsSendServerPW)
		{
			lPWField.setEnabled(isModifyAllowed() && isKonnektorAndTiService());
			lPWField.setPreferredValue(null);
		}
		else
		{
			lPWField.setEnabled(false);
			lPWField.requestFocus();
		}
		iSendServerPW.setEnabled(isModifyAllowed() && (!iIsSendServerPW));
	}

	
	/**
	 * When the controller allows a change, the storno flag follows the checkbox and the table data
	 * is reloaded and refreshed. Otherwise the checkbox is set back to its previous state, because
	 * the click has already flipped it.
	 */
	private void setStorno()
	{
		if(controller.isAllowedToChange())
        {
			isStorno = iShowStornoCheckbox.isSelected();
			iMailBoxNavigationTablePanel.getModelData();	
			controller.refreshBusinessObject();
			iMailBoxNavigationTablePanel.updateAfterNavigationChange();
        }
        else
        {
        	iShowStornoCheckbox.setSelected(!iShowStornoCheckbox.isSelected());
        }

	}

	
	/**
	 * Field changes are ignored while the controller's ignore flag is set, as setKIMMailbox,
	 * clearAll and setBusinessObject do while filling the form. A real edit enables saving,
	 * disables the check button until the changes are saved, and puts the button panel into edit
	 * state.
	 */
	@Override
	public void actionPerformed(ActionEvent pE)
	{
		if(controller.ignoreSaveEvents())
		{
			return;
		}
		
		controller.setSaveDetailDataButtonStatus(true);
		iSendMailConf.setModify(false);
		
		iDanButtonPanel.setEdit();
		super.actionPerformed(pE);
	}

	
	
	/**
	 * Editing needs both the right to modify the connector configuration and a reachable
	 * TI-Service.
	 */
	private boolean isKonnektorAndTiService()
	{
		return  ((TelematikController) controller).isModifyAllowedKonnektorConf() && ((TelematikController) controller).isTISerivceAvailabe();
	}


	
	/**
	 * Applies the effective modify rights: the given right, connector and TI-Service availability,
	 * and not being in the cancelled view. For example a user with rights who ticks "Stornierte
	 * anzeigen" gets read-only fields and a visible but disabled button panel, while the undo
	 * button is enabled on its own terms.
	 */
	@Override
	public void updatePanel(boolean pModifyRight) 
	{
		boolean lModifyRights = pModifyRight && isKonnektorAndTiService() && !isStorno; 
	
		super.updatePanel(lModifyRights);
		
		iDanButtonPanel.updatePanel(lModifyRights);
		
		iMitarbeiterSelectionPanel.setEnabled(lModifyRights);
		iAufrufKontextSelectionPanel.setEnabled(lModifyRights);

		// The two state fields only show what the TI-Service reported and stay read-only in every
		// mode.
		iMailBoxErrorState.setModify(false);
		iMailBoxAddState.setModify(false);
		iLabelNoKonnektor.setVisible(!((TelematikController) controller).isModifyAllowedKonnektorConf());
	
		iDanButtonPanel.setVisible((lModifyRights || isStorno) && !iLabelNoKonnektor.isVisible());
		iDanButtonPanel.setEnabled(lModifyRights);
		iButtonUndoStorno.setEnabled(pModifyRight && isStorno && iMailBoxNavigationTablePanel.getSelectedObject() != null);
	
		// A mailbox without id opens both password fields; a stored mailbox keeps them closed and
		// offers the change buttons instead.
		iIsSendServerPW = iMailbox == null || iMailbox.getId() == null;	
		iIsReceptionServerPW = iMailbox == null || iMailbox.getId() == null;
		
		iSendServerPW.setEnabled(isModifyAllowed() && !iIsSendServerPW);
		iReceptionServerPW.setEnabled(isModifyAllowed() && !iIsReceptionServerPW);
		
		iSendMailConf.setModify(lModifyRights && Application.hasModifyRights(StatPflegeRechte.TAB_TELEAMTIK));
	
		// A stored mailbox outside the cancelled view gets the check button and normal button
		// state only while no unsaved changes are pending; otherwise the panel is in new mode,
		// with cancel disabled when nothing has been entered yet.
		if(iMailbox != null && iMailbox.getId() != null && !iShowStornoCheckbox.isSelected()) 
		{
			if(controller.getSaveDetailDataListButtonStatus() == false)
			{	
				iSendMailConf.setModify(true);
				
				iDanButtonPanel.setNormal();
			}
			else
			{
				iSendMailConf.setModify(false);
			}
		}
		else
		{
			iSendMailConf.setModify(false);	
			if(controller.getSaveDetailDataListButtonStatus() == false)
			{	
				iDanButtonPanel.setNew();
				iDanButtonPanel.setCancelButtonEnabled(false);
			}
			else
			{
				iDanButtonPanel.setEditNew();
			}
		}
	}

	
	/**
	 * Takes the connector configuration from the controller and refreshes the navigation table. A
	 * selected mailbox is loaded with save events ignored, together with the call contexts of the
	 * connector configuration; with no selection the form switches to a new entry. Both selection
	 * lists are rebuilt in either case.
	 */
	@Override
	public void setBusinessObject(BusinessObject pBusinessObject)
	{
		iKonnektorConfiguration = ((TelematikController) controller).getKonnektorConfiguration();

		iMailBoxNavigationTablePanel.updateNavigationModel();
		
		if (iMailBoxNavigationTablePanel.getSelectedObject() != null)
		{
			controller.setIgnoreSaveEvents(true);
			
			setKIMMailbox((TiKimMailbox) iMailBoxNavigationTablePanel.getSelectedObject());
			
			if (iKonnektorConfiguration != null)
			{
				try 
				{
					iAufrufKtxList = TiAufrufKontext.queryTiKimAufrufKontextWhereKonnektorConf(getDanConnection(), iKonnektorConfiguration.getId());
				}
				catch (Exception pEx)
				{
					throw new DanWrappedRunTimeException(pEx);
				}
			}
			
			iDanButtonPanel.setNormal();
			controller.setIgnoreSaveEvents(false);
		}
		else
		{
			newDetailData();
		}
		
		try 
		{
			setMitarbeiterListen();
			setAufrufKontext();
		}
		catch (Exception pEx) 
		{
			controller.findAndShowErrorMessage(pEx);
		}

	}

	/**
	 * With null the form is cleared and a new mailbox linked to a new configuration is shown.
	 * Otherwise the configuration is queried by mailbox id, the PUT flag and the password snapshot
	 * are set, and both objects are shown with save events ignored so that filling the form does
	 * not count as an edit.
	 */
	public void setKIMMailbox(TiKimMailbox pKimMailbox)
	{
		controller.setIgnoreSaveEvents(true);
		
		if (pKimMailbox == null)
		{
			clearAll();
			iMailbox = new TiKimMailbox();
			iMailboxConfiguration = new TiKimMailboxConfiguration();
			iMailbox.setValue("KMBX_KMCF_ID", iMailboxConfiguration);
			setDetailData(iMailbox);
			setDetailData(iMailboxConfiguration);
			controller.setIgnoreSaveEvents(false);
			return;
		}

		iMailbox = pKimMailbox;
		
		try
		{
			iMailboxConfiguration = TiKimMailbox.queryKimMailBoxConfigurationByMailBoxId(pKimMailbox.getId());
		}
		catch (Exception pEx)
		{
			// A failed query is shown, and iMailboxConfiguration keeps its previous value for the
			// steps below.
			controller.findAndShowErrorMessage(pEx);
		}
		
		// A loaded configuration that already has an id is saved with PUT; clearAll (Neu) goes
		// back to POST for a new one.
		if (iMailboxConfiguration.getId() != null)
		{
			iPUTMethod = true;
		}
		// Snapshot used by setGgfDecryptedPW to find which passwords were changed.
		iMailboxConfigurationOrig = (TiKimMailboxConfiguration) iMailboxConfiguration.clone();
		
		setDetailData(iMailbox);
		setDetailData(iMailboxConfiguration);
		
		iSendMailConf.setModify(isModifyAllowed());

		// iMailbox is not null here, so the flags depend only on whether the mailbox has an id.
		iIsSendServerPW = iMailbox == null || iMailbox.getId() == null;	
		iIsReceptionServerPW = iMailbox == null || iMailbox.getId() == null;
		
		iSendServerPW.setEnabled(isModifyAllowed() && !iIsSendServerPW && isKonnektorAndTiService());
		iReceptionServerPW.setEnabled(isModifyAllowed() && !iIsReceptionServerPW && isKonnektorAndTiService());
		
		controller.setIgnoreSaveEvents(false);
	}

	/**
	 * Returns the mailbox selected in the navigation table, which is null when none is selected.
	 */
	@Override
	public BusinessObject getCurrentDetailData() 
	{	
		final BusinessObject obj = (BusinessObject) iMailBoxNavigationTablePanel.getSelectedObject();

		return obj;
	}

	/**
	 * Resets the form to a new entry: no mailbox, no configuration, POST for the next send, and
	 * new-mode buttons, with save events ignored during the reset.
	 */
	@Override
	public void clearAll() 
	{
		controller.setIgnoreSaveEvents(true);
		super.clearAll();
		iMailbox = null;
		iMailboxConfiguration = null;
		iPUTMethod = false;
		iDanButtonPanel.setNew();

		controller.setIgnoreSaveEvents(false);
	}

	@Override
	public void newDetailData() 
	{
		// The selection is cleared first so nothing points at the previously shown mailbox.
		iMailBoxNavigationTablePanel.clearSelection();
		
		iMitarbeiterSelectionPanel.reset();
		iAufrufKontextSelectionPanel.reset();
		
		// Both flags are set false and then toggled by the two calls below, so both end true with
		// the password fields empty and open for a new mailbox.
		iIsSendServerPW = false;
		iIsReceptionServerPW = false;
		
		setReceptionServerPasswordField();
		setSendServerPasswordField();
	
		if (iMailboxOwner != null)
		{
			iMailboxOwner.clear();
		}
		
		clearAll();
		// a new mailbox is offered the call contexts that no mailbox has yet
		setAufrufKontext();
	}


	/**
	 * Puts all current employees of the Mandant on the available side, then moves each owner's
	 * employee to the selected side, relying on Mitarbeiter equality. For example employees A, B
	 * and C with owner B give available A and C and selected B. On error the message is shown and
	 * the lists may stay partly filled.
	 */
	private void setMitarbeiterListen()
	{
		iMitarbeiterSelectedList.removeAllElements();
		iMitarbeiterSelectionList.removeAllElements();
		
		ArrayList<Mitarbeiter> lMitaList = new ArrayList<Mitarbeiter>();
		try
		{
			// The loaded owners become the baseline that getMailboxOwnerToSave compares against.
			iMailboxOwner = TiKimMailboxOwner.queryMailboxOwner(iMailbox, true);
			lMitaList = Mitarbeiter.queryAktuelleMitarbeiter(getDanConnection().getCurrentMandant());
			iMitarbeiterSelectionList.addElements(lMitaList);

			if (!DanUtil.isEmpty(iMailboxOwner))
			{
				for(TiKimMailboxOwner lOwner : iMailboxOwner)
				{
					Mitarbeiter lMitarbeiter = (Mitarbeiter) lOwner.getValue("KMOW_MITA_ID");
					iMitarbeiterSelectedList.addElement(lMitarbeiter);
					if (iMitarbeiterSelectionList.contains(lMitarbeiter))
					{
						iMitarbeiterSelectionList.removeElement(lMitarbeiter);	
					}
				}
			}
			
			iMitarbeiterSelectionPanel.setSelectModel(iMitarbeiterSelectionList, iMitarbeiterSelectedList);
		}
		catch (Exception pEx) 
		{
			controller.findAndShowErrorMessage(pEx);
		}
	}
	
	/**
	 * Call contexts are read fresh when a connector configuration with id exists; otherwise
	 * iAufrufKtxList keeps its earlier content.
	 */
	private void setAufrufKontext() 
	{
		iAufrufKontextSelectedList.removeAllElements();
		iAufrufKontextSelectionList.removeAllElements();

		try
		{
			if (iKonnektorConfiguration != null && iKonnektorConfiguration.getId() != null)
			{
				iAufrufKtxList = TiAufrufKontext.queryTiAufrufKontextByCardType(CardType.SMCB, getDanConnection(), false);
			}
			
			// For a stored configuration, contexts linked to it go to the selected side, unlinked
			// ones to the available side, and ones linked to another configuration are dropped
			// from both sides and from iAufrufKtxList. For example with configuration 7, K1 linked
			// to 7, K2 linked to 9 and K3 unlinked give selected K1, available K3 and
			// iAufrufKtxList [K1, K3].
			if (iMailboxConfiguration != null && iMailboxConfiguration.getId() != null)
			{
				// The loop runs over a copy because entries are removed from iAufrufKtxList inside
				// it.
				for (TiAufrufKontext lAufrufKtx : new ArrayList<TiAufrufKontext>(iAufrufKtxList))
				{
					TiKimMailboxConfiguration lKimConf = (TiKimMailboxConfiguration) lAufrufKtx.getValue("KCTX_KMCF_ID");
					if (lKimConf != null)
					{
						if (lKimConf.getId().longValue() == iMailboxConfiguration.getId().longValue())
						{
							iAufrufKontextSelectedList.addElement(lAufrufKtx);
							iAufrufKontextSelectionList.removeElement(lAufrufKtx);
						}
						else
						{
							iAufrufKontextSelectionList.removeElement(lAufrufKtx);
							iAufrufKtxList.remove(lAufrufKtx);
						}
					}
					else
					{
						iAufrufKontextSelectionList.addElement(lAufrufKtx);
					}
				}
			}
			else
			{
				// Without a stored configuration, the query with flag true fills the available
				// side, and the selected side stays empty.
				iAufrufKtxList = TiAufrufKontext.queryTiAufrufKontextByCardType(CardType.SMCB, getDanConnection(), true);
				iAufrufKontextSelectionList.addElements(iAufrufKtxList);
			}
			iAufrufKontextSelectionPanel.setSelectModel(iAufrufKontextSelectionList, iAufrufKontextSelectedList);
		}
		catch (Exception pEx)
		{
			controller.findAndShowErrorMessage(pEx);
		}
	}

	
	
	/**
	 * Turns the employee selection into owner rows to save by comparing it with iMailboxOwner and
	 * with the owner rows stored for this mailbox. For example with owners A and B, selected B and
	 * C, and C never an owner: A is flagged deleted, a new row is created for C, and B is left
	 * unchanged.
	 */
	private ArrayList<TiKimMailboxOwner> getMailboxOwnerToSave(TiKimMailbox pKimMailbox) 
	{
		ArrayList<Mitarbeiter> lSelectedMITA = iMitarbeiterSelectedList.getElements();
		ArrayList<TiKimMailboxOwner> lSaveList = new ArrayList<>();
		ArrayList<Mitarbeiter> 		lMailOwnerList 			= new ArrayList<>();
		ArrayList<Mitarbeiter> 		lAllMitarbeiterList;
		ArrayList<TiKimMailboxOwner> lAllOwnerList;

		try
		{
			// The owner rows queried here are searched for rows to reactivate, so an employee who
			// once owned the mailbox gets the old row back instead of a second one.
			lAllMitarbeiterList = TiKimMailboxOwner.queryMailboxOwnerMitarbeiter(pKimMailbox, false);
			lAllOwnerList = TiKimMailboxOwner.queryMailboxOwner(pKimMailbox, false);
			
		}
		catch (Exception lEx) 
		{
			throw new DanWrappedRunTimeException(lEx);
		}
		
		
		// An empty selection flags every loaded owner as deleted.
		if(DanUtil.isEmpty(lSelectedMITA))
		{
			if (iMailboxOwner != null)
			{
				for(TiKimMailboxOwner lOwner : iMailboxOwner)
				{
					Mitarbeiter lMitarbeiter = (Mitarbeiter) lOwner.getValue("KMOW_MITA_ID");
					lMailOwnerList.add(lMitarbeiter);
					lOwner.setValue("ISDELETED", DanBoolBit.TRUE);
					lSaveList.add(lOwner);
				}
			}
		}
		else if (iMailboxOwner != null)
		{		
			for(TiKimMailboxOwner lOwner : iMailboxOwner)
			{
				Mitarbeiter lMitarbeiter = (Mitarbeiter) lOwner.getValue("KMOW_MITA_ID");
				lMailOwnerList.add(lMitarbeiter);
				
				if (!DanUtil.isEmpty(lSelectedMITA))
				{
					if(!lSelectedMITA.contains(lMitarbeiter))
					{
						lOwner.setValue("ISDELETED", DanBoolBit.TRUE);
						lSaveList.add(lOwner);
					}
				}
			}
			// A selected employee who is not a loaded owner gets a new row, or, when a stored row
			// exists, that row has ISDELETED cleared.
			for(Mitarbeiter lSelectedMitarbeiter : lSelectedMITA)
			{
				if (!lMailOwnerList.contains(lSelectedMitarbeiter))
				{
					if(lAllMitarbeiterList.contains(lSelectedMitarbeiter) == false)
					{ 
						TiKimMailboxOwner lTiKimMailboxOwner = new TiKimMailboxOwner();
						
						lTiKimMailboxOwner.setValue("KMOW_KMBX_ID", pKimMailbox);
						lTiKimMailboxOwner.setValue("KMOW_MITA_ID", lSelectedMitarbeiter);
						lSaveList.add(lTiKimMailboxOwner);
					}
					else if(lAllMitarbeiterList.contains(lSelectedMitarbeiter) == true) 
					{ 
						for(TiKimMailboxOwner lOwner : lAllOwnerList)
						{
							if (lOwner.getMitarbeiter().getId().equals(lSelectedMitarbeiter.getId()))
							{
								lOwner.setValue("ISDELETED", DanBoolBit.FALSE);
								lSaveList.add(lOwner);
							}
						}
					}
				}
			}
		}
		else
		{
			// Without loaded owners, every selected employee gets a new row or a reactivated one,
			// by the same rule.
			for(Mitarbeiter lSelectedMitarbeiter : lSelectedMITA)
			{
				if(lAllMitarbeiterList.contains(lSelectedMitarbeiter) == false)
				{ 
					TiKimMailboxOwner lTiKimMailboxOwner = new TiKimMailboxOwner();
					
					lTiKimMailboxOwner.setValue("KMOW_KMBX_ID", pKimMailbox);
					lTiKimMailboxOwner.setValue("KMOW_MITA_ID", lSelectedMitarbeiter);
					lSaveList.add(lTiKimMailboxOwner);
				}
				else if(lAllMitarbeiterList.contains(lSelectedMitarbeiter)) 
				{
					for(TiKimMailboxOwner lOwner : lAllOwnerList)
					{
						try
						{
							if (lOwner.getMitarbeiter().getId().equals(lSelectedMitarbeiter.getId()))
							{
								lOwner.setValue("ISDELETED", DanBoolBit.FALSE);
								lSaveList.add(lOwner);
							}
						}
						catch (Exception lEx) 
						{
							throw new DanWrappedRunTimeException(lEx);
						}
					}
				}
			}
		}
		
		return lSaveList;
	}

	/**
	 * Returns one clone of every context in iAufrufKtxList, linked to the given configuration when
	 * its id is on the selected side and unlinked otherwise. An empty selection unlinks all of
	 * them. Contexts removed earlier by setAufrufKontext because they belong to other
	 * configurations are not in the list and stay unchanged.
	 */
	private ArrayList<TiAufrufKontext> getAufrufKontextToSave(TiKimMailboxConfiguration pConfiguration) 
	{
		ArrayList<TiAufrufKontext> lSelectedAufrufList = iAufrufKontextSelectedList.getElements();
		ArrayList<TiAufrufKontext> lSaveList = new ArrayList<>();
		
		if(DanUtil.isEmpty(lSelectedAufrufList))
		{
			if(!DanUtil.isEmpty(iAufrufKtxList))
			{
				for(TiAufrufKontext lKtx : iAufrufKtxList)
				{
					
					TiAufrufKontext lConeKtx =  (TiAufrufKontext) lKtx.clone();
					lConeKtx.setValue("KCTX_KMCF_ID", null);
					lSaveList.add(lConeKtx);
				}
			}	
		}
		else
		{
			if(!DanUtil.isEmpty(iAufrufKtxList))
			{
				for(TiAufrufKontext lKtx : iAufrufKtxList)
				{
					TiAufrufKontext lConeKtx =  (TiAufrufKontext) lKtx.clone();
					// Selection and candidates are matched by id, not by object identity.
					TiAufrufKontext lResult = lSelectedAufrufList.stream().filter(p->p.getId().equals(lKtx.getId())).findAny().orElse(null);
					if(lResult != null)
					{
						lConeKtx.setValue("KCTX_KMCF_ID", pConfiguration);
					}
					else
					{
						lConeKtx.setValue("KCTX_KMCF_ID", null);
					}
	
					lSaveList.add(lConeKtx);
				}	
			}	
		}
		return lSaveList;
	}
}
