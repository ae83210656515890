package dan.controlling.basic;

import java.util.ResourceBundle;

/**
 * Model einer Maske, deren Navigation Bewohner zeigt; die Navigation zeigt dann auch deren Signale
 * (BewohnerNavigationSignaleRenderer), die mit den Daten neu geladen werden.
 */
public abstract class BasicBewohnerModel extends BasicModel {

	/**
	 * Adds nothing to BasicModel; BasicBewohnerCache.reload takes models of this type.
	 */
	public BasicBewohnerModel(BasicController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
	}
}
