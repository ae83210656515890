/*
 * Computes with inclusive ranges whose bounds may be null for an open end: sorting, merging
 * overlaps or neighbours, finding uncovered gaps and intersecting two lists. The caller supplies
 * three strategies. A comparator orders non-null bounds, a changer steps one unit (day, minute or
 * 1) so that an inclusive end can be turned into the start of the next range, and a merge handler
 * builds each new range. The merge methods expect input already ordered by sort. sort returns a
 * copy, and the other methods build new result lists without changing the lists passed in.
 */
package dan.util.bereiche;

import dan.util.DanDate;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Rechnet mit Bereichen von - bis (beide einschliesslich; null ist ein offenes Ende): sortieren, zusammenfassen,
 * Luecken suchen, Schnittmengen bilden. Der Comparator vergleicht die Grenzen, der Changer liefert den naechsten bzw.
 * vorigen Wert (z.B. Tag), der MergeHandler erzeugt die neuen Bereiche.
 */
public class BereichHandler<T>
{
  public interface Bereich<T>
  {
    T getVon();

    T getBis();
  }

  public static class WBBereich<T> implements Bereich<T>
  {
    private final T iVon;
    private final T iBis;

    public WBBereich(T pVon, T pBis)
    {
      iVon = pVon;
      iBis = pBis;
    }

    @Override
    public T getVon()
    {
      return iVon;
    }

    @Override
    public T getBis()
    {
      return iBis;
    }

    @Override
    public String toString()
    {
      return iVon + " - " + iBis;
    }
  }

  public interface WBBereicheComparator<T> extends Comparator<T>
  {
  }

  public interface WBBereicheChanger<T>
  {
    T getNext(T pValue);

    T getPrevious(T pValue);
  }

  public interface WBBereicheMergeHandler<T>
  {
    Bereich<T> createBereich(T pVon, T pBis);
  }

  /**
   * Compares calendar days only, so two times on the same day count as equal bounds.
   */
  public static class WBBereicheComparatorDanDateOhneZeit implements WBBereicheComparator<DanDate>
  {
    @Override
    public int compare(DanDate pDate1, DanDate pDate2)
    {
      return pDate1.compareToOhneZeit(pDate2);
    }
  }

  public static class WBBereicheComparatorDanDateMitZeit implements WBBereicheComparator<DanDate>
  {
    @Override
    public int compare(DanDate pDate1, DanDate pDate2)
    {
      return pDate1.compareToMitHourMinute(pDate2);
    }
  }

  public static class WBBereicheComparatorLong implements WBBereicheComparator<Long>
  {
    @Override
    public int compare(Long pValue1, Long pValue2)
    {
      return pValue1.compareTo(pValue2);
    }
  }

  /**
   * Steps whole days from the value's date without time, matching the day comparator.
   */
  public static class WBBereicheChangerDanDateTag implements WBBereicheChanger<DanDate>
  {
    @Override
    public DanDate getNext(DanDate pValue)
    {
      return pValue.getDatumOhneZeit().getNextDay();
    }

    @Override
    public DanDate getPrevious(DanDate pValue)
    {
      return pValue.getDatumOhneZeit().getPreviousDay();
    }
  }

  public static class WBBereicheChangerDanDateMinute implements WBBereicheChanger<DanDate>
  {
    @Override
    public DanDate getNext(DanDate pValue)
    {
      return pValue.getNextMinute();
    }

    @Override
    public DanDate getPrevious(DanDate pValue)
    {
      return pValue.getPreviousMinute();
    }
  }

  public static class WBBereicheChangerLong implements WBBereicheChanger<Long>
  {
    @Override
    public Long getNext(Long pValue)
    {
      return pValue + 1;
    }

    @Override
    public Long getPrevious(Long pValue)
    {
      return pValue - 1;
    }
  }

  public static class WBBereicheMergeHandlerDefault<T> implements WBBereicheMergeHandler<T>
  {
    @Override
    public Bereich<T> createBereich(T pVon, T pBis)
    {
      return new WBBereich<>(pVon, pBis);
    }
  }

  // null als Anfang ist -unendlich, null als Ende +unendlich

