package app.script;

/**
 * One running call: the script and its program counter, plus the stack top and frame base the
 * interpreter restores when the call ends.
 */
public class ScriptFrame {
  public final ScriptData script;
  public final String functionName;
  public int pc;
  private final int stackTop;
  private final int frameBase;

  public ScriptFrame(ScriptData script, String functionName, int pc, int stackTop, int frameBase) {
    this.script = script;
    this.functionName = functionName;
    this.pc = pc;
    this.stackTop = stackTop;
    this.frameBase = frameBase;
  }

  public int getStackTop() {
    return stackTop;
  }

  public int getFrameBase() {
    return frameBase;
  }
}
