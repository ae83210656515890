package dan.stammdaten.businessObjects;

import dan.util.DanDate;

import java.util.ArrayList;
import java.util.StringJoiner;

/** Die Arten der Antraege eines Bewohners, wie sie ihm angezeigt werden */
public final class Antragsart {

	private Antragsart() {
	}

	/**
	 * Die offenen (noch nicht genehmigten) Antraege des Bewohners: [0] kurz ihre Arten, [1] je Antrag
	 * Art und Antragsdatum; ohne offene Antraege zwei leere Texte.
	 */
	public static String[] queryOffeneAntragString(Bewohner pBewohner) throws Exception {
		ArrayList<Antrag> lAntraege = Antrag.queryOffeneAntraege(pBewohner);
		StringJoiner lKurz = new StringJoiner(", ");
		StringJoiner lLang = new StringJoiner("\n");
		for (Antrag lAntrag : lAntraege) {
			// Both texts list the applications in query order, which is by application date. An
			// application without a date keeps its type but gets no date suffix.
			lKurz.add(String.valueOf(lAntrag.getTyp()));
			DanDate lBeantragt = lAntrag.getBeantragtAm();
			lLang.add(lAntrag.getTyp() + (lBeantragt == null ? "" : " (beantragt am " + lBeantragt.toDateString() + ")"));
		}
		return new String[] { lKurz.toString(), lLang.toString() };
	}
}
