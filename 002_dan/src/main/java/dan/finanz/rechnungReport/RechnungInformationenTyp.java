package dan.finanz.rechnungReport;

import dan.stammdaten.businessObjects.RechnungsInformation;

/** Die Art einer Information auf der Rechnung: der Anteil der Pflegekasse nach 43 SGB XI oder eine sonstige */
public enum RechnungInformationenTyp {

	ANTEIL_PFLEGEKASSE_43,
	SONSTIGE;

	static RechnungInformationenTyp getTyp(RechnungsInformation pInformation) {
		// A value of 0 means the 43 share; every other value maps to SONSTIGE.
		return pInformation.getTypAnteilPK43() == 0 ? ANTEIL_PFLEGEKASSE_43 : SONSTIGE;
	}
}
