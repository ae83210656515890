package dan.shared;

import dan.finanz.dta.exception.DTAException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.util.Sammelgruppe;

import java.util.ArrayList;

/** Zugang zu den Verordnungen fuer den Datentraegeraustausch (Modul DTA-Verordnungen). */
public interface WBModuleDTAVBridge
{
  /** Die Verordnung des Bewohners pBewohner, die den Zeitraum betrifft; null, wenn keine erfasst ist */
  DTAVerordnungInterface queryDTAVerordnung(DanDate pVon, DanDate pBis, BusinessObject pBewohner) throws Exception;

  /** Die Verordnungen zu den Positionen pPositionen der Sammelgruppe fuer die Rechnung pRechnung */
  ArrayList<DTAVerordnungInterface> queryDTAVerordnungen(BusinessObject pRechnung, BusinessObject pBewohner, ArrayList<? extends BusinessObject> pPositionen,
      Sammelgruppe pSammelgruppe) throws DTAException;

  /** Ob die Leistungen der Positionen pPositionen der Rechnung pRechnung in den Zuordnungen der Verordnung pVerordnung stehen */
  boolean queryDTAZuordnungenVorhanden(DTAVerordnungInterface pVerordnung, BusinessObject pRechnung, ArrayList<? extends BusinessObject> pPositionen)
      throws Exception;
}
