package dan.zippzapp.telematik;

import dan.controlling.basic.BasicModel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanUtil;

import java.util.ArrayList;
import java.util.ResourceBundle;

/** Der Datensatz beim Verfassen einer KIM-Nachricht: die Nachricht, die der Controller erhalten hat */
public class KimMailVerfassenModel extends BasicModel
{
    public KimMailVerfassenModel(KimMailVerfassenController pController, ResourceBundle pResources) throws Exception
    {
        super(pController, pResources);
    }

    @Override
    public ArrayList queryData() throws Exception
    {
        // The only row is the mail held by the controller; no database query is made.
        return DanUtil.buildArrayList(((KimMailVerfassenController) controller).getMail());
    }

    /** Die Nachricht wird nicht neu gelesen: sie ist noch nicht (oder noch einmal zu) gesendet */
    @Override
    protected BusinessObject selectBusinessObject(Long pBusinessObjectId) throws Exception
    {
        // pBusinessObjectId is ignored: it always returns the controller's mail.
        return ((KimMailVerfassenController) controller).getMail();
    }
}
