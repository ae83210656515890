/*
 * Extends the payer with fund columns: a second accounting number, a printing flag, average days
 * per month, and switches packed as bits into PERS_DTA_EINSTELLUNGEN. A name's position in
 * DTA_SCHALTER is its bit number, used both to set a switch by name and by the is... readers. A
 * static query lists the funds of the current client.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.util.DanBit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Eine Kranken- und Pflegekasse (Personentyp Kranken-/Pflegekasse). Die DTA-Schalter (§45b,
 * Wachkoma, separate Rechnungen) stehen als Bits in PERS_DTA_EINSTELLUNGEN.
 */
public class KrankenPflegeKasse extends Kostentraeger {

	/** Die Schalter in PERS_DTA_EINSTELLUNGEN, Bit 0 zuerst */
	private static final List<String> DTA_SCHALTER = Arrays.asList("FUNC_COL_DTA_SGBXI_45B_ERLAUBT", "FUNC_COL_DTA_WACHKOMA_ERLAUBT",
			"FUNC_COL_DTA_WACHKOMA_FAKTOR_PRO_TAG", "FUNC_COL_DTA_WACHKOMA_GESAMTBETRAG", "FUNC_COL_SEPARATE_RECHNUNG_SGBXI_43C",
			"FUNC_COL_SEPARATE_RECHNUNG_SGBXI_84");

	public KrankenPflegeKasse() {
	}

	public KrankenPflegeKasse(Long pId) {
		super(pId);
	}

	/** Alle Kassen des aktuellen Mandanten, die als pClass (Kranken- oder Pflegekasse) gelten */
	public static ArrayList<KrankenPflegeKasse> queryKrankenPflegeKassen(Class<? extends KrankenPflegeKasse> pClass) throws Exception {
		DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
		QueryDefinition lQuery = new QueryDefinition(pClass);
		// The filter is the fund person type whatever pClass is, so pClass only decides which
		// class the rows are read as. Results are ordered by PERS_NACHNAME.
		new WhereBedingung().addAktuellerMandant("PERS").add(PERS_PTYP_ID + " = ?", PTYP_KRANKEN_PFLEGE_KASSE).setzeIn(lQuery);
		lQuery.setOrderByClause(" ORDER BY " + PERS_NACHNAME);
		return lQuery.executeQuery(lDanConnection);
	}

	/** Die Fibu-Kontonummer der Pflegekasse, wenn sie von der der Krankenkasse abweicht */
	public Long getAbweichendeFibuNr() {
		return (Long) getValue("PERS_FIBU_KONTO_2");
	}

	public void setAbweichendeFibuNr(Long pFibuNr) {
		setValue("PERS_FIBU_KONTO_2", pFibuNr);
	}

	public Boolean getAbwesenheitsMeldungenDrucken() {
		return (Boolean) getValue("PERS_ABWES_MELD_DRUCK_KZ");
	}

	public void setAbwesenheitsMeldungenDrucken(Boolean pDrucken) {
		setValue("PERS_ABWES_MELD_DRUCK_KZ", pDrucken);
	}

	public Double getDurchschnittlicheTageImMonat() {
		return (Double) getValue("PERS_TAGE_IM_MONAT");
	}

	public void setDurchschnittlicheTageImMonat(Double pTage) {
		setValue("PERS_TAGE_IM_MONAT", pTage);
	}

	/** Setzt den DTA-Schalter pName (eine der FUNC_COL_DTA_... / FUNC_COL_SEPARATE_... Spalten). */
	public void setValueOfFunctionColumn(String pName, boolean pWert) {
		// An unknown name throws IllegalArgumentException before anything is changed. Example:
		// FUNC_COL_DTA_WACHKOMA_ERLAUBT sits at index 1, so bit 1 is set.
		int lBit = DTA_SCHALTER.indexOf(pName);
		if (lBit < 0) {
			throw new IllegalArgumentException(pName);
		}
		DanBit lBits = (DanBit) getValue("PERS_DTA_EINSTELLUNGEN");
		// With no stored value, a new DanBit sized to the six switches is started. The result of
		// getDanBit is then written back with setValue.
		lBits = lBits == null ? new DanBit(DTA_SCHALTER.size()).getDanBit(lBit, pWert) : lBits.getDanBit(lBit, pWert);
		setValue("PERS_DTA_EINSTELLUNGEN", lBits);
	}

	private boolean isSchalter(String pName) {
		DanBit lBits = (DanBit) getValue("PERS_DTA_EINSTELLUNGEN");
		// A missing bit field reads as every switch off.
		return lBits != null && lBits.getBit(DTA_SCHALTER.indexOf(pName));
	}

	public boolean is45bErlaubt() {
		return isSchalter("FUNC_COL_DTA_SGBXI_45B_ERLAUBT");
	}

	public boolean isWachkomaErlaubt() {
		return isSchalter("FUNC_COL_DTA_WACHKOMA_ERLAUBT");
	}

	public boolean isWachkomaFaktorProTag() {
		return isSchalter("FUNC_COL_DTA_WACHKOMA_FAKTOR_PRO_TAG");
	}

	public boolean isWachKomaGesamtbetragErlaubt() {
		return isSchalter("FUNC_COL_DTA_WACHKOMA_GESAMTBETRAG");
	}

	public boolean isSeparateRechnungSGBXI43() {
		return isSchalter("FUNC_COL_SEPARATE_RECHNUNG_SGBXI_43C");
	}

	public boolean isSeparateRechnungSGBXI84() {
		return isSchalter("FUNC_COL_SEPARATE_RECHNUNG_SGBXI_84");
	}
}
