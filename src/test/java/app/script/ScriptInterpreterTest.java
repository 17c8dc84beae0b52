/*
 * Builds small bytecode programs by hand, wraps them in the JSON form of a template script and
 * runs them through the interpreter. The host dispatches external calls to the value classes by
 * module id and records the name of each method it calls. Each program is a function whose body
 * sits inside an ENTER frame and a fixed return sequence. The tests cover arithmetic, comparison
 * and equality across the numeric types, a loop with branches, and string, date, math, regex and
 * long host calls. They also check that a call with a wrong argument count or an unknown method
 * never reaches the host while the run continues.
 */
package app.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.form.value.BooleanValue;
import app.form.value.DateValue;
import app.form.value.DoubleValue;
import app.form.value.IntValue;
import app.form.value.ListValue;
import app.form.value.LongValue;
import app.form.value.RegexCompiler;
import app.form.value.RegexMatcher;
import app.form.value.StringValue;
import app.form.value.TypedValue2;
import app.form.value.Value;
import config.AppConfig;
import debug.DebugFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static app.script.OpCode.*;

/** Compiled scripts, as form templates carry them, run through ScriptInterpreter. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class ScriptInterpreterTest {

  /** Host dispatching the value modules as FormManager.CallExternal does. */
  private final List<String> hostCalls = new ArrayList<>();
  /**
   * A null receiver means a static call. Module 4 goes to a new math function object, modules 5
   * and 10 need a receiver, and modules 6 and 11 both go to the long value. Any other module
   * returns null.
   */
  private final ExternalCaller host = (info, recv, args) -> {
    hostCalls.add(info.methodName);
    boolean st = recv == null;
    switch (info.moduleId) {
      case 2: return st ? StringValue.invokeStatic(info.methodId, args) : ((StringValue) recv).invoke(info.methodId, args);
      case 3: return st ? DateValue.invokeStatic(info.methodId, args) : ((DateValue) recv).invoke(info.methodId, args);
      case 4: return new MathFunctions().Call(info.methodId, args);
      case 5: return ((ListValue) recv).invoke(info.methodId, args);
      case 6: case 11: return st ? LongValue.callStatic(info.methodId, args) : ((LongValue) recv).invoke(info.methodId, args);
      case 9: return st ? RegexCompiler.callStatic(info.methodId, args) : ((RegexCompiler) recv).invoke(info.methodId, args);
      case 10: return ((RegexMatcher) recv).invoke(info.methodId, args);
    }
    return null;
  };

  @Before
  public void setUp() {
    DebugFlags.install(new AppConfig());
  }

  /** pCode writer: opcode bytes by ordinal, big-endian short operands. */
  static class Code {
    /**
     * A program holds at most 256 bytes; n is the next free position and, once writing ends, the
     * program length.
     */
    byte[] b = new byte[256];
    int n;
    Code raw(int... bytes) { for (int x : bytes) b[n++] = (byte) x; return this; }
    Code op(OpCode op, int... shorts) {
      raw(op.ordinal());
      // Each operand is two bytes, high byte first; the byte cast keeps the low eight bits, so 300
      // is written as 1, 44.
      for (int s : shorts) raw(s >> 8, s);
      return this;
    }
    /**
     * CALLX operands are single bytes: module, then method, then argument count.
     */
    Code callx(int module, int method, int argc) { return raw(CALLX.ordinal(), module, method, argc); }
    /**
     * ENTER takes a one-byte argument count and a two-byte local count, four bytes in all.
     */
    Code enter(int args, int locals) { return raw(ENTER.ordinal(), args, locals >> 8, locals); }
    Code ret() { return op(RETURN, 1).op(LEAVE).op(RET); }
    /**
     * Writes a two-byte big-endian target over an operand reserved earlier, for a forward jump
     * whose target was not yet known.
     */
    void patch(int at, int target) { b[at] = (byte) (target >> 8); b[at + 1] = (byte) target; }
    String base64() { return Base64.getEncoder().encodeToString(Arrays.copyOf(b, n)); }
  }

  /**
   * The JSON declares one function f at fnAddr, the byte count, the end of the init code and the
   * code as base64; consts is appended as further members, so each non-empty one starts with a
   * comma.
   */
  private ScriptData parse(String name, Code code, int fnAddr, int endInit, String consts) {
    String json = "{\"scriptName\":\"" + name + "\",\"versionCode\":1,\"functions\":[{\"name\":\"f\",\"memoryAddress\":"
        + fnAddr + "}],\"pCodeSize\":" + code.n + ",\"endInitPCode\":" + endInit + ",\"pCode\":\"" + code.base64()
        + "\",\"pCodeDump\":\"\"" + consts + "}";
    return new ScriptData().parse(json);
  }

  /** Runs function f = ENTER args,4; body; RETURN 1; LEAVE; RET placed at address 1. */
  private Object run(Code body, String consts, Value... args) {
    // A NULL byte fills address 0 so the function starts at address 1, the fnAddr passed below;
    // ENTER takes 4 bytes, so the body begins at address 5.
    Code code = new Code().raw(NULL.ordinal()).enter(args.length, 4);
    // The body's bytes are copied in without rebasing, so any jump target inside a body must
    // already count those 5 leading bytes.
    code.raw(toInts(body)).ret();
    ScriptInterpreter interpreter = new ScriptInterpreter(host);
    interpreter.setScripts(Arrays.asList(parse("s", code, 1, 0, consts)));
    return interpreter.call("f", Arrays.asList(args), false);
  }

  private static int[] toInts(Code c) {
    int[] r = new int[c.n];
    // Bytes widen with their sign here, but raw casts them back to the same byte, so the copy is
    // exact.
    for (int i = 0; i < c.n; i++) r[i] = c.b[i];
    return r;
  }

  /**
   * Unwraps the typed value returned by the interpreter to its plain Java value for assertions.
   */
  private static Object val(Object v) { return ((TypedValue2<?>) v).value; }

  private Object binary(OpCode op, Value a, Value b) {
    // The arguments become locals 0 and 1 and a is pushed first, so a is the operator's left
    // operand.
    return val(run(new Code().op(LOAD, 0).op(LOAD, 1).op(op), "", a, b));
  }

  @Test
  public void templateScriptComputesItsResult() {
    // Globals init (pc 1 to 7) stores constDouble[0], written 2 in the JSON, in global 0.
    Code code = new Code().raw(NULL.ordinal()).op(DCONST, 0).op(STOG, 0);
    // Computes "Total: " + (a * b * global 0): 3 * 2.5 = 7.5, times 2.0 gives 15.0, and a string
    // on the left makes ADD concatenate.
    code.enter(2, 2).op(SCONST, 0).op(LOAD, 0).op(LOAD, 1).op(MUL).op(LOADG, 0).op(MUL).op(ADD).ret();
    // Both addresses are 7: the function starts exactly where the init code ends.
    ScriptData data = parse("Inspection", code, 7, 7, ",\"constString\":[\"Total: \"],\"constDouble\":[2]");
    ScriptInterpreter interpreter = new ScriptInterpreter(host);
    interpreter.setScripts(Arrays.asList(data));
    Object result = interpreter.call("f", Arrays.<Value>asList(new IntValue(3), new DoubleValue(2.5)), false);
    assertEquals("Total: 15.0", val(result));
  }

  @Test
  public void arithmeticKeepsOperandOrderOverEachType() {
    assertEquals(5, binary(SUB, new IntValue(7), new IntValue(2)));
    // Int division truncates 7 / 2 to 3, while a double on the left gives 3.5.
    assertEquals(3, binary(DIV, new IntValue(7), new IntValue(2)));
    assertEquals(1, binary(MOD, new IntValue(7), new IntValue(2)));
    assertEquals(14, binary(MUL, new IntValue(7), new IntValue(2)));
    assertEquals(3.5, binary(DIV, new DoubleValue(7), new IntValue(2)));
    // 3000000000 + 1000000000 is beyond int range, so a long combined with an int must widen to
    // long to give 4000000000.
    assertEquals(4000000000L, binary(ADD, new LongValue(3000000000L), new IntValue(1000000000)));
    assertEquals(-5L, binary(SUB, new LongValue(2), new LongValue(7)));
    assertEquals("ab", binary(ADD, new StringValue("a"), new StringValue("b")));
    assertEquals(-7, val(run(new Code().op(LOAD, 0).op(NEG), "", new IntValue(7))));
  }

  @Test
  public void comparisonsAreNotInverted() {
    assertEquals(true, binary(LSS, new IntValue(1), new IntValue(2)));
    assertEquals(false, binary(LSS, new IntValue(2), new IntValue(1)));
    // Mixed double and int values compare by value: 2.5 > 2.
    assertEquals(true, binary(GTR, new DoubleValue(2.5), new IntValue(2)));
    assertEquals(true, binary(LSSE, new LongValue(2), new LongValue(2)));
    assertEquals(false, binary(GTRE, new IntValue(1), new DoubleValue(1.5)));
  }

  @Test
  public void equalityAnswersTheSameBothWays() {
    assertEquals(false, binary(EQU, new IntValue(1), new DoubleValue(1.5)));
    assertEquals(false, binary(EQU, new DoubleValue(1.5), new IntValue(1)));
    assertEquals(false, binary(EQU, new LongValue(1), new DoubleValue(1.5)));
    // 4294967297 is 2^32 + 1, whose low 32 bits equal 1, so a comparison narrowed to int would
    // match; the expected answer is false.
    assertEquals(false, binary(EQU, new IntValue(1), new LongValue(4294967297L)));
    assertEquals(true, binary(EQU, new IntValue(2), new DoubleValue(2.0)));
    // String equality here ignores case.
    assertEquals(true, binary(EQU, new StringValue("Oui"), new StringValue("oui")));
    assertEquals(true, binary(NEQU, new StringValue("a"), new StringValue("b")));
  }

  @Test
  public void loopWithBranchSumsOneToN() {
    // s = 0; i = 1; while (i <= n) { s = s + i; i = i + 1; } return s;
    Code c = new Code().op(CONST, 0).op(STO, 2).op(CONST, 1).op(STO, 1);
    // Jump targets are absolute addresses in the whole program, so they add the 5 bytes that run
    // places before the body.
    int loop = c.n + 5; // the body is placed after ENTER (1 + 4 bytes in run)
    // FJMP gets a placeholder target of 0, which is patched once the loop's end is known.
    c.op(LOAD, 1).op(LOAD, 0).op(LSSE).op(FJMP, 0);
    // Position of the two-byte operand of the FJMP just written.
    int exit = c.n - 2;
    c.op(LOAD, 2).op(LOAD, 1).op(ADD).op(STO, 2).op(LOAD, 1).op(CONST, 1).op(ADD).op(STO, 1).op(JMP, loop);
    // The exit points to the LOAD 2 that follows, again offset by 5.
    c.patch(exit, c.n + 5);
    c.op(LOAD, 2);
    // n = 4 sums 1 + 2 + 3 + 4 = 10; n = 0 fails the first test, skips the body and returns the
    // initial 0.
    assertEquals(10, val(run(c, "", new IntValue(4))));
    assertEquals(0, val(run(c, "", new IntValue(0))));
  }

  @Test
  public void stringHostFunctions() {
    String s = ",\"constString\":[\"{0}-{1}\",\"a\",\"7\",\"0\",\"x;y\",\";\",\",\"]";
    // The result shows the format "{0}-{1}" filled with "a" and 7.
    assertEquals("a-7", val(run(new Code().op(SCONST, 0).op(SCONST, 1).op(CONST, 7).callx(2, 16, 3), s)));
    // Gives "007": "7" padded on the left to 3 characters with "0".
    assertEquals("007", val(run(new Code().op(SCONST, 2).op(CONST, 3).op(SCONST, 3).callx(2, 17, 2), s)));
    assertEquals("A", val(run(new Code().op(SCONST, 1).callx(2, 14, 0), s)));
    // join(",", "x;y".split(";")) and the array length of the split
    assertEquals("x,y", val(run(new Code().op(SCONST, 6).op(SCONST, 4).op(SCONST, 5).callx(2, 19, 1).callx(2, 21, 2), s)));
    // The split array goes to module 5 as a receiver, and method 1 gives its length, 2.
    assertEquals(2, val(run(new Code().op(SCONST, 4).op(SCONST, 5).callx(2, 19, 1).callx(5, 1, 0), s)));
  }

  @Test
  public void dateMathRegexAndLongHostFunctions() {
    // create(2024, 3, 15, 10, 30, 0).getDate(): midnight of the 15th
    Code created = new Code().op(CONST, 2024).op(CONST, 3).op(CONST, 15).op(CONST, 10).op(CONST, 30).op(CONST, 0).callx(3, 28, 6);
    // Method 9 reads back 10, the hour passed to create; after method 5 it reads 0, while method 6
    // still gives day 15.
    assertEquals(10, val(run(new Code().raw(toInts(created)).callx(3, 9, 0), "")));
    assertEquals(0, val(run(new Code().raw(toInts(created)).callx(3, 5, 0).callx(3, 9, 0), "")));
    assertEquals(15, val(run(new Code().raw(toInts(created)).callx(3, 5, 0).callx(3, 6, 0), "")));
    assertEquals(true, val(run(new Code().callx(3, 3, 0).callx(3, 10, 0), "")));
    assertEquals(false, val(run(new Code().callx(3, 2, 0).callx(3, 10, 0), "")));
    // Method 33 of module 4 turns 2 and 10 into 1024, and method 29 turns 16.0 into 4.0.
    assertEquals(1024, val(run(new Code().op(CONST, 2).op(CONST, 10).callx(4, 33, 2), "")));
    assertEquals(4.0, val(run(new Code().op(DCONST, 0).callx(4, 29, 1), ",\"constDouble\":[16]")));
    String re = ",\"constString\":[\"(\\\\d+)-(\\\\d+)\",\"ab 12-34\"]";
    // Compiles the pattern, matches it against "ab 12-34" and keeps the matcher in local 0; method
    // 1 is then called on it, and method 3 with argument 2 gives group 2, "34".
    Code regex = new Code().op(SCONST, 0).callx(9, 1, 1).op(SCONST, 1).callx(9, 2, 1).op(STO, 0)
        .op(LOAD, 0).callx(10, 1, 0).op(LOAD, 0).op(CONST, 2).callx(10, 3, 1);
    assertEquals("34", val(run(regex, re)));
    // The long constant 123 comes back as the string "123" through module 11, and the string "42"
    // becomes the long 42 through module 6.
    assertEquals("123", val(run(new Code().op(LCONST, 0).callx(11, 1, 0), ",\"constLong\":[123]")));
    assertEquals(42L, val(run(new Code().op(SCONST, 0).callx(6, 2, 1), ",\"constString\":[\"42\"]")));
  }

  @Test
  public void formatKeepsTextAfterAnUnclosedBrace() {
    String s = ",\"constString\":[\"{0} kg {note\",\"5\"]";
    // An unclosed brace has no index to fill, so "{note" is copied through as plain text.
    assertEquals("5 kg {note", val(run(new Code().op(SCONST, 0).op(SCONST, 1).callx(2, 16, 2), s)));
  }

  @Test
  public void regexWithoutGroupsGivesTheMatchedText() {
    String re = ",\"constString\":[\"\\\\d+\",\"ab 12\"]";
    // With no groups in the pattern, group 0 gives the whole match, "12".
    Code regex = new Code().op(SCONST, 0).callx(9, 1, 1).op(SCONST, 1).callx(9, 2, 1).op(STO, 0)
        .op(LOAD, 0).callx(10, 1, 0).op(LOAD, 0).op(CONST, 0).callx(10, 3, 1);
    assertEquals("12", val(run(regex, re)));
  }

  @Test
  public void anEmptyDateComparesBeforeAnyDate() {
    DateValue empty = new DateValue((java.util.Date) null);
    DateValue date = new DateValue(new java.util.Date(0));
    // A null date orders before epoch zero, so GTR is true and GTRE from the empty side is false.
    assertEquals(true, binary(GTR, date, empty));
    assertEquals(false, binary(GTRE, empty, date));
  }

  @Test
  public void wrongArgumentCountIsReportedAndSkipsTheCall() {
    // toUpper takes no argument: receiver and argument are dropped, nothing is pushed, the run goes on.
    Object r = run(new Code().op(SCONST, 0).op(SCONST, 0).callx(2, 14, 1).op(CONST, 5), ",\"constString\":[\"a\"]");
    assertEquals(5, val(r));
    assertTrue(hostCalls.isEmpty());
    boolean reported = false;
    // ShadowLog collects the interpreter's log lines by tag, and the exact message text is
    // matched.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScriptInterpreter")) {
      reported |= item.msg.equals("SCRIPT ArgumentOutOfRangeException <unknow>.toUpper must have 0 argument");
    }
    assertTrue(reported);
  }

  @Test
  public void unknownHostFunctionLeavesStackAndRunContinues() {
    // Method 99 is unknown to module 4, so the 9 pushed before the call stays on top and is
    // returned, and the host is never called.
    Object r = run(new Code().op(CONST, 9).callx(4, 99, 0), "");
    assertEquals(9, val(r));
    assertTrue(hostCalls.isEmpty());
  }
}
