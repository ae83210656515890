/*
 * Static helpers that build the standard controls of the masks and fix their sizes. Almost every
 * builder ends in setComponentSize, which sets minimum, preferred and maximum size to one
 * Dimension so layout managers keep the control at exactly that size; the default height is
 * STANDARD_FIELD_HEIGHT. Optional ActionListeners are attached only when non-null. Images load
 * from the classpath under IMAGE_PATH, with a drawn placeholder for missing files, and texts come
 * from a lazily loaded, cached resource bundle, the only state the class holds besides constants.
 */
package dan.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import dan.controlling.basic.BasicController;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.gui.filterpanel.DanMonthYearFilterPanel;
import dan.gui.selectionpanel.DanSelectionPanel;

/**
 * Erzeugt die Standard-Bedienelemente der Masken.
 */
public class GUIFactory {

	/**
	 * Height in pixels of one input row: the default height for setComponentSize(component,
	 * width), tripled for the 63-pixel multiline default, and used by DanScrollPane as the
	 * vertical scroll step.
	 */
	public static final int STANDARD_FIELD_HEIGHT = 21;
	/**
	 * Width given to labels built by getLabel(String).
	 */
	public static final int STANDARD_LABEL_WIDTH = 130;
	/**
	 * Together with BUTTON_SIZE_Y, the default size of 26 x 24 pixels for image buttons and the
	 * traffic-light button.
	 */
	public static final int BUTTON_SIZE_X = 26;
	public static final int BUTTON_SIZE_Y = 24;
	public static final int BEWOHNER_BILD_WIDTH = 120;
	public static final int BEWOHNER_BILD_HEIGHT = 160;
	public static final Dimension STANDARD_DETAILPANEL_MIN_DIMENSION = new Dimension(400, 300);
	public static final Dimension STANDARD_DETAILPANEL_PREFERRED_DIMENSION = new Dimension(800, 600);
	/**
	 * Short.MAX_VALUE serves as an effectively unbounded size.
	 */
	public static final Dimension STANDARD_DETAILPANEL_MAX_DIMENSION = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
	public static final Color FORMULAR_COLOR_FLIEDER = new Color(0xD8, 0xBF, 0xD8);
	public static final Color FORMULAR_COLOR_GELB_DUNKEL = new Color(0xF0, 0xD0, 0x40);
	/**
	 * Returned by the colour getters below; these are separate from the
	 * DanProgramGuiColorConstants implementations.
	 */
	private static final Color COLOR_EDITABLE_FIELD = Color.WHITE;
	private static final Color COLOR_NON_EDITABLE_FIELD = new Color(0xEE, 0xEE, 0xEE);
	private static final Color COLOR_NON_EDITABLE_TEXT = Color.DARK_GRAY;
	/**
	 * Resolved by ClassLoader.getResource, so it is relative to the classpath root and has no
	 * leading slash.
	 */
	private static final String IMAGE_PATH = "dan/images/";

	/**
	 * Filled by getResourceBundle on first use; null until then.
	 */
	private static ResourceBundle sResources;

	/**
	 * Synchronized so that concurrent first calls load and store the bundle only once;
	 * ResourceBundle.getBundle throws MissingResourceException if the bundle cannot be found.
	 */
	public static synchronized ResourceBundle getResourceBundle() {
		if (sResources == null) {
			sResources = ResourceBundle.getBundle("dan.resources.gui");
		}
		return sResources;
	}

	public static String getResourceString(String pKey) {
		// An unknown key raises MissingResourceException rather than returning null.
		return getResourceBundle().getString(pKey);
	}

	// ------------------------------------------------------------ Look and feel, Farben, Schriften

	/** Setzt das Standard-Look-and-Feel der Anwendung */
	public static void initiateDanLookAndFeel() throws Exception {
		// Must run before components are created; components that already exist keep their old UI
		// delegates until SwingUtilities.updateComponentTreeUI is called on them.
		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
	}

	/** Look-and-Feel fuer das Risikomanagement (das System-Look-and-Feel) */
	public static void setLookAndFeelRisicare() throws Exception {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	}

	public static Color getColorDanEditableField() {
		return COLOR_EDITABLE_FIELD;
	}

	public static Color getColorDanNonEditableField() {
		return COLOR_NON_EDITABLE_FIELD;
	}

	public static Color getColorDanNonEditableText() {
		return COLOR_NON_EDITABLE_TEXT;
	}

