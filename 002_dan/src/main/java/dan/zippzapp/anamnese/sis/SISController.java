/*
 * Controller for the SIS mask. It loads the dan.resources.sis bundle through the activated
 * program, sets the TAB_SIS right, and builds a PflegeDokModel and a SISPanel with that bundle.
 * The frame title comes from the bundle key sis.titel.
 */
package dan.zippzapp.anamnese.sis;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.WBNewFrameworkPanelHandler.WBNewFrameworkPanelHandlerInit;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.zippzapp.pflegedok.PflegeDokModel;
import dan.zippzapp.signale.SignaleController;

import java.util.ResourceBundle;

/** Maske "Strukturierte Informationssammlung (SIS)": die aktuellen Bewohner in der Navigation, je Bewohner seine SIS-Staende. */
public class SISController extends SignaleController {

	/**
	 * Public init keys for the framework panel handler; each one carries its own constant name as
	 * its identifier string.
	 */
	public static final WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_NOTWENDIGE_LEIS_1 = new WBNewFrameworkPanelHandlerInit("NEW_FRAMEWORK_NOTWENDIGE_LEIS_1");
	public static final WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_NOTWENDIGE_LEIS_2 = new WBNewFrameworkPanelHandlerInit("NEW_FRAMEWORK_NOTWENDIGE_LEIS_2");
	public static final WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_NOTWENDIGE_LEIS_3 = new WBNewFrameworkPanelHandlerInit("NEW_FRAMEWORK_NOTWENDIGE_LEIS_3");
	public static final WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_NOTWENDIGE_LEIS_4 = new WBNewFrameworkPanelHandlerInit("NEW_FRAMEWORK_NOTWENDIGE_LEIS_4");
	public static final WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_NOTWENDIGE_LEIS_5 = new WBNewFrameworkPanelHandlerInit("NEW_FRAMEWORK_NOTWENDIGE_LEIS_5");
	public static final WBNewFrameworkPanelHandlerInit NEW_FRAMEWORK_NOTWENDIGE_LEIS_6 = new WBNewFrameworkPanelHandlerInit("NEW_FRAMEWORK_NOTWENDIGE_LEIS_6");

	public SISController() {
		// The bundle is fetched while the super arguments are evaluated, so a program must already
		// be activated when the controller is created.
		super(getResources());
		setBasicRecht(getRecht());
	}

	public static ResourceBundle getResources() {
		return DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.sis");
	}

	public static StatPflegeRechte getRecht() {
		return StatPflegeRechte.TAB_SIS;
	}

	@Override
	protected BasicModel buildModel() throws Exception {
		// resources is the bundle handed to super in the constructor.
		return new PflegeDokModel(this, resources);
	}

	@Override
	protected BasicPanel buildPanel() throws Exception {
		// The panel receives this controller and creates its own SISLogik from it.
		return new SISPanel(this, resources);
	}

	@Override
	protected String buildFrameTitle() {
		return resources.getString("sis.titel");
	}

}
