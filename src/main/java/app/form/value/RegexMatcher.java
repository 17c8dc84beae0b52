/*
 * Walks the successive matches of one pattern over one input string. Member id 1 searches for the
 * next match and returns whether one was found. Ids 2 and 3 return the current match's group
 * count, including group 0, and the text of one group. The Matcher is created on the first search,
 * so reading groups before it, or after a failed search, gives 0 or Value.NULL.
 */
package app.form.value;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression matching.
 */
public class RegexMatcher extends Value {
    private Pattern pattern;
    private String input;
    private Matcher matcher;
    private int callCount;
    private boolean found;

    public RegexMatcher(Pattern pattern, String input) {
        this.pattern = pattern;
        this.input = input;
        // Starting at -1 makes the first advance bring callCount to 0, the only point where the
        // Matcher is created. Later calls reuse it and continue searching after the previous
        // match.
        this.callCount = -1;
        this.found = false;
    }

    ////////////// Internal functions /////////////////////////////////
    public static Value callStatic(int methodId, List<Value> args) {
        return null;
    }

    private boolean advance() {
        callCount++;
        if (callCount == 0) {
            matcher = pattern.matcher(input);
        }
        found = matcher.find();
        return found;
    }

    private Value groupAt(List<Value> args) {
        if (matcher == null || !found) {
            return Value.NULL;
        }

        int index = ((IntValue) args.get(0)).value;
        // Valid indexes run from 0 to groupCount: for pattern a(b), indexes 0 and 1 return text,
        // while 2 and -1 give Value.NULL.
        if (index == -1 || index >= countGroups()) {
            return Value.NULL;
        }
        return new StringValue(matcher.group(index));
    }

    private Value groupCountValue() {
        if (matcher == null || !found) {
            return new IntValue(0);
        }

        int count = countGroups();
        return new IntValue(count);
    }

    // Counts group 0 as well.
    private int countGroups() {
        // Pattern a(b)(c) has groupCount 2, so this reports 3, covering groups 0 to 2. Pattern abc
        // reports 1, covering group 0.
        int max = matcher.groupCount();
        return max + 1;
    }

    //////////// Builtin class implementation function below ///////////////////

    /**
     * Calls the member method.
     *
     * @return The execution result.
     */
    public Value invoke(int methodId, List<Value> args) {
        switch (methodId) {
            case 1:
                return new BooleanValue(advance());
            case 2:
                return groupCountValue();
            case 3:
                return groupAt(args);
        }

        return null;
    }
}
