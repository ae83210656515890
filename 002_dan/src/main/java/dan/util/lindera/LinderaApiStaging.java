package dan.util.lindera;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.exceptionHandling.DanValidationException;

/**
 * Die Adresse der Lindera-API: Basis-URL aus der Einstellung lindera.url (Produktion oder Staging),
 * daran der Pfad der Anfrage und ggf. der Filter als Query.
 */
public class LinderaApiStaging {

	public static final String EINSTELLUNG_URL = "lindera.url";

	public String buildStagingUrl(String pUrlRequest, String pFilter) throws DanValidationException {
		String lBasis = SystemPropertiesHandler.getInstance().getProperty(EINSTELLUNG_URL);
		// A missing or blank setting stops with a validation error before any URL is built.
		if (lBasis == null || lBasis.trim().isEmpty()) {
			throw new DanValidationException("Die Adresse der Lindera-Schnittstelle (Einstellung " + EINSTELLUNG_URL + ") ist nicht eingestellt.");
		}
		lBasis = lBasis.trim();
		// Ensures a single slash after the base. For example, base "a/b" or "a/b/" with path "c"
		// both give "a/b/c".
		StringBuilder lUrl = new StringBuilder(lBasis.endsWith("/") ? lBasis : lBasis + "/");
		lUrl.append(pUrlRequest);
		// pFilter is appended as given. A null filter adds no "?".
		if (pFilter != null) {
			lUrl.append('?').append(pFilter);
		}
		return lUrl.toString();
	}
}
