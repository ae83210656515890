package dan.project.amabr;

import dan.database.DanConnection;
import dan.database.implementation.StammdatenInsert;
import dan.database.metaData.PreTransactionZustandCache;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.DTA_Verfahren;

import java.util.ArrayList;
import java.util.HashMap;

/** Zugang zum Modul ambulante Abrechnung (Klienten, Leistungskataloge, Rechnungen des Moduls). */
public interface WBModuleAmAbrBridge
{
  /** Zeigt die Konflikte (z.B. der Tourenplanung) des Mandanten pMandantId, wenn das Modul welche kennt. */
  void getKonflikt(Long pMandantId);

  /** Die Klienten der Intensivpflege (Bewohner) */
  ArrayList getIntensivPflegeKlientList() throws Exception;

  /** Die Bedingung der Listenauswahl pFilter auf den Zusammenhang von Rechnungszeitraeumen; leer ohne */
  String buildExtraWhereRZZusammenhang(Object pFilter, Object pMandant) throws Exception;

  /** Die Klienten aus pKlienten, die in der Stammtour pStammtourId sind */
  ArrayList filterKlientenNachStammtour(Long pStammtourId, ArrayList pKlienten, Mandant pMandant) throws Exception;

  /** Die Klienten aus pKlienten mit den Leistungsgrundlagen (pUnd: allen, sonst einer davon) */
  ArrayList filterKlientenNachLeistungsgrundlagen(ArrayList<Long> pLeistungsgrundlagen, ArrayList pKlienten, boolean pUnd, Mandant pMandant) throws Exception;

  /** Die Klienten aus pKlienten, deren Auftraege oder Angebote einen der Stati pStati haben */
  ArrayList filterKlientenNachAuftraegenUndAngeboten(ArrayList<String> pStati, ArrayList pKlienten) throws Exception;

  /** Loescht die Daten des Moduls zu einer Rechnung ohne Nummer, bevor sie selbst geloescht wird */
  void deleteOldDependentDataRechnung(TransactionParameter pTransPara, BusinessObject pRechnung) throws Exception;

  /** Legt die Daten des Moduls zur Gutschrift pGutschrift der Rechnung pRechnung an */
  void createNewStornoRechnung(TransactionParameter pTransPara, StammdatenInsert pInsert, BusinessObject pRechnung, BusinessObject pGutschrift,
      HashMap pNeuePositionen) throws Exception;

  /** Der Abrechnungscode der Rechnung fuer den Datentraegeraustausch */
  String getAbrechnungscode(BusinessObject pRechnung, ArrayList pPositionen) throws Exception;

  /** Der Abrechnungscode, den das Modul im Verfahren pVerfahren vorgibt (Text des Knopfs "Abrechnungscode") */
  String getAbrechnungscodeButtonText(DTA_Verfahren pVerfahren);

  /** Ob die Leistung im selben Leistungskatalog bleibt wie vor der Aenderung (pAlt) */
  boolean checkLeistungenAufIdentischenKatalog(BusinessObject pLeistung, BusinessObject pAlt) throws Exception;

  /** Ob sich die Kennzeichnung "Pool-Leistung" gegenueber pAlt geaendert hat */
  boolean isPoolLeistungChanged(BusinessObject pLeistung, BusinessObject pAlt) throws Exception;

  /** Die Pruefung einer Leistung vor dem Commit (anstelle der allgemeinen) */
  Object getPreCommitValidatorLeistung(BusinessObject pLeistung, PreTransactionZustandCache pCache, DanConnection pDanConnection, TransactionParameter pTransPara);

  /** Die Leistungen des Moduls fuer die Stammdatenuebernahme, sortiert */
  ArrayList queryLeistungenAndSortForUebernahme() throws Exception;

  /** Die abhaengigen Tabellen, die vor der Aenderung der Einheit einer Leistung zu pruefen sind */
  ArrayList getDependentTablesLeistungEinheitCheck(ArrayList pDependendTables) throws Exception;

  /** Der Cache des Moduls zum Cache pLeistungsplanungsCache einer Leistungsplanung */
  CannylineLeistungsplanungCache getCannylineCache(Object pLeistungsplanungsCache);

  /** Setzt Sachkonto und Kostentraeger der Position (Fibu-Export); eine Fehlermeldung (mit Platzhalter <Nr>) oder leer */
  String setSachkontoUndKostentraeger(BusinessObject pPosition, ArrayList pExportErrors) throws Exception;

  /** Die Positionen mit Kostenstellen und Kostenarten fuer den Fibu-Export */
  ArrayList setKostenstellenUndArten(ArrayList pPositionen, ArrayList pExportErrors) throws Exception;

  /** Die Meldungen zu Leistungen ohne Sachkonto oder Kostentraeger vor dem Fibu-Export; leer, wenn alles stimmt */
  ArrayList<String> checkSachkontenUndKostentraeger() throws Exception;

  /** Die Rechnungspositionen mit zusammengefassten Zuschlaegen (Rechnungsdruck) */
  ArrayList fasseGgfZuschlaegeZusammen(ArrayList pPositionen) throws Exception;

  /** Die Rechnungspositionen mit den Ausbildungszuschlaegen je Position (Rechnungsdruck) */
  ArrayList showAusbildungszuschlaegeJeRechnungsposition(ArrayList pPositionen) throws Exception;

  /** Die Verguetungsgruppe der Position; pPflegeartCache liefert die Pflegearten */
  String getVerguetungsgruppe(BusinessObject pPosition, Object pPflegeartCache) throws Exception;

  /** Ob die Position eine Anteilsleistung ist */
  boolean isAnteilsLeistung(BusinessObject pPosition) throws Exception;

  /** Die Leistungsgrundlagen der Rechnung (Schluessel) und ob sie gelten, fuer die Rechnungsvorlage */
  java.util.Map<String, Boolean> getLeistungsgrundlagen(BusinessObject pRechnung) throws Exception;

  /** Ergaenzt die Positionen einer Krankenkassen-Rechnung um die Platzhalter-Positionen des Moduls */
  void addDummyRechnungsPositionen(BusinessObject pRechnung, Object pRechnungQueryCache) throws Exception;

  /** Setzt Verordnungsnummer, -datum, Arzt und Betriebsstaettennummer in die Rechnung */
  void setVerordnungsNrDatumArztBetrNrInRechnung(BusinessObject pRechnung) throws Exception;

  /** Setzt die Bezeichnungen der Leistungsnachweise in die Rechnung */
  void setLnwBezeichnungenInRechnung(BusinessObject pRechnung) throws Exception;
}
