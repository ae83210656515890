/*
 * Represents a freiheitsentziehende Massnahme of a resident with the court decision's dates and
 * court, and reads such records. Both readers join the Massnahme, so toString can show it; the
 * list reader also joins the court, drops cancelled records and can limit them to those valid on a
 * reference day.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

import de.danprodukte.amboff.database.types.BewohnerFEMTyp;

import java.util.ArrayList;

/**
 * Eine freiheitsentziehende Massnahme (bzw. Schutzmassnahme) eines Bewohners mit der gerichtlichen
 * Entscheidung (vom / bis, Gericht).
 */
public class BewohnerFreiheitsentzug extends BusinessObject implements Stornierbar {

	public static final String CLIENT_FREIHEITSENTZUG = "CLIENT_FREIHEITSENTZUG";
	public static final String CLFE_PERSCLIENT_ID = "CLFE_PERSCLIENT_ID";
	public static final String CLFE_FREI_ID = "CLFE_FREI_ID";
	public static final String CLFE_TYP = "CLFE_TYP";
	public static final String CLFE_ENTSCHEID_VOM = "CLFE_ENTSCHEID_VOM";
	public static final String CLFE_ENTSCHEID_BIS = "CLFE_ENTSCHEID_BIS";
	public static final String CLFE_GERICHT_ID = "CLFE_GERICHT_ID";
	public static final String CLFE_ALTERNATIV_KZ = "CLFE_ALTERNATIV_KZ";

	public BewohnerFreiheitsentzug() {
	}

	public BewohnerFreiheitsentzug(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		// Unlike the other tables here, the second argument is a StatPflegeRechte constant rather
		// than null.
		TableDescription lTable = new TableDescription(CLIENT_FREIHEITSENTZUG, StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN_FREIHEITSENTZIEHENDE_MASSNAHMEN, "stammdaten",
			"onlyItem.bewohnerFreiheitsentzug");
		lTable.setAlias("CLFE");
		lTable.setCorrespondingClass(BewohnerFreiheitsentzug.class);
		lTable.addColumn(new ColumnDescription(CLFE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLFE_FREI_ID, lTable, false, 15, FreiheitsentziehendeMassnahme.class));
		// The type column is typed by BewohnerFEMTyp, so getTyp receives that type directly.
		lTable.addColumn(new ColumnDescription(CLFE_TYP, lTable, false, 2, BewohnerFEMTyp.class));
		lTable.addColumn(new ColumnDescription(CLFE_ENTSCHEID_VOM, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLFE_ENTSCHEID_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(CLFE_GERICHT_ID, lTable, true, 15, Gericht.class));
		lTable.addColumn(new ColumnDescription(CLFE_ALTERNATIV_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	public void setBewohner(Bewohner pBewohner) {
		setValue(CLFE_PERSCLIENT_ID, pBewohner);
	}

	public FreiheitsentziehendeMassnahme getMassnahme() {
		return (FreiheitsentziehendeMassnahme) getValue(CLFE_FREI_ID);
	}

	public BewohnerFEMTyp getTyp() {
		return (BewohnerFEMTyp) getValue(CLFE_TYP);
	}

	public DanDate getEntscheidVom() {
		return (DanDate) getValue(CLFE_ENTSCHEID_VOM);
	}

	/** Bis wann die Entscheidung gilt, null: unbefristet */
	public DanDate getGueltigBis() {
		return (DanDate) getValue(CLFE_ENTSCHEID_BIS);
	}

	public Gericht getGericht() {
		return (Gericht) getValue(CLFE_GERICHT_ID);
	}

	public Boolean getAlternativKz() {
		return (Boolean) getValue(CLFE_ALTERNATIV_KZ);
	}

	public void setAlternativKz(Boolean pAlternativ) {
		setValue(CLFE_ALTERNATIV_KZ, pAlternativ);
	}

	/** Der Freiheitsentzug mit der ID samt Massnahme, null wenn es ihn nicht gibt */
	public static BewohnerFreiheitsentzug getBewohnerFreiheitsentzug(Long pId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BewohnerFreiheitsentzug.class);
		lQuery.addJoinQuery(CLFE_FREI_ID, new QueryDefinition(FreiheitsentziehendeMassnahme.class));
		// Reads by id alone, so a cancelled record is returned as well; null when no row matches.
		lQuery.setWhereClause("CLFE_ID = ?", pId);
		ArrayList<BewohnerFreiheitsentzug> lListe = lQuery.executeQuery();
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/**
	 * Die Freiheitsentzuege des Bewohners mit Massnahme und Gericht, ohne stornierte; mit pNurAktuelle nur
	 * die am Stichtag (null: heute) geltenden.
	 */
	public static ArrayList<BewohnerFreiheitsentzug> queryBewohnerFreiheitsentzuege(Long pBewohnerId, boolean pNurAktuelle, DanDate pStichtag, DanConnection pDanConnection)
		throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BewohnerFreiheitsentzug.class);
		lQuery.addJoinQuery(CLFE_FREI_ID, new QueryDefinition(FreiheitsentziehendeMassnahme.class));
		lQuery.addJoinQuery(CLFE_GERICHT_ID, new QueryDefinition(Gericht.class));
		if (pNurAktuelle) {
			// A null pStichtag means now, and the time is dropped so comparisons work on the day.
			// Example: Stichtag the 10th at 15:30 becomes the 10th, so a decision whose Bis is the
			// 10th at midnight still passes the Bis check.
			DanDate lStichtag = (pStichtag != null ? pStichtag : dan.util.Uhr.getTime()).getDatumOhneZeit();
			// Both bounds are inclusive and a missing bound counts as open. Example: Stichtag the
			// 10th matches Vom the 1st with Bis the 10th, but not Bis the 9th or Vom the 11th.
			lQuery.setWhereClause("CLFE_PERSCLIENT_ID = ? AND CLFE_STORNIERT_KZ = ? AND (CLFE_ENTSCHEID_VOM IS NULL OR CLFE_ENTSCHEID_VOM <= ?) AND (CLFE_ENTSCHEID_BIS IS NULL OR CLFE_ENTSCHEID_BIS >= ?)",
				pBewohnerId, Boolean.FALSE, lStichtag, lStichtag);
		} else {
			lQuery.setWhereClause("CLFE_PERSCLIENT_ID = ? AND CLFE_STORNIERT_KZ = ?", pBewohnerId, Boolean.FALSE);
		}
		// Ordered by decision date; where rows with no Vom appear is left to the database.
		lQuery.setOrderByClause(" ORDER BY CLFE_ENTSCHEID_VOM");
		return lQuery.executeQuery(pDanConnection);
	}

	@Override
	public String toString() {
		// Uses the Massnahme's text when it was loaded or set, otherwise the inherited text.
		return getMassnahme() == null ? super.toString() : getMassnahme().toString();
	}
}