	private static Font getFontStandard() {
		Font lFont = UIManager.getFont("Label.font");
		// Falls back to plain SansSerif 12 when the look and feel defines no Label.font.
		return lFont != null ? lFont : new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	}

	public static Font getFontStandardPlainNormalSized() {
		// deriveFont(int) changes only the style and keeps the size of the look-and-feel font.
		return getFontStandard().deriveFont(Font.PLAIN);
	}

	public static Font getFontStandardBoldNormalSized() {
		return getFontStandard().deriveFont(Font.BOLD);
	}

	public static Font getFontStandardBoldLargeSized() {
		// Four points larger than the standard font, e.g. 12 becomes 16 bold.
		return getFontStandard().deriveFont(Font.BOLD, getFontStandard().getSize2D() + 4f);
	}

	/** Angehaengt an Texte, die nicht vollstaendig angezeigt werden koennen */
	public static String getCanNotDisplayFullString() {
		return " ...";
	}

	// ------------------------------------------------------------ Groessen

	public static void setComponentSize(JComponent pComponent) {
		// Locks the current preferred width together with the standard height of 21.
		setComponentSize(pComponent, pComponent.getPreferredSize().width);
	}

	public static void setComponentSize(JComponent pComponent, int pWidth) {
		setComponentSize(pComponent, pWidth, STANDARD_FIELD_HEIGHT);
	}

	public static void setComponentSize(JComponent pComponent, int pWidth, int pHeight) {
		setComponentSize(pComponent, new Dimension(pWidth, pHeight));
	}

	public static void setComponentSize(JComponent pComponent, Dimension pSize) {
		// Equal minimum, preferred and maximum sizes stop layout managers that honour them from
		// stretching or shrinking the component.
		pComponent.setMinimumSize(pSize);
		pComponent.setPreferredSize(pSize);
		pComponent.setMaximumSize(pSize);
	}

	/** Breite aus dem Text (in der Schrift der Komponente) plus pExtraWidth, mindestens pMinWidth */
	public static void setComponentSize(JComponent pComponent, int pExtraWidth, int pMinWidth, String pText) {
		// Measures with the component's current font, so a font set afterwards is not taken into
		// account.
		FontMetrics lMetrics = pComponent.getFontMetrics(pComponent.getFont());
		// Null text counts as width 0; e.g. text 70 pixels wide with pExtraWidth 30 and pMinWidth
		// 0 gives 100 pixels at height 21.
		int lWidth = Math.max(pMinWidth, lMetrics.stringWidth(pText == null ? "" : pText) + pExtraWidth);
		setComponentSize(pComponent, lWidth);
	}

	public static void setComponentWidth(JComponent pComponent, int pWidth) {
		// Keeps the preferred height at the time of the call and fixes the width.
		setComponentSize(pComponent, pWidth, pComponent.getPreferredSize().height);
	}

	public static void setComponentHeight(JComponent pComponent, int pHeight) {
		setComponentSize(pComponent, pComponent.getPreferredSize().width, pHeight);
	}

	// ------------------------------------------------------------ Bilder

	/** Laedt ein Bild aus dan/images; fehlt es, wird ein Ersatzsymbol mit dem Anfangsbuchstaben gezeichnet */
	public static ImageIcon getIcon(String pName) throws IOException {
		// A resource that is not on the classpath yields a placeholder icon, not null or an
		// exception; only a read failure throws.
		URL lUrl = GUIFactory.class.getClassLoader().getResource(IMAGE_PATH + pName);
		if (lUrl == null) {
			return buildPlaceholderIcon(pName);
		}
		try (InputStream lIn = lUrl.openStream()) {
			// Reads the whole resource into memory before try-with-resources closes the stream.
			return new ImageIcon(lIn.readAllBytes());
		}
	}

	/** Wie getIcon; ist das Bild nicht lesbar, null */
	public static ImageIcon getIconNoException(String pName) {
		try {
			// Null comes back only when reading fails; a missing file still gives the placeholder.
			return getIcon(pName);
		} catch (IOException pEx) {
			return null;
		}
	}

	public static ImageIcon getIconDanSoftware() throws IOException {
		return getIcon("dansoftware.png");
	}

