/*
 * Stores KIM mailboxes as business objects and loads them together with their mailbox
 * configuration. getTableDescription defines the table: a unique label, a state column, a deleted
 * flag, and the dependent owner and message tables. Most queries join the configuration, reload
 * each hit by id through BusinessObjectUtil and copy the joined configuration value onto the
 * reloaded object. queryMailBox matches the call contexts reachable on a connection against the
 * mailboxes linked to the current user, and wraps each mailbox with its matching context in the
 * nested KimMailBox holder.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.exceptionHandling.DanValidationException;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.util.DanUtil;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Collectors;

public class TiKimMailbox extends BusinessObject {

    /**
     * Ein Postfach fuer die Anzeige der KIM-Nachrichten, mit dem Aufrufkontext, ueber den es
     * sendet und empfaengt (null, wenn keiner an diesem Arbeitsplatz erreichbar ist).
     */
    public static class KimMailBox
    {
        /**
         * queryMailBox fills this from findAufKtx, which yields null when no reachable context has
         * the same configuration as the mailbox.
         */
        private final TiAufrufKontext iAufrufKontext;
        private final TiKimMailbox iKimMailbox;

        public KimMailBox(final TiAufrufKontext pAufrufKontext, final TiKimMailbox pKimMailbox)
        {
            iAufrufKontext = pAufrufKontext;
            iKimMailbox = pKimMailbox;
        }

        public TiAufrufKontext getAufrufKontext()
        {
            return iAufrufKontext;
        }

        public TiKimMailbox getKimMailbox()
        {
            return iKimMailbox;
        }

        /**
         * Delegates to isStorniert, so it reads the ISDELETED column, and it needs a non-null
         * mailbox.
         */
        public boolean isMailBoxDeleted()
        {
            return iKimMailbox.isStorniert();
        }
    }

    /**
     * Table alias; queryKimMailBoxCurrentMandant uses it to qualify the deleted column as
     * KMBX.ISDELETED in its where clause.
     */
    private static final String KMBX     = "KMBX"; //$NON-NLS-1$
    public static final String  KMBX_ID    = "KMBX_ID"; //$NON-NLS-1$
    public static final String  TIKIMMAILBOX = "TIKIMMAILBOX"; //$NON-NLS-1$
    public static final String  KMBX_MAND_ID = "KMBX_MAND_ID"; //$NON-NLS-1$
    public static final String  KMBX_KMCF_ID = "KMBX_KMCF_ID"; //$NON-NLS-1$
    /**
     * Key columns carry the KMBX prefix, but the data columns below use plain names such as LABEL
     * and ISDELETED.
     */
    public static final String KMBX_LABL = "LABEL"; //$NON-NLS-1$
    public static final String KMBX_STAT = "STATE"; //$NON-NLS-1$
    public static final String KMBX_STAD = "STATEADDITIONAL"; //$NON-NLS-1$
    public static final String KMBX_STER = "STATEERRORMESSAGE"; //$NON-NLS-1$
    public static final String KMBX_DELE = "ISDELETED"; //$NON-NLS-1$

    public TiKimMailbox()
    {
        super();
    }

    public TiKimMailbox(final Long id)
    {
        super(id);
    }

    /**
     * Copy constructor used by clone, so a clone has the runtime type TiKimMailbox.
     */
    public TiKimMailbox(final TiKimMailbox pKimMailbox)
    {
        super(pKimMailbox);
    }

    @Override
    public Object clone()
    {
        return new TiKimMailbox(this);
    }

    public static TableDescription getTableDescription() throws Exception
    {
        TableDescription lTable = new TableDescription(TIKIMMAILBOX, (StatPflegeRechte) null, "kim", "onlyItem.kim.mailbox");
        lTable.setAlias(KMBX);
        lTable.setInReportAnzeigen(false);
        lTable.setTiServiceTable(true);
        lTable.setCopyWithMandant(false);
        lTable.setCorrespondingClass(TiKimMailbox.class);

        // Diese beiden Standardfelder nicht Pflichtfeld machen
        lTable.getColumn("KMBX_LAST_USER").setCanBeNull(true); //$NON-NLS-1$
        lTable.getColumn("KMBX_TIMESTAMP").setCanBeNull(true); //$NON-NLS-1$

        // Abhaengige Tabellen
        lTable.addDependedTable(TiKimMailboxOwner.class, "KMOW_KMBX_ID");
        lTable.addDependedTable(TiKimMessage.class, "KMSG_KMBX_ID");

        // Uniquekeys
        UniqueKeyDescription lDescription = new UniqueKeyDescription();
        lDescription.addColumnName(KMBX_LABL);
        lTable.addUniqueKey(lDescription);

        // Columns
        lTable.addColumn(new ColumnDescription(KMBX_KMCF_ID, lTable, true, 15, TiKimMailboxConfiguration.class, true));
        lTable.addColumn(new ColumnDescription(KMBX_LABL, lTable, false, 255, ColumnDescription.DanNVarChar.class, true));

        ColumnDescription lColumnDescription = new ColumnDescription(KMBX_STAT, lTable, false, 2, MailboxState.class, true);
        // New rows start in MailboxState.IDLE unless a state is set.
        lColumnDescription.setDefaultValue(MailboxState.IDLE);
        lTable.addColumn(lColumnDescription);
        lTable.addColumn(new ColumnDescription(KMBX_STAD, lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
        lTable.addColumn(new ColumnDescription(KMBX_STER, lTable, true, 1024, ColumnDescription.DanNVarChar.class, true));

        lColumnDescription = new ColumnDescription(KMBX_DELE, lTable, false, ColumnDescription.DanBoolBit.class, true);
        // New mailboxes default to not deleted, so isStorniert returns false for them and
        // queryKimMailBoxCurrentMandant(false) returns them.
        lColumnDescription.setDefaultValue(ColumnDescription.DanBoolBit.FALSE);
        lTable.addColumn(lColumnDescription);

        return lTable;
    }

    /**
     * Diese Methode liefert anhand einer MailboxID die zugehörige KimMailConfiguration.
     * 
     * @param pMailBoxId
     * @throws Exception
     */
    public static TiKimMailboxConfiguration queryKimMailBoxConfigurationByMailBoxId(final Long pMailBoxId) throws Exception
    {
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        QueryDefinition lDefinition = new QueryDefinition(TiKimMailbox.class);
        QueryDefinition lConfigurationDefinition = new QueryDefinition(TiKimMailboxConfiguration.class);
        // The join makes KMBX_KMCF_ID hold the configuration object rather than a bare id, which
        // is why the cast below works.
        lDefinition.addJoinQuery(KMBX_KMCF_ID, lConfigurationDefinition);
        lDefinition.setWhereClause(lFormat.formatWhereLong(KMBX_ID, pMailBoxId));
        ArrayList<TiKimMailbox> lReturn = lDefinition.executeQuery();
        if (!DanUtil.isEmpty(lReturn)) {
            TiKimMailbox lMailBox = lReturn.get(0);
            TiKimMailboxConfiguration lConf = (TiKimMailboxConfiguration) lMailBox.getValue(KMBX_KMCF_ID);
            if (lConf != null) {
                return lConf;
            }
        }

        // Reached when no row has this id, or when the row has no configuration, so the method
        // never returns null.
        throw new DanValidationException("Es wurde keine Konfiguration zu dieser Mailbox gefunden!");
    }

    /**
     * Methode liefert eine KIM Mailbox anhand der Id aus der Konfiguration
     * 
     * @param pConfId ID der Konfiguration
     * @return KimMailbox
     * @throws Exception
     */
    public static TiKimMailbox queryKimMailBoxByConfId(final Long pConfId) throws Exception
    {
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        QueryDefinition lDefinition = new QueryDefinition(TiKimMailbox.class);
        QueryDefinition lConfigurationDefinition = new QueryDefinition(TiKimMailboxConfiguration.class);
        lDefinition.addJoinQuery(KMBX_KMCF_ID, lConfigurationDefinition);
        // Filters by configuration id; if several mailboxes share one configuration, only the
        // first row of the result is returned.
        lDefinition.setWhereClause(lFormat.formatWhereLong(KMBX_KMCF_ID, pConfId));
        ArrayList<TiKimMailbox> lReturn = lDefinition.executeQuery();
        if (!DanUtil.isEmpty(lReturn)) {
            // Unlike queryKimMailBox, the joined row is returned directly without being reloaded
            // by id.
            return lReturn.get(0);
        }
        return null;
    }

    /**
     * Methode liefert eine KIM Mailbox anhand der Id
     * 
     * @param pId ID
     * @return KimMailbox
     * @throws Exception
     */
    public static TiKimMailbox queryKimMailBox(final Long pId) throws Exception
    {
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        QueryDefinition lDefinition = new QueryDefinition(TiKimMailbox.class);
        QueryDefinition lConfigurationDefinition = new QueryDefinition(TiKimMailboxConfiguration.class);
        lDefinition.addJoinQuery(KMBX_KMCF_ID, lConfigurationDefinition);
        lDefinition.setWhereClause(lFormat.formatWhereLong(KMBX_ID, pId));
        ArrayList<TiKimMailbox> lReturn = lDefinition.executeQuery();
        if (!DanUtil.isEmpty(lReturn)) {
            TiKimMailbox lBroken = lReturn.get(0);
            // The joined row only supplies the id; the full object is loaded by id, and the
            // configuration from the join is copied onto it, so the result has both the loaded
            // fields and the configuration object.
            TiKimMailbox lMailbox = (TiKimMailbox) BusinessObjectUtil.getBusinessObject(lBroken.getId(), TiKimMailbox.class);
            lMailbox.setValue(KMBX_KMCF_ID, lBroken.getValue(KMBX_KMCF_ID));
            return lMailbox;
        }
        return null;
    }

    /**
     * Diese Methode liefert alle KimMailboxen des aktuellen Mandanten.
     * 
     * @param pStoniert TRUE: es werden nur stornierte Mailboxen zurückgegeben, FALSE: Nur nicht stornierte Mailboxen
     * @return ArrayList<TiKimMailbox>
     * @throws Exception
     */
    public static ArrayList<TiKimMailbox> queryKimMailBoxCurrentMandant(final boolean pStoniert) throws Exception
    {
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        QueryDefinition lMailboxDefinition = new QueryDefinition(TiKimMailbox.class);
        QueryDefinition lConfigurationDefinition = new QueryDefinition(TiKimMailboxConfiguration.class);
        // Combines the current-mandant filter with the deleted flag; for example, pStoniert false
        // gives the current mandant's rows whose KMBX.ISDELETED is FALSE.
        String lWhere = lFormat.formatWhereCurrentMandant(TiKimMailbox.class) + " AND " + lFormat.formatWhereDanBoolBit(KMBX + "." + TiKimMailbox.KMBX_DELE, pStoniert ? ColumnDescription.DanBoolBit.TRUE : ColumnDescription.DanBoolBit.FALSE);
        lMailboxDefinition.setWhereClause(lWhere);
        lMailboxDefinition.addJoinQuery(KMBX_KMCF_ID, lConfigurationDefinition);
        ArrayList<TiKimMailbox> lBrokenList = lMailboxDefinition.executeQuery();
        if (!DanUtil.isEmpty(lBrokenList)) {
            // Sorting happens before the reload loop, so the returned list keeps the label order.
            sortMailList(lBrokenList);
            ArrayList<TiKimMailbox> lReturn = new ArrayList<TiKimMailbox>();

            for (TiKimMailbox lBroken : lBrokenList) {
                TiKimMailbox lMailbox = (TiKimMailbox) BusinessObjectUtil.getBusinessObject(lBroken.getId(), TiKimMailbox.class);
                lMailbox.setValue(KMBX_KMCF_ID, lBroken.getValue(KMBX_KMCF_ID));
                lReturn.add(lMailbox);
            }
            return lReturn;
        }
        // An empty result gives null, not an empty list, so callers must check for null.
        return null;
    }

    public String getLabel()
    {
        // A missing label becomes the empty string, so callers never get null.
        if (getValue(KMBX_LABL) != null) {
            return (String) getValue(KMBX_LABL);
        }
        return "";
    }

    public TiKimMailboxConfiguration getMailBoxConf()
    {
        return (TiKimMailboxConfiguration) getValue(KMBX_KMCF_ID);
    }

    @Override
    public String toString()
    {
        // Casts the label to String; null and empty both give "", and sortMailList compares these
        // strings.
        String lValue = (String) getValue(TiKimMailbox.KMBX_LABL);
        if (!DanUtil.isEmpty(lValue)) {
            return lValue;
        }
        return "";
    }

    /**
     * Diese Methode sortiert die MailBoxenListe nach ihrem Label
     * 
     * @param pMailList ArrayList<TiKimMailbox>
     */
    private static void sortMailList(final ArrayList<TiKimMailbox> pMailList)
    {
        BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
        lComparator.addColumn(new BusinessObjectFieldsDefinition(KMBX_LABL));
        // Sorts in place with String.compareTo on toString, which is case sensitive: "Zeta" comes
        // before "alpha" because upper-case letters have lower code points, and mailboxes without
        // a label ("") come first.
        Collections.sort(pMailList, new Comparator<TiKimMailbox>() {

            @Override
            public int compare(final TiKimMailbox pO1, final TiKimMailbox pO2)
            {
                return pO1.toString().compareTo(pO2.toString());
            }
        });
    }

    /**
     * Diese Methode liest alle Mailboxen des aktuellen Benutzers aus, die erreichbar sind und erstellt aus diesen ein
     * reines Mailbox-Objekt für das Presenterpaket.
     * Die Daten sind daher isoliert.
     * 
     * @param pDanConnection
     * @return
     * @throws Exception
     */
    public static ArrayList<KimMailBox> queryMailBox(final DanConnection pDanConnection) throws Exception
    {
        // Alle Konfelemente einlesen, die Erreichbar sind.
        ArrayList<TiAufrufKontext> lAufrufKtxList = TiAufrufKontext.queryTiAufrufKontext(pDanConnection);
        // Keeps the configurations of the reachable contexts, drops contexts without one, and
        // removes duplicates by equals, so each configuration appears once.
        ArrayList<TiKimMailboxConfiguration> lMailConfList = lAufrufKtxList.stream().map(p -> p.getMailBoxConf()).filter(c -> c != null).distinct()
            .collect(Collectors.toCollection(ArrayList::new));

        // Mailboxen finden
        DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
        QueryDefinition lMailboxDefinition = new QueryDefinition(TiKimMailbox.class);
        QueryDefinition lMailBoxConf = new QueryDefinition(TiKimMailboxConfiguration.class);
        // Eigener Alias für die Mailbox-Abfrage
        lMailboxDefinition.setAlternativeAlias('B');
        // Selects mailbox ids from the owner table for the current user's id. The deleted-flag
        // condition sits inside this owner subquery, and deleted mailboxes are not filtered out
        // here, so callers can check isMailBoxDeleted.
        lMailboxDefinition.setWhereClause("KMBX_ID IN "
            + " ( "
            + " SELECT KMOW_KMBX_ID FROM TIKIMMAILBOXOWNER WHERE "
            + lFormat.formatWhereLong("KMOW_MITA_ID", pDanConnection.getCurrentUser().getId())
            + " AND "
            + lFormat.formatWhereDanBoolBit("ISDELETED", ColumnDescription.DanBoolBit.FALSE)
            + " ) ");
        lMailboxDefinition.addJoinQuery(KMBX_KMCF_ID, lMailBoxConf);
        ArrayList<TiKimMailbox> lMailBoxList = lMailboxDefinition.executeQuery(pDanConnection, KMBX_KMCF_ID, lMailConfList);

        // Liste von KimMailboxen bauen, die nicht am DanBusinessObjekt mehr hängen.
        ArrayList<KimMailBox> lKimMailBoxList = new ArrayList<KimMailBox>();
        for (TiKimMailbox lMailbox : lMailBoxList) {
            // Each mailbox is paired with one context, which may be null; the list therefore has
            // exactly one entry per mailbox the query returned.
            TiAufrufKontext lFindAufKtx = findAufKtx(lMailbox, lAufrufKtxList);
            lKimMailBoxList.add(new KimMailBox(lFindAufKtx, lMailbox));
        }
        return lKimMailBoxList;
    }

    private static TiAufrufKontext findAufKtx(final TiKimMailbox pMailbox, final ArrayList<TiAufrufKontext> pAufrufKtxList)
    {
        // Matches on equal configurations through DanUtil.equals. If several contexts share the
        // configuration, findAny may return any of them, and null is returned when none matches.
        return pAufrufKtxList.stream().filter(p -> DanUtil.equals(p.getMailBoxConf(), pMailbox.getMailBoxConf())).findAny().orElse(null);
    }

    @Override
    public boolean isStorniert()
    {
        ColumnDescription.DanBoolBit lValue = (ColumnDescription.DanBoolBit) getValue(TiKimMailbox.KMBX_DELE);
        // A null flag counts as not deleted; only a stored TRUE makes the mailbox count as
        // cancelled.
        return lValue != null && lValue.booleanValue();
    }

}
