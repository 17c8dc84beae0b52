/*
 * Callback through which the interpreter runs an external function with a receiver and arguments.
 */
package app.script;

import app.form.value.Value;
import formula.check.ExternalCallInfo;

import java.util.List;

public interface ExternalCaller {
  Value CallExternal(ExternalCallInfo function, Value receiver, List<Value> args);
}
