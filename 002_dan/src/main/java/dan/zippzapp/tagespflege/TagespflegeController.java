/*
 * Sets up the day-care mask. The navigation lists the residents present in day care today, the
 * detail area is the personal-data panel of BewohnerController, and the title and column header
 * come from the pflegedok resource bundle.
 */
package dan.zippzapp.tagespflege;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.controlling.basic.BasicBewohnerModel;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.zippzapp.signale.SignaleController;

/**
 * Maske "Tagespflege": die heute in der Tagespflege anwesenden Bewohner mit ihren Personalien.
 */
public class TagespflegeController extends SignaleController {

	public TagespflegeController() {
		super(ResourceBundle.getBundle("dan.resources.pflegedok"));
		// The mask requires the day-care tab right, the same value the static getter returns.
		setBasicRecht(getStartAutomaticRecht());
	}

	public static Object getStartAutomaticRecht() {
		return StatPflegeRechte.TAB_TAGESPFLEGE;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		return new BasicBewohnerModel(this, resources) {
			@Override
			public ArrayList queryData() throws Exception {
				DanDate lHeute = Uhr.getTime();
				// Today is passed as both the start and the end of the period.
				return Bewohner.queryBewohnerTagespflegeHeuteAnwesend(lHeute, lHeute);
			}

			@Override
			public String getModelColumnName(int pColumn) {
				// Every column index gets the same header.
				return resources.getString("tagespflege.navigation");
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return new BewohnerController.PersonalienPanel(this, resources);
	}

	@Override
	protected String buildFrameTitle() {
		return resources.getString("tagespflege.titel");
	}
}
