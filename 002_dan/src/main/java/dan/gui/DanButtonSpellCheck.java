/*
 * A button that checks the spelling of its registered text components against a word list. The
 * list is loaded once from the file named by spellcheck.wordlist and shared by all instances. Each
 * editable field is scanned for runs of letters. A word missing from the list, compared in lower
 * case under German rules, opens an input dialog, and the answer replaces the word in the field.
 * Cancelling ends the whole check. afterSpellCheckDialogEvent runs in every case except an
 * unreadable word list.
 */
package dan.gui;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import dan.controlling.systemproperties.SystemPropertiesHandler;

/**
 * Rechtschreibpruefung der angemeldeten Textfelder (register): jedes Wort, das die Wortliste (Einstellung
 * spellcheck.wordlist, eine Datei mit einem Wort je Zeile) nicht kennt, kann ersetzt oder uebergangen
 * werden. Danach folgt afterSpellCheckDialogEvent().
 */
public class DanButtonSpellCheck extends DanButton {

	private static final long serialVersionUID = 1L;
	/**
	 * A word is one or more Unicode letters, so digits, hyphens and apostrophes split words.
	 */
	private static final Pattern WORT = Pattern.compile("\\p{L}+");
	private static HashSet<String> sWoerter;

	private final ArrayList<JTextComponent> iFelder = new ArrayList<>();

	public DanButtonSpellCheck() {
		super("ABC");
		setToolTipText("Rechtschreibprüfung");
		addActionListener(pEvent -> pruefen());
	}

	public void register(JTextComponent pFeld) {
		iFelder.add(pFeld);
	}

	/** Nach der Pruefung (auch nach Ersetzungen); Unterklassen passen den Text an */
	protected void afterSpellCheckDialogEvent() {
	}

	/**
	 * The set is assigned only after the whole file has been read, so a failed read leaves it null
	 * and the next click tries again. Lines are trimmed and lowered the same way as the words
	 * looked up.
	 */
	private static synchronized HashSet<String> getWoerter() throws Exception {
		if (sWoerter == null) {
			HashSet<String> lWoerter = new HashSet<>();
			for (String lZeile : Files.readAllLines(Path.of(SystemPropertiesHandler.getInstance().getProperty("spellcheck.wordlist")),
					StandardCharsets.UTF_8)) {
				lWoerter.add(lZeile.trim().toLowerCase(Locale.GERMAN));
			}
			sWoerter = lWoerter;
		}
		return sWoerter;
	}

	private void pruefen() {
		HashSet<String> lWoerter;
		try {
			lWoerter = getWoerter();
		} catch (Exception pEx) {
			JOptionPane.showMessageDialog(this, "Die Wortliste der Rechtschreibprüfung (spellcheck.wordlist) ist nicht lesbar.",
					"Rechtschreibprüfung", JOptionPane.WARNING_MESSAGE);
			return;
		}
		boolean lFehler = false;
		for (JTextComponent lFeld : iFelder) {
			if (!lFeld.isEditable()) {
				continue;
			}
			Matcher lMatcher = WORT.matcher(lFeld.getText());
			int lStart = 0;
			while (lMatcher.find(lStart)) {
				String lWort = lMatcher.group();
				lStart = lMatcher.end();
				if (lWoerter.contains(lWort.toLowerCase(Locale.GERMAN))) {
					continue;
				}
				lFehler = true;
				String lNeu = JOptionPane.showInputDialog(this, "Unbekanntes Wort \"" + lWort + "\" ersetzen durch:", lWort);
				if (lNeu == null) {
					afterSpellCheckDialogEvent();
					return;
				}
				if (!lNeu.equals(lWort)) {
					String lText = lFeld.getText();
					lFeld.setText(lText.substring(0, lMatcher.start()) + lNeu + lText.substring(lMatcher.end()));
					// Scanning resumes after the inserted text on a matcher rebuilt over the new
					// text, so the replacement is not checked again. For example, replacing a
					// 3-letter word at offset 4 with a 4-letter word continues at offset 8.
					lStart = lMatcher.start() + lNeu.length();
					lMatcher = WORT.matcher(lFeld.getText());
				}
			}
		}
		if (!lFehler) {
			JOptionPane.showMessageDialog(this, "Keine unbekannten Wörter gefunden.", "Rechtschreibprüfung", JOptionPane.INFORMATION_MESSAGE);
		}
		afterSpellCheckDialogEvent();
	}
}
