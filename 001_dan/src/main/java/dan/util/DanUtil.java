package dan.util;

import dan.exceptionHandling.DanDateException;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.exceptionHandling.database.DanAbortException;
import dan.exceptionHandling.database.DanSQLException;
import dan.exceptionHandling.resolve.WBValidationException;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Stornierbar;
import dan.stammdaten.businessObjects.util.DanTulipanDataObject;
import dan.util.bereiche.BereichHandler;
import dan.util.lambda.NullSafeFunction;
import dan.util.logging.DanLogger;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.ListModel;

/**
 * Enthält Utility-Methoden, welche noch nirgends anders passen
 */
public class DanUtil
{
  public static final String BL_TAG_START = "[BL]";
  public static final String BI_TAG_START = "[BI]";
  public static final String BI_TAG_END = "[/BI]";
  public static final String BL_TAG_END = "[/BL]";

  public static void callDeveloperFunctionDebug()
  {
    DanLogger.getLogger().debug("debug");
  }

  public static Object callDeveloperFunction(String pMethodName, Class[] pParamType, Object[] pParamObj)
  {
    try
    {
      if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper() == false)
        return null;
      if (DanProgram.getActivatedProgram().getSystemPropertiesHandler().isDanSoftwareExtraDeveloperVersion() == false)
        return null;

      Class lClassName = Class.forName("dan.developer.DeveloperVersion");
      if (lClassName == null)
        return null;

      Method lMethod = lClassName.getMethod(pMethodName, pParamType);
      if (lMethod == null)
        return null;

      Object lReturn = lMethod.invoke(null, pParamObj);
      return lReturn;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public static boolean equalsBoId(DanTulipanDataObject pBO1, DanTulipanDataObject pBO2)
  {
    return equals(pBO1.getId(), pBO2.getId());
  }

  public static boolean equals(Object o1, Object o2)
  {
    return equals(o1, o2, false);
  }
  /**
   * Vergleicht die Objekte auf Gleichheit, dabei gilt null als gleich null.
   *
   * Ist pStringNullLeerGleich true, werden leere bzw. nur aus Leerzeichen bestehende Strings wie null behandelt.
   */
  public static boolean equals(Object o1, Object o2, boolean pStringNullLeerGleich)
  {
    if (pStringNullLeerGleich == true)
    {
      if (o1 instanceof String)
        if ((((String)o1).trim()).equals(""))
          o1 = null;
       if (o2 instanceof String)
         if (((String)o2).trim().equals(""))
          o2 = null;
    }
    if (o1 == null)
    {
      if (o2 == null)
        return true;
      else
        return false;
    }
    else
    {
      if (o2 == null)
        return false;
      else
        return o1.equals(o2);
    }
  }

  public static boolean equalsBoIdMitNull(DanTulipanDataObject pBo1, DanTulipanDataObject pBo2)
  {
    if (pBo1 == null)
    {
      if (pBo2 == null)
        return true;
      else
        return false;
    }
    // bo1 != null
    if (pBo2 == null)
      return false;
    else
    { // BO1 und BO2 != null
      if (pBo1.getId() == null)
      {
        if (pBo2.getId() == null)
        {
          // Prüfe noch auf die InterimIDs
          if (pBo1.getInterimId() == null)
          {
            if (pBo2.getInterimId() == null)
              return true;
            else
              return false;
          }
          else
          {
            if (pBo2.getInterimId() == null)
              return false;
            else
              return pBo1.getInterimId().equals(pBo2.getInterimId());
          }
        }
        else
          return false;
      }
      else{
        if (pBo2.getId() == null)
          return false;
        else
          return pBo1.getId().equals(pBo2.getId());
      }
    }
  }

  public static boolean fits(String pDefinition, String pDateiname, boolean pFileVerzeichnisse, boolean pCaseSensitive)
  {
    if (pDefinition != null && pDateiname != null)
    {
      String lDefinition;
      String lDateiname;
      if (pCaseSensitive)
      {
        lDefinition = pDefinition;
        lDateiname = pDateiname;
      }
      else
      {
        lDefinition = pDefinition.toLowerCase(Locale.GERMANY);
        lDateiname = pDateiname.toLowerCase(Locale.GERMANY);
      }

      int lIndex = lDefinition.indexOf("*");
      if (lIndex == -1)
        return lDefinition.equals(lDateiname);

      // Ist vor dem Stern nicht aus der Definition, dann false
      if (lIndex > 0)
      {
        if (lDateiname.startsWith(lDefinition.substring(0, lIndex)) == false)
          return false;
      }

      // Ist nach dem Stern nicht aus der Definition, dann false
      if ((lIndex + 1) < lDefinition.length())
      {
        if (lDateiname.endsWith(lDefinition.substring(lIndex + 1)) == false)
          return false;
      }

      if (pFileVerzeichnisse)
      {
        String lMittelTeil;
        if (lIndex == 0)
          lMittelTeil = lDateiname.substring(0, (lDateiname.length() - (lDefinition.length() - 1)));
        else if ((lIndex + 1) == lDefinition.length())
          lMittelTeil = lDateiname.substring(lIndex);
        else
          lMittelTeil = lDateiname.substring(lIndex, (lDateiname.length() - (lDefinition.length() - (lIndex + 1))));

        if (lMittelTeil.indexOf(File.separator) != -1)
          return false;
      }

      return true;
    }

    if (pDefinition == null && pDateiname == null)
      return true;

    return false;
  }

  public static String fitsQuery(String pDefinition, String pQuery, boolean pQueryField, boolean pCaseSensitive)
  {
    if (pDefinition != null && pQuery != null)
    {
      String lDefinition;
      String lQuery;
      if (pCaseSensitive)
      {
        lDefinition = pDefinition;
        lQuery = pQuery;
      }
      else
      {
        lDefinition = pDefinition.toLowerCase(Locale.GERMANY);
        lQuery = pQuery.toLowerCase(Locale.GERMANY);
      }
      String lReturn = fitsString(lDefinition, lQuery);

      if (isEmpty(lReturn))
        return null;
      if (pQueryField)
        if (lReturn.indexOf("'") != -1 || lReturn.indexOf("AND") != -1 || lReturn.indexOf("OR") != -1)
          return null;
      return lReturn;
    }
    return null;
  }

  public static String fitsString(String pDefinition, String pValue)
  {
      String lReturn;
      int lIndex = pDefinition.indexOf("*");
      if (lIndex == -1)
        return null;

      // Ist vor dem Stern nicht aus der Definition, dann false
      if (lIndex > 0)
      {
        if (pValue.startsWith(pDefinition.substring(0, lIndex)) == false)
          return null;
      }

      // Ist nach dem Stern nicht aus der Definition, dann false
      if ((lIndex + 1) < pDefinition.length())
      {
        if (pValue.endsWith(pDefinition.substring(lIndex + 1)) == false)
          return null;
      }

      if (lIndex == 0)
        lReturn = pValue.substring(0, (pValue.length() - (pDefinition.length() - 1)));
      else if ((lIndex + 1) == pDefinition.length())
        lReturn = pValue.substring(lIndex);
      else
        lReturn = pValue.substring(lIndex, (pValue.length() - (pDefinition.length() - (lIndex + 1))));
    return lReturn;
  }

  public static <E> boolean equalsArray(E[] pList1, E[] pList2)
  {
    return equalsList(buildArrayList(pList1), buildArrayList(pList2));
  }

  public static <E> boolean containsListAsElement(ArrayList<ArrayList<E>> pSource, ArrayList<E> pSearchFor)
  {
    if (isEmpty(pSource))
      return false;
    for(ArrayList<E> lCompare : pSource)
    {
      if (equalsList(lCompare, pSearchFor))
        return true;
    }
    return false;
  }

  public static <E> ArrayList<E> buildMissingList(ArrayList<E> pAll, ArrayList<E> pWanted)
  {
    ArrayList<E> lMissingList = new ArrayList<>();
    for(E lElement : pAll)
    {
      if (pWanted.contains(lElement) == false)
        lMissingList.add(lElement);
    }
    return lMissingList;
  }

  public static <E> boolean equalsList(List<E> pList1, List<E> pList2)
  {
    return equalsList(pList1, pList2, (pList, pObject) -> pList.contains(pObject)); // TODO geht das als Methodenreferenz: pList::contains
  }
  public static <E> boolean equalsList(List<E> pList1, List<E> pList2, BiFunction<List<E>, E, Boolean> pContainsFunction)
  {
    if (pList1 != null && pList2 != null)
    {
      if (pList1.size() != pList2.size())
        return false;
      for (E lObject : pList1)
        if (pContainsFunction.apply(pList2, lObject) == false)
          return false;
      for (E lObject : pList2)
        if (pContainsFunction.apply(pList1, lObject) == false)
          return false;
    }
    else
    {
      if (pList1 != null || pList2 != null)
        return false;
    }
    return true;
  }

  /**
   * Prüft ob alle Elemente aus pListCheck in pListSearch enthalten sind
   */
  public static boolean containsList(ArrayList pListCheck, ArrayList pListSearch)
  {
    if (pListCheck == null || pListCheck.isEmpty() == true)
      return true;
    if (pListSearch == null || pListSearch.isEmpty() == true)
      return false;

    for (Object lCheck : pListCheck)
    {
      if (pListSearch.contains(lCheck) == false)
        return false;
    }

    return true;
  }

  public static ArrayList removeList(ArrayList pListCheck, ArrayList pListSearch)
  {
    ArrayList lReturn = new ArrayList();

    if (pListCheck == null || pListCheck.isEmpty() == true)
      return lReturn;
    if (pListSearch == null || pListSearch.isEmpty() == true)
    {
      lReturn.addAll(pListCheck);
      return lReturn;
    }

    for (Object lCheck : pListCheck)
    {
      if (pListSearch.contains(lCheck) == false)
      {
        lReturn.add(lCheck);
      }
    }

    return lReturn;
  }

  public static boolean containsById(DanTulipanDataObject pObject, DanTulipanDataObject... pList)
  {
    if (isEmpty(pList))
      return false;
    for (DanTulipanDataObject lObject : pList)
      if (equals(pObject.getId(), lObject.getId()))
        return true;
    return false;
  }

  // equals

  public static boolean equals(byte[] pArray1, byte[] pArray2)
  {
    if (pArray1 != null && pArray2 != null)
      return Arrays.equals(pArray1, pArray2);
    return pArray1 == null && pArray2 == null;
  }

  public static boolean equals(Object[] pArray1, Object[] pArray2)
  {
    if (pArray1 != null && pArray2 != null)
      return Arrays.equals(pArray1, pArray2);
    return pArray1 == null && pArray2 == null;
  }

  public static boolean equalsComparableClass(Class<?> pClass1, Class<?> pClass2)
  {
    if (pClass1 == null)
    {
      if (pClass2 == null)
        return true;
      else
        return false;
    }
    if (pClass2 == null)
      return false;
    if (pClass1.equals(pClass2))
      return true;
    return getNonPrivatComparableClass(pClass1).equals(getNonPrivatComparableClass(pClass2));
  }

  public static Class<?> getNonPrivatComparableClass(Class<?> pClass)
  {
    Class<?> lClass = pClass;
    while (Modifier.isPublic(lClass.getModifiers()) == false)
    {
      if (lClass.getSuperclass() != null && isInstanceOf(lClass.getSuperclass(), Comparable.class))
        lClass = lClass.getSuperclass();
      else
        break;
    }
    return lClass;
  }

  public static <T extends Comparable<? super T>> int compareTo(T o1, T o2, boolean pNullFirst)
  {
    int lNull1 = -1;
    int lNull2 = 1;
    if (pNullFirst == false)
    {
      lNull1 = 1;
      lNull2 = -1;
    }

    if (o1 == null)
    {
      if (o2 == null)
        return 0;
      return lNull1;
    }
    else
    {
      if (o2 == null)
        return lNull2;
      else
      {
        if (equalsComparableClass(o1.getClass(), o2.getClass()) == false)
          return o1.getClass().getSimpleName().compareTo(o2.getClass().getSimpleName());
        else
          return o1.compareTo(o2);
      }
    }
  }

  public static <T extends Comparable<? super T>> int compareToWithString(T o1, T o2, boolean pNullFirst)
  {
    int lNull1 = -1;
    int lNull2 = 1;
    if (pNullFirst == false)
    {
      lNull1 = 1;
      lNull2 = -1;
    }

    if (o1 == null)
    {
      if (o2 == null)
        return 0;
      return lNull1;
    }
    else
    {
      if (o2 == null)
        return lNull2;
      else
      {
        if (equalsComparableClass(o1.getClass(), o2.getClass()) == false)
          return o1.getClass().getSimpleName().compareTo(o2.getClass().getSimpleName());
        else if (o1 instanceof String && o2 instanceof String)
        {
          return compareString((String)o1, (String)o2, pNullFirst);
        }
        else
        {
          return o1.compareTo(o2);
        }
      }
    }
  }

  public static <T> Comparator<T> comparingNullSafe(Function<? super T, Comparable> pKeyExtractor, boolean pNullFirst)
  {
    NullSafeFunction<? super T, Comparable> lNullSafeFunction = new NullSafeFunction((Function)pKeyExtractor);
    return (lObj1, lObj2) -> compareTo((Comparable)lNullSafeFunction.apply(lObj1), (Comparable)lNullSafeFunction.apply(lObj2), pNullFirst);
  }

  /**
   * Gibt den Pfad der Datei pFilename zurück.
   */
  public static String getPathnameFromFilename(String pFilename)
  {
    ArrayList<String> lSplit = split(pFilename, File.separator, true, false);
    lSplit.remove(lSplit.size() - 1);
    return merge(lSplit, File.separator);
  }

  /**
   * Hängt an pFilename einen Zeitstempelstring vor der Dateiendung an.
   * Wenn pFilename keinen . enthält, kommt der Zeitstempelstring an das Ende.
   */
  public static String addTimestampToFilename(String pFilename)
  {
    ArrayList<String> lSplit = split(pFilename, ".");
    String lTimestamp = DanProgram.getActivatedProgram().getUhrHandler().getTime().toFreeFormatString("ddMMyyyy_HHmmssSS");
    if (lSplit.isEmpty() == true)
      return lTimestamp;
    if (lSplit.size() == 1)
      return pFilename + "_" + lTimestamp;
    int lIndex = lSplit.size() - 2;
    lSplit.set(lIndex, lSplit.get(lIndex) + "_" + lTimestamp);
    return merge(lSplit, ".");
  }

  /**
   * Trennt pString an pSeparator, die Teile werden getrimmt.
   */
  public static ArrayList<String> split(String pString, String pSeparator)
  {
    return split(pString, pSeparator, true, false);
  }

  public static ArrayList<String> split(String pString, String pSeparator, boolean pTrim, boolean pIgnoreCase)
  {
    return split(pString, pSeparator, pTrim, pIgnoreCase, false);
  }

  public static ArrayList<String> split(String pString, String pSeparator, boolean pTrim, boolean pIgnoreCase, boolean pAddLastEmpty)
  {
    ArrayList<String> lSplit = new ArrayList<>();

    int lIndex = 0;

    String pCompStr;
    String pCompSep;
    if (pIgnoreCase)
    {
      pCompStr = pString == null ? null : pString.toLowerCase();
      pCompSep = pSeparator == null ? "," : pSeparator.toLowerCase();
    }
    else
    {
      pCompStr = pString;
      pCompSep = pSeparator;
    }

    if ((pString != null && pCompStr != null) && pCompStr.length() != pString.length())
    {
      pCompStr = pString;
      pCompSep = pSeparator;
    }

    if (pString != null)
    {
      while (lIndex < pString.length())
      {
        String lSubString;
        int lSeparator = pCompStr.indexOf(pCompSep, lIndex);
        if (lSeparator == -1)
        {
          lSubString = pString.substring(lIndex);
          lIndex = pString.length() + 10;
        }
        else
        {
          lSubString = pString.substring(lIndex, lSeparator);
          lIndex = lSeparator + pSeparator.length();
        }
        if (pTrim)
          lSplit.add(lSubString.trim());
        else
          lSplit.add(lSubString);
      }
      if (pAddLastEmpty)
      { // TODO UNIT-TEST
        if (lIndex == pString.length())
          lSplit.add("");
      }
    }
    return lSplit;
  }

  /**
   * Baut einen String zusammen
   */
  public static String merge(ArrayList<String> pArrayList, String pJoin)
  {
    String lReturn = "";
    if (pArrayList.size() > 0) {
      lReturn = lReturn + pArrayList.get(0);
      for (int i = 1; i < pArrayList.size(); i++) {
        lReturn = lReturn + pJoin + pArrayList.get(i);
      }
    }
    return lReturn;
  }

  public static <T> T[] concat(T[] first, T[] second)
  {
    T[] result = Arrays.copyOf(first, first.length + second.length);
    System.arraycopy(second, 0, result, first.length, second.length);
    return result;
  }

  public static byte[] concat(byte[] first, byte[] second)
  {
    byte[] result = Arrays.copyOf(first, first.length + second.length);
    System.arraycopy(second, 0, result, first.length, second.length);
    return result;
  }

  public static <E> List<E> concat(List<E> lA, List<E> lB)
  {
    return Stream.concat(lA.stream(), lB.stream()).collect(Collectors.toList());
  }

  /**
   * Sucht die erste Komponente, die einer der Angaben in pInstanceof entspricht. Dabei wird bei pComponent
   * begonnen und mit getParent() aufwärts gesucht.
   * @param  pInstanceof die zu suchenden Klassen bzw. WBParentClassSearching-Objekte. Klassen werden mit
   *  isInstanceOf geprüft.
   * @return Gefundene Komponente oder null falls keine gefunden wurde.
   */
  public static Container searchFirstParentClass(Container pComponent, Object[] pInstanceof)
  {
    if (pComponent != null)
    {
      Container lParent = pComponent.getParent();
      for (int i = 0; i < pInstanceof.length; i++)
      {
        if (pInstanceof[i] instanceof WBParentClassSearching)
        {
          WBParentClassSearching lSearch = (WBParentClassSearching)pInstanceof[i];
          if (isInstanceOf(pComponent.getClass(), lSearch.getParentClass()) == true)
            if (lSearch.isAllowed(pComponent) == true)
              return pComponent;
        }
        else if (pInstanceof[i] instanceof Class)
          if (isInstanceOf(pComponent.getClass(), ((Class) pInstanceof[i])) == true)
            return pComponent;
      }
      return searchFirstParentClass(lParent, pInstanceof);
    }
    else
      return pComponent;
  }

  /**
   * Sucht in der Ursachenkette nach einer DanAbortException oder DanAbbruchException. Wird eine gefunden, so wird
   * eine DanAbortException geworfen und die Methode returned nicht mehr. Enthält die Kette einen Throwable, der keine
   * Exception ist, oder keine Abbruch-Exception, gibt die Methode false zurück.
   * @throws DanAbortException
   */
  public static boolean checkForAbortException(Throwable pThrowable)
  {
    boolean lFoundAbbruch = false;
    boolean lFoundThrowable = false;
    Throwable lThrowable = pThrowable;
    while (lThrowable != null && lFoundThrowable == false)
    {
      if (lThrowable instanceof DanAbbruchException
          || lThrowable instanceof DanAbortException)
        lFoundAbbruch = true;

      if (!(lThrowable instanceof Exception))
        lFoundThrowable = true;
      lThrowable = getExceptionCauseSingle(lThrowable);

    }
    if (lFoundThrowable)
      return false;

    if (lFoundAbbruch)
      throw new DanAbortException();

    return false;
  }

  public static Throwable getExceptionCause(Throwable pThrowable)
  {
    Throwable lThrowable = pThrowable;
    while (getExceptionCauseSingle(lThrowable) != null
        && lThrowable instanceof DanSQLException == false
        && lThrowable instanceof WBValidationException == false)
      lThrowable = getExceptionCauseSingle(lThrowable);
    return lThrowable;
  }

  private static Throwable getExceptionCauseSingle(Throwable pThrowable)
  {
    if (pThrowable instanceof DanException)
    {
      DanException lEx = (DanException)pThrowable;
      if (lEx.getSourceException() != null)
        return lEx.getSourceException();
      return pThrowable.getCause();
    }
    else
      return pThrowable.getCause();
  }

  /**
   * Lagert das Image im Hauptspeicher
   */
  public static void loadImageInMemory(Image pImage)
  {
    new ImageIcon(pImage); // ImageIcon speichert das Image geladen ab, und dies geht garantiert.
  }

  /**
   * Speichert das Image als einzelnes Byte[]
   * @throws IOException
   */
  public static byte[] saveImage(Image pImage)
      throws IOException
  {
    ImageObserver lObserver = new ImageObserver()
    {
      @Override
      public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
      {
        return true;
      }
    };
    RenderedImage lImage;

    if (pImage instanceof RenderedImage)
    {
      lImage = (RenderedImage)pImage;
    }
    else
    {
      BufferedImage lTemp = new BufferedImage(pImage.getWidth(lObserver), pImage.getHeight(lObserver),
                                              BufferedImage.TYPE_4BYTE_ABGR);
      Graphics2D lGraphics = (Graphics2D)lTemp.getGraphics();
      lGraphics.drawImage(pImage, 0, 0, lObserver);
      lGraphics.dispose();

      lImage = lTemp;
    }

    // Encode to PNG:
    ByteArrayOutputStream lOut = new ByteArrayOutputStream();
    if (ImageIO.write(lImage, "PNG", lOut) == false)
      return null;

    lOut.flush();
    lOut.close();

    byte[] lBytes = lOut.toByteArray();

    return lBytes;
  }

  public static Image loadImage(byte[] pData)
      throws IOException
  {
    return DanUtilImage.getImageLoading().loadImage(pData);
  }

  public static BufferedImage loadImage(String pFilename)
      throws IOException
  {
    return DanUtilImage.getImageLoading().loadImage(pFilename);
  }

  public static BufferedImage loadImage(InputStream pStream)
      throws IOException
  {
    return DanUtilImage.getImageLoading().loadImage(pStream);
  }

  public static void checkImage(byte[] pData, String pDisplayName)
      throws Exception
  {
    try
    {
      if (pData == null)
      {
        DanLogger.getLogger().error("pData == null");
        throw new Exception();
      }
      BufferedImage lLoadImage = loadImage(new ByteArrayInputStream(pData));
      if (lLoadImage == null)
      {
        DanLogger.getLogger().error("lLoadImage == null");
        throw new Exception();
      }
      if (lLoadImage.getWidth() == 0 && lLoadImage.getHeight() == 0)
      {
        DanLogger.getLogger().error("lLoadImage.getWidth() == 0 && lLoadImage.getHeight() == 0 ");
        throw new Exception();
      }
    }
    catch (Exception pEx)
    {
      throw new Exception(pDisplayName + " ist nicht im korrekten Dateiformat oder kann nicht gelesen werden.");
    }
  }

  public static BufferedImage loadImageWrappedRuntimeException(String pFilename)
  {
    try
    {
      return loadImage(pFilename);
    }
    catch (IOException pEx)
    {
      throw new DanWrappedRunTimeException(pEx);
    }
  }

  public static BufferedImage loadImage(URL pUrl)
      throws IOException
  {
    return DanUtilImage.getImageLoading().loadImage(pUrl);
  }

  public static BufferedImage loadImageWrappedRuntimeException(URL pUrl)
  {
    try
    {
      return loadImage(pUrl);
    }
    catch (IOException pEx)
    {
      throw new DanWrappedRunTimeException(pEx);
    }
  }

  /**
   * Skaliert das Image, damit es in den angegebnen Umfang passt
   * @param pImageScaleMethod SCALE_FAST, SCALE_REPLICATE, SCALE_DEFAULT, SCALE_SMOOTH
   */
  public static Image scaleImage(Image pImage,
                                 double pIconWidth,
                                 double pIconHeight,
                                 int pNewWidthPixel,
                                 int pNewHeightPixel,
                                 int pImageScaleMethod)
  {
    Image lImage = pImage;
    if (pIconWidth == 0 || pIconHeight == 0)
      return lImage;

    Dimension lNewSize = calculateScaledSize(pIconWidth, pIconHeight, pNewWidthPixel, pNewHeightPixel);
    return scaleImageToGivenSize(pImage, pIconWidth, pIconHeight, lNewSize.width, lNewSize.height, pImageScaleMethod);
  }

  public static Dimension calculateScaledSize(double pIconWidth, double pIconHeight, int pNewWidthPixel, int pNewHeightPixel)
  {
    int lNewWidth = 0;
    int lNewHeight = 0;

    if (pNewWidthPixel < 0 && pNewHeightPixel < 0)
    {
      // Originalgröße nehmen
      lNewWidth = (int)pIconWidth;
      lNewHeight = (int)pIconHeight;
    }
    else
    {
      double lWidthFaktor = Double.MAX_VALUE;
      if (pNewWidthPixel >= 0)
        lWidthFaktor = (double) (pNewWidthPixel / (pIconWidth / 100));
      double lHeightFaktor = Double.MAX_VALUE;
      if (pNewHeightPixel >= 0)
        lHeightFaktor = (double) (pNewHeightPixel / (pIconHeight / 100));

      // Kleineren der beiden Faktoren nehmen
      double lFaktor = (double)Math.min(lWidthFaktor, lHeightFaktor);

      lNewWidth = (int) (pIconWidth / 100 * lFaktor);
      lNewHeight = (int) (pIconHeight / 100 * lFaktor);
    }
    return new Dimension(lNewWidth, lNewHeight);
  }

  /**
   * Skaliert das Image auf die angegebene Größe
   * @param pImageScaleMethod SCALE_FAST, SCALE_REPLICATE, SCALE_DEFAULT, SCALE_SMOOTH
   */
  public static Image scaleImageToGivenSize(Image pImage,
                                            double pIconWidth,
                                            double pIconHeight,
                                            int pNewWidthPixel,
                                            int pNewHeightPixel,
                                            int pImageScaleMethod)
  {
    Image lImage = pImage;
    if (pIconWidth == pNewWidthPixel && pIconHeight == pNewHeightPixel)
      return lImage;
    if (pNewWidthPixel == 0 || pNewHeightPixel == 0)
      return lImage;

    lImage = lImage.getScaledInstance(pNewWidthPixel, pNewHeightPixel, pImageScaleMethod);
    loadImageInMemory(lImage);
    return lImage;
  }

  /**
   * Skaliert das Image, damit es in den angegebnen Umfang passt
   * @param pImageScaleMethod SCALE_FAST, SCALE_REPLICATE, SCALE_DEFAULT, SCALE_SMOOTH
   */
  public static Image scaleImage(Image pImage, int pNewWidthPixel, int pNewHeightPixel, int pImageScaleMethod)
  {
    Icon lIcon = new ImageIcon(pImage);
    double lIconWidth = lIcon.getIconWidth();
    double lIconHeight = lIcon.getIconHeight();
    return scaleImage(pImage, lIconWidth, lIconHeight, pNewWidthPixel, pNewHeightPixel, pImageScaleMethod);
  }

  /**
   * Skaliert das Image, damit es in den angegebnen Umfang passt
   * @param pImageScaleMethod SCALE_FAST, SCALE_REPLICATE, SCALE_DEFAULT, SCALE_SMOOTH
   */
  public static ImageIcon scaleImageIcon(ImageIcon pImageIcon, int pNewWidthPixel, int pNewHeightPixel, int pImageScaleMethod)
  {
    return new ImageIcon(scaleImage(pImageIcon.getImage(), pNewWidthPixel, pNewHeightPixel, pImageScaleMethod));
  }

  /**
   * Skaliert das Image um den Wert pScale
   * @param pImageScaleMethod SCALE_FAST, SCALE_REPLICATE, SCALE_DEFAULT, SCALE_SMOOTH
   */
  public static ImageIcon scaleImageIcon(ImageIcon pImageIcon, double pScale, int pImageScaleMethod)
  {
    return new ImageIcon(scaleImage(pImageIcon.getImage(), pScale, pImageScaleMethod));
  }

  /**
   * Skaliert das Image um den Wert pScale
   * @param pImageScaleMethod SCALE_FAST, SCALE_REPLICATE, SCALE_DEFAULT, SCALE_SMOOTH
   */
  public static Image scaleImage(Image pImage, double pScale, int pImageScaleMethod)
  {
    Icon lIcon = new ImageIcon(pImage);
    double lIconWidth = lIcon.getIconWidth();
    double lIconHeight = lIcon.getIconHeight();
    int lNewWidthPixel = (int)(lIconWidth * pScale);
    int lNewHeightPixel = (int)(lIconHeight * pScale);
    return scaleImage(pImage, lIconWidth, lIconHeight, lNewWidthPixel, lNewHeightPixel, pImageScaleMethod);
  }

  public static Image downscaleImage(Image pImage, int pMaxWidth, int pMaxHeight)
  {
    int lWidth = pImage.getWidth(null);
    int lHeight = pImage.getHeight(null);

    if (lWidth < 0 || lHeight < 0)
    {
      return null;
    }
    if (lWidth <= pMaxWidth && lHeight <= pMaxHeight)
    {
      return pImage;
    }

    int lNewWidth;
    if (lWidth <= pMaxWidth)
    {
      lNewWidth = lWidth;
    }
    else
    {
      lNewWidth = pMaxWidth;
    }

    int lNewHeight;
    if (lHeight <= pMaxHeight)
    {
      lNewHeight = lHeight;
    }
    else
    {
      lNewHeight = pMaxHeight;
    }

    return scaleImage(pImage, lNewWidth, lNewHeight, Image.SCALE_SMOOTH);
  }

  /**
   * Skaliert das Image auf die in CM angegebene Größe
   * @param pImageScaleMethod SCALE_FAST, SCALE_REPLICATE, SCALE_DEFAULT, SCALE_SMOOTH
   * @param pNewWidthCM Breite in CM
   * @param pNewHeightCM Höhe in CM
   */
  public static Image scaleImageForReporting(Image pImage, double pNewWidthCM, double pNewHeightCM,
      int pImageScaleMethod)
  {
    int lNewWidthPixel = (int)(pNewWidthCM * 28.125);
    int lNewHeightPixel = (int)(pNewHeightCM * 28.125);
    return scaleImage(pImage, lNewWidthPixel, lNewHeightPixel, pImageScaleMethod);
  }

  public static String getNameWithoutPath(Class<?> pKlasse)
  {
    if (pKlasse == null)
      return "?";
    ArrayList<String> tokens = split(pKlasse.getName(), ".", true, false);
    return tokens.get(tokens.size() - 1);
  }

  // Strings

  /**
   * Ersetzt alle Vorkommen von pFind in pString durch pReplace.
   */
  public static String replaceAll(String pString, String pFind, String pReplace, boolean pIgnoreCase)
  {
    int lIndex = 0;
    String lString = pString;

    String pCompStr;
    String pCompSep;
    if (pIgnoreCase)
    {
      pCompStr = lString == null ? null : lString.toLowerCase();
      pCompSep = pFind == null ? "," : pFind.toLowerCase();
    }
    else
    {
      pCompStr = lString;
      pCompSep = pFind;
    }

    if ((lString != null && pCompStr != null) && pCompStr.length() != lString.length())
    {
      pCompStr = lString;
      pCompSep = pFind;
    }

    if (lString != null)
    {
      lIndex = pCompStr.indexOf(pCompSep);
      while (lIndex >= 0)
      {
        String lLeft;
        if (lIndex == 0)
          lLeft = "";
        else
          lLeft = lString.substring(0, lIndex);

        int lRightIndex = lIndex + pCompSep.length();
        String lRight;
        if (lRightIndex == lString.length())
          lRight = "";
        else
          lRight = lString.substring(lRightIndex);

        lString = lLeft + pReplace + lRight;
        if (pIgnoreCase)
          pCompStr = lString == null ? null : lString.toLowerCase();
        else
          pCompStr = lString;
        if ((lString != null && pCompStr != null) && pCompStr.length() != lString.length())
          pCompStr = lString;

        // hinter dem eingesetzten Text weitersuchen
        lIndex = pCompStr.indexOf(pCompSep, lLeft.length() + pReplace.length());
      }
    }
    return lString;
  }

  /**
   * Liefert den Index des letzten Vorkommens von pSearch in pString oder -1.
   */
  public static int indexOfLast(String pString, String pSearch)
  {
    int lIndexOf = pString.indexOf(pSearch);
    boolean lLastFound = lIndexOf == -1;
    while (!lLastFound)
    {
      int lNewIndexOf = pString.indexOf(pSearch, lIndexOf + 1);
      if (lNewIndexOf == -1)
        lLastFound = true;
      else
        lIndexOf = lNewIndexOf;
    }
    return lIndexOf;
  }

  public static String replaceAll(String pString, String pFind, String pReplace)
  {
    return replaceAll(pString, pFind, pReplace, true);
  }

  /**
   * Entfernt Leerzeichen vor und nach Bindestrichen
   */
  public static String replaceAllMinusSpace(String pReplace)
  {
    String lString = replaceAll(pReplace, " -", "-");
    lString = replaceAll(lString, "- ", "-");
    return lString;
  }

  public static String getChar(int pNr, String pChar)
  {
    StringBuffer lString = new StringBuffer(pNr);
    for (int i = 0; i < pNr; i++)
      lString.append(pChar);
    return lString.toString();
  }

  public static String fillWith(String pString, int pNr, String pFill, boolean pLeft)
  {
    return fillWith(pString, pNr, pFill, pLeft, true);
  }

  /**
   * Mit fillWith kann daten im pString auch gekürzt werden, um möglichst immer exakte Länge zu haben
   */
  public static String fillWith(String pString, int pNr, String pFill, boolean pLeft, boolean pFixedSize)
  {
    String lReturn;
    if (pString.length() < pNr)
    {
      if (pLeft)
        lReturn = getChar(pNr - pString.length(), pFill) + pString;
      else
        lReturn = pString + getChar(pNr - pString.length(), pFill);
    }
    else
    {
      if (pFixedSize && pString.length() > pNr)
        lReturn = pString.substring(0, pNr);
      else
        lReturn = pString;
    }
    if (pFixedSize)
    {
      if (lReturn.length() != pNr)
        throw new RuntimeException("fillWith");

    }
    else
    {
      if (lReturn.length() < pNr)
        throw new RuntimeException("fillWith");

    }
    return lReturn;

  }

  public static String fillWith(String pString, int pNr, String pFill)
  {
    return fillWith(pString, pNr, pFill, true);
  }

  public static <E extends Stornierbar> ArrayList<E> filterStornierte(ArrayList<E> pList)
  {
    ArrayList<E> lReturn = new ArrayList<E>();
    if (pList != null)
    {
      for (E lElement : pList)
      {
        if (Boolean.TRUE.equals(lElement.getStorniert()) == false)
          lReturn.add(lElement);
      }
    }
    return lReturn;
  }

  // Tools

  public static String getStringAsHtml(String pText)
  {
    return "<html>" + pText + "</html>";
  }

  // Liefert alle enthaltenen Files (Einträge) eines bestimmten Packages
  public static Collection<String> extractEntryNames(String pPackageName, boolean pWithSubpackages) throws IOException
  {
    assert !pPackageName.endsWith("\\") && !pPackageName.endsWith(".") && !pPackageName.endsWith(
        "/") : "Package names can not end with \\, . or /";
    Stack<String> lStack = new Stack<String>();
    Collection<String> lFileNames = new TreeSet<>();

    lStack.push(pPackageName.replace('/', '.').replace('\\', '.'));

    // While there are dirs not yet searched, loop
    while (!lStack.empty())
    {
      String lPackageName = lStack.pop();
      // Load all contents of current package
      Enumeration<URL> lResources = DanUtil.class.getClassLoader().getResources(lPackageName.replace('.', '/'));
      while (lResources.hasMoreElements())
      {
        URLConnection lConnection = lResources.nextElement().openConnection();
        if (lConnection != null && ("FileURLConnection".equals(lConnection.getClass().getSimpleName())))
        {
          InputStream lContent = lConnection.getInputStream();
          if (lContent != null)
          {
            BufferedReader lReader = new BufferedReader(new InputStreamReader(lContent));
            for (String lLine = lReader.readLine(); lLine != null; lLine = lReader.readLine())
            {
              // All lines that contain a dot track to a sub-resource...
              if (lLine.contains("."))
                lFileNames.add(lPackageName + "." + lLine);
              else if (pWithSubpackages)
                lStack.push(lPackageName + "." + lLine);
            }
          }
        }
        else if (lConnection instanceof JarURLConnection)
        {
          JarFile lJarFile = ((JarURLConnection)lConnection).getJarFile();
          JarEntry lBoEntry = ((JarURLConnection)lConnection).getJarEntry();
          if (lBoEntry != null)
          {
            Enumeration<JarEntry> lEntries = lJarFile.entries();
            while (lEntries.hasMoreElements())
            {
              JarEntry lNextElement = lEntries.nextElement();
              if (lNextElement.getName().startsWith(lBoEntry.getName()) && !lNextElement.isDirectory())
              {
                String lName = lNextElement.getName().replace("/", ".");
                boolean lAccept;
                if (pWithSubpackages)
                  lAccept = true;
                else
                {
                  // alles über den Subpackages / letzte Subpackage sollens bitte net sein...
                  int lIndex1 = -1;
                  int lIndex2 = -1;
                  if (lName.length() > (lBoEntry.getName().length() + 1))
                  {
                    lIndex1 = lName.indexOf(".", (lBoEntry.getName().length() + 1));
                    if (lIndex1 != -1 && lName.length() > (lIndex1 + 1))
                    {
                      if (lName.length() > (lIndex1 + 1))
                      {
                        lIndex2 = lName.indexOf(".", lIndex1 + 1);
                        lAccept = (lIndex2 == -1);
                      }
                      else
                        lAccept = false;
                    }
                    else
                      lAccept = true;
                  }
                  else
                    lAccept = false;

                }
                if (lAccept)
                  lFileNames.add(lName);
              }
            }
          }
        }
      }
    }
    return lFileNames;
  }

  @Deprecated
  public static <T, V extends T> boolean hasValueChanged(T o1, V o2)
  {
    return !equals(o1, o2);
  }

  // Helpers

  public static boolean isInstanceOf(Class<?> pInstance, Class<?> pImplementor)
  {
    return pImplementor.isAssignableFrom(pInstance);
  }

  /**
   * Prüft ob ein Objekt mit der ID pID in der Liste enthalten ist.
   */
  public static boolean isIdInList(Long pID, Collection<? extends DanTulipanDataObject> pList)
  {
    for (DanTulipanDataObject lData : pList)
      if (equals(pID, lData.getId()))
        return true;

    return false;
  }

  /**
   * Prüft ob das Business-Objekt in der Liste enthalten ist.
   */
  public static <B extends DanTulipanDataObject> boolean isBOInList(B pBO, Collection<B> pList)
  {
    return isIdInList(pBO.getId(), pList);
  }

  /**
   * Fügt pBO in die Liste ein, falls pBO noch nicht in der Liste enthalten ist (anhand der ID).
   */
  public static <B extends DanTulipanDataObject> void addBOWhenNotInList(B pBO, Collection<B> pList)
  {
    if (!isBOInList(pBO, pList))
      pList.add(pBO);
  }

  public static boolean isBoWithID(DanTulipanDataObject pBO)
  {
    return (pBO != null && (pBO.getId() != null));
  }

  /**
   * Holt zu dem Filename die Ressource aus dem Basispfad
   */
  public static InputStream getResourceAsStream(DanFilePath pFileName)
  {
    InputStream lResourceAsStream = DanUtil.class.getResourceAsStream(pFileName.getFileName());
    if (lResourceAsStream == null)
      return null;
    if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper() == true)
    {
      if (new DeveloperClassLoader().isResourceAllowed(pFileName.getFileName()) == false)
        return null;
    }
    return lResourceAsStream;
  }

