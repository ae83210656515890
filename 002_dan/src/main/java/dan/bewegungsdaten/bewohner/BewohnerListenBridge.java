package dan.bewegungsdaten.bewohner;

import java.util.ResourceBundle;

import dan.controlling.basic.BasicController;
import dan.framework.WBNewFrameworkBasicPanelBridge;
import dan.stammdaten.businessObjects.BusinessObject;

/** Register im Stil des neuen Frameworks, das Datensaetze des Bewohners nur anzeigt: es hat nie etwas zu speichern. */
public class BewohnerListenBridge extends WBNewFrameworkBasicPanelBridge {

	private final BewohnerListe iListe;

	public BewohnerListenBridge(BasicController pController, ResourceBundle pResources, BewohnerListe pListe) {
		super(pController, pResources);
		iListe = pListe;
		addToPanel(pListe, 0, 0, 1, 1, BOTH);
	}

	@Override
	public void setBusinessObject(BusinessObject pBewohner) {
		super.setBusinessObject(pBewohner);
		iListe.zeige(pBewohner);
	}

	@Override
	public boolean isActive() {
		// Active only while it is showing on screen.
		return isShowing();
	}

	/** Ohne eigene Aenderungen darf immer gewechselt werden */
	@Override
	public void requestForChange(Runnable pContinue) {
		// The continuation runs at once, in the caller's thread.
		pContinue.run();
	}

	@Override
	public void requestBasicChange(Runnable pSuccess, Runnable pCancel) {
		// pCancel is never run.
		pSuccess.run();
	}

	@Override
	public void requestForClose(Runnable pContinue) {
		pContinue.run();
	}

	/** Die Liste belegt keinen Arbeitsbereich */
	@Override
	public void removeWorkspace() {
		// Drops the previous resident's rows.
		iListe.zeige(null);
	}
}
