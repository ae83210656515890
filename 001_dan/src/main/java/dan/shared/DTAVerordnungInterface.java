package dan.shared;

import dan.util.DanDate;

/** Eine Verordnung (mit Genehmigung) fuer den Datentraegeraustausch, z.B. fuer Inkontinenzmittel. */
public interface DTAVerordnungInterface
{
  DanDate getVerordnetAm();

  DanDate getGenehmigtAm();

  String getGenehmigungsnummer();
}
