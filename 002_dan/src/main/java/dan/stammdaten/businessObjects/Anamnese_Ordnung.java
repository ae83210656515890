/*
 * Maps the recorded Stands of a resident's anamnesis, each with its form (AnamneseTyp) and its
 * capture time. getLetztenStand finds the newest non-cancelled Stand. The other lookups build on
 * it: one returns the Stand as an Anamnese, the others return only its type. The overloads without
 * a connection get one from BusinessObjectUtil.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.AnamneseTyp;
import dan.util.DanDate;

import java.util.ArrayList;

/** Ein erfasster Stand einer Anamnese eines Bewohners: wann und in welcher Form (SIS oder frei). */
public class Anamnese_Ordnung extends BusinessObject implements Anamnese, Stornierbar {

	public static final String ANAMNESE_ORDNUNG = "ANAMNESE_ORDNUNG";
	public static final String ANOR_PERSCLIENT_ID = "ANOR_PERSCLIENT_ID";
	public static final String ANOR_ANAMNESE_TYP = "ANOR_ANAMNESE_TYP";
	public static final String ANOR_ERFASST_AM = "ANOR_ERFASST_AM";

	public Anamnese_Ordnung() {
	}

	public Anamnese_Ordnung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(ANAMNESE_ORDNUNG, (DanUserAuthorization) null, "stammdaten", "onlyItem.anamnese_Ordnung");
		lTable.setAlias("ANOR");
		lTable.setCorrespondingClass(Anamnese_Ordnung.class);
		lTable.addColumn(new ColumnDescription(ANOR_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(ANOR_ANAMNESE_TYP, lTable, false, 2, AnamneseTyp.class));
		// The capture time is stored with its time of day, so Stands from the same day can still
		// be ordered by time.
		ColumnDescription lErfasstAm = new ColumnDescription(ANOR_ERFASST_AM, lTable, false, DanDate.class);
		lErfasstAm.setZeitSpeichern(true);
		lTable.addColumn(lErfasstAm);
		return lTable;
	}

	@Override
	public AnamneseTyp getAnamneseTyp() {
		return (AnamneseTyp) getValue(ANOR_ANAMNESE_TYP);
	}

	/** Der zuletzt erfasste nicht stornierte Stand des Bewohners, null ohne Anamnese */
	public static Anamnese_Ordnung getLetztenStand(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Anamnese_Ordnung.class);
		// Only rows whose cancel flag equals FALSE are matched. Under SQL equality, a null flag
		// does not match this condition.
		lQuery.setWhereClause("ANOR_PERSCLIENT_ID = ? AND ANOR_STORNIERT_KZ = ?", pBewohner.getId(), Boolean.FALSE);
		// Newest capture time first, with the id as tie breaker. For two Stands captured at the
		// same moment, the one with the higher id wins.
		lQuery.setOrderByClause(" ORDER BY ANOR_ERFASST_AM DESC, ANOR_ID DESC");
		lQuery.setMaxRowReading(1);
		ArrayList<Anamnese_Ordnung> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/**
	 * Returns the same Stand as getLetztenStand, typed as the Anamnese interface.
	 */
	public static Anamnese getLastAnamnese(Bewohner pBewohner) throws Exception {
		return getLetztenStand(pBewohner, BusinessObjectUtil.getDanConnection());
	}

	/** Die Form der letzten Anamnese des Bewohners, null ohne */
	public static AnamneseTyp getLastAnamneseTyp(Bewohner pBewohner, DanConnection pDanConnection) throws Exception {
		Anamnese_Ordnung lStand = getLetztenStand(pBewohner, pDanConnection);
		// Without any non-cancelled Stand, null is returned instead of a type.
		return lStand == null ? null : lStand.getAnamneseTyp();
	}

	public static AnamneseTyp getLastAnamneseTyp(Bewohner pBewohner) throws Exception {
		return getLastAnamneseTyp(pBewohner, BusinessObjectUtil.getDanConnection());
	}
}
