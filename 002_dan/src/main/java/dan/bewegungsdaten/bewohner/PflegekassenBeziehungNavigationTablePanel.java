package dan.bewegungsdaten.bewohner;

import java.util.ArrayList;
import java.util.ResourceBundle;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;

/** Navigation des Registers Pflegekassen: die Pflegekassen-Beziehungen des Bewohners mit ihrer Gueltigkeit */
public class PflegekassenBeziehungNavigationTablePanel extends BeziehungenNavigationTablePanel {

	public PflegekassenBeziehungNavigationTablePanel(BewohnerPflegekassenPanel pRegister, BewohnerController pController,
			ResourceBundle pResources) {
		super(pRegister, pController, pResources);
	}

	/**
	 * The Bewohner supplies the list. Each element is a PflegekassenBeziehung, which getAnzeige
	 * and zeige cast to.
	 */
	@Override
	protected ArrayList<?> getBeziehungen(Bewohner pBewohner) {
		return pBewohner.getPflegekassenBeziehungen();
	}

	@Override
	protected String getSpaltenname() {
		return iResources.getString("tableheader.pflegekassen.navigation");
	}

	@Override
	protected String getAnzeige(Object pBeziehung) {
		// Without a GueltigVon only the Pflegekasse is shown. With one, the date is appended, e.g.
		// "<Kasse> ab <Datum>".
		PflegekassenBeziehung lBeziehung = (PflegekassenBeziehung) pBeziehung;
		return lBeziehung.getPflegekasse() + (lBeziehung.getGueltigVon() == null ? "" : " ab " + lBeziehung.getGueltigVon().toDateString());
	}

	/** Das Register waehlt beim Einlesen immer die erste Beziehung; die gewaehlte wird daher direkt gezeigt */
	@Override
	protected void zeige(Object pBeziehung) {
		((BewohnerPflegekassenPanel) iRegister).setPflegekassenBeziehung((PflegekassenBeziehung) pBeziehung);
	}
}
