/*
 * Models an invoice or credit note (Storno) stored in table RECHNUNGEN. Typed accessors read and
 * write named columns through getValue/setValue, while positions, absences, taxes, info entries
 * and derived amounts live only in instance fields. The static getTableDescription defines
 * columns, indexes, dependent tables, computed function columns and a row validator, and
 * getPreCommitValidatoren adds a check that invoice numbers are unique per year. Static query
 * methods assemble SQL where clauses as strings and run them through QueryDefinition or raw
 * DanResultSet reads. Deleting a numbered invoice does not remove it: delete marks it cancelled
 * and inserts a negated credit note, numbered from the mandant's counter.
 */
package dan.stammdaten.businessObjects;
import dan.database.metaData.archivierung.PDFInArchiv;
import dan.stammdaten.businessObjects.util.DanDataObject;
import dan.stammdaten.businessObjects.util.Mahnbar;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.RechnungArt;
import dan.util.UtilTypAdapter;
import java.util.ArrayList;
import java.util.Collections;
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
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.project.ambulant.DanAmbulant;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.DTA_Verarbeitungskennzeichen;
import dan.util.Leistungstyp;
import dan.util.Prozentsatz;
import dan.util.Version;
import dan.util.ZeitPeriode;
import dan.controlling.DanFactory;
import dan.database.QueryDefinition;
import dan.database.StammdatenQueryHandler;
import dan.database.UpdateDefinition;
import dan.database.implementation.DMLCommand;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.implementation.Validation;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.PreTransactionZustandCache;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.finanz.offenePosten.OffenePosten;
import dan.util.Uhr;
import dan.util.lastschrift.LastschriftTyp;
import dan.controlling.systemproperties.customids.CustomID196995;
import dan.database.metaData.ColumnInterface;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DTA_Verfahren;
import dan.util.DanProgressView;
import dan.util.DanUtil;
import dan.util.KostentraegerSammel;
import java.util.Comparator;
import dan.application.Application;
import dan.database.implementation.DanResultSet;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;
import dan.finanz.rechnungReport.RechnungQueryCache;
import java.util.HashSet;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.database.batch.abrechnung.Abrechnung;
import dan.database.batch.abrechnung.budget.WBBudgetVerlaufHandler;
import dan.database.implementation.StammdatenInsert;
import dan.exceptionHandling.DanValidationException;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import java.util.Arrays;
import dan.database.metaData.archivierung.Ampel;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.finanz.dta.DTA_StammdatenHandler;
import dan.project.reporter.core.model.DanRModel;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Fachklasse einer Rechnung bzw. Gutschrift (Storno).
 */

public class Rechnung extends BusinessObject implements Stornierbar, Mahnbar, ErfasstAmVon, PDFInArchiv
{
   /* public Statics */

   public static final String FUNC_COL_FAELLIG_IN = "FUNC_COL_FAELLIG_IN";

   public static final String FUNC_COL_PFLEGESTUFEN = "FUNC_COL_PFLEGESTUFEN";

   /**
    * FUNC_COL_ZAHLUNGSZIEL, FUNC_COL_FAELLIGKEIT and FUNC_COL_FAELLIG_IN are the names of the
    * three function columns that getTableDescription registers, so they must stay equal to those
    * literals. Each one is evaluated per object by calling getZahlungsziel, getFaelligkeit or
    * getFaelligIn.
    */
   public static final String FUNC_COL_ZAHLUNGSZIEL = "FUNC_COL_ZAHLUNGSZIEL";

   public static final String FUNC_COL_FAELLIGKEIT = "FUNC_COL_FAELLIGKEIT";

   public static final DanDate START_LEISTUNGSZUSCHLAG_SGB_XI_43C = new DanDate(1, 1, 2022);

   /* finale Attribute */

   public static final String RECHNUNG = (String) RechnungArt.RECHNUNG.getDatabaseTag();

   /**
    * RECHNUNG and STORNO hold the database tags of the two RechnungArt values. getRechnungsArt
    * returns one of these strings, and isStornoRechnung, compareTo, getStornoTimeStamp and several
    * where clauses compare against them rather than against the enum.
    */
   public static final String STORNO = (String) RechnungArt.STORNO.getDatabaseTag();

   /* Spaltennamen auf der Datenbank */

   public static final String RECG_VERSION = "RECG_VERSION";

   /**
    * Column-name constants that outside code can use. erzeugeGutschrift copies RECG_VERSION to the
    * credit note, and the RECG_ERSTE_PK_RECHNUNG_KZ flag is moved to another invoice when this one
    * is cancelled.
    */
   public static final String RECG_ERSTE_PK_RECHNUNG_KZ = "RECG_ERSTE_PK_RECHNUNG_KZ";

   public static final String RECG_BEMERKUNG = "RECG_BEMERKUNG";

   public static final String RECG_DTA_URSPRUNG_ID = "RECG_DTA_URSPRUNG_ID";

   public static final String RECG_DTA_VERARBEITUNGS_KNZ = "RECG_DTA_VERARBEITUNGS_KNZ";

   /* private Attribute */

   private ArrayList iPositionen = null;

   /**
    * Absences gathered while positions are added. addRechnungsAbwesenheit keeps at most one entry
    * per start date, and the field stays null until the first non-null absence arrives.
    */
   private ArrayList iRechAbwesenheiten = null;

   /**
    * Taxes of this invoice, held in memory only; null until the first addRechnungsSteuer call with
    * a non-null tax.
    */
   private ArrayList iRechSteuern = null;

   /**
    * Info entries are sorted in place whenever setRechnungsInformationen stores them, and
    * findAnteileFromInfo searches this list.
    */
   private ArrayList<RechnungsInformation> iRechnungsInfoList = null;

   /**
    * Outstanding amount. It is filled only by queryOffeneRechnungen and is not a column, so saving
    * the invoice does not persist it.
    */
   private Money nichtBezahlterBetrag = null;

   /**
    * Becomes true in addRechnungsPosition when a position is flagged faulty or lacks a quantity or
    * an amount, and in setFehlerhaft. Nothing in this class sets it back to false, and the copy
    * constructor carries it over.
    */
   private boolean fehlerhaft = false;

   private boolean isFibuOK = true; // *** Rechnung ist fuer die FIBU in Ordnung

   /**
    * When set, isRechnungsKopie returns true and getZahlungsziel looks up the payment term for
    * this person instead of the stored recipient.
    */
   private Person iOriginalEmpfaenger;

   private KostentraegerBeziehung iKostentraegerBeziehung;

   private ArrayList<?> iEinzelnachweise = null;

   private String iVerordnungnrArztBetrNr = null;

   private String iILnwBez = null;

   private ArrayList<?> iZuordnungen_Enwa_Repo; // *** Zuordnungen der Einzelnachweise

   private ArrayList<?> iZuordnungen_Rezu_Repo; // *** Zuordnungen der Rezepte

   /* Liste mit den Pflegestufen fuer die Verarbeitung fuer DTA */

   private ArrayList<RechnungPflegestufen> iRechnungPflegestufen_DTA;

   private ArrayList<RechnungsPosition> iPositionenMitAnteilen_DTA;

   /**
    * The resident's share of a collective invoice. It is set only by
    * queryRechnungenFuerOffenePosten, and getVirtualTeilBetrag asserts that it is present.
    */
   private Money iVirtualTeilrechnungBetrag;

   /**
    * Residents on the invoice. For a single-resident invoice getBewohnerListe fills in the held
    * resident lazily; for collective invoices setBewohnerListeFuerSammelrechnungen supplies the
    * list.
    */
   private ArrayList<Bewohner> iBewohnerListe; // *** Bewohner der Rechnung, bei Sammelrechnungen mehrere

   private Mahnstufe iAktuelleMahnstufe;

   /**
    * When set, getZahlungsziel answers from this cache and skips the RechnungsEinstellung lookup
    * entirely.
    */
   private RechnungsEinstellung.ZahlungszielCache iZahlungszielCache = null;

   /* ------------------- Klassenmethoden --------------- */

  public static Rechnung cloneForAbrechnung(Rechnung pAlteRechnung, DanDate pRechnungsDatum) throws Exception
  {
    // Starts from a full copy made by the private copy constructor, then clears everything that
    // marks the old invoice as issued or exported. The result can then be saved as a new invoice
    // dated pRechnungsDatum.
    Rechnung newRechnung = (Rechnung)pAlteRechnung.clone();

    // The copied positions are replaced by an empty list rather than shared with the old invoice;
    // the caller adds the positions of the new run.
    newRechnung.removeAllRechnungsPositionen();
    newRechnung.setTransactionIdentification(null); // soll noch null sein, bis es gespeichert wird.
    // A null number marks the invoice as not yet issued. Many queries below filter on RECG_NUMMER
    // IS NOT NULL, so the copy stays out of them until it gets a number.
    newRechnung.setNummer(null);
    newRechnung.setDatum(pRechnungsDatum);
    newRechnung.setGedrucktAm(null);
    newRechnung.setDtausDatum(null);

    // The Fibu, DTA and online-factoring links are reset. Export queries that look for a null
    // link, such as queryRechnungenFuerFibuExportTest and queryRechnungenOhneDTAUebergabe, can
    // therefore pick the copy up again.
    newRechnung.setFibuUebergabe(null); // wird nicht uebernommen
    newRechnung.setDTAUebergabe(null);
    newRechnung.setOnlineFactoring(null);
    // The direct-debit payer is recomputed from the current permissions instead of copied. If
    // debit is no longer allowed for the recipient, the new invoice has no payer.
    newRechnung.setAbbuchenVon(getLastschriftEmpfaenger(pAlteRechnung.getBewohnerNICHTSammelrechnung(), pAlteRechnung.getEmpfaenger()));

    // The settled (ausgeziffert) state is cleared as well; insert rejects any invoice whose
    // settled flag is true.
    newRechnung.setAusgeziffertAm(null);
    newRechnung.setAusgeziffertVon(null);
    newRechnung.setAusgeziffertKZ(false);

    return newRechnung;
  }  
  
   /* ------------------- Konstruktoren  --------------- */

   /**
   * Defaultkonstruktor
   */
   public Rechnung()
   {
   }

   /**
   * Dieser Konstruktor ermöglicht das erzeugen einer Instanz mit einem gegebenen Identifier.
   *
   * @param   id
   *  Die Id
   */
   public Rechnung(Long id)
   {
      super(id);
   }

   /**
   * Konstruktor zum Klonen. Listen werden kopiert, Abwesenheiten, Steuern und komplexe Objekte werden geklont.
   *
   * @param   pRechnung
   *  Die zu klonende Rechnung
   */
   private Rechnung(Rechnung pRechnung)
   {
      // Positions and info entries become new lists holding the same element objects. Absences and
      // taxes are cloned per element, and the amount, original recipient and carrier relationship
      // are cloned objects. Fields this constructor does not touch keep their defaults in the
      // copy: DTA lists, resident list, dunning level, virtual share and payment-term cache.
      super(pRechnung);

      if (pRechnung.iPositionen == null)
         this.iPositionen = null;
      else
         this.iPositionen = new ArrayList(pRechnung.iPositionen);

      if (pRechnung.getEinzelnachweise() == null)
         pRechnung.setEinzelnachweise(null);
      else
         setEinzelnachweise( new ArrayList(pRechnung.getEinzelnachweise()) );

      this.fehlerhaft = pRechnung.fehlerhaft;
      this.isFibuOK = pRechnung.isFibuOK;

      if (pRechnung.iRechAbwesenheiten == null)
         this.iRechAbwesenheiten = null;
      else
      {
         // cloneFuerRechnung receives both the source invoice and the new one for every absence
         // and tax, and its results fill lists presized to the source size.
         this.iRechAbwesenheiten = new ArrayList(pRechnung.iRechAbwesenheiten.size());
         for (int i = 0; i < pRechnung.iRechAbwesenheiten.size(); i++)
         {
            this.iRechAbwesenheiten.add(((RechnungsAbwesenheit) pRechnung.iRechAbwesenheiten.get(i)).cloneFuerRechnung(pRechnung, this));
         }
      }

      if (pRechnung.iRechSteuern == null)
         this.iRechSteuern = null;
      else
      {
         this.iRechSteuern = new ArrayList(pRechnung.iRechSteuern.size());
         for (int i = 0; i < pRechnung.iRechSteuern.size(); i++)
         {
            this.iRechSteuern.add(((RechnungsSteuer) pRechnung.iRechSteuern.get(i)).cloneFuerRechnung(pRechnung, this));
         }
      }

      if (pRechnung.nichtBezahlterBetrag == null)
         this.nichtBezahlterBetrag = null;
      else
         this.nichtBezahlterBetrag = (Money) pRechnung.nichtBezahlterBetrag.clone();

      if (pRechnung.iOriginalEmpfaenger == null)
         this.iOriginalEmpfaenger = null;
      else
         this.iOriginalEmpfaenger = (Person) pRechnung.iOriginalEmpfaenger.clone();

      if (pRechnung.iKostentraegerBeziehung == null)
         this.iKostentraegerBeziehung = null;
      else
         this.iKostentraegerBeziehung = (KostentraegerBeziehung) pRechnung.iKostentraegerBeziehung.clone();

      if (pRechnung.iRechnungsInfoList == null)
         this.iRechnungsInfoList = null;
      else
         this.iRechnungsInfoList = new ArrayList<RechnungsInformation>(pRechnung.iRechnungsInfoList);
   }

   /**
   * Cloned diese Rechnunginstanz.
   *
   * @return    eine Kopie dieser Rechnung
   */
   @Override
   public Object clone()
   {
      // clone delegates to the copy constructor, so cloneForAbrechnung and every caller of clone
      // get the list and field copying described there.
      return new Rechnung(this);
   }

   /**
   * @return  die Einzelnachweise
   */
   public ArrayList<?> getEinzelnachweise()
   {
      return iEinzelnachweise;
   }

   /**
   * @param pEnwaZuordnung_Repo
   *  die zu setzenden Einzelnachweise
   */
   public void setEinzelnachweise(ArrayList pEnwaZuordnung_Repo)
   {
      iEinzelnachweise = pEnwaZuordnung_Repo;
   }

   /**
   * @return  die iVerordnungnrArztBetrNr
   */
   public String getVerordnungnrArztBetrNr()
   {
      return iVerordnungnrArztBetrNr;
   }

   /**
   * @param pVerordnungnrArztBetrNr
   *  the iVerordnungnrArztBetrNr to set
   */
   public void setVerordnungnrArztBetrNr(String pVerordnungnrArztBetrNr)
   {
      this.iVerordnungnrArztBetrNr = pVerordnungnrArztBetrNr;
   }

   /**
   * @return  die LnwBez
   */
   public String getLnwBez()
   {
      return iILnwBez;
   }

   /**
   * @param pILnwBez
   *  the LnwBez to set
   */
   public void setLnwBez(String pILnwBez)
   {
      this.iILnwBez = pILnwBez;
   }

   /* ------------------- public Methoden --------------- */

   /**
   * Gibt eine Stringdarstellung dieser Rechnung zurück.
   *
   * @return Formatierung : Art Nr. Nummer vom Datum
   */
   @Override
   public String toString()
   {

      // Falls back step by step. With no number and no date it uses the base representation, with
      // no number it shows only the date, and with a number it uses toStringArt. For example,
      // number 17 with a date d becomes the type text, "Nr. 17 vom " and d.
      Long nummer = this.getNummer();
      DanDate datum = this.getDatum();

      if (nummer == null)
      {
         if (datum == null)
            return super.toString();

         return datum.toString();
      }
      else
      {
         if (datum == null)
            return toStringArt();

         return toStringArt() + " vom " + datum.toString();
      }
   }

   /**
    * Returns the type display text followed by "Nr." and the number, or only "Nr. 17" when
    * RECG_ART is unset. Without a number it falls back to the base toString.
    */
   public String toStringArt()
   {
      Long nummer = this.getNummer();
      RechnungArt art = (RechnungArt) getValue("RECG_ART");

      if (nummer == null)
         return super.toString();

      String artVolltext = "";
      if (art != null)
         artVolltext = art.getDisplayText() + " ";

      return artVolltext + "Nr. " + nummer.toString();
   }

   public String print()
   {
      // Builds a one-line dump of the key fields, separated by spaces, for diagnostics.
      // getKostentraegerArt must be set, because its database tag is read directly.
      return " " + getId() + " " + (String) getKostentraegerArt().getDatabaseTag() + " " + getRechnungsArt() + " " + getNummer() + " " + getGesamtSumme() + " " + getNummer() + " " + getGueltigVon() + " " + getGueltigBis()
            + " " + getEmpfaenger() + " " + getBewohnerNICHTSammelrechnung();
   }

   @Override
   public boolean equals(Object obj)
   {
      // When both objects have ids, equality is decided by the base class. Otherwise only the
      // identical instance is equal, so two unsaved copies of one invoice never match. Any
      // non-null argument is cast to BusinessObject.
      if ( obj == null )
        return false;

      if ( (getId() != null) && (((BusinessObject)obj).getId() != null) )
        return super.equals(obj);

      return (this == obj);
  }

   /**
   * Vergleicht diese Rechnung mit einer anderen Rechnung.<br> Sortiert nach Datum, bei Gleichheit steht eine Gutschrift
   * nach ihrer Rechnung, sonst wird nach Nummer (aufsteigend) sortiert.
   *
   * @param   object
   *  Die andere Rechnung
   * @return  <b>-1</b> diese Rechnung ist frueher <b>0</b> Rechnungen sind gleich <b>1</b> diese Rechnung ist spaeter
   */
   @Override
   public int compareTo(DanDataObject object)
   {
      // Orders invoices by date first. On the same date, a credit note comes after the invoice it
      // cancels, provided both are saved, and otherwise the lower number comes first. Both dates
      // must be set.
      Rechnung lAndereRechnung = (Rechnung) object;
      DanDate einDatum = this.getDatum();
      DanDate andererDatum = lAndereRechnung.getDatum();

      if (einDatum.isGreaterThan(andererDatum))
         return 1;
      else if (andererDatum.isGreaterThan(einDatum))
         return -1;

      // *** gleiches Datum

      String einArt = this.getRechnungsArt();
      String andererArt = lAndereRechnung.getRechnungsArt();

      // *** speziell bei Gutschriften

      Rechnung eineGutschrift = this.getGutschriftFuerRechnung();
      Rechnung andereGutschrift = lAndereRechnung.getGutschriftFuerRechnung();

      // *** nur wenn beide Rechnungen schon einen PK haben

      if ( (this.getId() != null) && (lAndereRechnung.getId() != null) )
      {
        // The credit-note rule applies only when the other invoice is exactly the one named in
        // GUTSCHRIFT_FUER_ID. For example, Storno 3 for Rechnung 40 on the same day sorts after 40
        // although 3 is smaller. A Storno must have its GUTSCHRIFT_FUER_ID set for this check.
        if ( einArt.equals(STORNO) && andererArt.equals(RECHNUNG) && (eineGutschrift.getId().equals(lAndereRechnung.getId())) )
           return 1;
        else if ( einArt.equals(RECHNUNG) && andererArt.equals(STORNO) && (this.getId().equals(andereGutschrift.getId())) )
           return -1;
      }
      
      // *** dann die Rechnung mit der hoeheren Nummer die Spaetere 

      Long eineNummer = this.getNummer();
      Long andereNummer = lAndereRechnung.getNummer();

      // If either number is missing or the numbers match, the result is 0, so unnumbered invoices
      // on the same date compare equal.
      if ( (eineNummer != null) && (andereNummer != null) )
      {
        long eineNr = eineNummer.longValue();
        long andereNr = andereNummer.longValue();
        
        if (eineNr > andereNr)
           return 1;
        else if (eineNr < andereNr)
           return -1;
      }

      return 0;
   }

   /**
   * Erzeugt für die übergebene Rechnung eine Gutschrift. Die Gutschrift wird nicht gespeichert.
   *
   * @param   sollstornoRechnung
   *  Die Rechnung für die die Gutschrift ausgestellt wird
   * @return  eine korrekt gefüllte Rechnung vom Typ Storno
   */
   private Rechnung erzeugeGutschrift(Rechnung sollstornoRechnung) throws Exception
   {
      // Builds an unsaved Storno that mirrors the cancelled invoice's resident, recipient, period,
      // share, care type, carrier type, version and remark, and links back to it through
      // GUTSCHRIFT_FUER_ID. createGutschrift later gives it a number and date and inserts it.
      Rechnung gutschrift = new Rechnung();

      gutschrift.setRechnungsArt(Rechnung.STORNO);

      gutschrift.setBewohner(sollstornoRechnung.getBewohnerNICHTSammelrechnung());
      gutschrift.setEmpfaenger(sollstornoRechnung.getEmpfaenger());
      gutschrift.setAbbuchenVon(Rechnung.getLastschriftEmpfaenger(sollstornoRechnung.getBewohnerNICHTSammelrechnung(), sollstornoRechnung.getEmpfaenger())); // *** beide bekannt
      gutschrift.setGueltigVon(sollstornoRechnung.getGueltigVon());
      gutschrift.setGueltigBis(sollstornoRechnung.getGueltigBis());
      gutschrift.setAnteil(sollstornoRechnung.getAnteil());
      gutschrift.setPflegeart(sollstornoRechnung.getPflegeart());

      gutschrift.setGutschriftFuerRechnung(sollstornoRechnung);

      gutschrift.setKostentraegerArt(sollstornoRechnung.getKostentraegerArt());

      // Totals are negated so the credit note offsets the invoice, for example a total of 250.00
      // becomes -250.00 and net 210.00 becomes -210.00.
      gutschrift.setGesamtSumme(sollstornoRechnung.getGesamtSumme().negate());
      gutschrift.setNettoSumme(sollstornoRechnung.getNettoSumme().negate());

      // Copying the version keeps the credit note on the cancelled invoice's version, because
      // insert skips its version logic for Storno invoices.
      gutschrift.setValue(RECG_VERSION, sollstornoRechnung.getValue(RECG_VERSION));

      gutschrift.setBemerkung(sollstornoRechnung.getBemerkung());

      return gutschrift;
   }

   /**
    * Returns pRechEmpf as the direct-debit payer only when debit is allowed for that person, and
    * null otherwise. Only a natural person with a known resident can qualify, so legal persons and
    * collective invoices always yield null.
    */
   public static Person getLastschriftEmpfaenger(Bewohner pBewohner, Person pRechEmpf)  throws Exception
   {
     if ( (pBewohner != null) && (pRechEmpf instanceof NatuerlichePerson) )
     {
        if (pBewohner.getId().equals(pRechEmpf.getId()))
        {
          // When the recipient is the resident, the resident's own debit flag decides. A null
          // flag, as on a partially loaded object, triggers a full reload by id before the check.
          Boolean lastschrift = pBewohner.getLastschrifteinzugErlaubt();
          if (lastschrift == null)
             lastschrift = ((Bewohner)BusinessObjectUtil.getBusinessObject(pBewohner.getId(), Bewohner.class)).getLastschrifteinzugErlaubt();

          if ( (lastschrift != null) && lastschrift)
            return pRechEmpf;
          else    
            return null;
        }
        else
        {
          // For a different person, a carer relationship with bank data takes precedence. The
          // relatives relationship is consulted only when no such carer relationship exists, and a
          // missing relationship means no payer.
          BetreuerBeziehung beziehung = BetreuerBeziehung.getBetreuerBeziehungMitBank(pBewohner.getId(), pRechEmpf.getId());
          if (beziehung != null)
          {
            if (beziehung.getLastschrifteinzugErlaubt())
               return pRechEmpf;
            else
               return null;
          }
          else
          {
            AngehoerigenBeziehung angeBeziehung = AngehoerigenBeziehung.getAngehoerigenBeziehungEinfach(pBewohner.getId(), pRechEmpf.getId());
            if ( (angeBeziehung != null) && angeBeziehung.getLastschrifteinzugErlaubt())
              return pRechEmpf;
            else
              return null;
          }
        }
     }

     return null;
   }

