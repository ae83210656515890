package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.AerztlicheVerordnungenStatusBestandTyp;
import dan.stammdaten.businessObjects.util.WBAlleXStundenHandler;
import dan.stammdaten.businessObjects.utilAEVO.AevoBestandsstatus;
import dan.stammdaten.businessObjects.utilAEVO.AevoBestellungenBerechnungen;
import dan.util.Blutzucker;
import dan.util.BzEinheit;
import dan.util.DanDate;
import dan.util.DanNumberFormat;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import dan.util.versions.AerztlicheVerordnungVersion;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

public class AerztlicheVerordnung extends BusinessObject implements Stornierbar, RIAGesamt, TransparanzSchaltflaeche, BusinessObject.StornoMassnahmeBeziehung, ErfasstAmVon
{

	private static ResourceBundle iExtraResources = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.pflegedok");

	protected AevoBestellungenBerechnungen iFuncColBestellungenBerechnungen;

	protected boolean iFuncColBestellungenBerechnungenSpeicherBestellungen = false;

	private ArrayList<AerztlicheVerordnungTermin> iTermineList;

	private boolean iInsertMassnahmenTermine = false;

	private ArrayList<Injektionsplan> iInjektionsplanFolgeverordnungList;

	private boolean iSeidLetzterKontrolle = true;

	private boolean iNurBestellungUndLieferung = false;

	

	public static String getVerordnungstextForRIA(AerztlicheVerordnung pAerztlicheVerordnung)
	{

		StringBuffer lText = new StringBuffer();
		boolean lEinzeldosis = false;

		// A null prescription gives an empty string.
		if (pAerztlicheVerordnung == null)
		{
			return lText.toString();
		}

		lText.append(pAerztlicheVerordnung.toString() + "; ");

		if (pAerztlicheVerordnung.isDauer())
		{
			lText.append("Verabreichung: ");
			lText.append(getVerabreichung(pAerztlicheVerordnung, true, false, true, Application.getInstance().getDanConnection()));
			lText.append("; ");
			lText.append(getDosierungProTag(pAerztlicheVerordnung));
		}

		if (pAerztlicheVerordnung.isBeiBedarf())
		{
			lText.append("Bei Bedarf ");
			if (pAerztlicheVerordnung.getEinzelDosis() != null)
			{
				lText.append(pAerztlicheVerordnung.getEinzelDosis() + " ");
				lEinzeldosis = true;
			}

			if (pAerztlicheVerordnung.getMaxDosis() != null)
			{
				// When a single dose is given, the maximum is put in brackets after it.
				if (lEinzeldosis)
				{
					lText.append(" (");
				}
				lText.append(" max. ");
				lText.append(pAerztlicheVerordnung.getMaxDosis());
				if (lEinzeldosis)
				{
					lText.append(" )");
				}
			}
			lText.append(" ");
			lText.append(pAerztlicheVerordnung.getEinheit());
		}
		lText.append(" (");
		lText.append(pAerztlicheVerordnung.getVerabreichungsForm().getValue("VAFO_BEZEICHNUNG"));
		lText.append(")");

		if (pAerztlicheVerordnung.isAbgesetztHeute())
		{
			lText.append(";" + iExtraResources.getString("aerztlicheVerordnungen.abgesetzt"));
		}

		return lText.toString();

	}

	public String getVerordnungstext(DanConnection pDanConnection) throws Exception
	{
		return getVerordnungstext(false, pDanConnection);
	}

