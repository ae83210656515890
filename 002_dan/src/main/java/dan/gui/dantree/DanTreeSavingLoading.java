package dan.gui.dantree;

/** Speichert den Zustand eines Baums (z.B. aufgeklappte Knoten) */
public interface DanTreeSavingLoading {

	/**
	 * An exception here ends flushModifiedTrees and leaves its map uncleared.
	 */
	void saveTree(DanTreeReal pTree) throws Exception;
}
