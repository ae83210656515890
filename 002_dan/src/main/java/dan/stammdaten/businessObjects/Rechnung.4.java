package dan.stammdaten.businessObjects;

import dan.controlling.systemproperties.customids.CustomID196995;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.ColumnInterface;
import dan.database.metaData.TableDescription;
import dan.database.metaData.archivierung.PDFInArchiv;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.stammdaten.businessObjects.util.Mahnbar;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;
import dan.util.DanProgressView;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.KostentraegerSammel;
import dan.util.RechnungArt;
import java.util.ArrayList;
import java.util.Comparator;

public class Rechnung extends BusinessObject implements Stornierbar,
		Mahnbar, ErfasstAmVon, PDFInArchiv {
	public static final String RECHNUNG = (String) RechnungArt.RECHNUNG
			.getDatabaseTag();

	private ArrayList iPositionen = null;

	public static ArrayList queryRechnungen(ArrayList pBewohner,
			KostentraegerSammel pKostentraegerSammel, DanProgressView pProgress,
			DanDate pVon, DanDate pBis) throws Exception {

		// An empty resident list returns a new empty list without touching the progress view or
		// the database.
		if (pBewohner.size() <= 0) {
			return new ArrayList();
		}
		ArrayList lTotal = new ArrayList();

		ArrayList lAllSammelIDs = new ArrayList();

		if (pProgress != null) {
			pProgress.setMaxValue(pBewohner.size());
			pProgress.setValue(0);
			pProgress.setCanBeCancelled(true);
		}
		for (int i = 0; i < pBewohner.size(); i++) {
			//
			// Sammelrechnungen holen
			//
			ArrayList lRechnungIDs = RechnungsPosition.querySammelRechnungIDs(
					(Bewohner) pBewohner.get(i), pKostentraegerSammel, null, pVon, pBis);

			// Rechnungen aussortieren, die schon bei einer vorhergehenden
			// Bewohnerabfrage schon vorkamen
			for (int lRechNr = 0; lRechNr < lRechnungIDs.size(); lRechNr++) {
				// Drops invoice IDs already collected for an earlier resident, so a collective
				// invoice shared by several residents is loaded only once; decrementing the index
				// after remove keeps the next element from being skipped.
				if (lAllSammelIDs.contains(lRechnungIDs.get(lRechNr))) {
					lRechnungIDs.remove(lRechNr);
					lRechNr--;
				}
			}
			lAllSammelIDs.addAll(lRechnungIDs);
			// FROM
			QueryDefinition rechnungQuery = new QueryDefinition(Rechnung.class);
			QueryDefinition fibuUbergabeQuery = new QueryDefinition(
					FibuUebergabe.class);
			QueryDefinition empfaengerQuery = new QueryDefinition(Person.class);
			QueryDefinition dtauQuery = new QueryDefinition(
					DTA_Uebergabe.class);
			QueryDefinition pflaQuery = new QueryDefinition(Pflegeart.class);
			fibuUbergabeQuery.addWantedColumn("ERSTELLDATUM");
			//
			rechnungQuery.addJoinQuery("RECG_FIUE_ID", fibuUbergabeQuery);
			rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", empfaengerQuery);
			rechnungQuery.addJoinQuery("RECG_DTAU_ID", dtauQuery);
			rechnungQuery.addJoinQuery("RECG_PFLA_ID", pflaQuery);

			//
			// Where
			//
			String lWhere1 = BusinessObjectUtil.getFormat().formatWhereInLong("RECG_ID",
					lRechnungIDs);
			rechnungQuery.setWhereClause(lWhere1);
			rechnungQuery.setOrderByClause(" ORDER BY "
					+ BusinessObject.getTableDescription(Rechnung.class).getAlias() + "."
					+ "RECG_NUMMER" + " DESC ");
			lTotal.addAll(rechnungQuery.executeQuery());

			// Rechnungen, die direkt dem aktuellen Bewohner zugeordnet sind
			String lWhere = BusinessObjectUtil.getFormat().formatWhereLong("RECG_PERSCLIENT_ID",
					((Bewohner) pBewohner.get(i)).getId())
					+ getWhere(pKostentraegerSammel)
					+ " AND "
					+ Validation.getWhereFuerUeberschneidungsPruefung(
							Rechnung.class, "RECG_GUELTIG_VON",
							"RECG_GUELTIG_BIS", pVon, pBis, BusinessObjectUtil.getFormat(),
							false, true);
			// Reuses the same query and joins; only the WHERE clause changes, so the second result
			// set has the same columns and ordering as the first.
			rechnungQuery.setWhereClause(lWhere);

			lTotal.addAll(rechnungQuery.executeQuery());
			if (pProgress != null) {
				pProgress.setValue(i + 1);
				if (pProgress.isCancelled()) {
					throw new DanAbbruchException();
				}
			}
		}// for bewohner

		if (pProgress != null) {
			pProgress.setCanBeCancelled(false);
			// A negative maximum is passed once the per-resident loop is done, and cancelling is
			// switched off first so the final check below sees only a cancel raised during the
			// loop.
			pProgress.setMaxValue(-1);
			if (pProgress.isCancelled()) {
				throw new DanAbbruchException();
			}

		}

		// absteigend nach Rechnungsnummer
		lTotal.sort(new Comparator<Rechnung>() {

			@Override
			public int compare(Rechnung pRechnung1, Rechnung pRechnung2) {
				boolean lNullFirst = true;
				return DanUtil.compareTo(pRechnung2.getNummer(), pRechnung1
						.getNummer(), lNullFirst);
			}
		});
		return lTotal;
	}

	public static ArrayList queryRechnungenFuerExport(DanDate pVon,
			DanDate pBis, DanConnection pDanConnection) throws Exception {
		// Query 1
		QueryDefinition rechnungQuery = new QueryDefinition(Rechnung.class);
		QueryDefinition empfaengerQuery = new QueryDefinition(Person.class);
		QueryDefinition dtauQuery = new QueryDefinition(
				DTA_Uebergabe.class);
		QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
		QueryDefinition pflegeartQuery = new QueryDefinition(Pflegeart.class);

		empfaengerQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		empfaengerQuery.addWantedColumn("PERS_FIBU_KONTO_2");
		dtauQuery.addWantedColumn("DTAU_DATUM");
		//
		bewohnerQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		rechnungQuery.addJoinQuery("RECG_PERSCLIENT_ID", bewohnerQuery);
		rechnungQuery.addJoinQuery("RECG_DTAU_ID", dtauQuery);
		// A second alias is set for the recipient because the resident join above uses the same
		// person table.
		empfaengerQuery.setAlternativeAlias('E');
		rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", empfaengerQuery);
		rechnungQuery.addJoinQuery("RECG_PFLA_ID", pflegeartQuery);
		//
		String lWhere = pDanConnection.getDatabaseFormatter()
				.formatWhereCurrentMandant(Rechnung.class)
				+ " AND "
				+ Validation
						.getWhereFuerUeberschneidungsPruefung(Rechnung.class,
								"RECG_GUELTIG_VON", "RECG_GUELTIG_BIS",
								pVon, pBis, BusinessObjectUtil.getFormat(), false, true);
		rechnungQuery.setOrderByClause(" ORDER BY "
				+ BusinessObject.getTableDescription(Rechnung.class).getAlias() + "."
				+ "RECG_NUMMER" + " DESC ");

		rechnungQuery.setWhereClause(lWhere);

		return rechnungQuery.executeQuery();
	}

	public static String getWhere(KostentraegerSammel pKostentraegerSammel)
			throws Exception {
		ColumnDescription column = BusinessObject.getTableDescription(Rechnung.class).getColumn(
				"RECG_KOSTENTRAEGER");

		// ALLE adds no restriction and returns an empty string; every other result starts with "
		// AND " so it can be appended directly to an existing condition.
		if (KostentraegerSammel.ALLE.equals(pKostentraegerSammel)) {
			return "";
		}
		if (KostentraegerSammel.ALLE_AUSSER_PFLEGEKASSE
				.equals(pKostentraegerSammel)) {
			return " AND "
					+ column.getName()
					+ " != "
					+ BusinessObjectUtil.getFormat().formatKostentraegerArt(
							KostentraegerArt
									.createPflegekasseKostentraegerArt(),
							column);
		}
		if (KostentraegerSammel.ALLE_AUSSER_KRANKENKASSE_INKO
				.equals(pKostentraegerSammel)) {
			return " AND "
					+ column.getName()
					+ " != "
					+ BusinessObjectUtil.getFormat().formatKostentraegerArt(
							KostentraegerArt
									.createKrankenkasseKostentraegerArt(),
							column)
					+ " AND "
					+ column.getName()
					+ " != "
					+ BusinessObjectUtil.getFormat().formatKostentraegerArt(
							KostentraegerArt
									.createInkontinenzKostentraegerArt(),
							column);
		}

		// Any other grouping is turned into an IN list over its database tags.
		return " AND "
				+ BusinessObjectUtil.getFormat().formatWhereInString(column, pKostentraegerSammel
						.getDatabaseTagsAsArrayList());
	}

	/**
	 * Liefert die nicht stornierten Rechnungen des Bewohners im Zeitraum, die
	 * zur Kostenträgerart bzw. zum Empfänger von <code>pRechnung</code>
	 * passen, zusammen mit Namen und Fibu-Konto des Empfängers.
	 */
	public static ArrayList queryRechnungenMitEmpfaengernOhneStornorechnungen(
			Long bewohnerId, Rechnung pRechnung, DanDate pVon, DanDate pBis,
			boolean pNotPflegekasse) throws Exception {
		TableDescription table = BusinessObject.getTableDescription(Rechnung.class);
		ColumnDescription artColumn = table.getColumn("RECG_ART");
		KostentraegerArt kostentraegerArt = pRechnung.getKostentraegerArt();

		// Gueltigkeitsbereich
		String whereClause = "RECG_GUELTIG_VON" + " <= "
				+ BusinessObjectUtil.getFormat().formatDate(pBis) + " AND "
				+ "RECG_GUELTIG_BIS"
				+ " >= " + BusinessObjectUtil.getFormat().formatDate(pVon)
				+ " AND " + "RECG_STORNIERT_KZ" + " = "
				+ TulipanSQLKeyWords.getSQL_FALSE() + " AND " + "RECG_ART"
				+ " = " + BusinessObjectUtil.getFormat().formatString(RECHNUNG, artColumn) + " AND "
				+ "RECG_ID" + " IN " + "( " + " SELECT "
				+ "REPO_RECG_ID" + " FROM "
				+ "RECH_POSITIONEN"
				+ " WHERE " + "REPO_PERSCLIENT_ID" + " = "
				+ BusinessObjectUtil.getFormat().formatLong(bewohnerId) + " )";

		ColumnDescription kostentraegerColumn = table
				.getColumn("RECG_KOSTENTRAEGER");

		// Applied in addition to the payer-type filter below, so combined with a care insurance
		// payer type it yields no rows.
		if (pNotPflegekasse) {
			whereClause = whereClause+ " AND " + "RECG_KOSTENTRAEGER" + " != "
					+ BusinessObjectUtil.getFormat().formatKostentraegerArt(
							KostentraegerArt
									.createPflegekasseKostentraegerArt(),
							kostentraegerColumn);
		}
		// When only one payer of this kind can exist, matching the payer type is enough; otherwise
		// the invoice's recipient must match as well.
		if (KostentraegerArt.esKannNurEinenGeben(kostentraegerArt)) {
			// Bei eindeutiger Kostenträgerart genügt die Art selbst
			whereClause += " AND " + "RECG_KOSTENTRAEGER" + " = "
					+ BusinessObjectUtil.getFormat().formatString(
							(String) kostentraegerArt.getDatabaseTag(),
							kostentraegerColumn);
		} else {
			whereClause += " AND " + "RECG_EMPFAENGER_ID" + " = "
					+ BusinessObjectUtil.getFormat().formatLong(pRechnung.getEmpfaenger().getId());
			// For care insurance the recipient match alone is not enough, so the payer types KK
			// and SZ are additionally excluded.
			if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(
					kostentraegerArt)) {
				// Bei Pflegekassen KK und SZ ausschließen
				ArrayList kostentraeger = new ArrayList(2);
				kostentraeger.add("KK");
				kostentraeger.add("SZ");
				whereClause += " AND " + BusinessObjectUtil.getFormat().formatWhereNotInString(
						kostentraegerColumn, kostentraeger, table.getAlias());
			}
		}
		QueryDefinition rechnungQuery = new QueryDefinition(Rechnung.class);
		QueryDefinition empfaengerQuery = new QueryDefinition(
				Person.class);
		rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", empfaengerQuery);
		empfaengerQuery.addWantedColumn("PERS_VORNAME");
		empfaengerQuery.addWantedColumn("PERS_NACHNAME");
		empfaengerQuery.addWantedColumn("PERS_FIBU_KONTO_NR");

		rechnungQuery.setWhereClause(whereClause);

		return rechnungQuery.executeQuery();
	}

	public static ArrayList queryRechnungenOhneExportUebergabe(String pIdColumn, DanConnection danConnection,
			DanDate pDatumVon, DanDate pDatumBis, RECHNUNG_FILTER pRechnungFilter)
			throws Exception {
		String whereClause = "RECG_MAND_ID"
				+ " = "
				+ BusinessObjectUtil.getFormat().formatLong(danConnection.getCurrentMandant().getId())
				+ " AND " + pIdColumn + " IS NULL ";
		// The end date is moved back one day before filtering, so a period given as an exclusive
		// upper bound becomes inclusive; a null end date stays null and adds no upper limit.
		whereClause += buildWhereFilterZeitraum(pDatumVon,
				pDatumBis!=null?pDatumBis
				.getPreviousDay(): pDatumBis, pRechnungFilter);
		// Invoices without a number are left out of the export.
		whereClause += " AND " + "RECG_NUMMER" + " IS NOT NULL ";
		return queryRechnungenMitEmpfaengern(whereClause, "", danConnection);
	}

	public static String buildWhereFilterZeitraum(DanDate pDatumVon,
			DanDate pDatumBis, RECHNUNG_FILTER pRechnungFilter) {
		String lWhereClause = "";
		// ABRECHNUNGSZEITRAUM filters by overlap of the validity range with the period; any other
		// filter, including null, compares the invoice date. A null bound adds no condition for
		// that side.
		if (DanUtil.equals(RECHNUNG_FILTER.ABRECHNUNGSZEITRAUM, pRechnungFilter)) {
			if (pDatumVon != null) {
				lWhereClause += " AND " + "RECG_GUELTIG_BIS" + " >= "
						+ BusinessObjectUtil.getFormat().formatDate(pDatumVon);
			}
			if (pDatumBis != null) {
				lWhereClause += " AND " + "RECG_GUELTIG_VON" + " <= "
						+ BusinessObjectUtil.getFormat().formatDate(pDatumBis);
			}
		} else {
			if (pDatumVon != null) {
				lWhereClause += " AND " + "RECG_DATUM" + " >= "
						+ BusinessObjectUtil.getFormat().formatDate(pDatumVon);
			}
			if (pDatumBis != null) {
				lWhereClause += " AND " + "RECG_DATUM" + " <= "
						+ BusinessObjectUtil.getFormat().formatDate(pDatumBis);
			}
		}
		return lWhereClause;
	}

	/**
	 * Liefert die nicht stornierten Rechnungen ohne DTA-Übergabe, deren
	 * Kostenträgerart zum DTA-Verfahren passt.
	 */
	public static ArrayList<?> queryRechnungenOhneDTAUebergabe(DanDate pDatumVon,
			DanDate pDatumBis, RECHNUNG_FILTER pRechnungFilter,
			DTA_Verfahren pDTA_Verfahren, boolean pAusgeschlossene) throws Exception {
		QueryDefinition lRechnungQuery = new QueryDefinition(Rechnung.class);
		QueryDefinition lEmpfaengerQuery = new QueryDefinition(JuristischePerson.class);
		QueryDefinition lPflegeartQuery = new QueryDefinition(	Pflegeart.class);
		lRechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", lEmpfaengerQuery);
		lRechnungQuery.addJoinQuery("RECG_PFLA_ID", lPflegeartQuery);
		ArrayList<String> lArrayList = new ArrayList<String>();
		for (KostentraegerArt lKostentraegerArt : pDTA_Verfahren.getKostentraegerArten()) {
			lArrayList.add((String) lKostentraegerArt.getDatabaseTag());
		}
		//
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		String lWhereClause = lFormat.formatWhereCurrentMandant(
				Rechnung.class)
				+ " AND " +lFormat.formatWhereBoolean("RECG_STORNIERT_KZ", Boolean.FALSE)
				+ " AND "
				+ lFormat.formatWhereString(getTableDescription().getColumn("RECG_ART"), RECHNUNG)
				+ " AND " + "RECG_DTAU_ID" + " IS NULL "
				+ buildWhereFilterZeitraum(pDatumVon, pDatumBis, pRechnungFilter)
				+ " AND " + lFormat.formatWhereInString((ColumnInterface) getTableDescription()
						.getColumnInterface("RECG_KOSTENTRAEGER"), lArrayList);
		// Bei SGB XI nur Rechnungen ab Version 3 mit passender Pflegeart
		if (DTA_Verfahren.SGB_XI.equals(pDTA_Verfahren)) {
			// Version and care-type restriction apply only for SGB XI; other procedures are
			// filtered by payer type alone.
			lWhereClause += " AND " + "RECG_VERSION" + " >= "
					+ RechnungsVersion.VERSION_3.getDatabaseTag() + " AND "
					+ lFormat.formatWhereInLong("PFLA_ART", PflegeartTyp
							.getDTA_SGBXI_PflegeartTypen());
		}
		
		// Vom DTA ausgeschlossene Rechnungen nur auf Wunsch
		if ( !pAusgeschlossene ) {
			// A null exclusion flag is treated as false, so invoices where it was never set still
			// count as not excluded.
			lWhereClause = lWhereClause + " AND " +
					lFormat.formatWhereBoolean( lFormat.ersatzwertFallsNull( "RECG_DTA_AUSGESCHLOSSEN_KZ", lFormat.formatBoolean( Boolean.FALSE ) ) , Boolean.FALSE  );
		}
			
		
		lRechnungQuery.setWhereClause(lWhereClause);
		return lRechnungQuery.executeQuery();
	}

	/**
	 * Liefert die Rechnungen einer DTA-Übergabe mit Empfänger und Bewohner.
	 */
	public static ArrayList queryRechnungenZuDTAUebergabe(Long pDTA_Uebergabe_Id)
			throws Exception {
		QueryDefinition lRechnungQuery = new QueryDefinition(Rechnung.class);
		QueryDefinition lEmpfaengerQuery = new QueryDefinition(JuristischePerson.class);
		QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
		// The resident join gets its own alias because the recipient join also reads from the
		// person table.
		lBewohnerQuery.setAlternativeAlias('Z');

		lEmpfaengerQuery.getWantedColumns();
		lEmpfaengerQuery.addWantedColumn(BusinessObject
				.getTableDescription(KrankenPflegeKasse.class)
				.getColumnInterface("PERS_FIBU_KONTO_2"));

		lRechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", lEmpfaengerQuery);
		lRechnungQuery.addJoinQuery("RECG_PERSCLIENT_ID", lBewohnerQuery);

		//
		String lWhereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(
				Rechnung.class)
				+ " AND ";
		// Mit aktiver Standort-Hauptmandant-Lizenz ohne Mandanteneinschränkung
		if (CustomID196995.isStandortHauptmandantLicenceAktive()) {
			lWhereClause = "";
		}

		lWhereClause += BusinessObjectUtil.getFormat().formatWhereLong("RECG_DTAU_ID",
				pDTA_Uebergabe_Id);

		lRechnungQuery.setWhereClause(lWhereClause);
		return lRechnungQuery.executeQuery();
	}

	/**
	 * Liefert die Rechnungen des aktuellen Mandanten ohne Fibu-Übergabe,
	 * deren Rechnungsdatum im Zeitraum liegt, für den Test des Fibu-Exports.
	 */
	public static ArrayList queryRechnungenFuerFibuExportTest(
			DanConnection danConnection, DanDate pDatumVon, DanDate pDatumBis) throws Exception {

		// Both dates are formatted unchecked, so neither may be null here, unlike the filter used
		// for the export without transfer.
		String whereClause = "RECG_MAND_ID"
				+ " = "
				+ BusinessObjectUtil.getFormat().formatLong(danConnection.getCurrentMandant().getId())
				+ " AND " + "RECG_FIUE_ID" + " IS NULL " + " AND "
				+ "RECG_DATUM" + " >= "
				+ BusinessObjectUtil.getFormat().formatDate(pDatumVon) + " AND " + "RECG_DATUM"
				+ " <= " + BusinessObjectUtil.getFormat().formatDate(pDatumBis) ;
		return queryRechnungenMitEmpfaengern(whereClause, "", danConnection);
	}


	/**
	 * Prüft, ob die gespeicherten Positionen dieser Rechnung mindestens eine
	 * Leistung enthalten, deren Leistungstyp nicht Verwahrgeld-Ausgleich ist.
	 */
	public boolean enthaeltAnderesAusserVerwahrgeldAusgleich() throws Exception {

		ColumnDescription leistungstypColumn = BusinessObject
				.getTableDescription(Leistung.class).getColumn(
						"LEIS_LEISTUNGSTYP");

		// A null service type also counts as "something other than VWA", otherwise those rows
		// would be lost by the inequality.
		String whereClause = "( "
				+ "LEIS_LEISTUNGSTYP"
				+ " != "
				+ BusinessObjectUtil.getFormat().formatString(
						"VWA",
						leistungstypColumn)
				+ " OR "
				+ "LEIS_LEISTUNGSTYP"
				+ " IS NULL " + " )" + " AND "
				// nur Positionen dieser Rechnung
				+ "LEIS_ID"
				+ " IN "
				+ "( "
				+ " SELECT "
				+ "REPO_LEIS_ID"
				+ " FROM "
				+ "RECH_POSITIONEN"
				+ " WHERE "
				+ BusinessObjectUtil.getFormat().formatWhereLong("REPO_RECG_ID",
						this.getId()) + ")";

		return Validation.rowExists("LEISTUNGEN",
				whereClause);
	}

	/**
	 * Sucht in den Positionen die Position, deren alte ID der stornierten
	 * Position von <code>pPosition</code> entspricht, entfernt sie und
	 * liefert, ob sie gefunden wurde.
	 */
	public boolean enthaeltGegenbuchung(RechnungsPosition pPosition) {
		// A position that reverses nothing never has a counter-booking.
		RechnungsPosition stornoVonPos = pPosition.getStornoVon();
		if (stornoVonPos == null) {
			return false;
		} else {
			// Requires iPositionen to be loaded; it starts as null. Only the first match is
			// removed, so each counter-booking can be consumed once.
			for (int i = 0; i < iPositionen.size(); i++) {
				RechnungsPosition position = (RechnungsPosition) iPositionen
						.get(i);
				if (position.getAlteID() != null
						&& position.getAlteID().equals(stornoVonPos.getId())) {
					iPositionen.remove(i);
					return true;
				}
			}
		}
		return false;
	}

}// class
