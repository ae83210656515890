package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.UpdateReturn;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.MassnahmenTerminTyp;
import dan.util.Schichten;
import dan.util.TBedarfsmassnahme;
import dan.util.Uhr;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import de.danprodukte.amboff.database.types.DurchfuehrungsFeldTyp;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Eine Massnahmen Durchfuehrung
 * 
 */
public class MassnahmenDurchfuehrung extends BusinessObject implements StornierbarExtraText, Schichten,
        BewohnerAbhaengig, TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface, TransparanzSchaltflaeche

{

   private static final ResourceBundle iResources = DanProgram.getActivatedProgram().getResourceHandler()
         .getResource("dan.resources.pflegedok");

   /**
    * These columns differ on purpose between the first and a further care person, and
    * angleichen2PersonFelder never copies them from the father. MSDU_ERSTE_PPERSON_MSDU_ID is the
    * link to the father itself.
    */
   private static final String[] DIFF_FELDER_2TE_PPERSON = new String[] { "MSDU_STATUS", "MSDU_ERLEDIGT_UM",
         "MSDU_ERSTE_PPERSON_MSDU_ID", "MSDU_HDZ", "MSDU_AUFWAND", "MSDU_BERI_ID" };

   /* Flag fuer Zugriff von PDA */
   private boolean isVonPDA = false;

   /**
    * 
    * Holt alle bei einem Bewohner erledigten Durchfuehrungen zur uebergebenen Liste von Maßnahmen.
    * 
    * @param pMassnahmenList
    *            Liste von Massnahmen
    * @param pBewohner
    *            Bewohner
    * @param pMitInjektionen
    *            mit Injektionen
    * @param pErledigtNach
    *            Nur Durchfuehrungen am bzw. nach diesem Datum holen
    * @param pWithUhrzeitTermin
    *            Flag, ob Uhrzeittermin mit gelesen werden soll
    * @param pDanConnection
    *            DanConnection
    * 
    * @return liste mit der Durchfuehrungen
    * @throws Exception
    *             , falls TouchBasis nicht aktiviert
    */
   public static ArrayList<MassnahmenDurchfuehrung> getErledigteDurchfuehrungen(
         ArrayList<Massnahme> pMassnahmenList, Bewohner pBewohner,
         boolean pMitInjektionen, DanDate pErledigtNach, boolean pWithUhrzeitTermin,
         DanConnection pDanConnection) throws Exception
   {
      if (!DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection))
      {
         throw new DanValidationException("ZippZapp 2 wird nicht mehr unterst\u00fctzt.");
      }

      // With an empty list no query is built, and the caller always gets a new empty list rather
      // than null.
      if (pMassnahmenList.isEmpty())
      {
         return new ArrayList<MassnahmenDurchfuehrung>();
      }

      QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
      QueryDefinition lDurchfuehrungen = new QueryDefinition(MassnahmenDurchfuehrung.class);

      if (pMitInjektionen)
      {
         lDurchfuehrungen.addJoinQuery("MSDU_INJE_ID", new QueryDefinition(Injektionen.class));
      }

      if (pWithUhrzeitTermin)
      {
         lDurchfuehrungen.addJoinQuery("MSDU_MSTE_ID", new QueryDefinition(MassnahmenTermin.class));
      }

      DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
      // Only non-planned records of this one resident are read. The optional lower date bound is
      // inclusive, and the result is sorted newest first before the further care persons are
      // merged in.
      String whereClause = "MSDU_STATUS != " + lFormat.formatLong(DurchfuehrungsStatus.GEPLANT.getDatabaseTag())
            + " AND "
            + "MSDU_PERSCLIENT_ID" + " = "
            + lFormat.formatLong(pBewohner.getId());
      if (pErledigtNach != null)
      {
         whereClause += " AND MSDU_ERLEDIGT_UM >= " + lFormat.formatTimestamp(pErledigtNach);
      }
      lDurchfuehrungen.addJoinQuery("MSDU_MASS_ID", lMassnahme, DanProgram
            .getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection));
      lDurchfuehrungen.setWhereClause(whereClause);
      lDurchfuehrungen.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM DESC ");

      return merge2TePflegeperson(lDurchfuehrungen.executeQuery(pDanConnection, "MSDU_MASS_ID", pMassnahmenList));

   }

   @Override
   protected TransactionIdentification insert(TransactionParameter transPara) throws Exception
   {
      DanConnection lDanConnection = (DanConnection) (transPara != null ? transPara.getDanConnection() : null);
      if (lDanConnection == null)
      {
         lDanConnection = Application.getInstance().getDanConnection();
      }
      Massnahme massnahme = getMassnahme();
      DurchfuehrungsStatus status = getStatus();
      // The first planned time is kept once in MSDU_ORIG_GEPLANT and is not overwritten on later
      // inserts, so a moved record still knows its original slot.
      if (getOriginalGeplantAmUm() == null)
      {
         setValue("MSDU_ORIG_GEPLANT", getGeplantAmUm());
      }
      // With no resident set, the record is booked on the mandant's group resident.
      if ((getBewohner() == null))
      {
         setBewohner((Bewohner) lDanConnection.getCurrentMandant().getGruppenBewohner());
      }
      // Records that are not from a PDA and not GEPLANT have their time window checked and are
      // stamped with the signing user's Handzeichen; PDA records keep the Handzeichen they bring.
      if (!isVonPDA() && !DurchfuehrungsStatus.GEPLANT.equals(status))
      {
         isInErlaubtemZeitraum(getErledigtAmUm(), false, transPara, lDanConnection);
         setHandzeichen(lDanConnection.getCurrentUser().getHandzeichen());
      }
      // The father must be chosen before the uniqueness check, because behandlungNteDurchfuehrung
      // may copy column values from the father onto this record.
      if (massnahme != null)
      {
         ArrayList<MassnahmenDurchfuehrung> lGespeicherte = readGespeicherte(lDanConnection);
         setNextVaterDurchfuehrung(lGespeicherte, lDanConnection);
         validateEindeutigkeit(lGespeicherte.size(), lDanConnection);
      }
      if (!DurchfuehrungsStatus.GEPLANT.equals(status))
      {
         insertEngel(transPara, status, lDanConnection);
      }

      if (DurchfuehrungsStatus.ERLEDIGT.equals(status))
      {

         setEngelBericht(lDanConnection);
         setVitalwertBericht();
         setSekundenForAerztlicheVerordnungBestand(getErledigtAmUm(), lDanConnection);
         validateDurchfuehrungsFelder(lDanConnection);
      }
      insertGgfSchmerz(lDanConnection);
      insertGgfSchmerzBericht(lDanConnection);
      insertOrUpdateBericht(transPara);
      checkBerichtNichtDurchfuehren(null, lDanConnection);
      TransactionIdentification lTransId;

      if (DanProgram.TulZZ2.isActive())
      {
         lTransId = insertZZ2(transPara);
      }
      else
      {

         // Dependent touch data is written only by the first care person, so clones for further
         // persons do not write vital values, intake or injections twice.
         if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(lDanConnection) && isErstePflegeperson())
         {
            if ((massnahme != null) || TBedarfsmassnahme.INJEKTION_SC_DIABETES.equals(getTBedarfsmassnahme()))
            {
               insertGgfVitalwerteTouch(transPara, lDanConnection);
            }
            String currentUser = lDanConnection.getCurrentUser().getHandzeichen();
            insertGgfTrinkplanBilanzierung(transPara, currentUser, getMassnahmenArt());
            insertGgfInkontinenzTouch(transPara);
            insertGgfErnaehrungTouch(transPara, lDanConnection);
            insertGgfInjektionenTouch(transPara);
            if (getBESD() != null)
            {
               getBESD().setErfasstAm(getErledigtAmUm());
               insertGgfBusinessObject("MSDU_BESD_ID", getBESD(), transPara);
            }
         }
         lTransId = lDanConnection.getStammdatenInsert().insertTable(this, transPara);

      }

      // The transaction id must be set before the field save and the cloning, because
      // insertNteDurchfuehrung clears it on each clone and links the clone to this record as its
      // father.
      setTransactionIdentification(lTransId);

      saveDurchfuehrungsFelder(transPara);
      insertNteDurchfuehrung(massnahme, status, transPara);

      return lTransId;

   }

   private void insertNteDurchfuehrung(Massnahme pMassnahme, DurchfuehrungsStatus pStatus,
         TransactionParameter pTransPara) throws Exception
   {
      if (isManipulate2PflegepersonNotwendig(pMassnahme, pStatus, pTransPara))
      {

         // For a measure with N care persons, N-1 clones are inserted; for example, 3 persons give
         // clones for i = 1 and 2. The clones have a father set, so their own insert does not
         // recurse.
         for (int i = 1; i < pMassnahme.getAnzahlPflegepersonen(); i++)
         {
            MassnahmenDurchfuehrung cloneDurchf = (MassnahmenDurchfuehrung) clone();
            cloneDurchf.setTransactionIdentification(null);
            cloneDurchf.setVaterDurchfuehrung(this);
            if (ApplicationServerDBConnectionMode.getInstance().isActive())
            {
               cloneDurchf.setTimestamp(getTimestamp());
               cloneDurchf.setLastUser(getLastUser());
            }
            if ((cloneDurchf.getFeldMap() != null) && !cloneDurchf.getFeldMap().isEmpty())
            {
               for (ArrayList<Durchfuehrung_Feld> lList : cloneDurchf.getFeldMap().values())
               {
                  for (Durchfuehrung_Feld lFeld : lList)
                  {
                     // The copied fields lose their transaction id so they are stored as new rows
                     // for the clone, not as updates to the father's fields.
                     lFeld.setTransactionIdentification(null);
                     lFeld.setTimestamp(getTimestamp());
                     lFeld.setLastUser(getLastUser());
                  }
               }
            }
            cloneDurchf.insert(pTransPara);
         }
      }
   }

   /**
    * Prueft, ob die Durchfuehrung vollstaendig erledigt ist. Bei Massnahmen mit mehreren Pflegepersonen wird die
    * Durchfuehrung der 2. Pflegeperson mitberuecksichtigt.
    * 
    * @return false, wenn die Durchfuehrung oder die Durchfuehrung der 2. Pflegeperson noch geplant ist
   */
   public boolean isVollstaendigErledigt()
   {
      // A record for a further care person reports its father's completion, so both records always
      // give the same answer.
      if (getVaterDurchfuehrung() != null)
      {
         return getVaterDurchfuehrung().isVollstaendigErledigt();
      }

      DurchfuehrungsStatus status = getStatus();
      if (DurchfuehrungsStatus.GEPLANT.equals(status))
      {
         return false;
      }

      Massnahme massnahme = getMassnahme();
      // With several care persons, the work counts as done only when a record for the second
      // person exists and is not GEPLANT. Bedarfsmassnahmen skip this check.
      if ((massnahme != null) && massnahme.isNtePflegeperson() && getTBedarfsmassnahme()==null)
      {
         MassnahmenDurchfuehrung durchf2tePerson = getDurchfuehrung2TePflegeperson();
         if (durchf2tePerson == null)
         {
            return false;
         }
         DurchfuehrungsStatus status2te = durchf2tePerson.getStatus();
         return !DurchfuehrungsStatus.GEPLANT.equals(status2te);

      }
      return true;
   }

   /**
    * Prueft, ob fuer die weiteren Pflegepersonen eigene Durchfuehrungen angelegt werden muessen.
    * 
    * @param pMassnahme
    *           angelegt Massnahme
    * @param pStatus
    *           Status der Durchfuehrung
    * @param pTransPara
    *           Transparameter
    * @return true, wenn die Massnahme mehrere Pflegepersonen hat, keine Vaterdurchfuehrung gesetzt ist und
    *         der Status nicht ERLEDIGT ist oder der Mandant kein Abzeichnen der 2. Pflegeperson verlangt
    * 
    */
   private boolean isManipulate2PflegepersonNotwendig(Massnahme pMassnahme, DurchfuehrungsStatus pStatus,
         TransactionParameter pTransPara)
   {
      DanConnection lDanConnection = null;
      if (ApplicationServerDBConnectionMode.getInstance().isActive())
      {
         lDanConnection = (DanConnection) pTransPara.getDanConnection();
      }
      else
      {
         lDanConnection = Application.getInstance().getDanConnection();
      }
      // Clones are made only by a father record. When the mandant requires the second person to
      // sign, an ERLEDIGT record gets no clones, so the second person must book separately.
      return (pMassnahme != null) && pMassnahme.isNtePflegeperson()
            && (getVaterDurchfuehrung() == null)
            && (!DurchfuehrungsStatus.ERLEDIGT.equals(pStatus) || !lDanConnection
                  .getCurrentMandant().getAbzeichnen2PflegepersonNotwendig());
   }

   private TransactionIdentification insertZZ2(TransactionParameter pTransPara) throws Exception
   {

      MassnahmeArt lMassArt = getMassnahmenArtMitMassnahme();
      DurchfuehrungsStatus status = getStatus();
      DanDate geplantUm = getGeplantAmUm();
      // A bei-Bedarf date may not carry a planned time, and a first person may not mark it
      // NICHT_DURCHGEFUEHRT outside a group execution.
      if ((getMassnahmenTermin() != null)
            && MassnahmenTerminTyp.BEI_BEDARF.equals(getMassnahmenTermin()
                  .getTyp()))
      {
         if (geplantUm != null)
         {
            ColumnDescription column = getMyTableDescription().getColumn("MSDU_GEPLANT_UM");
            throw new DanFieldValidationException(5,
                  column, this);
         }
         if (getGruppenDurchfuehrung() == null && (DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(status))
               && isErstePflegeperson())
         {
            ColumnDescription column = getMyTableDescription().getColumn("MSDU_STATUS");
            throw new DanFieldValidationException(5, column, this);
         }
      }
      if ((getBesonderheit() == null) && lMassArt.equals(MassnahmeArt.UNVORHERGESEHEN))
      {
         ColumnDescription column = getMyTableDescription().getColumn("MSDU_BESONDERHEIT");
         throw new DanFieldValidationException(1, column, this);
      }
      insertGgfAbhaengige(pTransPara);
      validateBlutzucker();
      if (MassnahmeArt.ERNAEHRUNG.equals(getMassnahmenArt()))
      {
         validateGGfZusatzAnreichung(Application.getInstance().getDanConnection());
      }
      return super.insert(pTransPara);

   }

   private void validateGGfZusatzAnreichung(DanConnection pDanConnection) throws Exception
   {
      if (getVaterDurchfuehrung() == null && isErnaehrungSpontan())
      {
         Long anzahlZusatzanreichungen = queryAnzahlZusatzAnreichungen(getBewohner(),
               getErledigtAmUm(), pDanConnection);
         // The error is raised only when exactly 5 extra Anreichungen are already stored; a count
         // above 5 or a null count passes.
         if (anzahlZusatzanreichungen != null
               && (anzahlZusatzanreichungen.intValue() == 5))
         {
            String lMeldung = iResources.getString("dialog.durchfuehrung.zusatz.ernaehrung");
            lMeldung = lMeldung.replace("<anzahl>",
                  String.valueOf(5));
            throw new DanValidationException(lMeldung);
         }

      }

   }

   /**
    * Setze die naechste Vaterdurchfuehrung fuer die 2. Pflegeperson.
    * 
    * @param pGespeicherte
    *           Von dem Massnahmen erledigte Durchfuehrungsarrayliste
    * 
    * @param pDanConnection
    *           dan-Verbindung
    * @throws Exception
    *            Exception
    */
   private void setNextVaterDurchfuehrung(ArrayList<MassnahmenDurchfuehrung> pGespeicherte, DanConnection pDanConnection)
         throws Exception
   {
      // Bedarfsmassnahmen never get a father, even when an open father record exists.
      if (getTBedarfsmassnahme() != null)
      {
         return;
      }

      Long nextVaterDurchfuehrungId = getNextVaterDurchfuehrungId(pGespeicherte);
      if (getVaterDurchfuehrung() == null && (nextVaterDurchfuehrungId != null))
      {
         MassnahmenDurchfuehrung vater = getDurchfuehrung(pGespeicherte, nextVaterDurchfuehrungId);
         behandlungNteDurchfuehrung(vater, pDanConnection);
         setVaterDurchfuehrung(vater);
      }
   }

   /**
    * 
    * Finde die Massnahmendurchfuehrung mit gegebene Id aus der Liste von gespeicherte Durchfuehrungen.
    * 
    * @param pGespeicherte
    *           Liste von gespeicherte Durchfuehrungen
    * @param pNextVaterDurchfuehrungId
    *           Id der Durchfuehrung, die gefunden werden soll
    * @return
    *         Massnahmendurchfuehrung mit der gegebenen Id
    */
   private MassnahmenDurchfuehrung getDurchfuehrung(ArrayList<MassnahmenDurchfuehrung> pGespeicherte,
         Long pNextVaterDurchfuehrungId)
   {
      for (MassnahmenDurchfuehrung durchf : pGespeicherte)
      {
         if (durchf.getId().equals(pNextVaterDurchfuehrungId))
         {
            return durchf;
         }
      }
      return null;
   }

   private boolean isValidateTouch(DanConnection pDanConnection)
   {
      if (DanModuleRegister.MODULE_ZIPPZAPP2.isAllowed(pDanConnection)
            && (!DanProgram.DatabaseService.isActive() || isZZ2()))
      {
         return false;
      }
      Long gruppenBewohnerId = pDanConnection.getCurrentMandant().getGruppenBewohner().getId();
      // The touch check applies only to a single resident's own record, not to the group resident
      // and not to a record within a group execution.
      if (!getBewohner().getId().equals(gruppenBewohnerId) && getGruppenDurchfuehrung() == null)
      {
         return true;
      }
      return false;

   }

   /**
    * 
    * Validiere, ob die Anzahl gespeicherte Durchfuehrungen erreicht bzw. ueberschritten ist, und werfe ggf. eine Exception.
    * 
    * @param pAnzahlGespeicherteNichtStorniert
    *            Anzahl von gespeicherte, nichtstorniere Durchfuehrungen fuer die Massnahme
    * @throws Exception
    *            Exception
    * 
    */
   private void validateEindeutigkeit(int pAnzahlGespeicherteNichtStorniert, DanConnection pDanConnection)
         throws Exception
   {

      // Uniqueness is checked only for planned, non-cancelled, non-Zusatzanreichung records. The
      // error is raised when the stored count reaches the planned count; for example, 2 stored out
      // of 2 planned blocks a third.
      if (getMassnahme() != null && !getStorniert()
            && getGeplantAmUm() != null
            && !TBedarfsmassnahme.ZUSAETZ_ANREICHUNG.equals(getTBedarfsmassnahme())
            && (pAnzahlGespeicherteNichtStorniert >= berechneAnzahlGeplant(pDanConnection)))
      {
         throw new DanRowValidationException(
               79, this,
               String.valueOf(pAnzahlGespeicherteNichtStorniert));
      }
   }

   /*
    * Liest die Vaterdurchfuehrung ggf. nach, prueft das Handzeichen der 2. Pflegeperson
    * und gleicht die Felder an die Vaterdurchfuehrung an.
    */
   private void behandlungNteDurchfuehrung(MassnahmenDurchfuehrung pVater, DanConnection pDanConnection) throws Exception
   {
      if (pVater == null)
      {
         return;
      }
      MassnahmenDurchfuehrung vater = (MassnahmenDurchfuehrung) pVater.readFallsSpalteNull(pDanConnection);
      validate2teUser(vater, pDanConnection);
      
      angleichen2PersonFelder(vater, pDanConnection);
      
   }

   /**
    * Uebernimmt die Spaltenwerte und Durchfuehrungsfelder der 1. Pflegeperson in diese Durchfuehrung
    * 
    * @param pVater
    *        1. Pflegeperson
    * 
    * @param pDanConnection
    *        Verbindungsobjekt
    * 
    * @throws Exception
    *        Exception
    */
   private void angleichen2PersonFelder(MassnahmenDurchfuehrung pVater, DanConnection pDanConnection) throws Exception
   {
      ArrayList<ColumnDescription> columns = getMyTableDescription().getColumnsWithoutStandardColumns();
      for (ColumnDescription column : columns)
      {
         String columnName = column.getName();
         // Spaltennamen, die unbedingt ungleich sein muessen, werden nicht kopiert.
         if (!isDiffFeld2tePflegeperson(columnName))
         {
            Object value = getValue(columnName);
            Object vaterValue = pVater.getValue(columnName);
            if (DanUtil.hasValueChanged(value, vaterValue))
            {
               setValue(columnName, vaterValue);
            }
         }
      }
      pVater.loadGgfDruchfuehrungsFelder(pDanConnection);

      // The further person's own fields are loaded first so that keys the father lacks can be set
      // to null. This makes the field set match the father's exactly.
      if (!pVater.getFeldMap().isEmpty())
      {
         // Only a record that is already stored has fields to load.
         if (getId() != null) // nur eine bereits gespeicherte Durchfuehrung hat Felder zum Laden
         {
            loadGgfDruchfuehrungsFelder();
         }
         for (DurchfuehrungsFeldTyp lKey : pVater.getFeldMap().keySet())
         {
            setDurchfuehrungsFeldWert(lKey, pVater.getDurchfuehrungsFeldWert(lKey));
         }
         for (DurchfuehrungsFeldTyp lKey : getFeldMap().keySet())
         {
            if (!pVater.getFeldMap().containsKey(lKey))
            {
               setDurchfuehrungsFeldWert(lKey, null);
            }
         }

      }

   }

   private boolean isDiffFeld2tePflegeperson(String pColumnName)
   {
      for (String diffFeld : DIFF_FELDER_2TE_PPERSON)
      {
         if (diffFeld.equals(pColumnName))
         {
            return true;
         }
      }
      return false;
   }

   private void validate2teUser(MassnahmenDurchfuehrung pVater, DanConnection pDanConnection) throws Exception
   {
      // When two-person signing is required and both records are ERLEDIGT, the same Handzeichen
      // may not sign both. This call throws a NullPointerException if the father has no
      // Handzeichen.
      if (!getStorniert()
            && DurchfuehrungsStatus.ERLEDIGT.equals(getStatus()) && DurchfuehrungsStatus.ERLEDIGT.equals(pVater.getStatus())
            && pDanConnection.getCurrentMandant().getAbzeichnen2PflegepersonNotwendig() && pVater
                  .getHandzeichen().equals(getHandzeichen()))
      {
         throw new DanFieldValidationException(61, "MSDU_LAST_USER", this);
      }
   }

   @Override
   protected UpdateReturn update(TransactionParameter transPara) throws Exception
   {

      final DanConnection lDanConnection = (DanConnection) ((transPara != null) ? transPara.getDanConnection()
            : null);
      final DanConnection lDanConnection2 = (lDanConnection == null) ? Application
            .getInstance().getDanConnection() : lDanConnection;
      final Massnahme massnahme = getMassnahme();

      final DurchfuehrungsStatus newStatus = getStatus();
      MassnahmenTerminTyp typ = null;
      if (getMassnahmenTermin() != null)
      {
         typ = getMassnahmenTermin().getTyp();
      }

      // The stored state is read again through the connection, and every "changed" check below
      // compares against it, so only real changes to status, planned time or report trigger the
      // rules.
      final MassnahmenDurchfuehrung oldDurchfuehrung = (MassnahmenDurchfuehrung) lDanConnection2
            .getStammdatenQuery().getBusinessObject(getId(),
                  MassnahmenDurchfuehrung.class);

      final DanDate sysdatetime = Uhr.getTimeDanRed(transPara);

      final DanDate geplantUm = getGeplantAmUm();
      if ((geplantUm != null) && !isVonPDA()
            && DanUtil.hasValueChanged(geplantUm, oldDurchfuehrung.getGeplantAmUm()))
      {

         // A changed planned time may not lie before the current time at minute precision; PDA
         // bookings are exempt.
         if (sysdatetime.compareToMitHourMinute(geplantUm) > 0)
         {
            ColumnDescription column = getMyTableDescription().getColumn("MSDU_GEPLANT_UM");
            throw new DanFieldValidationException(
                  27, column, this);
         }
      }

      // A further person's record that is still GEPLANT may not change its report.
      if ((getBericht() != null)
            && DanUtil.hasValueChanged(getBericht(), oldDurchfuehrung.getBericht())
            && (getVaterDurchfuehrung() != null
                  && (DurchfuehrungsStatus.GEPLANT.equals(getStatus()))))
      {

         throw new DanFieldValidationException(62, "MSDU_BERI_ID", this);

      }

      if (MassnahmenTerminTyp.BEI_BEDARF.equals(typ))
      {
         if ((newStatus != null) && DanUtil.hasValueChanged(newStatus, oldDurchfuehrung.getStatus()))
         {
            if (newStatus.equals(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT))
            {
               ColumnDescription column = getMyTableDescription().getColumn("MSDU_STATUS");
               throw new DanFieldValidationException(5,
                     column, this);
            }
         }
         if (DanUtil.hasValueChanged(geplantUm, oldDurchfuehrung.getGeplantAmUm()))
         {
            ColumnDescription column = getMyTableDescription().getColumn("MSDU_GEPLANT_UM");
            throw new DanFieldValidationException(18,
                  column, this);
         }
      }

      if ((newStatus != null) && DanUtil.hasValueChanged(newStatus, oldDurchfuehrung.getStatus())
            && newStatus.equals(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT))
      {
         if (!isVonPDA() && !isInErlaubtemZeitraum(getErledigtAmUm(), true, transPara,
               lDanConnection2))
         {
            ColumnDescription column = getMyTableDescription().getColumn("MSDU_STATUS");
            throw new DanFieldValidationException(5,
                  column, this);
         }
      }
      if ((newStatus != null) && DanUtil.hasValueChanged(newStatus, oldDurchfuehrung.getStatus())
            && newStatus.equals(DurchfuehrungsStatus.ERLEDIGT))
      {
         if (!isVonPDA() && !isInErlaubtemZeitraum(getErledigtAmUm(), false, transPara, lDanConnection2))
         {
            ColumnDescription column = getMyTableDescription().getColumn("MSDU_STATUS");
            throw new DanFieldValidationException(5, column, this);

         }
         insertGgfAbhaengige(transPara);
         validateBlutzucker();
         if (!isVonPDA())
         {
            setHandzeichen(lDanConnection2.getCurrentUser().getHandzeichen());
         }
         setSekundenForAerztlicheVerordnungBestand(getErledigtAmUm(), lDanConnection2);
      }
      if ((newStatus != null) && DanUtil.hasValueChanged(newStatus, oldDurchfuehrung.getStatus())
            && newStatus.equals(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT) && !isVonPDA())
      {
         setHandzeichen(lDanConnection2.getCurrentUser().getHandzeichen());
      }

      // Every status other than GEPLANT needs MSDU_ERLEDIGT_UM, so a record moved to ERLEDIGT or
      // NICHT_DURCHGEFUEHRT without a completion time fails here, before any dependent rows are
      // written.
      if ((newStatus != DurchfuehrungsStatus.GEPLANT))
      {
         Validation.checkNotNull(this, "MSDU_ERLEDIGT_UM");
      }

      insertEngel(transPara, newStatus, lDanConnection2);
      if (DurchfuehrungsStatus.ERLEDIGT.equals(newStatus))
      {
         setEngelBericht(lDanConnection2);
         setVitalwertBericht();
         // The key SKIP_UPDATE_DURCHFUEHRUNGSFELDER turns off both the validation and the save of
         // the Durchfuehrungsfelder, and a null transPara counts as not skipped.
         if (transPara == null || !transPara.containsKey("SKIP_UPDATE_DURCHFUEHRUNGSFELDER"))
         {
            validateDurchfuehrungsFelder(lDanConnection2);
         }
      }
      insertGgfSchmerzBericht(lDanConnection2);
      insertOrUpdateBericht(transPara);
      checkBerichtNichtDurchfuehren(oldDurchfuehrung, lDanConnection2);
      MassnahmenDurchfuehrung vater = getVaterDurchfuehrung();

      // For a record of a further care person, the father is looked up again in the freshly read
      // list and its columns are copied onto this record before the row is updated, so both sides
      // hold the same values except the fields kept in DIFF_FELDER_2TE_PPERSON.
      if (massnahme != null)
      {
         ArrayList<MassnahmenDurchfuehrung> lGespeicherte = readGespeicherte(lDanConnection2);
         validateEindeutigkeit(lGespeicherte.size(), lDanConnection2);
         if (vater != null)
         {
            // The Engel link is cleared on records that have a father, so only the father keeps
            // it.
            setEngel(null);
            vater = getDurchfuehrung(lGespeicherte, vater.getId());
            behandlungNteDurchfuehrung(vater, lDanConnection2);
         }

      }
      // The superclass update runs only after all validation and the column copying, so a
      // validation exception leaves the stored row untouched.
      UpdateReturn lUpdateDate = super.update(transPara);
      if (transPara == null
            || !transPara.containsKey("SKIP_UPDATE_DURCHFUEHRUNGSFELDER"))
      {
         saveDurchfuehrungsFelder(transPara);
      }
      updateNteDurchfuehrung(transPara, oldDurchfuehrung);
      return lUpdateDate;

   }

}
