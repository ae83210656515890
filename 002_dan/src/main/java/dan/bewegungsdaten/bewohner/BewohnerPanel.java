/*
 * Builds all registers of the resident mask once, in the constructor. A request to restore the
 * last Fibu number goes to the selected tab if it is the relatives, carer or health-insurance
 * register; any other tab ignores it.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicPanel;

/** Die Register der Bewohner-Maske */
public class BewohnerPanel extends BewohnerPanelAbstract {

	public BewohnerPanel(BewohnerController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
		jbInit();
	}

	@Override
	protected void jbInit() throws Exception {
		buildAllRegisters();
	}

	/** Die zuletzt geladene Fibu-Nummer im gewaehlten Register wiederherstellen */
	@Override
	public void restoreLastFibuNr() {
		BasicPanel lTab = getTabSelected();
		if (lTab instanceof BewohnerAngehoerigeRegisterPanel) {
			((BewohnerAngehoerigeRegisterPanel) lTab).getAngehoerigePanel().restoreLastFibuNr();
		} else if (lTab instanceof BewohnerBetreuerRegisterPanel) {
			((BewohnerBetreuerRegisterPanel) lTab).getBetreuerPanel().restoreLastFibuNr();
		} else if (lTab instanceof BewohnerKrankenkassenPanel) {
			((BewohnerKrankenkassenPanel) lTab).restoreLastFibuNr();
		}
	}
}
