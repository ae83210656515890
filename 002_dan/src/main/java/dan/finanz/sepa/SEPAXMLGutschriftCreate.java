/*
 * Builds an in-memory element tree for a SEPA credit-transfer document from header data and
 * payment data, using tag names from SEPATagNameMapper. getXMLSEPAGutschriftDokument is the entry
 * point: it wraps a version-specific document node around a CstmrCdtTrfInitn root and adds the
 * group header from createHeader, then one payment-information block from
 * createPaymentInfoGutschrift. That block appends one createTransaktion subtree per transaction.
 * The SEPA_Version controls two choices: whether the execution date is nested in a Dt child, and
 * whether bank identifiers are tagged BICFI or BIC. Elements are added in the order the calls
 * appear, so reordering the steps changes the element order in the output.
 */
package dan.finanz.sepa;

import dan.finanz.sepa.xml.SEPAXmlBase;
import dan.finanz.sepa.xml.header.SEPAGutschriftXmlDocument;
import dan.finanz.sepa.xml.header.SEPAXMLNumberTransactions;
import dan.finanz.sepa.xml.header.SEPAXmlControlSum;
import dan.finanz.sepa.xml.header.SEPAXmlCreationDateTime;
import dan.finanz.sepa.xml.header.SEPAXmlGroupHeader;
import dan.finanz.sepa.xml.header.SEPAXmlInitiatingParty;
import dan.finanz.sepa.xml.header.SEPAXmlMessageIdent;
import dan.finanz.sepa.xml.header.SepaXMLName;
import dan.finanz.sepa.xml.payment.SEPAXmlPain;

import java.util.Iterator;

public class SEPAXMLGutschriftCreate {

	/**
	 * Builds GrpHdr with MsgId, CreDtTm, NbOfTxs, CtrlSum and InitgPty/Nm in that sequence, taking
	 * every value from pHeaderInfo. The count and control sum here are not compared with the
	 * payment block's own values.
	 */
	public static SEPAXmlBase createHeader(SEPAHeaderInfo pHeaderInfo)  {
		SEPAXmlBase lXmlRootHeader = null;
		lXmlRootHeader =  new SEPAXmlGroupHeader();

		SEPAXmlBase lMessageIdent = new SEPAXmlMessageIdent();
		lMessageIdent.setContent(pHeaderInfo.getMessageId());
		lXmlRootHeader.addChild(lMessageIdent);
		
		SEPAXmlBase lCreationDateTime = new SEPAXmlCreationDateTime();
		lCreationDateTime.setContent(pHeaderInfo.getCreationDateTimeAsISOString());
		lXmlRootHeader.addChild(lCreationDateTime);			

		SEPAXmlBase lNumberTransactions = new SEPAXMLNumberTransactions();
		// The count is an object; if the getter returns null, toString throws a
		// NullPointerException.
		lNumberTransactions.setContent(pHeaderInfo.getNumberTransactions().toString());
		lXmlRootHeader.addChild(lNumberTransactions);			

		SEPAXmlBase lControlSum = new SEPAXmlControlSum();
		lControlSum.setContent(pHeaderInfo.getControlSumAsString());
		lXmlRootHeader.addChild(lControlSum);
		
		SEPAXmlBase lInitiatingParty = new SEPAXmlInitiatingParty();
		SEPAXmlBase lName = new SepaXMLName();
		// The initiating party's name is run through SEPAHelper.replaceUmlaute before it is set as
		// content.
		lName.setContent(SEPAHelper.replaceUmlaute(pHeaderInfo.getMandatenbzeichnung())); 
		lInitiatingParty.addChild(lName);
		lXmlRootHeader.addChild(lInitiatingParty);
		

		return lXmlRootHeader;
	}
	

	
	
