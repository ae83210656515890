package dan.database.batch.abrechnung;

import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.util.DanDate;

/**
 * Eine nur fuer die Abrechnung gebildete Aufnahmehistorie fuer die Tage nach einer Entlassung im Vormonat, an denen
 * nach dem Entlassungsgrund noch berechnet wird; sie hat die Pflegeart der vorigen Historie.
 */
public class NachEntlassungsHistorie extends Aufnahmehistorie
{
	/** Letzter Anwesenheitstag im Vormonat */
	protected DanDate iEntlasstagVormonat;

	/**
	 * @param pLeistungsplanung die Planung des Monats, fuer den die Historie gebildet wird
	 * @param pId Id (die Historie wird nicht gespeichert: null)
	 */
	public NachEntlassungsHistorie(Leistungsplanung pLeistungsplanung, Long pId)
	{
		super(pId);
		// The history belongs to the resident of the given planning. iEntlasstagVormonat stays
		// null until it is assigned.
		setBewohner(pLeistungsplanung.getBewohner());
	}
}
