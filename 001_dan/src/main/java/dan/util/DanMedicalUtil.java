package dan.util;

import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.stammdaten.businessObjects.BusinessObject;

import java.util.ArrayList;

/** Zugang zu den medizinischen Fremdsystemen (Comdoxx) ueber ihr Modul; nur aufzurufen, wenn es aktiv ist. */
public final class DanMedicalUtil
{
  private static final DanBridge sBridge = new DanBridge();

  private DanMedicalUtil()
  {
  }

  public static DanBridge getDanBridge()
  {
    return sBridge;
  }

  public static class DanBridge
  {
    private static void start(String pEinstieg, Object... pArgumente)
    {
      try
      {
        // The entry point is named by text and must match the module's name exactly.
        DanModuleRegister.MODULE_COMDOXX.start(pEinstieg, pArgumente);
      }
      catch (DanModule.DanCanNotFindEntryPoint pEx)
      {
        // A missing entry point becomes an unchecked exception, so callers need no throws clause.
        throw new DanWrappedRunTimeException(pEx);
      }
    }

    /** Meldet Comdoxx, dass der Bewohner geloescht wurde. */
    public void comdoxx_fireBewohnerDeleted(BusinessObject pBewohner)
    {
      start("comdoxx_fireBewohnerDeleted", pBewohner);
    }

    /** Laesst in pBewohnerList nur die Bewohner, die in Comdoxx Patienten sind (das Modul entfernt die anderen). */
    public ArrayList comdoxx_filterBewohnerComdoxxID(ArrayList pBewohnerList)
    {
      start("comdoxx_filterBewohnerComdoxxID", pBewohnerList);
      // The same list is returned, changed in place by the module.
      return pBewohnerList;
    }
  }
}
