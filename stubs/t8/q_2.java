/*
 * Stand-in: kotlin.text.StringsKt of the Kotlin standard library under the short name that the
 * app's Java files import. Each member hands on to kotlin-stdlib.
 */
package t8;

import kotlin.text.StringsKt;

public final class q_2 {
  private q_2() {}

  public static boolean g0(CharSequence text) {
    return StringsKt.isBlank(text);
  }

  /** startsWith's default-argument bridge: mask bit 2 gives ignoreCase its default, false. */
  public static boolean L(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
    if ((mask & 2) != 0) ignoreCase = false;
    return StringsKt.startsWith(text, prefix, ignoreCase);
  }

  public static CharSequence c1(CharSequence text) {
    return StringsKt.trim(text);
  }

  public static String d1(String text, char... chars) {
    return StringsKt.trimEnd(text, chars);
  }
}
