package dan.finanz.interfaces.OnlineFactoring;

import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;

/** Uebergabe an das Online-Factoring: ihr Exportformat ist nicht Teil dieses Programms, DanFactoryFibu bietet sie nicht an. */
public abstract class OnlineFactoringFibu extends AbstractFibuInterface
{
	/**
	 * Abstract, so only a subclass can be created. The constructor only forwards the connection
	 * and Uebergabe type.
	 */
	protected OnlineFactoringFibu(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
	{
		super(pDanConnection, pUebergabeTyp);
	}
}
