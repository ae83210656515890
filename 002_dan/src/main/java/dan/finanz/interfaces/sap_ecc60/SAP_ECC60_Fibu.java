package dan.finanz.interfaces.sap_ecc60;

import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;

/** Schnittstelle SAP ECC 6.0: ihr Exportformat ist nicht Teil dieses Programms, DanFactoryFibu bietet sie nicht an. */
public abstract class SAP_ECC60_Fibu extends AbstractFibuInterface
{
	/**
	 * Abstract with only a constructor; it adds nothing to AbstractFibuInterface.
	 */
	protected SAP_ECC60_Fibu(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
	{
		super(pDanConnection, pUebergabeTyp);
	}
}