	public String getVerordnungstext(boolean pIgnoriereStornoUndAbsetzung, DanConnection pDanConnection) throws Exception
	{
		StringBuffer lText = new StringBuffer();
		boolean lEinzeldosis = false;

		// A cancelled or discontinued prescription shows only its status text, unless the caller
		// asks to ignore both.
		if (!pIgnoriereStornoUndAbsetzung)
		{
			if (getStorniert())
			{
				return iExtraResources.getString("aerztlicheVerordnungen.storniert");
			}

			if (isAbgesetztHeute())
			{
				return iExtraResources.getString("aerztlicheVerordnungen.abgesetzt");
			}
		}

		lText.append(getGenerikumMitMedikament());

		String lTropfGeschwindigkeit = (String) getValue("AEVO_TROPF_GESCHW");
		if (lTropfGeschwindigkeit != null)
		{
			lText.append("\r\n" + iExtraResources.getString("label.AEVO_TROPF_GESCHW") + ": " + lTropfGeschwindigkeit);
		}

		addInjektionsplanKomplett(lText, pDanConnection);

		String lEinnahmehinweis = getEinnahmehinweise();
		if (lEinnahmehinweis != null)
		{
			lText.append("\n");
			lText.append(lEinnahmehinweis);
		}

		String lIndikation = getIndikation();
		if (lIndikation != null)
		{
			lText.append("\n");
			lText.append(lIndikation);
		}

		if (isDauer())
		{

			lText.append("\nVerabreichung:\n");
			lText.append(getVerabreichung(this, true, false, true, pDanConnection));
			lText.append("; ");

			String lDosierungProTag = getDosierungProTag(this);
			if (lDosierungProTag != null)
			{
				lText.append(lDosierungProTag);
			}
		}

		if (isBeiBedarf())
		{
			lText.append("\nBei Bedarf ");
			if (getEinzelDosis() != null)
			{
				lText.append(getEinzelDosis() + " ");
				lEinzeldosis = true;
			}

			if (getMaxDosis() != null)
			{
				if (lEinzeldosis)
				{
					lText.append(" (");
				}
				lText.append(" max. ");
				lText.append(getMaxDosis());
				if (lEinzeldosis)
				{
					lText.append(" )");
				}
			}
			lText.append(" ");
			lText.append(getEinheit());
		}
		lText.append(" (");
		lText.append(getVerabreichungsForm().readFallsSpalteNull().getValue("VAFO_BEZEICHNUNG"));
		lText.append(")\n");

		return lText.toString();
	}

	private void addInjektionsplanKomplett(StringBuffer pTextBuffer, DanConnection pDanConnection) throws Exception
	{

		if (isInjektionsplan())
		{
			ArrayList<Injektionsplan> lInjektionsplanList = Injektionsplan.queryInjektionsplan(this, pDanConnection);
			// With no saved plan rows, the plan held for a follow-up prescription is shown
			// instead.
			if (lInjektionsplanList == null || lInjektionsplanList.isEmpty())
			{
				lInjektionsplanList = iInjektionsplanFolgeverordnungList;
			}
			if (lInjektionsplanList != null && !lInjektionsplanList.isEmpty())
			{

				Mandant lCurrentMandant = pDanConnection.getCurrentUser().getCurrentMandant();
				BzEinheit lBzEinheit = lCurrentMandant.getBzEinheit();
				boolean lBzMg;
				// Any unit other than mmol/l falls back to mg/dl.
				if (BzEinheit.MMOL_L == lBzEinheit)
				{
					lBzMg = false;
				}
				else
				{
					lBzMg = true;// fail safe
				}

				pTextBuffer.append("\nInjektionsplan");
				pTextBuffer.append(" (in ");
				if (lBzMg)
				{
					pTextBuffer.append(new Blutzucker().getMGEinheit());
				}
				else
				{
					pTextBuffer.append(new Blutzucker().getMMOLEinheit());
				}
				pTextBuffer.append("):");

				buildInjektionsplanText(pTextBuffer, lInjektionsplanList, lBzMg);
			}
		}
	}

