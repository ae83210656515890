package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Uhr;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class Bewohner extends NatuerlichePerson implements LongText {
	private static class WBQueryBewohnerWithFilterHandler {
		protected final Mandant[] iMandant;
		protected final Liste iFilter;
		protected final boolean iBewerber;
		protected final DanDate iAktuellVon;
		protected final DanDate iAktuellBis;
		private final boolean iNurBezugsPersonen;

		private String buildExtraWhereKostenträger() throws Exception {

			DanDate lAktuellVon = iAktuellVon;
			DanDate lAktuellBis = iAktuellBis;

			// With no range at all, the Kostenträger period filter is checked against the current
			// time only. If just one bound is given, the other stays null.
			if (lAktuellVon == null && lAktuellBis == null) {
				lAktuellVon = Uhr.getTime();
			}

			String lExtraWhere = "";

			String lKost3 = "";

			lKost3 = lKost3 + getFilterZeitBereich(iFilter,
					KostentraegerBeziehung.class, "CLKO_GUELTIG_VON",
					"CLKO_GUELTIG_BIS",
					lAktuellVon, lAktuellBis);

			// This closes the subquery opened in the SH, SZ and ST blocks below, so every one of
			// those blocks must open exactly one parenthesis before appending lKost3. The SP block
			// does not use lKost3 and closes itself.
			lKost3 = lKost3 + " ) ";

			TableDescription lTableKostentraeger = BusinessObject
					.getTableDescription(KostentraegerBeziehung.class);
			ColumnDescription lColumnArt = lTableKostentraeger
					.getColumn("CLKO_ART");

			if (iFilter.getParameter("BEWOHNER_KOSTENTRAEGER_SH") != null) {
				lExtraWhere = lExtraWhere
						+ " AND "
						+ "PERS_ID"
						+ " IN  ("
						+ "  SELECT "
						+ "CLKO_PERSCLIENT_ID"
						+ " FROM "
						+ "CLIENT_KOSTENTRAEG"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat()
								.formatWhereMandant(KostentraegerBeziehung.class,
										getFirstMandantOrNull())
						+ " AND "
						+ "CLKO_STORNIERT_KZ"
						+ " = "
						+ TulipanSQLKeyWords.getSQL_FALSE()
						+ " AND "
						+ "CLKO_ART"
						+ " = "
						+ BusinessObjectUtil.getFormat().formatString(
								(String) KostentraegerArt.createSozialhilfeKostentraegerArt()
										.getDatabaseTag(), lColumnArt)
						+ lKost3;
			}
			// SZ is the negation of SH: it keeps residents without a valid, non-cancelled
			// Sozialhilfe relation in the period. Setting both SH and SZ therefore yields no rows.
			if (iFilter.getParameter("BEWOHNER_KOSTENTRAEGER_SZ") != null) {

				lExtraWhere = lExtraWhere
						+ " AND "
						+ " NOT "
						+ " EXISTS "
						+ " ("
						+ "  SELECT "
						+ "CLKO_ID"
						+ " FROM "
						+ "CLIENT_KOSTENTRAEG"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat()
								.formatWhereMandant(KostentraegerBeziehung.class,
										getFirstMandantOrNull()) + " AND "
						+ "CLKO_PERSCLIENT_ID"
						+ " = "
						+ "PERS_ID"
						+ " AND "
						+ "CLKO_STORNIERT_KZ"
						+ " = " + TulipanSQLKeyWords.getSQL_FALSE() + " AND "
						+ "CLKO_ART"
						+ " = "
						+ BusinessObjectUtil.getFormat().formatString(
								(String) KostentraegerArt.createSozialhilfeKostentraegerArt()
										.getDatabaseTag(), lColumnArt)
						+ lKost3;
			}
			if (iFilter.getParameter("BEWOHNER_KOSTENTRAEGER_ST") != null) {

				lExtraWhere = lExtraWhere
						+ " AND "
						+ "PERS_ID"
						+ " IN  ("
						+ "  SELECT "
						+ "CLKO_PERSCLIENT_ID"
						+ " FROM "
						+ "CLIENT_KOSTENTRAEG"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat()
								.formatWhereMandant(KostentraegerBeziehung.class,
										getFirstMandantOrNull())
						+ " AND "
						+ "CLKO_STORNIERT_KZ"
						+ " = "
						+ TulipanSQLKeyWords.getSQL_FALSE()
						+ " AND "
						+ "CLKO_ART"
						+ " = "
						+ BusinessObjectUtil.getFormat().formatString(
								(String) KostentraegerArt.createSonstigeKostentraegerArt()
										.getDatabaseTag(), lColumnArt)
						+ lKost3;
			}

			if (iFilter.getParameter("BEWOHNER_KOSTENTRAEGER_SP") != null) {

				lExtraWhere = lExtraWhere
						+ " AND "
						+ " EXISTS "
						+ " ("
						+ "  SELECT "
						+ "RECG_ID"
						+ " FROM RECHNUNGEN, PERSONEN PERS2"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat().formatWhereMandant(
								Rechnung.class, getFirstMandantOrNull())
						+ " AND "
						+ "RECG_PERSCLIENT_ID"
						+ " = "
						+ "PERS_ID"
						+ " AND "
						+ "RECG_EMPFAENGER_ID"
						+ " = PERS2."
						+ "PERS_ID"
						+ " AND PERS2."
						+ "PERS_PTYP_ID"
						+ " = "
						+ BusinessObjectUtil.getFormat().formatLong(
								Person.PTYP_BEZUGSPERSON
								)
						+ " AND "
						+ "RECG_STORNIERT_KZ"
						+ " = "
						+ TulipanSQLKeyWords.getSQL_FALSE() + " ) ";
			}

			// The open-items condition is appended last and applies whether or not any
			// Kostenträger parameter is set.
			lExtraWhere = lExtraWhere + buildExtraWhereBewohnerOffenePosten();
			return lExtraWhere;
		}

		protected String buildExtraWhereBewohnerOffenePosten() throws Exception {
			String lExtraWhere = "";

			if (iFilter.getParameter("FILTER_BEWOHNER_OFFENE_POSTEN") != null) {

				// A resident qualifies through an unsettled invoice position that has an invoice
				// number, or through an unsettled, non-cancelled payment. The outer parentheses
				// keep the OR from leaking into the surrounding AND chain.
				lExtraWhere = lExtraWhere + " AND "
				// Rechnungen
						+ " ( "
						// Offene Rechnungen
						+ " EXISTS ("
						+ " SELECT "
						+ "RECG_ID"
						+ " FROM "
						+ "RECH_POSITIONEN"
						+ ", "
						+ "RECHNUNGEN"
						+ " WHERE "
						// join
						+ BusinessObjectUtil.getFormat().formatWhereColumnsMatch(
								"REPO_RECG_ID",
								"RECG_ID")
						+ " AND "
						// mandant
						+ BusinessObjectUtil.getFormat().formatWhereMandant(Rechnung.class, getFirstMandantOrNull())
						// join
						+ " AND "
						+ BusinessObjectUtil.getFormat().formatWhereColumnsMatch(
								"REPO_PERSCLIENT_ID", "PERS_ID")

						// unausgeziffert
						+ " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("RECG_AUSGEZIFFERT_KZ", Boolean.FALSE)
						// ohne Techn.Belege
						+ " AND " + "RECG_NUMMER" + " IS NOT NULL )"
						// Zahlungen
						+ " OR "
						+ " EXISTS "
						+ " ( "
						+ " SELECT "
						+ "ZAHL_ID"
						+ " FROM "
						+ "ZAHLUNGEN"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat().formatWhereColumnsMatch(
								"ZAHL_PERSCLIENT_ID", "PERS_ID")
						// unausgeziffert
						+ " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("ZAHL_AUSGEZIFFERT_KZ", Boolean.FALSE)
						// nicht storniert
						+ " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("ZAHL_STORNIERT_KZ", Boolean.FALSE)
						+ ") ) ";
			}
			return lExtraWhere;
		}

		private String buildExtraWhereVerwahrgeld() throws Exception {

			String lExtraWhere = "";

			ListenParameter lVerwahrgeld = iFilter.getParameter("FILTER_VERWAHRGELDKASSE");

			if (lVerwahrgeld != null && lVerwahrgeld.getWert() != null) {

				lExtraWhere = lExtraWhere + " AND "
						+ " EXISTS "
						+ " ("
						+ "  SELECT "
						+ "CLVW_ID"
						+ " FROM "
						+ "CLIENT_VERWAHRGELD"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat()
								.formatWhereMandant(VerwahrgeldBeziehung.class,
										getFirstMandantOrNull())
						+ " AND "
						+ "CLVW_PERSCLIENT_ID"
						+ " = "
						+ "PERS_ID";

				// "ALLE_MIT_KASSE" matches any relation that has a cash box. Any other value must
				// parse as a long cash-box id.
				if (lVerwahrgeld.getWert().equals("ALLE_MIT_KASSE")) {
					lExtraWhere = lExtraWhere + " AND "
							+ "CLVW_VGEK_ID"
							+ " IS NOT NULL ";
				} else {
					lExtraWhere = lExtraWhere
							+ " AND "
							+ BusinessObjectUtil.getFormat().formatWhereLong(
									"CLVW_VGEK_ID",
									lVerwahrgeld.getLongWert());
				}
				lExtraWhere = lExtraWhere + " ) ";
			}

			return lExtraWhere;
		}

		protected String buildExtraWhereDauersignal() throws Exception {

			String lExtraWhere = "";

			ListenParameter lDauersignal =
					iFilter.getParameter("FILTER_DAUERSIGNALE");

			if (lDauersignal != null && lDauersignal.getWert() != null) {

				DanDate lTime =
						DanProgram.getActivatedProgram().getUhrHandler().getTime();
				// Seconds are zeroed so that start and end of the overlap check fall on the same
				// whole minute.
				lTime.setSecond(0);

				lExtraWhere = lExtraWhere + " AND "
						+ " EXISTS "
						+ " ("
						+ "  SELECT "
						+ "CLDA_ID"
						+ " FROM "
						+ "CLIENT_DAUERSIGNALE"
						+ " WHERE "
						+ BusinessObjectUtil.getFormat()
								.formatWhereMandant(BewohnerDauersignal.class,
										getFirstMandantOrNull())
						+ " AND "
						+ "CLDA_PERSCLIENT_ID"
						+ " = "
						+ "PERS_ID";

				// The same instant is passed as both start and end, so this picks signals that are
				// valid right now.
				lExtraWhere = lExtraWhere + " AND "
						+ Validation.getWhereFuerUeberschneidungsPruefung(
								BewohnerDauersignal.class,
								"CLDA_GUELTIG_VON",
								"CLDA_GUELTIG_BIS",
								lTime, lTime, BusinessObjectUtil.getFormat(), true, true);

				lExtraWhere = lExtraWhere
						+ " AND "
						+ BusinessObjectUtil.getFormat().formatWhereLong(
								"CLDA_DAUERSIGN_ID",
								lDauersignal.getLongWert());

				lExtraWhere = lExtraWhere + " ) ";

			}

			return lExtraWhere;
		}

		private String buildExtraWhereNurBezugspflegepersonen() {

			String lExtraWhere = "";

			if (iNurBezugsPersonen) {

				lExtraWhere = lExtraWhere
						+ " AND "
						+ " EXISTS "
						+ " ("
						+ "  SELECT "
						+ " 1 "
						+ " FROM "
						+ "CLIENT_BEZUG_PERS"
						+ " WHERE "
						+ "CLBP_PERSCLIENT_ID"
						+ " = "
						+ "PERS_ID"
						+ " AND "
						+ BusinessObjectUtil.getFormat().formatWhereLong(
								"CLBP_PERSMITA_ID",
								(Mitarbeiter) Application.getInstance().getCurrentUser()) + " )";
			}
			return lExtraWhere;
		}

		private String buildExtraWhereCRMNichtAktiviert() throws Exception {

			String lExtraWhere = "";

			// This filter only applies when the customizing switch is active and the parameter is
			// explicitly true. The id must lie strictly between 7500000000 and 10000000000.
			if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive()) {
				ListenParameter lCRMNichtAktiv = iFilter.getParameter("FILTER_BEWOHNER_CRM_NICHT_AKTIVIERT");
				if (lCRMNichtAktiv != null &&
						lCRMNichtAktiv.getWert() != null && lCRMNichtAktiv.getBooleanWert()) {
					lExtraWhere = lExtraWhere
							+ " AND " + "PERS_ZZ_TIMESTAMP" + " IS NULL "
							+ " AND " + "PERS_ZIPPZAPP_ID" + " > "
							+ BusinessObjectUtil.getFormat().formatLong(7500000000L)
							+ " AND " + "PERS_ZIPPZAPP_ID" + " < "
							+ BusinessObjectUtil.getFormat().formatLong(10000000000L);
				}
			}
			return lExtraWhere;
		}

		/**
		 * The sort levels are dependent: field 2 is only used if field 1 is known, and field 3
		 * only if field 2 is known. Unknown or null field names stop the chain.
		 */
		private ArrayList buildOrderBy() {
			ArrayList lOrderBy = new ArrayList();

			String pColumnName = iFilter.getSortierungFeld1();
			HashMap lFields = Liste.getBewohnerFilterColumns();
			if (lFields.containsKey(pColumnName)) {
				lOrderBy.add(new BusinessObjectFieldsDefinition(
						(String) lFields.get(pColumnName),
						iFilter.getSortierungAufsteigend1().booleanValue()));
				pColumnName = iFilter.getSortierungFeld2();
				if (lFields.containsKey(pColumnName)) {
					lOrderBy.add(new BusinessObjectFieldsDefinition(
							(String) lFields.get(pColumnName),
							iFilter.getSortierungAufsteigend2().booleanValue()));
					pColumnName = iFilter.getSortierungFeld3();
					if (lFields.containsKey(pColumnName)) {
						lOrderBy.add(new BusinessObjectFieldsDefinition(
								(String) lFields.get(pColumnName),
								iFilter.getSortierungAufsteigend3().booleanValue()));
					}
				}
			}
			return lOrderBy;
		}

		private ArrayList execute(String pExtraWhere, ArrayList pOrderBy, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe,
				ArrayList<Pflegeart> pPflegeart, String pPflegestufeID)
				throws Exception {
			ArrayList lList = new ArrayList();

			boolean lFilterAufPflegeart = !pPflegeart.isEmpty();
			// The flags are combined, not exclusive. Each selected group is queried on its own and
			// the results are concatenated, so a resident can appear in several groups.
			boolean lAktuelle = getBoolean(iFilter.getAktuelleBewohnerReport());
			boolean lEhemalige = getBoolean(iFilter.getEhemaligeBewohnerReport());
			boolean lAlle = getBoolean(iFilter.getAlleBewohnerReport());
			boolean lZukuenftige = getBoolean(iFilter.getZukuenftigeBewohnerReport());
			boolean lTagespflege = getBoolean(iFilter.getTagespflegeBewohnerReport());

			DanDate lAktuellVon = iAktuellVon;
			DanDate lAktuellBis = iAktuellBis;

			// Ohne übergebenen Zeitraum das aktuelle Datum verwenden.
			if (lAktuellVon == null && lAktuellBis == null) {
				lAktuellVon = Uhr.getTime();
			}

			// With "Alle" set, all the other group flags are ignored, and the care-level filter is
			// added to the WHERE clause directly instead of being passed to the group queries.
			if (!lAlle) {

				if (lAktuelle) {
					// With no range given, "current" and "future" become the interval from now to
					// now. This sets lAktuellBis for every later branch too.
					if (iAktuellVon == null && iAktuellBis == null) {
						lAktuellBis = Uhr.getTime();
					}
					lList.addAll(queryBewohnerBewerberShortAktuelle(iBewerber, lAktuellVon, lAktuellBis, pWohnbereich,
							pWohngruppe, lFilterAufPflegeart, pPflegeart, pPflegestufeID, pExtraWhere, pOrderBy,
							iMandant));
				}
				if (lEhemalige) {
					lList.addAll(queryBewohnerBewerberShortEhemalige(iBewerber, lAktuellVon, lAktuellBis, pWohnbereich,
							pWohngruppe, lFilterAufPflegeart, pPflegeart, pPflegestufeID, null, pExtraWhere, pOrderBy,
							iMandant));
				}

				if (lZukuenftige) {
					if (iAktuellVon == null && iAktuellBis == null) {
						lAktuellBis = Uhr.getTime();
					}

					lList.addAll(queryBewohnerBewerberShortZukuenftige(iBewerber, lAktuellVon, lAktuellBis, pWohnbereich,
							pWohngruppe, lFilterAufPflegeart, pPflegeart, pPflegestufeID, pExtraWhere, pOrderBy,
							iMandant));
				}

				// Day-care always covers whole days. It starts at the beginning of the von day
				// and, if no end is set, ends at the end of that same day.
				if (lTagespflege) {
					if (lAktuellVon == null) {
						lAktuellVon = Uhr.getTime();
					}
					lAktuellVon = lAktuellVon.getStartOfDay();
					if (lAktuellBis == null) {
						lAktuellBis = lAktuellVon.getEndOfDay();
					}

					lList.addAll(queryBewohnerTagespflegeHeuteAnwesend(lAktuellVon, lAktuellBis));

				}
			} else {

				pExtraWhere = pExtraWhere + Bewohner.getWherePflegestufe(pPflegestufeID, lAktuellVon, lAktuellBis);

				lList.addAll(queryBewohnerBewerberShort(iBewerber, pWohnbereich, pWohngruppe, lFilterAufPflegeart,
						pPflegeart, null, pExtraWhere, pOrderBy, iMandant));
			}

			// The concatenated group results are sorted again in memory, because the ordering of
			// each query holds only within its own part.
			ArrayList<Bewohner> lArrayList = new ArrayList<Bewohner>(lList);
			BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
			lComparator.addColumns(pOrderBy);
			Collections.sort(lArrayList, lComparator);
			return lArrayList;
		}

		protected ArrayList filterCharacters(ArrayList pList) {
			String lCharStart = null;
			String lCharEnd = null;
			ArrayList lList = pList;

			if (iFilter.getParameter("FILTER_CHAR_START") != null) {
				// Bounds are upper-cased and compared against the upper-cased surname prefix, so
				// the range check ignores case. A parameter that is present with a null value
				// throws here.
				lCharStart = iFilter.getParameter("FILTER_CHAR_START").getWert().toUpperCase();
			}
			if (iFilter.getParameter("FILTER_CHAR_END") != null) {
				lCharEnd = iFilter.getParameter("FILTER_CHAR_END").getWert().toUpperCase();
			}

			if (lCharStart != null || lCharEnd != null) {
				int i = 0;
				while (i < lList.size()) {
					Bewohner lBewohner = (Bewohner) lList.get(i);
					boolean lSkip = false;
					if (lCharStart != null) {
						// Surnames shorter than the start bound are compared only over their own
						// length, and an equal prefix counts as below the start and is dropped.
						// Example: start "MEI" drops "ME" because "ME" equals "ME", while start
						// "MA" keeps "MA" because it goes through the full-length branch with < 0.
						if (lBewohner.getNachname().length() < lCharStart.length()) {
							String lCharStartTemp =
									lCharStart.substring(0, lBewohner.getNachname().length());
							if (lBewohner.getNachname()
									.substring(0, lCharStartTemp.length()).toUpperCase()
									.compareTo(lCharStartTemp) <= 0) {
								lSkip = true;
							}
						} else if (lBewohner.getNachname().substring(0, lCharStart.length()).toUpperCase()
								.compareTo(lCharStart) < 0) {
							lSkip = true;
						}
					}
					if (lCharEnd != null) {
						// For the end bound a short surname is cut the same way, but an equal
						// prefix is kept. Example: end "MEI" keeps "ME" and drops "MF".
						if (lBewohner.getNachname().length() < lCharEnd.length()) {
							String lCharEndTemp =
									lCharEnd.substring(0, lBewohner.getNachname().length());
							if (lBewohner.getNachname()
									.substring(0, lCharEndTemp.length()).toUpperCase()
									.compareTo(lCharEndTemp) > 0) {
								lSkip = true;
							}
						} else if (lBewohner.getNachname().substring(0, lCharEnd.length()).toUpperCase()
								.compareTo(lCharEnd) > 0) {
							lSkip = true;
						}
					}
					// The index is only advanced when nothing was removed, because remove shifts
					// the next element into position i. The list passed in is changed in place and
					// also returned.
					if (lSkip) {
						lList.remove(i);
					} else {
						i = i + 1;
					}
				}
			}
			return lList;
		}
	}

	private static ArrayList queryBewohnerBewerberShort(Liste pFilter,
			boolean pBewerber,
			DanDate pAktuellVon, DanDate pAktuellBis,
			boolean pNurBezugsPersonen,
			Mandant... pMandant) throws Exception {
		// This overload only disables the intensive-care filter.
		return queryBewohnerBewerberShort(pFilter, pBewerber, pAktuellVon, pAktuellBis, pNurBezugsPersonen, false, pMandant);
	}

	public static ArrayList queryBewohnerBewerberShort(Liste pFilter,
			boolean pBewerber,
			DanDate pAktuellVon, DanDate pAktuellBis,
			boolean pNurBezugsPersonen,
			boolean pIntensivPflegeFilter,
			Mandant... pMandant) throws Exception {
		// The ambulant handler is chosen whenever any ambulant licence is valid; otherwise the
		// base handler is used, which ignores the intensive-care flag.
		if (DanAmbulant.isAnyLicenceAmbulantValid()) {
			WBQueryBewohnerWithFilterHandler lHandler = new WBQueryBewohnerWithFilterHandlerAmbulant(pFilter, pBewerber, pAktuellVon, pAktuellBis, pNurBezugsPersonen, pIntensivPflegeFilter, pMandant);
			return lHandler.query();
		} else {
			WBQueryBewohnerWithFilterHandler lHandler = new WBQueryBewohnerWithFilterHandler(pFilter, pBewerber, pAktuellVon, pAktuellBis, pNurBezugsPersonen, pMandant);
			return lHandler.query();
		}
	}

	@SuppressWarnings("unchecked")
	private static ArrayList queryKlientenShortAktuelle(boolean pWithInteressenten, DanDate pAktuellVon, DanDate pAktuellBis,
			ArrayList pOrderBy,
			String pExtraWhere, Mandant... pMandant) throws Exception {
		String lWhere = "";
		// A null or empty mandant array falls back to the current mandant.
		if (pMandant != null && pMandant.length >= 1) {
			lWhere = BusinessObjectUtil
					.getFormat()
					.formatWhereInLong(
							"PERS_MAND_ID",
							new ArrayList(Arrays.asList(pMandant)));
		} else {
			lWhere = BusinessObjectUtil
					.getFormat()
					.formatWhereCurrentMandant(
							Bewohner.class);
		}
		lWhere = lWhere
				+ " AND "
				+ BusinessObjectUtil.getFormat().formatWhereLong(
						"PERS_PTYP_ID",
						Person.PTYP_BEWOHNER)
				+ " AND "
				+ (pWithInteressenten ? " ( " : "")
				+ BusinessObjectUtil.getFormat().formatWhereBoolean(
						"PERS_BEWOHNER_KZ",
						Boolean.TRUE)
				+ " AND "
				+ " EXISTS "
				+ " ( "
				+ " SELECT "
				+ " 1 "
				+ " FROM "
				+ "AUFNAHMEHISTORIE"
				+ " WHERE "
				+ "AUHI_PERSCLIENT_ID"
				+ " = "
				+ "PERS_ID"
				+ " AND "
				+ BusinessObjectUtil
						.getFormat()
						.formatWhereBoolean(
								"AUHI_STORNIERT_KZ",
								Boolean.FALSE)
				+ " AND "
				+ BusinessObjectUtil
						.getFormat()
						.formatWhereBoolean(
								"AUHI_BEWERBER_KZ",
								Boolean.FALSE)
				+ " AND "
				+ BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(
						Aufnahmehistorie.class,
						"AUHI_GUELTIG_VON",
						"AUHI_GUELTIG_BIS",
						pAktuellVon,
						pAktuellBis, false, true) + " ) ";
		// Applicants are included regardless of admission history and period.
		if (pWithInteressenten) {
			lWhere = lWhere
					+ " OR ("
					+ BusinessObjectUtil
							.getFormat()
							.formatWhereBoolean(
									"PERS_BEWERBER_KZ",
									Boolean.TRUE) + ") )";
		}
		if (pExtraWhere != null) {
			lWhere += pExtraWhere;
		}

		return queryBewohnerShort(lWhere, pOrderBy, null);
	}
}
