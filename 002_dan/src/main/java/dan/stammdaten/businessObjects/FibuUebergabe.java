/*
 * Maps a hand-over to financial accounting from FIBU_UEBERGABEN, with a number, label, creation
 * date and one-letter type. insert saves the hand-over and then stamps its new id into the
 * <alias>_FIUE_ID column of every exported object supplied under FIBU_UEBERGABE_OBJEKTE, with one
 * UPDATE per object class. queryNextUebergabeNr numbers hand-overs per client and type. The reset
 * methods do the reverse of insert: they clear the hand-over column of given invoices, payments or
 * other objects.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.UpdateDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Eine Uebergabe an die Finanzbuchhaltung; der Typ sagt, was uebergeben wird (R Rechnungen, Z Zahlungen, V Verwahrgeld, K Kasse, F Factoring). */
public class FibuUebergabe extends BusinessObject {

	public static final String FIBU_UEBERGABEN = "FIBU_UEBERGABEN";
	public static final String FIUE_NUMMER = "FIUE_NUMMER";
	public static final String FIUE_BEZEICHNUNG = "FIUE_BEZEICHNUNG";
	public static final String FIUE_ERSTELLDATUM = "FIUE_ERSTELLDATUM";
	public static final String FIUE_TYP = "FIUE_TYP";

	public FibuUebergabe() {
	}

	public FibuUebergabe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(FIBU_UEBERGABEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.fibuUebergabe");
		lTable.setAlias("FIUE");
		lTable.setCorrespondingClass(FibuUebergabe.class);
		lTable.addColumn(new ColumnDescription(FIUE_NUMMER, lTable, false, 10, Long.class));
		lTable.addColumn(new ColumnDescription(FIUE_BEZEICHNUNG, lTable, true, 100, String.class));
		// The creation date column is declared separately so that setZeitSpeichern(true) can be
		// called on it before it is added to the table.
		ColumnDescription lFiueErstelldatum = new ColumnDescription(FIUE_ERSTELLDATUM, lTable, false, DanDate.class);
		lFiueErstelldatum.setZeitSpeichern(true);
		lTable.addColumn(lFiueErstelldatum);
		lTable.addColumn(new ColumnDescription(FIUE_TYP, lTable, false, 1, String.class));
		return lTable;
	}

	public Long getNummer() {
		return (Long) getValue(FIUE_NUMMER);
	}

	public String getBezeichnung() {
		return (String) getValue(FIUE_BEZEICHNUNG);
	}

	public DanDate getErstelldatum() {
		return (DanDate) getValue(FIUE_ERSTELLDATUM);
	}

	public String getUebergabeTyp() {
		return (String) getValue(FIUE_TYP);
	}

	/** Der Text der Uebergabe in Listen: Nummer, Erstelldatum und Bezeichnung */
	@Override
	public String toString() {
		// Unset parts show as "null"; the two spaces separate the fields in list displays.
		return getNummer() + "  " + getErstelldatum() + "  " + getBezeichnung();
	}

	public void setNummer(Long pWert) {
		setValue(FIUE_NUMMER, pWert);
	}

	public void setBezeichnung(String pWert) {
		setValue(FIUE_BEZEICHNUNG, pWert);
	}

	public void setErstelldatum(DanDate pWert) {
		setValue(FIUE_ERSTELLDATUM, pWert);
	}

	public void setUebergabeTyp(String pWert) {
		setValue(FIUE_TYP, pWert);
	}

	/** Schluessel des TransactionParameter: die exportierten Objekte (Rechnungen, Zahlungen, ...), die mit der Uebergabe zu ihr gehoeren */
	public static final String FIBU_UEBERGABE_OBJEKTE = "FIBU_UEBERGABE_OBJEKTE";

