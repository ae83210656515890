package dan.util.telematik;

import dan.stammdaten.businessObjects.telematik.CardType;
import dan.stammdaten.businessObjects.telematik.TiCard;
import dan.stammdaten.businessObjects.telematik.konnektor.PinStatus;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Der PIN-Status der SMC-B und HBA am Arbeitsplatz, abgefragt im Aufrufkontext getAufrufKontext()
 * (null, wenn es an diesem Arbeitsplatz keinen gibt).
 */
public class TiStatus
{
	private final TiAufrufKontext iAufrufKontext;
	/**
	 * Only SMCB and HBA get a map, so any other card type reads as null. LinkedHashMap keeps the
	 * cards in the order they were added.
	 */
	private final HashMap<CardType, LinkedHashMap<TiCard, PinStatus>> iCardStatus = new HashMap<>();

	public TiStatus(TiAufrufKontext pAufrufKontext)
	{
		iAufrufKontext = pAufrufKontext;
		iCardStatus.put(CardType.SMCB, new LinkedHashMap<>());
		iCardStatus.put(CardType.HBA, new LinkedHashMap<>());
	}

	public TiAufrufKontext getAufrufKontext()
	{
		return iAufrufKontext;
	}

	/** Die Karten des Typs mit ihrem PIN-Status; null fuer einen Typ, dessen PIN nicht abgefragt wird */
	public Map<TiCard, PinStatus> getCardStatusByCardType(CardType pCardType)
	{
		return iCardStatus.get(pCardType);
	}

	void addCardStatus(TiCard pCard, PinStatus pPinStatus)
	{
		// The card's _TYPE value picks the map. A card of another type finds null here, and the
		// put throws a NullPointerException. Adding the same card again replaces its status but
		// keeps its position.
		iCardStatus.get(pCard.getValue("_TYPE")).put(pCard, pPinStatus);
	}
}
