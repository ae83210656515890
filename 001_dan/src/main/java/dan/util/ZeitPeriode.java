package dan.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

/**
 * Ein Zeitraum von - bis. Die statischen Methoden arbeiten auf Listen von HashMaps mit den Schluesseln BEWOHNER_ID,
 * VON und BIS (ein BIS von null ist ein offenes Ende) und weiteren Merkmalen der Aufrufer.
 */
public class ZeitPeriode
{
  public static final String BEWOHNER_ID = "BEWOHNER_ID";
  public static final String VON = "VON";
  public static final String BIS = "BIS";

  /** Entscheidet, welche aneinandergrenzenden Zeitraeume merge() zusammenfasst. */
  public interface ZeitperiodenMergeHelper
  {
    /** Nimmt der Zeitraum am Zusammenfassen teil? */
    boolean checkBasisObject(HashMap pMap);

    /** Unterscheiden sich die Merkmale zweier Zeitraeume (dann bleiben sie getrennt)? */
    boolean differentBasisDaten(HashMap pMap1, HashMap pMap2);

    /** Die Map, die den zusammengefassten Zeitraum traegt. */
    HashMap getBasisObject(HashMap pBisher, HashMap pNeu);
  }

  private final DanDate iVon;
  private final DanDate iBis;

  /** Ein Zeitraum ab pVon ohne Ende */
  public ZeitPeriode(DanDate pVon)
  {
    this(pVon, null);
  }

  public ZeitPeriode(DanDate pVon, DanDate pBis)
  {
    iVon = pVon;
    iBis = pBis;
  }

  public DanDate getVon()
  {
    return iVon;
  }

  public DanDate getBis()
  {
    return iBis;
  }

  /** Ueberschneiden sich die Zeitraeume (Zeitpunkte einschliesslich)? null ist ein offenes Ende. */
  public static boolean hatUeberschneidung(DanDate pVon1, DanDate pBis1, DanDate pVon2, DanDate pBis2)
  {
    // Inclusive: periods touching at one instant overlap. A null start counts as open, just like a
    // null end.
    return (pBis2 == null || pVon1 == null || pVon1.compareTo(pBis2) <= 0)
        && (pBis1 == null || pVon2 == null || pVon2.compareTo(pBis1) <= 0);
  }

  /** Wie hatUeberschneidung, aber nur nach Kalendertagen. */
  public static boolean hatUeberschneidungTag(DanDate pVon1, DanDate pBis1, DanDate pVon2, DanDate pBis2)
  {
    // The same test on calendar days. An end at 10:00 and a start at 14:00 on the same day overlap
    // here but not in hatUeberschneidung.
    return (pBis2 == null || pVon1 == null || pVon1.compareToOhneZeit(pBis2) <= 0)
        && (pBis1 == null || pVon2 == null || pVon2.compareToOhneZeit(pBis1) <= 0);
  }

  /**
   * Teilt jeden Zeitraum in pBaseListe an den Grenzen (tageweise) der Zeitraeume in pSplitListe desselben Bewohners.
   * pBaseListe enthaelt danach alle Teilzeitraeume, nach VON sortiert; jeder Teil hat die Merkmale seiner Basis und
   * dazu die Merkmale der Split-Zeitraeume, die ihn abdecken. pBewohnerListe nennt die Bewohner; die Zuordnung
   * geschieht ueber BEWOHNER_ID.
   */
  public static void split(ArrayList pBewohnerListe, ArrayList pBaseListe, ArrayList pSplitListe)
  {
    ArrayList<HashMap> lErgebnis = new ArrayList<>();
    for (Object lBaseObject : pBaseListe)
    {
      HashMap lBase = (HashMap)lBaseObject;
      DanDate lVon = (DanDate)lBase.get(VON);
      DanDate lBis = (DanDate)lBase.get(BIS);

      // Schnittstellen: erster Tag eines Splitters und Tag nach seinem Ende
      TreeSet<DanDate> lSchnitte = new TreeSet<>();
      for (Object lSplitObject : pSplitListe)
      {
        HashMap lSplit = (HashMap)lSplitObject;
        // Only splitters of the same resident count. Ids are compared with equals, so null matches
        // null.
        if (!Objects.equals(lSplit.get(BEWOHNER_ID), lBase.get(BEWOHNER_ID)))
          continue;
        DanDate lSplitVon = (DanDate)lSplit.get(VON);
        DanDate lSplitBis = (DanDate)lSplit.get(BIS);
        if (lSplitVon != null)
          addSchnitt(lSchnitte, lSplitVon.getDatumOhneZeit(), lVon, lBis);
        // A cut comes the day after a split ends. For example, base 1.-31. with split 10.-15.
        // gives cuts 10. and 16., and parts 1.-9., 10.-15., 16.-31.
        if (lSplitBis != null)
          addSchnitt(lSchnitte, lSplitBis.getDatumOhneZeit().getNextDay(), lVon, lBis);
      }

      DanDate lTeilVon = lVon;
      for (DanDate lSchnitt : lSchnitte)
      {
        // Each part ends the day before the next cut.
        lErgebnis.add(buildTeil(lBase, lTeilVon, lSchnitt.getPreviousDay(), pSplitListe));
        lTeilVon = lSchnitt;
      }
      // The last part runs to the base end; a null end stays open.
      lErgebnis.add(buildTeil(lBase, lTeilVon, lBis, pSplitListe));
    }
    // Sorted by resident id as text, then by start with null first. This is the order merge relies
    // on.
    lErgebnis.sort(Comparator.comparing((HashMap lMap) -> String.valueOf(lMap.get(BEWOHNER_ID)))
        .thenComparing(lMap -> (DanDate)lMap.get(VON), Comparator.nullsFirst(Comparator.naturalOrder())));
    pBaseListe.clear();
    pBaseListe.addAll(lErgebnis);
  }

