package dan.util.versions.qi;

import dan.database.DanPersistentEnum;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_MetaData;
import dan.util.versions.qi.QIFeldTyp.QIFeldTyp_Variable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Version der Schnittstelle der Datenauswertungsstelle (DAS), nach der eine Erhebung aufgebaut ist: ihre Fragen und die
 * Factory, die sie aus der Pflegedokumentation fuellt. Die Version gehoert zum Erhebungszyklus ("Jahr-Halbjahr").
 */
public enum QIVersion implements DanPersistentEnum<QIVersion>
{
	/**
	 * The database tags are stored, so they must stay stable; the text ("00.0", "01.1") also
	 * becomes the version attribute of the DAS document.
	 */
	VERSION_0(1L, "00.0", "0", QIVariablenFactory_Version0.class),
	/** Ab dem Zyklus 2020-1; erst ab dieser Version wird per Webservice an die DAS uebermittelt */
	VERSION_1_1(2L, "01.1", "1.1", QIVariablenFactory_Version1_1.class);

	private static final int ERSTES_JAHR_VERSION_1_1 = 2020;
	private static final Storage sSTORAGE = new Storage();

	private final Long iDatabaseTag;
	private final String iText;
	private final String iTextKurz;
	private final Class<? extends QIVariablenFactory> iFactory;

	private QIVersion(Long pDatabaseTag, String pText, String pTextKurz, Class<? extends QIVariablenFactory> pFactory)
	{
		iDatabaseTag = pDatabaseTag;
		iText = pText;
		iTextKurz = pTextKurz;
		iFactory = pFactory;
	}

	@Override
	public Long getDatabaseTag()
	{
		return iDatabaseTag;
	}

	@Override
	public Comparable<?> getInterimId()
	{
		return iDatabaseTag;
	}

	public static Storage getStorage()
	{
		return sSTORAGE;
	}

	/** Die Version des Erhebungszyklus ("Jahr-Halbjahr"), null ohne Zyklus */
	public static QIVersion getCurrentVersion(String pZyklusNr)
	{
		// A cycle without '-' yields null; a non-numeric year part makes parseInt throw
		// NumberFormatException.
		if (pZyklusNr == null || pZyklusNr.indexOf('-') < 0)
			return null;
		int lJahr = Integer.parseInt(pZyklusNr.substring(0, pZyklusNr.indexOf('-')).trim());
		// Only the year decides: "2019-2" gives VERSION_0, "2020-1" and later give VERSION_1_1.
		return lJahr < ERSTES_JAHR_VERSION_1_1 ? VERSION_0 : VERSION_1_1;
	}

	public String getDASVersionKurz()
	{
		return iTextKurz;
	}

	public Class<? extends QIVariablenFactory> getQIFactory()
	{
		return iFactory;
	}

	/** Die Fragen der Version je Abschnitt, nach ihrer Nummer */
	public LinkedHashMap<QIKategorie, LinkedHashMap<Integer, QIFeldTyp_Variable>> getKategorienMitVariablen()
	{
		LinkedHashMap<QIKategorie, LinkedHashMap<Integer, QIFeldTyp_Variable>> lMap = new LinkedHashMap<>();
		// Sections follow QIKategorie declaration order, and sections without questions are left
		// out. The inner maps keep number order because getAlleVariablen is already sorted. Two
		// questions with the same number in one section would leave only the later one.
		for (QIKategorie lKategorie : QIKategorie.values())
		{
			LinkedHashMap<Integer, QIFeldTyp_Variable> lVariablen = new LinkedHashMap<>();
			for (QIFeldTyp_Variable lVariable : getAlleVariablen())
				if (lVariable.getKategorie() == lKategorie)
					lVariablen.put(getVariableNr(lVariable), lVariable);
			if (!lVariablen.isEmpty())
				lMap.put(lKategorie, lVariablen);
		}
		return lMap;
	}

	/** Die Nummer der Frage im Erhebungsbogen, 0: nicht in dieser Version */
	public int getVariableNr(QIFeldTyp_Variable pVariable)
	{
		return pVariable.getNr(this);
	}

	/** Die Fragen der Version nach ihrer Nummer */
	public ArrayList<QIFeldTyp_Variable> getAlleVariablen()
	{
		ArrayList<QIFeldTyp_Variable> lListe = new ArrayList<>();
		for (QIFeldTyp_Variable lVariable : QIFeldTyp_Variable.values())
			if (getVariableNr(lVariable) > 0)
				lListe.add(lVariable);
		lListe.sort(Comparator.comparingInt(this::getVariableNr));
		return lListe;
	}

	/** Metadaten und Fragen der Version */
	public ArrayList<QIFeldTyp> getAlleTypen()
	{
		ArrayList<QIFeldTyp> lListe = new ArrayList<>();
		// Every metadata type is included whatever the version, and always ahead of the questions.
		for (QIFeldTyp_MetaData lMetaData : QIFeldTyp_MetaData.values())
			lListe.add(lMetaData);
		lListe.addAll(getAlleVariablen());
		return lListe;
	}

	@Override
	public String toString()
	{
		return iText;
	}

	public static final class Storage
	{
		private Storage()
		{
		}

		public QIVersion getVersion_0()
		{
			return VERSION_0;
		}

		public QIVersion getVersion_1_1()
		{
			return VERSION_1_1;
		}

		/** Die Versionen zur Auswahl (pNurMitUebermittlung: nur die, die per Webservice uebermittelt werden) */
		public ArrayList<QIVersion> createAllAdapterList(boolean pNurMitUebermittlung)
		{
			ArrayList<QIVersion> lListe = new ArrayList<>();
			for (QIVersion lVersion : values())
				if (!pNurMitUebermittlung || lVersion != VERSION_0)
					lListe.add(lVersion);
			return lListe;
		}
	}
}
