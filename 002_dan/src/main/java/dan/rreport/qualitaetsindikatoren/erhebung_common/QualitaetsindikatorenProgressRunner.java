/*
 * Runs as a cancellable progress job that collects the business objects to save for a QI survey
 * state, and stores the list with setReturn. The previous state is the survey itself when it is
 * already stored, and its predecessor when it is new. Taking over the current documentation first
 * checks that this is allowed, then lets the version's factory build all variables. Old variables
 * are then sorted by release: for a stored state, those of residents without a release are marked
 * for deletion; for a new state, those of released residents are copied. Without a takeover, a new
 * state gets copies of all of its predecessor's variables.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_common;

import dan.controlling.basic.BasicController;
import dan.database.DanConnection;
import dan.exceptionHandling.DanValidationException;
import dan.gui.progressbar.DanProgressRunner;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern.AktionBeimSpeichern;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIVariablenFactory;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Ermittelt beim Speichern eines Stands die zu speichernden Variablen: mit Uebernahme der aktuellen Dokumentation erzeugt
 * die Factory der Version sie neu (die bisherigen werden geloescht, die freigegebener Bewohner bleiben); ohne Uebernahme
 * erhaelt ein neuer Unterstand die Variablen des korrigierten Stands. Ergebnis (getReturn): die Liste oder die Exception.
 */
public class QualitaetsindikatorenProgressRunner extends DanProgressRunner {

	private final QIErhebung iErhebung;
	private final AktionBeimSpeichern iAktion;

	public QualitaetsindikatorenProgressRunner(BasicController pController, Window pOwner, QIErhebung pErhebung, AktionBeimSpeichern pAktion) {
		super(pController, pOwner);
		iErhebung = pErhebung;
		iAktion = pAktion;
		setCanBeCancelled(true);
	}

	@Override
	public void construct() throws Exception {
		DanConnection lConnection = iController.getDanConnection();
		ArrayList<BusinessObject> lReturn = new ArrayList<>();
		// For a new state this may be null when there is no predecessor. For a stored state the
		// survey replaces its own variables.
		QIErhebung lBisher = iErhebung.isNew() ? iErhebung.getVorgaenger() : iErhebung;
		if (AktionBeimSpeichern.AktuelleDokumentationUebernehmen.equals(iAktion)) {
			// A non-null message means the takeover is refused; it is thrown as a validation error
			// before anything is built.
			String lMeldung = iErhebung.isAktuelleDokumentationUebernehmenErlaubt(true, lConnection);
			if (lMeldung != null) {
				throw new DanValidationException(lMeldung);
			}
			// The factory class comes from the survey's version and is created by reflection
			// through its no-arg constructor; this runner is passed on to it.
			lReturn.addAll(((QIVariablenFactory) iErhebung.getVersion().getQIFactory().getConstructor().newInstance()).erzeugeAlleVariablen(iErhebung, null, this,
					lConnection));
			if (lBisher != null) {
				// These are the residents whose FREIGABE variable has TRUE as its automatic value;
				// their old data are kept.
				HashSet<Bewohner> lFreigegeben = new HashSet<>();
				ArrayList<QIVariable> lVariablen = lBisher.queryVariablen(null, lConnection);
				for (QIVariable lVariable : lVariablen) {
					if (QIFeldTyp_MetaData.FREIGABE.equals(lVariable.getFeldTyp()) && Boolean.TRUE.equals(lVariable.getWertAuto())) {
						lFreigegeben.add(lVariable.getBewohner());
					}
				}
				// The auto-survey meta data join the list, so the same keep, delete or copy rule
				// applies to them.
				for (List<QIVariable> lMetaDaten : lBisher.queryMetaDataAutoErhebung(lConnection).values()) {
					lVariablen.addAll(lMetaDaten);
				}
				for (QIVariable lVariable : lVariablen) {
					// A variable without a resident never counts as kept.
					boolean lBleibt = lVariable.getBewohner() != null && lFreigegeben.contains(lVariable.getBewohner());
					// Example: resident A is released and B is not. For a stored state, B's
					// variables are marked for deletion and returned while A's stay untouched. For
					// a new state, only A's variables are copied.
					if (lBisher == iErhebung && !lBleibt) {
						lVariable.setShouldBeDeleted(true);
						lReturn.add(lVariable);
					} else if (lBisher != iErhebung && lBleibt) {
						lReturn.add(kopie(lVariable));
					}
				}
				// Start register meta data are copied only into a new state; a stored state keeps
				// its own.
				if (lBisher != iErhebung) {
					kopiereStartRegister(lBisher, lReturn, lConnection);
				}
			}
		} else if (AktionBeimSpeichern.NichtAktuelleDokumentationUebernehmen.equals(iAktion)) {
			// A stored state without a takeover yields an empty list.
			if (iErhebung.isNew() && lBisher != null) {
				for (QIVariable lVariable : lBisher.queryVariablen(null, lConnection)) {
					lReturn.add(kopie(lVariable));
				}
				for (List<QIVariable> lMetaDaten : lBisher.queryMetaDataAutoErhebung(lConnection).values()) {
					for (QIVariable lVariable : lMetaDaten) {
						lReturn.add(kopie(lVariable));
					}
				}
				kopiereStartRegister(lBisher, lReturn, lConnection);
			}
		} else {
			// Any other action, including null, is rejected here.
			throw new IllegalStateException("Aktion beim Speichern: " + iAktion);
		}
		setReturn(lReturn);
	}

	/**
	 * Adds a copy of every start register meta data variable of the previous state.
	 */
	private void kopiereStartRegister(QIErhebung pBisher, ArrayList<BusinessObject> pReturn, DanConnection pDanConnection) throws Exception {
		for (List<QIVariable> lMetaDaten : pBisher.queryMetaDatenStartRegister(pDanConnection).values()) {
			for (QIVariable lVariable : lMetaDaten) {
				pReturn.add(kopie(lVariable));
			}
		}
	}

	/** Die Variable als neue Variable dieses Stands */
	private QIVariable kopie(QIVariable pVariable) {
		// With the id cleared and the survey reference set to this runner's survey, the clone
		// belongs to the state being saved.
		QIVariable lKopie = (QIVariable) pVariable.clone();
		lKopie.setId(null);
		lKopie.setValue(QIVariable.QVAR_QERH_ID, iErhebung);
		return lKopie;
	}
}
