package dan.project.reporter.core.builder;

/** Allgemeine Einstellungen fuer den Aufbau eines Reports. */
public class DanRGeneralSettings {
}
