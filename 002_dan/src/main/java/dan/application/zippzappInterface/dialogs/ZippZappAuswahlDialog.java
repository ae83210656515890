/*
 * Modal dialog used during a resident's transfer that asks which existing record matches a
 * taken-over person, health or care insurer, or social welfare office. showDialog builds the
 * dialog and shows it, and because the dialog is modal the call returns only after it closes. It
 * returns the chosen row, or null for "Neu anlegen" or for closing the window. The columns depend
 * on pClass: the two person kinds show surname, first name, birth date and place, and the other
 * kinds show name and place. The nested comparator ranks candidates by similarity to a reference
 * person; the dialog shows pList in the order it is given.
 */
package dan.application.zippzappInterface.dialogs;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.util.DanDate;
import dan.util.DanUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Rueckfrage, ob eine uebernommene Person (Bewohner, Angehoeriger, Kasse, ...) im Mandanten schon vorhanden ist:
 * einer vorhandenen zuordnen oder als neue anlegen. Die Liste ist nach Aehnlichkeit zur Person sortiert.
 */
public class ZippZappAuswahlDialog extends JDialog
{
	/**
	 * These values of pClass are also indices into TITEL, whose entry 0 is not used by any of
	 * them.
	 */
	public static final int CLASS_BEWOHNER = 1;
	public static final int CLASS_UMZUG_KLIENT_PERSONEN = 2;
	public static final int CLASS_KRANKEN_PFLEGE_KASSEN = 3;
	public static final int CLASS_SOZIALAEMTER = 4;

	/**
	 * Indexed by pClass; a value outside 0..4 throws ArrayIndexOutOfBoundsException in the
	 * constructor.
	 */
	private static final String[] TITEL = { "", "Bewohner", "Person", "Kranken-/Pflegekasse", "Sozialamt" };

	/** Sortiert Personen nach Aehnlichkeit zu iPerson (gleicher Nachname, Vorname, Geburtsdatum), dann nach Namen */
	public static class PersonenUmzugComparator implements Comparator<BusinessObject>
	{
		private final Person iPerson;

		public PersonenUmzugComparator(Person pPerson)
		{
			iPerson = pPerson;
		}

		@Override
		public int compare(BusinessObject pBO1, BusinessObject pBO2)
		{
			// pBO2 is scored before pBO1 so that higher similarity sorts first; ties fall back to
			// a case-insensitive comparison of the toString texts.
			int lVergleich = Integer.compare(aehnlichkeit(pBO2), aehnlichkeit(pBO1));
			return lVergleich != 0 ? lVergleich : String.valueOf(pBO1).compareToIgnoreCase(String.valueOf(pBO2));
		}

		/**
		 * The weights are surname 4, first name 2 and birth date 1, so a surname match alone (4)
		 * outranks first name plus birth date (3); same surname and birth date gives 5. Objects
		 * that are not a Person score 0.
		 */
		private int aehnlichkeit(BusinessObject pBO)
		{
			if (!(pBO instanceof Person))
			{
				return 0;
			}
			Person lPerson = (Person) pBO;
			int lWert = gleich(iPerson.getNachname(), lPerson.getNachname()) ? 4 : 0;
			lWert += gleich(iPerson.getVorname(), lPerson.getVorname()) ? 2 : 0;
			return lWert + (gleichesDatum(geburtsdatum(iPerson), geburtsdatum(lPerson)) ? 1 : 0);
		}

		private static boolean gleich(String pText1, String pText2)
		{
			// A null reference text never matches, and an empty candidate counts as "".
			// Surrounding blanks and case are ignored, so " Meier " matches "meier".
			return pText1 != null && pText1.trim().equalsIgnoreCase(DanUtil.isEmpty(pText2) ? "" : pText2.trim());
		}

		private static boolean gleichesDatum(DanDate pDatum1, DanDate pDatum2)
		{
			// Both dates must be present; a missing birth date adds nothing to the score.
			return pDatum1 != null && pDatum2 != null && pDatum1.toDateString().equals(pDatum2.toDateString());
		}
	}

