package dan.shared;

import dan.stammdaten.businessObjects.BusinessObject;

/** Zugang zur ambulanten Transparenz (Zuordnungen von Massnahmen-Terminen, ZMTE) des Moduls VSoft. */
public interface WBModuleAmbulantTransparanzBridge
{
  /** Loest die Verweise der nicht durchgefuehrten Durchfuehrung pDurchfuehrung auf, die im ZMTE einen Konflikt ergeben. */
  void solveConflictingReferencesInZMTE(BusinessObject pDurchfuehrung);
}
