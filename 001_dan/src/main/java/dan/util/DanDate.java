/*
 * Holds a point in time as epoch milliseconds and converts to a LocalDateTime in the JVM default
 * zone through local() and set() whenever calendar fields are needed. Day, month and year
 * arithmetic goes through java.time, so month lengths and daylight-saving changes are respected,
 * while hour and minute arithmetic adds fixed milliseconds. equals, hashCode and compareTo use the
 * raw milliseconds, so two values on the same day at different times are unequal.
 */
package dan.util;

import dan.exceptionHandling.DanDateException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;

/**
 * Datum mit Uhrzeit (Millisekunden, Zeitzone des Programms). compareTo/isGreaterThan vergleichen den Zeitpunkt,
 * die ...OhneZeit-Methoden nur den Kalendertag. Die set-, increment-, decrement- und addDay-Methoden aendern das
 * Objekt, die get...-Methoden liefern ein neues.
 */
public class DanDate implements Comparable<DanDate>, Serializable, Cloneable
{
  private static final long serialVersionUID = 1L;

  /**
   * Built once at class load and shared; the mutating methods would change it for every user, so
   * callers should derive new values with the get... methods or clone() first.
   */
  public static final DanDate BEGINN_DER_ZEITRECHNUNG = new DanDate(1, 1, 1900);

  /**
   * The only state, so clone, equals and hashCode need nothing else.
   */
  private long iTime;

  public DanDate(long pTime)
  {
    iTime = pTime;
  }

  public DanDate(int pDay, int pMonth, int pYear)
  {
    // pMonth is 1-based; LocalDate.of throws DateTimeException for an impossible day such as the
    // 31st of February.
    this(LocalDate.of(pYear, pMonth, pDay).atStartOfDay());
  }

  /** Datum im Format dd.MM.yyyy */
  public DanDate(String pValue) throws DanDateException
  {
    this(pValue, "dd.MM.yyyy");
  }

  public DanDate(String pValue, String pPattern) throws DanDateException
  {
    // A new formatter on each call, since SimpleDateFormat instances are not thread-safe to share.
    SimpleDateFormat lFormat = new SimpleDateFormat(pPattern);
    // Strict parsing: a 31st of February is rejected instead of rolling over into March.
    lFormat.setLenient(false);
    try
    {
      // parse(String) may stop once the pattern is satisfied, so trailing characters after a valid
      // date are accepted.
      iTime = lFormat.parse(pValue).getTime();
    }
    catch (ParseException | NullPointerException pEx)
    {
      // Both a parse failure and a null pValue, which makes parse throw NullPointerException,
      // become a DanDateException carrying pValue.
      throw new DanDateException(pValue, null);
    }
  }

  private DanDate(LocalDateTime pDateTime)
  {
    // In a daylight-saving gap atZone moves the time forward; in an overlap it takes the earlier
    // offset.
    iTime = pDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }

  /**
   * Results depend on the JVM default zone at the moment of the call.
   */
  private LocalDateTime local()
  {
    return LocalDateTime.ofInstant(Instant.ofEpochMilli(iTime), ZoneId.systemDefault());
  }

  private void set(LocalDateTime pDateTime)
  {
    iTime = pDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }

  // statische Hilfen

  /** Anzahl Kalendertage von pVon bis pBis (pBis - pVon). */
  public static int getDifferenzInTagen(DanDate pBis, DanDate pVon)
  {
    // Counts between local dates, so times are ignored: 23:00 one day to 01:00 the next gives 1.
    // pBis comes first, and the result is negative when pBis is earlier.
    return (int)ChronoUnit.DAYS.between(pVon.local().toLocalDate(), pBis.local().toLocalDate());
  }

  public static DanDate getMaximum(DanDate pDate1, DanDate pDate2)
  {
    // A null argument yields the other one, and two nulls give null; on a tie the result is
    // pDate1.
    if (pDate1 == null)
      return pDate2;
    if (pDate2 == null)
      return pDate1;
    return pDate1.compareTo(pDate2) >= 0 ? pDate1 : pDate2;
  }

  public static DanDate getMinimum(DanDate pDate1, DanDate pDate2)
  {
    if (pDate1 == null)
      return pDate2;
    if (pDate2 == null)
      return pDate1;
    return pDate1.compareTo(pDate2) <= 0 ? pDate1 : pDate2;
  }

