package dan.util;

import dan.shared.DanProgram;

/** Laeuft das Programm als Applikationsserver (BasisAppServer oder Ambulant Applikationsserver)? */
public class ApplicationServerDBConnectionMode
{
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
}
