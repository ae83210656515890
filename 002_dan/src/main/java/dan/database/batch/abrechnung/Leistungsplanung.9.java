package dan.database.batch.abrechnung;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.TableNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.implementation.SQLKeyWords;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Entlassungsgrund;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.Wohneinheit;
import dan.stammdaten.businessObjects.ZimmerLeistung;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.bereiche.BereichHandler;
import java.util.ArrayList;
import java.util.HashMap;

public class Leistungsplanung implements ColumnNames, TableNames, SQLKeyWords
{
	private DanDate iMonatsanfang = null;
	private DanDate iMonatsende = null;
	protected FehlermeldungenListe fehlermeldungen = null;
	private Bewohner iBewohner = null;
	protected DanConnection danConnection = null;

	// Liste aller Preise zu den automatisch zu berechnenden Leistungen
	private ArrayList<Preis> automatischePreise = null;

	// Liste aller gueltigen Aufnahmehistorieneintraege fuer das gegebene Monat
	protected ArrayList iPflegeartenHist = null;

	// Liste aller gueltigen Zeitraeume, auf die eine Leistung berechnet werden muss
	protected ArrayList iZeitraeume = new ArrayList();

	protected ArrayList iVereinbarteLeistungen = null;

	protected ArrayList entlassungsZeitraeume = new ArrayList(1);
	protected DanDate iMaximalerBerechnungstag = new DanDate(1, 1, 1900);
	private DanDate iMinimalerBerechnungstag = new DanDate(1, 1, 2500);
	protected boolean fehlerInAutomatischenPositionen = false;
	private DanDate iLetzterEntlassungstag = null;
	private DanDate iLetzterEntlassungstagOhneGrund = null;

	private LeistungsplanungsCache iCache;
	private AbrechnungsCache iAbrechnungsCache;

	protected LeistungsplanungVersion1 iLeistungsplanungV1;



