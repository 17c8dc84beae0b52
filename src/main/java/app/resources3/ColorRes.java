/*
 * Colour resource ids of the generated R class as int constants. Names follow the resources
 * themselves, so similar names such as ERROR, c_error and default_error_color, or BACKGROUND and
 * normalBackground, are separate colours.
 */
package app.resources3;

import com.c2s.quickconnect.R;

/**
 * Colour resource ids.
 */
public final class ColorRes {
	public static final int BACKGROUND = R.color.BACKGROUND;
	public static final int c_error = R.color.c_error;
	public static final int c_success = R.color.c_success;
	public static final int default_error_color = R.color.default_error_color;
	public static final int default_required_fg_color = R.color.default_required_fg_color;
	public static final int DIALOG_BACKGROUND = R.color.DIALOG_BACKGROUND;
	/**
	 * The _off and _on tints are two distinct colour resources.
	 */
	public static final int dialog_button_tint_off = R.color.dialog_button_tint_off;
	public static final int dialog_button_tint_on = R.color.dialog_button_tint_on;
	public static final int ERROR = R.color.ERROR;
	public static final int form_background = R.color.form_background;
	public static final int location_active = R.color.location_active;
	public static final int NORMAL = R.color.NORMAL;
	public static final int normalBackground = R.color.normalBackground;
	public static final int selectedBackground = R.color.selectedBackground;
	public static final int selectedText = R.color.selectedText;
}
