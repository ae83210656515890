/*
 * Describes each accounting export interface as a typed constant with a database tag: its name,
 * booking file name, export capabilities and the parameters a Mandant sets for it. The constructor
 * calls setMetadata(null) and then initParameters on the subclass. So every flag, above all
 * iFibuDateiNichtLoeschen, is set before setParameterList decides whether to append the
 * file-keeping parameter. The five constants are created in the static initializer, and
 * getFibuMetadata finds one by the display text stored with the Mandant.
 */
package dan.finanz.interfaces.metadata;

import dan.finanz.interfaces.FibuParameter;
import dan.finanz.interfaces.god.GOD_Metadata;
import dan.finanz.interfaces.sap_AWOBraunschweig.SAP_AWOBraunschweig_Metadata;
import dan.finanz.interfaces.sap_Alloheim.SAP_Alloheim_Metadata;
import dan.finanz.interfaces.topfib.TopFib_Metadata;
import dan.gui.DanYesNoOptionGroup;
import dan.util.UtilTypAdapter;

import java.util.ResourceBundle;

/**
 * Beschreibung einer Fibu-Schnittstelle: Name (so steht sie am Mandanten), Dateiname und Faehigkeiten des Exports und
 * die Parameter, die der Mandant dazu einstellt. Die Unterklasse fuellt sie in setMetadata und initParameters.
 */
public abstract class FibuMetadata extends UtilTypAdapter<Long>
{
	/**
	 * Must stay above the constants: static fields initialise in textual order, and each
	 * constant's constructor reaches initParameters, which reads RESOURCE; declared below them, it
	 * would still be null there.
	 */
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle("dan.resources.mandantFibu");

	/**
	 * The Long goes to UtilTypAdapter as the database tag; the last argument is kept as
	 * iGuiActivationCode, which here only toString shows.
	 */
	public static final FibuMetadata GOD_FIBU = new GOD_Metadata(1L, GOD_Metadata.NAME, "GOD");
	public static final FibuMetadata TOPFIB_FIBU = new TopFib_Metadata(2L, TopFib_Metadata.NAME, "TOPFIB");
	public static final FibuMetadata SAP_ALLOHEIM_FIBU = new SAP_Alloheim_Metadata(3L, SAP_Alloheim_Metadata.NAME, "SAP_ALLOHEIM");
	public static final FibuMetadata SAP_AWO_BRAUNSCHWEIG_FIBU = new SAP_AWOBraunschweig_Metadata(4L, SAP_AWOBraunschweig_Metadata.NAME, "SAP_AWO_BS");
	/** Online-Factoring: Uebergabe an den Factoring-Dienst, ohne eigene Parameter */
	public static final FibuMetadata ONLINE_FACT_FIBU = new FibuMetadata(5L, "Online-Factoring", "ONLINE_FACTORING")
	{
		@Override
		public void setMetadata(Object pParameter)
		{
			// getDisplayText is already set, since the UtilTypAdapter constructor runs before
			// setMetadata is called; the flags not set here stay null.
			setFibuName(getDisplayText());
			setCanExportZahlungen(false);
		}

		@Override
		protected void initParameters()
		{
			// iFibuDateiNichtLoeschen keeps its default false for this constant, so the list stays
			// empty, without MANDANT_FIBU_DATEI_LOESCHEN.
			setParameterList(new FibuParameter[0]);
		}
	};

	private final String iGuiActivationCode;
	private String iFibuName;
	private String iFibuDateinameBuchungen;
	private Boolean iDateinameAenderbar;
	private Boolean iCanExportPersonen;
	private Boolean iCanExportRechnungBuchungstext;
	private Boolean iCanExportPositionBuchungsText;
	private Boolean iCanExportBuchdatumPosition;
	/**
	 * Primitive, so an interface that never calls setCanExportZahlungen reads false, not null.
	 */
	private boolean iCanExportZahlungen;
	private Boolean iNeedsFibuKontoZuordnung;
	private Boolean iNeedsSortierung;
	private Long iMaxAnzahlStellenBelegnummer;
	private Long iMaxAnzahlStellenDebitornummer;
	private boolean iFibuDateiNichtLoeschen;
	private FibuParameter[] iParameterList;

	protected FibuMetadata(Long pDatabaseTag, String pDisplayText, String pGuiActivationCode)
	{
		super(FibuMetadata.class, pDatabaseTag, pDisplayText);
		iGuiActivationCode = pGuiActivationCode;
		// setMetadata must come first, because setParameterList, reached from initParameters,
		// reads iFibuDateiNichtLoeschen. Both calls run while subclass instance fields are still
		// uninitialised, so the shown subclasses use only static constants.
		setMetadata(null);
		initParameters();
	}

	/** Die Schnittstelle, die am Mandanten mit diesem Namen eingestellt ist (null: keine) */
	public static FibuMetadata getFibuMetadata(String pFibuProgramm)
	{
		// Returns a registered instance whose display text equals the argument; with no match, or
		// with a null argument, the result is null.
		for (Object lMetadata : getAllObjects(FibuMetadata.class).values())
		{
			if (((FibuMetadata)lMetadata).getDisplayText().equals(pFibuProgramm))
			{
				return (FibuMetadata)lMetadata;
			}
		}
		return null;
	}

