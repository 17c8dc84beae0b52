package placeholder;

/**
 * One occurrence of a {field} or [binding] placeholder in an extract text: the matched text, its
 * number format and the value that replaces it.
 */
public class FieldPlaceholder {
    public String match;
    public String format;
    public String value;

    public FieldPlaceholder(String match, String format) {
        this.match = match;
        this.format = format;
    }
}