	/**
	 * Builds the PmtInf block: identifier, method, count, control sum, payment type, execution
	 * date, payer, payer account and payer bank, then one child per transaction. The count and
	 * control sum come from getters and are not recounted from the iterator, so an empty iterator
	 * still produces the stated NbOfTxs.
	 */
	public static SEPAXmlBase createPaymentInfoGutschrift(SEPAPaymentGutschriftData pPaymentGutschriftData, SEPA_Version pVersion) {

		SEPAXmlBase lXmlRootPaymentInfoRoot = null;
		SEPAXmlBase lXmlTemp = null;
		SEPAXmlBase lXmlTempChild1 = null;
		SEPAXmlBase lXmlTempChild2 = null;
		

		lXmlRootPaymentInfoRoot = new SEPAXmlPain(SEPATagNameMapper.PaymentInstructionInfo);
	
		SEPAXmlHelper.addPainTag(lXmlRootPaymentInfoRoot, SEPATagNameMapper.PaymentInformationIdent, pPaymentGutschriftData.getPaymentInformationIdent());
		// Payment method is fixed to "TRF" for credit transfers.
		SEPAXmlHelper.addPainTag(lXmlRootPaymentInfoRoot, SEPATagNameMapper.PaymentMethod, "TRF");

		// Auto-unboxing is not involved, but a null Integer fails at the toString call on the next
		// line.
		Integer nrTransaktions =  pPaymentGutschriftData.getNrTransaktionen();
		SEPAXmlHelper.addPainTag(lXmlRootPaymentInfoRoot, SEPATagNameMapper.NumberTransactions, nrTransaktions.toString());
		SEPAXmlHelper.addPainTag(lXmlRootPaymentInfoRoot, SEPATagNameMapper.ControlSum, pPaymentGutschriftData.getControlSumAsString());

		// Builds PmtTpInf/SvcLvl/Cd with the fixed content "SEPA"; SvcLvl is attached before Cd is
		// filled, which is harmless because the same objects are linked.
		lXmlTemp = new SEPAXmlPain(SEPATagNameMapper.Transaktionstyp);
		
		lXmlTempChild1  = new SEPAXmlPain(SEPATagNameMapper.ServiceLevel);
		lXmlTemp.addChild(lXmlTempChild1);
		
		lXmlTempChild2  = new SEPAXmlPain(SEPATagNameMapper.Code);
		lXmlTempChild2.setContent("SEPA");
		lXmlTempChild1.addChild(lXmlTempChild2);
		
		
		lXmlRootPaymentInfoRoot.addChild(lXmlTemp);
		
		// Example: for VERSION_3_7 the date ends up in ReqdExctnDt/Dt; for VERSION_3_0 it is the
		// direct content of ReqdExctnDt.
		if(SEPA_Version.VERSION_3_7.equals(pVersion)){
			SEPAXmlHelper.addPainTag(lXmlRootPaymentInfoRoot, SEPATagNameMapper.GUTS_AUSFUEHRUNGSTERMIN,SEPATagNameMapper.GUTS_AUSFUEHRUNGSTERMIN_DT,pPaymentGutschriftData.getGewuenschterAusfuehrungsterminAsString());		
		}else{
			SEPAXmlHelper.addPainTag(lXmlRootPaymentInfoRoot, SEPATagNameMapper.GUTS_AUSFUEHRUNGSTERMIN,pPaymentGutschriftData.getGewuenschterAusfuehrungsterminAsString());					
		}
		
		lXmlTemp = new SEPAXmlPain(SEPATagNameMapper.AngabenZahler);
		
		lXmlTempChild1  = new SEPAXmlPain(SEPATagNameMapper.Name);
		lXmlTempChild1.setContent(pPaymentGutschriftData.getNameZahler());
		lXmlTemp.addChild(lXmlTempChild1);
		
		lXmlRootPaymentInfoRoot.addChild(lXmlTemp);
		
		// Writes the payer account as the path DbtrAcct, Id, IBAN, with the IBAN as content.
		SEPAXmlHelper.addPainTag(lXmlRootPaymentInfoRoot,				
				SEPATagNameMapper.GUTS_KREDITINSTITUT,						
				SEPATagNameMapper.Identifier, 
				SEPATagNameMapper.IBAN,
				pPaymentGutschriftData.getKontoZahlerIBAN());
		
		// With no payer BIC, addPainTagDyn receives the tag path DbtrAgt, FinInstnId, Othr, Id and
		// the content "NOTPROVIDED". IdentifikationKreditinstitut and GUTS_IDENT_KREDITINSTITUT
		// both hold "FinInstnId", so both branches use the same element name.
		if (SEPAHelper.isEmtpy(pPaymentGutschriftData.getKreditinstitutZahlerBIC())) {
			SEPAXmlHelper.addPainTagDyn(lXmlRootPaymentInfoRoot, 
					"NOTPROVIDED",
					new String[] { 
							SEPATagNameMapper.KreditinstitutZahler, 
							SEPATagNameMapper.IdentifikationKreditinstitut,
							SEPATagNameMapper.OtherIdentification,
							SEPATagNameMapper.Identifier });
		} else {
			// Same version split as the execution date: BICFI for VERSION_3_7, BIC otherwise.
			if(SEPA_Version.VERSION_3_7.equals(pVersion)){
				SEPAXmlHelper.addPainTag(lXmlRootPaymentInfoRoot, 
						SEPATagNameMapper.KreditinstitutZahler,
						SEPATagNameMapper.GUTS_IDENT_KREDITINSTITUT, 
						SEPATagNameMapper.BICFI,
						pPaymentGutschriftData.getKreditinstitutZahlerBIC());
			}else{
				SEPAXmlHelper.addPainTag(lXmlRootPaymentInfoRoot, 
						SEPATagNameMapper.KreditinstitutZahler,
						SEPATagNameMapper.GUTS_IDENT_KREDITINSTITUT, 
						SEPATagNameMapper.BIC,
						pPaymentGutschriftData.getKreditinstitutZahlerBIC());
			}
		}
		

		// Transactions are appended after the payer bank element, in the iterator's order.
		Iterator<SEPAGutschriftTransaktion> lIteratorTransaktionen = pPaymentGutschriftData.getIteratorTransaktionen();
		while (lIteratorTransaktionen.hasNext()) {
			SEPAXmlBase lRootTransaktion = createTransaktion(lIteratorTransaktionen.next(), pVersion);
			lXmlRootPaymentInfoRoot.addChild(lRootTransaktion);		
		}
		
		return lXmlRootPaymentInfoRoot;
	}

