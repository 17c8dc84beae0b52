package formula.check;

/**
 * Describes one host function: its module and method ids, its name, how many arguments it takes
 * (requiredArgs up to requiredArgs + optionalArgs) and whether it is called without a receiver.
 */
public class ExternalCallInfo {
    public final int moduleId;
    public final String methodName;
    public final int methodId;
    public final int requiredArgs;
    public final int optionalArgs;
    /**
     * When false, the receiver sits on the stack below the arguments.
     */
    public final boolean isStatic;

    public ExternalCallInfo(Integer moduleId, String methodName, int methodId, int requiredArgs) {
        this(moduleId, methodName, methodId, requiredArgs, 0, Boolean.FALSE);
    }

    public ExternalCallInfo(Integer moduleId, String methodName, int methodId, int requiredArgs, Boolean isStatic) {
        this(moduleId, methodName, methodId, requiredArgs, 0, isStatic);
    }

    public ExternalCallInfo(Integer moduleId, String methodName, int methodId, int requiredArgs, int optionalArgs) {
        this(moduleId, methodName, methodId, requiredArgs, optionalArgs, Boolean.FALSE);
    }

    public ExternalCallInfo(Integer moduleId, String methodName, int methodId, int requiredArgs, int optionalArgs, Boolean isStatic) {
        this.moduleId = moduleId;
        this.methodName = methodName;
        this.methodId = methodId;
        this.requiredArgs = requiredArgs;
        this.optionalArgs = optionalArgs;
        this.isStatic = isStatic;
    }
}
