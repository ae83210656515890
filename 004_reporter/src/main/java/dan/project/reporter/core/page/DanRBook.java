/*
 * Collects pages for a print job in three parallel lists: format, printable and owning document.
 * addPage and addBook always grow all three together, so one index addresses the same page in
 * each.
 */
package dan.project.reporter.core.page;

import dan.project.reporter.core.data.DanRDocumentData;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.ArrayList;

/** Die gedruckten Seiten eines oder mehrerer Reports, jede mit dem Dokument, zu dem sie gehoert. */
public class DanRBook implements Pageable {

	private final ArrayList<PageFormat> iFormats = new ArrayList<PageFormat>();
	private final ArrayList<Printable> iPages = new ArrayList<Printable>();
	private final ArrayList<DanRDocumentData> iDocumentData = new ArrayList<DanRDocumentData>();

	public void addPage(PageFormat pFormat, Printable pPage, DanRDocumentData pDocumentData) {
		iFormats.add(pFormat);
		iPages.add(pPage);
		iDocumentData.add(pDocumentData);
	}

	/**
	 * Appends the other book's pages after this book's own. The page objects are shared, not
	 * copied, and the other book is left unchanged.
	 */
	public void addBook(DanRBook pBook) {
		iFormats.addAll(pBook.iFormats);
		iPages.addAll(pBook.iPages);
		iDocumentData.addAll(pBook.iDocumentData);
	}

	@Override
	public int getNumberOfPages() {
		return iPages.size();
	}

	/**
	 * Like the other per-page getters, this throws IndexOutOfBoundsException for an index outside
	 * 0 to getNumberOfPages()-1.
	 */
	@Override
	public PageFormat getPageFormat(int pPageIndex) {
		return iFormats.get(pPageIndex);
	}

	@Override
	public Printable getPrintable(int pPageIndex) {
		return iPages.get(pPageIndex);
	}

	/** Das Dokument, zu dem die Seite gehoert. */
	public DanRDocumentData getDocumentData(int pPageIndex) {
		return iDocumentData.get(pPageIndex);
	}
}
