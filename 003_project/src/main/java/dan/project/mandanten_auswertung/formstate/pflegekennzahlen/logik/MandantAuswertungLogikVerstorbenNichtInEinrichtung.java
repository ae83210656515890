package dan.project.mandanten_auswertung.formstate.pflegekennzahlen.logik;

/** Kachel: Bewohner, die in den 30 Tagen bis zum Stichtag waehrend einer Abwesenheit (z.B. im Krankenhaus) verstorben sind */
public class MandantAuswertungLogikVerstorbenNichtInEinrichtung extends MandantAuswertungLogikVerstorbenInEinrichtung
{
	public MandantAuswertungLogikVerstorbenNichtInEinrichtung(long pID, long pSortNr, String pBezeichnung)
	{
		super(pID, pSortNr, pBezeichnung);
	}

	@Override
	protected boolean isInEinrichtungGezaehlt()
	{
		// Flips the absence test of the parent class, so only deaths during an absence are
		// counted.
		return false;
	}
}
