/*
 * Builds a Swing form for trying out the mail utility by hand, with fields for the SMTP server,
 * port, credentials, auth method, sender, recipients, BCC, subject and body, plus a radio choice
 * between two send paths. main optionally prefills the fields and calls DanProgram.Utility.setUp.
 * It then lays out label and field pairs in a two-column GridBagLayout, shows the frame and
 * attaches sendMail to the send button. All components are static fields, so the layout code in
 * main and the click handler share the same instances. sendMail reads their current text at click
 * time, passes it to one of two DanEmailUtil methods and reports success or any exception in a
 * dialog.
 */
package dan.util.email;

import dan.shared.DanProgram;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Diese Klasse stellt eine Test-GUI zum ausprobieren des Email-Utils für das senden von Emails per SMTP-Server zur
 * Verfügung.
 */
public class DanEmailUtilTest {

        /**
         * The fields are created when the class loads, before main runs, so the optional prefill
         * in main can set their text directly without waiting for the window.
         */
        private static JTextField sTextSmtpServerAdresse  = new JTextField();
        private static JTextField sTextSmtpServerPort     = new JTextField();
        private static JTextField sTextSmtpBenutzername   = new JTextField();
        /**
         * Declared as JTextField but built as a JPasswordField, so typed characters are masked
         * while sendMail reads the value with the same getText call as every other field.
         */
        private static JTextField sTextSmtpPasswort       = new JPasswordField();
        /**
         * The combo holds every SmtpAuthMethod constant in declaration order, and the first one
         * starts selected. The cast in sendMail relies on every item being of that enum type.
         */
        private static JComboBox<DanEmailUtil.SmtpAuthMethod> sComboBoxAuthMethod = new JComboBox<>(DanEmailUtil.SmtpAuthMethod.values());
        private static JTextField sTextSenderAdresse      = new JTextField();
        private static JTextField sTextEmpfaengerAdresse  = new JTextField();
        private static JTextField sTextBCCEmpfaengerAdresse = new JTextField();
        private static JTextField sTextTitel              = new JTextField();
        private static JTextField sTextNachricht          = new JTextField();
        /**
         * Which of these two buttons is selected decides whether sendMail calls sendMail or
         * sendMailAlternative on DanEmailUtil.
         */
        private static JRadioButton sApacheCommonNet      = new JRadioButton("Apache Commons Net");
        private static JRadioButton sJavaxMail            = new JRadioButton("Javax Mail");
        private static JButton    sButtonSenden           = new JButton("Senden");

        /**
         * Stays null until main builds the window. sendMail uses it as the parent of every dialog,
         * so dialogs appear over the form.
         */
        private static JFrame sMainFrame = null;

