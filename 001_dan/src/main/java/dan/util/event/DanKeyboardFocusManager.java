package dan.util.event;

import dan.shared.APP_TYPE;
import dan.shared.DanProgram;
import dan.shared.DanProgramKeyBoardFocusManager;

/** Schaltet die Tastatur-Kurzbefehle des aktiven Programms zwischen seinen Anwendungsteilen um. */
public class DanKeyboardFocusManager
{
  private static final DanKeyboardFocusManager sInstance = new DanKeyboardFocusManager();

  public static DanKeyboardFocusManager getInstance()
  {
    return sInstance;
  }

  /** Nur die Kurzbefehle des Hauptprogramms sind aktiv, die der anderen Anwendungsteile nicht. */
  public void switchToDanSoftware()
  {
    DanProgramKeyBoardFocusManager lManager = DanProgram.getActivatedProgram().getKeyBoardFocusManager();
    // Every APP_TYPE is set explicitly, so shortcuts left active by another part are switched off
    // as well.
    for (APP_TYPE lTyp : APP_TYPE.values())
      lManager.setActive(lTyp, lTyp == APP_TYPE.DAN_SOFTWARE);
  }
}
