package dan.database.metaData;

/** Eine Spalte, wie das Rahmenwerk (dan.shared) sie kennt */
public interface ColumnInterface {

	/**
	 * The only column property that shared code needs is its name.
	 */
	String getName();
}
