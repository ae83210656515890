/*
 * Holds the group header values. Message id, creation time and initiating party name are fixed at
 * construction, while the transaction count and control sum are read from the payment block on
 * each call, so transactions added later are still counted.
 */
package dan.finanz.sepa;

import dan.util.DanDate;

/** Angaben für den Kopf (GrpHdr); Anzahl und Summe kommen aus dem Zahlungsblock */
public class SEPAHeaderInfo
{
	private final String iMessageId;
	private final DanDate iCreationDateTime;
	private final String iMandantenbezeichnung;
	private final SEPAPaymentGutschriftData iPaymentData;

	public SEPAHeaderInfo(String pMessageId, DanDate pCreationDateTime, String pMandantenbezeichnung, SEPAPaymentGutschriftData pPaymentData)
	{
		iMessageId = pMessageId;
		iCreationDateTime = pCreationDateTime;
		iMandantenbezeichnung = pMandantenbezeichnung;
		iPaymentData = pPaymentData;
	}

	public String getMessageId()
	{
		return iMessageId;
	}

	public String getCreationDateTimeAsISOString()
	{
		// Formats with an ISO-style pattern: a literal T between date and time, whole seconds and
		// no time zone.
		return iCreationDateTime.toFreeFormatString("yyyy-MM-dd'T'HH:mm:ss");
	}

	public Integer getNumberTransactions()
	{
		return iPaymentData.getNrTransaktionen();
	}

	public String getControlSumAsString()
	{
		return iPaymentData.getControlSumAsString();
	}

	public String getMandatenbzeichnung()
	{
		return iMandantenbezeichnung;
	}
}