	public void buildInjektionsplanText(StringBuffer pTextBuffer, ArrayList<Injektionsplan> pInjektionsplanList, boolean pBzMg)
	{
		Double lVon;
		Double lBis;
		for (Iterator<Injektionsplan> lIterator = pInjektionsplanList.iterator(); lIterator.hasNext();)
		{
			Injektionsplan lInjektionsplan = lIterator.next();
			pTextBuffer.append("\n");
			if (pBzMg)
			{
				// In mg/dl the bounds are stored as whole-number Long values; in mmol/l they are
				// Double values rounded to 2 decimals. A null bound would throw here.
				Long lVon2 = (Long) lInjektionsplan.getValue("INPL_BLUTZ_MG_VON");
				Long lBis2 = (Long) lInjektionsplan.getValue("INPL_BLUTZ_MG_BIS");
				pTextBuffer.append(lVon2.toString());
				pTextBuffer.append(" - ");
				pTextBuffer.append(lBis2.toString());
			}
			else
			{
				lVon = (Double) lInjektionsplan.getValue("INPL_BLUTZ_MMOL_VON");
				lBis = (Double) lInjektionsplan.getValue("INPL_BLUTZ_MMOL_BIS");
				pTextBuffer.append(DanNumberFormat.numberFormatRound(lVon, 2));
				pTextBuffer.append(" - ");
				pTextBuffer.append(DanNumberFormat.numberFormatRound(lBis, 2));
			}
			Double lDosis = (Double) lInjektionsplan.getValue("INPL_DOSIS");
			pTextBuffer.append(" :   ");
			pTextBuffer.append(DanNumberFormat.numberFormatRound(lDosis, 2));
			pTextBuffer.append(" ");
			pTextBuffer.append(this.getEinheit().toString());

		}
	}

	public static Double getBestandHeute(DanDate pZaehldatum, Double pBestand, Double pVerbrauch)
	{
		DanDate lZaehldatum = pZaehldatum;
		DanDate lHeute = Uhr.getTime();
		return getBestandFuerStichtag(lHeute, lZaehldatum, pBestand, pVerbrauch);
	}

	private static Double getBestandFuerStichtag(DanDate pStichtagBestand, DanDate pZaehldatum, Double pBestand, Double pVerbrauch)
	{
		BigDecimal lBestandHeute;
		if (pStichtagBestand == null || pZaehldatum == null || pBestand == null)
		{
			return null;
		}
		// The result is pBestand minus pVerbrauch per day times the day difference, computed in
		// BigDecimal from the Double's string form so that no binary rounding error enters; e.g.
		// Bestand 20, Verbrauch 1.5, 4 days apart gives 14.0. Null date or Bestand yields null; a
		// null or zero Verbrauch returns the counted stock unchanged.
		int lAnzahlTageDiff = DanDate.getDifferenzInTagen(pStichtagBestand, pZaehldatum);
		BigDecimal lBestand = new BigDecimal(pBestand.toString());
		if (pVerbrauch == null || pVerbrauch.doubleValue() == 0)
		{
			lBestandHeute = lBestand;
		}
		else
		{
			BigDecimal lVerbrauch = new BigDecimal(pVerbrauch.toString());
			lBestandHeute = lBestand.subtract(lVerbrauch.multiply(new BigDecimal(lAnzahlTageDiff)));
		}

		return new Double(lBestandHeute.doubleValue());
	}

	public static String getEinheitZaehlbestandAsString(Einheit pEinheit, AerztlicheVerordnung pVerordnung)
	{
		Einheit selectedEinheit = getEinheitZaehlbestand(pEinheit, pVerordnung);
		if (selectedEinheit != null)
		{
			return selectedEinheit.toString();
		}
		else
		{
			return null;
		}
	}

	public static Einheit getEinheitZaehlbestand(Einheit pEinheit, AerztlicheVerordnung pVerordnung)
	{
		Einheit selectedEinheit = null;

		if (pEinheit != null)
		{
			selectedEinheit = pEinheit;

			// Tropfen und Hub werden hier in Milliliter gezaehlt
			if (!pVerordnung.isVersion4() && (!pVerordnung.isVersion3() || pVerordnung.getTropfenUmrechnungsfaktor() != null))
			{
				if (selectedEinheit.equals(Einheit.TROPFEN) || selectedEinheit.equals(Einheit.HUB))
				{
					selectedEinheit = Einheit.MILLILITER;
				}
			}

		}
		return selectedEinheit;
	}

	@Override
	public boolean isStornierenErlaubt()
	{
		return true;
	}

	public boolean isOnlyBedarfOderFreitext()
	{
		return isOnlyBedarf() || isFreitext();
	}

