/*
 * Links a resident (Bewohner) with a remote REST service reached through iApi. It logs in, finds
 * or creates the matching client record, sends master data and preselected questionnaire answers,
 * and fetches analysis PDFs, SIS texts and recommendations. The public entry points sync and
 * syncForSisTexte first call login, which tries stored encrypted credentials and falls back to a
 * login dialog, then run syncKlient inside a DanProgressRunner. State passes between steps through
 * fields: login sets iLoginToken for every request; syncKlient sets iLinderaKlient, iIdString,
 * iLinderaUser and the vitals that buildKlientJson reads; and iAnalysen feeds the choice of the
 * newest analysis.
 */
package dan.util.lindera;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.exceptionHandling.DanDateException;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.gui.DanButton;
import dan.gui.DanCheckBox;
import dan.gui.DanDialog;
import dan.gui.DanMultilineTextField;
import dan.gui.DanPanel;
import dan.gui.DanPasswordField;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.gui.progressbar.DanProgressRunner;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.AerztlicheVerordnung;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bericht;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Binaerdatei;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.ExternesDokument;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Vitalwert;
import dan.stammdaten.businessObjects.ZuordnungKlientenDiagnosen;
import dan.stammdaten.businessObjects.util.DateiformatTyp;
import dan.stammdaten.businessObjects.util.QualitaetsindikatorTyp;
import dan.util.DanByteArray;
import dan.util.DanDate;
import dan.util.DanNumberFormat;
import dan.util.DanProgressView;
import dan.util.DanUtil;
import dan.util.Geschlecht;
import dan.util.MassnahmeArt;
import dan.util.Uhr;
import dan.util.WaitCursorUtil;
import dan.util.security.DanAESHandler;
import dan.util.thread.DanSwingInvoker;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

public class LinderaSynchronisation
{

	/**
	 * Supplies the login dialog's titles, labels and missing-input messages.
	 */
	private final ResourceBundle	iResources				= DanProgram.getActivatedProgram()
																	.getResourceHandler()
																	.getResource("dan.resources.lindera");

	/**
	 * Set only by the controller constructors. Consent prompts, error display, login and the
	 * progress runners all use it, so instances built from a Bewohner and a token can only take
	 * paths that avoid these.
	 */
	private BasicController			iController;

	private final Bewohner			iBewohner;
	/**
	 * Holds the last patients response. Its "data" is a list after a search but a single object
	 * after a create, which is why there are two id readers.
	 */
	private HashMap<String, Object>	iLinderaKlient;
	/**
	 * Holds the analysis list response that syncKlient returns; getLinderaAnalysenId reads it.
	 */
	private HashMap<String, Object>	iAnalysen;
	/**
	 * Maps analysis id to its timestamp string, only for analyses with at least one PDF document.
	 * sync rebuilds it on each call.
	 */
	private HashMap<String, String>	iAnalysenDownloadAvailable;
	/**
	 * Ids of analyses that are already stored locally; sync skips downloading these. Only the
	 * first constructor sets it.
	 */
	private ArrayList<String>		iAnalysenVorhanden;
	/**
	 * Cancel flag that login returns. Nothing in this class resets it to false, so once it is set,
	 * every later login on the same instance returns immediately.
	 */
	private AtomicBoolean			iAbort					= new AtomicBoolean(false);
	/**
	 * Filled at the end of sync from the recommendation tracking response.
	 */
	private ArrayList<LinderaEmpfehlungsDaten>	iEmpfehlungen;
	/**
	 * Holds the users/me response, which syncKlient fetches only when it creates a new client. It
	 * is the source of homeID in buildKlientJson.
	 */
	private HashMap<String, Object>						iLinderaUser;

	/**
	 * Set by login or by the token constructors and sent with every API request; null means no
	 * session yet.
	 */
	private String							iLoginToken;

	private final LinderaAPI				iApi;

	/**
	 * Appended to the short ISO birth date to turn it into a midnight UTC timestamp for the
	 * birthday field.
	 */
	private final String			fDateAppend				= "T00:00:00.000Z";
	/**
	 * syncKlient must set this and iGroesse before buildKlientJson runs. A null value there causes
	 * a NullPointerException when height or weight is read.
	 */
	private Vitalwert				iGewicht;
	private Vitalwert				iGroesse;
	/**
	 * Remote client id resolved by syncKlient. The analysis query and the recommendation request
	 * both use it.
	 */
	private String					iIdString;



	/**
	 * The controller's current business object must be a Bewohner, otherwise the cast fails.
	 * pVorhandeneAnalysen provides the ids of analyses already stored, which sync needs to avoid
	 * duplicate downloads.
	 */
	public LinderaSynchronisation(BasicController pController, ArrayList<String> pVorhandeneAnalysen)
	{
		this.iController = pController;
		this.iAnalysenVorhanden = pVorhandeneAnalysen;
		iApi = new LinderaAPI();
		iBewohner = (Bewohner)iController.getCurrentBusinessObject();
	}



	/**
	 * Leaves iAnalysenVorhanden null, so this instance has no list of already stored analyses.
	 */
	public LinderaSynchronisation(BasicController pController)
	{
		this.iController = pController;
		iApi = new LinderaAPI();
		iBewohner = (Bewohner)iController.getCurrentBusinessObject();
	}



	/**
	 * Starts with an existing token and no controller, so syncKlient can be called without login
	 * as long as no prompt is needed.
	 */
	public LinderaSynchronisation(Bewohner pBewohner, String pLoginToken)
	{
		this.iLoginToken = pLoginToken;
		iBewohner = pBewohner;
		iApi = new LinderaAPI();
	}



	/**
	 * Same as the token constructor, but uses the given API object instead of creating a new one.
	 */
	public LinderaSynchronisation(Bewohner pBewohner, String pLoginToken, LinderaAPI pLinderaAPI)
	{
		this.iLoginToken = pLoginToken;
		iBewohner = pBewohner;
		iApi = pLinderaAPI;
	}



