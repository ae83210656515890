/*
 * Chooses, by value class, a pair of text writer and reader for column values in the client-move
 * XML file. Each pair is wrapped by wandler, so null passes through unchanged in both directions.
 * Numbers, flags and UUIDs use their string form, dates use epoch milliseconds, and byte arrays
 * use Base64. Money is written as the plain decimal amount and read back in the home currency of
 * the active program. Bit sets become a string of 0 and 1, and enums use their database tag or,
 * without one, their name. Any class that matches no branch gets null.
 */
package dan.project.nursing.formstate.umzugKlient.util;

import dan.database.DanPersistentEnum;
import dan.database.metaData.ColumnDescription;
import dan.framework.util.xml.WBConvertWTXDataType;
import dan.shared.DanProgram;
import dan.util.DanBit;
import dan.util.DanByteArray;
import dan.util.DanDate;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.UtilTyp;
import dan.util.UtilTypAdapter;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.function.Function;

/**
 * Die Wandler der Spaltentypen fuer die XML-Datei des Klientenumzugs: Datum als Millisekunden, Auswahlwerte und
 * Enums als ihr Datenbankwert, Betraege als Zahl (in der Hauswaehrung), Binaerdaten als Base64.
 */
public class WBDataTypeConverterFactoryUmzug
{
	/** Der Wandler fuer Werte der Klasse pTyp; null, wenn der Typ nicht uebertragen wird (z.B. Verweise) */
	public WBConvertWTXDataType<Object> get(Class<?> pTyp)
	{
		// These tests compare classes by identity, so subclasses of the listed types fall through;
		// only the enum and UtilTyp checks accept other classes.
		if (pTyp == String.class || pTyp == ColumnDescription.DanNVarChar.class)
		{
			return wandler(String::valueOf, pText -> pText);
		}
		if (pTyp == Long.class)
		{
			return wandler(String::valueOf, Long::valueOf);
		}
		if (pTyp == Integer.class)
		{
			return wandler(String::valueOf, Integer::valueOf);
		}
		if (pTyp == Double.class)
		{
			return wandler(String::valueOf, Double::valueOf);
		}
		if (pTyp == BigDecimal.class)
		{
			// toPlainString avoids exponent notation: 1E+3 is written as 1000, which new
			// BigDecimal reads back.
			return wandler(pWert -> ((BigDecimal) pWert).toPlainString(), BigDecimal::new);
		}
		if (pTyp == Boolean.class)
		{
			return wandler(String::valueOf, Boolean::valueOf);
		}
		if (pTyp == DanDate.class)
		{
			// Written as epoch milliseconds, so one day after the epoch becomes 86400000, and read
			// back through DanDate's long constructor.
			return wandler(pWert -> String.valueOf(((DanDate) pWert).getDate().getTime()), pText -> new DanDate(Long.parseLong(pText)));
		}
		if (pTyp == Money.class)
		{
			// Only the amount is written; reading attaches the home currency of the program that
			// is active at import time.
			return wandler(pWert -> ((Money) pWert).getWert().toPlainString(),
					pText -> new Money(new BigDecimal(pText), DanProgram.getActivatedProgram().getWaehrungHandler().getHauswaehrung()));
		}
		if (pTyp == Prozentsatz.class)
		{
			return wandler(pWert -> String.valueOf(((Prozentsatz) pWert).getWert()), pText -> new Prozentsatz(Double.valueOf(pText)));
		}
		if (pTyp == DanByteArray.class)
		{
			return wandler(pWert -> Base64.getEncoder().encodeToString(((DanByteArray) pWert).getBytes()),
					pText -> new DanByteArray(Base64.getDecoder().decode(pText)));
		}
		if (pTyp == DanBit.class)
		{
			return wandler(WBDataTypeConverterFactoryUmzug::bitsAlsText, WBDataTypeConverterFactoryUmzug::bitsAusText);
		}
		if (pTyp == ColumnDescription.DanUUID.class)
		{
			return wandler(String::valueOf, ColumnDescription.DanUUID::new);
		}
		// Must come before the plain-enum branch, which would otherwise write the name instead of
		// the database tag.
		if (pTyp.isEnum() && DanPersistentEnum.class.isAssignableFrom(pTyp))
		{
			return wandler(pWert -> String.valueOf(((DanPersistentEnum<?>) pWert).getDatabaseTag()), pText -> enumZumTag(pTyp, pText));
		}
		if (pTyp.isEnum())
		{
			return wandler(pWert -> ((Enum<?>) pWert).name(), pText -> enumZumNamen(pTyp, pText));
		}
		if (UtilTyp.class.isAssignableFrom(pTyp))
		{
			// Written as its database tag and rebuilt by UtilTypAdapter from the class and that
			// text.
			return wandler(pWert -> String.valueOf(((UtilTyp<?>) pWert).getDatabaseTag()), pText -> UtilTypAdapter.getInstance(pTyp, pText));
		}
		return null;
	}

	private interface Leser
	{
		Object lies(String pText) throws Exception;
	}

	private static WBConvertWTXDataType<Object> wandler(Function<Object, String> pSchreiber, Leser pLeser)
	{
		return new WBConvertWTXDataType<Object>()
		{
			@Override
			public String serialize(Object pValue)
			{
				// Null is never handed to the writer or the reader, so they need no null checks.
				return pValue == null ? null : pSchreiber.apply(pValue);
			}

			@Override
			public Object deserialize(String pText) throws Exception
			{
				return pText == null ? null : pLeser.lies(pText);
			}
		};
	}

	private static Object enumZumTag(Class<?> pTyp, String pText)
	{
		for (Object lKonstante : pTyp.getEnumConstants())
		{
			// Matches on the string form of the tag, the same form that serialize writes; an
			// unknown tag throws instead of yielding null.
			if (pText.equals(String.valueOf(((DanPersistentEnum<?>) lKonstante).getDatabaseTag())))
			{
				return lKonstante;
			}
		}
		throw new IllegalArgumentException("Unbekannter Wert " + pText + " fuer " + pTyp.getSimpleName());
	}

	private static Object enumZumNamen(Class<?> pTyp, String pText)
	{
		for (Object lKonstante : pTyp.getEnumConstants())
		{
			if (((Enum<?>) lKonstante).name().equals(pText))
			{
				return lKonstante;
			}
		}
		throw new IllegalArgumentException("Unbekannter Wert " + pText + " fuer " + pTyp.getSimpleName());
	}

	private static String bitsAlsText(Object pWert)
	{
		DanBit lBits = (DanBit) pWert;
		StringBuilder lText = new StringBuilder();
		// Bit i becomes character i, so three bits with bits 0 and 2 set give "101".
		for (int i = 0; i < lBits.getNrBits(); i++)
		{
			lText.append(lBits.getBit(i) ? '1' : '0');
		}
		return lText.toString();
	}

	private static DanBit bitsAusText(String pText)
	{
		DanBit lBits = new DanBit(pText.length());
		for (int i = 0; i < pText.length(); i++)
		{
			// Any character other than '1' counts as cleared, and the length of the text sets the
			// bit count.
			lBits.setBit(i, pText.charAt(i) == '1');
		}
		return lBits;
	}
}
