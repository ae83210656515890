package dan.util.schnittstelle;

import dan.database.DanConnection;

/** Schnittstelle mit dem Klassennamen als Namen; die Verbindung steht in iDanConnection. */
public abstract class SchnittstelleDefault implements Schnittstelle
{
    protected DanConnection iDanConnection;

    @Override
    public String getUtilityName()
    {
        // The fully qualified class name, shown in the start, end and error log lines.
        return getClass().getName();
    }

    @Override
    public void setDanConnection(DanConnection pDanConnection)
    {
        iDanConnection = pDanConnection;
    }
}
