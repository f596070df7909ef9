/*
 * Keeps a badge's colour in a Parcelable State, so that badges can be saved and made again. The
 * colour travels as a single int.
 */
package app.badge;

import android.os.Parcel;
import android.os.Parcelable;

/** Holds the saved [State] of a badge. */
public final class BadgeState {
  private BadgeState() {}

  /** The badge's colour, given when the state is made, as it is saved and restored. */
  public static final class State implements Parcelable {
    public static final Creator<State> CREATOR = new Creator<State>() {
      @Override
      public State createFromParcel(Parcel in) {
        // Reads back the one int that writeToParcel wrote. Any new field must be written and read
        // in the same order.
        return new State(in.readInt());
      }

      @Override
      public State[] newArray(int size) {
        return new State[size];
      }
    };

    private final int backgroundColor;

    public State(int backgroundColor) {
      this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
      return backgroundColor;
    }

    @Override
    public int describeContents() {
      // No file descriptors are written, so there are no special contents to flag.
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(backgroundColor);
    }
  }
}
