package dan.database;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;

import java.util.ArrayList;

/** Die Abfragen der Stammdaten; umgesetzt von der StammdatenQuery des Datenbanksystems */
public interface StammdatenQueryHandler {

	/** Das Objekt mit der ID (ein fehlendes ist ein Fehler) */
	BusinessObject getBusinessObject(Long pId, Class pBusinessObjectClass) throws Exception;

	BusinessObject getBusinessObject(Long pId, Class pBusinessObjectClass, String... pWantedColumns) throws Exception;

	/** Alle Objekte der Klasse, bei Mandantentabellen die des aktuellen Mandanten */
	ArrayList queryBusinessObjects(Class pBusinessObjectClass) throws Exception;

	ArrayList queryBusinessObjectsConcernType(Class pBusinessObjectClass) throws Exception;

	ArrayList queryAllgemein(QueryDefinition pDefinition) throws Exception;

	Long queryAllgemeinCount(QueryDefinition pDefinition, boolean pPrintQueryString) throws Exception;

	/** Die Zeit der Datenbank */
	DanDate getDatabaseTime() throws Exception;

	/** Die naechste Kontonummer der Finanzbuchhaltung fuer den Personentyp (null: noch keine) */
	Long getNextFibuKontoNr(Class pBusinessObjectClass, String pFibuKontoNrColumnName, Long pPersonTyp, int pSchritt) throws Exception;

	boolean tableExists(String pTableName) throws Exception;

	boolean columnExists(String pColumnName) throws Exception;
}
