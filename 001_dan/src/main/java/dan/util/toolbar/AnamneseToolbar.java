package dan.util.toolbar;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Anamnese;
import dan.stammdaten.businessObjects.Anamnese_Stand;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.AmpelForDatabase;
import dan.util.AnamneseTyp;
import dan.util.Uhr;

import java.util.ArrayList;

/** Gemeinsame Schritte der Anamnese-Masken beim Anlegen eines neuen Stands: den letzten Stand abschliessen, laufende Massnahmen beenden. */
public class AnamneseToolbar {

	private final BasicController iController;

	public AnamneseToolbar(BasicController pController) {
		iController = pController;
	}

	/**
	 * Ist der letzte Stand des Bewohners (der Anamnese pLetzte) noch offen, wird er nach Rueckfrage (ohne Rueckfrage bei
	 * pOhneNachfrage) abgeschlossen, mit pGrund als Anlass. Liefert true, wenn der neue Stand nicht angelegt werden darf
	 * (Rueckfrage verneint).
	 */
	public boolean checkLastStandAbschliessen(AnamneseTyp pNeuerTyp, Anamnese pLetzte, boolean pOhneNachfrage, String pGrund) throws Exception {
		// Without a previous anamnesis there is nothing to close, so the new stand may be created.
		if (pLetzte == null) {
			return false;
		}
		ArrayList<Anamnese_Stand> lStaende = Anamnese_Stand.queryAnamneseStaende((Bewohner) iController.getCurrentBusinessObject(),
				pLetzte.getAnamneseTyp());
		if (lStaende.isEmpty()) {
			return false;
		}
		// The last element of the list is taken as the latest stand.
		Anamnese_Stand lLetzter = lStaende.get(lStaende.size() - 1);
		// Green marks an open stand; any other light means it is already closed.
		if (!AmpelForDatabase.GREEN.equals(lLetzter.getAmpel())) {
			return false;
		}
		// Without pGrund, the new type's text is shown as the reason.
		if (!pOhneNachfrage && !AbstractController.YES_OPTION.equals(iController.showYesNoMessageBox("Der letzte Stand (" + lLetzter.getStand()
				+ "." + lLetzter.getStandZaehler() + ") der Anamnese ist noch nicht abgeschlossen. Soll er abgeschlossen werden ("
				+ (pGrund != null ? pGrund : pNeuerTyp.toString()) + ")?", "Neuer Stand"))) {
			// Only here is true returned: the user declined, so the caller must not create the new
			// stand.
			return true;
		}
		// Red closes the stand.
		lLetzter.setValue(Anamnese_Stand.ANST_AMPEL, AmpelForDatabase.RED);
		TransactionHandler.save(lLetzter);
		return false;
	}

	/** Beendet nach Rueckfrage die laufenden Massnahmen des Bewohners zum jetzigen Zeitpunkt, mit pGrund als Ergebnis */
	public void beendeMassnahmen(String pGrund, Bewohner pBewohner) throws Exception {
		ArrayList<Massnahme> lLaufende = Massnahme.queryLaufendeMassnahmen(pBewohner, Uhr.getTime());
		// No question is asked when nothing is running; a declined question leaves all measures
		// running.
		if (lLaufende.isEmpty() || !AbstractController.YES_OPTION.equals(iController.showYesNoMessageBox(
				"Es gibt " + lLaufende.size() + " laufende Maßnahmen. Sollen sie beendet werden (" + pGrund + ")?", "Maßnahmen beenden"))) {
			return;
		}
		ArrayList<BusinessObject> lSpeichern = new ArrayList<>();
		for (Massnahme lMassnahme : lLaufende) {
			// setBeendetZum returns every object it changed, and all of them are saved together in
			// one call.
			lSpeichern.addAll(lMassnahme.setBeendetZum(Uhr.getTime(), pGrund));
		}
		TransactionHandler.save(lSpeichern);
	}
}
