package dan.controlling.basic;

/** Wechsel des Filters: wie beim Datensatzwechsel; bei Nein wird der Datensatz neu geladen */
public class BasicChangeAllowedListenerFilterController extends BasicChangeAllowedListenerNavigationController {

	public BasicChangeAllowedListenerFilterController(BasicController pController) {
		super(pController);
	}

	@Override
	public boolean allowedNo() {
		// The save status is cleared first, then the record is reread so the discarded edits
		// disappear from the mask.
		super.allowedNo();
		iController.refreshBusinessObject();
		// Always true: discarding never blocks the filter change.
		return true;
	}
}
