/*
 * Persistent enum of the ways a monthly, quarterly or yearly charge is computed for a partial
 * period. Each constant carries a database tag, returned by both getDatabaseTag and getInterimId,
 * and a display name returned by toString. getErlaubteBehandlungen builds the choices that fit a
 * unit and a charge type, in declaration order.
 */
package dan.util;

import dan.database.DanPersistentEnum;

import java.util.ArrayList;

/** Wie eine Monats-, Quartals- oder Jahresleistung in einem angebrochenen Zeitraum berechnet wird. */
public enum AngebrocheneZeitraumBehandlung implements DanPersistentEnum<AngebrocheneZeitraumBehandlung>
{
	/**
	 * Tags run 1 to 11 in declaration order, and each value is distinct.
	 */
	SEPARAT_PLANEN(1, "separat planen"),
	VOLLSTAENDIG(2, "vollständig berechnen"),
	NICHTS_BERECHNEN(3, "nichts berechnen"),
	ANTEILIG(4, "anteilig berechnen"),
	ANTEILIG_PRO_AUFNAHME(5, "anteilig pro Aufnahme"),
	ANTEILIG_PRO_AUFNAHME_TAGESPREIS(6, "anteilig pro Aufnahme (Tagespreis)"),
	KOMPATIBILITAET_INKONTINENZ_NRW(7, "Inkontinenzregel NRW (alt)"),
	INKONTINENZ_NRW(8, "Inkontinenzregel NRW"),
	INKONTINENZ_NS(9, "Inkontinenzregel Niedersachsen"),
	INKONTINENZ_BW(10, "Inkontinenzregel Baden-Württemberg"),
	INKONTINENZ_SACHSEN_THUERINGEN(11, "Inkontinenzregel Sachsen/Thüringen");

	private final Long iDatabaseTag;
	private final String iDisplayName;

	private AngebrocheneZeitraumBehandlung(long pDatabaseTag, String pDisplayName)
	{
		// The tag is boxed once here, so each call to the getters returns the same Long instance.
		iDatabaseTag = Long.valueOf(pDatabaseTag);
		iDisplayName = pDisplayName;
	}

	/**
	 * Die Behandlungen, die zu Einheit und Leistungstyp passen: nur Zeiteinheiten (Monat, Quartal, Jahr) haben
	 * angebrochene Zeitraeume, der Tagespreis nur beim Monat, die Inkontinenzregeln nur bei der Inkontinenzpauschale.
	 */
	public static ArrayList<AngebrocheneZeitraumBehandlung> getErlaubteBehandlungen(Einheit pEinheit, Leistungstyp pLeistungstyp)
	{
		ArrayList<AngebrocheneZeitraumBehandlung> lListe = new ArrayList<>();
		// SEPARAT_PLANEN is always allowed. For any other unit, including null, it is the only
		// entry, because Einheit.MONAT.equals(null) is false.
		lListe.add(SEPARAT_PLANEN);
		if (Einheit.MONAT.equals(pEinheit) || Einheit.QUARTAL.equals(pEinheit) || Einheit.JAHR.equals(pEinheit))
		{
			lListe.add(VOLLSTAENDIG);
			lListe.add(NICHTS_BERECHNEN);
			lListe.add(ANTEILIG);
			lListe.add(ANTEILIG_PRO_AUFNAHME);
			// Example: QUARTAL with a non-incontinence type yields five entries. MONAT with the
			// incontinence flat rate yields all eleven.
			if (Einheit.MONAT.equals(pEinheit))
				lListe.add(ANTEILIG_PRO_AUFNAHME_TAGESPREIS);
			if (Leistungstyp.createTypInkontinenzpauschale().equals(pLeistungstyp))
			{
				lListe.add(KOMPATIBILITAET_INKONTINENZ_NRW);
				lListe.add(INKONTINENZ_NRW);
				lListe.add(INKONTINENZ_NS);
				lListe.add(INKONTINENZ_BW);
				lListe.add(INKONTINENZ_SACHSEN_THUERINGEN);
			}
		}
		return lListe;
	}

	@Override
	public Long getDatabaseTag()
	{
		return iDatabaseTag;
	}

	@Override
	public Comparable<?> getInterimId()
	{
		return iDatabaseTag;
	}

	@Override
	public String toString()
	{
		return iDisplayName;
	}
}
