/*
 * Shows form steps as tabs in a TabLayout inflated into this LinearLayout. Each tab carries a
 * TabEntry tag holding its step id, data and listener. When the selection changes, the unselect
 * callback saves the tab being left in unselectedTab. The next select callback passes that tab to
 * the new tab's listener as the previous tab, then clears it. A listener may call cancelSelection
 * during that callback, and the previous tab is then selected again once the listener returns. Tab
 * widths come from the view's measured width, or the screen width before measurement, split into
 * columns by orientation in addTab and by tab count in calculateTabWidth.
 */
package com.c2s.formlib.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import debug.DebugFlags;

import util.StringHelper;

import app.resources3.ResourceIds;
import app.resources3.LayoutRes;

import app.form.field.WorkflowItem;

import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;

public class CustomFormHeader extends LinearLayout {
    private TabLayout tabLayout;
    private TabLayout.OnTabSelectedListener tabListener;
    /**
     * Position of the tab to select again after the current selection callback, or -1 when no
     * restore is pending.
     */
    private int restoreIndex;
    /**
     * Tab reported by the last unselect callback; it stays set only until handleTabSelected
     * finishes, so it is null on a first selection and outside the callbacks.
     */
    private TabLayout.Tab unselectedTab;
    private String logTag;
    private boolean restoring;

    /**
     * Receives the events of one tab; previousTab is null when no tab was unselected just before,
     * as on the very first selection.
     */
    public interface TabSelectionListener {
        void onTabSelected(TabLayout.Tab previousTab, TabLayout.Tab tab);

        void onTabReselected(TabLayout.Tab tab);
    }

    /**
     * Attached to each tab as its tag by addTab; the selection handlers cast the tag back to reach
     * the listener.
     */
    public class TabEntry {
        private String tag;
        private Object data;
        private TabSelectionListener listener;

        public TabEntry(String tag, Object data, TabSelectionListener listener) {
            this.tag = tag;
            this.data = data;
            this.listener = listener;
        }

        public String getStepId() {
            return tag;
        }

        public TabSelectionListener getListener() {
            return listener;
        }
    }

    public CustomFormHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        logTag = CrashLogger.classTag(CustomFormHeader.class);

        // In the layout editor nothing is inflated, so tabLayout stays null there.
        if (!isInEditMode()) {
            initView(context);
        }
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(LayoutRes.custom_form_header, this, true);
        // -1 marks that no tab is waiting to be selected again.
        restoreIndex = -1;
        this.restoring = false;

