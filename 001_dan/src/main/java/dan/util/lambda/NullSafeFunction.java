package dan.util.lambda;

import java.util.function.Function;

/** Wendet eine Funktion an; fuer null ist das Ergebnis null. */
public class NullSafeFunction<T, R> implements Function<T, R>
{
  private final Function<T, R> iFunction;

  public NullSafeFunction(Function<T, R> pFunction)
  {
    iFunction = pFunction;
  }

  @Override
  public R apply(T pValue)
  {
    // iFunction never receives null, so it need not check for it; a null result from it is passed
    // on.
    return pValue == null ? null : iFunction.apply(pValue);
  }
}
