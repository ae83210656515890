/*
 * Shows KIM mail: a list of mailboxes, a table of the selected mailbox's messages, and a text view
 * of the selected message. Selecting a mailbox calls leseNachrichten, which reads the messages
 * within the toolbar's date range into iMails. zeigeNachrichten then filters those in memory by
 * the search text into the table, and zeigeNachricht builds the header, attachment line and body.
 * The toolbar panel is told the current mailbox and message. iIgnoreSelection is raised while
 * lists are refilled in code, so the selection listeners do not start extra reads or repaints.
 */
package dan.zippzapp.telematik;

import dan.controlling.basic.BasicPanel;
import dan.database.metaData.ColumnDescription;
import dan.gui.DanScrollPane;
import dan.gui.DanSplitPane;
import dan.gui.DanTable;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailbox;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxOwner;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessage;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessagePart;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessageRecipient;
import dan.util.DanUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * Die KIM-Nachrichten: links die Postfaecher des Mitarbeiters an diesem Arbeitsplatz, rechts die
 * Nachrichten des gewaehlten Postfachs im Zeitraum der Werkzeugleiste und die gewaehlte Nachricht.
 */
public class KIMMailAnzeigePanel extends BasicPanel
{
    private static final long serialVersionUID = 1L;

    /** An setBusinessObject: nur die Suche der Werkzeugleiste anwenden, ohne neu zu lesen */
    public static final BusinessObject sSKIP_QUERY = new BusinessObject();

    private final KIMMailButtonPanel iButtonPanel;
    private final DefaultListModel<TiKimMailbox.KimMailBox> iMailboxModel = new DefaultListModel<>();
    private final JList<TiKimMailbox.KimMailBox> iMailboxList = new JList<>(iMailboxModel);
    /**
     * One row per recipient entry; the message columns are read from the linked message object.
     */
    private final KimTableModel<TiKimMessageRecipient> iMailModel;
    private final DanTable iMailTable;
    private final JTextArea iAnzeige = new JTextArea();
    /**
     * Last unfiltered read result; replaced by leseNachrichten and filtered on every
     * zeigeNachrichten call.
     */
    private ArrayList<TiKimMessageRecipient> iMails = new ArrayList<>();
    /**
     * Raised while the mailbox list or the table is refilled in code, so the listeners below
     * ignore those selection changes.
     */
    private boolean iIgnoreSelection;

    public KIMMailAnzeigePanel(TelematikController pController, ResourceBundle pResources)
    {
        super(pController, pResources);
        iButtonPanel = new KIMMailButtonPanel(pController, true);
        iButtonPanel.setKimMailAnzeigePanel(this);
        // Headers, column classes and value functions are in the same order. Only the unread
        // column is Boolean, true when KMRP_UNREAD is DanBoolBit.TRUE. A missing date or status
        // shows as an empty string.
        iMailModel = new KimTableModel<>(
                new String[] { pResources.getString("kimmail.col.ungelesen"), pResources.getString("kimmail.col.datum"), pResources.getString("kimmail.col.von"),
                        pResources.getString("kimmail.col.an"), pResources.getString("kimmail.col.betreff"), pResources.getString("kimmail.col.zustand") },
                new Class<?>[] { Boolean.class, String.class, String.class, String.class, String.class, String.class },
                p -> p.getValue(TiKimMessageRecipient.KMRP_UNREAD) == ColumnDescription.DanBoolBit.TRUE,
                p -> nachricht(p).getDate() == null ? "" : nachricht(p).getDate().toDateTimeString(),
                p -> nachricht(p).getAbsender(), p -> nachricht(p).getEmpfaenger(), p -> nachricht(p).getBetreff(),
                p -> nachricht(p).getStatus() == null ? "" : nachricht(p).getStatus().toString());
        iMailTable = new DanTable(iMailModel);
        iMailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        iMailTable.getSelectionModel().addListSelectionListener(pEvent -> {
            if (!pEvent.getValueIsAdjusting() && !iIgnoreSelection)
            {
                zeigeNachricht();
            }
        });
        iMailboxList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Rows show the mailbox's label instead of the object's toString.
        iMailboxList.setCellRenderer((pList, pValue, pIndex, pSelected, pFocus) -> new javax.swing.DefaultListCellRenderer()
                .getListCellRendererComponent(pList, pValue.getKimMailbox().getLabel(), pIndex, pSelected, pFocus));
        iMailboxList.addListSelectionListener(pEvent -> {
            if (!pEvent.getValueIsAdjusting() && !iIgnoreSelection)
            {
                // The toolbar learns the new mailbox before the messages are read again.
                iButtonPanel.setMailBox(iMailboxList.getSelectedValue());
                refreshCurrentMailTable();
            }
        });
        iAnzeige.setEditable(false);
        iAnzeige.setLineWrap(true);
        iAnzeige.setWrapStyleWord(true);
        // The message table sits above the text view, and the mailbox list is to the left of both.
        DanSplitPane lRechts = new DanSplitPane(JSplitPane.VERTICAL_SPLIT, new DanScrollPane(iMailTable), new DanScrollPane(iAnzeige));
        lRechts.setDefaultDividerLocation(250);
        DanSplitPane lSplit = new DanSplitPane(JSplitPane.HORIZONTAL_SPLIT, new DanScrollPane(iMailboxList), lRechts);
        lSplit.setDefaultDividerLocation(220);
        initDefaultLayout();
        addToPanel(iButtonPanel, 0, 0, 1, 1, HORIZONTAL);
        addToPanel(lSplit, 0, 1, 1, 1, BOTH);
    }

