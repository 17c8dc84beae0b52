/*
 * Calls a function chosen by integer id with argument values, returning a value.
 */
package app.script;

import app.form.value.Value;

import java.util.List;

public interface FunctionCaller {
  Value Call(int id, List<Value> args);
}
