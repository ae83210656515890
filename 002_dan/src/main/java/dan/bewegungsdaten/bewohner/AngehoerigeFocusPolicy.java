package dan.bewegungsdaten.bewohner;

import java.awt.Component;
import java.awt.Container;

import javax.swing.LayoutFocusTraversalPolicy;

/** Reihenfolge des Fokus im Register Angehoerige: nach der Anordnung, beginnend mit pErstesFeld (null: dem ersten der Anordnung) */
public class AngehoerigeFocusPolicy extends LayoutFocusTraversalPolicy {

	private final Component iErstesFeld;

	public AngehoerigeFocusPolicy(BewohnerAngehoerigePanel pPanel, Component pErstesFeld) {
		iErstesFeld = pErstesFeld;
	}

	@Override
	public Component getFirstComponent(Container pContainer) {
		// Only a showing, enabled field can take focus. Otherwise the first field in layout order
		// is used.
		if (iErstesFeld != null && iErstesFeld.isShowing() && iErstesFeld.isEnabled()) {
			return iErstesFeld;
		}
		return super.getFirstComponent(pContainer);
	}
}
