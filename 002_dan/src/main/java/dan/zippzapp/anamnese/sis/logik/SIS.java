/*
 * Holds the field values of one SIS stand in memory. A saved stand's fields are queried once in
 * the constructor, and a new stand starts empty. Reads and writes find a field by its type plus
 * its other-risk, compared by id. setAnamneseFeldWert creates, updates or flags fields and records
 * them in iGeaendert, and getSaveBOList turns this state into the objects to save. Other methods
 * derive values from the fields: the care type from its stored tag, the text ranges of third-party
 * statements, the warning tooltip before closing, and whether a change needs a new sub-stand.
 */
package dan.zippzapp.anamnese.sis.logik;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.Anamnese;
import dan.stammdaten.businessObjects.Anamnese_Feld;
import dan.stammdaten.businessObjects.Anamnese_Ordnung;
import dan.stammdaten.businessObjects.Anamnese_Stand;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.AmpelForDatabase;
import dan.util.AnamneseTyp;
import dan.util.DanBit;
import dan.util.DanUtil;
import dan.util.Uhr;
import dan.util.bereiche.BereichHandler.Bereich;

import de.danprodukte.amboff.sis.SIS_RisikoBitValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Die Strukturierte Informationssammlung eines Stands: die Werte seiner Felder (Texte der Themenfelder, Kennzeichen der
 * Massnahmenplanung, Risikomatrix, bei sonstigen Risiken je Sonstiges_Risiko). Geaenderte Felder speichert getSaveBOList.
 */
public class SIS implements Anamnese {

	private final Anamnese_Stand iAnamneseStand;
	private final DanConnection iDanConnection;
	private final ArrayList<Anamnese_Feld> iFelder;
	/**
	 * Saved fields whose value or deletion flag changed since loading. New fields without an id
	 * are saved anyway, whether or not they are in here.
	 */
	private final HashSet<Anamnese_Feld> iGeaendert = new HashSet<>();

	public SIS(Anamnese_Stand pAnamneseStand, DanConnection pDanConnection) throws Exception {
		iAnamneseStand = pAnamneseStand;
		iDanConnection = pDanConnection;
		// A stand without an id has never been saved and so can have no fields in the database.
		iFelder = pAnamneseStand.getId() == null ? new ArrayList<>() : Anamnese_Feld.queryFelder(pDanConnection, pAnamneseStand);
	}

	public Anamnese_Stand getAnamneseStand() {
		return iAnamneseStand;
	}

	public Long getId() {
		return iAnamneseStand.getId();
	}

	public Bewohner getBewohner() {
		return iAnamneseStand.getBewohner();
	}

	@Override
	public AnamneseTyp getAnamneseTyp() {
		return AnamneseTyp.SIS;
	}

	private static boolean isGleichesRisiko(Sonstiges_Risiko pRisiko1, Sonstiges_Risiko pRisiko2) {
		// Risks match when both are null, or when both are non-null with equal ids, so two
		// different objects for the same risk find the same field.
		return pRisiko1 == null ? pRisiko2 == null : pRisiko2 != null && DanUtil.equals(pRisiko1.getId(), pRisiko2.getId());
	}

	/**
	 * Returns the first match. setAnamneseFeldWert adds a field only when none is found, so each
	 * type and risk pair has at most one field here.
	 */
	private Anamnese_Feld findFeld(AnamneseFeldTyp pTyp, Sonstiges_Risiko pRisiko) {
		for (Anamnese_Feld lFeld : iFelder) {
			if (pTyp.equals(lFeld.getFeldTyp()) && isGleichesRisiko(pRisiko, lFeld.getSonstigesRisiko())) {
				return lFeld;
			}
		}
		return null;
	}

	public Object getAnamneseFeldWert(AnamneseFeldTyp pTyp) {
		return getAnamneseFeldWert(pTyp, null);
	}

	/** Der Wert des Feldes (beim sonstigen Risiko: zum Risiko pRisiko), null ohne */
	public Object getAnamneseFeldWert(AnamneseFeldTyp pTyp, Sonstiges_Risiko pRisiko) {
		Anamnese_Feld lFeld = pTyp == null ? null : findFeld(pTyp, pRisiko);
		// A field flagged for deletion reads as absent, exactly as if it did not exist.
		return lFeld == null || lFeld.isShouldBeDeleted() ? null : lFeld.getWert();
	}

	public void setAnamneseFeldWert(AnamneseFeldTyp pTyp, Object pWert) {
		setAnamneseFeldWert(pTyp, pWert, null);
	}

