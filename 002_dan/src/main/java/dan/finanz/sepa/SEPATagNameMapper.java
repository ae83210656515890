/*
 * Interface constants holding the XML element and attribute names that the SEPA builders pass as
 * tag names for direct-debit and credit-transfer documents. Several constants share one value:
 * Name, InitiatinPartyName and Zahlungsempfaenger_Name are all "Nm", and NumberTransactions and
 * NumberTransactionsPain are both "NbOfTxs". Changing one of them therefore leaves the others, and
 * every call site that uses them, unchanged.
 */
package dan.finanz.sepa;

public interface SEPATagNameMapper {

	String Name = "Nm";
	String Identifier = "Id";
	String IBAN = "IBAN";
	String BIC = "BIC";
	/**
	 * The credit-transfer builder writes this tag name for bank identifiers under VERSION_3_7 and
	 * BIC for every other version.
	 */
	String BICFI = "BICFI";
	String Code = "Cd";
	
	/**
	 * Root element name of a direct-debit document; the credit-transfer root is GUTS_DOC_ROOT
	 * further down.
	 */
	String WurzelSEPLastschriftdokument = "CstmrDrctDbtInitn";

	String GroupHeader = "GrpHdr";
	String MessageIdentification = "MsgId";
	String Erstellungsdatum = "CreDtTm";
	String NumberTransactions = "NbOfTxs";
	String ControlSum = "CtrlSum";
	String InitiatingParty = "InitgPty";
	String InitiatinPartyName = "Nm";

	String PaymentInstructionInfo = "PmtInf";
	String PaymentInformationIdent = "PmtInfId";
	String PaymentMethod = "PmtMtd";
	String BatchBooking = "BtchBookg";
	String NumberTransactionsPain = "NbOfTxs";
	String CtrlSumPain = "CtrlSum";

	String Transaktionstyp = "PmtTpInf";
	
	String ServiceLevel = "SvcLvl";
	String LocalInstrument = "LclInstrm";
	String SequenceTyp = "SeqTp";
	String FaelligkeitsDatum = "ReqdColltnDt";

	String Zahlungsempfaenger = "Cdtr";
	String Zahlungsempfaenger_Name = "Nm";
	
	
	String Zahlungsempf_PostAdr = "PstlAdr";
	String Zahlungsempfaenger_Land = "Ctry";
	String Zahlungsempfaenger_Aresse = "AdrLine";
	
	String KontoZahlungsempfaenger = "CdtrAcct";
	
	String KreditInstZahlungsempfaenger = "CdtrAgt";
	
	String ChargeBearer = "ChrgBr";
	
	String ZahlungsempfaengerIdent = "CdtrSchmeId";
	String IdentGlauebiger = "Id";
	String PersonIdent = "PrvtId";
	String IdentPerson = "Othr";
	

	String NameSchema = "SchmeNm";
	String NameIdentifkationsSchema = "Prtry";
	String Einzeltransaktion = "DrctDbtTxInf";
	String PaymentIdentification = "PmtId";
	String RefLastschrifteinreicher = "EndToEndId";
	String BeauftragterBetrag = "InstdAmt";
	String KreditinstitutZahler = "DbtrAgt";
	String IdentifikationKreditinstitut = "FinInstnId";
	String OtherIdentification= "Othr";
	String Identification = "Id";
	
	String AngabenZahler = "Dbtr";

	String KontoZahler = "DbtrAcct";

	String AngabenLastschriftmandat = "DrctDbtTx";
	String MandatsbezogeneInfo = "MndtRltdInf";
	String Mandatsreferenz = "MndtId";
	String MandatunterschriftDatum = "DtOfSgntr";

	String Verwendungszweck = "RmtInf";
	String unstruktVerwendungszweck = "Ustrd";
	
	/**
	 * Attribute name set on the instructed-amount element, which the credit-transfer builder fills
	 * with the fixed currency "EUR".
	 */
	String ATTR_BeauftragterBetrag_Currency = "Ccy";
	
	/**
	 * The GUTS_ constants are the tag names used by the credit-transfer builder; some repeat
	 * values defined above, such as GUTS_TRANSAKTION and GUTS_EINZELTRANSAKTION.
	 */
	String GUTS_DOC_ROOT = "CstmrCdtTrfInitn";
	String GUTS_AUSFUEHRUNGSTERMIN = "ReqdExctnDt";
	/**
	 * Child element that wraps the execution date only when the version is VERSION_3_7.
	 */
	String GUTS_AUSFUEHRUNGSTERMIN_DT = "Dt";
	/**
	 * The credit-transfer builder uses this "DbtrAcct" name as the outer element of the Id/IBAN
	 * path for the payer's account.
	 */
	String GUTS_KREDITINSTITUT = "DbtrAcct";
	String GUTS_TRANSAKTION = "CdtTrfTxInf";
	String GUTS_ZAHLER_REFERENZ = "EndToEndId";
	String GUTS_AMOUNT = "Amt";
	
	String GUTS_BEAUFTR_BETRAG = "InstdAmt";
	String GUTS_KREDITINSTITUT_ZALUNGSEMPF = "CdtrAgt";
	String GUTS_IDENT_KREDITINSTITUT = "FinInstnId";
	
	String GUTS_ZAHLUNGSEMPFAENGER = "Cdtr";
	String GUTS_ZAHLUNGSEMPFAENGER_KONTO = "CdtrAcct";
	
	
	String GUTS_EINZELTRANSAKTION = "CdtTrfTxInf";
	String GUTS_REFERENZZAHLER = "EndToEndId";
	
}
