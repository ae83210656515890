package dan.module;

import java.util.ArrayList;
import java.util.HashMap;

import dan.shared.DTAVerordnungInterface;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.util.Sammelgruppe;

/** Stand-in des Moduls DTA-Verordnungen fuer die Tests: die Verordnungen, die ein Test je Bewohner-ID hinterlegt (ihre Leistungen sind zugeordnet) */
public class DanModuleDtav {

	public static final HashMap<Long, DTAVerordnungInterface> VERORDNUNGEN = new HashMap<>();

	public static DTAVerordnungInterface queryDTAVerordnung(DanDate pVon, DanDate pBis, BusinessObject pBewohner) {
		return VERORDNUNGEN.get(pBewohner.getId());
	}

	public static ArrayList<DTAVerordnungInterface> queryDTAVerordnungen(BusinessObject pRechnung, BusinessObject pBewohner, ArrayList<?> pPositionen,
			Sammelgruppe pSammelgruppe) {
		ArrayList<DTAVerordnungInterface> lVerordnungen = new ArrayList<>();
		if (VERORDNUNGEN.containsKey(pBewohner.getId())) {
			lVerordnungen.add(VERORDNUNGEN.get(pBewohner.getId()));
		}
		return lVerordnungen;
	}

	public static boolean queryDTAZuordnungenVorhanden(DTAVerordnungInterface pVerordnung, BusinessObject pRechnung, ArrayList<?> pPositionen) {
		return VERORDNUNGEN.containsValue(pVerordnung);
	}
}
