package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.basic.BasicController;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.util.ComoHilfeZurGestaltungDesTagesFrist;
import dan.stammdaten.businessObjects.util.DanAmbOfflineSperrenAllowedInterface;
import dan.stammdaten.businessObjects.util.GestaltungDesTagesFrist;
import dan.touch.bo.TJournal;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.Schichten;
import dan.util.TBedarfsmassnahme;
import dan.util.Uhr;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class MassnahmenDurchfuehrung extends BusinessObject implements 
StornierbarExtraText, Schichten, BewohnerAbhaengig, TJournal, RIAGesamt, DanAmbOfflineSperrenAllowedInterface,
TransparanzSchaltflaeche{
	
	private final static ResourceBundle iResources = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.pflegedok");	
	
	/**
	 * A Bemerkung bit set in which every flag is false counts the same as no input.
	 */
	public boolean hasMiktionsEingabe() {
		
		DanBit lBit = (DanBit)getValue("MSDU_MIKT_BEMERK");
		
		if (getValue("MSDU_MIKT_VORLAGE") == null && getValue("MSDU_MIKT_MENGE") == null && 
			getValue("MSDU_MIKT_UNTERST") == null && (lBit == null || lBit.isAllValue(false))) {
						
			return false;
		}

		return true;
	}
		
	private void checkRechte() throws Exception {
		
		Massnahme massnahme = getMassnahme();
		MassnahmeArt massnahmeArt = (MassnahmeArt)getMassnahmenArt();
		
		// When the entry has no kind of its own, the kind is taken from the Massnahme and the
		// Massnahme is reloaded if it lacks one. Only the Massnahme is passed on, and the overload
		// below works out the kind again.
		if (massnahmeArt == null && massnahme != null) {
			massnahmeArt = getMassnahme().getMassnahmenArt();
			if (massnahmeArt == null) {
				massnahme = (Massnahme)BusinessObjectUtil.getBusinessObject(
						massnahme.getId(), Massnahme.class);
				massnahmeArt = massnahme.getMassnahmenArt();
			}
		}
		
		checkRechte(massnahme);
	}
	
	private void checkRechte(Massnahme pMassnahme) throws Exception {
		
		MassnahmeArt lMassnahmeArt = null;
		
		if (pMassnahme != null && pMassnahme.getMassnahmenArt() != null) {
			lMassnahmeArt = pMassnahme.getMassnahmenArt();
		} else {
			lMassnahmeArt = getMassnahmenArt();
		}
        
        // Entries for the group resident need the group right. For all other residents, the right
        // check is skipped when the entry belongs to a group execution.
        Long gruppenBewohnerId = (Long)Application.getInstance().getDanConnection().getCurrentMandant().getGruppenBewohner().getId(); 

        if (this.getBewohner().getId().equals(gruppenBewohnerId)){
            if (!Application.hasModifyRights(lMassnahmeArt.getRechtGruppenDurchfuehrung())){
            throw new DanRowValidationException(77, (BusinessObject)this, lMassnahmeArt.getRechtGruppenDurchfuehrung().getDisplayText());
        }
        } else {
        	if (getGruppenDurchfuehrung() == null && !Application.hasModifyRights(lMassnahmeArt.getRechtDurchfuehrung(pMassnahme, true))){
	        	String lDisplayText = MassnahmeArt.getDisplayTextZusatzquali(lMassnahmeArt.getRechtDurchfuehrung(pMassnahme, true),lMassnahmeArt);
	        	
		        throw new DanRowValidationException(77, (BusinessObject)this, lDisplayText);
	        }
        }        
	}

	/**
	 * The vital-sign kinds need an extra right on top of the normal execution right. Each failure
	 * shows its error through the controller and returns false instead of throwing.
	 */
	public boolean checkErledigungsRecht(BasicController pController){
		MassnahmeArt lMassArt = (MassnahmeArt)getMassnahmenArtMitMassnahme();
		
		DanUserAuthorization lRechtDurchfuehrung = lMassArt.getRechtDurchfuehrung(getMassnahme(), true);
		
		if ((MassnahmeArt.T_VITALWERTE.equals(lMassArt) && !Application.hasModifyRights(Vitalwert.getRechteErledigung())) ||
				(MassnahmeArt.VITALWERTERFASSUNG.equals(lMassArt) && !Application.hasModifyRights(Vitalwert.getRechteVitalwerte()))){
		
			pController.findAndShowErrorMessage(new DanRowValidationException(77, (BusinessObject)this, lRechtDurchfuehrung.getDisplayText()));
			return false;
		}
		
		if (Application.hasModifyRights(lRechtDurchfuehrung)){
			return true;
		}

		String lDisplayText = MassnahmeArt.getDisplayTextZusatzquali(lRechtDurchfuehrung,lMassArt);
				
		pController.findAndShowErrorMessage(new DanRowValidationException(77, (BusinessObject)this, lDisplayText));		
		return false;
	}
	
	/**
	 * Each entry is checked through a clone so the real objects keep their stored time. Entries
	 * that are not group work are checked with the current clock time rather than the time they
	 * already hold. Passing true for "not carried out" means only the time window and the Termin
	 * range can reject an entry.
	 */
	public static void isInErlaubtemZeitraum(ArrayList <MassnahmenDurchfuehrung> pDurchfuehrungen, DanConnection pDanConnection) throws Exception {
				
		for (MassnahmenDurchfuehrung lDurchf : pDurchfuehrungen) {
			MassnahmenDurchfuehrung durchfClone = (MassnahmenDurchfuehrung)lDurchf.clone();
			if (!lDurchf.isGruppenarbeit(pDanConnection)) {
				Uhr.checkGetTimeDanRed();
				durchfClone.setErledigtAmUm(pDanConnection, Uhr.getTime());
			}

			durchfClone.isInErlaubtemZeitraum(durchfClone.getErledigtAmUm(), true, pDanConnection);
		}
	}
	
	public boolean isInErlaubtemZeitraum(DanDate pSchichtDatum, boolean pNichtDurchgefuehrt, DanConnection pDanConnection) throws Exception {
		return isInErlaubtemZeitraum(pSchichtDatum, pNichtDurchgefuehrt, null, pDanConnection);
	}
    
    /**
     * Checks a completion time against the allowed window. For these Bedarf kinds, and when there
     * is no Bedarf kind at all, the time must lie between now minus the maximum hours and now. For
     * every other kind, the only rule is that the time must not lie after now. Returns true when
     * valid and throws otherwise; it never returns false itself.
     */
    public boolean isInErlaubtemZeitraum(DanDate pSchichtDatum, boolean pNichtDurchgefuehrt, TransactionParameter pTransactionParameter, DanConnection pDanConnection) throws Exception {
		DanDate lReferenzZeit = Uhr.getTimeDanRed(pTransactionParameter);
		
		TBedarfsmassnahme tBedarfsmassnahme = getTBedarfsmassnahme();
		if (tBedarfsmassnahme == null || 
                tBedarfsmassnahme == TBedarfsmassnahme.ZUSAETZ_ANREICHUNG ||
                tBedarfsmassnahme == TBedarfsmassnahme.SCHMERZ_LOKAL ||
                tBedarfsmassnahme == TBedarfsmassnahme.TOILETTENGANG ||
                tBedarfsmassnahme == TBedarfsmassnahme.FLUESSIGKEIT) {
			DanDate lStart = lReferenzZeit.clone();
			DanDate lFinish = lStart.clone();			
			int maxErledigtStunden = getMaxErledigtStunden(pDanConnection, getMassnahmenArt(), getTBedarfsmassnahme());
			lStart.decrementHours(maxErledigtStunden);	
    		
    		// The null check comes after the window is computed but before any comparison, so a
    		// missing time is reported as a field error on MSDU_ERLEDIGT_UM.
    		if (pSchichtDatum == null){
    			throw new DanFieldValidationException(1, "MSDU_ERLEDIGT_UM", this);
    		}

    		// Abgleich nur auf Minuten, nicht auf Sekunden
    		
    		if (pSchichtDatum.compareToMitHourMinute(lStart) >= 0 && pSchichtDatum.compareToMitHourMinute(lFinish) <= 0){
				return isMassnahmeGueltig(pDanConnection, pSchichtDatum, pNichtDurchgefuehrt);
    		} else if (pSchichtDatum.isGreaterThan(lFinish)){
				throw new DanRowValidationException(82, this);
    		} else if (lStart.isGreaterThan(pSchichtDatum)){
				// Outside touch mode, a time older than the window is not rejected here; it only
				// has to lie within the validity of the Massnahme.
				if (!DanProgram.getActivatedProgram().isTouchMode()){
					return isMassnahmeGueltig(pDanConnection, pSchichtDatum, pNichtDurchgefuehrt);
				}
				
				// Message 81 is used only when the window is no wider than the general default and
				// the ambulant program or app server is not active. In every other case the text
				// names the actual number of hours.
				if (maxErledigtStunden <= getMaxErledigtStunden() && !DanAmbulant.isProgramOrAppServerActive()){
					throw new DanRowValidationException(81, this);
				} else {
    				String lError = iResources.getString("dialog.error.datum.max");    	
    				lError = lError.replace("<h>", String.valueOf(maxErledigtStunden));

					throw new DanValidationException(lError);
				}
			} else {
				String lError = iResources.getString("dialog.error.datum.periode");
				lError = lError.replace("<VON>", lStart.toDateHourMinuteString());
				lError = lError.replace("<BIS>", lFinish.toDateHourMinuteString());
				
				throw new DanValidationException(lError);				
    		}
		} else if (pSchichtDatum != null && pSchichtDatum.isGreaterThan(lReferenzZeit)){
			throw new DanRowValidationException(82, this);
		}
		else {
			return true;
		}
	}

	/**
	 * First checks the time against the validity of the Massnahme, which includes the time of day.
	 * If a Termin is present, the check then uses the Termin's dates, compared by day only. A
	 * missing Massnahme always counts as valid.
	 */
	private boolean isMassnahmeGueltig(DanConnection pDanConnection, DanDate pSchichtDatum, boolean pNichtDurchgefuehrt)
			throws Exception {
		if (getMassnahme() != null) {
			// Massnahme nachladen, falls die Gueltigkeit noch nicht geladen ist
			if (getMassnahme().getGueltigVon() == null) {
				setMassnahme((Massnahme) pDanConnection.getStammdatenQuery()
						.getBusinessObject(getMassnahme().getId(), Massnahme.class));
			}

			DanDate lStart = getMassnahme().getGueltigVonMitZeit();
			DanDate lFinish = getMassnahme().getGueltigBisMitZeit();

			if (pSchichtDatum.compareToMitHourMinute(lStart) >= 0 && pSchichtDatum.compareToMitHourMinute(lFinish) <= 0) {
				if (getMassnahmenTermin() == null) {
					return true;
				}

				if (getMassnahmenTermin().getGueltigVon() == null) {
					setMassnahmenTermin((MassnahmenTermin) pDanConnection.getStammdatenQuery()
							.getBusinessObject(getMassnahmenTermin().getId(), MassnahmenTermin.class));
				}

				lStart = getMassnahmenTermin().getGueltigVon();

				// A Termin with no end date keeps the end of the Massnahme as its upper bound.
				if (getMassnahmenTermin().getGueltigBis() != null) {
					lFinish = getMassnahmenTermin().getGueltigBis();
				}
				if (pSchichtDatum.compareToOhneZeit(lStart) < 0
						|| pSchichtDatum.compareToOhneZeit(lFinish) > 0) {
					String lError = iResources.getString("dialog.error.datum.termin");

					lError = lError.replace("<VON>", lStart.toString());
					lError = lError.replace("<BIS>", lFinish.toString());

					throw new DanValidationException(lError);
				}

				return true;
			} else {
				// An entry marked as not carried out may lie outside the validity of the
				// Massnahme.
				if (pNichtDurchgefuehrt) {
					return true;
				}

				String lError = iResources.getString("dialog.error.datum.massnahme.erledigung");

				lError = lError.replace("<VON>", lStart.toDateHourMinuteString());
				lError = lError.replace("<BIS>", lFinish.toDateHourMinuteString());

				throw new DanValidationException(lError);
			}
		}

		return true;
	}
    
	public static int getMaxErledigtStunden(MassnahmeArt pMassnahmenArt)throws Exception{
    	return getMaxErledigtStunden(pMassnahmenArt, null);
    }
	
	/**
	 * This overload builds both Frist objects from the application's connection on every call.
	 */
	public static int getMaxErledigtStunden(MassnahmeArt pMassnahmenArt, TBedarfsmassnahme pBedarfsMassnahme)throws Exception{
		return getMaxStunden(Application.getDanConnectionWhenInstance(), getMaxErledigtStunden(), 
							(int)new GestaltungDesTagesFrist(Application.getDanConnectionWhenInstance()).getFrist(),
							(int)new ComoHilfeZurGestaltungDesTagesFrist(Application.getDanConnectionWhenInstance()).getFrist(),
							pMassnahmenArt, pBedarfsMassnahme);
	}	
	
	public static int getMaxErledigtStunden(DanConnection pDanConnection, MassnahmeArt pMassnahmenArt, TBedarfsmassnahme pBedarfsMassnahme)throws Exception{
		return getMaxStunden(pDanConnection, getMaxErledigtStunden(), 
							(int)new GestaltungDesTagesFrist(pDanConnection).getFrist(),
							(int)new ComoHilfeZurGestaltungDesTagesFrist(pDanConnection).getFrist(),
							pMassnahmenArt, pBedarfsMassnahme);
	}
	
	/**
	 * Picks the allowed number of hours by Massnahme kind. Fluid intake gets its own limit only
	 * when the kind is T_ERNAEHRUNG together with FLUESSIGKEIT; FLUESSIGKEIT under any other kind
	 * falls back to the default. The two Frist values are passed in even for kinds that do not use
	 * them.
	 */
	public static int getMaxStunden(DanConnection pDanConnection, int pDefault, int pGestaltungDesTagesFrist, int pComoHilfeZurGestaltungDesTagesFrist, MassnahmeArt pMassnahmenArt, TBedarfsmassnahme pBedarfsMassnahme) throws Exception{
		if (MassnahmeArt.ANGEBOT.equals(pMassnahmenArt) || 
		    MassnahmeArt.T_ANGEBOT.equals(pMassnahmenArt) || 
		    MassnahmeArt.ANGEBOT_ZUSAETZLICH.equals(pMassnahmenArt) || 
		    MassnahmeArt.T_ANGEBOT_ZUSAETZLICH.equals(pMassnahmenArt)){
			return pDanConnection.getCurrentMandant().getMaxStundenErledigungAngebot().intValue();
		} else if (MassnahmeArt.THERAPIE.equals(pMassnahmenArt) || 
				MassnahmeArt.T_THERAPIE.equals(pMassnahmenArt)){
			return pDanConnection.getCurrentMandant().getMaxStundenErledigungTherapie().intValue();
		} else if (MassnahmeArt.T_GESTALTUNG_DES_TAGES.equals(pMassnahmenArt)){
			return pGestaltungDesTagesFrist;
		} 
        else  if (MassnahmeArt.T_COMO_HILFE_ZUR_GESTALTUNG.equals(pMassnahmenArt)){
			return pComoHilfeZurGestaltungDesTagesFrist;
		}
        else if (MassnahmeArt.STURZPROTOKOLL.equals(pMassnahmenArt)){
            // praktisch unbegrenzt
            return 999999999;
        }
        else if (MassnahmeArt.T_ERNAEHRUNG.equals(pMassnahmenArt) && pBedarfsMassnahme != null && pBedarfsMassnahme.equals(TBedarfsmassnahme.FLUESSIGKEIT)){
            return pDanConnection.getCurrentMandant().getMaxStundenErledigungFluessigkeit().intValue();
        }
		else {
			return pDefault;
		}
	}
	
	public static boolean bearbeiteteDurchfuehrungExists(MassnahmenTermin termin) throws Exception {		
		return bearbeiteteDurchfuehrungExists(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MSTE_ID", termin.getId()));
	}
	
	public static boolean bearbeiteteDurchfuehrungExists(Massnahme massnahme) throws Exception {
		return bearbeiteteDurchfuehrungExists(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", massnahme.getId()));
	}
    
    public static boolean isGespeicherteDurchfuehrungExists(Massnahme pMassnahme) throws Exception {
		String whereClause = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", pMassnahme);
        return Validation.rowExists("MASS_DURCHFUEHRUNG", whereClause);
    }

    public static Long wieVielGruppenDurchfuehrungExists(Massnahme massnahme) throws Exception {
        String where = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", massnahme.getId()) + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("MSDU_PERSCLIENT_ID", Application.getInstance().getDanConnection().getCurrentMandant().getGruppenBewohner());
		return wieVielDurchfuehrungExists(where);
	}

	public static Long wieVielDurchfuehrungExists(Massnahme massnahme) throws Exception {
        String where = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", massnahme.getId()); 
		return wieVielDurchfuehrungExists(where);
	}
    
	private static boolean bearbeiteteDurchfuehrungExists(String pWhere) throws Exception {
		String whereClause = pWhere + " AND " + getWhereBearbeiteteDurchfuehrung();
        return Validation.rowExists("MASS_DURCHFUEHRUNG", whereClause);
    }
	 	
	public static boolean bearbeiteteDurchfuehrungExistsTouch(Massnahme massnahme) throws Exception {
		String whereClause = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", massnahme) + " AND " + getWhereBearbeiteteDurchfuehrungTouch();		
        return Validation.rowExists("MASS_DURCHFUEHRUNG", whereClause);
    }

	/**
	 * Counts as edited when the entry is done or not carried out, or when the offline-lock
	 * subselect matches. That subselect is joined with OR, which is why the whole expression sits
	 * in parentheses. Cancelled entries are not excluded here.
	 */
	private static String getWhereBearbeiteteDurchfuehrung() {		
		return "( MSDU_STATUS IN " +
        	" (" + 
        		BusinessObjectUtil.getFormat().formatLong(DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag()) + ", " +
        		BusinessObjectUtil.getFormat().formatLong(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.getDatabaseTag()) +
        	" )" +
        	DanNewFrameworkReference.getInstance().getAmAbrPflBridge().getOfflineSperreSubSelectDurchfuerung(Application.getDanConnectionWhenInstance(), false, " OR ") +
			" )";			
	}
	
	/**
	 * The touch variant has no offline-lock condition but does exclude cancelled entries.
	 */
	private static String getWhereBearbeiteteDurchfuehrungTouch() {		
		return "MSDU_STATUS IN " +
        	" (" + 
        		BusinessObjectUtil.getFormat().formatLong(DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag()) + ", " +
        		BusinessObjectUtil.getFormat().formatLong(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.getDatabaseTag()) +
        	" )" + " AND " +
        	 BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE); 			
	}
    
    /**
     * Counts only first-person, non-cancelled entries that are done or not carried out. The result
     * is 0 when no row comes back.
     */
    private static Long wieVielDurchfuehrungExists(String pWhere) throws Exception{
		DanResultSet danResultSet = null;

			String queryString = " SELECT " +" COUNT(*) AS COUNT_MSDU " + 
				                 " FROM MASS_DURCHFUEHRUNG WHERE " + 
					             pWhere +
			                    " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE) +
			                    " AND " + "MSDU_ERSTE_PPERSON_MSDU_ID" + " IS NULL " + 
//			                    nur bearbeitete dazuzaehlen!
			                    " AND " + "MSDU_STATUS" + " IN " + 
			                        " (" + 
			                        	BusinessObjectUtil.getFormat().formatLong(DurchfuehrungsStatus.ERLEDIGT.getDatabaseTag()) + ", " +
			                        	BusinessObjectUtil.getFormat().formatLong(DurchfuehrungsStatus.NICHT_DURCHGEFUEHRT.getDatabaseTag()) +
			                        " ) ";						

			danResultSet = Application.getInstance().getDanConnection().executeQuery(queryString);
						
			if (danResultSet.next()){
				return danResultSet.getLongNotNull("COUNT_MSDU");
			} 

		return Long.valueOf(0);			
	}
    
    /**
     * Counts every entry of the Massnahme that matches the offline-lock subselect, whatever its
     * status.
     */
    public static Long wieVielDurchfuehrungAufMobilemGeraet(Massnahme pMassnahme) throws Exception{
		DanResultSet danResultSet = null;

        String where = BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", pMassnahme.getId()); 

    	String queryString = " SELECT " +" COUNT(*) AS COUNT_MSDU " + 
					         " FROM MASS_DURCHFUEHRUNG WHERE " + where + 
                             DanNewFrameworkReference.getInstance().getAmAbrPflBridge().getOfflineSperreSubSelectDurchfuerung(Application.getDanConnectionWhenInstance(), false, " AND ");

			danResultSet = Application.getInstance().getDanConnection().executeQuery(queryString);
						
			if (danResultSet.next()){
				return danResultSet.getLongNotNull("COUNT_MSDU");
			} 

		return Long.valueOf(0);
	}

    
	public static DanDate getLetzteDurchfuehrungDatum(MassnahmenTermin termin) throws Exception {		
		return getLetzteDurchfuehrungDatum(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MSTE_ID", termin.getId()));
	}
	
	public static DanDate getLetzteDurchfuehrungDatum(Massnahme massnahme) throws Exception {
		return getLetzteDurchfuehrungDatum(BusinessObjectUtil.getFormat().formatWhereLong("MSDU_MASS_ID", massnahme.getId()));
	}
	
    /**
     * Returns the latest completion time up to the end of the cutoff day, counting only entries
     * that are done and not cancelled, or null if there is none. Only one row is read, which is
     * why the query sorts in descending order.
     */
    public static DanDate getLetzteDurchfuehrungDatum(ArrayList <Massnahme> pMassnahmeList, DanDate pStichtag, DanConnection pDanConnection) throws Exception {		
		DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();
		String lWhere = lFormatter.formatWhereInLong("MSDU_MASS_ID", pMassnahmeList) 
						+ " AND " + "MSDU_ERLEDIGT_UM" + " <= " + lFormatter.formatTimestamp(pStichtag.getEndOfDay())
						+ " AND " + lFormatter.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE)
						+ " AND " + lFormatter.formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT);

		QueryDefinition lQuery = new QueryDefinition(MassnahmenDurchfuehrung.class);

		lQuery.addWantedColumn("MSDU_ERLEDIGT_UM");
		lQuery.setWhereClause(lWhere);
		lQuery.setMaxRowReading(1);
		lQuery.setOrderByClause(" ORDER BY " + "MSDU_ERLEDIGT_UM" + " DESC ");
		
		ArrayList <MassnahmenDurchfuehrung> lResult = lQuery.executeQuery(pDanConnection);

		if (DanUtil.isEmpty(lResult)) {
			return null;
		} else {
			return lResult.get(0).getErledigtAmUm();
		}
	}	
    
	/**
	 * Uses the planned time when no completion time is set. MAX over no rows still yields one row,
	 * so the value read from it may be empty.
	 */
	private static DanDate getLetzteDurchfuehrungDatum(String pWhere) throws Exception {

			DanResultSet danResultSet = null;

			String queryString = " SELECT " + 
							     " MAX ( "+
							         BusinessObjectUtil.getFormat().ersatzwertFallsNull("MSDU_ERLEDIGT_UM", "MSDU_GEPLANT_UM") +
							     " ) " + 
			 					 " AS " + "MSDU_ERLEDIGT_UM" +
			                     " FROM " + "MASS_DURCHFUEHRUNG" +
						         " WHERE " + pWhere + 
						         " AND " + getWhereBearbeiteteDurchfuehrung() +
			                     " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE);						

			danResultSet = Application.getInstance().getDanConnection().executeQuery(queryString);
						
			if (danResultSet.next()){				
				return danResultSet.getDatetimeNotNull("MSDU_ERLEDIGT_UM");
			} 
		return null;
	}	
	
}
