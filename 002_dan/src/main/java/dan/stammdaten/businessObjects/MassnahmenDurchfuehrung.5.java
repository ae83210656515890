package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.bewegungsdaten.bewohner.archivierung.ArchivFileWriteHandler;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.DanConnection;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.FunctionColumnDanBit;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.Validator;
import dan.database.metaData.archivierung.ArchivDescription;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderKeyValue;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderSingle;
import dan.database.metaData.archivierung.columns.ArchivSingleColumnHandler;
import dan.database.metaData.archivierung.columns.ArchivSingleColumnValueHandler;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.gui.GUIFactory;
import dan.project.amabrpfl.WBModuleAmAbrPflBridge;
import dan.project.ambulant.DanAmbulant;
import dan.project.reporter.core.definition.util.DanRPaintObjectData;
import dan.shared.DanLicence;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.shared.StatPflegeRechteUtil;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.MassnahmenTerminTyp;
import dan.util.MiktionMenge;
import dan.util.MiktionUnterstuetzung;
import dan.util.MiktionVorlage;
import dan.util.Schichten;
import dan.util.TBedarfsmassnahme;
import dan.util.Tageszeit;
import dan.util.Uhr;
import dan.util.Version;
import dan.util.ZeitPeriode;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;

import de.danprodukte.amboff.database.types.BlutgasanalyseParameter;
import de.danprodukte.amboff.database.types.BlutgasanalyseValue;
import de.danprodukte.amboff.database.types.DurchfuehrungsFeldTyp;
import de.danprodukte.amboff.database.types.GeraetparameterValue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Table metadata for MASS_DURCHFUEHRUNG, which records one carried-out or planned execution of a
 * Massnahme. The validator registered here enforces the field rules on every save.
 */
public class MassnahmenDurchfuehrung extends BusinessObject implements StornierbarExtraText, Schichten, BewohnerAbhaengig, TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface, TransparanzSchaltflaeche {
    private static final ResourceBundle iResources = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.pflegedok");
    private boolean isVonPDA = false;

