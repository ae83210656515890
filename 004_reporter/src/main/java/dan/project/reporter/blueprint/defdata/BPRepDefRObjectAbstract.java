package dan.project.reporter.blueprint.defdata;

/** Gemeinsames eines Objekts in der Report-Vorlage. */
public abstract class BPRepDefRObjectAbstract {

	/** Achse, an der ein Objekt ausgerichtet wird. */
	public enum ALIGNMENT {
		/**
		 * If stored by name through WBRObjectTypeConverter, renaming constants changes stored
		 * values.
		 */
		X, Y, NONE
	}

	public enum HORIZONTAL_ALIGNMENT {
		LINKSBUENDIG, MITTE, RECHTSBUENDIG
	}
}
