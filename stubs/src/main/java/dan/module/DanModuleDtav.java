/*
 * In this stub the module's entry points answer from DTAVerordnung rows in the program's own
 * database. queryDTAVerordnung returns the first row of queryVerordnungen, the latest-starting
 * one, or null when there is none. queryDTAVerordnungen keeps the invoice-period rows whose
 * service matches some position's service by id. queryDTAZuordnungenVorhanden is false for an
 * empty position list and otherwise requires every position to match. StartDTAVerordnung shows a
 * modal dialog and refreshes the connector after it closes. The dialog keeps iVerordnungen in
 * table-row order, reloads and reselects by id in lies, and writes or deletes through
 * TransactionHandler.
 */
package dan.module;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import dan.bewegungsdaten.wbkalender.bridges.WBConnectorAmbulantDialog;
import dan.shared.DTAVerordnungInterface;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.util.DanDate;
import dan.util.Personentyp;
import dan.util.Sammelgruppe;

/**
 * Stand-in for the optional module DTA-Verordnungen (MODULE_DTAV), which the maker ships apart from this program: the
 * entry points the program starts through DanModule. StartDTAVerordnung (the resident's button "Verordnungen" in the
 * register Leistungen) opens a plain dialog to enter, change and delete the resident's prescriptions (DTAVerordnung,
 * stored in the program's database); the queries answer from what was stored there.
 */
public class DanModuleDtav {

	private static final String[] SPALTEN = { "Gültig von", "Gültig bis", "Verordnet am", "Genehmigt am", "Genehmigungsnummer", "Genehmigungsart", "Arzt",
			"Leistung" };

	private DanModuleDtav() {
	}

	/** Die Verordnung des Bewohners, die den Zeitraum pVon bis pBis betrifft (die zuletzt beginnende); null, wenn keine erfasst ist */
	public static DTAVerordnungInterface queryDTAVerordnung(DanDate pVon, DanDate pBis, BusinessObject pBewohner) throws Exception {
		ArrayList<DTAVerordnung> lVerordnungen = DTAVerordnung.queryVerordnungen(pBewohner, pVon, pBis);
		return lVerordnungen.isEmpty() ? null : lVerordnungen.get(0);
	}

	/** Die Verordnungen des Bewohners im Zeitraum der Rechnung, denen eine Leistung der Positionen zugeordnet ist */
	public static ArrayList<DTAVerordnungInterface> queryDTAVerordnungen(BusinessObject pRechnung, BusinessObject pBewohner, ArrayList<?> pPositionen,
			Sammelgruppe pSammelgruppe) throws Exception {
		ArrayList<DTAVerordnungInterface> lVerordnungen = new ArrayList<>();
		for (DTAVerordnung lVerordnung : DTAVerordnung.queryVerordnungen(pBewohner, ((Rechnung) pRechnung).getGueltigVon(), ((Rechnung) pRechnung).getGueltigBis())) {
			if (lVerordnung.getLeistung() != null && pPositionen.stream().anyMatch(pPosition -> istZugeordnet(lVerordnung, pPosition))) {
				lVerordnungen.add(lVerordnung);
			}
		}
		return lVerordnungen;
	}

	/** Ob die Leistung jeder Position der Verordnung zugeordnet ist */
	public static boolean queryDTAZuordnungenVorhanden(DTAVerordnungInterface pVerordnung, BusinessObject pRechnung, ArrayList<?> pPositionen) {
		return !pPositionen.isEmpty() && pPositionen.stream().allMatch(pPosition -> istZugeordnet((DTAVerordnung) pVerordnung, pPosition));
	}

	private static boolean istZugeordnet(DTAVerordnung pVerordnung, Object pPosition) {
		Leistung lLeistung = ((RechnungsPosition) pPosition).getLeistung();
		return pVerordnung.getLeistung() != null && lLeistung != null && pVerordnung.getLeistung().getId().equals(lLeistung.getId());
	}

	/** Der Dialog der Verordnungen des Bewohners der Maske; danach zeigt sie sich neu */
	public static void StartDTAVerordnung(WBConnectorAmbulantDialog pConnector) throws Exception {
		new VerordnungenDialog(pConnector.getBO()).setVisible(true);
		pConnector.refresh();
	}

	/** Tabelle der Verordnungen des Bewohners, darunter die Felder der gewaehlten (oder neuen) mit Neu, Speichern, Loeschen */
	private static class VerordnungenDialog extends JDialog {

		private static final long serialVersionUID = 1L;

