/*
 * One method wraps a given input stream and takes the key as an untyped Object.
 */
package dan.shared;

import java.io.InputStream;

/** Entschluesselt Datenstroeme. */
public interface DanProgramSecurityHandler
{
  InputStream getSecureInputStream(InputStream pIn, Object pAESKey);
}
