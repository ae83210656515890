package dan.gui.dantree;

import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * Baum der Masken; geaenderte Baeume werden bei der Anwendung vermerkt und beim Abmelden gespeichert.
 */
public class DanTreeReal extends JTree {

	public DanTreeReal(TreeModel pModel) {
		super(pModel);
	}

	/** Speichert die vermerkten Baeume und leert die Liste */
	public static void flushModifiedTrees(Map<DanTreeReal, DanTreeSavingLoading> pTrees) throws Exception {
		for (Map.Entry<DanTreeReal, DanTreeSavingLoading> lEntry : pTrees.entrySet()) {
			// An exception stops the loop before clear(), so every entry, including those already
			// saved, stays in the map.
			lEntry.getValue().saveTree(lEntry.getKey());
		}
		pTrees.clear();
	}
}
