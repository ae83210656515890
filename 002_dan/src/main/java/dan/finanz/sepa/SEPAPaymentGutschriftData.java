/*
 * Collects the payment information block of a SEPA credit transfer: the payer name, IBAN, BIC, the
 * requested execution date and an ordered list of transactions. Transactions are appended through
 * addTransaktion. The count and control sum are computed from the list on every call, and
 * getIteratorTransaktionen yields the transactions in insertion order.
 */
package dan.finanz.sepa;

import dan.util.DanDate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

/** Zahlungsblock einer SEPA-Überweisung: Konto des Zahlers, Ausführungstermin und die Transaktionen */
public class SEPAPaymentGutschriftData
{
	private final SEPA_Version iVersion;
	private final String iPaymentInformationIdent;
	private final DanDate iGewuenschterAusfuehrungstermin;
	private final String iNameZahler;
	private final String iKontoZahlerIBAN;
	private final String iKreditinstitutZahlerBIC;
	/**
	 * This list grows only through addTransaktion and has no duplicate check, so a transaction
	 * added twice is counted and summed twice.
	 */
	private final ArrayList<SEPAGutschriftTransaktion> iTransaktionen = new ArrayList<SEPAGutschriftTransaktion>();

	public SEPAPaymentGutschriftData(SEPA_Version pVersion, String pPaymentInformationIdent, DanDate pAusfuehrungstermin, String pNameZahler,
		String pIBAN, String pBIC)
	{
		iVersion = pVersion;
		iPaymentInformationIdent = pPaymentInformationIdent;
		iGewuenschterAusfuehrungstermin = pAusfuehrungstermin;
		iNameZahler = pNameZahler;
		iKontoZahlerIBAN = pIBAN;
		iKreditinstitutZahlerBIC = pBIC;
	}

	public void addTransaktion(SEPAGutschriftTransaktion pTransaktion)
	{
		iTransaktionen.add(pTransaktion);
	}

	public SEPA_Version getVersion()
	{
		return iVersion;
	}

	public String getPaymentInformationIdent()
	{
		return iPaymentInformationIdent;
	}

	public Integer getNrTransaktionen()
	{
		return iTransaktionen.size();
	}

	public String getControlSumAsString()
	{
		// Adds the unrounded amounts and rounds once at the end: 1.005 + 2.004 = 3.009 gives 3.01,
		// and an empty list gives 0.00.
		BigDecimal lSumme = BigDecimal.ZERO;
		for (SEPAGutschriftTransaktion lTransaktion : iTransaktionen)
		{
			lSumme = lSumme.add(lTransaktion.getBetrag());
		}
		return SEPAHelper.toBetragString(lSumme);
	}

	public String getGewuenschterAusfuehrungsterminAsString()
	{
		// Only the date is written here, and the time of day is dropped.
		return iGewuenschterAusfuehrungstermin.toFreeFormatString("yyyy-MM-dd");
	}

	public String getNameZahler()
	{
		return iNameZahler;
	}

	public String getKontoZahlerIBAN()
	{
		return iKontoZahlerIBAN;
	}

	public String getKreditinstitutZahlerBIC()
	{
		return iKreditinstitutZahlerBIC;
	}

	public Iterator<SEPAGutschriftTransaktion> getIteratorTransaktionen()
	{
		return iTransaktionen.iterator();
	}
}