        /*******************************************************************************************
         * Startet den Test (öffnet die GUI).
         ******************************************************************************************/
        public static void main(String[] pArgs)
        {
                // Testdaten setzen wenn "mbr" als Argument übergeben wird
                if (pArgs != null && pArgs.length > 0 && "mbr".equalsIgnoreCase(pArgs[0].trim()))
                {
                        // Reached only when the first argument, trimmed and compared
                        // case-insensitively, equals mbr; for example " MBR " matches. The null
                        // and length checks let main be called with no arguments without throwing.
                        sTextSmtpServerAdresse.setText("localhost");
                        // The port is stored as text and only parsed to an integer when the button
                        // is clicked.
                        sTextSmtpServerPort.setText("2525");
                        sTextSmtpBenutzername.setText("testuser");
                        sTextSmtpPasswort.setText("testpwd");
                        sTextSenderAdresse.setText("absender-test@testy.test");
                        // The prefill puts three recipient addresses into one field separated by
                        // semicolons. The same string goes unchanged to DanEmailUtil, which does
                        // any splitting.
                        sTextEmpfaengerAdresse.setText("empfaenger-test1@testy.test;empfaenger-test2@testy.test;empfaenger-test3@testy.test");
                        sTextBCCEmpfaengerAdresse.setText("bcc-test1@testy.test;bcc-test2@testy.test;bcc-test3@testy.test");
                        sTextTitel.setText("test titel");
                        sTextNachricht.setText("test nachricht");
                }

                // Radiobuttons gruppieren
                ButtonGroup lGroup = new ButtonGroup();
                // Grouping makes the two choices mutually exclusive. Together with the preset
                // selection, clicks in the form can never leave both unselected, so one of the
                // first two branches in sendMail is taken.
                lGroup.add(sApacheCommonNet);
                lGroup.add(sJavaxMail);
                sApacheCommonNet.setSelected(true);

                // Called before the frame and panels are created, so its setup is already done
                // when the window is built.
                DanProgram.Utility.setUp();

                sMainFrame = new JFrame("DanEmailUtil Test");
                // Closing the window ends the whole JVM, not only this frame.
                sMainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

                JPanel lMainPanel = new JPanel();
                lMainPanel.setLayout(new GridBagLayout());
                // Adds a 5 pixel empty margin on every side between the frame edge and the grid.
                lMainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                sMainFrame.add(lMainPanel);
                // One constraints object is reused for every add. GridBagLayout copies the
                // constraints at each add, so changing them afterwards does not move components
                // already placed. Because values carry over between adds, each row sets gridx,
                // weightx and fill again.
                GridBagConstraints lGBC = new GridBagConstraints();

                // SMTP-Server-Adresse
                lGBC.gridy = 0;
                lGBC.gridx = 0;
                // The label column gets weight 0 and the field column weight 1, so any extra width
                // from the 600 pixel minimum goes to the text fields.
                lGBC.weightx = 0d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(new JLabel("SMTP-Server-Adresse: "), lGBC);

                lGBC.gridx = 1;
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(sTextSmtpServerAdresse, lGBC);

                // SMTP-Server-Port
                lGBC.gridy++;
                lGBC.gridx = 0;
                lGBC.weightx = 0d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(new JLabel("SMTP-Server-Port: "), lGBC);

                lGBC.gridx = 1;
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(sTextSmtpServerPort, lGBC);

                // SMTP-Benutzername
                lGBC.gridy++;
                lGBC.gridx = 0;
                lGBC.weightx = 0d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(new JLabel("SMTP-Benutzername: "), lGBC);

                lGBC.gridx = 1;
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(sTextSmtpBenutzername, lGBC);

                // SMTP-Passwort
                lGBC.gridy++;
                lGBC.gridx = 0;
                lGBC.weightx = 0d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(new JLabel("SMTP-Passwort: "), lGBC);

                lGBC.gridx = 1;
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(sTextSmtpPasswort, lGBC);

                // SMTP-Authentifizierungsmethode
                lGBC.gridy++;
                lGBC.gridx = 0;
                lGBC.weightx = 0d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(new JLabel("SMTP-Auth-Methode: "), lGBC);

                lGBC.gridx = 1;
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(sComboBoxAuthMethod, lGBC);

                // Leerzeile
                lGBC.gridy++;
                lGBC.gridx = 0;
                // A label holding a single space keeps an empty row of text height as visual
                // spacing. An empty label would collapse to almost nothing.
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(new JLabel(" "), lGBC);

                // Absender-Adresse
                lGBC.gridy++;
                lGBC.gridx = 0;
                lGBC.weightx = 0d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(new JLabel("Absender-Adresse: "), lGBC);

                lGBC.gridx = 1;
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(sTextSenderAdresse, lGBC);

                // Empfänger-Adresse
                lGBC.gridy++;
                lGBC.gridx = 0;
                lGBC.weightx = 0d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(new JLabel("Empfänger-Adresse: "), lGBC);

                lGBC.gridx = 1;
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(sTextEmpfaengerAdresse, lGBC);

                // BCC-Empfänger-Adresse
                lGBC.gridy++;
                lGBC.gridx = 0;
                lGBC.weightx = 0d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(new JLabel("BCC-Empfänger-Adresse: "), lGBC);

                lGBC.gridx = 1;
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(sTextBCCEmpfaengerAdresse, lGBC);

                // Titel
                lGBC.gridy++;
                lGBC.gridx = 0;
                lGBC.weightx = 0d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(new JLabel("Titel: "), lGBC);

                lGBC.gridx = 1;
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(sTextTitel, lGBC);

                // Nachricht
                lGBC.gridy++;
                lGBC.gridx = 0;
                lGBC.weightx = 0d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(new JLabel("Nachricht: "), lGBC);

                lGBC.gridx = 1;
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(sTextNachricht, lGBC);

                // Leerzeile
                lGBC.gridy++;
                lGBC.gridx = 0;
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(new JLabel(" "), lGBC);

                // RadioButtons
                lGBC.gridy++;
                // Both radio buttons share row 12, one in each column, instead of sitting under a
                // label.
                lGBC.gridx = 0;
                lGBC.weightx = 0d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(sApacheCommonNet, lGBC);

                lGBC.gridx = 1;
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(sJavaxMail, lGBC);

                // Leerzeile
                lGBC.gridy++;
                lGBC.gridx = 0;
                lGBC.weightx = 1d;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                lMainPanel.add(new JLabel(" "), lGBC);

                // Button zum senden
                lGBC.gridy++;
                lGBC.gridx = 0;
                lGBC.weightx = 1d;
                // gridwidth 2 lets the button row span both columns. Wrapping the button in a
                // JPanel with its default flow layout centers it at its preferred size instead of
                // stretching it across the row.
                lGBC.gridwidth = 2;
                lGBC.fill = GridBagConstraints.HORIZONTAL;
                JPanel lPanelSenden = new JPanel();
                lPanelSenden.add(sButtonSenden);
                lMainPanel.add(lPanelSenden, lGBC);
                // Resets the span so that a later row added with these constraints would not also
                // cover both columns.
                lGBC.gridwidth = 1;

                // Only the width is fixed at a minimum of 600. A height of 0 lets pack choose the
                // height from the rows, while the width never falls below 600.
                sMainFrame.setMinimumSize(new Dimension(600, 0));
                sMainFrame.pack();
                // Passing null centers the window on the screen. The send button is wired just
                // after the frame is shown.
                sMainFrame.setLocationRelativeTo(null);
                sMainFrame.setVisible(true);

                // Action-Listener für den senden-Button
                sButtonSenden.addActionListener(pE -> sendMail());
        }

