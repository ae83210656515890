package dan.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** MouseListener, der einen Klick an danMouseClicked gibt. */
public abstract class DanMouseListener extends MouseAdapter
{
  @Override
  public void mouseClicked(MouseEvent pEvent)
  {
    // Only clicks are passed on. All other mouse events keep MouseAdapter's empty handlers.
    danMouseClicked(pEvent);
  }

  public abstract void danMouseClicked(MouseEvent pEvent);
}