	/**
	 * Turns off the wait cursor while the message is shown. With a dialog, the message is parented
	 * to that dialog's window; without one, the owner-less controller overload is used.
	 */
	private void findAndShowErrorMessage(Exception pEx, DanDialog pOwner)
	{
		if (pOwner == null)
		{
			WaitCursorUtil.deactivateCursor(() -> iController.findAndShowErrorMessage(pEx));
		}
		else
		{
			WaitCursorUtil.deactivateCursor(() -> iController.findAndShowErrorMessage(pEx, pOwner.getDialog()));
		}
	}



	private void findAndShowErrorMessage(Exception pEx)
	{
		WaitCursorUtil.deactivateCursor(() -> iController.findAndShowErrorMessage(pEx));
	}



	/**
	 * Builds the search filter for the patients endpoint. Spaces in names become '+', fields are
	 * joined by commas and a '%' closes the string. Example: first name "A B" and last name "C"
	 * give firstname=A+B,lastname=C,birthday=<ISO date>%.
	 */
	private String buildBewohnerFilter()
	{
		StringBuilder lBuilder = new StringBuilder();
		lBuilder.append("firstname=");
		lBuilder.append(DanUtil.replaceAll(iBewohner.getVorname(), " ", "+"));
		lBuilder.append(",lastname=");
		lBuilder.append(DanUtil.replaceAll(iBewohner.getNachname(), " ", "+"));
		lBuilder.append(",birthday=");
		lBuilder.append(iBewohner.getGeburtsdatum().toDateISOShortString());
		lBuilder.append("%");
		return lBuilder.toString();
	}



	/**
	 * Builds the client JSON used for both create (POST) and update (PUT). Height and weight are
	 * formatted with "#0", so they are sent as whole numbers.
	 */
	private String buildKlientJson()
	{
		ObjectMapper lJsonMapper = new ObjectMapper();
		ObjectNode lObjectNode = lJsonMapper.createObjectNode();
		lObjectNode.put("firstname", iBewohner.getVorname());
		lObjectNode.put("lastname", iBewohner.getNachname());
		lObjectNode.put("birthday", iBewohner.getGeburtsdatum().toDateISOShortString() + fDateAppend);
		// Any value other than MAENNLICH, including null, is sent as "w".
		lObjectNode.put("sex", Geschlecht.MAENNLICH.equals(iBewohner.getGeschlecht()) ? "m" : "w");

		String lWohnart = "unspecified";
		ArrayList<Aufnahmehistorie> lListAufnahmeHistorie = new ArrayList<Aufnahmehistorie>();
		// In ambulant mode no admission history is queried. The empty list keeps residential_form
		// at "unspecified" and leads createPreselectedAnswers to the ambulant housing answer.
		if (!DanAmbulant.isActive())
		{
			try
			{
				// Queries non-cancelled admission entries at the current time and inspects only
				// the first one. Short-term, respite or fully inpatient care gives "seniorhome".
				lListAufnahmeHistorie = Aufnahmehistorie.queryAufnahmehistorieMitPflegeartNichtStorniert(iBewohner.getId(),
						Uhr.getTime(), Uhr.getTime(), false);
				if (!lListAufnahmeHistorie.isEmpty() && (lListAufnahmeHistorie.get(0).getPflegeart().isKurzzeitOderVerhinderung()
						|| lListAufnahmeHistorie.get(0).getPflegeart().isVollstationaer()))
				{
					lWohnart = "seniorhome";
				}
				// Klient war noch nicht im Haus => unspecified
			}
			catch (Exception lEx)
			{
				throw new DanWrappedRunTimeException(lEx);
			}
		}

		ArrayNode lPutArray = lObjectNode.putArray("preselectedAnswers");
		// Appends answer codes to the array in place. The returned dementia flag becomes
		// hasDementia.
		boolean lHatKlientDemenz = createPreselectedAnswers(iBewohner, lListAufnahmeHistorie, lPutArray);

		lObjectNode.put("height", DanNumberFormat.decimalFormat("#0", iGroesse.getGroesse()));
		lObjectNode.put("weight", DanNumberFormat.decimalFormat("#0", iGewicht.getGewicht()));
		lObjectNode.put("residential_form", lWohnart);
		lObjectNode.put("hasDementia", lHatKlientDemenz);
		// homeID is added only when iLinderaUser holds a home. syncKlient fetches users/me only on
		// the create path, so on the update path it is present only if an earlier call on this
		// instance fetched it.
		String lLinderaUserHomeId = getLinderaUserHomeId();
		if (null != lLinderaUserHomeId)
		{
			lObjectNode.put("homeID", lLinderaUserHomeId);
		}
		return lObjectNode.toString();
	}


