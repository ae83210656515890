package dan.util;

/** Sammelgruppe der Leistungserbringer im Datenaustausch nach §302 SGB V; der Schluessel ist der Buchstabe (LEIS_GRUPPEN_SCHLUESSEL). */
public enum Sammelgruppe
{
  /** Hilfsmittel */
  A,
  /** Haeusliche Krankenpflege */
  C,
  P,
  Q,
  /** Ausserklinische Intensivpflege */
  R;

  public String getSchluessel()
  {
    return name();
  }

  /** Die Sammelgruppe zum Schluessel (null, wenn es keine gibt) */
  public static Sammelgruppe getSammelgruppe(String pSchluessel)
  {
    for (Sammelgruppe lGruppe : values())
    {
      if (lGruppe.getSchluessel().equals(pSchluessel))
      {
        return lGruppe;
      }
    }
    return null;
  }
}
