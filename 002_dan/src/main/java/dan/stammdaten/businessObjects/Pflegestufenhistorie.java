/*
 * Stores one period of a resident's care level (Pflegestufe) and reads such periods back for
 * lookups, exports and the RIA overview. Each instance keeps its column values in the
 * BusinessObject value map under PFLH_* names, and the static getTableDescription registers those
 * columns, indexes, the overlap check and the validator. Most static queries combine three
 * conditions: not cancelled, overlapping a date range or containing a reference date, and joined
 * with the Pflegestufe table. The RIA methods fill gaps with a dummy stage, reduce the entries to
 * one per month and compare neighbouring entries to mark stage changes. The insert, update and
 * delete hooks also handle cancelled predecessor histories, billing check periods, the ZZ
 * timestamp, a pending Antrag and the resident cache.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.DanFactory;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.controlling.systemproperties.customids.CustomID117991;
import dan.controlling.systemproperties.customids.CustomID95294;
import dan.danReport.wizard.filter.DanRFilter;
import dan.database.DanConnection;
import dan.database.DanPersistentEnum;
import dan.database.QueryDefinition;
import dan.database.StammdatenUpdateHandler;
import dan.database.batch.abrechnung.kostenaufteilung.WBAutomatikBudgetHandler;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.StammdatenInsert;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.implementation.UpdateReturn;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.FunctionColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.Ueberschneidungspruefung;
import dan.database.metaData.Validator;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.gui.GUIFactory;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.PflegestufenTyp;
import dan.stammdaten.businessObjects.util.WBSollstornoHistorieTransaktionInterface;
import dan.util.DanDate;
import dan.util.FilterTyp;
import dan.util.Uhr;
import dan.util.ZeitPeriode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Historie der Pflegestufen eines Bewohners
 */
public class Pflegestufenhistorie extends BusinessObject implements StornierbareHistorie, RIAGesamt
{
  /**
   * Keys of the two computed columns registered in getTableDescription. Their values come from the
   * Antrag linked to the row, not from a table column.
   */
  public static final String FUNC_COL_PFLH_BEANTRAGT_AM = "FUNC_COL_PFLH_BEANTRAGT_AM";
  public static final String FUNC_COL_PFLH_GENEHMIGT_AM = "FUNC_COL_PFLH_GENEHMIGT_AM";
  
  //////////
  // fields
  //////////
  private String iRiaValue;
  private String iRiaType;
  /**
   * Previous Pflegestufe. It is set only by queryPflegestufenFuerRIA_internal, on a clone marked
   * as a Rueckstufung or Hoeherstufung. It is held in memory only and is not a table column.
   */
  private Pflegestufe iAlteStufe;
  
  /**
   * Records whether loadAntrag has already run. A query that finds no Antrag leaves iAntrag null,
   * and this flag keeps a null result from triggering the query again.
   */
  private boolean iAntragGeladen = false;
  
  /**
   * Cached result of Antrag.queryAntragForHistorie. It is only valid once iAntragGeladen is true.
   */
  private Antrag iAntrag;
  /**
   * Antrag waiting to be stored with this history. insert and update save it after the history row
   * itself and then set this field back to null, so it is saved at most once.
   */
  private Antrag iSaveAntrag;
  
  ////////////////////
  // constructor(s) //
  ////////////////////
  public Pflegestufenhistorie()
  {
  }
  
  /**
   * Creates an object that carries only its id. getPflegestufenhistorieEinfach uses this to build
   * a placeholder for the exception it throws when no row exists.
   */
  public Pflegestufenhistorie(Long id)
  {
    super(id);
  }
  
  /**
   * Copies the state held by BusinessObject. The fields of this class are not assigned here, so a
   * clone starts with iAntragGeladen false and queries its Antrag again when it is first needed.
   * It also has no pending Antrag and no RIA marker.
   */
  private Pflegestufenhistorie(Pflegestufenhistorie pPflegestufenhistorie)
  {
    super(pPflegestufenhistorie);
  }
  
  public Object clone()
  {
    // Cloning goes through the private copy constructor. Callers such as delete and
    // storniereGGFAntrag change the copy so the original object keeps its state.
    return new Pflegestufenhistorie(this);
  }
  
  /**
   * Gibt den Beantragt-Am-Termin des Antrags dieser Pflegestufenhistorie zurück. Kann <code>null</code> sein.
   * 
   * @return Beantragt-Am
   */
  public DanDate getBeantragtAm()
  {
    // Any checked exception from loading the Antrag is wrapped in a runtime exception. This lets
    // the method work as a plain getter, for example inside the computed column of
    // getTableDescription. It returns null when the history has no Antrag.
    try
    {
      Antrag lAntrag = getAntrag();
      if (lAntrag == null)  { return null; }
      return lAntrag.getBeantragtAm();
    }
    catch (Exception lEx)
    {
      throw new DanWrappedRunTimeException(lEx);
    }
  }
  
  /**
   * Gibt den Genehmigt-Am-Termin des Antrags dieser Pflegestufenhistorie zurück. Kann <code>null</code> sein.
   * 
   * @return Genehmigt-Am
   */
  public DanDate getGenehmigtAm()
  {
    // Works like getBeantragtAm but reads the approval date of the Antrag. It also returns null
    // when no Antrag is linked.
    try
    {
      Antrag lAntrag = getAntrag();
      if (lAntrag == null)  { return null; }
      return lAntrag.getGenehmigtAm();
    }
    catch (Exception lEx)
    {
      throw new DanWrappedRunTimeException(lEx);
    }
  }
  
  /**
   * Baut (falls nicht vorhanden) den Antrag
   * zur Pflegestufenhistorie auf.
   * 
   * @return Antrag
   * @throws Exception
   */
  public Antrag getAntrag() throws Exception
  {
    // Loads the Antrag lazily. The first call queries it, and every later call returns the cached
    // object, including a cached null.
    loadAntrag();
    return iAntrag;
  }
  
  private void loadAntrag() throws Exception
  {
    // Checks the flag rather than iAntrag being null, so a history without an Antrag is queried
    // only once per object.
    if (iAntragGeladen == false)
    {
      iAntrag = Antrag.queryAntragForHistorie(this);
      iAntragGeladen = true;
    }
  }
  
  ///////////
  // Bewohner
  ///////////
  public void setBewohner(Bewohner newBewohner)
  {
    // Stores the Bewohner object under its foreign-key column. The query methods fill it either
    // fully through a join or as a stub that carries only the id.
    setValue("PFLH_PERSCLIENT_ID", newBewohner);
  }

  public Bewohner getBewohner()
  {
    return (Bewohner) getValue("PFLH_PERSCLIENT_ID");
  }

  
  //////////////
  // Pflegestufe
  //////////////
  public void setPflegestufe(Pflegestufe newPflegestufe)
  {
    setValue("PFLH_PFST_ID", newPflegestufe);
  }

  public Pflegestufe getPflegestufe()
  {
    // The stage may be a stub that carries only the id, as in queryPflegestufenhistorieEinfach, or
    // the complete joined Pflegestufe, depending on which query produced this object.
    return (Pflegestufe) getValue("PFLH_PFST_ID");
  }
  
  ///////////
  // gueltigVon 
  ///////////
  public void setGueltigVon(DanDate gueltigVon)
  {
    setValue("PFLH_GUELTIG_VON", gueltigVon);
  }
  
  public DanDate getGueltigVon()
  {
    return (DanDate) getValue("PFLH_GUELTIG_VON");
  }
  
  ///////////
  // gueltigBis
  ///////////
  public void setGueltigBis(DanDate gueltigBis)
  {
    setValue("PFLH_GUELTIG_BIS", gueltigBis);
  }
  
  public DanDate getGueltigBis()
  {
    // A null end date means the period is open-ended. The queries in this class replace a missing
    // PFLH_GUELTIG_BIS with the reference date, so such a row counts as still valid.
    return (DanDate) getValue("PFLH_GUELTIG_BIS");
  }
  
  ///////////
  // setStorniert
  ///////////
  public void setStorniert(Boolean flag)
  {
    setValue("PFLH_STORNIERT_KZ", flag);
  }
  
  ///////////
  // getStorniert
  ///////////
  public Boolean getStorniert()
  {
    // Returns a Boolean object. On a new object that was never loaded this can be null, because no
    // default is set in this class.
    return (Boolean) getValue("PFLH_STORNIERT_KZ");
  }
  
  ///////////
  // getStornogrund
  ///////////
  public String getStornogrund()
  {
    return (String) getValue("PFLH_STORNOGRUND");
  }
  
  ///////////
  // setStornogrund
  ///////////
  public void setStornogrund(String pGrund)
  {
    setValue("PFLH_STORNOGRUND", pGrund);
  }
  
  ///////////
  // getBemerkung
  ///////////
  public String getBemerkung()
  {
    return (String) getValue("PFLH_BEMERKUNG");
  }
  
  ///////////
  // setBemerkung
  ///////////
  public void setBemerkung(String pBemerkung)
  {
    setValue("PFLH_BEMERKUNG", pBemerkung);
  }
  
  ///////////////////
  // object methodes 
  ///////////////////
  public boolean equals(Object obj)
  {
    // Only objects of this class can be equal. The actual comparison is left to
    // BusinessObject.equals.
    if (obj instanceof Pflegestufenhistorie)
    {
      return super.equals(obj);
    }
    return false;
  }
  
	public String toString()
	{
		// Text for logs and debugging. It contains the id, the resident, the period and the stage,
		// and each null part is printed as "null".
		return getClass().getSimpleName() + " " + getId() + " f\u00FCr " + getBewohner() +" von " + getGueltigVon() + " bis " + getGueltigBis() + ": " + getPflegestufe();
	}
  
  /**
   * Builds archive text such as "<Stufe> ab <von> bis zum <bis>". Each part is left out when its
   * value is null. If readFallsSpalteNull fails, the stage's own toString is used instead, so an
   * exception there never stops the archive text.
   */
  public String toArchivString()
  {
    StringBuilder lSB = new StringBuilder();
    //
    Pflegestufe lPflegestufe = getPflegestufe();
    if (lPflegestufe != null)
    {
      try
      {
        lSB.append(lPflegestufe.readFallsSpalteNull());
      }
      catch (Exception lEx)
      {
        lSB.append(lPflegestufe);
      }
    }
    DanDate lGueltigVon = getGueltigVon();
    if (lGueltigVon != null)
    {
      lSB.append(" ab ");
      lSB.append(lGueltigVon.toDateString());
    }
    DanDate lGueltigBis = getGueltigBis();
    if (lGueltigBis != null)
    {
      lSB.append(" bis zum ");
      lSB.append(lGueltigBis.toDateString());
    }
    //
    return lSB.toString();
  }
  
  /**
   * An open end is shown as "...". This method calls the stage and the start date without null
   * checks, so it expects both to be set.
   */
  public String toGueltigkeitsString()
  {
    String stufe = getPflegestufe().getBezeichnung();
    String bis = "...";
    if (getGueltigBis() != null)
    {
      bis = getGueltigBis().toString();
    }
    return stufe + " von " + getGueltigVon().toString() + " bis " + bis;
  }
  
  /**
   * The RIAGesamt accessors map directly to the resident and the validity period, so the RIA code
   * sees the same dates as the table.
   */
  public Bewohner getRIABewohner()
  {
    return getBewohner();
  }
  
  public DanDate getRIADatumVon()
  {
    return getGueltigVon();
  }
  
  public DanDate getRIADatumBis()
  {
    return getGueltigBis();
  }
  
  /**
   * Stores the change marker that queryPflegestufenFuerRIA_internal sets on its clones. It is not
   * persisted.
   */
  public void setRIAValue(String pRiaValue) throws Exception
  {
    iRiaValue = pRiaValue;
  }
  
  public void setAltePflegestufe(Pflegestufe pAlteStufe)
  {
    iAlteStufe = pAlteStufe;
  }
  
  public Pflegestufe getAltePflegestufe()
  {
    return iAlteStufe;
  }
  
  public Object getRIAValue() throws Exception
  {
    return iRiaValue;
  }
  
  /**
   * Always returns the constant RIA_TYPE_PFLEGESTUFEN. The iRiaType field is not consulted.
   */
  public String getRIAType()
  {
    return RIA_TYPE_PFLEGESTUFEN;
  }
  