	private void createZimmerabhaengigeRechnungspositionen() throws Exception
	{
		HashMap<String, ArrayList<RechnungsPosition>> lFaktorPositionenMap = new HashMap<String, ArrayList<RechnungsPosition>>();

		for (int m = 0; m < iZeitraeume.size(); m++) 
		{
			Zeitraum zeitraum = (Zeitraum)iZeitraeume.get(m);
			DanDate pflegeartBeginn = zeitraum.getGueltigVon();
			DanDate pflegeartEnde = zeitraum.getGueltigBis();

			if (pflegeartEnde == null || pflegeartEnde.isGreaterThan(iMonatsende)) 
			{
				pflegeartEnde = iMonatsende;
			}
			
			if (pflegeartBeginn.isGreaterThan(pflegeartEnde)) 
			{
				continue;
			}

			// The query covers the whole month and does not depend on the Zeitraum, so every
			// Zeitraum sees the same bed occupancies.
			ArrayList<Bettenbelegung> belegungen = iCache.queryBettenbelegungen(iMonatsanfang, iMonatsende);

			for(Bettenbelegung belegung : belegungen) 
			{ 
				DanDate belegtVon = belegung.getBelegtVon();
				DanDate belegtBis = belegung.getBelegtBis();
				
				if (belegtBis == null)
				{
					belegtBis = iMonatsende;
				}

				Wohneinheit wohneinheit = belegung.getBett().getWohneinheit();
				Long wohneinheitId = wohneinheit.getId();

				// Only occupancies that overlap the Zeitraum are used; both ends count, so
				// touching on a single day still overlaps.
				if (pflegeartEnde.isGreaterThanOrEqualTo(belegtVon) && belegtBis.isGreaterThanOrEqualTo(pflegeartBeginn)) 
				{
					// Suchgrenzen
					DanDate suchGrenzeVon = DanDate.getMaximum(pflegeartBeginn, belegtVon);
					DanDate suchGrenzeBis = DanDate.getMinimum(pflegeartEnde, belegtBis); 

					ArrayList zimmerLeistungen = ZimmerLeistung.queryZimmerLeistungen(wohneinheitId, suchGrenzeVon, suchGrenzeBis);

					for (int k = 0; k < zimmerLeistungen.size(); k++) 
					{
						ZimmerLeistung zimmerLeistung = (ZimmerLeistung)zimmerLeistungen.get(k);
						Leistung leistung = zimmerLeistung.getLeistung();

						// A room service that is charged by Pflegeart is skipped only when both
						// sides name a Pflegeart and they differ; a missing Pflegeart on either
						// side lets it through.
						if (zimmerLeistung.getBerechnungNachPflegeart() &&
							leistung.getPflegeart() != null &&
							zeitraum.getPflegeartId() != null &&
							!zeitraum.getPflegeartId().equals(leistung.getPflegeart().getId())) 
						{
							continue;
						}
				
						// The same rule applies to the Kostentraeger: only two known and different
						// Kostentraeger kinds exclude the service.
						if (zimmerLeistung.isBerechnungNachLeistungstraeger() &&
							leistung.getKostentraegerArt() != null &&
							zeitraum.getKostentraegerArt() != null && 
							!zeitraum.getKostentraegerArt().equals(leistung.getKostentraegerArt())) 
						{
							continue;
						}

						DanDate zimmerLeistungVon = zimmerLeistung.getGueltigVon();
						DanDate zimmerLeistungBis = zimmerLeistung.getGueltigBis();

						if (zimmerLeistungBis == null) 
						{
							zimmerLeistungBis = iMonatsende;
						}

						// Suchgrenzen
						zimmerLeistungVon = DanDate.getMaximum(zimmerLeistungVon, suchGrenzeVon);
						zimmerLeistungBis = DanDate.getMinimum(zimmerLeistungBis, suchGrenzeBis);

						// The clipped period can be split further into sub-ranges, and each
						// sub-range gets its own position. Checked exceptions from the lambda are
						// wrapped because the callback cannot throw them.
						createPositionsListProBereichList(new BereichHandler.WBBereich(zimmerLeistungVon, zimmerLeistungBis), false, zeitraum, (pBereich) ->
						{
							try
							{
								return createAndAddZimmerPosition(lFaktorPositionenMap, zeitraum, leistung, (DanDate) pBereich.getVon(), (DanDate) pBereich.getBis());
							}
							catch (Exception lEx)
							{
								throw new DanWrappedRunTimeException(lEx);
							}
						});
					}
				}
			}
		}
		
		// Balancing runs only once all Zeitraeume are done, because one Faktor group can collect
		// positions from several Zeitraeume and bed occupancies.
		passeZimmerpositionenFaktorAnzahlenAn(lFaktorPositionenMap);
	}

	private RechnungsPosition createAndAddZimmerPosition(HashMap<String, ArrayList<RechnungsPosition>> lFaktorPositionenMap, Zeitraum zeitraum, Leistung leistung, DanDate zimmerLeistungVon, DanDate zimmerLeistungBis) throws Exception
	{
		RechnungsPosition position = createNewRechnungsPosition(leistung, zeitraum.getPflegeartId());
		position.setAnzahl(getAnzahl(leistung.getEinheit(), zimmerLeistungVon, zimmerLeistungBis, iMonatsanfang, iMonatsende, leistung, null, iCache, danConnection));
		
		position.setBewohner(iBewohner);
		position.setSortierNr(getSortierNr(Leistungstyp.createTypInvestition()));
		position.setKostentraegerArt(zeitraum.getKostentraegerArt());

		// Gueltig von und bis eintragen
		position.setGueltigVon(zimmerLeistungVon);
		position.setGueltigBis(zimmerLeistungBis);

		// Preis suchen
		Preis preis = getGueltigenPreis(leistung, zimmerLeistungVon, zimmerLeistungBis, position);
		if (preis != null) 
		{
			if (preis.getBetrag() != null)
			{
				position.setBetrag(berechnePreis(leistung.getEinheit(), preis.getBetrag(), zimmerLeistungVon, zimmerLeistungBis, position));
			}
			if (preis.getBetragPflegekasse() != null)
			{
				// The Pflegekasse amount is calculated without the position, unlike the Betrag
				// above.
				position.setBetragPflegekasse(berechnePreis(leistung.getEinheit(), preis.getBetragPflegekasse(), zimmerLeistungVon, zimmerLeistungBis, null));
			}

		}

		// Rechnungsposition zur Liste der Leistungspositionen hinzufuegen
		if (position.getBetrag() != null) 
		{
			getPositionen().add(position);

			if (Einheit.FAKTOR.equals(position.getEinheit()))
			{
				// Positions only share a group when Leistungstyp, Pflegestufe, Pflegeart and
				// Betrag all match; a missing part becomes an empty segment so the key still has
				// four parts.
				String lKey = (position.getLeistung().getLeistungstyp() == null ? "" : position.getLeistung().getLeistungstyp().getDatabaseTag())
					+ "#" + (position.getLeistung().getPflegestufe() == null ? "" : position.getLeistung().getPflegestufe().getId())
					+ "#" + (position.getLeistung().getPflegeart() == null ? "" : position.getLeistung().getPflegeart().getId())
					+ "#" + position.getBetrag();
				
				lFaktorPositionenMap.computeIfAbsent(lKey, (lLeistung) -> new ArrayList<RechnungsPosition>()).add(position);
			}
		}
		
		return position;
	}

