package dan.shared;

import java.util.ResourceBundle;

/** Liefert die Texte (ResourceBundles) des Programms. */
public interface DanProgramResourceHandler
{
  /**
   * Returns the bundle named pName with this program's texts.
   */
  ResourceBundle getResource(String pName);
}
