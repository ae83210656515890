/*
 * Queries the candidate persons once in the constructor and shows them in a single-selection list.
 * Pressing Übernehmen stores the pick in iGewaehlt and closes the dialog. start() shows the dialog
 * and then returns that field.
 */
package dan.bewegungsdaten.bewohner;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

import dan.database.QueryDefinition;
import dan.gui.DanButton;
import dan.gui.DanDialog;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.util.Personentyp;

/**
 * Auswahl einer vorhandenen Bezugsperson, die Vertreter eines Betreuers des Bewohners werden soll; die
 * Bezugspersonen, die der Bewohner schon als Betreuer oder Vertreter hat, stehen nicht zur Wahl.
 */
public class VertreterFrame extends DanDialog {

	private final JList<NatuerlichePerson> iListe = new JList<>();
	/**
	 * Stays null when Abbrechen is pressed, when the window is closed, or when Übernehmen is
	 * pressed with nothing selected.
	 */
	private NatuerlichePerson iGewaehlt;

	public VertreterFrame(Window pOwner, Bewohner pBewohner, VertreterController pController) throws Exception {
		super(pOwner, "Vertreter wählen", true);
		QueryDefinition lQuery = new QueryDefinition(NatuerlichePerson.class);
		// Offers only Bezugspersonen not yet stored as CLBT_BETREUER_ID for this Bewohner in
		// CLIENT_BETREUER. The IS NOT NULL is needed because in SQL a NOT IN over a list
		// containing NULL matches no row, which would leave the list empty.
		lQuery.setWhereClause("PERS_PTYP_ID = ? AND PERS_ID NOT IN (SELECT CLBT_BETREUER_ID FROM CLIENT_BETREUER WHERE CLBT_PERSCLIENT_ID = ? "
				+ "AND CLBT_BETREUER_ID IS NOT NULL)", Personentyp.BEZUGSPERSON, pBewohner.getId());
		lQuery.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME");
		ArrayList<NatuerlichePerson> lPersonen = lQuery.executeQuery(pController.getDanConnection());
		iListe.setListData(lPersonen.toArray(new NatuerlichePerson[0]));
		// At most one person can be chosen, matching the single value that start() returns.
		iListe.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		iListe.setName("Vertreterauswahl");
		DanButton lUebernehmen = GUIFactory.getButtonText("Übernehmen", pEvent -> {
			iGewaehlt = iListe.getSelectedValue();
			closeDialog();
		});
		lUebernehmen.setName("Uebernehmen");
		DanButton lAbbrechen = GUIFactory.getButtonText("Abbrechen", pEvent -> closeDialog());
		DanPanel lKnoepfe = GUIFactory.getPanel();
		lKnoepfe.addToPanel(lUebernehmen, 0, 0);
		lKnoepfe.addToPanel(lAbbrechen, 1, 0);
		DanPanel lInhalt = new DanPanel(new BorderLayout());
		lInhalt.add(new DanScrollPane(iListe), BorderLayout.CENTER);
		lInhalt.add(lKnoepfe, BorderLayout.SOUTH);
		setContentPane(lInhalt);
		getDialog().setSize(350, 300);
		center();
	}

	/** Zeigt die Auswahl; die gewaehlte Person, null bei Abbruch */
	public BusinessObject start() {
		// The result is read as soon as show() returns.
		show();
		return iGewaehlt;
	}
}