	/**
	 * Leitet aus Diagnosen, Sturzberichten und Dauermedikation die vorausgewählten Antworten ab.
	 * Liefert true, wenn der Klient eine Demenz-Diagnose hat.
	 */
	@SuppressWarnings({
			"unused",
			"unchecked"
	})
	private boolean createPreselectedAnswers(Bewohner iBewohner, ArrayList<Aufnahmehistorie> pListAufnahmeHistorie, ArrayNode lArrayNode)
	{
		boolean lKrebs = false;
		boolean lArthritis = false;
		boolean lArthrose = false;
		boolean lSchlaganfall = false;
		boolean lParkinson = false;
		boolean lMS = false;
		boolean lUnterzuckerung = false;
		boolean lHypotonie = false;
		boolean lHerzrhythmuss = false;
		boolean lEpilepsie = false;
		boolean lReturnHatKlientDemenz = false;

		int lAnzahlSturzImLetztenJahr = 0;

		ArrayList<Bericht> lSturzBerichteList = null;


		int lAnzahlMedikamente = 0;

		try
		{
			// Scans every diagnosis of the client. A flag, once true, stays true, so one matching
			// diagnosis is enough. Entries without an ICD-10 code are skipped even if they carry a
			// quality indicator type.
			ArrayList<ZuordnungKlientenDiagnosen> lDiagnosenList = ZuordnungKlientenDiagnosen.queryZuordnungFuerKlient(iBewohner, true, false);
			for (ZuordnungKlientenDiagnosen lDiagnose : lDiagnosenList)
			{
				if (lDiagnose.getICD10Code() == null)
				{
					continue;
				}
				// A code starting F00 to F03, or the DEMENZ indicator, sets the value this method
				// returns.
				if (lDiagnose.getICD10Code().matches("F0[0-3].*") || QualitaetsindikatorTyp.DEMENZ.equals(lDiagnose.getQualitaetsindikatorTyp()))
				{
					lReturnHatKlientDemenz = true;
				}
				if (lDiagnose.getICD10Code().matches("C[00-97].*") || QualitaetsindikatorTyp.BOESARTIGE_TUMORERKRANKUNG
						.equals(lDiagnose.getQualitaetsindikatorTyp()))
				{
					lKrebs = true;
				}
				// Codes M00 to M14 set lArthritis; codes M15 to M19 set lArthrose.
				if (lDiagnose.getICD10Code().matches("M(0[0-9]|1[0-4]).*"))
				{
					lArthritis = true;
				}
				if (lDiagnose.getICD10Code().matches("M1[5-9].*"))
				{
					lArthrose = true;
				}
				if (lDiagnose.getICD10Code().matches("I6[0-9].*")
						|| QualitaetsindikatorTyp.APOPLEX.equals(lDiagnose.getQualitaetsindikatorTyp()))
				{
					lSchlaganfall = true;
				}
				if (lDiagnose.getICD10Code().matches("G2[0-6].*")
						|| QualitaetsindikatorTyp.MORBUS_PARKINSON.equals(lDiagnose.getQualitaetsindikatorTyp()))
				{
					lParkinson = true;
				}
				if (lDiagnose.getICD10Code().matches("G35.*")
						|| QualitaetsindikatorTyp.MULTIPLE_SKLEROSE.equals(lDiagnose.getQualitaetsindikatorTyp()))
				{
					lMS = true;
				}
				// Either E15, or E16.0 to E16.2 in the next check, sets the same hypoglycaemia
				// flag.
				if (lDiagnose.getICD10Code().matches("E15.*"))
				{
					lUnterzuckerung = true;
				}
				if (lDiagnose.getICD10Code().matches("E16\\.[0-2].*"))
				{
					lUnterzuckerung = true;
				}
				if (lDiagnose.getICD10Code().matches("I95.*"))
				{
					lHypotonie = true;
				}
				if (lDiagnose.getICD10Code().matches("I49.*"))
				{
					lHerzrhythmuss = true;
				}
				if (lDiagnose.getICD10Code().matches("G4[0-1].*"))
				{
					lEpilepsie = true;
				}
			}
			
			//KONKRETISIEREN wie Sturz aus den Berichten herausgefunden wird
			lSturzBerichteList = Bericht.queryBerichteForRIAEinzel(iBewohner, Uhr.getTime().getPreviousYear(), Uhr.getTime(),MassnahmeArt.STURZPROTOKOLL);
			// Counts fall reports of type STURZPROTOKOLL from one year back until now. The same
			// list drives the injury and hospital checks further down.
			lAnzahlSturzImLetztenJahr = lSturzBerichteList.size();
			
			// Number of long-term medication prescriptions, compared against 4 further down.
			lAnzahlMedikamente = AerztlicheVerordnung.queryVerordnungenCountDauermedikament(iBewohner);
		}
		catch (Exception pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}

		// Each diagnosis flag that is set adds its own answer code; unset flags add nothing.
		if (lKrebs)
		{
			lArrayNode.add("kom_q9a_ueyg");
		}
		if (lArthritis)
		{
			lArrayNode.add("kom_q9a_6pd5");
		}
		if (lArthrose)
		{
			lArrayNode.add("kom_q9a_lp9x");
		}
		if (lSchlaganfall)
		{
			lArrayNode.add("kom_q9a_qqbi");
		}
		if (lParkinson)
		{
			lArrayNode.add("kom_q9a_woks");
		}
		if (lMS)
		{
			lArrayNode.add("kom_q9a_ciz5");
		}

		if (lUnterzuckerung)
		{
			lArrayNode.add("erk_z3x_kr8w");
		}
		if (lHypotonie)
		{
			lArrayNode.add("erk_z3x_omil");
		}
		if (lHerzrhythmuss)
		{
			lArrayNode.add("erk_z3x_c1f5");
		}
		if (lEpilepsie)
		{
			lArrayNode.add("erk_z3x_6ibi");
		}

		// The first fall question always gets exactly one answer: one code if any fall report
		// exists, another if none does.
		if (lAnzahlSturzImLetztenJahr > 0)
		{
			lArrayNode.add("stu_nw0_xtiz");
		}
		else
		{
			lArrayNode.add("stu_nw0_1bfu");
		}

		// The second fall question separates one fall from several; with zero falls it gets no
		// answer. Example: three reports give stu_x41_yco3.
		if (lAnzahlSturzImLetztenJahr == 1)
		{
			lArrayNode.add("stu_x41_6phn");

		}
		else if (lAnzahlSturzImLetztenJahr > 1)
		{
			lArrayNode.add("stu_x41_yco3");
		}

		boolean lVerletzung = false;
		boolean lKrankenhaus = false;
		// A report counts as an injury when BERI_VERLETZUNG has any value or the visible-injury
		// flag is TRUE. For the hospital check, only TRUE counts; null or FALSE do not.
		for (Bericht lBericht : lSturzBerichteList)
		{
			if (lBericht.getValue("BERI_VERLETZUNG") != null
					|| Boolean.TRUE.equals(lBericht.getValue("BERI_SICHTBAR_VERLETZT_KZ")))
			{
				lVerletzung = true;
			}
			if (Boolean.TRUE.equals(lBericht.getValue("BERI_KRANKENHAUS_KZ")))
			{
				lKrankenhaus = true;
			}
		}

		// The injury answer takes precedence. Falls without any injury give stu_lsc_t9jy, and no
		// falls give no answer. Example: two falls, none injured, one with the hospital flag set,
		// give stu_lsc_t9jy and stu_etk_8ucs.
		if (lVerletzung)
		{
			lArrayNode.add("stu_lsc_ttey");
		}
		else if (lAnzahlSturzImLetztenJahr > 0)
		{
			lArrayNode.add("stu_lsc_t9jy");
		}

		// The hospital answer takes precedence. An injury without a hospital stay gives
		// stu_etk_jbgq; neither gives no answer.
		if (lKrankenhaus)
		{
			lArrayNode.add("stu_etk_8ucs");
		}
		else if (lVerletzung)
		{
			lArrayNode.add("stu_etk_jbgq");
		}

		// Only more than four counts here: 5 prescriptions give med_in6_331n, while 4 or fewer,
		// including 0, give med_in6_2b1s.
		if (lAnzahlMedikamente > 4)
		{
			lArrayNode.add("med_in6_331n");
		}
		else
		{
			lArrayNode.add("med_in6_2b1s");
		}

		// Ambulant mode always adds the ambulant code. Otherwise the day-care code is added only
		// if the first admission entry is day care, else no housing answer is added.
		if (DanAmbulant.isActive())
		{

			lArrayNode.add("woh_lgg_tqfl");
		}
		else if (!pListAufnahmeHistorie.isEmpty() && pListAufnahmeHistorie.get(0).getPflegeart().getIstTagespflege())
		{

			lArrayNode.add("woh_lgg_gnw5");
		}
		return lReturnHatKlientDemenz;
	}



