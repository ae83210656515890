package dan.finanz.interfaces;

import dan.stammdaten.businessObjects.Person;

/**
 * Ein Debitorenkonto, das beim Export mitgegeben wird: die Person (Bewohner, Angehoeriger, Kostentraeger ...) unter
 * ihrer Kontonummer fuer einen Bewohner. Neu: die Person wurde noch nie exportiert; abweichende Debitorennummer: die
 * Nummer stammt aus der Beziehung zum Bewohner; abweichende Stammdaten: das Konto gehoert nicht dem
 * Rechnungsempfaenger.
 */
public class Personenkonto
{
	private final Person iPerson;
	private final Long iKontonummer;
	private final Long iBewohnerId;
	private final boolean iNewKonto;
	private final boolean iAbweichendeStammdaten;
	private final boolean iAbweichendeDebitorenNummer;

	/**
	 * All fields are final, so the three flags cannot change after construction.
	 */
	public Personenkonto(Person pPerson, Long pKontonummer, Long pBewohnerId, boolean pNewKonto, boolean pAbweichendeStammdaten,
		boolean pAbweichendeDebitorenNummer)
	{
		iPerson = pPerson;
		iKontonummer = pKontonummer;
		iBewohnerId = pBewohnerId;
		iNewKonto = pNewKonto;
		iAbweichendeStammdaten = pAbweichendeStammdaten;
		iAbweichendeDebitorenNummer = pAbweichendeDebitorenNummer;
	}

	public Person getPerson()
	{
		return iPerson;
	}

	/** Die Person, deren Anschrift das Konto traegt */
	public Person getAdressPerson()
	{
		return iPerson;
	}

	public Long getKontonummer()
	{
		return iKontonummer;
	}

	public Long getBewohnerId()
	{
		return iBewohnerId;
	}

	public boolean isNewKonto()
	{
		return iNewKonto;
	}

	public boolean isAbweichendeStammdaten()
	{
		return iAbweichendeStammdaten;
	}

	public boolean isAbweichendeDebitorenNummer()
	{
		return iAbweichendeDebitorenNummer;
	}

	/** Schluessel des Kontos: Kontonummer und Person (eine Nummer aus einer Beziehung gilt je Person) */
	public String getHashMapId()
	{
		// Example: Kontonummer 10234 and person id 77 give "10234#77". One number used by two
		// persons gives two keys. A null Kontonummer gives "null#77", and a null person throws.
		return iKontonummer + "#" + iPerson.getId();
	}
}
