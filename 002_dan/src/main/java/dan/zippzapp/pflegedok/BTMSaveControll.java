package dan.zippzapp.pflegedok;

import java.util.ArrayList;

import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Haelt beim Storno mit Bestandskorrektur (BTM) den stornierten Datensatz, damit er zusammen mit der
 * Korrektur aus dem Dialog in einer Transaktion gespeichert wird.
 */
public class BTMSaveControll {

	private final BusinessObject iStorniert;

	public BTMSaveControll(BusinessObject pStorniert) {
		iStorniert = pStorniert;
	}

	/** Erst das Storno, dann die Korrektur */
	public ArrayList<BusinessObject> buildSaveList(BusinessObject pKorrektur) {
		// A new list is built on each call, always with the storno first and the correction
		// second. pKorrektur is added even when it is null.
		ArrayList<BusinessObject> lListe = new ArrayList<>();
		lListe.add(iStorniert);
		lListe.add(pKorrektur);
		return lListe;
	}
}
