package dan.zippzapp.pflegedok;

import dan.database.DanConnection;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.util.DanDate;
import dan.util.DanIcon;
import dan.util.DanTime;
import dan.util.DurchfuehrungIcon;
import dan.util.DurchfuehrungsStatus;

/**
 * Die Anzeigewerte einer Durchfuehrung fuer Journal und Touch: Tag und Uhrzeit (erledigt oder
 * geplant), Problemnummer, Massnahmentext und Erledigt-Icon.
 */
public class WBDurchfuehrungValueFactory {

	/** Der Zeitpunkt der Durchfuehrung: erledigt am/um, sonst die geplante Schichtzeit */
	private DanDate getZeitpunkt(MassnahmenDurchfuehrung pDurchf) {
		// The completion time is used only when the status is ERLEDIGT and that time is set.
		// Otherwise the shift time is used, then the planned time.
		if (DurchfuehrungsStatus.ERLEDIGT.equals(pDurchf.getStatus()) && pDurchf.getErledigtAmUm() != null) {
			return pDurchf.getErledigtAmUm();
		}
		return pDurchf.getSchichtTime() != null ? pDurchf.getSchichtTime() : pDurchf.getGeplantAmUm();
	}

	/** Der Tag der Durchfuehrung (ohne Uhrzeit), null ohne Zeitpunkt */
	public Object getDatum(MassnahmenDurchfuehrung pDurchf) {
		DanDate lZeit = getZeitpunkt(pDurchf);
		return lZeit == null ? null : lZeit.getDatumOhneZeit();
	}

	/** Die Uhrzeit (DanTime); Dauer- und Bedarfsmassnahmen ohne Zeit als Text */
	public Object getUhrzeitTouch(MassnahmenDurchfuehrung pDurchf) {
		// Checked before the time, so a continuous measure shows this text even if it has a time.
		if (pDurchf.isDauermassnahme()) {
			return "Dauermaßnahme";
		}
		DanDate lZeit = getZeitpunkt(pDurchf);
		// The return type varies: a DanTime when a time exists, otherwise the as-needed text.
		return lZeit == null ? "bei Bedarf" : DanTime.get(lZeit);
	}

	public Object getProblemNr(MassnahmenDurchfuehrung pDurchf) {
		if (pDurchf.getMassnahme() == null || pDurchf.getMassnahme().getProblemNummer() == null) {
			// Returns an empty string rather than null, so the cell shows as blank.
			return "";
		}
		return pDurchf.getMassnahme().getProblemNummer();
	}

	/** Der Text der Massnahme; ohne Massnahme (Bedarfsmassnahme am Touch) deren Bezeichnung */
	public String getMassnahmeTextTouch(MassnahmenDurchfuehrung pDurchf, DanConnection pDanConnection) {
		// Fallback order: the planned care text, then the as-needed measure's display text, then
		// the measure type, else an empty string.
		if (pDurchf.getMassnahme() != null && pDurchf.getMassnahme().getPflegemassnahme() != null) {
			return pDurchf.getMassnahme().getPflegemassnahme();
		}
		if (pDurchf.getTBedarfsmassnahme() != null) {
			return pDurchf.getTBedarfsmassnahme().getDisplayText();
		}
		return pDurchf.getMassnahmenArtMitMassnahme() == null ? "" : pDurchf.getMassnahmenArtMitMassnahme().toString();
	}

	/** Das Icon des Status der erledigten Durchfuehrung, null ohne Durchfuehrung */
	public DanIcon getErledigtIcon(MassnahmenDurchfuehrung pDurchf, DanConnection pDanConnection) {
		// Only this method accepts a null record; the others dereference pDurchf directly.
		if (pDurchf == null) {
			return null;
		}
		DurchfuehrungIcon lIcon = DurchfuehrungIcon.getDurchfuehrungIconNoException(pDurchf, pDanConnection);
		return lIcon == null ? null : lIcon.getIcon();
	}
}
