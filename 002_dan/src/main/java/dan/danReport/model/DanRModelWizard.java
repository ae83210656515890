package dan.danReport.model;

import dan.project.reporter.core.model.DanRModel;

/** Ein Modell, das im Report-Assistenten als Datenquelle ausgewaehlt werden kann. */
public interface DanRModelWizard extends DanRModel {
}
