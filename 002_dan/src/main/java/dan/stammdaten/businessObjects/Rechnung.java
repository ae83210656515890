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

/**
 * Fachklasse einer Rechnung bzw. Gutschrift (Storno).
 */

public class Rechnung extends BusinessObject implements Stornierbar, Mahnbar, ErfasstAmVon, PDFInArchiv
{
   /* public Statics */

   public static final String FUNC_COL_FAELLIG_IN = "FUNC_COL_FAELLIG_IN";

   public static final String FUNC_COL_PFLEGESTUFEN = "FUNC_COL_PFLEGESTUFEN";

   public static final String FUNC_COL_ZAHLUNGSZIEL = "FUNC_COL_ZAHLUNGSZIEL";

   public static final String FUNC_COL_FAELLIGKEIT = "FUNC_COL_FAELLIGKEIT";

   /**
    * The 43c surcharge of SGB XI applies from this date on, here 1 January 2022.
    */
   public static final DanDate START_LEISTUNGSZUSCHLAG_SGB_XI_43C = new DanDate(1, 1, 2022);

   /* finale Attribute */

   public static final String RECHNUNG = (String) RechnungArt.RECHNUNG.getDatabaseTag();

   public static final String STORNO = (String) RechnungArt.STORNO.getDatabaseTag();

   /* Spaltennamen auf der Datenbank */

   public static final String RECG_VERSION = "RECG_VERSION";

   public static final String RECG_ERSTE_PK_RECHNUNG_KZ = "RECG_ERSTE_PK_RECHNUNG_KZ";

   public static final String RECG_BEMERKUNG = "RECG_BEMERKUNG";

   public static final String RECG_DTA_URSPRUNG_ID = "RECG_DTA_URSPRUNG_ID";

   public static final String RECG_DTA_VERARBEITUNGS_KNZ = "RECG_DTA_VERARBEITUNGS_KNZ";

   /* private Attribute */

   private ArrayList iPositionen = null;

   private ArrayList iRechAbwesenheiten = null;

   private ArrayList iRechSteuern = null;

   private ArrayList<RechnungsInformation> iRechnungsInfoList = null;

   private Money nichtBezahlterBetrag = null;

   private boolean fehlerhaft = false;

   private boolean isFibuOK = true; // *** Rechnung ist fuer die FIBU in Ordnung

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

   private Money iVirtualTeilrechnungBetrag;

   private ArrayList<Bewohner> iBewohnerListe; // *** Bewohner der Rechnung, bei Sammelrechnungen mehrere

   private Mahnstufe iAktuelleMahnstufe;

   private RechnungsEinstellung.ZahlungszielCache iZahlungszielCache = null;

   /* ------------------- Klassenmethoden --------------- */

