/*
 * Sets one cursor on the frame and, by recursing through the content pane, on every nested
 * component. This matters because child components would otherwise show their own cursors.
 */
package dan.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;

import javax.swing.JFrame;

public class DanFrame extends JFrame {

	public DanFrame() {
		super();
	}

	public DanFrame(String pTitle) {
		super(pTitle);
	}

	/** Setzt den Cursor fuer das Fenster und alle enthaltenen Komponenten */
	public void setAllCursor(Cursor pCursor) {
		setCursor(pCursor);
		setCursorRecursive(getContentPane(), pCursor);
	}

	private static void setCursorRecursive(Component pComponent, Cursor pCursor) {
		pComponent.setCursor(pCursor);
		if (pComponent instanceof Container) {
			for (Component lChild : ((Container) pComponent).getComponents()) {
				setCursorRecursive(lChild, pCursor);
			}
		}
	}
}
