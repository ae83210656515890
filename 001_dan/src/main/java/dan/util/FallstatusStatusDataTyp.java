package dan.util;

/** Welche Angaben ein Fallstatus (FallstatusTyp) zusaetzlich traegt. */
public enum FallstatusStatusDataTyp
{
  /**
   * No extra data; DATUM_BETRAG carries both a date and an amount.
   */
  OHNE,
  DATUM,
  BETRAG,
  DATUM_BETRAG
}
