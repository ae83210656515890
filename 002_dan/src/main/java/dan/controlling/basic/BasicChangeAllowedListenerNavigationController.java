package dan.controlling.basic;

/** Wechsel des Datensatzes: Ja speichert (Wechsel nur bei Erfolg), Nein verwirft, Abbrechen bleibt */
public class BasicChangeAllowedListenerNavigationController implements BasicChangeAllowedListener {

	protected final BasicController iController;

	public BasicChangeAllowedListenerNavigationController(BasicController pController) {
		iController = pController;
	}

	@Override
	public boolean allowedYes() {
		// The save outcome is read from the controller; a failed save returns false and keeps the
		// user on the record.
		iController.save(false);
		return iController.getSaveStatus();
	}

	@Override
	public boolean allowedNo() {
		iController.clearAllSaveButtonStatus();
		return true;
	}

	@Override
	public boolean allowedCancel() {
		// Cancel never allows the change.
		return false;
	}
}
