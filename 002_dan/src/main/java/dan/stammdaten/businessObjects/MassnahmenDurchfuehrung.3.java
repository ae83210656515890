package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.database.DanConnection;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.GUIFactory;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanString;
import dan.util.DanUtil;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.Schichten;
import dan.util.TBedarfsmassnahme;
import dan.util.Tageszeit;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;

import de.danprodukte.amboff.database.types.BlutgasanalyseParameter;
import de.danprodukte.amboff.database.types.BlutgasanalyseValue;
import de.danprodukte.amboff.database.types.DurchfuehrungsFeldTyp;
import de.danprodukte.amboff.database.types.Geraeteparameter;
import de.danprodukte.amboff.database.types.GeraetparameterValue;
import java.util.ResourceBundle;

public class MassnahmenDurchfuehrung extends BusinessObject
  implements StornierbarExtraText, Schichten, BewohnerAbhaengig,
             TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface,
             TransparanzSchaltflaeche
{

  private static final ResourceBundle iResources = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.pflegedok");

  private boolean isDauermassnahme = false;

  private int iAnzahlGeplantProTageszeit = 1;

  private int berechneAnzahlGeplant(DanConnection pDanConnection) throws Exception
  {
    Massnahme massnahme = this.getMassnahme();
    if (massnahme == null)
    {
      return this.iAnzahlGeplantProTageszeit;
    }
    if (massnahme.getPflegemassnahme() == null)
    {
      // A measure without its care-measure text counts as only partly loaded, so it is read again
      // by id before its carer count is used.
      massnahme = (Massnahme)pDanConnection.getStammdatenQuery().getBusinessObject(this.getMassnahme().getId(),Massnahme.class);
    }

    Long anzahlPflegepersonen = massnahme.getAnzahlPflegepersonen();
    if (anzahlPflegepersonen == null)
    {
      anzahlPflegepersonen = Long.valueOf(1);
    }

    // Uses the scheduled count per time of day, or the per-time-of-day default when none is found,
    // and multiplies it by the number of carers. A missing carer count counts as 1. Example: 3
    // planned with 2 carers gives 6.
    Long anzahl = getAnzahlGeplant(pDanConnection);
    if (anzahl == null)
    {
      return this.iAnzahlGeplantProTageszeit * anzahlPflegepersonen.intValue();
    }
    return anzahl.intValue() * anzahlPflegepersonen.intValue();
  }

  private Long getAnzahlGeplant(DanConnection pDanConnection) throws Exception
  {
    MassnahmenTermin termin = this.getMassnahmenTermin();
    if (termin != null)
    {
      // The appointment is re-read when columns are null, so the planned count comes from the
      // complete row.
      termin = (MassnahmenTermin)termin.readFallsSpalteNull(pDanConnection);
      return termin.getAnzahlDurchfuehrungen();
    }

    // For this measure type, only the appointment supplies the count. Falling back to the
    // time-of-day column would give a wrong value, so the missing appointment is reported as an
    // error.
    if (isZZ2())
    {
      throw new DanException("Termin wurde nicht geladen");
    }
    Tageszeit tageszeit = getTageszeit();
    if (tageszeit == null)
    {
      // Without a time of day there is no matching measure column, so one execution is assumed.
      return Long.valueOf(1);
    }
    Massnahme massnahme = getMassnahme();
    // The measure keeps one planned count per time of day. The column for the current time of day
    // is read, and it may hold null, which the caller then replaces by the default.
    return (Long)massnahme.getValue(massnahme.getCorrespondingMassnahmeSpalte(tageszeit));
  }

  /**
   * @return true, wenn der Tag der Maßnahmenart unter dem kleinsten Touch-Tag liegt
   */
  private boolean isZZ2()
  {
    MassnahmeArt art = getMassnahmenArt();
    if (art == null)
    {
      return false;
    }
    // True when the smallest touch day sorts after this measure type's database day. A measure
    // without a type never counts as such.
    return MassnahmeArt.getKleinstenTouchTag().compareTo(art.getDatabaseTag()) > 0;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override public boolean equals(Object obj)
  {
    if (obj instanceof MassnahmenDurchfuehrung)
    {
      // Only another execution can be equal. Beyond that, equality is decided by the base class.
      return super.equals(obj);
    }
    else
    {
      return false;
    }
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override public String toString()
  {
    return getClass().getSimpleName() + " #" + super.toString();
  }

  /**
   * Erstellt einen String für das Pflegearchiv
   */
  @Override public String toArchivString()
  {
    StringBuilder lSB = new StringBuilder();
    DanDate lErledigtAmUm = getErledigtAmUm();
    if (lErledigtAmUm != null)
    {
      lSB.append(lErledigtAmUm.toDateHourMinuteString());
      lSB.append(" Uhr: ");
    }
    Massnahme lMassnahme = getMassnahme();
    if(lMassnahme != null)
    {
      try
      {
        // A failure to load the measure text is shown to the user, and the archive string is still
        // returned with only the time part.
        lSB.append(lMassnahme.readFallsSpalteNull());
      }
      catch(Exception pEx)
      {
        DanProgram.getActivatedProgram().getExceptionHandler().findAndShowErrorMessage(pEx);
      }
    }
    return lSB.toString();
  }

  /**
   * @return Anzeigen der Zeit in Touch
   */
  public String toTouchStringZeit()
  {
    String zeit ="";
    // The order is fixed: a permanent measure shows "laufend", an unshifted measure shows its time
    // of day, and only then is the planned clock time shown.
    if (isDauermassnahme)
    {
      zeit = "laufend:";
    }
    else if (this.getTageszeit() != null && !isVerschoben())
    {
      zeit = this.getTageszeit().getDisplayText() + ":";
    }
    else if (this.getGeplantAmUm() != null)
    {
      zeit = this.getGeplantAmUm().toHourMinuteString() + " " + iResources.getString("touch.uhr") +  ":";
    }
    return zeit;
  }

  /**
   * @return Die Durchführung als Text für Touch
   */
  public String toTouchString(boolean pShowHilfebedarf, boolean pMitAusscheidung)
  {
    return toTouchString(Application.getDanConnectionWhenInstance(), pShowHilfebedarf, pMitAusscheidung, false);
  }

  /**
   * @return Die Durchführung als Text für Touch
   */
  public String toTouchString(DanConnection pDanConnection, boolean pShowHilfebedarf, boolean pMitAusscheidung)
  {
    return toTouchString(pDanConnection, pShowHilfebedarf, pMitAusscheidung, false);
  }

  /**
   * @return Die Durchführung als Text für Touch
   */
  public String toTouchString(DanConnection pDanConnection, boolean pShowHilfebedarf, boolean pMitAusscheidung, boolean ohneZweitePflegepersonText)
  {
    TBedarfsmassnahme bedarfsmassnahme = getTBedarfsmassnahme();
    String text;
    if (bedarfsmassnahme != null)
    {
      // The subcutaneous diabetes injection is displayed the same way as on-demand medication.
      if (TBedarfsmassnahme.INJEKTION_SC_DIABETES.equals(bedarfsmassnahme))
      {
        bedarfsmassnahme = TBedarfsmassnahme.BEDARFSMEDIKATION;
      }
      text = "";
      // A change of position shows its own name followed by the remark, and never the remark
      // alone.
      if(TBedarfsmassnahme.POSITIONSWECHSEL.equals(bedarfsmassnahme))
      {
        text = bedarfsmassnahme.toString() + ": ";
        if(getBesonderheit() != null)
        {
          text += getBesonderheit();
        }
      }
      else
      {
        if(bedarfsmassnahme.isTextAenderbar() || TBedarfsmassnahme.UMLAGERN.equals(bedarfsmassnahme) || TBedarfsmassnahme.FEM.equals(bedarfsmassnahme))
        {
          // For editable texts, repositioning and FEM, the remark is the main text. For all other
          // measures the text starts empty.
          text = getBesonderheit();
        }
        // The check for change of position always passes at this point, since that case was
        // handled in the branch above.
        if (!bedarfsmassnahme.isTextAenderbar() && !TBedarfsmassnahme.POSITIONSWECHSEL.equals(bedarfsmassnahme))
        {
          if(text != null && !text.isEmpty())
          {
            text += "\n";
          }
          // If the text is null here, string concatenation turns it into the literal "null" in
          // front of the name.
          text += bedarfsmassnahme.toString();
        }

        if ((TBedarfsmassnahme.SCHMERZ_LOKAL.equals(bedarfsmassnahme) || TBedarfsmassnahme.BEDARFSMEDIKATION.equals(bedarfsmassnahme))
            && !DanUtil.isEmpty(getBesonderheit()))
        {
          text +=  ": " + getBesonderheit();
        }
        else if (TBedarfsmassnahme.BEDARFSMEDIKATION.equals(bedarfsmassnahme) && this.getStatus() == null)
        {
          // On-demand medication with no status yet takes its text from the first prescription,
          // and this replaces everything built so far. At least one prescription is expected.
          AerztlicheVerordnung lAV = this.getVerordnungen().get(0);
          text = lAV.getBedarfDurchfuehrungText(pDanConnection);
        }
      }

      return toTouchStringGgfMitAusscheidung(text, pMitAusscheidung);
    }
    else
    {
      Massnahme massnahme = getMassnahme();
      String lMassnahmeText;
      if (massnahme == null)
      {
        lMassnahmeText = iResources.getString("massnahme.ungeplant");
      }
      else
      {
        lMassnahmeText = massnahme.getPflegemassnahme();
      }
      // Because && binds tighter than ||, the touch-mode and nutrition-protocol condition forms
      // one group. Movement and FEM types take this branch in every mode.
      if((DanProgram.getActivatedProgram().isTouchMode() || pDanConnection.isTouchMode()) && massnahme != null && massnahme.getIstMitErnaehrungsprotokoll()
          || MassnahmeArt.T_BEWEGUNG.equals(getMassnahmenArt()) || MassnahmeArt.T_FREIHEIT.equals(getMassnahmenArt()))
      {
        String besonderheit = getBesonderheit();
        String pflegeperson = getPflegepersonString(pDanConnection);
        if(besonderheit == null)
        {
          if("".equals(pflegeperson))
          {
            return toTouchStringGgfMitAusscheidung(lMassnahmeText, pMitAusscheidung);
          }
          else
          {
            return pflegeperson + "\n" + toTouchStringGgfMitAusscheidung(lMassnahmeText, pMitAusscheidung);
          }
        }
        else
        {
          // Unlike the other branches, the carer prefix is added here even when
          // ohneZweitePflegepersonText is set.
          return pflegeperson + besonderheit + "\n" + toTouchStringGgfMitAusscheidung(lMassnahmeText, pMitAusscheidung);
        }
      }
      else if (massnahme != null && massnahme.getHilfebedarf() != null && pShowHilfebedarf)
      {
        return (ohneZweitePflegepersonText ? "" : getPflegepersonString(pDanConnection)) + toTouchStringGgfMitAusscheidung(lMassnahmeText, pMitAusscheidung) + "\n" + toTouchStringHilfebedarf();
      }
      else
      {
        return (ohneZweitePflegepersonText ? "" : getPflegepersonString(pDanConnection)) + toTouchStringGgfMitAusscheidung(lMassnahmeText, pMitAusscheidung);
      }
    }
  }

  private String getPflegepersonString(DanConnection pDanConnection)
  {
    Integer naechstePflegeperson = this.getAnzeigeNrNaechstePflegeperson();
    if(naechstePflegeperson == null)
    {
      return "";
    }
    // When the site requires a second carer to sign off and proofs are kept, the text names the
    // next carer's number. Otherwise it names the total number of carers needed.
    if(pDanConnection.getCurrentMandant().getAbzeichnen2PflegepersonNotwendig() && !isOhneNachweise())
    {
      String text = iResources.getString("nte.pflegeperson");
      return text.replace("<nr>", naechstePflegeperson.toString()) + " ";
    }
    else
    {
      String text = iResources.getString("nte.pflegeperson.notwendig");
      // The measure and its carer count must be present in this branch, because toString is called
      // on them.
      return text.replace("<nr>", this.getMassnahme().getAnzahlPflegepersonen().toString()) + " ";
    }
  }

  public boolean isErstePflegeperson()
  {
    // An execution that has a parent execution is never the first carer.
    if(this.getVaterDurchfuehrung() != null)
    {
      return false;
    }
    Integer naechstePflegeperson = this.getAnzeigeNrNaechstePflegeperson();
    // A missing next-carer number counts as the first carer.
    if(naechstePflegeperson != null && naechstePflegeperson.intValue() != 1)
    {
      return false;
    }
    return true;
  }

  private String toTouchStringGgfMitAusscheidung(String pMassnahmenText, boolean pMitAusscheidung)
  {
    if (pMitAusscheidung)
    {
      return  pMassnahmenText  + toTouchStringAusscheidung(true);
    }
    else
    {
      return pMassnahmenText;
    }
  }

  /**
   * @return Die Ausscheidung der Durchführung als Text für Touch
   */
  public String toTouchStringAusscheidung(boolean pMitKlammern)
  {
    // Excretion is only listed once the execution is done.
    if (this.getStatus() != DurchfuehrungsStatus.ERLEDIGT)
    {
      return "";
    }
    DanBit lAusscheidung = this.getAusscheidung();
    String lReturn = null;
    if (lAusscheidung == null )
    {
      return "";
    }
    // The bits are listed in a fixed order (0, 1, 11, 12, 2), so the comma-separated labels always
    // appear in that order and not in bit order.
    if (lAusscheidung.getBit(0))
    {
      lReturn = DanString.addText(lReturn, iResources.getString("label.FUNC_COL_KEINE"), ", ", false);
    }
    if (lAusscheidung.getBit(1))
    {
      lReturn = DanString.addText(lReturn, iResources.getString("label.FUNC_COL_URIN"), ", ", false);
    }
    if (lAusscheidung.getBit(11))
    {
      lReturn = DanString.addText(lReturn, iResources.getString("label.FUNC_COL_STUHLGANG_FEST"), ", ", false);
    }
    if (lAusscheidung.getBit(12))
    {
      lReturn = DanString.addText(lReturn, iResources.getString("label.FUNC_COL_DURCHFALL"), ", ", false);
    }
    if (lAusscheidung.getBit(2))
    {
      lReturn = DanString.addText(lReturn, iResources.getString("label.FUNC_COL_INKO_WECHSEL"), ", ", false);
    }
    if (lReturn != null)
    {
      if (pMitKlammern)
      {
        return " (" + lReturn + ")";
      }
      else
      {
        return lReturn;
      }
    }
    return "";
  }

  /**
   * @return Der Hilfebedarf als Text für Touch
   */
  public String toTouchStringHilfebedarf()
  {
    // Used only when the measure has a need-for-help value. A missing measure would throw here.
    return iResources.getString("dialog.erledigung.hilfebedarf") +": " + this.getMassnahme().getHilfebedarf();
  }

  /**
   * Prüft ob wundbericht vorhanden
   */
  public boolean istMitWundbericht()
  {
    return getWundbericht()!=null;
  }

  public String getTJournalHDZ()
  {
    return getHandzeichenAlle();
  }

  public DanDate getTJournalTime()
  {
    return getErledigtAmUm();
  }

  public boolean getTJournalUEbergabe()
  {
    Vitalwert lVitalwert = getVitalwert();
    if (lVitalwert != null)
    {
      return lVitalwert.getTJournalUEbergabe();
    }
    // Only the stored flag counts. Null or false means no handover.
    return Boolean.TRUE.equals(getValue("MSDU_UEBERGABE_KZ"));
  }

  public java.lang.String getTJournalHeaderText()
  {
    if (getTBedarfsmassnahme() != null)
    {
      String lReturn = GUIFactory.getResourceString("TJournal.durchfuehrung.ungeplant.header.text");
      return lReturn;
    }
    else
    {
      return  GUIFactory.getResourceString("TJournal.durchfuehrung.geplant.header.text");
    }
  }

  public java.lang.String getTJournalText(DanConnection pDanConnection)
  {
    if (getVitalwert() != null)
    {
      // A vital value with non-blank journal text takes priority over every other journal source.
      String lText = getVitalwert().getTJournalText(null);
      if (lText != null && !lText.trim().equals(""))
      {
        return lText;
      }
    }

    if (MassnahmeArt.T_BEATMUNG.equals(getMassnahmenArt()))
    {
      if (isBeatmungsparameter(pDanConnection))
      {
        String lWerte = "";
        for (Geraeteparameter lParameter: Geraeteparameter.getSorted())
        {
          // Parameters are visited in sorted order, and only the ones that have a value are joined
          // with commas. The short name is used when present, otherwise the long name.
          GeraetparameterValue lDurchfuehrungsFeldWert = (GeraetparameterValue)getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.getForGeraetParameter(lParameter));
          if (lDurchfuehrungsFeldWert != null && lDurchfuehrungsFeldWert.getValue() != null)
          {
            if (lWerte.length() > 0)
            {
              lWerte += ", ";
            }
            lWerte += (DanUtil.isEmpty(lParameter.getKuerzel()) ? lParameter.getLangbezeichnung() : lParameter.getKuerzel()) + ": " + lDurchfuehrungsFeldWert.toString();
          }
        }
        return DanUtil.removeHTML(lWerte);
      }
      else if (isBlutgasAnalyse(pDanConnection))
      {
        String lWerte = "";
        for (BlutgasanalyseParameter lParameter: BlutgasanalyseParameter.getSorted())
        {
          DurchfuehrungsFeldTyp lFeld = DurchfuehrungsFeldTyp.getForBlutgasanalyseParameter(lParameter);
          if (lFeld != null)
          {
            BlutgasanalyseValue lDurchfuehrungsFeldWert = (BlutgasanalyseValue)getDurchfuehrungsFeldWert(lFeld);
            if (lDurchfuehrungsFeldWert != null && lDurchfuehrungsFeldWert.getValue() != null)
            {
              if (lWerte.length() > 0)
              {
                lWerte += ", ";
              }
              // A unit is appended only when the parameter defines one.
              lWerte += lParameter.getKuerzel() + ": " + lDurchfuehrungsFeldWert.toString() + ((lParameter.getEinheit() == null) ? "" : " " + lParameter.getEinheit());
            }
          }
        }
        return DanUtil.removeHTML(lWerte);
      }
      else if (isAbsaugung(pDanConnection))
      {
        String lReturnValue = "";

        String lValue = getFeldBitJournalValue(DurchfuehrungsFeldTyp.ABSAUGUNG_ABSAUGUNGSFORM);
        if (!DanUtil.isEmpty(lValue))
        {
          if (lReturnValue.length() > 0)
          {
            lReturnValue += "; ";
          }
          lReturnValue += lValue;
        }

        lValue = getFeldBitJournalValue(DurchfuehrungsFeldTyp.ABSAUGUNG_SEKRETBESCHREIBUNG);
        if (!DanUtil.isEmpty(lValue))
        {
          if (lReturnValue.length() > 0)
          {
            lReturnValue += "; ";
          }
          lReturnValue += lValue;
        }

        lValue = getFeldBitJournalValue(DurchfuehrungsFeldTyp.ABSAUGUNG_MENGE);
        if (!DanUtil.isEmpty(lValue))
        {
          if (lReturnValue.length() > 0)
          {
            lReturnValue += "; ";
          }
          lReturnValue += lValue;
        }

        // If no suction field has a value, control falls through to the generic texts below
        // instead of returning an empty string.
        if (!DanUtil.isEmpty(lReturnValue))
        {
          return lReturnValue;
        }
      }
    }
    else if (MassnahmeArt.BEHANDLUNGSPFLEGE.equals(this.getMassnahmenArt()))
    {
      String lText = toTouchString(pDanConnection, true, true, false);
      if (getWundbericht() != null)
      {
        lText += "\nWundbericht zu " + getWundbericht().getBezeichnungWunde() + " erfasst";
      }
      return lText;
    }

    if (this.getTrinkplanBilanzierung() != null)
    {
      String lText = getTrinkplanBilanzierung().getTJournalText(pDanConnection);
      if (lText != null && !lText.trim().equals(""))
      {
        return lText;
      }
    }

    try
    {
      // A prophylaxis with an engel record is journaled as a finger test with its remark. Lookup
      // failures are rethrown unchecked.
      if (MassnahmeArt.T_PROPHYLAXEN.equals(this.getMassnahmenArt()) && this.getEngel(pDanConnection)!=null)
      {
        return GUIFactory.getResourceString("TJournal.durchfuehrung.fingertest")+"-"+getBesonderheit();
      }
    }
    catch (Exception lEx)
    {
      throw new DanWrappedRunTimeException(lEx);
    }
    if (MassnahmeArt.T_ERNAEHRUNG.equals(this.getMassnahmenArt()) && this.getMassnahme() != null && !DanProgram.getActivatedProgram().getPflege().isTouchBasis() && this.getMassnahme().getIstMitErnaehrungsprotokoll())
    {
      Ernaehrung lErnaehrung = this.getErnaehrung();
      if (lErnaehrung != null)
      {
        try
        {
          // The nutrition record is re-read by id so the status text is current. If the reload
          // fails, the error is shown and the old object is kept.
          this.setErnaehrung((Ernaehrung)BusinessObjectUtil.getBusinessObject(lErnaehrung.getId(), Ernaehrung.class));
        }
        catch (Exception pEx)
        {
          AbstractController.showErrorMessage(pEx, null);
        }
      }
      // getErnaehrung() is called again without a null check, so a measure that has no nutrition
      // record fails here.
      String lJournalText = getBesonderheit()
                              +"<br>"
                              +GUIFactory.getResourceString("TJournal.nahrungsaufname")
                              +this.getErnaehrung().getStatusText()
                              +"<br>"+this.getMassnahme().getPflegemassnahme();
      return lJournalText;
    }
    else
    {
      TBedarfsmassnahme tMassnahme = getTBedarfsmassnahme();
      // Either the measure type or the on-demand type can mark this as a micturition entry, and so
      // can the measure's micturition-protocol flag.
      if (MassnahmeArt.MIKTION.equals(this.getMassnahmenArt()) || TBedarfsmassnahme.MIKTION.equals(tMassnahme)
            || TBedarfsmassnahme.STECKBECKENS.equals(tMassnahme) || TBedarfsmassnahme.TOILETTENSTUHL.equals(tMassnahme)
            || TBedarfsmassnahme.INKONTINENZ.equals(tMassnahme) || TBedarfsmassnahme.TOILETTENGANG.equals(tMassnahme)
            || this.getMassnahme() != null && this.getMassnahme().getIstMiktionsprotokoll())
      {
        String lJournalText = toTouchString(pDanConnection, true, true, false);
        String lField = "MSDU_MIKT_VORLAGE";
        Object lData = getValue(lField);
        if (lData != null)
        {
          String lAdd = BusinessObjectUtil.getDisplayTextNoException(MassnahmenDurchfuehrung.class, lField) + ": " + lData.toString();
          lJournalText = DanString.addText(lJournalText, lAdd, "<BR>", false);
        }
        lField = "MSDU_MIKT_MENGE";
        lData = getValue(lField);
        if (lData != null)
        {
          String lAdd = BusinessObjectUtil.getDisplayTextNoException(MassnahmenDurchfuehrung.class, lField) + ": " + lData.toString();
          lJournalText = DanString.addText(lJournalText, lAdd, "<BR>", false);
        }
        lField = "MSDU_MIKT_UNTERST";
        lData = getValue(lField);
        if (lData != null)
        {
          String lAdd = BusinessObjectUtil.getDisplayTextNoException(MassnahmenDurchfuehrung.class, lField) + ": " + lData.toString();
          lJournalText = DanString.addText(lJournalText, lAdd, "<BR>", false);
        }
        lField = "MSDU_MIKT_BEMERK";
        DanBit lBemerkung = (DanBit)getValue(lField);
        if (lBemerkung != null)
        {
          int[] lBemerkungsBits = getMiktionsBemerkungsBits();
          String lAdd = null;
          for (int lBit : lBemerkungsBits)
          {
            if (lBemerkung.getBit(lBit))
            {
              // Comment labels are looked up per set bit as "miktion.bemerkung.<bit>". Only the
              // bits returned by getMiktionsBemerkungsBits are checked.
              lAdd = DanString.addText(lAdd, GUIFactory.getResourceString("miktion.bemerkung." + lBit), ", ", true);
            }
          }
          if (lAdd != null)
          {
            lJournalText += "<BR>" + BusinessObjectUtil.getDisplayTextNoException(MassnahmenDurchfuehrung.class, lField) + ": " + lAdd;
          }
        }
        return lJournalText;
      }
    }

    // This is the default for every type not handled above, and for on-demand measures that are
    // not micturition.
    return toTouchString(pDanConnection, true, true, false);
  }

  private String getFeldBitJournalValue(DurchfuehrungsFeldTyp pFeld)
  {
    DanBit lDurchfuehrungsFeldWert = (DanBit)getDurchfuehrungsFeldWert(pFeld);
    if (lDurchfuehrungsFeldWert != null)
    {
      String lWert = "";
      // The bit class of the field must be an enum implementing EnumBitNrs. The set bits are
      // listed in enum declaration order.
      for (DurchfuehrungsFeldTyp.EnumBitNrs lBit : (DurchfuehrungsFeldTyp.EnumBitNrs[])pFeld.getBitClass().getEnumConstants())
      {
        if (lDurchfuehrungsFeldWert.getBit(lBit.getBitNr()))
        {
          if (lWert.length() > 0)
          {
            lWert += ", ";
          }
          lWert += lBit.toString();
        }
      }
      if (!DanUtil.isEmpty(lWert))
      {
        return pFeld + ": " + lWert;
      }
    }
    // Null means the field is unset or no bit is set. Callers treat this as empty.
    return null;
  }

  public Bewohner getTJournalBewohner()
  {
    return getBewohner();
  }


}
