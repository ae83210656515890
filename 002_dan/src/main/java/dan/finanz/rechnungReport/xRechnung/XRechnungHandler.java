/*
 * Serialises one invoice from a RechnungRModel as a UBL 2.1 Invoice XML file. export builds a DOM
 * in a fixed element order: header data, period, seller and buyer parties, payment means and
 * terms, tax totals and monetary totals, then one InvoiceLine per position. It writes the result
 * to iDateiname. The helpers cac and cbc create namespaced elements and append them to their
 * parent, so the call order in export is the element order in the file. betrag, kategorie and
 * partei combine these helpers for amounts, tax categories and parties.
 */
package dan.finanz.rechnungReport.xRechnung;

import java.io.File;
import java.math.BigDecimal;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import dan.controlling.basic.BasicController;
import dan.finanz.rechnungReport.RechnungRModel;
import dan.stammdaten.businessObjects.MandantAdresse;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.Money;

/**
 * Schreibt eine Rechnung als XRechnung (UBL 2.1 Invoice): Verkaeufer ist der Mandant (mit der Anschrift, dem IK als Kennung,
 * Telefon und E-Mail als Kontakt aus seiner Adresse), bezahlt wird per Ueberweisung auf seine IBAN; Kaeufer ist der Empfaenger,
 * Kaeuferreferenz das Aktenzeichen bzw. die Versicherungsnummer beim Kostentraeger, je Position eine Rechnungszeile.
 * Pflegeleistungen sind von der Umsatzsteuer befreit (Kategorie E).
 */
public class XRechnungHandler {

	/** Die Version, in der exportiert wird */
	public static XRechnungVersion gXrechnungVersion = XRechnungVersion.V3_0;

	/** Die Einheiten der Leistungen als Codes nach UN/ECE Recommendation 20; die uebrigen zaehlen als Stueck (C62) */
	private static final Map<Einheit, String> fEINHEITEN = Map.of(Einheit.TAG, "DAY", Einheit.MONAT, "MON", Einheit.QUARTAL, "QAN", Einheit.JAHR, "ANN",
			Einheit.STUNDE, "HUR", Einheit.MINUTE, "MIN", Einheit.KILOMETER, "KMT", Einheit.LITER, "LTR", Einheit.KILOGRAMM, "KGM", Einheit.KILOWATTSTUNDE, "KWH");

	/**
	 * Namespace URIs of the invoice root and of the aggregate (cac) and basic (cbc) component
	 * elements.
	 */
	private static final String UBL = "urn:oasis:names:specification:ubl:schema:xsd:Invoice-2";
	private static final String CAC = "urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2";
	private static final String CBC = "urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2";

	/**
	 * Supplies the current Mandant, whose name and address data describe the seller.
	 */
	private final BasicController iController;
	/**
	 * Its customization ID is written as CustomizationID.
	 */
	private final XRechnungVersion iVersion;
	private final RechnungRModel iRechnungModel;
	/**
	 * Path of the file that export writes; the transformer replaces an existing file's content.
	 */
	private final String iDateiname;

	/** pPfadParameter: der Systemparameter XRECHNUNG_PATH (Vorschlag des Verzeichnisses, schon beim Aufrufer ausgewertet) */
	public XRechnungHandler(BasicController pController, XRechnungVersion pVersion, SystemParameter pPfadParameter, RechnungRModel pRechnungModel,
			String pDateiname) {
		iController = pController;
		iVersion = pVersion;
		iRechnungModel = pRechnungModel;
		iDateiname = pDateiname;
	}

	public String getDateiname() {
		return iDateiname;
	}