	/** Setzt den Wert des Feldes; ohne Wert (null) wird das Feld entfernt */
	public void setAnamneseFeldWert(AnamneseFeldTyp pTyp, Object pWert, Sonstiges_Risiko pRisiko) {
		if (pTyp == null) {
			return;
		}
		Anamnese_Feld lFeld = findFeld(pTyp, pRisiko);
		// With no field and no value there is nothing to remove, so no empty field is created.
		if (lFeld == null) {
			if (pWert == null) {
				return;
			}
			lFeld = new Anamnese_Feld();
			lFeld.setValue(Anamnese_Feld.ANFE_PERSCLIENT_ID, getBewohner());
			lFeld.setValue(Anamnese_Feld.ANFE_ANST_ID, iAnamneseStand);
			lFeld.setValue(Anamnese_Feld.ANFE_FELD_TYP, pTyp);
			lFeld.setValue(Anamnese_Feld.ANFE_SORI_ID, pRisiko);
			iFelder.add(lFeld);
		}
		if (pWert == null) {
			// A field that was never saved is simply dropped from both collections. A saved field
			// is flagged instead, so that getSaveBOList carries it for deletion; it is flagged and
			// recorded only once.
			if (lFeld.getId() == null) {
				iFelder.remove(lFeld);
				iGeaendert.remove(lFeld);
			} else if (!lFeld.isShouldBeDeleted()) {
				lFeld.setShouldBeDeleted(true);
				iGeaendert.add(lFeld);
			}
			return;
		}
		// The comparison uses the string form from toWertString against the stored ANFE_WERT.
		// Setting stored "1" to "1" again therefore marks nothing. A flagged field is revived even
		// when its value is equal.
		if (lFeld.isShouldBeDeleted() || !DanUtil.equals(pTyp.toWertString(pWert), lFeld.getValue(Anamnese_Feld.ANFE_WERT))) {
			lFeld.setShouldBeDeleted(false);
			lFeld.setWert(pWert);
			iGeaendert.add(lFeld);
		}
	}

	/** Die sonstigen Risiken, zu denen die SIS Felder hat */
	public ArrayList<Sonstiges_Risiko> getSonstigeRisiken() {
		ArrayList<Sonstiges_Risiko> lRisiken = new ArrayList<>();
		for (Anamnese_Feld lFeld : iFelder) {
			Sonstiges_Risiko lRisiko = lFeld.getSonstigesRisiko();
			// Collects distinct risks by id in first-seen order and skips fields flagged for
			// deletion.
			if (lRisiko != null && !lFeld.isShouldBeDeleted() && lRisiken.stream().noneMatch(pRisiko -> isGleichesRisiko(pRisiko, lRisiko))) {
				lRisiken.add(lRisiko);
			}
		}
		return lRisiken;
	}

	public PflegeartTyp getPflegeartTyp() {
		Object lTag = getAnamneseFeldWert(AnamneseFeldTyp.SIS_PflegeartTyp);
		for (PflegeartTyp lTyp : PflegeartTyp.values()) {
			// A missing or unknown tag matches no constant, and the result is null.
			if (lTyp.getDatabaseTag().equals(lTag)) {
				return lTyp;
			}
		}
		return null;
	}

	public void setPflegeartTyp(PflegeartTyp pPflegeartTyp) {
		setAnamneseFeldWert(AnamneseFeldTyp.SIS_PflegeartTyp, pPflegeartTyp == null ? null : pPflegeartTyp.getDatabaseTag());
	}

	/** Die Bereiche des Textes, die Aussagen Dritter sind (gespeichert als "von-bis;von-bis") */
	public ArrayList<Bereich<Long>> getAussagenDritter(AnamneseFeldTyp pTyp) {
		ArrayList<Bereich<Long>> lBereiche = new ArrayList<>();
		// The value is cast to String, so the field must hold text. For example, "0-4;10-15" gives
		// the ranges 0..4 and 10..15. A part without "-" or with non-digits throws.
		String lWert = (String) getAnamneseFeldWert(pTyp);
		if (!DanUtil.isEmpty(lWert)) {
			for (String lBereich : lWert.split(";")) {
				String[] lVonBis = lBereich.split("-");
				lBereiche.add(new SISIndexBereich(Integer.parseInt(lVonBis[0]), Integer.parseInt(lVonBis[1])));
			}
		}
		return lBereiche;
	}

	/**
	 * Wurde der Stand von einem anderen Benutzer oder an einem anderen Tag erfasst? Dann ergibt eine Aenderung einen
	 * neuen Unterstand.
	 */
	public boolean isNotSameUserDate() throws Exception {
		// The user is compared by Handzeichen. A missing capture date counts as different, and the
		// date is compared without its time.
		return !DanUtil.equals(iAnamneseStand.getErfasstVon(), iDanConnection.getCurrentUser().getHandzeichen())
				|| iAnamneseStand.getErfasstAm() == null || !iAnamneseStand.getErfasstAm().equalsDatumOhneZeit(Uhr.getTime());
	}

