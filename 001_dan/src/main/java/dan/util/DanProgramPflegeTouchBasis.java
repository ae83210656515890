/*
 * Marks this front end as the Touch-Basis variant only, never Touch or ZippZapp2, and ties its
 * permission to the TOUCH module licence.
 */
package dan.util;

import dan.database.DanConnectionInterface;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanLicence;
import dan.shared.DanProgramPflege;

/** Pflege-Oberflaeche TouchBasis: erlaubt ist sie mit der Touch-Lizenz. */
public class DanProgramPflegeTouchBasis implements DanProgramPflege
{
  @Override
  public boolean isTouch()
  {
    return false;
  }

  @Override
  public boolean isTouchBasis()
  {
    return true;
  }

  @Override
  public boolean isTouchBasisAllowed()
  {
    // Asks the licence handler for the TOUCH licence on every call; the result is not cached in
    // this class.
    return DanLicence.getHandler().getLicence(WBModuleLicenceTypes.LICENCE.TOUCH).isValid();
  }

  @Override
  public boolean isTouchBasisAllowed(DanConnectionInterface pDanConnection)
  {
    // The connection is ignored, so the answer is the same licence check as the form without
    // arguments.
    return isTouchBasisAllowed();
  }

  @Override
  public boolean isZippZapp2()
  {
    return false;
  }
}
