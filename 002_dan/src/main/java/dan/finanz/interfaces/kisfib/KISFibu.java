package dan.finanz.interfaces.kisfib;

import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;

/** Schnittstelle KIS: ihr Exportformat ist nicht Teil dieses Programms, DanFactoryFibu bietet sie nicht an. */
public abstract class KISFibu extends AbstractFibuInterface
{
	/**
	 * Abstract. The constructor only forwards the connection and Uebergabe type to the base class.
	 */
	protected KISFibu(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
	{
		super(pDanConnection, pUebergabeTyp);
	}
}
