package dan.util;

/** Die Rolle, in der das Programm laeuft (Testbetrieb, Startklasse). */
public interface CompanionShadow
{
  boolean isTestRunning();

  boolean isFestTestRunning();

  boolean isNoColumnAddingAllowedTest();

  /**
   * Name of the class the program was started with.
   */
  String getLauncherClass();
}