        /*******************************************************************************************
         * Sendet die Mail mit der ausgewählten API (ApacheCommonNet o. JavaxMail).
         ******************************************************************************************/
        private static void sendMail()
        {
                // sendMail runs on the Swing event thread from the button listener, so the form
                // does not repaint or respond until the chosen send call returns or throws.
                try
                {
                        // The radio buttons are checked in this order. With the group in main
                        // exactly one is selected, so the first matching branch decides the path.
                        if (sApacheCommonNet.isSelected())
                        {
                                // The third argument carries the BCC field's text, alongside
                                // sender, recipients, title and message.
                                // Integer.valueOf throws NumberFormatException on
                                // an empty or non-numeric port field, which the catch below turns
                                // into an error dialog before any connection attempt.
                                DanEmailUtil.sendMail(sTextSenderAdresse.getText(),
                                                      sTextEmpfaengerAdresse.getText(),
                                                      sTextBCCEmpfaengerAdresse.getText(),
                                                      sTextTitel.getText(),
                                                      sTextNachricht.getText(),
                                                      sTextSmtpServerAdresse.getText(),
                                                      Integer.valueOf(sTextSmtpServerPort.getText()),
                                                      sTextSmtpBenutzername.getText(),
                                                      sTextSmtpPasswort.getText(),
                                                      (DanEmailUtil.SmtpAuthMethod)sComboBoxAuthMethod.getSelectedItem());

                                // Shown only when the DanEmailUtil call returns without throwing.
                                // The text names the path used, so the two branches can be told
                                // apart in the dialog.
                                JOptionPane.showMessageDialog(sMainFrame,
                                                              "Die Nachricht wurde gesendet (ApacheCommonsNet).",
                                                              "Nachricht gesendet",
                                                              JOptionPane.INFORMATION_MESSAGE,
                                                              null);
                        }
                        else if (sJavaxMail.isSelected())
                        {
                                // The leading true is fixed here; as with the other branch,
                                // the fourth position carries the BCC field's text.
                                // The port is parsed the same way, so a bad port aborts
                                // this path before sending too.
                                DanEmailUtil.sendMailAlternative(true,
                                                                 sTextSenderAdresse.getText(),
                                                                 sTextEmpfaengerAdresse.getText(),
                                                                 sTextBCCEmpfaengerAdresse.getText(),
                                                                 sTextTitel.getText(),
                                                                 sTextNachricht.getText(),
                                                                 sTextSmtpServerAdresse.getText(),
                                                                 Integer.valueOf(sTextSmtpServerPort.getText()),
                                                                 sTextSmtpBenutzername.getText(),
                                                                 sTextSmtpPasswort.getText(),
                                                                 (DanEmailUtil.SmtpAuthMethod)sComboBoxAuthMethod.getSelectedItem());

                                // Reached only after sendMailAlternative returns normally. Any
                                // exception skips this dialog and goes to the catch block.
                                JOptionPane.showMessageDialog(sMainFrame,
                                                              "Die Nachricht wurde gesendet (JavaxMail).",
                                                              "Nachricht gesendet",
                                                              JOptionPane.INFORMATION_MESSAGE,
                                                              null);
                        }
                        else
                        {
                                // Only reached when neither radio button is selected, and nothing
                                // is sent in that case.
                                JOptionPane.showMessageDialog(sMainFrame,
                                                              "Die Nachricht wurde NICHT gesendet (keine lib).",
                                                              "Nachricht NICHT gesendet",
                                                              JOptionPane.ERROR_MESSAGE,
                                                              null);
                        }
                }
                catch (Exception pEx)
                {
                        // The full stack trace goes to standard error, while the dialog below
                        // shows only a short summary.
                        pEx.printStackTrace();
                        // The dialog text is the exception's simple class name, a colon and its
                        // message. For example, a port field containing abc gives:
                        // NumberFormatException: For input string: "abc".
                        JOptionPane.showMessageDialog(sMainFrame,
                                                      pEx.getClass().getSimpleName() + ": " + pEx.getMessage(),
                                                      "Fehler beim Senden der Nachricht",
                                                      JOptionPane.ERROR_MESSAGE,
                                                      null);
                }

        }
}