  public static boolean isGleicherMonat(DanDate pDate1, DanDate pDate2)
  {
    // Two nulls count as the same month; a single null never matches.
    if (pDate1 == null || pDate2 == null)
      return pDate1 == pDate2;
    return pDate1.compareToJahrMonat(pDate2) == 0;
  }

  /** pDate liegt im Zeitraum pVon bis pBis (beide einschliesslich); null ist ein offenes Ende. */
  public static boolean liegtZwischen(DanDate pDate, DanDate pVon, DanDate pBis)
  {
    // Inclusive to the millisecond: a pBis at midnight excludes later times on that day. pDate
    // must not be null.
    return (pVon == null || pDate.compareTo(pVon) >= 0) && (pBis == null || pDate.compareTo(pBis) <= 0);
  }

  // Vergleiche

  @Override
  public int compareTo(DanDate pDate)
  {
    // Long.compare avoids the overflow a subtraction could cause.
    return Long.compare(iTime, pDate.iTime);
  }

  public int compareToMitHourMinute(DanDate pDate)
  {
    return local().truncatedTo(ChronoUnit.MINUTES).compareTo(pDate.local().truncatedTo(ChronoUnit.MINUTES));
  }

  public int compareToOhneZeit(DanDate pDate)
  {
    return local().toLocalDate().compareTo(pDate.local().toLocalDate());
  }

  public int compareToJahrMonat(DanDate pDate)
  {
    // Both sides are reduced to the first day of their month, so the 31st of January compared with
    // the 1st of February gives a negative result.
    return getDatumOhneZeit().getMonatsanfang().compareToOhneZeit(pDate.getMonatsanfang());
  }

  public boolean isGreaterThan(DanDate pDate)
  {
    return compareTo(pDate) > 0;
  }

  public boolean isGreaterThanOrEqualTo(DanDate pDate)
  {
    return compareTo(pDate) >= 0;
  }

  public boolean isSmallerThan(DanDate pDate)
  {
    return compareTo(pDate) < 0;
  }

  public boolean isSmallerThanOrEqualTo(DanDate pDate)
  {
    return compareTo(pDate) <= 0;
  }

  public boolean isGreaterThanOhneZeit(DanDate pDate)
  {
    return compareToOhneZeit(pDate) > 0;
  }

  public boolean isGreaterThanOrEqualToOhneZeit(DanDate pDate)
  {
    return compareToOhneZeit(pDate) >= 0;
  }

  public boolean isSmallerThanOhneZeit(DanDate pDate)
  {
    return compareToOhneZeit(pDate) < 0;
  }

  public boolean isSmallerThanOrEqualToOhneZeit(DanDate pDate)
  {
    return compareToOhneZeit(pDate) <= 0;
  }

  public boolean equalsDatumOhneZeit(DanDate pDate)
  {
    // Returns false for null instead of throwing, unlike compareToOhneZeit.
    return pDate != null && compareToOhneZeit(pDate) == 0;
  }

  public boolean equalsDatumStundeMinute(DanDate pDate)
  {
    return pDate != null && compareToMitHourMinute(pDate) == 0;
  }

  /** Gleiche Uhrzeit (Stunde und Minute), der Tag zaehlt nicht. */
  public boolean equalsNurZeitOhneSekunden(DanDate pDate)
  {
    // 08:15 on any day equals 08:15:59 on any other day.
    return pDate != null && local().toLocalTime().truncatedTo(ChronoUnit.MINUTES).equals(pDate.local().toLocalTime().truncatedTo(ChronoUnit.MINUTES));
  }

  public boolean isMonatsanfang()
  {
    return getDay() == 1;
  }

  public boolean isMonatsende()
  {
    LocalDate lDate = local().toLocalDate();
    // lengthOfMonth follows leap years, so the 29th of February is a month end only in a leap
    // year.
    return lDate.getDayOfMonth() == lDate.lengthOfMonth();
  }

  @Override
  public boolean equals(Object pObject)
  {
    return pObject instanceof DanDate && ((DanDate)pObject).iTime == iTime;
  }