	private static ImageIcon buildPlaceholderIcon(String pName) {
		// Draws a 16 x 16 rounded blue square with the first letter of the name in white bold.
		int lSize = 16;
		BufferedImage lImage = new BufferedImage(lSize, lSize, BufferedImage.TYPE_INT_ARGB);
		Graphics2D lGraphics = lImage.createGraphics();
		lGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		lGraphics.setColor(new Color(0x3060A0));
		lGraphics.fillRoundRect(0, 0, lSize, lSize, 5, 5);
		lGraphics.setColor(Color.WHITE);
		lGraphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
		// A null or empty name shows a question mark; otherwise the first character is shown,
		// upper-cased.
		String lLetter = pName == null || pName.isEmpty() ? "?" : pName.substring(0, 1).toUpperCase();
		FontMetrics lMetrics = lGraphics.getFontMetrics();
		// Centres the letter: x = (16 - width) / 2 and baseline y = (16 + ascent) / 2 - 2, so a
		// letter 7 pixels wide with ascent 11 lands at x 4, y 11.
		lGraphics.drawString(lLetter, (lSize - lMetrics.stringWidth(lLetter)) / 2, (lSize + lMetrics.getAscent()) / 2 - 2);
		// Releases the graphics context once drawing is finished.
		lGraphics.dispose();
		// The name becomes the icon's description.
		return new ImageIcon(lImage, pName);
	}

	// ------------------------------------------------------------ Panels

	public static int getPanelMargin() {
		return DanPanel.DEFAULT_MARGIN;
	}

	public static DanPanel getPanel() {
		return new DanPanel();
	}

	/** Unterpanel ohne eigenen Rand */
	public static DanPanel getPanelSub() {
		DanPanel lPanel = new DanPanel();
		lPanel.setSubPanel();
		return lPanel;
	}

	/** Unterpanel, das bei Entfernen der Inhalte nicht freigegeben wird */
	public static DanPanel getPanelSubIgnoreDel() {
		return getPanelSub();
	}

	public static DanPanel getPanelBorder() {
		DanPanel lPanel = new DanPanel();
		lPanel.setBorder(BorderFactory.createEtchedBorder());
		return lPanel;
	}

	public static DanBorderTiteledPanel getPanelBorderTiteled(String pTitle) {
		return new DanBorderTiteledPanel(pTitle);
	}

	// ------------------------------------------------------------ Labels

	/** Label mit Standardbreite */
	public static DanLabel getLabel(String pText) {
		// Fixed to 130 x 21 pixels.
		return getLabel(STANDARD_LABEL_WIDTH, pText);
	}

	public static DanLabel getLabel(int pWidth, String pText) {
		DanLabel lLabel = new DanLabel(pText);
		setComponentSize(lLabel, pWidth);
		return lLabel;
	}

	public static DanLabel getLabel(Font pFont, String pText) {
		DanLabel lLabel = getLabel(pText);
		// The font is set after the size has been fixed, so a larger font does not widen the
		// label.
		lLabel.setFont(pFont);
		return lLabel;
	}

	/** Label ohne feste Breite */
	public static DanLabel getLabelWithout(String pText) {
		// No size is fixed; the layout uses the label's natural size.
		return new DanLabel(pText);
	}

	public static DanLabel getLabelWithout(Font pFont, String pText) {
		DanLabel lLabel = getLabelWithout(pText);
		lLabel.setFont(pFont);
		return lLabel;
	}

	public static DanLabel getLabelWithout(int pWidth, String pText) {
		DanLabel lLabel = getLabelWithout(pText);
		setComponentSize(lLabel, pWidth);
		return lLabel;
	}

	public static DanLabel getLabelImage(String pImage, String pToolTip, int pWidth, int pHeight) {
		// If the image cannot be read, null is passed as the icon while the size is still fixed.
		DanLabel lLabel = new DanLabel(getIconNoException(pImage));
		lLabel.setToolTipText(pToolTip);
		setComponentSize(lLabel, pWidth, pHeight);
		return lLabel;
	}

	/** Leerer Platzhalter */
	public static DanLabel getDummy() {
		return new DanLabel();
	}

	public static DanLabel getDummy(int pWidth, int pHeight) {
		DanLabel lLabel = new DanLabel();
		setComponentSize(lLabel, pWidth, pHeight);
		return lLabel;
	}

	/** Leerzeile in Feldhoehe */
	public static DanLabel getDummyEmptyLine() {
		// One pixel wide, so it adds a row of field height without taking horizontal space.
		return getDummy(1, STANDARD_FIELD_HEIGHT);
	}

