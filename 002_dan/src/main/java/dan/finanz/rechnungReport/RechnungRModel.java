/*
 * Builds a one-row report model for a single invoice (Rechnung) and computes every cell once, in
 * the constructor. setValues takes the invoice's positions through a chain of removal and merge
 * steps. Which steps run depends on the ambulant switch, the cost-bearer kind and the invoice
 * version from the shared RechnungQueryCache. The results go into sub-models (header, resident,
 * payment target, debit/credit, remarks, months) and plain values. setValueAt and getValueAt store
 * cells in two maps keyed by column index, or read and write them on the invoice for business
 * object columns. The static merge and removal helpers are public so other code can reuse them;
 * when asked to merge without cloning, they change the position objects they keep.
 */
package dan.finanz.rechnungReport;

import dan.application.Application;
import dan.controlling.DanFactory;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.systemproperties.customids.CustomID135824;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.danReport.model.AbstractRModel;
import dan.danReport.model.BusinessObjectColumn;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRModelDefImplementation;
import dan.danReport.model.DanRModelWizard;
import dan.database.StammdatenQueryHandler;
import dan.database.batch.abrechnung.Abrechnung;
import dan.database.batch.abrechnung.Leistungsplanung;
import dan.database.batch.abrechnung.PflegeartCacheInterface;
import dan.database.metaData.ColumnDescription;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.framework.DanNewFrameworkReference;
import dan.project.amabr.WBModuleAmAbrBridge;
import dan.project.ambulant.DanAmbulant;
import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BudgetPosition;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.Rentenstelle;
import dan.stammdaten.businessObjects.RentenstellenBeziehung;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.Veraenderungsgrund;
import dan.stammdaten.businessObjects.util.AusbildungsumlageImEEE;
import dan.util.DanDate;
import dan.util.DanNumberFormat;
import dan.util.DanObject;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Report model with one row for one invoice; any failure while the values are built is rethrown by
 * forwardException with the invoice's details attached.
 */
public class RechnungRModel implements DanRModelWizard {

  /**
   * Used as both the name and the second identifier argument of the model definition built in
   * getModelDefinition.
   */
  public static final String RECHNUNG_MODEL = "RECHNUNG_MODEL";

  /**
   * Source of the labels (credit, invoice amount, own share, debit, co-payment, remaining
   * entitlement) and of the error template used in forwardException.
   */
  private static final ResourceBundle iResources = ResourceBundle
      .getBundle("dan.resources.abrechnung");

  /**
   * Unique column names of the flexible columns; each is also passed as the last constructor
   * argument of its DanRFlexibleColumnDef.
   */
  public static final String RECHNUNGSBETRAG_TEXT = "RECHNUNGSBETRAG_TEXT";
  public static final String RECG_GESAMT_SUMME_ABS = "RECG_GESAMT_SUMME_ABS";
  public static final String RECHNUNG_VERBLEIBT_IM_HEIM = "RECHNUNG_VERBLEIBT_IM_HEIM";
  public static final String RECG_KOSTENTRAEGER_DB_TAG = "RECG_KOSTENTRAEGER_DB_TAG";
  public static final String RECG_GESAMT_ZUZAHLUNG_SUMME = "RECG_GESAMT_ZUZAHLUNG_SUMME";
  public static final String RECG_BUDGET_TEXT = "RECG_BUDGET_TEXT";
  public static final String RECG_ARZT_BETRIEBST_GENEHMIGUNG = "RECG_ARZT_BETRIEBST_GENEHMIGUNG";
  public static final String RECG_LNW_BEZ = "RECG_LNW_BEZ";

  /**
   * Column name that getModelDefinition adds, and setValues fills, only while CustomID135824 is
   * active.
   */
  public static final String RECHNUNGSLAUF = "RECHNUNGSLAUF";

  /**
   * The fixed indexes 0 to 11 match the order of the first twelve addColumnDef calls in
   * getModelDefinition; any column inserted before them shifts every index. Later columns are
   * looked up by name instead.
   */
  private static final int COL_HEADER = 0;

  private static final int COL_BEWOHNER = 1;

  private static final int COL_ZAHLUNGSZIEL = 2;

  private static final int COL_LASTSCHRIFT = 3;

  private static final int COL_BEMERKUNG = 4;

  private static final int COL_RESTANSPRUCH = 5;

  private static final int COL_ORIGINAL_AN = 6;

  private static final int COL_BLEIBT_IM_HEIM = 7;

  private static final int COL_RECHNUNGSBETRAG = 8;

  private static final int COL_SUMME_ABS = 9;

  private static final int COL_KOSTENTRAEGER = 10;

  private static final int COL_SUMME_ZUZAHLUNG = 11;

  /**
   * Loads the resident's insurance and social office relations in readBeziehungsDaten and is
   * passed to GutLastschriftRModel.
   */
  private StammdatenQueryHandler stammdatenQuery;

  /**
   * Created on first use by getSum or getSumAcc and shared by both, so aggregate results are
   * reused across calls.
   */
  private HashMap iAggregatFunctionCache;

  /**
   * Supplied by the caller and shared with the sub-models; it provides the Kostenaufteilung used
   * for every version check, plus recipients, budgets and resident data.
   */
  private RechnungQueryCache iCache;

  private Rechnung iRechnung;

  private DanRModelDef iModelDef;

  /**
   * Sub-models keyed by column index; getValueAt reads this map only for columns whose class is
   * DanRModel.class.
   */
  HashMap<Long, DanRModel> iDanRModel = new HashMap<Long, DanRModel>();

  /**
   * All other cell values that are not business object columns, keyed by column index.
   */
  HashMap<Long, Object> iOtherValue = new HashMap<Long, Object>();

  /**
   * Number of copies; only stored and returned here, and defaults to one.
   */
  private int iAnzahlKopien = 1;

  /**
   * Reset to zero at the start of setValues and increased by createGgfZuzahlungsPositionen by each
   * negated co-payment. It therefore holds minus the sum of the co-payments that were split off.
   */
  private Money iGesamteZuzahlungssumme;

  /**
   * All cells are computed here, eagerly; the fields must be assigned before init because
   * setValues reads iCache, iModelDef and iRechnung.
   */
  public RechnungRModel(DanRModelDef pModelDef, Rechnung pRechnung,
      boolean pIsBewerber, boolean pIsPrintFehlermeldungen,
      RechnungQueryCache pCache) throws Exception {
    stammdatenQuery = DanFactory.getStammdatenQueryHandler(Application
        .getInstance().getDanConnection());
    iCache = pCache;
    iModelDef = pModelDef;
    iRechnung = pRechnung;
    // Runs setValues; any exception is turned into a DanException carrying the invoice's number,
    // resident, recipient and period.
    init(pIsBewerber, pIsPrintFehlermeldungen);
  }

  /**
   * The first twelve columns must stay in this order because the COL_ constants point at them.
   * Optional columns (approved prescriptions in ambulant mode, invoice run with CustomID135824)
   * are appended after the fixed ones so they never shift those indexes.
   */
  public static DanRModelDef getModelDefinition() throws Exception {

    DanRModelDefImplementation lModelDef = new DanRModelDefImplementation(
        RECHNUNG_MODEL, RECHNUNG_MODEL, true);

    lModelDef.addColumnDef(RechnungHeaderRModel.getHeaderModelDef());

    lModelDef.addColumnDef(BewohnerRModel.getBewohnerModelDef());

    lModelDef.addColumnDef(ZahlungszielRModel.getZahlungszielModelDef());

    lModelDef.addColumnDef(GutLastschriftRModel.getGutLastschriftModelDef());

    lModelDef.addColumnDef(SingleTextFieldRModel
        .getSingleTextFieldModelDef("BEMERKUNG_SELBSTZAHLER_MODEL"));

    lModelDef.addColumnDef(SingleTextFieldRModel
        .getSingleTextFieldModelDef("RESTANSPRUCH_KURZZEIT"));

    lModelDef.addColumnDef(SingleTextFieldRModel
        .getSingleTextFieldModelDef("ORIGINAL_AN"));

    DanRFlexibleColumnDef lColumn = null;

    lColumn = new DanRFlexibleColumnDef(RECHNUNG_VERBLEIBT_IM_HEIM,
        Boolean.class, true, 20, null, RECHNUNG_VERBLEIBT_IM_HEIM);
    lModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef(RECHNUNGSBETRAG_TEXT, String.class,
        true, 20, null, RECHNUNGSBETRAG_TEXT);
    lModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef(RECG_GESAMT_SUMME_ABS, Money.class,
        true, 20, null, RECG_GESAMT_SUMME_ABS);
    lModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef(RECG_KOSTENTRAEGER_DB_TAG,
        String.class, true, 20, null, RECG_KOSTENTRAEGER_DB_TAG);
    lModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef(RECG_GESAMT_ZUZAHLUNG_SUMME,
        Money.class, true, 20, null, RECG_GESAMT_ZUZAHLUNG_SUMME);
    lModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef(RECG_BUDGET_TEXT, String.class, true,
        20, null, RECG_BUDGET_TEXT);
    lModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef(RECG_ARZT_BETRIEBST_GENEHMIGUNG,
        String.class, true, 200, null, RECG_ARZT_BETRIEBST_GENEHMIGUNG);
    lModelDef.addColumnDef(lColumn);

    lColumn = new DanRFlexibleColumnDef(RECG_LNW_BEZ, String.class, true, 200,
        null, RECG_LNW_BEZ);
    lModelDef.addColumnDef(lColumn);

    // A second single-text remark column, found by name; setValues and setValuesFussSelbstzahler
    // write the same remark into both this column and COL_BEMERKUNG.
    lModelDef.addColumnDef(SingleTextFieldRModel
        .getSingleTextFieldModelDef("BEMERKUNG_MODEL"));

    lModelDef.addColumnDef(RechnungsMonateRModel.getRechnungsMonateModelDef());

    if (DanAmbulant.isActive()) {
      lModelDef.addColumnDef(GenehmigteVerordnungenRModel
          .getGenehmigteVerordnungenModelDef());
    }

    if (CustomID135824.isAktive()) {

      lColumn = new DanRFlexibleColumnDef(RECHNUNGSLAUF, String.class, true,
          100, null, RECHNUNGSLAUF);
      lModelDef.addColumnDef(lColumn);

    }

    // The invoice's own business object columns come last; getValueAt and setValueAt read and
    // write them directly on iRechnung instead of the maps.
    lModelDef.addBusinessObjectColumns(Rechnung.class);

    return lModelDef;
  }

  /**
   * Looks the column up by its name rather than COL_BEWOHNER; the row is always 0 because the
   * model has at most one row.
   */
  public BewohnerRModel getBewohnerRModel() throws Exception {
    int indexColBewohner = getModelDef().getColumnIndex("BEWOHNER_MODEL");
    return (BewohnerRModel) getValueAt(0, indexColBewohner);
  }

  public RechnungHeaderRModel getRechnungHeaderRModel() throws Exception {
    int indexColHeader = getModelDef().getColumnIndex("HEADER_MODEL");
    return (RechnungHeaderRModel) getValueAt(0, indexColHeader);
  }

  /**
   * Uses the fixed index; no model is stored here when the invoice has no getAbbuchenVon, see
   * setValueGutLastschrift.
   */
  public GutLastschriftRModel getGutLastschriftRModel() throws Exception {
    return (GutLastschriftRModel) getValueAt(0,
        RechnungRModel.COL_LASTSCHRIFT);
  }

