package dan.finanz.dta.model;

import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.DTA_Annahmestelle;
import dan.stammdaten.businessObjects.DTA_Kostentraeger;
import dan.stammdaten.businessObjects.Mandant;

import java.util.ArrayList;

/** Daten fuer den Export im Datentraegeraustausch. */
public class DTA_ExportModel
{
	/**
	 * Die Annahmestelle (mit Test- und Echtbetrieb) der im Eintrag pKostentraeger verknuepften Stelle; null, wenn
	 * keine hinterlegt ist. Die Annahmestellen gelten fuer alle Mandanten; pMandant ist der exportierende.
	 */
	public static DTA_Annahmestelle getAnnahmestelle(DTA_Kostentraeger pKostentraeger, Mandant pMandant) throws Exception
	{
		// Without a partner IK there is nothing to look up.
		if (pKostentraeger.getInstituskennzeichen() == null)
			return null;
		QueryDefinition lQuery = new QueryDefinition(DTA_Annahmestelle.class);
		lQuery.setWhereClause(DTA_Annahmestelle.DTAA_IK + " = ?", pKostentraeger.getInstituskennzeichen());
		ArrayList<DTA_Annahmestelle> lStellen = lQuery.executeQuery();
		// If several stations share an IK, the first one returned is taken. No order is set.
		return lStellen.isEmpty() ? null : lStellen.get(0);
	}
}
