/*
 * Style resource ids; DIALOG_THEME, dialog_theme and dialogTheme are three separate styles whose
 * names differ only in case and underscores.
 */
package app.resources3;

import com.c2s.quickconnect.R;

/**
 * Style resource ids.
 */
public final class StyleRes {
	public static final int dialog_button_text = R.style.dialog_button_text;
	public static final int DIALOG_THEME = R.style.DIALOG_THEME;
	public static final int dialog_theme = R.style.dialog_theme;
	public static final int dialogTheme = R.style.dialogTheme;
}
