/*
 * Controller for a KIM mail composing window with no navigation, guarded by the single right
 * TAB_KIM. It builds its model and panel from the danKimMail resource bundle and holds the mail,
 * one attachment and a list of attachments behind getters and setters. The frame title names the
 * sender mailbox when one is known.
 */
package dan.zippzapp.telematik;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessage;

import java.util.ArrayList;
import java.util.ResourceBundle;

public class KimMailVerfassenController extends BasicController {

    private BusinessObject iMail;
    private BusinessObject iAnhang;

    /**
     * Starts as an empty list rather than null, so addAnhaenge works before any setAnhaenge call.
     */
    private ArrayList<BusinessObject> iAnhaenge = new ArrayList<BusinessObject>();

    public KimMailVerfassenController() {
	super(ResourceBundle.getBundle("dan.resources.danKimMail"));

	// Recht zwangweise setzen. Es kann keine Navigation geben
	setBasicRecht(getRecht());

    }

    /**
     * alle Rechte holen, die für den Controller notwendig sind
     */
    public static ArrayList getRechte() {
	ArrayList lList = new ArrayList();
	lList.add(getRecht());
	return lList;
    }

    public static DanUserAuthorization getRecht() {
	return StatPflegeRechte.TAB_KIM;
    }

    @Override
    protected BasicModel buildModel() throws Exception {
	return new KimMailVerfassenModel(this, resources);
    }

    @Override
    protected BasicPanel buildPanel() throws Exception {
	return new KimMailVerfassenPanel(this, resources);
    }

    @Override
    protected String buildFrameTitle() {
	String lTitle = resources.getString("maske.titel");
	// The cast expects the mail to be a TiKimMessage; the mailbox check keeps a mail without
	// mailbox from failing, e.g. title T and label L give "T  Absender: L".
	if (iMail != null && ((TiKimMessage) iMail).getMailBox() != null) {
	    lTitle = lTitle + "  Absender: " + ((TiKimMessage) iMail).getMailBox().getLabel();
	}
	return lTitle;
    }

    @Override
    public boolean hasNavigation() {
	return false;
    }

    public void setMail(BusinessObject pBusinessObject) {
	iMail = pBusinessObject;
    }

    public void setAnhang(BusinessObject pBusinessObject) {
	iAnhang = pBusinessObject;
    }

    public BusinessObject getAnhang() {
	return iAnhang;
    }

    public BusinessObject getMail() {
	return iMail;
    }

    public ArrayList<BusinessObject> getAnhaenge() {
	return iAnhaenge;
    }

    public void setAnhaenge(ArrayList<BusinessObject> pAnhaenge) {
	// Stores the given list itself, so later addAnhaenge calls also change the caller's list.
	iAnhaenge = pAnhaenge;
    }

    public void addAnhaenge(BusinessObject pBusinessObject) {
	iAnhaenge.add(pBusinessObject);
    }

}