    /**
     * Builds the full table description: dependent tables, archive handlers, indexes, columns,
     * function columns and the validator. It is static, so it is built per call and holds no
     * per-instance state.
     */
    public static TableDescription getTableDescription() throws Exception {
	// Read rights are the union of the sub-group mappings of the care documentation tab and the
	// group work tab. The initial capacity of 2 is only a sizing hint, and addAll grows the list
	// as needed.
	ArrayList<StatPflegeRechte> readRechte = new ArrayList<StatPflegeRechte>(2);
	readRechte.addAll(StatPflegeRechteUtil.getRechteSubGroupMapping(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG));
	readRechte.addAll(StatPflegeRechteUtil.getRechteSubGroupMapping(StatPflegeRechte.TAB_GRUPPENARBEIT_DURCHFUEHRUNG));

	TableDescription table = new TableDescription("MASS_DURCHFUEHRUNG", readRechte, "pflegedok", "onlyItem.massnahmeDurchfuehrungen");
	ColumnDescription column = null;

	table.setAlias("MSDU");

	table.setCorrespondingClass(MassnahmenDurchfuehrung.class);

	// Group and first-care-person rows point back into this same table. Deleting a parent
	// execution cascades to the rows that reference it through these two columns.
	table.addDependedTable(MassnahmenDurchfuehrung.class, "MSDU_GRUPPEN_ID", false, DependendTableOnDeleteRule.CASCADE, true);
	table.addDependedTable(MassnahmenDurchfuehrung.class, "MSDU_ERSTE_PPERSON_MSDU_ID", false, DependendTableOnDeleteRule.CASCADE, true);
	table.addDependedTable(Durchfuehrung_Feld.class, "MSDF_MSDU_ID");

	DanNewFrameworkReference.getInstance().installClassicDependentTables(table);

	table.setArchivDescription(new ArchivDescription());
	// In the archive, MSDU_GRUPPEN_ID is written as the archive string of the referenced group
	// execution rather than as the raw id. It stays null when there is no group.
	table.getArchivDescription().addColumnHandlerBuilder("MSDU_GRUPPEN_ID", new ArchivColumnHandlerBuilderSingle() {
	    @Override
	    public ArchivSingleColumnHandler buildSingleColumnHandler(BusinessObject pBusinessObject, ArchivFileWriteHandler pFileHandler) throws Exception {
		MassnahmenDurchfuehrung lBO = (MassnahmenDurchfuehrung) pBusinessObject;
		String lValue = null;

		// readFallsSpalteNull is called before toArchivString. The referenced object may carry
		// only its id, and this call presumably loads the remaining columns first.
		if (lBO.getGruppenDurchfuehrung() != null)
		    lValue = lBO.getGruppenDurchfuehrung().readFallsSpalteNull().toArchivString();

		return new ArchivSingleColumnValueHandler(pBusinessObject.getMyTableDescription().getColumn("MSDU_GRUPPEN_ID").getDisplayName(), lValue, String.class, false);
	    }
	});
	// Archives the Durchfuehrung_Feld rows linked through MSDF_MSDU_ID as key/value columns, one
	// or more per field type, instead of a single column of this table.
	table.getArchivDescription().addColumnHandlerBuilder(null, new ArchivColumnHandlerBuilderKeyValue(Durchfuehrung_Feld.class, "MSDF_MSDU_ID", new String[] { "MSDF_MSDU_ID" }) {

	    @Override
	    protected List<ArchivSingleColumnHandler> buildColumns(List<BusinessObject> pGroupedBOs) {
		ArrayList<ArchivSingleColumnHandler> lArrayList = new ArrayList<ArchivSingleColumnHandler>();

		HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>> lDurchfuerhungsFelderMap = new HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>>();

		// Die Durchführungsfelder nach Typ gruppieren
		for (BusinessObject lBO : pGroupedBOs) {
		    Durchfuehrung_Feld lDurchfuehrungsFeld = (Durchfuehrung_Feld) lBO;

		    DurchfuehrungsFeldTyp lFeldTyp = lDurchfuehrungsFeld.getFeldTyp();
		    // Several field rows can share one type. Grouping them lets getValueOfFields combine
		    // all rows of a type into one value.
		    if (lDurchfuerhungsFelderMap.get(lFeldTyp) == null) {
			lDurchfuerhungsFelderMap.put(lFeldTyp, new ArrayList<Durchfuehrung_Feld>());
		    }

		    lDurchfuerhungsFelderMap.get(lFeldTyp).add(lDurchfuehrungsFeld);
		}

		// Durchführungsfelder nach Typ verarbeiten.
		for (DurchfuehrungsFeldTyp lFeldTyp : lDurchfuerhungsFelderMap.keySet()) {
		    Object lValueOfFields = Durchfuehrung_Feld.getValueOfFields(lFeldTyp, lDurchfuerhungsFelderMap.get(lFeldTyp));

		    // Bit-set values are expanded into one boolean archive column per constant of the
		    // type's bit enum, labelled "Type: Bit". For example, a type with three bit constants
		    // yields three columns.
		    if (lValueOfFields instanceof DanBit) {
			for (DurchfuehrungsFeldTyp.EnumBitNrs lBitValue : lFeldTyp.getBitClass().getEnumConstants()) {
			    boolean lBit = ((DanBit) lValueOfFields).getBit(lBitValue.getBitNr());
			    lArrayList.add(new ArchivSingleColumnValueHandler(lFeldTyp.toString() + ": " + lBitValue.toString(), lBit));
			}
		    } else {
			boolean lHTML = false;

			if (lValueOfFields instanceof BlutgasanalyseValue) {
			    // Blood gas values get their unit appended after a space when the parameter
			    // defines one, for example "7.4 unit". The unit is omitted when getEinheit is
			    // null. The value is flagged as HTML.
			    lValueOfFields = lValueOfFields.toString() + (((BlutgasanalyseParameter) lFeldTyp.getWrappedTyp()).getEinheit() == null ? "" : " " + ((BlutgasanalyseParameter) lFeldTyp.getWrappedTyp()).getEinheit());
			    lHTML = true;
			}
			// This check runs after the blood gas branch. By then a blood gas value has already
			// become a String, so it can no longer match here.
			if (lValueOfFields instanceof GeraetparameterValue) {
			    lValueOfFields = ((GeraetparameterValue) lValueOfFields).toHTMLString();
			    lHTML = true;
			}
			// The column type is taken from the runtime class of the value, so the value must not
			// be null at this point.
			lArrayList.add(new ArchivSingleColumnValueHandler(lFeldTyp.toString(), lValueOfFields, lValueOfFields.getClass(), lHTML));
		    }
		}

		return lArrayList;
	    }
	});

	// PCTFREE of 15 keeps 15 percent of each data block free for later updates to rows already
	// stored there.
	table.setPctfree(15);
	table.setSperreClass(TableDescription.SPERRE_CLASS.DURCHFUEHRUNG);

	IndexDescription ind = new IndexDescription("MSDU_MASS_IND");
	ind.addColumnName("MSDU_MASS_ID");
	table.addIndex(ind);

	ind = new IndexDescription("MSDU_PERS_IND");
	// Composite indexes on resident plus one date column (planned, done, originally planned)
	// support per-resident queries over time ranges.
	ind.addColumnName("MSDU_PERSCLIENT_ID");
	ind.addColumnName("MSDU_GEPLANT_UM");
	table.addIndex(ind);

	ind = new IndexDescription("MSDU_PERS_ERL_IND");
	ind.addColumnName("MSDU_PERSCLIENT_ID");
	ind.addColumnName("MSDU_ERLEDIGT_UM");
	table.addIndex(ind);

	ind = new IndexDescription("MSDU_PERS_ORI_IND");
	ind.addColumnName("MSDU_PERSCLIENT_ID");
	ind.addColumnName("MSDU_ORIG_GEPLANT");
	table.addIndex(ind);

	ind = new IndexDescription("MSDU_MSTE_IND");
	ind.addColumnName("MSDU_MSTE_ID");
	ind.addColumnName("MSDU_ORIG_GEPLANT");
	table.addIndex(ind);

	ind = new IndexDescription("MSDU_ENGE_IND");
	ind.addColumnName("MSDU_ENGE_ID");
	table.addIndex(ind);

	ind = new IndexDescription("MSDU_BERI_IND");
	ind.addColumnName("MSDU_BERI_ID");
	table.addIndex(ind);

	// The resident reference is the only foreign key here declared non-nullable. Measure, schedule
	// entry and the other links may be empty.
	column = new ColumnDescription("MSDU_PERSCLIENT_ID", table, false, 15, Bewohner.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MASS_ID", table, true, 15, Massnahme.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MSTE_ID", table, true, 15, MassnahmenTermin.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_GEPLANT_UM", table, true, DanDate.class, true);
	column.setZeitSpeichern(true);
	table.addColumn(column);
	// Test comparisons ignore the time part of the done-at value.
	column = new ColumnDescription("MSDU_ERLEDIGT_UM", table, true, DanDate.class, true);
	column.setZeitSpeichern(true);
	column.setIngoreTimeForTest(true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_ORIG_GEPLANT", table, true, DanDate.class, true);
	column.setZeitSpeichern(true);
	table.addColumn(column);
	// The status defaults to GEPLANT, so a new row counts as planned until it is set otherwise.
	column = new ColumnDescription("MSDU_STATUS", table, false, 1, DurchfuehrungsStatus.class, true);
	column.setDefaultValue(DurchfuehrungsStatus.GEPLANT);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_BESONDERHEIT", table, true, 254, String.class, true);
	column.setIsUnicode(true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_AUFWAND", table, true, 3, Long.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_HDZ", table, true, 30, String.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_TRBI_ID", table, true, 15, TrinkplanBilanzierung.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_VITA_ID", table, true, 15, Vitalwert.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_INJE_ID", table, true, 15, Injektionen.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_INVS_ID", table, true, 15, InkontinenzVersorgung.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_ERNA_ID", table, true, 15, Ernaehrung.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_GRUPPEN_ID", table, true, 15, MassnahmenDurchfuehrung.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_BERI_ID", table, true, 15, Bericht.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MASSNAHM_ART", table, false, 2, MassnahmeArt.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_BEDARF_MASSN", table, true, 4, TBedarfsmassnahme.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_TAGESZEIT", table, true, 1, Tageszeit.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_ENGE_ID", table, true, 15, Engel.class, true);
	column.setInReportAnzeigen(false);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_AUSSCHEIDUNG", table, true, DanBit.class, true);
	column.setInReportAnzeigen(false);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MIKT_VORLAGE", table, true, 1, MiktionVorlage.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MIKT_MENGE", table, true, 1, MiktionMenge.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MIKT_UNTERST", table, true, 1, MiktionUnterstuetzung.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MIKT_BEMERK", table, true, DanBit.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_STORNO_HDZ_1", table, true, 30, String.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_STORNO_HDZ_2", table, true, 30, String.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_ERSTE_PPERSON_MSDU_ID", table, true, 15, MassnahmenDurchfuehrung.class, true);
	table.addColumn(column);
	// The upload timestamp and the planned-assignment link exist only when the ambulant module is
	// installed. The column set therefore depends on the installation.
	if (DanAmbulant.isModuleAmbulantInstalled()) {
	    column = new ColumnDescription("MSDU_TIMESTAMP_UPLOAD", table, true, DanDate.class, true);
	    column.setZeitSpeichern(true);
	    column.setInReportAnzeigen(false);
	    table.addColumn(column);
	    WBModuleAmAbrPflBridge lBridge = DanNewFrameworkReference.getInstance().getAmAbrPflBridge();
	    // The column for MSDU_EIGP_ID comes from the ambulant billing bridge. Its target class is
	    // given only by the name "Einsaetze_geplant".
	    column = (ColumnDescription) lBridge.getColumnDescriptionForAmbulantBO("MSDU_EIGP_ID", table, true, "Einsaetze_geplant", 15, true);
	    table.addColumn(column);
	}
	column = new ColumnDescription("MSDU_SMRZ_ID", table, true, 15, Schmerz.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_BESD_ID", table, true, 15, BESD.class, true);
	// setSince marks the program version from which each column exists. Columns added later must
	// carry their own version.
	column.setSince(Version.V_4_3_0);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_UEBERGABE_KZ", table, true, Boolean.class, true);
	column.setSince(Version.V_4_3_05);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_WDBE_ID", table, true, 15, Wundbericht.class, true);
	column.setSince(Version.V_5_0_0);
	table.addColumn(column);

	// Function columns expose single bits of MSDU_AUSSCHEIDUNG. Bit 0 stands for none, 1 for
	// urine, 2 for incontinence change, 11 for firm stool and 12 for diarrhoea.
	// validateAuscheidung relies on these same bit numbers.
	table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_KEINE", table, "MSDU_AUSSCHEIDUNG", 0));
	table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_URIN", table, "MSDU_AUSSCHEIDUNG", 1));
	table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_STUHLGANG_FEST", table, "MSDU_AUSSCHEIDUNG", 11));
	table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_DURCHFALL", table, "MSDU_AUSSCHEIDUNG", 12));
	table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_INKO_WECHSEL", table, "MSDU_AUSSCHEIDUNG", 2));

	// Resolves the stored MSDU_ENGE_ID reference to a fully loaded Engel for reports. It returns
	// null when there is no reference, and also on any error after logging it.
	table.addFunctionColumn(new FunctionColumn("FUNC_COL_MSDU_ENGEL", table, 1, DanRPaintObjectData.class, "MSDU_ENGE_ID") {

	    @Override
	    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag) {
		try {
		    Engel lMsduEngel = (Engel) pBO.getValue("MSDU_ENGE_ID");

		    if (lMsduEngel == null || lMsduEngel.getId() == null)
			return null;
		    else {
			return BusinessObjectUtil.getBusinessObject(lMsduEngel.getId(), Engel.class);
		    }
		} catch (Exception e) {
		    ErrorHandling.printStackTraceOfException(e);
		    return null;
		}
	    }
	});

	// Die einzelnen Bit's in der Miktion zu den auswählbaren Bemerkungen
	// durch eine Funktionsspalte zugänglich machen
	ResourceBundle lResources = table.getResources();
	// The bundle is swapped temporarily so that the "miktion.bemerkung.<bit>" labels resolve from
	// the GUI bundle. The original bundle must be restored afterwards, or later columns would pick
	// up the wrong texts.
	table.setResources(GUIFactory.getResourceBundle());
	for (int lBit : MassnahmenDurchfuehrung.getMiktionsBemerkungsBits()) {
	    table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_MSDU_MIKT_BEMERK_" + lBit, table, "MSDU_MIKT_BEMERK", lBit, "miktion.bemerkung." + lBit));
	}
	table.setResources(lResources);

	// Validation on save. It first checks the ambulant tour lock and the rule that a done entry
	// needs a done-at time. Then it checks the medical order. Finally it branches into either the
	// touch rules or the classic rules.
	table.setValidator(new Validator<MassnahmenDurchfuehrung>() {
	    @Override
	    public void validate(DanConnection pDanConnection, TableDescription pTable, MassnahmenDurchfuehrung pBusinessObject, TransactionParameter pTransPara) throws Exception {
		if (DanAmbulant.isProgramOrAppServerActive())
		    DanNewFrameworkReference.getInstance().getAmAbrPflBridge().validateOfflineSperre(pBusinessObject, "Durchführungen, die in einer laufenden Tour geplant sind, dürfen nicht mehr geändert werden.", pDanConnection);

		MassnahmenDurchfuehrung durchfuehrung = pBusinessObject;

		// Status ERLEDIGT requires MSDU_ERLEDIGT_UM, checked regardless of where the entry came
		// from.
		if (durchfuehrung.getErledigtAmUm() == null && DurchfuehrungsStatus.ERLEDIGT.equals(durchfuehrung.getStatus()))
		    throw new DanFieldValidationException(1, "MSDU_ERLEDIGT_UM", durchfuehrung);

		validateArztlicheVerordnung(pDanConnection, durchfuehrung);

		if (durchfuehrung.isValidateTouch(pDanConnection))
		    validateTouch(durchfuehrung, pTransPara, pDanConnection);
		else
		    validateZZ2UndGruppenarbeit(durchfuehrung);
	    }

	    // A done, non-cancelled execution of a measure type that allows medical orders is rejected
	    // when a linked order is cancelled, or when the order's discontinuation date is on or
	    // before the done-at time. Entries from a PDA skip this check.
	    private void validateArztlicheVerordnung(DanConnection pDanConnection, MassnahmenDurchfuehrung pDurchfuehrung) throws Exception {
		Massnahme massnahme = pDurchfuehrung.getMassnahme();
		if (massnahme == null)
		    return;
		if (Boolean.TRUE.equals(pDurchfuehrung.getStorniert()))
		    return;
		MassnahmeArt massnahmeArt = massnahme.getMassnahmenArt();

		if (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && massnahmeArt != null && massnahmeArt.isAerztlicheVerordnungAllowed()) {
		    ArrayList<AerztlicheVerordnung> verordnungen = massnahme.filterVerordnungen(MassnahmenVerordnung.queryVerknuepfungen(massnahme, pDanConnection));

		    if (verordnungen != null && !pDurchfuehrung.isVonPDA()) {
			for (AerztlicheVerordnung verordnung : verordnungen) {
			    if ((verordnung.getAbsetzdatum() != null && pDurchfuehrung.getErledigtAmUm() != null && pDurchfuehrung.getErledigtAmUm().compareTo(verordnung.getAbsetzdatum()) >= 0) || (verordnung.getStorniert() != null && verordnung.getStorniert())) {
				throw new DanValidationException(iResources.getString("dialog.durchfuehrung.error.aerztlicheVerordnung"));
			    }
			}
		    }
		}
	    }

	    // Rules for touch entries. Both art and Bedarf type are required when there is no
	    // Massnahme. This method calls getStorniert() unboxed, so that value must not be null
	    // here.
	    private void validateTouch(MassnahmenDurchfuehrung pDurchfuehrung, TransactionParameter pTransPara, DanConnection pDanConnection) throws Exception {
		Massnahme massnahme = pDurchfuehrung.getMassnahme();
		Validation.checkNotNull(pDurchfuehrung, "MSDU_MASSNAHM_ART");
		if (massnahme == null) {
		    Validation.checkNotNull(pDurchfuehrung, "MSDU_BEDARF_MASSN");
		}

		if (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && !pDurchfuehrung.getStorniert()) {
		    validateAuscheidung(pDurchfuehrung, massnahme, pDanConnection);
		    validateMiktion(pDurchfuehrung, massnahme, pDanConnection);
		    validateWundbericht(pDurchfuehrung, massnahme, pDanConnection);
		}

		// The rights check runs only when no application server DB connection mode is active.
		if (ApplicationServerDBConnectionMode.getInstance().isNotActive()) {
		    // Rechte-Prüfung
		    pDurchfuehrung.checkRechte(massnahme);
		}

		// A done or not-done entry with a Massnahme must not be completed later than the current
		// time taken from the transaction parameters.
		if (massnahme != null && !pDurchfuehrung.getStorniert() && (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) || DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(pDurchfuehrung.getStatus()))) {
		    DanDate erledigtUm = pDurchfuehrung.getErledigtAmUm();
		    if (erledigtUm != null && erledigtUm.isGreaterThan(Uhr.getTimeDanRed(pTransPara))) {
			throw new DanRowValidationException(82, pDurchfuehrung);
		    }
		}

		if (TBedarfsmassnahme.ZUSAETZ_ANREICHUNG.equals(pDurchfuehrung.getTBedarfsmassnahme())) {
		    Validation.checkNotNull(pDurchfuehrung, "MSDU_MASS_ID");
		}

		// Nachweise zu TouchMassnahmen, für die es keinen
		// Nachweis gibt, dürfen nicht geplant werden:
		if (pDurchfuehrung.getMassnahmenTermin() != null && //
			(MassnahmenTerminTyp.TOUCH_DAUERMASSNAME.equals(pDurchfuehrung.getMassnahmenTermin().getTyp()) || (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && //
			    (MassnahmenTerminTyp.TOUCH_TAGESZEIT_OHNE_NACHWEIS.equals(pDurchfuehrung.getMassnahmenTermin().getTyp()) //
			    || MassnahmenTerminTyp.TOUCH_UHRZEIT_OHNE_NACHWEIS.equals(pDurchfuehrung.getMassnahmenTermin().getTyp()))))) {
		    throw new DanRowValidationException(115, pDurchfuehrung);
		}

		TBedarfsmassnahme bedarfMassn = pDurchfuehrung.getTBedarfsmassnahme();
		if (bedarfMassn != null) {
		    if (bedarfMassn.isTextAenderbar()) {
			Validation.checkNotNull(pDurchfuehrung, "MSDU_BESONDERHEIT");
		    }
		}

		if (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && //
			MassnahmeArt.T_BEWEGUNG.equals(pDurchfuehrung.getMassnahmenArt())) {
		    Validation.checkNotNull(pDurchfuehrung, "MSDU_BESONDERHEIT");
		}
	    }

	    // Decides whether excretion applies at all. Without a Massnahme it applies only to
	    // T_ERNAEHRUNG with TOILETTENGANG, or to INKONTINENZVERSORGUNG. With a Massnahme it
	    // applies only to T_ERNAEHRUNG flagged as excretion description, or to
	    // INKONTINENZVERSORGUNG.
	    private void validateAuscheidung(MassnahmenDurchfuehrung pDurchfuehrung, Massnahme pMassnahme, DanConnection pDanConnection) throws Exception {
		Massnahme lMassnahme = pMassnahme;
		if (lMassnahme == null) {
		    boolean pStop = true;
		    if (pDurchfuehrung.getMassnahmenArt() == MassnahmeArt.T_ERNAEHRUNG) {
			if (pDurchfuehrung.getTBedarfsmassnahme() == TBedarfsmassnahme.TOILETTENGANG) {
			    pStop = false;
			}
		    } else if (pDurchfuehrung.getMassnahmenArt() == MassnahmeArt.INKONTINENZVERSORGUNG) {
			pStop = false;
		    }
		    if (pStop) {
			return;
		    }
		} else {
		    if (lMassnahme.getMassnahmenArt() == null) {
			// A Massnahme with a null art is treated as only partly loaded and is reloaded from
			// master data before its flags are read.
			lMassnahme = (Massnahme) pDanConnection.getStammdatenQuery().getBusinessObject(lMassnahme.getId(), Massnahme.class);
		    }
		    if (lMassnahme.getMassnahmenArt() == MassnahmeArt.T_ERNAEHRUNG) {
			if (!lMassnahme.getIstAusscheidungsBeschreibung()) {
			    return;
			}
		    } else {
			if (lMassnahme.getMassnahmenArt() != MassnahmeArt.INKONTINENZVERSORGUNG) {
			    return;
			}
		    }
		}
		if (!DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus())) {
		    return;
		}

		// Ausscheidungen müssen nur bei der ersten Pflegeperson
		// angegeben werden
		if (!pDurchfuehrung.isErstePflegeperson()) {
		    return;
		}

		DanBit ausscheidung = pDurchfuehrung.getAusscheidung();

		// At least one excretion bit must be set.
		if (ausscheidung == null || ausscheidung.isAllValue(false)) {
		    throw new DanFieldValidationException(1, "MSDU_AUSSCHEIDUNG", pDurchfuehrung);
		}

		// Bit 0 ("none") excludes urine and both stool bits. Bit 2, the incontinence change, may
		// still be combined with it.
		if (ausscheidung.getBit(0) && (ausscheidung.getBit(1) || ausscheidung.getBit(11) || ausscheidung.getBit(12))) {
		    throw new DanFieldValidationException(44, "MSDU_AUSSCHEIDUNG", pDurchfuehrung);
		}

		if (ausscheidung.getBit(11) && ausscheidung.getBit(12)) {
		    // Stuhlgang fest und Durchfall dürfen nicht gleichzeitig
		    // angegeben werden
		    throw new DanFieldValidationException(44, "MSDU_AUSSCHEIDUNG", pDurchfuehrung);
		}
	    }

	    // Chooses which micturition check applies, either from the Bedarf type and art when there
	    // is no Massnahme, or from the Massnahme's art and protocol flags. Only done entries are
	    // checked.
	    private void validateMiktion(MassnahmenDurchfuehrung pDurchfuehrung, Massnahme pMassnahme, DanConnection pDanConnection) throws Exception {

		if (!DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus())) {
		    return;
		}

		Massnahme lMassnahme = pMassnahme;
		if (lMassnahme == null) {
		    MassnahmeArt lMArt = pDurchfuehrung.getMassnahmenArt();
		    if (lMArt == MassnahmeArt.T_ERNAEHRUNG) {
			if (pDurchfuehrung.getTBedarfsmassnahme() == TBedarfsmassnahme.MIKTION) {
			    validateMiktionIntern(pDurchfuehrung);
			} else if (pDurchfuehrung.getTBedarfsmassnahme() == TBedarfsmassnahme.TOILETTENGANG || pDurchfuehrung.getTBedarfsmassnahme() == TBedarfsmassnahme.INKONTINENZ) {
			    validateMiktionAusscheidung(pDurchfuehrung);
			} else if (pDurchfuehrung.getTBedarfsmassnahme() == TBedarfsmassnahme.FLUESSIGKEIT) {
			    validateMiktionAusfuhr(pDurchfuehrung);
			}
			return;
		    } else if (lMArt == MassnahmeArt.MIKTION) {
			validateMiktionIntern(pDurchfuehrung);
			return;
		    } else if (lMArt == MassnahmeArt.INKONTINENZVERSORGUNG) {
			validateMiktionAusscheidung(pDurchfuehrung);
			return;
		    } else if (lMArt == MassnahmeArt.TRINKPLAN || lMArt == MassnahmeArt.BILANZIERUNG) {
			validateMiktionAusfuhr(pDurchfuehrung);
			return;
		    } else {
			return;
		    }
		} else {
		    if (lMassnahme.getMassnahmenArt() == null) {
			lMassnahme = (Massnahme) pDanConnection.getStammdatenQuery().getBusinessObject(lMassnahme.getId(), Massnahme.class);
		    }
		    if (lMassnahme.getMassnahmenArt() == MassnahmeArt.T_ERNAEHRUNG) {
			if (lMassnahme.getIstAusscheidungsBeschreibung()) {
			    validateMiktionAusscheidung(pDurchfuehrung);
			} else if (lMassnahme.getIstMiktionsprotokoll()) {
			    validateMiktionIntern(pDurchfuehrung);
			} else if (lMassnahme.isMitAusfuhrprotokoll()) {
			    validateMiktionAusfuhr(pDurchfuehrung);
			}
		    } else if (lMassnahme.getMassnahmenArt() == MassnahmeArt.MIKTION) {
			validateMiktionIntern(pDurchfuehrung);
			return;
		    } else if (lMassnahme.getMassnahmenArt() == MassnahmeArt.INKONTINENZVERSORGUNG) {
			validateMiktionAusscheidung(pDurchfuehrung);
			return;
		    } else if (lMassnahme.getMassnahmenArt() == MassnahmeArt.TRINKPLAN || lMassnahme.getMassnahmenArt() == MassnahmeArt.BILANZIERUNG) {
			validateMiktionAusfuhr(pDurchfuehrung);
			return;
		    }
		}
	    }

	    private void validateMiktionAusscheidung(MassnahmenDurchfuehrung pDurchf) throws Exception {
		if (pDurchf.getStorniert())
		    return;
		// Miktionen werden nur bei der ersten Pflegeperson geprüft
		if (!pDurchf.isErstePflegeperson())
		    return;
		// Bei Basis-AppServer, PDA oder Touch nur prüfen, wenn eine Miktion eingegeben wurde
		if (DanProgram.BasisAppServer.isActive() || pDurchf.isVonPDA || DanLicence.isTouch()) {
		    validateMiktionBeiEingabe(pDurchf);
		} else {
		    // The required fields apply only if the resident has a micturition measure at the
		    // done-at time. Urine or diarrhoea then requires template and amount. getAusscheidung
		    // must not be null here.
		    if (Massnahme.hasMiktionsMassnahme(pDurchf.getBewohner(), pDurchf.getErledigtAmUm())) {
			DanBit lAusscheidung = pDurchf.getAusscheidung();
			if (lAusscheidung.getBit(1) || lAusscheidung.getBit(12)) {
			    validateMiktionIntern(pDurchf);
			}
			MiktionVorlage lVorlage = (MiktionVorlage) pDurchf.getValue("MSDU_MIKT_VORLAGE");
			if (lVorlage != null && lVorlage != MiktionVorlage.KEINE) {
			    InkontinenzVersorgung lInkon = pDurchf.getInkontinenzVersorgung();
			    if (lInkon == null) {
				// An empty InkontinenzVersorgung is used so that checkNotNull reports the missing
				// INVS_INAR_ID instead of failing on null.
				lInkon = new InkontinenzVersorgung();
			    }
			    Validation.checkNotNull(lInkon, "INVS_INAR_ID");
			}
		    }
		}
	    }

	    private void validateMiktionAusfuhr(MassnahmenDurchfuehrung pDurchf) throws Exception {
		if (DanProgram.BasisAppServer.isActive() || pDurchf.isVonPDA || DanLicence.isTouch()) {
		    validateMiktionBeiEingabe(pDurchf);
		} else {
		    if (pDurchf.getTrinkplanBilanzierung() != null) {
			Long lAusfuhr = pDurchf.getTrinkplanBilanzierung().getAusfuhr();
			// A non-zero output quantity combined with an active micturition measure forces the
			// full check. Otherwise the check falls back to input-only.
			if (lAusfuhr != null && lAusfuhr != 0) {
			    if (Massnahme.hasMiktionsMassnahme(pDurchf.getBewohner(), pDurchf.getErledigtAmUm())) {
				validateMiktionIntern(pDurchf);
				return;
			    }
			}
		    }

		    validateMiktionBeiEingabe(pDurchf);
		}
	    }

	    private void validateMiktionBeiEingabe(MassnahmenDurchfuehrung pDurchf) throws Exception {
		// Nur prüfen, wenn Miktions-Eintrag vorhanden ist
		if (pDurchf.hasMiktionsEingabe()) {
		    validateMiktionIntern(pDurchf);
		}
	    }

	    private void validateMiktionIntern(MassnahmenDurchfuehrung pDurchf) throws Exception {
		// Miktionen müssen nur bei der ersten Pflegeperson angegeben werden
		if (!pDurchf.isErstePflegeperson()) {
		    return;
		}
		// Template and amount are required together.
		Validation.checkNotNull(pDurchf, new String[] { "MSDU_MIKT_VORLAGE", "MSDU_MIKT_MENGE" });
	    }

	    private void validateWundbericht(MassnahmenDurchfuehrung pDurchfuehrung, Massnahme pMassnahme, DanConnection pDanConnection) throws Exception {
		if (!DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus())) {
		    return;
		}

		Massnahme lMassnahme = pMassnahme;
		if (lMassnahme != null) {
		    if (pDurchfuehrung.getWundbericht() == null) {
			if (lMassnahme.getMassnahmenArt() == null) {
			    lMassnahme = (Massnahme) pDanConnection.getStammdatenQuery().getBusinessObject(lMassnahme.getId(), Massnahme.class);
			}

			// A done entry whose Massnahme requires a wound report must reference one.
			if (lMassnahme.isWundberichtErforderlich(pDanConnection)) {
			    throw new DanFieldValidationException(1, "MSDU_WDBE_ID", pDurchfuehrung);
			}
		    }
		}
	    }

	    // Classic rules used when the entry is not a touch entry. Measure and schedule entry are
	    // mandatory except for incontinence care and micturition.
	    private void validateZZ2UndGruppenarbeit(MassnahmenDurchfuehrung pDurchfuehrung) throws Exception {
		if (pDurchfuehrung.getMassnahmenArt() != MassnahmeArt.INKONTINENZVERSORGUNG && //
			pDurchfuehrung.getMassnahmenArt() != MassnahmeArt.MIKTION) {
		    Validation.checkNotNull(pDurchfuehrung, "MSDU_MASS_ID");
		    Validation.checkNotNull(pDurchfuehrung, "MSDU_MSTE_ID");
		}

		Massnahme massnahme = pDurchfuehrung.getMassnahme();
		MassnahmenTermin termin = pDurchfuehrung.getMassnahmenTermin();

		// Rechte-Prüfung
		if (!pDurchfuehrung.isVonPDA())
		    pDurchfuehrung.checkRechte();

		if (massnahme != null) {
		    if (massnahme.getGueltigVon() == null) {
			massnahme = (Massnahme) BusinessObjectUtil.getBusinessObject(massnahme.getId(), Massnahme.class);
		    }
		    // This assumes that termin is non-null whenever massnahme is set, which the
		    // checkNotNull on MSDU_MSTE_ID above only guarantees for the other arts.
		    if (termin.getGueltigVon() == null) {
			termin = (MassnahmenTermin) BusinessObjectUtil.getBusinessObject(termin.getId(), MassnahmenTermin.class);
		    }
		    DanDate geplantUm = (DanDate) pDurchfuehrung.getValue("MSDU_GEPLANT_UM");
		    if (geplantUm != null) {
			DanDate vonGrenze = termin.getGueltigVon();
			DanDate bisGrenze = termin.getGueltigBis(massnahme);
			// The upper bound is stretched to 23:59:59 so that plans on the last valid day still
			// pass. For example, an end date of the 10th admits a plan at 18:00 on the 10th. This
			// mutates the DanDate returned by getGueltigBis.
			bisGrenze.setHour(23);
			bisGrenze.setMinute(59);
			bisGrenze.setSecond(59);
			if (vonGrenze.isGreaterThan(geplantUm)) {
			    throw new DanFieldValidationException(11, "MSDU_GEPLANT_UM", pDurchfuehrung);
			}
			if (geplantUm.isGreaterThan(bisGrenze)) {
			    throw new DanFieldValidationException(8, "MSDU_GEPLANT_UM", pDurchfuehrung);
			}
		    }

		    // Ungültigen Freiheitsentzug nicht dokumentieren
		    if (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && //
			    MassnahmeArt.FIXIERUNG.equals(pDurchfuehrung.getMassnahme().getMassnahmenArt()) && //
			    termin.getValue("MSTE_CLFE_ID") != null && ((BewohnerFreiheitsentzug) termin.getValue("MSTE_CLFE_ID")).getId() != null) {
			BewohnerFreiheitsentzug lFreiheitsentzug = BewohnerFreiheitsentzug.getBewohnerFreiheitsentzug(((BewohnerFreiheitsentzug) termin.getValue("MSTE_CLFE_ID")).getId());
			DanDate lCheck = pDurchfuehrung.getErledigtAmUm();
			DanDate lBis = lFreiheitsentzug.getGueltigBis();
			// Restraint documentation is rejected once the done-at time is past the restraint's
			// valid-until date, or when the restraint is cancelled.
			if ((lBis != null && DanUtil.compareTo(lCheck, lBis, true) > 0) || lFreiheitsentzug.getStorniert()) {
			    throw new DanRowValidationException(62, pDurchfuehrung);
			}
		    }

		    // Bei geplanten Ernährungen als
		    // Bedarfsmassnahme Text vorschreiben
		    if (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && //
			    MassnahmeArt.ERNAEHRUNG.equals(pDurchfuehrung.getMassnahme().getMassnahmenArt()) && //
			    MassnahmenTerminTyp.BEI_BEDARF.equals(termin.getTyp())) {
			Validation.checkNotNull(pDurchfuehrung, "MSDU_BESONDERHEIT");
		    }

		    if (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && //
			    MassnahmeArt.LAGERUNG.equals(pDurchfuehrung.getMassnahme().getMassnahmenArt())) {
			Validation.checkNotNull(pDurchfuehrung, "MSDU_BESONDERHEIT");
		    }
		}

		// Validierung der Ausscheidungen
		validateAuscheidung(pDurchfuehrung, massnahme, Application.getInstance().getDanConnection());

		// Validierung der Miktionen
		validateMiktion(pDurchfuehrung, massnahme, Application.getInstance().getDanConnection());
	    }
	});

	return table;
    }
}
