package dan.stammdaten.businessObjects;

/** Ein Business-Objekt, das zu einem Bewohner gehoert. */
public interface BewohnerDependend {

	/**
	 * The resident that owns this object. cloneFuerBewohner re-targets a copy to another resident.
	 */
	Bewohner getBewohner();

	/** Eine Kopie, die zur Kopie pNeu des Bewohners pAlt gehoert */
	BusinessObject cloneFuerBewohner(Bewohner pAlt, Bewohner pNeu);
}
