/*
 * Builds the dialog once and refills its person list on every show(). Each time, iPersonen is
 * cleared and then filled from those relations of the current Bewohner, in the chosen class, whose
 * notify flag is set. The anonymous table model reads that list directly, so fireTableDataChanged
 * must follow each refill. Closing only hides the window, so the same instance can be shown again
 * with fresh rows.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import dan.controlling.basic.BasicController;
import dan.gui.DanButton;
import dan.gui.DanDialog;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.NatuerlichePerson;

/**
 * Uebersicht der Angehoerigen bzw. Betreuer des aktuellen Bewohners, die bei einer Abwesenheit
 * benachrichtigt werden sollen, mit ihren Telefonnummern.
 */
public class BewohnerAbwBenachrichtigungUebersichtDialog extends DanDialog {

	/**
	 * Its length sets the column count, and the cases in getValueAt follow this order.
	 */
	private static final String[] UEBERSCHRIFTEN = { "Name", "Telefon privat", "Telefon dienstlich", "Mobil" };

	private final BasicController iController;
	private final Class<? extends BusinessObject> iBeziehungsKlasse;
	private final ArrayList<NatuerlichePerson> iPersonen = new ArrayList<>();
	private final AbstractTableModel iModell = new AbstractTableModel() {
		@Override
		public int getRowCount() {
			return iPersonen.size();
		}

		@Override
		public int getColumnCount() {
			return UEBERSCHRIFTEN.length;
		}

		@Override
		public String getColumnName(int pSpalte) {
			return UEBERSCHRIFTEN[pSpalte];
		}

		@Override
		public Object getValueAt(int pZeile, int pSpalte) {
			NatuerlichePerson lPerson = iPersonen.get(pZeile);
			switch (pSpalte) {
			case 0:
				return lPerson.getNachnameVorname();
			case 1:
				return lPerson.getTelefonPrivat();
			case 2:
				return lPerson.getTelefonDienstlich();
			default:
				// Column 3 and any higher index: the private mobile number, or the business one
				// when the private number is null; if both are null, the cell stays empty.
				return lPerson.getHandyPrivat() != null ? lPerson.getHandyPrivat() : lPerson.getHandyDienstlich();
			}
		}
	};

	/** pBeziehungsKlasse: AngehoerigenBeziehung oder BetreuerBeziehung */
	public BewohnerAbwBenachrichtigungUebersichtDialog(BasicController pController, ResourceBundle pResources,
			Class<? extends BusinessObject> pBeziehungsKlasse) {
		// Any class other than AngehoerigenBeziehung gets the Betreuer title, matching show(),
		// which reads getBetreuer for such a class.
		super(pController.getBasicWindow(), pResources.getString(pBeziehungsKlasse == AngehoerigenBeziehung.class
				? "dialog.abwBenachrichtigung.angehoerige.titel" : "dialog.abwBenachrichtigung.betreuer.titel"), true);
		iController = pController;
		iBeziehungsKlasse = pBeziehungsKlasse;
		DanTable lTabelle = new DanTable(iModell);
		lTabelle.setName("Benachrichtigung");
		DanButton lSchliessen = GUIFactory.getButtonText("Schließen", pEvent -> closeDialog());
		DanPanel lInhalt = new DanPanel(new BorderLayout());
		lInhalt.add(new DanScrollPane(lTabelle), BorderLayout.CENTER);
		lInhalt.add(lSchliessen, BorderLayout.SOUTH);
		setContentPane(lInhalt);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		getDialog().setSize(600, 250);
	}

	/** Zeigt die Uebersicht zum aktuellen Bewohner */
	@Override
	public void show() {
		// Clearing first keeps the persons of the previously shown Bewohner out; if the current
		// object is not a Bewohner, the table stays empty.
		iPersonen.clear();
		Object lBewohner = iController.getModel().getCurrentBusinessObject();
		if (lBewohner instanceof Bewohner) {
			ArrayList<?> lBeziehungen = iBeziehungsKlasse == AngehoerigenBeziehung.class ? ((Bewohner) lBewohner).getAngehoerige()
					: ((Bewohner) lBewohner).getBetreuer();
			if (lBeziehungen != null) {
				for (Object lBeziehung : lBeziehungen) {
					// Boolean.TRUE.equals treats a null flag as no; elements of neither relation
					// class are skipped.
					if (lBeziehung instanceof AngehoerigenBeziehung && Boolean.TRUE.equals(((AngehoerigenBeziehung) lBeziehung).sollBenachrichtigtWerden())) {
						iPersonen.add(((AngehoerigenBeziehung) lBeziehung).getAngehoeriger());
					} else if (lBeziehung instanceof BetreuerBeziehung
							&& Boolean.TRUE.equals(((BetreuerBeziehung) lBeziehung).getSollBenachrichtigtWerden())) {
						iPersonen.add(((BetreuerBeziehung) lBeziehung).getBetreuer());
					}
				}
			}
		}
		// The model reads iPersonen live, so the table is told to redraw from the new contents.
		iModell.fireTableDataChanged();
		center();
		super.show();
	}
}
