/*
 * Supplies the Bewohner list for the Pflegedokumentation navigation. queryData loads the current
 * Bewohner in short form through the Bewohner query.
 */
package dan.zippzapp.pflegedok;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicBewohnerModel;
import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Bewohner;

/** Die aktuellen Bewohner in der Navigation der Pflegedokumentation. */
public class PflegeDokModel extends BasicBewohnerModel {

	public PflegeDokModel(BasicController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
	}

	@Override
	public ArrayList queryData() throws Exception {
		return Bewohner.queryBewohnerShortAktuelle(false);
	}

	@Override
	public String getModelColumnName(int pColumn) {
		// The column index is ignored, so every column reports the same title.
		return "Bewohner";
	}
}
