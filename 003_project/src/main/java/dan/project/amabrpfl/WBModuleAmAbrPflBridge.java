package dan.project.amabrpfl;

import dan.database.DanConnection;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;

import java.util.ArrayList;
import java.util.HashMap;

/** Zugang zum Modul ambulante Pflege (Touren, Offline-Sperre der Durchfuehrungen auf mobilen Geraeten). */
public interface WBModuleAmAbrPflBridge
{
  /** Eine Spalte, die auf ein Business-Objekt des Moduls (pKlassenName) verweist */
  Object getColumnDescriptionForAmbulantBO(String pColumnName, TableDescription pTable, boolean pCanBeNull, String pKlassenName, int pLength,
      boolean pLabelFromColumnName) throws Exception;

  /** Verweigert die Aenderung (mit pMeldung), wenn pBusinessObject in einer laufenden Tour geplant ist. */
  void validateOfflineSperre(BusinessObject pBusinessObject, String pMeldung, DanConnection pDanConnection) throws Exception;

  /**
   * Die Bedingung "auf einem mobilen Geraet gesperrt" fuer Durchfuehrungen, mit pVerknuepfung (" AND "/" OR ") vorne
   * angehaengt; leer, wenn es keine Sperre geben kann. pNegiert: nicht gesperrt.
   */
  String getOfflineSperreSubSelectDurchfuerung(DanConnection pDanConnection, boolean pNegiert, String pVerknuepfung);

  /** Gleicht die Durchfuehrungen einer Abfrage mit den Leistungserfassungen und Touren ab. */
  void changeWithLuEAndTP(Object pFilter, HashMap<?, ?> pDurchfuehrungen, ArrayList<?> pDbDurchfuehrungen, ArrayList<?> pTermine,
      DanConnection pDanConnection) throws Exception;
}
