/*
 * Builds the rows of a weekly risk report as of a reference date. Each resident gets one line of
 * figures on wounds, pressure ulcers, falls, nutrition, pain, continence, contractures and
 * restraints, and a sum line is added at the end. buildData creates an empty line per resident. It
 * then runs a fixed list of DataRetrieval stages. Each stage splits the resident list into
 * packets, queries one data area per packet and writes its values into each line's extra map,
 * keyed by the name of a Risiko264342ColumnDef constant. Flag columns hold 1 or null, so merging
 * every line into the sum line counts the residents that carry the flag. The stages read the line
 * map, the reference date and the packet through fields that buildData sets before calling
 * doAction, so they only work when driven from there.
 */
package dan.danReport.util;

import dan.application.Application;
import dan.controlling.DanGarbageCollect;
import dan.danReport.util.generic.MDGenericDataHashMap;
import dan.danReport.util.generic.MDGenericDataLineDefault;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.AerztlicheVerordnung;
import dan.stammdaten.businessObjects.Anamnese_Stand;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Beratungsgespraech;
import dan.stammdaten.businessObjects.Bericht;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerFreiheitsentzug;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Massnahme;
import dan.stammdaten.businessObjects.Massnahme_Feld;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.stammdaten.businessObjects.MassnahmenTermin;
import dan.stammdaten.businessObjects.NBA_Stand;
import dan.stammdaten.businessObjects.Schmerz;
import dan.stammdaten.businessObjects.Schmerzeinschaetzung;
import dan.stammdaten.businessObjects.Sonstiges_Risiko;
import dan.stammdaten.businessObjects.TrinkplanBilanzierung;
import dan.stammdaten.businessObjects.Vitalwert;
import dan.stammdaten.businessObjects.WundVerhaeltnis;
import dan.stammdaten.businessObjects.util.AnamneseFeldTyp;
import dan.stammdaten.businessObjects.util.Schmerz_Frage_Key;
import dan.util.AmpelForDatabase;
import dan.util.AnamneseTyp;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanGroupByBO;
import dan.util.DanUtil;
import dan.util.DurchfuehrungsStatus;
import dan.util.MassnahmeArt;
import dan.util.ZeitPeriode;
import dan.util.comparator.BewohnerComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import dan.util.logging.DanLogger;
import dan.zippzapp.anamnese.sis.logik.SIS;
import dan.zippzapp.pflegedok.util.WBGewichtsaenderungHandler;

import de.danprodukte.amboff.database.types.BewohnerFEMTyp;
import de.danprodukte.amboff.database.types.NBAItemTyp;
import de.danprodukte.amboff.nba.NBA_BitNr;
import de.danprodukte.amboff.sis.SIS_RisikoBitValue;
import de.danprodukte.amboff.util.vital.WBGewichtsaenderungHandlerLogik;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * DATENAUFBAU BERICHT WÖCHENTLICHE RISIKOERFASSUNG
 */
public class DanRWoechentlicheRisikoerfassungDataBuilder264342 {

	
	/**
	 * Report column widths handed to every column definition below. Flag and count columns share
	 * 1.5 and date columns get 2.0; the unit is whatever the report layout reading
	 * getReportWidth() uses.
	 */
	private static final double f_WIDTH_BOOLEAN = 1.5;
	private static final double f_WIDTH_LONG = 1.5;
	private static final double f_WIDTH_DANDATE = 2.0;
	
