package dan.database.batch.abrechnung;
import dan.controlling.DanFactory;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.ColumnNames;
import dan.database.StammdatenQueryHandler;
import dan.database.TableNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.database.implementation.SQLKeyWords;
import dan.exceptionHandling.DanValidationException;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.ZeitPeriode;
import dan.util.bereiche.BereichHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

public class Leistungsplanung implements ColumnNames, TableNames, SQLKeyWords
{
	
	public static final Long SORTIER_NR_PFLEGEPAUSCHALE = new Long( 10 );
	public static final Long SORTIER_NR_DEFAULT = new Long( 15 );
	
	protected FehlermeldungenListe fehlermeldungen = null;
	private Bewohner iBewohner = null;
	protected StammdatenQueryHandler stammdatenQuery = null;
	protected ArrayList<KostentraegerBeziehung> iKostentraegerBeziehungen = null;
	protected ResourceBundle resources = ResourceBundle.getBundle( "dan.resources.abrechnung" );
	protected boolean fehlerInAutomatischenPositionen = false;
	private DanDate iLetzterEntlassungstagOhneGrund = null;
	private LeistungsplanungsCache iCache;
	
	/**
	 * Reduces the amount of an incontinence position by one monthly share for every month in which
	 * the resident was present on fewer than pMindestTageAnwesend days. Returns null if the
	 * position has no amount.
	 */
	private Money getBetragFuerInkontinenzregelBW( RechnungsPosition position, int pMindestTageAnwesend ) throws Exception
	{
		if ( position.getBetrag() == null )
		{
			return null;
		}
		
		Money alterWert = position.getBetrag();
		Money neuerWert = (Money)alterWert.clone();
		DanDate gueltigVon = position.getGueltigVon();
		DanDate gueltigBis = position.getGueltigBis();
		double nenner = 1;
		Einheit einheit = position.getEinheit();
		
		// Widens the position to the full billing unit and sets how many monthly shares the amount
		// is split into: 12 for a year, 3 for a quarter, 1 for a month.
		if ( einheit.equals( Einheit.JAHR ) )
		{
			gueltigVon = gueltigVon.getJahresanfang();
			gueltigBis = gueltigVon.getJahresende();
			nenner = 12;
		}
		
		if ( einheit.equals( Einheit.QUARTAL ) )
		{
			gueltigVon = gueltigVon.getQuartalsanfang();
			gueltigBis = gueltigVon.getQuartalsende();
			nenner = 3;
		}
		
		if ( einheit.equals( Einheit.MONAT ) )
		{
			gueltigVon = gueltigVon.getMonatsanfang();
			gueltigBis = gueltigVon.getMonatsende();
			nenner = 1;
		}
		
		ArrayList relevanteAbwesenheiten = Abwesenheit.queryAbwesenheitenOhneAufenthaltsorte( iBewohner.getId(), gueltigVon, gueltigBis );
		boolean wertVeraendert = false;
		
		// Walks the period month by month; monat starts at the first of the first month and is
		// advanced in place at the end of each pass until it passes gueltigBis. For a QUARTAL
		// position from 2 Feb the loop covers Feb, Mar and Apr after alignment to the quarter
		// start.
		DanDate monat = gueltigVon.getMonatsanfang();
		while ( gueltigBis.isGreaterThanOrEqualTo( monat ) )
		{
			int tageAnwesend = ermittleTageAufgenommenImMonat(monat);
			int tageAbwesend = 0;
			if ( !relevanteAbwesenheiten.isEmpty() )
			{
				BereichHandler<DanDate> lBereichHandler = new BereichHandler<DanDate>();
				BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
				BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
				BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<>();

				// Aufnahmebereiche
				ArrayList<BereichHandler.Bereich<DanDate>> lAufnahmeBereiche = new ArrayList<BereichHandler.Bereich<DanDate>>();
				ArrayList<Aufnahmehistorie> lAufnahmehistListe = iCache.queryAufnahmehistorien(monat.getMonatsanfang(), monat.getMonatsende() );
				for ( Aufnahmehistorie lAufnahmeHist : lAufnahmehistListe )
				{
					DanDate lAnfang = lAufnahmeHist.getGueltigVon();
					DanDate lEnde = lAufnahmeHist.getGueltigBis();
					lAufnahmeBereiche.add( new BereichHandler.WBBereich<DanDate>( lAnfang, lEnde ) );
				}
				lAufnahmeBereiche = lBereichHandler.sort( lAufnahmeBereiche, lComparator );

				// Abwesenheiten
				ArrayList<BereichHandler.Bereich<DanDate>> lAbwesendBereiche = new ArrayList<BereichHandler.Bereich<DanDate>>();
				for ( int i = 0; i < relevanteAbwesenheiten.size(); i++ )
				{
					Abwesenheit abwesenheit = (Abwesenheit)relevanteAbwesenheiten.get( i );
					DanDate abwesendVon = abwesenheit.getAbwesendVon();
					DanDate abwesendBis = abwesenheit.getAbwesendBis();
					
					// Nur da Relevanz, wo es Ueberschneidungen mit dem Monat gibt
					if ( ZeitPeriode.hatUeberschneidung(abwesendVon, abwesendBis, monat.getMonatsanfang(), monat.getMonatsende() ) )
					{
						// The day of leaving is not counted as absent; when the absence started
						// before the month, the month's first day is the first absent day instead.
						if ( monat.getMonatsanfang().isGreaterThan(abwesendVon) )
						{
							abwesendVon = monat.getMonatsanfang();
						}
						else
						{
							abwesendVon = abwesendVon.getNextDay();
						}

						// Likewise the return day is not counted as absent; an open-ended absence
						// or one running past the month is cut at the month's last day.
						if ( abwesendBis != null && !abwesendBis.isGreaterThan( monat.getMonatsende() ) )
						{
							abwesendBis = abwesendBis.getPreviousDay();
						}
						else
						{
							abwesendBis = monat.getMonatsende();
						}
						
						// Absence is never counted beyond iLetzterEntlassungstagOhneGrund when
						// that is set.
						if ( iLetzterEntlassungstagOhneGrund != null && abwesendBis.isGreaterThan( iLetzterEntlassungstagOhneGrund) )
						{
							abwesendBis = iLetzterEntlassungstagOhneGrund;
						}
						// Absences of one day shrink to an empty range after trimming both ends
						// and are dropped here.
						if ( abwesendBis.isGreaterThanOrEqualTo( abwesendVon) )
						{
							lAbwesendBereiche.add( new BereichHandler.WBBereich<DanDate>( abwesendVon, abwesendBis ) );
						}
					}
				}
				lAbwesendBereiche = lBereichHandler.sort( lAbwesendBereiche, lComparator );

				
				// Only absence days that fall inside a recorded admission count, so days outside
				// an admission are not subtracted twice from tageAnwesend.
				ArrayList<BereichHandler.Bereich<DanDate>> lRealAbwesendBereiche = lBereichHandler.getLogicalAND( lAufnahmeBereiche, lAbwesendBereiche, lComparator, lChanger, lMergeHandler );

				for (BereichHandler.Bereich<DanDate> lBereich : lRealAbwesendBereiche)
				{
					// Ranges are inclusive at both ends, so a range from the 3rd to the 5th counts
					// 3 days.
					tageAbwesend = tageAbwesend + DanDate.getDifferenzInTagen( lBereich.getBis(), lBereich.getVon() ) + 1;
				}
			}
			if ( tageAnwesend - tageAbwesend < pMindestTageAnwesend )
			{
				// Each month below the minimum removes one share of the original amount, not of
				// the already reduced one. A QUARTAL amount of 90.00 loses 30.00 per short month,
				// so two short months leave 30.00.
				neuerWert = neuerWert.subtract(alterWert.multiply( 1/nenner ) );
				if ( einheit.equals( Einheit.QUARTAL ) )
				{
					position.setBezeichnung( getBemerkungAbwesenheitBW(position, monat ) );
				}
				wertVeraendert = true;
			}
			monat.incrementMonths( 1 );
		}
		// Returns null only when at least one month was deducted and nothing is left; an unchanged
		// amount of zero is still returned as a value.
		if ( wertVeraendert && neuerWert.isNull() )
		{
			return null;
		}
		else
		{
			return neuerWert;
		}
	}
	