	/** Label fuer einen Listeneintrag (Standard-Listendarstellung) */
	public static Component getDefaultListComponentLabel(JList<?> pList, Object pValue, int pIndex, boolean pSelected,
			boolean pFocus) {
		// A new renderer on each call, so the returned component is not shared with other cells.
		return new DefaultListCellRenderer().getListCellRendererComponent(pList, pValue, pIndex, pSelected, pFocus);
	}

	// ------------------------------------------------------------ Buttons

	public static DanButton getButtonText(boolean pFixedWidth, String pText, ActionListener pListener) {
		// Same as the four-argument form without a tooltip; here pFixedWidth comes first.
		return getButtonText(pText, null, pFixedWidth, pListener);
	}

	public static DanButton getButtonText(String pText, ActionListener pListener) {
		return getButtonText(pText, null, false, pListener);
	}

	public static DanButton getButtonText(String pText, String pToolTip, ActionListener pListener) {
		return getButtonText(pText, pToolTip, false, pListener);
	}

	/** pFixedWidth: Breite aus dem Text berechnen und festsetzen */
	public static DanButton getButtonText(String pText, String pToolTip, boolean pFixedWidth, ActionListener pListener) {
		DanButton lButton = new DanButton(pText);
		lButton.setToolTipText(pToolTip);
		// A null listener is skipped, so the button can be wired later.
		if (pListener != null) {
			lButton.addActionListener(pListener);
		}
		if (pFixedWidth) {
			// Width is the text width plus 30 pixels, at height 21; without pFixedWidth the button
			// keeps its natural size.
			setComponentSize(lButton, 30, 0, pText);
		}
		return lButton;
	}

	public static DanButton getButtonImage(String pImage, String pToolTip, ActionListener pListener) {
		// If the image cannot be read, null is passed as the icon, and the 26 x 24 size is still
		// fixed.
		DanButton lButton = new DanButton(getIconNoException(pImage));
		lButton.setToolTipText(pToolTip);
		if (pListener != null) {
			lButton.addActionListener(pListener);
		}
		setComponentSize(lButton, BUTTON_SIZE_X, BUTTON_SIZE_Y);
		return lButton;
	}

	/** Bildknopf mit der Breite pWidth */
	public static DanButton getButtonImage(String pImage, String pToolTip, int pWidth, ActionListener pListener) {
		DanButton lButton = getButtonImage(pImage, pToolTip, pListener);
		// Replaces the 26 x 24 size set by getButtonImage; the height stays 24.
		setComponentSize(lButton, pWidth, BUTTON_SIZE_Y);
		return lButton;
	}

	public static DanButton getButtonImage(String pImage, String pToolTip, int pWidth, int pHeight, ActionListener pListener) {
		DanButton lButton = getButtonImage(pImage, pToolTip, pListener);
		// Overrides both dimensions of the default 26 x 24.
		setComponentSize(lButton, pWidth, pHeight);
		return lButton;
	}

	/** Ampelknopf (Tooltips fuer gruen, gelb, rot; pListener: nach jedem Klick, oder null) */
	public static DanAmpelButton getAmpel(dan.util.DanAmpelModel pModel, String[] pToolTips, ActionListener pListener) {
		DanAmpelButton lButton = new DanAmpelButton(pModel, pToolTips);
		if (pListener != null) {
			lButton.addActionListener(pListener);
		}
		// Same fixed 26 x 24 size as the image buttons.
		setComponentSize(lButton, BUTTON_SIZE_X, BUTTON_SIZE_Y);
		return lButton;
	}

	public static DanButton getButtonImageText(String pText, String pImage, ActionListener pListener) {
		return getButtonImageText(false, pText, pImage, pListener);
	}

	/** pFixedWidth: Breite aus dem Text berechnen und festsetzen */
	public static DanButton getButtonImageText(boolean pFixedWidth, String pText, String pImage, ActionListener pListener) {
		// Unlike getButtonImage, no tooltip is set, and no size is fixed unless pFixedWidth is
		// true.
		DanButton lButton = new DanButton(pText, getIconNoException(pImage));
		if (pListener != null) {
			lButton.addActionListener(pListener);
		}
		if (pFixedWidth) {
			// Text width plus 50 pixels, a wider margin than the 30 for text-only buttons because
			// the icon shares the width, at height 21.
			setComponentSize(lButton, 50, 0, pText);
		}
		return lButton;
	}

	/** Button, der die Historie zu einem Feld oeffnet */
	public static DanButton getButtonHistorie(String pToolTip, ActionListener pListener) {
		// Image names are resolved under IMAGE_PATH by getIcon.
		return getButtonImage("historie.gif", pToolTip, pListener);
	}

