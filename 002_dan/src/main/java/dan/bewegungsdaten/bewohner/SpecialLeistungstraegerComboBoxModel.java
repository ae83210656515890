package dan.bewegungsdaten.bewohner;

import java.util.Arrays;
import java.util.List;

import dan.controlling.basic.BasicController;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.util.KostentraegerArt;

/** Die Arten der besonderen Leistungstraeger im Register Rentenstellen: Rentenstelle, Inkontinenz-Traeger, sonstige */
public class SpecialLeistungstraegerComboBoxModel extends DanMutableComboBoxModel {

	/** Die Arten in der Reihenfolge der Auswahl */
	public static final List<KostentraegerArt> ARTEN = Arrays.asList(KostentraegerArt.createRentenstelleKostentraegerArt(),
			KostentraegerArt.createInkontinenzKostentraegerArt(), KostentraegerArt.createSonstigeKostentraegerArt());

	/**
	 * ARTEN is a fixed-size list from Arrays.asList. The box lists its three entries in that
	 * order.
	 */
	public SpecialLeistungstraegerComboBoxModel(BewohnerRentenstellenPanel pPanel, BasicController pController) {
		super(pController, false, true);
		addAllElements(ARTEN);
	}
}
