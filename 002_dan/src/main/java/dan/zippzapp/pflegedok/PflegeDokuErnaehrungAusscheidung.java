/*
 * Groups the Ernaehrung/Ausscheidung sub-registers under one tab. It adds Trinkplan/Bilanzierung,
 * then the Miktionsprotokoll if requested, then Inkontinenzversorgung and Ausscheidung, in that
 * order. It reports itself as the ERNAEHRUNG_AUSSCHEIDUNG register.
 */
package dan.zippzapp.pflegedok;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;

/**
 * Register "Ernährung/Ausscheidung" mit den Unterregistern Trinkplan/Bilanzierung,
 * Miktionsprotokoll (wenn sichtbar), Inkontinenzversorgung und Ausscheidung.
 */
public class PflegeDokuErnaehrungAusscheidung extends BasicPanel implements PflegeDokuTabModify {

	public PflegeDokuErnaehrungAusscheidung(BasicController pController, ResourceBundle pResources, boolean pMitMiktionsprotokoll) {
		super(pController, pResources);
		initDefaultLayout();
		addTabPanel(pResources.getString("ausscheidung.trinkplanBilanzierung.register"), new PflegeDokuTrinkplanPanel(pController, pResources));
		// Set only when the caller found MIKTIONSPROTOKOLL among the visible registers; otherwise
		// there are three sub-tabs.
		if (pMitMiktionsprotokoll) {
			addTabPanel(PflegedokuRegister.MIKTIONSPROTOKOLL.toString(), new PflegeDokuMiktionsprotokollPanel(pController, pResources));
		}
		addTabPanel(pResources.getString("ausscheidung.inkontinenzversorgung.register"), new PflegeDokuInkontinenzPanel(pController, pResources));
		addTabPanel(pResources.getString("ausscheidung.register"), new PflegeDokuTAusscheidung(pController, pResources));
	}

	@Override
	public PflegedokuRegister getRegister() {
		return PflegedokuRegister.ERNAEHRUNG_AUSSCHEIDUNG;
	}
}
