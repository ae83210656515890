package dan.project.reporter.core.util;

/**
 * PDF-Optionen: die Seiten werden als Bilder in das PDF geschrieben, mit dieser JPEG-Qualitaet
 * (0 bis 1); ohne gesetzte Qualitaet verlustfrei.
 */
public class DanRPrintPDFAsImage {

	/**
	 * Boxed so that null can mean no quality set, which gives lossless pages.
	 */
	private Float iJPegQuality;

	public Float getJPegQuality() {
		return iJPegQuality;
	}

	public void setJPegQuality(Float pJPegQuality) {
		iJPegQuality = pJPegQuality;
	}
}
