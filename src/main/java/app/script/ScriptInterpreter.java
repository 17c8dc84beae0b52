/*
 * Runs compiled pcode for ScriptData modules. setScripts must come first: it keeps the modules
 * whose versionCode is at most maxVersionCode and maps each module's function names to code
 * addresses. call then picks the module or modules defining a function, runs each module's global
 * initializer once, and executes the function. execute is a stack machine over one value stack and
 * one 100-slot global array, both shared by every script and call, with frames built by ENTER,
 * LEAVE, CALL and RET. Failures are caught and logged, and call limits them with an error budget
 * and a per-function reentrance limit.
 */
package app.script;

import app.core.BaseApplication;
import debug.DebugFlags;
import app.form.value.ArgumentRangeException;
import app.form.value.BooleanValue;
import app.form.value.DoubleValue;
import app.form.value.IntValue;
import app.form.value.ListValue;
import app.form.value.LongValue;
import app.form.value.StringValue;
import app.form.value.Value;
import app.crashlog.CrashLogger;
import notify.ErrorNotifier;
import formula.check.ExternalCallInfo;
import formula.check.FunctionRegistry;
import formula.check.NamedId;
import util.StringHelper;
import app.resources3.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class ScriptInterpreter {

  final static private boolean DEBUG=DebugFlags.enabled;

  protected String logTag =CrashLogger.classTag(ScriptInterpreter.class);
  private String currentScriptName;
  private ExternalCaller externalCaller;
  private String currentFunctionName;
  private FunctionRegistry externalFunctions;
  /**
   * Maps script name to a map from function name to code address, built by setScripts for every
   * supplied module, including ones left out of scripts.
   */
  private HashMap<String, HashMap<String, Integer>> functionTable;
  /**
   * Per script, true once call has started its global initialization; initGlobals sets it back to
   * false on failure.
   */
  private HashMap<String, Boolean> initializedScripts;
  /**
   * Per function name, how many activations of call are currently inside that function.
   */
  private HashMap<String, Integer> reentranceCount;

  private List<ScriptData> scripts;
  private int maxVersionCode = 1;
  /**
   * Failed executions still allowed before call stops running scripts.
   */
  private int errorBudget;
  private final int maxStackSize = 1023;
  private int callDepth;

  /**
   * Globals of all scripts share these 100 slots, which persist across calls.
   */
  Value[] globals = new Value[100];
  /**
   * One slot beyond maxStackSize so index 1023 can be filled; stackTop is the next free slot and
   * frameBase the first local of the current function.
   */
  Value[] stack = new Value[maxStackSize + 1];
  /**
   * Values of enclosing switch statements; it belongs to the instance, so it spans nested execute
   * runs.
   */
  Stack<Value> switchStack = new Stack<>();
  int stackTop, frameBase;



  public ScriptInterpreter( ExternalCaller caller) {
    externalCaller = caller;
    externalFunctions = new FunctionRegistry();
    functionTable = new HashMap<>();
    initializedScripts = new HashMap();
    reentranceCount = new HashMap();
    errorBudget = 25;
    stackTop = frameBase = callDepth = 0;
  }

  public String getScriptName() {
    return currentScriptName;
  }

  /**
   * Maps a CONV type code to a conversion: 1 string, 2 int, 3 double, 4 boolean, 5 long; any other
   * code yields Value.NULL.
   */
  private Value convert(Value value, int type) {
    if (value != null) {
      value.getValue();
    }
    switch (type) {
      case 1: return StringValue.fromObject(value);
      case 2: return IntValue.fromValue(value);
      case 3: return DoubleValue.fromValue(value);
      case 4: return BooleanValue.toBoolean(value);
      case 5: return LongValue.fromValue(value);
    }
    return Value.NULL;
  }

  /**
   * Pops the arguments and, for a non-static method, the receiver pushed beneath them, checks the
   * count, calls out, and pushes any non-null result. When the registry cannot resolve the ids,
   * nothing is popped or pushed.
   */
  private void callExternal(int baseAddr, int functionId, int programId, int nbArgs) throws ArgumentRangeException {
    if (!externalFunctions.resolveMethod(functionId, programId)) {
      return;
    }

    ExternalCallInfo info = externalFunctions.getCurrentMethod();
    externalFunctions.getLastError();

    List<Value> args = new ArrayList();
    // Inserting each popped value at the front restores push order: a, b, c pop as c, b, a and end
    // as [a, b, c].
    for (int i = 0; i < nbArgs; ++i) {
      Value param = pop();
      args.add(0, param);
    }

    Value receiver = null;
    if (!info.isStatic) {
      receiver = pop();
    }
    int actualCount = Math.max(args.size(), 0);
    // The allowed count is requiredArgs to requiredArgs + optionalArgs inclusive. By this point the
    // arguments and receiver are already popped.
    if (actualCount < info.requiredArgs || actualCount > info.requiredArgs +  info.optionalArgs) {
      // For example requiredArgs 1 and optionalArgs 2 accept 1 to 3 arguments, and 4 throws.
      throw new ArgumentRangeException(externalFunctions.describeArgumentError(info));
    }
    if ( DEBUG) {
      List<String> rep= new ArrayList();
      for(Value arg:args){
        rep.add(arg==null ? "null" : arg.toString());
      }
      CrashLogger.getInstance().debug(logTag,String.format("-> %1$s nbArg=%2$d %3$s",info.methodName,args.size(),String.join(",",rep)));
    }
    Value returnValue = externalCaller.CallExternal(info, receiver, args);
    // A null result pushes nothing, so no value is left for the bytecode to consume.
    if( returnValue!= null ) {
      if (DEBUG) {
        CrashLogger.getInstance().debug(logTag,String.format("<- %1$s return=%2$s",info.methodName, returnValue.toString()));
      }
      push(returnValue);
    }
  }

  // Copies the caller's arguments into the new frame
  private void copyArgs(int n, int prevTop) {
    if (n > 0) {
      for (int i = 0; i<n ; i++) {
        // Below prevTop lie the saved frameBase at prevTop-1 and the return address at prevTop-2,
        // so the n arguments start at prevTop-2-n; with prevTop 5 and n 2, slots 1 and 2 are
        // copied to 5 and 6.
        stack[prevTop + i] = stack[prevTop - 2 - n + i];
      }
    }
  }

  /**
   * Pops count IntValue bounds, the last pushed first in the list, and passes them with shortValue
   * to ListValue.build.
   */
  private Value newArray( int shortValue, int count) {
    List<IntValue> bounds = new ArrayList();
    for (int i = 0; i < count; ++i) {
      bounds.add((IntValue)pop());
    }
    return ListValue.build(shortValue, bounds);
  }

  /**
   * Pops nbIndexes IntValue indexes, the last pushed first, then the list beneath them, and
   * resolves the element along that path.
   */
  private Value arrayIndex( int nbIndexes) {
    List<IntValue> indexes = new ArrayList();
    for (int i = 0; i < nbIndexes; ++i) {
      indexes.add((IntValue) pop());
    }
    ListValue listValue = (ListValue)pop();
    return listValue.resolvePath(indexes);
  }

  /**
   * Pops nbInit values back into push order and the list under them, stores value i as item i, and
   * returns that same list.
   */
  private Value arrayInit( int nbInit) {
    List<Value> reversedValues = new ArrayList();
    for (int i = 0; i < nbInit; ++i) {
      reversedValues.add(0, pop());
    }
    ListValue list = (ListValue)pop();
    for (int i = 0; i < nbInit; ++i) {
      list.setItem(i, reversedValues.get(i));
    }
    return list;
  }

    /**
     * Runs pcode from the frame's pc until pc equals endAddr or a RET reaches the outermost return
     * address, returning the pending RETURN value or null. It first lays out a Value.NULL slot,
     * the arguments and return address 0, the same shape a CALL leaves for ENTER.
     */
    private Object execute( ScriptFrame runningFrame, int endAddr, List<Value> args) throws Exception {
      // Only the endAddr exit pops back down to this level; a RET exit leaves the stack for the
      // caller to reset from its frame.
      int stackFloor = stackTop;
      int returnAddr, programAddr, tempValue;
      Value returnValue = null, operand, result;
      frameBase=stackTop;
      push(Value.NULL);
      for(Value arg:args){
        push(arg);
      }
      pushInt(0);
      // Argument counts pushed by ENTER and popped by RET, so the two must pair within one run.
      Stack<Integer> depthStack = new Stack<>();

      while (runningFrame.pc != endAddr) {
        // The byte indexes OpCode in declaration order; a negative or too-large value throws.
        OpCode opCode = OpCode.values()[readByte(runningFrame)];
        if (DEBUG) {
          String stackDepth = StringHelper.repeat("\t", depthStack.size());
          String callPrefix = StringHelper.repeat("\t", this.callDepth);
          CrashLogger.getInstance().debug(logTag,
              String.format("%1$sPCODE %2$s %3$s pc=%4$d bp=%5$d top=%6$d nbParamFunc=%7$d",
                  callPrefix,stackDepth,opCode.toString(),runningFrame.pc,frameBase,stackTop, depthStack.size()));
        }
        switch (opCode) {
          // Binary operators pop the right operand first, so the value pushed earlier is the left
          // operand: with 10 then 3 pushed, DIV divides 10 by 3.
          case ADD:
            operand = pop();
            push(pop().add(operand));
            break;
          case SUB:
            // The receiver pop runs first: the top 3 is negated to -3 and the next 10 is added,
            // giving 7.
            push(pop().negate().add(pop()));
            break;
          case MUL:
          case MULEQ:
            push(pop().multiply(pop()));
            break;
          case DIV:
            operand = pop();
            push(pop().divide(operand));
            break;
          case MOD:
            operand = pop();
            push(pop().modulo(operand));
            break;
          // The compound forms take the top of the stack as the left operand: with 10 then 3
          // pushed, SUBEQ gives 3 - 10 = -7 and DIVEQ divides 3 by 10.
          case PLUSEQ:
            push(pop().add(pop()));
            break;
          case SUBEQ:
            operand = pop();
            push(pop().negate().add(operand));
            break;
          case DIVEQ:
            push(pop().divide(pop()));
            break;
          case EQU:
            if (pop().equalTo(pop())) {
              push(BooleanValue.TRUE);
            } else {
              push(BooleanValue.FALSE);
            }
            break;
          case NEQU:
            if (pop().equalTo(pop())) {
              push(BooleanValue.FALSE);
            } else {
              push(BooleanValue.TRUE);
            }
            break;
          case LSS:
            operand = pop();
            push(pop().lessThan(operand));
            break;
          case GTR:
            operand = pop();
            push(pop().greaterThan(operand));
            break;
          case LSSE:
            operand = pop();
            push(pop().lessOrEqual(operand));
            break;
          case GTRE:
            operand = pop();
            push(pop().greaterOrEqual(operand));
            break;
          case NEG:
            push(pop().negate());
            break;
          // Locals are addressed from frameBase, so slot 0 is the first argument ENTER copied.
          case LOAD:
            tempValue = readShort(runningFrame);
            push(stack[frameBase + tempValue]);
            break;
          case LOADG:
            tempValue = readShort(runningFrame);
            push(globals[tempValue]);
            break;
          case STO:
            tempValue = readShort(runningFrame);
            stack[frameBase + tempValue] = pop();
            break;
          case STOG:
            tempValue = readShort(runningFrame);
            globals[tempValue] = pop();
            break;
          // Pushes the signed 16-bit operand itself, so only -32768 to 32767 fit; the pool opcodes
          // below use the operand as an index instead.
          case CONST:
            tempValue = readShort(runningFrame);
            pushInt(tempValue);
            break;
          case LCONST:
            tempValue = readShort(runningFrame);
            Long longValue = getLongConstant(runningFrame.script, tempValue);
            push(new LongValue(longValue));
            break;
          case SCONST:
            tempValue = readShort(runningFrame);
            push(new StringValue(runningFrame.script.constStrings.get(tempValue)));
            break;
          case DCONST:
            tempValue = readShort(runningFrame);
            // Integral doubles may have been parsed as Integer from JSON
            push(new DoubleValue(((Number) (Object) runningFrame.script.constDoubles.get(tempValue)).doubleValue()));
            break;
          case ICONST:
            tempValue = readShort(runningFrame);
            push(new IntValue(runningFrame.script.constInts.get(tempValue).intValue()));
            break;
          // Jump targets are absolute pcode offsets.
          case JMP:
            tempValue = readShort(runningFrame);
            runningFrame.pc = tempValue;
            break;
          // Conditions are tested with isNull: FJMP jumps when the popped value is null, TJMP when
          // it is not.
          case FJMP:
            tempValue = readShort(runningFrame);
            if (pop().isNull()) {
              runningFrame.pc = tempValue;
            }
            break;
          case TJMP:
            tempValue = readShort(runningFrame);
            if (!pop().isNull()) {
              runningFrame.pc = tempValue;
            }
            break;
          case CALL:
            // pc + 2 is the byte after the 16-bit target; pushed after the caller's arguments, it
            // becomes the return slot ENTER and RET expect.
            pushInt(runningFrame.pc + 2);
            tempValue = readShort(runningFrame);
            runningFrame.pc = tempValue;
            break;
          case CALLX:
            // The three byte reads advance pc to this same address, so after an argument-count
            // error execution still continues after the instruction, with the popped values
            // dropped and nothing pushed.
            returnAddr = runningFrame.pc + 3;
            int modId = readByte(runningFrame);
            programAddr = readByte(runningFrame);
            int argCount = readByte(runningFrame);
            try {
              callExternal(frameBase, modId, programAddr, argCount);
              runningFrame.pc = returnAddr;
            } catch (ArgumentRangeException ex) {
              CrashLogger.getInstance().error(logTag,String.format("SCRIPT ArgumentOutOfRangeException %1$s",ex.getMessage()));
            }
            break;
          case RETURN:
            // An operand of 1 moves the top value into returnValue, where it survives LEAVE
            // clearing the frame until RET pushes it for the caller.
            if (readShort(runningFrame) == 1) {
              returnValue = pop();
            }
            break;
          case ENTER:
            // Saves the caller's frameBase, copies nb arguments into the first locals, then
            // reserves the second operand's slot count; from stackTop 4 with 2 arguments and 5
            // slots, the saved base goes to slot 4, frameBase becomes 5 and stackTop 10.
            pushInt(frameBase);
            int nb = readByte(runningFrame);
            copyArgs(nb, stackTop);
            depthStack.push(nb);
            frameBase = stackTop;
            stackTop += readShort(runningFrame);
            break;
          case LEAVE:
            // Nulls each slot from stackTop down to frameBase, then restores the caller's
            // frameBase from the saved value now on top.
            int i = stackTop;
            while (i >= frameBase) {
              stack[i] = null;
              i--;
            }
            stackTop = frameBase;
            frameBase = ((IntValue)pop()).value;
            break;
          case RET:
            // Pops the return address, then the arguments counted by the matching ENTER; address 0
            // from execute's own frame or a Value.NULL ends the run, otherwise execution resumes
            // there with any RETURN value pushed.
            Value retAddr = pop();
            int argN = (int)depthStack.pop();
            for (int i2 = 0; i2 < argN; ++i2) {
              pop();
            }
            if (retAddr == Value.NULL) {
              return returnValue;
            }
            runningFrame.pc = returnAddr = ((IntValue)retAddr).value;
            if (returnAddr == 0) {
              return returnValue;
            }
            if (returnValue != null) {
              push(returnValue);
              returnValue = null;
            }
            break;
          case SSWTCH:
            // SSWTCH stores the switch value, CSWTCH pushes it again for each case test without
            // removing it, and ESWTCH discards it; nested switches stack.
            Value switchValue = pop();
            switchStack.push(switchValue);
            break;
          case ESWTCH:
            switchStack.pop();
            break;
          case CSWTCH:
            Value latestSwitch = switchStack.peek();
            push(latestSwitch);
            break;
          case ANEW:
            // Arguments evaluate left to right, so the first 16-bit operand goes to shortValue and
            // the second is the bound count.
            result=newArray(readShort(runningFrame),readShort(runningFrame));
            push(result);
            break;
          case AINIT:
            result=arrayInit(readShort(runningFrame));
            push(result);
            break;
          case AINDEX:
            // The index count is a single byte, unlike the 16-bit operands of ANEW and AINIT.
            result=arrayIndex(readByte(runningFrame));
            push(result);
            break;
          case TRUE:
            result=BooleanValue.TRUE;
            push(result);
            break;
          case FALSE:
            result=BooleanValue.FALSE;
            push(result);
            break;
          case NULL:
            result=Value.NULL;
            push(result);
            break;
          case AND:
            // Both operands are always popped and cast to BooleanValue, so there is no
            // short-circuit and a non-boolean operand throws ClassCastException.
            boolean arg1=((BooleanValue)pop()).value;
            boolean arg2=((BooleanValue)pop()).value;
            result= new BooleanValue(arg1 && arg2);
            push(result);
            break;
          case OR:
            arg1=((BooleanValue)pop()).value;
            arg2=((BooleanValue)pop()).value;
            result= new BooleanValue(arg1 || arg2);
            push(result);
            break;
          case NOT:
            // Follows the jump tests: a null value gives TRUE and any other value FALSE.
            if (pop().isNull()) {
              push(BooleanValue.TRUE);
            } else {
              push(BooleanValue.FALSE);
            }
            break;
          case CONV:
            result=convert(pop(),readShort(runningFrame));
            push(result);
            break;
          default:
            throw new Exception("illegal opcode");
        }
        }
        // Reached only when pc hits endAddr; pops everything pushed since entry, including the
        // sentinel and arguments.
        while (stackTop > stackFloor) {
          pop();
      }
      return returnValue;
    }

  // Long constants may have been parsed as Integer from JSON
  private Long getLongConstant( ScriptData data, int index) {
    Object constant = data.constLongs.get(index);
    if (constant instanceof Integer) {
      return ((Integer)constant).longValue();
    }
    if (constant instanceof Long) {
      return (Long)constant;
    }
    return null;
    }

  /**
   * Runs a module's global initialization until pc reaches endInitPCode; a missing or non-positive
   * endInitPCode skips it.
   */
  private void initGlobals( ScriptData module) {
    int addr = module.endInitPCode==null ? -1 : module.endInitPCode.intValue();
    if ( addr>0) {
      List<Value> args=new ArrayList();
      // callDepth only sets the indentation of debug output.
      callDepth++;
      ScriptFrame frame = new ScriptFrame(module, "__globalInit", 1, stackTop, frameBase);
      try{
        // Errors here are logged and the script is left uninitialised so the next call retries.
        // Afterwards stackTop and frameBase are reset from the frame.
        execute(frame, addr,args);
      } catch (Exception e) {
        CrashLogger.getInstance().error(logTag, String.format("%1$s(__globalInit):%2$s", module.scriptName, e.getMessage()));
        initializedScripts.put(module.scriptName, false);
      }
      stackTop = frame.getStackTop();
      frameBase = frame.getFrameBase();
      callDepth--;
    }
  }

  /**
   * Runs functionName in the first module defining it, or in every defining module when batchMode
   * is set, and returns the first non-null result or null. Each run gets a fresh frame at the
   * current stack position.
   */
  public Object call(String functionName, List<Value> arguments, boolean batchMode) {

    // After 25 failed runs, every call shows a script-error notice and returns null without
    // running anything.
    if (errorBudget <= 0) {
      if (errorBudget == 0) {
        errorBudget--;
      }
      ErrorNotifier.show(
          BaseApplication.getInstance(),
          logTag,
          StringRes.scriptErrors
      );
      return null;
    }
    List <ScriptData> localModules = new ArrayList();
    List<Integer> codeAddrs = new ArrayList();
    // Modules are tried in setScripts order, skipping ones with an empty name.
    for( ScriptData data: scripts){
      if (data.scriptName.isEmpty()) {
        continue;
      }
      HashMap<String, Integer> functionMap=functionTable.get(data.scriptName);
      if (functionMap != null && !functionMap.isEmpty() && functionMap.get(functionName) != null) {
        localModules.add(data);
        currentFunctionName = functionName;
        codeAddrs.add(functionMap.get(functionName));
        if ( !batchMode ){
          break;
        }
      }
    }
    localModules.isEmpty();
    // The count is per function name across all modules and is restored on exit, so it tracks
    // nesting: counts 0 through 10 are admitted, allowing 11 nested activations.
    Integer reentranceK=reentranceCount.get(functionName) ;
    if( reentranceK==null){
      reentranceK=0;
    }
    if ( reentranceK > 10) {
      CrashLogger.getInstance().error(logTag,"Reentrance limit "+functionName);
      return null;
    }
    reentranceCount.put(functionName,reentranceK + 1);
    Object returnValue =null;
    int nbModules = localModules.size();
    for (int i = 0; i < nbModules; ++i) {
      ScriptData module = localModules.get(i);
      currentScriptName = module.scriptName;
      int codeAddr = codeAddrs.get(i);
      Boolean state = initializedScripts.get(module.scriptName);
      if (state == null || state == false) {
        // The flag is set before initGlobals, so a call reentering this module during its
        // initialization does not start it again.
        initializedScripts.put(module.scriptName, true);
        initGlobals(module);
      }
      ScriptFrame frame = new ScriptFrame(module, functionName, codeAddr, stackTop, frameBase);
      if (DebugFlags.enabled) {
        CrashLogger.getInstance().debug(logTag, String.format("Interpret %1$s DEBUT", frame.functionName));
      }
      callDepth++;
      try {
        // With endAddr -1 the run normally ends through RET rather than by reaching an address.
        Object ret = execute(frame, -1, arguments);
        // In batch mode the first non-null result wins and later ones are discarded.
        if( returnValue==null ){
          returnValue=ret;
        }
      } catch (Exception e) {
        String errorMsg_ = String.format("%1$s(%2$s):%3$s", currentScriptName, this.currentFunctionName, e.getMessage());
        CrashLogger.getInstance().error("QCSCRIPT", errorMsg_);
        if (errorBudget > 0) {
          errorBudget--;
        }
      }
      callDepth--;
      // Restoring from the frame discards whatever the run left on the stack, including after an
      // exception or a RET exit.
      frameBase = frame.getFrameBase();
      stackTop = frame.getStackTop();
      if (DebugFlags.enabled) {
        CrashLogger.getInstance().debug(logTag, String.format("Interpret %1$s FIN", frame.functionName));
      }
    }
    reentranceCount.put(functionName,reentranceK);
    return returnValue;
  }

  /**
   * Keeps the modules whose versionCode is at most maxVersionCode, which starts at 1, but indexes
   * the functions of every supplied module. A later module with the same scriptName replaces the
   * earlier map, and a repeated function name keeps its last address.
   */
  public void setScripts(List<ScriptData> from) {
    List<ScriptData> filtered = new ArrayList();
    for (ScriptData s : from) {
      if( s.versionCode>maxVersionCode){
        continue;
      }
      filtered.add(s);
    }
    scripts=filtered;
    for (ScriptData module : from) {
      if ( module.functions.size() > 0) {
        HashMap<String, Integer> functionMap = new HashMap();
        for (NamedId function : module.functions) {
          functionMap.put(function.name, function.id);
        }
        functionTable.put(module.scriptName, functionMap);
      }
    }
  }

  int readByte( ScriptFrame frame) {
    // Returns the byte sign-extended, so a stored 200 reads as -56, and advances pc by one.
    return frame.script.pCodeBytes[frame.pc++];
  }

  // Reads a big-endian signed 16-bit operand
  int readShort( ScriptFrame frame) {
    byte[] tmp = frame.script.pCodeBytes;
    int n = frame.pc;
    int n2 = n + 1;
    frame.pc = n2;
    int byte1 = tmp[n];
    int n3 = byte1 << 8;
    int n4 = frame.pc;
    frame.pc = n4 + 1;
    // The high byte keeps its sign and the low byte is masked to 0..255: bytes 01 2C give 256 + 44
    // = 300, and FF FE give -256 + 254 = -2.
    int byte2 = tmp[n4] & 255;
    return n3 + byte2;
  }

  Value pop() {
    // Clears the vacated slot so it holds no reference; popping at stackTop 0 indexes -1 and
    // throws, which the enclosing handler in call or initGlobals catches.
    Value v = stack[--stackTop];
    stack[stackTop] = null;
    return v;
  }

  void pushInt( int n) {
    // The check only logs; at stackTop 1024 the write that follows throws, and the enclosing
    // handler catches that.
    if (stackTop > maxStackSize) {
      CrashLogger.getInstance().error(logTag,"Stack overflow in "+this.currentFunctionName);
    }
    stack[stackTop++] = new IntValue(n);
  }

  void push( Value v) {
    if (stackTop > maxStackSize) {
      CrashLogger.getInstance().error(logTag,"Stack overflow in "+currentFunctionName);
    }
    stack[stackTop++] = v;
  }


}
