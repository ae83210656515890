/*
 * Immutable snapshot of a TiAufrufKontext. The constructor reads the mandant, client system and
 * workplace strings by key and, optionally, the id of the connector configuration stored under
 * KCTX_KNCF_ID; the getters only expose these copies.
 */
package dan.util.telematik.dto;

import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.stammdaten.businessObjects.telematik.konnektor.TiKonnektorConfiguration;

/**
 * Der Aufrufkontext als Inhalt einer Anfrage an den TI-Service (ab Version 1.2.0.0); mit
 * pMitKonnektor auch die Konnektor-Konfiguration, ueber die der TI-Service den Konnektor anspricht.
 */
public class TiAufrufKontextDTO
{
	private final String iMandant;
	private final String iClientSystem;
	private final String iArbeitsplatz;
	private final Long iKonnektorConfigurationId;

	public TiAufrufKontextDTO(TiAufrufKontext pKontext, boolean pMitKonnektor)
	{
		iMandant = (String) pKontext.getValue("MANDANT");
		iClientSystem = (String) pKontext.getValue("CLIENTSYSTEM");
		iArbeitsplatz = (String) pKontext.getValue("ARBEITSPLATZ");
		TiKonnektorConfiguration lKonnektor = (TiKonnektorConfiguration) pKontext.getValue(TiAufrufKontext.KCTX_KNCF_ID);
		// Example: with pMitKonnektor false, or with no configuration in the context, the id is
		// null; with true and a configuration present, it is that configuration's getId().
		iKonnektorConfigurationId = pMitKonnektor && lKonnektor != null ? lKonnektor.getId() : null;
	}

	public String getMandant()
	{
		return iMandant;
	}

	public String getClientSystem()
	{
		return iClientSystem;
	}

	public String getArbeitsplatz()
	{
		return iArbeitsplatz;
	}

	public Long getKonnektorConfigurationId()
	{
		return iKonnektorConfigurationId;
	}
}
