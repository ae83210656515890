package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.utilAEVO.AerztlicheVerordnungComparator;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanNumberFormat;
import dan.util.Uhr;
import dan.zippzapp.transparanz.logik.TransparanzSchaltflaeche;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

public class AerztlicheVerordnung extends BusinessObject implements Stornierbar,
                                       RIAGesamt,
                                       TransparanzSchaltflaeche,
                                       BusinessObject.StornoMassnahmeBeziehung,
                                       ErfasstAmVon {

    /**
     * Loaded once when the class is initialised, so a program must already be activated before
     * this class is first used.
     */
    private static ResourceBundle iExtraResources = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.pflegedok");

	/**
	 * Liest die für den Bewohner gültigen Verordnungen für den
	 * Transparenz screen aus. Es werden immer nur nicht abgesetzte und
	 * nicht stornierte Verordnungen gelesen.
	 * Fehlt das Recht auf BTM, werden nur Verordnungen ohne BTM gelesen.
	 *
	 * @param pBewohner            Bewohner
	 * @param pHasReadRightsVerordnung ob der benutzer das recht auf verordnungen besitzt
	 * @param pHasReadRightsBTM ob der Benutzer das recht auf betäubungsmittel besitzt
	 * @return ArrayList&lt;AerztlicheVerordnung&gt;
	 * @throws Exception bei datenbankfehlern
	 */
	public static ArrayList<AerztlicheVerordnung> queryVerordnungenTransparanz(Bewohner pBewohner,
	                                                                           boolean pHasReadRightsVerordnung,
	                                                                           boolean pHasReadRightsBTM) throws Exception {
		QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);

		// spalten fuer daten lesen
		lVerordnungen.addWantedColumn("AEVO_VER_DATUM");
		lVerordnungen.addWantedColumn("AEVO_MEDIKAMENT");
		lVerordnungen.addWantedColumn("AEVO_BETAEUBMIT_KZ");
		lVerordnungen.addWantedColumn("AEVO_BEDARF");
		
		// medikament kennzeichen laden. nur dieses feld wird aus
		// der darreichungsform benoetigt
		QueryDefinition lDarreichungsformQuery = new QueryDefinition(VerabreichungsForm.class);
		lDarreichungsformQuery.addWantedColumn("VAFO_MEDIKAMENTOES_KZ");
		// The join reads only the Medikament flag of the Darreichungsform. Other columns of that
		// table stay empty on the result objects.
		lVerordnungen.addJoinQuery("AEVO_VAFO_ID", lDarreichungsformQuery);

		// where clause bauen, abhaengig von den rechten
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();

		String lExtraWhere = "";
		// kein recht fuer verordnungen
		if (!pHasReadRightsVerordnung) {
			lExtraWhere = lExtraWhere + " AND " + lFormat.formatWhereBoolean("AEVO_BETAEUBMIT_KZ", Boolean.TRUE);
		}
		// rechte fuer verordnungen besitzt, kein recht fuer
		// BTM
		else if (!pHasReadRightsBTM) {
			lExtraWhere = lExtraWhere + " AND " + lFormat.formatWhereBoolean("AEVO_BETAEUBMIT_KZ", Boolean.FALSE);
		}

		// aktuell keine abgesetzten anzeigen
		String lNow = lFormat.formatTimestamp(DanProgram.getActivatedProgram().getUhrHandler().getTime());
		
		// A missing Absetzdatum is replaced by the current time, so an open-ended Verordnung
		// passes ">= now". One that was set down at or after this moment also passes.
		lVerordnungen.setWhereClause(lFormat.formatId("AEVO_PERSCLIENT_ID", pBewohner) + " AND " +
		                             lFormat.formatWhereBoolean("AEVO_STORNIERT_KZ", Boolean.FALSE) + " AND " +
		                             lFormat.ersatzwertFallsNull("AEVO_ABS_DATUM", lNow) + " >= " + lNow + lExtraWhere);

		return lVerordnungen.executeQuery();
	}

	/**
	 * queryVerordnungen liest alle nicht stornierten Verordnungen
	 * eines Bewohners, die im uebergebenen Zeitbereich gueltig sind,
	 * sortiert nach dem Verordnungsdatum.
	 *
	 * @param pBewohnerId   Id des BEwohners fuer den die Verordnungen
	 *                      gelesen werden sollen.
	 * @param pFrom         Anfang des Intervalls
	 * @param pTo           Ende des Intervalles
	 * @param pDanConnection pdanconnection
	 * @return Collection   Liste von AerztlicheVerordnung
	 * @throws Exception exception
	 */
	public static ArrayList<AerztlicheVerordnung> queryVerordnungen(Long pBewohnerId, DanDate pFrom, DanDate pTo,
	                                                                DanConnection pDanConnection) throws Exception {
		DatabaseFormatter lDatabaseFormatter = pDanConnection.getDatabaseFormatter();

		QueryDefinition query = new QueryDefinition(AerztlicheVerordnung.class);
		QueryDefinition lVerabForm = new QueryDefinition(VerabreichungsForm.class);

		TableDescription desc = query.getTableDescription();
		String alias = desc.getAlias();
		
		String whereClause = lDatabaseFormatter.formatWhereLong("AEVO_PERSCLIENT_ID", pBewohnerId, alias) + " AND " +
							 lDatabaseFormatter.formatWhereBoolean("AEVO_STORNIERT_KZ", Boolean.FALSE, alias);

		if (pFrom != null) {
			whereClause += " AND " +
						   lDatabaseFormatter.ersatzwertFallsNull("AEVO_ABS_DATUM", lDatabaseFormatter.formatTimestamp(pFrom.getNextDay())) +
						   " > " + lDatabaseFormatter.formatTimestamp(pFrom);
		}

		if (pTo != null) {
			whereClause += " AND AEVO_VER_DATUM <= " + lDatabaseFormatter.formatTimestamp(pTo);
		}

		query.addJoinQuery("AEVO_VAFO_ID", lVerabForm);
		query.setWhereClause(whereClause);
		// Sorting uses the table alias so that the column stays unambiguous next to the joined
		// Verabreichungsform.
		query.setOrderByClause(" ORDER BY " + alias + "." + "AEVO_VER_DATUM");

		return query.executeQuery(pDanConnection);
	}

	/**
	 * Liefert alle gueltigen BTM-Verordnungen des uebergebenen Bewohners.
	 * Die sind diejenigen Verordnungen, die im angegebenen Zeitfenster liegen.
	 * Die Reihenfolge der Verordnugen ist nach dem Bewohner
	 * und absteigend nach dem Verordnungsdatum.
	 *
	 * @param pBewohner Person, deren Verordnugnen geliefert werden sollen
	 * @param pVon      Beginn des Zeitfensters
	 * @param pBis      Ende des Zeitfensters
	 * @return Liste von AerztlicheVerordnung
	 * @throws Exception exception
	 */
	public static ArrayList queryVerordnungenForRIAEinzel(Bewohner pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		ArrayList<Bewohner> lBewohner = new ArrayList<Bewohner>();
		lBewohner.add(pBewohner);
		
		// A single resident is wrapped in a list so the shared query can be used. Only the sort
		// direction differs from the Gesamt variant.
		return queryVerordnungenForRIAIntern(lBewohner, pVon, pBis, " DESC ");
	}

	/**
	 * Liefert alle gueltigen BTM-Verordnungen der uebergebenen Bewohner.
	 * Die sind diejenigen Verordnungen, die im angegebenen Zeitfenster liegen.
	 * Die Reihenfolge der Verordnugen ist nach dem Bewohner
	 * und aufsteigend nach dem Verordnungsdatum.
	 *
	 * @param pBewohner Liste von Bewohnern
	 * @param pVon      Beginn des Zeitfensters
	 * @param pBis      Ende des Zeitfensters
	 * @return Liste von AerztlicheVerordnung
	 * @throws Exception exception
	 */
	public static ArrayList queryVerordnungenForRIAGesamt(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis) throws Exception {
		return queryVerordnungenForRIAIntern(pBewohner, pVon, pBis, " ASC ");
	}

	/*
	 * queryVerordnungenForRIA liest alle nicht stornierten BTM-Verordnungen,
	 * deren Absetzdatum (falls gesetzt) nach dem Beginn und deren
	 * Verordnungsdatum vor dem Ende des uebergebenen Zeitbereichs liegt.
	 */
	private static ArrayList queryVerordnungenForRIAIntern(ArrayList<Bewohner> pBewohner, DanDate pVon, DanDate pBis, String pSortierung) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(AerztlicheVerordnung.class);
		QueryDefinition lVerabrei = new QueryDefinition(VerabreichungsForm.class);

		TableDescription lDesc = lQuery.getTableDescription();
		String lAlias = lDesc.getAlias();
		String whereClause = BusinessObjectUtil.getFormat().formatWhereBoolean("AEVO_STORNIERT_KZ", Boolean.FALSE, lAlias)
		                     + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AEVO_BETAEUBMIT_KZ", Boolean.TRUE);

		if (pVon != null) {
			whereClause += " AND " +
			               BusinessObjectUtil.getFormat().ersatzwertFallsNull("AEVO_ABS_DATUM", BusinessObjectUtil.getFormat().formatTimestamp(pVon.getNextMinute())) +
			               " > " + BusinessObjectUtil.getFormat().formatTimestamp(pVon);
		}

		if (pBis != null) {
			whereClause += " AND AEVO_VER_DATUM < " + BusinessObjectUtil.getFormat().formatTimestamp(pBis);
		}

		lQuery.addJoinQuery("AEVO_VAFO_ID", lVerabrei);
		lQuery.setWhereClause(whereClause);
		// Rows are grouped by resident first, and each group is ordered by Verordnungsdatum in the
		// direction pSortierung gives. pSortierung is appended as is, so it must carry its own
		// surrounding spaces.
		lQuery.setOrderByClause(" ORDER BY " + lAlias + "." + "AEVO_PERSCLIENT_ID" + ", " +
		                        lAlias + "." + "AEVO_VER_DATUM" + pSortierung);

		// The resident restriction is passed here as a column plus list rather than written into
		// the where clause. The where clause therefore holds only Storno, BTM and time conditions.
		return lQuery.executeQuery("AEVO_PERSCLIENT_ID", pBewohner);
	}

	/**
	 * liest alle gueltigen aerztlichen verordnungen eines bewohners in einem
	 * zeitraum. ist btm true, werden nurBtm Verordnungen gelesen
	 * 
	 * @param pBewohner Bewohner, fuer den die Verordnungen gelesen werden
	 * @param pIsBtm flags
	 * @param pIsAbgesetztStorno flags
	 * @param pVon Beginn des Zeitraums
	 * @param pBis Ende des Zeitraums
	 * @return gefundene Verordnungen
	 * @throws Exception exception
	 */
	public static ArrayList<AerztlicheVerordnung> queryVerordnungen(Bewohner pBewohner,
	                                                                boolean pIsBtm,
	                                                                boolean pIsAbgesetztStorno,
	                                                                DanDate pVon, DanDate pBis) throws Exception {
		return queryVerordnungen(pBewohner, pIsBtm, pIsAbgesetztStorno, pVon, pBis, null, false, Application.getInstance().getDanConnection());
	}

	/**
	 * liest alle gueltigen aerztlichen verordnungen eines bewohners in einem
	 * zeitraum. ist btm true, werden nurBtm Verordnungen gelesen.
	 * 
	 * @param pBewohner Bewohner, fuer den die Verordnungen gelesen werden
	 * @param pIsBtm flags
	 * @param pWithWundverhaeltnisNull flags
	 * @param pIsAbgesetztStorno flags
	 * @param pVon Beginn des Zeitraums
	 * @param pBis Ende des Zeitraums
	 * @param pVerhaeltnis Wunderhaeltnis
	 * @param pDanConnection an alternative connection
	 * @return gefundene Verordnungen
	 * @throws Exception exception
	 */
	public static ArrayList<AerztlicheVerordnung> queryVerordnungen(Bewohner pBewohner,
	                                                                boolean pIsBtm,
	                                                                boolean pIsAbgesetztStorno,
	                                                                DanDate pVon,
	                                                                DanDate pBis,
	                                                                WundVerhaeltnis pVerhaeltnis,
	                                                                boolean pWithWundverhaeltnisNull,
	                                                                DanConnection pDanConnection) throws Exception {
		QueryDefinition lVerordnungen = new QueryDefinition(AerztlicheVerordnung.class);
		QueryDefinition lVerArzt = new QueryDefinition(Arzt.class);
		QueryDefinition lAbsArzt = new QueryDefinition(Arzt.class);
		QueryDefinition lVerabForm = new QueryDefinition(VerabreichungsForm.class);
		// Both doctor joins query the Arzt table. The second one gets its own alias so the two
		// joins can stand in the same statement.
		lAbsArzt.setAlternativeAlias('A');

		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();

		String whereClause = lFormat.formatWhereCurrentMandant(AerztlicheVerordnung.class, pDanConnection) +
							 " AND " +
							 lFormat.formatWhereLong("AEVO_PERSCLIENT_ID", pBewohner.getId());

		// The date range is applied only if at least one bound is given. A null bound is passed on
		// to the formatter as it is.
		if (pVon != null || pBis != null) {
			whereClause += " AND " + lFormat.formatWhereDateTimeBetween("AEVO_VER_DATUM", pVon, pBis, false, true);
		}

		if (!pIsAbgesetztStorno) {
			// Now and the replacement value come from two separate clock reads. Only the
			// one-minute offset keeps the replacement greater than now.
			String lNow = lFormat.formatTimestamp(Uhr.getTime());
			String lTomorrow = lFormat.formatTimestamp(Uhr.getTime().getNextMinute());
			// Filters out stornierte Verordnungen and keeps only those not yet set down. A missing
			// Absetzdatum is replaced by now plus one minute, which is always greater than now, so
			// open-ended Verordnungen are kept.
			whereClause += " AND AEVO_STORNIERT_KZ = " + lFormat.formatBoolean(Boolean.FALSE) +
						   " AND " + lFormat.ersatzwertFallsNull("AEVO_ABS_DATUM", lTomorrow) + " > " + lNow;
		}

		if (pIsBtm) {
			whereClause += " AND " + "AEVO_BETAEUBMIT_KZ" + " = " + TulipanSQLKeyWords.getSQL_TRUE();
		}

		if (pVerhaeltnis != null) {
			if (pWithWundverhaeltnisNull) {
				String wundIdString = lFormat.formatLong(pVerhaeltnis.getId());

				// OR wo wdvh_ID null, denn das ist auch ok
				whereClause += " AND " + lFormat.ersatzwertFallsNull("AEVO_WDVH_ID", wundIdString) + " = " + wundIdString;
			} else {
				// Without the null option only rows bound to exactly this Wundverhaeltnis are
				// read.
				whereClause += " AND " + lFormat.formatWhereLong("AEVO_WDVH_ID", pVerhaeltnis);
			}
		}

		lVerordnungen.addJoinQuery("AEVO_VER_ARZT_ID", lVerArzt);
		lVerordnungen.addJoinQuery("AEVO_ABS_ARZT_ID", lAbsArzt);
		lVerordnungen.addJoinQuery("AEVO_VAFO_ID", lVerabForm);
		lVerordnungen.setWhereClause(whereClause);
		ArrayList<AerztlicheVerordnung> result = lVerordnungen.executeQuery(pDanConnection);
		// Sortierung nach Feldern im Speicher, unabhaengig von der Datenbank
		Collections.sort(result,new AerztlicheVerordnungComparator());
		return result;

	}

	/**
	 * Liefert den Dosierungstext der Verordnung, bestehend aus der
	 * Dauerverabreichung und ggf. dem Bedarfstext.
	 * 
	 * @param pVerordnung pVerordnung
	 * @param pMitLeerZeichen hat leerzeichen im format
	 * @param pMitBedarfsdosis gibt es eine bedarfsdosis
	 * @param pMitTerminText wichtig fuer termine ab version 2
	 * @param pDanConnection database connection
	 * @return Aufbereitetes String mit der Dosierungsangabe der Verordnung
	 */
	public static String getVerabreichung(AerztlicheVerordnung pVerordnung, boolean pMitLeerZeichen, boolean pMitBedarfsdosis, boolean pMitTerminText, DanConnection pDanConnection) {
		StringBuffer iDosierung = new StringBuffer();

		// A null Verordnung yields an empty string instead of an exception.
		if (pVerordnung != null) {
			iDosierung.append(pVerordnung.getVerabreichungDauer(pMitLeerZeichen, pMitTerminText, pDanConnection));
			// The comma before the Bedarf text is only wanted when the Dauer part produced some
			// text.
			iDosierung.append(getVerabreichungBeiBedarf(pVerordnung, pMitBedarfsdosis, iDosierung.length() > 0));
		}

		return iDosierung.toString();
	}
	
	
	/**
	 * Baut den bedarfstext, der in einer verordnungsdosierung angegeben
	 * werden kann, falls die verordnung als BEDARF gekennzeichnet ist.
	 * Falls die verordnung keine bedarfsorderung ist, wird "" geliefert.
	 * Ist pMitBedarfsdosis = true, werden die einzelDosis und
	 * die Maxdosis in der form "max. X" angefuegt.
	 * 
	 * @param pVerordnung pVerordnung
	 * @param pMitBedarfsdosis gibt es eine bedarfsdosis
	 * @param pMitKomma komma anzeigen
	 * @return DOsierungstext
	 */
	public static String getVerabreichungBeiBedarf(AerztlicheVerordnung pVerordnung, boolean pMitBedarfsdosis, boolean pMitKomma) {
		StringBuffer iDosierung = new StringBuffer();

		// pVerordnung must not be null here. Only getVerabreichung checks for null before calling.
		if (pVerordnung.isBeiBedarf()) {
			if (pMitKomma) {
				iDosierung.append(", ");
			}

			// bei bedarf in der uebersetzten form
			iDosierung.append(iExtraResources.getString("dialog.aerztlicheVerordnungen.beiBedarf"));

			if (pMitBedarfsdosis) {
				boolean lEinzeldosis = false;

				// falls eine einzeldosis angegegeen, wert anhaengen.
				if (pVerordnung.getEinzelDosis() != null) {
					iDosierung.append(" " + pVerordnung.getEinzelDosis());
					lEinzeldosis = true;
				}

				// bei max dosis in klammer
				if (pVerordnung.getMaxDosis() != null) {
					// The maximum dose is put in brackets only when an Einzeldosis precedes it.
					// Example: Einzeldosis 1 and Maxdosis 3 give "<beiBedarf> 1 ( max. 3 )".
					// Maxdosis alone gives "<beiBedarf> max. 3".
					if (lEinzeldosis) {
						iDosierung.append(" (");
					}

					iDosierung.append(" max. ");
					iDosierung.append(pVerordnung.getMaxDosis());

					if (lEinzeldosis) {
						iDosierung.append(" )");
					}
				}
			}
		} // ggf bedarf

		return iDosierung.toString();
	}
	
	/**
	 * Baut daraus den korrekten Text für die Anzeige.
	 * @param pMitLeerZeichen trennt die wochentage mit ", " statt ","
	 * @param pMitTerminText termineanzeigen (ab verordnungen v 2)
	 * @param pDanConnection database connection
	 * @return human readable text 
	 */
	public String getVerabreichungDauer(boolean pMitLeerZeichen, boolean pMitTerminText, DanConnection pDanConnection) {
	    return getVerabreichungDauer(new WBTerminierungsTextParameter(), pMitLeerZeichen, pMitTerminText, pDanConnection);
	}
	
	/**
	 * Baut daraus den korrekten Text für die Anzeige.
	 * @param pParameter WBTerminierungsTextParameter
	 * @param pMitLeerZeichen trennt die wochentage mit ", " statt ","
	 * @param pMitTerminText termineanzeigen (ab verordnungen v 2)
	 * @param pDanConnection database connection
	 * @return human readable text 
	 */
	public String getVerabreichungDauer(WBTerminierungsTextParameter pParameter, boolean pMitLeerZeichen, boolean pMitTerminText, DanConnection pDanConnection) {
		boolean firstTag = true;
		StringBuffer lDosierung = new StringBuffer();

		if (isDauer()) {

		    // A missing Zyklus means the Verordnung runs on weekdays from the AEVO_TAGE bit field.
		    // Otherwise it repeats every n days and the weekday bits are not read.
		    boolean hasWochentage = this.getValue("AEVO_ZYKLUS") == null;

            if (hasWochentage) {
                int iWochentage = ((DanBit) this.getValue("AEVO_TAGE")).getBitsInteger().intValue();

                // Alle Tage
                if (iWochentage == 127) {
                    // If the Termine rule out daily use, nothing is appended here and firstTag
                    // stays true. The Termin text then follows without a leading space.
                    if (isTaeglichErlaubt(this, pDanConnection)) {
                        lDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.dosierung.taeglich"));
                        firstTag = false;
                    }
                } else {

                    DanBit iTage = (DanBit) this.getValue("AEVO_TAGE");

                    // Bit i selects wochentage[i], so the bit order and the order of that array
                    // must match.
                    for (int i = 0; i < 7; i++) {
                        if (iTage.getBit(i)) {
                            if (!firstTag) {
                                if (pMitLeerZeichen) {
                                    lDosierung.append(", ");
                                } else {
                                    lDosierung.append(",");
                                }
                            }

                            lDosierung.append(wochentage[i]);
                            firstTag = false;
                        }
                    }

                }

                if (pMitTerminText) {
                    String lTerminierungsText = getTerminierungsText(pParameter, this, pDanConnection);

                    if (lTerminierungsText != null) {
                        // The separating space is only added when day text was written before it.
                        if (!firstTag) {
                            lDosierung.append(" ");
                        }

                        lDosierung.append(lTerminierungsText);
                    }
                }
            } else {
                // AEVO_ZYKLUS must hold a Long here, otherwise the cast fails. The text reads as
                // the "alle" resource, the number, then the "tage" resource.
                int iZyklus = ((Long) this.getValue("AEVO_ZYKLUS")).intValue();
                lDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.alle"));

                lDosierung.append(" ");
                lDosierung.append(iZyklus);

                lDosierung.append(" ");
                lDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.tage"));
            }
        }

		return lDosierung.toString();

	}

    /**
     *
     * @param pVerordnung AerztlicheVerordnung
     * @param pDanConnection DanConnection
     * @return false, wenn der erste Termin seltener als alle 24 Stunden oder monatlich terminiert ist
     */
    private static boolean isTaeglichErlaubt(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) {
        // Only version 2 Verordnungen have Termine. Older ones always allow the daily text.
        if (pVerordnung.isVersion2()) {
            try {
                pVerordnung.loadTermine(pDanConnection);

                if (pVerordnung.getTermine().isEmpty()) {
                    return true;
                } else {
                    // Only the first Termin decides the result. An interval above 24 hours or any
                    // monthly position forbids "taeglich", while exactly 24 hours still allows it.
                    AerztlicheVerordnungTermin lTermin = pVerordnung.getTermine().get(0);
                    if (lTermin.getAlleXStunden() != null && lTermin.getAlleXStunden() > 24) {
                        return false;
                    } else {
                        if (lTermin.getXteImMonat() == null) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (Exception lEx) {
                // This method declares no checked exceptions, so loading failures are wrapped as
                // runtime exceptions.
                throw new DanWrappedRunTimeException(lEx);
            }
        }
        return true;
    }

    /**
     * Baut Wiederholungen und Zeitangaben in einem Dosierungszyklus mit Terminierung
     *
     * @param pVerordnung AerztlicheVerordnung
     * @param pDanConnection DanConnection
     * @return String or null
     */
    private static String getTerminierungsText(AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) {
        return getTerminierungsText(new WBTerminierungsTextParameter(), pVerordnung, pDanConnection);
    }

    /**
     * Baut Wiederholungen und Zeitangaben in einem Dosierungszyklus mit Terminierung
     *
     * @param pParameter WBTerminierungsTextParameter
     * @param pVerordnung AerztlicheVerordnung
     * @param pDanConnection DanConnection
     * @return String or null
     */
    private static String getTerminierungsText(WBTerminierungsTextParameter pParameter, AerztlicheVerordnung pVerordnung, DanConnection pDanConnection) {
        if (pVerordnung.isVersion2()) {
            try {
                pVerordnung.loadTermine(pDanConnection);
                // The extended button text is added only when the parameter asks for it. The time
                // text is always computed first.
                String lTerminierungsButtonText = getTerminierungsZeitText(pVerordnung.getTermine()) + (pParameter.isMitErweiterteZeitText() ? pVerordnung.getTerminierungsButtonText(pVerordnung.getTerminierungsBeginn(), pVerordnung.getEinheit()) : "");
                // An empty text becomes null so callers can skip both the text and its separating
                // space.
                if (lTerminierungsButtonText.isEmpty()) {
                    return null;
                }
                return lTerminierungsButtonText;
            } catch (Exception lEx) {
                throw new DanWrappedRunTimeException(lEx);
            }
        }
        return null;
    }

    public boolean isAlleWochentage() {
        DanBit lTage = (DanBit) getValue("AEVO_TAGE");
        return lTage.getBitsInteger() == 127;
    }

	/**
	 * Diese Methode wird verwendet, um die Dosierung der
	 * uebergebenen Verordnung in morgens, mittags, abends, nachts auf zu spalten
	 * 
	 * @param pVerordnung pVerordnung
	 * @return Dosierung in morgens, mittags, abends, nachts
	 */
	public static String getDosierungProTag(AerztlicheVerordnung pVerordnung) {
		StringBuffer iDosierung = new StringBuffer();

		if (pVerordnung != null) {
			if (pVerordnung.isInjektionsplan()) {
				// Injection plans return their own display text directly, so the unit below is not
				// appended for them.
				return pVerordnung.buildDosierungInjektionsPlan().buildDisplay();
			} else if (pVerordnung.isIntervall()) {
				// Interval text is made of the resource header, the hours, a second header and the
				// dose, each separated by one space.
				iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.18"));
				iDosierung.append(" ");
				iDosierung.append(pVerordnung.getIntervallStunden());
				iDosierung.append(" ");
				iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.19"));
				iDosierung.append(" ");
				iDosierung.append(pVerordnung.getIntervallDosis());
			} else {
				// Each time of day is optional. ", " is placed only between entries that are
				// present, so missing times leave no empty separators. Values are shown with up to
				// four decimal places and no grouping. Example: 0.5 shows as "0.5" and 2.0 shows
				// as "2".
				if (pVerordnung.getValue("AEVO_MORGEN") != null) {
					iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.9"));
					iDosierung.append(" ");
					iDosierung.append(DanNumberFormat.decimalFormat("##########.####", (Double) pVerordnung.getValue("AEVO_MORGEN")));
				}

				if (pVerordnung.getValue("AEVO_VORMITTAG") != null) {
					if (iDosierung.length() != 0) {
						iDosierung.append(", ");
					}

					iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.10"));
					iDosierung.append(" ");
					iDosierung.append(DanNumberFormat.decimalFormat("##########.####", (Double) pVerordnung.getValue("AEVO_VORMITTAG")));
				}

				if (pVerordnung.getValue("AEVO_MITTAG") != null) {
					if (iDosierung.length() != 0) {
						iDosierung.append(", ");
					}

					iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.11"));
					iDosierung.append(" ");
					iDosierung.append(DanNumberFormat.decimalFormat("##########.####", (Double) pVerordnung.getValue("AEVO_MITTAG")));
				}

				if (pVerordnung.getValue("AEVO_NACHMITTAG") != null) {
					if (iDosierung.length() != 0) {
						iDosierung.append(", ");
					}

					iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.12"));
					iDosierung.append(" ");
					iDosierung.append(DanNumberFormat.decimalFormat("##########.####", (Double) pVerordnung.getValue("AEVO_NACHMITTAG")));
				}

				if (pVerordnung.getValue("AEVO_ABENDS") != null) {
					if (iDosierung.length() != 0) {
						iDosierung.append(", ");
					}

					iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.13"));
					iDosierung.append(" ");
					iDosierung.append(DanNumberFormat.decimalFormat("##########.####", (Double) pVerordnung.getValue("AEVO_ABENDS")));
				}

				if (pVerordnung.getValue("AEVO_NACHTS") != null) {
					if (iDosierung.length() != 0) {
						iDosierung.append(", ");
					}

					iDosierung.append(iExtraResources.getString("aerztlicheVerordnungen.header.14"));
					iDosierung.append(" ");
					iDosierung.append(DanNumberFormat.decimalFormat("##########.####", (Double) pVerordnung.getValue("AEVO_NACHTS")));
				}
			} // isIntervall


			// The unit is appended after interval and time-of-day text alike, even when no time of
			// day was set. In that case the result is just a space and the unit.
			iDosierung.append(" ");
			iDosierung.append(pVerordnung.getEinheit());
		}

		return iDosierung.toString();
	}
	
	/**
	 * Baut die Dosierungstabelle für Injektionspläne auf.
	 *
	 * @return WBDosierungProTagInjektionsplan
	 */
	private WBDosierungProTagInjektionsplan buildDosierungInjektionsPlan() {
		return new WBDosierungProTagInjektionsplan(this);
	}
}
