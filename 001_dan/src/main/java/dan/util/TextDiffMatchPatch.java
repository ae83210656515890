/*
 * Marks changed words in a text pane and shows given ranges in italics. setDiffHighlight clears
 * all character attributes and gives a yellow background to each word range that getNeueBereiche
 * reports as new compared with the old text. It then applies italics to the third-party ranges.
 * getNeueBereiche splits both texts into whitespace-separated words and treats the words of a
 * longest common word subsequence as unchanged; for large inputs it counts only the common start
 * and end.
 */
package dan.util;

import dan.util.bereiche.BereichHandler.Bereich;

import java.awt.Color;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Hebt in einem Textfeld hervor, was sich gegenueber einer frueheren Fassung geaendert hat (neue oder geaenderte Woerter:
 * gelb hinterlegt), und zeigt Aussagen Dritter kursiv.
 */
public class TextDiffMatchPatch {

	private static final Pattern WORT = Pattern.compile("\\S+");
	private static final Color NEU = new Color(0xFF, 0xF2, 0x9E);

	public static void setDiffHighlight(String pAlterText, String pNeuerText, JTextPane pTextPane, ArrayList<Bereich<Long>> pAussagenDritter) {
		StyledDocument lDocument = pTextPane.getStyledDocument();
		int lLaenge = lDocument.getLength();
		// Replacing all attributes with an empty set removes the highlights of an earlier call, so
		// each call starts from plain text.
		lDocument.setCharacterAttributes(0, lLaenge, new SimpleAttributeSet(), true);
		if (pAlterText != null && pNeuerText != null) {
			SimpleAttributeSet lNeu = new SimpleAttributeSet();
			StyleConstants.setBackground(lNeu, NEU);
			for (int[] lBereich : getNeueBereiche(pAlterText, pNeuerText)) {
				// Ranges that end past the document are skipped, e.g. when the pane holds less
				// text than pNeuerText.
				if (lBereich[1] <= lLaenge) {
					lDocument.setCharacterAttributes(lBereich[0], lBereich[1] - lBereich[0], lNeu, false);
				}
			}
		}
		if (pAussagenDritter != null) {
			SimpleAttributeSet lKursiv = new SimpleAttributeSet();
			StyleConstants.setItalic(lKursiv, true);
			for (Bereich<Long> lBereich : pAussagenDritter) {
				int lVon = lBereich.getVon().intValue();
				// getBis is inclusive, hence the +1: von 3 and bis 7 italicise five characters, 3
				// to 7. The end is clipped to the document length.
				int lBis = Math.min(lBereich.getBis().intValue() + 1, lLaenge);
				if (lVon < lBis) {
					lDocument.setCharacterAttributes(lVon, lBis - lVon, lKursiv, false);
				}
			}
		}
	}

	/** Die Zeichenbereiche [von, bis) der Woerter von pNeu, die nicht zur laengsten gemeinsamen Wortfolge mit pAlt gehoeren */
	static ArrayList<int[]> getNeueBereiche(String pAlt, String pNeu) {
		ArrayList<String> lAlt = new ArrayList<>();
		Matcher lMatcher = WORT.matcher(pAlt);
		while (lMatcher.find()) {
			lAlt.add(lMatcher.group());
		}
		ArrayList<int[]> lNeuPos = new ArrayList<>();
		ArrayList<String> lNeu = new ArrayList<>();
		lMatcher = WORT.matcher(pNeu);
		while (lMatcher.find()) {
			lNeu.add(lMatcher.group());
			lNeuPos.add(new int[] { lMatcher.start(), lMatcher.end() });
		}
		int n = lAlt.size();
		int m = lNeu.size();
		boolean[] lGemeinsam = new boolean[m];
		// The limit bounds the (n+1) by (m+1) int table, e.g. 2000 old by 2000 new words; the long
		// cast keeps the product from overflowing int.
		if ((long) n * m <= 4_000_000L) {
			int[][] lLcs = new int[n + 1][m + 1];
			for (int i = n - 1; i >= 0; i--) {
				for (int j = m - 1; j >= 0; j--) {
					// lLcs[i][j] is the length of the longest common subsequence of the old words
					// from i and the new words from j. The table is filled backwards so that both
					// neighbours already exist.
					lLcs[i][j] = lAlt.get(i).equals(lNeu.get(j)) ? lLcs[i + 1][j + 1] + 1 : Math.max(lLcs[i + 1][j], lLcs[i][j + 1]);
				}
			}
			for (int i = 0, j = 0; i < n && j < m;) {
				if (lAlt.get(i).equals(lNeu.get(j))) {
					lGemeinsam[j++] = true;
					i++;
				} else if (lLcs[i + 1][j] >= lLcs[i][j + 1]) {
					i++;
				} else {
					j++;
				}
			}
		} else {
			// sehr lange Texte: nur gleicher Anfang und gleiches Ende zaehlen als unveraendert
			for (int j = 0; j < m && j < n && lAlt.get(j).equals(lNeu.get(j)); j++) {
				lGemeinsam[j] = true;
			}
			for (int j = m - 1, i = n - 1; j >= 0 && i >= 0 && lAlt.get(i).equals(lNeu.get(j)); j--, i--) {
				lGemeinsam[j] = true;
			}
		}
		ArrayList<int[]> lBereiche = new ArrayList<>();
		for (int j = 0; j < m; j++) {
			if (!lGemeinsam[j]) {
				lBereiche.add(lNeuPos.get(j));
			}
		}
		return lBereiche;
	}
}
