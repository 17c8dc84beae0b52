/*
 * Function caller type that adds nothing to FunctionCaller.
 */
package app.script;

public interface ScriptFunctions extends FunctionCaller{
}