	/**
	 * Appends the date to the description; the resource text is added only the first time, later
	 * dates are joined with a comma.
	 */
	private String getBemerkungAbwesenheitNRW( RechnungsPosition pPosition, DanDate pStichtag )
	{
		String bemerkung = resources.getString( "abwesenheit.inkontinenz.nrw" );
		String text = pPosition.getBezeichnung();
		if ( text.indexOf(bemerkung) != -1 )
		{
			return text + ", " + pStichtag.toString();
		}
		else
		{
			return text + "\n" + bemerkung + pStichtag.toString();
		}
	}

	private String getBemerkungAbwesenheitBW( RechnungsPosition pPosition, DanDate pMonat )
	{
		String bemerkung = resources.getString( "abwesenheit.inkontinenz.bw" );
		String text = pPosition.getBezeichnung();
		if ( text.indexOf(bemerkung) != -1 )
		{
			return text + ", " + DanDateUtil.getMonatsnamenJahrString( pMonat );
		}
		else
		{
			return text + "\n" + bemerkung + DanDateUtil.getMonatsnamenJahrString( pMonat );
		}
	}
	
	/**
	 * Selbstzahler needs no check. For Sonstige Person only a hint is written when the recipient
	 * is no Bezugsperson, and the position stays valid. All other kinds go through the period
	 * check and are marked faulty on gaps.
	 */
	private void checkKostentraegerbeziehung( RechnungsPosition position ) throws Exception
	{
		Long empfaengerId = position.getRechnungsEmpfaenger().getId();
		KostentraegerArt kostentraegerArt = position.getKostentraegerArt();
		if ( kostentraegerArt.equals( KostentraegerArt.createSelbstzahlerKostentraegerArt() ) )
		{
			// Keine Prüfung nötig
			return;
		}
		if ( kostentraegerArt.equals( KostentraegerArt.createSonstigePersonKostentraegerArt() ) )
		{
			if ( !iCache.isBezugspersonBeziehung( empfaengerId ) )
			{
				NatuerlichePerson rechEmpfaenger = null;
				try
				{
					// A failed lookup must not stop the run; a person holding only the id is used
					// so the hint can still be written.
					rechEmpfaenger = stammdatenQuery.getNatuerlichePerson( empfaengerId );
				}
				catch ( Exception ex )
				{
					ErrorHandling.printStackTraceOfException(ex, "Fehler in der Leistungsplanung" );
					rechEmpfaenger = new NatuerlichePerson( empfaengerId );
				}
				String text = resources.getString("error.ungueltigeBezugsperson.part1") + " \""
						+ rechEmpfaenger + "\" " + resources.getString("error.ungueltigeBezugsperson.part2") + " "
								+ position.getLeistungsNummer() + " \"" + position.getBezeichnung() + "\" "
								+ resources.getString("error.ungueltigeBezugsperson.part3");
				fehlermeldungen.add( new Fehlermeldung( Fehlermeldung.HINWEIS, 50, text, iBewohner) );
			}
			// Keine weitere Prüfung nötig
			return;
		}
		
		String fehlertext = checkKostentraegerBeziehung( position.getGueltigVon(),
				                                         position.getGueltigBis(),
				                                         position.getEinheit(),
				                                         iKostentraegerBeziehungen,
				                                         position.getKostentraegerArt(),
				                                         resources,
				                                         iBewohner,
				                                         position.getVereinbarteLeistung(),
				                                         position.getRechnungsEmpfaenger() );
		if ( fehlertext != null )
		{
            fehlermeldungen.add( new Fehlermeldung( Fehlermeldung.FEHLER, 51, fehlertext, iBewohner ) );
            position.setFehlerhaft();
		}
	}
	
