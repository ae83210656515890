/*
 * Maps BENUTZERGRUPPEN rows with their autostart bits and loads the group of the staff member
 * logged in on the application's connection.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.DanUserAuthorization;
import dan.util.DanBit;

import java.util.ArrayList;
import java.util.List;

/**
 * A user group; besides what BusinessObject provides, only its autostart setting is mapped.
 */
public class Benutzergruppe extends BusinessObject {

	public static final String BENUTZERGRUPPEN = "BENUTZERGRUPPEN";
	public static final String BEGR_AUTOSTART = "BEGR_AUTOSTART";

	public Benutzergruppe() {
	}

	public Benutzergruppe(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(BENUTZERGRUPPEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.benutzergruppe");
		lTable.setAlias("BEGR");
		lTable.setCorrespondingClass(Benutzergruppe.class);
		lTable.addColumn(new ColumnDescription(BEGR_AUTOSTART, lTable, true, 15, DanBit.class));
		return lTable;
	}

	/** Die Masken, die nach der Anmeldung starten (Bits nach BenutzergruppenAutostartBit); null: keine */
	public DanBit getAutostart() {
		return (DanBit) getValue(BEGR_AUTOSTART);
	}

	/** Die Benutzergruppe des angemeldeten Mitarbeiters, deren Autostart-Einstellung gilt; leer ohne Anmeldung oder Gruppe */
	public static List<Benutzergruppe> loadAutostartGruppen() {
		List<Benutzergruppe> lGruppen = new ArrayList<>();
		DanConnection lDanConnection = Application.getInstance().getDanConnection();
		// Without a connection, or with a current user that is not a Mitarbeiter (including no
		// user at all), the result is the empty list.
		if (lDanConnection == null || !(lDanConnection.getCurrentUser() instanceof Mitarbeiter)) {
			return lGruppen;
		}
		Long lGruppeId = ((Mitarbeiter) lDanConnection.getCurrentUser()).getBenutzergruppeId();
		if (lGruppeId != null) {
			try {
				// Queries by BEGR_ID with a one-element list, so the result holds the group found
				// under that ID or nothing. Checked exceptions are rethrown wrapped in
				// DanWrappedRunTimeException, because this method declares none.
				lGruppen.addAll(new QueryDefinition(Benutzergruppe.class).<Benutzergruppe>executeQuery("BEGR_ID", new ArrayList<>(List.of(lGruppeId))));
			} catch (Exception pEx) {
				throw new DanWrappedRunTimeException(pEx);
			}
		}
		return lGruppen;
	}
}
