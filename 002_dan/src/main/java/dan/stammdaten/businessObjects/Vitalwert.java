/*
 * Stores one timed set of vital signs for a Bewohner, guarded by the Vitalwerte right, and derives
 * a BMI and a one-line journal text from them. insert first stores the row through the superclass
 * and puts the new id on this object. Then, unless setNoBericht(true) was called, it asks
 * MassnahmenDurchfuehrung for a threshold report and saves it with the same TransactionParameter.
 * queryNeuesterVitalwertGewicht and queryNeuesterVitalwertGroesse share queryNeuester, which picks
 * the latest non-cancelled row whose requested column is filled.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.MassnahmeArt;

import java.util.ArrayList;

/**
 * Die Vitalwerte eines Bewohners zu einem Zeitpunkt. Beim Einfuegen entsteht ein Bericht, wenn ein
 * Wert seine Schwelle ueberschreitet, ausser der Wert wird ueber eine Durchfuehrung erfasst (setNoBericht).
 */
public class Vitalwert extends BusinessObject implements Stornierbar {

	public static final String VITALWERTE = "VITALWERTE";
	public static final String VITA_PERSCLIENT_ID = "VITA_PERSCLIENT_ID";
	public static final String VITA_DATUM = "VITA_DATUM";
	public static final String VITA_FIRST_USER = "VITA_FIRST_USER";
	public static final String VITA_RR_SYST = "VITA_RR_SYST";
	public static final String VITA_RR_DIAST = "VITA_RR_DIAST";
	public static final String VITA_PULS = "VITA_PULS";
	public static final String VITA_TEMPERATUR = "VITA_TEMPERATUR";
	public static final String VITA_BLUTZ_MG = "VITA_BLUTZ_MG";
	public static final String VITA_BLUTZ_MMOL = "VITA_BLUTZ_MMOL";
	public static final String VITA_GEWICHT = "VITA_GEWICHT";
	public static final String VITA_GROESSE = "VITA_GROESSE";
	public static final String VITA_UEBERGABE_KZ = "VITA_UEBERGABE_KZ";

	/**
	 * Defaults to false, so an insert builds a threshold report unless setNoBericht(true) was
	 * called before saving. It is a plain field, not a table column, so it is not stored with the
	 * row.
	 */
	private boolean iNoBericht;

	public Vitalwert() {
	}

