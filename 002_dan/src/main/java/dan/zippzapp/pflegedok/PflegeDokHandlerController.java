package dan.zippzapp.pflegedok;

import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;

/** Eine Maske der Pflegedokumentation, deren Register ueber den Handler Durchfuehrungen bearbeiten. */
public interface PflegeDokHandlerController {

	/**
	 * Durchfuehrung registers cast their controller to this interface to reach the handler. A
	 * controller that does not implement it fails there with a ClassCastException.
	 */
	PflegeDokuHandlerAbstract getPflegeDokuHandler();

	void showErledigungDialog(MassnahmenDurchfuehrung pDurchfuehrung);

	void showBerichteDialog(MassnahmenDurchfuehrung pDurchfuehrung);
}
