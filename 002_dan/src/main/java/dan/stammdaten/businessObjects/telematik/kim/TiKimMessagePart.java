package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.UpdateReturn;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.TransactionIdentification;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.DanByteArray;
import dan.util.DanUtil;

import java.util.ArrayList;

/**
 * Business object for one MIME part of a KIM message, including its raw content and attachment
 * metadata.
 */
public class TiKimMessagePart extends BusinessObject {

    private static final String KMMP    = "KMMP"; //$NON-NLS-1$

    private static final String KMMP_ID = "KMMP_ID"; //$NON-NLS-1$

    public static final String  TIKIMMESSAGEPART = "TIKIMMESSAGEPART"; //$NON-NLS-1$
    public static final String  KMMP_MAND_ID     = KMMP + "_MAND_ID"; //$NON-NLS-1$
    public static final String  KMMP_KMSG_ID     = KMMP + "_KMSG_ID"; //$NON-NLS-1$

    public static final String KMMP_COID = "CONTENTID"; //$NON-NLS-1$
    public static final String KMMP_CODI = "CONTENTDISPOSITION"; //$NON-NLS-1$
    public static final String KMMP_COTP = "CONTENTTYPE"; //$NON-NLS-1$
    public static final String KMMP_COLO = "CONTENTLOCATION"; //$NON-NLS-1$
    public static final String KMMP_ATTA = "ISATTACHMENT"; //$NON-NLS-1$
    public static final String KMMP_CONT = "CONTENT"; //$NON-NLS-1$
    public static final String KMMP_FINA = "FILENAME"; //$NON-NLS-1$
    public static final String KMMP_DELE = "ISDELETED"; //$NON-NLS-1$

    public TiKimMessagePart()
    {
        super();
    }

    public TiKimMessagePart(final Long id)
    {
        super(id);
    }

    public TiKimMessagePart(final TiKimMessagePart pKimMessage)
    {
        super(pKimMessage);
    }

    @Override
    public Object clone()
    {
        return new TiKimMessagePart(this);
    }

