package app.summary;

/**
 * Number of rows in one transfer state.
 */
public class TransferStateCount {
    public int transferState;
    public int totalCount;
}
