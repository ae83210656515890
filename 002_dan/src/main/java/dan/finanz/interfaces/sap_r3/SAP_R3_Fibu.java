package dan.finanz.interfaces.sap_r3;

import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;

/** Schnittstelle SAP R/3: ihr Exportformat ist nicht Teil dieses Programms, DanFactoryFibu bietet sie nicht an. */
public abstract class SAP_R3_Fibu extends AbstractFibuInterface
{
	/**
	 * Abstract with only a constructor; adds nothing to AbstractFibuInterface.
	 */
	protected SAP_R3_Fibu(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
	{
		super(pDanConnection, pUebergabeTyp);
	}
}
