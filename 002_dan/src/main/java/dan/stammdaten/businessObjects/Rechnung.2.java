package dan.stammdaten.businessObjects;
import dan.controlling.systemproperties.customids.CustomID294509;
import dan.controlling.systemproperties.customids.CustomID95294;
import dan.database.DanConnection;
import dan.database.batch.abrechnung.Leistungsplanung;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.Validator;
import dan.database.metaData.archivierung.ArchivDescription;
import dan.database.metaData.archivierung.PDFInArchiv;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.project.ambulant.DanAmbulant;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.DTA_Verarbeitungskennzeichen;
import dan.stammdaten.businessObjects.util.Mahnbar;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.RechnungArt;
import dan.util.Version;
import dan.util.ZeitPeriode;
import java.util.ArrayList;

public class Rechnung extends BusinessObject implements Stornierbar, Mahnbar, ErfasstAmVon, PDFInArchiv
{
    public final static String STORNO = (String) RechnungArt.STORNO.getDatabaseTag();
    private ArrayList           iPositionen        = null;
    private ArrayList           iRechAbwesenheiten = null;
    private ArrayList           iRechSteuern       = null;
    private Money               nichtBezahlterBetrag = null;
    private boolean             fehlerhaft = false;
    private Person iOriginalEmpfaenger;
    private KostentraegerBeziehung iKostentraegerBeziehung;
    
    public boolean isStornoRechnung()
    {
        return STORNO.equals(getRechnungsArt());
    }

    /**
     * fuegt dieser Rechnung eine Rechnungsposition hinzu
     */
    public void addRechnungsPosition(RechnungsPosition position, boolean pFirstPosition)
    {
        if (iPositionen == null)
        {
            iPositionen = new ArrayList(7);
        }

        // Passing true puts the position in front of all earlier ones, so the last call with true
        // ends up first.
        if (pFirstPosition)
        {
            iPositionen.add(0, position);
        }
        else
        {
            iPositionen.add(position);
        }
        // The back reference is set after adding, so the position knows its invoice whatever its
        // place in the list.
        position.setRechnung(this);
        // A position with no quantity or amount marks the whole invoice as faulty; the flag is
        // never reset, not even by removeAllRechnungsPositionen.
        if (position.isFehlerhaft() || position.getAnzahl() == null || position.getBetrag() == null)
        {
            fehlerhaft = true;
        }
        // The position's absence is passed on even when null; addRechnungsAbwesenheit ignores
        // null, so positions without absence are fine.
        addRechnungsAbwesenheit(position.getRechnungsAbwesenheit());
    }
    
    /**
     * entfernt alle Rechnungspositionen
     */
    public void removeAllRechnungsPositionen()
    {
        // Only the positions are cleared; absences, taxes and the faulty flag collected from them
        // stay as they were.
        iPositionen = new ArrayList();
    }
    
    public void addRechnungsAbwesenheit(RechnungsAbwesenheit pAbwesenheit)
    {
        if (pAbwesenheit==null)
        {
            return;
        }
        if (iRechAbwesenheiten == null)
        {
            iRechAbwesenheiten = new ArrayList(2);
        }
        
        // Abwesenheiten mit gleichem Beginn nur einmal aufnehmen
        boolean abwesenheitNochNichtAddiert = true;
        for (int i = 0; i<iRechAbwesenheiten.size(); i++)
        {
            RechnungsAbwesenheit alteAbwesenheit = (RechnungsAbwesenheit)iRechAbwesenheiten.get(i);
            // Duplicates are detected by start date only via equals; a second absence with the
            // same start but a different end is dropped. A null start on an already stored absence
            // would throw here.
            if (alteAbwesenheit.getAbwesendVon().equals(pAbwesenheit.getAbwesendVon()))
            {
                abwesenheitNochNichtAddiert = false;
                break;
            }
        }
        if (abwesenheitNochNichtAddiert)
        {
            iRechAbwesenheiten.add(pAbwesenheit);
        }
    }

