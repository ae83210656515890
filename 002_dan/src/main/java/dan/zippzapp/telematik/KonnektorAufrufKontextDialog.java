/*
 * Input dialog panel with three text fields for a call context, bound to the columns MANDANT,
 * CLIENTSYSTEM and ARBEITSPLATZ of TiAufrufKontext. Its result goes only through the controller:
 * opening sets it to null, and performSave sets it to the edited object, so after the dialog
 * closes the controller holds either that object or null.
 */
package dan.zippzapp.telematik;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Bearbeitet einen Aufrufkontext (Mandant, Clientsystem, Arbeitsplatz). Gespeichert wird er erst mit
 * dem Register Aufrufkontexte: der Dialog gibt ihn nur an den Controller (getAufrufktxFromDialog).
 */
public class KonnektorAufrufKontextDialog extends BasicInputDialogPanel
{
    private static final int FIELD_WIDTH = 300;

    public KonnektorAufrufKontextDialog(BasicController pController, ResourceBundle pResources)
    {
        super(pController, pResources);
    }

    /**
     * Clears the controller's result before the usual setup, so a dialog closed without saving
     * leaves null and no object from an earlier opening survives.
     */
    @Override
    protected void initDialogPanel(BasicInputDialog pDialog, BusinessObject pBusinessObject, Object pParameter) throws Exception
    {
        ((TelematikController) controller).setAufrufktxFromDialog(null);
        super.initDialogPanel(pDialog, pBusinessObject, pParameter);
    }

    @Override
    protected BasicTable getBasicDetailTable()
    {
        return new BasicTable(controller, TiAufrufKontext.class);
    }

    @Override
    protected ArrayList<BasicComponent> getBasicDetailFields() throws Exception
    {
        ArrayList<BasicComponent> lList = new ArrayList<>();
        int lY = 0;
        // The fields sit in column 0, one per row from 0 to 2, in this order.
        for (String lSpalte : new String[] { "MANDANT", "CLIENTSYSTEM", "ARBEITSPLATZ" })
        {
            // Each field is a text field of FIELD_WIDTH bound to the named column of the
            // TiAufrufKontext table description.
            BasicComponent lComponent = new BasicComponent(getBasicDetailTable(), GUIFactory.getFieldText(FIELD_WIDTH, this), lSpalte);
            lComponent.setGridbag(null, 0, lY++, 1, 1, HORIZONTAL);
            lList.add(lComponent);
        }
        return lList;
    }

    @Override
    public boolean doOwnSave()
    {
        return true;
    }

    /** Gibt den bearbeiteten Aufrufkontext an den Controller */
    @Override
    public void performSave() throws Exception
    {
        ((TelematikController) controller).setAufrufktxFromDialog((TiAufrufKontext) getSaveDetailData());
    }
}
