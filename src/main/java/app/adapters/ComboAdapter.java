/*
 * Feeds choices to a combo picker, with a placeholder row at position 0 ahead of the real choices.
 * A non-empty filter text switches getCount and getItem from the full choice list to the
 * case-insensitive label matches built by applyFilter. getView marks the row whose label equals
 * the selected label as checked and bold. It draws radio or checkbox icons according to the combo
 * description.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ComboDesc;

import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

public class ComboAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ComboDesc comboDesc;
    private ChoiceList filteredChoices;
    private String filterText;
    private String selectedLabel = "";
    /**
     * Static, so all instances share it. It is returned for position 0, so every real choice sits
     * one index later.
     */
    private static final Choice placeholderChoice = new Choice();

    public ComboAdapter(Context context, ComboDesc comboDesc, String query) {
        this.comboDesc = comboDesc;
        inflater = LayoutInflater.from(context);

        // A null or empty query leaves the full list in use.
        if (!TextUtils.isEmpty(query))
            applyFilter(query);
    }

    /**
     * Keeps the choices whose label contains the query, ignoring case. Null choices and null
     * labels are skipped.
     */
    private void applyFilter(String query) {
        filteredChoices = new ChoiceList();
        filterText = query;

        for (Choice choice : comboDesc.listChoice) {
            if (choice == null)
                continue;

            String choiceText = choice.getLabel();
            // Both sides are lowercased, so the query "par" keeps "Paris" and "Spare" but not
            // "Lyon".
            if (choiceText != null && choiceText.toLowerCase().contains(filterText.toLowerCase()))
                filteredChoices.add(choice);
        }

        notifyDataSetChanged();
    }

    /**
     * Clears the matches and the text, so getCount and getItem go back to the full list; it does
     * not notify the list view.
     */
    public void clearFilter() {
        if (this.filteredChoices != null)
            this.filteredChoices.clear();
        this.filterText = null;
    }

    /**
     * Position n maps to index n-1 of whichever list is active. With three choices, positions 1 to
     * 3 reach indexes 0 to 2.
     */
    @Override
    public Choice getItem(int i) {
        if (i == 0)
            return placeholderChoice;
        // With the first "dummy placeholder"
        ChoiceList list = !TextUtils.isEmpty(filterText) ? filteredChoices : comboDesc.listChoice;
        return list.get(i - 1);
    }

    public void setFilter(String text) {
        applyFilter(text);
    }

    public void setSelectedLabel(String selectedLable) { this.selectedLabel = selectedLable; }

    /**
     * The count is the active list's size plus one for the placeholder, or zero when that list is
     * missing; a filter matching two choices gives 3.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (!TextUtils.isEmpty(filterText)) {
            if (filteredChoices == null)
                return count;

            count = filteredChoices.size();
        } else {
            if (comboDesc == null)
                return count;

            if (comboDesc.listChoice == null)
                return count;

            count = comboDesc.listChoice.size();
        }
        return count + 1; // first is a "dummy placeholder"
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = inflater.inflate(LayoutRes.comboItem, parent, false);

        ImageView check = (ImageView) view.findViewById(ResourceIds.itemIcon);
        TextView textView = (TextView) view.findViewById(ResourceIds.choiceLabel);

        Choice choiceItem = getItem(position);
        String label = choiceItem != null ? choiceItem.getLabel() : "";
        int resId;
        textView.setText(label);
        // Row 0 gets an unchecked icon whether or not the combo is mandatory. Its typeface is left
        // as the recycled view had it.
        if (comboDesc.isMandatory && (position == 0)) {
            resId = (!comboDesc.isCheckBoxList) ? DrawableRes.radioUnchecked : DrawableRes.checkboxUnchecked;
        } else if (position == 0) {
            resId = (!comboDesc.isCheckBoxList) ? DrawableRes.radioUnchecked : DrawableRes.checkboxUnchecked;
        } else if (!TextUtils.isEmpty(label) && label.equals(selectedLabel)) {
            // Only a non-empty label equal to the selected label is checked and bold.
            resId = (comboDesc.isCheckBoxList) ? DrawableRes.checkboxChecked : DrawableRes.radioChecked;
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            resId = (comboDesc.isCheckBoxList) ? DrawableRes.checkboxUnchecked : DrawableRes.radioUnchecked;
            textView.setTypeface(null, Typeface.NORMAL);
        }
        check.setBackgroundResource(resId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so the 40 is a pixel inset, not density-scaled.
        layoutParams.setMargins(40, 0, 0, 0);
        check.setLayoutParams(layoutParams);
        return view;
    }
}
