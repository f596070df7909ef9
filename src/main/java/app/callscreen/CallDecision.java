/*
 * Immutable value object for the outcome of screening one call, built by CallScreener from either
 * a server reply or the cached local rules. equals, hashCode and toString each cover every field,
 * so two decisions with identical content compare equal and hash alike.
 */
package app.callscreen;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CallDecision {
  private final String action;
  private final boolean isOffline;
  private final String label;
  private final String number;
  /**
   * The list is stored as passed, so the decision shares the caller's list instead of holding its
   * own copy.
   */
  private final List reasons;
  private final int score;
  private final String verdict;
  private final boolean verified;

  /**
   * action, verdict and reasons are rejected when null. number and label may be null, and
   * offlineDecision passes null for withheld numbers and for absent labels.
   */
  public CallDecision(String number, String action, String verdict, int score, String label, boolean verified,
      List<String> reasons, boolean offline) {
    Intrinsics.checkNotNullParameter(action, "action");
    Intrinsics.checkNotNullParameter(verdict, "verdict");
    Intrinsics.checkNotNullParameter(reasons, "reasons");
    this.number = number;
    this.action = action;
    this.verdict = verdict;
    this.score = score;
    this.label = label;
    this.verified = verified;
    this.reasons = reasons;
    this.isOffline = offline;
  }

  public final String getAction() {
    return this.action;
  }

  public final String getLabel() {
    return this.label;
  }

  public final String getNumber() {
    return this.number;
  }

  public final boolean isOffline() {
    return this.isOffline;
  }

  public final int getScore() {
    return this.score;
  }

  public final String getVerdict() {
    return this.verdict;
  }

  public final boolean isVerified() {
    return this.verified;
  }

  public final List getReasons() {
    return this.reasons;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof CallDecision)) {
      return false;
    }
    CallDecision other = (CallDecision) o;
    // Intrinsics.areEqual treats two nulls as equal, so decisions whose number or label is null
    // can still match.
    if (!Intrinsics.areEqual(this.number, other.number)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.action, other.action)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.verdict, other.verdict)) {
      return false;
    }
    if (this.score != other.score) {
      return false;
    }
    if (!Intrinsics.areEqual(this.label, other.label)) {
      return false;
    }
    if (this.verified != other.verified) {
      return false;
    }
    if (!Intrinsics.areEqual(this.reasons, other.reasons)) {
      return false;
    }
    return this.isOffline == other.isOffline;
  }

  public int hashCode() {
    // This is a 31-multiplier fold in field order. A null number or label contributes 0, which
    // stays consistent with equals treating two nulls as equal.
    int result = ((((number == null ? 0 : number.hashCode()) * 31 + this.action.hashCode()) * 31
        + this.verdict.hashCode()) * 31 + Integer.hashCode(this.score)) * 31;
    return (((result + (label != null ? label.hashCode() : 0)) * 31 + Boolean.hashCode(this.verified)) * 31
        + this.reasons.hashCode()) * 31 + Boolean.hashCode(this.isOffline);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder().append("CallDecision(number=").append(number).append(", action=")
        .append(action).append(", verdict=");
    sb.append(verdict);
    sb.append(", score=");
    sb.append(score);
    sb.append(", label=");
    sb.append(label);
    sb.append(", verified=");
    sb.append(verified);
    sb.append(", reasons=");
    sb.append(reasons);
    sb.append(", offline=");
    // The isOffline field is printed under the key offline, which matches the constructor
    // parameter name.
    sb.append(isOffline);
    sb.append(")");
    return sb.toString();
  }
}
