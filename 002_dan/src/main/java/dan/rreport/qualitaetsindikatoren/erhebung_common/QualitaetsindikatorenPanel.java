/*
 * Builds the main mask as a register pane with three tabs (settings, internal survey, external
 * survey), added in that order, and switches on the pane's rights-based disabling once all three
 * are in place. When a new object is requested there is no main record, so the business object is
 * set to null and the selected tab loads its own data.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_common;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.rreport.qualitaetsindikatoren.erhebung_extern.QualitaetsindikatorenPanel_ErhebungExtern;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern;

import java.util.ResourceBundle;

/** Die Register der Maske "Qualitätsindikatoren" (die Nummern sind die der Rechte im Controller) */
public class QualitaetsindikatorenPanel extends BasicPanel {

	/**
	 * The values follow the order of the addTabPanel calls in the constructor, from 0 to 2.
	 */
	public static final int REG_NR_EINSTELLUNGEN = 0;
	public static final int REG_NR_ERHEBUNG_INTERN = 1;
	public static final int REG_NR_ERHEBUNG_EXTERN = 2;

	public QualitaetsindikatorenPanel(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		initDefaultLayout();
		addTabPanel(pResources.getString("register.einstellungen"), new QualitaetsindikatorenPanel_Einstellungen(pController, pResources));
		addTabPanel(pResources.getString("register.erhebung_intern"), new QualitaetsindikatorenPanel_ErhebungIntern(pController, pResources));
		addTabPanel(pResources.getString("register.erhebung_extern"), new QualitaetsindikatorenPanel_ErhebungExtern(pController, pResources));
		// Switched on only after all three tabs have been added.
		basicRegisterPane.setRegisterRechteDisable(true);
	}

	/** Ohne Hauptdatensatz: das gewaehlte Register laedt seine Daten */
	@Override
	public void newBusinessObject() {
		super.newBusinessObject();
		// This runs after the base reset, and null passes no main record to the tabs.
		setBusinessObject(null);
	}
}