	public abstract void setMetadata(Object pParameter);

	protected abstract void initParameters();

	/** Die Parameter der Schnittstelle; kann sie vorhandene Dateien behalten, auch MANDANT_FIBU_DATEI_LOESCHEN */
	public FibuParameter[] getParameterList()
	{
		return iParameterList;
	}

	protected void setParameterList(FibuParameter[] pParameterList)
	{
		if (iFibuDateiNichtLoeschen)
		{
			// Example: SAP_Alloheim_Metadata passes two parameters with the flag set, giving
			// three, with the yes/no entry MANDANT_FIBU_DATEI_LOESCHEN last; the given array is
			// copied, not changed.
			iParameterList = new FibuParameter[pParameterList.length + 1];
			System.arraycopy(pParameterList, 0, iParameterList, 0, pParameterList.length);
			iParameterList[pParameterList.length] = new FibuParameter("MANDANT_FIBU_DATEI_LOESCHEN", RESOURCE.getString("label.fibu.dateiNichtLoeschen"), false,
				DanYesNoOptionGroup.class);
		}
		else
		{
			// Without the flag, the given array itself is kept.
			iParameterList = pParameterList;
		}
	}

	/** Ob der Mandant vorhandene Exportdateien behalten kann (Parameter MANDANT_FIBU_DATEI_LOESCHEN) */
	public boolean isExportDateiNichtLoeschen()
	{
		return iFibuDateiNichtLoeschen;
	}

	protected void setFibuName(String pFibuName)
	{
		iFibuName = pFibuName;
	}

	protected void setFibuDateinameBuchungen(String pFibuDateinameBuchungen)
	{
		iFibuDateinameBuchungen = pFibuDateinameBuchungen;
	}

	protected void setDateinameAenderbar(Boolean pDateinameAenderbar)
	{
		iDateinameAenderbar = pDateinameAenderbar;
	}

	protected void setCanExportPersonen(Boolean pCanExportPersonen)
	{
		iCanExportPersonen = pCanExportPersonen;
	}

	protected void setCanExportRechnungBuchungstext(Boolean pCanExportRechnungBuchungstext)
	{
		iCanExportRechnungBuchungstext = pCanExportRechnungBuchungstext;
	}

	protected void setCanExportPositionBuchungsText(Boolean pCanExportPositionBuchungsText)
	{
		iCanExportPositionBuchungsText = pCanExportPositionBuchungsText;
	}

	protected void setCanExportBuchdatumPosition(Boolean pCanExportBuchdatumPosition)
	{
		iCanExportBuchdatumPosition = pCanExportBuchdatumPosition;
	}

	protected void setCanExportZahlungen(boolean pCanExportZahlungen)
	{
		iCanExportZahlungen = pCanExportZahlungen;
	}

	protected void setNeedsFibuKontoZuordnung(Boolean pNeedsFibuKontoZuordnung)
	{
		iNeedsFibuKontoZuordnung = pNeedsFibuKontoZuordnung;
	}

	protected void setNeedsSortierung(Boolean pNeedsSortierung)
	{
		iNeedsSortierung = pNeedsSortierung;
	}

	protected void setMaxAnzahlStellenBelegnummer(Long pMaxAnzahlStellenBelegnummer)
	{
		iMaxAnzahlStellenBelegnummer = pMaxAnzahlStellenBelegnummer;
	}

	protected void setMaxAnzahlStellenDebitornummer(Long pMaxAnzahlStellenDebitornummer)
	{
		iMaxAnzahlStellenDebitornummer = pMaxAnzahlStellenDebitornummer;
	}

	protected void setFibuDateiNichtLoeschen(Boolean pFibuDateiNichtLoeschen)
	{
		// null and FALSE both give false.
		iFibuDateiNichtLoeschen = Boolean.TRUE.equals(pFibuDateiNichtLoeschen);
	}

	/** Die Beschreibung fuer die Einstellungen des Mandanten */
	@Override
	public String toString()
	{
		// Booleans print as true, false or null; the file-name flag only adds " (aenderbar)", and
		// only when it is TRUE.
		return iFibuName + " [" + iGuiActivationCode + "] Buchungsdatei " + iFibuDateinameBuchungen + (Boolean.TRUE.equals(iDateinameAenderbar) ? " (aenderbar)" : "")
			+ ", Personenkonten " + iCanExportPersonen + ", Buchungstext Rechnung/Position " + iCanExportRechnungBuchungstext + "/" + iCanExportPositionBuchungsText
			+ ", Buchungsdatum Position " + iCanExportBuchdatumPosition + ", Zahlungen " + iCanExportZahlungen + ", Kontenzuordnung " + iNeedsFibuKontoZuordnung
			+ ", Sortierung " + iNeedsSortierung + ", Stellen Beleg/Debitor " + iMaxAnzahlStellenBelegnummer + "/" + iMaxAnzahlStellenDebitornummer;
	}
}
