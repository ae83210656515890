/*
 * Maps one physician's diagnosis assigned to a resident (Bewohner) onto the CLIENT_AERZT_DIAGNOSEN
 * table and handles its lifecycle. getTableDescription builds the schema. A pre-commit validator
 * blocks duplicate non-cancelled diagnoses. The static queries read a resident's diagnoses or the
 * rows changed since the last ZippZapp export. The overridden insert, update and delete keep the
 * resident cache and the ZZ timestamp in step with each write. Deletion is a soft cancel: the row
 * is flagged as storniert and written back through update.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.systemproperties.customids.CustomID329595;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DMLCommand;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.StammdatenInsert;
import dan.database.implementation.UpdateReturn;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.PreTransactionZustandCache;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.gui.GUIFactory;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.QualitaetsindikatorTyp;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Version;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Collectors;

/**
 * Record type for a resident's diagnosis: it carries capture data (ErfasstAmVon), can be cancelled
 * instead of removed (Stornierbar), and appears as a transparency button.
 */
public class ZuordnungKlientenDiagnosen extends BusinessObject implements
        ErfasstAmVon,
        Stornierbar,
        TransparanzSchaltflaeche {

    /**
     * Physical table name; CLAD below is the alias, which is also the prefix of every column name.
     */
    public final static String CLIENT_AERZT_DIAGNOSEN = "CLIENT_AERZT_DIAGNOSEN";
    public final static String CLAD = "CLAD";

    public final static String CLAD_ID = "CLAD_ID";
    public final static String CLAD_PERSCLIENT_ID = "CLAD_PERSCLIENT_ID";
    public final static String CLAD_AKTUELL_KZ = "CLAD_AKTUELL_KZ";
    public final static String CLAD_GESTELLT_AM = "CLAD_GESTELLT_AM";
    public final static String CLAD_ERFASST_AM = "CLAD_ERFASST_AM";
    public final static String CLAD_ERFASST_VON = "CLAD_ERFASST_VON";
    public final static String CLAD_STORNOGRUND = "CLAD_STORNOGRUND";
    public final static String CLAD_STORNIERT_KZ = "CLAD_STORNIERT_KZ";


    public final static String CLAD_MAND_ID = "CLAD_MAND_ID";

    public final static String CLAD_BEZEICHNUNG = "CLAD_BEZEICHNUNG";
    public final static String CLAD_BEMERKUNG = "CLAD_BEMERKUNG";
    public final static String CLAD_ICD10_CODE = "CLAD_ICD10_CODE";
    public final static String CLAD_QI = "CLAD_QI";
    public final static String CLAD_ZZ_TIMESTAMP = "CLAD_ZZ_TIMESTAMP";


    public ZuordnungKlientenDiagnosen() {
    }

    public ZuordnungKlientenDiagnosen(Long pId) {
        super(pId);
    }

    /**
     * Copy constructor; clone() builds its copy through this.
     */
    public ZuordnungKlientenDiagnosen(ZuordnungKlientenDiagnosen pZuordnungKlientenDiagnosen) {
        super(pZuordnungKlientenDiagnosen);
    }

    /**
     * Builds the table metadata: alias, mapped class, two indexes and the column list. Several
     * columns are flagged ZippZapp-relevant, and the CLAD_ZZ_TIMESTAMP column exists at all, only
     * when CustomID329595 is active when this runs.
     */
    public static TableDescription getTableDescription() throws Exception {
        TableDescription lTable = new TableDescription(
                CLIENT_AERZT_DIAGNOSEN,
                StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN_ARZT_INFOS,
                "zuordnungklientendiagnosen",
                "onlyItem.zuo.klient.diagnosen"
        );

        ColumnDescription lColumn = null;

        lTable.setAlias(CLAD);
        lTable.setCorrespondingClass(ZuordnungKlientenDiagnosen.class);
        // Covers resident, date and name, the same columns the duplicate check in the pre-commit
        // validator filters on.
        IndexDescription lIndex = new IndexDescription("CLAD_IND");
        lIndex.addColumnName(CLAD_PERSCLIENT_ID);
        lIndex.addColumnName(CLAD_GESTELLT_AM);
        lIndex.addColumnName(CLAD_BEZEICHNUNG);
        lTable.addIndex(lIndex);
        // Covers resident plus the current flag, the filter queryZuordnungFuerKlient adds when
        // pNurAktuelle is set.
        lIndex = new IndexDescription("CLAD_AKTUELL_IND");
        lIndex.addColumnName(CLAD_PERSCLIENT_ID);
        lIndex.addColumnName(CLAD_AKTUELL_KZ);
        lTable.addIndex(lIndex);

        // Foreign Keys
        lColumn = new ColumnDescription(CLAD_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true);
        lTable.addColumn(lColumn);

        // Daten
        lColumn = new ColumnDescription(CLAD_BEZEICHNUNG, lTable, false, 254, String.class, true);
        // Only flagged columns count as ZippZapp-relevant when
        // Validation.updateIstZippZappRelevant compares old and new values in update().
        if (CustomID329595.isAktive()) {
            lColumn.setIstZippZappRelevant(true);
        }
        lColumn.setSince(Version.V_4_4_10);
        lTable.addColumn(lColumn);

        lColumn = new ColumnDescription(CLAD_ICD10_CODE, lTable, true, 7, String.class, true);
        if (CustomID329595.isAktive()) {
            lColumn.setIstZippZappRelevant(true);
        }
        lColumn.setSince(Version.V_4_4_10);
        lTable.addColumn(lColumn);

        lColumn = new ColumnDescription(CLAD_QI, lTable, true, 2, QualitaetsindikatorTyp.class, true);
        lColumn.setSince(Version.V_4_4_10);
        lTable.addColumn(lColumn);

        // New rows start as current unless the caller sets the flag otherwise.
        lColumn = new ColumnDescription(CLAD_AKTUELL_KZ, lTable, false, Boolean.class, true);
        lColumn.setDefaultValue(Boolean.TRUE);
        lTable.addColumn(lColumn);

        lColumn = new ColumnDescription(CLAD_GESTELLT_AM, lTable, true, DanDate.class, true);
        if (CustomID329595.isAktive()) {
            lColumn.setIstZippZappRelevant(true);
        }
        lTable.addColumn(lColumn);

        lColumn = new ColumnDescription(CLAD_ERFASST_AM, lTable, false, DanDate.class, true);
        lColumn.setZeitSpeichern(true);
        lTable.addColumn(lColumn);

        lColumn = new ColumnDescription(CLAD_ERFASST_VON, lTable, false, 30, String.class, true);
        lTable.addColumn(lColumn);

        lColumn = new ColumnDescription(CLAD_BEMERKUNG, lTable, true, 4000, String.class, true);
        lColumn.setSince(Version.V_5_0_05);
        lTable.addColumn(lColumn);

        // Without the customisation this column is never declared, so the ZZ timestamp writes in
        // insert, update and delete also run only under the same condition.
        if (CustomID329595.isAktive()) {
            lColumn = new ColumnDescription(CLAD_ZZ_TIMESTAMP, lTable, true, DanDate.class, true);
            lColumn.setZeitSpeichern(true);
            lColumn.setIngoreTimeForTest(true);
            lColumn.setSince(Version.V_5_4_0);
            lTable.addColumn(lColumn);
        }

        return lTable;
    }

    /**
     * Returns a single validator that runs on INSERT and UPDATE of this object before the
     * transaction commits.
     */
    @Override
    public PreCommitValidator<?>[] getPreCommitValidatoren(DanConnection pDanConnection, PreTransactionZustandCache pCache, TransactionParameter pTransPara) {

        PreCommitValidator<ZuordnungKlientenDiagnosen> lPreCommitValidator = new PreCommitValidator<ZuordnungKlientenDiagnosen>(this, new DMLCommand.CMD[]{DMLCommand.CMD.INSERT, DMLCommand.CMD.UPDATE}, pCache, pDanConnection, pTransPara) {

            @Override
            public String buildId(DanConnection pConnection) {
                // The id combines class name, a fixed tag and the interim id, so each object in a
                // transaction gets its own validator entry.
                return ZuordnungKlientenDiagnosen.class.getSimpleName() + "#" + "ZuordnungUnique" + "#" + this.iBusinessObject.getInterimId();
            }

            @Override
            protected void validateInternal(DanConnection pConnection) throws Exception {

                ZuordnungKlientenDiagnosen lZuordnung = ((ZuordnungKlientenDiagnosen) iBusinessObject);
                // Cancelled rows skip the check entirely, so any number of cancelled duplicates
                // may exist.
                if (lZuordnung.getStorniert().equals(Boolean.FALSE)) {

                    DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
                    // The filter covers same resident, same name, not cancelled and same diagnosis
                    // date, matching the columns of the CLAD_IND index.
                    String lWhere = lFormat.formatWhereLong(CLAD_PERSCLIENT_ID, ((Bewohner) lZuordnung.getValue(CLAD_PERSCLIENT_ID)));
                    lWhere += " AND " + lFormat.formatWhereString(lZuordnung.getMyTableDescription().getColumn(CLAD_BEZEICHNUNG), (String) lZuordnung.getValue(CLAD_BEZEICHNUNG));
                    lWhere += " AND " + lFormat.formatWhereBoolean(CLAD_STORNIERT_KZ, Boolean.FALSE);
                    lWhere += " AND " + lFormat.formatWhereDate(CLAD_GESTELLT_AM, lZuordnung.getGestelltAm());

                    // If any other row matches that filter, the save is rejected with validation
                    // code 3 and the German message "a diagnosis with this date and name already
                    // exists".
                    boolean lExists = Validation.checkNotUnique(pDanConnection, CLIENT_AERZT_DIAGNOSEN, lWhere, null);
                    if (lExists) {
                        DanRowValidationException lDanRowValidationException = new DanRowValidationException(3, lZuordnung);
                        lDanRowValidationException.setExtraMessageList(new String[]{"Es gibt bereits eine Diagnose mit diesem Datum und dieser Bezeichung"}, true);
                        throw lDanRowValidationException;
                    }

                }
            }

        };
        return (new PreCommitValidator[]{
                lPreCommitValidator
        });
    }

    /**
     * Convenience overload that runs the query on the application's current connection.
     */
    public static ArrayList<ZuordnungKlientenDiagnosen> queryZuordnungFuerKlient(Bewohner pBewohner, boolean pNurAktuelle, boolean pMitStornierten) throws Exception {
        return queryZuordnungFuerKlient(pBewohner, pNurAktuelle, pMitStornierten, Application.getDanConnectionWhenInstance());
    }

    public static ArrayList<ZuordnungKlientenDiagnosen> queryZuordnungFuerKlient(Bewohner pBewohner, boolean pNurAktuelle, boolean pMitStornierten, DanConnection pConnection) throws Exception {
        DatabaseFormatter lFormatter = pConnection.getDatabaseFormatter();
        QueryDefinition lZuordnungQuery = new QueryDefinition(ZuordnungKlientenDiagnosen.class);
        // Always restricted to the given resident; the two flags only add filters. For example,
        // pNurAktuelle=false and pMitStornierten=true returns every row of the resident.
        String lWhere = lFormatter.formatWhereLong(CLAD_PERSCLIENT_ID, pBewohner);
        if (pNurAktuelle) {
            lWhere += " AND " + lFormatter.formatWhereBoolean(CLAD_AKTUELL_KZ, Boolean.TRUE);

        }
        if (!pMitStornierten) {
            lWhere += " AND " + lFormatter.formatWhereBoolean(CLAD_STORNIERT_KZ, Boolean.FALSE);
        }
        lZuordnungQuery.setWhereClause(lWhere);
        ArrayList<ZuordnungKlientenDiagnosen> lList = lZuordnungQuery.executeQuery(pConnection);

        // An empty result gives a fresh empty list rather than the value returned by the query.
        if (DanUtil.isEmpty(lList)) {
            return new ArrayList<>();
        }

        // Sort order: non-cancelled rows first (FALSE sorts before TRUE), then ICD code, then
        // name, then diagnosis date, and current before non-current because the last comparator is
        // reversed. The boolean arguments are passed straight to the DanUtil comparator helpers.
        return lList.stream()
                .sorted(Comparator.comparing(ZuordnungKlientenDiagnosen::getStorniert)
                        .thenComparing(DanUtil.comparingString(ZuordnungKlientenDiagnosen::getICD10Code, false))
                        .thenComparing(DanUtil.comparingString(ZuordnungKlientenDiagnosen::getBezeichnung, false))
                        .thenComparing(DanUtil.comparingDanDate(ZuordnungKlientenDiagnosen::getGestelltAm, true))
                        .thenComparing(Comparator.comparing(ZuordnungKlientenDiagnosen::isAktuell).reversed())
                )
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Collects the rows to export: joined with the resident to get first name, last name and
     * ZippZapp id, limited to the current client (Mandant) and to non-cancelled rows.
     */
    public static ArrayList<ZuordnungKlientenDiagnosen> queryZuordnungForZzExport(DanDate pLastZzExport) throws Exception {
        DatabaseFormatter lFormatter = BusinessObjectUtil.getFormat();
        QueryDefinition lZuordnungQuery = new QueryDefinition(ZuordnungKlientenDiagnosen.class);
        QueryDefinition lQueryBewohner = new QueryDefinition(Bewohner.class);
        lZuordnungQuery.addJoinQuery(CLAD_PERSCLIENT_ID, lQueryBewohner);
        lQueryBewohner.addWantedColumn("PERS_VORNAME");
        lQueryBewohner.addWantedColumn("PERS_NACHNAME");
        lQueryBewohner.addWantedColumn("PERS_ZIPPZAPP_ID");

        String whereClause = lFormatter.formatWhereCurrentMandantWithAlias(ZuordnungKlientenDiagnosen.class);
        whereClause += " AND " + lFormatter.formatWhereBoolean(CLAD_STORNIERT_KZ, Boolean.FALSE);
        // Only rows whose ZZ timestamp lies after pLastZzExport are returned; the null upper bound
        // leaves the range open at the end.
        whereClause += " AND " + lFormatter.formatWhereDateTimeBetween(CLAD_ZZ_TIMESTAMP, pLastZzExport, null, true, false);
        lZuordnungQuery.setWhereClause(whereClause);
        // Ordering by primary key gives the export a stable order between runs.
        lZuordnungQuery.setOrderByClause(" ORDER BY CLAD_ID");
        return lZuordnungQuery.executeQuery();
    }


    /**
     * Appends the diagnosis date only when requested and present. For example, "I10 - Hypertonie"
     * becomes "I10 - Hypertonie " followed by the date string.
     */
    public String buildString(boolean pMitGestelltAm) {
        String lResult = getDiagnoseName();
        if (getGestelltAm() != null && pMitGestelltAm) {
            lResult += (" " + getGestelltAm().toDateString());
        }
        return lResult;
    }

    /**
     * Joins the single-entry strings with ", ": a list [A, B] yields "A, B", and a null or empty
     * list yields "".
     */
    public static String buildStringMehrereZuordnungen(ArrayList<ZuordnungKlientenDiagnosen> pZuordnungen, boolean pMitgestelltAm) {
        String lResult = "";
        if (DanUtil.isEmpty(pZuordnungen)) {
            return lResult;
        }
        for (ZuordnungKlientenDiagnosen lZuo : pZuordnungen) {
            lResult += lZuo.buildString(pMitgestelltAm);
            // The separator is skipped only for the element whose index equals the last position,
            // so no comma trails the final entry.
            if (pZuordnungen.indexOf(lZuo) != pZuordnungen.size() - 1) {
                lResult += ", ";
            }
        }
        return lResult;
    }

    public Bewohner getBewohner() {
        return (Bewohner) getValue(CLAD_PERSCLIENT_ID);
    }

    public void setBewohner(Bewohner pBewohner) {
        setValue(CLAD_PERSCLIENT_ID, pBewohner);
    }

    public DanDate getGestelltAm() {
        return (DanDate) getValue(CLAD_GESTELLT_AM);
    }

    public void setGestelltAm(DanDate pGestelltAm) {
        setValue(CLAD_GESTELLT_AM, pGestelltAm);
    }

    public Boolean isAktuell() {
        return (Boolean) getValue(CLAD_AKTUELL_KZ);
    }

    public void setAktuell(Boolean pFlag) {
        setValue(CLAD_AKTUELL_KZ, pFlag);
    }

    public void setErfasstAm(DanDate pErfassungszeitpunkt) {
        setValue(CLAD_ERFASST_AM, pErfassungszeitpunkt);
    }

    public DanDate getErfasstAm() {
        return (DanDate) getValue(CLAD_ERFASST_AM);
    }

    public void setErfasstVon(String pErfasser) {
        setValue(CLAD_ERFASST_VON, pErfasser);
    }

    public String getErfasstVon() {
        return (String) getValue(CLAD_ERFASST_VON);
    }

    @Override
    public Boolean getStorniert() {
        return (Boolean) getValue(CLAD_STORNIERT_KZ);
    }

    /**
     * Cancelling also clears the current flag. Passing FALSE leaves the current flag unchanged, so
     * un-cancelling does not make the row current again.
     */
    public void setStorniert(Boolean pFlag) {
        if (pFlag) {
            setAktuell(Boolean.FALSE);
        }
        setValue(CLAD_STORNIERT_KZ, pFlag);
    }

    public boolean isStornierenErlaubt() {
        return true;
    }

    public String getStornogrund() {
        return (String) getValue(CLAD_STORNOGRUND);
    }

    public void setStornogrund(String pStornogrund) {
        setValue(CLAD_STORNOGRUND, pStornogrund);
    }

    public String getStornoObjectName() {
        return "diese Diagnose";
    }

    @Override
    public Object clone() {
        return new ZuordnungKlientenDiagnosen(this);
    }

    /**
     * Soft delete: the row stays in the table, flagged as cancelled and written through update().
     * With the customisation active, the ZZ timestamp is then bumped again whether or not update
     * found a relevant change.
     */
    @Override
    protected void delete(TransactionParameter pTransPara) throws Exception {
        setStorniert(Boolean.TRUE);
        UpdateReturn lUpdateReturn = update(pTransPara);
        if(CustomID329595.isAktive()) {
            BusinessObjectUtil.getUpdateHandler().updateZZTimestamp(pTransPara, getMyTableDescription(), lUpdateReturn.getTimestamp(), getId());
        }
    }

    /**
     * Null-safe form of isAktuell(): an unset flag reads as false.
     */
    public boolean getAktuellValue() {
        Boolean lAktuell = (Boolean) getValue(CLAD_AKTUELL_KZ);
        if (lAktuell == null) {
            return false;
        } else {
            return lAktuell.booleanValue();
        }
    }

    /**
     * Builds "ICD - name" when a code is set, otherwise just the name. For example, "I10" with
     * "Hypertonie" gives "I10 - Hypertonie".
     */
    public String getDiagnoseName() {
        String lIcd = getICD10Code();
        if (lIcd != null) {
            return lIcd + " - " + getBezeichnung();
        } else {
            return getBezeichnung();
        }
    }

    public String getICD10Code() {
        return (String) getValue(CLAD_ICD10_CODE);
    }

    public String getBezeichnung() {
        return (String) getValue(CLAD_BEZEICHNUNG);
    }

    public QualitaetsindikatorTyp getQualitaetsindikatorTyp() {
        return (QualitaetsindikatorTyp) getValue(CLAD_QI);
    }

    @Override
    protected UpdateReturn update(TransactionParameter pTransPara) throws Exception {
        // The stored version is loaded before super.update writes, so the ZippZapp relevance check
        // below compares the old database state with the new in-memory values.
        ZuordnungKlientenDiagnosen oldZuordnungKlientenDiagnosen = (ZuordnungKlientenDiagnosen) BusinessObjectUtil.getQueryHandler().getBusinessObject(getId(), ZuordnungKlientenDiagnosen.class);
        // Drops the resident's cached data so later reads pick up the changed diagnosis; delete
        // reaches this through its update call.
        BasicBewohnerCache.getInstance().rejectCache(getBewohner());
        UpdateReturn lReturn = super.update(pTransPara);

        // ZZ-Timestamp hochzählen, wenn eine Änderung vorliegt die beim ZZ-Export relevant ist
        if (CustomID329595.isAktive() && Validation.updateIstZippZappRelevant(oldZuordnungKlientenDiagnosen, this)) {
            BusinessObjectUtil.getUpdateHandler().updateZZTimestamp(pTransPara, getMyTableDescription(), lReturn.getTimestamp(), getId());
        }
        return lReturn;
    }

    @Override
    protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception {
        TransactionIdentification lTransId = null;
        StammdatenInsert insert = BusinessObjectUtil.getInsertHandler();
        lTransId = insert.insertTable(this, pTransPara);
        setTransactionIdentification(lTransId);

        // Inserting a diagnosis contradicts the resident's "no diagnosis known" flag, so the flag
        // is cleared and the resident saved before the cache entry is rejected.
        Bewohner lBewohner = BasicBewohnerCache.getInstance().getBewohner(getBewohner());
        if(lBewohner.isZZKeineDiagnoseBekannt()) {
            lBewohner.setZZKeineDiagnosenBekannt(false);
            lBewohner.save(null);
        }
        BasicBewohnerCache.getInstance().rejectCache(getBewohner());

        // The timestamp write uses the id and timestamp returned by insertTable, because
        // setTransactionIdentification was only just applied.
        if(CustomID329595.isAktive()) {
            insert.updateZZTimestamp(pTransPara, getMyTableDescription(), lTransId.getTimestamp(), lTransId.getId());
        }
        return lTransId;
    }

    /**
     * Describes how this diagnosis is shown as a transparency button: dark yellow background, the
     * record timestamp as its date, a fixed heading, and the diagnosis name without its date as
     * the text.
     */
    @Override
    public TransparanzSchaltflaecheHandler buildTransparanzHandler(DanConnection pDanConnection) {
        return new TransparanzSchaltflaecheHandlerDefault(pDanConnection) {
            @Override
            public Color getBackground() {
                return GUIFactory.FORMULAR_COLOR_GELB_DUNKEL;
            }

            @Override
            public String getDatum() {
                // Uses the record's own timestamp, not the diagnosis date.
                return ZuordnungKlientenDiagnosen.this.getTimestamp().toString();
            }

            @Override
            public String getUeberschrift() {
                return "Ärztliche Diagnose";
            }

            @Override
            public String getText() {
                String lText = "";
                lText += ZuordnungKlientenDiagnosen.this.buildString(false);
                return lText;
            }

            // The button text is limited to four lines.
            @Override
            public int getTextMaxLinesNr() {
                return 4;
            }
        };
    }

    /**
     * Includes the diagnosis date, unlike the transparency text.
     */
    @Override
    public String toString() {
        return buildString(true);
    }

}
