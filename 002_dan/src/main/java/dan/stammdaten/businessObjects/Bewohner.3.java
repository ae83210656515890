package dan.stammdaten.businessObjects;

import dan.controlling.systemproperties.CustomID184493;
import dan.controlling.systemproperties.customids.CustomID294509;
import dan.controlling.systemproperties.customids.CustomID328288;
import dan.controlling.systemproperties.customids.CustomID87361;
import dan.controlling.systemproperties.customids.CustomID95294;
import dan.danReport.wizard.filter.DanRFilter;
import dan.database.DanConnection;
import dan.database.implementation.Validation;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.database.metaData.Validator;
import dan.database.metaData.archivierung.BewohnerArchivDescription;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderIgnore;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderImage;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.project.ambulant.DanAmbulant;
import dan.shared.StatPflegeRechte;
import dan.util.FilterTyp;
import dan.util.UtilTypeHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Table definition for residents, built on the person table. Behaviour depends on which optional
 * features and custom IDs are active at the moment getTableDescription runs.
 */
public class Bewohner extends NatuerlichePerson implements LongText {

		/**
		 * Builds the table description for residents: archive handling, dependent tables,
		 * unique keys, columns, the default filter and the validator.
		 */
		public static TableDescription getTableDescription() throws Exception {
			// The full person description is the source for every column and function column taken
			// over below. Only columns copied from it explicitly appear in this table.
			TableDescription lRootDescription = Person.getDatabaseTable(Person.class);
			// Starts from the description of the superclass. Columns that Person has but the
			// superclass lacks must be added again one by one further down.
			TableDescription lTD = TableDescription.copyFromSuperclass(Bewohner.class, "onlyItem.bewohner",
					true, false, false);
			lTD.setGeoconName("bewohner");
			lTD.setGeoconNameForId("bewoID");
			lTD.setArchivDescription(new BewohnerArchivDescription());

			// When archived rows are joined, only name and person type are fetched. This supplier
			// returns a fresh mutable ArrayList on each call, so a caller may add to it without
			// changing later results.
			lTD.getArchivDescription().setBuildWantedColumnsOnJoinSupplier(//
					() -> Stream.of(//
							"PERS_NACHNAME", //
							"PERS_VORNAME", //
							"PERS_PTYP_ID" //
					).collect(Collectors.toCollection(ArrayList::new)) //
			);


			// The photo path gets an image handler. A plain copy of the column would archive only
			// the path string and not the file it points to.
			lTD.getArchivDescription().addColumnHandlerBuilder("FOTODATEI_PFAD",
					new ArchivColumnHandlerBuilderImage("FOTODATEI_PFAD", false));
			

			// A null column name together with handle() means this builder picks its own columns:
			// every name starting with "@" stands for a dependent table, not a real column.
			lTD.getArchivDescription().addColumnHandlerBuilder(null, new ArchivColumnHandlerBuilderDependend() {
				@Override
				public boolean handle(String spalteName) {
					// Only the "@" prefix is tested. Any other name falls through to the later,
					// column-specific builders.
					if (spalteName.startsWith("@")) {
						return true;
					}
					return false;
				}

				@Override
				public void build(ArchivColumnHandlerBuilderDependendContext context) throws Exception {
					// For a dependent-table entry, the rows are archived or deleted according to
					// the delete rules registered with addDependedTable below.
					context.addDependedTablesOnDelete();
				}
			});
			// These columns are left out of the archive copy entirely.
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_BEMERKUNG_3", new ArchivColumnHandlerBuilderIgnore());
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_KEY_CODE", new ArchivColumnHandlerBuilderIgnore());
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_RED_USER_KEY", new ArchivColumnHandlerBuilderIgnore());
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_NEUE_MAIL_KZ", new ArchivColumnHandlerBuilderIgnore());
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_TABS_DOKU_1", new ArchivColumnHandlerBuilderIgnore());
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_TABS_DOKU_2", new ArchivColumnHandlerBuilderIgnore());
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_PROBLEM_NR_BEDARF_MEDI",
					new ArchivColumnHandlerBuilderIgnore());

			// The pseudonym is reset in the archive rather than ignored or copied.
			lTD.getArchivDescription().addColumnHandlerBuilder("PERS_QI_PSEUDONYM", new ArchivColumnHandlerBuilderReset());

