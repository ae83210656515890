package dan.finanz.interfaces.WilkenEntire;

import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.stammdaten.businessObjects.TransactionIdentification;

/** Schnittstelle Wilken Entire (Datei oder online in die Tabelle EBS_INPUT): ihr Exportformat ist nicht Teil dieses Programms, DanFactoryFibu bietet sie nicht an. */
public abstract class WilkenEntireFibu extends AbstractFibuInterface
{
	/**
	 * Only forwards the connection and Uebergabe type to the base class.
	 */
	protected WilkenEntireFibu(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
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
