package dan.shared;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.LongText;

/** Zugang zur ambulanten Transparenz (Zuordnungen von Massnahmen-Terminen, ZMTE) und zu den Diagnosen der Klienten im Modul der ambulanten Teile. */
public interface WBModuleAmbulantTransparanzBridge
{
  /** Loest die Verweise der nicht durchgefuehrten Durchfuehrung pDurchfuehrung auf, die im ZMTE einen Konflikt ergeben. */
  void solveConflictingReferencesInZMTE(BusinessObject pDurchfuehrung);

  /** Die Diagnosen (Langtexte) des Bewohners pBewohner, wie das Modul sie fuehrt */
  Object getBewohnerDiagnoseLongTextImplementor(BusinessObject pBewohner);

  /** Speichert die Diagnosen pDiagnosen des Bewohners pBewohner im Modul */
  void saveBewohnerDiagnoseLongTextList(BusinessObject pBewohner, LongText pDiagnosen);
}