	private void passeZimmerpositionenFaktorAnzahlenAn(HashMap<String, ArrayList<RechnungsPosition>> pFaktorPositionenMap) throws Exception
	{
		// Faktor counts are rebalanced only while the Kostenaufteilung is active for this month
		// and the mandant defines an average month length; otherwise the counts stay as
		// calculated.
		if (!iAbrechnungsCache.getKostenaufteilung().isActive(iMonatsanfang))
		{
			return;
		}

		Double lDurchschnittlicheTageImMonat = danConnection.getCurrentMandant().getDurchschnittlicheTageImMonat();
		if (lDurchschnittlicheTageImMonat == null)
		{
			return;
		}
		
		for (ArrayList<RechnungsPosition> lPositionList : pFaktorPositionenMap.values())
		{
			// A single position needs no balancing, because nothing has to be shared between
			// several positions.
			if (lPositionList.size() <= 1)
			{
				continue;
			}
			
			// Days are counted inclusively, so a position from the 1st to the 10th counts 10 days.
			long lTage = lPositionList.stream().mapToLong((pPosition) -> DanDate.getDifferenzInTagen(pPosition.getGueltigBis(), pPosition.getGueltigVon()) + 1).sum();
			// Only groups that cover every day of the month are evened out; a partial month keeps
			// its day-based counts.
			if (lTage != iMonatsende.getDay())
			{
				continue;
			}

			RechnungsPosition lOhnePK = null;
			RechnungsPosition lOhneSOZ = null;
			RechnungsPosition lOhnePKuSOZ = null;
			
			for (RechnungsPosition lPositionInner : lPositionList) 
			{
				BereichHandler.WBBereich<DanDate> lBereich = new BereichHandler.WBBereich<DanDate>(lPositionInner.getGueltigVon(), lPositionInner.getGueltigBis());
				boolean lBereichOhnePK = getKostentraegerBereiche(lBereich, KostentraegerArt.createPflegekasseKostentraegerArt(), true).isEmpty();
				boolean lBereichOhneSoz = getKostentraegerBereiche(lBereich, KostentraegerArt.createSozialhilfeKostentraegerArt(), true).isEmpty();
				
				if (lOhnePK == null && lBereichOhnePK)
				{
					lOhnePK = lPositionInner;
				}
				if (lOhneSOZ == null && lBereichOhneSoz)
				{
					lOhneSOZ = lPositionInner;
				}
				if (lOhnePKuSOZ == null && lBereichOhnePK && lBereichOhneSoz)
				{
					lOhnePKuSOZ = lPositionInner;
				}
			}
			
			// Preference is a period without Pflegekasse and Sozialhilfe, then one without
			// Pflegekasse, then one without Sozialhilfe, else the first position in the list.
			RechnungsPosition lPositionMitAnzahl = lPositionList.get(0);
			if (lOhnePKuSOZ != null)
			{
				lPositionMitAnzahl = lOhnePKuSOZ;
			}
			else if (lOhnePK != null)
			{
				lPositionMitAnzahl = lOhnePK;
			}
			else if (lOhneSOZ != null)
			{
				lPositionMitAnzahl = lOhneSOZ;
			}
			// The chosen position is taken out of the list so that the sum below covers only the
			// other positions.
			lPositionList.remove(lPositionMitAnzahl);
			
			// Only the chosen position absorbs the rest, so the group sums to exactly the
			// mandant's average month length. Example: two positions of 10 and 20 days with an
			// average of 30.42 give the chosen one 30.42 - 10 = 20.42 when the other has 10.
			lPositionMitAnzahl.setAnzahl(lDurchschnittlicheTageImMonat - lPositionList.stream().mapToDouble((RechnungsPosition::getAnzahl)).sum());
		}
	}

