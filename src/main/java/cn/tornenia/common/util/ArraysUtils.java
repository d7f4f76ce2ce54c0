/*
 * Copies an array's elements, in order, into a new ArrayList.
 */
package cn.tornenia.common.util;

import java.util.ArrayList;

public class ArraysUtils {

  private ArraysUtils() {
    throw new UnsupportedOperationException("cannot be instantiated");
  }

public static <T> ArrayList<T> asArrayList(T[] target) {
    ArrayList<T> ret = new ArrayList<T>();
    // An empty array gives an empty list, and a null array throws NullPointerException.
    for (int i = 0; i < target.length; i++) {
      ret.add(target[i]);
    }
    return ret;
  }
}
