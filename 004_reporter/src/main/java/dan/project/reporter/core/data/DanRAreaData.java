package dan.project.reporter.core.data;

import dan.project.reporter.core.model.DanRModel;

/** Ein Bereich eines gedruckten Dokuments und das Modell, aus dem er gefuellt wurde. */
public class DanRAreaData {

	/**
	 * One is added for every model written, submodels included, per row.
	 */
	private final DanRModel iModel;

	public DanRAreaData(DanRModel pModel) {
		iModel = pModel;
	}

	public DanRModel getDanRPropDanRModel() {
		return iModel;
	}
}
