/*
 * Lists the program's rights as enum constants, each with a label and an optional parent. A
 * constant with a parent is a sub-right of that parent's tab, and StatPflegeRechteUtil collects a
 * tab with its sub-rights by scanning values() for a matching parent. Every parent is declared
 * above its children, because an enum constructor argument may not refer to a later constant.
 * Every parent itself has no parent, so the hierarchy is one level deep and a single non-recursive
 * scan finds all sub-rights.
 */
package dan.shared;

/**
 * Die Rechte des Programms: TAB_ fuer ein Register (Lesen/Aendern), EXEC_ fuer eine Funktion. Ein Recht mit
 * Obergruppe ist ein Teilrecht seines Registers (StatPflegeRechteUtil.getRechteSubGroupMapping).
 */
public enum StatPflegeRechte implements DanUserAuthorization
{
  TAB_BEWOHNER_PERS_DATEN("Bewohner: Persönliche Daten"),
  /**
   * Sub-right of TAB_BEWOHNER_PERS_DATEN: getRechteSubGroupMapping(TAB_BEWOHNER_PERS_DATEN)
   * returns that right, then this one, then the next constant, in declaration order.
   */
  TAB_BEWOHNER_PERS_DATEN_ARZT_INFOS("Bewohner: Arztinformationen", TAB_BEWOHNER_PERS_DATEN),
  TAB_BEWOHNER_PERS_DATEN_FREIHEITSENTZIEHENDE_MASSNAHMEN("Bewohner: Freiheitsentziehende Maßnahmen", TAB_BEWOHNER_PERS_DATEN),
  TAB_BEWOHNER_NICHT_AKTUELLE_ANSEHEN("Bewohner: Nicht aktuelle ansehen"),
  TAB_BEWOHNER_ANTRAGSMANAGEMENT("Bewohner: Antragsmanagement"),
  TAB_BEWOHNER_LEISTUNGEN("Bewohner: Leistungen"),
  /**
   * With the next two constants, these are the three sub-rights of TAB_BEWOHNER_LEISTUNGEN, so its
   * mapping holds four rights.
   */
  TAB_BEWOHNER_LEISTUNGEN_AUTOMATISCHE_LEISTUNGSPLANUNG("Bewohner: Automatische Leistungsplanung", TAB_BEWOHNER_LEISTUNGEN),
  TAB_BEWOHNER_LEISTUNGEN_RECHNUNGSLAUF_SPERREN("Bewohner: Rechnungslauf sperren", TAB_BEWOHNER_LEISTUNGEN),
  TAB_BEWOHNER_LEISTUNGEN_PLANUNG_INTENSIVPFLEGE("Bewohner: Planung Intensivpflege", TAB_BEWOHNER_LEISTUNGEN),
  TAB_BEWOHNER_PFLEGEKASSEN("Bewohner: Pflegekassen"),
  TAB_BEWOHNER_RENTENSTELLEN("Bewohner: Rentenstellen"),
  TAB_WB_KALENDER("Kalender"),
  TAB_BETTENBELEGUNG("Bettenbelegung"),
  TAB_TAGESPFLEGE("Tagespflege"),
  TAB_TRANSPARENZ("Transparenz"),
  /**
   * None of the Bewerber rights passes a parent, so
   * getRechteSubGroupMapping(TAB_BEWERBER_PERS_DATEN) returns a list holding only that right.
   */
  TAB_BEWERBER_PERS_DATEN("Bewerber: Persönliche Daten"),
  TAB_BEWERBER_NICHT_AKTUELLE_ANSEHEN("Bewerber: Nicht aktuelle ansehen"),
  TAB_BEWERBER_ANTRAGSMANAGEMENT("Bewerber: Antragsmanagement"),
  TAB_BEWERBER_LEISTUNGEN_AUTOMATISCHE_LEISTUNGSPLANUNG("Bewerber: Automatische Leistungsplanung"),
  TAB_BEWERBER_LEISTUNGEN_RECHNUNGSLAUF_SPERREN("Bewerber: Rechnungslauf sperren"),
  TAB_ADRESSEN_ANGEHOERIGE("Adressen: Angehörige"),
  TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE("Adressen: Kranken-/Pflegekassen"),
  TAB_ADRESSEN_SOZIALAMT("Adressen: Sozialämter"),
  TAB_LEISTUNGEN("Leistungen"),
  TAB_KATALOGLEISTUNGEN("Katalogleistungen"),
  TAB_LEISTUNGSSTAMMDATEN_AENDERN("Leistungsstammdaten ändern"),
  TAB_ABRECHNUNG_EINSTELLUNGEN("Abrechnung: Einstellungen"),
  TAB_AMABR_ABRECHNUNG_EINSTELLUNGEN("Ambulante Abrechnung: Einstellungen"),
  TAB_AMABR_ABRECHNUNG_STARTEN("Ambulante Abrechnung: Abrechnung starten"),
  TAB_AMABR_RECHNUNGEN("Ambulante Abrechnung: Rechnungen"),
  TAB_AMABR_TOURENPLANUNG_PLANUNG("Ambulante Abrechnung: Tourenplanung"),
  TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG("Pflegedokumentation: Durchführung"),
  /**
   * Grouping follows the parent argument, not the name: despite its different prefix, this belongs
   * to TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG.
   */
  TAB_DURCHFUEHRUNG_FACHKRAFT_ERFORDERLICH("Pflegedokumentation: Durchführung mit Fachkraft", TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG),
  TAB_PFLEGEDOKUMENTATION_BERICHTE("Pflegedokumentation: Berichte"),
  TAB_PFLEGEDOKUMENTATION_VITALWERTE("Pflegedokumentation: Vitalwerte"),
  TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN("Pflegedokumentation: Ärztliche Verordnungen"),
  TAB_PFLEGEDOKUMENTATION_BTM("Pflegedokumentation: Betäubungsmittel"),
  /**
   * Sub-right of TAB_PFLEGEDOKUMENTATION_BTM, so that mapping holds two rights.
   */
  TAB_PFLEGEDOKUMENTATION_BTM_BESTANDSKONTROLLE("Pflegedokumentation: BTM-Bestandskontrolle", TAB_PFLEGEDOKUMENTATION_BTM),
  TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_KOMPLETT("Pflegedokumentation: Pflegeplanung"),
  /**
   * Sub-right of TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_KOMPLETT.
   */
  TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_ANGEBOT_THERAPIEN("Pflegedokumentation: Angebote und Therapien", TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_KOMPLETT),
  TAB_PFLEGEDOKUMENTATION_KONTRAKTUR("Pflegedokumentation: Kontraktur"),
  TAB_PFLEGEDOKUMENTATION_MIKTIONSPROTOKOLL("Pflegedokumentation: Miktionsprotokoll"),
  TAB_PFLEGEDOKUMENTATION_RISIKO_MOBILITAETSANALYSE_LINDERA("Pflegedokumentation: Mobilitätsanalyse Lindera"),
  TAB_SIS("SIS: Strukturierte Informationssammlung"),
  TAB_SIS_TEXT_UNTERSTUETZUNG("SIS: Textunterstützung"),
  TAB_ENP_DIAGNOSEN_SIS("SIS: ENP-Diagnosen"),
  TAB_GRUPPENARBEIT_PLANUNG("Gruppenarbeit: Planung"),
  TAB_GRUPPENARBEIT_DURCHFUEHRUNG("Gruppenarbeit: Durchführung"),
  TAB_QUALITAETSINDIKATOREN_EINSTELLUNGEN("Qualitätsindikatoren: Einstellungen"),
  TAB_QUALITAETSINDIKATOREN_ERHEBUNG("Qualitätsindikatoren: Erhebung"),
  TAB_QUALITAETSINDIKATOREN_FREIGABE("Qualitätsindikatoren: Freigabe"),
  TAB_QUALITAETSINDIKATOREN_UEBERMITTLUNG("Qualitätsindikatoren: Übermittlung"),
  /**
   * Parent of the two constants that follow, so its mapping holds three rights.
   */
  TAB_TELEAMTIK("Telematik"),
  TAB_KIM("Telematik: KIM", TAB_TELEAMTIK),
  TAB_PINSTATUS("Telematik: PIN-Status", TAB_TELEAMTIK),
  /**
   * No EXEC_ constant has a parent, so each maps to a list of itself alone.
   */
  EXEC_ABRECHNUNGSINFO("Abrechnungsinfo"),
  EXEC_ABRECHNUNGS_PRUEF_ZEITEN("Abrechnung: Prüfzeiten"),
  EXEC_ABRECHNUNGS_RECHNUNGEN_STORNIEREN("Abrechnung: Rechnungen stornieren"),
  EXEC_FINANZBUCHHALTUNG("Finanzbuchhaltung"),
  EXEC_DAN_MAIL("Mail"),
  EXEC_WICHTIG_NACHRICHTEN("Wichtige Nachrichten"),
  EXEC_KONFLIKTE("Konflikte"),
  EXEC_TULIPAN_FELDER("Tulipan-Felder"),
  EXEC_NBA("Neues Begutachtungsassessment"),
  EXEC_IDA("IDA");

  /**
   * Label returned by both getBezeichnung and getDisplayText.
   */
  private final String iBezeichnung;
  /**
   * Set only for the nine TAB_ constants built with the two-argument constructor; null for all
   * others.
   */
  private final StatPflegeRechte iObergruppe;

  private StatPflegeRechte(String pBezeichnung)
  {
    // Delegates with a null parent, marking a top-level tab or a function.
    this(pBezeichnung, null);
  }

  private StatPflegeRechte(String pBezeichnung, StatPflegeRechte pObergruppe)
  {
    iBezeichnung = pBezeichnung;
    iObergruppe = pObergruppe;
  }

  public String getBezeichnung()
  {
    return iBezeichnung;
  }

  @Override
  public String getDisplayText()
  {
    return iBezeichnung;
  }

  /** Das Register, zu dem dieses Teilrecht gehoert (null fuer ein eigenes Register oder eine Funktion) */
  public StatPflegeRechte getObergruppe()
  {
    return iObergruppe;
  }
}
