package dan.gui;

import dan.shared.DanProgramResourceHandler;

import java.util.ResourceBundle;

/** Laedt die Texte aus den ResourceBundles (z.B. dan.resources.bewohner -> dan/resources/bewohner.properties). */
public class DanProgramResourceHandlerDefault implements DanProgramResourceHandler
{
  @Override
  public ResourceBundle getResource(String pName)
  {
    // Uses the default locale. A missing bundle throws MissingResourceException.
    return ResourceBundle.getBundle(pName);
  }
}
