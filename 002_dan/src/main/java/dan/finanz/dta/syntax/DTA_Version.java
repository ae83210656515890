/*
 * Lists the data-exchange versions for each procedure. Each version has a version number, a date
 * from which it applies and a date from which it is prefilled. getVersionen filters the constants
 * by procedure and sorts them by apply date. getCurrentVersion then walks that sorted list against
 * the clock to pick the version to preselect.
 */
package dan.finanz.dta.syntax;

import dan.util.DTA_Verfahren;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public enum DTA_Version {
  /**
   * VERSION_17 takes DanDate.BEGINN_DER_ZEITRECHNUNG as its prefill date, while the later SGB V
   * entries are prefilled some days or weeks after they start to apply.
   */
  VERSION_17("17", new DanDate(1, 1, 2023), DanDate.BEGINN_DER_ZEITRECHNUNG, DTA_Verfahren.SGB_V),
  VERSION_18("18", new DanDate(1, 7, 2023), new DanDate(1, 8, 2023), DTA_Verfahren.SGB_V),
  VERSION_19("19", new DanDate(1, 1, 2024), new DanDate(1, 2, 2024), DTA_Verfahren.SGB_V),
  VERSION_20("20", new DanDate(1, 7, 2024), new DanDate(10, 8, 2024), DTA_Verfahren.SGB_V),
  /**
   * These use the three-argument constructor, so for every SGB XI entry the prefill date equals
   * the apply date.
   */
  XI_VERSION_2("2", new DanDate(29, 7, 2003), DTA_Verfahren.SGB_XI),
  XI_VERSION_3("3", new DanDate(1, 1, 2017), DTA_Verfahren.SGB_XI),
  XI_VERSION_4("4", new DanDate(1, 1, 2023), DTA_Verfahren.SGB_XI),
  XI_VERSION_5("5", new DanDate(1, 7, 2023), DTA_Verfahren.SGB_XI),
  XI_VERSION_6("6", new DanDate(1, 9, 2024), DTA_Verfahren.SGB_XI),
  ;

  public static final DanDate SGB_XI_ZWISCHENVERSION_3_2_AB_01_10_2021 = new DanDate(1, 10, 2021);

  private final String iVersionsnummer;
  private final DanDate iAnzuwendenAbDatum;
  private final DanDate iVorbelegenAbDatum;
  private final DTA_Verfahren iDta_Verfahren;

  DTA_Version(final String pVersionsnummer, final DanDate pAnzuwendenAb, final DanDate pVorbelegenAb, final DTA_Verfahren pDta_Verfahren) {
    iVersionsnummer = pVersionsnummer;
    iAnzuwendenAbDatum = pAnzuwendenAb;
    iVorbelegenAbDatum = pVorbelegenAb;
    iDta_Verfahren = pDta_Verfahren;
  }

  DTA_Version(final String pVersionsnummer, final DanDate pAnzuwendenAb, final DTA_Verfahren pDta_Verfahren) {
    this(pVersionsnummer, pAnzuwendenAb, pAnzuwendenAb, pDta_Verfahren);
  }

  public String getVersionsnummer() {
    return iVersionsnummer;
  }

  public DanDate getAnzuwendenAb() {
    return iAnzuwendenAbDatum;
  }

  public DanDate getVorbelegenAb() {
    return iVorbelegenAbDatum;
  }

  @Override
  public String toString() {
    return iVersionsnummer + ", ab " + iAnzuwendenAbDatum.toDateString();
  }

  /**
   * Keeps the last entry whose prefill date the clock has passed, so the choice rests on the
   * prefill date, not the apply date. At 20.7.2024 versions 17 to 19 qualify but 20 (prefill
   * 10.8.2024) does not, so 19 is returned although 20 applies from 1.7.2024. With no match and
   * assertions disabled, null is returned.
   */
  public static DTA_Version getCurrentVersion(final DTA_Verfahren pDta_Verfahren) {
    final ArrayList<DTA_Version> lVersionList = DTA_Version.getVersionen(pDta_Verfahren);
    DTA_Version lCurrentVersion = null;
    for (final DTA_Version lVersion : lVersionList) {
      if (Uhr.getTime().isGreaterThan(lVersion.getVorbelegenAb())) {
        lCurrentVersion = lVersion;
      }
    }

    assert lCurrentVersion != null : "Die DTA-Version darf nicht null sein!";

    return lCurrentVersion;
  }

  public static ArrayList<DTA_Version> getVersionen(final DTA_Verfahren pDta_Verfahren) {
    final ArrayList<DTA_Version> lArrayList = new ArrayList<>();
    for (final DTA_Version lVersion : DTA_Version.values()) {
      // A null procedure is treated as SGB_V.
      if (lVersion.iDta_Verfahren.equals((pDta_Verfahren == null) ? DTA_Verfahren.SGB_V : pDta_Verfahren)) {
        lArrayList.add(lVersion);
      }
    }
    // Collections.sort is stable, so entries with equal apply dates keep their declaration order.
    Collections.sort(lArrayList, new Comparator<DTA_Version>() {
      @Override
      public int compare(final DTA_Version pO1, final DTA_Version pO2) {
        return pO1.getAnzuwendenAb().compareTo(pO2.getAnzuwendenAb());
      }
    });

    return lArrayList;
  }

}