  private static <T> int compareVon(T pVon1, T pVon2, Comparator<T> pComparator)
  {
    // A null start lies below every value, so compareVon(null, 3) is -1 and two nulls are equal.
    // The comparator only ever receives two non-null values.
    if (pVon1 == null || pVon2 == null)
      return pVon1 == pVon2 ? 0 : (pVon1 == null ? -1 : 1);
    return pComparator.compare(pVon1, pVon2);
  }

  private static <T> int compareBis(T pBis1, T pBis2, Comparator<T> pComparator)
  {
    // This mirrors compareVon for ends: compareBis(null, 3) is 1, because a null end lies after
    // every value.
    if (pBis1 == null || pBis2 == null)
      return pBis1 == pBis2 ? 0 : (pBis1 == null ? 1 : -1);
    return pComparator.compare(pBis1, pBis2);
  }

  /** Liegt pVon hoechstens bei pBis (Anfang vor oder auf Ende)? */
  private static <T> boolean vonBisBis(T pVon, T pBis, Comparator<T> pComparator)
  {
    // An open bound on either side always counts as reaching the other.
    return pVon == null || pBis == null || pComparator.compare(pVon, pBis) <= 0;
  }

  /** Nach Anfang, dann nach Ende sortierte Kopie */
  public ArrayList<Bereich<T>> sort(ArrayList<Bereich<T>> pBereiche, WBBereicheComparator<T> pComparator)
  {
    ArrayList<Bereich<T>> lReturn = new ArrayList<>(pBereiche);
    // Ties on the start are broken by the end, so [1,3] comes before [1,5], and [1,5] before
    // [1,null].
    lReturn.sort((pB1, pB2) -> {
      int lCompare = compareVon(pB1.getVon(), pB2.getVon(), pComparator);
      return lCompare != 0 ? lCompare : compareBis(pB1.getBis(), pB2.getBis(), pComparator);
    });
    return lReturn;
  }

  /** Fasst sich ueberschneidende Bereiche der sortierten Liste zusammen. */
  public ArrayList<Bereich<T>> zusammenfuegenAlleZeitueberlappungen(ArrayList<Bereich<T>> pBereiche, WBBereicheComparator<T> pComparator,
      WBBereicheChanger<T> pChanger, WBBereicheMergeHandler<T> pMergeHandler)
  {
    return zusammenfuegen(pBereiche, pComparator, pChanger, pMergeHandler, false);
  }

  /** Fasst sich ueberschneidende und direkt aneinandergrenzende Bereiche der sortierten Liste zusammen. */
  public ArrayList<Bereich<T>> zusammenfuegenAlleNachbarn(ArrayList<Bereich<T>> pBereiche, WBBereicheComparator<T> pComparator,
      WBBereicheChanger<T> pChanger, WBBereicheMergeHandler<T> pMergeHandler)
  {
    return zusammenfuegen(pBereiche, pComparator, pChanger, pMergeHandler, true);
  }

  private ArrayList<Bereich<T>> zusammenfuegen(ArrayList<Bereich<T>> pBereiche, WBBereicheComparator<T> pComparator,
      WBBereicheChanger<T> pChanger, WBBereicheMergeHandler<T> pMergeHandler, boolean pNachbarn)
  {
    ArrayList<Bereich<T>> lReturn = new ArrayList<>();
    Bereich<T> lAktuell = null;
    for (Bereich<T> lBereich : pBereiche)
    {
      // The first range becomes the current candidate as it is; ranges only pass through the merge
      // handler when two are joined.
      if (lAktuell == null)
      {
        lAktuell = lBereich;
        continue;
      }
      // With pNachbarn the limit is pushed one step past the current end, so for Long [1,3] a next
      // range starting at 4 still merges; without it, the next range must start at 3 or earlier. A
      // null end gives a null limit, which absorbs every later range.
      T lGrenze = lAktuell.getBis() == null || !pNachbarn ? lAktuell.getBis() : pChanger.getNext(lAktuell.getBis());
      if (vonBisBis(lBereich.getVon(), lGrenze, pComparator))
      {
        // The merged range keeps the current start, which is the earliest because the input is
        // sorted, and takes the later of the two ends, with a null end winning.
        T lBis = compareBis(lAktuell.getBis(), lBereich.getBis(), pComparator) >= 0 ? lAktuell.getBis() : lBereich.getBis();
        lAktuell = pMergeHandler.createBereich(lAktuell.getVon(), lBis);
      }
      else
      {
        // A gap closes the current range: it is emitted and the new range becomes current.
        lReturn.add(lAktuell);
        lAktuell = lBereich;
      }
    }
    // Emits the last candidate; an empty input gives an empty list.
    if (lAktuell != null)
      lReturn.add(lAktuell);
    return lReturn;
  }

