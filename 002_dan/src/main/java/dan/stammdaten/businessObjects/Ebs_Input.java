package dan.stammdaten.businessObjects;

import dan.database.FibuOracleConnection;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

public class Ebs_Input extends BusinessObject {

	public static final String EBS_INPUT = "EBS_INPUT";

	public Ebs_Input() {
	}

	public Ebs_Input(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(EBS_INPUT, (DanUserAuthorization) null, "stammdaten", "onlyItem.ebs_Input");
		lTable.setAlias("EBSI");
		lTable.setCorrespondingClass(Ebs_Input.class);
		return lTable;
	}

	/** Die Anzahl der Buchungen in der Tabelle EBS_INPUT der Finanzbuchhaltung (Online-Modus) */
	public static Long getAnzahlBuchungenInTabelle(FibuOracleConnection pConnection) throws Exception {
		return pConnection.getAnzahlZeilen(EBS_INPUT);
	}
}
