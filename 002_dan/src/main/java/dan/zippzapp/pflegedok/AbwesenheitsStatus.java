package dan.zippzapp.pflegedok;

import java.util.ArrayList;

import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanDate;

/**
 * Die Abwesenheiten eines Bewohners in einem Zeitraum als Text: eine Kopfzeile (erste Abwesenheit)
 * und eine Zeile je Abwesenheit (HTML-Zeilenumbrueche). Ohne Abwesenheit sind beide Texte null.
 */
public class AbwesenheitsStatus {

	private String iMessageHeaderText;
	private String iLabelText;

	public AbwesenheitsStatus(DanDate pVon, DanDate pBis, Bewohner pBewohner) throws Exception {
		ArrayList<Abwesenheit> lListe = Abwesenheit.queryAbwesenheitenMitZeit(pBewohner.getId(), pVon, pBis);
		for (Abwesenheit lAbwesenheit : lListe) {
			// An absence without a reason is shown as "Abwesend".
			String lGrund = lAbwesenheit.getAbwesenheitsgrund() == null ? "Abwesend" : lAbwesenheit.getAbwesenheitsgrund().toString();
			String lZeile = lGrund + " vom " + text(lAbwesenheit.getAbwesendVon()) + " bis " + text(lAbwesenheit.getAbwesendBis());
			if (iMessageHeaderText == null) {
				iMessageHeaderText = lZeile;
				iLabelText = lZeile;
			} else {
				iLabelText += "<br>" + lZeile;
			}
		}
	}

	private static String text(DanDate pDatum) {
		// A missing start or end prints as "offen".
		return pDatum == null ? "offen" : pDatum.toDateHourMinuteString();
	}

	public String getMessageHeaderText() {
		return iMessageHeaderText;
	}

	public String getLabelText() {
		return iLabelText;
	}
}