  /**
   * Zerhackt pString so, dass jede Zeile in die gegebene Breite passt
   * @param pFont Font
   * @param pSize double
   * @return ArrayList von String
   */
  public static ArrayList<String> splitForReport(String pString, Font pFont, double pSize)
  {
    // ReportingBaseline also die SpaltenBreite korrigieren damit keine Overflows passieren
    // 10 ist die erwartete Zeichenbreite, pro ausgedruckte Spalte ist diese aber um 1/10 größer!
    double lSize = pSize - Math.max(10, (pSize / 10));

    return split(pString, pFont, lSize);
  }

  // Im Event-Dispatch-Thread über ein JLabel, sonst über das Toolkit
  public static FontMetrics getFontMetrics(Font pFont)
  {
    if (EventQueue.isDispatchThread())
    {
      return new JLabel().getFontMetrics(pFont);
    }
    else
    {
      return Toolkit.getDefaultToolkit().getFontMetrics(pFont);
    }
  }

  /**
   * Zerhackt pString so, dass jede Zeile in die gegebene Breite passt
   * @param pFont Font
   * @param pSize double
   * @return ArrayList von String
   */
  public static ArrayList<String> split(String pString, Font pFont, double pSize)
  {
    try
    {
      if (pString == null)
        return new ArrayList<String>();

      assert pString.indexOf("<BR>") == -1;
      assert pString.indexOf("<br>") == -1;

      ArrayList<String> lSplit1 = split(pString, "\n", true, true);
      ArrayList<String> lSplitBase = lSplit1;
      ArrayList<String> lSplitResult = new ArrayList<String>();

      FontMetrics lFontMetrics = getFontMetrics(pFont);

      // Performancepath
      JLabel lCalculate = null;
      if (EventQueue.isDispatchThread())
      {
        if (ApplicationServerDBConnectionMode.getInstance().isNotActive())
        {
          lCalculate = new JLabel();
          lCalculate.setFont(pFont);
        }
      }

      for (int i = 0; i < lSplitBase.size(); i++)
      {
        String lBaseString = lSplitBase.get(i);
        String lString = null; // temporärer Puffer beim rechnen
        String lLeftOverString = ""; // Rest der noch weg muss

        if (lBaseString != null && lBaseString.trim().equals(""))
          lSplitResult.add(lBaseString.trim());
        else
        {

          while (lBaseString != null)
          {
            boolean lDoesFit = false;

            // Performanceoptimierung:
            // Bei Strings über 100 Zeichen wird die Textlänge in 50er-Schritten erhöht, bis der String
            // nicht mehr passt.
            int lRawFit = lBaseString.length();

            if (lRawFit > 100)
            {

              lRawFit = 10;
              lDoesFit = true;
              double lWidth;

              // Wird lange genug hochgezählt bis Text breiter ist als size:
              while (lDoesFit)
              {
                lString = lBaseString.substring(0, lRawFit);
                if (lRawFit == lBaseString.length())
                  lLeftOverString = null;
                else
                  lLeftOverString = lBaseString.substring(lRawFit);
                if (lCalculate != null)
                {
                  Rectangle2D lRect = lFontMetrics.getStringBounds(lString, lCalculate.getGraphics());
                  lWidth = lRect.getWidth();
                }
                else
                  lWidth = lFontMetrics.stringWidth(lString);

                lDoesFit = (lWidth <= pSize);
                lRawFit = lRawFit + 50;
                if (lRawFit >= lBaseString.length())
                {
                  lRawFit = lBaseString.length();
                  lDoesFit = false;
                }
              }
            }

            // Zeichenweise kürzen, bis der Text in pSize passt
            lDoesFit = false;
            double lWidth;
            while (!lDoesFit && lRawFit > 0)
            {
              lString = lBaseString.substring(0, lRawFit);
              if (lRawFit == lBaseString.length())
                lLeftOverString = null;
              else
                lLeftOverString = lBaseString.substring(lRawFit);
              if (lCalculate != null)
              {
                Rectangle2D lRect = lFontMetrics.getStringBounds(lString, lCalculate.getGraphics());
                lWidth = lRect.getWidth();
              }
              else
                lWidth = lFontMetrics.stringWidth(lString);

              lDoesFit = lWidth <= pSize;
              lRawFit--;
            }

            // Jetzt brauchen wir nach Möglichkeit ein Space um den String sauber zu teilen
            if (!(lLeftOverString == null || lLeftOverString.length() <= 0 || lLeftOverString.charAt(0) == ' '))
            {
              int lNiceFit = lRawFit;
              boolean lFoundSpace = false;
              while (!lFoundSpace && lNiceFit >= 5 && lNiceFit >= lRawFit - 30)
              {
                lFoundSpace = lBaseString.charAt(lNiceFit) == ' ';
                if (!lFoundSpace)
                  lNiceFit--;
              }
              if (lFoundSpace)
              {
                lNiceFit++;
                lString = lBaseString.substring(0, lNiceFit);
                if (lNiceFit == lBaseString.length())
                  lLeftOverString = null;
                else
                  lLeftOverString = lBaseString.substring(lNiceFit);
              }
            }
            lSplitResult.add(lString.trim());
            lBaseString = lLeftOverString;
            lLeftOverString = "";
          }
        }
      }
      return lSplitResult;
    }
    catch (RuntimeException pEx)
    {
      String lFont;
      if (pFont != null)
        lFont = pFont.getName() + "; Style " + pFont.getStyle() + "; Size " + pFont.getSize();
      else
        lFont = "<kein font>";
      DanLogger.getLogger().info("DanUtil.split(\"" + pString + "\", " + lFont + ", " + pSize);
      throw pEx;
    }

  }

