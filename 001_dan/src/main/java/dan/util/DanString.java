package dan.util;

import dan.stammdaten.businessObjects.BusinessObject;

import java.math.BigDecimal;
import java.util.ResourceBundle;

/** Texthilfen */
public class DanString
{
  public static String getEmptyStringForNull(String pValue)
  {
    return pValue == null ? "" : pValue;
  }

  public static String getEmptyStringForNull(Integer pValue)
  {
    return pValue == null ? "" : pValue.toString();
  }

  public static String getEmptyStringForNull(Long pValue)
  {
    return pValue == null ? "" : pValue.toString();
  }

  public static String getEmptyStringForNull(StringBuffer pValue)
  {
    return pValue == null ? "" : pValue.toString();
  }

  public static String getEmptyStringForNull(Monat pValue)
  {
    return pValue == null ? "" : pValue.toString();
  }

  /** Der Betrag als Text mit Punkt als Dezimaltrenner, mit pMitKomma mit Komma. */
  public static String getEmptyStringForNull(BigDecimal pValue, boolean pMitKomma)
  {
    if (pValue == null)
      return "";
    // toPlainString avoids exponent notation, e.g. 1E+3 gives "1000"; with pMitKomma, 12.50 gives
    // "12,50".
    return pMitKomma ? pValue.toPlainString().replace('.', ',') : pValue.toPlainString();
  }

  /** Datum als dd.MM.yyyy, mit pMitZeit als dd.MM.yyyy HH:mm; leer fuer null. */
  public static String getFormattedString(DanDate pDate, boolean pMitZeit)
  {
    if (pDate == null)
      return "";
    return pMitZeit ? pDate.toDateHourMinuteString() : pDate.toDateString();
  }

  /**
   * Bringt pValue auf genau pLength Zeichen: aufgefuellt mit pFill (pLinks: vorne, sonst hinten), zu lange Texte
   * werden hinten abgeschnitten. z.B. ("5", '0', 3, true) = "005".
   */
  public static String konstantString(String pValue, char pFill, int pLength, boolean pLinks)
  {
    // A null pValue or a negative pLength throws. Longer text is cut at the end, e.g. ("12345",
    // '0', 3, true) gives "123".
    if (pValue.length() >= pLength)
      return pValue.substring(0, pLength);
    String lFill = String.valueOf(pFill).repeat(pLength - pValue.length());
    return pLinks ? lFill + pValue : pValue + lFill;
  }

  /** Nur Ziffern, mindestens eine. */
  public static boolean isDigit(String pValue)
  {
    // Character.isDigit also accepts non-ASCII digits, such as Arabic-Indic ones.
    return pValue != null && !pValue.isEmpty() && pValue.chars().allMatch(Character::isDigit);
  }

  /**
   * Haengt pAdd mit pTrenner an pText an; ist pText leer, ist das Ergebnis pAdd. Mit pOhneDoppelte wird ein schon
   * enthaltener Text nicht noch einmal angehaengt.
   */
  public static String addText(String pText, String pAdd, String pTrenner, boolean pOhneDoppelte)
  {
    // An empty pText returns pAdd unchanged, even when pAdd is null.
    if (pText == null || pText.isEmpty())
      return pAdd;
    // pOhneDoppelte checks for a substring, so "ab" is not added to "cab".
    if (pAdd == null || pAdd.isEmpty() || (pOhneDoppelte && pText.contains(pAdd)))
      return pText;
    return pText + pTrenner + pAdd;
  }

  /**
   * Ersetzt den Platzhalter &lt;pKey&gt; in pMessage durch pValue; hat pResources einen Text zum Schluessel pValue,
   * wird dieser eingesetzt.
   */
  public static String flexibleErrorMessageReplaceAll(String pMessage, ResourceBundle pResources, String pKey, String pValue)
  {
    // Replaces every occurrence literally, not as a regex; a null pValue inserts an empty text.
    return pMessage.replace("<" + pKey + ">", getText(pResources, pValue));
  }

  private static String getText(ResourceBundle pResources, String pValue)
  {
    String lValue = pValue == null ? "" : pValue;
    // Without a matching key the value itself is used, so plain texts pass through.
    if (pResources != null && !lValue.isEmpty() && pResources.containsKey(lValue))
      lValue = pResources.getString(lValue);
    return lValue;
  }

  /** Wie die Form mit vier Argumenten; der Wert wird um den Eintrag pBusinessObject ergaenzt, z.B. "Bewohner (Meier, Anna)". */
  public static String flexibleErrorMessageReplaceAll(String pMessage, ResourceBundle pResources, String pKey, String pValue, BusinessObject pBusinessObject)
  {
    String lValue = getText(pResources, pValue);
    if (pBusinessObject != null)
      lValue += " (" + pBusinessObject + ")";
    return pMessage.replace("<" + pKey + ">", lValue);
  }

  /** pText fuer die Spalte pColumnName der Tabelle von pClass: auf die Laenge der Spalte gekuerzt */
  public static String prepareFor(Class<?> pClass, String pColumnName, String pText) throws Exception
  {
    int lLength = BusinessObject.getTableDescription(pClass).getColumn(pColumnName).getLength();
    // A column length of zero or less means no limit; e.g. length 5 cuts "abcdefg" to "abcde".
    return pText == null || lLength <= 0 || pText.length() <= lLength ? pText : pText.substring(0, lLength);
  }
}
