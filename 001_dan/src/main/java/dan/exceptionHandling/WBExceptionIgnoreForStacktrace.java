package dan.exceptionHandling;

/** Kennzeichnet Exceptions, deren Stacktrace ausserhalb von Entwickler- und Testbetrieb nicht protokolliert wird. */
public interface WBExceptionIgnoreForStacktrace
{
}