	/**
	 * Entry point; the version comes only from the payment data and is used both for the document
	 * wrapper and for every version check below.
	 */
	public static SEPAXmlBase getXMLSEPAGutschriftDokument(SEPAHeaderInfo pHeaderInfo, SEPAPaymentGutschriftData pPaymentGutschriftData) {
		
		SEPAXmlBase lXmlDocument = new SEPAGutschriftXmlDocument(pPaymentGutschriftData.getVersion());
		SEPAXmlBase lXmlRootSEPAGutschrifttdokument =  new SEPAXmlPain(SEPATagNameMapper.GUTS_DOC_ROOT);
		
		lXmlDocument.addChild(lXmlRootSEPAGutschrifttdokument);
		
		// Header is added before the payment block, so GrpHdr precedes PmtInf in the root.
		lXmlRootSEPAGutschrifttdokument.addChild(createHeader(pHeaderInfo));
		lXmlRootSEPAGutschrifttdokument.addChild(createPaymentInfoGutschrift(pPaymentGutschriftData, pPaymentGutschriftData.getVersion()));
		
		return lXmlDocument;
	}
	
	
	
	/**
	 * Builds one CdtTrfTxInf: end-to-end reference, amount, creditor bank, creditor name, creditor
	 * account and unstructured remittance text, in that sequence.
	 */
	public static SEPAXmlBase createTransaktion(SEPAGutschriftTransaktion pGutschriftTransaktion, SEPA_Version pVersion) {
		
		SEPAXmlBase lXmlTempChild1 = null;
		SEPAXmlBase lXmlTemp = null;
		
		SEPAXmlBase lXmlRootTransaktion = new SEPAXmlPain(SEPATagNameMapper.GUTS_TRANSAKTION);
		// Writes the path PmtId, EndToEndId with the payer reference as content.
		SEPAXmlHelper.addPainTag(lXmlRootTransaktion,SEPATagNameMapper.PaymentIdentification,SEPATagNameMapper.GUTS_ZAHLER_REFERENZ, pGutschriftTransaktion.getRefZahler());

		lXmlTemp = new SEPAXmlPain(SEPATagNameMapper.GUTS_AMOUNT);
		
		lXmlTempChild1 = new SEPAXmlPain(SEPATagNameMapper.GUTS_BEAUFTR_BETRAG);
		lXmlTempChild1.setContent(pGutschriftTransaktion.getBeauftragterBetragAsString());
		// Currency is always "EUR", set as the Ccy attribute on InstdAmt.
		lXmlTempChild1.addAttribute(SEPATagNameMapper.ATTR_BeauftragterBetrag_Currency, "EUR");
		lXmlTemp.addChild(lXmlTempChild1);
		
		lXmlRootTransaktion.addChild(lXmlTemp);


		// An empty creditor BIC gets the same "NOTPROVIDED" fallback as the payer bank, here under
		// CdtrAgt.
		if (SEPAHelper.isEmtpy(pGutschriftTransaktion.getKreditInstZahlungsempfaengerBIC())) {
			SEPAXmlHelper.addPainTagDyn(lXmlRootTransaktion, 
					"NOTPROVIDED",
					new String[] { 
							SEPATagNameMapper.GUTS_KREDITINSTITUT_ZALUNGSEMPF, 
							SEPATagNameMapper.GUTS_IDENT_KREDITINSTITUT,
							SEPATagNameMapper.OtherIdentification,
							SEPATagNameMapper.Identifier });
		} else {
			if(SEPA_Version.VERSION_3_7.equals(pVersion)){
				SEPAXmlHelper.addPainTag(lXmlRootTransaktion, 
						SEPATagNameMapper.GUTS_KREDITINSTITUT_ZALUNGSEMPF,
						SEPATagNameMapper.GUTS_IDENT_KREDITINSTITUT, 
						SEPATagNameMapper.BICFI,
						pGutschriftTransaktion.getKreditInstZahlungsempfaengerBIC());
			}else{
				SEPAXmlHelper.addPainTag(lXmlRootTransaktion, 
						SEPATagNameMapper.GUTS_KREDITINSTITUT_ZALUNGSEMPF,
						SEPATagNameMapper.GUTS_IDENT_KREDITINSTITUT, 
						SEPATagNameMapper.BIC,
						pGutschriftTransaktion.getKreditInstZahlungsempfaengerBIC());
			}
		}
		
		
		// Zahlungsempfaenger_Name is "Nm", so this produces Cdtr/Nm holding the recipient's name
		// as given, without umlaut replacement.
		lXmlTemp = new SEPAXmlPain(SEPATagNameMapper.GUTS_ZAHLUNGSEMPFAENGER);
		lXmlTempChild1  = new SEPAXmlPain(SEPATagNameMapper.Zahlungsempfaenger_Name);
		lXmlTempChild1.setContent(pGutschriftTransaktion.getNameZahlungsemfaenger());
		lXmlTemp.addChild(lXmlTempChild1);
		
		lXmlRootTransaktion.addChild(lXmlTemp);
		
		SEPAXmlHelper.addPainTag(lXmlRootTransaktion,				
				SEPATagNameMapper.GUTS_ZAHLUNGSEMPFAENGER_KONTO,						
				SEPATagNameMapper.Identifier, 
				SEPATagNameMapper.IBAN,
				pGutschriftTransaktion.getKontoZahlungsempfaengerIBAN());
		
		
		// Remittance text goes into RmtInf/Ustrd as one unstructured string.
		SEPAXmlHelper.addPainTag(lXmlRootTransaktion,				
				SEPATagNameMapper.Verwendungszweck,
				SEPATagNameMapper.unstruktVerwendungszweck,						
				pGutschriftTransaktion.getVerwendungszweck());
		
		
		
		return lXmlRootTransaktion;
	}
}
