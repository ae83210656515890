package dan.util;

import java.awt.Container;

/** Suchangabe fuer DanUtil.searchFirstParentClass: eine Klasse und eine zusaetzliche Bedingung. */
public interface WBParentClassSearching
{
  Class<?> getParentClass();

  /**
   * An extra condition a candidate container must meet besides its class.
   */
  boolean isAllowed(Container pComponent);
}
