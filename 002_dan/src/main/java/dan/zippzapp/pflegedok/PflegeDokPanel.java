/*
 * Builds the tab content of the Pflegedokumentation mask. rebuildRegister turns the list of
 * visible PflegedokuRegister values into one panel each and tags each panel with the position of
 * its right in the rights list. It then hands the pane the stored Bewohner. setBusinessObject
 * keeps that Bewohner in iBewohner, so tabs built or selected later receive it too. The navigation
 * methods select a tab by panel class and, for PflegeDokuTabModify panels, also by register. They
 * then pass a Verordnung, a body location or a wound to the chosen panel.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicDisplayTab;
import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.AerztlicheVerordnung;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.WundVerhaeltnis;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.DanBit;
import dan.zippzapp.pflegedok.pflegeplanungUebersicht.PflegeDokuPflegeplanungPanel;
import dan.zippzapp.pflegedok.register_aerztlicheVerordnung.PflegeDokuArztlVerordnungenDurchfuehrungPanel;

/**
 * Inhalt der Pflegedokumentation: ein Register je sichtbarem PflegedokuRegister (das
 * Miktionsprotokoll liegt unter Ernaehrung/Ausscheidung). Jedes Register prueft das Recht seines
 * PflegedokuRegister.
 */
public class PflegeDokPanel extends BasicPanel {

	/**
	 * When false, rebuildRegister only removes the old tabs and adds none.
	 */
	private final boolean iHasRegister;
	/**
	 * The last Bewohner given to setBusinessObject; it is applied again after a rebuild and on tab
	 * changes.
	 */
	private BusinessObject iBewohner;

	public PflegeDokPanel(BasicController pController, ResourceBundle pResources, boolean pHasRegister) {
		super(pController, pResources);
		iHasRegister = pHasRegister;
		initDefaultLayout();
		rebuildRegister(((PflegeDokController) pController).getVisibleRegisterList());
	}

	/** Baut die Register fuer die sichtbaren Register neu auf */
	public void rebuildRegister(ArrayList<PflegedokuRegister> pRegister) {
		// Removing and nulling the old pane lets a rebuild start without the previous tabs instead
		// of adding to them.
		if (basicRegisterPane != null) {
			remove(basicRegisterPane);
			basicRegisterPane = null;
		}
		if (!iHasRegister) {
			return;
		}
		ArrayList<Object> lRechte = PflegeDokController.getRechte();
		for (PflegedokuRegister lRegister : pRegister) {
			BasicPanel lPanel = buildPanel(lRegister, pRegister);
			// A register for which buildPanel returns null gets no tab.
			if (lPanel != null) {
				addTabPanel(lRegister.toString(), lPanel);
				// indexOf returns -1 when the register's right is not in the rights list, and
				// setRegisterNr receives that value unchanged.
				lPanel.setRegisterNr(lRechte.indexOf(lRegister.getMyRecht()));
			}
		}
		// Right-based disabling and the stored Bewohner are applied only after all tabs exist, so
		// every new panel starts with the current resident.
		if (basicRegisterPane != null) {
			basicRegisterPane.setRegisterRechteDisable();
			basicRegisterPane.setBusinessObject(iBewohner);
		}
		revalidate();
	}

	private BasicPanel buildPanel(PflegedokuRegister pRegister, ArrayList<PflegedokuRegister> pSichtbar) {
		switch (pRegister) {
			case DURCHFUEHRUNG: return new PflegeDokuDurchfuehrungPanel(controller, resources);
			case VERORDNUNGEN:
			case SONSTIGE_VERORDNUNGEN: return new PflegeDokuArztlVerordnungenDurchfuehrungPanel(controller, resources, pRegister);
			case BERICHTE: return new PflegeDokuBerichtePanel(controller, resources);
			case PFLEGEPLANUNG: return new PflegeDokuPflegeplanungPanel(controller, resources);
			case VITALWERTE: return new PflegeDokuVitalwertePanel(controller, resources);
			// The Miktionsprotokoll is not a tab of its own; it becomes a sub-tab of
			// Ernaehrung/Ausscheidung only when it is in the visible list.
			case ERNAEHRUNG_AUSSCHEIDUNG: return new PflegeDokuErnaehrungAusscheidung(controller, resources, pSichtbar.contains(PflegedokuRegister.MIKTIONSPROTOKOLL));
			case WUNDDOKUMENTATION: return new PflegeDokuWunddokumentationPanel(controller, resources);
			case WUNDDOKUMENTATION2: return new PflegedokuWunddoku2Panel(controller, resources);
			case RISIKO: return new PflegeDokuRisiko(controller, resources);
			case BEWOHNERKALENDER: return new PflegeDokuBewohnerkalenderPanel(controller, resources);
			case AERZTLICHE_KOMMUNIKATION: return new PflegeDokuArztlKommunikationPanel(controller, resources);
			default: return null; // MIKTIONSPROTOKOLL: Unterregister von ERNAEHRUNG_AUSSCHEIDUNG
		}
	}