    public void addRechnungsSteuer(RechnungsSteuer pSteuer)
    {
        if (pSteuer == null) return;
        if (iRechSteuern == null)
        {
            iRechSteuern = new ArrayList(3);
        }
        iRechSteuern.add(pSteuer);
    }
    
    /**
     * zeigt an, ob die Rechnung irgendwelche Heimkosten AUSSER Eigenanteilen enthält.
     */
    public boolean enthaeltHeimkostenAusserEigenanteilen()
    {
        // Returns false for an invoice without positions, also when the list was never created.
        if (iPositionen == null || iPositionen.isEmpty()) return false;
        
        for (int i = 0; i<iPositionen.size(); i++)
        {
            RechnungsPosition position = (RechnungsPosition)iPositionen.get(i);
            // A position counts only if its service type is a home cost type and it is not the
            // own-share distribution line; a position without service or sort number would throw
            // here.
            if (Leistungstyp.isHeimkostenLeistungstyp(position.getLeistung().getLeistungstyp()) &&
                    ! position.getSortierNr().equals(Leistungsplanung.SORTIER_NR_EIGENANTEIL_VERTEILUNG))
            {
                return true;
            }
        }
        return false;
    }
    

    /**
     * liefert die Rechnung zurück, zu der diese Rechnung eine Gutschrift ist.
     */
    public Rechnung getGutschriftFuerRechnung()
    {
        return (Rechnung)this.getValue("GUTSCHRIFT_FUER_ID");
    }


    /**
     * setzt die Rechnung, zu der diese Rechnung eine Gutschrift ist.
     */
    public void setGutschriftFuerRechnung(Rechnung rechnung)
    {
        this.setValue("GUTSCHRIFT_FUER_ID", rechnung);
    }
    
    public boolean isFehlerhaft()
    {
        return fehlerhaft;
    }

    public void setFehlerhaft()
    {
        this.fehlerhaft = true;
    }
     
    
    public boolean isRechnungsKopie()
    {
        // An invoice counts as a copy exactly when an original recipient was set; that recipient
        // is kept only in memory, not in a column.
        return iOriginalEmpfaenger != null;
    }
    
    public ArrayList getRechnungsAbwesenheiten()
    {
        return iRechAbwesenheiten;
    }

    public void setRechnungsAbwesenheiten(ArrayList pRechAbwesenheiten)
    {
        iRechAbwesenheiten = pRechAbwesenheiten;
    }

    public ArrayList getRechnungsSteuern()
    {
        return iRechSteuern;
    }

    public void setRechnungsSteuern(ArrayList pRechnungsSteuern)
    {
        iRechSteuern = pRechnungsSteuern;
    }        
    
    public DanDate getDtausDatum()
    {
        return (DanDate)getValue("RECG_DTAUS_DATUM");
    }

    public void setDtausDatum(DanDate dtausDatum)
    {
        setValue("RECG_DTAUS_DATUM", dtausDatum);
    }

    public Money getGesamtSumme()
    {
        return (Money)getValue("RECG_GESAMT_SUMME");
    }

    public void setGesamtSumme(Money pGesamtSumme)
    {
        // Total and net amount share the currency column RECG_WAEH_ID, so setting either one also
        // sets the currency of the other.
        setMoney("RECG_GESAMT_SUMME", "RECG_WAEH_ID", pGesamtSumme);
    }
    
    public Money getNettoSumme()
    {
        return (Money)getValue("RECG_NETTO_SUMME");
    }

    public void setNettoSumme(Money pGesamtSumme)
    {
        setMoney("RECG_NETTO_SUMME", "RECG_WAEH_ID", pGesamtSumme);
    }

    public Money getNichtBezahlterBetrag()
    {
        return nichtBezahlterBetrag;
    }

    public void setNichtBezahlterBetrag(Money pBetrag)
    {
        this.nichtBezahlterBetrag = pBetrag;
    }

    public void setOriginalEmpfaenger(Person pEmpf)
    {
        iOriginalEmpfaenger = pEmpf;
    }
    
    public Person getOriginalEmpfaenger()
    {
        return iOriginalEmpfaenger;
    }
    
