/*
 * JUnit tests that call DanUtil's text, date, range, list and file helpers with small inputs and
 * check exact results. The range tests build their input with the two helpers below, and the file
 * tests work inside a JUnit temporary directory.
 */
package dan.util;

import static org.junit.jupiter.api.Assertions.*;

import dan.util.bereiche.BereichHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DanUtil's helpers as their callers use them. */
class DanUtilTest
{
  /**
   * A new directory for each test, which JUnit deletes afterwards.
   */
  @TempDir
  Path iDir;

  /**
   * A null pBis makes the range open-ended.
   */
  private static BereichHandler.Bereich<DanDate> bereich(DanDate pVon, DanDate pBis)
  {
    return new BereichHandler.WBBereich<>(pVon, pBis);
  }

  /**
   * Renders each range as "from-to", with "offen" for a null end, separated by spaces; the
   * assertions show DanDate printing as dd.MM.yyyy.
   */
  private static String text(ArrayList<BereichHandler.Bereich<DanDate>> pBereiche)
  {
    StringBuilder lText = new StringBuilder();
    for (BereichHandler.Bereich<DanDate> lBereich : pBereiche)
      lText.append(lBereich.getVon()).append('-').append(lBereich.getBis() == null ? "offen" : lBereich.getBis().toString()).append(' ');
    return lText.toString().trim();
  }

  @Test
  void texte()
  {
    // The parts are trimmed around the separator.
    assertEquals(Arrays.asList("Anna", "Bert", "Carla"), DanUtil.split("Anna; Bert ;Carla", ";"));
    // Null and empty parts are skipped, so no separator is doubled.
    assertEquals("Anna, Carla", DanUtil.append(", ", "Anna", null, "", "Carla"));
    assertEquals("Heim Nord", DanUtil.replaceAll("Heim_Nord", "_", " "));
    assertTrue(DanUtil.isEmpty("  ") || DanUtil.isEmpty(""));
  }

  @Test
  void datumUndZeitbereiche()
  {
    assertEquals(new DanDate(15, 3, 2024), DanUtil.getDate(" 15.03.2024 ", "dd.MM.yyyy"));
    // An impossible day gives null rather than rolling over into the next month.
    assertNull(DanUtil.getDate("31.02.2024", "dd.MM.yyyy"), "no such day");

    // overlapping and neighbouring days are merged, a gap stays
    ArrayList<BereichHandler.Bereich<DanDate>> lBereiche = new ArrayList<>();
    lBereiche.add(bereich(new DanDate(25, 1, 2024), null));
    lBereiche.add(bereich(new DanDate(11, 1, 2024), new DanDate(20, 1, 2024)));
    lBereiche.add(bereich(new DanDate(1, 1, 2024), new DanDate(12, 1, 2024)));
    // The input is unsorted. Days 1 to 12 and 11 to 20 overlap and become 1 to 20, while the gap
    // from 21 to 24 keeps the open range starting on the 25th separate.
    assertEquals("01.01.2024-20.01.2024 25.01.2024-offen", text(DanUtil.zeitbereichMerge(lBereiche)));

    ArrayList<BereichHandler.Bereich<DanDate>> lEntfernen = new ArrayList<>();
    lEntfernen.add(bereich(new DanDate(10, 1, 2024), new DanDate(12, 1, 2024)));
    lEntfernen.add(bereich(new DanDate(1, 2, 2024), new DanDate(29, 2, 2024)));
    // Removing days 10 to 12 splits 1 to 20 into 1 to 9 and 13 to 20. Removing the whole second
    // month cuts the open range into the 25th to month end and an open range from the first of the
    // third month.
    assertEquals("01.01.2024-09.01.2024 13.01.2024-20.01.2024 25.01.2024-31.01.2024 01.03.2024-offen",
        text(DanUtil.zeitbereichEntferne(lBereiche, lEntfernen)));

    // with time: ranges that only touch at the minute are merged
    ArrayList<BereichHandler.Bereich<DanDate>> lSchichten = new ArrayList<>();
    DanDate lFrueh = new DanDate(1, 1, 2024);
    lFrueh.setHour(6);
    // The shifts run 06:00 to 14:00 and 14:01 to 22:00, and the one-minute step counts as
    // touching, so a single range remains.
    DanDate lMittag = lFrueh.getNextHour(8);
    lSchichten.add(bereich(lFrueh, lMittag));
    lSchichten.add(bereich(lMittag.getNextMinute(), lMittag.getNextHour(8)));
    assertEquals(1, DanUtil.zeitbereichMergeMitZeit(lSchichten).size());
  }