	/** Schreibt die XRechnung in die Datei */
	public void export() throws Exception {
		Rechnung lRechnung = iRechnungModel.getRechnung();
		String lWaehrung = "EUR";
		Document lDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// The root is created in the UBL namespace, and the xmlns:cac and xmlns:cbc attributes
		// declare the prefixes used by every child element.
		Element lInvoice = lDoc.createElementNS(UBL, "Invoice");
		lInvoice.setAttribute("xmlns:cac", CAC);
		lInvoice.setAttribute("xmlns:cbc", CBC);
		lDoc.appendChild(lInvoice);
		cbc(lInvoice, "CustomizationID", iVersion.getCustomizationId());
		cbc(lInvoice, "ProfileID", "urn:fdc:peppol.eu:2017:poacc:billing:01:1.0");
		// The ID joins art and number, as the printed invoice number does.
		cbc(lInvoice, "ID", lRechnung.getArt() + lRechnung.getNummer());
		cbc(lInvoice, "IssueDate", lRechnung.getDatum().toFreeFormatString("yyyy-MM-dd"));
		// Without a due date the DueDate element is omitted, and a positive invoice's payment note
		// says payable immediately.
		DanDate lFaellig = lRechnung.getZahlungszielDatum(false);
		if (lFaellig != null) {
			cbc(lInvoice, "DueDate", lFaellig.toFreeFormatString("yyyy-MM-dd"));
		}
		// A negative total is exported as type 381 (credit note), a zero or positive one as 380
		// (commercial invoice).
		cbc(lInvoice, "InvoiceTypeCode", lRechnung.getGesamtSumme().isNegativ() ? "381" : "380");
		cbc(lInvoice, "DocumentCurrencyCode", lWaehrung);
		String lReferenz = lRechnung.getKostentraegerBeziehung() == null ? null : lRechnung.getKostentraegerBeziehung().getVersicherungsNr();
		// Without a cost bearer relation or number, the invoice number is used as BuyerReference
		// instead.
		cbc(lInvoice, "BuyerReference", lReferenz != null ? lReferenz : String.valueOf(lRechnung.getNummer()));
		Element lZeitraum = cac(lInvoice, "InvoicePeriod");
		cbc(lZeitraum, "StartDate", lRechnung.getGueltigVon().toFreeFormatString("yyyy-MM-dd"));
		cbc(lZeitraum, "EndDate", lRechnung.getGueltigBis().toFreeFormatString("yyyy-MM-dd"));
		String lMandant = iController.getCurrentMandant().getBezeichnung();
		MandantAdresse lAdresse = iController.getCurrentMandant().getAdressdaten();
		// The seller's PartyIdentification is the institution code from the address. Without
		// address data the seller has only name, contact name and country.
		Element lVerkaeufer = partei(cac(lInvoice, "AccountingSupplierParty"), lMandant, lAdresse, lAdresse == null ? null : lAdresse.getInstitutionsKennzeichen());
		Element lKontakt = cac(lVerkaeufer, "Contact");
		cbc(lKontakt, "Name", lMandant);
		if (lAdresse != null && lAdresse.getTelefonnummerZentrale() != null) {
			cbc(lKontakt, "Telephone", lAdresse.getTelefonnummerZentrale());
		}
		if (lAdresse != null && lAdresse.getEmail() != null) {
			cbc(lKontakt, "ElectronicMail", lAdresse.getEmail());
		}
		// The buyer gets name and address from the recipient but no identification.
		partei(cac(lInvoice, "AccountingCustomerParty"), lRechnung.getEmpfaenger().getNachnameVorname(), lRechnung.getEmpfaenger(), null);
		// Ueberweisung (SEPA, Code 58) auf das Konto des Mandanten
		if (lAdresse != null && lAdresse.getBankIban() != null) {
			Element lZahlung = cac(lInvoice, "PaymentMeans");
			cbc(lZahlung, "PaymentMeansCode", "58");
			// Spaces are removed so a grouped IBAN is written as one string.
			cbc(cac(lZahlung, "PayeeFinancialAccount"), "ID", lAdresse.getBankIban().replace(" ", ""));
		}
		// Payment terms are written only for a positive total; a zero or negative total has none.
		if (lRechnung.getGesamtSumme().isPositiv()) {
			cbc(cac(lInvoice, "PaymentTerms"), "Note", lFaellig != null ? "Zahlbar bis " + lFaellig.toFreeFormatString("dd.MM.yyyy") : "Zahlbar sofort");
		}

		Money lSumme = lRechnung.getGesamtSumme();
		// Everything is tax-exempt, so both tax amounts are 0.00 and the whole total is taxable.
		// Consequently the line, tax-exclusive, tax-inclusive and payable amounts all equal the
		// invoice total.
		Element lSteuer = cac(lInvoice, "TaxTotal");
		betrag(lSteuer, "TaxAmount", BigDecimal.ZERO.setScale(2), lWaehrung);
		Element lTeilsumme = cac(lSteuer, "TaxSubtotal");
		betrag(lTeilsumme, "TaxableAmount", lSumme.getWert(), lWaehrung);
		betrag(lTeilsumme, "TaxAmount", BigDecimal.ZERO.setScale(2), lWaehrung);
		kategorie(lTeilsumme, "TaxCategory", true);
		Element lSummen = cac(lInvoice, "LegalMonetaryTotal");
		betrag(lSummen, "LineExtensionAmount", lSumme.getWert(), lWaehrung);
		betrag(lSummen, "TaxExclusiveAmount", lSumme.getWert(), lWaehrung);
		betrag(lSummen, "TaxInclusiveAmount", lSumme.getWert(), lWaehrung);
		betrag(lSummen, "PayableAmount", lSumme.getWert(), lWaehrung);

		// Line IDs count from 1 in the order of getRechnungsPositionen.
		int lNr = 1;
		for (RechnungsPosition lPosition : lRechnung.getRechnungsPositionen()) {
			Element lZeile = cac(lInvoice, "InvoiceLine");
			cbc(lZeile, "ID", String.valueOf(lNr++));
			// stripTrailingZeros with toPlainString writes the quantity without superfluous zeros,
			// e.g. 30.0 becomes 30 and 2.50 becomes 2.5.
			Element lMenge = cbc(lZeile, "InvoicedQuantity", BigDecimal.valueOf(lPosition.getAnzahl()).stripTrailingZeros().toPlainString());
			// Units without an entry in fEINHEITEN are coded C62.
			lMenge.setAttribute("unitCode", fEINHEITEN.getOrDefault(lPosition.getLeistung().getEinheit(), "C62"));
			betrag(lZeile, "LineExtensionAmount", lPosition.getGesamtSumme().getWert(), lWaehrung);
			Element lZeilenZeitraum = cac(lZeile, "InvoicePeriod");
			cbc(lZeilenZeitraum, "StartDate", lPosition.getGueltigVon().toFreeFormatString("yyyy-MM-dd"));
			cbc(lZeilenZeitraum, "EndDate", lPosition.getGueltigBis().toFreeFormatString("yyyy-MM-dd"));
			Element lArtikel = cac(lZeile, "Item");
			cbc(lArtikel, "Name", lPosition.getBezeichnung());
			kategorie(lArtikel, "ClassifiedTaxCategory", false);
			// The unit price comes from getBetrag, while the line amount above comes from
			// getGesamtSumme.
			betrag(cac(lZeile, "Price"), "PriceAmount", lPosition.getBetrag().getWert(), lWaehrung);
		}

		// Serialises the DOM as indented UTF-8.
		Transformer lTransformer = TransformerFactory.newInstance().newTransformer();
		lTransformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		lTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
		lTransformer.transform(new DOMSource(lDoc), new StreamResult(new File(iDateiname)));
	}