  public Rechnung getRechnung() {
    return iRechnung;
  }

  /**
   * Separates computing from error reporting, so every failure in setValues passes through
   * forwardException, which always throws.
   */
  private void init(boolean pIsBewerber, boolean pIsPrintFehlermeldungen)
      throws Exception {
    try {
      setValues(pIsBewerber, pIsPrintFehlermeldungen);
    }
    catch (Exception ex) {
      forwardException(ex);
    }
  }

  /**
   * Debug helper that writes a heading and each position's debug string to standard error.
   */
  private void printPositionen(ArrayList<RechnungsPosition> pPositionen,
      String pUeberschrift) {
    System.err.println(getClass().getSimpleName() + " " + pUeberschrift);
    for (RechnungsPosition position : pPositionen) {
      System.err.println("   " + position.toStringDebug());
    }
  }

  /**
   * Order matters: positions are first reduced and merged, then grouped per resident, and only
   * then are the totals and sub-models built from the final list. The Zuzahlung total must be
   * reset before createGgfZuzahlungsPositionen adds to it.
   */
  private void setValues(boolean pIsBewerber, boolean pIsPrintFehlermeldungen)
      throws Exception {
    iGesamteZuzahlungssumme = Money.createMoneyMitBetragNull();
    RechnungHeaderRModel headerModel;
    BewohnerRModel bewohnerModel;
    Bewohner bewohner;
    ZahlungszielRModel zahlZielModel;
    SingleTextFieldRModel bemerkModel;
    ArrayList<RechnungsPosition> rechnungsPositionen;
    DanDate zahlungsziel;
    Money summe;
    Person originalEmpf;
    SingleTextFieldRModel originalAnModel;
    String rechnungsbetragText;
    KostentraegerArt kArt = iRechnung.getKostentraegerArt();

    // The header model receives the invoice itself, not the reduced position list built below.
    headerModel = new RechnungHeaderRModel((DanRModelDef) iModelDef
        .getColumnDef(COL_HEADER), iRechnung, pIsBewerber,
        pIsPrintFehlermeldungen, iCache);
    setValueAt(headerModel, 0, COL_HEADER);

    // From here on each step returns a new list that replaces this variable; the invoice's own
    // list object is not reassigned.
    rechnungsPositionen = iRechnung.getRechnungsPositionen();

    if (CustomID135824.isAktive()) {
      Rechnung.setModelValueRechnungslauf(this, RECHNUNGSLAUF, iRechnung);
    }

    // Runs in stationary mode for every version, and in ambulant mode only from version 2 on.
    if (!DanAmbulant.isActive()
        || iRechnung.isVersion2oderGroesser(iCache.getKostenaufteilung())) {
      // doppelte Kostenaufteilungen und die pkvs nicht bezahlten Leistungen entfernen
      rechnungsPositionen = removeDuplicateKostenaufteilung(
          rechnungsPositionen, iCache);

      rechnungsPositionen = removePKVSNichtBezahlte(rechnungsPositionen,
          iCache, false, iCache.getAusbildungsumlageImEEE());

      // Older versions merge Anteil positions per month with clones; version 2 and later merge
      // adjacent premium positions and then give Anteil clones the sort number of their matching
      // stationary position.
      if (!iRechnung.isVersion2oderGroesser(iCache.getKostenaufteilung())) {
        rechnungsPositionen = zusammenfassung(rechnungsPositionen,
            Leistungsplanung.SORTIER_NR_ANTEILE, true, true, true);
      }
      else {
        rechnungsPositionen = zusammenfassungPremiumAbrechnung(
            rechnungsPositionen);
        rechnungsPositionen = cloneAndChangeAnteilsSortierNr(
            rechnungsPositionen);
      }
    }

    // bei PK-Rechnung Zimmerkostenstellen und Pflegepauschalen zusammenfassen
    if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(kArt)) {
      // The positions here are clones from this call, so the following Pflegepauschale merge
      // without cloning changes clones, not the invoice's positions; the third argument applies
      // the same-month rule to all room positions from version 2 on.
      rechnungsPositionen = zusammenfassungZimmerKostenstellen(
          rechnungsPositionen, true,
          iRechnung.isVersion2oderGroesser(iCache.getKostenaufteilung()));
      rechnungsPositionen = zusammenfassung(rechnungsPositionen,
          Leistungsplanung.SORTIER_NR_PFLEGEPAUSCHALE, false, true, false);
    }
    else {
      // Splitting off co-payments fills iGesamteZuzahlungssumme; versions below 2 then also merge
      // room cost-centre positions and positions across months.
      rechnungsPositionen = createGgfZuzahlungsPositionen(rechnungsPositionen);
      if (!iRechnung.isVersion2oderGroesser(iCache.getKostenaufteilung())) {
        rechnungsPositionen = fasseGgfRechnungspositionenZusammen(
            iRechnung, rechnungsPositionen, false);
      }
    }

    if (!DanAmbulant.isActive()
        && iRechnung.isVersion2oderGroesser(iCache.getKostenaufteilung())) {
      // Only stationary version 2 and later; it stores the resolved recipient in
      // REPO_ANTEIL_EMPF_ID of each Anteil position.
      loadAndSetAnteilEmpfaenger(rechnungsPositionen);
    }

    // In ambulant mode, surcharges are merged only for cost bearers other than Pflegekasse and
    // Krankenkasse.
    if (DanAmbulant.isActive()
        && !KostentraegerArt.createPflegekasseKostentraegerArt().equals(kArt)
        && !KostentraegerArt.createKrankenkasseKostentraegerArt().equals(kArt)) {
      rechnungsPositionen = DanNewFrameworkReference.getInstance()
          .getAmAbrBridge().fasseGgfZuschlaegeZusammen(rechnungsPositionen);
    }

    if (DanAmbulant.isActive()) {
      rechnungsPositionen = DanNewFrameworkReference.getInstance()
          .getAmAbrBridge().showAusbildungszuschlaegeJeRechnungsposition(
              rechnungsPositionen);
    }

    bewohner = iRechnung.getBewohnerNICHTSammelrechnung();

    // Bei einer Sammelrechnung gibt es verschiedene Bewohner, bei Einzelrechnung
    // ist nur der individuelle Bewohner vorhanden
    HashMap positionenProBewohner = RechnungRModel.gruppiereProBewohner(
        rechnungsPositionen, iRechnung, bewohner);

    // One resident entry for a single invoice, or one per grouped resident id, reloaded from the
    // cache, when the invoice is a collective invoice or the cache reports a running number.
    ArrayList bewohnerListe = getBewohnerInfosSorted(positionenProBewohner,
        bewohner, iCache);

    // Gets the final, reduced positions grouped per resident; getRechnungsbetragText and
    // setValuesFussSelbstzahler read Kurzzeit amounts from this model.
    bewohnerModel = new BewohnerRModel((DanRModelDef) iModelDef
        .getColumnDef(COL_BEWOHNER), iRechnung, bewohnerListe,
        positionenProBewohner, iCache);
    setValueAt(bewohnerModel, 0, COL_BEWOHNER);

    // Bestimme den Rechnungsbetragstext
    summe = iRechnung.getGesamtSumme();
    // The text is chosen before the sign is removed, because it depends on the sign: a total of
    // -120 selects the credit label while the absolute-sum column gets 120.
    rechnungsbetragText = getRechnungsbetragText(summe, bewohnerModel);

    // The amount column always shows the absolute value; the label alone tells credit from
    // invoice.
    if (summe.isNegativ()) {
      summe = summe.negate();
    }

    setValueAt(rechnungsbetragText, 0, RechnungRModel.COL_RECHNUNGSBETRAG);

    setValueAt(summe, 0, RechnungRModel.COL_SUMME_ABS);

    // An empty string, not a zero amount, is shown when no co-payment was split off.
    if (iGesamteZuzahlungssumme.isNull()) {
      setValueAt("", 0, RechnungRModel.COL_SUMME_ZUZAHLUNG);
    }
    else {
      setValueAt(iGesamteZuzahlungssumme.toStringOhneWaehrung(), 0,
          RechnungRModel.COL_SUMME_ZUZAHLUNG);
    }

    setValueAt(kArt.getDatabaseTag(), 0, RechnungRModel.COL_KOSTENTRAEGER);

    // The payment target gets its own model only without a debit source; with a debit source the
    // date is passed into the debit/credit model instead.
    zahlungsziel = iRechnung.getZahlungszielDatum(true, iCache);
    if (zahlungsziel != null && iRechnung.getAbbuchenVon() == null) {
      zahlZielModel = new ZahlungszielRModel(
          (DanRModelDef) iModelDef.getColumnDef(COL_ZAHLUNGSZIEL), zahlungsziel);
      setValueAt(zahlZielModel, 0, COL_ZAHLUNGSZIEL);
    }

    setValueGutLastschrift(bewohner, zahlungsziel);

    // Footer values for self-payers: remark for versions below 5, stays-in-home flag and remaining
    // Kurzzeit entitlement.
    if (KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(kArt)) {
      setValuesFussSelbstzahler(bewohner, bewohnerModel);
    }

    // From version 5 on the remark comes from the invoice, for every cost bearer; older versions
    // take it from the resident, and only for self-payers.
    if (iRechnung.isVersion5oderGroesser(iCache.getKostenaufteilung())) {
      String lBemerkung = iRechnung.getBemerkung();
      if (lBemerkung != null) {
        bemerkModel = new SingleTextFieldRModel(
            (DanRModelDef) iModelDef.getColumnDef(COL_BEMERKUNG), lBemerkung);
        setValueAt(bemerkModel, 0, COL_BEMERKUNG);
        int lColumnIndex = iModelDef.getColumnIndex("BEMERKUNG_MODEL");
        bemerkModel = new SingleTextFieldRModel(
            (DanRModelDef) iModelDef.getColumnDef(lColumnIndex), lBemerkung);
        setValueAt(bemerkModel, 0, lColumnIndex);
      }
    }

    originalEmpf = iRechnung.getOriginalEmpfaenger();
    if (originalEmpf != null) {
      originalAnModel = new SingleTextFieldRModel(
          (DanRModelDef) iModelDef.getColumnDef(COL_ORIGINAL_AN),
          originalEmpf.toStringOriginalEmpfaenger(""));
      setValueAt(originalAnModel, 0, COL_ORIGINAL_AN);
    }

    // Null for cost-bearer kinds without budgets; see getBudgetText.
    setValueAt(getBudgetText(iRechnung, iCache, false), 0, getModelDef()
        .getColumnIndex(RECG_BUDGET_TEXT));
    setValueAt(iRechnung.getVerordnungnrArztBetrNr(), 0, getModelDef()
        .getColumnIndex(RECG_ARZT_BETRIEBST_GENEHMIGUNG));

    if (DanAmbulant.isActive()) {
      int lColumnIndex = getModelDef().getColumnIndex(
          "GENEHMIGTE_VERORDNUNGEN_MODEL");

      setValueAt(
          new GenehmigteVerordnungenRModel((DanRModelDef) getModelDef()
              .getColumnDef(lColumnIndex), iRechnung), 0, lColumnIndex);

    }

