package dan.util;

import dan.gui.GUIFactory;

import javax.swing.Icon;

/** Ein Symbol des Programms nach seinem Dateinamen (Bilder unter dan/images). */
public class DanIcon
{
  private final String iName;

  public DanIcon(String pName)
  {
    iName = pName;
  }

  public Icon getIcon()
  {
    // Looked up on every call. This object keeps only the name.
    return GUIFactory.getIconNoException(iName);
  }

  @Override
  public String toString()
  {
    return iName;
  }
}
