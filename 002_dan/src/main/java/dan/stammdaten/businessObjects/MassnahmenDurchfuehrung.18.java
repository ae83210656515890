package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.touch.util.DurchfuehrungCheck;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanNumberFormat;
import dan.util.DanString;
import dan.util.DanUtil;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.Schichten;
import dan.util.TBedarfsmassnahme;
import dan.util.TMaske;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import de.danprodukte.amboff.database.types.DurchfuehrungsFeldTyp;
import de.danprodukte.amboff.database.types.FEMAktion;
import de.danprodukte.amboff.database.types.GeraetparameterValue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MassnahmenDurchfuehrung extends BusinessObject implements StornierbarExtraText, Schichten,
    BewohnerAbhaengig, TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface, TransparanzSchaltflaeche {

  /**
   * Fields are loaded before the whitelist check so that it sees the stored fields; Bezeichnung
   * and Modus are both mandatory before any parameter is checked.
   */
  private void validateBeatmungsparameter(DanConnection pDanConnection) throws Exception {
    loadGgfDruchfuehrungsFelder(pDanConnection);
    validateNurErlaubteFelder(DurchfuehrungsFeldTyp.getBeatmungsparameter(), false);

    String lText = (String) getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.PARAMETER_GERAET_BEZEICHNUNG);
    if (DanUtil.isEmpty(lText)) {
      // Gerätebezeichnung muss vorhanden sein
      throw new DanFieldValidationException(1, "MSDF_TEXT", new Durchfuehrung_Feld());
    }

    lText = (String) getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.PARAMETER_MODUS);
    if (DanUtil.isEmpty(lText)) {
      // Modus muss vorhanden sein
      throw new DanFieldValidationException(1, "MSDF_DATE", new Durchfuehrung_Feld());
    }

    // Any single Geraeteparameter with a non-null inner value is enough to pass; a parameter
    // object that holds no value does not count as entered.
    for (DurchfuehrungsFeldTyp lValue : DurchfuehrungsFeldTyp.values()) {
      if (lValue.isGeraeteparameter()) {
        GeraetparameterValue lDurchfuehrungsFeldWert = (GeraetparameterValue) getDurchfuehrungsFeldWert(lValue);
        if (lDurchfuehrungsFeldWert != null && lDurchfuehrungsFeldWert.getValue() != null) {
          return;
        }
      }
    }
    DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(1, "MSDF_FELD_TYP",
        new Durchfuehrung_Feld());
    lDanFieldValidationException.setExtraMessage("Bitte tragen Sie mindestens einen Parameter ein.", true);
    throw lDanFieldValidationException;
  }

  /**
   * Unlike the Beatmung check, the whitelist runs before the fields are loaded, so it only sees
   * the fields already in memory.
   */
  private void validateBlutgasAnalyse() throws Exception {
    validateNurErlaubteFelder(DurchfuehrungsFeldTyp.getBlutgasAnalyse(), false);
    loadGgfDruchfuehrungsFelder();

    DanBit lProbenart = (DanBit) getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.BLUTGAS_PROBENART);
    if (lProbenart == null) {
      DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(1, "MSDF_BITS",
          new Durchfuehrung_Feld());
      lDanFieldValidationException.setExtraMessage("In mindestens eins der folgenden Felder muss ein Wert eingegeben werden: "
          + Stream.of(DurchfuehrungsFeldTyp.PROBENART.values()).map(DurchfuehrungsFeldTyp.PROBENART::toString).collect(Collectors.joining(", ")),
          true);
      throw lDanFieldValidationException;
    } else {
      // A Probenart counts as valid only with exactly one bit set; a second set bit fails with
      // code 5 on the first Probenart field, so two choices are rejected even if both are
      // plausible.
      boolean lOneSet = false;
      for (int i = 0; i < lProbenart.getNrBits(); i++) {
        if (lProbenart.getBit(i)) {
          if (lOneSet) {
            DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(5, "MSDF_BITS",
                getFeldMap().get(DurchfuehrungsFeldTyp.BLUTGAS_PROBENART).get(0));
            lDanFieldValidationException.setExtraMessage("Nur in eins der folgenden Felder darf ein Wert eingegeben werden: "
                + Stream.of(DurchfuehrungsFeldTyp.PROBENART.values()).map(DurchfuehrungsFeldTyp.PROBENART::toString).collect(Collectors.joining(", ")),
                true);
            throw lDanFieldValidationException;
          } else {
            lOneSet = true;
          }
        }
      }
    }
    // After the field whitelist and Probenart checks, at least one Blutgas parameter must carry a
    // value; any non-null value ends validation successfully, otherwise the generic "at least one
    // parameter" error is thrown.
    for (DurchfuehrungsFeldTyp lValue : DurchfuehrungsFeldTyp.values()) {
      if (lValue.isBlutgasanalyseParameter()) {
        if (getDurchfuehrungsFeldWert(lValue) != null) {
          return;
        }
      }
    }
    DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(1, "MSDF_FELD_TYP",
        new Durchfuehrung_Feld());
    lDanFieldValidationException.setExtraMessage("Bitte tragen Sie mindestens einen Parameter ein.", true);
    throw lDanFieldValidationException;

  }

  private void validateNurErlaubteFelder(List<DurchfuehrungsFeldTyp> pBeatmungsparameter,
      boolean pMindestensEinFeldVorhanden) throws DanFieldValidationException {
    boolean lValueThere = false;
    HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>> lFeldMap = getFeldMap();
    if (lFeldMap != null) {
      for (DurchfuehrungsFeldTyp lTyp : lFeldMap.keySet()) {
        // A type only counts as present if at least one of its fields is not marked for deletion,
        // so fields the user removed neither trigger the whitelist error nor satisfy the
        // at-least-one-value rule.
        if (lFeldMap.get(lTyp) != null && !lFeldMap.get(lTyp).stream().allMatch(BusinessObject::isShouldBeDeleted)) {
          lValueThere = true;
          if (!pBeatmungsparameter.contains(lTyp)) {
            // The error is attached to the first field of the offending type, even if that field
            // is one marked for deletion.
            DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(5, "MSDF_FELD_TYP",
                lFeldMap.get(lTyp).get(0));
            lDanFieldValidationException.setExtraMessage("Der Typ \"" + lTyp + "\" ist für diese Durchführung nicht erlaubt.",
                false);
            throw lDanFieldValidationException;
          }
        }
      }
    }
    // With an empty or null field map and pMindestensEinFeldVorhanden set, validation fails; with
    // the flag false an empty map passes.
    if (!lValueThere && pMindestensEinFeldVorhanden) {
      DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(1, "MSDF_FELD_TYP",
          new Durchfuehrung_Feld());
      lDanFieldValidationException.setExtraMessage("Bitte tragen Sie mindestens einen Wert ein.", true);
      throw lDanFieldValidationException;
    }
  }

  /**
   * Für die Übergabe muss die erledigte Zeit mit einfliessen.
   */
  public static ArrayList<MassnahmenDurchfuehrung> queryErledigteDurchfuehrungenMitUebergabeInfo(ArrayList<Bewohner> pFilterBewohner, DanDate pVon,
      DanDate pBis, ArrayList pSchichtenFilter, MassnahmeArt pArt) throws Exception {
    // Without any remaining Schicht filter the query is skipped entirely and an empty list is
    // returned.
    ArrayList lSchichtenFilter = BusinessObjectUtil.getNurSchichten(pSchichtenFilter);
    if (lSchichtenFilter == null || lSchichtenFilter.size() == 0) {
      return new ArrayList<>();
    }

    QueryDefinition lQueryDefinition = new QueryDefinition(MassnahmenDurchfuehrung.class);
    lQueryDefinition.addJoinQuery("MSDU_MASS_ID", new QueryDefinition(Massnahme.class));

    // Only handed-over, not cancelled executions of the given Art whose completion time lies
    // within pVon to pBis, both bounds inclusive, are selected.
    String lWhere = BusinessObjectUtil.getFormat()
        .formatWhereDateTimeBetween("MSDU_ERLEDIGT_UM", pVon, pBis, true, true)
        + " AND "
        + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE)
        + " AND "
        + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_UEBERGABE_KZ", Boolean.TRUE) + " AND "
        + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASSNAHM_ART", pArt);

    lQueryDefinition.setWhereClause(lWhere);
    lQueryDefinition.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM");

    ArrayList<MassnahmenDurchfuehrung> lArrayList = merge2TePflegeperson(lQueryDefinition.executeQuery("MSDU_PERSCLIENT_ID",
        pFilterBewohner));
    // The Schicht filter is applied in memory on MSDU_ERLEDIGT_UM after the query, so the database
    // result can be larger than the returned list.
    return BusinessObjectUtil.filterSchichten(lArrayList, "MSDU_ERLEDIGT_UM", lSchichtenFilter, Application.getInstance().getDanConnection());
  }


  /**
   * Setzt die FEM-Felder und die Aktion dieser Durchführung
   */
  public void setFEM(BewohnerFreiheitsentzug pFEM, FEMAktion pAktion) {
    // With a null FEM only the action is written, and the other FEM fields and the Besonderheit
    // are left unchanged.
    if (pFEM != null) {
      setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_QI_TYP, pFEM.getMassnahme().getQITyp());
      setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_TYP, pFEM.getTyp());
      setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_BEZEICHNUNG, pFEM.toString());
      setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_VERB_BEGINNEN, pFEM.getMassnahme().getValue("FREI_BEGINN_VERB"));
      setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_VERB_BEENDEN, pFEM.getMassnahme().getValue("FREI_ENDE_VERB"));
      setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_BEENDEN_KZ, pFEM.getMassnahme().getValue("FREI_ENDE_KZ"));
      // The Besonderheit is the FEM text, followed by a space and the verb for the action if there
      // is one.
      setBesonderheit(pFEM + (pAktion == null ? "" : " " + pFEM.getMassnahme().getVerb(pAktion)));
    }
    setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_AKTION, pAktion);
  }

  public static HashMap<String, Object> getFEMforWeb(BewohnerFreiheitsentzug pFEM, FEMAktion pAktion) {
    HashMap<String, Object> lReturn = new HashMap<>();

    if (pFEM != null) {
      // The QI type is optional and is left out of the map when null, whereas the FEM type is
      // dereferenced without a null check.
      if (pFEM.getMassnahme().getQITyp() != null) {
        lReturn.put(DurchfuehrungsFeldTyp.FEM_QI_TYP.toString(), pFEM.getMassnahme().getQITyp().getDatabaseTag());
      }
      lReturn.put(DurchfuehrungsFeldTyp.FEM_TYP.toString(), pFEM.getTyp().getDatabaseTag());
      lReturn.put(DurchfuehrungsFeldTyp.FEM_BEZEICHNUNG.toString(), pFEM.toString());
      lReturn.put(DurchfuehrungsFeldTyp.FEM_VERB_BEGINNEN.toString(), pFEM.getMassnahme().getValue("FREI_BEGINN_VERB"));
      lReturn.put(DurchfuehrungsFeldTyp.FEM_VERB_BEENDEN.toString(), pFEM.getMassnahme().getValue("FREI_ENDE_VERB"));
      lReturn.put(DurchfuehrungsFeldTyp.FEM_BEENDEN_KZ.toString(), pFEM.getMassnahme().getValue("FREI_ENDE_KZ"));
      lReturn.put("MSDU_BESONDERHEIT", pFEM + (pAktion == null ? "" : " " + pFEM.getMassnahme().getVerb(pAktion)));
      // Von and Bis dates are sent only when the FEM is being started, and only if the stored
      // values are DanDate instances.
      if (pAktion == FEMAktion.FEM_BEGINNEN) {
        Object lVon = pFEM.getValue("CLFE_ENTSCHEID_VOM");
        if (lVon instanceof DanDate) {
          lReturn.put(DurchfuehrungsFeldTyp.FEM_VON.toString(), ((DanDate) lVon).toDateString());
        }
        Object lBis = pFEM.getValue("CLFE_ENTSCHEID_BIS");
        if (lBis instanceof DanDate) {
          lReturn.put(DurchfuehrungsFeldTyp.FEM_BIS.toString(), ((DanDate) lBis).toDateString());
        }
      }
    }
    // The action key is always present, with a null value when there is no action.
    lReturn.put(DurchfuehrungsFeldTyp.FEM_AKTION.toString(), pAktion == null ? null : pAktion.getDatabaseTag());
    return lReturn;
  }

  public static HashMap<String, Object> getLagerungForWeb(Lagerung pLagerung) throws Exception {
    HashMap<String, Object> lReturn = new HashMap<>();
    if (pLagerung != null) {
      lReturn.put("id", pLagerung.getId());
      lReturn.put("bezeichnung", pLagerung.getBezeichnung());
    }
    return lReturn;
  }

  /**
   * @return DanWebJournalTyp.UNGEPLANTE_DURCHFUEHRUNG, wenn {@link MassnahmenDurchfuehrung#getTBedarfsmassnahme()} != null,
   *     ansonsten DanWebJournalTyp.GEPLANTE_DURCHFUEHRUNG
   */
  @Override
  public DanWebJournalTyp getDanWebJournalTyp() {
    if (getTBedarfsmassnahme() != null) {
      return DanWebJournalTyp.UNGEPLANTE_DURCHFUEHRUNG;
    }
    return DanWebJournalTyp.GEPLANTE_DURCHFUEHRUNG;
  }

  /**
   * @return die Maske für eine zusätzliche Eingabe zu dieser Durchführung, oder null.
   */
  @Override
  public TMaske getDanWebZusaetzlicheEingabe(DanConnection pDanConnection) {
    // The checks run in a fixed order and the first match wins, so a Durchführung matching several
    // kinds gets the mask listed first.
    DurchfuehrungCheck lCheck = new DurchfuehrungCheck(pDanConnection, this, true);
    if (lCheck.isEngel()) {
      return TMaske.ENGEL;
    }
    if (lCheck.isBESD()) {
      return TMaske.BESD;
    }
    if (lCheck.isBeatmungsparameter()) {
      return TMaske.BEATMUNGSPARAMETER;
    }
    if (lCheck.isBlutgasanalyse()) {
      return TMaske.BLUTGASANALYSE;
    }
    if (lCheck.isAbsaugung()) {
      return TMaske.ABSAUGUNG;
    }
    if (lCheck.isAusscheidung()) {
      return TMaske.AUSSCHEIDUNG;
    }
    if (lCheck.isErnaehrungProtokoll()) {
      return TMaske.ERNAEHRUNG_PROTOKOLL;
    }
    if (lCheck.isVitalwerte()) {
      return TMaske.VITAL_ERFASSUNG;
    }
    if (lCheck.isMiktion()) {
      return TMaske.MIKTION_PROTOKOLL;
    }
    if (lCheck.isDiabetes()) {
      return TMaske.DIABETES;
    }
    if (lCheck.isErnaehrungEinAusfuhr()) {
      return TMaske.BEWOHNER_MASSNAHMEN;
    }
    return null;
  }

  /**
   * Fragt ab, ob diese Durchführung ein BTM ist
   */
  public boolean isBTM() throws Exception {
    if (getMassnahme() != null) {
      MassnahmeArt lMArt = getMassnahmenArt();
      // Verordnungen are only queried for Massnahme Arten that allow Betäubungsmittel; any other
      // Art is never BTM.
      if (lMArt != null && lMArt.isBetaeubungsmittelPossible()) {
        return MassnahmenVerordnung.isKennzeichenGesetzt(MassnahmenVerordnung.queryVerknuepfungen(getMassnahme(),
            Application.getInstance().getDanConnection()), pVerordnung -> pVerordnung.getAerztlicheVerordnung().isBetaeubungsmittelKz());
      }
    }
    return false;
  }

  /**
   * Liegt bei Behandlungspflege kein Wundbericht vor, kann ein gemeinsames Abzeichnen in Frage kommen.
   * Außerhalb des Applikationsserver-Modus ist die Berechtigung zum Durchführen der Behandlungspflege nötig.
   * Damit zwei Maßnahmen als die gleiche gelten, müssen neben der Maßnahme noch weitere Werte gleich sein
   *
   * @return true, wenn die beiden Durchführungen kombiniert werden können, andernfalls false
   */
  public boolean isMitGemeinsamesAbzeichnen(MassnahmenDurchfuehrung pOtherDurchf, DanConnection pDanConnection) throws Exception {
    // Only planned Behandlungspflege without a required Wundbericht, marked for joint signing and
    // not needing an Nte Pflegeperson qualifies; in application server mode the right to perform
    // it is not checked.
    if (DurchfuehrungsStatus.GEPLANT.equals(getStatus()) && getMassnahme() != null && !getMassnahme().isWundberichtErforderlich(pDanConnection)
        && getMassnahme().isGemeinsamAbzeichnen() && !getMassnahme().isNtePflegeperson()
        && MassnahmeArt.T_BEHANDLUNGSPFLEGE.equals(getMassnahmeArt())
        && (ApplicationServerDBConnectionMode.getInstance().isActive() || Application.hasModifyRights(getMassnahmeArt().getRechtDurchfuehrung(getMassnahme(), true)))) {
      // Without a second Durchführung the question is only whether this one allows joint signing
      // at all.
      if (pOtherDurchf != null) {
        return getBewohner().equals(pOtherDurchf.getBewohner()) && getMassnahme().isBerichtErforderlich() == pOtherDurchf.getMassnahme().isBerichtErforderlich()
            && DanUtil.equals(getTageszeit(), pOtherDurchf.getTageszeit()) && DanUtil.equals(getGeplantAmUm(), pOtherDurchf.getGeplantAmUm())
            && isOhneNachweise() == pOtherDurchf.isOhneNachweise()
            && (ApplicationServerDBConnectionMode.getInstance().isActive() || DanProgram.getActivatedProgram().isTouchMode() || isBTM() == pOtherDurchf.isBTM());
      } else {
        return true;
      }
    }
    return false;
  }

  public boolean isMitKoerperschema(DanConnection pDanConnection) {
    try {
      if (MassnahmeArt.T_BEHANDLUNGSPFLEGE.equals(getMassnahmenArt()) && getMassnahme() != null
          && getMassnahme().getTerminStatus(pDanConnection).isMitKoerperschema()) {
        return true;
      }
      if (TBedarfsmassnahme.BEDARFSMEDIKATION.equals(getTBedarfsmassnahme())) {
        // Only the first Verordnung is consulted when several are attached; an empty list would
        // throw and end up wrapped.
        if (getVerordnungen() != null) {
          return getVerordnungen().get(0).isMitKoerperschema();
        } else if (getBericht() != null && getBericht().getId() != null) {
          Bestellung lGabe = Bestellung.queryBestellungFuerBericht(getBericht());
          if (lGabe != null) {
            return lGabe.getAerztlicheVerordnung().isMitKoerperschema();
          }
        }
      }
      return false;
    } catch (Exception pEx) {
      throw new DanWrappedRunTimeException(pEx);
    }
  }

  /**
   * Durchführung ist für mehrere ärztliche Verordnungen erstellt
   */
  private List<AerztlicheVerordnung> iVerordnungenList = null;

  public void setVerordnungen(List<AerztlicheVerordnung> pVerordnungenList) {
    iVerordnungenList = pVerordnungenList;
  }

  public List<AerztlicheVerordnung> getVerordnungen() {
    return iVerordnungenList;
  }

  public void setBedarfsmedikationBesonderheit(AerztlicheVerordnung pVerordnung, Double pDosis) throws Exception {
    // A missing dose is shown as "0"; otherwise it is rounded to two decimals with trailing zeros
    // dropped, so 2.50 mg becomes "2,5 mg" or "2.5 mg" depending on the number format.
    String lBesonderheit = pVerordnung.getGenerikumMitMedikament() + ", "
        + (pDosis == null ? "0" : DanNumberFormat.numberFormatRoundSkipZeros(pDosis, 2)) + " " + pVerordnung.getEinheit();
    // The text is prepared for the MSDU_BESONDERHEIT column before it is stored.
    lBesonderheit = DanString.prepareFor(MassnahmenDurchfuehrung.class, "MSDU_BESONDERHEIT", lBesonderheit);
    setBesonderheit(lBesonderheit);
  }
}
