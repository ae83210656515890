package dan.finanz.interfaces.gdi;

import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;

/** Schnittstelle GDI: ihr Exportformat ist nicht Teil dieses Programms, DanFactoryFibu bietet sie nicht an. */
public abstract class GDIFibu extends AbstractFibuInterface
{
	/**
	 * Abstract. The constructor only forwards the connection and Uebergabe type to the base class.
	 */
	protected GDIFibu(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
	{
		super(pDanConnection, pUebergabeTyp);
	}
}
