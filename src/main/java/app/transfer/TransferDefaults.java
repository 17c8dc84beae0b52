/*
 * Two mutable static ints, maxConcurrent at 1 and pendingCount at 0, shared process-wide.
 */
package app.transfer;

public class TransferDefaults {

    public static int maxConcurrent = 1;
    public static int pendingCount = 0;

}
