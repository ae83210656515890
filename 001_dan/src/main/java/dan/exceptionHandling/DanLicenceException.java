package dan.exceptionHandling;

/** Ein Modul oder eine Funktion ist nicht lizenziert; pReason nennt den Fall (21: Modul nicht freigegeben). */
public class DanLicenceException extends DanException
{
  private static final long serialVersionUID = 1L;

  public DanLicenceException(int pReason)
  {
    // Only 21 has its own text; any other reason is shown as its number.
    super(pReason == 21 ? "Das Modul ist nicht lizenziert." : "Keine gültige Lizenz (Grund " + pReason + ").");
  }
}
