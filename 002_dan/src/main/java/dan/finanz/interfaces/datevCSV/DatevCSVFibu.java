package dan.finanz.interfaces.datevCSV;

import dan.database.DanConnection;
import dan.finanz.interfaces.AbstractFibuInterface;

/** Schnittstelle DATEV (CSV, mehrere Dateien): ihr Exportformat ist nicht Teil dieses Programms, DanFactoryFibu bietet sie nicht an. */
public abstract class DatevCSVFibu extends AbstractFibuInterface
{
	/**
	 * Abstract. Since several files are written, subclasses report all their names through
	 * getExportFileNameList.
	 */
	protected DatevCSVFibu(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
	{
		super(pDanConnection, pUebergabeTyp);
	}

	/** Die Namen der geschriebenen Exportdateien */
	public abstract java.util.ArrayList<String> getExportFileNameList();
}
