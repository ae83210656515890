/*
 * Interface for customer-specific switches and values: extra string and integer settings looked up
 * by ID, falling back to a default the caller supplies, a file chooser factory, and fixed per-ID
 * flags and settings.
 */
package dan.shared;

import dan.gui.DanFileChooser;
import dan.project.reporter.core.builder.DanRGeneralSettings;

/** Kundenspezifische Schalter und Werte eines Programms. */
public interface DanProgramCustomIdHandler
{
  String getCustomIdExtraString(String pCustomID, String pDefault);

  Integer getCustomIdExtraInteger(String pCustomID, Integer pDefault);

  DanFileChooser buildFileChooser();

  boolean isCustomID166293();

  String getCustomID230471TempDir(String pCommand);

  DanRGeneralSettings getCustomID230471Settings();

  boolean isCustomID277991();

  CustomID325914data getCustomID325914();

  int getID332284MaximalMailSplit();

  boolean isCustomID340142();
}
