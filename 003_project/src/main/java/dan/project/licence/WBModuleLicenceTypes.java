package dan.project.licence;

/** Die lizenzierbaren Module. */
public class WBModuleLicenceTypes
{
  public enum LICENCE
  {
    AMBULANT_ABRECHNUNG,
    BEHINDERTENHILFE_PFLEGE,
    DOKUMENTATION_OHNE_MAPPE,
    ENP,
    KIM,
    LINDERA,
    MANUELLE_DOKUMENTATION,
    SCHULUNGS_VERSION,
    TELEMATIK,
    TOUCH,
    TULIPAN
  }
}
