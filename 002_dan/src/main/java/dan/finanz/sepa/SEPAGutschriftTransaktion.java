/*
 * Holds one credit transfer as fixed values set once in the constructor: the payer reference,
 * amount, payee name, IBAN, BIC and remittance text.
 */
package dan.finanz.sepa;

import java.math.BigDecimal;

/** Eine Überweisung an einen Zahlungsempfänger */
public class SEPAGutschriftTransaktion
{
	private final String iRefZahler;
	private final BigDecimal iBetrag;
	private final String iNameZahlungsempfaenger;
	private final String iKontoZahlungsempfaengerIBAN;
	private final String iKreditInstZahlungsempfaengerBIC;
	private final String iVerwendungszweck;

	public SEPAGutschriftTransaktion(String pRefZahler, BigDecimal pBetrag, String pNameZahlungsempfaenger, String pIBAN, String pBIC,
		String pVerwendungszweck)
	{
		iRefZahler = pRefZahler;
		iBetrag = pBetrag;
		iNameZahlungsempfaenger = pNameZahlungsempfaenger;
		iKontoZahlungsempfaengerIBAN = pIBAN;
		iKreditInstZahlungsempfaengerBIC = pBIC;
		iVerwendungszweck = pVerwendungszweck;
	}

	public String getRefZahler()
	{
		return iRefZahler;
	}

	/**
	 * This getter is package-private because SEPAPaymentGutschriftData adds these unrounded
	 * amounts for the control sum and rounds only the total.
	 */
	BigDecimal getBetrag()
	{
		return iBetrag;
	}

	/**
	 * Uses two decimals, rounded half up, with a dot separator: 12.345 becomes 12.35 and 5 becomes
	 * 5.00.
	 */
	public String getBeauftragterBetragAsString()
	{
		return SEPAHelper.toBetragString(iBetrag);
	}

	public String getNameZahlungsemfaenger()
	{
		return iNameZahlungsempfaenger;
	}

	public String getKontoZahlungsempfaengerIBAN()
	{
		return iKontoZahlungsempfaengerIBAN;
	}

	public String getKreditInstZahlungsempfaengerBIC()
	{
		return iKreditInstZahlungsempfaengerBIC;
	}

	public String getVerwendungszweck()
	{
		return iVerwendungszweck;
	}
}
