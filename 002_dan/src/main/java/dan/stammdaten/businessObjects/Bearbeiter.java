package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;

import java.util.ArrayList;

/** Ein Sachbearbeiter bei einer Kasse oder einem Amt (dem Dienstherrn). */
public class Bearbeiter extends NatuerlichePerson {

	public Bearbeiter() {
	}

	public Bearbeiter(Long pId) {
		super(pId);
	}

	public void setDienstherr(Person pDienstherr) {
		// The column name is given literally because this class defines no constant for it.
		setValue("PERS_DIENSTHERR_ID", pDienstherr);
	}

	/** Die Bearbeiter des Dienstherrn pDienstherr, ohne den Dienstherrn selbst zu lesen */
	public static ArrayList<Bearbeiter> queryBearbeiterEinfachOhneDienstherr(String pAktuell, Person pDienstherr) throws Exception {
		DanConnection lDanConnection = BusinessObjectUtil.getDanConnection();
		QueryDefinition lQuery = new QueryDefinition(Bearbeiter.class);
		// pDienstherr must not be null; its ID filters PERS_DIENSTHERR_ID, and addAktuell adds the
		// condition for pAktuell.
		addAktuell(new WhereBedingung().add("PERS_DIENSTHERR_ID = ?", pDienstherr.getId()), pAktuell).setzeIn(lQuery);
		return lQuery.executeQuery(lDanConnection);
	}

	/** Der Bearbeiter mit der ID pId (mit Anrede), ohne den Dienstherrn zu lesen */
	public static Bearbeiter getBearbeiterMitAnredeOhneDienstherr(Long pId) throws Exception {
		return (Bearbeiter) BusinessObjectUtil.getBusinessObject(pId, Bearbeiter.class);
	}
}