	private static Element cac(Element pEltern, String pName) {
		// The element is appended as the last child, so callers set the element order by call
		// order.
		Element lElement = pEltern.getOwnerDocument().createElementNS(CAC, "cac:" + pName);
		pEltern.appendChild(lElement);
		return lElement;
	}

	private static Element cbc(Element pEltern, String pName, String pWert) {
		// Works like cac for basic components but also sets the text. It returns the element so
		// attributes such as currencyID or unitCode can be added.
		Element lElement = pEltern.getOwnerDocument().createElementNS(CBC, "cbc:" + pName);
		lElement.setTextContent(pWert);
		pEltern.appendChild(lElement);
		return lElement;
	}

	private static void betrag(Element pEltern, String pName, BigDecimal pBetrag, String pWaehrung) {
		// Writes an amount with exactly two decimals plus its currency, e.g. 12.5 becomes 12.50.
		// setScale without a rounding mode throws ArithmeticException for amounts with more than
		// two decimal places.
		cbc(pEltern, pName, pBetrag.setScale(2).toPlainString()).setAttribute("currencyID", pWaehrung);
	}

	/** Steuerbefreit (E, 0 %); pMitGrund: mit Befreiungsgrund (auf Ebene der Summe) */
	private static void kategorie(Element pEltern, String pName, boolean pMitGrund) {
		// Called with pMitGrund true for the TaxSubtotal and false for each line's
		// ClassifiedTaxCategory. The element order is ID, Percent, the optional reason, then
		// TaxScheme.
		Element lKategorie = cac(pEltern, pName);
		cbc(lKategorie, "ID", "E");
		cbc(lKategorie, "Percent", "0");
		if (pMitGrund) {
			cbc(lKategorie, "TaxExemptionReason", "Umsatzsteuerfrei nach § 4 Nr. 16 UStG");
		}
		cbc(cac(lKategorie, "TaxScheme"), "ID", "VAT");
	}

	/** Name, (mit pPerson) Anschrift und (mit pKennung) Kennung einer Partei */
	private static Element partei(Element pEltern, String pName, Person pPerson, String pKennung) {
		// Element order is PartyIdentification, PostalAddress, PartyLegalEntity. Address parts
		// missing on pPerson are left out, but Country DE is always written, and pName becomes the
		// registration name.
		Element lPartei = cac(pEltern, "Party");
		if (pKennung != null) {
			cbc(cac(lPartei, "PartyIdentification"), "ID", pKennung);
		}
		Element lAdresse = cac(lPartei, "PostalAddress");
		if (pPerson != null) {
			if (pPerson.getStrasse() != null) {
				cbc(lAdresse, "StreetName", pPerson.getStrasse());
			}
			if (pPerson.getOrt() != null) {
				cbc(lAdresse, "CityName", pPerson.getOrt());
			}
			if (pPerson.getPostleitzahl() != null) {
				cbc(lAdresse, "PostalZone", pPerson.getPostleitzahl());
			}
		}
		cbc(cac(lAdresse, "Country"), "IdentificationCode", "DE");
		cbc(cac(lPartei, "PartyLegalEntity"), "RegistrationName", pName);
		return lPartei;
	}
}
