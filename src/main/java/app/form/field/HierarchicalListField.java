/*
 * Shows a description's flat choice list as a tree. Each choice label is split on backslashes into
 * path segments, with one node per segment, found or created under a map of root nodes, and the
 * choice is attached to the leaf. The selection is the list selectedItems of tree nodes, which the
 * HierarchicalListView changes through the ListController methods; buildChoiceList turns it into a
 * ChoiceList for the current value, field data, display and references. When the field is not
 * attached, values go through the value holder. Selection changes notify the updater via
 * updateExpansion, which skips popup lists unless forced.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.reference.ReferenceType;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.AttachmentListView;
import com.c2s.formlib.core.view.FieldContainer;
import com.c2s.formlib.core.view.HierarchicalListView;
import com.c2s.formlib.core.view.ListController;
import com.c2s.formlib.core.view.ValueListener;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ComboDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.HierarchicalListDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.ChoiceListFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import melvonia.EventGate;
import util.IntegerConverter;
import util.NumberConverter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HierarchicalListField extends BaseField implements FieldContainer, AttachmentListView, ListController {
    /**
     * The field description cast to HierarchicalListDesc; both constructors set it before
     * buildTree reads it.
     */
    private HierarchicalListDesc desc;

    /**
     * Restores through the Parcel constructor.
     */
    public static final Parcelable.Creator<HierarchicalListField> CREATOR = new Parcelable.Creator<HierarchicalListField>() {

        @Override
        public HierarchicalListField createFromParcel(Parcel source) {
            return new HierarchicalListField(source);
        }

        @Override
        public HierarchicalListField[] newArray(int size) {
            return new HierarchicalListField[size];
        }

    };
    /**
     * Noeuds racines de l'arborescence, indexes par libelle.
     */
    private LinkedHashMap<String, ChoiceTreeNode> nodesByLabel;
    /**
     * Champs selectionnes actuellement.
     */
    private List<ChoiceTreeNode> selectedItems = new ArrayList<>();

    /**
     * Construction a partir d'un parcelable.
     *
     * @param src Parcelable.
     */
    public HierarchicalListField(Parcel src) {
        super(src);
        this.desc = (HierarchicalListDesc) fieldDesc;
        this.selectedItems = new ArrayList<>();
        // The selection is not parcelled: writeToParcel writes only the base state, so a restored
        // field starts with no selection and rebuilds its tree from the description.
        buildTree();
    }

    /**
     * Construction de champ a partir de sa description.
     *
     * @param comboDesc Description de champ.
     * @param container parent, si existant.
     */
    public HierarchicalListField(FieldDesc comboDesc, FormManager formManager, ContainerField container, boolean lazyview) {
        super(comboDesc, formManager, container);
        this.desc = (HierarchicalListDesc) comboDesc;
        buildTree();
        updater = new EventGate(getFormContext(), this);
        if (!lazyview) {
            attachView();
        }
    }
    private void buildTree() {
        // An empty or missing choice list leaves nodesByLabel null, so no tree exists.
        if (this.desc.listChoice != null && this.desc.listChoice.size() != 0) {
            for (Choice choice : this.desc.listChoice) {
                if (choice == null) continue;
                // The regex matches one backslash: a label Fruit\Apple gives segments Fruit and
                // Apple, and a second choice Fruit\Pear reuses root Fruit and adds a sibling leaf.
                String[] strArray = choice.getLabel().split("\\\\");
                ChoiceTreeNode currentNode = null;
                for (int i = 0 ; i < strArray.length ; i++) {
                    String nodeName = strArray[i];
                    boolean isLeaf = (i == strArray.length - 1);
                    currentNode = getOrCreateNode(currentNode, nodeName, isLeaf, i);
                    if (isLeaf) {
                        // A choice is attached to its leaf only; a later choice with the same
                        // label replaces it on the same node.
                        currentNode.setChoice(choice);
                    }
                }
            }
            if (this.selectedItems != null) {
                // Marks any existing selection as checked in the freshly built tree; the
                // constructors reach this with an empty selection.
                for (ChoiceTreeNode selectedItem : this.selectedItems) {
                    markPathSelected(selectedItem);
                }
            }
        }
    }

    // create node if need it or retrieve if as already exists
    private ChoiceTreeNode getOrCreateNode(ChoiceTreeNode parentNode, String nodeName, boolean isLeaf, int depth) {
        // The root map is created lazily with the first node. That first call always has a null
        // parent, because each path walk starts with currentNode null, so the node made below is a
        // root. Roots are keyed by name, children are found by name under their parent, and depth
        // is the segment index.
        if(nodesByLabel != null) {
            if(parentNode == null) {
                ChoiceTreeNode nodeChecked = nodesByLabel.get(nodeName);
                if(nodeChecked == null) {
                    nodeChecked = new ChoiceTreeNode(nodeName, depth);
                    nodesByLabel.put(nodeName, nodeChecked);
                }

                return nodeChecked;
            }
            ChoiceTreeNode nodeChecked = parentNode.getChild(nodeName);
            if(nodeChecked == null) {
                nodeChecked = new ChoiceTreeNode(parentNode, nodeName, depth);
                parentNode.addChild(nodeChecked);
            }
            return nodeChecked;
        }
        ChoiceTreeNode nodeChecked = new ChoiceTreeNode(nodeName, depth);
        nodesByLabel = new LinkedHashMap<>();
        nodesByLabel.put(nodeName, nodeChecked);
        return nodeChecked;
    }

    private void markPathSelected(ChoiceTreeNode node) {
        // Rebuilds the node's path by walking parents up to the root and storing each name at its
        // depth, e.g. Apple at depth 1 under Fruit gives [Fruit, Apple]. It then walks down from
        // the roots by those names and checks the matching node of the current tree, only if every
        // segment is found.
        String[] strArray = new String[node.getDepth() + 1];
        ChoiceTreeNode currenNode = node;
        while(currenNode != null) {
            strArray[currenNode.getDepth()] = currenNode.getName();
            currenNode = currenNode.getParent();
        }

        ChoiceTreeNode nodeChecked = null;
        for (int j=0 ; j < node.getDepth() + 1 ; j++) {
            String nodeName = strArray[j];
            if(j == 0) {
                nodeChecked = nodesByLabel.get(nodeName);
            }
            else {
                if(nodeChecked != null) {
                    nodeChecked = nodeChecked.getChild(nodeName);
                }
            }
        }
        if(nodeChecked != null) {
            nodeChecked.setChecked(true);
        }

    }

    @Override
    public void onFilterCleared() {
        HierarchicalListView listView = (HierarchicalListView) this.getView();
        listView.showSearch();
    }

    @Override
    public List<ChoiceTreeNode> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public List<ChoiceTreeNode> getOriginalItems() {
        List<ChoiceTreeNode> nodes = new ArrayList<>();
        if(nodesByLabel != null) {
            return new ArrayList<>(nodesByLabel.values());
        }
        return nodes;
    }

    @Override
    public FieldData toFieldData(Object value) {
        HierarchicalListDesc comboDesc = (HierarchicalListDesc) getFieldDesc();
        if (comboDesc != null && value != null) {
            String strValue = null;
            if (value instanceof String) {
                strValue = (String) value;
            }
            if (strValue != null) {
                List<Choice> choices = ChoiceList.parse(strValue);
                ChoiceList choiceList = new ChoiceList();
                for (Choice localchoice : choices) {
                    // A String is parsed to choices, and only those whose value matches a
                    // description choice are kept, using the description's own instance. If none
                    // match, the String fails the ChoiceList test below, so null is returned.
                    int idx = comboDesc.listChoice.getIndexByValue(localchoice.getChoiceValue());
                    if (idx != -1) {
                        choiceList.add(comboDesc.listChoice.get(idx));
                    }
                }
                if (!choiceList.isEmpty()) {
                    ChoiceListFieldData choiceField =
                            new ChoiceListFieldData(comboDesc.id, comboDesc.label, comboDesc.getFieldType(), choiceList);
                    return choiceField;
                }
            }

            // A ChoiceList is wrapped as it is, without checking it against the description.
            if (value instanceof ChoiceList) {
                ChoiceListFieldData choiceField =
                        new ChoiceListFieldData(comboDesc.id, comboDesc.label, comboDesc.getFieldType(), (ChoiceList) value);
                return choiceField;
            }
        }
        return null;
    }

    @Override
    public boolean acceptAction(FilterResult result) {
        boolean bMatch = false;

        // Only ChoiceList inputs are considered. The known choices are written into result and
        // marked applied, and true is returned only if at least one is known.
        if (result.input instanceof ChoiceList) {
            ChoiceList choiceList = (ChoiceList) result.input;
            ComboDesc desc = (ComboDesc) getFieldDesc();
            if (desc != null && desc.listChoice != null) {
                ArrayList<Choice> choices = desc.listChoice.onlyKnowsChoice(choiceList);
                if (choices != null && choices.size() > 0) {
                    result.result = choices;
                    result.applied = true;
                    bMatch = true;
                }
            }

        }
        return bMatch;

    }

    @Override
    public void attachView() {
        view = new HierarchicalListView(formManager.getActivity(), this);
        super.attachView();

    }

    @Override
    public Object getCurrentValue() {
        // When attached, the value is always a ChoiceList built from the selection, empty when
        // nothing is selected; otherwise it is the held ChoiceListFieldData's value, or null.
        if (attached)
            return buildChoiceList();

        ChoiceListFieldData data = valueHolder.getData() instanceof ChoiceListFieldData ? (ChoiceListFieldData) valueHolder.getData() : null;
        if (data != null) {
            return data.Value;
        }
        return null;

    }

    @Override
    public void setValueFromReference(Object value) {
        // null clears the current selection
        if (value == null) {
            this.selectedItems = new ArrayList<>();
            if (this.view != null)
                this.view.reset();
            valueHolder.setData(null);
            return;
        }

        if (value instanceof ChoiceList) {
            ChoiceList choiceList = (ChoiceList) value;
            HierarchicalListView listView = (HierarchicalListView) view;
            // With a view, the view is reset and the selection emptied before the new choices are
            // applied, so the list replaces the selection rather than adding to it, and an empty
            // list just clears. Without a view, the list is stored through toFieldData. Other
            // value types are ignored.
            if (listView != null) {
                listView.reset();
                this.selectedItems = new ArrayList<>();
                if (choiceList.size() > 0)
                    listView.setSelectedValue(choiceList);
            } else {
                valueHolder.setData(toFieldData(choiceList));
            }
        }

    }

    @Override
    public String[] getDisplayValues() {
        if (!attached)
            return EMPTY_VALUES;

        ArrayList<String> results = new ArrayList<>();

        // Each selected choice gives one entry, and only the first is prefixed with the label,
        // e.g. label Fruits with choices Apple and Pear selected gives "Fruits : Apple" and
        // "Pear".
        int loop = 0;
        ArrayList<Choice> choices = buildChoiceList();
        if (choices != null) {
            for (Choice choice : choices) {
                String label = "";
                if (loop == 0 && !TextUtils.isEmpty(fieldDesc.label))
                    label = fieldDesc.label + " : ";
                if (choice != null)
                    label += choice.getLabel();
                results.add(label);
                loop++;
            }

        }
        return results.toArray(EMPTY_VALUES);
    }

    @Override
    public FieldData getFieldData() {
        FieldDesc comboDesc = getFieldDesc();
        // While attached, the field data is built from the selection even when it is empty;
        // otherwise the held data is returned.
        if (comboDesc != null && attached) {
            ChoiceList choices = buildChoiceList();
            ChoiceListFieldData result =
                    new ChoiceListFieldData(comboDesc.id, comboDesc.label, comboDesc.getFieldType(), choices);
            return result;
        }
        return valueHolder.getData();
    }

    @Override
    public void loadFieldData(FieldData fielddata) {
        if (!attached)
            return;

        // Null data clears the selection and resets the view, and ChoiceListFieldData replaces the
        // selection with its list. Other types are ignored, as is any data given before
        // attachment.
        if (fielddata == null) {
            this.selectedItems = new ArrayList<>();
            this.view.reset();
        } else {
            HierarchicalListView listView = (HierarchicalListView) view;
            if (fielddata instanceof ChoiceListFieldData) {
                this.selectedItems = new ArrayList<>();
                listView.setSelectedValue(
                        ((ChoiceListFieldData) fielddata).Value);
            }

        }
    }

    @Override
    public void writeToParcel(Parcel dest, int inFlag) {
        super.writeToParcel(dest, inFlag);
    }

    @Override
    public Object getReferencedValue(BaseField refsource, ReferenceType reftype, List<String> params) {
        // The type of the asking field picks the conversion; with no asking field it is Unknown
        // and null is returned.
        ItemType sourceInputType = ItemType.Unknown;
        if (refsource != null) {
            FieldDesc fieldDesc = refsource.getFieldDesc();
            sourceInputType = fieldDesc.getFieldType();

        }

        Object value = getCurrentValue();

        // check value type to ensure we can inject it
        ChoiceList source = value instanceof ChoiceList ? (ChoiceList) value : null;
        if (source != null) {
            switch (sourceInputType) {
                case Text:
                case Notification:
                case Label:
                case ReadOnlyValue:
                    // Text-like targets get the choices joined with ", ": values when reftype is
                    // Value and labels otherwise, unless the first param names the part to use.
                    String param = reftype == ReferenceType.Value ? "value" : "label";
                    if (params != null && params.size() > 0)
                        param = params.get(0);
                    String labelOrValue = source.toDisplayString(", ", param);
                    return labelOrValue;

                case Counter:
                case Digits:
                    // Counter and Digits default to labels and parse the joined string as an
                    // integer, giving null when it does not parse.
                    param = "label";
                    if (params != null && params.size() > 0)
                        param = params.get(0);
                    String integerString = source.toDisplayString(", ", param);
                    return IntegerConverter.parseIntegerOrDefault(integerString, null);

                case Slider:
                case Numeric:
                    // Slider and Numeric also default to labels and parse the joined string with
                    // NumberConverter.parseDouble.
                    param = "label";
                    if (params != null && params.size() > 0)
                        param = params.get(0);
                    String displayable = source.toDisplayString(", ", param);
                    return NumberConverter.parseDouble(displayable);


                case CheckBox:
                    // CheckBox gets 1 when any choice is selected, else 0; list-type targets below
                    // get the ChoiceList itself.
                    return source.size() > 0 ? 1 : 0;

                case Combo:
                case HierarchicalList:
                case CheckBoxList:
                case RadioList:
                    return source;

            }

        }
        return null;
    }

    // notifies the updater when forced or when the field is not a popup
    public void updateExpansion(boolean check) {
        // Popup lists only notify when forced, as setValue does; inline lists notify on each
        // selection change.
        if (check || !desc.isPopup)
            getUpdater().notifyOrDefer(true);
    }

    public void clearSelection() {
        // Empties the selection and calls uncheckAll on each root. nodesByLabel is only created
        // with the first node, so this needs a built tree.
        this.selectedItems = new ArrayList<>();
        for (Map.Entry<String, ChoiceTreeNode> entry : nodesByLabel.entrySet()) {
            String label = entry.getKey();
            ChoiceTreeNode rootNode = entry.getValue();
            rootNode.uncheckAll();
        }

    }

    @Override
    public void clear() {
        HierarchicalListView hierarchicalListView = (HierarchicalListView) getView();
        hierarchicalListView.closeDialog();
    }

    @Override
    public void refresh() {
        HierarchicalListView hierarchicalListView = (HierarchicalListView) getView();
        hierarchicalListView.reset();
    }

    public ChoiceList buildChoiceList() {
        // Maps each selected node to its choice in selection order, giving an empty list, never
        // null, when nothing is selected.
        List<ChoiceTreeNode> realChoices = getSelectedItems();
        ChoiceList choices = new ChoiceList();
        for (ChoiceTreeNode choice : realChoices) {
            choices.add(choice.getChoice());
        }
        return choices;
    }

    public ListController getController() {
        return this;
    }

    /**
     * A read-only field refuses selection changes.
     */
    @Override
    public boolean isLocked() {
        return isReadOnly();
    }

    @Override
    public void onSelectionChanged() {
        updateExpansion(false);
    }

    public HierarchicalListDesc getListDesc() {
        return getHierarchicalDesc();
    }

    /**
     * Re-evaluates the required indicator once the selection has changed.
     */
    public void setInError(boolean inError) {
        if (attached && view != null) {
            view.getVisible();
        }
    }

    public HierarchicalListDesc getHierarchicalDesc() {
        HierarchicalListDesc comboDesc = (HierarchicalListDesc) getFieldDesc();
        return comboDesc;
    }

    public ChoiceTreeNode findItemByLabel(String label) {
        // Walks the backslash-separated path through getOrCreateNode, so a path not in the tree is
        // added as new nodes and the new leaf is returned; an empty label gives null.
        if(TextUtils.isEmpty(label)) return null;
        String[] strArray = label.split("\\\\");
        ChoiceTreeNode currentNode = null;
        for (int i = 0 ; i < strArray.length ; i++) {
            String nodevalue = strArray[i];
            boolean isLeaf = (i == strArray.length - 1);
            currentNode = getOrCreateNode(currentNode, nodevalue, isLeaf, i);
            if (isLeaf) {
                return currentNode;
            }
        }
        return null;
    }

    @Override
    public void resetView() {
        HierarchicalListView listView = (HierarchicalListView) view;
        listView.dismissDialog();
    }

    @Override
    public void clearSelections() {
        HierarchicalListView listView = (HierarchicalListView) view;
        listView.resetSelection();
    }


    @Override
    public void setValue(Object value) {
        // Nothing changes while the view is read-only.
        HierarchicalListView listView = (HierarchicalListView) getView();

        // ignore the selection while the view is read-only
        if (listView.isEffectivelyReadOnly())
            return;


        // The selection is cleared before the type check, so a value that is not a List still
        // leaves nothing selected.
        clearSelection();
        if (value instanceof List) {
            List<ChoiceTreeNode> items = (List) value;
            if (items.isEmpty()) {
                listView.updateLabel();
            } else {
                for (Object item : items) {
                    if( item instanceof ChoiceTreeNode) {
                        ChoiceTreeNode node = null;
                        Choice choice = ((ChoiceTreeNode) item).getChoice();
                        if(choice == null) continue;
                        // A choice with no label is resolved by value against the description to
                        // get its label, and unmatched values are skipped. The node is then
                        // located by label and toggled through the view.
                        if(TextUtils.isEmpty(choice.getLabel())) {
                            int index = desc.listChoice.getIndexByValue(choice.getValue());
                            if(index != -1) {
                                choice = desc.listChoice.get(index);
                                node = findItemByLabel(choice.getLabel());
                            }
                        }
                        else {
                            node = findItemByLabel(choice.getLabel());
                        }
                        if(node != null)
                            listView.toggleItem(node);
                    }
                }
            }
            // Forces the updater notification even for popup lists, then closes the dialog.
            updateExpansion(true);
            listView.dismissDialog();
        }
    }

    @Override
    public void addSelectedItem(ChoiceTreeNode choice) {
        // No duplicate check is made; removeSelectedItem drops only the first equal entry.
        selectedItems.add(choice);
    }

    @Override
    public void removeSelectedItem(ChoiceTreeNode choice) {
        selectedItems.remove(choice);
    }

    @Override
    public void addTo(ViewGroup parent) {
    }

    @Override
    public boolean accept(ValueListener valueListener) {
        // Always refuses value listeners.
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void removeSelectedAt(int i) {
        // Index-based remove; an index outside the list throws IndexOutOfBoundsException.
        this.selectedItems.remove(i);
    }

}
