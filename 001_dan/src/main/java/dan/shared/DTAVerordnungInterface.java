package dan.shared;

import dan.stammdaten.businessObjects.Arzt;
import dan.util.DanDate;

/** Eine Verordnung (mit Genehmigung) fuer den Datentraegeraustausch, z.B. fuer Inkontinenzmittel. */
public interface DTAVerordnungInterface
{
  DanDate getVerordnetAm();

  DanDate getGenehmigtAm();

  String getGenehmigungsnummer();

  /** Der verordnende Arzt; null, wenn keiner erfasst ist */
  Arzt getArzt();

  /** Die Art der Genehmigung (Schluessel des Datenaustauschs) */
  String getGenehmigungsArt();
}
