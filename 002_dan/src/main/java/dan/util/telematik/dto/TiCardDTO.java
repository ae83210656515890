/*
 * Mutable bean for one card: handle, CardType, terminal and slot ids, iccsn and holder name, each
 * with a plain getter and setter. No field is checked or derived, and all stay null until set.
 */
package dan.util.telematik.dto;

import dan.stammdaten.businessObjects.telematik.CardType;

/** Eine Karte, wie der TI-Service sie aus GetCards meldet */
public class TiCardDTO
{
	/**
	 * Stored exactly as given; this class never builds or parses the handle.
	 */
	private String iCardHandle;
	private CardType iCardType;
	private String iCtId;
	private String iSlotId;
	private String iIccsn;
	private String iCardHolderName;

	public String getCardHandle()
	{
		return iCardHandle;
	}

	public void setCardHandle(String pCardHandle)
	{
		iCardHandle = pCardHandle;
	}

	public CardType getCardType()
	{
		return iCardType;
	}

	public void setCardType(CardType pCardType)
	{
		iCardType = pCardType;
	}

	public String getCtId()
	{
		return iCtId;
	}

	public void setCtId(String pCtId)
	{
		iCtId = pCtId;
	}

	public String getSlotId()
	{
		return iSlotId;
	}

	public void setSlotId(String pSlotId)
	{
		iSlotId = pSlotId;
	}

	public String getIccsn()
	{
		return iIccsn;
	}

	public void setIccsn(String pIccsn)
	{
		iIccsn = pIccsn;
	}

	public String getCardHolderName()
	{
		return iCardHolderName;
	}

	public void setCardHolderName(String pCardHolderName)
	{
		iCardHolderName = pCardHolderName;
	}
}
