package dan.util;

import java.net.URL;

/**
 * Im Entwicklerbetrieb werden Ressourcen nur aus den Verzeichnissen des Arbeitsbereichs geladen, nicht aus Jars,
 * damit Aenderungen sofort wirken.
 */
public class DeveloperClassLoader
{
  public boolean isResourceAllowed(String pName)
  {
    URL lUrl = DeveloperClassLoader.class.getResource(pName);
    // Resources inside jars have protocol "jar" and are refused, as are missing ones.
    return lUrl != null && "file".equals(lUrl.getProtocol());
  }
}
