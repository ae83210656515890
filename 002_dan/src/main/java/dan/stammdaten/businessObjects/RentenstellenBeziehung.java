/*
 * Narrows the resident-to-cost-bearer relation to Rentenstelle entries. It reads and writes the
 * inherited CLKO columns by literal name and casts the results to typed values.
 * getRentenstellenBeziehung uses the inherited getWhere and query helpers to find one resident's
 * relation to a given Rentenstelle.
 */
package dan.stammdaten.businessObjects;


import java.util.ArrayList;


/** Die Beziehung eines Bewohners zu einer Rentenstelle oder sonstigen Stelle; die Art (RS, ST, ...) wird gewaehlt. */
public class RentenstellenBeziehung extends KostentraegerBeziehung {

	public RentenstellenBeziehung() {
	}

	public RentenstellenBeziehung(Long pId) {
		super(pId);
	}


	public Rentenstelle getRentenstelle() {
		return (Rentenstelle) getValue("CLKO_PERSKOST_ID");
	}

	public Bearbeiter getBearbeiter() {
		return (Bearbeiter) getValue("CLKO_BEARB_RECHNUNG_ID");
	}

	public Rentenart getRentenart() {
		return (Rentenart) getValue("CLKO_REAR_ID");
	}

	public void setRentenstelle(Rentenstelle pWert) {
		setValue("CLKO_PERSKOST_ID", pWert);
	}

	public void setBearbeiter(Bearbeiter pWert) {
		setValue("CLKO_BEARB_RECHNUNG_ID", pWert);
	}

	public void setRentenart(Rentenart pWert) {
		setValue("CLKO_REAR_ID", pWert);
	}

	/** Die (nicht stornierte) Beziehung des Bewohners zur Rentenstelle pRentenstelleId, sonst null */
	public static RentenstellenBeziehung getRentenstellenBeziehung(Long pBewohnerId, Long pRentenstelleId) throws Exception {
		// getWhere takes a list of residents, so the single id is wrapped in a one-element list
		// holding a Bewohner built from that id alone.
		ArrayList<Bewohner> lBewohner = new ArrayList<>();
		lBewohner.add(new Bewohner(pBewohnerId));
		// The extra condition uses the inherited constant CLKO_PERSKOST_ID, the same column the
		// accessors above name as a literal string.
		WhereBedingung lWhere = getWhere(null, lBewohner, null, null).add(CLKO_PERSKOST_ID + " = ?", pRentenstelleId);
		ArrayList<RentenstellenBeziehung> lListe = query(RentenstellenBeziehung.class, lWhere);
		// If several relations match, the last one that query returns is taken, so which one that
		// is depends on the order query applies.
		return lListe.isEmpty() ? null : lListe.get(lListe.size() - 1);
	}
}
