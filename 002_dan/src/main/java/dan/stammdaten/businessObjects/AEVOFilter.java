/*
 * Gathers optional criteria for selecting a resident's medication orders, and buildWhere turns
 * them into one WhereBedingung. A criterion left null adds no condition. The resident list and
 * connection are only held for whoever runs the query with that condition.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungBedarfTyp;
import dan.util.DanUtil;

import java.util.ArrayList;

/**
 * Die Auswahl der Verordnungen eines Bewohners: nur BTM oder keine, Dauer- und/oder Bedarfsmedikation,
 * nur medikamentoese oder keine (nach der Verabreichungsform), dazu eine weitere Bedingung. Nicht
 * gesetzte Merkmale schraenken nicht ein.
 */
public class AEVOFilter {

	private final DanConnection iDanConnection;
	private final ArrayList<Bewohner> iBewohnerListe = new ArrayList<>();
	/**
	 * Null means no BTM condition; TRUE or FALSE compares AEVO_BETAEUBMIT_KZ with it.
	 */
	private Boolean iBTM;
	private Boolean iDauer;
	private Boolean iBedarf;
	private Boolean iVerordnungsartMedikament;
	private String iExtraWhere;

	public AEVOFilter(Bewohner pBewohner, DanConnection pDanConnection) {
		iBewohnerListe.add(pBewohner);
		iDanConnection = pDanConnection;
	}

	public DanConnection getDanConnection() {
		return iDanConnection;
	}

	public ArrayList<Bewohner> getBewohnerListe() {
		return iBewohnerListe;
	}

	public void setBTM(Boolean pBTM) {
		iBTM = pBTM;
	}

	/**
	 * Takes a primitive, so once called the flag can no longer return to null and always restricts
	 * by type.
	 */
	public void setDauer(boolean pDauer) {
		iDauer = Boolean.valueOf(pDauer);
	}

	public void setBedarf(boolean pBedarf) {
		iBedarf = Boolean.valueOf(pBedarf);
	}

	public void setVerordnungsartMedikament(Boolean pMedikament) {
		iVerordnungsartMedikament = pMedikament;
	}

	public String getExtraWhere() {
		return iExtraWhere;
	}

	public void setExtraWhere(String pExtraWhere) {
		iExtraWhere = pExtraWhere;
	}

	/** Die Bedingung aller gesetzten Merkmale (leer ohne) */
	public WhereBedingung buildWhere() {
		WhereBedingung lWhere = new WhereBedingung();
		if (iBTM != null) {
			lWhere.add("AEVO_BETAEUBMIT_KZ = ?", iBTM);
		}
		if (iVerordnungsartMedikament != null) {
			lWhere.add("VAFO_MEDIKAMENTOES_KZ = ?", iVerordnungsartMedikament);
		}
		// Once either flag is set, AEVO_BEDARF is limited. Dauer alone admits continuous and
		// combined orders, Bedarf alone admits on-demand and combined orders, and both admit all
		// three. Both set to false gives "1 = 0", which matches no order.
		if (iDauer != null || iBedarf != null) {
			boolean lDauer = Boolean.TRUE.equals(iDauer);
			boolean lBedarf = Boolean.TRUE.equals(iBedarf);
			ArrayList<Long> lArten = new ArrayList<>();
			if (lDauer) {
				lArten.add(AerztlicheVerordnungBedarfTyp.DAUERMEDIKATION.getDatabaseTag());
			}
			if (lBedarf) {
				lArten.add(AerztlicheVerordnungBedarfTyp.BEDARFSMEDIKATION.getDatabaseTag());
			}
			if (lDauer || lBedarf) {
				lArten.add(AerztlicheVerordnungBedarfTyp.DAUER_U_BEDARFSMEDIKATION.getDatabaseTag());
				lWhere.addIn("AEVO_BEDARF", lArten);
			} else {
				lWhere.add("1 = 0");
			}
		}
		if (!DanUtil.isEmpty(iExtraWhere)) {
			// The parentheses keep an OR inside the extra text from binding to the conditions
			// before it.
			lWhere.add("(" + iExtraWhere + ")");
		}
		return lWhere;
	}
}