  @Override
  public int hashCode()
  {
    return Long.hashCode(iTime);
  }

  @Override
  public DanDate clone()
  {
    // Copies iTime, so mutating the copy leaves this object unchanged.
    return new DanDate(iTime);
  }

  // Bestandteile

  public int getDay()
  {
    return local().getDayOfMonth();
  }

  public int getMonth()
  {
    return local().getMonthValue();
  }

  public int getYear()
  {
    return local().getYear();
  }

  public int getSecond()
  {
    return local().getSecond();
  }

  public int getDayOfYear()
  {
    return local().getDayOfYear();
  }

  /** Monat im Quartal: 1, 2 oder 3 */
  public int getMonatImQuartal()
  {
    // For month 5: (5 - 1) % 3 + 1 = 2.
    return (getMonth() - 1) % 3 + 1;
  }

  /** Tage seit dem 01.01.1970 */
  public int getEpocheDay()
  {
    return (int)local().toLocalDate().toEpochDay();
  }

  public Date getDate()
  {
    return new Date(iTime);
  }

  // neue Daten

  public DanDate getDatumOhneZeit()
  {
    return getStartOfDay();
  }

  public DanDate getStartOfDay()
  {
    return new DanDate(local().toLocalDate().atStartOfDay());
  }

  public DanDate getEndOfDay()
  {
    // The last millisecond that iTime can hold for that day, 23:59:59.999.
    return new DanDate(local().toLocalDate().atTime(LocalTime.MAX.truncatedTo(ChronoUnit.MILLIS)));
  }

  /** Tag dieses Datums mit der Uhrzeit von pTime */
  public DanDate getTime(DanDate pTime)
  {
    // Only the time of day is taken from pTime; its date is ignored.
    return new DanDate(local().toLocalDate().atTime(pTime.local().toLocalTime()));
  }

  public DanDate getMonatsanfang()
  {
    return new DanDate(local().toLocalDate().withDayOfMonth(1).atStartOfDay());
  }

  /** Letzter Tag des Monats, 00:00 Uhr */
  public DanDate getMonatsende()
  {
    LocalDate lDate = local().toLocalDate();
    // Midnight of the last day, so later times on that day are greater than this value.
    return new DanDate(lDate.withDayOfMonth(lDate.lengthOfMonth()).atStartOfDay());
  }

  public DanDate getDayOfMonthFirst()
  {
    return getMonatsanfang();
  }

  public DanDate getDayOfMonthLast()
  {
    return getMonatsende();
  }

  public DanDate getQuartalsanfang()
  {
    LocalDate lDate = local().toLocalDate();
    // For month 8, getMonatImQuartal is 2, so the quarter starts in month 8 - 2 + 1 = 7.
    return new DanDate(LocalDate.of(lDate.getYear(), lDate.getMonthValue() - getMonatImQuartal() + 1, 1).atStartOfDay());
  }

  public DanDate getQuartalsende()
  {
    // Month 7 plus two months gives month 9, then its last day at midnight.
    return getQuartalsanfang().getNextMonth(2).getMonatsende();
  }

  public DanDate getJahresanfang()
  {
    return new DanDate(1, 1, getYear());
  }

  public DanDate getJahresende()
  {
    // Midnight of the last day of the year, not its end.
    return new DanDate(31, 12, getYear());
  }

  public DanDate addDays(int pDays)
  {
    // plusDays keeps the wall-clock time, so across a daylight-saving change the result lies 23 or
    // 25 hours away.
    return new DanDate(local().plusDays(pDays));
  }

  public DanDate getNextDay()
  {
    return addDays(1);
  }

  public DanDate getNextDay(int pDays)
  {
    return addDays(pDays);
  }

  public DanDate getPreviousDay()
  {
    return addDays(-1);
  }

  public DanDate getPreviousDay(int pDays)
  {
    return addDays(-pDays);
  }

  public DanDate getNextMonth()
  {
    return getNextMonth(1);
  }

  public DanDate getNextMonth(int pMonths)
  {
    // plusMonths clamps to the month's length: the 31st of January plus one gives the last day of
    // February, and a second step from there lands on the 28th or 29th of March, not the 31st.
    return new DanDate(local().plusMonths(pMonths));
  }

