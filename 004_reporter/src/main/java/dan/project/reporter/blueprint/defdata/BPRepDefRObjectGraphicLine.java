/*
 * Lists the direction options of a line in the report template.
 */
package dan.project.reporter.blueprint.defdata;

/** Linie der Report-Vorlage. */
public class BPRepDefRObjectGraphicLine extends BPRepDefRObjectAbstract {

	public enum LINE_DIRECTION {
		HORIZONTAL, VERTIKAL, AUTO, ANY
	}
}
