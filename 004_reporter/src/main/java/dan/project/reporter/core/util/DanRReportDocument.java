package dan.project.reporter.core.util;

import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.page.DanRBook;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Ein Report-Dokument: Haupt- und Kopfmodell, Titel, Konstanten und Kopfzeilen, aus denen seine
 * Seiten entstehen.
 */
public abstract class DanRReportDocument {

	/**
	 * The main model and the report name are fixed at construction. The header model and the title
	 * can be replaced later.
	 */
	private final DanRModel iMainModel;
	private DanRModel iHeaderModel;
	private final String iReportName;
	private String iTitle;
	private Object iBewohner;
	/**
	 * Constants keep the order they were added in. Adding the same name again replaces the value
	 * but keeps its first position.
	 */
	private final LinkedHashMap<String, Object> iConstants = new LinkedHashMap<String, Object>();
	private final ArrayList<Object> iHeaderObjects = new ArrayList<Object>();

	protected DanRReportDocument(DanRModel pMainModel, DanRModel pHeaderModel, String pReportName, String pTitle) {
		iMainModel = pMainModel;
		iHeaderModel = pHeaderModel;
		iReportName = pReportName;
		iTitle = pTitle;
	}

	public DanRModel getMainModel() {
		return iMainModel;
	}

	public DanRModel getHeaderModel() {
		return iHeaderModel;
	}

	public void setHeaderModel(DanRModel pHeaderModel) {
		iHeaderModel = pHeaderModel;
	}

	public String getReportName() {
		return iReportName;
	}

	public String getTitle() {
		return iTitle;
	}

	public void setTitle(String pTitle) {
		iTitle = pTitle;
	}

	/** Der Bewohner, fuer den gedruckt wird; er steht im Fuss jeder Seite. */
	public Object getBewohner() {
		return iBewohner;
	}

	public void setBewohner(Object pBewohner) {
		iBewohner = pBewohner;
	}

	/** Ein benannter Wert, der unter dem Titel ausgegeben wird. */
	public void addConstance(String pName, Object pValue) {
		iConstants.put(pName, pValue);
	}

	/**
	 * Returns the live map, not a copy, so changes by the caller go straight into the document.
	 */
	public LinkedHashMap<String, Object> getConstants() {
		return iConstants;
	}

	/** Ein Objekt, dessen Text als Kopfzeile unter dem Titel steht. */
	public void addHeaderObject(Object pObject) {
		iHeaderObjects.add(pObject);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Object> getHeaderObjects() {
		return iHeaderObjects;
	}

	/**
	 * Turns the models, title, constants and header objects into pages.
	 */
	public abstract DanRBook buildBook() throws Exception;
}
