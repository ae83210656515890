package dan.stammdaten.adressen.krankenpflegekasse;

import java.util.ResourceBundle;

import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Papierannahmestelle;
import dan.stammdaten.shared.GefilterteListeController;
import dan.util.DTA_Verfahren;

/**
 * Maske "Papierannahmestelle": die von Hand hinterlegten Papierannahmestellen zum Institutionskennzeichen einer
 * Kasse im Verfahren (SGB V: IK der Krankenkasse, SGB XI: IK der Pflegekasse); sie gelten, wenn die
 * Kostentraegerdatei keine nennt.
 */
public class AlternativePapierannahmestellenController extends GefilterteListeController {

	public AlternativePapierannahmestellenController() {
		super(ResourceBundle.getBundle("dan.resources.listenmasken"), StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE,
				Papierannahmestelle.class, "PAAN_ID", Papierannahmestelle.PAAN_VERSORG_HILFSMITTEL_KZ);
	}

	public void setPapierannahmestelleFilter(DTA_Verfahren pVerfahren, KrankenPflegeKasse pKasse) {
		// SGB XI uses the IK of the care insurance, every other procedure the IK of the health
		// insurance. pKasse must not be null.
		setFestWert(Papierannahmestelle.PAAN_IK,
				DTA_Verfahren.SGB_XI.equals(pVerfahren) ? pKasse.getInstitutionsKennzeichenPflegekasse() : pKasse.getInstitutionsKennzeichen());
	}
}