  private static ArrayList<Character> iChars;
  private static String[][] iStringConvertXML;
  private static String[][] iStringConvertXMLChunk;
  private static String[][] iStringConvertDanReportScript;
  private static String[][] iStringConvertHtml;
  private static String[][] iStringConvert;
  private static String[][] iStringConvertEMailConvert;
  static
  {
                   iChars = new ArrayList<Character>();
                   iChars.add(new Character('A'));
                   iChars.add(new Character('\u00C4'));
                   iChars.add(new Character('B'));
                   iChars.add(new Character('C'));
                   iChars.add(new Character('D'));
                   iChars.add(new Character('E'));
                   iChars.add(new Character('F'));
                   iChars.add(new Character('G'));
                   iChars.add(new Character('H'));
                   iChars.add(new Character('I'));
                   iChars.add(new Character('J'));
                   iChars.add(new Character('K'));
                   iChars.add(new Character('L'));
                   iChars.add(new Character('M'));
                   iChars.add(new Character('N'));
                   iChars.add(new Character('O'));
                   iChars.add(new Character('\u00D6'));
                   iChars.add(new Character('P'));
                   iChars.add(new Character('Q'));
                   iChars.add(new Character('R'));
                   iChars.add(new Character('S'));
                   iChars.add(new Character('T'));
                   iChars.add(new Character('U'));
                   iChars.add(new Character('\u00DC'));
                   iChars.add(new Character('V'));
                   iChars.add(new Character('W'));
                   iChars.add(new Character('X'));
                   iChars.add(new Character('Y'));
                   iChars.add(new Character('Z'));

                   iStringConvertXML = new String[][]{{"&", "&amp;"}, {"<", "&lt;"}, {">", "&gt;"}, {"\"", "&quot;"},
                       {"'", "&apos;"}};
                   iStringConvertXMLChunk = new String[][]{{"&", "&amp;"}, {"\t", "&#9;"}, {"\n", "&#10;"}, {"\r", "&#13;"},
                       {"\"", "&quot;"}, {"'", "&apos;"}, {"/", "&#47;"}, {"<", "&lt;"}, {">", "&gt;"}};
                   iStringConvertDanReportScript = new String[][]{{"\\", "\\qs"}, {";", "\\q1"}, {"=", "\\q2"}, {"\n", "\\q3"}};
                   iStringConvertHtml = new String[][]{{"&", "&amp;"}, {"\u00e4", "&auml;"}, {"\u00c4", "&Auml;"},
                       {"\u00f6", "&ouml;"}, {"\u00d6", "&Ouml;"}, {"\u00fc", "&uuml;"}, {"\u00dc", "&Uuml;"},
                       {"\u00df", "&szlig;"}, {"\u20ac", "&euro;"}, {"<", "&lt;"}, {">", "&gt;"}, {"\"", "&quot;"},
                       {"\u00a9", "&copy;"}, {"\u2022", "&bull;"}, {"\u2122", "&trade;"}, {"\u00ae", "&reg;"},
                       {"\u00a7", "&sect;"}};
                   iStringConvert = new String[][]{{"\\", "\\qs"}, {"\u00df", "\\ss"}, {"\u00e4", "\\ae"}, {"\u00f6", "\\oe"},
                       {"\u00fc", "\\ue"}, {"\u00c4", "\\AE"}, {"\u00d6", "\\OE"}, {"\u00dc", "\\UE"}, {"\"", "\\qd"},
                       {"'", "\\q1"}, {"\u00b4", "\\q2"}, {"`", "\\q3"}};
                   iStringConvertEMailConvert = new String[][]{{"\u00df", "ss"}, {"\u00e4", "ae"}, {"\u00f6", "oe"},
                       {"\u00fc", "ue"}, {"\u00c4", "AE"}, {"\u00d6", "OE"}, {"\u00dc", "UE"}};
  }


