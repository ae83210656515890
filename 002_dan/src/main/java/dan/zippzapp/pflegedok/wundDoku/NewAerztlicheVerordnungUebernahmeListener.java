package dan.zippzapp.pflegedok.wundDoku;

import dan.stammdaten.businessObjects.AerztlicheVerordnung;

/** Wird benachrichtigt, wenn im Verordnungsdialog eine Verordnung gespeichert wurde. */
public interface NewAerztlicheVerordnungUebernahmeListener {

	void verordnungGespeichert(AerztlicheVerordnung pVerordnung);
}
