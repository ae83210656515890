package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.systemproperties.customids.CustomID63808;
import dan.database.DanConnection;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedContainer;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.DanDate;
import dan.util.DanNumberFormat;
import dan.util.DanUtil;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.MassnahmenTerminTyp;
import dan.util.Schichten;
import dan.util.Tageszeit;
import dan.util.Uhr;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import de.danprodukte.amboff.database.types.DurchfuehrungsFeldTyp;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import dan.shared.DanUserAuthorization;
import dan.util.DanBit;
import dan.util.TBedarfsmassnahme;
import dan.controlling.AbstractController;
import dan.exceptionHandling.DanException;
import dan.gui.GUIFactory;
import dan.util.DanString;
import de.danprodukte.amboff.database.types.BlutgasanalyseParameter;
import de.danprodukte.amboff.database.types.BlutgasanalyseValue;
import de.danprodukte.amboff.database.types.Geraeteparameter;
import de.danprodukte.amboff.database.types.GeraetparameterValue;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.util.BestellungTyp;
import java.util.TimeZone;
import java.util.stream.Collectors;
import dan.bewegungsdaten.bewohner.archivierung.ArchivFileWriteHandler;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.FunctionColumnDanBit;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.Validator;
import dan.database.metaData.archivierung.ArchivDescription;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderKeyValue;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderSingle;
import dan.database.metaData.archivierung.columns.ArchivSingleColumnHandler;
import dan.database.metaData.archivierung.columns.ArchivSingleColumnValueHandler;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.project.amabrpfl.WBModuleAmAbrPflBridge;
import dan.project.reporter.core.definition.util.DanRPaintObjectData;
import dan.shared.DanLicence;
import dan.shared.StatPflegeRechte;
import dan.shared.StatPflegeRechteUtil;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.MiktionMenge;
import dan.util.MiktionUnterstuetzung;
import dan.util.MiktionVorlage;
import dan.util.Version;
import dan.util.ZeitPeriode;
import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.stammdaten.businessObjects.util.ComoHilfeZurGestaltungDesTagesFrist;
import dan.stammdaten.businessObjects.util.GestaltungDesTagesFrist;
import dan.util.VerbrauchteMenge;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import java.util.Collections;
import dan.database.implementation.UpdateReturn;
import dan.shared.DanModule;
import dan.shared.WBModuleAmbulantTransparanzBridge;
import dan.stammdaten.businessObjects.util.Schmerz_Frage_Key;
import dan.stammdaten.businessObjects.util.VitalSchwellBerichtTextHandlerBasis;
import java.util.Locale;
import dan.database.DeleteDefinition;
import dan.bewegungsdaten.wbkalender.aufgabes.WBKalAufgabe;
import dan.controlling.DanFactory;
import dan.gui.filterpanel.SchichtenFilterPanel;
import dan.stammdaten.businessObjects.util.QualifikationsgruppenNutzen;
import dan.util.DanList;
import dan.util.comparator.MassnahmenDurchfuehrungTimeComparator;
import dan.util.WBAbwesenheitUtil;
import dan.zippzapp.gruppenarbeit.GruppenarbeitModel;
import dan.zippzapp.pflegedok.AbwesenheitsStatus;
import java.sql.SQLException;
import dan.database.FunktionsRecht;
import dan.database.UserRightsHandler;
import dan.database.UserRightsHandlerWrapper;
import dan.util.DanIcon;
import dan.util.DurchfuehrungIcon;
import dan.util.logging.DanLogger;
import dan.zippzapp.pflegedok.WBDurchfuehrungValueFactory;
import dan.zippzapp.pflegedok.beatmung.BeatmungsprotokollDataRaw;
import dan.zippzapp.pflegedok.massnahme_sortierung.MassnahmenSortierungHandler;
import java.awt.Image;
import javax.swing.ImageIcon;
import dan.touch.util.DurchfuehrungCheck;
import dan.util.TMaske;
import de.danprodukte.amboff.database.types.FEMAktion;
import java.util.stream.Stream;

/**
 * Durchfuehrung einer Massnahme.
 */
@SuppressWarnings("unchecked")
public class MassnahmenDurchfuehrung extends BusinessObject implements StornierbarExtraText,
    Schichten, BewohnerAbhaengig, TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface,
    TransparanzSchaltflaeche
{
	private static final ResourceBundle iResources = DanProgram.getActivatedProgram().getResourceHandler()
	    .getResource("dan.resources.pflegedok");

	public static Color COLOR_OHNE_NACHWEISE = new Color(101, 46, 101);

	/**
	 * Two hours expressed in minutes (2 * 60 = 120).
	 */
	public static final int QUERY_VORHERIGE_MINUTEN = 2 * 60;

	public static final String MASS_DURCHFUEHRUNG = "MASS_DURCHFUEHRUNG";
	public static final String MSDU_ID = "MSDU_ID";
	public static final String MSDU_TIMESTAMP = "MSDU_TIMESTAMP";
	public static final String MSDU_LAST_USER = "MSDU_LAST_USER";
	public static final String MSDU_MAND_ID = "MSDU_MAND_ID";
	public static final String MSDU_MASS_ID = "MSDU_MASS_ID";
	public static final String MSDU_GEPLANT_UM = "MSDU_GEPLANT_UM";
	public static final String MSDU_ERLEDIGT_UM = "MSDU_ERLEDIGT_UM";
	public static final String MSDU_ORIG_GEPLANT = "MSDU_ORIG_GEPLANT";
	public static final String MSDU_STATUS = "MSDU_STATUS";
	public static final String MSDU_EIGP_ID = "MSDU_EIGP_ID";
	public static final String MSDU_SMRZ_ID = "MSDU_SMRZ_ID";
	public static final String MSDU_BESD_ID = "MSDU_BESD_ID";
	public static final String MSDU_BESONDERHEIT = "MSDU_BESONDERHEIT";
	public static final String MSDU_MSTE_ID = "MSDU_MSTE_ID";
	public static final String MSDU_AUFWAND = "MSDU_AUFWAND";
	public static final String MSDU_HDZ = "MSDU_HDZ";
	public static final String MSDU_STORNIERT_KZ = "MSDU_STORNIERT_KZ";
	public static final String MSDU_STORNOGRUND = "MSDU_STORNOGRUND";
	public static final String MSDU_TRBI_ID = "MSDU_TRBI_ID";
	public static final String MSDU_VITA_ID = "MSDU_VITA_ID";
	public static final String MSDU_INVS_ID = "MSDU_INVS_ID";
	public static final String MSDU_INJE_ID = "MSDU_INJE_ID";
	public static final String MSDU_PERSCLIENT_ID = "MSDU_PERSCLIENT_ID";
	public static final String MSDU_GRUPPEN_ID = "MSDU_GRUPPEN_ID";
	public static final String MSDU_BERI_ID = "MSDU_BERI_ID";
	public static final String MSDU_WDBE_ID = "MSDU_WDBE_ID";
	public static final String MSDU_ERNA_ID = "MSDU_ERNA_ID";
	public static final String MSDU_MASSNAHM_ART = "MSDU_MASSNAHM_ART";
	public static final String MSDU_BEDARF_MASSN = "MSDU_BEDARF_MASSN";
	public static final String MSDU_TAGESZEIT = "MSDU_TAGESZEIT";
	public static final String MSDU_ENGE_ID = "MSDU_ENGE_ID";
	public static final String MSDU_AUSSCHEIDUNG = "MSDU_AUSSCHEIDUNG";
	public static final String MSDU_ERSTE_PPERSON_MSDU_ID = "MSDU_ERSTE_PPERSON_MSDU_ID";
	public static final String MSDU_TIMESTAMP_UPLOAD = "MSDU_TIMESTAMP_UPLOAD";
	public static final String MSDU_STORNO_HDZ_1 = "MSDU_STORNO_HDZ_1";
	public static final String MSDU_STORNO_HDZ_2 = "MSDU_STORNO_HDZ_2";
	public static final String FUNC_COL_KEINE = "FUNC_COL_KEINE";
	public static final String FUNC_COL_URIN = "FUNC_COL_URIN";
	public static final String FUNC_COL_INKO_WECHSEL = "FUNC_COL_INKO_WECHSEL";
	public static final String FUNC_COL_STUHLGANG_FEST = "FUNC_COL_STUHLGANG_FEST";
	public static final String FUNC_COL_DURCHFALL = "FUNC_COL_DURCHFALL";
	public static final String FUNC_COL_MSDU_ENGEL = "FUNC_COL_MSDU_ENGEL";
	public static final String ANZ_SCHMERZ_RIA="ANZ_SCHMERZ_RIA";
	public static final String MSDU_MIKT_VORLAGE = "MSDU_MIKT_VORLAGE";
	public static final String MSDU_MIKT_MENGE = "MSDU_MIKT_MENGE";
	public static final String MSDU_MIKT_UNTERST = "MSDU_MIKT_UNTERST";
	public static final String MSDU_MIKT_BEMERK = "MSDU_MIKT_BEMERK";
	public static final String MSDU_UEBERGABE_KZ = "MSDU_UEBERGABE_KZ";
	public static final String FUNC_COL_MSDU_MIKT_BEMERK_ = "FUNC_COL_MSDU_MIKT_BEMERK_";

	/**
	 * Fields that may differ between the first and second care person's execution.
	 */
	private static final String[] DIFF_FELDER_2TE_PPERSON = {MSDU_STATUS, MSDU_ERLEDIGT_UM,
	    MSDU_ERSTE_PPERSON_MSDU_ID, MSDU_HDZ, MSDU_AUFWAND, MSDU_BERI_ID};

	/**
	 * Bit positions in the micturition remark, 0 to 10. Aids use bits 0 to 2 and symptoms use bits
	 * 3 to 10, so new bits must be added to the matching list below.
	 */
	public static final int MIKTBIT_TOILETTENSTUHL = 0;
	public static final int MIKTBIT_URINFLASCHE = 1;
	public static final int MIKTBIT_STECKBECKEN = 2;
	public static final int MIKTBIT_HARNVERLUST_KOERPER = 3;
	public static final int MIKTBIT_HARNVERLUST_HARNDRANG = 4;
	public static final int MIKTBIT_HARNDRANG_STAENDIG = 5;
	public static final int MIKTBIT_HARNTROEPFCHEN = 6;
	public static final int MIKTBIT_GEFUEHL_NICHT_LEER = 7;
	public static final int MIKTBIT_BRENNEN = 8;
	public static final int MIKTBIT_VERZOEGERT_BEGIN = 9;
	public static final int MIKTBIT_PRESSEN = 10;

	public static final Object T_PARAM_MIKTION = new Object();

	public static final int MAX_DARSTELLBARE_ERNAEHRUNGEN = 5;

	/**
	 * Liefert die maximale Anzahl Stunden fuer die Erledigung.
	 * 
	 * @return int
	 */
	public static int getMaxErledigtStunden()
	{
		// The completion limit is 15 hours only when custom setting 63808 is active and neither
		// the ambulant program nor its app server runs; otherwise it is 10.
		if (CustomID63808.isActive() && !DanAmbulant.isProgramOrAppServerActive())
		{
			return 15;
		}
		return 10;
	}

	/**
	 * Liefert alle Bits der Miktionsbemerkung.
	 * 
	 * @return int[]
	 */
	public static int[] getMiktionsBemerkungsBits()
	{
		// Returns a new array on each call, so callers may change it without affecting others.
		return new int[]{MIKTBIT_TOILETTENSTUHL, MIKTBIT_URINFLASCHE, MIKTBIT_STECKBECKEN,
		    MIKTBIT_HARNVERLUST_KOERPER, MIKTBIT_HARNVERLUST_HARNDRANG, MIKTBIT_HARNDRANG_STAENDIG,
		    MIKTBIT_HARNTROEPFCHEN, MIKTBIT_GEFUEHL_NICHT_LEER, MIKTBIT_BRENNEN, MIKTBIT_VERZOEGERT_BEGIN,
		    MIKTBIT_PRESSEN};
	}

	/**
	 * Liefert die Bits der Miktionsbemerkung, die Hilfsmittel betreffen.
	 * 
	 * @return int[]
	 */
	public static int[] getMiktionsBemerkungsBitsHilfsmittel()
	{
		return new int[]{MIKTBIT_TOILETTENSTUHL, MIKTBIT_URINFLASCHE, MIKTBIT_STECKBECKEN};
	}

	/**
	 * Liefert die Bits der Miktionsbemerkung, die Symptome betreffen.
	 * 
	 * @return int[]
	 */
	public static int[] getMiktionsBemerkungsBitsSymptom()
	{
		return new int[]{MIKTBIT_HARNVERLUST_KOERPER, MIKTBIT_HARNVERLUST_HARNDRANG, MIKTBIT_HARNDRANG_STAENDIG,
		    MIKTBIT_HARNTROEPFCHEN, MIKTBIT_GEFUEHL_NICHT_LEER, MIKTBIT_BRENNEN, MIKTBIT_VERZOEGERT_BEGIN,
		    MIKTBIT_PRESSEN};
	}

	private BerichtRenderObject iBerichtRenderObject = new BerichtRenderObject(this);

	private boolean isVonPDA = false;

	private boolean isDauermassnahme = false;

	/**
	 * Defaults to 1 so an unsaved entry without saved executions counts once.
	 */
	private int iAnzahlGeplantProTageszeit = 1;

	private GespeicherteDurchfuehrungen iGespeicherteDurchfuehrungen = new GespeicherteDurchfuehrungen();

	private int iRiaAnzahl = 0;

	private MassnahmenDurchfuehrung iErledigteDurchfuehrung = null;

	/**
	 * Field values grouped by field type; stays null until set, and copies keep it null.
	 */
	private HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>> iFeldMap = null;

	private List<AerztlicheVerordnung> iVerordnungenList = null;

	private DanAmbOfflineSperrenAllowedContainer iSperrContainer;

	private Object iWrapper;

	private boolean iSpecialInGespeichert;

	/**
	 * Standard-Konstruktor
	 */
	public MassnahmenDurchfuehrung()
	{
		super();
	}

	/**
	 * Konstruktor
	 *
	 * @param pID
	 */
	public MassnahmenDurchfuehrung(final Long pID)
	{
		super(pID);
	}

	/**
	 * Copy constructor behind clone(): the field map gets fresh lists and cloned
	 * Durchfuehrung_Feld entries, so changes to the copy do not reach the source's fields.
	 */
	protected MassnahmenDurchfuehrung(final MassnahmenDurchfuehrung pDurchfuehrung)
	{
		super(pDurchfuehrung);
		isVonPDA = pDurchfuehrung.isVonPDA;
		isDauermassnahme = pDurchfuehrung.isDauermassnahme;
		copyInformationenAnzahlen(pDurchfuehrung);
		iRiaAnzahl = pDurchfuehrung.iRiaAnzahl;
		// A null field map stays null in the copy, because the field is initialised to null and
		// only filled here.
		if (pDurchfuehrung.getFeldMap() != null)
		{
			setFeldMap(new HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>>(pDurchfuehrung.getFeldMap()
			    .size()));
			for (DurchfuehrungsFeldTyp lTyp : pDurchfuehrung.getFeldMap().keySet())
			{
				getFeldMap().put(lTyp, new ArrayList<Durchfuehrung_Feld>());
				ArrayList<Durchfuehrung_Feld> lArrayList = pDurchfuehrung.getFeldMap().get(lTyp);
				for (Durchfuehrung_Feld lFeld : lArrayList)
				{
					// Each field is cloned without its owning Durchfuehrung, then bound to the new
					// object below. Sharing the original field would leave it pointing at the
					// source.
					Durchfuehrung_Feld lFeldClone = (Durchfuehrung_Feld)lFeld.cloneWithoutDurchfuehrung();// clone case
					// Binds the cloned field to this copy through MSDU_ID, so saving the copy
					// links the fields to the copy and not to the source.
					lFeldClone.setValue("MSDF_MSDU_ID", this); // copy case
					getFeldMap().get(lTyp).add(lFeldClone);
				}
			}
		}
	}

	/**
	 * Copies the planned-per-time-of-day count and a clone of the saved executions, so the n-times
	 * counts of the copy do not change when the source changes. A null source collection keeps
	 * this object's own empty instance.
	 */
	public void copyInformationenAnzahlen(MassnahmenDurchfuehrung pDurchfuehrung)
	{
		iAnzahlGeplantProTageszeit = pDurchfuehrung.iAnzahlGeplantProTageszeit;
		if (pDurchfuehrung.iGespeicherteDurchfuehrungen != null)
			iGespeicherteDurchfuehrungen = (GespeicherteDurchfuehrungen)pDurchfuehrung.iGespeicherteDurchfuehrungen
			.clone();// clone case
	}

	@Override
	public Object clone()
	{
		return new MassnahmenDurchfuehrung(this);
	}

	/**
	 * Setzt die auszufuehrende Massnahme
	 * 
	 * @param pMassnahme
	 */
	public void setMassnahme(final Massnahme pMassnahme)
	{
		setValue(MSDU_MASS_ID, pMassnahme);
	}

	/**
	 * Liefert die auszufuehrende Massnahme
	 * 
	 * @return Massnahme
	 */
	public Massnahme getMassnahme()
	{
		return (Massnahme)getValue(MSDU_MASS_ID);
	}

	/**
	 * Setzt den Termin fuer die Durchfuehrung
	 * 
	 * @param pTermin
	 */
	public void setMassnahmenTermin(final MassnahmenTermin pTermin)
	{
		setValue(MSDU_MSTE_ID, pTermin);
	}

	/**
	 * Liefert den Termin fuer die Durchfuehrung
	 * 
	 * @return MassnahmenTermin
	 */
	public MassnahmenTermin getMassnahmenTermin()
	{
		return (MassnahmenTermin)getValue(MSDU_MSTE_ID);
	}

	/**
	 * Liefert, ob die Durchführung storniert ist.
	 * 
	 * @return Boolean
	 */
	public Boolean getStorniert()
	{
		return (Boolean)getValue(MSDU_STORNIERT_KZ);
	}

	/**
	 * Setzt, ob die Durchführung storniert ist
	 * 
	 * @param pFlag
	 */
	public void setStorniert(final Boolean pFlag)
	{
		setValue(MSDU_STORNIERT_KZ, pFlag);
	}

	public String getStornogrund()
	{
		return (String)getValue(MassnahmenDurchfuehrung.MSDU_STORNOGRUND);
	}

	/**
	 * Setzt den Stornogrund
	 * 
	 * @param pGrund
	 */
	public void setStornogrund(String pGrund)
	{
		setValue(MassnahmenDurchfuehrung.MSDU_STORNOGRUND, pGrund);
	}

	/**
	 * Liefert die urspruenglich geplante Zeit
	 * 
	 * @return DanDate
	 */
	public DanDate getOriginalGeplantAmUm()
	{
		return (DanDate)getValue(MSDU_ORIG_GEPLANT);
	}

	/**
	 * Setzt die urspruenglich geplante Zeit
	 * 
	 * @param zeit
	 */
	public void setOriginalGeplantAmUm(final DanDate zeit)
	{
		setValue(MSDU_ORIG_GEPLANT, zeit);
	}

	/**
	 * Liefert, ob die Massnahme verschoben wurde
	 */
	public boolean isVerschoben()
	{
		// Moved means the planned time differs from the originally planned time.
		return DanUtil.hasValueChanged(getGeplantAmUm(), getOriginalGeplantAmUm());
	}

	/**
	 * Liefert die geplante Durchfuehrungszeit
	 * 
	 * @return DanDate
	 */
	public DanDate getGeplantAmUm()
	{
		return (DanDate)getValue(MSDU_GEPLANT_UM);
	}

	/**
	 * Setzt die Zeit an der die Durchfurung geplant ist
	 * 
	 * @param zeit DanDate
	 */
	public void setGeplantAmUm(final DanDate zeit)
	{
		setValue(MSDU_GEPLANT_UM, zeit);
	}

	/**
	 * Liefert die relevante Zeit bzgl. der Schichtzuordnung.
	 */
	@Override
	public DanDate getSchichtTime()
	{
		// Completed and not-performed executions are assigned to a shift by their completion time,
		// all others by their planned time.
		if (DurchfuehrungsStatus.ERLEDIGT.equals(getStatus())
				|| DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(getStatus()))
		{
			return getErledigtAmUm();
		} else
		{
			return getGeplantAmUm();
		}
	}
	
	/**
	 * Liefert die Vordergrundfarbe fuer Termine ohne Nachweis, sonst null.
	 * 
	 * @return Color
	 */
	public Color getForegroundColor()
	{
		// The colouring only applies when TulZZ2 is not active. With it active the result is
		// always null, and isOhneNachweise is then false.
		if(!(DanProgram.TulZZ2.isActive())){
			if (getMassnahmenTermin() != null)
			{
				// A missing type means the appointment was loaded without that column. It is read
				// again through the application connection and set again before the type check,
				// and any failure is rethrown unchecked.
				if(getMassnahmenTermin().getTyp() == null)
				{
					try {
						this.setMassnahmenTermin((MassnahmenTermin)getMassnahmenTermin().readFallsSpalteNull(Application.getInstance().getDanConnection()));
					}
					catch (Exception lEx) 
					{
						throw new DanWrappedRunTimeException(lEx);
					}
				}
				MassnahmenTerminTyp lTyp = getMassnahmenTermin().getTyp();
				if(MassnahmenTerminTyp.TOUCH_TAGESZEIT_OHNE_NACHWEIS.equals(lTyp)
						|| MassnahmenTerminTyp.TOUCH_UHRZEIT_OHNE_NACHWEIS.equals(lTyp))
				{
					return COLOR_OHNE_NACHWEISE;
				}
			}
		}
		return null;
	}

	/**
	 * Liefert, ob der Termin der Durchfuehrung ohne Nachweis ist
	 * 
	 * @return boolean
	 */
	public boolean isOhneNachweise()
	{
		// Depends on getForegroundColor, so it can trigger the database reload above and is always
		// false while TulZZ2 is active.
		return (getForegroundColor() != null);
	}
	
	/**
	 * Liefert die relevante Zeit bzgl. der Schichtzuordnung f&uuml;r den Einsatzplan t.
	 */
	public Object getSchichtTimeTouch()
	{
		if (DurchfuehrungsStatus.ERLEDIGT.equals(getStatus())
				|| DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(getStatus()))
		{
			return getErledigtAmUm();
		} else
		{
			Tageszeit tageszeit = getTageszeit();
			// For open executions, the time of day with its n-times prefix is used only while the
			// execution has not been moved. After a move, the concrete planned time applies.
			return (tageszeit != null && !isVerschoben()) ? getStringNmal(tageszeit) : getGeplantAmUm();
		}

	}

	/**
	 * Liefert die relevante Zeit bzgl. der Schichtzuordnung f&uuml;r den Einsatzplan.
	 */
	public Object getSchichtTimeEinsatzplan()
	{
		if (DurchfuehrungsStatus.ERLEDIGT.equals(getStatus())
				|| DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(getStatus()))
			return getErledigtAmUm();

		Tageszeit tageszeit = getTageszeit();
		// Same rule as the touch variant, but the bare Tageszeit is returned without the n-times
		// text.
		return (tageszeit != null && !isVerschoben()) ? tageszeit : getGeplantAmUm();

	}

	/**
	 * Liefert die n-mal String.
	 */
	public Object getStringNmal(Tageszeit pTageszeit)
	{
		String nmal = getStringNmal();
		// With no n-times text, the Tageszeit object itself is returned unchanged, so the caller
		// gets either a Tageszeit or a String.
		return "".equals(nmal) ? pTageszeit : getStringNmal() + " " + pTageszeit;
	}

	/**
	 * Liefert den n-mal Text, leer wenn hoechstens einmal geplant.
	 */
	public String getStringNmal()
	{
		// The text only appears for counts above 1. Example: 3 gives "3 " plus the resource text;
		// 1, 0 or negative give an empty string.
		int nMalNichtErledigt = getAnzeigeNMalGeplant();
		return (nMalNichtErledigt > 1) ? nMalNichtErledigt + " " + iResources.getString("durchfuehrung.t.von") : "";
	}

	/**
	 * Liefert die n-mal geplant
	 * 
	 * @return int
	 */
	public int getNMalGeplant()
	{
		// An as-needed appointment always counts as exactly one execution, whatever has already
		// been saved.
		if(getMassnahmenTermin() != null
				&& getMassnahmenTermin().getTyp() == MassnahmenTerminTyp.BEI_BEDARF )
		{
			return 1;
		}
		HashMap<Long, GespeicherteProVater> gespeicherteProVaterMap = iGespeicherteDurchfuehrungen
				.getGespeicherteProVater();
		// A stored execution (id present) stands for one single execution. It counts 0 once its
		// parent group has at least one signed-off entry, otherwise 1.
		if (getId() != null)
		{
			GespeicherteProVater zugehoerigeGespeicherte = gespeicherteProVaterMap.get(findVater().getId());
			if (zugehoerigeGespeicherte != null
					&& zugehoerigeGespeicherte.getAnzahlAbgezeichnete() > 0)
			{
				return 0;
			} else
			{
				
				return 1;
			}
		}
		else
		{
			// An unsaved planning entry counts the planned number minus the parent groups that are
			// not fully cancelled. Example: 3 planned per time of day and 1 active group gives 2.
			// The result can be zero or negative if more groups exist than are planned.
			return iAnzahlGeplantProTageszeit - getNichtStornierteProVater(gespeicherteProVaterMap);
		}
	}

	/**
	 * Liefert die n-mal geplant fuer die Anzeige.
	 *
	 * @return int
	 */
	public int getAnzeigeNMalGeplant()
	{
		// Hier werden die separat oder vollständig erledigten Gruppen abgezogen
		HashMap<Long, GespeicherteProVater> gespeicherteProVaterMap = iGespeicherteDurchfuehrungen
				.getGespeicherteProVater();

		// For display, a stored execution always shows as 1. An unsaved one subtracts only the
		// separately or fully completed groups. Example: 3 planned with 2 such groups shows 1.
		if (getId() != null)
				return 1;
		else
			return iAnzahlGeplantProTageszeit - getSeparateUndVollstaendigErledigteProVater(gespeicherteProVaterMap);
	}

	/**
	 * Iteriert über die gefundene Gruppe und liefert die Anzahl der Eintraege, die nicht storniert sind
	 * 
	 * @param pGruppierteListe
	 * @return int
	 */
	private int getNichtStornierteProVater(final HashMap<Long, GespeicherteProVater> pGruppierteListe)
	{
		GespeicherteProVater gespeicherteProVater;
		int anzahl = 0;
		// Counts parent groups, not single executions: a group counts once if at least one of its
		// entries is not cancelled.
		for (Iterator<GespeicherteProVater> iter = pGruppierteListe.values().iterator(); iter.hasNext();)
		{
			gespeicherteProVater = iter.next();
			if (!gespeicherteProVater.isAlleStorniert())
			{
				anzahl++;
			}
		}
		return anzahl;
	}

	/**
	 * Iteriert über die gefundene Gruppe und liefert die Anzahl der separat oder vollständig ERLEDIGTEN Einträge
	 *
	 * @param pGruppierteListe
	 * @return int
	 */
	private int getSeparateUndVollstaendigErledigteProVater(final HashMap<Long, GespeicherteProVater> pGruppierteListe)
	{
		GespeicherteProVater gespeicherteProVater;
		int anzahl = 0;
		for (Iterator<GespeicherteProVater> iter = pGruppierteListe.values().iterator(); iter.hasNext();)
		{
			gespeicherteProVater = iter.next();
			if (gespeicherteProVater.isSeparatOderVollstaendigErledigt())
			{
				anzahl++;
			}
		}
		return anzahl;
	}

	public void setGeladen(boolean pFlag)
	{
		iGespeicherteDurchfuehrungen.setGeladen(pFlag);
	}

	/**
	 * Liefert das Datum, an dem die Massnahme erledigt wurd
	 * 
	 * @return DanDate
	 */
	public DanDate getErledigtAmUm()
	{
		return (DanDate)getValue(MSDU_ERLEDIGT_UM);
	}

	/**
	 * Setzt das Datum, an dem die Massnahme erledigt wurd
	 * 
	 * @param zeit DanDate
	 */
	public void setErledigtAmUm(final DanDate zeit)
	{
		setValue(MSDU_ERLEDIGT_UM, zeit);
	}
	
	/**
	 * Setzt die Systemzeit als Erledigungszeit.
	 * @throws Exception {@link Uhr#checkGetTimeDanRed()}
	 */
	public void setErledigtAmUm() throws Exception
	{
		// The clock check runs before the time is read, so an exception from it leaves the
		// completion time unchanged.
		Uhr.checkGetTimeDanRed();
		setErledigtAmUm(Application.getDanConnectionWhenInstance(), Uhr.getTime());
	}

	/**
	 * Setzt die Planungszeit als Erledigungszeit, wenn der Mandant dies vorsieht und keine Systemzeit erzwungen
	 * wird, sonst die uebergebene Zeit.
	 * 
	 * @throws Exception
	 */
	public void setErledigtAmUm(DanConnection pDanConnection, DanDate pDateFallsSystemzeit) throws Exception
	{
		// System time is used if it is forced for this execution (narcotic case) or if the client
		// does not treat planning time as completion time. Only otherwise is the planned time
		// copied, and that planned time may itself be null.
		if ((boolean)isErzwingeSystemzeit(DanUtil.createArrayList(this), pDanConnection).get(this)
				|| ! pDanConnection.getCurrentMandant().getErledigungzeitIstPlanungszeit())
		{
			setErledigtAmUm(pDateFallsSystemzeit);
		}
		else
		{
			setErledigtAmUm(getGeplantAmUm());
		}
	}

	/**
	 * Ermittelt je Durchfuehrung, ob die Systemzeit als Erledigungszeit erzwungen wird. Das ist der Fall, wenn die
	 * Massnahmenart betäubungsmittelfähig ist und eine verknüpfte ärztliche Verordnung als Betäubungsmittel
	 * gekennzeichnet ist.
	 * 
	 * @param pDurchfuehrungListe Ist die Liste von denen, deren Bool ermittelt wird.
	 * @param pDanCon 
	 * @return Je Durchfuehrung true oder false
	 * @throws Exception 
	 */
	public static HashMap<MassnahmenDurchfuehrung, Boolean> isErzwingeSystemzeit(ArrayList<MassnahmenDurchfuehrung> pDurchfuehrungListe, DanConnection pDanCon) throws Exception
	{
		// Collects each distinct Massnahme and loads all linked prescriptions in one query,
		// grouped per Massnahme, instead of one query per execution.
		HashSet<Massnahme> lAlleMassnahmen = new HashSet<>();
		pDurchfuehrungListe.forEach(pDurchf -> lAlleMassnahmen.add(pDurchf.getMassnahme()));

		ArrayList<MassnahmenVerordnung> lVerknuepfteVerordnungen = MassnahmenVerordnung.queryVerknuepfungen(lAlleMassnahmen, false, pDanCon);
		HashMap<Massnahme, ArrayList<MassnahmenVerordnung>> lMassnahmeZuMassnahmeVerordnungen = DanUtil.groupByValueFunction(lVerknuepfteVerordnungen,
		    pVerordnung -> pVerordnung.getMassnahme(), false);

		HashMap<MassnahmenDurchfuehrung, Boolean> lReturn = new HashMap<>();
		
		for (MassnahmenDurchfuehrung lDurchfuehrung : pDurchfuehrungListe) 
		{
			// Every execution in the list gets an entry: false without a Massnahme, false if the
			// measure type is missing or cannot carry narcotics, and true only if a linked medical
			// prescription has the narcotic flag set.
			if (lDurchfuehrung.getMassnahme() == null)
			{
				lReturn.put(lDurchfuehrung, false);
			}
			else
			{
				MassnahmeArt lMArt = lDurchfuehrung.getMassnahmenArtMitMassnahme();
				if (lMArt == null || ! lMArt.isBetaeubungsmittelPossible())
				{
					lReturn.put(lDurchfuehrung, false);
				}
				else
				{
					if ( ! MassnahmenVerordnung.isKennzeichenGesetzt(lMassnahmeZuMassnahmeVerordnungen.get(lDurchfuehrung.getMassnahme()), 
							pVerordnung -> pVerordnung.getAerztlicheVerordnung().isBetaeubungsmittelKz()))
					{
						lReturn.put(lDurchfuehrung, false);
					}
					else
					{
						lReturn.put(lDurchfuehrung, true);
					}
				}
			}
		}
		return lReturn;
	}

	/**
	 * Liefert den Status der Durchführung.
	 */
	public DurchfuehrungsStatus getStatus()
	{
		return (DurchfuehrungsStatus)getValue(MSDU_STATUS);
	}

	/**
	 * Setzt den Status der Durchführung.
	 */
	public void setStatus(final DurchfuehrungsStatus pStatus)
	{
		setValue(MSDU_STATUS, pStatus);
	}

	/**
	 * Liefert die Besonderheit
	 * 
	 * @return String
	 */
	public String getBesonderheit()
	{
		return (String)getValue(MSDU_BESONDERHEIT);
	}

	/**
	 * Setzt die Besonderheit
	 * 
	 * @param pBesonderheit
	 */
	public void setBesonderheit(final String pBesonderheit)
	{
		setValue(MSDU_BESONDERHEIT, pBesonderheit);
	}

	/**
	 * Setzt die Besonderheit
	 * 
	 * @param pZusatzMahlzeit
	 */
	public void setBesonderheit(final ZusatzMahlzeit pZusatzMahlzeit)
	{
		// A null additional meal leaves the Besonderheit unchanged. Missing kcal are written as 0,
		// e.g. "<Bezeichnung> - 0 kcal".
		if (pZusatzMahlzeit == null)
		{
			return;
		}
		Double mengeInKCal = pZusatzMahlzeit.getMengeInKcal();
		if (mengeInKCal == null)
		{
			mengeInKCal = new Double(0);
		}
		setBesonderheit(pZusatzMahlzeit.getBezeichnung() + " - "
				+ DanNumberFormat.numberFormatRound(mengeInKCal, 0) + " kcal");
	}

	/**
	 * Liefert die verbrauchten kcal gemaess Ernaehrungsstatus.
	 * 
	 * @return long
	 */
	public long getMengeInKcalVerbraucht()
	{
		Ernaehrung ernaehrung = getErnaehrung();
		if (ernaehrung != null)
		{
			// For a planned nutrition entry, or when ZIPPZAPP2 is allowed, the appointment's
			// rounded kcal times the status factor is used. Example: 500 kcal with factor 0.5
			// gives 250. If the appointment has no kcal, the result is 0.
			if(isErnaehrungGeplant() || DanModuleRegister.MODULE_ZIPPZAPP2.isAllowed())
			{
				// Assumes an appointment is set on this path.
				Long lMengeTermin = getMassnahmenTermin().getKcalRounded();
				if(lMengeTermin != null)
				{
					return (long) DanNumberFormat
							.round(
									lMengeTermin.doubleValue() * ernaehrung.getStatus()
									.getFaktor().doubleValue(),
									0);
				}
			}
			else
			{
				// Otherwise the nutrition entry's own kcal, already multiplied by the status
				// factor, is rounded to whole kcal.
				return (long) DanNumberFormat
						.round(ernaehrung
								.getMengeInKcalMultipliziertMitStatusfaktor().doubleValue(),
								0);
			}
		}
		return 0;
	}

	/**
	 * Setzt den Aufwand.
	 */
	public void setAufwand(final Long pAufwand)
	{
		setValue(MSDU_AUFWAND, pAufwand);
	}

	/**
	 * Liefert den Aufwand.
	 */
	public Long getAufwand()
	{
		return (Long)getValue(MSDU_AUFWAND);
	}

	public Long getAufwandGesamtErledigte()
	{
		return iGespeicherteDurchfuehrungen.getAufwandGesamtErledigte(this);
	}

	public Long getAufwandGesamt()
	{
		return iGespeicherteDurchfuehrungen.getAufwandGesamt(this);
	}


    /**
    *
    * Berechnen des Aufwand f&uuml;r eine Durchf&uuml;hrung<p> 
    *
    * Reihenfolge der Behandlung:
    * <OL>
    * <LI> Wenn der Termin hinterlegt ist, dann diesen Wert verwenden
    * <LI> Wenn der Wert vom Termin null ist, dann von der Massnahme
    * </OL>
    * <p>
    * Der Aufwand wird mit der Anzahl der Pflegepersonen der Massnahme multipliziert.
    *
    * @param pFaktorSammeldurchfuehrung	Faktor f&uuml;r geplante Sammeldurchf&uuml;hrungen, 0 wenn keiner
    * @return    Long, aufwand oder null
    */

    public Long getAufwandGeplant(int pFaktorSammeldurchfuehrung) {
    	Long aufwand = null;
    	// The appointment's effort wins over the measure's. The measure's value is only used when
    	// there is no appointment or its effort is null.
    	if (getMassnahmenTermin() != null) {
    		aufwand =  getMassnahmenTermin().getAufwand();
    	}
    	if (aufwand == null) {
    	  aufwand = getMassnahme().getAufwand();
    	}
    	// A null effort skips all scaling and is returned as null.
    	if (aufwand != null) {
    	  if (DurchfuehrungsStatus.GEPLANT.equals(getStatus())) {
    		// For planned grouped executions the effort is scaled by the factor first and then by
    		// the number of carers. For example, 10 with factor 3 and 2 carers gives 10 * 3 * 2 =
    		// 60.
    		if (pFaktorSammeldurchfuehrung > 0) {
                aufwand = new Long(aufwand.intValue() * pFaktorSammeldurchfuehrung);
    	    } else {
    	      // Without a factor, a planned execution reports effort only if it has an as-needed
    	      // appointment and the next carer to process is not number 2. Every other planned
    	      // case returns null, so no carer multiplication happens.
    	      if (getMassnahmenTermin() == null || 
    			  !MassnahmenTerminTyp.BEI_BEDARF.equals(getMassnahmenTermin().getTyp()) ||
    			  new Integer(2).equals(this.getAnzeigeNrNaechstePflegeperson())
    			  ) {
    		    return null;
    		  }
    		}
    	  }
          // Executions that are done or not planned still get multiplied by the carer count. For
          // example, 15 with 3 carers gives 45.
          if (getMassnahme() != null) {
              aufwand = new Long(aufwand.intValue() * getMassnahme().getAnzahlPflegepersonen().intValue());  
    	  }
    	}
        return aufwand;
    }
    
    
	public void setTrinkplanBilanzierung(TrinkplanBilanzierung pTrinkplan) {
		setValue("MSDU_TRBI_ID", pTrinkplan);
	}
	public TrinkplanBilanzierung getTrinkplanBilanzierung() {
		return (TrinkplanBilanzierung) getValue("MSDU_TRBI_ID");
	}
    public void setVitalwert(Vitalwert pVitalwert) {
        setValue("MSDU_VITA_ID", pVitalwert);
    }
    public Vitalwert getVitalwert() {
        return (Vitalwert) getValue("MSDU_VITA_ID");
    }
    public void setBESD(BESD pBESD) {
        setValue("MSDU_BESD_ID", pBESD);
    }
    public BESD getBESD() {
        return (BESD) getValue("MSDU_BESD_ID");
    }
    public void setWundbericht(Wundbericht pWundbericht) {
        setValue("MSDU_WDBE_ID", pWundbericht);
    }
    public Wundbericht getWundbericht() {
    	return (Wundbericht) getValue("MSDU_WDBE_ID");
    }
    public void setInkontinenzVersorgung(InkontinenzVersorgung pVersorgung) {
        setValue("MSDU_INVS_ID", pVersorgung);
    }
    public InkontinenzVersorgung getInkontinenzVersorgung() {
        return (InkontinenzVersorgung) getValue("MSDU_INVS_ID");
    }
    public void setInjektionen(Injektionen pInjektionen) {
        setValue("MSDU_INJE_ID", pInjektionen);
    }
    public Injektionen getInjektionen() {
        return (Injektionen) getValue("MSDU_INJE_ID");
    }
    public void setErnaehrung(Ernaehrung pErnaehrung) {
    	setValue("MSDU_ERNA_ID", pErnaehrung);
    }
    public Ernaehrung getErnaehrung() {
    	return (Ernaehrung) getValue("MSDU_ERNA_ID");
    }

    
    public void setHandzeichen(String pHandzeichen) {
        setValue("MSDU_HDZ", pHandzeichen);
    }

    public String getHandzeichen() {
        return (String) getValue("MSDU_HDZ");
    }
    
    public String getHandzeichenAlle() {
    	return iGespeicherteDurchfuehrungen.getHandzeichenAlle(this);
    }
    
    public MassnahmenDurchfuehrung getDurchfuehrung2TePflegeperson() {
    	return iGespeicherteDurchfuehrungen.getDurchfuehrung2TePflegeperson(this);
    }
    
    public void setBewohner(Bewohner pBewohner) {
        setValue("MSDU_PERSCLIENT_ID", pBewohner);
    }

    public Bewohner getBewohner() {
        return (Bewohner) getValue("MSDU_PERSCLIENT_ID");
    }

    
    public void setGruppenDurchfuehrung(MassnahmenDurchfuehrung pGruppenDurchf) {
        setValue("MSDU_GRUPPEN_ID", pGruppenDurchf);
    }

    public MassnahmenDurchfuehrung getGruppenDurchfuehrung() {
        return (MassnahmenDurchfuehrung) getValue("MSDU_GRUPPEN_ID");
    }
    
    
    public void setMassnahmenArt(MassnahmeArt pMassnahmenArt) {
        setValue("MSDU_MASSNAHM_ART", pMassnahmenArt);
    }
    
    /**
     * Alias für getMassnahmenArt()
     */
    public MassnahmeArt getMassnahmeArt() {
      return getMassnahmenArt();
    }
    
    public MassnahmeArt getMassnahmenArt() {
        return (MassnahmeArt) getValue("MSDU_MASSNAHM_ART");
    }
    
    /**
     * Liefert die MassnahmenArt der Durchführung oder, falls diese nicht gesetzt ist,
     * die MassnahmenArt der Massnahme.
     */
    @Deprecated
    public MassnahmeArt getMassnahmenArtMitMassnahme() {
    	MassnahmeArt lMassArt = this.getMassnahmenArt();
    	
    	if (lMassArt == null) {
    		Massnahme lMassnahme = this.getMassnahme();
    		if (lMassnahme != null) {
    			lMassArt = lMassnahme.getMassnahmenArt(); 
    		}
    	}
    	return lMassArt;
    }
    
    public void setBericht(Bericht pBericht) {
        setValue("MSDU_BERI_ID", pBericht);
    }

    
    /** Eigenen Bericht, der bei der Durchführung gespeichert wurde oder null */
    public Bericht getBericht() {
        return (Bericht) getValue("MSDU_BERI_ID");
    }
    
    /** Sicherheitsrechte Bericht */
    public DanUserAuthorization getRechtBericht() {
        MassnahmeArt lMassnahmenArt = this.getMassnahmenArt();
        if (lMassnahmenArt == null) {
        	return null;
        }
    	return lMassnahmenArt.getRechtBericht();
    }
    
    /** Liefert den eigenen Bericht der Durchführung oder, wenn es keinen solchen
     * eigenen Bericht gibt, den Bericht einer weiteren Durchführung mit dieser als Vater.
       */
    public Bericht getBerichtGesamt() {
    	Bericht bericht = getBericht();
    	if (bericht != null) {
    		return bericht;
    	}
    	MassnahmenDurchfuehrung durchf = iGespeicherteDurchfuehrungen.getDurchfMitBerichtNtePerson(this);
    	if (durchf != null ) {
    		return durchf.getBericht();
    	}
    	return null;
    }
    
    /** 
     * @return Durchführung, die den Bericht enthält, sonst diese Durchführung.
     * Eigener Bericht wird bevorzugt
     */
    public MassnahmenDurchfuehrung getDurchfuehrungZumBericht() {
        if (this.getBericht() != null) {
        	return this;
        } 
    	MassnahmenDurchfuehrung durchf = iGespeicherteDurchfuehrungen.getDurchfMitBerichtNtePerson(this);
    	if (durchf != null ) {
    		return durchf;
    	}
    	return this;
    }
    
    public void setTBedarfsmassnahme(TBedarfsmassnahme pMassnahme) {
        setValue("MSDU_BEDARF_MASSN", pMassnahme);
    }
    
    public TBedarfsmassnahme getTBedarfsmassnahme() {
        return (TBedarfsmassnahme) getValue("MSDU_BEDARF_MASSN");
    }

    /**
     * Gibt an ob die Durchführung von einem PDA eingegeben wurde oder nicht.
     * @return true = von PDA
     */
    public boolean isVonPDA() {
    	return isVonPDA;
    }
    public void setVonPDA(boolean b) {
    	isVonPDA = b;
    }

    /**
     * Gibt an, ob es sich bei dieser Massnahmen-Durchführung um eine Dauermassnahme handelt.
     */
	public boolean isDauermassnahme() {
		return isDauermassnahme;
	}
	public void setIsDauermassnahme(boolean pFlag) {
		isDauermassnahme = pFlag;
	}
    
	/**
	 * Wenn die Durchführung Gruppenarbeit verwendet
	 */
	public boolean isGruppenarbeit(DanConnection pDanConnection) {
		if ( getGruppenDurchfuehrung() != null) {
			return true;
		}
		// The resident counts as group work when it is the current mandant's group resident, even
		// without a linked group execution. This needs a resident on this execution and a group
		// resident on the mandant.
		return getBewohner().getId().equals(pDanConnection.getCurrentMandant().getGruppenBewohner().getId());
	}
    public void setTageszeit(Tageszeit pZeit) {
        setValue("MSDU_TAGESZEIT", pZeit);
    }
    public Tageszeit getTageszeit() {
        return (Tageszeit) getValue("MSDU_TAGESZEIT");
    }
    public void setEngel(Engel pEngel) {
        setValue("MSDU_ENGE_ID", pEngel);
    }
    /**
     * Liefert den Engel zu dieser MassnahmenDurchfuehrung.
     * Ist der Durchführung ein Schmerz zugeordnet und ist sie eine geplante Schmerz-Massnahme,
     * wird der letzte im Schmerz geplante Engel geliefert<br>
     * Der gefundene Engel wird ebenfalls in dieser MassnahmenDurchfuehrung gespeichert
     */
    public Engel getEngel() {
    	try {
    	  // Wraps the checked exception so callers without a connection can use a plain getter.
    	  return getEngel(Application.getInstance().getDanConnection());
    	}
    	catch (Exception lEx) {
    		throw new DanWrappedRunTimeException(lEx);
    	}
    }
    public Engel getEngel(DanConnection pDanConnection) throws Exception {
    	Engel lEngel = (Engel) getValue("MSDU_ENGE_ID");
    	// Only a planned pain measure with a linked pain record takes the engel from that record.
    	// All other executions return the stored value unchanged.
    	if (getSchmerz() != null
    		&& DurchfuehrungsStatus.GEPLANT.equals(getStatus())
    		&& (MassnahmeArt.SCHMERZ.equals(getMassnahmenArt()) || MassnahmeArt.T_SCHMERZ.equals(getMassnahmenArt())
    			)
    		) 
    	{
		  Schmerz lSchmerz = getSchmerz();
		  // The pain record is reread on demand. It and the found engel are written back into this
		  // execution, so this getter changes the object's values.
		  lSchmerz = (Schmerz)lSchmerz.readFallsSpalteNull(pDanConnection);
		
		  setValue("MSDU_SMRZ_ID", lSchmerz);
		  lEngel = lSchmerz.queryLastGeplantEngel(pDanConnection);
	      setValue("MSDU_ENGE_ID", lEngel);
    	}
    	return lEngel;
    }
    /**
     * Despite the name, failures are not swallowed. They are rethrown wrapped as a runtime
     * exception.
     */
    public Engel getEngelNoExection(DanConnection pDanConnection) {
    	try {
    	  return getEngel(pDanConnection);
    	}
    	catch (Exception lEx) {
    		throw new DanWrappedRunTimeException(lEx);
    	}
    }
    		
    
    
    public void setVaterDurchfuehrung(MassnahmenDurchfuehrung pVater) {
        setValue("MSDU_ERSTE_PPERSON_MSDU_ID", pVater);
    }
    public MassnahmenDurchfuehrung getVaterDurchfuehrung() {
        return (MassnahmenDurchfuehrung) getValue("MSDU_ERSTE_PPERSON_MSDU_ID");
    }

    public void setAusscheidung(DanBit pBit) {
        setValue("MSDU_AUSSCHEIDUNG", pBit);
    }
    public DanBit getAusscheidung() {
        return (DanBit) getValue("MSDU_AUSSCHEIDUNG");
    }
    
    public void setAnzahlGeplant(int pAnzahl) {
    	iAnzahlGeplantProTageszeit = pAnzahl;
    }
    public int getAnzahlGeplantProTageszeit() {
    	return iAnzahlGeplantProTageszeit;
    }
    
    /**
     * Gibt an, welche Pflegeperson bei Massnahmen mit mehreren Pflegepersonen als nächste bearbeitet
     * @return Nummer der Pflegeperson oder null
     */
    public Integer getAnzeigeNrNaechstePflegeperson() {
    	// Returns a 1-based carer number for planned, non-cancelled measures that need several
    	// carers. It returns null in every other case.
    	Massnahme massnahme = getMassnahme();
    	
    	if (DurchfuehrungsStatus.GEPLANT.equals(getStatus())
        	&& !getStorniert()
        	&& massnahme != null
        	&& massnahme.isNtePflegeperson()
        	)
    	{
    	  HashMap<Long, GespeicherteProVater> lGespeicherteProVaterMap = iGespeicherteDurchfuehrungen.getGespeicherteProVater();
    	
    	  int lAnzahlSollPersonen = massnahme.getAnzahlPflegepersonen().intValue();
    	  // An unsaved execution has no group yet. The carer number is taken from the first group
    	  // whose father is not cancelled and that has no saved planned entry. Which group is
    	  // first follows HashMap key order.
    	  if (getId() == null) {
    		// Neue Durchführung, welche gespeichert werden soll
    		// -> Welche Pflegeperson wird bearbeitet?
    	    for (Long vaterId : lGespeicherteProVaterMap.keySet()) {
    	    	GespeicherteProVater lGespeicherteProVater = lGespeicherteProVaterMap.get(vaterId);
    		  		
          	  if (!lGespeicherteProVater.getVater().getStorniert()) {
          		  if (!lGespeicherteProVater.isGeplantUndGespeichert()) {
	              	  int lAnzahlNichtGeplante = lGespeicherteProVater.getAnzahlAbgezeichnete();
	              	  // The next carer is the number of signed entries plus one, as long as that
	              	  // stays below the required count. For example, with 2 required and 1 signed,
	              	  // this returns 2.
	              	  if (lAnzahlNichtGeplante < lAnzahlSollPersonen) {
	              		return new Integer(lAnzahlNichtGeplante + 1);
	              	  } 
          		  }
          	  }
    	    }
    	  } 
    	  else {
    		// Existierende Geplante bzw. alte Durchführung
    		// -> Welche Pflegeperson wurde bearbeitet?
    		GespeicherteProVater lGespeicherteProVater = lGespeicherteProVaterMap.get(findVater().getId());
      	    int lAnzahlNichtGeplante = lGespeicherteProVater.getAnzahlAbgezeichnete();
      	    if (lAnzahlNichtGeplante < lAnzahlSollPersonen) {
      	      return new Integer(lAnzahlNichtGeplante + 1);
      	    } 
    	  }
    	  // Falls back to carer 1 when no group still needs a carer.
    	  return new Integer(1);
    	} 
    	return null;
    }
    
    
    /**
     * Only unsaved executions of multi-carer measures look for a father to attach to. Saved ones
     * and single-carer ones get null.
     */
    private Long getNextVaterDurchfuehrungId(ArrayList<MassnahmenDurchfuehrung> pErledigte) {
    	Massnahme lMassnahme = getMassnahme();
    	if (lMassnahme != null
    		&& lMassnahme.isNtePflegeperson()
    		&& this.getId() == null
    		) 
    	{
    		HashMap<Long, GespeicherteProVater> lGespeicherteProVater = iGespeicherteDurchfuehrungen.getGespeicherteProVater(pErledigte);
    		return getNextVaterDurchfuehrungId(lMassnahme, lGespeicherteProVater);
    	}
    	else  {
    	  return null;
    	}
    }

    private Long getNextVaterDurchfuehrungId(Massnahme pMassnahme, HashMap<Long, GespeicherteProVater> pGespeicherteProVaterMap) {
    	int lSollAnzahlPersonen = pMassnahme.getAnzahlPflegepersonen().intValue();
    	for (Long lDurchfId : pGespeicherteProVaterMap.keySet()) {
    	  GespeicherteProVater lGespeicherteProVater = pGespeicherteProVaterMap.get(lDurchfId);
    	  // The first group with fewer non-cancelled entries than required carers receives the new
    	  // execution. Planned entries count here, unlike in getAnzahlAbgezeichnete.
    	  if (lGespeicherteProVater.getAnzahlGespeicherte() < lSollAnzahlPersonen) {
    		return lDurchfId;
    	  } 
    	}
    	return null;
    }

    /**
     * The root of a carer group is the father execution, or this execution when it has no father.
     */
    private MassnahmenDurchfuehrung findVater() {
      MassnahmenDurchfuehrung lVater = getVaterDurchfuehrung();
      if (lVater == null) {
    	lVater = this;
      }
      return lVater;
    }
    
    

    /**
     * Collects the saved executions that share one father, so the carers of one measure can be
     * counted together.
     */
    private class GespeicherteProVater {
    	private final MassnahmenDurchfuehrung iVater;
    	private final ArrayList<MassnahmenDurchfuehrung> iGespeicherte;
    	
    	public GespeicherteProVater(MassnahmenDurchfuehrung pVater) {
    		iGespeicherte = new ArrayList<MassnahmenDurchfuehrung>();
    		iVater = pVater;
    	}
    	
    	
    	public boolean isAlleStorniert() {
    		// An empty group is never reported as fully cancelled.
    		if (iGespeicherte.isEmpty()) {
    			return false;
    		}
    		for (MassnahmenDurchfuehrung durchf : this.iGespeicherte) {
			  if (!durchf.getStorniert()) {
				return false;
			  }
    		}
    		return true;
    	}
    	
    	/**
    	 * True as soon as one entry is still planned, whether cancelled or not. Otherwise true
    	 * only when the non-cancelled entries exactly match the required carer count, which is 1
    	 * without a measure. For example, 2 required and 2 signed gives true, and 1 signed gives
    	 * false.
    	 */
    	public boolean isSeparatOderVollstaendigErledigt() {
    	   if (iGespeicherte.isEmpty()) {
    		 return false;
    	   }
     	   int sollPflegePersonen = 1;
    	   Massnahme massnahme = MassnahmenDurchfuehrung.this.getMassnahme();
    	   if (massnahme != null) {
    	     sollPflegePersonen = massnahme.getAnzahlPflegepersonen().intValue(); 
    	   }
    	   int abgezeichnete = 0;
    	   for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    		  if (DurchfuehrungsStatus.GEPLANT.equals(durchf.getStatus())) {
    			return true;
    		  } else if (!durchf.getStorniert())  {
    			abgezeichnete++;
    		  }
    	   }
    	   return sollPflegePersonen == abgezeichnete;
    	}
    	
    	public MassnahmenDurchfuehrung getVater() {
   		 return this.iVater;
   	    }
    	
    	public void add(MassnahmenDurchfuehrung pDurchfuehrung) {
    		iGespeicherte.add(pDurchfuehrung);
    	}

		public boolean  isGeplantUndGespeichert() {
    		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    			if ( !durchf.getStorniert() && DurchfuehrungsStatus.GEPLANT.equals(durchf.getStatus())) {
    				return true;
    			}
    		}
    		return false;
    	}
		
		/**
		 * @return AnzahlAbgezeichnete
		 */
    	public int getAnzahlAbgezeichnete() {
    		int lAnzahl = 0;
    		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    			if (!durchf.getStorniert() && !DurchfuehrungsStatus.GEPLANT.equals(durchf.getStatus())) {
    				lAnzahl++;
    			}
    		}
    		return lAnzahl;
    	}
    	
    	public int getAnzahlGespeicherte() {
    		int lAnzahl = 0;
    		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    			if (!durchf.getStorniert()) {
    				lAnzahl++;
    			}
    		}
    		return lAnzahl;
    	}
    }


    /**
     * Saved executions related to this one. The list must be marked as loaded before it is read,
     * which the assertions check when assertions are enabled.
     */
    private class GespeicherteDurchfuehrungen implements Cloneable {
    	private boolean isGeladen = false;
       	private ArrayList<MassnahmenDurchfuehrung> iGespeicherte;
       	
       	@Override
       	public Object clone() {
       		GespeicherteDurchfuehrungen clone = new GespeicherteDurchfuehrungen(); 
       		clone.isGeladen = this.isGeladen;
       		if (iGespeicherte != null) {
       		  clone.iGespeicherte = (ArrayList<MassnahmenDurchfuehrung>) this.iGespeicherte.clone();
       		}
       		return clone;
       	}
       	
       	/**
       	 * Sucht eine nicht stornierte Durchführung mit <code>pVater</code> als Vater,
       	 * zu der ein Bericht gespeichert wurde.
       	 * @param pVater Durchführung des Vaters
       	 * @return Durchführung mit Bericht oder null
       	 */
       	public MassnahmenDurchfuehrung getDurchfMitBerichtNtePerson(MassnahmenDurchfuehrung pVater)  {
    		if (isEmpty()) {
     		  return null;
     	    }
     	    for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
        	  if (!durchf.getStorniert()	
        		  && pVater.equals(durchf.getVaterDurchfuehrung())
    			  && durchf.getBericht() != null
    			  ) {
        		return durchf;
        	  }
    	    }
         	return null;
    	}

    	
       	/**
    	 * Berechnet den Aufwand aller nicht stornierten, erledigten Durchführungen zu der Durchführung <code>pVater</code>.
    	 * Ist die Liste leer, wird der Aufwand von <code>pVater</code> geliefert.
    	 * @param pVater
    	 * @return Kann null sein
    	 */
    	public Long getAufwandGesamtErledigte(MassnahmenDurchfuehrung pVater) {
    		// With no saved executions the father's own effort is returned, without filtering by
    		// status.
    		if (isEmpty()) {
    			return pVater.getAufwand(); 
    		}
    		long summe = 0;
    		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    	      if (!durchf.getStorniert()
    	    	&& DurchfuehrungsStatus.ERLEDIGT.equals(durchf.getStatus())
    	    	&& durchf.getAufwand() != null
    	    	&& ( durchf.getId().equals(MassnahmenDurchfuehrung.this.getId()) || pVater.equals(durchf.getVaterDurchfuehrung()))) 
    	      {
                  summe = summe + durchf.getAufwand().longValue();
    	      }
    	    }
    		// A sum of 0 is reported as null, so zero efforts cannot be told apart from none. For
    		// example, 15 and 20 give 35, but two zeros give null.
    		if (summe == 0) {
    	  	   return null;
    		} 
  		    return new Long(summe);
    	}

      	/**
    	 * Berechnet den Aufwand aller Durchführungen zu der Durchführung <code>pVater</code>
    	 * indem die Liste der gespeicherten Durchführungen durchsucht wird.
    	 * @param pVater
    	 * @return Kann null sein
    	 */
    	public Long getAufwandGesamt(MassnahmenDurchfuehrung pVater) {
    		if (isEmpty()) {
    			return pVater.getAufwand();
    		}
    		long summe = 0;
    		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    	      // Unlike getAufwandGesamtErledigte, cancelled and planned entries are included here.
    	      if (   durchf.getAufwand() != null
    	    	  && ( durchf.getId().equals(MassnahmenDurchfuehrung.this.getId()) || pVater.equals(durchf.getVaterDurchfuehrung()))) 
    	      {
                  summe = summe + durchf.getAufwand().longValue();
    	      }
    	    }
    		if (summe == 0) {
    	  	   return null;
    		} 
  		    return new Long(summe);
    	}
    	
       	public int getAnzahlNichtStornierte() {
    		if (isEmpty()) {
     		  return 0;
     	    }
     	    int anzahl = 0;
     	    for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
        	  if (!durchf.getStorniert()) {
        		 anzahl++;
        	  }
    	    }
         	return anzahl;
    	}
       	
       	public ArrayList<MassnahmenDurchfuehrung> getInterneListe() {
       		assert isGeladen : "Abhängige Durchführungen wurden nicht geladen";
       		if (iGespeicherte == null) {
       			return new ArrayList<MassnahmenDurchfuehrung>(0);
       		}
       		return iGespeicherte;
       	}
       	
       	public String getHandzeichenAlle(MassnahmenDurchfuehrung pVater) {
       		String handzeichen = pVater.getHandzeichen();
       		// A father without a signature returns null without looking at the children. An empty
       		// list returns only the father's signature.
       		if (handzeichen == null || this.isEmpty()) {
       			return handzeichen;
       		}
       		handzeichen = "";
       		int i = 0;
       		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
			  // Takes the father and its children whose cancelled state matches the father's and
			  // that are not planned. The result is joined with ", ", for example "AB, CD".
			  if ((pVater.equals(durchf.getVaterDurchfuehrung())
				   || pVater.equals(durchf))
				   && !DanUtil.hasValueChanged(pVater.getStorniert(), durchf.getStorniert())
			       && !DurchfuehrungsStatus.GEPLANT.equals(durchf.getStatus())
			      ) 
			  {
				if (i > 0) {
				  handzeichen += ", ";	
				}
				handzeichen += durchf.getHandzeichen();
				i++;
			  }
		    }
       		return handzeichen;
       	}
       	
       	public MassnahmenDurchfuehrung getDurchfuehrung2TePflegeperson(MassnahmenDurchfuehrung pVater) {
    		if (this.isEmpty()) {
    			return null;
    		}
    		for (MassnahmenDurchfuehrung durchf : iGespeicherte) {
    		  // Cancelled children are accepted only when the father is cancelled too. The first
    		  // match in list order is returned.
    		  if ( (!durchf.getStorniert() || pVater.getStorniert()) // Status Storniert ignorieren wenn Vater auch Storniert
    				&& !DurchfuehrungsStatus.GEPLANT.equals(durchf.getStatus())
    				&& pVater.equals(durchf.getVaterDurchfuehrung())
    			) 
    		  {
    		    return durchf;
    		  }
    		}
    		return null;
       	}
       	
       	/**
       	 * A list that was never created counts as empty.
       	 */
       	public boolean isEmpty() {
       		assert isGeladen : "Abhängige Durchführungen wurden nicht geladen";
       		if (iGespeicherte == null) {
       			return true;
       		}
       		return iGespeicherte.isEmpty();
       	}
       	
       	public void add(MassnahmenDurchfuehrung pDurchf) {
       		if (iGespeicherte == null) {
       			iGespeicherte = new ArrayList<MassnahmenDurchfuehrung>();
       		}
       		iGespeicherte.add(pDurchf);
       	}
       	
       	public void setGeladen(boolean pFlag) {
       		isGeladen = pFlag;
       	}
       	
    	/**
    	 * Groups the given executions by the id of their root father, so a father and its children
    	 * share one entry. A null list gives an empty map.
    	 */
    	public HashMap<Long, GespeicherteProVater> getGespeicherteProVater(ArrayList<MassnahmenDurchfuehrung> pGespeicherte) {
        	 HashMap<Long, GespeicherteProVater> lGespeicherteProVaterMap = new HashMap<Long, GespeicherteProVater>();
        	 if (pGespeicherte == null) {
        		 return lGespeicherteProVaterMap;
        	 }
        	 for (MassnahmenDurchfuehrung durchf : pGespeicherte) {
        		MassnahmenDurchfuehrung vater = durchf.findVater();
                GespeicherteProVater lGespeicherteProVater = lGespeicherteProVaterMap.get(vater.getId());
          	    if (lGespeicherteProVater == null) {
          		  lGespeicherteProVater = new GespeicherteProVater(vater);
          		  lGespeicherteProVaterMap.put(vater.getId(), lGespeicherteProVater);
          	    }
          	
          	    lGespeicherteProVater.add(durchf);
        	 }		
           	 return lGespeicherteProVaterMap;	
         }
       	
       	public HashMap<Long, GespeicherteProVater> getGespeicherteProVater() {
       	  return this.getGespeicherteProVater(this.getInterneListe());
       	}
    	    
    	
    }
    
    public void addGespeicherteDurchfuehrung(MassnahmenDurchfuehrung pDurchf) {
       iGespeicherteDurchfuehrungen.add(pDurchf);	
    }
    
    /**Transparanz **************/
    
    public Bewohner getRIABewohner() {
	    return getBewohner() ;
	}
	
	public DanDate getRIADatumVon() {
		return getErledigtAmUm();
	}

	public DanDate getRIADatumBis() {
		// Needs a completion date. The period runs from completion to the end of that month.
		return this.getErledigtAmUm().getMonatsende();
	}

	public Object getRIAValue() throws Exception{
		return "X";
	}

	public String getRIAType() {
		return RIA_TYPE_SCHMERZ;
	}
    
    public void incrementRIAAnzahlSchmerz() {
    	this.iRiaAnzahl++;
    }
    
    public int getRiaAnzahl() { 
    	return this.iRiaAnzahl;
    }

  private int berechneAnzahlGeplant(DanConnection pDanConnection) throws Exception
  {
    Massnahme massnahme = this.getMassnahme();
    if (massnahme == null)
    {
      return this.iAnzahlGeplantProTageszeit;
    }
    if (massnahme.getPflegemassnahme() == null)
    {
      // A measure without its care-measure text counts as only partly loaded, so it is read again
      // by id before its carer count is used.
      massnahme = (Massnahme)pDanConnection.getStammdatenQuery().getBusinessObject(this.getMassnahme().getId(),Massnahme.class);
    }

    Long anzahlPflegepersonen = massnahme.getAnzahlPflegepersonen();
    if (anzahlPflegepersonen == null)
    {
      anzahlPflegepersonen = Long.valueOf(1);
    }

    // Uses the scheduled count per time of day, or the per-time-of-day default when none is found,
    // and multiplies it by the number of carers. A missing carer count counts as 1. Example: 3
    // planned with 2 carers gives 6.
    Long anzahl = getAnzahlGeplant(pDanConnection);
    if (anzahl == null)
    {
      return this.iAnzahlGeplantProTageszeit * anzahlPflegepersonen.intValue();
    }
    return anzahl.intValue() * anzahlPflegepersonen.intValue();
  }

  private Long getAnzahlGeplant(DanConnection pDanConnection) throws Exception
  {
    MassnahmenTermin termin = this.getMassnahmenTermin();
    if (termin != null)
    {
      // The appointment is re-read when columns are null, so the planned count comes from the
      // complete row.
      termin = (MassnahmenTermin)termin.readFallsSpalteNull(pDanConnection);
      return termin.getAnzahlDurchfuehrungen();
    }

    // For this measure type, only the appointment supplies the count. Falling back to the
    // time-of-day column would give a wrong value, so the missing appointment is reported as an
    // error.
    if (isZZ2())
    {
      throw new DanException("Termin wurde nicht geladen");
    }
    Tageszeit tageszeit = getTageszeit();
    if (tageszeit == null)
    {
      // Without a time of day there is no matching measure column, so one execution is assumed.
      return Long.valueOf(1);
    }
    Massnahme massnahme = getMassnahme();
    // The measure keeps one planned count per time of day. The column for the current time of day
    // is read, and it may hold null, which the caller then replaces by the default.
    return (Long)massnahme.getValue(massnahme.getCorrespondingMassnahmeSpalte(tageszeit));
  }

  /**
   * @return true, wenn der Tag der Maßnahmenart unter dem kleinsten Touch-Tag liegt
   */
  private boolean isZZ2()
  {
    MassnahmeArt art = getMassnahmenArt();
    if (art == null)
    {
      return false;
    }
    // True when the smallest touch day sorts after this measure type's database day. A measure
    // without a type never counts as such.
    return MassnahmeArt.getKleinstenTouchTag().compareTo(art.getDatabaseTag()) > 0;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override public boolean equals(Object obj)
  {
    if (obj instanceof MassnahmenDurchfuehrung)
    {
      // Only another execution can be equal. Beyond that, equality is decided by the base class.
      return super.equals(obj);
    }
    else
    {
      return false;
    }
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override public String toString()
  {
    return getClass().getSimpleName() + " #" + super.toString();
  }

  /**
   * Erstellt einen String für das Pflegearchiv
   */
  @Override public String toArchivString()
  {
    StringBuilder lSB = new StringBuilder();
    DanDate lErledigtAmUm = getErledigtAmUm();
    if (lErledigtAmUm != null)
    {
      lSB.append(lErledigtAmUm.toDateHourMinuteString());
      lSB.append(" Uhr: ");
    }
    Massnahme lMassnahme = getMassnahme();
    if(lMassnahme != null)
    {
      try
      {
        // A failure to load the measure text is shown to the user, and the archive string is still
        // returned with only the time part.
        lSB.append(lMassnahme.readFallsSpalteNull());
      }
      catch(Exception pEx)
      {
        DanProgram.getActivatedProgram().getExceptionHandler().findAndShowErrorMessage(pEx);
      }
    }
    return lSB.toString();
  }

  /**
   * @return Anzeigen der Zeit in Touch
   */
  public String toTouchStringZeit()
  {
    String zeit ="";
    // The order is fixed: a permanent measure shows "laufend", an unshifted measure shows its time
    // of day, and only then is the planned clock time shown.
    if (isDauermassnahme)
    {
      zeit = "laufend:";
    }
    else if (this.getTageszeit() != null && !isVerschoben())
    {
      zeit = this.getTageszeit().getDisplayText() + ":";
    }
    else if (this.getGeplantAmUm() != null)
    {
      zeit = this.getGeplantAmUm().toHourMinuteString() + " " + iResources.getString("touch.uhr") +  ":";
    }
    return zeit;
  }

  /**
   * @return Die Durchführung als Text für Touch
   */
  public String toTouchString(boolean pShowHilfebedarf, boolean pMitAusscheidung)
  {
    return toTouchString(Application.getDanConnectionWhenInstance(), pShowHilfebedarf, pMitAusscheidung, false);
  }

  /**
   * @return Die Durchführung als Text für Touch
   */
  public String toTouchString(DanConnection pDanConnection, boolean pShowHilfebedarf, boolean pMitAusscheidung)
  {
    return toTouchString(pDanConnection, pShowHilfebedarf, pMitAusscheidung, false);
  }

  /**
   * @return Die Durchführung als Text für Touch
   */
  public String toTouchString(DanConnection pDanConnection, boolean pShowHilfebedarf, boolean pMitAusscheidung, boolean ohneZweitePflegepersonText)
  {
    TBedarfsmassnahme bedarfsmassnahme = getTBedarfsmassnahme();
    String text;
    if (bedarfsmassnahme != null)
    {
      // The subcutaneous diabetes injection is displayed the same way as on-demand medication.
      if (TBedarfsmassnahme.INJEKTION_SC_DIABETES.equals(bedarfsmassnahme))
      {
        bedarfsmassnahme = TBedarfsmassnahme.BEDARFSMEDIKATION;
      }
      text = "";
      // A change of position shows its own name followed by the remark, and never the remark
      // alone.
      if(TBedarfsmassnahme.POSITIONSWECHSEL.equals(bedarfsmassnahme))
      {
        text = bedarfsmassnahme.toString() + ": ";
        if(getBesonderheit() != null)
        {
          text += getBesonderheit();
        }
      }
      else
      {
        if(bedarfsmassnahme.isTextAenderbar() || TBedarfsmassnahme.UMLAGERN.equals(bedarfsmassnahme) || TBedarfsmassnahme.FEM.equals(bedarfsmassnahme))
        {
          // For editable texts, repositioning and FEM, the remark is the main text. For all other
          // measures the text starts empty.
          text = getBesonderheit();
        }
        // The check for change of position always passes at this point, since that case was
        // handled in the branch above.
        if (!bedarfsmassnahme.isTextAenderbar() && !TBedarfsmassnahme.POSITIONSWECHSEL.equals(bedarfsmassnahme))
        {
          if(text != null && !text.isEmpty())
          {
            text += "\n";
          }
          // If the text is null here, string concatenation turns it into the literal "null" in
          // front of the name.
          text += bedarfsmassnahme.toString();
        }

        if ((TBedarfsmassnahme.SCHMERZ_LOKAL.equals(bedarfsmassnahme) || TBedarfsmassnahme.BEDARFSMEDIKATION.equals(bedarfsmassnahme))
            && !DanUtil.isEmpty(getBesonderheit()))
        {
          text +=  ": " + getBesonderheit();
        }
        else if (TBedarfsmassnahme.BEDARFSMEDIKATION.equals(bedarfsmassnahme) && this.getStatus() == null)
        {
          // On-demand medication with no status yet takes its text from the first prescription,
          // and this replaces everything built so far. At least one prescription is expected.
          AerztlicheVerordnung lAV = this.getVerordnungen().get(0);
          text = lAV.getBedarfDurchfuehrungText(pDanConnection);
        }
      }

      return toTouchStringGgfMitAusscheidung(text, pMitAusscheidung);
    }
    else
    {
      Massnahme massnahme = getMassnahme();
      String lMassnahmeText;
      if (massnahme == null)
      {
        lMassnahmeText = iResources.getString("massnahme.ungeplant");
      }
      else
      {
        lMassnahmeText = massnahme.getPflegemassnahme();
      }
      // Because && binds tighter than ||, the touch-mode and nutrition-protocol condition forms
      // one group. Movement and FEM types take this branch in every mode.
      if((DanProgram.getActivatedProgram().isTouchMode() || pDanConnection.isTouchMode()) && massnahme != null && massnahme.getIstMitErnaehrungsprotokoll()
          || MassnahmeArt.T_BEWEGUNG.equals(getMassnahmenArt()) || MassnahmeArt.T_FREIHEIT.equals(getMassnahmenArt()))
      {
        String besonderheit = getBesonderheit();
        String pflegeperson = getPflegepersonString(pDanConnection);
        if(besonderheit == null)
        {
          if("".equals(pflegeperson))
          {
            return toTouchStringGgfMitAusscheidung(lMassnahmeText, pMitAusscheidung);
          }
          else
          {
            return pflegeperson + "\n" + toTouchStringGgfMitAusscheidung(lMassnahmeText, pMitAusscheidung);
          }
        }
        else
        {
          // Unlike the other branches, the carer prefix is added here even when
          // ohneZweitePflegepersonText is set.
          return pflegeperson + besonderheit + "\n" + toTouchStringGgfMitAusscheidung(lMassnahmeText, pMitAusscheidung);
        }
      }
      else if (massnahme != null && massnahme.getHilfebedarf() != null && pShowHilfebedarf)
      {
        return (ohneZweitePflegepersonText ? "" : getPflegepersonString(pDanConnection)) + toTouchStringGgfMitAusscheidung(lMassnahmeText, pMitAusscheidung) + "\n" + toTouchStringHilfebedarf();
      }
      else
      {
        return (ohneZweitePflegepersonText ? "" : getPflegepersonString(pDanConnection)) + toTouchStringGgfMitAusscheidung(lMassnahmeText, pMitAusscheidung);
      }
    }
  }

  private String getPflegepersonString(DanConnection pDanConnection)
  {
    Integer naechstePflegeperson = this.getAnzeigeNrNaechstePflegeperson();
    if(naechstePflegeperson == null)
    {
      return "";
    }
    // When the site requires a second carer to sign off and proofs are kept, the text names the
    // next carer's number. Otherwise it names the total number of carers needed.
    if(pDanConnection.getCurrentMandant().getAbzeichnen2PflegepersonNotwendig() && !isOhneNachweise())
    {
      String text = iResources.getString("nte.pflegeperson");
      return text.replace("<nr>", naechstePflegeperson.toString()) + " ";
    }
    else
    {
      String text = iResources.getString("nte.pflegeperson.notwendig");
      // The measure and its carer count must be present in this branch, because toString is called
      // on them.
      return text.replace("<nr>", this.getMassnahme().getAnzahlPflegepersonen().toString()) + " ";
    }
  }

  public boolean isErstePflegeperson()
  {
    // An execution that has a parent execution is never the first carer.
    if(this.getVaterDurchfuehrung() != null)
    {
      return false;
    }
    Integer naechstePflegeperson = this.getAnzeigeNrNaechstePflegeperson();
    // A missing next-carer number counts as the first carer.
    if(naechstePflegeperson != null && naechstePflegeperson.intValue() != 1)
    {
      return false;
    }
    return true;
  }

  private String toTouchStringGgfMitAusscheidung(String pMassnahmenText, boolean pMitAusscheidung)
  {
    if (pMitAusscheidung)
    {
      return  pMassnahmenText  + toTouchStringAusscheidung(true);
    }
    else
    {
      return pMassnahmenText;
    }
  }

  /**
   * @return Die Ausscheidung der Durchführung als Text für Touch
   */
  public String toTouchStringAusscheidung(boolean pMitKlammern)
  {
    // Excretion is only listed once the execution is done.
    if (this.getStatus() != DurchfuehrungsStatus.ERLEDIGT)
    {
      return "";
    }
    DanBit lAusscheidung = this.getAusscheidung();
    String lReturn = null;
    if (lAusscheidung == null )
    {
      return "";
    }
    // The bits are listed in a fixed order (0, 1, 11, 12, 2), so the comma-separated labels always
    // appear in that order and not in bit order.
    if (lAusscheidung.getBit(0))
    {
      lReturn = DanString.addText(lReturn, iResources.getString("label.FUNC_COL_KEINE"), ", ", false);
    }
    if (lAusscheidung.getBit(1))
    {
      lReturn = DanString.addText(lReturn, iResources.getString("label.FUNC_COL_URIN"), ", ", false);
    }
    if (lAusscheidung.getBit(11))
    {
      lReturn = DanString.addText(lReturn, iResources.getString("label.FUNC_COL_STUHLGANG_FEST"), ", ", false);
    }
    if (lAusscheidung.getBit(12))
    {
      lReturn = DanString.addText(lReturn, iResources.getString("label.FUNC_COL_DURCHFALL"), ", ", false);
    }
    if (lAusscheidung.getBit(2))
    {
      lReturn = DanString.addText(lReturn, iResources.getString("label.FUNC_COL_INKO_WECHSEL"), ", ", false);
    }
    if (lReturn != null)
    {
      if (pMitKlammern)
      {
        return " (" + lReturn + ")";
      }
      else
      {
        return lReturn;
      }
    }
    return "";
  }

  /**
   * @return Der Hilfebedarf als Text für Touch
   */
  public String toTouchStringHilfebedarf()
  {
    // Used only when the measure has a need-for-help value. A missing measure would throw here.
    return iResources.getString("dialog.erledigung.hilfebedarf") +": " + this.getMassnahme().getHilfebedarf();
  }

  /**
   * Prüft ob wundbericht vorhanden
   */
  public boolean istMitWundbericht()
  {
    return getWundbericht()!=null;
  }

  public String getTJournalHDZ()
  {
    return getHandzeichenAlle();
  }

  public DanDate getTJournalTime()
  {
    return getErledigtAmUm();
  }

  public boolean getTJournalUEbergabe()
  {
    Vitalwert lVitalwert = getVitalwert();
    if (lVitalwert != null)
    {
      return lVitalwert.getTJournalUEbergabe();
    }
    // Only the stored flag counts. Null or false means no handover.
    return Boolean.TRUE.equals(getValue("MSDU_UEBERGABE_KZ"));
  }

  public java.lang.String getTJournalHeaderText()
  {
    if (getTBedarfsmassnahme() != null)
    {
      String lReturn = GUIFactory.getResourceString("TJournal.durchfuehrung.ungeplant.header.text");
      return lReturn;
    }
    else
    {
      return  GUIFactory.getResourceString("TJournal.durchfuehrung.geplant.header.text");
    }
  }

  public java.lang.String getTJournalText(DanConnection pDanConnection)
  {
    if (getVitalwert() != null)
    {
      // A vital value with non-blank journal text takes priority over every other journal source.
      String lText = getVitalwert().getTJournalText(null);
      if (lText != null && !lText.trim().equals(""))
      {
        return lText;
      }
    }

    if (MassnahmeArt.T_BEATMUNG.equals(getMassnahmenArt()))
    {
      if (isBeatmungsparameter(pDanConnection))
      {
        String lWerte = "";
        for (Geraeteparameter lParameter: Geraeteparameter.getSorted())
        {
          // Parameters are visited in sorted order, and only the ones that have a value are joined
          // with commas. The short name is used when present, otherwise the long name.
          GeraetparameterValue lDurchfuehrungsFeldWert = (GeraetparameterValue)getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.getForGeraetParameter(lParameter));
          if (lDurchfuehrungsFeldWert != null && lDurchfuehrungsFeldWert.getValue() != null)
          {
            if (lWerte.length() > 0)
            {
              lWerte += ", ";
            }
            lWerte += (DanUtil.isEmpty(lParameter.getKuerzel()) ? lParameter.getLangbezeichnung() : lParameter.getKuerzel()) + ": " + lDurchfuehrungsFeldWert.toString();
          }
        }
        return DanUtil.removeHTML(lWerte);
      }
      else if (isBlutgasAnalyse(pDanConnection))
      {
        String lWerte = "";
        for (BlutgasanalyseParameter lParameter: BlutgasanalyseParameter.getSorted())
        {
          DurchfuehrungsFeldTyp lFeld = DurchfuehrungsFeldTyp.getForBlutgasanalyseParameter(lParameter);
          if (lFeld != null)
          {
            BlutgasanalyseValue lDurchfuehrungsFeldWert = (BlutgasanalyseValue)getDurchfuehrungsFeldWert(lFeld);
            if (lDurchfuehrungsFeldWert != null && lDurchfuehrungsFeldWert.getValue() != null)
            {
              if (lWerte.length() > 0)
              {
                lWerte += ", ";
              }
              // A unit is appended only when the parameter defines one.
              lWerte += lParameter.getKuerzel() + ": " + lDurchfuehrungsFeldWert.toString() + ((lParameter.getEinheit() == null) ? "" : " " + lParameter.getEinheit());
            }
          }
        }
        return DanUtil.removeHTML(lWerte);
      }
      else if (isAbsaugung(pDanConnection))
      {
        String lReturnValue = "";

        String lValue = getFeldBitJournalValue(DurchfuehrungsFeldTyp.ABSAUGUNG_ABSAUGUNGSFORM);
        if (!DanUtil.isEmpty(lValue))
        {
          if (lReturnValue.length() > 0)
          {
            lReturnValue += "; ";
          }
          lReturnValue += lValue;
        }

        lValue = getFeldBitJournalValue(DurchfuehrungsFeldTyp.ABSAUGUNG_SEKRETBESCHREIBUNG);
        if (!DanUtil.isEmpty(lValue))
        {
          if (lReturnValue.length() > 0)
          {
            lReturnValue += "; ";
          }
          lReturnValue += lValue;
        }

        lValue = getFeldBitJournalValue(DurchfuehrungsFeldTyp.ABSAUGUNG_MENGE);
        if (!DanUtil.isEmpty(lValue))
        {
          if (lReturnValue.length() > 0)
          {
            lReturnValue += "; ";
          }
          lReturnValue += lValue;
        }

        // If no suction field has a value, control falls through to the generic texts below
        // instead of returning an empty string.
        if (!DanUtil.isEmpty(lReturnValue))
        {
          return lReturnValue;
        }
      }
    }
    else if (MassnahmeArt.BEHANDLUNGSPFLEGE.equals(this.getMassnahmenArt()))
    {
      String lText = toTouchString(pDanConnection, true, true, false);
      if (getWundbericht() != null)
      {
        lText += "\nWundbericht zu " + getWundbericht().getBezeichnungWunde() + " erfasst";
      }
      return lText;
    }

    if (this.getTrinkplanBilanzierung() != null)
    {
      String lText = getTrinkplanBilanzierung().getTJournalText(pDanConnection);
      if (lText != null && !lText.trim().equals(""))
      {
        return lText;
      }
    }

    try
    {
      // A prophylaxis with an engel record is journaled as a finger test with its remark. Lookup
      // failures are rethrown unchecked.
      if (MassnahmeArt.T_PROPHYLAXEN.equals(this.getMassnahmenArt()) && this.getEngel(pDanConnection)!=null)
      {
        return GUIFactory.getResourceString("TJournal.durchfuehrung.fingertest")+"-"+getBesonderheit();
      }
    }
    catch (Exception lEx)
    {
      throw new DanWrappedRunTimeException(lEx);
    }
    if (MassnahmeArt.T_ERNAEHRUNG.equals(this.getMassnahmenArt()) && this.getMassnahme() != null && !DanProgram.getActivatedProgram().getPflege().isTouchBasis() && this.getMassnahme().getIstMitErnaehrungsprotokoll())
    {
      Ernaehrung lErnaehrung = this.getErnaehrung();
      if (lErnaehrung != null)
      {
        try
        {
          // The nutrition record is re-read by id so the status text is current. If the reload
          // fails, the error is shown and the old object is kept.
          this.setErnaehrung((Ernaehrung)BusinessObjectUtil.getBusinessObject(lErnaehrung.getId(), Ernaehrung.class));
        }
        catch (Exception pEx)
        {
          AbstractController.showErrorMessage(pEx, null);
        }
      }
      // getErnaehrung() is called again without a null check, so a measure that has no nutrition
      // record fails here.
      String lJournalText = getBesonderheit()
                              +"<br>"
                              +GUIFactory.getResourceString("TJournal.nahrungsaufname")
                              +this.getErnaehrung().getStatusText()
                              +"<br>"+this.getMassnahme().getPflegemassnahme();
      return lJournalText;
    }
    else
    {
      TBedarfsmassnahme tMassnahme = getTBedarfsmassnahme();
      // Either the measure type or the on-demand type can mark this as a micturition entry, and so
      // can the measure's micturition-protocol flag.
      if (MassnahmeArt.MIKTION.equals(this.getMassnahmenArt()) || TBedarfsmassnahme.MIKTION.equals(tMassnahme)
            || TBedarfsmassnahme.STECKBECKENS.equals(tMassnahme) || TBedarfsmassnahme.TOILETTENSTUHL.equals(tMassnahme)
            || TBedarfsmassnahme.INKONTINENZ.equals(tMassnahme) || TBedarfsmassnahme.TOILETTENGANG.equals(tMassnahme)
            || this.getMassnahme() != null && this.getMassnahme().getIstMiktionsprotokoll())
      {
        String lJournalText = toTouchString(pDanConnection, true, true, false);
        String lField = "MSDU_MIKT_VORLAGE";
        Object lData = getValue(lField);
        if (lData != null)
        {
          String lAdd = BusinessObjectUtil.getDisplayTextNoException(MassnahmenDurchfuehrung.class, lField) + ": " + lData.toString();
          lJournalText = DanString.addText(lJournalText, lAdd, "<BR>", false);
        }
        lField = "MSDU_MIKT_MENGE";
        lData = getValue(lField);
        if (lData != null)
        {
          String lAdd = BusinessObjectUtil.getDisplayTextNoException(MassnahmenDurchfuehrung.class, lField) + ": " + lData.toString();
          lJournalText = DanString.addText(lJournalText, lAdd, "<BR>", false);
        }
        lField = "MSDU_MIKT_UNTERST";
        lData = getValue(lField);
        if (lData != null)
        {
          String lAdd = BusinessObjectUtil.getDisplayTextNoException(MassnahmenDurchfuehrung.class, lField) + ": " + lData.toString();
          lJournalText = DanString.addText(lJournalText, lAdd, "<BR>", false);
        }
        lField = "MSDU_MIKT_BEMERK";
        DanBit lBemerkung = (DanBit)getValue(lField);
        if (lBemerkung != null)
        {
          int[] lBemerkungsBits = getMiktionsBemerkungsBits();
          String lAdd = null;
          for (int lBit : lBemerkungsBits)
          {
            if (lBemerkung.getBit(lBit))
            {
              // Comment labels are looked up per set bit as "miktion.bemerkung.<bit>". Only the
              // bits returned by getMiktionsBemerkungsBits are checked.
              lAdd = DanString.addText(lAdd, GUIFactory.getResourceString("miktion.bemerkung." + lBit), ", ", true);
            }
          }
          if (lAdd != null)
          {
            lJournalText += "<BR>" + BusinessObjectUtil.getDisplayTextNoException(MassnahmenDurchfuehrung.class, lField) + ": " + lAdd;
          }
        }
        return lJournalText;
      }
    }

    // This is the default for every type not handled above, and for on-demand measures that are
    // not micturition.
    return toTouchString(pDanConnection, true, true, false);
  }

  private String getFeldBitJournalValue(DurchfuehrungsFeldTyp pFeld)
  {
    DanBit lDurchfuehrungsFeldWert = (DanBit)getDurchfuehrungsFeldWert(pFeld);
    if (lDurchfuehrungsFeldWert != null)
    {
      String lWert = "";
      // The bit class of the field must be an enum implementing EnumBitNrs. The set bits are
      // listed in enum declaration order.
      for (DurchfuehrungsFeldTyp.EnumBitNrs lBit : (DurchfuehrungsFeldTyp.EnumBitNrs[])pFeld.getBitClass().getEnumConstants())
      {
        if (lDurchfuehrungsFeldWert.getBit(lBit.getBitNr()))
        {
          if (lWert.length() > 0)
          {
            lWert += ", ";
          }
          lWert += lBit.toString();
        }
      }
      if (!DanUtil.isEmpty(lWert))
      {
        return pFeld + ": " + lWert;
      }
    }
    // Null means the field is unset or no bit is set. Callers treat this as empty.
    return null;
  }

  public Bewohner getTJournalBewohner()
  {
    return getBewohner();
  }

	public Bestellung toBestellung(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) throws Exception {
		Bestellung lConvert = new Bestellung();
		lConvert.setTyp(BestellungTyp.ABGANG);
		DanDate lErledigtAmUm = getErledigtAmUm();
		// Field values are loaded lazily; they are needed for the seconds value read next.
		if (getFeldMap() == null) {
			loadDurchfuehrungsFelder(pDanConnection);
		}
		// The seconds stored in the field replace the seconds of the completion time before it is
		// used as the delivery time.
		Long lSekunden = (Long) getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.AEVO_SEKUNDEN_FUER_BESTAND);
		if (lSekunden != null) {
			lErledigtAmUm.setSecond(lSekunden.intValue());
		}
		lConvert.setValue("BSTL_GELIEFERT", lErledigtAmUm);
		lConvert.setLastUser(getHandzeichenAlle());
		lConvert.setTimestamp(getTimestamp());
		lConvert.setValue("BSTL_STORNO_HDZ_1", getValue("MSDU_STORNO_HDZ_1"));
		lConvert.setValue("BSTL_STORNO_HDZ_2", getValue("MSDU_STORNO_HDZ_2"));
		lConvert.setStorniert(getStorniert());
		lConvert.setStornogrund(getStornogrund());
		lConvert.setEinheit(pVerordnung.getEinheit());
		// With the touch module allowed, the amount comes from the prescription and stays unset
		// when getAbgang returns null. Otherwise the target amount of the measure appointment is
		// used.
		if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection)) {
			Double lAbgang = getAbgang(pVerordnung, pDanConnection);
			if (lAbgang != null) {
				lConvert.setAbgang(lAbgang);
			}
		} else {
			lConvert.setAbgang(getMassnahmenTermin().getSollMenge());
		}
		lConvert.setRealObject(this);
		return lConvert;
	}

	// Ermittelt die abgegebene Dosis aus der Verordnung: über Injektion, Tageszeit, Intervall
	// oder die Termine der Verordnung. Liefert null, wenn keine eindeutige Dosis gefunden wird.

	public Double getAbgang(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) throws Exception {
		if (pVerordnung.isInjektionsplan()) {
			if (getInjektionen() != null) {
				// Reads the injection row if it is not loaded yet; its amount is the dose given.
				Injektionen lInjektion = (Injektionen) getInjektionen().readFallsSpalteNull(pDanConnection);
				return lInjektion.getMenge();
			} else {
				return null;
			}
		}
		if (getTageszeit() != null) {
			return (Double) pVerordnung.getValue(getTageszeit().getCorrespondingAerztlicheVerordnungSpalte());
		} else if (pVerordnung.isIntervall()) {
			return pVerordnung.getIntervallDosis();
		} else {
			Double lAbgang = null;
			try {
				Tageszeit lZeit = Tageszeit.getTageszeit(getGeplantAmUm(), pDanConnection);
				Double lTest = (Double) pVerordnung.getValue(lZeit.getCorrespondingAerztlicheVerordnungSpalte());
				// A missing or non-positive dose at the planned time of day counts as no dose,
				// which triggers the fallbacks below.
				if (lTest == null || lTest <= 0) {
					ArrayList<Tageszeit> lTageszeitList = Tageszeit.getTageszeiten();
					int lCount = 0;
					Double lLetzteWert = null;
					for (Tageszeit lTageszeit : lTageszeitList) {
						// Zähle die Tageszeiten, für die eine Dosis verordnet ist
						lTest = (Double) pVerordnung.getValue(lTageszeit.getCorrespondingAerztlicheVerordnungSpalte());
						if (lTest != null && lTest > 0) {
							lCount++;
							lLetzteWert = lTest;
						}
					}
					// With two or more times of day dosed, no single value is clear, so
					// appointments or equal doses decide.
					if (lCount == 1) {
						// Nur eine Tageszeit hat eine Dosis
						lAbgang = lLetzteWert;
					} else if (pVerordnung.isVersion2()) {
						// Versuche die Dosis über die Termine zu finden
						pVerordnung.loadTermine(pDanConnection);
						ArrayList<AerztlicheVerordnungTermin> lTermine = pVerordnung.getTermine();
						if (lTermine.size() == 1) {
							return lTermine.get(0).getDosis();
						} else if (!lTermine.isEmpty()) {
							// Several appointments that all share one dose give that dose without
							// looking at the time.
							if (lTermine.stream().map(pTermin -> pTermin.getDosis()).distinct().count() == 1) {
								return lTermine.get(0).getDosis();
							} else {
								// Prüfe ob die tatsächliche Uhrzeit übereinstimmt mit einem Termin der Verordnung
								DanDate lOriginalGeplant = getOriginalGeplantAmUm();
								if (lOriginalGeplant != null) {
									// Only the first appointment's interval is checked, so a mix
									// of fixed and "every x hours" appointments is handled by that
									// first entry alone.
									if (lTermine.get(0).getAlleXStunden() == null) {
										for (AerztlicheVerordnungTermin lTermin : lTermine) {
											if (lOriginalGeplant.equalsNurZeitOhneSekunden(lTermin.getUhrzeit())) {
												return lTermin.getDosis();
											}
										}
									} else {
										// Es kann mehrere "alle x  Stunden" Termine geben - findAerztlicheVerordnungTermin iteriert über alle Termine + die
										// x-Tages-Zeiten
										// die von den jeweiligen Startterminen abhängig sind
										MassnahmenTermin lMassTermin = (MassnahmenTermin) getMassnahmenTermin()
												.readFallsSpalteNull(pDanConnection);
										// The recorded time of the measure appointment is checked
										// first. Only when it matches no appointment is the
										// interval walk from each start time used.
										if (lMassTermin.getUhrzeit() != null) {
											for (AerztlicheVerordnungTermin lTermin : lTermine) {
												if (lMassTermin.getUhrzeit()
														.equalsNurZeitOhneSekunden(lTermin.getUhrzeit())) {
													return lTermin.getDosis();
												}
											}
										}
										AerztlicheVerordnungTermin lResultTermin = findAerztlicheVerordnungTermin(lTermine,
												lOriginalGeplant);
										if (lResultTermin != null) {
											return lResultTermin.getDosis();
										}

										// Daylightsaving - Prüfe die Zeit um 1 Stunde versetzt
										DanDate lOriginalGeplantDaylight = lOriginalGeplant
												.getNextMinute(TimeZone.getDefault().inDaylightTime(lOriginalGeplant.getDate()) ? -60 * 1
														: 60 * 1);
										lResultTermin = findAerztlicheVerordnungTermin(lTermine, lOriginalGeplantDaylight);
										if (lResultTermin != null) {
											return lResultTermin.getDosis();
										}
									}
								}
							}
						} else {
							// Keine Termine: alle verordneten Tageszeiten müssen die gleiche Dosis haben
							ArrayList<Double> lDosisList = (ArrayList<Double>) DanUtil
									.buildArrayList(AerztlicheVerordnung.getTageszeitenColumnNames()).stream()
									.map(pColumnName -> (Double) pVerordnung.getValue(pColumnName)).filter(pDosis -> pDosis != null)
									.collect(Collectors.toCollection(ArrayList::new));
							// Exactly one distinct dose is needed; no doses at all or differing
							// doses leave the result null.
							if (lDosisList.stream().distinct().count() == 1) {
								lAbgang = lDosisList.get(0);
							}
						}
					}
				} else {
					// Die Tageszeit des geplanten Zeitpunkts hat eine verordnete Dosis
					lAbgang = lTest;
				}
			} catch (Exception pEx) {
				ErrorHandling.printStackTraceOfException(pEx);
			}
			return lAbgang;
		}
	}

	private AerztlicheVerordnungTermin findAerztlicheVerordnungTermin(ArrayList<AerztlicheVerordnungTermin> pTermine,
			DanDate pOriginalGeplant) {
		for (AerztlicheVerordnungTermin lTermin : pTermine) {
			DanDate lStartUhrzeit = lTermin.getUhrzeit();
			DanDate lLoopUhrzeit = lStartUhrzeit;
			// Assumes getAlleXStunden() is non-null and yields at least one minute; a step of 0
			// minutes would never leave the start time, so the loop would not end. Example: 8
			// hours gives 480 minutes, so a 06:00 start visits 06:00, 14:00 and 22:00 before
			// wrapping back to 06:00.
			int alleXMinuten = (int) (lTermin.getAlleXStunden() * 60);
			do {
				if (pOriginalGeplant.equalsNurZeitOhneSekunden(lLoopUhrzeit)) {
					return lTermin;
				}
				lLoopUhrzeit = lLoopUhrzeit.getNextMinute(alleXMinuten);
			} while (!lStartUhrzeit.equalsNurZeitOhneSekunden(lLoopUhrzeit));
		}
		return null;
	}

    /**
     * Builds the full table description: dependent tables, archive handlers, indexes, columns,
     * function columns and the validator. It is static, so it is built per call and holds no
     * per-instance state.
     */
    public static TableDescription getTableDescription() throws Exception {
	// Read rights are the union of the sub-group mappings of the care documentation tab and the
	// group work tab. The initial capacity of 2 is only a sizing hint, and addAll grows the list
	// as needed.
	ArrayList<StatPflegeRechte> readRechte = new ArrayList<StatPflegeRechte>(2);
	readRechte.addAll(StatPflegeRechteUtil.getRechteSubGroupMapping(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_DURCHFUEHRUNG));
	readRechte.addAll(StatPflegeRechteUtil.getRechteSubGroupMapping(StatPflegeRechte.TAB_GRUPPENARBEIT_DURCHFUEHRUNG));

	TableDescription table = new TableDescription("MASS_DURCHFUEHRUNG", readRechte, "pflegedok", "onlyItem.massnahmeDurchfuehrungen");
	ColumnDescription column = null;

	table.setAlias("MSDU");

	table.setCorrespondingClass(MassnahmenDurchfuehrung.class);

	// Group and first-care-person rows point back into this same table. Deleting a parent
	// execution cascades to the rows that reference it through these two columns.
	table.addDependedTable(MassnahmenDurchfuehrung.class, "MSDU_GRUPPEN_ID", false, DependendTableOnDeleteRule.CASCADE, true);
	table.addDependedTable(MassnahmenDurchfuehrung.class, "MSDU_ERSTE_PPERSON_MSDU_ID", false, DependendTableOnDeleteRule.CASCADE, true);
	table.addDependedTable(Durchfuehrung_Feld.class, "MSDF_MSDU_ID");

	DanNewFrameworkReference.getInstance().installClassicDependentTables(table);

	table.setArchivDescription(new ArchivDescription());
	// In the archive, MSDU_GRUPPEN_ID is written as the archive string of the referenced group
	// execution rather than as the raw id. It stays null when there is no group.
	table.getArchivDescription().addColumnHandlerBuilder("MSDU_GRUPPEN_ID", new ArchivColumnHandlerBuilderSingle() {
	    @Override
	    public ArchivSingleColumnHandler buildSingleColumnHandler(BusinessObject pBusinessObject, ArchivFileWriteHandler pFileHandler) throws Exception {
		MassnahmenDurchfuehrung lBO = (MassnahmenDurchfuehrung) pBusinessObject;
		String lValue = null;

		// readFallsSpalteNull is called before toArchivString. The referenced object may carry
		// only its id, and this call presumably loads the remaining columns first.
		if (lBO.getGruppenDurchfuehrung() != null)
		    lValue = lBO.getGruppenDurchfuehrung().readFallsSpalteNull().toArchivString();

		return new ArchivSingleColumnValueHandler(pBusinessObject.getMyTableDescription().getColumn("MSDU_GRUPPEN_ID").getDisplayName(), lValue, String.class, false);
	    }
	});
	// Archives the Durchfuehrung_Feld rows linked through MSDF_MSDU_ID as key/value columns, one
	// or more per field type, instead of a single column of this table.
	table.getArchivDescription().addColumnHandlerBuilder(null, new ArchivColumnHandlerBuilderKeyValue(Durchfuehrung_Feld.class, "MSDF_MSDU_ID", new String[] { "MSDF_MSDU_ID" }) {

	    @Override
	    protected List<ArchivSingleColumnHandler> buildColumns(List<BusinessObject> pGroupedBOs) {
		ArrayList<ArchivSingleColumnHandler> lArrayList = new ArrayList<ArchivSingleColumnHandler>();

		HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>> lDurchfuerhungsFelderMap = new HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>>();

		// Die Durchführungsfelder nach Typ gruppieren
		for (BusinessObject lBO : pGroupedBOs) {
		    Durchfuehrung_Feld lDurchfuehrungsFeld = (Durchfuehrung_Feld) lBO;

		    DurchfuehrungsFeldTyp lFeldTyp = lDurchfuehrungsFeld.getFeldTyp();
		    // Several field rows can share one type. Grouping them lets getValueOfFields combine
		    // all rows of a type into one value.
		    if (lDurchfuerhungsFelderMap.get(lFeldTyp) == null) {
			lDurchfuerhungsFelderMap.put(lFeldTyp, new ArrayList<Durchfuehrung_Feld>());
		    }

		    lDurchfuerhungsFelderMap.get(lFeldTyp).add(lDurchfuehrungsFeld);
		}

		// Durchführungsfelder nach Typ verarbeiten.
		for (DurchfuehrungsFeldTyp lFeldTyp : lDurchfuerhungsFelderMap.keySet()) {
		    Object lValueOfFields = Durchfuehrung_Feld.getValueOfFields(lFeldTyp, lDurchfuerhungsFelderMap.get(lFeldTyp));

		    // Bit-set values are expanded into one boolean archive column per constant of the
		    // type's bit enum, labelled "Type: Bit". For example, a type with three bit constants
		    // yields three columns.
		    if (lValueOfFields instanceof DanBit) {
			for (DurchfuehrungsFeldTyp.EnumBitNrs lBitValue : lFeldTyp.getBitClass().getEnumConstants()) {
			    boolean lBit = ((DanBit) lValueOfFields).getBit(lBitValue.getBitNr());
			    lArrayList.add(new ArchivSingleColumnValueHandler(lFeldTyp.toString() + ": " + lBitValue.toString(), lBit));
			}
		    } else {
			boolean lHTML = false;

			if (lValueOfFields instanceof BlutgasanalyseValue) {
			    // Blood gas values get their unit appended after a space when the parameter
			    // defines one, for example "7.4 unit". The unit is omitted when getEinheit is
			    // null. The value is flagged as HTML.
			    lValueOfFields = lValueOfFields.toString() + (((BlutgasanalyseParameter) lFeldTyp.getWrappedTyp()).getEinheit() == null ? "" : " " + ((BlutgasanalyseParameter) lFeldTyp.getWrappedTyp()).getEinheit());
			    lHTML = true;
			}
			// This check runs after the blood gas branch. By then a blood gas value has already
			// become a String, so it can no longer match here.
			if (lValueOfFields instanceof GeraetparameterValue) {
			    lValueOfFields = ((GeraetparameterValue) lValueOfFields).toHTMLString();
			    lHTML = true;
			}
			// The column type is taken from the runtime class of the value, so the value must not
			// be null at this point.
			lArrayList.add(new ArchivSingleColumnValueHandler(lFeldTyp.toString(), lValueOfFields, lValueOfFields.getClass(), lHTML));
		    }
		}

		return lArrayList;
	    }
	});

	// PCTFREE of 15 keeps 15 percent of each data block free for later updates to rows already
	// stored there.
	table.setPctfree(15);
	table.setSperreClass(TableDescription.SPERRE_CLASS.DURCHFUEHRUNG);

	IndexDescription ind = new IndexDescription("MSDU_MASS_IND");
	ind.addColumnName("MSDU_MASS_ID");
	table.addIndex(ind);

	ind = new IndexDescription("MSDU_PERS_IND");
	// Composite indexes on resident plus one date column (planned, done, originally planned)
	// support per-resident queries over time ranges.
	ind.addColumnName("MSDU_PERSCLIENT_ID");
	ind.addColumnName("MSDU_GEPLANT_UM");
	table.addIndex(ind);

	ind = new IndexDescription("MSDU_PERS_ERL_IND");
	ind.addColumnName("MSDU_PERSCLIENT_ID");
	ind.addColumnName("MSDU_ERLEDIGT_UM");
	table.addIndex(ind);

	ind = new IndexDescription("MSDU_PERS_ORI_IND");
	ind.addColumnName("MSDU_PERSCLIENT_ID");
	ind.addColumnName("MSDU_ORIG_GEPLANT");
	table.addIndex(ind);

	ind = new IndexDescription("MSDU_MSTE_IND");
	ind.addColumnName("MSDU_MSTE_ID");
	ind.addColumnName("MSDU_ORIG_GEPLANT");
	table.addIndex(ind);

	ind = new IndexDescription("MSDU_ENGE_IND");
	ind.addColumnName("MSDU_ENGE_ID");
	table.addIndex(ind);

	ind = new IndexDescription("MSDU_BERI_IND");
	ind.addColumnName("MSDU_BERI_ID");
	table.addIndex(ind);

	// The resident reference is the only foreign key here declared non-nullable. Measure, schedule
	// entry and the other links may be empty.
	column = new ColumnDescription("MSDU_PERSCLIENT_ID", table, false, 15, Bewohner.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MASS_ID", table, true, 15, Massnahme.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MSTE_ID", table, true, 15, MassnahmenTermin.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_GEPLANT_UM", table, true, DanDate.class, true);
	column.setZeitSpeichern(true);
	table.addColumn(column);
	// Test comparisons ignore the time part of the done-at value.
	column = new ColumnDescription("MSDU_ERLEDIGT_UM", table, true, DanDate.class, true);
	column.setZeitSpeichern(true);
	column.setIngoreTimeForTest(true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_ORIG_GEPLANT", table, true, DanDate.class, true);
	column.setZeitSpeichern(true);
	table.addColumn(column);
	// The status defaults to GEPLANT, so a new row counts as planned until it is set otherwise.
	column = new ColumnDescription("MSDU_STATUS", table, false, 1, DurchfuehrungsStatus.class, true);
	column.setDefaultValue(DurchfuehrungsStatus.GEPLANT);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_BESONDERHEIT", table, true, 254, String.class, true);
	column.setIsUnicode(true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_AUFWAND", table, true, 3, Long.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_HDZ", table, true, 30, String.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_TRBI_ID", table, true, 15, TrinkplanBilanzierung.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_VITA_ID", table, true, 15, Vitalwert.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_INJE_ID", table, true, 15, Injektionen.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_INVS_ID", table, true, 15, InkontinenzVersorgung.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_ERNA_ID", table, true, 15, Ernaehrung.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_GRUPPEN_ID", table, true, 15, MassnahmenDurchfuehrung.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_BERI_ID", table, true, 15, Bericht.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MASSNAHM_ART", table, false, 2, MassnahmeArt.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_BEDARF_MASSN", table, true, 4, TBedarfsmassnahme.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_TAGESZEIT", table, true, 1, Tageszeit.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_ENGE_ID", table, true, 15, Engel.class, true);
	column.setInReportAnzeigen(false);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_AUSSCHEIDUNG", table, true, DanBit.class, true);
	column.setInReportAnzeigen(false);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MIKT_VORLAGE", table, true, 1, MiktionVorlage.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MIKT_MENGE", table, true, 1, MiktionMenge.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MIKT_UNTERST", table, true, 1, MiktionUnterstuetzung.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_MIKT_BEMERK", table, true, DanBit.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_STORNO_HDZ_1", table, true, 30, String.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_STORNO_HDZ_2", table, true, 30, String.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_ERSTE_PPERSON_MSDU_ID", table, true, 15, MassnahmenDurchfuehrung.class, true);
	table.addColumn(column);
	// The upload timestamp and the planned-assignment link exist only when the ambulant module is
	// installed. The column set therefore depends on the installation.
	if (DanAmbulant.isModuleAmbulantInstalled()) {
	    column = new ColumnDescription("MSDU_TIMESTAMP_UPLOAD", table, true, DanDate.class, true);
	    column.setZeitSpeichern(true);
	    column.setInReportAnzeigen(false);
	    table.addColumn(column);
	    WBModuleAmAbrPflBridge lBridge = DanNewFrameworkReference.getInstance().getAmAbrPflBridge();
	    // The column for MSDU_EIGP_ID comes from the ambulant billing bridge. Its target class is
	    // given only by the name "Einsaetze_geplant".
	    column = (ColumnDescription) lBridge.getColumnDescriptionForAmbulantBO("MSDU_EIGP_ID", table, true, "Einsaetze_geplant", 15, true);
	    table.addColumn(column);
	}
	column = new ColumnDescription("MSDU_SMRZ_ID", table, true, 15, Schmerz.class, true);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_BESD_ID", table, true, 15, BESD.class, true);
	// setSince marks the program version from which each column exists. Columns added later must
	// carry their own version.
	column.setSince(Version.V_4_3_0);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_UEBERGABE_KZ", table, true, Boolean.class, true);
	column.setSince(Version.V_4_3_05);
	table.addColumn(column);
	column = new ColumnDescription("MSDU_WDBE_ID", table, true, 15, Wundbericht.class, true);
	column.setSince(Version.V_5_0_0);
	table.addColumn(column);

	// Function columns expose single bits of MSDU_AUSSCHEIDUNG. Bit 0 stands for none, 1 for
	// urine, 2 for incontinence change, 11 for firm stool and 12 for diarrhoea.
	// validateAuscheidung relies on these same bit numbers.
	table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_KEINE", table, "MSDU_AUSSCHEIDUNG", 0));
	table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_URIN", table, "MSDU_AUSSCHEIDUNG", 1));
	table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_STUHLGANG_FEST", table, "MSDU_AUSSCHEIDUNG", 11));
	table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_DURCHFALL", table, "MSDU_AUSSCHEIDUNG", 12));
	table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_INKO_WECHSEL", table, "MSDU_AUSSCHEIDUNG", 2));

	// Resolves the stored MSDU_ENGE_ID reference to a fully loaded Engel for reports. It returns
	// null when there is no reference, and also on any error after logging it.
	table.addFunctionColumn(new FunctionColumn("FUNC_COL_MSDU_ENGEL", table, 1, DanRPaintObjectData.class, "MSDU_ENGE_ID") {

	    @Override
	    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag) {
		try {
		    Engel lMsduEngel = (Engel) pBO.getValue("MSDU_ENGE_ID");

		    if (lMsduEngel == null || lMsduEngel.getId() == null)
			return null;
		    else {
			return BusinessObjectUtil.getBusinessObject(lMsduEngel.getId(), Engel.class);
		    }
		} catch (Exception e) {
		    ErrorHandling.printStackTraceOfException(e);
		    return null;
		}
	    }
	});

	// Die einzelnen Bit's in der Miktion zu den auswählbaren Bemerkungen
	// durch eine Funktionsspalte zugänglich machen
	ResourceBundle lResources = table.getResources();
	// The bundle is swapped temporarily so that the "miktion.bemerkung.<bit>" labels resolve from
	// the GUI bundle. The original bundle must be restored afterwards, or later columns would pick
	// up the wrong texts.
	table.setResources(GUIFactory.getResourceBundle());
	for (int lBit : MassnahmenDurchfuehrung.getMiktionsBemerkungsBits()) {
	    table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_MSDU_MIKT_BEMERK_" + lBit, table, "MSDU_MIKT_BEMERK", lBit, "miktion.bemerkung." + lBit));
	}
	table.setResources(lResources);

	// Validation on save. It first checks the ambulant tour lock and the rule that a done entry
	// needs a done-at time. Then it checks the medical order. Finally it branches into either the
	// touch rules or the classic rules.
	table.setValidator(new Validator<MassnahmenDurchfuehrung>() {
	    @Override
	    public void validate(DanConnection pDanConnection, TableDescription pTable, MassnahmenDurchfuehrung pBusinessObject, TransactionParameter pTransPara) throws Exception {
		if (DanAmbulant.isProgramOrAppServerActive())
		    DanNewFrameworkReference.getInstance().getAmAbrPflBridge().validateOfflineSperre(pBusinessObject, "Durchführungen, die in einer laufenden Tour geplant sind, dürfen nicht mehr geändert werden.", pDanConnection);

		MassnahmenDurchfuehrung durchfuehrung = pBusinessObject;

		// Status ERLEDIGT requires MSDU_ERLEDIGT_UM, checked regardless of where the entry came
		// from.
		if (durchfuehrung.getErledigtAmUm() == null && DurchfuehrungsStatus.ERLEDIGT.equals(durchfuehrung.getStatus()))
		    throw new DanFieldValidationException(1, "MSDU_ERLEDIGT_UM", durchfuehrung);

		validateArztlicheVerordnung(pDanConnection, durchfuehrung);

		if (durchfuehrung.isValidateTouch(pDanConnection))
		    validateTouch(durchfuehrung, pTransPara, pDanConnection);
		else
		    validateZZ2UndGruppenarbeit(durchfuehrung);
	    }

	    // A done, non-cancelled execution of a measure type that allows medical orders is rejected
	    // when a linked order is cancelled, or when the order's discontinuation date is on or
	    // before the done-at time. Entries from a PDA skip this check.
	    private void validateArztlicheVerordnung(DanConnection pDanConnection, MassnahmenDurchfuehrung pDurchfuehrung) throws Exception {
		Massnahme massnahme = pDurchfuehrung.getMassnahme();
		if (massnahme == null)
		    return;
		if (Boolean.TRUE.equals(pDurchfuehrung.getStorniert()))
		    return;
		MassnahmeArt massnahmeArt = massnahme.getMassnahmenArt();

		if (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && massnahmeArt != null && massnahmeArt.isAerztlicheVerordnungAllowed()) {
		    ArrayList<AerztlicheVerordnung> verordnungen = massnahme.filterVerordnungen(MassnahmenVerordnung.queryVerknuepfungen(massnahme, pDanConnection));

		    if (verordnungen != null && !pDurchfuehrung.isVonPDA()) {
			for (AerztlicheVerordnung verordnung : verordnungen) {
			    if ((verordnung.getAbsetzdatum() != null && pDurchfuehrung.getErledigtAmUm() != null && pDurchfuehrung.getErledigtAmUm().compareTo(verordnung.getAbsetzdatum()) >= 0) || (verordnung.getStorniert() != null && verordnung.getStorniert())) {
				throw new DanValidationException(iResources.getString("dialog.durchfuehrung.error.aerztlicheVerordnung"));
			    }
			}
		    }
		}
	    }

	    // Rules for touch entries. Both art and Bedarf type are required when there is no
	    // Massnahme. This method calls getStorniert() unboxed, so that value must not be null
	    // here.
	    private void validateTouch(MassnahmenDurchfuehrung pDurchfuehrung, TransactionParameter pTransPara, DanConnection pDanConnection) throws Exception {
		Massnahme massnahme = pDurchfuehrung.getMassnahme();
		Validation.checkNotNull(pDurchfuehrung, "MSDU_MASSNAHM_ART");
		if (massnahme == null) {
		    Validation.checkNotNull(pDurchfuehrung, "MSDU_BEDARF_MASSN");
		}

		if (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && !pDurchfuehrung.getStorniert()) {
		    validateAuscheidung(pDurchfuehrung, massnahme, pDanConnection);
		    validateMiktion(pDurchfuehrung, massnahme, pDanConnection);
		    validateWundbericht(pDurchfuehrung, massnahme, pDanConnection);
		}

		// The rights check runs only when no application server DB connection mode is active.
		if (ApplicationServerDBConnectionMode.getInstance().isNotActive()) {
		    // Rechte-Prüfung
		    pDurchfuehrung.checkRechte(massnahme);
		}

		// A done or not-done entry with a Massnahme must not be completed later than the current
		// time taken from the transaction parameters.
		if (massnahme != null && !pDurchfuehrung.getStorniert() && (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) || DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(pDurchfuehrung.getStatus()))) {
		    DanDate erledigtUm = pDurchfuehrung.getErledigtAmUm();
		    if (erledigtUm != null && erledigtUm.isGreaterThan(Uhr.getTimeDanRed(pTransPara))) {
			throw new DanRowValidationException(82, pDurchfuehrung);
		    }
		}

		if (TBedarfsmassnahme.ZUSAETZ_ANREICHUNG.equals(pDurchfuehrung.getTBedarfsmassnahme())) {
		    Validation.checkNotNull(pDurchfuehrung, "MSDU_MASS_ID");
		}

		// Nachweise zu TouchMassnahmen, für die es keinen
		// Nachweis gibt, dürfen nicht geplant werden:
		if (pDurchfuehrung.getMassnahmenTermin() != null && //
			(MassnahmenTerminTyp.TOUCH_DAUERMASSNAME.equals(pDurchfuehrung.getMassnahmenTermin().getTyp()) || (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && //
			    (MassnahmenTerminTyp.TOUCH_TAGESZEIT_OHNE_NACHWEIS.equals(pDurchfuehrung.getMassnahmenTermin().getTyp()) //
			    || MassnahmenTerminTyp.TOUCH_UHRZEIT_OHNE_NACHWEIS.equals(pDurchfuehrung.getMassnahmenTermin().getTyp()))))) {
		    throw new DanRowValidationException(115, pDurchfuehrung);
		}

		TBedarfsmassnahme bedarfMassn = pDurchfuehrung.getTBedarfsmassnahme();
		if (bedarfMassn != null) {
		    if (bedarfMassn.isTextAenderbar()) {
			Validation.checkNotNull(pDurchfuehrung, "MSDU_BESONDERHEIT");
		    }
		}

		if (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && //
			MassnahmeArt.T_BEWEGUNG.equals(pDurchfuehrung.getMassnahmenArt())) {
		    Validation.checkNotNull(pDurchfuehrung, "MSDU_BESONDERHEIT");
		}
	    }

	    // Decides whether excretion applies at all. Without a Massnahme it applies only to
	    // T_ERNAEHRUNG with TOILETTENGANG, or to INKONTINENZVERSORGUNG. With a Massnahme it
	    // applies only to T_ERNAEHRUNG flagged as excretion description, or to
	    // INKONTINENZVERSORGUNG.
	    private void validateAuscheidung(MassnahmenDurchfuehrung pDurchfuehrung, Massnahme pMassnahme, DanConnection pDanConnection) throws Exception {
		Massnahme lMassnahme = pMassnahme;
		if (lMassnahme == null) {
		    boolean pStop = true;
		    if (pDurchfuehrung.getMassnahmenArt() == MassnahmeArt.T_ERNAEHRUNG) {
			if (pDurchfuehrung.getTBedarfsmassnahme() == TBedarfsmassnahme.TOILETTENGANG) {
			    pStop = false;
			}
		    } else if (pDurchfuehrung.getMassnahmenArt() == MassnahmeArt.INKONTINENZVERSORGUNG) {
			pStop = false;
		    }
		    if (pStop) {
			return;
		    }
		} else {
		    if (lMassnahme.getMassnahmenArt() == null) {
			// A Massnahme with a null art is treated as only partly loaded and is reloaded from
			// master data before its flags are read.
			lMassnahme = (Massnahme) pDanConnection.getStammdatenQuery().getBusinessObject(lMassnahme.getId(), Massnahme.class);
		    }
		    if (lMassnahme.getMassnahmenArt() == MassnahmeArt.T_ERNAEHRUNG) {
			if (!lMassnahme.getIstAusscheidungsBeschreibung()) {
			    return;
			}
		    } else {
			if (lMassnahme.getMassnahmenArt() != MassnahmeArt.INKONTINENZVERSORGUNG) {
			    return;
			}
		    }
		}
		if (!DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus())) {
		    return;
		}

		// Ausscheidungen müssen nur bei der ersten Pflegeperson
		// angegeben werden
		if (!pDurchfuehrung.isErstePflegeperson()) {
		    return;
		}

		DanBit ausscheidung = pDurchfuehrung.getAusscheidung();

		// At least one excretion bit must be set.
		if (ausscheidung == null || ausscheidung.isAllValue(false)) {
		    throw new DanFieldValidationException(1, "MSDU_AUSSCHEIDUNG", pDurchfuehrung);
		}

		// Bit 0 ("none") excludes urine and both stool bits. Bit 2, the incontinence change, may
		// still be combined with it.
		if (ausscheidung.getBit(0) && (ausscheidung.getBit(1) || ausscheidung.getBit(11) || ausscheidung.getBit(12))) {
		    throw new DanFieldValidationException(44, "MSDU_AUSSCHEIDUNG", pDurchfuehrung);
		}

		if (ausscheidung.getBit(11) && ausscheidung.getBit(12)) {
		    // Stuhlgang fest und Durchfall dürfen nicht gleichzeitig
		    // angegeben werden
		    throw new DanFieldValidationException(44, "MSDU_AUSSCHEIDUNG", pDurchfuehrung);
		}
	    }

	    // Chooses which micturition check applies, either from the Bedarf type and art when there
	    // is no Massnahme, or from the Massnahme's art and protocol flags. Only done entries are
	    // checked.
	    private void validateMiktion(MassnahmenDurchfuehrung pDurchfuehrung, Massnahme pMassnahme, DanConnection pDanConnection) throws Exception {

		if (!DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus())) {
		    return;
		}

		Massnahme lMassnahme = pMassnahme;
		if (lMassnahme == null) {
		    MassnahmeArt lMArt = pDurchfuehrung.getMassnahmenArt();
		    if (lMArt == MassnahmeArt.T_ERNAEHRUNG) {
			if (pDurchfuehrung.getTBedarfsmassnahme() == TBedarfsmassnahme.MIKTION) {
			    validateMiktionIntern(pDurchfuehrung);
			} else if (pDurchfuehrung.getTBedarfsmassnahme() == TBedarfsmassnahme.TOILETTENGANG || pDurchfuehrung.getTBedarfsmassnahme() == TBedarfsmassnahme.INKONTINENZ) {
			    validateMiktionAusscheidung(pDurchfuehrung);
			} else if (pDurchfuehrung.getTBedarfsmassnahme() == TBedarfsmassnahme.FLUESSIGKEIT) {
			    validateMiktionAusfuhr(pDurchfuehrung);
			}
			return;
		    } else if (lMArt == MassnahmeArt.MIKTION) {
			validateMiktionIntern(pDurchfuehrung);
			return;
		    } else if (lMArt == MassnahmeArt.INKONTINENZVERSORGUNG) {
			validateMiktionAusscheidung(pDurchfuehrung);
			return;
		    } else if (lMArt == MassnahmeArt.TRINKPLAN || lMArt == MassnahmeArt.BILANZIERUNG) {
			validateMiktionAusfuhr(pDurchfuehrung);
			return;
		    } else {
			return;
		    }
		} else {
		    if (lMassnahme.getMassnahmenArt() == null) {
			lMassnahme = (Massnahme) pDanConnection.getStammdatenQuery().getBusinessObject(lMassnahme.getId(), Massnahme.class);
		    }
		    if (lMassnahme.getMassnahmenArt() == MassnahmeArt.T_ERNAEHRUNG) {
			if (lMassnahme.getIstAusscheidungsBeschreibung()) {
			    validateMiktionAusscheidung(pDurchfuehrung);
			} else if (lMassnahme.getIstMiktionsprotokoll()) {
			    validateMiktionIntern(pDurchfuehrung);
			} else if (lMassnahme.isMitAusfuhrprotokoll()) {
			    validateMiktionAusfuhr(pDurchfuehrung);
			}
		    } else if (lMassnahme.getMassnahmenArt() == MassnahmeArt.MIKTION) {
			validateMiktionIntern(pDurchfuehrung);
			return;
		    } else if (lMassnahme.getMassnahmenArt() == MassnahmeArt.INKONTINENZVERSORGUNG) {
			validateMiktionAusscheidung(pDurchfuehrung);
			return;
		    } else if (lMassnahme.getMassnahmenArt() == MassnahmeArt.TRINKPLAN || lMassnahme.getMassnahmenArt() == MassnahmeArt.BILANZIERUNG) {
			validateMiktionAusfuhr(pDurchfuehrung);
			return;
		    }
		}
	    }

	    private void validateMiktionAusscheidung(MassnahmenDurchfuehrung pDurchf) throws Exception {
		if (pDurchf.getStorniert())
		    return;
		// Miktionen werden nur bei der ersten Pflegeperson geprüft
		if (!pDurchf.isErstePflegeperson())
		    return;
		// Bei Basis-AppServer, PDA oder Touch nur prüfen, wenn eine Miktion eingegeben wurde
		if (DanProgram.BasisAppServer.isActive() || pDurchf.isVonPDA || DanLicence.isTouch()) {
		    validateMiktionBeiEingabe(pDurchf);
		} else {
		    // The required fields apply only if the resident has a micturition measure at the
		    // done-at time. Urine or diarrhoea then requires template and amount. getAusscheidung
		    // must not be null here.
		    if (Massnahme.hasMiktionsMassnahme(pDurchf.getBewohner(), pDurchf.getErledigtAmUm())) {
			DanBit lAusscheidung = pDurchf.getAusscheidung();
			if (lAusscheidung.getBit(1) || lAusscheidung.getBit(12)) {
			    validateMiktionIntern(pDurchf);
			}
			MiktionVorlage lVorlage = (MiktionVorlage) pDurchf.getValue("MSDU_MIKT_VORLAGE");
			if (lVorlage != null && lVorlage != MiktionVorlage.KEINE) {
			    InkontinenzVersorgung lInkon = pDurchf.getInkontinenzVersorgung();
			    if (lInkon == null) {
				// An empty InkontinenzVersorgung is used so that checkNotNull reports the missing
				// INVS_INAR_ID instead of failing on null.
				lInkon = new InkontinenzVersorgung();
			    }
			    Validation.checkNotNull(lInkon, "INVS_INAR_ID");
			}
		    }
		}
	    }

	    private void validateMiktionAusfuhr(MassnahmenDurchfuehrung pDurchf) throws Exception {
		if (DanProgram.BasisAppServer.isActive() || pDurchf.isVonPDA || DanLicence.isTouch()) {
		    validateMiktionBeiEingabe(pDurchf);
		} else {
		    if (pDurchf.getTrinkplanBilanzierung() != null) {
			Long lAusfuhr = pDurchf.getTrinkplanBilanzierung().getAusfuhr();
			// A non-zero output quantity combined with an active micturition measure forces the
			// full check. Otherwise the check falls back to input-only.
			if (lAusfuhr != null && lAusfuhr != 0) {
			    if (Massnahme.hasMiktionsMassnahme(pDurchf.getBewohner(), pDurchf.getErledigtAmUm())) {
				validateMiktionIntern(pDurchf);
				return;
			    }
			}
		    }

		    validateMiktionBeiEingabe(pDurchf);
		}
	    }

	    private void validateMiktionBeiEingabe(MassnahmenDurchfuehrung pDurchf) throws Exception {
		// Nur prüfen, wenn Miktions-Eintrag vorhanden ist
		if (pDurchf.hasMiktionsEingabe()) {
		    validateMiktionIntern(pDurchf);
		}
	    }

	    private void validateMiktionIntern(MassnahmenDurchfuehrung pDurchf) throws Exception {
		// Miktionen müssen nur bei der ersten Pflegeperson angegeben werden
		if (!pDurchf.isErstePflegeperson()) {
		    return;
		}
		// Template and amount are required together.
		Validation.checkNotNull(pDurchf, new String[] { "MSDU_MIKT_VORLAGE", "MSDU_MIKT_MENGE" });
	    }

	    private void validateWundbericht(MassnahmenDurchfuehrung pDurchfuehrung, Massnahme pMassnahme, DanConnection pDanConnection) throws Exception {
		if (!DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus())) {
		    return;
		}

		Massnahme lMassnahme = pMassnahme;
		if (lMassnahme != null) {
		    if (pDurchfuehrung.getWundbericht() == null) {
			if (lMassnahme.getMassnahmenArt() == null) {
			    lMassnahme = (Massnahme) pDanConnection.getStammdatenQuery().getBusinessObject(lMassnahme.getId(), Massnahme.class);
			}

			// A done entry whose Massnahme requires a wound report must reference one.
			if (lMassnahme.isWundberichtErforderlich(pDanConnection)) {
			    throw new DanFieldValidationException(1, "MSDU_WDBE_ID", pDurchfuehrung);
			}
		    }
		}
	    }

	    // Classic rules used when the entry is not a touch entry. Measure and schedule entry are
	    // mandatory except for incontinence care and micturition.
	    private void validateZZ2UndGruppenarbeit(MassnahmenDurchfuehrung pDurchfuehrung) throws Exception {
		if (pDurchfuehrung.getMassnahmenArt() != MassnahmeArt.INKONTINENZVERSORGUNG && //
			pDurchfuehrung.getMassnahmenArt() != MassnahmeArt.MIKTION) {
		    Validation.checkNotNull(pDurchfuehrung, "MSDU_MASS_ID");
		    Validation.checkNotNull(pDurchfuehrung, "MSDU_MSTE_ID");
		}

		Massnahme massnahme = pDurchfuehrung.getMassnahme();
		MassnahmenTermin termin = pDurchfuehrung.getMassnahmenTermin();

		// Rechte-Prüfung
		if (!pDurchfuehrung.isVonPDA())
		    pDurchfuehrung.checkRechte();

		if (massnahme != null) {
		    if (massnahme.getGueltigVon() == null) {
			massnahme = (Massnahme) BusinessObjectUtil.getBusinessObject(massnahme.getId(), Massnahme.class);
		    }
		    // This assumes that termin is non-null whenever massnahme is set, which the
		    // checkNotNull on MSDU_MSTE_ID above only guarantees for the other arts.
		    if (termin.getGueltigVon() == null) {
			termin = (MassnahmenTermin) BusinessObjectUtil.getBusinessObject(termin.getId(), MassnahmenTermin.class);
		    }
		    DanDate geplantUm = (DanDate) pDurchfuehrung.getValue("MSDU_GEPLANT_UM");
		    if (geplantUm != null) {
			DanDate vonGrenze = termin.getGueltigVon();
			DanDate bisGrenze = termin.getGueltigBis(massnahme);
			// The upper bound is stretched to 23:59:59 so that plans on the last valid day still
			// pass. For example, an end date of the 10th admits a plan at 18:00 on the 10th. This
			// mutates the DanDate returned by getGueltigBis.
			bisGrenze.setHour(23);
			bisGrenze.setMinute(59);
			bisGrenze.setSecond(59);
			if (vonGrenze.isGreaterThan(geplantUm)) {
			    throw new DanFieldValidationException(11, "MSDU_GEPLANT_UM", pDurchfuehrung);
			}
			if (geplantUm.isGreaterThan(bisGrenze)) {
			    throw new DanFieldValidationException(8, "MSDU_GEPLANT_UM", pDurchfuehrung);
			}
		    }

		    // Ungültigen Freiheitsentzug nicht dokumentieren
		    if (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && //
			    MassnahmeArt.FIXIERUNG.equals(pDurchfuehrung.getMassnahme().getMassnahmenArt()) && //
			    termin.getValue("MSTE_CLFE_ID") != null && ((BewohnerFreiheitsentzug) termin.getValue("MSTE_CLFE_ID")).getId() != null) {
			BewohnerFreiheitsentzug lFreiheitsentzug = BewohnerFreiheitsentzug.getBewohnerFreiheitsentzug(((BewohnerFreiheitsentzug) termin.getValue("MSTE_CLFE_ID")).getId());
			DanDate lCheck = pDurchfuehrung.getErledigtAmUm();
			DanDate lBis = lFreiheitsentzug.getGueltigBis();
			// Restraint documentation is rejected once the done-at time is past the restraint's
			// valid-until date, or when the restraint is cancelled.
			if ((lBis != null && DanUtil.compareTo(lCheck, lBis, true) > 0) || lFreiheitsentzug.getStorniert()) {
			    throw new DanRowValidationException(62, pDurchfuehrung);
			}
		    }

		    // Bei geplanten Ernährungen als
		    // Bedarfsmassnahme Text vorschreiben
		    if (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && //
			    MassnahmeArt.ERNAEHRUNG.equals(pDurchfuehrung.getMassnahme().getMassnahmenArt()) && //
			    MassnahmenTerminTyp.BEI_BEDARF.equals(termin.getTyp())) {
			Validation.checkNotNull(pDurchfuehrung, "MSDU_BESONDERHEIT");
		    }

		    if (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchfuehrung.getStatus()) && //
			    MassnahmeArt.LAGERUNG.equals(pDurchfuehrung.getMassnahme().getMassnahmenArt())) {
			Validation.checkNotNull(pDurchfuehrung, "MSDU_BESONDERHEIT");
		    }
		}

		// Validierung der Ausscheidungen
		validateAuscheidung(pDurchfuehrung, massnahme, Application.getInstance().getDanConnection());

		// Validierung der Miktionen
		validateMiktion(pDurchfuehrung, massnahme, Application.getInstance().getDanConnection());
	    }
	});

	return table;
    }
	
	/**
	 * A Bemerkung bit set in which every flag is false counts the same as no input.
	 */
	public boolean hasMiktionsEingabe() {
		
		DanBit lBit = (DanBit)getValue("MSDU_MIKT_BEMERK");
		
		if (getValue("MSDU_MIKT_VORLAGE") == null && getValue("MSDU_MIKT_MENGE") == null && 
			getValue("MSDU_MIKT_UNTERST") == null && (lBit == null || lBit.isAllValue(false))) {
						
			return false;
		}

		return true;
	}
		
	private void checkRechte() throws Exception {
		
		Massnahme massnahme = getMassnahme();
		MassnahmeArt massnahmeArt = (MassnahmeArt)getMassnahmenArt();
		
		// When the entry has no kind of its own, the kind is taken from the Massnahme and the
		// Massnahme is reloaded if it lacks one. Only the Massnahme is passed on, and the overload
		// below works out the kind again.
		if (massnahmeArt == null && massnahme != null) {
			massnahmeArt = getMassnahme().getMassnahmenArt();
			if (massnahmeArt == null) {
				massnahme = (Massnahme)BusinessObjectUtil.getBusinessObject(
						massnahme.getId(), Massnahme.class);
				massnahmeArt = massnahme.getMassnahmenArt();
			}
		}
		
		checkRechte(massnahme);
	}
	
	private void checkRechte(Massnahme pMassnahme) throws Exception {
		
		MassnahmeArt lMassnahmeArt = null;
		
		if (pMassnahme != null && pMassnahme.getMassnahmenArt() != null) {
			lMassnahmeArt = pMassnahme.getMassnahmenArt();
		} else {
			lMassnahmeArt = getMassnahmenArt();
		}
        
        // Entries for the group resident need the group right. For all other residents, the right
        // check is skipped when the entry belongs to a group execution.
        Long gruppenBewohnerId = (Long)Application.getInstance().getDanConnection().getCurrentMandant().getGruppenBewohner().getId(); 

        if (this.getBewohner().getId().equals(gruppenBewohnerId)){
            if (!Application.hasModifyRights(lMassnahmeArt.getRechtGruppenDurchfuehrung())){
            throw new DanRowValidationException(77, (BusinessObject)this, lMassnahmeArt.getRechtGruppenDurchfuehrung().getDisplayText());
        }
        } else {
        	if (getGruppenDurchfuehrung() == null && !Application.hasModifyRights(lMassnahmeArt.getRechtDurchfuehrung(pMassnahme, true))){
	        	String lDisplayText = MassnahmeArt.getDisplayTextZusatzquali(lMassnahmeArt.getRechtDurchfuehrung(pMassnahme, true),lMassnahmeArt);
	        	
		        throw new DanRowValidationException(77, (BusinessObject)this, lDisplayText);
	        }
        }        
	}

	/**
	 * The vital-sign kinds need an extra right on top of the normal execution right. Each failure
	 * shows its error through the controller and returns false instead of throwing.
	 */
	public boolean checkErledigungsRecht(BasicController pController){
		MassnahmeArt lMassArt = (MassnahmeArt)getMassnahmenArtMitMassnahme();
		
		DanUserAuthorization lRechtDurchfuehrung = lMassArt.getRechtDurchfuehrung(getMassnahme(), true);
		
		if ((MassnahmeArt.T_VITALWERTE.equals(lMassArt) && !Application.hasModifyRights(Vitalwert.getRechteErledigung())) ||
				(MassnahmeArt.VITALWERTERFASSUNG.equals(lMassArt) && !Application.hasModifyRights(Vitalwert.getRechteVitalwerte()))){
		
			pController.findAndShowErrorMessage(new DanRowValidationException(77, (BusinessObject)this, lRechtDurchfuehrung.getDisplayText()));
			return false;
		}
		
		if (Application.hasModifyRights(lRechtDurchfuehrung)){
			return true;
		}

		String lDisplayText = MassnahmeArt.getDisplayTextZusatzquali(lRechtDurchfuehrung,lMassArt);
				
		pController.findAndShowErrorMessage(new DanRowValidationException(77, (BusinessObject)this, lDisplayText));		
		return false;
	}
	
	/**
	 * Each entry is checked through a clone so the real objects keep their stored time. Entries
	 * that are not group work are checked with the current clock time rather than the time they
	 * already hold. Passing true for "not carried out" means only the time window and the Termin
	 * range can reject an entry.
	 */
	public static void isInErlaubtemZeitraum(ArrayList <MassnahmenDurchfuehrung> pDurchfuehrungen, DanConnection pDanConnection) throws Exception {
				
		for (MassnahmenDurchfuehrung lDurchf : pDurchfuehrungen) {
			MassnahmenDurchfuehrung durchfClone = (MassnahmenDurchfuehrung)lDurchf.clone();
			if (!lDurchf.isGruppenarbeit(pDanConnection)) {
				Uhr.checkGetTimeDanRed();
				durchfClone.setErledigtAmUm(pDanConnection, Uhr.getTime());
			}

			durchfClone.isInErlaubtemZeitraum(durchfClone.getErledigtAmUm(), true, pDanConnection);
		}
	}
	
	public boolean isInErlaubtemZeitraum(DanDate pSchichtDatum, boolean pNichtDurchgefuehrt, DanConnection pDanConnection) throws Exception {
		return isInErlaubtemZeitraum(pSchichtDatum, pNichtDurchgefuehrt, null, pDanConnection);
	}
    
    /**
     * Checks a completion time against the allowed window. For these Bedarf kinds, and when there
     * is no Bedarf kind at all, the time must lie between now minus the maximum hours and now. For
     * every other kind, the only rule is that the time must not lie after now. Returns true when
     * valid and throws otherwise; it never returns false itself.
     */
    public boolean isInErlaubtemZeitraum(DanDate pSchichtDatum, boolean pNichtDurchgefuehrt, TransactionParameter pTransactionParameter, DanConnection pDanConnection) throws Exception {
		DanDate lReferenzZeit = Uhr.getTimeDanRed(pTransactionParameter);
		
		TBedarfsmassnahme tBedarfsmassnahme = getTBedarfsmassnahme();
		if (tBedarfsmassnahme == null || 
                tBedarfsmassnahme == TBedarfsmassnahme.ZUSAETZ_ANREICHUNG ||
                tBedarfsmassnahme == TBedarfsmassnahme.SCHMERZ_LOKAL ||
                tBedarfsmassnahme == TBedarfsmassnahme.TOILETTENGANG ||
                tBedarfsmassnahme == TBedarfsmassnahme.FLUESSIGKEIT) {
			DanDate lStart = lReferenzZeit.clone();
			DanDate lFinish = lStart.clone();			
			int maxErledigtStunden = getMaxErledigtStunden(pDanConnection, getMassnahmenArt(), getTBedarfsmassnahme());
			lStart.decrementHours(maxErledigtStunden);	
    		
    		// The null check comes after the window is computed but before any comparison, so a
    		// missing time is reported as a field error on MSDU_ERLEDIGT_UM.
    		if (pSchichtDatum == null){
    			throw new DanFieldValidationException(1, "MSDU_ERLEDIGT_UM", this);
    		}

    		// Abgleich nur auf Minuten, nicht auf Sekunden
    		
    		if (pSchichtDatum.compareToMitHourMinute(lStart) >= 0 && pSchichtDatum.compareToMitHourMinute(lFinish) <= 0){
				return isMassnahmeGueltig(pDanConnection, pSchichtDatum, pNichtDurchgefuehrt);
    		} else if (pSchichtDatum.isGreaterThan(lFinish)){
				throw new DanRowValidationException(82, this);
    		} else if (lStart.isGreaterThan(pSchichtDatum)){
				// Outside touch mode, a time older than the window is not rejected here; it only
				// has to lie within the validity of the Massnahme.
				if (!DanProgram.getActivatedProgram().isTouchMode()){
					return isMassnahmeGueltig(pDanConnection, pSchichtDatum, pNichtDurchgefuehrt);
				}
				
				// Message 81 is used only when the window is no wider than the general default and
				// the ambulant program or app server is not active. In every other case the text
				// names the actual number of hours.
				if (maxErledigtStunden <= getMaxErledigtStunden() && !DanAmbulant.isProgramOrAppServerActive()){
					throw new DanRowValidationException(81, this);
				} else {
    				String lError = iResources.getString("dialog.error.datum.max");    	
    				lError = lError.replace("<h>", String.valueOf(maxErledigtStunden));

					throw new DanValidationException(lError);
				}
			} else {
				String lError = iResources.getString("dialog.error.datum.periode");
				lError = lError.replace("<VON>", lStart.toDateHourMinuteString());
				lError = lError.replace("<BIS>", lFinish.toDateHourMinuteString());
				
				throw new DanValidationException(lError);				
    		}
		} else if (pSchichtDatum != null && pSchichtDatum.isGreaterThan(lReferenzZeit)){
			throw new DanRowValidationException(82, this);
		}
		else {
			return true;
		}
	}

	/**
	 * First checks the time against the validity of the Massnahme, which includes the time of day.
	 * If a Termin is present, the check then uses the Termin's dates, compared by day only. A
	 * missing Massnahme always counts as valid.
	 */
	private boolean isMassnahmeGueltig(DanConnection pDanConnection, DanDate pSchichtDatum, boolean pNichtDurchgefuehrt)
			throws Exception {
		if (getMassnahme() != null) {
			// Massnahme nachladen, falls die Gueltigkeit noch nicht geladen ist
			if (getMassnahme().getGueltigVon() == null) {
				setMassnahme((Massnahme) pDanConnection.getStammdatenQuery()
						.getBusinessObject(getMassnahme().getId(), Massnahme.class));
			}

			DanDate lStart = getMassnahme().getGueltigVonMitZeit();
			DanDate lFinish = getMassnahme().getGueltigBisMitZeit();

			if (pSchichtDatum.compareToMitHourMinute(lStart) >= 0 && pSchichtDatum.compareToMitHourMinute(lFinish) <= 0) {
				if (getMassnahmenTermin() == null) {
					return true;
				}

				if (getMassnahmenTermin().getGueltigVon() == null) {
					setMassnahmenTermin((MassnahmenTermin) pDanConnection.getStammdatenQuery()
							.getBusinessObject(getMassnahmenTermin().getId(), MassnahmenTermin.class));
				}

				lStart = getMassnahmenTermin().getGueltigVon();

				// A Termin with no end date keeps the end of the Massnahme as its upper bound.
				if (getMassnahmenTermin().getGueltigBis() != null) {
					lFinish = getMassnahmenTermin().getGueltigBis();
				}
				if (pSchichtDatum.compareToOhneZeit(lStart) < 0
						|| pSchichtDatum.compareToOhneZeit(lFinish) > 0) {
					String lError = iResources.getString("dialog.error.datum.termin");

					lError = lError.replace("<VON>", lStart.toString());
					lError = lError.replace("<BIS>", lFinish.toString());

					throw new DanValidationException(lError);
				}

				return true;
			} else {
				// An entry marked as not carried out may lie outside the validity of the
				// Massnahme.
				if (pNichtDurchgefuehrt) {
					return true;
				}

				String lError = iResources.getString("dialog.error.datum.massnahme.erledigung");

				lError = lError.replace("<VON>", lStart.toDateHourMinuteString());
				lError = lError.replace("<BIS>", lFinish.toDateHourMinuteString());

				throw new DanValidationException(lError);
			}
		}

		return true;
	}
    
	public static int getMaxErledigtStunden(MassnahmeArt pMassnahmenArt)throws Exception{
    	return getMaxErledigtStunden(pMassnahmenArt, null);
    }
	
	/**
	 * This overload builds both Frist objects from the application's connection on every call.
	 */
	public static int getMaxErledigtStunden(MassnahmeArt pMassnahmenArt, TBedarfsmassnahme pBedarfsMassnahme)throws Exception{
		return getMaxStunden(Application.getDanConnectionWhenInstance(), getMaxErledigtStunden(), 
							(int)new GestaltungDesTagesFrist(Application.getDanConnectionWhenInstance()).getFrist(),
							(int)new ComoHilfeZurGestaltungDesTagesFrist(Application.getDanConnectionWhenInstance()).getFrist(),
							pMassnahmenArt, pBedarfsMassnahme);
	}	
	
	public static int getMaxErledigtStunden(DanConnection pDanConnection, MassnahmeArt pMassnahmenArt, TBedarfsmassnahme pBedarfsMassnahme)throws Exception{
		return getMaxStunden(pDanConnection, getMaxErledigtStunden(), 
							(int)new GestaltungDesTagesFrist(pDanConnection).getFrist(),
							(int)new ComoHilfeZurGestaltungDesTagesFrist(pDanConnection).getFrist(),
							pMassnahmenArt, pBedarfsMassnahme);
	}
	
	/**
	 * Picks the allowed number of hours by Massnahme kind. Fluid intake gets its own limit only
	 * when the kind is T_ERNAEHRUNG together with FLUESSIGKEIT; FLUESSIGKEIT under any other kind
	 * falls back to the default. The two Frist values are passed in even for kinds that do not use
	 * them.
	 */
	public static int getMaxStunden(DanConnection pDanConnection, int pDefault, int pGestaltungDesTagesFrist, int pComoHilfeZurGestaltungDesTagesFrist, MassnahmeArt pMassnahmenArt, TBedarfsmassnahme pBedarfsMassnahme) throws Exception{
		if (MassnahmeArt.ANGEBOT.equals(pMassnahmenArt) || 
		    MassnahmeArt.T_ANGEBOT.equals(pMassnahmenArt) || 
		    MassnahmeArt.ANGEBOT_ZUSAETZLICH.equals(pMassnahmenArt) || 
		    MassnahmeArt.T_ANGEBOT_ZUSAETZLICH.equals(pMassnahmenArt)){
			return pDanConnection.getCurrentMandant().getMaxStundenErledigungAngebot().intValue();
		} else if (MassnahmeArt.THERAPIE.equals(pMassnahmenArt) || 
				MassnahmeArt.T_THERAPIE.equals(pMassnahmenArt)){
			return pDanConnection.getCurrentMandant().getMaxStundenErledigungTherapie().intValue();
		} else if (MassnahmeArt.T_GESTALTUNG_DES_TAGES.equals(pMassnahmenArt)){
			return pGestaltungDesTagesFrist;
		} 
        else  if (MassnahmeArt.T_COMO_HILFE_ZUR_GESTALTUNG.equals(pMassnahmenArt)){
			return pComoHilfeZurGestaltungDesTagesFrist;
		}
        else if (MassnahmeArt.STURZPROTOKOLL.equals(pMassnahmenArt)){
            // praktisch unbegrenzt
            return 999999999;
        }
        else if (MassnahmeArt.T_ERNAEHRUNG.equals(pMassnahmenArt) && pBedarfsMassnahme != null && pBedarfsMassnahme.equals(TBedarfsmassnahme.FLUESSIGKEIT)){
            return pDanConnection.getCurrentMandant().getMaxStundenErledigungFluessigkeit().intValue();
        }
		else {
			return pDefault;
		}
	}
	
	public static boolean bearbeiteteDurchfuehrungExists(MassnahmenTermin termin) throws Exception {		
		return bearbeiteteDurchfuehrungExists(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MSTE_ID", termin.getId()));
	}
	
	public static boolean bearbeiteteDurchfuehrungExists(Massnahme massnahme) throws Exception {
		return bearbeiteteDurchfuehrungExists(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", massnahme.getId()));
	}
    
    public static boolean isGespeicherteDurchfuehrungExists(Massnahme pMassnahme) throws Exception {
		String whereClause = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", pMassnahme);
        return Validation.rowExists("MASS_DURCHFUEHRUNG", whereClause);
    }

    public static Long wieVielGruppenDurchfuehrungExists(Massnahme massnahme) throws Exception {
        String where = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", massnahme.getId()) + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_PERSCLIENT_ID", Application.getInstance().getDanConnection().getCurrentMandant().getGruppenBewohner());
		return wieVielDurchfuehrungExists(where);
	}

	public static Long wieVielDurchfuehrungExists(Massnahme massnahme) throws Exception {
        String where = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", massnahme.getId()); 
		return wieVielDurchfuehrungExists(where);
	}
    
	private static boolean bearbeiteteDurchfuehrungExists(String pWhere) throws Exception {
		String whereClause = pWhere + " AND " + getWhereBearbeiteteDurchfuehrung();
        return Validation.rowExists("MASS_DURCHFUEHRUNG", whereClause);
    }
	 	
	public static boolean bearbeiteteDurchfuehrungExistsTouch(Massnahme massnahme) throws Exception {
		String whereClause = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", massnahme) + " AND " + getWhereBearbeiteteDurchfuehrungTouch();		
        return Validation.rowExists("MASS_DURCHFUEHRUNG", whereClause);
    }

	/**
	 * Counts as edited when the entry is done or not carried out, or when the offline-lock
	 * subselect matches. That subselect is joined with OR, which is why the whole expression sits
	 * in parentheses. Cancelled entries are not excluded here.
	 */
	private static String getWhereBearbeiteteDurchfuehrung() {		
		return "( MSDU_STATUS IN " +
        	" (" + 
        		BusinessObjectUtil.getFormat().formatLong(DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag()) + ", " +
        		BusinessObjectUtil.getFormat().formatLong(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.getDatabaseTag()) +
        	" )" +
        	DanNewFrameworkReference.getInstance().getAmAbrPflBridge().getOfflineSperreSubSelectDurchfuerung(Application.getDanConnectionWhenInstance(), false, " OR ") +
			" )";			
	}
	
	/**
	 * The touch variant has no offline-lock condition but does exclude cancelled entries.
	 */
	private static String getWhereBearbeiteteDurchfuehrungTouch() {		
		return "MSDU_STATUS IN " +
        	" (" + 
        		BusinessObjectUtil.getFormat().formatLong(DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag()) + ", " +
        		BusinessObjectUtil.getFormat().formatLong(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.getDatabaseTag()) +
        	" )" + " AND " +
        	 BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE); 			
	}
    
    /**
     * Counts only first-person, non-cancelled entries that are done or not carried out. The result
     * is 0 when no row comes back.
     */
    private static Long wieVielDurchfuehrungExists(String pWhere) throws Exception{
		DanResultSet danResultSet = null;

			String queryString = " SELECT " +" COUNT(*) AS COUNT_MSDU " + 
				                 " FROM MASS_DURCHFUEHRUNG WHERE " + 
					             pWhere +
			                    " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) +
			                    " AND " + "MSDU_ERSTE_PPERSON_MSDU_ID" + " IS NULL " + 
//			                    nur bearbeitete dazuzaehlen!
			                    " AND " + "MSDU_STATUS" + " IN " + 
			                        " (" + 
			                        	BusinessObjectUtil.getFormat().formatLong(DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag()) + ", " +
			                        	BusinessObjectUtil.getFormat().formatLong(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.getDatabaseTag()) +
			                        " ) ";						

			danResultSet = Application.getInstance().getDanConnection().executeQuery(queryString);
						
			if (danResultSet.next()){
				return danResultSet.getLongNotNull("COUNT_MSDU");
			} 

		return Long.valueOf(0);			
	}
    
    /**
     * Counts every entry of the Massnahme that matches the offline-lock subselect, whatever its
     * status.
     */
    public static Long wieVielDurchfuehrungAufMobilemGeraet(Massnahme pMassnahme) throws Exception{
		DanResultSet danResultSet = null;

        String where = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", pMassnahme.getId()); 

    	String queryString = " SELECT " +" COUNT(*) AS COUNT_MSDU " + 
					         " FROM MASS_DURCHFUEHRUNG WHERE " + where + 
                             DanNewFrameworkReference.getInstance().getAmAbrPflBridge().getOfflineSperreSubSelectDurchfuerung(Application.getDanConnectionWhenInstance(), false, " AND ");

			danResultSet = Application.getInstance().getDanConnection().executeQuery(queryString);
						
			if (danResultSet.next()){
				return danResultSet.getLongNotNull("COUNT_MSDU");
			} 

		return Long.valueOf(0);
	}

    
	public static DanDate getLetzteDurchfuehrungDatum(MassnahmenTermin termin) throws Exception {		
		return getLetzteDurchfuehrungDatum(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MSTE_ID", termin.getId()));
	}
	
	public static DanDate getLetzteDurchfuehrungDatum(Massnahme massnahme) throws Exception {
		return getLetzteDurchfuehrungDatum(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", massnahme.getId()));
	}
	
    /**
     * Returns the latest completion time up to the end of the cutoff day, counting only entries
     * that are done and not cancelled, or null if there is none. Only one row is read, which is
     * why the query sorts in descending order.
     */
    public static DanDate getLetzteDurchfuehrungDatum(ArrayList <Massnahme> pMassnahmeList, DanDate pStichtag, DanConnection pDanConnection) throws Exception {		
		DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();
		String lWhere = lFormatter.formatWhereInLong("MSDU_MASS_ID", pMassnahmeList) 
						+ " AND " + "MSDU_ERLEDIGT_UM" + " <= " + lFormatter.formatTimestamp(pStichtag.getEndOfDay())
						+ " AND " + lFormatter.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE)
						+ " AND " + lFormatter.formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT);

		QueryDefinition lQuery = new QueryDefinition(MassnahmenDurchfuehrung.class);

		lQuery.addWantedColumn("MSDU_ERLEDIGT_UM");
		lQuery.setWhereClause(lWhere);
		lQuery.setMaxRowReading(1);
		lQuery.setOrderByClause(" ORDER BY " + "MSDU_ERLEDIGT_UM" + " DESC ");
		
		ArrayList <MassnahmenDurchfuehrung> lResult = lQuery.executeQuery(pDanConnection);

		if (DanUtil.isEmpty(lResult)) {
			return null;
		} else {
			return lResult.get(0).getErledigtAmUm();
		}
	}	
    
	/**
	 * Uses the planned time when no completion time is set. MAX over no rows still yields one row,
	 * so the value read from it may be empty.
	 */
	private static DanDate getLetzteDurchfuehrungDatum(String pWhere) throws Exception {

			DanResultSet danResultSet = null;

			String queryString = " SELECT " + 
							     " MAX ( "+
							         BusinessObjectUtil.getFormat().ersatzwertFallsNull("MSDU_ERLEDIGT_UM", "MSDU_GEPLANT_UM") +
							     " ) " + 
			 					 " AS " + "MSDU_ERLEDIGT_UM" +
			                     " FROM " + "MASS_DURCHFUEHRUNG" +
						         " WHERE " + pWhere + 
						         " AND " + getWhereBearbeiteteDurchfuehrung() +
			                     " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE);						

			danResultSet = Application.getInstance().getDanConnection().executeQuery(queryString);
						
			if (danResultSet.next()){				
				return danResultSet.getDatetimeNotNull("MSDU_ERLEDIGT_UM");
			} 
		return null;
	}	
   /**
    * alle nicht stornierten, geplanten Durchführungen zu einer Maßnahme, deren geplante Ausführung nach einem
    * übergebenen Zeitpunkt liegt
    */
   public static ArrayList<MassnahmenDurchfuehrung> queryDurchfuehrungenGeplantNach(Massnahme pMassnahme, DanDate pNewBis)
         throws Exception
   {
      QueryDefinition lQD = new QueryDefinition(MassnahmenDurchfuehrung.class);
      lQD.addJoinQuery("MSDU_BERI_ID", new QueryDefinition(Bericht.class));
      DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
      // getNextMinute makes the lower bound start one minute after pNewBis, so a plan at exactly
      // pNewBis is not returned. For example, pNewBis 10:00 matches from 10:01 on. The null upper
      // bound leaves the range open-ended.
      String lWhere = lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) + " AND "
            + lFormat.formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.GEPLANT.getDatabaseTag()) + " AND "
            + lFormat.formatWhereDateTimeBetween("MSDU_GEPLANT_UM", pNewBis.getNextMinute(), null, true, true) + " AND "
            + lFormat.formatWhereLong("MSDU_MASS_ID", pMassnahme);
      lQD.setWhereClause(lWhere);
      // merge2TePflegeperson is applied to the raw query result before it is returned.
      return merge2TePflegeperson(lQD.executeQuery());
   }

   /**
    * letzte erledigte Mahlzeit im Zeitraum, deren verbrauchte Menge gesetzt und nicht "keine" ist
    */
   public static MassnahmenDurchfuehrung getLetzteMahlzeit(Bewohner pBewohner, DanDate pVon, DanDate pBis)
         throws Exception
   {
      ArrayList<MassnahmeArt> lMassnahmearten = new ArrayList<MassnahmeArt>();
      // Touch installations store meals under T_ERNAEHRUNG, and others under ERNAEHRUNG. The list
      // is matched against MSDU_MASSNAHM_ART by executeQuery below.
      if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed())
      {
         lMassnahmearten.add(MassnahmeArt.T_ERNAEHRUNG);
      }
      else
      {
         lMassnahmearten.add(MassnahmeArt.ERNAEHRUNG);
      }
      QueryDefinition lQuery = new QueryDefinition(MassnahmenDurchfuehrung.class);
      QueryDefinition lErnaehrung = new QueryDefinition(Ernaehrung.class);
      lQuery.addWantedColumn("MSDU_PERSCLIENT_ID");
      lQuery.addWantedColumn("MSDU_ERLEDIGT_UM");
      lQuery.addWantedColumn("MSDU_ERNA_ID");
      lQuery.addWantedColumn("MSDU_BEDARF_MASSN");
      lErnaehrung.addWantedColumn("ERNA_STATUS");

      // The third argument is the force-inner-join flag, as in queryDurchfuehrungenFuerStorno.
      // Durchführungen without an Ernaehrung row are therefore dropped.
      lQuery.addJoinQuery(lQuery.getTableDescription().getColumn("MSDU_ERNA_ID"), lErnaehrung, true);

      lQuery.setWhereClause(
            BusinessObjectUtil.getFormat().formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner)
                  + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE)
                  + " AND " + "MSDU_ERLEDIGT_UM" + " >= " + BusinessObjectUtil.getFormat().formatTimestamp(pVon)
                  + " AND " + "MSDU_ERLEDIGT_UM" + " < " + BusinessObjectUtil.getFormat().formatTimestamp(pBis)
                  + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag())
                  + " AND " + "ERNA_STATUS" + " IS NOT NULL "
                  + " AND " + "ERNA_STATUS" + " != "
                  + BusinessObjectUtil.getFormat().formatLong(VerbrauchteMenge.KEINE.getDatabaseTag()));

      lQuery.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM DESC ");
      ArrayList<MassnahmenDurchfuehrung> lList = lQuery.executeQuery("MSDU_MASSNAHM_ART", lMassnahmearten);

      // The SQL already filters ERNA_STATUS, but the check is repeated on the loaded objects.
      // Because the rows are ordered newest first, the first match is the latest meal. If nothing
      // matches, the result is null.
      for (MassnahmenDurchfuehrung lDurchfuehrung : lList)
      {
         if (lDurchfuehrung.getErnaehrung() != null)
         {
            VerbrauchteMenge lStatus = lDurchfuehrung.getErnaehrung().getStatus();
            if ((lStatus != null) && !(lStatus.equals(VerbrauchteMenge.KEINE)))
            {
               return lDurchfuehrung;
            }
         }
      }

      return null;
   }

   public static MassnahmenDurchfuehrung queryDurchfuehrungenStuhlgangLetzter(Bewohner pBewohner, DanDate pFrom, DanDate pBis)
         throws Exception
   {
      var lList = queryDurchfuehrungenStuhlgang(pBewohner, pFrom, pBis, true);
      if(lList.size() > 0)
      {
         // With pLetzte set, the list holds at most one element, so index 0 is the single
         // remaining entry.
         return lList.get(0);
      }
      return null;
   }

   public static ArrayList<MassnahmenDurchfuehrung> queryDurchfuehrungenStuhlgangAlle(Bewohner pBewohner, DanDate pFrom, DanDate pBis)
         throws Exception
   {
      return queryDurchfuehrungenStuhlgang(pBewohner, pFrom, pBis, false);
   }

   public static ArrayList<MassnahmenDurchfuehrung> queryDurchfuehrungenStuhlgang(Bewohner pBewohner, DanDate pFrom, DanDate pBis, boolean pLetzte)
         throws Exception
   {
      ArrayList<MassnahmenDurchfuehrung> lDurchfList = queryErledigteDurchfuehrungen(pBewohner, pFrom, pBis, DanUtil.buildArrayList(MassnahmeArt.T_ERNAEHRUNG), Application.getInstance().getDanConnection());
      // Cancelled and non-bowel-movement rows are removed in memory, because
      // queryErledigteDurchfuehrungen returns all T_ERNAEHRUNG rows.
      lDurchfList = lDurchfList.stream().filter(pDurchf -> !pDurchf.isStorniert()).filter(pDurchf -> pDurchf.isStuhlgang()).collect(Collectors.toCollection(ArrayList::new));

      BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
      lComparator.addColumn(new BusinessObjectFieldsDefinition("MSDU_ERLEDIGT_UM"));
      Collections.sort(lDurchfList, lComparator);

      if (pLetzte && DanUtil.isNotEmpty(lDurchfList))
      {
         // After the sort by MSDU_ERLEDIGT_UM, only the last element is kept. The list then has at
         // most one element, and it stays empty if nothing matched.
         lDurchfList = DanUtil.buildArrayList(lDurchfList.get(lDurchfList.size() - 1));
      }

      // The resident is set on every result, so callers get it without loading it again.
      lDurchfList.stream().forEach(pDurchf -> pDurchf.setBewohner(pBewohner));
      return lDurchfList;
   }

   private boolean isStuhlgang()
   {
      DanBit lAusscheidung = getAusscheidung();
      // A bit value of 11 or above counts as bowel movement. Otherwise, only the two Stoma bag
      // types qualify.
      if (lAusscheidung != null && lAusscheidung.getBitsInteger() >= 11)
      {
         return true;
      }
      return getTBedarfsmassnahme() == TBedarfsmassnahme.STOMABEUTEL_L || getTBedarfsmassnahme() == TBedarfsmassnahme.STOMABEUTEL_W;
   }

   /**
    * Zeitpunkt der letzten bearbeiteten Durchführung zu einer Maßnahme
    */
   public static DanDate getLetzteDurchfuehrungDatumTouch(Massnahme pMassnahme) throws Exception
   {
      DanResultSet danResultSet = null;
      String queryString;

      queryString = " SELECT  MAX ( MSDU_ERLEDIGT_UM )  AS MSDU_ERLEDIGT_UM FROM MASS_DURCHFUEHRUNG WHERE "
            + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", pMassnahme) + " AND "
            + getWhereBearbeiteteDurchfuehrungTouch();

      // The MAX aggregate returns at most one row. The else branch is reached only if the result
      // set has no row at all.
      danResultSet = Application.getInstance().getDanConnection().executeQuery(queryString);

      if (danResultSet.next())
      {
         return danResultSet.getDatetimeNotNull("MSDU_ERLEDIGT_UM");
      }
      else
      {
         return null;
      }
   }

   /**
    * Ermittlung anlässlich des Stornos einer Bilanzierung
    */
   public static ArrayList queryDurchfuehrungenFuerStorno(TrinkplanBilanzierung pTrinkplan) throws Exception
   {
      return queryDurchfuehrungenFuerStorno("MSDU_TRBI_ID", pTrinkplan.getId(), pTrinkplan.getBewohner(), false);
   }

   public static ArrayList queryDurchfuehrungenFuerStorno(BESD pBESD) throws Exception
   {
      return queryDurchfuehrungenFuerStorno("MSDU_BESD_ID", pBESD.getId(), pBESD.getBewohner(), false);
   }

   /**
    * Ermittlung anlässlich des Stornos einer Vitalwerte
    */
   public static ArrayList queryDurchfuehrungenFuerStorno(Vitalwert pVitalwert) throws Exception
   {
      // Only under TulZZ2 is the Termin join forced inner, so vital-value Durchführungen without a
      // Termin are skipped there.
      if (DanProgram.TulZZ2.isActive())
      {
         return queryDurchfuehrungenFuerStorno("MSDU_VITA_ID", pVitalwert.getId(), pVitalwert.getBewohner(), true);
      }
      else
      {
         return queryDurchfuehrungenFuerStorno("MSDU_VITA_ID", pVitalwert.getId(), pVitalwert.getBewohner(), false);
      }
   }

   /**
    * Ermittlung anlässlich des Stornos einer Injektion
    */
   public static ArrayList queryDurchfuehrungenFuerStorno(Injektionen pInjektion) throws Exception
   {
      return queryDurchfuehrungenFuerStorno("MSDU_INJE_ID", pInjektion.getId(), pInjektion.getBewohner(), false);
   }

   /**
    * Ermittlung anlässlich des Stornos einer InkontinenzVersorgung
    */
   public static ArrayList queryDurchfuehrungenFuerStorno(InkontinenzVersorgung pVersorgung) throws Exception
   {
      return queryDurchfuehrungenFuerStorno("MSDU_INVS_ID", pVersorgung.getId(), pVersorgung.getBewohner(), false);
   }

   /**
    * Ermittlung anlässlich des Stornos von einem Businessobjekt
    */
   private static ArrayList queryDurchfuehrungenFuerStorno(String pFkColumnName, Long pFkId, Bewohner pBewohner, boolean pForceInnerJoin)
         throws Exception
   {
      QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
      QueryDefinition queryTermin = new QueryDefinition(MassnahmenTermin.class);
      // When pForceInnerJoin is true, Durchführungen without a MassnahmenTermin are left out.
      // Otherwise they are kept.
      query.addJoinQuery("MSDU_MSTE_ID", queryTermin, pForceInnerJoin);
      String alias = query.getTableDescription().getAlias();
      // Only rows with an empty MSDU_ERSTE_PPERSON_MSDU_ID are returned, so rows that refer to
      // another Durchführung are excluded. Planned rows are excluded as well, leaving only
      // processed ones.
      String whereClause = BusinessObjectUtil.getFormat().formatWhereLong(pFkColumnName, pFkId, alias)
            + " AND " + "MSDU_ERSTE_PPERSON_MSDU_ID" + " IS NULL "
            + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner)
            + " AND " + BusinessObjectUtil.getFormat().formatWhereNotLong("MSDU_STATUS", DurchfuehrungsStatus.GEPLANT.getDatabaseTag());
      query.setWhereClause(whereClause);
      return query.executeQuery();
   }

   /**
    * Durchführungen derselben Gruppe zum selben Termin
    */
   private static ArrayList queryDurchfuehrungenFuerGruppe(MassnahmenDurchfuehrung pDurchfuehrung) throws Exception
   {
      QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
      QueryDefinition queryTermin = new QueryDefinition(MassnahmenTermin.class);
      QueryDefinition queryMass = new QueryDefinition(Massnahme.class);
      query.addJoinQuery("MSDU_MSTE_ID", queryTermin, true);
      query.addJoinQuery("MSDU_MASS_ID", queryMass, true);
      String alias = query.getTableDescription().getAlias();
      // The group id is compared with the given Durchführung's own id. This finds the rows grouped
      // under it on the same Termin, and it includes the given row only if its own group id equals
      // its id.
      String whereClause = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_GRUPPEN_ID", pDurchfuehrung.getId(), alias)
            + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MSTE_ID", pDurchfuehrung.getMassnahmenTermin(), alias);
      query.setWhereClause(whereClause);
      return query.executeQuery();
   }

   /**
    * Liefert eine Liste von allen Erledigten Schmerzen Durchfuehrungen innerhalb das Datumraumes, danach leitet man die
    * Anzahl aller Durchfuehrungen für RIA-Statistiken nach DatumRaum
    */
   public static ArrayList querySchmerzDurchfuehrungenForRIAEinzel(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception
   {
      ArrayList<Bewohner> lBewohner = new ArrayList<Bewohner>();
      lBewohner.add(pBewohner);

      ArrayList lAlle = queryDurchfuehrungenForRIAIntern(lBewohner, pVon, pBis);
      ArrayList lSchmerzen = new ArrayList();
      DanDate lAktuellesDatum = null;
      MassnahmenDurchfuehrung lAktuelleDurchuehrung = null;
      for (int i = 0; i < lAlle.size(); i++)
      {
         MassnahmenDurchfuehrung lDurchuehrung = (MassnahmenDurchfuehrung) lAlle.get(i);
         Engel lDurchEngel = lDurchuehrung.getEngel();
         if (lDurchEngel != null)
         {
            DanDate lDatum = lDurchuehrung.getErledigtAmUm();
            // This relies on the ORDER BY in queryDurchfuehrungenForRIAIntern, where one
            // resident's rows come newest first, so rows from the same day sit next to each other.
            // The first row of each day goes into the result and carries that day's count. Later
            // rows of the same day add to that row's count. For example, three rows on one day and
            // one on the day before give two entries, incremented three times and once.
            if (lDatum.compareToOhneZeit(lAktuellesDatum) != 0)
            {
               lSchmerzen.add(lDurchuehrung);
               lDurchuehrung.incrementRIAAnzahlSchmerz();
               lAktuelleDurchuehrung = lDurchuehrung;
               lAktuellesDatum = lDatum;
            }
            else
            {
               // lAktuelleDurchuehrung is always set here, because the else branch is reached only
               // after a matching date was stored together with it.
               lAktuelleDurchuehrung.incrementRIAAnzahlSchmerz();
            }
         }
      }

      return lSchmerzen;
   }

   /**
    * liefert Durchfuehrungen für alle übergebenen Bewohner innerhalb eines Zeitraums
    *
    * @param pBewohner eine Liste von Bewohnern
    * @param pVon      Startdatum
    * @param pBis      Enddatum
    * @return Liste aller Durchführungen
    */
   public static ArrayList querySchmerzDurchfuehrungenForRIAGesamt(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis)
         throws Exception
   {
      ArrayList<MassnahmenDurchfuehrung> ergebnis = new ArrayList<MassnahmenDurchfuehrung>();
      for (Bewohner bewohner : pBewohner)
      {
         // Each resident is queried on their own, and the results are appended in the order of
         // pBewohner.
         ArrayList<Bewohner> einzelBewohnerListe = new ArrayList<Bewohner>(1);
         einzelBewohnerListe.add(bewohner);
         ergebnis.addAll(queryDurchfuehrungenForRIAIntern(einzelBewohnerListe, pVon, pBis));
      }

      return ergebnis;
   }

   private static ArrayList<MassnahmenDurchfuehrung> queryDurchfuehrungenForRIAIntern(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis)
         throws Exception
   {
      QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
      String alias = lDurchf.getTableDescription().getAlias();
      lDurchf.addWantedColumn("MSDU_ENGE_ID");
      lDurchf.addWantedColumn("MSDU_ERLEDIGT_UM");
      lDurchf.addWantedColumn("MSDU_PERSCLIENT_ID");

      StringBuffer lWhere = new StringBuffer();
      lWhere.append(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag(), alias));
      lWhere.append(" AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE, alias));

      // Only rows with MSDU_ENGE_ID set are loaded. The RIA evaluation still checks getEngel for
      // null.
      lWhere.append(" AND " + alias + "." + "MSDU_ENGE_ID" + " IS NOT NULL ");

      // A null pVon or pBis leaves that side of the time range open. The interval is half-open:
      // pVon is included and pBis is excluded.
      if (pVon != null)
      {
         lWhere.append(" AND " + alias + "." + "MSDU_ERLEDIGT_UM" + " >= "
               + BusinessObjectUtil.getFormat().formatTimestamp(pVon));
      }
      if (pBis != null)
      {
         lWhere.append(" AND " + alias + "." + "MSDU_ERLEDIGT_UM" + " < "
               + BusinessObjectUtil.getFormat().formatTimestamp(pBis));
      }

      // Touch installations filter on T_SCHMERZ, and others on SCHMERZ, both on the Durchführung
      // column.
      if (DanProgram.getActivatedProgram().getPflege().isTouchBasis())
      {
         lWhere.append(" AND " + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASSNAHM_ART", MassnahmeArt.T_SCHMERZ.getDatabaseTag(), alias));
      }
      else
      {
         lWhere.append(" AND " + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASSNAHM_ART", MassnahmeArt.SCHMERZ.getDatabaseTag(), alias));
      }
      lDurchf.setWhereClause(lWhere.toString());
      // The grouping in querySchmerzDurchfuehrungenForRIAEinzel depends on this order. Sorting by
      // resident first keeps each resident's rows together.
      lDurchf.setOrderByClause(" ORDER BY MSDU_PERSCLIENT_ID, MSDU_ERLEDIGT_UM DESC ");
      // This index name is handed to the query as the index to use for the resident and
      // completion-time lookup.
      lDurchf.setIndex("MSDU_PERS_ERL_IND");
      return merge2TePflegeperson(lDurchf.executeQuery("MSDU_PERSCLIENT_ID", pBewohner));
   }

   /**
    * alle erledigten Schmerz-Durchführungen im Zeitraum, die nicht storniert sind und bei denen das Feld MSDU_ENGE_ID
    * gefüllt ist
    */
   public static ArrayList queryDurchfuehrungenNurMitEngel(Bewohner pBewohner, DanDate pVon, DanDate pBis, DanConnection pDanConnection)
         throws Exception
   {
      QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
      QueryDefinition lEngel = new QueryDefinition(Engel.class);
      // The Engel join is forced inner, so only rows with an existing Engel are returned.
      lDurchf.addJoinQuery("MSDU_ENGE_ID", lEngel, true);
      QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
      lDurchf.addJoinQuery("MSDU_MASS_ID", lMassnahme);
      DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();

      String lWhere = lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) + " AND "
            + lFormat.formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT) + " AND "
            + lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) + " AND " + "MSDU_ERLEDIGT_UM" + " >= "
            + lFormat.formatTimestamp(pVon) + " AND " + "MSDU_ERLEDIGT_UM" + " < " + lFormat.formatTimestamp(pBis);
      if (DanProgram.getActivatedProgram().getPflege().isTouchBasis())
      {
         lWhere = lWhere + " AND " + lFormat.formatWhereLong("MSDU_MASSNAHM_ART", MassnahmeArt.T_SCHMERZ);
      }
      else
      {
         // Outside touch, the filter uses MASS_MASSNAHM_ART from the joined Massnahme rather than
         // the Durchführung column.
         lWhere = lWhere + " AND " + lFormat.formatWhereLong("MASS_MASSNAHM_ART", MassnahmeArt.SCHMERZ);
      }
      lDurchf.setWhereClause(lWhere);
      lDurchf.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM DESC ");

      return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection));
   }

   /**
    * Durchführungen für das Schmerzprotokoll, nach Erledigungszeitpunkt sortiert; die zweite Abfrage wird nur mit
    * Therapie- oder Behandlungspflegerecht ausgeführt
    *
    * @param pVon              Startdatum
    * @param pBis              Enddatum
    */
   public static ArrayList queryDurchfuehrungenFuerSchmerzprotokoll(Bewohner pBewohner, DanDate pVon, DanDate pBis, boolean pBerichtRecht,
         boolean pTherapieRecht, boolean pBehandlungspflegeRecht, ArrayList<Schmerz> pSchmerzenList, DanConnection pDanConnection)
         throws Exception
   {
      ArrayList<MassnahmenDurchfuehrung> lDurchfList = new ArrayList<MassnahmenDurchfuehrung>();
      lDurchfList.addAll(queryDurchfuehrungenFuerSchmerzprotokoll1(pBewohner, pVon, pBis, pBerichtRecht, pSchmerzenList, pDanConnection));
      // The second query runs only with therapy or treatment-care rights. Both result sets are
      // then merged and sorted together, because each query carries its own order.
      if (pTherapieRecht || pBehandlungspflegeRecht)
      {
         lDurchfList.addAll(queryDurchfuehrungenFuerSchmerzprotokoll2(pBewohner, pVon, pBis, pBerichtRecht, pTherapieRecht,
               pBehandlungspflegeRecht, pSchmerzenList, pDanConnection));
      }
      BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();

      lComparator.addColumn(new BusinessObjectFieldsDefinition("MSDU_ERLEDIGT_UM"));
      Collections.sort(lDurchfList, lComparator);

      return lDurchfList;
   }

	/**
	 * Loads completed or not-performed, non-cancelled pain executions of one resident with
	 * ERLEDIGT_UM in the half-open range [pVon, pBis), oldest first, for the pain protocol.
	 */
	private static ArrayList queryDurchfuehrungenFuerSchmerzprotokoll1(Bewohner pBewohner, DanDate pVon, DanDate pBis, boolean pBerichtRecht, ArrayList<Schmerz> pSchmerzenList,
																	  DanConnection pDanConnection) throws Exception {
		QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
		lDurchf.addWantedColumn("MSDU_ERLEDIGT_UM");
		lDurchf.addWantedColumn("MSDU_MASSNAHM_ART");
		lDurchf.addWantedColumn("MSDU_SMRZ_ID");
		lDurchf.addWantedColumn("MSDU_MSTE_ID");
		lDurchf.addWantedColumn("MSDU_STATUS");
		lDurchf.addWantedColumn("MSDU_MASS_ID");
		lDurchf.addWantedColumn("MSDU_PERSCLIENT_ID");

		QueryDefinition lEngel = new QueryDefinition(Engel.class);
		lDurchf.addJoinQuery("MSDU_ENGE_ID", lEngel);

		lDurchf.addJoinQuery("MSDU_BESD_ID", new QueryDefinition(BESD.class));


		// Report columns are joined only when the caller has the report right, so without it no
		// report data reaches the result.
		if (pBerichtRecht) {
			QueryDefinition lBericht = new QueryDefinition(Bericht.class);
			lDurchf.addJoinQuery("MSDU_BERI_ID", lBericht);
			lBericht.addWantedColumn("BERI_DATUM");
			lBericht.addWantedColumn("BERI_EREIGNISDATUM");
			lBericht.addWantedColumn("BERI_MASSNAHMEART");
			lBericht.addWantedColumn("BERI_EINTRAGUNG");
			lBericht.addWantedColumn("BERI_STORNIERT_KZ");
		}

		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		String lWhereSchmerzen;

		// With pains selected, executions without a pain link are still kept, plus those linked to
		// one of the selected pains.
		if (pSchmerzenList != null && !pSchmerzenList.isEmpty()) {
			lWhereSchmerzen = " ( " + lFormat.formatWhereLong("MSDU_SMRZ_ID", (Long) null) + " OR "
				+ lFormat.formatWhereInLong("MSDU_SMRZ_ID", pSchmerzenList) + " ) ";
		}
		else {
			// ohne ausgewählte Schmerzen nur Durchführungen ohne Schmerzverknüpfung
			lWhereSchmerzen = lFormat.formatWhereLong("MSDU_SMRZ_ID", (Long) null);
		}

		final ArrayList<DurchfuehrungsStatus> lArrayList = new ArrayList<>();
		lArrayList.add(DurchfuehrungsStatus.ERLEDIGT);
		lArrayList.add(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT);
		String lWhere = lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner)
							+ " AND "
							+ lFormat.formatWhereInLong("MSDU_STATUS", lArrayList)
							+ " AND "
							+ lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) + " AND "
							+ "MSDU_ERLEDIGT_UM" + " >= " + lFormat.formatTimestamp(pVon) + " AND "
							+ "MSDU_ERLEDIGT_UM" + " < " + lFormat.formatTimestamp(pBis) + " AND "
							+ lWhereSchmerzen;

		// Touch basis stores pain executions under T_SCHMERZ, so the filter must match the active
		// program's kind or it finds nothing.
		boolean lIsTouch = DanProgram.getActivatedProgram().getPflege().isTouchBasis();
		final MassnahmeArt lArt;
		if (lIsTouch) {
			lArt = MassnahmeArt.T_SCHMERZ;
		}
		else {
			lArt = MassnahmeArt.SCHMERZ;
		}
		lWhere += " AND " + lFormat.formatWhereLong("MSDU_MASSNAHM_ART", lArt);

		lDurchf.setWhereClause(lWhere);
		lDurchf.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM ASC ");
		return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection));
	}

	/**
	 * Loads therapy and treatment-care executions whose measure is linked to one of the selected
	 * pains, limited to the kinds the caller has rights for.
	 */
	private static ArrayList queryDurchfuehrungenFuerSchmerzprotokoll2(Bewohner pBewohner, DanDate pVon, DanDate pBis, boolean pBerichtRecht, boolean pTherapieRecht, boolean pBehandlungspflegeRecht,
																		ArrayList<Schmerz> pSchmerzenList, DanConnection pDanConnection) throws Exception {
		// Without selected pains no execution can match the EXISTS condition, so an empty list is
		// returned without touching the database.
		if (pSchmerzenList == null || pSchmerzenList.isEmpty()) {
			return new ArrayList();
		}
		else {
			QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
			lDurchf.addWantedColumn("MSDU_ERLEDIGT_UM");
			lDurchf.addWantedColumn("MSDU_ORIG_GEPLANT");
			lDurchf.addWantedColumn("MSDU_GEPLANT_UM");
			lDurchf.addWantedColumn("MSDU_MASSNAHM_ART");
			lDurchf.addWantedColumn("MSDU_SMRZ_ID");
			lDurchf.addWantedColumn("MSDU_STATUS");
			lDurchf.addWantedColumn("MSDU_STORNIERT_KZ");
			lDurchf.addWantedColumn("MSDU_TAGESZEIT");
			lDurchf.addWantedColumn("MSDU_GRUPPEN_ID");
			lDurchf.addWantedColumn("MSDU_MSTE_ID");

			QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
			lDurchf.addJoinQuery("MSDU_MASS_ID", lMassnahme);
			lMassnahme.addWantedColumn("MASS_PFLEGE_MASSN");
			lMassnahme.addWantedColumn("MASS_MASSNAHM_ART");


			if (pBerichtRecht) {
				QueryDefinition lBericht = new QueryDefinition(Bericht.class);
				lDurchf.addJoinQuery("MSDU_BERI_ID", lBericht);
				lBericht.addWantedColumn("BERI_DATUM");
				lBericht.addWantedColumn("BERI_EREIGNISDATUM");
				lBericht.addWantedColumn("BERI_MASSNAHMEART");
				lBericht.addWantedColumn("BERI_EINTRAGUNG");
				lBericht.addWantedColumn("BERI_STORNIERT_KZ");
			}
			final ArrayList<DurchfuehrungsStatus> lStatusList = new ArrayList<>();
			lStatusList.add(DurchfuehrungsStatus.ERLEDIGT);
			lStatusList.add(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT);
			DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
			String lWhere = lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner)
								+ " AND "
								+ lFormat.formatWhereInLong("MSDU_STATUS", lStatusList)
								+ " AND "
								+ lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) + " AND "
								+ "MSDU_ERLEDIGT_UM" + " >= " + lFormat.formatTimestamp(pVon) + " AND "
								+ "MSDU_ERLEDIGT_UM" + " < " + lFormat.formatTimestamp(pBis);
			boolean lIsTouch = DanProgram.getActivatedProgram().getPflege().isTouchBasis();
			// Each right adds its kind separately; touch basis uses the T_ variants, matching how
			// those executions are stored.
			ArrayList<MassnahmeArt> lList = new ArrayList<>();
			if (lIsTouch) {
				if (pTherapieRecht) {
					lList.add(MassnahmeArt.T_THERAPIE);
				}
				if (pBehandlungspflegeRecht) {
					lList.add(MassnahmeArt.T_BEHANDLUNGSPFLEGE);
				}
			}
			else {
				if (pTherapieRecht) {
					lList.add(MassnahmeArt.THERAPIE);
				}
				if (pBehandlungspflegeRecht) {
					lList.add(MassnahmeArt.BEHANDLUNGSPFLEGE);
				}
			}
			// Unterabfrage, ob die Maßnahme der Durchführung mit einem der ausgewählten Schmerzen verknüpft ist.
			lWhere += " AND " + lFormat.formatWhereInLong("MSDU_MASSNAHM_ART", lList) + " AND "
				+ " EXISTS "
				+ " ( "
				+ " SELECT " + "1" + " FROM " + "ZUO_MASS_SMRZ" + " WHERE " + "ZMAS_MASS_ID" + " = " + "MSDU_MASS_ID" + " AND "
				+ lFormat.formatWhereInLong("ZMAS_SMRZ_ID", pSchmerzenList)
				+ " ) ";

			lDurchf.setWhereClause(lWhere);
			lDurchf.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM ASC ");
			return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection));
		}
	}

	/**
	 * Unlike the pain protocol, only ERLEDIGT executions are read here; not-performed ones are
	 * left out.
	 */
	public static ArrayList queryDurchfuehrungenFuerBeatmungsprotokoll(Bewohner pBewohner, DanDate pVon, DanDate pBis, ArrayList<MassnahmeArt> pMassnahmeArtList, DanConnection pDanConnection) throws Exception {
		QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
		lDurchf.addWantedColumn("MSDU_ERLEDIGT_UM");
		lDurchf.addWantedColumn("MSDU_ORIG_GEPLANT");
		lDurchf.addWantedColumn("MSDU_GEPLANT_UM");
		lDurchf.addWantedColumn("MSDU_MASSNAHM_ART");
		lDurchf.addWantedColumn("MSDU_SMRZ_ID");
		lDurchf.addWantedColumn("MSDU_STATUS");
		lDurchf.addWantedColumn("MSDU_STORNIERT_KZ");
		lDurchf.addWantedColumn("MSDU_TAGESZEIT");
		lDurchf.addWantedColumn("MSDU_GRUPPEN_ID");
		lDurchf.addWantedColumn("MSDU_MSTE_ID");
		lDurchf.addWantedColumn("MSDU_ERSTE_PPERSON_MSDU_ID");

		QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
		lDurchf.addJoinQuery("MSDU_MASS_ID", lMassnahme);
		lMassnahme.addWantedColumn("MASS_PFLEGE_MASSN");

		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		String lWhere = lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner)
							+ " AND "
							+ lFormat.formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT)
							+ " AND "
							+ lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) + " AND "
							+ "MSDU_ERLEDIGT_UM" + " >= " + lFormat.formatTimestamp(pVon) + " AND "
							+ "MSDU_ERLEDIGT_UM" + " < " + lFormat.formatTimestamp(pBis) + " AND "
							+ lFormat.formatWhereInLong("MSDU_MASSNAHM_ART", pMassnahmeArtList);
		lDurchf.setWhereClause(lWhere);
		lDurchf.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM ASC ");
		return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection));
	}

	/**
	 * Returns an execution filled for display or editing, either from a stub without id or by
	 * loading the stored row.
	 */
	public static MassnahmenDurchfuehrung getDurchfuehrungZZ2(MassnahmenDurchfuehrung pDurchfuehrung) throws Exception {
		// Without id, measure and appointment there is nothing to load, so the argument comes back
		// unchanged.
		if (pDurchfuehrung.getId() == null && pDurchfuehrung.getMassnahme() == null
			&& pDurchfuehrung.getMassnahmenTermin() == null) {
			return pDurchfuehrung;
		}
		MassnahmenDurchfuehrung lDurchfuehrung;
		if (pDurchfuehrung.getId() == null) {
			// Durchführungsstub mit MassnahmeTerminId im binding
			lDurchfuehrung = pDurchfuehrung;
			// The stub carries only the appointment id; the appointment is reloaded with its
			// incontinence and positioning data.
			MassnahmenTermin termin = MassnahmenTermin.getTerminMitInkontinenzUndLagerung(pDurchfuehrung.getMassnahmenTermin());
			lDurchfuehrung.setMassnahmenTermin(termin);
			// If no appointment is found, measure and resident stay as they were on the stub.
			if (termin != null) {
				Massnahme massnahme = termin.getMassnahme();
				lDurchfuehrung.setMassnahme(massnahme);
				// Bewohner kommt von der Massnahme, ohne Bewohner an der Massnahme ist es der Gruppenbewohner des Mandanten
				if (massnahme != null) {
					if (massnahme.getBewohner() == null) {
						lDurchfuehrung.setBewohner(Application.getInstance().getDanConnection().getCurrentMandant().getGruppenBewohner());
					}
					else {
						lDurchfuehrung.setBewohner(massnahme.getBewohner());
					}
				}
			}
		}
		else {
			QueryDefinition queryDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
			QueryDefinition queryTermin = new QueryDefinition(MassnahmenTermin.class);
			QueryDefinition queryMassnahme = new QueryDefinition(Massnahme.class);
			queryDurchf.addJoinQuery("MSDU_MSTE_ID", queryTermin);
			queryDurchf.addJoinQuery("MSDU_MASS_ID", queryMassnahme);
			// außer beim Gruppenbewohner die Details von Termin und Durchführung mitladen
			if (pDurchfuehrung.getBewohner() == null
					|| !pDurchfuehrung.getBewohner().getId().equals(Application.getInstance().getDanConnection().getCurrentMandant().getGruppenBewohner().getId())) {
				QueryDefinition queryTerminInkontinenzArtikel = new QueryDefinition(Inkontinenzartikel.class);
				QueryDefinition queryTerminLagerung = new QueryDefinition(Lagerung.class);
				QueryDefinition queryVitalwert = new QueryDefinition(Vitalwert.class);
				QueryDefinition queryTrinkplan = new QueryDefinition(TrinkplanBilanzierung.class);
				QueryDefinition queryTrinkplanGetraenk = new QueryDefinition(Getraenk.class);
				QueryDefinition queryErnaehrung = new QueryDefinition(Ernaehrung.class);
				QueryDefinition lAevo = new QueryDefinition(AerztlicheVerordnung.class);
				QueryDefinition lClfe = new QueryDefinition(BewohnerFreiheitsentzug.class);

				queryTermin.addJoinQuery("MSTE_INAR_ID", queryTerminInkontinenzArtikel);
				queryTermin.addJoinQuery("MSTE_LAGE_ID", queryTerminLagerung);

				queryDurchf.addJoinQuery("MSDU_VITA_ID", queryVitalwert);
				queryDurchf.addJoinQuery("MSDU_TRBI_ID", queryTrinkplan);
				queryTrinkplan.addJoinQuery("TRBI_GETR_ID", queryTrinkplanGetraenk);
				queryDurchf.addJoinQuery("MSDU_ERNA_ID", queryErnaehrung);
				queryTermin.addJoinQuery("MSTE_AEVO_ID", lAevo);
				queryTermin.addJoinQuery("MSTE_CLFE_ID", lClfe);

			}
			queryDurchf.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_ID", pDurchfuehrung.getId()));
			ArrayList lList = queryDurchf.executeQuery();
			// A missing row raises DanRowValidationException with code 2 rather than returning
			// null.
			if (lList.isEmpty()) {
				throw new DanRowValidationException(2, pDurchfuehrung);
			}
			lDurchfuehrung = (MassnahmenDurchfuehrung) lList.get(0);
		}
		// The incontinence care is reloaded with its article whenever the execution points to a
		// stored one.
		if (lDurchfuehrung.getInkontinenzVersorgung() != null && lDurchfuehrung.getInkontinenzVersorgung().getId() != null) {
			InkontinenzVersorgung lVersorg = InkontinenzVersorgung.getInkontinenzVersorgungMitArtikel(lDurchfuehrung.getInkontinenzVersorgung().getId());
			lDurchfuehrung.setInkontinenzVersorgung(lVersorg);
		}
		// Counts from the passed execution are carried over to the returned one; in the stub path
		// both are the same object.
		lDurchfuehrung.copyInformationenAnzahlen(pDurchfuehrung);
		return lDurchfuehrung;
	}

	/**
	 * Loads one execution with all details the touch view shows; a stub without id is returned as
	 * it is.
	 */
	public static MassnahmenDurchfuehrung getDurchfuehrungTouch(MassnahmenDurchfuehrung pDurchfuehrung) throws Exception {
		if (pDurchfuehrung.getId() == null) {
			return pDurchfuehrung;
		}
		QueryDefinition queryDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
		QueryDefinition queryTermin = new QueryDefinition(MassnahmenTermin.class);
		QueryDefinition queryMassnahme = new QueryDefinition(Massnahme.class);
		QueryDefinition queryVitalwert = new QueryDefinition(Vitalwert.class);
		QueryDefinition queryErnaehrung = new QueryDefinition(Ernaehrung.class);
		QueryDefinition queryInkontinenzVersorgung = new QueryDefinition(InkontinenzVersorgung.class);
		QueryDefinition queryInkontinenzArtikel = new QueryDefinition(Inkontinenzartikel.class);
		QueryDefinition queryTerminLagerung = new QueryDefinition(Lagerung.class);
		QueryDefinition queryTrinkplan = new QueryDefinition(TrinkplanBilanzierung.class);
		QueryDefinition queryTrinkplanGetraenk = new QueryDefinition(Getraenk.class);
		QueryDefinition queryInjektionen = new QueryDefinition(Injektionen.class);
		QueryDefinition queryBESD = new QueryDefinition(BESD.class);
		queryDurchf.addJoinQuery("MSDU_MSTE_ID", queryTermin);
		queryTermin.addJoinQuery("MSTE_LAGE_ID", queryTerminLagerung);
		queryDurchf.addJoinQuery("MSDU_MASS_ID", queryMassnahme);
		queryDurchf.addJoinQuery("MSDU_VITA_ID", queryVitalwert);
		queryDurchf.addJoinQuery("MSDU_ERNA_ID", queryErnaehrung);
		queryDurchf.addJoinQuery("MSDU_INVS_ID", queryInkontinenzVersorgung);
		queryInkontinenzVersorgung.addJoinQuery("INVS_INAR_ID", queryInkontinenzArtikel);
		queryDurchf.addJoinQuery("MSDU_TRBI_ID", queryTrinkplan);
		queryTrinkplan.addJoinQuery("TRBI_GETR_ID", queryTrinkplanGetraenk);
		queryDurchf.addJoinQuery("MSDU_INJE_ID", queryInjektionen);
		queryDurchf.addJoinQuery("MSDU_BESD_ID", queryBESD);
		queryDurchf.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_ID", pDurchfuehrung));
		ArrayList lList = queryDurchf.executeQuery();
		// A missing row raises DanRowValidationException with code 2.
		if (lList.isEmpty()) {
			throw new DanRowValidationException(2, pDurchfuehrung);
		}
		MassnahmenDurchfuehrung lDurchfuehrung = (MassnahmenDurchfuehrung) lList.get(0);
		lDurchfuehrung.copyInformationenAnzahlen(pDurchfuehrung);
		// Prescriptions are taken from the passed object, since the query does not load them.
		lDurchfuehrung.setVerordnungen(pDurchfuehrung.getVerordnungen());
		return lDurchfuehrung;
	}

	/**
	 * Liefert die Durchführung zur Inkontinenzversorgung.
	 *
	 * @return die Durchführung, oder null, wenn keine oder mehr als eine gefunden wurde
	 */
	public static MassnahmenDurchfuehrung getDurchfuehrung(InkontinenzVersorgung pInkontinenz) throws Exception {
		// A missing or unsaved incontinence care has no execution, so null is returned without a
		// query.
		if (pInkontinenz == null || pInkontinenz.getId() == null) {
			return null;
		}
		else {
			QueryDefinition queryDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
			DatabaseFormatter format = BusinessObjectUtil.getFormat();
			String whereClause = format.formatWhereLong("MSDU_INVS_ID", pInkontinenz);
			// auf Centura zusätzlich nach dem Bewohner einschränken
			if (Application.getInstance().getDanConnection().isCentura()) {
				whereClause += " AND " + format.formatWhereLong("MSDU_PERSCLIENT_ID", pInkontinenz.getBewohner());
			}
			queryDurchf.setWhereClause(whereClause);
			ArrayList lList = merge2TePflegeperson(queryDurchf.executeQuery());
			// Exactly one match is returned; none or several give null.
			if (!lList.isEmpty() && lList.size() <= 1) {
				return (MassnahmenDurchfuehrung) lList.get(0);
			}
			else {
				return null;
			}
		}
	}

	/**
	 * Loads an execution by id together with appointment, measure and the resident's last and
	 * first name.
	 */
	public static MassnahmenDurchfuehrung getDurchfuehrungFuerGruppe(Long pId) throws Exception {
		QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
		QueryDefinition queryTermin = new QueryDefinition(MassnahmenTermin.class);
		QueryDefinition queryMassnahme = new QueryDefinition(Massnahme.class);
		QueryDefinition queryBewohner = new QueryDefinition(Bewohner.class);
		queryBewohner.addWantedColumn("PERS_NACHNAME");
		queryBewohner.addWantedColumn("PERS_VORNAME");
		query.addJoinQuery("MSDU_MSTE_ID", queryTermin, true);
		query.addJoinQuery("MSDU_MASS_ID", queryMassnahme, true);
		query.addJoinQuery("MSDU_PERSCLIENT_ID", queryBewohner);
		query.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_ID", pId));
		ArrayList lList = query.executeQuery();
		// An unknown id raises DanRowValidationException with code 2, built on a new execution
		// holding only that id.
		if (lList.isEmpty()) {
			throw new DanRowValidationException(2, new MassnahmenDurchfuehrung(pId));
		}
		return (MassnahmenDurchfuehrung) lList.get(0);
	}

   /**
    * 
    * Holt alle bei einem Bewohner erledigten Durchfuehrungen zur uebergebenen Liste von Maßnahmen.
    * 
    * @param pMassnahmenList
    *            Liste von Massnahmen
    * @param pBewohner
    *            Bewohner
    * @param pMitInjektionen
    *            mit Injektionen
    * @param pErledigtNach
    *            Nur Durchfuehrungen am bzw. nach diesem Datum holen
    * @param pWithUhrzeitTermin
    *            Flag, ob Uhrzeittermin mit gelesen werden soll
    * @param pDanConnection
    *            DanConnection
    * 
    * @return liste mit der Durchfuehrungen
    * @throws Exception
    *             , falls TouchBasis nicht aktiviert
    */
   public static ArrayList<MassnahmenDurchfuehrung> getErledigteDurchfuehrungen(
         ArrayList<Massnahme> pMassnahmenList, Bewohner pBewohner,
         boolean pMitInjektionen, DanDate pErledigtNach, boolean pWithUhrzeitTermin,
         DanConnection pDanConnection) throws Exception
   {
      if (!DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection))
      {
         throw new DanValidationException("ZippZapp 2 wird nicht mehr unterst\u00fctzt.");
      }

      // With an empty list no query is built, and the caller always gets a new empty list rather
      // than null.
      if (pMassnahmenList.isEmpty())
      {
         return new ArrayList<MassnahmenDurchfuehrung>();
      }

      QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
      QueryDefinition lDurchfuehrungen = new QueryDefinition(MassnahmenDurchfuehrung.class);

      if (pMitInjektionen)
      {
         lDurchfuehrungen.addJoinQuery("MSDU_INJE_ID", new QueryDefinition(Injektionen.class));
      }

      if (pWithUhrzeitTermin)
      {
         lDurchfuehrungen.addJoinQuery("MSDU_MSTE_ID", new QueryDefinition(MassnahmenTermin.class));
      }

      DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
      // Only non-planned records of this one resident are read. The optional lower date bound is
      // inclusive, and the result is sorted newest first before the further care persons are
      // merged in.
      String whereClause = "MSDU_STATUS != " + lFormat.formatLong(DurchfuehrungsStatus.GEPLANT.getDatabaseTag())
            + " AND "
            + "MSDU_PERSCLIENT_ID" + " = "
            + lFormat.formatLong(pBewohner.getId());
      if (pErledigtNach != null)
      {
         whereClause += " AND MSDU_ERLEDIGT_UM >= " + lFormat.formatTimestamp(pErledigtNach);
      }
      lDurchfuehrungen.addJoinQuery("MSDU_MASS_ID", lMassnahme, DanProgram
            .getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection));
      lDurchfuehrungen.setWhereClause(whereClause);
      lDurchfuehrungen.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM DESC ");

      return merge2TePflegeperson(lDurchfuehrungen.executeQuery(pDanConnection, "MSDU_MASS_ID", pMassnahmenList));

   }

   @Override
   protected TransactionIdentification insert(TransactionParameter transPara) throws Exception
   {
      DanConnection lDanConnection = (DanConnection) (transPara != null ? transPara.getDanConnection() : null);
      if (lDanConnection == null)
      {
         lDanConnection = Application.getInstance().getDanConnection();
      }
      Massnahme massnahme = getMassnahme();
      DurchfuehrungsStatus status = getStatus();
      // The first planned time is kept once in MSDU_ORIG_GEPLANT and is not overwritten on later
      // inserts, so a moved record still knows its original slot.
      if (getOriginalGeplantAmUm() == null)
      {
         setValue("MSDU_ORIG_GEPLANT", getGeplantAmUm());
      }
      // With no resident set, the record is booked on the mandant's group resident.
      if ((getBewohner() == null))
      {
         setBewohner((Bewohner) lDanConnection.getCurrentMandant().getGruppenBewohner());
      }
      // Records that are not from a PDA and not GEPLANT have their time window checked and are
      // stamped with the signing user's Handzeichen; PDA records keep the Handzeichen they bring.
      if (!isVonPDA() && !DurchfuehrungsStatus.GEPLANT.equals(status))
      {
         isInErlaubtemZeitraum(getErledigtAmUm(), false, transPara, lDanConnection);
         setHandzeichen(lDanConnection.getCurrentUser().getHandzeichen());
      }
      // The father must be chosen before the uniqueness check, because behandlungNteDurchfuehrung
      // may copy column values from the father onto this record.
      if (massnahme != null)
      {
         ArrayList<MassnahmenDurchfuehrung> lGespeicherte = readGespeicherte(lDanConnection);
         setNextVaterDurchfuehrung(lGespeicherte, lDanConnection);
         validateEindeutigkeit(lGespeicherte.size(), lDanConnection);
      }
      if (!DurchfuehrungsStatus.GEPLANT.equals(status))
      {
         insertEngel(transPara, status, lDanConnection);
      }

      if (DurchfuehrungsStatus.ERLEDIGT.equals(status))
      {

         setEngelBericht(lDanConnection);
         setVitalwertBericht();
         setSekundenForAerztlicheVerordnungBestand(getErledigtAmUm(), lDanConnection);
         validateDurchfuehrungsFelder(lDanConnection);
      }
      insertGgfSchmerz(lDanConnection);
      insertGgfSchmerzBericht(lDanConnection);
      insertOrUpdateBericht(transPara);
      checkBerichtNichtDurchfuehren(null, lDanConnection);
      TransactionIdentification lTransId;

      if (DanProgram.TulZZ2.isActive())
      {
         lTransId = insertZZ2(transPara);
      }
      else
      {

         // Dependent touch data is written only by the first care person, so clones for further
         // persons do not write vital values, intake or injections twice.
         if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(lDanConnection) && isErstePflegeperson())
         {
            if ((massnahme != null) || TBedarfsmassnahme.INJEKTION_SC_DIABETES.equals(getTBedarfsmassnahme()))
            {
               insertGgfVitalwerteTouch(transPara, lDanConnection);
            }
            String currentUser = lDanConnection.getCurrentUser().getHandzeichen();
            insertGgfTrinkplanBilanzierung(transPara, currentUser, getMassnahmenArt());
            insertGgfInkontinenzTouch(transPara);
            insertGgfErnaehrungTouch(transPara, lDanConnection);
            insertGgfInjektionenTouch(transPara);
            if (getBESD() != null)
            {
               getBESD().setErfasstAm(getErledigtAmUm());
               insertGgfBusinessObject("MSDU_BESD_ID", getBESD(), transPara);
            }
         }
         lTransId = lDanConnection.getStammdatenInsert().insertTable(this, transPara);

      }

      // The transaction id must be set before the field save and the cloning, because
      // insertNteDurchfuehrung clears it on each clone and links the clone to this record as its
      // father.
      setTransactionIdentification(lTransId);

      saveDurchfuehrungsFelder(transPara);
      insertNteDurchfuehrung(massnahme, status, transPara);

      return lTransId;

   }

   private void insertNteDurchfuehrung(Massnahme pMassnahme, DurchfuehrungsStatus pStatus,
         TransactionParameter pTransPara) throws Exception
   {
      if (isManipulate2PflegepersonNotwendig(pMassnahme, pStatus, pTransPara))
      {

         // For a measure with N care persons, N-1 clones are inserted; for example, 3 persons give
         // clones for i = 1 and 2. The clones have a father set, so their own insert does not
         // recurse.
         for (int i = 1; i < pMassnahme.getAnzahlPflegepersonen(); i++)
         {
            MassnahmenDurchfuehrung cloneDurchf = (MassnahmenDurchfuehrung) clone();
            cloneDurchf.setTransactionIdentification(null);
            cloneDurchf.setVaterDurchfuehrung(this);
            if (ApplicationServerDBConnectionMode.getInstance().isActive())
            {
               cloneDurchf.setTimestamp(getTimestamp());
               cloneDurchf.setLastUser(getLastUser());
            }
            if ((cloneDurchf.getFeldMap() != null) && !cloneDurchf.getFeldMap().isEmpty())
            {
               for (ArrayList<Durchfuehrung_Feld> lList : cloneDurchf.getFeldMap().values())
               {
                  for (Durchfuehrung_Feld lFeld : lList)
                  {
                     // The copied fields lose their transaction id so they are stored as new rows
                     // for the clone, not as updates to the father's fields.
                     lFeld.setTransactionIdentification(null);
                     lFeld.setTimestamp(getTimestamp());
                     lFeld.setLastUser(getLastUser());
                  }
               }
            }
            cloneDurchf.insert(pTransPara);
         }
      }
   }

   /**
    * Prueft, ob die Durchfuehrung vollstaendig erledigt ist. Bei Massnahmen mit mehreren Pflegepersonen wird die
    * Durchfuehrung der 2. Pflegeperson mitberuecksichtigt.
    * 
    * @return false, wenn die Durchfuehrung oder die Durchfuehrung der 2. Pflegeperson noch geplant ist
   */
   public boolean isVollstaendigErledigt()
   {
      // A record for a further care person reports its father's completion, so both records always
      // give the same answer.
      if (getVaterDurchfuehrung() != null)
      {
         return getVaterDurchfuehrung().isVollstaendigErledigt();
      }

      DurchfuehrungsStatus status = getStatus();
      if (DurchfuehrungsStatus.GEPLANT.equals(status))
      {
         return false;
      }

      Massnahme massnahme = getMassnahme();
      // With several care persons, the work counts as done only when a record for the second
      // person exists and is not GEPLANT. Bedarfsmassnahmen skip this check.
      if ((massnahme != null) && massnahme.isNtePflegeperson() && getTBedarfsmassnahme()==null)
      {
         MassnahmenDurchfuehrung durchf2tePerson = getDurchfuehrung2TePflegeperson();
         if (durchf2tePerson == null)
         {
            return false;
         }
         DurchfuehrungsStatus status2te = durchf2tePerson.getStatus();
         return !DurchfuehrungsStatus.GEPLANT.equals(status2te);

      }
      return true;
   }

   /**
    * Prueft, ob fuer die weiteren Pflegepersonen eigene Durchfuehrungen angelegt werden muessen.
    * 
    * @param pMassnahme
    *           angelegt Massnahme
    * @param pStatus
    *           Status der Durchfuehrung
    * @param pTransPara
    *           Transparameter
    * @return true, wenn die Massnahme mehrere Pflegepersonen hat, keine Vaterdurchfuehrung gesetzt ist und
    *         der Status nicht ERLEDIGT ist oder der Mandant kein Abzeichnen der 2. Pflegeperson verlangt
    * 
    */
   private boolean isManipulate2PflegepersonNotwendig(Massnahme pMassnahme, DurchfuehrungsStatus pStatus,
         TransactionParameter pTransPara)
   {
      DanConnection lDanConnection = null;
      if (ApplicationServerDBConnectionMode.getInstance().isActive())
      {
         lDanConnection = (DanConnection) pTransPara.getDanConnection();
      }
      else
      {
         lDanConnection = Application.getInstance().getDanConnection();
      }
      // Clones are made only by a father record. When the mandant requires the second person to
      // sign, an ERLEDIGT record gets no clones, so the second person must book separately.
      return (pMassnahme != null) && pMassnahme.isNtePflegeperson()
            && (getVaterDurchfuehrung() == null)
            && (!DurchfuehrungsStatus.ERLEDIGT.equals(pStatus) || !lDanConnection
                  .getCurrentMandant().getAbzeichnen2PflegepersonNotwendig());
   }

   private TransactionIdentification insertZZ2(TransactionParameter pTransPara) throws Exception
   {

      MassnahmeArt lMassArt = getMassnahmenArtMitMassnahme();
      DurchfuehrungsStatus status = getStatus();
      DanDate geplantUm = getGeplantAmUm();
      // A bei-Bedarf date may not carry a planned time, and a first person may not mark it
      // NICHT_DURCHGEFUEHRT outside a group execution.
      if ((getMassnahmenTermin() != null)
            && MassnahmenTerminTyp.BEI_BEDARF.equals(getMassnahmenTermin()
                  .getTyp()))
      {
         if (geplantUm != null)
         {
            ColumnDescription column = getMyTableDescription().getColumn("MSDU_GEPLANT_UM");
            throw new DanFieldValidationException(5,
                  column, this);
         }
         if (getGruppenDurchfuehrung() == null && (DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(status))
               && isErstePflegeperson())
         {
            ColumnDescription column = getMyTableDescription().getColumn("MSDU_STATUS");
            throw new DanFieldValidationException(5, column, this);
         }
      }
      if ((getBesonderheit() == null) && lMassArt.equals(MassnahmeArt.UNVORHERGESEHEN))
      {
         ColumnDescription column = getMyTableDescription().getColumn("MSDU_BESONDERHEIT");
         throw new DanFieldValidationException(1, column, this);
      }
      insertGgfAbhaengige(pTransPara);
      validateBlutzucker();
      if (MassnahmeArt.ERNAEHRUNG.equals(getMassnahmenArt()))
      {
         validateGGfZusatzAnreichung(Application.getInstance().getDanConnection());
      }
      return super.insert(pTransPara);

   }

   private void validateGGfZusatzAnreichung(DanConnection pDanConnection) throws Exception
   {
      if (getVaterDurchfuehrung() == null && isErnaehrungSpontan())
      {
         Long anzahlZusatzanreichungen = queryAnzahlZusatzAnreichungen(getBewohner(),
               getErledigtAmUm(), pDanConnection);
         // The error is raised only when exactly 5 extra Anreichungen are already stored; a count
         // above 5 or a null count passes.
         if (anzahlZusatzanreichungen != null
               && (anzahlZusatzanreichungen.intValue() == 5))
         {
            String lMeldung = iResources.getString("dialog.durchfuehrung.zusatz.ernaehrung");
            lMeldung = lMeldung.replace("<anzahl>",
                  String.valueOf(5));
            throw new DanValidationException(lMeldung);
         }

      }

   }

   /**
    * Setze die naechste Vaterdurchfuehrung fuer die 2. Pflegeperson.
    * 
    * @param pGespeicherte
    *           Von dem Massnahmen erledigte Durchfuehrungsarrayliste
    * 
    * @param pDanConnection
    *           dan-Verbindung
    * @throws Exception
    *            Exception
    */
   private void setNextVaterDurchfuehrung(ArrayList<MassnahmenDurchfuehrung> pGespeicherte, DanConnection pDanConnection)
         throws Exception
   {
      // Bedarfsmassnahmen never get a father, even when an open father record exists.
      if (getTBedarfsmassnahme() != null)
      {
         return;
      }

      Long nextVaterDurchfuehrungId = getNextVaterDurchfuehrungId(pGespeicherte);
      if (getVaterDurchfuehrung() == null && (nextVaterDurchfuehrungId != null))
      {
         MassnahmenDurchfuehrung vater = getDurchfuehrung(pGespeicherte, nextVaterDurchfuehrungId);
         behandlungNteDurchfuehrung(vater, pDanConnection);
         setVaterDurchfuehrung(vater);
      }
   }

   /**
    * 
    * Finde die Massnahmendurchfuehrung mit gegebene Id aus der Liste von gespeicherte Durchfuehrungen.
    * 
    * @param pGespeicherte
    *           Liste von gespeicherte Durchfuehrungen
    * @param pNextVaterDurchfuehrungId
    *           Id der Durchfuehrung, die gefunden werden soll
    * @return
    *         Massnahmendurchfuehrung mit der gegebenen Id
    */
   private MassnahmenDurchfuehrung getDurchfuehrung(ArrayList<MassnahmenDurchfuehrung> pGespeicherte,
         Long pNextVaterDurchfuehrungId)
   {
      for (MassnahmenDurchfuehrung durchf : pGespeicherte)
      {
         if (durchf.getId().equals(pNextVaterDurchfuehrungId))
         {
            return durchf;
         }
      }
      return null;
   }

   private boolean isValidateTouch(DanConnection pDanConnection)
   {
      if (DanModuleRegister.MODULE_ZIPPZAPP2.isAllowed(pDanConnection)
            && (!DanProgram.DatabaseService.isActive() || isZZ2()))
      {
         return false;
      }
      Long gruppenBewohnerId = pDanConnection.getCurrentMandant().getGruppenBewohner().getId();
      // The touch check applies only to a single resident's own record, not to the group resident
      // and not to a record within a group execution.
      if (!getBewohner().getId().equals(gruppenBewohnerId) && getGruppenDurchfuehrung() == null)
      {
         return true;
      }
      return false;

   }

   /**
    * 
    * Validiere, ob die Anzahl gespeicherte Durchfuehrungen erreicht bzw. ueberschritten ist, und werfe ggf. eine Exception.
    * 
    * @param pAnzahlGespeicherteNichtStorniert
    *            Anzahl von gespeicherte, nichtstorniere Durchfuehrungen fuer die Massnahme
    * @throws Exception
    *            Exception
    * 
    */
   private void validateEindeutigkeit(int pAnzahlGespeicherteNichtStorniert, DanConnection pDanConnection)
         throws Exception
   {

      // Uniqueness is checked only for planned, non-cancelled, non-Zusatzanreichung records. The
      // error is raised when the stored count reaches the planned count; for example, 2 stored out
      // of 2 planned blocks a third.
      if (getMassnahme() != null && !getStorniert()
            && getGeplantAmUm() != null
            && !TBedarfsmassnahme.ZUSAETZ_ANREICHUNG.equals(getTBedarfsmassnahme())
            && (pAnzahlGespeicherteNichtStorniert >= berechneAnzahlGeplant(pDanConnection)))
      {
         throw new DanRowValidationException(
               79, this,
               String.valueOf(pAnzahlGespeicherteNichtStorniert));
      }
   }

   /*
    * Liest die Vaterdurchfuehrung ggf. nach, prueft das Handzeichen der 2. Pflegeperson
    * und gleicht die Felder an die Vaterdurchfuehrung an.
    */
   private void behandlungNteDurchfuehrung(MassnahmenDurchfuehrung pVater, DanConnection pDanConnection) throws Exception
   {
      if (pVater == null)
      {
         return;
      }
      MassnahmenDurchfuehrung vater = (MassnahmenDurchfuehrung) pVater.readFallsSpalteNull(pDanConnection);
      validate2teUser(vater, pDanConnection);
      
      angleichen2PersonFelder(vater, pDanConnection);
      
   }

   /**
    * Uebernimmt die Spaltenwerte und Durchfuehrungsfelder der 1. Pflegeperson in diese Durchfuehrung
    * 
    * @param pVater
    *        1. Pflegeperson
    * 
    * @param pDanConnection
    *        Verbindungsobjekt
    * 
    * @throws Exception
    *        Exception
    */
   private void angleichen2PersonFelder(MassnahmenDurchfuehrung pVater, DanConnection pDanConnection) throws Exception
   {
      ArrayList<ColumnDescription> columns = getMyTableDescription().getColumnsWithoutStandardColumns();
      for (ColumnDescription column : columns)
      {
         String columnName = column.getName();
         // Spaltennamen, die unbedingt ungleich sein muessen, werden nicht kopiert.
         if (!isDiffFeld2tePflegeperson(columnName))
         {
            Object value = getValue(columnName);
            Object vaterValue = pVater.getValue(columnName);
            if (DanUtil.hasValueChanged(value, vaterValue))
            {
               setValue(columnName, vaterValue);
            }
         }
      }
      pVater.loadGgfDruchfuehrungsFelder(pDanConnection);

      // The further person's own fields are loaded first so that keys the father lacks can be set
      // to null. This makes the field set match the father's exactly.
      if (!pVater.getFeldMap().isEmpty())
      {
         // Only a record that is already stored has fields to load.
         if (getId() != null) // nur eine bereits gespeicherte Durchfuehrung hat Felder zum Laden
         {
            loadGgfDruchfuehrungsFelder();
         }
         for (DurchfuehrungsFeldTyp lKey : pVater.getFeldMap().keySet())
         {
            setDurchfuehrungsFeldWert(lKey, pVater.getDurchfuehrungsFeldWert(lKey));
         }
         for (DurchfuehrungsFeldTyp lKey : getFeldMap().keySet())
         {
            if (!pVater.getFeldMap().containsKey(lKey))
            {
               setDurchfuehrungsFeldWert(lKey, null);
            }
         }

      }

   }

   private boolean isDiffFeld2tePflegeperson(String pColumnName)
   {
      for (String diffFeld : DIFF_FELDER_2TE_PPERSON)
      {
         if (diffFeld.equals(pColumnName))
         {
            return true;
         }
      }
      return false;
   }

   private void validate2teUser(MassnahmenDurchfuehrung pVater, DanConnection pDanConnection) throws Exception
   {
      // When two-person signing is required and both records are ERLEDIGT, the same Handzeichen
      // may not sign both. This call throws a NullPointerException if the father has no
      // Handzeichen.
      if (!getStorniert()
            && DurchfuehrungsStatus.ERLEDIGT.equals(getStatus()) && DurchfuehrungsStatus.ERLEDIGT.equals(pVater.getStatus())
            && pDanConnection.getCurrentMandant().getAbzeichnen2PflegepersonNotwendig() && pVater
                  .getHandzeichen().equals(getHandzeichen()))
      {
         throw new DanFieldValidationException(61, "MSDU_LAST_USER", this);
      }
   }

   @Override
   protected UpdateReturn update(TransactionParameter transPara) throws Exception
   {

      final DanConnection lDanConnection = (DanConnection) ((transPara != null) ? transPara.getDanConnection()
            : null);
      final DanConnection lDanConnection2 = (lDanConnection == null) ? Application
            .getInstance().getDanConnection() : lDanConnection;
      final Massnahme massnahme = getMassnahme();

      final DurchfuehrungsStatus newStatus = getStatus();
      MassnahmenTerminTyp typ = null;
      if (getMassnahmenTermin() != null)
      {
         typ = getMassnahmenTermin().getTyp();
      }

      // The stored state is read again through the connection, and every "changed" check below
      // compares against it, so only real changes to status, planned time or report trigger the
      // rules.
      final MassnahmenDurchfuehrung oldDurchfuehrung = (MassnahmenDurchfuehrung) lDanConnection2
            .getStammdatenQuery().getBusinessObject(getId(),
                  MassnahmenDurchfuehrung.class);

      final DanDate sysdatetime = Uhr.getTimeDanRed(transPara);

      final DanDate geplantUm = getGeplantAmUm();
      if ((geplantUm != null) && !isVonPDA()
            && DanUtil.hasValueChanged(geplantUm, oldDurchfuehrung.getGeplantAmUm()))
      {

         // A changed planned time may not lie before the current time at minute precision; PDA
         // bookings are exempt.
         if (sysdatetime.compareToMitHourMinute(geplantUm) > 0)
         {
            ColumnDescription column = getMyTableDescription().getColumn("MSDU_GEPLANT_UM");
            throw new DanFieldValidationException(
                  27, column, this);
         }
      }

      // A further person's record that is still GEPLANT may not change its report.
      if ((getBericht() != null)
            && DanUtil.hasValueChanged(getBericht(), oldDurchfuehrung.getBericht())
            && (getVaterDurchfuehrung() != null
                  && (DurchfuehrungsStatus.GEPLANT.equals(getStatus()))))
      {

         throw new DanFieldValidationException(62, "MSDU_BERI_ID", this);

      }

      if (MassnahmenTerminTyp.BEI_BEDARF.equals(typ))
      {
         if ((newStatus != null) && DanUtil.hasValueChanged(newStatus, oldDurchfuehrung.getStatus()))
         {
            if (newStatus.equals(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT))
            {
               ColumnDescription column = getMyTableDescription().getColumn("MSDU_STATUS");
               throw new DanFieldValidationException(5,
                     column, this);
            }
         }
         if (DanUtil.hasValueChanged(geplantUm, oldDurchfuehrung.getGeplantAmUm()))
         {
            ColumnDescription column = getMyTableDescription().getColumn("MSDU_GEPLANT_UM");
            throw new DanFieldValidationException(18,
                  column, this);
         }
      }

      if ((newStatus != null) && DanUtil.hasValueChanged(newStatus, oldDurchfuehrung.getStatus())
            && newStatus.equals(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT))
      {
         if (!isVonPDA() && !isInErlaubtemZeitraum(getErledigtAmUm(), true, transPara,
               lDanConnection2))
         {
            ColumnDescription column = getMyTableDescription().getColumn("MSDU_STATUS");
            throw new DanFieldValidationException(5,
                  column, this);
         }
      }
      if ((newStatus != null) && DanUtil.hasValueChanged(newStatus, oldDurchfuehrung.getStatus())
            && newStatus.equals(DurchfuehrungsStatus.ERLEDIGT))
      {
         if (!isVonPDA() && !isInErlaubtemZeitraum(getErledigtAmUm(), false, transPara, lDanConnection2))
         {
            ColumnDescription column = getMyTableDescription().getColumn("MSDU_STATUS");
            throw new DanFieldValidationException(5, column, this);

         }
         insertGgfAbhaengige(transPara);
         validateBlutzucker();
         if (!isVonPDA())
         {
            setHandzeichen(lDanConnection2.getCurrentUser().getHandzeichen());
         }
         setSekundenForAerztlicheVerordnungBestand(getErledigtAmUm(), lDanConnection2);
      }
      if ((newStatus != null) && DanUtil.hasValueChanged(newStatus, oldDurchfuehrung.getStatus())
            && newStatus.equals(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT) && !isVonPDA())
      {
         setHandzeichen(lDanConnection2.getCurrentUser().getHandzeichen());
      }

      // Every status other than GEPLANT needs MSDU_ERLEDIGT_UM, so a record moved to ERLEDIGT or
      // NICHT_DURCHGEFUEHRT without a completion time fails here, before any dependent rows are
      // written.
      if ((newStatus != DurchfuehrungsStatus.GEPLANT))
      {
         Validation.checkNotNull(this, "MSDU_ERLEDIGT_UM");
      }

      insertEngel(transPara, newStatus, lDanConnection2);
      if (DurchfuehrungsStatus.ERLEDIGT.equals(newStatus))
      {
         setEngelBericht(lDanConnection2);
         setVitalwertBericht();
         // The key SKIP_UPDATE_DURCHFUEHRUNGSFELDER turns off both the validation and the save of
         // the Durchfuehrungsfelder, and a null transPara counts as not skipped.
         if (transPara == null || !transPara.containsKey("SKIP_UPDATE_DURCHFUEHRUNGSFELDER"))
         {
            validateDurchfuehrungsFelder(lDanConnection2);
         }
      }
      insertGgfSchmerzBericht(lDanConnection2);
      insertOrUpdateBericht(transPara);
      checkBerichtNichtDurchfuehren(oldDurchfuehrung, lDanConnection2);
      MassnahmenDurchfuehrung vater = getVaterDurchfuehrung();

      // For a record of a further care person, the father is looked up again in the freshly read
      // list and its columns are copied onto this record before the row is updated, so both sides
      // hold the same values except the fields kept in DIFF_FELDER_2TE_PPERSON.
      if (massnahme != null)
      {
         ArrayList<MassnahmenDurchfuehrung> lGespeicherte = readGespeicherte(lDanConnection2);
         validateEindeutigkeit(lGespeicherte.size(), lDanConnection2);
         if (vater != null)
         {
            // The Engel link is cleared on records that have a father, so only the father keeps
            // it.
            setEngel(null);
            vater = getDurchfuehrung(lGespeicherte, vater.getId());
            behandlungNteDurchfuehrung(vater, lDanConnection2);
         }

      }
      // The superclass update runs only after all validation and the column copying, so a
      // validation exception leaves the stored row untouched.
      UpdateReturn lUpdateDate = super.update(transPara);
      if (transPara == null
            || !transPara.containsKey("SKIP_UPDATE_DURCHFUEHRUNGSFELDER"))
      {
         saveDurchfuehrungsFelder(transPara);
      }
      updateNteDurchfuehrung(transPara, oldDurchfuehrung);
      return lUpdateDate;

   }

    /**
     * @param pErledigtAmUm Erledigt-Am-Um-Zeitpunkt
     * @param pDanConnection Datenbank-Zugang
     */
    private void setSekundenForAerztlicheVerordnungBestand(DanDate pErledigtAmUm, DanConnection pDanConnection)
            throws Exception
    {
        // Seconds are only stored when the measure type allows medical prescriptions and at least
        // one linked prescription keeps a stock, so that stock bookings can be distinguished
        // within the same minute.
        if ((getMassnahmeArt().isAerztlicheVerordnungAllowed()) && (getMassnahme() != null) &&
             (MassnahmenVerordnung.isKennzeichenGesetzt(MassnahmenVerordnung.queryVerknuepfungen(getMassnahme(), pDanConnection), v -> v.getAerztlicheVerordnung().isMitBestandsfuehrung())))
        {
            loadGgfDruchfuehrungsFelder(pDanConnection);
            // Only the seconds part of the completion time is stored, e.g. 10:15:42 gives 42.
            setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.AEVO_SEKUNDEN_FUER_BESTAND, (long)pErledigtAmUm.getSecond());
        }
    }

    /** Bei Erledigung, Nicht-Durchführung oder Verschiebung einer geplanten Durchführung werden die Werte
     * auf die Durchführungen der eventuellen 2ten Pflegeperson übertragen.
     */
    private void updateNteDurchfuehrung(TransactionParameter transPara, MassnahmenDurchfuehrung oldDurchfuehrung)
            throws Exception
    {
        DanConnection lDanConnection = null;

        // On the application server the transaction's connection must be used so that the child
        // query runs in the same transaction as the update.
        if (ApplicationServerDBConnectionMode.getInstance().isActive())
        {
            lDanConnection = (DanConnection)transPara.getDanConnection();
        }
        else
        {
            lDanConnection = Application.getInstance().getDanConnection();
        }

        DanDate geplantUm = getGeplantAmUm();
        DurchfuehrungsStatus newStatus = getStatus();
        Massnahme massnahme = getMassnahme();
        boolean isErledigt = DurchfuehrungsStatus.ERLEDIGT.equals(newStatus);
        boolean isNichtDurchgefuehrt = DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(newStatus);
        // A rescheduling is only detected when a new planned time exists and differs from the
        // stored one; a cleared planned time is not treated as a move.
        boolean isVerschoben = (geplantUm != null) && (DanUtil.hasValueChanged(geplantUm,
                                                                               oldDurchfuehrung.getGeplantAmUm()));

        // Values are only propagated when the old state was planned and the change is a
        // completion, a non-execution or a rescheduling; later edits of an already finished
        // execution do not reach the children.
        if ((DurchfuehrungsStatus.GEPLANT.equals(oldDurchfuehrung.getStatus())) &&
             (isErledigt || isNichtDurchgefuehrt || isVerschoben) && isManipulate2PflegepersonNotwendig(massnahme, newStatus, transPara))
        {
            ArrayList<ColumnDescription> columns = getMyTableDescription().getColumnsWithoutStandardColumns();

            for (MassnahmenDurchfuehrung durchf : queryKinder(lDanConnection))
            {
                for (ColumnDescription column: columns)
                {
                    String columnName = column.getName();

                    // Columns that legitimately differ between the first and the second care
                    // person are left untouched so that the child keeps its own identity and
                    // assignment.
                    if (!isDiffFeld2tePflegeperson(columnName))
                    {
                        durchf.setValue(columnName, getValue(columnName));
                    }
                }

                // Completion time and status are always copied, also for non-execution and
                // rescheduling, so that the children never diverge from the first person's state.
                durchf.setErledigtAmUm(getErledigtAmUm());
                durchf.setStatus(newStatus);

                if (isErledigt)
                {
                    durchf.setAufwand(getAufwand());

                    // The handwriting sign is only taken over for entries coming from the mobile
                    // device; otherwise each child keeps its own sign.
                    if (isVonPDA())
                    {
                        durchf.setHandzeichen(getHandzeichen());
                        durchf.setVonPDA(true);
                    }
                }

                loadGgfDruchfuehrungsFelder();

                if (!getFeldMap().isEmpty())
                {
                    // Only a child that already exists in the database has stored fields to load;
                    // an unsaved child keeps its empty map and receives only the copied values.
                    if (durchf.getId() != null)
                    {
                        durchf.loadGgfDruchfuehrungsFelder();
                    }

                    // Every field of this first-person execution is copied to the child; a key the
                    // child does not yet hold is created by the setter.
                    for (DurchfuehrungsFeldTyp lKey : getFeldMap().keySet()) // Werte kopieren oder neu Anlegen
                    {
                        durchf.setDurchfuehrungsFeldWert(lKey, getDurchfuehrungsFeldWert(lKey));
                    }

                    // This loop iterates the keys of this object's own field map and tests them
                    // against the same map, so the inner condition is never true and no field is
                    // cleared on the child.
                    for (DurchfuehrungsFeldTyp lKey : getFeldMap().keySet())
                    {
                        if (!getFeldMap().containsKey(lKey))
                        {
                            durchf.setDurchfuehrungsFeldWert(lKey, null);
                        }
                    }
                }

                durchf.update(transPara);
            }
        }
    }

    /** Bei Status "nicht durchgeführt" werden konfliktbehaftete Verweise im ZMTE
     * über die Transparenz-Bridge des VSoft-Moduls aufgelöst.
     */
    private void solveGGfReferencesInZMTE()
    {
        if (!DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(getStatus()))
        {
            return;
        }

        // The module handler must return the VSoft module; a different or missing module leads to
        // a cast or null failure here.
        WBModuleAmbulantTransparanzBridge lBridge = ((DanModuleRegister.WBModuleVSoft)(Object)DanModule.getHandler().find("MODULE_VSOFT")).getAmbulantTransparanzBridge();
        lBridge.solveConflictingReferencesInZMTE(this);
    }

    /** Ermittlung der 2ten Durchführungen
     */
    private ArrayList<MassnahmenDurchfuehrung> queryKinder(DanConnection lDanConnection)
            throws Exception
    {
        DatabaseFormatter lFormatter = lDanConnection.getDatabaseFormatter();
        QueryDefinition queryMsdu = new QueryDefinition(MassnahmenDurchfuehrung.class);
        QueryDefinition queryMste = new QueryDefinition(MassnahmenTermin.class);

        queryMsdu.addJoinQuery("MSDU_MSTE_ID", queryMste);

        // Children are found by their reference to this execution's id and must belong to the same
        // measure; the join on the appointment restricts the result to rows that have one.
        String whereClause = lFormatter.formatWhereLong("MSDU_ERSTE_PPERSON_MSDU_ID", getId()) +
                             " AND " + lFormatter.formatWhereLong("MSDU_MASS_ID", getMassnahme());

        queryMsdu.setWhereClause(whereClause);

        return queryMsdu.executeQuery(lDanConnection);
    }

    /** Sonderbehandlung für Termine der Arbeitsliste vom Typ {@link MassnahmenTerminTyp#DIABETES_BLUTZUCKER}.
     */
    private void validateBlutzucker() throws Exception
    {
        if ((getMassnahmenTermin() != null) && (MassnahmenTerminTyp.DIABETES_BLUTZUCKER.equals(getMassnahmenTermin().getTyp())) &&
             (DurchfuehrungsStatus.ERLEDIGT.equals(getStatus())))
        {
            Vitalwert vitalwert = getVitalwert();

            // The vital value reference must be set before its blood sugar fields are checked; the
            // check raises a field validation error otherwise.
            Validation.checkNotNull(this, "MSDU_VITA_ID");

            if (vitalwert.getBlutzuckerMG() == null)
            {
                throw new DanFieldValidationException(1, "VITA_BLUTZ_MG", getVitalwert());
            }

            if (vitalwert.getBlutzuckerMMol() == null)
            {
                throw new DanFieldValidationException(1, "VITA_BLUTZ_MMOL", getVitalwert());
            }

            String besonderheit = MassnahmenDurchfuehrung.iResources.getString("diabetes.durchfuehrung.blutzuckermessung");

            // The placeholder <bz1> receives the mg value unchanged, <bz2> the mmol value with one
            // decimal, e.g. 5.55 becomes 5.6 depending on rounding of the format.
            besonderheit = besonderheit.replace("<bz1>", vitalwert.getBlutzuckerMG().toString());
            besonderheit = besonderheit.replace("<bz2>", DanNumberFormat.decimalFormat("#0.0", vitalwert.getBlutzuckerMMol()));

            // The special note is overwritten on each validation, so earlier text in it is
            // replaced.
            setBesonderheit(besonderheit);
        }
    }

    /**
     * Speichert den Engel der Durchführung per Insert.
     * @param pTransPara Das TransaktionParameterObjekt
     * @param pStatus Status der Durchführung
     */
    private void insertEngel (TransactionParameter pTransPara, DurchfuehrungsStatus pStatus, DanConnection pDanConnection)
    throws Exception
    {
        // Only the first care person stores the assessment; second-person executions skip it
        // entirely.
        if (!isErstePflegeperson())
        {
            return;
        }

        Engel lEngel = getEngel(pDanConnection);
        MassnahmeArt lArt = getMassnahmenArt();
        if (lEngel != null)
        {
            // A missing type is taken from the measure's stored assessment, which is read fresh
            // from the database because the measure's reference may carry only the id.
            if (lEngel.getEngelType() == null)
            {
                // Engeltyp von der Maßnahme übernehmen
                if (getMassnahme() != null && getMassnahme().getEngel() != null && getMassnahme().getEngel().getId() != null)
                {
                    Engel lEngelWithType = (Engel)BusinessObjectUtil.getBusinessObject(pDanConnection, getMassnahme().getEngel().getId(), Engel.class);
                    lEngel.setEngelType(lEngelWithType.getEngelType());
                }
            }
            lEngel.setBewohner(getBewohner());

            if (DanProgram.BasisAppServer.isActive())
            {
                // LastUser und Timestamp der Durchführung übernehmen
                lEngel.setLastUser(getLastUser());
                lEngel.setTimestamp(getTimestamp());
            }

            // The insert may return no identification, in which case the assessment keeps its
            // previous id.
            TransactionIdentification lInsert = lEngel.insert(pTransPara);

            if (lInsert != null)
            {
                lEngel.setId(lInsert.getId());
            }

            setEngel(lEngel);
        }
        else if ((lArt == MassnahmeArt.SCHMERZ || lArt == MassnahmeArt.T_SCHMERZ) &&
                 DurchfuehrungsStatus.ERLEDIGT.equals(pStatus) && !getStorniert() &&
                 isErstePflegeperson() && getBESD() == null)
        {
            throw new DanValidationException(iResources.getString("dialog.durchfuehrung.engel.kein.bereich.getestet"));
        }
    }

    /**
     * Hier wird der Text aus dem Engel übernommen und bei Bedarf in einer Eintragung oder einem neuen Bericht gespeichert.
     */
    private void setEngelBericht(DanConnection pDanConnection) throws Exception
    {
        Engel lEngel = getEngel(pDanConnection);

        // Bericht vorhanden, PositiverFingertestText auch vorhanden
        if (getBericht() != null && lEngel != null && lEngel.getPositiverFingertestText() != null && !lEngel.getPositiverFingertestText().equals(""))
        {
            // The stored report is read completely first so that its existing entry is extended
            // and not replaced by an empty value.
            Bericht lSaveBericht = (Bericht) getBericht().readFallsSpalteNull(pDanConnection);
            lSaveBericht.setValue("BERI_UEBERGABE_KZ", Boolean.TRUE); // als Übergabebericht markieren
            
            // Gibt es die Engeldaten schon im Text?
            if (DanUtil.isEmpty(lSaveBericht.getEintragung()) 
                || lSaveBericht.getEintragung().indexOf(lEngel.getPositiverFingertestText()) == -1)
            {
                // An empty entry yields the text "null" at the start, since the concatenation uses
                // the value as it is.
                String lText = lSaveBericht.getEintragung() +
                               "\n\n" + Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen() +
                               ", " + Uhr.getTime().toDateHourMinuteString() + ":" +
                               "\n" + lEngel.getPositiverFingertestText();

                lSaveBericht.setValue("BERI_EINTRAGUNG", lText);
            }

            lSaveBericht.setValueChanged(true);
            setBericht(lSaveBericht);
        }
        // kein Bericht vorhanden, PositiverFingertestText vorhanden
        else if (lEngel != null && lEngel.getPositiverFingertestText() != null && !"".equals(lEngel.getPositiverFingertestText()))
        {
            // Wenn Bericht schon mit den Engel Daten gesetzt ist, dann nicht noch einmal setzen
            if (getBericht() != null && getBericht().getEintragung().contains(lEngel.getPositiverFingertestText()))
            {
                return;
            }

            Uhr.checkGetTimeDanRed();

            DanDate lNow = Uhr.getTime();

            Bericht lSaveBericht = new Bericht();
            lSaveBericht.setValue("BERI_PERSCLIENT_ID", getBewohner());
            lSaveBericht.setValue("BERI_DATUM", lNow);
            lSaveBericht.setValue("BERI_EREIGNISDATUM", lNow);
            lSaveBericht.setValue("BERI_FIRST_USER", Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen());
            MassnahmeArt lMassArt = getMassnahmenArtMitMassnahme();
            lSaveBericht.setValue("BERI_MASSNAHMEART", lMassArt);
            lSaveBericht.setValue("BERI_UEBERGABE_KZ", Boolean.TRUE);// als Übergabebericht markieren
            if (getMassnahme() != null)
            {
                lSaveBericht.setValue("BERI_ANAMNESE_PKT", getMassnahme().getAnamnesePunkt());
                lSaveBericht.setValue("BERI_PROBLEM_NR", getMassnahme().getProblemNummer());
                lSaveBericht.setValue("BERI_VARIANTEN_NR", getMassnahme().getVariantenNummer());
            }
            lSaveBericht.setValue("BERI_EINTRAGUNG", lEngel.getPositiverFingertestText());
            setBericht(lSaveBericht);
        }
    }

    /**
     * Erzeugt einen Übergabebericht, wenn im Fingertest das maximale, akzeptable Schmerzmaß
     * überschritten wurde und noch kein solcher Bericht vorhanden ist.
     */
    private void insertGgfSchmerzBericht(DanConnection pDanConnection) throws Exception
    {
        Engel lEngel = getEngel(pDanConnection);

        // The report is only considered for a saved pain record and an assessment recording pain
        // on the scale from 1 to 10.
        if (getSchmerz() != null && getSchmerz().getId() != null &&
            lEngel != null && lEngel.isMitSchmerzen1bis10() )
        {
            Schmerz_Frage lSchmerzFrage = Schmerz_Frage.queryFrage(getBewohner(), getSchmerz(), Schmerz_Frage_Key.LOKALISATION_MAX_SCHMERZMASS, pDanConnection);
            if (lSchmerzFrage != null && lSchmerzFrage.getLong() != null)
            {
                // maximales akzeptables Schmerzmaß
                int lMaxSchmerzMass = lSchmerzFrage.getLong().intValue();
                // alle Schmerzen, die maximales, akzeptables Schmerzmaß überschreiten
                ArrayList<String> lSchmerzMaxUeberschrittenList = getEngel(pDanConnection).getSchmerzMaxUeberschritten(lMaxSchmerzMass);
                // Einige Schmerzen überschreiten das maximale, akzeptable Schmerzmaß
                if (!DanUtil.isEmpty(lSchmerzMaxUeberschrittenList))
                {
                    String lBerichtText1 = "Maximales, akzeptables Schmerzma\u00df";
                    String lBerichtText2 = "wurde \u00fcberschritten";
                    String lBerichtText3 = "Pr\u00fcfung von nicht-medikament\u00f6sen und medikament\u00f6sen (Bedarfsmedikation) Ma\u00dfnahmen, ggf. \u00c4rztinfo.";
                    String lBerichtMessage = lBerichtText1 + " " + lMaxSchmerzMass + " " + lBerichtText2 + ":" + "\n" +
                                             DanUtil.append("\n", lSchmerzMaxUeberschrittenList) + "\n" +
                                             lBerichtText3;

                    // Ein Bericht mit diesem Text schon existiert, dann wird abgebrochen
                    Bericht lBericht = getBericht();
                    // A report already containing all three fixed text parts counts as the same
                    // report; the overrun list is not compared, so changed values do not produce a
                    // new one.
                    if (lBericht != null && lBericht.getEintragung() != null &&
                        lBericht.getEintragung().indexOf(lBerichtText1) != -1 &&
                        lBericht.getEintragung().indexOf(lBerichtText2) != -1 &&
                        lBericht.getEintragung().indexOf(lBerichtText3) != -1)
                    {
                        return;
                    }
                    else
                    {
                        DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();

                        Bericht lBericht1 = new Bericht();
                        lBericht1.setValue("BERI_PERSCLIENT_ID", getBewohner());
                        lBericht1.setValue("BERI_DATUM", lNow);
                        lBericht1.setValue("BERI_EREIGNISDATUM", lNow);
                        lBericht1.setValue("BERI_FIRST_USER", pDanConnection.getCurrentUser().getHandzeichen());

                        MassnahmeArt lMassArt = getMassnahmenArtMitMassnahme();
                        lBericht1.setValue("BERI_MASSNAHMEART", lMassArt);
                        lBericht1.setValue("BERI_UEBERGABE_KZ", Boolean.TRUE);// als Übergabebericht markieren

                        if (getMassnahme() != null)
                        {
                            lBericht1.setValue("BERI_ANAMNESE_PKT", getMassnahme().getAnamnesePunkt());
                            lBericht1.setValue("BERI_PROBLEM_NR", getMassnahme().getProblemNummer());
                            lBericht1.setValue("BERI_VARIANTEN_NR", getMassnahme().getVariantenNummer());
                        }
                        lBericht1.setValue("BERI_EINTRAGUNG", lBerichtMessage);
                        setBericht(lBericht1);

                        // Meldung Schmerzmaß überschritten
                        if (Application.isInstance())
                        {
                            String lMeldungText = "Maximales, akzeptables Schmerzma\u00df " + lMaxSchmerzMass +
                                                  " wurde \u00fcberschritten " +
                                                  DanUtil.append("\n", lSchmerzMaxUeberschrittenList) +
                                                  ".\nEin automatischer Bericht mit \u00dcbergabeinfo wurde erzeugt.\nBitte pr\u00fcfen Sie nicht-medikament\u00f6se und medikament\u00f6se Ma\u00dfnahmen (Bedarfsmedikation), informieren Sie ggf. den behandelten Arzt.";

                            AbstractController.showInformationMessageBox("Schmerzma\u00df \u00fcberschritten", lMeldungText, Application.getInstance().getOwner());
                        }
                    }
                }
            }
        }
    }

    /** Setzt den Bericht für Vitalwert-Schwellenüberschreitungen an der Durchführung.
     */
    private void setVitalwertBericht() throws Exception
    {
        if (getVitalwert() != null)
        {
            getVitalwert().setBewohner(getBewohner());
            setBericht(buildVitalwertSchwellBericht(getVitalwert(), getBericht(), getMassnahmenArtMitMassnahme(), getMassnahme()));
        }
    }

    /** Baut den Bericht für Vitalwert-Schwellenüberschreitungen. <br>
     * Bei einem gespeicherten Bericht wird der Text an die vorhandene Eintragung angehängt,
     * sonst wird ein neuer Bericht erzeugt.
     *
     * @param pVitalwert ungespeicherter Wert
     * @param pCurrentBericht vorhandener Bericht (gespeichert oder nicht, oder null falls keiner vorhanden)
     * @param pMassnahmeart Maßnahmeart des Berichts
     * @param pMassnahme Maßnahme der Durchführung
     *
     * @return (neuer) Bericht, oder der übergebene Bericht
     */
    public static Bericht buildVitalwertSchwellBericht(Vitalwert pVitalwert, Bericht pCurrentBericht, MassnahmeArt pMassnahmeart, Massnahme pMassnahme)
            throws Exception
    {
        // Auf dem Applikationsserver bleibt der Bericht unverändert
        if (ApplicationServerDBConnectionMode.getInstance().isActive())
        {
            return pCurrentBericht;
        }
        
        if (pVitalwert != null)
        {
            SchwellenParameter lSchwellenParameter = SchwellenParameter.getSchwellenParameters(pVitalwert.getBewohner());
            String lEintragung = new VitalSchwellBerichtTextHandlerBasis().buildSchwellwertBerichtText(SchwellenParameter.VITA_SCHWELL_LIST,
                                                                                pVitalwert,
                                                                                lSchwellenParameter,
                                                                               Locale.getDefault(Locale.Category.FORMAT));

            Bericht lBericht = pCurrentBericht;
            // A saved report without loaded entry text is read again so that the contains check
            // below works on the stored text.
            if (lBericht != null && lBericht.getId() != null && DanUtil.isEmpty(lBericht.getEintragung()))
            {
                lBericht = (Bericht) lBericht.readFallsSpalteNull();
            }

            // Nothing is changed when no threshold is exceeded or the report already contains
            // exactly this text.
            if (DanUtil.isEmpty(lEintragung) || (lBericht != null && lBericht.getEintragung().contains(lEintragung)))
            {
                return pCurrentBericht;
            }

            // es handelt sich um einen gespeicherten Bericht
            if (lBericht != null && lBericht.getId() != null)
            {
                String lEintragungNeu = lBericht.getEintragung();
                Uhr.checkGetTimeDanRed();

                // The new text is appended after a blank line with the user's sign and the current
                // time, e.g. entry + "\n\nAB, date time:\nText".
                lEintragungNeu = lEintragungNeu +
                                 "\n\n" + Application.getInstance().getCurrentUser().getHandzeichen() +
                                 ", " + Uhr.getTime().toDateHourMinuteString() + ":" +
                                 "\n" + lEintragung;

                lBericht.setEintragung(lEintragungNeu);
                return lBericht;
            }
            // es handelt sich nicht um einen gespeicherten Bericht
            else
            {
                Uhr.checkGetTimeDanRed();
                DanDate lNow = Uhr.getTime();

                Bericht lSaveBericht = new Bericht();
                lSaveBericht.setValue("BERI_PERSCLIENT_ID", pVitalwert.getBewohner());
                lSaveBericht.setValue("BERI_DATUM", lNow);
                lSaveBericht.setValue("BERI_EREIGNISDATUM", lNow);
                lSaveBericht.setValue("BERI_FIRST_USER", Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen());
                lSaveBericht.setValue("BERI_MASSNAHMEART", pMassnahmeart);
                lSaveBericht.setValue("BERI_UEBERGABE_KZ", Boolean.TRUE);

                if (pMassnahme != null)
                {
                    lSaveBericht.setValue("BERI_ANAMNESE_PKT", pMassnahme.getAnamnesePunkt());
                    lSaveBericht.setValue("BERI_PROBLEM_NR", pMassnahme.getProblemNummer());
                    lSaveBericht.setValue("BERI_VARIANTEN_NR", pMassnahme.getVariantenNummer());
                }
                lSaveBericht.setValue("BERI_EINTRAGUNG", lEintragung);

                return lSaveBericht;
            }
        }
        return pCurrentBericht;
    }

    /** Fügt das Business-Objekt ein, falls es noch keine Id hat, und setzt es in der angegebenen Spalte.
     * Bsp.: MSDU_BERI_ID von BusinessObject Bericht
     * @return true, wenn eingefügt wurde
     */
    private boolean insertGgfBusinessObject(String columnName, BusinessObject pBO, TransactionParameter pTransPara)
    throws Exception
    {
        // Only objects without an id are inserted; an existing object returns false so that the
        // caller can update it instead.
        if (pBO != null && pBO.getId() == null)
        {
            pBO.preInsert();

            pBO.setTransactionIdentification(pBO.insert(pTransPara));

            setValue(columnName, pBO);
            return true;
        }
        return false;
    }

    /** Ob ein Bericht eingefuegt oder upgedated wird, ermittelt sich darüber, ob eine Bericht-Id gesetzt ist.
     * Ein vorhandener Bericht wird nur bei Änderungen upgedated.
     */
    private void insertOrUpdateBericht(TransactionParameter pTransPara)
    throws Exception
    {
        Bericht lBericht = getBericht();

        // On the application server a report without last user and timestamp receives those of the
        // execution, before insert or update.
        if (DanProgram.getActivatedProgram() == DanProgram.BasisAppServer && lBericht != null &&
            lBericht.getLastUser() == null && lBericht.getTimestamp() == null)
        {
            lBericht.setLastUser(getLastUser());
            lBericht.setTimestamp(getTimestamp());
        }

        // A freshly inserted report needs no further update in this transaction.
        if (insertGgfBusinessObject("MSDU_BERI_ID", lBericht, pTransPara))
        {
            return;
        }

        Bericht bericht = getBericht();

        if ((bericht != null) && bericht.isValueChanged())
        {
            bericht.update(pTransPara);
        }
    }

    /**
     * Prüft, ob beim Wechsel auf den Status "nicht durchgeführt" ein Bericht vorhanden ist.
     * @param pOld Alte Version desselben Business-Objekts
     */
    private void checkBerichtNichtDurchfuehren(MassnahmenDurchfuehrung pOld, DanConnection pDanConnection) throws Exception
    {
        DurchfuehrungsStatus lNewStatus = getStatus();
        DurchfuehrungsStatus lOldStatus = pOld == null ? null : pOld.getStatus();
        
        // Neustatus ist nicht Durchgeführt
        if (DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(lNewStatus)
                // Die alte Version hatte nicht den Status "Nicht durchgeführt"
                && !DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(lOldStatus)
                // Es ist kein Bericht gesetzt
                && getValue("MSDU_BERI_ID") == null
                // Nur für die erste Pflegeperson
                && isErstePflegeperson())
        {
            // Kennzeichenabfrage nur bei Gruppenarbeit
            if (isGruppenarbeit(pDanConnection))
            {
                // Ist das Verteilen von Gruppenberichten abgeschaltet, entfällt die Prüfung
                SystemParameter lParamGruppenberichtVerteilen = SystemParameter.getParameterForCurrentMand("MANDANT_SOZBET_BERICHT_VERTEILEN_KZ", pDanConnection);

                // Only an explicitly disabled parameter skips the check; a missing parameter or an
                // unset value still requires a report.
                if (lParamGruppenberichtVerteilen != null && Boolean.FALSE.equals(lParamGruppenberichtVerteilen.getWertBoolean()))
                {
                    return;
                }
            }

            // Changing to "not executed" without a report is refused with a field error on the
            // report column.
            throw new DanFieldValidationException(1, "MSDU_BERI_ID", this);
        }
    }

	private void insertGgfErnaehrungTouch(TransactionParameter transPara, DanConnection pDanConnection)
			throws Exception {
		String lFirstUser = pDanConnection.getCurrentUser().getHandzeichen();
		MassnahmeArt lMassArt = getMassnahmenArtMitMassnahme();

		Ernaehrung lErnaehrung = getErnaehrung();
		if (lErnaehrung != null) {
			if (!TransactionParameter.isKeepLastUserTimestamp(transPara)) {
				lErnaehrung.setValue("ERNA_FIRST_USER", lFirstUser);
			}
			insertGgfBusinessObject("MSDU_ERNA_ID", lErnaehrung, transPara);
		}

		// A touch nutrition entry completed for a meal appointment, or an additional enrichment,
		// must have a nutrition record; with an appointment its status is required, without one
		// its name and energy in kJ.
		if ((lMassArt == MassnahmeArt.T_ERNAEHRUNG && DurchfuehrungsStatus.ERLEDIGT.equals(getStatus())
				&& getMassnahmenTermin() != null && getMassnahmenTermin().getMahlzeit() != null)
				|| TBedarfsmassnahme.ZUSAETZ_ANREICHUNG.equals(getTBedarfsmassnahme())) {
			Validation.checkNotNull(this, "MSDU_ERNA_ID");
			if (getMassnahmenTermin() != null) {
				Validation.checkNotNull(lErnaehrung, "ERNA_STATUS");
			}
			else {
				Validation.checkNotNull(lErnaehrung, "ERNA_BEZEICHNUNG");
				Validation.checkNotNull(lErnaehrung, "ERNA_ENERGIE_IN_KJ");
				validateGGfZusatzAnreichung(pDanConnection);
			}
		}
	}

	private void insertGgfInkontinenzTouch(TransactionParameter transPara) throws Exception {
		InkontinenzVersorgung lInkontinenz = getInkontinenzVersorgung();
		if (lInkontinenz == null) {
			return;
		}
		MassnahmeArt lMassArt = getMassnahmenArtMitMassnahme();

		if (!TransactionParameter.isKeepLastUserTimestamp(transPara)) {
			DanConnection lDanConnection = null;
			if (transPara != null) {
				lDanConnection = (DanConnection) transPara.getDanConnection();
			}
			// Falls back to the application's connection when the transaction supplies none.
			if (lDanConnection == null) {
				lDanConnection = Application.getDanConnectionWhenInstance();
			}
			String lFirstUser = lDanConnection.getCurrentUser().getHandzeichen();
			lInkontinenz.setValue("INVS_FIRST_USER", lFirstUser);
		}

		insertGgfBusinessObject("MSDU_INVS_ID", lInkontinenz, transPara);


		if ((lMassArt == MassnahmeArt.INKONTINENZVERSORGUNG)
				&& DurchfuehrungsStatus.ERLEDIGT.equals(getStatus())) {
			Validation.checkNotNull(this, "MSDU_INVS_ID");
		}
	}

	private void insertGgfVitalwerteTouch(TransactionParameter transPara, DanConnection pDanConnection)
			throws Exception {
		String lFirstUser = pDanConnection.getCurrentUser().getHandzeichen();
		MassnahmeArt lMassArt = getMassnahmenArtMitMassnahme();
		Vitalwert lVitalwert = getVitalwert();
		if (lVitalwert != null) {
			if (!TransactionParameter.isKeepLastUserTimestamp(transPara)) {
				lVitalwert.setValue("VITA_FIRST_USER", lFirstUser);
			}
			// Vital signs recorded through an execution do not create their own report.
			lVitalwert.setNoBericht(true);
		}
		insertGgfBusinessObject("MSDU_VITA_ID", lVitalwert, transPara);

		if ((lMassArt == MassnahmeArt.T_VITALWERTE)
				&& DurchfuehrungsStatus.ERLEDIGT.equals(getStatus())) {
			Validation.checkNotNull(this, "MSDU_VITA_ID");
		}
	}

	/**
	 * An injection that already has an id is left alone so it is not inserted a second time.
	 */
	private void insertGgfInjektionenTouch(TransactionParameter transPara) throws Exception {
		Injektionen lInjektion = getInjektionen();
		if (lInjektion == null) {
			return;
		}
		if (lInjektion.getId() != null) {
			return;
		}
		MassnahmeArt lMassArt = getMassnahmenArtMitMassnahme();

		if (!TransactionParameter.isKeepLastUserTimestamp(transPara)) {
			String lFirstUser = Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen();
			lInjektion.setValue("VITA_FIRST_USER", lFirstUser);
		}
		insertGgfBusinessObject("MSDU_INJE_ID", lInjektion, transPara);

		if ((lMassArt == MassnahmeArt.T_DIABETES)
				&& DurchfuehrungsStatus.ERLEDIGT.equals(getStatus())) {
			Validation.checkNotNull(this, "MSDU_INJE_ID");
		}
	}

	/**
	 * Dependents are inserted before the checks that require their foreign keys, since insertion
	 * sets those columns.
	 */
	private void insertGgfAbhaengige(TransactionParameter transPara) throws Exception {
		MassnahmeArt lMassArt = getMassnahmenArtMitMassnahme();
		if (getVitalwert() != null) {
			getVitalwert().setNoBericht(true);
		}
		insertGgfBusinessObject("MSDU_VITA_ID", getVitalwert(), transPara);
		insertGgfInjektionenTouch(transPara);

		// The vital sign link is required only for the first care person; for diabetes adjustment
		// only on blood sugar appointments, which assumes an appointment is present.
		if (((lMassArt == MassnahmeArt.VITALWERTERFASSUNG)
				|| (lMassArt == MassnahmeArt.DIABETESEINSTELLUNG
					&& MassnahmenTerminTyp.DIABETES_BLUTZUCKER.equals(getMassnahmenTermin().getTyp())))
				&& DurchfuehrungsStatus.ERLEDIGT.equals(getStatus()) && isErstePflegeperson()) {
			Validation.checkNotNull(this, "MSDU_VITA_ID");
		}

		// When the application server mode is active no user is read here, so first-user columns
		// of dependents are set to null unless timestamps are kept.
		String firstUser = null;
		if (ApplicationServerDBConnectionMode.getInstance().isNotActive()) {
			firstUser = Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen();
		}
		insertGgfTrinkplanBilanzierung(transPara, firstUser, lMassArt);

		InkontinenzVersorgung inkontinenz = getInkontinenzVersorgung();
		if (inkontinenz != null && !TransactionParameter.isKeepLastUserTimestamp(transPara)) {
			inkontinenz.setValue("INVS_FIRST_USER", firstUser);
		}
		insertGgfBusinessObject("MSDU_INVS_ID", inkontinenz, transPara);

		Ernaehrung lErnaehrung = getErnaehrung();
		if (lErnaehrung != null && !TransactionParameter.isKeepLastUserTimestamp(transPara)) {
			lErnaehrung.setValue("ERNA_FIRST_USER", firstUser);
		}
		insertGgfBusinessObject("MSDU_ERNA_ID", lErnaehrung, transPara);

		if ((lMassArt == MassnahmeArt.ERNAEHRUNG)
				&& DurchfuehrungsStatus.ERLEDIGT.equals(getStatus()) && isErstePflegeperson()) {
			Validation.checkNotNull(this, "MSDU_ERNA_ID");
		}

		// The BESD record takes the completion time as its recording time before it is inserted.
		if (getBESD() != null) {
			getBESD().setErfasstAm(getErledigtAmUm());
			insertGgfBusinessObject("MSDU_BESD_ID", getBESD(), transPara);
		}
	}

	private void insertGgfTrinkplanBilanzierung(TransactionParameter pTransPara, String pCurrentUser, MassnahmeArt pMassnahmeArt) throws Exception {
		TrinkplanBilanzierung trinkplan = getTrinkplanBilanzierung();
		if (trinkplan != null && !TransactionParameter.isKeepLastUserTimestamp(pTransPara)) {
			trinkplan.setValue("TRBI_FIRST_USER", pCurrentUser);
		}
		insertGgfBusinessObject("MSDU_TRBI_ID", trinkplan, pTransPara);

		if (((pMassnahmeArt == MassnahmeArt.TRINKPLAN) || (pMassnahmeArt == MassnahmeArt.BILANZIERUNG)
				|| isTouchTrinkplan(pMassnahmeArt))
				&& DurchfuehrungsStatus.ERLEDIGT.equals(getStatus()) && isErstePflegeperson()) {
			Validation.checkNotNull(this, "MSDU_TRBI_ID");
		}
	}

	/**
	 * With exactly one pain record linked to the measure it is assigned; with none the link is
	 * cleared; with several the current value is left unchanged.
	 */
	private void insertGgfSchmerz(DanConnection pDanConnection) throws Exception {
		if (getMassnahme() != null && (MassnahmeArt.T_SCHMERZ.equals(getMassnahmenArt())
				|| MassnahmeArt.SCHMERZ.equals(getMassnahmenArt()))) {
			ArrayList<Schmerz> lSchmerzList = ZuordnungMassnahmeSchmerz.querySchmerzListByMassnahme(getMassnahme(), pDanConnection);
			if (lSchmerzList.size() == 0) {
				setValue("MSDU_SMRZ_ID", null);
			}
			else if (lSchmerzList.size() == 1) {
				setValue("MSDU_SMRZ_ID", lSchmerzList.get(0));
			}
		}
	}

	/**
	 * Touch nutrition counts as a fluid plan when the measure has an intake or output protocol, or
	 * when there is no measure and the as-needed measure is fluid.
	 */
	private boolean isTouchTrinkplan(MassnahmeArt pMassnahmeArt) {
		if (MassnahmeArt.T_ERNAEHRUNG.equals(pMassnahmeArt)) {
			return (getMassnahme() != null) && (getMassnahme().isMitEinfuhrprotokoll() || getMassnahme().isMitAusfuhrprotokoll())
					|| (getMassnahme() == null) && (TBedarfsmassnahme.FLUESSIGKEIT.equals(getTBedarfsmassnahme()));
		}
		return false;
	}

	/**
	 * Late means the report's documentation time lies after completion time plus the maximum hours
	 * allowed for this measure type. The report is re-read once if that time was not loaded.
	 */
	public boolean isNachtraeglichErledigt(DanConnection pDanConnection) throws Exception {
		Bericht lBericht = getBericht();
		if (lBericht == null || getErledigtAmUm() == null) {
			return false;
		}
		DanDate lSchichtTime = lBericht.getDokumentationszeit();
		if (lSchichtTime == null) {
			lBericht = (Bericht) lBericht.readFallsSpalteNull(pDanConnection);
			setBericht(lBericht);
			lSchichtTime = lBericht.getDokumentationszeit();
		}
		// Example: completed at 08:00 with a limit of 2 hours, documented at 11:00, gives 10:00
		// before 11:00, so it is late.
		return getErledigtAmUm().getNextHour(getMaxErledigtStunden(pDanConnection, getMassnahmenArt(), null)).isSmallerThan(lSchichtTime);
	}


	/**
	 * In the ambulant program an execution belonging to a running tour may not change; that check
	 * and the reference cleanup run before any cancellation.
	 */
	@Override
	protected void delete(TransactionParameter transPara) throws Exception {
		if (DanAmbulant.isProgramActive()) {

			DanNewFrameworkReference.getInstance().getAmAbrPflBridge()
					.validateOfflineSperre(this,
							"Durchführungen, die in einer laufenden Tour geplant sind, dürfen nicht mehr geändert werden.",
							Application.getDanConnectionWhenInstance());

			solveGGfReferencesInZMTE();
		}

		storniereDurchfuehrung(transPara);

		// Dependent records are cancelled only through the parent execution, because children
		// share them and would otherwise cancel them repeatedly.
		if (getVaterDurchfuehrung() == null) {
			if (getTrinkplanBilanzierung() != null) {
				TrinkplanBilanzierung lTrinkplan = (TrinkplanBilanzierung) getTrinkplanBilanzierung().readFallsSpalteNull();
				BusinessObject.WBStornoChainHandler<TrinkplanBilanzierung> lHandler = new BusinessObject
						.WBStornoChainHandler<TrinkplanBilanzierung>(this);
				lHandler.storno(lTrinkplan, transPara);
			}
			if (getVitalwert() != null) {
				Vitalwert lVitalwert = (Vitalwert) getVitalwert().readFallsSpalteNull();
				BusinessObject.WBStornoChainHandler<Vitalwert> lHandler = new BusinessObject
						.WBStornoChainHandler<Vitalwert>(this);
				lHandler.storno(lVitalwert, transPara);
			}

			if (getInkontinenzVersorgung() != null) {
				InkontinenzVersorgung lInko = (InkontinenzVersorgung) getInkontinenzVersorgung().readFallsSpalteNull();
				BusinessObject.WBStornoChainHandler<InkontinenzVersorgung> lHandler = new BusinessObject
						.WBStornoChainHandler<InkontinenzVersorgung>(this);
				lHandler.storno(lInko, transPara);
			}
			if (getInjektionen() != null) {
				Injektionen lInjektionen = (Injektionen) getInjektionen().readFallsSpalteNull();
				BusinessObject.WBStornoChainHandler<Injektionen> lHandler = new BusinessObject
						.WBStornoChainHandler<Injektionen>(this);
				lHandler.storno(lInjektionen, transPara);
			}
			if (getBESD() != null) {
				BESD lBESD = (BESD) getBESD().readFallsSpalteNull();
				BusinessObject.WBStornoChainHandler<BESD> lHandler = new BusinessObject
						.WBStornoChainHandler<BESD>(this);
				lHandler.storno(lBESD, transPara);
			}

			storniereGgfBericht(transPara);
		}

	}

	/**
	 * The report is cancelled only if the execution was not performed, was completed late, or is
	 * an as-needed medication or diabetes injection; for the last two the linked order is
	 * cancelled as well.
	 */
	private void storniereGgfBericht(TransactionParameter transPara) throws Exception {
		if (getBericht() != null &&
				(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(getStatus())
						|| isNachtraeglichErledigt(Application.getDanConnectionWhenInstance())
						|| TBedarfsmassnahme.BEDARFSMEDIKATION.equals(getTBedarfsmassnahme())
						|| TBedarfsmassnahme.INJEKTION_SC_DIABETES.equals(getTBedarfsmassnahme()))) {
			Bericht lBericht = (Bericht) getBericht().readFallsSpalteNull();
			BusinessObject.WBStornoChainHandler<Bericht> lHandler = new BusinessObject
					.WBStornoChainHandler<Bericht>(this);
			lHandler.storno(lBericht, transPara);

			if (TBedarfsmassnahme.BEDARFSMEDIKATION.equals(getTBedarfsmassnahme())
					|| TBedarfsmassnahme.INJEKTION_SC_DIABETES.equals(getTBedarfsmassnahme())) {
				Bestellung lGabe = Bestellung.queryBestellungFuerBericht(lBericht);
				if (lGabe != null) {
					BusinessObject.WBStornoChainHandler<Bestellung> lHandlerB = new BusinessObject
							.WBStornoChainHandler<Bestellung>(this);
					lHandlerB.storno(lGabe, transPara);
				}
			}
		}
	}


	private void storniereDurchfuehrung(TransactionParameter transPara) throws Exception {
		DurchfuehrungsStatus status = getStatus();
		// Only completed or not-performed executions can be cancelled; anything else is rejected
		// with validation code 24.
		if (!DurchfuehrungsStatus.ERLEDIGT.equals(status) && !DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(status)) {
			throw new DanRowValidationException(24, this);
		}
		if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed()) {
			checkRechte(getMassnahme());
		}
		else {
			checkRechte();

			if (getMassnahmenTermin() != null) {
				MassnahmenTermin termin = (MassnahmenTermin) getMassnahmenTermin().readFallsSpalteNull();
				MassnahmenTerminTyp typ = termin.getTyp();
				// Within this branch the status is already known to be completed or not performed,
				// so this check cannot trigger for an execution that passed the check above.
				if (typ.equals(MassnahmenTerminTyp.BEI_BEDARF)
						&& DurchfuehrungsStatus.GEPLANT.equals(getStatus())) {
					throw new DanRowValidationException(24, this);
				}
			}
		}
		storniere(transPara);

		storniereNteDurchfuehrung(transPara);

		// A move counts only when planned and original planned time differ at minute precision;
		// seconds are ignored, and a missing value on either side means no move.
		boolean isVerschoben = getOriginalGeplantAmUm() != null && getGeplantAmUm()!=null &&
				!getGeplantAmUm().equalsDatumStundeMinute( getOriginalGeplantAmUm());
		MassnahmenDurchfuehrung cloneGeplant = null;
		// A moved execution that is cancelled gets a fresh planned copy at the new time so the
		// slot stays scheduled; child executions (those with a parent) do not create their own
		// copy.
		if (isVerschoben && getVaterDurchfuehrung() == null) {
			cloneGeplant = getCloneGeplant();
			// The copy's insert result becomes its transaction identification, so group members
			// below can point at it as their group execution.
			cloneGeplant.setTransactionIdentification(cloneGeplant.insert(transPara));
		}


		// Cancelling the group resident's execution cascades to every member execution of the
		// group: each is marked cancelled with the same reason, re-planned if moved, and its
		// report handled.
		if (getBewohner().getId().equals(Application.getInstance().getDanConnection().getCurrentMandant().getGruppenBewohner().getId())) {
			ArrayList bewohnerDurchfuehrungen = queryDurchfuehrungenFuerGruppe(this);
			MassnahmenDurchfuehrung durchfuehrung = null;
			MassnahmenDurchfuehrung cloneBewohner = null;

			for (int i = 0; i < bewohnerDurchfuehrungen.size(); i++) {
				durchfuehrung = (MassnahmenDurchfuehrung) bewohnerDurchfuehrungen.get(i);

				cloneBewohner = (MassnahmenDurchfuehrung) durchfuehrung.clone();
				cloneBewohner.setStorniert(Boolean.TRUE);
				cloneBewohner.setStornogrund(getStornogrund());
				BusinessObjectUtil.getUpdateHandler().updateTable(cloneBewohner, transPara);

				if (isVerschoben) {
					cloneBewohner.setGruppenDurchfuehrung(cloneGeplant);
					cloneBewohner.getCloneGeplant().insert(transPara);
				}

				cloneBewohner.storniereGgfBericht(transPara);
			}
		}
	}

	/**
	 * Executions split across several care persons are cancelled together: a parent cancels all
	 * its not yet cancelled children, a child cancels its parent, and the parent then cancels the
	 * remaining children. The cancelled checks stop this from looping back.
	 */
	private void storniereNteDurchfuehrung(TransactionParameter pTransPara) throws Exception {
		Massnahme massnahme = getMassnahme();
		if (massnahme == null || !((Massnahme) massnahme.readFallsSpalteNull()).isNtePflegeperson()) {
			return;
		}
		MassnahmenDurchfuehrung vater = getVaterDurchfuehrung();
		if(vater == null) {
			ArrayList<MassnahmenDurchfuehrung> kinder = queryKinder(Application.getInstance().getDanConnection());
			for (MassnahmenDurchfuehrung kindDurchf : kinder) {
				if (!kindDurchf.getStorniert()) {
					kindDurchf.delete(pTransPara);
				}
			}
		}
		else {
			// Re-read so the cancelled flag reflects the stored state, not a possibly stale
			// reference.
			vater = (MassnahmenDurchfuehrung) BusinessObjectUtil.getBusinessObject(vater.getId(), MassnahmenDurchfuehrung.class);
			if (vater.getStorniert()) {
				return;
			}
			vater.delete(pTransPara);
		}
	}

	/**
	 * Builds a planned copy with no completion data and no links to dependent records, so the copy
	 * shares no vital sign, fluid, injection, continence, nutrition, report or BESD row with the
	 * cancelled original.
	 */
	private MassnahmenDurchfuehrung getCloneGeplant() {
		MassnahmenDurchfuehrung geplant = (MassnahmenDurchfuehrung) clone();
		// Cleared so the copy is treated as a new row on insert rather than as the original.
		geplant.setTransactionIdentification(null);
		geplant.setStatus(DurchfuehrungsStatus.GEPLANT);
		geplant.setErledigtAmUm((DanDate) null);
		geplant.setHandzeichen(null);
		geplant.setStorniert(Boolean.FALSE);
		geplant.setStornogrund(null);

		geplant.setValue("MSDU_VITA_ID", null);
		geplant.setValue("MSDU_TRBI_ID", null);
		geplant.setValue("MSDU_INJE_ID", null);
		geplant.setValue("MSDU_INVS_ID", null);
		geplant.setValue("MSDU_ERNA_ID", null);
		geplant.setValue("MSDU_BERI_ID", null);
		geplant.setValue("MSDU_ENGE_ID", null);
		geplant.setValue("MSDU_BESD_ID", null);
		return geplant;
	}


	/**
	 * Dependent group rows are removed first, then the rows matching the where clause itself.
	 */
	public static void deleteDurchfuehrungen(String pWhereClause) throws Exception {
		dependendDurchfuehrungenDelete(pWhereClause);

		DeleteDefinition delete = new DeleteDefinition(MassnahmenDurchfuehrung.class);
		delete.setWhereClause(pWhereClause);
		delete.executeUpdate();
	}

	/**
	 * Only on Centura connections: for each group resident execution matching the clause, member
	 * executions with that group id and the same appointment are deleted explicitly.
	 */
	private static void dependendDurchfuehrungenDelete(String pWhereClause) throws Exception {
		if (!Application.getInstance().getDanConnection().isCentura()) {
			return;
		}
		QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
		String lWhereClause = pWhereClause + " AND " +
				BusinessObjectUtil.getFormat().formatWhereLong("MSDU_PERSCLIENT_ID",
						Application.getInstance().getDanConnection().getCurrentMandant().getGruppenBewohner());
		query.setWhereClause(lWhereClause);

		ArrayList gruppenDurchf = query.executeQuery();
		for (int i = 0; i < gruppenDurchf.size(); i++) {
			MassnahmenDurchfuehrung parent = (MassnahmenDurchfuehrung) gruppenDurchf.get(i);
			DeleteDefinition delete = new DeleteDefinition(MassnahmenDurchfuehrung.class);
			delete.setWhereClause(
					BusinessObjectUtil.getFormat().formatWhereLong("MSDU_GRUPPEN_ID", parent.getId()) + " AND " +
							BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MSTE_ID", parent.getMassnahmenTermin())
			);
			delete.executeUpdate();
		}
	}



	public static ArrayList queryMassnahmenDurchfuehrung(Bewohner pBewohner, DanDate pVon, DanDate pBis,
														 ArrayList pSchichtenFilter, ArrayList pMassnahmeArtFilter, ArrayList pMassnahmeFilter) throws Exception {
		Filter filter = new Filter(pBewohner, pVon, pBis, pSchichtenFilter, pMassnahmeArtFilter, null);
		filter.setMassnamenFilter(pMassnahmeFilter);

		return queryMassnahmenDurchfuehrung(filter);
	}

	public static ArrayList<MassnahmenDurchfuehrung> queryMassnahmenDurchfuehrung(Filter pFilter)
			throws Exception {
		return queryMassnahmenDurchfuehrung(pFilter, Application.getInstance().getDanConnection(), null);
	}

	public static ArrayList<MassnahmenDurchfuehrung> queryMassnahmenDurchfuehrung(Filter pFilter, DanConnection pDanConnection)
			throws Exception {
		return queryMassnahmenDurchfuehrung(pFilter, pDanConnection, null);
	}

  /**
   * Sucht die Massnahmen-Durchfuehrungen, die zum uebergebenen Filter passen.
   *
   * @return ArrayList mit den Durchfuehrungen
   * @exception Exception
   *              ...
   */
  public static ArrayList queryMassnahmenDurchfuehrung(Filter pFilter, DanConnection pDanConnection, MassnahmenDurchfuehrungTimeComparator.BewohnerCacheProvider pBewohnerCache)
      throws Exception  {
    
    // A missing bound or a start after the end gives an empty result instead of a query.
    if (pFilter.getVon () == null || pFilter.getBis() == null || pFilter.getVon().isGreaterThan(pFilter.getBis())) {
      return new ArrayList();
    }

    // Either a massnahme filter or massnahme types must be given, never both: neither gives an
    // empty result, both throws.
    boolean massnahmeArtenLeer = (pFilter.getMassnahmeArtFilter() == null || pFilter.getMassnahmeArtFilter().isEmpty());
    if (pFilter.getMassnahmeFilter() == null) {
      if (massnahmeArtenLeer) {
        return new ArrayList();
      }
    } else {
      if (!massnahmeArtenLeer) {
        throw new DanException("Dieser Fall sollte nicht eintreten.");
      }
    }

    // With the daily filter active, at least one of the two daily-planned options must be chosen,
    // otherwise nothing can match.
    if (pFilter.isTaeglichFilter()) {
     if (pFilter.getSchichtenFilter()==null || 
         (!pFilter.getSchichtenFilter().contains (SchichtenFilterPanel.FILTER_TAEGLICH_GEPLANT) &&
         !pFilter.getSchichtenFilter().contains (SchichtenFilterPanel.FILTER_NICHT_TAEGLICH_GEPLANT))) {
       return new ArrayList();
     }
    }

    Long lGruppenBewohnerId = pDanConnection.getCurrentMandant().getGruppenBewohner().getId();

    // Admission history, absences and care days are loaded only for a real resident, not for the
    // group resident, and only when the filter does not carry them yet; the filter is filled in
    // place and so keeps them for later calls.
    if (!pFilter.getBewohner().getId().equals(lGruppenBewohnerId))
    {
      // keine Gruppenbewohner
      if (pFilter.getAufnahmehistorie()==null)
      {
        pFilter.setAufnahmehistorie(Aufnahmehistorie.queryAufnahmehistorieMitPflegeartNichtStorniert(
                                    pDanConnection, pFilter.getBewohner().getId(), pFilter.getVon(), pFilter.getBis(), false));
      }
      if (pFilter.getAbwesenheiten()==null)
      {
        pFilter.setAbwesenheiten(Abwesenheit.queryAbwesenheitenMitZeit(
                                    pDanConnection, pFilter.getBewohner().getId(), pFilter.getVon(), pFilter.getBis()));
      }


      // Care days are only needed when the admission history in the range contains day care.
      if (pFilter.getPflegetage()==null && Aufnahmehistorie.isEnthaeltTagespflege(pFilter.getVon(), pFilter.getBis(), pFilter.getAufnahmehistorie()))
      {
        pFilter.setPflegetage(Pflegetag.queryPflegetageGemerget(pDanConnection,
                            pFilter.getBewohner(), pFilter.getVon(), pFilter.getBis()));
      }
    }

    boolean lErledigteAnzeigen = false;
    if (pFilter.getSchichtenFilter().contains(SchichtenFilterPanel.FILTER_ERLEDIGT))
    {
      lErledigteAnzeigen = true;
    }
    
    boolean lOhneNachweis = false;
    if (pFilter.getSchichtenFilter().contains(SchichtenFilterPanel.FILTER_OHNE_NACHWEIS))
    {
      lOhneNachweis = true;
    }
    
    // Only the shift entries are kept here; the status options such as done or without proof are
    // read from the full filter above.
    ArrayList lSchichtenFilter = BusinessObjectUtil.getNurSchichten(pFilter.getSchichtenFilter());

    ArrayList lDurchfuehrungen = new ArrayList();

    // Touch-Basis ohne Schichtenfilter: Durchfuehrungen direkt aus Touch lesen
    if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection) &&
        (lSchichtenFilter==null || lSchichtenFilter.size()==0))
    {
      ArrayList<Bewohner> bewohnerListe = new ArrayList<Bewohner>(1);
      bewohnerListe.add(pFilter.getBewohner());

      lDurchfuehrungen = queryTouchDurchfuehrungen(pFilter,
                                      true, lErledigteAnzeigen, lOhneNachweis, lGruppenBewohnerId, pFilter.getMassnahmenTermineFilter(), pDanConnection);
      for (int i = 0 ; i < lDurchfuehrungen.size() ; i++)
      {
        Object durchf = lDurchfuehrungen.get(i);
        // The touch list can hold objects of other types, so only durchfuehrungen are marked as
        // loaded.
        if (durchf instanceof MassnahmenDurchfuehrung) {
          ((MassnahmenDurchfuehrung) durchf).iGespeicherteDurchfuehrungen.setGeladen(true);
        }      
      }
    }
    else
    {
      ArrayList originalDurchfuehrungen = null;

      // With a valid touch licence a real resident still reads from touch, but the group resident
      // always goes through the generated termine.
      if (pFilter.isLicenceTouchValid() && !pFilter.getBewohner().getId().equals(lGruppenBewohnerId))
      {
        ArrayList<Bewohner> bewohnerListe = new ArrayList<Bewohner>(1);
        bewohnerListe.add(pFilter.getBewohner());


        originalDurchfuehrungen = queryTouchDurchfuehrungen(pFilter,
                                         false, lErledigteAnzeigen,  lOhneNachweis, lGruppenBewohnerId, pFilter.getMassnahmenTermineFilter(), pDanConnection);
      }
      else
      {
        originalDurchfuehrungen = queryZZ2Durchfuehrungen(pFilter, 
                                 pFilter.getSchichtenFilter().contains(SchichtenFilterPanel.FILTER_BEI_BEDARF), 
                                 lErledigteAnzeigen, lGruppenBewohnerId, pDanConnection);
      }

      // die Durchführungen in geplant, erledigt und nicht durchgeführt unterteilen
      ArrayList geplante = new ArrayList (originalDurchfuehrungen.size());
      ArrayList erledigte = new ArrayList (originalDurchfuehrungen.size());
      ArrayList nichtErledigte = new ArrayList (originalDurchfuehrungen.size());
      for (int lauf = 0 ; lauf < originalDurchfuehrungen.size() ; lauf++)
      {
        MassnahmenDurchfuehrung durchfuehrung = (MassnahmenDurchfuehrung)originalDurchfuehrungen.get(lauf);

        // Planned durchfuehrungen are always kept; others only when done ones are shown, or, for
        // not-done ones without proof, when deviations are shown.
        if (DurchfuehrungsStatus.GEPLANT.equals (durchfuehrung.getStatus()))
        {
          geplante.add (durchfuehrung);
        }
        else
        {
          if (lErledigteAnzeigen)
          {
            if (DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals (durchfuehrung.getStatus()))
            {
              nichtErledigte.add (durchfuehrung);
            }
            else
            {
              erledigte.add (durchfuehrung);
            }
          }
          else if (pFilter.isShowAbweichungen()) {
            if (DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals (durchfuehrung.getStatus())) {
              if (durchfuehrung.isOhneNachweise()) {
                nichtErledigte.add (durchfuehrung);
              }
            }
          }
        }
      }

      // Planned and not-done durchfuehrungen are filtered by planned time, done ones by done time,
      // so each falls into the shift in which it happened.
      lDurchfuehrungen = BusinessObjectUtil.filterSchichten (
              geplante,
              "MSDU_GEPLANT_UM",
              pFilter.getSchichtenFilter(),
              pDanConnection);

      if (lErledigteAnzeigen)
      {
        lDurchfuehrungen.addAll (BusinessObjectUtil.filterSchichten (
                                        erledigte,
                                        "MSDU_ERLEDIGT_UM",
                                        pFilter.getSchichtenFilter(),
                                        pDanConnection));

        lDurchfuehrungen.addAll (BusinessObjectUtil.filterSchichten (
                                       nichtErledigte,
                                       "MSDU_GEPLANT_UM",
                                       pFilter.getSchichtenFilter(),
                                       pDanConnection));
      }
      else if (pFilter.isShowAbweichungen()) {
        lDurchfuehrungen.addAll (BusinessObjectUtil.filterSchichten (
                                          nichtErledigte,
                                          "MSDU_GEPLANT_UM",
                                          pFilter.getSchichtenFilter(),
                                          pDanConnection));
      }

      // Termine with a shift are added before sorting so they take part in the time order.
      if (pFilter.getMassnahmeArtFilter() != null &&
          pFilter.getMassnahmeArtFilter().size() > 0 &&
          pFilter.getMassnahmeArtFilter().contains(MassnahmeArt.TERMINE)) 
        {
          DanList lBewohnerList = DanFactory.getList();
          lBewohnerList.add(pFilter.getBewohner());

          lDurchfuehrungen.addAll(WBKalAufgabe.getAufgabes(Termine.queryTermineMitSchicht(
                                        lBewohnerList.getArrayList(),
                                        pFilter.getSchichtenFilter(),
                                        pFilter.getVon(),
                                        pFilter.getBis()),
                                        pFilter.getVon(),
                                        pFilter.getBis()));
        }


      // The sort only covers the non-touch branch; whatever is appended after this stays at the
      // end.
      Collections.sort(lDurchfuehrungen,
              new MassnahmenDurchfuehrungTimeComparator (
                      pFilter.isLicenceTouchValid(),
                      false,
                      pDanConnection,
                      pBewohnerCache));
    }

    if (pFilter.getMassnahmeArtFilter() != null &&
        pFilter.getMassnahmeArtFilter().size() > 0 &&
        pFilter.getMassnahmeArtFilter().contains(MassnahmeArt.TERMINE)) 
    {
      DanList lBewohnerList = DanFactory.getList();
      lBewohnerList.add(pFilter.getBewohner());
      // Termine without a shift are appended after sorting, in both branches.
      lDurchfuehrungen.addAll(WBKalAufgabe.getAufgabes(Termine.queryTermineOhneSchicht(
                                    lBewohnerList.getArrayList(),
                                    pFilter.getVon(),
                                    pFilter.getBis()),
                                    pFilter.getVon(),
                                    pFilter.getBis()));
    }

    // When qualification groups are used and a filter for them is set, every entry is treated as a
    // durchfuehrung and kept only if the group of its massnahme is in the filter.
    if (new QualifikationsgruppenNutzen(pDanConnection).isQualifikationsgruppenNutzen()) {
      ArrayList lQualifikationsgruppenFilter = pFilter.getQualifikationsgruppenFilter();
      if (lQualifikationsgruppenFilter != null && DanUtil.isNotEmpty(pFilter.getQualifikationsgruppenFilter())) {
        ArrayList lAlleDurchfuehrungen = new ArrayList();
        lAlleDurchfuehrungen.addAll(lDurchfuehrungen);
        lDurchfuehrungen = new ArrayList();
        for (Object lDurchfuehrung: lAlleDurchfuehrungen) {
          MassnahmenDurchfuehrung iDurchfuehrung = (MassnahmenDurchfuehrung)lDurchfuehrung;
          Qualifikationsgruppen lQualifikationsGruppe = null;
          MassnahmeArt lMassnahmenArt = iDurchfuehrung.getMassnahmenArt();
          Massnahme lMassnahme = iDurchfuehrung.getMassnahme();
          // Without a massnahme, a type or a group the group stays null, so the entry is kept only
          // when the filter itself contains null.
          if (lMassnahme != null && lMassnahmenArt != null && lMassnahme.getValue("MASS_QUGR_ID")!=null) {
            lQualifikationsGruppe = (Qualifikationsgruppen)lMassnahme.getValue("MASS_QUGR_ID");
          }
          if (!pFilter.getQualifikationsgruppenFilter().contains(lQualifikationsGruppe)) {
            continue;
          }
          lDurchfuehrungen.add(iDurchfuehrung);
        }
      }
    }

    return lDurchfuehrungen;
  }

  /**
   * Erzeugt die Durchfuehrungen aus den Terminen und mergt sie mit denen aus der Datenbank.
   *
   * @param pMitBedarfsmassnahmen
   *          inkludiert die Bedarfsmassnahmen
   * @param pMitErledigten
   *          liest auch die erledigten Durchfuehrungen
   * @return ArrayList mit den Durchfuehrungen
   * @throws Exception
   */
  private static ArrayList queryZZ2Durchfuehrungen(Filter pFilter,
      boolean pMitBedarfsmassnahmen, boolean pMitErledigten, Long pGruppenBewohnerId, DanConnection pDanConnection) throws Exception {

    ArrayList<MassnahmenTermin> termine = pFilter.getMassnahmenTermineFilter();
    if (termine == null)
    {
      termine = MassnahmenTermin.queryTermineMitMassnahmen(pFilter, true, pGruppenBewohnerId, pDanConnection);
    }

    if (!pFilter.getBewohner().getId().equals(pGruppenBewohnerId)) // einzelbewohner

    {
      // For a single resident the group termine are added as well; addAll changes the list taken
      // from the filter when the filter already carried one.
      termine.addAll(MassnahmenTermin.queryTermineMitMassnahmenFuerGruppen(pFilter, pDanConnection));
    }

    // putAll overwrites entries with equal keys, so when two termine yield the same key, the later
    // termin in the list wins.
    HashMap durchfMap = new HashMap(termine.size());
    for (int i = 0 ; i < termine.size(); i++)
    {
      MassnahmenTermin termin =  (MassnahmenTermin)termine.get(i);
      durchfMap.putAll (termin.createDurchfuehrungenZZ2(pFilter,
              pMitBedarfsmassnahmen,
              pGruppenBewohnerId,
              pDanConnection));
    }

    ArrayList ergebnis = null;
    if (!pFilter.isSuppressReadingDBDurchfuehrungen())
    {
      // die Durchfuehrungen direkt per join aus der Datenbank holen:
      // Geplant:
      ArrayList dbDurchfListe = queryZZ2DurchfuehrungenInner(pDanConnection, pFilter,
          "MSDU_GEPLANT_UM");

      // verschobene Durchfuehrungen, die ursprünglich im Zeitraum geplant waren
      ArrayList nochNichtGeholteDurchf = queryZZ2DurchfuehrungenInner(pDanConnection, pFilter,
          "MSDU_ORIG_GEPLANT");
      dbDurchfListe.addAll(nochNichtGeholteDurchf);

      // Done durchfuehrungen are also read when a needs-based termin asks for a further care
      // person, even if the caller did not ask for done ones.
      if (pMitErledigten || contains2PflegepersonBeiBedarf(termine))
      {
        ArrayList erledigte = queryZZ2DurchfuehrungenInner (pDanConnection, pFilter,
                                     "MSDU_ERLEDIGT_UM");

        // Die erledigten werden direkt zu den dbDurchf dazu gemergt, allerdings nicht doppelt
        for (int i = 0 ; i < erledigte.size(); i++) {
          // contains relies on the equals of the business objects, so a durchfuehrung that is both
          // planned and done within the range appears only once in the list.
          if (!dbDurchfListe.contains(erledigte.get(i))) {
            dbDurchfListe.add (erledigte.get(i));
          }
        }
      }

      // The father links are set on the full database list only after all three queries are
      // combined, so every child can find its father even if the two were read by different
      // queries.
      setVaterDurchfuehrungen (dbDurchfListe);

      // The size of the merged result is not known before the merge.
      ergebnis = new ArrayList(30); // nicht wissen, wie viele es sind
      // Merging needs the database durchfuehrungen, the ones generated from the termine and the
      // list of massnahmen together; the resulting map replaces durchfMap and is what gets
      // returned.
      durchfMap = mergeDurchfuehrungen(
                dbDurchfListe, durchfMap,
                createMassnahmenListe(termine),
                pFilter, pGruppenBewohnerId,
                pDanConnection);
    }
    else
    {
      // Without database reading the result holds exactly the generated durchfuehrungen.
      ergebnis = new ArrayList(durchfMap.size());
    }

    // Aus der Map eine ArrayList holen:
    Iterator iterator = durchfMap.keySet().iterator();
    while (iterator.hasNext())
    {
      ergebnis.add (durchfMap.get (iterator.next()));
    }

    return ergebnis;
  }

  /**
   * Prueft, ob unter den Terminen eine Bedarfsmassnahme mit weiterer Pflegeperson ist.
   * 
   * @param pTermine
   * @return true, wenn ein solcher Termin (MassnahmenTerminTyp.BEI_BEDARF) dabei ist
   */
  private static boolean contains2PflegepersonBeiBedarf (ArrayList<MassnahmenTermin> pTermine) {

    for (MassnahmenTermin termin : pTermine) {
      // Only needs-based termine count; the first one whose massnahme has a further care person
      // ends the search.
      if (MassnahmenTerminTyp.BEI_BEDARF.equals(termin.getTyp())) {
        if (termin.getMassnahme().isNtePflegeperson()) return true;
      }
    }
    return false;

  }


  /**
   * Liest die Durchfuehrungen des Bewohners aus der Datenbank, deren Zeit in der angegebenen Spalte im Zeitraum liegt.
   *
   * @param pDanConnection
   * @param pFilter ...
   * @param pColumnName
   *          gibt an, ob geplante oder erledigte Durchfuehrungen geholt werden sollen
   * @return ArrayList mit den Durchfuehrungen
   * @throws Exception
   */
  private static ArrayList queryZZ2DurchfuehrungenInner (DanConnection pDanConnection,
                                                         Filter pFilter,
                                                         String pColumnName) throws Exception {
    ArrayList dbDurchfListe;
    QueryDefinition lDF = new QueryDefinition(MassnahmenDurchfuehrung.class);
    QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
    QueryDefinition lTermin = new QueryDefinition(MassnahmenTermin.class);
  	// Nutrition data is joined only when the filter asks for it.
  	if (pFilter.isReadingErnaehrung) {
  		QueryDefinition queryErna = new QueryDefinition(Ernaehrung.class);
  		lDF.addJoinQuery("MSDU_ERNA_ID", queryErna);
  	}
    // die Durchfuehrungen direkt per join aus der Datenbank holen:
    lMassnahme.addWantedColumn("MASS_ANAMNESE_PKT");
    lMassnahme.addWantedColumn("MASS_PROBLEM_NR");
    lMassnahme.addWantedColumn("MASS_VARIANTEN_NR");
    lMassnahme.addWantedColumn("MASS_PFLEGE_MASSN");
    lMassnahme.addWantedColumn("MASS_MASSNAHM_ART");
    lMassnahme.addWantedColumn("MASS_AUFWAND");
    lMassnahme.addWantedColumn("MASS_ENGE_ID");
    lDF.addJoinQuery("MSDU_MASS_ID", lMassnahme);

    // The termin type is joined only for the done-time query.
    if ("MSDU_ERLEDIGT_UM".equals(pColumnName))
    {
      lTermin.addWantedColumn("MSTE_TYP");
      lDF.addJoinQuery("MSDU_MSTE_ID", lTermin);
    }
    
    DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();
    String lWhere = "";
    lWhere += lFormatter.formatId ("MSDU_PERSCLIENT_ID", pFilter.getBewohner());
    if (!pFilter.isMitStornierten())
    {
      lWhere += " AND " + lFormatter.formatWhereBoolean ("MSDU_STORNIERT_KZ", Boolean.FALSE);
    }
    // The range is half open: the start is included, the end excluded.
    lWhere += " AND " + pColumnName + " >= " +
              lFormatter.formatTimestamp (pFilter.getVon()) +
              " AND " + pColumnName + " < " +
              lFormatter.formatTimestamp (pFilter.getBis());
    // The where clause for the original-time query only keeps rows whose current planned time now
    // lies outside the range, so durchfuehrungen already returned by the MSDU_GEPLANT_UM query are
    // not read a second time.
    if (pColumnName == "MSDU_ORIG_GEPLANT") {
      lWhere += " AND MSDU_ORIG_GEPLANT != MSDU_GEPLANT_UM AND ( MSDU_GEPLANT_UM < " + lFormatter.formatTimestamp (pFilter.getVon()) + " OR " +
                "MSDU_GEPLANT_UM >= " + lFormatter.formatTimestamp (pFilter.getBis()) + " )";
    }
    String filterMassnahmeartMsdu = BusinessObjectUtil.getWhereFilterMassnahmeart(
          "MSDU_MASSNAHM_ART",
          pFilter.getMassnahmeArtFilter(), pDanConnection);
    if (filterMassnahmeartMsdu != null)
    {
      lWhere += " AND " + filterMassnahmeartMsdu;
    }

    // The massnahme filter restricts the ids with an IN condition on MSDU_MASS_ID.
    if (pFilter.getMassnahmeFilter() != null) {
      lWhere += " AND " + lFormatter.formatWhereInLong("MSDU_MASS_ID", pFilter.getMassnahmeFilter());
    }
    
    lDF.setWhereClause(lWhere);

    dbDurchfListe = lDF.executeQuery (pDanConnection);

    return dbDurchfListe;
  }

  /**
   * Liefert die Durchfuehrungen einer Gruppen-Durchfuehrung; geplante von Tagespflege-Bewohnern nur an deren Pflegetagen.
   */
  public static ArrayList queryMassnahmenDurchfuehrungGruppe(MassnahmenDurchfuehrung pGruppenDurchfuehrung)
    throws Exception
  {
    ArrayList durchfuehrungen = queryMassnahmenDurchfuehrung(pGruppenDurchfuehrung, null);

    ArrayList newDurchfuehrList = new ArrayList(durchfuehrungen.size());
    ArrayList bewohnerListe = new ArrayList(durchfuehrungen.size());

    MassnahmenDurchfuehrung durchfuehrung = null;
    // For needs-based termine the current time is used as the day instead of the planned time,
    // since such a termin has no fixed day.
    boolean lBeiBedarf = MassnahmenTerminTyp.BEI_BEDARF.equals(pGruppenDurchfuehrung.getMassnahmenTermin().getTyp());
    DanDate tag = pGruppenDurchfuehrung.getGeplantAmUm();


    if (lBeiBedarf)
    {
      Uhr.checkGetTimeDanRed();
      tag = Uhr.getTime();
    }

    for (int i = 0 ; i < durchfuehrungen.size() ; i++)
    {
      bewohnerListe.add(((MassnahmenDurchfuehrung)durchfuehrungen.get(i)).getBewohner());
    }

    // Admission and care days are read once for all residents and only for the single day, so each
    // lookup in the loop uses this list.
    ArrayList alleAufnahmen = Aufnahmehistorie.queryAufnahmehistorieEinfach(bewohnerListe, tag, tag);
    ArrayList allePflegetage = Pflegetag.queryPflegetageGemerget(bewohnerListe, tag, tag);

    for (int i = 0 ; i < durchfuehrungen.size() ; i++)
    {
      durchfuehrung = (MassnahmenDurchfuehrung)durchfuehrungen.get(i);
      Bewohner lBewohner = durchfuehrung.getBewohner();
      Aufnahmehistorie aufnahmehistorie =  getAufnahmehistorie(alleAufnahmen, lBewohner.getId());

      // Anything not planned is always kept; a planned one is kept unless its resident is in day
      // care and the day is not one of the resident's care days.
      if (!DurchfuehrungsStatus.GEPLANT.equals(durchfuehrung.getStatus()))
      {
        newDurchfuehrList.add(durchfuehrung);
      }
      else
      {
        // A resident without an admission history on that day is kept as well.
        if (aufnahmehistorie == null)
        {
          newDurchfuehrList.add(durchfuehrung);
        }
        else
        {
          if (!aufnahmehistorie.getPflegeart().getIstTagespflege() || isPflegetag(allePflegetage, lBewohner.getId()))
          {

            newDurchfuehrList.add(durchfuehrung);
          }
        }
      }
    }
    return newDurchfuehrList;
  }

  public static ArrayList queryMassnahmenDurchfuehrungGruppe(MassnahmenDurchfuehrung pGruppenDurchfuehrung,
                                                             ArrayList<Bewohner> pZusatzBewohner,
                                                             DanDate pErledigungsDatum) throws Exception  {

    ArrayList durchfuehrungen = queryMassnahmenDurchfuehrung(pGruppenDurchfuehrung, pZusatzBewohner);

    ArrayList newDurchfuehrList = new ArrayList(durchfuehrungen.size());
    ArrayList bewohnerListe = new ArrayList(durchfuehrungen.size());

    MassnahmenDurchfuehrung durchfuehrung = null;
    boolean lBeiBedarf = MassnahmenTerminTyp.BEI_BEDARF.equals(pGruppenDurchfuehrung.getMassnahmenTermin().getTyp());
    DanDate tag = pGruppenDurchfuehrung.getGeplantAmUm();

    if (lBeiBedarf){
      Uhr.checkGetTimeDanRed();
      tag = Uhr.getTime();
    }

    // A given completion date overrides both the planned time and the current time.
    if (pErledigungsDatum != null) {
      tag = pErledigungsDatum;
    }

    // Completion times are set only when the group durchfuehrung itself is still planned.
    boolean isGeplant = DurchfuehrungsStatus.GEPLANT.equals(pGruppenDurchfuehrung.getStatus());
    
    for (int i = 0 ; i < durchfuehrungen.size() ; i++) {
      bewohnerListe.add(((MassnahmenDurchfuehrung)durchfuehrungen.get(i)).getBewohner());
    }

    ArrayList alleAufnahmen = Aufnahmehistorie.queryAufnahmehistorieEinfach(bewohnerListe, tag, tag);
    ArrayList allePflegetage = Pflegetag.queryPflegetageGemerget(bewohnerListe, tag, tag);
    // The bed assignments are loaded for all residents on that day; the result is not kept here.
    Bettenbelegung.queryBettenbelegungenMitWohneinheiten(bewohnerListe,tag,true);

    for (int i = 0 ; i < durchfuehrungen.size() ; i++) {
      durchfuehrung = (MassnahmenDurchfuehrung)durchfuehrungen.get(i);
      Bewohner lBewohner = durchfuehrung.getBewohner();
      Aufnahmehistorie aufnahmehistorie =  getAufnahmehistorie(alleAufnahmen, lBewohner.getId());

      // Same rule as in the method above: non-planned, no admission history, no day care, or a
      // care day keeps the durchfuehrung.
      if (!DurchfuehrungsStatus.GEPLANT.equals(durchfuehrung.getStatus())
          || aufnahmehistorie == null
          || !aufnahmehistorie.getPflegeart().getIstTagespflege()
          || isPflegetag(allePflegetage, lBewohner.getId())) {
        newDurchfuehrList.add(durchfuehrung);
        if (isGeplant){
          // The completion time is the given date, else the current time for needs-based termine,
          // else the planned time of each durchfuehrung.
          if (pErledigungsDatum != null) {
            durchfuehrung.setErledigtAmUm(pErledigungsDatum);
          } else if (lBeiBedarf) {
            Uhr.checkGetTimeDanRed();
            durchfuehrung.setErledigtAmUm(Uhr.getTime());
          } else {
            durchfuehrung.setErledigtAmUm(durchfuehrung.getGeplantAmUm());
          }
        }
      }
    }

    return newDurchfuehrList;
  }

  /**
   * Setzt bei einer geplanten Gruppendurchführung den Status aller übergebenen Durchführungen. Bei Abwesenheit,
   * fehlender Aufnahme oder einem Termin außerhalb des Tagespflegetags wird "nicht durchgeführt" gesetzt und ggf.
   * ein Bericht mit der Begründung angelegt, sonst "erledigt".
   */
  public static void queryMassnahmenDurchfuehrungGruppe(final MassnahmenDurchfuehrung pGruppenDurchfuehrung,
      final ArrayList<MassnahmenDurchfuehrung> pDurchfList, final ArrayList<Abwesenheit> lAlleAbwesenheiten,
      final ArrayList<Aufnahmehistorie> lAlleAufnahmen, final ArrayList<Pflegetag> lAllePflegetage,
      GruppenarbeitModel pGruppenarbeitModel)
      throws Exception
  {
    // Only a planned group execution changes the individual statuses; for any other status the
    // loop below leaves every entry untouched.
    final boolean lIsGeplant = DurchfuehrungsStatus.GEPLANT.equals(pGruppenDurchfuehrung.getStatus());
    final WBAbwesenheitUtil lUtilAbw = new WBAbwesenheitUtil();

    for (final MassnahmenDurchfuehrung lDurchf : pDurchfList)
    {
      if (lIsGeplant)
      {
        final DanDate lErledigtAmUm = lDurchf.getErledigtAmUm();
        final Bewohner lBewohner = lDurchf.getBewohner();
        final Aufnahmehistorie aufnahmehistorie = getAufnahmehistorie(lAlleAufnahmen, lBewohner.getId());
        // Absence at the completion time or no admission record both force "nicht durchgeführt".
        // The admission null check must come before the day-care check, because
        // isTourPlanAuserhalbDurchfuehrung dereferences the admission without a null test.
        if (lUtilAbw.isAbwesentUm(lErledigtAmUm, lBewohner, lAlleAbwesenheiten) || aufnahmehistorie == null)
        {
          //Nicht Durchgeführt setzen und falls noch  kein Bericht exisitert ein Bericht mit dem Entsprenchenden Text
          // Hinzufügen.
          lDurchf.setStatus(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT);

          // A report that already exists, saved or not, is kept as is, so repeated calls do not
          // stack reasons onto one execution.
          if (lDurchf.getBericht() == null)
          {
            final AbwesenheitsStatus lAbwesenheitsStatus = new AbwesenheitsStatus(lErledigtAmUm, lErledigtAmUm,
                lBewohner);

            // The header text is preferred; the label text is only used when the header is empty.
            addGGFGruppenBericht(pGruppenarbeitModel, lDurchf,
                DanUtil.isEmpty(lAbwesenheitsStatus.getMessageHeaderText())
                    ? lAbwesenheitsStatus.getLabelText()
                    : lAbwesenheitsStatus.getMessageHeaderText());

          }

        }
        else if (isTourPlanAuserhalbDurchfuehrung(aufnahmehistorie, lAllePflegetage, lBewohner, lErledigtAmUm))
        {

          lDurchf.setStatus(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT);
          if (lDurchf.getBericht() == null)
          {
            // The bundle text carries the placeholders <DATUM> and <UHRZEIT>, which are filled
            // from the completion time below.
            String lMeldung = ResourceBundle.getBundle("dan.resources.gruppenarbeit")
                .getString("gruppenarbeit.durchfuehrung.dialog.erledigung.error.tagespflege");
            lMeldung = lMeldung.replace("<DATUM>", lDurchf.getErledigtAmUm().toDateString());
            lMeldung = lMeldung.replace("<UHRZEIT>", lDurchf.getErledigtAmUm().toHourMinuteString());
            addGGFGruppenBericht(pGruppenarbeitModel, lDurchf, lMeldung);
          }
        }
        else
        {
          // Switching back to "erledigt" drops a reason report only while it has no ID, i.e. it is
          // not yet stored; a stored report stays attached. The model entry is cleared first, then
          // the execution's own reference.
          if (DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(lDurchf.getStatus()) && lDurchf.getBericht() != null
              && lDurchf.getBericht().getId() == null)
          {
            //noch nicht gespeicherten Bericht wieder entfernen
            pGruppenarbeitModel.addBewohnerBericht(lDurchf.getBewohner().getId(), null);
            lDurchf.setBericht(null);
          }
          lDurchf.setStatus(DurchfuehrungsStatus.ERLEDIGT);
        }

      }
    }

  }

  /**
   * Creates at most one report per execution and registers it both on the execution and in the
   * group model under the resident's ID, so the model and the execution stay in step.
   */
  private static void addGGFGruppenBericht(GruppenarbeitModel pGruppenarbeitModel, MassnahmenDurchfuehrung lDurchf,
      String pText)
      throws Exception
  {
    // Callers already check this, but the guard keeps the method idempotent when called directly.
    if (lDurchf.getBericht() == null)
    {
      final Bericht lBewohnerBericht = new Bericht();
      lBewohnerBericht.setValue("BERI_PERSCLIENT_ID", lDurchf.getBewohner());
      lBewohnerBericht.setValue("BERI_FIRST_USER", Application.getInstance().getCurrentUser().getHandzeichen());
      Uhr.checkGetTimeDanRed();
      lBewohnerBericht.setValue("BERI_DATUM", Uhr.getTime());
      lBewohnerBericht.setValue("BERI_EREIGNISDATUM", Uhr.getTime());
      lBewohnerBericht.setValue("BERI_KURZBEZEICHNUNG", lDurchf.getMassnahme().getKurzbezeichnung());
      lBewohnerBericht.setValue("BERI_MASSNAHMEART", lDurchf.getMassnahmenArtMitMassnahme());
      lBewohnerBericht.setValue("BERI_UEBERGABE_KZ", Boolean.FALSE);
      // The stored entry is always prefixed with "Nicht durchgeführt wegen: " followed by the
      // given reason.
      lBewohnerBericht.setValue("BERI_EINTRAGUNG",
          "Nicht durchgeführt wegen: " + pText);
      lBewohnerBericht.setValue("BERI_EVALUIERUNG", null);
      lDurchf.setBericht(lBewohnerBericht);
      pGruppenarbeitModel.addBewohnerBericht(lDurchf.getBewohner().getId(),lBewohnerBericht);
    }
  }

  /**
   * pAufnahmeHistorie must not be null. Returns true only for day care, as soon as any care day of
   * this resident does not contain pTag between present-from and present-to; with two care days
   * for the resident, a time inside one but outside the other already yields true.
   */
  public static boolean isTourPlanAuserhalbDurchfuehrung(final Aufnahmehistorie pAufnahmeHistorie,
      final java.util.ArrayList pAllePflegetage, final Bewohner pBewohner, final DanDate pTag)
  {
    if (pAufnahmeHistorie.getPflegeart().getIstTagespflege())
    {
      for (int i = 0; i < pAllePflegetage.size(); i++)
      {
        final Pflegetag pflegetag = ((Pflegetag)pAllePflegetage.get(i));
        if (pBewohner.getId().equals(pflegetag.getBewohner().getId())
            && !DanDate.liegtZwischen(pTag, pflegetag.getAnwesendAb(), pflegetag.getAnwesendBis()))
        {
          return true;
        }

      }
    }
    return false;
  }

  /**
   * Returns the first admission whose resident ID matches, or null; pBewohnerId must not be null.
   * Later entries for the same resident are never seen.
   */
  public static Aufnahmehistorie getAufnahmehistorie(final ArrayList pHistorie, final Long pBewohnerId)
  {
    for (int i = 0; i < pHistorie.size(); i++)
    {
      final Aufnahmehistorie historie = (Aufnahmehistorie)pHistorie.get(i);
      if (pBewohnerId.equals(historie.getBewohner().getId()))
      {
        return historie;
      }
    }
    return null;
  }

  /**
   * A care day counts only if it belongs to the resident and has no absence reason.
   */
  private static boolean isPflegetag(final ArrayList pPflegetage, final Long pBewohnerId) throws Exception
  {
    for (int i = 0; i < pPflegetage.size(); i++)
    {
      final Pflegetag pflegetag = (Pflegetag)pPflegetage.get(i);
      if (pBewohnerId.equals(pflegetag.getBewohner().getId()) && pflegetag.getAbwesenheitsgrund() == null)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Erzeugt die Durchführungen einer Gruppendurchführung. Ohne ID werden sie für alle Bewohner der Maßnahme
   * und die Zusatzbewohner neu angelegt; mit ID werden die gespeicherten Durchführungen geladen und um die
   * fehlenden Zusatzbewohner ergänzt.
   * 
   * @param pGruppenDurchfuehrung eine MassnahmenDurchfuehrung ohne ID, oder mit ID
   * @param pZusatzBewohner zusätzlich aufzunehmende Bewohner
   * @return die nach Namen sortierten Durchführungen
   * @throws Exception bei DB Problemen
   */
  public static ArrayList<MassnahmenDurchfuehrung> queryMassnahmenDurchfuehrung(
      MassnahmenDurchfuehrung pGruppenDurchfuehrung, ArrayList<Bewohner> pZusatzBewohner)
      throws Exception
  {
    // Without an ID the group execution is new, so executions are built from the residents
    // assigned to the measure; with an ID the stored ones are loaded instead.
    if (pGruppenDurchfuehrung.getId() == null)
    {
      final ArrayList bewohnerListe = BewohnerMassnahme.queryBewohnerOhneWohneinheit(pGruppenDurchfuehrung
          .getMassnahme().getId());
      // Extra residents are merged in by equals, so a resident already assigned to the measure is
      // not doubled.
      addZusatzBewohner(bewohnerListe, pZusatzBewohner);
      ArrayList<MassnahmenDurchfuehrung> durchfuehrungen = createDurchfuehrungen(pGruppenDurchfuehrung,
          bewohnerListe);
      Collections.sort(durchfuehrungen, new DurchfuehrungComparatorByName());
      return durchfuehrungen;
    }
    else
    {
      // These are built before loading so they can be appended for residents missing from the
      // stored set; stored executions take precedence over new ones for the same resident.
      ArrayList<MassnahmenDurchfuehrung> zusatzDurchfuehrungen = createDurchfuehrungen(pGruppenDurchfuehrung,
          pZusatzBewohner);

      QueryDefinition lDF = new QueryDefinition(MassnahmenDurchfuehrung.class);
      QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
      QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
      QueryDefinition lTermin = new QueryDefinition(MassnahmenTermin.class);

      lBewohner.addWantedColumn("PERS_NACHNAME");
      lBewohner.addWantedColumn("PERS_VORNAME");

      lDF.addJoinQuery(("MSDU_MASS_ID"), lMassnahme);
      lDF.addJoinQuery(("MSDU_PERSCLIENT_ID"), lBewohner, true);
      lDF.addJoinQuery(("MSDU_MSTE_ID"), lTermin);

      // Filters by both the group ID and the appointment, so executions of the same group on
      // another appointment are not loaded.
      final String lWhere = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_GRUPPEN_ID",
          pGruppenDurchfuehrung.getId())
          + " AND "
          + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MSTE_ID",
              pGruppenDurchfuehrung.getMassnahmenTermin());

      lDF.setWhereClause(lWhere);

      ArrayList<MassnahmenDurchfuehrung> durchfuehrungen = lDF.executeQuery();
      for (MassnahmenDurchfuehrung zusatz : zusatzDurchfuehrungen)
      {
        // Compares residents via equals against the loaded executions.
        if (!containsBewohner(durchfuehrungen, zusatz.getBewohner()))
        {
          durchfuehrungen.add(zusatz);
        }
      }
      // Both branches sort by name so callers get the same order regardless of whether the
      // executions are new or loaded.
      Collections.sort(durchfuehrungen, new DurchfuehrungComparatorByName());
      return durchfuehrungen;
    }
  }

  private static boolean containsBewohner(ArrayList<MassnahmenDurchfuehrung> pDurchfuehrungen, Bewohner pBewohner)
  {
    for (MassnahmenDurchfuehrung durchf : pDurchfuehrungen)
    {
      if (pBewohner.equals(durchf.getBewohner()))
      {
        return true;
      }

    }
    return false;
  }

  /**
   * Null or empty resident lists give an empty list, never null.
   */
  private static ArrayList<MassnahmenDurchfuehrung> createDurchfuehrungen(
      MassnahmenDurchfuehrung pGruppenDurchfuehrung, ArrayList<Bewohner> pBewohnerListe)
  {
    if (pBewohnerListe == null || pBewohnerListe.isEmpty())
    {
      return new ArrayList<MassnahmenDurchfuehrung>(0);
    }
    else
    {
      ArrayList<MassnahmenDurchfuehrung> durchfuehrungen = new ArrayList<MassnahmenDurchfuehrung>(pBewohnerListe
          .size());
      for (Bewohner bewohner : pBewohnerListe)
      {
        // Each resident gets a clone of the group execution. The transaction identification and
        // the report are cleared so the copies neither share the group's transaction nor its
        // report, and each points back to the group execution.
        MassnahmenDurchfuehrung lDurchfuehrung = (MassnahmenDurchfuehrung)pGruppenDurchfuehrung.clone();
        lDurchfuehrung.setBewohner(bewohner);
        lDurchfuehrung.setGruppenDurchfuehrung(pGruppenDurchfuehrung);
        lDurchfuehrung.setTransactionIdentification(null);
        lDurchfuehrung.setBericht(null);
        durchfuehrungen.add(lDurchfuehrung);
      }
      return durchfuehrungen;
    }
  }

  /**
   * Mutates pBewohnerListe in place; null or empty extras leave it unchanged.
   */
  private static void addZusatzBewohner(ArrayList pBewohnerListe, ArrayList<Bewohner> pZusatzBewohner)
  {
    if (pZusatzBewohner != null && !pZusatzBewohner.isEmpty())
    {
      for (Bewohner bewohner : pZusatzBewohner)
      {
        if (!pBewohnerListe.contains(bewohner))
        {
          pBewohnerListe.add(bewohner);
        }
      }
    }
  }

  /**
   * Liefert die erledigten, nicht stornierten Durchführungen einer Maßnahme im Zeitraum [pVon, pBis) mit ihren
   * Terminen, absteigend nach Erledigungszeit; bei ungültigem Zeitraum eine leere Liste.
   */
  public static ArrayList queryErledigteDurchfuehrungenMitTerminen(final Long pMassnahmenId, final DanDate pVon,
      final DanDate pBis)
      throws Exception
  {
    // A null bound or von after bis returns an empty list without querying. Equal bounds pass this
    // check but match nothing, since the upper bound is exclusive.
    if (pVon == null || pBis == null || pVon.isGreaterThan(pBis))
    {
      return new ArrayList<MassnahmenDurchfuehrung>();
    }
    else
    {
      final QueryDefinition msduQuery = new QueryDefinition(MassnahmenDurchfuehrung.class);
      final QueryDefinition msteQuery = new QueryDefinition(MassnahmenTermin.class);

      msduQuery.addJoinQuery("MSDU_MSTE_ID", msteQuery, true);

      final String alias = msduQuery.getTableDescription().getAlias();

      // The range is half open: von inclusive, bis exclusive. For example, von = 1st 00:00 and bis
      // = 2nd 00:00 covers exactly the 1st.
      final String whereClause = new StringBuilder()
          .append(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", pMassnahmenId, alias))
          .append(" AND ")
          .append(
              BusinessObjectUtil.getFormat().formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag(),
              alias))
          .append(" AND ")
          .append(BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE))
          .append(" AND ")
          .append(alias).append(".").append("MSDU_ERLEDIGT_UM").append(" >= ")
          .append(BusinessObjectUtil.getFormat().formatTimestamp(pVon))
          .append(" AND ")
          .append(alias).append(".").append("MSDU_ERLEDIGT_UM").append(" <  ")
          .append(BusinessObjectUtil.getFormat().formatTimestamp(pBis))
          .toString();

      msduQuery.setWhereClause(whereClause);

      msduQuery.setOrderByClause(new StringBuilder()
          .append(" ORDER BY ").append(alias).append(".").append("MSDU_ERLEDIGT_UM").append(" DESC ")
          .toString());

      return merge2TePflegeperson(msduQuery.executeQuery());
    }
  }

  /**
   * Liefert alle erledigten, nicht stornierten Durchführungen einer Maßnahme, absteigend nach Erledigungszeit.
   */
  public static ArrayList queryErledigteDurchfuehrungen(final Long pMassnahmenId)
      throws Exception
  {
    final QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
    final String alias = query.getTableDescription().getAlias();

    final String whereClause = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", pMassnahmenId,
        alias)
        + " AND "
        + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_STATUS",
            DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag(), alias)
        + " AND "
        + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE);

    query.setWhereClause(whereClause);

    query.setOrderByClause(new StringBuilder()
        .append(" ORDER BY ").append(alias).append(".").append("MSDU_ERLEDIGT_UM").append(" DESC ")
        .toString());

    return merge2TePflegeperson(query.executeQuery());
}

  /**
   * Reads at most one row; if no row has this ID, get(0) throws instead of returning null.
   */
  public static MassnahmenDurchfuehrung queryEinzelneDurchfuehrung(final Long pId, final DanConnection pConnection)
      throws Exception
  {
    final QueryDefinition msduQuery = new QueryDefinition(MassnahmenDurchfuehrung.class);
    final String lWhere = pConnection.getDatabaseFormatter().formatWhereLong("MSDU_ID", pId);
    msduQuery.setWhereClause(lWhere);
    msduQuery.setMaxRowReading(1);
    final ArrayList<MassnahmenDurchfuehrung> lDurchfuehrungen = msduQuery.executeQuery(pConnection);

    return lDurchfuehrungen.get(0);
  }

  /**
   * Only ad-hoc executions are selected: no measure and no appointment. Both date bounds are
   * inclusive and are formatted as dates, unlike the timestamp range above.
   */
  public static ArrayList<MassnahmenDurchfuehrung> queryUngeplanteDurchfuehrungkontrolle(
      final Bewohner pBewohner, final DanDate pVon, final DanDate pBis,
      final ArrayList<MassnahmeArt> pMassnahmeArtList)
      throws Exception
  {
    final DanConnection connection = Application.getDanConnectionWhenInstance();
    final DatabaseFormatter format = connection.getDatabaseFormatter();
    final QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
    final String where = new StringBuilder().append(format.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner.getId()))
        .append(" AND ").append(format.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE))
        .append(" AND ").append("MSDU_ERLEDIGT_UM").append(" <= ").append(format.formatDate(pBis))
        .append(" AND ").append("MSDU_ERLEDIGT_UM").append(" >= ").append(format.formatDate(pVon))
        .append(" AND ").append(format.formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT))
        .append(" AND ").append("MSDU_MASS_ID").append(" IS NULL ")
        .append(" AND ").append("MSDU_MSTE_ID").append(" IS NULL ")
        .toString();
    query.setWhereClause(where);
    // The measure-type list further restricts the rows through the MSDU_MASSNAHM_ART column.
    return query.executeQuery("MSDU_MASSNAHM_ART", pMassnahmeArtList);
  }

  public static ArrayList<MassnahmenDurchfuehrung> queryDurchfuehrungNachOriginalGeplant(
      final Bewohner pBewohner, final DanDate pVon, final DanDate pBis,
      final ArrayList<MassnahmeArt> pMassnahmeArtList)
      throws Exception
  {
    final DanConnection lConnection = Application.getDanConnectionWhenInstance();
    final DatabaseFormatter lFormat = lConnection.getDatabaseFormatter();
    final QueryDefinition lQuery = new QueryDefinition(MassnahmenDurchfuehrung.class);
    lQuery.addJoinQuery(("MSDU_MSTE_ID"), new QueryDefinition(MassnahmenTermin.class), true);
    // Selects by originally planned time, not by completion time, with both bounds inclusive and
    // with no status filter.
    final String lWhere = lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner.getId())
        + " AND "
        + lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE)
        + " AND "
        + lFormat.formatWhereDateTimeBetween("MSDU_ORIG_GEPLANT", pVon, pBis, true, true);
    lQuery.setWhereClause(lWhere);

    return merge2TePflegeperson(lQuery.executeQuery("MSDU_MASSNAHM_ART", pMassnahmeArtList));
  }

  public static MassnahmenDurchfuehrung queryDurchfuehrungForBericht(final Bericht pBericht)
      throws Exception
  {
    QueryDefinition lQueryDefinition = new QueryDefinition(MassnahmenDurchfuehrung.class);
    BusinessObject bewohner = pBericht.getBewohner();
    // Reports without a resident are looked up under the current client's group resident.
    if (bewohner == null)
    {
      bewohner = Application.getInstance().getDanConnection().getCurrentMandant().getGruppenBewohner();
    }
    lQueryDefinition.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_BERI_ID", pBericht) + " AND "
        + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_PERSCLIENT_ID",
            bewohner));
    ArrayList<MassnahmenDurchfuehrung> lExecuteQuery = lQueryDefinition.executeQuery();

    // No matching execution yields null; with several matches, only the first is returned.
    if (lExecuteQuery.isEmpty())
    {
      return null;
    }
    return lExecuteQuery.get(0);
  }

  public static ArrayList<MassnahmeArt> queryMassnahmeArtenDurchfuehrungkontrolle(
      final Bewohner pBewohner, final DanDate pVon, final DanDate pBis)
      throws Exception
  {
    final DanConnection connection = Application.getDanConnectionWhenInstance();
    final DatabaseFormatter format = connection.getDatabaseFormatter();
    // GROUP BY yields each measure-type tag once, so the result list carries no duplicates as long
    // as tags are unique among all measure types. Only tags at or above the smallest touch tag are
    // considered.
    final String queryString = new StringBuilder().append(" SELECT MSDU_MASSNAHM_ART FROM MASS_DURCHFUEHRUNG WHERE ")
        .append(format.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner.getId())).append(" AND ")
        .append(format.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE))
        .append(" AND ").append("MSDU_ERLEDIGT_UM").append(" <= ").append(format.formatDate(pBis))
        .append(" AND ").append("MSDU_ERLEDIGT_UM").append(" >= ").append(format.formatDate(pVon))
        .append(" AND ").append(format.formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT))
        .append(" AND ").append("MSDU_MASS_ID")
        .append(" IS NULL ").append(" AND ").append("MSDU_MSTE_ID").append(" IS NULL ")
        .append(" AND ").append("MSDU_MASSNAHM_ART").append(" >= ")
        .append(format.formatLong(MassnahmeArt.getKleinstenTouchTag()))
        .append(" GROUP BY ").append("MSDU_MASSNAHM_ART")
        .toString();

    final ArrayList<MassnahmeArt> lResultList = new ArrayList<MassnahmeArt>();
    final ArrayList<MassnahmeArt> lAllMassnahmeArten = MassnahmeArt.getAllMassnahmeArten();
    final DanResultSet lResultSet = connection.executeQuery(queryString);
    try
    {
      while (lResultSet.next())
      {
        // Maps each database tag back to the known measure types; a tag with no known type is
        // dropped silently.
        final Long lMArtID = lResultSet.getLongNotNull("MSDU_MASSNAHM_ART");
        for (final MassnahmeArt lMassnahmeArt : lAllMassnahmeArten)
        {
          if (DanUtil.equals(lMassnahmeArt.getDatabaseTag(), lMArtID))
          {
            lResultList.add(lMassnahmeArt);
          }
        }
      }
    }
    catch (final SQLException ex)
    {
      // Wraps the SQL error together with the query text.
      throw connection.buildDanSqlException(ex, queryString);
    }
    finally
    {
      // Closes the result set on success as well as on error.
      lResultSet.close();
    }
    // Only measure types whose execution right the current user may read are returned.
    return filterMassnahmeArtRechten(lResultList);
  }

  private static ArrayList<MassnahmeArt> filterMassnahmeArtRechten(
      final ArrayList<MassnahmeArt> pMassnahmeArtList)
  {
    final ArrayList<MassnahmeArt> lFilteredList = new ArrayList<MassnahmeArt>();
    for (final MassnahmeArt lMassnahmeArt : pMassnahmeArtList)
    {
      if (Application.hasReadRights(lMassnahmeArt.getRechtDurchfuehrung()))
      {
        lFilteredList.add(lMassnahmeArt);
      }
    }
    return lFilteredList;
  }
		
    
    /**
     * Finds executions that are not cancelled, whose original plan date falls in the month of
     * pMonthYear, and whose completion time falls outside that month. The month range is
     * half-open: from the first day at 00:00 up to (but not including) 00:00 of the day after the
     * last day.
     */
    public static ArrayList<MassnahmenDurchfuehrung> queryErledigteDurchfuehrungenDurchfKontrolle(
        DanDate pMonthYear, ArrayList<Massnahme> pMassnahmenList) throws Exception
    {
        QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
        DatabaseFormatter format = BusinessObjectUtil.getFormat();
        String lStart = format.formatDate(pMonthYear.getMonatsanfang().getStartOfDay());
        String lEnd   = format.formatDate(pMonthYear.getMonatsende()  .getNextDay().getStartOfDay());

        // The null fallback to the month start keeps both expressions comparable. For the original
        // plan date, the IS NOT NULL conditions below already exclude nulls.
        String lColOrgGeplant = format.ersatzwertFallsNull("MSDU_ORIG_GEPLANT", lStart);
        String lColErledigtUm = format.ersatzwertFallsNull("MSDU_ERLEDIGT_UM"  , lStart);

        // Erledigungszeitpunkt liegt ausserhalb des Monats der urspruenglichen Planung
        String whereClause = BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) +
             " AND " + "MSDU_ORIG_GEPLANT" + " IS NOT NULL " +
             " AND " + lColOrgGeplant + " >= " + lStart +
             " AND " + lColOrgGeplant  + " < " + lEnd +
             " AND " + "MSDU_ERLEDIGT_UM" + " IS NOT NULL " +
             " AND " + " ( " +
                       lColErledigtUm + " < " + lStart +
                       " OR " + lColErledigtUm + " >= " + lEnd +
                       " ) ";

        query.setWhereClause(whereClause);

        // Restricted to executions whose MSDU_MASS_ID belongs to one of the given measures. Unlike
        // the other queries, the result is not passed through merge2TePflegeperson.
        return query.executeQuery("MSDU_MASS_ID", pMassnahmenList);
    }

    /**
     * Touch journal of one resident: completed, non-cancelled executions from pJournalLimit
     * onward, restricted to the given measure types. It loads only the listed columns, plus four
     * columns of the joined measure.
     */
    public static ArrayList queryTouchJournal(Bewohner pBewohner, DanDate pJournalLimit,
        ArrayList pMassnahmeArtList, DanConnection pDanConnection) throws Exception
    {
        DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();

        String lWhere =
            lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) +
            " AND " +
            lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) +
            " AND " +
            "MSDU_ERLEDIGT_UM" +
            " >= " +
            lFormat.formatTimestamp(pJournalLimit) +
            " AND " +
            lFormat.formatWhereLong(
                "MSDU_STATUS",
                DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag());

        ArrayList<String> lWantedDurchf = new ArrayList<String>();
        lWantedDurchf.add("MSDU_ERLEDIGT_UM");
        lWantedDurchf.add("MSDU_HDZ");
        lWantedDurchf.add("MSDU_BEDARF_MASSN");
        lWantedDurchf.add("MSDU_ENGE_ID");
        lWantedDurchf.add("MSDU_BESONDERHEIT");
        lWantedDurchf.add("MSDU_MASSNAHM_ART");
        lWantedDurchf.add("MSDU_STATUS");
        lWantedDurchf.add("MSDU_AUSSCHEIDUNG");
        lWantedDurchf.add("MSDU_ERNA_ID");
        lWantedDurchf.add("MSDU_VITA_ID");
        lWantedDurchf.add("MSDU_BESD_ID");
        lWantedDurchf.add("MSDU_TRBI_ID");
        lWantedDurchf.add("MSDU_ERSTE_PPERSON_MSDU_ID");
        lWantedDurchf.add("MSDU_MIKT_VORLAGE");
        lWantedDurchf.add("MSDU_MIKT_MENGE");
        lWantedDurchf.add("MSDU_MIKT_UNTERST");
        lWantedDurchf.add("MSDU_MIKT_BEMERK");
        lWantedDurchf.add("MSDU_PERSCLIENT_ID");
        lWantedDurchf.add("MSDU_UEBERGABE_KZ");
        lWantedDurchf.add("MSDU_WDBE_ID");
        //Massnahme
        ArrayList<String> lWantedMass = new ArrayList<String>();
        lWantedMass.add("MASS_HILFEBEDARF");
        lWantedMass.add("MASS_PFLEGE_MASSN");
        lWantedMass.add("MASS_ERNAE_PROT_KZ");
        lWantedMass.add("MASS_MIKTION_KZ");

        return queryTouchJournal(
                lWhere,
                lWantedDurchf,
                lWantedMass,
                pMassnahmeArtList,
                pDanConnection
            );
    }

    /**
     * Same filter as queryTouchJournal but with a different column set, including the planned
     * time, the group id and the measure's short name and variant, for the digital map in the
     * execution control.
     */
    public static ArrayList<MassnahmenDurchfuehrung> queryDurchfKontrolleDigitaleMap(Bewohner pBewohner, DanDate pJournalLimit,
    	    ArrayList pMassnahmeArtList, DanConnection pDanConnection) throws Exception
        {
            DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();

            String lWhere =
                lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) +
                " AND " +
                lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) +
                " AND " +
                "MSDU_ERLEDIGT_UM" +
                " >= " +
                lFormat.formatTimestamp(pJournalLimit) +
                " AND " +
                lFormat.formatWhereLong(
                    "MSDU_STATUS",
                    DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag());

           ArrayList<String> lWantedDurchf = new ArrayList<String>();
            lWantedDurchf.add("MSDU_ERLEDIGT_UM");
            lWantedDurchf.add("MSDU_HDZ");
            lWantedDurchf.add("MSDU_BEDARF_MASSN");
            lWantedDurchf.add("MSDU_MASSNAHM_ART");
            lWantedDurchf.add("MSDU_STATUS");
            lWantedDurchf.add("MSDU_ERSTE_PPERSON_MSDU_ID");
            lWantedDurchf.add("MSDU_GEPLANT_UM");
            lWantedDurchf.add("MSDU_GRUPPEN_ID");
            lWantedDurchf.add("MSDU_BESONDERHEIT");
            lWantedDurchf.add("MSDU_AUSSCHEIDUNG");

            //Massnahmen Daten
            ArrayList<String> lWantedMass = new  ArrayList<String>();
            lWantedMass.add("MASS_KURZBEZEICHNUNG");
            lWantedMass.add("MASS_VARIANTEN_NR");
            lWantedMass.add("MASS_ERNAE_PROT_KZ");
            lWantedMass.add("MASS_PROBLEM_NR");
            lWantedMass.add("MASS_PFLEGE_MASSN");
            lWantedMass.add("MASS_HILFEBEDARF");
            lWantedMass.add("MASS_ANZAHL_PFLEGE_PERSONEN");

            return queryTouchJournal(
                    lWhere,
                    lWantedDurchf,
                    lWantedMass,
                    pMassnahmeArtList,
                    pDanConnection
                );
        }

    /**
     * Joins each execution to its measure over MSDU_MASS_ID. Only the wanted columns of both
     * tables are filled, so any other field on the returned objects stays unset. The result is
     * filtered by MSDU_MASSNAHM_ART against pMassnahmeArtList and then grouped by parent.
     */
    private static ArrayList<MassnahmenDurchfuehrung> queryTouchJournal(String pWhere,
        ArrayList<String> pWantedDurchf,
        ArrayList<String> pWantedMass,
        ArrayList pMassnahmeArtList,
        DanConnection pDanConnection) throws Exception
        {
            QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
            QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);

            lDurchf.addJoinQuery(
                lDurchf.getTableDescription().getColumn("MSDU_MASS_ID"),
                lMassnahme
                );

            // Raw Iterator with casts: the lists have to hold Strings, otherwise a
            // ClassCastException is thrown here.
            Iterator it = pWantedDurchf.iterator();

            while(it.hasNext())
            {
                lDurchf.addWantedColumn((String)(it.next()));
            }

            it = pWantedMass.iterator();

            while(it.hasNext())
            {
                lMassnahme.addWantedColumn((String)(it.next()));
            }

            lDurchf.setWhereClause(pWhere);

            return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection, "MSDU_MASSNAHM_ART", pMassnahmeArtList));
        }

    /**
     * Groups children under their parent: an entry with a parent is dropped from the result and
     * stored on the parent instead. Only entries without a parent are returned, so the result can
     * be shorter than the input.
     */
    public static ArrayList<MassnahmenDurchfuehrung> merge2TePflegeperson(ArrayList<MassnahmenDurchfuehrung> pDurchfDBListe)
    {
    	ArrayList<MassnahmenDurchfuehrung> returnListe = new ArrayList<MassnahmenDurchfuehrung>(pDurchfDBListe.size());
    	
    	for (MassnahmenDurchfuehrung durchf : pDurchfDBListe)
    	{
    		MassnahmenDurchfuehrung vater = durchf.getVaterDurchfuehrung();
    		
    		if (vater == null)
    		{
    			returnListe.add(durchf);

	    		// A top-level entry stores itself as its own first saved execution, so its list is
	    		// never empty even when it has no children.
	    		durchf.addGespeicherteDurchfuehrung(durchf);
    		} else {	    		
    			// The parent is found with indexOf, so it has to be in the same list (by equals)
    			// to get the child. If the parent is not in the list, the child is silently lost
    			// and appears nowhere in the result.
    			int vaterIndex = pDurchfDBListe.indexOf(vater);
    			
    			if (vaterIndex > -1)
    			{
    				pDurchfDBListe.get(vaterIndex).addGespeicherteDurchfuehrung(durchf);
    			}
    		}
    		
    		// Set on every entry, children included, so the saved-executions list is treated as
    		// loaded and not fetched again.
    		durchf.iGespeicherteDurchfuehrungen.setGeladen(true);
    	}
    	
    	return returnListe;
    }

    public static ArrayList queryErledigteDurchfuehrungen(Bewohner pBewohner,  DanDate pVon,  DanDate pBis, 
            ArrayList pMassnahmeArtList, DanConnection pDanConnection) throws Exception
        {
            return queryErledigteDurchfuehrungen(pBewohner, pVon, pBis, pMassnahmeArtList, null, pDanConnection);
        }

    /**
     * Unlike the Vitalwert variant below, this query does not exclude cancelled executions. Times
     * use a half-open range, pVon inclusive and pBis exclusive.
     */
    public static ArrayList queryErledigteDurchfuehrungen(Bewohner pBewohner,  DanDate pVon,  DanDate pBis,
                        ArrayList pMassnahmeArtList, String pExtraWhereClause, DanConnection pDanConnection) throws Exception
        {
            QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
            QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);

            lDurchf.addJoinQuery(
                lDurchf.getTableDescription().getColumn("MSDU_MASS_ID"),
                lMassnahme
                );

            DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();

            String lWhereClause =
                lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) +
                " AND " +
                "MSDU_ERLEDIGT_UM" +
                " >= " +
                lFormat.formatTimestamp(pVon) +
                " AND " +
                "MSDU_ERLEDIGT_UM" +
                " < " +
                lFormat.formatTimestamp(pBis) +
                " AND " +
                lFormat.formatWhereLong("MSDU_STATUS",
                    DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag());

            // pExtraWhereClause is appended verbatim as SQL, so callers must pass a complete,
            // already formatted condition.
            if (pExtraWhereClause != null)
            {
                lWhereClause += " AND " + pExtraWhereClause;
            }

            lDurchf.setWhereClause(lWhereClause);
            return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection, "MSDU_MASSNAHM_ART", pMassnahmeArtList));
        }

      /**
       * Also joins the vital value over MSDU_VITA_ID, so the vital values come back with the
       * executions.
       */
      public static ArrayList queryErledigteDurchfuehrungenJoinVitalwert(Bewohner pBewohner,  DanDate pVon,
             DanDate pBis, ArrayList pMassnahmeArtList, String pExtraWhereClause, DanConnection pDanConnection) throws Exception
            {
                QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);
                QueryDefinition lMassnahme = new QueryDefinition(Massnahme.class);
                QueryDefinition lVitalwert = new QueryDefinition(Vitalwert.class);
                lDurchf.addJoinQuery(
                    lDurchf.getTableDescription().getColumn("MSDU_MASS_ID"),
                    lMassnahme
                    );
                lDurchf.addJoinQuery(
                    lDurchf.getTableDescription().getColumn("MSDU_VITA_ID"),
                    lVitalwert
                    );

                DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();


                String lWhereClause =
                    lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) +
                    " AND " +
                    lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE)
                      +  " AND " +
                    "MSDU_ERLEDIGT_UM" +
                    " >= " +
                    lFormat.formatTimestamp(pVon) +
                    " AND " +
                    "MSDU_ERLEDIGT_UM" +
                    " < " +
                    lFormat.formatTimestamp(pBis) +
                    " AND " +
                    lFormat.formatWhereLong("MSDU_STATUS",
                        DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag());



                if (pExtraWhereClause != null)
                {
                    lWhereClause += " AND " + pExtraWhereClause;
                }

                lDurchf.setWhereClause(lWhereClause);
                return merge2TePflegeperson(lDurchf.executeQuery(pDanConnection, "MSDU_MASSNAHM_ART", pMassnahmeArtList));
            }

    /**
     * Completed urine bag executions (either of the two bag measure types) in [pVon, pBis). It
     * does not filter on cancellation or on measure type.
     */
    public static ArrayList<MassnahmenDurchfuehrung> queryErledigteUrinBeutelDurchfuehrungen(Bewohner pBewohner,
        DanDate pVon,
        DanDate pBis) throws Exception
    {
        QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);

        String lWhere =
            BusinessObjectUtil.getFormat().formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) +
            " AND " +
            "MSDU_ERLEDIGT_UM" +
            " >= " +
            BusinessObjectUtil.getFormat().formatTimestamp(pVon) +
            " AND " +
            "MSDU_ERLEDIGT_UM" +
            " < " +
            BusinessObjectUtil.getFormat().formatTimestamp(pBis) +
            " AND " +
            BusinessObjectUtil.getFormat().formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag()) +
            " AND " +
            " ( " +
              BusinessObjectUtil.getFormat().formatWhereLong("MSDU_BEDARF_MASSN", TBedarfsmassnahme.URINBEUTEL_L) +
              " OR " +
              BusinessObjectUtil.getFormat().formatWhereLong("MSDU_BEDARF_MASSN", TBedarfsmassnahme.URINBEUTEL_W) +
            " ) ";

        lDurchf.setWhereClause(lWhere);

        return merge2TePflegeperson(lDurchf.executeQuery());
    }

     /**
      * Completed executions in [pVon, pBis) that carry a micturition amount or template.
      */
     public static ArrayList<MassnahmenDurchfuehrung> queryErledigteMiktionDurchfuehrungen(Bewohner pBewohner,
        DanDate pVon,
        DanDate pBis) throws Exception
    {
        QueryDefinition lDurchf = new QueryDefinition(MassnahmenDurchfuehrung.class);

        String lWhere =
            BusinessObjectUtil.getFormat().formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner) +
            " AND " +
            "MSDU_ERLEDIGT_UM" +
            " >= " +
            BusinessObjectUtil.getFormat().formatTimestamp(pVon) +
            " AND " +
            "MSDU_ERLEDIGT_UM" +
            " < " +
            BusinessObjectUtil.getFormat().formatTimestamp(pBis) +
            " AND " +
            BusinessObjectUtil.getFormat().formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag()) +
            " AND " +
            " ( " +
              "MSDU_MIKT_MENGE" +
              " IS NOT NULL " +
              " OR " +
              "MSDU_MIKT_VORLAGE" +
              " IS NOT NULL " +
            " ) ";


        // With TulZZ2 active, the measure types are restricted to micturition, incontinence care,
        // drinking plan and balancing. Otherwise only T_ERNAEHRUNG is allowed.
        if(DanProgram.TulZZ2.isActive())
        {
            lDurchf.setWhereClause(lWhere);
            ArrayList<MassnahmeArt> lList = new ArrayList<MassnahmeArt>();
            lList.add(MassnahmeArt.MIKTION);
            lList.add(MassnahmeArt.INKONTINENZVERSORGUNG);
            lList.add(MassnahmeArt.TRINKPLAN);
            lList.add(MassnahmeArt.BILANZIERUNG);
            return merge2TePflegeperson(lDurchf.executeQuery("MSDU_MASSNAHM_ART", lList));
        }
        else
        {
            lWhere +=
                " AND " +
                BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASSNAHM_ART", MassnahmeArt.T_ERNAEHRUNG);

            lDurchf.setWhereClause(lWhere);

            return merge2TePflegeperson(lDurchf.executeQuery());
        }
    }

    /**
     * Counts a resident's extra feedings completed on the day of pErledigtAmUm, from 00:00 up to
     * 00:00 of the next day. Entries with MSDU_ERSTE_PPERSON_MSDU_ID set are second-caregiver
     * entries and are excluded so that each feeding is counted once.
     */
    public static Long queryAnzahlZusatzAnreichungen(Bewohner pBewohner, DanDate pErledigtAmUm, DanConnection pDanConnection) throws Exception
    {
        final QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
        final DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();

        final String lTagAnfang = lFormat.formatTimestamp(pErledigtAmUm.getStartOfDay());
        final String lTagEnde   = lFormat.formatTimestamp(pErledigtAmUm.getNextDay().getStartOfDay());

        // Some conditions are qualified with the table alias and some are not. This mix has to
        // stay consistent with the alias the count query uses.
        final String lAlias = BusinessObject.getTableDescription(MassnahmenDurchfuehrung.class).getAlias();

        String whereClause =
         lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE, lAlias)
         + " AND " +
         lAlias + "." + "MSDU_ERLEDIGT_UM"
         + " >= " +
         lTagAnfang
         + " AND " +
         lAlias + "." + "MSDU_ERLEDIGT_UM"
         + " <  " +
         lTagEnde
         + " AND " +
         lAlias + "." + "MSDU_ERSTE_PPERSON_MSDU_ID"
         + " IS NULL " + " AND " +
            lFormat.formatWhereLong(
                "MSDU_STATUS",
                DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag(),
                lAlias
                )
         + " AND " +
            lFormat.formatWhereLong("MSDU_PERSCLIENT_ID", pBewohner);

        // With touch basis, extra feedings are recognised by their need-based measure type.
        // Without it, they are nutrition executions without a planned time.
        if(DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection))
        {
            whereClause +=
                " AND " +
                lFormat.formatWhereLong(
                    "MSDU_BEDARF_MASSN",
                    TBedarfsmassnahme.ZUSAETZ_ANREICHUNG
                    );
        }
        else
        {
            whereClause +=
                " AND " +
                lFormat.formatWhereDate("MSDU_GEPLANT_UM", null) +
                " AND " +
                lFormat.formatWhereLong(
                    "MSDU_MASSNAHM_ART",
                    MassnahmeArt.ERNAEHRUNG
                    );
        }

        query.setWhereClause(whereClause);

        return query.executeQueryCount(pDanConnection);
    }

    /**
     * Uses the connection of the running instance and no resident cache.
     */
    public static ArrayList queryAktuelleTouchDurchfuehrungen(Bewohner pBewohner, ArrayList pMassnahmeArten,
                                        ArrayList pAbwesenheiten, ArrayList pAufnahmen,
                                        ArrayList pPflegetage) throws Exception
        {
            return queryAktuelleTouchDurchfuehrungen(Application.getDanConnectionWhenInstance(), pBewohner,
                    pMassnahmeArten, pAbwesenheiten, pAufnahmen, pPflegetage, null);
        }

        public static ArrayList queryAktuelleTouchDurchfuehrungen(DanConnection pDanConnection, 
                Bewohner pBewohner, ArrayList pMassnahmeArten, 
                ArrayList pAbwesenheiten, ArrayList pAufnahmen, 
                ArrayList pPflegetage, 
                MassnahmenDurchfuehrungTimeComparator.BewohnerCacheProvider pBewohnerCache) throws Exception
        {
            // The window covers the current shift plus the previous one. Without a current period
            // the result is an empty list, not null.
            ZeitPeriode lPeriode = Schicht.getCurrentPeriodeWithPreviousSchicht(pDanConnection);

            if (lPeriode == null)
            {
                return new ArrayList(0);
            }

            // The list returned by getSchichten is modified here, because the "without record"
            // filter entry is added to it. Whether this affects the connection depends on whether
            // getSchichten returns a copy.
            ArrayList lSchichten = pDanConnection.getSchichten();
            lSchichten.add(SchichtenFilterPanel.FILTER_OHNE_NACHWEIS);

            MassnahmenDurchfuehrung.Filter filter;

            // Only the application server basis mode passes the user rights handler to the filter.
            if (ApplicationServerDBConnectionMode.getInstance().isActiveBasis())
            {
                filter =
                    new MassnahmenDurchfuehrung.Filter(pBewohner, lPeriode.getVon(), lPeriode.getBis(),
                        lSchichten,
                        pMassnahmeArten, pDanConnection,
                        pDanConnection.getUserRightsHandler());
            }
            else
            {
                filter =
                    new MassnahmenDurchfuehrung.Filter(pBewohner, lPeriode.getVon(), lPeriode.getBis(),  lSchichten, pMassnahmeArten, null);
            }

            filter.setAbwesenheiten(pAbwesenheiten);
            filter.setAufnahmehistorie(pAufnahmen);
            filter.setPflegetage(pPflegetage);
            // Deviations are shown and cancelled executions are hidden for the touch view.
            filter.setShowAbweichungen(true);
            filter.setMitStornierten(false);

            return queryMassnahmenDurchfuehrung(filter, pDanConnection, pBewohnerCache);
        }
    
    private static ArrayList queryTouchDurchfuehrungen (Filter pFilter,  boolean pNurDauermassnahmen, boolean pMitErledigten, boolean pOhneNachweis,  
    		Long pGruppenBewohnerId, ArrayList<MassnahmenTermin> pMassnahmenTerminFilter, DanConnection pDanConnection) throws Exception
    {
    	// A given appointment list replaces the database query, but it is filtered below like
    	// queried ones.
    	ArrayList<MassnahmenTermin> termine = pMassnahmenTerminFilter;
        if (termine == null)
        {
            termine = MassnahmenTermin.queryTermineMitMassnahmen (pFilter, pOhneNachweis, pGruppenBewohnerId, pDanConnection);
        }
    	termine = doFilterTermine (pFilter, termine);
    	ArrayList<MassnahmenTermin> lTerminFilter = new ArrayList<MassnahmenTermin> ();
    	// A copy of the filtered appointments, group appointments included later, decides which
    	// saved entries stay in the daily filter.
    	lTerminFilter.addAll (termine);
        HashMap<Massnahme, Massnahme> lHashMap = new HashMap<>();
        HashMap durchfMap = new HashMap(termine.size());
        for (MassnahmenTermin termin : termine)
        {
            Massnahme massnahme = termin.getMassnahme ();
            if (! lHashMap.containsKey (massnahme))
            {
	            // Engel der Massnahme vollstaendig nachladen
	            if (massnahme.getEngel () != null)
	            {
	                // Each measure is handled once: its Engel object is loaded completely, and
	                // appointments sharing an equal measure are then given that one instance.
	                massnahme.setEngel ((Engel)pDanConnection.getStammdatenQuery ().getBusinessObject (
	                    massnahme.getEngel().getId(), Engel.class));
	            }
	            lHashMap.put (massnahme, massnahme);
            }
        	massnahme = lHashMap.get (massnahme);
        	termin.setMassnahme (massnahme);
            // putAll overwrites entries with equal keys, so later appointments replace earlier
            // generated entries with the same key.
            durchfMap.putAll (termin.createDurchfuehrungenTouch (pFilter, pNurDauermassnahmen, pGruppenBewohnerId, pDanConnection, false));
        }

        // Bei zusaetzlicher Filterung nach T_ANGEBOTE die Termine fuer Gruppen laden.
        if (pFilter.getMassnahmeArtFilter() != null &&
            (pFilter.getMassnahmeArtFilter().contains (MassnahmeArt.T_ANGEBOT) ||
                pFilter.getMassnahmeArtFilter().contains (MassnahmeArt.T_ANGEBOT_ZUSAETZLICH) ||
                pFilter.getMassnahmeArtFilter().contains(MassnahmeArt.T_COMO_HILFE_ZUR_GESTALTUNG)) && ! pNurDauermassnahmen)
        {
            ArrayList gruppenTermine =  MassnahmenTermin.queryTermineMitMassnahmenFuerGruppen (pFilter, pDanConnection);
            gruppenTermine = doFilterTermine (pFilter, gruppenTermine);
            lTerminFilter.addAll (gruppenTermine);
            for (int i = 0; i < gruppenTermine.size(); i++)
            {
                MassnahmenTermin termin = (MassnahmenTermin)gruppenTermine.get (i);
                durchfMap.putAll (termin.createDurchfuehrungenZZ2 (pFilter, false, pGruppenBewohnerId, pDanConnection));
            }
        }

        ArrayList ergebnis = new ArrayList(30);
        // Gespeicherte Durchfuehrungen aus der Datenbank mit den generierten zusammenfuehren
        if (! pNurDauermassnahmen && (! pFilter.isSuppressReadingDBDurchfuehrungen()))
        {
            ArrayList<MassnahmenDurchfuehrung> dbDurchfListe = queryTouchDurchfuehrungen (pFilter, pMitErledigten, pOhneNachweis, pDanConnection);
            if (pFilter.isTaeglichFilter())
            {
            	// "Planned daily" keeps only saved entries of the filtered appointments; "not
            	// planned daily" also keeps those without an appointment.
            	if (pFilter.getSchichtenFilter().contains (SchichtenFilterPanel.FILTER_TAEGLICH_GEPLANT))
            	{
            		dbDurchfListe = dbDurchfListe.stream ()
                		.filter (lDurchf -> lTerminFilter.contains (lDurchf.getMassnahmenTermin ()))
                		.collect(Collectors.toCollection(ArrayList::new));
            	}
            	else if (pFilter.getSchichtenFilter().contains (SchichtenFilterPanel.FILTER_NICHT_TAEGLICH_GEPLANT))
            	{
            		dbDurchfListe = dbDurchfListe.stream ()
                		.filter (lDurchf -> (lDurchf.getMassnahmenTermin () == null || lTerminFilter.contains (lDurchf.getMassnahmenTermin ())))
                		.collect(Collectors.toCollection(ArrayList::new));
            	}
            }
            if(DanAmbulant.isProgramOrAppServerActive())
            {
            	DanNewFrameworkReference.getInstance().getAmAbrPflBridge().changeWithLuEAndTP(pFilter, durchfMap, dbDurchfListe, termine, pDanConnection);
            }
                        
            ergebnis = new ArrayList (30);
            // Merging runs on the measures of the personal appointments only; group appointments
            // are not part of that list.
            durchfMap = mergeDurchfuehrungen (dbDurchfListe, durchfMap, createMassnahmenListe(termine), pFilter, pGruppenBewohnerId, pDanConnection);
        }
         
        // The result order follows the HashMap and is therefore undefined.
        Iterator iterator = durchfMap.keySet().iterator ();
        while (iterator.hasNext ())
        {
        	ergebnis.add(durchfMap.get(iterator.next()));
        }
        return ergebnis;
    }

    private static ArrayList<MassnahmenTermin> doFilterTermine (Filter pFilter, ArrayList<MassnahmenTermin> termine)
    {
		if (pFilter.isTaeglichFilter())
        {
        	if (pFilter.getSchichtenFilter().contains (SchichtenFilterPanel.FILTER_TAEGLICH_GEPLANT))
        	{
        		return termine.stream ()
        			.filter (lTermin -> lTermin.isTaeglich())
                	.collect(Collectors.toCollection(ArrayList::new));
        	}
        	else if (pFilter.getSchichtenFilter().contains (SchichtenFilterPanel.FILTER_NICHT_TAEGLICH_GEPLANT))
        	{
        		return termine.stream ()
            		.filter (lTermin -> (! lTermin.isTaeglich ()))
                	.collect(Collectors.toCollection(ArrayList::new));
        	}
        	else
        	{
        		// With the daily filter on but neither daily option selected, no appointment
        		// remains.
        		return new ArrayList<> ();
        	}
        }
        return termine;
	}


	private static ArrayList<Massnahme> createMassnahmenListe(ArrayList<MassnahmenTermin> pTermine)
    {
        ArrayList<Massnahme> massnahmen = new ArrayList<Massnahme>(pTermine.size());
        for (MassnahmenTermin termin : pTermine)
        {
            Massnahme massnahme = termin.getMassnahme();
            // contains keeps the list free of duplicates by equals, at linear cost per
            // appointment.
            if (! massnahmen.contains(massnahme))
            {
                massnahmen.add(massnahme);
            }
        }
        return massnahmen;
    }
 
	/**
	 * Ergänzt die noch nicht gespeicherten Durchführungen (pDurchfMap) mit den gespeicherten (pDbDurchfListe).
	 * @param pDbDurchfListe gespeicherte Durchführungen
	 * @param pDurchfMap generierte Durchführungen
	 * @param pMassnahmenListe Massnahmen der Termine
	 * @param pFilter MulitkriterienFilter
     * @param pGruppenBewohnerId Id des Gruppenbewohners
	 * @param pDanConnection Verbindung zu Dan-Datenbankserver
	 * @return Liste geplanter und gespeicherter Durchführungen
	 * @throws Exception wenn ein Datenbankfehler auftritt
	 */
	private static HashMap<String, MassnahmenDurchfuehrung> mergeDurchfuehrungen (ArrayList<MassnahmenDurchfuehrung> pDbDurchfListe, HashMap<String, MassnahmenDurchfuehrung> pDurchfMap, 
	    ArrayList<Massnahme> pMassnahmenListe, Filter pFilter, 
	    Long pGruppenBewohnerId, DanConnection pDanConnection) throws Exception
    {
        HashMap<String, MassnahmenDurchfuehrung> lDurchfMap = pDurchfMap;
        // Evtl. fehlenden Massnahmen fuellen
        for (MassnahmenDurchfuehrung dbDurchf : pDbDurchfListe)
        {
            String key = dbDurchf.getKennung(pDanConnection);
            MassnahmenDurchfuehrung genDurchf = lDurchfMap.get (key);
            if (genDurchf == null)
            {
            	// Nur Durchfuehrungen im Filterbereich, bei denen der Bewohner anwesend ist
                if (dbDurchf.isZulaessig(pFilter, pGruppenBewohnerId))
                {
                    dbDurchf.setMassnahme (readGgfMassnahme (dbDurchf, pMassnahmenListe, pDanConnection));
                    if (dbDurchf.getMassnahmenTermin() != null)
                    {
                        dbDurchf.setMassnahmenTermin((MassnahmenTermin)dbDurchf.getMassnahmenTermin().readFallsSpalteNull (pDanConnection));
                    }
                    if (dbDurchf.getVaterDurchfuehrung() != null)
                    {
                        dbDurchf.setVaterDurchfuehrung((MassnahmenDurchfuehrung)dbDurchf.getVaterDurchfuehrung().readFallsSpalteNull (pDanConnection));
                    }
                    addToMap (key, dbDurchf, lDurchfMap);
                }
            } 
            else 
            {
                if (dbDurchf.isZulaessig(pFilter, pGruppenBewohnerId))
                {
	                // A saved entry matching a generated one takes over its appointment, measure
	                // and planned count, so later checks on the saved entry use the values of the
	                // current schedule.
	                dbDurchf.setMassnahmenTermin (genDurchf.getMassnahmenTermin());
	                dbDurchf.setMassnahme (genDurchf.getMassnahme());
	                dbDurchf.setAnzahlGeplant(genDurchf.getAnzahlGeplantProTageszeit());
	                
                    // Stornierte ohne Vater werden bei entsprechendem Filter zusaetzlich aufgenommen
	                if (dbDurchf.getStorniert() && pFilter.isMitStornierten() && dbDurchf.getVaterDurchfuehrung() == null)
	                { 
	                    // A cancelled entry without a parent is stored under key plus database id,
	                    // bypassing the parent check of addToMap, so it shows in addition to the
	                    // active ones.
	                    lDurchfMap.put(key + dbDurchf.getId(), dbDurchf);
	                }
	                else
	                {
	                    addToMap (key, dbDurchf, lDurchfMap);
	                }
                }
            }
        }

        // Duplicates are trimmed before the saved entries are assigned, so grouping and the later
        // count only see entries that stay visible.
        lDurchfMap = removeDoppelte (lDurchfMap, pDanConnection);

        //Evtl. bereits gespeicherte Geplante zuordnen
        for (MassnahmenDurchfuehrung durchf : lDurchfMap.values ())
        {
            // Every remaining entry is marked as loaded before assignment, even with no saved
            // entries under its key, which records an empty saved list as a valid result.
            durchf.iGespeicherteDurchfuehrungen.setGeladen (true);
        }
        // Grouping happens on the trimmed map, so each saved entry is added to every remaining
        // entry with the same key, generated and saved alike.
        setzeGespeicherte (pDbDurchfListe, groupByKennung (lDurchfMap, pDanConnection), pDanConnection);
        return removeGenerierte (lDurchfMap);
    }
    
    /**
     * Liefert die von doppelt geplanten Durchführungen bereinigte Map zurück (nur bei aktivem TulZZ2).
     * Je Kennung bleiben höchstens so viele Durchführungen wie pro Tageszeit geplant.
     */
    private static HashMap<String, MassnahmenDurchfuehrung> removeDoppelte(HashMap<String, MassnahmenDurchfuehrung> pDurchfMap, DanConnection pDanConnection)
    {
    	if (!DanProgram.TulZZ2.isActive())
    	{
    		return pDurchfMap;
    	}
        HashMap<String, Integer> kennungChecker = new HashMap<>(pDurchfMap.size());
        HashMap<String, MassnahmenDurchfuehrung> filtered = new HashMap<>(pDurchfMap.size());
                
        // HashMap iteration order is undefined, so which of the surplus entries are dropped is not
        // fixed.
        for (String key : pDurchfMap.keySet())
        {
            MassnahmenDurchfuehrung durchf = pDurchfMap.get (key);
            
        	if (durchf.isKannMehrfachAngezeigtWerden())
        	{
        		filtered.put (key, durchf);
        	}
            else
            {
                String kennung = durchf.getKennung(pDanConnection);
                Integer anzahlGespeicherte = kennungChecker.get (kennung);
                if (anzahlGespeicherte == null)
                {
                    filtered.put (key, durchf);
                    // Per key, the first entry that cannot be shown several times is always kept;
                    // further ones are kept only while the count stays below that entry's planned
                    // count per time of day.
                    kennungChecker.put(kennung, new Integer(1));
                }
                else if (anzahlGespeicherte.intValue() < durchf.getAnzahlGeplantProTageszeit())
                {
                    filtered.put (key, durchf);   
                    kennungChecker.put(kennung, new Integer(anzahlGespeicherte.intValue() + 1));
                }
            }
        }
        
        return filtered;
    }
    
    /**
     * Liefert die Information zurück, ob die Durchführung unabhängig von anderen mit gleicher Kennung angezeigt werden soll.
     */
    private boolean isKannMehrfachAngezeigtWerden()
    {
    	// Noch nicht gespeichert
    	if (getId() == null)
    	{
    		return true;
    	}
    	
    	if (getStorniert())
    	{
    		return true;
    	}
    	
    	if (getGeplantAmUm() == null)
    	{
    		return true;
    	}
    	
    	if (DurchfuehrungsStatus.GEPLANT.equals (getStatus ()))
    	{
    		return true;
    	}
    	
    	return false;
    }

    private static void addToMap(String pKey, MassnahmenDurchfuehrung pDBDurchf, HashMap<String, MassnahmenDurchfuehrung> pDurchfMap)
    {
        MassnahmenDurchfuehrung vater = pDBDurchf.getVaterDurchfuehrung();
        // A saved entry is added when it has no parent, or when its parent has left status GEPLANT
        // while the entry itself is still GEPLANT; otherwise its parent covers it and it is left
        // out.
        if (vater == null || (! DurchfuehrungsStatus.GEPLANT.equals(vater.getStatus()) && DurchfuehrungsStatus.GEPLANT.equals(pDBDurchf.getStatus())))
        {   
            // The interim id makes the key unique, so several saved entries with the same key
            // coexist next to the generated one stored under the bare key.
            pDurchfMap.put(pKey + "#" + pDBDurchf.getInterimId(), pDBDurchf);
        }
    }

    /**
     * Entfernt alle generierten Objekte, zu denen schon ausreichend viele gespeicherte,
     * nicht stornierte Durchführungen existieren.
     */
    private static HashMap<String, MassnahmenDurchfuehrung> removeGenerierte (HashMap<String, MassnahmenDurchfuehrung> pDurchfMap)
    {
        HashMap<String, MassnahmenDurchfuehrung> filtered = new HashMap<String, MassnahmenDurchfuehrung>(pDurchfMap.size());
        
        for (String key : pDurchfMap.keySet ())
        {
            // Generated entries have no id yet; one is dropped when the saved, non-cancelled
            // entries sharing its key cover planned count times carers. Example: 2 per time of day
            // and 2 carers need 4 saved entries before the generated one disappears.
            MassnahmenDurchfuehrung durchf = pDurchfMap.get (key);
            if (durchf.getId() == null && durchf.getGeplantAmUm() != null && !isSpecialInGespeichert (durchf))
            {
                // The product is recomputed per entry; a carer count of zero makes the left side
                // zero, so any generated entry with a planned time is then removed.
                if (durchf.getAnzahlGeplantProTageszeit() * durchf.getMassnahme().getAnzahlPflegepersonen() <= durchf.iGespeicherteDurchfuehrungen.getAnzahlNichtStornierte())
                {
                    continue;
                }
            }
            filtered.put (key, durchf);
        }
        
        return filtered;
    }

    /**
     * Prüft bei einer ungespeicherten Durchführung mit gesetztem Special-Kennzeichen,
     * ob sie unter den gespeicherten Durchführungen enthalten ist.
     */
    private static boolean isSpecialInGespeichert (MassnahmenDurchfuehrung pDurchf)
    {
        if (pDurchf.iSpecialInGespeichert && pDurchf.getId () == null)
        {
            for (MassnahmenDurchfuehrung lDurch : pDurchf.iGespeicherteDurchfuehrungen.iGespeicherte)
            {
                if (pDurchf.equals(lDurch))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSpecialInGespeichert (boolean pValue)
    {
        iSpecialInGespeichert = pValue;
    }

    private static void setzeGespeicherte (ArrayList<MassnahmenDurchfuehrung> pDbDurchfListe, HashMap<String, ArrayList<MassnahmenDurchfuehrung>> pGroupByKennungMap, DanConnection pDanConnection)
    {
        for (MassnahmenDurchfuehrung dbDurchf : pDbDurchfListe)
        {
            ArrayList<MassnahmenDurchfuehrung> ergebnisListe = pGroupByKennungMap.get (dbDurchf.getKennung (pDanConnection));
            if (ergebnisListe != null)
            {
                for (MassnahmenDurchfuehrung ergebnis : ergebnisListe)
                {
                    ergebnis.addGespeicherteDurchfuehrung (dbDurchf);
                }
            }
        }
    }

    private static HashMap<String, ArrayList<MassnahmenDurchfuehrung>> groupByKennung (HashMap<String, MassnahmenDurchfuehrung> pDurchfMap, DanConnection pDanConnection)
    {
        HashMap<String, ArrayList<MassnahmenDurchfuehrung>> groupByListe = new HashMap<String, ArrayList<MassnahmenDurchfuehrung>>();
        for (MassnahmenDurchfuehrung durchf : pDurchfMap.values())
        {
            String kennung = durchf.getKennung (pDanConnection);
            ArrayList<MassnahmenDurchfuehrung> durchfListe = groupByListe.get (kennung);
            if (durchfListe == null)
            {
                durchfListe = new ArrayList<MassnahmenDurchfuehrung>();
                groupByListe.put (kennung, durchfListe);
            }
            durchfListe.add (durchf);
        }
        return groupByListe;
    }

    private static Massnahme readGgfMassnahme (MassnahmenDurchfuehrung pDbDurchf, ArrayList pMassnahmenListe, DanConnection pDanConnection) throws Exception
    {
        Massnahme massnahme = pDbDurchf.getMassnahme();
        if (massnahme == null)
            return null;
        int massIndex = pMassnahmenListe.indexOf (massnahme);
        if (massIndex != -1)
            return (Massnahme)pMassnahmenListe.get (massIndex);
        // A measure not among the appointments is reloaded only for touch measure types; otherwise
        // the partly loaded object is kept.
        if (MassnahmeArt.getTouchArten ().contains (pDbDurchf.getMassnahmenArt()))
            return (Massnahme)pDanConnection.getStammdatenQuery().getBusinessObject (pDbDurchf.getMassnahme().getId(), Massnahme.class);
        else
            return massnahme;
    }

    /**
     * Liefert <code>false</code>, wenn das Planungsdatum (Status GEPLANT) bzw. das Erledigungsdatum
     * (andere Status) ausserhalb des Filterzeitraums liegt. Ist der Status weder ERLEDIGT noch
     * NICHT DURCHGEFUEHRT und ein Planungsdatum gesetzt, wird zusaetzlich geprueft, ob der
     * Bewohner an diesem Tag anwesend ist.
     */
    public boolean isZulaessig(Filter pFilter, Long pGruppenBewohnerId) throws Exception
    {
        DurchfuehrungsStatus status = getStatus ();
        DanDate geplantAmUm = getGeplantAmUm ();
        // For status GEPLANT the filter range is half-open: from is inclusive and to exclusive. A
        // GEPLANT entry needs a planned time here, otherwise this line fails.
        if (DurchfuehrungsStatus.GEPLANT.equals(status) && (geplantAmUm.isGreaterThanOrEqualTo (pFilter.getBis()) ||
            pFilter.getVon().isGreaterThan(geplantAmUm)))
        {
            return false;
        }
        DanDate erledigtAmUm = getErledigtAmUm ();
        // Every other status is checked against the completion time instead, so those entries need
        // a completion time set.
        if (! DurchfuehrungsStatus.GEPLANT.equals(status) && (erledigtAmUm.isGreaterThanOrEqualTo (pFilter.getBis()) ||
            pFilter.getVon().isGreaterThan(erledigtAmUm)))
        {
            return false;
        }
        // Finished and not-performed entries count as valid whether or not the resident is
        // present.
        if (DurchfuehrungsStatus.ERLEDIGT.equals(status) || DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(status))
        {
            return true;
        }
        // Presence is checked only for the day of the planned time; the clock time is dropped.
        DanDate tag = getGeplantAmUm ();
        if (tag == null)
        {
            return true;
        }
        return MassnahmenTermin.isAnwesend (getBewohner(), tag.getDatumOhneZeit(), pFilter.getAbwesenheiten(), pFilter.getAufnahmehistorie(),
            pFilter.getPflegetage(), pFilter.getErlaubteTagen(), pGruppenBewohnerId);
    }

    private ArrayList<MassnahmenDurchfuehrung> readGespeicherte (DanConnection pDanConnection) throws Exception
    {
        // Group work with an on-demand appointment is never matched against saved entries; the
        // result is an empty list.
        if (isGruppenarbeit (pDanConnection) && MassnahmenTerminTyp.BEI_BEDARF.equals (getMassnahmenTermin().getTyp()))
            return new ArrayList<MassnahmenDurchfuehrung>();
        DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
        String whereClause = lFormat.formatWhereBoolean ("MSDU_STORNIERT_KZ", Boolean.FALSE) + " AND " +
                lFormat.formatWhereLong ("MSDU_PERSCLIENT_ID", getBewohner());
        // With touch basis, and not for group work, saved entries are looked up by measure;
        // otherwise by appointment, and with no appointment the result is empty.
        if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed (pDanConnection) &&
            ! isGruppenarbeit(pDanConnection))
        {
            whereClause += " AND " + lFormat.formatWhereLong ("MSDU_MASS_ID", getMassnahme());
        }
        else
        {
            MassnahmenTermin termin = getMassnahmenTermin();
            if (termin == null)
            {
                return new ArrayList<>(0);
            }
            whereClause += " AND " + lFormat.formatWhereLong ("MSDU_MSTE_ID", termin);

        }
        if (getTageszeit() == null)
        {
            if (getOriginalGeplantAmUm() != null)
            {
                whereClause += " AND " + lFormat.formatWhereGleichSekunden("MSDU_ORIG_GEPLANT", getOriginalGeplantAmUm());
            }
        }
        else
        {
            // With a time of day, the search covers the whole calendar day of the original planned
            // time, from midnight up to but excluding the next day, for the same time of day; this
            // branch needs an original planned time.
            whereClause += " AND " +
                    lFormat.formatWhereLong ("MSDU_TAGESZEIT", getTageszeit().getDatabaseTag()) + " AND " +
                    "MSDU_ORIG_GEPLANT" + " >= " + lFormat.formatDate(getOriginalGeplantAmUm()) + " AND " +
                    "MSDU_ORIG_GEPLANT" + " <  " + lFormat.formatDate(getOriginalGeplantAmUm().getNextDay()) ;
        }
        Long id = getId ();
        if (id != null)
        {
            // The entry itself is excluded from its own saved entries once it has a database id.
            whereClause += " AND MSDU_ID != " + lFormat.formatLong (id);
        }

        QueryDefinition query = new QueryDefinition (MassnahmenDurchfuehrung.class);
        query.setWhereClause (whereClause);
        return query.executeQuery (pDanConnection);
    }

    private String getTouchHash(DanConnection pDanConnection)
    {
        Massnahme massnahme = getMassnahme();
        if (massnahme == null)
        {
            return "#";
        }
        
        Long massId = massnahme.getId();
        
        if (massId == null)
        {
            // Measures not yet saved fall back to the interim id, which is assumed to be a Long
            // here.
            massId = (Long) massnahme.getInterimId();
        }

        // Standing and spontaneous nutrition measures use just the measure id as key, so all their
        // entries share one key per measure.
        if (isDauermassnahme || isErnaehrungSpontan ())
        {
            return massId.toString ();
        }
            
        Tageszeit lTageszeit = getTageszeit ();
        if (lTageszeit != null)
        {
            // The time-of-day key uses the full string form of the original planned time, while
            // the default key below uses only date, hour and minute.
            return massId.toString() + "#" + getOriginalGeplantAmUm().toString() + "#" + lTageszeit.getDatabaseTag().toString();
        }
        // Entries of a group, or of the current tenant's group resident, use the appointment-based
        // key so they match the entries created for groups.
        if (getGruppenDurchfuehrung () != null || getBewohner().getId().equals(pDanConnection.getCurrentMandant().getGruppenBewohner().getId()))
        {   // Objekt fuer Gruppe (TUL ZZ2)
            return getZZ2Hash();
        }
        return massId.toString() + "#" + getOriginalGeplantAmUm().toDateHourMinuteString();
    }

    public String getKennung(DanConnection pDanConnection)
    {
        if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed (pDanConnection))
        {
        	return getTouchHash (pDanConnection);
        }
        else
        {
        	return getZZ2Hash();
        }
    }

    private String getZZ2Hash()
    {
        if (getMassnahmenTermin() == null)
        {
            // Without an appointment the key is just "#", so all such entries share one key.
            return "#";
        }
        DanDate geplantAmUm = getOriginalGeplantAmUm();
        if (geplantAmUm == null)
        {
            return getMassnahmenTermin().getId().toString();
        }
        // The "T" prefix keeps appointment keys apart from the measure-id keys of the touch
        // scheme.
        return "T" + getMassnahmenTermin().getId() + "#" + geplantAmUm.toDateHourMinuteString();
    }

    public static String getTouchErnaehrungKey(Long pMassnahmeId, Tageszeit pTageszeit, DanDate pGeplantAmUm)
    {
        if (pTageszeit != null)
        {
            // Unlike the other keys this one holds only hour and minute, so it matches the same
            // slot on any day.
            return pMassnahmeId.toString() + "#" + pGeplantAmUm.toHourMinuteString() + "#" + pTageszeit.getDatabaseTag().toString();
        }
        else
        {
            return pMassnahmeId.toString() + "#" + pGeplantAmUm.toHourMinuteString();
        }
    }

    public boolean isErnaehrungSpontan ()
    {
        // Without brackets the AND binds first: supplementary enrichment always counts as
        // spontaneous, while nutrition counts only when it has no planned time.
        return (TBedarfsmassnahme.ZUSAETZ_ANREICHUNG.equals( getTBedarfsmassnahme()) ||
            MassnahmeArt.ERNAEHRUNG.equals(getMassnahmenArt()) && getGeplantAmUm() == null);
    }
    
    /**
     * Liefert die Information, ob es sich um eine geplante Ernährung handelt.
     */
    public boolean isErnaehrungGeplant ()
    {
        // The AND binds first here as well: touch nutrition other than supplementary enrichment,
        // or nutrition with a planned time.
        return (! TBedarfsmassnahme.ZUSAETZ_ANREICHUNG.equals(getTBedarfsmassnahme()) && MassnahmeArt.T_ERNAEHRUNG.equals(getMassnahmenArt()) ||
                MassnahmeArt.ERNAEHRUNG.equals(getMassnahmenArt()) && getGeplantAmUm() != null);
    }
  private static ArrayList queryTouchDurchfuehrungen(Filter pFilter, boolean pMitErledigten, boolean pOhneNachweis, DanConnection pDanConnection) throws Exception
  {
    //---------------------------------------------------------------
    // geplante durchführungen ...
    //---------------------------------------------------------------
    TBedarfsmassnahme[] lOldBedarfsmassnahme = pFilter.getTBedarfsmassnahme();
    // The requirement-measure filter is cleared for the planned queries, so both planned passes
    // ignore it; it is restored only for the completed pass and stays cleared on return when
    // pMitErledigten is false.
    pFilter.setTBedarfsmassnahme(null);
    // Two planned passes: first by current planned time, then by original planned time for rows
    // whose planned time was moved out of the window, so a moved execution is still found.
    ArrayList liste = queryTouchDurchfuehrungenInner(pFilter, "MSDU_GEPLANT_UM", pOhneNachweis, pDanConnection);
    liste.addAll(queryTouchDurchfuehrungenInner(pFilter,
                                                "MSDU_ORIG_GEPLANT",
                                                pOhneNachweis,
                                                pDanConnection));

    if(pMitErledigten)
    {
      pFilter.setTBedarfsmassnahme(lOldBedarfsmassnahme);
      //---------------------------------------------------------------
      // + durchführungen, die erledigt wurden ...
      //---------------------------------------------------------------
      ArrayList erledigte = queryTouchDurchfuehrungenInner(pFilter, "MSDU_ERLEDIGT_UM", true, pDanConnection);
      //---------------------------------------------------------------
      // doppelte verhindern ...
      //---------------------------------------------------------------
      for(int i=0; i < erledigte.size(); i++)
      {
        // Deduplication relies on contains, so it uses equals of the business object; a row both
        // planned and completed in the window appears only once.
        if(!liste.contains(erledigte.get(i)))
          liste.add(erledigte.get(i));
      }
    }

    // Documentation times are loaded only when completed executions are requested, since only
    // those are expected to carry a report with a time.
    if(pMitErledigten)
      setDokumentationszeiten(liste, pDanConnection);

    // Runs last so father references can be replaced by instances from the final merged list.
    setVaterDurchfuehrungen(liste);

    return liste;
  }

  /**
   * Copies the documentation time from a separate report query onto the reports already attached
   * to the executions in the list.
   */
  private static void setDokumentationszeiten(ArrayList<MassnahmenDurchfuehrung> pListe, DanConnection pDanConnection) throws Exception
  {
    // Keyed by report id; if two executions share a report, the later one in the list wins and
    // only its report object is updated.
    HashMap<Long, MassnahmenDurchfuehrung> lBerichtIdDurchfMap = new HashMap<Long, MassnahmenDurchfuehrung>();
    for(MassnahmenDurchfuehrung lDurchf : pListe)
    {
      Bericht lBericht = lDurchf.getBericht();
      if(lBericht != null)
        lBerichtIdDurchfMap.put(lBericht.getId(), lDurchf);
    }

    // Called even when the map is empty, so the report query receives an empty id list.
    ArrayList<Bericht> lBerichte = Bericht.queryBerichteMitDokuzeit(new ArrayList<Long>(lBerichtIdDurchfMap.keySet()), pDanConnection);
    for(Bericht lBeri : lBerichte)
    {
      // Assumes every returned report id was requested; an id outside the map would throw a
      // NullPointerException here.
      lBerichtIdDurchfMap.get(lBeri.getId()).getBericht().setDokumentationszeit(lBeri.getDokumentationszeit());
    }
  }


  /**
   * Replaces each father execution with the equal instance already in the list, so father and
   * child share one object; fathers not in the list stay as loaded.
   */
  private static void setVaterDurchfuehrungen(ArrayList<MassnahmenDurchfuehrung> pListe)
  {
    for (MassnahmenDurchfuehrung durchf : pListe)
    {
      MassnahmenDurchfuehrung vater = durchf.getVaterDurchfuehrung();
      if(vater == null)
        continue;
      int vaterIndex = pListe.indexOf(vater);
      if(vaterIndex > -1)
        durchf.setVaterDurchfuehrung(pListe.get(vaterIndex));
    }
  }

  /**
   * Builds and runs one query for the resident, with pColumnName as the time column compared
   * against the filter window.
   */
  private static ArrayList queryTouchDurchfuehrungenInner(Filter pFilter,
                                                          String pColumnName,
                                                          boolean pOhneNachweis,
                                                          DanConnection pDanConnection) throws Exception
  {
    QueryDefinition query = new QueryDefinition(MassnahmenDurchfuehrung.class);
    String          alias = query.getTableDescription().getAlias();

    DatabaseFormatter format   = pDanConnection.getDatabaseFormatter();
    // The lower bound is moved back 120 minutes, so executions up to two hours before the window
    // start are also read.
    String            vonString = format.formatTimestamp(pFilter.getVon().getPreviousMinute(120));
    String            bisString = format.formatTimestamp(pFilter.getBis());

    // The field is read directly here, not through isReadingErnaehrung().
    if (pFilter.isReadingErnaehrung)
    {
      QueryDefinition queryErna = new QueryDefinition(Ernaehrung.class);
      query.addJoinQuery("MSDU_ERNA_ID", queryErna);
    }

    // These id columns are not selected, so their references are not loaded by this query.
    query.removeWantedColumn("MSDU_VITA_ID");
    query.removeWantedColumn("MSDU_INVS_ID");
    query.removeWantedColumn("MSDU_TRBI_ID");

    String whereClause =
          format.formatWhereLong("MSDU_PERSCLIENT_ID", pFilter.getBewohner(), alias)
        + " AND "
        + alias + "." + pColumnName + " >= " + vonString
        + " AND "
        + alias + "." + pColumnName + " <  " + bisString;

    if(pFilter.getMassnahmenTermineFilter() != null)
      whereClause += " AND " + format.formatWhereInLong("MSDU_MSTE_ID", pFilter.getMassnahmenTermineFilter());

    if(
      !pFilter.isMitStornierten())
    {
      whereClause  = whereClause + " AND " + format.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE, alias);
    }
    // The comparison is by reference and matches only because callers pass the same string
    // literal; a built string with equal text would not match.
    if(pColumnName == "MSDU_ORIG_GEPLANT")
      whereClause = whereClause
          + " AND "
          + alias + "." + "MSDU_ORIG_GEPLANT"
          + " != "
          + alias + "." + "MSDU_GEPLANT_UM"
          + " AND "
           + "( "+alias+"." + "MSDU_GEPLANT_UM" + " < " + format.formatTimestamp(pFilter.getVon())
          + " OR "
          + alias+"." + "MSDU_GEPLANT_UM" + " >= " + format.formatTimestamp(pFilter.getBis())+" )";
    if(pColumnName == "MSDU_ERLEDIGT_UM")
    {
      // The completed pass uses its own index and only there does the daily filter decide whether
      // rows without a measure are kept.
      query.setIndex("MSDU_PERS_ERL_IND");

      if(pFilter.isTaeglichFilter())
      {
        // Rows without a measure are dropped unless the shift filter asks for executions not
        // planned daily.
        if (!pFilter.getSchichtenFilter().contains(SchichtenFilterPanel.FILTER_NICHT_TAEGLICH_GEPLANT))
          whereClause += " AND " + alias + "." + "MSDU_MASS_ID" + " IS NOT NULL ";
      }
    }
    else
      whereClause += " AND " + alias + "." + "MSDU_MASS_ID" + " IS NOT NULL ";

    // Detected from the text end, so any clause appended after the measure condition changes this
    // result; when true, the subqueries below leave out their IS NULL alternative.
    boolean lNurMitMassnahme = (pFilter.getMassnahmenTermineFilter() != null) || whereClause.endsWith("MSDU_MASS_ID IS NOT NULL ");

    // Without pOhneNachweis, executions linked to appointment types of permanent measures or
    // without proof are excluded; the completed pass always passes true and skips this.
    if(
      !pOhneNachweis)
    {
      ArrayList<MassnahmenTerminTyp> lList = new ArrayList<MassnahmenTerminTyp>();
      lList.add(MassnahmenTerminTyp.TOUCH_DAUERMASSNAME);
      lList.add(MassnahmenTerminTyp.TOUCH_TAGESZEIT_OHNE_NACHWEIS);
      lList.add(MassnahmenTerminTyp.TOUCH_UHRZEIT_OHNE_NACHWEIS);
      whereClause = whereClause
                    + " AND "
                    + " ( "
                    + ((lNurMitMassnahme)?"":"MSDU_MSTE_ID" + " IS NULL "
                    + " OR ")
                    + " EXISTS "
                    + " ( "
                    + " SELECT "
                    + "1"
                    + " FROM "
                    + "MASS_TERMINE"
                    + " WHERE "
                    + "MSTE_ID" + " = " + "MSDU_MSTE_ID"
                    + " AND "
                    + pDanConnection.getDatabaseFormatter().formatWhereNotInLong("MSTE_TYP", lList, null)
                    + " ) "
                    + " ) ";
    }

    // Restricts by the measure's automatic and qualified-staff flags; a NULL flag counts as
    // allowed in both checks.
    if(  pFilter.isNurAutomatische()
      || !pFilter.isMitFachkraft()
    )
    {

      whereClause = whereClause
                    + " AND "
                    + " ( "
                    + ((lNurMitMassnahme)?"":alias+"."+"MSDU_MASS_ID" + " IS NULL "
                    + " OR ")
                    + " EXISTS "
                    + " ( "
                    + " SELECT "
                    + " 1 "
                    + " FROM "
                    + "MASSNAHMEN"
                    + " WHERE "
                    + format.formatWhereLong("MSDU_PERSCLIENT_ID", pFilter.getBewohner(), alias)
                    + " AND "
                    + "MASS_ID" +  " = " + "MSDU_MASS_ID"
                    + (pFilter.isNurAutomatische()
                       ? " AND "
                         + " ( "
                         + format.formatWhereBoolean("MASS_AMB_AUTO_KZ", Boolean.TRUE)
                         + " OR "
                         + "MASS_AMB_AUTO_KZ"
                         + " IS NULL "
                         + " ) "
                       : ""
                      )

                    +
                    (!pFilter.isMitFachkraft()
                     ? " AND "
                       + " ( "
                       + format.formatWhereBoolean("MASS_FACHKRAFT_KZ", Boolean.FALSE)
                       + " OR "
                       + "MASS_FACHKRAFT_KZ"
                       + " IS NULL "
                       + " ) "

                     : ""
                    )

                    +
                    " ) ) "
                    ;
    }
    // A requirement-measure filter alone narrows by requirement measure; combined with a measure
    // filter the two are ORed, so either match is kept.
    boolean massnahmenLeer = pFilter.getMassnahmeFilter() == null;
    if (pFilter.getMassnahmeArtFilter() == null)
    {
      if (massnahmenLeer)
      {
        if (pFilter.getTBedarfsmassnahme() != null)
          whereClause += " AND " + format.formatWhereInLong("MSDU_BEDARF_MASSN", DanUtil.createArrayList(pFilter.getTBedarfsmassnahme()), alias);
      }
      else
      {
        if (pFilter.getTBedarfsmassnahme() == null)
          whereClause += " AND " + format.formatWhereInLong("MSDU_MASS_ID", pFilter.getMassnahmeFilter());
        else
          whereClause += " AND ( " + format.formatWhereInLong("MSDU_BEDARF_MASSN", DanUtil.createArrayList(pFilter.getTBedarfsmassnahme()), alias)
              + " OR " + format.formatWhereInLong("MSDU_MASS_ID", pFilter.getMassnahmeFilter())
              + ") ";
      }

      query.setWhereClause(whereClause);
      return query.executeQuery(pDanConnection);
    }
    else
    {
      if(!massnahmenLeer)
      {
        // A measure type filter together with a measure filter is not supported and always throws.
        throw new DanException("Dieser Fall ist noch nicht programmiert.");
      }
      else
      {
        // The helper may return null, in which case no measure type condition is added.
        String lWhereMassnahmeArtFilter = BusinessObjectUtil.getWhereFilterMassnahmeArtTouch(alias + "." + "MSDU_MASSNAHM_ART", "MSDU_MASS_ID", pFilter, pDanConnection);
        if (lWhereMassnahmeArtFilter != null)
          whereClause += " AND " + lWhereMassnahmeArtFilter;
      }

      query.setWhereClause(whereClause);
      return query.executeQuery(pDanConnection);
    }
  }

  /**
   * Parameters for the touch execution queries; resident, period, shift and measure type filter
   * are fixed at construction, everything else is set afterwards.
   */
  public static class Filter
  {
    private final Bewohner iBewohner;
    private final DanDate iVon;
    private final DanDate iBis;
    private final ArrayList iSchichtenFilter;
    private final ArrayList<MassnahmeArt> iMassnahmeArtFilter;
    private ArrayList<Massnahme> iMassnahmeFilter;
    private ArrayList<Qualifikationsgruppen> iQualiGruppenFilter;
    private TBedarfsmassnahme[] iTBedarfsmassnahme;
    private ArrayList<Abwesenheit> iAbwesenheiten;
    private ArrayList<Aufnahmehistorie> iAufnahmehistorie;
    private ArrayList<Pflegetag> iPflegetage;
    /**
     * Cancelled executions are included unless turned off.
     */
    private boolean iMitStornierten = true;
    private boolean iIsLicenceTouchValid;
    private boolean iSuppressReadingDBDurchfuehrungen = false;
    private boolean isReadingErnaehrung = false;
    private ArrayList<DanDate> iErlaubteTagen;
    private ArrayList<MassnahmenTermin> iMassnahmenTermineFilter;
    private boolean iNurAutomatische = false;
    private ArrayList iChangedZuordnungenList;
    private Boolean iBehandlungspflegeOhneBTM;
    private Boolean iBehandlungspflegeMitBTM;
    private Boolean iBehandlungspflegeWunde;
    private boolean iMitFachkraft;
    private boolean iTaeglichFilter = false;
    private boolean iShowAbweichungen = false;
    private boolean iExportGeocon = false;

// Konstruktoren --------------------------------------------------------------
    public Filter(Bewohner pBewohner, DanDate pVon, DanDate pBis, ArrayList pSchichtenFilter, ArrayList<MassnahmeArt> pMassnahmeArtFilter, DanConnection pDanConnection)
    {
      this(pBewohner,
           pVon,
           pBis,
           pSchichtenFilter,
           pMassnahmeArtFilter,
           pDanConnection,
           Application.getRightsHandler().getRechteList());
    }

    public Filter(Bewohner pBewohner, DanDate pVon, DanDate pBis, ArrayList pSchichtenFilter, ArrayList<MassnahmeArt> pMassnahmeArtFilter, DanConnection pDanConnection, HashMap<DanUserAuthorization, FunktionsRecht> pRechte)
    {
      this(pBewohner,
           pVon,
           pBis,
           pSchichtenFilter,
           pMassnahmeArtFilter,
           pDanConnection,
           new UserRightsHandlerWrapper(pRechte, true, true));
    }
    
    /**
     * The qualified-staff flag is taken from the read right of the given rights handler; the
     * handler must not be null.
     */
    public Filter(Bewohner pBewohner, DanDate pVon, DanDate pBis, ArrayList pSchichtenFilter, ArrayList<MassnahmeArt> pMassnahmeArtFilter, DanConnection pDanConnection, UserRightsHandler pUserRightsHandler)
    {
      iBewohner = pBewohner;
      iVon = pVon;
      iBis = pBis;
      iSchichtenFilter = pSchichtenFilter;
      iMassnahmeArtFilter = pMassnahmeArtFilter;
      iIsLicenceTouchValid = DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection);
      assert pUserRightsHandler != null :"Der Rechte-Handler darf nicht null sein.";
      iMitFachkraft = pUserRightsHandler.hasReadRights(StatPflegeRechte.TAB_DURCHFUEHRUNG_FACHKRAFT_ERFORDERLICH);
    }

    /**
     * Here the qualified-staff flag is set directly from the argument instead of from user rights.
     */
    public Filter(Bewohner pBewohner, DanDate pVon, DanDate pBis, ArrayList pSchichtenFilter, ArrayList<MassnahmeArt> pMassnahmeArtFilter, DanConnection pDanConnection, boolean pIgnoreRechteMitFachkraft)
    {
      iBewohner = pBewohner;
      iVon = pVon;
      iBis = pBis;
      iSchichtenFilter = pSchichtenFilter;
      iMassnahmeArtFilter = pMassnahmeArtFilter;
      iIsLicenceTouchValid = DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection);
      iMitFachkraft = pIgnoreRechteMitFachkraft;
    }

    public void setMassnahmenTermineFilter(ArrayList<MassnahmenTermin> pMassnahmenTermineFilter)
    {
      iMassnahmenTermineFilter = pMassnahmenTermineFilter;
    }

    public ArrayList<MassnahmenTermin> getMassnahmenTermineFilter()
    {
      return iMassnahmenTermineFilter;
    }

    public Bewohner getBewohner()
    {
      return iBewohner;
    }

    public DanDate getVon()
    {
      return iVon;
    }

    public DanDate getBis()
    {
      return iBis;
    }

    public ArrayList getSchichtenFilter()
    {
      return iSchichtenFilter;
    }

    public ArrayList<MassnahmeArt> getMassnahmeArtFilter()
    {
      return iMassnahmeArtFilter;
    }

    public void setMassnamenFilter(ArrayList<Massnahme> pMassnamenFilter)
    {
      iMassnahmeFilter = pMassnamenFilter;
    }

    public ArrayList<Massnahme> getMassnahmeFilter()
    {
      return iMassnahmeFilter;
    }

    public void setQualifikationsgruppenFilter(ArrayList<Qualifikationsgruppen> pQualiGruppenFilter)
    {
      iQualiGruppenFilter = pQualiGruppenFilter;
    }

    public ArrayList<Qualifikationsgruppen> getQualifikationsgruppenFilter()
    {
      return iQualiGruppenFilter;
    }


    public TBedarfsmassnahme[] getTBedarfsmassnahme()
    {
      return iTBedarfsmassnahme;
    }

    public void setTBedarfsmassnahme(TBedarfsmassnahme... pBedarfsmassnahme)
    {
      iTBedarfsmassnahme = pBedarfsmassnahme;
    }

    public ArrayList<Abwesenheit> getAbwesenheiten()
    {
      return iAbwesenheiten;
    }

    public void setAbwesenheiten(ArrayList<Abwesenheit> pAbwesenheiten)
    {
      iAbwesenheiten = pAbwesenheiten;
    }
    public ArrayList<Aufnahmehistorie> getAufnahmehistorie()
    {
      return iAufnahmehistorie;
    }

    public void setAufnahmehistorie(ArrayList<Aufnahmehistorie> pAufnahmehistorie)
    {
      iAufnahmehistorie = pAufnahmehistorie;
    }

    public ArrayList<Pflegetag> getPflegetage()
    {
      return iPflegetage;
    }

    public void setPflegetage(ArrayList<Pflegetag> pPflegetage)
    {
      iPflegetage = pPflegetage;
    }

    public boolean isMitStornierten()
    {
      return iMitStornierten;
    }

    public void setMitStornierten(boolean pMitStornierten)
    {
      iMitStornierten = pMitStornierten;
    }

    public boolean isLicenceTouchValid()
    {
      return iIsLicenceTouchValid;
    }

    public void setLicenceTouchValid(boolean pIsLicenceTouchValid)
    {
      iIsLicenceTouchValid = pIsLicenceTouchValid;
    }

    public boolean isSuppressReadingDBDurchfuehrungen()
    {
      return iSuppressReadingDBDurchfuehrungen;
    }

    public void setSuppressReadingDBDurchfuehrungen(boolean pSuppressReadingDBDurchfuehrungen)
    {
      iSuppressReadingDBDurchfuehrungen = pSuppressReadingDBDurchfuehrungen;
    }
    public boolean isReadingErnaehrung()
    {
      return isReadingErnaehrung;
    }

    public void setReadingErnaehrung(boolean pIsReadingErnaehrung)
    {
      isReadingErnaehrung = pIsReadingErnaehrung;
    }

    public ArrayList<DanDate> getErlaubteTagen()
    {
      return iErlaubteTagen;
    }

    public void setErlaubteTagen(ArrayList<DanDate> pErlaubteTagen)
    {
      iErlaubteTagen = pErlaubteTagen;
    }

    public void setNurAutomatische(boolean pNurAutomatische)
    {
      iNurAutomatische = pNurAutomatische;
    }

    /**
     * Returns false unless the ambulant program or app server is active, whatever was set.
     */
    public boolean isNurAutomatische()
    {
      return DanAmbulant.isProgramOrAppServerActive() ? iNurAutomatische : false;
    }
    public boolean isMitFachkraft()
    {
      return iMitFachkraft;
    }

    public void setChangedZuordnungenList(ArrayList pChangedZuordnungenList)
    {
      iChangedZuordnungenList = pChangedZuordnungenList;
    }

    public ArrayList getChangedZuordnungenList()
    {
      return iChangedZuordnungenList;
    }

    public Boolean getBehandlungspflegeOhneBTM()
    {
      return iBehandlungspflegeOhneBTM;
    }

    public void setBehandlungspflegeOhneBTM(Boolean pBehandlungspflegeOhneBTM)
    {
      iBehandlungspflegeOhneBTM = pBehandlungspflegeOhneBTM;
    }

    public Boolean getBehandlungspflegeMitBTM()
    {
      return iBehandlungspflegeMitBTM;
    }

    public void setBehandlungspflegeMitBTM(Boolean pBehandlungspflegeMitBTM)
    {
      iBehandlungspflegeMitBTM = pBehandlungspflegeMitBTM;
    }
    
    public Boolean getBehandlungspflegeWunde()
    {
      return iBehandlungspflegeWunde;
    }

    public void setBehandlungspflegeWunde(Boolean pBehandlungspflegeWunde)
    {
      iBehandlungspflegeWunde = pBehandlungspflegeWunde;
    }

    /**
     * The daily filter stays off when the shift filter holds both daily and not-daily planned
     * entries, since both together filter nothing; the shift filter must not be null.
     */
    public void setTaeglichFilter(boolean pTaeglichFilter)
    {
      iTaeglichFilter = pTaeglichFilter && (!getSchichtenFilter().contains(SchichtenFilterPanel.FILTER_TAEGLICH_GEPLANT) || !getSchichtenFilter().contains(SchichtenFilterPanel.FILTER_NICHT_TAEGLICH_GEPLANT));
    }

    public boolean isTaeglichFilter()
    {
      return iTaeglichFilter;
    }
    public void setShowAbweichungen(boolean pShowAbweichungen)
    {
      iShowAbweichungen = pShowAbweichungen;
    }
    public boolean isShowAbweichungen()
    {
      return iShowAbweichungen;
    }

    public void setExportGeocon(boolean pExportGeocon)
    {
      iExportGeocon = pExportGeocon;
    }
    public boolean iExportGeocon()
    {
      return iExportGeocon;
    }
  }

// ========================= Touch Screen =================================

/** allesErledigen
 * Diese Transaktion wird gerufen um alle Durchfuehrungen einer Liste zu erledigen
 */
  public static Transaction allesErledigen(ArrayList pDurchfuehrungen)
  {
    return new AllesErledigen(pDurchfuehrungen);
  }

/** allesErledigenAndSuppressDBAction
 * Wie allesErledigen, jedoch mit unterdrueckter Datenbankaktion
 */
  public static Transaction allesErledigenAndSuppressDBAction(ArrayList pDurchfuehrungen)
  {
    return new AllesErledigen(pDurchfuehrungen, true);
  }

  public boolean isStornierenErlaubt()
  {
    return true;
  }


  /**
   * Packs excretion flags into a 32-bit value; the bit positions are not in argument order
   * (diarrhoea is 12, stool 11, incontinence change 2).
   */
  public static DanBit getAusscheidungDanBit(boolean pOhne, boolean pUrin, boolean pDurchfall, boolean pStuhlgang, boolean pInkoWechsel)
  {
    DanBit lAusscheidung = new DanBit(32);
    lAusscheidung.setBit(0, pOhne);
    lAusscheidung.setBit(1, pUrin);
    lAusscheidung.setBit(12, pDurchfall);
    lAusscheidung.setBit(11, pStuhlgang);
    lAusscheidung.setBit(2, pInkoWechsel);
    return lAusscheidung;
  }

  /**
   * Effort by case: without excretion 2, or 3 with incontinence change; urine only 3, or 6 with
   * change; stool or diarrhoea 6, or 10 with change.
   */
  public static Long getAusscheidungAufwand(boolean pOhne, boolean pStuhlgang, boolean pDurchfall, boolean pInkoWechsel)
  {
    if (pOhne)
    {
      if (pInkoWechsel)
        return new Long(3);
      else
        return new Long(2);
    }
    else
    {
      if (!pStuhlgang && !pDurchfall)
      {
        if (pInkoWechsel)
          return new Long(6);
        else
          return new Long(3);
      }
      else
        if (pInkoWechsel)
          return new Long(10);
        else
          return new Long(6);
    }
  }

  // =========================================================================
  // Logik
  // =========================================================================

  /*
   * Definiert den Text, der im Stornier dialog unterhalb der Ueberschrift
   * 'Bitte best\u00e4tigen Sie die Durchf\u00fchrung von' angezeigt wird.
   */
  @Override
  public String getStornoObjectName()
  {
    return "diese Durchf\u00fchrung";
  }

  /*
   * Definiert den zusaetzlichen Text, der im Stornier dialog vor der
   * abschlie\u00dfenden Frage, ob die Aktion stornieren soll, angezeigt wird.
   */
  @Override
  public String getExtraTextFuerStorno(ArrayList pAlteHistorien) throws Exception
  {
    String lZusatz = "";
    // Info Text: Bericht wird mit Storno gelöscht
    // Wenn "nicht durchgeführt" oder nachträglich erledigt
    if (DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(getStatus())
        || isNachtraeglichErledigt(Application.getDanConnectionWhenInstance()))
    {
      lZusatz = lZusatz + "Der zugeh\u00f6rige Bericht wird ebenfalls storniert.";
    }
    return lZusatz;

  }
  
  public DanAmbOfflineSperrenAllowedContainer getErlaubteSperrenContainer()
  {
    // The container is created lazily on first access and then reused.
    if(iSperrContainer == null)
    {
      iSperrContainer = new DanAmbOfflineSperrenAllowedContainer();
    }
    return iSperrContainer;
  }
  
  /**
   * Liefert den Aufwand zum Trinkplan: 1 für die Einfuhr, 3 für die Ausfuhr, zusammen addiert.
   * Es wird 'null' geliefert, wenn nichts zu tun ist.
   */
  public static Long getTrinkplanAufwand(boolean pEinfuhr, boolean pAusfuhr)
  {
    // Einfuhr counts 1 and Ausfuhr 3, so the sum identifies the combination: 1 only Einfuhr, 3
    // only Ausfuhr, 4 both.
    long lAufwand = 0l;
    
    if(pEinfuhr)
    {
      lAufwand += 1l;
    }
    if(pAusfuhr)
    {
      lAufwand += 3l;
    }
    
    if(lAufwand > 0)
    {
      return lAufwand;
    }
    // Null instead of 0 means no Trinkplan effort at all.
    return null;
  }
  
  //==============================================
  // Implementation TransparanzSchaltflaeche
  //==============================================
  @Override
  public TransparanzSchaltflaecheHandler buildTransparanzHandler(DanConnection pDanConnection)
  {
    return new TransparanzSchaltflaecheHandlerDurchf(pDanConnection);
  }
  
  public static Color getSchichtColor(DanDate pDate, DanConnection pDanConnection)
  {
    if(pDate == null)
    {
      return null;
    }
    
    ArrayList<Schicht> lSchichtList = pDanConnection.getSchichten();
    // The first shift whose range contains the date wins; with no matching shift no color is used.
    for(Schicht lSchicht : lSchichtList)
    {
      if(lSchicht.isTimeInSchicht(pDate))
      {
        // Schicht gefunden
        return lSchicht.getColor();
      }
    }
    // keine Schicht gefunden ?!
    
    return null;
  }
  
  public static String getSchichtColorHtml(DanDate pDate, DanConnection pDanConnection)
  {
    Color lColor = getSchichtColor(pDate, pDanConnection);
    if(lColor == null)
    {
      return null;
    }
    // Color.getRGB packs alpha into the top byte, so the hex string has eight digits for an opaque
    // color; substring(2) drops the alpha pair and leaves RRGGBB, e.g. 0xFF336699 -> "ff336699" ->
    // "336699". A color whose alpha is below 0x10 would give fewer digits and this cut would be
    // off.
    return Integer.toHexString(lColor.getRGB()).substring(2);
  }
  
  private class TransparanzSchaltflaecheHandlerDurchf extends TransparanzSchaltflaecheHandlerDefault
  {
    private String iStart;
    private String iEnd;
    private String iColor;
    
    private String iSchichtColor;

    private TransparanzSchaltflaecheHandlerDurchf(DanConnection pDanConnection)
    {
      super(pDanConnection);

      // Start and end tags and the shift color are fixed once when the handler is built; later
      // changes to date or Termin are not picked up.
      checkFontColor();
    }
    
    protected void checkFontColor()
    {
      iStart = null;
      iEnd = null;
      
      WBDurchfuehrungValueFactory lValueFactory = new WBDurchfuehrungValueFactory();
      DanDate lDatum = (DanDate) lValueFactory.getDatum(MassnahmenDurchfuehrung.this);
      iSchichtColor = getSchichtColorHtml(lDatum, getDanConnection());
      
      // Termin types in the transparency coloring list get the fixed wine-red font, except
      // Touch-Dauermassnahmen, which get no font tag at all; all others use the shift color of
      // their date.
      if(isLila())
      {
        // isLila is only true with a Termin, so getMassnahmenTermin() is not null here.
        if(!MassnahmenTerminTyp.TOUCH_DAUERMASSNAME.equals(getMassnahmenTermin().getTyp()))
        {
          iStart = "<font color='#652E65'>"; // Weinrot
          iEnd = "</font>";
        }
      }
      else
      {
        if (lDatum != null)
        {
          iColor = iSchichtColor;
          if (iColor != null)
          {
            iStart = "<font color=#" + iColor + ">";
            iEnd = "</font>";
          }
        }
      }
    }
    
    private boolean isLila()
    {
      boolean lLila = false;
      // The Termin may be missing for a Durchführung, so it is checked for null before its type is
      // read.
      MassnahmenTermin lMassnahmenTermin = getMassnahmenTermin();// wg. NPE Risiko (kein Termin gefunden für Durchführung)
      if (lMassnahmenTermin != null)
      {
        List<MassnahmenTerminTyp> lTypes = MassnahmenTermin.buildTransparanzColoringList();
        lLila = lTypes.indexOf(lMassnahmenTermin.getTyp()) >= 0;
      }
      return lLila;
    }

    
    protected String getStart()
    {
      return iStart;
    }

    protected String getEnd()
    {
      return iEnd;
    }
    
    @Override
    public String getColorWeb()
    {
      return iSchichtColor;
    }

    @Override
    public DurchfuehrungIcon getDurchfuehrungIconWeb()
    {
      // erledigte Durchführung ist als iErledigteDurchfuehrung referenziert
      return DurchfuehrungIcon.getDurchfuehrungIconNoException(getErledigteDurchfuehrung(), getDanConnection());
    }

    @Override
    public Long getGgfMassnahmeartTagWeb()
    {
      if (getMassnahmeArt() != null)
      {
        return getMassnahmeArt().getDatabaseTag();
      }
      return null;
    }

    @Override
    public Long getGgfDurchfuehrungsArtWeb()
    {
      if (getTBedarfsmassnahme() != null)
      {
        // 2 marks a Bedarfsmassnahme, 1 every other Durchführung.
        return 2l;
      }
      return 1l;
    }

    @Override
    public String getDatum()
    {
      WBDurchfuehrungValueFactory lValueFactory = new WBDurchfuehrungValueFactory();
      Object lDatum = lValueFactory.getDatum(MassnahmenDurchfuehrung.this);
      if (lDatum == null)
      {
        return null;
      }
      
      String lStart = "";
      String lEnd   = "";
      
      String lColor = getSchichtColorHtml((DanDate)lDatum, getDanConnection());
      if(lColor != null)
      {
        lStart = "<font color=#" + lColor + ">";
        lEnd = "</font>";
      }
      
      return lStart + lDatum.toString() + " " + lValueFactory.getUhrzeitTouch(MassnahmenDurchfuehrung.this).toString() + lEnd;
    }

    @Override
    public DanDate getDateForWeb()
    {
      WBDurchfuehrungValueFactory lValueFactory = new WBDurchfuehrungValueFactory();
      Object lDatum = lValueFactory.getDatum(MassnahmenDurchfuehrung.this);
      if (lDatum != null)
      {
        if (lDatum instanceof DanDate)
        {
          return (DanDate) lDatum;
        }
      }
      return null;
    }

    @Override
    public String getZeitForWeb()
    {
      WBDurchfuehrungValueFactory lValueFactory = new WBDurchfuehrungValueFactory();
      Object lTime = lValueFactory.getUhrzeitTouch(MassnahmenDurchfuehrung.this);
      // A DanDate time gets the suffix " Uhr"; any other value is shown as it is and must not be
      // null.
      if (lTime instanceof DanDate) 
      {
        return lTime.toString() +" Uhr";
      }
      return lTime.toString();
    }

    @Override
    public String getUeberschrift()
    {
      return getTJournalHeaderText();
    }
    
    @Override
    public ImageIcon getUeberschriftIcon()
    {
      WBDurchfuehrungValueFactory lValueFactory = new WBDurchfuehrungValueFactory();
      DanIcon lErledigtIcon = lValueFactory.getErledigtIcon(getErledigteDurchfuehrung(), getDanConnection());
      if (lErledigtIcon != null)
      {
        return (ImageIcon) lErledigtIcon.getIcon();
      }
      return null;
    }

    @Override
    public String getText()
    {
      WBDurchfuehrungValueFactory lValueFactory = new WBDurchfuehrungValueFactory();
      String text = lValueFactory.getProblemNr(MassnahmenDurchfuehrung.this) + " " + lValueFactory.getMassnahmeTextTouch(MassnahmenDurchfuehrung.this, getDanConnection());
      
      TBedarfsmassnahme lTBedarfsmassnahme = getTBedarfsmassnahme();
      if(TBedarfsmassnahme.BEATMUNGSPARAMETER.equals(lTBedarfsmassnahme)
           || TBedarfsmassnahme.BLUTGASANALYSE.equals(lTBedarfsmassnahme))
      {
        // Beatmungswerte mit anfügen
        try
        {
          // Beatmungswerte laden ggf.
          if(getFeldMap() == null)
          {
            loadDurchfuehrungsFelder(getDanConnection());
          }
          
          text = text + ": " + new BeatmungsprotokollDataRaw(MassnahmenDurchfuehrung.this).toTouchString();
        }
        catch(Exception pEx)
        {
          DanLogger.getLogger().error("Fehler beim Beatmung Text: " + pEx.getMessage(), pEx);
        }
      }

      return text;
    }

    @Override
    public int getTextMaxLinesNr()
    {
      // The web text is limited to two lines.
      return 2 ;
    }

    
  }

  // =========================================================================
  // Wrapper-Objekt
  // =========================================================================

  public void setWrapper(Object pWrapper)
  {
    iWrapper = pWrapper;
  }

  public Object getWrapper()
  {
    return iWrapper;
  }

  /*
   * Setzt die Sonderbehandlung der gespeicherten Durchfuehrungen.
   */
  public void setSpecialHandling(boolean pSpecialHandling)
  {
    iSpecialInGespeichert = pSpecialHandling;
  }
  
  public Schmerz getSchmerz()
  {
    return (Schmerz) getValue("MSDU_SMRZ_ID");
  }

  /**
   * Liefert eine 'Uhr' für die Sortierung, ermittelt vom Sortier-Handler aus der Schichtzeit.
   * @param pSortHandler
   * @return 
   */
  public DanDate getSortierZeit(MassnahmenSortierungHandler pSortHandler)
  {
    try
    {
      return pSortHandler.getSortTime(this, getSchichtTime());
    }
    catch (Exception lEx)
    {
      // Checked exceptions from sorting are wrapped so callers such as comparators need not
      // declare them.
      throw new DanWrappedRunTimeException(lEx);
    }
  }

  /**
   * Check, ob die Durchführung zu spät dokumentiert wurde.
   * @param pDurchfuehrung
   * @return
   * @throws Exception
   */
  public static boolean isMaxErledigtStundenUeberschritten(MassnahmenDurchfuehrung pDurchfuehrung)
    throws Exception
  {
    // Passing null makes the check use the Durchführung's own ErledigtAmUm or, failing that, its
    // planned time.
    return isMaxErledigtStundenUeberschritten(pDurchfuehrung, null);
  }
  
  /**
   * Check, ob die Durchführung zu spät dokumentiert wurde.
   * @param pDurchfuehrung
   * @param pErledigtAmUm
   * @return
   * @throws Exception
   */
  public static boolean isMaxErledigtStundenUeberschritten(MassnahmenDurchfuehrung pDurchfuehrung, DanDate pErledigtAmUm)
    throws Exception
  {
    // Reference time is chosen in order: the passed time, then the stored ErledigtAmUm, then the
    // planned time; only when all three are null is a validation error on MSDU_ERLEDIGT_UM raised.
    DanDate lErledigtAmUm = pErledigtAmUm;
    if(lErledigtAmUm == null)
    {
      lErledigtAmUm = pDurchfuehrung.getErledigtAmUm();
    }
    if(lErledigtAmUm == null)
    {
      lErledigtAmUm = pDurchfuehrung.getGeplantAmUm();
    }
    
    if(lErledigtAmUm == null)
    {
    	throw new DanFieldValidationException(1, "MSDU_ERLEDIGT_UM", pDurchfuehrung);
    }
    // Runs the clock check before Uhr.getTime() is read, so the comparison below uses the checked
    // time.
    Uhr.checkGetTimeDanRed();
    // Late means the current time is after the reference time moved forward by the allowed hours
    // of this Massnahmenart/Bedarfsmassnahme, e.g. reference 08:00 with 4 hours allowed is late
    // from just after 12:00.
    return Uhr.getTime().isGreaterThan(
      lErledigtAmUm.getNextHour(getMaxErledigtStunden(
    		  pDurchfuehrung.getMassnahmenArt(), pDurchfuehrung.getTBedarfsmassnahme())));
  }

  // =========================================================================
  // Zusaetzliche Verlinkungen und Listen
  // =========================================================================
  
  public ArrayList<MassnahmenDurchfuehrung> getGespeicherteDurchf()
  {
    return iGespeicherteDurchfuehrungen.iGespeicherte;
  }

  /*
   * Liefert das 'BerichtRenderObject', welches die Darstellung der
   * Durchf\u00fchrung zusammen mit den dazugeh\u00f6renden Berichten auf den Ausdruck
   * regelt.
   */
  public BerichtRenderObject getBerichtRenderObject()
  {
    return iBerichtRenderObject;
  }

  // =========================================================================
  // Operationen
  // =========================================================================

  /*
   * Liefert das Icon: bei nicht durchgefuehrten Durchfuehrungen das
   * Durchfuehrungs-Icon, sonst ggf. das Ruhe- und/oder Belastungs-Icon des Engels.
   */
  public Image loadIcon() throws Exception
  {
    Image lOben = null;
    // Not-done Durchführungen always show the Durchführungs icon, even when an Engel is set.
    if(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(getStatus()))
    {
    	DanIcon lIcon = DurchfuehrungIcon.getIcon(this,
    			Application.getDanConnectionWhenInstance()).getIcon();
        lOben = (((javax.swing.ImageIcon) lIcon.getIcon()).getImage());
    }
    else if(getEngel() != null) // Ruhe-Belastungs-Engel normal anzeigen
    {
      boolean lRuhe = getEngel().isBeiRuhe();
      boolean lBelastung = getEngel().isBeiBelastung();
      // bei Ruhe, bei Belastung, bei Belastung und Ruhe
      String lIcon = null;
      if (lRuhe && lBelastung)
      {
        lIcon = "Ruhe- und Belastung.png";
      }
      else if (lRuhe)
      {
        lIcon = "Ruhe.png";
      }
      else if(lBelastung)
      {
        lIcon = "Belastung.png";
      }
      // An Engel that is neither at rest nor under strain shows no icon; the icon is scaled to
      // 16x16.
      if(lIcon != null)
      {
        ImageIcon lObenIcon = GUIFactory.getIcon(lIcon);
        lOben = DanUtil.scaleImage(lObenIcon.getImage(), 16, 16, Image.SCALE_SMOOTH);
      }
    }
    return lOben;
  }

  /*
   * Ermittelt an Hand der Massnahmenart und der Massnahme, ob es sich um
   * eine BESD-Massnahme handelt.
   */
  public boolean isBESDMassnahme()
  {
    return isBESDMassnahme(Application.getDanConnectionWhenInstance());
  }
  
  public boolean isBESDMassnahme(DanConnection pDanConnection)
  {
    boolean lIsBESD = false;
    if (MassnahmeArt.T_SCHMERZ.equals(getMassnahmenArt()))
    {
      if (getMassnahme() != null)
      {
        // The Massnahme fields must be loaded before isBESD, isBeatmungsparameter and similar
        // checks are asked.
        loadMassnahmenFelder(pDanConnection);
        lIsBESD = getMassnahme().isBESD();
      }
    }
    return lIsBESD;
  }
  
  /*
   * L\u00e4dt die MassnahmenFelder der zugeh\u00f6rigen Massnahme 
   */
  private void loadMassnahmenFelder()
  {
    loadMassnahmenFelder(Application.getInstance().getDanConnection());
  }
  
  private void loadMassnahmenFelder(DanConnection pDanConnection)
  {
    try
    {
      // Fields are loaded only once per Massnahme; any loading error is rethrown unchecked.
      if(getMassnahme().getFeldListe() == null)
      {
        getMassnahme().loadMassnahmenFelder(pDanConnection);
      }
    }
    catch(Exception pEx)
    {
      throw new DanWrappedRunTimeException(pEx);
    }
  }
  
  /*
   * Bestimmt, ob es sich um eine noch nicht durchgef\u00fchrte BESD-Massnahme handelt.
   */
  public boolean isNichtErledigteBESDMassnahme()
  {
    // Only not-done Durchführungen are checked for BESD; all others give false without loading
    // fields.
    if(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.equals(getStatus()))
    {
      return isBESDMassnahme();
    }
    else
    {
      return false;
    }
  }
  
  // Basis für die WB Anzeige
  public MassnahmenDurchfuehrung getErledigteDurchfuehrung()
  {
    // Without a linked completed Durchführung this object itself serves as the base for display.
    if(iErledigteDurchfuehrung != null)
    {
      return iErledigteDurchfuehrung;
    }
    else
    {
      return this;
    }
  }
  
  public void setErledigteDurchfuehrung(MassnahmenDurchfuehrung pErledigteDurchfuehrung)
  {
    iErledigteDurchfuehrung = pErledigteDurchfuehrung;
  }
  
  // =========================================================================
  // Beatmungsparameter
  // =========================================================================
  
  /**
   * Check on Beatmungsparameter
   * @return
   */
  public boolean isBeatmungsparameter()
  {
    return isBeatmungsparameter(Application.getInstance().getDanConnection());
  }

  public boolean isBeatmungsparameter(DanConnection pDanConnection)
  {
    if (MassnahmeArt.T_BEATMUNG.equals(getMassnahmenArt()))
    {
      if(getMassnahme() != null)
      {
        loadMassnahmenFelder(pDanConnection);
        return getMassnahme().isBeatmungsparameter();
      }
      else
      {
        // Without a Massnahme the type is read from the Bedarfsmassnahme.
        return TBedarfsmassnahme.BEATMUNGSPARAMETER.equals(getTBedarfsmassnahme());
      }
    }
    return false;
  }

  public boolean isBlutgasAnalyse()
  {
    return isBlutgasAnalyse(Application.getInstance().getDanConnection());
  }

  public boolean isBlutgasAnalyse(DanConnection pDanConnection)
  {
    if (MassnahmeArt.T_BEATMUNG.equals(getMassnahmenArt()))
    {
      if(getMassnahme() != null)
      {
        loadMassnahmenFelder(pDanConnection);
        return getMassnahme().isBlutgasAnalyse();
      }
      else
      {
        return TBedarfsmassnahme.BLUTGASANALYSE.equals(getTBedarfsmassnahme());
      }
    }
    return false;
  }

  public boolean isAbsaugung()
  {
    return isAbsaugung(Application.getInstance().getDanConnection());
  }

  public boolean isAbsaugung(DanConnection pDanConnection)
  {
    if (MassnahmeArt.T_BEATMUNG.equals(getMassnahmenArt()))
    {
      if(getMassnahme() != null)
      {
        loadMassnahmenFelder(pDanConnection);
        return getMassnahme().isAbsaugung();
      }
      else
      {
        return TBedarfsmassnahme.ABSAUGUNG.equals(getTBedarfsmassnahme());
      }
    }
    return false;
  }

  public HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>> getFeldMap()
  {
    return iFeldMap;
  }

  public void setFeldMap(HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>> pFeldMap)
  {
    iFeldMap = pFeldMap;
  }

  public void loadDurchfuehrungsFelder() throws Exception
  {
    loadDurchfuehrungsFelder(Application.getInstance().getDanConnection());
  }
  
  public void loadDurchfuehrungsFelder(DanConnection pDanConnection) throws Exception
  {
    // Fields are only queried for persisted objects of Beatmung, Freiheit or Massnahmenarten that
    // allow ärztliche Verordnung; getMassnahmenArt() must not be null when the first two checks
    // fail.
    if (getId() != null
        && (MassnahmeArt.T_BEATMUNG.equals(getMassnahmenArt()) 
            || MassnahmeArt.T_FREIHEIT.equals(getMassnahmenArt()) || getMassnahmenArt().isAerztlicheVerordnungAllowed()))
    {
      setFeldMap(Durchfuehrung_Feld.queryDurchfuehrungsFelder(pDanConnection, this));
    }
    // Auf jeden Fall leere Map für nachfolgende Fkt. erzeugen
    if(getFeldMap() == null)
    {
      setFeldMap(new HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>>());
    }
  }

  public void loadGgfDruchfuehrungsFelder() throws Exception
  {
    // An empty map also triggers a reload, so a map left empty by a previous load is queried again
    // on each call.
    if ((getFeldMap() == null || getFeldMap().isEmpty()))
    {
      loadDurchfuehrungsFelder();
    }
  }

  public void loadGgfDruchfuehrungsFelder(DanConnection pDanConnection) throws Exception
  {
    if ((getFeldMap() == null || getFeldMap().isEmpty()))
    {
      loadDurchfuehrungsFelder(pDanConnection);
    }
  }

  public Object getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp pFeldTyp)
  {
    if (getFeldMap() == null)
    {
      return null;
    }
    return Durchfuehrung_Feld.getValueOfFields(pFeldTyp, getFeldMap().get(pFeldTyp));
  }

  public void setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp pFeldTyp, Object pValue)
  {
    if (getFeldMap() == null)
    {
      setFeldMap(new HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>>());
    }

    ArrayList<Durchfuehrung_Feld> lValueList = Durchfuehrung_Feld.setValueOfFields(
        this, pFeldTyp, pValue, getFeldMap().get(pFeldTyp));
    // A null result from setValueOfFields removes the key, so the map never holds a null list for
    // a Feldtyp.
    if (lValueList != null)
    {
      getFeldMap().put(pFeldTyp, lValueList);
    }
    else
    {
      getFeldMap().remove(pFeldTyp);
    }
  }

  private void saveDurchfuehrungsFelder(TransactionParameter pTransPara) throws Exception
  {
    // Only the field rows are saved here; a Feldtyp whose list was removed leaves no row to save.
    if (getFeldMap() != null && !getFeldMap().isEmpty())
    {
      for (DurchfuehrungsFeldTyp lTyp : getFeldMap().keySet())
      {
        ArrayList<Durchfuehrung_Feld> lArrayList = getFeldMap().get(lTyp);
        if (lArrayList != null && !lArrayList.isEmpty())
        {
          for (Durchfuehrung_Feld lFeld : lArrayList)
          {
            lFeld.save(pTransPara);
          }
        }
      }
    }
  }
  
  public void validateDurchfuehrungsFelder(DanConnection pDanConnection) throws Exception
  {
    // The checks are exclusive and ordered: Beatmungsparameter wins over Blutgasanalyse, which
    // wins over Absaugung; FEM is only validated when none of these apply.
    if(isBeatmungsparameter(pDanConnection))
    {
      validateBeatmungsparameter(pDanConnection);
    }
    else
    {
      if(isBlutgasAnalyse(pDanConnection))
      {
        validateBlutgasAnalyse();
      }
      else
      {
        if(isAbsaugung(pDanConnection))
        {
          // Loads via the application connection, not pDanConnection, and only when the map is
          // empty.
          loadGgfDruchfuehrungsFelder();
          // Absaugung allows only its own Feldtypen, with the flag set to true, unlike FEM.
          validateNurErlaubteFelder(DurchfuehrungsFeldTyp.getAbsaugung(), true);
        }
        else
        {
          if (MassnahmeArt.T_FREIHEIT.equals(getMassnahmenArt()))
          {
            validateFEM();
          }
        }
      }
    }
  }
  
  // =========================================================================
  // FreiheitsEinschraenkendeMassnahme
  // =========================================================================
  
  private void validateFEM() throws DanFieldValidationException
  {
    // Rejects fields that do not belong to FEM before the value combination is checked.
    validateNurErlaubteFelder(DurchfuehrungsFeldTyp.getFEM(), false);
    
    // double-Bedingung, Wenn Felder zum Werten vorhanden sind, müssen bestimmte Werte auch vorhanden sein
    if(!DanUtil.isEmpty((String)getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_BEZEICHNUNG)) 
        || getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_AKTION) != null)
    {
      if(getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_AKTION) == null)
      {
        throw new DanFieldValidationException(1,
            "MSDF_DOUBLE", new Durchfuehrung_Feld());
      }
      else if(getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_BEZEICHNUNG) == null)
      {
        throw new DanFieldValidationException(1,
            "MSDF_DATE", new Durchfuehrung_Feld());
      }
      else if(getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_TYP) == null)
      {
        throw new DanFieldValidationException(1,
            "MSDF_TEXT", new Durchfuehrung_Feld());
      }
      // Ende double-Bedingung
    }

  }

  /**
   * Fields are loaded before the whitelist check so that it sees the stored fields; Bezeichnung
   * and Modus are both mandatory before any parameter is checked.
   */
  private void validateBeatmungsparameter(DanConnection pDanConnection) throws Exception {
    loadGgfDruchfuehrungsFelder(pDanConnection);
    validateNurErlaubteFelder(DurchfuehrungsFeldTyp.getBeatmungsparameter(), false);

    String lText = (String) getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.PARAMETER_GERAET_BEZEICHNUNG);
    if (DanUtil.isEmpty(lText)) {
      // Gerätebezeichnung muss vorhanden sein
      throw new DanFieldValidationException(1, "MSDF_TEXT", new Durchfuehrung_Feld());
    }

    lText = (String) getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.PARAMETER_MODUS);
    if (DanUtil.isEmpty(lText)) {
      // Modus muss vorhanden sein
      throw new DanFieldValidationException(1, "MSDF_DATE", new Durchfuehrung_Feld());
    }

    // Any single Geraeteparameter with a non-null inner value is enough to pass; a parameter
    // object that holds no value does not count as entered.
    for (DurchfuehrungsFeldTyp lValue : DurchfuehrungsFeldTyp.values()) {
      if (lValue.isGeraeteparameter()) {
        GeraetparameterValue lDurchfuehrungsFeldWert = (GeraetparameterValue) getDurchfuehrungsFeldWert(lValue);
        if (lDurchfuehrungsFeldWert != null && lDurchfuehrungsFeldWert.getValue() != null) {
          return;
        }
      }
    }
    DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(1, "MSDF_FELD_TYP",
        new Durchfuehrung_Feld());
    lDanFieldValidationException.setExtraMessage("Bitte tragen Sie mindestens einen Parameter ein.", true);
    throw lDanFieldValidationException;
  }

  /**
   * Unlike the Beatmung check, the whitelist runs before the fields are loaded, so it only sees
   * the fields already in memory.
   */
  private void validateBlutgasAnalyse() throws Exception {
    validateNurErlaubteFelder(DurchfuehrungsFeldTyp.getBlutgasAnalyse(), false);
    loadGgfDruchfuehrungsFelder();

    DanBit lProbenart = (DanBit) getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.BLUTGAS_PROBENART);
    if (lProbenart == null) {
      DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(1, "MSDF_BITS",
          new Durchfuehrung_Feld());
      lDanFieldValidationException.setExtraMessage("In mindestens eins der folgenden Felder muss ein Wert eingegeben werden: "
          + Stream.of(DurchfuehrungsFeldTyp.PROBENART.values()).map(DurchfuehrungsFeldTyp.PROBENART::toString).collect(Collectors.joining(", ")),
          true);
      throw lDanFieldValidationException;
    } else {
      // A Probenart counts as valid only with exactly one bit set; a second set bit fails with
      // code 5 on the first Probenart field, so two choices are rejected even if both are
      // plausible.
      boolean lOneSet = false;
      for (int i = 0; i < lProbenart.getNrBits(); i++) {
        if (lProbenart.getBit(i)) {
          if (lOneSet) {
            DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(5, "MSDF_BITS",
                getFeldMap().get(DurchfuehrungsFeldTyp.BLUTGAS_PROBENART).get(0));
            lDanFieldValidationException.setExtraMessage("Nur in eins der folgenden Felder darf ein Wert eingegeben werden: "
                + Stream.of(DurchfuehrungsFeldTyp.PROBENART.values()).map(DurchfuehrungsFeldTyp.PROBENART::toString).collect(Collectors.joining(", ")),
                true);
            throw lDanFieldValidationException;
          } else {
            lOneSet = true;
          }
        }
      }
    }
    // After the field whitelist and Probenart checks, at least one Blutgas parameter must carry a
    // value; any non-null value ends validation successfully, otherwise the generic "at least one
    // parameter" error is thrown.
    for (DurchfuehrungsFeldTyp lValue : DurchfuehrungsFeldTyp.values()) {
      if (lValue.isBlutgasanalyseParameter()) {
        if (getDurchfuehrungsFeldWert(lValue) != null) {
          return;
        }
      }
    }
    DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(1, "MSDF_FELD_TYP",
        new Durchfuehrung_Feld());
    lDanFieldValidationException.setExtraMessage("Bitte tragen Sie mindestens einen Parameter ein.", true);
    throw lDanFieldValidationException;

  }

  private void validateNurErlaubteFelder(List<DurchfuehrungsFeldTyp> pBeatmungsparameter,
      boolean pMindestensEinFeldVorhanden) throws DanFieldValidationException {
    boolean lValueThere = false;
    HashMap<DurchfuehrungsFeldTyp, ArrayList<Durchfuehrung_Feld>> lFeldMap = getFeldMap();
    if (lFeldMap != null) {
      for (DurchfuehrungsFeldTyp lTyp : lFeldMap.keySet()) {
        // A type only counts as present if at least one of its fields is not marked for deletion,
        // so fields the user removed neither trigger the whitelist error nor satisfy the
        // at-least-one-value rule.
        if (lFeldMap.get(lTyp) != null && !lFeldMap.get(lTyp).stream().allMatch(BusinessObject::isShouldBeDeleted)) {
          lValueThere = true;
          if (!pBeatmungsparameter.contains(lTyp)) {
            // The error is attached to the first field of the offending type, even if that field
            // is one marked for deletion.
            DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(5, "MSDF_FELD_TYP",
                lFeldMap.get(lTyp).get(0));
            lDanFieldValidationException.setExtraMessage("Der Typ \"" + lTyp + "\" ist für diese Durchführung nicht erlaubt.",
                false);
            throw lDanFieldValidationException;
          }
        }
      }
    }
    // With an empty or null field map and pMindestensEinFeldVorhanden set, validation fails; with
    // the flag false an empty map passes.
    if (!lValueThere && pMindestensEinFeldVorhanden) {
      DanFieldValidationException lDanFieldValidationException = new DanFieldValidationException(1, "MSDF_FELD_TYP",
          new Durchfuehrung_Feld());
      lDanFieldValidationException.setExtraMessage("Bitte tragen Sie mindestens einen Wert ein.", true);
      throw lDanFieldValidationException;
    }
  }

  /**
   * Für die Übergabe muss die erledigte Zeit mit einfliessen.
   */
  public static ArrayList<MassnahmenDurchfuehrung> queryErledigteDurchfuehrungenMitUebergabeInfo(ArrayList<Bewohner> pFilterBewohner, DanDate pVon,
      DanDate pBis, ArrayList pSchichtenFilter, MassnahmeArt pArt) throws Exception {
    // Without any remaining Schicht filter the query is skipped entirely and an empty list is
    // returned.
    ArrayList lSchichtenFilter = BusinessObjectUtil.getNurSchichten(pSchichtenFilter);
    if (lSchichtenFilter == null || lSchichtenFilter.size() == 0) {
      return new ArrayList<>();
    }

    QueryDefinition lQueryDefinition = new QueryDefinition(MassnahmenDurchfuehrung.class);
    lQueryDefinition.addJoinQuery("MSDU_MASS_ID", new QueryDefinition(Massnahme.class));

    // Only handed-over, not cancelled executions of the given Art whose completion time lies
    // within pVon to pBis, both bounds inclusive, are selected.
    String lWhere = BusinessObjectUtil.getFormat()
        .formatWhereDateTimeBetween("MSDU_ERLEDIGT_UM", pVon, pBis, true, true)
        + " AND "
        + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE)
        + " AND "
        + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_UEBERGABE_KZ", Boolean.TRUE) + " AND "
        + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASSNAHM_ART", pArt);

    lQueryDefinition.setWhereClause(lWhere);
    lQueryDefinition.setOrderByClause(" ORDER BY MSDU_ERLEDIGT_UM");

    ArrayList<MassnahmenDurchfuehrung> lArrayList = merge2TePflegeperson(lQueryDefinition.executeQuery("MSDU_PERSCLIENT_ID",
        pFilterBewohner));
    // The Schicht filter is applied in memory on MSDU_ERLEDIGT_UM after the query, so the database
    // result can be larger than the returned list.
    return BusinessObjectUtil.filterSchichten(lArrayList, "MSDU_ERLEDIGT_UM", lSchichtenFilter, Application.getInstance().getDanConnection());
  }


  /**
   * Setzt die FEM-Felder und die Aktion dieser Durchführung
   */
  public void setFEM(BewohnerFreiheitsentzug pFEM, FEMAktion pAktion) {
    // With a null FEM only the action is written, and the other FEM fields and the Besonderheit
    // are left unchanged.
    if (pFEM != null) {
      setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_QI_TYP, pFEM.getMassnahme().getQITyp());
      setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_TYP, pFEM.getTyp());
      setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_BEZEICHNUNG, pFEM.toString());
      setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_VERB_BEGINNEN, pFEM.getMassnahme().getValue("FREI_BEGINN_VERB"));
      setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_VERB_BEENDEN, pFEM.getMassnahme().getValue("FREI_ENDE_VERB"));
      setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_BEENDEN_KZ, pFEM.getMassnahme().getValue("FREI_ENDE_KZ"));
      // The Besonderheit is the FEM text, followed by a space and the verb for the action if there
      // is one.
      setBesonderheit(pFEM + (pAktion == null ? "" : " " + pFEM.getMassnahme().getVerb(pAktion)));
    }
    setDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.FEM_AKTION, pAktion);
  }

  public static HashMap<String, Object> getFEMforWeb(BewohnerFreiheitsentzug pFEM, FEMAktion pAktion) {
    HashMap<String, Object> lReturn = new HashMap<>();

    if (pFEM != null) {
      // The QI type is optional and is left out of the map when null, whereas the FEM type is
      // dereferenced without a null check.
      if (pFEM.getMassnahme().getQITyp() != null) {
        lReturn.put(DurchfuehrungsFeldTyp.FEM_QI_TYP.toString(), pFEM.getMassnahme().getQITyp().getDatabaseTag());
      }
      lReturn.put(DurchfuehrungsFeldTyp.FEM_TYP.toString(), pFEM.getTyp().getDatabaseTag());
      lReturn.put(DurchfuehrungsFeldTyp.FEM_BEZEICHNUNG.toString(), pFEM.toString());
      lReturn.put(DurchfuehrungsFeldTyp.FEM_VERB_BEGINNEN.toString(), pFEM.getMassnahme().getValue("FREI_BEGINN_VERB"));
      lReturn.put(DurchfuehrungsFeldTyp.FEM_VERB_BEENDEN.toString(), pFEM.getMassnahme().getValue("FREI_ENDE_VERB"));
      lReturn.put(DurchfuehrungsFeldTyp.FEM_BEENDEN_KZ.toString(), pFEM.getMassnahme().getValue("FREI_ENDE_KZ"));
      lReturn.put("MSDU_BESONDERHEIT", pFEM + (pAktion == null ? "" : " " + pFEM.getMassnahme().getVerb(pAktion)));
      // Von and Bis dates are sent only when the FEM is being started, and only if the stored
      // values are DanDate instances.
      if (pAktion == FEMAktion.FEM_BEGINNEN) {
        Object lVon = pFEM.getValue("CLFE_ENTSCHEID_VOM");
        if (lVon instanceof DanDate) {
          lReturn.put(DurchfuehrungsFeldTyp.FEM_VON.toString(), ((DanDate) lVon).toDateString());
        }
        Object lBis = pFEM.getValue("CLFE_ENTSCHEID_BIS");
        if (lBis instanceof DanDate) {
          lReturn.put(DurchfuehrungsFeldTyp.FEM_BIS.toString(), ((DanDate) lBis).toDateString());
        }
      }
    }
    // The action key is always present, with a null value when there is no action.
    lReturn.put(DurchfuehrungsFeldTyp.FEM_AKTION.toString(), pAktion == null ? null : pAktion.getDatabaseTag());
    return lReturn;
  }

  public static HashMap<String, Object> getLagerungForWeb(Lagerung pLagerung) throws Exception {
    HashMap<String, Object> lReturn = new HashMap<>();
    if (pLagerung != null) {
      lReturn.put("id", pLagerung.getId());
      lReturn.put("bezeichnung", pLagerung.getBezeichnung());
    }
    return lReturn;
  }

  /**
   * @return DanWebJournalTyp.UNGEPLANTE_DURCHFUEHRUNG, wenn {@link MassnahmenDurchfuehrung#getTBedarfsmassnahme()} != null,
   *     ansonsten DanWebJournalTyp.GEPLANTE_DURCHFUEHRUNG
   */
  @Override
  public DanWebJournalTyp getDanWebJournalTyp() {
    if (getTBedarfsmassnahme() != null) {
      return DanWebJournalTyp.UNGEPLANTE_DURCHFUEHRUNG;
    }
    return DanWebJournalTyp.GEPLANTE_DURCHFUEHRUNG;
  }

  /**
   * @return die Maske für eine zusätzliche Eingabe zu dieser Durchführung, oder null.
   */
  @Override
  public TMaske getDanWebZusaetzlicheEingabe(DanConnection pDanConnection) {
    // The checks run in a fixed order and the first match wins, so a Durchführung matching several
    // kinds gets the mask listed first.
    DurchfuehrungCheck lCheck = new DurchfuehrungCheck(pDanConnection, this, true);
    if (lCheck.isEngel()) {
      return TMaske.ENGEL;
    }
    if (lCheck.isBESD()) {
      return TMaske.BESD;
    }
    if (lCheck.isBeatmungsparameter()) {
      return TMaske.BEATMUNGSPARAMETER;
    }
    if (lCheck.isBlutgasanalyse()) {
      return TMaske.BLUTGASANALYSE;
    }
    if (lCheck.isAbsaugung()) {
      return TMaske.ABSAUGUNG;
    }
    if (lCheck.isAusscheidung()) {
      return TMaske.AUSSCHEIDUNG;
    }
    if (lCheck.isErnaehrungProtokoll()) {
      return TMaske.ERNAEHRUNG_PROTOKOLL;
    }
    if (lCheck.isVitalwerte()) {
      return TMaske.VITAL_ERFASSUNG;
    }
    if (lCheck.isMiktion()) {
      return TMaske.MIKTION_PROTOKOLL;
    }
    if (lCheck.isDiabetes()) {
      return TMaske.DIABETES;
    }
    if (lCheck.isErnaehrungEinAusfuhr()) {
      return TMaske.BEWOHNER_MASSNAHMEN;
    }
    return null;
  }

  /**
   * Fragt ab, ob diese Durchführung ein BTM ist
   */
  public boolean isBTM() throws Exception {
    if (getMassnahme() != null) {
      MassnahmeArt lMArt = getMassnahmenArt();
      // Verordnungen are only queried for Massnahme Arten that allow Betäubungsmittel; any other
      // Art is never BTM.
      if (lMArt != null && lMArt.isBetaeubungsmittelPossible()) {
        return MassnahmenVerordnung.isKennzeichenGesetzt(MassnahmenVerordnung.queryVerknuepfungen(getMassnahme(),
            Application.getInstance().getDanConnection()), pVerordnung -> pVerordnung.getAerztlicheVerordnung().isBetaeubungsmittelKz());
      }
    }
    return false;
  }

  /**
   * Liegt bei Behandlungspflege kein Wundbericht vor, kann ein gemeinsames Abzeichnen in Frage kommen.
   * Außerhalb des Applikationsserver-Modus ist die Berechtigung zum Durchführen der Behandlungspflege nötig.
   * Damit zwei Maßnahmen als die gleiche gelten, müssen neben der Maßnahme noch weitere Werte gleich sein
   *
   * @return true, wenn die beiden Durchführungen kombiniert werden können, andernfalls false
   */
  public boolean isMitGemeinsamesAbzeichnen(MassnahmenDurchfuehrung pOtherDurchf, DanConnection pDanConnection) throws Exception {
    // Only planned Behandlungspflege without a required Wundbericht, marked for joint signing and
    // not needing an Nte Pflegeperson qualifies; in application server mode the right to perform
    // it is not checked.
    if (DurchfuehrungsStatus.GEPLANT.equals(getStatus()) && getMassnahme() != null && !getMassnahme().isWundberichtErforderlich(pDanConnection)
        && getMassnahme().isGemeinsamAbzeichnen() && !getMassnahme().isNtePflegeperson()
        && MassnahmeArt.T_BEHANDLUNGSPFLEGE.equals(getMassnahmeArt())
        && (ApplicationServerDBConnectionMode.getInstance().isActive() || Application.hasModifyRights(getMassnahmeArt().getRechtDurchfuehrung(getMassnahme(), true)))) {
      // Without a second Durchführung the question is only whether this one allows joint signing
      // at all.
      if (pOtherDurchf != null) {
        return getBewohner().equals(pOtherDurchf.getBewohner()) && getMassnahme().isBerichtErforderlich() == pOtherDurchf.getMassnahme().isBerichtErforderlich()
            && DanUtil.equals(getTageszeit(), pOtherDurchf.getTageszeit()) && DanUtil.equals(getGeplantAmUm(), pOtherDurchf.getGeplantAmUm())
            && isOhneNachweise() == pOtherDurchf.isOhneNachweise()
            && (ApplicationServerDBConnectionMode.getInstance().isActive() || DanProgram.getActivatedProgram().isTouchMode() || isBTM() == pOtherDurchf.isBTM());
      } else {
        return true;
      }
    }
    return false;
  }

  public boolean isMitKoerperschema(DanConnection pDanConnection) {
    try {
      if (MassnahmeArt.T_BEHANDLUNGSPFLEGE.equals(getMassnahmenArt()) && getMassnahme() != null
          && getMassnahme().getTerminStatus(pDanConnection).isMitKoerperschema()) {
        return true;
      }
      if (TBedarfsmassnahme.BEDARFSMEDIKATION.equals(getTBedarfsmassnahme())) {
        // Only the first Verordnung is consulted when several are attached; an empty list would
        // throw and end up wrapped.
        if (getVerordnungen() != null) {
          return getVerordnungen().get(0).isMitKoerperschema();
        } else if (getBericht() != null && getBericht().getId() != null) {
          Bestellung lGabe = Bestellung.queryBestellungFuerBericht(getBericht());
          if (lGabe != null) {
            return lGabe.getAerztlicheVerordnung().isMitKoerperschema();
          }
        }
      }
      return false;
    } catch (Exception pEx) {
      throw new DanWrappedRunTimeException(pEx);
    }
  }

  public void setVerordnungen(List<AerztlicheVerordnung> pVerordnungenList) {
    iVerordnungenList = pVerordnungenList;
  }

  public List<AerztlicheVerordnung> getVerordnungen() {
    return iVerordnungenList;
  }

  public void setBedarfsmedikationBesonderheit(AerztlicheVerordnung pVerordnung, Double pDosis) throws Exception {
    // A missing dose is shown as "0"; otherwise it is rounded to two decimals with trailing zeros
    // dropped, so 2.50 mg becomes "2,5 mg" or "2.5 mg" depending on the number format.
    String lBesonderheit = pVerordnung.getGenerikumMitMedikament() + ", "
        + (pDosis == null ? "0" : DanNumberFormat.numberFormatRoundSkipZeros(pDosis, 2)) + " " + pVerordnung.getEinheit();
    // The text is prepared for the MSDU_BESONDERHEIT column before it is stored.
    lBesonderheit = DanString.prepareFor(MassnahmenDurchfuehrung.class, "MSDU_BESONDERHEIT", lBesonderheit);
    setBesonderheit(lBesonderheit);
  }
}