	public static DanButton getButtonNeu(String pToolTip, ActionListener pListener) {
		return getButtonImage("new.gif", pToolTip, pListener);
	}

	public static DanButton getButtonSpeichern(String pToolTip, ActionListener pListener) {
		return getButtonImage("save.gif", pToolTip, pListener);
	}

	public static DanButton getButtonAbbrechen(String pToolTip, ActionListener pListener) {
		return getButtonImage("cancel.gif", pToolTip, pListener);
	}

	public static DanButton getButtonStornier(String pToolTip, ActionListener pListener) {
		return getButtonImage("storno.gif", pToolTip, pListener);
	}

	public static JMenuItem getMenuItem(JPopupMenu pMenu, String pText, ActionListener pListener) {
		JMenuItem lItem = new JMenuItem(pText);
		lItem.addActionListener(pListener);
		// The item is appended to the end of the menu.
		pMenu.add(lItem);
		return lItem;
	}

	/** Zeigt einen modalen Dialog, der nur aus den uebergebenen Buttons besteht; jeder Button schliesst ihn */
	public static void showButtonDialog(java.awt.Window pOwner, String pTitle, int pWidth, int pHeight, DanButton[] pButtons) {
		// Modal, so show() below blocks the caller until a button closes the dialog.
		DanDialog lDialog = new DanDialog(pOwner, pTitle, true);
		DanPanel lPanel = getPanel();
		for (int i = 0; i < pButtons.length; i++) {
			// The close listener stays on the button afterwards, so passing the same buttons to a
			// later call adds one more each time.
			pButtons[i].addActionListener(pEvent -> lDialog.closeDialog());
			lPanel.addToPanel(pButtons[i], 0, i, 1, DanPanel.HORIZONTAL);
		}
		lDialog.setContentPane(lPanel);
		// The size is set before center so that centring uses the final size.
		lDialog.setSize(pWidth, pHeight);
		lDialog.center();
		lDialog.show();
	}

	// ------------------------------------------------------------ Eingabefelder

	private static <T extends JComponent> T field(T pField, int pWidth) {
		// Fixed width pWidth at the standard height of 21 pixels.
		setComponentSize(pField, pWidth);
		return pField;
	}

	public static DanTextField getFieldText(int pWidth, ActionListener pListener) {
		DanTextField lField = field(new DanTextField(), pWidth);
		if (pListener != null) {
			lField.addActionListener(pListener);
		}
		return lField;
	}

	public static DanProzentField getFieldProzent(int pWidth, ActionListener pListener) {
		DanProzentField lField = field(new DanProzentField(), pWidth);
		if (pListener != null) {
			lField.addActionListener(pListener);
		}
		return lField;
	}

	public static DanIBANField getFieldIBAN(int pWidth, ActionListener pListener) {
		DanIBANField lField = field(new DanIBANField(), pWidth);
		if (pListener != null) {
			lField.addActionListener(pListener);
		}
		return lField;
	}

	public static DanPasswordField getFieldPasswort(int pWidth, ActionListener pListener) {
		DanPasswordField lField = field(new DanPasswordField(), pWidth);
		if (pListener != null) {
			lField.addActionListener(pListener);
		}
		return lField;
	}

	public static DanDigitField getFieldDigit(int pWidth, ActionListener pListener) {
		DanDigitField lField = field(new DanDigitField(), pWidth);
		if (pListener != null) {
			lField.addActionListener(pListener);
		}
		return lField;
	}

	public static DanMultilineTextField getFieldMultilineText(int pWidth, ActionListener pListener, boolean pForPrint) {
		// Default height is three field rows, 63 pixels.
		return getFieldMultilineText(pWidth, 3 * STANDARD_FIELD_HEIGHT, pListener, pForPrint);
	}

	/** pForPrint: Feld fuer eine Druckansicht (ohne Rahmen, nicht editierbar) */
	public static DanMultilineTextField getFieldMultilineText(int pWidth, int pHeight, ActionListener pListener,
			boolean pForPrint) {
		DanMultilineTextField lField = new DanMultilineTextField();
		setComponentSize(lField, pWidth, pHeight);
		if (pForPrint) {
			// The print variant is read-only and borderless; the edit variant gets an etched
			// border.
			lField.setEditable(false);
			lField.setBorder(null);
		} else {
			lField.setBorder(BorderFactory.createEtchedBorder());
		}
		if (pListener != null) {
			lField.addActionListener(pListener);
		}
		return lField;
	}