			// Runs only after the delete step of archiving. getNewlyArchivedTo() supplies the
			// archive target, so this cannot move earlier in the process.
			lTD.getArchivDescription().setBuildAfterDeleteRunnable(new AbstractBuildAfterDeleteRunnable() {
				@Override
				public void run() throws Exception {
					// Clears the intensive-care history linked to the newly archived record. It is
					// not covered by the dependent-table rules.
					IntensivPflegeHistorie.deleteAll(getNewlyArchivedTo());
				}
			});

			lTD.getArchivDescription().setLongTextMapping(new Bewohner_ArchivZuLongTextMapping());
			
			// Read access needs one of these rights. Because the resident and applicant tabs are
			// both listed, applicants stay readable through this table.
			ArrayList lRechteList = new ArrayList();
			lRechteList.add(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN);
			lRechteList.add(StatPflegeRechte.TAB_BEWERBER_PERS_DATEN);
			lTD.changeReadRights(lRechteList);
			// The framework's classic dependent tables are installed before the entries below. The
			// entries that follow are added to that set.
			DanNewFrameworkReference.getInstance().installClassicDependentTables(lTD);

			// Each entry names a table whose foreign-key column points at a person. Archiving and
			// deleting a resident must deal with all of them. Without an explicit rule the default
			// delete behaviour applies; only the entries passing CASCADE delete their rows
			// together with the resident.
			lTD.addDependedTable(Abwesenheit.class, "ABWE_PERSCLIENT_ID");
			lTD.addDependedTable(Aerztliche_Information.class, "AEIN_PERSCLIENT_ID");
			lTD.addDependedTable(AerztlicheVerordnung.class, "AEVO_PERSCLIENT_ID");
			lTD.addDependedTable(AerztlicheVerordnungTermin.class, "AETE_PERSCLIENT_ID");
			lTD.addDependedTable(Amputation.class, "AMPU_PERSCLIENT_ID");
			lTD.addDependedTable(Anamnese_AEDL.class, "ANAE_PERSCLIENT_ID");
			lTD.addDependedTable(Anamnese_ATL.class, "ANAT_PERSCLIENT_ID");
			lTD.addDependedTable(AEDL_Info_Sammlung.class, "AEIS_PERSCLIENT_ID");
			lTD.addDependedTable(Aufnahmehistorie.class, "AUHI_PERSCLIENT_ID");
			// The same table can be listed several times, once per column that refers to a person.
			// Aufnahmehistorie links through the client, the applicant and the origin. Leaving one
			// column out would miss those references.
			lTD.addDependedTable(Aufnahmehistorie.class, "ANTRAGSTELLER_ID");
			lTD.addDependedTable(Aufnahmehistorie.class, "AUHI_HERKUNFT_ID");
			lTD.addDependedTable(AutomatikHistorie.class, "AUTH_PERSCLIENT_ID", false,
					DependendTableOnDeleteRule.CASCADE);
			lTD.addDependedTable(Bericht.class, "BERI_PERSCLIENT_ID");
			lTD.addDependedTable(Bettenbelegung.class, "BEBE_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerDauersignal.class, "CLDA_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerTagespflegeTour.class, "CLTT_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerBezugsPflegePerson.class, "CLBP_PERSCLIENT_ID");
			lTD.addDependedTable(BezugspersonKommunikation.class, "BEKO_PERSCLIENT_ID");
			lTD.addDependedTable(Careteam.class, "CATE_PERSCLIENT_ID");
			lTD.addDependedTable(BiografieDemenziell.class, "BIDE_PERSCLIENT_ID");
			lTD.addDependedTable(BiografieKurz.class, "BIKU_PERSCLIENT_ID");
			lTD.addDependedTable(Frist.class, "CLFR_PERSCLIENT_ID");
			lTD.addDependedTable(ArztBeziehung.class, "CLAE_PERSCLIENT_ID");
			lTD.addDependedTable(AngehoerigenBeziehung.class, "CLAN_PERSCLIENT_ID");
			lTD.addDependedTable(AngehoerigenBeziehung.class, "CLAN_ANGEHOER_ID");
			lTD.addDependedTable(BewohnerBehinderung.class, "CLBE_PERSCLIENT_ID");
			lTD.addDependedTable(BetreuerBeziehung.class, "CLBT_PERSCLIENT_ID");
			lTD.addDependedTable(BetreuerBeziehung.class, "CLBT_BETREUER_ID");
			lTD.addDependedTable(PflegediagnosenBeziehung.class, "CLDI_PERSCLIENT_ID");
			lTD.addDependedTable(Eigentum.class, "CLEI_PERSCLIENT_ID");
			lTD.addDependedTable(Ernaehrung.class, "ERNA_PERSCLIENT_ID");
			lTD.addDependedTable(Engel.class, "ENGE_PERSCLIENT_ID");
			lTD.addDependedTable(ExternesDokument.class, "EXDO_PERS_ID");
			lTD.addDependedTable(BewohnerFreiheitsentzug.class, "CLFE_PERSCLIENT_ID");
			lTD.addDependedTable(SozialamtBeziehung.class, "CLKO_PERSCLIENT_ID");
			lTD.addDependedTable(KontrakturAnamnese.class, "KANA_PERSCLIENT_ID");
			// These classes share the column name CLKO_PERSCLIENT_ID. Each is still registered
			// separately, once per class.
			lTD.addDependedTable(PflegekassenBeziehung.class, "CLKO_PERSCLIENT_ID");
			lTD.addDependedTable(KrankenkassenBeziehung.class, "CLKO_PERSCLIENT_ID");
			lTD.addDependedTable(RentenstellenBeziehung.class, "CLKO_PERSCLIENT_ID");
			lTD.addDependedTable(Leihvorgang.class, "CLLE_PERSCLIENT_ID");
			lTD.addDependedTable(Leihvorgang.class, "CLLE_VERLEIHER_ID");
			lTD.addDependedTable(GeplanteTrinkmenge.class, "GPTM_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerMassnahme.class, "CLMS_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerMassnahmeFilterBeziehung.class, "BMFB_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerMangelernaehrungScreening.class, "MASC_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerMangelernaehrungAssessment.class, "MAAS_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerSignal.class, "CLSI_PERSCLIENT_ID");
			lTD.addDependedTable(SonstigeAdressenBeziehung.class, "CLSA_PERSCLIENT_ID");
			lTD.addDependedTable(VerwahrgeldBeziehung.class, "CLVW_PERSCLIENT_ID");
			// Lock entries are cascaded so that deleting a resident is not blocked by a lock of
			// its own.
			lTD.addDependedTable(DatenbankSperre.class, "DBSP_PERSCLIENT_ID", false,
					DependendTableOnDeleteRule.CASCADE);
			lTD.addDependedTable(DekubitusRisiko.class, "DEKU_PERSCLIENT_ID");
			lTD.addDependedTable(Gewohnheit.class, "GEWO_PERSCLIENT_ID");
			lTD.addDependedTable(Injektionen.class, "INJE_PERSCLIENT_ID");
			lTD.addDependedTable(Injektionsplan.class, "INPL_PERSCLIENT_ID");
			lTD.addDependedTable(InkontinenzVersorgung.class, "INVS_PERSCLIENT_ID");
			lTD.addDependedTable(Massnahme.class, "MASS_PERSCLIENT_ID");
			lTD.addDependedTable(MassnahmenDurchfuehrung.class, "MSDU_PERSCLIENT_ID");
			lTD.addDependedTable(Pflegestufenhistorie.class, "PFLH_PERSCLIENT_ID");
			lTD.addDependedTable(Pflegetag.class, "PFTA_PERSCLIENT_ID");
			lTD.addDependedTable(Pflegeueberleitung.class, "PFUL_PERSCLIENT_ID");
			lTD.addDependedTable(PflegevisiteBewohner.class, "PVBE_PERSCLIENT_ID");
			lTD.addDependedTable(PflegevisiteMass.class, "PVMA_PERSCLIENT_ID");
			lTD.addDependedTable(PflegevisiteCheckup.class, "PVCH_PERSCLIENT_ID");
			lTD.addDependedTable(RechnungsAbwesenheit.class, "RABW_PERSCLIENT_ID");
			lTD.addDependedTable(RechnungsEinstellung.class, "REEI_PERSCLIENT_ID", false,
					DependendTableOnDeleteRule.CASCADE);
			lTD.addDependedTable(RechnungsempfaengerHistorie.class, "REEH_PERSCLIENT_ID", false,
					DependendTableOnDeleteRule.CASCADE);
			lTD.addDependedTable(RechnungsPruefZeitraum.class, "REPZ_PERSCLIENT_ID");
			lTD.addDependedTable(Rechnung.class, "RECG_PERSCLIENT_ID");
			lTD.addDependedTable(Rechnung.class, "RECG_ABBUCHEN_ID");
			lTD.addDependedTable(Rechnung.class, "RECG_EMPFAENGER_ID");
			lTD.addDependedTable(RechnungsPosition.class, "REPO_EMPFAENGER_ID");
			lTD.addDependedTable(RechnungsPosition.class, "REPO_PERSCLIENT_ID");
			lTD.addDependedTable(RechnungsSteuer.class, "REST_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
			lTD.addDependedTable(RipBewohner.class, "RIPB_PERSCLIENT_ID");
			lTD.addDependedTable(Schmerzeinschaetzung.class, "SCHM_PERSCLIENT_ID");
			lTD.addDependedTable(SchwellenParameter.class, "SCHW_PERSCLIENT_ID");
			lTD.addDependedTable(SturzprotokollRisiko.class, "STPR_PERSCLIENT_ID");
			lTD.addDependedTable(TBerichtEntwurf.class, "TBEN_PERSCLIENT_ID");
			lTD.addDependedTable(TMitarbeiterStatus.class, "TMST_PERSCLIENT_ID");
			lTD.addDependedTable(TrinkplanBilanzierung.class, "TRBI_PERSCLIENT_ID");
			lTD.addDependedTable(Termine.class, "TERM_PERS_ID");
			lTD.addDependedTable(VereinbarteLeistung.class, "VELE_EMPFAENGER_ID");
			lTD.addDependedTable(VereinbarteLeistung.class, "VELE_EMPF2_ID");
			lTD.addDependedTable(VereinbarteLeistung.class, "VELE_PERSCLIENT_ID");
			lTD.addDependedTable(VerwahrgeldkassePosition.class, "VWPO_PERSCLIENT_ID");
			lTD.addDependedTable(Vitalwert.class, "VITA_PERSCLIENT_ID");
			lTD.addDependedTable(Aufgabe.class, "WBKA_PERSCLIENT_ID");
			lTD.addDependedTable(WundAnamnese.class, "WDAE_PERSCLIENT_ID");
			lTD.addDependedTable(Wunde.class, "WUND_PERSCLIENT_ID");
			lTD.addDependedTable(WundVerhaeltnis.class, "WDVH_PERSCLIENT_ID");
			lTD.addDependedTable(BudgetAnspruch.class, "BUAN_PERSCLIENT_ID");
			lTD.addDependedTable(BudgetPosition.class, "BUPO_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerBudget.class, "CLBU_PERSCLIENT_ID");
			lTD.addDependedTable(KostenaufteilungStationaer.class, "KOAS_PERSCLIENT_ID");
			lTD.addDependedTable(KostenaufteilungLeistung.class, "KOAL_PERSCLIENT_ID");
			lTD.addDependedTable(Antrag.class, "ANTR_PERSCLIENT_ID");

			lTD.addDependedTable(EdFED_Stand.class, "EDFS_PERSCLIENT_ID");
			lTD.addDependedTable(EdFED_Wert.class, "EDFW_PERSCLIENT_ID");
			lTD.addDependedTable(BewohnerKostform.class, "CLKF_PERSCLIENT_ID");
			lTD.addDependedTable(ZuordnungKostformBewohnerKostform.class, "ZKCK_PERSCLIENT_ID");

			lTD.addDependedTable(Kontinenz.class, "KONT_PERSCLIENT_ID");
			lTD.addDependedTable(Anamnese_Ordnung.class, "ANOR_PERSCLIENT_ID");
			lTD.addDependedTable(Anamnese_Stand.class, "ANST_PERSCLIENT_ID");
			lTD.addDependedTable(Anamnese_Feld.class, "ANFE_PERSCLIENT_ID");
			lTD.addDependedTable(Massnahme_Feld.class, "MAFE_PERSCLIENT_ID");
			lTD.addDependedTable(Bericht_Feld.class, "BEFE_PERSCLIENT_ID");
			lTD.addDependedTable(ZuordnungExternesDokumentFrist.class, "ZEDF_PERSCLIENT_ID");
			lTD.addDependedTable(SGBXI_45A_Historie.class, "XI45_PERSCLIENT_ID");
			lTD.addDependedTable(Zuzahlungs_Historie.class, "ZUHI_PERSCLIENT_ID");
			lTD.addDependedTable(Binaerdatei.class, "BIDA_PERS_ID");
			lTD.addDependedTable(Schmerz.class, "SMRZ_PERSCLIENT_ID");
			lTD.addDependedTable(MassnahmenTerminSortierHistorie.class, "MTSH_PERSCLIENT_ID");
			lTD.addDependedTable(NBA_Stand.class, "NBAS_PERSCLIENT_ID");
			lTD.addDependedTable(NBA_Item.class, "NBAI_PERSCLIENT_ID");
			
			lTD.addDependedTable(Einzelmahnung.class,"EIMA_PERSCLIENT_ID");
			lTD.addDependedTable(RechnungsInformation.class,"REIN_PERSCLIENT_ID");
			lTD.addDependedTable(Leistungsnachweis.class,"LENA_PERSCLIENT_ID");
			lTD.addDependedTable(ZuordnungAerzlicheInformationImpfung.class,"AIIM_PERSCLIENT_ID");
			lTD.addDependedTable(BettenReservierung.class,"BERE_PERSCLIENT_ID");
			lTD.addDependedTable(BESD.class,"BESD_PERSCLIENT_ID");
			
			lTD.addDependedTable(BewohnerBeatmungsmodus.class,"CLBM_PERSCLIENT_ID");
			
			lTD.addDependedTable(Durchfuehrung_Feld.class,"MSDF_PERSCLIENT_ID");
			lTD.addDependedTable(ZuordnungKlientenDiagnosen.class,"CLAD_PERSCLIENT_ID");
			lTD.addDependedTable(QIVariable.class,"QVAR_PERSCLIENT_ID");
			lTD.addDependedTable(Dispenser.class,"DISP_PERSCLIENT_ID");
			lTD.addDependedTable(Protokoll_SI164503.class,"PR16_PERSCLIENT_ID");
			lTD.addDependedTable(Intensivpflege_Historie.class,"IPHI_PERSCLIENT_ID");
			lTD.addDependedTable(FachleistungGenehmigt.class,"FAGE_PERSCLIENT_ID");
			lTD.addDependedTable(MundgesundheitScreening.class,"MGSC_PERSCLIENT_ID");
			lTD.addDependedTable(MundgesundheitAssessment.class,"MGAS_PERSCLIENT_ID");
			lTD.addDependedTable(SturzScreening.class,"STSC_PERSCLIENT_ID");
			
			// This dependent table exists only when the custom ID is active. Registering it
			// otherwise would name a table that need not exist.
			if (CustomID294509.isAktive()) {
						lTD.addDependedTable(Fallabgaben.class, "FAAB_PERSCLIENT_ID");
			}
			// Within one client and person type, a second entry with the same name, birth date and
			// ZIPPZAPP_ID is rejected. Two residents with the same name and birth date can only
			// coexist if their ZIPPZAPP_ID differs.
			UniqueKeyDescription uk = new UniqueKeyDescription();
			uk.addColumnName("PERS_MAND_ID");
			uk.addColumnName("PERS_PTYP_ID");
			uk.addColumnName("PERS_NACHNAME");
			uk.addColumnName("PERS_VORNAME");
			uk.addColumnName("PERS_GEBURTSDATUM");
			uk.addColumnName("PERS_ZIPPZAPP_ID");
			lTD.addUniqueKey(uk);

			// The customer number is unique on its own only when this custom ID is active. Without
			// it, duplicate numbers are allowed.
			if(CustomID184493.isAktive()) {
				uk = new UniqueKeyDescription("UK_PERS_KLIENTEN_NR");
				uk.addColumnName("PERS_FIBU_KLIENT_NR");
				lTD.addUniqueKey(uk);
			}
			// changeToNotNull alters a column already taken from the superclass. addWithNotNull
			// first copies the column from Person and then makes it mandatory.
			lTD.changeToNotNull("PERS_GESCHLECHT");
			lTD.addColumn(lRootDescription.getColumn("PERS_GEBURTSNAME"));
			lTD.addColumn(lRootDescription.getColumn("PERS_GEBURTSORT"));
			lTD.addColumn(lRootDescription.getColumn("NATIONALITAET_ID"));
			lTD.addColumn(lRootDescription.getColumn("RECHNUNG_HEIM_KZ"));
			lTD.changeToNotNull("RECHNUNG_HEIM_KZ");
			// The billing-home flag, like the birth date below, counts as ZippZapp-relevant.
			lTD.changeToZippZappRelevant("RECHNUNG_HEIM_KZ");
			lTD.addWithNotNull(lRootDescription, "ABRECH_SPERRE_KZ");
			lTD.addColumn(lRootDescription.getColumn("PERS_DURCHWAHL"));
			lTD.addColumn(lRootDescription.getColumn("FOTODATEI_PFAD"));
			lTD.addColumn(lRootDescription.getColumn("PERS_EXTERNE_DOKUMENTE_PFAD"));
			lTD.addColumn(lRootDescription.getColumn("PERS_FAMI_ID"));
			lTD.addColumn(lRootDescription.getColumn("FAMILIENSTAND_SEIT"));
			lTD.addColumn(lRootDescription.getColumn("PERS_KONF_ID"));
			lTD.addColumn(lRootDescription.getColumn("PERS_WORE_ID"));
			lTD.addColumn(lRootDescription.getColumn("PERS_BERU_ID"));
			lTD.addWithNotNull(lRootDescription, "TERMIN_ANZEIGEN_KZ");
			lTD.addColumn(lRootDescription.getColumn("BEHINDERUNGSGRAD"));
			lTD.addWithNotNull(lRootDescription, "LISTEN_ERLAUBT_KZ");
			lTD.changeToNotNull("PERS_LASTSCHR_KZ");
			lTD.addColumn(lRootDescription.getColumn("BEMERKUNG_SELBSTZA"));
			lTD.addWithNotNull(lRootDescription, "PERS_BEWOHNER_KZ");
			lTD.addWithNotNull(lRootDescription, "PERS_BEWERBER_KZ");
			lTD.addColumn(lRootDescription.getColumn("PERS_BEWERBER_WGZI"));
			lTD.changeToZippZappRelevant("PERS_GEBURTSDATUM");
			lTD.changeDisplayName("PERS_BEMERKUNG", "frame.sonstiges.bemerkung");
			lTD.changeToNotInReportAnzeigen("PERS_AKTUELL_KZ");
			lTD.addColumn(lRootDescription.getColumn("PERS_BEMERKUNG_TP"));
			lTD.addColumn(lRootDescription.getColumn("PERS_INFO_FAHRER"));
			lTD.addColumn(lRootDescription.getColumn("PERS_BMI_KORREKTURFAKTOR"));
			lTD.addColumn(lRootDescription.getColumn("PERS_VERSION"));
			lTD.addColumn(lRootDescription.getColumn("PERS_BMI_BIOGRAPHISCH"));
			lTD.addColumn(lRootDescription.getColumn("PERS_VITALWERTE_FILTER"));
			lTD.addColumn(lRootDescription.getColumn("PERS_VERWAHRGELD_EMPF_ID"));
			lTD.addColumn(lRootDescription.getColumn("PERS_LETZTER_STUHLGANG"));
			// The vital-sign filter function columns are looked up by the name of Person's
			// constants. Renaming a constant therefore changes which function column is taken.
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_RR.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_PULS.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_TEMPERATUR.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT.getName()));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn(
					FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_TENDENZ.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_GROESSE.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_BMI.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MG.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MMOL.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_URIN.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_QUICKWERT.getName()));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn(
					FUNC_COL_DATA_VITALWERTE_FILTER_SAUERS_SAETTIG.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_ATEMFREQUENZ.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_BEWUSSTSEIN.getName()));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_GRUND.getName()));
			lTD.addColumn(lRootDescription.getColumn("PERS_LOESCHEN_VON"));
			lTD.addColumn(lRootDescription.getColumn("PERS_ARCHIVDATUM"));
			lTD.addColumn(lRootDescription.getColumn("PERS_LETZTE_ARCHIVIERUNG_UM"));
			lTD.addColumn(lRootDescription.getColumn("PERS_ARCHIV_VON"));
			lTD.addColumn(lRootDescription.getColumn("PERS_BEMERKUNG_3"));
			lTD.addColumn(lRootDescription.getColumn("PERS_GERA_ID"));
			lTD.addColumn(lRootDescription.getColumn("PERS_TABS_DOKU_1"));
			lTD.addColumn(lRootDescription.getColumn("PERS_TABS_DOKU_2"));
			lTD.addColumn(lRootDescription.getColumn("PERS_TABS_DOKU_DATUM"));
			lTD.addColumn(lRootDescription.getColumn("PERS_TABS_DOKU_HDZ"));
			lTD.addColumn(lRootDescription.getColumn("PERS_KEIN_WIEGEN"));
			lTD.addColumn(lRootDescription.getColumn("PERS_QI_PSEUDONYM"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_PERS_PSEUDONYM"));

			// The ambulant columns exist in this table only when the ambulant module is installed.
			// Code reading them must allow for their absence.
			if (DanAmbulant.isModuleAmbulantInstalled()) {
				lTD.addColumn(lRootDescription.getColumn("PERS_BEMERKUNG_LEIST_ANGEHOER"));
				lTD.addColumn(lRootDescription.getColumn("PERS_BEVORZUG_GESCHLECHT_MITA"));
				lTD.addColumn(lRootDescription.getColumn("PERS_EINSATZ_HINWEIS"));
				lTD.addColumn(lRootDescription.getColumn("PERS_SCHLUESSEL_NR"));
				lTD.addColumn(lRootDescription.getColumn("PERS_SGB_V_KZ"));
				lTD.addColumn(lRootDescription.getColumn("PERS_SGB_XI_KZ"));

				lTD.addColumn(lRootDescription.getColumn("PERS_HAUSWIRTSCHAFT_KZ"));
				lTD.addColumn(lRootDescription.getColumn("PERS_SONSTIGE_LEIST_KZ"));

	            lTD.addColumn(lRootDescription.getColumn("PERS_SGBXI37_3_KZ"));
	            lTD.addColumn(lRootDescription.getColumn("PERS_SGBXI37_3_HDZ"));
	            lTD.addColumn(lRootDescription.getColumn("PERS_SGBXI37_3_TIMESTAMP"));

				lTD.addColumn(lRootDescription.getColumn("PERS_MAPPE"));
				lTD.addColumn(lRootDescription.getColumn("PERS_MAPPE_APP"));
			}
			lTD.addColumn(lRootDescription.getColumn("PERS_BEM_KOSTENAUFTEILUNG"));
			lTD.addColumn(lRootDescription.getColumn("PERS_FAHRT_ENTFERNUNG"));
			lTD.addColumn(lRootDescription.getColumn("PERS_DTA_EINSTELLUNGEN"));
			lTD.addColumn(lRootDescription.getColumn("PERS_FIBU_KLIENT_NR"));

			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_DTA_ABTRETUNGSERKLAERUNG"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_AKTUELL"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_PFLEGESTUFE"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_PFLEGESTUFE_STICHTAG"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_PFLEGEART"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_PFLEGEART_STICHTAG"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_BETT"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_WOHNEINHEIT"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_WOHNGRUPPE"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_WOHNBEREICH"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_WOHNBEREICH_TOSTRING"));
			lTD.addFunctionColumn(lRootDescription.getFunctionColumn("FUNC_COL_DURCHWAHL"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_AUHI_ANTRAGSDATUM"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_VWKASSE_ANFANG"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ABWESEND"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_AUFGENOMMEN"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_AUFGENOMMEN_LISTENZEITRAUM"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_SACHKONTO_VERWAHRGELD"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ADRESS_ORT"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ADRESS_LAND"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ADRESS_LAND_NAME"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ADRESS_STRASSE"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ADRESS_POSTLEITZAHL"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_ADRESS_POSTFACH"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_ADRESS_ZIMMER"));

			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_BESCHRAENKTE_ALLTAGSKOMPETENZ"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_AKTUELLER_ANAMNESETYP"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_MART"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_DAUERSIGNAL"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_MONEY"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_PROTOKOLLART"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_FILTER"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_BOOLEAN"));
			lTD.addFunctionColumn(lRootDescription
                    .getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_LEISTUNG"));
			
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_SGBXI_KLIENTEN"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_PFLEGEKASSE"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_SOZIALAMT"));
			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_BUDGETUEBERSICHT"));
			// The evaluation-group report logic is only offered while this custom ID is active.
			if(CustomID95294.isAktive()) {
				lTD.addFunctionColumn(lRootDescription
						.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_AUSWERTUNGSGRUPPEN"));
			}
			// The interface columns for debtor number and profit centre appear in edit or
			// interface mode of this custom ID.
			if (CustomID328288.isEditOderSchnittstelle()) {
				lTD.addFunctionColumn(lRootDescription
						.getFunctionColumn("FUNC_COL_SCHNITTSTELLE_DEBNR"));
				lTD.addFunctionColumn(lRootDescription
						.getFunctionColumn("FUNC_COL_SCHNITTSTELLE_PROFITCENTER"));
			}

			lTD.addFunctionColumn(lRootDescription
					.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_DARSTELLUNG_TYP"));
			lTD.addColumn(lRootDescription.getColumn("PERS_TRIFFT_NICHT_ZU"));
			lTD.addFunctionColumn(
					lRootDescription.getFunctionColumn("FUNC_COL_PERS_ZZKEINE_DIAGNOSEN"));

			lTD.addColumn(lRootDescription.getColumn("PERS_BEMERKUNG_GEWICHT"));

			lTD.addColumn(lRootDescription.getColumn("PERS_ZUSATZ_GEWICHT"));

			lTD.addColumn(lRootDescription.getColumn("PERS_PERSWUNSCH_KH_ID"));

			lTD.addColumn(lRootDescription.getColumn("PERS_SPRACHE_ID"));

			lTD.addColumn(lRootDescription.getColumn("PERS_PROBLEM_NR_BEDARF_MEDI"));
			
			// By default only rows whose resident flag is yes are shown. Applicants held in the
			// same table are filtered out unless the filter is changed. This lookup needs
			// PERS_BEWOHNER_KZ, which is added further up, so the filter must stay after that
			// line.
			lTD.setDefaultFilter(new DanRFilter[]{
					new DanRFilter(lTD.getColumn("PERS_BEWOHNER_KZ") , FilterTyp.GLEICH_JA, null)
			});

			// Runs after all explicit columns are in place, so the classic framework columns are
			// added on top of the final set.
			DanNewFrameworkReference.getInstance().installClassicTableDescriptionColumns(lRootDescription, lTD);

			// Runs on every save of a resident. The first failed check stops the save with a
			// validation exception.
			lTD.setValidator(new Validator<Bewohner>() {
				@Override
				public void validate(DanConnection danConnection, TableDescription pTable, Bewohner businessObject,
									 TransactionParameter transPara) throws Exception, DanException, DanRowValidationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchMethodException {
					Bewohner bewohner = businessObject;
					// Field-level consistency checks come first. The general person validation
					// comes last.
					bewohner.checkSGB373Consistency();
					bewohner.validateBMIKorrekturFaktor();
					bewohner.validateZusatzGewicht();
					bewohner.validateBMIBiographisch();
					
					// A null direct-debit flag counts as "not allowed", so none of the bank fields
					// are then required.
					if (bewohner.getLastschrifteinzugErlaubt() != null && bewohner.getLastschrifteinzugErlaubt()) {
						// Direct debit needs a bank and an account holder in every version.
						Validation.checkNotNull(bewohner, "RECHNUNG_BANK_ID");
						Validation.checkNotNull(bewohner, "PERS_KONTOINHABER");
						
						// Records of version 1 need only bank and holder. Every later version also
						// needs the IBAN and the debit type.
						if (!UtilTypeHandler.getInstance().getStammdaten().getPersonVersionStorage().getVersion_1().equals(bewohner.getVersion())) {
							Validation.checkNotNull(bewohner, "PERS_BANKIBAN_RECHN");
							
							// SEPA mandate reference and date are required unless this custom ID
							// is active.
							if (!CustomID87361.isAktive()) {
								Validation.checkNotNull(bewohner, "PERS_SEPA_MANDATSREFERENZ");
								Validation.checkNotNull(bewohner, "PERS_SEPA_MANDATS_DATUM");
							}
							Validation.checkNotNull(bewohner, "PERS_LASTSCHRIFTTYP");
						}
					}
					bewohner.validatePerson(danConnection, transPara);
				}
			});

			return lTD;
		}

}
