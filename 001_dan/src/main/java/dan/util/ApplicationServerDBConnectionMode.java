package dan.util;

import dan.shared.DanProgram;

/** Laeuft das Programm als Applikationsserver (BasisAppServer oder Ambulant Applikationsserver)? */
public class ApplicationServerDBConnectionMode
{
  /**
   * Eager singleton with no state; every answer reads DanProgram afresh.
   */
  private static final ApplicationServerDBConnectionMode sInstance = new ApplicationServerDBConnectionMode();

  public static ApplicationServerDBConnectionMode getInstance()
  {
    return sInstance;
  }

  public boolean isActiveBasis()
  {
    return DanProgram.BasisAppServer.isActive();
  }

  public boolean isActiveAmbulant()
  {
    return DanProgram.AmbulantAppServer.isActive();
  }

  public boolean isActive()
  {
    // True when either the basis or the ambulant application server is active.
    return isActiveBasis() || isActiveAmbulant();
  }

  public boolean isNotActive()
  {
    return !isActive();
  }

  public boolean isNotActiveAmbulant()
  {
    return !isActiveAmbulant();
  }

  /**
   * Der Applikationsserver hat keine Anwendung (Application, Masken, Rechte des angemeldeten Benutzers) und gibt jeder
   * Anfrage ihre eigene Verbindung: was nur in der Anwendung laufen darf, prueft hiermit, dass kein Applikationsserver
   * laeuft.
   */
  public void check()
  {
    // Throws IllegalStateException naming the activated program; call this at the entry of code
    // that needs the application.
    if (isActive())
      throw new IllegalStateException("Im Applikationsserver (" + DanProgram.getActivatedProgram().getProgrammName() + ") nicht erlaubt.");
  }
}
