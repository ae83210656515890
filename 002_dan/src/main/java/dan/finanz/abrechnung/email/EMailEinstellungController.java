/*
 * Edits the mail settings of the current client: the controller's model holds just that client as
 * its only record, and the panel builds one input field per EMailEinstellungFeldTyp, choosing the
 * kind of field from the type's data class. Setting the record loads the stored EMailEinstellung
 * rows into iEinstellungen and fills the fields; saving writes every field back and then reloads.
 * The SMTP password is decrypted when read and encrypted when saved. The test mail uses
 * iEinstellungen, so it works from the settings last read and not from unsaved edits. All work
 * runs through ausfuehren, which shows any exception as an error message.
 */
package dan.finanz.abrechnung.email;

import static dan.util.security.DanAESHandler.iKeyForSMTPPW;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.database.DanPersistentEnum;
import dan.gui.DanGuiEditElement;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.EMailEinstellung;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.util.EMailEinstellungFeldTyp;
import dan.util.DanUtil;
import dan.util.security.DanAESHandler;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Maske "E-Mail-Einstellungen": die Einstellungen des Mandanten fuer den Rechnungsversand per E-Mail (Versandweg, SMTP-Server, Port,
 * STARTTLS, Anmeldung, Absender, BCC, Betreff und Anschreiben), je Einstellung ein Feld; das Kennwort wird verschluesselt gespeichert.
 */
public class EMailEinstellungController extends BasicController {