   public Long getZZidForAngehoerigenBeziehung() throws Exception
   {
     // Returns null when the recipient is the resident; otherwise it returns the ZippZapp id of
     // the relatives relationship between resident and recipient, or null if there is none.
     // getEmpfaenger must be set.
     Person lEmpfaenger = getEmpfaenger();
     if ( (lEmpfaenger instanceof NatuerlichePerson) && lEmpfaenger.getId().equals(getBewohnerIdNICHTSammelrechnung()))
      return null;

     AngehoerigenBeziehung lAngeBeziehung = AngehoerigenBeziehung.getAngehoerigenBeziehungEinfach(getBewohnerIdNICHTSammelrechnung(), lEmpfaenger.getId());
     if (lAngeBeziehung != null)
        return lAngeBeziehung.getZippZappId();

     return null;
   }      
   
   /**
   * Holt den Datenbank-Tag der Art
   *
   * @return  Die Rechnungsart oder <b>null</b>
   */
   public String getRechnungsArt()
   {
      // Returns the database tag string of RECG_ART, RECHNUNG or STORNO, or null while the type is
      // unset.
      RechnungArt lRechnungArt = (RechnungArt) getValue("RECG_ART");

      if (lRechnungArt != null)
         return (String) lRechnungArt.getDatabaseTag();

      return null;
   }

   public String getArt()
   {
      return getRechnungsArt();
   }
   
   /**
   * Setzt die Art.
   *
   * @param   art
   *  Datenbank-Tag der Rechnungsart
   */
   public void setRechnungsArt(String art)
   {
      // The tag string is converted to a RechnungArt by UtilTypAdapter, so the column always holds
      // the enum value, whichever overload is used.
      setValue("RECG_ART", UtilTypAdapter.getInstance(RechnungArt.class, art));
   }

   public void setRechnungsArt(RechnungArt art)
   {
      setValue("RECG_ART", art);
   }

   /**
   * Getter des Bewohner Attributs
   *
   * @return    der Bewohner, bei Sammelrechnungen <b>null</b>
   */
   public Bewohner getBewohnerNICHTSammelrechnung()
   {
      // Null means a collective invoice: isSammelrechnung is defined by exactly this value.
      return (Bewohner) getValue("RECG_PERSCLIENT_ID");
   }

   public Bewohner getBewohnerNICHTSammlung()
   {
      return getBewohnerNICHTSammelrechnung();
   }
      
   public Long getBewohnerIdNICHTSammelrechnung()
   {
      Bewohner bewohner = getBewohnerNICHTSammelrechnung();

      if (bewohner == null)
         return null;

      return bewohner.getId();
   }

   public Long getBewohnerIdNICHTSammlung()
   {
      return getBewohnerIdNICHTSammelrechnung();
   }
   
   /**
   * @return  die Liste der Bewohner
   */
   public ArrayList<Bewohner> getBewohnerListe()
   {
      if (iBewohnerListe == null)
         iBewohnerListe = new ArrayList<Bewohner>();

      // The held resident is added only while the list is empty and the invoice is not collective.
      // For a collective invoice the list stays as given by setBewohnerListe, or empty.
      if (!isSammelrechnung() && iBewohnerListe.isEmpty()) // *** Standard: auch der gehaltene Bewohner ist in seiner Liste
      {
        Bewohner lBewohner = getBewohnerNICHTSammelrechnung();
        if (lBewohner != null)
           iBewohnerListe.add(lBewohner);
      }

      return iBewohnerListe;
   }

   /**
   * @param pBewohnerListe
   *  die zu setzende Liste der Bewohner
   */
   public void setBewohnerListe(ArrayList<Bewohner> pBewohnerListe)
   {
      this.iBewohnerListe = pBewohnerListe;
   }

   /**
   * Setzt den Bewohner
   *
   * @param   bewohner
   *  der Bewohner
   */
   public void setBewohner(Bewohner bewohner)
   {
      setValue("RECG_PERSCLIENT_ID", bewohner);
   }

   /**
   * @return    das Datum der Rechnung
   */
   public DanDate getDatum()
   {
      return (DanDate) (getValue("RECG_DATUM"));
   }

   /**
   * @param   datum
   *  Das Datum der Rechnung
   */
   public void setDatum(DanDate datum)
   {
      setValue("RECG_DATUM", datum);
   }

   /**
   * @return    den Adressaten dieser Rechnung
   */
   public Person getEmpfaenger()
   {
      return (Person) getValue("RECG_EMPFAENGER_ID");
   }

   /**
   * @param   empfaenger
   *  Die Person die die Leistung zu bezahlen hat bzw der Abrechnungsempfaenger, z.B. Versicherung
   */
   public void setEmpfaenger(Person empfaenger)
   {
      setValue("RECG_EMPFAENGER_ID", empfaenger);
   }

   public FibuUebergabe getFibuUebergabe()
   {
      return (FibuUebergabe) getValue("RECG_FIUE_ID");
   }

   public void setFibuUebergabe(FibuUebergabe fibuUebergabe)
   {
      setValue("RECG_FIUE_ID", fibuUebergabe);
   }

   public FibuUebergabe getOnlineFactoring()
   {
      return (FibuUebergabe) getValue("RECG_ONLINEF_ID");
   }

   public void setOnlineFactoring(FibuUebergabe fibuOnlineFactoring)
   {
      setValue("RECG_ONLINEF_ID", fibuOnlineFactoring);
   }

   /**
   * @return    IKdKostentraegers.
   */
   public String getIKdesKostentraegers()
   {
      return (String) getValue("RECG_IK_KOSTENTR");
   }

   /**
   * @param pIKdesKostenträgers
   */
   public void setIKdesKostentraegers(String pIKdesKostenträgers)
   {
      setValue("RECG_IK_KOSTENTR", pIKdesKostenträgers);
   }

   public Pflegeart getPflegeart()
   {
      return (Pflegeart) getValue("RECG_PFLA_ID");
   }

   public void setPflegeart(Pflegeart pPflegeart)
   {
      setValue("RECG_PFLA_ID", pPflegeart);
   }

   /**
   * @return    the gedrucktAm
   */
   public DanDate getGedrucktAm()
   {
      return (DanDate) getValue("RECG_GEDRUCKT_AM");
   }

   /**
   * @param gedrucktAm
   *  the gedrucktAm to set
   */
   public void setGedrucktAm(DanDate gedrucktAm)
   {
      setValue("RECG_GEDRUCKT_AM", gedrucktAm);
   }

   /**
   * @return  das Ende des Gueltigkeitszeitraums
   */
   public DanDate getGueltigBis()
   {
      return (DanDate) (getValue("RECG_GUELTIG_BIS"));
   }

   /**
   * @param   gueltigBis
   *  Das Ende des Gueltigkeitszeitraums dieser Rechnung
   */
   public void setGueltigBis(DanDate gueltigBis)
   {
      setValue("RECG_GUELTIG_BIS", gueltigBis);
   }

   /**
   * @return  den Beginn des Gueltigkeitszeitraums
   */
   public DanDate getGueltigVon()
   {
      return (DanDate) (getValue("RECG_GUELTIG_VON"));
   }

   /**
   * @param   gueltigVon
   *  Der Beginn des Gueltigkeitszeitraums dieser Rechnung
   */
   public void setGueltigVon(DanDate gueltigVon)
   {
      setValue("RECG_GUELTIG_VON", gueltigVon);
   }

   /**
   * Liefert die Nummer der Rechnung.
   *
   * @return  die Rechnungsnummer
   */
   public Long getNummer()
   {
      return (Long) getValue("RECG_NUMMER");
   }

   /**
   * Setzt die Rechnungsnummer.
   *
   * @param   nummer Die neue Rechnungsnummer
   */
   public void setNummer(Long nummer)
   {
     setValue("RECG_NUMMER", nummer);
   }

   public ArrayList<Long> getNummernListe()
   {
     // Always a one-element list; the element is null for an unnumbered invoice.
     ArrayList<Long> lNummernListe = new ArrayList<Long>();
     lNummernListe.add(getNummer());
     return lNummernListe;
   }

   @Override
   public Boolean getStorniert()
   {
      // May return null when the column was not loaded or set; callers that unbox it need a loaded
      // value.
      return (Boolean) getValue("RECG_STORNIERT_KZ");
   }

   public void setStorniert(Boolean flag)
   {
      setValue("RECG_STORNIERT_KZ", flag);
   }

   /**
   * @return    der beim Stornieren gegebene Storno-Grund
   */
   public String getStornogrund()
   {
      return (String) getValue("RECG_STORNOGRUND");
   }

   /**
   * @param pGrund
   */
   public void setStornogrund(String pGrund)
   {
      setValue("RECG_STORNOGRUND", pGrund);
   }
  /** 
   * @return ZZ_TimeStamp der Rechnung
   */ 
  public DanDate getZzTime() {
    return (DanDate)getValue("RECG_ZZ_TIMESTAMP");
  }   
  

   public Boolean getDTAAusschluss()
   {
      return (Boolean) getValue("RECG_DTA_AUSGESCHLOSSEN_KZ");
   }

   public void setDTAAusschluss(Boolean value)
   {
      setValue("RECG_DTA_AUSGESCHLOSSEN_KZ", value);
   }

   /**
   * @return    die DTA-Uebergabe zu dieser Rechnung
   */
   public DTA_Uebergabe getDTAUebergabe()
   {
      return (DTA_Uebergabe) getValue("RECG_DTAU_ID");
   }

   /**
   * @param pUebergabe
   */
   public void setDTAUebergabe(DTA_Uebergabe pUebergabe)
   {
      setValue("RECG_DTAU_ID", pUebergabe);
   }

   public KostentraegerArt getKostentraegerArt()
   {
      return (KostentraegerArt) getValue("RECG_KOSTENTRAEGER");
   }

   public void setKostentraegerArt(KostentraegerArt art)
   {
      setValue("RECG_KOSTENTRAEGER", art);
   }

   /**
   * @return    die Bemerkung
   */
   public String getBemerkung()
   {
      return (String) getValue("RECG_BEMERKUNG");
   }

   /**
   * @param pBemerkung
   */
   public void setBemerkung(String pBemerkung)
   {
      setValue("RECG_BEMERKUNG", pBemerkung);
   }

   public ArrayList<RechnungsPosition> getRechnungsPositionen()
   {
      // The list is null until positions are set or added; removeAllRechnungsPositionen leaves it
      // empty instead.
      return iPositionen;
   }

   public void setRechnungsPositionen(ArrayList positionen)
   {
      this.iPositionen = positionen;
   }

   public void sortierePositionen()
   {
      // Sorts the held list in place with PositionenComparator; positions must have been set or
      // added first.
      Collections.sort(iPositionen, new PositionenComparator());
   }

   /**
   * Gibt die aktuelle Mahnstufe zurueck.
   *
   * @return  die Mahnstufe, wenn eine zugeordnet, oder <b>null</b>.
   */
   public Mahnstufe getAktuelleMahnstufe()
   {
      return iAktuelleMahnstufe;
   }

   /**
   * Setzt die Mahnstufe
   *
   * @param   pAktuelleMahnstufe
   *  Die Mahnstufe
   */
   public void setAktuelleMahnstufe(Mahnstufe pAktuelleMahnstufe)
   {
      this.iAktuelleMahnstufe = pAktuelleMahnstufe;
   }

   /**
   * Dokumentieren, ob es sich um eine Sammelrechnung handelt
   * 
   * @return  <b>true</b> wenn kein Bewohner gesetzt ist, sonst <b>false</b> 
   */
   public boolean isSammelrechnung()
   {
      // Also true for a new invoice whose resident has not been set yet, since only the column
      // value is tested.
      return (getBewohnerNICHTSammelrechnung() == null);
   }

   public boolean isSammlung()
   {
      return isSammelrechnung();
   }
   
   public boolean isFibuOK()
   {
      return this.isFibuOK;
   }

   public void setFibuOK(boolean pFlag)
   {
      this.isFibuOK = pFlag;
   }
    
    public boolean isStornoRechnung()
    {
        return STORNO.equals(getRechnungsArt());
    }

    /**
     * fuegt dieser Rechnung eine Rechnungsposition hinzu
     */
    public void addRechnungsPosition(RechnungsPosition position, boolean pFirstPosition)
    {
        // Lazily creates the list, inserts the position and sets its back-reference to this
        // invoice. It also marks the invoice faulty when the position is incomplete and records
        // the position's absence.
        if (iPositionen == null)
        {
            iPositionen = new ArrayList(7);
        }

        if (pFirstPosition)
        {
            // With pFirstPosition the position goes to index 0 and the existing positions shift
            // back by one.
            iPositionen.add(0, position);
        }
        else
        {
            iPositionen.add(position);
        }
        position.setRechnung(this);
        // A position without a quantity or amount, or one flagged faulty, marks the whole invoice
        // faulty; the flag is never cleared here.
        if (position.isFehlerhaft() || position.getAnzahl() == null || position.getBetrag() == null)
        {
            fehlerhaft = true;
        }
        addRechnungsAbwesenheit(position.getRechnungsAbwesenheit());
    }
    
    /**
     * entfernt alle Rechnungspositionen
     */
    public void removeAllRechnungsPositionen()
    {
        // Only positions are discarded; collected absences and taxes stay as they were.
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
        // Duplicates are detected by the start date alone. For example, two positions for the same
        // absence starting on the 3rd leave one entry, while an absence starting on the 4th is
        // added.
        for (int i = 0; i<iRechAbwesenheiten.size(); i++)
        {
            RechnungsAbwesenheit alteAbwesenheit = (RechnungsAbwesenheit)iRechAbwesenheiten.get(i);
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
        // Null taxes are ignored, and unlike absences there is no duplicate check.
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
        // Returns false for a missing or empty position list; otherwise it returns true at the
        // first position whose service is a Heimkosten type and is not the Eigenanteil
        // distribution entry.
        if (iPositionen == null || iPositionen.isEmpty()) return false;
        
        for (int i = 0; i<iPositionen.size(); i++)
        {
            RechnungsPosition position = (RechnungsPosition)iPositionen.get(i);
            // A position counts as Eigenanteil when its sort number equals
            // Leistungsplanung.SORTIER_NR_EIGENANTEIL_VERTEILUNG, so every position needs a
            // service and a sort number.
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
        // Set only on credit notes; it points at the cancelled invoice and is what compareTo and
        // getStornoRechnung follow.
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
        // An invoice counts as a copy exactly when an original recipient has been set.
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
        // setMoney also writes the currency to RECG_WAEH_ID, so total and net share one currency
        // column and the last setter wins.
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
        // Read rights listed for the table: any of these four rights appears in the list passed to
        // the table description.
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
        // Archive selection by resident matches invoices that have any position for that resident,
        // so collective invoices listing the resident are included as well.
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
                RechnungExtraDTA_Pdf.getInstance();
                RechnungExtra_Pdf.getInstance();
                RechnungsListe_Pdf.getInstance();
            }
        });
        
        // Dunning notices and the remaining dependents reference the invoice through the given
        // foreign keys. Credit notes via GUTSCHRIFT_FUER_ID and DTA follow-ups via
        // RECG_DTA_URSPRUNG_ID use rule CASCADE.
        table.addDependedTable(Einzelmahnung.class, "EIMA_RECG_ID");
        
