package dan.util;

import java.time.LocalDateTime;
import java.time.ZoneId;

/** Ein Zeitpunkt, der als Uhrzeit (HH:mm) gezeigt wird, z.B. in Protokollen und Kalendern. */
public class DanTime extends DanDate
{
  private static final long serialVersionUID = 1L;

  public DanTime(long pTime)
  {
    super(pTime);
  }

  /** Eine Uhrzeit zum Zeitpunkt pDate (eine Kopie) */
  public static DanTime get(DanDate pDate)
  {
    // Copies the millisecond value into a new object.
    return new DanTime(pDate.getDate().getTime());
  }

  private LocalDateTime lokal()
  {
    // Hour and minute use the JVM default time zone, so the same instant can show differently on
    // other machines.
    return LocalDateTime.ofInstant(getDate().toInstant(), ZoneId.systemDefault());
  }

  public int getHour()
  {
    return lokal().getHour();
  }

  public int getMinute()
  {
    return lokal().getMinute();
  }

  @Override
  public DanTime clone()
  {
    return get(this);
  }

  @Override
  public String toString()
  {
    return toHourMinuteString();
  }
}
