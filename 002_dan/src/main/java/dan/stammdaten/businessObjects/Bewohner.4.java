package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.bewegungsdaten.bewohner.archivierung.MDBewohnerLoeschHandler;
import dan.controlling.DanFactory;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.controlling.systemproperties.customids.CustomID87361;
import dan.database.DanConnection;
import dan.database.StammdatenQueryHandler;
import dan.database.StammdatenUpdateHandler;
import dan.database.batch.zippzappinterface.schnittstelleID87361.SchnittstelleID87361_ZippZapp;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.StammdatenInsert;
import dan.database.implementation.UpdateReturn;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.archivierung.BewohnerArchivDescription;
import dan.exceptionHandling.database.DanFibuException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.gui.GUIFactory;
import dan.project.ambulant.DanAmbulant;
import dan.project.medical.DanComdoxx;
import dan.shared.DanProgram;
import dan.shared.DanProgramAppServerBildHandler;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.AutomatikHistorieTyp;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanDate;
import dan.util.DanMedicalUtil;
import dan.util.DanUtil;
import dan.util.Personentyp;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import dan.util.WBAppServerBildUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Bewohner extends NatuerlichePerson implements LongText
{

 public static final DanDate DEFAULT_VON = new DanDate ( 1, 1, 1900 );
 private boolean iDiagnoseSpeichern = false;   
 
  /**
   * Returns null for a null resident; without a social-welfare relation on the given date the
   * self-payer invoice recipient is returned instead of the cost bearer.
   */
  public static Person getLeistungstraeger(Bewohner pBewohner, DanDate pStichtag ) throws Exception
  {
     if( pBewohner == null )  return null;
     
     StammdatenQueryHandler query = DanFactory.getStammdatenQueryHandler ( );
     SozialamtBeziehung beziehung = query.getSozialamtBeziehungOhneBearbeiter ( pBewohner.getId(), pStichtag);
     if( beziehung == null ) return RechnungsempfaengerHistorie.getSelbstzahlerRechnungsempfaenger(pBewohner, pStichtag);
     return beziehung.getKostentraeger(); 
  }

  /**
   * Returns a map with one key per Bewohner id; residents without objects keep a null value, not
   * an empty list. Objects of residents missing from pBewohnerListe get their own entry. Every
   * element of pBO must implement BewohnerDependend, otherwise a ClassCastException is thrown.
   */
  public static <E extends BusinessObject> HashMap<Long,ArrayList<E>> groupByBewohner ( ArrayList<Bewohner> pBewohnerListe, ArrayList<E> pBO )
  {
    // initial capacity sized to the number of Bewohner
    HashMap<Long, ArrayList<E>> groupMap = new HashMap<Long,ArrayList<E>>(pBewohnerListe.size());
    
    for ( int i = 0; i < pBewohnerListe.size(); i++ )
    {
        groupMap.put(pBewohnerListe.get(i).getId(), null);
    }

    for ( int i = 0; i < pBO.size(); i++ )
    {
        BewohnerDependend bo = (BewohnerDependend) pBO.get(i);
        Long bewohnerId = bo.getBewohner().getId();
        
        ArrayList<E> boListe = groupMap.get(bewohnerId);
        if (boListe == null)
        {
            boListe = new ArrayList<E>();
            groupMap.put(bewohnerId, boListe);
        }
        
        boListe.add((E)bo);
    }
    
    return groupMap;
  }


    @Override
    public void preInsert() throws Exception
    {
        // damit das archiv-datum auch beim insert gesetzt wird
        if ( getArchivdatum() == null )
        {
            // The archive date is only derived when none is set, so an explicitly given archive
            // date is kept on insert.
            BewohnerArchivDescription archivDesc = (BewohnerArchivDescription) getMyTableDescription().getArchivDescription();
            setArchivdatum ( archivDesc.createArchivdatum ( this ) );
        }

        // ohne gesetzte Version wird die aktuelle Personen-Version verwendet
        if (getValue("PERS_VERSION") == null)
        {
            setVersion ( UtilTypeHandler.getInstance().getStammdaten().getPersonVersionStorage().getCurrentVersion() );
        }
    }

    @Override
    protected TransactionIdentification insert (TransactionParameter transPara) throws Exception
    {
        TransactionIdentification bewohnerTransId = null;
        setPersonentyp( Personentyp.BEWOHNER );
        
        StammdatenInsert insert = BusinessObjectUtil.getInsertHandler();
        TableDescription description = this.getMyTableDescription();
        // Runs before the image is stored and before the try, so a rejected birth date never
        // reaches the image error handling.
        checkGeburtsdatumNichtInZukunft();
        
        String lPathOfPhotodatei = getPathOfPhotodatei();
        String lFileRef =
            new WBAppServerBildUtil().checkBildAppServerImageNew( this, "FOTODATEI_PFAD" , lPathOfPhotodatei, DanProgramAppServerBildHandler.BILD_TYPE.BEWOHNER ,
                GUIFactory.BEWOHNER_BILD_WIDTH, GUIFactory.BEWOHNER_BILD_HEIGHT );

        try
        {
            Validation.isNewFibuNumberInUse ( getFibuKontoNr(), this, true, transPara );

            DanConnection lDanConnection = Application.getInstance().getDanConnection();
            Pflegedoku_Tabs lPflegedokuTabs = lDanConnection.getCurrentMandant().getPflegedokuTabs( lDanConnection );
            if ( lPflegedokuTabs != null )
            {
                setPflegeDokuRegisterBit( lPflegedokuTabs.getPflegeDokuRegisterBit(), lDanConnection.getHandzeichen() );
            }
            else
            {
                setPflegeDokuRegisterBit( PflegedokuRegister.getDefault(), lDanConnection.getHandzeichen() );
            }

            bewohnerTransId = insert.insertTable ( this, transPara );
            setTransactionIdentification ( bewohnerTransId );

            if ( isZZTimestampAktivCRM(transPara) )
            {
                insert.updateZZTimestamp ( transPara, description, bewohnerTransId.getTimestamp(), bewohnerTransId.getId() );
            }

            //neu eingefügter Bewohner ist automatisch Rechnungsempfänger
            RechnungsempfaengerHistorie rechEmpfHist = new RechnungsempfaengerHistorie();
            // A fresh Bewohner carrying only the new id is used as reference, because this
            // object's id may not be set until after insertTable; the history row makes the
            // resident his own invoice recipient from 1.1.1900 onwards.
            Bewohner newBewohner = new Bewohner(bewohnerTransId.getId());
            rechEmpfHist.setBewohner(newBewohner);
            rechEmpfHist.setRechnungsempfaenger(newBewohner);
            rechEmpfHist.setGueltigVon(DEFAULT_VON);
            // update later throws a DanFieldValidationException when no current invoice-recipient
            // history exists, so this row must be written in the same transaction as the resident.
            insert.insertTable ( rechEmpfHist, transPara );

            Pflegestufenhistorie historie = getAktuellePflegestufenhistorie();
            
            // Only a care-level history that has no id yet is inserted; one that already has an id
            // is left alone so it is not written twice.
            if ( historie != null && historie.getId() == null)
            {
              historie.setBewohner ( newBewohner );
              historie.insert( transPara );  
            }
            
            DanUtil.callDeveloperFunction( "insertBewohner", 
                                                new Class[]{ Bewohner.class }, 
                                                new Object[]{ this } );
            //Bewohner-Cache neu laden
            BusinessObjectUtil.setCompleteBewohnerRefreshTrue();
            DanNewFrameworkReference.getInstance().getCacheBridge().getCacheBewohnerBridge().change( bewohnerTransId.getId() );
            
            PersonenHistorieBewohner lHistorie = new PersonenHistorieBewohner(this);
            lHistorie.save(transPara);
            
            // The automatic history row is written only when neither
            // KostenaufteilungID47370_GueltigVon is active at the current time nor the ambulant
            // program is active.
            if ( !new KostenaufteilungID47370_GueltigVon().isActive(Uhr.getTime()) && !DanAmbulant.isActive() )
            {
                AutomatikHistorie lAutomatikHistorie = new AutomatikHistorie();
                lAutomatikHistorie.setValueChanged(true);
                lAutomatikHistorie.setAutomatischeLeistungsplanungAn(Boolean.FALSE);
                lAutomatikHistorie.setBewohner(this);
                lAutomatikHistorie.setGueltigVon(DanDate.BEGINN_DER_ZEITRECHNUNG);
                lAutomatikHistorie.setValue("AUTH_TYP", AutomatikHistorieTyp.KOSTENAUFTEILUNG);

                // This save uses its own TransactionParameter carrying
                // SKIP_INSERT_RECH_PRUEF_ZEITRAUM, not transPara, so it does not run in the
                // caller's transaction parameters.
                TransactionParameter lNewStammdatenTransPara = TransactionParameter.getInstance(
                        "SKIP_INSERT_RECH_PRUEF_ZEITRAUM", "SKIP_INSERT_RECH_PRUEF_ZEITRAUM");
                lAutomatikHistorie.save(lNewStammdatenTransPara);
            }
            
            return bewohnerTransId;
        }
        catch ( Exception pEx )
        {
            // On failure the image stored by checkBildAppServerImageNew is passed back to the
            // image util before rethrowing, so the insert and the picture stay consistent; the
            // original exception is rethrown unchanged.
            new WBAppServerBildUtil().exceptionHandlerBilderAppServer( pEx, lFileRef , this, "FOTODATEI_PFAD", lPathOfPhotodatei );
            throw pEx;
        }
    }


    private void checkGeburtsdatumNichtInZukunft() throws Exception
    {
        DanDate lGeburtsdatum = getGeburtsdatum();
        if ( lGeburtsdatum != null &&
             lGeburtsdatum.isGreaterThanOhneZeit( Uhr.getTime() ) )
        {
            // Only the date part is compared, so a birth date of today is accepted.
            throw new DanFieldValidationException ( 5, "PERS_GEBURTSDATUM", this );
        }
    }

    @Override
    protected void delete (TransactionParameter transPara) throws Exception
    {
        ArrayList<PersonenHistorie> lHistorieList = PersonenHistorie.queryHistorie(this);
        for (PersonenHistorie hist : lHistorieList)
        {
          hist.setShouldBeDeleted(true);
          hist.save (transPara);
        }

        if ( DanComdoxx.isActive() )
        {
          DanMedicalUtil.getDanBridge().comdoxx_fireBewohnerDeleted( this );
        }

        DeleteDependendRows lDeleteDependendRows = new DeleteDependendRows( this );
        lDeleteDependendRows.deleteAllDependendRows ();

        // Dependent rows and person histories are removed before the person row itself; the
        // Bewerber contact persons are collected by DeleteDependendRows first and handled only
        // after the row is gone.
        super.delete( transPara );

        deleteGgfBewerberBezugspersonen( lDeleteDependendRows.getBewerberBezugspersonen() );

        //Cache neu einlesen
        BasicBewohnerCache.getInstance().rejectCache ( this );
        
        BusinessObjectUtil.setCompleteBewohnerRefreshTrue();
        DanNewFrameworkReference.getInstance().getCacheBridge().getCacheBewohnerBridge().change( getId() );
    }

  /**
   * Löscht bei einem Bewerber ggf. dessen Bezugspersonen und zeigt eine Meldung an.
   * 
   * @param  pBewerberBezugspersonen [IN] 
   * @throws Exception
   */
  private void deleteGgfBewerberBezugspersonen (HashSet<Bezugsperson> pBewerberBezugspersonen) throws Exception
  {
    // Contact persons are only considered for applicants; for a current resident nothing is
    // deleted and no message is shown.
    if ( isBewohner() ) 
      return;

    String lMeldung = MDBewohnerLoeschHandler.deleteGgfBezugsperson(pBewerberBezugspersonen, null);
    
    if ( !DanUtil.isEmpty(lMeldung) ) 
      ErrorInfoHandling.showDanMessageBoxOk( lMeldung, "Achtung!", null );
  }

  @Override
  protected UpdateReturn update(TransactionParameter transPara) throws Exception
  {
    setPersonentyp( Personentyp.BEWOHNER );
    DanConnection lDanConnection = null;
    if ( transPara != null )
    {
      // The connection of the transaction is preferred; the application connection is used only
      // when there is none.
      lDanConnection = (DanConnection) transPara.getDanConnection();
    }
    if ( lDanConnection == null )
    {
      lDanConnection = Application.getInstance().getDanConnection();
    }
    StammdatenUpdateHandler update = lDanConnection.getStammdatenUpdate();

    UpdateReturn updateReturn = null;

    // Archivdatum neu berechnen, wenn sich der Bewohner-/Bewerber-Status ändert
    Bewohner oldBewohner = Bewohner.getBewohner ( getId(), lDanConnection );
    
    // The archive date depends on the resident/applicant status, so it is recomputed only when one
    // of the two flags differs from the stored row.
    if ( !DanUtil.equals( oldBewohner.isBewohner(), isBewohner() ) ||
         !DanUtil.equals( oldBewohner.isBewerber(), isBewerber() ) )
    {
    BewohnerArchivDescription archivDesc = (BewohnerArchivDescription) getMyTableDescription().getArchivDescription();
    
      DanDate newArchivDatum = archivDesc.createArchivdatum ( this );
      
      setArchivdatum(newArchivDatum);
    }

    // The future-birth-date check runs only when the stored row had no birth date; an already
    // stored date is not checked again here.
    if ( oldBewohner.getGeburtsdatum() == null )
    {
      checkGeburtsdatumNichtInZukunft();
    }

    String lPathOfPhotodatei = getPathOfPhotodatei();
    String lFileRef =
        new WBAppServerBildUtil().checkBildAppServerImageNew( this, "FOTODATEI_PFAD" , lPathOfPhotodatei, DanProgramAppServerBildHandler.BILD_TYPE.BEWOHNER ,
            GUIFactory.BEWOHNER_BILD_WIDTH, GUIFactory.BEWOHNER_BILD_HEIGHT );

    try
    {
      // The Fibu number is checked for uniqueness only when it actually changed, and the check can
      // be skipped through the transaction parameter.
      if ( DanUtil.hasValueChanged ( oldBewohner.getFibuKontoNr(), getFibuKontoNr() ) )
      {
        if ( !TransactionParameter.isSkipKlientFibuChangeValidation ( transPara ) )
        {
          Validation.isNewFibuNumberInUse ( getFibuKontoNr(), this, true, transPara );
        }
      }

      updateReturn = update.updateTable ( this, transPara );

    //Es darf keinen Bewohner ohne Rechnungsempfänger Historie geben.
      RechnungsempfaengerHistorie lRechEmpfHistorie = 
        RechnungsempfaengerHistorie.getAktuelleHistorie( getId(), lDanConnection );
      
      // Checked after updateTable, inside the try, so the image handling in the catch block also
      // runs when this rule fails.
      if ( lRechEmpfHistorie == null )
      {
        ColumnDescription lColDesc = BusinessObject.getTableDescription( RechnungsempfaengerHistorie.class ).
          getColumn( "REEH_PERSEMPF_ID" );
        
        throw new DanFieldValidationException ( 1, lColDesc, this );
      }
      
      String bewohner = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.bewohner").getString("messagebox.error.fibuNr.bewohner");
      // A Fibu number change may be refused by allowFibuNrChange; both a move of the client and
      // the skip parameter bypass this check.
      if ( !TransactionParameter.isSkipUmzugVonKlient ( transPara ) &&
          !TransactionParameter.isSkipKlientFibuChangeValidation ( transPara ) &&
           !Validation.allowFibuNrChange ( oldBewohner.getFibuKontoNr(), getFibuKontoNr(), bewohner ) )
      {
        throw new DanFibuException ( 1 );
      }

      if ( CustomID87361.isAktive() )
      {
        SchnittstelleID87361_ZippZapp.setZippZappTimestampUpdate( this, oldBewohner, transPara, updateReturn );
      }

      if ( Validation.updateIstZippZappRelevant( oldBewohner, this ) && isZZTimestampAktivCRM(transPara) )
      {
        update.updateZZTimestamp ( transPara, getMyTableDescription(), updateReturn.getTimestamp(), getId() );
      }

      //Fibu Timestamp setzen
      if (Validation.updateIstFibuRelevant(oldBewohner, this))
      {
        //update Bewohner Fibu Timestamp
        update.updateFibuTimestamp (this.getMyTableDescription(), getId());
      }
      //Bewohner-Cache neu laden
      if (Validation.updateIsBewohnerRefreshRelevant(oldBewohner, this))
      {
        BusinessObjectUtil.setCompleteBewohnerRefreshTrue();
      }

      // Caches are invalidated directly only when no application server connection mode is active.
      if ( ApplicationServerDBConnectionMode.getInstance().isNotActive() )
      {
        BasicBewohnerCache.getInstance().rejectCache ( this );
        DanNewFrameworkReference.getInstance().getCacheBridge().getCacheBewohnerBridge().change( getId() );
      }

      //Personenhistorie schreiben
      if (Validation.updateIstHistorienRelevant(oldBewohner, this))
      {
        PersonenHistorieBewohner lHistorie = new PersonenHistorieBewohner(this);
        lHistorie.save(transPara);
      }

      // nur wenn Diagnose geändert wurde, soll Diagnose auch gespeichert werden
      if ( DanAmbulant.isActive() && ( !TransactionParameter.isSkipUmzugVonKlient ( transPara ) ) && iDiagnoseSpeichern )
      {
        iDiagnoseSpeichern= false;
        saveAerztlicheDiagnosen();
      }

      return updateReturn;
    }
    catch ( Exception pEx )
    {
      new WBAppServerBildUtil().exceptionHandlerBilderAppServer( pEx, lFileRef , this, "FOTODATEI_PFAD", lPathOfPhotodatei );
      throw pEx;
    }
  }
  
  /**
   * When the SGB XI 37.3 flag is set, its signature and timestamp must be set as well.
   */
  private void checkSGB373Consistency() throws Exception
  {
    if ( getValue( "PERS_SGBXI37_3_KZ" ) != null )
    {
    	Validation.checkNotNull ( this, "PERS_SGBXI37_3_HDZ" );
    	Validation.checkNotNull ( this, "PERS_SGBXI37_3_TIMESTAMP" );
    }   	
  }

  /**
   * gibt Bewohner mit eingeschraenkten Daten zurück
   *
   * @param pBewohnerID 
   * @return 
   * @throws DanRowValidationException wenn Bewohner mit obiger ID nicht vorhanden ist */
  public static Bewohner getBewohnerShort( Long pBewohnerID ) throws Exception
  {
    //bewohner mit vorgegebenen ID laden
    ArrayList lList = queryBewohnerShort ( BusinessObjectUtil.getFormat().formatWhereLong( "PERS_ID", pBewohnerID ), null, null );
    // An unknown id raises DanRowValidationException instead of returning null.
    if ( lList.isEmpty() )
    {
      //kein Bewohner --> Ex
      throw new DanRowValidationException ( 2, new Bewohner( pBewohnerID ) );
    }
    return (Bewohner) lList.get(0);
  }
  
  /**
   * gibt Bewohner (lesend) mit eingeschraenkten Daten zurück
   * @param pBewohnerID 
   * @param pDanConnection
   * @return 
   * @throws DanRowValidationException wenn Bewohner mit obiger ID nicht vorhanden ist */
  public static Bewohner getBewohnerShort( Long pBewohnerID, DanConnection pDanConnection ) throws Exception
  {
    DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();
    //bewohner mit vorgegebenen ID laden
    ArrayList lList = queryBewohnerShort ( lFormatter.formatWhereLong( "PERS_ID", pBewohnerID ), null, null, null, pDanConnection );
    if ( lList.isEmpty() )
    {
      //kein Bewohner --> Ex
      throw new DanRowValidationException ( 2, new Bewohner( pBewohnerID ) );
    }
    return (Bewohner) lList.get(0);
  }
  

  /**
   * lädt die Bewerber in der Kurzversion
   * @return ArrayList mit Bewohner
   */
  public static ArrayList queryBewerberShort () throws Exception
  {
    return queryBewerberShort ( false, true );
  }
  
  /**
   * lädt die Bewerber in der Kurzversion
   * @param pIntensivPflegeFilter: es werden nur IntensivKlienten geladen 
   * @param pEhemaligesRechtBeachten: ohne Recht werden nicht aktuelle Bewerber ausgeschlossen
   *
   * @return ArrayList mit Bewohner
   */
  public static ArrayList queryBewerberShort (boolean pIntensivPflegeFilter, boolean pEhemaligesRechtBeachten) throws Exception
  {
    String lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant ( Bewohner.class ) + " AND " +
                    BusinessObjectUtil.getFormat().formatWhereLong ( "PERS_PTYP_ID", Person.PTYP_BEWOHNER ) + " AND " +
                    BusinessObjectUtil.getFormat().formatWhereBoolean( "PERS_BEWERBER_KZ", Boolean.TRUE );
    // Without the right to view non-current applicants, ambulant mode restricts to current
    // non-residents, otherwise former applicants are excluded by a subquery.
    if ( pEhemaligesRechtBeachten )
    {
      if ( !Application.hasReadRights ( StatPflegeRechte.TAB_BEWERBER_NICHT_AKTUELLE_ANSEHEN ) )
      {
        if (DanAmbulant.isActive())
        {
          lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean( "PERS_AKTUELL_KZ", Boolean.TRUE ) + 
                    " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean( "PERS_BEWOHNER_KZ", Boolean.FALSE) ;
        }
        else
        {
          String lFormatDate = BusinessObjectUtil.getFormat().formatDate( Uhr.getTime() );
          String lEhemalige = buildWhereBewohnerBewerberShortEhemalige(true ,false, null, lFormatDate, false );
          lWhere += " AND PERS_ID NOT  IN  (  SELECT PERS_ID FROM PERSONEN WHERE " + lEhemalige + " ) ";
        }
      }
    }

    if ( DanAmbulant.isActive() && pIntensivPflegeFilter )
    {
      ArrayList<Bewohner> lIntensivPflegeKlientList =
        DanNewFrameworkReference.getInstance().getAmAbrBridge().getIntensivPflegeKlientList();

      // An empty intensive-care list adds no condition, so then all applicants are loaded rather
      // than none.
      if ( !lIntensivPflegeKlientList.isEmpty() )
      {
        lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", lIntensivPflegeKlientList );
      }
    }

    ArrayList lOrderBy = new ArrayList();
    lOrderBy.add ( "PERS_NACHNAME" );
    lOrderBy.add ( "PERS_VORNAME" );
    lOrderBy.add ( "PERS_GEBURTSDATUM" );
    return queryBewohnerShort( lWhere, lOrderBy, null );
  }

  /**
   * lädt ein Array aktueller Bewohner  in der Kurzversion sortiert nach Nachname/Vorname/Geburtsdatum
   * ohne den Bewohner mit pWithoutBewohnerId
   * @param pWithoutBewohnerId wenn angegeben, wird dieser Bewohner nicht geladen
   * @param pOrderByFibuNr ob nach FibuNr sortiert wird
   * @return ArrayList mit Bewohner
   */
  public static ArrayList queryAktuelleBewohnerShort (Long pWithoutBewohnerId, boolean pOrderByFibuNr) throws Exception
  {
    DanDate systemdatum = Uhr.getTime();
    String systemdatumString = BusinessObjectUtil.getFormat().formatDate( systemdatum );
    // A missing valid-from or valid-to is replaced by today, so open-ended admissions count as
    // current; cancelled admissions are excluded.
    String lWhere = "PERS_ID IN  ( SELECT AUHI_PERSCLIENT_ID FROM AUFNAHMEHISTORIE WHERE " + 
                    BusinessObjectUtil.getFormat().formatWhereCurrentMandant( Aufnahmehistorie.class ) + " AND " +
                    BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " +
                    systemdatumString + " BETWEEN " + BusinessObjectUtil.getFormat().ersatzwertFallsNull( "AUHI_GUELTIG_VON", systemdatumString ) + " AND " +
                    BusinessObjectUtil.getFormat().ersatzwertFallsNull( "AUHI_GUELTIG_BIS", systemdatumString ) + " ) ";

    if ( pWithoutBewohnerId != null )
    {
      lWhere += " AND " + "PERS_ID" + " != " + BusinessObjectUtil.getFormat().formatLong( pWithoutBewohnerId );
    }
    
    ArrayList lOrderBy = new ArrayList();
    
    if (pOrderByFibuNr)
    {
      lOrderBy.add ( "PERS_FIBU_KONTO_NR" );
      lOrderBy.add ( "PERS_NACHNAME" );
      lOrderBy.add ( "PERS_VORNAME" );
      lOrderBy.add ( "PERS_GEBURTSDATUM" );
    }
    else
    {
      lOrderBy.add ( "PERS_NACHNAME" );
      lOrderBy.add ( "PERS_VORNAME" );
      lOrderBy.add ( "PERS_GEBURTSDATUM" );
    }
    
    return queryBewohnerShort( lWhere, lOrderBy, null );
  }
  

  public static ArrayList queryAktuelleBewohnerShort(DanDate pVon, DanDate pBis) throws Exception
  {
      String lVon = BusinessObjectUtil.getFormat().formatDate( pVon );
      String lBis = BusinessObjectUtil.getFormat().formatDate( pBis );
      // Overlap test: an admission counts when it starts on or before pBis and ends on or after
      // pVon; missing bounds are replaced so open ends always overlap.
      String lWhere = "PERS_ID IN  ( SELECT AUHI_PERSCLIENT_ID FROM AUFNAHMEHISTORIE WHERE " + 
                      BusinessObjectUtil.getFormat().formatWhereCurrentMandant( Aufnahmehistorie.class ) + " AND " +
                      BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " +
                      BusinessObjectUtil.getFormat().ersatzwertFallsNull( "AUHI_GUELTIG_VON", lVon ) + " <= " + lBis + " AND " +
                      BusinessObjectUtil.getFormat().ersatzwertFallsNull( "AUHI_GUELTIG_BIS", lBis ) + " >= " + lVon + " ) ";

      return queryBewohnerShort( lWhere, null, null );
  }  

public static ArrayList queryBewohnerAuszugID323110(Aufnahmehistorie.AufnahmeFilterAuszugID323110 pFilter, DanConnection pDanConnection) throws Exception
 {
	String lWhere = "PERS_ID IN  ( SELECT AUHI_PERSCLIENT_ID FROM AUFNAHMEHISTORIE WHERE " +  
        BusinessObjectUtil.getFormat().formatWhereCurrentMandant( Aufnahmehistorie.class ) +
        " AND PERS_ID = AUHI_PERSCLIENT_ID AND " + Aufnahmehistorie.getWhereAuszugID323110(pFilter, pDanConnection) + " ) " ;
	
	return queryBewohnerShort(lWhere, null, null, null, pDanConnection);
 }

}