  /** Die Teile von pVon bis pBis, die kein Bereich der sortierten Liste abdeckt. */
  public ArrayList<Bereich<T>> sucheLeereBereiche(T pVon, T pBis, ArrayList<Bereich<T>> pBereiche, WBBereicheComparator<T> pComparator,
      WBBereicheChanger<T> pChanger, WBBereicheMergeHandler<T> pMergeHandler)
  {
    ArrayList<Bereich<T>> lReturn = new ArrayList<>();
    // The cursor marks the first value not yet known to be covered; everything before it is either
    // covered or already reported as a gap.
    T lCursor = pVon;
    for (Bereich<T> lBereich : sort(pBereiche, pComparator))
    {
      // A range with a known end before the cursor covers nothing new and is skipped.
      if (compareBis(lBereich.getBis(), lCursor, pComparator) < 0 && lCursor != null && lBereich.getBis() != null)
        continue;
      // Ranges are sorted by start, so once one begins after pBis no later range can reach the
      // window.
      if (!vonBisBis(lBereich.getVon(), pBis, pComparator))
        break;
      if (compareVon(lBereich.getVon(), lCursor, pComparator) > 0)
      {
        // The gap ends one step before the range begins and is kept only if it is not empty.
        T lLueckeBis = pChanger.getPrevious(lBereich.getVon());
        if (vonBisBis(lCursor, lLueckeBis, pComparator))
          lReturn.add(pMergeHandler.createBereich(lCursor, lLueckeBis));
      }
      // An open end covers the rest of the window, so no trailing gap remains.
      if (lBereich.getBis() == null)
        return lReturn;
      T lNext = pChanger.getNext(lBereich.getBis());
      // The cursor only moves forward, because an earlier, longer range may already have pushed it
      // past this end.
      if (compareVon(lNext, lCursor, pComparator) > 0)
        lCursor = lNext;
    }
    // Trace for the Long window 1..10 with [3,4] and [6,12]: the gaps [1,2] and [5,5] are found,
    // the cursor ends at 13, which lies beyond 10, so no trailing gap is added.
    if (vonBisBis(lCursor, pBis, pComparator))
      lReturn.add(pMergeHandler.createBereich(lCursor, pBis));
    return lReturn;
  }

  /** Die Schnittmengen der Bereiche beider Listen, sortiert. */
  public ArrayList<Bereich<T>> getLogicalAND(ArrayList<Bereich<T>> pBereiche1, ArrayList<Bereich<T>> pBereiche2, WBBereicheComparator<T> pComparator,
      WBBereicheChanger<T> pChanger, WBBereicheMergeHandler<T> pMergeHandler)
  {
    ArrayList<Bereich<T>> lReturn = new ArrayList<>();
    for (Bereich<T> lBereich1 : pBereiche1)
      for (Bereich<T> lBereich2 : pBereiche2)
      {
        // The intersection starts at the later start and ends at the earlier end; on a tie the
        // bound from the first list is used.
        T lVon = compareVon(lBereich1.getVon(), lBereich2.getVon(), pComparator) >= 0 ? lBereich1.getVon() : lBereich2.getVon();
        T lBis = compareBis(lBereich1.getBis(), lBereich2.getBis(), pComparator) <= 0 ? lBereich1.getBis() : lBereich2.getBis();
        // A pair that does not overlap gives a start after its end, e.g. [1,2] and [4,6] give
        // 4..2, and is dropped. Every pair is checked, so the work grows with the product of both
        // list sizes.
        if (vonBisBis(lVon, lBis, pComparator))
          lReturn.add(pMergeHandler.createBereich(lVon, lBis));
      }
    return sort(lReturn, pComparator);
  }
}