	/**
	 * Was vor dem Abschliessen noch fehlt (als HTML, eine Zeile je Punkt): leere Themenfelder und Risiken, in deren
	 * Zeilen nicht angekreuzt ist, ob ein Risiko besteht und (bei ja) ob weiter eingeschaetzt werden muss. Null, wenn
	 * nichts fehlt.
	 */
	public String getSISWarnungsTooltip() {
		ArrayList<String> lFehlt = new ArrayList<>();
		// The Eingangsfrage and the six topic fields are checked, and each empty one adds one
		// line.
		for (AnamneseFeldTyp lTyp : new AnamneseFeldTyp[] { AnamneseFeldTyp.SIS_EINGANGSFRAGE, AnamneseFeldTyp.SIS_THEMENFELD_1,
				AnamneseFeldTyp.SIS_THEMENFELD_2, AnamneseFeldTyp.SIS_THEMENFELD_3, AnamneseFeldTyp.SIS_THEMENFELD_4,
				AnamneseFeldTyp.SIS_THEMENFELD_5, AnamneseFeldTyp.SIS_THEMENFELD_6 }) {
			if (DanUtil.isEmpty((String) getAnamneseFeldWert(lTyp))) {
				lFehlt.add(lTyp.toDisplayString(getPflegeartTyp()) + " ist nicht ausgefüllt.");
			}
		}
		List<ArrayList<AnamneseFeldTyp>> lRisiken = List.of(AnamneseFeldTyp.getSISV1Dekubitus(), AnamneseFeldTyp.getSISV1Sturz(),
				AnamneseFeldTyp.getSISV1Inkontinenz(), AnamneseFeldTyp.getSISV1Schmerz(), AnamneseFeldTyp.getSISV1Ernaehrung());
		for (ArrayList<AnamneseFeldTyp> lRisiko : lRisiken) {
			for (AnamneseFeldTyp lZeile : lRisiko) {
				// Only the first unanswered row of each risk is reported, because the break keeps
				// it to one line per risk; the row appears through its toString.
				if (!isZeileBeantwortet((DanBit) getAnamneseFeldWert(lZeile))) {
					lFehlt.add("Risikomatrix: " + lZeile + " ist nicht vollständig angekreuzt.");
					break;
				}
			}
		}
		return lFehlt.isEmpty() ? null : "<html>" + String.join("<br>", lFehlt) + "</html>";
	}

	/**
	 * A row is answered if NEIN is set, or if JA is set together with either assessment bit. JA
	 * alone is unanswered, JA plus EINSCHAETZUNG_NEIN is answered, and null is unanswered.
	 */
	private static boolean isZeileBeantwortet(DanBit pBits) {
		if (pBits == null) {
			return false;
		}
		if (pBits.getBit(SIS_RisikoBitValue.RISIKO_NEIN.getNrBit())) {
			return true;
		}
		return pBits.getBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit())
				&& (pBits.getBit(SIS_RisikoBitValue.EINSCHAETZUNG_JA.getNrBit()) || pBits.getBit(SIS_RisikoBitValue.EINSCHAETZUNG_NEIN.getNrBit()));
	}

	/** Schliesst den (gespeicherten) Stand ab: Ampel rot */
	public void schliesseStandAb(DanConnection pDanConnection) throws Exception {
		// Only the traffic light is set, and only the stand is saved, without its fields. A null
		// connection falls back to the one from BusinessObjectUtil.
		iAnamneseStand.setValue(Anamnese_Stand.ANST_AMPEL, AmpelForDatabase.RED);
		ArrayList<BusinessObject> lListe = new ArrayList<>();
		lListe.add(iAnamneseStand);
		TransactionHandler.save(pDanConnection == null ? BusinessObjectUtil.getDanConnection() : pDanConnection, lListe, null);
	}

	/**
	 * Was zu speichern ist: ein neuer Stand (mit seinem Eintrag in der Anamnese-Ordnung) vor seinen Feldern, sonst der
	 * Stand, wenn er geaendert ist, und die geaenderten, neuen und zu loeschenden Felder.
	 */
	public ArrayList<BusinessObject> getSaveBOList(DanConnection pDanConnection) throws Exception {
		ArrayList<BusinessObject> lListe = new ArrayList<>();
		// A new stand goes first, then its ordering entry (resident, type SIS, current time), then
		// all its fields, so the stand comes before the fields that refer to it. An existing stand
		// is listed only if it changed, and a field only if it is new or recorded in iGeaendert.
		if (iAnamneseStand.getId() == null) {
			lListe.add(iAnamneseStand);
			Anamnese_Ordnung lOrdnung = new Anamnese_Ordnung();
			lOrdnung.setValue(Anamnese_Ordnung.ANOR_PERSCLIENT_ID, getBewohner());
			lOrdnung.setValue(Anamnese_Ordnung.ANOR_ANAMNESE_TYP, AnamneseTyp.SIS);
			lOrdnung.setValue(Anamnese_Ordnung.ANOR_ERFASST_AM, Uhr.getTime());
			lListe.add(lOrdnung);
			lListe.addAll(iFelder);
		} else {
			if (iAnamneseStand.isValueChanged()) {
				lListe.add(iAnamneseStand);
			}
			for (Anamnese_Feld lFeld : iFelder) {
				if (lFeld.getId() == null || iGeaendert.contains(lFeld)) {
					lListe.add(lFeld);
				}
			}
		}
		return lListe;
	}
}