	/** Beim Aufbau der Maske: das gewaehlte Register wird beim Aktivieren der Maske aufgefrischt */
	public void whileBuildFrame(BasicDisplayTab pTab) {
		// On every tab change, if the pane has a selected panel and the selected tab is not this
		// panel, that tab is given the stored Bewohner, so it shows current data when it becomes
		// active.
		pTab.addTabChangeListener(pEvent -> {
			if (basicRegisterPane != null && basicRegisterPane.getSelectedBasicPanel() != null && getTabSelected() != this) {
				getTabSelected().setBusinessObject(iBewohner);
			}
		});
	}

	@Override
	public void setBusinessObject(BusinessObject pBusinessObject) {
		// Stored so that rebuildRegister and the tab-change listener can apply it again later.
		iBewohner = pBusinessObject;
		super.setBusinessObject(pBusinessObject);
	}

	/**
	 * Walks the tabs in order and selects the first whose panel is of pClass. With a non-null
	 * pRegister, a PflegeDokuTabModify panel must also belong to that register, while other panels
	 * match on class alone. Returns null when no tab matches or there is no pane.
	 */
	private <T extends BasicPanel> T selectRegister(Class<T> pClass, PflegedokuRegister pRegister) {
		for (int i = 0; basicRegisterPane != null && i < basicRegisterPane.getTabCount(); i++) {
			BasicPanel lPanel = basicRegisterPane.getBasicPanelAt(i);
			if (pClass.isInstance(lPanel) && (pRegister == null || !(lPanel instanceof PflegeDokuTabModify)
					|| ((PflegeDokuTabModify) lPanel).getRegister() == pRegister)) {
				basicRegisterPane.setSelectedIndex(i);
				return pClass.cast(lPanel);
			}
		}
		return null;
	}

	/** Zeigt die Durchfuehrungen der Verordnung in ihrem Register (Verordnungen oder sonstige) */
	public void setAerztlicheVerordnungZordnung(AerztlicheVerordnung pVerordnung) throws Exception {
		// A Verordnung whose administration form is medicinal goes to VERORDNUNGEN; a missing or
		// non-medicinal form goes to SONSTIGE_VERORDNUNGEN. Both registers use the same panel
		// class, so the register decides which tab is chosen.
		PflegedokuRegister lRegister = pVerordnung.getVerabreichungsForm() != null && pVerordnung.getVerabreichungsForm().isMedikamentoes()
				? PflegedokuRegister.VERORDNUNGEN : PflegedokuRegister.SONSTIGE_VERORDNUNGEN;
		PflegeDokuArztlVerordnungenDurchfuehrungPanel lPanel = selectRegister(PflegeDokuArztlVerordnungenDurchfuehrungPanel.class, lRegister);
		// If the target register is not shown, nothing happens.
		if (lPanel != null) {
			lPanel.setVerordnung(pVerordnung);
		}
	}

	/** Waehlt die Wunddokumentation und dort die Wunden an der Koerperstelle */
	public void setWunddokumentationLokalisation(DanBit pLokalisation) {
		PflegeDokuWunddokumentationPanel lPanel = selectRegister(PflegeDokuWunddokumentationPanel.class, null);
		if (lPanel != null) {
			lPanel.setLokalisation(pLokalisation);
		}
	}

	/** Waehlt die Wunddokumentation (neu) und dort die Wunde */
	public void setWundeFuerWBKalender(WundVerhaeltnis pWunde) {
		PflegedokuWunddoku2Panel lPanel = selectRegister(PflegedokuWunddoku2Panel.class, null);
		if (lPanel != null) {
			lPanel.selectWunde(pWunde);
		}
	}
}
