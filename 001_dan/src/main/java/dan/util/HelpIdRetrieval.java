package dan.util;

/** Eine Maske, die ihre Hilfe-ID fuer die Online-Hilfe nennt. */
public interface HelpIdRetrieval
{
  /**
   * The ID under which the online help for this mask is found.
   */
  String getHelpId();
}
