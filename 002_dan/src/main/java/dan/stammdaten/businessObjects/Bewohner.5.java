package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.framework.DanNewFrameworkReference;
import dan.project.ambulant.DanAmbulant;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.Uhr;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

public class Bewohner extends NatuerlichePerson
		implements LongText
{
	
	
		
	
	/**
	 * Returns residents of the current Mandant with an admission history entry that is not
	 * cancelled and covers the given date. Only name, birth date, sex and title are loaded, with
	 * the title joined through PERS_TITE_ID.
	 */
	public static ArrayList<Bewohner> queryAktuelleBewohnerShortForFoodsystemInterface(DanDate pSystemdatum) throws Exception
	{
		
		
		String lSystemdatum = BusinessObjectUtil.getFormat().formatDate(pSystemdatum);
		
		// A null GUELTIG_VON or GUELTIG_BIS is replaced by the system date itself, so an open
		// bound always satisfies BETWEEN. A missing end date therefore counts as open-ended.
		String lWhere = 
			"PERS_ID IN " +
			" ( " +  
				"SELECT AUHI_PERSCLIENT_ID" +
				" FROM AUFNAHMEHISTORIE" +
				" WHERE " +
				BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Aufnahmehistorie.class) + 
				" AND " +
				BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) +
				" AND " +
				lSystemdatum + " BETWEEN " +
				BusinessObjectUtil.getFormat().ersatzwertFallsNull("AUHI_GUELTIG_VON", lSystemdatum) +
				" AND " +
				BusinessObjectUtil.getFormat().ersatzwertFallsNull("AUHI_GUELTIG_BIS", lSystemdatum) +
			" ) ";
		
		
		
		
		// Ties are broken by birth date and then by sex, so two residents with the same name come
		// back in a fixed order.
		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");
		lOrderBy.add("PERS_GESCHLECHT");
		
		
		QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
		QueryDefinition lTitelQuery = new QueryDefinition(Titel.class);
		lBewohnerQuery.addJoinQuery("PERS_TITE_ID", lTitelQuery);
		lBewohnerQuery.addWantedColumn("PERS_VORNAME");
		lBewohnerQuery.addWantedColumn("PERS_NACHNAME");
		lBewohnerQuery.addWantedColumn("PERS_GEBURTSDATUM");
		lBewohnerQuery.addWantedColumn("PERS_GESCHLECHT");
		lBewohnerQuery.addWantedColumn("PERS_TITE_ID");

		
		
		lBewohnerQuery.setWhereClause(lWhere);
		lBewohnerQuery.addOrderByFields(lOrderBy);
		
		return lBewohnerQuery.executeQuery();
		
	}	
	
	
	public static ArrayList queryBewohner(Long leistungsId, DanDate gueltigVon, DanDate gueltigBis) throws Exception
	{
		// The leistungsId filter refers to the invoice position table by its alias, because the
		// shared query joins two tables.
		String repoAlias = BusinessObject.getTableDescription(RechnungsPosition.class).getAlias();
		String leistungsWhere = repoAlias + "." + "REPO_LEIS_ID"
				+ " = "
				+ BusinessObjectUtil.getFormat().formatLong(leistungsId);

		return queryBewohner(leistungsWhere, gueltigVon, gueltigBis);
	}

	public static ArrayList queryBewohner(Umsatzsteuer pUmsatzsteuer, DanDate gueltigVon, DanDate gueltigBis) throws Exception
	{

		String repoAlias = BusinessObject.getTableDescription(RechnungsPosition.class).getAlias();
		String leistungsWhere = repoAlias + "." + "REPO_LEIS_ID" + " IN "
				+ "( " + " SELECT "
				+ "LEIS_ID" + " FROM "
				+ "LEISTUNGEN" + " WHERE "
				+ BusinessObjectUtil.getFormat().formatWhereLong("LEIS_UMSA_ID", pUmsatzsteuer)
				+ " )";

		return queryBewohner(leistungsWhere, gueltigVon, gueltigBis);
	}

	/**
	 * Returns one Bewohner per distinct client id found on invoice positions of invoices that are
	 * not cancelled and are of type Rechnung.RECHNUNG. The objects hold only the id. The result is
	 * empty when nothing matches.
	 */
	private static ArrayList queryBewohner(String pLeistungsWhere, DanDate gueltigVon, DanDate gueltigBis) throws Exception
	{
		DanResultSet danResultSet = null;
		Bewohner bewohner = null;
		ArrayList table = new ArrayList();
		String repoAlias = BusinessObject.getTableDescription(RechnungsPosition.class).getAlias();
		TableDescription recgTable = BusinessObject.getTableDescription(Rechnung.class);
		String recgAlias = recgTable.getAlias();
		ColumnDescription artColumn = recgTable.getColumn("RECG_ART");
		String andGueltigVonString = "";
		String andGueltigBisString = "";
		// Overlap of the invoice position period with the requested period
		if (gueltigVon != null)
		{
			// Keeps only positions still valid at or after the start; with gueltigVon null there
			// is no lower bound.
			andGueltigBisString = " AND " + repoAlias + "." + "REPO_GUELTIG_BIS" + ">= " + BusinessObjectUtil.getFormat().formatDate(gueltigVon);
		}
		if (gueltigBis != null)
		{
			// Keeps only positions that begin at or before the end; with gueltigBis null there is
			// no upper bound. Together the two conditions test for any overlap between the
			// position period and the requested period.
			andGueltigVonString = " AND " + repoAlias + "." + "REPO_GUELTIG_VON" + "<= " + BusinessObjectUtil.getFormat().formatDate(gueltigBis);
		}
		// DISTINCT keeps a client with several matching positions from appearing more than once.
		String queryString =
			" SELECT " +
			" DISTINCT " +

			BusinessObjectUtil.getFormat().getWithAlias(repoAlias, "REPO_PERSCLIENT_ID") +
		" FROM " + "RECH_POSITIONEN" + " " + repoAlias +
		", " + "RECHNUNGEN" + " " + recgAlias +
		" WHERE " + repoAlias + "." + "REPO_RECG_ID" + " = " + recgAlias + "." + "RECG_ID" +
		" AND " + recgAlias + "." + "RECG_STORNIERT_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE() +
		" AND " + recgAlias + "." + "RECG_ART" + " = " + BusinessObjectUtil.getFormat().formatString(Rechnung.RECHNUNG, artColumn) +
		" AND " + pLeistungsWhere +
		andGueltigVonString +
		andGueltigBisString;
		DanConnection lDanConnection = Application.getInstance().getDanConnection();
		danResultSet = lDanConnection.executeQuery(queryString);
		// The result set is closed in finally, also when reading fails. SQL errors are rethrown
		// together with the query text.
		try
		{
			try
			{
				while (danResultSet.next())
				{
					// getLongNotNull is used because every position selected here must carry a
					// client id.
					bewohner = new Bewohner(danResultSet.getLongNotNull("REPO_PERSCLIENT_ID"));
					table.add(bewohner);
				}
			}
			catch (SQLException ex)
			{
				throw lDanConnection.buildDanSqlException(ex, queryString);
			}
		}
		finally
		{
			danResultSet.close();
		}
		return table;
	}

	/**
	 * With pMandant null, the current Mandant is used. Otherwise the given Mandant's id is
	 * compared directly.
	 */
	public static ArrayList queryBewohnerShort(boolean pNurBezugsPersonen, Mandant pMandant) throws Exception
	{
		String lWhere = null;

		if (pMandant == null)
		{
			lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
		}
		else
		{
			lWhere = "PERS_MAND_ID = " + BusinessObjectUtil.getFormat().formatLong(pMandant.getId());
		}

		lWhere += " AND "
				+ BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
				+ BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);

		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");

		// The EXISTS subquery keeps only residents who have the current user as a reference
		// person. The cast assumes the current user is a Mitarbeiter.
		if (pNurBezugsPersonen == true)
		{
			lWhere += " AND " +
			" EXISTS " +
			" ( " +
			" SELECT " +
			" 1 " +
			" FROM CLIENT_BEZUG_PERS" +
			" WHERE " +
			"CLBP_PERSCLIENT_ID = PERS_ID AND " +
			BusinessObjectUtil.getFormat().formatWhereLong("CLBP_PERSMITA_ID", (Mitarbeiter) Application.getInstance().getCurrentUser()) +
			" )";
		}
		return queryBewohnerShort(lWhere, lOrderBy, null);
	}

	public static ArrayList queryBewohnerShort(boolean pNurBezugsPersonen,  boolean pEhemaligesRechtBeachten) throws Exception
	{
		return queryBewohnerShort(pNurBezugsPersonen, false, pEhemaligesRechtBeachten);
	}

	/**
	 * Every variant requires PTYP_BEWOHNER and PERS_BEWOHNER_KZ true, limited to the current
	 * Mandant.
	 */
	public static ArrayList queryBewohnerShort(boolean pNurBezugsPersonen, boolean pIntensivPflegeFilter, boolean pEhemaligesRechtBeachten)
			throws Exception
	{
		String lWhere = 
			BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +  
			 " AND " +
			BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND " +
			BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);

		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");

		
		// Without the right to see former residents, those are excluded
		if (pEhemaligesRechtBeachten == true && !Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_NICHT_AKTUELLE_ANSEHEN))
		{
			String lFormatDate = BusinessObjectUtil.getFormat().formatDate(Uhr.getTime());
			String lEhemalige = buildWhereBewohnerBewerberShortEhemalige(false, false, null, lFormatDate, false);

			lWhere += " AND " +
					"PERS_ID NOT " +
					" IN " +
					" ( " +
						" SELECT PERS_ID" +
						" FROM PERSONEN" +
						" WHERE " + lEhemalige +
					" ) ";
		}

		if (pNurBezugsPersonen == true)
		{
			lWhere += " AND " +
			" EXISTS " +
			" ( " +
			" SELECT " +
			" 1 " +
			" FROM CLIENT_BEZUG_PERS" +
			" WHERE " +
			"CLBP_PERSCLIENT_ID = PERS_ID AND " +
			BusinessObjectUtil.getFormat().formatWhereLong("CLBP_PERSMITA_ID", (Mitarbeiter) Application.getInstance().getCurrentUser()) +
			" )";
		}
		
		// This filter applies only when the ambulant module is active. An empty intensive-care
		// list adds no condition, so the query returns all residents rather than none.
		if (DanAmbulant.isActive() && pIntensivPflegeFilter)
		{
			
			ArrayList<Bewohner> lIntensivPflegeKlientList = DanNewFrameworkReference.getInstance().getAmAbrBridge().getIntensivPflegeKlientList();
			if (!lIntensivPflegeKlientList.isEmpty())
			{
				lWhere = lWhere + 
				" AND " + 
				BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", lIntensivPflegeKlientList);
			}
			
			
			
		}		
		
		return queryBewohnerShort(lWhere, lOrderBy, null);
	}

	/**
	 * The period has the same start and end, so it is tested against a single point in time.
	 */
	public static ArrayList queryBewohnerShortAktuelle(boolean pNurBezugsPersonen) throws Exception
	{
		DanDate lNow = Uhr.getTime();
		return queryBewohnerShortAktuelle(lNow, lNow, pNurBezugsPersonen, false);
	}

	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, boolean pNurBezugsPersonen) throws Exception
	{
		return queryBewohnerShortAktuelle(pAktuellVon, pAktuellBis, pNurBezugsPersonen, false);
	}
	
	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, boolean pNurBezugsPersonen, boolean pIntensivPflegeFilter) throws Exception
	{
		return queryBewohnerShortAktuelle(pAktuellVon, pAktuellBis, (Pflegeart)null, (Pflegestufe)null, pNurBezugsPersonen, pIntensivPflegeFilter, Application.getInstance().getDanConnection(), Application.getInstance().getDanConnection().getCurrentMandant());
	}

	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, Pflegeart pPflegeart, Pflegestufe pPflegestufe, boolean pNurBezugsPersonen, boolean pIntensivPflegeFilter, DanConnection pDanConnection, String... pExtraWantedColumns) throws Exception
	{
		return queryBewohnerShortAktuelle(pAktuellVon, pAktuellBis, pPflegeart, pPflegestufe, pNurBezugsPersonen, pIntensivPflegeFilter, pDanConnection, pDanConnection.getCurrentMandant(), pExtraWantedColumns);
	}
	
	/**
	 * A resident counts as current when they have a history entry that is not cancelled, is not an
	 * applicant entry, and whose validity overlaps the period. The caller supplies the Mandant and
	 * the connection, and the formatter is taken from that connection.
	 */
	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, Pflegeart pPflegeart, Pflegestufe pPflegestufe, boolean pNurBezugsPersonen, boolean pIntensivPflegeFilter, DanConnection pDanConnection, Mandant pMandant, String... pExtraWantedColumns) throws Exception
	{
		String pflegeartWhere = "";
		String pflegestufeWhere = "";
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		// The care-level history must also be valid within the period; it is checked separately
		// from the admission row.
		if(pPflegestufe != null)
		{
			pflegestufeWhere = " AND " +
			" EXISTS " +
			" ( " +
			" SELECT " +
			" 1 " +
			" FROM PFLEGESTUFEN_HIST" +
			" WHERE " +
			"PFLH_PERSCLIENT_ID = PERS_ID AND " +
			lFormat.formatWhereLong("PFLH_PFST_ID", pPflegestufe) + " AND " +
			lFormat.formatWhereBoolean("PFLH_STORNIERT_KZ", Boolean.FALSE) + " AND " +
			lFormat.formatWhereDateTimeBetween(Pflegestufenhistorie.class, "PFLH_GUELTIG_VON", "PFLH_GUELTIG_BIS", pAktuellVon, pAktuellBis, false, true) +
			" ) ";
		}
		// The care-type condition is placed inside the admission-history subquery, so it must hold
		// on the same history row that covers the period.
		if(pPflegeart != null)
		{
			pflegeartWhere = " AND " + lFormat.formatWhereLong("AUHI_PFLA_ID", pPflegeart);
		}
		
		String lWhere = 
			lFormat.formatWhereLong("PERS_MAND_ID", pMandant) + " AND " +
			lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND " +
			lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND " +
			" EXISTS " +
			" ( " +
				" SELECT " +
				" 1 " +
				" FROM " + "AUFNAHMEHISTORIE" +
				" WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND " +
				lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " +
				lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND " +
				lFormat.formatWhereDateTimeBetween(Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", pAktuellVon, pAktuellBis, false, true) +
				pflegeartWhere + 
			" ) " +
			pflegestufeWhere;

		
		if (pNurBezugsPersonen == true)
		{
			lWhere = lWhere + " AND " +
			" EXISTS " +
			" ( " +
			" SELECT " +
			" 1 " +
			" FROM CLIENT_BEZUG_PERS" +
			" WHERE " +
			"CLBP_PERSCLIENT_ID = PERS_ID AND " +
			lFormat.formatWhereLong("CLBP_PERSMITA_ID", (Mitarbeiter) Application.getInstance().getCurrentUser()) +
			" )";
		}

		if (DanAmbulant.isActive() && pIntensivPflegeFilter)
		{
			
			ArrayList<Bewohner> lIntensivPflegeKlientList = DanNewFrameworkReference.getInstance().getAmAbrBridge().getIntensivPflegeKlientList();
			if (!lIntensivPflegeKlientList.isEmpty())
			{
				lWhere = lWhere + 
				" AND " + 
				BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", lIntensivPflegeKlientList);
			}
			
			
			
		}		
		
		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");

		return queryBewohnerShort(lWhere, lOrderBy, null, pExtraWantedColumns, pDanConnection);
	}

	public static ArrayList queryBewohnerShort(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe) throws Exception
	{
		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");
		return queryBewohnerBewerberShort(false, pWohnbereich, pWohngruppe, false, null, null, null, lOrderBy);
	}
	
	public static ArrayList queryBewohnerBewerberShort(boolean pBewerber,
			Wohnbereich wohnbereich, Wohngruppe wohngruppe, boolean filterAufPflegeart,
			ArrayList pflegearten, String[] extraWantedColumns, String extraWhere,
			ArrayList order, Mandant... pMandant) throws Exception 
	{
		String lMandant = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class); 
		// One or more given Mandants replace the current-Mandant condition. Passing an empty
		// varargs array keeps the current Mandant.
		if (pMandant != null && pMandant.length > 0)
		{
			lMandant = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
		}
		
		String lPers;
		String lAufn;
		// pBewerber selects applicants (PERS_BEWERBER_KZ) in place of residents and also switches
		// the flag expected on the admission history row.
		if(pBewerber)
		{
			lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE);
			lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.TRUE);
		}
		else
		{
			lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
			lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE);
		}

		String lPflegearten;
		if(filterAufPflegeart)
		{
			lPflegearten = " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("AUHI_PFLA_ID", pflegearten);
		}
		else
		{
			lPflegearten = "";
		}
		
		String lWhere = 
			lMandant + " AND " +
			BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND " +
			lPers;
		
		// The admission-history subquery is added only when filtering by care type. Without that
		// filter, no history entry is required at all.
		if(!lPflegearten.equals(""))
		{
			lWhere = lWhere + " AND " +
			" EXISTS " +
			" ( " +
				" SELECT " + "AUHI_ID" +
				" FROM AUFNAHMEHISTORIE" +
				" WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND " +
				BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " +
				lAufn +
				lPflegearten +
			" ) ";
		}
		
		// extraWhere is appended as it is, so it must start with " AND ".
		if (extraWhere != null)
		{
			lWhere += extraWhere; 
		}
		
		// The living area and group restrict the result through a prefiltered resident list that
		// is passed to queryBewohnerShort.
		ArrayList filterBewohner = queryBewohnerMitTagespflege(wohnbereich, wohngruppe, null, null, pBewerber);
		
		return queryBewohnerShort(lWhere, order, filterBewohner, extraWantedColumns, Application.getInstance().getDanConnection());
	}

	public static ArrayList queryBewohnerShortAktuelle(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe) throws Exception
	{
		DanDate lNow = Uhr.getTime();
		return queryBewohnerShortAktuelle(lNow, lNow, pWohnbereich, pWohngruppe);
	}
	
	/**
	 * Reference-person filtering is passed on as extraWhere, so it carries its own leading " AND
	 * ".
	 */
	public static ArrayList queryBewohnerShortAktuelle(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, boolean nurBezugspflege) throws Exception
	{
		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");
		DanDate lNow = Uhr.getTime();
		String lExtraWhere = null;
		if(nurBezugspflege)
		{
			DatabaseFormatter lFormat = Application.getDanConnectionWhenInstance().getDatabaseFormatter();
			lExtraWhere = " AND " +
			" EXISTS " +
			" ( " +
			" SELECT " +
			" 1 " +
			" FROM CLIENT_BEZUG_PERS" +
			" WHERE " +
			"CLBP_PERSCLIENT_ID = PERS_ID AND " +
			lFormat.formatWhereLong("CLBP_PERSMITA_ID", (Mitarbeiter) Application.getInstance().getCurrentUser()) +
			" )";
		}
		return queryBewohnerBewerberShortAktuelle(false, lNow, lNow, pWohnbereich, pWohngruppe, false, null, null, lExtraWhere, lOrderBy);
	}

	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe) throws Exception
	{
		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");
		return queryBewohnerBewerberShortAktuelle(false, pAktuellVon, pAktuellBis, pWohnbereich, pWohngruppe, false, null, null, null, lOrderBy);
	}
	
	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, ArrayList pflegearten) throws Exception 
	{
		
		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");

		
		return queryBewohnerBewerberShortAktuelle(false, pAktuellVon, pAktuellBis, pWohnbereich, pWohngruppe, true, pflegearten, null, null, lOrderBy);
	}


	



}
