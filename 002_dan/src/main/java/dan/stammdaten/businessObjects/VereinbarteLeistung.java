/*
 * Maps a row of the agreed-services table: the resident, the service, up to two invoice recipients
 * with their cost bearer kinds, the first recipient's share and cap, quantity and prices, a
 * booking month and a validity range. Getters return the raw stored values except isEinmalig and
 * getBuchungsmonat, which substitute defaults for null. Three static methods read rows: by id, as
 * a filtered list for a resident and period, and as an existence check for a recipient. Cancelled
 * rows are excluded from both queries through the VELE_STORNIERT_KZ flag.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.Prozentsatz;

import java.util.ArrayList;

/** Eine mit einem Bewohner vereinbarte Leistung: wer sie bezahlt (ein oder zwei Empfaenger), zu welchem Preis und in welchem Zeitraum. */
public class VereinbarteLeistung extends BusinessObject implements Stornierbar {

	/**
	 * The table name used in the description is VEREINBARTE_LEIST, while the column constants keep
	 * the VELE prefix set as alias.
	 */
	public static final String VEREINBARTE_LEISTUNGEN = "VEREINBARTE_LEIST";
	public static final String VELE_PERSCLIENT_ID = "VELE_PERSCLIENT_ID";
	public static final String VELE_LEIS_ID = "VELE_LEIS_ID";
	public static final String VELE_BEZEICHNUNG = "VELE_BEZEICHNUNG";
	public static final String VELE_EMPFAENGER_ID = "VELE_EMPFAENGER_ID";
	public static final String VELE_EMPF2_ID = "VELE_EMPF2_ID";
	public static final String VELE_KOSTENTRAEGER = "VELE_KOSTENTRAEGER";
	public static final String VELE_KOSTENTRAEGER2 = "VELE_KOSTENTRAEGER2";
	/**
	 * Share and cap apply to the first recipient only; there are no columns for a second
	 * recipient's share or cap.
	 */
	public static final String VELE_ANTEIL_EMPF1 = "VELE_ANTEIL_EMPF1";
	public static final String VELE_MAXBETRAG_EMPF1 = "VELE_MAXBETRAG_EMPF1";
	public static final String VELE_ANZAHL = "VELE_ANZAHL";
	public static final String VELE_EINZELPREIS = "VELE_EINZELPREIS";
	public static final String VELE_EINZELPREIS_PK = "VELE_EINZELPREIS_PK";
	public static final String VELE_ZUZAHLUNG = "VELE_ZUZAHLUNG";
	public static final String VELE_BUCHUNGSMONAT = "VELE_BUCHUNGSMONAT";
	public static final String VELE_GUELTIG_VON = "VELE_GUELTIG_VON";
	public static final String VELE_GUELTIG_BIS = "VELE_GUELTIG_BIS";
	public static final String VELE_BEWERBER_KZ = "VELE_BEWERBER_KZ";
	public static final String VELE_EINZELNACHWEIS_KZ = "VELE_EINZELNACHWEIS_KZ";
	public static final String VELE_VERWAHRGELD_EINNAHME_KZ = "VELE_VERWAHRGELD_EINNAHME_KZ";
	public static final String VELE_EINMALIG_KZ = "VELE_EINMALIG_KZ";

	public VereinbarteLeistung() {
	}

	public VereinbarteLeistung(Long pId) {
		super(pId);
	}

