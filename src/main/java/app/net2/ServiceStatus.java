/*
 * Maps service call states to fixed int codes, which BaseServiceResponse writes into Parcels.
 */
package app.net2;

public enum ServiceStatus {
    Success(0),
    Failed(1),
    Pending(2),
    ToDo(3),
    Cancel(4);

    //region ATTRIBUTES
    private final int mCode;
    //endregion

    //region CONSTRUCTORS
    ServiceStatus(int pCode) {
        mCode = pCode;
    }
    //endregion

    public static ServiceStatus fromCode(int pCode) {
        // Scans all values for a matching code. An unknown code such as 5 returns null.
        for (ServiceStatus s : values()) {
            if (s.getCode() == pCode) {
                return s;
            }
        }
        return null;
    }

    public int getCode() {
        return mCode;
    }

}
