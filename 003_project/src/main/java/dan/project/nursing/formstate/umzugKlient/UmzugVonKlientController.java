/*
 * Builds the client-move form on the BasicController framework: the model queries the residents
 * for navigation, and the panel embeds the export and import buttons of FSUmzugVonKlientAbstract.
 * The panel remembers the resident last passed to setBusinessObject, and the embedded form reads
 * that resident as the one to export. For either action it opens a file chooser filtered to zip
 * files.
 */
package dan.project.nursing.formstate.umzugKlient;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Maske "Umzug von Klient" (Menue Masken): die Bewohner des Mandanten in der Navigation, Export und Import der Umzugsdatei. */
public class UmzugVonKlientController extends BasicController
{
	public UmzugVonKlientController()
	{
		super(ResourceBundle.getBundle("dan.resources.umzugKlient"));
		setBasicRecht(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN);
	}

	@Override
	protected BasicModel buildModel() throws Exception
	{
		return new BasicModel(this, resources)
		{
			@Override
			public ArrayList queryData() throws Exception
			{
				return Bewohner.queryBewohner();
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception
	{
		return new BasicPanel(this, resources)
		{
			// Null until navigation passes a business object; while it is null, starte() refuses
			// an export and only writes a message to the log.
			private Bewohner iBewohner;

			{
				setLayout(new BorderLayout());
				add(new FSUmzugVonKlientAbstract()
				{
					@Override
					protected Bewohner getBewohner()
					{
						return iBewohner;
					}

					@Override
					protected File waehleDatei(boolean pExport)
					{
						JFileChooser lChooser = new JFileChooser();
						lChooser.setFileFilter(new FileNameExtensionFilter(resources.getString("datei.filter"), "zip"));
						int lAntwort = pExport ? lChooser.showSaveDialog(getBasicWindow()) : lChooser.showOpenDialog(getBasicWindow());
						// Cancel or closing the chooser yields null, which makes starte() stop
						// without doing anything.
						return lAntwort == JFileChooser.APPROVE_OPTION ? lChooser.getSelectedFile() : null;
					}
				}.getSketchButtons(), BorderLayout.CENTER);
			}

			@Override
			public void setBusinessObject(BusinessObject pBusinessObject)
			{
				// The cast relies on navigation passing only objects from queryBewohner.
				iBewohner = (Bewohner) pBusinessObject;
				super.setBusinessObject(pBusinessObject);
			}
		};
	}

	@Override
	protected String buildFrameTitle()
	{
		return resources.getString("maske.titel");
	}
}