	/**
	 * Finds the client by filter, then creates, updates or aborts depending on the hit count, and
	 * returns the client's analysis list response. Returns null if the user declines creation.
	 * Throws DanAbbruchException when the client exists more than once.
	 */
	public HashMap<String, Object> syncKlient(DanProgressView pDanProgressRunner, Vitalwert pGewicht, Vitalwert pGroesse)
			throws DanAbbruchException, DanValidationException, LinderaApiException, LinderaUnauthorizedExeption, IOException
	{
		iGewicht = pGewicht;
		iGroesse = pGroesse;
		// Cleared first so that no stale responses from an earlier call remain if a request below
		// throws.
		iLinderaKlient = null;
		iAnalysen = null;

		iLinderaKlient = iApi.httpsRequestGetJson("patients", "GET", buildBewohnerFilter(), pDanProgressRunner, iLoginToken, null);
		if (iLinderaKlient == null)
		{
			throw new LinderaApiException("Fehler beim Abrufen der Lindera patients-API!");
		}
		// "total" is the hit count: 0 leads to the consent prompt and a create, 1 to an update,
		// and any other value to an abort.
		if (iLinderaKlient.get("total").equals(Integer.valueOf(0)))
		{ // Klient so in Lindera Anlegen

			// invokeAndWait blocks until the yes/no answer has been stored with setValue, so
			// getValue can be read right after it.
			DanSwingInvoker lInvoker = new DanSwingInvoker()
			{
				@Override
				public void construct()
				{
					setValue(iController.showYesNoMessageBox("Der Klient " + iBewohner.getNachnameVorname() + " geboren am " + iBewohner.getGeburtsdatum()
							+ " ist bei Lindera noch nicht bekannt. Für die Nutzung muss " + iBewohner.getAnrede() + " " + iBewohner.getVornameNachname()
							+ " das Einverständnis zur Datenweitergabe erklären. Hat der Klient sein Einverständnis gegeben und soll er in Lindera angelegt werden?",
							"Klient noch nicht in Lindera vorhanden"));
				}
			};
			lInvoker.invokeAndWait();
			if (!AbstractController.YES_OPTION.equals(lInvoker.getValue()))
			{
				return null;
			}

			//holt user informationen
			iLinderaUser = iApi.httpsRequestGetJson("users/me", "GET", null, pDanProgressRunner, iLoginToken, null);

			// users/me has just been fetched so that buildKlientJson can include homeID. The POST
			// response's data is a single object, which getLinderaKlientenId expects.
			iLinderaKlient = iApi.httpsRequestGetJson("patients", "POST", buildBewohnerFilter(), pDanProgressRunner, iLoginToken, buildKlientJson());
			iIdString = getLinderaKlientenId();
			if (iIdString == null)

			{
				throw new LinderaApiException(
						"Lindera-Klienten-ID konnte nicht ermittelt werden! Klient ist noch nicht vorhanden, beim Anlegen wurde keine Klienten-ID zurückübertragen!");

			}

		}
		else if (iLinderaKlient.get("total").equals(1))
		{
			// The search response's data is a list; with total 1, the id is taken from its first
			// element.
			iIdString = getLinderaKlientenIdSchonVorhanden();
			if (iIdString == null)
			{
				throw new LinderaApiException("Lindera-Klienten-ID konnte nicht ermittelt werden! Klient ist jedoch schon vorhanden!");
			}
			// Sends the current master data and replaces iLinderaKlient with the update response.
			iLinderaKlient = iApi.httpsRequestGetJson("patients/" + iIdString, "PUT", null, pDanProgressRunner, iLoginToken, buildKlientJson());

			//we have the patientID of the Klient
		}
		else
		{
			//klient exist multiple times in lindera
			new DanSwingInvoker()
			{

				@Override
				public void construct()
				{
					iController.showInformationMessageBox("Der Klient " + iBewohner.getNachnameVorname() + " geboren am " + iBewohner.getGeburtsdatum()
							+ " ist in Lindera mehrfach vorhanden. Bitte veranlassen Sie, dass einer dieser Datensätze in Lindera gelöscht wird.");
				}
			}.invokeAndWait();

			// After informing the user, this exception ends the sync without creating or updating
			// anything.
			throw new DanAbbruchException();
		}

		//next have to query all Analysen for the Klient with the patientid
		return iApi.httpsRequestGetJson("analysis", "GET", "patientID=" + iIdString + "&perPage=0", pDanProgressRunner, iLoginToken, null);
	}



