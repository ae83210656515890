/*
 * Stores which Signal is set for a resident, with a remark that fits a 2000-character column, and
 * switches such an entry on or off within a save. refreshBewohnerSignal first finds or creates the
 * Signal row for the type, then finds, creates, updates or deletes the resident's row for that
 * signal. adjustBemerkung builds remarks short enough for that column.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.SignalTyp;

import java.util.ArrayList;

/** Ein Signal (Hinweis), das bei einem Bewohner gesetzt ist, mit Bemerkung. */
public class BewohnerSignal extends BusinessObject {

	public static final String CLIENT_SIGNALE = "CLIENT_SIGNALE";
	public static final String CLSI_PERSCLIENT_ID = "CLSI_PERSCLIENT_ID";
	public static final String CLSI_SIGN_ID = "CLSI_SIGN_ID";
	public static final String CLSI_BEMERKUNG = "CLSI_BEMERKUNG";

	public BewohnerSignal() {
	}

	public BewohnerSignal(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_SIGNALE, (DanUserAuthorization) null, "stammdaten", "onlyItem.bewohnerSignal");
		lTable.setAlias("CLSI");
		lTable.setCorrespondingClass(BewohnerSignal.class);
		lTable.addColumn(new ColumnDescription(CLSI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLSI_SIGN_ID, lTable, false, 15, Signal.class));
		// This width of 2000 is the limit adjustBemerkung cuts to.
		lTable.addColumn(new ColumnDescription(CLSI_BEMERKUNG, lTable, true, 2000, String.class));
		return lTable;
	}

	public Signal getSignal() {
		return (Signal) getValue(CLSI_SIGN_ID);
	}

	/** Die Bemerkung eines Signals aus den Texten (je Zeile einer), hoechstens so lang wie die Spalte */
	public static String adjustBemerkung(ArrayList<String> pTexte) {
		String lBemerkung = String.join("\n", pTexte);
		// Lines are joined with newlines. A result of exactly 2000 characters is kept; 2500
		// characters become the first 1997 plus "...", which is exactly 2000 again. An empty list
		// yields an empty string.
		return lBemerkung.length() <= 2000 ? lBemerkung : lBemerkung.substring(0, 1997) + "...";
	}

	/**
	 * Setzt (mit pAktiv) das Signal des Typs beim Bewohner mit der Bemerkung oder loescht es; das Signal
	 * der Stammdaten wird beim ersten Setzen angelegt. Gespeichert wird in der laufenden Transaktion.
	 */
	public static void refreshBewohnerSignal(TransactionParameter<String, Object> pTransPara, Bewohner pBewohner, SignalTyp pTyp, boolean pAktiv,
		String pBemerkung, DanConnection pDanConnection, String pHandzeichen) throws Exception {
		QueryDefinition lSignalQuery = new QueryDefinition(Signal.class);
		lSignalQuery.setWhereClause("SIGN_TYP = ?", pTyp);
		ArrayList<Signal> lSignale = lSignalQuery.executeQuery(pDanConnection);
		Signal lSignal;
		// Only the first Signal of the type is used. When there is none, a deactivation has
		// nothing to delete and returns before any resident row is read.
		if (!lSignale.isEmpty()) {
			lSignal = lSignale.get(0);
		} else if (pAktiv) {
			lSignal = new Signal();
			lSignal.setValue(Signal.SIGN_BEZEICHNUNG, pTyp.getDisplayText());
			lSignal.setValue(Signal.SIGN_TYP, pTyp);
			// When the connection is in a transaction, save stores the ID returned by insert on
			// the new Signal, and the resident lookup below uses that ID.
			lSignal.save(pTransPara);
		} else {
			return;
		}
		QueryDefinition lQuery = new QueryDefinition(BewohnerSignal.class);
		lQuery.setWhereClause("CLSI_PERSCLIENT_ID = ? AND CLSI_SIGN_ID = ?", pBewohner.getId(), lSignal.getId());
		ArrayList<BewohnerSignal> lVorhanden = lQuery.executeQuery(pDanConnection);
		BewohnerSignal lBewohnerSignal = lVorhanden.isEmpty() ? null : lVorhanden.get(0);
		if (pAktiv) {
			if (lBewohnerSignal == null) {
				lBewohnerSignal = new BewohnerSignal();
				lBewohnerSignal.setValue(CLSI_PERSCLIENT_ID, pBewohner);
				lBewohnerSignal.setValue(CLSI_SIGN_ID, lSignal);
			}
			lBewohnerSignal.setValue(CLSI_BEMERKUNG, pBemerkung);
			// After an update, save replaces this last user with the connection's Handzeichen
			// unless the parameter keeps last user and timestamp.
			lBewohnerSignal.setLastUser(pHandzeichen);
			lBewohnerSignal.save(pTransPara);
		} else if (lBewohnerSignal != null) {
			// The row was read from the database and so has an ID, so with this flag set save
			// deletes it instead of writing it.
			lBewohnerSignal.setShouldBeDeleted(true);
			lBewohnerSignal.save(pTransPara);
		}
	}
}
