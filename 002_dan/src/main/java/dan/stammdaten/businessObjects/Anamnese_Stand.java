/*
 * Maps one row of ANAMNESE_STAENDE, one numbered stand of one resident's anamnesis of a given
 * AnamneseTyp. A stand is made of a main stand and a counter, and also carries its traffic-light
 * status, version, and who recorded it and when. getTableDescription declares the columns and
 * makes Anamnese_Feld rows dependent on the stand, and preInsert fills the recording stamp on
 * insert. getSIS builds one SIS per object on first use and caches it, and clone resets that
 * cache. The two static queries load the stands of one resident, or of several residents within a
 * recording period, sorted by stand and counter.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.AmpelForDatabase;
import dan.util.AnamneseTyp;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import dan.util.versions.AnamneseStandVersion;
import dan.zippzapp.anamnese.sis.logik.SIS;

import java.util.ArrayList;

/**
 * Ein Stand einer Anamnese (SIS) eines Bewohners: Hauptstand und Zaehler (z.B. 3.2), offen (Ampel gruen) oder
 * abgeschlossen (rot). Die Inhalte stehen in seinen Anamnese_Feld-Zeilen.
 */
public class Anamnese_Stand extends BusinessObject {

	public static final String ANAMNESE_STAENDE = "ANAMNESE_STAENDE";
	public static final String ANST_PERSCLIENT_ID = "ANST_PERSCLIENT_ID";
	public static final String ANST_STAND = "ANST_STAND";
	public static final String ANST_STAND_ZAEHLER = "ANST_STAND_ZAEHLER";
	public static final String ANST_ANAMNESE_TYP = "ANST_ANAMNESE_TYP";
	public static final String ANST_AMPEL = "ANST_AMPEL";
	public static final String ANST_VERSION = "ANST_VERSION";
	public static final String ANST_ERFASST_AM = "ANST_ERFASST_AM";
	public static final String ANST_ERFASST_VON = "ANST_ERFASST_VON";

	/**
	 * Cached SIS built on the first getSIS call; it is null until then and in every clone.
	 */
	private SIS iSIS;

	public Anamnese_Stand() {
	}

