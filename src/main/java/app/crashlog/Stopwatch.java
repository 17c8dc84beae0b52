/*
 * Measures elapsed time between start and stop with System.nanoTime, reporting whole milliseconds,
 * and can be written to and rebuilt from a Parcel. start and stop throw a RuntimeException when
 * called out of order, and reset stops a running watch before zeroing both stamps.
 */
package app.crashlog;

import android.os.Parcel;
import android.os.Parcelable;

public class Stopwatch implements Parcelable {

  private static long NANOS_PER_MILLI = 1000000;

  private long startNanos = 0;
  private long stopNanos = 0;

  private boolean running = false;

  public Stopwatch() {
  }

  public Stopwatch(final Parcel in) {
    this.startNanos = in.readLong();
    this.stopNanos = in.readLong();
    this.running = (in.readByte() == 1);
  }

  /**
   * While running, it measures up to now; otherwise it returns stop minus start. Both are
   * truncated to whole milliseconds, so 2,500,000 ns gives 2 ms and a reset watch gives 0.
   */
  public int elapsedMillis() {
    if (this.running) {
      return (int) ((System.nanoTime() - this.startNanos) / NANOS_PER_MILLI);
    } else {
      return (int) ((this.stopNanos - this.startNanos) / NANOS_PER_MILLI);
    }
  }

  public Stopwatch reset() {
    if (this.running) {
      this.stop();
    }
    startNanos = 0;
    stopNanos = 0;
    return this;
  }

  public Stopwatch start() {
    if (this.running) {
      throw new RuntimeException("Stopwatch is already running");
    }
    startNanos = System.nanoTime();
    running = true;
    return this;
  }

  public Stopwatch stop() {
    if (!this.running) {
      throw new RuntimeException("Stopwatch has not been started yet");
    }
    stopNanos = System.nanoTime();
    running = false;
    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // The write order (two longs, then a one-byte running flag) must match the Parcel
    // constructor's read order.
    dest.writeLong(this.startNanos);
    dest.writeLong(this.stopNanos);
    dest.writeByte((byte) (this.running ? 1 : 0));
  }

  public static final Parcelable.Creator<Stopwatch> CREATOR = new Parcelable.Creator<Stopwatch>() {

    @Override
    public Stopwatch createFromParcel(final Parcel in) {
      return new Stopwatch(in);
    }

    @Override
    public Stopwatch[] newArray(final int size) {
      return new Stopwatch[size];
    }
  };
}
