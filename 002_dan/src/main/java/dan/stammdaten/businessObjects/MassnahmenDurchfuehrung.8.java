package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.DanDate;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.Schichten;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;

public class MassnahmenDurchfuehrung extends BusinessObject implements StornierbarExtraText, Schichten, BewohnerAbhaengig, TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface, TransparanzSchaltflaeche {

	/**
	 * Loads completed or not-performed, non-cancelled pain executions of one resident with
	 * ERLEDIGT_UM in the half-open range [pVon, pBis), oldest first, for the pain protocol.
	 */
	private static ArrayList queryDurchfuehrungenFuerSchmerzprotokoll1(Bewohner pBewohner, DanDate pVon, DanDate pBis, boolean pBerichtRecht, ArrayList<Schmerz> pSchmerzenList,
																	  DanConnection pDanConnection) throws Exception {
		QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
		lDurchf.addWantedColumn("MSDU_ERLEDIGT_UM");
		lDurchf.addWantedColumn("MSDU_MASSNAHM_ART");
		lDurchf.addWantedColumn("MSDU_SMRZ_ID");
		lDurchf.addWantedColumn("MSDU_MSTE_ID");
		lDurchf.addWantedColumn("MSDU_STATUS");
		lDurchf.addWantedColumn("MSDU_MASS_ID");
		lDurchf.addWantedColumn("MSDU_PERSCLIENT_ID");

		QueryDefinition lEngel = new QueryDefinition(Engel.class);
		lDurchf.addJoinQuery("MSDU_ENGE_ID", lEngel);

		lDurchf.addJoinQuery("MSDU_BESD_ID", new QueryDefinition(BESD.class));


		// Report columns are joined only when the caller has the report right, so without it no
		// report data reaches the result.
		if (pBerichtRecht) {
			QueryDefinition lBericht = new QueryDefinition(Bericht.class);
			lDurchf.addJoinQuery("MSDU_BERI_ID", lBericht);
			lBericht.addWantedColumn("BERI_DATUM");
			lBericht.addWantedColumn("BERI_EREIGNISDATUM");
			lBericht.addWantedColumn("BERI_MASSNAHMEART");
			lBericht.addWantedColumn("BERI_EINTRAGUNG");
			lBericht.addWantedColumn("BERI_STORNIERT_KZ");
		}

		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		String lWhereSchmerzen;

		// With pains selected, executions without a pain link are still kept, plus those linked to
		// one of the selected pains.
		if (pSchmerzenList != null && !pSchmerzenList.isEmpty()) {
			lWhereSchmerzen = " ( " + lFormat.formatWhereLong("MSDU_SMRZ_ID", (Long) null) + " OR "
				+ lFormat.formatWhereInLong("MSDU_SMRZ_ID", pSchmerzenList) + " ) ";
		}
		else {
			// ohne ausgewählte Schmerzen nur Durchführungen ohne Schmerzverknüpfung
			lWhereSchmerzen = lFormat.formatWhereLong("MSDU_SMRZ_ID", (Long) null);
		}

		final ArrayList<DurchfuehrungsStatus> lArrayList = new ArrayList<>();
		lArrayList.add(DurchfuehrungsStatus.ERLEDIGT);
		lArrayList.add(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT);
		String lWhere = lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner)
							+ " AND "
							+ lFormat.formatWhereInLong("MSDU_STATUS", lArrayList)
							+ " AND "
							+ lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) + " AND "
							+ "MSDU_ERLEDIGT_UM" + " >= " + lFormat.formatTimestamp(pVon) + " AND "
							+ "MSDU_ERLEDIGT_UM" + " < " + lFormat.formatTimestamp(pBis) + " AND "
							+ lWhereSchmerzen;

		// Touch basis stores pain executions under T_SCHMERZ, so the filter must match the active
		// program's kind or it finds nothing.
		boolean lIsTouch = DanProgram.getActivatedProgram().getPflege().isTouchBasis();
		final MassnahmeArt lArt;
		if (lIsTouch) {
			lArt = MassnahmeArt.T_SCHMERZ;
		}
		else {
			lArt = MassnahmeArt.SCHMERZ;
		}
		lWhere += " AND " + lFormat.formatWhereLong("MSDU_MASSNAHM_ART", lArt);

		lDurchf.setWhereClause(lWhere);
		lDurchf.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM ASC ");
		return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection));
	}

	/**
	 * Loads therapy and treatment-care executions whose measure is linked to one of the selected
	 * pains, limited to the kinds the caller has rights for.
	 */
	private static ArrayList queryDurchfuehrungenFuerSchmerzprotokoll2(Bewohner pBewohner, DanDate pVon, DanDate pBis, boolean pBerichtRecht, boolean pTherapieRecht, boolean pBehandlungspflegeRecht,
																		ArrayList<Schmerz> pSchmerzenList, DanConnection pDanConnection) throws Exception {
		// Without selected pains no execution can match the EXISTS condition, so an empty list is
		// returned without touching the database.
		if (pSchmerzenList == null || pSchmerzenList.isEmpty()) {
			return new ArrayList();
		}
		else {
			QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
			lDurchf.addWantedColumn("MSDU_ERLEDIGT_UM");
			lDurchf.addWantedColumn("MSDU_ORIG_GEPLANT");
			lDurchf.addWantedColumn("MSDU_GEPLANT_UM");
			lDurchf.addWantedColumn("MSDU_MASSNAHM_ART");
			lDurchf.addWantedColumn("MSDU_SMRZ_ID");
			lDurchf.addWantedColumn("MSDU_STATUS");
			lDurchf.addWantedColumn("MSDU_STORNIERT_KZ");
			lDurchf.addWantedColumn("MSDU_TAGESZEIT");
			lDurchf.addWantedColumn("MSDU_GRUPPEN_ID");
			lDurchf.addWantedColumn("MSDU_MSTE_ID");

			QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
			lDurchf.addJoinQuery("MSDU_MASS_ID", lMassnahme);
			lMassnahme.addWantedColumn("MASS_PFLEGE_MASSN");
			lMassnahme.addWantedColumn("MASS_MASSNAHM_ART");


			if (pBerichtRecht) {
				QueryDefinition lBericht = new QueryDefinition(Bericht.class);
				lDurchf.addJoinQuery("MSDU_BERI_ID", lBericht);
				lBericht.addWantedColumn("BERI_DATUM");
				lBericht.addWantedColumn("BERI_EREIGNISDATUM");
				lBericht.addWantedColumn("BERI_MASSNAHMEART");
				lBericht.addWantedColumn("BERI_EINTRAGUNG");
				lBericht.addWantedColumn("BERI_STORNIERT_KZ");
			}
			final ArrayList<DurchfuehrungsStatus> lStatusList = new ArrayList<>();
			lStatusList.add(DurchfuehrungsStatus.ERLEDIGT);
			lStatusList.add(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT);
			DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
			String lWhere = lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner)
								+ " AND "
								+ lFormat.formatWhereInLong("MSDU_STATUS", lStatusList)
								+ " AND "
								+ lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) + " AND "
								+ "MSDU_ERLEDIGT_UM" + " >= " + lFormat.formatTimestamp(pVon) + " AND "
								+ "MSDU_ERLEDIGT_UM" + " < " + lFormat.formatTimestamp(pBis);
			boolean lIsTouch = DanProgram.getActivatedProgram().getPflege().isTouchBasis();
			// Each right adds its kind separately; touch basis uses the T_ variants, matching how
			// those executions are stored.
			ArrayList<MassnahmeArt> lList = new ArrayList<>();
			if (lIsTouch) {
				if (pTherapieRecht) {
					lList.add(MassnahmeArt.T_THERAPIE);
				}
				if (pBehandlungspflegeRecht) {
					lList.add(MassnahmeArt.T_BEHANDLUNGSPFLEGE);
				}
			}
			else {
				if (pTherapieRecht) {
					lList.add(MassnahmeArt.THERAPIE);
				}
				if (pBehandlungspflegeRecht) {
					lList.add(MassnahmeArt.BEHANDLUNGSPFLEGE);
				}
			}
			// Unterabfrage, ob die Maßnahme der Durchführung mit einem der ausgewählten Schmerzen verknüpft ist.
			lWhere += " AND " + lFormat.formatWhereInLong("MSDU_MASSNAHM_ART", lList) + " AND "
				+ " EXISTS "
				+ " ( "
				+ " SELECT " + "1" + " FROM " + "ZUO_MASS_SMRZ" + " WHERE " + "ZMAS_MASS_ID" + " = " + "MSDU_MASS_ID" + " AND "
				+ lFormat.formatWhereInLong("ZMAS_SMRZ_ID", pSchmerzenList)
				+ " ) ";

			lDurchf.setWhereClause(lWhere);
			lDurchf.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM ASC ");
			return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection));
		}
	}

	/**
	 * Unlike the pain protocol, only ERLEDIGT executions are read here; not-performed ones are
	 * left out.
	 */
	public static ArrayList queryDurchfuehrungenFuerBeatmungsprotokoll(Bewohner pBewohner, DanDate pVon, DanDate pBis, ArrayList<MassnahmeArt> pMassnahmeArtList, DanConnection pDanConnection) throws Exception {
		QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
		lDurchf.addWantedColumn("MSDU_ERLEDIGT_UM");
		lDurchf.addWantedColumn("MSDU_ORIG_GEPLANT");
		lDurchf.addWantedColumn("MSDU_GEPLANT_UM");
		lDurchf.addWantedColumn("MSDU_MASSNAHM_ART");
		lDurchf.addWantedColumn("MSDU_SMRZ_ID");
		lDurchf.addWantedColumn("MSDU_STATUS");
		lDurchf.addWantedColumn("MSDU_STORNIERT_KZ");
		lDurchf.addWantedColumn("MSDU_TAGESZEIT");
		lDurchf.addWantedColumn("MSDU_GRUPPEN_ID");
		lDurchf.addWantedColumn("MSDU_MSTE_ID");
		lDurchf.addWantedColumn("MSDU_ERSTE_PPERSON_MSDU_ID");

		QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
		lDurchf.addJoinQuery("MSDU_MASS_ID", lMassnahme);
		lMassnahme.addWantedColumn("MASS_PFLEGE_MASSN");

		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		String lWhere = lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner)
							+ " AND "
							+ lFormat.formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT)
							+ " AND "
							+ lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) + " AND "
							+ "MSDU_ERLEDIGT_UM" + " >= " + lFormat.formatTimestamp(pVon) + " AND "
							+ "MSDU_ERLEDIGT_UM" + " < " + lFormat.formatTimestamp(pBis) + " AND "
							+ lFormat.formatWhereInLong("MSDU_MASSNAHM_ART", pMassnahmeArtList);
		lDurchf.setWhereClause(lWhere);
		lDurchf.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM ASC ");
		return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection));
	}

	/**
	 * Returns an execution filled for display or editing, either from a stub without id or by
	 * loading the stored row.
	 */
	public static MassnahmenDurchfuehrung getDurchfuehrungZZ2(MassnahmenDurchfuehrung pDurchfuehrung) throws Exception {
		// Without id, measure and appointment there is nothing to load, so the argument comes back
		// unchanged.
		if (pDurchfuehrung.getId() == null && pDurchfuehrung.getMassnahme() == null
			&& pDurchfuehrung.getMassnahmenTermin() == null) {
			return pDurchfuehrung;
		}
		MassnahmenDurchfuehrung lDurchfuehrung;
		if (pDurchfuehrung.getId() == null) {
			// Durchführungsstub mit MassnahmeTerminId im binding
			lDurchfuehrung = pDurchfuehrung;
			// The stub carries only the appointment id; the appointment is reloaded with its
			// incontinence and positioning data.
			MassnahmenTermin termin = MassnahmenTermin.getTerminMitInkontinenzUndLagerung(pDurchfuehrung.getMassnahmenTermin());
			lDurchfuehrung.setMassnahmenTermin(termin);
			// If no appointment is found, measure and resident stay as they were on the stub.
			if (termin != null) {
				Massnahme massnahme = termin.getMassnahme();
				lDurchfuehrung.setMassnahme(massnahme);
				// Bewohner kommt von der Massnahme, ohne Bewohner an der Massnahme ist es der Gruppenbewohner des Mandanten
				if (massnahme != null) {
					if (massnahme.getBewohner() == null) {
						lDurchfuehrung.setBewohner(Application.getInstance().getDanConnection().getCurrentMandant().getGruppenBewohner());
					}
					else {
						lDurchfuehrung.setBewohner(massnahme.getBewohner());
					}
				}
			}
		}
		else {
			QueryDefinition queryDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
			QueryDefinition queryTermin = new QueryDefinition(MassnahmenTermin.class);
			QueryDefinition queryMassnahme = new QueryDefinition(Massnahme.class);
			queryDurchf.addJoinQuery("MSDU_MSTE_ID", queryTermin);
			queryDurchf.addJoinQuery("MSDU_MASS_ID", queryMassnahme);
			// außer beim Gruppenbewohner die Details von Termin und Durchführung mitladen
			if (pDurchfuehrung.getBewohner() == null
					|| !pDurchfuehrung.getBewohner().getId().equals(Application.getInstance().getDanConnection().getCurrentMandant().getGruppenBewohner().getId())) {
				QueryDefinition queryTerminInkontinenzArtikel = new QueryDefinition(Inkontinenzartikel.class);
				QueryDefinition queryTerminLagerung = new QueryDefinition(Lagerung.class);
				QueryDefinition queryVitalwert = new QueryDefinition(Vitalwert.class);
				QueryDefinition queryTrinkplan = new QueryDefinition(TrinkplanBilanzierung.class);
				QueryDefinition queryTrinkplanGetraenk = new QueryDefinition(Getraenk.class);
				QueryDefinition queryErnaehrung = new QueryDefinition(Ernaehrung.class);
				QueryDefinition lAevo = new QueryDefinition(AerztlicheVerordnung.class);
				QueryDefinition lClfe = new QueryDefinition(BewohnerFreiheitsentzug.class);

				queryTermin.addJoinQuery("MSTE_INAR_ID", queryTerminInkontinenzArtikel);
				queryTermin.addJoinQuery("MSTE_LAGE_ID", queryTerminLagerung);

				queryDurchf.addJoinQuery("MSDU_VITA_ID", queryVitalwert);
				queryDurchf.addJoinQuery("MSDU_TRBI_ID", queryTrinkplan);
				queryTrinkplan.addJoinQuery("TRBI_GETR_ID", queryTrinkplanGetraenk);
				queryDurchf.addJoinQuery("MSDU_ERNA_ID", queryErnaehrung);
				queryTermin.addJoinQuery("MSTE_AEVO_ID", lAevo);
				queryTermin.addJoinQuery("MSTE_CLFE_ID", lClfe);

			}
			queryDurchf.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_ID", pDurchfuehrung.getId()));
			ArrayList lList = queryDurchf.executeQuery();
			// A missing row raises DanRowValidationException with code 2 rather than returning
			// null.
			if (lList.isEmpty()) {
				throw new DanRowValidationException(2, pDurchfuehrung);
			}
			lDurchfuehrung = (MassnahmenDurchfuehrung) lList.get(0);
		}
		// The incontinence care is reloaded with its article whenever the execution points to a
		// stored one.
		if (lDurchfuehrung.getInkontinenzVersorgung() != null && lDurchfuehrung.getInkontinenzVersorgung().getId() != null) {
			InkontinenzVersorgung lVersorg = InkontinenzVersorgung.getInkontinenzVersorgungMitArtikel(lDurchfuehrung.getInkontinenzVersorgung().getId());
			lDurchfuehrung.setInkontinenzVersorgung(lVersorg);
		}
		// Counts from the passed execution are carried over to the returned one; in the stub path
		// both are the same object.
		lDurchfuehrung.copyInformationenAnzahlen(pDurchfuehrung);
		return lDurchfuehrung;
	}

	/**
	 * Loads one execution with all details the touch view shows; a stub without id is returned as
	 * it is.
	 */
	public static MassnahmenDurchfuehrung getDurchfuehrungTouch(MassnahmenDurchfuehrung pDurchfuehrung) throws Exception {
		if (pDurchfuehrung.getId() == null) {
			return pDurchfuehrung;
		}
		QueryDefinition queryDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
		QueryDefinition queryTermin = new QueryDefinition(MassnahmenTermin.class);
		QueryDefinition queryMassnahme = new QueryDefinition(Massnahme.class);
		QueryDefinition queryVitalwert = new QueryDefinition(Vitalwert.class);
		QueryDefinition queryErnaehrung = new QueryDefinition(Ernaehrung.class);
		QueryDefinition queryInkontinenzVersorgung = new QueryDefinition(InkontinenzVersorgung.class);
		QueryDefinition queryInkontinenzArtikel = new QueryDefinition(Inkontinenzartikel.class);
		QueryDefinition queryTerminLagerung = new QueryDefinition(Lagerung.class);
		QueryDefinition queryTrinkplan = new QueryDefinition(TrinkplanBilanzierung.class);
		QueryDefinition queryTrinkplanGetraenk = new QueryDefinition(Getraenk.class);
		QueryDefinition queryInjektionen = new QueryDefinition(Injektionen.class);
		QueryDefinition queryBESD = new QueryDefinition(BESD.class);
		queryDurchf.addJoinQuery("MSDU_MSTE_ID", queryTermin);
		queryTermin.addJoinQuery("MSTE_LAGE_ID", queryTerminLagerung);
		queryDurchf.addJoinQuery("MSDU_MASS_ID", queryMassnahme);
		queryDurchf.addJoinQuery("MSDU_VITA_ID", queryVitalwert);
		queryDurchf.addJoinQuery("MSDU_ERNA_ID", queryErnaehrung);
		queryDurchf.addJoinQuery("MSDU_INVS_ID", queryInkontinenzVersorgung);
		queryInkontinenzVersorgung.addJoinQuery("INVS_INAR_ID", queryInkontinenzArtikel);
		queryDurchf.addJoinQuery("MSDU_TRBI_ID", queryTrinkplan);
		queryTrinkplan.addJoinQuery("TRBI_GETR_ID", queryTrinkplanGetraenk);
		queryDurchf.addJoinQuery("MSDU_INJE_ID", queryInjektionen);
		queryDurchf.addJoinQuery("MSDU_BESD_ID", queryBESD);
		queryDurchf.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_ID", pDurchfuehrung));
		ArrayList lList = queryDurchf.executeQuery();
		// A missing row raises DanRowValidationException with code 2.
		if (lList.isEmpty()) {
			throw new DanRowValidationException(2, pDurchfuehrung);
		}
		MassnahmenDurchfuehrung lDurchfuehrung = (MassnahmenDurchfuehrung) lList.get(0);
		lDurchfuehrung.copyInformationenAnzahlen(pDurchfuehrung);
		// Prescriptions are taken from the passed object, since the query does not load them.
		lDurchfuehrung.setVerordnungen(pDurchfuehrung.getVerordnungen());
		return lDurchfuehrung;
	}

	/**
	 * Liefert die Durchführung zur Inkontinenzversorgung.
	 *
	 * @return die Durchführung, oder null, wenn keine oder mehr als eine gefunden wurde
	 */
	public static MassnahmenDurchfuehrung getDurchfuehrung(InkontinenzVersorgung pInkontinenz) throws Exception {
		// A missing or unsaved incontinence care has no execution, so null is returned without a
		// query.
		if (pInkontinenz == null || pInkontinenz.getId() == null) {
			return null;
		}
		else {
			QueryDefinition queryDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
			DatabaseFormatter format = BusinessObjectUtil.getFormat();
			String whereClause = format.formatWhereLong("MSDU_INVS_ID", pInkontinenz);
			// auf Centura zusätzlich nach dem Bewohner einschränken
			if (Application.getInstance().getDanConnection().isCentura()) {
				whereClause += " AND " + format.formatWhereLong("MSDU_PERSCLIENT_ID", pInkontinenz.getBewohner());
			}
			queryDurchf.setWhereClause(whereClause);
			ArrayList lList = merge2TePflegeperson(queryDurchf.executeQuery());
			// Exactly one match is returned; none or several give null.
			if (!lList.isEmpty() && lList.size() <= 1) {
				return (MassnahmenDurchfuehrung) lList.get(0);
			}
			else {
				return null;
			}
		}
	}

	/**
	 * Loads an execution by id together with appointment, measure and the resident's last and
	 * first name.
	 */
	public static MassnahmenDurchfuehrung getDurchfuehrungFuerGruppe(Long pId) throws Exception {
		QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
		QueryDefinition queryTermin = new QueryDefinition(MassnahmenTermin.class);
		QueryDefinition queryMassnahme = new QueryDefinition(Massnahme.class);
		QueryDefinition queryBewohner = new QueryDefinition(Bewohner.class);
		queryBewohner.addWantedColumn("PERS_NACHNAME");
		queryBewohner.addWantedColumn("PERS_VORNAME");
		query.addJoinQuery("MSDU_MSTE_ID", queryTermin, true);
		query.addJoinQuery("MSDU_MASS_ID", queryMassnahme, true);
		query.addJoinQuery("MSDU_PERSCLIENT_ID", queryBewohner);
		query.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_ID", pId));
		ArrayList lList = query.executeQuery();
		// An unknown id raises DanRowValidationException with code 2, built on a new execution
		// holding only that id.
		if (lList.isEmpty()) {
			throw new DanRowValidationException(2, new MassnahmenDurchfuehrung(pId));
		}
		return (MassnahmenDurchfuehrung) lList.get(0);
	}
}