	private void createPflegestufenAbhaengigeRechnungspositionen(boolean pAutomatischeLeistungsplanung) throws Exception 
	{
		this.createPflegestufenAbhaengigeZeitraeume();
		
		if(pAutomatischeLeistungsplanung)
		{
			for (int i = 0; i < automatischePreise.size(); i++) 
			{
				Preis preis = (Preis)automatischePreise.get(i);
				Leistung leistung = preis.getLeistung();
				
				if(leistung.getPflegestufe() == null) 
				{
					continue;
				}
				
				for (int k = 0; k < iZeitraeume.size(); k++) 
				{
					Zeitraum zeitraum = (Zeitraum)iZeitraeume.get(k);
					
					// Ist Leistungserbringung fuer den Leistungstraeger nicht vorgesehen, dann nicht berechnen
					if (zeitraum.getPflegeartId().equals(leistung.getPflegeart().getId()) && 
						zeitraum.getPflegestufeId() != null && 
						zeitraum.getPflegestufeId().equals(leistung.getPflegestufe().getId()) &&
						(isPflegekassenAutoLeistung(leistung) ||
						 leistung.getKostentraegerArt() == null || 
                     zeitraum.getKostentraegerArt().equals(leistung.getKostentraegerArt()) ||
						 Leistungstyp.isPflegepauschale(leistung.getLeistungstyp()))
						&& preis.getGueltigBis().isGreaterThanOrEqualTo(zeitraum.getGueltigVon())
						&& zeitraum.getGueltigBis().isGreaterThanOrEqualTo(preis.getGueltigVon())
						&& isAutoLeistung(leistung))
					{ 
						// A clone is changed, so the shared price in automatischePreise keeps its
						// own period for the next Zeitraeume.
						Preis preisClone = (Preis)preis.clone();
						preisClone.setGueltigVon(getMaximalesGueltigVon(zeitraum.getGueltigVon(), preis.getGueltigVon(), preis.getLeistung().getAutomatikGueltigVon()));
						preisClone.setGueltigBis(getMinimalesGueltigBis(zeitraum.getGueltigBis(), preis.getGueltigBis(), preis.getLeistung().getAutomatikGueltigBis()));
						preisClone.setMaximalerBerechnungstag(zeitraum.getMaximalerBerechnungstag());
						
						// Once the automatic validity limits are applied, the period can be empty;
						// then nothing is charged and no error is reported.
						if(preisClone.getGueltigBis().isGreaterThanOrEqualTo(preisClone.getGueltigVon())) 
						{ 
							if (preis.getBetrag() != null)
							{
								if (Leistungstyp.isPflegepauschale(leistung.getLeistungstyp()))
								{
									// Pflegepauschalen nur berechnen, wenn keine vereinbart worden ist
									if (!iLeistungsplanungV1.esGibtVereinbartePflegepauschalen())
									{
										iLeistungsplanungV1.iPflegepauschalen.add(preisClone);
									}
								}
							    else
								{							
									getPositionen().addAll(createAutomatischeRechnungspositionen(preisClone, zeitraum, false));
								}
							}
							else
							{
								addMissingPreisError(preis.getLeistung(), preisClone.getGueltigVon(), preisClone.getGueltigBis());
								fehlerInAutomatischenPositionen = true;	
							}
						}
					}
				}
			}
		}
	}
	private boolean isPflegekassenAutoLeistung(Leistung leistung) throws Exception
	{
		return getAbrechnungsCache().getKostenaufteilung().isActive(iMonatsanfang) 
			&& KostentraegerArt.createPflegekasseKostentraegerArt().equals(leistung.getKostentraegerArt());
	}
	
