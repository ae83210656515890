package dan.zippzapp.pflegedok;

import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;

/**
 * Was die Register der Pflegedokumentation mit einer Durchfuehrung tun: erledigen (Doppelklick)
 * und den Bericht dazu schreiben. Masken koennen das Verhalten in Unterklassen aendern.
 */
public abstract class PflegeDokuHandlerAbstract {

	private final PflegeDokHandlerController iController;

	public PflegeDokuHandlerAbstract(PflegeDokHandlerController pController) {
		iController = pController;
	}

	/** Oeffnet den Dialog zum Erledigen der Durchfuehrung */
	public void handleDurchfuehrung(MassnahmenDurchfuehrung pDurchfuehrung) {
		// Both handlers only hand the Durchfuehrung on to the controller. Subclasses override them
		// to change what erledigen or the Bericht action does.
		iController.showErledigungDialog(pDurchfuehrung);
	}

	/** Oeffnet den Bericht zur Durchfuehrung */
	public void handleBericht(MassnahmenDurchfuehrung pDurchfuehrung) {
		iController.showBerichteDialog(pDurchfuehrung);
	}
}
