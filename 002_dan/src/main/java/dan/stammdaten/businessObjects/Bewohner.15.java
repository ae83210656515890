package dan.stammdaten.businessObjects;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.DanConnection;
import dan.database.DanConnectionInterface;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.framework.DanNewFrameworkReference;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanString;
import dan.util.DanUtil;
import dan.util.Personentyp;
import dan.util.Uhr;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Bewohner extends NatuerlichePerson implements LongText {

	private Boolean iNichtErledigteAngehoerigenKommunikation = null;
	private Boolean iNichtErledigteBetreuerKommunikation = null;
	private LongText iDiagnoseLongText;
	private boolean iDiagnoseSpeichern = false;

	private ArrayList<KostentraegerBeziehung> kostentraegerbeziehungen;

	public List<MassnahmenTerminSortierHistorie> getMassnahmenTerminOffset(MassnahmenTermin pTermin, DanConnection pDanConnection) throws Exception {
		// Sort history of the given termin from the resident's cache; may be null if the termin
		// has no entry.
		return getMassnahmenTerminSortierungCache(pDanConnection).get(pTermin);
	}

	public Geraet getGeraet() {
		return (Geraet) getValue("PERS_GERA_ID");
	}

	public boolean isNichtErledigteAngehoerigenKommunikation() throws Exception {
		// Computed on first call and cached for this object's lifetime; later changes are not
		// seen.
		if (iNichtErledigteAngehoerigenKommunikation == null) {
			iNichtErledigteAngehoerigenKommunikation = BezugspersonKommunikation.isNichtErledigteAngehoerigenKommunikation(this);
		}
		return iNichtErledigteAngehoerigenKommunikation;
	}

	public boolean isNichtErledigteBetreuerKommunikation() throws Exception {
		if (iNichtErledigteBetreuerKommunikation == null) {
			iNichtErledigteBetreuerKommunikation = BezugspersonKommunikation.isNichtErledigteBetreuerKommunikation(this);
		}
		return iNichtErledigteBetreuerKommunikation;
	}

	public DanBit getPflegeDokuRegisterBit(DanConnection pDanConnection) throws Exception {
		DanBit lBit = getPflegedokuRegisterBitOhnePflicht();
		Pflegedoku_Tabs lPflegedokuTabs = pDanConnection.getCurrentMandant().getPflegedokuTabs(pDanConnection);
		if (lPflegedokuTabs != null && lPflegedokuTabs.getPflegeDokuRegisterPflichtBit() != null) {
			// Bits required by the Mandant's tabs are ORed in on top, so the stored register
			// itself never holds them.
			return lBit.OR(lPflegedokuTabs.getPflegeDokuRegisterPflichtBit());
		}
		return lBit;
	}

	public DanBit getPflegedokuRegisterBitOhnePflicht() {
		// If either half is missing the default register is used, never a partly filled one.
		if (getValue("PERS_TABS_DOKU_1") == null || getValue("PERS_TABS_DOKU_2") == null) {
			return PflegedokuRegister.getDefault();
		}
		// The register spans 62 bits held in two 31-bit columns: bits 0..30 from DOKU_1 and bits
		// 31..61 from DOKU_2.
		DanBit lBit = new DanBit(62);
		lBit.setBits((DanBit) getValue("PERS_TABS_DOKU_1"), 0);
		lBit.setBits((DanBit) getValue("PERS_TABS_DOKU_2"), 31);
		return lBit;
	}

	public void setPflegeDokuRegisterBit(DanBit pRegister, String pHandzeichen) {
		// Splits the register back into the two 31-bit halves that
		// getPflegedokuRegisterBitOhnePflicht reassembles; the date and Handzeichen of the change
		// are stored with it.
		DanBit lBits = new DanBit(31);
		lBits.setBits(pRegister, 0);
		setValue("PERS_TABS_DOKU_1", lBits);
		lBits = new DanBit(31);
		pRegister.getBits(lBits, 31);
		setValue("PERS_TABS_DOKU_2", lBits);
		setValue("PERS_TABS_DOKU_DATUM", Uhr.getTime());
		setValue("PERS_TABS_DOKU_HDZ", pHandzeichen);
	}

	public DanDate getPflegeDokuRegisterDatum() {
		return (DanDate) getValue("PERS_TABS_DOKU_DATUM");
	}

	public String getPflegeDokuRegisterHdz() {
		return (String) getValue("PERS_TABS_DOKU_HDZ");
	}

	public Bezugsperson getVerwahrgeldEmpfaenger() {
		return (Bezugsperson) getValue("PERS_VERWAHRGELD_EMPF_ID");
	}

	public void setVerwahrgeldEmpfaenger(Bezugsperson pVerwahrgeldEmpfaenger) {
		setValue("PERS_VERWAHRGELD_EMPF_ID", pVerwahrgeldEmpfaenger);
	}

	/**
	 * Hinweis: ist immer best effort, falls keine Einrichtungskennung ermittelt werden kann, wird als pseudonym nur die nr
	 * zurueckgeliefert
	 */
	public String getPseudonymKomplett(Mandant pMandant, Einrichtungskennung pKennung, DanDate pStichtag) {
		try {
			String lPseudonymBewohner = getPseudonymBewohner();
			if (DanUtil.isEmpty(lPseudonymBewohner)) {
				return null;
			}
			String lEinrichtungsID;
			if (pKennung != null) {
				lEinrichtungsID = pKennung.getKennung();
			} else {
				lEinrichtungsID = pMandant.getQIEinrichtungsID(this, pStichtag);
			}
			// With no Einrichtungskennung the result is just the six-digit number, as the method
			// comment describes.
			if (DanUtil.isEmpty(lEinrichtungsID)) {
				lEinrichtungsID = "";
			}
			return lEinrichtungsID + lPseudonymBewohner;
		} catch (Exception pEx) {
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	public String getPseudonymBewohner() {
		Long lValue = (Long) getValue("PERS_QI_PSEUDONYM");
		if (lValue != null) {
			// Left-padded with '0' to six characters, e.g. 42 becomes "000042", so the full
			// pseudonym keeps a fixed width after the Einrichtungs-ID.
			return DanString.konstantString(lValue.toString(), '0', 6, true);
		} else {
			return null;
		}

	}

	/**
	 * <p>
	 * Liefert die naechste QI Pseudonymnummer innerhalb des aktuellen Mandanten (Maximum + 1, ohne vorhandene Pseudonyme 1).
	 * </p>
	 * 
	 * @param pDanConnection
	 * @return naechste Pseudonymnummer
	 * @throws Exception
	 */
	public static Long getNextPseudonymNr(DanConnection pDanConnection) throws Exception {
		Long lNextPseudonym = null;
		// MAX over no rows gives SQL NULL, so with no pseudonyms in the Mandant the value is null
		// and the method falls back to 1.
		String lQueryString = " SELECT max(PERS_QI_PSEUDONYM) +1  AS PERS_QI_PSEUDONYM FROM PERSONEN WHERE "
				+ pDanConnection.getDatabaseFormatter().formatWhereCurrentMandant(Bewohner.class) + " AND "
				+ pDanConnection.getDatabaseFormatter().formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER);
		DanResultSet lDanResultSet = pDanConnection.executeQuery(lQueryString);
		try {
			lDanResultSet.next();
			lNextPseudonym = lDanResultSet.getLongNull("PERS_QI_PSEUDONYM");
		} catch (SQLException pEx) {
			throw pDanConnection.buildDanSqlException(pEx, lQueryString);
		} finally {
			lDanResultSet.close();
		}
		if (lNextPseudonym != null) {
			return lNextPseudonym;
		} else {
			return new Long(1);
		}
	}

	/**
	 * <p>
	 * Sucht ab pLastFound die naechste im aktuellen Mandanten freie QI Pseudonymnummer.
	 * </p>
	 * <p>
	 * Ist das uebergebene Objekt null, so wird null returniert.
	 * </p>
	 * 
	 * @param pDanConnection
	 * @param pLastFound
	 * @return naechste Pseudonymnummer, die im Mandanten nicht vorkommt, oder null
	 * @throws Exception
	 */
	public static Long getNextFreePseudonymNr(DanConnection pDanConnection, Long pLastFound) throws Exception {
		if (pLastFound == null) {
			return pLastFound;
		}

		String lWhereClause = pDanConnection.getDatabaseFormatter().formatWhereCurrentMandant(Bewohner.class) + " AND "
				+ pDanConnection.getDatabaseFormatter().formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER);

		// Fast path: only one row lookup is needed when pLastFound + 1 is free, e.g. last 41 and
		// no 42 gives 42.
		if (!Validation.rowExists("PERSONEN", lWhereClause + " AND "
				+ pDanConnection.getDatabaseFormatter().formatWhereLong("PERS_QI_PSEUDONYM", Long.valueOf(pLastFound.longValue() + 1)))) {
			// der direkte Nachfolger ist noch frei
			return pLastFound + 1;
		}

		// der Nachfolger ist belegt, d.h. die erste Luecke ab pLastFound suchen

		String lQueryString = " SELECT PERS_QI_PSEUDONYM +1  AS newPlusOne FROM PERSONEN WHERE " + lWhereClause //
				+ " AND " + "PERS_QI_PSEUDONYM" + " >= " + pDanConnection.getDatabaseFormatter().formatLong(pLastFound) + " AND "
				+ "( newPlusOne" + " NOT " + " IN " + "( " + " SELECT " + "PERS_QI_PSEUDONYM" + " FROM " + "PERSONEN" + " WHERE "
				+ lWhereClause + " AND " + "PERS_QI_PSEUDONYM" + " IS NOT NULL " + ")) " + " ORDER BY " + "PERS_QI_PSEUDONYM";

		DanResultSet lDanResultSet = pDanConnection.executeQuery(lQueryString);
		try {
			if (lDanResultSet.next()) {
				return lDanResultSet.getLongNull("newPlusOne");
			} else {
				return null;
			}
		} catch (SQLException pEx) {
			throw pDanConnection.buildDanSqlException(pEx, lQueryString);
		} finally {
			lDanResultSet.close();
		}

	}

	/**
	 * Aktualisiert das PflegeDokuRegister des Bewohners, falls das Bit des entsprechenden PflegeDokuRegisters noch nicht gesetzt ist.
	 * 
	 * @param pDanConnection
	 * @param pBewohner
	 * @param pRegister
	 * @return false falls Bewohner null ist, der Gruppenbewohner ist oder sein Register bereits korrekt gesetzt ist
	 * @throws Exception
	 */
	public static boolean updateGGFPflegedokuRegisterActive(DanConnectionInterface pDanConnection, Bewohner pBewohner,
			PflegedokuRegister pRegister) throws Exception {
		return updateGGFPflegedokuRegisterActive(pDanConnection, pBewohner, pRegister, null);
	}

	/**
	 * Aktualisiert das PflegeDokuRegister des Bewohners, falls das Bit des entsprechenden PflegeDokuRegisters noch nicht gesetzt ist.
	 * Gespeichert wird in der laufenden Transaktion, sonst ueber den TransactionHandler.
	 * 
	 * @param pDanConnection
	 * @param pBewohner
	 * @param pRegister
	 * @param pHandzeichen
	 *            <code>null</code> verwendet das Handzeichen der DanConnection
	 * @return false falls Bewohner null ist, der Gruppenbewohner ist oder sein Register bereits korrekt gesetzt ist
	 * @throws Exception
	 */
	public static boolean updateGGFPflegedokuRegisterActive(DanConnectionInterface pDanConnection, Bewohner pBewohner,
			PflegedokuRegister pRegister, String pHandzeichen) throws Exception {
		// The Mandant's group resident is never updated.
		if (pBewohner != null
				&& !DanUtil.equals(((DanConnection) pDanConnection).getCurrentMandant().getGruppenBewohner(), pBewohner)) {
			DanConnection lDanConnection = (DanConnection) pDanConnection;
			// Frische Version der DB
			Bewohner lBewohner = (Bewohner) lDanConnection.getStammdatenQuery().getBusinessObject(pBewohner.getId(), Bewohner.class);

			DanBit lPflegeDokuRegisterBit = lBewohner.getPflegedokuRegisterBitOhnePflicht();
			// Only a missing bit triggers a save, so repeated calls for the same register write
			// nothing.
			if (!lPflegeDokuRegisterBit.getBit(pRegister.getBitNr())) {
				lBewohner.setPflegeDokuRegisterBit(lPflegeDokuRegisterBit.getDanBit(pRegister.getBitNr(), true),
						pHandzeichen == null ? lDanConnection.getHandzeichen() : pHandzeichen);

				TransactionParameter<Object, Object> lTransactionParameter = new TransactionParameter<Object, Object>(0);
				lTransactionParameter.setDanConnection(lDanConnection);
				// An open transaction is joined; otherwise TransactionHandler runs its own save.
				if (pDanConnection.isInTransaction()) {
					lBewohner.save(lTransactionParameter);
				} else {
					TransactionHandler.save(lBewohner, lTransactionParameter);
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static ArrayList<Bewohner> queryAktuelleBewohnerNachPflegeart(Mandant pMandant, ArrayList<Pflegeart> pGgfPflegearten,
			DanConnection pDanConnection) throws Exception {
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		String lSystemDatumString = lFormat.formatDate(DanProgram.getActivatedProgram().getUhrHandler().getTime());

		String lPflegeartenClause;
		// null means every Pflegeart; a list restricts the admission to those kinds of care.
		if (pGgfPflegearten == null) {
			lPflegeartenClause = "";
		} else {
			lPflegeartenClause = " AND " + lFormat.formatWhereInLong("AUHI_PFLA_ID", pGgfPflegearten);
		}

		QueryDefinition lQueryBewohner = new QueryDefinition(Bewohner.class);
		lQueryBewohner.addWantedColumn("PERS_NACHNAME");
		lQueryBewohner.addWantedColumn("PERS_VORNAME");
		lQueryBewohner.addWantedColumn("PERS_QI_PSEUDONYM");
		lQueryBewohner.addWantedColumn("PERS_GEBURTSDATUM");
		lQueryBewohner.setWhereClause( //
				lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
						+ " AND "
						+ lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
						+ " AND "
						+ lFormat.formatWhereLong("PERS_MAND_ID", pMandant)
						+ " AND " + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE "
						+ "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID"
						+ " AND "
						+ lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE)
						+ " AND "
						+ lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE)
						+ " AND "
						+ lSystemDatumString
						+ " BETWEEN "
						+ lFormat.ersatzwertFallsNull("AUHI_GUELTIG_VON", lSystemDatumString)
						+ " AND "
						+ lFormat.ersatzwertFallsNull("AUHI_GUELTIG_BIS", lSystemDatumString)
						+ lPflegeartenClause
						+ " ) "
				);

		lQueryBewohner.setOrderByClause(" ORDER BY PERS_NACHNAME,PERS_VORNAME");
		return lQueryBewohner.executeQuery(pDanConnection);
	}

	/**
	 * Liefert den ersten Bewohner mit der uebergebenen Fibu Klientennummer, inklusive seines Mandanten, oder null.
	 * 
	 * @param pFibuKlientNr
	 * @param pDanConnection
	 * @return Bewohner oder null
	 * @throws Exception
	 */
	public static Bewohner queryBewohnerMitMandantForFibuKlientenNr(Long pFibuKlientNr, DanConnection pDanConnection) throws Exception {
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		QueryDefinition lQueryBewohner = new QueryDefinition(Bewohner.class);
		lQueryBewohner.addWantedColumn("PERS_NACHNAME");
		lQueryBewohner.addWantedColumn("PERS_VORNAME");
		// The Mandant column is loaded as well, so the result carries its Mandant.
		lQueryBewohner.addWantedColumn(lQueryBewohner.getTableDescription().getMandantColumn());
		// Not limited to the current Mandant; with several matches only the first row is returned.
		lQueryBewohner.setWhereClause(lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
				+ lFormat.formatWhereLong("PERS_FIBU_KLIENT_NR", pFibuKlientNr));
		ArrayList<Bewohner> lExecuteQuery = lQueryBewohner.executeQuery(pDanConnection);
		if (lExecuteQuery.isEmpty())
			return null;
		return lExecuteQuery.get(0);
	}

	/**
	 * queried die Mand Id fuer die uebergebene Liste von Bewohner
	 * 
	 * @param pDanConnection
	 * @param pBewohnerList
	 * @return eine problemlos veraendbare Liste (nach Ermessen)
	 * @throws Exception
	 */
	public static ArrayList<Bewohner> getMandIdForBewohnerList(DanConnection pDanConnection, ArrayList<Bewohner> pBewohnerList)
			throws Exception {
		// Results are keyed by id, so duplicate residents in the input come back once and the
		// order of the input list is not kept.
		HashMap<Long, Bewohner> lCacheMap = BusinessObjectUtil.createIdMap(pBewohnerList);

		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		DanResultSet lDanResultSet = null;
		String lQueryString = " SELECT PERS_MAND_ID ,PERS_ID FROM PERSONEN WHERE "
				+ lFormat.formatWhereInLong("PERS_ID", new ArrayList<Long>(lCacheMap.keySet()));
		try {
			lDanResultSet = pDanConnection.executeQuery(lQueryString);
			while (lDanResultSet.next()) {
				// Every returned PERS_ID comes from the map's own keys, so the lookup finds an
				// object for each row.
				lCacheMap.get(lDanResultSet.getLongNull("PERS_ID")).setValue("PERS_MAND_ID", lDanResultSet.getLongNull("PERS_MAND_ID"));
			}
		} finally {
			if (lDanResultSet != null) {
				lDanResultSet.close();
			}
		}
		return new ArrayList<Bewohner>(lCacheMap.values());
	}

	public boolean isNichtAktivCRM() {
		if (getValue("PERS_ZZ_TIMESTAMP") == null) {
			Long lZippZappId = getZippZappId();
			// Without a ZZ timestamp, only ZippZapp ids strictly between 7500000000 and
			// 10000000000 count as not active in CRM.
			return lZippZappId != null && lZippZappId > Long.valueOf("7500000000") && lZippZappId < Long.valueOf("10000000000");
		}
		return false;
	}

	/**
	 * @return ob die Funktionsspalte der Abtretungserklaerung gesetzt ist
	 * @throws Exception
	 */
	public boolean isAbtretungserklaerung() throws Exception {
		return Boolean.TRUE.equals(getValueOfFunctionColumn("FUNC_COL_DTA_ABTRETUNGSERKLAERUNG"));
	}

	/**
	 * @param pTransPara
	 * @return false nur bei aktivem Customizing fuer einen nicht aktiven CRM Bewohner, sofern kein SET_ZZ_TIMESTAMP_NULL
	 *         Transaktionsparameter gesetzt ist
	 * @throws Exception
	 */
	public boolean isZZTimestampAktivCRM(TransactionParameter pTransPara) throws Exception {
		if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive()) {
			// The SET_ZZ_TIMESTAMP_NULL parameter overrides the CRM check while the customizing is
			// active.
			if (pTransPara != null && pTransPara.containsKey("SET_ZZ_TIMESTAMP_NULL")) {
				return true;
			}
			// readFallsSpalteNull is used so that the CRM check sees the timestamp and ZippZapp
			// id.
			Bewohner lBewohner = (Bewohner) readFallsSpalteNull();
			if (lBewohner.isNichtAktivCRM()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * classic object proxy pattern
	 * 
	 * @param pBewohner
	 * @return Kopie des Diagnosetextes von pBewohner, sonst das Objekt der ambulanten Bridge, ohne ambulantes Modul ein leeres Objekt
	 */
	private LongText buildDiagnosenLongTextImplementor(final Bewohner pBewohner) {
		// With the ambulant module, a given resident's diagnosis text is copied; without one, the
		// text comes from the VSoft bridge.
		if (DanNewFrameworkReference.getInstance().isModuleAmbulantInstalled()) {
			if (pBewohner != null) {
				return new LongTextImplementor(this, ((LongTextImplementor) pBewohner.iDiagnoseLongText));
			} else {
				return (LongText) ((DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT"))
						.getAmbulantTransparanzBridge().getBewohnerDiagnoseLongTextImplementor(this);
			}

		} else {
			// Without the ambulant module, diagnoses are dropped on write and read as null, so the
			// LongText methods below need no null checks.
			return new LongText() {
				@Override
				public HashMap getTextAll() {
					return new HashMap();
				}

				@Override
				public void setText(String pTextName, String pText) {
				}

				@Override
				public boolean isErrorReadFromDB() {
					return false;
				}

				@Override
				public String getText(String pTextName) {
					return null;
				}
			};
		}

	}

	public void saveAerztlicheDiagnosen() throws Exception {
		((DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT")).getAmbulantTransparanzBridge()
				.saveBewohnerDiagnoseLongTextList(this, iDiagnoseLongText);
	}

	public void setDiagnosen(String pDiagnose) {
		// Marks the diagnosis as changed before the text is set.
		iDiagnoseSpeichern = true;
		setText("TEXT_DIAGNOSE", pDiagnose);
	}

	public String getDiagnosen() {
		return getText("TEXT_DIAGNOSE");
	}

	public String getDiagnosen(DanConnection pDanConnection) {
		// Only the LongTextImplementor can read through the given connection; other
		// implementations use the plain text lookup.
		if (iDiagnoseLongText instanceof LongTextImplementor)
			return ((LongTextImplementor) iDiagnoseLongText).getText("TEXT_DIAGNOSE", pDanConnection);
		else
			return getText("TEXT_DIAGNOSE");
	}

	@Override
	public HashMap getTextAll() {
		// The LongText methods delegate to iDiagnoseLongText, so they must not be called before it
		// is set.
		return iDiagnoseLongText.getTextAll();
	}

	@Override
	public String getText(String pTextName) {
		return iDiagnoseLongText.getText(pTextName);
	}

	@Override
	public void setText(String pTextName, String pText) {
		iDiagnoseLongText.setText(pTextName, pText);
	}

	@Override
	public boolean isErrorReadFromDB() {
		return iDiagnoseLongText.isErrorReadFromDB();
	}

	/**
	 * <p>
	 * Liefert die naechste Fibu Klientennummer im Format JJnnnnnn, wobei JJ das aktuelle Jahr ist.
	 * </p>
	 * <p>
	 * <ul>
	 * <li>Liegt Maximum + 1 im Block des aktuellen Jahres, wird es geliefert</li>
	 * <li>Liegt es darueber, wird die erste Luecke im Block des aktuellen Jahres gesucht; ist der Block belegt und keine Luecke
	 * gefunden, wird null geliefert</li>
	 * <li>Sonst wird JJ000001 geliefert</li>
	 * </ul>
	 * </p>
	 * 
	 * @param pDanConnection
	 * @return naechste Fibu Klientennummer oder null
	 * @throws Exception
	 */
	public static Long getNextFibuKlientenNr(DanConnection pDanConnection) throws Exception {
		Long lNextFibuKlientenNr = null;
		// Two-digit year prefix from the four-digit year, e.g. 2024 gives "24", so this year's
		// block is 24000001..24999999.
		String lJahrPraefix = String.valueOf(Uhr.getTime().getYear()).substring(2, 4);
		String lWhereClause = pDanConnection.getDatabaseFormatter().formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER);
		String lQueryString = " SELECT max(PERS_FIBU_KLIENT_NR) +1  AS PERS_FIBU_KLIENT_NR FROM PERSONEN WHERE " + lWhereClause;
		DanResultSet lDanResultSet = pDanConnection.executeQuery(lQueryString);
		try {
			lDanResultSet.next();
			lNextFibuKlientenNr = lDanResultSet.getLongNull("PERS_FIBU_KLIENT_NR");
		} catch (SQLException pEx) {
			pDanConnection.throwDanSQLException(pEx);
		} finally {
			lDanResultSet.close();
		}
		if (lNextFibuKlientenNr != null) {
			// Lower bound is exclusive, so JJ000000 itself is never handed out; a maximum of
			// 24000000 yields 24000001 here.
			if (lNextFibuKlientenNr > Long.valueOf(lJahrPraefix + "000000")
					&& lNextFibuKlientenNr <= Long.valueOf(lJahrPraefix + "999999")) {
				return lNextFibuKlientenNr;
			} else if (lNextFibuKlientenNr > Long.valueOf(lJahrPraefix + "999999")) {
				// Each row whose successor is not taken marks a gap; ordering ascending makes the
				// first row the lowest free number. The upper bound is exclusive, so JJ999999 is
				// never the base of a gap.
				lQueryString = " SELECT PERS_FIBU_KLIENT_NR +1  AS newPlusOne FROM PERSONEN WHERE " + lWhereClause + " AND "
						+ "PERS_FIBU_KLIENT_NR" + " > "
						+ pDanConnection.getDatabaseFormatter().formatLong(Long.valueOf(lJahrPraefix + "000000")) + " AND "
						+ "PERS_FIBU_KLIENT_NR" + " < "
						+ pDanConnection.getDatabaseFormatter().formatLong(Long.valueOf(lJahrPraefix + "999999")) + " AND " + "( newPlusOne"
						+ " NOT " + " IN " + "( " + " SELECT " + "PERS_FIBU_KLIENT_NR" + " FROM " + "PERSONEN" + " WHERE " + lWhereClause
						+ " AND " + "PERS_FIBU_KLIENT_NR" + " IS NOT NULL " + ")) " + " ORDER BY " + "PERS_FIBU_KLIENT_NR";

				lDanResultSet = pDanConnection.executeQuery(lQueryString);
				try {
					if (lDanResultSet.next()) {
						return lDanResultSet.getLongNull("newPlusOne");
					} else {
						// No gap was found, but if the block already holds numbers it is full and
						// null is returned; an empty block falls through to JJ000001.
						if (Validation.rowExists("PERSONEN",
								lWhereClause + " AND " + "PERS_FIBU_KLIENT_NR" + " > "
										+ pDanConnection.getDatabaseFormatter().formatLong(Long.valueOf(lJahrPraefix + "000000")) + " AND "
										+ "PERS_FIBU_KLIENT_NR" + " < "
										+ pDanConnection.getDatabaseFormatter().formatLong(Long.valueOf(lJahrPraefix + "999999")))) {
							// Block des aktuellen Jahres belegt, aber keine Luecke gefunden
							return null;
						}
					}
				} catch (SQLException pEx) {
					pDanConnection.throwDanSQLException(pEx);
				} finally {
					lDanResultSet.close();
				}

			}
		}
		// Reached when no number exists yet, when the maximum lies below this year's block (an
		// older year), or when this year's block is empty.
		return new Long(lJahrPraefix + "000001");
	}

	public Aufenthaltsort getWunschkrankenhaus() {
		return (Aufenthaltsort) getValue("PERS_PERSWUNSCH_KH_ID");
	}

	public Long getBedarfsProblemNr() {
		return (Long) getValue("PERS_PROBLEM_NR_BEDARF_MEDI");
	}

	/**
	 * @return the kostentraegerbeziehungen
	 */
	public ArrayList<KostentraegerBeziehung> getKostentraegerBeziehungen() {
		return kostentraegerbeziehungen;
	}

}
