package dan.stammdaten.businessObjects;

/** Der Bewohner, unter dem ein Mandant Massnahmen fuer Gruppen fuehrt (Gruppenangebote); er hat keine eigene Rechnung. */
public class GruppenBewohner extends Bewohner {

	/**
	 * Creates an empty group resident; an ID is assigned when the record is stored.
	 */
	public GruppenBewohner() {
	}

	/**
	 * Passes the ID of an existing record on to Bewohner.
	 */
	public GruppenBewohner(Long pId) {
		super(pId);
	}
}
