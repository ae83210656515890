package dan.exceptionHandling;

/** Kennzeichnet Exceptions, von denen nur die Meldung ohne Stacktrace protokolliert wird. */
public interface WBExceptionMessageOnlyNoStacktrace
{
}
