package dan.application;

/**
 * Ein Controller, den ApplicationProgrammLauncher startet und dem die DanMethods des Aufrufers
 * (DanMethod.exec) beim Start uebergeben werden.
 */
public interface ApplicationSimpleController {
}