  public static int compareString(String pString1, String pString2, boolean pNullFirst)
  {
    String lString1 = pString1;
    String lString2 = pString2;
    if (lString1 != null)
      if ("".equals(lString1.trim()))
        lString1 = null;
    if (lString2 != null)
      if ("".equals(lString2.trim()))
        lString2 = null;
    if (lString1 == lString2)
      return 0;
    if (lString1 == null)
      if (pNullFirst)
        return -1;
      else
        return 1;
    if (lString2 == null)
      if (pNullFirst)
        return 1;
      else
        return -1;
    lString1 = lString1.toUpperCase();
    lString2 = lString2.toUpperCase();
    for (int i = 0; i < lString1.length() && i < lString2.length(); i++)
    {
      Character lChar1 = new Character(lString1.charAt(i));
      Character lChar2 = new Character(lString2.charAt(i));
      int lIndex1 = iChars.indexOf(lChar1);
      int lIndex2 = iChars.indexOf(lChar2);
      if (lIndex1 == -1 || lIndex2 == -1)
      {
        int lCompare = lChar1.compareTo(lChar2);
        if (lCompare != 0)
          return lCompare;
      }
      else
      {
        if (lIndex1 > lIndex2)
          return 1;
        else if (lIndex1 < lIndex2)
          return -1;
      }
    }
    if (lString1.length() == lString2.length())
      return 0;
    else if (lString1.length() > lString2.length())
      return 1;
    else
      return -1;
  }

  private static int compareDateWithNull(DanDate pDate1, DanDate pDate2, boolean pNullFirst)
  {
    if (pDate1 == null || pDate2 == null)
      if (pDate1 == null && pDate2 == null)
        return 0;
      else if (pDate1 == null)
        if (pNullFirst)
          return -1;
        else
          return 1;
      else
      if (pNullFirst)
        return 1;
      else
        return -1;
    else
      return pDate1.compareTo(pDate2);
  }

  public static int compareDateMitHourMinute(DanDate pDate1, DanDate pDate2, boolean pNullFirst)
  {
    if (pDate1 == null || pDate2 == null)
      if (pDate1 == null && pDate2 == null)
        return 0;
      else if (pDate1 == null)
        if (pNullFirst)
          return -1;
        else
          return 1;
      else
      if (pNullFirst)
        return 1;
      else
        return -1;
    else
      return pDate1.compareToMitHourMinute(pDate2);
  }

  public static <T> Comparator<T> comparingString(Function<? super T, String> pKeyExtractor, boolean pNullFirst)
  {
    NullSafeFunction<? super T, String> lNullSafeFunction = new NullSafeFunction((Function)pKeyExtractor);
    return (lObj1, lObj2) -> compareString((String)lNullSafeFunction.apply(lObj1), (String)lNullSafeFunction.apply(lObj2), pNullFirst);
  }

  public static <E> ArrayList<E> suche(String pSuche, ArrayList<E> pOriginalList, DanSucheObjectRenderer<E> pRenderer)
  {
    if (isEmpty(pSuche))
      return new ArrayList<>(pOriginalList);

    DanSucheStringRenderer lRenderer = new DanSucheStringRenderer(pRenderer); // Renderer bitte in locale var!

    String[] lSucheLocalArray = Stream.of(pSuche.toLowerCase().split("[ \\*%\\ %]")).filter(DanUtil::isNotEmpty).toArray(String[]::new);

    //Stream mit allen Elementen von OriginalList, bei denen alle nicht-leeren Suchstrings enthalten sind
    return
        pOriginalList.stream()
                      .filter(pElement -> Stream.of(lSucheLocalArray).allMatch(pSucheLocal -> lRenderer.getText(pElement).toLowerCase().indexOf(pSucheLocal) != -1 ))
                      .collect(Collectors.toCollection(ArrayList::new));
  }

  public static<E> int[] sucheIndex(String pSuche, ArrayList<E> pOriginalList, DanSucheObjectRenderer<E> pRenderer)
  {
    AtomicInteger lInteger = new AtomicInteger();
    ArrayList<SucheIndexWrapper<E>> lOriginalList = pOriginalList.stream()
                                                                 .map(pElement -> new SucheIndexWrapper<E>(pElement, lInteger.getAndIncrement()))
                                                                 .collect(Collectors.toCollection(ArrayList::new));
    return suche(pSuche, lOriginalList, new DanSucheIndexRenderer<>(pRenderer)).stream()
                                                                                    .mapToInt(SucheIndexWrapper::getIndex)
                                                                                    .toArray();
  }

  public static <T> Comparator<T> comparingDanDate(Function<? super T, DanDate> pKeyExtractor, boolean pNullFirst)
  {
    NullSafeFunction<? super T, DanDate> lNullSafeFunction = new NullSafeFunction((Function)pKeyExtractor);
    return (lObj1, lObj2) -> compareDateWithNull((DanDate)lNullSafeFunction.apply(lObj1), (DanDate)lNullSafeFunction.apply(lObj2), pNullFirst);
  }

  public static ArrayList<String> split(String pString, ArrayList<String> pSeparators, boolean pTrim, boolean pIgnoreCase)
  {
    ArrayList<String> lSplit = new ArrayList<>();

    int lIndex = 0;

    String pCompStr;
    ArrayList<String> lCompSepList;
    if (pIgnoreCase)
    {
      pCompStr = pString == null ? null :  pString.toLowerCase();
      lCompSepList = new ArrayList<>();
      for(String lString : pSeparators)
        lCompSepList.add(lString.toLowerCase());
    }
    else
    {
      pCompStr = pString;
      lCompSepList = pSeparators;
    }

    if ((pString != null && pCompStr != null) && pCompStr.length() !=  pString.length())
    {
      pCompStr = pString;
      lCompSepList = pSeparators;
    }

    if (pString != null)
      while (lIndex < pString.length())
      {
        String lSubString = null;
        int lSmallest = -1;
        int lSmallestLength = 0;
        for (int i = 0; i < lCompSepList.size(); i++)
        {
          int lSeparator = pCompStr.indexOf(lCompSepList.get(i), lIndex);
          if (lSeparator != -1)
          {
            if (lSmallest == -1 || lSeparator < lSmallest)
            {
              lSmallest = lSeparator;
              lSmallestLength = lCompSepList.get(i).length();
            }
          }
        }

        if (lSmallest == -1)
        {
          lSubString = pString.substring(lIndex);
          lIndex = pString.length();
        }
        else
        {
          if (lIndex != lSmallest)
          {
            lSubString = pString.substring(lIndex, lSmallest);
          }
          else
            lSubString = "";
          lIndex = lSmallest + lSmallestLength;
        }

        if (lSubString != null)
        {
          if (pTrim)
            lSplit.add(lSubString.trim());
          else
            lSplit.add(lSubString);
        }
      }
   return lSplit;
  }

  public static String find(String pString, int pStartFrom, String pStart, String pEnd)
  {
    int lStart = pString.indexOf(pStart, pStartFrom);
    if (lStart != -1)
    {
      int lEnd = pString.indexOf(pEnd, lStart);
      if (lEnd != -1)
      {
        return pString.substring(lStart, lEnd + pEnd.length());
      }
    }
    return null;
  }

  public static int count(String pString, int pStart, int pEnd, String pSearch)
  {
    int lCounter = 0;
    int lCurrent = pStart;
    lCurrent = pString.indexOf(pSearch, lCurrent);
    while (lCurrent != -1 && lCurrent < pEnd)
    {
      lCounter++;
      lCurrent += pSearch.length();
      lCurrent = pString.indexOf(pSearch, lCurrent);
    }
    return lCounter;
  }

  public static int findIndex(String pString, int pStartFrom, String pStart, String pEnd)
  {
    int lStart = pString.indexOf(pStart, pStartFrom);
    if (lStart != -1)
    {
      int lEnd = pString.indexOf(pEnd, lStart);
      if (lEnd != -1)
      {
        return lStart;
      }
    }
    return -1;
  }

  public static int findSpecialChar(String pString, int pStartFrom, int pStartTag, String pStart, String pEnd,
      HashMap<String, String> sHtmlChars)
  {
    int lSpecialChar = findIndex(pString, pStartFrom, "&", ";");
    if (lSpecialChar != -1 && (lSpecialChar < pStartTag || pStartTag == -1))
    {
      String lFound = find(pString, pStartFrom, "&", ";");
      String lItem = lFound.substring(1, lFound.length() - 1);
      String lHtmlChar = sHtmlChars.get(lItem);
      if (lHtmlChar != null)
      {
        return lSpecialChar;
      }
    }
    return -1;
  }

  public static String replace(String pString, int pStart, int pLength, String pReplace)
  {
    String lBefore = "";
    String lAfter = "";

    if (pStart != 0)
      lBefore = pString.substring(0, pStart);

    if (pStart + pLength < pString.length())
      lAfter = pString.substring(pStart + pLength);
    return lBefore + pReplace + lAfter;
  }

  /**
   * @return einschließlich pStart und pEnd - also inkl. der Seperatoren. Kann null sein wenn nix gefunden wurde
   */
  public static String find(String pString, String pStart, String pEnd)
  {
    String lReturn = null;

    int lStart = pString.indexOf(pStart);
    if (lStart != -1)
    {
      int lEnd = pString.indexOf(pEnd, lStart);
      if (lEnd != -1)
        lReturn = pString.substring(lStart, lEnd + pEnd.length());
    }

    return lReturn;
  }

  public static <E extends DanTulipanDataObject> E find(final Long pID, ArrayList<E> pDataList)
  {
    for (E lData : pDataList)
      if (equals(lData.getId(), pID))
        return lData;

    return null;
  }

  /**
   * Ersetzt rückwärts jeweils den zweiten Wert eines Paares durch den ersten.
   */
  public static String decode(String[][] pConvert, String pString)
  {
    String lString = pString;
    for (int i = pConvert.length - 1; i >= 0; i--)
      lString = DanUtil.replaceAll(lString, pConvert[i][1], pConvert[i][0], false);
    return lString;
  }

  /**
   * Ersetzt jeweils den ersten Wert eines Paares durch den zweiten.
   */
  private static String encode(String[][] pConvert, String pString)
  {
    String lString = pString;
    for (int i = 0; i < pConvert.length; i++)
      lString = DanUtil.replaceAll(lString, pConvert[i][0], pConvert[i][1], false);
    return lString;
  }

  public static String encodeXMLString(String pString)
  {
    return encode(iStringConvertXML, pString);
  }

  public static String decodeXMLString(String pString)
  {
    return decode(iStringConvertXML, pString);
  }

  public static String encodeXMLChunkString(String pString)
  {
    return encode(iStringConvertXMLChunk, pString);
  }

  public static String decodeXMLChunkString(String pString)
  {
    return decode(iStringConvertXMLChunk, pString);
  }

  public static String encodeDanReportScript(String pString)
  {
    return encode(iStringConvertDanReportScript, pString);
  }

  public static String decodeDanReportScript(String pString)
  {
    return decode(iStringConvertDanReportScript, pString);
  }

  public static String encodeForHtmlLayout(String pString)
  {
    return encode(iStringConvertHtml, pString);
  }

  public static String decodeString(String pString)
  {
    return decode(iStringConvert, pString);
  }

  public static String encodeEMailString(String pString)
  {
    return encode(iStringConvertEMailConvert, pString);
  }

  public static int findFittingIndex(FontMetrics pFM, String pFitValue, String pAdd, int pMaxWidth)
  {
    return findFittingIndex(pFM, pFitValue, pAdd, pMaxWidth, true);
  }