  public static Rechnung cloneForAbrechnung(Rechnung pAlteRechnung, DanDate pRechnungsDatum) throws Exception
  {
    // The clone keeps Empfaenger, Bewohner, period, absences and taxes of the old invoice; the
    // steps below clear everything that only belongs to an invoice already issued or passed on.
    Rechnung newRechnung = (Rechnung)pAlteRechnung.clone();

    // Positions are removed because the new billing run creates them again; a copied position
    // would be billed twice.
    newRechnung.removeAllRechnungsPositionen();
    newRechnung.setTransactionIdentification(null); // soll noch null sein, bis es gespeichert wird.
    // Without a number the copy sorts and prints as unnumbered until a new number is assigned.
    newRechnung.setNummer(null);
    newRechnung.setDatum(pRechnungsDatum);
    newRechnung.setGedrucktAm(null);
    newRechnung.setDtausDatum(null);

    // FIBU, DTA and online factoring handovers stay with the old invoice; a copy that kept them
    // would look as if already handed over.
    newRechnung.setFibuUebergabe(null); // wird nicht uebernommen
    newRechnung.setDTAUebergabe(null);
    newRechnung.setOnlineFactoring(null);
    // The debit payer is worked out again because the direct debit permission may have changed
    // since the old invoice.
    newRechnung.setAbbuchenVon(getLastschriftEmpfaenger(pAlteRechnung.getBewohnerNICHTSammelrechnung(), pAlteRechnung.getEmpfaenger()));

    // The clearing state is reset so the new invoice counts as open.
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
      super(pRechnung);

      // Position and info lists get a new ArrayList but share their elements with the source, so
      // editing a position changes both invoices; absences and taxes below are cloned per element
      // instead.
      if (pRechnung.iPositionen == null)
         this.iPositionen = null;
      else
         this.iPositionen = new ArrayList(pRechnung.iPositionen);

      // If the source has no Einzelnachweise, the setter is called on the source and not on this
      // copy, so the copy keeps its field initializer value of null.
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
         this.iRechAbwesenheiten = new ArrayList(pRechnung.iRechAbwesenheiten.size());
         for (int i = 0; i < pRechnung.iRechAbwesenheiten.size(); i++)
         {
            // Each absence is cloned against both invoices, old and new, so the copy points at the
            // new invoice and not at the source.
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

      Long nummer = this.getNummer();
      DanDate datum = this.getDatum();

      if (nummer == null)
      {
         if (datum == null)
            return super.toString();

         // Without a number the date alone is shown; with neither set, the superclass text is
         // used.
         return datum.toString();
      }
      else
      {
         if (datum == null)
            return toStringArt();

         return toStringArt() + " vom " + datum.toString();
      }
   }

   public String toStringArt()
   {
      Long nummer = this.getNummer();
      // The art is read from RECG_ART; if it is missing, the text starts straight with "Nr.".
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
      // The number is printed twice; callers that parse this output depend on that layout.
      // Kostentraeger art must be set, or a NullPointerException is thrown.
      return " " + getId() + " " + (String) getKostentraegerArt().getDatabaseTag() + " " + getRechnungsArt() + " " + getNummer() + " " + getGesamtSumme() + " " + getNummer() + " " + getGueltigVon() + " " + getGueltigBis()
            + " " + getEmpfaenger() + " " + getBewohnerNICHTSammelrechnung();
   }

   @Override
   public boolean equals(Object obj)
   {
      if ( obj == null )
        return false;

      // Persisted objects compare by id through the superclass; if either side has no id yet, only
      // the same instance is equal. A cast to BusinessObject is made, so any other type of obj
      // throws ClassCastException.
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
      Rechnung lAndereRechnung = (Rechnung) object;
      DanDate einDatum = this.getDatum();
      DanDate andererDatum = lAndereRechnung.getDatum();

      // Both dates must be set; a null date throws NullPointerException. The same applies to the
      // art when both ids are set.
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
        // When this is a STORNO with an id, getGutschriftFuerRechnung must not be null here, or
        // the comparison throws NullPointerException.
        if ( einArt.equals(STORNO) && andererArt.equals(RECHNUNG) && (eineGutschrift.getId().equals(lAndereRechnung.getId())) )
           return 1;
        else if ( einArt.equals(RECHNUNG) && andererArt.equals(STORNO) && (this.getId().equals(andereGutschrift.getId())) )
           return -1;
      }
      
      // *** dann die Rechnung mit der hoeheren Nummer die Spaetere 

      Long eineNummer = this.getNummer();
      Long andereNummer = lAndereRechnung.getNummer();

      // If either number is null the result is 0, so two unnumbered invoices on the same date
      // count as equal in ordering even though equals may say they differ.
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

      // Gross and net totals are negated, so an invoice of 120.00 gets a credit note of -120.00
      // and the two add up to zero. Both totals must be set on the invoice being cancelled.
      gutschrift.setGesamtSumme(sollstornoRechnung.getGesamtSumme().negate());
      gutschrift.setNettoSumme(sollstornoRechnung.getNettoSumme().negate());

      // The version is carried over so the credit note belongs to the same version as the
      // cancelled invoice.
      gutschrift.setValue(RECG_VERSION, sollstornoRechnung.getValue(RECG_VERSION));

      gutschrift.setBemerkung(sollstornoRechnung.getBemerkung());

      return gutschrift;
   }

   public static Person getLastschriftEmpfaenger(Bewohner pBewohner, Person pRechEmpf)  throws Exception
   {
     // A debit payer is only found for a natural person with a known resident; companies, insurers
     // and collective invoices without a resident always give null.
     if ( (pBewohner != null) && (pRechEmpf instanceof NatuerlichePerson) )
     {
        // The recipient is the resident: the resident's own permission is used, and it is loaded
        // from the database if the object in hand does not carry it.
        if (pBewohner.getId().equals(pRechEmpf.getId()))
        {
          Boolean lastschrift = pBewohner.getLastschrifteinzugErlaubt();
          if (lastschrift == null)
             lastschrift = ((Bewohner)BusinessObjectUtil.getBusinessObject(pBewohner.getId(), Bewohner.class)).getLastschrifteinzugErlaubt();

          // A null or false permission both mean no direct debit.
          if ( (lastschrift != null) && lastschrift)
            return pRechEmpf;
          else    
            return null;
        }
        else
        {
          // For another person, a caretaker relation with bank data takes priority; only if there
          // is none is a relative relation checked.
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
     Person lEmpfaenger = getEmpfaenger();
     // The recipient must not be null. A self-paying resident has no relative relation, so null is
     // returned without a lookup.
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
      // The database tag is turned into the RechnungArt constant, so RECHNUNG or STORNO can be
      // passed as a string.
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

      // For a single-resident invoice the list is filled lazily with its resident when empty. A
      // collective invoice gets an empty list unless one has been set. The list returned is the
      // field itself, so callers change the invoice's list.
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
     ArrayList<Long> lNummernListe = new ArrayList<Long>();
     // The list always has exactly one element, which may be null if no number has been assigned
     // yet.
     lNummernListe.add(getNummer());
     return lNummernListe;
   }

   @Override
   public Boolean getStorniert()
   {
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
      return iPositionen;
   }

   public void setRechnungsPositionen(ArrayList positionen)
   {
      this.iPositionen = positionen;
   }

   public void sortierePositionen()
   {
      // iPositionen must not be null, or Collections.sort throws NullPointerException.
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
      // An invoice counts as a collective invoice only because no resident is set, so one whose
      // resident has not been set yet also reports true.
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
}
