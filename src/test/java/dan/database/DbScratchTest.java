package dan.database;

import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.implementation.StammdatenQuery;
import dan.stammdaten.businessObjects.*;
import dan.test.DanTestDatabase;
import dan.util.Personentyp;
import java.io.*;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class DbScratchTest {
	static Krankenkasse kasse(String n, long zz, Long fibu) throws Exception {
		Krankenkasse k = new Krankenkasse();
		k.setPersonentyp(Personentyp.KRANKEN_PFLEGE_KASSE);
		k.setNachname(n);
		k.setValue("PERS_ZIPPZAPP_ID", zz);
		k.setValue("PERS_FIBU_KONTO_NR", fibu);
		TransactionHandler.save(k);
		return k;
	}
	@Test
	void scratch() throws Exception {
		DanConnection lCon = DanTestDatabase.connect();
		StammdatenQuery lQ = (StammdatenQuery) lCon.getStammdatenQuery();
		System.out.println("ZZ a " + lQ.getNextKrankenPflegekasseZippZappId() + " " + Person.getNextFibuKontoNr(Krankenkasse.class, "PERS_FIBU_KONTO_NR", Person.PTYP_KRANKEN_PFLEGE_KASSE));
		kasse("K1", 400000, 9000000L);
		System.out.println("ZZ b " + lQ.getNextKrankenPflegekasseZippZappId() + " " + Person.getNextFibuKontoNr(Krankenkasse.class, "PERS_FIBU_KONTO_NR", Person.PTYP_KRANKEN_PFLEGE_KASSE));
		kasse("K2", 500000, null);
		File f = new File(SystemPropertiesHandler.getSystemPropertyFilename());
		Properties p = new Properties(); try (InputStream i = new FileInputStream(f)) { p.load(i); }
		p.setProperty("customizing.4424", "true");
		try (OutputStream o = new FileOutputStream(f)) { p.store(o, null); }
		SystemPropertiesHandler.reload();
		try { System.out.println("ZZ c " + lQ.getNextKrankenPflegekasseZippZappId()); } catch (Exception e) { System.out.println("ZZ c FEHLER " + e); }
		try { System.out.println("ZZ d " + lQ.getNextKrankenPflegekasseZippZappId()); } catch (Exception e) { System.out.println("ZZ d FEHLER " + e); }
	}
}
