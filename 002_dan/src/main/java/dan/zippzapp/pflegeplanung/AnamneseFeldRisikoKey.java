/*
 * Map key for one checkbox of the SIS matrix: owning object, field type and, for other risks, the
 * risk id. Equality and hash code use the owner's identity, so keys of different panels never
 * match, even for the same field.
 */
package dan.zippzapp.pflegeplanung;

import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.util.DanBit;

import java.util.Objects;

/** Schluessel eines Kaestchens der SIS-Matrix eines Panels: Feldtyp und (bei sonstigen Risiken) das Risiko. */
public class AnamneseFeldRisikoKey {

	private final Object iBesitzer;
	private final AnamneseFeldTyp iFeldTyp;
	private final Sonstiges_Risiko iSonstigesRisiko;

	public AnamneseFeldRisikoKey(Object pBesitzer, AnamneseFeldTyp pFeldTyp, Sonstiges_Risiko pSonstigesRisiko) {
		iBesitzer = pBesitzer;
		iFeldTyp = pFeldTyp;
		iSonstigesRisiko = pSonstigesRisiko;
	}

	public AnamneseFeldTyp getFeldTyp() {
		return iFeldTyp;
	}

	public Sonstiges_Risiko getSonstigesRisiko() {
		return iSonstigesRisiko;
	}

	/** Die verknuepften Assessments: die des sonstigen Risikos, sonst die des Feldes */
	public DanBit getAssessmentBit() {
		return iSonstigesRisiko != null ? iSonstigesRisiko.getAssessmentBit() : iFeldTyp.getAssessmentBit();
	}

	private Long getRisikoId() {
		return iSonstigesRisiko == null ? null : iSonstigesRisiko.getId();
	}

	@Override
	public boolean equals(Object pObject) {
		if (!(pObject instanceof AnamneseFeldRisikoKey)) {
			return false;
		}
		AnamneseFeldRisikoKey lKey = (AnamneseFeldRisikoKey) pObject;
		// Risks compare by id, not by object, so two separately loaded Sonstiges_Risiko with the
		// same id give equal keys. Two keys without a risk match when owner and field type match.
		return iBesitzer == lKey.iBesitzer && iFeldTyp == lKey.iFeldTyp && Objects.equals(getRisikoId(), lKey.getRisikoId());
	}

	@Override
	public int hashCode() {
		// Uses the owner's identity hash to stay consistent with the == comparison in equals.
		return Objects.hash(System.identityHashCode(iBesitzer), iFeldTyp, getRisikoId());
	}
}
