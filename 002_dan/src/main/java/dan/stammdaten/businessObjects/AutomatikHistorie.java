/*
 * Maps AUTOMATIK_HISTORIE rows that switch an automatic process on or off for a resident, starting
 * at one date and optionally ending at another, with one flag per AutomatikHistorieTyp. Both
 * static queries filter by resident, type and overlap with a day or range and sort by start date.
 * getAutomatischeLeistungsplanungAn then takes the latest-starting row and falls back to on when
 * none matches, while queryAutomatikHistorienAus returns only the off periods.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.AutomatikHistorieTyp;
import dan.util.DanDate;
import dan.util.bereiche.BereichHandler;

import java.util.ArrayList;

/** Ab wann fuer einen Bewohner eine Automatik (Leistungsplanung, Kostenaufteilung) ein- oder ausgeschaltet ist. */
public class AutomatikHistorie extends BusinessObject {

	public static final String AUTOMATIK_HISTORIE = "AUTOMATIK_HISTORIE";
	public static final String AUTH_PERSCLIENT_ID = "AUTH_PERSCLIENT_ID";
	public static final String AUTH_TYP = "AUTH_TYP";
	public static final String AUTH_AUTOM_AN_KZ = "AUTH_AUTOM_AN_KZ";
	public static final String AUTH_GUELTIG_VON = "AUTH_GUELTIG_VON";
	public static final String AUTH_GUELTIG_BIS = "AUTH_GUELTIG_BIS";

	public AutomatikHistorie() {
	}

	public AutomatikHistorie(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(AUTOMATIK_HISTORIE, (DanUserAuthorization) null, "stammdaten", "onlyItem.automatikHistorie");
		lTable.setAlias("AUTH");
		lTable.setCorrespondingClass(AutomatikHistorie.class);
		lTable.addColumn(new ColumnDescription(AUTH_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(AUTH_TYP, lTable, false, 2, AutomatikHistorieTyp.class));
		lTable.addColumn(new ColumnDescription(AUTH_AUTOM_AN_KZ, lTable, false, Boolean.class));
		lTable.addColumn(new ColumnDescription(AUTH_GUELTIG_VON, lTable, false, DanDate.class));
		lTable.addColumn(new ColumnDescription(AUTH_GUELTIG_BIS, lTable, true, DanDate.class));
		return lTable;
	}

	public Bewohner getBewohner() {
		return (Bewohner) getValue(AUTH_PERSCLIENT_ID);
	}

	public AutomatikHistorieTyp getTyp() {
		return (AutomatikHistorieTyp) getValue(AUTH_TYP);
	}

	public DanDate getGueltigVon() {
		return (DanDate) getValue(AUTH_GUELTIG_VON);
	}

	public DanDate getGueltigBis() {
		return (DanDate) getValue(AUTH_GUELTIG_BIS);
	}

	public void setBewohner(Bewohner pWert) {
		setValue(AUTH_PERSCLIENT_ID, pWert);
	}

	/**
	 * Sets the AUTH_AUTOM_AN_KZ flag that getAutomatischeLeistungsplanungAn reads; this class has
	 * no setter for AUTH_TYP.
	 */
	public void setAutomatischeLeistungsplanungAn(Boolean pWert) {
		setValue(AUTH_AUTOM_AN_KZ, pWert);
	}

	public void setGueltigVon(DanDate pWert) {
		setValue(AUTH_GUELTIG_VON, pWert);
	}

	/** Ob die automatische Leistungsplanung fuer den Bewohner am Tag pStichtag an ist (ohne Eintrag: an) */
	public static Boolean getAutomatischeLeistungsplanungAn(Long pBewohnerId, DanDate pStichtag) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(AutomatikHistorie.class);
		// The Stichtag serves as both bounds, so every planning row that overlaps that day
		// matches.
		new WhereBedingung().add(AUTH_PERSCLIENT_ID + " = ?", pBewohnerId).add(AUTH_TYP + " = ?", AutomatikHistorieTyp.LEISTUNGSPLANUNG)
				.addZeitraum(AUTH_GUELTIG_VON, AUTH_GUELTIG_BIS, pStichtag, pStichtag).setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY " + AUTH_GUELTIG_VON);
		ArrayList<AutomatikHistorie> lListe = lQuery.executeQuery();
		// The ascending order makes the last row the latest-starting one. Example: an open-ended
		// off row since last year and an on row from last month both overlap today, which gives
		// TRUE. An empty list also gives TRUE, so residents without entries count as on.
		return lListe.isEmpty() ? Boolean.TRUE : (Boolean) lListe.get(lListe.size() - 1).getValue(AUTH_AUTOM_AN_KZ);
	}

	/** Die Zeitraeume des Typs pTyp im Bereich pBereich, in denen die Automatik fuer den Bewohner aus ist */
	public static ArrayList<AutomatikHistorie> queryAutomatikHistorienAus(Bewohner pBewohner, BereichHandler.WBBereich<DanDate> pBereich, AutomatikHistorieTyp pTyp) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(AutomatikHistorie.class);
		// Only rows with the flag FALSE are returned, and the bounds of pBereich are passed on
		// unchanged as the period.
		new WhereBedingung().add(AUTH_PERSCLIENT_ID + " = ?", pBewohner.getId()).add(AUTH_TYP + " = ?", pTyp).add(AUTH_AUTOM_AN_KZ + " = ?", Boolean.FALSE)
				.addZeitraum(AUTH_GUELTIG_VON, AUTH_GUELTIG_BIS, pBereich.getVon(), pBereich.getBis()).setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY " + AUTH_GUELTIG_VON);
		return lQuery.executeQuery();
	}
}
