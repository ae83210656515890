package dan.zippzapp.signale;

import java.util.HashMap;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.BewohnerSignal;
import dan.stammdaten.businessObjects.Signal;
import dan.zippzapp.signale.dialogs.SignaleUebersichtDialog;

/**
 * Basis der Masken, die Bewohner zeigen: die Signale des aktuellen Bewohners, ihr Bearbeitungsstand
 * und die Signal-Uebersicht.
 */
public abstract class SignaleController extends BasicController {

	/**
	 * One handler per controller. The overview dialog reads the same handler through
	 * getSignaleModifyHandler, so both always see the same lists.
	 */
	private final SignaleModifyHandler iSignaleModifyHandler = new SignaleModifyHandler();
	private SignaleUebersichtDialog iDialogSignaleUebersicht;

	public SignaleController(ResourceBundle pResources) {
		super(pResources);
	}

	/** Die Signal-Uebersicht der Maske (einmal erzeugt) */
	public SignaleUebersichtDialog getDialogSignaleUebersicht() {
		// Built on the first call and reused afterwards, so the dialog keeps the owner window it
		// had when it was first created.
		if (iDialogSignaleUebersicht == null) {
			iDialogSignaleUebersicht = new SignaleUebersichtDialog(getBasicWindow(), this);
		}
		return iDialogSignaleUebersicht;
	}

	/** Die Signale des aktuellen Bewohners (Signal -> BewohnerSignal) */
	public void setActualSignalListe(HashMap<Signal, BewohnerSignal> pSignale) {
		// The map is handed to the handler as it is; null is turned into an empty map there.
		iSignaleModifyHandler.setActualSignalListe(pSignale);
	}

	/** Filter der Navigation nach einer Bewohnerliste; die Auswahl wird unter dem Namen der Maske gemerkt */
	public void activateBewohnerListFilter() {
		// getClass() is the runtime subclass, so each mask keeps its own remembered selection,
		// e.g. under "TagespflegeController".
		activateListFilter(null, getClass().getSimpleName());
	}

	public SignaleModifyHandler getSignaleModifyHandler() {
		return iSignaleModifyHandler;
	}
}
