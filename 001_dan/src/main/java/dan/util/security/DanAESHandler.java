/*
 * Encrypts and decrypts strings with AES in CBC mode. encrypt draws a fresh random IV, puts it in
 * front of the ciphertext and Base64-encodes the two together; decrypt splits them apart again.
 * The AES key is derived from the caller's key text on each call, so decrypt only succeeds with
 * the same key text that encrypt received.
 */
package dan.util.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Verschluesselt gespeicherte Kennwoerter und Zugangsdaten mit AES (CBC, zufaelliger IV vor dem Schluesseltext, Base64).
 * Jede Art Daten hat ihren eigenen Schluessel; der AES-Schluessel ist der SHA-256-Wert des Schluessel-Texts.
 */
public class DanAESHandler
{
  /** Kennwort eines Mitarbeiters fuer die Anmeldung per Schluessel */
  public static final String iKeyForDBPW = "Pflegeverwaltung-Mitarbeiter-Kennwort-2024";
  /** Zugangsdaten zu Lindera */
  public static final String iKeyForLindera = "Pflegeverwaltung-Lindera-Zugang-2024";
  /** Kennwort des SMTP-Servers fuer den Rechnungsversand */
  public static final String iKeyForSMTPPW = "Pflegeverwaltung-SMTP-Kennwort-2024";

  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
  /**
   * The IV size equals the AES block size of 16 bytes.
   */
  private static final int IV_LENGTH = 16;
  private static final DanAESHandler sInstance = new DanAESHandler();

  /**
   * Because each call draws a new IV, two encryptions of the same text produce different results.
   */
  private final SecureRandom iRandom = new SecureRandom();

  public static DanAESHandler getInstance()
  {
    return sInstance;
  }

  public String encrypt(String pKey, String pText) throws GeneralSecurityException
  {
    byte[] lIv = new byte[IV_LENGTH];
    iRandom.nextBytes(lIv);
    Cipher lCipher = Cipher.getInstance(TRANSFORMATION);
    lCipher.init(Cipher.ENCRYPT_MODE, key(pKey), new IvParameterSpec(lIv));
    byte[] lVerschluesselt = lCipher.doFinal(pText.getBytes(StandardCharsets.UTF_8));
    // The result is the IV followed by the ciphertext. For example, a 5-byte text pads to 16
    // bytes, which gives 32 bytes in total and 44 Base64 characters.
    byte[] lErgebnis = Arrays.copyOf(lIv, IV_LENGTH + lVerschluesselt.length);
    System.arraycopy(lVerschluesselt, 0, lErgebnis, IV_LENGTH, lVerschluesselt.length);
    return Base64.getEncoder().encodeToString(lErgebnis);
  }

  public String decrypt(String pKey, String pEncrypted) throws GeneralSecurityException
  {
    byte[] lDaten = Base64.getDecoder().decode(pEncrypted);
    // At least one cipher block must follow the IV, so input of 16 bytes or fewer is rejected
    // before any decryption.
    if (lDaten.length <= IV_LENGTH)
      throw new GeneralSecurityException("Kein verschluesselter Text");
    Cipher lCipher = Cipher.getInstance(TRANSFORMATION);
    lCipher.init(Cipher.DECRYPT_MODE, key(pKey), new IvParameterSpec(lDaten, 0, IV_LENGTH));
    // A wrong key or altered data can surface here as a padding error, which is a
    // GeneralSecurityException.
    return new String(lCipher.doFinal(lDaten, IV_LENGTH, lDaten.length - IV_LENGTH), StandardCharsets.UTF_8);
  }

  private static SecretKeySpec key(String pKey) throws GeneralSecurityException
  {
    // SHA-256 always yields 32 bytes, so the key is always a 256-bit AES key.
    return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(pKey.getBytes(StandardCharsets.UTF_8)), "AES");
  }
}