  ////////////////
  // table description
  ////////////////
	public static TableDescription getTableDescription() throws Exception
	{
    // Describes the PFLEGESTUFEN_HIST table with alias PFLH. The columns, indexes, computed
    // columns, overlap check and validator all go into one TableDescription, which this method
    // returns. The Antrag table is registered as depending on this one through
    // ANTR_GENEHMIGTE_PFLH_ID.
    TableDescription table = new TableDescription("PFLEGESTUFEN_HIST", StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN, "bewohner", "onlyItem.pflegestufenhistorien");
		ColumnDescription column = null;
		// Alias
		table.setAlias("PFLH");
    table.setCorrespondingClass(Pflegestufenhistorie.class);
    table.setGeoconName("pflegestufenHistorie");
    
    // Rueckverweis: Andere Tabelle auf diese
    table.addDependedTable(Antrag.class, "ANTR_GENEHMIGTE_PFLH_ID");
		
		//////////////////////////////////////
		// Indizes
		//////////////////////////////////////
		// Index
		IndexDescription ind = new IndexDescription("PFLH_IND");
		// The first index covers resident, stage, cancellation flag and start date. These are the
		// columns most queries in this class filter on, such as resident plus not cancelled plus
		// date.
		ind.addColumnName("PFLH_PERSCLIENT_ID");
		ind.addColumnName("PFLH_PFST_ID");
		ind.addColumnName("PFLH_STORNIERT_KZ");
    ind.addColumnName("PFLH_GUELTIG_VON");
		table.addIndex(ind);
    // Index
		ind = new IndexDescription("PFLH_MAND_IND");
    // This index starts with the Mandant column, matching the export queries that restrict to the
    // current Mandant.
    ind.addColumnName("PFLH_MAND_ID");
    ind.addColumnName("PFLH_STORNIERT_KZ");
    ind.addColumnName("PFLH_GUELTIG_VON");
		table.addIndex(ind);
    // Index
    ind = new IndexDescription("PFLH_PFST_IND");
    ind.addColumnName("PFLH_PFST_ID");
    ind.addColumnName("PFLH_STORNIERT_KZ");
    ind.addColumnName("PFLH_GUELTIG_VON");
    table.addIndex(ind);
		
		
		/////////////
		// Spalten
		/////////////
    column = new ColumnDescription("PFLH_PERSCLIENT_ID", table, false, 15, Bewohner.class, true);
    column.setGeoconName("bewoID");
    column.setRechnungsrelevant(true);
		table.addColumn(column);
		column = new ColumnDescription("PFLH_PFST_ID", table, false, 15, Pflegestufe.class, true);
    column.setRechnungsrelevant(true);
		column.setGeoconName("pfstID");
		table.addColumn(column);
		// Gueltig Von
    ColumnDescription columnVon = null;
    // The start date is both billing-relevant and relevant for the ZZ timestamp, so changing it
    // can trigger both follow-ups in update.
    columnVon = new ColumnDescription("PFLH_GUELTIG_VON", table, false, DanDate.class, true);
    columnVon.setRechnungsrelevant(true);
    columnVon.setIstZippZappRelevant(true);
    columnVon.setGeoconName("begin");
    table.addColumn(columnVon);
    ColumnDescription columnBis = null;
    // The end date uses setRechnungsrelevantBis instead of setRechnungsrelevant. It counts for the
    // ZZ timestamp only while one of the three customizing switches is active, which is the same
    // condition delete checks before writing the ZZ timestamp.
    columnBis = new ColumnDescription("PFLH_GUELTIG_BIS", table, true, DanDate.class, true);
    columnBis.setRechnungsrelevantBis(true);
    columnBis.setGeoconName("end");
    if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive() ||
        CustomID95294.isAktive() || CustomID117991.isAktive())
    {
      columnBis.setIstZippZappRelevant(true);
    }
    table.addColumn(columnBis);
    // Ueberschneidungspruefung
    table.addUeberschneidungspruefung(new Ueberschneidungspruefung(columnVon, columnBis, false, 2));
    // Rechnungsrelevant
    column = table.getColumn(table.getAlias() + "_STORNIERT_KZ");
    column.setRechnungsrelevant(true);
    
		// Timestamp fuer Zipp Zapp
		column = new ColumnDescription("PFLH_ZZ_TIMESTAMP", table, true, DanDate.class, true);
		column.setZeitSpeichern(true);
      column.setIngoreTimeForTest(true);
		table.addColumn(column);
    column = new ColumnDescription("PFLH_BEMERKUNG", table, true, 254, String.class, true);
    table.addColumn(column);
    
