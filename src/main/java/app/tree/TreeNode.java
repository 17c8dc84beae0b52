/*
 * Tree node holding content, an ordered child list with a parallel name map, expand and checkable
 * flags, a search keyword and a level cached from the parent chain. addChild keeps child names
 * unique and sets the parent link that getLevel and isRoot rely on. filterChildren and the copy
 * constructor build detached copies that share content, so filtered views are made without
 * touching the original tree.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class TreeNode<T extends NodeData> implements Cloneable {
    /**
     * Used whenever no update time is given, so updateTime is never null.
     */
    private static final Date ZERO_DATE = new Date(0);
    private List<TreeNode> children;
    /**
     * Same children keyed by their unique names; created together with the list on the first
     * addChild.
     */
    private LinkedHashMap<String, TreeNode> childMap;
    private T content;
    private boolean expanded;
    private boolean checkable;
    /**
     * -1 means not computed yet; getLevel fills it from the parent chain.
     */
    private int level = -1;
    private TreeNode parent;
    private Date updateTime;
    private String name;
    private String keyword;

    @Override
    protected TreeNode<T> clone() {
        TreeNode<T> treeNode = new TreeNode<>(this.content);
        treeNode.expanded = this.expanded;
        return treeNode;
    }

    public TreeNode(T content) {
        this.content = content;
        this.updateTime = ZERO_DATE;
        this.name = "";
        this.keyword = "";
    }

    /**
     * Copies data and level but not children, child map or parent, so the copy is a root until
     * addChild attaches it; a copied level other than -1 stays cached afterwards.
     */
    public TreeNode(TreeNode<T> treeNode) {
        this.content = treeNode.content;
        this.updateTime = treeNode.updateTime;
        this.name = treeNode.name;
        this.keyword = treeNode.keyword;
        this.expanded = treeNode.expanded;
        this.checkable = treeNode.checkable;
        this.level = treeNode.level;
    }

    public void addChildren(List<TreeNode> list) {
        Iterator<TreeNode> it = list.iterator();
        while (it.hasNext()) {
            addChild(it.next());
        }
    }

    /**
     * Adds a child, appending "_n" to its name until the name is unique among the children.
     */
    public TreeNode addChild(TreeNode treeNode) {
        String name2 = treeNode.getName();
        if (this.children == null) {
            this.children = new ArrayList();
            this.childMap = new LinkedHashMap<>();
        }
        int i = 0;
        // Suffixes are built from the original name: with a and a_0 taken, adding a tries a_0 and
        // ends as a_1.
        while (this.childMap.containsKey(name2)) {
            name2 = treeNode.getName() + '_' + i;
            i++;
        }
        treeNode.setName(name2);
        this.children.add(treeNode);
        this.childMap.put(name2, treeNode);
        treeNode.setParent(this);
        // Returns this parent, not the child, which allows chained calls.
        return this;
    }

    public TreeNode getChild(String name) {
        LinkedHashMap<String, TreeNode> linkedHashMap = this.childMap;
        // Null before any child has been added.
        if (linkedHashMap == null) {
            return null;
        }
        return linkedHashMap.get(name);
    }

    public void setParent(TreeNode treeNode) {
        this.parent = treeNode;
    }

    public boolean isLeaf() {
        List<TreeNode> list = this.children;
        return list == null || list.isEmpty();
    }

    public List<TreeNode> getChildren() {
        return this.children;
    }

    public boolean isCheckable() {
        return this.checkable;
    }

    public T getContent() {
        return this.content;
    }

    public Date getUpdateTime() {
        return this.updateTime;
    }

    public boolean isRoot() {
        return this.parent == null;
    }

    public int getLevel() {
        // Roots always report 0; otherwise the parent's level plus one is cached, so a grandchild
        // of a root gives 2.
        if (isRoot()) {
            this.level = 0;
        } else if (this.level == -1) {
            this.level = this.parent.getLevel() + 1;
        }
        return this.level;
    }

    public String getName() {
        return this.name;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean matchesKeyword(String term) {
        // Only the node's keyword is lowercased, so the term must already be lowercase; a null
        // keyword never matches.
        return this.keyword != null && this.keyword.toLowerCase().contains(term);
    }

    /**
     * Counts leaf descendants; a node without children returns 0 for itself. A node with one leaf
     * child and one inner child holding two leaves returns 3.
     */
    public int countLeaves() {
        List<TreeNode> list = this.children;
        int i = 0;
        if (list == null) {
            return 0;
        }
        for (TreeNode next : list) {
            if (next.isLeaf()) {
                i++;
            } else {
                i += next.countLeaves();
            }
        }
        return i;
    }

    public boolean toggleExpanded() {
        // Returns the new state so callers know whether rows were opened or closed.
        this.expanded = !this.expanded;
        return this.expanded;
    }

    public void expand() {
        if (!this.expanded) {
            this.expanded = true;
        }
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * Returns copies of the children whose leaves match the keyword (all leaves when it is null),
     * keeping inner nodes that still have matching descendants; null when there are no children.
     */
    public List<TreeNode> filterChildren(String str) {
        List<TreeNode> list = this.children;
        if (list == null || list.isEmpty()) {
            return null;
        }
        // An empty list comes back when children exist but none match. Copies of inner nodes
        // receive their filtered children through addChild, which makes each copy their parent.
        ArrayList arrayList = new ArrayList();
        for (TreeNode next : this.children) {
            if (next.isLeaf()) {
                if (str == null || next.matchesKeyword(str)) {
                    arrayList.add(new TreeNode(next));
                }
            } else {
                List<TreeNode> filterChildren = next.filterChildren(str);
                if (filterChildren != null && !filterChildren.isEmpty()) {
                    TreeNode treeNode = new TreeNode(next);
                    treeNode.addChildren(filterChildren);
                    arrayList.add(treeNode);
                }
            }
        }
        return arrayList;
    }

    public void setUpdateTime(Date date) {
        if (date == null) {
            // Null maps to the epoch date.
            date = ZERO_DATE;
        }
        this.updateTime = date;
    }

    public void setName(String name) {
        if (name == null) {
            // Null maps to an empty name, so getName never returns null.
            name = "";
        }
        this.name = name;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TreeNode{");
        sb.append("content=");
        sb.append(this.content);
        sb.append(", parent=");
        TreeNode treeNode = this.parent;
        String str = "null";
        // The parent is printed through its content, since its own toString would list this node
        // again among its children and recurse without end.
        sb.append(treeNode == null ? str : treeNode.getContent().toString());
        sb.append(", childList=");
        List<TreeNode> list = this.children;
        if (list != null) {
            str = list.toString();
        }
        sb.append(str);
        sb.append(", isExpand=");
        sb.append(this.expanded);
        sb.append('}');
        return sb.toString();
    }
}
