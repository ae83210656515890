package dan.stammdaten.businessObjects.transmandant;

import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;

import java.util.ArrayList;

/**
 * Eine Tabelle, deren Zeilen Mandanten zugeordnet sind, die aber auch mandantenuebergreifend gelesen
 * wird: die Klasse legt ihre Mandantenspalte selbst an und belegt sie vor dem Einfuegen
 * (TransmandantHandler), statt sie automatisch anzulegen.
 */
public class TableDescriptionMandantGeladen extends TableDescription {

	public TableDescriptionMandantGeladen(String pTableName, ArrayList<? extends DanUserAuthorization> pReadRights, String pResourceName, String pDisplayKey) {
		super(pTableName, pReadRights, pResourceName, pDisplayKey);
		// The Mandant column is not filled in on its own; TransmandantHandler.vorbelegungMandant
		// sets it before inserting.
		setMandantVorbelegt(false);
	}
}
