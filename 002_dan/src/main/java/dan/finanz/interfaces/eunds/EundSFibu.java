package dan.finanz.interfaces.eunds;

import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.stammdaten.businessObjects.TransactionIdentification;

/** Schnittstelle E&S (Datei oder online in die Tabelle TERMDAS): ihr Exportformat ist nicht Teil dieses Programms, DanFactoryFibu bietet sie nicht an. */
public abstract class EundSFibu extends AbstractFibuInterface
{
	/**
	 * Only forwards the connection and Uebergabe type to the base class.
	 */
	protected EundSFibu(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
	{
		super(pDanConnection, pUebergabeTyp);
	}

	/**
	 * Null until setUebergabeId is called. Each call replaces the value for everything read
	 * through getUebergabeId afterwards.
	 */
	private TransactionIdentification iUebergabeId;

	/** Die Uebergabe, zu der die Buchungen in der Zieltabelle gehoeren */
	public void setUebergabeId(TransactionIdentification pUebergabeId)
	{
		iUebergabeId = pUebergabeId;
	}

	protected TransactionIdentification getUebergabeId()
	{
		return iUebergabeId;
	}
}
