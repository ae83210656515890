/*
 * Shows directory hits in a three-column table (name, first e-mail, additional fields) with
 * multiple selection, ordered by display name. KimMailAuswahl fills it through setContacts and
 * reads the chosen rows through getSelectedContacts.
 */
package dan.zippzapp.telematik;

import dan.controlling.basic.BasicController;
import dan.gui.DanPanel;
import dan.gui.DanScrollPane;
import dan.gui.DanTable;
import dan.util.DanUtil;
import dan.util.telematik.dto.ContactDto;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ListSelectionModel;

/** Die Treffer einer Suche im Verzeichnisdienst, nach Name geordnet, zur Auswahl der Empfaenger */
public class KimMailAuswahlPanel extends DanPanel
{
    private static final long serialVersionUID = 1L;

    private final KimTableModel<ContactDto> iModel;
    private final DanTable iTable;

    public KimMailAuswahlPanel(BasicController pController, ResourceBundle pResources)
    {
        iModel = new KimTableModel<>(
                new String[] { pResources.getString("auswahl.col.name"), pResources.getString("auswahl.col.email"), pResources.getString("auswahl.col.weitere") },
                new Class<?>[] { String.class, String.class, String.class },
                KimMailAuswahlPanel::getName,
                p -> DanUtil.isEmpty(p.getEmails()) ? "" : p.getEmails().get(0),
                p -> p.getAdditionalFields() == null ? "" : p.getAdditionalFields().entrySet().stream()
                        .map(e -> e.getKey() + ": " + e.getValue()).collect(Collectors.joining(", ")));
        iTable = new DanTable(iModel);
        iTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        initDefaultLayout();
        addToPanel(new DanScrollPane(iTable), 0, 0, 1, 1, BOTH);
    }

    /** Anzeigename: Nachname, Vorname, ohne beide der Name des Eintrags (cn) */
    private static String getName(ContactDto pContact)
    {
        // Example: last name "Muster" and first name "Eva" give "Muster, Eva"; only a first name
        // gives "Eva"; with neither, the name falls back to cn, then to "".
        String lName = Stream.of(pContact.getLastName(), pContact.getFirstName()).filter(p -> !DanUtil.isEmpty(p)).collect(Collectors.joining(", "));
        return DanUtil.isEmpty(lName) ? (pContact.getCN() == null ? "" : pContact.getCN()) : lName;
    }

    public DanTable getTable()
    {
        return iTable;
    }

    public void setContacts(ArrayList<ContactDto> pContacts)
    {
        // Sorts the caller's list in place, case-insensitively by display name, before the model
        // copies it.
        pContacts.sort(Comparator.comparing(KimMailAuswahlPanel::getName, String.CASE_INSENSITIVE_ORDER));
        iModel.setZeilen(pContacts);
    }

    public ArrayList<ContactDto> getSelectedContacts()
    {
        ArrayList<ContactDto> lList = new ArrayList<>();
        for (int lZeile : iTable.getSelectedRows())
        {
            // Maps each selected view row to its model row, so the result stays correct when the
            // view order differs from the model.
            lList.add(iModel.getZeile(iTable.convertRowIndexToModel(lZeile)));
        }
        return lList;
    }
}
