/*
 * Drawable resource ids of the generated R class. Camel-case names point to snake_case resources
 * (checkboxChecked to checkbox_checked), while the others keep the resource's own name. Look-alike
 * names are different drawables: ic_expand and expandArrow, ic_icon_default and iconDefault, and
 * ic_search and searchIcon each point to separate resources.
 */
package app.resources3;

import com.c2s.quickconnect.R;

/**
 * Drawable resource ids.
 */
public final class DrawableRes {
	public static final int a = R.drawable.a;
	/**
	 * Checked, unchecked and empty are three separate checkbox drawables.
	 */
	public static final int checkboxChecked = R.drawable.checkbox_checked;
	public static final int checkboxEmpty = R.drawable.checkbox_empty;
	public static final int checkboxUnchecked = R.drawable.checkbox_unchecked;
	public static final int clearIcon = R.drawable.clear_icon;
	/**
	 * The arrow pair is separate from the ic_collapse and ic_expand pair and from the row icons.
	 */
	public static final int collapseArrow = R.drawable.collapse_arrow;
	public static final int dialog_background = R.drawable.dialog_background;
	public static final int dialog_button_background = R.drawable.dialog_button_background;
	public static final int dotGreen = R.drawable.dot_green;
	public static final int dotRed = R.drawable.dot_red;
	public static final int dropdownIcon = R.drawable.dropdown_icon;
	public static final int expandArrow = R.drawable.expand_arrow;
	public static final int ic_collapse = R.drawable.ic_collapse;
	public static final int ic_current_location = R.drawable.ic_current_location;
	public static final int ic_expand = R.drawable.ic_expand;
	public static final int ic_file_default = R.drawable.ic_file_default;
	public static final int ic_file_pdf = R.drawable.ic_file_pdf;
	public static final int ic_file_text = R.drawable.ic_file_text;
	public static final int ic_file_video = R.drawable.ic_file_video;
	/**
	 * Torch drawables come as an off and on pair.
	 */
	public static final int ic_flash_off = R.drawable.ic_flash_off;
	public static final int ic_flash_on = R.drawable.ic_flash_on;
	/**
	 * The group pair is separate from rowCollapsedIcon and rowExpandedIcon.
	 */
	public static final int ic_group_collapsed = R.drawable.ic_group_collapsed;
	public static final int ic_group_expanded = R.drawable.ic_group_expanded;
	public static final int ic_icon_alternate = R.drawable.ic_icon_alternate;
	public static final int ic_icon_default = R.drawable.ic_icon_default;
	/**
	 * Draggable and fixed markers are two different drawables.
	 */
	public static final int ic_marker_draggable = R.drawable.ic_marker_draggable;
	public static final int ic_marker_fixed = R.drawable.ic_marker_fixed;
	public static final int ic_search = R.drawable.ic_search;
	/**
	 * There are four tab icons: forms, history, inbox and scan.
	 */
	public static final int ic_tab_forms = R.drawable.ic_tab_forms;
	public static final int ic_tab_history = R.drawable.ic_tab_history;
	public static final int ic_tab_inbox = R.drawable.ic_tab_inbox;
	public static final int ic_tab_scan = R.drawable.ic_tab_scan;
	public static final int iconAlternate = R.drawable.icon_alternate;
	public static final int iconDefault = R.drawable.icon_default;
	public static final int idleIcon = R.drawable.idle_icon;
	/**
	 * Five flag drawables, told apart only by the number in their resource name.
	 */
	public static final int language_flag_1 = R.drawable.language_flag_1;
	public static final int language_flag_2 = R.drawable.language_flag_2;
	public static final int language_flag_3 = R.drawable.language_flag_3;
	public static final int language_flag_4 = R.drawable.language_flag_4;
	public static final int language_flag_5 = R.drawable.language_flag_5;
	/**
	 * loading_animation is a drawable resource, so it lives here and not in AnimRes.
	 */
	public static final int loadingAnimation = R.drawable.loading_animation;
	public static final int metadataSeparator = R.drawable.metadata_separator;
	/**
	 * The pressed look is a separate drawable from the normal one.
	 */
	public static final int paint = R.drawable.paint;
	public static final int paint_pressed = R.drawable.paint_pressed;
	/**
	 * Radio buttons have one drawable each for checked and unchecked.
	 */
	public static final int radioChecked = R.drawable.radio_checked;
	public static final int radioUnchecked = R.drawable.radio_unchecked;
	public static final int rowCollapsedIcon = R.drawable.row_collapsed_icon;
	public static final int rowExpandedIcon = R.drawable.row_expanded_icon;
	public static final int searchIcon = R.drawable.search_icon;
	public static final int toggleBackground = R.drawable.toggle_background;
}