  private static void addSchnitt(TreeSet<DanDate> pSchnitte, DanDate pSchnitt, DanDate pVon, DanDate pBis)
  {
    // A cut on or before the start day, or after the end day, would create an empty part. A cut on
    // the end day is kept and starts a one-day part.
    if ((pVon == null || pSchnitt.isGreaterThanOhneZeit(pVon)) && (pBis == null || pSchnitt.isSmallerThanOrEqualToOhneZeit(pBis)))
      pSchnitte.add(pSchnitt);
  }

  private static HashMap buildTeil(HashMap pBase, DanDate pVon, DanDate pBis, ArrayList pSplitListe)
  {
    // Shallow copy: the base's other values are shared by every part.
    HashMap lTeil = new HashMap(pBase);
    lTeil.put(VON, pVon);
    lTeil.put(BIS, pBis);
    for (Object lSplitObject : pSplitListe)
    {
      HashMap<?, ?> lSplit = (HashMap)lSplitObject;
      // Every overlapping splitter adds its attributes. On a shared key, the later splitter in
      // pSplitListe wins.
      if (Objects.equals(lSplit.get(BEWOHNER_ID), pBase.get(BEWOHNER_ID))
          && hatUeberschneidungTag(pVon, pBis, (DanDate)lSplit.get(VON), (DanDate)lSplit.get(BIS)))
      {
        // Start, end and resident id stay the part's own.
        for (Map.Entry<?, ?> lEntry : lSplit.entrySet())
          if (!VON.equals(lEntry.getKey()) && !BIS.equals(lEntry.getKey()) && !BEWOHNER_ID.equals(lEntry.getKey()))
            lTeil.put(lEntry.getKey(), lEntry.getValue());
      }
    }
    return lTeil;
  }

  /**
   * Fasst in der (nach VON sortierten) pBaseListe aufeinanderfolgende Zeitraeume desselben Bewohners zusammen, die
   * sich ueberschneiden oder tageweise aneinandergrenzen und deren Merkmale sich laut pHelper nicht unterscheiden.
   * Ist pBewohnerListe nicht null, werden nur Zeitraeume der Bewohner mit diesen IDs zusammengefasst.
   */
  public static void merge(ArrayList pBaseListe, ZeitperiodenMergeHelper pHelper, ArrayList pBewohnerIdListe)
  {
    ArrayList<HashMap> lErgebnis = new ArrayList<>();
    HashMap lBisher = null;
    for (Object lObject : pBaseListe)
    {
      HashMap lNeu = (HashMap)lObject;
      // Non-participating periods pass through unchanged and break the chain, so nothing merges
      // across them.
      boolean lTeilnahme = pHelper.checkBasisObject(lNeu) && (pBewohnerIdListe == null || pBewohnerIdListe.contains(lNeu.get(BEWOHNER_ID)));
      // Only the last kept period is compared, so the input must be sorted by resident and start.
      if (lTeilnahme && lBisher != null && grenztAn(lBisher, lNeu) && !pHelper.differentBasisDaten(lBisher, lNeu))
      {
        DanDate lVon = (DanDate)lBisher.get(VON);
        DanDate lBisBisher = (DanDate)lBisher.get(BIS);
        DanDate lBisNeu = (DanDate)lNeu.get(BIS);
        HashMap lZusammen = pHelper.getBasisObject(lBisher, lNeu);
        // Keeps the earlier start; this relies on the sort order.
        lZusammen.put(VON, lVon);
        // If either end is open, the merged period stays open; otherwise it takes the later end.
        lZusammen.put(BIS, lBisBisher == null || lBisNeu == null ? null : DanDate.getMaximum(lBisBisher, lBisNeu));
        lErgebnis.set(lErgebnis.size() - 1, lZusammen);
        lBisher = lZusammen;
      }
      else
      {
        lErgebnis.add(lNeu);
        lBisher = lTeilnahme ? lNeu : null;
      }
    }
    pBaseListe.clear();
    pBaseListe.addAll(lErgebnis);
  }

  private static boolean grenztAn(HashMap pBisher, HashMap pNeu)
  {
    DanDate lBis = (DanDate)pBisher.get(BIS);
    DanDate lVon = (DanDate)pNeu.get(VON);
    // Adjacent by day: a start no later than the day after the previous end joins, e.g. end on the
    // 9th and start on the 10th.
    return Objects.equals(pBisher.get(BEWOHNER_ID), pNeu.get(BEWOHNER_ID))
        && (lBis == null || lVon == null || lVon.compareToOhneZeit(lBis.getNextDay()) <= 0);
  }
}
