package dan.project.reporter.core.definition;

/** Die Definition eines Report-Dokuments. */
public class DanRDocumentDef {
}
