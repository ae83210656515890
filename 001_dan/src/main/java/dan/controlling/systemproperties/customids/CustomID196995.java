package dan.controlling.systemproperties.customids;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanLicence;

/** Kundenschalter 196995: der Standort-Hauptmandant sieht die Rechnungen aller Mandanten. */
public class CustomID196995
{
  /** Schalter customid.196995 und gueltige Lizenz fuer den Standort-Hauptmandanten */
  public static boolean isStandortHauptmandantLicenceAktive()
  {
    // Because && stops at false, the licence is looked up only when the switch is on.
    return SystemPropertiesHandler.getInstance().isCustomId("196995")
        && DanLicence.getHandler().getLicence(WBModuleLicenceTypes.LICENCE.STANDORT_HAUPTMANDANT).isValid();
  }
}
