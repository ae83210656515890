/*
 * Presents a KostentraegerBeziehung as a social-welfare case. Its getters and setters map
 * Sozialamt, Bearbeiter, Aktenzeichen, application date and approval period onto CLKO columns, and
 * getStandardArt sets the type to Sozialhilfe. querySozialamtBeziehungen builds its filter with
 * the inherited getWhere and query.
 */
package dan.stammdaten.businessObjects;

import dan.util.DanDate;
import dan.util.KostentraegerArt;

import java.util.ArrayList;


/** Die Beziehung eines Bewohners zu seinem Sozialamt (Sozialhilfe); sie gilt, solange die Sozialhilfe bewilligt ist. */
public class SozialamtBeziehung extends KostentraegerBeziehung {

	public SozialamtBeziehung() {
	}

	public SozialamtBeziehung(Long pId) {
		super(pId);
	}

	@Override
	protected KostentraegerArt getStandardArt() {
		return KostentraegerArt.createSozialhilfeKostentraegerArt();
	}

	public Sozialamt getSozialamt() {
		return (Sozialamt) getValue("CLKO_PERSKOST_ID");
	}

	public Bearbeiter getBearbeiter() {
		return (Bearbeiter) getValue("CLKO_BEARB_RECHNUNG_ID");
	}

	public String getAktenzeichen() {
		return (String) getValue("CLKO_VERSICH_NR_AZ");
	}

	public DanDate getSozialhilfeBeantragtAm() {
		return (DanDate) getValue("CLKO_ANTRAGS_DATUM");
	}

	/**
	 * The approval period reuses the inherited CLKO_GUELTIG_VON and CLKO_GUELTIG_BIS, so the
	 * approval dates are the link's validity dates.
	 */
	public DanDate getSozialhilfeBewilligtVon() {
		return (DanDate) getValue(CLKO_GUELTIG_VON);
	}

	public DanDate getSozialhilfeBewilligtBis() {
		return (DanDate) getValue(CLKO_GUELTIG_BIS);
	}

	public void setSozialamt(Sozialamt pWert) {
		setValue("CLKO_PERSKOST_ID", pWert);
	}

	public void setBearbeiter(Bearbeiter pWert) {
		setValue("CLKO_BEARB_RECHNUNG_ID", pWert);
	}

	public void setAktenzeichen(String pWert) {
		setValue("CLKO_VERSICH_NR_AZ", pWert);
	}

	public void setSozialhilfeBeantragtAm(DanDate pWert) {
		setValue("CLKO_ANTRAGS_DATUM", pWert);
	}

	public void setSozialhilfeBewilligtVon(DanDate pWert) {
		setValue(CLKO_GUELTIG_VON, pWert);
	}

	public void setSozialhilfeBewilligtBis(DanDate pWert) {
		setValue(CLKO_GUELTIG_BIS, pWert);
	}

	/** Die Beziehungen des Bewohners zu Sozialaemtern in [pVon, pBis] (ohne Grenzen alle) */
	public static ArrayList<SozialamtBeziehung> querySozialamtBeziehungen(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception {
		// getWhere takes a list of residents, so the single id is wrapped in a one-element list
		// holding a Bewohner built from the id alone; the filter uses the same Sozialhilfe type as
		// getStandardArt.
		ArrayList<Bewohner> lBewohner = new ArrayList<>();
		lBewohner.add(new Bewohner(pBewohnerId));
		return query(SozialamtBeziehung.class, getWhere(KostentraegerArt.createSozialhilfeKostentraegerArt(), lBewohner, pVon, pBis));
	}
}
