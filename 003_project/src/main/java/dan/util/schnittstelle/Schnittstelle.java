package dan.util.schnittstelle;

import dan.database.DanConnection;

/** Ein Hilfsprogramm (Export) ohne Oberflaeche, gestartet ueber SchnittstelleUtil.startUtilityTouchPflege. */
public interface Schnittstelle
{
    String getUtilityName();

    void setDanConnection(DanConnection pDanConnection);

    /**
     * Called by startUtilityTouchPflege after setDanConnection; any exception is logged there, not
     * rethrown.
     */
    void doWork() throws Exception;
}
