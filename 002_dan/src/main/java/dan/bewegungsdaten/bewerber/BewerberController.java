/*
 * Controller of the applicants mask. It reuses the resident controller and its registers, but
 * replaces the basic right with the applicants right and reports isBewerber as true. Its
 * navigation list comes from Bewohner.queryBewerberShort, and its title from the "bewerber.titel"
 * resource.
 */
package dan.bewegungsdaten.bewerber;

import java.util.ArrayList;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.bewegungsdaten.bewohner.BewohnerModel;
import dan.controlling.basic.BasicModel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;

/** Maske "Bewerber": die Register der Bewohner-Maske fuer die Bewerber */
public class BewerberController extends BewohnerController {

	public BewerberController() {
		super();
		// Overrides the basic right that the super constructor set.
		setBasicRecht(StatPflegeRechte.TAB_BEWERBER_PERS_DATEN);
	}

	@Override
	public boolean isBewerber() {
		return true;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		// The anonymous model changes only where the navigation data comes from; everything else
		// stays as in BewohnerModel.
		return new BewohnerModel(this, resources) {
			@Override
			public ArrayList queryData() throws Exception {
				return Bewohner.queryBewerberShort();
			}
		};
	}

	@Override
	protected String buildFrameTitle() {
		return resources.getString("bewerber.titel");
	}
}
