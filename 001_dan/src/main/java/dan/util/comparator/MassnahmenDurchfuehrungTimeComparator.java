/*
 * Orders executions of measures for lists. With iNachBewohner set, they are ordered first by the
 * resident's name, then by the sort time each execution derives through the shared
 * MassnahmenSortierungHandler, and last by the measure's text. A resident's name is resolved once
 * per id and kept in iNamen for later comparisons. It comes from the optional cache provider, or
 * else the resident is read over the connection.
 */
package dan.util.comparator;

import dan.database.DanConnection;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.util.DanDate;
import dan.zippzapp.pflegedok.massnahme_sortierung.MassnahmenSortierungHandler;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;

/**
 * Ordnet Durchfuehrungen nach ihrer Sortierzeit (Schichtzeit, ohne sie das Ende des Tages), bei gleicher Zeit nach der
 * Massnahme; pNachBewohner: zuerst nach dem Namen des Bewohners (mehrere Bewohner in einer Liste).
 */
public class MassnahmenDurchfuehrungTimeComparator implements Comparator<Object>
{
  /** Liefert die schon gelesenen Bewohner (mit Namen), damit sie nicht je Vergleich gelesen werden */
  public interface BewohnerCacheProvider
  {
    Bewohner getBewohner(Long pId);
  }

  private final boolean iNachBewohner;
  private final boolean iAbsteigend;
  private final DanConnection iDanConnection;
  private final BewohnerCacheProvider iBewohnerCache;
  /**
   * Holds one name per resident id for the lifetime of this comparator. computeIfAbsent stores no
   * entry for a null name, so such ids are looked up again on every comparison.
   */
  private final HashMap<Long, String> iNamen = new HashMap<>();
  private final MassnahmenSortierungHandler iSortierung = new MassnahmenSortierungHandler();

  /** pAbsteigend: spaetere Zeiten zuerst; pBewohnerCache null: die Bewohner werden ueber pDanConnection gelesen */
  public MassnahmenDurchfuehrungTimeComparator(boolean pNachBewohner, boolean pAbsteigend, DanConnection pDanConnection,
      BewohnerCacheProvider pBewohnerCache)
  {
    iNachBewohner = pNachBewohner;
    iAbsteigend = pAbsteigend;
    iDanConnection = pDanConnection;
    iBewohnerCache = pBewohnerCache;
  }

  @Override
  public int compare(Object pObject1, Object pObject2)
  {
    // Both arguments must be MassnahmenDurchfuehrung; anything else fails with ClassCastException.
    MassnahmenDurchfuehrung lDurchf1 = (MassnahmenDurchfuehrung)pObject1;
    MassnahmenDurchfuehrung lDurchf2 = (MassnahmenDurchfuehrung)pObject2;
    int lErgebnis = 0;
    // Names compare ignoring case, and a missing name sorts after every present one. Two missing
    // names count as equal, so the time decides.
    if (iNachBewohner)
      lErgebnis = Comparator.nullsLast(String::compareToIgnoreCase).compare(getName(lDurchf1.getBewohner()), getName(lDurchf2.getBewohner()));
    if (lErgebnis == 0)
    {
      lErgebnis = Comparator.nullsLast(DanDate::compareTo).compare(lDurchf1.getSortierZeit(iSortierung), lDurchf2.getSortierZeit(iSortierung));
      // Only the time step is reversed; the name and measure steps stay ascending. Negating also
      // moves a missing time from last to first.
      if (iAbsteigend)
        lErgebnis = -lErgebnis;
    }
    // The measure text breaks ties only when both executions have a measure; otherwise equal times
    // leave the result at 0.
    if (lErgebnis == 0 && lDurchf1.getMassnahme() != null && lDurchf2.getMassnahme() != null)
      lErgebnis = Comparator.nullsLast(String::compareToIgnoreCase).compare(lDurchf1.getMassnahme().getPflegemassnahme(),
          lDurchf2.getMassnahme().getPflegemassnahme());
    return lErgebnis;
  }

  private String getName(Bewohner pBewohner)
  {
    if (pBewohner == null || pBewohner.getId() == null)
      return null;
    // The cache provider is tried first, then a read over the connection. The read's checked
    // exception is wrapped because compare cannot throw it. A resident that is not found, or that
    // has no name, yields null.
    return iNamen.computeIfAbsent(pBewohner.getId(), pId -> {
      Bewohner lBewohner = iBewohnerCache != null ? iBewohnerCache.getBewohner(pId) : null;
      try
      {
        if (lBewohner == null)
          lBewohner = (Bewohner)BusinessObjectUtil.getBusinessObject(iDanConnection, pId, Bewohner.class);
      }
      catch (Exception pEx)
      {
        throw new DanWrappedRunTimeException(pEx);
      }
      return lBewohner == null ? null : Objects.toString(lBewohner.getNachnameVorname(), null);
    });
  }
}
