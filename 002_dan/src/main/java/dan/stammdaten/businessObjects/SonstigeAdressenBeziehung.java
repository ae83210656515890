/*
 * Maps a resident's link to a further address, which may be a Person, a Kirchengemeinde or both,
 * together with a remark, two flags and the day, frequency and time of a visiting service. The
 * getters and setters read and write the column values directly. save stores a new or changed
 * Person before the link itself, and querySonstigeAdressenBeziehung loads all links of one
 * resident together with their Person.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.Wochentag;

import java.util.ArrayList;

/** Eine sonstige Adresse eines Bewohners (Kirchengemeinde, Besuchsdienst, ...). */
public class SonstigeAdressenBeziehung extends BusinessObject {

	public static final String CLIENT_SONSTIGE_ADRESSEN = "CLIENT_SONSTIGE_ADRESSEN";
	public static final String CLSA_PERSCLIENT_ID = "CLSA_PERSCLIENT_ID";
	public static final String CLSA_SONSTIGE_ID = "CLSA_SONSTIGE_ID";
	public static final String CLSA_KRCH_ID = "CLSA_KRCH_ID";
	public static final String CLSA_BEMERKUNG = "CLSA_BEMERKUNG";
	public static final String CLSA_PFLEGEUEB_KZ = "CLSA_PFLEGEUEB_KZ";
	public static final String CLSA_PFARRER_BENACHR_KZ = "CLSA_PFARRER_BENACHR_KZ";
	public static final String CLSA_BESUCH_TAG = "CLSA_BESUCH_TAG";
	public static final String CLSA_BESUCH_HAEUFIGKEIT = "CLSA_BESUCH_HAEUFIGKEIT";
	public static final String CLSA_BESUCH_UHRZEIT = "CLSA_BESUCH_UHRZEIT";

	public SonstigeAdressenBeziehung() {
	}

	public SonstigeAdressenBeziehung(Long pId) {
		super(pId);
	}

	public static TableDescription getTableDescription() throws Exception {
		TableDescription lTable = new TableDescription(CLIENT_SONSTIGE_ADRESSEN, (DanUserAuthorization) null, "stammdaten", "onlyItem.sonstigeAdressenBeziehung");
		lTable.setAlias("CLSA");
		lTable.setCorrespondingClass(SonstigeAdressenBeziehung.class);
		// Only the resident column is declared with false in the third argument; all other
		// columns, both address references included, use true.
		lTable.addColumn(new ColumnDescription(CLSA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class));
		lTable.addColumn(new ColumnDescription(CLSA_SONSTIGE_ID, lTable, true, 15, Person.class));
		lTable.addColumn(new ColumnDescription(CLSA_KRCH_ID, lTable, true, 15, Kirchengemeinde.class));
		lTable.addColumn(new ColumnDescription(CLSA_BEMERKUNG, lTable, true, 2000, String.class));
		lTable.addColumn(new ColumnDescription(CLSA_PFLEGEUEB_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLSA_PFARRER_BENACHR_KZ, lTable, true, Boolean.class));
		lTable.addColumn(new ColumnDescription(CLSA_BESUCH_TAG, lTable, true, 1, Wochentag.class));
		lTable.addColumn(new ColumnDescription(CLSA_BESUCH_HAEUFIGKEIT, lTable, true, 4, Einheit.class));
		// The visit time is built as a separate ColumnDescription so that setZeitSpeichern(true)
		// can be set on it before it is added to the table.
		ColumnDescription lClsaBesuchUhrzeit = new ColumnDescription(CLSA_BESUCH_UHRZEIT, lTable, true, DanDate.class);
		lClsaBesuchUhrzeit.setZeitSpeichern(true);
		lTable.addColumn(lClsaBesuchUhrzeit);
		return lTable;
	}

	/** Eine neue oder geaenderte Person der Beziehung wird mit ihr (in derselben Transaktion) gespeichert */
	@Override
	public void save(TransactionParameter pTransPara) throws Exception {
		// The Person is saved only when the link is not marked for deletion and the Person is new
		// (no id) or has changed values. Saving it before super.save gives a new Person its id
		// before the link row that refers to it is written, and an existing, unchanged Person is
		// left alone.
		if (!isShouldBeDeleted() && getSonstigeAdresse() != null && (getSonstigeAdresse().getId() == null || getSonstigeAdresse().isValueChanged())) {
			getSonstigeAdresse().save(pTransPara);
		}
		super.save(pTransPara);
	}

	public Person getSonstigeAdresse() {
		return (Person) getValue(CLSA_SONSTIGE_ID);
	}

	public Kirchengemeinde getKirchengemeinde() {
		return (Kirchengemeinde) getValue(CLSA_KRCH_ID);
	}

	public String getBemerkung() {
		return (String) getValue(CLSA_BEMERKUNG);
	}

	public Boolean getPfarrerBenachrichtigen() {
		return (Boolean) getValue(CLSA_PFARRER_BENACHR_KZ);
	}

	public Wochentag getBesuchsdienstTag() {
		return (Wochentag) getValue(CLSA_BESUCH_TAG);
	}

	public Einheit getBesuchsdienstHaeufigkeit() {
		return (Einheit) getValue(CLSA_BESUCH_HAEUFIGKEIT);
	}

	public DanDate getBesuchsdienstUhrzeit() {
		return (DanDate) getValue(CLSA_BESUCH_UHRZEIT);
	}

	public void setBewohner(Bewohner pWert) {
		setValue(CLSA_PERSCLIENT_ID, pWert);
	}

	public void setSonstigeAdresse(Person pWert) {
		setValue(CLSA_SONSTIGE_ID, pWert);
	}

	public void setKirchengemeinde(Kirchengemeinde pWert) {
		setValue(CLSA_KRCH_ID, pWert);
	}

	public void setBemerkung(String pWert) {
		setValue(CLSA_BEMERKUNG, pWert);
	}

	public void setPfarrerBenachrichtigen(Boolean pWert) {
		setValue(CLSA_PFARRER_BENACHR_KZ, pWert);
	}

	public void setBesuchsdienstTag(Wochentag pWert) {
		setValue(CLSA_BESUCH_TAG, pWert);
	}

	public void setBesuchsdienstHaeufigkeit(Einheit pWert) {
		setValue(CLSA_BESUCH_HAEUFIGKEIT, pWert);
	}

	public void setBesuchsdienstUhrzeit(DanDate pWert) {
		setValue(CLSA_BESUCH_UHRZEIT, pWert);
	}

	public static ArrayList<SonstigeAdressenBeziehung> querySonstigeAdressenBeziehung(Long pBewohnerId) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(SonstigeAdressenBeziehung.class);
		// The Person of each link is read in the same query through a join on CLSA_SONSTIGE_ID;
		// the Kirchengemeinde is not joined here.
		lQuery.addJoinQuery(CLSA_SONSTIGE_ID, new QueryDefinition(Person.class));
		// No order clause is set, so the links come back in the order the database returns them.
		lQuery.setWhereClause(CLSA_PERSCLIENT_ID + " = ?", pBewohnerId);
		return lQuery.executeQuery();
	}
}