  @Test
  void listen()
  {
    ArrayList<String> lNamen = DanUtil.buildArrayList("Anna", "Bert", "Alma");
    // Groups by first letter and keeps input order within each group, so Anna comes before Alma.
    HashMap<Character, ArrayList<String>> lGruppen = DanUtil.groupByValueFunction(lNamen, pName -> pName.charAt(0), true);
    assertEquals(Arrays.asList("Anna", "Alma"), lGruppen.get('A'));
    assertEquals(Arrays.asList("Bert"), lGruppen.get('B'));
    assertEquals(Long.valueOf(5), DanUtil.add(Long.valueOf(2), Long.valueOf(3)));
    // A null argument adds nothing.
    assertEquals(Long.valueOf(2), DanUtil.add(Long.valueOf(2), (Long)null));
    // The indexes of the matches: 0 for Anna and 2 for Alma, with Bert skipped.
    assertArrayEquals(new int[] { 0, 2 }, DanUtil.sucheIndex("a", lNamen, pName -> pName));
  }

  @Test
  void dateienUndZip() throws Exception
  {
    File lRoot = iDir.toFile();
    File lSub = new File(lRoot, "berichte");
    lSub.mkdirs();
    DanUtil.writeStringToFile(new File(lSub, "bericht.txt").getPath(), "Pflegebericht".getBytes(StandardCharsets.UTF_8));
    DanUtil.writeStringToFile(new File(lSub, "alt.tmp").getPath(), "x".getBytes(StandardCharsets.UTF_8));
    assertEquals("Pflegebericht", new String(DanUtil.readFileToByteArray(new File(lSub, "bericht.txt").getPath()), StandardCharsets.UTF_8));

    // The relative path uses the platform separator.
    assertEquals("berichte" + File.separator + "bericht.txt", DanUtil.getFilenameRelative(lRoot.getPath(), new File(lSub, "bericht.txt").getPath()));
    // A file outside the base directory makes the call throw.
    assertThrows(Exception.class, () -> DanUtil.getFilenameRelative(lSub.getPath(), lRoot.getPath() + File.separator + "x.txt"));

    // The zip is written beside the temporary directory, so it cannot include itself and must be
    // deleted by hand.
    File lZip = new File(iDir.getParent().toFile(), iDir.getFileName() + ".zip");
    // Uses compression level 9 and excludes files matching "*.tmp", so alt.tmp is left out.
    DanUtil.zipDirectory(lRoot.getPath(), lZip.getPath(), 9, DanUtil.buildArrayList("*.tmp"));
    TreeSet<String> lEntries = new TreeSet<>();
    try (ZipInputStream lIn = new ZipInputStream(Files.newInputStream(lZip.toPath())))
    {
      for (ZipEntry lEntry = lIn.getNextEntry(); lEntry != null; lEntry = lIn.getNextEntry())
        lEntries.add(lEntry.getName());
    }
    // Deleted before the assertion so that a failure does not leave the file behind.
    lZip.delete();
    // The entries use forward slashes on every platform, and the subdirectory gets its own entry
    // ending in a slash.
    assertEquals(new TreeSet<>(Arrays.asList("berichte/", "berichte/bericht.txt")), lEntries);
  }
}