    private static TiKimMessage nachricht(TiKimMessageRecipient pRecipient)
    {
        // The recipient's KMRP_KMSG_ID value holds the message object itself.
        return (TiKimMessage) pRecipient.getValue(TiKimMessageRecipient.KMRP_KMSG_ID);
    }

    public String getHelpId()
    {
        return "telematik.htm";
    }

    /** sSKIP_QUERY: nur suchen; sonst Postfaecher und Nachrichten neu lesen */
    @Override
    public void setBusinessObject(BusinessObject pBusinessObject)
    {
        if (pBusinessObject != sSKIP_QUERY)
        {
            // The previous mailbox is remembered and selected again after the refill if an entry
            // with an equal mailbox exists; otherwise nothing is selected and the message list
            // stays empty.
            TiKimMailbox.KimMailBox lGewaehlt = iMailboxList.getSelectedValue();
            // The listener is held off during the refill, so the single read below replaces one
            // read per selection change.
            iIgnoreSelection = true;
            try
            {
                iMailboxModel.clear();
                TiKimMailbox.queryMailBox(getDanConnection()).forEach(iMailboxModel::addElement);
                for (int i = 0; i < iMailboxModel.size(); i++)
                {
                    if (lGewaehlt != null && iMailboxModel.get(i).getKimMailbox().equals(lGewaehlt.getKimMailbox()))
                    {
                        iMailboxList.setSelectedIndex(i);
                    }
                }
            }
            catch (Exception pEx)
            {
                controller.findAndShowErrorMessage(pEx);
            }
            finally
            {
                iIgnoreSelection = false;
            }
            // Runs after the flag is reset, even if the refill failed.
            iButtonPanel.setMailBox(iMailboxList.getSelectedValue());
            leseNachrichten();
        }
        // The search text is applied on both paths.
        zeigeNachrichten();
    }

    /** Liest die Nachrichten des gewaehlten Postfachs neu (z.B. nach gelesen/ungelesen) */
    public void refreshCurrentMailTable()
    {
        leseNachrichten();
        zeigeNachrichten();
    }

    private void leseNachrichten()
    {
        // Cleared first, so no mailbox, no owner or a failed read all leave an empty table.
        iMails = new ArrayList<>();
        TiKimMailbox.KimMailBox lPostfach = iMailboxList.getSelectedValue();
        if (lPostfach == null)
        {
            return;
        }
        try
        {
            // The owner is looked up on every read; without an owner the list stays empty.
            TiKimMailboxOwner lOwner = TiKimMailboxOwner.getMailboxOwner(getDanConnection(), lPostfach.getKimMailbox());
            if (lOwner != null)
            {
                iMails = TiKimMessageRecipient.queryMessagesOfOwner(getDanConnection(), lOwner, iButtonPanel.getSelectedVonQuery(),
                        iButtonPanel.getSelectedBisQuery());
            }
        }
        catch (Exception pEx)
        {
            controller.findAndShowErrorMessage(pEx);
        }
    }