	/**
	 * Throws DanValidationException when the recipient is a JuristischePerson and the agreed
	 * service is not covered by a matching relation over its whole validity. Other recipients are
	 * not checked.
	 */
	public static void checkKostentraegerBeziehung( VereinbarteLeistung pVLeistung ) throws Exception
	{
		ResourceBundle resources = ResourceBundle.getBundle( "dan.resources.abrechnung" );
		Bewohner bewohner = pVLeistung.getBewohner();
		DanDate von = pVLeistung.getGueltigVon();
		DanDate bis = pVLeistung.getGueltigBis();
		ArrayList beziehungen = DanFactory.getStammdatenQueryHandler().queryKostentraegerBeziehungen( bewohner.getId(), von, bis );
		Person rechEmpf = pVLeistung.getRechnungsEmpfaenger();
		String fehlertext = null;
		if ( rechEmpf instanceof JuristischePerson )
		{
			fehlertext = checkKostentraegerBeziehung( von, bis, pVLeistung.getLeistung().getEinheit(), beziehungen, pVLeistung.getKostentraegerArt(), resources, bewohner, pVLeistung, rechEmpf );
			if ( fehlertext != null )
			{
				throw new DanValidationException( fehlertext );
			}
		}
		
	}
	
	
	// Wird auch verwendet, um zu prüfen, ob bei einer vereinbarten Leistung alle Kostenträgerbeziehungen gepflegt sind
	private static String checkKostentraegerBeziehung( DanDate pPruefenVon,
			                                           DanDate pPruefenBis,
			                                           Einheit pEinheit,
			                                           ArrayList pKostentraegerBeziehungen,
			                                           KostentraegerArt pKostentraegerArt,
			                                           ResourceBundle pResources,
			                                           Bewohner pBewohner,
			                                           VereinbarteLeistung pVLeistung,
			                                           Person pRechnungsEmpfaenger ) throws Exception
	{
		
		// Widens the checked period to whole billing units; an open end (null) stays open.
		if ( pEinheit.equals( Einheit.JAHR ) )
		{
			pPruefenVon = pPruefenVon.getJahresanfang();
			if ( pPruefenBis != null )
			{
			    pPruefenBis = pPruefenBis.getJahresende();
			}
		}
		else if ( pEinheit.equals( Einheit.QUARTAL ) )
		{
			pPruefenVon = pPruefenVon.getQuartalsanfang();
			if ( pPruefenBis != null )
			{
			    pPruefenBis = pPruefenBis.getQuartalsende();
			}
		}
		else if ( pEinheit.equals( Einheit.MONAT ) )
		{
			pPruefenVon = pPruefenVon.getMonatsanfang();
			if ( pPruefenBis != null )
			{
			    pPruefenBis = pPruefenBis.getMonatsende();
			}

		}
		if ( pVLeistung != null )
		{
			// Prüfzeitraum auf die Gültigkeit der vereinbarten Leistung begrenzen
			if ( pVLeistung.getGueltigVon().isGreaterThan( pPruefenVon ) )
			{
				pPruefenVon = pVLeistung.getGueltigVon();
			}
			if ( pVLeistung.getGueltigBis() != null )
			{
				// pPruefenBis is dereferenced here, so when the agreed service has an end date the
				// checked period must have one too.
				if ( pPruefenBis.isGreaterThan(pVLeistung.getGueltigBis() ) )
				{
				   pPruefenBis = pVLeistung.getGueltigBis();
				}
			}
		}
		// Zeitraeumeaufteilen
		String KOSTENTRAEGER = "KOSTENTRAEGER";
		HashMap baseHashMap = new HashMap(4);
		baseHashMap.put(ZeitPeriode.BEWOHNER_ID, pBewohner.getId() );
		baseHashMap.put(ZeitPeriode.VON, pPruefenVon );
		baseHashMap.put(ZeitPeriode.BIS, pPruefenBis );
		
		ArrayList baseListe = new ArrayList(1);
		baseListe.add( baseHashMap );
		
		// Nur die Beziehungen, die für diesen Fall relevant sind, übernehmen
		// und mit dem Träger als Dummy-Objekt versehen
		ArrayList splitListe = new ArrayList( 1 );
		for ( int i = 0; i < pKostentraegerBeziehungen.size(); i++ )
		{
			PflegekassenBeziehung beziehung = (PflegekassenBeziehung)pKostentraegerBeziehungen.get( i );
			KostentraegerArt beziehungKostentraegerArt = beziehung.getKostentraegerArt();
			
			// zunaechst der Kostenträger
			if ( beziehung.getPflegekasse().getId().equals( pRechnungsEmpfaenger.getId() ) &&
				 ( beziehungKostentraegerArt.equals( pKostentraegerArt ) ||
				   beziehungKostentraegerArt.equals( KostentraegerArt.createInkontinenzKostentraegerArt() ) &&
				   pKostentraegerArt.equals( KostentraegerArt.createKrankenkasseKostentraegerArt() ) ||
				   ( beziehungKostentraegerArt.equals( KostentraegerArt.createRentenstelleKostentraegerArt() ) ||
					 beziehungKostentraegerArt.equals( KostentraegerArt.createInkontinenzKostentraegerArt() ) ) && pKostentraegerArt.equals( KostentraegerArt.createSonstigeKostentraegerArt() ) ||
					 beziehungKostentraegerArt.equals( KostentraegerArt.createSonstigeKostentraegerArt() ) && pKostentraegerArt.equals( KostentraegerArt.createRentenstelleKostentraegerArt() ) ) )
			{
			    HashMap splitHashMap = new HashMap( 4 );
			    splitHashMap.put(ZeitPeriode.BEWOHNER_ID, pBewohner.getId() );
			    splitHashMap.put(ZeitPeriode.VON, beziehung.getGueltigVon() );
			    splitHashMap.put(ZeitPeriode.BIS, beziehung.getGueltigBis() );
			    splitHashMap.put( KOSTENTRAEGER, beziehung.getPflegekasse() );
			    splitListe.add( splitHashMap );
			}
			
		}
		ArrayList bewohnerListe = new ArrayList( 1 );
		bewohnerListe.add( pBewohner );
		// split cuts the single base period into sub-periods, and the loop below reads them from
		// baseListe; sub-periods without a KOSTENTRAEGER entry are the uncovered gaps.
		ZeitPeriode.split( bewohnerListe, baseListe, splitListe );
		
		// Ergebnis analysieren
		
		String fehlertext = "";
		for ( int i = 0; i < baseListe.size(); i++ )
		{
			HashMap ergebnis = (HashMap)baseListe.get( i );
			// Es interessiert hier nur, ob für jeden Zeitraum ein Träger zugeordnet wurde.
			if ( ergebnis.get( KOSTENTRAEGER ) == null )
			{
			// es wurde kein Träger gefunden
				String bisString = "...";
				DanDate bis = (DanDate)ergebnis.get(ZeitPeriode.BIS );
				if ( bis != null )
				{
				    bisString = bis.toString();
				}
				// Each gap is listed on its own line; an open end is shown as "...".
				fehlertext = fehlertext + "\n " + ergebnis.get(ZeitPeriode.VON ) + " - " + bisString;
			}
		}
		if ( !fehlertext.equals( "" ) )
		{
			fehlertext = pResources.getString( "error.kostentraegerNichtImmerGueltig" ) + fehlertext;
			fehlertext = fehlertext.replace( "<traeger>", pRechnungsEmpfaenger.toString() );
			// pVLeistung is dereferenced only when a gap was found, so a caller passing null gets
			// a result only when there is no gap.
			fehlertext = fehlertext.replace( "<leisNr>", pVLeistung.getLeistung().getNummer() + " " + pVLeistung.getBezeichnung() );
			fehlertext = fehlertext.replace( "<typ>", pKostentraegerArt.toString() );
			return fehlertext;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Looks up the price of the service for the billing unit that contains gueltigVon. Exactly one
	 * price must cover the whole unit; otherwise an error is recorded. With several prices the one
	 * with the latest end, or the first open-ended one, is used and only a hint is written. Errors
	 * go to the position, or to fehlerInAutomatischenPositionen when position is null.
	 */
	private Preis getGueltigenPreis( Leistung leistung, DanDate gueltigVon, DanDate gueltigBis, RechnungsPosition position ) throws Exception
	{
		DanDate positionGueltigVon = gueltigVon;
		DanDate positionGueltigBis = gueltigBis;
		Einheit einheit = leistung.getEinheit();
		
		if ( einheit.equals( Einheit.JAHR ) )
		{
			positionGueltigVon = positionGueltigVon.getJahresanfang();
			positionGueltigBis = positionGueltigVon.getJahresende();
		}
		
		if ( einheit.equals( Einheit.QUARTAL ) )
		{
			positionGueltigVon = positionGueltigVon.getQuartalsanfang();
			positionGueltigBis = positionGueltigVon.getQuartalsende();
		}
		
		if ( einheit.equals( Einheit.MONAT ) )
		{
			positionGueltigVon = positionGueltigVon.getMonatsanfang();
			positionGueltigBis = positionGueltigVon.getMonatsende();
		}
		
		Preis preis = null;
		ArrayList preise = Preis.queryPreise( leistung.getId(), positionGueltigVon, positionGueltigBis );
		if ( preise.size() == 1 )
		{
			preis = (Preis)preise.get( 0 );
			// A single price that covers only part of the unit is still returned, but the position
			// is flagged as faulty.
			if ( ( preis.getGueltigBis() == null || preis.getGueltigBis().isGreaterThanOrEqualTo( positionGueltigBis ) ) &&
					( preis.getGueltigVon() == null || positionGueltigVon.isGreaterThanOrEqualTo( preis.getGueltigVon() ) ) ) // zeitlich OK
			{
				// nichts weiter zu tun
			}
			else
			{
				String text = resources.getString("error.preisGueltig1.part1") + " "
						+ leistung.getNummer() + " \"" + leistung.getBezeichnung() + "\" " + resources.getString("error.preisGueltig1.part2")
						+ " " + iBewohner.toString() + " " + resources.getString("error.preisGueltig1.part3") + " "
						+ positionGueltigVon.toString() + " " + resources.getString("error.preisGueltig1.part4") + " "
						+ positionGueltigBis.toString() + " " + resources.getString("error.preisGueltig1.part5");
				fehlermeldungen.add( new Fehlermeldung( Fehlermeldung.FEHLER, 60, text, iBewohner) );
				if ( position == null )
				{
				   fehlerInAutomatischenPositionen = true;
				}
				else
				{
				   position.setFehlerhaft();
				}
			}
		}
		// Wenn mehrere Preise gefunden werden, wird der neueste genommen und ein Hinweis erzeugt
		else if ( preise.size() > 1 )
		{
			Preis neuesterPreis = null;
			for (int i = 0; i < preise.size(); i++ )
			{
				preis = (Preis)preise.get( i );
				// An open-ended price is treated as the newest and ends the search.
				if ( preis.getGueltigBis() == null )
				{
					neuesterPreis = preis;
					break;
				}
				if ( neuesterPreis == null)
				{
					neuesterPreis = preis;
				}
				else if ( preis.getGueltigBis().isGreaterThan(neuesterPreis.getGueltigBis() ) )
				{
					neuesterPreis = preis;
				}
			}
			 String text = resources.getString("error.preisGueltig2.part1") + " " + leistung.getNummer()
					+ " \"" + leistung.getBezeichnung() + "\" " + resources.getString("error.preisGueltig2.part2") + " "
					+ iBewohner.toString() + " " + resources.getString("error.preisGueltig2.part3") + " "
							+ positionGueltigVon.toString() + " " + resources.getString("error.preisGueltig2.part4") + " "
									+ positionGueltigBis.toString() + " " + resources.getString("error.preisGueltig2.part5");
			 fehlermeldungen.add( new Fehlermeldung( Fehlermeldung.HINWEIS, 61, text, iBewohner) );
			 return neuesterPreis;
		}
		else // Preise sind nicht zugeordnet, also auf Fehler setzen
		{
			// With no price found, null is returned after recording the error.
			addMissingPreisError(leistung, gueltigVon, gueltigBis);
			if ( position == null )
			{
			   fehlerInAutomatischenPositionen = true;
			}
			else
			{
			   position.setFehlerhaft();
			}
		}
		return preis;
	}

	/**
	 * Gives the sort order of invoice positions by service type; unknown or null types get
	 * SORTIER_NR_DEFAULT, 15.
	 */
	public static Long getSortierNr( Leistungstyp leistungstyp )
	{

		if ( leistungstyp == null )
		{
			return new Long( 15 );
		}
		
		if ( leistungstyp.equals( Leistungstyp.createTypPflegeleistung() ) ||
				leistungstyp.equals( Leistungstyp.createTypAusbildungsumlage() ) )
		{
			return new Long( 1 );
		}
		if ( leistungstyp.equals( Leistungstyp.createTypUnterkunftUndVerpflegung() ) )
		{
			return new Long( 2 );
		}
		if ( leistungstyp.equals( Leistungstyp.createTypUnterkunft() ) )
		{
			return new Long( 3 );
		}
		if ( leistungstyp.equals( Leistungstyp.createTypVerpflegung() ) )
		{
			return new Long( 4 );
		}
		if ( leistungstyp.equals( Leistungstyp.createTypInvestition() ) )
		{
			return new Long( 5 );
		}
		if ( leistungstyp.equals( Leistungstyp.createTypZusatzleistungAbleben() ) ||
			 leistungstyp.equals( Leistungstyp.createTypZusatzleistungAuszug() ) )
		{
			return new Long( 6 );
		}
		if ( leistungstyp.equals( Leistungstyp.createTypInkontinenzpauschale() ) )
		{
			return new Long( 8 );
		}
		// Verpflegung already returns 4 above, so this branch is never reached.
		if ( leistungstyp.equals( Leistungstyp.createTypVerpflegung() ) )
		{
			return new Long( 9 );
		}
		
		if ( Leistungstyp.isPflegepauschale( leistungstyp ) )
		{
			return SORTIER_NR_PFLEGEPAUSCHALE;
		}
		
		if ( Leistungstyp.isEigenanteilSozialhilfe( leistungstyp ) )
		{
			return new Long( 12 );
		}
		
		if ( leistungstyp.equals( Leistungstyp.createTypEigenanteilKurzzeit() ) )
		{
			return new Long( 13 );
		}

		
		return SORTIER_NR_DEFAULT;
	}
	
}
