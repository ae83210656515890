/*
 * Lists the settings kept in EntbuerokratisierungsEinstellung records. Each key carries a unique
 * database tag, the Java type of its value, an optional bit-definition enum for DanBit values, a
 * default supplier and an optional validator. A static block rejects duplicate tags when the class
 * loads. Validators report bad values as DanWrappedRunTimeException wrapping a
 * DanValidationException, since a Consumer cannot throw checked exceptions. The nested
 * SIS_ERWEITERUNGEN_BIT enum defines the bits of the SIS_ERWEITERUNGEN setting, builds the default
 * bit set for a new Mandant and yields a sorted list filtered by program mode and licence.
 */
package dan.stammdaten.businessObjects.util;

import dan.database.implementation.Validation;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.project.ambulant.DanAmbulant;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.EntbuerokratisierungsEinstellung;
import dan.util.DanBit;

import de.danprodukte.amboff.database.types.DanPersistentEnum;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum EntbuerokratisierungsEinstellungKey implements DanPersistentEnum<EntbuerokratisierungsEinstellungKey>
{
	ENTBUEROKRATISIERUNG_KZ(1L, Boolean.class, null, () -> Boolean.FALSE, null),
	/**
	 * Accepts 1024 up to Integer.MAX_VALUE. A null record or null value fails the first check, as
	 * does 512. 2147483648 fails the second check, so the value always fits in an int.
	 */
	SIS_TEXTFELDER_GROESSE(2L,Long.class,null,()->1_024L,pEinstellung ->
	{
		Long lValue = pEinstellung == null ? null : pEinstellung.getLong();
		if (lValue == null || lValue < 1_024L)
			throw new DanWrappedRunTimeException(new DanValidationException("Der Wert für die Größe der Textfelder der SIS® muss mindestens 1024 sein!"));
			
		if (lValue > Integer.MAX_VALUE)
			throw new DanWrappedRunTimeException(new DanValidationException("Der Wert für die Größe der Textfelder der SIS® darf höchstens " + Integer.MAX_VALUE + " sein!"));
	}),
	/**
	 * The default is built from the default and inverted flags of the nested bit enum.
	 */
	SIS_ERWEITERUNGEN(3L, DanBit.class, SIS_ERWEITERUNGEN_BIT.class,() -> SIS_ERWEITERUNGEN_BIT.getNeuerMandantDefaultBit(), null),
	/**
	 * Accepts 320 to 4000 inclusive; null fails like a value below 320.
	 */
	GRUNDBOTSCHAFT_FELD_GROESSE(4L, Long.class, null, () -> 320L, pEinstellung ->
	{
		Long lValue = pEinstellung == null ? null : pEinstellung.getLong();
		if (lValue == null || lValue < 320L)
			throw new DanWrappedRunTimeException(new DanValidationException("Der Wert für die Größe des Feldes der Grundbotschaft muss mindestens 320 sein!"));
		
		if (lValue > 4_000L)
			throw new DanWrappedRunTimeException(new DanValidationException("Der Wert für die Größe des Feldes der Grundbotschaft darf höchstens " + 4_000 + " sein!"));
		
	}),
	OPTION_NACHWEIS_KZ(5L, Boolean.class, null, () -> Boolean.FALSE, null),
	MASSNAHMEN_FELDER(6L, DanBit.class, MassnahmenplanungBitValue.class, () -> MassnahmenplanungBitValue.getNeuerMandantDefaultBit() , null),
	/**
	 * Unlike the other validators, a null record is skipped here. Limits come from the ENEI_LONG
	 * column and the EntbuerokratisierungsEinstellung bounds; any exception, checked ones
	 * included, is rethrown wrapped.
	 */
	MASS_EVALUATION(7L, Long.class, null, () -> 90L,pEinstellung ->
	{
		try 
		{ 
			if (pEinstellung != null)
			{
				Validation.validateLimits(pEinstellung.getMyTableDescription().getColumn("ENEI_LONG"),pEinstellung, pEinstellung.getLong(), EntbuerokratisierungsEinstellung.MIN_MASS_EVALUATION_SPEICHERN, EntbuerokratisierungsEinstellung.MAX_MASS_EVALUATION);	
			}
			
		}
		catch (Exception lEx) 
		{ 
			throw new DanWrappedRunTimeException(lEx); 
		}
		
	});

	private final Long iDatabaseTag;
	private final Class<?> iDatenClass;
	private final String iBezeichnung;
	/**
	 * Null for keys whose value is not a DanBit.
	 */
	private final Class<? extends EnumBitNrs> iBitClass;
	/**
	 * Evaluated on every getDefault call, so a DanBit default is rebuilt each time and not shared.
	 */
	private final Supplier<Object> iDefaultValue;
	/**
	 * Null means the key has no validation.
	 */
	private final Consumer<EntbuerokratisierungsEinstellung> iValidate;

	/**
	 * Runs after all constants exist; a repeated tag throws here, so the enum class fails to
	 * initialize instead of letting two keys share one stored tag.
	 */
	static
	{
		HashSet<Long> lHashSet = new HashSet<>();
		for (EntbuerokratisierungsEinstellungKey lTyp : values())
		{
			if (lHashSet.contains(lTyp.getDatabaseTag()))
				throw new RuntimeException("Doppelter Databasetag: " + lTyp.getDatabaseTag());
			
			lHashSet.add(lTyp.getDatabaseTag());
		}
	}

	private EntbuerokratisierungsEinstellungKey(long pDatabaseTag, Class<?> pDatenClass, Class<? extends EnumBitNrs> pBitClass, Supplier<Object> pDefaultValue, Consumer<EntbuerokratisierungsEinstellung> pValidate)
	{
		iDatabaseTag = pDatabaseTag;
		iDatenClass = pDatenClass;
		iBitClass = pBitClass;
		iDefaultValue = pDefaultValue;
		iValidate = pValidate;
		// Label keys are "EntbuerokratisierungsEinstellungKey." plus the constant name; a missing
		// key aborts class loading.
		iBezeichnung = getResources().getString("EntbuerokratisierungsEinstellungKey." + name());
	}
	
	/**
	 * Shared with the nested enum, whose labels use the same bundle; it needs an activated
	 * DanProgram.
	 */
	protected static ResourceBundle getResources()
	{
		return DanProgram.getActivatedProgram().getResourceHandler().getResource(Resources);
	}

	@Override
	public Long getDatabaseTag()
	{
		return iDatabaseTag;
	}

	@Override
	public String toString()
	{
		return getBezeichnung();
	}

	public Class<?> getDatenClass()
	{
		return iDatenClass;
	}

	public String getBezeichnung()
	{
		return iBezeichnung;
	}

	public Class<? extends EnumBitNrs> getBitClass()
	{
		return iBitClass;
	}

	/**
	 * Typed as Object; the caller has to cast according to getDatenClass.
	 */
	public Object getDefault()
	{
		return iDefaultValue.get();
	}
	
	/**
	 * Does nothing for ENTBUEROKRATISIERUNG_KZ, SIS_ERWEITERUNGEN, OPTION_NACHWEIS_KZ and
	 * MASSNAHMEN_FELDER, which have no validator.
	 */
	public void validate(EntbuerokratisierungsEinstellung pBusinessObject)
	{
		if (iValidate != null)
			iValidate.accept(pBusinessObject);
	}

	// @formatter:off
	public enum SIS_ERWEITERUNGEN_BIT implements EnumBitNrs 
	{
		/**
		 * Arguments are bit number, sort number, default flag and inverted flag. Sort numbers are
		 * independent of bit numbers; NOTWENDIGE_LEISTUNGSKOMPLEXE, bit 17, sorts second.
		 */
		MEDIZINISCHE_DATEN(0,0L,true,false),
		MASSNAHMENPLANUNG(1,2L,true,false),
		NBI(2,3L,false,false),
		FREIHEITSENTZIEHENDE_MASSNAHMEN(3,5L,false,false),
		GRUPPENARBEIT(4,6L,false,false),
		UMSETZUNGSPRUEFUNG(5,7L,true,false),
		RISIKO_MASSNAHMENPLANUNG(6,8L,true,true),
		RISIKO_TERMINE(7,9L,true,true),
		RISIKO_VERKN_DEKUBITUS(8,10L,false,false),
		RISIKO_VERKN_WUNDDOKU(9,11L,false,false),
		RISIKO_VERKN_STURZ(10,12L,false,false),
		RISIKO_VERKN_KONTINENZ(11,13L,false,false),
		RISIKO_VERKN_SCHMERZ(12,14L,false,false),
		RISIKO_VERKN_ERNAEHRUNG(13,15L,false,false),
		RISIKO_VERKN_AUSSCHEIDUNG(14,16L,false,false),
		RISIKO_VERKN_KOSTFORM(15,17L,false,false),
		RISIKO_VERKN_KONTRAKTUR(16,19L,false,false),
		NOTWENDIGE_LEISTUNGSKOMPLEXE(17, 1L, false, false),
		VERKN_BERATUNGSGESPRAECH(18, 21L, false, false),
		RISIKO_VERKN_MUNDGESUNDHEIT(19, 18L, false, false),
		LINDERA(20, 4L, false, false),;
		//@formatter:on

		private final int iBitNr;
		private final Long iSortierNr;
		private final String iDisplayText;
		private final boolean iDefault;
		/**
		 * Marks bits whose stored sense is reversed; getNeuerMandantDefaultBit never sets such a
		 * bit to true.
		 */
		private final boolean iInverted;

		private SIS_ERWEITERUNGEN_BIT(int pBitNr, long pSortierNr, boolean pDefault, boolean pInverted)
		{
			iBitNr = pBitNr;
			iSortierNr = pSortierNr;
			iDefault = pDefault;
			iInverted = pInverted;
			iDisplayText = EntbuerokratisierungsEinstellungKey.getResources().getString("SIS_ERWEITERUNGEN_BIT." + name());
		}

		@Override
		public int getBitNr()
		{
			return iBitNr;
		}

		public String toString()
		{
			return iDisplayText;
		}

		public boolean isDefault()
		{
			return iDefault;
		}

		@Override
		public boolean isInverted()
		{
			return iInverted;
		}

		public Long getSortierNr()
		{
			return iSortierNr;
		}

		/**
		 * Each bit is set to true only when it is default and not inverted. MEDIZINISCHE_DATEN,
		 * bit 0, becomes true. RISIKO_MASSNAHMENPLANUNG and RISIKO_TERMINE are default but
		 * inverted, so they are written false. getDanBit's result is reassigned, so each step
		 * builds on the value returned before.
		 */
		public static DanBit getNeuerMandantDefaultBit()
		{
			DanBit lValue = new DanBit(31);
			for (SIS_ERWEITERUNGEN_BIT lBit : values())
				lValue = lValue.getDanBit(lBit.getBitNr(), (lBit.isDefault() && !lBit.isInverted()));

			return lValue;
		}

		/**
		 * Sorts by sort number, then removes entries only from this display list, never from the
		 * enum. Ambulant mode drops GRUPPENARBEIT and VERKN_BERATUNGSGESPRAECH, other modes drop
		 * NOTWENDIGE_LEISTUNGSKOMPLEXE, and LINDERA stays only with a valid licence.
		 */
		public static List<SIS_ERWEITERUNGEN_BIT> getSortedList()
		{
			List<SIS_ERWEITERUNGEN_BIT> lList = Stream.of(values()).sorted(Comparator.comparing(SIS_ERWEITERUNGEN_BIT::getSortierNr)).collect(Collectors.toList());
			if (DanAmbulant.isActive())
			{
				lList.remove(GRUPPENARBEIT);
				lList.remove(VERKN_BERATUNGSGESPRAECH);
			}
			else
			{
				lList.remove(NOTWENDIGE_LEISTUNGSKOMPLEXE);
			}

			if (! DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.LINDERA).isValid())
			{
				lList.remove(LINDERA);
			}			
			
			
			return lList;
		}
	}

	/**
	 * Kept as a compile-time constant so constructors can read it while the constants are being
	 * built.
	 */
	private static final String Resources = "dan.resources.mandant";
}
