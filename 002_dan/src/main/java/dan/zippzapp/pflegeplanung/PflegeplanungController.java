/*
 * Controller of the care-planning screen. It builds the model and a PflegeplanungMassnahmePanel,
 * tracks the measure being edited and serves the resident's latest assessments to the panel.
 * Assessments load lazily and are cached per resident id. Each assessment can be copied into the
 * edited measure once; iUebernommen records this until setMassnahme selects another measure. If
 * setBewohner is called before the model is built, the model holds only that resident and
 * navigation is off.
 */
package dan.zippzapp.pflegeplanung;

import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Anamnese;
import dan.stammdaten.businessObjects.Anamnese_Ordnung;
import dan.stammdaten.businessObjects.Anamnese_Stand;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerMangelernaehrungAssessment;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.DekubitusRisiko;
import dan.stammdaten.businessObjects.Kontinenz;
import dan.stammdaten.businessObjects.KontrakturAnamnese;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.MundgesundheitAssessment;
import dan.stammdaten.businessObjects.Schmerz;
import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.SturzScreening;
import dan.stammdaten.businessObjects.SturzprotokollRisiko;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.util.AnamneseTyp;
import dan.util.MassnahmeArt;
import dan.zippzapp.pflegedok.PflegeDokModel;
import dan.zippzapp.signale.SignaleController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ResourceBundle;

/**
 * Maske "Pflegeplanung": die laufenden Massnahmen eines Bewohners und ihre Felder der SIS (Themenfelder, Risikomatrix).
 * Die Ergebnisse seiner Assessments koennen in die bearbeitete Massnahme uebernommen werden (je Assessment einmal je
 * Massnahme). Aus der SIS gestartet (setBewohner) zeigt sie nur diesen Bewohner.
 */
public class PflegeplanungController extends SignaleController {

	/**
	 * Set by setBewohner; when non-null it fixes model, navigation and frame title to this
	 * resident.
	 */
	private Bewohner iNurBewohner;
	private Massnahme iMassnahme;
	/**
	 * Keys of the assessments already copied into the current measure, for example "Schmerz".
	 */
	private final HashSet<String> iUebernommen = new HashSet<>();
	/**
	 * Loaded assessments under the same keys. A stored null means the lookup ran and found
	 * nothing, and it is not queried again.
	 */
	private final HashMap<String, Object> iAssessments = new HashMap<>();
	/**
	 * Resident id the cache belongs to; a different current resident empties the cache.
	 */
	private Long iAssessmentsBewohnerId;

	public PflegeplanungController() {
		super(getResources());
		setBasicRecht(StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_PFLEGEPLANUNG_KOMPLETT);
	}

	public static ResourceBundle getResources() {
		return DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.pflegeplanung");
	}

	/** Nur dieser Bewohner (ohne Navigation) */
	public void setBewohner(Bewohner pBewohner) {
		// hasNavigation, buildModel and buildFrameTitle read this field when they run, so it must
		// be set before the controller calls them.
		iNurBewohner = pBewohner;
	}

