package app.support;

/**
 * TodoState
 * State of a todo list
 * 0 - ToDo
 * 1 - Running
 * 2 - Ko
 * 3 - Ok
 */
public enum TodoState {
    ToDo(0),
    Running(1),
    Ko(2),
    Ok(3);

    private final int mCode;

    private TodoState(int pCode) {
        mCode = pCode;
    }

    /**
     * Returns null for any code outside 0 to 3, so callers must handle null.
     */
    public static TodoState fromCode(int pCode) {
        for (TodoState s : values()) {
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
