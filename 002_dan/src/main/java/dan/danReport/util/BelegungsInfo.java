package dan.danReport.util;

/** Die aktuelle Bettenbelegung eines Bewohners, wie sie am Bewohner fuer Berichte abgelegt wird. */
public class BelegungsInfo {
}