    setValueAt(iRechnung.getLnwBez(), 0, getModelDef().getColumnIndex(RECG_LNW_BEZ));

    // The months model is built from the reduced positions and only for single-resident invoices
    // of version 2 or later.
    if ((iRechnung.isVersion2oderGroesser(iCache.getKostenaufteilung()))
        && !iRechnung.isSammelrechnung()) {
      int lColumnIndex = getModelDef().getColumnIndex(
          "RECHNUNGS_MONATE_MODEL");
      RechnungsMonateRModel lMonateModel = new RechnungsMonateRModel(
          (DanRModelDef) getModelDef().getColumnDef(lColumnIndex),
          rechnungsPositionen, iRechnung, iRechnung
              .getBewohnerNICHTSammelrechnung(), iCache, bewohnerModel);

      setValueAt(lMonateModel, 0, lColumnIndex);
    }
  }

  /**
   * Groups the Anteil positions by recipient id so each recipient is fetched from the cache once;
   * a recipient shared by five positions is loaded once and set five times.
   */
  private void loadAndSetAnteilEmpfaenger(
      ArrayList<RechnungsPosition> pRechnungsPositionen) throws Exception {
    Map<Long, List<RechnungsPosition>> lMap = pRechnungsPositionen
        .stream()
        .filter(
            pPosition -> pPosition.getAnteilEmpfaenger() != null)
        .collect(
            Collectors
                .groupingBy((pPosition) -> pPosition.getAnteilEmpfaenger()
                    .getId()));

    if (!lMap.keySet().isEmpty()) {
      for (Long lID : lMap.keySet()) {
        Person lEmpfaenger = iCache.getEmpfaenger(new Person(lID));
        lMap.get(lID).forEach(
            (pPosition) -> pPosition.setValue("REPO_ANTEIL_EMPF_ID",
                lEmpfaenger));
      }
    }
  }

  /**
   * Merges consecutive positions of the same service, resident, label and month. The grouping key
   * also holds the count for monthly units, or the unit and unit price for other units. Example:
   * two daily positions, days 1–10 and 11–20, 10 × 80 each, become one position, days 1–20, 20 ×
   * 80, with both totals added. The output keeps the original order, found through the positions'
   * indexes in the input.
   */
  public static ArrayList<RechnungsPosition> zusammenfassungPremiumAbrechnung(
      ArrayList<RechnungsPosition> pRechnungsPositionen) {
    HashMap<Long, RechnungsPosition> lAngepassteMap = new HashMap<Long, RechnungsPosition>();

    Map<String, List<RechnungsPosition>> lMap = pRechnungsPositionen
        .stream()
        .collect(
            Collectors
                .groupingBy((pPosition) -> pPosition.getLeistung().getId()
                    + "#"
                    + pPosition.getBewohner().getId()
                    + "#"
                    + pPosition.getBezeichnung()
                    + "#"
                    + pPosition.getGueltigVon()
                        .toMonthYearNonDelimiterString()
                    + (Einheit.MONAT.equals(pPosition.getEinheit())
                        ? "#A"
                        + pPosition.getAnzahl()
                        : "#" + pPosition.getEinheit() + "#P"
                            + pPosition.getBetrag())));

    for (List<RechnungsPosition> lPositionList : lMap.values()) {

      // A position alone in its group is kept as the same object, not a clone.
      if (lPositionList.size() == 1) {

        lAngepassteMap.put(
            (long) pRechnungsPositionen.indexOf(lPositionList.get(0)),
            lPositionList.get(0));
      }
      else {

        // Positionen nun nach ihrem Gueltig-von-Datum sortieren, aufsteigend
        lPositionList.sort(Comparator
            .comparing(RechnungsPosition::getGueltigVon));

        // Sorting by start date lets each position be compared only with the last kept one; a
        // position extends it when it starts the day after it ends and both counts are whole
        // numbers.
        RechnungsPosition lPreviousPosition = null;
        for (RechnungsPosition lPosition : lPositionList) {
          if (lPreviousPosition != null
              && lPreviousPosition.getGueltigBis().getNextDay()
                  .equals(lPosition.getGueltigVon())
              && lPosition.getAnzahl().longValue() == lPosition.getAnzahl()
                  .doubleValue()) {
            // direkt aneinander anschliessende Positionen zusammenfassen

            lPreviousPosition.setGueltigBis(lPosition.getGueltigBis());
            // Monthly units add the amount, so a month split into two parts with 100 and 50
            // becomes one part with 150; other units add the count instead.
            if (Einheit.MONAT.equals(lPreviousPosition.getEinheit())) {
              lPreviousPosition.setBetrag(lPreviousPosition.getBetrag().add(
                  lPosition.getBetrag()));
            }
            else {
              lPreviousPosition.setAnzahl(new Double(lPreviousPosition
                  .getAnzahl().doubleValue()
                  + lPosition.getAnzahl().doubleValue()));
            }
            lPreviousPosition.setGesamtSumme(lPreviousPosition.getGesamtSumme()
                .add(lPosition.getGesamtSumme()));
          }
          else {

            // auf zum naechsten Paar
            RechnungsPosition lClonePosition = getClone(lPosition);
            if (lPosition.getAnzahl().longValue() == lPosition.getAnzahl()
                .doubleValue()) {
              lPreviousPosition = lClonePosition;
            }
            lAngepassteMap.put((long) pRechnungsPositionen.indexOf(lPosition),
                lClonePosition);
          }
        }
      }

    }
    // Map keys are original indexes, so sorting them restores input order; merged positions have
    // no key of their own and drop out.
    ArrayList<RechnungsPosition> lReturnList = new ArrayList<RechnungsPosition>();

    ArrayList<Long> lList = new ArrayList<Long>(lAngepassteMap.keySet());
    lList.sort(Comparator.naturalOrder());

    for (Long lKey : lList) {
      lReturnList.add(lAngepassteMap.get(lKey));
    }

    return lReturnList;
  }

  /**
   * Every position is cloned; for Anteil positions that are neither care services nor training
   * levies, the clone takes the sort number of a position with the same service and resident and
   * no Anteil recipient. The last such match in the list wins.
   */
  private ArrayList<RechnungsPosition> cloneAndChangeAnteilsSortierNr(
      ArrayList<RechnungsPosition> rechnungsPositionen) {
    ArrayList<RechnungsPosition> lArrayList = new ArrayList<RechnungsPosition>();

    for (RechnungsPosition lPosition : rechnungsPositionen) {
      RechnungsPosition lClone = getClone(lPosition);
      if (!Leistungstyp.createTypPflegeleistung().equals(
          lPosition.getLeistung().getLeistungstyp())
          && !Leistungstyp.createTypAusbildungsumlage().equals(
              lPosition.getLeistung().getLeistungstyp())
          && lPosition.getAnteilEmpfaenger() != null) {
        // wir haben Leistungen, die anteilsfaehig sind. Falls wir die passende stationaere Leistung finden, ordnen wir unserer
        // neuen Kopie auch die gleiche Sortiernummer wie jener zu, damit alles in einen Block kommt.
        for (RechnungsPosition lPosition2 : rechnungsPositionen) {
          if (lPosition2.getAnteilEmpfaenger() == null
              && lPosition2.getLeistung().equals(lPosition.getLeistung()) && lPosition2.getBewohner().equals(lPosition.getBewohner())) {
            lClone.setSortierNr(lPosition2.getSortierNr());
          }
        }
      }
      lArrayList.add(lClone);
    }

    return lArrayList;
  }

  /**
   * Same as the five-argument form, with care services always kept.
   */
  public static ArrayList<RechnungsPosition> removePKVSNichtBezahlte(
      List<RechnungsPosition> pRechnungsPositionen,
      PflegeartCacheInterface pCache, boolean pImmer,
      AusbildungsumlageImEEE pAusbildungImEEE) throws Exception {
    return removePKVSNichtBezahlte(pRechnungsPositionen, pCache, pImmer,
        pAusbildungImEEE, false);
  }

  /**
   * Positionen werden je Bewohner, Leistung und Monat gruppiert. Ergibt die Summe einer Gruppe 0, werden deren Positionen aus den
   * Rechnungpositionen entfernt, sofern es sich nicht um Pflegeleistungen handelt.
   *
   * @param pImmer
   *          Pruefung immer durchfuehren, auch wenn es keine Pflegekassen-Rechnung mit vollstationaeren Positionen ist
   * @param pEntfernePflegeleistung
   *          auch Pflegeleistungen entfernen
   */
  public static ArrayList<RechnungsPosition> removePKVSNichtBezahlte(
      List<RechnungsPosition> pRechnungsPositionen,
      PflegeartCacheInterface pCache, boolean pImmer,
      AusbildungsumlageImEEE pAusbildungImEEE, boolean pEntfernePflegeleistung)
      throws Exception {
    // Works on a copy, so the caller's list is never shortened.
    ArrayList<RechnungsPosition> lArrayList = new ArrayList<RechnungsPosition>(
        pRechnungsPositionen);
    // Unless pImmer is set, the list comes back unchanged unless the first position's cost-bearer
    // kind is Pflegekasse and at least one position is fully stationary; this reads element 0, so
    // the list must not be empty then.
    if (!pImmer) {
      if (!KostentraegerArt.createPflegekasseKostentraegerArt().equals(
          pRechnungsPositionen.get(0).getKostentraegerArt())) {
        return lArrayList;
      }
      if (!pRechnungsPositionen.stream().anyMatch(
          lPosition -> lPosition.isVollstationaer(pCache))) {
        // es gibt keine vollstationaere Positionen, also auch keine nicht bezahlte
        return lArrayList;
      }
    }

    // Groups per resident, service and month (ambulant: remuneration group instead of service);
    // info positions are left out, so they are never removed here.
    HashMap<String, HashMap<Boolean, ArrayList<RechnungsPosition>>> lAuswertungsMap = createAuswertungsMap(
        pRechnungsPositionen, pCache);

    for (String lLeistungsKey : lAuswertungsMap.keySet()) {
      HashMap<Boolean, ArrayList<RechnungsPosition>> lHashMap = lAuswertungsMap
          .get(lLeistungsKey);

      // Anteil and non-Anteil positions of a group are summed together.
      List<RechnungsPosition> lList = lHashMap.values().stream().flatMap(
          Collection::stream).collect(Collectors.toList());

      Money lSumme = lList.stream().map(RechnungsPosition::getGesamtSumme)
          .reduce(Money.createMoneyMitBetragNull(),
              (pMoney1, pMoney2) -> pMoney1.add(pMoney2));
      // A zero-sum group counts as pure offsetting entries: +50 and -50 for one service in one
      // month are both removed. Care-service groups, and training-levy groups inside the EEE, stay
      // unless pEntfernePflegeleistung is set; only the group's first position decides.
      if (lSumme.isNull()) {
        if (pEntfernePflegeleistung
            || (!(Leistungstyp.createTypPflegeleistung().equals(lList.get(0).getLeistung().getLeistungstyp())
                || (pAusbildungImEEE.isAusbildungsumlageImEEE(lList.get(0))
                    && Leistungstyp.createTypAusbildungsumlage().equals(
                        lList.get(0).getLeistung().getLeistungstyp()))))) {
          // die Summe ist 0, also sind alle Eintraege nur Ausgleichsbuchungen
          // und diese loeschen wir nun
          lList.forEach((lPosition) -> lArrayList.remove(lPosition));
        }
      }

    }
    return lArrayList;
  }

  /**
   * Returns the names of the budgets charged by the invoice, sorted and joined with ", ". It
   * returns null for cost bearers other than Pflegekasse, Beihilfe and Sonstige. In stationary
   * mode it also returns null when no position is day care, unless pShowBudgetImmer is set. When
   * no budget remains, the result is an empty string.
   */
  public static String getBudgetText(Rechnung pRechnung, RechnungQueryCache pCache, boolean pShowBudgetImmer)
      throws Exception {
    if (!KostentraegerArt.createPflegekasseKostentraegerArt().equals(pRechnung.getKostentraegerArt())
        && !KostentraegerArt.createBeihilfeKostentraegerArt().equals(pRechnung.getKostentraegerArt())
        && !KostentraegerArt.createSonstigeKostentraegerArt().equals(pRechnung.getKostentraegerArt())) {
      return null;
    }

    if (!DanAmbulant.isActive() && !pRechnung.getRechnungsPositionen().stream().anyMatch((lPos) -> {
      Pflegeart lPflegeart = lPos.getLeistung().getPflegeart();
      return lPflegeart != null && Boolean.TRUE.equals(lPflegeart.getIstTagespflege());
    })) {
      if (!pShowBudgetImmer) {
        return null;
      }
    }
    List<BudgetPosition> lBudgetPositionen = new ArrayList<>();

    // An unsaved invoice has no stored budget positions, so they are taken from its positions,
    // keeping only those linked to an invoice position.
    if (pRechnung.getId() == null) {
      // Rechnung ist neu und nicht gespeichert
      for (RechnungsPosition lPosition : pRechnung.getRechnungsPositionen()) {
        if (lPosition.getBudgetPosition() != null) {
          lBudgetPositionen.addAll(lPosition.getBudgetPosition().stream().filter((lPos) -> lPos.getRechnungsPosition() != null)
              .collect(Collectors.toList()));
        }
      }
    }
    else {
      lBudgetPositionen = BudgetPosition.queryBudgetPositionenForRechnung(pRechnung);
    }

    // Besides grouping by budget id, the lambda stores the resident budget into BUPO_CLBU_ID of
    // each budget position; checked exceptions are wrapped because lambdas cannot throw them.
    Map<Long, List<BudgetPosition>> lMap = lBudgetPositionen.stream().collect(Collectors.groupingBy((lPos) -> {
      try {
        lPos.setValue("BUPO_CLBU_ID", lPos.getBewohnerBudget().readFallsSpalteNull());
        return lPos.getBewohnerBudget().getBudget().getId();
      }
      catch (Exception lEx) {
        throw new DanWrappedRunTimeException(lEx);
      }
    }));
    ArrayList<Long> lBudgetIds = new ArrayList<Long>();

    // With pShowBudgetImmer, a budget whose positions add to zero, such as +30 and -30, is left
    // out.
    if (pShowBudgetImmer) {
      // nur Budgets anzeigen, deren Positionen in der Summe nicht 0 ergeben
      for (Long lID : lMap.keySet()) {

        Money lSumme = lMap.get(lID).stream().map(BudgetPosition::getBetrag)
            .reduce(Money.createMoneyMitBetragNull(),
                (pMoney1, pMoney2) -> pMoney1.add(pMoney2));
        if (!lSumme.isNull()) {
          lBudgetIds.add(lID);
        }
      }
    }
    else {
      lBudgetIds.addAll(lMap.keySet());
    }
    String lBudget = lBudgetIds.stream().map((pID) -> {
      try {
        return pCache.getBudget(pID).toString();
      }
      catch (Exception lEx) {
        throw new DanWrappedRunTimeException(lEx);
      }
    }).sorted(DanUtil.comparingString(Function.<String>identity(), true)).collect(Collectors.joining(", "));

    return lBudget;
  }

  /**
   * Entfernt Positionen, die sich mit ihren Anteilspositionen gegenseitig aufheben, sowie ggf. ausgeglichene Stornopositionen.
   *
   * @param pRechnungsPositionen
   *          ArrayList mit allen RechnungsPositionen
   * @return neue Liste ohne die entfernten RechnungsPositionen
   */
  public static ArrayList<RechnungsPosition> removeDuplicateKostenaufteilung(
      ArrayList<RechnungsPosition> pRechnungsPositionen,
      PflegeartCacheInterface pCache) throws Exception {

    // First step: non-Anteil duplicates that cancel out against the Anteil positions of the same
    // resident, service and month are removed together with those Anteile.
    ArrayList<RechnungsPosition> lRemovePositionList = findPositionenToRemove(
        createAuswertungsMap(pRechnungsPositionen, pCache));

    ArrayList<RechnungsPosition> lNewPositionen = removePositionen(
        pRechnungsPositionen, lRemovePositionList);

    // Second step, only with CustomID5182: reversal positions are matched against the list already
    // reduced by step one.
    if (CustomID5182.isAktive()) {
      // Stornopositionen entfernen, die durch passende Positionen (einzeln oder in Kombination) ausgeglichen werden
      lRemovePositionList = findTeilstornopositionenMitAusgeglichendenPositionen(
          lNewPositionen);

      return removePositionen(lNewPositionen, lRemovePositionList);
    }
    else {
      return lNewPositionen;
    }
  }

  /**
   * Keeps input order; the lookup uses equals, so a position equal to a listed one is dropped too,
   * not only the same object.
   */
  private static ArrayList<RechnungsPosition> removePositionen(
      ArrayList<RechnungsPosition> pRechnungsPositionen,
      ArrayList<RechnungsPosition> lRemovePositionList) {
    ArrayList<RechnungsPosition> lNewPositionen = new ArrayList<RechnungsPosition>(
        pRechnungsPositionen.size());
    for (int i = 0; i < pRechnungsPositionen.size(); i++) {
      RechnungsPosition lPosition = pRechnungsPositionen.get(i);
      if (!lRemovePositionList.contains(lPosition)) {
        lNewPositionen.add(lPosition);
      }
    }
    return lNewPositionen;
  }

  /**
   * For each reversal position, candidates are non-reversal positions with the same service,
   * resident and month that are not yet marked. The first candidate whose total is the exact
   * negative removes both. Otherwise a subset of candidates is searched: a reversal of -90 with
   * candidates 30 and 60 removes all three.
   */
  private static ArrayList<RechnungsPosition> findTeilstornopositionenMitAusgeglichendenPositionen(
      ArrayList<RechnungsPosition> pRechnungsPositionen) {

    ArrayList<RechnungsPosition> lRemovePositionList = new ArrayList<RechnungsPosition>();

    for (int i = 0; i < pRechnungsPositionen.size(); i++) {
      RechnungsPosition lPosition = pRechnungsPositionen.get(i);
      if (lPosition.isStornoPosition()) {
        boolean lRemoved = false;
        List<RechnungsPosition> lMatchingPositions = findeUebereinstimmendePositionen(
            pRechnungsPositionen, lPosition);
        // nur Positionen abgleichen, die noch nicht in
        // einem 0-Paar drin sind!
        lMatchingPositions.removeAll(lRemovePositionList);
        for (RechnungsPosition lMatchingPos : lMatchingPositions) {
          if (lMatchingPos.getGesamtSumme().negate().equals(lPosition.getGesamtSumme())) {
            lRemovePositionList.add(lPosition);
            lRemovePositionList.add(lMatchingPos);
            lRemoved = true; // wir brechen die Suche ab
            break;
          }
        }
        if (!lRemoved) {
          // Kombination mehrerer Positionen suchen, die die Stornoposition ausgleicht
          List<RechnungsPosition> lMatchingKombination = findMatchingKombination(
              lMatchingPositions, lPosition);
          if (!lMatchingKombination.isEmpty()) {
            lRemovePositionList.add(lPosition);
            lRemovePositionList.addAll(lMatchingKombination);
          }
        }
      }
    }
    return lRemovePositionList;
  }

  /**
   * The target is the reversal's own total; a subset matches when the negation of its sum equals
   * it.
   */
  private static List<RechnungsPosition> findMatchingKombination(List<RechnungsPosition> pMatchingPositions,
      RechnungsPosition pPosition) {
    return rekursiverKombinationsfinder(pMatchingPositions, pPosition.getGesamtSumme(), 0,
        new ArrayList<RechnungsPosition>());

  }

  /**
   * Depth-first search over subsets in index order that returns the first hit. For candidates 30,
   * 50, 60 and target -90, it tries {30}, {30,50}, {30,50,60} and then {30,60}, which matches. The
   * work grows with 2 to the number of candidates, and the result is an empty list when nothing
   * matches.
   */
  private static List<RechnungsPosition> rekursiverKombinationsfinder(List<RechnungsPosition> pMatchingPositions,
      Money pZielBetrag, int pStartIndex, List<RechnungsPosition> pAktuelleKombination) {
    // pAktuelleKombination ist die bisher aufgebaute Teilmenge der Rekursion.

    for (int i = pStartIndex; i < pMatchingPositions.size(); i++) {
      // man haengt die naechste Position an und sucht rekursiv mit den folgenden Positionen weiter
      List<RechnungsPosition> lNeueKombination = Stream
          .concat(pAktuelleKombination.stream(), Stream.of(pMatchingPositions.get(i)))
          .collect(Collectors.toList());

      Money lBetragAktuelleKombination = lNeueKombination.stream().map(RechnungsPosition::getGesamtSumme)
          .reduce(Money.createMoneyMitBetragNull(),
              (pMoney1, pMoney2) -> pMoney1.add(pMoney2));
      if (lBetragAktuelleKombination.negate().equals(pZielBetrag)) {
        return lNeueKombination;
      }
      List<RechnungsPosition> lErgebnisList = rekursiverKombinationsfinder(pMatchingPositions, pZielBetrag, i + 1, lNeueKombination);
      if (!lErgebnisList.isEmpty()) {
        return lErgebnisList;
      }
    }

    return new ArrayList<RechnungsPosition>();

  }

  /**
   * Resident ids are compared with DanUtil.equals and only the start date's month is checked.
   */
  public static List<RechnungsPosition> findeUebereinstimmendePositionen(
      List<RechnungsPosition> pRechnungsPositionen, RechnungsPosition pPosition) {
    // Sucht Positionen ohne Storno mit gleicher Leistung und gleichem Bewohner, deren Gueltigkeit im gleichen Monat wie pPosition liegt.
    List<RechnungsPosition> matchingPositions = new ArrayList<RechnungsPosition>();

    for (RechnungsPosition position : pRechnungsPositionen) {
      if (!position.isStornoPosition()
          && position.getLeistung().equals(pPosition.getLeistung())
          && DanUtil.equals(position.getBewohnerId(), pPosition.getBewohnerId())
          && DanDate.isGleicherMonat(position.getGueltigVon(), pPosition.getGueltigVon())) {
        matchingPositions.add(position);
      }
    }
    return matchingPositions;
  }

  /**
   * Unlike findeUebereinstimmendePositionen, the resident is not compared, and the unit amount
   * from getBetrag is compared rather than the total.
   */
  private static List<RechnungsPosition> findeKleinerBetragPositionen(List<RechnungsPosition> pRechnungsPositionen,
      RechnungsPosition pPosition) {
    // Sucht Positionen ohne Storno mit gleicher Leistung im gleichen Monat wie pPosition und kleinerem Betrag.
    List<RechnungsPosition> kleinerPositionList = new ArrayList<RechnungsPosition>();

    for (RechnungsPosition position : pRechnungsPositionen) {
      if (!position.isStornoPosition()
          && position.getLeistung().equals(pPosition.getLeistung())
          && DanDate.isGleicherMonat(position.getGueltigVon(), pPosition.getGueltigVon())
          && position.getBetrag().isSmallerThan(pPosition.getBetrag())) {
        kleinerPositionList.add(position);
      }
    }
    return kleinerPositionList;
  }

  /**
   * Builds the map used by both removal passes: the outer key is resident, service and month of
   * the start date; the inner key is TRUE for Anteil positions and FALSE for others. Input order
   * is kept within each list.
   */
  private static HashMap<String, HashMap<Boolean, ArrayList<RechnungsPosition>>> createAuswertungsMap(
      List<RechnungsPosition> pRechnungsPositionen,
      PflegeartCacheInterface pCache) throws Exception {
    HashMap<String, HashMap<Boolean, ArrayList<RechnungsPosition>>> lHashMap = new HashMap<String, HashMap<Boolean, ArrayList<RechnungsPosition>>>();

    WBModuleAmAbrBridge lAmAbrBridge = DanNewFrameworkReference.getInstance()
        .getAmAbrBridge();

    for (int i = 0; i < pRechnungsPositionen.size(); i++) {

      RechnungsPosition lPosition = pRechnungsPositionen.get(i);
      if (!lPosition.getIsInfoPosition()) {
        String lKey = lPosition.getBewohnerId() + "#" + lPosition.getLeistung().getId() + "#"
            + lPosition.getGueltigVon().toMonthYearString();

        if (DanAmbulant.isActive()) {
          lKey = lPosition.getBewohnerId() + "#"
              + lAmAbrBridge.getVerguetungsgruppe(lPosition, pCache)
              + "#" + lPosition.getGueltigVon().toMonthYearString();
        }

        if (!lHashMap.containsKey(lKey)) {

          lHashMap.put(lKey, new HashMap<Boolean, ArrayList<RechnungsPosition>>());
        }

        // Stationary mode recognises Anteile by their sort number; ambulant mode asks the bridge
        // instead.
        Boolean lAnteil = DanUtil.equals(Leistungsplanung.SORTIER_NR_ANTEILE, lPosition.getSortierNr());
        if (DanAmbulant.isActive()) {
          lAnteil = lAmAbrBridge.isAnteilsLeistung(lPosition);
        }

        HashMap<Boolean, ArrayList<RechnungsPosition>> lHashMap2 = lHashMap.get(lKey);
        if (!lHashMap2.containsKey(lAnteil)) {
          lHashMap2.put(lAnteil, new ArrayList<RechnungsPosition>());
        }
        lHashMap2.get(lAnteil).add(lPosition);
      }
    }
    return lHashMap;
  }

  /**
   * Only keys that have both Anteil and non-Anteil positions are checked. First, repeated
   * non-Anteil positions are offset against all Anteile. Then repeated non-reversal Anteile are
   * offset against the reversal Anteile only. This changes the inner map's TRUE list in place.
   */
  private static ArrayList<RechnungsPosition> findPositionenToRemove(
      HashMap<String, HashMap<Boolean, ArrayList<RechnungsPosition>>> pHashMap) {
    ArrayList<RechnungsPosition> lRemovePositionList = new ArrayList<RechnungsPosition>();
    for (String lID : pHashMap.keySet()) {
      HashMap<Boolean, ArrayList<RechnungsPosition>> lLeistungsMap = pHashMap.get(lID);
      // Positionen vergleichen. Sobald es Anteile gibt, haben wir einen Doppeleintrag

      if (lLeistungsMap.containsKey(Boolean.TRUE) && lLeistungsMap.containsKey(Boolean.FALSE)) {

        ArrayList<RechnungsPosition> lDuplicates = getDuplicates(lLeistungsMap.get(Boolean.FALSE));
        findPositionenToRemoveInternal(lRemovePositionList, lLeistungsMap, lDuplicates);

        // doppelte Anteile nur gegen Stornopositionen verrechnen
        lDuplicates = getDuplicates(lLeistungsMap.get(Boolean.TRUE));
        // Without repeated Anteile, the second pass for this key is skipped.
        if (lDuplicates.isEmpty()) {
          continue;
        }
        // stornos raus
        for (RechnungsPosition lPosition : new ArrayList<RechnungsPosition>(lDuplicates)) {
          if (lPosition.getStornoVon() != null) {
            lDuplicates.remove(lPosition);
          }
        }
        // unter den Anteilen nur die Stornopositionen behalten
        for (RechnungsPosition lPosition : new ArrayList<RechnungsPosition>(lLeistungsMap.get(Boolean.TRUE))) {
          if (lPosition.getStornoVon() == null) {
            lLeistungsMap.get(Boolean.TRUE).remove(lPosition);
          }
        }
        findPositionenToRemoveInternal(lRemovePositionList, lLeistungsMap, lDuplicates);
      }
    }
    return lRemovePositionList;

  }

  /**
   * For each duplicate, all distinct Anteile still in the list are summed; when the duplicate
   * cancels them, as with 100 against -60 and -40, all three are marked and removed from their
   * lists. Later duplicates therefore see fewer Anteile. Any duplicates left are then tried
   * together.
   */
  private static void findPositionenToRemoveInternal(
      ArrayList<RechnungsPosition> pRemovePositionList,
      HashMap<Boolean, ArrayList<RechnungsPosition>> pLeistungsMap,
      ArrayList<RechnungsPosition> pDuplicates) {
    if (!pDuplicates.isEmpty()) {
      for (RechnungsPosition lPosition : new ArrayList<RechnungsPosition>(pDuplicates)) {
        Money lAnteilSumme = Money.createMoneyMitBetragNull();

        ArrayList<RechnungsPosition> lAnteileList = pLeistungsMap.get(Boolean.TRUE);

        // gleiche Anteile duerfen nur einmal gezaehlt werden
        ArrayList<RechnungsPosition> lBeachteteAnteileList = new ArrayList<RechnungsPosition>();

        for (RechnungsPosition lAnteil : lAnteileList) {
          if (!isPositionInList(lAnteil, lBeachteteAnteileList)) {
            lAnteilSumme = lAnteilSumme.add(lAnteil.getGesamtSumme());
            lBeachteteAnteileList.add(lAnteil);
          }
        }

        Money lDuplicateSumme = Money.createMoneyMitBetragNull();
        // Duplikate sind betragsidentisch, daher zaehlt nur die einzelne Position.
        lDuplicateSumme = lDuplicateSumme.add(lPosition.getGesamtSumme());

        // Duplikat und Anteile heben sich gegenseitig auf
        if (lDuplicateSumme.add(lAnteilSumme).equals(Money.createMoneyMitBetragNull())) {
          pRemovePositionList.add(lPosition);
          pDuplicates.remove(lPosition);

          // zugehoerige Anteile ebenfalls entfernen
          pRemovePositionList.addAll(lBeachteteAnteileList);
          lAnteileList.removeAll(lBeachteteAnteileList);

        }

      }
      // restliche Duplikate gemeinsam mit den Anteilen verrechnen
      if (!pDuplicates.isEmpty()) {
        // Tried first with equal duplicates counted once, then with every duplicate counted.
        findPositionenZusammen(pRemovePositionList, pLeistungsMap, pDuplicates, false);
        findPositionenZusammen(pRemovePositionList, pLeistungsMap, pDuplicates, true);
      }
    }
  }

  /**
   * Sums all distinct Anteile and the duplicates, counting equal duplicates once unless
   * pAllowPositionDuplikat is set. If the total is zero, everything involved is marked and the
   * search repeats on what is left. Example: duplicates 50 and 50 with Anteil -100 fail when
   * counted once (-50) but cancel when both count. Recursion stops when no duplicates remain or
   * the total is not zero.
   */
  private static void findPositionenZusammen(
      ArrayList<RechnungsPosition> pRemovePositionList,
      HashMap<Boolean, ArrayList<RechnungsPosition>> pLeistungsMap,
      ArrayList<RechnungsPosition> pDuplicates,
      boolean pAllowPositionDuplikat) {
    if (pDuplicates.isEmpty()) {
      return;
    }

    Money lAnteilSumme = Money.createMoneyMitBetragNull();

    ArrayList<RechnungsPosition> lAnteileList = pLeistungsMap.get(Boolean.TRUE);

    // gleiche Anteile duerfen nur einmal gezaehlt werden
    ArrayList<RechnungsPosition> lBeachteteAnteileList = new ArrayList<RechnungsPosition>();

    for (RechnungsPosition lAnteil : lAnteileList) {
      if (!isPositionInList(lAnteil, lBeachteteAnteileList)) {
        lAnteilSumme = lAnteilSumme.add(lAnteil.getGesamtSumme());
        lBeachteteAnteileList.add(lAnteil);
      }
    }

    Money lDuplicateSumme = Money.createMoneyMitBetragNull();
    ArrayList<RechnungsPosition> lBeachteteDuplicateList = new ArrayList<RechnungsPosition>();
    for (RechnungsPosition lPosition : pDuplicates) {
      if (!pAllowPositionDuplikat && isPositionInList(lPosition, lBeachteteDuplicateList)) {
        continue;
      }
      lDuplicateSumme = lDuplicateSumme.add(lPosition.getGesamtSumme());
      lBeachteteDuplicateList.add(lPosition);
    }

    if (lDuplicateSumme.add(lAnteilSumme).equals(Money.createMoneyMitBetragNull())) {
      pRemovePositionList.addAll(lBeachteteDuplicateList);
      pDuplicates.removeAll(lBeachteteDuplicateList);

      pRemovePositionList.addAll(lBeachteteAnteileList);
      lAnteileList.removeAll(lBeachteteAnteileList);
      // mit den verbliebenen Positionen erneut suchen
      findPositionenZusammen(pRemovePositionList, pLeistungsMap, pDuplicates, pAllowPositionDuplikat);
    }
  }

  /**
   * Matches on the same object, or on Abrechnung.isEqual together with the same label and the same
   * value in REPO_ANTEIL_EMPF_ID.
   */
  private static boolean isPositionInList(RechnungsPosition pPosition, ArrayList<RechnungsPosition> pOtherList) {

    for (RechnungsPosition lPositionOther : pOtherList) {
      if (pPosition == lPositionOther
          || (Abrechnung.isEqual(pPosition, lPositionOther)
              && DanUtil.equals(pPosition.getBezeichnung(), lPositionOther.getBezeichnung())
              && DanUtil.equals((Object) pPosition.getValue("REPO_ANTEIL_EMPF_ID"),
                  (Object) lPositionOther.getValue("REPO_ANTEIL_EMPF_ID")))) {
        return true;
      }
    }
    return false;
  }

  /**
   * The first occurrence is never returned: for three matching positions A, B, C the result is B
   * and C.
   */
  public static ArrayList<RechnungsPosition> getDuplicates(List<RechnungsPosition> pPositionList) {
    ArrayList<RechnungsPosition> lDuplicateList = new ArrayList<RechnungsPosition>();
    ArrayList<RechnungsPosition> lOtherList = new ArrayList<RechnungsPosition>();

    for (RechnungsPosition lPosition : pPositionList) {
      if (isPositionInList(lPosition, lOtherList)) {
        lDuplicateList.add(lPosition);
      }
      lOtherList.add(lPosition);
    }
    return lDuplicateList;
  }

  /**
   * A negative total gives the credit label. A single-resident invoice whose Kurzzeit own share
   * exactly equals the total gives the own-share label: 250 against 250. Every other case,
   * including a zero total, keeps the invoice-amount label.
   */
  private String getRechnungsbetragText(Money pSumme,
      BewohnerRModel pBewohnerModel)
      throws Exception {
    String rechnungsbetragText;
    if (pSumme.isNegativ()) {
      rechnungsbetragText = iResources
          .getString("rechnungRModel.gutschrift");
    }
    else {
      rechnungsbetragText = iResources.getString("rechnungRModel.rechnungsbetrag");
      if (iRechnung.isSammelrechnung()) {
        // bei Sammelrechnungen bleibt es beim Rechnungsbetrag
      }
      else {
        Money eigenanteil = pBewohnerModel.getSummeEigenanteilKurzzeit(0);
        if (eigenanteil != null && !eigenanteil.isNull()) {
          if (eigenanteil.subtract(pSumme).isNull()) {
            rechnungsbetragText = iResources.getString("rechnungRModel.eigenanteil");
          }
        }
      }
    }
    return rechnungsbetragText;
  }

  /**
   * Reads only from the resident and the resident model; the Kurzzeit amounts come from row 0 of
   * the resident model.
   */
  private void setValuesFussSelbstzahler(Bewohner pBewohner,
      BewohnerRModel pBewohnerModel) throws Exception {
    // Bemerkung
    SingleTextFieldRModel bemerkModel;

    // Version 5 and later take the remark from the invoice in setValues instead.
    if (!iRechnung.isVersion5oderGroesser(iCache.getKostenaufteilung())) {
      String bemerkung = pBewohner.getBemerkungSelbstzahlerrechnung();
      if (bemerkung != null) {
        bemerkModel = new SingleTextFieldRModel((DanRModelDef) iModelDef
            .getColumnDef(COL_BEMERKUNG), bemerkung);
        setValueAt(bemerkModel, 0, COL_BEMERKUNG);
        int lColumnIndex = iModelDef.getColumnIndex("BEMERKUNG_MODEL");
        bemerkModel = new SingleTextFieldRModel((DanRModelDef) iModelDef
            .getColumnDef(lColumnIndex), bemerkung);
        setValueAt(bemerkModel, 0, lColumnIndex);
      }
    }

    Boolean isBleibtImHeim = pBewohner.getRechnungVerbleibtImHeim();
    if (isBleibtImHeim != null) {
      setValueAt(isBleibtImHeim, 0, COL_BLEIBT_IM_HEIM);
    }

    // The remaining entitlement is written into the template by replacing the placeholder with the
    // amount formatted by DanNumberFormat.moneyFormatMitPunkt.
    Money restanspruchKurzzeit = pBewohnerModel.getRestanspruchKurzzeit(0);
    if (restanspruchKurzzeit != null) {
      String text = iResources.getString("rechnungRModel.restanspruch");
      text = text.replace("<restanspruch>", DanNumberFormat
          .moneyFormatMitPunkt(restanspruchKurzzeit));
      SingleTextFieldRModel restModel = new SingleTextFieldRModel(
          (DanRModelDef) iModelDef.getColumnDef(COL_RESTANSPRUCH), text);
      setValueAt(restModel, 0, COL_RESTANSPRUCH);
    }
  }

  /**
   * Does nothing without a debit source; a total of zero or more is worded as a direct debit, a
   * negative total as a credit.
   */
  private void setValueGutLastschrift(Bewohner pBewohner,
      DanDate pZahlungszielDatum) throws Exception {
    if (iRechnung.getAbbuchenVon() == null) {
      return;
    }
    Money gesamtSumme = iRechnung.getGesamtSumme();
    String lGutLastSchrift = null;
    if (!gesamtSumme.isNegativ()) {
      lGutLastSchrift = iResources.getString("rechnungRModel.lastschrift");
    }
    else {
      lGutLastSchrift = iResources.getString("rechnungRModel.gutschreiben");
    }
    if (lGutLastSchrift != null) {
      GutLastschriftRModel lastModel = new GutLastschriftRModel(
          (DanRModelDef) iModelDef.getColumnDef(COL_LASTSCHRIFT), iRechnung,
          pZahlungszielDatum, pBewohner, lGutLastSchrift, stammdatenQuery);
      setValueAt(lastModel, 0, COL_LASTSCHRIFT);
    }
  }

  /**
   * Wird gerufen, um eine Liste von Rechnungspositionen zusammenzufassen
   *
   * @param pRechnung
   * @param rechnungsPositionen
   * @param pAusDTAGestartet
   *          bei true muessen auch die Zuzahlungen uebereinstimmen
   */
  public static ArrayList fasseGgfRechnungspositionenZusammen(Rechnung pRechnung, ArrayList rechnungsPositionen,
      boolean pAusDTAGestartet) {

    // With pAusDTAGestartet true nothing is cloned here, so the merges below change the position
    // objects the caller passed in.
    if (!pAusDTAGestartet) {
      rechnungsPositionen = zusammenfassungZimmerKostenstellen(
          rechnungsPositionen, true, false);
    }

    rechnungsPositionen = zusammenfassungPflegepauschalenUndEigenanteile(
        rechnungsPositionen, false, true);

    // Liegt die Rechnung in nur einem Abrechnungsmonat, werden die
    // Rechnungspositionen nicht weiter zusammengefasst
    if (DanDate.isGleicherMonat(pRechnung.getGueltigVon(), pRechnung
        .getGueltigBis())) {
      return rechnungsPositionen;
    }

    // Positions from several months are merged when resident, service number, label, unit amount,
    // change-reason kind and tax are equal. Example: 31 × 80 in one month and 28 × 80 in the next
    // become one position with count 59, whose period spans both months.
    ArrayList newPositionen = new ArrayList(rechnungsPositionen.size());

    for (int i = 0; i < rechnungsPositionen.size(); i++) {
      RechnungsPosition position = (RechnungsPosition) rechnungsPositionen
          .get(i);
      boolean gefunden = false;
      for (int k = 0; k < newPositionen.size(); k++) {
        RechnungsPosition newPosition = (RechnungsPosition) newPositionen
            .get(k);
        if (position.getBewohnerId().equals(newPosition.getBewohnerId())
            && position.getLeistungsNummer().equals(
                newPosition.getLeistungsNummer())
            && position.getBezeichnung().equals(newPosition.getBezeichnung())
            && position.getBetrag().equals(newPosition.getBetrag())
            && isEqualVeraenderungsgrundArt(position, newPosition)
            && isRechnungSteuerGleich(position, newPosition)) {
          if (pAusDTAGestartet) {
            // Zuzahlungen müssen übereinstimmen
            if (!DanUtil.equals(position.getZuzahlung(), newPosition
                .getZuzahlung())) {
              // Moves on to the next kept entry, so a position can still join a later one with the
              // same co-payment.
              continue;
            }
          }
          gefunden = true;
          double neueAnzahl = position.getAnzahl() + newPosition.getAnzahl();
          newPosition.setAnzahl(new Double(neueAnzahl));
          newPosition.setGesamtSumme(position.getGesamtSumme().add(
              newPosition.getGesamtSumme()));

          if (newPosition.getGueltigVon().isGreaterThan(position.getGueltigVon())) {
            newPosition.setGueltigVon(position.getGueltigVon());
          }

          // The Kurzzeit remainders are taken from whichever position ends later, because they
          // describe the state at the end.
          if (position.getGueltigBis().isGreaterThan(newPosition.getGueltigBis())) {
            newPosition.setGueltigBis(position.getGueltigBis());
            if (position.getRestanspruchKurzzeit() != null) {
              newPosition.setRestanspruchKurzzeit(position
                  .getRestanspruchKurzzeit());
            }
            if (position.getRestanspruchKurzzeitTage() != null) {
              newPosition.setRestanspruchKurzzeitTage(position
                  .getRestanspruchKurzzeitTage());
            }
          }
          break;
        }
      }
      if (!gefunden) {
        newPositionen.add(position);
      }

    }

    return newPositionen;
  }

  /**
   * Both null gives true and one null gives false. Two unsaved taxes with rates compare by rate.
   * Other unsaved cases print a stack trace and then fall back to equals, as do saved taxes.
   */
  private static boolean isRechnungSteuerGleich(RechnungsPosition pPosition1,
      RechnungsPosition pPosition2) {
    RechnungsSteuer steuer1 = pPosition1.getRechnungsSteuer();
    RechnungsSteuer steuer2 = pPosition2.getRechnungsSteuer();

    if (steuer1 == null) {
      if (steuer2 == null) {
        return true;
      }
      return false;
    }
    if (steuer2 == null) {
      return false;
    }

    if (steuer1.getId() == null) {
      if (steuer2.getId() == null) {
        if (steuer1.getSteuersatz() != null
            && steuer2.getSteuersatz() != null) {
          return steuer1.getSteuersatz().equals(steuer2.getSteuersatz());
        }
        else {
          new Exception().printStackTrace();
        }
      }
      new Exception().printStackTrace();
    }

    return steuer1.equals(steuer2);
  }

  /**
   *
   * @param pPositionenProBewohner
   *          HashMap mit den Rechnungspositionen je Bewohner-Id
   * @param pBewohner
   *          Bewohner der Rechnung, falls es keine Sammelrechnung ist
   * @return ArrayList mit Bewohnerinformationen, gibt nie null zurück. Bei mehreren Bewohnern nach deren natuerlicher Ordnung
   *         sortiert
   */
  private ArrayList getBewohnerInfosSorted(HashMap pPositionenProBewohner,
      Bewohner pBewohner, RechnungQueryCache pCache) throws Exception {
    // Sized for the number of groups, although a single invoice without a running number always
    // yields one entry.
    int anzahlBewohner = pPositionenProBewohner.size();
    ArrayList bewohnerListe = new ArrayList(anzahlBewohner);
    // A single invoice without a running number uses a clone of the given resident, which must
    // then be non-null. Otherwise each grouped resident is loaded from the cache, given fresh
    // relation data and cloned, and the list is sorted by the residents' natural order.
    boolean mehrereInfos = iRechnung.isSammelrechnung()
        || pCache.isMitLaufenderNr();
    if (!mehrereInfos) {
      bewohnerListe.add(pBewohner.clone());
    }
    else {
      Iterator keys = pPositionenProBewohner.keySet().iterator();
      while (keys.hasNext()) {
        Long bewohnerId = (Long) keys.next();
        Bewohner rechnungsBewohner = (Bewohner) pCache
            .getAlleBewohnerDaten(bewohnerId);
        // Beziehungsdaten und Standort des Bewohners koennen sich
        // aendern,
        // darum immer nachladen
        readBeziehungsDaten(rechnungsBewohner);
        bewohnerListe.add(rechnungsBewohner.clone());
      }
      Collections.sort(bewohnerListe);
    }

    return bewohnerListe;
  }

  /**
   * Die uebergebenen Rechnungspositionen werden nach jeweiligem Bewohner gruppiert und in einer HashMap gespeichert. Bei einer
   * Sammelrechnung wird jeweils eine neue ArrayList fuer einen Bewohner erzeugt. In den ArrayLists bleibt jeweils die Reihenfolge der
   * Rechnungspositionen erhalten.
   *
   * @param positionen
   * @param rechnung
   * @param pBewohner
   * @return Tabelle mit folgendem Inhalt: Key: Bewohner-Id (Long) Value: ArrayList mit alle Rechnungspositionen, bei denen Bewohner der
   *         Key ist (gleiche Reihenfolge der Eintraege), keine Sortierung
   */
  public static HashMap gruppiereProBewohner(ArrayList positionen,
      Rechnung rechnung, Bewohner pBewohner) {
    // Pro Bewohner eine ArrayList mit den dazugehoerigen RechnungsPositions
    // erzeugen
    HashMap positionenProBewohner = new HashMap(1);

    // For a single invoice, the given list itself is stored under the resident's id, without
    // copying.
    if (rechnung.isSammelrechnung()) {
      for (int i = 0; i < positionen.size(); i++) {
        RechnungsPosition position = (RechnungsPosition) positionen.get(i);
        Long bewohnerId = position.getBewohnerId();
        ArrayList positionenGroup = null;
        if (positionenProBewohner.containsKey(bewohnerId)) {
          positionenGroup = (ArrayList) positionenProBewohner.get(bewohnerId);
        }
        else {
          positionenGroup = new ArrayList();
          positionenProBewohner.put(bewohnerId, positionenGroup);
        }
        positionenGroup.add(position);
      }
    }
    else {
      positionenProBewohner.put(pBewohner.getId(), positionen);
    }
    return positionenProBewohner;
  }

  /**
   * Fasst alle Rechnungspositionen mit der im Parameter sortierNr uebergebenen Sortiernr zusammen, die fuer den gleichen Bewohner
   * gelten. Ausserhalb des Reports wird dabei zwischen Rechnungs-Empfaengern unterschieden. Anteile werden nur zusammengefasst, wenn
   * diese in einem Monat liegen. Die zusammengefassten Positionen werden in einer neuen Liste zurueckgegeben.
   *
   * @param rechnungsPositionen
   *          ArrayList mit allen Rechnungspositionen
   * @param sortierNr
   *          Sortiernummer zu den Positionen, die zusammengefasst werden sollen
   * @param pMitClone
   *          Muessen neue Clones erzeugt werden
   * @return ArrayList mit zusammengefasten Rechnungspositionen der sortierNr
   */
  private static ArrayList zusammenfassung(ArrayList rechnungsPositionen,
      Long sortierNr, boolean pMitClone, boolean pIsReport,
      boolean pAnteileZusammenfassen) {
    // Positions with another sort number pass through, cloned when pMitClone is set. Matching
    // positions fold into an earlier kept one with the same resident, sort number, label and
    // count, and either the same period or, when Anteile are merged, the same month. Folding adds
    // amounts, not counts: an Anteil of 10 on day 1 and one of 10 on day 2 of a month become one
    // of 20 for days 1 to 2.
    ArrayList newPositionen = new ArrayList(rechnungsPositionen.size());
    for (int i = 0; i < rechnungsPositionen.size(); i++) {
      RechnungsPosition position = (RechnungsPosition) rechnungsPositionen
          .get(i);
      if (position.getSortierNr().equals(sortierNr)) {
        boolean gefunden = false;
        for (int k = 0; k < newPositionen.size(); k++) {
          RechnungsPosition newPosition = (RechnungsPosition) newPositionen
              .get(k);
          // Outside the report, both positions must also be shown in the service planning and have
          // the same invoice recipient.
          if (!pIsReport
              && (!position.getInLeistungsplanungAnzeigen()
                  || !newPosition.getInLeistungsplanungAnzeigen()
                  || DanObject.objecteSindVerschieden(position
                      .getRechnungsEmpfaenger(), newPosition
                      .getRechnungsEmpfaenger()))) {
            continue;
          }
          if (!position.getBewohnerId().equals(newPosition.getBewohnerId())
              || !position.getSortierNr().equals(newPosition.getSortierNr())
              || !position.getBezeichnung().equals(newPosition.getBezeichnung())
              || !position.getAnzahl().equals(newPosition.getAnzahl())) {
            continue;
          }
          // Anteile werden nur im gleichen Monat zusammengefasst z.B.: (01.01.2010-01.01.2010 und 02.01.2010-02.01.2010),
          // sonst nur Positionen mit identischem Zeitraum
          if ((pAnteileZusammenfassen
              && DanDate.isGleicherMonat(position.getGueltigVon(), newPosition.getGueltigVon())
              && DanDate.isGleicherMonat(position.getGueltigBis(), newPosition.getGueltigBis())
              && DanDate.isGleicherMonat(position.getGueltigVon(), position.getGueltigBis()))
              || (position.getGueltigVon().equals(newPosition.getGueltigVon())
                  && position.getGueltigBis().equals(newPosition.getGueltigBis()))) {
            gefunden = true;
            newPosition.setBetrag(position.getBetrag().add(newPosition.getBetrag()));
            // The total is only added when both totals exist; otherwise the kept position's total
            // stays as it was.
            if ((position.getGesamtSumme() != null) && (newPosition.getGesamtSumme() != null)) {
              newPosition.setGesamtSumme(position.getGesamtSumme().add(
                  newPosition.getGesamtSumme()));
            }
            if (pAnteileZusammenfassen) {
              if (newPosition.getGueltigVon().isGreaterThan(position.getGueltigVon())) {
                newPosition.setGueltigVon(position.getGueltigVon());
              }
              if (newPosition.getGueltigBis().isSmallerThan(position.getGueltigBis())) {
                newPosition.setGueltigBis(position.getGueltigBis());
              }
            }
            break;
          }
        }
        if (!gefunden) {
          if (pMitClone) {
            RechnungsPosition position_clone = getClone(position);
            newPositionen.add(position_clone);
          }
          else {
            newPositionen.add(position);
          }
        }
      }
      else {
        if (pMitClone) {
          RechnungsPosition position_clone = getClone(position);
          newPositionen.add(position_clone);
        }
        else {
          newPositionen.add(position);
        }
      }
    }

    return newPositionen;
  }

  /**
   * The invoice reference is set explicitly on the clone, so merged copies still point to the
   * source's Rechnung.
   */
  private static RechnungsPosition getClone(RechnungsPosition pSource) {
    RechnungsPosition lClone = (RechnungsPosition) pSource.clone();
    lClone.setRechnung(pSource.getRechnung());
    return lClone;
  }

  /**
   * Fasst alle Rechnungspositionen mit der Sortiernummer der Pflegepauschale und der Eigenanteilverteilung zusammen, die fuer den
   * gleichen Bewohner gelten.
   *
   * @param rechnungsPositionen
   *          ArrayList mit Rechnungspositionen
   * @param pMitClone
   *          Es muessen Clones verwendet werden
   * @return ArrayList mit zusammengefasten Rechnungspositionen
   */
  public static ArrayList zusammenfassungPflegepauschalenUndEigenanteile(ArrayList rechnungsPositionen, boolean pMitClone,
      boolean pIsReport) {
    // The second pass never clones, because the first already produced clones when pMitClone was
    // set.
    ArrayList zusammenfassungPflegepauschalen = zusammenfassung(rechnungsPositionen,
        Leistungsplanung.SORTIER_NR_PFLEGEPAUSCHALE, pMitClone, pIsReport, false);
    return zusammenfassung(zusammenfassungPflegepauschalen, Leistungsplanung.SORTIER_NR_EIGENANTEIL_VERTEILUNG, false, pIsReport,
        false);
  }

  /**
   * Fasst alle Rechnungspositionen zusammen, deren Kostenstelle oder Kostenart aus dem Zimmer genommen wird, die fuer den gleichen
   * Bewohner gelten und zeitlich aneinander anschliessen
   *
   * @param rechnungsPositionen
   *          ArrayList mit Rechnungspositionen
   * @return ArrayList mit zusammengefasten Rechnungspositionen
   */
  public static ArrayList zusammenfassungZimmerKostenstellen(ArrayList rechnungsPositionen, boolean pMitClone,
      boolean pPremiumAbrechnung) {
    // Only positions whose service takes cost centre or cost type from the room, and whose unit is
    // not factor, quarter or year, are merged. Example: days 1–14 on cost centre A and days 15–30
    // on cost centre B, both at 90 a day, become days 1–30 with count 30.
    ArrayList newPositionen = new ArrayList(rechnungsPositionen.size());
    for (int i = 0; i < rechnungsPositionen.size(); i++) {
      RechnungsPosition position = (RechnungsPosition) rechnungsPositionen
          .get(i);
      Einheit einheit = position.getEinheit();

      if ((position.getLeistung().getKostenstelleAusZimmerNehmen()
          || position.getLeistung().getKostenartAusZimmerNehmen())
          && !Einheit.FAKTOR.equals(einheit)
          && !Einheit.QUARTAL.equals(einheit) && !Einheit.JAHR.equals(einheit)) {
        boolean gefunden = false;

        for (int k = 0; k < newPositionen.size(); k++) {
          RechnungsPosition newPosition = (RechnungsPosition) newPositionen
              .get(k);
          // Positions must match in resident, recipient id, service id, label and tax, and must
          // join end to start in either direction.
          if (position.getBewohnerId().equals(newPosition.getBewohnerId())
              && DanUtil.equals(position.getRechnungsEmpfaenger() == null
                  ? null
                  : position.getRechnungsEmpfaenger().getId(), newPosition
                      .getRechnungsEmpfaenger() == null
                          ? null
                          : newPosition.getRechnungsEmpfaenger().getId())
              && position.getLeistung().getId().equals(
                  newPosition.getLeistung().getId())
              && position.getBezeichnung().equals(newPosition.getBezeichnung())
              && isRechnungSteuerGleich(position, newPosition)
              && ((position.getGueltigBis()
                  .equals(newPosition.getGueltigVon().getPreviousDay()))
                  || (position.getGueltigVon()
                      .equals(newPosition.getGueltigBis().getNextDay())))) {
            // For flat care rates, info positions and premium billing, positions merge only within
            // the same month and only when cost centre or cost type differ.
            if ((Leistungstyp.isPflegepauschale(position.getLeistung()
                .getLeistungstyp()) || position.getIsInfoPosition()
                || pPremiumAbrechnung)) {
              // nur Positionen im gleichen Monat mit abweichender Kostenstelle oder Kostenart zusammenfassen
              if ((!DanDate.isGleicherMonat(position.getGueltigVon(),
                  newPosition.getGueltigVon()))
                  || (!DanObject.objecteSindVerschieden(position
                      .getKostenstelle(), newPosition.getKostenstelle())
                      && !DanObject.objecteSindVerschieden(position
                          .getKostenart(), newPosition.getKostenart()))) {
                continue;
              }
            }
            // Monthly units add the amount; other units merge only at equal unit amount and add
            // the count, otherwise the search goes on.
            if (Einheit.MONAT.equals(einheit)) {
              newPosition.setBetrag(position.getBetrag().add(newPosition.getBetrag()));
              gefunden = true;
            }
            else {
              if (position.getBetrag().equals(newPosition.getBetrag())) {
                newPosition.setAnzahl(new Double(newPosition.getAnzahl().doubleValue()
                    + position.getAnzahl().doubleValue()));
                gefunden = true;
              }
            }
            if (!gefunden) {
              continue;
            }
            newPosition.setSuppressFaktor(true);
            if (position.getGesamtSumme() != null) {
              newPosition.setGesamtSumme(position.getGesamtSumme().add(
                  newPosition.getGesamtSumme()));
            }

            // The period grows on the side where the new position joins.
            if ((position.getGueltigBis()
                .equals(newPosition.getGueltigVon().getPreviousDay()))) {
              newPosition.setGueltigVon(position.getGueltigVon());
            }
            else {
              newPosition.setGueltigBis(position.getGueltigBis());
            }

            break;
          }
        }
        if (!gefunden) {
          if (pMitClone) {
            RechnungsPosition position_clone = getClone(position); // Es
            // muss
            // ein
            // clone
            // verwendet
            // werden
            newPositionen.add(position_clone);
          }
          else {
            newPositionen.add(position);
          }
        }
      }
      else {
        if (pMitClone) {
          RechnungsPosition position_clone = getClone(position); // Es muss ein
          // clone
          // verwendet
          // werden
          newPositionen.add(position_clone);
        }
        else {
          newPositionen.add(position);
        }
      }
    }
    return newPositionen;
  }

  /**
   * Compares only the kind of change, so two different reasons of the same kind count as equal.
   */
  private static boolean isEqualVeraenderungsgrundArt(RechnungsPosition pPosition1, RechnungsPosition pPosition2) {
    Veraenderungsgrund grund1 = pPosition1.getVeraenderungsgrund();
    Veraenderungsgrund grund2 = pPosition2.getVeraenderungsgrund();
    if (grund1 == null) {
      if (grund2 == null) {
        return true;
      }
      return false;
    }
    if (grund2 == null) {
      return false;
    }

    return grund1.getVeraenderungsArt().equals(grund2.getVeraenderungsArt());
  }

  /**
   * Gibt eine Arraylist zurueck, die fuer jede RechnungsPosition mit Zuzahlung (ausser bei neuer Zuzahlung) 2 Positionen enthaelt. In
   * der ersten Position steht der Betrag zuzueglich Zuzahlung, in der zweiten die negierte Zuzahlung. Die Bezeichnung der
   * Zuzahlungsposition besteht aus Zuzahlung, plus den Bezeichner der Originalposition
   *
   * @param pPositionen
   *          ArrayList mit RechnungsPositions
   * @return ArrayList mit Rechnungspositionen
   */
  private ArrayList createGgfZuzahlungsPositionen(ArrayList pPositionen) throws Exception {
    // A position with an old-style co-payment becomes two clones: amount plus co-payment, and the
    // negated co-payment labelled as co-payment. Amount 40 with co-payment 10 gives 50 and -10,
    // and the -10 is added to iGesamteZuzahlungssumme. Both totals are recomputed by
    // Leistungsplanung.
    ArrayList lPositionen = new ArrayList(pPositionen.size());
    for (int i = 0; i < pPositionen.size(); i++) {
      RechnungsPosition position = (RechnungsPosition) pPositionen.get(i);
      Money zuzahlung = position.getZuzahlung();
      if (zuzahlung != null) {
        if (position.isNeueZuzahlung(iCache.getKostenaufteilung())) {
          // wg. neuer Zuzahlung muessen diese Positionen nicht mehr getrennt werden
          lPositionen.add(position);
        }
        else {
          RechnungsPosition gesamtPos = getClone(position);
          RechnungsPosition zuzahlPos = getClone(position);
          gesamtPos.setBetrag(gesamtPos.getBetrag().add(zuzahlung));
          gesamtPos.setGesamtSumme(Leistungsplanung
              .getRechnungsPositionGesamtBetrag(gesamtPos));
          zuzahlPos.setBetrag(zuzahlung.negate());
          zuzahlPos.setGesamtSumme(Leistungsplanung
              .getRechnungsPositionGesamtBetrag(zuzahlPos));
          zuzahlPos.setBezeichnung(iResources
              .getString("rechnungRModel.zuzahlung")
              + " "
              + position.getBezeichnung());
          zuzahlPos.setisZuzahlungsPosition(true);
          iGesamteZuzahlungssumme = iGesamteZuzahlungssumme.add(zuzahlPos.getBetrag());
          lPositionen.add(gesamtPos);
          lPositionen.add(zuzahlPos);
        }
      }
      else {
        lPositionen.add(position);
      }
    }
    return lPositionen;
  }

  /**
   * Loads the relation matching the invoice's cost-bearer kind between the resident and the
   * invoice recipient. Pflegekasse and Sozialhilfe relations are only set when found. Krankenkasse
   * and pension office relations are set even when null. The pension-office case is chosen by the
   * recipient's type, and only after the three kinds above.
   */
  private void readBeziehungsDaten(Bewohner pBewohner) throws Exception {
    KostentraegerArt kArt = iRechnung.getKostentraegerArt();
    if (KostentraegerArt.createKrankenkasseKostentraegerArt().equals(kArt)) {
      KrankenkassenBeziehung kkBeziehung = stammdatenQuery
          .getKrankenkassenBeziehung(pBewohner.getId(), iRechnung
              .getEmpfaenger().getId());
      pBewohner.setKrankenkassenBeziehung(kkBeziehung);
    }
    else if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(kArt)) {
      PflegekassenBeziehung pkBeziehung = stammdatenQuery
          .getPflegekassenBeziehung(pBewohner.getId(), iRechnung
              .getEmpfaenger().getId());
      if (pkBeziehung != null) {
        ArrayList pkBeziehungen = new ArrayList(1);
        pkBeziehungen.add(pkBeziehung);
        pBewohner.setPflegekassenBeziehungen(pkBeziehungen);
      }
    }
    else if (KostentraegerArt.createSozialhilfeKostentraegerArt().equals(kArt)) {
      SozialamtBeziehung saBeziehung = stammdatenQuery.getSozialamtBeziehung(
          pBewohner.getId(), iRechnung.getEmpfaenger().getId());
      if (null != saBeziehung) {
        pBewohner.setSozialamtBeziehung(saBeziehung);
      }
    }
    else if (iRechnung.getEmpfaenger() instanceof Rentenstelle) {
      RentenstellenBeziehung rBeziehung = RentenstellenBeziehung
          .getRentenstellenBeziehung(pBewohner.getId(), iRechnung
              .getEmpfaenger().getId());
      pBewohner.setRentenstellenBeziehung(rBeziehung);
    }
  }

  /**
   * Always throws. The message template gets the exception's class name, plus its message when
   * present, and is followed by the invoice's kind and number, its resident if it has one, its
   * recipient, its cost-bearer kind and its period.
   */
  public void forwardException(Exception pEx) throws Exception {
    ErrorHandling.printStackTraceOfException(pEx);
    String fehler;
    fehler = DanUtil.getNameWithoutPath(pEx.getClass());
    if (pEx.getMessage() != null) {
      fehler = fehler + ": " + pEx.getMessage();
    }
    Rechnung rechnung = getRechnung();
    String message;
    message = iResources.getString("error.fehlerInRechnung");
    message = message.replace("<fehler>", fehler);

    message = message + "\n - " + rechnung.getRechnungsArt();
    if (rechnung.getNummer() != null) {
      message = message + rechnung.getNummer();
    }

    if (rechnung.getBewohnerNICHTSammelrechnung() != null) {
      message = message
          + "\n - "
          + BusinessObjectUtil.getBusinessObject(rechnung
              .getBewohnerNICHTSammelrechnung().getId(), Person.class);
    }
    message = message
        + "\n - "
        + BusinessObjectUtil.getBusinessObject(rechnung.getEmpfaenger()
            .getId(), Person.class);
    message = message + "\n - " + rechnung.getKostentraegerArt();
    message = message + "\n - " + rechnung.getGueltigVon() + " - "
        + rechnung.getGueltigBis();
    throw new DanException(pEx, message);
  }

  /**
   * The row index is ignored. A business object column writes into the invoice, but only when its
   * description is a ColumnDescription. Sub-models go into iDanRModel and anything else into
   * iOtherValue. getValueAt finds a sub-model only when its column class is DanRModel.class.
   */
  @Override
  public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) throws Exception {

    DanRColumnDef column = iModelDef.getColumnDef(pColumnIndex);
    if (column instanceof BusinessObjectColumn) {
      // hier ColumnDef benutzen
      if (((BusinessObjectColumn) column).getColumnDescription() instanceof ColumnDescription) {
        ((BusinessObjectColumn) column).setValue(pValue, iRechnung);
      }
    }
    else if (pValue instanceof DanRModel) {
      iDanRModel.put((new Long(pColumnIndex)), (DanRModel) pValue);
    }
    else {
      iOtherValue.put((new Long(pColumnIndex)), pValue);
    }
  }

  /**
   * The row index is ignored. Columns ending in _TOSTRING return the invoice's text, and unset
   * cells return null.
   */
  @Override
  public Object getValueAt(int pRowIndex, int pColumnIndex) throws Exception {

    DanRColumnDef column = iModelDef.getColumnDef(pColumnIndex);
    if (column instanceof BusinessObjectColumn) {
      return ((BusinessObjectColumn) column).getValue(iRechnung);
    }
    else {
      if (column.getColumnClass() == DanRModel.class) {
        return iDanRModel.get((new Long(pColumnIndex)));
      }
    }

    if (column.getUniqueName().endsWith("_TOSTRING")) {
      return iRechnung.toString();
    }

    return iOtherValue.get((new Long(pColumnIndex)));
  }

  /**
   * One row per invoice, none when the model holds no invoice.
   */
  @Override
  public int getRowCount() {
    if (iRechnung == null) {
      return 0;
    }
    return 1;
  }

  public boolean isCellEditable(int pRowIndex, int pColumnIndex) {
    return false;
  }

  /**
   * Both sort methods do nothing; the model has at most one row.
   */
  public void sort() {
  }

  public void sort(Comparator pComparator) {
  }

  /**
   * Passes row -1 to AbstractRModel.getSum, while getSumAcc passes the given row number; both
   * share the same cache.
   */
  public Object getSum(DanRColumnDef pColumnDef) throws Exception {
    if (iAggregatFunctionCache == null) {
      iAggregatFunctionCache = new HashMap();
    }
    return AbstractRModel.getSum(pColumnDef, this, -1, iAggregatFunctionCache);
  }

  public Object getSumAcc(DanRColumnDef pColumnDef, int pModelRowNr) throws Exception {

    if (iAggregatFunctionCache == null) {
      iAggregatFunctionCache = new HashMap();
    }

    return AbstractRModel.getSum(pColumnDef, this, pModelRowNr, iAggregatFunctionCache);

  }

  @Override
  public DanRModelDef getModelDef() {
    return iModelDef;
  }

  /**
   * The fixed COL_ indexes used by the getters and by setValues still apply after the definition
   * is replaced.
   */
  public void setModelDef(DanRModelDef pModelDef) {
    iModelDef = pModelDef;
  }

  public void setAnzahlKopien(int pKopien) {
    iAnzahlKopien = pKopien;
  }

  public int getAnzahlKopien() {
    return iAnzahlKopien;
  }

  public Person getEmpfaenger() {
    return iRechnung.getEmpfaenger();
  }

}
