/*
 * Interface that hands out a cache handler, an index handler and a non-serialized parameter
 * handler, each per requester.
 */
package dan.shared;

/** Vergibt Caches fuer Mengen von Business-Objekten. */
public interface DanProgramBOSetCacheHandler
{
  WBCacheHandler askCacheHandler(WBCacheRequester pRequester);

  WBIndexHandler getIndexHandler(WBCacheRequester pRequester);

  WBNonSerializedParameterHandler getNonSerializedParameterHandler(WBCacheRequester pRequester);
}
