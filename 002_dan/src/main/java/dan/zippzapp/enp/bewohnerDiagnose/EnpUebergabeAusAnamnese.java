package dan.zippzapp.enp.bewohnerDiagnose;

import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.zippzapp.anamnese.sis.logik.SIS;

/** Was die ENP-Diagnosen aus der SIS bekommen: die SIS (Stand), das Themenfeld, die Bezeichnung des Stands und ob geaendert werden darf. */
public class EnpUebergabeAusAnamnese {

	private final SIS iSIS;
	private final AnamneseFeldTyp iThemenfeld;
	private final String iStandText;
	private final boolean iEditierbar;

	/**
	 * Nothing is checked here. The diagnosis mask reads the SIS's Bewohner, stand, id and care
	 * type, so the SIS must not be null.
	 */
	public EnpUebergabeAusAnamnese(SIS pSIS, AnamneseFeldTyp pThemenfeld, String pStandText, boolean pEditierbar) {
		iSIS = pSIS;
		iThemenfeld = pThemenfeld;
		iStandText = pStandText;
		iEditierbar = pEditierbar;
	}

	public SIS getSIS() {
		return iSIS;
	}

	public AnamneseFeldTyp getThemenfeld() {
		return iThemenfeld;
	}

	public String getStandText() {
		return iStandText;
	}

	public boolean isEditierbar() {
		return iEditierbar;
	}
}
