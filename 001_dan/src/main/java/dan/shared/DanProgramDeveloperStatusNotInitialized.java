/*
 * Fallback developer status for a program without a handler of its own; it reads only a JVM system
 * property and ignores per-user data.
 */
package dan.shared;

/**
 * Entwicklerstatus eines Programms ohne eigenen Handler: Entwicklerbetrieb nur mit der System-Property
 * dan.developer=true.
 */
public class DanProgramDeveloperStatusNotInitialized extends DanProgramNotInitializedHandler implements DanProgramDeveloperStatus
{
  public static final String PROPERTY_DEVELOPER = "dan.developer";

  private final DanProgram iProgram;

  public DanProgramDeveloperStatusNotInitialized(DanProgram pProgram)
  {
    iProgram = pProgram;
  }

  @Override
  public boolean isDeveloper()
  {
    checkUsage();
    // Boolean.getBoolean is true only when the property exists and equals "true", ignoring case;
    // if it is absent or has any other value, the result is false.
    return Boolean.getBoolean(PROPERTY_DEVELOPER);
  }

  @Override
  public boolean isDeveloper(boolean pActiveMaschine, String pHDZ)
  {
    // pHDZ is ignored: an inactive machine always gives false, otherwise the system property
    // decides.
    return pActiveMaschine && isDeveloper();
  }

  @Override
  public String toString()
  {
    return "Entwicklerstatus von " + iProgram.getProgrammName();
  }
}
