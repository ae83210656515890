/*
 * Chooses the accounting interface from the program set on the current client: that value is
 * mapped to FibuMetadata, compared with four known constants in turn, and the matching
 * implementation is built with the same connection and transfer type.
 */
package dan.controlling;

import dan.database.DanConnection;
import dan.exceptionHandling.DanValidationException;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.god.GODFibu;
import dan.finanz.interfaces.metadata.FibuMetadata;
import dan.finanz.interfaces.sap_AWOBraunschweig.SAP_AWOBraunschweigFibu;
import dan.finanz.interfaces.sap_Alloheim.SAP_AlloheimFibu;
import dan.finanz.interfaces.topfib.TopFibFibu;

/** Erzeugt die Fibu-Schnittstelle, die am aktuellen Mandanten eingestellt ist */
public class DanFactoryFibu
{
	public static AbstractFibuInterface getFibuInterface(DanConnection pConnection, String pUebergabeTyp) throws Exception
	{
		// The raw value is kept so that the error message can quote it.
		String lProgramm = pConnection.getCurrentMandant().getFibuProgramm();
		FibuMetadata lMetadata = FibuMetadata.getFibuMetadata(lProgramm);
		if (lMetadata == FibuMetadata.GOD_FIBU)
		{
			return new GODFibu(pConnection, pUebergabeTyp);
		}
		if (lMetadata == FibuMetadata.TOPFIB_FIBU)
		{
			return new TopFibFibu(pConnection, pUebergabeTyp);
		}
		if (lMetadata == FibuMetadata.SAP_ALLOHEIM_FIBU)
		{
			return new SAP_AlloheimFibu(pConnection, pUebergabeTyp);
		}
		if (lMetadata == FibuMetadata.SAP_AWO_BRAUNSCHWEIG_FIBU)
		{
			return new SAP_AWOBraunschweigFibu(pConnection, pUebergabeTyp);
		}
		// Reached when the metadata matches none of the four constants; the message repeats the
		// program value as configured.
		throw new DanValidationException("Für den Mandanten ist keine unterstützte Fibu-Schnittstelle eingestellt (" + lProgramm + ").");
	}
}