	/** Fuegt die Uebergabe ein und ordnet ihr die Objekte des Parameters FIBU_UEBERGABE_OBJEKTE zu (Spalte ALIAS_FIUE_ID) */
	@Override
	protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception {
		// The hand-over is inserted first because its generated id is needed for the updates that
		// follow.
		TransactionIdentification lIdentification = super.insert(pTransPara);
		// Without a parameter, or without the key, only the hand-over itself is saved.
		ArrayList<?> lObjekte = pTransPara == null ? null : (ArrayList<?>) pTransPara.get(FIBU_UEBERGABE_OBJEKTE);
		if (lObjekte != null) {
			// Groups the objects by their runtime class; the LinkedHashMap keeps the order in
			// which classes first appear, so the updates run in a repeatable order.
			LinkedHashMap<Class<?>, ArrayList<Object>> lJeKlasse = new LinkedHashMap<>();
			for (Object lObjekt : lObjekte) {
				lJeKlasse.computeIfAbsent(lObjekt.getClass(), pKlasse -> new ArrayList<>()).add(lObjekt);
			}
			for (Class<?> lKlasse : lJeKlasse.keySet()) {
				@SuppressWarnings("unchecked")
				Class<? extends BusinessObject> lBoKlasse = (Class<? extends BusinessObject>) lKlasse;
				// The alias builds both column names. Example: for Zahlung with alias ZAHL, the
				// target column is ZAHL_FIUE_ID and the key column is ZAHL_ID, matching
				// resetZahlungenForUebergabe.
				String lAlias = getTableDescription(lBoKlasse).getAlias();
				UpdateDefinition lUpdate = new UpdateDefinition(lBoKlasse);
				// A FibuUebergabe built from just the new id is enough for the reference column.
				lUpdate.setValue(lAlias + "_FIUE_ID", new FibuUebergabe(lIdentification.getId()));
				// One IN condition covers all objects of the class, so each class costs a single
				// UPDATE.
				WhereBedingung lWhere = new WhereBedingung().addIn(lAlias + "_ID", lJeKlasse.get(lKlasse));
				lUpdate.setWhereClause(lWhere.getText(), lWhere.getWerte());
				// The update takes its connection from pTransPara, the transaction parameter that
				// was also passed to super.insert.
				lUpdate.executeUpdate(TransactionParameter.getDanConnection(pTransPara));
			}
		}
		return lIdentification;
	}

	/** Die Uebergaben des Mandanten (neueste zuerst); pFilter wird nicht ausgewertet */
	public static ArrayList<FibuUebergabe> queryFibuUebergaben(Liste pFilter) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(FibuUebergabe.class);
		new WhereBedingung().addAktuellerMandant("FIUE").setzeIn(lQuery);
		// Sorting by creation date descending puts the newest hand-over first.
		lQuery.setOrderByClause(" ORDER BY " + FIUE_ERSTELLDATUM + " DESC");
		return lQuery.executeQuery();
	}

	/** Die naechste Nummer fuer eine Uebergabe des Typs pTyp */
	public static Long queryNextUebergabeNr(String pTyp) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(FibuUebergabe.class);
		// Numbers run separately per client and per type, so "R" and "Z" hand-overs each have
		// their own sequence.
		new WhereBedingung().addAktuellerMandant("FIUE").add(FIUE_TYP + " = ?", pTyp).setzeIn(lQuery);
		long lMax = 0;
		// Every hand-over of the type is loaded and scanned for the highest number.
		for (FibuUebergabe lUebergabe : lQuery.<FibuUebergabe>executeQuery()) {
			lMax = Math.max(lMax, lUebergabe.getNummer().longValue());
		}
		// Example: existing numbers 3, 7 and 5 give 8; with no hand-overs of the type yet the
		// result is 1.
		return Long.valueOf(lMax + 1);
	}

	/** Loest die nicht exportierten Rechnungen pRechnungen von ihrer Uebergabe (Spalte pColumn wird geleert). */
	public static void resetRechnungenForUebergabe(ArrayList pRechnungen, String pColumn) throws Exception {
		// The caller names the column, so the same method serves whichever invoice column holds
		// the hand-over reference.
		resetPositionenForUebergabe(Rechnung.class, pColumn, pRechnungen);
	}

	public static void resetZahlungenForUebergabe(ArrayList pZahlungen) throws Exception {
		// Payments always use the fixed column ZAHL_FIUE_ID, the name insert derives from the ZAHL
		// alias.
		resetPositionenForUebergabe(Zahlung.class, "ZAHL_FIUE_ID", pZahlungen);
	}

	/** Leert die Spalte pColumn der Objekte pObjekte der Klasse pClass. */
	public static void resetPositionenForUebergabe(Class<? extends BusinessObject> pClass, String pColumn, ArrayList pObjekte) throws Exception {
		// With nothing to reset no UPDATE is issued.
		if (pObjekte == null || pObjekte.isEmpty()) {
			return;
		}
		UpdateDefinition lUpdate = new UpdateDefinition(pClass);
		// Writing null removes the link to the hand-over, so the objects are no longer assigned to
		// it.
		lUpdate.setValue(pColumn, null);
		// The objects are matched on <alias>_ID, the same key column that insert uses.
		WhereBedingung lWhere = new WhereBedingung().addIn(getTableDescription(pClass).getAlias() + "_ID", pObjekte);
		lUpdate.setWhereClause(lWhere.getText(), lWhere.getWerte());
		// No connection is passed here, unlike the update in insert.
		lUpdate.executeUpdate();
	}
}
