/*
 * Mutable holder that the billing mask fills and the billing run and its controller read. The
 * Boolean flags may be set to null, and every flag getter turns null into false through
 * Boolean.TRUE.equals. Without any setter call, both resident lists are empty, the cost-bearer
 * selection is ALLE, all flags are false and both id maps are null, which means all care types and
 * all billing runs.
 */
package dan.finanz.abrechnung;

import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanDate;
import dan.util.KostentraegerSammel;

import java.util.ArrayList;
import java.util.HashMap;

/** Die Angaben eines Abrechnungslaufs aus der Maske Abrechnung. */
public class AbrechnungData
{
	private ArrayList<Bewohner> iBewohner = new ArrayList<>();
	private ArrayList iAllBewohner = new ArrayList();
	private DanDate iAbrechnungVon;
	/**
	 * Dates have no default; the controller stops when the invoice date is null and formats both
	 * period dates in its confirmation, so the panel must set them first.
	 */
	private DanDate iAbrechnungBis;
	private DanDate iRechnungsDatum;
	/**
	 * ALLE as the default means a new run covers every cost-bearer kind.
	 */
	private KostentraegerSammel iKostentraegerSammel = KostentraegerSammel.ALLE;
	private Boolean iEineRechnungProMonat = Boolean.FALSE;
	private Boolean iProRechnungslaufEineRechnung = Boolean.FALSE;
	private Boolean iProBudgetEineRechnung = Boolean.FALSE;
	private Boolean iSeparateRechnungFuer43cSGBXI = Boolean.FALSE;
	private Boolean iLeistungsnachweisDruckenErwuenscht = Boolean.FALSE;
	/**
	 * Raw maps used only for their keys, the ids; this class never reads the values.
	 */
	private HashMap iSollPflegeartenIds;
	private HashMap iSollRechnungslaufIds;
	private boolean iPruefRuecksetzenErlaubt;
	private boolean iAutomatik;

	/** Die abzurechnenden Bewohner */
	public ArrayList<Bewohner> getBewohner()
	{
		return iBewohner;
	}

	public void setBewohner(ArrayList<Bewohner> pBewohner)
	{
		// Stores the given list itself, so later changes the caller makes to it are visible to the
		// run.
		iBewohner = pBewohner;
	}

	public void setAllBewohner(ArrayList pAllBewohner)
	{
		iAllBewohner = pAllBewohner;
	}

	public DanDate getAbrechnungVon()
	{
		return iAbrechnungVon;
	}

	public void setAbrechnungVon(DanDate pAbrechnungVon)
	{
		iAbrechnungVon = pAbrechnungVon;
	}

	public DanDate getAbrechnungBis()
	{
		return iAbrechnungBis;
	}

	public void setAbrechnungBis(DanDate pAbrechnungBis)
	{
		iAbrechnungBis = pAbrechnungBis;
	}

	public DanDate getRechnungsDatum()
	{
		return iRechnungsDatum;
	}

	public void setRechnungsDatum(DanDate pRechnungsDatum)
	{
		iRechnungsDatum = pRechnungsDatum;
	}

	public KostentraegerSammel getKostentraegerSammel()
	{
		return iKostentraegerSammel;
	}

	public void setKostentraegerSammel(KostentraegerSammel pKostentraegerSammel)
	{
		iKostentraegerSammel = pKostentraegerSammel;
	}

	public boolean isEineRechnungProMonat()
	{
		// Null-safe: a flag set to null reads as false.
		return Boolean.TRUE.equals(iEineRechnungProMonat);
	}

	public void setEineRechnungProMonat(Boolean pWert)
	{
		iEineRechnungProMonat = pWert;
	}

	public boolean isProRechnungslaufEineRechnung()
	{
		return Boolean.TRUE.equals(iProRechnungslaufEineRechnung);
	}

	public void setProRechnungslaufEineRechnung(Boolean pWert)
	{
		iProRechnungslaufEineRechnung = pWert;
	}

	public boolean isProBudgetEineRechnung()
	{
		return Boolean.TRUE.equals(iProBudgetEineRechnung);
	}

	public void setProBudgetEineRechnung(Boolean pWert)
	{
		iProBudgetEineRechnung = pWert;
	}

	public boolean isSeparateRechnungFuer43cSGBXI()
	{
		return Boolean.TRUE.equals(iSeparateRechnungFuer43cSGBXI);
	}

	public void setSeparateRechnungFuer43cSGBXI(Boolean pWert)
	{
		iSeparateRechnungFuer43cSGBXI = pWert;
	}

	public boolean isLeistungsnachweisDruckenErwuenscht()
	{
		return Boolean.TRUE.equals(iLeistungsnachweisDruckenErwuenscht);
	}

	public void setLeistungsnachweisDruckenErwuenscht(Boolean pWert)
	{
		iLeistungsnachweisDruckenErwuenscht = pWert;
	}

	/** Die Ids der abzurechnenden Pflegearten (als Schluessel); null: alle */
	public HashMap getSollPflegeartenIds()
	{
		return iSollPflegeartenIds;
	}

	public void setSollPflegeartenIds(HashMap pIds)
	{
		iSollPflegeartenIds = pIds;
	}

	/** Die Ids der abzurechnenden Rechnungslaeufe (als Schluessel); null: alle */
	public HashMap getSollRechnungslaufIds()
	{
		return iSollRechnungslaufIds;
	}

	public void setSollRechnungslaufIds(HashMap pIds)
	{
		iSollRechnungslaufIds = pIds;
	}

	/** Duerfen die Pruefzeitraeume der Bewohner nach dem Lauf zurueckgesetzt werden (alles ausgewaehlt)? */
	public boolean isPruefRuecksetzenErlaubt()
	{
		// A plain boolean with the default false, so resetting review periods has to be allowed
		// explicitly.
		return iPruefRuecksetzenErlaubt;
	}

	public void setPruefRuecksetzenErlaubt(boolean pErlaubt)
	{
		iPruefRuecksetzenErlaubt = pErlaubt;
	}

	/** Automatisch rueckwirkend: je Bewohner ab seinem fruehesten Pruefzeitraum */
	public boolean isAutomatik()
	{
		// In automatic mode the controller's confirmation shows the end month as the start of the
		// period.
		return iAutomatik;
	}

	public void setAutomatik(boolean pAutomatik)
	{
		iAutomatik = pAutomatik;
	}
}
