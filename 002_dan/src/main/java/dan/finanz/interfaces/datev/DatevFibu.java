package dan.finanz.interfaces.datev;

import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;

/** Schnittstelle DATEV: ihr Exportformat ist nicht Teil dieses Programms, DanFactoryFibu bietet sie nicht an. */
public abstract class DatevFibu extends AbstractFibuInterface
{
	/**
	 * Abstract. The constructor only forwards the connection and Uebergabe type to the base class.
	 */
	protected DatevFibu(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
	{
		super(pDanConnection, pUebergabeTyp);
	}
}