	/**
	 * Each constant's name string is both the column label and the key under which the stages
	 * write into a line's extra map. Every write in this class goes through getName(), so editing
	 * a label here changes its key consistently throughout this class.
	 */
	public static Risiko264342ColumnDef EINZUGSDATUM = new Risiko264342ColumnDef("Einzugsdatum", f_WIDTH_DANDATE, dan.util.DanDate.class);
	public static Risiko264342ColumnDef SIS_DATUM = new Risiko264342ColumnDef("SIS - Datum letzte Aktualisierung", f_WIDTH_DANDATE, dan.util.DanDate.class);
	public static Risiko264342ColumnDef SIS_ABGESCHLOSSEN = new Risiko264342ColumnDef("SIS - abgeschlossen", f_WIDTH_BOOLEAN, Long.class);
	public static Risiko264342ColumnDef BI_LETZTE_ERHEBUNG = new Risiko264342ColumnDef("BI - letzte Erhebung", f_WIDTH_DANDATE, dan.util.DanDate.class);
	/**
	 * setConvertToLong(false) is applied to the count columns and to the weight column. The flag
	 * columns, which hold 1 or null, and the date columns keep the default of true.
	 */
	public static Risiko264342ColumnDef WUNDEN_ANZAHL = new Risiko264342ColumnDef("akute od. chronische Wunden - Anzahl", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef WUNDEN_ULCUS = new Risiko264342ColumnDef("akute od. chronische Wunden - Ulcus", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef WUNDEN_DEKUBITUS = new Risiko264342ColumnDef("akute od. chronische Wunden - Dekubitus", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef WUNDEN_SONSTIGE_WUNDE = new Risiko264342ColumnDef("akute od. chronische Wunden - Sonstige Wunde", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef WUNDEN_AKUT = new Risiko264342ColumnDef("akute od. chronische Wunden - akut", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef WUNDEN_CHRONISCH = new Risiko264342ColumnDef("akute od. chronische Wunden - chronisch", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef WUNDEN_UNKLAR = new Risiko264342ColumnDef("akute od. chronische Wunden - unklar", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef WUNDEN_ENTSTEHUNG_MANDANT = new Risiko264342ColumnDef("akute od. chronische Wunden - Entstehungsort Mandant", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef WUNDEN_ENTSTEHUNG_KRANKENHAUS = new Risiko264342ColumnDef("akute od. chronische Wunden - Entstehungsort Krankenhaus", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef WUNDEN_ENTSTEHUNG_Z_HAUSE_VOR_AUFNAHME = new Risiko264342ColumnDef("akute od. chronische Wunden - Entstehungsort Zuhause (vor Aufnahme)", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef WUNDEN_ENTSTEHUNG_SONSTIGES = new Risiko264342ColumnDef("akute od. chronische Wunden - Entstehungsort Sonstiges", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef WUNDEN_DATUM_BERATUNGSGESPRACHE = new Risiko264342ColumnDef("akute od. chronische Wunden - Datum Beratungsgespräch Wundmanagement", f_WIDTH_DANDATE, dan.util.DanDate.class);
	public static Risiko264342ColumnDef WUNDEN_DATUM_LETZTE_WUNDVERSORGUNG = new Risiko264342ColumnDef("akute od. chronische Wunden - Datum letzte Wundversorgung", f_WIDTH_DANDATE, dan.util.DanDate.class);
	/**
	 * Filled by AddBi from the newest BI stand: 1 when item MODULE_1_01 has bit 2 or bit 3 set,
	 * otherwise null.
	 */
	public static Risiko264342ColumnDef DEKUBITUS_RISKIKO_LAUT_BI = new Risiko264342ColumnDef("Dekubitus - Dekubitusrisiko laut BI", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef DEKUBITUS_RISKIKO_LAUT_SIS = new Risiko264342ColumnDef("Dekubitus - Dekubitusrisiko laut SIS (Risikomatrix)", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef DEKUBITUS_DATUM_BERATUNGSGESPRACHE = new Risiko264342ColumnDef("Dekubitus - Datum Beratungsgespräch Dekubitusprophylaxe", f_WIDTH_DANDATE, dan.util.DanDate.class);
	/**
	 * Despite DATUM in the name, this and the other *_DATUM_MASSNAHME columns receive a Long flag
	 * (1 or null) from AddMassnahmenRisikoMatrix, never a date, which matches their Long data
	 * type.
	 */
	public static Risiko264342ColumnDef DEKUBITUS_DATUM_MASSNAHME = new Risiko264342ColumnDef("Dekubitus - Maßnahme zu Dekubitusrisiko vorhanden", f_WIDTH_LONG, Long.class);
	/**
	 * Holds the number of non-cancelled fall reports that AddSturzrisiko finds from six days
	 * before the reference date up to its end of day. A resident with none gets null rather than
	 * 0.
	 */
	public static Risiko264342ColumnDef STURZRISIKO_ANZAHL_LETZTE_7_TAGE = new Risiko264342ColumnDef("Sturzereignis - Anzahl der Stürze letzte 7 Tage", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef STURZRISIKO_DATUM_STURZPROTOKOLL = new Risiko264342ColumnDef("Sturzereignis - Datum Sturzprotokoll", f_WIDTH_DANDATE, dan.util.DanDate.class);
	public static Risiko264342ColumnDef STURZRISIKO_RISKIKO_LAUT_SIS = new Risiko264342ColumnDef("Sturzereignis - Sturzrisiko laut SIS", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef STURZRISIKO_DATUM_BERATUNGSGESPRACHE = new Risiko264342ColumnDef("Sturzereignis - Datum Beratungsgespräch Sturzprophylaxe", f_WIDTH_DANDATE, dan.util.DanDate.class);
	public static Risiko264342ColumnDef STURZRISIKO_DATUM_MASSNAHME = new Risiko264342ColumnDef("Sturzereignis - Maßnahme zu Sturzrisiko vorhanden", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef ERNAEHRUNG_DATUM_GEWICHTSMESSUNG = new Risiko264342ColumnDef("Ernährung - Datum der Gewichtsmessung", f_WIDTH_DANDATE, dan.util.DanDate.class);
	/**
	 * This is the only column typed Double. It receives the raw getGewicht() value of the newest
	 * weight entry up to the reference date.
	 */
	public static Risiko264342ColumnDef ERNAEHRUNG_DATUM_GEWICHT = new Risiko264342ColumnDef("Ernährung - Gewicht", f_WIDTH_LONG, Double.class).setConvertToLong(false);
	/**
	 * Filled with 1 when the newest weight entry has a BMI below 19.0. A BMI of exactly 19.0, or a
	 * missing BMI, gives null.
	 */
	public static Risiko264342ColumnDef ERNAEHRUNG_LETZTER_BMI_KL_19 = new Risiko264342ColumnDef("Ernährung - BMI < 19", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef ERNAEHRUNG_GRAVIERENDER_GEWICHTSVERLUST = new Risiko264342ColumnDef("Ernährung - gravierender Gewichtsverlust", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef ERNAEHRUNG_RISKIKO_LAUT_SIS = new Risiko264342ColumnDef("Ernährung - Ernährungsrisiko laut SIS", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef ERNAEHRUNG_DATUM_BERATUNGSGESPRACHE = new Risiko264342ColumnDef("Ernährung - Datum Beratungsgespräch Ernährungsmanagement", f_WIDTH_DANDATE, dan.util.DanDate.class);
	public static Risiko264342ColumnDef ERNAEHRUNG_DATUM_MASSNAHME = new Risiko264342ColumnDef("Ernährung - Maßnahme zu Ernährungsrisiko vorhanden", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef ERNAEHRUNG_DATUM_LETZTES_TRINKPROTOKOLL = new Risiko264342ColumnDef("Ernährung - Datum letztes Trinkprotokoll", f_WIDTH_DANDATE, dan.util.DanDate.class);
	public static Risiko264342ColumnDef ERNAEHRUNG_DATUM_LETZTES_ERNAEHRUNGSPROTOKOLL = new Risiko264342ColumnDef("Ernährung - Datum letztes Ernährungsprotokoll", f_WIDTH_DANDATE, dan.util.DanDate.class);
	public static Risiko264342ColumnDef SCHMERZ_ANZAHL_AKUT = new Risiko264342ColumnDef("Schmerz - akut", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef SCHMERZ_ANZAHL_CHRONISCH = new Risiko264342ColumnDef("Schmerz - chronisch", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef SCHMERZ_ANZAHL_UNKLAR = new Risiko264342ColumnDef("Schmerz - unklar", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef SCHMERZ_BTM = new Risiko264342ColumnDef("Schmerz - BTM", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef SCHMERZ_DATUM_SCHMERZERFASSUNG = new Risiko264342ColumnDef("Schmerz - Datum Schmerzerfassung und/oder BESD", f_WIDTH_DANDATE, dan.util.DanDate.class);
	public static Risiko264342ColumnDef SCHMERZ_RISKIKO_LAUT_SIS = new Risiko264342ColumnDef("Schmerz - Schmerzsrisiko laut SIS", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef SCHMERZ_DATUM_BERATUNGSGESPRACHE = new Risiko264342ColumnDef("Schmerz - Datum Beratungsgespräch Schmerzmanagement", f_WIDTH_DANDATE, dan.util.DanDate.class);
	public static Risiko264342ColumnDef SCHMERZ_DATUM_MASSNAHME = new Risiko264342ColumnDef("Schmerz - Maßnahme zu Schmerzsrisiko vorhanden", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef KONTINENZ_HARNINKOTNINENZ = new Risiko264342ColumnDef("Kontinenz - Harninkontinenz", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef KONTINENZ_STUHLINKOTNINENZ = new Risiko264342ColumnDef("Kontinenz - Stuhlinkontinenz", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef KONTINENZ_RISKIKO_LAUT_SIS = new Risiko264342ColumnDef("Kontinenz - Kontinenzsrisiko laut SIS", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef KONTINENZ_DATUM_BERATUNGSGESPRACHE = new Risiko264342ColumnDef("Kontinenz - Datum Beratungsgespräch Kontinenzmanagement", f_WIDTH_DANDATE, dan.util.DanDate.class);
	public static Risiko264342ColumnDef KONTINENZ_DATUM_MASSNAHME = new Risiko264342ColumnDef("Kontinenz - Maßnahme zu Inkontinenzrisiko vorhanden", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef KONTRAKTUR_RISKIKO_LAUT_SIS = new Risiko264342ColumnDef("Kontraktur - Kontraktursrisiko laut SIS", f_WIDTH_LONG, Long.class);
	public static Risiko264342ColumnDef KONTRAKTUR_DATUM_BERATUNGSGESPRACHE = new Risiko264342ColumnDef("Kontraktur - Datum Beratungsgespräch Kontrakturrisiko", f_WIDTH_DANDATE, dan.util.DanDate.class);
	public static Risiko264342ColumnDef KONTRAKTUR_DATUM_MASSNAHME = new Risiko264342ColumnDef("Kontraktur - Maßnahme zu Kontrakturrisiko vorhanden", f_WIDTH_LONG, Long.class);
	/**
	 * The four FIXIERUNG counts come from all non-cancelled restraint entries of a resident;
	 * AddFreiheitsentzuege applies the date rules in memory, not in the query.
	 */
	public static Risiko264342ColumnDef FIXIERUNG_ANZAHL_FEM = new Risiko264342ColumnDef("Fixierung - Anzahl FEM", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef FIXIERUNG_ANZAHL_FEM_OHNE_ENDDATUM = new Risiko264342ColumnDef("Fixierung - FEM ohne Enddatum", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef FIXIERUNG_ANZAHL_SCHUTZMASS = new Risiko264342ColumnDef("Fixierung - Schutzmaßnahmen", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	public static Risiko264342ColumnDef FIXIERUNG_ANZAHL_SCHUTZMASS_OHNE_ENTSCHEIDUNG = new Risiko264342ColumnDef("Fixierung - Schutzmaßnahmen ohne Entscheidung am", f_WIDTH_LONG, Long.class).setConvertToLong(false);
	
	/**
	 * Lists the column definitions in the same order as they are declared above, grouped by risk
	 * area from admission and SIS down to restraints.
	 */
	public static Risiko264342ColumnDef[] LIST_ALL = {
			EINZUGSDATUM,
			SIS_DATUM,
			SIS_ABGESCHLOSSEN,
			BI_LETZTE_ERHEBUNG,
			WUNDEN_ANZAHL,
			WUNDEN_ULCUS,
			WUNDEN_DEKUBITUS,
			WUNDEN_SONSTIGE_WUNDE,
			WUNDEN_AKUT,
			WUNDEN_CHRONISCH,
			WUNDEN_UNKLAR,
			WUNDEN_ENTSTEHUNG_MANDANT,
			WUNDEN_ENTSTEHUNG_KRANKENHAUS,
			WUNDEN_ENTSTEHUNG_Z_HAUSE_VOR_AUFNAHME,
			WUNDEN_ENTSTEHUNG_SONSTIGES,
			WUNDEN_DATUM_BERATUNGSGESPRACHE,
			WUNDEN_DATUM_LETZTE_WUNDVERSORGUNG,
			DEKUBITUS_RISKIKO_LAUT_BI,
			DEKUBITUS_RISKIKO_LAUT_SIS,
			DEKUBITUS_DATUM_BERATUNGSGESPRACHE,
			DEKUBITUS_DATUM_MASSNAHME,
			STURZRISIKO_ANZAHL_LETZTE_7_TAGE,
			STURZRISIKO_DATUM_STURZPROTOKOLL,
			STURZRISIKO_RISKIKO_LAUT_SIS,
			STURZRISIKO_DATUM_BERATUNGSGESPRACHE,
			STURZRISIKO_DATUM_MASSNAHME,
			ERNAEHRUNG_DATUM_GEWICHTSMESSUNG,
			ERNAEHRUNG_DATUM_GEWICHT,
			ERNAEHRUNG_LETZTER_BMI_KL_19,
			ERNAEHRUNG_GRAVIERENDER_GEWICHTSVERLUST,
			ERNAEHRUNG_RISKIKO_LAUT_SIS,
			ERNAEHRUNG_DATUM_BERATUNGSGESPRACHE,
			ERNAEHRUNG_DATUM_MASSNAHME,
			ERNAEHRUNG_DATUM_LETZTES_TRINKPROTOKOLL,
			ERNAEHRUNG_DATUM_LETZTES_ERNAEHRUNGSPROTOKOLL,
			SCHMERZ_ANZAHL_AKUT,
			SCHMERZ_ANZAHL_CHRONISCH,
			SCHMERZ_ANZAHL_UNKLAR,
			SCHMERZ_BTM,
			SCHMERZ_DATUM_SCHMERZERFASSUNG,
			SCHMERZ_RISKIKO_LAUT_SIS,
			SCHMERZ_DATUM_BERATUNGSGESPRACHE,
			SCHMERZ_DATUM_MASSNAHME,
			KONTINENZ_HARNINKOTNINENZ,
			KONTINENZ_STUHLINKOTNINENZ,
			KONTINENZ_RISKIKO_LAUT_SIS,
			KONTINENZ_DATUM_BERATUNGSGESPRACHE,
			KONTINENZ_DATUM_MASSNAHME,
			KONTRAKTUR_RISKIKO_LAUT_SIS,
			KONTRAKTUR_DATUM_BERATUNGSGESPRACHE,
			KONTRAKTUR_DATUM_MASSNAHME,
			FIXIERUNG_ANZAHL_FEM,
			FIXIERUNG_ANZAHL_FEM_OHNE_ENDDATUM,
			FIXIERUNG_ANZAHL_SCHUTZMASS,
			FIXIERUNG_ANZAHL_SCHUTZMASS_OHNE_ENTSCHEIDUNG,
	};
	/**
	 * When null, buildData returns every resident line followed by a sum line labelled "Summe".
	 * When set, it returns only one line, tagged with this Mandant, that holds the merged values
	 * of all residents.
	 */
	private Mandant iMandant = null;
	/**
	 * buildData sorts this list in place, so the caller's list is reordered as well. The sorted
	 * order decides both the packet split and the order of the output lines.
	 */
	private ArrayList<Bewohner> iBewohnerList;

	/**
	 * Reference date of the report. Most queries and filters measure against it or against the end
	 * of the following day derived from it.
	 */
	private DanDate iStichtag;

	/**
	 * Connection used by the query helpers and the load calls of this class. AddWunden and the
	 * field load in AddMassnahmenRisikoMatrix take their connection from Application instead.
	 */
	private DanConnection iDanConnection;

	/**
	 * Result list, rebuilt from scratch on every buildData call and returned directly to the
	 * caller.
	 */
	private ArrayList<MRisiko264342DataLine> iDataList;

	/**
	 * Only stores the references; nothing is queried until buildData runs.
	 */
	public DanRWoechentlicheRisikoerfassungDataBuilder264342(Mandant pMandant, ArrayList<Bewohner> pBewohnerList, DanDate pStichtag, DanConnection pDanConnection) {
		iMandant = pMandant;
		iBewohnerList = pBewohnerList;
		iStichtag = pStichtag;
		iDanConnection = pDanConnection;
	}

	/**
	 * Runs the whole pipeline: sort residents, create one empty line per resident, run every
	 * retrieval stage, then merge the lines into a sum line and assemble the result according to
	 * iMandant. Any exception is logged and rethrown unchanged, so a caller never receives a
	 * partly built list.
	 */
	public ArrayList<MRisiko264342DataLine> buildData() throws Exception {
		try {
			// Sorting happens before the packets are cut, so each packet holds neighbouring
			// residents in comparator order.
			Collections.sort(iBewohnerList, new BewohnerComparator());

			// Upper bound for stages that must include everything recorded during the reference
			// day itself. It is the end of the day that getNextDay() returns, and it is used by
			// SIS, BI, wounds and narcotics.
			DanDate lNachsterTag = iStichtag.getNextDay().getEndOfDay();

			// init
			HashMap<Long, MRisiko264342DataLine> lBewohnerLineMap = new HashMap<Long, MRisiko264342DataLine>();

			// Lines are keyed by resident id. If a resident appears twice in the list, the later
			// line replaces the earlier one, and the output loop below then reads that same line
			// twice.
			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) new MRisiko264342DataLine().setKlient(lBewohner);
				lBewohnerLineMap.put(lBewohner.getId(), lLine);
			}

			// Loading
			int lMax = 35;
			// Packet sizes per stage. With 80 residents, most stages query in packets of 35, 35
			// and 10, while AddTrinkplanBilanzierung queries in packets of 20, 20, 20 and 20.
			int lMaxSmaller = 20;
			
			// Each stage writes its own set of columns and none is shared with another stage, so
			// the order of this list only decides the order in which the queries run.
			ArrayList<DataRetrieval> lRetrievalList = new ArrayList<DanRWoechentlicheRisikoerfassungDataBuilder264342.DataRetrieval>();
			
			lRetrievalList.add(new AddAufnahmen(lMax));
			lRetrievalList.add(new AddSis(lMax));
			lRetrievalList.add(new AddBi(lMax));
			lRetrievalList.add(new AddWunden(lMax));
			lRetrievalList.add(new AddBeratung(lMax));
			lRetrievalList.add(new AddMassnahmenRisikoMatrix(lMax));
			lRetrievalList.add(new AddSturzrisiko(lMax));
			lRetrievalList.add(new AddVitalwertGewicht(lMax));
			lRetrievalList.add(new AddTrinkplanBilanzierung(lMaxSmaller));
			lRetrievalList.add(new AddLetzteDurchfErnaehrungProtokoll(lMax));
			lRetrievalList.add(new AddSchmerz(lMax));
			lRetrievalList.add(new AddBtm(lMax));
			lRetrievalList.add(new AddFreiheitsentzuege(lMax));
			
			// The four setters must run before doAction, because doAction and doActionInternal
			// read these fields. The same map instance is handed to every stage, so all of them
			// fill the same lines.
			for (DataRetrieval lRetrieve : lRetrievalList) {
				lRetrieve.setBewohnerLineMap(lBewohnerLineMap);
				lRetrieve.setNachsterTag(lNachsterTag);
				lRetrieve.setBewohnerListOrg(iBewohnerList);
				lRetrieve.setStichtag(iStichtag);
				lRetrieve.doAction();
			}
			
			// Bulding the data array
			iDataList = new ArrayList<MRisiko264342DataLine>();
			// The sum line gets either the "Summe" label or the Mandant, depending on iMandant.
			// Either way it receives every resident line through add.
			MRisiko264342DataLine lSumme = null;
			
			if (iMandant == null) {
				lSumme = (MRisiko264342DataLine) new MRisiko264342DataLine().setSummeText("Summe");
			} else {
				lSumme = (MRisiko264342DataLine) new MRisiko264342DataLine().setMandant(iMandant);
			}
			
			// Every resident line is merged into the sum. Long values add up, so a flag column of
			// the sum holds the number of residents whose value was 1, and a count column holds
			// the total of the counts.
			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) lBewohnerLineMap.get(lBewohner.getId());
				lSumme.add(lLine);

				if (iMandant == null) {
					iDataList.add(lLine);
				}
			}
			// The sum line is always appended last. With iMandant set, it is the only element of
			// the result.
			iDataList.add(lSumme);
		
			return iDataList;
		} catch (Exception pEx) {
			// The exception is logged here and rethrown as is, so callers still see the original
			// type and stack trace.
			DanLogger.getLogger().error("Data Fehler", pEx);
			throw pEx;
		}

		
	}
	
	/**
	 * Runs after every packet of every stage, giving DanGarbageCollect a chance to reclaim the
	 * query results of the packet just processed.
	 */
	private static void finishUp() {
		DanGarbageCollect.garbageCollectOld();
	}
	
	/**
	 * Base of the retrieval stages. The outer builder injects the shared line map, the reference
	 * date and the full resident list. doAction then splits that list into packets and calls
	 * doActionInternal once per packet, with iBewohnerList set to the current packet. Subclasses
	 * query only for iBewohnerList and write their values into the lines found in iBewohnerLineMap
	 * by resident id.
	 */
	private abstract static class DataRetrieval {

		protected HashMap<Long, MRisiko264342DataLine> iBewohnerLineMap;
		protected DanDate iNachsterTag;
		/**
		 * Maximum residents per packet. A value below 1 turns off packeting, and the whole list is
		 * processed in one pass.
		 */
		protected int iPakete;
		/**
		 * Kept private so that subclasses only ever see the current packet through iBewohnerList,
		 * never the full list.
		 */
		private ArrayList<Bewohner> iBewohnerListOrg;
		protected ArrayList<Bewohner> iBewohnerList;
		protected DanDate iStichtag;

		public DataRetrieval(int pPakete) {
			super();
			iPakete = pPakete;
		}

		public void setBewohnerLineMap(HashMap<Long, MRisiko264342DataLine> pBewohnerLineMap) {
			iBewohnerLineMap = pBewohnerLineMap;
		}

		public void setNachsterTag(DanDate pNachsterTag) {
			iNachsterTag = pNachsterTag;
		}

		public void setBewohnerListOrg(ArrayList<Bewohner> pBewohnerListOrg) {
			iBewohnerListOrg = pBewohnerListOrg;
		}
		
		public void setStichtag(DanDate pStichtag) {
			iStichtag = pStichtag;
		}

		/**
		 * Drives one stage over all residents. If iPakete is 1 or more and the resident list is
		 * empty or null, makeTokens returns no packets, so doActionInternal is never called and
		 * the lines keep no value for this stage's columns.
		 */
		public void doAction() throws Exception {

			if (iPakete < 1) {
				iBewohnerList = iBewohnerListOrg;
				doActionInternal();
				
				finishUp();
			} else {
				// makeTokens also drops repeated residents, so within one stage each distinct
				// resident is processed in exactly one packet.
				for (ArrayList<Bewohner> lBewohnerList : makeTokens(iBewohnerListOrg,
						iPakete)) {
					iBewohnerList = lBewohnerList;
					doActionInternal();
					
					finishUp();
				}
			}
		}
		protected abstract void doActionInternal() throws Exception;
	}
	
	/**
	 * Declared static because it uses only the inherited fields and the static column constants,
	 * while the other stages call instance helpers of the builder that read iStichtag and
	 * iDanConnection.
	 */
	private static class AddAufnahmen extends DataRetrieval {

	
		public AddAufnahmen(int pPakete) {
			super(pPakete);
		}

		@Override
		protected void doActionInternal() throws Exception {
			// The reference date is passed as both start and end, so the query is asked for
			// admission entries covering that single day.
			ArrayList<Aufnahmehistorie> lAufnahmehistorie = Aufnahmehistorie.queryAufnahmehistorieEinfach(iBewohnerList, iStichtag, iStichtag);
			// Grouping uses Bewohner equality as the key, unlike the other stages, which group
			// through DanGroupByBO on a client id column.
			Map<Bewohner, List<Aufnahmehistorie>> lKlientAufnahmeMap = lAufnahmehistorie.stream().collect(Collectors.groupingBy(Aufnahmehistorie::getBewohner));

			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				lLine.getExtraMap().increment(EINZUGSDATUM.getName(), getAufnahmeVon(lKlientAufnahmeMap, lBewohner));
			}
		}

		/**
		 * Returns the valid-from date of the first admission entry in the order the query returned
		 * it. It returns null when no map exists or the resident has no entry.
		 */
		private DanDate getAufnahmeVon(Map<Bewohner, List<Aufnahmehistorie>> pKlientAufnahmeMap, Bewohner pBewohner) {
			if (pKlientAufnahmeMap == null) {
				return null;
			}
			List<Aufnahmehistorie> lList = pKlientAufnahmeMap.get(pBewohner);
			
			if (DanUtil.isEmpty(lList)) {
				return null;
			}
			return lList.stream().map(pAufnahme -> pAufnahme.getGueltigVon()).findFirst().orElse(null);
		}
		
	}
	
	/**
	 * Reads SIS stands and derives the SIS date, the closed flag and the six SIS risk flags from
	 * the last stand in each resident's grouped list.
	 */
	private class AddSis extends DataRetrieval {

		
		public AddSis(int pPakete) {
			super(pPakete);
		}

		@Override
		protected void doActionInternal() throws Exception {

			// With a null start, every SIS stand up to lNachsterTag is loaded, not only those of
			// the reporting week.
			ArrayList<Anamnese_Stand> lSISListe = Anamnese_Stand.queryAnamneseStaendeImZeitraum(iBewohnerList, AnamneseTyp.SIS, null, iNachsterTag);
			// Groups the stands by the ANST_PERSCLIENT_ID column. The getters take the last entry
			// of each group, so their result depends on the order in which the stands come back.
			HashMap<Bewohner, ArrayList<Anamnese_Stand>> lKlientSISMap = DanGroupByBO.groupBy(iBewohnerList, lSISListe, "ANST_PERSCLIENT_ID");

			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				((MDGenericDataHashMap<String, Object>) lLine.getExtraMap()).increment(SIS_DATUM.getName(), getSIS_Timestamp(lKlientSISMap, lBewohner));
				lLine.getExtraMap().increment(SIS_ABGESCHLOSSEN.getName(), getSIS_Abgeschlossen(lKlientSISMap, lBewohner));
				lLine.getExtraMap().increment(DEKUBITUS_RISKIKO_LAUT_SIS.getName(), getDekubitusLautSIS(lKlientSISMap, lBewohner));
				lLine.getExtraMap().increment(STURZRISIKO_RISKIKO_LAUT_SIS.getName(), getSturzrisikoLautSIS(lKlientSISMap, lBewohner));
				lLine.getExtraMap().increment(ERNAEHRUNG_RISKIKO_LAUT_SIS.getName(), getErnaehrungLautSIS(lKlientSISMap, lBewohner));
				lLine.getExtraMap().increment(SCHMERZ_RISKIKO_LAUT_SIS.getName(), getSchmerzLautSIS(lKlientSISMap, lBewohner));
				lLine.getExtraMap().increment(KONTINENZ_RISKIKO_LAUT_SIS.getName(), getKontinenzLautSIS(lKlientSISMap, lBewohner));
				lLine.getExtraMap().increment(KONTRAKTUR_RISKIKO_LAUT_SIS.getName(), getKontrakturLautSIS(lKlientSISMap, lBewohner));
			}
		}

		
	}
	/**
	 * Fills the BI date, the BI pressure-ulcer flag and both incontinence flags from the newest BI
	 * stand per resident up to lNachsterTag.
	 */
	private class AddBi extends DataRetrieval {

		
		public AddBi(int pPakete) {
			super(pPakete);
		}

		@Override
		protected void doActionInternal() throws Exception {
			Map<Bewohner, NBA_Stand> lNBAMap = NBA_Stand.queryNeuesterStandProBewohner(iBewohnerList, iNachsterTag);
			
			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				((MDGenericDataHashMap<String, Object>) lLine.getExtraMap()).increment(BI_LETZTE_ERHEBUNG.getName(), getBILetzteErhebung(lNBAMap, lBewohner));
				// Each of the three flag getters calls loadItems on the same stand before reading
				// items, so the item load is repeated for every getter.
				lLine.getExtraMap().increment(DEKUBITUS_RISKIKO_LAUT_BI.getName(), getBIDekubitusrisiko(lNBAMap, lBewohner));
				lLine.getExtraMap().increment(KONTINENZ_HARNINKOTNINENZ.getName(), getBIHarninkontinenz(lNBAMap, lBewohner));
				lLine.getExtraMap().increment(KONTINENZ_STUHLINKOTNINENZ.getName(), getBIStuhlinkontinenz(lNBAMap, lBewohner));
			}
		}

		
	}
	
	/**
	 * Fills the wound counts and then the date of the last wound care, using the same packet's
	 * wound list for both passes.
	 */
	private class AddWunden extends DataRetrieval {


		public AddWunden(int pPakete) {
			super(pPakete);
		}

		@Override
		protected void doActionInternal() throws Exception {

			// Loads the wound records for the range from iStichtag to lNachsterTag through the
			// connection returned by Application.getDanConnectionWhenInstance(), not through
			// iDanConnection.
			ArrayList<WundVerhaeltnis> lWundVerhaeltnis = WundVerhaeltnis.queryWundVerhaeltnisseFuerRIA(iBewohnerList, iStichtag, iNachsterTag, Application.getDanConnectionWhenInstance());
			HashMap<Bewohner, ArrayList<WundVerhaeltnis>> lKlientWundenMap = DanGroupByBO.groupBy(iBewohnerList, lWundVerhaeltnis, "WDVH_PERSCLIENT_ID");

			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				// The count getters go through getWunden, which yields an empty list for a
				// resident without wounds, so they write 0 rather than null;
				// getWundeAkut_Chronisch_Unklar alone writes null in that case.
				lLine.getExtraMap().increment(WUNDEN_ANZAHL.getName(), getWundenAnzahl(lKlientWundenMap, lBewohner));

				lLine.getExtraMap().increment(WUNDEN_ULCUS.getName(), getWundeAkut_Chronisch_Ulcus(lKlientWundenMap, lBewohner));
				lLine.getExtraMap().increment(WUNDEN_DEKUBITUS.getName(), getWundeAkut_Chronisch_Dekubitus(lKlientWundenMap, lBewohner));
				lLine.getExtraMap().increment(WUNDEN_SONSTIGE_WUNDE.getName(), getWundeAkut_Chronisch_SontigeWunde(lKlientWundenMap, lBewohner));
				
				lLine.getExtraMap().increment(WUNDEN_AKUT.getName(), getWundeAkut_Chronisch_Akut(lKlientWundenMap, lBewohner));
				lLine.getExtraMap().increment(WUNDEN_CHRONISCH.getName(), getWundeAkut_Chronisch_Chronisch(lKlientWundenMap, lBewohner));
				lLine.getExtraMap().increment(WUNDEN_UNKLAR.getName(), getWundeAkut_Chronisch_Unklar(lKlientWundenMap, lBewohner));
				
				lLine.getExtraMap().increment(WUNDEN_ENTSTEHUNG_MANDANT.getName(), getWundeEntstehungMandant(lKlientWundenMap, lBewohner));
				lLine.getExtraMap().increment(WUNDEN_ENTSTEHUNG_KRANKENHAUS.getName(), getWundeEntstehungKrankenhaus(lKlientWundenMap, lBewohner));
				lLine.getExtraMap().increment(WUNDEN_ENTSTEHUNG_Z_HAUSE_VOR_AUFNAHME.getName(), getWundeEntstehungZurHauseVorAufnahme(lKlientWundenMap, lBewohner));
				lLine.getExtraMap().increment(WUNDEN_ENTSTEHUNG_SONSTIGES.getName(), getWundeEntstehungSonstiges(lKlientWundenMap, lBewohner));
			}
			
			// Second pass: loads the physician orders of all wounds in this packet and groups them
			// by the wound they refer to (AEVO_WDVH_ID), as input for the wound care date.
			ArrayList<AerztlicheVerordnung> lVerordnungen = AerztlicheVerordnung.queryVerordnungenPflegekennzahlen(lWundVerhaeltnis);
			HashMap<WundVerhaeltnis, ArrayList<AerztlicheVerordnung>> lWundVerhaeltnisAeVoMap = DanGroupByBO.groupBy(lWundVerhaeltnis, lVerordnungen, "AEVO_WDVH_ID");
			
			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				// getletzeDurchfuehrungWunde runs its own measure query for each resident who has
				// at least one wound with an order, so this loop costs up to one query per
				// resident.
				lLine.getExtraMap().increment(WUNDEN_DATUM_LETZTE_WUNDVERSORGUNG.getName(), getletzeDurchfuehrungWunde(lWundVerhaeltnisAeVoMap, lKlientWundenMap, lBewohner));
			}
			
			// Drops the references so the orders can be collected when finishUp runs after this
			// packet.
			lVerordnungen = null;
			lWundVerhaeltnisAeVoMap = null;
		}


	}
	/**
	 * Fills the seven counselling date columns from one query of counselling sessions per packet.
	 * Each column picks the session whose flag column for that topic is true.
	 */
	private class AddBeratung extends DataRetrieval {

		
		public AddBeratung(int pPakete) {
			super(pPakete);
		}

		@Override
		protected void doActionInternal() throws Exception {
			// A null start loads every session up to the end of the reference day.
			ArrayList<Beratungsgespraech> lList = Beratungsgespraech.queryBeratungsgespraechForRIA(iBewohnerList, null, iStichtag.getEndOfDay());
			HashMap<Bewohner, ArrayList<Beratungsgespraech>> lKlientBeratungsgespraechMap = DanGroupByBO.groupBy(iBewohnerList, lList, "BERA_PERSCLIENT_ID");
			
			for (Bewohner lBewohner : iBewohnerList) {	
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				lLine.getExtraMap().increment(WUNDEN_DATUM_BERATUNGSGESPRACHE.getName(), getletzesBeratungsgespraechWundmanagement(lKlientBeratungsgespraechMap, lBewohner));
				lLine.getExtraMap().increment(DEKUBITUS_DATUM_BERATUNGSGESPRACHE.getName(), getletzesBeratungsgespraechDekubitusprophylaxe(lKlientBeratungsgespraechMap, lBewohner));
				lLine.getExtraMap().increment(STURZRISIKO_DATUM_BERATUNGSGESPRACHE.getName(), getletzesBeratungsgespraechSturzprophylaxe(lKlientBeratungsgespraechMap, lBewohner));
				lLine.getExtraMap().increment(ERNAEHRUNG_DATUM_BERATUNGSGESPRACHE.getName(), getletzesBeratungsgespraechErnaehrungsmanagement(lKlientBeratungsgespraechMap, lBewohner));
				lLine.getExtraMap().increment(SCHMERZ_DATUM_BERATUNGSGESPRACHE.getName(), getletzesBeratungsgespraechSchmerzmanagement(lKlientBeratungsgespraechMap, lBewohner));
				lLine.getExtraMap().increment(KONTINENZ_DATUM_BERATUNGSGESPRACHE.getName(), getletzesBeratungsgespraechKontinenzmanagement(lKlientBeratungsgespraechMap, lBewohner));
				lLine.getExtraMap().increment(KONTRAKTUR_DATUM_BERATUNGSGESPRACHE.getName(), getletzesBeratungsgespraechKontrakturrisiko(lKlientBeratungsgespraechMap, lBewohner));
			}
		}

		
	}

	/**
	 * Sets the six *_DATUM_MASSNAHME flags from the measures active on the reference date. A flag
	 * becomes 1 when at least one active measure of the resident carries a field value of the
	 * matching SIS risk type; for contractures, it becomes 1 when at least one measure has an
	 * other-risk entry with the contracture bit.
	 */
	private class AddMassnahmenRisikoMatrix extends DataRetrieval {

		
		public AddMassnahmenRisikoMatrix(int pPakete) {
			super(pPakete);
		}

		@Override
		protected void doActionInternal() throws Exception {

			HashMap<Bewohner, ArrayList<Massnahme>> lKlientMassnahmeMap = null;
			// The measure query takes resident ids rather than Bewohner objects, hence this id
			// list.
			ArrayList<Long> lIDList = iBewohnerList.stream().map(lBewohner -> lBewohner.getId()).collect(Collectors.toCollection(ArrayList::new));

			// Only measures of the kinds returned by MassnahmeArt.getTouchArten() that are active
			// on iStichtag are loaded.
			ArrayList<Massnahme> lMassnahmenList = Massnahme.queryMassnahmeAktive(lIDList, MassnahmeArt.getTouchArten(), iStichtag, iDanConnection);
			
			// When no measure is found, lKlientMassnahmeMap stays null, and every getter below
			// returns null for all residents of the packet.
			if (!DanUtil.isEmpty(lMassnahmenList)) {

				// Massnahmefelder
				HashMap<Long, HashMap<AnamneseFeldTyp, ArrayList<Massnahme_Feld>>> lMassnahmeFelder = Massnahme_Feld.queryMassnahmeFelder(Application.getInstance().getDanConnection(), lMassnahmenList);

				for (Massnahme lMass : lMassnahmenList) {
					// Attaching the fields is required before the getters run, because
					// getMassnahmeFeldWert reads them. A measure without fields gets null from the
					// map lookup.
					lMass.setFeldListe(lMassnahmeFelder.get(lMass.getId()));
				}

				lKlientMassnahmeMap = DanGroupByBO.groupBy(iBewohnerList, lMassnahmenList, "MASS_PERSCLIENT_ID");
			}
			
			// The id list and the raw measure list are released early. From here on, only the
			// grouped map is needed.
			lIDList = null;
			lMassnahmenList = null;
			
			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				lLine.getExtraMap().increment(DEKUBITUS_DATUM_MASSNAHME.getName(), getDekubitusMassnahmeDekubitusrisiko(lKlientMassnahmeMap, lBewohner));
				lLine.getExtraMap().increment(STURZRISIKO_DATUM_MASSNAHME.getName(), getSturzereignisMassnahmeSturzrisiko(lKlientMassnahmeMap, lBewohner));
				lLine.getExtraMap().increment(SCHMERZ_DATUM_MASSNAHME.getName(), getSchmerzMassnahmeSchmerzsrisiko(lKlientMassnahmeMap, lBewohner));
				lLine.getExtraMap().increment(KONTINENZ_DATUM_MASSNAHME.getName(), getSchmerzMassnahmeKontinenzrisiko(lKlientMassnahmeMap, lBewohner));
				lLine.getExtraMap().increment(KONTRAKTUR_DATUM_MASSNAHME.getName(), getKontrakturMassnahmeKontrakturrisiko(lKlientMassnahmeMap, lBewohner));
				lLine.getExtraMap().increment(ERNAEHRUNG_DATUM_MASSNAHME.getName(), getErnaehrungMassnahmeErnaherungsrisiko(lKlientMassnahmeMap, lBewohner));
			}
		}

	}

	/**
	 * Fills the seven-day fall count and the date of the newest fall report.
	 */
	private class AddSturzrisiko extends DataRetrieval {
		
		public AddSturzrisiko(int pPakete) {
			super(pPakete);
		}

		@Override
		protected void doActionInternal() throws Exception {
			// The window runs from six days before the reference date to its end of day, which
			// covers seven calendar days including the reference day.
			ArrayList<Bericht> lSturzprotokolleList = querySturzprotokolle(iBewohnerList, iStichtag.addDays(-6), iStichtag.getEndOfDay());
			HashMap<Bewohner, ArrayList<Bericht>> lKlientSturzprotokollMap = DanGroupByBO.groupBy(iBewohnerList, lSturzprotokolleList, "BERI_PERSCLIENT_ID");
			
			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				lLine.getExtraMap().increment(STURZRISIKO_ANZAHL_LETZTE_7_TAGE.getName(), getSturzereignisAnzahl_7Tage(lKlientSturzprotokollMap, lBewohner));
				lLine.getExtraMap().increment(STURZRISIKO_DATUM_STURZPROTOKOLL.getName(), getSturzereignisLetztesErgebnis(lKlientSturzprotokollMap, lBewohner));
			}
		}


	}

	/**
	 * Derives the weight date, the weight, the BMI flag and the severe-loss flag, all from the
	 * first (newest) weight entry of each resident.
	 */
	private class AddVitalwertGewicht extends DataRetrieval {


		public AddVitalwertGewicht(int pPakete) {
			super(pPakete);
		}

		@Override
		protected void doActionInternal() throws Exception {
			// The query loads every non-cancelled weight entry up to the end of the reference day,
			// newest first; only the first entry per resident is used below.
			ArrayList<Vitalwert> lVitalwerteList = queryLetzterVitalwertGewichtInZeitraum(iBewohnerList, iStichtag.getEndOfDay());
			HashMap<Bewohner, ArrayList<Vitalwert>> lBewohnerVitalwerteGewichtMap = DanGroupByBO.groupBy(iBewohnerList, lVitalwerteList, "VITA_PERSCLIENT_ID");
			
			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				lLine.getExtraMap().increment(ERNAEHRUNG_DATUM_GEWICHTSMESSUNG.getName(), getErnahrungDatumGewichtsmessung(lBewohnerVitalwerteGewichtMap, lBewohner));
				((MDGenericDataHashMap<String, Object>) lLine.getExtraMap()).increment(ERNAEHRUNG_DATUM_GEWICHT.getName(), getErnahrungGewicht(lBewohnerVitalwerteGewichtMap, lBewohner));
				((MDGenericDataHashMap<String, Object>) lLine.getExtraMap()).increment(ERNAEHRUNG_LETZTER_BMI_KL_19.getName(), getErnahrungletzterBMIKleiner19(lBewohnerVitalwerteGewichtMap, lBewohner));
				((MDGenericDataHashMap<String, Object>) lLine.getExtraMap()).increment(ERNAEHRUNG_GRAVIERENDER_GEWICHTSVERLUST.getName(), getGravierenderGewichtsverlust(lBewohnerVitalwerteGewichtMap, lBewohner));
			}
		}

	}

	/**
	 * Runs with the smaller packet size of 20 and writes the date of the newest fluid balance
	 * entry up to the end of the reference day.
	 */
	private class AddTrinkplanBilanzierung extends DataRetrieval {

		
		public AddTrinkplanBilanzierung(int pPakete) {
			super(pPakete);
		}

		@Override
		protected void doActionInternal() throws Exception {
			ArrayList<TrinkplanBilanzierung> lTrinkplanBilanzierungList = queryTrinkplanBilanzierungLetzteAufnahme(iBewohnerList, iStichtag.getEndOfDay());
			HashMap<Bewohner, ArrayList<TrinkplanBilanzierung>> lBewohnerTrinkplanBilanzierungMap = DanGroupByBO.groupBy(iBewohnerList, lTrinkplanBilanzierungList, "TRBI_PERSCLIENT_ID");
			
			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				lLine.getExtraMap().increment(ERNAEHRUNG_DATUM_LETZTES_TRINKPROTOKOLL.getName(), getErnahrungDatumLetztesTrinkprotokoll(lBewohnerTrinkplanBilanzierungMap, lBewohner));
			}
		}


	}	

	/**
	 * Finds the nutrition protocol measures valid on the reference day, then their latest
	 * completed executions, and writes the newest completion time per resident.
	 */
	private class AddLetzteDurchfErnaehrungProtokoll extends DataRetrieval {

		
		public AddLetzteDurchfErnaehrungProtokoll(int pPakete) {
			super(pPakete);
		}

		@Override
		protected void doActionInternal() throws Exception {
			// Two queries in sequence: the measures valid from iStichtag to its end of day, then
			// the completed executions of those measures up to the same end of day.
			ArrayList<Massnahme> lQueryErnaehrungsProtokollMassnahmen = queryErnaehrungsProtokollMassnahmen(iBewohnerList, iStichtag, iStichtag.getEndOfDay());
			ArrayList<MassnahmenDurchfuehrung> lQueryDurchfuehrungenLetzteForMassnahmenList = queryDurchfuehrungenLetzteForMassnahmenList(lQueryErnaehrungsProtokollMassnahmen, iStichtag.getEndOfDay());
			// Grouping relies on MSDU_PERSCLIENT_ID, which is one of the two columns that
			// queryDurchfuehrungenLetzteForMassnahmenList asks for.
			HashMap<Bewohner, ArrayList<MassnahmenDurchfuehrung>> lBewohnerDurchfuehrungenLetzteForMassnahmenMap = DanGroupByBO.groupBy(iBewohnerList, lQueryDurchfuehrungenLetzteForMassnahmenList, "MSDU_PERSCLIENT_ID");
			
			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				lLine.getExtraMap().increment(ERNAEHRUNG_DATUM_LETZTES_ERNAEHRUNGSPROTOKOLL.getName(), getErnahrungLetzteDurchfuehrungErnaehrungsprotokoll(lBewohnerDurchfuehrungenLetzteForMassnahmenMap, lBewohner));
			}
		}

	}	

	/**
	 * Fills the acute, chronic and unclear pain counts from each resident's first pain assessment
	 * in query order. It then writes the newest pain protocol execution found from all of that
	 * resident's assessments.
	 */
	private class AddSchmerz extends DataRetrieval {

		
		public AddSchmerz(int pPakete) {
			super(pPakete);
		}

		@Override
		protected void doActionInternal() throws Exception {
			// Assessments are loaded up to getNextDay() and ordered by SCHM_STAND descending, so
			// the first entry per resident is the most recent stand.
			ArrayList<Schmerzeinschaetzung> lSchmerzeinschaetzungenList = querySchmerzeinschaetzungenForBewohner(iBewohnerList, iStichtag.getNextDay());
			HashMap<Bewohner, ArrayList<Schmerzeinschaetzung>> lBewohnerSchmerzeinschaetzungMap = DanGroupByBO.groupBy(iBewohnerList, lSchmerzeinschaetzungenList, "SCHM_PERSCLIENT_ID");
			
			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				ArrayList<Schmerzeinschaetzung> lAlleStaendeArrayList = lBewohnerSchmerzeinschaetzungMap.get(lBewohner);
				// A resident without any assessment gets no increment at all for the three pain
				// counts, so those keys stay absent instead of holding 0 or null.
				if (lAlleStaendeArrayList != null) {
					Schmerzeinschaetzung lAktuellsterStandSchmerzeinschaetzung = lAlleStaendeArrayList.get(0);
					// The key values 1, 2 and 4 select the acute, chronic and unclear slot of the
					// pain type answer; getSchmerzenAnzahl maps them to list indices 0, 1 and 2.
					lLine.getExtraMap().increment(SCHMERZ_ANZAHL_AKUT.getName(), getSchmerzenAnzahl(1,lAktuellsterStandSchmerzeinschaetzung));
					lLine.getExtraMap().increment(SCHMERZ_ANZAHL_CHRONISCH.getName(), getSchmerzenAnzahl(2,lAktuellsterStandSchmerzeinschaetzung));
					lLine.getExtraMap().increment(SCHMERZ_ANZAHL_UNKLAR.getName(), getSchmerzenAnzahl(4,lAktuellsterStandSchmerzeinschaetzung));
				}
			}
			
			
			// Collects protocol executions for every resident of the packet into one list, so they
			// can be grouped in a single step afterwards.
			ArrayList<MassnahmenDurchfuehrung> lListAlle = new ArrayList<MassnahmenDurchfuehrung>();
			
			for (Bewohner lBewohner : iBewohnerList) {
				

				ArrayList<Schmerz> lSchmerzenList = new ArrayList<Schmerz>();
				ArrayList<Schmerzeinschaetzung> lBewSchmerzeinschaetzungList = lBewohnerSchmerzeinschaetzungMap.get(lBewohner);
				if (lBewSchmerzeinschaetzungList != null) {
					for (Schmerzeinschaetzung lSchmerzeinschaetzung : lBewSchmerzeinschaetzungList) {
						// Pains are loaded for every assessment of the resident, not just the
						// newest one, and all are passed to the protocol query.
						lSchmerzeinschaetzung.loadSchmerzen(iDanConnection);
						lSchmerzenList.addAll(lSchmerzeinschaetzung.getSchmerzenList());
					}
					// One protocol query per resident with assessments, over the window from
					// getNextDay(-7) to getNextDay(). Residents without assessments are skipped
					// and get no execution date.
					lListAlle.addAll(MassnahmenDurchfuehrung.queryDurchfuehrungenFuerSchmerzprotokoll(lBewohner, iStichtag.getNextDay(-7), iStichtag.getNextDay(), true, true, true, lSchmerzenList, iDanConnection));
				}
			}

			HashMap<Bewohner, ArrayList<MassnahmenDurchfuehrung>> lKlientMassnahmenDurschfuehrungenMap = DanGroupByBO.groupBy(iBewohnerList, lListAlle, "MSDU_PERSCLIENT_ID");
			
			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				lLine.getExtraMap().increment(SCHMERZ_DATUM_SCHMERZERFASSUNG.getName(), getLetzteSchmerzerfasungInSchmerzprotokoll(lKlientMassnahmenDurschfuehrungenMap, lBewohner));
			}
			
			// Released before finishUp, which runs right after this method returns.
			lKlientMassnahmenDurschfuehrungenMap = null;

		}

	}	


	/**
	 * Sets the narcotics flag to 1 for residents with at least one matching physician order up to
	 * lNachsterTag.
	 */
	private class AddBtm extends DataRetrieval {


		public AddBtm(int pPakete) {
			super(pPakete);
		}

		@Override
		protected void doActionInternal() throws Exception {
			ArrayList<AerztlicheVerordnung> lBTMList = queryGueltigeBTM(iBewohnerList, iNachsterTag);
			HashMap<Bewohner, ArrayList<AerztlicheVerordnung>> lBewohnerBTMMap = DanGroupByBO.groupBy(iBewohnerList, lBTMList, "AEVO_PERSCLIENT_ID");
			
			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				lLine.getExtraMap().increment(SCHMERZ_BTM.getName(), isBTM(lBewohnerBTMMap, lBewohner));
			}

		}

	}	
	
	/**
	 * Loads all non-cancelled restraint entries of the packet and derives the four FIXIERUNG
	 * counts in memory against the reference date.
	 */
	private class AddFreiheitsentzuege extends DataRetrieval {


		public AddFreiheitsentzuege(int pPakete) {
			super(pPakete);
		}

		@Override
		protected void doActionInternal() throws Exception {
			// The query has no date restriction. Each count getter decides validity itself by
			// comparing getGueltigBis with iStichtag.
			ArrayList<BewohnerFreiheitsentzug> lFreiheitsentzuegeListe = queryBewohnerFreiheitsentzugListe(iBewohnerList);
			HashMap<Bewohner, ArrayList<BewohnerFreiheitsentzug>> lBewohnerFEMMap = DanGroupByBO.groupBy(iBewohnerList, lFreiheitsentzuegeListe, "CLFE_PERSCLIENT_ID");
			
			for (Bewohner lBewohner : iBewohnerList) {
				MRisiko264342DataLine lLine = (MRisiko264342DataLine) iBewohnerLineMap.get(lBewohner.getId());
				lLine.getExtraMap().increment(FIXIERUNG_ANZAHL_FEM.getName(), getFEMAnzahl(lBewohnerFEMMap, lBewohner));
				lLine.getExtraMap().increment(FIXIERUNG_ANZAHL_FEM_OHNE_ENDDATUM.getName(), getFEMAnzahlOhneEndDatum(lBewohnerFEMMap, lBewohner));
				lLine.getExtraMap().increment(FIXIERUNG_ANZAHL_SCHUTZMASS.getName(), getSchutzAnzahl(lBewohnerFEMMap, lBewohner));
				lLine.getExtraMap().increment(FIXIERUNG_ANZAHL_SCHUTZMASS_OHNE_ENTSCHEIDUNG.getName(), getSchutzAnzahlOhneEntscheidungAm(lBewohnerFEMMap, lBewohner));
			}
		}

	}
	
	/**
	 * Counts protective-measure entries still valid on the reference date that have no decision
	 * date. These entries are a subset of those counted by getSchutzAnzahl.
	 */
	private Long getSchutzAnzahlOhneEntscheidungAm(HashMap<Bewohner, ArrayList<BewohnerFreiheitsentzug>> pBewohnerFEMMap, Bewohner pBewohner) {
		if (pBewohnerFEMMap == null) {
			return null;
		}
		ArrayList<BewohnerFreiheitsentzug> lList = pBewohnerFEMMap.get(pBewohner);
		if (DanUtil.isEmpty(lList)) {
			return null;
		}
		// An entry counts when its CLFE_TYP is SCHUTZMASSNAHME, getEntscheidVom is null, and it
		// has no end date or iStichtag is on or before that end date, ignoring time. With a
		// reference date of the 10th, an end date of the 10th counts, and an end date of the 9th
		// does not.
		return (long) lList.stream()
				.filter(pFEM->pFEM.getValue("CLFE_TYP").equals(BewohnerFEMTyp.SCHUTZMASSNAHME) && 
						pFEM.getEntscheidVom()==null && 
								(pFEM.getGueltigBis()==null || iStichtag.isSmallerThanOrEqualToOhneZeit(pFEM.getGueltigBis())))
				.collect(Collectors.toList()).size();
	}

	/**
	 * Counts protective-measure entries that have no end date or whose end date is on or after the
	 * reference date, ignoring time. Only the end date is compared; the start date plays no part.
	 * It returns null, not 0, when the resident has no entries.
	 */
	private Long getSchutzAnzahl(HashMap<Bewohner, ArrayList<BewohnerFreiheitsentzug>> pBewohnerFEMMap, Bewohner pBewohner) {
		if (pBewohnerFEMMap == null) {
			return null;
		}
		ArrayList<BewohnerFreiheitsentzug> lList = pBewohnerFEMMap.get(pBewohner);
		if (DanUtil.isEmpty(lList)) {
			return null;
		}
		return (long) lList.stream()
				.filter(pFEM->pFEM.getValue("CLFE_TYP").equals(BewohnerFEMTyp.SCHUTZMASSNAHME) && 
						(pFEM.getGueltigBis()==null || iStichtag.isSmallerThanOrEqualToOhneZeit(pFEM.getGueltigBis())))
				.collect(Collectors.toList()).size();
	}

	/**
	 * Counts FEM entries without any end date. Unlike getFEMAnzahl, this count does not compare
	 * against the reference date at all.
	 */
	private Long getFEMAnzahlOhneEndDatum(HashMap<Bewohner, ArrayList<BewohnerFreiheitsentzug>> pBewohnerFEMMap, Bewohner pBewohner) {
		if (pBewohnerFEMMap == null) {
			return null;
		}
		ArrayList<BewohnerFreiheitsentzug> lList = pBewohnerFEMMap.get(pBewohner);
		if (DanUtil.isEmpty(lList)) {
			return null;
		}
		return (long) lList.stream()
				.filter(pFEM->pFEM.getValue("CLFE_TYP").equals(BewohnerFEMTyp.FEM) && pFEM.getGueltigBis()==null)
				.collect(Collectors.toList()).size();
	}

	/**
	 * Counts FEM entries that have no end date or end on or after the reference date, ignoring
	 * time. For example, with a reference date of the 10th, entries ending the 12th and open-ended
	 * ones both count, while one ending the 8th does not.
	 */
	private Long getFEMAnzahl(HashMap<Bewohner, ArrayList<BewohnerFreiheitsentzug>> pBewohnerFEMMap, Bewohner pBewohner) {
		if (pBewohnerFEMMap == null) {
			return null;
		}
		ArrayList<BewohnerFreiheitsentzug> lList = pBewohnerFEMMap.get(pBewohner);
		if (DanUtil.isEmpty(lList)) {
			return null;
		}
		return (long) lList.stream()
				.filter(pFEM->pFEM.getValue("CLFE_TYP").equals(BewohnerFEMTyp.FEM) && 
						(pFEM.getGueltigBis()==null || iStichtag.isSmallerThanOrEqualToOhneZeit(pFEM.getGueltigBis())))
				.collect(Collectors.toList()).size();
	}

	/**
	 * Returns 1 as soon as any active measure of the resident has an other-risk entry whose
	 * contracture assessment bit is set. It returns null when no measure or no such entry exists.
	 */
	private Long getKontrakturMassnahmeKontrakturrisiko(HashMap<Bewohner, ArrayList<Massnahme>> pBewMassnahmenMap, Bewohner pBewohner) {
		if (pBewMassnahmenMap == null) {
			return null;
		}
		ArrayList<Massnahme> lMassnahmenList = pBewMassnahmenMap.get(pBewohner);
		if (DanUtil.isEmpty(lMassnahmenList)) {
			return null;
		}
		
		for (Massnahme lMassnahme : lMassnahmenList) {
			ArrayList<Sonstiges_Risiko> lSonstigeRisiken = lMassnahme.getSonstigeRisiken();
			if ( lSonstigeRisiken != null) {
				for (Sonstiges_Risiko lTyp : lSonstigeRisiken) {
					if (lTyp.isAssessmentBitKontraktur()) {
						return 1l;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Like the other topic wrappers, this only passes the topic's flag column to
	 * getletzesBeratungsgespraech.
	 */
	private DanDate getletzesBeratungsgespraechKontrakturrisiko(HashMap<Bewohner, ArrayList<Beratungsgespraech>> pKlientBerichteMap, Bewohner pBewohner) {
		return getletzesBeratungsgespraech("BERA_KONTRAKTUR_KZ", pKlientBerichteMap, pBewohner);
	}

	/**
	 * Reads the resident's last SIS stand and returns 1 when any other-risk entry is marked as a
	 * contracture risk and at least one SIS other-risk field for that entry has the RISIKO_JA bit
	 * set. This differs from the other SIS getters: the field value is looked up per risk entry.
	 */
	private Long getKontrakturLautSIS(HashMap<Bewohner, ArrayList<Anamnese_Stand>> pKlientSISMap, Bewohner pBewohner) throws Exception {
		if (pKlientSISMap == null) {
			return null;
		}
		
		ArrayList<Anamnese_Stand> lKlientList = pKlientSISMap.get(pBewohner);
		if (DanUtil.isEmpty(lKlientList)) {
			return null;
		} 
		Anamnese_Stand lSIS_Stand = lKlientList.get(lKlientList.size()-1);
		SIS lSis = lSIS_Stand.getSIS(iDanConnection);
		ArrayList<Sonstiges_Risiko> lSonstigeRisiken = lSis.getSonstigeRisiken();
		// Every other-risk entry of the SIS is checked for the contracture risk. Without any
		// entry, the result is null.
		if (lSonstigeRisiken != null) {
			for (Sonstiges_Risiko lRisiko : lSonstigeRisiken) {
				if (lRisiko.isAssessmentBitKontraktur()) {
					for (AnamneseFeldTyp lAnamneseFeldTyp : AnamneseFeldTyp.getSISV1SonstigeRisiken()) {
						DanBit lAnamneseFeldWert = (DanBit)lSis.getAnamneseFeldWert(lAnamneseFeldTyp, lRisiko);
						if (lAnamneseFeldWert != null && lAnamneseFeldWert.getBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit())) {
							return 1l;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Checks the active measures against the SIS incontinence field types and feeds the KONTINENZ
	 * measure column.
	 */
	private Long getSchmerzMassnahmeKontinenzrisiko(HashMap<Bewohner, ArrayList<Massnahme>> pBewMassnahmenMap, Bewohner pBewohner) {
		return isMassnahmeFeldWert(AnamneseFeldTyp.getSISV1Inkontinenz(), pBewMassnahmenMap, pBewohner);
	}

	private DanDate getletzesBeratungsgespraechKontinenzmanagement(HashMap<Bewohner, ArrayList<Beratungsgespraech>> pKlientBerichteMap, Bewohner pBewohner) {

		return getletzesBeratungsgespraech("BERA_KONTINENZFOERDERUNG_KZ", pKlientBerichteMap, pBewohner);
	}

	
	/**
	 * Same pattern as the other SIS risk getters: take the last stand of the resident, walk the
	 * field types of this risk group, and return 1 on the first field whose DanBit has the
	 * RISIKO_JA bit set. getSIS is called again for every field type.
	 */
	private Long getKontinenzLautSIS(HashMap<Bewohner, ArrayList<Anamnese_Stand>> pKlientSISMap, Bewohner pBewohner) throws Exception {
		if (pKlientSISMap == null) {
			return null;
		}
		
		ArrayList<Anamnese_Stand> lKlientList = pKlientSISMap.get(pBewohner);
		if (DanUtil.isEmpty(lKlientList)) {
			return null;
		} 
		Anamnese_Stand lSIS_Stand = lKlientList.get(lKlientList.size()-1);
		for (AnamneseFeldTyp lAnamneseFeldTyp : AnamneseFeldTyp.getSISV1Inkontinenz()) {
			DanBit lAnamneseFeldWert = (DanBit)lSIS_Stand.getSIS(iDanConnection).getAnamneseFeldWert(lAnamneseFeldTyp);
			if (lAnamneseFeldWert != null && lAnamneseFeldWert.getBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit())) {
				return 1l;
			}
		}
		return null;
	}
	
	/**
	 * Returns 1 when any of bits 1 to 4 of the V4 stool-continence item is set in the newest BI
	 * stand. It returns null when the bits are clear or no stand exists.
	 */
	private Long getBIStuhlinkontinenz(Map<Bewohner, NBA_Stand> pNBAMap, Bewohner pBewohner) throws Exception {
		
		if (pNBAMap == null) {
			return null;
		}
		
		if (!pNBAMap.containsKey(pBewohner)) {
			return null;
		}
		
		NBA_Stand lBI_Stand = pNBAMap.get(pBewohner);
		// Items must be loaded before getItem can be read; this repeats for every BI getter called
		// on the same stand.
		lBI_Stand.loadItems(iDanConnection);
		
		if (   lBI_Stand.getItem(NBAItemTyp.MODULE_4_STUHLKONTINENZ_V4, NBA_BitNr.BIT_1)
			|| lBI_Stand.getItem(NBAItemTyp.MODULE_4_STUHLKONTINENZ_V4, NBA_BitNr.BIT_2)
			|| lBI_Stand.getItem(NBAItemTyp.MODULE_4_STUHLKONTINENZ_V4, NBA_BitNr.BIT_3)
			|| lBI_Stand.getItem(NBAItemTyp.MODULE_4_STUHLKONTINENZ_V4, NBA_BitNr.BIT_4)) {
			return 1l;
		}
		
		return null;

	}
	
	
	/**
	 * Same approach as getBIStuhlinkontinenz, but checks bits 1 to 6 of the V4 urinary-continence
	 * item.
	 */
	private Long getBIHarninkontinenz(Map<Bewohner, NBA_Stand> pNBAMap, Bewohner pBewohner) throws Exception {
		
		if (pNBAMap == null) {
			return null;
		}
		
		if (!pNBAMap.containsKey(pBewohner)) {
			return null;
		}
		
		NBA_Stand lBI_Stand = pNBAMap.get(pBewohner);
		lBI_Stand.loadItems(iDanConnection);
		
		if (   lBI_Stand.getItem(NBAItemTyp.MODULE_4_HARNKONTINENZ_V4, NBA_BitNr.BIT_1)
			|| lBI_Stand.getItem(NBAItemTyp.MODULE_4_HARNKONTINENZ_V4, NBA_BitNr.BIT_2)
			|| lBI_Stand.getItem(NBAItemTyp.MODULE_4_HARNKONTINENZ_V4, NBA_BitNr.BIT_3)
			|| lBI_Stand.getItem(NBAItemTyp.MODULE_4_HARNKONTINENZ_V4, NBA_BitNr.BIT_4)
			|| lBI_Stand.getItem(NBAItemTyp.MODULE_4_HARNKONTINENZ_V4, NBA_BitNr.BIT_5)
			|| lBI_Stand.getItem(NBAItemTyp.MODULE_4_HARNKONTINENZ_V4, NBA_BitNr.BIT_6)) {
			return 1l;
		}
		
		return null;

	}
	
	/**
	 * Checks the active measures against the SIS pain field types and feeds the SCHMERZ measure
	 * column.
	 */
	private Long getSchmerzMassnahmeSchmerzsrisiko(HashMap<Bewohner, ArrayList<Massnahme>> pBewMassnahmenMap, Bewohner pBewohner) {
		return isMassnahmeFeldWert(AnamneseFeldTyp.getSISV1Schmerz(), pBewMassnahmenMap, pBewohner);
	}
	
	private DanDate getletzesBeratungsgespraechSchmerzmanagement(HashMap<Bewohner, ArrayList<Beratungsgespraech>> pKlientBerichteMap, Bewohner pBewohner) {

		return getletzesBeratungsgespraech("BERA_SCHMERZMANAGEMENT_KZ", pKlientBerichteMap, pBewohner);
	}

	
	
	/**
	 * Returns 1 when any SIS pain field of the resident's last stand has the RISIKO_JA bit set.
	 */
	private Long getSchmerzLautSIS(HashMap<Bewohner, ArrayList<Anamnese_Stand>> pKlientSISMap, Bewohner pBewohner) throws Exception {
		if (pKlientSISMap == null) {
			return null;
		}
		
		ArrayList<Anamnese_Stand> lKlientList = pKlientSISMap.get(pBewohner);
		if (DanUtil.isEmpty(lKlientList)) {
			return null;
		} 
		Anamnese_Stand lSIS_Stand = lKlientList.get(lKlientList.size()-1);
		for (AnamneseFeldTyp lAnamneseFeldTyp : AnamneseFeldTyp.getSISV1Schmerz()) {
			DanBit lAnamneseFeldWert = (DanBit)lSIS_Stand.getSIS(iDanConnection).getAnamneseFeldWert(lAnamneseFeldTyp);
			if (lAnamneseFeldWert != null && lAnamneseFeldWert.getBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit())) {
				return 1l;
			}
		}
		return null;
	}
	
	/**
	 * Returns the greatest getErledigtAmUm among the collected protocol executions. Because the
	 * list is non-empty at this point, max yields a result and get() is reached only then.
	 */
	private DanDate getLetzteSchmerzerfasungInSchmerzprotokoll(Map<Bewohner, ArrayList<MassnahmenDurchfuehrung>> pKlientDurchfuehrungMap, Bewohner pBewohner) {
		if (pKlientDurchfuehrungMap == null) {
			return null;
		}
		ArrayList<MassnahmenDurchfuehrung> lList = pKlientDurchfuehrungMap.get(pBewohner);
		if (DanUtil.isEmpty(lList)) {
			return null;
		}
		
		return lList.stream().map(MassnahmenDurchfuehrung::getErledigtAmUm).max(DanUtil.comparingNullSafe(Function.identity(), true)).get();
	}

	



	/**
	 * Only presence matters: any matching narcotic order gives 1, and no order gives null.
	 */
	private Long isBTM(Map<Bewohner, ArrayList<AerztlicheVerordnung>> pKlientBTMMap, Bewohner pBewohner) {
		if (pKlientBTMMap == null) {
			return null;
		}
		ArrayList<AerztlicheVerordnung> lList = pKlientBTMMap.get(pBewohner);
		if (DanUtil.isEmpty(lList)) {
			return null;
		}

		return 1l;
	}


	
	/**
	 * Takes the first execution of the resident's group. This is the newest because
	 * queryDurchfuehrungenLetzteForMassnahmenList orders by MSDU_ERLEDIGT_UM.
	 */
	private DanDate getErnahrungLetzteDurchfuehrungErnaehrungsprotokoll(HashMap<Bewohner, ArrayList<MassnahmenDurchfuehrung>> pBewohnerMassDurchfMap, Bewohner pBewohner) {
		if (pBewohnerMassDurchfMap == null) {
			return null;
		}
		
		ArrayList<MassnahmenDurchfuehrung> lList = pBewohnerMassDurchfMap.get(pBewohner);
		if (DanUtil.isEmpty(lList)) {
			return null;
		}

		return lList.get(0).getErledigtAmUm();
	}

	/**
	 * Takes the first entry of the group. The query orders by TRBI_DATUM descending, so this is
	 * the newest fluid balance date up to the end of the reference day.
	 */
	private DanDate getErnahrungDatumLetztesTrinkprotokoll(HashMap<Bewohner, ArrayList<TrinkplanBilanzierung>> pBewohnerTrinkplanBilanzierungMap, Bewohner pBewohner) {
		if (pBewohnerTrinkplanBilanzierungMap == null) {
			return null;
		}
		
		ArrayList<TrinkplanBilanzierung> lList = pBewohnerTrinkplanBilanzierungMap.get(pBewohner);
		if (DanUtil.isEmpty(lList)) {
			return null;
		}

		return lList.get(0).getDatum();
	}

	/**
	 * Checks the active measures against the SIS nutrition field types and feeds the ERNAEHRUNG
	 * measure column.
	 */
	private Long getErnaehrungMassnahmeErnaherungsrisiko(HashMap<Bewohner, ArrayList<Massnahme>> pBewMassnahmenMap, Bewohner pBewohner) {
		return isMassnahmeFeldWert(AnamneseFeldTyp.getSISV1Ernaehrung(), pBewMassnahmenMap, pBewohner);
	}
	
	private DanDate getletzesBeratungsgespraechErnaehrungsmanagement(HashMap<Bewohner, ArrayList<Beratungsgespraech>> pKlientBerichteMap, Bewohner pBewohner) {
		return getletzesBeratungsgespraech("BERA_ERNAEHRUNGSMANAGEMENT_KZ", pKlientBerichteMap, pBewohner);
	}

	/**
	 * Returns 1 when any SIS nutrition field of the resident's last stand has the RISIKO_JA bit
	 * set.
	 */
	private Long getErnaehrungLautSIS(HashMap<Bewohner, ArrayList<Anamnese_Stand>> pKlientSISMap, Bewohner pBewohner) throws Exception {

		if (pKlientSISMap == null) {
			return null;
		}
		
		ArrayList<Anamnese_Stand> lKlientList = pKlientSISMap.get(pBewohner);

		if (DanUtil.isEmpty(lKlientList)) {
			return null;
		} 
		
		Anamnese_Stand lSIS_Stand = lKlientList.get(lKlientList.size()-1);
		for (AnamneseFeldTyp lAnamneseFeldTyp : AnamneseFeldTyp.getSISV1Ernaehrung()) {
			DanBit lAnamneseFeldWert = (DanBit)lSIS_Stand.getSIS(iDanConnection).getAnamneseFeldWert(lAnamneseFeldTyp);
			if (lAnamneseFeldWert != null && lAnamneseFeldWert.getBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit())) {
				return 1l;
			}
		}

		return null;
	}
	/**
	 * Uses the newest weight entry as the base and asks WBGewichtsaenderungHandler for a change
	 * within three months first, then within six months. A positive result from either check gives
	 * 1, and the six-month check only runs when the three-month one does not report a change.
	 */
	private Object getGravierenderGewichtsverlust(Map<Bewohner, ArrayList<Vitalwert>> pKlientVitalwertMap, Bewohner pBewohner) throws Exception {
		Vitalwert lVitalwert = getLetzterVitalwert(pKlientVitalwertMap, pBewohner);
		if (lVitalwert != null) {
			WBGewichtsaenderungHandler lHandler = new WBGewichtsaenderungHandler();
			WBGewichtsaenderungHandlerLogik.GewichtsAenderungResult lPruefeGewicht3Monate = lHandler.pruefeGewichtsaenderungInDreiMonaten(lVitalwert, pBewohner, true);
			if (lPruefeGewicht3Monate != null && lPruefeGewicht3Monate.isVeraenderung()) {
				return 1l;
			}
			WBGewichtsaenderungHandlerLogik.GewichtsAenderungResult lPruefeGewicht6Monaten = lHandler.pruefeGewichtsaenderungInSechsMonaten(lVitalwert, pBewohner, true);
			if (lPruefeGewicht6Monaten != null && lPruefeGewicht6Monaten.isVeraenderung()) {
				return 1l;
			}
		}
		return null;
	}

	/**
	 * Only the newest weight entry is examined. For example, a BMI of 18.5 gives 1, while 19.0 or
	 * a missing BMI gives null.
	 */
	private Object getErnahrungletzterBMIKleiner19(Map<Bewohner, ArrayList<Vitalwert>> pKlientVitalwertMap, Bewohner pBewohner) {
		Vitalwert lVitalwert = getLetzterVitalwert(pKlientVitalwertMap, pBewohner);
		if (lVitalwert != null && lVitalwert.getBMI() != null && lVitalwert.getBMI() < 19.0) {
			return 1l;
		}
		return null;
	}

	/**
	 * Returns the weight value of the newest entry unchanged, so the column receives whatever type
	 * getGewicht() returns.
	 */
	private Object getErnahrungGewicht(Map<Bewohner, ArrayList<Vitalwert>> pKlientVitalwertMap, Bewohner pBewohner) {
		Vitalwert lVitalwert = getLetzterVitalwert(pKlientVitalwertMap, pBewohner);
		return (lVitalwert != null) ? lVitalwert.getGewicht() : null;
	}

	private DanDate getErnahrungDatumGewichtsmessung(Map<Bewohner, ArrayList<Vitalwert>> pKlientVitalwertMap, Bewohner pBewohner) {
		Vitalwert lVitalwert = getLetzterVitalwert(pKlientVitalwertMap, pBewohner);
		return (lVitalwert != null) ? lVitalwert.getDatum() : null;
	}


	/**
	 * Checks the active measures against the SIS fall field types and feeds the STURZRISIKO
	 * measure column.
	 */
	private Long getSturzereignisMassnahmeSturzrisiko(HashMap<Bewohner, ArrayList<Massnahme>> pBewMassnahmenMap, Bewohner pBewohner) {
		return isMassnahmeFeldWert(AnamneseFeldTyp.getSISV1Sturz(), pBewMassnahmenMap, pBewohner);
	}
	
	/**
	 * Shared by the topic wrappers: returns the event date of the first session whose given flag
	 * column is TRUE, in the order of the grouped list. The value comes from the session's
	 * Bericht, not from the session itself.
	 */
	private DanDate getletzesBeratungsgespraech(String pColumn, HashMap<Bewohner, ArrayList<Beratungsgespraech>> pKlientBerichteMap, Bewohner pBewohner) {
		if (pKlientBerichteMap == null) {
			return null;
		}
		
		ArrayList<Beratungsgespraech> lKlientList = pKlientBerichteMap.get(pBewohner);
		if (DanUtil.isEmpty(lKlientList)) {
			return null;
		} 
		
		// Boolean.TRUE.equals treats a null or false flag the same way, so sessions without that
		// topic are skipped safely.
		Optional<Beratungsgespraech> lBeratungsgepsraech = lKlientList.stream().filter(pBeratungsgespraech ->Boolean.TRUE.equals(pBeratungsgespraech.getValue(pColumn))).findFirst();
		if (!lBeratungsgepsraech.isPresent()) {
			return null;
		}
		
		return lBeratungsgepsraech.get().getBericht().getEreignisdatum();
	}

	private DanDate getletzesBeratungsgespraechSturzprophylaxe(HashMap<Bewohner, ArrayList<Beratungsgespraech>> pKlientBerichteMap, Bewohner pBewohner) {
		
		return getletzesBeratungsgespraech("BERA_STURZPROPHYLAXE_KZ", pKlientBerichteMap, pBewohner);
	}

	/**
	 * Returns 1 when any SIS fall field of the resident's last stand has the RISIKO_JA bit set.
	 */
	private Long getSturzrisikoLautSIS(HashMap<Bewohner, ArrayList<Anamnese_Stand>> pKlientSISMap, Bewohner pBewohner) throws Exception {
		if (pKlientSISMap == null) {
			return null;
		}
		
		ArrayList<Anamnese_Stand> lKlientList = pKlientSISMap.get(pBewohner);
		if (DanUtil.isEmpty(lKlientList)) {
			return null;
		} 
		
		Anamnese_Stand lSIS_Stand = lKlientList.get(lKlientList.size()-1);
		for (AnamneseFeldTyp lAnamneseFeldTyp : AnamneseFeldTyp.getSISV1Sturz()) {
			DanBit lAnamneseFeldWert = (DanBit)lSIS_Stand.getSIS(iDanConnection).getAnamneseFeldWert(lAnamneseFeldTyp);
			if (lAnamneseFeldWert != null && lAnamneseFeldWert.getBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit())) {
				return 1l;
			}
		}

		return null;
	}

	/**
	 * Returns the date of the first fall report in the group. querySturzprotokolle orders by
	 * BERI_EREIGNISDATUM descending, so this is the newest one within the seven-day window.
	 */
	private DanDate getSturzereignisLetztesErgebnis(HashMap<Bewohner, ArrayList<Bericht>> pKlientSturzprotokollMap, Bewohner pBewohner) {
		if (pKlientSturzprotokollMap == null) {
			return null;
		}
		ArrayList<Bericht> lList = pKlientSturzprotokollMap.get(pBewohner);
		if (DanUtil.isEmpty(lList)) {
			return null;
		}
		return lList.get(0).getEreignisdatum();
	}

	/**
	 * Counts the fall reports in the seven-day window. No reports gives null, which leaves the
	 * cell empty instead of showing 0.
	 */
	private Long getSturzereignisAnzahl_7Tage(HashMap<Bewohner, ArrayList<Bericht>> pKlientSturzprotokollMap, Bewohner pBewohner) {
		if (pKlientSturzprotokollMap == null) {
			return null;
		}
		ArrayList<Bericht> lList = pKlientSturzprotokollMap.get(pBewohner);
		if (DanUtil.isEmpty(lList)) {
			return null;
		}
		return (long)lList.size();
	}
	/**
	 * Checks the active measures against the SIS pressure-ulcer field types and feeds the
	 * DEKUBITUS measure column.
	 */
	private Long getDekubitusMassnahmeDekubitusrisiko(HashMap<Bewohner, ArrayList<Massnahme>> pBewMassnahmenMap, Bewohner pBewohner) {
		return isMassnahmeFeldWert(AnamneseFeldTyp.getSISV1Dekubitus(), pBewMassnahmenMap, pBewohner);
	}
	
	private DanDate getletzesBeratungsgespraechDekubitusprophylaxe(HashMap<Bewohner, ArrayList<Beratungsgespraech>> pKlientBerichteMap, Bewohner pBewohner) {
		
		return getletzesBeratungsgespraech("BERA_DEKUBITUSPROPHYLAXE_KZ", pKlientBerichteMap, pBewohner);
	}

	/**
	 * Returns 1 when any SIS pressure-ulcer field of the resident's last stand has the RISIKO_JA
	 * bit set.
	 */
	private Long getDekubitusLautSIS(HashMap<Bewohner, ArrayList<Anamnese_Stand>> pKlientSISMap, Bewohner pBewohner) throws Exception {
		if (pKlientSISMap == null) {
			return null;
		}
		
		ArrayList<Anamnese_Stand> lKlientList = pKlientSISMap.get(pBewohner);
		if (DanUtil.isEmpty(lKlientList)) {
			return null;
		} 
		
		Anamnese_Stand lSIS_Stand = lKlientList.get(lKlientList.size()-1);
		for (AnamneseFeldTyp lAnamneseFeldTyp : AnamneseFeldTyp.getSISV1Dekubitus()) {
			DanBit lAnamneseFeldWert = (DanBit)lSIS_Stand.getSIS(iDanConnection).getAnamneseFeldWert(lAnamneseFeldTyp);
			if (lAnamneseFeldWert != null && lAnamneseFeldWert.getBit(SIS_RisikoBitValue.RISIKO_JA.getNrBit())) {
				return 1l;
			}
		}

		return null;
	}

	/**
	 * Returns 1 when item MODULE_1_01 of the newest BI stand has bit 2 or bit 3 set; other bits
	 * give null.
	 */
	private Long getBIDekubitusrisiko(Map<Bewohner, NBA_Stand> pNBAMap, Bewohner pBewohner) throws Exception {
		
		if (pNBAMap == null) {
			return null;
		}
		
		if (!pNBAMap.containsKey(pBewohner)) {
			return null;
		}
		
		NBA_Stand lBI_Stand = pNBAMap.get(pBewohner);
		lBI_Stand.loadItems(iDanConnection);
		
		if (   lBI_Stand.getItem(NBAItemTyp.MODULE_1_01, NBA_BitNr.BIT_2)
			|| lBI_Stand.getItem(NBAItemTyp.MODULE_1_01, NBA_BitNr.BIT_3)) {
			return 1l;
		}
		
		return null;

	}

	/**
	 * Finds the latest wound care date for the resident's wounds that have a physician order. It
	 * queries the wound measures of those wounds from iStichtag to the next day, then asks
	 * MassnahmenDurchfuehrung for the date of their last execution.
	 */
	private DanDate getletzeDurchfuehrungWunde(HashMap<WundVerhaeltnis, ArrayList<AerztlicheVerordnung>> pWundeAeVoMap, HashMap<Bewohner, ArrayList<WundVerhaeltnis>> pKlientWundenMap, Bewohner pBewohner) throws Exception {
		if (pWundeAeVoMap == null) {
			return null;
		}
		
		// A wound qualifies only if it has at least one order in the map and its
		// WDVH_KEINE_AEVO_KZ flag is not TRUE.
		ArrayList<WundVerhaeltnis> lNurWundenMitVerordnung = getWunden(pKlientWundenMap, pBewohner).stream().filter(pWunde -> pWundeAeVoMap.containsKey(pWunde) && 
				!Boolean.TRUE.equals(pWunde.getValue("WDVH_KEINE_AEVO_KZ"))).collect(Collectors.toCollection(ArrayList::new));
		
		if (!DanUtil.isEmpty(lNurWundenMitVerordnung)) {
			
			ArrayList<Massnahme> lMassnahmeList = Massnahme.queryMassnahmePflegekennzahlenWund(pBewohner, iStichtag, iStichtag.getNextDay(), lNurWundenMitVerordnung);
			
			if (!DanUtil.isEmpty(lMassnahmeList)) {
				return MassnahmenDurchfuehrung.getLetzteDurchfuehrungDatum(lMassnahmeList, iStichtag, iDanConnection);
			}
		}
		return null;
	}

	/**
	 * Does the same as getletzesBeratungsgespraech called with the wound management flag column
	 * BERA_WUNDMANAGEMENT_KZ.
	 */
	private DanDate getletzesBeratungsgespraechWundmanagement(HashMap<Bewohner, ArrayList<Beratungsgespraech>> pKlientBerichteMap, Bewohner pBewohner) {
		if (pKlientBerichteMap == null) {
			return null;
		}
		
		ArrayList<Beratungsgespraech> lKlientList = pKlientBerichteMap.get(pBewohner);
		if (DanUtil.isEmpty(lKlientList)) {
			return null;
		} 
		
		Optional<Beratungsgespraech> lBeratungsgepsraech = lKlientList.stream().filter(pBeratungsgespraech ->Boolean.TRUE.equals(pBeratungsgespraech.getValue("BERA_WUNDMANAGEMENT_KZ"))).findFirst();
		if (!lBeratungsgepsraech.isPresent()) {
			return null;
		}
		
		return lBeratungsgepsraech.get().getBericht().getEreignisdatum();
	}
	
	/**
	 * Counts every wound whose origin value is set at all, independent of the home, hospital and
	 * home-before-admission flags. One wound can therefore be counted in more than one origin
	 * column.
	 */
	private Long getWundeEntstehungSonstiges(HashMap<Bewohner, ArrayList<WundVerhaeltnis>> pKlientWundenMap, Bewohner pBewohner) {
		List<WundVerhaeltnis> lList = getWunden(pKlientWundenMap, pBewohner).stream().filter(pWunde -> pWunde.getEntstehungsort()!=null).collect(Collectors.toList());
		return (long)lList.size();
	}

	/**
	 * Counts wounds whose home-before-admission origin flag is set; getEntstehungsOrtKzZuhause is
	 * used directly as the filter condition.
	 */
	private Long getWundeEntstehungZurHauseVorAufnahme(HashMap<Bewohner, ArrayList<WundVerhaeltnis>> pKlientWundenMap, Bewohner pBewohner) {
		List<WundVerhaeltnis> lList = getWunden(pKlientWundenMap, pBewohner).stream().filter(pWunde -> pWunde.getEntstehungsOrtKzZuhause()).collect(Collectors.toList());
		return (long)lList.size();
	}

	private Long getWundeEntstehungKrankenhaus(HashMap<Bewohner, ArrayList<WundVerhaeltnis>> pKlientWundenMap, Bewohner pBewohner) {
		List<WundVerhaeltnis> lList = getWunden(pKlientWundenMap, pBewohner).stream().filter(pWunde -> pWunde.getEntstehungsOrtKzKrankenhaus()).collect(Collectors.toList());
		return (long)lList.size();
	}

	private Long getWundeEntstehungMandant(HashMap<Bewohner, ArrayList<WundVerhaeltnis>> pKlientWundenMap, Bewohner pBewohner) {
		List<WundVerhaeltnis> lList = getWunden(pKlientWundenMap, pBewohner).stream().filter(pWunde -> pWunde.getEntstehungsOrtKzHeim()).collect(Collectors.toList());
		return (long)lList.size();
	}

	/**
	 * Unlike its siblings, this getter does its own null and empty checks and returns null instead
	 * of 0 for a resident without wounds.
	 */
	private Long getWundeAkut_Chronisch_Unklar(HashMap<Bewohner, ArrayList<WundVerhaeltnis>> pKlientWundenMap, Bewohner pBewohner) {
		if (pKlientWundenMap == null) {
			return null;
		}
		ArrayList<WundVerhaeltnis> lKlientList = pKlientWundenMap.get(pBewohner);
		if (DanUtil.isEmpty(lKlientList)) {
			return null;
		}
		List<WundVerhaeltnis> lList = lKlientList.stream().filter(pWunde -> isOneValueTrue(pWunde, "FUNC_COL_WUNDART_UNKLAR")).collect(Collectors.toList());
		return (long)lList.size();
	}

	/**
	 * A wound whose chronic function column is TRUE is counted; the same wound may also count as
	 * acute or unclear.
	 */
	private Long getWundeAkut_Chronisch_Chronisch(HashMap<Bewohner, ArrayList<WundVerhaeltnis>> pKlientWundenMap, Bewohner pBewohner) {
		List<WundVerhaeltnis> lList = getWunden(pKlientWundenMap, pBewohner).stream().filter(pWunde -> isOneValueTrue(pWunde, "FUNC_COL_WUNDART_CHRONISCH")).collect(Collectors.toList());
		return (long)lList.size();
	}

	private Long getWundeAkut_Chronisch_Akut(HashMap<Bewohner, ArrayList<WundVerhaeltnis>> pKlientWundenMap, Bewohner pBewohner) {
		List<WundVerhaeltnis> lList = getWunden(pKlientWundenMap, pBewohner).stream().filter(pWunde -> isOneValueTrue(pWunde, "FUNC_COL_WUNDART_AKUT")).collect(Collectors.toList());
		return (long)lList.size();
	}

	/**
	 * Counts wounds that have any diagnosis text. It does not exclude wounds already counted as
	 * ulcer or pressure ulcer.
	 */
	private Long getWundeAkut_Chronisch_SontigeWunde(HashMap<Bewohner, ArrayList<WundVerhaeltnis>> pKlientWundenMap, Bewohner pBewohner) {
		List<WundVerhaeltnis> lList = getWunden(pKlientWundenMap, pBewohner).stream().filter(pWunde -> pWunde.getValue("WDVH_DIAGNOSE_TXT")!=null).collect(Collectors.toList());
		return (long)lList.size();
	}

	/**
	 * Counts wounds whose pressure-ulcer diagnosis function column is TRUE.
	 */
	private Long getWundeAkut_Chronisch_Dekubitus(HashMap<Bewohner, ArrayList<WundVerhaeltnis>> pKlientWundenMap, Bewohner pBewohner) {
		List<WundVerhaeltnis> lList = getWunden(pKlientWundenMap, pBewohner).stream().filter(pWunde -> isOneValueTrue(pWunde, "FUNC_COL_DIAGNOSE_DEKUBITUS")).collect(Collectors.toList());
		return (long)lList.size();
	}

	/**
	 * Returns a copy of the resident's assessment list, or an empty list when no map or no entry
	 * exists.
	 */
	private List<Schmerzeinschaetzung> getSchmerzenList(HashMap<Bewohner, ArrayList<Schmerzeinschaetzung>> pMap, Bewohner pBewohner) {
		if (pMap == null) {
			return new ArrayList<Schmerzeinschaetzung>();
		}
		ArrayList<Schmerzeinschaetzung> lKlientList = pMap.get(pBewohner);
		if (DanUtil.isEmpty(lKlientList)) {
			return new ArrayList<Schmerzeinschaetzung>();
		}
		return lKlientList.stream().collect(Collectors.toList());
	}
	
	/**
	 * Never returns null. A missing map or resident yields an empty list, which lets the count
	 * getters return 0 without their own checks.
	 */
	private List<WundVerhaeltnis> getWunden(HashMap<Bewohner, ArrayList<WundVerhaeltnis>> pKlientWundenMap, Bewohner pBewohner) {
		if (pKlientWundenMap == null) {
			return new ArrayList<WundVerhaeltnis>();
		}
		ArrayList<WundVerhaeltnis> lKlientList = pKlientWundenMap.get(pBewohner);
		if (DanUtil.isEmpty(lKlientList)) {
			return new ArrayList<WundVerhaeltnis>();
		}
		List<WundVerhaeltnis> lList = lKlientList.stream().collect(Collectors.toList());
		return lList;
	}

	/**
	 * A wound counts once even if several of the four ulcer diagnosis columns are TRUE, because
	 * isOneValueTrue stops at the first match.
	 */
	private Long getWundeAkut_Chronisch_Ulcus(HashMap<Bewohner, ArrayList<WundVerhaeltnis>> pKlientWundenMap, Bewohner pBewohner) {
		List<WundVerhaeltnis> lList = getWunden(pKlientWundenMap, pBewohner)
				.stream().filter(pWunde -> isOneValueTrue(pWunde, 
						"FUNC_COL_DIAGNOSE_VENOSUM",
						"FUNC_COL_DIAGNOSE_ATERIOSUM",
						"FUNC_COL_DIAGNOSE_MISCHULCUS",
						"FUNC_COL_DIAGNOSE_DIAB_FUSS"))
				.collect(Collectors.toList());
		
		return (long)lList.size();
	}

	/**
	 * Total number of loaded wounds for the resident, 0 when none were found.
	 */
	private Long getWundenAnzahl(HashMap<Bewohner, ArrayList<WundVerhaeltnis>> pKlientWundenMap, Bewohner pBewohner) {
		List<WundVerhaeltnis> lList = getWunden(pKlientWundenMap, pBewohner);
		return (long)lList.size();
	}

	/**
	 * Returns the timestamp of the newest BI stand, or null when the resident has no stand up to
	 * lNachsterTag.
	 */
	private Object getBILetzteErhebung(Map<Bewohner, NBA_Stand> pNBAMap, Bewohner pBewohner) {
		if (pNBAMap == null) {
			return null;
		}
		if (!pNBAMap.containsKey(pBewohner)) {
			return null;
		}
		return pNBAMap.get(pBewohner).getTimestamp();
	}

	/**
	 * Returns 1 when the traffic-light value of the resident's last SIS stand equals
	 * AmpelForDatabase.RED, and null for any other value or when no stand exists.
	 */
	private Long getSIS_Abgeschlossen(HashMap<Bewohner, ArrayList<Anamnese_Stand>> pKlientSISMap, Bewohner pBewohner) {
		if (pKlientSISMap == null) {
			return null;
		}
		
		ArrayList<Anamnese_Stand> lKlientList = pKlientSISMap.get(pBewohner);
		if (DanUtil.isEmpty(lKlientList)) {
			return null;
		} 
		
		Anamnese_Stand lLetzte = lKlientList.get(lKlientList.size()-1);
		
		return (DanUtil.equals(lLetzte.getAmpel(), AmpelForDatabase.RED)) ? 1l : null;	
	}

	/**
	 * Returns the timestamp of the last SIS stand in the grouped list.
	 */
	private Object getSIS_Timestamp(HashMap<Bewohner, ArrayList<Anamnese_Stand>> pKlientSISMap, Bewohner pBewohner) {
		if (pKlientSISMap == null) {
			return null;
		}
		
		ArrayList<Anamnese_Stand> lKlientList = pKlientSISMap.get(pBewohner);
		if (DanUtil.isEmpty(lKlientList)) {
			return null;
		} 
		
		return lKlientList.get(lKlientList.size()-1).getTimestamp();	
	}
	
	/**
	 * Describes one report column: label and map key, layout width, value type, and whether the
	 * column keeps the default convert-to-Long setting.
	 */
	public static class Risiko264342ColumnDef {
		private String iName;
		private double iReportWidth;
		private Class iDataType;
		private boolean iConvertToLong = true;

		public Risiko264342ColumnDef(String pName, double pReportWidth, Class pDataType) {
			super();
			iName = pName;
			iReportWidth = pReportWidth;
			iDataType = pDataType;
		}

		public String getName() {
			return iName;
		}

		public double getReportWidth() {
			return iReportWidth;
		}

		public Class getDataType() {
			return iDataType;
		}

		/**
		 * Returns this so it can be chained directly onto the constructor in the static column
		 * constants.
		 */
		public Risiko264342ColumnDef setConvertToLong(boolean pConvertToLong) {
			this.iConvertToLong = pConvertToLong;
			return this;
		}

		public boolean isConvertToLong() {
			return iConvertToLong;
		}

		/**
		 * Any Long, including 0L, gives TRUE; null or a value of another type gives FALSE. This
		 * fits the 1-or-null flag columns and the summed flag counts.
		 */
		public static Boolean convertLongToBoolean(Object pData) {
			if (pData != null && pData instanceof Long) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		/**
		 * Null and a Long of 0 both become null, so the cell stays empty. For example, 3L becomes
		 * "3", and any other object is rendered with its toString().
		 */
		public String convertToString(Object pData) {
			if (pData == null || (pData instanceof Long && ((Long)pData).longValue() == 0) ) {
				return null;
			} else {
				return pData.toString();
			}
		}

	}

	/**
	 * One report line. Besides the base class data, it holds an extra map of column name to value,
	 * which the stages fill and which is merged when lines are added into the sum.
	 */
	public static class MRisiko264342DataLine extends MDGenericDataLineDefault<MRisiko264342DataLine> {

		private MDGenericDataHashMap<String, Object> iExtraMap = new MDGenericDataHashMap<String, Object>();

		public MRisiko264342DataLine() {
			super();
			// The incrementor is installed in the constructor, so every line, the sum line
			// included, combines values in the same way.
			iExtraMap.setIncrementor(new MRisikoHashmapIncrementor());
		}

		public MDGenericDataHashMap<String, Object> getExtraMap() {
			return iExtraMap;
		}

		/**
		 * Merging a line only merges the extra maps; the sum line is built this way from every
		 * resident line.
		 */
		@Override
		public void add(MRisiko264342DataLine pLine) {
			this.getExtraMap().add(pLine.getExtraMap());
		}
	}

	/**
	 * Combines two values for the same key: two Longs are added, and in every other case the new
	 * value wins.
	 */
	public static class MRisikoHashmapIncrementor implements MDGenericDataHashMap.MDGenericDataHashMapIncrementor<Object>{
		@Override
		public Object add(Object pInitialValue, Object pAmoundToAdd) {
			// For example, 2L and 1L give 3L. A DanDate, a Double, or a Long paired with a null or
			// non-Long initial value returns pAmoundToAdd unchanged.
			if (pAmoundToAdd instanceof Long && pInitialValue instanceof Long) {
				return (Long)pInitialValue + (Long)pAmoundToAdd;
			}
			return pAmoundToAdd;
		}
		@Override
		public Object getIncrementBy() {
			// Supplies 1L as the step value that the incrementor interface asks for.
			return 1l;
		}
	}

	/**
	 * Returns true on the first listed function column whose value is Boolean.TRUE; a null or
	 * false value moves on to the next name.
	 */
	private boolean isOneValueTrue(WundVerhaeltnis pWunde, String... pList) {
		try {
			for (String lString : pList) {
				if (Boolean.TRUE.equals(pWunde.getValueOfFunctionColumn(lString))) {
					return true;
				}
			}
			return false;
		} catch (Exception lEx) {
			// The checked exception is wrapped because this method is called inside stream filter
			// lambdas, which cannot throw checked exceptions.
			throw new DanWrappedRunTimeException(lEx);
		}
	}


	
	/**
	 * Returns 1 when any measure of the resident has a non-null field value for any of the given
	 * field types, and null otherwise. It shares the null and empty handling of the other getters.
	 */
	private Long isMassnahmeFeldWert(ArrayList<AnamneseFeldTyp> pTypList, HashMap<Bewohner, ArrayList<Massnahme>> pBewMassnahmenMap, Bewohner pBewohner) {
		if (pBewMassnahmenMap == null) {
			return null;
		}
		ArrayList<Massnahme> lMassnahmenList = pBewMassnahmenMap.get(pBewohner);
		if (DanUtil.isEmpty(lMassnahmenList)) {
			return null;
		}
		for (Massnahme lMassnahme : lMassnahmenList) {
			for (AnamneseFeldTyp lTyp : pTypList) {
				if (lMassnahme.getMassnahmeFeldWert(lTyp) != null) {
					return 1l;
				}
			}
		}
		return null;
	}


	/**
	 * @param pKey akut = 1, chronisch = 2, unklar = 4
	 */
	private Long getSchmerzenAnzahl(int pKey, Schmerzeinschaetzung pSchmerzeinschaetzung) throws Exception {
		// Counts the pains of one assessment that have not subsided and whose pain-type answer is
		// TRUE at index pKey/2, so 1, 2 and 4 map to indices 0, 1 and 2. For example, three active
		// pains with answers [TRUE,FALSE,FALSE], [FALSE,TRUE,FALSE] and [TRUE,FALSE,FALSE] give 2
		// for acute, 1 for chronic and 0 for unclear.
		int lAnzahl = 0;
		Schmerzeinschaetzung lSchmerzeinschaetzung = pSchmerzeinschaetzung;
			lSchmerzeinschaetzung.loadSchmerzen(iDanConnection);
			for (Schmerz lSchmerz : lSchmerzeinschaetzung.getSchmerzenList()) {
				if (lSchmerzeinschaetzung.isSchmerzAbgeklungen(lSchmerz) == false) {
					List<Object> lValueList = lSchmerzeinschaetzung.getSchmerzValue(lSchmerz, Schmerz_Frage_Key.SCHMERZART);
					if (Boolean.TRUE.equals(lValueList.get(pKey/2))) {
						lAnzahl++;
					}
				}
			}
		return (long)lAnzahl;
	}

	/**
	 * Returns the first weight entry of the group, which is the newest because
	 * queryLetzterVitalwertGewichtInZeitraum orders by VITA_DATUM descending.
	 */
	private Vitalwert getLetzterVitalwert(Map<Bewohner, ArrayList<Vitalwert>> pKlientVitalwertMap, Bewohner pBewohner) {
		if (pKlientVitalwertMap == null) {
			return null;
		}
		ArrayList<Vitalwert> lVitalwerteList = pKlientVitalwertMap.get(pBewohner);
		if (DanUtil.isEmpty(lVitalwerteList)) {
			return null;
		}
		return lVitalwerteList.get(0);
	}
	
	/**
	 * Loads only the event date and the client id of non-cancelled fall protocol reports in the
	 * given range, newest first. These are the only two values the fall getters read.
	 */
	private ArrayList<Bericht> querySturzprotokolle(ArrayList<Bewohner> pBewohnerList, DanDate pVon, DanDate pBis) throws Exception {
		
		QueryDefinition lQueryDefinition = new QueryDefinition(Bericht.class);
		lQueryDefinition.addWantedColumn("BERI_EREIGNISDATUM");
		lQueryDefinition.addWantedColumn("BERI_PERSCLIENT_ID");
		

		String lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("BERI_PERSCLIENT_ID", pBewohnerList) + " AND "
				+ BusinessObjectUtil.getFormat().formatWhereLong("BERI_MASSNAHMEART", MassnahmeArt.STURZPROTOKOLL)
				+ " AND " + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween("BERI_EREIGNISDATUM", pVon, pBis, true, true) +
				" AND "+BusinessObjectUtil.getFormat().formatWhereBoolean("BERI_STORNIERT_KZ", Boolean.FALSE);
		lQueryDefinition.setWhereClause(lWhere);
		lQueryDefinition.setOrderByClause(" ORDER BY BERI_EREIGNISDATUM DESC ");

		return lQueryDefinition.executeQuery();
		
	}
	
	/**
	 * Loads all non-cancelled weight entries with a weight up to pBis, with no lower date bound,
	 * for the packet's residents. A null query result is turned into an empty list.
	 */
	private ArrayList<Vitalwert> queryLetzterVitalwertGewichtInZeitraum(ArrayList<Bewohner> pBewohnerList, DanDate pBis) throws Exception {
		DatabaseFormatter lFormatter = iDanConnection.getDatabaseFormatter();
		QueryDefinition lQueryVitalwert = new QueryDefinition(Vitalwert.class);
		String lWhere = new StringBuilder()
				.append(lFormatter.formatWhereBoolean("VITA_STORNIERT_KZ", Boolean.FALSE))
				.append(" AND ")
				.append("VITA_GEWICHT")
				.append(" IS NOT NULL ")
				.append(" AND ")
				.append("VITA_DATUM")
				.append(" <= ")
				.append(lFormatter.formatTimestamp(pBis))
				.toString();
		lQueryVitalwert.setWhereClause(lWhere);
		lQueryVitalwert.setOrderByClause(" ORDER BY VITA_DATUM DESC ");
		ArrayList<Vitalwert> lList = lQueryVitalwert.executeQuery("VITA_PERSCLIENT_ID", pBewohnerList);
		if (lList == null) {
			return new ArrayList<Vitalwert>();
		}
		
		return lList;
	}
	/**
	 * Loads non-cancelled fluid balance entries with an intake value up to pBis, newest first. A
	 * null query result becomes an empty list.
	 */
	private ArrayList<TrinkplanBilanzierung> queryTrinkplanBilanzierungLetzteAufnahme(ArrayList<Bewohner> pBewohnerList, DanDate pBis) throws Exception {
		DatabaseFormatter lFormatter = iDanConnection.getDatabaseFormatter();
		QueryDefinition lTrinkplan = new QueryDefinition(TrinkplanBilanzierung.class);
		String lWhere = new StringBuilder()
				.append("TRBI_DATUM")
				.append(" <= ")
				.append(lFormatter.formatTimestamp(pBis))
				.append(" AND ")
				.append(BusinessObjectUtil.getFormat().formatWhereBoolean("TRBI_STORNIERT_KZ", Boolean.FALSE))
				.append(" AND ")
				.append("TRBI_EINFUHR")
				.append(" IS NOT NULL ")
				.toString();
		lTrinkplan.setWhereClause(lWhere);
		lTrinkplan.setOrderByClause(" ORDER BY TRBI_DATUM DESC ");
		ArrayList<TrinkplanBilanzierung> lList = lTrinkplan.executeQuery("TRBI_PERSCLIENT_ID", pBewohnerList);
		if (lList == null) {
			return new ArrayList<TrinkplanBilanzierung>();
		}
		
		return lList;
	}
	
	/**
	 * The SQL condition compares only dates and keeps measures whose validity range touches pVon
	 * to pBis. The loop below then repeats the check with the measures' times and drops measures
	 * that have a Dauertermin.
	 */
	private ArrayList<Massnahme> queryErnaehrungsProtokollMassnahmen(ArrayList<Bewohner> pBewohnerListe, DanDate pVon, DanDate pBis) throws Exception {
		QueryDefinition massQuery = new QueryDefinition(Massnahme.class);
		DatabaseFormatter lFormat = iDanConnection.getDatabaseFormatter();
		String lWhere =
				new StringBuilder()
				.append(lFormat.formatWhereLong("MASS_MASSNAHM_ART", MassnahmeArt.T_ERNAEHRUNG))
				.append(" AND ")
				.append(lFormat.formatWhereBoolean("MASS_ERNAE_PROT_KZ", Boolean.TRUE) )
				.append(" AND ") 
				.append("MASS_GUELTIG_VON")
				.append(" <= ")
				.append(lFormat.formatDate(pBis))
				.append(" AND ")
				.append("MASS_GUELTIG_BIS")
				.append(" >= ")
				.append(lFormat.formatDate(pVon))
				.toString();
		massQuery.setWhereClause(lWhere);
		massQuery.setOrderByClause(" ORDER BY MASS_GUELTIG_VON DESC ");
		ArrayList<Massnahme> lQueryResult = massQuery.executeQuery(iDanConnection, "MASS_PERSCLIENT_ID", pBewohnerListe);
		ArrayList<Massnahme> lFilteredResult = new ArrayList<>(); 
	
		// Measures are kept only if they overlap the given period from pVon to pBis.
		for ( Massnahme lMassnahme : lQueryResult ) {
			if ( ZeitPeriode.hatUeberschneidung(
					pVon, 
					pBis,
					lMassnahme.getGueltigVonMitZeit(),
					lMassnahme.getGueltigBisMitZeit()
					)  ) {
				
				// existsDauerTermin runs once per remaining measure, so this filter costs one
				// check per measure.
				if ( !MassnahmenTermin.existsDauerTermin( lMassnahme, iDanConnection )   ) {
					lFilteredResult.add( lMassnahme );
				}		
			} 
		}
		
		return lFilteredResult;
	}

	/**
	 * Loads the completed, non-cancelled executions of the given measures up to pBis. It asks only
	 * for the completion time and the client id, ordered by completion time, so the getter can
	 * take the first entry per resident.
	 */
	private ArrayList<MassnahmenDurchfuehrung> queryDurchfuehrungenLetzteForMassnahmenList(ArrayList<Massnahme> pMassnahmeList, DanDate pBis) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(MassnahmenDurchfuehrung.class);
		DatabaseFormatter lFormat = iDanConnection.getDatabaseFormatter();
		String lWhere = new StringBuilder()
				.append(lFormat.formatWhereLong("MSDU_STATUS", DurchfuehrungsStatus.ERLEDIGT))
				.append(" AND ")
				.append(lFormat.formatWhereBoolean("MSDU_STORNIERT_KZ", Boolean.FALSE))
				.append(" AND ")
				.append(lFormat.formatWhereInLong("MSDU_MASS_ID", pMassnahmeList))
				.append(" AND ")
				.append("MSDU_ERLEDIGT_UM")
				.append(" <= ")
				.append(lFormat.formatTimestamp(pBis))
				.toString();
		lQuery.setWhereClause(lWhere);
		lQuery.addOrderByField(new BusinessObjectFieldsDefinition("MSDU_ERLEDIGT_UM", false));
		lQuery.addWantedColumn("MSDU_ERLEDIGT_UM");
		lQuery.addWantedColumn("MSDU_PERSCLIENT_ID");
		ArrayList lList = lQuery.executeQuery();
		if (lList == null) {
			return new ArrayList<MassnahmenDurchfuehrung>();
		}
		
		return lList;
	}


	
	/**
	 * Loads non-cancelled pain assessments whose timestamp is at or before the date of pBis,
	 * ordered by SCHM_STAND descending so the newest stand comes first.
	 */
	private ArrayList<Schmerzeinschaetzung> querySchmerzeinschaetzungenForBewohner(ArrayList<Bewohner> pBewohnerList, DanDate pBis)  throws Exception {
		QueryDefinition lQuery = new QueryDefinition(Schmerzeinschaetzung.class);
		DatabaseFormatter lFormat = iDanConnection.getDatabaseFormatter();
		String lWhere = new StringBuilder()
				.append(lFormat.formatWhereBoolean("SCHM_STORNIERT_KZ", Boolean.FALSE))
				.append(" AND ")
				.append("SCHM_TIMESTAMP")
				.append(" <= ")
				.append(lFormat.formatDate(pBis))
				.toString();
		lQuery.setWhereClause(lWhere);
		lQuery.setOrderByClause(" ORDER BY SCHM_STAND DESC ");
		ArrayList lList = lQuery.executeQuery("SCHM_PERSCLIENT_ID", pBewohnerList);
		if (lList == null) {
			return new ArrayList<Schmerzeinschaetzung>();
		}
		return lList;
	}

	/**
	 * Loads narcotic physician orders that are not cancelled, have no AEVO_ABS_DATUM and whose
	 * AEVO_VER_DATUM is at or before pBis.
	 */
	private ArrayList<AerztlicheVerordnung> queryGueltigeBTM(ArrayList<Bewohner> pBewohnerList, DanDate pBis) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(AerztlicheVerordnung.class);
		DatabaseFormatter lFormat = iDanConnection.getDatabaseFormatter();
		lQuery.setWhereClause(
				new StringBuilder()
				.append(lFormat.formatWhereBoolean("AEVO_STORNIERT_KZ", Boolean.FALSE))
				.append(" AND ")
				.append("AEVO_ABS_DATUM")
				.append(" IS NULL ")
				.append(" AND ")
				.append(lFormat.formatWhereBoolean("AEVO_BETAEUBMIT_KZ", Boolean.TRUE))
				.append(" AND ")
				.append("AEVO_VER_DATUM")
				.append(" <= ")
				.append(lFormat.formatDate(pBis))
				.toString());
		
		ArrayList lList = lQuery.executeQuery("AEVO_PERSCLIENT_ID", pBewohnerList);
		if (lList == null) {
			return new ArrayList<AerztlicheVerordnung>();
		}
		return lList;
	}

	/**
	 * Loads every non-cancelled restraint entry of the given residents without any date filter.
	 */
	private ArrayList<BewohnerFreiheitsentzug> queryBewohnerFreiheitsentzugListe(ArrayList<Bewohner> pBewohnerList) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(BewohnerFreiheitsentzug.class);
		String lWhere = iDanConnection.getDatabaseFormatter().formatWhereBoolean("CLFE_STORNIERT_KZ", Boolean.FALSE);
		lQuery.setWhereClause(lWhere);
		ArrayList lList = lQuery.executeQuery("CLFE_PERSCLIENT_ID", pBewohnerList);
		if (lList == null) {
			return new ArrayList<BewohnerFreiheitsentzug>();
		}
		return lList;
	}
		
	
	
	

	/**
	 * Splits the list into tokens of at most pMax elements, skipping duplicates.
	 * 
	 * @param pListe
	 *            ArrayList<E>
	 * @param pMax
	 *            max. Anzahl der Elemente in einem Token.
	 * @return ArrayList<ArrayList<E>> Token
	 */
	protected static <E> ArrayList<ArrayList<E>> makeTokens(ArrayList<E> pListe, int pMax) {
		// For example, [A,B,A,C,D] with pMax 2 gives [[A,B],[C,D]]. A and B fill the first packet,
		// the second A is skipped as a repeat, and C and D fill the second packet. A null or empty
		// list gives an empty result.
		if (pListe != null && !pListe.isEmpty()) {
			ArrayList<ArrayList<E>> gesamtListe = new ArrayList<ArrayList<E>>();
			// One set spans the whole list, so an element seen in an earlier packet is skipped in
			// later ones too. Equality follows equals and hashCode of E.
			HashSet lAddedObjectsSet = new HashSet();
			// The counter starts at 1, so it always runs one ahead of the packet size. A packet is
			// closed when the counter exceeds pMax, that is, when it holds exactly pMax elements.
			int anzahlElemente = 1;
			ArrayList<E> token = new ArrayList<E>();
			for (int i = 0; i < pListe.size(); i++) {
				E lValue = pListe.get(i);
				if (!lAddedObjectsSet.contains(lValue)) {
					token.add(lValue);
					lAddedObjectsSet.add(lValue);
					anzahlElemente++;
					if (anzahlElemente > pMax) {
						gesamtListe.add(token);
						token = new ArrayList<E>();
						anzahlElemente = 1;
					}
				}
			}
			// The last packet is added only if it holds at least one element. For example, 70
			// residents with pMax 35 give exactly two packets and no empty third one.
			if (anzahlElemente > 1) {
				gesamtListe.add(token);
			}
			return gesamtListe;
		} else {
			return new ArrayList<ArrayList<E>>(0);
		}
	}

}