  /**
   * @param pFitValue Der String in dem iFitIndex gefittet wird
   * @param pAdd Der String, der angehängt wird
   * @param pMaxWidth maximale KomponentenBreite
   * @return fitIndex
   */
  public static int findFittingIndex(FontMetrics pFM, String pFitValue, String pAdd, int pMaxWidth, boolean pFindPrettyBreak)
  {
    // <editor-fold defaultstate="collapsed" desc="comment">
    int lLoopStep = 20;
    boolean lFit = true;
    int lFitIndex = lLoopStep;

    String lReturn = "";
    int lReturnSize = 0;

    // Grob um lLoopStep hochtasten
    while (lFit && lFitIndex < pFitValue.length())
    {
      lReturn = getString(pFitValue, lFitIndex, pAdd);
      lReturnSize = pFM.stringWidth(lReturn);

      if (lReturnSize > pMaxWidth)
      {
        lFit = false;
      }
      else
      {
        lFitIndex += lLoopStep;
      }
    }

    if (lFitIndex > pFitValue.length())
      lFitIndex = pFitValue.length();

    // Nun zeichenweise zurück, bis es passt
    lReturn = getString(pFitValue, lFitIndex, pAdd);
    lReturnSize = pFM.stringWidth(lReturn);

    while (lReturnSize > pMaxWidth && lFitIndex > 0)
    {
      lFitIndex--;
      lReturn = getString(pFitValue, lFitIndex, pAdd);
      lReturnSize = pFM.stringWidth(lReturn);
    }

    if (pFindPrettyBreak && lFitIndex < pFitValue.length())
    {
      char[] lPrettyBreak = {' ', '-', ',', '.', ':', ';'};
      boolean lPrettyBreakFound = false;
      for (int lChars = 0; !lPrettyBreakFound && lChars < lPrettyBreak.length; lChars++)
      {
        for (int i = (lFitIndex - 1);
             !lPrettyBreakFound && i >= 0 && i >= lFitIndex - 20; i--)
        {
          if (pFitValue.charAt(i) == lPrettyBreak[lChars])
          {
            lFitIndex = i + 1;
            lPrettyBreakFound = true;
          }
        }
      }
    }

    return lFitIndex;

    // </editor-fold>
  }

  public static class FittingIndexHandlerStringFM implements FittingIndexHandler<FittingIndexHandlerStringFM>
  {
    private final FontMetrics iFM;
    private final String iFitValue;
    private final int iStringWidth;
    private final int iLength;

    public FittingIndexHandlerStringFM(FontMetrics pFM, String pFitValue)
    {
      iFM = pFM;
      iFitValue = pFitValue;
      iStringWidth = iFM.stringWidth(iFitValue);
      iLength = iFitValue.length();
    }

    @Override
    public int getCharLength()
    {
      return iLength;
    }

    @Override
    public int getStringWidth()
    {
      return iStringWidth;
    }

    @Override
    public char charAt(int pCharPos)
    {
      return iFitValue.charAt(pCharPos);
    }

    @Override
    public FittingIndexHandlerStringFM getHandler(int pFitIndex, String pAdd)
    {
      return new FittingIndexHandlerStringFM(iFM, DanUtil.getString(iFitValue, pFitIndex, pAdd));
    }
  }
  public static class FittingIndexHandlerHtmlLabelSingleLine implements FittingIndexHandler<FittingIndexHandlerHtmlLabelSingleLine>
    {
    private final String iTextOrg;
    private final Font iFont;
    private final String iText;
    private final int iWidth;
    private final JLabel iLabel;

    public FittingIndexHandlerHtmlLabelSingleLine(String pTextOrg, Font pFont)
    {
      iTextOrg = pTextOrg;
      iFont = pFont;
      iText = DanUtil.removeHTML(iTextOrg);
      iLabel = new JLabel(iTextOrg);
      iLabel.setFont(iFont);
      iWidth = iLabel.getPreferredSize().width;
    }

    public JLabel getLabel()
    {
      return iLabel;
    }

    @Override
    public int getCharLength()
    {
      return iText.length();
    }

    @Override
    public int getStringWidth()
    {
      return iWidth;
    }

    @Override
    public char charAt(int pCharPos)
    {
      return iText.charAt(pCharPos);
    }

    @Override
    public FittingIndexHandlerHtmlLabelSingleLine getHandler(int pFitIndex, String pAdd)
    {
      String lReference = DanUtil.getString(iText, pFitIndex, pAdd);
      // so lange erhöhen bis es passt
      int lFitIndex = pFitIndex;
      String lTextOrg = DanUtil.getString(iTextOrg, lFitIndex, pAdd);
      String lText = DanUtil.removeHTML(lTextOrg);

      while (lText.equals(lReference) == false)
      {
        lFitIndex += 1;
        if (lFitIndex > iTextOrg.length())
          throw new RuntimeException("Problem mit FittingIndexHandlerHtmlLabelSingleLine");
        lTextOrg = DanUtil.getString(iTextOrg, lFitIndex, pAdd);
        lText = DanUtil.removeHTML(lTextOrg);
      }
      return new FittingIndexHandlerHtmlLabelSingleLine(lTextOrg, iFont);
    }
  }

  public static <E extends FittingIndexHandler<E>> E findFittingIndex(E pHandler, String pAdd, int pMaxWidth, boolean pFindPrettyBreak)
  {
    // <editor-fold defaultstate="collapsed" desc="comment">
    int lLoopStep = 20;
    boolean lFit = true;
    int lFitIndex = lLoopStep;

    int lReturnSize = 0;

    // Grob um lLoopStep hochtasten
    while (lFit && lFitIndex < pHandler.getCharLength())
    {
      E lReturn = (E)pHandler.getHandler(lFitIndex, pAdd);
      lReturnSize = lReturn.getStringWidth();

      if (lReturnSize > pMaxWidth)
      {
        lFit = false;
      }
      else
      {
        lFitIndex += lLoopStep;
      }
    }

    if (lFitIndex > pHandler.getCharLength())
      lFitIndex = pHandler.getCharLength();

    // Nun zeichenweise zurück, bis es passt
    E lReturn = (E)pHandler.getHandler(lFitIndex, pAdd);
    lReturnSize = lReturn.getStringWidth();

    while (lReturnSize > pMaxWidth && lFitIndex > 0)
    {
      lFitIndex--;
      lReturn = (E)pHandler.getHandler(lFitIndex, pAdd);
      lReturnSize = lReturn.getStringWidth();
    }

    if (pFindPrettyBreak && lFitIndex < pHandler.getCharLength())
    {
      char[] lPrettyBreak = {' ', '-', ',', '.', ':', ';'};
      boolean lPrettyBreakFound = false;
      for (int lChars = 0; !lPrettyBreakFound && lChars < lPrettyBreak.length; lChars++)
      {
        for (int i = (lFitIndex - 1);
             !lPrettyBreakFound && i >= 0 && i >= lFitIndex - 20; i--)
        {
          if (pHandler.charAt(i) == lPrettyBreak[lChars])
          {
            lFitIndex = i + 1;
            lPrettyBreakFound = true;
          }
        }
      }
    }

    return lReturn;

    // </editor-fold>
  }

  /**
   * Ermittelt den String für eine Komponente, so dass er in die Breite passt.
   * @param pString Der String in dem iFitIndex gefittet wird.
   * @param pFont Font mit dem die Komponente dargestellt wird
   */
  public static String getFittingString(String pString, Font pFont, int pMaxWidth, String pAdd)
  {
    return getFittingString(pString, getFontMetrics(pFont), pFont, pMaxWidth, pAdd);
  }

  /**
   * Ermittelt den String für eine Komponente, so dass er in die Breite passt.
   * @param pString Der String in dem iFitIndex gefittet wird.
   * @param pFM FontMetrics von dem Font mit der die Komponente dargestellt wird
   */
  public static String getFittingString(String pString, FontMetrics pFM, Font pFont, int pMaxWidth, String pAdd)
  {
    int lSize = pFM.stringWidth(pString);
    if (lSize > pMaxWidth)
    {
      int lFittingIndex = findFittingIndex(pFM, pString, pAdd, pMaxWidth, false);

      return pString.substring(0, lFittingIndex) + pAdd;
    }

    return pString;
  }

  private static String getString(String pString, int pIndex, String pAdd)
  {
    if (pString.length() == pIndex) // Wenn alles passt, wird auch nix abgeschnitten
      return pString;
    return pString.substring(0, pIndex) + pAdd;
  }

  // Datenbank

  /**
   * Zerlegt pString in Teile der Länge pLength
   */
  public static ArrayList<String> splitForDB(String pString, int pLength)
  {
    String lString = pString;
    ArrayList<String> lSplit = new ArrayList<String>();

    if (lString == null || lString.equals(""))
      return lSplit;

    while (lString.length() > 0)
    {
      int lGrab = Math.min(lString.length(), pLength);
      lSplit.add(lString.substring(0, lGrab));
      lString = lString.substring(lGrab);
    }
    return lSplit;
  }

  /**
   * Überspringt null-Einträge.
   */
  public static String joinFromDB(ArrayList<String> pList)
  {
    StringBuilder lBuilder = new StringBuilder();

    for (String lText : pList)
      if (lText != null)
        lBuilder.append(lText);

    return lBuilder.toString();
  }

  /**
   * Zerlegt pString in Teile der Länge pLength, jeder Teil wird mit einem Marker-Zeichen umschlossen
   */
  public static ArrayList<String> splitForDBWithMarker(String pString, int pLength)
  {
    String lString = pString;
    ArrayList<String> lSplit = new ArrayList<String>();

    if (lString == null || lString.equals(""))
      return lSplit;

    while (lString.length() > 0)
    {
      int lGrab = Math.min(lString.length(), pLength - 2);
      lSplit.add("X" + lString.substring(0, lGrab) + "X");
      lString = lString.substring(lGrab);
    }
    return lSplit;
  }

  /**
   * Überspringt null-Einträge.
   */
  public static String joinFromDBWithMarker(ArrayList<String> pList)
  {
    StringBuilder lBuilder = new StringBuilder();

    for (String lText : pList)
      if (lText != null)
        if (lText.length() > 2)
          lBuilder.append(lText.substring(1, lText.length() - 1));

    return lBuilder.toString();
  }

  public static class DistinctComparableFilter <E extends Comparable<E>>
  {
    private ArrayList<E> iCompareList = new ArrayList<>();
    public boolean filter(E pObject)
    {
      Iterator<E> lIterator = iCompareList.iterator();
      while(lIterator.hasNext())
      {
        E lObject = lIterator.next();
        if (lObject.compareTo(pObject)==0)
          return false;
      }
      iCompareList.add(pObject);
      return true;
    }
  }

  public static <E extends Comparable<E>> Stream<E> distinctComparable(Stream<E> pStream)
  {
    DistinctComparableFilter<E> lComparableFilter = new DistinctComparableFilter<E>();
    ArrayList<E> lReturn = pStream.filter(pElement-> lComparableFilter.filter(pElement)).collect(Collectors.toCollection(ArrayList::new));
    return lReturn.stream();

  }

  public static <E> Iterable<E> buildIterable(Enumeration<E> pEnumeration)
  {
    ArrayList<E> lEntryList = new ArrayList<E>();
    while (pEnumeration.hasMoreElements())
      lEntryList.add(pEnumeration.nextElement());
    return lEntryList;
  }

  public static <E> Iterable<E> buildIterable(Iterator<E> pIterator)
  {
    ArrayList<E> lEntryList = new ArrayList<E>();
    while (pIterator.hasNext())
      lEntryList.add(pIterator.next());
    return lEntryList;
  }

  public static <E> ArrayList<E> buildArrayList(Iterable<E> pIterable)
  {
    ArrayList<E> lEntryList = new ArrayList<E>();


    Iterator<E> lIter = pIterable.iterator();
    while (lIter.hasNext())
    {
      E lObject = lIter.next();
      lEntryList.add(lObject);
    }
    return lEntryList;
  }

  public static <E> List<E> buildArrayListNullSafe(List<E> pArrayList)
  {
    if (pArrayList == null)
      return new ArrayList<>();
    return pArrayList;
  }

  public static <E> ArrayList<E> buildArrayList(E... pArray)
  {
    ArrayList<E> lEntryList = new ArrayList<E>();
    if (pArray != null)
      for (E lObject : pArray)
        lEntryList.add(lObject);
    return lEntryList;
  }

  public static <E> ArrayList<E> buildArrayList(Supplier<E[]> pSupplier)
  {
    if (pSupplier == null)
      return null;
    E[] lArray = pSupplier.get();
    if (isEmpty(lArray))
      return null;
    return buildArrayList(lArray);
  }

  public static <E> ArrayList<E> buildArrayList(Iterator<E> pIterable)
  {
    ArrayList<E> lEntryList = new ArrayList<E>();

    while (pIterable.hasNext())
    {
      E lObject = pIterable.next();
      lEntryList.add(lObject);
    }
    return lEntryList;
  }

  public static <E> ArrayList<E> buildArrayList(ListModel<E> pListModel)
  {
    ArrayList<E> lEntryList = new ArrayList<E>();

    for (int i = 0; i < pListModel.getSize(); i++)
    {
      E lObject = pListModel.getElementAt(i);
      lEntryList.add(lObject);
    }

    return lEntryList;
  }

  public static <E> ArrayList<E> buildArrayList(E pObject)
  {
    ArrayList<E> lReturnList = new ArrayList<E>();

    if (pObject != null)
      lReturnList.add(pObject);
    return lReturnList;
  }

  public static <E> E[] buildArray(ArrayList<E> pObjectList)
  {
    if (isEmpty(pObjectList))
      return null;
    return pObjectList.toArray((E[])Array.newInstance(pObjectList.get(0).getClass(), pObjectList.size()));
  }

  public static <E> E[] buildArrayNonEmpty(E... pElement)
  {
    if (isEmpty(pElement))
      return null;
    ArrayList<E> lCollected = Arrays.stream(pElement).filter(lElement -> lElement != null)
        .collect(Collectors.toCollection(ArrayList::new));
    if (isEmpty(lCollected))
      return null;
    return DanUtil.buildArray(lCollected);
  }

  public static <E> Enumeration<E> buildEnumeration(Iterable<E> pIterable)
  {
    return new WBEnumerationFromIterable<E>(pIterable);
  }

  public static byte[] buildByteArray(String pFilename) throws IOException
  {
    return DanUtil.readFileToByteArray(pFilename);
  }

  public static byte[] buildByteArray(URL pUrl) throws IOException
  {
    if (pUrl == null)
      return null;
    InputStream lStream = pUrl.openStream();
    try
    {
      return buildByteArray(lStream);
    }
    finally
    {
      lStream.close();
    }
  }

  public static byte[] buildByteArray(InputStream pIn) throws IOException
  {
    return buildByteArray(pIn, 8192);
  }

  public static byte[] buildByteArray(InputStream pIn, int pBufferSize) throws IOException
  {
    ByteArrayOutputStream lOut = new ByteArrayOutputStream();
    transfer(pIn, lOut, pBufferSize);
    lOut.close();
    return lOut.toByteArray();
  }

  public static void transfer(InputStream pIn, OutputStream pOut) throws IOException
  {
    transfer(pIn, pOut, 8192);
  }

  public static void transfer(InputStream pIn, OutputStream pOut, int pBufferSize) throws IOException
  {
    byte[] lBuffer = new byte[pBufferSize];
    for(int lRead = pIn.read(lBuffer) ; lRead >= 0 ; lRead =  pIn.read(lBuffer))
    {
      pOut.write(lBuffer, 0, lRead);
      pOut.flush();
    }
  }

  public static int indexOf(byte[] pList, byte[] pSearch)
  {
    return indexOf(pList, pSearch, 0);
  }

  public static int indexOf(byte[] pList, byte[] pSearch, int pStartIndex)
  {
    for(int i = pStartIndex ; i <= pList.length - pSearch.length; i++)
    {
      if (equalsPartiallyFromIndex(pList, i, pSearch) == true)
        return i;
    }

    // Nix gefunden, dann -1 zurück
    return -1;
  }

  public static boolean startsWidth(byte[] pList, byte[] pSearch)
  {
    if (equalsPartiallyFromIndex(pList, 0, pSearch) == true)
      return true;
    return false;
  }

