/*
 * Stand-in: kotlin.jvm.internal.Intrinsics of the Kotlin standard library under the short name
 * that the app's Java files import. Each member hands on to kotlin-stdlib.
 */
package Z6;

import kotlin.jvm.internal.Intrinsics;

public final class l_2 {
  private l_2() {}

  public static void f(Object value, String paramName) {
    Intrinsics.checkNotNullParameter(value, paramName);
  }

  public static void e(Object value, String expression) {
    Intrinsics.checkNotNullExpressionValue(value, expression);
  }

  public static boolean b(Object first, Object second) {
    return Intrinsics.areEqual(first, second);
  }

  public static void c(Object value) {
    Intrinsics.checkNotNull(value);
  }
}