    /** Zeigt die Nachrichten, die den Suchtext (Betreff, Absender, Empfaenger, Text) enthalten; die gewaehlte bleibt gewaehlt */
    private void zeigeNachrichten()
    {
        // The search is trimmed and lower-cased with the German locale, and an empty search keeps
        // every message. "Befund" matches the subject "Laborbefund" because both sides are
        // lower-cased.
        String lSuche = iButtonPanel.getSucheText() == null ? "" : iButtonPanel.getSucheText().trim().toLowerCase(Locale.GERMAN);
        List<TiKimMessageRecipient> lZeilen = iMails.stream().filter(p -> lSuche.isEmpty()
                || Stream.of(nachricht(p).getBetreff(), nachricht(p).getAbsender(), nachricht(p).getEmpfaenger(), nachricht(p).getText())
                        .anyMatch(q -> q != null && q.toLowerCase(Locale.GERMAN).contains(lSuche)))
                .collect(Collectors.toList());
        // The selected view row is converted to a model row, because the table can show rows in a
        // different order; -1 stands for no selection.
        TiKimMessageRecipient lGewaehlt = iMailModel.getZeile(iMailTable.getSelectedRow() < 0 ? -1 : iMailTable.convertRowIndexToModel(iMailTable.getSelectedRow()));
        iIgnoreSelection = true;
        try
        {
            iMailModel.setZeilen(lZeilen);
            // The same recipient is selected again if it is still in the filtered rows, found with
            // indexOf; otherwise -1 is passed.
            iMailTable.setRowSelection(lGewaehlt == null ? -1 : iMailModel.getZeilen().indexOf(lGewaehlt));
        }
        finally
        {
            iIgnoreSelection = false;
        }
        // Called directly because the table listener was held off during the refill.
        zeigeNachricht();
    }

    private void zeigeNachricht()
    {
        int lZeile = iMailTable.getSelectedRow();
        TiKimMessageRecipient lRecipient = lZeile < 0 ? null : iMailModel.getZeile(iMailTable.convertRowIndexToModel(lZeile));
        TiKimMessage lMessage = lRecipient == null ? null : nachricht(lRecipient);
        // The toolbar also receives nulls when nothing is selected.
        iButtonPanel.setMail(lRecipient, lMessage);
        if (lMessage == null)
        {
            iAnzeige.setText("");
            return;
        }
        StringBuilder lText = new StringBuilder();
        lText.append(resources.getString("kimmail.col.von")).append(": ").append(DanUtil.isEmpty(lMessage.getAbsender()) ? "" : lMessage.getAbsender()).append('\n');
        lText.append(resources.getString("kimmail.col.an")).append(": ").append(DanUtil.isEmpty(lMessage.getEmpfaenger()) ? "" : lMessage.getEmpfaenger()).append('\n');
        // The Cc line appears only when Cc recipients exist; other missing header values show as
        // empty.
        if (!DanUtil.isEmpty(lMessage.getEmpfaengerCC()))
        {
            lText.append("Cc: ").append(lMessage.getEmpfaengerCC()).append('\n');
        }
        lText.append(resources.getString("kimmail.col.betreff")).append(": ").append(DanUtil.isEmpty(lMessage.getBetreff()) ? "" : lMessage.getBetreff()).append('\n');
        try
        {
            // If reading the attachments fails, the error is shown and the message is still
            // displayed without an attachment line.
            ArrayList<TiKimMessagePart> lTeile = TiKimMessagePart.queryMessagesShort(lMessage, getDanConnection());
            if (!DanUtil.isEmpty(lTeile))
            {
                lText.append(resources.getString("kimmail.anhaenge")).append(": ")
                        .append(lTeile.stream().map(TiKimMessagePart::buildFilenameAnhangDisplay).collect(Collectors.joining(", "))).append('\n');
            }
        }
        catch (Exception pEx)
        {
            controller.findAndShowErrorMessage(pEx);
        }
        lText.append('\n').append(DanUtil.isEmpty(lMessage.getText()) ? "" : lMessage.getText());
        iAnzeige.setText(lText.toString());
        // Moves the caret to the start, so a long message is shown from the top.
        iAnzeige.setCaretPosition(0);
    }

    @Override
    public void updatePanel(boolean pModifyRight)
    {
        super.updatePanel(pModifyRight);
        // The toolbar follows the same modify right as the panel.
        iButtonPanel.updatePanel(pModifyRight);
    }
}