        table.addDependedTable(Rechnung.class, "GUTSCHRIFT_FUER_ID", true, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(Rechnung.class, "RECG_DTA_URSPRUNG_ID", true, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(RechnungsAbwesenheit.class, "RABW_RECG_ID");
        // Positions, taxes, collective-invoice mappings, info entries and the fee mapping pass
        // this flag. It is true only when neither the ambulant program nor its app server is
        // active.
        boolean lValidateBeforeDelete = !DanAmbulant.isProgramOrAppServerActive();
        table.addDependedTable(RechnungsPosition.class, "REPO_RECG_ID", lValidateBeforeDelete);
        table.addDependedTable(RechnungsSteuer.class, "REST_RECG_ID", lValidateBeforeDelete);
        table.addDependedTable(Zahlung.class, "ZAHL_RECG_ID");
        table.addDependedTable(ZuordnungSammelrechnungRechnung.class, "ZSAR_RECG_ID", lValidateBeforeDelete);
        table.addDependedTable(RechnungsInformation.class, "REIN_RECG_ID", lValidateBeforeDelete);
        table.addDependedTable(RechnungPflegestufen.class, "REPF_RECG_ID", false, DependendTableOnDeleteRule.CASCADE);
        
        // The fee-mapping dependent table exists only while CustomID294509 is active.
        if (CustomID294509.isAktive())
        {
            table.addDependedTable(ZuordnungRechnungFallabgaben.class, "ZURF_RECG_ID", lValidateBeforeDelete);
        }

        // Indexes cover the lookup columns used by the queries below: the Fibu and
        // online-factoring links, GUTSCHRIFT_FUER_ID for getStornoRechnung, resident with period,
        // mandant with date, recipient, payer, and mandant with number and ZippZapp timestamp.
        IndexDescription ind = new IndexDescription("RECG_FIUE_IND");
        ind.addColumnName("RECG_FIUE_ID");
        table.addIndex(ind);
        
        ind = new IndexDescription("RECG_ONLINEF_IND");
        ind.addColumnName("RECG_ONLINEF_ID");
        table.addIndex(ind);
        
        ind = new IndexDescription("RECG_GUTSCHR_IND");
        ind.addColumnName("GUTSCHRIFT_FUER_ID");
        table.addIndex(ind);
        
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
        
        ind = new IndexDescription("RECG_MAND_ZZ_TIMESTAMP_IND");
        ind.addColumnName("RECG_MAND_ID");
        ind.addColumnName("RECG_NUMMER");
        ind.addColumnName("RECG_ZZ_TIMESTAMP");
        table.addIndex(ind);
        

        // The number is a mandatory field for the listed program groups. With CustomID95294 active
        // it is also marked as ZippZapp-relevant.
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
        // The print date keeps its time of day, and tests ignore that time part.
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
        // One currency column serves both money columns, RECG_GESAMT_SUMME and RECG_NETTO_SUMME,
        // as written by setMoney.
        column = new ColumnDescription("RECG_WAEH_ID", table,false, 15, Waehrung.class, true);
        table.addColumn( column);
        // Totals have field width 12 with 2 decimals; the net total below uses the same format.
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
        column = table.getColumn(table.getAlias()+ "_STORNOGRUND");
        column = new ColumnDescription("RECG_PFLA_ID", table,true,15, Pflegeart.class, true);
        table.addColumn( column);
        column = new ColumnDescription("RECG_DTAU_ID", table,true,15,DTA_Uebergabe.class, true);
        table.addColumn(column);
        
        column = new ColumnDescription("RECG_IK_KOSTENTR", table,true,20, String.class, true);
        table.addColumn(column);

        column = new ColumnDescription("RECG_ONLINEF_ID", table, true,15, FibuUebergabe.class, true);
        table.addColumn( column);

        // The version is stored as a RechnungsVersion. insert, getVersion and the SGB XI and
        // uniqueness filters compare its database tag numerically.
        column = new ColumnDescription("RECG_VERSION", table, true, 2, RechnungsVersion.class, true);
        table.addColumn( column);        
        
        // The settled flag defaults to FALSE, which the open-item queries test with
        // formatWhereBoolean.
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
        // The V_4_3_0 marker is applied only when the ambulant module is not installed, while the
        // mandatory-field rule for the "Ambulant" group always applies.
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
        
        // Function columns store no data. getValue casts the object to Rechnung, calls the
        // matching method and rethrows any checked exception as RuntimeException.
        // FUNC_COL_FAELLIGKEIT names RECG_DATUM as its source column; the other two name none.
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
                    throw new RuntimeException(pEx);
                }
            }
        };
        // Null is allowed because getZahlungsziel returns null when no payment term is configured.
        lFunctionColumn.setCanBeNull(true);
        table.addFunctionColumn(lFunctionColumn);
        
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
                                
        // With a valid ambulant billing licence, a missing or zero total is rejected as error 5 on
        // RECG_GESAMT_SUMME with the same message in the extra list. Every invoice then goes
        // through validateAuszifferbar.
        table.setValidator(new Validator<Rechnung>()
        {
            @Override
            public void validate(DanConnection danConnection, TableDescription pTable, Rechnung businessObject,
                    TransactionParameter transPara) throws Exception
            {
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

                businessObject.validateAuszifferbar();
            }
        });
                
        return table;
    }

    /**
     * Same result as getZahlungsziel, looked up without a query cache.
     */
    public Long getStandardZahlungsziel() throws Exception {
        return getZahlungsziel();
    }

    public PreCommitValidator<?>[] getPreCommitValidatoren(
            DanConnection pDanConnection,
            PreTransactionZustandCache pCache,
            TransactionParameter pTransPara) {

        // Balance validators from OffenePosten are always part of the result, and only the first
        // two entries are used.
        PreCommitValidator<?>[] lValidatorSaldoNull = OffenePosten.getSaldoPreCommitValidators(
                this,
                pDanConnection,
                pCache,
                pTransPara);

        // Unnumbered invoices under the ambulant billing licence skip the number check, since
        // there is no number to compare.
        if (DanAmbulant.isLicenceAmbulantAbrechnungValid() && getNummer() == null) {
            return new PreCommitValidator[]{lValidatorSaldoNull[0], lValidatorSaldoNull[1]};
        }

        // Runs on insert and update and checks that no number repeats within one mandant and one
        // year of RECG_GUELTIG_BIS.
        PreCommitValidator<Rechnung> lValidatorNummerMandant = new PreCommitValidator<Rechnung>(this,
                new DMLCommand.CMD[]{DMLCommand.CMD.INSERT, DMLCommand.CMD.UPDATE},
                pCache,
                pDanConnection,
                pTransPara) {

            // The id combines class, mandant id and the year of gueltigBis, for example
            // "...#NummerEindeutig#7#2023" for mandant 7. Validators for the same mandant and year
            // therefore share one id.
            public String buildId(DanConnection pDanConnection) {
                return Rechnung.class + "#NummerEindeutig#" + pDanConnection.getCurrentMandant().getId() + "#"
                        + ((Rechnung) iBusinessObject).getGueltigBis().getYear();
            }

            protected void validateInternal(DanConnection pDanConnection) throws Exception {

                DatabaseFormatter lDatabaseFormatter = pDanConnection.getDatabaseFormatter();

                // The check covers numbered invoices of the current mandant whose gueltigBis lies
                // in the same calendar year. Among them it keeps those of version 4 or later, or
                // those whose gueltigVon also lies in that year.
                String lWhereClause = lDatabaseFormatter.formatWhereCurrentMandant(Rechnung.class, pDanConnection)
                        + " AND "
                        + lDatabaseFormatter.formatWhereDateTimeBetween(
                        "RECG_GUELTIG_BIS",
                        ((Rechnung) iBusinessObject).getGueltigBis().getJahresanfang(),
                        ((Rechnung) iBusinessObject).getGueltigBis().getJahresende(),
                        false,
                        true)
                        + " AND "
                        + "RECG_NUMMER"
                        + " IS NOT NULL "
                        + " AND "
                        + " ( " + "RECG_VERSION"
                        + " >= " + RechnungsVersion.VERSION_4.getDatabaseTag()
                        + " OR " + lDatabaseFormatter.formatWhereDateTimeBetween(
                        "RECG_GUELTIG_VON",
                        ((Rechnung) iBusinessObject).getGueltigBis().getJahresanfang(),
                        ((Rechnung) iBusinessObject).getGueltigBis().getJahresende(),
                        false,
                        true)
                        + " ) ";

                // Grouping by number and type means an invoice and a credit note may carry the
                // same number; only two of the same type collide.
                String lGroupByClause = "RECG_NUMMER, RECG_ART";

                boolean lNichtEindeutig = Validation.checkNotUnique(
                        pDanConnection,
                        "RECHNUNGEN",
                        lWhereClause,
                        lGroupByClause);

                if (lNichtEindeutig) {

                    // On a conflict it loads the duplicate with the newest RECG_TIMESTAMP, limited
                    // to one row, and reports it as row error 41.
                    QueryDefinition lQueryDefinition = new QueryDefinition(Rechnung.class);

                    lQueryDefinition.setWhereClause(
                            "RECG_NUMMER" + " IN "
                                    + " ( "
                                    + " SELECT "
                                    + "RECG_NUMMER"
                                    + " FROM " + "RECHNUNGEN"
                                    + " WHERE " + lWhereClause
                                    + " GROUP BY " + lGroupByClause
                                    + " HAVING "
                                    + " COUNT" + "(*) > 1 ) "
                                    + " AND "
                                    + lWhereClause
                    );

                    lQueryDefinition.setOrderByClause(
                            " ORDER BY "
                                    + "RECG_TIMESTAMP"
                                    + " DESC "
                    );

                    lQueryDefinition.setMaxRowReading(1);

                    ArrayList<Rechnung> lResult
                            = lQueryDefinition.executeQuery(pDanConnection);

                    throw new DanRowValidationException(41,
                            lResult.get(0));
                }
            }
        };

        return new PreCommitValidator[]{lValidatorNummerMandant, lValidatorSaldoNull[0], lValidatorSaldoNull[1]};
    }

    /**
     * Methode: Updated den Lastschrifttyp der Zahler in den Rechnungen und speichert auch den Lastschrifttyp
     * in der Betreuer bzw. Angehoerigenbeziehung am Zahler.
     *
     * @param pRechnungen :         ArrayList mit Rechnungen, die den Lastschrifttype upgedated bekommen
     * @param pDanConnection
     * @param pLastschriftTyp : neu zu setzender Lastschrfttyp
     * @throws Exception
     */
    public static void updateLastschriftTyp(
            ArrayList pRechnungen,
            DanConnection pDanConnection,
            LastschriftTyp pLastschriftTyp) throws Exception {

        // Collects the ids of affected carer and relatives relationships into two IN lists and
        // updates each list with one statement. A payer that is itself a resident is changed and
        // saved directly.
        StringBuilder lWhereBedingungBewohner = new StringBuilder();
        StringBuilder lWhereBetreuerBeziehung = new StringBuilder();
        StringBuilder lWhereBedingungAngehoerigenBeziehung = new StringBuilder();
        LastschriftTyp lLastschriftTyp = pLastschriftTyp;

        //Betreuerbeziehung AngehoerigeBeziehung in der Rechnungen anpassen
        for (int ii = 0; ii < pRechnungen.size(); ii++) {
            // aktuelle Rechnung
            Rechnung lRechnung = (Rechnung) pRechnungen.get(ii);
            Long bewohnerId = null;

            Person lPerson = lRechnung.getAbbuchenVon();

            // LS - Typ wird am eigenen Zahler auch angepasst
            if (lPerson instanceof Bewohner) {
                // A resident payer is completed by readFallsSpalteNull, updated and saved at once
                // with save(null). This runs once per invoice, even when several invoices share
                // that payer.
                Bewohner lBewohner = (Bewohner) lPerson.readFallsSpalteNull();
                lBewohner.setLastschriftTyp(pLastschriftTyp);
                lBewohner.save(null);
            }

            if (lRechnung.getBewohnerNICHTSammelrechnung() != null) {
                bewohnerId = lRechnung.getBewohnerNICHTSammelrechnung().getId();
            }

            //IN-Liste der Betreuerbeziehungen aufbauen - > Syntax: "CLBT_ID IN ( xxx , xxx ) "
            BetreuerBeziehung beziehung = BetreuerBeziehung.getBetreuerBeziehungMitBank(bewohnerId, lRechnung.getAbbuchenVon().getId());
            if (beziehung != null) {
                String ID = beziehung.getId().toString();
                // The first id opens the list and later ids are appended, so ids 5 and 9 give
                // "CLBT_ID IN  ( 5 ,9" plus the closing bracket added after the loop.
                if (lWhereBetreuerBeziehung.length() == 0) {
                    //Initiieren des WhereClause Betreuer
                    lWhereBetreuerBeziehung.append("CLBT_ID IN  ( " + ID);
                } else {
                    lWhereBetreuerBeziehung.append(" ," + ID);
                }
            } else {
                //Daten aus Angehoerigenbeziehung ziehen falls Betreuerbeziehung keinen Eintrag getroffen hat
                AngehoerigenBeziehung angeBeziehung = AngehoerigenBeziehung
                        .getAngehoerigenBeziehungMitBank(bewohnerId, lRechnung.getAbbuchenVon().getId());
                if (angeBeziehung != null) {
                    //IN-Liste der Angehoerigenbeziehungen aufbauen - > Syntax: "CLAN_ID IN ( xxx , xxx ) "
                    String ID = angeBeziehung.getId().toString();
                    if (lWhereBedingungAngehoerigenBeziehung.length() == 0) {
                        //Initiieren des WhereClause Angehoerigen
                        lWhereBedingungAngehoerigenBeziehung.append("CLAN_ID IN  ( " + ID);
                    } else {
                        lWhereBedingungAngehoerigenBeziehung.append(" ," + ID);
                    }
                }
            }
        }

        //Schließende Klammerung der WhereClause
        if (lWhereBedingungBewohner.length() > 0) {
            lWhereBedingungBewohner.append(" ) ");
        }

        if (lWhereBetreuerBeziehung.length() > 0) {
            lWhereBetreuerBeziehung.append(" ) ");
        }
        if (lWhereBedingungAngehoerigenBeziehung.length() > 0) {
            lWhereBedingungAngehoerigenBeziehung.append(" ) ");
        }

        // Each bulk update runs only when at least one relationship id was collected, and uses
        // pDanConnection.
        if (lWhereBetreuerBeziehung.length() > 0) {
            UpdateDefinition update = new UpdateDefinition(BetreuerBeziehung.class);
            update.setValue("CLBT_LASTSCHRIFTTYP", lLastschriftTyp);
            update.setWhereClause(lWhereBetreuerBeziehung.toString());
            update.executeUpdate(pDanConnection);

        }
        if (lWhereBedingungAngehoerigenBeziehung.length() > 0) {

            UpdateDefinition update = new UpdateDefinition(AngehoerigenBeziehung.class);
            update.setValue("CLAN_LASTSCHRIFTTYP", lLastschriftTyp);
            update.setWhereClause(lWhereBedingungAngehoerigenBeziehung.toString());
            update.executeUpdate(pDanConnection);
        }
    }

    /**
     * Speichert den aktuellen Zeitpunkt als Dtaus-Datum an allen uebergebenen Rechnungen.
     *
     * @param rechnungen   Liste von Rechnungen
     * @param danConnection
     * @throws Exception
     */
    public static void updateRechnungDtausDatum(ArrayList rechnungen, DanConnection danConnection)
            throws Exception {

        // An empty list returns at once, before the IN list is built; otherwise the first element
        // opens the list.
        if (rechnungen.size() == 0) {
            return;  // Nichts zu tun
        }

        // One clock reading is used for the update and for every in-memory invoice, so database
        // and objects agree.
        DanDate timestamp = Uhr.getTime();
        StringBuffer whereClause = new StringBuffer("RECG_ID"
                + " IN  ( " + ((Rechnung) rechnungen.get(0)).getId());
        for (int i = 1; i < rechnungen.size(); i++) {
            whereClause.append(" , " + ((Rechnung) rechnungen.get(i)).getId());
        }
        whereClause.append(" ) ");

        // Update initiieren
        UpdateDefinition update = new UpdateDefinition(Rechnung.class);
        update.setValue("RECG_DTAUS_DATUM", timestamp);
        update.setWhereClause(whereClause.toString());

        update.executeUpdate();

        // Rechnungen lokal aktualisieren statt neu zu laden
        // the handzeichen the update just wrote as RECG_LAST_USER (also set for a technical login without a user)
        String user = danConnection.getHandzeichen();
        for (int i = 0; i < rechnungen.size(); i++) {
            Rechnung lRechnung = (Rechnung) rechnungen.get(i);
            lRechnung.setTimestamp(timestamp);
            lRechnung.setLastUser(user);
            lRechnung.setDtausDatum(timestamp);
        }
    }

    /**
     * Methode zum Suchen der Rechnungen, welche fuer einen DTAUS-Satz in Frage kommen.
     *
     * @param pAbrechnungVon   Beginn des Abrechnungszeitraums.
     * @param pAbrechnungBis   Ende des Abrechnungszeitraums.
     * @param pRechnungFilter  Zeitraum, fuer den gesucht wird.
     * @param pKzLastschrift   Angabe, ob eingezogen werden sollen.
     * @param pKzOffen         Angabe, ob noch offene Buchungen in den Abrechnungen enthalten sein sollen.
     * @param pKzErledigt      Angabe, ob Daten, die schon einmal eingezogen wurden, in den Abrechnungen enthalten sein sollen.
     * @param danConnection
     * @return ArrayList Liste von Rechnungen.
     * @throws Exception
     */
    public static ArrayList<Rechnung> queryRechnungDtaus(DanDate pAbrechnungVon,
                                               DanDate pAbrechnungBis,
                                               RECHNUNG_FILTER pRechnungFilter,
                                               boolean pKzLastschrift,
                                               boolean pKzOffen,
                                               boolean pKzErledigt,
                                               DanConnection danConnection) throws Exception {

        // Selects the current mandant's uncancelled, numbered invoices in the period as candidates
        // for a DTAUS record, with payer, recipient, bank and resident joined.
        StammdatenQueryHandler queryHandler = DanFactory.getStammdatenQueryHandler(danConnection);

        String whereClause = "RECG.RECG_MAND_ID" + " = "
                + BusinessObjectUtil.getFormat().formatLong(danConnection.getCurrentMandant().getId())
                + " AND " + "RECG_STORNIERT_KZ"
                + " = " + TulipanSQLKeyWords.getSQL_FALSE()
                + buildWhereFilterZeitraum(pAbrechnungVon, pAbrechnungBis, pRechnungFilter);

        // Direct debit selects positive totals, and the else branch (return debits) selects
        // negative totals. Open means no DTAUS date and done means a DTAUS date is set. With
        // neither flag, the date must be both null and not null, which matches no row.
        if (pKzLastschrift) {   // Lastschrift
            if (pKzOffen && pKzErledigt) {  // Selektion aller Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_GESAMT_SUMME"
                        + " > 0 )";
            } else if (pKzOffen && !pKzErledigt) {  // Selektion aller offenen Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_GESAMT_SUMME" + " > 0 "
                        + " AND " + "RECG_DTAUS_DATUM" + " IS NULL " + " )";
            } else if (!pKzOffen && pKzErledigt) {  // Selektion aller erledigten Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_GESAMT_SUMME" + " > 0 "
                        + " AND " + "RECG_DTAUS_DATUM" + " IS NOT NULL " + " )";
            } else {  // Selektiere keine Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_DTAUS_DATUM" + " IS NULL ) AND"
                        + " (" + "RECG_DTAUS_DATUM" + " IS NOT NULL )";
            }
        } else {   // Ruecklastschrift
            if (pKzOffen && pKzErledigt) {  // Selektion aller Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_GESAMT_SUMME"
                        + " < 0 )";
            } else if (pKzOffen && !pKzErledigt) {  // Selektion aller offenen Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_GESAMT_SUMME" + " < 0 "
                        + " AND " + "RECG_DTAUS_DATUM" + " IS NULL " + " )";
            } else if (!pKzOffen && pKzErledigt) {  // Selektion aller erledigten Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_GESAMT_SUMME" + " < 0 "
                        + " AND " + "RECG_DTAUS_DATUM" + " IS NOT NULL " + " )";
            } else {  // Selektiere keine Abrechnungen
                whereClause = whereClause
                        + " AND (" + "RECG_DTAUS_DATUM" + " IS NULL ) AND"
                        + " (" + "RECG_DTAUS_DATUM" + " IS NOT NULL )";
            }
        }

        whereClause = whereClause + " AND RECG_NUMMER IS NOT NULL ";
        QueryDefinition rechnungenQuery = new QueryDefinition(Rechnung.class);
        QueryDefinition empfaengerQuery = new QueryDefinition(Person.class);
        QueryDefinition empfaengerQuery2 = new QueryDefinition(Person.class);
        QueryDefinition bankenQuery = new QueryDefinition(Bank.class);
        QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);

        // The second Person join and the resident join get their own aliases E and B so their
        // columns do not clash with the payer join.
        empfaengerQuery2.setAlternativeAlias('E');    // eigener Alias, damit sich die Joins nicht ueberschneiden
        bewoQuery.setAlternativeAlias('B');    // eigener Alias, damit sich die Joins nicht ueberschneiden

        rechnungenQuery.addJoinQuery("RECG_ABBUCHEN_ID",
                empfaengerQuery, true);
        rechnungenQuery.addJoinQuery("RECG_EMPFAENGER_ID",
                empfaengerQuery2);
        empfaengerQuery.addJoinQuery("RECHNUNG_BANK_ID",
                bankenQuery);
        rechnungenQuery.addJoinQuery("RECG_PERSCLIENT_ID",
                bewoQuery, true);
        rechnungenQuery.setWhereClause(whereClause);
        rechnungenQuery.setOrderByClause(" ORDER BY RECG_NUMMER");
        // Suche die gewuenschten Rechnungen zusammen mit den n joinQueries
        ArrayList<Rechnung> rechnungen = queryHandler.queryAllgemein(rechnungenQuery);

        // Gutschriften entfernen, deren stornierte Rechnung noch nicht eingezogen wurde
        for (int i = 0; i < rechnungen.size(); i++) {
            Rechnung rechnung = (Rechnung) rechnungen.get(i);
            // A credit note is dropped while its cancelled invoice has a payer but no DTAUS date
            // yet; i-- keeps the loop on the element that moved into slot i.
            if (rechnung.getGutschriftFuerRechnung() != null) {
                Rechnung stornierteRechnung =
                        (Rechnung) queryHandler.getBusinessObject(rechnung.getGutschriftFuerRechnung().getId(),
                                Rechnung.class);
                if (stornierteRechnung.getDtausDatum() == null
                        && stornierteRechnung.getAbbuchenVon() != null) {
                    rechnungen.remove(i);
                    i--;
                }
            }
        }

        // ueberladen der Bankdaten, falls der Zahler nicht mit dem Bewohner uebereinstimmt
        for (int i = 0; i < rechnungen.size(); i++) {
            Rechnung rechnung = (Rechnung) rechnungen.get(i);
            // Every remaining invoice needs a resident and a payer here. When the payer differs
            // from the resident, the bank and SEPA data of the relationship are copied onto the
            // payer object.
            Long bewohnerId = rechnung.getBewohnerNICHTSammelrechnung().getId();
            Long zahlerId = rechnung.getAbbuchenVon().getId();
            // The relationship data overwrite the payer's values only in memory; nothing is saved.
            // A carer relationship wins, and relatives are checked only without one.
            if (!zahlerId.equals(bewohnerId)) {
                BetreuerBeziehung beziehung = BetreuerBeziehung.getBetreuerBeziehungMitBank(bewohnerId, zahlerId);
                Person zahler = rechnung.getAbbuchenVon();
                if (beziehung != null) {    // Betreuer vorhanden
                    zahler.setBankverbindung(beziehung.getBank());
                    zahler.setKontoinhaber(beziehung.getKontoinhaber());
                    zahler.setBankIban(beziehung.getBankIban());      // CLBT_IBAN mit Person weiterreichen
                    zahler.setSepaMandatsReferenz(beziehung.getSepaMandatsReferenz());
                    zahler.setSepaMandatsDatum(beziehung.getSepaMandatsDatum());
                    zahler.setLastschriftTyp(beziehung.getLastschriftTyp());
                    zahler.setLastschrifteinzugErlaubt(beziehung.getLastschrifteinzugErlaubt());

                } else {
                    // Angehoerigenbeziehung nur pruefen, wenn keine Betreuerbeziehung gefunden wurde.

                    AngehoerigenBeziehung angeBeziehung =
                            AngehoerigenBeziehung.getAngehoerigenBeziehungMitBank(bewohnerId, rechnung.getAbbuchenVon().getId());
                    if (angeBeziehung != null) { // Angehoeriger vorhanden
                        zahler.setBankverbindung(angeBeziehung.getBank());
                        zahler.setKontoinhaber(angeBeziehung.getKontoinhaber());
                        zahler.setBankIban(angeBeziehung.getBankIban());      // CLAN_IBAN mit Person weiterreichen
                        zahler.setSepaMandatsReferenz(angeBeziehung.getSepaMandatsReferenz());
                        zahler.setSepaMandatsDatum(angeBeziehung.getSepaMandatsDatum());
                        zahler.setLastschriftTyp(angeBeziehung.getLastschriftTyp());
                        zahler.setLastschrifteinzugErlaubt(angeBeziehung.getLastschrifteinzugErlaubt());
                    }
                }
            }
        }

        return rechnungen;
    }

    /**
     * Sucht die Rechnungen des aktuellen Mandanten mit Rechnungsdatum zwischen pVon und pBis,
     * die beim Onlinefactoring berücksichtigt werden, sortiert nach Art und Nummer.
     *
     * @param pVon
     * @param pBis
     * @return Liste der gefundenen Rechnungen.
     * @throws Exception
     */
    public static ArrayList<Rechnung> queryRechnungenFuerOnlineFactoring(DanDate pVon, DanDate pBis) throws Exception {

        // Joins resident, recipient and the online-factoring transfer, and loads only the first
        // and last name of the two persons.
        QueryDefinition recgQuery = new QueryDefinition(Rechnung.class);
        QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);
        QueryDefinition empfQuery = new QueryDefinition(Person.class);
        QueryDefinition onlfQuery = new QueryDefinition(FibuUebergabe.class);

        recgQuery.addJoinQuery("RECG_PERSCLIENT_ID", bewoQuery);
        recgQuery.addJoinQuery("RECG_EMPFAENGER_ID", empfQuery);
        recgQuery.addJoinQuery("RECG_ONLINEF_ID", onlfQuery);

        bewoQuery.addWantedColumn("PERS_VORNAME");
        bewoQuery.addWantedColumn("PERS_NACHNAME");

        empfQuery.addWantedColumn("PERS_VORNAME");
        empfQuery.addWantedColumn("PERS_NACHNAME");

        empfQuery.setAlternativeAlias('E');    // eigener Alias, damit sich die Joins nicht ueberschneiden

        // Both bounds are inclusive: RECG_DATUM must lie between pVon and pBis within the current
        // mandant.
        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Rechnung.class)
                + " AND " + "RECG_DATUM" + " <= "
                + BusinessObjectUtil.getFormat().formatDate(pBis)
                + " AND " + "RECG_DATUM" + " >= "
                + BusinessObjectUtil.getFormat().formatDate(pVon);

        String recgAlias = recgQuery.getTableDescription().getAlias();

        recgQuery.setWhereClause(whereClause);
        recgQuery.setOrderByClause(" ORDER BY " + recgAlias + "."
                + "RECG_ART"
                + ", " + recgAlias + "."
                + "RECG_NUMMER");

        return recgQuery.executeQuery();
    }

	public static ArrayList queryRechnungen(ArrayList pBewohner,
			KostentraegerSammel pKostentraegerSammel, DanProgressView pProgress,
			DanDate pVon, DanDate pBis) throws Exception {

		// An empty resident list returns a new empty list without running any query or touching
		// the progress view.
		if (pBewohner.size() <= 0) {
			return new ArrayList();
		}
		ArrayList lTotal = new ArrayList();

		ArrayList lAllSammelIDs = new ArrayList();

		if (pProgress != null) {
			pProgress.setMaxValue(pBewohner.size());
			pProgress.setValue(0);
			pProgress.setCanBeCancelled(true);
		}
		for (int i = 0; i < pBewohner.size(); i++) {
			//
			// Sammelrechnungen holen
			//
			ArrayList lRechnungIDs = RechnungsPosition.querySammelRechnungIDs(
					(Bewohner) pBewohner.get(i), pKostentraegerSammel, null, pVon, pBis);

			// Rechnungen aussortieren, die schon bei einer vorhergehenden
			// Bewohnerabfrage schon vorkamen
			for (int lRechNr = 0; lRechNr < lRechnungIDs.size(); lRechNr++) {
				// Collective invoices are counted once. For example, invoice 100 found for
				// residents A and B is queried for A, and B's id list drops it.
				if (lAllSammelIDs.contains(lRechnungIDs.get(lRechNr))) {
					lRechnungIDs.remove(lRechNr);
					lRechNr--;
				}
			}
			lAllSammelIDs.addAll(lRechnungIDs);
			// FROM
			QueryDefinition rechnungQuery = new QueryDefinition(Rechnung.class);
			QueryDefinition fibuUbergabeQuery = new QueryDefinition(
					FibuUebergabe.class);
			QueryDefinition empfaengerQuery = new QueryDefinition(Person.class);
			QueryDefinition dtauQuery = new QueryDefinition(
					DTA_Uebergabe.class);
			QueryDefinition pflaQuery = new QueryDefinition(Pflegeart.class);
			fibuUbergabeQuery.addWantedColumn("ERSTELLDATUM");
			//
			rechnungQuery.addJoinQuery("RECG_FIUE_ID", fibuUbergabeQuery);
			rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", empfaengerQuery);
			rechnungQuery.addJoinQuery("RECG_DTAU_ID", dtauQuery);
			rechnungQuery.addJoinQuery("RECG_PFLA_ID", pflaQuery);

			//
			// Where
			//
			String lWhere1 = BusinessObjectUtil.getFormat().formatWhereInLong("RECG_ID",
					lRechnungIDs);
			// The first run loads the deduplicated collective invoices by id. The same
			// QueryDefinition then gets a new where clause for the resident's own invoices,
			// filtered by carrier group and overlap with pVon..pBis.
			rechnungQuery.setWhereClause(lWhere1);
			rechnungQuery.setOrderByClause(" ORDER BY "
					+ BusinessObject.getTableDescription(Rechnung.class).getAlias() + "."
					+ "RECG_NUMMER" + " DESC ");
			lTotal.addAll(rechnungQuery.executeQuery());

			// Rechnungen, die direkt dem aktuellen Bewohner zugeordnet sind
			String lWhere = BusinessObjectUtil.getFormat().formatWhereLong("RECG_PERSCLIENT_ID",
					((Bewohner) pBewohner.get(i)).getId())
					+ getWhere(pKostentraegerSammel)
					+ " AND "
					+ Validation.getWhereFuerUeberschneidungsPruefung(
							Rechnung.class, "RECG_GUELTIG_VON",
							"RECG_GUELTIG_BIS", pVon, pBis, BusinessObjectUtil.getFormat(),
							false, true);
			rechnungQuery.setWhereClause(lWhere);

			lTotal.addAll(rechnungQuery.executeQuery());
			// Progress advances once per resident. A cancel request throws DanAbbruchException
			// after the current resident's queries have finished.
			if (pProgress != null) {
				pProgress.setValue(i + 1);
				if (pProgress.isCancelled()) {
					throw new DanAbbruchException();
				}
			}
		}// for bewohner

		// Cancelling is disabled and the bar switched to -1 before one last cancel check, so a
		// late cancel still aborts before sorting.
		if (pProgress != null) {
			pProgress.setCanBeCancelled(false);
			pProgress.setMaxValue(-1);
			if (pProgress.isCancelled()) {
				throw new DanAbbruchException();
			}

		}

		// absteigend nach Rechnungsnummer
		lTotal.sort(new Comparator<Rechnung>() {

			@Override
			public int compare(Rechnung pRechnung1, Rechnung pRechnung2) {
				boolean lNullFirst = true;
				// Arguments are passed in reverse order to get descending numbers, e.g. 120, 118,
				// 95; the null-first flag of DanUtil.compareTo decides where unnumbered invoices
				// go.
				return DanUtil.compareTo(pRechnung2.getNummer(), pRechnung1
						.getNummer(), lNullFirst);
			}
		});
		return lTotal;
	}

	public static ArrayList queryRechnungenFuerExport(DanDate pVon,
			DanDate pBis, DanConnection pDanConnection) throws Exception {
		// Query 1
		QueryDefinition rechnungQuery = new QueryDefinition(Rechnung.class);
		QueryDefinition empfaengerQuery = new QueryDefinition(Person.class);
		QueryDefinition dtauQuery = new QueryDefinition(
				DTA_Uebergabe.class);
		QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
		QueryDefinition pflegeartQuery = new QueryDefinition(Pflegeart.class);

		// Loads the Fibu account numbers of recipient and resident and the DTA transfer date for
		// export, covering invoices whose period overlaps pVon..pBis, newest number first.
		empfaengerQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		empfaengerQuery.addWantedColumn("PERS_FIBU_KONTO_2");
		dtauQuery.addWantedColumn("DTAU_DATUM");
		//
		bewohnerQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		rechnungQuery.addJoinQuery("RECG_PERSCLIENT_ID", bewohnerQuery);
		rechnungQuery.addJoinQuery("RECG_DTAU_ID", dtauQuery);
		empfaengerQuery.setAlternativeAlias('E');
		rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", empfaengerQuery);
		rechnungQuery.addJoinQuery("RECG_PFLA_ID", pflegeartQuery);
		//
		String lWhere = pDanConnection.getDatabaseFormatter()
				.formatWhereCurrentMandant(Rechnung.class)
				+ " AND "
				+ Validation
						.getWhereFuerUeberschneidungsPruefung(Rechnung.class,
								"RECG_GUELTIG_VON", "RECG_GUELTIG_BIS",
								pVon, pBis, BusinessObjectUtil.getFormat(), false, true);
		rechnungQuery.setOrderByClause(" ORDER BY "
				+ BusinessObject.getTableDescription(Rechnung.class).getAlias() + "."
				+ "RECG_NUMMER" + " DESC ");

		rechnungQuery.setWhereClause(lWhere);

		return rechnungQuery.executeQuery();
	}

	/**
	 * Returns a fragment that starts with " AND ", or an empty string for ALLE, so callers can
	 * append it directly to an existing clause.
	 */
	public static String getWhere(KostentraegerSammel pKostentraegerSammel)
			throws Exception {
		ColumnDescription column = BusinessObject.getTableDescription(Rechnung.class).getColumn(
				"RECG_KOSTENTRAEGER");

		if (KostentraegerSammel.ALLE.equals(pKostentraegerSammel)) {
			return "";
		}
		// The two exclusion groups use inequality; every other group becomes an IN list of its
		// database tags.
		if (KostentraegerSammel.ALLE_AUSSER_PFLEGEKASSE
				.equals(pKostentraegerSammel)) {
			return " AND "
					+ column.getName()
					+ " != "
					+ BusinessObjectUtil.getFormat().formatKostentraegerArt(
							KostentraegerArt
									.createPflegekasseKostentraegerArt(),
							column);
		}
		if (KostentraegerSammel.ALLE_AUSSER_KRANKENKASSE_INKO
				.equals(pKostentraegerSammel)) {
			return " AND "
					+ column.getName()
					+ " != "
					+ BusinessObjectUtil.getFormat().formatKostentraegerArt(
							KostentraegerArt
									.createKrankenkasseKostentraegerArt(),
							column)
					+ " AND "
					+ column.getName()
					+ " != "
					+ BusinessObjectUtil.getFormat().formatKostentraegerArt(
							KostentraegerArt
									.createInkontinenzKostentraegerArt(),
							column);
		}

		return " AND "
				+ BusinessObjectUtil.getFormat().formatWhereInString(column, pKostentraegerSammel
						.getDatabaseTagsAsArrayList());
	}

	/**
	 * Liefert die nicht stornierten Rechnungen des Bewohners im Zeitraum, die
	 * zur Kostenträgerart bzw. zum Empfänger von <code>pRechnung</code>
	 * passen, zusammen mit Namen und Fibu-Konto des Empfängers.
	 */
	public static ArrayList queryRechnungenMitEmpfaengernOhneStornorechnungen(
			Long bewohnerId, Rechnung pRechnung, DanDate pVon, DanDate pBis,
			boolean pNotPflegekasse) throws Exception {
		// Finds uncancelled invoices of type RECHNUNG that overlap pVon..pBis and have a position
		// for the resident. Collective invoices that list the resident are therefore included.
		TableDescription table = BusinessObject.getTableDescription(Rechnung.class);
		ColumnDescription artColumn = table.getColumn("RECG_ART");
		KostentraegerArt kostentraegerArt = pRechnung.getKostentraegerArt();

		// Gueltigkeitsbereich
		String whereClause = "RECG_GUELTIG_VON" + " <= "
				+ BusinessObjectUtil.getFormat().formatDate(pBis) + " AND "
				+ "RECG_GUELTIG_BIS"
				+ " >= " + BusinessObjectUtil.getFormat().formatDate(pVon)
				+ " AND " + "RECG_STORNIERT_KZ" + " = "
				+ TulipanSQLKeyWords.getSQL_FALSE() + " AND " + "RECG_ART"
				+ " = " + BusinessObjectUtil.getFormat().formatString(RECHNUNG, artColumn) + " AND "
				+ "RECG_ID" + " IN " + "( " + " SELECT "
				+ "REPO_RECG_ID" + " FROM "
				+ "RECH_POSITIONEN"
				+ " WHERE " + "REPO_PERSCLIENT_ID" + " = "
				+ BusinessObjectUtil.getFormat().formatLong(bewohnerId) + " )";

		ColumnDescription kostentraegerColumn = table
				.getColumn("RECG_KOSTENTRAEGER");

		// pNotPflegekasse additionally drops every Pflegekasse invoice.
		if (pNotPflegekasse) {
			whereClause = whereClause+ " AND " + "RECG_KOSTENTRAEGER" + " != "
					+ BusinessObjectUtil.getFormat().formatKostentraegerArt(
							KostentraegerArt
									.createPflegekasseKostentraegerArt(),
							kostentraegerColumn);
		}
		// When only one carrier of this type can exist, matching the type suffices. Otherwise the
		// recipient must be the same, and for Pflegekasse the types KK and SZ are excluded as
		// well.
		if (KostentraegerArt.esKannNurEinenGeben(kostentraegerArt)) {
			// Bei eindeutiger Kostenträgerart genügt die Art selbst
			whereClause += " AND " + "RECG_KOSTENTRAEGER" + " = "
					+ BusinessObjectUtil.getFormat().formatString(
							(String) kostentraegerArt.getDatabaseTag(),
							kostentraegerColumn);
		} else {
			whereClause += " AND " + "RECG_EMPFAENGER_ID" + " = "
					+ BusinessObjectUtil.getFormat().formatLong(pRechnung.getEmpfaenger().getId());
			if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(
					kostentraegerArt)) {
				// Bei Pflegekassen KK und SZ ausschließen
				ArrayList kostentraeger = new ArrayList(2);
				kostentraeger.add("KK");
				kostentraeger.add("SZ");
				whereClause += " AND " + BusinessObjectUtil.getFormat().formatWhereNotInString(
						kostentraegerColumn, kostentraeger, table.getAlias());
			}
		}
		QueryDefinition rechnungQuery = new QueryDefinition(Rechnung.class);
		QueryDefinition empfaengerQuery = new QueryDefinition(
				Person.class);
		rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", empfaengerQuery);
		empfaengerQuery.addWantedColumn("PERS_VORNAME");
		empfaengerQuery.addWantedColumn("PERS_NACHNAME");
		empfaengerQuery.addWantedColumn("PERS_FIBU_KONTO_NR");

		rechnungQuery.setWhereClause(whereClause);

		return rechnungQuery.executeQuery();
	}

	public static ArrayList queryRechnungenOhneExportUebergabe(String pIdColumn, DanConnection danConnection,
			DanDate pDatumVon, DanDate pDatumBis, RECHNUNG_FILTER pRechnungFilter)
			throws Exception {
		// pIdColumn is the link column that must still be null, for example RECG_FIUE_ID, and is
		// put into the SQL unchanged.
		String whereClause = "RECG_MAND_ID"
				+ " = "
				+ BusinessObjectUtil.getFormat().formatLong(danConnection.getCurrentMandant().getId())
				+ " AND " + pIdColumn + " IS NULL ";
		// The end date is moved back one day, so pDatumBis works as an exclusive bound: a bis of 1
		// March admits data up to the last day of February.
		whereClause += buildWhereFilterZeitraum(pDatumVon,
				pDatumBis!=null?pDatumBis
				.getPreviousDay(): pDatumBis, pRechnungFilter);
		whereClause += " AND " + "RECG_NUMMER" + " IS NOT NULL ";
		return queryRechnungenMitEmpfaengern(whereClause, "", danConnection);
	}

	public static String buildWhereFilterZeitraum(DanDate pDatumVon,
			DanDate pDatumBis, RECHNUNG_FILTER pRechnungFilter) {
		String lWhereClause = "";
		// For ABRECHNUNGSZEITRAUM, an invoice whose period overlaps the range matches: 15 Jan–14
		// Feb fits von 1 Feb and bis 28 Feb. Otherwise RECG_DATUM must lie in the range. A null
		// bound is left out, and two nulls give "".
		if (DanUtil.equals(RECHNUNG_FILTER.ABRECHNUNGSZEITRAUM, pRechnungFilter)) {
			if (pDatumVon != null) {
				lWhereClause += " AND " + "RECG_GUELTIG_BIS" + " >= "
						+ BusinessObjectUtil.getFormat().formatDate(pDatumVon);
			}
			if (pDatumBis != null) {
				lWhereClause += " AND " + "RECG_GUELTIG_VON" + " <= "
						+ BusinessObjectUtil.getFormat().formatDate(pDatumBis);
			}
		} else {
			if (pDatumVon != null) {
				lWhereClause += " AND " + "RECG_DATUM" + " >= "
						+ BusinessObjectUtil.getFormat().formatDate(pDatumVon);
			}
			if (pDatumBis != null) {
				lWhereClause += " AND " + "RECG_DATUM" + " <= "
						+ BusinessObjectUtil.getFormat().formatDate(pDatumBis);
			}
		}
		return lWhereClause;
	}

	/**
	 * Liefert die nicht stornierten Rechnungen ohne DTA-Übergabe, deren
	 * Kostenträgerart zum DTA-Verfahren passt.
	 */
	public static ArrayList<?> queryRechnungenOhneDTAUebergabe(DanDate pDatumVon,
			DanDate pDatumBis, RECHNUNG_FILTER pRechnungFilter,
			DTA_Verfahren pDTA_Verfahren, boolean pAusgeschlossene) throws Exception {
		QueryDefinition lRechnungQuery = new QueryDefinition(Rechnung.class);
		QueryDefinition lEmpfaengerQuery = new QueryDefinition(JuristischePerson.class);
		QueryDefinition lPflegeartQuery = new QueryDefinition(	Pflegeart.class);
		lRechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", lEmpfaengerQuery);
		lRechnungQuery.addJoinQuery("RECG_PFLA_ID", lPflegeartQuery);
		ArrayList<String> lArrayList = new ArrayList<String>();
		// The carrier types allowed by the DTA procedure form an IN list on RECG_KOSTENTRAEGER.
		for (KostentraegerArt lKostentraegerArt : pDTA_Verfahren.getKostentraegerArten()) {
			lArrayList.add((String) lKostentraegerArt.getDatabaseTag());
		}
		//
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		String lWhereClause = lFormat.formatWhereCurrentMandant(
				Rechnung.class)
				+ " AND " +lFormat.formatWhereBoolean("RECG_STORNIERT_KZ", Boolean.FALSE)
				+ " AND "
				+ lFormat.formatWhereString(getTableDescription().getColumn("RECG_ART"), RECHNUNG)
				+ " AND " + "RECG_DTAU_ID" + " IS NULL "
				+ buildWhereFilterZeitraum(pDatumVon, pDatumBis, pRechnungFilter)
				+ " AND " + lFormat.formatWhereInString((ColumnInterface) getTableDescription()
						.getColumnInterface("RECG_KOSTENTRAEGER"), lArrayList);
		// Bei SGB XI nur Rechnungen ab Version 3 mit passender Pflegeart
		if (DTA_Verfahren.SGB_XI.equals(pDTA_Verfahren)) {
			// SGB XI transfers also need version 3 or later and a care type among the SGB XI DTA
			// care types, tested on PFLA_ART of the joined care type.
			lWhereClause += " AND " + "RECG_VERSION" + " >= "
					+ RechnungsVersion.VERSION_3.getDatabaseTag() + " AND "
					+ lFormat.formatWhereInLong("PFLA_ART", PflegeartTyp
							.getDTA_SGBXI_PflegeartTypen());
		}
		
		// Vom DTA ausgeschlossene Rechnungen nur auf Wunsch
		if ( !pAusgeschlossene ) {
			// Unless excluded invoices are wanted, a null exclusion flag is treated as FALSE
			// through ersatzwertFallsNull, so invoices never flagged stay in.
			lWhereClause = lWhereClause + " AND " +
					lFormat.formatWhereBoolean( lFormat.ersatzwertFallsNull( "RECG_DTA_AUSGESCHLOSSEN_KZ", lFormat.formatBoolean( Boolean.FALSE ) ) , Boolean.FALSE  );
		}
			
		
		lRechnungQuery.setWhereClause(lWhereClause);
		return lRechnungQuery.executeQuery();
	}

	/**
	 * Liefert die Rechnungen einer DTA-Übergabe mit Empfänger und Bewohner.
	 */
	public static ArrayList queryRechnungenZuDTAUebergabe(Long pDTA_Uebergabe_Id)
			throws Exception {
		QueryDefinition lRechnungQuery = new QueryDefinition(Rechnung.class);
		QueryDefinition lEmpfaengerQuery = new QueryDefinition(JuristischePerson.class);
		QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
		lBewohnerQuery.setAlternativeAlias('Z');

		lEmpfaengerQuery.getWantedColumns();
		// Adds the second Fibu account column from the KrankenPflegeKasse table description to the
		// joined legal-person recipient.
		lEmpfaengerQuery.addWantedColumn(BusinessObject
				.getTableDescription(KrankenPflegeKasse.class)
				.getColumnInterface("PERS_FIBU_KONTO_2"));

		lRechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", lEmpfaengerQuery);
		lRechnungQuery.addJoinQuery("RECG_PERSCLIENT_ID", lBewohnerQuery);

		//
		String lWhereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(
				Rechnung.class)
				+ " AND ";
		// Mit aktiver Standort-Hauptmandant-Lizenz ohne Mandanteneinschränkung
		if (CustomID196995.isStandortHauptmandantLicenceAktive()) {
			// With the Standort main-mandant licence active, the mandant restriction is dropped
			// and only the transfer id filters.
			lWhereClause = "";
		}

		lWhereClause += BusinessObjectUtil.getFormat().formatWhereLong("RECG_DTAU_ID",
				pDTA_Uebergabe_Id);

		lRechnungQuery.setWhereClause(lWhereClause);
		return lRechnungQuery.executeQuery();
	}

	/**
	 * Liefert die Rechnungen des aktuellen Mandanten ohne Fibu-Übergabe,
	 * deren Rechnungsdatum im Zeitraum liegt, für den Test des Fibu-Exports.
	 */
	public static ArrayList queryRechnungenFuerFibuExportTest(
			DanConnection danConnection, DanDate pDatumVon, DanDate pDatumBis) throws Exception {

		// Selects the current mandant's invoices without a Fibu transfer whose invoice date lies
		// in pDatumVon..pDatumBis, including unnumbered ones.
		String whereClause = "RECG_MAND_ID"
				+ " = "
				+ BusinessObjectUtil.getFormat().formatLong(danConnection.getCurrentMandant().getId())
				+ " AND " + "RECG_FIUE_ID" + " IS NULL " + " AND "
				+ "RECG_DATUM" + " >= "
				+ BusinessObjectUtil.getFormat().formatDate(pDatumVon) + " AND " + "RECG_DATUM"
				+ " <= " + BusinessObjectUtil.getFormat().formatDate(pDatumBis) ;
		return queryRechnungenMitEmpfaengern(whereClause, "", danConnection);
	}


	/**
	 * Prüft, ob die gespeicherten Positionen dieser Rechnung mindestens eine
	 * Leistung enthalten, deren Leistungstyp nicht Verwahrgeld-Ausgleich ist.
	 */
	public boolean enthaeltAnderesAusserVerwahrgeldAusgleich() throws Exception {

		// Reads the database, so only saved positions count. A service with a null type also
		// counts as something other than the "VWA" type.
		ColumnDescription leistungstypColumn = BusinessObject
				.getTableDescription(Leistung.class).getColumn(
						"LEIS_LEISTUNGSTYP");

		String whereClause = "( "
				+ "LEIS_LEISTUNGSTYP"
				+ " != "
				+ BusinessObjectUtil.getFormat().formatString(
						"VWA",
						leistungstypColumn)
				+ " OR "
				+ "LEIS_LEISTUNGSTYP"
				+ " IS NULL " + " )" + " AND "
				// nur Positionen dieser Rechnung
				+ "LEIS_ID"
				+ " IN "
				+ "( "
				+ " SELECT "
				+ "REPO_LEIS_ID"
				+ " FROM "
				+ "RECH_POSITIONEN"
				+ " WHERE "
				+ BusinessObjectUtil.getFormat().formatWhereLong("REPO_RECG_ID",
						this.getId()) + ")";

		return Validation.rowExists("LEISTUNGEN",
				whereClause);
	}

	/**
	 * Sucht in den Positionen die Position, deren alte ID der stornierten
	 * Position von <code>pPosition</code> entspricht, entfernt sie und
	 * liefert, ob sie gefunden wurde.
	 */
	public boolean enthaeltGegenbuchung(RechnungsPosition pPosition) {
		// A position without storno reference returns false. Otherwise the first held position
		// whose old id equals the cancelled position's id is removed from iPositionen and true is
		// returned, so the call changes the list.
		RechnungsPosition stornoVonPos = pPosition.getStornoVon();
		if (stornoVonPos == null) {
			return false;
		} else {
			for (int i = 0; i < iPositionen.size(); i++) {
				RechnungsPosition position = (RechnungsPosition) iPositionen
						.get(i);
				if (position.getAlteID() != null
						&& position.getAlteID().equals(stornoVonPos.getId())) {
					iPositionen.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	
	
    public static class OrderByArtNummer implements Comparator
    {
        /* (non-Javadoc)
         * @see java.util.Comparator#compare(Object, Object)
         */
        public int compare(Object o1, Object o2)
        {
            // Compares the type tags as strings first and then the numbers, so all invoices of one
            // type come together in ascending number order. Both fields must be set.
            Rechnung r1 = (Rechnung)o1;
            Rechnung r2 = (Rechnung)o2;
            int artVergleich = r1.getRechnungsArt().compareTo(r2.getRechnungsArt());
            if (artVergleich == 0)
            {
                return r1.getNummer().compareTo(r2.getNummer());
            }
            return artVergleich;
        }
    }
    

    
    
    public static ArrayList queryRechnungenOhneStornorechnungen(	Long bewohnerId,
                                                                DanDate gueltigVon,
                                                                DanDate gueltigBis,
                                                                KostentraegerSammel pKostentraegerSammel) 
																throws Exception 
	{
        // Lists uncancelled invoices of type RECHNUNG that overlap the period and match the
        // carrier group: first the resident's own, then collective invoices with a position of the
        // resident.
        final TableDescription table = getTableDescription(Rechnung.class);
        final ColumnDescription artColumn = table.getColumn("RECG_ART");

        QueryDefinition recgQuery 							= new QueryDefinition(Rechnung.class);
        QueryDefinition persQuery 							= new QueryDefinition(Person.class);
        recgQuery.addJoinQuery("RECG_EMPFAENGER_ID", persQuery);
        recgQuery.setOrderByClause(" ORDER BY RECG_ID");
        String whereClause = "RECG_STORNIERT_KZ = " + TulipanSQLKeyWords.getSQL_FALSE()
                           + " AND " 
                           + "RECG_ART" 
                           +  " = " + BusinessObjectUtil.getFormat().formatString(RECHNUNG, artColumn);
        if (gueltigVon != null)
        {
            whereClause += " AND RECG_GUELTIG_BIS >= " + BusinessObjectUtil.getFormat().formatDate(gueltigVon);
        }
        if (gueltigBis != null)
        {
            whereClause += " AND RECG_GUELTIG_VON <= " + BusinessObjectUtil.getFormat().formatDate(gueltigBis);
        }
        if (pKostentraegerSammel != null && !KostentraegerSammel.ALLE.equals(pKostentraegerSammel))
        {
            whereClause+=" AND " + BusinessObjectUtil.getFormat().formatWhereInString(table.getColumn("RECG_KOSTENTRAEGER"),pKostentraegerSammel.getDatabaseTagsAsArrayList());
        }
        
        // The resident's own invoices come first, ordered by RECG_ID, and the collective ones are
        // appended after them with the same order.
        String whereClauseBewohner = whereClause + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("RECG_PERSCLIENT_ID", bewohnerId);
        recgQuery.setWhereClause(whereClauseBewohner);
        ArrayList rechnungen	= recgQuery.executeQuery();

        
        // Sammelrechnungen ohne Bewohner, die Positionen des Bewohners enthalten
        String whereSammel     = whereClause + " AND " + "RECG_PERSCLIENT_ID" + " IS NULL "
                               + " AND "
                               + " EXISTS "
                               + "( " 
                               + " SELECT " 
                               +	" 1 "
                               + " FROM " 
                               +	"RECH_POSITIONEN"
                               + " WHERE " 
                               +	"REPO_RECG_ID" 
                               + " = "
                               + 	"RECG_ID"
                               + " AND " 
                               +	"REPO_PERSCLIENT_ID" 
                               +  " = " 
                               +	BusinessObjectUtil.getFormat().formatLong(bewohnerId)
                               + " )";
        recgQuery.setWhereClause(whereSammel);
 
        rechnungen.addAll(recgQuery.executeQuery());
        
        return rechnungen;
    }

    public static ArrayList<Rechnung> queryRechnungenFuerOffenePosten(	Long bewohnerId, 
                                                           				Person pEmpfaenger,
                                                           				ArrayList<Rechnung> pRechnungenListe,
                                                           				boolean pRechnungsDatum,
                                                           				DanDate pDatumVon,
                                                           				DanDate pDatumBis) 
                                                           				throws Exception
    {
        // Collects numbered invoices for open-item handling, filtered by either the invoice date
        // or overlap of the validity period, and optionally by resident, recipient and an id list.
        DanConnection connection = Application.getInstance().getDanConnection();
        QueryDefinition rechnungQuery 						= new QueryDefinition(Rechnung.class);
        QueryDefinition empfaengerQuery						= new QueryDefinition(Person.class);
        rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID",empfaengerQuery);
        String whereDatum;
        if (pRechnungsDatum)
        {
        	whereDatum 	= BusinessObjectUtil.getFormat().formatWhereDateTimeBetween("RECG_DATUM", pDatumVon, pDatumBis, false, false);
        }
        else
        {
        	whereDatum 	= BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Rechnung.class, "RECG_GUELTIG_VON", "RECG_GUELTIG_BIS", pDatumVon, pDatumBis, false, false);
        }
        String lWhereClause 	= whereDatum 
        						+ " AND " 
        						+ BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Rechnung.class) 
        						+ " AND " 
        						+ "RECG_NUMMER" 
        						+" IS NOT NULL ";
		
        if (bewohnerId != null)
        {
            lWhereClause = lWhereClause + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("RECG_PERSCLIENT_ID", bewohnerId);
        }
        if (pEmpfaenger != null)
        {
        	// When the recipient has a role, the invoice's carrier type must match that role as
        	// well as the recipient id.
        	KostentraegerArt lRolle 		= pEmpfaenger.getRolle();
        	if (lRolle != null)
        	{
        		ColumnDescription lKostentraegerColumn 	= getTableDescription(Rechnung.class).getColumn("RECG_KOSTENTRAEGER");
	        	lWhereClause=lWhereClause+ " AND " + BusinessObjectUtil.getFormat().formatWhereKostentraegerArt(lRolle,lKostentraegerColumn);
        	}
        	lWhereClause=lWhereClause+ " AND " + BusinessObjectUtil.getFormat().formatWhereLong("RECG_EMPFAENGER_ID", pEmpfaenger);
        }
        rechnungQuery.setWhereClause(lWhereClause);
        ArrayList<Rechnung> alleRechnungen;
        // With an id list, executeQuery limits the result to those RECG_ID values on top of the
        // where clause.
        if (pRechnungenListe == null)
        {
            alleRechnungen= rechnungQuery.executeQuery();
        }
        else 
        {
            alleRechnungen=rechnungQuery.executeQuery("RECG_ID", pRechnungenListe);
        }
        
        if (bewohnerId != null)
        {
        	// With a resident, collective invoices in the date range that contain one of the
        	// resident's positions are appended, filtered by recipient when one is given.
        	String lWhereClauseSammelrechnungen =  whereDatum 
                                           	+ " AND " 
                                           	+ "RECG_PERSCLIENT_ID" 
                                           	+ " IS NULL " 
                                           	+ " AND " 
                                           	+ "RECG_NUMMER" 
											+ " IS NOT NULL "
											+ " AND " 
											+ " EXISTS "
											+ "( " 
                               				+ " SELECT " 
                               				+ " 1 "
                               				+ " FROM " 
                               				+ "RECH_POSITIONEN"
                               				+ " WHERE " 
                               				+ "REPO_RECG_ID" 
                               				+ " = "
                               				+ "RECG_ID"
                               				+ " AND " 
                               				+ "REPO_PERSCLIENT_ID" 
                               				+ " = " 
                               				+ BusinessObjectUtil.getFormat().formatLong(bewohnerId)
                               				+ " )";
        	if (pEmpfaenger!=null)
        	{
        		lWhereClauseSammelrechnungen = lWhereClauseSammelrechnungen+" AND "+BusinessObjectUtil.getFormat().formatWhereLong("RECG_EMPFAENGER_ID", pEmpfaenger);
        	}
            rechnungQuery.setWhereClause(lWhereClauseSammelrechnungen);
            Rechnung rechnung = null;
           
            ArrayList sammelRechnungen = rechnungQuery.executeQuery();
           
            alleRechnungen.addAll(sammelRechnungen);
        }
        
        for (Rechnung lRechnung : alleRechnungen)
        {
            // Each collective invoice gets the resident's share as a virtual amount in the main
            // currency of the current user's mandant, computed by getBewohnerSumme.
            if (lRechnung.isSammelrechnung())
            {
                lRechnung.setVirtualTeilrechnungBetrag(	new Money(getBewohnerSumme(connection,bewohnerId, lRechnung.getId()),
                														Application.getInstance().getCurrentUser().getCurrentMandant().getHauswaehrung())	);
            }
        }
        
        
        Collections.sort(alleRechnungen,new OrderByArtNummer());
        return alleRechnungen;   
    }

    

	public void setVirtualTeilrechnungBetrag(Money pTeilrechnungBetrag)
	{
		iVirtualTeilrechnungBetrag = pTeilrechnungBetrag;
	}
	public Money getVirtualTeilBetrag()
	{
	    // The assertion only fires with assertions enabled; otherwise an unset share is returned
	    // as null.
	    assert iVirtualTeilrechnungBetrag != null : "Hier wurde der Betrag zu einer Teilrechnung angefordert. Diese Instanzvariable wird aber nur gesetzt, "
	    											+"wenn man die"
	    											+"Rechnung \u00fcber die Query queryRechnungenFuerOffenePosten aufgerufen"
	    											+"hat (und es sich auch wirklich um eine Teilrechnung handelt).";
	    return iVirtualTeilrechnungBetrag;
	}
    
    public static BigDecimal getBewohnerSumme(	DanConnection 	pDanConnection,
    											Long			pBewohnerId,
                                                Long			pRechnungId) 
														throws Exception
	{
    	DanResultSet danResultSet = null;

		// Sums the non-info positions of one resident on one invoice. For example, positions of
		// 120.00 and 30.00 for the resident and 50.00 for another resident give 150.00.
		String queryString =       " SELECT " 
			                 		+ " SUM( " + "REPO_GESAMT_SUMME" + " ) AS " + "REPO_GESAMT_SUMME"
			                 		+ " FROM " 
			                 		+ "RECHNUNGEN" 
			                 		+ "," + "RECH_POSITIONEN" 
			                 		+ " WHERE " 
			                 		+ "REPO_RECG_ID" + " = " + "RECG_ID"
			                 		+ " AND " 
			                 		+ BusinessObjectUtil.getFormat().formatWhereLong("REPO_RECG_ID", pRechnungId)
			                 		+ " AND " 
			                 		+ BusinessObjectUtil.getFormat().formatWhereLong("REPO_PERSCLIENT_ID", pBewohnerId)
			                 		+ " AND " 
			                 		+ BusinessObjectUtil.getFormat().formatWhereBoolean("REPO_INFO_POS_KZ", Boolean.FALSE);

		danResultSet = pDanConnection.executeQuery(queryString);

		try
		{
			// An aggregate query always returns one row. An empty sum is mapped to Money.BD_NULL,
			// and the result set is closed in every case.
			danResultSet.next();
			BigDecimal lSumme= danResultSet.getBigDecimalNotNullForMoney("REPO_GESAMT_SUMME");
			if (lSumme!=null)
			{
			    return lSumme;
			}
			else
			{
			    return Money.BD_NULL;
			}
			    
		}
		catch (SQLException ex)
		{
			throw pDanConnection.buildDanSqlException(ex, queryString);
		}
		finally
		{
			danResultSet.close();
		}
	}

    
    /**
	 * 
	 * Liefert alle Rechnungen die einer FibuUebergabe zugeordnet sind. Das
	 * FibuUebergabe-Feld der Rechnungen wird dabei gesetzt.
	 * @param pFibuUebergabe
	 * @return Rechnungen
	 * @throws Exception
	 */
	public static ArrayList<Rechnung> queryRechnungen(FibuUebergabe pFibuUebergabe, DanConnection danConnection) 
														throws Exception
	{
		// After loading, every invoice gets the passed transfer object, so callers share that
		// instance instead of the joined copy.
		final String recgAlias = getTableDescription(Rechnung.class).getAlias();
		String whereClause = recgAlias+"." + "RECG_FIUE_ID"+ " = "+ BusinessObjectUtil.getFormat().formatLong(pFibuUebergabe.getId());
		String orderByClause = "";
		ArrayList<Rechnung> rechnungen = queryRechnungenMitEmpfaengernUndBank(whereClause, orderByClause, danConnection);
		for (Rechnung rechnung : rechnungen)
		{
			rechnung.setFibuUebergabe(pFibuUebergabe);
		}
		
		return rechnungen;
	}

	/**
	 * Queries the invoices for online factoring.
	 * @return ArrayList
	 * @throws Exception
	 */
	public static ArrayList queryRechnungenFuerOnlineFactoring(Long fibuUebergabeId, DanConnection danConnection) 
																throws Exception
	{
		final String recgAlias = getTableDescription(Rechnung.class).getAlias();
		String whereClause = recgAlias+"." + "RECG_ONLINEF_ID"+ " = "+ BusinessObjectUtil.getFormat().formatLong(fibuUebergabeId);
		// Ordered by recipient and then number, so each recipient's invoices come together.
		String orderByClause = " ORDER BY " 	+ recgAlias + "." + "RECG_EMPFAENGER_ID" 
	    										+ "," + recgAlias + "." + "RECG_NUMMER";
		return queryRechnungenMitEmpfaengernUndBank(whereClause, orderByClause, danConnection);
	}

	/**
	 * Queries the invoices for display.
	 * @param pIdColumn the invoice column compared with the given id
	 * @return ArrayList
	 * @throws Exception
	 */
	public static ArrayList queryRechnungenFuerAnzeige(	String 			pIdColumn,
	                                                    Long 			fibuUebergabeId,
														DanConnection 	danConnection)
														throws Exception
	{
		// Loads only the listed invoice columns plus first and last names of recipient (alias E)
		// and resident (alias B). pIdColumn is compared with the given id.
		final String recgAlias 						= getTableDescription(Rechnung.class).getAlias();
		String whereClause 							= recgAlias+ "." + pIdColumn + " = "+ BusinessObjectUtil.getFormat().formatLong(fibuUebergabeId);
		String orderByClause 						= "";
		StammdatenQueryHandler 	queryHandler 		= DanFactory.getStammdatenQueryHandler(danConnection);
		QueryDefinition 		rechnungQuery 		= new QueryDefinition(Rechnung.class);
		QueryDefinition			empfaengerQuery		= new QueryDefinition(Person.class);
		QueryDefinition			bewohnerQuery		= new QueryDefinition(Person.class);
		empfaengerQuery.addWantedColumn("PERS_VORNAME");
        empfaengerQuery.addWantedColumn("PERS_NACHNAME");
        empfaengerQuery.setAlternativeAlias('E');
        bewohnerQuery.addWantedColumn("PERS_VORNAME");
        bewohnerQuery.addWantedColumn("PERS_NACHNAME");
        bewohnerQuery.setAlternativeAlias('B');
		rechnungQuery.addWantedColumn("RECG_NUMMER");
		rechnungQuery.addWantedColumn("RECG_ART");
		rechnungQuery.addWantedColumn("RECG_KOSTENTRAEGER");
		rechnungQuery.addWantedColumn("RECG_EMPFAENGER_ID");
		rechnungQuery.addWantedColumn("RECG_DATUM");
		rechnungQuery.addWantedColumn("RECG_PERSCLIENT_ID");
		rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", empfaengerQuery);
		rechnungQuery.addJoinQuery("RECG_PERSCLIENT_ID", bewohnerQuery);
		rechnungQuery.setWhereClause(whereClause);
		rechnungQuery.setOrderByClause(orderByClause);
		return queryHandler.queryAllgemein(rechnungQuery);
	}
	
	/**
	 * Liefert die Rechnungen zur Where-Klausel samt Empfaenger und dessen Bank.
	 * @return die gefundenen Rechnungen
	 * @throws Exception
	 */
	private static ArrayList queryRechnungenMitEmpfaengernUndBank(	String whereClause,
	                                                               	String orderByClause,
	                                                               	DanConnection danConnection)throws Exception
	{
	    // Joins the recipient and, through RECHNUNG_BANK_ID, the recipient's bank.
	    StammdatenQueryHandler 	queryHandler     			= DanFactory.getStammdatenQueryHandler(danConnection);
	    QueryDefinition 		rechnungQuery       		= new QueryDefinition(Rechnung.class);
	    QueryDefinition			empfaengerQuery				= new QueryDefinition(Person.class);
	    QueryDefinition			bankQuery					= new QueryDefinition(Bank.class);
	    empfaengerQuery.addJoinQuery("RECHNUNG_BANK_ID", bankQuery);
	    rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", empfaengerQuery);
		rechnungQuery.setWhereClause(whereClause);
		rechnungQuery.setOrderByClause(orderByClause);
	    return queryHandler.queryAllgemein(rechnungQuery);
	}

	
	/**
	 * Liefert die Rechnungen zur Where-Klausel samt Bewohner und Empfaenger.
	 * @return die gefundenen Rechnungen
	 * @throws Exception
	 */
	private static ArrayList queryRechnungenMitEmpfaengern(	String 			 whereClause,
															String 			 orderByClause,
															DanConnection 	 danConnection)
															throws Exception
	{
		// The resident join gets alias B so its name columns do not clash with the recipient join.
		StammdatenQueryHandler 	queryHandler     			= DanFactory.getStammdatenQueryHandler(danConnection);
	    QueryDefinition 		rechnungQuery       		= new QueryDefinition(Rechnung.class);
	    QueryDefinition			bewohnerQuery				= new QueryDefinition(Bewohner.class);
	    QueryDefinition			empfaengerQuery				= new QueryDefinition(Person.class);
	    bewohnerQuery.setAlternativeAlias('B');
	    bewohnerQuery.addWantedColumn("PERS_VORNAME");
	    bewohnerQuery.addWantedColumn("PERS_NACHNAME");
	    rechnungQuery.addJoinQuery("RECG_PERSCLIENT_ID", bewohnerQuery);
	    rechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", 		empfaengerQuery);
		rechnungQuery.setWhereClause(whereClause);
		rechnungQuery.setOrderByClause(orderByClause);
	    return queryHandler.queryAllgemein(rechnungQuery);
	}
	
	/**
	 * Liefert alle Empfänger der Rechnungen des aktuellen Mandanten, nach Kostenträgerart gruppiert. <br>
	 * <b>pNurOffenePosten:</b> 	Erzwingt das nur Empfänger geliefert werden, zu denen noch mindestens eine Rechnung offen ist. <br>
	 * @param pNurOffenePosten
	 * @return die gruppierten Empfänger.
	 * @throws Exception
	 */
	public static TreeMap<KostentraegerArt,TreeSet<Person>> queryEmpfaengerGruppiertNachKostentraeger(boolean pNurOffenePosten) 
										throws Exception
	{
	    // Persons of the mandant are loaded once into an id map, and each empfaenger id is then
	    // resolved from it without a query per row.
	    HashMap<Long, Person>  lPersonenDesMandantenMap = 
			BusinessObjectUtil.createIdMap(Person.queryPersonenShort());
		
	    DanConnection lDanConnection  = Application.getDanConnectionWhenInstance();
		String 	lQueryString	= 	" SELECT "
		    						+ " DISTINCT "
									+ "RECG_KOSTENTRAEGER, "
		    						+ "RECG_EMPFAENGER_ID"
		    						+ " FROM "
		    						+ "RECHNUNGEN" 
									+ " WHERE "
		    						+ lDanConnection.getDatabaseFormatter().formatWhereCurrentMandant(Rechnung.class)
		    						+ " AND "
		    						+ "RECG_NUMMER"+" IS NOT NULL ";
			
		// For open items, an invoice qualifies if it is unsettled, or if it has a payment that is
		// neither settled nor cancelled.
		if (pNurOffenePosten)
		{
	    	lQueryString=	lQueryString
							+ " AND ("
	    					+ BusinessObjectUtil.getFormat().formatWhereBoolean("RECG_AUSGEZIFFERT_KZ", Boolean.FALSE)
							+ " OR "
							+ " EXISTS "
	    					+ "(" 
							+ " SELECT "
	    					+ "ZAHL_ID"
	    					+ " FROM "
    						+ "ZAHLUNGEN"	
    						+ " WHERE "
	    					+ lDanConnection.getDatabaseFormatter().formatWhereColumnsMatch("ZAHL_RECG_ID","RECG_ID")
	    					+ " AND "
	    					+ lDanConnection.getDatabaseFormatter().formatWhereBoolean("ZAHL_AUSGEZIFFERT_KZ",Boolean.FALSE)
	    					+ " AND "
	    					+ lDanConnection.getDatabaseFormatter().formatWhereBoolean("ZAHL_STORNIERT_KZ",Boolean.FALSE)
	    					+")"
	    					+" )";
		}
		DanResultSet	lResultSet	= lDanConnection.executeQuery(lQueryString);
		// Keys are ordered by display text, ignoring case. Two carrier types with the same text
		// count as one key.
		TreeMap<KostentraegerArt,TreeSet<Person>> lKostentraegerArtPersonenMap = new TreeMap<KostentraegerArt,TreeSet<Person>>(
		        //Sortiert die TreeMap nach dem Text der Kostenträger.
		        (pArt1,pArt2)-> pArt1.getDisplayText().compareToIgnoreCase(pArt2.getDisplayText()) );
		try
		{
			while (lResultSet.next())
			{
				KostentraegerArt lKostentraegerArt = KostentraegerArt.createKostentraegerArt(lResultSet.getStringNotNull("RECG_KOSTENTRAEGER"));
				Long lEmpfaengerId = lResultSet.getLongNotNull("RECG_EMPFAENGER_ID");
				Person  lGefundenePerson =   lPersonenDesMandantenMap.get(lEmpfaengerId);
				// Known persons are cloned so entries do not share the map's objects; unknown ids
				// are loaded one by one.
				Person  lPerson = (lGefundenePerson != null) ? 
				        (Person)lGefundenePerson.clone() : (Person)BusinessObjectUtil.getBusinessObject(lEmpfaengerId,Person.class);
				if (!lKostentraegerArtPersonenMap.containsKey(lKostentraegerArt))
				{
					lKostentraegerArtPersonenMap.put(lKostentraegerArt,new TreeSet<Person>());
				}
				lKostentraegerArtPersonenMap.get(lKostentraegerArt).add(lPerson);
			}
		}
		catch (SQLException ex)
		{
			throw lDanConnection.buildDanSqlException(ex, lQueryString);
		}
		finally
		{
			lResultSet.close();
		}
		return lKostentraegerArtPersonenMap;
	}

    /**
     *
     * @return Liste der offenen Rechnungen des aktuellen Mandanten, jeweils mit Empfänger.<br>
     * Die Rechnungen werden nicht sortiert.
     */
    public static ArrayList<Rechnung> queryOffeneRechnungenFuerCurrentMandant() throws Exception
	{
	    QueryDefinition lRechnungQuery = new QueryDefinition(Rechnung.class);
	    QueryDefinition lEmpfaengerQuery = new QueryDefinition(Person.class);
	    lRechnungQuery.addJoinQuery("RECG_EMPFAENGER_ID", lEmpfaengerQuery);
	    
	    // Same open-item rule as in queryEmpfaengerGruppiertNachKostentraeger: numbered invoices
	    // that are unsettled or have an unsettled, uncancelled payment.
	    String lWhereClause = 
	    	// aktueller Mandant
	        BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Rechnung.class) + 
	        " AND " +  
	        // Rechnungsnummer vergeben
	        "RECG_NUMMER" + " IS NOT NULL " +   
	        " AND " + 
	        "(" + 
		        // Rechnung nicht ausgeziffert oder nicht ausgezifferte, nicht stornierte Zahlung vorhanden
		        BusinessObjectUtil.getFormat().formatWhereBoolean("RECG_AUSGEZIFFERT_KZ", Boolean.FALSE) + 
		        " OR " + 
		        " EXISTS " + 
		        	"(" + 
		        	" SELECT " + "ZAHL_ID" + " FROM " + "ZAHLUNGEN" + 
		        	" WHERE " + BusinessObjectUtil.getFormat().formatWhereColumnsMatch("ZAHL_RECG_ID", "RECG_ID") +
		        	" AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("ZAHL_AUSGEZIFFERT_KZ", Boolean.FALSE) + 
		        	" AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("ZAHL_STORNIERT_KZ", Boolean.FALSE) +
		        	") " +
		    ")";
	    
	    lRechnungQuery.setWhereClause(lWhereClause);
	    
	    return lRechnungQuery.executeQuery();
	}

	/**
	 * Liefert das minimale <code>gueltigVon</code>-Datum der Rechnungen zum übergebenen Bewohner.
	 * @param pBewohner
	 * @param pDanConnection
	 * @return {@link DanDate} das minimale <code>gueltigVon</code>-Datum oder <code>null</code>, falls kein Bewohner
	 * @throws java.lang.Exception
	 * @see #getMaximalesRechnungsBisDatum(Bewohner, DanConnection)
	 */
	public static DanDate getMinimalesRechnungsVonDatum(Bewohner pBewohner, DanConnection pDanConnection) throws Exception
	{
		return getExtremalesRechnungsDatum(pBewohner, " MIN", "RECG_GUELTIG_VON", pDanConnection);
	}

	/**
	 * Liefert das maximale <code>gueltigBis</code>-Datum der Rechnungen zum übergebenen Bewohner.
	 * @param pBewohner
	 * @param pDanConnection
	 * @return {@link DanDate} das maximale <code>gueltigBis</code>-Datum oder <code>null</code>, falls kein Bewohner
	 * @throws java.lang.Exception
	 * @see #getMinimalesRechnungsVonDatum(Bewohner, DanConnection)
	 */
	public static DanDate getMaximalesRechnungsBisDatum(Bewohner pBewohner, DanConnection pDanConnection) throws Exception
	{
		return getExtremalesRechnungsDatum(pBewohner, " MAX", "RECG_GUELTIG_BIS", pDanConnection);
	}

	private static DanDate getExtremalesRechnungsDatum(Bewohner pBewohner, String pFunktion, String pColumn, DanConnection pDanConnection) throws Exception
	{
		// A null resident returns null without a query; otherwise the filter is the resident's
		// RECG_PERSCLIENT_ID.
		if (pBewohner == null)
		{
			return null;
		}
		
		return getExtremalesRechnungsDatum(pDanConnection.getDatabaseFormatter().formatWhereLong("RECG_PERSCLIENT_ID", pBewohner.getId()), pFunktion, pColumn, pDanConnection);
	}

	/**
	 * Führt die Abfrage des extremalen Datums einer Rechnungsspalte zu einer Where-Bedingung aus.
	 * @param pWhere - Where-Bedingung, z.B. mit BusinessObjectUtil.getFormat().formatWhereX erzeugt
	 * @param pFunktion - " MAX" oder z.B. " MIN"
	 * @param pColumn - Datumsspalte der Rechnungen
	 * @param pDanConnection
	 * @return {@link DanDate} das extremale Datum der Spalte oder <code>null</code>, falls keine Rechnung
	 * @throws java.lang.Exception
	 * @see #getMaximalesRechnungsBisDatum(Bewohner, DanConnection)
	 */
	public static DanDate getExtremalesRechnungsDatum(String pWhere, String pFunktion, String pColumn, DanConnection pDanConnection) throws Exception
	{
		DanResultSet danResultSet = null;
		
		String lColumn = pColumn;
		
		// pFunktion and pColumn are concatenated into the SQL unchanged, for example "
		// MIN(RECG_GUELTIG_VON) AS RECG_GUELTIG_VON".
		String queryString =
			" SELECT " + pFunktion + "(" + lColumn + ")  " +
			" AS " + lColumn + " FROM " + "RECHNUNGEN" +
			" WHERE " + pWhere;
		
		danResultSet = pDanConnection.executeQuery(queryString);

		try
		{
			danResultSet.next();
	        
	        // With no matching invoice the aggregate is null and so is the returned date; the
	        // result set is closed in every case.
	        DanDate date = danResultSet.getDateNull(lColumn);
	        
			return date;
		}
		catch (SQLException ex)
		{
			throw pDanConnection.buildDanSqlException(ex, queryString);
		}
		finally
		{
			danResultSet.close();
		}
	}

	/**
	 * Liefert die Rechnungshistorie zu einer Person als Empfänger.
	 * Inkl. Bewohner, FiBu-Übergabe und DTA-Übergabe.
	 * @param empfaengerId
	 * @return Liste von Rechnung-Objekten
	 * @throws Exception
	 */
	public static ArrayList queryRechnungsHistorie(Long empfaengerId) throws Exception
	{
		String recgAlias = getTableDescription(Rechnung.class).getAlias();
		
		QueryDefinition rechnungQuery = new QueryDefinition(Rechnung.class);
		
		QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
		QueryDefinition fibuUbergabeQuery = new QueryDefinition(FibuUebergabe.class);
		QueryDefinition dtauQuery = new QueryDefinition(DTA_Uebergabe.class);
		
		rechnungQuery.addJoinQuery("RECG_PERSCLIENT_ID", bewohnerQuery);
		rechnungQuery.addJoinQuery("RECG_FIUE_ID", fibuUbergabeQuery);
		rechnungQuery.addJoinQuery("RECG_DTAU_ID", dtauQuery);
		
		bewohnerQuery.addWantedColumn("PERS_VORNAME");
		bewohnerQuery.addWantedColumn("PERS_NACHNAME");
		bewohnerQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		
		// Lists every invoice sent to this recipient, across all mandants and without date or
		// cancellation filter.
		String whereClause = recgAlias + "." + "RECG_EMPFAENGER_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(empfaengerId);
		
		rechnungQuery.setWhereClause(whereClause);
		
		return rechnungQuery.executeQuery();
	}

	/**
	 * Liefert die Rechnungen eines gegebenen Bewohners an einen Empfänger, die zu einem bestimmten Kostentraeger
	 * im Zeitraum gelten.
	 * @param pEmpfaengerId
	 * @param pKostentraegerArt
	 * @param pBewohner
	 * @param pVon 
	 * @param pBis
	 * @return Liste von Rechnung-Objekten
	 * @throws Exception
	 */
	public static ArrayList<Rechnung> queryRechnungenFuerAbrechnungsvergleich(
			Long pEmpfaengerId, 
			KostentraegerArt pKostentraegerArt, 
			Bewohner pBewohner,
			DanDate pVon, 
			DanDate pBis) throws Exception
	{
		TableDescription lTable = getTableDescription(Rechnung.class);
		
		String recgAlias = getTableDescription(Rechnung.class).getAlias();
		
		QueryDefinition rechnungQuery = new QueryDefinition(Rechnung.class);
		
		QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
		QueryDefinition fibuUbergabeQuery = new QueryDefinition(FibuUebergabe.class);
		QueryDefinition dtauQuery = new QueryDefinition(DTA_Uebergabe.class);
		
		rechnungQuery.addJoinQuery("RECG_PERSCLIENT_ID", bewohnerQuery);
		rechnungQuery.addJoinQuery("RECG_FIUE_ID", fibuUbergabeQuery);
		rechnungQuery.addJoinQuery("RECG_DTAU_ID", dtauQuery);
		
		bewohnerQuery.addWantedColumn("PERS_VORNAME");
		bewohnerQuery.addWantedColumn("PERS_NACHNAME");
		bewohnerQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		
		// Both gueltigVon and gueltigBis are tested against pVon..pBis, so the whole validity
		// period of an invoice must lie within the range.
		String whereClause = recgAlias + "." + "RECG_EMPFAENGER_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(pEmpfaengerId) + 
			" AND " + recgAlias + "." + "RECG_PERSCLIENT_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(pBewohner.getId()) +
			" AND " + BusinessObjectUtil.getFormat().formatWhereString(lTable.getColumn("RECG_KOSTENTRAEGER"), (String) pKostentraegerArt.getDatabaseTag()) +
			" AND " + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween("RECG_GUELTIG_VON", pVon, pBis, false, true) + 
			" AND " + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween("RECG_GUELTIG_BIS", pVon, pBis, false, true);
		
		rechnungQuery.setWhereClause(whereClause);
		
		return rechnungQuery.executeQuery();
	}

	/**
	 * Liefert die offenen Rechnungen zu einer Person als Empfänger ab einem Rechnungsdatum.
	 * @param empfaengerId
	 * @param abDatum
	 * @return sortierte Liste von Rechnung-Objekten
	 * @throws Exception
	 */
	public static ArrayList queryOffeneRechnungen(Long empfaengerId, DanDate abDatum) throws Exception
	{
		// Returns numbered invoices of the recipient from abDatum on that are not fully paid, each
		// with nichtBezahlterBetrag set, sorted with compareTo.
		String GEZAHLTER_BETRAG = "GEZAHLTER_BETRAG";
		
		DanResultSet danResultSet = null;
		
		Rechnung rechnung = null;
		
		ArrayList table = new ArrayList();

		DanConnection danConnection = Application.getInstance().getDanConnection();
		DatabaseFormatter format = BusinessObjectUtil.getFormat();

		ColumnDescription summeColumn = getTableDescription(Rechnung.class).getColumn("RECG_GESAMT_SUMME");

		// Payments are signed by ZAHL_SOLL_HABEN_KZ: flag 0 adds the amount and flag 1 subtracts
		// it. For example, 30 with flag 0 and 10 with flag 1 give 20.
		String gezahlterBetragString = " SUM ( ZAHL_BETRAG * ( 1 - 2 * ZAHL_SOLL_HABEN_KZ ))";
		
		String whereClause = "RECG_EMPFAENGER_ID" + " = " + format.formatLong(empfaengerId) + 
			" AND " + "RECG_DATUM" + " >= " + format.formatDate(abDatum) +
            " AND " + "RECG_NUMMER" + " IS NOT NULL ";

		// The first part groups uncancelled payments per invoice and payment currency and keeps
		// groups whose total differs from the paid sum. The UNION adds invoices without any
		// uncancelled payment, with 0 as currency and paid amount.
		String queryString =
			" SELECT " +
		    "RECG_ID" + " ," +
		    "RECG_ART" + " ," +
		    "RECG_NUMMER" + " ," +
		    "RECG_DATUM" + " ," +
		    "RECG_PERSCLIENT_ID" + " ," +
		    "GUTSCHRIFT_FUER_ID" + " ," +
		    "RECG_WAEH_ID" + " ," +
		    "RECG_GESAMT_SUMME" + " ," +
		    "ZAHL_WAEH_ID" + " ," +
		    gezahlterBetragString + " AS " + GEZAHLTER_BETRAG +
			" FROM " + 
				"RECHNUNGEN" + ", " + "ZAHLUNGEN" + 
			" WHERE " + 
				// Verknüpfung zur Zahlung
				"ZAHL_RECG_ID" + " = " + "RECG_ID" +
				" AND " + whereClause + 
				" AND " + format.formatWhereBoolean("ZAHL_STORNIERT_KZ", Boolean.FALSE) +
			" GROUP BY " +
				"RECG_ID" + 
				" ," + "RECG_ART" + 
				" ," + "RECG_NUMMER" + 
				" ," + "RECG_DATUM" + 
				" ," + "RECG_PERSCLIENT_ID" + 
				" ," + "GUTSCHRIFT_FUER_ID" + 
				" ," + "RECG_WAEH_ID" + 
				" ," + "RECG_GESAMT_SUMME" + 
				" ," + "ZAHL_WAEH_ID" +
			" HAVING " +
				// Rechnungen, die nicht vollständig beglichen sind
				"( " + "RECG_GESAMT_SUMME" + " - " + gezahlterBetragString + " ) != 0 " +

			// Rechnungen ganz ohne nicht stornierte Zahlungen
			" UNION " +
			" SELECT " + 
				"RECG_ID" + " ," +
				"RECG_ART" + " ," +
				"RECG_NUMMER" + " ," +
				"RECG_DATUM" + " ," +
				"RECG_PERSCLIENT_ID" + " ," +
				"GUTSCHRIFT_FUER_ID" + " ," +
				"RECG_WAEH_ID" + " ," +
				"RECG_GESAMT_SUMME" + " , 0  , 0 " +
			" FROM " + 
				"RECHNUNGEN" + 
			" WHERE " + 
				whereClause +
			" AND " +
					 " NOT " + " EXISTS " + 
					 " ( " +
					 " SELECT " +
					 " 1 " +
					 " FROM " + "ZAHLUNGEN" + 
	 				 " WHERE " + 
					 // Verknüpfung zur Zahlung
					 	"ZAHL_RECG_ID" + " = " + "RECG_ID" +
					 " AND " + format.formatWhereBoolean("ZAHL_STORNIERT_KZ", Boolean.FALSE) +
					 " )";
		danResultSet = danConnection.executeQuery(queryString);

		try
		{
			Long zahlWaehId = null;
			Money gezahlterBetrag = null;
			
			Long gutschriftFuerRechnungId = null;
			
			while (danResultSet.next())
			{
				rechnung = new Rechnung();

				// Each row builds a fresh Rechnung with only the selected columns. The cancelled
				// invoice is represented by an id-only object.
				rechnung.setId(danResultSet.getLongNotNull("RECG_ID"));
				rechnung.setRechnungsArt(danResultSet.getStringNotNull("RECG_ART"));
				rechnung.setNummer(danResultSet.getLongNull("RECG_NUMMER"));
				rechnung.setDatum(danResultSet.getDateNotNull("RECG_DATUM"));

				Long bewohnerId = danResultSet.getLongNull("RECG_PERSCLIENT_ID");

				if (bewohnerId != null)
				{
					rechnung.setBewohner(Bewohner.getBewohnerShort(bewohnerId));
				}
				
				gutschriftFuerRechnungId = danResultSet.getLongNull("GUTSCHRIFT_FUER_ID");
				
				if (gutschriftFuerRechnungId != null)
				{
					rechnung.setGutschriftFuerRechnung(new Rechnung(gutschriftFuerRechnungId));
				}
				
				rechnung.setGesamtSumme(danResultSet.getMoney(summeColumn, ""));
				
				rechnung.setNummer(danResultSet.getLongNull("RECG_NUMMER"));

				zahlWaehId = danResultSet.getLongNotNull("ZAHL_WAEH_ID");
				// The paid amount carries the payment's own currency, read from ZAHL_WAEH_ID.
				gezahlterBetrag = new Money(danResultSet.getBigDecimalNotNullForMoney(GEZAHLTER_BETRAG), danConnection.getWaehrung(zahlWaehId));

				// With nothing paid, the whole total is outstanding; otherwise the paid sum is
				// subtracted.
				if (gezahlterBetrag.isNull())
				{
					rechnung.setNichtBezahlterBetrag(rechnung.getGesamtSumme());
				}
				else
				{
					rechnung.setNichtBezahlterBetrag(rechnung.getGesamtSumme().subtract(gezahlterBetrag));
				}
				
				boolean gefunden = false;
				
				// An invoice that already appeared in another payment-currency group is merged
				// into the first entry instead of being listed twice.
				for (int i = 0; i < table.size(); i++)
				{
					Rechnung oldRechnung = (Rechnung) table.get(i);
					
					if (oldRechnung.getId().equals(rechnung.getId()))
					{
						// Each row's unpaid amount contains the invoice total, so the total is
						// taken off once after adding, e.g. total 100 with payments of 30 and 20
						// in two currencies gives 70 + 80 - 100 = 50.
						Money summe = rechnung.getNichtBezahlterBetrag().add(oldRechnung.getNichtBezahlterBetrag()).subtract(rechnung.getGesamtSumme());
						oldRechnung.setNichtBezahlterBetrag(summe);
						gefunden = true;
						break;
					}
				}
				
				if (! gefunden)
				{
					table.add(rechnung);
				}
			}
			
			Collections.sort(table);
			
			return table;
		}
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
	 * 
	 * @param pSammelrechnungen
	 * @return HashMap - Key: {@link Rechnung}, Value: {@link HashSet} von {@link Bewohner}n, die auf der jeweiligen Sammelrechnung aufgeführt sind.
	 * @throws java.lang.Exception
	 */
	public static HashMap<Rechnung, HashSet<Bewohner>> ermittleBewohnerZuSammelrechnungen(ArrayList<Rechnung> pSammelrechnungen) throws Exception
	{
		// Loads every position of the given invoices in one query and groups the positions'
		// residents by the invoice each position points to. An empty input returns an empty map
		// without a query.
		HashMap<Rechnung, HashSet<Bewohner>> lReturn = new HashMap<Rechnung, HashSet<Bewohner>>();
		
		if (pSammelrechnungen.isEmpty())
		{
			return lReturn;
		}

		DanConnection lDanConnection = Application.getDanConnectionWhenInstance();

		QueryDefinition lQueryRechPositionen = new QueryDefinition(RechnungsPosition.class);
		ArrayList<RechnungsPosition> lAllePositionen = lQueryRechPositionen.executeQuery(lDanConnection, "REPO_RECG_ID", pSammelrechnungen);

		for (RechnungsPosition lPos : lAllePositionen)
		{
			Rechnung lRechnung = lPos.getRechnung();

			HashSet<Bewohner> lBewohnerListeZuRechnung = lReturn.get(lRechnung);

			if (lBewohnerListeZuRechnung == null)
			{
				lBewohnerListeZuRechnung = new HashSet<Bewohner>();
				lReturn.put(lRechnung, lBewohnerListeZuRechnung);
			}

			lBewohnerListeZuRechnung.add(lPos.getBewohner());
		}

		return lReturn;
	}


	/**
	 * Setzt zu den angegebenen vollständigen Sammelrechnungen die Liste der Bewohner, die jeweils auf der Sammelrechnung geführt werden.
	 * @param pSammelrechnungen
	 * @throws java.lang.Exception
	 */
	public static void setBewohnerListeFuerSammelrechnungen(ArrayList<Rechnung> pSammelrechnungen) throws Exception
	{
		HashMap<Rechnung, HashSet<Bewohner>> lRechnungBewohnerMap = ermittleBewohnerZuSammelrechnungen(pSammelrechnungen);
		
		for (Rechnung lSammelrechnung : pSammelrechnungen)
		{
			// Each collective invoice gets its own list copied from the set, so the order of
			// residents follows the set's iteration.
			lSammelrechnung.setBewohnerListe(new ArrayList<Bewohner>(lRechnungBewohnerMap.get(lSammelrechnung)));
		}
	}

	/**
	 * Gibt zu einer stornierten Rechnung die Stornorechnung zurück.
	 * @param stornierteRechnungId
	 * @return Gutschrift-Rechnung
	 * @throws Exception
	 */
	public static Rechnung getStornoRechnung(Long stornierteRechnungId) throws Exception
	{
		String alias = getTableDescription(Rechnung.class).getAlias();
		
		// Finds credit notes whose GUTSCHRIFT_FUER_ID names the cancelled invoice and returns the
		// first found, or null.
		String whereClause = alias + "." + "GUTSCHRIFT_FUER_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(stornierteRechnungId); 

		ArrayList rechnungen = queryRechnungenMitEmpfaengern(whereClause, "", Application.getInstance().getDanConnection());
		
		if (rechnungen.isEmpty())
		{
			return null;
		}
		
		return (Rechnung) rechnungen.get(0);
	}
	
	public static Rechnung getRechnungMitEmpfaenger(Long pRechnungsID) throws Exception
	{
		String alias = getTableDescription(Rechnung.class).getAlias();
		
		// Loads one invoice by id together with resident and recipient, or returns null when the
		// id does not exist.
		String whereClause = alias + "." + "RECG_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(pRechnungsID); 

		ArrayList rechnungen = queryRechnungenMitEmpfaengern(whereClause, "", Application.getInstance().getDanConnection());
		
		if (rechnungen.isEmpty())
		{
			return null;
		}
		
		return (Rechnung) rechnungen.get(0);
	}

	/**
	 * Gibt zu einer Rechnungsposition die Rechnung zurück.
	 * @param pRechnungsPositionId
	 * @return Rechnung
	 * @throws Exception
	 */
	public static Rechnung getRechnung(Long pRechnungsPositionId) throws Exception
	{
		QueryDefinition repoQuery = new QueryDefinition(RechnungsPosition.class);
		QueryDefinition recgQuery = new QueryDefinition(Rechnung.class);
		
		// Loads the position with its invoice joined and returns that invoice, or null when no
		// position has this id.
		repoQuery.addJoinQuery("REPO_RECG_ID", recgQuery);
		
		repoQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("REPO_ID", pRechnungsPositionId));
		
		ArrayList liste = repoQuery.executeQuery();
		
		if (liste.isEmpty())
		{
			return null;
		}
		
		return ((RechnungsPosition)liste.get(0)).getRechnung();
	}
	
	/**
	 * Gibt aus der Tabelle RechnungsEinstellungen das Zahlungsziel nach Person bzw. Kostenträgerart für die Rechnung zurück.
	 * @return Zahlungsziel (anzahl Tage) oder null.
	 * @throws Exception
	 */
	public Long getZahlungsziel() throws Exception
	{
		return getZahlungsziel(null);
	}
	
	/**
	 * Gibt aus der Tabelle RechnungsEinstellungen das Zahlungsziel nach Person bzw. Kostenträgerart für die Rechnung zurück.
	 * Ist ein Zahlungsziel-Cache gesetzt, wird das Zahlungsziel aus diesem geliefert.
	 * @return Zahlungsziel (anzahl Tage) oder null.
	 * @throws Exception
	 */
	public Long getZahlungsziel(RechnungQueryCache pCache) throws Exception
	{
		Person empfaenger = getEmpfaenger();
		
		// An original recipient, set for invoice copies, takes precedence over the stored
		// recipient for the lookup.
		if (getOriginalEmpfaenger() != null)
		{
			empfaenger = getOriginalEmpfaenger();
		}
		
		// A set cache answers directly and the lookup below with pCache is skipped.
		if (iZahlungszielCache != null)
		{
			return iZahlungszielCache.get(this);
		}
		
		return RechnungsEinstellung.getZahlungsziel(empfaenger, getBewohnerNICHTSammelrechnung(), getKostentraegerArt(), pCache);
	}
	
	/**
	 * Setzt den Cache, aus dem das Zahlungsziel statt über eine Datenbankabfrage ermittelt wird.
	 * @param pZahlungszielCache
	 */
	public void setZahlungszielCache(RechnungsEinstellung.ZahlungszielCache pZahlungszielCache)
	{
		iZahlungszielCache = pZahlungszielCache;
	}
	
	/**
	 * Zahlungsziel (aus der Tabelle RechnungsEinstellungen nach Person bzw. Kostenträgerart) für die Rechnung 
	 * @return Zahlungsziel (Datum) oder null.
	 * @throws Exception
	 */
	public DanDate getZahlungszielDatum(RechnungQueryCache pCache) throws Exception
	{
		return getZahlungszielDatum(false, pCache);
	}
	
	/**
	 * Zahlungsziel (aus der Tabelle RechnungsEinstellungen nach Person bzw. Kostenträgerart) für die Rechnung 
	 * @param pLastschrift ist true, wenn Lastschrift akzeptiert werden soll, false sonst
	 * @return Zahlungsziel (Datum) oder null.
	 * @throws Exception
	 */
	public DanDate getZahlungszielDatum(boolean pLastschrift) throws Exception
	{
		return getZahlungszielDatum(pLastschrift, null);
	}
	
	/**
	 * Zahlungsziel (aus der Tabelle RechnungsEinstellungen nach Person bzw. Kostenträgerart) für die Rechnung 
	 * @param pLastschrift ist true, wenn Lastschrift akzeptiert werden soll, false sonst
	 * @return Zahlungsziel (Datum) oder null.
	 * @throws Exception
	 */
	public DanDate getZahlungszielDatum(boolean pLastschrift, RechnungQueryCache pCache) throws Exception
	{
		// The target date is the invoice date plus the payment term, for example the 10th plus 14
		// days gives the 24th. It is null without a term, for a non-positive total, or when a
		// payer is set and pLastschrift is false.
		Long zahlungsziel = getZahlungsziel(pCache);
		
		// Kein Zieldatum ohne Zahlungsziel, bei Abbuchung ohne Lastschrift oder bei nicht positiver Summe
		if (zahlungsziel == null || getAbbuchenVon() != null && !pLastschrift || ! getGesamtSumme().isPositiv())
		{
			return null;
		}
		
		int anzahlTage = zahlungsziel.intValue(); 
		
		// The date is cloned before addDay so the invoice's own date stays unchanged.
		DanDate zielDatum = getDatum().clone();
		zielDatum.addDay(anzahlTage);
		
		return zielDatum;
	}

    /**
     * Diese Methode sucht alle Rechnungen eines Mandanten, deren Rechnungsdatum bis zum Stichtag reicht
     * und die noch nicht an die Fibu uebergeben sind, INKLUSIVE Stornorechnungen.
     */
    public static ArrayList<Rechnung> queryRechnungenFuerFibuUebergabe(Mandant pMandant, DanDate pBisStichtag)
        throws Exception
    {
        DatabaseFormatter lFormatter = BusinessObjectUtil.getFormat();
        QueryDefinition lRechnungenQuery = new QueryDefinition(Rechnung.class);

        // An overlap test with RECG_DATUM as both start and end and no lower bound means
        // RECG_DATUM up to the cutoff day, for this mandant and without a Fibu transfer.
        String lWhere = Validation.getWhereFuerUeberschneidungsPruefung(Rechnung.class,
                "RECG_DATUM", "RECG_DATUM", null, pBisStichtag, lFormatter, false, true) + " AND "
                + lFormatter.formatWhereLong("RECG_MAND_ID", pMandant) + " AND "
                + lFormatter.formatWhereLong("RECG_FIUE_ID", (Long) null);

        // Only the listed columns are requested, and the result is ordered by number.
        lRechnungenQuery.addWantedColumns(new ArrayList<>(Arrays.asList("RECG_DATUM",
        	"RECG_NUMMER", "RECG_GUELTIG_VON", "RECG_GUELTIG_BIS")));
        lRechnungenQuery.setWhereClause(lWhere);
        lRechnungenQuery.setOrderByClause(" ORDER BY RECG_NUMMER");

        return lRechnungenQuery.executeQuery();
    }

    @Override
    protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception
    {
    	// Version der Rechnung abhaengig von der Kostenaufteilung setzen
    	if (!this.isStornoRechnung())
    	{
    		KostenaufteilungID47370_GueltigVon lKostenaufteilungID47370_GueltigVon = new KostenaufteilungID47370_GueltigVon();
    		// Non-Storno invoices get VERSION_6 when the cost split is active at gueltigBis. They
    		// get VERSION_1 when a start date is configured but not yet reached, and keep their
    		// version when no start date exists.
    		if (lKostenaufteilungID47370_GueltigVon.isActive(this.getGueltigBis()))
    		{
    			this.setValue("RECG_VERSION", RechnungsVersion.VERSION_6);
    		}
    		else if (lKostenaufteilungID47370_GueltigVon.getGueltigVon() != null)
    		{
    			this.setValue("RECG_VERSION", RechnungsVersion.VERSION_1);
    		}
    	}

    	// An already settled invoice cannot be inserted; the error carries a fixed id in its
    	// message.
    	if (Boolean.TRUE.equals(this.getAusgeziffertKZ()))
    	{
    		throw new DanValidationException("Fehler ID82762. Bitte DAN-Support informieren.");
    	}

    	// preInsert runs after the version and settled checks and before the base insert.
    	preInsert();
    	return super.insert(pTransPara);
    }

    @Override
    protected void delete(final TransactionParameter transPara) throws Exception
    {
    	// Under the ambulant billing licence, an invoice with no stored number is deleted for real
    	// together with its ambulant data. Every other invoice is cancelled: a negated credit note
    	// is created and the credit-note counter is advanced.
    	boolean lAmbulant = DanAmbulant.isLicenceAmbulantAbrechnungValid();
		// The number is read through readFallsSpalteNull, so a partially loaded object is
		// completed before the decision.
		if (lAmbulant && ((Rechnung) this.readFallsSpalteNull()).getNummer() == null)
	    {
			DanNewFrameworkReference.getInstance().getAmAbrBridge().deleteOldDependentDataRechnung(transPara, this);
			super.delete(transPara);
	    }
		else
		{
			DanConnection danConnection = Application.getInstance().getDanConnection();
			StammdatenQueryHandler query = BusinessObjectUtil.getQueryHandler();
			StammdatenInsert insert = BusinessObjectUtil.getInsertHandler();

			// Bei Storno einer Rechnung muss geschaut werden, ob die Flag erste PK Rechnung bei anderer Rechnung gesetzt werden soll
			if (this.isErstePKRechnung())
			{
				this.setValue("RECG_ERSTE_PK_RECHNUNG_KZ", false);
				this.setOtherErstePKRechnung();
			}
	
			// Fails when the invoice is already cancelled or is itself a credit note. Otherwise
			// storniere cancels it and returns the cancellation time.
			DanDate timestamp = getStornoTimeStamp(transPara);
	
			// Bei CustomID5182 oder einem spaeteren Rechnungsdatum gilt das Rechnungsdatum als Gutschriftdatum
			if (( CustomID5182.isAktive() && timestamp != null) ||
				( timestamp != null && this.getDatum().isGreaterThan(timestamp)))
			{
				// With CustomID5182 active, or when the invoice date lies after the cancellation
				// time, the credit note is dated like the invoice. For example, an invoice dated
				// the 31st cancelled on the 20th gives a note dated the 31st.
				timestamp = this.getDatum();
			}
			
			// es wird ermittelt, ob der Mandant bereits Gutschriften angelegt hat oder ob nicht
			long gutschriftNr = getGutschriftNummer(danConnection);
		
			Rechnung gutschrift = createGutschrift(timestamp, gutschriftNr);
			// The counter is stored one higher after use: with a stored value of 57 this note gets
			// 57 and the mandant is saved with 58.
			gutschriftNr++;
		
			// The new taxes come back keyed by their old ids so createStornoPositionen can point
			// each copied position at its negated tax.
			HashMap steuernCache = createStornoSteuern(transPara, insert, gutschrift);
		
			HashMap lNeuePositionen = createStornoPositionen(danConnection, insert, gutschrift, steuernCache, transPara);
		
			// Outside ambulant billing, absences and care levels are copied to the credit note
			// here; under the licence the ambulant bridge builds the remaining data.
			if (!lAmbulant)
			{
				copyAbwesenheiten(transPara, query, insert, gutschrift);
				copyRechnungPflegestufen(transPara, insert, gutschrift);
			}
			else 
			{
				DanNewFrameworkReference.getInstance().getAmAbrBridge().createNewStornoRechnung(transPara, insert, this, gutschrift, lNeuePositionen);
			}
			
			// gueltige Gutschriftnummer und in der Mandantentabelle speichern
			if (danConnection.getCurrentMandant().isStandortMandant())
			{
				// A Standort mandant shares its main mandant's counter, so the next number is
				// saved on the main mandant, matching getGutschriftNummer.
				Mandant lMandant = danConnection.getCurrentMandant().getZuordnungStandortMandant().getHauptmandant();
				lMandant.setGutschriftStartNr(new Long(gutschriftNr));
				lMandant.setTimestamp(lMandant.update(null).getTimestamp());
			}
			else
			{
				danConnection.getCurrentMandant().setGutschriftStartNr(new Long(gutschriftNr));
				danConnection.getCurrentMandant().setTimestamp(danConnection.getCurrentMandant().update(null).getTimestamp());
			}
		}
    }

    /**
	 * Wenn diese Rechnung storniert wird muss eine andere Rechnung gefunden werden, in der die Flag erste PK Rechnung gesetzt werden muss
	 * 
	 * @throws Exception - wenn ein Fehler auftritt
	 */
	private void setOtherErstePKRechnung() throws Exception
	{
		// Aufnahmehistorie im Rechnungszeitraum ermitteln
		ArrayList<Aufnahmehistorie> lAufnahmehistorie = Aufnahmehistorie.queryAufnahmehistorie(this.getBewohnerIdNICHTSammelrechnung(), false, this.getGueltigVon(), this.getGueltigBis(), true);
		
		// Only full-inpatient admissions whose admission day falls inside this invoice's period
		// are considered.
		for (Aufnahmehistorie lAufnahme : lAufnahmehistorie)
		{
			// Wenn der Aufnahmetag im Rechnungszeitraum liegt und die Aufnahme vollstationaer ist
			if (ZeitPeriode.hatUeberschneidung(lAufnahme.getGueltigVon(), lAufnahme.getGueltigVon().getEndOfDay(), this.getGueltigVon(), this.getGueltigBis()) 
					&& PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(lAufnahme.getPflegeart().getTyp()))
			{
				// The search window runs from admission to month end, or to the discharge date
				// when the stay ends in the same month.
				DanDate lBis = lAufnahme.getGueltigVon().getMonatsende();
				if (lAufnahme.getGueltigBis() != null && DanDate.isGleicherMonat(lAufnahme.getGueltigVon(), lAufnahme.getGueltigBis()))
				{
					lBis = lAufnahme.getGueltigBis();
				}
				
				// The first matching invoice in that window is flagged and saved at once.
				Rechnung lErstePKRechnung = this.queryErstePKRechnung(lAufnahme.getGueltigVon(), lBis);
				if (lErstePKRechnung != null)
				{
					lErstePKRechnung.setValue("RECG_ERSTE_PK_RECHNUNG_KZ", true);
					lErstePKRechnung.save(null);
				}
			}
		}
	}
	
	/**
	 * Erste PK Rechnung im Monat suchen
	 * @param pVon - Beginn
	 * @param pBis - Ende
	 * @return erste PK Rechnung im Monat
	 * @throws Exception - Datenbankfehler
	 */
	private Rechnung queryErstePKRechnung(DanDate pVon, DanDate pBis) throws Exception 
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQueryDefinition = new QueryDefinition(Rechnung.class);
		// Candidates are uncancelled Pflegekasse invoices of type RECHNUNG for the same resident
		// and recipient, other than this one, overlapping the window, in number order.
		lQueryDefinition.setWhereClause(
					lFormat.formatWhereLong("RECG_PERSCLIENT_ID", this.getBewohnerIdNICHTSammelrechnung()) + " AND "
				+	lFormat.formatWhereNotLong("RECG_ID", this.getId()) + " AND "
				+	lFormat.formatWhereLong("RECG_EMPFAENGER_ID", this.getEmpfaenger()) + " AND "
				+	lFormat.formatWhereString(lQueryDefinition.getColumnDescription("RECG_KOSTENTRAEGER"), (String) KostentraegerArt.createPflegekasseKostentraegerArt().getDatabaseTag()) + " AND "
				+	lFormat.formatWhereBoolean("RECG_STORNIERT_KZ", false) + " AND "
				+ lFormat.formatWhereString(lQueryDefinition.getColumnDescription("RECG_ART"), RECHNUNG) + " AND "
				+   Validation.getWhereFuerUeberschneidungsPruefung(Rechnung.class, "RECG_GUELTIG_VON", "RECG_GUELTIG_BIS", pVon, pBis, lFormat, false, true));
		lQueryDefinition.setOrderByClause(" ORDER BY RECG_NUMMER");
		
		ArrayList<Rechnung> lExecuteQuery = lQueryDefinition.executeQuery();
		for (Rechnung lRechnung : lExecuteQuery)
		{
			ArrayList<RechnungsPosition> lPositionen = RechnungsPosition.queryPositionenFuerRechnungsReport(lRechnung.getId());
			// The first candidate that has an uncancelled position for a full-inpatient care flat
			// rate of the automatic-maximum list is returned; otherwise null.
			if (lPositionen.stream().anyMatch(p -> p.getLeistung().getPflegeart() != null &&
											 	PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(p.getLeistung().getPflegeart().getTyp())
												&& p.getLeistung().getLeistungstyp() != null
												&& Leistungstyp.getPflegepauchalenFuerAutomatischesMax().contains(p.getLeistung().getLeistungstyp())
												&& p.getStornoVon() == null))
			{
				return lRechnung;
			}
		}
		
		return null;
	}

	/**
     * Zifferung ausgebuchter Rechnung und korrespondierender Gutschrift im
     * System
     */
    public void ziffereMitStornoRechnungAus(Rechnung pStornoRechnung) throws Exception
    {
		if (pStornoRechnung == null)
		{
		    return;
		}
		// Only the credit note of this very invoice qualifies; its GUTSCHRIFT_FUER_ID must be set.
		// Already settled invoices and invoices with payments are left alone.
		if (!this.getId().equals(pStornoRechnung.getGutschriftFuerRechnung().getId()))
		{
		    return;
		}
		if (Boolean.TRUE.equals(this.getAusgeziffertKZ()))
		{
		    return;
		}
		ArrayList<Zahlung> lZahlungen = Zahlung.queryZahlungenFuerRechnung(this, false);
		if (!lZahlungen.isEmpty())
		{
		    return;
		}

		DanDate lAusgeziffertTimestamp = DanProgram.getActivatedProgram().getUhrHandler().getTime();
		String lAusgeziffertUser = Application.getDanConnectionWhenInstance().getCurrentUser().getHandzeichen();

		ArrayList<Rechnung> lRechnungenToSave = new ArrayList<>();
		ArrayList<TransactionParameter> lListTransPara = new ArrayList<>(lRechnungenToSave.size());

		// Both invoices get the same settlement time and user.
		this.setAusgeziffertKzTRUE(lAusgeziffertTimestamp, lAusgeziffertUser);
		lRechnungenToSave.add(this);
		// The invoice is saved with skipValidationStornierbar and keeps its last user and
		// timestamp, while the credit note uses default parameters.
		TransactionParameter lTransactionParameter = TransactionParameter.skipValidationStornierbar();
		TransactionParameter.keepLastUserTimestamp(lTransactionParameter);
		lListTransPara.add(lTransactionParameter);

		pStornoRechnung.setAusgeziffertKzTRUE(lAusgeziffertTimestamp, lAusgeziffertUser);
		lRechnungenToSave.add(pStornoRechnung);
		lListTransPara.add(null);

		// Both invoices are saved in one call together with their parameter lists.
		TransactionHandler.save(lRechnungenToSave, lListTransPara, null);
    }

    private DanDate getStornoTimeStamp(TransactionParameter transPara) throws DanRowValidationException, Exception
    {
    	DanDate timestamp = null;
    	
    	// Rechnung bereits storniert
    	if (getStorniert())
    	{
    		throw new DanRowValidationException(28, this);
    	}

    	// Stornierung einer Stornorechnung nicht moeglich
    	if (getRechnungsArt().equals(STORNO))
    	{
    		throw new DanRowValidationException(29, this);
    	}
    	
    	timestamp = storniere(transPara);
    	
    	return timestamp;
    }

    private long getGutschriftNummer(DanConnection danConnection)
    	throws Exception 
	{
		// es wird ermittelt, ob der Mandant bereits Gutschriften angelegt hat oder ob nicht
		long gutschriftNr = 1;
		// The mandant is refreshed first so the counter reflects numbers already taken by other
		// sessions.
		danConnection.refreshMandant();

		Mandant mandant = danConnection.getCurrentMandant();
		
		if (mandant.isStandortMandant()) 
		{
			mandant = mandant.getZuordnungStandortMandant().getHauptmandant();
		}

		// Without a stored counter, numbering starts at 1.
		if (mandant.getGutschriftStartNr() != null) 
		{
			gutschriftNr = mandant.getGutschriftStartNr();
		}

		return gutschriftNr;
	}
        
    private Rechnung createGutschrift(DanDate timestamp, long gutschriftNr) 
    	throws Exception 
	{
		Rechnung gutschrift = erzeugeGutschrift(this);
	
		gutschrift.setNummer(new Long(gutschriftNr));
		gutschrift.setDatum(timestamp);
		// The credit note is inserted immediately so taxes and positions inserted afterwards can
		// reference it.
		gutschrift.setTransactionIdentification(gutschrift.insert(null));
	
		return gutschrift;
	}

    private HashMap createStornoSteuern(TransactionParameter transPara,
			StammdatenInsert insert, Rechnung gutschrift)
			throws Exception {

		HashMap steuernCache = new HashMap();
		ArrayList steuern = RechnungsSteuer.querySteuern(this);
		
		for (int i = 0; i < steuern.size(); i++) {
			RechnungsSteuer rechSteuer = (RechnungsSteuer) steuern.get(i);
			Long oldId = rechSteuer.getId();
			// The loaded tax objects themselves are pointed at the credit note, negated and
			// inserted as new rows, stamped with the current time and user.
			rechSteuer.setRechnung(gutschrift);
	
			// convert Positive to Negative and vise versa
			rechSteuer.setGesamtSumme(rechSteuer.getGesamtSumme().negate());
			rechSteuer.setNettoSumme(rechSteuer.getNettoSumme().negate());
			rechSteuer.setErfasstAm(DanProgram.getActivatedProgram().getUhrHandler().getTime());
			rechSteuer.setErfasstVon(DanProgram.getActivatedProgram().getDatabaseDataHandler().getCurrentUser().getHandzeichen());

			rechSteuer.setTransactionIdentification(insert.insertTable(rechSteuer, transPara));
	
			// Keyed by the old tax id so each copied position can find its replacement tax.
			steuernCache.put(oldId, rechSteuer);
		}
	
		return steuernCache;
	}
	
    /**
     * Methode erzeugt die Stornopositionen
     * 
     * @param pDanConnection - Datenbankverbindung
     * @param pInsert - Insert-Handler
     * @param pGutschrift - Gutschrift, der die Positionen zugeordnet werden
     * @param pSteuernCache - Steuern der Gutschrift, nach alter Steuer-ID
     * @param pTransPara - Transaktionparameter
     * @return positionenCache;
     * @throws Exception - falls Fehler
     */
    private HashMap createStornoPositionen(final DanConnection pDanConnection, final StammdatenInsert pInsert, final Rechnung pGutschrift,
	    final HashMap pSteuernCache, final TransactionParameter pTransPara) throws Exception 
    {
		boolean lAmbulant = DanAmbulant.isLicenceAmbulantAbrechnungValid();

    	HashMap<Long, RechnungsPosition> positionenCache = new HashMap<>();
		ArrayList positionen = RechnungsPosition.queryRechnungsPositionenMitLeistungen(this.getId(), pDanConnection);
	
		// Verwahrgeld
		ArrayList verwahrgeldPositionen = new ArrayList(positionen.size());
		
		// Budget
		ArrayList<BudgetPosition> lBudgetPositionen = BudgetPosition.queryPositionen(positionen);
		// Existing budget positions switch to the per-position insert path, so the cache is filled
		// for the budget reversals below.
		lAmbulant = (lAmbulant) ? true : !lBudgetPositionen.isEmpty();
		for (int i=0; i < positionen.size(); i++) 
		{
			RechnungsPosition position = (RechnungsPosition)positionen.get(i);
			Long oldId = position.getId();
			
			// reset the position so that it can be recognized as a new object from now on
			position.setTransactionIdentification(null);
			// Clearing the transaction id and capture data lets the loaded position be inserted as
			// a new row for the credit note.
			position.setErfasstAm(null);
			position.setErfasstVon(null);
			
			// set the FK onto the new parent
			position.setRechnung(pGutschrift);
	
			// convert Positions Positive to Negative and vise versa
			position.setBetrag(position.getBetrag().negate());
			
			Money zuzahlung = position.getZuzahlung();
			if (zuzahlung != null) 
			{
				position.setZuzahlung(zuzahlung.negate());
			}
			position.setGesamtSumme(position.getGesamtSumme().negate());
			position.setInLeistungsplanungAnzeigen(Boolean.FALSE);
	
			// copy the steuer for the position
			RechnungsSteuer oldSteuer = position.getRechnungsSteuer();
			// The tax is swapped for its negated copy from the cache; a tax id missing from the
			// cache yields null.
			if (oldSteuer != null) 
			{
				position.setRechnungsSteuer((RechnungsSteuer)pSteuernCache.get(oldSteuer.getId()));
			}
	
			// fuer alle Verwahrgeld-Positionen wird eine Buchung in der Kasse angelegt,
			// diese wird nicht in die Positionsliste aufgenommen
			boolean lVerwahrgeld = false;
			
			// For Verwahrgeld and Verwahrgeld-Ausgleich services, a cash-box booking is built.
			// When one exists, the position leaves the list and i-- compensates the shift.
			if (Leistungstyp.createTypVerwahrgeld()
				.equals(position.getLeistung().getLeistungstyp())
				||
					
				Leistungstyp.createTypVerwahrgeldAusgleich()
					.equals(position.getLeistung().getLeistungstyp())
					)
			{
				VerwahrgeldkassePosition lVerwahrgeldkassenPosition = 
					Abrechnung.erzeugeVerwahrgeldkassenPosition(position, pGutschrift, oldId);

				lVerwahrgeld = (lVerwahrgeldkassenPosition != null);
				if (lVerwahrgeld)
				{
					verwahrgeldPositionen.add(lVerwahrgeldkassenPosition);
					positionen.remove(position);
					i--;
				}
			}
			// Positions on this path are inserted one by one with SKIP_VALIDATION, on a clone of
			// pTransPara or a fresh parameter, and cached by old id.
			if (lAmbulant || lVerwahrgeld) 
			{
				TransactionParameter lTempPara = new TransactionParameter(1);
				if (pTransPara != null) 
				{
					lTempPara = (TransactionParameter)pTransPara.clone();
				}
				lTempPara.put("SKIP_VALIDATION", "SKIP_VALIDATION");
				
				position.setTransactionIdentification(position.insert(lTempPara));
				positionenCache.put(oldId, position);
			}
		}
		
		// Positionen, die nicht bereits einzeln gespeichert wurden, gesammelt persistieren
		if (!lAmbulant)
		{
			// Without ambulant billing or budget positions, the remaining positions are inserted
			// in one batch call.
			pInsert.insertRechnungspositionen(positionen);
		}
	
		// fuer alle Verwahrgeld-Positionen wird eine Buchung in der Kasse angelegt,
		for (int i=0; i < verwahrgeldPositionen.size(); i++) 
		{
			VerwahrgeldkassePosition vwPosition = (VerwahrgeldkassePosition)verwahrgeldPositionen.get(i);
	
			// Cash-box bookings are inserted after all positions, each with its booking text set
			// where needed.
			vwPosition.setzeGgfBuchungstext();
			vwPosition.insert(null);
		}
	
		// alle Budget-Positionen werden als Rueckgaengig-Positionen angelegt,
		if (!lBudgetPositionen.isEmpty())
		{
			for (BudgetPosition lPos : lBudgetPositionen)
			{
				// Each budget position gets a reversal with negated amount and days, the same
				// period, resident and budget, and a link to the copied position from the cache.
				BudgetPosition lPositionen_XI_45b = new BudgetPosition();
				lPositionen_XI_45b.setValue("BUPO_BETRAG", lPos.getBetrag().negate());
				lPositionen_XI_45b.setValue("BUPO_BEZEICHNUNG", lPos.getValue("BUPO_BEZEICHNUNG"));
				lPositionen_XI_45b.setValue("BUPO_GUELTIG_VON", lPos.getGueltigVon());
				lPositionen_XI_45b.setValue("BUPO_GUELTIG_BIS", lPos.getGueltigBis());
				lPositionen_XI_45b.setValue("BUPO_PERSCLIENT_ID", lPos.getBewohner());
				lPositionen_XI_45b.setValue("BUPO_CLBU_ID", lPos.getBewohnerBudget());
				Long lTage = lPos.getTage();
				if (lTage != null)
				{
					lPositionen_XI_45b.setValue("BUPO_TAGE", lTage * -1);
				}
				lPositionen_XI_45b.setValue("BUPO_REPO_ID", 
					positionenCache.get(lPos.getRechnungsPosition().getId()));		
				// An expiry date is set only when the reversal adds to the budget, i.e. a positive
				// amount or positive days, for example reversing a -40.00 booking gives +40.00.
				if (lPositionen_XI_45b.getBetrag().isPositiv() || (lTage != null && lTage > 0))
				{
					lPositionen_XI_45b.setValue("BUPO_VERFAELLT_AM", WBBudgetVerlaufHandler.getVerfallsDatum(lPositionen_XI_45b.getGueltigVon(), lPos.getBewohnerBudget().getBudget(), false));
				}
				lPositionen_XI_45b.save(null);
			}
		}
		
		return positionenCache;
    }

    private void copyAbwesenheiten(TransactionParameter transPara,
			StammdatenQueryHandler query, StammdatenInsert insert,
			Rechnung gutschrift) throws Exception {

		// Stored absences are re-pointed to the credit note and inserted again; a null result
		// copies nothing.
		ArrayList abwesenheiten = query.queryRechnungsAbwesenheiten(this.getId());
	
		if (abwesenheiten != null) {
			for (int i = 0; i < abwesenheiten.size(); i++) {
				RechnungsAbwesenheit abwesenheit = (RechnungsAbwesenheit) abwesenheiten.get(i);
				abwesenheit.setRechnung(gutschrift);
	
				insert.insertTable(abwesenheit, transPara);
			}
		}
	}

    private void copyRechnungPflegestufen(TransactionParameter pTransPara,
			StammdatenInsert pInsert, Rechnung pGutschrift) throws Exception {

		// Care-level rows are copied to the credit note in the same way as the absences.
		ArrayList lPflegestufen = RechnungPflegestufen.queryRechnungPflegestufen(this.getId());
	
		if (lPflegestufen != null) {
			for (int i = 0; i < lPflegestufen.size(); i++) {
				RechnungPflegestufen lStufe = (RechnungPflegestufen) lPflegestufen.get(i);
				lStufe.setRechnung(pGutschrift);
	
				pInsert.insertTable(lStufe, pTransPara);
			}
		}
	}

    public boolean isStornierenErlaubt()
    {
        // Cancelling requires modify rights for EXEC_ABRECHNUNGS_RECHNUNGEN_STORNIEREN.
        return Application.hasModifyRights(StatPflegeRechte.EXEC_ABRECHNUNGS_RECHNUNGEN_STORNIEREN);
    }

    public String getStornoObjectName()
    {
        return null;
    }

    public void setZuordnungen_Enwa_Repo(ArrayList<?> zuordnungen_Enwa_Repo)
    {
        iZuordnungen_Enwa_Repo = zuordnungen_Enwa_Repo;
    }

    public ArrayList<?> getZuordnungen_Enwa_Repo()
    {
        return iZuordnungen_Enwa_Repo;
    }
	public void setZuordnungen_Rezu_Repo(ArrayList<?> pZuordnungen_Rezu_Repo)	{iZuordnungen_Rezu_Repo = pZuordnungen_Rezu_Repo;}
	public ArrayList<?> getZuordnungen_Rezu_Repo()								{return iZuordnungen_Rezu_Repo;}
	// =========================================================================================================
	public String getAbrechnungscodeDTA(ArrayList<RechnungsPosition> pPositionen) throws Exception		
	{
		// With the ambulant program active, the bridge computes the code and the positions are not
		// examined here.
		if (DanAmbulant.isActive()) {
			return DanNewFrameworkReference.getInstance().getAmAbrBridge().getAbrechnungscode(this, pPositionen);
		}
		if (pPositionen != null)
		{
			DTA_StammdatenHandler lDTAHandler = new DTA_StammdatenHandler();
			Map<RechnungsPosition, List<BudgetPosition>> lMap = null;
			for (RechnungsPosition lPosition : pPositionen) {
				Leistung lLeistung = lPosition.getLeistung();
				// For SGB V, the first position whose service has a non-null billing code
				// determines the result.
				if (DTA_Verfahren.SGB_V.equals(lLeistung.getDTAVerfahren())) {
					String lAbrechnungscode = lPosition.getLeistung().getAbrechnungscode();
					if (lAbrechnungscode != null) {
						return lAbrechnungscode;
					}
					continue;
				}
				if (DTA_Verfahren.SGB_XI.equals(lLeistung.getDTAVerfahren())) {
					// The budget map is built once, on the first SGB XI position. Unsaved invoices
					// use the in-memory budget positions of each position; saved ones query them
					// for positions with an id.
					if (lMap == null) {
						ArrayList<BudgetPosition> lDTABudgetPositionen = new ArrayList<BudgetPosition>();
						if (getId() == null) {
							for (RechnungsPosition lPos : pPositionen) {
								if (lPos.getBudgetPosition() != null) {
									lDTABudgetPositionen.addAll(lPos.getBudgetPosition().stream().filter(lBupo -> (lPos.equals(lBupo.getRechnungsPosition()))).collect(Collectors.toList()));
								}
							}
						} else {
							ArrayList<RechnungsPosition> lCollect = pPositionen.stream().filter(pPosition -> pPosition.getId() != null).collect(Collectors.toCollection(ArrayList::new));
							if (!lCollect.isEmpty()) {
								lDTABudgetPositionen = BudgetPosition.queryPositionenForDTA(lCollect);
							}
						}
						lMap = lDTABudgetPositionen.stream().collect(Collectors.groupingBy(BudgetPosition::getRechnungsPosition));
					}
					// The first position for which ermittleLeistungsart yields a value decides;
					// with none found, null is returned.
					String lLeistungsart = lDTAHandler.ermittleLeistungsart(lPosition, lMap.get(lPosition), getGueltigBis());
					if (lLeistungsart != null) {
						return lLeistungsart;
					}
				}
			}
		}
		return null;
	}
	public void 										setRechnungsPflegestufen(ArrayList<RechnungPflegestufen> pRechnungPflegestufen_DTA)	{iRechnungPflegestufen_DTA = pRechnungPflegestufen_DTA;}
	public ArrayList<RechnungPflegestufen> 				getRechnungsPflegestufen()												{return iRechnungPflegestufen_DTA;}
	
	public void 										setPositionenMitAnteilen(ArrayList<RechnungsPosition> pPositionenMitAnteilen)	{iPositionenMitAnteilen_DTA = pPositionenMitAnteilen;}
	public ArrayList<RechnungsPosition> 				getPositionenMitAnteilen()												{return iPositionenMitAnteilen_DTA;}
	// =========================================================================================================

    public boolean isVersion2oderGroesser(KostenaufteilungID47370_GueltigVon pCache) {
        // Both checks compare the numeric tag of getVersion, so an unset version counts as
        // VERSION_1 unless the VERSION_6 rule applies.
        return getVersion(pCache).getDatabaseTag() >= RechnungsVersion.VERSION_2.getDatabaseTag();
    }
    
    public boolean isVersion5oderGroesser(KostenaufteilungID47370_GueltigVon pCache) {
        return getVersion(pCache).getDatabaseTag() >= RechnungsVersion.VERSION_5.getDatabaseTag();
    }
    
    public RechnungsVersion getVersion(KostenaufteilungID47370_GueltigVon pCache) {
        // Without a stored version, an unsaved invoice counts as VERSION_6 when the cost split is
        // active at gueltigBis, and any other invoice counts as VERSION_1.
        RechnungsVersion lValue = (RechnungsVersion) getValue("RECG_VERSION");
        if (lValue == null) {
            if (getId() == null) {
                if (pCache.isActive(getGueltigBis())) {
                    //bei noch nicht gespeicherten Rechnungen kann auch eine Version über lfnd. Nr. 6 möglich sein
                    return RechnungsVersion.VERSION_6;
                }
            }
            
            return RechnungsVersion.VERSION_1;
        } else {
            return lValue;
        }
    }
	
	public void setRechnungsInformationen(ArrayList<RechnungsInformation> pRechnungsInfoList) 
	{ 
		// The passed list itself is sorted in place: entries with a PK43 share first, then by
		// description.
		iRechnungsInfoList = pRechnungsInfoList;
		if (iRechnungsInfoList != null)
		{
			// sortieren der List (Pk43 first)
			iRechnungsInfoList.sort(DanUtil.comparingNullSafe(RechnungsInformation::getTypAnteilPK43,false)
					.thenComparing(DanUtil.comparingString(RechnungsInformation::getBezeichnung, true)));
		}
	}

	public ArrayList<RechnungsInformation> getRechnungsInformationen() { return iRechnungsInfoList; }
	
	public ArrayList<Money> findEigenanteileFromInfo(DanDate pMonat, Pflegeart pPflegeart, Bewohner pBewohner)
	{
		return findAnteileFromInfo(pMonat, pBewohner, "Einrichtungseinheitlicher Eigenanteil " +pPflegeart);
	}

	public ArrayList<Money> findAnteileFromInfo(DanDate pMonat, Bewohner pBewohner, String pBezeichnung)
	{
		// Collects the amounts of info entries for the resident whose period covers pMonat, with
		// gueltigBis extended to end of day, and whose description starts with pBezeichnung.
		ArrayList<Money> lAnteile = new ArrayList<Money>();
		
		if (iRechnungsInfoList != null && iRechnungsInfoList.size() > 0)
		{			
			Iterator<RechnungsInformation> lInfos = iRechnungsInfoList.iterator();
			while (lInfos.hasNext())
			{
				RechnungsInformation lInfo = (RechnungsInformation)lInfos.next();
				
				// Infos in dieser Rechnung, die zum gesuchten Bewohner gehören
				if (lInfo.getBewohner().equals(pBewohner))
				{
					// Matching by prefix lets findEigenanteileFromInfo find entries named after
					// the care type with any suffix.
					if (DanDate.liegtZwischen(pMonat, lInfo.getGueltigVon(), lInfo.getGueltigBis().getEndOfDay()) &&
							lInfo.getBezeichnung().startsWith(pBezeichnung))
					{
						lAnteile.add(lInfo.getBetrag());
					}
				}
			}
		}
		return lAnteile;
	}
	
	
	/**
	 * @param pZahlungen	ArrayList of Zahlung
	 * @return			saldo von dieser Rechnung
	 */
	public Money berechneSaldo(ArrayList<Zahlung> pZahlungen)
	{
		Money lSaldo = null;
		
		// A settled invoice starts from zero and an unsettled one from its total. For example,
		// 100.00 with a 10.00 Soll payment and a 30.00 Haben payment gives 80.00.
		if (Boolean.TRUE.equals(getAusgeziffertKZ()))
		{
			lSaldo = Money.createMoneyMitBetragNull();
		}
		else
		{
			lSaldo = getGesamtSumme();
		}
		assert (lSaldo != null) : "Das BusinessObject ist nicht vollständig geladen!";
		
		for (Zahlung lZahlung : pZahlungen)
		{
			// Only uncancelled, unsettled payments booked on this invoice's id change the balance;
			// Soll adds and Haben subtracts.
			if (lZahlung.getStorniert() == false)
			{
				if (lZahlung.getRechnungsId().equals(getId()))
				{
					if (!Boolean.TRUE.equals(lZahlung.getAusgeziffertKZ()))
					{
						if (lZahlung.isSollKontoseite())
						{
							lSaldo = lSaldo.add(lZahlung.getBetrag());
						}
						else
						{
							lSaldo = lSaldo.subtract(lZahlung.getBetrag());
						}
					}
				}
			}
		}
		
		return lSaldo;
	}
	
	/** Hier kommt immer die Lastschrift-Fälligkeit zurück.
	 */	
	public DanDate getFaelligkeit() throws Exception 
	{ 
		// Passing true means a set payer does not suppress the date.
		return getZahlungszielDatum(true, null); 
	}

	/**
	 * The invoice wraps itself in a one-element list.
	 */
	public ArrayList<Rechnung> getRechnungen()		{return DanUtil.createArrayList(new Rechnung[]{this});}

	public Boolean getAusgeziffertKZ()				{return (Boolean) getValue("RECG_AUSGEZIFFERT_KZ");}
	public String getAusgeziffertVon()				{return (String) getValue("RECG_AUSGEZIFFERT_VON");}
	public DanDate getAusgeziffertAm()				{return (DanDate) getValue("RECG_AUSGEZIFFERT_AM");}

	public void setAusgeziffertKZ(Boolean pAusgeziffertKZ)	{setValue("RECG_AUSGEZIFFERT_KZ", pAusgeziffertKZ);}
	public void setAusgeziffertVon(String pHandzeichen)	{setValue("RECG_AUSGEZIFFERT_VON", pHandzeichen);}
	public void setAusgeziffertAm(DanDate pDate)		{setValue("RECG_AUSGEZIFFERT_AM", pDate);}

	
	public static boolean isV2RechnungVorhanden(Mandant pMandant) throws Exception
	{

		// True when the mandant has any invoice of version 2 or later.
		return Validation.rowExists("RECHNUNGEN", 
				BusinessObjectUtil.getFormat().formatWhereLong("RECG_MAND_ID", pMandant)
				+ " AND " +
				"RECG_VERSION" + " >= " + RechnungsVersion.VERSION_2.getDatabaseTag());
	}

	/** Wonach der Zeitraum einer Rechnungsauswahl gilt: nach dem Rechnungsdatum oder dem abgerechneten Zeitraum */
	public enum RECHNUNG_FILTER {
		/**
		 * Chooses whether buildWhereFilterZeitraum tests the invoice date or the billed period;
		 * toString returns the display text.
		 */
		RECHNUNGSDATUM("Rechnungsdatum"),
		ABRECHNUNGSZEITRAUM("Abrechnungszeitraum");

		private final String iText;

		RECHNUNG_FILTER(String pText) {
			iText = pText;
		}

		@Override
		public String toString() {
			return iText;
		}
	}

	/**
	 * Sorts by carrier-type display text, then recipient last name, then first name. Carrier type
	 * and recipient must be set on both invoices.
	 */
	public static class KostentraegerComparator implements Comparator<Rechnung>{
		@Override
		public int compare(Rechnung pRechnung1, Rechnung pRechnung2) {
			int lCompareResult;
			//compare kostentraegerArt first
			lCompareResult = DanUtil.compareTo(pRechnung1.getKostentraegerArt().getDisplayText(), pRechnung2.getKostentraegerArt().getDisplayText(), false);
			if (lCompareResult != 0){
				return lCompareResult;
			}
			
			//compare nachname then
			lCompareResult = DanUtil.compareString(pRechnung1.getEmpfaenger().getNachname(), pRechnung2.getEmpfaenger().getNachname(), false);
			if (lCompareResult != 0){
				return lCompareResult;
			}
			
			//compare vorname then
			return DanUtil.compareString(pRechnung1.getEmpfaenger().getVorname(), pRechnung2.getEmpfaenger().getVorname(), false);
		}
	}

	// ErfasstAmVon
	public void setErfasstAm(DanDate pErfassungszeitpunkt)
	{
		// The capture columns implement ErfasstAmVon and are mandatory for the "Ambulant" program
		// group.
		setValue("RECG_ERFASST_AM", pErfassungszeitpunkt);
	}
	
	public DanDate getErfasstAm()
	{
		return (DanDate) getValue("RECG_ERFASST_AM");
	}

	
	public void setErfasstVon(String pErfasser)
	{
		setValue("RECG_ERFASST_VON", pErfasser);
	}
	
	public String getErfasstVon()
	{
		return (String) getValue("RECG_ERFASST_VON");
	}
	
	@Override
	public Number getStand() {
		return null;
	}

	public Ampel getAmpelArchiv() {
		return null;
	}
	
	public boolean isErstePKRechnung()
	{
		// Only a stored TRUE counts, so an unset flag reads as false.
		return Boolean.TRUE.equals(getValue("RECG_ERSTE_PK_RECHNUNG_KZ"));
	}
	
	public boolean is132gSGBV()
	{
		return is132gSGBV(null);
	}
	
	public boolean is132gSGBV(DanDate pInMonat)
	{
		// Looks at held positions only, which must be set. With pInMonat, only uncancelled 132g
		// SGB V positions starting by that month's end count.
		return getRechnungsPositionen().stream()
			.anyMatch(pPosition -> 
				Leistungstyp.createTyp132gSGBV().equals(pPosition.getLeistung().getLeistungstyp())
				&& pPosition.getStornoVon() == null
				&& (pInMonat == null || pPosition.getGueltigVon().isSmallerThanOrEqualTo(pInMonat.getMonatsende())));
	}
	
	public DanDate get132gSGBVFruehstesGueltigVon()
	{
		// Returns the earliest start among held 132g SGB V positions. At least one must exist, or
		// Optional.get throws NoSuchElementException.
		return getRechnungsPositionen().stream()
			.filter(pPosition -> Leistungstyp.createTyp132gSGBV().equals(pPosition.getLeistung().getLeistungstyp()))
			.map(RechnungsPosition::getGueltigVon)
			.sorted()
			.findFirst()
			.get();
	}
	
	public boolean isOtherErste132gSGBVRechnungInDB() throws Exception
	{
		// Checks the database for another uncancelled invoice of the resident up to that month's
		// end that holds an uncancelled 132g SGB V position of the current mandant's services.
		DanDate lFruehestsGueltigVon = get132gSGBVFruehstesGueltigVon();
		
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		
		return Validation.rowExists("RECHNUNGEN",
				lFormat.formatWhereLong("RECG_PERSCLIENT_ID", getBewohnerIdNICHTSammelrechnung())
				+ " AND " + lFormat.formatWhereBoolean("RECG_STORNIERT_KZ", Boolean.FALSE)
				+ (getId() == null ? "" : " AND " + lFormat.formatWhereNotLong("RECG_ID", getId()))
				+ " AND " + lFormat.formatWhereString(BusinessObject.getTableDescription(Rechnung.class).getColumn("RECG_ART"), Rechnung.RECHNUNG)
				+ " AND " + Validation.getWhereFuerUeberschneidungsPruefung(Rechnung.class, "RECG_GUELTIG_VON", "RECG_GUELTIG_BIS", null, lFruehestsGueltigVon.getMonatsende(), lFormat, false, true)
				// ab hier die Prüfung, ob die Rechnung nicht-stornierte Positionen enthält, die Leistungen nutzen, die 132g SGB V sind
				+ " AND " + "RECG_ID" + " IN "
					+ " ( "
					+ " SELECT " + "REPO_RECG_ID"
					+ " FROM " + "RECH_POSITIONEN"
					+ " WHERE " + lFormat.formatWhereLong("REPO_PERSCLIENT_ID", getBewohnerIdNICHTSammelrechnung())
						+ " AND " + Validation.getWhereFuerUeberschneidungsPruefung(RechnungsPosition.class, "REPO_GUELTIG_VON", "REPO_GUELTIG_BIS", null, lFruehestsGueltigVon.getMonatsende(), lFormat, false, true)
						+ " AND " + "REPO_STORNO_VON_ID" + " IS NULL "
						+ " AND " + "REPO_LEIS_ID" + " IN "
						+ " ( "
						+ " SELECT " + "LEIS_ID"
						+ " FROM " + "LEISTUNGEN"
						+ " WHERE " + lFormat.formatWhereCurrentMandant(Leistung.class)
						+ " AND " + lFormat.formatWhereString(BusinessObject.getTableDescription(Leistung.class).getColumn("LEIS_LEISTUNGSTYP"), (String) Leistungstyp.createTyp132gSGBV().getDatabaseTag())
						+ " ) "
					+ " ) ");

	}
	
	public static void setModelValueRechnungslauf(DanRModel pModel, String pFieldName, Rechnung pRechnung) throws Exception
	{
		// Writes the run name into row 0 of the named column, or null when the positions differ in
		// their run.
		Rechnungslauf lRechnungslauf = pRechnung.buildRechnungslauf();
		if(lRechnungslauf != null)
		{
			pModel.setValueAt(lRechnungslauf.getValue("RLAU_BEZEICHNUNG"), 0, pModel.getModelDef().getColumnIndex(pFieldName));
		}
		else
		{
			pModel.setValueAt(null, 0, pModel.getModelDef().getColumnIndex(pFieldName));
		}
	}

	private Rechnungslauf buildRechnungslauf() throws Exception
	{
		Rechnungslauf lRechnungslaufAlle = null;
		
	    ArrayList<RechnungsPosition> rechnungsPositionen = this.getRechnungsPositionen();
	    if ((rechnungsPositionen != null) && (!rechnungsPositionen.isEmpty()))
	    {
	    	// The first position's run is the reference, and the first differing run id returns
	    	// null. No or empty positions also give null.
	    	RechnungsPosition elem0 = rechnungsPositionen.get(0);
	    	lRechnungslaufAlle = elem0.getLeistung().getRechnungslauf();
	    	// Prüfung, ob die Rechnungspositionen alle denselben Rechnungslauf besitzen
	        for (RechnungsPosition lPosition : rechnungsPositionen)
	        {
	        	Rechnungslauf lRechnungslaufPos = lPosition.getLeistung().getRechnungslauf();
	        	if (lRechnungslaufAlle.getId().longValue() != lRechnungslaufPos.getId().longValue())
	        	{
	        		// abbruch, mindestens zwei Rechnungspositionen haben
	        		// verschiedene Rechnungsläufe
	        		lRechnungslaufAlle = null;
	        		break;
	        	}
	        }
	    }
		
		if (lRechnungslaufAlle != null)
		{
			// The shared run is reloaded by id so all its columns are available.
			return (Rechnungslauf) BusinessObjectUtil.getBusinessObject(lRechnungslaufAlle.getId(), Rechnungslauf.class);
		}
		else
		{
			return null;
		}
	}
 	
	public Mandant getMandant() 
	{ 
		return (Mandant) getValue("RECG_MAND_ID"); 
	}
	public void setMandant(Mandant pMandant) 
	{ 
		setValue("RECG_MAND_ID", pMandant); 
	}
	
	public static Long getEmpfaengerDebitorenNummer(Rechnung lRechnung)
	{
		//Debitoren Kontonummer finden
		Person lPerson;
		// Checked exceptions from the lookup are rethrown wrapped in DanWrappedRunTimeException.
		try { lPerson = Person.getPersonMitFIBUNummern(lRechnung.getEmpfaenger()); } 
		catch (Exception lEx) { throw new DanWrappedRunTimeException(lEx);}
		
		Long lDebitorenNr = null;
		
		if (lPerson != null)
		{	
			// Pflegekasse and Beihilfe invoices use account 2 and all others account 1; an unknown
			// person yields null.
			lDebitorenNr = (Long) lPerson.getValue("PERS_FIBU_KONTO_NR");
			// Pflegekasse und Beihilfe nutzen die Konto-Nr. 2
			if (lRechnung.getKostentraegerArt().equals(KostentraegerArt.createPflegekasseKostentraegerArt()) ||
					lRechnung.getKostentraegerArt().equals(KostentraegerArt.createBeihilfeKostentraegerArt()))
			{
				lDebitorenNr = (Long) lPerson.getValue("PERS_FIBU_KONTO_2");
			}
		}
		return lDebitorenNr;
	}
}
