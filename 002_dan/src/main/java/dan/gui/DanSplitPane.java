package dan.gui;

import java.awt.Component;

import javax.swing.JSplitPane;

public class DanSplitPane extends JSplitPane {

	public DanSplitPane() {
		// A horizontal split places the components left and right.
		super(JSplitPane.HORIZONTAL_SPLIT);
	}

	public DanSplitPane(int pOrientation, Component pLeft, Component pRight) {
		super(pOrientation, pLeft, pRight);
	}

	/** Name, unter dem die Teilung erkannt wird */
	public void setSplitPaneName(String pName) {
		setName(pName);
	}

	/** Teilungsposition beim ersten Anzeigen */
	public void setDefaultDividerLocation(int pLocation) {
		// The location is in pixels. It is set now, before the first display.
		setDividerLocation(pLocation);
	}
}
