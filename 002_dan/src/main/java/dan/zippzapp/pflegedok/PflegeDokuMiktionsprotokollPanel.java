/*
 * Shows, for the current Bewohner, one table that merges TrinkplanBilanzierung intake rows with
 * MassnahmenDurchfuehrung rows for the period chosen in the ZeitFilterPanel, sorted by shift time
 * and closed by a MiktionSummeZeile with the intake total and rounded averages. Each column is a
 * MiktionColumnDef whose getValue dispatches on the row type, so one column list serves all three
 * row kinds. A filter change or a new business object calls updateModel on the table panel, whose
 * getModelData queries and assembles the rows. The two print buttons take the table's
 * non-cancelled rows, gather them into 30-minute slots through getDataForDateTime and DataForTime,
 * and lay them out in buildMiktionsProtokollModel as nested report models of pages and days.
 */
package dan.zippzapp.pflegedok;

import dan.application.Application;
import dan.application.ApplicationProgrammLauncher;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicTablePanel;
import dan.controlling.basic.detaildata.BasicTablePanelActionOnDoubleClick;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapterOld;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefStornierbar;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.DanTable;
import dan.gui.GUIFactory;
import dan.gui.filterpanel.ZeitFilterPanel;
import dan.project.reporter.core.model.DanRModel;
import dan.rreport.DanRReportTable;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.stammdaten.businessObjects.Stornierbar;
import dan.stammdaten.businessObjects.TrinkplanBilanzierung;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanIconLabel;
import dan.util.DanMethod;
import dan.util.DanString;
import dan.util.DanTime;
import dan.util.MiktionMenge;
import dan.util.MiktionUnterstuetzung;
import dan.util.MiktionVorlage;
import dan.util.Schichten;
import dan.util.TBedarfsmassnahme;
import dan.zippzapp.pflegedok.kontinenz.BewohnerKontinenzController;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;

public class PflegeDokuMiktionsprotokollPanel extends BasicPanel implements PflegeDokuTabModify {
  /**
   * Period filter; getModelData and both print paths read their von/bis query dates from it, and
   * it notifies this panel on change.
   */
  private ZeitFilterPanel               iZeitFilter;
  /**
   * Inner table panel holding the rows and the two print buttons; also the source of the print
   * data.
   */
  private MiktionsprotokollTablePanel   iMiktionTable;
  /**
   * Sub panel placed in the table's button area; it holds only the Kontinenz button.
   */
  private DanPanel                      lPanelKontinenz;
  /**
   * Opens the Kontinenz mask for the current Bewohner; enabled only while a business object is
   * current.
   */
  private DanButton                     iButtonKontinenz;

  /**
   * Errors raised while building the panel are shown through the controller instead of being
   * thrown, so the panel can end up only partly built.
   */
  public PflegeDokuMiktionsprotokollPanel(BasicController pController, ResourceBundle pResources) {
    super(pController, pResources);
    try {
      init();
    } catch (Exception pEx) {
      controller.findAndShowErrorMessage(pEx);
    }
  }

  /**
   * Help page name for this tab.
   */
  public String getHelpId() {
    return "miktionsprotokoll.htm";
  }