    public void setKostentraegerBeziehung(KostentraegerBeziehung pBeziehung)
    {
        iKostentraegerBeziehung = pBeziehung;
    }
    
    public KostentraegerBeziehung getKostentraegerBeziehung()
    {
        return iKostentraegerBeziehung;
    }
    
    public Person getAbbuchenVon()
    {
        return (Person)this.getValue("RECG_ABBUCHEN_ID");
    }

    public void setAbbuchenVon(Person empfaenger)
    {
        this.setValue("RECG_ABBUCHEN_ID",empfaenger);
    }

    public Prozentsatz getAnteil()
    {
        return (Prozentsatz)this.getValue("RECG_ANTEIL");
    }

    public void setAnteil(Prozentsatz prozentsatz)
    {
        this.setValue("RECG_ANTEIL", prozentsatz);
    }
        
    
    public static TableDescription getTableDescription() throws Exception
    {
        // All four rights listed here grant read access to the table; the initial capacity of 2
        // only sizes the list.
        ArrayList readRechte = new ArrayList(2);
        readRechte.add(StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN);
        readRechte.add(StatPflegeRechte.EXEC_ABRECHNUNGSINFO);
        readRechte.add(StatPflegeRechte.TAB_AMABR_ABRECHNUNG_STARTEN);
        readRechte.add(StatPflegeRechte.TAB_AMABR_RECHNUNGEN);
        TableDescription table = new TableDescription("RECHNUNGEN", readRechte, 
                                                      "abrechnung", "onlyItem.rechnungen");
        ColumnDescription column = null;
        FunctionColumn lFunctionColumn = null;
        
        table.setAlias("RECG");
        table.setCorrespondingClass(Rechnung.class);
        table.setArchivDescription(new ArchivDescription());
        // Archiving per resident finds invoices through their positions, since an invoice row for
        // several residents is reached via REPO_PERSCLIENT_ID; the subquery uses the current alias
        // so it also works under an alternative alias.
        table.getArchivDescription().addBuildWhereBewohnerFunction(
                (pQueryDefintion, pBewohner) -> {
                    DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
                    StringBuilder lWhere = new StringBuilder();
                    lWhere.append(pQueryDefintion.getAliasOrAlternativeAlias());
                    lWhere.append(".");
                    lWhere.append("RECG_ID");
                    lWhere.append(" IN ");
                    lWhere.append(" ( ");
                    lWhere.append(" SELECT ");
                    lWhere.append("REPO_RECG_ID");
                    lWhere.append(" FROM ");
                    lWhere.append("RECH_POSITIONEN");
                    lWhere.append(" WHERE ");
                    lWhere.append(lFormat.formatWhereLong("REPO_PERSCLIENT_ID", pBewohner));
                    lWhere.append(" ) ");
                    return lWhere.toString();
                });
        table.getArchivDescription().setBuildAfterDeleteRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                // Only the singletons of the PDF classes are fetched after deletion; any effect
                // comes from their getInstance.
                RechnungExtraDTA_Pdf.getInstance();
                RechnungExtra_Pdf.getInstance();
                RechnungsListe_Pdf.getInstance();
            }
        });
        
        table.addDependedTable(Einzelmahnung.class, "EIMA_RECG_ID");
        
        // Credit notes and DTA follow-up invoices point back to this invoice and are deleted with
        // it in cascade.
        table.addDependedTable(Rechnung.class, "GUTSCHRIFT_FUER_ID", true, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(Rechnung.class, "RECG_DTA_URSPRUNG_ID", true, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(RechnungsAbwesenheit.class, "RABW_RECG_ID");
        // On the program or app server the dependent positions, taxes, assignments and information
        // rows are deleted without validating each one first; elsewhere they are validated before
        // delete.
        boolean lValidateBeforeDelete = !DanAmbulant.isProgramOrAppServerActive();
        table.addDependedTable(RechnungsPosition.class, "REPO_RECG_ID", lValidateBeforeDelete);
        table.addDependedTable(RechnungsSteuer.class, "REST_RECG_ID", lValidateBeforeDelete);
        table.addDependedTable(Zahlung.class, "ZAHL_RECG_ID");
        table.addDependedTable(ZuordnungSammelrechnungRechnung.class, "ZSAR_RECG_ID", lValidateBeforeDelete);
        table.addDependedTable(RechnungsInformation.class, "REIN_RECG_ID", lValidateBeforeDelete);
        table.addDependedTable(RechnungPflegestufen.class, "REPF_RECG_ID", false, DependendTableOnDeleteRule.CASCADE);
        
        // The link table for case fees is only a dependent table while this custom setting is
        // active.
        if (CustomID294509.isAktive())
        {
            table.addDependedTable(ZuordnungRechnungFallabgaben.class, "ZURF_RECG_ID", lValidateBeforeDelete);
        }

        IndexDescription ind = new IndexDescription("RECG_FIUE_IND");
        ind.addColumnName("RECG_FIUE_ID");
        table.addIndex(ind);
        
        ind = new IndexDescription("RECG_ONLINEF_IND");
        ind.addColumnName("RECG_ONLINEF_ID");
        table.addIndex(ind);
        
        ind = new IndexDescription("RECG_GUTSCHR_IND");
        ind.addColumnName("GUTSCHRIFT_FUER_ID");
        table.addIndex(ind);
        
        // Matches lookups by resident and validity range, resident first.
        ind = new IndexDescription("RECG_IND");
        ind.addColumnName("RECG_PERSCLIENT_ID");
        ind.addColumnName("RECG_GUELTIG_VON");
        ind.addColumnName("RECG_GUELTIG_BIS");
        table.addIndex(ind);
        
        ind = new IndexDescription("RECG_MAND_DATUM_IND");
        ind.addColumnName("RECG_MAND_ID");
        ind.addColumnName("RECG_DATUM");
        table.addIndex(ind);
        
        ind = new IndexDescription("RECG_PFLA_IND");
        ind.addColumnName("RECG_PFLA_ID");
        table.addIndex(ind);
        
        ind = new IndexDescription("RECG_EMPF_IND");
        ind.addColumnName("RECG_EMPFAENGER_ID");
        table.addIndex(ind);
            
        ind = new IndexDescription("RECG_ABBUCHEN_IND");
        ind.addColumnName("RECG_ABBUCHEN_ID");
        table.addIndex(ind);
        
        // Supports searches by client and invoice number ordered by the change timestamp.
        ind = new IndexDescription("RECG_MAND_ZZ_TIMESTAMP_IND");
        ind.addColumnName("RECG_MAND_ID");
        ind.addColumnName("RECG_NUMMER");
        ind.addColumnName("RECG_ZZ_TIMESTAMP");
        table.addIndex(ind);
        

        // The invoice number is mandatory only for the program groups listed.
        column = new ColumnDescription("RECG_NUMMER", table, false, 15, Long.class, true);
        column.setPflichtfeldProgrammGruppen(new String[] { "Default", "DanSoft", "IDA", "RISICARE", "Utility" });
        if (CustomID95294.isAktive()) column.setIstZippZappRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("RECG_ART", table,false, 2, RechnungArt.class, true);
        table.addColumn(column);
        column = new ColumnDescription("RECG_DATUM", table,false, DanDate.class, true);
        table.addColumn(column);
        column = new ColumnDescription("RECG_EMPFAENGER_ID", table,false, 15, Person.class, true);
        table.addColumn(column);
        column = new ColumnDescription("RECG_KOSTENTRAEGER", table,false, 2, KostentraegerArt.class, true);
        table.addColumn(column);
        column = new ColumnDescription("RECG_ABBUCHEN_ID", table,true, 15, Person.class, true);
        table.addColumn(column);
        column = new ColumnDescription("RECG_FIUE_ID", table,true, 15, FibuUebergabe.class, true);
        table.addColumn( column);
        column = new ColumnDescription("RECG_GEDRUCKT_AM", table,true, DanDate.class, true);
        column.setZeitSpeichern(true);
        column.setIngoreTimeForTest( true);
        table.addColumn( column);
        column = new ColumnDescription("RECG_GUELTIG_VON", table,false, DanDate.class, true);
        table.addColumn(column);
        column = new ColumnDescription("RECG_GUELTIG_BIS", table,false, DanDate.class, true);
        table.addColumn(column);
        column = new ColumnDescription("RECG_PERSCLIENT_ID", table,true, 15, Bewohner.class, true);
        table.addColumn( column);
        column = new ColumnDescription("GUTSCHRIFT_FUER_ID", table,true, 15, Rechnung.class, true);
        table.addColumn( column);
        column = new ColumnDescription("RECG_DTAUS_DATUM", table,true, DanDate.class, true);
        table.addColumn( column);
        column = new ColumnDescription("RECG_WAEH_ID", table,false, 15, Waehrung.class, true);
        table.addColumn( column);
        column = new ColumnDescription("RECG_GESAMT_SUMME", table,false, Money.class, true);
        column.setFieldWidth(12);
        column.setNumberOfDecimals(2);
        table.addColumn( column);
        column = new ColumnDescription("RECG_NETTO_SUMME", table,false, Money.class, true);
        column.setFieldWidth(12);
        column.setNumberOfDecimals(2);
        table.addColumn( column);
        column = new ColumnDescription("RECG_ANTEIL", table,true, 3, Prozentsatz.class, true);
        column.setNumberOfDecimals(2);
        table.addColumn( column);
        // This lookup result is replaced on the next line and has no effect.
        column = table.getColumn(table.getAlias()+ "_STORNOGRUND");
        column = new ColumnDescription("RECG_PFLA_ID", table,true,15, Pflegeart.class, true);
        table.addColumn( column);
        column = new ColumnDescription("RECG_DTAU_ID", table,true,15,DTA_Uebergabe.class, true);
        table.addColumn(column);
        
        column = new ColumnDescription("RECG_IK_KOSTENTR", table,true,20, String.class, true);
        table.addColumn(column);

        column = new ColumnDescription("RECG_ONLINEF_ID", table, true,15, FibuUebergabe.class, true);
        table.addColumn( column);

        column = new ColumnDescription("RECG_VERSION", table, true, 2, RechnungsVersion.class, true);
        table.addColumn( column);        
        
        // Defaults to false so existing rows have a value for the required flag.
        column = new ColumnDescription("RECG_AUSGEZIFFERT_KZ", table,false, Boolean.class, true);
        column.setDefaultValue( Boolean.FALSE);
        table.addColumn( column);

        column = new ColumnDescription("RECG_AUSGEZIFFERT_AM", table, true, DanDate.class, true);
        column.setZeitSpeichern(true);
        table.addColumn(column);
        column = new ColumnDescription("RECG_AUSGEZIFFERT_VON", table, true, 30, String.class, true);
        table.addColumn(column);

        // Erfassungsspalten werden hier selbst angelegt, damit sie fuer Ambulant Pflichtfelder sind
        column = new ColumnDescription("RECG_ERFASST_AM", table, true, DanDate.class, true);
        column.setZeitSpeichern(true);
        // Without the ambulatory module the column exists only from version 4.3.0 on; with it, the
        // column has no lower version.
        if (!DanAmbulant.isModuleAmbulantInstalled()) column.setSince(Version.V_4_3_0);
        column.setPflichtfeldProgrammGruppen(new String[] { "Ambulant" });
        table.addColumn(column);
        column = new ColumnDescription("RECG_ERFASST_VON", table, true, 30, String.class, true);
        if (!DanAmbulant.isModuleAmbulantInstalled()) column.setSince(Version.V_4_3_0);
        column.setPflichtfeldProgrammGruppen(new String[] { "Ambulant" });
        table.addColumn(column);
        
        column = new ColumnDescription("RECG_ERSTE_PK_RECHNUNG_KZ", table, true, Boolean.class, true);
        column.setSince(Version.V_4_3_0);
        table.addColumn(column);
        
        column = new ColumnDescription("RECG_ZZ_TIMESTAMP", table, true, DanDate.class, true);
        column.setSince(Version.V_4_4_05);
        column.setZeitSpeichern(true);
        column.setIngoreTimeForTest(true);
        table.addColumn(column);

        column = new ColumnDescription("RECG_BEMERKUNG", table, true, 4000, String.class, true);
        column.setSince(Version.V_5_0_0);
        table.addColumn(column); 
        
        column = new ColumnDescription("RECG_DTA_URSPRUNG_ID", table, true, 15, Rechnung.class, true);
        column.setSince(Version.V_5_0_05);
        table.addColumn(column);                

        column = new ColumnDescription("RECG_DTA_VERARBEITUNGS_KNZ", table, true, 2, DTA_Verarbeitungskennzeichen.class, true);
        column.setSince(Version.V_5_0_05);
        table.addColumn(column);
        
        column = new ColumnDescription("RECG_DTA_AUSGESCHLOSSEN_KZ", table, true, Boolean.class, true);
        column.setSince(Version.V_5_0_05);
        table.addColumn(column);
        
        // No source columns are given, so the payment term is computed from the loaded object
        // alone.
        lFunctionColumn = new FunctionColumn("FUNC_COL_ZAHLUNGSZIEL", table, 5, Long.class, new String[0])
        {
            @Override
            public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag)
            {
                try
                {
                    return ((Rechnung)pBO).getZahlungsziel();
                }
                catch(Exception pEx)
                {
                    // Checked exceptions of the getter are wrapped because getValue cannot declare
                    // them.
                    throw new RuntimeException(pEx);
                }
            }
        };
        lFunctionColumn.setCanBeNull(true);
        table.addFunctionColumn(lFunctionColumn);
        
        // Depends on RECG_DATUM, so the due date needs the invoice date to be loaded.
        lFunctionColumn = new FunctionColumn("FUNC_COL_FAELLIGKEIT", table, 1, DanDate.class, 
        new String[] { "RECG_DATUM" })
        {
            @Override
            public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag)
            {
                try
                {
                    return ((Rechnung)pBO).getFaelligkeit();
                }
                catch(Exception pEx)
                {
                    throw new RuntimeException(pEx);
                }
            }
        };
        lFunctionColumn.setCanBeNull(true);
        table.addFunctionColumn(lFunctionColumn);
        
        lFunctionColumn = new FunctionColumn("FUNC_COL_FAELLIG_IN", table, 3, Long.class, new String[0])
        {
            @Override
            public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag)
            {
                try
                {
                    return ((Rechnung)pBO).getFaelligIn();
                }
                catch(Exception pEx)
                {
                    throw new RuntimeException(pEx);
                }
            }
        };
        lFunctionColumn.setCanBeNull(true);
        table.addFunctionColumn(lFunctionColumn);

        // Standardspalten des Frameworks installieren
        DanNewFrameworkReference.getInstance().installClassicTableDescriptionColumns(table, table);
                                
        // Runs on each save of an invoice; the first check applies only with a valid ambulatory
        // billing licence.
        table.setValidator(new Validator<Rechnung>()
        {
            @Override
            public void validate(DanConnection danConnection, TableDescription pTable, Rechnung businessObject,
                    TransactionParameter transPara) throws Exception
            {
                // A missing total and a total that reports isNull are both rejected with the
                // message that the amount must not be 0.
                if (DanAmbulant.isLicenceAmbulantAbrechnungValid() &&
                        (businessObject.getGesamtSumme() == null || businessObject.getGesamtSumme().isNull()))
                {
                    String lMessage = "Der Rechnungsbetrag darf nicht 0 sein.";
                    DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(
                            5, "RECG_GESAMT_SUMME",
                            businessObject, lMessage);
                    lDanFieldValidationException.setExtraMessageList(new String[] { lMessage }, false);
                    throw lDanFieldValidationException;
                }

                // Checked after the amount rule, so an invoice without total fails on the amount
                // first.
                businessObject.validateAuszifferbar();
            }
        });
                
        return table;
    }
    
}
