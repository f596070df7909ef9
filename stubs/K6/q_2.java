/*
 * Stand-in: kotlin.collections.CollectionsKt of the Kotlin standard library under the short name
 * that the app's Java files import. Each member hands on to kotlin-stdlib.
 */
package K6;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class q_2 {
  private q_2() {}

  @SafeVarargs
  public static <T> List<T> m(T... elements) {
    return CollectionsKt.listOf(elements);
  }

  public static <T> List<T> e(T element) {
    return CollectionsKt.listOf(element);
  }
}
