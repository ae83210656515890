package dan.project.reporter.core.definition;

import dan.project.reporter.core.page.DanRBookGenerator;

/** Die Definition eines Report-Dokuments: sein Name und der Aufbau seiner Seiten. */
public class DanRDocumentDef {

	private final String iReportName;
	/**
	 * DanRBookGenerator.generate passes itself here, linking the printed document back to its
	 * layout.
	 */
	private final DanRBookGenerator iBookGenerator;

	public DanRDocumentDef(String pReportName, DanRBookGenerator pBookGenerator) {
		iReportName = pReportName;
		iBookGenerator = pBookGenerator;
	}

	public String getReportName() {
		return iReportName;
	}

	public DanRBookGenerator getBookGenerator() {
		return iBookGenerator;
	}
}
