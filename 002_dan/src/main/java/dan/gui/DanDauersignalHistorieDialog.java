/*
 * A read-only dialog panel that lists the Dauersignale of a Bewohner in a scrolling list of 400 by
 * 250 pixels.
 */
package dan.gui;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Historie der Dauersignale eines Bewohners (nur Anzeige), im BasicInputDialog geoeffnet.
 */
public class DanDauersignalHistorieDialog extends BasicInputDialogPanel {

	private final DefaultListModel<Object> iModel = new DefaultListModel<>();

	public DanDauersignalHistorieDialog(BasicController pController, ResourceBundle pResources) {
		super(pController, pResources);
		JList<Object> lList = new JList<>(iModel);
		DanScrollPane lScroll = new DanScrollPane(lList);
		GUIFactory.setComponentSize(lScroll, 400, 250);
		addToPanel(lScroll, 0, 0, 1, 1, BOTH);
	}

	@Override
	public void setDetailData(BusinessObject pBewohner) {
		super.setDetailData(pBewohner);
		// The list is cleared on each call, so an object that is not a Bewohner, or a null signal
		// list, leaves it empty. The JList default renderer shows each entry through its toString.
		iModel.clear();
		if (pBewohner instanceof Bewohner) {
			ArrayList<?> lDauersignale = ((Bewohner) pBewohner).getBewohnerDauersignale();
			if (lDauersignale != null) {
				for (Object lDauersignal : lDauersignale) {
					iModel.addElement(lDauersignal);
				}
			}
		}
	}
}