	public EMailEinstellungController() {
		super(ResourceBundle.getBundle("dan.resources.abrechnung"));
		setBasicRecht(StatPflegeRechte.TAB_ABRECHNUNG_EINSTELLUNGEN);
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		// Der Datensatz der Maske ist der aktuelle Mandant
		return new BasicModel(this, resources) {
			@Override
			public ArrayList queryData() throws Exception {
				return DanUtil.buildArrayList(getDanConnection().getCurrentMandant());
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		return new EinstellungenPanel();
	}

	@Override
	protected String buildFrameTitle() {
		return resources.getString("emailEinstellung.titel");
	}

	/**
	 * There is only one record, so no navigation between records.
	 */
	@Override
	public boolean hasNavigation() {
		return false;
	}

	private class EinstellungenPanel extends BasicPanel {

		/**
		 * One field per setting type; the EnumMap keeps them in declaration order, so lesen and
		 * speichern walk them in that order.
		 */
		private final Map<EMailEinstellungFeldTyp, DanGuiEditElement> iFelder = new EnumMap<>(EMailEinstellungFeldTyp.class);
		/**
		 * Stored rows per setting type as last read; null until lesen has run, and a type without
		 * a stored row has no entry.
		 */
		private Map<EMailEinstellungFeldTyp, List<EMailEinstellung>> iEinstellungen;

		EinstellungenPanel() {
			super(EMailEinstellungController.this, EMailEinstellungController.this.resources);
			int lY = 0;
			for (EMailEinstellungFeldTyp lTyp : EMailEinstellungFeldTyp.values()) {
				Class<?> lKlasse = lTyp.getDatenClass();
				DanGuiEditElement lFeld;
				// Booleans get a check box, Longs a numeric field and enum types a combo box of
				// all their constants; among the remaining types the password and the covering
				// letter get special fields, and every other type gets a plain text field.
				if (lKlasse == Boolean.class) {
					lFeld = GUIFactory.getFieldCheckBox(false, null);
				} else if (lKlasse == Long.class) {
					lFeld = GUIFactory.getFieldDigit(300, null);
				} else if (lKlasse.isEnum()) {
					DanMutableComboBoxModel lModel = new DanMutableComboBoxModel(null, false, true);
					lModel.addAllElements(List.of(lKlasse.getEnumConstants()));
					lFeld = new DanComboBox2(lModel, 300);
				} else if (lTyp == EMailEinstellungFeldTyp.SMTP_KENNWORT) {
					lFeld = GUIFactory.getFieldPasswort(300, null);
				} else if (lTyp == EMailEinstellungFeldTyp.ANSCHREIBEN) {
					lFeld = GUIFactory.getFieldMultilineText(500, 150, null, false);
				} else {
					lFeld = GUIFactory.getFieldText(500, null);
				}
				((Component) lFeld).setName(lTyp.name());
				iFelder.put(lTyp, lFeld);
				addToPanel(GUIFactory.getLabelWithout(resources.getString("emailEinstellung." + lTyp.name())), 0, lY);
				addToPanel((Component) lFeld, 1, lY++);
			}
			addToPanel(GUIFactory.getButtonText("Speichern", pEvent -> ausfuehren(this::speichern)), 1, lY++);
			// The mail is built from iEinstellungen, so changes that have not been saved yet are
			// not used for the test.
			addToPanel(GUIFactory.getButtonText("Testmail senden", pEvent -> ausfuehren(() -> showInformationMessageBox(
					new RechnungenPerMailVersendenHandler(iEinstellungen).sendTestmail() ? "Die Testmail wurde gesendet." : "Kein Versandweg eingestellt.",
					getOwner()))), 1, lY);
		}

		@Override
		public void setBusinessObject(BusinessObject pBusinessObject) {
			super.setBusinessObject(pBusinessObject);
			// Every change of record reloads the settings and fills the fields.
			ausfuehren(this::lesen);
		}

		/** Zeigt die gespeicherten Einstellungen des Mandanten */
		private void lesen() throws Exception {
			iEinstellungen = EMailEinstellung.queryEinstellungen(getDanConnection(), getDanConnection().getCurrentMandant());
			for (EMailEinstellungFeldTyp lTyp : iFelder.keySet()) {
				Object lWert = EMailEinstellung.getValueOfFields(lTyp, iEinstellungen.get(lTyp));
				// Only a non-empty stored password is decrypted; an empty value goes into the
				// field as it is.
				if (lTyp == EMailEinstellungFeldTyp.SMTP_KENNWORT && !DanUtil.isEmpty((String) lWert)) {
					lWert = DanAESHandler.getInstance().decrypt(iKeyForSMTPPW, (String) lWert);
				}
				iFelder.get(lTyp).setPreferredValue(lWert);
			}
		}

		/** Speichert je Einstellung ihren Wert in der Spalte ihres Datentyps, das Kennwort verschluesselt */
		private void speichern() throws Exception {
			ArrayList<EMailEinstellung> lSpeichern = new ArrayList<>();
			for (EMailEinstellungFeldTyp lTyp : iFelder.keySet()) {
				List<EMailEinstellung> lGespeichert = iEinstellungen.get(lTyp);
				// Reuses the first stored row of a type or creates a new one, so the panel writes
				// one row per type.
				EMailEinstellung lEinstellung = lGespeichert == null ? new EMailEinstellung() : lGespeichert.get(0);
				Object lWert = iFelder.get(lTyp).getPreferredValue();
				// A null password stays null; any other value, including an empty one, is
				// encrypted.
				if (lTyp == EMailEinstellungFeldTyp.SMTP_KENNWORT && lWert != null) {
					lWert = DanAESHandler.getInstance().encrypt(iKeyForSMTPPW, (String) lWert);
				}
				Class<?> lKlasse = lTyp.getDatenClass();
				lEinstellung.setValue(EMailEinstellung.EMEI_TYP, lTyp);
				// Strings go to the text column, Booleans to the flag column, and Longs as well as
				// enums to the long column; an enum value is stored as its database tag.
				lEinstellung.setValue(lKlasse == String.class ? EMailEinstellung.EMEI_TEXT : lKlasse == Boolean.class ? EMailEinstellung.EMEI_KZ
						: EMailEinstellung.EMEI_LONG, lWert instanceof DanPersistentEnum ? ((DanPersistentEnum<?>) lWert).getDatabaseTag() : lWert);
				lSpeichern.add(lEinstellung);
			}
			// All types are saved in one call, then lesen reloads so iEinstellungen also holds the
			// rows just created.
			TransactionHandler.save(getDanConnection(), lSpeichern, null);
			lesen();
		}
	}

	/**
	 * Lets lambdas that throw checked exceptions run through ausfuehren.
	 */
	private interface Arbeit {
		void run() throws Exception;
	}

	private void ausfuehren(Arbeit pArbeit) {
		try {
			pArbeit.run();
		} catch (Exception pEx) {
			findAndShowErrorMessage(pEx);
		}
	}
}