	public boolean isFreitext()
	{
		// Only version 2 and later keep appointments; loadTermine must have run first. A free-text
		// prescription is exactly one appointment that has free text.
		if (isVersion2())
		{
			assert iTermineList != null;
			return iTermineList.size() == 1 && !DanUtil.isEmpty(iTermineList.get(0).getFreitext());
		}
		else
		{
			return false;
		}
	}

	public AerztlicheVerordnungVersion getVersion()
	{
		Object version = getValue("AEVO_VERSION");
		if (version == null)
		{
			// A record with no stored version is treated as version 1.
			return UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getVersion_1();
		}
		return (AerztlicheVerordnungVersion) version;
	}

	public void setVersion()
	{
		setValue("AEVO_VERSION", UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getCurrentVersion());
	}



	/**
	 * Flag: Es wurden Einstellungen fuer die Maske gemacht.
	 */
	public boolean isFuncColBestellungBerechnungenFuerMaske()
	{
		return iFuncColBestellungenBerechnungenSpeicherBestellungen;
	}

	public void setFuncColBestellungBerechnungenFuerMaske(boolean pSeidLetzterKontrolle)
	{
		setSeidLetzterKontrolle(pSeidLetzterKontrolle);

		// The flag is only ever switched on, never off. If a calculation already exists when it is
		// switched on, a stack trace is printed for developers only.
		if (!iFuncColBestellungenBerechnungenSpeicherBestellungen)
		{
			iFuncColBestellungenBerechnungenSpeicherBestellungen = true;
			if (Application.isDeveloper(true, "MBR") && iFuncColBestellungenBerechnungen != null)
			{
				new Exception("Berechnungen schon gemacht f\u00fcr einstellungen").printStackTrace();
			}
		}

	}

	private void setSeidLetzterKontrolle(boolean pSeidLetzterKontrolle)
	{
		// Changing the flag drops the cached calculation, so the next getter builds it again with
		// the new setting; setting the same value keeps the cache.
		if (iSeidLetzterKontrolle != pSeidLetzterKontrolle)
		{
			iSeidLetzterKontrolle = pSeidLetzterKontrolle;
			iFuncColBestellungenBerechnungen = null;
		}
	}

	public void setNurBestellungUndLieferung(boolean pNurBestellungUndLieferung)
	{
		if (iNurBestellungUndLieferung != pNurBestellungUndLieferung)
		{
			iNurBestellungUndLieferung = pNurBestellungUndLieferung;
			iFuncColBestellungenBerechnungen = null;
		}
	}

	public AevoBestellungenBerechnungen getAevoBestellungenBerechnungenOld()
	{
		return getAevoBestellungenBerechnungenNow(Application.getDanConnectionWhenInstance());
	}

