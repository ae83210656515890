package dan.database.batch.abrechnung;

import dan.stammdaten.businessObjects.Pflegeart;

/** Liefert Pflegearten ueber ihre ID aus einem Cache (Abrechnung, Rechnungsdruck). */
public interface PflegeartCacheInterface
{
	/**
	 * May return null; AbrechnungsCache does so for a null id.
	 */
	Pflegeart getPflegeart(Long pId) throws Exception;
}
