package dan.project.reporter.core.util;

/** Einstellung, ob Seiten als Bild in das PDF geschrieben werden. */
public class DanRPrintPDFAsImage {
}
