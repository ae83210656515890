package dan.stammdaten.businessObjects;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.DanConnection;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.touch.bo.TJournal;
import dan.util.BestellungTyp;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Schichten;
import dan.util.Tageszeit;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import de.danprodukte.amboff.database.types.DurchfuehrungsFeldTyp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class MassnahmenDurchfuehrung extends BusinessObject implements StornierbarExtraText, Schichten, BewohnerAbhaengig,
		TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface, TransparanzSchaltflaeche {

	public Bestellung toBestellung(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) throws Exception {
		Bestellung lConvert = new Bestellung();
		lConvert.setTyp(BestellungTyp.ABGANG);
		DanDate lErledigtAmUm = getErledigtAmUm();
		// Field values are loaded lazily; they are needed for the seconds value read next.
		if (getFeldMap() == null) {
			loadDurchfuehrungsFelder(pDanConnection);
		}
		// The seconds stored in the field replace the seconds of the completion time before it is
		// used as the delivery time.
		Long lSekunden = (Long) getDurchfuehrungsFeldWert(DurchfuehrungsFeldTyp.AEVO_SEKUNDEN_FUER_BESTAND);
		if (lSekunden != null) {
			lErledigtAmUm.setSecond(lSekunden.intValue());
		}
		lConvert.setValue("BSTL_GELIEFERT", lErledigtAmUm);
		lConvert.setLastUser(getHandzeichenAlle());
		lConvert.setTimestamp(getTimestamp());
		lConvert.setValue("BSTL_STORNO_HDZ_1", getValue("MSDU_STORNO_HDZ_1"));
		lConvert.setValue("BSTL_STORNO_HDZ_2", getValue("MSDU_STORNO_HDZ_2"));
		lConvert.setStorniert(getStorniert());
		lConvert.setStornogrund(getStornogrund());
		lConvert.setEinheit(pVerordnung.getEinheit());
		// With the touch module allowed, the amount comes from the prescription and stays unset
		// when getAbgang returns null. Otherwise the target amount of the measure appointment is
		// used.
		if (DanProgram.getActivatedProgram().getPflege().isTouchBasisAllowed(pDanConnection)) {
			Double lAbgang = getAbgang(pVerordnung, pDanConnection);
			if (lAbgang != null) {
				lConvert.setAbgang(lAbgang);
			}
		} else {
			lConvert.setAbgang(getMassnahmenTermin().getSollMenge());
		}
		lConvert.setRealObject(this);
		return lConvert;
	}

	// Ermittelt die abgegebene Dosis aus der Verordnung: über Injektion, Tageszeit, Intervall
	// oder die Termine der Verordnung. Liefert null, wenn keine eindeutige Dosis gefunden wird.

	public Double getAbgang(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) throws Exception {
		if (pVerordnung.isInjektionsplan()) {
			if (getInjektionen() != null) {
				// Reads the injection row if it is not loaded yet; its amount is the dose given.
				Injektionen lInjektion = (Injektionen) getInjektionen().readFallsSpalteNull(pDanConnection);
				return lInjektion.getMenge();
			} else {
				return null;
			}
		}
		if (getTageszeit() != null) {
			return (Double) pVerordnung.getValue(getTageszeit().getCorrespondingAerztlicheVerordnungSpalte());
		} else if (pVerordnung.isIntervall()) {
			return pVerordnung.getIntervallDosis();
		} else {
			Double lAbgang = null;
			try {
				Tageszeit lZeit = Tageszeit.getTageszeit(getGeplantAmUm(), pDanConnection);
				Double lTest = (Double) pVerordnung.getValue(lZeit.getCorrespondingAerztlicheVerordnungSpalte());
				// A missing or non-positive dose at the planned time of day counts as no dose,
				// which triggers the fallbacks below.
				if (lTest == null || lTest <= 0) {
					ArrayList<Tageszeit> lTageszeitList = Tageszeit.getTageszeiten();
					int lCount = 0;
					Double lLetzteWert = null;
					for (Tageszeit lTageszeit : lTageszeitList) {
						// Zähle die Tageszeiten, für die eine Dosis verordnet ist
						lTest = (Double) pVerordnung.getValue(lTageszeit.getCorrespondingAerztlicheVerordnungSpalte());
						if (lTest != null && lTest > 0) {
							lCount++;
							lLetzteWert = lTest;
						}
					}
					// With two or more times of day dosed, no single value is clear, so
					// appointments or equal doses decide.
					if (lCount == 1) {
						// Nur eine Tageszeit hat eine Dosis
						lAbgang = lLetzteWert;
					} else if (pVerordnung.isVersion2()) {
						// Versuche die Dosis über die Termine zu finden
						pVerordnung.loadTermine(pDanConnection);
						ArrayList<AerztlicheVerordnungTermin> lTermine = pVerordnung.getTermine();
						if (lTermine.size() == 1) {
							return lTermine.get(0).getDosis();
						} else if (!lTermine.isEmpty()) {
							// Several appointments that all share one dose give that dose without
							// looking at the time.
							if (lTermine.stream().map(pTermin -> pTermin.getDosis()).distinct().count() == 1) {
								return lTermine.get(0).getDosis();
							} else {
								// Prüfe ob die tatsächliche Uhrzeit übereinstimmt mit einem Termin der Verordnung
								DanDate lOriginalGeplant = getOriginalGeplantAmUm();
								if (lOriginalGeplant != null) {
									// Only the first appointment's interval is checked, so a mix
									// of fixed and "every x hours" appointments is handled by that
									// first entry alone.
									if (lTermine.get(0).getAlleXStunden() == null) {
										for (AerztlicheVerordnungTermin lTermin : lTermine) {
											if (lOriginalGeplant.equalsNurZeitOhneSekunden(lTermin.getUhrzeit())) {
												return lTermin.getDosis();
											}
										}
									} else {
										// Es kann mehrere "alle x  Stunden" Termine geben - findAerztlicheVerordnungTermin iteriert über alle Termine + die
										// x-Tages-Zeiten
										// die von den jeweiligen Startterminen abhängig sind
										MassnahmenTermin lMassTermin = (MassnahmenTermin) getMassnahmenTermin()
												.readFallsSpalteNull(pDanConnection);
										// The recorded time of the measure appointment is checked
										// first. Only when it matches no appointment is the
										// interval walk from each start time used.
										if (lMassTermin.getUhrzeit() != null) {
											for (AerztlicheVerordnungTermin lTermin : lTermine) {
												if (lMassTermin.getUhrzeit()
														.equalsNurZeitOhneSekunden(lTermin.getUhrzeit())) {
													return lTermin.getDosis();
												}
											}
										}
										AerztlicheVerordnungTermin lResultTermin = findAerztlicheVerordnungTermin(lTermine,
												lOriginalGeplant);
										if (lResultTermin != null) {
											return lResultTermin.getDosis();
										}

										// Daylightsaving - Prüfe die Zeit um 1 Stunde versetzt
										DanDate lOriginalGeplantDaylight = lOriginalGeplant
												.getNextMinute(TimeZone.getDefault().inDaylightTime(lOriginalGeplant.getDate()) ? -60 * 1
														: 60 * 1);
										lResultTermin = findAerztlicheVerordnungTermin(lTermine, lOriginalGeplantDaylight);
										if (lResultTermin != null) {
											return lResultTermin.getDosis();
										}
									}
								}
							}
						} else {
							// Keine Termine: alle verordneten Tageszeiten müssen die gleiche Dosis haben
							ArrayList<Double> lDosisList = (ArrayList<Double>) DanUtil
									.buildArrayList(AerztlicheVerordnung.getTageszeitenColumnNames()).stream()
									.map(pColumnName -> (Double) pVerordnung.getValue(pColumnName)).filter(pDosis -> pDosis != null)
									.collect(Collectors.toCollection(ArrayList::new));
							// Exactly one distinct dose is needed; no doses at all or differing
							// doses leave the result null.
							if (lDosisList.stream().distinct().count() == 1) {
								lAbgang = lDosisList.get(0);
							}
						}
					}
				} else {
					// Die Tageszeit des geplanten Zeitpunkts hat eine verordnete Dosis
					lAbgang = lTest;
				}
			} catch (Exception pEx) {
				ErrorHandling.printStackTraceOfException(pEx);
			}
			return lAbgang;
		}
	}

	private AerztlicheVerordnungTermin findAerztlicheVerordnungTermin(ArrayList<AerztlicheVerordnungTermin> pTermine,
			DanDate pOriginalGeplant) {
		for (AerztlicheVerordnungTermin lTermin : pTermine) {
			DanDate lStartUhrzeit = lTermin.getUhrzeit();
			DanDate lLoopUhrzeit = lStartUhrzeit;
			// Assumes getAlleXStunden() is non-null and yields at least one minute; a step of 0
			// minutes would never leave the start time, so the loop would not end. Example: 8
			// hours gives 480 minutes, so a 06:00 start visits 06:00, 14:00 and 22:00 before
			// wrapping back to 06:00.
			int alleXMinuten = (int) (lTermin.getAlleXStunden() * 60);
			do {
				if (pOriginalGeplant.equalsNurZeitOhneSekunden(lLoopUhrzeit)) {
					return lTermin;
				}
				lLoopUhrzeit = lLoopUhrzeit.getNextMinute(alleXMinuten);
			} while (!lStartUhrzeit.equalsNurZeitOhneSekunden(lLoopUhrzeit));
		}
		return null;
	}

}
