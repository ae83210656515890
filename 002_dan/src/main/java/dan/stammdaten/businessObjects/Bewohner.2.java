package dan.stammdaten.businessObjects;

import dan.stammdaten.businessObjects.util.KeinWiegenTyp;
import dan.util.KostentraegerArt;
import java.util.ArrayList;

public class Bewohner extends NatuerlichePerson implements LongText {

  private Aufnahmehistorie aktuelleAufnahmehistorie = null;

  private Pflegestufenhistorie aktuellePflegestufenhistorie = null;

  private Wohneinheit wohneinheit = null;


  private KrankenkassenBeziehung krankenkassenbeziehung = null;

  private SozialamtBeziehung sozialamtbeziehung = null;

  private ArrayList pflegekassenbeziehungen = null;

  private RentenstellenBeziehung rentenstellenbeziehung = null;

  private VerwahrgeldBeziehung verwahrgeldbeziehung = null;

  private ArrayList bezugsPflegePersonen = null;

  /**
   * The list is stored as given; later changes by the caller show through.
   */
  public void setBezugsPflegePersonen(ArrayList pBezugsPflegePersonen){
    this.bezugsPflegePersonen = pBezugsPflegePersonen;
  }

  /**
   * Only another Bewohner can be equal; the comparison itself is left to the superclass.
   */
  public boolean equals(Object obj) {
    if (obj instanceof Bewohner)
      return super.equals(obj);
    else
      return false;
  }

  /**
   * The copy constructor builds the clone, so Object.clone is never called.
   */
  public Object clone() {
    return new Bewohner(this);
  }

  /**
   * The false flag passed to the constructor is the only difference from clone().
   */
  public Object cloneWithoutReferences() {
    return new Bewohner(this, false);
  }

  /**
   * Values live in the inherited value store under a fixed key; the cast throws ClassCastException
   * if another type was stored there.
   */
  public Boolean getPersonenbezogeneListenErlaubt() {
    return (Boolean)getValue("LISTEN_ERLAUBT_KZ");
  }

  public void setPersonenbezogeneListenErlaubt(Boolean personenbezogeneListenErlaubt) {
    setValue("LISTEN_ERLAUBT_KZ", personenbezogeneListenErlaubt);
  }

  public String getBemerkungSelbstzahlerrechnung() {
    return (String)getValue("BEMERKUNG_SELBSTZA");
  }

  public void setBemerkungSelbstzahlerrechnung(String bemerkung){
    setValue("BEMERKUNG_SELBSTZA", bemerkung);
  }

  public Aufnahmehistorie getAktuelleAufnahmehistorie() {
     return aktuelleAufnahmehistorie;
  }

  public void setAktuelleAufnahmehistorie(Aufnahmehistorie aktuelleAufnahmehistorie) {
     this.aktuelleAufnahmehistorie = aktuelleAufnahmehistorie;
  }

  public Pflegestufenhistorie getAktuellePflegestufenhistorie() {
    return aktuellePflegestufenhistorie;
  }

  public void setAktuellePflegestufenhistorie(Pflegestufenhistorie
      aktuellePflegestufenhistorie) {
    this.aktuellePflegestufenhistorie = aktuellePflegestufenhistorie;
  }

  public VerwahrgeldBeziehung getVerwahrgeldBeziehung() {
    return verwahrgeldbeziehung;
  }

  public void setVerwahrgeldBeziehung(VerwahrgeldBeziehung verwahrgeldbeziehung) {
    this.verwahrgeldbeziehung = verwahrgeldbeziehung;
  }

  public Wohneinheit getWohneinheit(){
    return wohneinheit;
  }

  public void setWohneinheit(Wohneinheit newWohneinheit){
    this.wohneinheit = newWohneinheit;
  }

  public java.lang.Boolean getAnzeichenBewohnerverwaltung() {
    return (java.lang.Boolean)getValue("PERS_BEWOHNER_KZ");
  }
  public void setAnzeichenBewohnerverwaltung(Boolean pValue) {
     setValue("PERS_BEWOHNER_KZ",pValue);
  }

  public java.lang.Boolean getAnzeichenBewerberverwaltung() {
    return (java.lang.Boolean)getValue("PERS_BEWERBER_KZ");
  }
  public void setAnzeichenBewerberverwaltung(Boolean pValue) {
     setValue("PERS_BEWERBER_KZ",pValue);
  }

  /**
   * Der Wohnbereich und die Zimmernummer, in die ein Bewerber einziehen wird.
   * @return String
   */
  public String getBewerberWohngruppeZimmer() {
    return (String)getValue("PERS_BEWERBER_WGZI");
  }
  public void setBewerberWohngruppeZimmer(String bewerberWohngruppeZimmer) {
    setValue("PERS_BEWERBER_WGZI", bewerberWohngruppeZimmer);
  }

  /**
   * Returns the relationship that matches the cost bearer type; Krankenkasse, Pflegekasse and
   * Sozialhilfe are tested before the recipient, so a Rentenstelle recipient only counts when the
   * type is none of these. Unmatched input returns null.
   */
  public KostentraegerBeziehung getKostentraegerBeziehung(KostentraegerArt pKostentraegerArt,Person pEmpfaenger) throws Exception{
    if (KostentraegerArt.createKrankenkasseKostentraegerArt().equals(pKostentraegerArt)){
      return this.krankenkassenbeziehung;
    }else if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerArt)){
      // A null list yields null, but an empty non-null list makes get(0) throw
      // IndexOutOfBoundsException.
      if (this.pflegekassenbeziehungen==null)
        return null;
      // Only the first Pflegekasse relationship is returned; further entries in the list are never
      // reached here.
      return (PflegekassenBeziehung)this.pflegekassenbeziehungen.get(0);
    }else if (KostentraegerArt.createSozialhilfeKostentraegerArt().equals(pKostentraegerArt)){
      return this.sozialamtbeziehung;
    }else if (pEmpfaenger instanceof Rentenstelle){
      return this.rentenstellenbeziehung;
    }
    return null;
  }

  public KeinWiegenTyp getKeinWiegenTyp() {
    return (KeinWiegenTyp)getValue("PERS_KEIN_WIEGEN");
  }

  public void setKeinWiegenTyp(KeinWiegenTyp pTyp) {
    setValue("PERS_KEIN_WIEGEN", pTyp);
  }

}
