package dan.util;

/** Eine Programmversion. */
public interface VersionInterface
{
}
