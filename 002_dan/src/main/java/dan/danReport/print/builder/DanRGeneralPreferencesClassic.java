package dan.danReport.print.builder;

import dan.project.reporter.core.builder.DanRGeneralSettings;

/** Seiten- und Schrifteinstellungen der klassischen Report-Dokumente. */
public class DanRGeneralPreferencesClassic extends DanRGeneralSettings {
}
