/*
 * Dialog showing every Sozialamt relation of a resident, including expired and cancelled ones. It
 * passes the base class the record class, the resident column, a kind filter, and the
 * column/heading pairs.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.Window;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.util.KostentraegerArt;

/** Alle Beziehungen des Bewohners zu Sozialamtn, auch die abgelaufenen und stornierten */
public class BewohnerSozialaemterHistorieDialog extends BewohnerHistorieDialog {

	public BewohnerSozialaemterHistorieDialog(Window pOwner, BasicController pController, ResourceBundle pResources, Object pParameter)
			throws Exception {
		// The placeholder is bound to the Sozialhilfe kind. The shared insurance-number column is
		// headed Aktenzeichen here. The cancel flag is given by its literal column name.
		super(pOwner, pController, pResources, pResources.getString("dialog.bewohnerSozialaemterHistorie.titel"), SozialamtBeziehung.class, KostentraegerBeziehung.CLKO_PERSCLIENT_ID,
				KostentraegerBeziehung.CLKO_ART + " = ?", KostentraegerArt.createSozialhilfeKostentraegerArt(), KostentraegerBeziehung.CLKO_PERSKOST_ID, "Sozialamt",
				KostentraegerBeziehung.CLKO_GUELTIG_VON, "gültig von", KostentraegerBeziehung.CLKO_GUELTIG_BIS, "gültig bis",
				KostentraegerBeziehung.CLKO_VERSICH_NR_AZ, "Aktenzeichen", KostentraegerBeziehung.CLKO_FIBU_KONTO_NR, "Fibu-Nr.", "CLKO_STORNIERT_KZ", "storniert");
	}
}