	public Vitalwert(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		// Unlike the lookup tables in this package, this table passes a right instead of null to
		// TableDescription.
		TableDescription lTable = new TableDescription(VITALWERTE, getRechteVitalwerte(), "stammdaten", "onlyItem.vitalwert");
		lTable.setAlias("VITA");
		lTable.setCorrespondingClass(Vitalwert.class);
		lTable.addColumn(new ColumnDescription(VITA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		ColumnDescription lDatum = new ColumnDescription(VITA_DATUM, lTable, false, DanDate.class);
		lDatum.setZeitSpeichern(true);
		lTable.addColumn(lDatum);
		lTable.addColumn(new ColumnDescription(VITA_FIRST_USER, lTable, true, 30, String.class));
		lTable.addColumn(new ColumnDescription(VITA_RR_SYST, lTable, true, 3, Long.class));
		lTable.addColumn(new ColumnDescription(VITA_RR_DIAST, lTable, true, 3, Long.class));
		lTable.addColumn(new ColumnDescription(VITA_PULS, lTable, true, 3, Long.class));
		lTable.addColumn(new ColumnDescription(VITA_TEMPERATUR, lTable, true, 4, Double.class));
		lTable.addColumn(new ColumnDescription(VITA_BLUTZ_MG, lTable, true, 4, Long.class));
		lTable.addColumn(new ColumnDescription(VITA_BLUTZ_MMOL, lTable, true, 4, Double.class));
		lTable.addColumn(new ColumnDescription(VITA_GEWICHT, lTable, true, 5, Double.class));
		lTable.addColumn(new ColumnDescription(VITA_GROESSE, lTable, true, 5, Double.class));
		lTable.addColumn(new ColumnDescription(VITA_UEBERGABE_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	/** Das Recht, eine Vitalwert-Massnahme im Touch zu erledigen */
	public static StatPflegeRechte getRechteErledigung() {
		return StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG;
	}

	/** Das Recht auf die Vitalwerte */
	public static StatPflegeRechte getRechteVitalwerte() {
		return StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_VITALWERTE;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(VITA_PERSCLIENT_ID);
	}

	public void setBewohner(Bewohner pBewohner) {
		setValue(VITA_PERSCLIENT_ID, pBewohner);
	}

	public DanDate getDatum() {
		return (DanDate) getValue(VITA_DATUM);
	}

	public Long getBlutzuckerMG() {
		return (Long) getValue(VITA_BLUTZ_MG);
	}

	public Double getBlutzuckerMMol() {
		return (Double) getValue(VITA_BLUTZ_MMOL);
	}

	public Double getGewicht() {
		return (Double) getValue(VITA_GEWICHT);
	}

	public Double getGroesse() {
		return (Double) getValue(VITA_GROESSE);
	}

	/** Der Body-Mass-Index aus Gewicht (kg) und Groesse (cm), null wenn einer fehlt */
	public Double getBMI() {
		Double lGewicht = getGewicht();
		Double lGroesse = getGroesse();
		// A height of zero or below would divide by zero, so it returns null just like a missing
		// value; a weight of 0 still yields 0.
		if (lGewicht == null || lGroesse == null || lGroesse.doubleValue() <= 0) {
			return null;
		}
		double lMeter = lGroesse.doubleValue() / 100;
		// Height is in centimetres: 70 kg at 170 cm gives 70 / (1.7 × 1.7) = 70 / 2.89 ≈ 24.2.
		return lGewicht.doubleValue() / (lMeter * lMeter);
	}

	/** Soll beim Einfuegen kein Schwellwert-Bericht entstehen? */
	public void setNoBericht(boolean pNoBericht) {
		iNoBericht = pNoBericht;
	}

	public boolean getTJournalUEbergabe() {
		// A null flag counts as false.
		return Boolean.TRUE.equals(getValue(VITA_UEBERGABE_KZ));
	}

	/** Die erfassten Werte als Text, z. B. "RR 120/80 mmHg, Puls 70/min" */
	public String getTJournalText(DanConnection pDanConnection) {
		ArrayList<String> lTeile = new ArrayList<>();
		// The blood pressure part appears when either value is present, with "-" standing in for
		// the missing one; systolic 120 alone gives "RR 120/- mmHg".
		if (getValue(VITA_RR_SYST) != null || getValue(VITA_RR_DIAST) != null) {
			lTeile.add("RR " + text(VITA_RR_SYST) + "/" + text(VITA_RR_DIAST) + " mmHg");
		}
		// Each further part is added only when its column is filled, in this fixed order. Both
		// blood sugar units can appear side by side, and with nothing filled the result is an
		// empty string.
		addText(lTeile, "Puls ", VITA_PULS, "/min");
		addText(lTeile, "Temperatur ", VITA_TEMPERATUR, " °C");
		addText(lTeile, "BZ ", VITA_BLUTZ_MG, " mg/dl");
		addText(lTeile, "BZ ", VITA_BLUTZ_MMOL, " mmol/l");
		addText(lTeile, "Gewicht ", VITA_GEWICHT, " kg");
		addText(lTeile, "Größe ", VITA_GROESSE, " cm");
		return String.join(", ", lTeile);
	}

	private String text(String pColumn) {
		// Uses the value's own toString, so a Double prints as e.g. "36.5" and a whole Double as
		// "70.0".
		Object lWert = getValue(pColumn);
		return lWert == null ? "-" : lWert.toString();
	}

	private void addText(ArrayList<String> pTeile, String pName, String pColumn, String pEinheit) {
		if (getValue(pColumn) != null) {
			pTeile.add(pName + text(pColumn) + pEinheit);
		}
	}

	@Override
	protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception {
		TransactionIdentification lId = super.insert(pTransPara);
		// The id is put on this object before the report is built, so this object already carries
		// its id when it is handed to buildVitalwertSchwellBericht.
		setId(lId.getId());
		if (!iNoBericht) {
			Bericht lBericht = MassnahmenDurchfuehrung.buildVitalwertSchwellBericht(this, null, MassnahmeArt.VITALWERTERFASSUNG, null);
			// A null report means nothing more is saved; a built report goes into the same
			// TransactionParameter as the insert.
			if (lBericht != null) {
				lBericht.save(pTransPara);
			}
		}
		return lId;
	}

	private static Vitalwert queryNeuester(Bewohner pBewohner, String pColumn) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Vitalwert.class);
		// pColumn is concatenated into the SQL text, so it must be a column name; both callers
		// pass one of the constants. Only this Bewohner's rows whose cancelled flag is FALSE
		// count.
		lQuery.setWhereClause("VITA_PERSCLIENT_ID = ? AND VITA_STORNIERT_KZ = ? AND " + pColumn + " IS NOT NULL", pBewohner.getId(), Boolean.FALSE);
		lQuery.setOrderByClause(" ORDER BY VITA_DATUM DESC");
		// Newest first and only one row read; readings with the same VITA_DATUM have no further
		// order between them.
		lQuery.setMaxRowReading(1);
		ArrayList<Vitalwert> lListe = lQuery.executeQuery();
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Der neueste Vitalwert des Bewohners mit Gewicht, null ohne */
	public static Vitalwert queryNeuesterVitalwertGewicht(Bewohner pBewohner) throws Exception {
		return queryNeuester(pBewohner, VITA_GEWICHT);
	}

	/** Der neueste Vitalwert des Bewohners mit Groesse, null ohne */
	public static Vitalwert queryNeuesterVitalwertGroesse(Bewohner pBewohner) throws Exception {
		return queryNeuester(pBewohner, VITA_GROESSE);
	}
}
