package dan.util;

import java.util.ArrayList;

/** Eine Liste, die als ArrayList weitergegeben wird. */
public class DanList<T> extends ArrayList<T>
{
  private static final long serialVersionUID = 1L;

  public ArrayList<T> getArrayList()
  {
    // Returns this list itself, so changes through the result change it.
    return this;
  }
}