  private static boolean equalsPartiallyFromIndex(byte[] pList, int pIndex, byte[] pSearch)
  {
    // Kann es so rein gar nicht passen, false
    if (pIndex + pSearch.length > pList.length)
      return false;
    for(int lList = pIndex, lSearch = 0; lSearch < pSearch.length; lSearch++, lList++)
    {
      if (pList[lList] != pSearch[lSearch])
        return false;
    }
    // Bis zum Ende keine falschen Werte also Treffer
    return true;
  }

  static class WBEnumerationFromIterable<E> implements Enumeration<E>
  {

    private final Iterator<E> iObjectList;

    public WBEnumerationFromIterable(Iterable<E> pIterable)
    {
      iObjectList = pIterable.iterator();
    }

    public WBEnumerationFromIterable(Iterator<E> pIterator)
    {
      iObjectList = pIterator;
    }

    @Override
    public boolean hasMoreElements()
    {
      return iObjectList.hasNext();
    }

    @Override
    public E nextElement()
    {
      return iObjectList.next();
    }
  }

  public static String removeHTML(String pString)
  {
    String lString = null;
    if (pString != null)
    {
      lString = pString;
      lString = DanUtil.replaceAll(lString, "<html>", "");
      lString = DanUtil.replaceAll(lString, "</html>", "");
      lString = DanUtil.replaceAll(lString, "<br>", " ");
      lString = DanUtil.replaceAll(lString, "<br/>", " ");
      lString = DanUtil.replaceAll(lString, "<center>", "");
      lString = DanUtil.replaceAll(lString, "</center>", "");
      lString = DanUtil.replaceAll(lString, "<i>", "");
      lString = DanUtil.replaceAll(lString, "</i>", "");
      lString = DanUtil.replaceAll(lString, "<b>", "");
      lString = DanUtil.replaceAll(lString, "</b>", "");
      lString = DanUtil.replaceAll(lString, "<small>", "");
      lString = DanUtil.replaceAll(lString, "</small>", "");
      lString = DanUtil.replaceAll(lString, "<u>", "");
      lString = DanUtil.replaceAll(lString, "</u>", "");
      lString = DanUtil.replaceAll(lString, "<ul>", "");
      lString = DanUtil.replaceAll(lString, "</ul>", "");
      lString = DanUtil.replaceAll(lString, "<li>", "");
      lString = DanUtil.replaceAll(lString, "</li>", "");
      lString = DanUtil.replaceAll(lString, "<tr>", "");
      lString = DanUtil.replaceAll(lString, "</tr>", "");
      lString = DanUtil.replaceAll(lString, "<del>", "");
      lString = DanUtil.replaceAll(lString, "</del>", "");
      lString = DanUtil.replaceAll(lString, "</font>", "");
      lString = DanUtil.replaceAll(lString, "</td>", "");
      lString = DanUtil.replaceAll(lString, "</table>", "");
      lString = DanUtil.replaceAll(lString, "<sub>", "");
      lString = DanUtil.replaceAll(lString, "</sub>", "");
      lString = DanUtil.replaceAll(lString, "</a>", "");

      ArrayList<String> lWithContent = new ArrayList<String>();
      lWithContent.add("<font");
      lWithContent.add("<table");
      lWithContent.add("<td");
      lWithContent.add("<a");

      for (String lTag : lWithContent)
      {
        while (lString.indexOf(lTag) != -1)
        {
          int lBeginIndex = lString.indexOf(lTag);
          int lEndIndex = lString.indexOf(">", lBeginIndex) + 1;
          if (lEndIndex == 0)
            break;
          lString = DanUtil.replaceAll(lString, lString.substring(lBeginIndex, lEndIndex), "");
        }
      }

    }

    if (lString == null)
      return pString;
    assert lString.indexOf("</") == -1 : "Bitte DanString.removeHTML(String pString) erg\u00e4nzen f\u00fcr: " + lString;
    return lString;
  }

  public static boolean isEmpty(String pValue)
  {
    if (pValue != null)
      return pValue.trim().length() == 0;
    else
      return true;
  }

  public static boolean isNotEmpty(String pValue)
  {
    return !isEmpty(pValue);
  }

  public static boolean isEmpty(Double pValue)
  {
    return pValue == null || pValue.isNaN() || pValue.doubleValue() == 0;
  }

  public static boolean isNotEmpty(Double pValue)
  {
    return !isEmpty(pValue);
  }

  public static boolean isNotEmpty(Collection<?> pValue)
  {
    return pValue != null && !pValue.isEmpty();
  }

  public static Long getLong(String pValue)
  {
    try
    {
      return Long.valueOf(pValue.trim());
    }
    catch (NumberFormatException pEx)
    {
      return null;
    }
  }

  public static boolean getBooleanValue(Boolean pValue)
  {
    return Boolean.TRUE.equals(pValue);
  }

  public static <E> E getValueDefault(E pValue, E pDefault)
  {
    return pValue == null ? pDefault : pValue;
  }

  public static DanDate getDate(String pValue, String pPattern)
  {
    try
    {
      return new DanDate(pValue.trim(), pPattern);
    }
    catch (DanDateException pEx)
    {
      return null;
    }
  }

  /**
   * Ersetzt Zeichen die nicht Datei und URL-tauglich sind mit pString
   */
  public static String replaceFalseFileNameCharactersWith(String pDefaultFileName, String pString)
  {
    pDefaultFileName = pDefaultFileName.replaceAll("[/\\*\\?\"<>|\\:\\\\\\u00AE\\t\\n]", pString); // Enthaltene Slashes (DVD-Bez., Datum, Faxnr., ...)
    return pDefaultFileName;
  }

  /**
   * validiert einen Dateinamen auf verbotene Zeichen
   * @param pFileName   Dateiname
   * @return Liefert alle im Namen enthaltene verbotenen Zeichen
   */
  public static ArrayList<String> getInvalidCharsInFilename(String pFileName)
  {
    String FILENAME_INVALID_CHARS = "\\/:*?\"<>|";

    ArrayList<String> lReturn = new ArrayList<String>();

    for (int i = 0; i < FILENAME_INVALID_CHARS.length(); i++) {
      String lChar = String.valueOf(FILENAME_INVALID_CHARS.substring(i, i + 1));
      if (pFileName.contains(lChar))
        lReturn.add(lChar);
    }

    return lReturn;
  }

  public static String formatStackTraceElement(StackTraceElement lElement)
  {
    return "\tat " + lElement.getClassName() + "." + lElement.getMethodName() +
        (lElement.isNativeMethod() ?
         "(Native Method)" :
         (lElement.getFileName() != null && lElement.getLineNumber() >= 0 ?
          "(" + lElement.getFileName() + ":" + lElement.getLineNumber() + ")" :
          (lElement.getFileName() != null ? "(" + lElement.getFileName() + ")" : "(Unknown Source)")));
  }

  public static String unescapeUnicode(String pString)
  {
    StringBuilder lBuilder = new StringBuilder(pString.length());
    for (int i = 0; i < pString.length(); i++)
    {
      char ch = pString.charAt(i);
      char nextChar;
      if (ch == '\\' && (nextChar = (i == pString.length() - 1) ? '\\' : pString
          .charAt(i + 1)) == 'u')
      {
        if (i >= pString.length() - 5)
          ch = 'u';
        int code =
          Integer.parseInt("" + pString.charAt(i + 2) + pString.charAt(i + 3)
                           + pString.charAt(i + 4)
                              + pString.charAt(i + 5), 16);
        lBuilder.append(Character.toChars(code));
        i += 5;
      }
      else
      {
        lBuilder.append(ch);
      }
    }
    return lBuilder.toString();
  }

  public static String getIgnoreRecordedComponentString()
  {
    return "2m46dsa3479fdd5347t5ftj4967613ul87634789iu";
  }

  public static <E> ArrayList<E> createArrayList(E... pObjects)
  {
    ArrayList<E> lReturn = new ArrayList<E>();
    if (pObjects != null)
      for (E lObject : pObjects)
        lReturn.add(lObject);
    return lReturn;
  }

  public static <KeyType, ValueType> HashMap<KeyType, ValueType> createHashMap(Object... pObjects)
  {
    HashMap<KeyType, ValueType> lReturn = new HashMap<KeyType, ValueType>();
    if (pObjects != null)
    {
      if (pObjects.length % 2 != 0)
        throw new DanWrappedRunTimeException(new Exception("Die Methode createHashMap muss mit einer geraden Anzahl von Parametern aufgerufen werden!"));
      for (int i = 0; i < pObjects.length; i += 2)
      {
        lReturn.put((KeyType)pObjects[i], (ValueType)pObjects[i + 1]);
      }
    }
    return lReturn;
  }

  public static HashMap<String, Object> createHashMapStringObject(Object... pObjects)
  {
    HashMap<String, Object> lReturn = new HashMap<String, Object>();
    if (pObjects != null)
    {
      if (pObjects.length % 2 != 0)
        throw new DanWrappedRunTimeException(new Exception("Die Methode createHashMap muss mit einer geraden Anzahl von Parametern aufgerufen werden!"));
      for (int i = 0; i < pObjects.length; i += 2)
      {
        lReturn.put((String)pObjects[i], pObjects[i + 1]);
      }
    }
    return lReturn;
  }

  public static <KeyType, ValueType> LinkedHashMap<KeyType, ValueType> createLinkedHashMap(Object... pObjects)
  {
    LinkedHashMap<KeyType, ValueType> lReturn = new LinkedHashMap<KeyType, ValueType>();
    if (pObjects != null)
    {
      if (pObjects.length % 2 != 0)
        throw new DanWrappedRunTimeException(new Exception("Die Methode createLinkedHashMap muss mit einer geraden Anzahl von Parametern aufgerufen werden!"));
      for (int i = 0; i < pObjects.length; i += 2)
      {
        lReturn.put((KeyType)pObjects[i], (ValueType)pObjects[i + 1]);
      }
    }
    return lReturn;
  }

  /**
   * Prüft ob die ArrayList pArrayList den String pString enthält, ohne Beachtung der Groß-/Kleinschreibung.
   */
  public static boolean containsIgnoreCase(ArrayList<String> pArrayList, String pString)
  {
    if (pArrayList == null)
      return false;
    for (String lItem : pArrayList)
    {
      if (lItem.equalsIgnoreCase(pString))
        return true;
    }
    // Wenn tiefer gekommen, dann nicht enthalten
    return false;
  }

  // Dateisystem

  /**
   * Liefert den Pfad von pFile relativ zum Verzeichnis pRelativeRoot
   */
  public static String getFilenameRelative(String pRelativeRoot, String pFile)
      throws Exception
  {
    return getFilenameRelative(pRelativeRoot, new DanFile(new DanFilePath(pFile), true));
  }

  /**
   * Liefert den Pfad von pFile relativ zum Verzeichnis pRelativeRoot
   */
  public static String getFilenameRelative(String pRelativeRoot, File pFile)
      throws Exception
  {
    String lRelativeRoot = new DanFile(new DanFilePath(pRelativeRoot), true).getCanonicalPath();
    if (lRelativeRoot.endsWith(File.separator) == false)
      lRelativeRoot += File.separator;

    String lFile = pFile.getCanonicalPath();
    if (lFile.startsWith(lRelativeRoot) == false)
      throw new Exception("Datei " + lFile + " nicht in/unter Verzeichnis " + lRelativeRoot);

    return lFile.substring(lRelativeRoot.length());
  }

  /**
   * Liefert den Dateinamen ohne Pfadangabe
   */
  public static String getFilenameShort(String pFilename)
  {
    ArrayList<String> lSplit = split(pFilename, File.separator, true, false);
    return lSplit.get(lSplit.size() - 1);
  }

