package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.DeleteDefinition;
import dan.database.QueryDefinition;
import dan.database.implementation.Validation;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanDate;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.MassnahmenTerminTyp;
import dan.util.Schichten;
import dan.util.TBedarfsmassnahme;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;

public class MassnahmenDurchfuehrung extends BusinessObject implements StornierbarExtraText, Schichten,
        BewohnerAbhaengig, TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface, TransparanzSchaltflaeche {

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
}
