package dan.util;

/** Sammelgruppe der Abrechnung nach § 302 SGB V; ihr Schluessel steht an der Leistung und im DTA. */
public enum Sammelgruppe
{
  A,
  C,
  P,
  Q,
  R;

  public String getSchluessel()
  {
    // The key is the constant name, so renaming a constant changes the key.
    return name();
  }

  /** Die Sammelgruppe zum Schluessel, null ohne */
  public static Sammelgruppe getSammelgruppe(String pSchluessel)
  {
    // A null or unknown key yields null.
    for (Sammelgruppe lGruppe : values())
      if (lGruppe.getSchluessel().equals(pSchluessel))
        return lGruppe;
    return null;
  }
}