	/**
	 * Both recipient columns refer to Person, and each has its own cost bearer kind stored with
	 * length 2.
	 */
	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(VEREINBARTE_LEISTUNGEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.vereinbarteLeistung");
		lTable.setAlias("VELE");
		lTable.setCorrespondingClass(VereinbarteLeistung.class);
		lTable.addColumn(new ColumnDescription(VELE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(VELE_LEIS_ID, lTable, false, 15, Leistung.class));
		lTable.addColumn(new ColumnDescription(VELE_BEZEICHNUNG, lTable, true, 100, String.class));
		lTable.addColumn(new ColumnDescription(VELE_EMPFAENGER_ID, lTable, true, 15, Person.class));
		lTable.addColumn(new ColumnDescription(VELE_EMPF2_ID, lTable, true, 15, Person.class));
		lTable.addColumn(new ColumnDescription(VELE_KOSTENTRAEGER, lTable, true, 2, KostentraegerArt.class));
		lTable.addColumn(new ColumnDescription(VELE_KOSTENTRAEGER2, lTable, true, 2, KostentraegerArt.class));
		lTable.addColumn(new ColumnDescription(VELE_ANTEIL_EMPF1, lTable, true, Prozentsatz.class));
		lTable.addColumn(new ColumnDescription(VELE_MAXBETRAG_EMPF1, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(VELE_ANZAHL, lTable, true, Double.class));
		lTable.addColumn(new ColumnDescription(VELE_EINZELPREIS, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(VELE_EINZELPREIS_PK, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(VELE_ZUZAHLUNG, lTable, true, Money.class));
		lTable.addColumn(new ColumnDescription(VELE_BUCHUNGSMONAT, lTable, true, 2, Long.class));
		// VELE_GUELTIG_VON and VELE_GUELTIG_BIS are the two columns the period query passes to
		// addZeitraum.
		lTable.addColumn(new ColumnDescription(VELE_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(VELE_GUELTIG_BIS, lTable, true, DanDate.class));
		lTable.addColumn(new ColumnDescription(VELE_BEWERBER_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(VELE_EINZELNACHWEIS_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(VELE_VERWAHRGELD_EINNAHME_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(VELE_EINMALIG_KZ, lTable, true, Boolean.class));
		return lTable;
	}

	/** Die Bezeichnung (z.B. in der Frage vor dem Stornieren) */
	@Override
	public String toString() {
		// Falls back to the superclass text when the name is null.
		return getBezeichnung() == null ? super.toString() : getBezeichnung();
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(VELE_PERSCLIENT_ID);
	}

	public Leistung getLeistung() {
		return (Leistung) getValue(VELE_LEIS_ID);
	}

	public String getBezeichnung() {
		return (String) getValue(VELE_BEZEICHNUNG);
	}

	public Person getRechnungsEmpfaenger() {
		return (Person) getValue(VELE_EMPFAENGER_ID);
	}

	public Person getZweitenRechnungsEmpfaenger() {
		return (Person) getValue(VELE_EMPF2_ID);
	}

	public KostentraegerArt getKostentraegerArt() {
		return (KostentraegerArt) getValue(VELE_KOSTENTRAEGER);
	}

	public KostentraegerArt getKostentraegerArtZweiterRechnungsempfaenger() {
		return (KostentraegerArt) getValue(VELE_KOSTENTRAEGER2);
	}

	public Prozentsatz getAnteilErsterRechnungsempfaenger() {
		return (Prozentsatz) getValue(VELE_ANTEIL_EMPF1);
	}

	public Money getMaxbetragErsterRechnungsempfaenger() {
		return (Money) getValue(VELE_MAXBETRAG_EMPF1);
	}

	public Double getAnzahl() {
		return (Double) getValue(VELE_ANZAHL);
	}

	public Money getEinzelpreis() {
		return (Money) getValue(VELE_EINZELPREIS);
	}

	public Money getEinzelpreisPflegekasse() {
		return (Money) getValue(VELE_EINZELPREIS_PK);
	}

	public Money getZuzahlung() {
		return (Money) getValue(VELE_ZUZAHLUNG);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(VELE_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(VELE_GUELTIG_BIS);
	}

	/**
	 * Returns the raw Boolean, which can be null, unlike isEinmalig.
	 */
	public Boolean getIsBewerber() {
		return (Boolean) getValue(VELE_BEWERBER_KZ);
	}

	public Boolean getIstVerwahrgeldEinnahme() {
		return (Boolean) getValue(VELE_VERWAHRGELD_EINNAHME_KZ);
	}

	/**
	 * A null flag counts as false.
	 */
	public boolean isEinmalig() {
		return Boolean.TRUE.equals(getValue(VELE_EINMALIG_KZ));
	}

	public void setLeistung(Leistung pWert) {
		setValue(VELE_LEIS_ID, pWert);
	}

	public void setEinzelpreis(Money pWert) {
		setValue(VELE_EINZELPREIS, pWert);
	}

	/** Ein Monat des Jahres (1 bis 12), in dem eine Jahres- oder Quartalsleistung gebucht wird */
	public static class Buchungsmonat {
		private final int iNummer;

		public Buchungsmonat(int pNummer) {
			iNummer = pNummer;
		}

		public int getNummer() {
			return iNummer;
		}
	}

	/** Der Buchungsmonat (ohne Angabe Januar) */
	public Buchungsmonat getBuchungsmonat() {
		// The column is read as a Long and narrowed to int.
		Long lMonat = (Long) getValue(VELE_BUCHUNGSMONAT);
		// A null month yields 1; a stored 7 yields Buchungsmonat 7. A new object is built on each
		// call.
		return new Buchungsmonat(lMonat == null ? 1 : lMonat.intValue());
	}

	/** null, solange das Kennzeichen nicht gelesen ist */
	public Boolean getIsEinzelnachweisErforderlich() {
		return (Boolean) getValue(VELE_EINZELNACHWEIS_KZ);
	}

	public static VereinbarteLeistung getVereinbarteLeistung(Long pId, DanConnection pDanConnection) throws Exception {
		// The result is cast to VereinbarteLeistung; the id decides which row is read.
		return (VereinbarteLeistung) BusinessObjectUtil.getBusinessObject(pDanConnection, pId, VereinbarteLeistung.class);
	}

	/** Die nicht stornierten Leistungen des Bewohners (pBewerber: der Bewerbung) in [pVon, pBis]; pMitLeistung: mit der Leistung gelesen */
	public static ArrayList<VereinbarteLeistung> queryVereinbarteLeistungen(Long pBewohnerId, boolean pBewerber, DanDate pVon, DanDate pBis, boolean pMitLeistung,
			DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(VereinbarteLeistung.class);
		// The service is joined only on request, so callers that do not need it avoid the extra
		// join.
		if (pMitLeistung) {
			lQuery.addJoinQuery(VELE_LEIS_ID, new QueryDefinition(Leistung.class));
		}
		// der Empfaenger in seiner Klasse: die Leistungsplanung prueft Positionen an Kostentraeger eigens
		lQuery.addJoinQuery(VELE_EMPFAENGER_ID, new QueryDefinition(Person.class), false);
		// Every condition names its column with the alias VELE. The Bewerber flag is bound as
		// Boolean.valueOf(pBewerber), so with SQL equality a row whose flag is null matches
		// neither true nor false and is never returned.
		new WhereBedingung().add("VELE." + VELE_PERSCLIENT_ID + " = ?", pBewohnerId).add("VELE.VELE_STORNIERT_KZ = ?", Boolean.FALSE)
				.add("VELE." + VELE_BEWERBER_KZ + " = ?", Boolean.valueOf(pBewerber)).addZeitraum("VELE." + VELE_GUELTIG_VON, "VELE." + VELE_GUELTIG_BIS, pVon, pBis)
				.setzeIn(lQuery);
		// Results come back in ascending order of the start date.
		lQuery.setOrderByClause(" ORDER BY VELE." + VELE_GUELTIG_VON);
		return lQuery.executeQuery(pDanConnection);
	}

	/** Ob der Bewohner eine nicht stornierte Leistung hat, die an pEmpfaengerId geht */
	public static boolean vereinbarteLeistungExists(Long pBewohnerId, Long pEmpfaengerId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(VereinbarteLeistung.class);
		// The recipient id is bound twice because each placeholder needs its own value, so a row
		// matches if pEmpfaengerId is in either the first or the second recipient column.
		lQuery.setWhereClause(VELE_PERSCLIENT_ID + " = ? AND VELE_STORNIERT_KZ = ? AND (" + VELE_EMPFAENGER_ID + " = ? OR " + VELE_EMPF2_ID + " = ?)", pBewohnerId,
				Boolean.FALSE, pEmpfaengerId, pEmpfaengerId);
		// Only the count is read; any count above zero gives true.
		return lQuery.executeQueryCount().longValue() > 0;
	}
}