	private boolean esGibtVereinbarteEigenanteileKurzzeit() 
	{
		for(int i=0; i<iVereinbarteLeistungen.size(); i++) {
			VereinbarteLeistung vLeistung = (VereinbarteLeistung)iVereinbarteLeistungen.get(i);
			if(Leistungstyp.createTypEigenanteilKurzzeit().equals(vLeistung.getLeistung().getLeistungstyp())) {
				return true;
			}
		}
		
		return false;
	}
	
    // erstelle die Liste fuer die Pflegeart-abhaengigen Zeitraeume
	public boolean createPflegeartAbhaengigeZeitraeume() throws Exception 
	{
		boolean fehlerIstAufgetreten = false;
        Aufnahmehistorie aufnahmeHist = null;
        Zeitraum zeitraum = null;
        DanDate pflegeartGueltigVon = null;
        DanDate pflegeartGueltigBis = null;

		for (int i = 0; i < iPflegeartenHist.size(); i++) 
		{
			// The list is recreated here if it was set to null, so later adds cannot fail.
			if (iZeitraeume == null) 
			{
                iZeitraeume = new ArrayList();
            }
			
			aufnahmeHist = (Aufnahmehistorie)iPflegeartenHist.get(i);
			Pflegeart pflegeart = aufnahmeHist.getPflegeart();
			zeitraum = new Zeitraum();
			zeitraum.setPflegeartId(pflegeart.getId());
			pflegeartGueltigVon = aufnahmeHist.getGueltigVon(); 
			pflegeartGueltigBis = aufnahmeHist.getGueltigBis();
			// A history entry without a start date counts as starting at the beginning of the
			// month.
			if (pflegeartGueltigVon == null) 
			{
				pflegeartGueltigVon = iMonatsanfang;
	        }

            // Da es sich bei NachEntlassungsHistorie nicht um
            // eine tatsaechlich belegte Pflegeart handelt,
            // merken wir uns den Entlasstag des Vormonats als
            // letztmoeglichen Berechnungstag.
            if (aufnahmeHist instanceof NachEntlassungsHistorie)
            {
                iLetzterEntlassungstag = ((NachEntlassungsHistorie)aufnahmeHist).iEntlasstagVormonat;
                zeitraum.setMaximalerBerechnungstag(iLetzterEntlassungstag);
            }
			else 
			{
				iLetzterEntlassungstag = pflegeartGueltigBis;
			}
			iLetzterEntlassungstagOhneGrund = iLetzterEntlassungstag;
			
			// merke dir den minimalen Berechnungstag für alle Pflegearten
			if (iMinimalerBerechnungstag.isGreaterThan(pflegeartGueltigVon))
			{
				iMinimalerBerechnungstag = pflegeartGueltigVon;
			}

			// Kurzzeit usage info is only set in the month the Kurzzeit or Verhinderung stay
			// begins; missing values count as zero.
			if(pflegeart.isKurzzeitOderVerhinderung() &&
			   pflegeartGueltigVon.getMonatsanfang().equals(iMonatsanfang)) 
			{ 
				long verbrauchKurzzeitTage = 0;
				if(aufnahmeHist.getVerbrauchKurzzeitTage() != null) 
				{
					verbrauchKurzzeitTage = aufnahmeHist.getVerbrauchKurzzeitTage().longValue();
				}
				 
				Money verbrauchKurzzeitMoney = Money.createMoneyMitBetragNull();
				if(aufnahmeHist.getVerbrauchKurzzeitMoney() != null) 
				{
					verbrauchKurzzeitMoney = aufnahmeHist.getVerbrauchKurzzeitMoney();
				}
				
				aufnahmeHist.setKurzzeitInfo(verbrauchKurzzeitMoney, 
											 verbrauchKurzzeitTage, 
											 verbrauchKurzzeitTage);  
			}


			// Abhaengig vom Aufnahmehistorieneintrag die Attribute fuer
			// Zeitraeume anlegen
			if (pflegeartGueltigVon.isGreaterThanOrEqualTo(iMonatsanfang)) 
			{
				zeitraum.setGueltigVon(pflegeartGueltigVon);
			} 
			else 
			{
				zeitraum.setGueltigVon(iMonatsanfang);
			}
			
			if (pflegeartGueltigBis == null) 
			{
				zeitraum.setGueltigBis(iMonatsende);
			} 
			else if (pflegeartGueltigBis.isGreaterThanOrEqualTo(iMonatsende)) 
			{
				zeitraum.setGueltigBis(iMonatsende);
			} 
			else 
			{
				zeitraum.setGueltigBis(pflegeartGueltigBis);

                if (aufnahmeHist instanceof NachEntlassungsHistorie)
                {
                    zeitraum.setLetzterAnwesenheitstag(((NachEntlassungsHistorie)aufnahmeHist).iEntlasstagVormonat);
                }
			}

			// falls eine Zeitbox auf einen Entlassungsgrund zu pruefen ist
			if (aufnahmeHist.getEntlassungsgrund() != null) 
			{
				Entlassungsgrund grund = iAbrechnungsCache.getEntlassungsgrund(aufnahmeHist.getEntlassungsgrund().getId());

				try
				{ 
					// Nun Zeitraum fuer letzten moeglichen Berechnungstag anlegen
					iLetzterEntlassungstag = zeitraum.getLetzterEntlassungstag(aufnahmeHist, iPflegeartenHist, iZeitraeume, entlassungsZeitraeume, iMonatsende, iMonatsende);

					// wenn kein Entlassungsgrund verlangt ist, dann den letzten moeglichen
					// Berechnungstag auf den letzten Tag des Wohngruppenbelegungszeitraums setzen 
					iLetzterEntlassungstagOhneGrund = aufnahmeHist.getGueltigBis();

					// wenn für die Entlassungsgruppe Leistungen definiert sein sollten, dann erzeuge auch Zeitboxen für diese
					// ein(e) weitere(r) Zeitbox/Zeitboxen wird/werden automatisch erzeugt, um entlassungsgrundabhaengige Leistungen
					// zu berechnen. So muss keine eigene Leistungsberechnung fuer den Entlassungsfall geschrieben werden.				
					createEntlassungsgrundAbhaengigeLeistungen(grund, zeitraum, aufnahmeHist);
				}
				catch (DanRowValidationException ex)
				{
					// Only reason 100 is collected as an invoice error, and the remaining history
					// entries are still processed; any other reason is rethrown.
					if (ex.getReason() != 100)
					{
						ErrorHandling.printStackTraceOfException(ex);
						throw ex;
					}
					fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 80, ex.getMessage(), iBewohner));
					fehlerIstAufgetreten = true;
				}
			}
			
			// den spaetesten Berechnungstag aller tatsaechlich belegten Zeitraeume merken
			if (zeitraum.getGueltigBis().isGreaterThan(iMaximalerBerechnungstag) && !aufnahmeHist.isNachEntlassungHistorie()) 
			{
				iMaximalerBerechnungstag = zeitraum.getGueltigBis();
			}

			// Zeitraeume sammeln
			ArrayList<Zeitraum> lZeitraumList = splitZeitraumForIPReg(zeitraum);
			for (int j = 0; j < lZeitraumList.size(); j++)
			{
				Zeitraum lZeitraum = lZeitraumList.get(j);
				// Sub-periods that end before the month, or whose end lies before their start, are
				// dropped and not added.
				if (iMonatsanfang.isGreaterThan(lZeitraum.getGueltigBis())) 
				{
					continue;
				}
				// falls die gueltig_von-, gueltig_bis Zeiten nicht stimmen, dann den Zeitbox-Eintrag komplett
				// ueberspringen
				if (!lZeitraum.getGueltigBis().isGreaterThanOrEqualTo(lZeitraum.getGueltigVon())) 
				{
					continue;
				}
				
				iZeitraeume.add(lZeitraum);
			}
		}
		return fehlerIstAufgetreten;
	}
}
