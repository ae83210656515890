package dan.shared;

import javax.swing.JRootPane;

/** Verbindet die Hilfe-Taste eines Fensters mit der Hilfe. */
public interface DanProgramHelpLauncherHandler
{
  /**
   * Called per window root pane.
   */
  boolean enableHelpKey(JRootPane pRootPane);
}
