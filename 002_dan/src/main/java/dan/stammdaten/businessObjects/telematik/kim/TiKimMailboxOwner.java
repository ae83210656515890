/*
 * Links employees to KIM mailboxes and answers who may use a mailbox. queryMailboxOwner is the one
 * query. It reads the owner rows of a mailbox joined with their Mitarbeiter, optionally keeps only
 * rows whose ISDELETED flag is false, and sorts them by KMOW_ID. queryMailboxOwnerMitarbeiter maps
 * that result to the employees. getMailboxOwner picks from the active rows the one belonging to
 * the connection's current user.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mitarbeiter;

import java.util.ArrayList;
import java.util.stream.Collectors;

/** Ein Mitarbeiter, der ein KIM-Postfach benutzen darf (ISDELETED: nicht mehr) */
public class TiKimMailboxOwner extends BusinessObject
{
	public static final String TIKIMMAILBOXOWNER = "TIKIMMAILBOXOWNER";
	public static final String KMOW_KMBX_ID = "KMOW_KMBX_ID";
	public static final String KMOW_MITA_ID = "KMOW_MITA_ID";
	/**
	 * The constant for the deleted flag names the column ISDELETED, without the KMOW_ prefix the
	 * other column constants carry.
	 */
	public static final String KMOW_DELE = "ISDELETED";

	public TiKimMailboxOwner()
	{
		super();
	}

	public TiKimMailboxOwner(TiKimMailboxOwner pOwner)
	{
		super(pOwner);
	}

	@Override
	public Object clone()
	{
		return new TiKimMailboxOwner(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(TIKIMMAILBOXOWNER, (StatPflegeRechte) null, "kim", "onlyItem.kim.mailboxowner");
		lTable.setAlias("KMOW");
		lTable.setInReportAnzeigen(false);
		lTable.setTiServiceTable(true);
		lTable.setCopyWithMandant(false);
		lTable.setCorrespondingClass(TiKimMailboxOwner.class);
		// Both references are required: a row always names a mailbox and an employee.
		lTable.addColumn(new ColumnDescription(KMOW_KMBX_ID, lTable, false, 15, TiKimMailbox.class, true));
		lTable.addColumn(new ColumnDescription(KMOW_MITA_ID, lTable, false, 15, Mitarbeiter.class, true));
		ColumnDescription lColumn = new ColumnDescription(KMOW_DELE, lTable, false, ColumnDescription.DanBoolBit.class, true);
		lColumn.setDefaultValue(ColumnDescription.DanBoolBit.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}

	/** Die Benutzer des Postfachs, mit pNurAktive ohne die geloeschten; der Mitarbeiter ist vollstaendig gelesen */
	public static ArrayList<TiKimMailboxOwner> queryMailboxOwner(TiKimMailbox pMailbox, boolean pNurAktive) throws Exception
	{
		QueryDefinition lDefinition = new QueryDefinition(TiKimMailboxOwner.class);
		// The join on KMOW_MITA_ID loads each owner's Mitarbeiter in the same query;
		// getMitarbeiter and the user filter in getMailboxOwner read it from there.
		lDefinition.addJoinQuery(KMOW_MITA_ID, new QueryDefinition(Mitarbeiter.class));
		if (pNurAktive)
		{
			// The placeholders are bound in order: first the mailbox, then FALSE for the deleted
			// flag.
			lDefinition.setWhereClause(KMOW_KMBX_ID + " = ? AND " + KMOW_DELE + " = ?", pMailbox, ColumnDescription.DanBoolBit.FALSE);
		}
		else
		{
			lDefinition.setWhereClause(KMOW_KMBX_ID + " = ?", pMailbox);
		}
		// Sorting by KMOW_ID fixes the order, so if a user had two active rows, getMailboxOwner's
		// findFirst would return the one with the lower id.
		lDefinition.addOrderByField("KMOW_ID");
		return lDefinition.executeQuery(BusinessObjectUtil.getDanConnection());
	}

	/** Die Mitarbeiter der Benutzer des Postfachs (siehe queryMailboxOwner) */
	public static ArrayList<Mitarbeiter> queryMailboxOwnerMitarbeiter(TiKimMailbox pMailbox, boolean pNurAktive) throws Exception
	{
		// Keeps the order and length of the owner list; an employee listed in two rows appears
		// twice.
		return queryMailboxOwner(pMailbox, pNurAktive).stream().map(TiKimMailboxOwner::getMitarbeiter).collect(Collectors.toCollection(ArrayList::new));
	}

	/** Der (nicht geloeschte) Eintrag des angemeldeten Mitarbeiters fuer das Postfach; null, wenn er es nicht benutzen darf */
	public static TiKimMailboxOwner getMailboxOwner(DanConnection pDanConnection, TiKimMailbox pMailbox) throws Exception
	{
		Long lUserId = pDanConnection.getCurrentUser().getId();
		// The comparison starts from the current user's id, so owners whose Mitarbeiter has a null
		// id never match; no match gives null.
		return queryMailboxOwner(pMailbox, true).stream().filter(p -> lUserId.equals(p.getMitarbeiter().getId())).findFirst().orElse(null);
	}

	public Mitarbeiter getMitarbeiter()
	{
		// Reads the employee that the join in queryMailboxOwner put into KMOW_MITA_ID.
		return (Mitarbeiter) getValue(KMOW_MITA_ID);
	}
}