		private final BusinessObject iBewohner;
		private final ArrayList<DTAVerordnung> iVerordnungen = new ArrayList<>();
		private final DefaultTableModel iModell = new DefaultTableModel(SPALTEN, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int pRow, int pColumn) {
				return false;
			}
		};
		private final JTable iTabelle = new JTable(iModell);
		private final JTextField iVon = feld(DTAVerordnung.DTAV_GUELTIG_VON);
		private final JTextField iBis = feld(DTAVerordnung.DTAV_GUELTIG_BIS);
		private final JTextField iVerordnetAm = feld(DTAVerordnung.DTAV_VERORDNET_AM);
		private final JTextField iGenehmigtAm = feld(DTAVerordnung.DTAV_GENEHMIGT_AM);
		private final JTextField iNummer = feld(DTAVerordnung.DTAV_GENEHMIGUNGSNUMMER);
		private final JTextField iArt = feld(DTAVerordnung.DTAV_GENEHMIGUNGSART);
		private final JComboBox<Object> iArzt;
		private final JComboBox<Object> iLeistung;

		VerordnungenDialog(BusinessObject pBewohner) throws Exception {
			super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Verordnungen (DTA): " + pBewohner, ModalityType.APPLICATION_MODAL);
			iBewohner = pBewohner;
			Vector<Object> lAerzte = new Vector<>(Person.queryPersonenShort(Personentyp.ARZT, AktuellComboBoxModel.ALLE));
			lAerzte.add(0, "");
			iArzt = new JComboBox<>(lAerzte);
			iArzt.setName(DTAVerordnung.DTAV_ARZT_ID);
			Vector<Object> lLeistungen = new Vector<>(Leistung.queryLeistungen(AktuellComboBoxModel.ALLE));
			lLeistungen.add(0, "");
			iLeistung = new JComboBox<>(lLeistungen);
			iLeistung.setName(DTAVerordnung.DTAV_LEIS_ID);
			iTabelle.setName(DTAVerordnung.DTA_VERORDNUNGEN);
			iTabelle.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			iTabelle.getSelectionModel().addListSelectionListener(pEvent -> {
				if (!pEvent.getValueIsAdjusting()) {
					zeige(getGewaehlte());
				}
			});

			JPanel lFelder = new JPanel(new GridLayout(0, 4, 6, 4));
			Object[] lBeschriftet = { SPALTEN[0], iVon, SPALTEN[1], iBis, SPALTEN[2], iVerordnetAm, SPALTEN[3], iGenehmigtAm, SPALTEN[4], iNummer, SPALTEN[5], iArt,
					SPALTEN[6], iArzt, SPALTEN[7], iLeistung };
			for (Object lTeil : lBeschriftet) {
				lFelder.add(lTeil instanceof String ? new JLabel((String) lTeil) : (java.awt.Component) lTeil);
			}
			JPanel lKnoepfe = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			lKnoepfe.add(knopf("Neu", () -> iTabelle.clearSelection()));
			lKnoepfe.add(knopf("Speichern", this::speichere));
			lKnoepfe.add(knopf("Löschen", this::loesche));
			lKnoepfe.add(knopf("Schließen", this::dispose));
			JPanel lUnten = new JPanel(new BorderLayout());
			lUnten.add(lFelder, BorderLayout.CENTER);
			lUnten.add(lKnoepfe, BorderLayout.SOUTH);
			getContentPane().add(new JScrollPane(iTabelle), BorderLayout.CENTER);
			getContentPane().add(lUnten, BorderLayout.SOUTH);
			lies(null);
			setSize(900, 400);
			setLocationRelativeTo(getOwner());
		}

		private static JTextField feld(String pName) {
			JTextField lFeld = new JTextField();
			lFeld.setName(pName);
			return lFeld;
		}

		private interface Aktion {
			void fuehreAus() throws Exception;
		}

		/** Ein Knopf, der pAktion ausfuehrt und einen Fehler meldet */
		private JButton knopf(String pText, Aktion pAktion) {
			JButton lKnopf = new JButton(pText);
			lKnopf.addActionListener(pEvent -> {
				try {
					pAktion.fuehreAus();
				} catch (Exception pEx) {
					JOptionPane.showMessageDialog(this, pEx.getMessage(), "Verordnungen", JOptionPane.ERROR_MESSAGE);
				}
			});
			return lKnopf;
		}

		private DTAVerordnung getGewaehlte() {
			return iTabelle.getSelectedRow() < 0 ? null : iVerordnungen.get(iTabelle.getSelectedRow());
		}

