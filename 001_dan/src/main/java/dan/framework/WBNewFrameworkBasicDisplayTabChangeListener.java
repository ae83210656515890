package dan.framework;

import dan.controlling.basic.WBNewFrameworkPanelHandler;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Haengt ein Register des neuen Frameworks an den Wechsel des Hauptfenster-Registers seiner Maske: wird die Maske
 * wieder gezeigt und ist das Register aktiv, wird es neu aufgebaut und gezeichnet.
 */
public class WBNewFrameworkBasicDisplayTabChangeListener implements ChangeListener
{
  private final WBNewFrameworkPanelHandler iHandler;

  public WBNewFrameworkBasicDisplayTabChangeListener(WBNewFrameworkPanelHandler pHandler)
  {
    iHandler = pHandler;
  }

  @Override
  public void stateChanged(ChangeEvent pEvent)
  {
    WBNewFrameworkBasicPanelBridge lPanel = iHandler.getPanel();
    // Runs on every change of the tab pane, but rebuilds only a panel that exists, is on screen
    // and is active. Otherwise it does nothing.
    if (lPanel != null && lPanel.isShowing() && lPanel.isActive())
    {
      lPanel.revalidate();
      lPanel.repaint();
    }
  }
}
