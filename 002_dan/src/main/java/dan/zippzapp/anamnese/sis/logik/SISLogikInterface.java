/*
 * The contract between the parts of the SIS screen and its logic. Because it extends
 * ActionListener, a part reports a change by calling actionPerformed, as the service-complex
 * dialog does with a null event. It pairs actions with queries: navigation and save actions each
 * have an isXxxButtonEnabled, and dialog openers take a topic field or risk rows with an optional
 * other risk. Panels register through addPanelDataListener. The remaining methods provide the
 * texts, the other risks, the care type, and the data the checkboxes and dialogs need.
 */
package dan.zippzapp.anamnese.sis.logik;

import dan.framework.WBNewFrameworkBasicPanelBridge;
import dan.gui.DanTextPaneSpellCheck;
import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.SIS_SonstigesRisikoAssessmentBitValue;
import dan.util.TerminTyp;
import dan.zippzapp.anamnese.sis.gui.SISThemenfeldPanel;

import de.danprodukte.amboff.sis.SIS_RisikoBitValue;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;

/** Die Logik der SIS-Maske, wie ihre Teile sie sehen: Zustand der Schaltflaechen, Aktionen und Daten (jede Aenderung: actionPerformed). */
public interface SISLogikInterface extends ActionListener {

	void doNeu();

	/**
	 * Callers read the enabled state after this call. The Maßnahmenplan handler treats a save
	 * button that is still enabled after doSpeichern as a failed save and stops there.
	 */
	void doSpeichern();

	void doAbbrechen();

	void doDrucken();

	void doErster();

	void doVorheriger();

	void doNaechster();

	void doLetzter();

	boolean isNeuButtonEnabled();

	boolean isSpeichernButtonEnabled();

	boolean isAbbrechenButtonEnabled();

	boolean isDruckenButtonEnabled();

	boolean isErsterButtonEnabled();

	boolean isVorherigerButtonEnabled();

	boolean isNaechsterButtonEnabled();

	boolean isLetzterButtonEnabled();

	void doMedizinischeDaten();

	String getStandLabel();

	void addPanelDataListener(SISPanelDataListener pDataListener);

	void fireUpdatePanel();

	String[] getSisGespraechsarten();

	void openLeitfragenDialog(SISThemenfeldPanel pSisThemenfeldPanel, DanTextPaneSpellCheck pSourceTextPane);

	void openMassnahmenplanung(AnamneseFeldTyp pAnamneseFeldTyp);

	/**
	 * This overload takes risk-row fields and an optional other risk, the same pair the
	 * Maßnahmenplan handler passes on to the care planning.
	 */
	void openMassnahmenplanung(ArrayList<AnamneseFeldTyp> pFelderList, Sonstiges_Risiko pRisiko);

	void openLinderaSisText(SISThemenfeldPanel pSisThemenfeldPanel, DanTextPaneSpellCheck pSourceTextPane);

	void openENPDiagnosen(SISThemenfeldPanel pSisThemenfeldPanel);

	String getTextPreviousVersion(AnamneseFeldTyp pThemenfeld);

	/**
	 * Dialogs build their titles from this lookup by key, for example
	 * sis.button.notwendige.leistungskomplexe.
	 */
	String getResourceText(String pString);

	/**
	 * Dialogs hand caught exceptions to this method instead of propagating them, and the dialog
	 * stays open.
	 */
	void findAndShowErrorMessage(Exception pEx);

	boolean isTerminButtonEnabled();

	void openTerminSetzten(TerminTyp pTerminTyp);

	String getTerminButtonText(TerminTyp pTerminTyp);

	void openAssessment(SIS_SonstigesRisikoAssessmentBitValue pAssessment, ArrayList<AnamneseFeldTyp> pRisikoFelder, Sonstiges_Risiko pSonstiges_Risiko);

	ArrayList<Sonstiges_Risiko> getSonstigeRisiken();

	void doInfo(AnamneseFeldTyp pThemenfeld);

	void doZusatzButton(AnamneseFeldTyp pThemenfeld);

	boolean isEditEnabled();

	boolean isUebernahmeVisible();

	boolean isGrundbotschaftVisible();

	boolean isENPVisible(AnamneseFeldTyp pThemenfeld);

	boolean isENPEnabled(AnamneseFeldTyp pThemenfeld);

	boolean isMassnahmenplanungEnabled();

	boolean isZusatzButtonVisible(AnamneseFeldTyp pThemenfeld);

	String getSISWarnungsTooltip();

	void doAmpel();

	boolean isAmpelButtonEnabled();

	boolean isAmpelButtonActivated();

	Long getAmpelStatus();

	boolean isVorbelegung();

	boolean isAssessmentVisible(SIS_SonstigesRisikoAssessmentBitValue pAssessment);

	boolean isAssessmentButtonEnabled(SIS_SonstigesRisikoAssessmentBitValue pAssessment);

	boolean isAmbulantOnlyAbrechnung();

	boolean isNotwendigeLeistungenNewEnabled();

	boolean isNotwendigeLeistungenDeleteEnabled();

	boolean isNotwendigeLeistungButtonVisible(AnamneseFeldTyp pThemenfeld);

	/**
	 * The panel returned here is the one the service-complex dialog shows and later passes back to
	 * validateNotwendigeLeistungenPanel.
	 */
	WBNewFrameworkBasicPanelBridge getNotwendigeLeistungPanel(AnamneseFeldTyp pThemenfeld);

	/**
	 * Throwing signals invalid content. The dialog then shows the error and does not close or send
	 * the change signal.
	 */
	void validateNotwendigeLeistungenPanel(WBNewFrameworkBasicPanelBridge pBridge) throws Exception;

	/**
	 * SISMassnahmenCheckbox asks this first; while it returns false, no box reports missing
	 * planning.
	 */
	boolean isUmsetzungspruefungActive();

	/**
	 * Receives the box's field, the other risk from its combo or null, and the risk bit or null
	 * for a topic-field marker.
	 */
	boolean isMassnahmenplanungNotThere(AnamneseFeldTyp pFeldTyp, Sonstiges_Risiko pRisiko, SIS_RisikoBitValue pRisikoBitValue);

	boolean isMedizinischeDatenButtonEnabled();

	Icon getAssessmentIconForButton(SIS_SonstigesRisikoAssessmentBitValue pAssessment, ArrayList<AnamneseFeldTyp> pRisikoFelder, Sonstiges_Risiko pRisiko);

	void openNBA(AnamneseFeldTyp pThemenfeld);

	boolean isSchaltflaecheMassnahmenplanungZuRisikenAusblenden();

	boolean isSchaltflaecheTerminZuRisikenAusblenden();

	/**
	 * Dialog titles pass this to toDisplayString, so the displayed name of a topic field depends
	 * on the care type.
	 */
	PflegeartTyp getPflegeartTyp();
}
