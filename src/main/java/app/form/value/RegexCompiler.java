/*
 * Holds a regular expression compiled case-insensitively, so "abc" also matches "ABC". Static
 * method id 1 compiles the first argument's string into a new instance. Member id 2 on that
 * instance returns a RegexMatcher over a given text, and other ids return null.
 */
package app.form.value;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Regular expression compilation.
 */
public class RegexCompiler extends Value {
    private String patternText;
    private Pattern compiledPattern;

    //////////// Internal functions /////////////////////////////////

    public static Value callStatic(int methodId, List<Value> args) {
        switch (methodId) {
            case 1:
                return compile(args);
        }

        return null;
    }

    private static Value compile(List<Value> args) {
        String text = ((StringValue) args.get(0)).value;
        RegexCompiler obj = new RegexCompiler();
        obj.patternText = text;
        // An invalid pattern fails here with PatternSyntaxException, at creation rather than when
        // a matcher is made.
        obj.compiledPattern = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
        return obj;
    }

    private Value createMatcher(List<Value> args) {
        String txt = ((StringValue) args.get(0)).value;
        // When no compiled pattern is held, rebuilds it from patternText with the same flag and
        // caches it for later matchers.
        if (this.compiledPattern == null) {
            this.compiledPattern = Pattern.compile(this.patternText, Pattern.CASE_INSENSITIVE);
        }
        return new RegexMatcher(this.compiledPattern, txt);
    }

    //////////// Builtin class implementation function below ///////////////////

    /**
     * Calls the member method.
     *
     * @return The execution result.
     */
    public Value invoke(int methodId, List<Value> args) {
        switch (methodId) {
            case 2:
                return createMatcher(args);
        }

        return null;
    }
}
