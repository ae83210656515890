package dan.project.reporter.blueprint.defdata;

/** Bild der Report-Vorlage. */
public class BPRepDefRObjectImage extends BPRepDefRObjectAbstract {

	/** Wie ein Bild in seinen Rahmen gebracht wird. */
	public enum IMAGE_SCALE {
		/**
		 * If stored by name through WBRObjectTypeConverter, renaming a constant breaks stored
		 * values.
		 */
		FIT, FIT_LARGE, FIT_SMALL, RESIZE_100_NO_WRAP, RESIZE_NO_WRAP, RESIZE_TO_FIT, RESIZE_TO_FIT_INTERNAL, RESIZE_WRAP,
		NO_FIT_RESIZE_IF_NEED, NO_FIT_STRETCH_TO_FIT
	}
}
