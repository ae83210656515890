package dan.util;

/** Gemeinsame Namen des Installationsservers und der CD-Erstellung. */
public interface AppServerInstallShared
{
  /** Die Datei mit den Pruefsummen der verteilten Dateien (CalculateChecksumforCD) */
  String s_CHECKSUM_VERTEILT = "checksum.xml";
}
