package dan.zippzapp.transparanz;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.shared.StatPflegeRechte;

/**
 * Basis der Maske "Transparenz" (Autostart "Tower"); ihren Inhalt bringt die Pflegedokumentation mit.
 */
public abstract class TransparanzController extends BasicController {

	public TransparanzController(ResourceBundle pResources) {
		super(pResources);
		// The mask right is the same value getStartAutomaticRecht returns, so the autostart check
		// and the mask agree.
		setBasicRecht(getStartAutomaticRecht());
	}

	/**
	 * Static so that the right can be checked without an instance.
	 */
	public static Object getStartAutomaticRecht() {
		return StatPflegeRechte.TAB_TRANSPARENZ;
	}
}
