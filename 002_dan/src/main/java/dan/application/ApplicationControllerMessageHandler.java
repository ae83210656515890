package dan.application;

/**
 * Nachrichten-Verbindung der Controller zum Hauptfenster (BasicController.getControllerMessageHandler).
 */
public class ApplicationControllerMessageHandler {
}
