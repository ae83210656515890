package dan.finanz.dta;

import dan.finanz.dta.syntax.Datenfeld;
import dan.finanz.dta.syntax.EDI;
import dan.finanz.dta.syntax.Gruppe;
import dan.finanz.dta.syntax.KOTR;
import dan.finanz.dta.syntax.SGB_XI.PLAA;
import dan.finanz.dta.syntax.SGB_XI.PLAA_V2;
import dan.finanz.dta.syntax.SGB_XI.PLAA_V4;
import dan.finanz.dta.syntax.SGB_XI.PLGA;
import dan.finanz.dta.syntax.SLGA;
import dan.finanz.dta.syntax.SLLA_A;
import dan.finanz.dta.syntax.SLLA_A_V19;
import dan.finanz.dta.syntax.SLLA_C;
import dan.finanz.dta.syntax.SLLA_P;
import dan.finanz.dta.syntax.SLLA_Q;
import dan.finanz.dta.syntax.SLLA_R;
import dan.finanz.dta.syntax.Segment;
import dan.finanz.dta.syntax.SyntaxElement;
import dan.util.DTA_Verfahren;
import dan.util.logging.DanLogger;

import java.lang.reflect.Modifier;

public abstract class DTA_Handler
{
    /**
     * Initialisierung von DTA Objekten über Reflection. Jedes Feld wird geprüft und der Name vom jeweiligen Element gesetzt. Der Name wird ermittelt, indem bei Gruppen und
     * Datenfeldern der Feldname von der Java Variablen um die ersten 4 Zeichen gekürzt wird. Bei Segmenten wird der Variablen-Feldname als Name genommen. Z.B: "UNA".
     */
    public static void initSyntax(Class pClass)
    {
        // getFields returns only public fields, inherited ones included. Non-public definitions
        // are never named.
        var lFields = pClass.getFields();

        SyntaxElement lSyntaxElement = null;
        for (var lField : lFields)
        {
            // Only static fields are read, so get(null) needs no instance.
            if (Modifier.isStatic(lField.getModifiers()))
            {
                String lName = null;
                try
                {
                    var lValue = lField.get(null);
                    if (lValue instanceof SyntaxElement) {
                        lSyntaxElement = (SyntaxElement) lValue;

                        if (lSyntaxElement instanceof Segment)
                        {
                            lName = lField.getName();
                        } else if (lSyntaxElement instanceof Gruppe || lValue instanceof Datenfeld)
                        {
                            // Gruppe and Datenfeld names drop the first four characters of the
                            // field name. A field name shorter than four characters throws
                            // StringIndexOutOfBoundsException, which is not caught here.
                            lName = lField.getName().substring(4, lField.getName().length());
                        }

                        // A SyntaxElement that is neither Segment, Gruppe nor Datenfeld gets a
                        // null name.
                        lSyntaxElement.setName(lName);
                    }
                } catch (IllegalAccessException pEx)
                {
                    // An inaccessible field is skipped, and the remaining fields are still
                    // processed.
                    lSyntaxElement = null;
                }
            }
        }
    }

    /**
     * Alle Definitionen der Syntax Elemente einlesen. Die Bezeichnung wird aus dem Variablennamen gebildet. Bei Gruppen / Datenfeldern wird der Variablenname um die ersten 4 Zeichen gekürzt. Bei Segmenten wird
     * die Bezeichnung direkt vom Variablennamen gebildet (z.B. UNA)
     */
    protected void initSyntax()
    {
        initSyntax(EDI.class);
        initSyntax(KOTR.class);
        initSyntax(SLGA.class);
        initSyntax(SLLA_A.class);
        initSyntax(SLLA_A_V19.class);
        initSyntax(SLLA_C.class);
        initSyntax(SLLA_P.class);
        initSyntax(SLLA_Q.class);
        initSyntax(SLLA_R.class);
        initSyntax(PLGA.class);
        initSyntax(PLAA.class);
        initSyntax(PLAA_V2.class);
        initSyntax(PLAA_V4.class);
    }

    /**
     * Returns null for a null name and for any code other than "05" or "06".
     */
    public static DTA_Verfahren getDTA_Verfahren(String pDateiName)
    {
        if (pDateiName == null)
        {
            return null;
        }

        // Der Dateiname ist wie folgt aufgebaut:
        // kv0{Verfahren}{VerfahrenDetail}.8s , z.B. kv0605u002.g01 <br>
        // Wir lesen in einem String an der Stelle 3-4 aus. Folgende Mögliche Verfahren:
        // 05 -SGB_V
        // 06 -SGB XI

        var lText = pDateiName.substring(2, 4);
        // substring(2, 4) takes the third and fourth characters. For "kv0605u002.g01" this gives
        // "06", which means SGB_XI. A name shorter than four characters throws
        // StringIndexOutOfBoundsException.
        if ("05".equals(lText))
        {
            return DTA_Verfahren.SGB_V;
        } else if ("06".equals(lText))
        {
            return DTA_Verfahren.SGB_XI;
        }

        {
            DanLogger.getLogger().info("Kein Verfahren an der Stelle 3-4 in der KostenträgerDatei: '" + pDateiName + "' gefunden !!!" );
            return null;
        }
    }
}
