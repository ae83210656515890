package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;

import java.util.ArrayList;

/**
 * Eine Historie eines Bewohners, deren Eintraege sich nicht ueberschneiden: ein neuer Eintrag
 * storniert oder kuerzt die Eintraege, die er ueberdeckt. Die Spalten heissen ALIAS_PERSCLIENT_ID,
 * ALIAS_GUELTIG_VON und ALIAS_GUELTIG_BIS.
 */
public interface StornierbareHistorie extends Historie, StornierbarExtraText {

	Long getId();

	Bewohner getBewohner();

	/** "von - bis" fuer die Rueckfrage beim Speichern */
	String toGueltigkeitsString();

	/** Der Stornogrund fuer die Eintraege, die dieser Eintrag ueberdeckt */
	String getHistorieStornogrund();

	/** Die nicht stornierten Eintraege desselben Bewohners, deren Zeitraum dieser Eintrag ueberschneidet */
	default ArrayList<BusinessObject> queryUeberdeckteHistorien() throws Exception {
		String lAlias = getMyTableDescription().getAlias();
		@SuppressWarnings("unchecked")
		QueryDefinition lQuery = new QueryDefinition((Class<? extends BusinessObject>) getClass());
		WhereBedingung lWhere = new WhereBedingung().add(lAlias + "_PERSCLIENT_ID = ?", getBewohner().getId()).add(lAlias + "_STORNIERT_KZ = ?", Boolean.FALSE)
				.addZeitraum(lAlias + "_GUELTIG_VON", lAlias + "_GUELTIG_BIS", getGueltigVon(), getGueltigBis());
		// A saved entry would otherwise find itself as overlapping. A new entry without an ID has
		// nothing to exclude.
		if (getId() != null) {
			lWhere.add(lAlias + "_ID <> ?", getId());
		}
		lWhere.setzeIn(lQuery);
		// Oldest first, so the covered entries come in time order.
		lQuery.setOrderByClause(" ORDER BY " + lAlias + "_GUELTIG_VON");
		return lQuery.executeQuery();
	}
}
