/*
 * Builds the external-survey variant of the quality-indicator panel by extending the internal one
 * and adding external start and resident-data tabs, plus a transmission tab when the user has read
 * rights. Creating a new main state that has no id yet forces the start tab to recompute its
 * period. Closing a state, which means setting its traffic light to red, is only allowed once the
 * comment period and the reference date lie behind the program's current time.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_extern;

import dan.application.Application;
import dan.controlling.basic.BasicController;
import dan.exceptionHandling.DanDateException;
import dan.gui.DanAmpelButton;
import dan.gui.GUIFactory;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.util.DanAmpelModel;
import dan.util.DanDate;
import dan.util.versions.qi.QIFeldTyp;

import java.util.ResourceBundle;

@SuppressWarnings("serial")
public class QualitaetsindikatorenPanel_ErhebungExtern extends QualitaetsindikatorenPanel_ErhebungIntern
{
	/**
	 * Only created when the user has read rights for the transmission tab; otherwise it stays
	 * null.
	 */
	private QualitaetsindikatorenPanel_ErhebungExtern_Uebermittlung iSubPanelUebermittlung;
	
	// *********************************************************************************************************************************************
	public QualitaetsindikatorenPanel_ErhebungExtern(BasicController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		setName("QI_EXTERN_PANEL");
		// The register number tells the shared base class which register this panel represents,
		// here the external survey.
		setRegisterNr(QualitaetsindikatorenPanel.REG_NR_ERHEBUNG_EXTERN);
	}

	// *********************************************************************************************************************************************
	@Override
	public String getHelpId()
	{
		return "qi_erhebung_extern.htm";
	}
	
	
	// *********************************************************************************************************************************************
	@Override
	protected void buildAllRegisters() throws Exception
	{
		// The start and resident-data tabs are stored in the inherited fields, so the base logic
		// works on these external subclasses; the cast in createNeuenStand relies on the start tab
		// being built here.
		iSubPanelStart = new QualitaetsindikatorenPanel_ErhebungExtern_Start(controller, resources);
		iSubPanelStart.setParentPanel(this);
		addTabPanel(resources.getString("register.erhebung_intern.start"), iSubPanelStart);
	
		iSubPanelBewohnerDaten = new QualitaetsindikatorenPanel_ErhebungExtern_Bewohnerdaten(controller, resources);
		iSubPanelBewohnerDaten.setParentPanel(this);
		addTabPanel(resources.getString("register.erhebung_intern.bewohnerdaten"), iSubPanelBewohnerDaten);
		
		// Without read rights the transmission tab is never added.
		if(Application.hasReadRights(StatPflegeRechte.TAB_QUALITAETSINDIKATOREN_UEBERMITTLUNG) == true)
		{
			iSubPanelUebermittlung = new QualitaetsindikatorenPanel_ErhebungExtern_Uebermittlung(controller, resources);
			iSubPanelUebermittlung.setParentPanel(this);
			addTabPanel(resources.getString("register.erhebung_extern.uebermittlung"), iSubPanelUebermittlung);	
		}
		
		basicRegisterPane.setSaveWarningWithoutNo(true);
	}		
	
	// *********************************************************************************************************************************************
	@Override	
	protected void createNeuenStand(boolean pHauptstand, AktionBeimSpeichern pAktionBeimSpeichern)
	{
		// The base class creates the state first, so the check below sees the newly created state.
		super.createNeuenStand(pHauptstand, pAktionBeimSpeichern);
		
		// A null id marks a main state that is not yet stored; only then is the start tab forced
		// to fire its period change, and a date error is shown through the controller instead of
		// aborting.
		if(pHauptstand == true && iCurrentAngezeigterStand.getId() == null)
		{
			try
			{
				((QualitaetsindikatorenPanel_ErhebungExtern_Start) iSubPanelStart).fireForceZeitraumChanged();
			}
			catch(DanDateException pEx)
			{
				controller.findAndShowErrorMessage(pEx);
			}
		}
	}

	// *********************************************************************************************************************************************
	@Override
	protected Boolean isIntern()
	{
		// Tells the inherited internal-survey logic to behave as the external survey.
		return Boolean.FALSE;
	}

	// *********************************************************************************************************************************************
	@Override
	protected String isAmpelAufRotStellenErlaubt()
	{
		// Returns null when closing is allowed, otherwise the reason shown to the user; the checks
		// run in order, so the first failing rule supplies the message.
		if(iCurrentAngezeigterStand == null)
			return "Es wird kein Stand bearbeitet!";
		
		// ---------------------------------------------------------------------------------------------------------------------------------------------------
		// Bevor ein Stand abgeschlossen werden darf, muss ein Kommentierungszeitraum gesetzt werden und dieser muss abgelaufen sein.
		// ---------------------------------------------------------------------------------------------------------------------------------------------------
		
		// Wenn der Stand bereits abgeschlossen ist, nicht \u00e4ndern
		if(DanAmpelButton.RED.equals(iCurrentAngezeigterStand.getAmpel()) == true)
			return "Dieser Stand ist bereits abgeschlossen";
		
		// The current time comes from the active program's clock handler.
		DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
		DanDate lKommentierungBis = null;
		try
		{
			// Any exception while reading the comment-period end leaves the value null, which is
			// then handled like a missing entry.
			lKommentierungBis = iCurrentAngezeigterStand.getMetaDatenStartRegisterDatum(QIFeldTyp.QIFeldTyp_MetaData.KOMMENTIERUNG_BIS);
		}
		catch(Exception e)
		{
		}
		
		// Example: if the comment period ends on a given day, closing on that same day is refused
		// and only the following day passes; the hint about the Start tab is appended only when no
		// end date was found.
		if(lKommentierungBis == null || lNow.isSmallerThanOrEqualToOhneZeit(lKommentierungBis) == true)
		{
			return "Erst nach Ende des Kommentierungszeitraums kann der Stand endg\u00fcltig abgeschlossen werden."
				   +(lKommentierungBis == null ? " Bitte tragen sie auf dem Register \"Start\" das Ende des Kommentierungszeitraums ein." : "");
		}
		
		// The same rule applies to the reference date: the earliest closing day is the day after
		// it.
		if(lNow.isSmallerThanOrEqualToOhneZeit(iCurrentAngezeigterStand.getStichtag()) == true)
			return "Eine Erhebung darf fr\u00fchestens einen Tag nach dem Stichtag abgeschlossen werden.";
		
		return null;
	}
	
	// *********************************************************************************************************************************************
	@Override
	protected DanAmpelButton createAmpelButton()
	{
		// Tooltips are passed in green, yellow, red order, one for each light state.
		return GUIFactory.getAmpel(new DanAmpelModel(),
								   new String[] { resources.getString("erhebung.toolbar.ampel.tooltip.green.extern"),
												  resources.getString("erhebung.toolbar.ampel.tooltip.yellow.extern"),
												  resources.getString("erhebung.toolbar.ampel.tooltip.red.extern")}, null);
	}
}
