package dan.finanz.interfaces.nexus;

import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;

/** Schnittstelle Nexus: ihr Exportformat ist nicht Teil dieses Programms, DanFactoryFibu bietet sie nicht an. */
public abstract class NexusFibu extends AbstractFibuInterface
{
	/**
	 * Abstract. The constructor only forwards the connection and Uebergabe type to the base class.
	 */
	protected NexusFibu(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
	{
		super(pDanConnection, pUebergabeTyp);
	}
}