	@Override
	public boolean hasNavigation() {
		return iNurBewohner == null;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		if (iNurBewohner == null) {
			return new PflegeDokModel(this, resources);
		}
		// Single-row model: queryData returns just the fixed resident and selects index 0.
		return new BasicModel(this, resources) {
			@Override
			public ArrayList queryData() {
				ArrayList<Bewohner> lListe = new ArrayList<>();
				lListe.add(iNurBewohner);
				setCurrentBusinessObjectIndex(0);
				return lListe;
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return new PflegeplanungMassnahmePanel(this, resources);
	}

	@Override
	protected String buildFrameTitle() {
		return "Pflegeplanung" + (iNurBewohner == null ? "" : ": " + iNurBewohner);
	}


	private PflegeplanungMassnahmePanel getMassnahmePanel() {
		// buildPanel creates a PflegeplanungMassnahmePanel, which is what makes this cast hold.
		return (PflegeplanungMassnahmePanel) getBasicPanel();
	}

	public Bewohner getBewohner() {
		return (Bewohner) getCurrentBusinessObject();
	}

	/** Die bearbeitete Massnahme (neu oder gespeichert), null ohne */
	public Massnahme getMassnahme() {
		return iMassnahme;
	}

	/** Bearbeitet die Massnahme (null: keine); uebernommen ist fuer sie noch nichts */
	void setMassnahme(Massnahme pMassnahme) {
		iMassnahme = pMassnahme;
		iUebernommen.clear();
	}

	public MassnahmeArt getMassnahmeArt() {
		return iMassnahme == null ? null : iMassnahme.getMassnahmenArt();
	}

	/** Die Form der letzten Anamnese des Bewohners (SIS oder frei), null ohne */
	public AnamneseTyp getAnamneseTyp() {
		try {
			// Returns null without a resident; a failed lookup shows its error and also returns
			// null.
			return getBewohner() == null ? null : Anamnese_Ordnung.getLastAnamneseTyp(getBewohner());
		} catch (Exception pEx) {
			findAndShowErrorMessage(pEx);
			return null;
		}
	}

	/** Die SIS des neuesten Stands des Bewohners, null ohne */
	public Anamnese getLetzteAnamnese() throws Exception {
		if (getBewohner() == null) {
			return null;
		}
		ArrayList<Anamnese_Stand> lStaende = Anamnese_Stand.queryAnamneseStaende(getBewohner(), AnamneseTyp.SIS);
		// Treats the last element of the state list as the newest; an empty list gives null.
		return lStaende.isEmpty() ? null : lStaende.get(lStaende.size() - 1).getSIS(getDanConnection());
	}

	/** Neue Massnahme nach der SIS, die Felder pFelder (beim sonstigen Risiko: zu pRisiko) aus der SIS uebernommen */
	public void neueMassnahmeAusSIS(ArrayList<AnamneseFeldTyp> pFelder, Sonstiges_Risiko pRisiko) throws Exception {
		// Creates the new measure first, so the matrix copy applies to it; the SIS is read afresh
		// on each call.
		getMassnahmePanel().neueMassnahme();
		getMassnahmePanel().getMatrix().setSISUebernahme(pFelder, pRisiko, getLetzteAnamnese(), false);
	}

	/** Das jeweils neueste Assessment des Bewohners (einmal je Bewohner gelesen) */
	private Object getAssessment(String pArt) {
		Bewohner lBewohner = getBewohner();
		if (lBewohner == null) {
			return null;
		}
		// Compares ids, not objects, so reloading the same resident keeps the cache.
		if (!lBewohner.getId().equals(iAssessmentsBewohnerId)) {
			iAssessments.clear();
			iAssessmentsBewohnerId = lBewohner.getId();
		}
		// Checks containsKey rather than null, so an assessment known to be missing is not looked
		// up again.
		if (!iAssessments.containsKey(pArt)) {
			try {
				switch (pArt) {
					case "Kontraktur":
						iAssessments.put(pArt, KontrakturAnamnese.getLetzteStandTransparanz(lBewohner, getDanConnection()));
						break;
					case "Mangelernährung":
						iAssessments.put(pArt, BewohnerMangelernaehrungAssessment.getLetztePlausibilitaet(lBewohner, getDanConnection()));
						break;
					case "Kontinenz":
						iAssessments.put(pArt, Kontinenz.getLetzteTransparanz(lBewohner));
						break;
					case "Dekubitus":
						iAssessments.put(pArt, DekubitusRisiko.getLastStandPlausibilitaet(lBewohner));
						break;
					case "Sturz":
						iAssessments.put(pArt, SturzprotokollRisiko.getLastSturzprotokollRisikoPlausibilitaet(lBewohner, getDanConnection()));
						break;
					case "Sturzscreening":
						iAssessments.put(pArt, SturzScreening.getLetzteStand(lBewohner, getDanConnection()));
						break;
					case "Schmerz":
						iAssessments.put(pArt, Schmerz.querySchmerzen(lBewohner, getDanConnection()));
						break;
					// Every key not listed above, including "Mundgesundheit", loads the
					// oral-health assessment.
					default:
						iAssessments.put(pArt, MundgesundheitAssessment.getLetztePlausibilitaet(lBewohner, getDanConnection()));
						break;
				}
			} catch (Exception pEx) {
				// Nothing is cached on error, so the next call queries again after the message.
				findAndShowErrorMessage(pEx);
				return null;
			}
		}
		return iAssessments.get(pArt);
	}

	public KontrakturAnamnese getAssessmentKontraktur() {
		return (KontrakturAnamnese) getAssessment("Kontraktur");
	}

	public BewohnerMangelernaehrungAssessment getAssessmentMangelernaehrung() {
		return (BewohnerMangelernaehrungAssessment) getAssessment("Mangelernährung");
	}

	public Kontinenz getAssessmentKontinenz() {
		return (Kontinenz) getAssessment("Kontinenz");
	}

	public BusinessObject getAssessmentDekubitus() {
		return (BusinessObject) getAssessment("Dekubitus");
	}

	public SturzprotokollRisiko getAssessmentSturz() {
		return (SturzprotokollRisiko) getAssessment("Sturz");
	}

	public SturzScreening getSturzScreening() {
		return (SturzScreening) getAssessment("Sturzscreening");
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Schmerz> getSchmerzList() {
		// Unchecked cast: the "Schmerz" entry holds the list from querySchmerzen.
		return (ArrayList<Schmerz>) getAssessment("Schmerz");
	}

	public MundgesundheitAssessment getAssessmentMundgesundheit() {
		return (MundgesundheitAssessment) getAssessment("Mundgesundheit");
	}

	/** Kann das Assessment pArt (vorhanden: pVorhanden) in die bearbeitete Massnahme uebernommen werden? */
	private boolean isUebernahmeEnabled(String pArt, boolean pVorhanden, boolean pModifyRight) {
		// For example, after "Schmerz" has been copied once, isSchmerzEnabled stays false until
		// setMassnahme clears the record.
		return pModifyRight && pVorhanden && iMassnahme != null && !iUebernommen.contains(pArt);
	}

	public boolean isMangelernaehrungEnabled(boolean pModifyRight) {
		return isUebernahmeEnabled("Mangelernährung", getAssessmentMangelernaehrung() != null, pModifyRight);
	}

	public boolean isMangelernaehrungVisible(BewohnerMangelernaehrungAssessment pAssessment) {
		return pAssessment != null;
	}

	public boolean isKontinenzEnabled(boolean pModifyRight) {
		return isUebernahmeEnabled("Kontinenz", getAssessmentKontinenz() != null, pModifyRight);
	}

	/** Bei Massnahmen der Miktion und Inkontinenzversorgung, wenn es eine Kontinenz-Einschaetzung gibt */
	public boolean isKontinenzVisible(MassnahmeArt pArt) {
		return (MassnahmeArt.MIKTION.equals(pArt) || MassnahmeArt.INKONTINENZVERSORGUNG.equals(pArt)) && getAssessmentKontinenz() != null;
	}

	public boolean isSturzEnabled(boolean pModifyRight) {
		// Either the fall protocol or the fall screening is enough; both share the single "Sturz"
		// copy.
		return isUebernahmeEnabled("Sturz", getAssessmentSturz() != null || getSturzScreening() != null, pModifyRight);
	}

	public boolean isSturzVisible(SturzprotokollRisiko pAssessment, SturzScreening pScreening) {
		return pAssessment != null || pScreening != null;
	}

	public boolean isDekubitusrisikoEnabled(boolean pModifyRight) {
		return isUebernahmeEnabled("Dekubitus", getAssessmentDekubitus() != null, pModifyRight);
	}

	public boolean isDekubitusrisikoVisible(BusinessObject pAssessment) {
		return pAssessment != null;
	}

	public boolean isKontrakturEnabled(boolean pModifyRight) {
		return isUebernahmeEnabled("Kontraktur", getAssessmentKontraktur() != null, pModifyRight);
	}

	public boolean isKontrakturVisible(MassnahmeArt pArt, KontrakturAnamnese pAssessment) {
		return pAssessment != null;
	}

	public boolean isSchmerzEnabled(boolean pModifyRight) {
		// The pain list must be non-empty; the second getSchmerzList call is served from the
		// cache.
		return isUebernahmeEnabled("Schmerz", getSchmerzList() != null && !getSchmerzList().isEmpty(), pModifyRight);
	}

	/** Bei Schmerzmassnahmen */
	public boolean isSchmerzVisible(MassnahmeArt pArt) {
		return MassnahmeArt.SCHMERZ.equals(pArt) || MassnahmeArt.T_SCHMERZ.equals(pArt);
	}

	public boolean isMundgesundheitEnabled(boolean pModifyRight) {
		return isUebernahmeEnabled("Mundgesundheit", getAssessmentMundgesundheit() != null, pModifyRight);
	}

	public boolean isMundgesundheitVisible(MassnahmeArt pArt, MundgesundheitAssessment pAssessment) {
		return pAssessment != null;
	}

	/** Haengt pText (das Ergebnis des Assessments pArt) an den Text der bearbeiteten Massnahme an */
	public void uebernehmeInMassnahme(String pArt, String pText) {
		getMassnahmePanel().haengeAnText(pText);
		// Recorded after appending, which turns the matching ...Enabled method false for this
		// measure.
		iUebernommen.add(pArt);
	}

	/** Setzt die Ueberschrift der Massnahme nach den angekreuzten Themenfeldern der SIS */
	public void automaticChangeMassnahmeNameCaption(Massnahme pMassnahme) {
		// Delegates to the panel, which derives the caption from its own current state.
		getMassnahmePanel().updateCaption();
	}
}
