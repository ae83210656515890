/*
 * Pairs a document definition with the areas printed for it, kept in the order they were added.
 */
package dan.project.reporter.core.data;

import dan.project.reporter.core.definition.DanRDocumentDef;

import java.util.ArrayList;

/** Ein gedrucktes Dokument: seine Definition und die Bereiche mit ihren Modellen. */
public class DanRDocumentData {

	private final DanRDocumentDef iDocumentDef;
	private final ArrayList<DanRAreaData> iAreaData = new ArrayList<DanRAreaData>();

	public DanRDocumentData(DanRDocumentDef pDocumentDef) {
		iDocumentDef = pDocumentDef;
	}

	public DanRDocumentDef getDocumentDef() {
		return iDocumentDef;
	}

	public void addAreaData(DanRAreaData pAreaData) {
		iAreaData.add(pAreaData);
	}

	/**
	 * Returns the internal list itself, not a copy, so callers see areas added later.
	 */
	public Iterable<DanRAreaData> getAreaDataIterator() {
		return iAreaData;
	}
}
