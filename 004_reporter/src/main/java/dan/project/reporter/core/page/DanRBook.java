package dan.project.reporter.core.page;

/** Die gedruckten Seiten eines Reports. */
public class DanRBook {
}
