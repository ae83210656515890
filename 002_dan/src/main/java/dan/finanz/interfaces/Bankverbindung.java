/*
 * Value holder for a bank connection with SEPA direct-debit mandate data: bank, account holder,
 * whether direct debit is allowed, IBAN, mandate reference and date, and direct-debit type. All
 * fields are final and set once by the constructor. The constructor checks nothing, so null values
 * and unchecked IBANs are stored and returned exactly as given.
 */
package dan.finanz.interfaces;

import dan.stammdaten.businessObjects.Bank;
import dan.util.DanDate;
import dan.util.lastschrift.LastschriftTyp;

/** Die Bankverbindung eines Debitors mit seinem SEPA-Lastschriftmandat */
public class Bankverbindung
{
	private final Bank iBank;
	private final String iKontoinhaber;
	private final boolean iLastschriftErlaubt;
	private final String iIban;
	private final String iMandatsreferenz;
	private final DanDate iMandatsDatum;
	private final LastschriftTyp iLastschriftTyp;

	public Bankverbindung(Bank pBank, String pKontoinhaber, boolean pLastschriftErlaubt, String pIban, String pMandatsreferenz, DanDate pMandatsDatum,
		LastschriftTyp pLastschriftTyp)
	{
		iBank = pBank;
		iKontoinhaber = pKontoinhaber;
		iLastschriftErlaubt = pLastschriftErlaubt;
		iIban = pIban;
		iMandatsreferenz = pMandatsreferenz;
		iMandatsDatum = pMandatsDatum;
		iLastschriftTyp = pLastschriftTyp;
	}

	public Bank getBank()
	{
		return iBank;
	}

	public String getKontoinhaber()
	{
		return iKontoinhaber;
	}

	public boolean isLastschriftErlaubt()
	{
		return iLastschriftErlaubt;
	}

	public String getIban()
	{
		return iIban;
	}

	public String getMandatsreferenz()
	{
		return iMandatsreferenz;
	}

	public DanDate getMandatsDatum()
	{
		return iMandatsDatum;
	}

	public LastschriftTyp getLastschriftTyp()
	{
		return iLastschriftTyp;
	}
}
