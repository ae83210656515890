/*
 * Lists the four rotations a text object in the template can take.
 */
package dan.project.reporter.blueprint.defdata;

/** Textobjekt der Report-Vorlage. */
public class BPRepDefRObjectText extends BPRepDefRObjectAbstract {

	public enum TEXT_ROTATION {
		NONE, ROTATE_RIGHT, ROTATE_180, ROTATE_LEFT
	}
}
