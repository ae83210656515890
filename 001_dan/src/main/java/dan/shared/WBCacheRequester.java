package dan.shared;

/** Wer einen Cache, Index oder Parameter-Handler anfordert. */
public interface WBCacheRequester
{
}
