package dan.stammdaten.businessObjects;

import dan.database.DanPersistentEnum;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/**
 * Ein Fingertest (Schmerzerfassung am Koerperschema): je Koerperbereich ein Schmerzwert (0 bis 10,
 * leer: nicht getestet), ob in Ruhe und/oder bei Belastung. Geplant wird er am Schmerz
 * (ENGE_SMRZ_ID), bei der Durchfuehrung wird eine Kopie mit den erfassten Werten gespeichert.
 */
public class Engel extends BusinessObject {

	public static final String ENGEL = "ENGEL";
	public static final String ENGE_PERSCLIENT_ID = "ENGE_PERSCLIENT_ID";
	public static final String ENGE_SMRZ_ID = "ENGE_SMRZ_ID";
	public static final String ENGE_TYP = "ENGE_TYP";
	public static final String ENGE_BEI_RUHE_KZ = "ENGE_BEI_RUHE_KZ";
	public static final String ENGE_BEI_BELASTUNG_KZ = "ENGE_BEI_BELASTUNG_KZ";

	/** Die Art der Schmerzangabe im Fingertest */
	public enum EngelTyp implements DanPersistentEnum<EngelTyp> {
		/** Schmerzstaerke 1 bis 10 je Bereich */
		SKALA_1_BIS_10(1L),
		/** nur Schmerz ja (1) oder nein (0) je Bereich */
		JA_NEIN(2L);

		/**
		 * ENGE_TYP stores these tags (1 and 2). Changing them would make stored rows read as the
		 * wrong type.
		 */
		private final Long iDatabaseTag;

		private EngelTyp(Long pDatabaseTag) {
			iDatabaseTag = pDatabaseTag;
		}

		@Override
		public Long getDatabaseTag() {
			return iDatabaseTag;
		}

		@Override
		public Comparable<?> getInterimId() {
			// The interim id is the same as the database tag.
			return iDatabaseTag;
		}
	}

	/** Die Koerperbereiche: Spaltenname und Bezeichnung */
	private static final String[][] BEREICHE = {
		{ "ENGE_KOPF", "Kopf" }, { "ENGE_NACKEN", "Nacken" }, { "ENGE_SCHULTER", "Schulter" }, { "ENGE_BRUST", "Brust" },
		{ "ENGE_BAUCH", "Bauch" }, { "ENGE_RUECKEN", "Rücken" }, { "ENGE_HUEFTE", "Hüfte" }, { "ENGE_ARME", "Arme" },
		{ "ENGE_BEINE", "Beine" } };

	public Engel() {
	}

	public Engel(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ENGEL, (DanUserAuthorization) null, "stammdaten", "onlyItem.engel");
		lTable.setAlias("ENGE");
		lTable.setCorrespondingClass(Engel.class);
		lTable.addColumn(new ColumnDescription(ENGE_PERSCLIENT_ID, lTable, true, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ENGE_SMRZ_ID, lTable, true, 15, Schmerz.class));
		lTable.addColumn(new ColumnDescription(ENGE_TYP, lTable, true, 1, EngelTyp.class));
		for (String[] lBereich : BEREICHE) {
			// Each area column holds up to two digits, which is enough for the value 10.
			lTable.addColumn(new ColumnDescription(lBereich[0], lTable, true, 2, Long.class));
		}
		lTable.addColumn(new ColumnDescription(ENGE_BEI_RUHE_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(ENGE_BEI_BELASTUNG_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public void setBewohner(Bewohner pBewohner) {
		setValue(ENGE_PERSCLIENT_ID, pBewohner);
	}

	public EngelTyp getEngelType() {
		return (EngelTyp) getValue(ENGE_TYP);
	}

	public void setEngelType(EngelTyp pTyp) {
		setValue(ENGE_TYP, pTyp);
	}

	public boolean isBeiRuhe() {
		// A missing flag counts as false.
		return Boolean.TRUE.equals(getValue(ENGE_BEI_RUHE_KZ));
	}

	public boolean isBeiBelastung() {
		return Boolean.TRUE.equals(getValue(ENGE_BEI_BELASTUNG_KZ));
	}

	/** Die Bereiche mit Schmerz (Wert groesser pGrenze) als "Bereich: Wert" */
	private ArrayList<String> getBereicheUeber(int pGrenze) {
		ArrayList<String> lListe = new ArrayList<>();
		for (String[] lBereich : BEREICHE) {
			Long lWert = (Long) getValue(lBereich[0]);
			// Untested areas (null) are skipped. The test is strictly greater, so with pGrenze 3 a
			// value of 4 is listed and 3 is not.
			if (lWert != null && lWert.longValue() > pGrenze) {
				lListe.add(lBereich[1] + ": " + lWert);
			}
		}
		return lListe;
	}

	/** Hat ein getesteter Bereich Schmerz? */
	public boolean isMitSchmerzen() {
		return !getBereicheUeber(0).isEmpty();
	}

	/** Schmerz auf der Skala 1 bis 10 angegeben? */
	public boolean isMitSchmerzen1bis10() {
		// A missing type counts as the scale. Only JA_NEIN is excluded.
		return getEngelType() != EngelTyp.JA_NEIN && isMitSchmerzen();
	}

	/** Die Bereiche, deren Schmerz das maximale, akzeptable Schmerzmass pMax ueberschreitet */
	public ArrayList<String> getSchmerzMaxUeberschritten(int pMax) {
		return getBereicheUeber(pMax);
	}

	/** Der Berichtstext eines positiven Fingertests, null ohne Schmerz */
	public String getPositiverFingertestText() {
		ArrayList<String> lBereiche = getBereicheUeber(0);
		if (lBereiche.isEmpty()) {
			return null;
		}
		String lText = "Fingertest positiv";
		if (isBeiRuhe() || isBeiBelastung()) {
			// Example: only Ruhe, with Kopf 3 and Arme 5, gives "Fingertest positiv (in Ruhe):
			// Kopf: 3, Arme: 5".
			lText += isBeiRuhe() && isBeiBelastung() ? " (in Ruhe und bei Belastung)" : isBeiRuhe() ? " (in Ruhe)" : " (bei Belastung)";
		}
		return lText + ": " + String.join(", ", lBereiche);
	}

}