	public Anamnese_Stand(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ANAMNESE_STAENDE, (DanUserAuthorization) null, "stammdaten", "onlyItem.anamnese_Stand");
		lTable.setAlias("ANST");
		lTable.setCorrespondingClass(Anamnese_Stand.class);
		lTable.addColumn(new ColumnDescription(ANST_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ANST_ANAMNESE_TYP, lTable, false, 2, AnamneseTyp.class));
		lTable.addColumn(new ColumnDescription(ANST_STAND, lTable, false, 10, Long.class));
		lTable.addColumn(new ColumnDescription(ANST_STAND_ZAEHLER, lTable, false, 10, Long.class));
		lTable.addColumn(new ColumnDescription(ANST_AMPEL, lTable, false, 2, AmpelForDatabase.class));
		lTable.addColumn(new ColumnDescription(ANST_VERSION, lTable, true, 5, AnamneseStandVersion.class));
		ColumnDescription lErfasstAm = new ColumnDescription(ANST_ERFASST_AM, lTable, true, DanDate.class);
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		lTable.addColumn(new ColumnDescription(ANST_ERFASST_VON, lTable, true, 20, String.class));
		// Anamnese_Feld rows point to their stand through ANFE_ANST_ID; registering them here ties
		// them to this table as dependent rows.
		lTable.addDependedTable(Anamnese_Feld.class, Anamnese_Feld.ANFE_ANST_ID);
		return lTable;
	}

	/** Eine Kopie mit eigener SIS: sie liest die Felder des Stands neu */
	@Override
	public Object clone() {
		Anamnese_Stand lClone = (Anamnese_Stand) super.clone();
		// Without this reset the clone would share the original's SIS object; null makes the
		// clone's first getSIS call build a fresh one that reads the fields again.
		lClone.iSIS = null;
		return lClone;
	}

	@Override
	public void preInsert() throws Exception {
		// Each stamp is only filled when empty, so a value set before the insert is kept;
		// ERFASST_VON takes the current user's Handzeichen from this object's connection.
		super.preInsert();
		if (getErfasstAm() == null) {
			setValue(ANST_ERFASST_AM, Uhr.getTime());
		}
		if (getErfasstVon() == null) {
			setValue(ANST_ERFASST_VON, getDanConnection().getCurrentUser().getHandzeichen());
		}
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(ANST_PERSCLIENT_ID);
	}

	public AnamneseTyp getAnamneseTyp() {
		return (AnamneseTyp) getValue(ANST_ANAMNESE_TYP);
	}

	public Long getStand() {
		return (Long) getValue(ANST_STAND);
	}

	public Long getStandZaehler() {
		return (Long) getValue(ANST_STAND_ZAEHLER);
	}

	public AmpelForDatabase getAmpel() {
		return (AmpelForDatabase) getValue(ANST_AMPEL);
	}

	public AnamneseStandVersion getVersion() {
		return (AnamneseStandVersion) getValue(ANST_VERSION);
	}

	public void setCurrentVersion() {
		// Takes whatever version the AnamneseStandVersion storage currently reports as current.
		setValue(ANST_VERSION, UtilTypeHandler.getInstance().getPflegeStorages().getAnamneseStandVersionStorage().getCurrentVersion());
	}

	public DanDate getErfasstAm() {
		return (DanDate) getValue(ANST_ERFASST_AM);
	}

	public String getErfasstVon() {
		return (String) getValue(ANST_ERFASST_VON);
	}

	/** Die SIS dieses Stands (ihre Felder werden beim ersten Zugriff gelesen) */
	public SIS getSIS(DanConnection pDanConnection) throws Exception {
		// The connection is used only when the SIS is first built; later calls return the cached
		// SIS whatever connection is passed in.
		if (iSIS == null) {
			iSIS = new SIS(this, pDanConnection);
		}
		return iSIS;
	}

	public SIS getSIS() throws Exception {
		return getSIS(BusinessObjectUtil.getDanConnection());
	}

	/** Die Staende der Anamneseform des Bewohners, aeltester zuerst */
	public static ArrayList<Anamnese_Stand> queryAnamneseStaende(Bewohner pBewohner, AnamneseTyp pAnamneseTyp) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Anamnese_Stand.class);
		lQuery.setWhereClause("ANST_PERSCLIENT_ID = ? AND ANST_ANAMNESE_TYP = ?", pBewohner, pAnamneseTyp);
		// Both columns are numeric, so stands 2.1, 10.0 and 2.3 come back as 2.1, 2.3, 10.0.
		lQuery.setOrderByClause(" ORDER BY ANST_STAND, ANST_STAND_ZAEHLER");
		return lQuery.executeQuery(BusinessObjectUtil.getDanConnection());
	}

	/** Die Staende der Anamneseform der Bewohner, erfasst von pVon (null: seit jeher) bis vor pBis; je Bewohner aeltester zuerst */
	public static ArrayList<Anamnese_Stand> queryAnamneseStaendeImZeitraum(ArrayList<Bewohner> pBewohner, AnamneseTyp pAnamneseTyp, DanDate pVon,
			DanDate pBis) throws Exception {
		ArrayList<Anamnese_Stand> lListe = new ArrayList<>();
		// One query runs per resident and its results are appended in the order of pBewohner, so
		// the sort by stand holds only within each resident's block; an empty list gives an empty
		// result without any query.
		for (Bewohner lBewohner : pBewohner) {
			QueryDefinition lQuery = new QueryDefinition(Anamnese_Stand.class);
			// The lower bound is inclusive and the upper bound exclusive; a null pVon is replaced
			// by DanDate.BEGINN_DER_ZEITRECHNUNG so the range has no lower limit in practice.
			lQuery.setWhereClause("ANST_PERSCLIENT_ID = ? AND ANST_ANAMNESE_TYP = ? AND ANST_ERFASST_AM >= ? AND ANST_ERFASST_AM < ?", lBewohner,
					pAnamneseTyp, pVon == null ? DanDate.BEGINN_DER_ZEITRECHNUNG : pVon, pBis);
			lQuery.setOrderByClause(" ORDER BY ANST_STAND, ANST_STAND_ZAEHLER");
			lListe.addAll(lQuery.executeQuery(BusinessObjectUtil.getDanConnection()));
		}
		return lListe;
	}
}