  public static ArrayList<BereichHandler.Bereich<DanDate>> zeitbereichMerge(ArrayList<BereichHandler.Bereich<DanDate>> pBereiche)
  {
    BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
    BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
    BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<DanDate>();
    BereichHandler<DanDate> lBereichHandler = new BereichHandler<DanDate>();
    ArrayList<BereichHandler.Bereich<DanDate>> lReturn = lBereichHandler.sort(pBereiche, lComparator);
    lReturn = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lReturn, lComparator, lChanger, lMergeHandler);
    lReturn = lBereichHandler.zusammenfuegenAlleNachbarn(lReturn, lComparator, lChanger, lMergeHandler);
    return lReturn;
  }

  public static ArrayList<BereichHandler.Bereich<DanDate>> zeitbereichMergeMitZeit(ArrayList<BereichHandler.Bereich<DanDate>> pBereiche)
  {
    BereichHandler.WBBereicheComparatorDanDateMitZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateMitZeit();
    BereichHandler.WBBereicheChangerDanDateMinute lChanger = new BereichHandler.WBBereicheChangerDanDateMinute();
    BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<DanDate>();
    BereichHandler<DanDate> lBereichHandler = new BereichHandler<DanDate>();
    ArrayList<BereichHandler.Bereich<DanDate>> lReturn = lBereichHandler.sort(pBereiche, lComparator);
    lReturn = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lReturn, lComparator, lChanger, lMergeHandler);
    lReturn = lBereichHandler.zusammenfuegenAlleNachbarn(lReturn, lComparator, lChanger, lMergeHandler);
    return lReturn;
  }

  public static ArrayList<BereichHandler.Bereich<DanDate>> zeitbereichEntferne(ArrayList<BereichHandler.Bereich<DanDate>> pBereiche, ArrayList<BereichHandler.Bereich<DanDate>> pZuEntfernen)
  {
    BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
    BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
    BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<DanDate>();
    BereichHandler<DanDate> lBereichHandler = new BereichHandler<DanDate>();
    ArrayList<BereichHandler.Bereich<DanDate>> lReturn = DanUtil.zeitbereichMerge(pBereiche);
    ArrayList<BereichHandler.Bereich<DanDate>> lZuBehaltende = lBereichHandler.sucheLeereBereiche(null, null, DanUtil.zeitbereichMerge(pZuEntfernen), lComparator, lChanger, lMergeHandler);
    lReturn = lBereichHandler.getLogicalAND(lReturn, lZuBehaltende, lComparator, lChanger, lMergeHandler);
    return lReturn;
  }

  /**
   * Fügt Objekte mit dem Comparator zusammen. Gleiche Objekte kommen sortiert in eine ArrayList
   */
  public static <Type> ArrayList<ArrayList<Type>> groupByComparator(ArrayList<Type> pInputList, Comparator pComparator)
  {
    ArrayList<ArrayList<Type>> lReturn = new ArrayList<>();

    if (pInputList.size() == 0)
      return lReturn;

    ArrayList<Type> lSortedInputList = (ArrayList<Type>)pInputList.clone();
    Collections.sort(lSortedInputList, pComparator);

    ArrayList<Type> lCurrentGroup = new ArrayList<>();
    lCurrentGroup.add(lSortedInputList.get(0));

    for(int i = 1; i < lSortedInputList.size(); i++)
    {
      Type lNewObject = lSortedInputList.get(i);
      if (pComparator.compare(lCurrentGroup.get(0), lNewObject) != 0)
      {
        lReturn.add((ArrayList<Type>)lCurrentGroup.clone());
        lCurrentGroup.clear();
      }
      lCurrentGroup.add(lNewObject);
    }

    lReturn.add(lCurrentGroup);

    return lReturn;
  }

  /**
   * Fügt die Elemente gruppiert nach dem Rückgabewert der Function zusammen.
   * @param pValueFunction liefert den Gruppierungswert für ein Element
   * @param pDiscardNull Wenn wahr, so wird bei null-Schlüssel der Eintrag übergangen
   */
  public static <FunctionReturnType, ElementType> HashMap<FunctionReturnType, ArrayList<ElementType>> groupByValueFunction(
          ArrayList<ElementType> pInputList,
          Function<ElementType, FunctionReturnType> pValueFunction,
          boolean pDiscardNull)
  {
    DanHashMappedArrayList<FunctionReturnType, ElementType> lReturn = new DanHashMappedArrayList<>();

    for(ElementType lElement : pInputList)
    {
      FunctionReturnType lGroupValue = pValueFunction.apply(lElement);
      if (lGroupValue == null && pDiscardNull)
        continue;
      lReturn.addToListOf(lGroupValue, lElement);
    }

    return lReturn;
  }

  /**
   * Wichtig: Bei pMaxSplits ist die maximale Anzahl der Wiederholungen für Split gemeint!
   * Dh., source = "a.b.c.d" und delimiter = "." und pMaxSplits = 1 ergibt die Liste {d, a.b.c}!!
   * @param pMaxSplits Anzahl der Wiederholungen für Split, -1 bedeutet unbegrenzt
   */
  public static ArrayList<String> splitVonHinten(String pString, String pDelimiter, int pMaxSplits)
  {
    ArrayList<String> lParts = new ArrayList<>();
    int lSplitCount = 0;

    String lRest = pString;
    while ((pMaxSplits == -1) || lSplitCount < pMaxSplits)
    {
      int lPos = lRest.lastIndexOf(pDelimiter);
      if (lPos == -1)
        break;
      lParts.add(lRest.substring(lPos + 1));
      lRest = lRest.substring(0, lPos);
      lSplitCount++;
    }
    lParts.add(lRest);

    return lParts;
  }

  /**
   * Liest eine Textdatei in einen String ein.
   */
  public static String readFileToString(String pFilename, Charset pCharset)
      throws Exception
  {
    byte[] lContent = DanUtil.readFileToByteArray(pFilename);
    return new String(lContent, pCharset);
  }

  /**
   * Liest eine Textdatei ein.
   */
  public static ArrayList<String> readFileToStringArrayList(String pFilename)
      throws Exception
  {
    return readFileToStringArrayList(DanUtil.readFileToByteArray(pFilename));
  }

  public static ArrayList<String> readFileToStringArrayList(byte[] pContent)
      throws Exception
  {
    ArrayList<String> lFileList = new ArrayList<String>();
    BufferedReader lIn = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(pContent)));
    try
    {
      String lLine = null;
      while ((lLine = lIn.readLine()) != null)
      {
        lFileList.add(lLine);
      }
    }
    finally
    {
      lIn.close();
    }
    return lFileList;
  }

  public static ArrayList<String> readFileToStringArrayList(byte[] pContent, Charset pCharset)
      throws Exception
  {
    ArrayList<String> lFileList = new ArrayList<String>();
    BufferedReader lIn = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(pContent), pCharset));
    try
    {
      String lLine = null;
      while ((lLine = lIn.readLine()) != null)
      {
        lFileList.add(lLine);
      }
    }
    finally
    {
      lIn.close();
    }
    return lFileList;
  }

  public static void writeFile(String pFilename, ArrayList<String> pFileData) throws Exception
  {
    PrintStream lOut = new PrintStream(new FileOutputStream(pFilename));
    try
    {
      try
      {
        for (String lLine : pFileData)
        {
          lOut.println(lLine);
        }
      }
      finally
      {
        lOut.flush();
      }
    }
    finally
    {
      lOut.close();
    }

  }

  /**
   * Liest eine Textdatei mit angegebenem Zeichensatz ein.
   */
  public static ArrayList<String> readFileToStringArrayList(String pFilename, Charset pCharset)
      throws Exception
  {
    byte[] lFileData = DanUtil.readFileToByteArray(pFilename);
    ArrayList<String> lFileList = new ArrayList<String>();
    BufferedReader lIn = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(lFileData), pCharset));
    try
    {
      String lLine = null;
      while ((lLine = lIn.readLine()) != null)
      {
        lFileList.add(lLine);
      }
    }
    finally
    {
      lIn.close();
    }
    return lFileList;
  }

  /**
   * Schreibt eine Textdatei. Es wird der Zeichensatz pCharset verwendet.
   */
  public static void writeFile(String pFilename, ArrayList<String> pFileData, String pCharset) throws Exception
  {
    PrintStream lOut = new PrintStream(new File(pFilename), pCharset);
    try
    {
      try
      {
        for (String lLine : pFileData)
        {
          lOut.println(lLine);
        }
      }
      finally
      {
        lOut.flush();
      }
    }
    finally
    {
      lOut.close();
    }
  }

  /**
   * Schreibt eine Textdatei. Es wird der Zeichensatz pCharset verwendet, bei null der Standardzeichensatz.
   */
  public static void writeFile(String pFilename, ArrayList<String> pFileData, Charset pCharset) throws Exception
  {
    PrintStream lOut = pCharset == null
        ? new PrintStream(new FileOutputStream(pFilename))
        : new PrintStream(new FileOutputStream(pFilename), false, pCharset.name());
    try
    {
      try
      {
        for (String lLine : pFileData)
        {
          lOut.println(lLine);
        }
      }
      finally
      {
        lOut.flush();
      }
    }
    finally
    {
      lOut.close();
    }
  }

  // Files
  /**
   * Liest eine Datei ein.
   * @param pFilename String
   */
  public static byte[] readFileToByteArray(String pFilename) throws IOException
  {
    return Files.readAllBytes(Paths.get(pFilename));
  }

  /**
   * Schreibt einen String in eine Datei.
   * @param pCharset bsp. StandardCharsets.UTF_8
   */

  public static void writeStringToFile(String pFilename, String pContent, Charset pCharset) throws Exception
  {
    try
    {
      Files.write(Paths.get(pFilename), pContent.getBytes(pCharset));
    }
    catch (Exception pEx)
    {
      throw new Exception("Die Datei \"" + Paths.get(pFilename).toFile().getAbsolutePath() + "\" konnte nicht angelegt werden: " + pEx.getMessage());
    }
  }

  /**
   * Schreibt die Bytes in eine Datei.
   */
  public static void writeStringToFile(String pFilename, byte[] pContent) throws Exception
  {
    try
    {
      Files.write(Paths.get(pFilename), pContent);
    }
    catch (Exception pEx)
    {
      throw new Exception("Die Datei \"" + Paths.get(pFilename).toFile().getAbsolutePath() + "\" konnte nicht angelegt werden: " + pEx.getMessage());
    }
  }

  /**
   * Liefert die Endung eines Dateinamens oder null
   */
  public static String getDateiendung(String pDateiname) {
    final int lPositionPunkt = pDateiname.lastIndexOf(".");
    if (lPositionPunkt == -1)
      return null;
    return pDateiname.substring(lPositionPunkt + 1);
  }

  /**
   * Liefert den Dateinamen ohne Endung
   */
  public static String getOhneDateiendung(String pDateiname)
  {
    final int lPositionPunkt = pDateiname.lastIndexOf(".");
    if (lPositionPunkt == -1)
      return pDateiname;
    return pDateiname.substring(0, lPositionPunkt);
  }

  /**
   * Liefert den Media-Type zur Dateiendung oder null
   */
  public static String getMediaType(String pDateiname) {
    HashMap<String, String> lMedia_Types = DanUtil.createHashMap(
        "exe", "application",
        "dicom", "application/dicom",
        "docx", "application/msword",
        "doc", "application/msword",
        "pdf", "application/pdf",
        "mp3", "audio/mpeg",
        "wav", "audio",
        "bmp", "image/bmp",
        "g3fax", "image/g3fax",
        "gif", "image/gif",
        "jpg", "image/jpeg",
        "jpeg", "image/jpeg",
        "png", "image/png",
        "tiff", "image/tiff",
        "vrml", "model/vrml",
        "txt", "text/plain",
        "html", "text/html",
        "htm", "text/html",
        "rtf", "text/rtf",
        "sgml", "text/sgml",
        "xml", "text/xml");
    String lEndung = DanUtil.getDateiendung(pDateiname);
    if (lEndung == null)
      return null;
    return lMedia_Types.get(lEndung.toLowerCase());
  }

  /**
   * Liest einen Wert aus der Registrierung.
   *
   * */
  public static String readRegistryValue(final String pHive,
                                         final String pKey,
                                         final String pValue) throws Exception {
    final int lHiveCode;
    switch (pHive.toUpperCase()) {
      case "HKEY_CLASSES_ROOT":
        lHiveCode = 0x80000000;
        break;
      case "HKEY_CURRENT_USER":
        lHiveCode = 0x80000001;
        break;
      case "HKEY_LOCAL_MACHINE":
        lHiveCode = 0x80000002;
        break;
      case "HKEY_USERS":
        lHiveCode = 0x80000003;
        break;
      case "HKEY_CURRENT_CONFIG":
        lHiveCode = 0x80000005;
        break;
      default:
        throw new Exception("Unbekannter Hive: " + pHive);
    }
    final Method lWindowsRegOpenKey = Preferences.systemRoot().getClass().getDeclaredMethod(
        "WindowsRegOpenKey", int.class, byte[].class, int.class);
    lWindowsRegOpenKey.setAccessible(true); // VERY IMPORTANT!

    final Method lWindowsRegQueryValueEx = Preferences.systemRoot().getClass()
        .getDeclaredMethod("WindowsRegQueryValueEx", int.class, byte[].class);
    lWindowsRegQueryValueEx.setAccessible(true); // VERY IMPORTANT!

    final Method lWindowsRegCloseKey = Preferences.systemRoot().getClass().getDeclaredMethod(
        "WindowsRegCloseKey", int.class);
    lWindowsRegCloseKey.setAccessible(true); // VERY IMPORTANT!


    final int[] lOpenKeyResult = (int[])lWindowsRegOpenKey.invoke(
        null, lHiveCode, toByteArrayNullTerminated(pKey), 0x20019);
    final int lKeyHandle = lOpenKeyResult[0];

    final byte[] lValueBytes = (byte[])lWindowsRegQueryValueEx.invoke(
        null, lKeyHandle, toByteArrayNullTerminated(pValue));

    lWindowsRegCloseKey.invoke(null, lKeyHandle);

    return fromByteArrayNullTerminated(lValueBytes);
  }

  public static byte[] toByteArrayNullTerminated(final String str) {
    byte[] bytes = new byte[str.length() + 1];
    for (int i = 0; i < str.length(); i++)
      bytes[i] = (byte)str.charAt(i);
    return bytes;
  }

  private static String fromByteArrayNullTerminated(final byte[] bytes) {
    if (bytes == null)
      return null;
    char[] chars = new char[bytes.length - 1];

    for (int i = 0; i < chars.length; i++)
      chars[i] = (char)(bytes[i] & 0xFF);
    return new String(chars);
  }

  /**
   * Liefert einen String mit der toString()-Darstellung jedes Elements pList, getrennt mit pSeperator.
   * Bei null oder leerer Liste wird "" geliefert.
   */
  public static <A> String listToString(List<A> pList, String pSeperator)
  {
    if (pList == null || pList.size() == 0)
      return "";
    return listToString(pList.toArray(),pSeperator);
  }

  /**
   * Liefert eine String mit der toString()-Methoden jedes Elements pList. Die Elemente werden mit dem Seperator getrennt.
   * Diese Methode ist f??r Listen gedacht sie egal welchen Typs
   */
  public static <A> String listToString(Set<A> pList, String pSeperator) {
    if (pList == null || pList.size() == 0)
      return "";
    return listToString(pList.toArray(),pSeperator);
  }

  /**
   * Liefert eine String mit der toString()-Methoden jedes Elements pList. Die Elemente werden mit dem Seperator getrennt.
   * Diese Methode ist f??r Arrays gedacht - egal welchen Typs
   */
  public static <A> String listToString(A[] pList, String pSeperator) {
    if (pList == null || pList.length == 0)
      return "";
    StringBuilder lReturn = new StringBuilder(String.valueOf(pList[0]));

    for (int i = 1; i < pList.length; i++)
    {
      lReturn.append(pSeperator);
      lReturn.append(String.valueOf(pList[i]));
    }

    return lReturn.toString();
  }


  /**
   * Liefert eine Zeichenkette mit den mit pToString umgewandelten Elementen pList, getrennt mit dem Seperator
   * Lambda-Funktion, die die Konvertierung veranlasst
   */
  public static <A> String listToStringMapped(List<A> pList, Function<A,String> pToString, String pSeperator)
  {
    if (pList == null || pList.size() == 0)
      return "";

    StringBuilder lReturn = new StringBuilder();

    boolean lFirst = true;

    for (A lElement : pList)
    {
      String lStringRepresentation;

      if (pToString == null)
        lStringRepresentation = "null";
      else if (lElement == null)
        lStringRepresentation = "null";
      else
        lStringRepresentation = pToString.apply(lElement);

      if (lFirst)
        lFirst = false;
      else
        lReturn.append(pSeperator);
      lReturn.append(lStringRepresentation);
    }

    return lReturn.toString();
  }

  public static class DanPair<I, II>
  {
    public final I i;
    public final II ii;

    public DanPair(I i, II ii)
    {
      this.i = i;
      this.ii = ii;
    }

    @Override
    public boolean equals(Object pOther)
    {
      if (pOther instanceof DanPair == false)
        return false;

      DanPair lOther = (DanPair)pOther;

      return DanUtil.equals(lOther.i, this.i) && DanUtil.equals(lOther.ii, this.ii);
    }

    @Override
    public int hashCode()
    {
      return Objects.hash(this.i, this.ii);
    }

    @Override
    public String toString()
    {
      return "<" + i + ", " + ii + ">";
    }
  }

  public static class DanTriple<I, II, III>
  {
    public final I i;
    public final II ii;
    public final III iii;

    public DanTriple(I i, II ii, III iii)
    {
      this.i = i;
      this.ii = ii;
      this.iii = iii;
    }

    @Override
    public boolean equals(Object pOther)
    {
      if (pOther instanceof DanTriple == false)
        return false;

      DanTriple lOther = (DanTriple)pOther;

      return DanUtil.equals(lOther.i, this.i) && DanUtil.equals(lOther.ii, this.ii) && DanUtil.equals(lOther.iii, this.iii);
    }

    @Override
    public int hashCode()
    {
      return Objects.hash(this.i, this.ii, this.iii);
    }

    @Override
    public String toString()
    {
      return "<" + i + ", " + ii + ", " + iii + ">";
    }
  }

  /**
   * Liefert die Schnittmenge: alle Elemente aus pList1, die auch in pList2 enthalten sind.
   */
  public static <T> ArrayList<T> listAND(Collection<T> pList1, Collection<T> pList2)
  {
    ArrayList<T> lReturn = new ArrayList<T>();

    for (T lElement : pList1)
    {
      if (pList2.contains(lElement))
      {
        lReturn.add(lElement);
      }
    }

    return lReturn;
  }


  /**
   * Erzeugt eine Zeile CSV-Eintrag. pValueForNull ist der Wert der eingetragen wird, wenn ein Objekt auf null trifft.
   * Hier empfiehlt sich "" (leer) oder "null"
   */
  public static String createCsvEntry(String pSeperator, String pValueForNull, Object... pObjectList) {
    StringBuilder lBuilder = new StringBuilder();

    boolean lFirst = true;
    for (Object lObject : pObjectList) {
      if (lFirst)
        lFirst = false;
      else
        lBuilder.append(pSeperator);
      String lString;
      if (lObject == null) {
        lString = pValueForNull;
      } else {
        lString = lObject.toString().replace("\"", "\"\"");
      }
      lBuilder.append("\"" + lString + "\"");
    }
    return lBuilder.toString();
  }


  public static void runSingleExe(File pExeFile, boolean pChangeWorkingDir)
    throws Exception
  {
    if (pExeFile.exists() == false)
      throw new Exception("Die Datei \"" + pExeFile.getAbsolutePath() + "\" existiert nicht.");

    String lLibDir = DanRootDirApplication.getInstance().getRootDirApplication() + "lib";
    ProcessBuilder lBuilder = new ProcessBuilder(new File(lLibDir + File.separator + "RunSingle.exe").getAbsolutePath(), pChangeWorkingDir ? "cwd" : "nocwd", pExeFile.getAbsolutePath());
    lBuilder.start();
  }

  /**
   * pStringToAdd wird nur angehängt, wenn dieser nicht null ist. Es wird kein Leerzeichen hinzugefügt!
   */
  public static String appendIfNotNull(String pMainString, String pStringToAdd)
  {
    if (pStringToAdd != null)
      if (pMainString != null)
        return pMainString + pStringToAdd;
      else
        return pStringToAdd;
    return pMainString;
  }

  /**
   * Hilfsmethode zum Zusammensetzen von Strings mit einem Trennzeichen
  */
  public static String append(String pSeparator, String... pText)
  {
    DanStringList<String> lAppender = new DanStringList<>(pSeparator);
    for (String lText : pText)
    {
      lAppender.addList(lText);
    }
    return lAppender.toString();
  }

  public static String append(String pSeparator, List<String> pTextList)
  {
    if (pTextList==null)
      return null;

    DanStringList<String> lAppender = new DanStringList<>(pSeparator);
    lAppender.addList(pTextList);
    return lAppender.toString();
  }

  public static <E> String append(String pSeparator, ArrayList<E> pTextList, DanStringListRenderer<E> pRenderer)
  {
    DanStringList<E> lAppender = new DanStringList<>(pSeparator);
    lAppender.setRenderer(pRenderer);
    lAppender.addList(pTextList);
    return lAppender.toString();
  }


  public static void addList(ArrayList pList, Object pData)
  {
    if (pData != null)
      pList.add(pData);
  }

  public static void addListAll(ArrayList pList,ArrayList pElementsToAdd)
  {
    if(isNotEmpty(pElementsToAdd))
      pList.addAll(pElementsToAdd);
  }

  public static String toStringNullSafe(Object pObject)
  {
    if (pObject == null)
      return null;
    return pObject.toString();
  }
  public static String toString(Long pValue) throws NumberFormatException
  {
    if (pValue == null)
      return null;
    return pValue.toString();
  }

  public static String toString(Long pValue, long pMin, long pMax) throws NumberFormatException
  {
    if (pValue == null || pValue < pMin || pValue > pMax)
      return null;
    return toString(pValue);
  }

  public static Long toLong(String pValue) throws NumberFormatException
  {
    if (isEmpty(pValue))
      return null;
    return Long.valueOf(pValue);
  }

  public static Long toLongNoException(String pValue)
  {
    try {
      return toLong(pValue);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public static String encodeBase64String(byte[] pData)
  {
    return Base64.getEncoder().encodeToString(pData);
  }

  public static void cleanDirectoryInclDir(File pFile) throws IOException
  {
    if (pFile.isDirectory()) {
      for (File lFile : pFile.listFiles())
        cleanDirectoryInclDir(lFile);
    }
    if (!pFile.delete()) {
      throw new FileNotFoundException("Failed to delete file: " + pFile);
    }
  }

  public static void cleanDirectory(File pFile) throws IOException
  {
    if (pFile.isDirectory()) {
      for (File lFile : pFile.listFiles())
        cleanDirectoryInclDir(lFile);
    }
  }

  public static void setHttpBasicAuthorization(final HttpURLConnection pConnection, final String pUsername, final String pPassword)
  {
    if (pUsername != null || pPassword != null) {
      String lUserCreds = "";
      if (pUsername != null)
        lUserCreds += pUsername;
      lUserCreds += ":";
      if (pPassword != null)
        lUserCreds += pPassword;
      final String lBasicAuth = "Basic " + Base64.getEncoder().encodeToString(lUserCreds.getBytes());
      pConnection.setRequestProperty("Authorization", lBasicAuth);
    }
  }

  public static String addFilenames(String pDirname, String pFilename)
  {
    if (pDirname != null && pFilename != null) {
      if (pDirname.endsWith(File.separator)) {
        return pDirname + pFilename;
      } else {
        return pDirname + File.separator + pFilename;
      }
    } else if (pDirname == null) {
      return pFilename;
    } else {
      return null;
    }
  }

  public static byte[] charsToBytes(char[] lChars, Charset lCharset)
  {
    CharBuffer lCharBuffer = CharBuffer.wrap(lChars);
    ByteBuffer lByteBuffer = lCharset.encode(lCharBuffer);

    byte[] lBytes = Arrays.copyOfRange(lByteBuffer.array(), lByteBuffer.position(), lByteBuffer.limit());

    Arrays.fill(lCharBuffer.array(), '\u0000'); // clear sensitive data
    Arrays.fill(lByteBuffer.array(), (byte) 0); // clear sensitive data

    return lBytes;
  }

  public static String replacePattern(String pReplace, Pattern pPattern, String pNewString)
  {
    return pPattern.matcher(pReplace).replaceAll(pNewString);
  }

  public static DanPair<String, String> splitToStrasseUndHausnummer(String pStrasseUndHausnummer)
  {
    if (pStrasseUndHausnummer == null)
      return new DanPair<>(null, null);

    if (Character.isDigit(pStrasseUndHausnummer.charAt(0)))
    {
      for (int i = 0; i < pStrasseUndHausnummer.length(); i++)
      {
        if (',' == pStrasseUndHausnummer.charAt(i))
          return new DanPair<>(pStrasseUndHausnummer.substring(i + 1).trim(), pStrasseUndHausnummer.substring(0, i).trim());
      }
      return new DanPair<String, String>(pStrasseUndHausnummer, null);
    }
    else
    {
      for (int i = 0; i < pStrasseUndHausnummer.length(); i++)
      {
        if (Character.isDigit(pStrasseUndHausnummer.charAt(i)))
          return new DanPair<>(pStrasseUndHausnummer.substring(0, i).trim(), pStrasseUndHausnummer.substring(i).trim());
      }
    }
    return new DanPair<String, String>(pStrasseUndHausnummer, null);
  }

  public static String replaceStrasseMitStrPunkt(String pStrasse)
  {
    if (pStrasse == null)
      return null;
    return pStrasse.replace("stra\u00dfe", "str.")
                   .replace("strasse", "str.")
                   .replace("Strasse", "Str.")
                   .replace("Stra\u00dfe", "Str.");
  }

  public static String truncateText(String pInput, int pNumberChars, boolean pAppendGgfPunkte)
  {
    if (pInput == null)
      return null;
    if (pInput.length() <= pNumberChars)
      return pInput;
    return pInput.substring(0, pNumberChars) + (pAppendGgfPunkte ? "..." : "");
  }

  /**
   * Packt alle Dateien aus pSourceDirectory in eine ZIP-Datei pDestinationFile.
   * Dateinamen, die in pIgnoreList gelistet sind (ein * als Platzhalter ist erlaubt), werden übergangen.
   */
  public static void zipDirectory(final String pSourceDirectory, final String pDestinationFile,
      final int pCompressionLevel, final ArrayList<String> pIgnoreList) throws IOException
  {
    final Path lSourcePath = Paths.get(pSourceDirectory);
    final FileOutputStream lFOS = new FileOutputStream(new File(pDestinationFile));
    final BufferedOutputStream lBOS = new BufferedOutputStream(lFOS);
    final ZipOutputStream lZOS = new ZipOutputStream(lBOS);
    lZOS.setLevel(pCompressionLevel);
    Files.walkFileTree(lSourcePath, new SimpleFileVisitor<Path>()
    {
      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        final String lFilename = file.getFileName().toString();
        if (pIgnoreList != null) {
          for (String lIgnore : pIgnoreList) {
            if (lIgnore.contains("*")) {
              final String[] lParts = lIgnore.toLowerCase().split("\\*");
              final String lEnd = lParts.length > 1 ? lParts[1] : "";
              if (lFilename.toLowerCase().startsWith(lParts[0]) && lFilename.toLowerCase().endsWith(lEnd))
                return FileVisitResult.CONTINUE;
            } else {
              if (lIgnore.equalsIgnoreCase(lFilename))
                return FileVisitResult.CONTINUE;
            }
          }
        }
        lZOS.putNextEntry(new ZipEntry(lSourcePath.relativize(file).toString()));
        Files.copy(file, lZOS);
        lZOS.closeEntry();
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        if (dir.toString().equals(pSourceDirectory) == false) {
          lZOS.putNextEntry(new ZipEntry(lSourcePath.relativize(dir).toString() + "/"));
          lZOS.closeEntry();
        }
        return FileVisitResult.CONTINUE;
      }
    });
    lZOS.close();
    lFOS.close();
  }

  public static String createHtmlTableFromBulletList(final String lText) {
    return lText.replace(BL_TAG_START, "<table cellspacing=\"0\">")
        .replace(BI_TAG_START, "<tr><td valign=\"top\">&nbsp;\u2022</td><td>")
        .replace(BI_TAG_END, "</td></tr>")
        .replace(BL_TAG_END, "</table>");
  }

  public static String removeBulletListTags(final String lText) {
    return lText.replace(BL_TAG_START, "").replace(BI_TAG_START, " ").replace(BI_TAG_END, "").replace(BL_TAG_END, "");
  }

  public static boolean deleteRecursiveIfExists(File pPath)
  {
    if (pPath.exists() == false)
      return false;
    boolean lReturn = true;
    if (pPath.isDirectory())
      for (File lFile : pPath.listFiles())
        lReturn = lReturn && deleteRecursiveIfExists(lFile);
    return lReturn && pPath.delete();
  }

  public static DanTriple<Integer, ArrayList<String>, ArrayList<String>> syscall(final String pCommand, boolean pPrintDebugMessage) throws Exception
  {
    final ArrayList<String> lStdOut = new ArrayList<String>();
    final ArrayList<String> lStdErr = new ArrayList<String>();
    final Process lProcess = Runtime.getRuntime().exec(pCommand);
    Thread lErrThread = new Thread(() -> {
      try (BufferedReader lErrReader = new BufferedReader(new InputStreamReader(lProcess.getErrorStream())))
      {
        String lErrLine;
        while ((lErrLine = lErrReader.readLine()) != null)
          if (DanUtil.isEmpty(lErrLine) == false)
            lStdErr.add(lErrLine);
      }
      catch (IOException pEx)
      {
        DanLogger.getLogger().error("StdErr konnte nicht gelesen werden", pEx);
      }
    });
    lErrThread.start();
    BufferedReader lReader = new BufferedReader(new InputStreamReader(lProcess.getInputStream()));
    String lLine;
    while ((lLine = lReader.readLine()) != null)
      if (DanUtil.isEmpty(lLine) == false)
        lStdOut.add(lLine);
    lReader.close();
    lErrThread.join();
    int lResultCode = lProcess.waitFor();
    if (pPrintDebugMessage) {
      DanLogger.getLogger().debug("SYSCALL: " + pCommand);
      DanLogger.getLogger().debug("   ResultCode: " + lResultCode);
      DanLogger.getLogger().debug("   StdOut:");
      for (String lLine2 : lStdOut)
        DanLogger.getLogger().debug("      " + lLine2);
      DanLogger.getLogger().debug("   StdErr:");
      for (String lLine2 : lStdErr)
        DanLogger.getLogger().debug("      " + lLine2);
    }
    return new DanTriple<>(lResultCode, lStdOut, lStdErr);
  }

  public static boolean isEmpty(List<?> pList)
  {
    if (pList == null)
      return true;
    return pList.isEmpty();
  }

  public static boolean isEmpty(HashMap<?, ?> pMap)
  {
    if (pMap == null)
      return true;
    return pMap.isEmpty();
  }

  public static <E> boolean isEmpty(E[] pArray)
  {
    if (pArray == null)
      return true;
    return pArray.length == 0;
  }

  /*
   * Webbild -> Bytearray, zB. "data:image/png;base64,..."
   */
  public static DanByteArray getWebImage(String pImage) {
    if (!isEmpty(pImage) && pImage.indexOf(",") >= 0) {
      final byte[] lData = Base64.getDecoder().decode(pImage.split(",")[1]);
      if (lData != null && lData.length > 0)
        return new DanByteArray(lData);
    }
    return null;
  }

  public static class AddLong implements Add<Long>
  {
    @Override
    public Long add(Long pE1, Long pE2)
    {
      return pE1 + pE2;
    }
  }

  public static <E> E add(E pE1, E pE2, Add<E> pAdd)
  {
    if (pE1 == null)
      if (pE2 == null)
        return null;
      else
        return pE2;
    else if (pE2 == null)
      return pE1;
    else
      return pAdd.add(pE1, pE2);
  }

  public static Long add(Long pE1, Long pE2)
  {
    return add(pE1, pE2, new AddLong());
  }

  public static class AddDouble implements Add<Double>
  {
    @Override
    public Double add(Double pE1, Double pE2)
    {
      return pE1 + pE2;
    }
  }

  public static Double add(Double pE1, Double pE2)
  {
    return add(pE1, pE2, new AddDouble());
  }

  public static boolean isNotEmpty(List<?> pList)
  {
    return !isEmpty(pList);
  }

  public static String getCodeLine()
  {
    final StackTraceElement[] lStack = new Throwable().getStackTrace();
    final StackTraceElement lLine = lStack[1];
    return "(" + lLine.getFileName() + ":" + lLine.getLineNumber() + ")";
  }

  public static int max(int... pValues)
  {
    if (pValues == null || pValues.length == 0)
      return 0;
    return IntStream.of(pValues).max().orElse(0);
  }

  public static UUID buildUuid(byte[] bytes)
  {
    ByteBuffer bb = ByteBuffer.wrap(bytes);
    long firstLong = bb.getLong();
    long secondLong = bb.getLong();
    return new UUID(firstLong, secondLong);
  }

  public static byte[] buildUuid(UUID uuid)
  {
    ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
    bb.putLong(uuid.getMostSignificantBits());
    bb.putLong(uuid.getLeastSignificantBits());
    return bb.array();
  }

  public static void desktopOpen(String pFilename)
  {
    desktopOpen(new File(pFilename));
  }

  public static void desktopOpen(File pFile)
  {
    try
    {
      Desktop.getDesktop().open(pFile);
    }
    catch (Exception pEx)
    {
      DanLogger.getLogger().error("Problem mit externe anruf", pEx);
    }
  }

  public static String konvertiereURLJDBC3(String pUrl)
  {
    String lUrl = DanUtil.replaceAll(pUrl, "jdbc:sqlanywhere:host=", "jdbc:sybase:Tds:");
    lUrl = DanUtil.replaceAll(lUrl, ";CON", "?ServiceName");
    return lUrl;
  }
  public static String konvertiereURLJDBC4(String pUrl)
  {
    String lUrl = DanUtil.replaceAll(pUrl, "jdbc:sybase:Tds:", "jdbc:sqlanywhere:host=");
    lUrl = DanUtil.replaceAll(lUrl, "?ServiceName", ";CON");
    return lUrl;
  }

  public static String getDriverStringJDBC4()
  {
    return "sap.jdbc4.sqlanywhere.IDriver";
  }

}
