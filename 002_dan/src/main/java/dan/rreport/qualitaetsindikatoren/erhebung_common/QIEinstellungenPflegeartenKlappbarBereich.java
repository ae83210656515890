/*
 * Shows one check box per care type from the database and maps the ticks to assignment rows of the
 * facility identifier. setData ticks the types in the identifier's care-type list. setSaveData
 * reconciles the ticks with the existing assignments: it adds new ones, marks unticked ones for
 * deletion and keeps or restores ticked ones.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import dan.gui.DanCheckBox;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Einrichtungskennung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.ZuordnungEinrichtungskennungPflegeart;

/** Die Pflegearten, deren Bewohner unter der Einrichtungskennung erhoben werden (ohne Auswahl: voll- und kurzzeitstationaere) */
public class QIEinstellungenPflegeartenKlappbarBereich extends QIEinstellungenKlappbarBereich {

	/**
	 * Keyed by care type in query order, which is also the order of the boxes on the panel.
	 */
	private final LinkedHashMap<Pflegeart, DanCheckBox> iCheckBoxen = new LinkedHashMap<>();

	public QIEinstellungenPflegeartenKlappbarBereich(QualitaetsindikatorenPanel_Einstellungen pPanel) throws Exception {
		super(pPanel, pPanel.getController().resources.getString("einstellungen.bereich.pflegearten"));
		int lY = 0;
		for (Pflegeart lPflegeart : BusinessObjectUtil.queryAll(Pflegeart.class)) {
			DanCheckBox lCheckBox = GUIFactory.getFieldCheckBox(lPflegeart.getBezeichnung(), false, pPanel);
			lCheckBox.setName("PFLEGEART_" + lPflegeart.getId());
			iCheckBoxen.put(lPflegeart, lCheckBox);
			// Each box takes its own row, stretched horizontally.
			getInhalt().addToPanel(lCheckBox, 0, lY++, 1, dan.gui.DanPanel.HORIZONTAL);
		}
	}

	@Override
	protected void updateEnabled(boolean pModify, boolean pGespeichert) {
		iCheckBoxen.values().forEach(pCheckBox -> pCheckBox.setEnabled(pModify));
	}

	@Override
	public void setData(Einrichtungskennung pKennung) {
		ArrayList<Pflegeart> lPflegearten = pKennung.getPflegeartList();
		for (Map.Entry<Pflegeart, DanCheckBox> lEntry : iCheckBoxen.entrySet()) {
			// A type is ticked when the identifier's list contains it, as decided by the care
			// type's equals.
			lEntry.getValue().setSelected(lPflegearten.contains(lEntry.getKey()));
		}
	}

	@Override
	public void setSaveData(Einrichtungskennung pKennung) {
		for (Map.Entry<Pflegeart, DanCheckBox> lEntry : iCheckBoxen.entrySet()) {
			ZuordnungEinrichtungskennungPflegeart lZuordnung = null;
			// If several assignments name the same type, the last one found is used.
			for (ZuordnungEinrichtungskennungPflegeart lVorhanden : pKennung.getZuoPflegeartList()) {
				if (lEntry.getKey().equals(lVorhanden.getPflegeart())) {
					lZuordnung = lVorhanden;
				}
			}
			// A ticked type without an assignment gets a new one, added to the identifier's list
			// to be saved with it. An unticked type without an assignment needs nothing.
			if (lEntry.getValue().isSelected() && lZuordnung == null) {
				lZuordnung = new ZuordnungEinrichtungskennungPflegeart();
				lZuordnung.setValue(ZuordnungEinrichtungskennungPflegeart.ZEPF_EIKE_ID, pKennung);
				lZuordnung.setValue(ZuordnungEinrichtungskennungPflegeart.ZEPF_PFLA_ID, lEntry.getKey());
				pKennung.getZuoPflegeartList().add(lZuordnung);
			} else if (lZuordnung != null) {
				// An existing assignment is marked for deletion when unticked, or unmarked when
				// ticked again. It is flagged as changed only in the deletion case.
				lZuordnung.setShouldBeDeleted(!lEntry.getValue().isSelected());
				lZuordnung.setValueChanged(lZuordnung.isShouldBeDeleted());
			}
		}
	}
}
