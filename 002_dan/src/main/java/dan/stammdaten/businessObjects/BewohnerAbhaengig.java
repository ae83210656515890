package dan.stammdaten.businessObjects;

/** Ein Datensatz, der nur zusammen mit seinem Bewohner besteht. */
public interface BewohnerAbhaengig {

	/**
	 * The resident this record belongs to; the record cannot exist without it.
	 */
	Bewohner getBewohner();
}