	public static DanCheckBox getFieldCheckBox(boolean pSelected, ActionListener pListener) {
		return getFieldCheckBox(null, pSelected, pListener);
	}

	public static DanCheckBox getFieldCheckBox(String pText, boolean pSelected, ActionListener pListener) {
		DanCheckBox lBox = new DanCheckBox(pText);
		lBox.setSelected(pSelected);
		if (pListener != null) {
			lBox.addActionListener(pListener);
		}
		return lBox;
	}

	/** pEnabled: Anfangszustand (aktiv oder nicht) */
	public static DanCheckBox getFieldCheckBox(String pText, boolean pSelected, ActionListener pListener, boolean pEnabled) {
		DanCheckBox lBox = getFieldCheckBox(pText, pSelected, pListener);
		// setEnabled fires no action event, so the listener attached above is not called.
		lBox.setEnabled(pEnabled);
		return lBox;
	}

	/** Auswahl eines Monats; pListener erfaehrt jede Aenderung */
	public static DanMonthYearFilterPanel getFieldMonthYearFilterPanel(BasicController pController, ActionListener pListener) {
		DanMonthYearFilterPanel lPanel = new DanMonthYearFilterPanel(pController);
		if (pListener != null) {
			lPanel.addActionListener(pListener);
		}
		return lPanel;
	}

	/** Auswahl aus zwei Listen; pListener erfaehrt jede Verschiebung */
	public static DanSelectionPanel getFieldSelectionPanel(String pTitle, ActionListener pListener) {
		DanSelectionPanel lPanel = new DanSelectionPanel(pTitle);
		if (pListener != null) {
			lPanel.addActionListener(pListener);
		}
		return lPanel;
	}

	public static DanComboBox2 getFieldComboBox2(DanMutableComboBoxModel pModel, int pWidth, ActionListener pListener) {
		// ein Model, das sich nicht schon selbst geladen hat (nur Leer-/Alle-Eintrag), wird hier geladen
		if (pModel.getSize() == (pModel.hasNullWert() ? 1 : 0) + (pModel.hasAlleWert() ? 1 : 0)) {
			// Example: with both a null and an all entry, the model holds 2 items until it is
			// loaded, so size 2 triggers requery; a model whose query returns nothing is queried
			// again each time it is passed here.
			pModel.requery();
		}
		DanComboBox2 lBox = new DanComboBox2(pModel, pWidth);
		if (pListener != null) {
			lBox.addActionListener(pListener);
		}
		return lBox;
	}

	public static DanYesNoOptionGroup getFieldYesNoOptionGroup(int pWidth, ActionListener pListener) {
		DanYesNoOptionGroup lGroup = new DanYesNoOptionGroup();
		// Width is raised to the preferred width of both radio buttons when pWidth is smaller, so
		// neither button is clipped.
		setComponentSize(lGroup, Math.max(pWidth, lGroup.getPreferredSize().width), STANDARD_FIELD_HEIGHT);
		if (pListener != null) {
			lGroup.addActionListener(pListener);
		}
		return lGroup;
	}

	/** Wie getFieldYesNoOptionGroup, mit nach links eingerueckten Knoepfen */
	public static DanYesNoOptionGroup getFieldYesNoOptionGroupSpecialMargin(int pWidth, ActionListener pListener) {
		DanYesNoOptionGroup lGroup = getFieldYesNoOptionGroup(pWidth, pListener);
		// A negative left inset pulls the buttons 3 pixels to the left.
		lGroup.setBorder(BorderFactory.createEmptyBorder(0, -3, 0, 0));
		return lGroup;
	}

	public static DanDateCalendarFieldPanel getFieldDateCalendarPanel(int pWidth, ActionListener pListener) {
		DanDateCalendarFieldPanel lPanel = new DanDateCalendarFieldPanel();
		// One field height is added to the requested width, e.g. 80 becomes 101 pixels.
		setComponentSize(lPanel, pWidth + GUIFactory.STANDARD_FIELD_HEIGHT);
		if (pListener != null) {
			lPanel.addActionListener(pListener);
		}
		return lPanel;
	}

	public static DanTimeField getFieldTime(int pWidth, ActionListener pListener) {
		DanTimeField lField = field(new DanTimeField(), pWidth);
		if (pListener != null) {
			lField.addActionListener(pListener);
		}
		return lField;
	}
}
