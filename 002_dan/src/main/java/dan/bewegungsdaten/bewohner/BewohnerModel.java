/*
 * Supplies the navigation list of current residents. When one is picked, it reads that resident by
 * id and attaches the related records the registers display. These are the last absence,
 * relatives, carers and their deputies, the insurance links, today's social-welfare office, the
 * pension offices, other addresses, and the current admission and care-level history. It also
 * offers reads of the powers of attorney and care tasks of a single relationship, optionally
 * limited to those still valid today.
 */
package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.controlling.basic.BasicBewohnerModel;
import dan.controlling.basic.BasicController;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.BetreuerVertreterBeziehung;
import dan.stammdaten.businessObjects.Betreuer;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.ErteilteBetreuungsaufgabe;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.RentenstellenBeziehung;
import dan.stammdaten.businessObjects.SonstigeAdressenBeziehung;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.VertreterVollmacht;
import dan.stammdaten.businessObjects.Vollmacht;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Uhr;

/**
 * Die aktuellen Bewohner des Mandanten fuer die Navigation der Bewohner-Maske. Der gewaehlte Bewohner
 * wird mit allen Beziehungen gelesen, die seine Register zeigen.
 */
public class BewohnerModel extends BasicBewohnerModel {

	public BewohnerModel(BasicController pController, ResourceBundle pResources) throws Exception {
		super(pController, pResources);
	}

	@Override
	public ArrayList queryData() throws Exception {
		return Bewohner.queryBewohnerShortAktuelle(false);
	}

	@Override
	public String getModelColumnName(int pColumn) {
		// Every column gets the same heading; pColumn is not used.
		return resources.getString("bewohner.navigation");
	}

	public Bewohner getCurrentBewohner() {
		return (Bewohner) getCurrentBusinessObject();
	}

	@Override
	protected BusinessObject selectBusinessObject(Long pBewohnerId) throws Exception {
		DanConnection lConnection = controller.getDanConnection();
		Bewohner lBewohner = Bewohner.getBewohner(pBewohnerId, lConnection);
		// Relations are loaded only for a resident that was found. An unknown id returns null
		// without further queries.
		if (lBewohner != null) {
			ladeBeziehungen(lBewohner, lConnection);
		}
		return lBewohner;
	}

	/** Liest die Beziehungen, die die Register zeigen */
	private void ladeBeziehungen(Bewohner pBewohner, DanConnection pConnection) throws Exception {
		Long lId = pBewohner.getId();
		// No date bounds (null, null) are passed. The last entry of the returned list is stored as
		// the latest absence, or null when there are none.
		ArrayList<Abwesenheit> lAbwesenheiten = Abwesenheit.queryAbwesenheitenMitZeit(pConnection, lId, null, null);
		pBewohner.setLetzteAbwesenheit(lAbwesenheiten.isEmpty() ? null : lAbwesenheiten.get(lAbwesenheiten.size() - 1));
		pBewohner.setAngehoerige(AngehoerigenBeziehung.queryAngehoerigenBeziehungen(pBewohner));
		pBewohner.setBetreuer(BetreuerBeziehung.queryBetreuerBeziehungen(pBewohner));
		pBewohner.setVertreter(queryVertreterBeziehungen(lId));
		pBewohner.loadKrankenkassenBeziehung(pConnection);
		pBewohner.loadPflegegassenBeziehungen(pConnection);
		DanDate lHeute = Uhr.getTime().getDatumOhneZeit();
		// Today is passed as both start and end, so only relationships covering today are read.
		// The first one is kept, or null if there are none.
		ArrayList<SozialamtBeziehung> lSozialaemter = SozialamtBeziehung.querySozialamtBeziehungen(lId, lHeute, lHeute);
		pBewohner.setSozialamtBeziehung(lSozialaemter.isEmpty() ? null : lSozialaemter.get(0));
		ArrayList<RentenstellenBeziehung> lRentenstellen = new ArrayList<>();
		// One query runs per kind in SpecialLeistungstraegerComboBoxModel.ARTEN. The results are
		// merged into one list in the order of that array.
		for (KostentraegerArt lArt : SpecialLeistungstraegerComboBoxModel.ARTEN) {
			lRentenstellen.addAll(KostentraegerBeziehung.createQuery(RentenstellenBeziehung.class, lArt, lId, null, null).executeQuery(pConnection));
		}
		pBewohner.setRentenstellen(lRentenstellen);
		pBewohner.setSonstigeAdressenBeziehungen(SonstigeAdressenBeziehung.querySonstigeAdressenBeziehung(lId));
		pBewohner.setAktuelleAufnahmehistorie(Aufnahmehistorie.getAktuelleAufnahmehistorieMitPflegeart(lId, false, pConnection));
		pBewohner.setAktuellePflegestufenhistorie(Pflegestufenhistorie.getAktuellePflegestufenhistorieKomplett(lId, null, pConnection));
	}

