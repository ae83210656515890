package dan.shared;

/** Index ueber gecachte Business-Objekte. */
public interface WBIndexHandler
{
}
