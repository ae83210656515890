/*
 * Groups the newer wound documentation into two tabs, "Wunden" with a Wunddoku2VerhaeltnisPanel
 * and "Wundanamnese", with a button row above them. Both history buttons work on the wound
 * currently selected in the Wunden tab and open their dialog class through BasicInputDialog.start.
 */
package dan.zippzapp.pflegedok;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.WundVerhaeltnis;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.zippzapp.pflegedok.dialogs.DurchfuehrungHistorieDialog;
import dan.zippzapp.pflegedok.dialogs.WundverlaufHistorieDialog;
import dan.zippzapp.pflegedok.wundDoku.Wunddoku2AnamnesePanel;
import dan.zippzapp.pflegedok.wundDoku.Wunddoku2VerhaeltnisPanel;

/**
 * Register "Wunddokumentation (neu)" mit den Unterregistern Wunden (mit Wundberichten und
 * Wundversorgung) und Wundanamnese; "Wundverlauf" und "Durchführungen" zeigen die Historie der
 * gewaehlten Wunde.
 */
public class PflegedokuWunddoku2Panel extends BasicPanel implements PflegeDokuTabModify {

	/**
	 * Kept as a field because the history buttons and selectWunde need its current selection.
	 */
	private final Wunddoku2VerhaeltnisPanel iWunden;

	public PflegedokuWunddoku2Panel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		iWunden = new Wunddoku2VerhaeltnisPanel(pController, pResources);
		// The layout is set up before any component is added.
		initDefaultLayout();
		DanPanel lKnoepfe = GUIFactory.getPanelSub();
		lKnoepfe.addToPanel(GUIFactory.getButtonText("Wundverlauf", pEvent -> zeigeHistorie(WundverlaufHistorieDialog.class)), 0, 0);
		lKnoepfe.addToPanel(GUIFactory.getButtonText("Durchführungen", pEvent -> zeigeHistorie(DurchfuehrungHistorieDialog.class)), 1, 0);
		addToPanel(lKnoepfe, 0, 0, 1, HORIZONTAL);
		addTabPanel("Wunden", iWunden);
		addTabPanel("Wundanamnese", new Wunddoku2AnamnesePanel(pController, pResources));
	}

	private void zeigeHistorie(Class<? extends dan.controlling.basic.dialog.BasicInputDialogPanel> pDialog) {
		// Without a selected wound, the buttons do nothing.
		if (iWunden.getCurrentDetailData() != null) {
			// The selected wound is handed to the dialog; the three trailing arguments are passed
			// as null.
			BasicInputDialog.start(controller, resources, pDialog, iWunden.getCurrentDetailData(), null, null, null);
		}
	}

	/** Waehlt das Register "Wunden" und dort die Wunde */
	public void selectWunde(WundVerhaeltnis pWunde) {
		// The tab is switched first, so the wound is selected in the visible panel.
		setTabSelected("Wunden");
		iWunden.selectWunde(pWunde);
	}

	@Override
	public PflegedokuRegister getRegister() {
		// Identifies this tab as the WUNDDOKUMENTATION2 register.
		return PflegedokuRegister.WUNDDOKUMENTATION2;
	}
}
