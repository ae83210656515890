package dan.zippzapp.telematik;

import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailbox;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ListSelectionModel;

/**
 * Die KIM-Postfaecher des Mandanten (je nach Register die stornierten oder die anderen) zur Auswahl
 * des Postfachs, das KimConfigurationPanel bearbeitet.
 */
public class KimMailboxNavigationTablePanel extends DanPanel
{
    private static final long serialVersionUID = 1L;

    private final KimConfigurationPanel iKimPanel;
    private final TelematikController iController;
    private final KimTableModel<TiKimMailbox> iModel;
    private final DanTable iTable;
    /**
     * Set while this panel changes the selection itself, so the listener leaves the configuration
     * panel alone.
     */
    private boolean iIgnoreSelection;

    public KimMailboxNavigationTablePanel(KimConfigurationPanel pKimPanel, TelematikController pController, ResourceBundle pResources)
    {
        iKimPanel = pKimPanel;
        iController = pController;
        iModel = new KimTableModel<>(new String[] { pResources.getString("tableHeader.Mail") }, new Class<?>[] { String.class }, TiKimMailbox::getLabel);
        iTable = new DanTable(iModel);
        iTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        iTable.getSelectionModel().addListSelectionListener(pEvent -> {
            // Only the final event of a selection change counts, and never one the panel caused
            // itself.
            if (!pEvent.getValueIsAdjusting() && !iIgnoreSelection)
            {
                // Ein anderes Postfach: die Maske liest es mit Benutzern und Aufrufkontexten
                iKimPanel.setBusinessObject(null);
                updateAfterNavigationChange();
            }
        });
        initDefaultLayout();
        addToPanel(new DanScrollPane(iTable), 0, 0, 1, 1, BOTH);
    }

    /** Die Postfaecher des Mandanten, storniert oder nicht, wie die Maske sie zeigt */
    public ArrayList<TiKimMailbox> getModelData()
    {
        try
        {
            ArrayList<TiKimMailbox> lList = TiKimMailbox.queryKimMailBoxCurrentMandant(iKimPanel.isStorno());
            // A null result becomes an empty list, so callers can always call indexOf and size.
            return lList == null ? new ArrayList<>() : lList;
        }
        catch (Exception pEx)
        {
            // After showing the error, the table is emptied instead of the exception being passed
            // on.
            iController.findAndShowErrorMessage(pEx);
            return new ArrayList<>();
        }
    }

    /** Liest die Postfaecher neu; das gewaehlte bleibt gewaehlt, solange es in der Liste ist */
    public void updateNavigationModel()
    {
        // Read before setZeilen: the full data change that follows makes the old row index
        // meaningless.
        TiKimMailbox lSelected = getSelectedObject();
        iIgnoreSelection = true;
        try
        {
            iModel.setZeilen(getModelData());
            // Finding the row relies on TiKimMailbox.equals, because the mailboxes are new objects
            // after the reread.
            int lZeile = lSelected == null ? -1 : iModel.getZeilen().indexOf(lSelected);
            if (lZeile >= 0)
            {
                iTable.setRowSelection(lZeile);
            }
        }
        finally
        {
            iIgnoreSelection = false;
        }
    }

    public TiKimMailbox getSelectedObject()
    {
        int lZeile = iTable.getSelectedRow();
        return lZeile < 0 ? null : iModel.getZeile(iTable.convertRowIndexToModel(lZeile));
    }

    /** Waehlt das Postfach (nach dem Neulesen der Liste) */
    public void selectObject(TiKimMailbox pMailbox)
    {
        iIgnoreSelection = true;
        try
        {
            iModel.setZeilen(getModelData());
            // If pMailbox is not in the new list, nothing stays selected.
            int lZeile = iModel.getZeilen().indexOf(pMailbox);
            if (lZeile >= 0)
            {
                iTable.setRowSelection(lZeile);
            }
            else
            {
                iTable.removeRowSelection();
            }
        }
        finally
        {
            iIgnoreSelection = false;
        }
    }

    /** Ersetzt das gewaehlte Postfach durch pMailbox und zeigt es in der Maske */
    public void setObject(TiKimMailbox pMailbox)
    {
        // The row is replaced and repainted in place, so the selection is kept. The panel shows
        // pMailbox even if it is not in the list.
        int lZeile = iModel.getZeilen().indexOf(pMailbox);
        if (lZeile >= 0)
        {
            iModel.getZeilen().set(lZeile, pMailbox);
            iModel.fireTableRowsUpdated(lZeile, lZeile);
        }
        iKimPanel.setKIMMailbox(pMailbox);
    }

    public void clearSelection()
    {
        // Deselects without going through the listener, so the configuration panel keeps its
        // object.
        iIgnoreSelection = true;
        try
        {
            iTable.removeRowSelection();
        }
        finally
        {
            iIgnoreSelection = false;
        }
    }

    /** Nach einem Wechsel des Postfachs: Knoepfe und Felder nach den Rechten */
    public void updateAfterNavigationChange()
    {
        // The configuration panel's buttons and fields follow the current modify right.
        iKimPanel.updatePanel(iController.isModifyAllowed());
    }
}