	private static DanDate geburtsdatum(Person pPerson)
	{
		// Only natural persons carry a birth date; other persons give null, which never matches
		// and leaves the table cell empty.
		return pPerson instanceof NatuerlichePerson ? ((NatuerlichePerson) pPerson).getGeburtsdatum() : null;
	}

	/**
	 * Stays null unless Zuordnen is pressed with a row selected; showDialog returns this value.
	 */
	private BusinessObject iAuswahl;

	private ZippZappAuswahlDialog(Bewohner pBewohner, String pText, ArrayList<? extends BusinessObject> pList, int pClass)
	{
		// Application-modal, so setVisible in showDialog blocks until dispose runs.
		setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(TITEL[pClass] + " schon vorhanden? (Umzug von " + pBewohner.getNachnameVorname() + ")");
		// Only the resident and person kinds use the four-column layout.
		boolean lPersonen = pClass == CLASS_BEWOHNER || pClass == CLASS_UMZUG_KLIENT_PERSONEN;
		String[] lSpalten = lPersonen ? new String[] { "Nachname", "Vorname", "Geburtsdatum", "Ort" } : new String[] { "Name", "Ort" };
		JTable lTable = new JTable(new AbstractTableModel()
		{
			@Override
			public int getRowCount()
			{
				return pList.size();
			}

			@Override
			public int getColumnCount()
			{
				return lSpalten.length;
			}

			@Override
			public String getColumnName(int pColumn)
			{
				return lSpalten[pColumn];
			}

			@Override
			public Object getValueAt(int pRow, int pColumn)
			{
				BusinessObject lBO = pList.get(pRow);
				Person lPerson = lBO instanceof Person ? (Person) lBO : null;
				// The last column is the place in both layouts; rows that are not a Person get an
				// empty cell there.
				if (pColumn == lSpalten.length - 1)
				{
					return lPerson == null ? null : lPerson.getOrt();
				}
				// In the two-column layout, or for a row that is not a Person, every column except
				// the last shows the row's toString.
				if (!lPersonen || lPerson == null)
				{
					return String.valueOf(lBO);
				}
				DanDate lGeburtsdatum = geburtsdatum(lPerson);
				return pColumn == 0 ? lPerson.getNachname() : pColumn == 1 ? lPerson.getVorname() : lGeburtsdatum == null ? null : lGeburtsdatum.toDateString();
			}
		});
		lTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JButton lZuordnen = new JButton("Zuordnen");
		// Without a selected row the button does nothing and the dialog stays open.
		lZuordnen.addActionListener(pEvent -> {
			if (lTable.getSelectedRow() >= 0)
			{
				iAuswahl = pList.get(lTable.getSelectedRow());
				dispose();
			}
		});
		JButton lNeu = new JButton("Neu anlegen");
		// Closes with iAuswahl still null, which tells the caller to create a new record; closing
		// the window has the same effect.
		lNeu.addActionListener(pEvent -> dispose());
		JPanel lKnoepfe = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lKnoepfe.add(lZuordnen);
		lKnoepfe.add(lNeu);
		getContentPane().add(new JLabel("Übernommen: " + pText), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(lTable), BorderLayout.CENTER);
		getContentPane().add(lKnoepfe, BorderLayout.SOUTH);
	}

	/**
	 * Fragt, welcher der Eintraege pList (Art pClass) der uebernommenen Person pText beim Umzug von pBewohner entspricht;
	 * null: neu anlegen. pEindeutigOhneDialog: ein einziger Eintrag gilt ohne Frage.
	 */
	public static BusinessObject showDialog(Bewohner pBewohner, String pText, ArrayList<? extends BusinessObject> pList, int pClass,
			boolean pEindeutigOhneDialog)
	{
		// With the flag set, a single candidate is taken without asking; an empty list still opens
		// the dialog.
		if (pEindeutigOhneDialog && pList.size() == 1)
		{
			return pList.get(0);
		}
		ZippZappAuswahlDialog lDialog = new ZippZappAuswahlDialog(pBewohner, pText, pList, pClass);
		lDialog.pack();
		lDialog.setLocationRelativeTo(null);
		lDialog.setVisible(true);
		// Read after the modal dialog has closed, so it holds the user's choice.
		return lDialog.iAuswahl;
	}
}
