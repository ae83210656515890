/*
 * List screen for DtaSondertarifHistorie rows, built on GefilterteListeController with the
 * listenmasken bundle and the insurer tab right. The constructor passes DTSH_GUELTIG_VON both
 * ahead of the column names and among them. setSondertarifFilter ties the list to one cost bearer
 * and one procedure, so it belongs before the list is shown.
 */
package dan.stammdaten.adressen.krankenpflegekasse;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.DtaSondertarifHistorie;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.shared.GefilterteListeController;
import dan.util.DTA_Verfahren;

/** Maske "Sondertarif": die Sondertarife (und abweichenden Abrechnungscodes) eines Kostentraegers in einem DTA-Verfahren */
public class SondertarifHistorieController extends GefilterteListeController {

	public SondertarifHistorieController() {
		super(ResourceBundle.getBundle("dan.resources.listenmasken"), StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE,
				DtaSondertarifHistorie.class, DtaSondertarifHistorie.DTSH_GUELTIG_VON, DtaSondertarifHistorie.DTSH_TARIF,
				DtaSondertarifHistorie.DTSH_GUELTIG_VON, DtaSondertarifHistorie.DTSH_GUELTIG_BIS, DtaSondertarifHistorie.DTSH_ABRECHNUNGSCODE);
	}

	/** Die Sondertarife von pKostentraeger im Verfahren pVerfahren; nach dem Schliessen liest pController neu */
	public void setSondertarifFilter(DTA_Verfahren pVerfahren, Kostentraeger pKostentraeger, BasicController pController) {
		// Both fixed values together select the rows, so tariffs of the same cost bearer in
		// another procedure stay out of the list.
		setFestWert(DtaSondertarifHistorie.DTSH_PERSKOST_ID, pKostentraeger);
		setFestWert(DtaSondertarifHistorie.DTSH_VERFAHREN, pVerfahren);
		// The given controller is read again after this screen closes.
		setRefreshController(pController);
	}
}