	/**
	 * Downloads the analysis PDF and saves it as a Binaerdatei plus an ExternesDokument, with the
	 * analysis id as the path, in one save. The label shows the timestamp parsed from the ISO
	 * pattern, rendered in ODBC form. Returns both saved objects.
	 */
	private ArrayList<BusinessObject> downloadAnalyse(DanProgressRunner pDanProgressRunner, String pAnalyseId, String pDatum)
			throws DanAbbruchException, DanValidationException, LinderaApiException, LinderaUnauthorizedExeption, IOException
	{
		Binaerdatei lBinaerdatei = new Binaerdatei();
		try
		{
			lBinaerdatei.setValue("BIDA_BEZEICHNUNG",
					"Lindera-Analyse " + new DanDate(pDatum, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").toDateTimeStringODBC());
		}
		catch (DanDateException pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}
		lBinaerdatei.setValue("BIDA_FORMAT", DateiformatTyp.PDF);
		lBinaerdatei.setValue("BIDA_PERS_ID", iBewohner);
		lBinaerdatei.setValue("BIDA_DATEI",
				new DanByteArray(iApi.httpsRequestGetPdfBytes("analysis/" + pAnalyseId + "/file/analysis", pDanProgressRunner, iLoginToken)));

		ExternesDokument lExter = new ExternesDokument();
		lExter.setDokuart(ExternesDokument.Dokuart.LINDERA_MOBILITAETSANALYSE);
		lExter.setPerson(iBewohner);
		lExter.setPfad(pAnalyseId);
		lExter.setValue("EXDO_BIDA_ID", lBinaerdatei);

		ArrayList<BusinessObject> lArrayList = new ArrayList<>();
		// The Binaerdatei sits at index 0, ahead of the ExternesDokument that refers to it through
		// EXDO_BIDA_ID.
		lArrayList.add(0, lBinaerdatei);
		lArrayList.add(lExter);

		try
		{
			TransactionHandler.save(lArrayList);
			return lArrayList;
		}
		catch (Exception pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}
	}



	/**
	 * Same steps as downloadAnalyse, but for the sis file. It returns null both after a successful
	 * save and when any Throwable is caught. A pDatum in the wrong format still throws, because
	 * parsing happens before the outer try.
	 */
	private ArrayList<BusinessObject> downloadSis(DanProgressRunner pDanProgressRunner, String pAnalyseId, String pDatum)
	{
		Binaerdatei lBinaerdatei = new Binaerdatei();
		try
		{
			lBinaerdatei.setValue("BIDA_BEZEICHNUNG",
					"Lindera-SIS " + new DanDate(pDatum, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").toDateTimeStringODBC());
		}
		catch (DanDateException pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}
		try
		{
			lBinaerdatei.setValue("BIDA_FORMAT", DateiformatTyp.PDF);
			lBinaerdatei.setValue("BIDA_PERS_ID", iBewohner);
			lBinaerdatei.setValue("BIDA_DATEI",
					new DanByteArray(iApi.httpsRequestGetPdfBytes("analysis/" + pAnalyseId + "/file/sis", pDanProgressRunner, iLoginToken)));

			ExternesDokument lExter = new ExternesDokument();
			lExter.setDokuart(ExternesDokument.Dokuart.LINDERA_MOBILITAETSANALYSE);
			lExter.setPerson(iBewohner);
			lExter.setPfad(pAnalyseId);
			lExter.setValue("EXDO_BIDA_ID", lBinaerdatei);

			ArrayList<BusinessObject> lArrayList = new ArrayList<>();
			lArrayList.add(0, lBinaerdatei);
			lArrayList.add(lExter);

			try
			{
				TransactionHandler.save(lArrayList);
				return null;
			}
			catch (Exception pEx)
			{
				throw new DanWrappedRunTimeException(pEx);
			}
		}
		catch (Throwable pEx)
		{
			return null;
		}
	}



	/**
	 * For the create response, where "data" is a single object.
	 */
	private String getLinderaKlientenId()
	{
		return (String)((LinkedHashMap<String, Object>)iLinderaKlient.get("data")).get("_id");
	}



	/**
	 * For the search response, where "data" is a list; the first entry is used.
	 */
	private String getLinderaKlientenIdSchonVorhanden()
	{
		return (String)((ArrayList<LinkedHashMap<String, Object>>)iLinderaKlient.get("data")).get(0).get("_id");
	}




/**
 * Returns the id of the newest shipped analysis in iAnalysen. Returns null when iAnalysen is null
 * or empty, total is 0, or nothing is shipped.
 */
public String getLinderaAnalysenId()
{
    LinderaAnalyseData lLatest = new LinderaAnalyseList(iAnalysen).getLatest();
    if (lLatest != null)
    {
        return lLatest.getId();
    }
    else
    {
        return null;
    }
}

/**
 * Read-only view of one entry from the analysis response's data list.
 */
private static class LinderaAnalyseData
{
	private LinkedHashMap<String, String>	iMap;


	public LinderaAnalyseData(LinkedHashMap<String, String> pMap)
	{
		iMap = pMap;
	}



	public String getId()
	{
		return iMap.get("_id");
	}



	/**
	 * Parses the timestamp on every call. A bad format is wrapped into a runtime exception, which
	 * also breaks the sort in getLatest.
	 */
	public DanDate getTimestamp()
	{
		try
		{
			return new DanDate(iMap.get("timestamp"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		}
		catch (DanDateException pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}
	}


/**
 * Compares without regard to case; a missing status gives false.
 */
public boolean isShipped()
	{
		return "shipped".equalsIgnoreCase(iMap.get("status"));
	}
}

/**
 * Collects analysis entries from a response map. A null or empty map, or a total of 0, leaves the
 * list empty.
 */
private static class LinderaAnalyseList
{
	private ArrayList<LinderaAnalyseData>	iList	= new ArrayList<>();



	@SuppressWarnings("unchecked")
	public LinderaAnalyseList(HashMap<String, Object> pAnalyse)
	{
		if (pAnalyse != null && !pAnalyse.isEmpty())
		{
			// "total" must be an Integer; if it is missing, unboxing it throws.
			int lCount = (Integer)pAnalyse.get("total");
			if (lCount > 0)
			{
				ArrayList<Object> lDataList = (ArrayList<Object>)pAnalyse.get("data");
				for (Object lData : lDataList)
				{
					iList.add(new LinderaAnalyseData((LinkedHashMap<String, String>)lData));
				}
			}
		}
	}



	/**
	 * Keeps shipped entries, sorts them newest first and takes the first. Example: shipped entries
	 * at T1 and a later T2, plus an even later unshipped one, give the T2 entry. Returns null when
	 * nothing is shipped.
	 */
	public LinderaAnalyseData getLatest()
	{
		return iList.stream().filter(p -> p.isShipped()).sorted((o1, o2) -> o2.getTimestamp().compareTo(o1.getTimestamp())).findFirst()
				.orElse(null);
	}
}


/**
 * Reads data.home._id from the users/me response. Returns null when that response was not fetched
 * or has no home.
 */
@SuppressWarnings("unchecked")
private String getLinderaUserHomeId()
{
	if (iLinderaUser != null)
	{
		LinkedHashMap<String, String> lLinkedHashMap = (LinkedHashMap<String, String>)((LinkedHashMap<String, Object>)iLinderaUser.get("data"))
						.get("home");
		if (null != lLinkedHashMap)
		{

			return lLinkedHashMap.get("_id");
		}
	}
	return null;
}



public String getLoginToken()
{
	return iLoginToken;
}




/**
 * Returns -1 if login is cancelled, no token is obtained, creation is declined or the runner
 * returns nothing. Otherwise it returns the number of saved objects, which is two per downloaded
 * analysis.
 */
public int sync(Window pOwner, Vitalwert pGewicht, Vitalwert pGroesse)
{
	iAnalysenDownloadAvailable = new HashMap<>();

	try
	{

		// Stops when the abort flag is set, or when the dialog closed without a token being
		// obtained.
		if (login(pOwner).get() || iLoginToken == null)
		{
			return -1;
		}
	}
	catch (Exception pEx)
	{
		throw new DanWrappedRunTimeException(pEx);
	}

	DanProgressRunner lDanProgressRunner = new DanProgressRunner(iController, pOwner)
	{

		@SuppressWarnings("unchecked")
		@Override
		public void construct() throws Exception
		{
			int lDownloadAnalysen = 0;
			// -1 remains the result if syncKlient returns null or throws before the count is set.
			setReturn(Integer.valueOf(-1));
			iAnalysen = syncKlient(this, pGewicht, pGroesse);
			if (iAnalysen == null)
			{
				return;
			}
			// Only analyses with at least one application/pdf document are recorded for download.
			if (!iAnalysen.get("total").equals(Integer.valueOf(0)))
			{
				ArrayList<LinkedHashMap<String, Object>> lAnalysen = (ArrayList<LinkedHashMap<String, Object>>)iAnalysen.get("data");

				for (LinkedHashMap<String, Object> lAnalyse : lAnalysen)
				{
					//_id ist in lAnalyse
					ArrayList<LinkedHashMap<String, Object>> lDocuments = (ArrayList<LinkedHashMap<String, Object>>)lAnalyse.get("documents");
					boolean lPdf = false;
					for (LinkedHashMap<String, Object> lDocument : lDocuments)
					{
						if ("application/pdf".equals(lDocument.get("mimetype")))
						{
							lPdf = true;
							break;
						}
					}
					if (lPdf)
					{
						String lId = (String)lAnalyse.get("_id");
						iAnalysenDownloadAvailable.put(lId, (String)lAnalyse.get("timestamp"));
					}
				}
				// Downloads only ids that are not already stored locally. Because the map is keyed
				// by id, a repeated id is downloaded at most once.
				for (String lAnalyseDownloadAvailable : iAnalysenDownloadAvailable.keySet())
				{
					if (!iAnalysenVorhanden.contains(lAnalyseDownloadAvailable))
					{
						ArrayList<BusinessObject> lDownloadAnalysis = downloadAnalyse(this, lAnalyseDownloadAvailable,
								iAnalysenDownloadAvailable.get(lAnalyseDownloadAvailable));
						// Exceptions from the SIS step are ignored, so they neither stop the
						// remaining downloads nor change the count.
						try
						{
							ArrayList<BusinessObject> lDownloadSIS = downloadSis(this, lAnalyseDownloadAvailable,
									iAnalysenDownloadAvailable.get(lAnalyseDownloadAvailable));
							lDownloadAnalysen = lDownloadAnalysen + lDownloadSIS.size();
						}
						catch (Exception pEx)
						{}
						lDownloadAnalysen = lDownloadAnalysen + lDownloadAnalysis.size();
					}
				}
			}
			// The count is recorded before the recommendation request, so a result exists even if
			// that request is the part that fails.
			setReturn(Integer.valueOf(lDownloadAnalysen));
			// Each recommendation becomes one entry with German text plus schedule, status enum,
			// entry id and the top-level patient_id. The token and iApi are passed to each entry.
			HashMap<String, Object> lEmpfehlungJSON = iApi.httpsRequestGetJson("recommendationtracking/" + iIdString + "/", "GET", null, this, iLoginToken, null);
			iEmpfehlungen = ((List<Map<String, Object>>)lEmpfehlungJSON.get("recommendations")).stream()
				.map(pMap -> new LinderaEmpfehlungsDaten(
						getLinderaEmpfehlungsText(pMap),
						getLinderaEmpfehlungUmsetzung(pMap),
						getLinderaEmpfehlungID(pMap),
						getLinderaPatientID(lEmpfehlungJSON),
						iLoginToken,
						iApi))
				.collect(Collectors.toCollection(ArrayList::new));
		}
	};
	lDanProgressRunner.startProgress();
	if (lDanProgressRunner == null)
	{
		return -1;
	}
	// The runner returns null if no value was ever set; that case maps to -1.
	Integer lReturn = (Integer)lDanProgressRunner.getReturn();
	if (lReturn == null)
	{
		return -1;
	}
	else
	{
		return lReturn;
	}
}



/**
 * Returns the SIS texts of the newest shipped analysis. Returns null when login is aborted,
 * creation is declined (iAnalysen stays null) or no analysis is shipped.
 */
public LinderaSisTexteDto syncForSisTexte(Window pOwner, Vitalwert pGewicht, Vitalwert pGroesse)
{
	iAnalysenDownloadAvailable = new HashMap<>();

	try
	{
		if (login(pOwner).get() || iLoginToken == null)
		{
			return null;
		}
	}
	catch (Exception pEx)
	{
		throw new DanWrappedRunTimeException(pEx);
	}

	DanProgressRunner lDanProgressRunner = new DanProgressRunner(iController, pOwner)
	{
		@Override
		public void construct() throws Exception
		{
			iAnalysen = syncKlient(this, pGewicht, pGroesse);
			if (getLinderaAnalysenId() == null)
			{
				setReturn(null);
			}
			else
			{
				// The request path is built from the newest shipped analysis id.
				LinderaSisTexteDto lSisTexte = (LinderaSisTexteDto)iApi.httpsRequestGetSisTexte("analysis_reports/" + getLinderaAnalysenId() + "/sistext",
						"GET", null, this, iLoginToken, null);
				setReturn(lSisTexte);
			}
		}
	};
	lDanProgressRunner.startProgress();
	LinderaSisTexteDto lReturn = (LinderaSisTexteDto)lDanProgressRunner.getReturn();
	return lReturn;
}



/**
 * Joins the text under the "de" key with the schedule suffix from
 * getLinderaEmpfehlungTerminierung.
 */
private String getLinderaEmpfehlungsText(Map<String, Object> pMap)
{
	return ((HashMap<?, ?>)pMap.get("text")).get("de").toString() + getLinderaEmpfehlungTerminierung(pMap);
}


/**
 * Returns an empty suffix when intensity, value or unit is missing or empty. Example: value 3 and
 * unit "week" give " Empfohlene Terminierung: 3 mal pro Woche." A unit other than day, week or
 * month leaves the text ending after "mal ".
 */
private String getLinderaEmpfehlungTerminierung(Map<String, Object> pMap)
{
	
	Map<String, Object> lIntensityMap = (Map<String, Object>)pMap.get("intensity");
	if (lIntensityMap == null || lIntensityMap.get("value") == null || lIntensityMap.get("unit") == null)
	{
		return "";
	}
	if (lIntensityMap.get("value").toString().isEmpty() || lIntensityMap.get("unit").toString().isEmpty())
	{
		return "";
	}
	else
	{
		return " Empfohlene Terminierung: " + lIntensityMap.get("value")
			+ " mal "
			+ (DanUtil.equals(lIntensityMap.get("unit"), "day")
				? "am Tag."
				: DanUtil.equals(lIntensityMap.get("unit"), "week")
					? "pro Woche."
					: DanUtil.equals(lIntensityMap.get("unit"), "month")
						? "pro Monat."
						: "");
	}
}
/**
 * Translates the remote status string into the local enum.
 */
private LinderaEmpfehlungenUmsetzungTyp getLinderaEmpfehlungUmsetzung(Map<String, Object> pMap)
{
	String lStatus = (String)pMap.get("status");
	return LinderaEmpfehlungenUmsetzungTyp.findForLinderaAPIValue(lStatus);
}
	private String getLinderaEmpfehlungID(Map<String, Object> pMap)
	{
		return (String)pMap.get("_id");
	}

	/**
	 * Reads patient_id from the top level of the recommendation response, so every entry gets the
	 * same value.
	 */
	private String getLinderaPatientID(HashMap<String, Object> pMap)
	{
		return (String)pMap.get("patient_id");
	}


	
/**
 * Sets the flag before closing, so that once the dialog closes and login returns, the caller sees
 * the cancel.
 */
private void closeAndAbort(DanDialog pDialog)
{
	iAbort.set(true);
	pDialog.closeDialog();
}



// Baut den JSON-Body für die Anmeldung mit korrekt maskierten Werten
private String buildSessionJson(String pEmail, String pPasswort)
{
	ObjectNode lObjectNode = new ObjectMapper().createObjectNode();
	lObjectNode.put("email", pEmail);
	lObjectNode.put("password", pPasswort);
	return lObjectNode.toString();
}



/**
 * Tries stored credentials first and shows the dialog second. Returns the shared iAbort: true
 * means cancel, and the caller must still check iLoginToken for success.
 */
@SuppressWarnings({
		"unchecked", "null"
})
public AtomicBoolean login(Window pOwner) throws Exception
{
	// Steuert, ob die Bemerkung im Anmeldedialog aktiviert wird
	boolean lShowBemerkung = false;

	SystemParameter lUser;
	SystemParameter lPwd;
	try
	{
		// Silent login needs both parameters. Their values are decrypted with iKeyForLindera, the
		// same key buildSaveElement encrypts with.
		lUser = SystemParameter.getParameterForCurrentMandUser("LINDERA.USERNAME");
		lPwd = SystemParameter.getParameterForCurrentMandUser("LINDERA.PASSWORD");
	}
	catch (Exception pEx)
	{
		throw new DanWrappedRunTimeException(pEx);
	}

	if (lUser != null && lPwd != null)
	{
		new DanProgressRunner(iController, pOwner)
		{

			@Override
			public void construct() throws Exception
			{
				try
				{
					iLoginToken = (String)iApi
							.httpsRequestGetJson("session", "POST", null, this, null,
									buildSessionJson(DanAESHandler.getInstance().decrypt(DanAESHandler.iKeyForLindera, lUser.getWert()),
											DanAESHandler.getInstance().decrypt(DanAESHandler.iKeyForLindera, lPwd.getWert())))
							.get("token");
				}
				catch (UnknownHostException pEx)
				{
					// An unreachable host sets the abort flag, so no dialog follows, and the error
					// reaches the user through the exception.
					iAbort.set(true);
					throw new LinderaApiException("Die URL: " + pEx.getMessage()
							+ " ist nicht erreichbar. Bitte prüfen Sie Ihre Interneteinstellungen bzw. melden dies Ihrer IT.");
				}
			}
		}.startProgress();
	}
	// Success or abort skips the dialog. Any other failure of the silent login leaves the token
	// null and falls through to the dialog.
	if (iLoginToken != null || iAbort.get())
	{
		return iAbort;
	}

	DanDialog lDialog = new DanDialog(iController.getOwner(), true);
	// The window close button is handled by the listener below. It counts as a cancel only when no
	// token exists yet.
	lDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	DanPanel lContent = GUIFactory.getPanel();
	lDialog.setContentPane(lContent);
	lDialog.addWindowListener(new WindowAdapter()
	{
		@Override
		public void windowClosing(WindowEvent e)
		{
			if (iLoginToken == null)
			{
				iAbort.set(true);
			}
			lDialog.closeDialog();
		}
	});
	lDialog.setTitle(iResources.getString("lindera.login.titel"));
	DanTextField lLinderaUserName = GUIFactory.getFieldText(100, null);
	DanPasswordField lLinderaPassword = GUIFactory.getFieldPasswort(100, null);
	lLinderaUserName.setName("LinderaUserName");
	lLinderaPassword.setName("LinderaPassword");
	DanCheckBox lMerken = GUIFactory.getFieldCheckBox(iResources.getString("lindera.login.merken"), false, null);
	// Calls loginGUI with the current field values; the dialog closes only once a token has been
	// obtained.
	DanButton lAnmelden = GUIFactory.getButtonText(iResources.getString("lindera.login.anmelden"),
			pE -> loginGUI(lDialog, lLinderaUserName.getText(), lLinderaPassword.getPassword(), lMerken.isSelected()));
	DanButton lBeenden = GUIFactory.getButtonText(iResources.getString("lindera.login.beenden"), pE -> closeAndAbort(lDialog));

	DanMultilineTextField lBemerkung = GUIFactory.getFieldMultilineText(100, null, false);
	lBemerkung.setBorder(new BevelBorder(BevelBorder.LOWERED));
	lBemerkung.setText(iResources.getString("lindera.login.bemerkung"));

	// lShowBemerkung is always false here, so the remark is shown disabled.
	lBemerkung.setEnabled(lShowBemerkung);

	// Grid layout: username row, password row, the two buttons in columns 1 and 2, then the
	// checkbox and the remark, each spanning three columns, with the remark filling both
	// directions.
	int lY = 0;
	lContent.addToPanel(GUIFactory.getLabel(iResources.getString("lindera.login.username")), 0, lY, 1, DanPanel.NONE);
	lContent.addToPanel(lLinderaUserName, 1, lY, 2, DanPanel.HORIZONTAL);
	lY++;
	lContent.addToPanel(GUIFactory.getLabel(iResources.getString("lindera.login.password")), 0, lY, 1, DanPanel.NONE);
	lContent.addToPanel(lLinderaPassword, 1, lY, 2, DanPanel.HORIZONTAL);
	lY++;
	lContent.addToPanel(lAnmelden, 1, lY, 1, DanPanel.HORIZONTAL);
	lContent.addToPanel(lBeenden, 2, lY, 1, DanPanel.HORIZONTAL);
	lY++;
	lContent.addToPanel(lMerken, 0, lY, 3, DanPanel.HORIZONTAL);
	lY++;
	lContent.addToPanel(lBemerkung, 0, lY, 3, DanPanel.BOTH);
	lY++;
	lDialog.setSize(500, 250);
	lDialog.center();
	// Shows the dialog with the wait cursor turned off; iAbort is returned once setVisible
	// returns.
	WaitCursorUtil.deactivateCursor(() -> lDialog.setVisible(true));

	return iAbort;
}



/**
 * On failure, shows the error and leaves the dialog open so the user can retry. On success, it
 * stores the credentials encrypted if requested and closes the dialog, even if storing fails.
 */
private void loginGUI(DanDialog pDialog, String pUsername, char[] pPasswort, boolean pMerken)
{
	String lPassword = (pPasswort == null ? null : new String(pPasswort));
	try
	{
		login(pDialog, pUsername, lPassword);
	}
	catch (Exception pEx)
	{
		findAndShowErrorMessage(pEx, pDialog);
	}
	if (iLoginToken != null)
	{
		if (pMerken)
		{
			try
			{
				// Loads the existing LINDERA.* parameters so that stored entries are updated in
				// place rather than added again.
				ArrayList<SystemParameter> lAlteDaten = SystemParameter.queryParameterForCurrentMandUserWhichBeginWithForCache(
						iController.getDanConnection(), "LINDERA.");
				ArrayList<SystemParameter> lSaveList = new ArrayList<SystemParameter>();
				lSaveList.add(buildSaveElement(lAlteDaten, "LINDERA.USERNAME", pUsername));
				lSaveList.add(buildSaveElement(lAlteDaten, "LINDERA.PASSWORD", lPassword));
				TransactionHandler.save(lSaveList);
			}
			catch (Exception pEx)
			{
				findAndShowErrorMessage(pEx, pDialog);
			}
		}
		pDialog.closeDialog();
	}
}



/**
 * Reuses the parameter with this name if it exists, otherwise creates one for the current user,
 * and sets the value encrypted with iKeyForLindera.
 */
private SystemParameter buildSaveElement(ArrayList<SystemParameter> pOrgList, String pBezeichnung, String pNeueWert) throws Exception
{
	SystemParameter lParameter = SystemParameter.findParameterFromPreafixList(pOrgList, pBezeichnung);
	if (lParameter == null)
	{
		lParameter = SystemParameter.buildNewParameterForCurrentMandUser(pBezeichnung);
	}
	else
	{
		// Changes a clone, so the instance in the queried list keeps its old value.
		lParameter = (SystemParameter)lParameter.clone();
	}
	lParameter.setWert(DanAESHandler.getInstance().encrypt(DanAESHandler.iKeyForLindera, pNeueWert));
	return lParameter;
}



/**
 * Rejects only null input; empty strings are passed on. The token comes from the "token" field of
 * the session response, and callers detect failure by checking iLoginToken.
 */
private void login(DanDialog pDialog, String pUsername, String pPasswort) throws LinderaApiException, LinderaMissingLoginException
{
	if (pUsername == null)
	{
		throw new LinderaMissingLoginException(iResources.getString("lindera.login.username.keine"));
	}
	if (pPasswort == null)
	{
		throw new LinderaMissingLoginException(iResources.getString("lindera.login.password.keine"));
	}
	new DanProgressRunner(iController, pDialog.getWindow())
	{

		@Override
		public void construct() throws Exception
		{
			iLoginToken = (String)iApi.httpsRequestGetJson("session", "POST", null, this, null,
					buildSessionJson(pUsername, pPasswort)).get("token");
		}
	}.startProgress();

	if (iLoginToken == null)
	{
		return;
	}
}



/**
 * Null until sync has finished its recommendation step.
 */
public ArrayList<LinderaEmpfehlungsDaten> getEmpfehlungen()
{
	return iEmpfehlungen;
}




}
