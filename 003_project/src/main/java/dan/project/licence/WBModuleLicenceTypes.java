/*
 * Enum constants naming licensable modules, which the program classes pass to the licence handler
 * to check validity.
 */
package dan.project.licence;

/** Die lizenzierbaren Module. */
public class WBModuleLicenceTypes
{
  public enum LICENCE
  {
    AMBULANT_ABRECHNUNG,
    AMBULANT_PFLEGE,
    BEHINDERTENHILFE_ABRECHNUNG,
    BEHINDERTENHILFE_PFLEGE,
    DOKUMENTATION_OHNE_MAPPE,
    ENP,
    KIM,
    LINDERA,
    MANUELLE_DOKUMENTATION,
    RIP,
    SCHULUNGS_VERSION,
    STANDORT_HAUPTMANDANT,
    TELEMATIK,
    TOUCH,
    TULIPAN,
    ZIPPZAPP2
  }
}