  /**
   * initialize panel
   */
  private void init() throws Exception {
    // The order of the adds below is the column order of the table; every column handles
    // TrinkplanBilanzierung, MassnahmenDurchfuehrung and the sum row through MiktionColumnDef.
    ArrayList<BasicTablePanelColumnDef> lColumns = new ArrayList<BasicTablePanelColumnDef>();

    // Date column: for both data row kinds it shows the shift time text, and for the sum row a
    // bold "Summe" label.
    lColumns.add(new MiktionColumnDef(80, resources.getString("miktion.header.datum"), "MIKT_DATUM", DanIconLabel.class) {
      // One width object shared by the three label factories of this column, so all its cells get
      // the same fixed width of 64.
      private Integer iFixedWidth = new Integer(64);

      @Override
      public Object getTrinkplanBilanzierungValue(TrinkplanBilanzierung pRow) {
        String lText = pRow.getSchichtTime().toString();
        DanIconLabel lLabel = new DanIconLabel(null, lText, lText, SwingConstants.LEFT);
        lLabel.setFixedWidth(iFixedWidth);
        return lLabel;
      }

      @Override
      public Object getMiktionValue(MassnahmenDurchfuehrung pRow) {
        String lText = pRow.getSchichtTime().toString();
        DanIconLabel lLabel = new DanIconLabel(null, lText, lText, SwingConstants.LEFT);
        lLabel.setFixedWidth(iFixedWidth);
        return lLabel;
      }

      @Override
      public Object getMiktionSummeValue(MiktionSummeZeile pSumme) {
        String lText = "Summe";
        DanIconLabel lLabel = new DanIconLabel(null, lText, lText, SwingConstants.LEFT);
        lLabel.setFont(GUIFactory.getFontStandardBoldNormalSized());
        lLabel.setFixedWidth(iFixedWidth);
        return lLabel;
      }
    });
    // Time column: intake rows show getDatum, measure rows show the completion time
    // getErledigtAmUm; the sum row falls back to the default null.
    lColumns.add(new MiktionColumnDef(60, resources.getString("miktion.header.time"), "MIKT_ZEIT", DanTime.class) {
      @Override
      public Object getTrinkplanBilanzierungValue(TrinkplanBilanzierung pRow) {
        return DanTime.get(pRow.getDatum());
      }

      @Override
      public Object getMiktionValue(MassnahmenDurchfuehrung pRow) {
        return DanTime.get(pRow.getErledigtAmUm());
      }
    });
    // Handzeichen column: intake rows use their first user, measure rows their own Handzeichen.
    lColumns.add(new MiktionColumnDef(60, resources.getString("miktion.header.hdz"), "MIKT_HDZ", String.class) {
      @Override
      public Object getTrinkplanBilanzierungValue(TrinkplanBilanzierung pRow) {
        return pRow.getFirstUser();
      }

      @Override
      public Object getMiktionValue(MassnahmenDurchfuehrung pRow) {
        return pRow.getHandzeichen();
      }
    });
    // Intake column: filled only for intake rows and for the sum row, which shows the total
    // computed in getModelData.
    lColumns.add(new MiktionColumnDef(60, resources.getString("miktion.header.einfuhr"), "MIKT_EINFUHR", Long.class) {
      @Override
      public Object getTrinkplanBilanzierungValue(TrinkplanBilanzierung pRow) {
        return pRow.getEinfuhr();
      }

      @Override
      public Object getMiktionValue(MassnahmenDurchfuehrung pRow) {
        return null;
      }

      @Override
      public Object getMiktionSummeValue(MiktionSummeZeile pSumme) {
        return pSumme.getEinfuhr();
      }
    });
    // Beverage column: filled only for intake rows.
    lColumns.add(new MiktionColumnDef(100, resources.getString("miktion.header.getraenk"), "MIKT_GETRAENK", String.class) {
      @Override
      public Object getTrinkplanBilanzierungValue(TrinkplanBilanzierung pRow) {
        return pRow.getGetraenk();
      }

      @Override
      public Object getMiktionValue(MassnahmenDurchfuehrung pRow) {
        return null;
      }
    });
    // Vorlage column: filled only for measure rows that carry MSDU_MIKT_VORLAGE; the sum row shows
    // the averaged Vorlage prefixed by the "miktion.durchschnitt" resource text.
    lColumns.add(new MiktionColumnDef(60, resources.getString("miktion.header.vorlage"), "MIKT_VORLAGE", DanIconLabel.class) {
      @Override
      public Object getTrinkplanBilanzierungValue(TrinkplanBilanzierung pRow) {
        return null;
      }

      @Override
      public Object getMiktionValue(MassnahmenDurchfuehrung pRow) {
        MiktionVorlage lVorlage = (MiktionVorlage) pRow.getValue("MSDU_MIKT_VORLAGE");
        if (lVorlage != null) {
          return new DanIconLabel(lVorlage.getImageSmall(), null, lVorlage.getDisplayText(), SwingConstants.LEFT);
        } else {
          return null;
        }
      }

      @Override
      public Object getMiktionSummeValue(MiktionSummeZeile pSumme) {
        MiktionVorlage lVorlage = pSumme.getVorlage();
        if (lVorlage != null) {
          return new DanIconLabel(lVorlage.getImageSmall(), null, PflegeDokuMiktionsprotokollPanel.this.resources
              .getString("miktion.durchschnitt") + ": " + lVorlage.getDisplayText(), SwingConstants.LEFT);
        } else {
          return null;
        }
      }
    });
    // Menge column: same pattern as the Vorlage column, reading MSDU_MIKT_MENGE and showing the
    // averaged Menge in the sum row.
    lColumns.add(new MiktionColumnDef(60, resources.getString("miktion.header.menge"), "MIKT_MENGE", DanIconLabel.class) {
      @Override
      public Object getTrinkplanBilanzierungValue(TrinkplanBilanzierung pRow) {
        return null;
      }

      @Override
      public Object getMiktionValue(MassnahmenDurchfuehrung pRow) {
        MiktionMenge lMenge = (MiktionMenge) pRow.getValue("MSDU_MIKT_MENGE");
        if (lMenge != null) {
          return new DanIconLabel(lMenge.getImageSmall(), null, lMenge.getDisplayText(), SwingConstants.LEFT);
        } else {
          return null;
        }
      }

      @Override
      public Object getMiktionSummeValue(MiktionSummeZeile pSumme) {
        MiktionMenge lMenge = pSumme.getMenge();
        if (lMenge != null) {
          return new DanIconLabel(lMenge.getImageSmall(), null, PflegeDokuMiktionsprotokollPanel.this.resources
              .getString("miktion.durchschnitt") + ": " + lMenge.getDisplayText(), SwingConstants.LEFT);
        } else {
          return null;
        }
      }
    });
    // Unterstuetzung column: on screen the cell shows the small image plus the text with a leading
    // space, while the report override below shows only the report image with no text.
    lColumns
        .add(new MiktionColumnDef(100, resources.getString("miktion.header.unterstuetzung"), "MIKT_UNTERSTUETZUNG", DanIconLabel.class) {
          @Override
          public Object getTrinkplanBilanzierungValue(TrinkplanBilanzierung pRow) {
            return null;
          }

          @Override
          public Object getMiktionValue(MassnahmenDurchfuehrung pRow) {
            MiktionUnterstuetzung lUnterstuetzung = (MiktionUnterstuetzung) pRow.getValue("MSDU_MIKT_UNTERST");
            if (lUnterstuetzung != null) {
              return new DanIconLabel(lUnterstuetzung.getImageSmall(), " " + lUnterstuetzung.getDisplayText(), lUnterstuetzung.getDisplayText(),
                  SwingConstants.LEFT);
            } else {
              return null;
            }
          } 

          // Overrides the default report value, which would otherwise repeat the screen label.
          @Override
          public Object getMiktionReportValue(MassnahmenDurchfuehrung pRow) {
            MiktionUnterstuetzung lUnterstuetzung = (MiktionUnterstuetzung) pRow.getValue("MSDU_MIKT_UNTERST");
            if (lUnterstuetzung != null) {
              return new DanIconLabel(lUnterstuetzung.getImageReport(), null, null, SwingConstants.LEFT, true);
            } else {
              return null;
            }
          } 
        });
    // Remark column: urine bag measures (URINBEUTEL_L or URINBEUTEL_W) show the measure's display
    // text instead of the decoded remark bits.
    lColumns.add(new MiktionColumnDef(100, resources.getString("miktion.header.bemerkung"), "MIKT_BEMERKUNG", String.class) {
      @Override
      public Object getTrinkplanBilanzierungValue(TrinkplanBilanzierung pRow) {
        return null;
      }

      @Override
      public Object getMiktionValue(MassnahmenDurchfuehrung pRow) {
        if (pRow.getTBedarfsmassnahme() == TBedarfsmassnahme.URINBEUTEL_L || pRow.getTBedarfsmassnahme() == TBedarfsmassnahme.URINBEUTEL_W)
          return pRow.getTBedarfsmassnahme().getDisplayText();
        else
          return getMiktionBemerkung(pRow);
      }

      // Colours urine bag rows red; every other row returns null here.
      public Color getForeground(Object pRowObject) {
        if (pRowObject instanceof MassnahmenDurchfuehrung) {
          MassnahmenDurchfuehrung lDurchf = (MassnahmenDurchfuehrung) pRowObject;
          if (lDurchf.getTBedarfsmassnahme() == TBedarfsmassnahme.URINBEUTEL_L || lDurchf.getTBedarfsmassnahme() == TBedarfsmassnahme.URINBEUTEL_W)
            return Color.red;
        }
        return null;
      }
    });

    // Appends the columns for cancelled (storno) state after the own columns, so they come last in
    // the table.
    BasicTablePanelColumnDefStornierbar lStornierbar = new BasicTablePanelColumnDefStornierbar();

    lStornierbar.addStornierbarColumns(lColumns);

    // Both the from date and the to date are required, because the query and the print grid both
    // need a closed period.
    // Built before the table, which reads its rows with this filter while it is built.
    iZeitFilter = new ZeitFilterPanel(controller, true, true);
    iZeitFilter.setVonPflicht(true);
    iZeitFilter.setBisPflicht(true);
    // Sets the filter's default setting before clearAll.
    iZeitFilter.setDefault(12);
    iZeitFilter.clearAll();
    // This panel's actionPerformed reloads the table whenever the filter fires.
    iZeitFilter.addActionListener(this);
    
    // The column list built above is handed over complete; columns added to lColumns later would
    // not be part of the constructor call.
    iMiktionTable = new MiktionsprotokollTablePanel(controller, resources, lColumns);

    lPanelKontinenz = GUIFactory.getPanelSub();

    iButtonKontinenz = GUIFactory.getButtonText(resources.getString("miktion.button.inkon"),
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            try {
              // Reads the Bewohner from the controller model; the read-right check below throws a
              // DanRowValidationException carrying the right's display text, and the catch shows
              // it.
              Bewohner lBewohner = (Bewohner) controller.getModel().getCurrentBusinessObject();
              if (!Application.hasReadRights(BewohnerKontinenzController.getRecht()))
                throw new DanRowValidationException(77, lBewohner, BewohnerKontinenzController.getRecht().getDisplayText());

              ArrayList<DanMethod> lMethods = new ArrayList<DanMethod>();
              // Queues setBewohner at STATUS_INIT_PRE so the Kontinenz mask receives the Bewohner
              // before it initialises.
              lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE, "setBewohner", new Class[] { Bewohner.class }, new Object[] { lBewohner }));
              ApplicationProgrammLauncher.startMaske(BewohnerKontinenzController.class, controller.getBasicWindow(), null, lMethods, true);
            } catch (Exception ex) {
              controller.findAndShowErrorMessage(ex);
            }
          }
        });
    // Keeps the button's preferred width but fixes its height one pixel above the standard field
    // height.
    GUIFactory.setComponentSize(iButtonKontinenz, iButtonKontinenz.getPreferredSize().width, GUIFactory.STANDARD_FIELD_HEIGHT+1);

    // A filler sits at grid x 0 and the button at grid x 1, anchored north-west without fill.
    lPanelKontinenz.addToPanel(GUIFactory.getDummy(), 0, 0, 1, 1, BasicPanel.HORIZONTAL);
    lPanelKontinenz.add(iButtonKontinenz,
        new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    // Layout: filter in row 0, table in row 1 spanning two columns with both fills; the Kontinenz
    // panel goes into the table's button area, after its buttons.
    initDefaultLayout();
    
    addToPanel(iZeitFilter, 0, 0, 1, HORIZONTAL);
    iMiktionTable.addAfterButtonPanel(lPanelKontinenz);
    addToPanel(iMiktionTable, 0, 1, 2, BOTH);
  }

  @Override
  public void updatePanel(boolean pModifyRight) {
    // The effective modify right is the caller's right combined with the tab right for the
    // Miktionsprotokoll, and that combined value goes to both the panel and the table.
    boolean lModifyRight = pModifyRight && Application.hasModifyRights(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_MIKTIONSPROTOKOLL);

    super.updatePanel(lModifyRight);
    iMiktionTable.updatePanel(lModifyRight);
    if (controller.getCurrentBusinessObject() == null)
      iButtonKontinenz.setEnabled(false);
    else
      iButtonKontinenz.setEnabled(true);
  }

  @Override
  public BusinessObject getCurrentDetailData() {
    // Returns the table's current row cast to BusinessObject.
    return (BusinessObject) iMiktionTable.getCurrentObject();
  }

  /**
   * Builds the remark text from the MSDU_MIKT_BEMERK bits: for each bit number in
   * getMiktionsBemerkungsBits that is set, the resource "miktion.bemerkung.<number>" is appended
   * with ", ". For example, with bits 2 and 5 set the result is the text for 2, then ", ", then
   * the text for 5. Returns null when the field is null or no listed bit is set.
   */
  private String getMiktionBemerkung(MassnahmenDurchfuehrung pDurchf) {
    String lBemerkung = null;
    DanBit lBemerkungBits = (DanBit) pDurchf.getValue("MSDU_MIKT_BEMERK");
    if (lBemerkungBits != null) {
      int[] lList = MassnahmenDurchfuehrung.getMiktionsBemerkungsBits();
      for (int i = 0; i < lList.length; i++) {
        if (lBemerkungBits.getBit(lList[i])) {
          lBemerkung = DanString.addText(lBemerkung, GUIFactory.getResourceString("miktion.bemerkung." + lList[i]), ", ", true);
        }
      }
    }
    return lBemerkung;
  }

  public DanTable getMiktionTable() {
    return iMiktionTable.getDanTable();
  }

  /**
   * Filter events are ignored while the controller suppresses save events; otherwise the table is
   * reloaded.
   */
  public void actionPerformed(ActionEvent e) {
    if (controller.ignoreSaveEvents())
      return;

    iMiktionTable.updateModel();
  }

  /**
   * Starting a new business object clears the panel by setting null, which also reloads the table.
   */
  public void newBusinessObject() {
    setBusinessObject(null);
  }

  public void setBusinessObject(BusinessObject pBusinessObject) {
    // The business object is set before updateModel so that the reload sees the new object.
    super.setBusinessObject(pBusinessObject);
    iMiktionTable.updateModel();
  }
  
  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  //    MiktionsProtokoll Drucken
  //
  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  private void printMiktionsProtokoll() throws Exception {
    // Validates the filter dates first; a validation exception goes up to the button's handler,
    // which shows it, and nothing is printed.
    iZeitFilter.checkDates(false);
    
    // Overview print: five days per page over the filter period.
    DanRModel lMainModel = buildMiktionsProtokollModel(5, getMiktionsData(), iZeitFilter.getSelectedVonQuery(), iZeitFilter.getSelectedBisQuery());
    
    // Report key MIKTIONSPROTOKOLL; the current business object serves both as header object and
    // as Bewohner of the report.
    DanRReportTable lReport = new DanRReportTable(controller.getBasicWindow(), lMainModel, null, "MIKTIONSPROTOKOLL");
    lReport.addHeaderObject(controller.getCurrentBusinessObject());
    lReport.setBewohner((BusinessObject)controller.getCurrentBusinessObject());
    lReport.setBezeichnung("Miktionsprotokoll");
    lReport.print(null, true, null, false, null, false, false, null);
  }
  
  /**
   * Detail print: same data and flow as the overview, but one day per page and the report key
   * MIKTIONSPROTOKOLL_DETAIL.
   */
  private void printMiktionsProtokollDetail() throws Exception {
    iZeitFilter.checkDates(false);
    
    DanRModel lMainModel = buildMiktionsProtokollModel(1, getMiktionsData(), iZeitFilter.getSelectedVonQuery(), iZeitFilter.getSelectedBisQuery());
    
    DanRReportTable lReport = new DanRReportTable(controller.getBasicWindow(), lMainModel, null, "MIKTIONSPROTOKOLL_DETAIL");
    lReport.addHeaderObject(controller.getCurrentBusinessObject());
    lReport.setBewohner((BusinessObject)controller.getCurrentBusinessObject());
    lReport.setBezeichnung("Miktionsprotokoll");
    lReport.print(null, true, null, false, null, false, false, null);
  }
  
  /**
   * Print data comes from the rows already loaded into the table, not from a new query, so it
   * matches what the table showed for the filter.
   */
  private ArrayList<BusinessObject> getMiktionsData() {
    return getAllNichtStorniert(iMiktionTable.getAllObjects());
  }
  
  /**
   * Keeps Stornierbar objects that are not cancelled and any other BusinessObject; everything else
   * is dropped, which removes the MiktionSummeZeile since it is neither.
   */
  private ArrayList<BusinessObject> getAllNichtStorniert(ArrayList<Object> pData) {
    ArrayList<BusinessObject> lReturn = new ArrayList<BusinessObject>();
    for (Object lObject : pData) {
      if (lObject instanceof Stornierbar) {
        if (!((Stornierbar) lObject).getStorniert())
          lReturn.add((BusinessObject)lObject);
      } else if (lObject instanceof BusinessObject) {
        lReturn.add((BusinessObject)lObject);
      }
    }
    return lReturn;
  }
  
  /**
   * Builds a three-level report model: each main row is a page, each page row is a day with a
   * one-row header model (TAG_KOPF), a 48-row detail model (TAG), the day's start time and two
   * flags; each detail row is one 30-minute slot. Time walks from pVon in 30-minute steps while it
   * is before pBis. For example, 00:00 on the first day to 00:00 five days later gives 240 slots,
   * i.e. one page at five days per page or five pages at one day per page.
   */
  private DanRModel buildMiktionsProtokollModel(int pNrDaysPerPage, ArrayList<BusinessObject> pData, DanDate pVon, DanDate pBis) throws Exception {
    String lMainName = "Miktionsprotokoll";
    String lMainUnique = "MIKTION";
    DanRFlexibleModelDef lMainModelDef = new DanRFlexibleModelDef(lMainName, lMainName, true, 10, null, lMainUnique, false);
    
    String lSeiteName = "Seite";
    String lSeiteUnique = "SEITE";
    DanRFlexibleModelDef lSeiteModelDef = new DanRFlexibleModelDef(lSeiteName, lSeiteName, true, 10, null, lSeiteUnique, false);
    
    String lTagHeaderName = "TAG_KOPF";
    String lTagHeaderUnique = "TAG_KOPF";
    DanRFlexibleModelDef lTagHeaderModelDef = new DanRFlexibleModelDef(lTagHeaderName, lTagHeaderName, true, 10, null, lTagHeaderUnique, false);
    
    String lTagDetailName = "TAG";
    String lTagDetailUnique = "TAG";
    DanRFlexibleModelDef lTagDetailModelDef = new DanRFlexibleModelDef(lTagDetailName, lTagDetailName, true, 10, null, lTagDetailUnique, false);
    
    String lSeiteDatum = "Datum";
    String lZeitKZ = "ZEIT_KZ";
    String lLineVerKZ ="LINE_VER_KZ";
    // Page rows nest the header and detail models as column values, next to the date and the two
    // line flags.
    lMainModelDef.addColumnDef(lSeiteModelDef);
    lSeiteModelDef.addColumnDef(lTagHeaderModelDef);
    lSeiteModelDef.addColumnDef(lTagDetailModelDef);
    lSeiteModelDef.addColumnDef(new DanRFlexibleColumnDef(lSeiteDatum, DanDate.class, true, 5, null, lSeiteDatum));
    lSeiteModelDef.addColumnDef(new DanRFlexibleColumnDef(lLineVerKZ, Boolean.class, true, 5, null, lLineVerKZ));
    lSeiteModelDef.addColumnDef(new DanRFlexibleColumnDef(lZeitKZ, Boolean.class, false, 5, null, lZeitKZ));
    
    String lLineHorKZ = "LINE_HOR_KZ";
    String lLineFehler = "FEHLER";
    // Detail rows carry a horizontal-line flag and the urine bag text alongside the data columns.
    lTagDetailModelDef.addColumnDef(new DanRFlexibleColumnDef(lLineHorKZ, Boolean.class, false, 5, null, lLineHorKZ));
    lTagDetailModelDef.addColumnDef(new DanRFlexibleColumnDef(lLineFehler, String.class, false, 5, null, lLineFehler));
    
    String lUhrzeit = "Uhrzeit";
    String lEinfuhr = "Einfuhr";
    String lGetraenk = "Getränk";
    String lHDZEinfuhr = "HDZ_Einfuhr";
    String lVorlage = "Vorlagenbeschaffenheit";
    String lMenge = "Miktionsmenge";
    String lUnterstuetzung = "Unterstützung";
    String lBemerkung = "Bemerkung";
    String lHDZMiktion = "HDZ_Miktion";
    // The header model declares all its columns as String because it holds only the caption texts;
    // the detail model below uses Long for the intake and DanIconLabel for the three image
    // columns.
    lTagHeaderModelDef.addColumnDef(new DanRFlexibleColumnDef(lUhrzeit, String.class, true, 5, null, lUhrzeit));
    lTagHeaderModelDef.addColumnDef(new DanRFlexibleColumnDef("ml", String.class, true, 5, null, lEinfuhr));
    lTagHeaderModelDef.addColumnDef(new DanRFlexibleColumnDef(lGetraenk, String.class, true, 20, null, lGetraenk));
    lTagHeaderModelDef.addColumnDef(new DanRFlexibleColumnDef(lHDZEinfuhr, String.class, true, 5, null, lHDZEinfuhr));
    lTagHeaderModelDef.addColumnDef(new DanRFlexibleColumnDef(lVorlage, String.class, true, 5, null, lVorlage));
    lTagHeaderModelDef.addColumnDef(new DanRFlexibleColumnDef(lMenge, String.class, true, 5, null, lMenge));
    lTagHeaderModelDef.addColumnDef(new DanRFlexibleColumnDef(lUnterstuetzung, String.class, true, 5, null, lUnterstuetzung));
    lTagHeaderModelDef.addColumnDef(new DanRFlexibleColumnDef(lBemerkung, String.class, true, 20, null, lBemerkung));
    lTagHeaderModelDef.addColumnDef(new DanRFlexibleColumnDef(lHDZMiktion, String.class, true, 20, null, lHDZMiktion));
    lTagDetailModelDef.addColumnDef(new DanRFlexibleColumnDef(lUhrzeit, String.class, true, 5, null, lUhrzeit));
    lTagDetailModelDef.addColumnDef(new DanRFlexibleColumnDef("ml", Long.class, true, 5, null, lEinfuhr));
    lTagDetailModelDef.addColumnDef(new DanRFlexibleColumnDef(lGetraenk, String.class, true, 20, null, lGetraenk));
    lTagDetailModelDef.addColumnDef(new DanRFlexibleColumnDef(lHDZEinfuhr, String.class, true, 5, null, lHDZEinfuhr));
    lTagDetailModelDef.addColumnDef(new DanRFlexibleColumnDef(lVorlage, DanIconLabel.class, true, 5, null, lVorlage));
    lTagDetailModelDef.addColumnDef(new DanRFlexibleColumnDef(lMenge, DanIconLabel.class, true, 5, null, lMenge));
    lTagDetailModelDef.addColumnDef(new DanRFlexibleColumnDef(lUnterstuetzung, DanIconLabel.class, true, 5, null, lUnterstuetzung));
    lTagDetailModelDef.addColumnDef(new DanRFlexibleColumnDef(lBemerkung, String.class, true, 20, null, lBemerkung));
    lTagDetailModelDef.addColumnDef(new DanRFlexibleColumnDef(lHDZMiktion, String.class, true, 20, null, lHDZMiktion));
    
    // Root of the model tree; each row holds one page model.
    DanRFlexibleModel lMainModel = new DanRFlexibleModel();
    lMainModel.setModelDef(lMainModelDef);
    //
    // diese Felder fuehren den Schleppzeiger auf dem aktuellen Model
    //
    DanRFlexibleModel lSeiteModel = null;
    DanRFlexibleModel lTagHeaderModel;
    DanRFlexibleModel lTagDetailModel = null;
    
    // The walk starts at pVon with seconds and milliseconds cut off; minutes are kept, so pVon at
    // 07:15 gives slots 07:15, 07:45 and so on, and a "day" is 48 slots from that time rather than
    // a calendar day.
    DanTime lTime = DanTime.get(pVon);
    lTime.setSecond(0);lTime.setMillisecond(0);
    // Row cursors: -1 in lSeiteRow or lTagRow means that no page or no day is open, and the
    // matching model is created at the top of the next pass.
    int lMainRow = 0;
    int lSeiteRow = -1;
    int lTagRow = -1;
    
    // Only slots that begin before pBis are printed; a final partial day simply has fewer than 48
    // rows.
    while (lTime.isSmallerThan(pBis)) {
      // Opens a new page model in the current main row and forces a new day.
      if (lSeiteRow == -1) {
        lSeiteModel = new DanRFlexibleModel();
        lSeiteModel.setModelDef(lSeiteModelDef);
        lMainModel.setValueAt(lSeiteModel, lMainRow, lMainModelDef.getColumnIndex(lSeiteUnique));
        lSeiteRow = 0;
        lTagRow = -1;
      }
      // Opens a new day: a header model with the fixed captions in row 0, an empty detail model,
      // the day's start time, ZEIT_KZ true only for the first day on a page.
      if (lTagRow == -1) {
        lTagHeaderModel = new DanRFlexibleModel();
        lTagHeaderModel.setModelDef(lTagHeaderModelDef);
        lSeiteModel.setValueAt(lTagHeaderModel, lSeiteRow, lSeiteModelDef.getColumnIndex(lTagHeaderUnique));
        
        lTagHeaderModel.setValueAt("Zeit", 0, lTagHeaderModelDef.getColumnIndex(lUhrzeit));
        lTagHeaderModel.setValueAt("ml", 0, lTagHeaderModelDef.getColumnIndex(lEinfuhr));
        lTagHeaderModel.setValueAt("Getränk", 0, lTagHeaderModelDef.getColumnIndex(lGetraenk));
        lTagHeaderModel.setValueAt("HDZ", 0, lTagHeaderModelDef.getColumnIndex(lHDZEinfuhr));
        lTagHeaderModel.setValueAt("Vorl.", 0, lTagHeaderModelDef.getColumnIndex(lVorlage));
        lTagHeaderModel.setValueAt("Mikt.", 0, lTagHeaderModelDef.getColumnIndex(lMenge));
        lTagHeaderModel.setValueAt("Unt.", 0, lTagHeaderModelDef.getColumnIndex(lUnterstuetzung));
        lTagHeaderModel.setValueAt("Bemerkung", 0, lTagHeaderModelDef.getColumnIndex(lBemerkung));
        lTagHeaderModel.setValueAt("HDZ", 0, lTagHeaderModelDef.getColumnIndex(lHDZMiktion));
        
        lTagDetailModel = new DanRFlexibleModel();
        lTagDetailModel.setModelDef(lTagDetailModelDef);
        lSeiteModel.setValueAt(lTagDetailModel, lSeiteRow, lSeiteModelDef.getColumnIndex(lTagDetailUnique));
        
        // Stores the current lTime instance; this is one reason the time is cloned before it is
        // advanced below.
        lSeiteModel.setValueAt(lTime, lSeiteRow, lSeiteModelDef.getColumnIndex(lSeiteDatum));
        lSeiteModel.setValueAt(lSeiteRow == 0, lSeiteRow, lSeiteModelDef.getColumnIndex(lZeitKZ));
        // vertical line for every day except the first one of a page
        lSeiteModel.setValueAt(lSeiteRow == 0 ? Boolean.FALSE : Boolean.TRUE,
                               lSeiteRow, lSeiteModelDef.getColumnIndex(lLineVerKZ));
        
        lTagRow = 0;
      }
      
      // Collects every row whose shift time falls in this slot and merges them into one printed
      // row.
      DataForTime lDataForTime = getDataForDateTime(lTime, pData);
      
      // Horizontal line flag is true on rows 4, 8, ..., 44, i.e. every two hours after the day's
      // first slot, and false on row 0.
      lTagDetailModel.setValueAt((lTagRow > 0) && (lTagRow % 4 == 0) ? Boolean.TRUE : Boolean.FALSE, lTagRow, lTagDetailModelDef.getColumnIndex(lLineHorKZ));
      lTagDetailModel.setValueAt(lDataForTime.getFehler(), lTagRow, lTagDetailModelDef.getColumnIndex(lLineFehler));
      lTagDetailModel.setValueAt(lTime, lTagRow, lTagDetailModelDef.getColumnIndex(lUhrzeit));
      lTagDetailModel.setValueAt(lDataForTime.getEinfuhr(), lTagRow, lTagDetailModelDef.getColumnIndex(lEinfuhr));
      lTagDetailModel.setValueAt(lDataForTime.getGetraenk(), lTagRow, lTagDetailModelDef.getColumnIndex(lGetraenk));
      lTagDetailModel.setValueAt(lDataForTime.getHDZ_Einfuhr(), lTagRow, lTagDetailModelDef.getColumnIndex(lHDZEinfuhr));
      lTagDetailModel.setValueAt(lDataForTime.getVorlage(), lTagRow, lTagDetailModelDef.getColumnIndex(lVorlage));
      lTagDetailModel.setValueAt(lDataForTime.getMenge(), lTagRow, lTagDetailModelDef.getColumnIndex(lMenge));
      lTagDetailModel.setValueAt(lDataForTime.getUnterstuetzung(), lTagRow, lTagDetailModelDef.getColumnIndex(lUnterstuetzung));
      lTagDetailModel.setValueAt(lDataForTime.getBemerkung(), lTagRow, lTagDetailModelDef.getColumnIndex(lBemerkung));
      lTagDetailModel.setValueAt(lDataForTime.getHDZ_Miktion(), lTagRow, lTagDetailModelDef.getColumnIndex(lHDZMiktion));
      
      // The current instance is stored in the page and detail models, so it is cloned before
      // incrementMinutes and the stored values stay unchanged.
      lTime = (DanTime) lTime.clone();
      lTime.incrementMinutes(30);
      lTagRow ++;
      
      // 48 half-hour slots make 24 hours; the day closes and the next pass opens a new one on the
      // same page.
      if (lTagRow == 48) {
        lSeiteRow ++;
        lTagRow = -1;
      }
      
      // After pNrDaysPerPage days the page closes, and the next pass starts a page in the next
      // main row.
      if (lSeiteRow == pNrDaysPerPage) {
        lMainRow ++;
        lSeiteRow = -1;
        lTagRow = -1;
      }
    }
    return lMainModel;
  }
  
  /**
   * Merged content of one 30-minute print slot, built once from the rows that getDataForDateTime
   * selected.
   */
  class DataForTime {
    private Long iEinfuhr;
    private String  iGetraenk;
    private String iHDZ_Einfuhr;
    private MiktionVorlage iVorlage;
    private MiktionMenge iMenge;
    private MiktionUnterstuetzung iUnterstuetzung;
    private String iBemerkung;
    private String iHDZ_Miktion;
    /**
     * Urine bag text; when a slot holds several urine bag measures, the last one read wins.
     */
    private String iFehler;
    
    /**
     * Intake rows always go to addTrinkplanBilanzierung; a measure row counts as Miktion only when
     * it has a Menge or a Vorlage, and independently it sets the urine bag text when its measure
     * is URINBEUTEL_L or URINBEUTEL_W.
     */
    private DataForTime(ArrayList<BusinessObject> pDataForTime) {
      for (BusinessObject lBO : pDataForTime) {
        if (lBO instanceof TrinkplanBilanzierung) {
          addTrinkplanBilanzierung((TrinkplanBilanzierung)lBO);
        } else if (lBO instanceof MassnahmenDurchfuehrung) {
          MassnahmenDurchfuehrung lDurchf = (MassnahmenDurchfuehrung)lBO;
          if ((lDurchf.getValue("MSDU_MIKT_MENGE") != null) ||
              (lDurchf.getValue("MSDU_MIKT_VORLAGE") != null)) {
            addMiktion((MassnahmenDurchfuehrung)lBO);
          }
          if (lDurchf.getTBedarfsmassnahme() == TBedarfsmassnahme.URINBEUTEL_L || lDurchf.getTBedarfsmassnahme() == TBedarfsmassnahme.URINBEUTEL_W)
            iFehler = lDurchf.getTBedarfsmassnahme().getDisplayText();
        }
      }
    }
    /**
     * Only entries with an intake are taken. Amounts are added, e.g. 150 and 200 in the same slot
     * give 350; beverage and first user are joined with ", ".
     */
    private void addTrinkplanBilanzierung(TrinkplanBilanzierung pTrinkplan) {
      if (pTrinkplan.getEinfuhr() != null) {
        if (iEinfuhr == null) {
          iEinfuhr = pTrinkplan.getEinfuhr();
        } else {
          iEinfuhr = new Long(pTrinkplan.getEinfuhr().longValue() + iEinfuhr.longValue());
        }
        if (pTrinkplan.getGetraenk() != null) {
          iGetraenk = DanString.addText(iGetraenk, pTrinkplan.getGetraenk().toString(), ", ", false);
        }
        if (pTrinkplan.getFirstUser() != null) {
          iHDZ_Einfuhr = DanString.addText(iHDZ_Einfuhr, pTrinkplan.getFirstUser(), ", ", false);
        }
      }
    }
    /**
     * Vorlage and Menge keep the greater of the values seen; remarks and Handzeichen are joined
     * with ", ".
     */
    private void addMiktion(MassnahmenDurchfuehrung pDurchf) {
      iVorlage = getMenge(iVorlage, (MiktionVorlage)pDurchf.getValue("MSDU_MIKT_VORLAGE"));
      iMenge = getMenge(iMenge, (MiktionMenge)pDurchf.getValue("MSDU_MIKT_MENGE"));
      MiktionUnterstuetzung lUnterstutzung = (MiktionUnterstuetzung) pDurchf.getValue("MSDU_MIKT_UNTERST");
      // A non-null Unterstuetzung replaces the earlier one unless the earlier one is AUFFORDERUG,
      // which once set stays for the slot.
      if ((lUnterstutzung != null) && (iUnterstuetzung != MiktionUnterstuetzung.AUFFORDERUG))
        iUnterstuetzung = lUnterstutzung;
      String lBemerkung = getMiktionBemerkung(pDurchf);
      if (lBemerkung != null)
        iBemerkung = DanString.addText(iBemerkung, lBemerkung, ", ", false);
      if (pDurchf.getHandzeichen() != null)
        iHDZ_Miktion = DanString.addText(iHDZ_Miktion, pDurchf.getHandzeichen(), ", ", false);
    }
    /**
     * Null-tolerant maximum: a null on either side returns the other; on a tie isGreaterThan is
     * false, so the old value is kept.
     */
    private MiktionMenge getMenge(MiktionMenge pOld, MiktionMenge pNew) {
      if (pOld == null) {
        return pNew;
      } else if (pNew == null) {
        return pOld;
      } else if (pNew.isGreaterThan(pOld)) {
        return pNew;
      } else {
        return pOld;
      }
    }
    /**
     * Same maximum rule for MiktionVorlage.
     */
    private MiktionVorlage getMenge(MiktionVorlage pOld, MiktionVorlage pNew) {
      if (pOld == null) {
        return pNew;
      } else if (pNew == null) {
        return pOld;
      } else if (pNew.isGreaterThan(pOld)) {
        return pNew;
      } else {
        return pOld;
      }
    }
    public Long getEinfuhr() {
      return iEinfuhr;
    }
    public String getGetraenk() {
      return iGetraenk;
    }
    public String getHDZ_Einfuhr() {
      return iHDZ_Einfuhr;
    }
    /**
     * Print cells show only the small image, without text.
     */
    public DanIconLabel getVorlage() {
      if (iVorlage != null) {
        return new DanIconLabel(iVorlage.getImageSmall(), null, null, SwingConstants.LEFT);
      } else {
        return null;
      }
    }
    public DanIconLabel getMenge() {
      if (iMenge != null) {
        return new DanIconLabel(iMenge.getImageSmall(), null, null, SwingConstants.LEFT);
      } else {
        return null;
      }
    }
    /**
     * Uses the report image, matching the report value of the Unterstuetzung table column.
     */
    public DanIconLabel getUnterstuetzung() {
      if (iUnterstuetzung != null) {
        return new DanIconLabel(iUnterstuetzung.getImageReport(), null, null, SwingConstants.LEFT);
      } else {
        return null;
      }
    }
    public String getBemerkung() {
      return iBemerkung;
    }
    public String getHDZ_Miktion() {
      return iHDZ_Miktion;
    }
    public String getFehler() {
      return iFehler;
    }
    
  }
  
  /**
   * Selects rows by the half-open window [pTime, pTime + 30 minutes) on getSchichtTime, so a row
   * at 08:30 goes to the 08:30 slot and not to 08:00; objects that are not Schichten are skipped.
   * pTime2 is a new object from DanTime.get, so pTime itself is not moved.
   */
  private DataForTime getDataForDateTime(DanTime pTime, ArrayList<BusinessObject> pData) {
    ArrayList<BusinessObject> lReturn = new ArrayList<BusinessObject>();
    DanTime pTime2 = DanTime.get(pTime);
    pTime2.incrementMinutes(30);
    for (BusinessObject lBO : pData) {
      if (lBO instanceof Schichten) {
        DanDate lDate = ((Schichten)lBO).getSchichtTime();
        if (lDate.isGreaterThanOrEqualTo(pTime) && lDate.isSmallerThan(pTime2)) {
          lReturn.add(lBO);
        }
      }
    }
    return new DataForTime(lReturn);
  }
  
  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  //    MiktionsProtokoll Table
  //
  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  class MiktionsprotokollTablePanel extends BasicTablePanelWithColumns {
    private DanButton iPrintProtokoll;
    private DanButton iPrintProtokollDetail;
    
    @Deprecated
    public MiktionsprotokollTablePanel(BasicController pController, ResourceBundle pResources, ArrayList<BasicTablePanelColumnDef> pColumns) {
      // The false flag and the table key are passed to the base table panel; multi-select and the
      // storno tooltip on the delete button are set before doJbInit builds the components.
      super(pController, pResources, "PFLEGEDOK_MIKTION", pColumns, false);
      setMultiSelectActive(true);
      getButtonPanel().setDeleteButtonToolTipTextStorno(true);
      doJbInit();
      
      try {
        iPrintProtokoll = GUIFactory.getButtonImageText("Miktionsprotokoll",
            "print.gif",
            new ActionListener() {
              public void actionPerformed(ActionEvent pEvent) {
                try {
                  printMiktionsProtokoll();
                }
                catch (Exception pEx) {
                  controller.findAndShowErrorMessage(pEx);
                }
              }
            });
        iPrintProtokoll.setText("Miktionsprotokoll");
        // The print buttons go to grid x 31 and 32 of the button panel, after its standard
        // buttons; failures while creating them are shown, not thrown.
        getButtonPanel().addToPanel(iPrintProtokoll, 31, 0, 1, BasicPanel.NONE);

        iPrintProtokollDetail = GUIFactory.getButtonImageText("Miktionsprotokoll (Detail)","print.gif",
            new ActionListener() {
              public void actionPerformed(ActionEvent pEvent) {
                try {
                  printMiktionsProtokollDetail();
                }
                catch (Exception pEx) {
                  controller.findAndShowErrorMessage(pEx);
                }
              }
            });
        iPrintProtokollDetail.setText("Miktionsprotokoll (Detail)");
        getButtonPanel().addToPanel(iPrintProtokollDetail, 32, 0, 1, BasicPanel.NONE);
      }
      catch (Exception pEx) {
        controller.findAndShowErrorMessage(pEx);
      }      
    }
        
  /**
   * Returns an empty list when no Bewohner is current or the filter dates fail validation, the
   * latter after showing the error.
   */
  public ArrayList<Object> getModelData() throws Exception {
    if (controller.getCurrentBusinessObject() == null)
      return new ArrayList<Object>(0);
 
    try {
      iZeitFilter.checkDates(false);
    }
    catch (DanValidationException e) {
      controller.findAndShowErrorMessage(e);
      return new ArrayList<Object>(0);
    }
    
    Bewohner lBewohner = (Bewohner) controller.getCurrentBusinessObject();

    DanDate lVon = iZeitFilter.getSelectedVonQuery();    
    DanDate lBis = iZeitFilter.getSelectedBisQuery();

    ArrayList<Object> lReturn = new ArrayList<Object>();

    // bilanzierung
    ArrayList<TrinkplanBilanzierung> lTrinkplanList = TrinkplanBilanzierung.queryTrinkplanBilanzierung(lBewohner, lVon, lBis,
        Application.getInstance().getDanConnection());
    // Intake entries without an intake amount are left out of the table entirely.
    for (TrinkplanBilanzierung lTrinkplan : lTrinkplanList) {
      if (lTrinkplan.getEinfuhr() != null) {
        lReturn.add(lTrinkplan);
      }
    }

    // miktionen
    ArrayList<MassnahmenDurchfuehrung> lMiktionList = MassnahmenDurchfuehrung.queryErledigteMiktionDurchfuehrungen(lBewohner, lVon, lBis); 
    
    // Created before the rows but added only after sorting, so the sum row is always the last row.
    MiktionSummeZeile lSumme = new MiktionSummeZeile();
    
    lReturn.addAll(lMiktionList);
    // Urinbeutel-Meldungen
    if (!DanProgram.TulZZ2.isActive()) {
      ArrayList<MassnahmenDurchfuehrung> lUrinBeutelList = MassnahmenDurchfuehrung.queryErledigteUrinBeutelDurchfuehrungen(lBewohner, lVon, lBis); 
      lReturn.addAll(lUrinBeutelList);
    }

    // Sortieren!
    Collections.sort(lReturn,new Comparator<Object>() {
      public int compare(Object pO1, Object pO2) {
        if ((pO1 instanceof Schichten) && (pO2 instanceof Schichten)) {
          Schichten lSchicht1 = (Schichten) pO1;
          Schichten lSchicht2 = (Schichten) pO2;
          if (lSchicht1.getSchichtTime() == null && lSchicht2.getSchichtTime() == null) {
            return 0;
          } else if (lSchicht1.getSchichtTime() == null) {
            return 1;
          } else if (lSchicht2.getSchichtTime() == null) {
            return -1;
          } else {
            return lSchicht1.getSchichtTime().compareTo(lSchicht2.getSchichtTime());
          }
        }
        return 0;
      }
    });
    
    // Totals skip cancelled rows even though those rows stay in the table.
    long lEinfuhr = 0L;
    double lVorlageTotal = 0;
    long lVorlageAnzahl = 0;
    double lMengeTotal = 0;
    long lMengeAnzahl = 0;
    for (Object lObj : lReturn) {
      if (lObj instanceof TrinkplanBilanzierung) {
        TrinkplanBilanzierung lTrinkplan = (TrinkplanBilanzierung) lObj;
        if (!lTrinkplan.getStorniert() && (lTrinkplan.getEinfuhr() != null)) {
          lEinfuhr += lTrinkplan.getEinfuhr();
        }
      }
      if (lObj instanceof MassnahmenDurchfuehrung) {
        MassnahmenDurchfuehrung lDurchf = (MassnahmenDurchfuehrung) lObj;
        if (!lDurchf.getStorniert()) {
          MiktionVorlage lVorlage = (MiktionVorlage)lDurchf.getValue("MSDU_MIKT_VORLAGE");
          if (lVorlage != null) {
            lVorlageTotal += lVorlage.getNrFuerDurchschnitt();
            lVorlageAnzahl ++;
          }
          MiktionMenge lMenge = (MiktionMenge)lDurchf.getValue("MSDU_MIKT_MENGE");
          if (lMenge != null) {
            lMengeTotal += lMenge.getNrFuerDurchschnitt();
            lMengeAnzahl ++;
          }
        }
      }
    }
    lSumme.setEinfuhr(lEinfuhr);
    // Averages the getNrFuerDurchschnitt values and rounds, e.g. Menge values 2, 3, 3 give 8 / 3 =
    // 2.67, rounded to 3, then MiktionMenge.get(3). With no value the division is 0.0 / 0, i.e.
    // NaN, which Math.round turns into 0, so get(0) is asked.
    lSumme.setVorlage(MiktionVorlage.get((int) Math.round(lVorlageTotal / lVorlageAnzahl)));
    lSumme.setMenge(MiktionMenge.get((int) Math.round(lMengeTotal / lMengeAnzahl)));
    
    lReturn.add(lSumme);

    return lReturn;
  }

  /**
   * Print buttons are enabled only while a business object is current, independent of the modify
   * right.
   */
  public void updatePanel(boolean pModifyRight) {
    super.updatePanel(pModifyRight);

    if (controller.getCurrentBusinessObject() == null) {
      iPrintProtokoll.setEnabled(false);
      iPrintProtokollDetail.setEnabled(false);
    } else {
      iPrintProtokoll.setEnabled(true);
      iPrintProtokollDetail.setEnabled(true);
    }
  }
  
  }

  /**
   * Value holder for the closing sum row; it is not a BusinessObject, which is how the print path
   * drops it and how MiktionColumnDef recognises it.
   */
  class MiktionSummeZeile {
    private Long iEinfuhr;
    private MiktionVorlage iVorlage;
    private MiktionMenge iMenge;
    
    public MiktionSummeZeile() {
      super();
    }
    public Long getEinfuhr() {
      return iEinfuhr;
    }
    public void setEinfuhr(long pEinfuhr) {
      iEinfuhr = new Long(pEinfuhr);
    }
    public MiktionVorlage getVorlage() {
      return iVorlage;
    }
    public void setVorlage(MiktionVorlage pVorlage) {
      iVorlage = pVorlage;
    }
    public MiktionMenge getMenge() {
      return iMenge;
    }
    public void setMenge(MiktionMenge pMenge) {
      iMenge = pMenge;
    }
  }
  
  /**
   * Base for all own columns: getValue and getReportValue dispatch on the row type to the per-type
   * methods, other row types yield null, and report values default to the display values unless a
   * column overrides them.
   */
  abstract class MiktionColumnDef extends BasicTablePanelColumnDefAdapterOld implements BasicTablePanelActionOnDoubleClick {
    public abstract Object getTrinkplanBilanzierungValue(TrinkplanBilanzierung pRow);
    public abstract Object getMiktionValue(MassnahmenDurchfuehrung pRow);

    public MiktionColumnDef(int pWidth, String pDisplayName, String pUniqueName, Class<?> pColumnClass) {
      super(pWidth, pDisplayName, pUniqueName, pColumnClass);
    }

    public Object getValue(Object pRow) {
      if (pRow instanceof TrinkplanBilanzierung) {
        return getTrinkplanBilanzierungValue((TrinkplanBilanzierung) pRow);
      } else if (pRow instanceof MassnahmenDurchfuehrung){
        return getMiktionValue((MassnahmenDurchfuehrung) pRow);
      } else if (pRow instanceof MiktionSummeZeile) {
        return getMiktionSummeValue((MiktionSummeZeile) pRow);
      } else {
        return null;
      }
    }
    
    /**
     * Default for columns that show nothing in the sum row.
     */
    public Object getMiktionSummeValue(MiktionSummeZeile pSumme) {
      return null;
    }

    public Object getReportValue(Object pRow) {
      if (pRow instanceof TrinkplanBilanzierung) {
        return getTrinkplanBilanzierungReportValue((TrinkplanBilanzierung) pRow);
      } else if (pRow instanceof MassnahmenDurchfuehrung) {
        return getMiktionReportValue((MassnahmenDurchfuehrung) pRow);
      } else if (pRow instanceof MiktionSummeZeile) {
        return getMiktionSummeReportValue((MiktionSummeZeile) pRow);
      } else {
        return null;
      }
    }
    
    /**
     * Double-click opens the intake dialog or the completion dialog through the
     * PflegeDokController; the sum row opens nothing.
     */
    public void actionOnDoubleClick(DanTable pTable, BasicTablePanel pPanel, Object pRow) {
      if (pRow instanceof TrinkplanBilanzierung) {
        ((PflegeDokController)controller).showTrinkplanDialog((TrinkplanBilanzierung)pRow);
      }
      if (pRow instanceof MassnahmenDurchfuehrung) {
        ((PflegeDokController)controller).showErledigungDialog((MassnahmenDurchfuehrung)pRow);
      }
    }

    public Object getTrinkplanBilanzierungReportValue(TrinkplanBilanzierung pTrinkplan) {
      return getTrinkplanBilanzierungValue(pTrinkplan);
    }

    public Object getMiktionReportValue(MassnahmenDurchfuehrung pMiktion) {
      return getMiktionValue(pMiktion);
    }
    public Object getMiktionSummeReportValue(MiktionSummeZeile pSumme) {
      return getMiktionSummeValue(pSumme);
    }

  }

    /**
     * Identifies this tab as the Miktionsprotokoll register.
     */
    public PflegedokuRegister getRegister() {
        return PflegedokuRegister.MIKTIONSPROTOKOLL;
    }
  
}