    public static TableDescription getTableDescription() throws Exception
    {
        TableDescription lTable = new TableDescription(TIKIMMESSAGEPART, (StatPflegeRechte) null, "kim", "onlyItem.kim.messagepart")
        {

            /**
             * Filter zum Überschreiben basiert nur auf dem Vorhandensein der Id.
             */
            @Override
            protected String getOverwriteFilterString() throws Exception
            {
                // Every row has an id, so this filter matches all rows when overwriting.
                return KMMP_ID + " is not null ";
            }

            /**
             * Es wird immer nur standardisiert abgelegt.
             */
            @Override
            public String getOnlyStandardItemDeposit()
            {
                return BusinessObject.STORE_ONLY_STANDARDIZED;
            }
        };
        lTable.setAlias(KMMP);
        lTable.setInReportAnzeigen(false);
        lTable.setTiServiceTable(true);
        lTable.setCopyWithMandant(false);
        lTable.setCorrespondingClass(TiKimMessagePart.class);
        // The Mandant is not pre-filled by the table here; insert and update set it from the
        // connection instead.
        lTable.setMandantVorbelegt(false);
        lTable.setStandardColumnsPflicht(false);

        // Diese beiden Standardfelder nicht Pflichtfeld machen
        lTable.getColumn("KMMP_LAST_USER").setCanBeNull(true); //$NON-NLS-1$
        lTable.getColumn("KMMP_TIMESTAMP").setCanBeNull(true); //$NON-NLS-1$

        // Columns
        lTable.addColumn(new ColumnDescription(KMMP_MAND_ID, lTable, true, 15, Mandant.class));
        // Each part must belong to a message; this foreign key is mandatory while most content
        // headers may be null.
        lTable.addColumn(new ColumnDescription(KMMP_KMSG_ID, lTable, false, 15, TiKimMessage.class, true));

        lTable.addColumn(new ColumnDescription(KMMP_COID, lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
        lTable.addColumn(new ColumnDescription(KMMP_CODI, lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
        // The content type is the only required header, and buildFilenameExtension falls back on
        // it.
        lTable.addColumn(new ColumnDescription(KMMP_COTP, lTable, false, 255, ColumnDescription.DanNVarChar.class, true));
        lTable.addColumn(new ColumnDescription(KMMP_COLO, lTable, true, 255, ColumnDescription.DanNVarChar.class, true));
        lTable.addColumn(new ColumnDescription(KMMP_FINA, lTable, true, 255, ColumnDescription.DanNVarChar.class, true));

        ColumnDescription lColumn = new ColumnDescription(KMMP_ATTA, lTable, false, ColumnDescription.DanBoolBit.class, true);
        lColumn.setDefaultValue(ColumnDescription.DanBoolBit.FALSE);
        lTable.addColumn(lColumn);

        // The content is stored as a byte array and may be null.
        lTable.addColumn(new ColumnDescription(KMMP_CONT, lTable, true, DanByteArray.class, true));

        lColumn = new ColumnDescription(KMMP_DELE, lTable, false, ColumnDescription.DanBoolBit.class, true);
        lColumn.setDefaultValue(ColumnDescription.DanBoolBit.FALSE);
        lTable.addColumn(lColumn);

        return lTable;
    }

    /**
     * Methode zum Einfügen von BusinessObjekten
     */
    @Override
    protected TransactionIdentification insert(final TransactionParameter pTransPara) throws Exception
    {
        // Mandant setzen, da nicht aus Daten ableitbar
        if (getValue(KMMP_MAND_ID) == null) {
            setValue(KMMP_MAND_ID, getDanConnection(pTransPara).getCurrentMandant());
        }
        return super.insert(pTransPara);
    }

    @Override
    protected UpdateReturn update(final TransactionParameter pTransPara) throws Exception
    {
        // Mandant setzen, da nicht aus Daten ableitbar
        if (getValue(KMMP_MAND_ID) == null) {
            setValue(KMMP_MAND_ID, getDanConnection(pTransPara).getCurrentMandant());
        }
        return super.update(pTransPara);
    }

    /**
     * Diese Methode liefert eine Liste mit MessageParts, ohne den Inhalt selbst mit laden zu wollen.
     * Dies dient z.B. der Anzeige von Anhangs-Icons im Messagepresenter.
     * 
     * @param pMessage
     * @param pDanConnection
     * @return Liste mit Messageparts.
     * @throws Exception
     */
    public static ArrayList<TiKimMessagePart> queryMessagesShort(final TiKimMessage pMessage, final DanConnection pDanConnection) throws Exception
    {
        QueryDefinition lQuery = new QueryDefinition(TiKimMessagePart.class);

        // The message object is passed in place of a Long; the formatter is expected to resolve it
        // to the message id.
        lQuery.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereLong(KMMP_KMSG_ID, pMessage));
        lQuery.addWantedColumn(TiKimMessagePart.KMMP_FINA);
        lQuery.addWantedColumn(TiKimMessagePart.KMMP_COID);
        lQuery.addWantedColumn(TiKimMessagePart.KMMP_COTP);

        return lQuery.executeQuery(pDanConnection);
    }

    /**
     * Diese Methode liefert zu einer Nachricht alle Teile.
     * 
     * @param pMessage TiKimMessage die abgefragt wird.
     * @param pDanConnection
     * @return
     * @throws Exception
     */
    public static ArrayList<TiKimMessagePart> queryMessageParts(final TiKimMessage pMessage, final DanConnection pDanConnection) throws Exception
    {
        QueryDefinition lQuery = new QueryDefinition(TiKimMessagePart.class);

        lQuery.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereLong(KMMP_KMSG_ID, pMessage));

        return lQuery.executeQuery(pDanConnection);
    }

    /**
     * Diese Methode prüft, ob eine Nachricht Anhänge hat, die nicht nur ein Signaturbericht sind.
     * 
     * @param pMessage TiKimMessage die abgefragt wird.
     * @param pDanConnection
     * @return
     * @throws Exception
     */
    public static boolean queryHasAttachment(final TiKimMessage pMessage, final DanConnection pDanConnection) throws Exception
    {
        QueryDefinition lQuery = new QueryDefinition(TiKimMessagePart.class);

        // Direkt nach dem Dateinamen abfragen
        lQuery.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereLong(TiKimMessagePart.KMMP_KMSG_ID, pMessage));
        lQuery.addWantedColumn(KMMP_FINA);
        ArrayList<TiKimMessagePart> lExecuteQuery = lQuery.executeQuery(pDanConnection);

        // Nun muss noch dafür gesorgt werden, dass es sich nicht nur um einen Signaturbericht handelt
        if (!DanUtil.isEmpty(lExecuteQuery)) {
            // A lone part with a null name returns false here instead of failing on toLowerCase.
            if (lExecuteQuery.size() == 1 && (lExecuteQuery.get(0).getValue(KMMP_FINA) == null || ((String) lExecuteQuery.get(0).getValue(KMMP_FINA)).toLowerCase().contains("signaturbericht"))) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Diese Methode baut anhand des Typs und dem Dateinamen die Extension zusammen.
     * 
     * @return
     */
    public String buildFilenameExtension()
    {
        // Endung aus Dateiname kommt zuerst
        String lFilename = (String) getValue(KMMP_FINA);
        if (!DanUtil.isEmpty(lFilename)) {
            ArrayList<String> lSplit = DanUtil.split(lFilename, ".");
            if (DanUtil.isNotEmpty(lSplit) && lSplit.size() > 1) {
                return "." + lSplit.get(lSplit.size() - 1);
            }
        }

        String lTyp = (String) getValue(KMMP_COTP);
        if (!DanUtil.isEmpty(lTyp)) {
            // The Word MIME subtype is long, so it is mapped to ".docx" explicitly instead of
            // using the subtype.
            if (lTyp.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                return ".docx";
            }
            // Falls es z.B. ein application/pdf ist, wird der Subtyp als Endung verwendet
            else if (lTyp.startsWith("application/")) {
                // Offset 12 is the length of "application/", so "application/pdf" gives ".pdf".
                // Any parameters after the subtype would remain in the extension.
                return "." + lTyp.substring(12);
            }
            else {
                // Types outside "application/", such as "text/plain", get no extension.
                return "";
            }
        }
        else {
            return "";
        }
    }

    /**
     * Diese Methode baut anhand des Dateinamens einen Anzeigenamen für den Benutzer.
     * 
     * @return
     */
    public String buildFilenameAnhangDisplay()
    {
        String lFilename = (String) getValue(KMMP_FINA);
        if (!DanUtil.isEmpty(lFilename)) {
            return lFilename;
        }
        else {
            // A part without a file name is shown as "Unbekannt" plus the derived extension, for
            // example "Unbekannt.pdf".
            return "Unbekannt" + buildFilenameExtension();
        }
    }
}
