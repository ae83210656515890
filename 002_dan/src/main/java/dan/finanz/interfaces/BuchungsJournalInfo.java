package dan.finanz.interfaces;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Rechnung;

/**
 * Eine exportierte Buchung fuer das Buchungsjournal: das gebuchte Objekt (Rechnungsposition, Steuerposition, Zahlung,
 * Verwahrgeld- oder Kassenbuchposition), die Rechnung, das Gegenkonto und das Debitoren- bzw. Kreditorenkonto.
 */
public class BuchungsJournalInfo
{
	private final BusinessObject iBuchungsObjekt;
	private final Rechnung iRechnung;
	/**
	 * Only the counter account can change after construction; everything else is fixed.
	 */
	private Long iGegenkontoNr;
	private final Long iKontoNr;

	public BuchungsJournalInfo(BusinessObject pBuchungsObjekt, Rechnung pRechnung, Long pGegenkontoNr, Long pKontoNr)
	{
		iBuchungsObjekt = pBuchungsObjekt;
		iRechnung = pRechnung;
		iGegenkontoNr = pGegenkontoNr;
		iKontoNr = pKontoNr;
	}

	public BusinessObject getBuchungsObjekt()
	{
		return iBuchungsObjekt;
	}

	public Rechnung getRechnung()
	{
		return iRechnung;
	}

	public Long getGegenkontoNr()
	{
		return iGegenkontoNr;
	}

	public void setGegenkontoNr(Long pGegenkontoNr)
	{
		iGegenkontoNr = pGegenkontoNr;
	}

	public Long getKontoNr()
	{
		return iKontoNr;
	}
}