	public AevoBestellungenBerechnungen getAevoBestellungenBerechnungenNow(DanConnection pDanConnection)
	{

		try
		{
			// A cached calculation built from a non-"now" request is thrown away here, so this
			// method only ever returns a "now" calculation.
			if (iFuncColBestellungenBerechnungen != null && !(iFuncColBestellungenBerechnungen.getRequest() instanceof FuncColBestellungenRequestNow))
			{
				iFuncColBestellungenBerechnungen = null;
			}

			if (iFuncColBestellungenBerechnungen == null)
			{
				iFuncColBestellungenBerechnungen = new AevoBestellungenBerechnungen(new FuncColBestellungenRequestNow(this, pDanConnection));
				iFuncColBestellungenBerechnungen.init();
			}
			return iFuncColBestellungenBerechnungen;
		}
		catch (Exception pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	public AevoBestellungenBerechnungen getAevoBestellungenBerechnungen(FuncColBestellungenRequest pRequest)
	{
		// "Now" requests must go through getAevoBestellungenBerechnungenNow, and an existing "now"
		// calculation is never replaced here. Any other cached calculation is returned as is, even
		// if pRequest differs from the one it was built from.
		if (pRequest instanceof FuncColBestellungenRequestNow)
		{
			throw new DanWrappedRunTimeException(new DanException("Nicht erlaubt"));
		}
		else if (iFuncColBestellungenBerechnungen != null && (iFuncColBestellungenBerechnungen.getRequest() instanceof FuncColBestellungenRequestNow))
		{
			throw new DanWrappedRunTimeException(new DanException("Es gibt schon eine berechnung mit \"jetzt\""));
		}

		if (iFuncColBestellungenBerechnungen == null)			
		{
			iFuncColBestellungenBerechnungen = new AevoBestellungenBerechnungen(pRequest);
			iFuncColBestellungenBerechnungen.init();
		}

		return iFuncColBestellungenBerechnungen;
	}

	/**
	 * Rueckgabe des AerztlicheVerordnungenStatusBestandTyp fuer einen bestimmten
	 * zukuenftigen Zeitpunkt (Prognose) oder ohne Angabe denjenigen fuer "Jetzt".
	 * 
	 * @param pPrognoseDate
	 *           = null (Bestand jetzt) oder ein bestimmter Zeitpunkt (Prognose)
	 * @return AerztlicheVerordnungenStatusBestandTyp
	 */
	public AerztlicheVerordnungenStatusBestandTyp getBestandsstatus(DanDate pPrognoseDate, DanConnection pDanConnection)
	{
		try
		{
			if (iFuncColBestellungenBerechnungen != null)
			{
				// A cached calculation must match the requested kind: a Prognose calculation for a
				// given date, a "now" calculation for null. Any mismatch throws instead of
				// silently returning the other result.
				if ((iFuncColBestellungenBerechnungen.getRequest() instanceof FuncColBestellungenRequestPrognose) != (pPrognoseDate != null))
				{
					if (pPrognoseDate == null)
						throw new DanException("Nicht erlaubt");// muss Prognose sein
					else
						throw new DanException("Nicht erlaubt");// muss jetzt sein
				}
			}
			else
			{
				if (pPrognoseDate == null)
				{
					this.getAevoBestellungenBerechnungenNow(pDanConnection);
				}
				else
				{
					DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
					DanDate lStichtag = pPrognoseDate;
					// When the forecast date is today, it takes the current time of day, so the
					// Prognose starts from the present moment rather than from midnight.
					if (lNow.equalsDatumOhneZeit(lStichtag))
					{
						lStichtag = lStichtag.getTime(lNow);
					}
					FuncColBestellungenRequest lRequest = new FuncColBestellungenRequestPrognose(this, pDanConnection, lNow, lStichtag);
					this.getAevoBestellungenBerechnungen(lRequest);
				}
			}

			// At this point iFuncColBestellungenBerechnungen is set, either by the cache check
			// above or by one of the two getters just called.
			return new AevoBestandsstatus(iFuncColBestellungenBerechnungen).getBestandsstatus(pPrognoseDate);
		}
		catch (Exception pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	public boolean isAbsetzdatumLowerThan(DanDate pReichtBis)
	{
		// The discontinuation date counts as before the given end if it falls up to one minute
		// after it.
		return getAbsetzdatum() != null && pReichtBis != null && getAbsetzdatum().compareTo(pReichtBis.getNextMinute()) <= 0;
	}

	@Override
	public String getStornoObjectName()
	{
		return "diese \u00e4rztliche Verordnung";
	}

	public boolean isTerminVorhanden()
	{
		if (iTermineList == null)
		{
			return false;
		}
		return !iTermineList.isEmpty();
	}

	public void loadTermine(DanConnection pDanConnection) throws Exception
	{

		// For an unsaved record (no id) the list starts empty instead of being queried. Older
		// versions always get a fresh empty list.
		if (isVersion2())
		{

			if (iTermineList == null)
			{
				if (this.getId() == null)
				{
					iTermineList = new ArrayList<AerztlicheVerordnungTermin>();
				}
				else
				{
					iTermineList = AerztlicheVerordnungTermin.queryTermine(this, pDanConnection);
				}
			}
		}
		else
		{
			iTermineList = new ArrayList<AerztlicheVerordnungTermin>();
		}
	}

	public void clearTermine()
	{
		// Only meant for unsaved records, and the appointment list must already be loaded.
		assert this.getId() == null;
		iTermineList.clear();
	}

	public void setTermine(ArrayList<AerztlicheVerordnungTermin> pTermineList)
	{
		iTermineList = pTermineList;
	}

	public ArrayList<AerztlicheVerordnungTermin> getTermine()
	{
		return iTermineList;
	}

	public void addTermine(ArrayList<AerztlicheVerordnungTermin> pNeuSelectierte)
	{
		iTermineList.addAll(pNeuSelectierte);
	}

	public String getTerminierungsButtonText(DanDate pVerordnungsDatum, Einheit pEinheit)
	{
		return getTerminierungsButtonText(iTermineList, pVerordnungsDatum, pEinheit);
	}

	public static String getTerminierungsButtonText(ArrayList<AerztlicheVerordnungTermin> pTermineList, DanDate pVerordnungsDatum, Einheit pEinheit)
	{

		String lButtonText = "";
		if (pTermineList != null && !pTermineList.isEmpty())
		{
			AerztlicheVerordnungTermin lFirstTermin = pTermineList.get(0);
			// A single free-text appointment is shown on its own; otherwise each time is listed as
			// "HH:mm Uhr: dose unit", separated by commas, with an "ab <date>" prefix when the
			// first appointment repeats every X hours.
			if (pTermineList.size() == 1 && !DanUtil.isEmpty(lFirstTermin.getFreitext()))
			{
				lButtonText = lFirstTermin.getFreitext();
			}
			else
			{
				for (AerztlicheVerordnungTermin lTermin : pTermineList)
				{
					if (!lButtonText.isEmpty())
					{
						lButtonText += ", ";
					}
					lButtonText += formatTerminString(lTermin, pEinheit);
				}
				if (lFirstTermin.getAlleXStunden() != null)
				{
					lButtonText = " ab " + (pVerordnungsDatum != null ? (pVerordnungsDatum.toString() + " ") : "") + lButtonText;
				}
			}
		}
		return lButtonText;
	}

	private static String formatTerminString(AerztlicheVerordnungTermin lTermin, Einheit pEinheit)
	{
		return lTermin.getUhrzeit().toHourMinuteString() + " Uhr: " + DanNumberFormat.decimalFormat("##########.####", lTermin.getDosis()) + (pEinheit != null ? " " + pEinheit.toString() : "");
	}

	public static String getTerminierungsZeitText(ArrayList<AerztlicheVerordnungTermin> pTermineList)
	{
		String lButtonText = "";
		if (pTermineList != null && !pTermineList.isEmpty())
		{
			AerztlicheVerordnungTermin lFirstTermin = pTermineList.get(0);
			// Only the first appointment's interval is used: every X hours takes precedence over
			// the X-th day of the month. An empty or null list gives an empty string.
			if (lFirstTermin.getAlleXStunden() != null)
			{
				lButtonText = WBAlleXStundenHandler.getAlleXTageUndStundenText(lFirstTermin.getAlleXStunden()) + lButtonText;
			}
			else if (lFirstTermin.getXteImMonat() != null)
			{
				lButtonText = "jeden " + lFirstTermin.getXteImMonat().toString() + ". des Monats " + lButtonText;
			}
		}

		return lButtonText;
	}

	public TransparanzSchaltflaecheHandler buildTransparanzHandler(DanConnection pDanConnection)
	{
		return new TransparanzSchaltflaecheHandler(this, pDanConnection)
		{

			public boolean isVorhanden()
			{
				return true;
			}

		};
	}

	public void setInsertMassnahmenTermine(boolean pInsertMassnahmenTermine)
	{
		iInsertMassnahmenTermine = pInsertMassnahmenTermine;
	}

	public boolean isInsertMassnahmenTermine()
	{
		return iInsertMassnahmenTermine;
	}

	/**
	 * The version checks chain upward: version 2 is true for versions 2, 3 and 4 and later, so the
	 * check for the newest version must come first wherever they differ.
	 */
	public boolean isVersion2()
	{
		return UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getVersion_2().equals(getVersion()) || isVersion3();
	}

	public boolean isVersion3()
	{
		return UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getVersion_3().equals(getVersion()) || isVersion4();
	}

	public boolean isVersion4()
	{
		return UtilTypeHandler.getInstance().getPflegeStorages().getAerztlicheVerordnungVersionStorage().getVersion_4().equals(getVersion()) || isVersion5();
	}
}
