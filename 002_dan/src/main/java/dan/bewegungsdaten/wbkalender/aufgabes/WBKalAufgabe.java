package dan.bewegungsdaten.wbkalender.aufgabes;

import java.util.ArrayList;

import dan.stammdaten.businessObjects.Termine;
import dan.util.DanDate;

/** Die Aufgaben des Bewohnerkalenders in einem Zeitraum. */
public class WBKalAufgabe {

	/** Die Termine, die im Zeitraum [pVon, pBis] beginnen, als Aufgaben; null-Grenzen sind offen. */
	public static ArrayList<WBKalAufgabeTermine> getAufgabes(ArrayList<Termine> pTermine, DanDate pVon, DanDate pBis) {
		// Order follows pTermine; pTermine must not be null.
		ArrayList<WBKalAufgabeTermine> lAufgaben = new ArrayList<>();
		for (Termine lTermin : pTermine) {
			DanDate lBeginn = lTermin.getGueltigVon();
			// Terms without a start are skipped. Both bounds are inclusive: with pVon 1.3. and
			// pBis 31.3., a start on 31.3. is kept and one on 1.4. is not.
			if (lBeginn != null && (pVon == null || !lBeginn.isSmallerThan(pVon)) && (pBis == null || !lBeginn.isGreaterThan(pBis))) {
				lAufgaben.add(new WBKalAufgabeTermine(lTermin));
			}
		}
		return lAufgaben;
	}
}
