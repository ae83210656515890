package dan.util;

import java.util.List;

/** HTML-Seite zu einem Fibu-Export im Archiv: Ueberschriften, Tabellen aus Name und Wert und Listen von Objekten */
public class DanFibuExportHTMLFile
{
  private final StringBuffer iInhalt = new StringBuffer();
  private boolean iTabelleOffen;

  /** Eine Ueberschrift (darf HTML enthalten, z.B. h2) beginnt einen neuen Abschnitt */
  public void addTableHeader(String pUeberschrift)
  {
    schliesseTabelle();
    // Text starting with '<' is taken as ready markup. Anything else is wrapped in h3.
    iInhalt.append(pUeberschrift.startsWith("<") ? pUeberschrift : "<h3>" + pUeberschrift + "</h3>").append('\n');
  }

  /** Eine Zeile Name und Wert; null als leerer Wert, ein Wahrheitswert als Ja/Nein */
  public void addColumnValuePair(String pName, Object pWert)
  {
    // Rows between two headings share one table. It stays open until a heading, a list or
    // getHTMLContent closes it.
    if (!iTabelleOffen)
    {
      iInhalt.append("<table border=\"1\">\n");
      iTabelleOffen = true;
    }
    String lWert = pWert == null ? "" : (pWert instanceof Boolean ? (((Boolean)pWert) ? "Ja" : "Nein") : pWert.toString());
    iInhalt.append("<tr><td>").append(pName).append("</td><td>").append(lWert).append("</td></tr>\n");
  }

  /** Die Objekte als Aufzaehlung (eine leere oder fehlende Liste als leere Aufzaehlung) */
  public void addListContent(List<?> pListe)
  {
    schliesseTabelle();
    iInhalt.append("<ul>\n");
    if (pListe != null)
    {
      for (Object lObjekt : pListe)
      {
        iInhalt.append("<li>").append(lObjekt).append("</li>\n");
      }
    }
    iInhalt.append("</ul>\n");
  }

  public StringBuffer getHTMLContent()
  {
    // Closing first keeps the last table's end tag inside the body. A second call adds nothing
    // more, so the output stays the same.
    schliesseTabelle();
    return new StringBuffer("<html><head><meta charset=\"UTF-8\"></head><body>\n").append(iInhalt).append("</body></html>\n");
  }

  private void schliesseTabelle()
  {
    if (iTabelleOffen)
    {
      iInhalt.append("</table>\n");
      iTabelleOffen = false;
    }
  }
}
