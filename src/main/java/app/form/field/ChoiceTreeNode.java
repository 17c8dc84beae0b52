/*
 * Builds a tree of named choices in which each node keeps its children in an insertion-ordered map
 * keyed by name. A node is a selectable leaf until its first child is added. Checking, counting
 * and search recurse through the subtree. The copy constructor makes a deep copy, and the parcel
 * form holds only this node's own fields plus its ancestor chain.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.model.items.Choice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChoiceTreeNode implements Parcelable
{
    private String m_name;

    private ChoiceTreeNode m_parent;

    public String getName() {
        return m_name;
    }

    public ChoiceTreeNode getParent() {
        return m_parent;
    }

    /**
     * Returns a new list in insertion order, so callers can reorder or change it without touching
     * the map.
     */
    public List<ChoiceTreeNode> getChildren() {
        List<ChoiceTreeNode> rval = new ArrayList<ChoiceTreeNode>();

        if (m_children != null) { rval.addAll(m_children.values()); }

        return rval;
    }

    public boolean isLeaf() { return m_leaf; }

    /**
     * Only leaves are selected; a branch opens its children.
     */
    public boolean isSelectable() { return isLeaf(); }

    public String getLabel() { return getName(); }

    private Choice m_choice;

    /**
     * Depth is set only by the constructor and is not derived from the parent.
     */
    private int m_depth = 0;

    public int getDepth() { return m_depth; }

    private boolean m_checked = false;

    public boolean isChecked() { return m_checked; }

    public boolean isSelected() { return isChecked(); }


    public void setChoice(Choice c) {
        m_choice = c;
    }

    public void setChecked(boolean checked) {
        m_checked = checked;
    }

    public Choice getChoice() { return m_choice; }

    private boolean m_leaf = true;

    private LinkedHashMap<String, ChoiceTreeNode> m_children;

    public ChoiceTreeNode getChild(String name) {
        if (m_children == null) { return null; }

        return m_children.get(name);
    }

    /**
     * Counts checked nodes in the whole subtree, this node included. For example, a checked branch
     * with one checked child out of two gives 2.
     */
    public int countChecked() {
        int rval = isChecked() ? 1 : 0;

        if (m_children != null) {
            for (ChoiceTreeNode child : m_children.values()) {
                rval += child.countChecked();
            }
        }

        return rval;
    }

    public int getSelectedCount() { return countChecked(); }

    public void addChild(ChoiceTreeNode child) {
        // The leaf flag only ever goes from true to false, since children are never removed.
        if (m_leaf) { m_leaf = false; }
        if (m_children == null) { m_children = new LinkedHashMap<String, ChoiceTreeNode>(); }
        // Children are keyed by name, so a second child with the same name replaces the first and
        // keeps the first one's position. The child's parent is not set here; it comes from the
        // child's constructor.
        m_children.put(child.getName(), child);
    }

    public void uncheckAll() {
        setChecked(false);

        if (m_children != null) {
            for (ChoiceTreeNode child : m_children.values()) {
                child.uncheckAll();
            }
        }
    }

    //region CONSTRUCTORS
    public ChoiceTreeNode(String name, int depth) {
        this(null, name, depth);
    }

    public ChoiceTreeNode(ChoiceTreeNode parent, String name, int depth) {
        m_parent = parent;
        m_name = name;
        m_depth = depth;
    }

    /**
     * Duplication d'un noeud
     */
    public ChoiceTreeNode(ChoiceTreeNode other) {
        m_name = other.m_name;
        m_parent = other.m_parent;
        m_choice = other.m_choice;
        m_depth = other.m_depth;
        m_leaf = other.m_leaf;
        m_checked = other.m_checked;

        if (other.m_children != null) {
            m_children = new LinkedHashMap<String, ChoiceTreeNode>();
            for (Map.Entry<String, ChoiceTreeNode> child : other.m_children.entrySet()) {
                ChoiceTreeNode copy = new ChoiceTreeNode(child.getValue());
                copy.m_parent = this;
                m_children.put(child.getKey(), copy);
            }
        }
    }
    //endregion

    //region PARCELABLE
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_name);
        // The parent is written as a nested parcelable, which writes the whole ancestor chain.
        // Children and the Choice are not written, so an unparcelled branch has no children yet
        // keeps its leaf flag.
        dest.writeParcelable(m_parent, flags);
        dest.writeInt(m_depth);
        dest.writeByte((byte) (m_checked ? 1 : 0));
        dest.writeByte((byte) (m_leaf ? 1 : 0));
    }

    /**
     * Reads must follow the exact order used in writeToParcel.
     */
    protected ChoiceTreeNode(Parcel in) {
        m_name = in.readString();
        m_parent = in.readParcelable(ChoiceTreeNode.class.getClassLoader());
        m_depth = in.readInt();
        m_checked = in.readByte() != 0;
        m_leaf = in.readByte() != 0;
    }

    public static final Creator<ChoiceTreeNode> CREATOR = new Creator<ChoiceTreeNode>() {
        @Override
        public ChoiceTreeNode createFromParcel(Parcel in) {
            return new ChoiceTreeNode(in);
        }

        @Override
        public ChoiceTreeNode[] newArray(int size) {
            return new ChoiceTreeNode[size];
        }
    };

    /**
     * Only the name is lowercased, so the caller must pass lowSearch already in lowercase. A
     * branch matches when any descendant matches; for example, "ris" matches a branch whose child
     * is named "Paris". The loop stops at the first match.
     */
    public boolean matches(String lowSearch) {
        boolean rval = false;

        if (m_name.toLowerCase().contains(lowSearch)) { rval = true; }
        else if (m_children != null) {
            for (ChoiceTreeNode child : m_children.values()) {
                if (child.matches(lowSearch)) { rval = true; break; }
            }
        }

        return rval;
    }

    @Override
    public String toString() {
        return m_name;
    }

    //endregion
}