        tabLayout = (TabLayout) rootView.findViewById(ResourceIds.tab_layout);
        // Each callback forwards to the matching reselected, unselected or selected handler.
        tabListener = new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
                onTabReselectedSystem(tab);
            }

            public void onTabUnselected(TabLayout.Tab tab) {
                onTabUnselectedSystem(tab);
            }

            public void onTabSelected(TabLayout.Tab tab) {
                onTabSelectedSystem(tab);
            }

        };

        tabLayout.addOnTabSelectedListener(tabListener);
    }

    private void handleTabReselected(TabLayout.Tab tab) {
        if (DebugFlags.logEnabled) {
            LoggerRegistry.getLogger().logNotice(logTag, "onTabReselectedApplicatif:" + tab.getPosition());
        }

        // The tag is the TabEntry set in addTab; with a null listener the event ends after
        // logging.
        TabEntry entry = (TabEntry) tab.getTag();
        TabSelectionListener listener = entry.getListener();

        if (listener != null) {
            listener.onTabReselected(tab);
        }
    }

    private void onTabReselectedSystem(TabLayout.Tab tab) {
        int currentIndex = tab.getPosition();

        if (DebugFlags.logEnabled) {
            LoggerRegistry.getLogger().logNotice(logTag, "onTabReselectedSystem currentIndex:" + currentIndex);
        }

        handleTabReselected(tab);
    }

    /**
     * Notifies the tab's listener with the tab that was just left, then applies any index stored
     * by cancelSelection.
     */
    private void handleTabSelected(TabLayout.Tab tab) {
        int currentIndex = tab.getPosition();

        if (DebugFlags.logEnabled) {
            LoggerRegistry.getLogger().logNotice(logTag, "onTabSelectedApplicatif normal :" + currentIndex);
        }

        TabEntry entry = (TabEntry) tab.getTag();
        TabSelectionListener listener = entry.getListener();

        if (listener != null) {
            // unselectedTab was set by onTabUnselectedSystem, which TabLayout calls for the old
            // tab before selecting the new one.
            listener.onTabSelected(unselectedTab, tab);

            //restoration d'un onglet
            if (this.restoreIndex != -1) {
                // restoreIndex is set only if the listener called cancelSelection. It is cleared
                // before select() because select() re-enters this method for the old tab, and that
                // nested call must not restore again. Example: leaving tab 0 for tab 2 and
                // cancelling stores 0, so tab 0 is selected again and its listener receives tab 2
                // as the previous tab.
                int index = this.restoreIndex;
                this.restoreIndex = -1;
                TabLayout.Tab t = this.tabLayout.getTabAt(index);
                t.select();
            }
        }

        // This also runs after a nested restore, so a later cancelSelection has nothing to restore
        // until the next unselect.
        unselectedTab = null;
    }

    private void onTabSelectedSystem(TabLayout.Tab tab) {
        int currentIndex = tab.getPosition();

        if (DebugFlags.logEnabled) {
            LoggerRegistry.getLogger().logNotice(logTag, "onTabSelectedSystem currentIndex:" + currentIndex);
        }

        handleTabSelected(tab);
    }

    private void onTabUnselectedSystem(TabLayout.Tab tab) {
        int currentIndex = tab.getPosition();

        if (DebugFlags.logEnabled) {
            LoggerRegistry.getLogger().logNotice(logTag, "onTabUnselectedSystem currentIndex:" + currentIndex);
        }

        // Only records the tab; its listener is not called here, and the tab reaches the next
        // selected tab's listener as previousTab.
        unselectedTab = tab;
    }

    /**
     * Ajoute un onglet
     *
     * @param tag      nom de l'onglet
     * @param data     donnees de l'onglet, liees au badge si WorkflowItem
     * @param listener listener de l'onglet
     * @param title    titre de l'onglet
     */
    public TabLayout.Tab addTab(String tag, Object data, TabSelectionListener listener, String title) {

        TabLayout.Tab tab = tabLayout.newTab();
        View tabCustomView;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        tabCustomView = inflater.inflate(LayoutRes.custom_tab, null);

        tab.setCustomView(tabCustomView);

        //ajout du titre de l'onglet et du badge
        TextView titleTextView = (TextView) tabCustomView.findViewById(ResourceIds.tab_title);
        TextView badgeTextView = (TextView) tabCustomView.findViewById(ResourceIds.tab_badge);

        // Empty or null titles are kept as they are; other titles go through htmlToPlainText so
        // markup is not shown as text.
        title = TextUtils.isEmpty(title) ? title : StringHelper.htmlToPlainText(title);
        titleTextView.setText(title);

        // false adds the tab without selecting it, so no selection callback can run before the tag
        // is set below.
        tabLayout.addTab(tab, false);
        tab.setTag(new TabEntry(tag, data, listener));

        // Only WorkflowItem data is bound to the badge view; for other data the badge keeps its
        // layout defaults.
        if (data instanceof WorkflowItem) {
            ((WorkflowItem) data).bindTextView(badgeTextView);
        }

        // Adding a tab shows both this header and the tab row, even if setTabVisible(false) hid
        // the row earlier.
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }

        if (tabLayout.getVisibility() != View.VISIBLE) {
            this.setTabVisible(true);
        }

        // Modifie la largeur de l'onglet de facon dynamique
        Configuration conf = getResources().getConfiguration();
        int maxItemElevation;
        int tab_width;
        DisplayMetrics display;

        // Zero means the view has not been measured yet, as before the first layout pass, so the
        // screen width is used instead.
        maxItemElevation = this.getMeasuredWidth();

        if (maxItemElevation == 0) {
            display = getResources().getDisplayMetrics();
            maxItemElevation = display.widthPixels;
        }

        // Fixed column widths apply here, whatever the tab count; calculateTabWidth later shares
        // the width among fewer tabs. Example: 1080 px in portrait gives 360 px per tab, and 2400
        // px in landscape gives 400 px.
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape
            tab_width = maxItemElevation / 6; // grid existing 6 column in landscape mode
        } else {
            tab_width = maxItemElevation / 3; // grid existing 3 column in portrait mode
        }

        // The custom view's existing params are reused, and only their width is changed.
        ViewGroup.LayoutParams lp = tabCustomView.getLayoutParams();
        lp.width = tab_width;

        tab.getCustomView().setLayoutParams(lp);

        return tab;
    }

    /**
     * Has an effect only while unselectedTab is set, that is, from within a listener's
     * onTabSelected; handleTabSelected selects the stored position once the listener returns.
     */
    public void cancelSelection() {

        if (this.unselectedTab != null) {
            this.restoreIndex = this.unselectedTab.getPosition();
        }
    }

    public void calculateTabWidth() {

        // Modifie la largeur de l'onglet de facon dynamique
        Configuration conf = getResources().getConfiguration();
        int tab_width;
        DisplayMetrics display;
        int tabCount;
        int defaultTab_width;

        tabCount = tabLayout.getTabCount();

        display = getResources().getDisplayMetrics();
        defaultTab_width = display.widthPixels;

        tab_width = this.getMeasuredWidth();

        if (tab_width == 0) {
            tab_width = defaultTab_width;
        }

        // With fewer tabs than columns, the tabs share the whole width; otherwise the fixed column
        // width from addTab applies. Example: portrait at 1080 px gives 540 px each for 2 tabs and
        // 360 px for 5 tabs; landscape at 1920 px gives 480 px for 4 tabs. With no tabs the loop
        // below does nothing.
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape
            if (tabCount > 0 && tabCount < 6) {
                tab_width = tab_width / tabCount;
            } else {
                tab_width = tab_width / 6; // grid existing 6 column in landscape mode
            }
        } else {
            if (tabCount > 0 && tabCount < 3) {
                tab_width = tab_width / tabCount;
            } else {
                tab_width = tab_width / 3; // grid existing 3 column in portrait mode
            }
        }

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = tabLayout.getTabAt(i).getCustomView();
            ViewGroup.LayoutParams lp = tab.getLayoutParams();
            lp.width = tab_width;
            tab.setLayoutParams(lp);
        }

        //redimensionnement de la largeur du conteneur
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Makes the header fill its parent's width and wrap its height; getLayoutParams must
        // already return params, so the view needs them from its parent.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;     // Sets the parent width (match_parent)
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;     // Automatically adjust the height (wrap_content)
        setLayoutParams(layoutParams);
    }

    public void markCurrentTab(int index) {

        // Moves the indicator and the selected styling to index without selecting the tab, so no
        // listener is called.
        tabLayout.setScrollPosition(index, 0, true);
    }

    /**
     * Shows the tab row when there are tabs, and sizes the tabs again.
     */
    public void refresh() {
        setTabVisible(tabLayout.getTabCount() > 0);
        calculateTabWidth();
    }

    /**
     * Selectionne l'onglet concerne
     */
    public void selectTab(int index) {
        TabLayout.Tab tab;

        if (DebugFlags.logEnabled) {
            LoggerRegistry.getLogger().logNotice(logTag, "selectTab:" + index);
        }

        // An out-of-range index gives null and is ignored; selecting the tab that is already
        // selected goes through the reselect path instead.
        tab = tabLayout.getTabAt(index);
        if (tab != null) {
            tab.select();
        }
    }

    public void setTabVisible(boolean isVisible) {

        // Hides only the tab row; this header's own visibility is left unchanged.
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        tabLayout.setVisibility(visibility);
    }
}