    //////////////////////
    // Funktions-Spalten
    //////////////////////
    table.addFunctionColumn(new FunctionColumnDescription(FUNC_COL_PFLH_BEANTRAGT_AM, table, 10, DanDate.class, new String[0], "label.FUNC_COL_PFLH_BEANTRAGT_AM")
    {
      // Each row loads its Antrag lazily when the column is read, so filling this column can run
      // one Antrag query per history.
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((Pflegestufenhistorie) pBusinessObject).getBeantragtAm();
      }
    });
    table.addFunctionColumn(new FunctionColumnDescription(FUNC_COL_PFLH_GENEHMIGT_AM, table, 10, DanDate.class, new String[0], "label.FUNC_COL_PFLH_BEANTRAGT_AM")
    {
      public Object getValue(BusinessObject pBusinessObject) throws Exception
      {
        return ((Pflegestufenhistorie) pBusinessObject).getGenehmigtAm();
      }
    });
    
    // Validator
    table.setValidator(new Validator()
    {
      // Every save is checked by Validation.valPflegestufenhistorie. The false flag is passed
      // through unchanged, and the transaction parameter is not used.
      public void validate(BusinessObject bo, TransactionParameter pTransPara) throws Exception
      {
        Pflegestufenhistorie lPflegestufenhistorie = (Pflegestufenhistorie) bo;
        Validation.valPflegestufenhistorie(lPflegestufenhistorie, false);
      }
    });
		///////////////////////
		// Return TableDescription
		///////////////////////
		return table;
	}
  
  /**
   * Builds an error text from three resource parts with the offending services listed in between.
   * For services 1 "A" and 2 "B" the result is part1 + " 1 A,  2 B" + " " + part2 + " " + part3.
   * The separator adds a space before each entry.
   */
  private static String getInfoTextFalschePflegestufe(ArrayList vereinbarteLeistungen)
  {
    ResourceBundle resources = ResourceBundle.getBundle("dan.resources.abrechnung");
    String text = resources.getString("error.falschePflegestufe.part1");
    
    for (int i=0; i<vereinbarteLeistungen.size(); i++)
    {
      VereinbarteLeistung vLeistung = (VereinbarteLeistung)vereinbarteLeistungen.get(i);
      if (i>0)
      {
        text += ", ";
      }
      text += " " + vLeistung.getLeistung().getNummer() + " " + vLeistung.getLeistung().getBezeichnung();
    }
    
    text += " " + resources.getString("error.falschePflegestufe.part2") 
        + " " + resources.getString("error.falschePflegestufe.part3");
    
    return text;
  }
  
  /**
   * Gibt die letzte relevante Pflegestufenhistorie mit eingeladener Pflegestufe zurück, d.h. die Pflegestufenhistorie mit
   * Enddatum in der Zukunft (oder unbegrenzt).
   * 
   * @param pBewohner Bewohner
   * @param pDanConnection DanConnection
   * @return Pflegestufenhistorie
   * @throws Exception
   */
  public static Pflegestufenhistorie getRelevantePflegestufenhistorieMitPflegestufe(Bewohner pBewohner, DanConnection pDanConnection) throws Exception
  {
    // Loads all non-cancelled histories of the resident with their stages, in no particular order.
    // The choice of the relevant entry is left to
    // BusinessObjectUtil.getRelevanteStornierbareHistorie.
    String pflhAlias = BusinessObject.getTableDescription(Pflegestufenhistorie.class).getAlias();
    // fuer heute oder die Zukunft nehmen, z.B. ueber Monatsgrenzen hinweg
    String whereClause = pflhAlias + ".PFLH_PERSCLIENT_ID = " + pDanConnection.getDatabaseFormatter().formatLong(pBewohner.getId())
                       + " AND " 
                       + pflhAlias + ".PFLH_STORNIERT_KZ = " + pDanConnection.getDBValues().getSQL_FALSE();
    ArrayList lList = Pflegestufenhistorie.queryPflegestufenhistorieKomplett(whereClause, "", pDanConnection);
    return (Pflegestufenhistorie) BusinessObjectUtil.getRelevanteStornierbareHistorie(lList);
  }
  
  /**
   * Liest die heute gueltigen Pflegestufenhistorien mit Pflegestufe.
   * 
   * @param pFilterBewohnerIds
   * @param pFilterPflegestufen
   * @return ArrayList
   */
  public static ArrayList queryAktuelleHistorieMitPflegestufe(DanRFilter pFilterBewohnerIds, DanRFilter pFilterPflegestufen) throws Exception
  {
    // Selects the histories valid today, with their stage joined in. Only the start, end and
    // resident columns of the history are requested.
    QueryDefinition pflhQuery = new QueryDefinition(Pflegestufenhistorie.class);
    QueryDefinition pfstQuery = new QueryDefinition(Pflegestufe.class);
    pflhQuery.addJoinQuery("PFLH_PFST_ID", pfstQuery);
    // Spalten
    pflhQuery.addWantedColumn("PFLH_GUELTIG_VON");
    pflhQuery.addWantedColumn("PFLH_GUELTIG_BIS");
    pflhQuery.addWantedColumn("PFLH_PERSCLIENT_ID");
    //
    String systemdatum = BusinessObjectUtil.getFormat().formatTimestamp(Uhr.getTime().getStartOfDay());
    String pflhAlias = pflhQuery.getTableDescription().getAlias();
    String whereClause =
        pflhAlias + ".PFLH_STORNIERT_KZ = " + TulipanSQLKeyWords.getSQL_FALSE()
        + " AND " + systemdatum + " BETWEEN PFLH_GUELTIG_VON AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("PFLH_GUELTIG_BIS", systemdatum);
    //
    boolean filterMandant = true;
    // filter Bewohner
    if (pFilterBewohnerIds != null && FilterTyp.LISTE.equals(pFilterBewohnerIds.getFilterTyp()) && (pFilterBewohnerIds.getValue() != null))
    {
      whereClause += " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("PFLH_PERSCLIENT_ID", (ArrayList) pFilterBewohnerIds.getValue());
      filterMandant = false;
    }
    // filter Pflegestufen
    if (pFilterPflegestufen != null && FilterTyp.LISTE_JAVA.equals(pFilterPflegestufen.getFilterTyp()))
    {
      whereClause += " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("PFLH_PFST_ID", (ArrayList) pFilterPflegestufen.getValue());
      filterMandant = false;
    }
    // ohne Filter auf den aktuellen Mandanten einschraenken
    if (filterMandant)
    {
      whereClause += " AND " + BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Pflegestufenhistorie.class);
    }
    pflhQuery.setWhereClause(whereClause);
    return pflhQuery.executeQuery();
  }
  
  /**
   * Liest die aktuelle Pflegestufenhistorie mit Pflegestufe
   * 
   * @param bewohnerId
   * @return die aktuelle Pflegestufenhistorie oder null, wenn keine vorhanden
   */
  public static Pflegestufenhistorie getAktuellePflegestufenhistorieBewohnerList(Long bewohnerId) throws Exception
  {
    // Uses the full current timestamp, not the start of the day, as the reference point. The stage
    // is joined in. There is no ORDER BY, so the first row the database returns is used.
    String pflhAlias = BusinessObject.getTableDescription(Pflegestufenhistorie.class).getAlias();
    String systemdatum = BusinessObjectUtil.getFormat().formatTimestamp(Uhr.getTime());
    String whereClause =
          pflhAlias + ".PFLH_PERSCLIENT_ID = " + BusinessObjectUtil.getFormat().formatLong(bewohnerId)
        + " AND " + pflhAlias + ".PFLH_STORNIERT_KZ = " + TulipanSQLKeyWords.getSQL_FALSE()
        + " AND " + systemdatum + " BETWEEN PFLH_GUELTIG_VON AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("PFLH_GUELTIG_BIS", systemdatum);

    QueryDefinition lPflegestufenhistorie = new QueryDefinition(Pflegestufenhistorie.class);
    QueryDefinition lPflegestufe = new QueryDefinition(Pflegestufe.class);
    lPflegestufenhistorie.addJoinQuery("PFLH_PFST_ID", lPflegestufe);
    lPflegestufenhistorie.setWhereClause(whereClause);
    
    ArrayList liste = lPflegestufenhistorie.executeQuery();
    if (liste.isEmpty())
    {
      return null;
    }
    else
    {
      return (Pflegestufenhistorie) liste.get(0);
    }    
  }
  
  /**
   * Liest die aktuelle Pflegestufenhistorie
   * 
   * @param bewohnerId
   * @return die aktuelle Pflegestufenhistorie oder null, wenn keine vorhanden
   */
  public static Pflegestufenhistorie getAktuellePflegestufenhistorie(Long bewohnerId) throws Exception
  {
    // Same condition as getAktuellePflegestufenhistorieBewohnerList, but goes through
    // queryPflegestufenhistorie with a limit of one row on the application connection. The result
    // is null when no row matches.
    String pflhAlias = BusinessObject.getTableDescription(Pflegestufenhistorie.class).getAlias();
    String systemdatum = BusinessObjectUtil.getFormat().formatTimestamp(Uhr.getTime());
    String whereClause =
          pflhAlias + ".PFLH_PERSCLIENT_ID = " + BusinessObjectUtil.getFormat().formatLong(bewohnerId)
        + " AND " + pflhAlias + ".PFLH_STORNIERT_KZ = " + TulipanSQLKeyWords.getSQL_FALSE()
        + " AND " + systemdatum + " BETWEEN PFLH_GUELTIG_VON AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("PFLH_GUELTIG_BIS", systemdatum);

    ArrayList liste = queryPflegestufenhistorie(whereClause, "", 1, Application.getInstance().getDanConnection());
    if (liste.isEmpty())
    {
      return null;
    }
    else
    {
      return (Pflegestufenhistorie) liste.get(0);
    }    
  }

  /**
   * Liest die aktuelle Pflegestufenhistorie mit Pflegestufe
   * 
   * @param bewohnerId
   * @return die aktuelle Pflegestufenhistorie oder null, wenn keine vorhanden
   */
  public static Pflegestufenhistorie getAktuellePflegestufenhistorieKomplett(Long bewohnerId) throws Exception
  {
    // Convenience overload: no stage type filter and the application's default connection.
    return getAktuellePflegestufenhistorieKomplett(bewohnerId, null, Application.getInstance().getDanConnection());
  }

  /**
   * Liest die aktuelle Pflegestufenhistorie des Bewohners, optional eingeschraenkt auf den Typ der Pflegestufe
   */
  public static Pflegestufenhistorie getAktuellePflegestufenhistorieKomplett(Long bewohnerId, PflegestufenTyp pTyp, DanConnection pDanConnection) throws Exception
  {
    // All SQL fragments are formatted by the given connection's formatter, so the statement
    // matches that database. The optional type filter uses PFST_TYP from the joined Pflegestufe
    // table.
    String pflhAlias = BusinessObject.getTableDescription(Pflegestufenhistorie.class).getAlias();
    String systemdatum = pDanConnection.getDatabaseFormatter().formatTimestamp(Uhr.getTime());
    String whereClause =
      pflhAlias + ".PFLH_PERSCLIENT_ID = " + pDanConnection.getDatabaseFormatter().formatLong(bewohnerId)
    + " AND " + pflhAlias + ".PFLH_STORNIERT_KZ = " + pDanConnection.getDBValues().getSQL_FALSE()
    + " AND " + systemdatum + " BETWEEN PFLH_GUELTIG_VON AND " + pDanConnection.getDatabaseFormatter().ersatzwertFallsNull("PFLH_GUELTIG_BIS", systemdatum);
    if (pTyp != null)
    {
      whereClause += " AND " + pDanConnection.getDatabaseFormatter().formatWhereLong("PFST_TYP", (DanPersistentEnum) pTyp);
    }
    ArrayList liste = queryPflegestufenhistorieKomplett(whereClause, "", pDanConnection);
    if (liste.isEmpty())
    {
      return null;
    }
    else
    {
      return (Pflegestufenhistorie) liste.get(0);
    }    
  }

  /**
   * Liest eine einfache Pflegestufenhistorie
   * 
   * @param id
   * @param danConnection
   * @return
   * @throws Exception
   */
  public static Pflegestufenhistorie getPflegestufenhistorieEinfach(Long id, DanConnection danConnection) throws Exception
  {
    // Reads the row by primary key as an id-only stub. update uses it to get the stored state
    // before overwriting it. If the id is missing, a DanRowValidationException is thrown with a
    // placeholder object.
    String whereClause = "PFLH_ID = " +  BusinessObjectUtil.getFormat().formatLong(id);
    ArrayList liste = queryPflegestufenhistorieEinfach(whereClause,"",danConnection);
    if (liste.isEmpty())
    {
      throw new DanRowValidationException(2, new Pflegestufenhistorie(id));
    }
    
    return (Pflegestufenhistorie) liste.get(0);
  }
  
  /**
   * Liest die nicht stornierte Pflegestufenhistorie mit diesem Ende
   * 
   * @param bewohnerId
   * @param gueltigBis
   * @return Pflegestufenhistorie oder null
   * @throws Exception
   */
  public static Pflegestufenhistorie getPflegestufenhistorieMitEndeAm(Long bewohnerId, DanDate gueltigBis) throws Exception
  {
    // Finds the non-cancelled history whose end is exactly the given date. delete uses this to
    // find the direct predecessor, which ends on the day before the deleted history starts.
    String whereClause = 
         "PFLH_PERSCLIENT_ID = " + BusinessObjectUtil.getFormat().formatLong(bewohnerId)
      + " AND PFLH_STORNIERT_KZ = " + TulipanSQLKeyWords.getSQL_FALSE()
      + " AND PFLH_GUELTIG_BIS = " + BusinessObjectUtil.getFormat().formatDate(gueltigBis);
    
    QueryDefinition histQuery = new QueryDefinition(Pflegestufenhistorie.class);  
    QueryDefinition stufenQuery = new QueryDefinition(Pflegestufe.class);
    histQuery.addJoinQuery("PFLH_PFST_ID", stufenQuery);
    histQuery.setWhereClause(whereClause);
    ArrayList liste = histQuery.executeQuery();
    
    if (liste.isEmpty())
    {
      return null;
    }
    else
    {
      return (Pflegestufenhistorie) liste.get(0);
    }
  }
  
  /**
   * Liest die am Stichtag gueltige, nicht stornierte Pflegestufenhistorie
   * 
   * @param bewohnerId
   * @param stichtag
   * @return Pflegestufenhistorie oder null
   * @throws Exception
   */
  public static Pflegestufenhistorie getPflegestufenhistorieVon(Long bewohnerId, DanDate stichtag) throws Exception
  {
    // Both bounds fall back to the reference date when they are null, so open starts and open ends
    // count as containing it. Example: reference date 15.03, start null, end 31.03 gives "15.03
    // BETWEEN 15.03 AND 31.03", which matches.
    String stichtagString = BusinessObjectUtil.getFormat().formatDate(stichtag);
    String whereClause = 
         "PFLH_PERSCLIENT_ID = " + BusinessObjectUtil.getFormat().formatLong(bewohnerId)
      + " AND PFLH_STORNIERT_KZ = " + TulipanSQLKeyWords.getSQL_FALSE()
      + " AND " + stichtagString + " BETWEEN " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("PFLH_GUELTIG_VON", stichtagString)
          + " AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("PFLH_GUELTIG_BIS", stichtagString);
    
    ArrayList liste = Pflegestufenhistorie.queryPflegestufenhistorie(whereClause, "", Application.getInstance().getDanConnection());

    if (liste.isEmpty())
    {
      return null;
    }
    else
    {
      return (Pflegestufenhistorie) liste.get(0);
    }
  }
  
  
  /**
   * Liest die Pflegestufenhistorien der Bewohner im Zeitraum
   * 
   * @param pBewohner
   * @param pGueltigFrom
   * @param pGueltigBis
   * @param pFilterPflegestufe
   * @return
   */
  public static ArrayList<Pflegestufenhistorie> queryPflegestufeHistorieDate(ArrayList pBewohner, DanDate pGueltigFrom, 
          DanDate pGueltigBis, ArrayList pFilterPflegestufe) throws Exception
  {
    // Reads only the history columns needed for period evaluation, plus the type, grade, number,
    // name and current flag of the joined stage. This keeps the result small for long resident
    // lists.
    QueryDefinition lPflegestufeHistorie = new QueryDefinition(Pflegestufenhistorie.class);
    QueryDefinition lPflegestufe = new QueryDefinition(Pflegestufe.class);
    lPflegestufeHistorie.addJoinQuery("PFLH_PFST_ID", lPflegestufe);
    lPflegestufeHistorie.addWantedColumn("PFLH_PERSCLIENT_ID");
    lPflegestufeHistorie.addWantedColumn("PFLH_GUELTIG_VON");
    lPflegestufeHistorie.addWantedColumn("PFLH_GUELTIG_BIS");
    lPflegestufe.addWantedColumn("PFST_TYP");
    lPflegestufe.addWantedColumn("PFST_GRAD");
    lPflegestufe.addWantedColumn("PFST_NUMMER");
    lPflegestufe.addWantedColumn("PFST_BEZEICHNUNG");
    lPflegestufe.addWantedColumn("PFST_AKTUELL_KZ");
    DatabaseFormatter format = BusinessObjectUtil.getFormat();
    // Where Clause fuer Ueberschneidungsabfrage und Stornierungszeichen
    String whereClause = format.formatWhereBoolean("PFLH_STORNIERT_KZ", Boolean.FALSE) + " AND "
           + Validation.getWhereFuerUeberschneidungsPruefung(Pflegestufenhistorie.class, "PFLH_GUELTIG_VON", "PFLH_GUELTIG_BIS", pGueltigFrom, pGueltigBis, 
                   format, false, true);
    // Filter Pflegestufen
    if (pFilterPflegestufe != null) 
    { 
      whereClause += " AND " + format.formatWhereInLong("PFLH_PFST_ID", pFilterPflegestufe);
    }
    // Order By Clause
    String orderByClause = " ORDER BY PFLH_PERSCLIENT_ID, PFLH_GUELTIG_VON";
    
    lPflegestufeHistorie.setWhereClause(whereClause);
    lPflegestufeHistorie.setOrderByClause(orderByClause);
    // The resident list is not part of the where clause. It is passed to executeQuery as an IN
    // condition on PFLH_PERSCLIENT_ID.
    return lPflegestufeHistorie.executeQuery("PFLH_PERSCLIENT_ID", pBewohner);
    
  }
  
  /**
   * Fuehrt eine Abfrage seiner zeitlich abgrenzbaren rechnungsrelevanten Daten auf DB-Ebene durch
   * und gibt das Ergebnis in Instanzen dieser Klasse in einer ArrayList zurueck
   * 
   * @param bewohnerId
   * @param pFrom
   * @param pTo
   * @return ArrayList
   * @throws Exception
   */
  public static ArrayList queryPflegestufen(Long bewohnerId, DanDate pFrom, DanDate pTo) throws Exception
  {
    // Returns the resident's non-cancelled histories that overlap the range, newest start first,
    // with their stages, through queryPflegestufenhistorie.
    String pflhAlias = BusinessObject.getTableDescription(Pflegestufenhistorie.class).getAlias();
    String whereClause = pflhAlias + ".PFLH_PERSCLIENT_ID = " 
            + BusinessObjectUtil.getFormat().formatLong(bewohnerId)
            + " AND " + pflhAlias + ".PFLH_STORNIERT_KZ = "
            + TulipanSQLKeyWords.getSQL_FALSE();
    String orderByClause = " ORDER BY " + pflhAlias + ".PFLH_GUELTIG_VON DESC ";
    whereClause += " AND " + Validation.getWhereFuerUeberschneidungsPruefung(Pflegestufenhistorie.class, "PFLH_GUELTIG_VON", "PFLH_GUELTIG_BIS", pFrom, pTo, BusinessObjectUtil.getFormat(), false, true);
    return queryPflegestufenhistorie(whereClause, orderByClause, Application.getInstance().getDanConnection());
  }
  
  /**
   * Fuehrt eine Abfrage seiner zeitlich abgrenzbaren rechnungsrelevanten Daten auf DB-Ebene durch
   * und gibt das Ergebnis in Instanzen dieser Klasse in einer ArrayList zurueck
   * 
   * @param bewohnerId
   * @param pFrom
   * @param pTo
   * @return ArrayList
   * @throws Exception
   */
  public static ArrayList queryPflegestufenBewohnerList(Long bewohnerId, DanDate pFrom, DanDate pTo) throws Exception
  {
    // Same condition and order as queryPflegestufen, but builds the joined QueryDefinition itself
    // and runs it on its default connection.
    String pflhAlias = BusinessObject.getTableDescription(Pflegestufenhistorie.class).getAlias();
    String whereClause = pflhAlias + ".PFLH_PERSCLIENT_ID = " 
            + BusinessObjectUtil.getFormat().formatLong(bewohnerId)
            + " AND " + pflhAlias + ".PFLH_STORNIERT_KZ = "
            + TulipanSQLKeyWords.getSQL_FALSE();
    //
    // order by, um die Daten in der richtigen Reihenfolge zu bekommen.
    String orderByClause = " ORDER BY " + pflhAlias + ".PFLH_GUELTIG_VON DESC ";
    //
    whereClause += " AND " + Validation.getWhereFuerUeberschneidungsPruefung(Pflegestufenhistorie.class, "PFLH_GUELTIG_VON", "PFLH_GUELTIG_BIS", pFrom, pTo, BusinessObjectUtil.getFormat(), false, true);
    //
    QueryDefinition lPflegestufenhistorie = new QueryDefinition(Pflegestufenhistorie.class);
    QueryDefinition lPflegestufe = new QueryDefinition(Pflegestufe.class);
    lPflegestufenhistorie.addJoinQuery("PFLH_PFST_ID", lPflegestufe);
    //
    lPflegestufenhistorie.setWhereClause(whereClause);
    lPflegestufenhistorie.setOrderByClause(orderByClause);
    return lPflegestufenhistorie.executeQuery();
  }
  
  /**
   * Fuehrt eine Abfrage seiner zeitlich abgrenzbaren rechnungsrelevanten Daten auf DB-Ebene durch
   * und gibt das Ergebnis in Instanzen dieser Klasse in einer ArrayList zurueck.
   * Zeitraeume ohne Pflegestufe werden mit einer Dummy-Stufe aufgefuellt.
   * 
   * @param pBewohner
   * @param pFrom
   * @param pTo
   * @return ArrayList
   * @throws Exception
   */
  public static ArrayList<Pflegestufenhistorie> queryPflegestufenFuerRIAGesamt(ArrayList<Bewohner> pBewohner, 
                                              DanDate pFrom, DanDate pTo) throws Exception
  {
    // Reads the non-cancelled histories of all given residents that overlap the range. Each
    // resident's gaps are then filled with a dummy stage, so every resident has coverage for the
    // whole range, even without any history.
    QueryDefinition lPflegestufenhistorie = new QueryDefinition(Pflegestufenhistorie.class);
    QueryDefinition lPflegestufeQuery = new QueryDefinition(Pflegestufe.class);
    lPflegestufenhistorie.addJoinQuery("PFLH_PFST_ID", lPflegestufeQuery);
    //
    String lPflhAlias = BusinessObject.getTableDescription(Pflegestufenhistorie.class).getAlias();
    //
    String lWhereClause = BusinessObjectUtil.getFormat().formatWhereBoolean("PFLH_STORNIERT_KZ", Boolean.FALSE, lPflhAlias)	
    	         + " AND " + Validation.getWhereFuerUeberschneidungsPruefung(Pflegestufenhistorie.class, "PFLH_GUELTIG_VON", "PFLH_GUELTIG_BIS", pFrom, pTo, 
    	        BusinessObjectUtil.getFormat(), false, true);
    // Sorted by resident with the newest start first. fillWithEmptyStufenProBewohner relies on
    // this order when it walks each list backwards.
    String orderByClause = " ORDER BY " + lPflhAlias + ".PFLH_PERSCLIENT_ID, " + lPflhAlias + ".PFLH_GUELTIG_VON DESC ";
    //
    lPflegestufenhistorie.setWhereClause(lWhereClause);
    lPflegestufenhistorie.setOrderByClause(orderByClause);

    // wenn es keine Pflegestufen gibt muessen trotzdem die monate durchgegangen werden!!
    ArrayList<Pflegestufenhistorie> historien = lPflegestufenhistorie.executeQuery("PFLH_PERSCLIENT_ID", pBewohner);
    return fillWithEmptyStufen(pBewohner, historien, pFrom, pTo);
  }
  
  /**
   * Fuellt die Zeitraeume ohne Pflegestufenhistorie mit einer Dummy-Stufe auf
   * 
   * @param pBewohner
   * @param pHistorien
   * @param pVon
   * @param pBis
   * @return
   * @throws Exception
   */
  private static ArrayList<Pflegestufenhistorie> fillWithEmptyStufen(ArrayList<Bewohner> pBewohner, ArrayList<Pflegestufenhistorie> pHistorien, 
      DanDate pVon, DanDate pBis) throws Exception
  {
    // dummy-Stufe fuer Zeitraeume ohne Pflegestufe
    Pflegestufe dummyStufe = new Pflegestufe();
    // A single dummy stage is shared by all gap entries. Its name and number are the same resource
    // text, its id is -1 and it is marked as current, so queryPflegestufenFuerRIA_internal treats
    // gaps like real current stages.
    String titel = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.pflegedok").getString("ria.kategorie.pflegestufe.keine");
    dummyStufe.setBezeichnung(titel);
    dummyStufe.setNummer(titel);
    dummyStufe.setId(new Long(-1));
    dummyStufe.setIsAktuell(Boolean.TRUE); 
    
    // Every given resident gets a list, including an empty one, so residents without histories are
    // still filled with the dummy stage.
    HashMap<Bewohner, ArrayList<Pflegestufenhistorie>> historienProBewohner = gruppiereProBewohner(pBewohner, pHistorien);
    
    ArrayList<Pflegestufenhistorie> returnListe = new ArrayList<Pflegestufenhistorie>(pHistorien.size()+10);
    //
    for (Bewohner bewohner : historienProBewohner.keySet())
    {
      ArrayList<Pflegestufenhistorie> historienEinesBewohners = historienProBewohner.get(bewohner);
      returnListe.addAll(fillWithEmptyStufenProBewohner(bewohner, historienEinesBewohners, pVon,pBis, dummyStufe));
    }
    
    return returnListe;
  }

  /**
   * Splits the range pVon to pBis for one resident at the borders of that resident's histories.
   * Each piece is then turned into either the covering history or a new unsaved dummy history.
   */
  private static ArrayList<Pflegestufenhistorie> fillWithEmptyStufenProBewohner(Bewohner pBewohner, ArrayList<Pflegestufenhistorie> pHistorien, 
      DanDate pVon, DanDate pBis, Pflegestufe pDummyStufe) throws Exception
  {
    // Der Zeitraum pVon bis pBis wird mit ZeitPeriode.split an den Historien aufgeteilt.
    // Teilzeitraeume ohne Historie werden mit der Dummy-Stufe aufgefuellt.
    String HISTORIE = "HISTORIE";
    // Basis
    ArrayList baseListe = new ArrayList(2);
    // The base list starts with one entry for the whole range. ZeitPeriode.split rebuilds this
    // list in place, because the pieces are read back from it afterwards, and pieces that came
    // from a split entry carry its HISTORIE key.
    HashMap baseHashMap = new HashMap(4);
    baseHashMap.put(ZeitPeriode.BEWOHNER_ID, pBewohner.getId());
    baseHashMap.put(ZeitPeriode.VON, pVon);
    baseHashMap.put(ZeitPeriode.BIS, pBis);
    baseListe.add(baseHashMap);
    // Splitter aus den Historien
    ArrayList splitListe = new ArrayList();
    // The list is sorted newest first, so walking it from the end hands the split entries to
    // ZeitPeriode in ascending start order.
    for (int i=(pHistorien.size()-1); i>=0; i--)
    {
      Pflegestufenhistorie historie = pHistorien.get(i);
      HashMap splitHashMap = new HashMap(4);
      splitHashMap.put(ZeitPeriode.BEWOHNER_ID, pBewohner.getId());
      splitHashMap.put(ZeitPeriode.VON,  historie.getGueltigVon());
      splitHashMap.put(ZeitPeriode.BIS,  historie.getGueltigBis());
      splitHashMap.put(HISTORIE, historie);
      splitListe.add(splitHashMap);
    }
    // Bewohnerliste
    ArrayList bewohnerListe = new ArrayList(1);
    bewohnerListe.add(pBewohner);
    ZeitPeriode.split(bewohnerListe, baseListe, splitListe);
    // aufbau der neuen historie
    ArrayList<Pflegestufenhistorie> returnListe = new ArrayList<Pflegestufenhistorie>(pHistorien.size());
    // A piece without a HISTORIE key is a gap and gets a new history without an id, using the
    // piece's dates and the dummy stage. A covered piece returns the original history object, so
    // it keeps its own dates and not those of the piece.
    for (int i=0; i<baseListe.size(); i++)
    {
      HashMap pruefObject = (HashMap) baseListe.get(i);
      // castings
      DanDate gueltigVon = (DanDate) pruefObject.get(ZeitPeriode.VON);
      DanDate gueltigBis = (DanDate) pruefObject.get(ZeitPeriode.BIS);
      Pflegestufenhistorie historie = (Pflegestufenhistorie) pruefObject.get(HISTORIE);
      // Luecke: neue Historie mit Dummy-Stufe
      if (historie == null)
      {
        historie = new Pflegestufenhistorie();
        historie.setBewohner(pBewohner);
        historie.setPflegestufe(pDummyStufe);
        historie.setGueltigVon(gueltigVon);
        historie.setGueltigBis(gueltigBis);
      }
      // historie ist entweder echte historie oder neu angelegter Lueckenfueller
      returnListe .add(historie);
    }
    
    // nach gueltigVon sortieren
    Collections.sort(returnListe, new Comparator<Pflegestufenhistorie>()
    {
      public int compare(Pflegestufenhistorie pArg0, Pflegestufenhistorie pArg1)
      {
        return pArg0.getGueltigVon().getEpocheDay() - pArg1.getGueltigVon().getEpocheDay();
      }
    });
    
    return returnListe;
  }
  
  /**
   * mappt die Pflegestufen der Historien den uebergebenen Bewohnern zu
   * 
   * @param pBewohner
   * @param pHistorien
   * @return
   */
  private static HashMap<Bewohner, ArrayList<Pflegestufenhistorie>> gruppiereProBewohner(ArrayList<Bewohner> pBewohner, ArrayList<Pflegestufenhistorie> pHistorien)
  {
    // Compares each resident with each history through Bewohner.equals. The run time grows with
    // residents times histories, and a history whose resident is not in the list is dropped.
    HashMap<Bewohner, ArrayList<Pflegestufenhistorie>> map = new HashMap<Bewohner, ArrayList<Pflegestufenhistorie>>();
    for (Bewohner bewohner : pBewohner)
    {
      ArrayList<Pflegestufenhistorie> stufenProBewohner = new ArrayList<Pflegestufenhistorie>();
      map.put(bewohner, stufenProBewohner);
      // Historien, die zusammenpassen zuweisen
      for (Pflegestufenhistorie historie : pHistorien)
      {
        if (bewohner.equals(historie.getBewohner()))
        {
          stufenProBewohner.add(historie);
        }
      }
    }
    
    return map;
  }
  
  
  /**
   * Liest die Pflegestufenaenderungen pro Monat, einschliesslich des Vormonats
   * 
   * @param pBewohner
   * @param pVon
   * @param pBis
   * @param pUseStichtag
   * @return
   * @throws Exception
   */
  public static ArrayList queryPflegestufenFuerRIA(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis, boolean pUseStichtag) throws Exception
  {
    // Hack fuer den Vormonat
    DanDate pVonMitVormonat = pVon.getPreviousMonth();
        // With pUseStichtag the end date is moved back one day before reading. The monthly split
        // still uses the original pBis.
        ArrayList<Pflegestufenhistorie> lLueckenlosePflegestufenAlle = queryPflegestufenFuerRIAGesamt(pBewohner, pVonMitVormonat,pUseStichtag ? pBis.getPreviousDay() : pBis);
    // Monatsgrenzen...
    ArrayList<Pflegestufenhistorie> lPflegestufenAlleMonatlich = splitPflegestufenMonatlich(lLueckenlosePflegestufenAlle, pVonMitVormonat, pBis, pBewohner);

        return queryPflegestufenFuerRIA_internal(lPflegestufenAlleMonatlich);
  }

  
  /**
   * Unlike queryPflegestufenFuerRIA, this goes back only one day and skips the monthly split, so
   * every real history and every gap filler is compared with its neighbour.
   */
  public static ArrayList queryPflegestufenFuerPflegegradAenderung(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis, boolean pUseStichtag) throws Exception
  {
    // Vortag mit einbeziehen
    DanDate pVonMitVormonat = pVon == null ? null : pVon.getPreviousDay();
        ArrayList<Pflegestufenhistorie> lLueckenlosePflegestufenAlle = queryPflegestufenFuerRIAGesamt(pBewohner, pVonMitVormonat, pUseStichtag ? pBis.getPreviousDay() : pBis);
        // Reihenfolge umkehren
        Collections.reverse(lLueckenlosePflegestufenAlle);
    return queryPflegestufenFuerRIA_internal(lLueckenlosePflegestufenAlle);
  }


  /**
   * Bildet pro Bewohner und Monat eine Historie mit der Pflegestufe, die in diesem Monat zuerst gueltig ist
   * 
   * @param pLueckenlosePflegestufenAlle
   * @param pVon
   * @param pBis
   * @param pBewohnerList
   * @return
   */
  private static ArrayList<Pflegestufenhistorie> splitPflegestufenMonatlich(ArrayList<Pflegestufenhistorie> pLueckenlosePflegestufenAlle, DanDate pVon, DanDate pBis, ArrayList<Bewohner> pBewohnerList)
  {
    // Bewohner-Id -> (Tage seit pVon -> Monatshistorie)
    HashMap<Long, HashMap<Long, Pflegestufenhistorie>> lMap = new HashMap();

        // alle Historien durchlaufen
        for (Pflegestufenhistorie lHistorie: pLueckenlosePflegestufenAlle)
        {
          // A resident's inner map is created on first use, so a resident with no input histories
          // has no map at all.
          Bewohner lBewohner = lHistorie.getBewohner();
          // Monatsmap fuer jeden Bewohner
          if (lMap.get(lBewohner.getId()) == null) { lMap.put(lBewohner.getId(), new HashMap()); }
          HashMap<Long, Pflegestufenhistorie> lBewohnerMonatsHistorie = lMap.get(lBewohner.getId());
          // alle Monate durchgehen bis Ende erreicht
      for (DanDate lMonth = pVon.getMonatsanfang().getDatumOhneZeit(); lMonth.isSmallerThanOhneZeit(pBis); lMonth = lMonth.getNextMonth().getMonatsanfang().getDatumOhneZeit())
      {
        // Monat interessiert?
        DanDate lDateAnfang = lHistorie.getRIADatumVon(); DanDate lDateEnde = lHistorie.getRIADatumBis();
        // A missing start counts as open. The history's end is extended to the end of its day and
        // compared with the whole month, up to the end of the month's last day.
        if (ZeitPeriode.hatUeberschneidung(lDateAnfang == null ? null : lDateAnfang.getDatumOhneZeit(), lDateEnde == null ? null : lDateEnde.getEndOfDay(), lMonth, lMonth.getMonatsende().getEndOfDay()))
          {
                // Historie fuer den Monat schon vorhanden?
            Pflegestufenhistorie lPflegestufenhistorieFuerMonatVorhanden = lBewohnerMonatsHistorie.get(new Long(DanDate.getDifferenzInTagen(lMonth, pVon)));
            // noch keine - neue Monatshistorie anlegen
            if (lPflegestufenhistorieFuerMonatVorhanden == null)
            {
              // Only the first overlapping history of a month creates the entry, because later
              // ones find the key already taken. The input is ascending within each resident, so
              // the month gets the stage that was valid first. For example, stage 2 until 10.03
              // and stage 3 from 11.03 give March stage 2.
              Pflegestufenhistorie lDummyHistorie = new Pflegestufenhistorie();
              lDummyHistorie.setBewohner(lBewohner);
              lDummyHistorie.setPflegestufe(lHistorie.getPflegestufe());
              lDummyHistorie.setGueltigVon(lMonth);
              // The monthly entry always covers the full calendar month, whatever the exact dates
              // of the history it came from.
              lDummyHistorie.setGueltigBis(lMonth.getMonatsende().getEndOfDay());
              lBewohnerMonatsHistorie.put(new Long(DanDate.getDifferenzInTagen(lMonth, pVon)), lDummyHistorie);
            }
          }
      }
        }
    // ArrayList ergaenzen - Monatlich - pro Bewohner
    ArrayList<Pflegestufenhistorie> lReturnList = new ArrayList();
    // The output follows the order of pBewohnerList and, within each resident, the months in
    // ascending order, beginning with the month of pVon.
    for (Bewohner lBewohner: pBewohnerList)
    {
      HashMap<Long, Pflegestufenhistorie> lBewohnerMonatsHistorie = lMap.get(lBewohner.getId());
      for (DanDate lMonth = pVon.getMonatsanfang().getDatumOhneZeit(); lMonth.isSmallerThanOhneZeit(pBis); lMonth = lMonth.getNextMonth().getMonatsanfang().getDatumOhneZeit())
      {
        lReturnList.add(lBewohnerMonatsHistorie.get(new Long(DanDate.getDifferenzInTagen(lMonth, pVon))));
      }
    }
    return lReturnList;
  }
  
  /**
   * Vergleicht aufeinanderfolgende Historien eines Bewohners und markiert die Art der Stufenaenderung
   * 
   * @param pHistorienAlleOrderMoantlich
   * @return
   * @throws Exception
   */
  public static ArrayList queryPflegestufenFuerRIA_internal(ArrayList<Pflegestufenhistorie> pHistorienAlleOrderMoantlich) throws Exception
  {
    // Compares each entry with the one directly before it in the list. The first entry of each
    // resident only sets the baseline and is never returned.
    ArrayList<Pflegestufenhistorie> lPflegestufenProMonat = new ArrayList();
    Pflegestufenhistorie lLetztePflegehistorie = null;
    for (Pflegestufenhistorie lPflegehistorie: pHistorienAlleOrderMoantlich)
    {
      if (lLetztePflegehistorie != null && 
        lLetztePflegehistorie.getRIABewohner().getId().equals(lPflegehistorie.getRIABewohner().getId()))
      {
            // nur Aktuelle Stufen beachten
        Pflegestufenhistorie lPflegestufe = null;
        // Entries whose stage is not current produce no output, but they still become the baseline
        // for the next entry, because lLetztePflegehistorie is assigned after every iteration.
        boolean lisAktuell = lPflegehistorie.getPflegestufe() != null && lPflegehistorie.getPflegestufe().getIsAktuell();
        if (lisAktuell)
        {
          // Works on a clone so that the marker and the previous stage do not change the entries
          // in the input list.
          lPflegestufe = (Pflegestufenhistorie) lPflegehistorie.clone();
          // stufe pruefen
          switch (Pflegestufe.vergleichePflegestufen(lLetztePflegehistorie.getPflegestufe(), lPflegestufe.getPflegestufe()))
          {
            // For a Rueckstufung or a Hoeherstufung, the clone gets a direction marker and the
            // previous stage. For example, stage 2 in February and stage 3 in March returns the
            // March clone as a Hoeherstufung with stage 2 as the old stage.
            case RUECKSTUFUNG:
              // Rueckstufung
              lPflegestufe.setRIAValue("\u25BC");
              lPflegestufe.setAltePflegestufe(lLetztePflegehistorie.getPflegestufe());
              break;
            case FOLGEANTRAG:
            case EXTERN_GESTELLT:
            case SONSTIGES:
              lPflegestufe.setRIAValue("X");
              break;
            case HOEHERSTUFUNG:
              // Hoeherstufung
              lPflegestufe.setRIAValue("\u25B2");
              lPflegestufe.setAltePflegestufe(lLetztePflegehistorie.getPflegestufe());
              break;
            // Other comparison results leave the clone without a marker, but it is still added to
            // the result.
            default:
              break;
        }
          lPflegestufenProMonat.add(lPflegestufe);
        }
      }
      lLetztePflegehistorie = lPflegehistorie;
    }
    return lPflegestufenProMonat;
  }

  ////////////////
  // query methods
  ////////////////
  /**
   * Liest die Pflegestufenhistorien des Bewohners im Zeitraum, auch stornierte
   * 
   * @param bewohnerId
   * @param pFrom
   * @param pTo
   * @param pDanConnection
   * @return
   * @throws Exception
   */
  public static ArrayList queryPflegestufenhistorie(Long bewohnerId, DanDate pFrom, DanDate pTo, DanConnection pDanConnection) throws Exception
  {
    // Includes cancelled rows. They are sorted by the cancellation flag and, within that, newest
    // start first.
    String pflhAlias = BusinessObject.getTableDescription(Pflegestufenhistorie.class).getAlias();
    // Parameter
    DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
    // where clause
    String whereClause = pflhAlias + ".PFLH_PERSCLIENT_ID = " + lFormat.formatLong(bewohnerId);
    // Order by
    String orderByClause = " ORDER BY " + pflhAlias + ".PFLH_STORNIERT_KZ ASC " 
          + " ," + pflhAlias + ".PFLH_GUELTIG_VON DESC ";
    whereClause += " AND " + Validation.getWhereFuerUeberschneidungsPruefung(Pflegestufenhistorie.class, "PFLH_GUELTIG_VON", "PFLH_GUELTIG_BIS", pFrom, pTo, lFormat, false, true);
    
    return queryPflegestufenhistorie(whereClause, orderByClause, pDanConnection);
  }
  
  public static ArrayList queryPflegestufenhistorie(String whereClause, String orderByClause, DanConnection pDanConnection) throws Exception
  {
    // -1 means no row limit, because queryPflegestufenhistorie sets a maximum only for values
    // above zero.
    return queryPflegestufenhistorie(whereClause, orderByClause, -1, pDanConnection);
  }
  
  /**
   * Liest Pflegestufenhistorien mit Pflegestufe
   * 
   * @param whereClause
   * @param orderByClause
   * @param pAnzahl - wenn >0 dann MaximalZeilen
   * @param pDanConnection
   * @return
   * @throws Exception
   */
  public static ArrayList queryPflegestufenhistorie(String whereClause, String orderByClause, int pAnzahl, DanConnection pDanConnection) throws Exception
  {
    // Pflegestufenhistorie
    QueryDefinition lPflegestufenhistorie = new QueryDefinition(Pflegestufenhistorie.class);
    // Pflegestufen
    QueryDefinition lPflegestufe = new QueryDefinition(Pflegestufe.class);
    // Joins the stage so that the returned histories carry their full Pflegestufe objects and the
    // where clause can refer to PFST_ columns.
    lPflegestufenhistorie.addJoinQuery("PFLH_PFST_ID", lPflegestufe);
    //
    lPflegestufenhistorie.setWhereClause(whereClause);
    lPflegestufenhistorie.setOrderByClause(orderByClause);
    if (pAnzahl > 0) { lPflegestufenhistorie.setMaxRowReading(pAnzahl); }
    
    return lPflegestufenhistorie.executeQuery(pDanConnection);
  }
  
  /**
   * Stub fuer Methode mit DB-Connection
   * 
   * @param bewohnerId
   * @return ArrayList
   * @throws Exception
   */
  public static ArrayList queryPflegestufenhistorieKomplett(Long bewohnerId) throws Exception
  {
    // Reads every history of the resident, including cancelled ones, on the application
    // connection, with the same order as the range variant.
    String pflhAlias = getTableDescription(Pflegestufenhistorie.class).getAlias();
    String whereClause = pflhAlias + ".PFLH_PERSCLIENT_ID = " 
            + BusinessObjectUtil.getFormat().formatLong(bewohnerId);
    String orderByClause = " ORDER BY " + pflhAlias + ".PFLH_STORNIERT_KZ ASC " 
          + " ," + pflhAlias + ".PFLH_GUELTIG_VON DESC ";
    
    return queryPflegestufenhistorieKomplett(whereClause, orderByClause, Application.getInstance().getDanConnection());    
  }
  
  /**
   * Zur Where Clause muss der ALIAS von PFLH
   * 
   * @param whereClause
   * @param orderByClause
   * @return
   * @throws Exception
   */
  private static ArrayList queryPflegestufenhistorieKomplett(String whereClause, String orderByClause, DanConnection pDanConnection) throws Exception
  {
    // The where clause is used in a joined query, so its history columns need the PFLH alias to be
    // unambiguous.
    QueryDefinition lPflegestufenhistorie = new QueryDefinition(Pflegestufenhistorie.class);
    QueryDefinition lPflegestufe = new QueryDefinition(Pflegestufe.class);
    lPflegestufenhistorie.addJoinQuery("PFLH_PFST_ID", lPflegestufe);
    //
    lPflegestufenhistorie.setWhereClause(whereClause);
    lPflegestufenhistorie.setOrderByClause(orderByClause);
    //
    return lPflegestufenhistorie.executeQuery(pDanConnection);
  }
  
  /**
   * Fuehrt Abfragen durch. Gibt Hashtable mit key: Bewohner.ID, value: ArrayList mit keys sortiert nach gueltigVon
   * 
   * @param bewohner
   * @param pVon
   * @param pBis
   * @param pTyp PflegestufenTyp oder null
   * @return Hashtable
   */
  public static Hashtable<Long, ArrayList<Pflegestufenhistorie>> queryPflegestufenhistorieBewohner(ArrayList<Bewohner> bewohner, DanDate pVon, DanDate pBis, PflegestufenTyp pTyp) throws Exception
  {
    // Returns null rather than an empty table when no residents are given, so callers have to
    // handle null.
    if (bewohner.size() == 0) { return null; }
    // filter fuer Ueberschneidung
    DatabaseFormatter format = BusinessObjectUtil.getFormat();
    String whereClause = Validation.getWhereFuerUeberschneidungsPruefung(Pflegestufenhistorie.class, 
        "PFLH_GUELTIG_VON", "PFLH_GUELTIG_BIS", pVon, pBis, format, false, true) 
      + " AND PFLH_STORNIERT_KZ = " + TulipanSQLKeyWords.getSQL_FALSE();
    if (pTyp != null)
    {
      // The type filter refers to PFST_TYP, which comes from the joined Pflegestufe table in
      // queryPflegestufenhistorieBewohner.
      whereClause += " AND " + format.formatWhereLong("PFST_TYP", (DanPersistentEnum) pTyp);
    } 
    //
    String orderByClause = " ORDER BY PFLH_STORNIERT_KZ ASC " + 
                           " ,PFLH_GUELTIG_VON DESC ";
    return queryPflegestufenhistorieBewohner(bewohner, whereClause, orderByClause);
  }
  
  /**
   * Stub fuer Methode unten
   * 
   * @param pBewohnerListe
   * @param pWhereClause
   * @param pOrderByClause
   * @return
   * @throws Exception
   */
  private static Hashtable<Long, ArrayList<Pflegestufenhistorie>> queryPflegestufenhistorieBewohner(ArrayList<Bewohner> pBewohnerListe, String pWhereClause, String pOrderByClause) throws Exception
  {
    // Uses the connection that Application.getDanConnectionWhenInstance provides.
    return queryPflegestufenhistorieBewohner(Application.getDanConnectionWhenInstance(), pBewohnerListe, pWhereClause, pOrderByClause);
  }

  /**
   * Fuehrt Abfragen durch. Gibt Hashtable mit key: Bewohner.ID, value: ArrayList der Historien des Bewohners
   * 
   * @param pDanConnection DanConnection
   * @param pBewohnerListe
   * @param whereClause
   * @param orderByClause
   * @return Hashtable
   */
  private static Hashtable<Long, ArrayList<Pflegestufenhistorie>> queryPflegestufenhistorieBewohner(DanConnection pDanConnection, ArrayList<Bewohner> pBewohnerListe, String whereClause, String orderByClause) throws Exception
  {
    // The resident list goes to executeQuery as the IN condition. Each list in the result keeps
    // the query order, and residents without rows get no key.
    QueryDefinition lPflegestufenhistorie = new QueryDefinition(Pflegestufenhistorie.class);
    QueryDefinition lPflegestufe = new QueryDefinition(Pflegestufe.class);
    lPflegestufenhistorie.addJoinQuery("PFLH_PFST_ID", lPflegestufe);
    //
    lPflegestufenhistorie.setWhereClause(whereClause);
    lPflegestufenhistorie.setOrderByClause(orderByClause);
    //
    ArrayList<Pflegestufenhistorie> lList = lPflegestufenhistorie.executeQuery(pDanConnection, "PFLH_PERSCLIENT_ID", pBewohnerListe);
    // nach Bewohner gruppieren
    Hashtable<Long, ArrayList<Pflegestufenhistorie>> lTable = new Hashtable();
    if (lList != null)
    {
      for (Pflegestufenhistorie lPflegehistory: lList)
      {
        // Groups by resident id, so different Bewohner objects with the same id share one list.
        ArrayList<Pflegestufenhistorie> lBewohnerHist = lTable.get(lPflegehistory.getBewohner().getId());
        if (lBewohnerHist == null)
        {
          lBewohnerHist = new ArrayList();
          lTable.put(lPflegehistory.getBewohner().getId(), lBewohnerHist);
        }
        //
        lBewohnerHist.add(lPflegehistory);
      }
    }
    //
    return lTable;

  }
  /**
   * Liest alle nicht stornierten Pflegestufenhistorien, die im definierten Zeitraum liegen
   * 
   * @param bewohnerId - wird gesucht
   * @param gueltigVon - Start, wenn null dann nach unten offen
   * @param gueltigBis - Ende, wenn null dann nach oben offen
   * @param danConnection
   * @return ArrayList sortiert nach gueltigVon
   * @throws Exception
   */
  public static ArrayList queryPflegestufenhistorieEinfach(Long bewohnerId, DanDate gueltigVon, DanDate gueltigBis, DanConnection danConnection) throws Exception
  {
    
    // Builds an overlap test on the resident's non-cancelled rows. A row starts no later than
    // gueltigBis and ends no earlier than gueltigVon, where an open end counts as ongoing.
    // Example: range 01.03 to 31.03 and row 15.02 to null gives 15.02 <= 31.03 and 01.03 >= 01.03,
    // so the row matches.
    String pflhAlias = getTableDescription(Pflegestufenhistorie.class).getAlias();
    
    // Where fuer den Bewohner
    String whereClause = pflhAlias + ".PFLH_PERSCLIENT_ID"
             + " = " + BusinessObjectUtil.getFormat().formatLong(bewohnerId);
    // auf jeden Fall muss 'nicht storniert' sein
    whereClause += " AND " + pflhAlias + ".PFLH_STORNIERT_KZ"
             + " = " + TulipanSQLKeyWords.getSQL_FALSE();

    // Historien, die vor dem Ende beginnen
    if (gueltigBis != null)
    {
      String gueltigBisString = BusinessObjectUtil.getFormat().formatDate(gueltigBis);
      whereClause += " AND " + pflhAlias + ".PFLH_GUELTIG_VON<= " + gueltigBisString;
    }
    
    // Historien, die nach dem Start enden
    if (gueltigVon != null)
    {
      String gueltigVonString = BusinessObjectUtil.getFormat().formatDate(gueltigVon);
      whereClause += " AND " 
                   + BusinessObjectUtil.getFormat().ersatzwertFallsNull(pflhAlias + ".PFLH_GUELTIG_BIS", gueltigVonString )
                   + ">= " + gueltigVonString;
    }
    
    return queryPflegestufenhistorieEinfach(whereClause, " ORDER BY PFLH_GUELTIG_VON", danConnection);
    
  }
  
  /**
   * Liest einfache Pflegestufenhistorien
   *          
   * @param whereClause
   * @param orderByClause
   * @param danConnection
   * @return
   * @throws Exception
   */
  private static ArrayList queryPflegestufenhistorieEinfach(String whereClause, String orderByClause, DanConnection danConnection) throws Exception
  {
    // Runs hand-written SQL with no join. It reads eight columns and sets the stage and resident
    // as id-only stubs. The remark, ZZ timestamp and Mandant are not loaded.
    String pflhAlias = getTableDescription(Pflegestufenhistorie.class).getAlias();
    //
    DanResultSet danResultSet = null;
    ArrayList table = new ArrayList();
    Pflegestufenhistorie readHist = null;
    Pflegestufe readPflegestufe = null;
    String queryString = " SELECT " + BusinessObjectUtil.getFormat().getWithAlias(pflhAlias, "PFLH_ID")  +                   // Pos 1
                         " ," + BusinessObjectUtil.getFormat().getWithAlias(pflhAlias, "PFLH_TIMESTAMP") +                   // Pos 2
                         " ," + BusinessObjectUtil.getFormat().getWithAlias(pflhAlias, "PFLH_LAST_USER") +                   // Pos 3
                         " ," + BusinessObjectUtil.getFormat().getWithAlias(pflhAlias, "PFLH_GUELTIG_VON") +
                         " ," + BusinessObjectUtil.getFormat().getWithAlias(pflhAlias, "PFLH_GUELTIG_BIS") +                      // Pos 5
                         " ," + BusinessObjectUtil.getFormat().getWithAlias(pflhAlias, "PFLH_STORNIERT_KZ") + 
                         " ," + BusinessObjectUtil.getFormat().getWithAlias(pflhAlias, "PFLH_PFST_ID") +                           // Pos 7
                         " ," + BusinessObjectUtil.getFormat().getWithAlias(pflhAlias, "PFLH_PERSCLIENT_ID") + 
                         " FROM "  + "PFLEGESTUFEN_HIST" +  // FROM
                         " " + pflhAlias +
                         " WHERE " + whereClause + orderByClause;
    // The query runs before the try block. The finally block closes the result set after reading,
    // and an SQLException is rethrown with the statement text attached.
    danResultSet = danConnection.executeQuery(queryString);
    try
    {
      int lauf = 0;
      while (danResultSet.next())
      {
        // generieren
        readHist = new Pflegestufenhistorie();
        readHist.setId(danResultSet.getLongNotNull("PFLH_ID")); // Pos 1
        readHist.setTimestamp(danResultSet.getDatetimeNotNull("PFLH_TIMESTAMP")); // Pos 2
        readHist.setLastUser(danResultSet.getStringNotNull("PFLH_LAST_USER")); // Pos 3
        readHist.setGueltigVon(danResultSet.getDateNotNull("PFLH_GUELTIG_VON"));
        readHist.setGueltigBis(danResultSet.getDateNull("PFLH_GUELTIG_BIS")); // Pos 5
        readHist.setStorniert(danResultSet.getBooleanNotNull("PFLH_STORNIERT_KZ"));
        // Pflegestufe
        readPflegestufe = new Pflegestufe(danResultSet.getLongNotNull("PFLH_PFST_ID"));
        readHist.setPflegestufe(readPflegestufe);
        // Bewohner
        Bewohner bewohner = new Bewohner(danResultSet.getLongNotNull("PFLH_PERSCLIENT_ID"));
        readHist.setBewohner(bewohner);
        // hinzufuegen
        table.add(readHist);
        //
        lauf++;
      }
      //
      return table;
    }
    // Handle SQLException
    catch (SQLException ex)
    {
      throw danConnection.buildDanSqlException(ex, queryString);
    }
    finally
    {
      danResultSet.close();
    }
  }
  
  /**
   * ZZ EXPORT
   * 
   * @param timestamp
   * @return
   */
  public static ArrayList queryPflegestufenhistorieZZExport(DanDate timestamp) throws Exception
  {
    // Selects, for the current Mandant, the histories whose ZZ timestamp is later than the given
    // one and whose person is flagged as a resident. It joins the minimal resident data and the
    // stage, and orders by start date and then ZZ id.
    QueryDefinition historieQuery = new QueryDefinition(Pflegestufenhistorie.class);
    QueryDefinition pflegestufeQuery = new QueryDefinition(Pflegestufe.class);
    // Bewohner
    QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
    bewohnerQuery.addWantedColumn("PERS_ZIPPZAPP_ID");
    bewohnerQuery.addWantedColumn("PERS_VORNAME");
    bewohnerQuery.addWantedColumn("PERS_NACHNAME");
    //
    historieQuery.addJoinQuery("PFLH_PERSCLIENT_ID", bewohnerQuery);
    historieQuery.addJoinQuery("PFLH_PFST_ID", pflegestufeQuery);
    //
    String pflhAlias = historieQuery.getTableDescription().getAlias();
    String bewoAlias = bewohnerQuery.getTableDescription().getAlias();
    DanConnection danConnection = Application.getInstance().getDanConnection();
    //
    String whereClause = pflhAlias + ".PFLH_MAND_ID = " + BusinessObjectUtil.getFormat().formatLong(danConnection.getCurrentMandant().getId()) +
      " AND " + pflhAlias + ".PFLH_ZZ_TIMESTAMP > " + BusinessObjectUtil.getFormat().formatTimestamp(timestamp) +
      " AND " + bewoAlias + ".PERS_BEWOHNER_KZ = " + BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE);
    historieQuery.setWhereClause(whereClause);
    historieQuery.setOrderByClause(" ORDER BY " + pflhAlias + ".PFLH_GUELTIG_VON, " + bewoAlias + ".PERS_ZIPPZAPP_ID");

    // The query goes through StammdatenQueryHandler.queryAllgemein on the application connection,
    // not through executeQuery.
    return DanFactory.getStammdatenQueryHandler(danConnection).queryAllgemein(historieQuery);
  }
  
  /**
   * ZZ EXPORT: liest die noch nie exportierten Historien, BEWOHNER KZ = TRUE
   * 
   * @return
   */
  public static ArrayList queryPflegestufenhistorieZZExportNochNie() throws Exception
  {
    // Same as the timestamp export, but selects the rows whose ZZ timestamp is NULL, which no
    // export has stamped yet.
    QueryDefinition historieQuery = new QueryDefinition(Pflegestufenhistorie.class);
    QueryDefinition pflegestufeQuery = new QueryDefinition(Pflegestufe.class);
    // Bewohner
    QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
    bewohnerQuery.addWantedColumn("PERS_ZIPPZAPP_ID");
    bewohnerQuery.addWantedColumn("PERS_VORNAME");
    bewohnerQuery.addWantedColumn("PERS_NACHNAME");
    //
    historieQuery.addJoinQuery("PFLH_PERSCLIENT_ID", bewohnerQuery);
    historieQuery.addJoinQuery("PFLH_PFST_ID", pflegestufeQuery);
    //
    String pflhAlias = historieQuery.getTableDescription().getAlias();
    String bewoAlias = bewohnerQuery.getTableDescription().getAlias();
    DanConnection danConnection = Application.getInstance().getDanConnection();
    //
    String whereClause = pflhAlias + ".PFLH_MAND_ID = " + BusinessObjectUtil.getFormat().formatLong(danConnection.getCurrentMandant().getId()) +
      " AND " + pflhAlias + ".PFLH_ZZ_TIMESTAMP IS NULL " +
      " AND " + bewoAlias + ".PERS_BEWOHNER_KZ = " + BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE);
    
    //
    historieQuery.setWhereClause(whereClause);
    historieQuery.setOrderByClause(" ORDER BY " + pflhAlias + ".PFLH_GUELTIG_VON, " + bewoAlias + ".PERS_ZIPPZAPP_ID"); 
      
    return DanFactory.getStammdatenQueryHandler(danConnection).queryAllgemein(historieQuery);
  }
  
  /**
   * Fuer Customizing 4424
   * 
   * @param timestamp
   * @return
   */
  public static ArrayList<Pflegestufenhistorie> queryPflegestufenhistorieZZExportID4424(DanDate timestamp) throws Exception
  {
    // Any changed row causes its resident's complete history to be read again. That includes
    // cancelled rows, because queryHistorieMitBewohnernUndPflegestufen does not filter on the
    // cancellation flag.
    ArrayList<Pflegestufenhistorie> historienListe = new ArrayList<Pflegestufenhistorie>();
    ArrayList<Bewohner> bewohnerListe = queryBewohnerMitGeaendertenHistorien(timestamp);
    for (Bewohner bewohner : bewohnerListe)
    {
      historienListe.addAll(queryHistorieMitBewohnernUndPflegestufen(bewohner));
    }
    
    return historienListe;
  }
  
  /**
   * Liest alle Historien des Bewohners und läd die Pflegestufenobjekte sowie die minimalen Bewohnerdaten mit.
   * 
   * @param pBewohner
   * @return
   * @throws Exception
   */
  public static ArrayList<Pflegestufenhistorie> queryHistorieMitBewohnernUndPflegestufen(Bewohner pBewohner) throws Exception
  {
    // Pflegestufenhistorie
    QueryDefinition historieQuery = new QueryDefinition(Pflegestufenhistorie.class);
    QueryDefinition pflegestufeQuery = new QueryDefinition(Pflegestufe.class);
    // Bewohner
    QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
    bewohnerQuery.addWantedColumn("PERS_ZIPPZAPP_ID");
    bewohnerQuery.addWantedColumn("PERS_VORNAME");
    bewohnerQuery.addWantedColumn("PERS_NACHNAME");
    //
    historieQuery.addJoinQuery("PFLH_PERSCLIENT_ID", bewohnerQuery);
    historieQuery.addJoinQuery("PFLH_PFST_ID", pflegestufeQuery);
    //
    String pflhAlias = historieQuery.getTableDescription().getAlias();
    String bewoAlias = bewohnerQuery.getTableDescription().getAlias();
    DatabaseFormatter format = BusinessObjectUtil.getFormat();
    //
    String whereClause = format.formatWhereLong("PFLH_PERSCLIENT_ID", pBewohner, pflhAlias) + " AND " 
                       + format.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE, bewoAlias);
    historieQuery.setWhereClause(whereClause);
    historieQuery.setOrderByClause(" ORDER BY " + pflhAlias + ".PFLH_GUELTIG_VON" 
      + ", " + pflhAlias + ".PFLH_STORNIERT_KZ");
    
    return historieQuery.executeQuery();
  }
  
  /**
   * liest alle Bewohner des aktuellen Mandanten, die eine geaenderte Pflegestufenhistorie haben
   * 
   * @param timestamp
   * @return
   * @throws Exception
   */
  private static ArrayList<Bewohner> queryBewohnerMitGeaendertenHistorien(DanDate timestamp) throws Exception
  {
    // Reads only the histories of the current Mandant whose ZZ timestamp is later than the given
    // one, and collects their residents.
    QueryDefinition query = new QueryDefinition(Pflegestufenhistorie.class);
    DatabaseFormatter format = BusinessObjectUtil.getFormat();
    String whereClause = format.formatWhereCurrentMandant(Pflegestufenhistorie.class) + " AND "
                       + "PFLH_ZZ_TIMESTAMP > " + format.formatTimestamp(timestamp);
    query.setWhereClause(whereClause);
    ArrayList<Pflegestufenhistorie> historienListe = (ArrayList<Pflegestufenhistorie>) query.<Pflegestufenhistorie>executeQuery();
    ArrayList<Bewohner> bewohnerListe = new ArrayList<Bewohner>(historienListe.size());
    
    for (Pflegestufenhistorie historie : historienListe)
    {
      // Removes duplicates with contains, which relies on Bewohner.equals and keeps the order in
      // which residents first appear. The run time grows with the square of the list length.
      if (!bewohnerListe.contains(historie.getBewohner()))
      {
        bewohnerListe.add(historie.getBewohner());
      }
    }
    
    return bewohnerListe;
  }
  
  /**
   * Liest die nicht stornierten Pflegestufenhistorien des Bewohners
   * 
   * @param pBewohner
   * @param pDanConnection
   * @return
   * @throws Exception
   */
  public static ArrayList queryPflegestufenhistorieUmzugKlient(Bewohner pBewohner, DanConnection pDanConnection) throws Exception
  {
    // Pflegestufenhistorie
    QueryDefinition historieQuery = new QueryDefinition(Pflegestufenhistorie.class);
    QueryDefinition pflegestufeQuery = new QueryDefinition(Pflegestufe.class);
    // Bewohner
    QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
    bewohnerQuery.addWantedColumn("PERS_VORNAME");
    bewohnerQuery.addWantedColumn("PERS_NACHNAME");
    //
    historieQuery.addJoinQuery("PFLH_PERSCLIENT_ID", bewohnerQuery);
    historieQuery.addJoinQuery("PFLH_PFST_ID", pflegestufeQuery);
    //
    String pflhAlias = historieQuery.getTableDescription().getAlias();
    bewohnerQuery.getTableDescription().getAlias();
    DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
    
    // All conditions are formatted for the given connection. The result contains the resident's
    // non-cancelled histories in ascending start order, with the stage and the resident's first
    // and last name joined in.
    String whereClause = lFormat.formatWhereLong("PFLH_PERSCLIENT_ID", pBewohner) + " AND " 
               + lFormat.formatWhereBoolean("PFLH_STORNIERT_KZ", Boolean.FALSE);
    historieQuery.setWhereClause(whereClause);
    historieQuery.setOrderByClause(" ORDER BY " + pflhAlias + ".PFLH_GUELTIG_VON");
    //
    return historieQuery.executeQuery(pDanConnection);
  }

  /**
   * Fuehrt Abfragen durch. Gibt Hashtable mit key: Bewohner.ID, value: ArrayList der am Stichtag gueltigen Historien
   * 
   * @param pBewohner
   * @param pStichtag
   * @return
   */
  public static Hashtable<Long, ArrayList<Pflegestufenhistorie>> queryPflegestufenhistorieBewohnerVon(ArrayList<Bewohner> pBewohner, DanDate pStichtag) throws Exception
  {
    // Convenience overload that uses the connection from Application.getDanConnectionWhenInstance.
    return queryPflegestufenhistorieBewohnerVon(Application.getDanConnectionWhenInstance(), pBewohner, pStichtag);
  }

  /**
   * Liest die am Stichtag gueltige, nicht stornierte Historie
   * 
   * Fuehrt Abfragen durch. Gibt Hashtable mit key: Bewohner.ID, value: ArrayList der Historien des Bewohners
   * 
   * @param pDanConnection DanConnection
   * @param bewohner
   * @param stichtag
   * @return Hashtable
   */
  public static Hashtable<Long, ArrayList<Pflegestufenhistorie>> queryPflegestufenhistorieBewohnerVon(DanConnection pDanConnection, ArrayList<Bewohner> bewohner, DanDate stichtag) throws Exception
  {
    // The reference date is formatted before the empty-list check. An empty resident list returns
    // null, not an empty table.
    DatabaseFormatter format = pDanConnection.getDatabaseFormatter();
    String stichtagString = format.formatDate(stichtag);
    // check
    if (bewohner.size() == 0) { return null; }
    // filter fuer Stichtag
    String whereClause = "PFLH_STORNIERT_KZ = " + pDanConnection.getDBValues().getSQL_FALSE()
      + " AND " + stichtagString + " BETWEEN " + format.ersatzwertFallsNull("PFLH_GUELTIG_VON", stichtagString) 
                        + " AND " +format.ersatzwertFallsNull("PFLH_GUELTIG_BIS", stichtagString);
    //
    return queryPflegestufenhistorieBewohner(pDanConnection, bewohner, whereClause, "");
  }
    
  ////////////////////
  // concret Methodes 
  ////////////////////
  protected TransactionIdentification insert(TransactionParameter transPara) throws Exception
  {
    // Order of steps: first the histories listed for cancellation are handled, then this row is
    // inserted. After that come the billing check period, the ZZ timestamp, the pending Antrag,
    // the budgets and the resident cache.
    StammdatenInsert insert = BusinessObjectUtil.getInsertHandler();
    TableDescription description = getMyTableDescription();
    TransactionIdentification lTransId = null;

    // Soll-Storno-Historien bearbeiten
    ArrayList sollstornoHistorien = null;
    // SOLLSTORNO_HISTORIEN is optional. Without a transaction parameter or without that key, null
    // is passed on to TransactionHandlerUtil.
    if (transPara != null) { sollstornoHistorien = (ArrayList) transPara.get("SOLLSTORNO_HISTORIEN") ; }
    // The special handler from getTransaktionHandlerMitAntrag also cancels the Antrag of each
    // history it cancels.
    TransactionHandlerUtil.updateSollstornoHistorien(sollstornoHistorien, this, transPara, getTransaktionHandlerMitAntrag());

    // Insert zur DB
    lTransId = insert.insertTable(this, transPara);
    
    // neue Rechnungspruefzeitraum anlegen
    BusinessObjectUtil.insertRechnungsPruefZeitraum(getBewohner(), getGueltigVon(), getGueltigBis(),
        RechnungsPruefGrund.getGrundPflegestufe(this, RechnungsPruefGrund.EINGETRAGEN), lTransId.getTimestamp());
    
    // ZZ-Timestamp
    if (getBewohner().isZZTimestampAktivCRM(transPara))
    {
      insert.updateZZTimestamp(transPara, description, lTransId.getTimestamp(), lTransId.getId());
    }
    
    // Antrag anlegen
    if (iSaveAntrag != null)
    {
      // The insert's transaction identification is set on this object before the Antrag is saved,
      // so the Antrag save runs after this row exists.
      setTransactionIdentification(lTransId);
      iSaveAntrag.save(null);
      iSaveAntrag = null;
    }

    // ggf. Budgets anlegen
    new WBAutomatikBudgetHandler(this).createGGFBudgets();

    // Bewohner-Cache aktualisieren
    BasicBewohnerCache.getInstance().rejectCache(getBewohner());
    
    //
    return lTransId;
  }

  /**
   * Order of steps: read the stored state, handle the histories listed for cancellation, write the
   * row, then run the follow-ups that compare old and new values.
   */
  protected UpdateReturn update(TransactionParameter transPara) throws Exception
  {
    StammdatenUpdateHandler update = BusinessObjectUtil.getUpdateHandler();
    UpdateReturn lUpdateReturn = null;
    //
    Pflegestufenhistorie oldHistorie = Pflegestufenhistorie.getPflegestufenhistorieEinfach(this.getId(), Application.getInstance().getDanConnection());
    
    // Soll-Storno-Historien bearbeiten
    ArrayList sollstornoHistorien = null;
    if (transPara != null) { sollstornoHistorien = (ArrayList) transPara.get("SOLLSTORNO_HISTORIEN") ; }
    TransactionHandlerUtil.updateSollstornoHistorien(sollstornoHistorien, this, transPara, getTransaktionHandlerMitAntrag());

    // Update zur DB
    lUpdateReturn = update.updateTable(this, transPara);
    
    // RechnungspruefZeitraum anlegen / stornieren
    if (Validation.updateIstRechnungsrelevant(oldHistorie, this))
    {
      // The billing check covers both the old and the new period. Example: old 01.01 to 31.03 and
      // new 01.02 to 30.04 give a check from 01.01 to 30.04.
      DanDate pruefVon = DanDate.getMinimum(getGueltigVon(), oldHistorie.getGueltigVon());
      DanDate pruefBis = DanDate.getMaximum(getGueltigBis(), oldHistorie.getGueltigBis());
      BusinessObjectUtil.insertRechnungsPruefZeitraumFuerUpdate(getBewohner(),
          pruefVon, pruefBis, RechnungsPruefGrund.getGrundPflegestufe(this, 
              RechnungsPruefGrund.GEAENDERT), lUpdateReturn.getTimestamp(), this, oldHistorie);
    }

    // ZZ-Timestamp
    if (Validation.updateIstZippZappRelevant(oldHistorie, this) 
        && getBewohner().isZZTimestampAktivCRM(transPara))
    {
      update.updateZZTimestamp(transPara, getMyTableDescription(), lUpdateReturn.getTimestamp(), getId());
    }
    
    // Antrag stornieren
    if (getStorniert())
    {
      // If the update cancels this history, its Antrag is cancelled too, with the same reason.
      // getStorniert is unboxed here, so it must not be null.
      storniereGGFAntrag(getAntrag(), getStornogrund());
    }
    
    // Antrag anlegen
    if (iSaveAntrag != null)
    {
      iSaveAntrag.save(null);
      iSaveAntrag = null;
    }

    // Bewohner-Cache aktualisieren
    BasicBewohnerCache.getInstance().rejectCache(getBewohner());
    
    //
    return lUpdateReturn;
  }
  
  /**
   * Handler zum Updaten der Sollstorno-Historien<br>
   * Ueberschreibt die Methode update, um nach dem Update den Antrag einer stornierten
   * Pflegestufenhistorie ebenfalls zu stornieren.
   * 
   * @return WBSollstornoHistorieTransaktionDefault
   */
  private WBSollstornoHistorieTransaktionDefault getTransaktionHandlerMitAntrag()
  {
    // Extends the default handler so that cancelling a history also cancels its Antrag. The Antrag
    // is fetched only when the history handed in is marked as cancelled, and otherwise null is
    // passed, which storniereGGFAntrag ignores.
    return new WBSollstornoHistorieTransaktionDefault()
    {
      public void update(BusinessObject pSollstornoHistorie, TransactionParameter pTransPara, DanConnection pDanConnection) throws Exception
      {
        // Vor Soll-Storno noetig, da ansonsten Historie geaendert
        Antrag lAntrag = null;
        if (((Pflegestufenhistorie) pSollstornoHistorie).getStorniert())
        {
          lAntrag = ((Pflegestufenhistorie) pSollstornoHistorie).getAntrag();
        }
        // Historie soll stornieren
        super.update(pSollstornoHistorie, pTransPara, pDanConnection);
        // Jetzt Antrag zu Soll-Storno-Historie stornieren
        storniereGGFAntrag(lAntrag, ((Pflegestufenhistorie) pSollstornoHistorie).getStornogrund());        
      }
    };
  }
  
  /**
   * Stornier-Methode fuer Antrag, der zu dieser Historie gehoert<br>
   * Hierbei muss der Antrag vorher zwingend geladen worden sein.
   * 
   * @param pAntrag Antrag
   * @param pStornoGrund String
   * @throws Exception
   */
  private void storniereGGFAntrag(Antrag pAntrag, String pStornoGrund) throws Exception
  {
    // Works on a clone, so the Antrag object cached in the history stays unchanged. The clone is
    // flagged as cancelled and saved without a transaction parameter.
    if (pAntrag != null)
    {
      Antrag lClone = (Antrag) pAntrag.clone();
      lClone.setStorniert(Boolean.TRUE);
      lClone.setStornogrund(pStornoGrund);
      lClone.update(null);
    }
    
  }

  /**
   * Does not remove the row. It marks a clone as cancelled, cancels its Antrag, extends the
   * predecessor, records a billing check period and, if enabled, writes the ZZ timestamp.
   */
  protected void delete(TransactionParameter transPara) throws Exception
  {
    DanConnection danConnection = Application.getInstance().getDanConnection();

    // check ob in Folgezeitraeumen noch weitere Pflegehistorien existieren
    if (getGueltigBis() != null)
    {
      // A history with an end date cannot be deleted while a non-cancelled history of the same
      // resident starts after that end. In that case a DanRowValidationException is thrown.
      // Open-ended histories skip this check.
      String whereClause =
        "PFLH_PERSCLIENT_ID = " + BusinessObjectUtil.getFormat().formatLong(getBewohner().getId()) + " AND "
      + "PFLH_STORNIERT_KZ = " + TulipanSQLKeyWords.getSQL_FALSE() + " AND "
      + "PFLH_GUELTIG_VON > " + BusinessObjectUtil.getFormat().formatDate(getGueltigBis());
      if (Validation.rowExists(danConnection, "PFLEGESTUFEN_HIST", whereClause))
      {
        throw new DanRowValidationException(23, this);
      }
    }
    
    StammdatenUpdateHandler update = BusinessObjectUtil.getUpdateHandler();
    //
    Antrag lAntrag = getAntrag();
    // Pflegestufenhistorie stornieren
    Pflegestufenhistorie historieClone = (Pflegestufenhistorie) clone();
    historieClone.setStorniert(Boolean.TRUE);
    UpdateReturn lUpdateReturn = update.updateTable(historieClone, transPara);
    // Antrag stornieren
    storniereGGFAntrag(lAntrag, historieClone.getStornogrund());
    
    // Historie, die dieser Pflegestufe direkt vorher ging, bis zum Ende dieser Historie verlaengern
    DanDate ende = getGueltigVon().clone();
    // The day before this history starts is computed on a clone, so this history's start date is
    // not changed.
    ende.decrementDays(1);
    Pflegestufenhistorie vorherigeHistorie = getPflegestufenhistorieMitEndeAm(getBewohner().getId(), ende);
    // The predecessor takes over this history's end date. Example: this history runs 01.04 to
    // 30.06 and the predecessor ends 31.03, so the predecessor then ends 30.06. If this history is
    // open-ended, the predecessor becomes open-ended too.
    if (vorherigeHistorie != null)
    {
      vorherigeHistorie.setGueltigBis(getGueltigBis());
      vorherigeHistorie.update(null);
    }    
    
    // neue Rechnungspruefzeitraum anlegen
    BusinessObjectUtil.insertRechnungsPruefZeitraum(getBewohner(), getGueltigVon(), getGueltigBis(),
        RechnungsPruefGrund.getGrundPflegestufe(this, RechnungsPruefGrund.STORNIERT), lUpdateReturn.getTimestamp());
    
    // ZZ-Timestamp
    if ((SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive()
        || CustomID95294.isAktive() || CustomID117991.isAktive())
        && getBewohner().isZZTimestampAktivCRM(transPara))
    {
      // The ZZ timestamp is written only when one of the three customizing switches is active and
      // the resident's CRM check allows it. This matches the condition for the end date in
      // getTableDescription.
      update.updateZZTimestamp(transPara, getMyTableDescription(), lUpdateReturn.getTimestamp(), getId());
    }
    
    // Bewohner-Cache aktualisieren
    BasicBewohnerCache.getInstance().rejectCache(getBewohner());
  }

  
  
  ///////////////////////////////////////
  // Implementation Stornierbare Historie
  ///////////////////////////////////////
  public boolean isStornierenErlaubt()
  {
    // Cancellation is always allowed for these histories. No check of the current state is made.
    return true;
  }

  public String getHistorieStornogrund()
  {
    // The default cancellation reason is a resource text followed by the stage's text form.
    return GUIFactory.getResourceString("stornierbare.historie.stornogrund") + " " + getPflegestufe();
  }
  
  public String getStornoObjectName()
  {
    // Returns null, so no object name is supplied for cancellation.
    return null;
  }
  
  /**
   * Returns the note about the Antraege that a cancellation would also cancel, or null if there
   * are none. Without old histories it uses this history's own Antrag. Otherwise it simulates the
   * cancellation pass and collects the Antraege.
   */
  public String getExtraTextFuerStorno(ArrayList pAlteHistorien) throws Exception
  {
    String lAntragString = "";
    if (pAlteHistorien == null)
    {
      Antrag lAntrag = getAntrag();
      if (lAntrag != null)
      {
        // Each line reads "<beantragt am>, <Typ>". The date part and its comma are left out when
        // the Antrag has no request date.
        lAntragString = (lAntrag.getBeantragtAm() != null ? lAntrag.getBeantragtAm() + ", " : "") + lAntrag.getTyp();          
      }      
    }
    else
    {
      // Clones, damit GGF-Antraege gefunden werden
      ArrayList lCloneHistorien = new ArrayList(pAlteHistorien.size());
      // Clones are passed in because they start without a loaded Antrag and therefore query it
      // again. The simulation handler only collects Antraege and neither updates nor inserts
      // anything.
      for (Object lObject : pAlteHistorien) { lCloneHistorien.add(((BusinessObject) lObject).clone()); }
      final ArrayList<Antrag> lArrayList = new ArrayList<Antrag>();
      TransactionHandlerUtil.updateSollstornoHistorien(lCloneHistorien, (Historie) clone(), null, new WBSollstornoHistorieTransaktionInterface()
      {
        public void update(BusinessObject pSollstornoHistorie, TransactionParameter pTransPara, DanConnection pDanConnection) throws Exception
        {
          Pflegestufenhistorie lHistorie = (Pflegestufenhistorie) pSollstornoHistorie;
          if (lHistorie.getStorniert())
          {
            Antrag lAntrag = lHistorie.getAntrag();
            if (lAntrag != null)  { lArrayList.add(lAntrag); }
          }
        }
        
        public void insert(BusinessObject pNeueHistorie, TransactionParameter pTransPara) throws Exception
        { 
          // nichts
        }
      });
      
      // Several collected Antraege are joined with line breaks. For example, two entries produce
      // "d1, T1\nd2, T2".
      for (Antrag lAntrag : lArrayList)
      {
        if (lAntragString.isEmpty() == false)
        {
          lAntragString += "\n";
        }
        lAntragString += (lAntrag.getBeantragtAm() != null ? lAntrag.getBeantragtAm() + ", " : "") + lAntrag.getTyp();          
      }
    }
    
    if (lAntragString.isEmpty()) { return null; }
    return "\nEs wird auch folgender Antrag storniert:\n\n" + lAntragString + "\n";
  }

  /**
   * Text for the resident's master data sheet. A history that already ended before today gets "
   * bis <end>", and one that starts after today gets " ab <start>". A history valid today gets no
   * suffix, and a missing stage gives "".
   */
  public String buildBewohnerStammblattPflegestufenString()
  {
    Pflegestufe lPflegestufe = getPflegestufe();
    if (lPflegestufe != null)
    {
      String lZusatz = "";
      if (getGueltigBis() != null
          && getGueltigBis().isSmallerThan(Uhr.getTime().getStartOfDay()))
      {
        lZusatz = " bis " + getGueltigBis();
      }
      else if (getGueltigVon() != null
               && getGueltigVon().isGreaterThan(Uhr.getTime().getEndOfDay()))
      {
        lZusatz = " ab " + getGueltigVon();
      }
      //
      return lPflegestufe.toString() + lZusatz;
    }
    return "";
  }

  /**
   * Wenn der uebergebene <code>Antrag</code> nicht <code>null</code> ist, so wird er zugehoerig zu dieser Historie 
   * gespeichert, nachdem auch diese Historie gespeichert wurde.
   * 
   * @param pSaveAntrag Antrag
   */
  public void setSaveAntrag(Antrag pSaveAntrag)
  {
    // The Antrag set here is saved and then cleared by the next insert or update. Passing null
    // cancels a pending save.
    iSaveAntrag = pSaveAntrag;
  }

  /**
   * Prueft ob eine Pflegestufenhistorie zum uebergebenen Bewohner existiert, die nicht storniert ist und
   * spaetestens heute beginnt.
   * 
   * @param pBewohner Bewohner
   * @return boolean
   * @throws Exception
   */
  public static boolean isNichtStornierteHistorieExists(Bewohner pBewohner) throws Exception
  {
    // A missing start date is replaced by today, so such a row counts as already started. The
    // check runs through Validation.rowExists on the PFLEGESTUFEN_HIST table.
    DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
    String lHeute = lFormat.formatDate(Uhr.getTime());
    String lWhereClause = lFormat.formatWhereLong("PFLH_PERSCLIENT_ID", pBewohner) + " AND "
                        + lFormat.formatWhereBoolean("PFLH_STORNIERT_KZ", Boolean.FALSE) + " AND "
                        + lFormat.ersatzwertFallsNull("PFLH_GUELTIG_VON", lHeute) + " <= " + lHeute;
    return Validation.rowExists("PFLEGESTUFEN_HIST", lWhereClause);
  }
}
