package dan.shared;

import dan.project.licence.WBModuleLicenceTypes;

/** Eine Lizenz fuer ein Modul: gueltig oder nicht; die statischen Abfragen gehen an den Lizenz-Handler des aktiven Programms. */
public class DanLicence
{
  private final WBModuleLicenceTypes.LICENCE iTyp;
  private final boolean iValid;

  public DanLicence(WBModuleLicenceTypes.LICENCE pTyp, boolean pValid)
  {
    iTyp = pTyp;
    iValid = pValid;
  }

  public boolean isValid()
  {
    return iValid;
  }

  @Override
  public String toString()
  {
    return iTyp + (iValid ? " gültig" : " nicht lizenziert");
  }

  public static DanProgramLicenceHandler getHandler()
  {
    // Asks whichever program is activated at call time, so the answer follows a change of program.
    return DanProgram.getActivatedProgram().getLicenceHandler();
  }

  /** Laeuft das Touch-Programm mit gueltiger Touch-Lizenz? */
  public static boolean isTouch()
  {
    // && stops early: if the Touch program is not active, the licence handler is never asked.
    return DanProgram.Touch.isActive() && getHandler().getLicence(WBModuleLicenceTypes.LICENCE.TOUCH).isValid();
  }

  /** Laeuft Touch ueber das Programm TouchBasis mit gueltiger Touch-Lizenz? */
  public static boolean isTouchUEberBasis()
  {
    // Checks the same TOUCH licence as isTouch, but for the TouchBasis program.
    return DanProgram.TouchBasis.isActive() && getHandler().getLicence(WBModuleLicenceTypes.LICENCE.TOUCH).isValid();
  }
}
