package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;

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
		DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
		DatabaseFormatter lFormat = lDanConnection.getDatabaseFormatter();
		String lAlias = getMyTableDescription().getAlias();
		@SuppressWarnings("unchecked")
		QueryDefinition lQuery = new QueryDefinition((Class<? extends BusinessObject>) getClass());
		String lWhere = lFormat.formatWhereLong(lAlias + "_PERSCLIENT_ID", getBewohner()) + " AND "
				+ lFormat.formatWhereBoolean(lAlias + "_STORNIERT_KZ", Boolean.FALSE) + " AND "
				+ lFormat.formatWhereDateTimeBetween(getClass(), lAlias + "_GUELTIG_VON", lAlias + "_GUELTIG_BIS", getGueltigVon(), getGueltigBis(), false, false);
		if (getId() != null) {
			lWhere += " AND " + lFormat.formatWhereNotLong(lAlias + "_ID", getId());
		}
		lQuery.setWhereClause(lWhere);
		lQuery.setOrderByClause(" ORDER BY " + lAlias + "_GUELTIG_VON");
		return lQuery.executeQuery(lDanConnection);
	}
}
