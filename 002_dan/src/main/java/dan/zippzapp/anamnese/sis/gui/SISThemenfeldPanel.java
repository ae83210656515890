/*
 * Builds one topic-field panel of the SIS form: a colored header, a length-limited styled text
 * pane with spell checking, and a column of action buttons chosen by mandant settings, licences
 * and read rights. Text edits are reported to the shared logic object through its actionPerformed.
 * The logic pushes data back through setSISInGUI and updatePanel, which switch editability and
 * button states. For fields with a third-party statement counterpart, the panel keeps a sorted
 * list of character ranges marked "von Dritten", adjusts it on deletion, shows it in the diff
 * highlighting and writes it back in fillSISFromGUI. The constructor builds the GUI before
 * registering as a data listener, so a callback finds the text pane and checkbox already in place.
 */
package dan.zippzapp.anamnese.sis.gui;

import dan.application.Application;
import dan.database.DanConnection;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.framework.WBNewFrameworkBasicPanelBridge;
import dan.gui.DanButton;
import dan.gui.DanButtonSpellCheck;
import dan.gui.DanCheckBox;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanTextPaneSpellCheck;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanPopupMenuNew;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.stammdaten.businessObjects.util.EntbuerokratisierungsEinstellungKey;
import dan.util.DanFieldLimitationHandler;
import dan.util.DanMouseListener;
import dan.util.DanUtil;
import dan.util.TextDiffMatchPatch;
import dan.util.WBFieldLimitationLimit;
import dan.util.WBFieldLimitationPainter;
import dan.util.WBFieldLimitationValue;
import dan.util.bereiche.BereichHandler;
import dan.util.bereiche.BereichHandler.Bereich;
import dan.util.bereiche.BereichHandler.WBBereicheChangerLong;
import dan.util.bereiche.BereichHandler.WBBereicheComparatorLong;
import dan.util.bereiche.BereichHandler.WBBereicheMergeHandlerDefault;
import dan.zippzapp.anamnese.sis.SISController;
import dan.zippzapp.anamnese.sis.logik.SIS;
import dan.zippzapp.anamnese.sis.logik.SISIndexBereich;
import dan.zippzapp.anamnese.sis.logik.SISLogik;
import dan.zippzapp.anamnese.sis.logik.SISLogikInterface;
import dan.zippzapp.anamnese.sis.logik.SISPanelDataListener;
import dan.zippzapp.pflegeplanung.WBWhiteContainerPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class SISThemenfeldPanel extends DanPanel implements SISPanelDataListener, WBFieldLimitationLimit
{
  /**
   * Column width for the button column, taken from the font handler for the base value 140. It is
   * also the text width above which the extra button's font is shrunk.
   */
  public static final int fWIDTH_MASK = DanProgram.getActivatedProgram().getFontHandler().getWidthMask(140);
  public final static int fWIDTH_BUTTON_MASK = 24;
  final private SISLogikInterface iLogik;
  private final AnamneseFeldTyp iThemenfeld;
  private final AnamneseFeldTyp iMassnahmenplanungKZ;
  private final String iZusatzButtonText;
  private final AnamneseFeldTyp iAussageDritterFeld;
  /**
   * Attribute key used as a control signal rather than as text: an insertString call carrying it
   * only switches the document's length check on or off.
   */
  private final static String IGNORE_MAXIMUM_LENGTH = "IGNORE_MAXMIMUM_LENGTH";
  /**
   * Character limit for each text pane, seeded from the setting's default. It is static and
   * mutable, so one assignment applies to every panel, and retrieveLimit reports the same value to
   * the field-limitation display.
   */
  public static int TEXT_MAXIMUM_LENGTH = ((Long) EntbuerokratisierungsEinstellungKey.SIS_TEXTFELDER_GROESSE.getDefault()).intValue();
  private boolean iHasButtons = false;
  DanPanel iPanelSubButtons;
  private DanButtonSpellCheck iButtonSpellCheck;
  private DanButton iButtonUebernahme;
  private DanButton iButtonGrundbotschaft;
  private DanCheckBox iCheckMassnahmenplanung;
  private DanButton iButtonMassnahmenplanung;
  private DanButton iButtonLindera;
  private DanButton iButtonLeistungsKomplexe;
  private DanButton iButtonZusatz;
  private DanTextPaneSpellCheck iTextPane;
  private String iAlterInhalt;
  private DanPopupMenuNew iPopupMenu;
  /**
   * Inclusive character ranges of text marked as third-party statement, kept sorted after every
   * change. It stays null until a range is first added or loaded.
   */
  private ArrayList<Bereich<Long>> iAussagenDritter = null;
  /**
   * Set while highlightDifferences restyles the text, so the style changes are not reported to the
   * logic as user edits.
   */
  private boolean iDisableEvents = false;
  /**
   * Set while setText replaces the whole text, so removing the old text does not clip or shift the
   * freshly loaded ranges.
   */
  private boolean iDisableRemoveSelection = false;
  private WBNewFrameworkBasicPanelBridge iPanelNotwendigeLeistungen;
  private WBWhiteContainerPanel iWhiteContainerPanel;
  private DefaultStyledDocument iDefaultStyledDocument;
  //Grundbotschaft, s.u.
  private final boolean iGrundbotschaft;
  private DanButton iButtonNBA;
  
  public SISThemenfeldPanel(SISLogikInterface pLogik, AnamneseFeldTyp pThemenfeld, AnamneseFeldTyp pMassnahmenplanungKZ, String pZusatzButtonText, AnamneseFeldTyp pAussageDritter) throws Exception
	{
		super();
		iLogik = pLogik;
		iThemenfeld = pThemenfeld;
		iMassnahmenplanungKZ = pMassnahmenplanungKZ;
		iZusatzButtonText = pZusatzButtonText;
		iAussageDritterFeld = pAussageDritter;
		// Computed before jbInit because the GUI build uses this flag to choose between the
		// Grundbotschaft and the Leitgedanken button.
		iGrundbotschaft = ((SISLogik) iLogik).isThemenfeldPanelButtonGrundbotschaft(iThemenfeld);
		jbInit();
		iLogik.addPanelDataListener(this);
		setName(iThemenfeld.toDisplayString(iLogik.getPflegeartTyp()));
	}

  public DanTextPaneSpellCheck getTextPane()
  {
  	// The document is created once and reused; a later call builds a new pane over the same
  	// document.
  	if(iDefaultStyledDocument == null)
  	{
  		iDefaultStyledDocument = new DefaultStyledDocument()
  		{
  			// Whether the limit is currently switched off; only the control attribute changes it,
  			// never the inserted content.
  			public boolean iIgnoreMaximumLength;

  			public void insertString(int pOffs, String pStr, AttributeSet pA) throws BadLocationException
        {
          // A control call passes a null string with the IGNORE_MAXIMUM_LENGTH attribute; it sets
          // the flag and inserts nothing.
          Object lAttribute = pA != null ? pA.getAttribute(IGNORE_MAXIMUM_LENGTH) : null;
          if(lAttribute != null)
          {
          	iIgnoreMaximumLength = (Boolean) lAttribute;
          	return;
          }
        	// Incoming attributes are dropped except italic, which is kept only for fields that
        	// track third-party statements, so other pasted formatting does not survive.
        	Style lStyle = null;
        	if(iAussageDritterFeld != null && pA != null && StyleConstants.isItalic(pA))
        	{
              lStyle = (new StyleContext()).addStyle("DefaultItalic", null);
              StyleConstants.setItalic(lStyle, true);
        	}
        	// Example: with a limit of 100 and 95 characters present, inserting "abcdefgh" keeps
        	// only "abcde". With no room left, the insert is discarded without notice.
        	int lZeichenUebrig = TEXT_MAXIMUM_LENGTH - getLength();
          if(!iIgnoreMaximumLength && pStr.length() > lZeichenUebrig)
          {
          	if(lZeichenUebrig > 0)
          	{
              super.insertString(pOffs, pStr.substring(0, lZeichenUebrig), lStyle);
          	}
          }
          else
          {
            super.insertString(pOffs, pStr, lStyle);
          }
        }
  			
  		  public void remove(int offs, int len) throws BadLocationException
        {
          // The text is removed first, so the range bookkeeping below works on positions after the
          // deletion.
          super.remove(offs, len);
          if(iDisableRemoveSelection || iAussagenDritter == null || iAussagenDritter.isEmpty())
          {
          	return;
          }
          // The deleted span runs from offs to offs plus len; removeSelectionFromList strips it
          // from the marked ranges before the remaining ones are rebuilt.
          int lVon = offs;
          int lBis = offs + len;
          removeSelectionFromList(lVon, lBis);
          //verkuerze das Ende aller nachfolgenden Bereiche um die Laenge des geloeschten Bereichs
          ArrayList<Bereich<Long>> lAussagen = iAussagenDritter;
          iAussagenDritter = new ArrayList<Bereich<Long>>();
          for(Bereich<Long> lBereich : lAussagen)
          {
          	// Only ranges ending at or after the deleted span's end are changed, and their start
          	// stays as it was. Rebuilding through addSelectionToList sorts the list again.
          	if(lBereich.getBis() >= lBis)
          	{
          		addSelectionToList(new SISIndexBereich(lBereich.getVon().intValue(), lBereich.getBis().intValue() - len));
          	}
          	else
          	{
          		addSelectionToList(lBereich);
          	}
          }
        }
  		};
  	}
    DanTextPaneSpellCheck lTextPane = new DanTextPaneSpellCheck(iDefaultStyledDocument)
    {
    	@Override
    	protected void afterSetText() 
    	{
    		// Reapplies the diff highlighting and third-party marks each time the whole text is
    		// replaced.
    		highlightDifferences();
    	}
    	
    	@Override
    	public void setText(String pText) 
    	{
    		try
    		{
    			// Loading stored text bypasses the length limit, so a saved value longer than the
    			// current limit is shown in full. The removal of the old text also leaves the
    			// range list alone. The flag is cleared in finally even if setting the text
    			// throws.
    			iDisableRemoveSelection = true;
    			setIgnoreMaxmimumLength(Boolean.TRUE);
    			super.setText(pText);
    			setIgnoreMaxmimumLength(Boolean.FALSE);
    		}
    		finally
    		{
    			iDisableRemoveSelection = false;
    		}
    	}
    	
    	private void setIgnoreMaxmimumLength(Boolean pBoolean) 
    	{
    		try
    		{
	  			StyleContext lSC = new StyleContext();
	  			// Builds a one-entry attribute set holding the control key and the requested
	  			// Boolean. Inserting it at offset 0 with a null string reaches the document's
	  			// insertString override, which only reads the flag.
	  			StyleContext.SmallAttributeSet lSet = lSC.new SmallAttributeSet(new Object[]{IGNORE_MAXIMUM_LENGTH, pBoolean});
  		  	iDefaultStyledDocument.insertString(0, null, lSet);
    		}
  		  catch(BadLocationException lEx)
  		  {
  		  	throw new DanWrappedRunTimeException(lEx);
  		  }
    	}
    };
    // Clearing the fixed sizes lets the pane follow the layout of its containing panel.
    lTextPane.setMinimumSize(null);
    lTextPane.setPreferredSize(null);
    lTextPane.setMaximumSize(null);
    lTextPane.setFont(GUIFactory.getFontStandardPlainNormalSized());
    lTextPane.setForeground(Color.BLUE);
    // Hooks the pane to the field-limitation handler, which takes its limit from this panel's
    // retrieveLimit.
    setFieldLimitationForTextPane(lTextPane);
    return lTextPane;
  }

	/**
	 * Builds the colored header bar with the field's display name in white. With pWithInfo, an
	 * info icon is added on the right; a click on it hands the field to the logic's doInfo. The
	 * method is static, so it needs no panel instance.
	 */
	public static DanPanel getThemenfeldHeader(final AnamneseFeldTyp pThemenfeld, final SISLogikInterface pLogik, boolean pWithInfo) throws Exception
  {
    DanPanel lPanelSub = GUIFactory.getPanelSub();
    lPanelSub.setMarginRightColumnNr(0);
    lPanelSub.setBackground(pThemenfeld.getColor());
    DanLabel lLabelWithout = GUIFactory.getLabelWithout(pThemenfeld.toDisplayString(pLogik.getPflegeartTyp()));
    lLabelWithout.setForeground(Color.WHITE);
    lPanelSub.add(lLabelWithout, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 0), 0, 0));
		if(pWithInfo)
		{
		  DanLabel lInfoLabel = GUIFactory.getLabelImage("info_new.png", "Erläuterung aus Handlungsanleitung", GUIFactory.BUTTON_SIZE_X, GUIFactory.BUTTON_SIZE_Y);
			lInfoLabel.setName("InfoButton" + pThemenfeld.getThemenfeld());
		  lInfoLabel.addMouseListener(new DanMouseListener()
		  {
				@Override
				public void danMouseClicked(MouseEvent pE) 
				{
					pLogik.doInfo(pThemenfeld);
				}
		  });
			lPanelSub.add(lInfoLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
		}
    return lPanelSub;
  }
  
  /**
   * Places the header in row 0. Row 1 holds the text in a white container on the left and the
   * button column on the right. The listeners attached here feed edits, focus changes and
   * third-party marking back to the logic.
   */
  private void jbInit() throws Exception
  {
    DanConnection lDanConnection = Application.getInstance().getDanConnection();
    initDefaultLayout();
    setMarginRightColumnNr(0);
    addToPanel(getThemenfeldHeader(iThemenfeld, iLogik, true), 0, 0, 1, 1, HORIZONTAL);
    DanPanel lPanelSubText = GUIFactory.getPanelSub();
    lPanelSubText.setMinimumSize(null);
    lPanelSubText.setPreferredSize(null);
    lPanelSubText.setMaximumSize(null);
    iTextPane = getTextPane();
    iTextPane.setName(iThemenfeld.name() + "_Textfeld");
    iTextPane.getDocument().addDocumentListener(new DocumentListener()
    {
      // Inserts and removals always forward the event; attribute-only changes are filtered in
      // changedUpdate.
      public void removeUpdate(DocumentEvent pE)
      {
        fireActionEvent();
      }

			private void fireActionEvent() 
			{
				// Events are dropped while highlighting runs and when the document changes off the
				// event dispatch thread.
				if(!iDisableEvents && SwingUtilities.isEventDispatchThread())
				{
					iLogik.actionPerformed(null);
				}
			}

			public void insertUpdate(DocumentEvent pE)
      {
        fireActionEvent();
      }

      public void changedUpdate(DocumentEvent pE)
      {
        // Attribute changes, such as highlighting, fire only when the text itself differs from the
        // last text seen here.
        if(!iTextPane.getText().equals(iAlterInhalt))
        {
          //nur bei tatsächlichen Änderungen Ereignis weiterreichen
          iAlterInhalt = iTextPane.getText();
          fireActionEvent();
        }
      }
    });
		iTextPane.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent pE) 
			{
				// When the field loses focus, every italic character becomes a one-character
				// range. Each range is passed through addSelectionToList, which sorts the list and
				// runs zusammenfuegenAlleNachbarn over it, so italic text typed or pasted ends up
				// in the marked ranges.
				if(iAussageDritterFeld != null)
				{
					StyledDocument lDocument = (StyledDocument) iTextPane.getDocument();
					for(int i = 0; i < lDocument.getLength(); i ++)
					{
						if(StyleConstants.isItalic(lDocument.getCharacterElement(i).getAttributes()))
						{
							addSelectionToList(new SISIndexBereich(i, i));
						}
					}
				}
				highlightDifferences();
			}
			
			@Override
			public void focusGained(FocusEvent pE) 
			{
			}
		});
		//rechte maustaste
		if(iAussageDritterFeld != null)
		{
			// The context menu opens only on an editable pane with a non-empty selection, so both
			// menu actions act on selected text.
			iPopupMenu = new DanPopupMenuNew()
			{
				public void show(Component pInvoker, int x, int y) 
				{
					if(((DanTextPaneSpellCheck) pInvoker).isEditable())
					{
						int lSelectionStart = ((DanTextPaneSpellCheck) pInvoker).getSelectionStart();
						int lSelectionEnd = ((DanTextPaneSpellCheck) pInvoker).getSelectionEnd();
						if(lSelectionEnd - lSelectionStart > 0)
						{
		          super.show(pInvoker, x, y);
						}
					}
				}
			};
			GUIFactory.getMenuItem(iPopupMenu, "von Dritten", new ActionListener() 
			{
				public void actionPerformed(ActionEvent pE)
				{
					if(iAussagenDritter == null)
					{
						iAussagenDritter = new ArrayList<Bereich<Long>>();
					}
					// Selection ends are exclusive and stored ranges inclusive: selecting
					// characters 4 to 7 gives start 4 and end 8, stored as range 4 to 7.
					addSelectionToList(new SISIndexBereich(iTextPane.getSelectionStart(), iTextPane.getSelectionEnd() - 1));
				  // Marking changes no text, so the logic is told about the change explicitly and
				  // the highlighting is redrawn.
				  iLogik.actionPerformed(null);
				  highlightDifferences();
				}
			});
			GUIFactory.getMenuItem(iPopupMenu, "nicht von Dritten", new ActionListener() 
			{
				public void actionPerformed(ActionEvent pE)
				{
					// There is nothing to unmark when no ranges exist.
					if(iAussagenDritter != null && !iAussagenDritter.isEmpty())
					{
						int lSelectionStart = iTextPane.getSelectionStart();
						int lSelectionEnd = iTextPane.getSelectionEnd();
						removeSelectionFromList(lSelectionStart, lSelectionEnd);
					  iLogik.actionPerformed(null);
					  highlightDifferences();
					}
				}
			});
			iTextPane.setComponentPopupMenu(iPopupMenu);
		}
    lPanelSubText.addToPanel(iTextPane, 0, 0, 1, 1, BOTH);
    iWhiteContainerPanel = new WBWhiteContainerPanel(lPanelSubText, GUIFactory.getPanelSub());
    add(iWhiteContainerPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, GUIFactory.getPanelMargin(), 0, GUIFactory.getPanelMargin()), 0, 0));
    iPanelSubButtons = GUIFactory.getPanelSub();
    // Corrections from the spell-check dialog can push the text past the limit, so the text is
    // then cut. Example: with a limit of 1000, a 1003-character text keeps its first 1000
    // characters. The cut text is applied through setText, which lifts the limit for that call.
    iButtonSpellCheck = new DanButtonSpellCheck()
    {
    	@Override
    	protected void afterSpellCheckDialogEvent() 
    	{
				String lText = iTextPane.getText();
				if(lText != null && lText.length() > TEXT_MAXIMUM_LENGTH)
				{
					String lTextLimited = lText.substring(0, TEXT_MAXIMUM_LENGTH);
					iTextPane.setText(lTextLimited);
				}
    	}
    };
    iButtonSpellCheck.setBorder(createButtonBorder());
    iButtonSpellCheck.register(iTextPane);
    iPanelSubButtons.addToPanel(iButtonSpellCheck, 0, 0, 1, 1, NONE);
    // The spell-check button's height is also used for the row-0 button, so both sit level.
    int lHeight = (int) iButtonSpellCheck.getPreferredSize().getHeight();
    // Übernahme-Button
    if(iGrundbotschaft)
    {
    	// The Grundbotschaft action comes from the logic; this panel only supplies the button and
    	// the field color.
    	ActionListener lListener = ((SISLogik)iLogik).getThemenfeldPanelButtonGrundbotschaftAction();
    	iButtonGrundbotschaft = GUIFactory.getButtonText("Grundbotschaft", lListener);
      GUIFactory.setComponentSize(iButtonGrundbotschaft, fWIDTH_MASK, lHeight);
      iButtonGrundbotschaft.activateColor(iThemenfeld.getColor(), Color.white, true);
    }
    else
    {
	    iButtonUebernahme = GUIFactory.getButtonText("Leitgedanken",new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          iLogik.openLeitfragenDialog(SISThemenfeldPanel.this, iTextPane);
        }
      });
	    iButtonUebernahme.setBorder(createButtonBorder());
      GUIFactory.setComponentSize(iButtonUebernahme, fWIDTH_MASK, lHeight);
    }
    // Massnahme-Checkbox
    iCheckMassnahmenplanung = new SISMassnahmenCheckbox(iThemenfeld, iMassnahmenplanungKZ, iLogik);
    // The logic hears every toggle of the checkbox. The second listener enables the plan button
    // only when the box is checked and planning is enabled.
    iCheckMassnahmenplanung.addActionListener(iLogik);
    iCheckMassnahmenplanung.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent pE)
      {
        iButtonMassnahmenplanung.setEnabled(iCheckMassnahmenplanung.isSelected() && iLogik.isMassnahmenplanungEnabled());
      }
    });
    // Massnahme-Button
    iButtonMassnahmenplanung = GUIFactory.getButtonText("Maßnahmenplan", new ActionListener()
    {
      public void actionPerformed(ActionEvent pE)
      {
        iLogik.openMassnahmenplanung(iMassnahmenplanungKZ);
      }
    });
    // Starts disabled; updatePanel and the checkbox listener decide when it becomes usable.
    iButtonMassnahmenplanung.setEnabled(false);
    iButtonMassnahmenplanung.setBorder(createButtonBorder());
    GUIFactory.setComponentSize(iButtonMassnahmenplanung, fWIDTH_MASK, GUIFactory.STANDARD_FIELD_HEIGHT);
    iButtonLindera = GUIFactory.getButtonText(iLogik.getResourceText("sis.button.lindera"), new ActionListener()
    {
      public void actionPerformed(ActionEvent pE)
      {
        iLogik.openLinderaSisText(SISThemenfeldPanel.this, iTextPane);
      }
    });
    iButtonLindera.setEnabled(false);
    iButtonLindera.setBorder(createButtonBorder());
    GUIFactory.setComponentSize(iButtonLindera, fWIDTH_MASK, GUIFactory.STANDARD_FIELD_HEIGHT);
    // Leistungskomplexe
    if (iLogik.isNotwendigeLeistungButtonVisible(iThemenfeld))
    {
      // The logic may supply no panel, in which case no Leistungskomplexe button is created.
      iPanelNotwendigeLeistungen = iLogik.getNotwendigeLeistungPanel(iThemenfeld);
      if (iPanelNotwendigeLeistungen != null)
      {
        iPanelNotwendigeLeistungen.activate();
        iButtonLeistungsKomplexe = GUIFactory.getButtonText(iLogik.getResourceText("sis.button.notwendige.leistungskomplexe"), new ActionListener()
        {
          public void actionPerformed(ActionEvent pE)
          {
            // Each click opens a new dialog over the same panel, which was activated once above.
            new SISNotwendigeLeistungskomplexeDialog(Application.getInstance().getOwner(), iLogik, iThemenfeld, iPanelNotwendigeLeistungen);
          }
        });
        iButtonLeistungsKomplexe.setEnabled(false);
        iButtonLeistungsKomplexe.setBorder(createButtonBorder());
        // Twice the standard height, giving this label more room.
        GUIFactory.setComponentSize(iButtonLeistungsKomplexe, fWIDTH_MASK, GUIFactory.STANDARD_FIELD_HEIGHT * 2);
      }
    }
    if(iZusatzButtonText != null)
    {
      boolean lShowFreiheitsentziehende = lDanConnection.getCurrentMandant().isEntbuerokratisierungsEinstellungBitValue(lDanConnection, EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN, EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN_BIT.FREIHEITSENTZIEHENDE_MASSNAHMEN)
              && Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN_FREIHEITSENTZIEHENDE_MASSNAHMEN);
      boolean lShowGruppenarbeit = lDanConnection.getCurrentMandant().isEntbuerokratisierungsEinstellungBitValue(lDanConnection, EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN,EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN_BIT.GRUPPENARBEIT)
              && Application.hasReadRights(StatPflegeRechte.TAB_GRUPPENARBEIT_PLANUNG);
      // The extra button appears only for the two resource texts checked here, each gated by its
      // own mandant extension bit and read right. Any other text creates no button.
      boolean lMatchButtonFreiheitsEntziehMassn = iZusatzButtonText.equals(SISController.getResources().getString("sis.zusatz.button.2"));
      boolean lMatchButtonGruppenarbeit = iZusatzButtonText.equals(SISController.getResources().getString("sis.zusatz.button.5"));
      if((lMatchButtonFreiheitsEntziehMassn && lShowFreiheitsentziehende)
      || (lMatchButtonGruppenarbeit && lShowGruppenarbeit))
      {
    		iButtonZusatz = GUIFactory.getButtonText(iZusatzButtonText, new ActionListener()
    		{
    			@Override
    			public void actionPerformed(ActionEvent pE) 
    			{
    				iLogik.doZusatzButton(iThemenfeld);
    			}
    		});
	      iButtonZusatz.setBorder(createButtonBorder());
        iButtonZusatz.setMargin(new Insets(0,0,0,0));
	      // A label wider than the column gets a font one point smaller; it is not reduced any
	      // further.
	      if(iButtonZusatz.getFontMetrics(iButtonZusatz.getFont()).stringWidth(iZusatzButtonText) > fWIDTH_MASK)
	      {
	        iButtonZusatz.setFont(DanProgram.getActivatedProgram().getFontHandler().deriveFont(iButtonZusatz.getFont(), iButtonZusatz.getFont().getSize2D() - 1f));
	      }
	      GUIFactory.setComponentSize(iButtonZusatz, fWIDTH_MASK, GUIFactory.STANDARD_FIELD_HEIGHT);
      }
  	}
    // Next free row in the button column; each placed button moves it down. Row 0 holds either
    // Grundbotschaft or Leitgedanken, never both.
    int lRow = 0;
    if(iGrundbotschaft && iLogik.isGrundbotschaftVisible() && iButtonGrundbotschaft != null)
    {
    	iPanelSubButtons.addToPanel(iButtonGrundbotschaft, 1, lRow++, 1, 1, NONE);
    	iHasButtons = true;
    }
    else if(iLogik.isUebernahmeVisible() && iButtonUebernahme != null)
    {
    	iPanelSubButtons.addToPanel(iButtonUebernahme, 1, lRow++, 1, 1, NONE);
    	iHasButtons = true;
    }
		// The remaining buttons are added only outside ambulant-only billing; otherwise the column
		// shows just spell check and the row-0 button.
		if(!iLogik.isAmbulantOnlyAbrechnung())
		{
			if(iButtonLeistungsKomplexe != null && iButtonLeistungsKomplexe.isVisible())
			{
			  iPanelSubButtons.addToPanel(iButtonLeistungsKomplexe, 1, lRow++, 1, 1, NONE);
			  iHasButtons = true;
			}
			boolean lShowMassnahmen = lDanConnection.getCurrentMandant().isEntbuerokratisierungsEinstellungBitValue(lDanConnection, EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN, EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN_BIT.MASSNAHMENPLANUNG);
		  if(lShowMassnahmen && !AnamneseFeldTyp.SIS_EINGANGSFRAGE.equals(iThemenfeld))
		  {
        // Example: with no button in row 0, lRow is 0 and is raised to 1. The checkbox and plan
        // button then sit side by side in row 1, and column 1 of row 0 stays empty.
        if(lRow == 0)
        {
        	//der checkbox-Button kommt in die 2. Zeile, erster Button ist leer
        	lRow++;
        }
			  // The checkbox goes in column 0 beside its plan button, and lRow advances once for
			  // the pair.
			  iPanelSubButtons.addToPanel(iCheckMassnahmenplanung, 0, lRow, 1, 1, NONE);
			  iPanelSubButtons.addToPanel(iButtonMassnahmenplanung, 1, lRow++, 1, 1, NONE);
		  	iHasButtons = true;
		  }
			boolean lShowLindera = lDanConnection.getCurrentMandant().isEntbuerokratisierungsEinstellungBitValue(lDanConnection, EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN
					, EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN_BIT.LINDERA)
	        && DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.LINDERA).isValid()
	        && Application.hasReadRights(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_RISIKO_MOBILITAETSANALYSE_LINDERA);
			if(lShowLindera && !AnamneseFeldTyp.SIS_EINGANGSFRAGE.equals(iThemenfeld))
			{
        if(lRow == 0)
        {
        	//der Lindera-Button kommt in die 2. Zeile, erste Zeile ist leer
        	lRow++;
        }
	    	iPanelSubButtons.addToPanel(iButtonLindera, 1, lRow++, 1, 1, NONE);
		  	iHasButtons = true;
			}
	    if(iButtonZusatz != null)
	    {
	    	iPanelSubButtons.addToPanel(iButtonZusatz, 1, lRow++, 1, 1, NONE);
			  iHasButtons = true;
	    }
	    
	    // The NBA button is built only when the field has NBA entries, the NBI extension bit is
	    // set and the user has the NBA right.
	    if(!AnamneseFeldTyp.getNBAForFeld(iThemenfeld).isEmpty())
	    {
	    	
	  		boolean lShowNBI = lDanConnection.getCurrentMandant().isEntbuerokratisierungsEinstellungBitValue(lDanConnection, EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN, EntbuerokratisierungsEinstellungKey.SIS_ERWEITERUNGEN_BIT.NBI);
	  		if(lShowNBI && Application.hasReadRights(StatPflegeRechte.EXEC_NBA))
	  		{
		    	//Button bauen
		    	iButtonNBA = GUIFactory.getButtonText(SISController.getResources().getString("sis.nba"), new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent pE) {
							iLogik.openNBA(iThemenfeld);
						}
					});
	  	    iButtonNBA.setBorder(createButtonBorder());
	        GUIFactory.setComponentSize(iButtonNBA, fWIDTH_MASK, GUIFactory.STANDARD_FIELD_HEIGHT);
	        iPanelSubButtons.addToPanel(iButtonNBA, 1, lRow++, 1, 1, NONE);
	        iHasButtons = true;
	  		}
	    }
		}
	  // The button column takes column 1 of row 1, beside the text container.
	  add(iPanelSubButtons, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, GUIFactory.getPanelMargin(), 0, GUIFactory.getPanelMargin()), 0, 0));
  }

	/**
	 * Removes the span from lSelectionStart to lSelectionEnd by intersecting the sorted ranges
	 * with what lies outside it: 0 to start minus 1, and end to text length. Example: in a
	 * 20-character text, start 5 and end 9 give the outside parts 0 to 4 and 9 to 20. No lower
	 * part exists when start is 0. The upper part is added only when the pane's own selection end
	 * lies before the text end.
	 */
	private void removeSelectionFromList(int lSelectionStart, int lSelectionEnd) 
	{
		ArrayList<Bereich<Long>> lArrayList = new ArrayList<Bereich<Long>>();
		if(lSelectionStart != 0)
		{
		  lArrayList.add(new SISIndexBereich(0, lSelectionStart - 1));
		}
		int lLength = iTextPane.getText().length();
		if(iTextPane.getSelectionEnd() < lLength)
		{
			lArrayList.add(new SISIndexBereich(lSelectionEnd, lLength));
		}
	  BereichHandler<Long> lBereichHandler = new BereichHandler<Long>();
	  WBBereicheComparatorLong lComparator = new WBBereicheComparatorLong();
	  WBBereicheChangerLong lChanger = new WBBereicheChangerLong();
	  WBBereicheMergeHandlerDefault<Long> lMerger = new WBBereicheMergeHandlerDefault<Long>();
	  iAussagenDritter = lBereichHandler.sort(iAussagenDritter, lComparator);
	  iAussagenDritter = lBereichHandler.getLogicalAND(iAussagenDritter, lArrayList, lComparator, lChanger, lMerger);
	}

	/**
	 * Adds one range, creating the list if needed. It then sorts the list and runs
	 * zusammenfuegenAlleNachbarn over the result. The field is reassigned, so the list object
	 * changes.
	 */
	private void addSelectionToList(Bereich<Long> lSelection) 
  {
		if(iAussagenDritter == null)
		{
		  iAussagenDritter = new ArrayList<Bereich<Long>>();
		}
	  BereichHandler<Long> lBereichHandler = new BereichHandler<Long>();
	  WBBereicheComparatorLong lComparator = new WBBereicheComparatorLong();
	  WBBereicheChangerLong lChanger = new WBBereicheChangerLong();
	  WBBereicheMergeHandlerDefault<Long> lMerger = new WBBereicheMergeHandlerDefault<Long>();
	  iAussagenDritter.add(lSelection);
	  iAussagenDritter = lBereichHandler.sort(iAussagenDritter, lComparator);
	  iAussagenDritter = lBereichHandler.zusammenfuegenAlleNachbarn(iAussagenDritter, lComparator, lChanger, lMerger);
	  iAussagenDritter = lBereichHandler.zusammenfuegenAlleNachbarn(iAussagenDritter, lComparator, lChanger, lMerger);
	}

	/**
	 * True once jbInit has placed at least one button in the column beside spell check.
	 */
	public boolean hasButtons()
  {
    return iHasButtons;
  }
  
  /**
   * Puts an empty spacer in column 1, row 0, sized to the button width and the spell-check height.
   * This keeps the column at fWIDTH_MASK width even when this panel placed no button there.
   */
  public void addButtonsDummy()
  {
    DanPanel lDummy = new DanPanel();
    int lHeight = (int) iButtonSpellCheck.getPreferredSize().getHeight();
    GUIFactory.setComponentSize(lDummy, fWIDTH_MASK, lHeight);
    iPanelSubButtons.addToPanel(lDummy, 1, 0, 1, 1, NONE);
  }
  
  private Border createButtonBorder()
  {
    return createButtonBorder(iThemenfeld);
  }

  /**
   * Rounded one-pixel line in the field's color around a small inner padding. The method is
   * static, so a border can be made for any field.
   */
  public static Border createButtonBorder(AnamneseFeldTyp pThemenfeld)
  {
    return BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(pThemenfeld.getColor(), 1, true), BorderFactory.createEmptyBorder(2, 1, 2, 3));
  }

  /**
   * With a SIS, the ranges are loaded before the text is set. This order matters because setText
   * triggers afterSetText, whose highlighting draws the current ranges. With null, the text,
   * checkbox, ranges and Leistungen panel are all cleared.
   */
  public void setSISInGUI(SIS pSIS)
  {
    if (pSIS != null)
    {
    	if(iAussageDritterFeld != null)
    	{
        iAussagenDritter = pSIS.getAussagenDritter(iAussageDritterFeld);
    	}
      iTextPane.setText((String) pSIS.getAnamneseFeldWert(iThemenfeld));
      iCheckMassnahmenplanung.setPreferredValue(pSIS.getAnamneseFeldWert(iMassnahmenplanungKZ));
      if (iPanelNotwendigeLeistungen != null)
      {
        iPanelNotwendigeLeistungen.setBusinessObject(pSIS.getBewohner());
      }
    }
    else 
    {
    	iAussagenDritter = null;
      iTextPane.setText(null);
      iCheckMassnahmenplanung.clearValue();
      if (iPanelNotwendigeLeistungen != null)
      {
        iPanelNotwendigeLeistungen.setBusinessObject(null);
      }
    }
  }
  
  /**
   * Lets the Leistungen panel show a resident even when no SIS exists; does nothing if that panel
   * was never created.
   */
  public void setBewohnerIfSisNull(Bewohner pBewohner)
  {
    if (iPanelNotwendigeLeistungen != null)
    {
      iPanelNotwendigeLeistungen.setBusinessObject(pBewohner);
    }
  }
  
  /**
   * Compares the previous version's text for this field with the current text, then marks the
   * differences and the third-party ranges in the pane. Events stay suppressed while styling, so
   * the logic sees no edit.
   */
  private void highlightDifferences()
	{
		try
		{
			iDisableEvents = true;
	    TextDiffMatchPatch.setDiffHighlight(iLogik.getTextPreviousVersion(iThemenfeld), iTextPane.getText(), iTextPane, iAussagenDritter);
		}
		finally 
		{
			iDisableEvents = false;
		}
	}

  /**
   * Stores the text and the checkbox value. For fields with a counterpart, it also stores the
   * ranges as start-end pairs joined by semicolons. Example: ranges 3 to 7 and 12 to 15 give
   * "3-7;12-15"; no ranges give an empty string.
   */
  public void fillSISFromGUI(SIS pSIS)
  {
    try
    {
    	pSIS.setAnamneseFeldWert(iThemenfeld, iTextPane.getText());
      pSIS.setAnamneseFeldWert(iMassnahmenplanungKZ, iCheckMassnahmenplanung.getPreferredValue());
      if(iAussageDritterFeld != null)
      {
      	String lAussagenDritter = "";	
      	if(iAussagenDritter != null)
      	{
	      	for(Bereich<Long> lBereich : iAussagenDritter)
	      	{
	      		if(!lAussagenDritter.isEmpty())
	      		{
	      			lAussagenDritter += ";";
	      		}
	      		lAussagenDritter += lBereich.getVon().toString() + "-" + lBereich.getBis().toString();
	      	}
      	}
      	pSIS.setAnamneseFeldWert(iAussageDritterFeld, lAussagenDritter);
      }
    }
    catch (Exception lEx)
    {
      throw new DanWrappedRunTimeException(lEx);
    }
  }

  public void updatePanel()
  {
    // Edit rights control the checkbox, text pane, row-0 button and NBA button. The plan and
    // Lindera buttons also depend on whether planning is enabled.
    boolean lEditEnabled = iLogik.isEditEnabled();
    iCheckMassnahmenplanung.setEnabled(lEditEnabled);
    iButtonMassnahmenplanung.setEnabled(iCheckMassnahmenplanung.isSelected() && iLogik.isMassnahmenplanungEnabled());
    iButtonLindera.setEnabled(iLogik.isMassnahmenplanungEnabled());
    iTextPane.setEditable(lEditEnabled);
    if (iTextPane.isEditable())
    {
      iTextPane.setBackground(GUIFactory.getColorDanEditableField());
    }
    else
    {
      iTextPane.setBackground(GUIFactory.getColorDanNonEditableField());
    }
    // Only the button created for this flag exists, so this branch matches the choice made in
    // jbInit.
    if(iGrundbotschaft)
    {
    	iButtonGrundbotschaft.setEnabled(lEditEnabled);
    	iButtonGrundbotschaft.setVisible(iLogik.isGrundbotschaftVisible());
    }
    else
    {
    	iButtonUebernahme.setEnabled(lEditEnabled);
    	iButtonUebernahme.setVisible(iLogik.isUebernahmeVisible());
    }
    if(iButtonZusatz != null)
    {
    	iButtonZusatz.setVisible(iLogik.isZusatzButtonVisible(iThemenfeld));
    }
    if(iButtonNBA != null)
    {
    	iButtonNBA.setEnabled(lEditEnabled);
    }
    if (iButtonLeistungsKomplexe != null)
    {
      // Leistungskomplexe stays clickable in read-only mode when isAmpelButtonEnabled is true.
      iPanelNotwendigeLeistungen.updatePanel(lEditEnabled);
      iButtonLeistungsKomplexe.setEnabled(lEditEnabled || iLogik.isAmpelButtonEnabled());
    }
  }

  public AnamneseFeldTyp getThemenfeld()
  {
    return iThemenfeld;
  }

  /**
   * Appends pUebernahme at the end, preceded by a newline when the pane is not empty. Both inserts
   * pass the document's length check, so text beyond the limit is cut. The highlighting is then
   * redrawn.
   */
  public void doUebernahme(String pUebernahme)
  {
  	try
		{
	  	if(!DanUtil.isEmpty(iTextPane.getText()))
	  	{
		 		iTextPane.getDocument().insertString(iTextPane.getDocument().getLength(), "\n", null);
	  	}
	 		iTextPane.getDocument().insertString(iTextPane.getDocument().getLength(), pUebernahme, null);
  	}
		catch (BadLocationException lEx) 
  	{
  		throw new DanWrappedRunTimeException(lEx);
		}
  	highlightDifferences();
  }

  /**
   * The value and painter adapters read and mark this pane, and the handler takes its limit from
   * this panel through retrieveLimit.
   */
  private void setFieldLimitationForTextPane(DanTextPaneSpellCheck pTextPane)
  {
    WBFieldLimitationValue lValue = new DanFieldLimitationHandler.DanFieldLimitationValueOldFramework(pTextPane);
    WBFieldLimitationPainter lPainter = new DanFieldLimitationHandler.DanFieldLimitationPainterOldFramework(pTextPane);
    new DanFieldLimitationHandler(this, lValue, lPainter).limitField(pTextPane);
  }

  @Override
  public int retrieveLimit()
  {
    return TEXT_MAXIMUM_LENGTH;
  }

	public SISLogikInterface getLogik() 
	{
		return iLogik;
	}
	
}
