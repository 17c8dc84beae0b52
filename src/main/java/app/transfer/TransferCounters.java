/*
 * Two mutable static ints, starting at 0 and 1, shared process-wide without synchronization.
 */
package app.transfer;

public class TransferCounters {

    public static int counter = 0;
    public static int defaultCount = 1;

}
