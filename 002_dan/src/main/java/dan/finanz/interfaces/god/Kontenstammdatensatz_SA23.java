/*
 * Writes bank and payment terms record 23 for the preceding record 20: the bank account number in
 * 10 digits, the bank code in 8, a differing holder name in 27 characters and the payment days in
 * 3.
 */
package dan.finanz.interfaces.god;

/** Kontenstamm Bank und Zahlungskonditionen (23) zum vorangehenden Namenssatz */
public class Kontenstammdatensatz_SA23 extends GODSatz
{
	private Long iBankkontoNr;
	private Long iBankleitzahl;
	private String iAbweichenderKontoinhaber;
	private Long iZieltage;

	public Kontenstammdatensatz_SA23()
	{
		super("23");
	}

	public void setBankkontoNr(Long pBankkontoNr)
	{
		iBankkontoNr = pBankkontoNr;
	}

	public void setBankleitzahl(Long pBankleitzahl)
	{
		iBankleitzahl = pBankleitzahl;
	}

	public void setAbweichenderKontoinhaber(String pAbweichenderKontoinhaber)
	{
		iAbweichenderKontoinhaber = pAbweichenderKontoinhaber;
	}

	public void setZieltage(Long pZieltage)
	{
		iZieltage = pZieltage;
	}

	@Override
	protected void schreibeFelder(StringBuilder pSatz)
	{
		zahl(pSatz, iBankkontoNr, 10);
		zahl(pSatz, iBankleitzahl, 8);
		text(pSatz, iAbweichenderKontoinhaber, 27);
		// Zieltage above 999 throws IllegalArgumentException.
		zahl(pSatz, iZieltage, 3);
	}
}
