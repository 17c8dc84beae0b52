package app.ui;

import android.app.Activity;
import android.view.View;

import app.AppComponent;
import keyboard.KeyboardUtils;

/**
 * Hook run when a list row expands or collapses: the field being edited loses its focus and the
 * keyboard closes.
 */
public final class ExpandHelper {

	private ExpandHelper() {
	}

	public static void onExpandChanged() {
		Activity activity = AppComponent.getCurrentActivity();
		View focus = activity != null ? activity.getCurrentFocus() : null;
		if (focus != null) {
			KeyboardUtils.hideKeyboard(activity, focus.getWindowToken());
			focus.clearFocus();
		}
	}
}
