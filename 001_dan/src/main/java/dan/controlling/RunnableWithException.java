package dan.controlling;

/** Ein Ablauf, der gepruefte Exceptions werfen darf. */
@FunctionalInterface
public interface RunnableWithException
{
  /**
   * Lets a lambda throw checked exceptions, which Runnable.run cannot.
   */
  void runWrapped() throws Exception;
}
