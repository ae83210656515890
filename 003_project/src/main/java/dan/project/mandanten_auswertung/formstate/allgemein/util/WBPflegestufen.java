package dan.project.mandanten_auswertung.formstate.allgemein.util;

import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.util.PflegestufenTyp;
import dan.util.DanUtil;

import java.util.ArrayList;

/**
 * Eine Pflegestufe der Mandantenauswertung: die Pflegestufen aller Mandanten mit gleicher Nummer,
 * gleichem Typ und gleichem Aktuell-Kennzeichen; oder der Eintrag fuer "ohne Pflegestufe".
 */
public class WBPflegestufen
{
	/** Nummer des Eintrags "ohne Pflegestufe" (Teil der Schluessel der Auswertungen) */
	public static final String NUMMER_KEINE = "<ohne";

	private final String iNummer;
	private final PflegestufenTyp iTyp;
	private final boolean iAktuell;
	private final String iBezeichnung;
	private final ArrayList<Pflegestufe> iPflegestufenList = new ArrayList<Pflegestufe>();

	private WBPflegestufen(String pNummer, PflegestufenTyp pTyp, boolean pAktuell, String pBezeichnung)
	{
		iNummer = pNummer;
		iTyp = pTyp;
		iAktuell = pAktuell;
		iBezeichnung = pBezeichnung;
	}

	/** Der Eintrag fuer die Pflegestufe pPflegestufe (weitere gleiche kommen mit add hinzu) */
	public WBPflegestufen(Pflegestufe pPflegestufe)
	{
		// A null IsAktuell counts as not current.
		this(pPflegestufe.getNummer(), pPflegestufe.getTyp(), Boolean.TRUE.equals(pPflegestufe.getIsAktuell()), pPflegestufe.getBezeichnung());
		iPflegestufenList.add(pPflegestufe);
	}

	/** Der Eintrag "ohne Pflegestufe" */
	public static WBPflegestufen createKeine()
	{
		// No type, counted as current. It holds no Pflegestufen unless add is called on it, so
		// getPflegestufen gives an empty list for it.
		return new WBPflegestufen(NUMMER_KEINE, null, true, "ohne Pflegestufe");
	}

	/** Gehoert pPflegestufe zu diesem Eintrag? */
	public boolean isGleich(Pflegestufe pPflegestufe)
	{
		// Never matches the Keine entry, so no real Pflegestufe is merged into it. Number, type
		// and current flag must all be equal: number 3 current and number 3 old stay two entries.
		return !isKeine() && DanUtil.equals(iNummer, pPflegestufe.getNummer()) && iTyp == pPflegestufe.getTyp()
				&& iAktuell == Boolean.TRUE.equals(pPflegestufe.getIsAktuell());
	}

	public void add(Pflegestufe pPflegestufe)
	{
		iPflegestufenList.add(pPflegestufe);
	}

	public boolean isKeine()
	{
		// Only the number is checked, so a real Pflegestufe numbered "<ohne" would also count as
		// Keine.
		return NUMMER_KEINE.equals(iNummer);
	}

	public String getNummer()
	{
		return iNummer;
	}

	public PflegestufenTyp getTyp()
	{
		return iTyp;
	}

	public boolean isAktuell()
	{
		return iAktuell;
	}

	/** Die Pflegestufen dieses Eintrags beim Mandanten pMandant */
	public ArrayList<Pflegestufe> getPflegestufen(Mandant pMandant)
	{
		ArrayList<Pflegestufe> lList = new ArrayList<Pflegestufe>();
		for (Pflegestufe lPflegestufe : iPflegestufenList)
		{
			// Entries without a Mandant reference are skipped.
			Mandant lMandant = (Mandant) lPflegestufe.getValue("PFST_MAND_ID");
			if (lMandant != null && DanUtil.equals(lMandant.getId(), pMandant.getId()))
			{
				lList.add(lPflegestufe);
			}
		}
		return lList;
	}

	@Override
	public String toString()
	{
		return iBezeichnung;
	}
}
