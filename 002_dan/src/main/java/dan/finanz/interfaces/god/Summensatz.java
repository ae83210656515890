package dan.finanz.interfaces.god;

import dan.finanz.interfaces.util.FibuInterfacesUtils;
import dan.util.Money;

/** Summensatz (99): Anzahl der Saetze des Blocks (mit ihm selbst) und Summe der Betraege mit Vorzeichen */
public class Summensatz extends GODSatz
{
	private long iAnzahl;
	private Money iBetrag;

	public Summensatz()
	{
		super("99");
	}

	public void addAnzahl(int pAnzahl)
	{
		iAnzahl += pAnzahl;
	}

	public void addBetrag(Money pBetrag)
	{
		// The first amount is kept as passed, and later ones are added to it.
		iBetrag = iBetrag == null ? pBetrag : iBetrag.add(pBetrag);
	}

	@Override
	protected void schreibeFelder(StringBuilder pSatz)
	{
		// Layout: 2 + 6 + 1 + 14 = 23 characters. With no amounts added, the record ends in "+"
		// and 14 zeros.
		zahl(pSatz, iAnzahl, 6);
		text(pSatz, (iBetrag != null && iBetrag.isNegativ()) ? "-" : "+", 1);
		zahl(pSatz, iBetrag == null ? 0L : FibuInterfacesUtils.getWertAbsolutOhneDezimaltrennzeichen(iBetrag.getWert()), 14);
	}
}
