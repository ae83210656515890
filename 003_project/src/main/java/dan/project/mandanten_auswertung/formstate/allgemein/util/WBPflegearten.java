/*
 * Holds one Pflegeart name together with the rows of that name across Mandanten. The handler fills
 * the list through getPflegeartenList, and getPflegearten picks out the rows of one Mandant.
 */
package dan.project.mandanten_auswertung.formstate.allgemein.util;

import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.util.DanUtil;

import java.util.ArrayList;

/** Eine Pflegeart der Mandantenauswertung: die Pflegearten gleicher Bezeichnung aller Mandanten. */
public class WBPflegearten
{
	private final String iBezeichnung;
	private final ArrayList<Pflegeart> iPflegeartenList = new ArrayList<Pflegeart>();

	public WBPflegearten(String pBezeichnung)
	{
		iBezeichnung = pBezeichnung;
	}

	public String getBezeichnung()
	{
		return iBezeichnung;
	}

	public ArrayList<Pflegeart> getPflegeartenList()
	{
		// Returns the live list, not a copy; the handler adds rows through it.
		return iPflegeartenList;
	}

	/** Die Pflegearten dieser Bezeichnung beim Mandanten pMandant */
	public ArrayList<Pflegeart> getPflegearten(Mandant pMandant)
	{
		ArrayList<Pflegeart> lList = new ArrayList<Pflegeart>();
		for (Pflegeart lPflegeart : iPflegeartenList)
		{
			// The owning Mandant is read from the PFLA_MAND_ID value, and rows without one never
			// match. Ids are compared with DanUtil.equals.
			Mandant lMandant = (Mandant) lPflegeart.getValue("PFLA_MAND_ID");
			if (lMandant != null && DanUtil.equals(lMandant.getId(), pMandant.getId()))
			{
				lList.add(lPflegeart);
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
