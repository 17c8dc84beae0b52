/*
 * Pairs a public, mutable name with an integer id.
 */
package formula.check;

public class NamedId {
    public String name;
    public int id;

    public NamedId(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
