/*
 * Serves two registers. Whether the register is a BewohnerVertreterPanel decides the detail key
 * and the columns in the constructor, and again decides the reading method and the dialog in each
 * call. Both kinds share the three column headers from the resource bundle.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.BetreuerVertreterBeziehung;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.VertreterVollmacht;
import dan.stammdaten.businessObjects.Vollmacht;

/** Die Vollmachten der gewaehlten Angehoerigen- bzw. Vertreter-Beziehung */
public class VollmachtenTablePanel extends BeziehungsdetailsTablePanel {

	public VollmachtenTablePanel(BasicPanel pRegister, BasicController pController, ResourceBundle pResources) {
		// Each column list follows the header order Vollmacht, von, bis, so both lists must keep
		// that order.
		super(pRegister, pController, pResources, pRegister instanceof BewohnerVertreterPanel ? "VERTRETER_VOLLMACHTEN" : "VOLLMACHTEN",
				pRegister instanceof BewohnerVertreterPanel
						? new String[] { VertreterVollmacht.VEVO_VOLLMACHT, VertreterVollmacht.VEVO_ERTEILT_VON, VertreterVollmacht.VEVO_ERTEILT_BIS }
						: new String[] { Vollmacht.VOLL_BEZEICHNUNG, Vollmacht.VOLL_ERTEILT_AM, Vollmacht.VOLL_GUELTIG_BIS },
				new String[] { pResources.getString("tableheader.vollmachten.vollmacht"), pResources.getString("tableheader.vollmachten.von"),
						pResources.getString("tableheader.vollmachten.bis") });
	}

	@Override
	protected ArrayList<? extends BusinessObject> queryDetails(boolean pAbgelaufene) throws Exception {
		BewohnerModel lModel = (BewohnerModel) controller.getModel();
		// Any register that is not a BewohnerVertreterPanel is cast to BewohnerAngehoerigePanel,
		// so the register must be one of the two.
		if (iRegister instanceof BewohnerVertreterPanel) {
			BetreuerVertreterBeziehung lBeziehung = ((BewohnerVertreterPanel) iRegister).getSelectedBetreuerVertreterBeziehung();
			// Without a selected relation the table gets an empty list; otherwise pAbgelaufene is
			// passed straight through to the model's read.
			return lBeziehung == null ? new ArrayList<>() : lModel.readVertreterVollmachten(lBeziehung.getId(), pAbgelaufene);
		}
		AngehoerigenBeziehung lBeziehung = ((BewohnerAngehoerigePanel) iRegister).getSelectedAngehoerigenBeziehung();
		return lBeziehung == null ? new ArrayList<>() : lModel.readAngehoerigeVollmachten(lBeziehung.getId(), pAbgelaufene);
	}

	@Override
	protected void oeffneDialog(BusinessObject pDatensatz) {
		if (iRegister instanceof BewohnerVertreterPanel) {
			BetreuerVertreterBeziehung lBeziehung = ((BewohnerVertreterPanel) iRegister).getSelectedBetreuerVertreterBeziehung();
			// Without a selected relation no dialog opens; otherwise the relation's ID goes along
			// as the dialog parameter.
			if (lBeziehung != null) {
				((BewohnerVertreterPanel) iRegister).showDialogVertreterVollmachten(pDatensatz, lBeziehung.getId());
			}
		} else {
			AngehoerigenBeziehung lBeziehung = ((BewohnerAngehoerigePanel) iRegister).getSelectedAngehoerigenBeziehung();
			if (lBeziehung != null) {
				((BewohnerAngehoerigePanel) iRegister).showDialogAngehoerigeVollmachten(pDatensatz, lBeziehung.getId());
			}
		}
	}
}