  public DanDate getPreviousMonth()
  {
    return getNextMonth(-1);
  }

  public DanDate getPreviousMonth(int pMonths)
  {
    return getNextMonth(-pMonths);
  }

  public DanDate getNextYear()
  {
    return new DanDate(local().plusYears(1));
  }

  public DanDate getPreviousYear()
  {
    return new DanDate(local().minusYears(1));
  }

  public DanDate getNextHour(int pHours)
  {
    // Fixed milliseconds, so the wall-clock hour can shift across daylight-saving changes; the
    // long literal keeps the product from overflowing int.
    return new DanDate(iTime + pHours * 3600000L);
  }

  public DanDate getNextMinute()
  {
    return getNextMinute(1);
  }

  public DanDate getNextMinute(int pMinutes)
  {
    return new DanDate(iTime + pMinutes * 60000L);
  }

  public DanDate getPreviousMinute()
  {
    return getNextMinute(-1);
  }

  public DanDate getPreviousMinute(int pMinutes)
  {
    return getNextMinute(-pMinutes);
  }

  // Aenderungen an diesem Objekt

  public void addDay(int pDays)
  {
    set(local().plusDays(pDays));
  }

  /**
   * This and the following methods change this object rather than returning a new one.
   */
  public void decrementDays(int pDays)
  {
    set(local().minusDays(pDays));
  }

  public void incrementMonths(int pMonths)
  {
    set(local().plusMonths(pMonths));
  }

  public void decrementMonths(int pMonths)
  {
    set(local().minusMonths(pMonths));
  }

  public void decrementHours(int pHours)
  {
    // Subtracts fixed milliseconds, as getNextHour adds them.
    iTime -= pHours * 3600000L;
  }

  public void incrementMinutes(int pMinutes)
  {
    iTime += pMinutes * 60000L;
  }

  /** Uebernimmt die Uhrzeit von pTime, der Tag bleibt; ohne pTime (keine Uhrzeit erfasst) bleibt auch die Uhrzeit */
  public void setTime(DanDate pTime)
  {
    // A null pTime leaves the value unchanged.
    if (pTime != null)
    {
      set(local().toLocalDate().atTime(pTime.local().toLocalTime()));
    }
  }

  /**
   * withHour throws DateTimeException outside 0 to 23, and the same applies to the minute and
   * second setters with 0 to 59.
   */
  public void setHour(int pHour)
  {
    set(local().withHour(pHour));
  }

  public void setMinute(int pMinute)
  {
    set(local().withMinute(pMinute));
  }

  public void setSecond(int pSecond)
  {
    set(local().withSecond(pSecond));
  }

  /**
   * Values outside 0 to 999 make withNano throw DateTimeException.
   */
  public void setMillisecond(int pMillisecond)
  {
    set(local().withNano(pMillisecond * 1000000));
  }

  // Texte

  public String toFreeFormatString(String pPattern)
  {
    // Locale.GERMANY makes month and day names come out in German; a new formatter is created on
    // every call.
    return new SimpleDateFormat(pPattern, Locale.GERMANY).format(getDate());
  }

  private String format(String pPattern)
  {
    // These fixed numeric patterns give the same text in any default locale.
    return local().format(DateTimeFormatter.ofPattern(pPattern));
  }

  public String toDateString()
  {
    return format("dd.MM.yyyy");
  }

  public String toDateHourMinuteString()
  {
    return format("dd.MM.yyyy HH:mm");
  }

  public String toDateTimeString()
  {
    return format("dd.MM.yyyy HH:mm:ss");
  }

  public String toHourMinuteString()
  {
    return format("HH:mm");
  }

  public String toDateNonDelimiterString()
  {
    return format("ddMMyyyy");
  }

  public String toMonthYearString()
  {
    return format("MM.yyyy");
  }

  public String toMonthYearNonDelimiterString()
  {
    return format("MMyyyy");
  }

  public String toDateISOShortString()
  {
    return format("yyyy-MM-dd");
  }

  public String toDateTimeStringODBC()
  {
    return format("yyyy-MM-dd HH:mm:ss");
  }

  @Override
  public String toString()
  {
    // Gives only the day, so string conversion drops the time.
    return toDateString();
  }
}
