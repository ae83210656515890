package dan.finanz.interfaces.drk_brk;

import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;

/** Schnittstelle DRK/BRK: ihr Exportformat ist nicht Teil dieses Programms, DanFactoryFibu bietet sie nicht an. */
public abstract class DRK_BRK_Fibu extends AbstractFibuInterface
{
	/**
	 * Abstract. The constructor only forwards the connection and Uebergabe type to the base class.
	 */
	protected DRK_BRK_Fibu(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
	{
		super(pDanConnection, pUebergabeTyp);
	}
}