	/** Die Vertreter-Beziehungen (Vertreter eines Betreuers) des Bewohners */
	private ArrayList<BetreuerVertreterBeziehung> queryVertreterBeziehungen(Long pBewohnerId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BetreuerVertreterBeziehung.class);
		lQuery.addJoinQuery(BetreuerVertreterBeziehung.CLBT_BETREUER_ID, new QueryDefinition(Betreuer.class));
		// Only rows with IST_VERTRET_VON_ID set count as deputies. A plain carer row, where that
		// column is null, is left out.
		lQuery.setWhereClause(BetreuerVertreterBeziehung.CLBT_PERSCLIENT_ID + " = ? AND " + BetreuerVertreterBeziehung.IST_VERTRET_VON_ID
				+ " IS NOT NULL", pBewohnerId);
		lQuery.setOrderByClause(" ORDER BY " + BetreuerVertreterBeziehung.CLBT_PRIORITAET);
		return lQuery.executeQuery(controller.getDanConnection());
	}

	/** Die Vollmachten der Angehoerigen-Beziehung; ohne pAbgelaufeneAnzeigen nur die heute gueltigen */
	public ArrayList<Vollmacht> readAngehoerigeVollmachten(Long pBeziehungId, boolean pAbgelaufeneAnzeigen) throws Exception {
		return query(Vollmacht.class, Vollmacht.VOLL_CLAN_ID, Vollmacht.VOLL_GUELTIG_BIS, Vollmacht.VOLL_ERTEILT_AM, pBeziehungId,
				pAbgelaufeneAnzeigen);
	}

	/** Die Vollmachten der Vertreter-Beziehung; ohne pAbgelaufeneAnzeigen nur die heute gueltigen */
	public ArrayList<VertreterVollmacht> readVertreterVollmachten(Long pBeziehungId, boolean pAbgelaufeneAnzeigen) throws Exception {
		return query(VertreterVollmacht.class, VertreterVollmacht.VEVO_CLBT_ID, VertreterVollmacht.VEVO_ERTEILT_BIS,
				VertreterVollmacht.VEVO_ERTEILT_VON, pBeziehungId, pAbgelaufeneAnzeigen);
	}

	/** Die erteilten Betreuungsaufgaben der Betreuer-Beziehung; ohne pAbgelaufeneAnzeigen nur die heute erteilten */
	public ArrayList<ErteilteBetreuungsaufgabe> readBetreuerErteilteBetreuungsaufgaben(Long pBeziehungId, boolean pAbgelaufeneAnzeigen)
			throws Exception {
		// The flag is inverted: showing expired tasks means not restricting the read to the
		// current ones.
		return ErteilteBetreuungsaufgabe.queryErteilteBetreuungsaufgaben(pBeziehungId, !pAbgelaufeneAnzeigen);
	}

	private <T extends BusinessObject> ArrayList<T> query(Class<T> pClass, String pBeziehungSpalte, String pBisSpalte, String pVonSpalte,
			Long pBeziehungId, boolean pAbgelaufeneAnzeigen) throws Exception {
		// A relationship without an id has no dependent rows to read, so an empty list is returned
		// without a query.
		if (pBeziehungId == null) {
			return new ArrayList<>();
		}
		QueryDefinition lQuery = new QueryDefinition(pClass);
		if (pAbgelaufeneAnzeigen) {
			lQuery.setWhereClause(pBeziehungSpalte + " = ?", pBeziehungId);
		} else {
			// An open end date counts as still valid. A record that ended yesterday is dropped,
			// while one ending today or with no end is kept.
			lQuery.setWhereClause(pBeziehungSpalte + " = ? AND (" + pBisSpalte + " IS NULL OR " + pBisSpalte + " >= ?)", pBeziehungId,
					Uhr.getTime().getDatumOhneZeit());
		}
		// Sorted ascending by the start column, so the earliest grant comes first.
		lQuery.setOrderByClause(" ORDER BY " + pVonSpalte);
		return lQuery.executeQuery(controller.getDanConnection());
	}
}
