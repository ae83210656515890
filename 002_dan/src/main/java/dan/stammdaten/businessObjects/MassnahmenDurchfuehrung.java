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

/**
 * Durchfuehrung einer Massnahme.
 */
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

}
