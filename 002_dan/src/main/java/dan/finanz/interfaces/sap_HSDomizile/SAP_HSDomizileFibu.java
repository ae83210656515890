package dan.finanz.interfaces.sap_HSDomizile;

import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;

/** Schnittstelle SAP HS Domizile: ihr Exportformat ist nicht Teil dieses Programms, DanFactoryFibu bietet sie nicht an. */
public abstract class SAP_HSDomizileFibu extends AbstractFibuInterface
{
	/**
	 * Abstract with only a constructor; it adds nothing to AbstractFibuInterface.
	 */
	protected SAP_HSDomizileFibu(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
	{
		super(pDanConnection, pUebergabeTyp);
	}
}
