/*
 * Interface through which a program exposes its name, version data, icon name and an activate
 * hook.
 */
package dan.shared;

import dan.util.VersionInterface;

/** Name, Version, Symbol und Anwendungsverzeichnis eines Programms. */
public interface DanProgramConstants
{
  void activate();

  String getName();

  String getName(DanProgram pProgram);

  @Deprecated
  String getApplicationRootDir();

  String getProgrammVersion();

  VersionInterface getVersion();

  String getIconName();
}
