package dan.stammdaten.businessObjects;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.FunctionColumnDanBit;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.Validator;
import dan.database.metaData.archivierung.ArchivDescription;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderAusgewaehltesDependedFuellen;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderIgnore;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungBedarfTyp;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungKennzeichnenTyp;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungenStatusBestandTyp;
import dan.util.BestellungTyp;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.MassnahmeArt;
import dan.util.UtilTypeHandler;
import dan.util.Version;
import dan.util.versions.AerztlicheVerordnungVersion;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;

public class AerztlicheVerordnung extends BusinessObject implements Stornierbar, RIAGesamt, TransparanzSchaltflaeche,
												BusinessObject.StornoMassnahmeBeziehung, ErfasstAmVon
{
  /**
   * True if a stock correction or confirmation was delivered after pDatum. An empty order list
   * yields false.
   */
  public boolean getHasBestellungBestandskorrekturNach(DanDate pDatum)
  {
    // The flag must be set before the order list is fetched, so that the list comes back in its
    // form-calculation variant. Moving this call below the loop head would iterate the wrong list.
    setFuncColBestellungBerechnungenFuerMaske(true);
    for (Bestellung lBestellung : getAevoBestellungenBerechnungenOld().getBestellungListFuerMaske())
    {
      // Only non-cancelled stock corrections or stock confirmations count, and only if delivered
      // strictly after pDatum. Ordinary orders never make this true, and neither do corrections
      // delivered on pDatum itself or with no delivery date.
      if (!lBestellung.getStorniert()
          && (lBestellung.getTyp() == BestellungTyp.BESTANDSKORREKTUR || lBestellung.getTyp() == BestellungTyp.BESTANDSBESTAETIGUNG)
          && lBestellung.getGeliefertAm() != null && lBestellung.getGeliefertAm().isGreaterThan(pDatum))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Both the medical-orders tab right and the narcotics tab right govern access to this table. The
   * same list is passed to the table description, so changing it changes who can read the table.
   */
  public static ArrayList<StatPflegeRechte> getVerordnungRechte()
  {
    return DanUtil.<StatPflegeRechte>createArrayList(
      StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN, 
      StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_BTM
    );
  }
  

  // Table descriptor
  public static TableDescription getTableDescription() throws Exception
  {
    // Builds the metadata for the AERZ_VERORDNUNGEN table: its columns, indexes, dependent tables,
    // archive handling, function columns and refresh hook. Column names keep the AEVO prefix set
    // as the alias below.
    TableDescription table = new TableDescription("AERZ_VERORDNUNGEN", getVerordnungRechte(),
        "pflegedok", "onlyItem.aerztlicheVerordnungen");
    ColumnDescription column = null;
    table.setAlias("AEVO");
    table.setCorrespondingClass(AerztlicheVerordnung.class);
    // The table is registered as depending on itself through AEVO_ROOT_ID, so orders that point at
    // a root order are treated as its dependents.
    table.addDependedTable(AerztlicheVerordnung.class, "AEVO_ROOT_ID");
    // Each dependent table is linked by its own foreign-key column that references this table.
    table.addDependedTable(AerztlicheVerordnungTermin.class, "AETE_AEVO_ID");
    table.addDependedTable(Betaeubungsmittel.class, "BTMI_AEVO_ID");
    table.addDependedTable(Bestellung.class, "BSTL_AEVO_ID");
    table.addDependedTable(Injektionsplan.class, "INPL_AEVO_ID");
    table.addDependedTable(MassnahmenTermin.class, "MSTE_AEVO_ID");
    table.addDependedTable(MassnahmenVerordnung.class, "MSAV_AEVO_ID");
    table.addDependedTable(Wunddokumentation.class, "WDDK_AEVO_ID");
    table.addDependedTable(DispenserFach.class, "DIFA_AEVO_ID");
    
    table.setArchivDescription(new ArchivDescription());
    // During archiving the injection plans that belong to the order are filled in through
    // INPL_AEVO_ID. The flag column below is ignored there, so the archive copy does not rely on a
    // stored flag value.
    table.getArchivDescription().addColumnHandlerBuilder(null, new ArchivColumnHandlerBuilderAusgewaehltesDependedFuellen(Injektionsplan.class, "INPL_AEVO_ID", new String[] {"INPL_AEVO_ID"}));
    table.getArchivDescription().addColumnHandlerBuilder("AEVO_INJEKTIONSPLAN_KZ", new ArchivColumnHandlerBuilderIgnore());
    
    // These indexes cover the three foreign keys most used for lookups: resident, prescribing
    // doctor and discontinuing doctor.
    IndexDescription ind = new IndexDescription("AEVO_CLIENT_IND");
    ind.addColumnName("AEVO_PERSCLIENT_ID");
    table.addIndex(ind);
    ind = new IndexDescription("AEVO_ARZT_IND");
    ind.addColumnName("AEVO_VER_ARZT_ID");
    table.addIndex(ind);
    ind = new IndexDescription("AEVO_ABS_ARZT_IND");
    ind.addColumnName("AEVO_ABS_ARZT_ID");
    table.addIndex(ind);

    column = new ColumnDescription("AEVO_PERSCLIENT_ID", table, false, 15, Bewohner.class,
        "label.aerztlicheVerordnungen.bewohner");
    table.addColumn(column);
    column = new ColumnDescription("AEVO_WDVH_ID", table, true, 15, WundVerhaeltnis.class, true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_VER_ARZT_ID", table, false, 15, Arzt.class,
        "dialog.aerztlicheVerordnungen.verordnungsArzt");
    table.addColumn(column);
    // With time stored, the date keeps its time of day as well. The discontinuation date, measure
    // start, efficacy-check date and captured-at date are stored the same way.
    column = new ColumnDescription("AEVO_VER_DATUM", table, false, DanDate.class,
        "dialog.aerztlicheVerordnungen.verordnungsDatum");
    column.setZeitSpeichern(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_VER_HDZ", table, false, 30, String.class,
        "label.aerztlicheVerordnungen.verordnungsHdz");
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ABS_ARZT_ID", table, true, 15, Arzt.class,
        "dialog.aerztlicheVerordnungen.absetzArzt");
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ABS_DATUM", table, true, DanDate.class,
        "dialog.aerztlicheVerordnungen.absetzDatum");
    column.setZeitSpeichern(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ABS_HDZ", table, true, 30, String.class,
        "label.aerztlicheVerordnungen.absetzHdz");
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_VAFO_ID", table, false, 15,
        VerabreichungsForm.class, "dialog.aerztlicheVerordnungen.art");
    table.addColumn(column);
    // Free-text columns marked Unicode can hold any characters; those without the flag (for
    // example AEVO_GENERIKUM and AEVO_PZN) are not declared Unicode.
    column = new ColumnDescription("AEVO_BEZEICHNUNG", table, true, 4000, String.class,
        "dialog.aerztlicheVerordnungen.bezeichnung.short");
    column.setIsUnicode(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_MEDIKAMENT", table, false, 254, String.class, true);
    column.setIsUnicode(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ZUSATZ_INFO", table, true, 4000, String.class, true);
    column.setIsUnicode(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_WIRKSTOFF", table, true, 4000, String.class, true);
    column.setIsUnicode(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_GENERIKUM", table, true, 100, String.class, true);
    table.addColumn(column);
    // Dose columns allow 5 digits with 2 decimals, for example 123.45.
    column = new ColumnDescription("AEVO_MAX_DOSIS", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.maxDosis");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_EINZELDOSIS", table, true, 5, Double.class,
                "dialog.aerztlicheVerordnungen.einzeldosis");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_EINHEIT", table, false, 4, Einheit.class, true);
    table.addColumn(column);
    // The drop conversion and its denominator must be at least 1 when set, which rules out zero as
    // a divisor. Both columns may be null.
    column = new ColumnDescription("AEVO_TROPF_UMRECH", table, true, 5, Double.class, true);
    column.setMinimumLimit(1.0);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_TROPF_UMRECH_NENNER", table, true, 5, Double.class, true);
    column.setMinimumLimit(1.0);
    // Columns marked since 5.0.0 or 5.1.0 exist only from that schema version on, so rows from
    // earlier versions carry no value in them.
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_TROPF_GESCHW", table, true, 50, String.class, true);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_MORGEN", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.morgens");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_VORMITTAG", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.vormittags");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_MITTAG", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.mittags");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_NACHMITTAG", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.nachmittags");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ABENDS", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.abends");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_NACHTS", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.nachts");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_TAGE", table, true, DanBit.class,
        "label.aerztlicheVerordnungen.wochentage");
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ZYKLUS", table, true, 3, Long.class,
        "dialog.aerztlicheVerordnungen.tage");
    table.addColumn(column);
    column = new ColumnDescription("AEVO_INTRVAL", table, true, 3, Integer.class,
        "dialog.aerztlicheVerordnungen.intervall.stunden");
    table.addColumn(column);
    // Interval mode defaults to off, so an order is interval-based only when this flag is set.
    column = new ColumnDescription("AEVO_INTRVAL_KZ", table, false, Boolean.class, true);
    column.setDefaultValue(Boolean.FALSE);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_INTRVAL_DOSIS", table, true, 5, Double.class,
        "dialog.aerztlicheVerordnungen.intervall.dosis");
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    // Unlike the other flags, this one defaults to true.
    column = new ColumnDescription("AEVO_IN_SIGNAL_KZ", table, false, Boolean.class, true);
    column.setDefaultValue(Boolean.TRUE);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_BETAEUBMIT_KZ", table, false, Boolean.class,
        "dialog.aerztlicheVerordnungen.betaeubungsmittel");
    column.setDefaultValue(Boolean.FALSE);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_BEMERKUNG", table, true, 4000, String.class,
        "dialog.aerztlicheVerordnungen.bemerkung");
    column.setIsUnicode(true);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ERINNERUNG_AB", table, true, DanDate.class,
            "aerztlicheVerordnungen.bestand.erinnerungsdatum");
    table.addColumn(column);
    column = new ColumnDescription("AEVO_INJEKTIONSPLAN_KZ", table, false, Boolean.class, true);
    column.setDefaultValue(Boolean.FALSE);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_TAGESZEIT", table, true, DanBit.class);
    column.setInReportAnzeigen(false);
    table.addColumn(column);
    // New rows get the current order version from the version storage at the time the description
    // is built. FUNC_COL_TERMIN_TEXT reads this column as well.
    column = new ColumnDescription("AEVO_VERSION", table, true, 2, AerztlicheVerordnungVersion.class, true);
    column.setDefaultValue(UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getCurrentVersion());
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_DOSIERUNG_STAMMDATEN", table, true, 4000, String.class, true);
    column.setIsUnicode(true);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_PZN", table, true, 20, String.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_APFO_ID", table, true, 15, Applikationsform.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);

    column = new ColumnDescription("AEVO_KOERPERSCHEMA_KZ", table, true, Boolean.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_ROOT_ID", table, true, 15, AerztlicheVerordnung.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    // This column cannot be null and defaults to permanent medication.
    column = new ColumnDescription("AEVO_BEDARF", table, false, 1, AerztlicheVerordnungBedarfTyp.class, true);
    column.setSince(Version.V_5_0_0);
    column.setDefaultValue(AerztlicheVerordnungBedarfTyp.DAUERMEDIKATION);
    table.addColumn(column);

    column = new ColumnDescription("AEVO_INDIKATION", table, true, 4000, String.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_AUTO_MASS_PLAN_KZ", table, true, Boolean.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_MSDU_GEMEIN_ABZEICH_KZ", table, true, Boolean.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_PACKUNGS_ANGABEN", table, true, 254, String.class, true);
    column.setSince(Version.V_5_0_0);
    column.setIsUnicode(true);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_BESTANDSFUEHRUNG_KZ", table, true, Boolean.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_EINHEIT_BESTANDSFUEHRUNG", table, true, 4, Einheit.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_BESTAND_SCHWELLE", table, true, 10, Double.class, true);
    column.setSince(Version.V_5_0_0);
    column.setNumberOfDecimals(2);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_REICHT_BIS_SCHWELLE", table, true, 3, Long.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_MASSNAHM_ART", table, true, 2, MassnahmeArt.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_KENNZEICHNEN_FUER", table, true, 2, AerztlicheVerordnungKennzeichnenTyp.class, true);
    column.setSince(Version.V_5_0_0);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_BEGINN_MASSNAHME", table, true, DanDate.class, true);
    column.setSince(Version.V_5_0_0);
    column.setZeitSpeichern(true);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_WIRKUNGSKONTROLLE_NACH", table, true, DanDate.class, true);
    column.setSince(Version.V_5_0_0);
    column.setZeitSpeichern(true);
    table.addColumn(column);
    
    column = new ColumnDescription("AEVO_ERFASST_VON", table, true, 30, String.class, true);
    column.setSince(Version.V_5_1_0);
    table.addColumn(column);
    column = new ColumnDescription("AEVO_ERFASST_AM", table, true, DanDate.class, true);
    column.setSince(Version.V_5_1_0);
    column.setZeitSpeichern(true);
    table.addColumn(column);
    
    // one function column per bit of the time-of-day and weekday masks
    FunctionColumn lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_MORGEN", table, "AEVO_TAGESZEIT", 0);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_VORMITTAG", table, "AEVO_TAGESZEIT", 1);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_MITTAG", table, "AEVO_TAGESZEIT", 2);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_NACHMITTAG", table, "AEVO_TAGESZEIT", 3);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_ABENDS", table, "AEVO_TAGESZEIT", 4);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_NACHTS", table, "AEVO_TAGESZEIT", 5);
    table.addFunctionColumn(lFuncCol);
    
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_MONTAG", table, "AEVO_TAGE", 0);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_DIENSTAG", table, "AEVO_TAGE", 1);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_MITTWOCH", table, "AEVO_TAGE", 2);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_DONNERSTAG", table, "AEVO_TAGE", 3);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_FREITAG", table, "AEVO_TAGE", 4);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_SAMSTAG", table, "AEVO_TAGE", 5);
    table.addFunctionColumn(lFuncCol);
    lFuncCol = new FunctionColumnDanBit("FUNC_COL_AEVO_SONNTAG", table, "AEVO_TAGE", 6);
    table.addFunctionColumn(lFuncCol);


    // The schedule text depends on the weekdays, the version and the measure start, so these
    // columns are loaded whenever this column is requested.
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_TERMIN_TEXT", table, 30, String.class, new String[] {"AEVO_TAGE", "AEVO_VERSION", "AEVO_BEGINN_MASSNAHME"})
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getTerminText();
      }
    });
    
    // All stock-related function columns share one list of needed columns, so a new input to any
    // stock calculation must be added to that shared list.
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_VERBRAUCH_PRO_TAG_ANZAHL", table, 10, Double.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getVerbrauchProTagAnzahl();
      }
    });
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_REICHT_BIS_DATUM", table, 10, DanDate.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getReichtBisDatum();
      }
    });
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_BESTAND_HEUTE", table, 10, Double.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getBestandHeute();
      }
    });
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_EINHEIT_BESTAND", table, 10, Einheit.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getEinheitBestand();
      }
    });
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_BESTAND_HEUTE_AM", table, 10, DanDate.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getBestandHeuteAm();
      }
    });
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_BESTAND_WARNUNG", table, 10, String.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getBestandWarnung();
      }
    });
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_BESTELLUNG_OHNE_MENGE_WARNUNG", table, 10, String.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getBestellungOhneMengeWarnung();
      }
    });
    FunctionColumn lColumn = new FunctionColumn("FUNC_COL_STATUS_BESTAND", table, 10, AerztlicheVerordnungenStatusBestandTyp.class, sFunctionalColumnNeededColumns)
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getStatusBestand();
      }
    };
    // Stock status is declared non-null, so getStatusBestand must always return a value.
    lColumn.setCanBeNull(false);
    table.addFunctionColumn(lColumn);
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_VAFO_BEZ", table, 10, String.class, new String[] {"AEVO_VAFO_ID"})
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getVafoBezeichnung();
      }
    });
    // An empty dependency list means no extra columns are loaded for the doctor's name with title.
    // It has to be resolved from data the object can reach on its own.
    table.addFunctionColumn(new FunctionColumn("FUNC_COL_VER_ARZT_MIT_TITEL",table, 10, String.class, new String[] {})
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((AerztlicheVerordnung)pBusinessObject).getVerordnungsArztMitTitel();
      }
    });
    
    table.setValidator(new Validator()
    {
      // After every refresh, the values that are not stored as columns (end date, end-after flags,
      // check flag and previous-discontinued flag) are copied into form fields under these keys,
      // so that the form shows values computed from the freshly loaded state. Objects of other
      // types are left unchanged.
      public void postRefresh(BusinessObject pBusinessObject)
      {
        if(pBusinessObject instanceof AerztlicheVerordnung)
        {
          AerztlicheVerordnung lAerztlicheVerordnung = (AerztlicheVerordnung)pBusinessObject;
          lAerztlicheVerordnung.setMDate("endetMitTerminDatum", lAerztlicheVerordnung.getEndetMitTerminDatum());
          lAerztlicheVerordnung.setMBool("endetMitTerminNachDatum", lAerztlicheVerordnung.getEndetMitTerminNachDatum());
          lAerztlicheVerordnung.setMBool("endetMitTerminNachTage", lAerztlicheVerordnung.getEndetMitTerminNachTage());
          lAerztlicheVerordnung.setMBool("nkaGeprueft", lAerztlicheVerordnung.getNkaGeprueft()); 
          lAerztlicheVerordnung.setMBool("vorherigeAbgesetzt", lAerztlicheVerordnung.getVorherigeAbgesetzt());
        }
      }
    });
    
    return table;
  }

}
