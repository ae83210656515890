// Stand-in for the outside care-rules library (not available): the extra fields of a measure's execution.
package de.danprodukte.amboff.database.types;

import dan.util.DanBit;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ein Zusatzfeld einer Durchfuehrung (gespeichert als Zahl): sein Datentyp (getDatenClass), bei Bitreihen die Aufzaehlung
 * der Bits (getBitClass), bei Geraete- und Blutgaswerten der Parameter (getWrappedTyp).
 */
public enum DurchfuehrungsFeldTyp implements DanPersistentEnum<DurchfuehrungsFeldTyp>
{
  AEVO_SEKUNDEN_FUER_BESTAND(1L, "Sekunden für den Bestand", Long.class),
  ABSAUGUNG_ABSAUGUNGSFORM(2L, "Absaugungsform", ABSAUGUNGSFORM.class),
  ABSAUGUNG_SEKRETBESCHREIBUNG(3L, "Sekret", SEKRET.class),
  ABSAUGUNG_MENGE(4L, "Menge", MENGE.class),
  FEM_AKTION(10L, "FEM-Aktion", FEMAktion.class),
  FEM_TYP(11L, "FEM-Typ", BewohnerFEMTyp.class),
  FEM_QI_TYP(12L, "QI-Typ", dan.database.DanPersistentEnum.class),
  FEM_BEZEICHNUNG(13L, "FEM", String.class),
  FEM_VERB_BEGINNEN(14L, "Verbindlich beginnen", String.class),
  FEM_VERB_BEENDEN(15L, "Verbindlich beenden", String.class),
  FEM_BEENDEN_KZ(16L, "Beenden", Boolean.class),
  FEM_VON(17L, "Von", DanDate.class),
  FEM_BIS(18L, "Bis", DanDate.class),
  PARAMETER_GERAET_BEZEICHNUNG(20L, "Gerät", String.class),
  PARAMETER_MODUS(21L, "Modus", String.class),
  GERAET_ATEMFREQUENZ(22L, Geraeteparameter.ATEMFREQUENZ),
  GERAET_TIDALVOLUMEN(23L, Geraeteparameter.TIDALVOLUMEN),
  GERAET_MINUTENVOLUMEN(24L, Geraeteparameter.MINUTENVOLUMEN),
  GERAET_SPITZENDRUCK(25L, Geraeteparameter.SPITZENDRUCK),
  GERAET_PEEP(26L, Geraeteparameter.PEEP),
  GERAET_SAUERSTOFF(27L, Geraeteparameter.SAUERSTOFF),
  GERAET_INSPIRATIONSZEIT(28L, Geraeteparameter.INSPIRATIONSZEIT),
  BLUTGAS_PROBENART(30L, "Probenart", PROBENART.class),
  BLUTGAS_PH(31L, BlutgasanalyseParameter.PH),
  BLUTGAS_PCO2(32L, BlutgasanalyseParameter.PCO2),
  BLUTGAS_PO2(33L, BlutgasanalyseParameter.PO2),
  BLUTGAS_HCO3(34L, BlutgasanalyseParameter.HCO3),
  BLUTGAS_BASENUEBERSCHUSS(35L, BlutgasanalyseParameter.BASENUEBERSCHUSS),
  BLUTGAS_SAUERSTOFFSAETTIGUNG(36L, BlutgasanalyseParameter.SAUERSTOFFSAETTIGUNG);

  private final Long iDatabaseTag;
  private final String iBezeichnung;
  private final Class<?> iDatenClass;
  private final Class<? extends EnumBitNrs> iBitClass;
  private final Enum<?> iWrappedTyp;

  private DurchfuehrungsFeldTyp(Long pDatabaseTag, String pBezeichnung, Class<?> pDatenClass)
  {
    iDatabaseTag = pDatabaseTag;
    iBezeichnung = pBezeichnung;
    iDatenClass = EnumBitNrs.class.isAssignableFrom(pDatenClass) ? DanBit.class : pDatenClass;
    iBitClass = EnumBitNrs.class.isAssignableFrom(pDatenClass) ? pDatenClass.asSubclass(EnumBitNrs.class) : null;
    iWrappedTyp = null;
  }

  private DurchfuehrungsFeldTyp(Long pDatabaseTag, Geraeteparameter pParameter)
  {
    iDatabaseTag = pDatabaseTag;
    iBezeichnung = pParameter.getLangbezeichnung();
    iDatenClass = GeraetparameterValue.class;
    iBitClass = null;
    iWrappedTyp = pParameter;
  }

  private DurchfuehrungsFeldTyp(Long pDatabaseTag, BlutgasanalyseParameter pParameter)
  {
    iDatabaseTag = pDatabaseTag;
    iBezeichnung = pParameter.getKuerzel();
    iDatenClass = BlutgasanalyseValue.class;
    iBitClass = null;
    iWrappedTyp = pParameter;
  }

  @Override
  public Long getDatabaseTag()
  {
    return iDatabaseTag;
  }

