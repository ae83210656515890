package dan.application.appServer.server.install;

/** Baut die Liste der Konfigurationsdateien aus den Namen in AppServerCommunicationInstallDefinitions. */
public class VConfigBuilder {

	public VConfig[] buildList() {
		// The help file matches only by its exact name. The launch properties match by the
		// patterns in sDYNAMIC_VCONFIG.
		return new VConfig[] {
			new VConfig(AppServerCommunicationInstallDefinitions.sVCONFIG_LAUNCH_PROPERTIES_NAME, AppServerCommunicationInstallDefinitions.sDYNAMIC_VCONFIG),
			new VConfig(AppServerCommunicationInstallDefinitions.sVCONFIG_HELP_NAME, new String[] {AppServerCommunicationInstallDefinitions.sVCONFIG_HELP_NAME})};
	}
}
