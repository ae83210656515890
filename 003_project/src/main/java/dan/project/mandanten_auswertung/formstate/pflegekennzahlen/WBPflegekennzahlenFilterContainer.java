package dan.project.mandanten_auswertung.formstate.pflegekennzahlen;

import dan.project.mandanten_auswertung.formstate.allgemein.WBMandantenAuswertungFilterContainer;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBPflegearten;
import dan.stammdaten.businessObjects.BB_Konfig_Einstellungen;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanDate;
import dan.util.Uhr;

/**
 * Filter der Pflegekennzahlen: Mandanten und Pflegearten aus den Einstellungen einer gespeicherten
 * Konfiguration (Schluessel MANDANT mit der ID, PFLEGEART mit der Bezeichnung); Stichtag ist das
 * Bis-Datum, ohne es heute.
 */
public class WBPflegekennzahlenFilterContainer extends WBMandantenAuswertungFilterContainer
{
	public static final String EINSTELLUNG_MANDANT = "MANDANT";
	public static final String EINSTELLUNG_PFLEGEART = "PFLEGEART";

	/**
	 * Unlike reset, this keeps the dates.
	 */
	public void clearListen()
	{
		getSelektierteMandanten().clear();
		getSelektiertePflegearten().clear();
	}

	/** Uebernimmt die Einstellung pEinstellung; pErsetzen: sie ersetzt die bisherige Auswahl ihrer Art */
	public void setFiltereinstellungen(BB_Konfig_Einstellungen pEinstellung, boolean pErsetzen) throws Exception
	{
		// Other keys are ignored.
		if (EINSTELLUNG_MANDANT.equals(pEinstellung.getSchluessel()))
		{
			if (pErsetzen)
			{
				getSelektierteMandanten().clear();
			}
			// The value must be a numeric Mandant ID, else Long.valueOf throws
			// NumberFormatException. Without pErsetzen the same Mandant can be added twice.
			getSelektierteMandanten().add((Mandant) BusinessObjectUtil.getBusinessObject(Long.valueOf(pEinstellung.getWert()), Mandant.class));
		}
		else if (EINSTELLUNG_PFLEGEART.equals(pEinstellung.getSchluessel()))
		{
			if (pErsetzen)
			{
				getSelektiertePflegearten().clear();
			}
			// The entry holds only the Bezeichnung; its Pflegeart list starts empty.
			getSelektiertePflegearten().add(new WBPflegearten(pEinstellung.getWert()));
		}
	}

	public DanDate getStichtag()
	{
		return getBisDatum() != null ? getBisDatum() : Uhr.getTime();
	}
}
