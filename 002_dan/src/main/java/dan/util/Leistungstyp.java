/*
 * Maps short database codes to localized display labels and to one shared instance per service
 * type. The instances are built once during static initialisation. createLeistungstyp resolves a
 * code or a label to one of them, and the createTyp methods hand out those same constants. Static
 * builders assemble fresh lists of the constants for groups, and the is… predicates test
 * membership with equals of the superclass. Two runtime options change the set: CustomID95354
 * chooses the Ausbildungsumlage label at load time, and CustomID5182 decides whether
 * Pflegewohngeld exists.
 */
package dan.util;

import dan.controlling.systemproperties.customids.CustomID5182;
import dan.controlling.systemproperties.customids.CustomID95354;
import dan.project.behindertenhilfe.DanBehindertenhilfe;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Leistungstyp extends UtilStringTypAdapter
{
	/**
	 * Loaded once when the class initialises, and every DISPLAY field below reads from it. It must
	 * stay declared above them, because static fields initialise in textual order. A missing
	 * bundle or key throws MissingResourceException, and the class then fails to load.
	 */
	private static final ResourceBundle resources = ResourceBundle.getBundle("dan.resources.leistungstypen");

	// Datenbankwerte
	private static final String DATABASE_PFLEGELEISTUNG = "PFL";
	/**
	 * These are the codes stored in the database. createLeistungstyp compares them with equals,
	 * which is case-sensitive and does no trimming, so "u" or " U" fall through to the unknown
	 * type.
	 */
	private static final String DATABASE_AUSBILDUNGSUMLAGE = "AUS";

	/**
	 * "U+V", "U" and "V" are separate codes, and because matching is exact, "U+V" never reaches
	 * the "U" branch.
	 */
	private static final String DATABASE_UNTERKUNFT_UND_VERPFLEGUNG = "U+V";
	private static final String DATABASE_UNTERKUNFT = "U";
	private static final String DATABASE_VERPFLEGUNG = "V";

	private static final String DATABASE_INVESTITION = "INV";

	public static final String DATABASE_EIGENANTEIL_SOZIALHILFE = "EIG";
	private static final String DATABASE_EIGENANTEIL_SOZIALHILFE_RED = "EIR";
	private static final String DATABASE_EIGENANTEIL_KURZZEIT = "EIK";

	public static final String DATABASE_PFLEGEPAUSCHALE = "PP";
	public static final String DATABASE_PFLEGEPAUSCHALE_FIXED = "PPX";
	public static final String DATABASE_PFLEGEPAUSCHALE_KURZZEIT = "PPK";

	public static final String DATABASE_INKONTINENZPAUSCHALE = "INK";

	private static final String DATABASE_VERWAHRGELD = "VWG";
	public static final String DATABASE_VERWAHRGELD_AUSGLEICH = "VWA";
	private static final String DATABASE_TASCHENGELD = "TAG";

	private static final String DATABASE_ZUSATZLEISTUNG_PFLEGE = "ZP";
	private static final String DATABASE_ZUSATZLEISTUNG_UNTERKUNFT_UND_VERPFLEGUNG = "ZUV";
	private static final String DATABASE_ZUSATZLEISTUNG_ABLEBEN = "ZAB";
	private static final String DATABASE_ZUSATZLEISTUNG_AUSZUG = "ZAU";

	private static final String DATABASE_BETREUUNGSLEISTUNG_45B_SGB_XI = "45B";
	private static final String DATABASE_PFLEGEWOHNGELD = "PWG";

	private static final String DATABASE_DURCHLAUFENDE_POSTEN = "DPO";

	private static final String DATABASE_TRANSPORT = "T";

	private static final String DATABASE_43B_SGB_XI = "43B";

	public static final String DATABASE_INKONTINENZMITTEL_MEHRKOSTEN = "IMM";

	public static final String DATABASE_FACHLEISTUNGSSTUNDE = "FLS";

	public static final String DATABASE_132G_SGB_V = "132";

	private static final String DATABASE_84_ABS9_SGB_XI = "84";

	// Anzeigewerte
	private static final String DISPLAY_PFLEGELEISTUNG = resources.getString("comboboxentry.pflegeleistung");
	/**
	 * The label is chosen once, during class initialisation, from one of two resource keys
	 * depending on CustomID95354.isAktive(). Switching that option later changes neither the label
	 * shown nor the text createLeistungstyp accepts for this type.
	 */
	private static final String DISPLAY_AUSBILDUNGSUMLAGE = CustomID95354.isAktive() ? resources.getString("comboboxentry.ausbildungsumlage.id95354") : resources.getString("comboboxentry.ausbildungsumlage");

	private static final String DISPLAY_UNTERKUNFT_UND_VERPFLEGUNG = resources.getString("comboboxentry.unterkunftUndVerpflegung");
	private static final String DISPLAY_UNTERKUNFT = resources.getString("comboboxentry.unterkunft");
	private static final String DISPLAY_VERPFLEGUNG = resources.getString("comboboxentry.verpflegung");

	private static final String DISPLAY_INVESTITION = resources.getString("comboboxentry.investition");

	private static final String DISPLAY_EIGENANTEIL_SOZIALHILFE = resources.getString("comboboxentry.eigenanteilSozialhilfe");
	private static final String DISPLAY_EIGENANTEIL_SOZIALHILFE_RED = resources.getString("comboboxentry.eigenanteilSozialhilfeRed");
	private static final String DISPLAY_EIGENANTEIL_KURZZEIT = resources.getString("comboboxentry.eigenanteilKurzzeit");

	private static final String DISPLAY_PFLEGEPAUSCHALE = resources.getString("comboboxentry.pflegepauschale");
	private static final String DISPLAY_PFLEGEPAUSCHALE_FIXED = resources.getString("comboboxentry.pflegepauschaleFixed");
	private static final String DISPLAY_PFLEGEPAUSCHALE_KURZZEIT = resources.getString("comboboxentry.pflegepauschaleKurzzeit");

	private static final String DISPLAY_INKONTINENZPAUSCHALE = resources.getString("comboboxentry.inkontinenzpauschale");

	private static final String DISPLAY_VERWAHRGELD = resources.getString("comboboxentry.verwahrgeld");
	private static final String DISPLAY_VERWAHRGELD_AUSGLEICH = resources.getString("comboboxentry.verwahrgeldAusgleich");
	private static final String DISPLAY_TASCHENGELD = resources.getString("comboboxentry.taschengeld");

	private static final String DISPLAY_ZUSATZLEISTUNG_PFLEGE = resources.getString("comboboxentry.zusatzleistungPflege");
	private static final String DISPLAY_ZUSATZLEISTUNG_UNTERKUNFT_UND_VERPFLEGUNG = resources.getString("comboboxentry.zusatzleistungUnterkunftUndVerpflegung");
	private static final String DISPLAY_ZUSATZLEISTUNG_ABLEBEN = resources.getString("comboboxentry.zusatzleistungAbleben");
	private static final String DISPLAY_ZUSATZLEISTUNG_AUSZUG = resources.getString("comboboxentry.zusatzleistungAuszug");

	private static final String DISPLAY_BETREUUNGSLEISTUNG_45B_SGB_XI = resources.getString("comboboxentry.betreuungsleistung45b");
	private static final String DISPLAY_PFLEGEWOHNGELD = resources.getString("comboboxentry.pflegewohngeld");

	private static final String DISPLAY_DURCHLAUFENDE_POSTEN = resources.getString("comboboxentry.durchlaufende.posten");

	private static final String DISPLAY_TRANSPORT = resources.getString("comboboxentry.transport");

	private static final String DISPLAY_43B_SGB_XI = resources.getString("comboboxentry.43b");

	private static final String DISPLAY_INKONTINENZMITTEL_MEHRKOSTEN = resources.getString("comboboxentry.inkontinenzmittelMehrkosten");

	private static final String DISPLAY_FACHLEISTUNGSSTUNDE = resources.getString("comboboxentry.fachleistungsstunde");

	private static final String DISPLAY_132G_SGB_V = resources.getString("comboboxentry.132g.sgbv");

	/**
	 * Label of the unknown type built by createLeistungstyp and createTypPflegewohngeld. It is
	 * only used at call time, after initialisation has finished.
	 */
	private static final String DISPLAY_UNBEKANNT = resources.getString("comboboxentry.unbekannt");

	private static final String DISPLAY_84_ABS9_SGB_XI = resources.getString("comboboxentry.84.Abs.9.SGBXI");

	// Typen
	private static final Leistungstyp PFLEGELEISTUNG = new Leistungstyp(DATABASE_PFLEGELEISTUNG, DISPLAY_PFLEGELEISTUNG, Long.valueOf(1));
	/**
	 * The shared instances must come after the DISPLAY fields; declared above them, they would
	 * receive null labels. The third argument is the value returned by
	 * getSortierNrKostenaufteilung, and types built with two arguments get null. The values are
	 * Pflegeleistung 1, Ausbildungsumlage 2, Unterkunft 3, Verpflegung 4, U+V 5, Investition 6,
	 * Transport 7, 43b 8, Fachleistungsstunde 9 and 84 Abs. 9 10.
	 */
	private static final Leistungstyp AUSBILDUNGSUMLAGE = new Leistungstyp(DATABASE_AUSBILDUNGSUMLAGE, DISPLAY_AUSBILDUNGSUMLAGE, Long.valueOf(2));

	private static final Leistungstyp UNTERKUNFT_UND_VERPFLEGUNG = new Leistungstyp(DATABASE_UNTERKUNFT_UND_VERPFLEGUNG, DISPLAY_UNTERKUNFT_UND_VERPFLEGUNG, Long.valueOf(5));
	private static final Leistungstyp UNTERKUNFT = new Leistungstyp(DATABASE_UNTERKUNFT, DISPLAY_UNTERKUNFT, Long.valueOf(3));
	private static final Leistungstyp VERPFLEGUNG = new Leistungstyp(DATABASE_VERPFLEGUNG, DISPLAY_VERPFLEGUNG, Long.valueOf(4));

	private static final Leistungstyp INVESTITION = new Leistungstyp(DATABASE_INVESTITION, DISPLAY_INVESTITION, Long.valueOf(6));

	private static final Leistungstyp EIGENANTEIL_SOZIALHILFE = new Leistungstyp(DATABASE_EIGENANTEIL_SOZIALHILFE, DISPLAY_EIGENANTEIL_SOZIALHILFE);
	private static final Leistungstyp EIGENANTEIL_SOZIALHILFE_RED = new Leistungstyp(DATABASE_EIGENANTEIL_SOZIALHILFE_RED, DISPLAY_EIGENANTEIL_SOZIALHILFE_RED);
	private static final Leistungstyp EIGENANTEIL_KURZZEIT = new Leistungstyp(DATABASE_EIGENANTEIL_KURZZEIT, DISPLAY_EIGENANTEIL_KURZZEIT);

	/**
	 * All three Pflegepauschale variants share number 1 with Pflegeleistung, so sorting on that
	 * number alone does not separate them.
	 */
	private static final Leistungstyp PFLEGEPAUSCHALE = new Leistungstyp(DATABASE_PFLEGEPAUSCHALE, DISPLAY_PFLEGEPAUSCHALE, Long.valueOf(1));
	private static final Leistungstyp PFLEGEPAUSCHALE_FIXED = new Leistungstyp(DATABASE_PFLEGEPAUSCHALE_FIXED, DISPLAY_PFLEGEPAUSCHALE_FIXED, Long.valueOf(1));
	private static final Leistungstyp PFLEGEPAUSCHALE_KURZZEIT = new Leistungstyp(DATABASE_PFLEGEPAUSCHALE_KURZZEIT, DISPLAY_PFLEGEPAUSCHALE_KURZZEIT, Long.valueOf(1));

	private static final Leistungstyp INKONTINENZPAUSCHALE = new Leistungstyp(DATABASE_INKONTINENZPAUSCHALE, DISPLAY_INKONTINENZPAUSCHALE);

	private static final Leistungstyp VERWAHRGELD = new Leistungstyp(DATABASE_VERWAHRGELD, DISPLAY_VERWAHRGELD);
	private static final Leistungstyp VERWAHRGELD_AUSGLEICH = new Leistungstyp(DATABASE_VERWAHRGELD_AUSGLEICH, DISPLAY_VERWAHRGELD_AUSGLEICH);
	private static final Leistungstyp TASCHENGELD = new Leistungstyp(DATABASE_TASCHENGELD, DISPLAY_TASCHENGELD);

	private static final Leistungstyp ZUSATZLEISTUNG_PFLEGE = new Leistungstyp(DATABASE_ZUSATZLEISTUNG_PFLEGE, DISPLAY_ZUSATZLEISTUNG_PFLEGE);
	private static final Leistungstyp ZUSATZLEISTUNG_UNTERKUNFT_UND_VERPFLEGUNG = new Leistungstyp(DATABASE_ZUSATZLEISTUNG_UNTERKUNFT_UND_VERPFLEGUNG, DISPLAY_ZUSATZLEISTUNG_UNTERKUNFT_UND_VERPFLEGUNG);
	private static final Leistungstyp ZUSATZLEISTUNG_ABLEBEN = new Leistungstyp(DATABASE_ZUSATZLEISTUNG_ABLEBEN, DISPLAY_ZUSATZLEISTUNG_ABLEBEN);
	private static final Leistungstyp ZUSATZLEISTUNG_AUSZUG = new Leistungstyp(DATABASE_ZUSATZLEISTUNG_AUSZUG, DISPLAY_ZUSATZLEISTUNG_AUSZUG);

	private static final Leistungstyp BETREUUNGSLEISTUNG_45B_SGB_XI = new Leistungstyp(DATABASE_BETREUUNGSLEISTUNG_45B_SGB_XI, DISPLAY_BETREUUNGSLEISTUNG_45B_SGB_XI);
	/**
	 * Null unless CustomID5182 is active when the class loads. For that reason createLeistungstyp
	 * and createTypPflegewohngeld check the option again instead of relying on this field.
	 */
	private static final Leistungstyp PFLEGEWOHNGELD = CustomID5182.isAktive() ? new Leistungstyp(DATABASE_PFLEGEWOHNGELD, DISPLAY_PFLEGEWOHNGELD) : null;

	private static final Leistungstyp DURCHLAUFENDE_POSTEN = new Leistungstyp(DATABASE_DURCHLAUFENDE_POSTEN, DISPLAY_DURCHLAUFENDE_POSTEN);

	private static final Leistungstyp TRANSPORT = new Leistungstyp(DATABASE_TRANSPORT, DISPLAY_TRANSPORT, Long.valueOf(7));

	private static final Leistungstyp P43B_SGB_XI = new Leistungstyp(DATABASE_43B_SGB_XI, DISPLAY_43B_SGB_XI, Long.valueOf(8));

	private static final Leistungstyp INKONTINENZMITTEL_MEHRKOSTEN = new Leistungstyp(DATABASE_INKONTINENZMITTEL_MEHRKOSTEN, DISPLAY_INKONTINENZMITTEL_MEHRKOSTEN);

	private static final Leistungstyp FACHLEISTUNGSSTUNDE = new Leistungstyp(DATABASE_FACHLEISTUNGSSTUNDE, DISPLAY_FACHLEISTUNGSSTUNDE, Long.valueOf(9));

	private static final Leistungstyp B132G_SGB_V = new Leistungstyp(DATABASE_132G_SGB_V, DISPLAY_132G_SGB_V);

	/**
	 * The only public type constant; every other type is reached through its createTyp method.
	 */
	public static final Leistungstyp P84_ABS9_SGB_XI = new Leistungstyp(DATABASE_84_ABS9_SGB_XI, DISPLAY_84_ABS9_SGB_XI, Long.valueOf(10));

	// Eigenschaften
	private final Long iSortierNrKostenaufteilung;


	/**
	 * Passes Leistungstyp.class, the code and the label to the superclass. Because it is
	 * protected, it can be called only from this package and from subclasses.
	 */
	protected Leistungstyp(String databaseTag, String displayText, Long pSortierNrKostenaufteilung)
	{
		super(Leistungstyp.class, databaseTag, displayText);
		iSortierNrKostenaufteilung = pSortierNrKostenaufteilung;
	}


	/**
	 * Leaves the sort number null, so getSortierNrKostenaufteilung returns null for such types.
	 */
	protected Leistungstyp(String databaseTag, String displayText)
	{
		this(databaseTag, displayText, null);
	}


	/**
	 * Accepts either a database code or a display label and tests the types in the order below;
	 * the first branch that matches wins. For example, "U+V" matches the third branch and returns
	 * the shared UNTERKUNFT_UND_VERPFLEGUNG, while "U" only matches the fourth. A null or
	 * unmatched string yields a new unknown instance with code "", which is a fresh object on
	 * every call rather than a shared constant.
	 */
	public static Leistungstyp createLeistungstyp(String leistungstyp)
	{
		if (leistungstyp == null)
		{
			return new Leistungstyp("", DISPLAY_UNBEKANNT);
		}

		// Each branch accepts the code or the label, so text shown to the user and the stored code
		// both resolve to the same shared constant.
		if (leistungstyp.equals(DATABASE_PFLEGELEISTUNG) || leistungstyp.equals(DISPLAY_PFLEGELEISTUNG))
		{
			return Leistungstyp.createTypPflegeleistung();
		}

		// Only the label chosen at class load matches here; the label belonging to the other
		// CustomID95354 setting is not recognised.
		if (leistungstyp.equals(DATABASE_AUSBILDUNGSUMLAGE) || leistungstyp.equals(DISPLAY_AUSBILDUNGSUMLAGE))
		{
			return Leistungstyp.createTypAusbildungsumlage();
		}

		if (leistungstyp.equals(DATABASE_UNTERKUNFT_UND_VERPFLEGUNG) || leistungstyp.equals(DISPLAY_UNTERKUNFT_UND_VERPFLEGUNG))
		{
			return Leistungstyp.createTypUnterkunftUndVerpflegung();
		}

		if (leistungstyp.equals(DATABASE_UNTERKUNFT) || leistungstyp.equals(DISPLAY_UNTERKUNFT))
		{
			return Leistungstyp.createTypUnterkunft();
		}

		if (leistungstyp.equals(DATABASE_VERPFLEGUNG) || leistungstyp.equals(DISPLAY_VERPFLEGUNG))
		{
			return Leistungstyp.createTypVerpflegung();
		}

		if (leistungstyp.equals(DATABASE_INVESTITION) || leistungstyp.equals(DISPLAY_INVESTITION))
		{
			return Leistungstyp.createTypInvestition();
		}

		if (leistungstyp.equals(DATABASE_EIGENANTEIL_SOZIALHILFE) || leistungstyp.equals(DISPLAY_EIGENANTEIL_SOZIALHILFE))
		{
			return Leistungstyp.createTypEigenanteilSozialhilfe();
		}

		if (leistungstyp.equals(DATABASE_EIGENANTEIL_SOZIALHILFE_RED) || leistungstyp.equals(DISPLAY_EIGENANTEIL_SOZIALHILFE_RED))
		{
			return Leistungstyp.createTypEigenanteilSozialhilfeReduziert();
		}

		if (leistungstyp.equals(DATABASE_EIGENANTEIL_KURZZEIT) || leistungstyp.equals(DISPLAY_EIGENANTEIL_KURZZEIT))
		{
			return Leistungstyp.createTypEigenanteilKurzzeit();
		}

		if (leistungstyp.equals(DATABASE_PFLEGEPAUSCHALE) || leistungstyp.equals(DISPLAY_PFLEGEPAUSCHALE))
		{
			return Leistungstyp.createTypPflegepauschale();
		}

		if (leistungstyp.equals(DATABASE_PFLEGEPAUSCHALE_FIXED) || leistungstyp.equals(DISPLAY_PFLEGEPAUSCHALE_FIXED))
		{
			return Leistungstyp.createTypPflegepauschaleFixed();
		}

		if (leistungstyp.equals(DATABASE_PFLEGEPAUSCHALE_KURZZEIT) || leistungstyp.equals(DISPLAY_PFLEGEPAUSCHALE_KURZZEIT))
		{
			return Leistungstyp.createTypPflegepauschaleKurzzeit();
		}

		if (leistungstyp.equals(DATABASE_INKONTINENZPAUSCHALE) || leistungstyp.equals(DISPLAY_INKONTINENZPAUSCHALE))
		{
			return Leistungstyp.createTypInkontinenzpauschale();
		}

		if (leistungstyp.equals(DATABASE_VERWAHRGELD) || leistungstyp.equals(DISPLAY_VERWAHRGELD))
		{
			return Leistungstyp.createTypVerwahrgeld();
		}

		if (leistungstyp.equals(DATABASE_VERWAHRGELD_AUSGLEICH) || leistungstyp.equals(DISPLAY_VERWAHRGELD_AUSGLEICH))
		{
			return Leistungstyp.createTypVerwahrgeldAusgleich();
		}

		if (leistungstyp.equals(DATABASE_TASCHENGELD) || leistungstyp.equals(DISPLAY_TASCHENGELD))
		{
			return Leistungstyp.createTypTaschengeld();
		}

		if (leistungstyp.equals(DATABASE_ZUSATZLEISTUNG_PFLEGE) || leistungstyp.equals(DISPLAY_ZUSATZLEISTUNG_PFLEGE))
		{
			return Leistungstyp.createTypZusatzleistungPflege();
		}

		if (leistungstyp.equals(DATABASE_ZUSATZLEISTUNG_UNTERKUNFT_UND_VERPFLEGUNG) || leistungstyp.equals(DISPLAY_ZUSATZLEISTUNG_UNTERKUNFT_UND_VERPFLEGUNG))
		{
			return Leistungstyp.createTypZusatzleistungUnterkunftUndVerpflegung();
		}

		if (leistungstyp.equals(DATABASE_ZUSATZLEISTUNG_ABLEBEN) || leistungstyp.equals(DISPLAY_ZUSATZLEISTUNG_ABLEBEN))
		{
			return Leistungstyp.createTypZusatzleistungAbleben();
		}

		if (leistungstyp.equals(DATABASE_ZUSATZLEISTUNG_AUSZUG) || leistungstyp.equals(DISPLAY_ZUSATZLEISTUNG_AUSZUG))
		{
			return Leistungstyp.createTypZusatzleistungAuszug();
		}

		if (leistungstyp.equals(DATABASE_BETREUUNGSLEISTUNG_45B_SGB_XI) || leistungstyp.equals(DISPLAY_BETREUUNGSLEISTUNG_45B_SGB_XI))
		{
			return Leistungstyp.createTypBetreuungsleistung45bSGBXI();
		}

		// The option is checked before the strings. While CustomID5182 is off, "PWG" and its label
		// fall through the remaining branches and end as the unknown type.
		if (CustomID5182.isAktive() && (leistungstyp.equals(DATABASE_PFLEGEWOHNGELD) || leistungstyp.equals(DISPLAY_PFLEGEWOHNGELD)))
		{
			return Leistungstyp.createTypPflegewohngeld();
		}

		if (leistungstyp.equals(DATABASE_DURCHLAUFENDE_POSTEN) || leistungstyp.equals(DISPLAY_DURCHLAUFENDE_POSTEN))
		{
			return Leistungstyp.createTypDurchlaufendePosten();
		}

		if (leistungstyp.equals(DATABASE_TRANSPORT) || leistungstyp.equals(DISPLAY_TRANSPORT))
		{
			return Leistungstyp.createTypTransport();
		}

		if (leistungstyp.equals(DATABASE_43B_SGB_XI) || leistungstyp.equals(DISPLAY_43B_SGB_XI))
		{
			return Leistungstyp.createTyp43bSGBXI();
		}

		if (leistungstyp.equals(DATABASE_INKONTINENZMITTEL_MEHRKOSTEN) || leistungstyp.equals(DISPLAY_INKONTINENZMITTEL_MEHRKOSTEN))
		{
			return Leistungstyp.createTypInkontinenzmittelMehrkosten();
		}

		if (leistungstyp.equals(DATABASE_FACHLEISTUNGSSTUNDE) || leistungstyp.equals(DISPLAY_FACHLEISTUNGSSTUNDE))
		{
			return Leistungstyp.createTypFachleistungsstunde();
		}

		if (leistungstyp.equals(DATABASE_132G_SGB_V) || leistungstyp.equals(DISPLAY_132G_SGB_V))
		{
			return Leistungstyp.createTyp132gSGBV();
		}

		if (leistungstyp.equals(DATABASE_84_ABS9_SGB_XI) || leistungstyp.equals(DISPLAY_84_ABS9_SGB_XI))
		{
			return Leistungstyp.createTyp84Abs9SGBXI();
		}

		// Unmatched input is not rejected; the caller receives a type with an empty code and the
		// unknown label.
		return new Leistungstyp("", DISPLAY_UNBEKANNT);
	}


	/**
	 * This and the following createTyp methods return the shared constants rather than new
	 * objects, so repeated calls give the identical instance.
	 */
	public static Leistungstyp createTypPflegeleistung()
	{
		return PFLEGELEISTUNG;
	}


	public static Leistungstyp createTypAusbildungsumlage()
	{
		return AUSBILDUNGSUMLAGE;
	}


	public static Leistungstyp createTypUnterkunftUndVerpflegung()
	{
		return UNTERKUNFT_UND_VERPFLEGUNG;
	}


	public static Leistungstyp createTypUnterkunft()
	{
		return UNTERKUNFT;
	}


	public static Leistungstyp createTypVerpflegung()
	{
		return VERPFLEGUNG;
	}


	public static Leistungstyp createTypInvestition()
	{
		return INVESTITION;
	}


	public static Leistungstyp createTypEigenanteilSozialhilfe()
	{
		return EIGENANTEIL_SOZIALHILFE;
	}


	public static Leistungstyp createTypEigenanteilSozialhilfeReduziert()
	{
		return EIGENANTEIL_SOZIALHILFE_RED;
	}


	public static Leistungstyp createTypEigenanteilKurzzeit()
	{
		return EIGENANTEIL_KURZZEIT;
	}


	public static Leistungstyp createTypPflegepauschale()
	{
		return PFLEGEPAUSCHALE;
	}


	public static Leistungstyp createTypPflegepauschaleFixed()
	{
		return PFLEGEPAUSCHALE_FIXED;
	}


	public static Leistungstyp createTypPflegepauschaleKurzzeit()
	{
		return PFLEGEPAUSCHALE_KURZZEIT;
	}


	public static Leistungstyp createTypInkontinenzpauschale()
	{
		return INKONTINENZPAUSCHALE;
	}


	public static Leistungstyp createTypVerwahrgeld()
	{
		return VERWAHRGELD;
	}


	public static Leistungstyp createTypVerwahrgeldAusgleich()
	{
		return VERWAHRGELD_AUSGLEICH;
	}


	public static Leistungstyp createTypTaschengeld()
	{
		return TASCHENGELD;
	}


	public static Leistungstyp createTypZusatzleistungPflege()
	{
		return ZUSATZLEISTUNG_PFLEGE;
	}


	public static Leistungstyp createTypZusatzleistungUnterkunftUndVerpflegung()
	{
		return ZUSATZLEISTUNG_UNTERKUNFT_UND_VERPFLEGUNG;
	}


	public static Leistungstyp createTypZusatzleistungAbleben()
	{
		return ZUSATZLEISTUNG_ABLEBEN;
	}


	public static Leistungstyp createTypZusatzleistungAuszug()
	{
		return ZUSATZLEISTUNG_AUSZUG;
	}


	public static Leistungstyp createTypBetreuungsleistung45bSGBXI()
	{
		return BETREUUNGSLEISTUNG_45B_SGB_XI;
	}


	/**
	 * Returns the Pflegewohngeld type only while CustomID5182 is active (the shared constant, or a
	 * new instance if the option was switched on after loading); otherwise it builds an unknown type.
	 */
	public static Leistungstyp createTypPflegewohngeld()
	{
		return CustomID5182.isAktive() ? (PFLEGEWOHNGELD != null ? PFLEGEWOHNGELD : new Leistungstyp(DATABASE_PFLEGEWOHNGELD, DISPLAY_PFLEGEWOHNGELD)) : new Leistungstyp("", DISPLAY_UNBEKANNT);
	}


	public static Leistungstyp createTypDurchlaufendePosten()
	{
		return DURCHLAUFENDE_POSTEN;
	}


	public static Leistungstyp createTypTransport()
	{
		return TRANSPORT;
	}


	public static Leistungstyp createTyp43bSGBXI()
	{
		return P43B_SGB_XI;
	}


	public static Leistungstyp createTypInkontinenzmittelMehrkosten()
	{
		return INKONTINENZMITTEL_MEHRKOSTEN;
	}


	public static Leistungstyp createTypFachleistungsstunde()
	{
		return FACHLEISTUNGSSTUNDE;
	}


	public static Leistungstyp createTyp132gSGBV()
	{
		return B132G_SGB_V;
	}


	public static Leistungstyp createTyp84Abs9SGBXI()
	{
		return P84_ABS9_SGB_XI;
	}

	/**
	 * Orders types by display label, not by database code, so a sorted list follows the localized
	 * texts. String.compareTo is case-sensitive and compares UTF-16 code units, and two types with
	 * the same label compare as 0.
	 */
	@Override
	public int compareTo(UtilTyp<String> pUtilTypAdapter)
	{
		return this.getDisplayText().compareTo(pUtilTypAdapter.getDisplayText());
	}


	/**
	 * Starts from a freshly built Heimkosten list, so the removal and additions here do not affect
	 * other callers. The result has nine entries: Pflegeleistung, Ausbildungsumlage, U+V,
	 * Unterkunft, Verpflegung, Transport and Investition, followed by 43b and 84 Abs. 9.
	 */
	public static ArrayList getAbwesenheitLeistungsTyp()
	{

		ArrayList lHeimkostenLeistungstypen = getHeimkostenLeistungstypen();
		// remove uses equals and deletes the first match, which is the last element that
		// getHeimkostenLeistungstypen appended.
		lHeimkostenLeistungstypen.remove(createTypEigenanteilKurzzeit());
		lHeimkostenLeistungstypen.add(createTyp43bSGBXI());
		lHeimkostenLeistungstypen.add(createTyp84Abs9SGBXI());
		return lHeimkostenLeistungstypen;
	}


	/**
	 * Builds a new two-element list on each call, with Ableben first and Auszug second.
	 */
	public static ArrayList getEntlassungLeistungsTyp()
	{

		ArrayList lList = new ArrayList();
		lList.add(Leistungstyp.createTypZusatzleistungAbleben());
		lList.add(Leistungstyp.createTypZusatzleistungAuszug());

		return lList;
	}


	/**
	 * Seven entries in this order: Pflegeleistung, Ausbildungsumlage, the three
	 * Unterkunft/Verpflegung types, Transport and Investition. Several other builders start from
	 * this list and append to it, so changing its contents or order shifts theirs too.
	 */
	public static ArrayList getHeimkostenLeistungstypenOhneEigenanteil()
	{
		ArrayList lList = new ArrayList();
		lList.add(Leistungstyp.createTypPflegeleistung());
		lList.add(Leistungstyp.createTypAusbildungsumlage());
		lList.addAll(getUnterkunftUndVerpflegungLeistungstypen());
		lList.add(Leistungstyp.createTypTransport());
		lList.add(Leistungstyp.createTypInvestition());
		return lList;
	}


	/**
	 * Private helper shared by the Heimkosten lists and isUnterkunftUndVerpflegungLeistungstyp, in
	 * the order U+V, Unterkunft, Verpflegung.
	 */
	private static ArrayList<Leistungstyp> getUnterkunftUndVerpflegungLeistungstypen()
	{
		ArrayList lList = new ArrayList();
		lList.add(Leistungstyp.createTypUnterkunftUndVerpflegung());
		lList.add(Leistungstyp.createTypUnterkunft());
		lList.add(Leistungstyp.createTypVerpflegung());
		return lList;
	}


	/**
	 * @return Liste mit folgenden Elementen: 1.PFLEGELEISTUNG 2.AUSBILDUNGSUMLAGE 3.UNTERKUNFT_UND_VERPFLEGUNG 4.UNTERKUNFT 5.VERPFLEGUNG 6.TRANSPORT 7.INVESTITION 8.EIGENANTEIL_KURZZEIT
	 */
	public static ArrayList getHeimkostenLeistungstypen()
	{
		// Appending is possible because the base list is built anew on each call; this brings the
		// count from seven to eight.
		ArrayList lList = getHeimkostenLeistungstypenOhneEigenanteil();
		lList.add(Leistungstyp.createTypEigenanteilKurzzeit());
		return lList;
	}


	/**
	 * Builds the eight-entry list on every call and searches it with equals; null short-circuits
	 * to false. For example, Eigenanteil Kurzzeit returns true here but false from
	 * isHeimkostenLeistungstypOhneEigenanteil.
	 */
	public static boolean isHeimkostenLeistungstyp(Leistungstyp leistungstyp)
	{
		if (leistungstyp == null)
		{
			return false;
		}

		return getHeimkostenLeistungstypen().contains(leistungstyp);
	}


	/**
	 * Only U+V, Unterkunft and Verpflegung count, and null gives false.
	 */
	public static boolean isUnterkunftUndVerpflegungLeistungstyp(Leistungstyp leistungstyp)
	{
		if (leistungstyp == null)
		{
			return false;
		}

		return getUnterkunftUndVerpflegungLeistungstypen().contains(leistungstyp);
	}


	/**
	 * Works like isHeimkostenLeistungstyp over the seven entries without Eigenanteil Kurzzeit.
	 */
	public static boolean isHeimkostenLeistungstypOhneEigenanteil(Leistungstyp leistungstyp)
	{
		if (leistungstyp == null)
		{
			return false;
		}

		return getHeimkostenLeistungstypenOhneEigenanteil().contains(leistungstyp);
	}


	/**
	 * Returns a new array on each call, in the fixed order Pflegepauschale, fixed, Kurzzeit.
	 * Writing into it does not change what later calls return.
	 */
	public static Leistungstyp[] getPflegepauchalen()
	{
		return new Leistungstyp[] {PFLEGEPAUSCHALE, PFLEGEPAUSCHALE_FIXED, PFLEGEPAUSCHALE_KURZZEIT};
	}


	/**
	 * Erzeugt eine Liste mit den Leistungstypen der Pflegepauschalen und Pflegeleistungen.
	 *
	 * @return Liste der Pflegeleistungen
	 */
	public static ArrayList<Leistungstyp> getPflegepauchalenFuerAutomatischesMax()
	{
		// Copies the array into a mutable ArrayList so callers such as getDTALeistungstypenSGBXI
		// can append to it. Pflegeleistung ends up fourth, after the three pauschalen.
		ArrayList<Leistungstyp> lList	= Stream.of(getPflegepauchalen()).collect(Collectors.toCollection(ArrayList::new));

		lList.add(PFLEGELEISTUNG);

		return lList;
	}


	/**
	 * Scans the three pauschalen linearly with equals; null returns false before the loop starts.
	 */
	public static boolean isPflegepauschale(Leistungstyp leistungstyp)
	{
		if (leistungstyp == null)
		{
			return false;
		}

		Leistungstyp[] pflegepauschalen = getPflegepauchalen();

		for (int i = 0; i < pflegepauschalen.length; i++)
		{
			if (pflegepauschalen[i].equals(leistungstyp))
			{
				return true;
			}
		}

		return false;
	}


	public static boolean isEigenanteilSozialhilfe(Leistungstyp leistungstyp)
	{
		if (leistungstyp == null)
		{
			return false;
		}

		// Both the normal and the reduced Eigenanteil Sozialhilfe count; Eigenanteil Kurzzeit does
		// not.
		return EIGENANTEIL_SOZIALHILFE.equals(leistungstyp) || EIGENANTEIL_SOZIALHILFE_RED.equals(leistungstyp);
	}


	/**
	 * Contains only Verwahrgeld and Taschengeld; Verwahrgeld-Ausgleich is not included, although
	 * isNichtPeriodenfremderTyp does accept it.
	 */
	public static ArrayList<Leistungstyp> getVerwahrgeldLeistungstypen()
	{
		ArrayList<Leistungstyp> liste = new ArrayList<>(2);
		liste.add(VERWAHRGELD);
		liste.add(TASCHENGELD);
		return liste;
	}


	/**
	 * Unlike the other predicates, null yields true here. Otherwise the result is membership in
	 * the full Tagespflege list, whose contents depend on the licence check made during this call.
	 */
	public static boolean isTagespflegeKostenaufteilung(Leistungstyp leistungstyp)
	{
		if (leistungstyp == null)
		{
			return true;
		}

		return getTagespflegeLeistungstypenAll().contains(leistungstyp);
	}


	/**
	 * Erzeugt eine Tagespflegeleistungstyp-Liste
	 *
	 * @return erzeugte Liste
	 */
	public static ArrayList<Leistungstyp> getTagespflegeLeistungstypenAll()
	{
		// Extends the mask list with four more types, giving 14 entries with a valid licence and
		// 13 without.
		ArrayList lList = getTagespflegeLeistungstypenMaske();
		lList.add(createTypZusatzleistungPflege());
		lList.add(createTypZusatzleistungUnterkunftUndVerpflegung());
		lList.add(createTypVerwahrgeld());
		lList.add(createTypInkontinenzpauschale());
		return lList;
	}


	/**
	 * Erzeugt eine Tagespflegeleistungstyp-Liste
	 *
	 * @return erzeugte Liste
	 */
	public static ArrayList<Leistungstyp> getTagespflegeLeistungstypenMaske()
	{
		// The seven base entries plus 43b and 84 Abs. 9 give nine. Fachleistungsstunde is appended
		// as the tenth only when DanBehindertenhilfe.isLicencePflegeValid() is true at this call,
		// so the result can differ between calls.
		ArrayList lList = getHeimkostenLeistungstypenOhneEigenanteil();
		lList.add(createTyp43bSGBXI());
		lList.add(createTyp84Abs9SGBXI());

		if (DanBehindertenhilfe.isLicencePflegeValid())
		{
			lList.add(createTypFachleistungsstunde());
		}

		return lList;
	}


	/**
	 * Erzeugt eine Liste mit den in der Leistungsart SGB XI verwendeten Typen
	 *
	 * @return erzeugte Liste
	 */
	public static ArrayList<Leistungstyp> getDTALeistungstypenSGBXI()
	{
		// Starts from the four Pflegepauschale/Pflegeleistung entries and appends six more, ten in
		// total. Investition and the Eigenanteil types are not part of it.
		ArrayList<Leistungstyp> lList = getPflegepauchalenFuerAutomatischesMax();
		lList.add(AUSBILDUNGSUMLAGE);
		lList.add(TRANSPORT);
		lList.add(P43B_SGB_XI);
		lList.add(UNTERKUNFT_UND_VERPFLEGUNG);
		lList.add(UNTERKUNFT);
		lList.add(VERPFLEGUNG);
		return lList;
	}


	/**
	 * Stellt fest, ob der Leistungstyp ein Zuschlagstyp ist
	 *
	 * @return true, wenn der Leistungstyp ein Zuschlagstyp ist
	 */
	public static boolean isZuschlagTyp(final Leistungstyp pLeistungstyp)
	{
		// Only Ausbildungsumlage counts. The argument is passed to equals of the constant, so a
		// null argument is not dereferenced here.
		return AUSBILDUNGSUMLAGE.equals(pLeistungstyp) ;
	}


	/**
	 * Stellt fest, ob der Leistungstyp für den DTA-Export benutzt wird
	 *
	 * @return <code>true</code>, Leistungstyp für DTA-Export
	 */
	public static boolean isLeistungstypFuerDTAExport(final Leistungstyp pLeistungstyp)
	{
		// Twelve candidates: the three pauschalen, the eight Heimkosten types and 43b. A null
		// argument gives false, since no element of this list is null. Fachleistungsstunde and 84
		// Abs. 9 are not included.
		ArrayList<Leistungstyp> lList = Stream.of(getPflegepauchalen()).collect(Collectors.toCollection(ArrayList::new));
		lList.addAll(getHeimkostenLeistungstypen());
		lList.add(P43B_SGB_XI);
		return lList.contains(pLeistungstyp);
	}


	/**
	 * Stellt fest, ob der Leistungstyp nicht periodenfremd ist.
	 *
	 * @return <code>true</code> für durchlaufende Posten, Taschengeld, Verwahrgeld und Verwahrgeld-Ausgleich
	 */
	public static boolean isNichtPeriodenfremderTyp(final Leistungstyp pLeistungstyp)
	{
		// Each check calls equals on a constant, so the argument itself is never dereferenced
		// here. Every type other than these four returns false.
		return DURCHLAUFENDE_POSTEN.equals(pLeistungstyp) || TASCHENGELD.equals(pLeistungstyp) || VERWAHRGELD.equals(pLeistungstyp) || VERWAHRGELD_AUSGLEICH.equals(pLeistungstyp);
	}


	/**
	 * Returns the number fixed at construction. It is null for types built with two arguments,
	 * including the unknown type from createLeistungstyp.
	 */
	public Long getSortierNrKostenaufteilung()
	{
		return iSortierNrKostenaufteilung;
	}

}
