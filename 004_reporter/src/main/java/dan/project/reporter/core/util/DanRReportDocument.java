package dan.project.reporter.core.util;

/** Ein Report-Dokument: Modell und Definition, aus denen die Seiten entstehen. */
public abstract class DanRReportDocument {
}