  /** Die Klasse des Werts (DanBit fuer Bitreihen) */
  public Class<?> getDatenClass()
  {
    return iDatenClass;
  }

  /** Die Aufzaehlung der Bits einer Bitreihe, sonst null */
  public Class<? extends EnumBitNrs> getBitClass()
  {
    return iBitClass;
  }

  /** Der Geraete- oder Blutgasparameter des Felds, sonst null */
  public Enum<?> getWrappedTyp()
  {
    return iWrappedTyp;
  }

  public boolean isGeraeteparameter()
  {
    return iWrappedTyp instanceof Geraeteparameter;
  }

  public boolean isBlutgasanalyseParameter()
  {
    return iWrappedTyp instanceof BlutgasanalyseParameter;
  }

  public static DurchfuehrungsFeldTyp getForGeraetParameter(Geraeteparameter pParameter)
  {
    for (DurchfuehrungsFeldTyp lTyp : values())
      if (lTyp.iWrappedTyp == pParameter)
        return lTyp;
    return null;
  }

  public static DurchfuehrungsFeldTyp getForBlutgasanalyseParameter(BlutgasanalyseParameter pParameter)
  {
    for (DurchfuehrungsFeldTyp lTyp : values())
      if (lTyp.iWrappedTyp == pParameter)
        return lTyp;
    return null;
  }

  /** Die Felder einer Absaugung */
  public static List<DurchfuehrungsFeldTyp> getAbsaugung()
  {
    return Arrays.asList(ABSAUGUNG_ABSAUGUNGSFORM, ABSAUGUNG_SEKRETBESCHREIBUNG, ABSAUGUNG_MENGE);
  }

  /** Die Felder einer freiheitsentziehenden Massnahme */
  public static List<DurchfuehrungsFeldTyp> getFEM()
  {
    return Arrays.asList(FEM_AKTION, FEM_TYP, FEM_QI_TYP, FEM_BEZEICHNUNG, FEM_VERB_BEGINNEN, FEM_VERB_BEENDEN, FEM_BEENDEN_KZ, FEM_VON, FEM_BIS);
  }

  /** Geraet, Modus und alle Geraeteparameter */
  public static List<DurchfuehrungsFeldTyp> getBeatmungsparameter()
  {
    ArrayList<DurchfuehrungsFeldTyp> lFelder = new ArrayList<>(Arrays.asList(PARAMETER_GERAET_BEZEICHNUNG, PARAMETER_MODUS));
    for (DurchfuehrungsFeldTyp lTyp : values())
      if (lTyp.isGeraeteparameter())
        lFelder.add(lTyp);
    return lFelder;
  }

  /** Probenart und alle Blutgaswerte */
  public static List<DurchfuehrungsFeldTyp> getBlutgasAnalyse()
  {
    ArrayList<DurchfuehrungsFeldTyp> lFelder = new ArrayList<>();
    lFelder.add(BLUTGAS_PROBENART);
    for (DurchfuehrungsFeldTyp lTyp : values())
      if (lTyp.isBlutgasanalyseParameter())
        lFelder.add(lTyp);
    return lFelder;
  }

  @Override
  public String toString()
  {
    return iBezeichnung;
  }

  /** Ein Bit einer Bitreihe der Zusatzfelder: seine Bitnummer ist seine Stelle in der Aufzaehlung */
  interface BitText extends EnumBitNrs
  {
    int ordinal();

    @Override
    default int getBitNr()
    {
      return ordinal();
    }
  }

  /** Wie abgesaugt wurde */
  public enum ABSAUGUNGSFORM implements BitText
  {
    ORAL("oral"),
    NASAL("nasal"),
    ENDOTRACHEAL("endotracheal"),
    TRACHEOSTOMA("über Tracheostoma");

    private final String iText;

    private ABSAUGUNGSFORM(String pText)
    {
      iText = pText;
    }

    @Override
    public String toString()
    {
      return iText;
    }
  }

  /** Wie das Sekret aussah */
  public enum SEKRET implements BitText
  {
    KLAR("klar"),
    WEISSLICH("weißlich"),
    GELBLICH("gelblich"),
    GRUENLICH("grünlich"),
    BLUTIG("blutig"),
    FLUESSIG("flüssig"),
    ZAEH("zäh");

    private final String iText;

    private SEKRET(String pText)
    {
      iText = pText;
    }

    @Override
    public String toString()
    {
      return iText;
    }
  }

  /** Wie viel abgesaugt wurde */
  public enum MENGE implements BitText
  {
    WENIG("wenig"),
    MITTEL("mittel"),
    VIEL("viel");

    private final String iText;

    private MENGE(String pText)
    {
      iText = pText;
    }

    @Override
    public String toString()
    {
      return iText;
    }
  }

  /** Woher die Blutprobe stammt (genau eine) */
  public enum PROBENART implements BitText
  {
    ARTERIELL("arteriell"),
    VENOES("venös"),
    KAPILLAR("kapillar");

    private final String iText;

    private PROBENART(String pText)
    {
      iText = pText;
    }

    @Override
    public String toString()
    {
      return iText;
    }
  }
}