		/** Liest die Verordnungen des Bewohners neu und waehlt pWahl (null: keine, die Felder fuer eine neue) */
		private void lies(DTAVerordnung pWahl) throws Exception {
			iTabelle.clearSelection();
			iVerordnungen.clear();
			iVerordnungen.addAll(DTAVerordnung.queryVerordnungen(iBewohner, null, null));
			iModell.setRowCount(0);
			for (DTAVerordnung lVerordnung : iVerordnungen) {
				iModell.addRow(new Object[] { lVerordnung.getGueltigVon(), lVerordnung.getGueltigBis(), lVerordnung.getVerordnetAm(), lVerordnung.getGenehmigtAm(),
						lVerordnung.getGenehmigungsnummer(), lVerordnung.getGenehmigungsArt(), lVerordnung.getArzt(), lVerordnung.getLeistung() });
				if (pWahl != null && pWahl.getId().equals(lVerordnung.getId())) {
					iTabelle.setRowSelectionInterval(iModell.getRowCount() - 1, iModell.getRowCount() - 1);
				}
			}
			zeige(getGewaehlte());
		}

		private void zeige(DTAVerordnung pVerordnung) {
			iVon.setText(text(pVerordnung == null ? null : pVerordnung.getGueltigVon()));
			iBis.setText(text(pVerordnung == null ? null : pVerordnung.getGueltigBis()));
			iVerordnetAm.setText(text(pVerordnung == null ? null : pVerordnung.getVerordnetAm()));
			iGenehmigtAm.setText(text(pVerordnung == null ? null : pVerordnung.getGenehmigtAm()));
			iNummer.setText(pVerordnung == null ? "" : text(pVerordnung.getGenehmigungsnummer()));
			iArt.setText(pVerordnung == null ? "" : text(pVerordnung.getGenehmigungsArt()));
			waehle(iArzt, pVerordnung == null ? null : pVerordnung.getArzt());
			waehle(iLeistung, pVerordnung == null ? null : pVerordnung.getLeistung());
		}

		private static String text(Object pWert) {
			return pWert == null ? "" : pWert.toString();
		}

		private static void waehle(JComboBox<Object> pAuswahl, BusinessObject pWert) {
			pAuswahl.setSelectedIndex(0);
			for (int i = 1; pWert != null && i < pAuswahl.getItemCount(); i++) {
				if (pWert.getId().equals(((BusinessObject) pAuswahl.getItemAt(i)).getId())) {
					pAuswahl.setSelectedIndex(i);
				}
			}
		}

		private static DanDate datum(JTextField pFeld) throws Exception {
			return pFeld.getText().isBlank() ? null : new DanDate(pFeld.getText().trim());
		}

		private static Object auswahl(JComboBox<Object> pAuswahl) {
			return pAuswahl.getSelectedIndex() > 0 ? pAuswahl.getSelectedItem() : null;
		}

		/** Speichert die Felder in die gewaehlte Verordnung oder eine neue */
		private void speichere() throws Exception {
			DanDate lVon = datum(iVon);
			if (lVon == null) {
				throw new IllegalArgumentException("Bitte geben Sie an, ab wann die Verordnung gilt (Gültig von).");
			}
			DTAVerordnung lVerordnung = getGewaehlte() == null ? new DTAVerordnung() : getGewaehlte();
			lVerordnung.setValue(DTAVerordnung.DTAV_PERSCLIENT_ID, iBewohner);
			lVerordnung.setValue(DTAVerordnung.DTAV_GUELTIG_VON, lVon);
			lVerordnung.setValue(DTAVerordnung.DTAV_GUELTIG_BIS, datum(iBis));
			lVerordnung.setValue(DTAVerordnung.DTAV_VERORDNET_AM, datum(iVerordnetAm));
			lVerordnung.setValue(DTAVerordnung.DTAV_GENEHMIGT_AM, datum(iGenehmigtAm));
			lVerordnung.setValue(DTAVerordnung.DTAV_GENEHMIGUNGSNUMMER, iNummer.getText().isBlank() ? null : iNummer.getText().trim());
			lVerordnung.setValue(DTAVerordnung.DTAV_GENEHMIGUNGSART, iArt.getText().isBlank() ? null : iArt.getText().trim());
			lVerordnung.setValue(DTAVerordnung.DTAV_ARZT_ID, auswahl(iArzt));
			lVerordnung.setValue(DTAVerordnung.DTAV_LEIS_ID, auswahl(iLeistung));
			TransactionHandler.save(lVerordnung);
			lies(lVerordnung);
		}

		private void loesche() throws Exception {
			DTAVerordnung lVerordnung = getGewaehlte();
			if (lVerordnung != null) {
				lVerordnung.setShouldBeDeleted(true);
				TransactionHandler.save(lVerordnung);
				lies(null);
			}
		}
	}
}
